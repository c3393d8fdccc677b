/*
 * Holds one dish's catalogue data: ids, names, category, two ordering values, printer id, current
 * and original prices, descriptive text, image references and a set of int flags and codes. Every
 * member is a plain getter or setter that stores and returns values as given, so no price is
 * derived from another and no flag is range-checked. All fields are Strings, BigDecimals, ints or
 * a boolean, so default Java serialization covers the whole object.
 */
package com.zenneria.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The fixed serialVersionUID lets data written before a field was added or removed still be read
 * back; fields absent from the stream come back as 0, false or null.
 */
public class Dish implements Serializable {

	/* 序列化ID */
	private static final long serialVersionUID = 1L;
	
	private int dish_id;				/* 菜品ID */
	private String dish_name;
	private String print_name;
	private int category_id;
	private int dish_order;
	private int printer_id;
	/**
	 * dish_price and normal_dish_price are independent; setting one never updates the other.
	 */
	private BigDecimal dish_price;
	private BigDecimal normal_dish_price;		/* 原价 */
	private String dish_info;
	private String photo;
	private String thumbnail;
	private String discountItem;
	private String print_name_img;
	/**
	 * is_fixcost, soldout, is_multprint and flex_price are ints rather than booleans, so any int
	 * is accepted and the meaning of each value is left to callers.
	 */
	private int is_fixcost;			/*  是否是合菜 */
	private int soldout;			/*  是否售空   */
	private int is_multprint;		/* 多拼状态    */
	private int multprint_type;		/* 多拼类型    */
	private String multprint_item;
	/**
	 * ishappy is the only boolean field, and its getter takes the isX form isIshappy, while the
	 * int flags use getX.
	 */
	private boolean ishappy;
	private String modifier;		/* 调味   */
	private String itemCode;		/* 菜品编码  */
	private String multiPrint;		/* 全局打印项 ,号分割    */
	private int flex_price;						/* 时价菜 */
	

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getMultiPrint() {
		return multiPrint;
	}

	public void setMultiPrint(String multiPrint) {
		this.multiPrint = multiPrint;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	/**
	 * ordering is a separate int from dish_order; neither is set from the other.
	 */
	private int ordering;

	public String getPrint_name() {
		return print_name;
	}

	public void setPrint_name(String print_name) {
		this.print_name = print_name;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public BigDecimal getNormal_dish_price() {
		return normal_dish_price;
	}

	public void setNormal_dish_price(BigDecimal normal_dish_price) {
		this.normal_dish_price = normal_dish_price;
	}

	public boolean isIshappy() {
		return ishappy;
	}

	public void setIshappy(boolean ishappy) {
		this.ishappy = ishappy;
	}

	public int getDish_order() {
		return dish_order;
	}

	public void setDish_order(int dish_order) {
		this.dish_order = dish_order;
	}

	public int getDish_id() {
		return dish_id;
	}
	public void setDish_id(int dish_id) {
		this.dish_id = dish_id;
	}
	public String getDish_name() {
		return dish_name;
	}
	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}
	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public String getDish_info() {
		return dish_info;
	}
	public void setDish_info(String dish_info) {
		this.dish_info = dish_info;
	}
	
	/**
	 * 菜品价格
	 * @return
	 */
	public BigDecimal getDish_price() {
		return dish_price;
	}
	public void setDish_price(BigDecimal dish_price) {
		this.dish_price = dish_price;
	}
	public int getPrinter_id() {
		return printer_id;
	}
	public void setPrinter_id(int printer_id) {
		this.printer_id = printer_id;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public void setDiscountItem(String discountItem) {
		this.discountItem = discountItem;
	}
	public String getDiscountItem() {
		return discountItem;
	}
	public void setPrint_name_img(String print_name_img) {
		this.print_name_img = print_name_img;
	}
	public String getPrint_name_img() {
		return print_name_img;
	}
	public void setIs_fixcost(int is_fixcost) {
		this.is_fixcost = is_fixcost;
	}
	public int getIs_fixcost() {
		return is_fixcost;
	}
	public void setSoldout(int soldout) {
		this.soldout = soldout;
	}
	public int getSoldout() {
		return soldout;
	}
	public void setIs_multprint(int is_multprint) {
		this.is_multprint = is_multprint;
	}
	public int getIs_multprint() {
		return is_multprint;
	}
	/**
	 * multprint_type is a plain int code and multprint_item a free string; nothing here ties
	 * either to is_multprint.
	 */
	public void setMultprint_type(int multprint_type) {
		this.multprint_type = multprint_type;
	}
	public int getMultprint_type() {
		return multprint_type;
	}
	public void setMultprint_item(String multprint_item) {
		this.multprint_item = multprint_item;
	}
	public String getMultprint_item() {
		return multprint_item;
	}
	public void setFlex_price(int flex_price) {
		this.flex_price = flex_price;
	}
	public int getFlex_price() {
		return flex_price;
	}
}
