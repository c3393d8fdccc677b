/*
 * A mutable holder that groups a device id and IP, an order id, a group number, a table id, a
 * remark, a staff name and an md5_sign string. Every accessor only stores or returns its own
 * field, and nothing is validated here. The int fields read 0 and the strings read null until they
 * are set.
 */
package com.pelmeria.zenneria.nano;

public class mobileCancelTableData {
    private String device_id;
    private String device_ip;
    private String orderId;
    private int groupNo;
    private int table_id;
    private String remark;
    private String staff_name;
    /**
     * The sign is held and returned exactly as given; this class neither computes nor checks it.
     */
    private String md5_sign;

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
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public String getOrderId() {
        return this.orderId;
    }
    public void setGroupNo(int groupNo) {
        this.groupNo = groupNo;
    }
    public int getGroupNo() {
        return this.groupNo;
    }
    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }
    public int getTable_id() {
        return this.table_id;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getRemark() {
        return this.remark;
    }
    public void setStaff_name(String staff_name) {this.staff_name = staff_name;}
    public String getStaff_name() {return this.staff_name;}
    public void setMd5_sign(String md5_sign) {
        this.md5_sign = md5_sign;
    }
    public String getMd5_sign() {
        return this.md5_sign;
    }
}
