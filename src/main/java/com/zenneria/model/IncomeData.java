/*
 * Holds one income entry as four strings, set and read through plain accessors with no checks.
 */
package com.zenneria.model;

/**
 * Income record: setting[] of the income download; not stored.
 */
public class IncomeData {

    /**
     * amount is text, so totalling entries needs a numeric parse by the caller, which fails on
     * non-numeric text.
     */
    private String amount;
    private String date_time;
    private String reason;
    private String type;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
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
