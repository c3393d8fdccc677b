/*
 * Holds a payment type's id, its name text and a user id as plain properties with no checks.
 */
package com.zenneria.model;

/**
 * Payment type: payment[], table payment.
 */
public class Payment {

    /**
     * payment_id and payment_userid are ints defaulting to 0; payment_type is null until set.
     */
    private int payment_id;
    private String payment_type;
    private int payment_userid;

    public int getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(int payment_id) {
        this.payment_id = payment_id;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public int getPayment_userid() {
        return payment_userid;
    }

    public void setPayment_userid(int payment_userid) {
        this.payment_userid = payment_userid;
    }
}
