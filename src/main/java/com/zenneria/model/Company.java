/*
 * Holds the restaurant's contact details and shop settings as plain fields. Each getter returns
 * the stored value and each setter assigns it with no checks, trimming or conversion. Strings stay
 * null and ints stay 0 until they are set, so a caller that reads a field never filled gets those
 * defaults, not an error. The address is split over three separate fields, each with its own
 * accessors.
 */
package com.zenneria.model;

/**
 * Restaurant contact row: contact[] of get_contact, table company_en / company_cn.
 */
public class Company {

    /**
     * Text fields are kept exactly as set, so empty strings and nulls both pass through unchanged.
     */
    private String abn;
    private String active_code;
    private String address;
    private String address2;
    private String address3;
    /**
     * An int with no range check; any value, including negatives, is stored.
     */
    private int address_position;
    private String city;
    private String country;
    private String currency;
    private String email;
    private String invoice_logo;
    /**
     * A boolean that reads false until setIsopenlang runs.
     */
    private boolean isopenlang;
    private String manager_password;
    private String mobile;
    private String name;
    private String postcode;
    private String printer_lan;
    /**
     * The service charge and its time period are whole-number ints, so fractional amounts cannot
     * be held here.
     */
    private int service_charge;
    private int service_charge_time_period;
    private String setting_password;
    /**
     * An int, so a fractional tax rate cannot be stored without rounding by the caller.
     */
    private int tax;
    private String telephone;

    public String getAbn() {
        return abn;
    }

    public void setAbn(String abn) {
        this.abn = abn;
    }

    public String getActive_code() {
        return active_code;
    }

    public void setActive_code(String active_code) {
        this.active_code = active_code;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public int getAddress_position() {
        return address_position;
    }

    public void setAddress_position(int address_position) {
        this.address_position = address_position;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInvoice_logo() {
        return invoice_logo;
    }

    public void setInvoice_logo(String invoice_logo) {
        this.invoice_logo = invoice_logo;
    }

    public void setIsopenlang(boolean isopenlang) {
        this.isopenlang = isopenlang;
    }

    public String getManager_password() {
        return manager_password;
    }

    public void setManager_password(String manager_password) {
        this.manager_password = manager_password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getPrinter_lan() {
        return printer_lan;
    }

    public void setPrinter_lan(String printer_lan) {
        this.printer_lan = printer_lan;
    }

    public int getService_charge() {
        return service_charge;
    }

    public void setService_charge(int service_charge) {
        this.service_charge = service_charge;
    }

    public int getService_charge_time_period() {
        return service_charge_time_period;
    }

    public void setService_charge_time_period(int service_charge_time_period) {
        this.service_charge_time_period = service_charge_time_period;
    }

    public String getSetting_password() {
        return setting_password;
    }

    public void setSetting_password(String setting_password) {
        this.setting_password = setting_password;
    }

    public int getTax() {
        return tax;
    }

    public void setTax(int tax) {
        this.tax = tax;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
