/*
 * Captures one part of a split bill as a serializable bean. It holds the order id, a person count,
 * a dish id string, prices for the dish, base, service and VAT, the total due, change, tips,
 * payment way and order time, plus coupon, points, membership and service discount. All values
 * pass through getter/setter pairs unchanged, and the class sums nothing, so the relation between
 * m_price, m_serviceprice, m_vatprice and m_totaldue is kept by whatever code fills it.
 */
package com.zenneria.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderSplit implements Serializable 
{		
	/**
	 * Fixed at 1, so adding fields keeps older serialized splits readable, with the new fields at
	 * null or 0.
	 */
	private static final long serialVersionUID = 1L;
	
    public BigDecimal getCoupon() {
		return coupon;
	}
	public void setCoupon(BigDecimal coupon) 
	{
		this.coupon = coupon;
	}

	private BigDecimal coupon;
    
    public int getPoint() {
		return point;
	}
	public void setPoint(int point) {
		this.point = point;
	}

	private int point;
	public String getM_payway() {
		return m_payway;
	}
	public void setM_payway(String m_payway) {
		this.m_payway = m_payway;
	}
	private String m_payway;
	private BigDecimal m_dishprice;
	public BigDecimal getM_dishprice() {
		return m_dishprice;
	}
	public void setM_dishprice(BigDecimal m_dishprice) {
		this.m_dishprice = m_dishprice;
	}
	private String m_ordertime;
	public String getM_ordertime() 
	{
		return m_ordertime;
	}
	public void setM_ordertime(String m_ordertime) 
	{
		this.m_ordertime = m_ordertime;
	}
	
	private BigDecimal m_totaldue;
	public BigDecimal getM_totaldue() {
		return m_totaldue;
	}
	public void setM_totaldue(BigDecimal m_totaldue) {
		this.m_totaldue = m_totaldue;
	}
	private BigDecimal m_change;
	public BigDecimal getM_change() {
		return m_change;
	}
	public void setM_change(BigDecimal m_change) {
		this.m_change = m_change;
	}
	private BigDecimal m_tips;
	public BigDecimal getM_tips() {
		return m_tips;
	}
	public void setM_tips(BigDecimal m_tips) {
		this.m_tips = m_tips;
	}

	private int m_numst;
	public int getM_numst() {
		return m_numst;
	}
	public void setM_numst(int m_numst) {
		this.m_numst = m_numst;
	}
	public String getM_order_id() {
		return m_order_id;
	}
	public void setM_order_id(String m_order_id) {
		this.m_order_id = m_order_id;
	}
	private String m_order_id;
	public int getM_personnum() {
		return m_personnum;
	}
	public void setM_personnum(int m_personnum) {
		this.m_personnum = m_personnum;
	}
	private int m_personnum;
	/**
	 * The dish ids are held in a single String that this class neither splits nor validates, so
	 * its separator format is set by the code that builds it.
	 */
	public String getM_dish_idstrs() {
		return m_dish_idstrs;
	}
	public void setM_dish_idstrs(String m_dish_idstrs) {
		this.m_dish_idstrs = m_dish_idstrs;
	}
	private String m_dish_idstrs;
	public BigDecimal getM_price() {
		return m_price;
	}
	public void setM_price(BigDecimal m_price) {
		this.m_price = m_price;
	}
	public BigDecimal getM_serviceprice() {
		return m_serviceprice;
	}
	public void setM_serviceprice(BigDecimal m_serviceprice) {
		this.m_serviceprice = m_serviceprice;
	}
	public BigDecimal getM_vatprice() {
		return m_vatprice;
	}
	public void setM_vatprice(BigDecimal m_vatprice) {
		this.m_vatprice = m_vatprice;
	}
	/**
	 * These three price fields are declared after their accessors; source order does not matter,
	 * because default serialization matches fields by name.
	 */
	private BigDecimal m_price;
	private BigDecimal m_serviceprice;
	private BigDecimal m_vatprice;
	
    public String getMembership_id() {
		return membership_id;
	}
	public void setMembership_id(String membership_id) {
		this.membership_id = membership_id;
	}
	private String membership_id;
	
	
	 public int getServicediscount() {
			return servicediscount;
		}
	    public void setServicediscount(int servicediscount) {
			this.servicediscount = servicediscount;
		}

		private int servicediscount;
}
