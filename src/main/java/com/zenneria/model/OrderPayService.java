/*
 * Holds one service-call entry for a table: its name and room, an int call way, the service name,
 * and display status and call time strings. Each field has a plain setter and getter with no
 * validation, and the class is not Serializable.
 */
package com.zenneria.model;

public class OrderPayService {
	
	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}
	public String getTable_name() {
		return table_name;
	}
	private String table_name;
	
	public void setTable_room(String table_room) {
		this.table_room = table_room;
	}
	public String getTable_room() {
		return table_room;
	}
	private String table_room;
	
	/**
	 * An int like the callway field on OrderPay, though no code in these classes links the two.
	 */
	public void setCallway(int callway) {
		this.callway = callway;
	}
	public int getCallway() {
		return callway;
	}
	private int callway;
	
	public void setService_name(String service_name) {
		this.service_name = service_name;
	}
	public String getService_name() {
		return service_name;
	}
	private String service_name;
	
	public void setDisplay_status(String display_status) {
		this.display_status = display_status;
	}
	public String getDisplay_status() {
		return display_status;
	}
	private String display_status;
	
	public void setCall_time(String call_time) {
		this.call_time = call_time;
	}
	public String getCall_time() {
		return call_time;
	}
	private String call_time;	

}
