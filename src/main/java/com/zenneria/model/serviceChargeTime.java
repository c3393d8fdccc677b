/*
 * Holds one named window in which a service charge applies, with start and end day and time as
 * strings and the charge as an int, behind plain accessors.
 */
package com.zenneria.model;

/**
 * Service charge time window: service_charge_time[], table service_charge_time.
 */
public class serviceChargeTime {

    /**
     * Times use camelCase names and days snake_case, so the accessors are getFromTime but
     * getFrom_day.
     */
    private String fromTime;
    private String from_day;
    private int id;
    private String name;
    /**
     * An int, so a charge stored here has no fractional part, and its unit is not fixed by this
     * class.
     */
    private int service_charge;
    private String toTime;
    private String to_day;

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getFrom_day() {
        return from_day;
    }

    public void setFrom_day(String from_day) {
        this.from_day = from_day;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getService_charge() {
        return service_charge;
    }

    public void setService_charge(int service_charge) {
        this.service_charge = service_charge;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getTo_day() {
        return to_day;
    }

    public void setTo_day(String to_day) {
        this.to_day = to_day;
    }
}
