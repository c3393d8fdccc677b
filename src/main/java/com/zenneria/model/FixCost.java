/*
 * Holds one fixed-cost entry as four ints that link a cost type to a dish, with plain accessors
 * and no validation.
 */
package com.zenneria.model;

/**
 * Fixed cost item: data[] of the fix cost download, table fix_cost.
 */
public class FixCost {

    private int cost_type;
    private int dish_id;
    private int id;
    /**
     * An int flag rather than a boolean, so any integer can be stored, not just 0 or 1.
     */
    private int is_force;

    public int getCost_type() {
        return cost_type;
    }

    public void setCost_type(int cost_type) {
        this.cost_type = cost_type;
    }

    public int getDish_id() {
        return dish_id;
    }

    public void setDish_id(int dish_id) {
        this.dish_id = dish_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_force() {
        return is_force;
    }

    public void setIs_force(int is_force) {
        this.is_force = is_force;
    }
}
