/*
 * Describes one category slot of a combo: which category it is, how many picks select_num allows,
 * and the OrderDetail entries chosen for it. Nothing here checks the list size against select_num.
 */
package com.zenneria.model;

import java.util.List;

/**
 * One category slot of a DishCombo, from its category_id_group array; not stored.
 */
public class ComboCategoryItem {

    private int category_id;
    /**
     * Null until setComboOrderDetails runs. The setter keeps the very list object it is given, so
     * later changes to that list show up here.
     */
    private List<OrderDetail> comboOrderDetails;
    private int combo_id;
    private int item_id;
    /**
     * An int that reads 0 until it is set.
     */
    private int select_num;

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public List<OrderDetail> getComboOrderDetails() {
        return comboOrderDetails;
    }

    public void setComboOrderDetails(List<OrderDetail> comboOrderDetails) {
        this.comboOrderDetails = comboOrderDetails;
    }

    public void setCombo_id(int combo_id) {
        this.combo_id = combo_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public int getSelect_num() {
        return select_num;
    }

    public void setSelect_num(int select_num) {
        this.select_num = select_num;
    }
}
