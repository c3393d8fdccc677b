/*
 * Reads the app's local SQLite database and turns rows into model objects: menu categories,
 * dishes, modifier groups and modifiers, combos, tables, orders with their lines and splits,
 * takeaway contacts, staff, printers, display devices, print jobs, and batches of rows for upload.
 * Most data comes in two steps: a queryTheCursor_ style method builds the SQL and returns an open
 * Cursor, and a companion method walks that cursor, maps each row through a shared getXByCursor
 * helper or inline setters, and closes it. Callers that take a Cursor directly must close it
 * themselves. One shared instance from getInstance holds a single SQLiteDatabase from DBHelper and
 * the decimal-place count read once at construction. Money columns are read as double and passed
 * through ToBD. Tables that exist once per language are chosen by a lang argument: 0 picks the _en
 * table and any other value picks the _cn table.
 */
package com.pelmeria.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelmeria.zenneria.util.priceUtil;
import com.zenneria.model.Category;
import com.zenneria.model.Company;
import com.zenneria.model.Crm;
import com.zenneria.model.Dish;
import com.zenneria.model.DishCombo;
import com.zenneria.model.StaffClock;
import com.zenneria.model.SystemLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import com.zenneria.model.Printer;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Table;
import com.zenneria.model.OrderPay;
import com.zenneria.model.OrderPayService;
import com.zenneria.model.Staff;
import com.zenneria.model.Takeaway;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderSplit;
import com.zenneria.model.CashLevel;
import com.zenneria.model.MenuTime;
import com.zenneria.model.Payment;
import com.zenneria.model.Room;
import com.zenneria.model.SpecialPayment;
import com.zenneria.model.Uiset;
import com.zenneria.model.Attence;
import com.zenneria.model.HappyHour;
import com.zenneria.model.Menuversion;
import com.zenneria.model.RemoteCallEx;
import com.zenneria.model.Serialnumber;
import com.zenneria.model.displayDevice;
import com.zenneria.model.serviceChargeTime;
import com.zenneria.model.DeviceList;
import com.zenneria.model.DeviceOrder;
import com.zenneria.model.FixCost;
import com.zenneria.model.IncomeReason;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.PaymentLog;
import com.zenneria.model.PrintDutyData;
import com.zenneria.model.ServiceSetting;

public class DBView {
	/**
	 * Used only in the constructor: it supplies the database handle and the decimal-place setting,
	 * then is kept for the life of the instance.
	 */
	private DBHelper helper;
	/**
	 * The one handle every query in this class runs on. closedb closes it, and the same instance
	 * keeps the closed handle, so getOpenStatus then reports false.
	 */
	private SQLiteDatabase db;
	
	/**
	 * The shared instance. getInstance creates it on the first call and returns it on every call
	 * after that.
	 */
	private static DBView dbview = null;
	/**
	 * Starts at 2 and is replaced in the constructor. It is read once, so a later change to the
	 * stored setting is not seen by an instance that already exists. Both ToBD and the rounding in
	 * queryFineSplitOrderDetail use it.
	 */
	private int decimalpos=2;//保留小数点的位数
	private static final String TAG="DBView"; 
	  
	/**
	 * The order matters: the helper must exist before the database can be fetched from it, and the
	 * decimal count must be read before any query maps prices through ToBD.
	 */
	public DBView(Context context){
		helper = DBHelper.getInstance(context);
		db = helper.getDatabase(false);
		// Replaces the default of 2 with the count kept in the uiset data, as read by the helper.
		decimalpos=helper.queryUisetForDecimalpos();
	}
	//系统内部保存的dish 价格都是BigDecimal
		private BigDecimal ToBD(double d){
			BigDecimal bd = priceUtil.getFormatDouble(new BigDecimal(d), decimalpos);
			return bd;
		}
		
	/**
	 * Only the Context given on the first call is used. Later calls return the existing instance
	 * and ignore their argument.
	 */
	public static DBView getInstance(Context context){
		if(dbview==null){
			 dbview =new DBView(context);
		}
		   return dbview;  
		  }
	
	public boolean getOpenStatus(){
		// Lets callers find out whether closedb has already run on the shared handle.
		return db.isOpen();
	}
	
	public void closedb(){
		// The isOpen check makes a second call harmless. After this the shared instance cannot run
		// queries until a new DBView replaces it.
		if(db.isOpen())
			db.close();
	}
	
	/**
	 * @return Cursor
	 * 获取系统日志
	 */
	public Cursor queryTheCursor_systemlog(){
		// Returns every system_log row in table order. The caller owns the cursor and must close
		// it.
		Cursor c = db.rawQuery("SELECT * FROM system_log", null);
		return c;
	}
	
	/**
	 * Only the content column is kept, in the order the rows come back. An empty table gives an
	 * empty list.
	 */
	public List<String> querySystemLog(){
		
		ArrayList<String> ls=new ArrayList<String>();
		Cursor c =queryTheCursor_systemlog();
		while(c.moveToNext()){
			ls.add(c.getString(c.getColumnIndex("content")));
		}
		c.close();
		return ls;
	}
	
	/**
	 * @return Cursor
	 * 获取系统日志
	 */
	public Cursor queryTheCursor_systemlog_upload(int dataLimit){
		// dataLimit is written straight into the SQL text. In SQLite a negative LIMIT means no
		// upper bound, so -1 returns every row. There is no ORDER BY, so which rows fall inside
		// the limit is up to SQLite.
		Log.i(TAG, "queryTheCursor_systemlog_upload"+dataLimit);
		Cursor c = db.rawQuery("SELECT * FROM system_log limit "+dataLimit, null);
		return c;
	}
	
	/**
	 * Unlike querySystemLog, each entry keeps its row id next to its content, so the caller knows
	 * exactly which rows were read in this batch.
	 */
	public List<SystemLog> querySystemLogUpload(int dataLimit){
		
		ArrayList<SystemLog> ls=new ArrayList<SystemLog>();
		Cursor c =queryTheCursor_systemlog_upload(dataLimit);
		while(c.moveToNext()){
			SystemLog systemLog=new SystemLog();
			systemLog.setId(c.getInt(c.getColumnIndex("id")));
			systemLog.setContent(c.getString(c.getColumnIndex("content")));
			ls.add(systemLog);
		}
		c.close();
		return ls;
	}
	
	
	
	/**
	 * @return Cursor
	 * 获取会员信息
	 */
	public Cursor queryTheCursor_crm(){
		// Reads the member table under its stored name restaurnat_crm_new. The caller closes the
		// cursor.
		Cursor c = db.rawQuery("SELECT * FROM restaurnat_crm_new", null);
		return c;
	}
	
	/**
	 * Maps each member row into a Crm. point and membership_id are read as strings even though
	 * point sounds numeric, so the model keeps whatever text the column holds.
	 */
	public List<Crm> queryCrm(){
		
		ArrayList<Crm> lscrm =new ArrayList<Crm>();
		Cursor c = queryTheCursor_crm();
		while (c.moveToNext()) {
			Log.i("PHPDB", "get data from crm: id=>"+c.getInt(c.getColumnIndex("id")));
			Crm thecrm = new Crm();
			thecrm.setId(c.getInt(c.getColumnIndex("id")));
			thecrm.setUser_id(c.getInt(c.getColumnIndex("user_id")));
			thecrm.setPhone_number(c.getString(c.getColumnIndex("phone_number")));
			thecrm.setEmail(c.getString(c.getColumnIndex("email")));
			thecrm.setTitle(c.getString(c.getColumnIndex("title")));
			thecrm.setName(c.getString(c.getColumnIndex("name")));
			thecrm.setAddress_area(c.getString(c.getColumnIndex("address_area")));
			thecrm.setAddress_street(c.getString(c.getColumnIndex("address_street")));
			thecrm.setAddress_name(c.getString(c.getColumnIndex("address_name")));
			thecrm.setPoint(c.getString(c.getColumnIndex("point")));
			thecrm.setMembership_id(c.getString(c.getColumnIndex("membership_id")));
			lscrm.add(thecrm);
        }
		c.close();
		return lscrm;
	}
	
	/**
	 * @return Cursor
	 * 获取会员信息
	 */
	public Cursor queryTheCursor_crm_upload( int dataLimit ){
		// Same table as queryTheCursor_crm, capped by a LIMIT built from dataLimit. With no ORDER
		// BY, which members fall inside the cap is up to SQLite.
		Cursor c = db.rawQuery("SELECT * FROM restaurnat_crm_new limit "+dataLimit, null);
		return c;
	}
	
	/**
	 * Uses the same column mapping as queryCrm but only over the limited batch. A dataLimit of 0
	 * returns an empty list.
	 */
	public List<Crm> queryCrmUpload(int dataLimit){
		
		ArrayList<Crm> lscrm =new ArrayList<Crm>();
		Cursor c = queryTheCursor_crm_upload(dataLimit);
		while (c.moveToNext()) {
			Log.i("PHPDB", "get data from crm: id=>"+c.getInt(c.getColumnIndex("id")));
			Crm thecrm = new Crm();
			thecrm.setId(c.getInt(c.getColumnIndex("id")));
			thecrm.setUser_id(c.getInt(c.getColumnIndex("user_id")));
			thecrm.setPhone_number(c.getString(c.getColumnIndex("phone_number")));
			thecrm.setEmail(c.getString(c.getColumnIndex("email")));
			thecrm.setTitle(c.getString(c.getColumnIndex("title")));
			thecrm.setName(c.getString(c.getColumnIndex("name")));
			thecrm.setAddress_area(c.getString(c.getColumnIndex("address_area")));
			thecrm.setAddress_street(c.getString(c.getColumnIndex("address_street")));
			thecrm.setAddress_name(c.getString(c.getColumnIndex("address_name")));
			thecrm.setPoint(c.getString(c.getColumnIndex("point")));
			thecrm.setMembership_id(c.getString(c.getColumnIndex("membership_id")));
			lscrm.add(thecrm);
        }
		c.close();
		return lscrm;
	}
	
	/**
	 * @return Cursor
	 * 获取上下班打卡情况
	 */
	public Cursor queryTheCursor_staffclock(){
		// Every clock-in and clock-out row, in table order. The caller closes the cursor.
		Cursor c = db.rawQuery("SELECT * FROM staffclock", null);
		return c;
	}
	
	/**
	 * The date_time column is stored through setDatetime, and status is kept as text.
	 */
	public List<StaffClock> queryStaffClock(){
		
		ArrayList<StaffClock> staffclocks =new ArrayList<StaffClock>();
		Cursor c =queryTheCursor_staffclock();
		while (c.moveToNext()) {

			StaffClock sc =new StaffClock();
			sc.setId(c.getInt(c.getColumnIndex("id")));
			sc.setUserid(c.getInt(c.getColumnIndex("userid")));
			sc.setStaffname(c.getString(c.getColumnIndex("staffname")));
			sc.setStaffid(c.getInt(c.getColumnIndex("staffid")));
			sc.setStatus(c.getString(c.getColumnIndex("status")));
			sc.setDatetime(c.getString(c.getColumnIndex("date_time")));
			staffclocks.add(sc);
        }
		c.close();
		return staffclocks;
	}
	
	/**
	 * @return Cursor
	 * 获取上下班打卡情况
	 */
	public Cursor queryTheCursor_staffclock_upload(int dataLimit){
		// The batch size is written into the SQL text, so 20 gives "limit 20" and a negative value
		// returns all rows.
		Cursor c = db.rawQuery("SELECT * FROM staffclock limit "+dataLimit, null);
		return c;
	}
	
	/**
	 * Uses the same mapping as queryStaffClock, limited to one upload batch.
	 */
	public List<StaffClock> queryStaffClockUpload(int dataLimit){
		Log.i(TAG,"queryStaffClockUpload,dataLimit:"+dataLimit);
		ArrayList<StaffClock> staffclocks =new ArrayList<StaffClock>();
		Cursor c =queryTheCursor_staffclock_upload(dataLimit);
		while (c.moveToNext()) {

			StaffClock sc =new StaffClock();
			sc.setId(c.getInt(c.getColumnIndex("id")));
			sc.setUserid(c.getInt(c.getColumnIndex("userid")));
			sc.setStaffname(c.getString(c.getColumnIndex("staffname")));
			sc.setStaffid(c.getInt(c.getColumnIndex("staffid")));
			sc.setStatus(c.getString(c.getColumnIndex("status")));
			sc.setDatetime(c.getString(c.getColumnIndex("date_time")));
			staffclocks.add(sc);
        }
		c.close();
		return staffclocks;
	}
	
	
	/**
	 * @param lang
	 * @return Cursor
	 * 获取公司信息的语言版本
	 */
	public Cursor queryTheCursor_company(int lang){ 
		// Only lang 0 selects company_en. Any other value, including 1, 2 or -1, falls to
		// company_cn.
		String dbName;
		if(lang==0){
			dbName="company_en";
		}else{
			dbName="company_cn";
		}
		Cursor c = db.rawQuery("SELECT * FROM "+dbName, null);
		return c;
	}
	
	/**
	 * Never returns null. When the table is empty, a blank Company with default fields comes back.
	 * Only the first row is read, because the settings sit in a single row.
	 */
	public Company queryCompany(int lang){
		Company company =new Company();
		Cursor c =queryTheCursor_company(lang);
		if (c.moveToNext()) {
			//binding data to company
			
			company.setName(c.getString(c.getColumnIndex("company_name")));
			company.setEmail(c.getString(c.getColumnIndex("email")));
			company.setAddress(c.getString(c.getColumnIndex("address")));
			company.setAddress2(c.getString(c.getColumnIndex("address2")));
			company.setAddress3(c.getString(c.getColumnIndex("address3")));
			company.setAddress_position(c.getInt(c.getColumnIndex("address_position")));
			company.setCity(c.getString(c.getColumnIndex("city")));
			company.setPostcode(c.getString(c.getColumnIndex("postcode")));
			company.setCountry(c.getString(c.getColumnIndex("country")));
			company.setTelephone(c.getString(c.getColumnIndex("telephone")));
			company.setMobile(c.getString(c.getColumnIndex("mobile")));
			
			company.setCurrency(c.getString(c.getColumnIndex("currency")));
			company.setTax(c.getInt(c.getColumnIndex("tax")));
			company.setPrinter_lan(c.getString(c.getColumnIndex("printer_lan")));
			company.setService_charge(c.getInt(c.getColumnIndex("service_charge")));
			company.setManager_password(c.getString(c.getColumnIndex("manager_password")));
			company.setSetting_password(c.getString(c.getColumnIndex("setting_password")));
			company.setAbn(c.getString(c.getColumnIndex("abn")));
			// The logo column lands in invoice_logo and activecode in active_code, so the model
			// names differ from the column names.
			company.setInvoice_logo(c.getString(c.getColumnIndex("logo")));
			company.setActive_code(c.getString(c.getColumnIndex("activecode")));
			Log.i("?????--company:--?????", company.getName()+":::"+company.getAddress());
			// The service_time column becomes the service-charge time period. The log line after
			// it prints both the stored and the raw values so the two can be compared.
			company.setService_charge_time_period(c.getInt(c.getColumnIndex("service_time")));
			Log.i(TAG,"Service_charge_time_period1:"+company.getService_charge_time_period()+";Service_charge_time_period2:"+c.getInt(c.getColumnIndex("service_time")));
        }
		c.close();
		return company;
	}
	
	
	public Cursor queryTheCursor_category( int lang){
		String dbName;
		if(lang==0){
			dbName="category_en";
		}else{
			dbName="category_cn";
		}
		// Sorted by ordering descending, so a category with ordering 9 is listed before one with
		// 1.
		Cursor c = db.rawQuery("SELECT * FROM "+dbName+" order by ordering desc", null);
		return c;
	}
	
	/**
	 * Builds one Category per row in the cursor's order. service_charge here is the flag that
	 * getOrderDetailTotalPrice_Service later reads through a join to decide which lines carry a
	 * service charge.
	 */
	public List<Category> queryCategory(int lang){
		ArrayList<Category> categorys =new ArrayList<Category>();
		Cursor c = queryTheCursor_category(lang);
		while (c.moveToNext()) {
			//binding data to category
			Category category = new Category();
			category.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
			category.setCategory_name(c.getString(c.getColumnIndex("category_name"))); 
			category.setCategory_info(c.getString(c.getColumnIndex("category_info")));
			category.setLinked_menu_time(c.getInt(c.getColumnIndex("linked_menu_time")));
			category.setService_charge(c.getInt(c.getColumnIndex("service_charge")));
			Log.i(TAG,"service_charge:"+category.getService_charge());
			categorys.add(category);
			Log.i("PHPDB", "Category_name:"+category.getCategory_name());
        }
		c.close();
		return categorys;
	}
	
	/**
	 * 从Cursor取回Dish对象
	 * @param c
	 * @return Dish对象
	 */
	private Dish getDishByCursor(Cursor c) {
		Dish dish = new Dish();
		dish.setDish_id(c.getInt(c.getColumnIndex("dish_id")));
		dish.setDish_name(c.getString(c.getColumnIndex("dish_name")));
		dish.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
		dish.setDish_info(c.getString(c.getColumnIndex("dish_info")));
		dish.setItemCode(c.getString(c.getColumnIndex("item_code")));
		dish.setDish_price(ToBD( c.getDouble(c.getColumnIndex("dish_price")) ) );
		dish.setNormal_dish_price(ToBD(c.getDouble(c.getColumnIndex("normal_dish_price")) ) );
		dish.setMultiPrint(c.getString(c.getColumnIndex("multi_print")));
		dish.setDiscountItem(c.getString(c.getColumnIndex("discount_item")));
		dish.setModifier(c.getString(c.getColumnIndex("modifier")));
		// The dish_printer_id column is stored as the dish's printer id.
		dish.setPrinter_id(c.getInt(c.getColumnIndex("dish_printer_id")));
		dish.setPhoto(c.getString(c.getColumnIndex("photo")));
		dish.setThumbnail(c.getString(c.getColumnIndex("thumbnail")));
		dish.setDish_order(c.getInt(c.getColumnIndex("dish_order")));
		dish.setIs_fixcost(c.getInt(c.getColumnIndex("is_fixcost")));
		dish.setPrint_name(c.getString(c.getColumnIndex("print_name")));
		dish.setSoldout(c.getInt(c.getColumnIndex("soldout")));
		dish.setIs_multprint(c.getInt(c.getColumnIndex("is_multprint")));
		dish.setMultprint_type(c.getInt(c.getColumnIndex("multprint_type")));
		dish.setMultprint_item(c.getString(c.getColumnIndex("multprint_item")));
		dish.setFlex_price(c.getInt(c.getColumnIndex("flex_price")));
		Log.i(TAG,"flex_price:"+dish.getFlex_price());
		return dish;
	}
	
	public Cursor queryTheCursor_Dish_by_id(int lang, int dish_id){
		String dbName;
		if(lang==0){
			dbName="dish_en";
		}else{
			dbName="dish_cn";
		}
		// dish_id is bound as a string parameter rather than concatenated into the SQL.
		Cursor c = db.rawQuery("SELECT * FROM "+dbName+" WHERE dish_id=?  " , new String[] {String.valueOf(dish_id)});
		return c;
	}
	/**
	 * 根据单品ID 查询单品
	 * @param lang
	 * @param dish_id
	 * @return Dish
	 */
	public Dish getDishById(int lang,int dish_id){
		Log.i("PHPDB", "lang:"+lang+";dishId:"+dish_id);
		Dish dish = new Dish();
		Cursor c = queryTheCursor_Dish_by_id(lang, dish_id);
		if (c.moveToNext()) {
			//binding data to Dish
			dish=getDishByCursor(c);
			Log.i("PHPDB", "dish:"+dish.getDish_name()+";dishId:"+dish.getDish_id());
        }
		c.close();
		return dish;
	}
	/**
	 * 根据单品ID，返回单品名称
	 * @param lang
	 * @param dish_id
	 * @return
	 */
	public String getDisyNameById(int lang,int dish_id){
		Log.i("getDisyNameById", "lang:"+lang+";dishId:"+dish_id);
		String dish_name = "";
		Dish dish = getDishById(lang, dish_id);
		if(dish!=null){
			dish_name = dish.getDish_name();
		}
		if(dish_name==null) dish_name="";
		return dish_name;
		
	}
	
	/**
	 * 根据类id 查询其下的所有 菜单
	 * @param lang
	 * @param cid
	 * @return Cursor of Dish
	 */
	public Cursor queryTheCursor_Dish(int lang,int cid){
		String dbName;
		if(lang==0){
			dbName="dish_en";
		}else{
			dbName="dish_cn";
		}
		// The category id is bound as a parameter, and results follow ordering descending like the
		// category list.
		Cursor c = db.rawQuery("SELECT * FROM "+dbName+" WHERE category_id=?  order by ordering desc", new String[] {String.valueOf(cid)});
		return c;
	}
	/**
	 * 根据类id 查询其下的所有 菜单
	 * @param lang
	 * @param cid
	 * @return List of Dish
	 */
	public List<Dish> queryDish(int lang, int cid){
		ArrayList<Dish> dishs =new ArrayList<Dish>();
		Cursor c = queryTheCursor_Dish(lang, cid);
		while (c.moveToNext()) {
			//binding data to Dish
			 Dish dish = getDishByCursor(c);
			dishs.add(dish);
        }
		c.close();
		return dishs;
	}
	
	/** 获得所有服务器的dish_combo
	 * @return Cursor
	 */
	public Cursor queryTheCursor_DishCombo(){
		// dish_combo has no language split, so there is no lang argument. An empty argument array
		// is the same as passing no bindings.
		String dbName = "dish_combo";
		Cursor c = db.rawQuery("SELECT * FROM "+dbName, new String[] {});
		return c;
	}
	/**
	 * 返回DishCombo对象
	 * @param c
	 * @return
	 */
	private DishCombo getDishComboByCursor(Cursor c) {
		DishCombo dishCombo = new DishCombo() ;
		dishCombo.setId( c.getInt(c.getColumnIndex("id")) );
		dishCombo.setName( c.getString(c.getColumnIndex("name")) );
		dishCombo.setPrice( ToBD( c.getDouble(c.getColumnIndex("price")) ) );
		dishCombo.setCategory_id_num( c.getInt(c.getColumnIndex("category_id_num")) );
		dishCombo.setCategory_id_group( c.getString(c.getColumnIndex("category_id_group")) );
		dishCombo.setStart_day( c.getString(c.getColumnIndex("start_day")) );
		dishCombo.setEnd_day( c.getString(c.getColumnIndex("end_day")) );
		dishCombo.setStart_time( c.getString(c.getColumnIndex("start_time")) );
		dishCombo.setEnd_time( c.getString(c.getColumnIndex("end_time")) );
		
		return dishCombo;
	}
	/** 取回所有的DishCombo对象
	 * @return List of dishCombo
	 */
	public List<DishCombo> queryDishCombo(){
		ArrayList<DishCombo> dishCombos =new ArrayList<DishCombo>();
		Cursor c = queryTheCursor_DishCombo();
		while (c.moveToNext()) {
			//binding data to DishCombo
			 DishCombo dishCombo = getDishComboByCursor(c);
			dishCombos.add(dishCombo);
        }
		c.close();
		return dishCombos;
	}
	
	/**
	 * @param lang
	 * @return Cursor of Dish
	 */
	public Cursor queryTheCusor_allDish(int lang) {
		String dbName;
		if(lang==0){
			dbName="dish_en";
		}else{
			dbName="dish_cn";
		}
		// Same language switch as the other dish queries, without a category filter.
		Cursor c =db.rawQuery("SELECT * FROM " + dbName + " order by ordering desc", null);
		
		return c;
	}
	
	
	/**
	 * The same query as queryDish, but any dish whose is_fixcost is 1 is skipped. For three dishes
	 * with is_fixcost 0, 1 and 0, only the first and third are returned.
	 */
	public List<Dish> queryDish2(int lang, int cid){
		Log.i(TAG, "queryDish2");
		ArrayList<Dish> dishs =new ArrayList<Dish>();
		Cursor c = queryTheCursor_Dish(lang, cid);
		while (c.moveToNext()) {
			//binding data to Dish
			Dish dish = getDishByCursor(c);
			Log.i(TAG,"getIs_fixcost:"+dish.getIs_fixcost());
			if(dish.getIs_fixcost() == 1)
				continue;
			else
				dishs.add(dish);
        }
		c.close();
		return dishs;
	}
	
	/**
	 * Returns every dish of the chosen language, fixed-cost dishes included, ordered by ordering
	 * descending.
	 */
	public List<Dish> queryAllDish(int lang){
		ArrayList<Dish> dishs =new ArrayList<Dish>();
		Cursor c = queryTheCusor_allDish(lang);
		while (c.moveToNext()) {
			Dish dish = getDishByCursor(c);
			dishs.add(dish);
        }
		c.close();
		return dishs;
	}
		
		
	/**
	 * @param lang
	 * @param orderBy 是否先按售罄状态排序
	 * @return Cursor of Dish
	 */
	public Cursor queryTheCusor_allDish_soldout(int lang,boolean orderBy) {
		String dbName;
		if(lang==0){
			dbName="dish_en";
		}else{
			dbName="dish_cn";
		}
		String orderByStr;
		// With orderBy true, soldout descending puts dishes flagged 1 before those flagged 0, and
		// ordering descending sorts within each set. With A (soldout 0, ordering 5) and B (soldout
		// 1, ordering 1), true gives B then A, and false gives A then B.
		if(orderBy){
			orderByStr = " order by soldout desc,ordering desc";
		}else{
			orderByStr = " order by ordering desc";
		}
		String sql = "SELECT * FROM " + dbName + orderByStr;
		Log.i("DBView", "sql:"+sql);
		Cursor c =db.rawQuery(sql, null);
		
		return c;
	}
	
	/**
	 * Maps the rows from queryTheCusor_allDish_soldout in the order chosen by the orderBy flag.
	 */
	public List<Dish> queryAllDishOrderbySoldout(int lang,boolean orderBy){
		ArrayList<Dish> dishs =new ArrayList<Dish>();
		Cursor c = queryTheCusor_allDish_soldout(lang,orderBy);
		while (c.moveToNext()) {
			Dish dish = getDishByCursor(c);
			dishs.add(dish);
        }
		c.close();
		return dishs;
	}
	
	public Cursor queryTheCusor_soldoutDish(int lang) {
		String dbName;
		if(lang==0){
			dbName="dish_en";
		}else{
			dbName="dish_cn";
		}
		// Only rows with soldout exactly 1. No ordering is applied, so the rows come back in
		// whatever order SQLite returns them.
		String sql = "SELECT * FROM " + dbName + " where soldout = 1 ";
		Log.i("DBView", "sql:"+sql);
		Cursor c =db.rawQuery(sql, null);
		
		return c;
	}
	
	/**
	 * Returns the dishes currently flagged as sold out. An empty list means none are.
	 */
	public List<Dish> querySoldoutDish(int lang){
		ArrayList<Dish> dishs =new ArrayList<Dish>();
		Cursor c = queryTheCusor_soldoutDish(lang);
		while (c.moveToNext()) {
			Dish dish = getDishByCursor(c);
			dishs.add(dish);
        }
		c.close();
		return dishs;
	}
	
	public Cursor queryTheCusor_DishByItemCode(int lang,String itemcode){
		String dbName;
		if(lang==0){
			dbName="dish_en";
		}else{
			dbName="dish_cn";
		}
		// A partial match: the code is wrapped in % on both sides, so "12" matches "A120" and
		// "12". SQLite's LIKE ignores ASCII case, and a % or _ typed inside itemcode also acts as
		// a wildcard.
		String sql = "SELECT * FROM " + dbName + " where item_code like ? order by ordering desc";
		Cursor c =db.rawQuery(sql, new String[] {"%"+itemcode+"%"});
		return c;
		
	}
	/**
	 * 根据商品编号，模糊查询菜品
	 * @param lang
	 * @param itemcode  商品编号
	 * @return
	 */
	public List<Dish> queryDishByItemCode(int lang,String itemcode){
		// Returns every dish whose item code contains the given text, best ordering first. An
		// empty string matches every dish with a non-null item code.
		ArrayList<Dish> dishs =new ArrayList<Dish>();
		Cursor c = queryTheCusor_DishByItemCode(lang,itemcode);
		while (c.moveToNext()) {
			Dish dish = getDishByCursor(c);
			dishs.add(dish);
        }
		c.close();
		return dishs;
	}
	
	/**
	 * 根据桌组 查询桌
	 * @param table_group
	 * @return Cursor of mytable
	 */
	public Cursor queryTheCursor_SingleTableByGroup(int table_group){
		// Selects only table_id, sorted by ordering descending, so the last row has the smallest
		// ordering.
		Cursor c = db.rawQuery("SELECT table_id FROM mytable where table_group=? order by ordering desc", new String[] {String.valueOf(table_group)});
		return c;
	}
	/**
	 * 返回一个桌组的子桌ID（子桌一般视为组里序号最小的那个桌）
	 * @param table_group
	 * @return  返回一个桌组的子桌ID
	 */
	public int getTableIdByGroup(int table_group){
		Cursor c = queryTheCursor_SingleTableByGroup(table_group);
		int tableId = 0;
		if (c.moveToLast()) {
			tableId = c.getInt(c.getColumnIndex("table_id"));
        }
		c.close();
		return tableId;
	}
	/**
	 * 返回桌号最大的一个桌
	 */
	public Cursor queryTheCursor_MaxTableId(){
		// An aggregate always returns exactly one row. On an empty table that row holds NULL.
		Cursor c = db.rawQuery("SELECT max(table_id) as table_id FROM mytable", new String[] {});
		return c;
	}
	/**
	 * 返回最大的桌号ID
	 * @return 返回最大的桌号ID
	 */
	public int getMaxTableId(){
		Log.i(TAG, "getMaxTableId");
		Cursor c = queryTheCursor_MaxTableId();
		int maxId = 0;
		if (c.moveToNext()) {
			maxId = c.getInt(c.getColumnIndex("table_id"));
        }
		c.close();
		return maxId;
	}
	
	
	/**
	 * 返回mytable中最大的ordering
	 */
	public Cursor queryTheCursor_MaxTableOrdering(){
		// As with the max table id, this always yields one row, which holds NULL when mytable is
		// empty.
		Cursor c = db.rawQuery("SELECT max(ordering) as ordering FROM mytable", new String[] {});
		return c;
	}
	/**
	 * 返回mytable中最大的ordering
	 * @return 最大的ordering值
	 */
	public int getMaxTableOrdering(){
		Log.i(TAG, "getMaxTableOrdering");
		Cursor c = queryTheCursor_MaxTableOrdering();
		int maxOrdering = 0;
		if (c.moveToNext()) {
			maxOrdering = c.getInt(c.getColumnIndex("ordering"));
        }
		c.close();
		return maxOrdering;
	}
	/**
	 * Reads the datainit flag from the first uiset row, or gives 0 when uiset has no rows.
	 */
	public int getDataint(){
		Cursor c = queryTheCursor_Uiset();
		int datainit = 0;
		if (c.moveToNext()) {
			datainit = c.getInt(c.getColumnIndex("datainit"));
        }
		c.close();
		return datainit;
	}
	
	/**
	 * 桌的信息，根据指定table_id
	 * @param tableid
	 * @return table info
	 */
	public Cursor queryTheCursor_Table_by_tableid(int tableid){
	    // Parameter-bound lookup of one table by id. The caller closes the cursor.
	    Cursor c = db.rawQuery("SELECT * FROM mytable where table_id = ?", new String[] {String.valueOf(tableid)});
	    return c;
	}
	

	/**
	 * Returns null when the id is unknown. Every matching row is mapped in turn and the last one
	 * wins, though table_id is expected to pick a single row.
	 */
	public Table queryTableById(int tableid){
	    Log.i("DBView","queryTableById:"+tableid);
	    Table table=null;
	    Cursor c = queryTheCursor_Table_by_tableid(tableid);
	    while (c.moveToNext()) {
	        table=new Table();
	        table.setM_tableid(c.getInt(c.getColumnIndex("table_id")));
	        table.setM_tablename(c.getString(c.getColumnIndex("table_name")));
            table.setTable_name2(c.getString(c.getColumnIndex("table_name2")));
			table.setM_roomid(c.getInt(c.getColumnIndex("room_id")));
			table.setOrdering(c.getInt(c.getColumnIndex("ordering")));
			table.setM_tableroom(c.getString(c.getColumnIndex("table_room")));
			table.setM_tablestatus(c.getInt(c.getColumnIndex("table_status")));
			table.setM_tableorderid(c.getString(c.getColumnIndex("order_id")));
			table.setM_orderstatus(c.getInt(c.getColumnIndex("order_status")));
            table.setIs_append(c.getInt(c.getColumnIndex("is_append")));
            table.setRelate_tableid(c.getInt(c.getColumnIndex("relate_tableid")));
			table.setM_activationcode(c.getString(c.getColumnIndex("table_activation_code")));
			table.setM_tablegroup(c.getInt(c.getColumnIndex("table_group")));
			table.setM_x(c.getDouble(c.getColumnIndex("x")));
			table.setM_y(c.getDouble(c.getColumnIndex("y")));
			table.setM_grouptablenames(c.getString(c.getColumnIndex("group_names")));

            Log.i("DBView","table id:"+table.getM_tableid()+"table name:"+table.getM_tablename()+";table orderid:"+table.getM_tableorderid());
	    }
        c.close();
	    return table;
	}
    /**
     * All tables that share one group number. The caller closes the cursor.
     */
    public Cursor queryTheCursor_Table_by_groupid(int groupid){
        Cursor c = db.rawQuery("SELECT * FROM mytable where table_group = ?", 
    			new String[]{String.valueOf(groupid)});
        return c;
    }
    /**
     * The WHERE already filters by group, so the in-loop comparison holds for the first row. The
     * result is true exactly when at least one table carries that group id.
     */
    public boolean checkTableGroupId(int groupid){
        Log.i("DBView","getTableGroupId,groupid:"+groupid);
        boolean is_use=false;
        Cursor c = queryTheCursor_Table_by_groupid(groupid);
        while (c.moveToNext()) {
             if(c.getInt(c.getColumnIndex("table_group"))==groupid){
                 Log.i("DBView","db:"+c.getInt(c.getColumnIndex("table_group"))+";check:"+groupid);
                 is_use=true;
                 break;
             }
        }
        c.close();
        return is_use;
    }

    /**
     * Rows of ordergroup with the given group id, bound as a string parameter.
     */
    public Cursor queryTheCursor_OrderGroup_by_groupid(int groupid){
        Cursor c = db.rawQuery("SELECT * FROM ordergroup where groupid = ?",
                new String[]{String.valueOf(groupid)});
        return c;
    }
    /**
     * True when any ordergroup row already uses this id, whatever order it belongs to. The loop
     * stops at the first match.
     */
    public boolean checkOrderGroupId(int groupid){
        Log.i("DBView","checkOrderGroupId,groupid:"+groupid);
        boolean is_use=false;
        Cursor c = queryTheCursor_OrderGroup_by_groupid(groupid);
        while (c.moveToNext()) {
            if(c.getInt(c.getColumnIndex("groupid"))==groupid){
                Log.i("DBView","db:"+c.getInt(c.getColumnIndex("groupid"))+";check:"+groupid);
                is_use=true;
                break;
            }
        }
        c.close();
        return is_use;
    }

	/**
	 * The full table list, ordered by ordering descending like the other table queries.
	 */
	public Cursor queryTheCursor_Table() {
		Cursor c = db.rawQuery("SELECT * FROM mytable order by ordering desc", 
			null);
		return c;
	}
    /**
     * Maps every mytable row, including its position (x, y), room id and join fields. An empty
     * table gives an empty list.
     */
    public List<Table> queryTable() {
        ArrayList<Table> tables = new ArrayList<Table>();
        Cursor c = queryTheCursor_Table();
        while (c.moveToNext()) {
            Table table = new Table();
            table.setM_tableid(c.getInt(c.getColumnIndex("table_id")));
            table.setM_tablename(c.getString(c.getColumnIndex("table_name")));
            table.setTable_name2(c.getString(c.getColumnIndex("table_name2")));
            table.setM_roomid(c.getInt(c.getColumnIndex("room_id")));
            table.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            table.setM_tableroom(c.getString(c.getColumnIndex("table_room")));
            table.setM_tablestatus(c.getInt(c.getColumnIndex("table_status")));
            table.setM_tableorderid(c.getString(c.getColumnIndex("order_id")));
            table.setM_orderstatus(c.getInt(c.getColumnIndex("order_status")));
            table.setM_activationcode(c.getString(c.getColumnIndex("table_activation_code")));
            table.setM_tablegroup(c.getInt(c.getColumnIndex("table_group")));
            table.setM_x(c.getDouble(c.getColumnIndex("x")));
            table.setM_y(c.getDouble(c.getColumnIndex("y")));
            table.setM_grouptablenames(c.getString(c.getColumnIndex("group_names")));
            table.setIs_append(c.getInt(c.getColumnIndex("is_append")));
            table.setRelate_tableid(c.getInt(c.getColumnIndex("relate_tableid")));
            tables.add(table);
        }
        c.close();
        return tables;
    }
    // Tables with status 2, joined with their payment rows to sort by call time
    public Cursor queryTheCursor_Table_choosed() {
        // The left join keeps tables with no matching order. Their callway_time is NULL, and
        // datetime(NULL) sorts first in ascending order in SQLite. Ties fall to callway
        // descending, then ordering descending. A table whose order_id matches several orderpay
        // rows appears once per match.
        String sql="SELECT t1.* FROM mytable as t1 left join orderpay as t2 on t1.order_id = t2.order_id where t1.table_status = 2 order by datetime(t2.callway_time) asc,t2.callway desc,t1.ordering desc";
        Log.i("DBView","queryTheCursor_Table_choosed,sql:"+sql);
        Cursor c = db.rawQuery(sql, null);
        return c;
    }
    /**
     * Only the mytable columns come back, so each Table is mapped as in queryTable. The join only
     * affects the order and how often a table appears.
     */
    public List<Table> getChooseTableList() {
        Log.i("DBView","getChooseTableList");
        ArrayList<Table> tables = new ArrayList<Table>();
        Cursor c = queryTheCursor_Table_choosed();
        while (c.moveToNext()) {
            Table table = new Table();
            table.setM_tableid(c.getInt(c.getColumnIndex("table_id")));
            table.setM_tablename(c.getString(c.getColumnIndex("table_name")));
            table.setTable_name2(c.getString(c.getColumnIndex("table_name2")));
            table.setM_roomid(c.getInt(c.getColumnIndex("room_id")));
            table.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            table.setM_tableroom(c.getString(c.getColumnIndex("table_room")));
            table.setM_tablestatus(c.getInt(c.getColumnIndex("table_status")));
            table.setM_tableorderid(c.getString(c.getColumnIndex("order_id")));
            table.setM_orderstatus(c.getInt(c.getColumnIndex("order_status")));
            table.setIs_append(c.getInt(c.getColumnIndex("is_append")));
            table.setRelate_tableid(c.getInt(c.getColumnIndex("relate_tableid")));
            table.setM_activationcode(c.getString(c.getColumnIndex("table_activation_code")));
            table.setM_tablegroup(c.getInt(c.getColumnIndex("table_group")));
            table.setM_x(c.getDouble(c.getColumnIndex("x")));
            table.setM_y(c.getDouble(c.getColumnIndex("y")));
            table.setM_grouptablenames(c.getString(c.getColumnIndex("group_names")));
            tables.add(table);
        }
        c.close();
        return tables;
    }
    public Cursor queryTheCursor_SprtRasterPrinter() {
        // Only printers whose mode column is 1. The caller closes the cursor.
        Cursor c = db.rawQuery("SELECT * FROM printer where mode=1", 
                null);
        return c;
    }
    /**
     * Maps printers with mode 1 using the same fields as queryPrinter. An empty list means no
     * printer has that mode.
     */
    public List<Printer> querySprtRasterPrinter() {
        ArrayList<Printer> printers = new ArrayList<Printer>();
        Cursor c = queryTheCursor_SprtRasterPrinter();
        while (c.moveToNext()) {
            Printer printer = new Printer();
            printer.setPrinter_id(c.getInt(c.getColumnIndex("printer_id")));
            printer.setPrinter_name(c.getString(c.getColumnIndex("printer_name")));
            printer.setPrinter_type(c.getString(c.getColumnIndex("printer_type")));
            printer.setPrinter_ip(c.getString(c.getColumnIndex("printer_ip")));
            printer.setPrinter_mac(c.getString(c.getColumnIndex("printer_mac")));
            // Only a stored value of 1 turns into true. 0, 2 or NULL all become false.
            printer.setHasbackup((c.getInt(c.getColumnIndex("hasbackup"))==1));
            printer.setBackup_ip(c.getString(c.getColumnIndex("backup_ip")));
            printer.setMode(c.getInt(c.getColumnIndex("mode")));
			printer.setIs_label(c.getInt(c.getColumnIndex("is_label")));
			printer.setLabel_width(c.getInt(c.getColumnIndex("label_width")));
			printer.setLabel_height(c.getInt(c.getColumnIndex("label_height")));
            printer.setPrinter_band(c.getString(c.getColumnIndex("printer_band")));
            printer.setConnector(c.getString(c.getColumnIndex("connector")));
            printers.add(printer);
            Log.i("----printer-----","--"+printer.getPrinter_id()+"::"+printer.getPrinter_name()+"---"+printer.getMode()+"---"+printer.getPrinter_ip());
        }
        c.close();
        return printers;
    }
    public Cursor queryTheCursor_Printer() {
        Cursor c = db.rawQuery("SELECT * FROM printer", 
                null);
        return c;
    }
    /**
     * Every printer in table order, with label size fields and backup ip. The log line prints the
     * label settings for each printer.
     */
    public List<Printer> queryPrinter() {
        ArrayList<Printer> printers = new ArrayList<Printer>();
        Cursor c = queryTheCursor_Printer();
        while (c.moveToNext()) {
            Printer printer = new Printer();
            printer.setPrinter_id(c.getInt(c.getColumnIndex("printer_id")));
            printer.setPrinter_name(c.getString(c.getColumnIndex("printer_name")));
            printer.setPrinter_type(c.getString(c.getColumnIndex("printer_type")));
            printer.setPrinter_ip(c.getString(c.getColumnIndex("printer_ip")));
            printer.setPrinter_mac(c.getString(c.getColumnIndex("printer_mac")));
            printer.setHasbackup((c.getInt(c.getColumnIndex("hasbackup"))==1));
            printer.setBackup_ip(c.getString(c.getColumnIndex("backup_ip")));
            printer.setMode(c.getInt(c.getColumnIndex("mode")));
			printer.setIs_label(c.getInt(c.getColumnIndex("is_label")));
			printer.setLabel_width(c.getInt(c.getColumnIndex("label_width")));
			printer.setLabel_height(c.getInt(c.getColumnIndex("label_height")));
            printer.setPrinter_band(c.getString(c.getColumnIndex("printer_band")));
            printer.setConnector(c.getString(c.getColumnIndex("connector")));
            printers.add(printer);
            Log.i("DBView","----printer-----"+printer.getPrinter_id()+"::"+printer.getPrinter_name()+"---"+printer.getMode()+";ip:"+printer.getPrinter_ip()+";is_label:"+printer.getIs_label()+";width:"+printer.getLabel_width()+";height:"+printer.getLabel_height());
        }
        c.close();
        return printers;
    }
    /**
     * Returns null for an unknown id. If more than one row matched, the last one read would be
     * returned.
     */
    public Printer queryPrinterById(int printer_id) {
        Log.i("DBView","queryPrinterById:"+printer_id);
        Printer printer=null;
        String sql="SELECT * FROM printer where printer_id = ?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(printer_id)});
        while (c.moveToNext()) {
            printer = new Printer();
            printer.setPrinter_id(c.getInt(c.getColumnIndex("printer_id")));
            printer.setPrinter_name(c.getString(c.getColumnIndex("printer_name")));
            printer.setPrinter_type(c.getString(c.getColumnIndex("printer_type")));
            printer.setPrinter_ip(c.getString(c.getColumnIndex("printer_ip")));
            printer.setPrinter_mac(c.getString(c.getColumnIndex("printer_mac")));
            printer.setHasbackup((c.getInt(c.getColumnIndex("hasbackup"))==1));
            printer.setBackup_ip(c.getString(c.getColumnIndex("backup_ip")));
            printer.setMode(c.getInt(c.getColumnIndex("mode")));
			printer.setIs_label(c.getInt(c.getColumnIndex("is_label")));
            printer.setLabel_width(c.getInt(c.getColumnIndex("label_width")));
            printer.setLabel_height(c.getInt(c.getColumnIndex("label_height")));
            printer.setPrinter_band(c.getString(c.getColumnIndex("printer_band")));
            printer.setConnector(c.getString(c.getColumnIndex("connector")));
        }
        c.close();
        return printer;
    }
    // Distinct sub-dish groups attached to the given dish; lang 0 uses the _en tables, others the _cn tables
    public Cursor queryTheCursor_Dish_additional_group(int lang,int dishid) {
        String dbName;
        if(lang == 0)
            dbName = "dish_additional_en";
        else
            dbName = "dish_additional_cn";
        String desc_dbName;
        if(lang == 0)
            desc_dbName = "dish_additional_group_en";
        else
            desc_dbName = "dish_additional_group_cn";


       // The join keeps only groups this dish links to, and DISTINCT over the selected group
       // columns collapses repeats. A group linked by three dish_additional rows of the dish
       // appears once. Two rows for the same subdish_group that differ in any selected column
       // would both appear.
       String groupsql="SELECT distinct "+desc_dbName+".subdish_group, "+desc_dbName+".linked_category, "+desc_dbName+".ordering, "+desc_dbName+".select_num, "+desc_dbName+".group_name, "+desc_dbName+".solo_print, "+desc_dbName+".groupid, "+desc_dbName+".add_price FROM "+dbName+" INNER JOIN "+desc_dbName+" on "+dbName+".subdish_group="+desc_dbName+".subdish_group WHERE "+dbName+".dish_id=?";
        Log.i("DBView","queryTheCursor_Dish_additional_group::"+groupsql);
        Cursor c = db.rawQuery(groupsql, 
                new String[]{String.valueOf(dishid)});
        return c;
    }
    /**
     * Maps the distinct groups for one dish. add_price is rounded through ToBD, and
     * linked_category is kept as the stored string.
     */
    public List<SubDishGroup> querySubDishGroup(int lang,int dishid) {
        ArrayList<SubDishGroup> subDishes = new ArrayList<SubDishGroup>();
        Cursor c = queryTheCursor_Dish_additional_group(lang,dishid);
        while (c.moveToNext()) {
            SubDishGroup subDish = new SubDishGroup();
            subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
            subDish.setSubdish_groupname(c.getString(c.getColumnIndex("group_name")));
            subDish.setSelected_num(c.getInt(c.getColumnIndex("select_num")));
            subDish.setSolo_print(c.getInt(c.getColumnIndex("solo_print")));
            subDish.setGroup(c.getInt(c.getColumnIndex("groupid")));
            subDish.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            subDish.setLinked_category(c.getString(c.getColumnIndex("linked_category")));
            subDish.setAdd_price(ToBD(c.getDouble(c.getColumnIndex("add_price"))));
            subDishes.add(subDish);
            Log.i("DBView","querySubDishGroup::"+subDish.getSubdish_group()+","+subDish.getSubdish_groupname()+","+subDish.getSelected_num()+";add_price:"+subDish.getAdd_price());
        }
        c.close();
        return subDishes;
    }
    /**
     * This overload, taking only lang, returns every modifier group rather than those of one dish,
     * sorted by ordering descending.
     */
    public Cursor queryTheCursor_Dish_additional_group(int lang) {
        String desc_dbName;
        if(lang == 0)
            desc_dbName = "dish_additional_group_en";
        else
            desc_dbName = "dish_additional_group_cn";

        Cursor c = db.rawQuery("SELECT * FROM "+desc_dbName+" order by ordering desc",
                null);
        return c;
    }
    /**
     * The same mapping as querySubDishGroup, applied to every group of the language.
     */
    public List<SubDishGroup> queryGlobalSubDishGroup(int lang) {
        ArrayList<SubDishGroup> subDishes = new ArrayList<SubDishGroup>();
        Cursor c = queryTheCursor_Dish_additional_group(lang);
        while (c.moveToNext()) {
            SubDishGroup subDish = new SubDishGroup();
            subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
            subDish.setSubdish_groupname(c.getString(c.getColumnIndex("group_name")));
            subDish.setSelected_num(c.getInt(c.getColumnIndex("select_num")));
            subDish.setSolo_print(c.getInt(c.getColumnIndex("solo_print")));
            subDish.setGroup(c.getInt(c.getColumnIndex("groupid")));
            subDish.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            subDish.setLinked_category(c.getString(c.getColumnIndex("linked_category")));
            subDish.setAdd_price(ToBD(c.getDouble(c.getColumnIndex("add_price"))));
            subDishes.add(subDish);
            Log.i("DBView","querySubDishGroup::"+subDish.getSubdish_group()+","+subDish.getSubdish_groupname()+","+subDish.getSelected_num()+";add_price:"+subDish.getAdd_price());
        }
        c.close();
        return subDishes;
    }
    /**
     * Returns null when no group matches. Every matching row is mapped and the last one wins.
     */
    public SubDishGroup querySubDishGroupById(int lang,int group_id) {
        SubDishGroup subDishGroup = null;
        Cursor c = queryTheCursor_SubDishGroupById(lang,group_id);
        while (c.moveToNext()) {
            subDishGroup = new SubDishGroup();
            subDishGroup.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
            subDishGroup.setSubdish_groupname(c.getString(c.getColumnIndex("group_name")));
            subDishGroup.setSelected_num(c.getInt(c.getColumnIndex("select_num")));
            subDishGroup.setSolo_print(c.getInt(c.getColumnIndex("solo_print")));
            subDishGroup.setGroup(c.getInt(c.getColumnIndex("groupid")));
            subDishGroup.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            subDishGroup.setLinked_category(c.getString(c.getColumnIndex("linked_category")));
            subDishGroup.setAdd_price(ToBD(c.getDouble(c.getColumnIndex("add_price"))));
        }
        c.close();
        return subDishGroup;
    }
    /**
     * Same filter as querySubDishGroupById, but this one stops at the first matching row, so with
     * duplicates the two methods may return different rows.
     */
    public SubDishGroup querySubDishGroupBySubId(int lang,int groupid) {
        Log.i("DBView","querySubDishGroupBySubId:"+lang+";groupid:"+groupid);
        SubDishGroup subDish=null;
        String dbName;
        if(lang == 0)
            dbName = "dish_additional_group_en";
        else
            dbName = "dish_additional_group_cn";

        String sql="select * from "+dbName+" where subdish_group = ? ";
        Cursor c = db.rawQuery(sql, 
                new String[]{String.valueOf(groupid)});
        if(c.moveToNext()){
            subDish= new SubDishGroup();
            subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
            subDish.setSubdish_groupname(c.getString(c.getColumnIndex("group_name")));
            subDish.setSelected_num(c.getInt(c.getColumnIndex("select_num")));
            subDish.setSolo_print(c.getInt(c.getColumnIndex("solo_print")));
            subDish.setGroup(c.getInt(c.getColumnIndex("groupid")));
            subDish.setAdd_price(ToBD(c.getDouble(c.getColumnIndex("add_price"))));
            subDish.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            subDish.setLinked_category(c.getString(c.getColumnIndex("linked_category")));
        }
        c.close();
        return subDish;
    }
    /**
     * Looks up a group by its subdish_group number, not by the groupid column.
     */
    public Cursor queryTheCursor_SubDishGroupById(int lang,int group_id) {
        String dbName;
        if(lang == 0)
            dbName = "dish_additional_group_en";
        else
            dbName = "dish_additional_group_cn";
        String sql="SELECT * FROM "+dbName+" where subdish_group = ? ";
        Cursor c = db.rawQuery(sql,
                new String[]{String.valueOf(group_id)});
        return c;
    }

    /**
     * An empty ids string returns an empty list at once, without running a query.
     */
    public List<SubDishGroup> queryGlobalSubDishGroupByIds(int lang, String ids) {
        ArrayList<SubDishGroup> subDishes = new ArrayList<SubDishGroup>();
        if(ids.isEmpty())
            return subDishes;

        Cursor c = queryTheCursor_Dish_additional_group_byids(lang,ids);
        while (c.moveToNext()) {
            SubDishGroup subDish = new SubDishGroup();
            subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
            subDish.setSubdish_groupname(c.getString(c.getColumnIndex("group_name")));
            subDish.setSelected_num(c.getInt(c.getColumnIndex("select_num")));
            subDish.setSolo_print(c.getInt(c.getColumnIndex("solo_print")));
            subDish.setGroup(c.getInt(c.getColumnIndex("groupid")));
            subDish.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            subDish.setLinked_category(c.getString(c.getColumnIndex("linked_category")));
            subDish.setAdd_price(ToBD(c.getDouble(c.getColumnIndex("add_price"))));
            subDishes.add(subDish);
            Log.i("DBView","querySubDishGroup::"+subDish.getSubdish_group()+","+subDish.getSubdish_groupname()+","+subDish.getSelected_num()+";add_price:"+subDish.getAdd_price());
        }
        c.close();
        return subDishes;
    }
    // ids is a comma-separated list of sub-dish group ids
    public Cursor queryTheCursor_Dish_additional_group_byids(int lang,String ids) {
        String desc_dbName;
        if(lang == 0)
            desc_dbName = "dish_additional_group_en";
        else
            desc_dbName = "dish_additional_group_cn";

        // One ? per non-blank, trimmed id, with the ids bound separately. "3, 5,,7" gives "?,?,?"
        // with args 3, 5, 7. A string of only commas leaves "in ()", which SQLite accepts and
        // which matches nothing.
        List<String> args = new ArrayList<String>();
        StringBuilder placeholders = new StringBuilder();
        for (String part : ids.split(",")) {
            String id = part.trim();
            if (id.isEmpty())
                continue;
            if (placeholders.length() > 0)
                placeholders.append(",");
            placeholders.append("?");
            args.add(id);
        }
        String sql="SELECT * FROM "+desc_dbName+" where subdish_group in ("+placeholders+") order by ordering desc";
        Cursor c = db.rawQuery(sql, args.toArray(new String[args.size()]));
        return c;
    }
    /**
     * The single row-to-SubDish mapping. The cursor must come from dish_additional_en or
     * dish_additional_cn. The printer_id column is stored through setPrintid.
     */
    private SubDish getSubDishByCursor(Cursor c){
	    SubDish subDish = new SubDish();
		subDish.setSubdish_id(c.getInt(c.getColumnIndex("subdish_id")));
		subDish.setDish_id(c.getInt(c.getColumnIndex("dish_id")));
		subDish.setDish_additional_info(c.getString(c.getColumnIndex("dish_additional_info")));
		subDish.setSubdish_group(c.getInt(c.getColumnIndex("subdish_group")));
		subDish.setPrice(ToBD(c.getDouble(c.getColumnIndex("price"))));
		subDish.setPrintid(c.getInt(c.getColumnIndex("printer_id")));
        subDish.setPrint_name(c.getString(c.getColumnIndex("print_name")));
        subDish.setOrder_type(c.getInt(c.getColumnIndex("order_type")));
        subDish.setItemCode(c.getString(c.getColumnIndex("item_code")));
		return subDish;
    }
    public Cursor queryTheCursor_Dish_additionalForGroup(int lang,int group) {
        String dbName;
        if(lang == 0)
            dbName = "dish_additional_en";
        else
            dbName = "dish_additional_cn";

        // Every modifier in the group, whatever the dish. ordering descending is tie-broken by
        // subdish_id ascending, so equal orderings keep insertion order.
        Cursor c = db.rawQuery("SELECT * FROM "+dbName+" WHERE subdish_group=? order by ordering desc,subdish_id asc ", 
                new String[]{String.valueOf(group)});
        return c;
    }

	/**
	 * Returns all modifiers of one group across dishes. The second log line records how many were
	 * found.
	 */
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
	
	/**
	 * Narrows the group lookup to one dish, with both ids bound as parameters.
	 */
	public Cursor queryTheCursor_Dish_additionalForGroup(int lang,int dishid,int group) {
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
		
		// An exact match on item_code, unlike the partial match used for dishes. The dish id is
		// turned into a string for binding.
		Cursor c = db.rawQuery("SELECT * FROM "+dbName+" where item_code=? and dish_id=? order by ordering desc,subdish_id asc ", new String[]{ itemcode,""+dishId});
		return c;
		
	}
	
	/**
	 * The list holds every modifier of that dish with exactly this item code, usually zero or one.
	 */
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
		
		// With no dish filter, limit 1 after sorting by subdish_id returns only the modifier with
		// the lowest id for this code.
		Cursor c = db.rawQuery("SELECT * FROM "+dbName+" where item_code=? order by subdish_id limit 1", new String[]{ itemcode});
		return c;
		
	}
	
	/**
	 * The returned list has at most one entry, because the query stops after one row.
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
		// All modifiers of one dish across every group, sorted by ordering descending and then by
		// subdish_id.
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
	
	/**
	 * Returns null when the id is unknown. Only the first row is used.
	 */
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
		Cursor c = db
				.rawQuery(
						"SELECT * FROM "
								+ dbName
								+ "  order by ordering desc,subdish_id asc",
						null);
		return c;
	}
	
	/**
	 * Maps every modifier of the language, with no dish or group filter.
	 */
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
	 * The shared orderpay mapping. Every money column goes through ToBD, while discount, point and
	 * servicediscount are whole numbers. The membership id is read from the column spelled
	 * memebership_id, so that exact name must exist in the table.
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
		// Reads discount_real a second time just for logging. The value stored above came from the
		// same column.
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
		// Rows with table_id -2 and status below 2, which the javadoc calls self-service orders
		// still in progress.
		Cursor c = db.rawQuery("SELECT * FROM orderpay where table_id=-2 and status<2", null);
		return c;
	}
	
	/**
	 * 查询状态小于2的自助订单数据
	 * @return
	 */
	public List<OrderPay> querySelfOrderPay() {
		// Returns the self-service orders from the cursor above in table order, empty when there
		// are none.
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
		// The table id is concatenated into the SQL. Only orders with status 0 qualify.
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
		if (c.moveToNext()) {
			orderPay = this.getOrderPayByCursor(c);
			Log.i("DBView", "querySingleSelfOrderPay:: "+orderPay.getTable_id()+",, "+orderPay.getPeople_num());
		}
		c.close();
		
		return orderPay;
	}
	
	/**
	 * Takes the first order for the table whatever its status. With no ORDER BY, which of several
	 * orders comes first is up to SQLite.
	 */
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
		// A null id returns null before querying, because binding a null value in rawQuery's
		// arguments throws IllegalArgumentException.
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
		// Orders still open (status 0 or 1) that belong to a real table (table_id above 0). This
		// leaves out the -2 self-service rows.
		Cursor c = db.rawQuery("SELECT * FROM orderpay where status<=1 and table_id>0", null);
		return c;
	}

	/**
	 * 获取已完结的所有订单
	 * @return
	 */
	public Cursor queryFinishTheCursor_OrderPay() {
		// Only status 2 rows on real tables. Status 255 orders are not in this set.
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
	 * Returns the order only while its in_upload flag is still 0. Otherwise, or when the id is
	 * unknown, it returns null.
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
		// Rows with callway 2 or higher, joined to the table for its name and room and to
		// service_setting where the callway value equals the service id. The left joins give NULL
		// names when no table or service matches.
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
			// Builds one entry per waiting call. Only a callway above 2 takes the service name and
			// display status. A callway of exactly 2 passes the SQL filter but gets "" for both. A
			// callway of 5 with no service row 5 gets null from the left join.
			OrderPayService orderPayService = new OrderPayService();
			orderPayService.setCallway(c.getInt(c.getColumnIndex("callway")));
			orderPayService.setCall_time(c.getString(c.getColumnIndex("callway_time")));
			orderPayService.setTable_name(c.getString(c.getColumnIndex("table_name")));
			orderPayService.setTable_room(c.getString(c.getColumnIndex("table_room")));

			// 只有呼叫方式大于2时才读取服务设置中的名称和显示状态
			if (orderPayService.getCallway() > 2) {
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

	/**
	 * Maps only the contact columns (id, phone, name, title, address). Order fields such as order
	 * id and takeorder stay at their defaults.
	 */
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
		if (c.moveToNext()) {
			takeaway = this.getTakeOrderByCursor(c);
			Log.i("DBView", "querySingleTakewayOrder::id=>"+takeaway.getM_tableid()+";takeorder=>"+takeaway.getTakeorder());
		}
		c.close();

		return takeaway;
	}

	/**
	 * The takeaway-order mapping. Unlike the contact mapping, it fills table, number, result,
	 * takeorder, delivery type and order id, and the row id is not read.
	 */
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
		if (way == 0) {
			c = queryNotFinishTheCursor_OrderPay();
		} else if (way == 2) {
			c = queryFinishTheCursor_OrderPay();
		} else {
			c = this.queryTheCursor_OrderPay();
		}

		while (c.moveToNext()) {
			OrderPay orderPay = this.getOrderPayByCursor(c);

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

	/**
	 * The limit counts parent orders only. Each order whose payway is "separate" (any letter case)
	 * is followed by its child orders whose ids start with the parent id and a dash. With limit 10
	 * and one separate order with two children, up to 12 entries come back.
	 */
	public List<OrderPay> queryOrderPayToUpload(int limit){
		Log.i("DBView", "queryOrderPayToUpload，limit:"+limit);
		List<OrderPay> orderPays = new ArrayList<OrderPay>();
		Cursor c = queryTheCursor_OrderPay_toUpload(limit);
		while(c.moveToNext()){
			OrderPay orderPay = getOrderPayByCursor(c);
			
			String staffid = c.getString(c.getColumnIndex("user"));
			orderPay.setUser(staffid);
			Staff stf = querySingleStaff(""+staffid);
			if(stf!=null){
				orderPay.setUser(stf.getUsername());//get the staff name
			}
			
			// The parent is added before its children, so each child directly follows its parent
			// in the returned list.
			orderPays.add(orderPay);
			/*split order*/
			if(orderPay.getPayway().toLowerCase().equals("separate")){
				List<OrderPay> splitOrderList = getSplitOrderPayList(orderPay.getOrder_id());
				if(splitOrderList!=null&&splitOrderList.size()>0){
					Log.i("DBView", "splitOrderList size:"+splitOrderList.size());
					for(OrderPay splitOrder:splitOrderList){
						if(splitOrder!=null)
							orderPays.add(splitOrder);
					}
				}
			}
			
		}
		c.close();
		return orderPays;
	}

    /**
     * @Purpose 上传数据时候使用limit 限定条数
     */
    public Cursor queryTheCursor_OrderPay_toUpload(int limit){
        Log.i("DBView", "queryTheCursor_OrderPay_toUpload");
        // Status 2 and status 255 orders, capped at limit, with no ORDER BY. A negative limit
        // returns all of them.
        Cursor c = db.rawQuery("SELECT * FROM orderpay where status=2 or status = 255 limit "+limit, null);
        return c;
    }

	/**
	 * Every new takeaway contact mapped through getTakeawayByCursor, in table order.
	 */
	public List<Takeaway> queryNewTakeawayContact(){
		List<Takeaway> takeawayList = new ArrayList<Takeaway>();
		Cursor c = queryTheCursor_NewTakeawayContact();
		while(c.moveToNext()){
			Takeaway takeaway = getTakeawayByCursor(c);
			takeawayList.add(takeaway);
		}
		c.close();
		return takeawayList;
	}
    public Cursor queryTheCursor_NewTakeawayContact(){
        Cursor c = db.rawQuery("SELECT * FROM new_takeaway_contact ", null);
        return c;
    }

    /**
     * @Purpose 查询要上传的新的外卖联系方式
     */
	public List<Takeaway> queryNewTakeawayContactUpload(int dataLimit){
		Log.i("DBView", "queryNewTakeawayContactUpload:"+dataLimit);
		List<Takeaway> takeawayList = new ArrayList<Takeaway>();
		Cursor c = queryTheCursor_NewTakeawayContactUpload(dataLimit);
		while(c.moveToNext()){
			Takeaway takeaway = getTakeawayByCursor(c);
			takeawayList.add(takeaway);
		}
		c.close();
		return takeawayList;
	}
    public Cursor queryTheCursor_NewTakeawayContactUpload(int dataLimit){
        Log.i("DBView", "queryTheCursor_NewTakeawayContactUpload");
        Cursor c = db.rawQuery("SELECT * FROM new_takeaway_contact limit "+dataLimit, null);
        return c;
    }

	/**
	 * The ordersplit mapping. Prices, service, VAT, tips, totals, change and coupon go through
	 * ToBD. order_datetime is stored as the split's order time.
	 */
	private OrderSplit getOrderSplitByCursor(Cursor c){
		OrderSplit tmporderSplit = new OrderSplit();
		tmporderSplit.setM_numst(c.getInt(c.getColumnIndex("numst")));
		tmporderSplit.setM_order_id(c.getString(c.getColumnIndex("order_id")));
		tmporderSplit.setM_personnum(c.getInt(c.getColumnIndex("personnum")));
		tmporderSplit.setM_dish_idstrs(c.getString(c.getColumnIndex("dish_idstrs")));
		tmporderSplit.setM_price(ToBD(c.getDouble(c.getColumnIndex("price"))));
		tmporderSplit.setM_dishprice(ToBD(c.getDouble(c.getColumnIndex("dishprice"))));
		tmporderSplit.setM_payway(c.getString(c.getColumnIndex("payway")));
		tmporderSplit.setM_ordertime(c.getString(c.getColumnIndex("order_datetime")));
		tmporderSplit.setM_serviceprice(ToBD(c.getDouble(c.getColumnIndex("serviceprice"))));
		tmporderSplit.setM_vatprice(ToBD(c.getDouble(c.getColumnIndex("vatprice"))));
		tmporderSplit.setM_tips(ToBD(c.getDouble(c.getColumnIndex("tips"))));
		tmporderSplit.setM_totaldue(ToBD(c.getDouble(c.getColumnIndex("total_due"))));
		tmporderSplit.setM_change(ToBD(c.getDouble(c.getColumnIndex("change"))));
		tmporderSplit.setCoupon(ToBD(c.getDouble(c.getColumnIndex("coupon"))));
		tmporderSplit.setPoint(c.getInt(c.getColumnIndex("point")));
		return tmporderSplit;
	}

    public Cursor queryTheCursor_OrderSplit(String orderid){
        Cursor c = db.rawQuery("SELECT * FROM ordersplit where order_id = ?",new String[]{orderid});
        return c;
    }

	/**
	 * Returns every split row recorded for one order. An order never split gives an empty list.
	 */
	public List<OrderSplit> queryOrderSplit(String orderid){
		List<OrderSplit> orderSplits = new ArrayList<OrderSplit>();
		Cursor c = queryTheCursor_OrderSplit(orderid);
		while(c.moveToNext()){
			OrderSplit tmporderSplit = getOrderSplitByCursor(c);
			orderSplits.add(tmporderSplit);
		}
		c.close();
		return orderSplits;
	}

    /**
     * @Purpose 订单的item，不包含status为355的
     */
	public Cursor queryTheCursor_SelfOrderDetail(String orderid){
        Log.i("DBView", "queryTheCursor_SelfOrderDetail:"+orderid);
        // A null id is turned into "" so binding does not throw. The query then matches only rows
        // with an empty order_id.
        if(orderid==null)
            orderid ="";
        // Status 355 lines are excluded here and in the other self-order queries.
        String sql = "SELECT * FROM orderdetail where status!=355 and order_id=?  ";
        Cursor c = db.rawQuery(sql, new String[]{orderid});
        return c;
    }

	/**
	 * The shared orderdetail mapping. Money columns go through ToBD, and dish_printer_id feeds the
	 * dish printer id. The addition id list is read from dish_additionsIds and the additions from
	 * dish_additons, so those exact column names must exist.
	 */
	private OrderDetail getOrderDetailByCursor(Cursor c){
		OrderDetail orderDetail = new OrderDetail();
		orderDetail.setNum(c.getInt(c.getColumnIndex("num")));
		orderDetail.setSeq(c.getInt(c.getColumnIndex("seq")));
		orderDetail.setOrder_id(c.getString(c.getColumnIndex("order_id")));
		orderDetail.setDish_id(c.getInt(c.getColumnIndex("dish_id")));
		orderDetail.setDish_name(c.getString(c.getColumnIndex("dish_name")));
		orderDetail.setDish_printid(c.getInt(c.getColumnIndex("dish_printer_id")));
		orderDetail.setDish_memo(c.getString(c.getColumnIndex("dish_memo")));
		orderDetail.setDish_price(ToBD(c.getDouble(c.getColumnIndex("dish_price"))));
		orderDetail.setPrice(ToBD(c.getDouble(c.getColumnIndex("price"))));
		orderDetail.setDish_additons(c.getString(c.getColumnIndex("dish_additons")));
		orderDetail.setDish_addtionids(c.getString(c.getColumnIndex("dish_additionsIds")));
		orderDetail.setNumber(c.getInt(c.getColumnIndex("number")));
		orderDetail.setDish_discount(c.getInt(c.getColumnIndex("dish_discount")));

		orderDetail.setDish_discount_real(ToBD(c.getDouble(c.getColumnIndex("dish_discount_real"))));
		orderDetail.setStatus(c.getInt(c.getColumnIndex("status")));
		orderDetail.setReason(c.getString(c.getColumnIndex("reason")));
		orderDetail.setExtra_price(ToBD(c.getDouble(c.getColumnIndex("extra_price"))));
		orderDetail.setSplitnumber(c.getInt(c.getColumnIndex("splitnumber")));
		orderDetail.setDish_addition_price(ToBD(c.getDouble(c.getColumnIndex("dish_addition_price"))));
		orderDetail.setStart_time(c.getString(c.getColumnIndex("start_time")));//开始下单的时间
		orderDetail.setMd5_sign(c.getString(c.getColumnIndex("md5_sign")));
		orderDetail.setOrder_datetime(c.getString(c.getColumnIndex("order_datetime")));
		orderDetail.setStaffid(c.getString(c.getColumnIndex("staffid")));
		orderDetail.setDiscountItem(c.getString(c.getColumnIndex("discount_item")));
		orderDetail.setIs_fixcost(c.getInt(c.getColumnIndex("is_fixcost")));
		orderDetail.setOrdergroup(c.getInt(c.getColumnIndex("ordergroup")));
		orderDetail.setDevice(c.getString(c.getColumnIndex("device")));
		/* __ combo相关字段 */
		orderDetail.setIs_combo(c.getInt(c.getColumnIndex("is_combo")));
		orderDetail.setParent_md5(c.getString(c.getColumnIndex("parent_md5")));
		orderDetail.setDish_additonsNum(c.getString(c.getColumnIndex("dish_additonsNum")));
		orderDetail.setIs_split(c.getInt(c.getColumnIndex("is_split")));
        orderDetail.setSplit_orderid(c.getString(c.getColumnIndex("split_orderid")));
		/* __ end */
		return orderDetail;
	}

    public BigDecimal getOrderDetailTotalPrice(String orderid){
        Log.i("DBView", "getOrderDetailTotalPrice:"+orderid);
        BigDecimal totalPrice = new BigDecimal(0);
        Cursor c = queryTheCursor_SelfOrderDetail(orderid);
        OrderDetail orderDetail;
        BigDecimal tmpTotalPrice;
        while(c.moveToNext()){
            orderDetail = getOrderDetailByCursor(c);

            // Each line is (dish_price + dish_addition_price + extra_price) × number, and the
            // stored price column is ignored. 10.00 + 1.50 + 0.50 with number 3 gives 36.00. The
            // sum is not rounded again here.
            tmpTotalPrice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
            Log.i("DBView", "tmpTotalPrice:"+tmpTotalPrice+"=>"+orderDetail.getPrice());
            totalPrice = totalPrice.add(tmpTotalPrice);
            Log.i("DBView", "querySelfOrderDetail::totalPrice:"+totalPrice+";dishname:"+orderDetail.getDish_name()+";dishprice:"+orderDetail.getPrice()+";dish number:"+orderDetail.getNumber());
        }

        Log.i("DBView", "getOrderDetailTotalPrice:"+orderid+";total:"+totalPrice);
        c.close();
        return totalPrice;

	}

    /**
     * @Purpose 总价格，只算品类收服务费的菜品（dish_id为0的也算）
     */
    public BigDecimal getOrderDetailTotalPrice_Service(String orderid,int lang){
        Log.i("DBView", "getOrderDetailTotalPrice_Service:"+orderid);
        BigDecimal totalPrice = new BigDecimal(0);
        Cursor c = queryTheCursor_SelfOrderDetail_Category(orderid, lang);
        OrderDetail orderDetail;
        BigDecimal tmpTotalPrice;
        while(c.moveToNext()){
            int category_service_charge = c.getInt(c.getColumnIndex("service_charge"));
            int category_id = c.getInt(c.getColumnIndex("category_id"));
            orderDetail = getOrderDetailByCursor(c);
            if(orderDetail==null)
                continue;

            Log.i("DBView", "Dish ID:"+orderDetail.getDish_id());
            // Lines with dish_id 0 always count toward the service total. They cannot join to a
            // dish or category, so without this they would be dropped.
            if(orderDetail.getDish_id()==0)
                category_service_charge=1;

            Log.i("DBView", "getOrderDetailTotalPrice_Service category_id:"+category_id+";category_service_charge:"+category_service_charge);
            if(category_service_charge==1){
                tmpTotalPrice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
                Log.i("DBView", "tmpTotalPrice:"+tmpTotalPrice+"=>"+orderDetail.getPrice());
                totalPrice = totalPrice.add(tmpTotalPrice);
                Log.i("DBView", "querySelfOrderDetail::totalPrice:"+totalPrice+";dishname:"+orderDetail.getDish_name()+";dishprice:"+orderDetail.getPrice()+";dish number:"+orderDetail.getNumber());
            }
        }

        Log.i("DBView", "getOrderDetailTotalPrice:"+orderid+";total:"+totalPrice);
        c.close();
        return totalPrice;
    }

    public Cursor queryTheCursor_SelfOrderDetail_Category(String orderid,int lang){
        Log.i("DBView", "queryTheCursor_SelfOrderDetail_Category:"+orderid);
        if(orderid==null)
            orderid ="";
        // Both tables follow the lang rule: 0 picks the _en dish and category tables, anything
        // else the _cn ones.
        String tablename = "dish_cn";
        if(lang==0)
            tablename = "dish_en";

        String categoryTablename="category_cn";
        if(lang==0)
            categoryTablename="category_en";
        Log.i("DBView","tablename:"+tablename+";"+categoryTablename);
        //取category的服务费
        String sql = "SELECT t1.*,t2.category_id,t3.service_charge FROM orderdetail as t1 " +
                "left join "+tablename+" as t2 on t1.dish_id = t2.dish_id " +
                "left join "+categoryTablename+" as t3 on t2.category_id = t3.category_id " +
                "where t1.status!=355 and t1.order_id=?  ";
        // The line rows plus category_id and the category's service_charge. Lines with no matching
        // dish or category keep their own columns and get NULL for the two added ones.
        Cursor c = db.rawQuery(sql, new String[]{orderid});
        return c;
    }

    /**
     * @Purpose 点餐
     */
	public List<OrderDetail> querySelfOrderDetail(String orderid){
		long startTime = System.currentTimeMillis();
		List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
		Cursor c = queryTheCursor_SelfOrderDetail(orderid);
		while(c.moveToNext()){
			OrderDetail orderDetail = getOrderDetailByCursor(c);
			Log.i("querySelfOrderDetail::",orderDetail.getOrder_id()+":"+orderDetail.getDish_name());
			orderDetails.add(orderDetail);
		}
		c.close();
		long endTime = System.currentTimeMillis();
		Log.i("PHPDB", "querySelfOrderDetail Time:" + (endTime - startTime) + "ms");

		return orderDetails;
	}

    /**
     * @Purpose 点餐（不包含fixcost，即为1的）
     */
    public List<OrderDetail> querySelfOrderDetail2(String orderid){
        long startTime = System.currentTimeMillis();
        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        Cursor c = queryTheCursor_SelfOrderDetail(orderid);
        while(c.moveToNext()){
            OrderDetail orderDetail = getOrderDetailByCursor(c);
            Log.i("querySelfOrderDetail::",orderDetail.getOrder_id()+":"+orderDetail.getDish_name()+";"+orderDetail.getIs_fixcost());
            // Fixed-cost lines (is_fixcost 1) are skipped, so the list holds only ordered items.
            if(orderDetail.getIs_fixcost()==1)
                continue;
            orderDetails.add(orderDetail);
        }
        c.close();
        long endTime = System.currentTimeMillis();
        Log.i("PHPDB", "querySelfOrderDetail Time:" + (endTime - startTime) + "ms");

        return orderDetails;
    }

    /**
     * A null id gives an empty list. Top-level lines (is_combo 0) come in table order. After each
     * line with dish_id -1, its parts are appended at once, so the list reads header, parts, next
     * line. The parts are is_combo 1 rows whose parent_md5 equals the header's md5_sign.
     */
    public List<OrderDetail> querySelfOrderDetailCombo(String orderid){
        Log.i("DBView", "querySelfOrderDetailCombo:"+orderid);
        long startTime = System.currentTimeMillis();
        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        if(orderid==null)
            return orderDetails;
        Cursor c = queryTheCursor_SelfOrderDetailCombo(orderid);
        while(c.moveToNext()){
            OrderDetail orderDetail = getOrderDetailByCursor(c);
            orderDetails.add(orderDetail);
            Log.i("DBView", "dishId:"+orderDetail.getDish_id());
            if(orderDetail.getDish_id()==-1){
                String parent_md5 = orderDetail.getMd5_sign();
                Log.i("DBView", "parent_md5:"+parent_md5);
                // queryComboSubOrderDetail returns null when the header has no md5_sign, so such a
                // header is listed without any parts.
                Cursor c2 = queryComboSubOrderDetail(orderid,parent_md5);
                if(c2!=null){
                    while(c2.moveToNext()){
                        OrderDetail orderDetail2 = getOrderDetailByCursor(c2);
                        if(orderDetail2!=null)
                            orderDetails.add(orderDetail2);
                    }
                    c2.close();
                }
            }

        }
        c.close();
        long endTime = System.currentTimeMillis();
        Log.i("PHPDB", "querySelfOrderDetail Time:" + (endTime - startTime) + "ms");

        return orderDetails;
    }

    /**
     * Returns the combo header and its parts together, because the query matches either md5_sign
     * or parent_md5. A null or empty argument gives an empty list.
     */
    public List<OrderDetail> queryComboOrderDetailByMd5(String orderId,String parent_md5){
        Log.i("DBView","queryComboSubOrderDetailByMd5:"+orderId+";"+parent_md5);
        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        Cursor c = queryTheCursor_ComboOrderDetailByMd5(orderId, parent_md5);
        if(c==null)
            return orderDetails;
        while(c.moveToNext()){
            OrderDetail orderDetail = getOrderDetailByCursor(c);
            orderDetails.add(orderDetail);
        }
        c.close();

        return orderDetails;

    }
	public Cursor queryTheCursor_ComboOrderDetailByMd5(String orderId,String parent_md5){
        Log.i("DBView","queryTheCursor_ComboOrderDetailByMd5:"+orderId+";"+parent_md5);
        // A null or empty id or md5 returns null instead of a cursor. Callers must check for null
        // before iterating.
        if(orderId==null||parent_md5==null||orderId.isEmpty()||parent_md5.isEmpty())
            return null;
        String sql = "SELECT * FROM orderdetail where status!=355 and order_id=?  and (parent_md5 = ? OR md5_sign = ?) ";
        Cursor c = db.rawQuery(sql, new String[]{orderId,parent_md5,parent_md5});
        return c;
    }
    public Cursor queryComboSubOrderDetail(String orderId,String parent_md5){
        Log.i("DBView", "queryComboSubOrderDetail:"+orderId+";"+parent_md5);
        if(orderId==null||parent_md5==null||orderId.isEmpty()||parent_md5.isEmpty())
            return null;
        // Only combo parts (is_combo 1) of the given header, excluding status 355. It returns null
        // on empty input, like the method above.
        String sql = "SELECT * FROM orderdetail where status!=355 and order_id=? and is_combo = 1 and parent_md5 = ? ";
        Cursor c = db.rawQuery(sql, new String[]{orderId,parent_md5});
        return c;
    }
    public Cursor queryTheCursor_SelfOrderDetailCombo(String orderid){
        Log.i("DBView", "queryTheCursor_SelfOrderDetail:"+orderid);
        if(orderid==null)
            orderid ="";
        // Only lines with is_combo 0, so combo parts are left out and fetched separately.
        String sql = "SELECT * FROM orderdetail where status!=355 and order_id=? and is_combo = 0 ";
        Cursor c = db.rawQuery(sql, new String[]{orderid});
        return c;
    }

	public Cursor queryTheCursor_FineSplitOrderDetails(String orderid){
        // Unlike queryTheCursor_SelfOrderDetail, this does not replace a null id, so the caller
        // must pass a real id.
        Cursor c = db.rawQuery("SELECT * FROM orderdetail where status!=355 and order_id=?", new String[]{orderid});
        return c;
    }
    public Cursor queryTheCursor_checkOrderDetailByMd5_sign(String orderid,String md5_sign){
        Cursor c = db.rawQuery("SELECT * FROM orderdetail where md5_sign = ? and order_id=?", new String[]{md5_sign,orderid});
        return c;
    }

    /**
     * No status filter, so a status 355 line still counts. If several lines share the md5, the
     * last one read is returned, and null when none match.
     */
    public OrderDetail checkOrderDetailByMd5_sign(String orderid,String md5_sign){
        OrderDetail od = null;
        Cursor c = queryTheCursor_checkOrderDetailByMd5_sign(orderid,md5_sign);
        while(c.moveToNext()) {
            od = getOrderDetailByCursor(c);
        }
        c.close();
        Log.i("DBView", "checkOrderDetailByMd5_sign:");
        return od;
    }

    /**
     * @Purpose for fineSplit, 减去已拆分的数量后重新计算价格
     */
	public List<OrderDetail> queryFineSplitOrderDetail(String orderid){
		Log.i("DBView","queryFineSplitOrderDetail");
        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
		Cursor c = queryTheCursor_FineSplitOrderDetails(orderid);
		while(c.moveToNext()) {
			OrderDetail orderDetail = getOrderDetailByCursor(c);
			if(orderDetail.getSplitnumber()>0){
				// The remaining quantity is repriced from the unit parts and rounded half-up to
				// decimalpos. 8.00 + 0 + 1.00 with number 5 and splitnumber 2 leaves 3 and a price
				// of 27.00.
				int leftnum = orderDetail.getNumber()-orderDetail.getSplitnumber();
				BigDecimal totalprice = (orderDetail.getDish_price().add(orderDetail.getExtra_price()).add(orderDetail.getDish_addition_price())).multiply(new BigDecimal(leftnum));
				orderDetail.setNumber(leftnum);
				orderDetail.setPrice(totalprice.setScale(decimalpos, BigDecimal.ROUND_HALF_UP));
			}
            orderDetails.add(orderDetail);
		}
		c.close();
		return orderDetails;
	}

    /**
     * @Purpose 查询所有订单item；
     */
    public Cursor queryTheCursor_AllOrderDetail(){
        Cursor c = db.rawQuery("SELECT * FROM orderdetail", null);
        return c;
    }

    /**
     * @Purpose status不为355的订单item，不包含orderpay中table_id为0的订单
     */
    public Cursor queryTheCursor_OrderDetail(){
        // The subquery leaves out every line of an order whose orderpay row has table_id 0. Status
        // 355 lines are left out too.
        Cursor c = db.rawQuery("SELECT * FROM orderdetail where status!=355 and order_id not in (select order_id from orderpay where table_id=0)", null);
        return c;
    }

    /**
     * @Purpose status为2或355的订单item，不包含orderpay中table_id为0的订单
     */
    public Cursor queryTheCursor_AccountOrderDetail(){
        // Only finished (2) or status 355 lines, again leaving out orders on table_id 0.
        Cursor c = db.rawQuery("SELECT * FROM orderdetail where (status=2 or status=355) and order_id not in (select order_id from orderpay where table_id=0)", null);
        return c;
    }

    /**
     * @Purpose 0->queryTheCursor_OrderDetail，10->所有订单item;其它->queryTheCursor_AccountOrderDetail
     */
    public List<OrderDetail> queryOrderDetail(int way){
        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        Cursor c;
        // way 0 gives the non-355 lines, 10 gives every line unfiltered, and any other value gives
        // the status 2 and 355 lines.
        if(way == 0)
            c = queryTheCursor_OrderDetail();
        else if(way==10)
            c = queryTheCursor_AllOrderDetail();
        else
            c =queryTheCursor_AccountOrderDetail();
        while(c.moveToNext()) {
            OrderDetail orderDetail = getOrderDetailByCursor(c);
            orderDetails.add(orderDetail);
        }
        c.close();

        return orderDetails;
    }

    /**
     * A null or empty category list returns null rather than an empty list. Each returned line
     * also carries the category id of its dish.
     */
    public List<OrderDetail> getOrderDetailByCategoryIds(String orderId,String category_ids, int lang){
        Log.i("DBView", "getOrderDetailByCategoryIds:"+category_ids+";lang:"+lang+";"+orderId);
        if(category_ids==null||category_ids.isEmpty())
            return null;
        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        Cursor c = queryTheCursor_OrderDetailByCategoryIds(orderId,category_ids,lang);
        while(c.moveToNext()){
            OrderDetail orderDetail = getOrderDetailByCursor(c);
            orderDetail.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
            orderDetails.add(orderDetail);
        }
        c.close();

        return orderDetails;
    }

    public Cursor queryTheCursor_OrderDetailByCategoryIds(String orderId,String category_ids,int lang){
        Log.i("DBView","queryTheCursor_OrderDetailByCategoryIds:"+category_ids);
        String tablename;
        if(lang==0)
            tablename="dish_en";
        else
            tablename="dish_cn";
        List<String> args = new ArrayList<String>();
        StringBuilder placeholders = new StringBuilder();
        // Each non-blank category id becomes one ? in the IN list. "4, 9" gives IN (?,?) with args
        // 4 and 9.
        for(String categoryId : category_ids.split(",")){
            String trimmed = categoryId.trim();
            if(trimmed.isEmpty())
                continue;
            if(placeholders.length()>0)
                placeholders.append(",");
            placeholders.append("?");
            args.add(trimmed);
        }
        // The order id is added last because its ? comes after the IN list in the SQL. A null id
        // binds as the text "null".
        args.add(String.valueOf(orderId));
        // t2.dish_id>0 drops lines with no matching dish, so the left join acts like an inner
        // join. Combo parts (is_combo 1) and status 355 lines are also left out.
        String sql = "SELECT t1.*,t2.category_id FROM orderdetail as t1 left join "+tablename+" as t2 on t1.dish_id = t2.dish_id  where t2.dish_id>0 AND t1.is_combo = 0 AND t1.status!=355  AND t2.category_id IN ("+placeholders+") AND t1.order_id = ? ";
        Log.i("DBView","sql:"+sql);
        Cursor c = db.rawQuery(sql,args.toArray(new String[args.size()]));
        return c;
    }

	public Cursor queryTheCursor_OrderDetail(String orderid) {
		Cursor c = db.rawQuery("SELECT * FROM orderdetail where order_id = ?", new String[] { orderid });
		return c;
	}

	/**
	 * Every line of the order with no status filter, status 355 included.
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

	public Cursor queryTheCursor_SingleOrderDetail(String orderid, int dishid, int seq) {
		Cursor c = db.rawQuery("SELECT num FROM orderdetail where order_id =? and dish_id=? and seq=?",
				new String[] { orderid, String.valueOf(dishid), String.valueOf(seq) });
		return c;
	}

	/**
	 * Returns the num of the first line matching order, dish and seq, or -1 when there is none.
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

	public Cursor queryTheCursor_SingleOrderDetail(int num) {
		Cursor c = db.rawQuery("SELECT * FROM orderdetail where num = " + num, null);
		return c;
	}

	/**
	 * num is concatenated into the SQL. The method returns the first matching line, or null.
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
	 * Scans every admin row until one has this user id. It returns false for an empty table.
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
		c.close();
		return ret;
	}

	/**
	 * Each row overwrites the result, so the last admin row's user_id is returned, and 0 when
	 * there are none.
	 */
	public int getAdminUserId() {
		int userId = 0;
		Cursor c = queryTheCursor_Admin();
		while (c.moveToNext()) {
			userId = c.getInt(c.getColumnIndex("user_id"));
		}
		c.close();
		return userId;
	}

	public Cursor queryTheCursor_Uiset() {
		Cursor c = db.rawQuery("SELECT * FROM uiset", null);
		return c;
	}

	/**
	 * Maps only the first uiset row. With no rows, a blank Uiset with default fields is returned.
	 * Several values are logged next to the raw column so the two can be compared.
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
			// The value logged here is the column's index, not the stored decimal count.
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
		c.close();
		return uiset;
	}

	public Cursor queryTheCursor_UisetForServer() {
		Cursor c = db.rawQuery("SELECT server FROM uiset", null);
		return c;
	}

	/**
	 * Returns from inside the loop, so the first row's server value is used. An empty uiset gives
	 * 0.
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
	 * Never returns null. A missing row leaves a CashLevel with default fields. Every level is a
	 * money value rounded through ToBD.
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

	/**
	 * Maps each payment type row. The tag of the log line is Chinese text used as written.
	 */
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
		c.close();
		return lsPayment;
	}

	public Cursor queryTheCursor_Takeaway() {
		Cursor c = db.rawQuery("SELECT * FROM takeaway", null);
		return c;
	}

	/**
	 * Every takeaway row, including takeorder but without the contact title, email or delivery
	 * type that getTakeOrderByCursor fills.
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
		c.close();
		return lsTakeaway;
	}

	public Cursor queryTheCursor_TakeawayByTable(int tableid) {
		// The table id is concatenated into the SQL. Only result 0 rows match.
		Cursor c = db.rawQuery("SELECT * FROM takeaway where m_tableid=" + tableid + " and result=0", null);
		return c;
	}

	/**
	 * Returns the first result-0 takeaway of the table, or null. takeorder is not filled here.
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
	 * The same mapping as queryTakeaway, limited to rows whose result is 0.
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
		// The condition on t2.order_id drops takeaways with no matching order, because NULL <> ''
		// is not true. That makes the left join act as an inner join. A takeaway whose order_id
		// matches several orderpay rows appears once per match.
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

	/**
	 * Each room's id and name, in table order.
	 */
	public List<Room> queryRoom() {
		List<Room> lsRoom = new ArrayList<Room>();
		Cursor c = queryTheCursor_Room();
		while (c.moveToNext()) {
			Room room = new Room();
			room.setRoom_id(c.getInt(c.getColumnIndex("room_id")));
			room.setRoom_name(c.getString(c.getColumnIndex("room_name")));
			lsRoom.add(room);
		}
		c.close();
		return lsRoom;
	}

	public Cursor queryTheCursor_SpecialPayment() {
		Cursor c = db.rawQuery("SELECT * FROM special_payment", null);
		return c;
	}

	/**
	 * Every special payment. cash goes through ToBD, while pdate and type stay as the stored text.
	 */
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
		c.close();
		return lsSpecialPayment;
	}

	public Cursor queryTheCursor_SpecialPaymentUpload(int dataLimit) {
		Log.i("DBView", "queryTheCursor_SpecialPaymentUpload:" + dataLimit);
		Cursor c = db.rawQuery("SELECT * FROM special_payment limit " + dataLimit, null);
		return c;
	}

	/**
	 * The same mapping as querySpecialPayment, capped at dataLimit rows.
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

	public Cursor queryTheCursor_tableByRoom(String roomname) {
		// The room is matched by name, not by room_id, so renaming a room changes which tables are
		// found.
		Cursor c = db.rawQuery("SELECT * FROM mytable where table_room=? order by ordering desc ", new String[] { roomname });
		return c;
	}

	/**
	 * Position (x, y), room id and ordering are not filled here, unlike queryTable, so those
	 * fields keep their defaults.
	 */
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

	/**
	 * Each menu period keeps its time and day bounds as stored strings. Nothing here checks
	 * whether a period is active.
	 */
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
		c.close();
		return lsMenuTime;
	}

	public Cursor queryTheCursor_serviceChargeTime() {
		String dbName = "service_charge_time";
		Cursor c = db.rawQuery("SELECT * FROM " + dbName, null);
		return c;
	}

	/**
	 * service_charge is a whole number per period. The period bounds are stored as text.
	 */
	public List<serviceChargeTime> queryServiceChargeTime() {
		List<serviceChargeTime> ls = new ArrayList<serviceChargeTime>();
		Cursor c = queryTheCursor_serviceChargeTime();
		while (c.moveToNext()) {
			// add to list
			serviceChargeTime serviceChargeTime = new serviceChargeTime();
			serviceChargeTime.setId(c.getInt(c.getColumnIndex("id")));
			serviceChargeTime.setName(c.getString(c.getColumnIndex("name")));
			serviceChargeTime.setFromTime(c.getString(c
					.getColumnIndex("from_time")));
			serviceChargeTime.setToTime(c.getString(c
					.getColumnIndex("to_time")));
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
		if (lang == 0)
			dbName = "happy_hour_en";
		else
			dbName = "happy_hour_cn";
		Cursor c = db.rawQuery("SELECT * FROM " + dbName, null);
		return c;
	}

	/**
	 * start_time and end_time feed the from and to times, and start_date and end_date the from and
	 * to days. price goes through ToBD.
	 */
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
		c.close();
		return lsHappyHour;
	}

	public Cursor queryTheCursor_staff() {
		Cursor c = db.rawQuery("SELECT * FROM staff", null);
		return c;
	}

	/**
	 * Every staff row, including password and level.
	 */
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
		c.close();
		return ls;
	}

	public Cursor queryTheCursor_Singlestaff(String id) {
		Cursor c = db.rawQuery("SELECT * FROM staff where id=?",
				new String[] { id });
		return c;
	}

	/**
	 * Matched on the id column as text. It returns null when there is no match. Unlike
	 * querySingleStaffByPass, level is not filled.
	 */
	public Staff querySingleStaff(String id) {
		Log.i("PHPDB", "THE id IS " + id);
		Staff staff;
		Cursor c = queryTheCursor_Singlestaff(id);
		if (c.moveToNext()) {
			staff = new Staff();
			staff.setId(c.getInt(c.getColumnIndex("id")));
			staff.setUserid(c.getInt(c.getColumnIndex("userid")));
			staff.setUsername(c.getString(c.getColumnIndex("username")));
			staff.setPwd(c.getString(c.getColumnIndex("password")));
			Log.i("DBView","queryStaff::" + staff.getId() + "," + staff.getUsername());
			c.close();
			return staff;
		} else {
			Log.i("DBView","staff is null");
			c.close();
			return null;
		}
	}

	public Cursor queryTheCursor_SinglestaffByPass(String password) {
		Cursor c = db.rawQuery("SELECT * FROM staff where password=?",
				new String[] { password });
		return c;
	}

	/**
	 * Finds the first staff whose stored password equals the given text. It returns null when none
	 * does, and fills level as well.
	 */
	public Staff querySingleStaffByPass(String password) {
		Log.i("PHPDB", "querySingleStaffByPass");
		Staff staff;
		Cursor c = queryTheCursor_SinglestaffByPass(password);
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

	/**
	 * Each attendance row keeps its date_in and date_out strings as stored.
	 */
	public List<Attence> queryAttence() {
		List<Attence> ls = new ArrayList<Attence>();
		Cursor c = queryTheCursor_attence();
		while (c.moveToNext()) {
			Attence attence = new Attence();
			attence.setUid(c.getInt(c.getColumnIndex("uid")));
			attence.setDate_in(c.getString(c.getColumnIndex("date_in")));
			attence.setDate_out(c.getString(c.getColumnIndex("date_out")));
			ls.add(attence);
		}
		c.close();
		return ls;
	}

	public Cursor queryTheCursor_MaxId(String idName, String tableName) {
		// Both names are joined into the SQL text, so they must be real column and table names.
		Cursor c = db.rawQuery("SELECT max(" + idName + ") as maxid FROM "
				+ tableName, null);
		return c;
	}

	/**
	 * A max of 0 and an empty table (NULL, read as 0) both give -1. With ids 1 to 7 the result is
	 * 7.
	 */
	public int GetMaxId(String idName, String tableName) {
		int maxid;
		Cursor c = queryTheCursor_MaxId(idName, tableName);
		if (c.moveToNext()) {
			maxid = c.getInt(c.getColumnIndex("maxid"));
			c.close();
			if (maxid == 0) {
				return -1;
			}
			return maxid;
		} else {
			c.close();
			return -1;
		}
	}

	public Cursor queryTheCursor_socketQueue(String tmpord) {
		Cursor c = db.rawQuery("SELECT * FROM socketqueue where ord>?",
				new String[] { tmpord });
		return c;
	}

	/**
	 * Every queued call whose ord is greater than the given value, each wrapped with its own ord,
	 * in table order.
	 */
	public List<RemoteCallEx> querySocketQueue(int ord) {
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
		Cursor c = db.rawQuery(
				"SELECT * FROM socketqueue order by ord desc limit 50", null);
		return c;
	}

	/**
	 * The 50 newest queue entries, highest ord first. ord holds the value of the last row read,
	 * which is the smallest of the batch.
	 */
	public List<RemoteCallEx> queryTopSocketQueue() {
		int ord = 0;
		List<RemoteCallEx> lsRemoteCall = new ArrayList<RemoteCallEx>();
		Cursor c = queryTheCursor_topsocketQueue();
		while (c.moveToNext()) {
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

	/**
	 * Returns the table id of the order, or 0 when the order is unknown.
	 */
	public int GetTableIdByOrder(String orderid) {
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

	/**
	 * Gives "" when the table is unknown. If the row exists but order_id is NULL, null is returned
	 * instead.
	 */
	public String GetOrderIdByTableId(int table_id) {
		Log.i("DBView", "GetOrderIdByTableId:" + table_id);
		String order_id = "";
		Cursor c = queryTheCursor_GetOrderByTableId(table_id);
		if (c.moveToNext()) {
			order_id = c.getString(c.getColumnIndex("order_id"));
		}
		return order_id;
	}

	/**
	 * Gives "" for an unknown table. The table id is concatenated into the SQL.
	 */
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

	/**
	 * max(num) returns NULL for an order with no lines, which is read as 0. The next line number
	 * is then 1 if a caller adds one.
	 */
	public int GetMaxOrderDetailNum(String orderid) {
		int maxnum = 0;
		Cursor c = queryTheCursor_MaxOrderDetail(orderid);
		if (c.moveToNext()) {
			maxnum = c.getInt(c.getColumnIndex("maxnum"));
		}
		c.close();
		return maxnum;
	}

	public Cursor queryTheCursor_CountOfOrder() {
		Cursor c = db.rawQuery(
				"SELECT count(1) as cnt FROM orderpay where status=2 or status=255",
				null);
		return c;
	}

	/**
	 * Counts finished (2) and status 255 orders.
	 */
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

	/**
	 * Counts orders whose id or custom order code equals the argument, so one string can match
	 * both columns.
	 */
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
		String sql = "SELECT order_id FROM orderpay where order_id=? or order_code = ?";
		Cursor c = db.rawQuery(sql,
				new String[] { orderid, orderid });
		return c;
	}

	/**
	 * Accepts either an order id or an order code and returns the real order_id of the first
	 * match, or null. Passing a code gives back the id it belongs to.
	 */
	public String checkOrder(String orderid) {
		Log.i("DBView", "checkOrder:" + orderid);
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

	/**
	 * An exact order_id count only. Unlike GetOrderCount, order_code is not checked.
	 */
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

	/**
	 * Counts the order's rows in ordersplit.
	 */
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

	/**
	 * Gives the highest split numst for the order, or 0 when there is none.
	 */
	public int GetMaxOrderSplitNum(String orderid) {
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

	/**
	 * Returns the table's order_status, or 0 when the table is unknown.
	 */
	public int GetTableOrderStatus(int tabldid) {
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

	/**
	 * Reads access_remain from the first temporarily_account row, or 0 when there is none.
	 */
	public int GetRemain() {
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

	/**
	 * Matches either the membership id or the phone number. It returns the first membership_id
	 * found, or "" when neither matches.
	 */
	public String GetMemberExist(String id, String phone) {
		String membership_id = "";
		Cursor c = queryTheCursor_MemberExist(id, phone);
		if (c.moveToNext()) {
			membership_id = c.getString(c.getColumnIndex("membership_id"));
		}
		return membership_id;
	}

	/**
	 * The object created first is replaced on the first row, so an empty table gives an empty
	 * list.
	 */
	public ArrayList<displayDevice> queryAllDisplay() {
		ArrayList<displayDevice> displayDeviceList = new ArrayList<displayDevice>();
		displayDevice displayDevice = new com.zenneria.model.displayDevice();
		Cursor c = queryTheCursor_DisplayList();
		while (c.moveToNext()) {
			displayDevice = getDisplayDeviceByCursor(c);
			displayDeviceList.add(displayDevice);
			Log.i("DBView", "displayDevice::" + displayDevice.getDisplayid()
					+ "<->" + displayDevice.getDevicecode());
		}
		c.close();
		return displayDeviceList;
	}

	/**
	 * Returns the first device with this display id, or null.
	 */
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

	/**
	 * Needs both the device code and the display type to match. It returns null otherwise.
	 */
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

	/**
	 * Matches on display id and type together, unlike queryDisplayByDisplayId, which ignores the
	 * type.
	 */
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
	 * The shared mapping of a displaydevice row: ids and ips as text, and the type as a number.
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
		// limit 1 without ORDER BY, so with several rows which one is read is up to SQLite.
		Cursor c = db.rawQuery("SELECT * FROM menuversion limit 1",
				new String[] {});
		return c;
	}

	/**
	 * Returns null only for a null cursor. Otherwise the cursor must already be on a row.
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

	/**
	 * Returns null when menuversion is empty, otherwise the single row read.
	 */
	public Menuversion getMenuversionDeail() {
		Menuversion mv = null;
		Cursor c = queryMenuversion();
		if (c.moveToNext()) {
			mv = getMenuversion(c);
		}
		c.close();
		return mv;
	}

	/**
	 * Gives 0 when there is no menuversion row.
	 */
	public int getMenuversionNum() {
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

	/**
	 * Gives the auto_update flag, or 0 when there is no row.
	 */
	public int getMenuversionAutoupdate() {
		Log.i("DBView", "getMenuversionAutoupdate");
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

	/**
	 * True when menuversion holds at least one row.
	 */
	public boolean checkMenuversionRecord() {
		int cnt = GetCountMenuversion();
		return (cnt>0);
	}

	public Cursor querySerialNumber(String date_str) {
		// The date string is matched exactly, so it must use the same format it was stored with.
		String sql = "SELECT * FROM orderpay_serial_number where date_str = ? ";
		Log.i("DBView",
				"sql:" + sql + ";date_str:"+date_str);
		Cursor c = db.rawQuery(sql,
				new String[] { date_str});
		return c;
	}

	private Serialnumber getSerialnumberCursor(Cursor c) {
		Log.i("DBView","getSerialnumberCursor=>"+((c!=null)?"true":"false"));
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

	/**
	 * Returns null when no counter exists for that date. Otherwise it returns the id, date and
	 * current serial number.
	 */
	public Serialnumber getSerialNumber(String date_str){
		Log.i("DBView", "getSerialNumber,date_str:" + date_str);
		Serialnumber sn = null;
		Cursor c = querySerialNumber(date_str);

		if (c.moveToNext()) {
			Log.i("DBView", "getSerialnumberCursor");
			sn = getSerialnumberCursor(c);
		}
		c.close();
		return sn;
	}

    /**
     * 查询设备列表 返回游标
     *
     * @return
     */
    public Cursor queryTheCursor_queryDeviceList(String device_id) {
        Log.i("DBView", "queryTheCursor_queryDeviceList:" + device_id);
        String sql = "SELECT * FROM device_list where device_id = ? ";
        Log.i("DBView", "sql:" + sql);
        Cursor c = db.rawQuery(sql, new String[]{device_id});
        return c;
    }

    /**
     *　根据设备id查询　返回一个DeviceList
     * @param device_id
     * @return
     */
    public DeviceList queryDeviceListBy_deviceid(String device_id){
        Log.i("DBView", "queryDeviceListBy_deviceid:"+device_id);
        if(device_id == null){
            return null;
        }
        DeviceList device = null;
        Cursor c = queryTheCursor_queryDeviceList(device_id);
        if(c.moveToNext()){
            device = new DeviceList();
            device.setId(c.getInt(c.getColumnIndex("id")));
            device.setDevice_id(c.getString(c.getColumnIndex("device_id")));
            device.setDevice_name(c.getString(c.getColumnIndex("device_name")));
            device.setDevice_ip(c.getString(c.getColumnIndex("device_ip")));
            device.setTable_id(c.getInt(c.getColumnIndex("table_id")));
            device.setDevice_type(c.getInt(c.getColumnIndex("device_type")));
            device.setLogin_time(c.getString(c.getColumnIndex("login_time")));
            device.setOnline_status(c.getInt(c.getColumnIndex("online_status")));
        }
        c.close();
        return device;
    }

    /**
     * 查询设备订单包列表 返回游标
     * @return
     */
    public Cursor queryTheCursor_DeviceOrderList() {
        Cursor c = db.rawQuery("SELECT * FROM device_order", null);
        return c;
    }

    /**
     * 查询设备订单包列表
     * @return
     */
    public List<DeviceOrder> queryDeviceOrderList() {
        List<DeviceOrder> deviceOrders = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM device_order", null);
        if (c != null && !c.isClosed()) {
            while (c.moveToNext()) {
                DeviceOrder deviceOrder = new DeviceOrder();
                deviceOrder.setId(c.getInt(c.getColumnIndex("id")));
                deviceOrder.setMd5_sign(c.getString(c.getColumnIndex("md5_sign")));
                deviceOrder.setOrder_content(c.getString(c.getColumnIndex("order_content")));
                deviceOrders.add(deviceOrder);
            }
            c.close();
        }
        return deviceOrders;
    }

    public Cursor queryTheCursor_DeviceOrder(String md5_sign) {
        Log.i("DBView", "queryTheCursor_DeviceOrder:"+md5_sign);
        Cursor c = db.rawQuery("SELECT * FROM device_order where md5_sign = ? ", new String[]{md5_sign});
        return c;
    }

    /**
     * 查询设备订单包， 返回一个订单
     * @param md5_sign
     * @return
     */
    public DeviceOrder queryDeviceOrder(String md5_sign) {
        Log.i("DBView", "queryDeviceOrder:"+md5_sign);
        DeviceOrder deviceOrder = null;
        Cursor c = queryTheCursor_DeviceOrder(md5_sign);
        while (c.moveToNext()) {
			deviceOrder = new DeviceOrder();
			deviceOrder.setId(c.getInt(c.getColumnIndex("id")));
            deviceOrder.setMd5_sign(c.getString(c.getColumnIndex("md5_sign")));
            deviceOrder.setOrder_content(c.getString(c.getColumnIndex("order_content")));
		}
        c.close();
        return deviceOrder;
    }

    /**
     * 查询设置　返回游标
     * @return
     */
    public Cursor queryTheCursor_Service(){
        // Services sorted by ordering descending, so the highest ordering comes first.
        Cursor c = db.rawQuery("SELECT * FROM service_setting order by ordering desc ", null);
        return c;
    }

    /**
     * 获取所有的服务
     * @return
     */
    public List<ServiceSetting> getServiceSetting(){
        Log.i("DBView", "getServiceSetting");
        Cursor c =queryTheCursor_Service();
        List<ServiceSetting> ls = new ArrayList<>();
        while (c.moveToNext()) {
            ServiceSetting service = new ServiceSetting();
            service.setId(c.getInt(c.getColumnIndex("id")));
            service.setService_name(c.getString(c.getColumnIndex("service_name")));
            service.setDisplay_status(c.getString(c.getColumnIndex("display_status")));
            service.setOrdering(c.getInt(c.getColumnIndex("ordering")));
            ls.add(service);
        }
        c.close();
        return ls;
    }

    /**
     * 根据服务ｉｄ查询 返回游标
     * @param id
     * @return
     */
    public Cursor queryTheCursor_Service_byId(int id){
        Log.i("DBView", "queryTheCursor_Service_byId:"+id);
        String sql = "select * from service_setting where id=?";
        Cursor c = db.rawQuery(sql, new String[]{id+""});
        return c;
    }

    /**
     * 获取服务通过服务id
     * @param id
     * @return
     */
    public ServiceSetting getServiceSettingById(int id){
        Log.i("DBView", "getServiceSettingById:" + id);
        Cursor c = queryTheCursor_Service_byId(id);
        ServiceSetting serviceSetting=null;
        while (c.moveToNext()) {
            serviceSetting = new ServiceSetting();
            serviceSetting.setId(c.getInt(c.getColumnIndex("id")));
            serviceSetting.setService_name(c.getString(c.getColumnIndex("service_name")));
            serviceSetting.setDisplay_status(c.getString(c.getColumnIndex("display_status")));
            serviceSetting.setOrdering(c.getInt(c.getColumnIndex("ordering")));
        }
        return serviceSetting;
    }

    /**
     * 查询出全部print_duty数据
     * @return
     */
    public List<PrintDutyData> queryDeviceOrderPrintList() {
        List<PrintDutyData> printDutyDataList = new ArrayList<>();
        Cursor c = queryTheCursor_DeviceOrderPrintList();
        while (c.moveToNext()) {
            PrintDutyData printDutyData = new PrintDutyData();
            printDutyData.setId(c.getInt(c.getColumnIndex("id")));
            printDutyData.setPrint_duty(c.getString(c.getColumnIndex("print_duty")));
            printDutyData.setPrinter(c.getInt(c.getColumnIndex("printer")));
            printDutyData.setPrint_status(c.getInt(c.getColumnIndex("print_status")));
            printDutyData.setFailed_time(c.getInt(c.getColumnIndex("failed_time")));
            printDutyDataList.add(printDutyData);
        }
        c.close();
        return printDutyDataList;
    }

    /**
     * 查询出全部print_duty数据 游标
     * @return
     */
    public Cursor queryTheCursor_DeviceOrderPrintList() {
        Cursor c = db.rawQuery("SELECT * FROM print_duty where print_status = 0 order by id asc ", null);
        return c;
    }

    /**
     * 查询出最小ID数据 游标
     * @return
     */
    public Cursor queryTheCursor_DeviceOrder() {
        Log.i("DBView", "queryTheCursor_DeviceOrder");
        // Only the oldest pending job, since limit 1 is applied after sorting by id ascending.
        Cursor c = db.rawQuery("SELECT * FROM print_duty where print_status = 0 order by id asc limit 1", null);
        return c;
    }

    /**
     * 获取最小ID数据
     * @return
     */
    public PrintDutyData getPrintDutyData() {
        PrintDutyData printDutyData = null;
        Cursor c = queryTheCursor_DeviceOrder();
        while (c.moveToNext()) {
            String print_duty = c.getString(c.getColumnIndex("print_duty"));

            if (print_duty == null || print_duty.isEmpty()) {
                continue;
            }
            printDutyData = new PrintDutyData();
            printDutyData.setId(c.getInt(c.getColumnIndex("id")));
            printDutyData.setPrint_duty(print_duty);
            printDutyData.setPrinter(c.getInt(c.getColumnIndex("printer")));
            printDutyData.setPrint_status(c.getInt(c.getColumnIndex("print_status")));
            printDutyData.setFailed_time(c.getInt(c.getColumnIndex("failed_time")));
            break;
        }
        c.close();
        Log.i("DBView", "getPrintDutyData");
        return printDutyData;
    }

    /**
     * 查询出全部print_duty数据
     * @return
     */
    public Cursor queryTheCursor_DeviceOrderPrintList2(int limit) {
        // Pending jobs sorted by printer, then by fewest failures, then by id, capped at limit
        // before any filtering.
        String sql = "SELECT * FROM print_duty where print_status = 0 order by printer asc,failed_time asc ,id asc limit " + limit;
        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    /**
     * 获取第一个打印机未打印的订单
     * @param limit
     * @return
     */
    public List<PrintDutyData> getPrintDutyDataList(int limit) {
        List<PrintDutyData> printDutyDataList = new ArrayList<>();
        Cursor c = queryTheCursor_DeviceOrderPrintList2(limit);
        int printer_id = 0;
        while (c.moveToNext()) {
            // The first row's printer is kept and other printers' rows are skipped. The limit
            // applies first, so with limit 5 and printers 1, 1, 2, 2, 2 only two jobs come back. A
            // printer id of 0 or below is re-read on each row: printers 0, 0, 2, 2, 5 keep the
            // first four.
            if (printer_id <= 0)
                printer_id = c.getInt(c.getColumnIndex("printer"));
            Log.i("DBView", "printer_id:"+printer_id);
            if (c.getInt(c.getColumnIndex("printer")) != printer_id)
                continue;

            PrintDutyData printDutyData = new PrintDutyData();
            printDutyData.setId(c.getInt(c.getColumnIndex("id")));
            printDutyData.setPrint_duty(c.getString(c.getColumnIndex("print_duty")));
            printDutyData.setPrinter(c.getInt(c.getColumnIndex("printer")));
            printDutyData.setPrint_status(c.getInt(c.getColumnIndex("print_status")));
            printDutyData.setFailed_time(c.getInt(c.getColumnIndex("failed_time")));

            printDutyDataList.add(printDutyData);
        }
        c.close();
        return printDutyDataList;
    }

    /**
     * 查询出全部print_duty数据
     * @return
     */
    public Cursor queryTheCursor_DeviceOrderPrintListByPrinter(int printerId, int limit) {
        // The printer id and limit are concatenated into the SQL. Jobs with fewer failures come
        // first, then older ids.
        String sql = "SELECT * FROM print_duty where print_status = 0 and printer = " + printerId + " order by failed_time asc ,id asc limit " + limit;
        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    /**
     * 获取制定打印机未打印的订单
     * @param printerId
     * @param limit
     * @return
     */
    public List<PrintDutyData> getPrintDutyDataListByPrinter(int printerId, int limit) {
        List<PrintDutyData> printDutyDataList = new ArrayList<>();
        Cursor c = queryTheCursor_DeviceOrderPrintListByPrinter(printerId, limit);
        int printer_id = 0;
        // The SQL already keeps only printerId's rows, so for a positive printerId the first row
        // sets printer_id to that value and no row is skipped.
        while (c.moveToNext()) {
            if (printer_id <= 0)
                printer_id = c.getInt(c.getColumnIndex("printer"));
            Log.i("DBView", "printer_id:"+printer_id);
            if (c.getInt(c.getColumnIndex("printer")) != printer_id)
                continue;

            PrintDutyData printDutyData = new PrintDutyData();
            printDutyData.setId(c.getInt(c.getColumnIndex("id")));
            printDutyData.setPrint_duty(c.getString(c.getColumnIndex("print_duty")));
            printDutyData.setPrinter(c.getInt(c.getColumnIndex("printer")));
            printDutyData.setPrint_status(c.getInt(c.getColumnIndex("print_status")));
            printDutyData.setFailed_time(c.getInt(c.getColumnIndex("failed_time")));
            printDutyDataList.add(printDutyData);
        }
        c.close();
        return printDutyDataList;
    }

    /**
     * 获取指定打印机储存过的小票
     * @param printerId
     * @param limit
     * @return
     */
    public List<PrintDutyData> getBackupPrintDutyDataListByPrinter(int printerId, int limit) {
        List<PrintDutyData> printDutyDataList = new ArrayList<>();
        Cursor c = queryTheCursor_DeviceOrderBackupPrintListByPrinter(printerId, limit);
        int printer_id = 0;
        while (c.moveToNext()) {
            if (printer_id <= 0)
                printer_id = c.getInt(c.getColumnIndex("printer"));
            Log.i("DBView", "printer_id:"+printer_id);
            if (c.getInt(c.getColumnIndex("printer")) != printer_id)
                continue;

            PrintDutyData printDutyData = new PrintDutyData();
            printDutyData.setId(c.getInt(c.getColumnIndex("id")));
            printDutyData.setPrint_duty(c.getString(c.getColumnIndex("print_duty")));
            printDutyData.setPrinter(c.getInt(c.getColumnIndex("printer")));
            printDutyData.setPrint_status(c.getInt(c.getColumnIndex("print_status")));
            printDutyData.setFailed_time(c.getInt(c.getColumnIndex("failed_time")));
            printDutyDataList.add(printDutyData);
        }
        c.close();
        return printDutyDataList;
    }

    /**
     * 查询储存过的小票
     * @param printerId
     * @param limit
     * @return
     */
    public Cursor queryTheCursor_DeviceOrderBackupPrintListByPrinter(int printerId, int limit) {
        // Stored receipts are print_status 2 for one printer, in the same failure and id order as
        // the pending list.
        String sql = "SELECT * FROM print_duty where print_status = 2 and printer = " + printerId + " order by failed_time asc ,id asc limit " + limit;
        Cursor c = db.rawQuery(sql, null);
        return c;
    }

    /**
     * 查询固定费用　游标
     * @return
     */
    public Cursor queryTheCursor_fixCost() {
        Log.i("DBView", "queryTheCursor_fixCost");
        Cursor c = db.rawQuery("SELECT * FROM fix_cost ", null);
        return c;
    }

    /**
     * 获取费用列表
     * @return
     */
    public List<FixCost> getFixCostList() {
        List<FixCost> fixCostList = new ArrayList<>();
        Cursor c = queryTheCursor_fixCost();
        while (c.moveToNext()) {
            FixCost fixCost = new FixCost();
            fixCost.setId(c.getInt(c.getColumnIndex("id")));
            fixCost.setDish_id(c.getInt(c.getColumnIndex("dish_id")));
            fixCost.setCost_type(c.getInt(c.getColumnIndex("cost_type")));
            fixCost.setIs_force(c.getInt(c.getColumnIndex("is_force")));
            fixCostList.add(fixCost);
        }
        c.close();
        return fixCostList;
    }



    //根据 orderid 查询游标
    public Cursor queryTheCursor_ordergroup_list(String orderid){
        Log.i("DBView", "queryTheCursor_ordergroup_list,orderid:"+orderid);
        // Wrapping date_time in datetime() sorts by parsed time, so a date_time that SQLite cannot
        // parse becomes NULL and sorts first.
        Cursor c = db.rawQuery("SELECT * FROM ordergroup where order_id= ? order by datetime(date_time) asc", new String[]{orderid});
        return c;
    }

    /**
     * Returns the order's groups in time order, or an empty list when it has none.
     */
    public List<OrderGroup> getOrderGroupList(String orderid){
        Log.i("DBView", "getOrderGroupList:" + orderid);
        List<OrderGroup> OrderGroupList=new ArrayList<>();
        Cursor c = queryTheCursor_ordergroup_list(orderid);
        while (c.moveToNext()) {
            OrderGroup orderGroup = new OrderGroup();
            orderGroup.setGroupid(c.getInt(c.getColumnIndex("groupid")));
            orderGroup.setOrder_id(c.getString(c.getColumnIndex("order_id")));
            orderGroup.setDevice(c.getString(c.getColumnIndex("device")));
            orderGroup.setDevice_id(c.getString(c.getColumnIndex("device_id")));
            orderGroup.setDate_time(c.getString(c.getColumnIndex("date_time")));

            OrderGroupList.add(orderGroup);
        }
        c.close();
        return OrderGroupList;
    }


    //根据 orderid和groupid 查询游标
    public Cursor queryTheCursor_ordergroup(String orderid, int groupid){
        Log.i("DBView", "queryTheCursor_ordergroup,orderid:"+orderid + ";groupid:"+groupid);
        Cursor c = db.rawQuery("SELECT * FROM ordergroup where order_id= ? and groupid = ? order by datetime(date_time) asc", new String[]{orderid, String.valueOf(groupid)});
        return c;
    }
    /**
     * 为账单提供对应的分组信息
     * @param
     */
    public OrderGroup getOrderGroup(String orderid, int groupid){
        Log.i("DBView", "getOrderGroup:"+orderid + ";groupid:"+groupid);
        OrderGroup orderGroup = null;
        Cursor c = queryTheCursor_ordergroup(orderid, groupid);
        // Each row overwrites the previous one, so if several rows match, the one with the latest
        // date_time is returned. The result is null when the order has no such group.
        while (c.moveToNext()) {
            orderGroup = new OrderGroup();
            orderGroup.setGroupid(c.getInt(c.getColumnIndex("groupid")));
            orderGroup.setOrder_id(c.getString(c.getColumnIndex("order_id")));
            orderGroup.setDevice(c.getString(c.getColumnIndex("device")));
            orderGroup.setDevice_id(c.getString(c.getColumnIndex("device_id")));
            orderGroup.setDate_time(c.getString(c.getColumnIndex("date_time")));
        }
        c.close();
        return orderGroup;
    }

    /**
     * 查询组　返回游标
     * @param orderid
     * @return
     */
    public Cursor queryTheCursor_OrderDetailMaxGroupid(String orderid) {
        Log.i("DBView", "queryTheCursor_OrderDetailMaxGroupid,orderid:" + orderid);
        // count(DISTINCT) returns one row, so the ORDER BY and LIMIT do not change the result.
        // Groups 1, 1, 2, 3 give 3, and NULL groups are not counted.
        Cursor c = db.rawQuery("SELECT count(DISTINCT ordergroup) as ordergroup_count FROM orderdetail where order_id= ? order by ordergroup DESC LIMIT 1",
                new String[]{orderid});
        return c;
    }

    /**
     *获取订单下最大组数
     * @param orderId
     * @return
     */
    public int getOrderDetailMaxGroupCount(String orderId) {
        Log.i("DBView", "getOrderDetailMaxGroupid:" + orderId);
        Cursor c = queryTheCursor_OrderDetailMaxGroupid(orderId);
        int ordergroup_count = 0;
        while (c.moveToNext()) {
            ordergroup_count = c.getInt(c.getColumnIndex("ordergroup_count"));
            Log.i("DBView", "ordergroup_count:" + ordergroup_count);
        }

        return ordergroup_count;
    }

    /**
     * 查询是否存在相同的自定义单号 返回游标
     * @param ordercode
     * @return
     */
    public Cursor queryTheCursor_checkOrderPayOrdercode(String ordercode) {
        Log.i("DBView", "queryTheCursor_checkOrderPayOrdercode,ordercode:" + ordercode);
        String sql = "select order_id from orderpay where order_code = ? ";
        Cursor c = db.rawQuery(sql, new String[]{ordercode});
        return c;
    }

    /**
     * 查询是否存在相同的自定义单号
     */
    public boolean checkOrderPayOrdercode(String ordercode) {
        Log.i("DBView", "checkOrderPayOrdercode:" + ordercode);
        Cursor c = queryTheCursor_checkOrderPayOrdercode(ordercode);
        boolean is_ordercode = false;
        while (c.moveToNext()) {
            String order_id = c.getString(c.getColumnIndex("order_id"));
            Log.i("DBView", "order_id:" + order_id);
            if (order_id == null || order_id.isEmpty()) {
                continue;
            }
            is_ordercode = true;
            break;
        }
        return is_ordercode;
    }

    /**
     * 获取订单信息 返回游标
     * @param ordercode
     * @return
     */
    public Cursor queryTheCursor_getOrderPayByOrderCode(String ordercode) {
        Log.i("DBView", "queryTheCursor_getOrderPayByOrderCode,ordercode:" + ordercode);
        String sql = "select * from orderpay where order_code = ? ";
        Cursor c = db.rawQuery(sql, new String[]{ordercode});
        return c;
    }

    /**
     * 获取订单信息
     */
    public OrderPay getOrderPayByOrderCode(String ordercode) {
        Log.i("DBView", "getOrderPayByOrderCode:" + ordercode);
        Cursor c = queryTheCursor_getOrderPayByOrderCode(ordercode);
        OrderPay orderPay = null;
        while (c.moveToNext()) {
            orderPay = getOrderPayByCursor(c);
            Log.i("DBView", "querySingleOrderPay::"+orderPay.getCoupon()+",,,"+orderPay.getServicediscount()+";membership_id:"+orderPay.getMembership_id());
            break;
        }
        c.close();
        return orderPay;
    }

    /**
     * 获取子订单数目加一，在生成子单号使用
     *
     * @param orderId
     * @return
     */
    public int getSplitOrderCount(String orderId) {
        Log.i("DBView", "getSplitOrderCount:" + orderId);
        String sql = "select count(*) as cnt from orderpay where order_id like ? ";
        // Child orders are found by the parent id followed by a dash and anything else. LIKE
        // ignores ASCII case, and a % or _ in the parent id also acts as a wildcard.
        Cursor c = db.rawQuery(sql, new String[]{orderId + "-%"});
        int order_count = 0;
        while (c != null && c.moveToNext()) {
            order_count = c.getInt(c.getColumnIndex("cnt"));
            break;
        }
        if (c != null)
            c.close();
        // The count is raised by one to give the next child number. Children A100-1 and A100-2
        // make the result 3, and no children make it 1.
        order_count = order_count + 1;
        return order_count;
    }

    /**
     * 获取拼单订单列表
     *
     * @param orderId
     * @return
     */
    public List<OrderPay> getSplitOrderPayList(String orderId) {
        // Lists every child order whose id starts with the parent id and a dash. The parent itself
        // does not match, because its id has no dash suffix.
        Log.i("DBView", "getSplitOrderPayList:" + orderId);
        String sql = "select * from orderpay where order_id like ? ";
        Cursor c = db.rawQuery(sql, new String[]{orderId + "-%"});
        List<OrderPay> lsOrderPay = new ArrayList<>();
        if (c != null) {
            while (c.moveToNext()) {
                OrderPay orderPay = getOrderPayByCursor(c);
                if (orderPay != null)
                    lsOrderPay.add(orderPay);
            }
            c.close();
        }

        return lsOrderPay;
    }

    /**
     *　获取拼单订单总金额
     * @param orderId
     * @return
     */
    public BigDecimal getSplitOrderTotalPrice(String orderId) {
        Log.i("DBView", "getSplitOrderTotalPrice:" + orderId);
        // sum() returns one row. It is NULL when there are no children, which getDouble reads as
        // 0.
        String sql = "select sum(total_price) as total_price from orderpay where order_id like ?";
        Cursor c = db.rawQuery(sql, new String[]{orderId + "-%"});
        BigDecimal total_price = new BigDecimal(0);
        while (c != null && c.moveToNext()) {
            // The loop runs once on the single aggregate row. Children of 12.5 and 7.5 give 20
            // passed through ToBD.
            double t_p = c.getDouble(c.getColumnIndex("total_price"));
            total_price = ToBD(t_p);
        }
        if (c != null)
            c.close();
        Log.i("DBView", "total_price:" + total_price);
        return total_price;
    }

    /**
     * 在账单，获取可选的收入理由
     */
    public List<IncomeReason> getIncomeReason() {
        // Maps every income reason with its id.
        Log.i("DBView", "getIncomeReason");
        String sql = "select * from income_reason ";
        Cursor c = db.rawQuery(sql, null);
        List<IncomeReason> incomeReasonList = new ArrayList<>();
        if (c != null) {
            while (c.moveToNext()) {
                IncomeReason incomeReason = new IncomeReason();
                incomeReason.setId(c.getInt(c.getColumnIndex("id")));
                incomeReason.setReason(c.getString(c.getColumnIndex("reason")));
                incomeReasonList.add(incomeReason);
            }
        }
        return incomeReasonList;
    }

    /**
     * 在账单，获取可选的收入理由2
     */
    public List<String> getIncomeReason2() {
        // Returns only the reason texts, in table order, with no ids.
        Log.i("DBView", "getIncomeReason2");
        String sql = "select * from income_reason ";
        Cursor c = db.rawQuery(sql, null);
        List<String> incomeReasonList = new ArrayList<>();
        if (c != null) {
            while (c.moveToNext()) {
                incomeReasonList.add(c.getString(c.getColumnIndex("reason")));
            }
        }
        return incomeReasonList;
    }

    /**
     * 获取payment_log数据表中的数据
     *
     * @return
     */
    public List<PaymentLog> getPaymentLogList() {
        // Every payment log row. The amount goes through ToBD, and the rest stays as stored text.
        Log.i("DBView", "getPaymentLogList");
        List<PaymentLog> lsPaymentLog = new ArrayList<>();
        String sql = "select * from payment_log";
        Cursor c = db.rawQuery(sql, null);
        if (c != null && !c.isClosed()) {
            while (c.moveToNext()) {
                PaymentLog paymentLog = new PaymentLog();
                paymentLog.setPayment_type(c.getString(c.getColumnIndex("payment_type")));
                paymentLog.setPayment_amount(ToBD(c.getDouble(c.getColumnIndex("payment_amount"))));
                paymentLog.setRecord_time(c.getString(c.getColumnIndex("record_time")));
                paymentLog.setPayment_note(c.getString(c.getColumnIndex("payment_note")));
                paymentLog.setOrder_id(c.getString(c.getColumnIndex("order_id")));
                paymentLog.setMd5_sign(c.getString(c.getColumnIndex("md5_sign")));
                lsPaymentLog.add(paymentLog);
            }
            c.close();
        }
        return lsPaymentLog;
    }
}
