package com.zenneria.model;

/**
 * Row of socketqueue: a serialised remote call and its queue position.
 */
public class RemoteCallEx {

    private String remotecall;
    private int ord;

    public RemoteCallEx(String remotecall, int ord) {
        this.remotecall = remotecall;
        this.ord = ord;
    }
}
