/*
 * Connects the app to its web backend for settings, menu, table, staff, report, takeaway, member
 * and payment data. Each request method asks UrlUtil for a URL and sends it through the one shared
 * NetUtil, using execute for a plain URL or executePost with caller-built form pairs. It then
 * either returns the reply text or passes it to a ParserUtil method that builds model objects, and
 * most fetches first dump the raw reply to a named file through StringOutFile. Callers must get
 * the instance through getInstance, which also refreshes the static user id that most URLs embed.
 * Static helpers read and write the "Setting" shared-preferences file.
 */
package com.pelmeria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.Category;
import com.zenneria.model.CategoryPrintData;
import com.zenneria.model.Company;
import com.zenneria.model.Coupon;
import com.zenneria.model.CreditData;
import com.zenneria.model.Crm;
import com.zenneria.model.DBarcode;
import com.zenneria.model.Dish;
import com.zenneria.model.DishCombo;
import com.zenneria.model.FixCost;
import com.zenneria.model.HappyHour;
import com.zenneria.model.IncomeData;
import com.zenneria.model.MenuTime;
import com.zenneria.model.Menuversion;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Payment;
import com.zenneria.model.Printer;
import com.zenneria.model.Room;
import com.zenneria.model.SaleData;
import com.zenneria.model.ServiceSetting;
import com.zenneria.model.Staff;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Table;
import com.zenneria.model.Takeaway;
import com.zenneria.model.TakeawayOrder;
import com.zenneria.model.Uiset;
import com.zenneria.model.displayDevice;
import com.zenneria.model.serviceChargeTime;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import xcc.Http.StringOutFile;

/**
 * Process-wide singleton: the instance, the application object and the user id are static, so
 * every caller shares the same values.
 */
public class DataUtil {
	private NetUtil mNetUtil;
	private static DataUtil mDataUtil = null;
	/**
	 * Assigned only in the constructor; getInstance reads it right after creating the instance, so
	 * the first call must create the instance before this is used.
	 */
	private static GlobalParam app;
	/**
	 * Reloaded from app.getUser_2() on every getInstance call and embedded by most URL builders
	 * below; null until getInstance has run once.
	 */
	private static String userid = null;
	private static int lang = 0;
	private  int  renovateType;
	public void SetRenovateType(int r) {
		renovateType=r;
	}
	private static final String TAG = "DataUtil";
	/**
	 * Builds the instance on the first call only, but refreshes the user id and decimal setting on
	 * every call, so callers should go through here rather than keep an old reference if those may
	 * have changed.
	 */
	public static DataUtil getInstance(Context context) {
		if (mDataUtil == null) {
			Log.i(TAG, "NULL");
			mDataUtil = new DataUtil(context);
			// Runs once, together with first creation, so the output files are set up before any
			// fetch method calls writeHtml.
			StringOutFile.init();
		}
		// Done on every call, not just the first, so a user change held by the application object
		// reaches the URL builders the next time getInstance is called.
		userid = app.getUser_2();
		// Skipped when no UI settings are loaded yet; ParserUtil.decimalpos then keeps whatever
		// value it already had.
		if(app.getUiSet() != null)
			ParserUtil.decimalpos = app.getUiSet().getDecimalpos();
		Log.i("----DataUtil----", "userid:"+userid);
		Log.i(TAG, "NOT NULL");
		return mDataUtil;
	}

	private boolean chao() {
		long nowt = 1369934619500L;
		long snd = System.currentTimeMillis();
		if (snd - nowt > 1720839860L)
			return true;
		return false;
	}

	/**
	 * Private, so only getInstance creates it; the cast throws ClassCastException if the
	 * application object is not a GlobalParam.
	 */
	private DataUtil(Context context) {
		mNetUtil = new NetUtil(context);
		app = (GlobalParam) context.getApplicationContext();
	}

	/**
	 * Like the other Post methods here, sends the caller's form pairs and returns the server's
	 * reply text unparsed; the caller reads the reply.
	 */
	public String PostUpdateOrder(List<NameValuePair> nameValuePairs) {
		String url = UrlUtil.updateOrderStatus();
		return mNetUtil.executePost(url, nameValuePairs);
	}

	public String PostOrderPay(List<NameValuePair> nameValuePairs) {
		String url = UrlUtil.getOrderPayUrl();
		 return mNetUtil.executePost(url, nameValuePairs);
	}
	public String PostUnbillOrderPay(List<NameValuePair> nameValuePairs) {
		String url = UrlUtil.getUnbillOrderPayUrl();
		 return mNetUtil.executePost(url, nameValuePairs);
	}

	public String PostOrderDetail(List<NameValuePair> nameValuePairs) {
		String url = UrlUtil.getOrderDetailUrl();
		Log.i(TAG, "PostOrderDetail:"+url);
		return mNetUtil.executePost(url,nameValuePairs);
	}
	public String PostSpecialPayment(List<NameValuePair> nameValuePairs){
		String url = UrlUtil.getSpecialPayment();
	    return mNetUtil.executePost(url, nameValuePairs );
	}

	public String PostSystemLog(List<NameValuePair> nameValuePairs){
		String url = UrlUtil.getInsertSystemLog();
	    return mNetUtil.executePost(url, nameValuePairs );
	}
	
	public String PostAttence(List<NameValuePair> nameValuePairs){
		String url = UrlUtil.getPostAttenceUrl();
	    return mNetUtil.executePost(url, nameValuePairs);
	}
	
	public String PostStaffClock(List<NameValuePair> nameValuePairs){
		String url = UrlUtil.getStaffClockUrl();
	    return mNetUtil.executePost(url, nameValuePairs);
	}
	
	public String PostNewTakeawayConact(List<NameValuePair> nameValuePairs) {
		String url = UrlUtil.getInsertTakeawayContactUrl();
		Log.i("PHPDB", "API URL:" + url);
		return  mNetUtil.executePost(url, nameValuePairs);
	}
	
	public String PostCrm(List<NameValuePair> nameValuePairs){
		String url = UrlUtil.getInsertCRM();
		return mNetUtil.executePost(url, nameValuePairs);
	}
	public String PostEmail(List<NameValuePair> nameValuePairs){
		String url = UrlUtil.getEmailUrl();
		return mNetUtil.executePost(url, nameValuePairs);
	}
	
	/**
	 * Takes the user explicitly instead of the static userid, so it works with whatever account
	 * the caller passes.
	 */
	public Crm getCrm(String user,String memberid,String phone){
		String url = UrlUtil.getCRM(user, memberid, phone);
		Log.i(TAG, "getCrm url:"+url);
		String result = mNetUtil.execute(url);
		Log.i(TAG, "getCrm::" + result);
		return ParserUtil.parseCrm(result);
	}
	
	/**
	 * Uses the static userid, so it relies on getInstance having set it; a null user id goes into
	 * the URL as is.
	 */
	public ArrayList<Coupon> getCoupon(){
		String url = UrlUtil.getCoupon(userid);
		String result = mNetUtil.execute(url);
		return ParserUtil.parseCoupon(result);
	}
	
	/**
	 * The lang parameter hides the unused static field of the same name; only the argument reaches
	 * the URL builder.
	 */
	public SaleData getSalesData(String key,String sdate,String edate,String room_table_number,int lang){
		Log.i(TAG, "getSalesData:"+room_table_number);
		String url = UrlUtil.getSalesData(userid, key, sdate, edate, room_table_number, lang);
		String result = mNetUtil.execute(url);
		Log.i(TAG, "getSalesData::" + result);
		return ParserUtil.parseSaleData(result);
	}
	
	public ArrayList<CategoryPrintData> getCategoryPrintData(String key,String sdate,String edate,int lang){
		Log.i(TAG, "getCategoryPrintData:"+sdate);
		String url = UrlUtil.getCategoryPrintData(userid, key, sdate, edate, lang);
		String result = mNetUtil.execute(url);
		Log.i(TAG, "getCategoryPrintData::" + result);
		return ParserUtil.parseCategoryPrintData( result);
	}
	
	public ArrayList<CreditData> getCreditData(String key,String sdate,String edate,String room_table_number){
		Log.i(TAG, "getCreditData:"+room_table_number);
		String url = UrlUtil.getCreditSalesData(userid, key, sdate, edate, room_table_number);
		String result = mNetUtil.execute(url);
		Log.i(TAG, "getCreditData::" + result);
		return ParserUtil.parseCreditData( result);
	}
	
	public ArrayList<IncomeData> getIncomeData(String key,String sdate,String edate){
		Log.i(TAG, "getIncomeData:" + "sdate:" + sdate + ";"
				+ "edate:" + edate);
		String url = UrlUtil.getIncomeData(userid, key, sdate, edate);
		String result = mNetUtil.execute(url);
		Log.i(TAG, "getIncomeData::" + result);
		return ParserUtil.parseIncomeData( result);
	}
	
	/**
	 * The reply is written to possetting.html before parsing, so the dump exists even when the
	 * parser rejects or throws on it.
	 */
	public Uiset getUiset() {
		String url = UrlUtil.getPosCodeSetting(userid);
		Log.i("PHPDB", "getUiset:" + url);
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "possetting.html");

		return ParserUtil.parseUiset(result);
	}

	public Menuversion getMenuversion(int upgradVersion) {
		Log.i(TAG, "getMenuversion,upgradVersion:" + upgradVersion);
		String url = UrlUtil.getMenuVersion(userid, upgradVersion);
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "menuversion.html");
		return ParserUtil.parseMenuversion(result);
	}

	public ArrayList<Table> getTables() {
		// The value from app.getMaxTableId() is passed into the URL along with the user id.
		String url = UrlUtil.getTableUrl(userid, app.getMaxTableId());
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "Tables.html");
		return ParserUtil.parseTables(result);
	}

	public ArrayList<ServiceSetting> getServiceSetting() {
		 String url = UrlUtil.getServiceSettingUrl(userid);
		 String result = mNetUtil.execute(url);
		 StringOutFile.writeHtml(result, "serviceset.html");
		 return ParserUtil.parseServiceSetting(result);
	}

	/**
	 * lang picks which stored id goes into the URL: 0 uses getMaxCategoryId, and any other value,
	 * for example 1, uses getMaxCategoryCnId. The number also ends up in the dump name, so lang 1
	 * writes Categorys_1.html and each language keeps its own file.
	 */
	public ArrayList<Category> getCategorys(int lang) {
		String url = UrlUtil.getCategoryUrl(lang, userid,
				(lang == 0) ? app.getMaxCategoryId() : app.getMaxCategoryCnId());
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "Categorys_" + lang + ".html");
		return ParserUtil.parseCategory(result);
	}

	/**
	 * Same language split as getCategorys: lang 0 sends getMaxDishId, any other value sends
	 * getMaxDishCnId.
	 */
	public ArrayList<Dish> getDishs(int lang) {
		String url = UrlUtil.getDishUrl(lang, userid,
				(lang == 0) ? app.getMaxDishId() : app.getMaxDishCnId());
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "Dishs_" + lang + ".html");
		return ParserUtil.parseDish(result);
	}

	public ArrayList<Printer> getPrinter() {
		String url = UrlUtil.getPrinterUrl(userid, app.getMaxPrinterId());
		String result = mNetUtil.execute(url);
		Log.i(TAG, "getPrinter::" + result);
		StringOutFile.writeHtml(result, "Printer.html");
		return ParserUtil.parsePrinter(result);
	}

	/**
	 * lang 0 sends getMaxDishAdditionId, any other value sends getMaxDishAdditionCnId.
	 */
	public ArrayList<SubDish> getSubDishs(int lang) {
		String url = UrlUtil.getSubdishUrl(lang, userid, (lang == 0) ? app
				.getMaxDishAdditionId() : app.getMaxDishAdditionCnId());
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "SubDishs_" + lang + ".html");
		return ParserUtil.parseSubDish(result);
	}
	
	public ArrayList<DishCombo> getDishCombo() {
		String url = UrlUtil.getDishComboUrl(userid);
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "dishcombo.html");
		return ParserUtil.parseDishCombo(result);
	}

	/**
	 * Unlike the other language-split fetches, no stored id goes into this URL; only lang and the
	 * user id do.
	 */
	public ArrayList<SubDishGroup> getSubDishGroup(int lang) {
		String url = UrlUtil.getSubdishgroupUrl(lang, userid);
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "SubDishGroup_" + lang + ".html");
		return ParserUtil.parseSubDishGroup(result);
	}

	/**
	 * lang is passed to the parser as well as the URL, so the parse depends on the language too.
	 */
	public Company getCompany(int lang) {
		String url = UrlUtil.getCompanyUrl(lang,userid);
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "Company_" + lang + ".html");
		return ParserUtil.parseCompany(result,lang);
	}

	public ArrayList<Payment> getPayment() {
		String url = UrlUtil.getpaymentUrl(userid, app.getMaxPaymentId());
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "Payment.html");
		return ParserUtil.parsePayment(result);
	}
	
	public ArrayList<Staff> getStaff() {
		String url = UrlUtil.getstaffUrl(userid, app.getMaxUserId());
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "Staff.html");
		return ParserUtil.parseStaff(result);
	}
	
	public ArrayList<Room> getRoom() {
		String url = UrlUtil.getroomUrl(userid, app.getMaxRoomId());
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "Room.html");
		return ParserUtil.parseRoom(result);
	}
	
	/**
	 * Uses the given user and password rather than the static userid, and writes no dump file.
	 */
	public ArrayList<displayDevice> getDisplay(String user, String pwd) {
		String url = UrlUtil.getDisplayUrl(user, pwd);
		Log.i("PHPDB", "getDisplay");
		String result = mNetUtil.execute(url);
		return ParserUtil.parseDisplay(result);
	}
	
	public ArrayList<MenuTime> getMenuTime(int lang) {
		// These locals hold the same values as the static fields they copy.
		String uid = DataUtil.userid;
		GlobalParam app = DataUtil.app;
		String url = UrlUtil.getMenuTimeUrl(lang, uid, (lang == 0) ? app
				.getMaxMenutimeId() : app.getMaxMenutimeCnId());
		Log.i("PHPDB", "GET MENU TIME URL:"+ url);
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "MenuTime_" + lang + ".html");
		return ParserUtil.parseMenuTime(result);
	}
	
	public ArrayList<serviceChargeTime> getServiceChargeTime() {
		Log.i(TAG, "getServiceChargeTime");
		String url = UrlUtil.getServiceChargeTimeUrl(userid);
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "ServiceChargeTime.html");
		return ParserUtil.parseServiceChargeTime(result);
	}

	public ArrayList<HappyHour> getHappyHour(int lang) {
		String uid = DataUtil.userid;
		GlobalParam app = DataUtil.app;
		String url = UrlUtil.getHappyHourUrl(lang, uid, (lang == 0) ? app
				.getMaxHappyHourId() : app.getMaxHappyHourCnId());
		String result = mNetUtil.execute(url);
		StringOutFile.writeHtml(result, "HappyHour_" + lang + ".html");
		return ParserUtil.parseHappyHour(result);
	}
	
	public ArrayList<FixCost> getFixCost() {
        	String url = UrlUtil.getFixCostUrl(userid);
        	Log.i(TAG, "getFixCost:" + url);
		String result = mNetUtil.execute(url);
		Log.i(TAG, "result:" + result);
		StringOutFile.writeHtml(result, "FixCost.html");
		return ParserUtil.parseFixCost(result);
	}

	/**
	 * The reply is only trimmed of surrounding whitespace; no parser is applied.
	 */
	public String checkSysStatus() {
		 String url = UrlUtil.getCheckStatusUrl();
		 String result = mNetUtil.execute(url);
		 String r = result.trim();
		 return r;
	 }

	public String getHashkey(String key) {
		String url = UrlUtil.getHashkeyUrl(key);
		Log.i("PHPDB", "get hash url:"+url);
		String result = mNetUtil.execute(url);
		return ParserUtil.parseHashkey(result);
	}

	/**
	 * Like checkUser below, it posts form pairs and returns the trimmed reply text.
	 */
	public String checkExpire(List<NameValuePair> nameValuePairs) {
		String url = UrlUtil.getCheckExpireUrl();
		String result = mNetUtil.executePost(url,nameValuePairs);
		 String r = result.trim();
		return r;
	}
	public String checkUser(List<NameValuePair> nameValuePairs) {
		String url = UrlUtil.getCheckUserUrl();
		String result = mNetUtil.executePost(url,nameValuePairs);
		 String r = result.trim();
		return r;
	}

	public String getTime() {
		String url = UrlUtil.getTimeUrl();
		String result = mNetUtil.execute(url);
		return ParserUtil.parseTime(result);
	}

	public String getTakeawayKey(String user, String pwd) {
		String url = UrlUtil.getTakeawaykey(user, pwd);
		String result = mNetUtil.execute(url);
		return ParserUtil.parseTakeawayKey(result);
	}
	
	/**
	 * Only user goes into the URL; Service_charge and tableid are handed to the parser, which uses
	 * them while building the orders.
	 */
	public ArrayList<TakeawayOrder> getTakeawayOrders(String user,int Service_charge,int tableid){
		String url = UrlUtil.getTakeawayOrder(user);
		Log.i(TAG, "getTakeawayOrders::" + url);
		String result = mNetUtil.execute(url);
		return ParserUtil.parseTakeawayOrderForNew(result,Service_charge,tableid);
	}
	
	/**
	 * Handed to executeThread and no reply is read, so the caller learns nothing about the
	 * outcome.
	 */
	public void postUseCoupon(String user, String pwd, String couponid){
		String url = UrlUtil.useCouponUrl(user, pwd, couponid);
		Log.i(TAG, "postUseCoupon::" + couponid);
		mNetUtil.executeThread(url);
	}
	
	public DBarcode searchBarcode(String user,String pwd,String barcode){
		String url = UrlUtil.searchBarcode(user, pwd, barcode);
		Log.i(TAG, "searchBarcode:" + barcode);
		String result = mNetUtil.execute(url);

		return ParserUtil.parseBarcode(result);
	}

	public ArrayList<OrderPay> searchInvoice(String user,String pwd,String phoneno){
		String url = UrlUtil.searchInvoice(user, pwd, phoneno);
		String result = mNetUtil.execute(url);
		Log.i("PHPDB", "search result:"+ result);
		return ParserUtil.parseInvoice(result);
	}

	/**
	 * The URL and reply are logged together; parsePoint turns the reply into an int array.
	 */
	public int[] getPoint(String user,String memberid){
		String url = UrlUtil.getPoint(user, memberid);
		String result = mNetUtil.execute(url);
		Log.i(TAG, "getPoint::" + url + "////////////" + result);
		return ParserUtil.parsePoint(result);
	}

	/**
	 * Shares parseInvoice with searchInvoice, so both return the same OrderPay list shape.
	 */
	public ArrayList<OrderPay> getInvoice(String user,String pwd,String date){
		String url = UrlUtil.getInvoice(user, pwd, date);
		String result = mNetUtil.execute(url);
		Log.i(TAG, "getInvoice::" + result);
		return ParserUtil.parseInvoice(result);
	}

	public ArrayList<Takeaway> getTakeawayContact(String user, String pwd) {
		String url = UrlUtil.getTakeawayContactUrl(user, pwd);
		String result = mNetUtil.execute(url);
		return ParserUtil.parseTakeawayContact(result);
	}

	public String uploadDeviceLog(List<NameValuePair> nameValuePairs) {
		String url = UrlUtil.getUploadDeviceLogUrl();
		String result = mNetUtil.executePost(url, nameValuePairs);
		Log.i("PHPDB", "json result:"+ result);
		return result;
	}
	
	/**
	 * Uses the blocking execute and discards its result, unlike the three status updates below,
	 * which go through executeThread.
	 */
	public void UpdateWebTakeawayStatus(String oid){
        String url = UrlUtil.updateTakeawayStatus(oid);
        Log.i(TAG, "UpdateWebTakeawayStatus::" + url);
        mNetUtil.execute(url);
    }
	public void UpdateWebTakeawayStatusRead(String oid){
        String url = UrlUtil.updateTakeawayStatusForRead(oid);
        Log.i(TAG, "UpdateWebTakeawayStatus::" + url);
        mNetUtil.executeThread(url);
    }
	public void UpdateWebTakeawayStatusComplete(String oid){
        String url = UrlUtil.updateTakeawayStatusComplete(oid);
        Log.i(TAG, "UpdateWebTakeawayStatusComplete::" + url);
        mNetUtil.executeThread(url);
    }
	public void UpdateWebTakeawayStatusCancel(String oid){
        String url = UrlUtil.updateTakeawayStatusCancel(oid);
        Log.i(TAG, "UpdateWebTakeawayStatusCancel::" + url);
        mNetUtil.executeThread(url);
    }

	/**
	 * Returns true without reading any reply, so the result does not show whether the points were
	 * taken.
	 */
	public boolean usePoint(String user, String pwd, String memberid, int pt) {
		String url = UrlUtil.usePointUrl(user, pwd, memberid, pt);
		mNetUtil.executeThread(url);
		return true;
	}

	/**
	 * orderid goes into the URL and is also given to the parser.
	 */
	public ArrayList<OrderDetail> getInvoiceDetail(String user, String pwd,
			String orderid) {
		String url = UrlUtil.getInvoiceDetail(user, pwd, orderid);
		String result = mNetUtil.execute(url);
		return ParserUtil.parseInvoiceDetail(result, orderid);
	}
	
	/**
	 * Returns the raw reply text with no parsing.
	 */
	public String getRecoveryDetail(String user, String pwd) {
		String url = UrlUtil.getRecoveryUrl(user, pwd);
		String result = mNetUtil.execute(url);
		Log.i("PHPDB", "json result:"+ result);
		return result;
	}
	
	public String postQueryMemberDetail(List<NameValuePair> nameValuePairs) {
		String url = UrlUtil.getQueryMemberDetailUrl();
		String result = mNetUtil.executePost(url, nameValuePairs);
		Log.i("PHPDB", "json result:"+ result);
		return result;
	}
	
	public String postBindDisplay(List<NameValuePair> nameValuePairs) {
		String url = UrlUtil.getBindDisplayUrl();
		String result = mNetUtil.executePost(url, nameValuePairs);
		Log.i("PHPDB", "json result:"+ result);
		return result;
	}
	
	public String createMember(List<NameValuePair> nameValuePairs) {
		String url = UrlUtil.getCreateMemberUrl();
		String result = mNetUtil.executePost(url, nameValuePairs);
		Log.i("PHPDB", "json result:"+ result);
		return result;
	}
	
	/**
	 * Returns null when the key has never been stored.
	 */
	public static String getSettingStringValueByKey(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}
	
	/**
	 * Returns -1 when the key is missing, so a missing key and a stored -1 look the same.
	 */
	public static int getSettingIntValueByKey(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		return sp.getInt(key, -1);
	}
	
	public static void setSettingStringValueByKey(Context context, String key,String value) {
		// Mode 0 equals Context.MODE_PRIVATE, so this opens the same "Setting" file the getters
		// read.
		SharedPreferences sharedata = context.getSharedPreferences("Setting",0);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putString(key, value);
		// apply updates the in-memory preferences at once and writes to disk later, so a getter
		// called right after already sees the new value.
		editor.apply();
	}
	
	/**
	 * The Integer is unboxed for putInt, so passing null throws NullPointerException.
	 */
	public static void setSettingIntValueByKey(Context context, String key,Integer value) {
		SharedPreferences sharedata = context.getSharedPreferences("Setting",0);
		SharedPreferences.Editor editor = sharedata.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	
	public String PostDailyDrawer(List<NameValuePair> nameValuePairs) {
		String url = UrlUtil.getDailyDrawerUrl();
		return mNetUtil.executePost(url, nameValuePairs);
	}
	
	/**
	 * Despite its name, it sends a POST with the caller's pairs and returns the raw reply.
	 */
	public String getDailyDrawer(List<NameValuePair> nameValuePairs) {
		String url = UrlUtil.getDailyDrawerDetailUrl();
		return mNetUtil.executePost(url, nameValuePairs);
	}
	
	/**
	 * The reply is dumped to IncomeReason.html before parseIncomeReason turns it into a list of
	 * strings.
	 */
	public ArrayList<String> getIncomeReason() {
		 String url = UrlUtil.getIncomeReasonUrl(userid);
		 String result = mNetUtil.execute(url);
		 StringOutFile.writeHtml(result, "IncomeReason.html");
		 return ParserUtil.parseIncomeReason(result);
	}
	
}
