/*
 * Creates, upgrades and empties the app's local SQLite database, which holds menu, table, order,
 * staff, printer and settings tables. A shared instance comes from getInstance, and getDatabase
 * hands out a readable or writable handle that is null if opening fails. SQLiteOpenHelper calls
 * onCreate on a fresh file and onUpgrade when the stored version is older than DATABASE_VERSION;
 * onUpgrade drops a fixed list of tables and reuses onCreate to rebuild them. The clear methods
 * delete rows from different groups of tables through truncateLocal, and reset AUTOINCREMENT
 * counters through resetkey, without touching the schema. queryUisetForDecimalpos reads one value
 * from the settings row.
 */
package com.pelmeria.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens or creates "zenneria.db" through SQLiteOpenHelper. The table layout lives in onCreate,
 * and onUpgrade rebuilds part of it by dropping tables and calling onCreate again. The clear*
 * methods empty chosen groups of tables and leave the schema in place.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper stores this number in the database file. Raising it makes the next open of
	 * an existing file run onUpgrade with the old and new numbers. A value lower than the stored
	 * one goes to onDowngrade, which by default throws.
	 */
	private static final int DATABASE_VERSION = 126;

	/**
	 * SQLiteOpenHelper resolves this name inside the app's database directory, so every instance,
	 * shared or not, opens this same file.
	 */
	private static final String DATABASE_NAME = "zenneria.db";

	private static final String TAG = "DBHelper";

	/**
	 * Built lazily by getInstance and kept for the life of the process; the public constructor can
	 * still create separate helpers that open the same file.
	 */
	private static DBHelper mHelper = null;

	/**
	 * Passes a null CursorFactory, so queries return the default cursor type; the file is not
	 * opened until a get*Database call.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * synchronized so that two threads calling at once cannot both see null and build two helpers.
	 * Only the Context from the first call is kept; later arguments are ignored.
	 */
	public static synchronized DBHelper getInstance(Context ctx) {
		if (mHelper == null) {
			mHelper = new DBHelper(ctx);
		}
		return mHelper;
	}

	/**
	 * Any exception from opening is caught and its trace printed, so a failed open returns null
	 * instead of throwing. Callers must check for null; the clear methods return at once on a null
	 * db, which matches this.
	 */
	public SQLiteDatabase getDatabase(boolean isWrite) {

		SQLiteDatabase database = null;
		try {
			if (isWrite) {
				database = getWritableDatabase();
			} else {
				database = getReadableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return database;
	}

	/**
	 * SQLiteOpenHelper calls this only when the file has no schema yet, and onUpgrade calls it
	 * again after its drops. Every CREATE uses IF NOT EXISTS, so on that second call only the
	 * dropped tables and their indexes are rebuilt, and the rest keep their rows and columns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.w(TAG, "onCreate database");
		db.execSQL("CREATE TABLE IF NOT EXISTS temporarily_account(access_remain INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS system_log(id INTEGER  PRIMARY KEY AUTOINCREMENT, content TEXT)");
		// table_id is an INTEGER PRIMARY KEY, so it aliases the rowid and a second row with the
		// same table_id is rejected; is_append and relate_tableid become 0 when an insert leaves
		// them out.
		db.execSQL("CREATE TABLE IF NOT EXISTS mytable(table_id INTEGER PRIMARY KEY ,table_name TEXT,table_name2 TEXT, room_id INTEGER, table_room TEXT, group_names TEXT, "
				+ "table_status INTEGER, order_id CHAR(32), order_status INTEGER, table_activation_code TEXT, table_group INTEGER,x REAL,y REAL, ordering INTEGER, is_append INTEGER DEFAULT 0,relate_tableid INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS printer(printer_id INTEGER PRIMARY KEY ,printer_name TEXT, printer_type TEXT, printer_ip TEXT, printer_mac TEXT,"
				+ " hasbackup INTEGER, backup_ip TEXT, mode INTEGER, is_label INTEGER, label_width INTEGER,label_height INTEGER,printer_band TEXT,connector TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS category_en(category_id INTEGER PRIMARY KEY ,category_name TEXT, category_info TEXT, linked_menu_time INTEGER, ordering INTEGER, service_charge INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE IF NOT EXISTS category_cn(category_id INTEGER PRIMARY KEY ,category_name TEXT, category_info TEXT, linked_menu_time INTEGER, ordering INTEGER, service_charge INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_en(dish_id INTEGER PRIMARY KEY ,thumbnail TEXT, photo TEXT, dish_name TEXT, print_name TEXT, category_id INTEGER, dish_info TEXT, dish_price REAL, normal_dish_price REAL, dish_printer_id INTEGER,"
				+ " dish_order TEXT, ordering INTEGER, item_code TEXT, multi_print TEXT, modifier TEXT, discount_item TEXT, is_fixcost INTEGER,soldout INTEGER,is_multprint INTEGER,multprint_type INTEGER, multprint_item TEXT,flex_price INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_cn(dish_id INTEGER PRIMARY KEY ,thumbnail TEXT, photo TEXT, dish_name TEXT, print_name TEXT, category_id INTEGER, dish_info TEXT, dish_price REAL, normal_dish_price REAL, dish_printer_id INTEGER,"
				+ " dish_order TEXT, ordering INTEGER, item_code TEXT, multi_print TEXT, modifier TEXT, discount_item TEXT, is_fixcost INTEGER,soldout INTEGER,is_multprint INTEGER,multprint_type INTEGER, multprint_item TEXT,flex_price INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_additional_group_cn(subdish_group INTEGER PRIMARY KEY, group_name TEXT, select_num INTEGER, ordering INTEGER, linked_category TEXT,solo_print INTEGER,groupid INTEGER,add_price REAL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_additional_group_en(subdish_group INTEGER PRIMARY KEY, group_name TEXT, select_num INTEGER, ordering INTEGER, linked_category TEXT,solo_print INTEGER,groupid INTEGER,add_price REAL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_additional_en(subdish_id INTEGER PRIMARY KEY, dish_id INTEGER, dish_additional_info TEXT, print_name TEXT, subdish_group INTEGER, price REAL, printer_id int, item_code TEXT, order_type int, ordering int)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_additional_cn(subdish_id INTEGER PRIMARY KEY, dish_id INTEGER, dish_additional_info TEXT, print_name TEXT, subdish_group INTEGER, price REAL, printer_id int, item_code TEXT, order_type int, ordering int)");
		db.execSQL("CREATE TABLE IF NOT EXISTS company_en(company_name TEXT,email TEXT,address TEXT,city TEXT,postcode TEXT,country TEXT,telephone TEXT,mobile TEXT,currency TEXT,tax INTEGER,printer_lan TEXT,"
				+ "service_charge INTEGER, manager_password TEXT, setting_password TEXT, abn TEXT, logo TEXT, activecode TEXT,service_time INTEGER,address2 TEXT,address3 TEXT,address_position INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS company_cn(company_name TEXT,email TEXT,address TEXT,city TEXT,postcode TEXT,country TEXT,telephone TEXT,mobile TEXT,currency TEXT,tax INTEGER,printer_lan TEXT,"
				+ "service_charge INTEGER, manager_password TEXT, setting_password TEXT, abn TEXT, logo TEXT, activecode TEXT,service_time INTEGER,address2 TEXT,address3 TEXT,address_position INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS restaurnat_crm(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, membership_id TEXT, phone_number TEXT, email TEXT, "
				+ "title TEXT, name TEXT, address_name TEXT, address_street TEXT, address_area TEXT, point INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS restaurnat_crm_new(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, membership_id TEXT, phone_number TEXT, email TEXT, "
				+ "title TEXT, name TEXT, address_name TEXT, address_street TEXT, address_area TEXT, point INTEGER)");
		// orderdetail, ordergroup, ordersplit and takeaway carry an order_id column of the same
		// CHAR(32) type. callway_time, servicediscount, service_customize, discount_type and
		// in_upload take the listed defaults when an insert leaves them out.
		db.execSQL("CREATE TABLE IF NOT EXISTS orderpay(order_id CHAR(32) PRIMARY KEY ,table_id INTEGER, total_price REAL, people_num INTEGER, discount INTEGER, discount_real REAL,"
				+ " payway TEXT, status INTEGER, tips REAL, order_datetime TEXT,tax REAL,total_due REAL,change REAL,user TEXT,service_charge REAL,start_time TEXT,discount_value REAL,"
				+ "last_value REAL, deviceid TEXT, remark TEXT, remark_cancel TEXT, callway INTEGER,callway_time TEXT DEFAULT '2070-01-01 00:00:00', memebership_id TEXT, "
				+ "servicediscount INTEGER DEFAULT 100, service_customize INTEGER DEFAULT 0,coupon REAL,coupon_name TEXT, point INTEGER,order_code TEXT,table_name TEXT,discount_type TEXT DEFAULT '',in_upload INTEGER DEFAULT 0)");
		db.execSQL("CREATE INDEX IF NOT EXISTS orderpay_order_id on orderpay (order_id)");
		// num is AUTOINCREMENT, so SQLite records its highest value in sqlite_sequence;
		// clearAllData, clearLocalData and clearOrderData reset that record through resetkey after
		// emptying the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS orderdetail(num INTEGER PRIMARY KEY AUTOINCREMENT, order_id CHAR(32), seq INTEGER, dish_id INTEGER,dish_name TEXT,dish_printer_id INTEGER,"
				+ " dish_memo TEXT, dish_price REAL,price REAL,dish_additons TEXT, dish_additionsIds TEXT, dish_additonsNum TEXT,number INTEGER, splitnumber INTEGER, dish_discount INTEGER, dish_discount_real REAL DEFAULT 0, "
				+ "status INTEGER,dish_addition_price REAL,extra_price REAL, reason TEXT, staffid TEXT, start_time TEXT, order_datetime TEXT, discount_item TEXT,md5_sign TEXT,is_fixcost INTEGER,ordergroup INTEGER,device TEXT,is_combo INTEGER DEFAULT '0',parent_md5 TEXT DEFAULT '',is_split INTEGER DEFAULT 0,split_orderid TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ordergroup(groupid INTEGER, order_id CHAR(32), date_time TEXT DEFAULT '2070-01-01 00:00:00',device TEXT,device_id TEXT)");
		// These two indexes serve lookups of detail rows by order_id and by md5_sign; they vanish
		// with the table when onUpgrade drops orderdetail and come back with it here.
		db.execSQL("CREATE INDEX IF NOT EXISTS orderdetail_order_id on orderdetail (order_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS orderdetail_md5_sign on orderdetail (md5_sign)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ordersplit(numst INTEGER PRIMARY KEY AUTOINCREMENT, order_id CHAR(32), personnum int, dish_idstrs TEXT, price REAL, dishprice REAL, payway TEXT, "
				+ "order_datetime TEXT, serviceprice REAL, vatprice REAL, tips REAL, total_due REAL, change REAL, memebership_id TEXT, coupon REAL, point INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS admin (user_id INTEGER,dev INTEGER, ord INTERGER, email INTEGER)");
		// After onCreate, uiset holds one settings row, which queryUisetForDecimalpos reads. The
		// seed INSERT below lists only some columns. Unlisted columns with a DEFAULT take it:
		// set_combo becomes 0 and modifier_printformat becomes 1. Unlisted columns without one,
		// such as smartmenu, stay NULL.
		db.execSQL("CREATE TABLE IF NOT EXISTS uiset (pwd TEXT,time INTEGER,clock INTEGER,tablesizepercent INTEGER,modelclock INTEGER,mainprintid INTEGER,uploadclock INTEGER,ord INTEGER,server INTEGER,"
				+ "staffon INTEGER, autocode INTEGER, rndcode INTEGER, printcode INTEGER, printtax INTEGER, printfontsize INTEGER, printtype INTEGER, ordermode INTEGER, "
				+ "servicecharge INTEGER, decimalpos INTEGER, queue INTEGER, printorderdetail INTEGER, printtotalfont INTEGER, printbackup INTEGER,  print_barcode INTEGER, print_modifier TEXT, "
				+ "print_final_modifier TEXT, invoice_num INTEGER, promot_text TEXT, promot_text_size TEXT, modifier INTEGER, posplusbill INTEGER, printnodish INTEGER, "
				+ "printinvoice INTEGER, quickserveprint INTEGER, smartmenu INTEGER, displayfont INTEGER, modifier_group INTEGER, datainit INTEGER, autoincrease INTEGER,powerby_text TEXT, "
				+ "takeaway_service TEXT, auto_print_receipt TEXT, table_print_size INTEGER, print_tips INTEGER, quick_server INTEGER, menutime INTEGER, print_dishname INTEGER, "
				+ "print_multiple_lang INTEGER,print_restaurant_name INTEGER,auto_enter_table INTEGER,pos_download_pic INTEGER,print_multilang_bill INTEGER,simplify_billing INTEGER,fix_cost INTEGER,printneworders INTEGER,click_opentable INTEGER,bill_option INTEGER,print_cancelorder INTEGER,order_code_mode INTEGER,table_printer INTEGER DEFAULT '0',kitchen_print_format INTEGER DEFAULT '0',"
				+ "set_combo INTEGER DEFAULT '0',print_type_takeaway INTEGER DEFAULT '0',print_type_quick INTEGER DEFAULT '0',modifier_printformat INTEGER DEFAULT '1',print_quantily INTEGER DEFAULT '0',modifier_quantity INTEGER DEFAULT '0',service_in_discout INTEGER DEFAULT '0')");
		db.execSQL("CREATE TABLE IF NOT EXISTS cash_level (id INTEGER,cash_level REAL,credit_card_level REAL,tips_level REAL,daily_drawer REAL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS payment (id INTEGER,user_id INTEGER,payment_type TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS staff (id INTEGER,userid INTEGER,username INTEGER,password TEXT,level INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS staffclock (id INTEGER PRIMARY KEY AUTOINCREMENT,userid INTEGER,staffname INTEGER,staffid INTEGER, status CHAR(3), date_time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS special_payment (id INTEGER PRIMARY KEY AUTOINCREMENT,type TEXT,cash REAL,reason TEXT, pdate TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS takeaway (m_tableid INTEGER,number INTEGER,address TEXT,name TEXT,title TEXT, phone TEXT, email TEXT, result INTEGER, "
				+ "order_id CHAR(32), takeorder INTEGER, delivery_type INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS room (room_id INTEGER,room_name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS menu_time_en (id INTEGER,name TEXT,from_time TEXT,to_time TEXT,from_day TEXT,to_day TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS menu_time_cn (id INTEGER,name TEXT,from_time TEXT,to_time TEXT,from_day TEXT,to_day TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS happy_hour_en (id INTEGER, user_id INTEGER, dish_id INTEGER, name TEXT,start_time TEXT,end_time TEXT,start_date TEXT,end_date TEXT, price REAL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS happy_hour_cn (id INTEGER, user_id INTEGER, dish_id INTEGER, name TEXT,start_time TEXT,end_time TEXT,start_date TEXT,end_date TEXT, price REAL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS attence (uid INTEGER,date_in TEXT,date_out TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS socketqueue (ord INTEGER, remotecall TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS displaydevice (id INTEGER PRIMARY KEY AUTOINCREMENT,displayid TEXT,displayip TEXT,devicecode TEXT,deviceip TEXT,displaytype INTEGER )");
		db.execSQL("CREATE TABLE IF NOT EXISTS takeaway_contact (id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, name TEXT, title TEXT, address TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS new_takeaway_contact (id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, name TEXT, title TEXT, address TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS menuversion (id INTEGER PRIMARY KEY AUTOINCREMENT,version_num INTEGER, auto_update INTEGER,last_update TEXT,is_updated INTEGER,auto_upgrade_app INTEGER)");
		// These seed inserts run on every onCreate call, including the one from onUpgrade. Each
		// run adds a row. temporarily_account, uiset and cash_level still hold one row after an
		// upgrade because onUpgrade drops them first.
		db.execSQL("INSERT INTO temporarily_account(access_remain) values(3)");
		// decimalpos is seeded with 2, the same value queryUisetForDecimalpos returns when uiset
		// has no row.
		db.execSQL("INSERT INTO uiset(pwd, time,clock,tablesizepercent,modelclock,mainprintid,uploadclock,ord,server,staffon, autocode, rndcode, printcode, printtax, printtype, ordermode,servicecharge,decimalpos,printfontsize, queue, printorderdetail, printtotalfont, invoice_num, promot_text,modifier,posplusbill) values('1234',60,0,100,0,-1,0,1,0,0,0,0,1,1,0,0,1,2,18,0,0,0,0,'',0,1)");
		db.execSQL("INSERT INTO cash_level(id, cash_level,credit_card_level,tips_level,daily_drawer) values(1,0,0,0,0)");
		// service_charge_time, orderpay_serial_number, device_list, device_order, print_duty,
		// fix_cost, dish_combo, income_reason and payment_log are not in onUpgrade's drop list, so
		// an upgrade leaves them, rows and columns, as they were.
		db.execSQL("CREATE TABLE IF NOT EXISTS service_charge_time (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,from_time TEXT,to_time TEXT,service_charge INTEGER,from_day TEXT,to_day TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS orderpay_serial_number (id INTEGER,date_str TEXT,serial_number INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS service_setting (id INTEGER PRIMARY KEY AUTOINCREMENT,service_name TEXT,display_status TEXT,ordering INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS device_list(id INTEGER PRIMARY KEY AUTOINCREMENT,device_id TEXT,device_name TEXT,device_ip TEXT,table_id INTEGER,device_type INTEGER,login_time TEXT,online_status INTEGER)");
		db.execSQL("CREATE INDEX IF NOT EXISTS device_list_device_id on device_list (device_id)");
		db.execSQL("CREATE TABLE IF NOT EXISTS device_order (id INTEGER PRIMARY KEY AUTOINCREMENT,md5_sign TEXT,order_content TEXT)");
		db.execSQL("CREATE INDEX IF NOT EXISTS device_order_md5_sign on device_order (md5_sign)");
		db.execSQL("CREATE TABLE IF NOT EXISTS print_duty (id INTEGER PRIMARY KEY AUTOINCREMENT,printer INTEGER,print_duty TEXT,print_status INTEGER,failed_time INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS fix_cost (id INTEGER,dish_id INTEGER,cost_type INTEGER,is_force INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS dish_combo (id INTEGER, name TEXT, price REAL, category_id_num INTEGER ,category_id_group TEXT,start_time TEXT,end_time TEXT,start_day TEXT,end_day TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS income_reason (id INTEGER PRIMARY KEY AUTOINCREMENT,reason TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS payment_log (payment_type TEXT,payment_amount REAL,record_time TEXT,payment_note TEXT,order_id TEXT,md5_sign TEXT)");
	}

	/**
	 * 清除所有后台数据，包括菜品和底单
	 */
	public void clearAllData(SQLiteDatabase db) {
		// Returns quietly on null so a failed getDatabase call does nothing. No transaction is
		// opened here, so if one statement throws, tables emptied before it stay empty.
		// company_en, company_cn, both restaurnat_crm tables, both takeaway_contact tables,
		// device_list and device_order keep their rows.
		if (db == null)
			return;
		Log.i("PHPDB", "clearAllData");
		truncateLocal(db, "temporarily_account");
		truncateLocal(db, "system_log");
		truncateLocal(db, "mytable");
		truncateLocal(db, "printer");
		truncateLocal(db, "category_en");
		truncateLocal(db, "category_cn");
		truncateLocal(db, "dish_en");
		truncateLocal(db, "dish_cn");
		truncateLocal(db, "dish_additional_en");
		truncateLocal(db, "dish_additional_cn");
		truncateLocal(db, "dish_additional_group_en");
		truncateLocal(db, "dish_additional_group_cn");
		truncateLocal(db, "orderpay");
		truncateLocal(db, "orderdetail");
		// Reset comes after the DELETE: with no rows left and seq at 0, the next orderdetail row
		// gets num 1.
		resetkey(db, "orderdetail");
		truncateLocal(db, "ordersplit");
		resetkey(db, "ordersplit");
		truncateLocal(db, "admin");
		truncateLocal(db, "uiset");
		truncateLocal(db, "cash_level");
		truncateLocal(db, "payment");
		truncateLocal(db, "staff");
		truncateLocal(db, "staffclock");
		truncateLocal(db, "special_payment");
		truncateLocal(db, "takeaway");
		truncateLocal(db, "room");
		truncateLocal(db, "menu_time_en");
		truncateLocal(db, "menu_time_cn");
		truncateLocal(db, "happy_hour_en");
		truncateLocal(db, "happy_hour_cn");
		truncateLocal(db, "attence");
		truncateLocal(db, "socketqueue");
		truncateLocal(db, "displaydevice");
		truncateLocal(db, "service_charge_time");
		truncateLocal(db, "menuversion");
		truncateLocal(db, "orderpay_serial_number");
		truncateLocal(db, "service_setting");
		truncateLocal(db, "print_duty");
		truncateLocal(db, "fix_cost");
		truncateLocal(db, "ordergroup");
		truncateLocal(db, "dish_combo");
		truncateLocal(db, "income_reason");
		truncateLocal(db, "payment_log");
		// temporarily_account, uiset and cash_level were emptied above. These inserts restore the
		// same single rows that onCreate seeds. Without them, uiset would have no row and
		// queryUisetForDecimalpos would fall back to 2.
		db.execSQL("INSERT INTO temporarily_account(access_remain) values(3)");
		db.execSQL("INSERT INTO uiset(pwd, time,clock,tablesizepercent,modelclock,mainprintid,uploadclock,ord,server,staffon, autocode, rndcode, printcode, printtax, printtype, ordermode,servicecharge,decimalpos,printfontsize, queue, printorderdetail, printtotalfont, invoice_num, promot_text,modifier,posplusbill) values('1234',60,0,100,0,-1,0,1,0,0,0,0,1,1,0,0,1,2,18,0,0,0,0,'',0,1)");
		db.execSQL("INSERT INTO cash_level(id, cash_level,credit_card_level,tips_level,daily_drawer) " + "values(1,0,0,0,0)");
	}

	/**
	 * 清除小量后台数据
	 *
	 * @param db
	 */
	public void clearSmallData(SQLiteDatabase db) {
		// Leaves dishes, categories, orders, staff and uiset alone. It re-inserts nothing, since
		// none of the tables it empties get seed rows in onCreate.
		if (db == null)
			return;
		Log.i("PHPDB", "clearSmallData");
		truncateLocal(db, "dish_additional_group_en");
		truncateLocal(db, "dish_additional_group_cn");
		truncateLocal(db, "displaydevice");
		truncateLocal(db, "company_en");
		truncateLocal(db, "company_cn");
		truncateLocal(db, "service_setting");
		truncateLocal(db, "service_charge_time");
		truncateLocal(db, "fix_cost");
		truncateLocal(db, "ordergroup");
		truncateLocal(db, "dish_combo");
		truncateLocal(db, "income_reason");
		truncateLocal(db, "payment_log");
		truncateLocal(db, "takeaway");
	}

	/**
	 * 清除本地菜品、员工及订单数据，保留界面设置
	 *
	 * @param db
	 */
	public void clearLocalData(SQLiteDatabase db) {
		if (db == null)
			return;
		Log.i("PHPDB", "clearLocalData");
		// temporarily_account is emptied but not re-seeded, so it holds no row after this call
		// until something inserts one. uiset, cash_level, system_log, ordersplit,
		// orderpay_serial_number, menuversion, attence and socketqueue keep their rows.
		truncateLocal(db, "temporarily_account");
		truncateLocal(db, "mytable");
		truncateLocal(db, "printer");
		truncateLocal(db, "category_en");
		truncateLocal(db, "category_cn");
		truncateLocal(db, "dish_en");
		truncateLocal(db, "dish_cn");
		truncateLocal(db, "dish_additional_en");
		truncateLocal(db, "dish_additional_cn");
		truncateLocal(db, "dish_additional_group_en");
		truncateLocal(db, "dish_additional_group_cn");
		truncateLocal(db, "payment");
		truncateLocal(db, "staff");
		truncateLocal(db, "staffclock");
		truncateLocal(db, "special_payment");
		truncateLocal(db, "admin");
		truncateLocal(db, "room");
		truncateLocal(db, "menu_time_en");
		truncateLocal(db, "menu_time_cn");
		truncateLocal(db, "happy_hour_en");
		truncateLocal(db, "happy_hour_cn");
		truncateLocal(db, "displaydevice");
		truncateLocal(db, "company_en");
		truncateLocal(db, "company_cn");
		truncateLocal(db, "service_setting");
		truncateLocal(db, "print_duty");
		truncateLocal(db, "fix_cost");
		truncateLocal(db, "ordergroup");
		truncateLocal(db, "dish_combo");
		truncateLocal(db, "income_reason");
		truncateLocal(db, "payment_log");
		Log.i("PHPDB", "清除訂單數據。");
		truncateLocal(db, "orderpay");
		truncateLocal(db, "orderdetail");
		// Only orderdetail's counter is reset here; ordersplit is neither emptied nor reset by
		// this method.
		resetkey(db, "orderdetail");
		truncateLocal(db, "service_charge_time");
		truncateLocal(db, "takeaway");
	}

	/**
	 * 清除订单数据
	 *
	 * @param db
	 */
	public void clearOrderData(SQLiteDatabase db) {
		// Empties only orderpay and orderdetail. Rows in ordersplit, ordergroup, takeaway and
		// payment_log that carry the same order ids stay in place.
		if (db == null)
			return;
		Log.i("PHPDB", "清除訂單數據2。");
		truncateLocal(db, "orderpay");
		truncateLocal(db, "orderdetail");
		resetkey(db, "orderdetail");
	}

	/**
	 * A DELETE with no WHERE clause removes every row but keeps the table, its indexes and its
	 * sqlite_sequence entry. dbName is pasted into the SQL text as is, so it must be one of the
	 * table names used in this class.
	 */
	private void truncateLocal(SQLiteDatabase sqlitedatabase, String dbName) {
		String sql = "DELETE FROM " + dbName + ";";
		sqlitedatabase.execSQL(sql);
	}

	// Resets the AUTOINCREMENT counter of the given table
	private void resetkey(SQLiteDatabase sqlitedatabase, String dbName) {
		// Only tables declared AUTOINCREMENT have a sqlite_sequence row; for others the UPDATE
		// changes nothing. Example: orderdetail once reached num 57, so seq is 57. After the
		// DELETE the next insert would still get 58; after this update it gets 1. If rows
		// remained, SQLite would still pick a value above the largest existing num.
		String sql = "update sqlite_sequence set seq=0 where name='" + dbName + "'";
		sqlitedatabase.execSQL(sql);
	}

	/**
	 * SQLiteOpenHelper runs this inside its own transaction. Dropped tables lose every row, orders
	 * and settings included. Tables not listed, such as company_en, company_cn, system_log and
	 * device_list, keep their rows and their old columns, because onCreate skips tables that
	 * exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == newVersion) {
			return;
		}
		Log.i(TAG, "onUpgrade");
		db.execSQL("DROP TABLE IF EXISTS temporarily_account");
		db.execSQL("DROP TABLE IF EXISTS mytable");
		db.execSQL("DROP TABLE IF EXISTS printer");
		db.execSQL("DROP TABLE IF EXISTS category_en");
		db.execSQL("DROP TABLE IF EXISTS category_cn");
		db.execSQL("DROP TABLE IF EXISTS dish_en");
		db.execSQL("DROP TABLE IF EXISTS dish_cn");
		db.execSQL("DROP TABLE IF EXISTS dish_additional_en");
		db.execSQL("DROP TABLE IF EXISTS dish_additional_cn");
		db.execSQL("DROP TABLE IF EXISTS dish_additional_group_en");
		db.execSQL("DROP TABLE IF EXISTS dish_additional_group_cn");
		db.execSQL("DROP TABLE IF EXISTS orderpay");
		db.execSQL("DROP TABLE IF EXISTS orderdetail");
		db.execSQL("DROP TABLE IF EXISTS ordersplit");
		db.execSQL("DROP TABLE IF EXISTS admin");
		db.execSQL("DROP TABLE IF EXISTS uiset");
		db.execSQL("DROP TABLE IF EXISTS cash_level");
		db.execSQL("DROP TABLE IF EXISTS payment");
		db.execSQL("DROP TABLE IF EXISTS staff");
		db.execSQL("DROP TABLE IF EXISTS staffclock");
		db.execSQL("DROP TABLE IF EXISTS special_payment");
		db.execSQL("DROP TABLE IF EXISTS takeaway");
		db.execSQL("DROP TABLE IF EXISTS room");
		db.execSQL("DROP TABLE IF EXISTS menu_time_en");
		db.execSQL("DROP TABLE IF EXISTS menu_time_cn");
		db.execSQL("DROP TABLE IF EXISTS happy_hour_en");
		db.execSQL("DROP TABLE IF EXISTS happy_hour_cn");
		db.execSQL("DROP TABLE IF EXISTS attence");
		db.execSQL("DROP TABLE IF EXISTS socketqueue");
		db.execSQL("DROP TABLE IF EXISTS menuversion");
		db.execSQL("DROP TABLE IF EXISTS service_setting");
		// Must follow the drops: it rebuilds the dropped tables with the current layout and seeds
		// temporarily_account, uiset and cash_level again, whereas tables still present would be
		// skipped by IF NOT EXISTS.
		onCreate(db);

	}

	/**
	 * Returns an open cursor that the caller must close. With no WHERE or LIMIT, it yields one row
	 * per uiset row.
	 */
	public Cursor queryTheCursor_UisetForDecimalpos(SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT decimalpos FROM uiset", null);
		return c;
	}

	/**
	 * Returns decimalpos from the first uiset row, or 2 when the table is empty. The loop returns
	 * on its first pass, so later rows are never read. With only the row onCreate seeds, the
	 * result is 2 unless something has changed it.
	 */
	public int queryUisetForDecimalpos() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = queryTheCursor_UisetForDecimalpos(db);
		try {
			while (c.moveToNext()) {
				return c.getInt(c.getColumnIndex("decimalpos"));
			}
			return 2;
		} finally {
			// The finally block closes the cursor on both returns and on any exception while
			// reading. The database itself stays open for the helper to reuse.
			c.close();
		}
	}
}
