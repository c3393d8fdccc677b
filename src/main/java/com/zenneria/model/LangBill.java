/*
 * Builds a key-to-text map of bill labels for one language and looks up labels by key. The
 * constructor calls getLangData, which picks getLangDataTW when lang is 1 and getLangDataEn for
 * any other value, and stores the result in the data field that getString reads. Each table is
 * built as a new Gson JsonObject on every call, and a key added twice keeps the text of its last
 * addProperty.
 */
package com.zenneria.model;

import android.util.Log;

import com.google.gson.JsonObject;

public class LangBill {
    private static String TAG = "LangBill";

    /**
     * curLang keeps the lang passed to the constructor; getLangData does not change it, so calling
     * getLangData later with another value switches data but leaves curLang as it was.
     */
    private int curLang;

    /**
     * The table getString reads; each getLangData call replaces it rather than merging into it.
     */
    private JsonObject data;

    public LangBill(int lang) {
        curLang = lang;

        // getLangData already assigns data itself, so this assignment stores the same object a
        // second time.
        data = getLangData(lang);
    }

    public JsonObject getLangData(int lang) {
        Log.i(TAG, "getLangData:" + lang);

        data = new JsonObject();

        // Only lang 1 selects the getLangDataTW table; 0, 2, negative or any other value falls
        // through to English.
        if (lang == 1) {
            data = getLangDataTW();
        } else {
            data = getLangDataEn();
        }

        return data;
    }

    public JsonObject getLangDataTW() {
        // The local data shadows the field, so building this table leaves the field untouched
        // until getLangData assigns the result; both builders define the same key set, so
        // getString works in either language.
        JsonObject data = new JsonObject();

        data.addProperty("test_str", "测试语句");

        data.addProperty("billtitle_takeaway", "外賣");
        data.addProperty("billtitle_phone", "聯繫電話:");
        data.addProperty("billtitle_takeawayaddress", "送餐地址:");

        data.addProperty("ready_money", "Cash");
        data.addProperty("credit_card", "Credit_Card");

        data.addProperty("bill_date" ,"日期:");
        data.addProperty("bill_time" ,"時間:");
        data.addProperty("bill_orderid","帳單編號:");
        data.addProperty("person_number" ," 人數 :");
        data.addProperty("mode_of_payment2","付款方式");
        data.addProperty("gathering2","收款");
        data.addProperty("odd_change2","找零");


        data.addProperty("bill_vateur","增值稅");
        data.addProperty("bill_servicecharge","服務費");
        data.addProperty("bill_discount","折扣");

        data.addProperty("bill_totalcurrency","總數");
        data.addProperty("bill_tips","小費");
        data.addProperty("bill_totalcurrency2","總數");

        data.addProperty("bill_totalsplitecurrency","分開付款");

        data.addProperty("bill_phone","電話:");
        data.addProperty("bill_address","地址:");
        data.addProperty("getfood_code","取餐號碼:");

        data.addProperty("bill_table","台號:");
        data.addProperty("getfood_type","類型:");
        data.addProperty("bill_staff","員工:");

        // bill_date, bill_time, bill_vateur, bill_address and others are added again with the same
        // text; addProperty replaces the old value, so these repeats leave the map unchanged.
        data.addProperty("bill_date","日期:");
        data.addProperty("bill_time","時間:");

        data.addProperty("bill_dish", "訂單內容");
        data.addProperty("bill_pcs","數量");
        data.addProperty("bill_total","總數");
        // Here bill_totalprice shows the same text as bill_total, while the English table gives it
        // Price.
        data.addProperty("bill_totalprice","總數");
        data.addProperty("bill_vateur","增值稅");
        data.addProperty("bill_servicecharge","服務費");
        data.addProperty("bill_discount","折扣");
        data.addProperty("coupon2","優惠券");
        data.addProperty("bill_tips","小費");

        data.addProperty("mode_of_payment","支付方式 :");

        data.addProperty("bill_address","地址:");
        data.addProperty("print_bottom_takeaway","外賣");
        data.addProperty("delivery_type2","送貨");

        data.addProperty("dialog_newtakeawaydialog_name","姓名:");
        data.addProperty("billtitle_takeawayaddress","送餐地址:");
        data.addProperty("billtitle_phone","聯繫電話:");
        data.addProperty("getfood_code","取餐號碼:");
        data.addProperty("bill_table","台號:");

        return data;
    }

    public JsonObject getLangDataEn() {
        // As in getLangDataTW, this local map is separate from the field until getLangData stores
        // it.
        JsonObject data = new JsonObject();

        data.addProperty("test_str", "Test String");

        data.addProperty("billtitle_takeaway", "Takeaway");
        data.addProperty("billtitle_phone", "Contact Number:");
        data.addProperty("billtitle_takeawayaddress", "Address:");

        data.addProperty("ready_money", "Cash");
        data.addProperty("credit_card", "Credit Card");

        data.addProperty("bill_date" ,"Date:");
        data.addProperty("bill_time" ,"Time:");
        data.addProperty("bill_orderid","Order ID:");
        data.addProperty("person_number" ,"Num. Plp:");
        data.addProperty("mode_of_payment2","Payment Type");
        data.addProperty("gathering2","Payment Received");
        data.addProperty("odd_change2","Change");


        data.addProperty("bill_vateur","Tax");
        data.addProperty("bill_servicecharge","Service Charge");
        data.addProperty("bill_discount","Discount");

        data.addProperty("bill_totalcurrency","Total");
        data.addProperty("bill_tips","Tips");
        data.addProperty("bill_totalcurrency2","Total");

        data.addProperty("bill_totalsplitecurrency","Split Payment");

        data.addProperty("bill_phone","Phone:");
        data.addProperty("bill_address","Address:");
        data.addProperty("getfood_code","Track Number:");

        data.addProperty("bill_table","Table:");
        data.addProperty("getfood_type","Type:");
        data.addProperty("bill_staff","Staff:");

        data.addProperty("bill_date","Date:");
        data.addProperty("bill_time","Time:");
        // bill_orderid and person_number were set above with identical text, so the map still
        // holds one entry for each.
        data.addProperty("bill_orderid","Order ID:");
        data.addProperty("person_number","Num. Plp:");

        data.addProperty("bill_dish", "Item");
        data.addProperty("bill_pcs","Pcs");
        data.addProperty("bill_total","Total");
        data.addProperty("bill_totalprice","Price");
        data.addProperty("bill_vateur","Tax");
        data.addProperty("bill_servicecharge","Service Charge");
        data.addProperty("bill_discount","Discount");

        data.addProperty("coupon2","Coupon");
        data.addProperty("bill_tips","Tips");
        data.addProperty("bill_totalsplitecurrency","Split Payment");

        data.addProperty("mode_of_payment","Payment Type :");

        data.addProperty("gathering2","Payment Received");
        data.addProperty("odd_change2","Change");

        data.addProperty("bill_address","Address:");
        data.addProperty("bill_phone","Phone:");

        data.addProperty("print_bottom_takeaway","TAKEAWAY");
        data.addProperty("delivery_type2","Delivery");
        data.addProperty("dialog_newtakeawaydialog_name","Name:");
        data.addProperty("billtitle_takeawayaddress","Address:");
        data.addProperty("billtitle_phone","Contact Number:");

        data.addProperty("getfood_code","Track Number:");
        data.addProperty("bill_table","Table:");

        return data;
    }

    /**
     * JsonObject.get returns null for a key that is not in the table, so an unknown key throws
     * NullPointerException instead of giving a fallback; known keys return their label text
     * through getAsString.
     */
    public String getString(String key) {
        return data.get(key).getAsString();
    }

}
