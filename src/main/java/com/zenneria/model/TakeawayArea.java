/*
 * Pairs an int taid, 0 by default, with a title string through a plain getter and setter each.
 */
package com.zenneria.model;

public class TakeawayArea {

    private int taid;

    private String title;

    public int getTaid() {
        return taid;
    }

    public void setTaid(int taid) {
        this.taid = taid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
