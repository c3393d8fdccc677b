/*
 * Carries one service call: a service id, an action type, a table id, a device id, an order id and
 * an ip string. Each has a plain setter and getter. The three ints default to 0 and the three
 * strings to null, and no member checks or combines values.
 */
package com.pelmeria.zenneria.nano;

public class serviceCallData {
    private int service_id;
    /**
     * action_type is a bare int with no range check. Any integer is accepted and returned as
     * stored.
     */
    private int action_type;
    private int table_id;
    private String device_id;
    private String order_id;
    /**
     * This address field is named ip here, not device_ip as in the other holders, so its accessors
     * are setIp and getIp.
     */
    private String ip;

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }
    public int getService_id() {
        return this.service_id;
    }
    public void setAction_type(int action_type) {
        this.action_type = action_type;
    }
    public int getAction_type() {
        return this.action_type;
    }
    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }
    public int getTable_id() {
        return this.table_id;
    }
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
    public String getDevice_id() {
        return this.device_id;
    }
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
    public String getOrder_id() {
        return this.order_id;
    }
    public void setIp(String ip) {
        this.ip = ip;
    }
    public String getIp() {
        return this.ip;
    }
}
