/*
 * Holds one barcode's four int fields, of which coupon_id and status have getters; all default to
 * 0 until set, and nothing here checks their values.
 */
package com.zenneria.model;

/**
 * Coupon barcode: barcode[]; not stored.
 */
public class DBarcode {

    private int allowance;
    private int coupon_id;
    private int id;
    private int status;

    public void setAllowance(int allowance) {
        this.allowance = allowance;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
