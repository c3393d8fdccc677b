/*
 * Provides the app's write access to its local SQLite database. It bulk-loads downloaded menu,
 * table, printer and settings lists, and inserts, updates and deletes rows for orders, payments,
 * tables, devices and the print queue. One DBManager is cached in a static field and holds the
 * DBHelper and a single SQLiteDatabase handle, which every method and the threads some methods
 * start all share. Writes go through four helpers: executeInsert and executeSimpleInsert2 each
 * wrap one statement in its own transaction, while executeSimpleInsert and updateOrDeleteDataBySql
 * open none and so join any transaction the caller has begun. Prices can pass through ToBD, which
 * rounds them to the decimal places read from uiset at construction.
 */
package com.pelmeria.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.zenneria.util.ImageInfo;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.util.JsonUtils;
import com.zenneria.model.Admin;
import com.zenneria.model.Attence;
import com.zenneria.model.Category;
import com.zenneria.model.Company;
import com.zenneria.model.DeviceList;
import com.zenneria.model.Dish;
import com.zenneria.model.DishCombo;
import com.zenneria.model.FixCost;
import com.zenneria.model.HappyHour;
import com.zenneria.model.MenuTime;
import com.zenneria.model.Menuversion;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.OrderPay;
import com.zenneria.model.OrderSplit;
import com.zenneria.model.Payment;
import com.zenneria.model.PaymentLog;
import com.zenneria.model.Printer;
import com.zenneria.model.Room;
import com.zenneria.model.ServiceSetting;
import com.zenneria.model.SpecialPayment;
import com.zenneria.model.Staff;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Table;
import com.zenneria.model.Takeaway;
import com.zenneria.model.Uiset;
import com.zenneria.model.serviceChargeTime;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBManager {
	private static final String TAG = "DBManager";

	/**
	 * Obtained from DBHelper.getInstance in the constructor; besides the handle it supplies the
	 * decimal setting and the three clear operations, which receive db as their argument.
	 */
	private DBHelper helper;
	/**
	 * The single handle used by every method here, including those that run on threads they start;
	 * closedb closes it and nothing in this class reopens it, so later calls on the cached
	 * instance find it closed.
	 */
	private SQLiteDatabase db;

	/**
	 * Instance returned by getInstance, created with the Context of the first call.
	 */
	private static DBManager dbmanager = null;

	/**
	 * Number of decimal places ToBD rounds to; it starts at 2, but the constructor replaces it
	 * with the uiset value and copies that into priceUtil.decimalpos, so both hold the same
	 * precision until one of them is assigned again.
	 */
	public int decimalpos = 2;

	/**
	 * Converts an amount to a double rounded by priceUtil.getFormatDouble to decimalpos places, so
	 * stored amounts follow the configured precision rather than the BigDecimal's own scale; a
	 * null amount gives 0, which executeInsert then binds as the text 0.0.
	 */
	private double ToBD(BigDecimal bd) {
		double res = 0;
		if (bd != null) {
			res = priceUtil.getFormatDouble(bd, decimalpos).doubleValue();
		}
		return res;
	}

	/**
	 * Reads decimalpos from uiset through the helper once; later uiset changes, such as
	 * refreshUiset writing a new decimalpos, do not reach this field or priceUtil until a new
	 * DBManager is built, and getInstance builds only one.
	 */
	public DBManager(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getDatabase(true);
		decimalpos = helper.queryUisetForDecimalpos();
		// priceUtil.decimalpos is read through the class name, so it is static and this assignment
		// sets the precision for every other user of priceUtil as well.
		priceUtil.decimalpos = decimalpos;
		Log.i(TAG, "decimalpos::" + decimalpos);
	}

	/**
	 * The three clear methods pass the shared handle to DBHelper, which decides which tables each
	 * one empties.
	 */
	public void clearLocalData() {
		helper.clearLocalData(db);
	}

	public void clearOrderData() {
		helper.clearOrderData(db);
	}
	
	public void clearSmallData() {
		helper.clearSmallData(db);
	}

	/**
	 * Closes the shared handle only when it is open, so a second call does nothing. Afterwards the
	 * bulk add methods return early and updateOrDeleteDataBySql only logs, but methods that use db
	 * without an isOpen check, such as the device and print-duty transactions, have no such guard.
	 */
	public void closedb() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Builds the instance on the first call; the context passed on any later call is ignored and
	 * the cached object is returned.
	 */
	public static DBManager getInstance(Context context) {
		if (dbmanager == null) {
			dbmanager = new DBManager(context);
		}

		return dbmanager;
	}

	/**
	 * Decrements access_remain by one on every temporarily_account row where it is still positive,
	 * so a count of 1 becomes 0 and then stays at 0 on later calls.
	 */
	public void updateRemain() {
		updateOrDeleteDataBySql("update temporarily_account set access_remain=access_remain-1 where access_remain>0", null);
	}

	/** 新增系统日志 */
	public void addSystemLog(String content) {
		// Goes through executeSimpleInsert, which opens no transaction, so the insert commits on
		// its own unless a caller already holds a transaction on this handle; a null content is
		// stored as an empty string.
		executeSimpleInsert("INSERT INTO system_log(content) VALUES(?)", new Object[] { content });
	}
	
	/**
	 * Same insert as addSystemLog, but through executeSimpleInsert2, which wraps it in its own
	 * transaction and stores a null content as the text "null" instead of an empty string.
	 */
	public void addSystemLog2(String content){
		Log.i(TAG, "addSystemLog2");
		String sql = "INSERT INTO system_log(content) VALUES(?)";
		Log.i(TAG, "sql:"+sql);
		executeSimpleInsert2(sql, new Object[] { content });
	}

	/** 删除系统日志 */
	public void deleteSystemLog() {
		updateOrDeleteDataBySql("DELETE FROM system_log", null);
	}

	/** 删除系统日志为 id 的系统日志 */
	public void deleteSystemLogById(int id) {
		// The id is concatenated into the statement text, so updateOrDeleteDataBySql receives no
		// arguments to bind.
		Log.i(TAG, "deleteSystemLogById:" + id);
		updateOrDeleteDataBySql("DELETE FROM system_log where id=" + id + "", null);
	}

	// 增加服务影响设置
	public void addServiceSetting(List<ServiceSetting> serviceSetting) {
		// This is the pattern the bulk add methods share. They return silently when the handle is
		// null or closed, then insert each element with executeSimpleInsert inside one
		// transaction. Either every row of the list is kept or, if any insert throws,
		// endTransaction rolls them all back. An empty list commits an empty transaction; a null
		// list throws at the loop after the transaction has begun, and that transaction is also
		// rolled back.
		Log.i(TAG, "addServiceSetting");
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		try {
			for (ServiceSetting ss : serviceSetting) {
				executeSimpleInsert("INSERT INTO service_setting(id,service_name, display_status, ordering) VALUES(?,?,?,?)",
						new Object[] { ss.getId(), ss.getService_name(), ss.getDisplay_status(), ss.getOrdering() });
				Log.i(TAG, "addServiceSetting:id:" + ss.getId() + ";name:" + ss.getService_name() + ";dislpaystatus:"
						+ ss.getDisplay_status() + ";ordering:" + ss.getOrdering());
			}
			// Reached only when every insert returned normally; without this call, endTransaction
			// in finally discards the whole batch.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts the downloaded tables with their room, ordering, is_append flag and second name;
	 * table_status, order_id, table_group and x/y are not part of this insert and are written
	 * later by the updateMyTable methods.
	 */
	public void addMyTable(List<Table> tables) {
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		try {
			for (Table tbl : tables) {
				executeSimpleInsert("INSERT INTO mytable(table_id,table_name, room_id, table_room, ordering,is_append,table_name2) VALUES(?,?,?,?,?,?,?)",
						new Object[] { tbl.getM_tableid(), tbl.getM_tablename(), tbl.getM_roomid(), tbl.getM_tableroom(), tbl.getOrdering(),
								tbl.getIs_append(), tbl.getTable_name2() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	

	/**
	 * Adds a mytable row tied to an order rather than to the downloaded layout. table_status 0,
	 * order_status 3, room_id 0 and an empty table_room are fixed in the SQL, and only the table
	 * id, group and order id are bound. It uses executeSimpleInsert, so it joins a transaction
	 * only if the caller opened one.
	 */
	public void addVirtualTable(int table_id, int table_group, String order_id) {
		executeSimpleInsert(
				"INSERT INTO mytable(table_id,table_group, order_id, table_status, order_status, room_id, table_room) VALUES(?,?,?,0,3, 0, \"\")",
				new Object[] { table_id, table_group, order_id });
	}

	/**
	 * Inserts one CRM member row with all nine fields bound as text; any null field is stored as
	 * an empty string by executeSimpleInsert.
	 */
	public void addMember(String membership_id, int user_id, String phone_number, String email, String title, String name, String address_name,
			String address_street, String address_area) {
		executeSimpleInsert(
				"INSERT INTO restaurnat_crm_new(membership_id, user_id, phone_number, email, title, name, address_name, address_street, address_area) VALUES(?,?,?,?,?,?,?,?,?)",
				new Object[] { membership_id, user_id, phone_number, email, title, name, address_name, address_street, address_area });
	}

	// 根据会员id,更新会员信息
	public void updatMember(String membership_id, int user_id, String phone_number, String email, String title, String name, String address_name,
			String address_street, String address_area) {
		// The UPDATE runs through executeInsert, which executes whatever statement it compiles
		// inside its own transaction. membership_id is bound last to fill the WHERE placeholder,
		// so the array follows the placeholder order, not the parameter order.
		String sql = "update restaurnat_crm_new set user_id = ?,"
				+ "phone_number = ?,email = ?,title = ?,name = ?,address_name = ?,address_street = ?,address_area = ? where membership_id = ? ";
		executeInsert(sql, new Object[] { user_id, phone_number, email, title, name, address_name, address_street, address_area, membership_id });
		Log.i("DBManager", "updatMember::" + membership_id);
	}

	/**
	 * Writes the company profile into company_en when lang is 0 and into company_cn for any other
	 * value, and tells the caller which logo to fetch. When the invoice logo path is non-empty, it
	 * returns an ImageInfo pairing that path with the fixed file name compay_logo.jpg and stores
	 * that name in the logo column. Otherwise it returns null and stores an empty logo. The logo
	 * path must not be null, since length() is called on it.
	 */
	public ImageInfo addMyCompany(Company company, int lang) {
		Log.i(TAG, "addMyCompany");
		String logoImgName = "";
		String tableName = "";
		ImageInfo tmpImageInfo = new ImageInfo();
		// 判断发票logo是否应该下载
		String logo = company.getInvoice_logo();
		if (logo != "" && logo.length() != 0) {
			tmpImageInfo.setM_imagePath(logo);
			logoImgName = "compay_logo.jpg";
			tmpImageInfo.setM_imageName(logoImgName);
		} else {
			tmpImageInfo = null;
		}
		if (lang == 0) {
			tableName = "company_en";
		} else {
			tableName = "company_cn";
		}
		Log.i(TAG, "getService_charge_time_period:" + company.getService_charge_time_period());
		// The 21 values must stay in the order of the column list; executeInsert commits this row
		// in its own transaction.
		executeInsert(
				"INSERT INTO "
						+ tableName
						+ "(company_name,email,address,city,postcode,country,telephone,mobile,currency,tax,printer_lan,service_charge,manager_password,setting_password,abn,logo,activecode,service_time,address2,address3,address_position) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { company.getName(), company.getEmail(), company.getAddress(), company.getCity(), company.getPostcode(),
						company.getCountry(), company.getTelephone(), company.getMobile(), company.getCurrency(), company.getTax(),
						company.getPrinter_lan(), company.getService_charge(), company.getManager_password(), company.getSetting_password(),
						company.getAbn(), logoImgName, company.getActive_code(), company.getService_charge_time_period(), company.getAddress2(),
						company.getAddress3(), company.getAddress_position() });
		return tmpImageInfo;
	}

	/**
	 * hasbackup is stored as 1 or 0 from the boolean; every other value is bound through toString,
	 * and a null becomes an empty string.
	 */
	public void addPrinter(List<Printer> printers) {
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		try {
			for (Printer prn : printers) {
				executeSimpleInsert(
						"INSERT INTO printer(printer_id,printer_name,printer_type,printer_ip, hasbackup, backup_ip, mode,is_label,label_width,label_height,printer_band,connector) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { prn.getPrinter_id(), prn.getPrinter_name(), prn.getPrinter_type(), prn.getPrinter_ip(), prn.isHasbackup() ? 1 : 0,
								prn.getBackup_ip(), prn.getMode(), prn.getIs_label(), prn.getLabel_width(), prn.getLabel_height(), prn.getPrinter_band(),
								prn.getConnector() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 新增分类 */
	public void addCategory(List<Category> categorys, int lang) {
		// Same all-or-nothing bulk pattern. lang 0 selects category_en and any other value selects
		// category_cn, the split used by every language-specific table in this class.
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		String tableName = "";
		if (lang == 0) {
			tableName = "category_en";
		} else {
			tableName = "category_cn";
		}
		try {
			for (Category category : categorys) {
				executeSimpleInsert(
						"INSERT INTO " + tableName + "(category_id,category_name,category_info,linked_menu_time,ordering,service_charge) VALUES(?,?,?,?,?,?)",
						new Object[] { category.getCategory_id(), category.getCategory_name(), category.getCategory_info(), category.getLinked_menu_time(),
								category.getOrdering(), category.getService_charge() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts the dishes into dish_en when lang is 0, otherwise dish_cn, and returns the images
	 * the caller should download. It returns null when the handle is null or closed, and an empty
	 * list when neither smartmenu nor pos_download_pic is 1. For dish 42 with smartmenu 1, the
	 * list gains 42_thum.jpg from the thumbnail URL and 42.jpg from the photo URL. The row itself
	 * stores thumbnail 42_thum.jpg and photo dish_print_name_42.png.
	 */
	public ArrayList<ImageInfo> addDish(List<Dish> dishs, int lang, int smartmenu, int pos_download_pic) {
		if (null == db) {
			return null;
		}
		if (!db.isOpen()) {
			return null;
		}
		ArrayList<ImageInfo> mydownloadImages = new ArrayList<ImageInfo>();
		db.beginTransaction();
		String tableName = "";
		if (lang == 0) {
			tableName = "dish_en";
		} else {
			tableName = "dish_cn";
		}
		try {
			for (Dish d : dishs) {
				ImageInfo tmpImageInfo = null;
				String thumImgName = d.getDish_id() + "_thum.jpg";
				String ImgName = "";
				if (smartmenu == 1 || pos_download_pic == 1)
				{
					// 菜的缩略图
					tmpImageInfo = new ImageInfo();
					tmpImageInfo.setM_imagePath(d.getThumbnail());
					tmpImageInfo.setM_imageName(thumImgName);
					mydownloadImages.add(tmpImageInfo);
					// 菜的大图
					tmpImageInfo = new ImageInfo();
					tmpImageInfo.setM_imagePath(d.getPhoto());
					ImgName = d.getDish_id() + ".jpg";
					tmpImageInfo.setM_imageName(ImgName);
					mydownloadImages.add(tmpImageInfo);
				}
				// ImgName is reassigned here whether or not images were queued, so the photo
				// column always receives this png name while the download list keeps the .jpg
				// name.
				ImgName = "dish_print_name_" + d.getDish_id() + ".png";
				Log.i("PHPDB", "d.getMultiPrint()" + d.getMultiPrint() + "; d.getModifier()" + d.getModifier());
				// dish_price is bound twice so that normal_dish_price keeps the downloaded price,
				// which updateDishForReset copies back after updateDishPrice has changed
				// dish_price. is_fixcost starts as "0", and addFixCost raises it to 1.
				executeSimpleInsert(
						"INSERT INTO "
								+ tableName
								+ "(dish_id,thumbnail,photo,dish_name,category_id,dish_info,dish_price,normal_dish_price,dish_printer_id,dish_order,ordering,print_name,item_code,multi_print,modifier,discount_item,is_fixcost,is_multprint,multprint_type,multprint_item,flex_price) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { d.getDish_id(), thumImgName, ImgName, d.getDish_name(), d.getCategory_id(), d.getDish_info(), d.getDish_price(),
								d.getDish_price(), d.getPrinter_id(), d.getDish_order(), d.getOrdering(), d.getPrint_name(), d.getItemCode(),
								d.getMultiPrint(), d.getModifier(), d.getDiscountItem(), "0", d.getIs_multprint(), d.getMultprint_type(),
								d.getMultprint_item(), d.getFlex_price() });
			}
			Log.i(TAG, "mydownloadImages len = " + mydownloadImages.size());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return mydownloadImages;
	}

	/**
	 * Stores each sub-dish row, linked to its dish and its subdish group, in the language table
	 * chosen by lang; getPrintid fills the printer_id column.
	 */
	public void addSubDish(List<SubDish> subdishs, int lang) {
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		String tableName = "";
		if (lang == 0) {
			tableName = "dish_additional_en";
		} else {
			tableName = "dish_additional_cn";
		}
		try {
			for (SubDish sd : subdishs) {
				Log.i(TAG, "addSubDish::" + sd.getSubdish_id() + "::" + tableName);
				executeSimpleInsert("INSERT INTO "
						+ tableName
						+ "(subdish_id,dish_id,dish_additional_info,subdish_group,price,printer_id,print_name,item_code,order_type,ordering)  VALUES(?,?,?,?,?,?,?,?,?,?)",
						new Object[] { sd.getSubdish_id(), sd.getDish_id(), sd.getDish_additional_info(), sd.getSubdish_group(), sd.getPrice(),
								sd.getPrintid(), sd.getPrint_name(), sd.getItemCode(), sd.getOrder_type(), sd.getOrdering() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Not split by language: every combo goes to dish_combo with its price, category grouping and
	 * time and day window, all bound as text.
	 */
	public void addDishCombo(List<DishCombo> dishComboList) {
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		String tableName = "dish_combo";
		try {
			for (DishCombo dishCombo : dishComboList) {
				Log.i(TAG, "addDishCombo::" + dishCombo.getId());
				executeSimpleInsert("INSERT INTO "
						+ tableName
						+ "(id,name,price,category_id_num,category_id_group,start_time,end_time,start_day,end_day)  VALUES(?,?,?,?,?,?,?,?,?)",
						new Object[] { dishCombo.getId(), dishCombo.getName(), dishCombo.getPrice(), dishCombo.getCategory_id_num(),
								dishCombo.getCategory_id_group(), dishCombo.getStart_time(), dishCombo.getEnd_time(), dishCombo.getStart_day(),
								dishCombo.getEnd_day() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The group table is chosen by lang as elsewhere; getSelected_num fills select_num and
	 * getGroup fills groupid, so the column and getter names do not match one to one.
	 */
	public void addSubDishGroup(List<SubDishGroup> subdishgroups, int lang) {
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		Log.i(TAG, "addSubDishGroup:");
		db.beginTransaction();
		String tableName = "";
		if (lang == 0) {
			tableName = "dish_additional_group_en";
		} else {
			tableName = "dish_additional_group_cn";
		}
		try {
			for (SubDishGroup sd : subdishgroups) {
				executeSimpleInsert("INSERT INTO " + tableName
						+ "(subdish_group,group_name,select_num,ordering,linked_category,solo_print,groupid,add_price) VALUES(?,?,?,?,?,?,?,?)",
						new Object[] { sd.getSubdish_group(), sd.getSubdish_groupname(), sd.getSelected_num(), sd.getOrdering(), sd.getLinked_category(),
								sd.getSolo_print(), sd.getGroup(), sd.getAdd_price() });
				Log.i(TAG, "Ordering is " + sd.getOrdering() + "; Cateogry is " + sd.getLinked_category() + ";add_price:" + sd.getAdd_price());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * getPayment_id fills the id column and getPayment_userid fills user_id.
	 */
	public void addPayment(List<Payment> lsPayment) {
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		try {
			for (Payment payment : lsPayment) {
				executeSimpleInsert("INSERT INTO payment(id,user_id,payment_type) VALUES(?,?,?)",
						new Object[] { payment.getPayment_id(), payment.getPayment_userid(), payment.getPayment_type() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Staff rows keep the id given by the download; the value from getPwd goes into the password
	 * column through toString like every other field.
	 */
	public void addStaff(List<Staff> staffs) {
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		try {
			for (Staff staff : staffs) {
				executeSimpleInsert("INSERT INTO staff(id,userid,username,password,level) VALUES(?,?,?,?,?)",
						new Object[] { staff.getId(), staff.getUserid(), staff.getUsername(), staff.getPwd(), staff.getLevel() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Menu time windows go to menu_time_en or menu_time_cn by lang; here the table name is chosen
	 * inside the try, after the transaction has begun.
	 */
	public void addMenuTime(List<MenuTime> menutimes, int lang) {
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		try {
			String dbname = "";
			if (lang == 0) {
				dbname = "menu_time_en";
			} else {
				dbname = "menu_time_cn";
			}
			for (MenuTime menutime : menutimes) {
				executeSimpleInsert("INSERT INTO " + dbname + " (id,name,from_time,to_time,from_day,to_day) VALUES(?,?,?,?,?,?)", new Object[] {
						menutime.getId(), menutime.getName(), menutime.getFromTime(), menutime.getToTime(), menutime.getFromDay(), menutime.getToDay() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	

	/**
	 * Has no lang split and binds no id, so each row's key is whatever service_charge_time assigns
	 * for inserts that omit it.
	 */
	public void addServiceChargeTime(List<serviceChargeTime> serviceChargeTimes) {
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		try {
			String dbname = "service_charge_time";
			for (serviceChargeTime serviceChargeTime:serviceChargeTimes) {
				executeSimpleInsert("INSERT INTO " + dbname + " (name,from_time,to_time,service_charge,from_day,to_day) VALUES(?,?,?,?,?,?)", new Object[] {
						serviceChargeTime.getName(), serviceChargeTime.getFromTime(), serviceChargeTime.getToTime(), serviceChargeTime.getService_charge(), serviceChargeTime.getFrom_day(), serviceChargeTime.getTo_day()  });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores happy-hour prices per dish, with start and end times and dates, in the language table
	 * chosen by lang.
	 */
	public void addHappyHour(List<HappyHour> happyhours, int lang) {
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		try {
			String dbname = "";
			if (lang == 0) {
				dbname = "happy_hour_en";
			} else {
				dbname = "happy_hour_cn";
			}
			for (HappyHour hh : happyhours) {
				executeSimpleInsert("INSERT INTO " + dbname + " (id,user_id,dish_id,start_time,end_time,start_date,end_date,price) VALUES(?,?,?,?,?,?,?,?)",
						new Object[] { hh.getId(), hh.getUserid(), hh.getDishid(), hh.getFromTime(), hh.getToTime(), hh.getFromDay(), hh.getToDay(),
								hh.getPrice() });
				Log.i(TAG, "================== addHappyHour ==============" + hh.getId());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * For each fix_cost row it also calls updateDishIsFixcost. Those updates go through
	 * updateOrDeleteDataBySql without a transaction of their own, so they commit or roll back
	 * together with these inserts. The dishes must already be in dish_en or dish_cn for the flag
	 * to change; an unknown dish_id updates nothing.
	 */
	public void addFixCost(List<FixCost> fixCostList) {
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		try {
			String dbname = "fix_cost";
			for (FixCost fixCost : fixCostList) {
				executeSimpleInsert("INSERT INTO " + dbname + " (id,dish_id,cost_type,is_force) VALUES(?,?,?,?)",
						new Object[] { fixCost.getId(), fixCost.getDish_id(), fixCost.getCost_type(), fixCost.getIs_force() });
				Log.i(TAG, "addFixCost:" + fixCost.getId());
				updateDishIsFixcost(fixCost.getDish_id());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Sets is_fixcost to 1 for the dish in both language tables, whichever language is in use; a
	 * dish present in only one table changes only there.
	 */
	public void updateDishIsFixcost(int dishid) {
		Log.i(TAG, "updateDishIsFixcost,dishid:" + dishid);
		String tablename = "dish_en";
		String sql = "update " + tablename + " set " + "is_fixcost=1" + " where dish_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { dishid });
		tablename = "dish_cn";
		sql = "update " + tablename + " set " + "is_fixcost=1" + " where dish_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { dishid });
	}

	public void addRoom(List<Room> rooms) {
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		db.beginTransaction();
		try {
			for (Room room : rooms) {
				executeSimpleInsert("INSERT INTO room(room_id,room_name) VALUES(?,?)", new Object[] { room.getRoom_id(), room.getRoom_name() });
				Log.i(TAG, "================== room ==============" + room.getRoom_id());
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 在事务中执行带参数的语句，参数均按字符串绑定 */
	private void executeInsert(String sql, Object[] arr) {
		// Returns without doing anything when the handle is null or closed. Placeholders are
		// 1-based, so element i-1 of arr fills placeholder i, and a null element becomes an empty
		// string rather than SQL NULL. The statement is compiled before the transaction begins and
		// closed in finally, and setTransactionSuccessful is reached only if execution does not
		// throw, so a failure writes nothing. Inside a caller's transaction it nests into that
		// transaction.
		if (null == db) {
			return;
		}
		if (!db.isOpen()) {
			return;
		}
		SQLiteStatement sqlListStatment = db.compileStatement(sql);
		db.beginTransaction();
		try {
			for (int i = 1; i <= arr.length; i++) {
				Object obj = arr[i - 1];// 要插入的值
				String arg = ""; // 顺序都是字符串
				if (obj != null) {
					arg = obj.toString();
				}
				sqlListStatment.bindString(i, arg);
			}
			sqlListStatment.executeInsert();
			db.setTransactionSuccessful();
		} finally {
			sqlListStatment.close();
			db.endTransaction();
		}
	}

	/**
	 * Inserts one system_log row with ContentValues and insertOrThrow, which throws instead of
	 * returning -1 when the insert fails, and logs elapsed milliseconds under PHPDB tagged with
	 * request_md5. startTime is reset before endTransaction, so that figure measures
	 * endTransaction alone, while the final log counts from startTime1 over the whole method. db
	 * is used without a null or isOpen check.
	 */
	public void addSystemLog2(final String content,final String request_md5) {
		long startTime1=System.currentTimeMillis();
		long startTime = System.currentTimeMillis();   
		ContentValues cv = new ContentValues();
		long endTime = System.currentTimeMillis();  
		Log.i("PHPDB", "addSystemLog3:request_md5:"+request_md5+";"
		+ (endTime - startTime) + "ms");
		db.beginTransaction();
		endTime = System.currentTimeMillis();  
		Log.i("PHPDB", "beginTransaction:request_md5:"+request_md5+";"
		+ (endTime - startTime) + "ms");
	try {
		cv.put("content", content);
		db.insertOrThrow("system_log", null, cv);
		endTime = System.currentTimeMillis();  
		Log.i("PHPDB", "insertOrThrow:request_md5:"+request_md5+";"
		+ (endTime - startTime) + "ms");
		 db.setTransactionSuccessful();
		endTime = System.currentTimeMillis();  
		Log.i("PHPDB", "setTransactionSuccessful:request_md5:"+request_md5+";"
		+ (endTime - startTime) + "ms");
	} finally {
		startTime = System.currentTimeMillis();
		 db.endTransaction();
		endTime = System.currentTimeMillis();  
		Log.i("PHPDB", "endTransaction:request_md5:"+request_md5+";"
		+ (endTime - startTime) + "ms");
	}
		endTime = System.currentTimeMillis();  
		Log.i("PHPDB", "addSystemLog3 end:request_md5:"+request_md5+";"
		+ (endTime - startTime1) + "ms");
	 }
	
	/**
	 * Writes a batch of log contents in one transaction, so the batch is kept only if every insert
	 * succeeds. Each execSQL log shows the time since startTime, not the time of that statement
	 * alone. A null element is stored as the text "null" by toStringArgs, and an empty list
	 * commits nothing.
	 */
	public void addSystemLog4(final ArrayList<String> SystemLogSqlArr,final String request_md5) {
		long startTime1 = System.currentTimeMillis();   
		long startTime = System.currentTimeMillis();
		long endTime = System.currentTimeMillis();
		db.beginTransaction();
		endTime = System.currentTimeMillis();  
		Log.i("PHPDB", "addSystemLog4,beginTransaction:request_md5:"+request_md5+";"
		+ (endTime - startTime) + "ms");
	try {
		for(String content:SystemLogSqlArr){
			String sql = "INSERT INTO system_log(content) VALUES(?)";
			Log.i(TAG, "sql:"+sql);
			db.execSQL(sql, toStringArgs(new Object[] { content }));
			long endTime2 = System.currentTimeMillis();
			Log.i("PHPDB", "addSystemLog4,execSQL:"
					+ (endTime2 - startTime) + "ms");
		}
		db.setTransactionSuccessful();
		 endTime = System.currentTimeMillis();  
			Log.i("PHPDB", "addSystemLog4 setTransactionSuccessful:"
			+ (endTime - startTime) + "ms");
	} finally {
		startTime = System.currentTimeMillis();
		 db.endTransaction();
		endTime = System.currentTimeMillis();  
		Log.i("PHPDB", "addSystemLog4 endTransaction:request_md5:"+request_md5+";"
		+ (endTime - startTime) + "ms");
	}
		endTime = System.currentTimeMillis();  
		Log.i("PHPDB", "addSystemLog4 end:request_md5:"+request_md5+";"
		+ (endTime - startTime1) + "ms");
	 }
	
	
	/**
	 * Does the same ContentValues insert as the two-argument addSystemLog2, but on a new thread,
	 * and returns at once, so the caller neither waits for the row nor hears of a failure. An
	 * exception from insertOrThrow rolls the insert back in endTransaction and then propagates out
	 * of run on that thread.
	 */
	public void addSystemLog3(final String content,final String request_md5){
		new Thread(new Runnable() {
			@Override
			public void run() {
				long startTime1=System.currentTimeMillis();
				long startTime = System.currentTimeMillis();   
				ContentValues cv = new ContentValues();
				long endTime = System.currentTimeMillis();  
				Log.i("PHPDB", "addSystemLog3:request_md5:"+request_md5+";"
				+ (endTime - startTime) + "ms");
				db.beginTransaction();
				endTime = System.currentTimeMillis();  
				Log.i("PHPDB", "beginTransaction:request_md5:"+request_md5+";"
				+ (endTime - startTime) + "ms");
			try {
				cv.put("content", content);
				db.insertOrThrow("system_log", null, cv);
				endTime = System.currentTimeMillis();  
				Log.i("PHPDB", "insertOrThrow:request_md5:"+request_md5+";"
				+ (endTime - startTime) + "ms");
				 db.setTransactionSuccessful();
				endTime = System.currentTimeMillis();  
				Log.i("PHPDB", "setTransactionSuccessful:request_md5:"+request_md5+";"
				+ (endTime - startTime) + "ms");
			} finally {
				startTime = System.currentTimeMillis();
				 db.endTransaction();
				endTime = System.currentTimeMillis();  
				Log.i("PHPDB", "endTransaction:request_md5:"+request_md5+";"
				+ (endTime - startTime) + "ms");
			}
				endTime = System.currentTimeMillis();  
				Log.i("PHPDB", "addSystemLog3 end:request_md5:"+request_md5+";"
				+ (endTime - startTime1) + "ms");
			}
		  }).start();
	}

	/** 每个参数按字符串绑定，null 绑定为 "null" */
	private Object[] toStringArgs(Object[] arr) {
		// Builds a new array of the same length, leaving arr unchanged, and execSQL then binds
		// each entry as text; an empty array gives an empty one, while a null arr throws at
		// arr.length.
		Object[] args = new Object[arr.length];
		for (int i = 0; i < arr.length; i++) {
			args[i] = String.valueOf(arr[i]);
		}
		return args;
	}
	
	/**
	 * Runs one statement through execSQL in its own transaction after converting every argument
	 * with toStringArgs, so nulls are stored as "null", not the empty string executeInsert uses.
	 * It checks neither null nor isOpen on db. The numbered PHPDB logs give cumulative
	 * milliseconds since entry at each step: begin, execute, mark successful, end, and exit.
	 */
	private void executeSimpleInsert2(String sql, Object[] bindArgs){
		long startTime = System.currentTimeMillis();   
 
		 db.beginTransaction();
			long endTime = System.currentTimeMillis();
			Log.i("PHPDB", "executeSimpleInsert 1:" + (endTime - startTime) + "ms");
		 try {
			db.execSQL(sql, toStringArgs(bindArgs));
			endTime = System.currentTimeMillis();  
			Log.i("PHPDB", "executeSimpleInsert 2:" + (endTime - startTime) + "ms");
		 db.setTransactionSuccessful();
			endTime = System.currentTimeMillis();  
			Log.i("PHPDB", "executeSimpleInsert 3:" + (endTime - startTime) + "ms");
		 } finally {
			 db.endTransaction();
			 endTime = System.currentTimeMillis();  
				Log.i("PHPDB", "executeSimpleInsert 4:" + (endTime - startTime) + "ms");
		 }
		 endTime = System.currentTimeMillis();  
			Log.i("PHPDB", "executeSimpleInsert 5:" + (endTime - startTime) + "ms");
	 }

	/** 执行带参数的语句（不开启事务），参数均按字符串绑定 */
	private void executeSimpleInsert(String sql, Object[] arr) {
		// Binds the same way as executeInsert, with 1-based placeholders and null as an empty
		// string, but opens no transaction and does not check db. The bulk methods call it inside
		// their own transactions, where a throw here aborts the whole batch; called on its own,
		// SQLite commits the single statement by itself.
		SQLiteStatement sqlListStatment = db.compileStatement(sql);
		try {
			for (int i = 1; i <= arr.length; i++) {
				Object obj = arr[i - 1];// 要插入的值
				String arg = ""; // 顺序都是字符串
				if (obj != null) {
					arg = obj.toString();
				}
				sqlListStatment.bindString(i, arg);
			}
			sqlListStatment.executeInsert();
		} finally {
			sqlListStatment.close();
		}
	}

	/** 新增服员打卡信息 */
	public void addStaffClock(int uid, String staffname, int staffid, String status, String datetime) {
		executeInsert("INSERT INTO staffclock(userid,staffname,staffid,status,date_time) VALUES(?,?,?,?,?)", new Object[] { uid, staffname, staffid,
				status, datetime });
	}

	/** 删除打卡信息 */
	public void deleteStaffClock(int id) {
		Log.i(TAG, "deleteStaffClock:" + id);
		updateOrDeleteDataBySql("delete from staffclock where id=?", new Object[] { id });
	}

	/** 新增付款记录 */
	public void addQuickOrderPay(OrderPay orderPay) {
		// Money fields go through ToBD and are rounded to decimalpos, unlike addOrderPay, which
		// stores the BigDecimal text as given. This variant also writes deviceid, change,
		// total_due, the membership id and coupon, and it does not first look for an existing row
		// for the order.
		executeInsert(
				"INSERT INTO orderpay(order_id,table_id,total_price,people_num,discount,payway,status,tips,order_datetime,user,service_charge,start_time,discount_value,last_value, deviceid,change,total_due,memebership_id, servicediscount, coupon, point) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { orderPay.getOrder_id(), orderPay.getTable_id(), ToBD(orderPay.getTotal_price()), orderPay.getPeople_num(),
						orderPay.getDiscount(), orderPay.getPayway(), orderPay.getStatus(), ToBD(orderPay.getTips()), orderPay.getOrder_datetime(),
						orderPay.getUser(), ToBD(orderPay.getService_charge()), orderPay.getStart_time(), ToBD(orderPay.getDiscount_value()),
						ToBD(orderPay.getLast_value()), orderPay.getDeviceId(), ToBD(orderPay.getChange()), ToBD(orderPay.getTotal_due()),
						orderPay.getMembership_id(), orderPay.getServicediscount(), ToBD(orderPay.getCoupon()), orderPay.getPoint()

				});
		Log.i(TAG, "addQuickOrderPay::" + orderPay.getOrder_id());
	}

	/** 更新付款记录 */
	public void updateQuickOrderPay(OrderPay orderPay) {
		// Rewrites every orderpay column for the order in one statement: the 21 SET values come
		// first in SET order, then orderId for the WHERE placeholder. discount_real is the one
		// amount not passed through ToBD, and a null one becomes an empty string in executeInsert.
		String orderId = orderPay.getOrder_id();
		String sql = "update orderpay set table_id = ?," + "total_price = ?," + "people_num = ?," + "discount = ?," + "payway = ?," + "status = ?,"
				+ "tips = ?," + "order_datetime = ?," + "user = ?," + "service_charge = ?," + "start_time = ?," + "discount_value = ?,"
				+ "last_value = ?," + "deviceid = ?," + "change = ?," + "total_due = ?," + "memebership_id = ?," + "servicediscount = ?,"
				+ "coupon = ?," + "point = ?," + "discount_real=?" + " where order_id = ? ";
		executeInsert(
				sql,
				new Object[] { orderPay.getTable_id(), ToBD(orderPay.getTotal_price()), orderPay.getPeople_num(), orderPay.getDiscount(),
						orderPay.getPayway(), orderPay.getStatus(), ToBD(orderPay.getTips()), orderPay.getOrder_datetime(), orderPay.getUser(),
						ToBD(orderPay.getService_charge()), orderPay.getStart_time(), ToBD(orderPay.getDiscount_value()), ToBD(orderPay.getLast_value()),
						orderPay.getDeviceId(), ToBD(orderPay.getChange()), ToBD(orderPay.getTotal_due()), orderPay.getMembership_id(),
						orderPay.getServicediscount(), ToBD(orderPay.getCoupon()), orderPay.getPoint(), orderPay.getDiscountReal(), orderId });
		Log.i(TAG, "updateQuickOrderPay::" + orderId);
	}

	/** 查询某个order_id的记录条数 */
	public Cursor queryTheCursor_CountOrderPay(String orderid) {
		// Returns an open cursor with a single cnt column; the caller owns it and must close it,
		// as GetCountOrderPay does.
		Cursor c = db.rawQuery("SELECT count(1) as cnt FROM orderpay where order_id=?", new String[] { orderid });
		return c;
	}

	/** 查询orderpay中某个order_id的记录条数 */
	public int GetCountOrderPay(String orderid) {
		// Reads cnt from the first row and closes the cursor in finally on every path; an
		// aggregate with no GROUP BY yields one row even when nothing matches, so an unknown order
		// id gives a count of 0 through that row.
		Cursor c = queryTheCursor_CountOrderPay(orderid);
		try {
			if (c.moveToNext()) {
				return c.getInt(c.getColumnIndex("cnt"));
			} else {
				return 0;
			}
		} finally {
			c.close();
		}
	}

	/** 付款 */
	public int addOrderPay(OrderPay orderPay) {
		// Inserts at most one orderpay row per order id: when GetCountOrderPay finds any row it
		// returns 0 without writing, otherwise it inserts and returns 1. A null discount_real or
		// coupon becomes 0, and a null order_code, table_name, discount_type or coupon_name
		// becomes an empty string. The remaining amounts are bound from their BigDecimal text
		// without ToBD rounding.
		int count = GetCountOrderPay(orderPay.getOrder_id());
		Log.i(TAG, "addOrderPay::" + orderPay.getOrder_id() + ",,," + count + ";service discount:" + orderPay.getServicediscount());
		if (count > 0) {// 已存在了这个订单付款信息，就不再插入了
			return 0;
		} else {
			BigDecimal discount_real = new BigDecimal(0);
			if (orderPay.getDiscountReal() != null) {
				discount_real = orderPay.getDiscountReal();
			}
			Log.i(TAG, "discount_real:" + discount_real);
			String order_code = "";
			if (orderPay.getOrder_code() != null)
				order_code = orderPay.getOrder_code();
			Log.i(TAG, "addOrderPay:" + order_code);
			String table_name = "";
			if (orderPay.getTable_name() != null)
				table_name = orderPay.getTable_name();
			String discount_type = "";
			if (orderPay.getDiscount_type() != null)
				discount_type = orderPay.getDiscount_type();
			BigDecimal coupon = new BigDecimal(0);
			if (orderPay.getCoupon() != null)
				coupon = orderPay.getCoupon();
			String coupon_name = "";
			if (orderPay.getCoupon_name() != null)
				coupon_name = orderPay.getCoupon_name();

			executeInsert(
					"INSERT INTO orderpay(order_id,table_id,total_price,people_num,discount,payway,status,tips,order_datetime,user,service_charge,start_time,discount_value,last_value,servicediscount, point,discount_real,order_code,table_name,discount_type,coupon,coupon_name) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { orderPay.getOrder_id(), orderPay.getTable_id(), orderPay.getTotal_price(), orderPay.getPeople_num(),
							orderPay.getDiscount(), orderPay.getPayway(), orderPay.getStatus(), orderPay.getTips(), orderPay.getOrder_datetime(),
							orderPay.getUser(), orderPay.getService_charge(), orderPay.getStart_time(), orderPay.getDiscount_value(),
							orderPay.getLast_value(), orderPay.getServicediscount(), orderPay.getPoint(), discount_real, order_code, table_name,
							discount_type, coupon, coupon_name });
			Log.i(TAG, "addOrderPay::" + orderPay.getOrder_id() + ",," + orderPay.getPeople_num());
			return 1;
		}
	}

	/** 插入分单支付记录 */
	public int addSplitOrderPay(OrderPay orderPay) {
		// Unlike addOrderPay, it does not look for an existing row before inserting and always
		// returns 1. It leaves discount_type, coupon and coupon_name out of the insert.
		Log.i(TAG, "addSplitOrderPay::" + orderPay.getOrder_id() + ";service discount:" + orderPay.getServicediscount());
		BigDecimal discount_real = new BigDecimal(0);
		if (orderPay.getDiscountReal() != null) {
			discount_real = orderPay.getDiscountReal();
		}
		Log.i(TAG, "discount_real:" + discount_real);
		String order_code = "";
		if (orderPay.getOrder_code() != null)
			order_code = orderPay.getOrder_code();
		Log.i(TAG, "addOrderPay:" + order_code);
		String table_name = "";
		if (orderPay.getTable_name() != null)
			table_name = orderPay.getTable_name();
		executeInsert(
				"INSERT INTO orderpay(order_id,table_id,total_price,people_num,discount,payway,status,tips,order_datetime,user,service_charge,start_time,discount_value,last_value,servicediscount, point,discount_real,order_code,table_name) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { orderPay.getOrder_id(), orderPay.getTable_id(), orderPay.getTotal_price(), orderPay.getPeople_num(), orderPay.getDiscount(),
						orderPay.getPayway(), orderPay.getStatus(), orderPay.getTips(), orderPay.getOrder_datetime(), orderPay.getUser(),
						orderPay.getService_charge(), orderPay.getStart_time(), orderPay.getDiscount_value(), orderPay.getLast_value(),
						orderPay.getServicediscount(), orderPay.getPoint(), discount_real, order_code, table_name });
		Log.i(TAG, "addOrderPay::" + orderPay.getOrder_id() + ",," + orderPay.getPeople_num());
		return 1;
	}

	/** 插入分单记录 */
	public void addOrderSplit(OrderSplit ordersplit) {
		// Stores one split share of an order. The dish id string from getM_dish_idstrs is saved as
		// given in dish_idstrs, the money fields go through ToBD, and coupon and point are passed
		// without rounding.
		String seqstrs = ordersplit.getM_dish_idstrs();
		String oid = ordersplit.getM_order_id();
		Log.i(TAG, "addOrderSplit" + oid);
		executeInsert(
				"INSERT INTO ordersplit(order_id,personnum,dish_idstrs,price,dishprice, payway, order_datetime, serviceprice,vatprice,tips,total_due,change,memebership_id,coupon, point) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { oid, ordersplit.getM_personnum(), seqstrs, ToBD(ordersplit.getM_price()), ToBD(ordersplit.getM_dishprice()),
						ordersplit.getM_payway(), ordersplit.getM_ordertime(), ToBD(ordersplit.getM_serviceprice()), ToBD(ordersplit.getM_vatprice()),
						ToBD(ordersplit.getM_tips()), ToBD(ordersplit.getM_totaldue()), ToBD(ordersplit.getM_change()),
						ordersplit.getMembership_id(), ordersplit.getCoupon(), ordersplit.getPoint() });
	}

	/**
	 * Each detail goes through addOrderDetail, which commits in its own transaction, so if one
	 * throws, the rows inserted before it stay and the rest are not attempted.
	 */
	public void addMutilOrderDetail(ArrayList<OrderDetail> ls) {
		for (OrderDetail od : ls) {
			addOrderDetail(od);
		}
	}

	/** 新增订单分组记录 */
	public void addOrderGroup(OrderGroup orderGroup) {
		// Goes through executeSimpleInsert2, so a null field such as device_id is stored as the
		// text "null".
		Log.i(TAG, "addOrderGroup");
		String sql = "INSERT INTO ordergroup(groupid,order_id,date_time,device,device_id)" + "VALUES(?,?,?,?,?);";
		Log.i("PHPDB", "addOrderGroup sql:" + sql);
		executeSimpleInsert2(sql, new Object[] { orderGroup.getGroupid(), orderGroup.getOrder_id(), orderGroup.getDate_time(), orderGroup.getDevice(),
				orderGroup.getDevice_id() });
	}

	/** 新增点菜记录 */
	public void addOrderDetail(OrderDetail orderDetail) {
		// Normalises three optional fields first: discount_item defaults to "No", and device and
		// parent_md5 default to empty strings, whenever they are null or empty. splitnumber is
		// always written as 0 and later raised by updateOrderDetail_splitnum. Any other null field
		// reaches executeSimpleInsert2 and is stored as the text "null". num is not bound here,
		// unlike in addOrderDetail3.
		String discount_item = "No";
		if (orderDetail.getDiscountItem() != null && !orderDetail.getDiscountItem().isEmpty()) {
			discount_item = orderDetail.getDiscountItem();
		}
		String device = "";
		if (orderDetail.getDevice() != null && !orderDetail.getDevice().isEmpty())
			device = orderDetail.getDevice();

		String parent_md5 = "";
		if (orderDetail.getParent_md5() != null && !orderDetail.getParent_md5().isEmpty())
			parent_md5 = orderDetail.getParent_md5();
		Log.i(TAG, "parent_md5:" + parent_md5);

		// 25 columns and 25 placeholders; the value array below must follow the same order when a
		// column is added or moved.
		String sql = "INSERT INTO orderdetail(order_id,seq,dish_id,dish_name,dish_printer_id,dish_memo,dish_price,price,dish_additons,dish_additionsIds,dish_additonsNum, number,splitnumber,dish_discount,dish_discount_real,status,dish_addition_price, extra_price, start_time,discount_item,md5_sign,is_fixcost,device,is_combo,parent_md5)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		Log.i("PHPDB", "addOrderDetail sql:" + sql);
		executeSimpleInsert2(sql, new Object[] { orderDetail.getOrder_id(), orderDetail.getSeq(), orderDetail.getDish_id(),
				orderDetail.getDish_name(), orderDetail.getDish_printid(), orderDetail.getDish_memo(), orderDetail.getDish_price(),
				orderDetail.getPrice(), orderDetail.getDish_additons(), orderDetail.getDish_addtionids(), orderDetail.getDish_additonsNum(),
				orderDetail.getNumber(), 0, orderDetail.getDish_discount(), orderDetail.getDish_discount_real(), orderDetail.getStatus(),
				orderDetail.getDish_addition_price(), orderDetail.getExtra_price(), orderDetail.getStart_time(), discount_item,
				orderDetail.getMd5_sign(), orderDetail.getIs_fixcost(), device, orderDetail.getIs_combo(), parent_md5 });
	}

	/**
	 * Runs a narrower insert on a new thread and returns before it happens. dish_additonsNum,
	 * dish_discount_real, is_fixcost, device, is_combo and parent_md5 are not written, so rows
	 * from this variant lack those values.
	 */
	public void addOrderDetail2(final OrderDetail orderDetail) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String discount_item = "No";
				if (orderDetail.getDiscountItem() != null && !orderDetail.getDiscountItem().isEmpty()) {
					discount_item = orderDetail.getDiscountItem();
				}
				String sql = "INSERT INTO orderdetail(order_id,seq,dish_id,dish_name,dish_printer_id,dish_memo,dish_price,price,dish_additons,dish_additionsIds, number,splitnumber,dish_discount,status,dish_addition_price, extra_price, start_time,discount_item,md5_sign)"
						+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
				Log.i("PHPDB", "addOrderDetail sql:" + sql);
				executeSimpleInsert2(sql, new Object[] { orderDetail.getOrder_id(), orderDetail.getSeq(), orderDetail.getDish_id(),
						orderDetail.getDish_name(), orderDetail.getDish_printid(), orderDetail.getDish_memo(), orderDetail.getDish_price(),
						orderDetail.getPrice(), orderDetail.getDish_additons(), orderDetail.getDish_addtionids(), orderDetail.getNumber(), 0,
						orderDetail.getDish_discount(), orderDetail.getStatus(), orderDetail.getDish_addition_price(), orderDetail.getExtra_price(),
						orderDetail.getStart_time(), discount_item, orderDetail.getMd5_sign() });
			}
		}).start();
	}
	

	/**
	 * Applies the same defaults as addOrderDetail, but binds getNum into the num column so the row
	 * gets the given number; dish_discount_real is not written here.
	 */
	public void addOrderDetail3(OrderDetail orderDetail) {
		Log.i(TAG, "addOrderDetail3");
		String discount_item = "No";
		if (orderDetail.getDiscountItem() != null && !orderDetail.getDiscountItem().isEmpty()) {
			discount_item = orderDetail.getDiscountItem();
		}
		String device = "";
		if (orderDetail.getDevice() != null && !orderDetail.getDevice().isEmpty())
			device = orderDetail.getDevice();
		
		String parent_md5 = "";
		if (orderDetail.getParent_md5() != null  && !orderDetail.getParent_md5().isEmpty())
			parent_md5 = orderDetail.getParent_md5();
		Log.i(TAG, "parent_md5:" + parent_md5);

		String sql = "INSERT INTO orderdetail(num,order_id,seq,dish_id,dish_name,dish_printer_id,dish_memo,dish_price,price,dish_additons,dish_additionsIds,dish_additonsNum, number,splitnumber,dish_discount,status,dish_addition_price, extra_price, start_time,discount_item,md5_sign,is_fixcost,device,is_combo,parent_md5)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		Log.i("PHPDB", "addOrderDetail3 sql:" + sql);
		executeSimpleInsert2(sql, new Object[] { orderDetail.getNum(), orderDetail.getOrder_id(), orderDetail.getSeq(), orderDetail.getDish_id(),
				orderDetail.getDish_name(), orderDetail.getDish_printid(), orderDetail.getDish_memo(), orderDetail.getDish_price(),
				orderDetail.getPrice(), orderDetail.getDish_additons(), orderDetail.getDish_addtionids(), orderDetail.getDish_additonsNum(),
				orderDetail.getNumber(), 0, orderDetail.getDish_discount(), orderDetail.getStatus(), orderDetail.getDish_addition_price(),
				orderDetail.getExtra_price(), orderDetail.getStart_time(), discount_item, orderDetail.getMd5_sign(), orderDetail.getIs_fixcost(),
				device, orderDetail.getIs_combo(), parent_md5 });
	}

	/** 新增点菜记录（参数绑定） */
	public void addSelfOrderDetail(OrderDetail orderDetail) {
		// Uses executeInsert, so null fields become empty strings, and it rounds the four price
		// fields with ToBD; discount_item, staffid and device are not written.
		executeInsert(
				"INSERT INTO orderdetail(order_id,seq,dish_id,dish_name,dish_printer_id,dish_memo,dish_price,price,dish_additons,dish_additionsIds, number,splitnumber,dish_discount,status,dish_addition_price, extra_price, start_time,md5_sign) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { orderDetail.getOrder_id(), orderDetail.getSeq(), orderDetail.getDish_id(), orderDetail.getDish_name(),
						orderDetail.getDish_printid(), orderDetail.getDish_memo(), ToBD(orderDetail.getDish_price()), ToBD(orderDetail.getPrice()),
						orderDetail.getDish_additons(), orderDetail.getDish_addtionids(), orderDetail.getNumber(), 0, orderDetail.getDish_discount(),
						orderDetail.getStatus(), ToBD(orderDetail.getDish_addition_price()), ToBD(orderDetail.getExtra_price()),
						orderDetail.getStart_time(), orderDetail.getMd5_sign() });
	}

	/**
	 * Inserts a whole list in one transaction on the shared handle, so either every detail is
	 * stored or none is. It binds staffid, which addOrderDetail does not, but not device or
	 * parent_md5. There is no isOpen check, and a null list throws inside the try, which rolls
	 * back.
	 */
	public void addOrderDetailAll(ArrayList<OrderDetail> OrderDetails) {
		db.beginTransaction();
		try {
			for (OrderDetail orderDetail : OrderDetails) {
				String discount_item = "No";
				if (orderDetail.getDiscountItem() != null && !orderDetail.getDiscountItem().isEmpty()) {
					discount_item = orderDetail.getDiscountItem();
				}
				String sql = "INSERT INTO orderdetail(order_id,seq,dish_id,dish_name,dish_printer_id,dish_memo,dish_price,price,dish_additons,dish_additionsIds, number,splitnumber,dish_discount,status,dish_addition_price, extra_price, start_time,discount_item,staffid,md5_sign)"
						+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
				Log.i("PHPDB", "addOrderDetail sql:" + sql);
				db.execSQL(sql, toStringArgs(new Object[] { orderDetail.getOrder_id(), orderDetail.getSeq(), orderDetail.getDish_id(),
						orderDetail.getDish_name(), orderDetail.getDish_printid(), orderDetail.getDish_memo(), orderDetail.getDish_price(),
						orderDetail.getPrice(), orderDetail.getDish_additons(), orderDetail.getDish_addtionids(), orderDetail.getNumber(), 0,
						orderDetail.getDish_discount(), orderDetail.getStatus(), orderDetail.getDish_addition_price(), orderDetail.getExtra_price(),
						orderDetail.getStart_time(), discount_item, orderDetail.getStaffid(), orderDetail.getMd5_sign() }));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Runs addSelfOrderDetail's insert on a new thread; the caller regains control before the row
	 * exists and is not told if it fails.
	 */
	public void addSelfOrderDetail2(final OrderDetail orderDetail) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				executeInsert(
						"INSERT INTO orderdetail(order_id,seq,dish_id,dish_name,dish_printer_id,dish_memo,dish_price,price,dish_additons,dish_additionsIds, number,splitnumber,dish_discount,status,dish_addition_price, extra_price, start_time,md5_sign) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { orderDetail.getOrder_id(), orderDetail.getSeq(), orderDetail.getDish_id(), orderDetail.getDish_name(),
								orderDetail.getDish_printid(), orderDetail.getDish_memo(), ToBD(orderDetail.getDish_price()), ToBD(orderDetail.getPrice()),
								orderDetail.getDish_additons(), orderDetail.getDish_addtionids(), orderDetail.getNumber(), 0,
								orderDetail.getDish_discount(), orderDetail.getStatus(), ToBD(orderDetail.getDish_addition_price()),
								ToBD(orderDetail.getExtra_price()), orderDetail.getStart_time(), orderDetail.getMd5_sign() });
			}
		}).start();
	}

	/** 新增用户表记录 */
	public void addAdmin(Admin admin) {
		executeInsert("INSERT INTO admin(user_id,dev,ord,email) VALUES(?,?,?,?)", new Object[] { admin.getUserid(), admin.getDev(), admin.getOrd(),
				admin.getEmail() });
	}

	/** ui设置 */
	public void addUiset(String pwd, int time, int clock, int tablesizepercent, int modelclock, int mainprintid, int uploadclock) {
		// The uiset setters below have no WHERE clause, so they change every row this insert adds
		// to.
		executeInsert(
				"INSERT INTO uiset(pwd,time,clock,tablesizepercent,modelclock,mainprintid,uploadclock) VALUES(?,?,?,?,?,?,?)",
				new Object[] { pwd, time, clock, tablesizepercent, modelclock, mainprintid, uploadclock });
	}

	/** 限额设置 */
	public void addCashLevel(int id, double cash_level, double credit_card_level, double tips_level) {
		// The updateCashLevel methods later target only the row with id 1, so they reach this row
		// only when id is 1.
		executeInsert("INSERT INTO cash_level(id,cash_level,credit_card_level,tips_level) VALUES(?,?,?,?)", new Object[] { id, cash_level,
				credit_card_level, tips_level });
	}

	/** 添加上缴下缴款项 */
	public void addSpecialPayment(SpecialPayment specialPayment) {
		executeInsert("INSERT INTO special_payment(type,cash,reason,pdate) VALUES(?,?,?,?)",
				new Object[] { specialPayment.getType(), specialPayment.getCash(), specialPayment.getReason(), specialPayment.getPdate() });
	}

	/** 删除上缴下缴款项 */
	public void deleteSpecialPayment() {
		updateOrDeleteDataBySql("delete from special_payment", null);
	}

	/** 删除上缴下缴款项为 id 的款项 */
	public void deleteSpecialPaymentById(int id) {
		Log.i(TAG, "deleteSpecialPaymentById:" + id);
		updateOrDeleteDataBySql("delete from special_payment where id = " + id, null);
	}

	/**
	 * Deletes the orderdetail rows before their orderpay rows because the first statement finds
	 * the orders through a subquery on orderpay; in the reverse order the subquery would match
	 * nothing and those details would remain. Only orders with table_id -2 and status below 2 are
	 * removed.
	 */
	public void deleteSelfOrderPay() {
		updateOrDeleteDataBySql("delete from orderdetail where order_id in (select order_id from orderpay where table_id=-2 and status<2)", null);
		updateOrDeleteDataBySql("delete from orderpay where table_id=-2 and status<2", null);
	}

	public void addTakeaway(Takeaway takeaway) {
		executeInsert(
				"INSERT INTO takeaway(m_tableid, number, address, name, title, phone, email, result, order_id, takeorder, delivery_type) VALUES(?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { takeaway.getM_tableid(), takeaway.getNumber(), takeaway.getAddress(), takeaway.getName(), takeaway.getTitle(),
						takeaway.getPhone(), takeaway.getEmail(), takeaway.getResult(), takeaway.getOrderId(), takeaway.getTakeorder(),
						takeaway.getDelivery_type() });
	}

	/**
	 * Binds the given contact id, whereas addTakeawayContact2 leaves id out of the insert.
	 */
	public void addTakeawayContact(Takeaway takeaway) {
		Log.i(TAG, "addTakeawayContact");
		executeInsert("INSERT INTO takeaway_contact(id, phone,name,title,address ) VALUES(?,?,?,?,?)",
				new Object[] { takeaway.getContactId(), takeaway.getPhone(), takeaway.getName(), takeaway.getTitle(), takeaway.getAddress() });
	}

	public void addTakeawayContact2(Takeaway takeaway) {
		Log.i(TAG, "addTakeawayContact2");
		executeInsert("INSERT INTO takeaway_contact(phone,name,title,address ) VALUES(?,?,?,?)",
				new Object[] { takeaway.getPhone(), takeaway.getName(), takeaway.getTitle(), takeaway.getAddress() });
	}

	public void addNewTakeawayContact(Takeaway takeaway) {
		Log.i(TAG, "addNewTakeawayContact");
		executeInsert("INSERT INTO new_takeaway_contact(id, phone,name,title,address ) VALUES(?,?,?,?,?)",
				new Object[] { takeaway.getContactId(), takeaway.getPhone(), takeaway.getName(), takeaway.getTitle(), takeaway.getAddress() });
	}

	public void deleteNewTakeawayContact() {
		updateOrDeleteDataBySql("DELETE FROM new_takeaway_contact", null);
	}

	public void deleteNewTakeawayContactById(int id) {
		Log.i(TAG, "deleteNewTakeawayContactById:" + id);
		updateOrDeleteDataBySql("DELETE FROM new_takeaway_contact where id = " + id, null);
	}

	/**
	 * Besides emptying takeaway_contact, it deletes that table's entry in sqlite_sequence, the
	 * SQLite table holding AUTOINCREMENT counters, so ids assigned afterwards start again from 1
	 * instead of continuing from the highest id ever used.
	 */
	public void deletetakeawayContact() {
		updateOrDeleteDataBySql("DELETE FROM takeaway_contact", null);
		updateOrDeleteDataBySql("delete from sqlite_sequence where name='takeaway_contact'", null);
	}

	/** 新增员工打卡 */
	public void addAttence(Attence attence) {
		executeInsert("INSERT INTO attence (uid,date_in) VALUES(?,?)", new Object[] { attence.getUid(), attence.getDate_in() });
	}

	/** 添加副屏 */
	public void addDisplay(String displayid, String displayip, int displaytype, String devicecode, String deviceip) {
		// displaytype is bound after devicecode, following the column list rather than the
		// parameter order.
		executeInsert("INSERT INTO displaydevice(displayid,displayip,devicecode,displaytype,deviceip) VALUES(?,?,?,?,?)", new Object[] { displayid,
				displayip, devicecode, displaytype, deviceip });
	}

	/** 同一副屏类型，只绑定一个 */
	public void clearRepeatDisplay(String devicecode, int displaytype) {
		// Unbinds every displaydevice row that this device currently holds for this display type:
		// devicecode and deviceip are cleared and displaytype is set to "0". A following
		// bindDisplay then leaves a single binding for that device and type.
		String sql = "update displaydevice set devicecode = ? , displaytype = ? , deviceip = ? where devicecode = ? and displaytype = ? ";
		updateOrDeleteDataBySql(sql, new Object[] { "", "0", "", devicecode, "" + displaytype });
	}

	/** 更新副屏绑定 */
	public void bindDisplay(String displayid, int displaytype, String devicecode, String deviceip) {
		// Matches on displayid only, so whatever device, type and IP the row had before are
		// replaced.
		String sql = "update displaydevice set devicecode = ? , displaytype = ? , deviceip = ? where displayid = ?";
		updateOrDeleteDataBySql(sql, new Object[] { devicecode, displaytype, deviceip, displayid });
	}

	/**
	 * Runs one statement that returns no rows on the shared handle, with no transaction of its
	 * own, so inside a caller's transaction it commits or rolls back with it. When the handle is
	 * null or closed it only logs and returns, and the caller is not told. A null or empty
	 * bindArgs binds nothing; otherwise every element must be non-null, since toString is called
	 * on it, and is bound as text. The timing log covers the skip path too.
	 */
	private void updateOrDeleteDataBySql(String sql, Object[] bindArgs) {
		long startTime = System.currentTimeMillis();
		if (db == null || !db.isOpen()) {
			Log.i(TAG, "database has closed");
		} else {
			// Compiled on every call and closed in finally even when binding or execution throws.
			SQLiteStatement statement = db.compileStatement(sql);
			try {
				if (bindArgs != null) {
					final int size = bindArgs.length;
					for (int i = 0; i < size; i++) {
						// SQLite placeholders are 1-based, hence i + 1.
						statement.bindString(i + 1, bindArgs[i].toString());
					}
				}
				statement.execute();
			} finally {
				statement.close();
			}
		}
		long endTime = System.currentTimeMillis();
		Log.i("PHPDB", "updateOrDeleteDataBySql Time:" + (endTime - startTime) + "ms");
	}

	/** 更新mytable的status */
	public void updateMyTable(int tableid, int status, int groupNo) {
		// Sets a table's status and group in one statement; updateMyTableForReset later finds
		// tables by this table_group value.
		String sql = "update mytable set table_status=?, table_group=? where table_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { status, groupNo, tableid });
	}

	/** 更新mytable的名称 */
	public void updateMyTablename(int tableid, String table_name) {
		Log.i(TAG, "updateMyTablename:" + tableid + ";" + table_name);
		String sql = "update mytable set table_name=? where table_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { table_name, tableid });
	}

	/** 更新mytable的名称 */
	public void updateMyTablenameAndRelate(int tableid, String table_name, int relate_tableid) {
		Log.i(TAG, "updateMyTablenameAndRelate:" + tableid + ";" + table_name + ";relate_tableid:" + relate_tableid);
		String sql = "update mytable set table_name=?,relate_tableid=? where table_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { table_name, relate_tableid, tableid });
	}

	/** 更新mytable */
	public void updateMyTablenameRelate(int tableid, int relate_tableid) {
		Log.i(TAG, "updateMyTablenameAndRelate:" + tableid + ";relate_tableid:" + relate_tableid);
		String sql = "update mytable set relate_tableid=? where table_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { relate_tableid, tableid });
	}

	/** 删除追加的桌号 */
	public void deleteAppendTable(int tableid) {
		// Only a row with is_append = 1 is removed, so a row with this id whose is_append has any
		// other value is kept.
		Log.i(TAG, "deleteAppendTable:" + tableid);
		String sql = "delete from mytable where table_id = ? and is_append = 1";
		updateOrDeleteDataBySql(sql, new Object[] { tableid });
	}

	/** 重置同组桌台状态为 0 */
	public void updateMyTableForReset(int groupNo) {
		// Clears the order state of every table in the group at once, returning status, group,
		// order id, group names, activation code and order status to 0 or empty. A group of 0 also
		// matches every table that is already reset.
		String sql = "update mytable set table_status=0, table_group=0, order_id=0, group_names='', table_activation_code='', order_status=0  where table_group=?";
		updateOrDeleteDataBySql(sql, new Object[] { groupNo });
	}

	/** 重置单个桌台状态为 0 */
	public void updateMyTableForResetByTableid(int tableId) {
		// The same reset as updateMyTableForReset, but for one table id; other tables in its group
		// keep their values.
		Log.i(TAG, "updateMyTableForResetByTableid:" + tableId);
		String sql = "update mytable set table_status=0, table_group=0, order_id=0, group_names='', table_activation_code='', order_status=0  where table_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { tableId });
	}

	public void resetMyTable() {
		String sql = "update mytable set order_status=3 where order_status=3";
		updateOrDeleteDataBySql(sql, null);
	}

	/** 并台时更新桌号状态和信息 */
	public void updateMyTableForChangeTo(int tableid, String orderid, int order_status) {
		// Points a table at an order id and order status without touching table_status or
		// table_group.
		String sql = "update mytable set order_id=?, order_status=? where table_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { orderid, order_status, tableid });
	}

	/** 并台更新桌号派生码，以及orderid */
	public void updateMyTableCode(int tableid, String code, String orderid, String group_names) {
		// This overload also sets order_id and group_names; the two-argument form below changes
		// only the activation code.
		String sql = "update mytable set table_activation_code=?, order_id=?, group_names=? where table_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { code, orderid, group_names, tableid });
	}

	/** 更新桌号派生码 */
	public void updateMyTableCode(int tableid, String code) {
		Log.i(TAG, "updateMyTableCode:" + tableid + ";" + code);
		String sql = "update mytable set table_activation_code=? where table_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { code, tableid });
	}

	/** 更新mytable的order_status的状态 */
	public void updateMyTableOrderStatus(int tableid, int orderstatus) {
		String sql = "update mytable set order_status=? where table_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { orderstatus, tableid });
	}

	/** 更新mytable的order_status的状态 */
	public void updateMyTableOrderStatus2(final int tableid, final int orderstatus) {
		// Same update on a new thread; the call returns before the row changes, so a read made
		// straight after may still see the old order_status.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sql = "update mytable set order_status=? where table_id=?";
				updateOrDeleteDataBySql(sql, new Object[] { orderstatus, tableid });
			}
		}).start();
	}

	/** 更新mytable的xy值 */
	public void updateMyTableXY(int tableid, double x, double y) {
		String sql = "update mytable set x=?, y=? where table_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { x, y, tableid });
	}

	/** 更新菜品价格 */
	public void updateDishPrice(int dishid, BigDecimal price, int lang) {
		// Changes only dish_price and leaves normal_dish_price as addDish loaded it, which is what
		// lets updateDishForReset undo the change. The BigDecimal is bound from its toString
		// without ToBD rounding.
		String tablename = "";
		if (lang == 0)
			tablename = "dish_en";
		else
			tablename = "dish_cn";
		String sql = "update " + tablename + " set dish_price=?" + " where dish_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { price, dishid });
	}

	/** 更新菜品特价都为正常价 */
	public void updateDishForReset(int lang) {
		// Each row whose dish_price differs from normal_dish_price gets the normal price back; for
		// example, a dish loaded at 12.00 and changed to 9.00 returns to 12.00. Rows already equal
		// are not touched.
		String tablename = "";
		if (lang == 0)
			tablename = "dish_en";
		else
			tablename = "dish_cn";
		String sql = "update " + tablename + " set dish_price=normal_dish_price where dish_price<>normal_dish_price";
		updateOrDeleteDataBySql(sql, null);
	}

	/** 更新soldout状态 */
	public void updateDishSoldout(int lang, int dishId, int soldout) {
		// Sets soldout for one dish in the chosen language table only; the other language table
		// keeps its flag.
		Log.i(TAG, "updateDishSoldout:" + lang + ";" + dishId + ";" + soldout);
		String tablename = "";
		if (lang == 0)
			tablename = "dish_en";
		else
			tablename = "dish_cn";
		String sql = "update " + tablename + " set soldout=?" + " where dish_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { soldout, dishId });
	}

	/** 重置所有soldout状态 */
	public void updateDishSoldoutResetAll(int lang) {
		// Clears soldout on every row of the chosen language table; the empty argument array binds
		// nothing.
		Log.i(TAG, "updateDishSoldoutResetAll:" + lang);
		String tablename = "";
		if (lang == 0)
			tablename = "dish_en";
		else
			tablename = "dish_cn";
		String sql = "update " + tablename + " set soldout=0";
		updateOrDeleteDataBySql(sql, new Object[] {});
	}

	/**
	 * Moves an order to another table. updateOrderPay_totalPrice and
	 * updateOrderPay_totalPrice_discount_value also match on table_id, so afterwards they must be
	 * given the new id.
	 */
	public void updateOrderPay_tableId(String orderId, int tableId) {
		Log.i(TAG, "updateOrderPay_tableId,orderId:" + orderId + ";tableId:" + tableId);
		String sql = "update orderpay set table_id=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { tableId, orderId });
	}

	public void updateOrderPay_ordercode(String orderId, String order_code) {
		Log.i(TAG, "updateOrderPay_ordercode,orderId:" + orderId + ";order_code:" + order_code);
		String sql = "update orderpay set order_code=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { order_code, orderId });
	}

	public void updateOrderPay_deviceId(String orderId, String deviceId) {
		String sql = "update orderpay set deviceid=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { deviceId, orderId });
	}

	public void updateOrderPay_remark(String orderId, String remark) {
		String sql = "update orderpay set remark=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { remark, orderId });
	}

	// 增加取消订单的remark
	public void updateOrderPay_remarkcancel(String orderId, String remark) {
		String sql = "update orderpay set remark_cancel=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { remark, orderId });
	}

	public void updateOrderPay_servicediscount(String orderId, int servicediscount) {
		String sql = "update orderpay set servicediscount=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { servicediscount, orderId });
	}
	
	/**
	 * Like updateOrderPay_servicediscount, but it also sets service_customize to 1, and no method
	 * in this class sets that column back.
	 */
	public void updateOrderPay_service_customize(String orderId, int servicediscount) {
		String sql = "update orderpay set servicediscount=?,service_customize=1 where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { servicediscount, orderId });
	}

	/**
	 * service_charge is bound as given, without the ToBD rounding that updateOrderPay_account
	 * applies to the same column.
	 */
	public void updateOrderPay_service_charge(String orderId, BigDecimal service_charge) {
		Log.i(TAG, "updateOrderPay_service_charge,orderId:" + orderId + ";service_charge:" + service_charge);
		String sql = "update orderpay set service_charge=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { service_charge, orderId });
	}

	public void updateOrderPay_point(String orderId, int point) {
		String sql = "update orderpay set point=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { point, orderId });
	}

	/** 更新优惠券金额 */
	public void updateOrderPay_coupon(String orderId, BigDecimal coupon) {
		String sql = "update orderpay set coupon=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { ToBD(coupon), orderId });
	}

	public void updateOrderPay_payway(String orderId, String payway) {
		Log.i(TAG, "updateOrderPay_payway:" + orderId + ";payway:" + payway);
		String sql = "update orderpay set payway=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { payway, orderId });
	}

	public void updateOrderPay_tablename(String orderId, String table_name) {
		Log.i(TAG, "updateOrderPay_tablename:" + orderId + ";table_name:" + table_name);
		String sql = "update orderpay set table_name=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { table_name, orderId });
	}

	/**
	 * Deletes the table's orderpay rows with status 0 or 1 and keeps those with status 2 and
	 * above; the orderdetail rows of the deleted orders are not touched.
	 */
	public void resetOrderPay(int tableid) {
		String sql = "delete from orderpay where table_id=? and status<=1";
		updateOrDeleteDataBySql(sql, new Object[] { tableid });
	}

	public void updateOrderPayCallway(int callway, String orderId) {
		updateOrDeleteDataBySql("update orderpay set callway=? where order_id=?", new Object[] { callway, orderId });
	}

	public void updateOrderPayCallway2(int callway, String orderId, String nowTime) {
		String sql = "update orderpay set callway=?,callway_time=? where order_id=?";
		Log.i(TAG, "updateOrderPayCallway2:" + nowTime + ";sql:" + sql + ";orderId:" + orderId);
		// nowTime is already a String; String.valueOf only turns a null into the text "null", so
		// toString is never called on null.
		updateOrDeleteDataBySql(sql, new Object[] { callway, String.valueOf(nowTime), orderId });
	}

	/**
	 * Adds peoplenum to the stored count instead of replacing it: 2 people plus a call with 3
	 * gives 5, and a negative value lowers the count. updateOrderPay_personnum2 sets the absolute
	 * number.
	 */
	public void updateOrderPay_personnum(String orderId, int peoplenum) {
		updateOrDeleteDataBySql("update orderpay set people_num=people_num+? where order_id=?", new Object[] { peoplenum, orderId });
	}

	public void updateOrderPay_personnum2(String orderId, int peoplenum) {
		updateOrDeleteDataBySql("update orderpay set people_num=? where order_id=?", new Object[] { peoplenum, orderId });
	}

	/** 更新订单总金额 */
	public void updateOrderPay_totalPrice(String orderId, int tableId, BigDecimal totalPrice) {
		// Matches on both order_id and table_id, so once the order has been moved with
		// updateOrderPay_tableId, passing the old table id updates nothing. The amount is rounded
		// with ToBD.
		String sql = "update orderpay set total_price=? where order_id=? and table_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { ToBD(totalPrice), orderId, tableId });
	}

	/** 更新订单最后要付的价 */
	public void updateOrderPay_lastPrice(String orderId, BigDecimal lastPrice) {
		Log.i(TAG, "updateOrderPay_lastPrice,orderId:" + orderId + ";lastPrice:" + lastPrice);
		String sql = "update orderpay set last_value=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { ToBD(lastPrice), orderId });
	}

	/** 更新订单的vat tax */
	public void updateOrderPay_tax(String orderId, BigDecimal tax) {
		Log.i(TAG, "updateOrderPay_tax,orderId:" + orderId + ";tax:" + tax);
		String sql = "update orderpay set tax=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { ToBD(tax), orderId });
	}

	/** 更新订单的votcher name */
	public void updateOrderPay_couponname(String orderId, String coupon_name) {
		Log.i(TAG, "updateOrderPay_couponname,orderId:" + orderId + ";coupon_name:" + coupon_name);
		String sql = "update orderpay set coupon_name=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { coupon_name, orderId });
	}

	/**
	 * Sets all the discount fields in one statement. discount_real and coupon are bound as given,
	 * without ToBD, and since updateOrDeleteDataBySql calls toString on each value, none of the
	 * seven arguments may be null.
	 */
	public void updateOrederPay_discount(String orderId, String discount_type, int discount, BigDecimal discount_real, BigDecimal coupon,
			String coupon_name, String remark) {
		Log.i(TAG, "updateOrederPay_discount:" + orderId + ";" + discount_type + ";" + discount + ";" + discount_real + ";" + coupon + ";" + coupon_name
				+ ";" + remark);
		String sql = "update orderpay set discount_type = ?,discount=?,discount_real=?,coupon=?,coupon_name=?,remark=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { discount_type, discount, discount_real, coupon, coupon_name, remark, orderId });
	}

	/**
	 * Changes only the discount type, coupon name and remark, leaving discount, discount_real and
	 * coupon as they are.
	 */
	public void updateOrederPay_discount2(String orderId, String discount_type, String coupon_name, String remark) {
		Log.i(TAG, "updateOrederPay_discount2:" + orderId + ";" + discount_type + ";" + coupon_name + ";" + remark);
		String sql = "update orderpay set discount_type = ?,coupon_name=?,remark=? where order_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { discount_type, coupon_name, remark, orderId });
	}

	public void updateOrderPay_discount_value(String orderId, BigDecimal discountPrice) {
		updateOrDeleteDataBySql("update orderpay set discount_value=? where order_id=?", new Object[] { ToBD(discountPrice), orderId });
	}

	public void updateOrderPay_totalPrice_discount_value(String orderId, int tableId, BigDecimal totalPrice, BigDecimal discount_value) {
		// Matches on order_id and table_id like updateOrderPay_totalPrice, and rounds both amounts
		// with ToBD.
		Log.i(TAG, "updateOrderPay_totalPrice_discount_value:" + orderId + ";" + tableId + ";" + totalPrice + ";" + discount_value);
		String sql = "update orderpay set total_price=?,discount_value=? where order_id=? and table_id=?";
		updateOrDeleteDataBySql(sql, new Object[] { ToBD(totalPrice), ToBD(discount_value), orderId, tableId });
		Log.i(TAG, "updateOrderPay_totalPrice_discount_value:" + sql);
	}

	public void updateOrderPay_discount(String orderId, int disscount) {
		updateOrDeleteDataBySql("update orderpay set discount=? where order_id=?", new Object[] { disscount, orderId });
	}

	/** 订单的status */
	public void updateOrderPay_status(String orderId, int status) {
		updateOrDeleteDataBySql("update orderpay set status=? where order_id=?", new Object[] { status, orderId });
	}

	public void updateOrderPay_InUpload(String orderId, int inUpoad) {
		updateOrDeleteDataBySql("update orderpay set in_upload=? where order_id=?", new Object[] { inUpoad, orderId });
	}

	/** 订单的status */
	public void updateOrderPay_status(String orderId, int status, String odt) {
		// This overload also stamps order_datetime with odt in the same statement.
		updateOrDeleteDataBySql("update orderpay set status=?, order_datetime=? where order_id=?", new Object[] { status, odt, orderId });
	}

	/** 更新Tips */
	public void updateOrderPay_simpletips(String orderId, BigDecimal tips) {
		updateOrDeleteDataBySql("update orderpay set tips=? where order_id=?", new Object[] { ToBD(tips), orderId });
	}

	/**
	 * Writes the settlement fields of an order in one statement. Six amounts pass through ToBD,
	 * which rounds them and turns null into 0. coupon is bound as given, so it and the String
	 * arguments must be non-null to reach toString safely in updateOrDeleteDataBySql.
	 */
	public void updateOrderPay_account(String orderId, BigDecimal tax, BigDecimal totaldue, BigDecimal change, BigDecimal service_charge,
			BigDecimal lastPrice, String datetime, BigDecimal tips, String payway, String deviceId, String membershipId, int servicediscount,
			BigDecimal coupon, int point) {
		updateOrDeleteDataBySql(
				"update orderpay set tax=?,total_due=?,change=?,service_charge=?,last_value=?,order_datetime=?,tips=?,payway=?,deviceid=?,memebership_id=?,servicediscount=?,coupon=?,point=? where order_id=?",
				new Object[] { ToBD(tax), ToBD(totaldue), ToBD(change), ToBD(service_charge), ToBD(lastPrice), datetime, ToBD(tips), payway, deviceId,
						membershipId, servicediscount, coupon, point, orderId });
	}
	
	public void updateOrderPay_discountReal(String orderId, BigDecimal discount_real) {
		Log.i(TAG,"updateOrderPay_discountReal:"+orderId+";"+discount_real);
		updateOrDeleteDataBySql("update orderpay set discount_real=? where order_id=?", new Object[] { ToBD(discount_real), orderId });
	}

	/** 保存会员id */
	public void updateOrderPay_memebership_id(String orderId, String memebership_id) {
		updateOrDeleteDataBySql("update orderpay set memebership_id=? where order_id=?", new Object[] { memebership_id, orderId });
	}

	/** 保存用户 */
	public void updateOrderPay_user(String orderId, String user) {
		updateOrDeleteDataBySql("update orderpay set user=? where order_id=?", new Object[] { user, orderId });
	}

	/** 更新点菜表相关项的订单号 */
	public void updateOrderDetail_orderid(String orderId, String mergedOrderId) {
		// The first parameter is the order that receives the rows and the second is the order they
		// are taken from; every detail of mergedOrderId moves.
		updateOrDeleteDataBySql("update orderdetail set order_id=? where order_id=?", new Object[] { orderId, mergedOrderId });
	}

	/** 更新点菜表相关项的订单号 */
	public void updateOrderDetail_splitTable(int num, String neworderid) {
		Log.i("PHPDB", "updateOrderDetail_splitTable:" + num + "=>" + neworderid);
		// Moves a single detail row, found by its num, to neworderid; the order's other rows stay
		// where they are.
		updateOrDeleteDataBySql("update orderdetail set order_id=? where num=?", new Object[] { neworderid, num });
	}

	/** 更新点菜表相关项的追加项 */
	public void updateOrderDetail_appendix(int num, BigDecimal price, String subinfo, String subidsInfo, BigDecimal addition_price, BigDecimal extra_price,
			String memo) {
		// price, dish_addition_price and extra_price are rounded with ToBD. appendix2 also
		// rewrites dish_price, and appendix3 additionally rewrites dish_additonsNum.
		updateOrDeleteDataBySql(
				"update orderdetail set price=?, dish_additons=?,dish_additionsIds=?,dish_memo=?,dish_addition_price=?,extra_price=? where num=?",
				new Object[] { ToBD(price), subinfo, subidsInfo, memo, ToBD(addition_price), ToBD(extra_price), num });
	}

	/** 更新点菜表相关项的追加项 */
	public void updateOrderDetail_appendix2(int num, BigDecimal price, String subinfo, String subidsInfo, BigDecimal addition_price, BigDecimal extra_price,
			String memo, BigDecimal dish_price) {
		updateOrDeleteDataBySql(
				"update orderdetail set price=?, dish_additons=?,dish_additionsIds=?,dish_memo=?,dish_addition_price=?,extra_price=?,dish_price=? where num=?",
				new Object[] { ToBD(price), subinfo, subidsInfo, memo, ToBD(addition_price), ToBD(extra_price), ToBD(dish_price), num });
	}

	/** 更新点菜表相关项的追加项 */
	public void updateOrderDetail_appendix3(int num, BigDecimal price, String subinfo, String subidsInfo, String subinfoNum, BigDecimal addition_price,
			BigDecimal extra_price, String memo, BigDecimal dish_price) {
		Log.i(TAG, "subinfoNum:" + subinfoNum);
		updateOrDeleteDataBySql(
				"update orderdetail set price=?, dish_additons=?,dish_additionsIds=?,dish_additonsNum=?,dish_memo=?,dish_addition_price=?,extra_price=?,dish_price=? where num=?", new Object[] { ToBD(price),
						subinfo, subidsInfo, subinfoNum, memo, ToBD(addition_price), ToBD(extra_price), ToBD(dish_price), num });
	}

	/** 更新点菜表相关项的数量,价格 */
	public void updateOrderDetail_dishnum(int num, BigDecimal totalprice, int dishnum) {
		// dishnum replaces the quantity and totalprice replaces the line price; the caller
		// supplies the total already multiplied out, and it is rounded with ToBD.
		updateOrDeleteDataBySql("update orderdetail set number=?,price=? where num=?", new Object[] { dishnum, ToBD(totalprice), num });
	}

	/** 更新点菜表相关项的折扣 */
	public void updateOrderDetail_discount(int num, int dish_discount) {
		updateOrDeleteDataBySql("update orderdetail set dish_discount=? where num=?", new Object[] { dish_discount, num });
	}

	/** 重置折扣并按原价重算总价 */
	public void resetOrderDetail_discount(OrderDetail orderDetail) {
		Log.i(TAG, "resetOrderDetail_discount");
		// Sets dish_discount to 100 and recomputes the line price as (dish_price +
		// dish_addition_price + extra_price) × number; for example, 10.00 + 2.00 + 0.50 at
		// quantity 3 gives 37.50. The three BigDecimals must be non-null, and the result is bound
		// without ToBD. A null orderDetail does nothing.
		if (orderDetail != null) {
			BigDecimal totalprice = (orderDetail.getDish_price()).add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price())
					.multiply(new BigDecimal(orderDetail.getNumber()));
			updateOrDeleteDataBySql("update orderdetail set dish_discount=?,price=? where num=?", new Object[] { 100, totalprice, orderDetail.getNum() });
		}
	}

	/** 更新点菜表相关项的折扣 */
	public void updateOrderDetail_discount_byorderid(String orderid, int dish_discount) {
		Log.i("PHPDB", "updateOrderDetail_discount_byorder:" + orderid + ";dish_discount:" + dish_discount);
		updateOrDeleteDataBySql("update orderdetail set dish_discount=? where order_id=?", new Object[] { dish_discount, orderid });
	}

	/** 更新点菜表相关项的拼单数 */
	public void updateOrderDetail_splitnum(int seq, String orderid) {
		// Raises splitnumber by one for the matching seq in the order, so each call adds one to
		// the 0 that addOrderDetail writes.
		updateOrDeleteDataBySql("update orderdetail set splitnumber=splitnumber+1 where seq=? and order_id=?", new Object[] { seq, orderid });
	}

	/** 更新点菜表相关项的状态 */
	public void updateOrderDetail_status(int num, int status) {
		updateOrDeleteDataBySql("update orderdetail set status=? where num=?", new Object[] { status, num });
	}

	/** 更新点菜表相关项的状态根据seq */
	public void updateOrderDetail_statusBySeq(int seq, String orderId, int status) {
		updateOrDeleteDataBySql("update orderdetail set status=? where seq=? and order_id=?", new Object[] { status, seq, orderId });
	}

	/**
	 * Rows whose status is 355 are left as they are; every other detail of the order gets the new
	 * status.
	 */
	public void updateOrderDetail_allstatus(String orderId, int status) {
		updateOrDeleteDataBySql("update orderdetail set status=? where order_id=? and status != 355", new Object[] { status, orderId });
	}

	// 更新点菜表相关项的是否套餐item，设置其为preitem或自身
	public void updateOrderDetail_combo(String orderId, int num, int is_combo, BigDecimal dishPrice, BigDecimal totalprice, String parent_md5) {
		Log.i(TAG, "updateOrderDetail_combo:" + orderId + ";" + is_combo + ";" + parent_md5 + ";num:" + num + ";dishPrice:" + dishPrice);
		// num is quoted with backticks in the SQL; both dishPrice and totalprice pass through ToBD
		// before binding.
		String sql = "update orderdetail set is_combo=? ,parent_md5 = ?, dish_price = ?,price=?  where order_id=? AND `num` = ? ";
		updateOrDeleteDataBySql(sql, new Object[] { is_combo, parent_md5, ToBD(dishPrice), ToBD(totalprice), orderId, num });
	}

	// 更新点菜表相关项的分单信息
	public void updateOrderDetail_split(String orderId, int num, int is_split, String split_orderid) {
		Log.i(TAG, "updateOrderDetail_split:" + orderId + ";" + is_split + ";" + split_orderid);
		String sql = "update orderdetail set is_split=? ,split_orderid = ? where order_id=? AND `num` = ? ";
		updateOrDeleteDataBySql(sql, new Object[] { is_split, split_orderid, orderId, num });
	}

	/**
	 * Only rows still at status 0 move to -1 and get the new order_datetime; rows in any other
	 * state keep their status and time.
	 */
	public void updateOrderDetail_statusbystatus(String orderid, String ordertime) {
		Log.i(TAG, "updateOrderDetail_statusbystatus:" + orderid + ";;" + ordertime);
		updateOrDeleteDataBySql("update orderdetail set status=-1, order_datetime=? where order_id=? and status=0", new Object[] { ordertime, orderid });
	}

	/**
	 * Unlike the method above, this sets status -1 for the given num whatever its current status,
	 * and it also records the staff id.
	 */
	public void updateOrderDetail_statusbystatus_bynum(String orderid, String ordertime, String staffid, int num) {
		Log.i(TAG, "updateOrderDetail_statusbystatus_bynum:" + orderid + ";;" + ordertime + ";;" + staffid + ";;" + num);
		String sql = "update orderdetail set status=-1, order_datetime=?, staffid=? where order_id=? and num=?";
		updateOrDeleteDataBySql(sql, new Object[] { ordertime, staffid, orderid, num });
	}

	public void updateOrderDetail_FinishStatusForSingle(int num) {
		updateOrDeleteDataBySql("update orderdetail set status=-1 where num=?", new Object[] { num });
	}

	/** 更新点菜表相关项的状态，并填写原因 */
	public void updateOrderDetail_reasonAndStatus(int num, int status, String reason) {
		updateOrDeleteDataBySql("update orderdetail set status=?,reason=? where num=?", new Object[] { status, reason, num });
	}

	/** 更新点菜表相关项服务员 */
	public void updateOrderDetail_staff(int num, String staffid) {
		Log.i(TAG, "updateOrderDetail_staff::" + num + "," + staffid);
		updateOrDeleteDataBySql("update orderdetail set staffid=? where num=?", new Object[] { staffid, num });
	}

	/** 更新点菜表相关项服务员 */
	public void updateOrderDetail_staff2(final int num, final String staffid) {
		// Same update as updateOrderDetail_staff, run on a new thread; the call returns before the
		// row changes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "updateOrderDetail_staff::" + num + "," + staffid);
				updateOrDeleteDataBySql("update orderdetail set staffid=? where num=?", new Object[] { staffid, num });
			}
		}).start();
	}

	/** 更新原订单相关项服务员 */
	public void updateOrderDetailAll_staff(String staffid, String orderid) {
		// Only the order's rows still at status 0 get the new staff id.
		updateOrDeleteDataBySql("update orderdetail set staffid=? where status=0 and order_id=?", new Object[] { staffid, orderid });
	}

	public void updateOrderDetail_groupid(String orderId, int seq, int groupid) {
		Log.i(TAG, "updateOrderDetail_groupid:" + groupid + ";orderId:" + orderId + ";seq:" + seq);
		updateOrDeleteDataBySql("update orderdetail set ordergroup=? where order_id=? and seq = ?", new Object[] { groupid, orderId, seq });
	}

	/** 更新打印机ip */
	public void updatePrintIp(int printid, String ip, String type) {
		updateOrDeleteDataBySql("update printer set printer_ip=?,printer_type=? where printer_id=?", new Object[] { ip, type, printid });
	}

	/** 更新登录密码 */
	public void updateUisetPwd(String pwd) {
		// No WHERE clause: every uiset row is updated, as in all the uiset setters that follow.
		updateOrDeleteDataBySql("update uiset set pwd=?", new Object[] { pwd });
	}

	/** 更新是否显示员工信息 */
	public void updateUisetStaff(int staffstatus) {
		updateOrDeleteDataBySql("update uiset set staffon=?", new Object[] { staffstatus });
	}

	/** 更新uiset指定字段 */
	public void updateUisetCodes(String field, String val) {
		// field is placed in the SQL text as the column name, so it must be an existing uiset
		// column; only the value is bound.
		updateOrDeleteDataBySql("update uiset set " + field + "=?", new Object[] { val });
	}

	/** 更新时间 */
	public void updateUisetTime(int time) {
		updateOrDeleteDataBySql("update uiset set time=?", new Object[] { time });
	}

	/** 更新时钟 */
	public void updateUisetClock(int clock) {
		updateOrDeleteDataBySql("update uiset set clock=?", new Object[] { clock });
	}

	/** 更新排序 */
	public void updateUisetOrd(int ord) {
		updateOrDeleteDataBySql("update uiset set ord=?", new Object[] { ord });
	}

	/** 更新tablesizepercent */
	public void updateUisetTableSizePercent(int tablesizepercent) {
		updateOrDeleteDataBySql("update uiset set tablesizepercent=?", new Object[] { tablesizepercent });
	}

	/** 更新modelclock */
	public void updateUisetModelclock(int modelclock) {
		updateOrDeleteDataBySql("update uiset set modelclock=?", new Object[] { modelclock });
	}

	/** 更新server */
	public void updateUisetServer(int server) {
		updateOrDeleteDataBySql("update uiset set server=?", new Object[] { server });
	}

	/** 更新主订单打印机 */
	public void updateUisetMainPrintid(int printid) {
		updateOrDeleteDataBySql("update uiset set mainprintid=?", new Object[] { printid });
	}

	/** 更新上传日志标识 */
	public void updateUisetUpLoadClock(int uploadclock) {
		updateOrDeleteDataBySql("update uiset set uploadclock=?", new Object[] { uploadclock });
	}

	/** 更新现金限额 */
	public void updateCashLevel_cashlevel(BigDecimal cashlevel) {
		Log.i(TAG, "updateCashLevel_cashlevel：" + cashlevel);
		// Targets the cash_level row with id 1, as do the other cash_level updates below, and
		// rounds the amount with ToBD.
		updateOrDeleteDataBySql("update cash_level set cash_level=? where id=1", new Object[] { ToBD(cashlevel) });
	}

	/** 更新信用卡限额 */
	public void updateCashLevel_creditcardlevel(BigDecimal creditcardlevel) {
		Log.i(TAG, "updateCashLevel_creditcardlevel：" + creditcardlevel);
		updateOrDeleteDataBySql("update cash_level set credit_card_level=? where id=1", new Object[] { ToBD(creditcardlevel) });
	}

	/** 更新tips限额 */
	public void updateCashLevel_tipslevel(BigDecimal tipslevel) {
		Log.i(TAG, "updateCashLevel_tipslevel：" + tipslevel);
		updateOrDeleteDataBySql("update cash_level set tips_level=? where id=1", new Object[] { ToBD(tipslevel) });
	}

	/** 日结 */
	public void updateCashLevel_daily_drawer(BigDecimal daily_drawer) {
		Log.i(TAG, "updateCashLevel_daily_drawer:" + daily_drawer);
		updateOrDeleteDataBySql("update cash_level set daily_drawer=? where id=1", new Object[] { ToBD(daily_drawer) });
	}

	/** 更新外卖订餐结果 */
	public void updateTakeaway_result(int mtableid, int result) {
		Log.i(TAG, "updateTakeaway_result:" + mtableid + ";" + result);
		updateOrDeleteDataBySql("update takeaway set result=? where m_tableid=?", new Object[] { result, mtableid });
	}

	/** 删除外卖订单 */
	public void deleteTakeaway(int mtableid) {
		updateOrDeleteDataBySql("delete from takeaway where m_tableid=?", new Object[] { mtableid });
	}

	/** 更新外卖联系人信息 */
	public void updateTakeawayContact(int contactId, Takeaway takeaway) {
		String sql = "update takeaway_contact set " + "phone=?," + "name=?," + "title=?," + "address=?" + " where id=?";
		Log.i(TAG, "sql:" + sql);
		updateOrDeleteDataBySql(sql, new Object[] { takeaway.getPhone(), takeaway.getName(), takeaway.getTitle(), takeaway.getAddress(), contactId });
	}

	/** 更新外卖联系人信息 */
	public void updateNewTakeawayContact(int contactId, Takeaway takeaway) {
		String sql = "update new_takeaway_contact set " + "phone=?," + "name=?," + "title=?," + "address=?" + " where id=?";
		Log.i(TAG, "sql:" + sql);
		updateOrDeleteDataBySql(sql, new Object[] { takeaway.getPhone(), takeaway.getName(), takeaway.getTitle(), takeaway.getAddress(), contactId });
	}

	/** 更新下班时间 */
	public void updateAttence_outdate(int uid, String datein, String dateout) {
		// Finds the shift by uid and the exact date_in text, so datein must match what addAttence
		// stored for that row.
		updateOrDeleteDataBySql("update attence set date_out=? where date_in=? and uid=?", new Object[] { dateout, datein, uid });
	}

	/** 删除点菜表内容 */
	public void deleteOrderDetail(int num) {
		updateOrDeleteDataBySql("delete from orderdetail where num=?", new Object[] { num });
	}

	/** 删除付款表内容 */
	public void deleteOrderPayByOrderId(String orderid) {
		Log.i(TAG, "deleteOrderPayByOrderId:" + orderid);
		updateOrDeleteDataBySql("delete from orderpay where order_id=?", new Object[] { orderid });
	}

	/** 删除桌台 */
	public void deleteTableById(int table_id) {
		updateOrDeleteDataBySql("delete from mytable where table_id=?", new Object[] { table_id });
	}

	/** 删除点菜表内容 */
	public void deleteOrderDetailByOrderId(String orderid) {
		// Removes every detail of the order but leaves its orderpay row; deleteOrderPayByOrderId
		// removes that row separately.
		updateOrDeleteDataBySql("delete from orderdetail where order_id=?", new Object[] { orderid });
	}

	/** 删除点菜表内容 */
	public void deleteOrderDetailByMd5(String md5_sign) {
		Log.i(TAG, "deleteOrderDetailByMd5:" + md5_sign);
		updateOrDeleteDataBySql("delete from orderdetail where md5_sign=?", new Object[] { md5_sign });
	}

	/** 删除打卡内容 */
	public void deleteAttence(int uid, String datein) {
		updateOrDeleteDataBySql("delete from attence where uid=? and date_in=?", new Object[] { uid, datein });
	}

	/** 新增socket队列 */
	public void addSocketQueue(int ord, String rcalldata) {
		executeInsert("INSERT INTO socketqueue (ord,remotecall) VALUES(?,?)", new Object[] { ord, rcalldata });
	}

	/** 删除全部socket队列 */
	public void deleteSocketQueue() {
		String sql = "DELETE FROM socketqueue;";
		updateOrDeleteDataBySql(sql, null);
	}

	/** 删除全部crm队列 */
	public void deleteAllCrm() {
		String sql = "DELETE FROM restaurnat_crm_new;";
		updateOrDeleteDataBySql(sql, null);
	}

	/** 删除 crm 信息为 id 的条目 */
	public void deleteCrmById(int id) {
		String sql = "DELETE FROM restaurnat_crm_new where id=" + id + ";";
		updateOrDeleteDataBySql(sql, null);
	}

	/**
	 * Copies the downloaded Uiset into uiset one column at a time. Each column goes through
	 * updateUisetCodes as its own statement with no surrounding transaction, so a failure part way
	 * leaves the earlier columns written. Values are turned into text with "" + value, except
	 * promot_text, which is passed as is, so a null there reaches toString in
	 * updateOrDeleteDataBySql. datainit is always set to 1. Writing decimalpos here does not
	 * change this object's decimalpos or priceUtil.decimalpos.
	 */
	public void refreshUiset(Uiset result) {
		if (result != null) {
			Log.i("PHPDB", "refreshUiset");
			updateUisetStaff(result.getStaffon());
			updateUisetCodes("autocode", "" + result.getAutocode());
			updateUisetCodes("rndcode", "" + result.getRndcode());
			updateUisetCodes("printcode", "" + result.getPrintcode());
			updateUisetCodes("printtax", "" + result.getPrinttax());
			updateUisetCodes("printtype", "" + result.getPrinttype());
			updateUisetCodes("ordermode", "" + result.getOrdermode());
			updateUisetCodes("servicecharge", "" + result.getServicecharge());
			updateUisetCodes("decimalpos", "" + result.getDecimalpos());
			updateUisetCodes("printfontsize", "" + result.getPrintfontsize());
			updateUisetCodes("queue", "" + result.getQueue());
			updateUisetCodes("printorderdetail", "" + result.getPrintorderDetail());
			updateUisetCodes("printtotalfont", "" + result.getTotalFont());
			updateUisetCodes("posplusbill", "" + result.getPosPlusbill());
			updateUisetCodes("printbackup", "" + result.getPrintbackup());
			updateUisetCodes("print_barcode", "" + result.getPrint_Barcode());
			updateUisetCodes("print_modifier", "" + result.getPrint_modifier());
			updateUisetCodes("print_final_modifier", "" + result.getPrint_final_modifier());
			updateUisetCodes("invoice_num", "" + result.getInvoice_num());
			updateUisetCodes("promot_text", result.getPromot_text());
			updateUisetCodes("promot_text_size", "" + result.getPromot_text_size());
			updateUisetCodes("modifier", "" + result.getModifier());
			updateUisetCodes("printinvoice", "" + result.getPrintInvoice());
			updateUisetCodes("printnodish", "" + result.getPrintnodish());
			updateUisetCodes("smartmenu", "" + result.getSmartmenu());
			updateUisetCodes("quickserveprint", "" + result.getQuickserveprint());
			updateUisetCodes("displayfont", "" + result.getDisplayfont());
			updateUisetCodes("modifier_group", "" + result.getModifierGroup());
			updateUisetCodes("datainit", "1");
			updateUisetCodes("autoincrease", "" + result.getAutoincrease());
			updateUisetCodes("powerby_text", "" + result.getPowerby_text());
			updateUisetCodes("takeaway_service", "" + result.getTakeaway_service());
			updateUisetCodes("auto_print_receipt", "" + result.getAuto_print_receipt());
			updateUisetCodes("table_print_size", "" + result.getTable_print_size());
			updateUisetCodes("print_tips", "" + result.getPrint_tips());
			updateUisetCodes("quick_server", "" + result.getQuick_server());
			updateUisetCodes("menutime", "" + result.getMenutime());
			updateUisetCodes("print_dishname", "" + result.getPrint_dishname());
			updateUisetCodes("print_multiple_lang", "" + result.getPrint_multiple_lang());
			updateUisetCodes("print_restaurant_name", "" + result.getPrint_restaurant_name());
			updateUisetCodes("auto_enter_table", "" + result.getAuto_enter_table());
			updateUisetCodes("pos_download_pic", "" + result.getPos_download_pic());
			updateUisetCodes("print_multilang_bill", "" + result.getPrint_multilang_bill());
			updateUisetCodes("simplify_billing", "" + result.getSimplify_billing());
			updateUisetCodes("fix_cost", "" + result.getFix_cost());
			updateUisetCodes("printneworders", "" + result.getPrintneworders());
			updateUisetCodes("click_opentable", "" + result.getClick_opentable());
			updateUisetCodes("bill_option", "" + result.getBill_option());
			updateUisetCodes("print_cancelorder", "" + result.getPrint_cancelorder());
			updateUisetCodes("order_code_mode", "" + result.getOrder_code_mode());
			updateUisetCodes("kitchen_print_format", "" + result.getKitchen_print_format());
			updateUisetCodes("set_combo", "" + result.getSet_combo());
			updateUisetCodes("modifier_printformat", "" + result.getModifier_printformat());
			updateUisetCodes("print_type_takeaway", "" + result.getPrint_type_takeaway());
			updateUisetCodes("print_type_quick", "" + result.getPrint_type_quick());
			updateUisetCodes("print_quantily", "" + result.getPrint_quantily());
			updateUisetCodes("modifier_quantity", "" + result.getModifier_quantity());
			updateUisetCodes("service_in_discout", "" + result.getService_in_discout());

			Log.i(TAG, "kitchen_print_format:" + result.getKitchen_print_format());
		}
	}

	/**
	 * Uses executeSimpleInsert, with no transaction of its own; a null menuversion writes nothing.
	 */
	public void insertMenuversion(Menuversion menuversion) {
		Log.i(TAG, "insertMenuversion");
		if (menuversion != null) {
			executeSimpleInsert("INSERT INTO menuversion(version_num,auto_update,last_update,auto_upgrade_app) VALUES(?,?,?,?)",
					new Object[] { menuversion.getVersion_num(), menuversion.getAuto_update(), menuversion.getLast_update(),
							menuversion.getAuto_upgrade_app() });
		}
	}

	/**
	 * No WHERE clause, so every menuversion row takes these values; a null argument does nothing.
	 */
	public void updateMenuversion(Menuversion menuversion) {
		Log.i(TAG, "updateMenuversion");
		if (menuversion != null) {
			String sql = "update menuversion set version_num = ? , auto_update = ? , last_update = ? ,auto_upgrade_app = ?";
			updateOrDeleteDataBySql(sql,
					new Object[] { menuversion.getVersion_num(), menuversion.getAuto_update(), menuversion.getLast_update(),
							menuversion.getAuto_upgrade_app() });
		}
	}

	/**
	 * key becomes the column name in the SQL text and must be a menuversion column; every row is
	 * updated.
	 */
	public void updateMenuversionByKey(String key, String value) {
		Log.i(TAG, "updateMenuversionByKey,key:" + key + ";vaule:" + value);
		String sql = "update menuversion set " + key + " = ? ";
		updateOrDeleteDataBySql(sql, new Object[] { value });
	}

	/**
	 * Only the row whose date_str matches is changed; for any other date nothing is updated, and a
	 * new date needs addSerialNumber.
	 */
	public void updateSerialNumber(int serial_number, String date_str) {
		Log.i(TAG, "updateSerialNumber,serial_number:" + serial_number);
		String sql = "update orderpay_serial_number set serial_number = ? where date_str = ? ";
		Log.i(TAG, "sql:" + sql + ";serial_number:" + serial_number + ";date_str:" + date_str);
		updateOrDeleteDataBySql(sql, new Object[] { serial_number, date_str });
	}

	/**
	 * Keeps a single row in orderpay_serial_number by deleting all rows, then inserting the new
	 * date and number. The two statements run separately and outside any transaction, so if the
	 * insert fails the table is left empty.
	 */
	public void addSerialNumber(int serial_number, String date_str) {
		Log.i(TAG, "clear old data");
		String sql2 = "DELETE FROM orderpay_serial_number;";
		db.execSQL(sql2);
		Log.i(TAG, "addSerialNumber,serial_number:" + serial_number);
		String sql = "INSERT INTO orderpay_serial_number(date_str,serial_number) values(?,?)";
		Log.i(TAG, "sql:" + sql + ";serial_number:" + serial_number + ";date_str:" + date_str);
		executeSimpleInsert(sql, new Object[] { date_str, serial_number });

	}

	/**
	 * db.execSQL with an Object array binds each value by its Java type, so a null field becomes
	 * SQL NULL rather than the empty string or "null" text the other helpers produce. The single
	 * insert has its own transaction and no isOpen check.
	 */
	public void addDeviceList(DeviceList device) {
		Log.i(TAG, "addDeviceList");
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO device_list(device_id, device_name, device_ip,table_id,device_type,login_time,online_status) VALUES(?,?,?,?,?,?,?)",
					new Object[] { device.getDevice_id(), device.getDevice_name(), device.getDevice_ip(), device.getTable_id(),
							device.getDevice_type(), device.getLogin_time(), device.getOnline_status() });
			Log.i(TAG,
					"addDeviceList:id:" + device.getDevice_id() + ";device_name:" + device.getDevice_name() + ";ip:" + device.getDevice_ip()
							+ ";table_id:" + device.getTable_id() + ";type:" + device.getDevice_type() + "login_time:" + device.getLogin_time()
							+ ";status:" + device.getOnline_status());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Binds the same way as addDeviceList; the separate device_id parameter, not
	 * device.getDevice_id(), selects the row to update.
	 */
	public void updateDeviceList(DeviceList device, String device_id) {
		Log.i(TAG, "updateDeviceList");
		db.beginTransaction();
		try {
			db.execSQL(
					"Update device_list set device_name = ?, device_ip = ?,table_id = ?,device_type = ?,login_time = ?,online_status = ? where device_id = ? ",
					new Object[] { device.getDevice_name(), device.getDevice_ip(), device.getTable_id(), device.getDevice_type(), device.getLogin_time(),
							device.getOnline_status(), device_id });
			Log.i(TAG,
					"addDeviceList:id:" + device_id + ";device_name:" + device.getDevice_name() + ";ip:" + device.getDevice_ip() + ";table_id:"
							+ device.getTable_id() + ";type:" + device.getDevice_type() + "login_time:" + device.getLogin_time() + ";status:"
							+ device.getOnline_status());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores an order payload under its md5_sign; deleteDeviceOrder removes it by the same key and
	 * clearDeviceOrder removes every row.
	 */
	public void addDeviceOrder(String md5_sign, String order_content) {
		Log.i(TAG, "addDeviceOrder:" + md5_sign);
		db.beginTransaction();
		try {
			db.execSQL("INSERT INTO device_order(md5_sign,order_content) VALUES(?,?)", new Object[] { md5_sign, order_content });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteDeviceOrder(String md5_sign) {
		updateOrDeleteDataBySql("delete from device_order where md5_sign=?", new Object[] { md5_sign });
	}

	public void clearDeviceOrder() {
		Log.i(TAG, "clearDeviceOrder");
		updateOrDeleteDataBySql("delete from device_order ", new Object[] {});
	}

	/**
	 * For each map entry it builds an insert into print_duty with the printer id as text, the duty
	 * serialised by JsonUtils.toJson and print_status 0, all inside one transaction; the map keys
	 * themselves are not stored. A null or empty map opens no transaction and writes nothing.
	 */
	public void addPrintDuty(Map<Integer, PrinterDuty> printerDutylArr) {
		if (printerDutylArr != null && printerDutylArr.size() > 0) {
			Log.i(TAG, "addPrintDuty:printerDutylArr size:" + printerDutylArr.size());
			db.beginTransaction();
			try {
				Iterator<Map.Entry<Integer, PrinterDuty>> ii = printerDutylArr.entrySet().iterator();
				while (ii.hasNext()) {
					Map.Entry<Integer, PrinterDuty> entry2 = ii.next();
					PrinterDuty curDuty = (PrinterDuty) entry2.getValue();
					int printer_id = curDuty.getM_printerid();
					String curDutyString = JsonUtils.toJson(curDuty);
					String sql = "INSERT INTO print_duty(printer,print_duty,print_status,failed_time) VALUES (?,?,?,?)";
					Log.i(TAG, "sql:" + sql);
					db.execSQL(sql, new Object[] { printer_id + "", curDutyString, 0 });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Sets status and failed_time for one duty id; execSQL binds the ints by type, and the update
	 * runs in its own transaction.
	 */
	public void updatePrintStatus(int id, int print_status, int failed_time) {
		Log.i(TAG, "updatePrintStatus,id:" + id + ";print_status:" + print_status + ";failed_time:" + failed_time);
		db.beginTransaction();
		try {
			String sql = "Update print_duty set print_status=?,failed_time=? where id = ?";
			Log.i(TAG, "sql:" + sql);
			db.execSQL(sql, new Object[] { print_status, failed_time, id

			});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// 支持批量修改
	public void updatePrintStatus(String ids, int print_status, boolean isFailed) {
		// ids is spliced into the IN list as text, so it must be comma-separated ids such as
		// "3,7,9"; only print_status is bound. With isFailed, each of those rows also has
		// failed_time raised by one, for example from 2 to 3.
		Log.i(TAG, "updatePrintStatus,id:" + ids + ";print_status:" + print_status+";isFailed:"+isFailed);
		db.beginTransaction();
		try {
			String sql = "Update print_duty set print_status=? where id IN (" + ids + ")";
			if(isFailed)
				sql ="Update print_duty set print_status=?,failed_time = failed_time+1 where id IN (" + ids + ")";
			
			Log.i(TAG, "sql:" + sql);
			db.execSQL(sql, new Object[] { print_status
			});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * Only this printer's duties currently at print_status 5 change; resetFailedPrintDubyList does
	 * the same for all printers and also zeroes failed_time.
	 */
	public void updatePrintStatusByPrinterid(int printer_id, int print_status) {
		Log.i(TAG, "updatePrintStatusByPrinterid,printer_id:" + printer_id + ";print_status:" + print_status);
		db.beginTransaction();
		try {
			String sql = "Update print_duty set print_status=? where printer = ? and print_status = 5";
			Log.i(TAG, "sql:" + sql);
			db.execSQL(sql, new Object[] { print_status, printer_id
			});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deletePrintDuty() {
		Log.i(TAG, "deletePrintDuty");
		updateOrDeleteDataBySql("delete from print_duty", new Object[] {});
	}

	/**
	 * Deletes the orderpay rows of split payments, found by LIKE on orderId followed by a hyphen:
	 * for A100, the pattern A100-% removes A100-1 and A100-2 but not A100 itself. SQLite's LIKE
	 * ignores ASCII case by default, and a % or _ inside orderId acts as a wildcard.
	 */
	public void deleteSplitOrderPay(String orderId) {
		Log.i(TAG, "deleteSplitOrderPay:" + orderId);
		String sql = "delete from orderpay where order_id like ?";
		updateOrDeleteDataBySql(sql, new Object[] { orderId + "-%" });
	}

	/**
	 * Marks every detail of the order as not split and clears split_orderid; String.valueOf turns
	 * a null orderId into the text "null".
	 */
	public void clearSplitOrderDetail(String orderId) {
		Log.i(TAG, "clearSplitOrderDetail:" + orderId);
		String sql = "update orderdetail set is_split = 0, split_orderid = '' where order_id = ?";
		updateOrDeleteDataBySql(sql, new Object[] { String.valueOf(orderId) });
	}

	/**
	 * A null list returns before any check on db. Otherwise it follows the bulk pattern: one
	 * income_reason row per string, all inside a single transaction.
	 */
	public void addIncomeReason(List<String> IncomeReasonList) {
		Log.i(TAG, "IncomeReasonList:" + IncomeReasonList);
		if (IncomeReasonList == null)
			return;
		if (null == db)
			return;
		if (!db.isOpen())
			return;

		db.beginTransaction();
		try {
			for (String IncomeReason : IncomeReasonList) {
				Log.i(TAG, "IncomeReason:" + IncomeReason);
				executeSimpleInsert("INSERT INTO income_reason(reason) VALUES(?)", new Object[] { IncomeReason });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	public void clearIncomeReason() {
		Log.i(TAG, "clearIncomeReason");
		String sql = "delete from income_reason";
		updateOrDeleteDataBySql(sql, new Object[] {});
	}
	
	/**
	 * LIKE without added wildcards matches the whole md5_sign, apart from ASCII case, and
	 * String.valueOf turns a null into the text "null".
	 */
	public void deletePaymentLogByMd5Sign(String md5_sign) {
		Log.i(TAG, "deletePaymentLogByMd5Sign:" + md5_sign);
		updateOrDeleteDataBySql("delete from payment_log where md5_sign like ?", new Object[] { String.valueOf(md5_sign) });
	}
	

	/**
	 * executeInsert gives the log row its own transaction; deletePaymentLogByMd5Sign later removes
	 * rows by the same md5_sign.
	 */
	public void addPyamentLog(PaymentLog paymentLog) {
		Log.i(TAG, "addPyamentLog");
		String sql = "INSERT INTO payment_log (payment_type,payment_amount,record_time,payment_note,order_id,md5_sign) VALUES(?,?,?,?,?,?)";
		executeInsert(sql,new Object[] {
			 paymentLog.getPayment_type(), paymentLog.getPayment_amount(),paymentLog.getRecord_time(),paymentLog.getPayment_note(),paymentLog.getOrder_id(),paymentLog.getMd5_sign()
		});
	}

	/**
	 * Returns every duty at print_status 5 to status 0 with failed_time 0, across all printers;
	 * the empty argument array binds nothing.
	 */
	public void resetFailedPrintDubyList(){
		Log.i(TAG, "resetFailedPrintDubyList");
		db.beginTransaction();
		try {
			String sql = "Update print_duty set print_status=0,failed_time=0 where print_status = 5";
			Log.i(TAG, "sql:" + sql);
			db.execSQL(sql, new Object[] { 
			});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
