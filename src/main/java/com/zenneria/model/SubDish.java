/*
 * Describes one selectable sub-item with its codes, print name, price and ordering, stored through
 * plain getters and setters that apply no validation. It refers to other records only through int
 * keys such as dish_id and subdish_group, the latter sharing its name with the key field in
 * SubDishGroup.
 */
package com.zenneria.model;

import java.math.BigDecimal;

public class SubDish {
    private int subdish_id;
    private String itemCode;
    private String print_name;
    private int printid;
    private String dish_additional_info;
    private int dish_id;
    private int subdish_group;
    /**
     * Stored only; nothing in this class sorts by it, so any ordering is applied by code that
     * reads it.
     */
    private int ordering;
    /**
     * Held as BigDecimal so amounts keep exact decimal digits; it is null until setPrice is
     * called, so arithmetic on an unset price throws a NullPointerException.
     */
    private BigDecimal price;
    private int order_type;

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getPrint_name() {
        return print_name;
    }

    public void setPrint_name(String print_name) {
        this.print_name = print_name;
    }

    public int getPrintid() {
        return printid;
    }

    public void setPrintid(int printid) {
        this.printid = printid;
    }

    public int getSubdish_id() {
        return subdish_id;
    }

    public void setSubdish_id(int subdish_id) {
        this.subdish_id = subdish_id;
    }

    public String getDish_additional_info() {
        return dish_additional_info;
    }

    public void setDish_additional_info(String dish_additional_info) {
        this.dish_additional_info = dish_additional_info;
    }

    public int getDish_id() {
        return dish_id;
    }

    public void setDish_id(int dish_id) {
        this.dish_id = dish_id;
    }

    public int getSubdish_group() {
        return subdish_group;
    }

    public void setSubdish_group(int subdish_group) {
        this.subdish_group = subdish_group;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public int getOrder_type() {
        return order_type;
    }

    /**
     * @param ordering the ordering to set
     */
    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    /**
     * @return the ordering
     */
    public int getOrdering() {
        return ordering;
    }
}
