/*
 * Describes one print job record: an int id, an md5_sign string, an int printer reference, the
 * print_duty content string, an int print_status and an int failed_time. The plain accessors store
 * values as given, and the class itself never changes print_status or failed_time.
 */
package com.zenneria.model;

public class PrintDutyData
{
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	private int id;
	
	public void setMd5_sign(String md5_sign) {
		this.md5_sign = md5_sign;
	}
	public String getMd5_sign() {
		return md5_sign;
	}
	private String md5_sign;
	
	public void setPrinter(int printer) {
		this.printer = printer;
	}
	public int getPrinter() {
		return printer;
	}
	private int printer;
		
	public void setPrint_duty(String print_duty) {
		this.print_duty = print_duty;
	}
	public String getPrint_duty() {
		return print_duty;
	}
	private String print_duty;
		
	public void setPrint_status(int print_status) {
		this.print_status = print_status;
	}
	public int getPrint_status() {
		return print_status;
	}
	private int print_status;
		
	public void setFailed_time(int failed_time) {
		this.failed_time = failed_time;
	}
	public int getFailed_time() {
		return failed_time;
	}
	private int failed_time;
}
