/*
 * Holds one address title with its own tadid and a tsid that ties it, by value only, to a
 * TakeawayStreet.
 */
package com.zenneria.model;

/**
 * Address of a TakeawayStreet; not stored.
 */
public class TakeawayAddress {

    private int tadid;
    private String title;
    private int tsid;

    public void setTadid(int tadid) {
        this.tadid = tadid;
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
