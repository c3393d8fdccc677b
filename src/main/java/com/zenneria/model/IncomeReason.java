/*
 * Pairs an int id with its reason text through plain accessors; the id is 0 and the reason null
 * until set.
 */
package com.zenneria.model;

/**
 * Income reason, table income_reason.
 */
public class IncomeReason {

    private int id;
    private String reason;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
