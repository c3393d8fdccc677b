/*
 * Describes the payment side of an order as a serializable bean: table and party details, total
 * price, tax, service charge, tips, several discounts, vouchers, points, payment way, amount due
 * and change, along with remarks and membership data. Each value goes through a getter/setter pair
 * that stores it unchanged. No amount is computed from the others here, so totals such as
 * total_due and change are only as consistent as the code that sets them. One setter,
 * setService_customize, also logs its argument.
 */
package com.zenneria.model;

import android.util.Log;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderPay implements Serializable
{
	/**
	 * Pinned at 1 so serialized instances keep deserializing after field changes; fields absent
	 * from an older stream come back null or 0.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A log tag used only by setService_customize; as a static field it is shared by all instances
	 * and left out of serialization.
	 */
	private static String TAG = "OrderPay";

	/**
	 * One of several discount amounts on this class, next to the int discount, discountReal,
	 * discount_value and coupon; none is derived from another here.
	 */
	private BigDecimal totaldiscountmoney;
	
	public BigDecimal getTotaldiscountmoney() {
		return totaldiscountmoney;
	}
	public void setTotaldiscountmoney(BigDecimal totaldiscountmoney) {
		this.totaldiscountmoney = totaldiscountmoney;
	}
	private String remark;
	
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getRemark_cancel() {
		return remark_cancel;
	}
	public void setRemark_cancel(String remark_cancel) {
		this.remark_cancel = remark_cancel;
	}
	/**
	 * Kept apart from remark, so setting a cancel remark leaves the ordinary remark as it was.
	 */
	private String remark_cancel;
	private String deviceId;
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	private String user;
	
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	private String table_name;
	
	public String getTable_name() {
		return table_name;
	}
	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}
	/**
	 * getCallway and getCallway1 both return the same callway field, so switching a caller from
	 * one to the other changes nothing; setCallway is the only writer.
	 */
	public int getCallway() {
		return callway;
	}
	
	//获取呼叫服务的方式
	public int getCallway1() {
		return callway;
	}
	public void setCallway(int callway) {
		this.callway = callway;
	}
	private int callway;
	
	public BigDecimal getLast_value() {
		return last_value;
	}
	
	public void setLast_value(BigDecimal last_value) {
		this.last_value = last_value;
	}
	private BigDecimal last_value;//剩余抵用券
	public BigDecimal getDiscount_value() {
		return discount_value;
	}
	
	public void setDiscount_value(BigDecimal discount_value) {
		this.discount_value = discount_value;
	}
	private BigDecimal discount_value;//抵用券专门字段

	/**
	 * The tax accessors are split: getTax follows this field, while setTax sits after the service
	 * charge accessors.
	 */
	private BigDecimal tax;

	public BigDecimal getTax() {
		return tax;
	}
	private String order_datetime;
	public String getOrder_datetime() {
		return order_datetime;
	}
	public void setOrder_datetime(String order_datetime) 
	{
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
	private BigDecimal service_charge;

	public BigDecimal getService_charge() {
		return service_charge;
	}
	public void setService_charge(BigDecimal service_charge) {
		this.service_charge = service_charge;
	}
	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}
	/**
	 * Stored as given; total_due and change are not recomputed here when total_price, tax, tips or
	 * any discount changes.
	 */
	private BigDecimal total_due;
	public BigDecimal getTotal_due() {
		return total_due;
	}
	public void setTotal_due(BigDecimal total_due) {
		this.total_due = total_due;
	}
	private BigDecimal change;
	public BigDecimal getChange() {
		return change;
	}
	public void setChange(BigDecimal change) {
		this.change = change;
	}
	
	public int getTable_id() {
		return table_id;
	}
	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}
	private int table_id;
	
	public String getOrder_id() 
	{
		return order_id;
	}
	public void setOrder_id(String order_id) 
	{
		this.order_id = order_id;
	}
	private String order_id;
	
	public BigDecimal getTotal_price() 
	{
		return total_price;
	}
	public void setTotal_price(BigDecimal total_price) 
	{
		this.total_price = total_price;
	}
	private BigDecimal total_price;
	
	public int getPeople_num() 
	{
		return people_num;
	}
	public void setPeople_num(int people_num) 
	{
		this.people_num = people_num;
	}
	private int people_num;
	
	/**
	 * This integer discount is kept apart from the BigDecimal discountReal, so setting one leaves
	 * the other untouched.
	 */
	public int getDiscount() 
	{
		return discount;
	}
	public void setDiscount(int discount) 
	{
		this.discount = discount;
	}
	private int discount;
	
	public void setDiscountReal(BigDecimal discountReal) {
		this.discountReal = discountReal;
	}
	public BigDecimal getDiscountReal() {
		return discountReal;
	}

	private BigDecimal discountReal;
	
	public String getPayway() 
	{
		return payway;
	}
	public void setPayway(String payway) {
		this.payway = payway;
	}
	
	private String payway;
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) 
	{
		this.status = status;
	}
	
	private int status;
	
	public BigDecimal getTips() {
		return tips;
	}
	public void setTips(BigDecimal tips) {
		this.tips = tips;
	}
	private BigDecimal tips;
	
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
	
	public void setService_customize(int service_customize) {
		// Logs the value under the OrderPay tag before storing it, so each call writes one info
		// line and needs the Android logging runtime.
		Log.i(TAG, "setService_customize:"+service_customize);
		this.service_customize = service_customize;
	}
	
    public int getService_customize() {
		return service_customize;
	}
	
    private int service_customize;
    
	/**
	 * The name is stored separately from the coupon amount; nothing here keeps the two in step.
	 */
	public void setCoupon_name(String coupon_name) {
		this.coupon_name = coupon_name;
	}
    public String getCoupon_name() {
		return coupon_name;
	}
	
    private String coupon_name;
    
	public void setOrder_code(String order_code) {
		this.order_code = order_code;
	}
    public String getOrder_code() {
		return order_code;
	}
	
    private String order_code;
    
	public void setDiscount_type(String discount_type) {
		this.discount_type = discount_type;
	}
    public String getDiscount_type() {
		return discount_type;
	}
	
    private String discount_type;
}
