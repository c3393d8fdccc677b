/*
 * Mutable holder for the values used to open a table: device identity, table id and name,
 * activation code, guest count, staff, MD5 sign and per-person cost. Each getter and setter stores
 * or returns its value unchanged, with no checks.
 */
package com.pelmeria.zenneria.nano;

public class menuOpenTableData {    //开通餐台
    private String device_id;    //设备编号
    private String device_ip;    //设备IP地址
    private int table_id;        //餐台编号
    private String activecode;    //激活码
    private String device_name; //设备名称
    /**
     * Reads 0 when never set; nothing in this class rejects zero or negative counts.
     */
    private int personnum;    //用餐人数
    private String staff;        //服务员名称
    private String md5_sign;    //MD5验证码
    /**
     * fix_cost is an int, so a per-person amount stored here has no fractional part, unlike the
     * BigDecimal prices in menuOrderCookdish and menuOrderDetail.
     */
    private int fix_cost;        //人均
    private String table_name;  //餐台名

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_id() {
        return this.device_id;
    }

    // 餐台编号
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

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_name() {
        return this.device_name;
    }

    // 餐台激活码
    public void setActivecode(String activecode) {
        this.activecode = activecode;
    }

    public String getActivecode() {
        return this.activecode;
    }

    // 用餐人数
    public void setPersonnum(int personnum) {
        this.personnum = personnum;
    }

    public int getPersonnum() {
        return this.personnum;
    }

    // 服务员
    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getStaff() {
        return this.staff;
    }

    // MD5验证码
    public void setMd5_sign(String md5_sign) {
        this.md5_sign = md5_sign;
    }

    public String getMd5_sign() {
        return this.md5_sign;
    }

    // 人均
    public void setFix_cost(int fix_cost) {
        this.fix_cost = fix_cost;
    }

    public int getFix_cost() {
        return this.fix_cost;
    }

    // 餐台名称
    public void setTable_name (String table_name){
        this.table_name = table_name;
    }

    public String getTable_name(){
        return this.table_name;
    }
}
