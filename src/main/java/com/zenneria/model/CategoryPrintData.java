/*
 * Pairs a category name with a dish count, both kept as text, so any number formatting is left to
 * the caller.
 */
package com.zenneria.model;

public class CategoryPrintData {

	private String category_name;
	private String dish_num;
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setDish_num(String dish_num) {
		this.dish_num = dish_num;
	}
	public String getDish_num() {
		return dish_num;
	}
}
