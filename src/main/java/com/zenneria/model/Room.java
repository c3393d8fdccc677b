/*
 * Pairs a room's int id with its name through plain accessors; room_id is 0 and room_name null
 * until set.
 */
package com.zenneria.model;

/**
 * Room (table area): room[], table room.
 */
public class Room {

    private int room_id;
    private String room_name;

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }
}
