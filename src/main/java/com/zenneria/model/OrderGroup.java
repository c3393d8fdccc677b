/*
 * Carries one order group record: an int group id, the order id, a date-time string and two device
 * strings, each exposed through an unchecked getter and setter. Unlike OrderDetail, it does not
 * implement Serializable.
 */
package com.zenneria.model;

public class OrderGroup 
{
	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}
	public int getGroupid() {
		return groupid;
	}
	private int groupid;
	
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getOrder_id() {
		return order_id;
	}
	private String order_id;
	
	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}
	public String getDate_time() {
		return date_time;
	}
	private String date_time;
	
	public void setDevice(String device) {
		this.device = device;
	}
	public String getDevice() {
		return device;
	}
	private String device;
	
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getDevice_id() {
		return device_id;
	}
	private String device_id;
}
