/*
 * Holds one cash movement: its amount, date text, reason and type, set through plain accessors.
 */
package com.zenneria.model;

import java.math.BigDecimal;

/**
 * Cash drawer in/out, table special_payment; uploaded with Gson.
 */
public class SpecialPayment {

    /**
     * cash is a BigDecimal so amounts stay exact in decimal; it is null until set, and nothing
     * here limits its sign.
     */
    private BigDecimal cash;
    private int id;
    /**
     * pdate is a plain string whose date format is fixed only by whoever sets it.
     */
    private String pdate;
    private String reason;
    private String type;

    public BigDecimal getCash() {
        return cash;
    }

    public void setCash(BigDecimal cash) {
        this.cash = cash;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPdate() {
        return pdate;
    }

    public void setPdate(String pdate) {
        this.pdate = pdate;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
