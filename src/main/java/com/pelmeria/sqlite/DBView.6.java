package com.pelmeria.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.zenneria.model.Attence;
import com.zenneria.model.HappyHour;
import com.zenneria.model.Menuversion;
import com.zenneria.model.RemoteCallEx;
import com.zenneria.model.Serialnumber;
import com.zenneria.model.Staff;
import com.zenneria.model.displayDevice;
import com.zenneria.model.serviceChargeTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only query helpers over the app's SQLite tables. Each queryTheCursor_* method returns a
 * cursor that the caller owns, and the matching Get/query method maps its rows onto model objects.
 * db must be open before any method is called.
 */
public class DBView {
	private SQLiteDatabase db;

	public Cursor queryTheCursor_serviceChargeTime() {
		String dbName = "service_charge_time";
		Cursor c = db.rawQuery("SELECT * FROM " + dbName, null);
		return c;
	}

	public List<serviceChargeTime> queryServiceChargeTime() {
		List<serviceChargeTime> ls = new ArrayList<serviceChargeTime>();
		Cursor c = queryTheCursor_serviceChargeTime();
		// An empty table gives an empty list, never null.
		while (c.moveToNext()) {
			// add to list
			serviceChargeTime serviceChargeTime = new serviceChargeTime();
			// Every column read in this loop must exist in service_charge_time. Otherwise
			// getColumnIndex returns -1 and the read fails.
			serviceChargeTime.setId(c.getInt(c.getColumnIndex("id")));
			serviceChargeTime.setName(c.getString(c.getColumnIndex("name")));
			serviceChargeTime.setFromTime(c.getString(c
					.getColumnIndex("from_time")));
			serviceChargeTime.setToTime(c.getString(c
					.getColumnIndex("to_time")));
			// service_charge is read as an int, so any fractional part stored in the column is
			// dropped.
			serviceChargeTime.setService_charge(c.getInt(c
					.getColumnIndex("service_charge")));
			serviceChargeTime.setFrom_day(c.getString(c
					.getColumnIndex("from_day")));
			serviceChargeTime.setTo_day(c.getString(c.getColumnIndex("to_day")));

			Log.i("DBView", "queryServiceChargeTime:id:"
					+ serviceChargeTime.getId() + ";name:"
					+ serviceChargeTime.getName() + ";fromTime:"
					+ serviceChargeTime.getFromTime() + ";toTime:"
					+ serviceChargeTime.getToTime() + ";from_day:"
					+ serviceChargeTime.getFrom_day() + ";to_day:"
					+ serviceChargeTime.getTo_day());

			ls.add(serviceChargeTime);
		}
		return ls;
	}

	public Cursor queryTheCursor_happyHour(int lang) {
		String dbName = "";
		// lang 0 selects the English table, and every other value selects the Chinese one.
		if (lang == 0)
			dbName = "happy_hour_en";
		else
			dbName = "happy_hour_cn";
		Cursor c = db.rawQuery("SELECT * FROM " + dbName, null);
		return c;
	}

	public List<HappyHour> queryHappyHour(int lang) {
		Log.i("DBView", "get happyhour data");
		List<HappyHour> lsHappyHour = new ArrayList<HappyHour>();
		Cursor c = queryTheCursor_happyHour(lang);
		while (c.moveToNext()) {
			HappyHour hh = new HappyHour();
			hh.setId(c.getInt(c.getColumnIndex("id")));
			hh.setUserid(c.getInt(c.getColumnIndex("user_id")));
			hh.setDishid(c.getInt(c.getColumnIndex("dish_id")));
			hh.setPrice(ToBD(c.getDouble(c.getColumnIndex("price"))));
			hh.setFromTime(c.getString(c.getColumnIndex("start_time")));
			hh.setToTime(c.getString(c.getColumnIndex("end_time")));
			hh.setFromDay(c.getString(c.getColumnIndex("start_date")));
			hh.setToDay(c.getString(c.getColumnIndex("end_date")));
			lsHappyHour.add(hh);
			Log.i("DBView",
					"get happyhour data" + hh.getId() + ":::" + hh.getDishid());
		}
		return lsHappyHour;
	}

	public Cursor queryTheCursor_staff() {
		Cursor c = db.rawQuery("SELECT * FROM staff", null);
		return c;
	}

	public List<Staff> queryStaff() {
		List<Staff> ls = new ArrayList<Staff>();
		Cursor c = queryTheCursor_staff();
		while (c.moveToNext()) {
			Staff staff = new Staff();
			staff.setId(c.getInt(c.getColumnIndex("id")));
			staff.setUserid(c.getInt(c.getColumnIndex("userid")));
			staff.setUsername(c.getString(c.getColumnIndex("username")));
			staff.setPwd(c.getString(c.getColumnIndex("password")));
			staff.setLevel(c.getInt(c.getColumnIndex("level")));
			ls.add(staff);
			Log.i("DBView","queryStaff::" + staff.getId() + "," + staff.getUsername());
		}
		return ls;
	}

	public Cursor queryTheCursor_Singlestaff(String id) {
		Cursor c = db.rawQuery("SELECT * FROM staff where id=?",
				new String[] { id });
		return c;
	}

	public Staff querySingleStaff(String id) {
		Log.i("PHPDB", "THE id IS " + id);
		Staff staff;
		Cursor c = queryTheCursor_Singlestaff(id);
		if (c.moveToNext()) {
			staff = new Staff();
			// Level is not read here, so it stays at the Staff default. querySingleStaffByPass
			// does read it.
			staff.setId(c.getInt(c.getColumnIndex("id")));
			staff.setUserid(c.getInt(c.getColumnIndex("userid")));
			staff.setUsername(c.getString(c.getColumnIndex("username")));
			staff.setPwd(c.getString(c.getColumnIndex("password")));
			Log.i("DBView","queryStaff::" + staff.getId() + "," + staff.getUsername());
			return staff;
		} else {
			Log.i("DBView","staff is null");
			// Callers must handle null when no staff row has this id.
			return null;
		}
	}

	public Cursor queryTheCursor_SinglestaffByPass(String password) {
		Cursor c = db.rawQuery("SELECT * FROM staff where password=?",
				new String[] { password });
		return c;
	}

	public Staff querySingleStaffByPass(String password) {
		Log.i("PHPDB", "querySingleStaffByPass");
		Staff staff;
		Cursor c = queryTheCursor_SinglestaffByPass(password);
		// If several staff rows share the password, only the first row returned is used.
		if (c.moveToNext()) {
			staff = new Staff();
			staff.setId(c.getInt(c.getColumnIndex("id")));
			staff.setUserid(c.getInt(c.getColumnIndex("userid")));
			staff.setUsername(c.getString(c.getColumnIndex("username")));
			staff.setPwd(c.getString(c.getColumnIndex("password")));
			staff.setLevel(c.getInt(c.getColumnIndex("level")));
			Log.i("DBView","queryStaff::" + staff.getId() + "," + staff.getUsername());
			return staff;
		} else {
			Log.i("DBView","staff is null");
			return null;
		}
	}

	public Cursor queryTheCursor_attence() {
		Cursor c = db.rawQuery("SELECT * FROM attence", null);
		return c;
	}

	public List<Attence> queryAttence() {
		List<Attence> ls = new ArrayList<Attence>();
		Cursor c = queryTheCursor_attence();
		// Only uid and the in/out strings are mapped. Any other attence columns are ignored.
		while (c.moveToNext()) {
			Attence attence = new Attence();
			attence.setUid(c.getInt(c.getColumnIndex("uid")));
			attence.setDate_in(c.getString(c.getColumnIndex("date_in")));
			attence.setDate_out(c.getString(c.getColumnIndex("date_out")));
			ls.add(attence);
		}
		return ls;
	}

	public Cursor queryTheCursor_MaxId(String idName, String tableName) {
		Cursor c = db.rawQuery("SELECT max(" + idName + ") as maxid FROM "
				+ tableName, null);
		return c;
	}

	public int GetMaxId(String idName, String tableName) {
		int maxid;
		Cursor c = queryTheCursor_MaxId(idName, tableName);
		// max() always returns exactly one row, so in practice this branch is always taken.
		if (c.moveToNext()) {
			maxid = c.getInt(c.getColumnIndex("maxid"));
			// max() on an empty table still yields one row holding NULL, and getInt reads NULL as
			// 0. For example, ids 3, 5 and 9 give 9, while no rows give 0 and so -1. A table whose
			// only id is 0 also gives -1.
			if (maxid == 0) {
				return -1;
			}
			return maxid;
		} else {
			return -1;
		}
	}

	public Cursor queryTheCursor_socketQueue(String tmpord) {
		// Only rows strictly after the given ord are returned. There is no ORDER BY, so rows come
		// back in whatever order SQLite yields them.
		Cursor c = db.rawQuery("SELECT * FROM socketqueue where ord>?",
				new String[] { tmpord });
		return c;
	}

	public List<RemoteCallEx> querySocketQueue(int ord) {
		// ord is bound as decimal text, so 42 becomes "42".
		String tmpOrd = ord + "";
		int theord;
		List<RemoteCallEx> lsRemoteCall = new ArrayList<RemoteCallEx>();
		Cursor c = queryTheCursor_socketQueue(tmpOrd);
		while (c.moveToNext()) {
			theord = c.getInt(c.getColumnIndex("ord"));
			String rcstr = c.getString(c.getColumnIndex("remotecall"));
			RemoteCallEx rcex = new RemoteCallEx(rcstr, theord);
			lsRemoteCall.add(rcex);
		}
		return lsRemoteCall;
	}

	public Cursor queryTheCursor_topsocketQueue() {
		// At most the 50 highest ord values are returned, newest first. The list built from this
		// keeps that descending order.
		Cursor c = db.rawQuery(
				"SELECT * FROM socketqueue order by ord desc limit 50", null);
		return c;
	}

	public List<RemoteCallEx> queryTopSocketQueue() {
		int ord = 0;
		List<RemoteCallEx> lsRemoteCall = new ArrayList<RemoteCallEx>();
		Cursor c = queryTheCursor_topsocketQueue();
		while (c.moveToNext()) {
			// After the loop, ord holds the last row's value, which is the lowest of the 50
			// returned.
			ord = c.getInt(c.getColumnIndex("ord"));
			String rcstr = c.getString(c.getColumnIndex("remotecall"));
			Log.i("DBView", rcstr);
			RemoteCallEx rcex = new RemoteCallEx(rcstr, ord);
			lsRemoteCall.add(rcex);
		}
		return lsRemoteCall;
	}

	public Cursor queryTheCursor_GetTableId(String orderid) {
		Cursor c = db.rawQuery(
				"SELECT table_id FROM orderpay where order_id=?",
				new String[] { orderid });
		return c;
	}

	public int GetTableIdByOrder(String orderid) {
		// 0 is returned both when the order has no orderpay row and when its table_id is 0.
		int table_id = 0;
		Cursor c = queryTheCursor_GetTableId(orderid);
		if (c.moveToNext()) {
			table_id = c.getInt(c.getColumnIndex("table_id"));
		}
		return table_id;
	}

	public Cursor queryTheCursor_GetOrderByTableId(int table_id) {
		Cursor c = db.rawQuery(
				"SELECT order_id FROM mytable where table_id=?",
				new String[] { table_id + "" });
		return c;
	}

	public String GetOrderIdByTableId(int table_id) {
		Log.i("DBView", "GetOrderIdByTableId:" + table_id);
		// Returns "" when no table row matches, never null from this method.
		String order_id = "";
		Cursor c = queryTheCursor_GetOrderByTableId(table_id);
		if (c.moveToNext()) {
			order_id = c.getString(c.getColumnIndex("order_id"));
		}
		return order_id;
	}

	public String getTableNameById(int table_id) {
		Log.i("DBView", "getTableNameById:" + table_id);
		String tablename = "";
		Cursor c = queryTheCursor_GetTableNameById(table_id);
		if (c.moveToNext()) {
			tablename = c.getString(c.getColumnIndex("table_name"));
			Log.i("DBView", "tablename:" + tablename);
		}
		return tablename;
	}

	public Cursor queryTheCursor_GetTableNameById(int table_id) {
		Cursor c = db.rawQuery("SELECT table_name FROM mytable where table_id="
				+ table_id, null);
		return c;
	}

	public Cursor queryTheCursor_MaxOrderDetail(String orderid) {
		Cursor c = db.rawQuery(
				"SELECT max(num) as maxnum FROM orderdetail where order_id=?",
				new String[] { orderid });
		return c;
	}

	public int GetMaxOrderDetailNum(String orderid) {
		// max() over no matching rows is NULL, which reads as 0. A new order with no detail lines
		// therefore starts at 0.
		int maxnum = 0;
		Cursor c = queryTheCursor_MaxOrderDetail(orderid);
		if (c.moveToNext()) {
			maxnum = c.getInt(c.getColumnIndex("maxnum"));
		}
		return maxnum;
	}

	public Cursor queryTheCursor_CountOfOrder() {
		Cursor c = db.rawQuery(
				"SELECT count(1) as cnt FROM orderpay where status=2 or status=255",
				null);
		return c;
	}

	public int GetCountOfOrderPay() {
		int cnt = 0;
		Cursor c = queryTheCursor_CountOfOrder();
		if (c.moveToNext()) {
			cnt = c.getInt(c.getColumnIndex("cnt"));
		}
		return cnt;
	}

	public Cursor queryTheCursor_CountOrder(String orderid) {
		Cursor c = db.rawQuery(
				"SELECT count(1) as num FROM orderpay where order_id=? or order_code = ?",
				new String[] { orderid, orderid });
		return c;
	}

	public int GetOrderCount(String orderid) {
		int cnt = 0;
		Cursor c = queryTheCursor_CountOrder(orderid);
		if (c.moveToNext()) {
			cnt = c.getInt(c.getColumnIndex("num"));
		}
		return cnt;
	}

	public Cursor queryTheCursor_checkOrder(String orderid) {
		Log.i("DBView", "queryTheCursor_checkOrder:" + orderid);
		// This matches on id or code but always returns order_id. A caller passing an order_code
		// gets the id back.
		String sql = "SELECT order_id FROM orderpay where order_id=? or order_code = ?";
		Cursor c = db.rawQuery(sql,
				new String[] { orderid, orderid });
		return c;
	}

	public String checkOrder(String orderid) {
		Log.i("DBView", "checkOrder:" + orderid);
		// Returns null when nothing matches, unlike the lookups below, which return "" or 0.
		String orderidDB = null;
		Cursor c = queryTheCursor_checkOrder(orderid);
		if (c.moveToNext()) {
			orderidDB = c.getString(c.getColumnIndex("order_id"));
		}
		return orderidDB;
	}

	public Cursor queryTheCursor_OrderPay(String orderid) {
		Cursor c = db.rawQuery(
				"SELECT count(1) as cnt FROM orderpay where order_id=?",
				new String[] { orderid });
		return c;
	}

	public int GetCountOrderPayExist(String orderid) {
		int cnt = 0;
		Cursor c = queryTheCursor_OrderPay(orderid);
		if (c.moveToNext()) {
			cnt = c.getInt(c.getColumnIndex("cnt"));
		}
		return cnt;
	}

	public Cursor queryTheCursor_CountOrderPay(String orderid) {
		Cursor c = db.rawQuery(
				"SELECT count(1) as cnt FROM ordersplit where order_id=?",
				new String[] { orderid });
		return c;
	}

	public int GetCountOrderPay(String orderid) {
		int cnt = 0;
		Cursor c = queryTheCursor_CountOrderPay(orderid);
		if (c.moveToNext()) {
			cnt = c.getInt(c.getColumnIndex("cnt"));
		}
		return cnt;
	}

	public Cursor queryTheCursor_MaxOrderSplit(String orderid) {
		Cursor c = db.rawQuery(
				"SELECT max(numst) as maxnum FROM ordersplit where order_id=?",
				new String[] { orderid });
		return c;
	}

	public int GetMaxOrderSplitNum(String orderid) {
		// As with the detail lines, an order with no split rows yields 0 rather than -1.
		int maxnum = 0;
		Cursor c = queryTheCursor_MaxOrderSplit(orderid);
		if (c.moveToNext()) {
			maxnum = c.getInt(c.getColumnIndex("maxnum"));
		}
		return maxnum;
	}

	public Cursor queryTheCursor_SingleTable(int tabldid) {
		Cursor c = db.rawQuery(
				"SELECT order_status FROM mytable where table_id=?",
				new String[] { tabldid + "" });
		return c;
	}

	public int GetTableOrderStatus(int tabldid) {
		// A missing table reads as status 0.
		int order_status = 0;
		Cursor c = queryTheCursor_SingleTable(tabldid);
		if (c.moveToNext()) {
			order_status = c.getInt(c.getColumnIndex("order_status"));
		}
		return order_status;
	}

	private Cursor queryTheCursor_Remain() {
		Cursor c = db.rawQuery("SELECT access_remain FROM temporarily_account",
				null);
		return c;
	}

	public int GetRemain() {
		// Only the first row of temporarily_account is read. An empty table gives 0.
		int access_remain = 0;
		Cursor c = queryTheCursor_Remain();
		if (c.moveToNext()) {
			access_remain = c.getInt(c.getColumnIndex("access_remain"));
		}
		return access_remain;
	}

	private Cursor queryTheCursor_MemberExist(String id, String phone) {
		Cursor c = db
				.rawQuery(
						"SELECT membership_id FROM restaurnat_crm_new where membership_id=? or phone_number=?",
						new String[] { id, phone });
		return c;
	}

	public String GetMemberExist(String id, String phone) {
		// "" means no member matched.
		String membership_id = "";
		Cursor c = queryTheCursor_MemberExist(id, phone);
		if (c.moveToNext()) {
			membership_id = c.getString(c.getColumnIndex("membership_id"));
		}
		return membership_id;
	}

	public ArrayList<displayDevice> queryAllDisplay() {
		ArrayList<displayDevice> displayDeviceList = new ArrayList<displayDevice>();
		// This first instance is overwritten on every row and is never added to the list. An empty
		// table returns an empty list.
		displayDevice displayDevice = new com.zenneria.model.displayDevice();
		Cursor c = queryTheCursor_DisplayList();
		while (c.moveToNext()) {
			displayDevice = getDisplayDeviceByCursor(c);
			displayDeviceList.add(displayDevice);
			Log.i("DBView", "displayDevice::" + displayDevice.getDisplayid()
					+ "<->" + displayDevice.getDevicecode());
		}
		// These helpers close their own cursors. The queryTheCursor_* methods they call do not.
		c.close();
		return displayDeviceList;
	}

	public displayDevice queryDisplayByDisplayId(String displayid) {
		displayDevice displayDevice = null;
		Cursor c = queryTheCursor_Display(displayid);
		if (c.moveToNext()) {
			displayDevice = getDisplayDeviceByCursor(c);
			Log.i("DBView", "displayDevice::" + displayDevice.getDisplayid()
					+ "<->" + displayDevice.getDevicecode());
		}
		c.close();
		return displayDevice;
	}

	public displayDevice queryDisplayByDeviceId(String deviceId,
			int displaytype) {
		displayDevice displayDevice = null;
		Cursor c = queryTheCursor_Device(deviceId, displaytype);
		if (c.moveToNext()) {
			displayDevice = getDisplayDeviceByCursor(c);
			Log.i("DBView", "displayDevice::" + displayDevice.getDisplayid()
					+ "<->" + displayDevice.getDevicecode());
		}
		c.close();
		return displayDevice;
	}

	public displayDevice queryDeviceByDisplayId(String displayId,
			int displaytype) {
		displayDevice displayDevice = null;
		Cursor c = queryTheCursor_DisplayId(displayId, displaytype);
		if (c.moveToNext()) {
			displayDevice = getDisplayDeviceByCursor(c);
			Log.i("DBView", "displayDevice::" + displayDevice.getDisplayid()
					+ "<->" + displayDevice.getDevicecode());
		}
		c.close();
		return displayDevice;
	}

	public Cursor queryTheCursor_DisplayList() {
		Cursor c = db.rawQuery(
				"SELECT * FROM displaydevice ",
				new String[] {});
		return c;
	}

	public Cursor queryTheCursor_Display(String displayid) {
		Cursor c = db.rawQuery(
				"SELECT * FROM displaydevice where displayid = ? ",
				new String[] { displayid });
		return c;
	}

	public Cursor queryTheCursor_Device(String deviceId, int displaytype) {
		Cursor c = db.rawQuery(
				"SELECT * FROM displaydevice where devicecode = ? and displaytype = ? ",
				new String[] { deviceId, "" + displaytype	 });
		return c;
	}

	public Cursor queryTheCursor_DisplayId(String displayId, int displaytype) {
		Cursor c = db.rawQuery(
				"SELECT * FROM displaydevice where displayid = ? and displaytype = ? ",
				new String[] { displayId, "" + displaytype	 });
		return c;
	}

	/**
	 * The cursor must already be positioned on a row. Every column named here must exist, because
	 * getColumnIndex gives -1 for an unknown name and the read then fails.
	 */
	private displayDevice getDisplayDeviceByCursor(Cursor c) {
		displayDevice displayDevice = new displayDevice();
		displayDevice
				.setDisplayid(c.getString(c.getColumnIndex("displayid")));
		displayDevice
				.setDevicecode(c.getString(c.getColumnIndex("devicecode")));
		displayDevice.setDisplayip(c.getString(c.getColumnIndex("displayip")));
		displayDevice.setDeviceip(c.getString(c.getColumnIndex("deviceip")));
		displayDevice.setDisplaytype(c.getInt(c.getColumnIndex("displaytype")));
		return displayDevice;
	}

	public Cursor queryMenuversion() {
		// Only one menuversion row is ever read. When the table has several rows, SQLite decides
		// which one.
		Cursor c = db.rawQuery("SELECT * FROM menuversion limit 1",
				new String[] {});
		return c;
	}

	/**
	 * A null cursor yields null instead of an exception. The callers here only pass cursors they
	 * have already moved onto a row.
	 */
	private Menuversion getMenuversion(Cursor c) {
		if (c == null)
			return null;
		Menuversion mv = new Menuversion();
		mv.setId(c.getInt(c.getColumnIndex("id")));
		mv.setVersion_num(c.getInt(c.getColumnIndex("version_num")));
		mv.setAuto_update(c.getInt(c.getColumnIndex("auto_update")));
		mv.setIs_updated(c.getInt(c.getColumnIndex("is_updated")));
		mv.setAuto_upgrade_app(c.getInt(c.getColumnIndex("auto_upgrade_app")));
		mv.setLast_update(c.getString(c.getColumnIndex("last_update")));
		Log.i("DBView",
				"getMenuversion:id=>" + mv.getId() + ";version=>"
						+ mv.getVersion_num() + ";auto_update=>"
						+ mv.getAuto_update() + ";last_update=>"
						+ mv.getLast_update() + ";auto_upgrade_app=>"
						+ mv.getAuto_upgrade_app());
		return mv;
	}

	public Menuversion getMenuversionDeail() {
		// Stays null when menuversion is empty.
		Menuversion mv = null;
		Cursor c = queryMenuversion();
		if (c.moveToNext()) {
			mv = getMenuversion(c);
		}
		c.close();
		return mv;
	}

	public int getMenuversionNum() {
		// 0 is returned both for an empty table and for a stored version of 0.
		int version = 0;
		Cursor c = queryMenuversion();
		if (c.moveToNext()) {
			Menuversion mv = getMenuversion(c);
			if (mv != null)
				version = mv.getVersion_num();
			Log.i("DBView", "getMenuversionNum:" + version);
		}
		c.close();
		return version;
	}

	public int getMenuversionAutoupdate() {
		Log.i("DBView", "getMenuversionAutoupdate");
		// With no menuversion row, auto-update reads as 0.
		int auto_update = 0;
		Cursor c = queryMenuversion();
		if (c.moveToNext()) {
			Menuversion mv = getMenuversion(c);
			if (mv != null)
				auto_update = mv.getAuto_update();
			Log.i("DBView", "getMenuversionAutoupdate:" + auto_update);
		}
		c.close();
		return auto_update;
	}

	private Cursor queryTheCursor_CountOfMenuversion() {
		Cursor c = db.rawQuery("SELECT count(1) as cnt FROM menuversion", null);
		return c;
	}

	public int GetCountMenuversion() {
		int cnt = 0;
		Cursor c = queryTheCursor_CountOfMenuversion();
		if (c.moveToNext()) {
			cnt = c.getInt(c.getColumnIndex("cnt"));
		}
		return cnt;
	}

	public boolean checkMenuversionRecord() {
		int cnt = GetCountMenuversion();
		// true when at least one menuversion row exists.
		return (cnt>0);
	}

	public Cursor querySerialNumber(String date_str) {
		// One row per date_str is expected. If several rows share a date, only the first is used.
		String sql = "SELECT * FROM orderpay_serial_number where date_str = ? ";
		Log.i("DBView",
				"sql:" + sql + ";date_str:"+date_str);
		Cursor c = db.rawQuery(sql,
				new String[] { date_str});
		return c;
	}

	private Serialnumber getSerialnumberCursor(Cursor c) {
		Log.i("DBView","getSerialnumberCursor=>"+((c!=null)?"true":"false"));
		// Checked before any column is read, so a null cursor returns null rather than throwing.
		if(c==null) return null;
		Serialnumber sn = new Serialnumber();
		sn.setId(c.getInt(c.getColumnIndex("id")));
		sn.setDate_str(c.getString(c.getColumnIndex("date_str")));
		sn.setSerial_number(c.getInt(c.getColumnIndex("serial_number")));

		Log.i("DBView",
				"getSerialnumber:id=>" + sn.getId() + ";date_str=>"
						+ sn.getDate_str() + ";serial_number=>"
						+ sn.getSerial_number());
		return sn;
	}

	public Serialnumber getSerialNumber(String date_str){
		Log.i("DBView", "getSerialNumber,date_str:" + date_str);
		// Returns null when no serial number row exists for this date.
		Serialnumber sn = null;
		Cursor c = querySerialNumber(date_str);

		if (c.moveToNext()) {
			Log.i("DBView", "getSerialnumberCursor");
			sn = getSerialnumberCursor(c);
		}
		c.close();
		return sn;
	}

}
