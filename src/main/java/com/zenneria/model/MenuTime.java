/*
 * Holds one named menu window, bounded by a start and end day and time, stored as strings through
 * plain accessors.
 */
package com.zenneria.model;

/**
 * Menu time window: menu_time[], tables menu_time_en / menu_time_cn.
 */
public class MenuTime {

    /**
     * Days and times are raw strings with no parsing or ordering check here, so a from value later
     * than its to value is stored as given.
     */
    private String fromDay;
    private String fromTime;
    private int id;
    private String name;
    private String toDay;
    private String toTime;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
