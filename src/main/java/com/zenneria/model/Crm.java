/*
 * Holds one member's contact, address and membership fields as plain properties; the accessors
 * only store and return values, with no validation or formatting.
 */
package com.zenneria.model;

/**
 * Member: crm[], table restaurnat_crm_new.
 */
public class Crm {

    /**
     * The address is split over area, name and street fields, and joining them for display is left
     * to callers.
     */
    private String address_area;
    private String address_name;
    private String address_street;
    private String email;
    /**
     * id and user_id are two separate ints; nothing here keeps them related, and both stay 0 until
     * set.
     */
    private int id;
    /**
     * Kept as text, so an identifier with leading zeros or letters survives exactly as given.
     */
    private String membership_id;
    private String name;
    private String phone_number;
    /**
     * point is a String, not a number, so adding to or comparing balances needs a parse by the
     * caller, which fails on non-numeric text.
     */
    private String point;
    private String title;
    private int user_id;

    public String getAddress_area() {
        return address_area;
    }

    public void setAddress_area(String address_area) {
        this.address_area = address_area;
    }

    public String getAddress_name() {
        return address_name;
    }

    public void setAddress_name(String address_name) {
        this.address_name = address_name;
    }

    public String getAddress_street() {
        return address_street;
    }

    public void setAddress_street(String address_street) {
        this.address_street = address_street;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMembership_id() {
        return membership_id;
    }

    public void setMembership_id(String membership_id) {
        this.membership_id = membership_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
