/*
 * Holds one dish's special price and the window it applies in, with the window kept as raw day and
 * time strings and accessors that only store and return values.
 */
package com.zenneria.model;

import java.math.BigDecimal;

/**
 * Happy-hour price of a dish: happy_hour[], tables happy_hour_en / happy_hour_cn.
 */
public class HappyHour {

    /**
     * dishid and userid are bare ints defaulting to 0; nothing here checks that they refer to
     * existing records.
     */
    private int dishid;
    /**
     * Day and time bounds are plain strings, so whether a moment falls inside the window is
     * decided by callers and depends on the format they store.
     */
    private String fromDay;
    private String fromTime;
    private int id;
    private BigDecimal price;
    private String toDay;
    private String toTime;
    private int userid;
    private String name;

    public int getDishid() {
        return dishid;
    }

    public void setDishid(int dishid) {
        this.dishid = dishid;
    }

    public String getFromDay() {
        return fromDay;
    }

    public void setFromDay(String fromDay) {
        this.fromDay = fromDay;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getToDay() {
        return toDay;
    }

    public void setToDay(String toDay) {
        this.toDay = toDay;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }
}
