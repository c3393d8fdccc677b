/*
 * Carries one sales summary as text fields plus a department label and an int flag, each read and
 * written through its own getter and setter. Nothing in the class computes, parses or checks the
 * values, so totals such as total_sales or total_revenue come back exactly as they were set and
 * stay null until then.
 */
package com.zenneria.model;

public class SaleData {
    /**
     * Every figure, counts included, is held as a String rather than a number, so callers that add
     * or compare these values must parse them first and handle null or non-numeric text
     * themselves.
     */
    private String guest_count;

    private String per_person_avg;

    private String void_count;

    private String void_total;

    private String total_sales;

    private String itel_discount;

    private String service;

    /**
     * Kept apart from tax and service; setting either of those does not update this field, so the
     * three agree only if the caller sets them together.
     */
    private String tax_andservice;

    private String tax;

    /**
     * The field is lower-case netaccount, but its accessors are getNetAccount and setNetAccount,
     * so name-based bean mapping sees a property called netAccount rather than netaccount.
     */
    private String netaccount;

    private String cash_sales;

    private String credit_sales;

    private String tip_total;

    private String tips_cash;

    private String tips_card;

    /**
     * Not derived from the sales, cash or credit fields; whatever string is set is returned
     * unchanged.
     */
    private String total_revenue;

    private String total_expenses;

    private String department;

    /**
     * The one int field, so it reads 0 before setHas_department is called while every String field
     * reads null; it is also independent of department, and setting one leaves the other as it
     * was.
     */
    private int has_department;

    public String getGuest_count() {
        return guest_count;
    }

    public void setGuest_count(String guest_count) {
        this.guest_count = guest_count;
    }

    public String getPer_person_avg() {
        return per_person_avg;
    }

    public void setPer_person_avg(String per_person_avg) {
        this.per_person_avg = per_person_avg;
    }

    public String getVoid_count() {
        return void_count;
    }

    public void setVoid_count(String void_count) {
        this.void_count = void_count;
    }

    public String getVoid_total() {
        return void_total;
    }

    public void setVoid_total(String void_total) {
        this.void_total = void_total;
    }

    public String getTotal_sales() {
        return total_sales;
    }

    public void setTotal_sales(String total_sales) {
        this.total_sales = total_sales;
    }

    public String getItel_discount() {
        return itel_discount;
    }

    public void setItel_discount(String itel_discount) {
        this.itel_discount = itel_discount;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getTax_andservice() {
        return tax_andservice;
    }

    public void setTax_andservice(String tax_andservice) {
        this.tax_andservice = tax_andservice;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getNetAccount() {
        return netaccount;
    }

    public void setNetAccount(String netaccount) {
        this.netaccount = netaccount;
    }

    public String getCash_sales() {
        return cash_sales;
    }

    public void setCash_sales(String cash_sales) {
        this.cash_sales = cash_sales;
    }

    public String getCredit_sales() {
        return credit_sales;
    }

    public void setCredit_sales(String credit_sales) {
        this.credit_sales = credit_sales;
    }

    public String getTip_total() {
        return tip_total;
    }

    public void setTip_total(String tip_total) {
        this.tip_total = tip_total;
    }

    public String getTips_cash() {
        return tips_cash;
    }

    public void setTips_cash(String tips_cash) {
        this.tips_cash = tips_cash;
    }

    public String getTips_card() {
        return tips_card;
    }

    public void setTips_card(String tips_card) {
        this.tips_card = tips_card;
    }

    public void setTotal_revenue(String total_revenue) {
        this.total_revenue = total_revenue;
    }

    public String getTotal_revenue() {
        return total_revenue;
    }

    public void setTotal_expenses(String total_expenses) {
        this.total_expenses = total_expenses;
    }

    public String getTotal_expenses() {
        return total_expenses;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartment() {
        return department;
    }

    public void setHas_department(int has_department) {
        this.has_department = has_department;
    }

    public int getHas_department() {
        return has_department;
    }
}
