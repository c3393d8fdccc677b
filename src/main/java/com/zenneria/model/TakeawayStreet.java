/*
 * Holds one street title with its tsid and the taid of the area it sits in; both links are plain
 * ints matched by value, with nothing here checking them.
 */
package com.zenneria.model;

/**
 * Street of a TakeawayArea; not stored.
 */
public class TakeawayStreet {

    private int taid;
    private String title;
    private int tsid;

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

    public int getTsid() {
        return tsid;
    }

    public void setTsid(int tsid) {
        this.tsid = tsid;
    }
}
