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

/**
 * A query layer over the single database handle from DBHelper. The queryTheCursor_* methods return
 * an open Cursor that the caller owns and must close. The list methods map every row and close the
 * cursor themselves.
 */
public class DBView {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	private static DBView dbview = null;
	/**
	 * The 2 never survives construction, because the constructor always replaces it with the value
	 * read through the helper; it only documents the usual setting.
	 */
	private int decimalpos=2;//保留小数点的位数
	private static final String TAG="DBView"; 
	  
	public DBView(Context context){
		helper = DBHelper.getInstance(context);
		db = helper.getDatabase(false);
		decimalpos=helper.queryUisetForDecimalpos();
	}
	//系统内部保存的dish 价格都是BigDecimal
		private BigDecimal ToBD(double d){
			// new BigDecimal(double) keeps the exact binary value of the stored price, so 0.1
			// arrives as a long expansion; the priceUtil call with decimalpos is what brings it
			// back to the configured number of places.
			BigDecimal bd = priceUtil.getFormatDouble(new BigDecimal(d), decimalpos);
			return bd;
		}
		
	/**
	 * The context is used only on the first call. Every later call returns that same instance
	 * whatever context it passes, so all callers share one database handle.
	 */
	public static DBView getInstance(Context context){
		if(dbview==null){
			 dbview =new DBView(context);
		}
		   return dbview;  
		  }
	
	public boolean getOpenStatus(){
		return db.isOpen();
	}
	
	/**
	 * This closes the handle held by the shared instance, and the instance stays cached
	 * afterwards. getOpenStatus is the only check the class offers before querying again.
	 */
	public void closedb(){
		if(db.isOpen())
			db.close();
	}
	
	/**
	 * @return Cursor
	 * 获取系统日志
	 */
	public Cursor queryTheCursor_systemlog(){
		Cursor c = db.rawQuery("SELECT * FROM system_log", null);
		return c;
	}
	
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
		Log.i(TAG, "queryTheCursor_systemlog_upload"+dataLimit);
		// dataLimit is pasted into the SQL as LIMIT. 0 returns no rows, and in SQLite a negative
		// limit means no limit at all.
		Cursor c = db.rawQuery("SELECT * FROM system_log limit "+dataLimit, null);
		return c;
	}
	
	public List<SystemLog> querySystemLogUpload(int dataLimit){
		
		ArrayList<SystemLog> ls=new ArrayList<SystemLog>();
		Cursor c =queryTheCursor_systemlog_upload(dataLimit);
		while(c.moveToNext()){
			// Only id and content are mapped; other system_log columns are ignored.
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
		Cursor c = db.rawQuery("SELECT * FROM restaurnat_crm_new", null);
		return c;
	}
	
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
		Cursor c = db.rawQuery("SELECT * FROM restaurnat_crm_new limit "+dataLimit, null);
		return c;
	}
	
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
		Cursor c = db.rawQuery("SELECT * FROM staffclock", null);
		return c;
	}
	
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
		Cursor c = db.rawQuery("SELECT * FROM staffclock limit "+dataLimit, null);
		return c;
	}
	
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
		String dbName;
		// 0 selects the English table and any other value selects the Chinese one. Only these two
		// fixed names are ever concatenated into the SQL, never caller text. The other lang
		// switches below follow the same rule.
		if(lang==0){
			dbName="company_en";
		}else{
			dbName="company_cn";
		}
		Cursor c = db.rawQuery("SELECT * FROM "+dbName, null);
		return c;
	}
	
	public Company queryCompany(int lang){
		Company company =new Company();
		Cursor c =queryTheCursor_company(lang);
		// Only the first row is read. On an empty table, the returned Company is a fresh object
		// with default fields, never null.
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
			company.setInvoice_logo(c.getString(c.getColumnIndex("logo")));
			company.setActive_code(c.getString(c.getColumnIndex("activecode")));
			Log.i("?????--company:--?????", company.getName()+":::"+company.getAddress());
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
		// Categories come back with the highest ordering first. The dish queries use the same
		// sort, so lists follow the configured order.
		Cursor c = db.rawQuery("SELECT * FROM "+dbName+" order by ordering desc", null);
		return c;
	}
	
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
		// Both prices go through ToBD, so every Dish price carries decimalpos places regardless of
		// how the column stores them.
		dish.setDish_price(ToBD( c.getDouble(c.getColumnIndex("dish_price")) ) );
		dish.setNormal_dish_price(ToBD(c.getDouble(c.getColumnIndex("normal_dish_price")) ) );
		dish.setMultiPrint(c.getString(c.getColumnIndex("multi_print")));
		dish.setDiscountItem(c.getString(c.getColumnIndex("discount_item")));
		dish.setModifier(c.getString(c.getColumnIndex("modifier")));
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
		// Only the first matching row is used. When no row matches, the fresh Dish from above is
		// returned, so callers never get null from here.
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
		// getDishById never returns null, so a missing dish arrives as a fresh Dish. Its name, if
		// null, becomes "" on the next check, and callers always get a non-null string.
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
		// cid is bound as a parameter, so only the table name varies with lang.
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
		// The combo price is rounded with ToBD in the same way as dish prices.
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
		Cursor c =db.rawQuery("SELECT * FROM " + dbName + " order by ordering desc", null);
		
		return c;
	}
	
	
	public List<Dish> queryDish2(int lang, int cid){
		Log.i(TAG, "queryDish2");
		ArrayList<Dish> dishs =new ArrayList<Dish>();
		Cursor c = queryTheCursor_Dish(lang, cid);
		while (c.moveToNext()) {
			//binding data to Dish
			Dish dish = getDishByCursor(c);
			Log.i(TAG,"getIs_fixcost:"+dish.getIs_fixcost());
			// Only is_fixcost == 1 is skipped. Every other value, 0 included, is kept in the list.
			if(dish.getIs_fixcost() == 1)
				continue;
			else
				dishs.add(dish);
        }
		c.close();
		return dishs;
	}
	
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
		if(orderBy){
			// Sold-out rows come first (the sold-out query treats soldout = 1 as sold out), and
			// each group is then sorted by ordering, highest first.
			orderByStr = " order by soldout desc,ordering desc";
		}else{
			orderByStr = " order by ordering desc";
		}
		String sql = "SELECT * FROM " + dbName + orderByStr;
		Log.i("DBView", "sql:"+sql);
		Cursor c =db.rawQuery(sql, null);
		
		return c;
	}
	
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
		// Only rows whose soldout equals exactly 1 are returned.
		String sql = "SELECT * FROM " + dbName + " where soldout = 1 ";
		Log.i("DBView", "sql:"+sql);
		Cursor c =db.rawQuery(sql, null);
		
		return c;
	}
	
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
		String sql = "SELECT * FROM " + dbName + " where item_code like ? order by ordering desc";
		// The code is bound as a parameter but wrapped in %...%, so "12" matches "A123" and "120".
		// Any % or _ inside itemcode also acts as a wildcard. A null itemcode becomes the text
		// "%null%" through Java string concatenation.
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
		if (c.moveToNext()) {
			return c.getInt(c.getColumnIndex("table_id"));
        }else{
        	return 0;
        }
	}
	/**
	 * 返回桌号最大的一个桌
	 */
	public Cursor queryTheCursor_MaxTableId(){
		// An aggregate max always yields exactly one row, holding NULL when mytable is empty. An
		// empty table therefore takes the moveToNext branch in getMaxTableId, not the else branch.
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
		if (c.moveToNext()) {
			return c.getInt(c.getColumnIndex("table_id"));
        }else{
        	return 0;
        }
	}
	
	
	/**
	 * 返回mytable中最大的ordering
	 */
	public Cursor queryTheCursor_MaxTableOrdering(){
		// Like max(table_id), this always returns one row, which is NULL when mytable has no rows.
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
		// Returns 0 only when the cursor has no row at all.
		if (c.moveToNext()) {
			return c.getInt(c.getColumnIndex("ordering"));
        }else{
        	return 0;
        }
	}
	/**
	 * Returns 0 when the cursor has no row, which callers cannot tell apart from a stored 0.
	 */
	public int getDataint(){
		Cursor c = queryTheCursor_Uiset();
		if (c.moveToNext()) {
			return c.getInt(c.getColumnIndex("datainit"));
        }else{
        	return 0;
        }
	}
	
	/**
	 * 桌的信息，根据指定table_id
	 * @param tableid
	 * @return table info
	 */
	public Cursor queryTheCursor_Table_by_tableid(int tableid){
	    Cursor c = db.rawQuery("SELECT * FROM mytable where table_id = ?", new String[] {String.valueOf(tableid)});
	    return c;
	}
	
}
