/*
 * Holds one service option's name, display status and sort position as plain properties.
 */
package com.zenneria.model;

/**
 * Service-call option: setting[], table service_setting.
 */
public class ServiceSetting {

    /**
     * display_status is text, not a boolean, so any string is stored, and which values count as
     * shown is left to callers.
     */
    private String display_status;
    private int id;
    /**
     * ordering is an int with no uniqueness check, so two options may share a position.
     */
    private int ordering;
    private String service_name;

    public String getDisplay_status() {
        return display_status;
    }

    public void setDisplay_status(String display_status) {
        this.display_status = display_status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }
}
