package com.pelmeria.sqlite;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.zenneria.model.CashLevel;
import com.zenneria.model.MenuTime;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Payment;
import com.zenneria.model.Room;
import com.zenneria.model.SpecialPayment;
import com.zenneria.model.Table;
import com.zenneria.model.Takeaway;
import com.zenneria.model.Uiset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads rows from the local SQLite store into model objects. db must be open before any method
 * runs, since every method dereferences it. Each queryTheCursor_ method returns an open cursor
 * positioned before the first row.
 */
public class DBView {
	private SQLiteDatabase db;

	public Cursor queryTheCursor_OrderDetail(String orderid) {
		Cursor c = db.rawQuery("SELECT * FROM orderdetail where order_id = ?", new String[] { orderid });
		return c;
	}

	/**
	 * Returns an empty list, never null, when the order has no detail rows. The cursor is closed
	 * before returning.
	 */
	public List<OrderDetail> queryOrderDetailById(String orderid) {
		Log.i("DBView", "queryOrderDetailById:" + orderid);
		ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
		Cursor c = queryTheCursor_OrderDetail(orderid);
		while (c.moveToNext()) {
			OrderDetail orderDetail = getOrderDetailByCursor(c);
			orderDetails.add(orderDetail);
		}
		c.close();
		return orderDetails;
	}

	/**
	 * dish_id and seq are bound as strings. SQLite compares them against the stored column values
	 * using the column affinity.
	 */
	public Cursor queryTheCursor_SingleOrderDetail(String orderid, int dishid, int seq) {
		Cursor c = db.rawQuery("SELECT num FROM orderdetail where order_id =? and dish_id=? and seq=?",
				new String[] { orderid, String.valueOf(dishid), String.valueOf(seq) });
		return c;
	}

	/**
	 * Returns the num column of the first matching row. Returns -1 when no row matches order_id,
	 * dish_id and seq together, so -1 means "no such line".
	 */
	public int querySingleOrderDetailBySeq(String orderid, int dishid, int seq) {
		Cursor c = queryTheCursor_SingleOrderDetail(orderid, dishid, seq);
		int ret = -1;
		if (c.moveToNext()) {
			ret = c.getInt(c.getColumnIndex("num"));
		}
		c.close();
		return ret;
	}

	/**
	 * num is an int, so it is embedded as a numeric literal.
	 */
	public Cursor queryTheCursor_SingleOrderDetail(int num) {
		Cursor c = db.rawQuery("SELECT * FROM orderdetail where num = " + num, null);
		return c;
	}

	/**
	 * Returns null when no detail row has this num. If several rows share it, the first one
	 * returned is used.
	 */
	public OrderDetail querySingleOrderDetailByNum(int num) {
		Cursor c = queryTheCursor_SingleOrderDetail(num);
		OrderDetail orderDetail = null;
		if (c.moveToNext()) {
			orderDetail = getOrderDetailByCursor(c);
		}
		c.close();
		return orderDetail;
	}

	public Cursor queryTheCursor_Admin() {
		Cursor c = db.rawQuery("SELECT * FROM admin", null);
		return c;
	}

	/**
	 * Scans the whole admin table for a row whose user_id equals userid. Returns false when the
	 * table is empty.
	 */
	public boolean hasAdmin(int userid) {
		boolean ret = false;
		Cursor c = queryTheCursor_Admin();
		while (c.moveToNext()) {
			if (userid == c.getInt(c.getColumnIndex("user_id"))) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Every admin row is visited and each one overwrites userId, so the last row's user_id wins.
	 * An empty admin table gives 0.
	 */
	public int getAdminUserId() {
		int userId = 0;
		Cursor c = queryTheCursor_Admin();
		while (c.moveToNext()) {
			userId = c.getInt(c.getColumnIndex("user_id"));
		}
		return userId;
	}

	public Cursor queryTheCursor_Uiset() {
		Cursor c = db.rawQuery("SELECT * FROM uiset", null);
		return c;
	}

	/**
	 * Only the first uiset row is read. An empty table returns a fresh Uiset with whatever
	 * defaults its constructor sets. Every column named below must exist in uiset, because
	 * getColumnIndex gives -1 for an unknown name.
	 */
	public Uiset queryUiset() {
		Uiset uiset = new Uiset();
		Cursor c = queryTheCursor_Uiset();
		if (c.moveToNext()) {
			uiset.setUiset_pin(c.getString(c.getColumnIndex("pwd")));
			uiset.setUiset_time(c.getInt(c.getColumnIndex("time")));
			uiset.setUiset_clock(c.getInt(c.getColumnIndex("clock")));
			uiset.setUiset_tablesizepercent(c.getInt(c.getColumnIndex("tablesizepercent")));
			uiset.setModelclock(c.getInt(c.getColumnIndex("modelclock")));
			uiset.setMainprintid(c.getInt(c.getColumnIndex("mainprintid")));
			uiset.setAutomaticallyUploadClock(c.getInt(c.getColumnIndex("uploadclock")));
			uiset.setOrd(c.getInt(c.getColumnIndex("ord")));
			uiset.setStaffon(c.getInt(c.getColumnIndex("staffon")));
			uiset.setAutocode(c.getInt(c.getColumnIndex("autocode")));
			uiset.setRndcode(c.getInt(c.getColumnIndex("rndcode")));
			uiset.setPrintcode(c.getInt(c.getColumnIndex("printcode")));
			uiset.setPrinttax(c.getInt(c.getColumnIndex("printtax")));
			uiset.setPrinttype(c.getInt(c.getColumnIndex("printtype")));
			uiset.setOrdermode(c.getInt(c.getColumnIndex("ordermode")));
			uiset.setServicecharge(c.getInt(c.getColumnIndex("servicecharge")));
			uiset.setDecimalpos(c.getInt(c.getColumnIndex("decimalpos")));
			Log.i("PHPDB", "get decimalpos from db IS " + c.getColumnIndex("decimalpos"));
			uiset.setPrintfontsize(c.getInt(c.getColumnIndex("printfontsize")));
			uiset.setQueue(c.getInt(c.getColumnIndex("queue")));
			uiset.setPrintorderDetail(c.getInt(c.getColumnIndex("printorderdetail")));
			uiset.setPrintbackup(c.getInt(c.getColumnIndex("printbackup")));
			uiset.setPrint_Barcode(c.getInt(c.getColumnIndex("print_barcode")));
			uiset.setTotalFont(c.getInt(c.getColumnIndex("printtotalfont")));
			uiset.setPosPlusbill(c.getInt(c.getColumnIndex("posplusbill")));
			uiset.setPrintnodish(c.getInt(c.getColumnIndex("printnodish")));
			Log.i("PHPDB", "printnodish IN VIEW IS " + uiset.getPrintnodish() + ";in db:" + c.getInt(c.getColumnIndex("printnodish")));
			uiset.setSmartmenu(c.getInt(c.getColumnIndex("smartmenu")));
			Log.i("PHPDB", "smartmenu IN VIEW IS " + uiset.getSmartmenu() + ";in db:" + c.getInt(c.getColumnIndex("smartmenu")));
			uiset.setPrint_modifier(c.getString(c.getColumnIndex("print_modifier")));
			uiset.setPrint_final_modifier(c.getString(c.getColumnIndex("print_final_modifier")));
			uiset.setPrintInvoice(c.getInt(c.getColumnIndex("printinvoice")));
			uiset.setQuickserveprint(c.getInt(c.getColumnIndex("quickserveprint")));
			Log.i("PHPDB", "Quickserveprint IN VIEW IS " + uiset.getQuickserveprint() + ";in db:" + c.getInt(c.getColumnIndex("quickserveprint")));
			uiset.setDisplayfont(c.getInt(c.getColumnIndex("displayfont")));
			Log.i("PHPDB", "displayfont IN VIEW IS " + uiset.getDisplayfont() + ";in db:" + c.getInt(c.getColumnIndex("displayfont")));
			uiset.setModifierGroup(c.getInt(c.getColumnIndex("modifier_group")));
			Log.i("PHPDB", "modifier_group IN VIEW IS " + uiset.getModifierGroup() + ";in db:" + c.getInt(c.getColumnIndex("modifier_group")));
			uiset.setInvoice_num(c.getInt(c.getColumnIndex("invoice_num")));
			uiset.setPromot_text(c.getString(c.getColumnIndex("promot_text")));
			uiset.setPromot_text_size(c.getInt(c.getColumnIndex("promot_text_size")));
			uiset.setModifier(c.getInt(c.getColumnIndex("modifier")));
			uiset.setDatainit(c.getInt(c.getColumnIndex("datainit")));
			uiset.setTable_print_size(c.getInt(c.getColumnIndex("table_print_size")));
			uiset.setAutoincrease(c.getInt(c.getColumnIndex("autoincrease")));
			uiset.setPowerby_text(c.getString(c.getColumnIndex("powerby_text")));
			uiset.setTakeaway_service(c.getString(c.getColumnIndex("takeaway_service")));
			uiset.setAuto_print_receipt(c.getString(c.getColumnIndex("auto_print_receipt")));
			uiset.setPrint_tips(c.getInt(c.getColumnIndex("print_tips")));
			uiset.setQuick_server(c.getInt(c.getColumnIndex("quick_server")));
			uiset.setMenutime(c.getInt(c.getColumnIndex("menutime")));
			uiset.setPrint_dishname(c.getInt(c.getColumnIndex("print_dishname")));
			uiset.setPrint_multiple_lang(c.getInt(c.getColumnIndex("print_multiple_lang")));
			uiset.setPrint_restaurant_name(c.getInt(c.getColumnIndex("print_restaurant_name")));
			uiset.setAuto_enter_table(c.getInt(c.getColumnIndex("auto_enter_table")));
			uiset.setPos_download_pic(c.getInt(c.getColumnIndex("pos_download_pic")));
			uiset.setPrint_multilang_bill(c.getInt(c.getColumnIndex("print_multilang_bill")));
			uiset.setSimplify_billing(c.getInt(c.getColumnIndex("simplify_billing")));
			uiset.setFix_cost(c.getInt(c.getColumnIndex("fix_cost")));
			uiset.setPrintneworders(c.getInt(c.getColumnIndex("printneworders")));
			uiset.setClick_opentable(c.getInt(c.getColumnIndex("click_opentable")));
			uiset.setBill_option(c.getInt(c.getColumnIndex("bill_option")));
			uiset.setPrint_cancelorder(c.getInt(c.getColumnIndex("print_cancelorder")));
			uiset.setOrder_code_mode(c.getInt(c.getColumnIndex("order_code_mode")));
			uiset.setTable_printer(c.getInt(c.getColumnIndex("table_printer")));
			uiset.setKitchen_print_format(c.getInt(c.getColumnIndex("kitchen_print_format")));
			uiset.setSet_combo(c.getInt(c.getColumnIndex("set_combo")));
			uiset.setPrint_type_takeaway(c.getInt(c.getColumnIndex("print_type_takeaway")));
			uiset.setPrint_type_quick(c.getInt(c.getColumnIndex("print_type_quick")));
			Log.i("DBView", "print_type_takeaway IN VIEW IS " + uiset.getPrint_type_takeaway() + ";in db:" + c.getInt(c.getColumnIndex("print_type_takeaway")));
			uiset.setModifier_printformat(c.getInt(c.getColumnIndex("modifier_printformat")));
			Log.i("DBView", "modifier_printformat IN VIEW IS " + uiset.getModifier_printformat() + ";in db:" + c.getInt(c.getColumnIndex("modifier_printformat")));
			uiset.setPrint_quantily(c.getInt(c.getColumnIndex("print_quantily")));
			uiset.setModifier_quantity(c.getInt(c.getColumnIndex("modifier_quantity")));
			uiset.setService_in_discout(c.getInt(c.getColumnIndex("service_in_discout")));
			Log.i("DBView", "service_in_discout:" + c.getInt(c.getColumnIndex("service_in_discout")) + ";" + uiset.getService_in_discout());
		}
		return uiset;
	}

	public Cursor queryTheCursor_UisetForServer() {
		Cursor c = db.rawQuery("SELECT server FROM uiset", null);
		return c;
	}

	/**
	 * Only the first uiset row is read. An empty table yields 0, which looks the same as a stored
	 * server value of 0.
	 */
	public int queryUisetForServer() {
		Cursor c = queryTheCursor_UisetForServer();
		while (c.moveToNext()) {
			return c.getInt(c.getColumnIndex("server"));
		}
		return 0;
	}

	public Cursor queryTheCursor_CashLevel() {
		Cursor c = db.rawQuery("SELECT * FROM cash_level", null);
		return c;
	}

	/**
	 * An empty cash_level table returns a CashLevel with constructor defaults. Otherwise only the
	 * first row is used, and each amount is read as a double and passed through ToBD.
	 */
	public CashLevel queryCashLevel() {
		CashLevel cashLevel = new CashLevel();
		Cursor c = queryTheCursor_CashLevel();
		if (c.moveToNext()) {
			cashLevel.setId(c.getInt(c.getColumnIndex("id")));
			cashLevel.setCashlevel(ToBD(c.getDouble(c.getColumnIndex("cash_level"))));
			cashLevel.setCreditcardlevel(ToBD(c.getDouble(c.getColumnIndex("credit_card_level"))));
			cashLevel.setTipslevel(ToBD(c.getDouble(c.getColumnIndex("tips_level"))));
			cashLevel.setDaily_drawer(ToBD(c.getDouble(c.getColumnIndex("daily_drawer"))));
		}
		return cashLevel;
	}

	public Cursor queryTheCursor_Payment() {
		Cursor c = db.rawQuery("SELECT * FROM payment", null);
		return c;
	}

	public List<Payment> queryPayment() {
		List<Payment> lsPayment = new ArrayList<Payment>();
		Cursor c = queryTheCursor_Payment();
		while (c.moveToNext()) {
			Payment payment = new Payment();
			payment.setPayment_id(c.getInt(c.getColumnIndex("id")));
			payment.setPayment_userid(c.getInt(c.getColumnIndex("user_id")));
			payment.setPayment_type(c.getString(c.getColumnIndex("payment_type")));
			lsPayment.add(payment);
			Log.i("查询Payment数据", "id:" + payment.getPayment_id() + ";type:" + payment.getPayment_type());
		}
		return lsPayment;
	}

	public Cursor queryTheCursor_Takeaway() {
		Cursor c = db.rawQuery("SELECT * FROM takeaway", null);
		return c;
	}

	/**
	 * Returns every takeaway row, whatever its result value. The list is empty when the table is
	 * empty.
	 */
	public List<Takeaway> queryTakeaway() {
		List<Takeaway> lsTakeaway = new ArrayList<Takeaway>();
		Cursor c = queryTheCursor_Takeaway();
		while (c.moveToNext()) {
			Takeaway takeaway = new Takeaway();
			takeaway.setM_tableid(c.getInt(c.getColumnIndex("m_tableid")));
			takeaway.setNumber(c.getInt(c.getColumnIndex("number")));
			takeaway.setAddress(c.getString(c.getColumnIndex("address")));
			takeaway.setName(c.getString(c.getColumnIndex("name")));
			takeaway.setPhone(c.getString(c.getColumnIndex("phone")));
			takeaway.setResult(c.getInt(c.getColumnIndex("result")));
			takeaway.setOrderId(c.getString(c.getColumnIndex("order_id")));
			takeaway.setTakeorder(c.getInt(c.getColumnIndex("takeorder")));
			lsTakeaway.add(takeaway);
		}
		return lsTakeaway;
	}

	public Cursor queryTheCursor_TakeawayByTable(int tableid) {
		Cursor c = db.rawQuery("SELECT * FROM takeaway where m_tableid=" + tableid + " and result=0", null);
		return c;
	}

	/**
	 * Returns the first row for this table whose result is 0, or null if there is none. Unlike the
	 * list readers, takeorder is not copied onto the result.
	 */
	public Takeaway querySingleTakeaway(int tableid) {
		Cursor c = queryTheCursor_TakeawayByTable(tableid);
		while (c.moveToNext()) {
			Takeaway takeaway = new Takeaway();
			takeaway.setM_tableid(c.getInt(c.getColumnIndex("m_tableid")));
			takeaway.setNumber(c.getInt(c.getColumnIndex("number")));
			takeaway.setAddress(c.getString(c.getColumnIndex("address")));
			takeaway.setName(c.getString(c.getColumnIndex("name")));
			takeaway.setPhone(c.getString(c.getColumnIndex("phone")));
			takeaway.setResult(c.getInt(c.getColumnIndex("result")));
			takeaway.setOrderId(c.getString(c.getColumnIndex("order_id")));
			return takeaway;
		}
		return null;
	}

	public Cursor queryTheCursor_TakeawayOnly0() {
		Cursor c = db.rawQuery("SELECT * FROM takeaway where result=0", null);
		return c;
	}

	/**
	 * Only takeaways with result 0 are included. queryTakeaway returns every row regardless of
	 * result.
	 */
	public List<Takeaway> queryTakeawayOnly0() {
		List<Takeaway> lsTakeaway = new ArrayList<Takeaway>();
		Cursor c = queryTheCursor_TakeawayOnly0();
		while (c.moveToNext()) {
			Takeaway takeaway = new Takeaway();
			takeaway.setM_tableid(c.getInt(c.getColumnIndex("m_tableid")));
			takeaway.setNumber(c.getInt(c.getColumnIndex("number")));
			takeaway.setAddress(c.getString(c.getColumnIndex("address")));
			takeaway.setName(c.getString(c.getColumnIndex("name")));
			takeaway.setPhone(c.getString(c.getColumnIndex("phone")));
			takeaway.setResult(c.getInt(c.getColumnIndex("result")));
			takeaway.setOrderId(c.getString(c.getColumnIndex("order_id")));
			takeaway.setTakeorder(c.getInt(c.getColumnIndex("takeorder")));
			lsTakeaway.add(takeaway);
		}
		return lsTakeaway;
	}

	public List<Takeaway> queryTakeawayList() {
		Log.i("DBView", "queryTakeawayList");
		List<Takeaway> lsTakeaway = new ArrayList<Takeaway>();
		// The WHERE test on t2.order_id drops every takeaway without a matching orderpay row,
		// because the joined column is NULL there and NULL <> '' is not true. A takeaway with
		// several orderpay rows comes back once per match.
		String sql = "SELECT t1.* FROM takeaway as t1 left join orderpay as t2 on t1.order_id = t2.order_id where t1.result=0 and t2.order_id <> '' ";
		Log.i("DBView", "sql:" + sql);
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			Takeaway takeaway = new Takeaway();
			takeaway.setM_tableid(c.getInt(c.getColumnIndex("m_tableid")));
			takeaway.setNumber(c.getInt(c.getColumnIndex("number")));
			takeaway.setAddress(c.getString(c.getColumnIndex("address")));
			takeaway.setName(c.getString(c.getColumnIndex("name")));
			takeaway.setPhone(c.getString(c.getColumnIndex("phone")));
			takeaway.setResult(c.getInt(c.getColumnIndex("result")));
			takeaway.setOrderId(c.getString(c.getColumnIndex("order_id")));
			takeaway.setTakeorder(c.getInt(c.getColumnIndex("takeorder")));
			lsTakeaway.add(takeaway);
		}
		c.close();
		return lsTakeaway;
	}

	public Cursor queryTheCursor_Room() {
		Cursor c = db.rawQuery("SELECT * FROM room", null);
		return c;
	}

	public List<Room> queryRoom() {
		List<Room> lsRoom = new ArrayList<Room>();
		Cursor c = queryTheCursor_Room();
		while (c.moveToNext()) {
			Room room = new Room();
			room.setRoom_id(c.getInt(c.getColumnIndex("room_id")));
			room.setRoom_name(c.getString(c.getColumnIndex("room_name")));
			lsRoom.add(room);
		}
		return lsRoom;
	}

	public Cursor queryTheCursor_SpecialPayment() {
		Cursor c = db.rawQuery("SELECT * FROM special_payment", null);
		return c;
	}

	public List<SpecialPayment> querySpecialPayment() {
		List<SpecialPayment> lsSpecialPayment = new ArrayList<SpecialPayment>();
		Cursor c = queryTheCursor_SpecialPayment();
		while (c.moveToNext()) {
			SpecialPayment sp = new SpecialPayment();
			sp.setCash(ToBD(c.getDouble(c.getColumnIndex("cash"))));
			sp.setPdate(c.getString(c.getColumnIndex("pdate")));
			sp.setReason(c.getString(c.getColumnIndex("reason")));
			sp.setType(c.getString(c.getColumnIndex("type")));
			sp.setId(c.getInt(c.getColumnIndex("id")));
			lsSpecialPayment.add(sp);
		}
		return lsSpecialPayment;
	}

	/**
	 * dataLimit goes straight into LIMIT. SQLite treats a negative limit as no limit, so -1
	 * returns every row. With no ORDER BY, which rows fill the limit follows SQLite's scan order.
	 */
	public Cursor queryTheCursor_SpecialPaymentUpload(int dataLimit) {
		Log.i("DBView", "queryTheCursor_SpecialPaymentUpload:" + dataLimit);
		Cursor c = db.rawQuery("SELECT * FROM special_payment limit " + dataLimit, null);
		return c;
	}

	/**
	 * Maps at most dataLimit special_payment rows in the same way as querySpecialPayment.
	 */
	public List<SpecialPayment> querySpecialPaymentUpload(int dataLimit) {
		List<SpecialPayment> lsSpecialPayment = new ArrayList<SpecialPayment>();
		Cursor c = queryTheCursor_SpecialPaymentUpload(dataLimit);
		while (c.moveToNext()) {
			SpecialPayment sp = new SpecialPayment();
			sp.setCash(ToBD(c.getDouble(c.getColumnIndex("cash"))));
			sp.setPdate(c.getString(c.getColumnIndex("pdate")));
			sp.setReason(c.getString(c.getColumnIndex("reason")));
			sp.setType(c.getString(c.getColumnIndex("type")));
			sp.setId(c.getInt(c.getColumnIndex("id")));
			lsSpecialPayment.add(sp);
		}
		return lsSpecialPayment;
	}

	/**
	 * Rows are ordered by the ordering column, highest first. roomname is matched exactly against
	 * table_room.
	 */
	public Cursor queryTheCursor_tableByRoom(String roomname) {
		Cursor c = db.rawQuery("SELECT * FROM mytable where table_room=? order by ordering desc ", new String[] { roomname });
		return c;
	}

	public List<Table> queryTableByRoom(String roomname) {
		List<Table> lsTable = new ArrayList<Table>();
		Cursor c = queryTheCursor_tableByRoom(roomname);
		while (c.moveToNext()) {
			Table table = new Table();
			table.setM_tableid(c.getInt(c.getColumnIndex("table_id")));
			table.setM_tablename(c.getString(c.getColumnIndex("table_name")));
			table.setTable_name2(c.getString(c.getColumnIndex("table_name2")));
			table.setM_tableroom(c.getString(c.getColumnIndex("table_room")));
			table.setM_tablestatus(c.getInt(c.getColumnIndex("table_status")));
			table.setM_tableorderid(c.getString(c.getColumnIndex("order_id")));
			table.setM_activationcode(c.getString(c.getColumnIndex("table_activation_code")));
			table.setM_tablegroup(c.getInt(c.getColumnIndex("table_group")));
			table.setM_orderstatus(c.getInt(c.getColumnIndex("order_status")));
			table.setIs_append(c.getInt(c.getColumnIndex("is_append")));
			table.setRelate_tableid(c.getInt(c.getColumnIndex("relate_tableid")));
			table.setM_grouptablenames(c.getString(c.getColumnIndex("group_names")));
			Log.i("DBView", "========tableByRoom==========" + table.getM_tablename());
			lsTable.add(table);
		}
		return lsTable;
	}

	/**
	 * lang 0 selects menu_time_en. Any other value, such as 1 or -1, selects menu_time_cn. The
	 * table name is chosen from these two constants only, so it is concatenated rather than bound.
	 */
	public Cursor queryTheCursor_menuTime(int lang) {
		String dbName = "";
		if (lang == 0) {
			dbName = "menu_time_en";
		} else {
			dbName = "menu_time_cn";
		}
		Cursor c = db.rawQuery("SELECT * FROM " + dbName, null);
		return c;
	}

	public List<MenuTime> queryMenuTime(int lang) {
		List<MenuTime> lsMenuTime = new ArrayList<MenuTime>();
		Cursor c = queryTheCursor_menuTime(lang);
		while (c.moveToNext()) {
			MenuTime menuTime = new MenuTime();
			menuTime.setId(c.getInt(c.getColumnIndex("id")));
			menuTime.setName(c.getString(c.getColumnIndex("name")));
			menuTime.setFromTime(c.getString(c.getColumnIndex("from_time")));
			menuTime.setToTime(c.getString(c.getColumnIndex("to_time")));
			menuTime.setFromDay(c.getString(c.getColumnIndex("from_day")));
			menuTime.setToDay(c.getString(c.getColumnIndex("to_day")));
			lsMenuTime.add(menuTime);
		}
		return lsMenuTime;
	}
}
