/*
 * Carries one coupon's fields as plain properties, each set and read through its own accessor with
 * no checks and no derived values. Nothing here ties percentage to value, so both can be non-zero
 * at once, and which one applies is left to the code that reads them.
 */
package com.zenneria.model;

/**
 * Coupon: coupon[] of the coupon download; not stored.
 */
public class Coupon {

    private String coupon_type;
    private int id;
    private String name;
    /**
     * Held as an int with no range check, so a negative number or one above 100 is stored
     * unchanged.
     */
    private int percentage;
    private String usage_type;
    private String valid_date;
    private int value;

    public String getCoupon_type() {
        return coupon_type;
    }

    public void setCoupon_type(String coupon_type) {
        this.coupon_type = coupon_type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public String getUsage_type() {
        return usage_type;
    }

    public void setUsage_type(String usage_type) {
        this.usage_type = usage_type;
    }

    public void setValid_date(String valid_date) {
        this.valid_date = valid_date;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
