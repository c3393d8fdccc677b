/*
 * A mutable holder for the data of one mobile order message: the table, device and order
 * identifiers; an opaque detail string; several discount values; tips; print and takeaway flags;
 * display names for the company, table and staff; a method string; the menu version and the order
 * code. Every member is a bare setter or getter over one field, with no validation and no fields
 * derived from others. The int fields read 0 until set, which a reader cannot tell apart from an
 * explicit 0. The BigDecimal and String fields read null until set.
 */
package com.pelmeria.zenneria.nano;

import java.math.BigDecimal;

public class mobileOrderMessageData {
    private int table_id;
    private String device_id;
    private String device_ip;
    /**
     * The detail is kept as one opaque string; this class neither builds nor parses it.
     */
    private String detail;
    /**
     * Two discount amounts live side by side: this int and the BigDecimal discount_real. Nothing
     * here converts one into the other or keeps them in step.
     */
    private int discount;
    private int print_id;
    private int takeaway_mode;
    private BigDecimal discount_real;
    /**
     * Like discount_real, tips starts null, so it must be set before any sum uses it.
     */
    private BigDecimal tips;
    private String orderId;
    /**
     * The payment sign is held and returned as given; no hashing is done here.
     */
    private String orderPay_md5sign;
    private String cookdish;
    private String companyname;
    private String tablename;
    private String staffname;
    private String method;
    /**
     * discount_type, a string, and discount_type_int, an int, are independent fields with their
     * own accessors. Setting one leaves the other as it was.
     */
    private String discount_type;
    private int menu_version;
    private String order_code;
    /**
     * print_invoice is a bare int with no range check; it reads 0 until set.
     */
    private int print_invoice;
    private int discount_type_int;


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
    public void setDetail(String detail) {
        this.detail = detail;
    }
    public String getDetail() {
        return this.detail;
    }
    public void setDiscount(int discount) {
        this.discount = discount;
    }
    public int getDiscount() {
        return this.discount;
    }
    public void setTips(BigDecimal tips) {
        this.tips = tips;
    }
    public BigDecimal getTips() {
        return this.tips;
    }
    public void setOrderId( String orderId) {
        this.orderId = orderId;
    }
    public String getOrderId() { return this.orderId; }
    public void setPrint_id(int print_id) {
        this.print_id = print_id;
    }
    public int getPrint_id() {
        return this.print_id;
    }
    public void setPrint_invoice(int print_invoice) { this.print_invoice = print_invoice; }
    public int getPrint_invoice() { return this.print_invoice; }
    public void setOrderPay_md5sign( String orderPay_md5sign) {
        this.orderPay_md5sign = orderPay_md5sign;
    }
    public String getOrderPay_md5sign() { return this.orderPay_md5sign; }
    public void setCookdish( String cookdish) {
        this.cookdish = cookdish;
    }
    public String getCookdish() { return this.cookdish; }
    public void setCompanyname( String companyname) {
        this.companyname = companyname;
    }
    public String getCompanyname() { return this.companyname; }
    public void setTablename( String tablename) { this.tablename = tablename; }
    public String getTablename() { return this.tablename; }
    public void setStaffname( String staffname) { this.staffname = staffname; }
    public String getStaffname() { return this.staffname; }
    public void setTakeaway_mode( int takeaway_mode) {this.takeaway_mode = takeaway_mode;}
    public int getTakeaway_mode() {return this.takeaway_mode; }
    public void setMenu_version(int menu_version) { this.menu_version = menu_version; }
    public int getMenu_version() { return this.menu_version; }
    public void setOrder_code(String order_code) { this.order_code = order_code; }
    public String getOrder_code() { return this.order_code; }
    public void setDiscount_type(String discount_type) { this.discount_type = discount_type; }
    public String getDiscount_type() { return this.discount_type; }
    public void setMethod(String method) { this.method = method; }
    public String getMethod() { return this.method; }
    public void setDiscount_real(BigDecimal discount_real) {this.discount_real = discount_real;}
    public BigDecimal getDiscount_real() {return this.discount_real;}
    public void setDiscount_type_int(int discount_type_int) { this.discount_type_int = discount_type_int; }
    public int getDiscount_type_int() { return this.discount_type_int; }
}
