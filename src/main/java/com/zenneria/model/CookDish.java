/*
 * Holds one dish line of an order: title, two counts, memo, status, price text, category id, flags
 * and a list of addition strings. appendAddition creates that list on first use, so getLsAddition
 * and getAddition return null until one addition has been appended. getAddition then joins the
 * non-blank entries into one comma-separated line.
 */
package com.zenneria.model;

import java.util.ArrayList;
import java.util.List;

public class CookDish {
	private String title;
	private int number;
	private String memo;
	private int status;
	private int dishid;
	private List<String> lsAddition;
	private int num;			/* 合并合菜菜品数 */
	private String price;		
	private int subGroupid;		/* 菜品分类ID */
	private boolean is_soloprint;
	private String chase;		/* 何时点的餐数据 */
	
    public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getDishid() {
		return dishid;
	}

	public void setDishid(int dishid) {
		this.dishid = dishid;
	}

    public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

    public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void appendAddition(String addi) {
		if (lsAddition==null) {
			lsAddition = new ArrayList<>();
		};
		lsAddition.add(addi);
	}
	
	/**
	 * Returns the stored list itself, so changes made through it show up in later getAddition
	 * calls.
	 */
	public List<String> getLsAddition() {
		return lsAddition;
	}
	
	/**
	 * 菜品加料获取
	 * @return
	 */
	public String getAddition() {
		if (lsAddition==null) {
			return null;
		}
		String retstr = "";
		for(String tmp:lsAddition) {
			// Entries that are empty or only whitespace are skipped, so a list of only blank
			// entries gives an empty string, not null.
			if(tmp.trim().isEmpty()) {
				continue;
			}
			retstr += tmp+", ";
		};
		// Each kept entry adds ", ", so the final two characters are cut; e.g. "egg", " ", "ham"
		// builds "egg, ham, " and returns "egg, ham".
		if(retstr.length()>2) {
			retstr = retstr.substring(0, retstr.length()-2);
		}
		return retstr;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSubGroupid(int subGroupid) {
		this.subGroupid = subGroupid;
	}

	public int getSubGroupid() {
		return subGroupid;
	}

	public void setIs_soloprint(boolean is_soloprint) {
		this.is_soloprint = is_soloprint;
	}

	public boolean getIs_soloprint() {
		return is_soloprint;
	}

	public void setChase(String chase) {
		this.chase = chase;
	}

	public String getChase() {
		return chase;
	}
}
