/*
 * Mutable holder for one dish line with its printer, price, additions and print flags, one getter
 * and setter pair per field, with no validation or derived values.
 */
package com.pelmeria.zenneria.nano;

import java.math.BigDecimal;

public class menuOrderCookdish {
    private int dish_id;	// 菜品ID号
    /**
     * number and num are separate fields with separate accessors; setting one leaves the other
     * unchanged.
     */
    private int number;	//菜品数量
    private int printer_id; // 打印机ID
    private String memo;	// 备注
    /**
     * price stays null until set, so BigDecimal arithmetic on an unset price throws
     * NullPointerException.
     */
    private BigDecimal price; // 价格
    private String title;	//标题
    /**
     * The field keeps the spelling addtions in its accessors, setAddtions and getAddtions.
     */
    private String addtions;	// 附加项
    private String chase;	// 追加菜
    /**
     * is_single_addition and is_soloprint are plain ints that read 0 until set.
     */
    private int is_single_addition;	// 附加菜
    private int num; // 数量
    private String md5_sign; // MD5签名
    private String dish_name; // 菜品名称
    private int subGroupid;	// subGroupId;
    private int is_soloprint;	// 独立打印菜品

    public void setChase(String chase){ this.chase = chase;}
    public String getChase(){ return this.chase;}

    public void setAddtions(String addtions){this.addtions = addtions;}
    public String getAddtions(){return this.addtions;}

    public void setMemo(String memo){this.memo = memo;}
    public String getMemo(){return this.memo;}

    public void setNumber(int number){this.number = number;}
    public int getNumber(){return this.number;}

    public void setTitle(String title){this.title = title;}
    public String getTitle(){return this.title;}

    public void setPrice(BigDecimal price){this.price = price;}
    public BigDecimal getPrice(){return this.price;}

    public void setPrinter_id(int printer_id){this.printer_id = printer_id;}
    public int getPrinter_id(){return this.printer_id;}

    public void setIs_single_addition(int is_single_addition){this.is_single_addition = is_single_addition;}
    public int getIs_single_addition(){return this.is_single_addition;}

    public void setNum(int num){this.num = num;}
    public int getNum(){return this.num;}

    public void setMd5_sign(String md5_sign){this.md5_sign = md5_sign;}
    public String getMd5_sign(){return this.md5_sign;}

    public void setDish_name(String dish_name){this.dish_name = dish_name;}
    public String getDish_name(){return this.dish_name;}

    public void setSubGroupid(int subGroupid){this.subGroupid = subGroupid;}
    public int getSubGroupid(){return this.subGroupid;}

    public void setIs_soloprint(int is_soloprint){this.is_soloprint = is_soloprint;}
    public int getIs_soloprint(){return this.is_soloprint;}

    public void setDish_id(int dish_id){this.dish_id = dish_id;}
    public int getDish_id(){return this.dish_id;}
}
