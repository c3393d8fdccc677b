/*
 * Opens, closes and moves dining tables by keeping three stores in step: DBManager writes to the
 * local database, DBView reads it back, and GlobalParam holds a cached table list, a group-id
 * counter and an allow list of tables. Opening marks the chosen tables, stamps them all with one
 * group id and one order id, and only the first marked table in list order gets the OrderPay
 * record, the active code and the comma-joined list of the group's table ids. Closing clears those
 * tables and then finishes or cancels the order and its details. For takeaway bills it also
 * reports the outcome through DataUtil with an encrypted order id. changeTable moves an open order
 * from one table to another, both in memory and in the database.
 */
package com.pelmeria.zenneria.util;

import android.util.Log;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class DataDealHelper {

    private static final String TAG = "DataDealHelper";
    /**
     * Used here only for queries and existence checks; every write in this class goes through
     * dbManager.
     */
    private DBView dbView;
    private DBManager dbManager;
    /**
     * Shared state read and changed by every public method: the cached table list, the group-id
     * counter, the allow list and the order-code settings.
     */
    private GlobalParam theGlobalParam;
    /**
     * Only closeTable's takeaway branch uses this, to report completion or cancellation.
     */
    private DataUtil mDataUtil;

    /**
     * Stores the four collaborators as given, with no null checks.
     */
    public DataDealHelper(DBView dv, DBManager dm, GlobalParam gp, DataUtil du)
    {
        dbView = dv;
        dbManager = dm;
        theGlobalParam = gp;
        mDataUtil = du;
    }

    /**
     * Builds an id from the date formatted as yyyyMMddHHmmss, followed by a three-digit random
     * suffix, and prefixes a minus sign when the table id is negative.
     */
    private String  getOrderId(int realtableid , Date curDate){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String orderIdStr = sdf.format(curDate);
        int min=100;
        int max=999;
        Random random = new Random();
        // nextInt(999) yields 0 to 998, the modulo by 900 folds that to 0 to 899, and adding 100
        // gives 100 to 999, so the suffix always has three digits; for example, a draw of 950
        // gives 950 % 900 + 100 = 150.
        int randStr = random.nextInt(max)%(max-min+1) + min;
        String orderId = orderIdStr + randStr;
        // Only the sign of realtableid affects the id; its value is not part of the string.
        if (realtableid < 0)
            orderId = "-" + orderId;

        Log.i("PHPDB", "getorderId2:"+orderId);
        return orderId;
    }


    /**
     * Opens the tables listed in deviceids as one group. It returns the group id, first table id,
     * order id, id list and first table's name, or null when no table got opened or the OrderPay
     * insert fails. In order-code mode with is_print_ordercode set, it also makes an order code,
     * puts it into the table names and prints it.
     */
    public openTableResult OpenTable(String opdevice,String deviceids,String activecode, int peopleNum,
                                     String staffid, int table_printer_id, boolean is_print_ordercode)
    {
        dbManager.addSystemLog( UtilHelper.GenSystemLogString("Open table", deviceids + ":" + peopleNum, opdevice, staffid));

        List<Table> lsTableInfo = theGlobalParam.getLsTableInfo();
        // deviceids must be comma-separated integers, or Integer.parseInt throws; an empty string
        // splits into one empty piece, which also throws.
        String[] idStrings = deviceids.split(",");
        List<Integer> lsTableid = new ArrayList<Integer>();
        for(int i=0;i<idStrings.length;i++)
        {
            lsTableid.add(Integer.parseInt(idStrings[i]));
        }
        // Status 3 marks tables to open. The opening loop below picks every cached table at status
        // 3, so tables are handled in cached-list order, not in the order given in deviceids.
        for(int i=0;i<lsTableid.size();i++)
        {
            int tableId=lsTableid.get(i);
            for(int j=0;j<lsTableInfo.size();j++)
            {
                Table nTable = lsTableInfo.get(j);
                if(nTable.getM_tableid() == tableId)
                {
                    nTable.setM_tablestatus(3);
                }
            }
        }

        String tablename="";

        // pick a random group id not yet in use, at most 5 retries
        int curGroupId  = theGlobalParam.getRandNumber();
        // The loop ends on the first id that checkTableGroupId reports as free, or after five
        // redraws; in that case the fifth redraw is used without a check.
        int tryi = 0;
        while (tryi < 5) {
            boolean is_on_data = dbView.checkTableGroupId(curGroupId);
            if(!is_on_data) break;
            curGroupId  = theGlobalParam.getRandNumber();
            tryi++;
        }
        Log.i("DataDealHelper", "curGroupId:"+curGroupId);

        int realtableid=0;
        String orderId="0";
        String tables="";
        openTableResult otr=new openTableResult();
        otr.setGroupid(curGroupId);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // starttime goes into the OrderPay start time and the log; it is taken from the same Date
        // that later feeds getOrderNumber.
        String starttime = sdf.format(curDate);
        Table curRealTable = null;
        String order_code = "";
        boolean order_code_mode = theGlobalParam.getOrder_code_mode();

        // A code is made only when both the mode and is_print_ordercode are on. Otherwise
        // order_code stays empty, and that empty value is what the naming and OrderPay steps below
        // receive.
        if (order_code_mode && is_print_ordercode) {
            Log.i("DataDealHelper", "mk order code");
            // Up to five codes are drawn; the loop stops on the first one checkOrderPayOrdercode
            // does not find and otherwise keeps the fifth.
            for (int trynum = 0; trynum < 5; trynum++) {

                order_code = theGlobalParam.getRandNumber2(1000, 9999) +"";
                boolean is_order_code_exist = dbView.checkOrderPayOrdercode(order_code);
                if (!is_order_code_exist) break;
            }
            Log.i("DataDealHelper", "get order_code is:" + order_code);
        }
        int tno = 0;
        for (int i = 0; i < lsTableInfo.size(); i++)
        {
            Table ti = lsTableInfo.get(i);
            // Each picked table moves from 3 to 2 and gets the new group, in memory and in the
            // database, and resetOrderPay runs for it before the naming step.
            if (ti.getM_tablestatus() == 3)
            {
                ti.setM_tablegroup(curGroupId);
                ti.setM_tablestatus(2);

                int tableId = ti.getM_tableid();

                dbManager.updateMyTable(ti.getM_tableid(), 2, ti.getM_tablegroup());
                dbManager.resetOrderPay(ti.getM_tableid());

                String new_table_name = "";
                // A table with no name takes the order code as its name. A named table, when
                // printing, becomes code-name (code 4821 and name A3 give "4821-A3"); when not
                // printing it keeps its name. Both named cases relate the table to itself.
                // new_table_name stays empty outside this mode and for a named table that is not
                // printed.
                if (theGlobalParam.getOrder_code_mode())
                {
                    Log.i("DataDealHelper", "tableName:"+ti.getM_tablename());
                    if(ti.getM_tablename().isEmpty() )
                    {
                        dbManager.updateMyTablename(tableId, order_code);
                        new_table_name = order_code;
                    }
                    else
                    {
                        if(is_print_ordercode) {
                            new_table_name = order_code+"-"+ti.getM_tablename();
                            dbManager.updateMyTablenameAndRelate(tableId, order_code+"-"+ti.getM_tablename(), tableId);
                        }  else {
                            dbManager.updateMyTablenameAndRelate(tableId, ti.getM_tablename(), tableId);
                        }


                    }
                }

                Log.i("DataDealHelper", "new_table_name:"+new_table_name);
                tables += tableId + ",";
                // tno flags the first picked table. Only that table gets an order id from
                // getOrderNumber and an OrderPay row; later tables just share its order id in
                // memory.
                if (tno == 0)
                {
                    tno = 1;
                    realtableid = tableId;
                    tablename = ti.getM_tablename();
                    orderId = theGlobalParam.getOrderNumber(realtableid,curDate);

                    //insert new orderpay

                    OrderPay oPay = new OrderPay();
                    oPay.setTable_id(tableId);
                    // The OrderPay stores the possibly prefixed name, while the result's tableName
                    // keeps the cached name read above.
                    oPay.setTable_name(new_table_name);
                    oPay.setOrder_id(orderId);
                    oPay.setPeople_num(peopleNum);
                    oPay.setUser(staffid);
                    oPay.setStatus(0); //for Order status
                    oPay.setTips(new BigDecimal(0));
                    oPay.setDiscount(100);
                    oPay.setStart_time(starttime);
                    oPay.setOrder_datetime(""); //in closetable to set
                    oPay.setServicediscount(theGlobalParam.getMycompany().getService_charge());
                    oPay.setOrder_code(order_code);
                    // If addOrderPay throws, the method returns null at once, and the status,
                    // group and name writes already made for this table stay in the database.
                    try {
                        dbManager.addOrderPay(oPay);

                    } catch (Exception e) {
                        return null;
                    }
                    Log.i("DataDealHelper", "openTableResult::" + orderId + "," + starttime);
                    ti.setM_tableorderid(orderId);
                    curRealTable = ti;
                }
                else
                {
                    ti.setM_tableorderid(orderId);
                }
            }
        }
        // An empty list means no cached table had status 3, for example when no id matched.
        // Otherwise the trailing comma is cut, so "1,4,7," becomes "1,4,7".
        if(tables.length()==0) return null;
        tables = tables.substring(0, tables.length() - 1);
        // curRealTable is set whenever tables is non-empty, because the first picked table either
        // sets it or makes the method return null.
        curRealTable.setM_grouptablenames(tables);

        Log.i("DataDealHelper", "tables::" + tables + ",," + tables.length() + "??"+orderId+"====person num="+peopleNum
        +",,group="+curGroupId);
        // Only the first table receives the active code, the order id, the group's table list and
        // order status 1; the other tables are tied to it by the group id alone.
        dbManager.updateMyTableCode(realtableid, (activecode != null ? activecode : ""), orderId, tables);


        dbManager.updateMyTableOrderStatus(realtableid, 1);
        // The counter is moved past the randomly drawn id, and the cache is then replaced by a
        // fresh database read so it reflects the writes above.
        theGlobalParam.setCurGroupId(curGroupId + 1);
        theGlobalParam.setLsTableInfo(dbView.queryTable());
        otr.setTableId(realtableid);
        otr.setOrderId(orderId);
        otr.setTables(tables);
        otr.setTableName(tablename);

        // Printing happens only if the OrderPay read back by orderId carries the same code,
        // meaning the insert stored it. A printer id of 0 or less falls back to the main printer.
        if (theGlobalParam.getOrder_code_mode() && is_print_ordercode) {
            // print order code
            OrderPay orderPay = dbView.querySingleOrderPay(orderId);

            if (orderPay != null && orderPay.getOrder_code().equals(order_code)) {
                Log.i("DataDealHelper", "print order code");
                if (table_printer_id <= 0) {
                    table_printer_id = theGlobalParam.getMainPrintid();
                }
                Log.i("DataDealHelper", "table_printer_id:" + table_printer_id);
                theGlobalParam.sendOrderCodePrintMessage(table_printer_id, tablename, order_code);
            }

        }
        return otr;
    }

    /**
     * Opens a single table under a given order id, with no OrderPay insert, no renaming and no
     * resetOrderPay. A curGroupId of 0 or less draws a new id the same way as the first overload
     * and advances the counter past it; a positive id is used as given and leaves the counter
     * unchanged.
     */
    public openTableResult OpenTable(int tableId, int peopleNum, int curGroupId, String orderId)
    {

        // Nothing fills tablename on this path, so the result always carries an empty table name.
        String tablename="";

        if(curGroupId <= 0) {
            curGroupId = theGlobalParam.getRandNumber();
            int tryi = 0;
            while (tryi < 5) {
                boolean is_on_data = dbView.checkTableGroupId(curGroupId);
                if(!is_on_data) break;
                curGroupId  = theGlobalParam.getRandNumber();
                 tryi++;
            }
            theGlobalParam.setCurGroupId(curGroupId + 1);
        }

        Log.i("DataDealHelper", "curGroupId:"+curGroupId);

        openTableResult otr=new openTableResult();

        otr.setGroupid(curGroupId);

        dbManager.updateMyTable(tableId, 2, curGroupId);

        String tables="";
        // With one id, appending a comma and cutting it off leaves just that id, for example "12".
        tables += tableId + ",";

        tables = tables.substring(0, tables.length() - 1);

        Log.i("DataDealHelper", "tables::" + tables + ",," + tables.length() + "??"+orderId+"====person num="+peopleNum
                +",,group="+curGroupId);
        // The active code is always written as empty here.
        dbManager.updateMyTableCode(tableId, "", orderId, tables);


        dbManager.updateMyTableOrderStatus(tableId, 1);
        // No status is set in memory on this path, so refreshing the cache from the database is
        // how the opened table shows up there.
        theGlobalParam.setLsTableInfo(dbView.queryTable());
        otr.setTableId(tableId);
        otr.setOrderId(orderId);
        otr.setTables(tables);
        otr.setTableName(tablename);
        return otr;
    }


    /**
     * Opens tables like the first OpenTable, but it uses an OrderPay built by the caller and a
     * sequential group id. It reads tables fresh from the database instead of the cache, and it
     * does no renaming, no printing and no cache reload.
     */
    public openTableResult OpenTableAuto(String opdevice,String deviceids,String activecode, int peopleNum,
                                         String staffid, OrderPay oPay)
    {
        dbManager.addSystemLog( UtilHelper.GenSystemLogString("Open table", deviceids + ":" + peopleNum, opdevice, staffid));

        // Status and order-id changes made to this list stay local; the GlobalParam cache is never
        // replaced here.
        List<Table> lsTableInfo = dbView.queryTable();
        String[] idStrings = deviceids.split(",");
        List<Integer> lsTableid = new ArrayList<Integer>();
        for(int i=0;i<idStrings.length;i++)
        {
            lsTableid.add(Integer.parseInt(idStrings[i]));
        }
        for(int i=0;i<lsTableid.size();i++)
        {
            int tableId=lsTableid.get(i);
            for(int j=0;j<lsTableInfo.size();j++)
            {
                Table nTable = lsTableInfo.get(j);
                if(nTable.getM_tableid() == tableId)
                {
                    nTable.setM_tablestatus(3);
                }
            }
        }

        String tablename="";

        // The group id comes from the shared counter rather than a random draw. A counter of 0
        // resets the counter to 1 and bumps the local copy to 1, and the counter always ends one
        // past the id used.
        int curGroupId = theGlobalParam.getCurGroupId();
        Log.i("PHPDB", "curGroupId:"+curGroupId);
        if(curGroupId<1)
        {
            theGlobalParam.setCurGroupId(1);
            curGroupId++;
            Log.i("PHPDB", "curGroupId2:"+curGroupId);
        }

        int realtableid=0;
        // The order id comes from oPay, and the only field set on oPay before the insert is the
        // first table's id; peopleNum and starttime are only logged.
        String orderId = oPay.getOrder_id();
        String tables="";
        openTableResult otr=new openTableResult();
        otr.setGroupid(curGroupId);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        int tno = 0;
        for (int i = 0; i < lsTableInfo.size(); i++)
        {
            Table ti = lsTableInfo.get(i);
            Log.i("PHPDB", "tablename:"+ti.getM_tablename()+";status:" + ti.getM_tablestatus());
            if (ti.getM_tablestatus() == 3)
            {
                ti.setM_tablegroup(curGroupId);
                ti.setM_tablestatus(2);

                int tableId = ti.getM_tableid();
                dbManager.updateMyTable(ti.getM_tableid(), 2, ti.getM_tablegroup());
                dbManager.resetOrderPay(ti.getM_tableid());
                tables += tableId + ",";
                if (tno == 0)
                {
                    tno = 1;
                    realtableid = tableId;
                    tablename = ti.getM_tablename();

                    //insert new orderpay
                    oPay.setTable_id(tableId);
                    try {
                        dbManager.addOrderPay(oPay);

                    } catch (Exception e) {
                        return null;
                    }
                    Log.i("DataDealHelper", "openTableResult::" + orderId + "," + starttime);
                    ti.setM_tableorderid(orderId);
                }
                else
                {
                    ti.setM_tableorderid(orderId);
                }
            }
        }
        // As in the first overload, no table at status 3 means null; the insert failure above also
        // returns null after that table's writes.
        if(tables.length()==0) return null;
        tables = tables.substring(0, tables.length() - 1);

        Log.i("DataDealHelper", "tables::" + tables + ",," + tables.length() + "??"+orderId+"====person num="+peopleNum
        +",,group="+curGroupId);
        dbManager.updateMyTableCode(realtableid, (activecode != null ? activecode : ""), orderId, tables);


        dbManager.updateMyTableOrderStatus(realtableid, 1);
        theGlobalParam.setCurGroupId(curGroupId + 1);

        otr.setTableId(realtableid);
        otr.setOrderId(orderId);
        otr.setTables(tables);
        otr.setTableName(tablename);

        return otr;
    }

    /**
     * Closes an order as a bill when closeway is 1 and as a cancel for any other value. costType
     * must not be null; "room" takes the dine-in path and every other value the takeaway path. The
     * order and detail status updates at the end run on every path.
     */
    public void closeTable(
            String opdevice,
            List<Table> lsGroupTableInfo,
            String orderId,
            int tableId,
            int closeway,
            String costType,
            String remark) {

        Log.i("DataDealHelper", "closeTable,tableId:" + tableId + ";closeway:" + closeway + ";costType:" + costType
                + ";orderId:" + orderId);

        boolean is_reset_table = false;
        if (costType.equals("room"))
        {
            // The group reset runs only with a non-empty orderId and a non-null list. An empty
            // list leaves is_reset_table false, so the single-table reset further down runs
            // instead.
            if (orderId != null && !orderId.isEmpty())
            {


                if (lsGroupTableInfo != null) {

                    Log.i("DataDealHelper", "reset table1");

                    for (Table table : lsGroupTableInfo) {
                        is_reset_table = true;
                        dbManager.updateMyTable(table.getM_tableid(), 0, 0);
                        dbManager.updateMyTableCode(table.getM_tableid(), "", "", "");
                        dbManager.updateMyTableOrderStatus(table.getM_tableid(), 0);
                        theGlobalParam.UpdateTableStatusZero(table.getM_tableid());
                        Log.i("DataDealHelper", "table is_append:" + table.getIs_append());
                        // For each appended table in the group, that table is deleted and the
                        // order's table id is set to -5, so the same order update repeats once per
                        // appended table.
                        if (table.getIs_append() == 1) {
                            dbManager.deleteAppendTable(table.getM_tableid());
                            dbManager.updateOrderPay_tableId(orderId, -5);
                        }

                        // In order-code mode, a table related to itself and not appended gets
                        // table_name2 as its name and its relation set back to 0.
                        if (theGlobalParam.getOrder_code_mode() && table.getM_tableid() == table.getRelate_tableid()
                        && table.getIs_append() == 0){
                            dbManager.updateMyTablenameAndRelate(table.getM_tableid(), table.getTable_name2(), 0);

                        }
                    }
                }

            }
        }
         else
        {
            // Ids above 0 and ids below -1 are handled the same way, while 0 and -1 skip takeaway
            // handling. If MCrypt throws, the stack trace is printed and a null id is still passed
            // on to DataUtil.
            if (tableId > 0)
            {
                Log.i("DataDealHelper", "Takeway Bill 1");
                String ecryorderid = null;
                try {
                    MCrypt crypt = new MCrypt();
                    ecryorderid= MCrypt.bytesToHex(crypt.encrypt(orderId));
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // closeway 1 reports completion and stores takeaway result 2; any other value
                // reports a cancel and stores 255.
                if(closeway==1) {
                    mDataUtil.UpdateWebTakeawayStatusComplete(ecryorderid);
                    dbManager.updateTakeaway_result(tableId, 2);
                    is_reset_table = true;
                } else {
                    mDataUtil.UpdateWebTakeawayStatusCancel(ecryorderid);
                    dbManager.updateTakeaway_result(tableId, 255);
                    is_reset_table = true;
                }
            }
            else if(tableId < -1)
            {
                Log.i("DataDealHelper", "Takeway Bill 2");
                String ecryorderid = null;
                try {
                    MCrypt crypt = new MCrypt();
                    ecryorderid= MCrypt.bytesToHex(crypt.encrypt(orderId));
                } catch (Exception e) {

                    e.printStackTrace();
                }
                if(closeway==1) {
                    mDataUtil.UpdateWebTakeawayStatusComplete(ecryorderid);
                    dbManager.updateTakeaway_result(tableId, 2);
                    is_reset_table = true;
                } else {
                    mDataUtil.UpdateWebTakeawayStatusCancel(ecryorderid);
                    dbManager.updateTakeaway_result(tableId, 255);
                    is_reset_table = true;
                }

            }
        }

        // This is reached only on the room path when nothing was reset, because every takeaway
        // branch that runs sets the flag. The table is read back from the database for the append
        // and naming checks.
        if (!is_reset_table && tableId > 0) {
            Log.i("DataDealHelper", "reset table2");
            dbManager.updateMyTable(tableId, 0, 0);
            dbManager.updateMyTableCode(tableId, "", "", "");
            dbManager.updateMyTableOrderStatus(tableId, 0);
            theGlobalParam.UpdateTableStatusZero(tableId);
            Table table = dbView.queryTableById(tableId);
            if (table != null) {
                Log.i("DataDealHelper", "table is_append:"+table.getIs_append());
                if (table.getIs_append() == 1) {
                    dbManager.deleteAppendTable(tableId);

                    dbManager.updateOrderPay_tableId(orderId, -5);
                }

                if (theGlobalParam.getOrder_code_mode() && table.getM_tableid() == table.getRelate_tableid()
                        && table.getIs_append() == 0){
                    dbManager.updateMyTablenameAndRelate(tableId, table.getTable_name2(), 0);

                }
            }
        }

        // The table returns to the allow list. When queryOrderPay(0) gives an empty list, the
        // group counter restarts at 1.
        if (tableId > 0 || tableId < -1)
        {
            theGlobalParam.appendAllowTable(tableId);
            List<OrderPay> orderPays = dbView.queryOrderPay(0);
            if (orderPays.size() == 0) theGlobalParam.setCurGroupId(1);

            dbManager.updateMyTableOrderStatus(tableId, 0);
        }


        String strcloseway ;
        Log.i("DataDealHelper", "closeTable::" + closeway);
        if (closeway == 1)
            strcloseway = "Bill";
        else
            strcloseway = "Cancel order";


        // A bill sets the OrderPay and every detail to 2. A cancel sets the details to 355 and the
        // OrderPay to 255 with the current time, stores the remark, and zeroes the service charge
        // and servicediscount.
        if (closeway == 1)
        {
            Log.i("DataDealHelper", "updateOrderDetail_allstatus 2");
            dbManager.updateOrderPay_status(orderId, 2);
            dbManager.updateOrderDetail_allstatus(orderId, 2);

        }
        else
        {
            Log.i("DataDealHelper", "updateOrderDetail_allstatus 355");
            dbManager.updateOrderDetail_allstatus(orderId, 355); //cancel all
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String datetime = sdf.format(curDate);

            dbManager.updateOrderPay_status(orderId, 255, datetime);
            dbManager.updateOrderPay_remarkcancel(orderId,remark);
            dbManager.updateOrderPay_service_charge(orderId,new BigDecimal(0));
            dbManager.updateOrderPay_servicediscount(orderId, 0);
        }


        // The log entry carries the device but an empty staff field.
        dbManager.addSystemLog( UtilHelper.GenSystemLogString(strcloseway, tableId + ";" + orderId +";" + costType, opdevice, ""));

    }

    /**
     * Moves an open order from oldTableId to newTableId. groupNo, activecode and neworderid are
     * only logged.
     */
    public void changeTable(String orderId,
                            int oldTableId,
                            int newTableId,
                            int groupNo,
                            String activecode,
                            String neworderid)
    {
        Log.i("DataDealHelper", "changeTable:" + orderId +";" + neworderid );
        // This is read before any of the updates below touch the old table, so the new table
        // inherits the status the old one had.
        int oldorderstatus = dbView.GetTableOrderStatus(oldTableId);

        Log.i("DataDealHelper", "changeTable::" + orderId
                +","+ oldorderstatus +","+oldTableId+"," + newTableId +"," + groupNo + "," + activecode);

        // The cache gives the new table the order id and the carried status and zeroes the old
        // one. The allow list then gains the old table and loses the new one.
        theGlobalParam.UpdateTableChangeTo(newTableId, oldorderstatus, orderId);
        theGlobalParam.UpdateTableStatusZero(oldTableId);
        theGlobalParam.appendAllowTable(oldTableId);
        theGlobalParam.removeAllowTable(newTableId);

        dbManager.updateMyTableForResetByTableid(oldTableId);
        dbManager.updateMyTableForChangeTo(newTableId,orderId, oldorderstatus);
        // The OrderPay row is pointed at the new table so later lookups by order id find it there.
        dbManager.updateOrderPay_tableId(orderId, newTableId);

    }

}
