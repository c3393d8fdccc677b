/*
 * Describes a group of sub-items with int settings, an add_price and a comma-separated string of
 * linked category ids. getLinked_category_arr turns such a string into an int array, and
 * checkInLinked_category then tests whether one category id appears in that array, logging every
 * comparison through the Android log.
 */
package com.zenneria.model;

import android.util.Log;

import java.math.BigDecimal;

public class SubDishGroup {
    private int subdish_group;
    private String subdish_groupname;
    private int selected_num;
    private int solo_print;
    private int group;
    private BigDecimal add_price;
    private int ordering;
    private String linked_category;

    /**
     * Checks whether cate_id is one of the given category ids.
     */
    public Boolean checkInLinked_category(int[] category, int cate_id) {
        // Linear scan that stops at the first match; an empty array gives false, a null array
        // throws a NullPointerException at category.length, and because blank list entries are
        // parsed as 0, a cate_id of 0 matches a list such as "4,,9".
        Boolean inArr = false;
        for (int i = 0; i < category.length; i++) {
            Log.i("PHPDB", "the item is " + category[i] + "; the categoryid is " + cate_id);
            if (cate_id == category[i]) {
                inArr = true;
                break;
            }
        }

        return inArr;
    }

    /**
     * Parses a comma-separated list of category ids; blank entries are left as 0.
     */
    public int[] getLinked_category_arr(String linked_category) {
        // Works on its argument, not on the stored linked_category, so callers wanting the field's
        // ids pass getLinked_category() in; null or whitespace-only input yields an empty array
        // rather than null.
        int[] tmpCateArr;
        if (linked_category == null || linked_category.trim().isEmpty()) {
            tmpCateArr = new int[0];
            return tmpCateArr;
        } else {
            // String.split drops trailing empty strings but keeps leading and inner ones, so "3,
            // ,7" gives [3, 0, 7] while "3,7," gives [3, 7]; any entry that is not an integer
            // after trimming throws NumberFormatException.
            String[] cateArr = linked_category.split(",");
            int cateLength = cateArr.length;
            Log.i("PHPDB", "the cate length is" + cateLength);
            tmpCateArr = new int[cateLength];
            for (int i = 0; i < cateArr.length; ++i) {
                if (!cateArr[i].trim().isEmpty()) {
                    tmpCateArr[i] = Integer.parseInt(cateArr[i].trim());
                }
            }
            return tmpCateArr;
        }
    }

    /**
     * @return String return the linked_category
     */
    public String getLinked_category() {
        return linked_category;
    }

    /**
     * @param linked_category the linked_category to set
     */
    public void setLinked_category(String linked_category) {
        this.linked_category = linked_category;
    }

    /**
     * @return the ordering
     */
    public int getOrdering() {
        return ordering;
    }

    /**
     * @param ordering the ordering to set
     */
    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public int getSelected_num() {
        return selected_num;
    }

    public void setSelected_num(int selected_num) {
        this.selected_num = selected_num;
    }

    public int getSubdish_group() {
        return subdish_group;
    }

    public void setSubdish_group(int subdish_group) {
        this.subdish_group = subdish_group;
    }

    public String getSubdish_groupname() {
        return subdish_groupname;
    }

    public void setSubdish_groupname(String subdish_gname) {
        this.subdish_groupname = subdish_gname;
    }

    public void setSolo_print(int solo_print) {
        this.solo_print = solo_print;
    }

    public int getSolo_print() {
        return solo_print;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getGroup() {
        return group;
    }

    public void setAdd_price(BigDecimal add_price) {
        this.add_price = add_price;
    }

    public BigDecimal getAdd_price() {
        return add_price;
    }
}
