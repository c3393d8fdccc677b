/*
 * Holds an int id, a date string and an int serial number as a plain record; setters store values
 * unchanged, and both ints read 0 until set.
 */
package com.zenneria.model;

public class Serialnumber {
    private int id;
    private String date_str;
    private int serial_number;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setDate_str(String date_str) {
        this.date_str = date_str;
    }

    public String getDate_str() {
        return date_str;
    }

    public void setSerial_number(int serial_number) {
        this.serial_number = serial_number;
    }

    public int getSerial_number() {
        return serial_number;
    }
}
