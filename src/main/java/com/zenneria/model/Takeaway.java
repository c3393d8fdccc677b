/*
 * Gathers contact fields (name, title, phone, email, address) and order fields (order id, table
 * id, delivery type, number, result, takeorder) in one class, all behind plain accessors with no
 * checks.
 */
package com.zenneria.model;

/**
 * Takeaway order (table takeaway) or takeaway contact (takeaway_contact / new_takeaway_contact); uploaded with Gson.
 */
public class Takeaway {

    private String address;
    /**
     * A record used for only one of its two purposes leaves the other purpose's fields at their
     * defaults, 0 for the ints and null for the strings.
     */
    private int contactId;
    /**
     * delivery_type, result and takeorder are ints whose meanings are not fixed here, so any
     * integer is stored.
     */
    private int delivery_type;
    private String email;
    private int m_tableid;
    private String name;
    private int number;
    /**
     * orderId is text, so ids with letters or leading zeros are kept as given, while contactId and
     * m_tableid are ints.
     */
    private String orderId;
    private String phone;
    private int result;
    private int takeorder;
    private String title;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(int delivery_type) {
        this.delivery_type = delivery_type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getM_tableid() {
        return m_tableid;
    }

    public void setM_tableid(int m_tableid) {
        this.m_tableid = m_tableid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getTakeorder() {
        return takeorder;
    }

    public void setTakeorder(int takeorder) {
        this.takeorder = takeorder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
