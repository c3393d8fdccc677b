/*
 * Describes one combo offer: a price, a day and time window, and the category items it is built
 * from, all stored through plain accessors without checks.
 */
package com.zenneria.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * Combo deal: data[] of the combo download, table dish_combo.
 */
public class DishCombo {

    /**
     * category_id_group is text and category_id_num a separate int; nothing keeps the count in
     * step with the group or with the size of comboCategoryItem.
     */
    private String category_id_group;
    private int category_id_num;
    /**
     * The setter keeps the caller's list reference and the getter hands the same one back, so a
     * change made through either is seen by the other; null is stored as given.
     */
    private List<ComboCategoryItem> comboCategoryItem;
    private String end_day;
    private String end_time;
    private int id;
    private String name;
    /**
     * BigDecimal keeps the combo price exact in decimal; the field is null until setPrice is
     * called.
     */
    private BigDecimal price;
    private String start_day;
    private String start_time;

    public String getCategory_id_group() {
        return category_id_group;
    }

    public void setCategory_id_group(String category_id_group) {
        this.category_id_group = category_id_group;
    }

    public int getCategory_id_num() {
        return category_id_num;
    }

    public void setCategory_id_num(int category_id_num) {
        this.category_id_num = category_id_num;
    }

    public List<ComboCategoryItem> getComboCategoryItem() {
        return comboCategoryItem;
    }

    public void setComboCategoryItem(List<ComboCategoryItem> comboCategoryItem) {
        this.comboCategoryItem = comboCategoryItem;
    }

    public String getEnd_day() {
        return end_day;
    }

    public void setEnd_day(String end_day) {
        this.end_day = end_day;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getStart_day() {
        return start_day;
    }

    public void setStart_day(String start_day) {
        this.start_day = start_day;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
