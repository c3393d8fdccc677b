/*
 * Holds one menu category as downloaded, to be copied into the category tables. Every setter
 * stores its value as given, with no checks or conversion.
 */
package com.zenneria.model;

/**
 * Menu category: category[] of the category download, tables category_en / category_cn.
 */
public class Category {

    /**
     * Int fields read as 0 and String fields as null until they are set, so a missing value comes
     * back as 0 rather than as absent.
     */
    private int category_id;
    private String category_info;
    private String category_name;
    private int category_order;
    private int linked_menu_time;
    /**
     * ordering and category_order are separate fields, each with its own setter.
     */
    private int ordering;
    /**
     * Held as an int, so only whole numbers fit.
     */
    private int service_charge;

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getCategory_info() {
        return category_info;
    }

    public void setCategory_info(String category_info) {
        this.category_info = category_info;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCategory_order(int category_order) {
        this.category_order = category_order;
    }

    public int getLinked_menu_time() {
        return linked_menu_time;
    }

    public void setLinked_menu_time(int linked_menu_time) {
        this.linked_menu_time = linked_menu_time;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public int getService_charge() {
        return service_charge;
    }

    public void setService_charge(int service_charge) {
        this.service_charge = service_charge;
    }
}
