/*
 * A mutable holder for one order line's edit: the device id and IP, the table and order ids, the
 * dish id, four BigDecimal money values, the sub-item names and ids, a memo, a sequence number, a
 * print name, a chasetip string and an md5_sign. Each getter returns its field unchanged and each
 * setter overwrites it, with no checks and no derived values. The int fields therefore read 0 and
 * the object fields read null until a caller sets them.
 */
package com.pelmeria.zenneria.nano;

import java.math.BigDecimal;

public class mobileModifyAdditionOrderData {
    private String device_id;
    private String device_ip;
    private int table_id;
    private String orderid;
    private int dishid;
    /**
     * All four money fields (totalprice, dish_price, addition_price, extra_price) start null, so a
     * caller has to set them before doing arithmetic on them. This class keeps no relation between
     * them, so a total is not updated when a part changes.
     */
    private BigDecimal totalprice;
    private BigDecimal dish_price;
    /**
     * subinfo and subinfoids are separate strings. Any pairing between the names in one and the
     * ids in the other is left to the code that fills them.
     */
    private String subinfo;
    private String subinfoids;
    private BigDecimal addition_price;
    private BigDecimal extra_price;
    private String memo;
    /**
     * Because seq is an int, an unset seq reads as 0 and cannot be told apart from a seq that was
     * set to 0.
     */
    private int seq;
    private String print_name;
    private String chasetip;
    /**
     * The sign is stored and returned unchanged; no hashing or checking happens in this class.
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
    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }
    public int getTable_id() {
        return this.table_id;
    }
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
    public String getOrderid() {
        return this.orderid;
    }
    public void setDishid(int dishid) {
        this.dishid = dishid;
    }
    public int getDishid() {
        return this.dishid;
    }
    public void setTotalprice(BigDecimal totalprice) {
        this.totalprice = totalprice;
    }
    public BigDecimal getTotalprice() { return this.totalprice; }
    public void setSubinfo(String subinfo) { this.subinfo = subinfo; }
    public String getSubinfo() { return this.subinfo; }
    public void setSubinfoids(String subinfoids) { this.subinfoids = subinfoids; }
    public String getSubinfoids() { return this.subinfoids; }
    public void setAddition_price(BigDecimal addition_price) { this.addition_price = addition_price; }
    public BigDecimal getAddition_price() { return this.addition_price; }
    public void setExtra_price(BigDecimal extra_price) { this.extra_price = extra_price; }
    public BigDecimal getExtra_price() { return this.extra_price; }
    public void setMemo(String memo) { this.memo = memo; }
    public String getMemo() { return this.memo; }
    public void setSeq(int seq) { this.seq = seq; }
    public int getSeq() { return this.seq; }
    public void setPrint_name(String print_name) { this.print_name = print_name; }
    public String getPrint_name() { return this.print_name; }
    public void setChasetip(String chasetip) { this.chasetip = chasetip; }
    public String getChasetip() { return this.chasetip; }
    public void setMd5_sign(String md5_sign) {
        this.md5_sign = md5_sign;
    }
    public String getMd5_sign() {
        return this.md5_sign;
    }
    public void setDish_price(BigDecimal dish_price) {
        this.dish_price = dish_price;
    }
    public BigDecimal getDish_price() {
        return this.dish_price;
    }
}
