/*
 * Bundles a Takeaway, an OrderPay and a list of OrderDetail into one object; setters keep the
 * passed references, so changes made elsewhere to that list show through getM_lsOrderdetail.
 */
package com.zenneria.model;

import java.util.ArrayList;

public class TakeawayOrder {

	private Takeaway m_ta;

	private OrderPay m_op;

	private ArrayList<OrderDetail> m_lsOrderdetail;

	public OrderPay getM_op() {
		return m_op;
	}

	public void setM_op(OrderPay m_op) {
		this.m_op = m_op;
	}

	public Takeaway getM_ta() {
		return m_ta;
	}

	public void setM_ta(Takeaway m_ta) {
		this.m_ta = m_ta;
	}

	public ArrayList<OrderDetail> getM_lsOrderdetail() {
		return m_lsOrderdetail;
	}

	public void setM_lsOrderdetail(ArrayList<OrderDetail> m_lsOrderdetail) {
		this.m_lsOrderdetail = m_lsOrderdetail;
	}

}
