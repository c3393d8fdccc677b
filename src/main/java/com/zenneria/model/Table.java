/*
 * Describes one table with its ids, names, room, status codes, x and y values and grouping fields,
 * all stored through plain getters and setters with no checks. Related tables and orders are
 * referenced only by ids or names, never by object references, so keeping them consistent is left
 * to callers.
 */
package com.zenneria.model;

public class Table {
    private int m_tableid;

    private int m_roomid;

    private String m_tablename;

    private String m_tableroom;

    /**
     * m_tablestatus and m_orderstatus are separate ints; setting one never changes the other, and
     * both read 0 until set.
     */
    private int m_tablestatus;

    /**
     * Unlike the int table and room ids, the order id is kept as a String and is null until set.
     */
    private String m_tableorderid;

    private int m_tablegroup;

    private String m_activationcode;

    /**
     * Several names in one String; nothing here splits it or checks it against m_tablegroup.
     */
    private String m_grouptablenames;

    private int m_orderstatus;

    /**
     * m_x and m_y are doubles that default to 0.0 and are stored without bounds or rounding.
     */
    private double m_x;

    private double m_y;

    /**
     * From here on fields drop the m_ prefix and their accessors follow suit, so name-based
     * mapping sees properties such as ordering and is_append beside m_tableid and m_tablename.
     */
    private int ordering;


    private int is_append;

    /**
     * An int id only, defaulting to 0, so an unset link and a link to id 0 look the same.
     */
    private int relate_tableid;

    private String table_name2;

    /**
     * @return the table_name2
     */
    public String getTable_name2() {
        return table_name2;
    }

    /**
     * @param table_name2 the table_name2 to set
     */
    public void setTable_name2(String table_name2) {
        this.table_name2 = table_name2;
    }

    public int getM_roomid() {
        return m_roomid;
    }

    public void setM_roomid(int m_roomid) {
        this.m_roomid = m_roomid;
    }

    public int getM_orderstatus() {
        return m_orderstatus;
    }

    public void setM_orderstatus(int m_orderstatus) {
        this.m_orderstatus = m_orderstatus;
    }

    public double getM_x() {
        return m_x;
    }

    public void setM_x(double m_x) {
        this.m_x = m_x;
    }

    public double getM_y() {
        return m_y;
    }

    public void setM_y(double m_y) {
        this.m_y = m_y;
    }

    public int getM_tablegroup() {
        return m_tablegroup;
    }

    public void setM_tablegroup(int m_tablegroup) {
        this.m_tablegroup = m_tablegroup;
    }

    public int getM_tableid() {
        return m_tableid;
    }

    public void setM_tableid(int m_tableid) {
        this.m_tableid = m_tableid;
    }

    public String getM_tablename() {
        return m_tablename;
    }

    public void setM_tablename(String m_tablename) {
        this.m_tablename = m_tablename;
    }

    public String getM_tableroom() {
        return m_tableroom;
    }

    public void setM_tableroom(String m_tableroom) {
        this.m_tableroom = m_tableroom;
    }

    public int getM_tablestatus() {
        return m_tablestatus;
    }

    public void setM_tablestatus(int m_tablestatus) {
        this.m_tablestatus = m_tablestatus;
    }

    public String getM_tableorderid() {
        return m_tableorderid;
    }

    public void setM_tableorderid(String m_tableorderid) {
        this.m_tableorderid = m_tableorderid;
    }

    public String getM_activationcode() {
        return m_activationcode;
    }

    public void setM_activationcode(String m_activationcode) {
        this.m_activationcode = m_activationcode;
    }

    public String getM_grouptablenames() {
        return m_grouptablenames;
    }

    public void setM_grouptablenames(String m_grouptablenames) {
        this.m_grouptablenames = m_grouptablenames;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setIs_append(int is_append) {
        this.is_append = is_append;
    }

    public int getIs_append() {
        return is_append;
    }

    public void setRelate_tableid(int relate_tableid) {
        this.relate_tableid = relate_tableid;
    }

    public int getRelate_tableid() {
        return relate_tableid;
    }
}
