/*
 * Mutable holder for an order being sent out: order id, table, dish detail and split-print text,
 * device, company, table and staff names, discount, tips, channel, MD5 sign and printer group.
 * Every accessor stores or returns its field unchanged; the one side effect is setDetail writing
 * the value to the log under the PHPDB tag.
 */
package com.pelmeria.zenneria.nano;

import android.util.Log;

import java.math.BigDecimal;

public class menuOrderData {	//点餐信息下发
    private String orderId;	//订单编号
    private int tableId;	//餐台编号
    private String detail;	//菜品项目
    private String cookdish;	//分单打印菜品项目
    private String deviceid;	//设备ID
    private String companyname;	//公司名称
    private String tablename;	//餐台名称
    private String staffname;	//服务员名称
    /**
     * discount is an int while tips is a BigDecimal; tips stays null until set.
     */
    private int discount;	//折扣
    private BigDecimal tips;	//小费
    private String directTo;	//通道
    private String md5_sign;	//MD5验证码
    /**
     * print_id reads 0 when never set, as tableId does.
     */
    private int print_id; //  打印机组ID

    public void setTablename(String tablename){
        this.tablename = tablename; }
    public String getTablename(){
        return this.tablename; }

    // 公司名
    public void setCompanyname(String companyname){
        this.companyname = companyname; }
    public String getCompanyname(){
        return this.companyname; }

    // 分单信息
    public void setDetail(String detail){
        // The value is logged before it is stored, so a null detail logs as "detail:null" and
        // every call writes the full text to the log.
        Log.i("PHPDB","detail:"+detail);
        this.detail = detail; }
    public String getDetail(){
        return this.detail; }

    // 餐台ID
    public void setTableId(int tableId){
        this.tableId = tableId; }
    public int getTableId(){
        return this.tableId; }

    // 分单打印信息
    public void setCookdish(String cookdish){
        this.cookdish = cookdish; }
    public String getCookdish(){
        return this.cookdish; }

    // 小费
    public void setTips(BigDecimal tips){
        this.tips = tips; }
    public BigDecimal getTips(){
        return this.tips; }

    // 服务员名称
    public void setStaffname(String staffname){
        this.staffname = staffname; }
    public String getStaffname(){
        return this.staffname; }

    // 订单ID
    public void setOrderId(String orderId){
        this.orderId = orderId; }
    public String getOrderId(){
        return this.orderId; }

    // 通道
    public void setDirectTo(String directTo){
        this.directTo = directTo; }
    public String getDirectTo(){
        return this.directTo; }

    //　折扣
    public void setDiscount(int discount){
        this.discount = discount; }
    public int getDiscount(){
        return this.discount; }

    // 设备ID
    public void setDeviceid(String deviceid){
        this.deviceid = deviceid; }
    public String getDeviceid(){
        return this.deviceid; }
    // 打印组ID
    public void setPrint_id(int print_id){
        this.print_id = print_id; }
    public int getPrint_id(){
        return this.print_id; }

    // md5验证码
    public void setMd5_sign(String md5_sign){
        this.md5_sign = md5_sign; }
    public String getMd5_sign(){
        return this.md5_sign; }
}
