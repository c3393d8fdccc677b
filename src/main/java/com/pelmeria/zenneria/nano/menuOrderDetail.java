/*
 * Mutable holder for one ordered dish line: ids, quantity, discounts, additions, prices, printer,
 * status, staff, start time, combo membership and category. Each field has one setter and one
 * getter that pass the value through unchanged. Nothing here computes totals or checks that
 * subtotal, total, dish price and extra charge agree.
 */
package com.pelmeria.zenneria.nano;

import java.math.BigDecimal;

// 点餐明细
public class menuOrderDetail {
    private String orderid;	//订单ID
    /**
     * deviceid is an int here, while menuOrderData and menuOrderWaterData hold their device id as
     * a String, so moving a value between them needs a conversion.
     */
    private int deviceid;	//设备ID
    /**
     * dishid is a String, unlike the int dish_id in menuOrderCookdish.
     */
    private String dishid;	//菜品ID
    /**
     * number and num are independent fields; setting one does not update the other.
     */
    private int number;    //保留
    /**
     * discount (int), discount_real (BigDecimal) and discount_type are stored side by side, and
     * this class does not link them.
     */
    private int discount;	//折扣
    private BigDecimal discount_real;	//实际折扣
    private int discount_type;	//折扣类型
    private String additions;	//附加后厨要求
    /**
     * addtionids and addtionNums are each one String holding a group; this class does not split or
     * parse them.
     */
    private String addtionids;	//附加菜ID group
    private String memo;	//附加要求
    /**
     * subtotalprice, totalprice, discount_real, dish_price and extraPrice stay null until set, so
     * arithmetic on an unset one throws NullPointerException.
     */
    private BigDecimal subtotalprice;	//小计
    private BigDecimal totalprice;	//总价
    private int printer;	//打印机
    private int status;	//状态
    private String staff;	//服务员
    private String starttime;	//开始时间
    private int seq;	// 菜品单号
    private int num;	// 菜品数量
    private String md5_sign; // MD5验证码
    private BigDecimal dish_price; // 菜品价格
    private int is_combo; // 组合菜品
    /**
     * parent_md5 is a plain String; nothing here checks that it matches another line's md5_sign.
     */
    private String parent_md5; // 所属组合菜品的MD5
    private int category_id; // 类别ID
    private BigDecimal extraPrice;// 附加费
    private String addtionNums;	//附加菜数量

    public void setOrderid(String orderid){
        this.orderid = orderid; }
    public String getOrderid(){
        return this.orderid; }

    public void setDeviceid(int deviceid){
        this.deviceid = deviceid; }
    public int getDeviceid(){
        return this.deviceid; }

    public void setDishid(String dishid){
        this.dishid = dishid; }
    public String getDishid(){
        return this.dishid; }

    public void setNumber(int number){
        this.number = number; }
    public int getNumber(){
        return this.number; }

    public void setDiscount(int discount){
        this.discount = discount; }
    public int getDiscount(){
        return this.discount; }

    public void setDiscount_real(BigDecimal discount_real){
        this.discount_real = discount_real; }
    public BigDecimal getDiscount_real(){
        return this.discount_real; }

    public void setDiscount_type(int discount_type){
        this.discount_type = discount_type; }
    public int getDiscount_type(){
        return this.discount_type; }

    public void setAdditions(String additions){
        this.additions = additions; }
    public String getAdditions(){
        return this.additions; }

    public void setAddtionids(String addtionids){
        this.addtionids = addtionids; }
    public String getAddtionids(){
        return this.addtionids; }

    public void setMemo(String memo){
        this.memo = memo; }
    public String getMemo(){
        return this.memo; }

    public void setSubtotalprice(BigDecimal subtotalprice){
        this.subtotalprice = subtotalprice; }
    public BigDecimal getSubtotalprice(){
        return this.subtotalprice; }

    public void setTotalprice(BigDecimal totalprice){
        this.totalprice = totalprice; }
    public BigDecimal getTotalprice(){
        return this.totalprice; }

    public void setPrinter(int printer){
        this.printer = printer; }
    public int getPrinter(){
        return this.printer; }

    public void setStatus(int status){
        this.status = status; }
    public int getStatus(){
        return this.status; }

    public void setExtraPrice(BigDecimal extraPrice){ this.extraPrice = extraPrice;}
    public BigDecimal getExtraPrice(){ return  this.extraPrice;}

    public void setStaff(String staff){
        this.staff = staff; }
    public String getStaff(){
        return this.staff; }

    public void setStarttime(String starttime){
        this.starttime = starttime; }
    public String getStarttime(){
        return this.starttime; }

    public void setSeq(int seq){this.seq = seq;}
    public int getSeq(){return this.seq;}

    public void setNum(int num){this.num = num;}
    public int getNum(){return this.num;}

    public void setMd5_sign(String md5_sign){this.md5_sign = md5_sign;}
    public String getMd5_sign(){return this.md5_sign;}

    public void setDish_price(BigDecimal dish_price){this.dish_price = dish_price;}
    public BigDecimal getDish_price(){return this.dish_price;}

    public void setIs_combo(int is_combo){this.is_combo = is_combo;}
    public int getIs_combo(){return this.is_combo;}

    public void setParent_md5(String parent_md5){this.parent_md5 = parent_md5;}
    public String getParent_md5(){return this.parent_md5;}

    public void setCategory_id(int category_id){this.category_id = category_id;}
    public int getCategory_id(){return this.category_id;}

    public void setAddtionNums(String addtionNums){this.addtionNums = addtionNums;}
    public String getAddtionNums(){return this.addtionNums;}
}
