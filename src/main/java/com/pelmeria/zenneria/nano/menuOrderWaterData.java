/*
 * Mutable holder for a waiter call: device id, order id, call method and table id. callway and
 * table_id are ints that read 0 until set, and the two ids are Strings that read null.
 */
package com.pelmeria.zenneria.nano;

public class menuOrderWaterData {    //呼叫服务员
    private String deviceid;    //设备编号
    private String orderid;    //订单编号
    private int callway;    //呼叫方式
    private int table_id;        //餐台编号

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDeviceid() {
        return this.deviceid;
    }

    // 订单编号
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderid() {
        return this.orderid;
    }

    // 呼叫方式
    public void setCallway(int callway) {
        this.callway = callway;
    }

    public int getCallway() {
        return this.callway;
    }


    // 餐台编号
    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }

    public int getTable_id() {
        return this.table_id;
    }
}
