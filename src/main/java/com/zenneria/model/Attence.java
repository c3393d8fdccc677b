/*
 * Holds one check-in row: the user id with the check-in and check-out times as strings. It has
 * plain getters and setters and does no checks.
 */
package com.zenneria.model;

/**
 * Check-in record, table attence.
 */
public class Attence {

    private String date_in;
    private String date_out;
    private int uid;

    public String getDate_in() {
        return date_in;
    }

    public void setDate_in(String date_in) {
        this.date_in = date_in;
    }

    public String getDate_out() {
        return date_out;
    }

    public void setDate_out(String date_out) {
        this.date_out = date_out;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
