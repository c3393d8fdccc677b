package com.pelmeria.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.zenneria.model.OrderPay;
import com.zenneria.model.OrderPayService;
import com.zenneria.model.Staff;
import com.zenneria.model.SubDish;
import com.zenneria.model.Takeaway;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only queries over the local SQLite tables. List and single-row methods close their cursor
 * before returning, while the queryTheCursor methods hand an open cursor to the caller, who must
 * close it.
 */
public class DBView {

	private SQLiteDatabase db;
	
	public List<SubDish> queryGlobalSubDishForGroup(int lang,int group) {
		
		Log.i("DBView","queryGlobalSubDishForGroup::"+group);
		
		ArrayList<SubDish> subDishes = new ArrayList<SubDish>();
		Cursor c = queryTheCursor_Dish_additionalForGroup(lang, group);
		while (c.moveToNext()) {
			SubDish subDish = this.getSubDishByCursor(c);
			subDishes.add(subDish);
		}
		c.close();
		
		Log.i("DBView","queryGlobalSubDishForGroup:: len "+subDishes.size());
		
		return subDishes;
	}
	
	public Cursor queryTheCursor_Dish_additionalForGroup(int lang,int dishid,int group) {
		String dbName;
		// lang 0 selects the English sub-dish table, and any other value, not only 1, selects the
		// Chinese one.
		if (lang == 0) {
			dbName = "dish_additional_en";
		} else {
			dbName = "dish_additional_cn";
		}
		// Rows come highest ordering first, with ties broken by ascending subdish_id, so equal
		// ordering values still give a fixed sequence.
		Cursor c = db
				.rawQuery(
						"SELECT * FROM "
								+ dbName
								+ " WHERE dish_id=? and subdish_group=? order by ordering desc,subdish_id asc ",
						new String[] { String.valueOf(dishid) ,String.valueOf(group)});
		return c;
	}
	
	/**
	 * 按分组查询某个菜品的附加菜
	 * 
	 * @param dishid
	 */
	public List<SubDish> querySubDishForGroup(int lang,int dishid,int group) {
		
		Log.i("DBView","querySubDishForGroup::"+group);
		
		ArrayList<SubDish> subDishes = new ArrayList<SubDish>();
		Cursor c = queryTheCursor_Dish_additionalForGroup(lang, dishid,group);
		while (c.moveToNext()) {
			SubDish subDish = this.getSubDishByCursor(c);
			subDishes.add(subDish);
		}
		c.close();
		
		Log.i("DBView","querySubDishForGroup::size="+subDishes.size());
		
		return subDishes;
	}
	
	public Cursor queryTheCusor_SubDishByItemCode(int lang,String itemcode,int dishId) {
		String dbName;
		if (lang == 0) {
			dbName = "dish_additional_en";
		} else {
			dbName = "dish_additional_cn";
		}
		
		// itemcode must be non-null, because binding a null argument to rawQuery throws.
		Cursor c = db.rawQuery("SELECT * FROM "+dbName+" where item_code=? and dish_id=? order by ordering desc,subdish_id asc ", new String[]{ itemcode,""+dishId});
		return c;
		
	}
	
	public List<SubDish> querySubDishByItemCode(int lang,String itemcode,int dishId) {
		ArrayList<SubDish> subDishes = new ArrayList<SubDish>();
		Cursor c = queryTheCusor_SubDishByItemCode(lang,itemcode,dishId);
		while (c.moveToNext()) {
			SubDish subDish = this.getSubDishByCursor(c);
			subDishes.add(subDish);
		}
		c.close();
		return subDishes;
	}
	
	public Cursor queryTheCusor_SubDishByItemCode2(int lang,String itemcode) {
		String dbName;
		if (lang == 0) {
			dbName = "dish_additional_en";
		} else {
			dbName = "dish_additional_cn";
		}
		
		// This ignores dish_id and keeps only the lowest subdish_id. An item code shared by
		// several dishes therefore yields the single row with the smallest id.
		Cursor c = db.rawQuery("SELECT * FROM "+dbName+" where item_code=? order by subdish_id limit 1", new String[]{ itemcode});
		return c;
		
	}
	
	/**
	 * The list holds zero or one element because the query ends in limit 1.
	 */
	public List<SubDish> querySubDishByItemCode2(int lang,String itemcode) {
		ArrayList<SubDish> subDishes = new ArrayList<SubDish>();
		Cursor c = queryTheCusor_SubDishByItemCode2(lang,itemcode);
		while (c.moveToNext()) {
			SubDish subDish = this.getSubDishByCursor(c);
			subDishes.add(subDish);
		}
		c.close();
		return subDishes;
	}
	
	public Cursor queryTheCursor_Dish_additional(int lang,int dishid) {
		String dbName;
		if (lang == 0) {
			dbName = "dish_additional_en";
		} else {
			dbName = "dish_additional_cn";
		}
		Cursor c = db
				.rawQuery(
						"SELECT * FROM "
								+ dbName
								+ " WHERE dish_id=? order by ordering desc,subdish_id asc ",
						new String[] { String.valueOf(dishid) });
		return c;
	}
	
	/**
	 * 查询某个菜品的附加菜
	 * 
	 * @param dishid
	 */
	public List<SubDish> querySubDish(int lang,int dishid) {
		ArrayList<SubDish> subDishes = new ArrayList<SubDish>();
		Cursor c = queryTheCursor_Dish_additional(lang, dishid);
		while (c.moveToNext()) {
			SubDish subDish = this.getSubDishByCursor(c);
			subDishes.add(subDish);
		}
		c.close();
		return subDishes;
	}
	
	public SubDish querySubDishById(int lang,int subId) {
		SubDish subDish = null;
		String dbName;
		if (lang == 0) {
			dbName = "dish_additional_en";
		} else {
			dbName = "dish_additional_cn";
		}
		Cursor c = db
				.rawQuery(
						"SELECT * FROM "
								+ dbName
								+ " WHERE subdish_id=? ",
						new String[] { String.valueOf(subId) });
		// Only the first row is used, and an unknown subId gives null.
		if (c.moveToNext()) {
			subDish = this.getSubDishByCursor(c);
		}
		c.close();
		return subDish;
	}
	
	public Cursor queryTheCursor_AllSubdish(int lang) {
		String dbName;
		if (lang == 0) {
			dbName = "dish_additional_en";
		} else {
			dbName = "dish_additional_cn";
		}
		// With no WHERE clause, every sub-dish of the chosen language is returned.
		Cursor c = db
				.rawQuery(
						"SELECT * FROM "
								+ dbName
								+ "  order by ordering desc,subdish_id asc",
						null);
		return c;
	}
	
	public List<SubDish> queryAllSubDish(int lang) {
		ArrayList<SubDish> subDishes = new ArrayList<SubDish>();
		Cursor c = queryTheCursor_AllSubdish(lang);
		while (c.moveToNext()) {
			SubDish subDish = this.getSubDishByCursor(c);
			subDishes.add(subDish);
		}
		c.close();
		return subDishes;
	}
	
	/**
	 * Money columns are read as doubles and passed through ToBD. The cursor must already be on a
	 * row, and every column named here must exist in its result, since getColumnIndex returns -1
	 * for a missing name.
	 */
	private OrderPay getOrderPayByCursor(Cursor c) {
		OrderPay orderPay = new OrderPay();
		orderPay.setOrder_id(c.getString(c.getColumnIndex("order_id")));
		orderPay.setTable_id(c.getInt(c.getColumnIndex("table_id")));
		orderPay.setTable_name(c.getString(c.getColumnIndex("table_name")));
		orderPay.setTotal_price(ToBD(c.getDouble(c.getColumnIndex("total_price"))));
		orderPay.setPeople_num(c.getInt(c.getColumnIndex("people_num")));
		orderPay.setDiscount(c.getInt(c.getColumnIndex("discount")));
		orderPay.setPayway(c.getString(c.getColumnIndex("payway")));
		orderPay.setStatus(c.getInt(c.getColumnIndex("status")));
		orderPay.setTips(ToBD(c.getDouble(c.getColumnIndex("tips"))));
		orderPay.setOrder_datetime(c.getString(c.getColumnIndex("order_datetime")));
		orderPay.setTax(ToBD(c.getDouble(c.getColumnIndex("tax"))));
		orderPay.setTotal_due(ToBD(c.getDouble(c.getColumnIndex("total_due"))));
		orderPay.setChange(ToBD(c.getDouble(c.getColumnIndex("change"))));
		orderPay.setService_charge(ToBD(c.getDouble(c.getColumnIndex("service_charge"))));
		orderPay
				.setStart_time(c.getString(c.getColumnIndex("start_time")));	//开台时间，记录一个会话
		orderPay.setLast_value(ToBD(c.getDouble(c.getColumnIndex("last_value"))));
		orderPay.setDiscount_value(ToBD(c.getDouble(c.getColumnIndex("discount_value"))));
		orderPay.setUser(c.getString(c.getColumnIndex("user")));
		orderPay.setDeviceId(c.getString(c.getColumnIndex("deviceid")));
		orderPay.setRemark(c.getString(c.getColumnIndex("remark")));
		orderPay.setRemark_cancel(c.getString(c.getColumnIndex("remark_cancel")));
		orderPay.setCallway(c.getInt(c.getColumnIndex("callway")));
		orderPay.setCoupon(ToBD(c.getDouble(c.getColumnIndex("coupon"))));
		
		orderPay.setPoint(c.getInt(c.getColumnIndex("point")));			//积分
		orderPay.setServicediscount(c.getInt(c.getColumnIndex("servicediscount")));
		orderPay.setDiscountReal(ToBD(c.getDouble(c.getColumnIndex("discount_real"))));
		// discount_real is read a second time only for this log line.
		Log.i("DBView", "getOrderPayByCursor discount_real:" + ToBD(c.getDouble(c.getColumnIndex("discount_real"))));
		orderPay.setMembership_id(c.getString(c.getColumnIndex("memebership_id")));
		orderPay.setCoupon_name(c.getString(c.getColumnIndex("coupon_name")));
		orderPay.setService_customize(c.getInt(c.getColumnIndex("service_customize")));
		orderPay.setOrder_code(c.getString(c.getColumnIndex("order_code")));		//自定义生成的订单号
		orderPay.setDiscount_type(c.getString(c.getColumnIndex("discount_type")));	//折扣类型
		
		return orderPay;
	}
	
	/**
	 * 自助订单中状态小于2的数据
	 * @return
	 */
	public Cursor queryTheCursor_SelfOrderPay() {
		// table_id -2 marks self orders here. status below 2 keeps states 0 and 1.
		Cursor c = db.rawQuery("SELECT * FROM orderpay where table_id=-2 and status<2", null);
		return c;
	}
	
	/**
	 * 查询状态小于2的自助订单数据
	 * @return
	 */
	public List<OrderPay> querySelfOrderPay() {
		Log.i("DBView","querySelfOrderPay");
		ArrayList<OrderPay> orderPays = new ArrayList<OrderPay>();
		Cursor c = this.queryTheCursor_SelfOrderPay();
		while (c.moveToNext()) {
			OrderPay orderPay = this.getOrderPayByCursor(c);
			orderPays.add(orderPay);
		}
		c.close();
		
		return orderPays;
	}
	
	/**
	 * 返回状态为0的单个台号订单
	 * @param tableid
	 * @return
	 */
	public Cursor queryTheCursor_SingleOrderPayByTable(int tableid) {
		// tableid is an int, so the concatenation only inserts a number. Passing -2 produces
		// table_id=-2 and reaches self orders too.
		Cursor c = db.rawQuery("SELECT * FROM orderpay where table_id="+tableid+" and status=0" , null);
		return c;
	}
	
	/**
	 * 返回状态为0的单个台号订单
	 * @return
	 */
	public OrderPay querySingleOrderPayByTable(int tableid) {
		Cursor c = this.queryTheCursor_SingleOrderPayByTable(tableid);
		OrderPay orderPay = null;
		// If the table has several status-0 orders, only the first row the cursor returns is used.
		if (c.moveToNext()) {
			orderPay = this.getOrderPayByCursor(c);
			Log.i("DBView", "querySingleSelfOrderPay:: "+orderPay.getTable_id()+",, "+orderPay.getPeople_num());
		}
		c.close();
		
		return orderPay;
	}
	
	public OrderPay querySingleOrderPayByTable2(int tableid) {
		Log.i("DBView", "querySingleOrderPayByTable2:"+tableid);
		Cursor c = this.queryTheCursor_SingleOrderPayByTable2(tableid);
		OrderPay orderPay = null;
		if (c.moveToNext()) {
			orderPay = this.getOrderPayByCursor(c);
			Log.i("DBView", "querySingleSelfOrderPay:: "+orderPay.getTable_id()+",, "+orderPay.getPeople_num());
		}
		c.close();
		
		return orderPay;
	}
	
	/**
	 * 返回单个台号的订单，不区分状态
	 * @param tableid
	 * @return
	 */
	public Cursor queryTheCursor_SingleOrderPayByTable2(int tableid) {
		// There is no status filter, so a finished order of the table can be returned. With
		// several rows, whichever comes first wins.
		Cursor c = db.rawQuery("SELECT * FROM orderpay where table_id="+tableid, null);
		return c;
	}
	
	/**
	 * 查询该台号状态小于等于1的订单
	 * @param tableid
	 * @return
	 */
	public OrderPay querySingleOrderPayByTable3(int tableid) {
		Cursor c = this.queryTheCursor_SingleOrderPayByTable3(tableid);
		OrderPay orderPay = null;
		// Statuses 0 and 1 both match. Only the first matching row is used, and none gives null.
		if (c.moveToNext()) {
			orderPay = this.getOrderPayByCursor(c);
			Log.i("DBView", "querySingleOrderPayByTable3:: "+orderPay.getTable_id()+",, "+orderPay.getPeople_num());
		}
		c.close();
		
		return orderPay;
	}
	
	/**
	 * 查询该台号状态小于等于1的订单
	 * @param tableid
	 * @return
	 */
	public Cursor queryTheCursor_SingleOrderPayByTable3(int tableid) {
		Cursor c = db.rawQuery("SELECT * FROM orderpay where status <= 1 and table_id="+tableid, null);
		return c;
	}
	
	/**
	 * 自助订单，根据订单号返回单个订单
	 * @param orderid
	 * @return
	 */
	public Cursor queryTheCursor_SingleSelfOrderPay(String orderid) {
		Cursor c = db.rawQuery("SELECT * FROM orderpay where order_id=?" , new String[]{orderid});
		return c;
	}
	
	/**
	 * 自助订单，根据订单号返回单个订单
	 * @param orderid
	 * @return
	 */
	public OrderPay querySingleSelfOrderPay(String orderid) {
		// The guard returns before the query because binding a null argument to rawQuery throws.
		if(orderid == null){
			return null;
		}
		Cursor c = this.queryTheCursor_SingleSelfOrderPay(orderid);
		OrderPay orderPay = null;
		if (c.moveToNext()) {
			orderPay = this.getOrderPayByCursor(c);
			Log.i("DBView", "querySingleSelfOrderPay:: "+orderPay.getStatus());
		}
		c.close();
		
		return orderPay;
	}
	
	/**
	 * order
	 * 
	 * @return
	 */
	public Cursor queryTheCursor_OrderPay() {
		Cursor c = db.rawQuery("SELECT * FROM orderpay", null);
		return c;
	}
	/**
	 * 获取未完结的所有订单
	 * @return
	 */
	public Cursor queryNotFinishTheCursor_OrderPay() {
		// table_id>0 leaves out self orders at -2 and any row at 0. Statuses 0 and 1 both count as
		// unfinished.
		Cursor c = db.rawQuery("SELECT * FROM orderpay where status<=1 and table_id>0", null);
		return c;
	}

	/**
	 * 获取已完结的所有订单
	 * @return
	 */
	public Cursor queryFinishTheCursor_OrderPay() {
		// Only status 2 counts as finished, with the same table_id>0 filter as the unfinished
		// query.
		Cursor c = db.rawQuery("SELECT * FROM orderpay where status=2 and table_id>0", null);
		return c;
	}
	
	/**
	 * Order query single
	 * @param orderid
	 * @return
	 */
	public Cursor queryTheCursor_SingleOrderPay(String orderid) {
		Cursor c = db.rawQuery("SELECT * FROM orderpay where order_id=?" , new String[]{orderid});
		return c;
	}
	
	/**
	 * Order查询单个
	 * @param orderid
	 * @return
	 */
	public OrderPay querySingleOrderPay(String orderid) {
		Log.i("PHPDB","orderid2:"+orderid);
		OrderPay orderPay = null;
		Cursor c = this.queryTheCursor_SingleOrderPay(orderid);
		// orderid must be non-null here, unlike querySingleSelfOrderPay, which returns null first.
		if (c.moveToNext()) {
			orderPay = this.getOrderPayByCursor(c);
			Log.i("DBView", "querySingleOrderPay::"+orderPay.getCoupon()+",,,"+orderPay.getServicediscount()+";membership_id:"+orderPay.getMembership_id());
		}
		c.close();
		
		return orderPay;
	}

	/**
	 * 查询尚未上传的某个OrderPay信息
	 * @param orderid
	 * @return
	 */
	public Cursor queryTheCursor_UploadOrderPay(String orderid) {
		//查看是否在订单中存在
		Cursor c = db.rawQuery("SELECT * FROM orderpay where order_id=? and in_upload = 0 " , new String[]{orderid});
		return c;
	}

	/**
	 * Returns null both when the order does not exist and when its in_upload flag is not 0.
	 */
	public OrderPay queryUploadOrderPay(String orderid){
		Log.i("DBView","queryUploadOrderPay orderid:"+orderid);
		OrderPay orderPay = null;
		Cursor c = this.queryTheCursor_UploadOrderPay(orderid);
		if (c.moveToNext()) {
			orderPay = this.getOrderPayByCursor(c);
		}
		c.close();
		return orderPay;
	}
	/**
	 * 读取呼叫服务记录
	 * @return
	 */
	public Cursor queryTheCursor_OrderPayService() {
		Log.i("DBView","queryTheCursor_OrderPayService");
		// The LEFT JOINs keep a call row even without a matching table or service setting, and the
		// joined columns are then NULL.
		String sql = "SELECT t1.callway,t1.callway_time,t2.table_name,t2.table_room,t3.service_name,t3.display_status FROM orderpay AS t1 LEFT JOIN mytable as t2 ON t1.table_id = t2.table_id LEFT JOIN service_setting AS t3 on t1.callway = t3.id where t1.callway >= 2";
		Cursor c = db.rawQuery(sql, null);
		return c;
	}

	/**
	 * 取出呼叫服务列表
	 * @return
	 */
	public List<OrderPayService> getOrderPayService() {
		Log.i("DBView","getOrderPayService");
		ArrayList<OrderPayService> orderPays = new ArrayList<OrderPayService>();
		Cursor c = queryTheCursor_OrderPayService();
		while (c.moveToNext()) {
			OrderPayService orderPayService = new OrderPayService();
			orderPayService.setCallway(c.getInt(c.getColumnIndex("callway")));
			orderPayService.setCall_time(c.getString(c.getColumnIndex("callway_time")));
			orderPayService.setTable_name(c.getString(c.getColumnIndex("table_name")));
			orderPayService.setTable_room(c.getString(c.getColumnIndex("table_room")));

			// 只有呼叫方式大于2时才读取服务设置中的名称和显示状态
			if (orderPayService.getCallway() > 2) {
				// Rows with callway exactly 2 pass the SQL filter but get an empty service name
				// and display status instead of the joined values.
				orderPayService.setService_name(c.getString(c.getColumnIndex("service_name")));
				orderPayService.setDisplay_status(c.getString(c.getColumnIndex("display_status")));
			} else {
				orderPayService.setService_name("");
				orderPayService.setDisplay_status("");
			}
			orderPays.add(orderPayService);
		}
		c.close();
		return orderPays;
	}

	/**
	 * 外卖联系人，根据联系电话返回单个联系人
	 * @param phone
	 * @return
	 */
	public Cursor queryTheCursor_SingleTakewayContact(String phone) {
		Cursor c = db.rawQuery("SELECT * FROM takeaway_contact where phone=?" , new String[]{phone});
		return c;
	}
	/**
	 * 获取外卖联系信息
	 * @param phone
	 * @return
	 */
	public Takeaway querySingleTakeawayContact(String phone) {
		Log.i("PHPDB","phone:"+phone);
		Takeaway takeaway = null;
		Cursor c = this.queryTheCursor_SingleTakewayContact(phone);
		// Only the first contact with this phone is returned, and null when none matches.
		if (c.moveToNext()) {
			takeaway = this.getTakeawayByCursor(c);
			Log.i("DBView", "querySingleTakeaway::id=>"+takeaway.getContactId()+";phone=>"+takeaway.getPhone()+";phone=>"+takeaway.getPhone()+";name=>"+takeaway.getName()+";title=>"+takeaway.getTitle()+";address=>"+takeaway.getAddress());
		}
		c.close();

		return takeaway;
	}

	/**
	 * 新外卖联系人，根据联系电话返回单个联系人
	 * @param phone
	 * @return
	 */
	public Cursor queryTheCursor_SingleNewTakewayContact(String phone) {
		Cursor c = db.rawQuery("SELECT * FROM new_takeaway_contact where phone=?" , new String[]{phone});
		return c;
	}
	/**
	 * 新外卖联系信息
	 * @param phone
	 * @return
	 */
	public Takeaway querySingleNewTakeaway(String phone) {
		Log.i("PHPDB","phone:"+phone);
		Takeaway takeaway = null;
		Cursor c = this.queryTheCursor_SingleNewTakewayContact(phone);
		if (c.moveToNext()) {
			takeaway = this.getTakeawayByCursor(c);
			Log.i("DBView", "querySingleNewTakeaway::id=>"+takeaway.getContactId()+";phone=>"+takeaway.getPhone()+";phone=>"+takeaway.getPhone()+";name=>"+takeaway.getName()+";title=>"+takeaway.getTitle()+";address=>"+takeaway.getAddress());
		}
		c.close();

		return takeaway;
	}

	private Takeaway getTakeawayByCursor(Cursor c) {
		Takeaway takeaway = new Takeaway();
		takeaway.setContactId(c.getInt(c.getColumnIndex("id")));
		takeaway.setPhone(c.getString(c.getColumnIndex("phone")));
		takeaway.setName(c.getString(c.getColumnIndex("name")));
		takeaway.setTitle(c.getString(c.getColumnIndex("title")));
		takeaway.setAddress(c.getString(c.getColumnIndex("address")));

		return takeaway;
	}

	/**
	 * 外卖订单
	 * @param orderid
	 * @return
	 */
	public Cursor queryTheCursor_TakewayOrder(String orderid) {
		Cursor c = db.rawQuery("SELECT * FROM takeaway where order_id=?" , new String[]{orderid});
		return c;
	}

	/**
	 * 外卖订单
	 * @param phone
	 * @return
	 */
	public Cursor queryTheCursor_TakewayOrder_phone(String phone) {
		Cursor c = db.rawQuery("SELECT * FROM takeaway where phone=?" , new String[]{phone});
		return c;
	}
	/**
	 * 外卖订单记录
	 * @param orderid
	 * @return
	 */
	public Takeaway querySingleTakewayOrder(String orderid) {
		Log.i("PHPDB","querySingleTakewayOrder:"+orderid);
		Takeaway takeaway = null;
		Cursor c = this.queryTheCursor_TakewayOrder(orderid);
		if (c.moveToNext()) {
			takeaway = this.getTakeOrderByCursor(c);
			Log.i("DBView", "querySingleTakewayOrder::id=>"+takeaway.getM_tableid()+";takeorder=>"+takeaway.getTakeorder());
		}
		c.close();

		return takeaway;
	}

	/**
	 * 外卖订单记录
	 * @param phone
	 * @return
	 */
	public Takeaway querySingleTakewayOrderByPhone(String phone) {
		Log.i("PHPDB","querySingleTakewayOrderbyPhone:"+phone);
		Takeaway takeaway = null;
		Cursor c = this.queryTheCursor_TakewayOrder_phone(phone);
		// A phone may belong to several takeaway orders, and only the first row the cursor returns
		// is used.
		if (c.moveToNext()) {
			takeaway = this.getTakeOrderByCursor(c);
			Log.i("DBView", "querySingleTakewayOrder::id=>"+takeaway.getM_tableid()+";takeorder=>"+takeaway.getTakeorder());
		}
		c.close();

		return takeaway;
	}

	private Takeaway getTakeOrderByCursor(Cursor c) {
		Takeaway takeaway = new Takeaway();
		takeaway.setM_tableid(c.getInt(c.getColumnIndex("m_tableid")));
		takeaway.setNumber(c.getInt(c.getColumnIndex("number")));
		takeaway.setResult(c.getInt(c.getColumnIndex("result")));			//返回码
		takeaway.setTakeorder(c.getInt(c.getColumnIndex("takeorder")));			//外卖订单
		takeaway.setDelivery_type(c.getInt(c.getColumnIndex("delivery_type")));
		takeaway.setAddress(c.getString(c.getColumnIndex("address")));
		takeaway.setName(c.getString(c.getColumnIndex("name")));
		takeaway.setTitle(c.getString(c.getColumnIndex("title")));
		takeaway.setPhone(c.getString(c.getColumnIndex("phone")));
		takeaway.setEmail(c.getString(c.getColumnIndex("email")));
		takeaway.setOrderId(c.getString(c.getColumnIndex("order_id")));
		return takeaway;
	}

	/**
	 * 外卖联系人，统计条数
	 * @return
	 */
	public Cursor queryTheCursor_CountOfTakeawayContact() {
		Cursor c = db.rawQuery("SELECT count(1) as cnt FROM takeaway_contact",null);
		return c;
	}
	/**
	 * 取得外卖联系人数据条数
	 * @return
	 */
	public int GetCountOfTakeawayContact(){
		Cursor c = this.queryTheCursor_CountOfTakeawayContact();
		int cnt = 0;
		// count(1) always yields exactly one row, so cnt comes from the query, 0 for an empty
		// table.
		if (c.moveToNext()) {
			cnt = c.getInt(c.getColumnIndex("cnt"));
		}
		c.close();
		return cnt;
	}

	/**
	 * 新外卖联系人，统计条数
	 * @return
	 */
	public Cursor queryTheCursor_CountOfNewTakeawayContact() {
		Cursor c = db.rawQuery("SELECT count(1) as cnt FROM new_takeaway_contact",null);
		return c;
	}
	/**
	 * 取得新外卖联系人数据条数
	 * @return
	 */
	public int GetCountOfNewTakeawayContact(){
		Cursor c = this.queryTheCursor_CountOfNewTakeawayContact();
		int cnt = 0;
		// As with the other count, the single row carries 0 when the table is empty.
		if (c.moveToNext()) {
			cnt = c.getInt(c.getColumnIndex("cnt"));
		}
		c.close();
		return cnt;
	}

	/**
	 * 
	 * @param way 未完结，已完结，全部
	 * @return
	 */
	public List<OrderPay> queryOrderPay(int way) {
		ArrayList<OrderPay> orderPays = new ArrayList<OrderPay>();
		Cursor c = null;
		// way 0 gives unfinished orders and 2 gives finished ones. Any other value, including 1,
		// returns every order regardless of status or table_id.
		if (way == 0) {
			c = queryNotFinishTheCursor_OrderPay();
		} else if (way == 2) {
			c = queryFinishTheCursor_OrderPay();
		} else {
			c = this.queryTheCursor_OrderPay();
		}

		while (c.moveToNext()) {
			OrderPay orderPay = this.getOrderPayByCursor(c);

			// The user column holds a staff id. It is set before the lookup so that a row whose
			// staff is not found keeps the raw id.
			String staffid = c.getString(c.getColumnIndex("user"));
			orderPay.setUser(staffid);

			// 将账号id转换成label
			Staff stf = this.querySingleStaff("" + staffid);
			if (stf != null)
				orderPay.setUser(stf.getUsername());

			orderPays.add(orderPay);
		}
		c.close();

		return orderPays;
	}
	
}
