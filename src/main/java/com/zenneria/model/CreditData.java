/*
 * Holds one payment name and amount; the setter rounds the amount to two decimal places, half up.
 */
package com.zenneria.model;

import java.math.BigDecimal;

public class CreditData {

	private String payment_name;
	private BigDecimal payment_value;
	
	public String getPayment_name() {
		return payment_name;
	}
	public void setPayment_name(String payment_name) {
		this.payment_name = payment_name;
	}
	public BigDecimal getPayment_value() {
		return payment_value;
	}
	public void setPayment_value(BigDecimal payment_value) {
		// The argument must be non-null; e.g. 12.345 is stored as 12.35 and 7 as 7.00.
		this.payment_value = payment_value.setScale(2, BigDecimal.ROUND_HALF_UP);;
	}
}
