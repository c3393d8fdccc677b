/*
 * Holds one line of an order as a mutable, serializable bean. It carries the dish, its quantities,
 * several price and discount amounts, addition strings, split and combo markers, and identifiers
 * tying the line to an order, a group and a device. Each field is read and written through a plain
 * getter and setter that stores or returns the value with no checks, conversion or derived
 * computation, so totals and discount arithmetic happen in the code that fills and reads the
 * object. Until a setter runs, BigDecimal and String fields are null and int fields are 0.
 */
package com.zenneria.model;

import android.util.Log;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderDetail implements Serializable
{	
	/**
	 * Fixed at 1, so Java serialization still accepts streams written before fields were added or
	 * removed; a field missing from an old stream comes back as null or 0 instead of failing with
	 * a version mismatch.
	 */
	private static final long serialVersionUID = 1L;	
	/**
	 * BigDecimal keeps exact decimal amounts, here and in the other price fields, but an unset one
	 * returns null, so callers doing arithmetic on it need a null check first.
	 */
	private BigDecimal discountprice;
	private String staffid;
	public BigDecimal getDiscountprice() {
		return discountprice;
	}
	public void setDiscountprice(BigDecimal discountprice) {
		this.discountprice = discountprice;
	}
	public String getStaffid() {
		return staffid;
	}
	public void setStaffid(String staffid) {
		this.staffid = staffid;
	}
	/**
	 * The addition ids are kept as one String, and this class never splits or parses it, so its
	 * inner format is whatever the writing code chose.
	 */
	public String getDish_addtionids() {
		return dish_addtionids;
	}
	public void setDish_addtionids(String dish_addtionids) {
		this.dish_addtionids = dish_addtionids;
	}
	private String dish_addtionids;
	/**
	 * splitnumber, is_split and split_orderid are stored independently; nothing here keeps them
	 * consistent with one another.
	 */
	public int getSplitnumber() {
		return splitnumber;
	}
	public void setSplitnumber(int splitnumber) {
		this.splitnumber = splitnumber;
	}
	private int splitnumber;
	private BigDecimal extra_price;
	public BigDecimal getExtra_price() {
		return extra_price;
	}
	public void setExtra_price(BigDecimal extra_price) {
		this.extra_price = extra_price;
	}

	private int seq;
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	private String reason;
	private BigDecimal dish_addition_price;
	
    public BigDecimal getDish_addition_price()
    {
        return dish_addition_price;
    }
    public void setDish_addition_price(BigDecimal dish_addition_price)
    {
        this.dish_addition_price = dish_addition_price;
    }
	 public int getDish_printid()
    {
        return dish_printid;
    }
    public void setDish_printid(int dish_printid)
    {
        // Logs the incoming id under the tag PHPDB on every call, before the assignment, so
        // filling a detail writes one info line and this setter depends on android.util.Log and
        // the Android runtime.
        Log.i("PHPDB", "Dish printer id:"+dish_printid);
        this.dish_printid = dish_printid;
    }
	private int dish_printid;

	public String getDish_additons()
    {
        return dish_additons;
    }
    public void setDish_additons(String dish_additons)
    {
        this.dish_additons = dish_additons;
    }
	private String dish_additons;
	
	
	public String getDish_name()
    {
        return dish_name;
    }
    public void setDish_name(String dish_name)
    {
        this.dish_name = dish_name;
    }
	private String dish_name;
	
	
	public String getDish_memo()
	{
		return dish_memo;
	}
	public void setDish_memo(String dish_memo) 
	{
		this.dish_memo = dish_memo;
	}
	private String dish_memo;
	
	
	/**
	 * Held as an int, unlike the BigDecimal fields dish_discount_real, discount_value and
	 * discountprice; the class never derives one from another, so callers set each one they need.
	 */
	public int getDish_discount()
	{
		return dish_discount;
	}
	public void setDish_discount(int dish_discount) 
	{
		this.dish_discount = dish_discount;
	}
	private int dish_discount;
	
	/**
	 * Builds an empty instance with every field at its default; it is then filled through the
	 * setters.
	 */
	public OrderDetail()
	{
				
	}
	
	/**
	 * Static and reached as OrderDetail.getSerialversionuid(); it always returns the constant 1
	 * and reads no instance state.
	 */
	public static long getSerialversionuid() 
	{
		return serialVersionUID;
	}
	
	public BigDecimal getPrice() 
	{
		return price;
	}
	public void setPrice(BigDecimal price) 
	{
		this.price = price;
	}
	private BigDecimal price;
	
	public String getOrder_id() 
	{
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	private String order_id;
	
	public int getDish_id() 
	{
		return dish_id;
	}
	public void setDish_id(int dish_id) {
		this.dish_id = dish_id;
	}
	private int dish_id;
	
	public BigDecimal getDish_price() {
		return dish_price;
	}
	public void setDish_price(BigDecimal dish_price) {
		this.dish_price = dish_price;
	}
	private BigDecimal dish_price;

	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	private int number;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * num and number are separate int fields, and setting one leaves the other unchanged.
	 */
	public int getNum()
	{
		return num;
	}
	public void setNum(int num) 
	{
		this.num = num;
	}
	private int status;
	private int num;
	private String order_datetime;
	
	public String getOrder_datetime() {
		return order_datetime;
	}
	public void setOrder_datetime(String order_datetime) {
		this.order_datetime = order_datetime;
	}
	private String start_time;
	
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) 
	{
		this.start_time = start_time;
	}
	
     private String discountItem;
	
	public void setDiscountItem(String discountItem) {
		this.discountItem = discountItem;
	}
	public String getDiscountItem() {
		return discountItem;
	}
	
	/**
	 * md5_sign and parent_md5 are opaque strings to this class, which neither computes nor
	 * verifies any digest from the other fields.
	 */
	public void setMd5_sign(String md5_sign) {
		this.md5_sign = md5_sign;
	}
    public String getMd5_sign() {
		return md5_sign;
	}
		
    private String md5_sign;
	
	public void setDiscount_value(BigDecimal discount_value) {
		this.discount_value = discount_value;
	}
    public BigDecimal getDiscount_value() {
		return discount_value;
	}
	
    private BigDecimal discount_value;
    
	/**
	 * Stored as an int rather than a boolean, as are is_combo and is_split, so any value, not only
	 * 0 or 1, is kept as given.
	 */
	public void setIs_fixcost(int is_fixcost) {
		this.is_fixcost = is_fixcost;
	}
    public int getIs_fixcost() {
		return is_fixcost;
	}
	
    private int is_fixcost;
	
	public void setOrdergroup(int ordergroup) {
		this.ordergroup = ordergroup;
	}
    public int getOrdergroup() {
		return ordergroup;
	}
	
    private int ordergroup;
    
	public void setDevice(String device) {
		this.device = device;
	}
    public String getDevice() {
		return device;
	}
	
    private String device;
	
	/**
	 * is_combo, parent_md5 and ordergroup are set separately; no check here ties a combo line to a
	 * parent line or a group.
	 */
	public void setIs_combo(int is_combo) {
		this.is_combo = is_combo;
	}
    public int getIs_combo() {
		return is_combo;
	}
	
    private int is_combo;
	
	public void setParent_md5(String parent_md5) {
		this.parent_md5 = parent_md5;
	}
    public String getParent_md5() {
		return parent_md5;
	}
	
    private String parent_md5;
    
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
    public int getCategory_id() {
		return category_id;
	}
	
    private int category_id;
		
	/**
	 * Like dish_additons, this is a plain String and is not checked against the ids or names
	 * stored beside it.
	 */
	public void setDish_additonsNum(String dish_additonsNum) {
		this.dish_additonsNum = dish_additonsNum;
	}
    public String getDish_additonsNum() {
		return dish_additonsNum;
	}
	
    private String dish_additonsNum;
	
	public void setIs_split(int is_split) {
		this.is_split = is_split;
	}
    public int getIs_split() {
		return is_split;
	}
	
    private int is_split;
	
	public void setSplit_orderid(String split_orderid) {
		this.split_orderid = split_orderid;
	}
    public String getSplit_orderid() {
		return split_orderid;
	}
	
    private String split_orderid;
	
	/**
	 * dish_discount_real is one of several discount values on this class; none of them is
	 * recomputed when another changes.
	 */
	public void setDish_discount_real(BigDecimal dish_discount_real) {
		this.dish_discount_real = dish_discount_real;
	}
    public BigDecimal getDish_discount_real() {
		return dish_discount_real;
	}
	
    private BigDecimal dish_discount_real;
    
}
