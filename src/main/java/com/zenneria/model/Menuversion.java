/*
 * Holds a menu's version number and update settings as plain properties whose accessors only store
 * and return them.
 */
package com.zenneria.model;

/**
 * Menu version: setting[] of the menu version download, table menuversion.
 */
public class Menuversion {

    /**
     * auto_update, auto_upgrade_app and is_updated are int flags, not booleans, so any integer can
     * be stored; each defaults to 0.
     */
    private int auto_update;
    private int auto_upgrade_app;
    private int id;
    private int is_updated;
    private String last_update;
    /**
     * version_num is an int, unlike last_update, which is a string whose format nothing here
     * fixes.
     */
    private int version_num;

    public int getAuto_update() {
        return auto_update;
    }

    public void setAuto_update(int auto_update) {
        this.auto_update = auto_update;
    }

    public int getAuto_upgrade_app() {
        return auto_upgrade_app;
    }

    public void setAuto_upgrade_app(int auto_upgrade_app) {
        this.auto_upgrade_app = auto_upgrade_app;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIs_updated() {
        return is_updated;
    }

    public void setIs_updated(int is_updated) {
        this.is_updated = is_updated;
    }

    public String getLast_update() {
        return last_update;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    public int getVersion_num() {
        return version_num;
    }

    public void setVersion_num(int version_num) {
        this.version_num = version_num;
    }
}
