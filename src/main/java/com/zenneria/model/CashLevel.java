package com.zenneria.model;

import java.math.BigDecimal;

/**
 * Carries an id and four BigDecimal amounts, each kept exactly as given with no rounding or null
 * check, so callers get back whatever scale they stored.
 */
public class CashLevel {
	/**
	 * The fields other than daily_drawer have package access, so classes in this package can read
	 * them without the getters.
	 */
	int id;
	BigDecimal cashlevel;
	BigDecimal creditcardlevel;
	BigDecimal tipslevel;
	private BigDecimal daily_drawer;			//每日创建 金额
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public BigDecimal getCashlevel() {
		return cashlevel;
	}
	public void setCashlevel(BigDecimal cashlevel) {
		this.cashlevel = cashlevel;
	}
	public BigDecimal getCreditcardlevel() {
		return creditcardlevel;
	}
	public void setCreditcardlevel(BigDecimal creditcardlevel) {
		this.creditcardlevel = creditcardlevel;
	}
	public BigDecimal getTipslevel() {
		return tipslevel;
	}
	public void setTipslevel(BigDecimal tipslevel) {
		this.tipslevel = tipslevel;
	}
	public void setDaily_drawer(BigDecimal daily_drawer) {
		this.daily_drawer = daily_drawer;
	}
	public BigDecimal getDaily_drawer() {
		return daily_drawer;
	}
}
