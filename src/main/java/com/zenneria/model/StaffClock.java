/*
 * Records one clock event for a staff member, with who, when and a status text, stored through
 * plain accessors.
 */
package com.zenneria.model;

/**
 * Staff clock in/out, table staffclock; uploaded with Gson.
 */
public class StaffClock {

    /**
     * datetime and status are free text; their format and allowed values are set only by callers.
     */
    private String datetime;
    private int id;
    /**
     * staffname is stored beside staffid rather than looked up, so it keeps whatever name was set
     * even if the staff record later changes.
     */
    private int staffid;
    private String staffname;
    private String status;
    private int userid;

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStaffid() {
        return staffid;
    }

    public void setStaffid(int staffid) {
        this.staffid = staffid;
    }

    public String getStaffname() {
        return staffname;
    }

    public void setStaffname(String staffname) {
        this.staffname = staffname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
