/*
 * Records one payment entry against an order: the payment type, a BigDecimal amount, record time
 * and note strings, the order id and an md5_sign string. The accessors store and return values
 * unchanged. Nothing here enforces one entry per order_id, so several entries can share an order
 * id.
 */
package com.zenneria.model;

import java.math.BigDecimal;

public class PaymentLog 
{
	public void setPayment_type(String payment_type) {
		this.payment_type = payment_type;
	}
	public String getPayment_type() {
		return payment_type;
	}
	private String payment_type;
	
	public void setPayment_amount(BigDecimal payment_amount) {
		this.payment_amount = payment_amount;
	}
	public BigDecimal getPayment_amount() {
		return payment_amount;
	}
	private BigDecimal payment_amount;
	
	public void setRecord_time(String record_time) {
		this.record_time = record_time;
	}
	public String getRecord_time() {
		return record_time;
	}
	private String record_time;
	
	public void setPayment_note(String payment_note) {
		this.payment_note = payment_note;
	}
	public String getPayment_note() {
		return payment_note;
	}
	private String payment_note;
	
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getOrder_id() {
		return order_id;
	}
	private String order_id;
	
	public void setMd5_sign(String md5_sign) {
		this.md5_sign = md5_sign;
	}
	public String getMd5_sign() {
		return md5_sign;
	}
	private String md5_sign;
}
