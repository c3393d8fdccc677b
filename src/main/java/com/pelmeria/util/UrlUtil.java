/*
 * Builds request URLs for a point-of-sale backend and a separate takeaway service by joining a
 * base root, a script name and, for many endpoints, a query string. Every method is static and
 * reads one of the four root fields at call time, so reassigning a root changes every URL built
 * afterwards. Parameterless methods return the endpoint with no query string. Many methods also
 * write the URL to the Android log, and each logged URL that carries a password shows it as ***.
 * Only two methods percent-encode their arguments; the rest append values as given.
 */
package com.pelmeria.util;

import android.net.Uri;
import android.util.Log;

public class UrlUtil {
	/**
	 * Log tag used by most logging calls here; some methods log under their own literal tags
	 * instead.
	 */
	private static final String TAG = "UrlUtil";
	/**
	 * Base for most endpoints, read once when the class loads from the system property
	 * zenneria.root, with the literal as fallback. Each builder appends a script name directly, so
	 * the value must end with a slash. It is public and non-final, so any code can repoint it at
	 * runtime.
	 */
	public static String ROOT = System.getProperty("zenneria.root", "https://api.backend.example/");
    /**
     * Base for the takeaway order and status endpoints only, overridable through
     * zenneria.takeawayroot when the class loads.
     */
    public static String TAKEAWAYROOT = System.getProperty("zenneria.takeawayroot", "http://api.delivery.example/");
    /**
     * Loaded from zenneria.logroot like the other roots; no method in this class reads it.
     */
    public static String LOGROOT = System.getProperty("zenneria.logroot", "http://api.pos-vendor.example/");
    /**
     * Loaded from zenneria.recordroot; no method in this class reads it.
     */
    public static String RECORDROOT = System.getProperty("zenneria.recordroot", "http://203.0.113.10/api/");

    public static String getIP() {
        return ROOT + "get_ip.php";
    }

    /**
     * The logged copy swaps the password for *** while the returned URL carries it in clear. Query
     * order is user, pwd, start_date, date_time, device_id.
     */
    public static String getCreditSalesData(String u, String pwd, String start_date,String date_time, String device_id) {
        Log.i(TAG, ROOT + "get_credit_sales.php" + "?user=" + u + "&pwd=" + "***" + "&start_date=" + start_date + "&date_time=" + date_time + "&device_id=" + device_id);
        return ROOT + "get_credit_sales.php" + "?user=" + u + "&pwd=" + pwd + "&start_date=" + start_date+ "&date_time=" + date_time+ "&device_id=" + device_id;
    }

    /**
     * Builds the URL once and masks it for logging with a string replace of "&pwd=" plus the
     * password, so the returned value keeps the real password.
     */
    public static String getIncomeData(String u, String pwd, String start_date,String date_time ) {
        String  url  = ROOT + "get_income_data_ver_1.php" + "?user=" + u + "&pwd=" + pwd + "&start_date=" + start_date + "&date_time=" + date_time;
        Log.i(TAG,"url:"+url.replace("&pwd=" + pwd, "&pwd=***"));
        return url;
    }

    public static String getInsertSystemLog() {
        return ROOT + "insert_system_log2.php";
    }

    /**
     * The query always ends with the fixed pair rand=1. Example: getPoint("u1", "M7") gives ROOT +
     * "get_point.php?user=u1&membership_id=M7&rand=1".
     */
    public static String getPoint(String u, String memberid) {
        return ROOT + "get_point.php" + "?user=" + u + "&membership_id=" + memberid + "&rand=1";
    }

    public static String getCoupon(String u) {
        Log.i(TAG, ROOT + "get_coupon.php" + "?user=" + u);
        return ROOT + "get_coupon.php" + "?user=" + u;
    }

    public static String getEmailUrl() {
        return ROOT + "email_invoice.php";
    }

    public static String getInsertCRM() {
        return ROOT + "insert_crm2.php";
    }

    /**
     * Each argument goes through Uri.encode, so spaces and reserved characters become percent
     * escapes; a barcode "A B&1" is sent as "A%20B%261".
     */
    public static String useCouponUrl(String u, String p, String barcode) {
        return ROOT + "use_coupon.php" + "?user=" + Uri.encode(u) + "&pwd=" + Uri.encode(p) + "&barcode=" + Uri.encode(barcode);
    }

    /**
     * The int point is appended with its decimal text, so 250 becomes "&point=250". The string
     * arguments are appended without encoding and nothing is logged.
     */
    public static String usePointUrl(String u, String p, String memberid, int point) {
        return ROOT + "use_point.php" + "?user=" + u + "&pwd=" + p + "&membership_id=" + memberid + "&point=" + point;
    }

    /**
     * Same encoding as useCouponUrl, applied to all three arguments, with the same parameter names
     * and a different script.
     */
    public static String searchBarcode(String u, String p, String barcode) {
        return ROOT + "search_barcode.php" + "?user=" + Uri.encode(u) + "&pwd=" + Uri.encode(p) + "&barcode=" + Uri.encode(barcode);

    }

    public static String getCRM(String u, String memberid, String phone) {
        return ROOT + "get_crm.php" + "?user=" + u + "&memberid=" + memberid + "&phone=" + phone;
    }

    /**
     * Looks up one order by order_id on get_invoice_ver2.php; getInvoice queries that same script
     * by date instead.
     */
    public static String searchInvoice(String u, String p, String orderid) {
        Log.i("PHPDB", "search url:" + ROOT + "get_invoice_ver2.php" + "?user=" + u + "&pwd=" + "***" + "&order_id=" + orderid);
        return ROOT + "get_invoice_ver2.php" + "?user=" + u + "&pwd=" + p + "&order_id=" + orderid;
    }

    /**
     * Queries the same script as searchInvoice, keyed by date rather than order_id. The password
     * is masked only in the log line.
     */
    public static String getInvoice(String u, String p, String date) {
        String url = ROOT + "get_invoice_ver2.php" + "?user=" + u + "&pwd=" + p + "&date=" + date;
        Log.i("PHPDB", "GET INVOICE URL IS " + url.replace("&pwd=" + p, "&pwd=***"));
        return url;
    }

    /**
     * Identical to getInvoice except that it targets get_invoice_ver4.php.
     */
    public static String getInvoice2(String u, String p, String date) {
        String url = ROOT + "get_invoice_ver4.php" + "?user=" + u + "&pwd=" + p + "&date=" + date;
        Log.i("PHPDB", "GET INVOICE URL IS " + url.replace("&pwd=" + p, "&pwd=***"));
        return url;
    }

    public static String getInvoiceDetail(String u, String p, String orderid) {
        Log.i(TAG, ROOT + "get_invoice_detail_ver2.php" + "?user=" + u + "&pwd=" + "***" + "&order_id=" + orderid);
        return ROOT + "get_invoice_detail_ver2.php" + "?user=" + u + "&pwd=" + p + "&order_id=" + orderid;
    }

    public static String getPosCodeSetting(String u) {
        return ROOT + "get_pos_setting_ver_3.php?user=" + u;
    }

    /**
     * Sends the caller's version number as upgrad_version, for example 12 becomes
     * "&upgrad_version=12". The full URL is logged because it holds no password.
     */
    public static String getMenuVersion(String u, int upgradVersion) {
        String url = ROOT + "get_menu_version.php?user=" + u + "&upgrad_version=" + upgradVersion;
        Log.i(TAG, "MenuVersion Url:" + url);
        return url;
    }

    /**
     * The lang int goes out under the name lan; the argument order is lang first, then user,
     * unlike the query order.
     */
    public static String getCompanyUrl(int lang, String u) {
        Log.i("--getCompanyUrl--", ROOT + "get_contact_ver_4.php?user=" + u + "&lan=" + lang);
        return ROOT + "get_contact_ver_4.php?user=" + u + "&lan=" + lang;
    }

    public static String getPaymentLogUrl() {
        Log.i(TAG, "getPaymentLogUrl");
        String url = ROOT + "insert_payment_log.php";
        return url;
    }

    public static String getHashkeyUrl(String u) {
        return ROOT + "get_hash_ver_1.php?user=" + u;
    }

    public static String getCheckExpireUrl() {
        String url = ROOT + "get_expire_ver_1.php";
        Log.i(TAG, "check expire url:" + url);
        return url;
    }

    public static String getCheckUserUrl() {
        String url = ROOT + "get_auth_post_ver_3.php";
        Log.i(TAG, "getCheckUserUrl:" + url);
        return url;
    }

    public static String getCheckStatusUrl() {
        return ROOT + "check_status.php";
    }

    public static String getTimeUrl() {
        return ROOT + "get_time.php";
    }

    public static String getPostAttenceUrl() {
        return ROOT + "insert_jobs_ver2.php";
    }

    public static String getStaffClockUrl() {
        return ROOT + "insert_clock_in_out2.php";
    }

    public static String getInsertTakeawayContactUrl() {
        return ROOT + "insert_takeaway_contact2.php";
    }

    public static String getOrderPayUrl() {
        String url = ROOT + "insert_order_ver_8.php";
        Log.i("PHPDB", "url:" + url);
        return url;
    }

    public static String getUnbillOrderPayUrl() {
        String url = ROOT + "insert_recovery.php";
        Log.i("PHPDB", "url:" + url);
        return url;
    }

    public static String getRecoveryUrl(String user, String pwd) {
        String url = ROOT + "get_recovery.php?user=" + user + "&pwd=" + pwd;
        Log.i("PHPDB", "url:" + url.replace("&pwd=" + pwd, "&pwd=***"));
        return url;
    }

    public static String getCreateMemberUrl() {
        String url = ROOT + "create_member.php";
        Log.i("PHPDB", "CreateMemberUrl:" + url);
        return url;
    }

    public static String getQueryMemberDetailUrl() {
        String url = ROOT + "check_member.php";
        Log.i("PHPDB", "getQueryMemberDetailUrl:" + url);
        return url;
    }

    public static String getBindDisplayUrl() {
        String url = ROOT + "bind_display.php";
        Log.i("PHPDB", "getBindDisplayUrl:" + url);
        return url;
    }

    public static String getUploadDeviceLogUrl() {
        String url = ROOT + "restaurant_login_log.php";
        Log.i("PHPDB", "restaurant_login_log:" + url);
        return url;
    }

    public static String getOrderDetailUrl() {
        return ROOT + "insert_detail_ver_10.php";

    }

    public static String updateOrderStatus() {
        return ROOT + "update_order_status.php";
    }

    public static String getSpecialPayment() {
        return ROOT + "insert_drawer_record_ver_3.php";
    }

    /**
     * The lang argument is appended to the returned URL as "&lang=" plus its value.
     */
    public static String getSalesData(String u, String pwd, String start_date, String date_time, String device_id, int lang) {
        Log.i("---getSalesData---", ROOT + "get_sales_data_ver_3.php" + "?user=" + u + "&pwd=" + "***" + "&start_date=" + start_date + "&date_time=" + date_time + "&device_id=" + device_id);
        return ROOT + "get_sales_data_ver_3.php" + "?user=" + u + "&pwd=" + pwd + "&start_date=" + start_date + "&date_time=" + date_time + "&device_id=" + device_id + "&lang=" + lang;
    }

    /**
     * Appends getType as "&type=". The lang argument is accepted but not placed in the URL.
     */
    public static String getSalesData2(String u, String pwd, String start_date, String date_time, String device_id, int lang, int getType) {
        String  url = ROOT + "get_sales_data_ver_4.php" + "?user=" + u + "&pwd=" + pwd + "&start_date=" + start_date + "&date_time=" + date_time + "&device_id=" + device_id+"&type="+getType;
        Log.i(TAG,"---getSalesData2--->"+url.replace("&pwd=" + pwd, "&pwd=***"));
        return url;
    }

    /**
     * The lang argument is accepted but not placed in the URL; only the date range and credentials
     * are sent.
     */
    public static String getCategoryPrintData(String u, String pwd, String start_date, String date_time, int lang) {
        String url = ROOT + "get_category_print_data_ver_1.php" + "?user=" + u + "&pwd=" + pwd + "&start_date=" + start_date + "&date_time=" + date_time;
        Log.i(TAG, "getCategoryPrintData url:" + url.replace("&pwd=" + pwd, "&pwd=***"));
        return url;
    }

    /**
     * The id is appended as decimal text; the URL is logged in full because it carries no
     * password.
     */
    public static String getTableUrl(String u, int id) {
        Log.i("---getTableUrl---", ROOT + "get_table_update.php?user=" + u + "&id=" + id);
        return ROOT + "get_table_update.php?user=" + u + "&id=" + id;
    }

    public static String getServiceSettingUrl(String u) {
        String url = ROOT + "get_service_setting.php?user=" + u;
        Log.i(TAG, "getServiceSettingUrl:" + url);
        return url;
    }

    /**
     * Category, dish, subdish and menu-time builders share this shape, user then id then lan, each
     * with its own script. Example: lang 2, user "s1", id 0 gives "...?user=s1&id=0&lan=2".
     */
    public static String getCategoryUrl(int lang, String u, int id) {
        Log.i("---getCategoryUrl---", ROOT + "get_category_update_ver_2.php?user=" + u + "&id=" + id + "&lan=" + lang);
        return ROOT + "get_category_update_ver_2.php?user=" + u + "&id=" + id + "&lan=" + lang;
    }

    public static String getDishUrl(int lang, String u, int id) {
        Log.i("---getDishUrl---", ROOT + "get_dishes_update_ver6.php?user=" + u + "&id=" + id + "&lan=" + lang);
        return ROOT + "get_dishes_update_ver6.php?user=" + u + "&id=" + id + "&lan=" + lang;
    }

    public static String getTakeawayContactUrl(String user, String pwd) {
        String url = ROOT + "get_takeaway_contact.php?user=" + user + "&pwd=" + pwd;
        Log.i("PHPDB", "getTakeawayContactUrl:" + url.replace("&pwd=" + pwd, "&pwd=***"));
        return url;
    }

    public static String getPrinterUrl(String u, int id) {
        Log.i("---printerUrl---", ROOT + "get_printer_update_ver_4.php?user=" + u + "&id=" + id);
        return ROOT + "get_printer_update_ver_4.php?user=" + u + "&id=" + id;
    }

    public static String getSubdishUrl(int lang, String u, int id) {
        Log.i("---getSubdishUrl---", ROOT + "get_dishes_addit_update_ver_2.php?user=" + u + "&id=" + id + "&lan=" + lang);
        return ROOT + "get_dishes_addit_update_ver_2.php?user=" + u + "&id=" + id + "&lan=" + lang;
    }

    public static String getDishComboUrl(String u) {
        Log.i(TAG, "---getDishComboUrl---" + ROOT + "get_dishes_combo.php?user=" + u);
        return ROOT + "get_dishes_combo.php?user=" + u;
    }

    public static String getSubdishgroupUrl(int lang, String u) {
        Log.i("--getSubdishgroupUrl--", ROOT + "get_addit_group_ver_4.php?user=" + u + "&lan=" + lang);
        return ROOT + "get_addit_group_ver_3.php?user=" + u + "&lan=" + lang;
    }

    public static String getpaymentUrl(String u, int id) {
        Log.i("---getPamentUrl---", ROOT + "get_payment_update.php?user=" + u + "&id=" + id);
        return ROOT + "get_payment_update.php?user=" + u + "&id=" + id;
    }

    public static String getstaffUrl(String u, int id) {
        Log.i("---getstaffUrl---", ROOT + "get_user_update.php?user=" + u + "&id=" + id);
        return ROOT + "get_user_update.php?user=" + u + "&id=" + id;
    }

    public static String getroomUrl(String u, int id) {
        Log.i("---getRoomUrl", ROOT + "get_room_update.php?user=" + u + "&id=" + id);
        return ROOT + "get_room_update.php?user=" + u + "&id=" + id;
    }

    public static String getMenuTimeUrl(int lang, String u, int id) {
        Log.i("---getMenuTimeUrl---", ROOT + "get_menu_time_update.php?user=" + u + "&id=" + id + "&lan=" + lang);
        return ROOT + "get_menu_time_update.php?user=" + u + "&id=" + id + "&lan=" + lang;
    }

    public static String getServiceChargeTimeUrl(String u) {
        String url = ROOT + "service_charge.php?user=" + u;
        Log.i("UrlUtil", "getServiceChargeTimeUrl:" + url);
        return url;
    }

    /**
     * Same query shape as getCategoryUrl but returned without logging.
     */
    public static String getHappyHourUrl(int lang, String u, int id) {
        return ROOT + "get_happy_hour.php?user=" + u + "&id=" + id + "&lan=" + lang;
    }

    public static String getFixCostUrl(String u) {
        Log.i("UrlUtil", "getFixCost:" + u);
        return ROOT + "get_fix_cost.php?user=" + u;
    }

    /**
     * The query always ends with "&lan=" and no value after it, so that parameter is sent empty.
     */
    public static String getDisplayUrl(String u, String pwd) {
        return ROOT + "get_display.php?user=" + u + "&pwd=" + pwd + "&lan=";
    }

    /**
     * Password-bearing URL returned without any log line, so no masking step is needed here.
     */
    public static String getTakeawaykey(String u, String pwd) {
        return ROOT + "get_takeaway_key.php?user=" + u + "&pwd=" + pwd;
    }

    /**
     * Built on TAKEAWAYROOT rather than ROOT, like every takeaway order and status builder below.
     */
    public static String getTakeawayOrder(String uid) {
        return TAKEAWAYROOT + "get_order.php?user_id=" + uid;
    }

    /**
     * The argument goes into order_id without splitting or encoding, so a list of ids must already
     * be formatted the way the server expects.
     */
    public static String getTakeawayOrderItem(String oids) {
        return TAKEAWAYROOT + "get_order_item.php?order_id=" + oids;
    }

    /**
     * The four status builders differ only in script name; each takes one order id and sends it as
     * order_id.
     */
    public static String updateTakeawayStatusForRead(String oid) {
        return TAKEAWAYROOT + "update_status_read.php?order_id=" + oid;

    }

    public static String updateTakeawayStatus(String oid) {
        return TAKEAWAYROOT + "update_status.php?order_id=" + oid;
    }

    public static String updateTakeawayStatusComplete(String oid) {
        return TAKEAWAYROOT + "update_status_complete.php?order_id=" + oid;
    }

    public static String updateTakeawayStatusCancel(String oid) {
        return TAKEAWAYROOT + "update_status_cancel.php?order_id=" + oid;
    }


    /**
     * Logs twice, first the method name and then the finished URL, both under TAG.
     */
    public static String getDailyDrawerUrl() {
        Log.i(TAG, "getDailyDrawerUrl");
        String url = ROOT + "insert_daily_drawer.php";
        Log.i(TAG, "url:" + url);
        return url;
    }

    //	get_daily_drawer
    public static String getDailyDrawerDetailUrl() {
        // Follows the same two-step logging as getDailyDrawerUrl, but for the get_daily_drawer.php
        // script.
        Log.i(TAG, "getDailyDrawerDetailUrl");
        String url = ROOT + "get_daily_drawer.php";
        Log.i(TAG, "url:" + url);
        return url;
    }

    /**
     * The user value is the only query parameter and is appended as given; the full URL is logged
     * because it holds no password.
     */
    public static String getIncomeReasonUrl(String u){
        String url = ROOT + "get_expen_income_reason.php" + "?user=" + u;
        Log.i(TAG, "getIncomeReasonUrl:" + url);
        return url;
    }

}
