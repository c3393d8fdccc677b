package com.pelmeria.sqlite;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.zenneria.model.DeviceList;
import com.zenneria.model.DeviceOrder;
import com.zenneria.model.FixCost;
import com.zenneria.model.IncomeReason;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.OrderPay;
import com.zenneria.model.PaymentLog;
import com.zenneria.model.PrintDutyData;
import com.zenneria.model.ServiceSetting;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Query methods for device, order, print duty, fixed cost, order group, order pay,
 * split order and payment log data.
 */
public class DBView {
    /**
     * Every method uses this handle directly, with no null check, so it must be set before any
     * query is made.
     */
    private SQLiteDatabase db;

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
        // A null id returns null before any query is run.
        if(device_id == null){
            return null;
        }
        DeviceList device = null;
        Cursor c = queryTheCursor_queryDeviceList(device_id);
        // Only the first matching row is read. The result stays null when the device id has no
        // row.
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
        // Rows are read only from a cursor that is present and still open. Otherwise the empty
        // list is returned.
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
        // If several rows share the same md5_sign, the last one read is returned. The result is
        // null when none match.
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
        // A higher ordering value comes first in the returned list.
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
        // Each row overwrites the previous one, so the last matching row wins. The result is null
        // when the id is unknown.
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
        // Only unprinted duties (status 0) are returned, the oldest id first.
        Cursor c = db.rawQuery("SELECT * FROM print_duty where print_status = 0 order by id asc ", null);
        return c;
    }

    /**
     * 查询出最小ID数据 游标
     * @return
     */
    public Cursor queryTheCursor_DeviceOrder() {
        Log.i("DBView", "queryTheCursor_DeviceOrder");
        // Only the single oldest pending duty is fetched. If its print_duty is null or empty, the
        // caller gets null even when later pending rows exist.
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

            // An empty duty is treated as nothing to print. With limit 1 there is no further row
            // to fall back to.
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
        // Rows are sorted by printer first, so all pending duties of the lowest printer number
        // come before any other printer's. Within a printer, the rows with the fewest failures
        // come first, then the lowest id. The limit is applied before the caller filters by
        // printer, so the caller can get fewer than limit rows. For example, with limit 5 and
        // printers 1,1,2,2,2, only two rows belong to printer 1.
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
        // 0 means no printer has been chosen yet. The first row with a printer above 0 fixes the
        // choice, and later rows for any other printer are skipped.
        int printer_id = 0;
        while (c.moveToNext()) {
            // A row whose printer is 0 or below never fixes the choice. It matches itself and is
            // kept, and the next row sets printer_id again. With printers 0,0,3,4, rows 0, 0 and 3
            // are returned.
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
        // The query already keeps only printerId. So when printerId is above 0, every row matches
        // the printer taken from the first row, and the loop keeps all of them.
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
        // Status 2 marks stored tickets, while 0 marks unprinted ones. The ordering is the same as
        // for pending duties, so stored tickets come back with the fewest failures first, then the
        // oldest id.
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
        // datetime() normalises the stored text so the rows sort in time order. Values that
        // datetime() cannot parse become NULL, and NULLs sort first in ascending order.
        Cursor c = db.rawQuery("SELECT * FROM ordergroup where order_id= ? order by datetime(date_time) asc", new String[]{orderid});
        return c;
    }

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
        Cursor c = db.rawQuery("SELECT * FROM ordergroup where order_id= ? order by datetime(date_time) asc", new String[]{orderid});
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
        // Each row overwrites the previous one, so the group with the latest date_time for the
        // order is returned. The result is null when the order has no groups.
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
        // count(DISTINCT ...) is an aggregate, so exactly one row comes back. It holds 0 when the
        // order has no details, and NULL ordergroup values are not counted. For groups 1,1,2,3 the
        // result is 3.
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
        // This is a count of distinct groups, not the highest group number. Groups 1 and 3 give 2.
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
            // A row whose order_id is null or empty does not count as an existing order code. Only
            // a non-empty order_id makes this return true.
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
        // The pattern matches every order_id that starts with orderId followed by a dash. SQLite
        // LIKE ignores ASCII case, and any % or _ inside orderId also acts as a wildcard.
        Cursor c = db.rawQuery(sql, new String[]{orderId + "-%"});
        int order_count = 0;
        while (c != null && c.moveToNext()) {
            order_count = c.getInt(c.getColumnIndex("cnt"));
            break;
        }
        // The stored count plus one gives the next sub-order number. With A12-1 and A12-2 present,
        // this returns 3. With none, it returns 1.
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
        Log.i("DBView", "getSplitOrderPayList:" + orderId);
        String sql = "select * from orderpay where order_id like ? ";
        Cursor c = db.rawQuery(sql, new String[]{orderId + "-%"});
        List<OrderPay> lsOrderPay = new ArrayList<>();
        if (c != null) {
            while (c.moveToNext()) {
                // Only non-null results are added, so the returned list never contains null
                // entries. It is empty when no sub-orders exist.
                OrderPay orderPay = getOrderPayByCursor(c);
                if (orderPay != null)
                    lsOrderPay.add(orderPay);
            }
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
        // sum() over no matching rows yields SQL NULL rather than a number. The aggregate still
        // returns exactly one row.
        String sql = "select sum(total_price) as total_price from orderpay where order_id like ?";
        Cursor c = db.rawQuery(sql, new String[]{orderId + "-%"});
        BigDecimal total_price = new BigDecimal(0);
        // The aggregate gives a single row, so this loop runs once and the initial zero is
        // replaced by the converted sum.
        while (c != null && c.moveToNext()) {
            double t_p = c.getDouble(c.getColumnIndex("total_price"));
            total_price = ToBD(t_p);
        }
        Log.i("DBView", "total_price:" + total_price);
        return total_price;
    }

    /**
     * 在账单，获取可选的收入理由
     */
    public List<IncomeReason> getIncomeReason() {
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
        Log.i("DBView", "getPaymentLogList");
        List<PaymentLog> lsPaymentLog = new ArrayList<>();
        String sql = "select * from payment_log";
        Cursor c = db.rawQuery(sql, null);
        if (c != null && !c.isClosed()) {
            while (c.moveToNext()) {
                PaymentLog paymentLog = new PaymentLog();
                paymentLog.setPayment_type(c.getString(c.getColumnIndex("payment_type")));
                // The amount is read as a double and converted to BigDecimal for the log entry.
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
