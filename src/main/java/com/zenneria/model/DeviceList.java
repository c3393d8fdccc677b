/*
 * Describes one device record: an int id, a text device id, name and IP, a table id, a type code,
 * a login time kept as text and an online status code. Every accessor stores or returns the value
 * as given with no parsing or validation, so device_ip and login_time keep whatever text the
 * caller supplies.
 */
package com.zenneria.model;

public class DeviceList {

	/**
	 * id is an int and device_id a String; they are separate fields and neither is derived from
	 * the other.
	 */
	private int id;
	private String device_id;
	private String device_name;
	private String device_ip;
	private int table_id;
	private int device_type;
	private String login_time;
	private int online_status;	/* PC在线状态   */	
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_ip(String device_ip) {
		this.device_ip = device_ip;
	}
	public String getDevice_ip() {
		return device_ip;
	}
	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}
	public int getTable_id() {
		return table_id;
	}
	public void setDevice_type(int device_type) {
		this.device_type = device_type;
	}
	public int getDevice_type() {
		return device_type;
	}
	public void setLogin_time(String login_time) {
		this.login_time = login_time;
	}
	public String getLogin_time() {
		return login_time;
	}
	public void setOnline_status(int online_status) {
		this.online_status = online_status;
	}
	public int getOnline_status() {
		return online_status;
	}
}
