/*
 * Holds one staff account's ids, name, level and PIN as plain properties with no checks on any
 * value.
 */
package com.zenneria.model;

/**
 * Staff member: user[] of the staff download, table staff; pwd is the PIN.
 */
public class Staff {

    private int id;
    /**
     * level is a bare int; nothing here bounds it or says which numbers grant which rights.
     */
    private int level;
    /**
     * The PIN is kept as text, so leading zeros are preserved.
     */
    private String pwd;
    private int userid;
    private String username;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
