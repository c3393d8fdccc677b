package com.pelmeria.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.zenneria.model.Printer;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Table;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps rows of the local SQLite database onto model objects. Methods that return a List or a
 * single object close their cursor before returning. Methods that return a Cursor leave it open
 * for the caller.
 */
public class DBView {
	/**
	 * Every query runs through this handle, so it must be open before any method here is called.
	 */
	private SQLiteDatabase db;

	/**
	 * Returns null when no row matches. If several rows share the id, the loop overwrites the
	 * result, so the last row wins.
	 */
	public Table queryTableById(int tableid){
	    Log.i("DBView","queryTableById:"+tableid);
	    Table table=null;
	    // The cursor is closed below in every case, including when no rows are found.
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
     * The returned cursor is open; the caller owns it and must close it.
     */
    public Cursor queryTheCursor_Table_by_groupid(int groupid){
        Cursor c = db.rawQuery("SELECT * FROM mytable where table_group = ?", 
    			new String[]{String.valueOf(groupid)});
        return c;
    }
    /**
     * The query already filters on table_group, so any row means the group id is in use. The loop
     * stops at the first match. No rows gives false.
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
     * The returned cursor is open; the caller owns it and must close it.
     */
    public Cursor queryTheCursor_OrderGroup_by_groupid(int groupid){
        Cursor c = db.rawQuery("SELECT * FROM ordergroup where groupid = ?",
                new String[]{String.valueOf(groupid)});
        return c;
    }
    /**
     * Same rule as checkTableGroupId, against the ordergroup table: true if any row has this
     * groupid.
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
	 * Ordered by ordering, highest first. Every table is included, whatever its status. The caller
	 * must close the cursor.
	 */
	public Cursor queryTheCursor_Table() {
		Cursor c = db.rawQuery("SELECT * FROM mytable order by ordering desc", 
			null);
		return c;
	}
    /**
     * The list keeps the cursor's order, highest ordering first. An empty table yields an empty
     * list, never null.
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
        // The left join keeps status-2 tables that have no orderpay row; their call time is NULL,
        // which SQLite sorts first in ascending order. A table with several orderpay rows for its
        // order_id is returned once per row.
        String sql="SELECT t1.* FROM mytable as t1 left join orderpay as t2 on t1.order_id = t2.order_id where t1.table_status = 2 order by datetime(t2.callway_time) asc,t2.callway desc,t1.ordering desc";
        Log.i("DBView","queryTheCursor_Table_choosed,sql:"+sql);
        Cursor c = db.rawQuery(sql, null);
        return c;
    }
    /**
     * Rows come out in the cursor's order: earliest call time first, then higher callway, then
     * higher ordering. Closes the cursor before returning.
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
    /**
     * Only printers with mode 1 are returned. The caller must close the cursor.
     */
    public Cursor queryTheCursor_SprtRasterPrinter() {
        Cursor c = db.rawQuery("SELECT * FROM printer where mode=1", 
                null);
        return c;
    }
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
            // hasbackup is true only when the stored value is exactly 1; any other number reads as
            // false.
            printer.setHasbackup((c.getInt(c.getColumnIndex("hasbackup"))==1));
            printer.setBackup_ip(c.getString(c.getColumnIndex("backup_ip")));
            printer.setMode(c.getInt(c.getColumnIndex("mode")));
			printer.setIs_label(c.getInt(c.getColumnIndex("is_label")));
			printer.setLabel_width(c.getInt(c.getColumnIndex("label_width")));
			printer.setLabel_height(c.getInt(c.getColumnIndex("label_height")));
            printer.setPrinter_band(c.getString(c.getColumnIndex("printer_band")));
            printer.setConnector(c.getString(c.getColumnIndex("connector")));
            printers.add(printer);
            // Logs one line per printer found, after it has been added to the list.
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
     * Returns null when no printer has this id. If several rows match, the last one wins.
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


       // Table names cannot be bound with ?, so they are picked from fixed literals by lang and
       // concatenated. Only dishid goes through ?. DISTINCT collapses a group that is linked to
       // the same dish by several dish_additional rows.
       String groupsql="SELECT distinct "+desc_dbName+".subdish_group, "+desc_dbName+".linked_category, "+desc_dbName+".ordering, "+desc_dbName+".select_num, "+desc_dbName+".group_name FROM "+dbName+" INNER JOIN "+desc_dbName+" on "+dbName+".subdish_group="+desc_dbName+".subdish_group WHERE "+dbName+".dish_id=?";
        Log.i("DBView","queryTheCursor_Dish_additional_group::"+groupsql);
        Cursor c = db.rawQuery(groupsql, 
                new String[]{String.valueOf(dishid)});
        return c;
    }
    /**
     * Each row becomes one SubDishGroup; an empty list means the dish has no groups for that
     * language.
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
     * This overload has no dish filter and returns every group in the chosen language, highest
     * ordering first. The caller must close the cursor.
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
     * Groups come back in the cursor's order. An empty group table yields an empty list.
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
     * Returns null when nothing matches. Like queryTableById, the last matching row wins.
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
     * Unlike querySubDishGroupById, this reads only the first matching row and ignores the rest.
     * Returns null when nothing matches.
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
        // An if instead of a loop: at most one row is read.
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
     * The returned cursor is open and has to be closed by whoever receives it.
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
     * An empty string returns an empty list without querying. A null ids throws before any query
     * runs. Results are ordered by ordering, highest first.
     */
    public List<SubDishGroup> queryGlobalSubDishGroupByIds(int lang, String ids) {
        ArrayList<SubDishGroup> subDishes = new ArrayList<SubDishGroup>();
        // An empty list is returned here so that no query with an empty IN clause is built.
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

        List<String> args = new ArrayList<String>();
        StringBuilder placeholders = new StringBuilder();
        // Blank pieces are skipped, so "3, ,7," binds two placeholders, "?,?", with args "3" and
        // "7". Each id is bound as a value and never pasted into the SQL text.
        for (String part : ids.split(",")) {
            String id = part.trim();
            if (id.isEmpty())
                continue;
            if (placeholders.length() > 0)
                placeholders.append(",");
            placeholders.append("?");
            args.add(id);
        }
        // If ids held only commas or blanks, the IN list is empty, which SQLite accepts and which
        // matches no rows.
        String sql="SELECT * FROM "+desc_dbName+" where subdish_group in ("+placeholders+") order by ordering desc";
        Cursor c = db.rawQuery(sql, args.toArray(new String[args.size()]));
        return c;
    }
    /**
     * Reads the row the cursor currently points at. The caller must have moved the cursor onto a
     * valid row first. The cursor is neither advanced nor closed here.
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
    /**
     * subdish_id ascending breaks ties between items with equal ordering, so the order is the same
     * on every call. The caller must close the cursor.
     */
    public Cursor queryTheCursor_Dish_additionalForGroup(int lang,int group) {
        String dbName;
        if(lang == 0)
            dbName = "dish_additional_en";
        else
            dbName = "dish_additional_cn";

        Cursor c = db.rawQuery("SELECT * FROM "+dbName+" WHERE subdish_group=? order by ordering desc,subdish_id asc ", 
                new String[]{String.valueOf(group)});
        return c;
    }

}
