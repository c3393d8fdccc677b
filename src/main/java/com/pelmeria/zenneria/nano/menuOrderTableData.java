/*
 * Mutable holder for a table id, order code, and host device id and IP. All four fields are
 * Strings, matching the JSON shape in the class comment where every value is a quoted placeholder,
 * and each accessor passes its value through unchanged.
 */
package com.pelmeria.zenneria.nano;

/**
 * {"tableId":"?","order_code":"?","device_id":"?","device_ip":"?"}
 */


public class menuOrderTableData {
    private String tableId;    // 餐台ID
    private String order_code;        // 订单编号
    private String device_id;        //主机设备编号
    private String device_ip;    //主机设备IP

    // 餐台ID
    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableId() {
        return this.tableId;
    }

    // 订单编号
    public void setOrder_code(String order_code) {
        this.order_code = order_code;
    }

    public String getOrder_code() {
        return this.order_code;
    }

    // 主机设备编号
    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_id() {
        return this.device_id;
    }

    // 主机设备地址
    public void setDevice_ip(String device_ip) {
        this.device_ip = device_ip;
    }

    public String getDevice_ip() {
        return this.device_ip;
    }
}
