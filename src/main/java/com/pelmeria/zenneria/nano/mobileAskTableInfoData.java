/*
 * A plain data holder for a device's id and IP, a table number and an order code. Each field is
 * stored and returned by a paired setter and getter with no checks, so table_id reads 0 and the
 * strings read null until they are set.
 */
package com.pelmeria.zenneria.nano;

public class mobileAskTableInfoData {
    private String device_id;
    private int table_id;
    private String device_ip;
    private String order_code;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
    public String getDevice_id() {
        return this.device_id;
    }
    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }
    public int getTable_id() {
        return this.table_id;
    }
    public void setDevice_ip(String device_ip) {
        this.device_ip = device_ip;
    }
    public String getDevice_ip() {
        return this.device_ip;
    }
    public void setOrder_code(String order_code) {this.order_code = order_code;}
    public String getOrder_code() {return this.order_code;}
}
