/*
 * Holds a device id and a device IP as two strings, each with a plain setter and getter; both stay
 * null until set.
 */
package com.pelmeria.zenneria.nano;

public class mobileCallServiceData {
    private String device_id;
    private String device_ip;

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
}
