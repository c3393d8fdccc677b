package com.pelmeria.zenneria.nano;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenneria.model.DeviceList;
import com.zenneria.model.DeviceOrder;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import net.branedor.protocols.json.RemoteCall;

public class menuOrder{
    private String request_md5;
    private Gson gson;
    private String TAG;
    private DBView dbView;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private Context context;
    /**
     * Validates a mobile order and queues it as a device order keyed by orderPay_md5sign. Checks
     * run in this order: device, sign, order lookup, required params, table open, duplicate sign,
     * menu version. The first failure decides the error code. Every outcome except a foreign
     * method is both published over MQTT and returned.
     */
    public String MobileOrderMessage2(String jsonContent){
        long startTime_total = System.currentTimeMillis();
        Log.i("menuOrder", "MobileOrderMessage2");
        jsonResponse jsonResponse = new jsonResponse();
        mobileOrderMessageData mData = gson.fromJson(jsonContent, mobileOrderMessageData.class);
        String device_id            = mData.getDevice_id();
        int table_id                = mData.getTable_id();
        String device_ip            = mData.getDevice_ip();
        Log.i(TAG, "device_id:" + device_id+";table_id:" + table_id+";device_ip:" + device_ip);
        String method =  mData.getMethod();
        //method为空时按MobileOrderMessage2处理
        Log.i(TAG, "mqtt method:" + method);
        // A null method counts as MobileOrderMessage2, and an empty one passes this check too. Any
        // other value returns "" and publishes no reply over MQTT.
        if(method == null){
            method = "MobileOrderMessage2";
        }
        if(!method.isEmpty()) {
            if(!method.equals("MobileOrderMessage2")){
                Log.i(TAG, "is not MobileOrderMessage2");
                return "";
            }
        }

        String orderDetailStr       = mData.getDetail();
        int discount                = mData.getDiscount();
        BigDecimal discount_real    = mData.getDiscount_real();
        Log.i(TAG, "discount_real:" + discount_real+";discount:" + discount);
        BigDecimal tips             = mData.getTips();
        String orderId              = mData.getOrderId();
        int print_id                = mData.getPrint_id();
        int print_invoice           = mData.getPrint_invoice();
        // Any value other than 1 becomes 0, so later use sees only 0 or 1.
        if(print_invoice != 1){
            print_invoice = 0;
        }
        String cookdish             = mData.getCookdish();
        String staffname            = mData.getStaffname();
        if(staffname == null || staffname.isEmpty()){
            staffname = "";
        }

        int takeaway_mode           = mData.getTakeaway_mode();

        String orderPay_md5sign     = mData.getOrderPay_md5sign();
        // Kept in a field, so each call overwrites it; in this method it only tags log lines.
        request_md5 = theGlobalParam.mkMD5(orderPay_md5sign + theGlobalParam.getRandNumber());

        int menu_version            = mData.getMenu_version();
        String order_code           = mData.getOrder_code();

        Log.i(TAG, "orderDetailStr:" + orderDetailStr+";discount:" + discount+";tips:" + tips
                +";orderId:" + orderId+";print_id:" + print_id+";print_invoice:" + print_invoice
                +";orderPay_md5sign:" + orderPay_md5sign
                +";cookdish:" + cookdish+";staffname:" + staffname +";request_md5:" + request_md5
                +";takeaway_mode:" + takeaway_mode+";menuversion:"+menu_version
                +";order_code:" + order_code);

        long startTime = System.currentTimeMillis();
        JsonObject data = new JsonObject();

        //检查设备是否存在
        DeviceList device = dbView.queryDeviceListBy_deviceid(device_id);
        // The device is checked before the sign, so an unknown device reports 1032 even when the
        // sign is also empty.
        if(device == null){
            Log.i(TAG, "device is null");
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(1032);
            data.addProperty("msg", "The device is not exist.");
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("table_is_open", 0);
            data.addProperty("method", "onMobileOrderMessage2");
            jsonResponse.setData(data.toString());
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }
        //检查orderPay_md5sign是否为空
        if(orderPay_md5sign == null || orderPay_md5sign.isEmpty()){
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(1031);
            data.addProperty("msg", "The md5 sign is empty.");
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("table_is_open", 0);
            data.addProperty("method", "onMobileOrderMessage2");
            jsonResponse.setData(data.toString());
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }else{
            long endTime = System.currentTimeMillis();
            Log.i("PHPDB", "check sign->Request md5:"+request_md5 +";use time:" + (endTime - startTime) / 1 + " ms");
        }
        int old_table_id = 0;
        String oldTableName = "";
        if(theGlobalParam.getOrder_code_mode() && order_code != null && !order_code.isEmpty()){
            //按order_code查找订单
            OrderPay tmpOrderPay = dbView.getOrderPayByOrderCode(order_code);
            if(tmpOrderPay == null){
                jsonResponse.setMethod("MobileOrderMessage");
                jsonResponse.setError_msg("Failed");
                jsonResponse.setError_code(122);
                data.addProperty("device_id", device_id);
                data.addProperty("orderPay_md5sign", orderPay_md5sign);
                data.addProperty("msg", "Order is not found.");
                jsonResponse.setData(data.toString());
                data.addProperty("table_is_open", 0);
                data.addProperty("method", "onMobileOrderMessage2");
                String returnJson = gson.toJson(jsonResponse);
                Log.i("PHPDB", "returnJson:" + returnJson);
                theGlobalParam.returnToMenuMobileByMqtt(returnJson);
                return returnJson;
            }

            // From here the request's table and order are replaced by those of the order found by
            // code. The requesting table is kept as old_table_id.
            old_table_id = table_id;
            Table oldTable = dbView.queryTableById(old_table_id);
            oldTableName = oldTable.getTable_name2();
            table_id = tmpOrderPay.getTable_id();
            orderId = tmpOrderPay.getOrder_id();
            Log.i(TAG, "old_table_id:" + old_table_id
                    +";old table name:" + oldTableName
                    +"table_id:" + table_id
                    +";orderId:" + orderId
                    +";relate tableid:" + oldTable.getRelate_tableid());

            //没有关联的桌子时，把order_code加到桌名上并关联桌子
            if(oldTable.getRelate_tableid() <= 0){
                dbManager.updateMyTablenameAndRelate(table_id, order_code + "-" + oldTableName, old_table_id);
                dbManager.updateOrderPay_tablename(orderId, order_code + "-" + oldTableName);
                theGlobalParam.setLsTableInfo(dbView.queryTable());
                Log.i(TAG, "通知前台刷新table");
                Intent myIntent = new Intent();
                myIntent.setAction("com.pelmeria.nanohttpd");
                myIntent.putExtra("method", "refresh_tablelist");
                myIntent.putExtra("content", "更新服務的状态");
                context.sendBroadcast(myIntent);
                RemoteCall call = new RemoteCall("UpdateAndRelateTable");
                call.put("tableId", table_id);
                call.put("newTableName", order_code+"-"+oldTableName);
                call.put("selectedTableId", old_table_id);
                call.put("orderId", orderId);
                sendToWaiterList(call);
            }
        }else{
            //检查orderId是否与桌子的订单一致
            Table table = dbView.queryTableById(table_id);
            // A missing table, or one without an order, passes here. The table-open check below
            // then rejects it with 109 unless in takeaway mode.
            if(table == null || table.getM_tableorderid() == null){
                //桌子不存在或没有订单，不用处理
            }else{
                if(!table.getM_tableorderid().equals(orderId)){
                    jsonResponse.setMethod("MobileOrderMessage");
                    jsonResponse.setError_msg("Failed");
                    jsonResponse.setError_code(122);
                    data.addProperty("device_id", device_id);
                    data.addProperty("orderPay_md5sign", orderPay_md5sign);
                    data.addProperty("msg", "Order is not found.");
                    jsonResponse.setData(data.toString());
                    data.addProperty("table_is_open", 0);
                    data.addProperty("method", "onMobileOrderMessage2");
                    String returnJson = gson.toJson(jsonResponse);
                    Log.i("PHPDB", "returnJson:" + returnJson);
                    theGlobalParam.returnToMenuMobileByMqtt(returnJson);
                    return returnJson;
                }
            }
        }

        boolean is_missing = false;
        // Table 0 is accepted only in takeaway mode. A non-empty orderId is required in both
        // modes, even though takeaway replaces it afterwards.
        if(table_id == 0
                && takeaway_mode != 1
                ){
            is_missing = true;
        }
        if(orderId == null || orderId.isEmpty()){
            is_missing = true;
        }
        if(is_missing){
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(101);
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("msg", "Params is missing.");
            jsonResponse.setData(data.toString());
            data.addProperty("table_is_open", 0);
            data.addProperty("method", "onMobileOrderMessage2");
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }

        int table_is_open = 1;
        if(takeaway_mode == 1){
            //生成一个虚拟的orderpay
            orderId = menuTakeawayOrder();
            //外卖桌号为-2
            table_id = -2;
            JsonObject json = new JsonObject();
            json.addProperty("device_id", device_id);
            json.addProperty("table_id", table_id);
            json.addProperty("device_ip", device_ip);
            json.addProperty("takeaway_mode", takeaway_mode);
            json.addProperty("print_id", print_id);
            json.addProperty("orderId", orderId);
            json.addProperty("discount", 100);
            json.addProperty("tips", new BigDecimal(0));
            json.addProperty("detail", orderDetailStr);
            json.addProperty("cookdish", cookdish);
            json.addProperty("companyname", mData.getCompanyname());
            json.addProperty("tablename", mData.getTablename());
            json.addProperty("staffname", "");
            json.addProperty("orderPay_md5sign", orderPay_md5sign);
            json.addProperty("directTo", "main");
            Log.i(TAG, "old jsonContent:" + jsonContent);
            // The stored request is rebuilt so the queued device order uses the new takeaway order
            // id, table -2, discount 100, zero tips and an empty staffname. These match the row
            // menuTakeawayOrder wrote. The client's own discount, tips and staffname are dropped.
            jsonContent = json.toString();
            Log.i(TAG, "new jsonContent:" + jsonContent);
        }else{
            //检查桌子是否已开台
            Table theTable = dbView.queryTableById(table_id);
            if (theTable == null) {
                table_is_open = 0;
            } else {
                String tableOrderId = theTable.getM_tableorderid();

                if (tableOrderId == null || tableOrderId.isEmpty()) {
                    table_is_open = 0;
                }
            }
        }

        if(table_is_open == 0) {
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(109);
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("msg", "Table is not open.");
            data.addProperty("table_is_open", table_is_open);
            data.addProperty("method", "onMobileOrderMessage2");
            jsonResponse.setData(data.toString());
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }

        //防止重复提交
        if(theGlobalParam.checkMd5Sign(orderPay_md5sign, theGlobalParam.getTimestamp())) {
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(1033);
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("msg", "The orderPay MD5 Sign is exists.");
            jsonResponse.setData(data.toString());
            data.addProperty("table_is_open", 0);
            data.addProperty("method", "onMobileOrderMessage2");
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }

        int pos_menu_version = dbView.getMenuversionNum();
        Log.i(TAG, "pos_menu_version:" + pos_menu_version+";menuversion:" + menu_version);
        // The versions must match exactly. pos_menu_version is returned so the client can see
        // which menu the POS holds.
        if(pos_menu_version != menu_version) {
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(110);
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("msg", "Menu Version is not match.");
            data.addProperty("table_is_open", table_is_open);
            data.addProperty("method", "onMobileOrderMessage2");
            data.addProperty("pos_menu_version", pos_menu_version);
            jsonResponse.setData(data.toString());
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }
        Log.i(TAG, "jsonContent:" + jsonContent);
        Log.i(TAG, "addDeviceOrder,orderPay_md5sign:" + orderPay_md5sign+";table_id:" + table_id+";device_id"+device_id+";order_id:"+orderId);
        dbManager.addDeviceOrder(orderPay_md5sign, jsonContent);
        // Success is judged by reading the row back by sign, not by the insert call. This failure
        // shares code 110 with the version mismatch and differs only in msg.
        DeviceOrder deviceOrder = dbView.queryDeviceOrder(orderPay_md5sign);
        if(deviceOrder == null) {
            //用户没有提交成功
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(110);
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("msg", "addDeviceOrderQueue failed.");
            data.addProperty("table_is_open", table_is_open);
            data.addProperty("method", "onMobileOrderMessage2");
            jsonResponse.setData(data.toString());
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }

        //成功
        jsonResponse.setMethod("MobileOrderMessage");
        jsonResponse.setError_msg("Successes");
        jsonResponse.setError_code(0);
        data.addProperty("table_is_open", table_is_open);
        data.addProperty("method", "onMobileOrderMessage2");
        data.addProperty("orderPay_md5sign", orderPay_md5sign);
        jsonResponse.setData(data.toString());
        String returnJson = gson.toJson(jsonResponse);
        Log.i("PHPDB", "returnJson:" + returnJson);
        long endTime_total = System.currentTimeMillis();
        Log.i("PHPDB", "mobileOrderMessage Total:->Request md5:"+request_md5 +";use time:" + (endTime_total - startTime_total) / 1 + " ms");
        theGlobalParam.returnToMenuMobileByMqtt(returnJson);
        return returnJson;
    }
    /**
     * Creates and stores an unpaid (status 0), one-person order on takeaway table -2 with zero
     * tips and discount 100, then returns its id. The same instant feeds both the order number and
     * start_time, formatted as yyyy-MM-dd HH:mm:ss. The service discount is copied from the
     * company settings.
     */
    private String menuTakeawayOrder(){
        Log.i(TAG, "menuTakeawayOrder");
        Date curDate = new Date(System.currentTimeMillis());
        String orderId = theGlobalParam.getOrderNumber(-2, curDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);

        OrderPay oPay = new OrderPay();
        oPay.setTable_id(-2);//外卖桌号为-2
        oPay.setOrder_id(orderId);
        oPay.setPeople_num(1);
        oPay.setUser("");
        oPay.setStatus(0);
        oPay.setTips(new BigDecimal(0));
        oPay.setDiscount(100);
        oPay.setStart_time(starttime);
        oPay.setOrder_datetime("");
        oPay.setServicediscount(theGlobalParam.getMycompany().getService_charge());
        dbManager.addOrderPay(oPay);
        return orderId;
    }

    /**
     * Marks the order paid (status 1) and the table as awaiting reset (status 3), then clears the
     * new-dish and printed flags. staffid is only logged.
     */
    public void ResetTable(String orderId, int tableId, String staffid){
        Log.i(TAG, "ResetTable,orderId:" + orderId+";tableId:" + tableId+";staffid:" + staffid);
        dbManager.updateOrderPay_status(orderId, 1);  //将订单状态置为已经付款
        dbManager.updateMyTableOrderStatus(tableId, 3);  //将订单状态改为表示需要重置台位信息的状态
        theGlobalParam.setHasNewAddDish(false);//设为无新加菜
        theGlobalParam.setIsPrint(false);//设置为没有打印
    }


}
