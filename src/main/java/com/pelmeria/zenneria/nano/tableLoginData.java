/*
 * Holds the values of a table login: a device id and IP, a printer id, an md5_sign, a people count
 * and a password. Every member is a direct setter or getter with no validation. peoplenum and
 * printer_id therefore accept zero or negative numbers, and the strings stay null until set.
 */
package com.pelmeria.zenneria.nano;

public class tableLoginData {
    private String device_id;
    private String device_ip;
    private int printer_id;
    /**
     * The sign is stored as given; nothing in this class computes or compares it.
     */
    private String md5_sign;
    private int peoplenum;
    /**
     * The password is kept as a plain String field and returned unchanged by getPassword.
     */
    private String password;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
    public String getDevice_id() {
        return this.device_id;
    }
    public void setDevice_ip(String device_ip) {
        this.device_ip = device_ip;
    }
    public String getDevice_ip() {
        return this.device_ip;
    }
    public void setPrinter_id(int printer_id) { this.printer_id = printer_id; }
    public int getPrinter_id() {
        return this.printer_id;
    }
    public void setMd5_sign(String md5_sign) {
        this.md5_sign = md5_sign;
    }
    public String getMd5_sign() {
        return this.md5_sign;
    }
    public void setPeoplenum(int peoplenum) { this.peoplenum = peoplenum; }
    public int getPeoplenum() {
        return this.peoplenum;
    }
    public void setPassword(String password) {this.password = password;}
    public String getPassword() {
        return this.password;
    }
}
