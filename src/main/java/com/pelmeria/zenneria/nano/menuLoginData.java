/*
 * Mutable holder for login request fields, with one getter and one setter per field and no
 * validation. table_id and device_type read 0 until set, and the String fields read null.
 */
package com.pelmeria.zenneria.nano;

public class menuLoginData {    //登入接口操作
    private String device_id;    //设备编号
    private String device_ip;    //设备IP地址
    private String device_name; //设备名称
    private int table_id;        //餐台编号
    private int device_type;   //设备类型

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_id() {
        return this.device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_name() {
        return this.device_name;
    }

    public void setDevice_ip(String device_ip) {
        this.device_ip = device_ip;
    }

    public String getDevice_ip() {
        return this.device_ip;
    }

    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }

    public int getTable_id() {
        return this.table_id;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    public int getDevice_type() {
        return this.device_type;
    }
}
