/*
 * Keeps an id, a signature string and order content text side by side; the setters store values as
 * given, and nothing here computes the signature or checks it against the content.
 */
package com.zenneria.model;

public class DeviceOrder {

	private int id;
	private String md5_sign;
	private String order_content;
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public void setMd5_sign(String md5_sign) {
		this.md5_sign = md5_sign;
	}
	public String getMd5_sign() {
		return md5_sign;
	}
	public void setOrder_content(String order_content) {
		this.order_content = order_content;
	}
	public String getOrder_content() {
		return order_content;
	}
}
