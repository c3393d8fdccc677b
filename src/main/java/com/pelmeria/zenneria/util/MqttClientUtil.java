/*
 * Turns JSON messages received over MQTT into changes to local orders, order lines, tables and
 * devices, and publishes replies and broadcasts back over MQTT. init parses the payload and picks
 * a handler by its "method" field. Handlers read fields through the getJson helpers or json.get,
 * write through DBManager, read through DBView, and keep table state in GlobalParam. Many order
 * changes end with sendToAllDeviceUpdateOrderinfo so other devices reload the order, then forward
 * the message to the main or order-fragment activity chosen by GlobalParam's frontway. splitTable
 * depends on SendOpenTableMessage filling two fields just before it reads them.
 */
package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.Log;

import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Serialnumber;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.paho.android.service.MqttAndroidClient;
import com.google.gson.JsonArray;
import com.zenneria.model.Dish;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import com.pelmeria.zenneria.R;
import com.google.gson.JsonElement;
import com.zenneria.model.OrderSplit;
import com.zenneria.model.Printer;
import com.google.gson.JsonParser;
import com.zenneria.model.OrderGroup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.zenneria.model.DeviceList;
import com.zenneria.model.FixCost;
import com.zenneria.model.Menuversion;
import com.zenneria.model.Room;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Keeps the activities it found through the service at construction time. The activity fields are
 * not refreshed later, so an instance keeps forwarding to the activities it saw then, or to none
 * if the service was missing.
 */
public class MqttClientUtil {
    private DBView dbView;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private Context context;
    private DataDealHelper theDataDealHelper;
    /**
     * Read once from GlobalParam. When it is null, both activity fields stay null and every UI
     * forward in this class is skipped.
     */
    private mqttService mService;// 服务对象
    /**
     * Target of forwarded messages when frontway is 1. It may be null, and each use checks for
     * that.
     */
    MainActivity mainActivity;
    /**
     * Target of forwarded messages when frontway is 2. It may be null, and each use checks for
     * that.
     */
    OrderFragmentActivity orderFragmentActivity;
    /**
     * Used here only to serialise the split order pay list in sendTableInfo.
     */
    private Gson gson = new Gson();
    /**
     * Overwritten from GlobalParam at the start of each sendToMqtt call rather than kept from
     * construction.
     */
    private MqttAndroidClient mqttAndroidClient;
    private String TAG = "MqttClientUtil";
    /**
     * Builds its own DataDealHelper over the same database objects and global params. That helper
     * performs the table open, change and close steps used by several handlers below.
     */
    public MqttClientUtil(DBView dv, DBManager dm, GlobalParam gp, Context context) {
        this.dbView = dv;
        this.dbManager = dm;
        this.theGlobalParam = gp;
        this.context = context;
        DataUtil du = DataUtil.getInstance(context);
        theDataDealHelper = new DataDealHelper(dbView, dbManager, theGlobalParam, du);
        mService = theGlobalParam.getMService();
        mainActivity = null;
        orderFragmentActivity = null;
        if (mService != null) {
            mainActivity = mService.getMainActivity();
            orderFragmentActivity = mService.getOrderFragmentActivity();
        }
    }



    /**
     * Reads device_id and device_ip and discards them. It then publishes an onCanOpenTable reply
     * whose device id, tables and way are empty strings and whose only filled value is this
     * device's IP.
     */
    public void demoMethod(JsonObject jsonObject) {
        Log.i(TAG,"openTable:"+jsonObject.toString());
        getJsonString(jsonObject,"device_id");
        getJsonString(jsonObject,"device_ip");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", "");
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "onCanOpenTable");
        json.addProperty("tables", "");
        json.addProperty("way", "");
        Log.i(TAG, "json:" + json.toString());
        sendToMqtt(json);

    }
    /**
     * Handles one raw MQTT payload. The payload must be JSON object text, or parseJsonObject
     * throws before any handler runs. The chosen handler runs synchronously on the calling thread,
     * and a method name that matches no case is dropped without a reply.
     */
    public void init(String msg)  {
        String method = "";
        Log.i(TAG,"init:"+msg);
        JsonObject jsonObject = parseJsonObject(msg);
        if (jsonObject==null) return;
        // A missing or JSON-null method becomes "", which matches no case below.
        method = getJsonString(jsonObject,"method");
        Log.i(TAG,"method:"+method);

        // Case labels are compared exactly, letter case included. Some labels differ from the
        // handler names: OnLastBill goes to lastBill, OnSplitBill goes to splitBill2, and
        // ClearSplit goes to clearSplit.
        switch (method)
        {
            case "login":
                loginToPos(jsonObject);
                break;
            case "readyOpenTable":
                readyOpenTable(jsonObject);
                break;
            case "openTable":
                openTable(jsonObject);
                break;
            case "waiteraskTableInfo":
                waiteraskTableInfo(jsonObject);
                break;
            case "waiterOrderInfo":
                waiterOrderInfo(jsonObject);
                break;
            case "askAllOnlineTable":
                askAllOnlineTable(jsonObject);
                break;
            case "waiteraskTablesVerify":
                waiteraskTablesVerify(jsonObject);
                break;
            case "clientOrder2":
                clientOrder2(jsonObject);
                break;
            case "clientOrder":
                clientOrder(jsonObject);
                break;
            case "AppendAdditionOrder":
                AppendAdditionOrder(jsonObject);
                break;
            case "DeleteOrder":
                DeleteOrder(jsonObject);
                break;
            case "ModifyOrder":
                ModifyOrder(jsonObject);
                break;
            case "UpdateAndRelateTable":
                UpdateAndRelateTable(jsonObject);
                break;
            case "printOrderGroup":
                printOrderGroup(jsonObject);
                break;
            case "PrintMessage":
                PrintMessage(jsonObject);
                break;
            case "PrintKitchenMessage":
                PrintKitchenMessage(jsonObject);
                break;
            case "PrintOrder":
                PrintOrder(jsonObject);
                break;
            case "LabelOrder":
                LabelOrder(jsonObject);
                break;
            case "RetreatOrder":
                RetreatOrder(jsonObject);
                break;
            case "cancelTable":
                cancelTable(jsonObject);
                break;
            case "readyBill":
                readyBill(jsonObject);
                break;
            case "openCashMessage":
                openCashMessage(jsonObject);
                break;
            case "OnLastBill":
                lastBill(jsonObject);
                break;
            case "OnSplitBill":
                splitBill2(jsonObject);
                break;
            case "QuickOrderMessage":
                QuickOrderMessage(jsonObject);
                break;
            case "PrintBillMessage":
                PrintBillMessage(jsonObject);
                break;
            case "waiteraskTableInfo2":
                waiteraskTableInfo2(jsonObject);
                break;
            case "changeTable":
                changeTable(jsonObject);
                break;
            case "combineTable":
                combineTable(jsonObject);
                break;
            case "splitTable":
                splitTable(jsonObject);
                break;
            case "ModifyAdditionOrder":
                ModifyAdditionOrder(jsonObject);
                break;
            case "endCall":
                endCall(jsonObject);
                break;
            case "onSendToAllDisplay":
                onSendToAllDisplay(jsonObject);
                break;
            case "updateSerialnumberFromWaiter":
                updateSerialnumberFromWaiter(jsonObject);
                break;
            case "ClearSplit":
                clearSplit(jsonObject);
                break;
            case "OrderPayDiscount":
                OrderPayDiscount(jsonObject);
                break;
        }
    }

    /**
     * Saves an order-level discount in one write. For cash or percent discounts it then resets the
     * discount on every line that queryFineSplitOrderDetail returns for the order. The message
     * itself is forwarded to the order fragment only when frontway is 2.
     */
    public void OrderPayDiscount(JsonObject json) {
        Log.i(TAG,"OrderPayDiscount:"+json);
        String order_id = getJsonString(json,"order_id");
        String discount_type = getJsonString(json,"discount_type");
        // Missing numeric fields become 0 through the helpers, so a message without discount
        // stores 0 rather than failing. coupon and discount_real default to zero the same way.
        int disscount = getJsonInt(json,"discount");
        BigDecimal discount_real = getJsonBigDecimal(json,"discount_real");
        BigDecimal coupon = getJsonBigDecimal(json,"coupon");
        String coupon_name = getJsonString(json,"coupon_name");
        String remark = getJsonString(json,"remark");
        dbManager.updateOrederPay_discount(order_id,discount_type,disscount,discount_real,coupon,coupon_name,remark);
        // discount_type is "" when absent. Other types and a missing type both skip the per-line
        // reset.
        if (discount_type.equals("cash") || discount_type.equals("percent"))
        {
            List<OrderDetail> lsOrderDetail = dbView.queryFineSplitOrderDetail(order_id);
            // A null or empty line list leaves the lines untouched. Each line is reset by its own
            // call.
            if (lsOrderDetail!=null && lsOrderDetail.size()>0)
            {
                for(OrderDetail od:lsOrderDetail)
                {
                    dbManager.resetOrderDetail_discount(od);
                }
            }

        }
        if (theGlobalParam.getFrontway() == 2  && mService != null && orderFragmentActivity != null) {
            orderFragmentActivity.clientOrder(json);
        }
    }
    /**
     * Undoes split billing for an order in three writes: it clears the payway, deletes the split
     * pay rows and clears the split marks on the lines. The front is refreshed only when frontway
     * is 2, the fragment exists and GlobalParam says an account is in progress.
     */
    public void clearSplit(JsonObject json) {
        Log.i(TAG,"clearSplit:"+json);
        // This message uses the key "orderId" with a capital I, not the "orderid" most other
        // handlers read. A message that uses the lower-case key gives "" here, and nothing
        // changes.
        String orderId = getJsonString(json,"orderId");
        Log.i(TAG,"orderId:"+orderId);
        // An empty or missing id skips every write and the front refresh.
        if (orderId!=null && !orderId.isEmpty())
        {
            dbManager.updateOrderPay_payway(orderId, "");
            dbManager.deleteSplitOrderPay(orderId);
            dbManager.clearSplitOrderDetail(orderId);
            Log.i(TAG,"frontway:"+theGlobalParam.getFrontway()+";IsAccounting:"+theGlobalParam.getIsAccounting()+";activity:"+orderFragmentActivity);
            if (theGlobalParam.getFrontway() == 2  && orderFragmentActivity!=null && theGlobalParam.getIsAccounting())
            {
                Log.i(TAG,"goto clearSplit");
                orderFragmentActivity.clearSplit();
            }
        }
    }

    /**
     * Publishes updateSerialnumber with the date string and the number as text, so 42 is sent as
     * "42". updateSerialnumberFromWaiter reads such a value with getAsInt, which Gson also accepts
     * for numeric text.
     */
    public void sendSerialnumberToWaiter(String date_str,int serial_number)
    {
        Log.i(TAG,"sendSerialnumberToWaiter");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("date_str", date_str);
        json.addProperty("serial_number", "" + serial_number);
        json.addProperty("method", "updateSerialnumber");
        Log.i(TAG, "json:" + json.toString());
        sendToMqtt(json);
    }
    /**
     * Stores a serial number received for a date. It updates the row when one exists for date_str
     * and inserts one otherwise. Both fields are required: a missing key makes json.get return
     * null, and the next call on it throws.
     */
    public void updateSerialnumberFromWaiter(JsonObject json)
    {
        Log.i(TAG,"updateSerialnumberFromWaiter:"+json);
        int serial_number = json.get("serial_number").getAsInt();
        String date_str = json.get("date_str").getAsString();
        Log.i(TAG,"updateSerialnumberFromWaiter,date_str:"+date_str+";serial_number:"+serial_number);
        Serialnumber sn = dbView.getSerialNumber(date_str);
        if (sn!=null) {
            Log.i(TAG,"updateSerialNumber");
            dbManager.updateSerialNumber(serial_number, date_str);
        }else{
            Log.i(TAG,"Serialnumber is null");
            dbManager.addSerialNumber(serial_number, date_str);
        }
    }
    /**
     * Publishes OnEndCall naming the device and the call way. directTo is "main", as on most
     * messages this class sends.
     */
    public void sendEndCall(String did, int callway) {
        Log.i(TAG,"sendEndCall");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("deviceid", did);
        json.addProperty("callway", callway);
        json.addProperty("directTo", "main");
        json.addProperty("method", "OnEndCall");
        Log.i(TAG, "json:" + json.toString());
        sendToMqtt(json);

    }
    /**
     * Publishes OnLabelOrder with the line's order, dish, seq, row num and new status. All of
     * these go out as JSON numbers except the order id.
     */
    public void sendLabelOrder(String devicecode,int num,String orderid,int dishid,int status,int seq)
    {
        Log.i(TAG,"sendLabelOrder");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("num", num);
        json.addProperty("orderid", orderid);
        json.addProperty("dishid", dishid);
        json.addProperty("status", status);
        json.addProperty("seq", seq);
        json.addProperty("directTo", "main");
        json.addProperty("method", "OnLabelOrder");
        Log.i(TAG, "json:" + json.toString());
        sendToMqtt(json);
    }
    /**
     * Publishes OnRetreatOrder with the line's order, dish, seq, row num and the return reason.
     */
    public void sendRetreatOrder(String devicecode,int num,String orderid,int dishid,String reason,int seq)
    {
        Log.i(TAG,"sendRetreatOrder");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("num", num);
        json.addProperty("orderid", orderid);
        json.addProperty("dishid", dishid);
        json.addProperty("reason", reason);
        json.addProperty("seq", seq);
        json.addProperty("directTo", "main");
        json.addProperty("method", "OnRetreatOrder");
        Log.i(TAG, "json:" + json.toString());
        sendToMqtt(json);

    }
    /**
     * Publishes SplitOrder with the table id in the deviceid field, then the generic
     * updateOrderInfo broadcast for the same order and table.
     */
    public void sendSplitOrder(String orderid,int tableId,String seqs)
    {
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("deviceid", tableId);
        json.addProperty("orderid", orderid);
        json.addProperty("seqs", seqs);
        json.addProperty("directTo", "main");
        json.addProperty("method", "SplitOrder");
        Log.i(TAG, "json:" + json.toString());
        sendToMqtt(json);
        Log.i(TAG,"通知其他設備更新訂單數據");
        sendToAllDeviceUpdateOrderinfo(orderid,tableId, theGlobalParam.getTheAndroidId());
    }
    /**
     * Sends the refresh broadcast first and OnPrintOrder second, the reverse of sendSplitOrder.
     * tableId must be int text: Integer.parseInt runs before anything is published and throws on
     * other input.
     */
    public void sendPrintOrder(String orderid,String tableId,int way)
    {
        Log.i(TAG,"通知其他設備更新訂單數據：sendPrintOrder");
        sendToAllDeviceUpdateOrderinfo(orderid,Integer.parseInt(tableId), theGlobalParam.getTheAndroidId());
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("deviceid", tableId);
        json.addProperty("orderid", orderid);
        json.addProperty("printway", way);
        json.addProperty("directTo", "main");
        json.addProperty("method", "OnPrintOrder");
        Log.i(TAG, "json:" + json.toString());
        sendToMqtt(json);
        Log.i(TAG,"sendPrintOrder");
    }
    /**
     * Logs the message and changes nothing.
     */
    public void onSendToAllDisplay(JsonObject json) {
        Log.i(TAG,"onSendToAllDisplay:"+json.toString());
    }
    /**
     * Clears the call state of a table's open order: callway becomes 0 and the call time becomes a
     * fixed string. The main activity hears of it only when frontway is 1. A table with no pay
     * record changes nothing and forwards nothing.
     */
    public void endCall(JsonObject json) {
        // deviceid is read as the table id and must be present and numeric.
        int tableId = json.get("deviceid").getAsInt();
        Log.i(TAG,"endCall，tableId："+tableId);
        OrderPay orderPay = dbView.querySingleOrderPayByTable(tableId);
        if (orderPay != null) {
            dbManager.updateOrderPayCallway2(0, orderPay.getOrder_id(),"2070-01-01 00:00:00");
            if (mService != null) {
                if (mainActivity!=null && theGlobalParam.getFrontway() == 1 ) {
                    mainActivity.endCall(json);
                }
            }
        }

    }
    /**
     * Replaces the additions, memo and prices on one existing line. Before forwarding, it adds the
     * old additions text to the message so the front can compare old and new. Local writes and the
     * activity forward happen only when getOrderIdValue is not -1, while OnModifyAdditionOrder is
     * attempted in both branches.
     */
    public void ModifyAdditionOrder(JsonObject json) {
        Log.i(TAG, "ModifyAdditionOrder:"+json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        // devicecode, orderid, dishid, seq, price, subinfo, subinfoids, memo, additionprice and
        // extraprice are required. A missing one throws at its json.get call.
        int seq = json.get("seq").getAsInt();
        Log.i(TAG, "ModifyAdditionOrder");

        Log.i(TAG,"IM HERE 42");
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        String subinfo = json.get("subinfo").getAsString();
        String subinfoids = json.get("subinfoids").getAsString();
        // subinfonums is the only optional one of these fields and defaults to "".
        String subinfonums = getJsonString(json,"subinfonums");
        String memo = json.get("memo").getAsString();
        BigDecimal additionprice = json.get("additionprice").getAsBigDecimal();
        BigDecimal extraprice = json.get("extraprice").getAsBigDecimal();
        String chasetip = "";
        int do_not_print = 0;
        // do_not_print defaults to 0 when the key is absent.
        if (json.has("do_not_print"))
        {
            do_not_print = json.get("do_not_print").getAsInt();
        }
        Log.i(TAG,"do_not_print:"+do_not_print);

        // The line is found in two steps: first its row num from order, dish and seq, then the row
        // itself by that num. The row is read before the update below, so its additions are still
        // the previous ones.
        int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        if (od != null)
        {
            String oldadditionsStr = od.getDish_additons();
            // A stored row with null additions adds no oldadditions key to the message.
            if (oldadditionsStr != null)
            {
                Log.i(TAG, "oldadditionsStr2:" + oldadditionsStr);
                json.addProperty("oldadditions", oldadditionsStr);
            }
        }
        BigDecimal dish_price = new BigDecimal(0);
        // dish_price comes from the message if present, otherwise from the stored line, otherwise
        // it stays 0.
        if (json.has("dish_price"))
        {
            dish_price = json.get("dish_price").getAsBigDecimal();
        }else if (od != null)
        {
            dish_price = od.getDish_price();
        }
        Log.i(TAG,"dish_price:"+dish_price);
        Log.i(TAG,"IM HERE 44");
        // For -1 the stored row is not touched. The broadcast is still attempted, and
        // sendModifyAdditionOrder decides whether it goes out.
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice, subinfo, subinfoids, subinfonums, additionprice, extraprice, memo, json.get("seq").getAsInt(),chasetip);
        }else{
            Log.i(TAG,"IM HERE 43");
            // The row is saved before the broadcast so that devices reloading on updateOrderInfo
            // see the new additions.
            dbManager.updateOrderDetail_appendix3(num, totalprice, subinfo, subinfoids,subinfonums, additionprice, extraprice, memo,dish_price);
            sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice, subinfo, subinfoids, subinfonums, additionprice, extraprice, memo, json.get("seq").getAsInt(),chasetip);
            // Frontway 1 goes to the main activity and frontway 2 to the order fragment. By now
            // the json carries oldadditions whenever the stored row had some.
            if (mService != null) {
                if (theGlobalParam.getFrontway() == 1 && mainActivity!=null) {
                        mainActivity.clientOrderChangeAddition(json);
                }
                if (theGlobalParam.getFrontway() == 2 && orderFragmentActivity!=null) {
                        orderFragmentActivity.clientOrderChangeAddition(json);
                }

            }
        }

    }
    //拆分桌台
    public void splitTable(JsonObject json) {
        // Moves chosen lines to a newly opened table. It writes the old order's new person count,
        // opens the new table, moves each listed line to the new order, broadcasts and tells the
        // front. If the open yields no order id, the method returns after the person count write
        // and the open attempt.
        Log.i(TAG,"splitTable:"+json.toString());
        int personnum = json.get("personnum").getAsInt();
        int personnum_old = json.get("personnum_old").getAsInt();
        int tableId = json.get("tableId").getAsInt();
        int oldTableid = json.get("oldTableid").getAsInt();
        String orderId_old = json.get("orderId_old").getAsString();
        String dish_num_selected = json.get("dish_num_selected").getAsString();
        Log.i(TAG,"updateOrderPay_personnum:"+orderId_old+";"+personnum_old);
        // The old order keeps personnum_old people. The new table is opened with personnum.
        dbManager.updateOrderPay_personnum2(orderId_old, personnum_old);
        // Must run before the check below, because this call is what sets splitTableid and
        // splitTableOrderId.
        SendOpenTableMessage(personnum,tableId);
        if (splitTableOrderId == null || splitTableOrderId.isEmpty()) return;
        String[] lsOrderDetailsSelected = dish_num_selected.split(",");
        if (lsOrderDetailsSelected.length > 0)
        {
            for (String dish_num : lsOrderDetailsSelected)
            {
                if (dish_num != null )
                {
                    int dish_num_int = Integer.parseInt(dish_num);
                    Log.i(TAG,"splitTableOrderId:"+splitTableOrderId+";dish_num:"+dish_num_int);
                    // Each line is moved to the new order by its own call.
                    dbManager.updateOrderDetail_splitTable(dish_num_int,splitTableOrderId);
                }
            }
        }
        // Sent after the lines have moved, so devices reloading the old table see them gone.
        sendSplitTable(oldTableid,splitTableid);
        // Frontway 1 calls splitTable on the main activity and frontway 2 calls onSplitTable on
        // the fragment, each with the original message.
        if (mService != null) {
            if (theGlobalParam.getFrontway() == 1 && mainActivity!=null) {
                    mainActivity.splitTable(json);
            }
            if (theGlobalParam.getFrontway() == 2 && orderFragmentActivity!=null) {
                    orderFragmentActivity.onSplitTable(json);
            }

        }
    }
    /**
     * Publishes OnSplitTable with both table ids. It then sends the refresh broadcast with an
     * empty order id and the old table.
     */
    public void sendSplitTable(int oldTableid,int splitTableid)
    {
        Log.i(TAG,"sendSplitTable");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("oldTableid", oldTableid);
        json.addProperty("splitTableid", splitTableid);
        json.addProperty("method", "OnSplitTable");
        Log.i(TAG, "json:" + json.toString());
        sendToMqtt(json);
        Log.i(TAG,"通知其他設備更新訂單數據");
        sendToAllDeviceUpdateOrderinfo("",oldTableid, theGlobalParam.getTheAndroidId());
    }
    /**
     * Opens one table as "POS" for a split. The table list argument is the id with a trailing
     * comma, so table 9 becomes "9,", the same form openTable passes. splitTableOrderId is cleared
     * first, so a null result from OpenTable leaves it null and splitTable stops.
     */
    private void SendOpenTableMessage(int peopleNum,int deviceId) {
        theGlobalParam.setLazycount(0);
        splitTableOrderId = null;
        openTableResult otr = theDataDealHelper.OpenTable("POS", deviceId + ",", "", peopleNum, "", 0,true);
        if (otr == null) return;
        splitTableid = otr.getTableId();
        splitTableOrderId = otr.getOrderId();
    }
    /**
     * Table id of the last table opened by SendOpenTableMessage. splitTable reads it right after
     * that call.
     */
    private int splitTableid;
    /**
     * Order id of that table. Null or empty means the open failed.
     */
    private String splitTableOrderId;
    /**
     * Merges an order into a table group. It puts every table of the target group back on the
     * allowed list, copies a status above 1 to the current table, resets the group's table status,
     * re-points lines between the two order ids, resets the group's table rows, deletes the pay
     * record of toorderid, stores the person count on noworderid, publishes and forwards. Frontway
     * 1 uses the main activity's changeTable, frontway 2 the fragment's CombineTables.
     */
    public void combineTable(JsonObject json) {
        Log.i(TAG,"combineTable:"+json.toString());
        String noworderid = json.get("noworderid").getAsString();
        String toorderid = json.get("toorderid").getAsString();
        int nowdeviceid = json.get("nowdeviceid").getAsInt();
        int todeviceid = json.get("todeviceid").getAsInt();
        int togroup = json.get("togroup").getAsInt();
        int personnum = json.get("personnum").getAsInt();
        int orderstatus = json.get("orderstatus").getAsInt();
        // Every table in the target group goes back on the allowed list before its status is
        // reset.
        List<Table> lstables = theGlobalParam.getLsTablesByGroup(togroup);
        for (Table tbl:lstables)
        {
            theGlobalParam.appendAllowTable(tbl.getM_tableid());
        }
        // An orderstatus of 0 or 1 leaves the current table's stored status unchanged.
        if (orderstatus>1) {
            theGlobalParam.UpdateTableOrderStatus(nowdeviceid, noworderid, orderstatus);
            dbManager.updateMyTableOrderStatus(nowdeviceid, orderstatus);
        }
        theGlobalParam.UpdateTableStatusZeroByGroup(togroup);
        dbManager.updateOrderDetail_orderid(noworderid, toorderid);
        dbManager.updateMyTableForReset(togroup);
        // After this write only noworderid keeps a pay record, and its person count is written
        // next.
        dbManager.deleteOrderPayByOrderId(toorderid);
        dbManager.updateOrderPay_personnum(noworderid, personnum);
        sendCombineTable(noworderid, toorderid, nowdeviceid, todeviceid, togroup, personnum, orderstatus);
        if (mService != null) {
            if (theGlobalParam.getFrontway() == 1 && mainActivity!=null) {
                    mainActivity.changeTable(json);
            }
            if (theGlobalParam.getFrontway() == 2 && orderFragmentActivity!=null) {

                    orderFragmentActivity.CombineTables(json);
            }

        }
    }
    /**
     * Publishes three messages in order. First comes OnCombineTable. Then sendCancelTable sends
     * OnCancelTable and an OnReadyBill with status 3 for toorderid and the target group and table.
     * Last comes the refresh broadcast for noworderid and the current table.
     */
    public void sendCombineTable(String noworderId,String toorderId,int nowtableId,int totableId,int togroupno,int personnum,int orderstatus)
    {
        Log.i(TAG,"sendCombineTable");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("noworderid", noworderId);
        json.addProperty("toorderid", toorderId);
        json.addProperty("nowdeviceid", nowtableId);
        json.addProperty("todeviceid", totableId);
        json.addProperty("togroup", togroupno);
        json.addProperty("personnum", personnum);
        json.addProperty("orderstatus", orderstatus);
        json.addProperty("directTo", "main");
        json.addProperty("method", "OnCombineTable");
        Log.i(TAG, "json:" + json.toString());
        sendToMqtt(json);
        sendCancelTable(toorderId, ""+togroupno, ""+totableId, theGlobalParam.getLocalIP());
        Log.i(TAG,"通知其他設備更新訂單數據");
        sendToAllDeviceUpdateOrderinfo(noworderId, nowtableId, theGlobalParam.getTheAndroidId());
    }

	/**
	 * 换桌，把旧桌上的单转移到新桌
	 *  
	 * @param json
	 */
	public void changeTable(JsonObject json){
		// Moves an order from one table to another. It opens the new table in the old table's
		// group with the chosen order id, asks DataDealHelper to move the order, publishes
		// OnChangeTable and forwards the message to the activity for the current frontway.
		// olddeviceid and deviceid must be int text; orderid must be present but may be empty.
		Log.i(TAG,"changeTable:"+json);
		String devicecode = json.get("olddeviceid").getAsString();
		String newdevicecode = json.get("deviceid").getAsString();	
		String orderId = json.get("orderid").getAsString();		
		int oldTableId=Integer.parseInt(devicecode);
		int newTableId=Integer.parseInt(newdevicecode);
		Table tbl=theGlobalParam.getTableByTableid(oldTableId);
		String activecode = "";
		if (tbl != null) {
			// The old table's activation code moves with the order. A table missing from memory
			// gives an empty code.
			activecode=tbl.getM_activationcode();
			tbl.getM_tablegroup();
		}
		theGlobalParam.getTableByTableid(newTableId);
		Log.i(TAG, "==changeTable deviceList==yes" + orderId
				+ "::" + newdevicecode);
		//转移旧桌子信息到新桌子上
		Log.i(TAG, "changeTableId,from:" + oldTableId
				+ " to:" + newTableId);
		//从旧桌子的订单上查询就餐人数，如果查询到就用原先的，如果查询不到就设置默认为1个人用餐
		int people_num = 1;
		// The person count comes from the pay record of the incoming id. With no pay record it
		// stays 1.
		OrderPay orderPay = dbView.querySingleOrderPay(orderId);
		if(null != orderPay){
			people_num = orderPay.getPeople_num();
		}
		Log.i(TAG,"people_num:" + people_num);
		int groupId = 0;
		// The group comes from the old table's DB row, or 0 if that row is missing.
		Table oldTable =  dbView.queryTableById(oldTableId);
		if(null != oldTable){
			groupId = oldTable.getM_tablegroup();
		}
		Log.i(TAG,"groupId:" + groupId);
		//先打开新桌子，然后更换旧桌子上的订单，再发送换桌信息通知其它终端

		String newOrderId = "";
		//如果收到的订单号不为空那么就使用，否则就用老桌子上的订单！
		if(null != orderId && !orderId.isEmpty()){
			newOrderId = orderId;
		}else{
			if(null != oldTable){
				newOrderId = oldTable.getM_tableorderid();
			}
		}
		Log.i(TAG,"newOrderId:" + newOrderId);

		// OpenTable must return a result here, since getGroupid is called on it at once.
		openTableResult otr=theDataDealHelper.OpenTable(newTableId, people_num, groupId,newOrderId);
		Log.i(TAG,"tableId:" + otr.getGroupid());
		// newOrderId fills both order-id arguments, and activecode is the old table's code.
		theDataDealHelper.changeTable(newOrderId, oldTableId, newTableId, groupId, activecode,newOrderId);
		// The published message carries the incoming orderId and both table ids as the text
		// received.
		sendChangeTable(orderId, devicecode, newdevicecode);

		if (mService != null) {
			if (theGlobalParam.getFrontway() == 1 && mainActivity!=null) {
				mainActivity.changeTable(json);
			}
			if (theGlobalParam.getFrontway() == 2&&orderFragmentActivity!=null) {
				orderFragmentActivity.changeTable(json);
			}
		}

	}

	/**
	 * Publishes OnChangeTable and then the refresh broadcast for the old table. oldTableId must be
	 * int text for that second step.
	 */
	public void sendChangeTable(String orderId, String oldTableId,
								String newTableId) {
		Log.i(TAG, "sendChangeTable:" + oldTableId + ":::" + newTableId);
		JsonObject json = new JsonObject();
		json.addProperty("device_id",
				theGlobalParam.getTheAndroidId());
		json.addProperty("device_ip",
				"" + theGlobalParam.getLocalIP());
		json.addProperty("orderid", orderId);
		json.addProperty("olddeviceid", oldTableId);
		json.addProperty("deviceid", newTableId);
		json.addProperty("directTo", "main");
		json.addProperty("method", "OnChangeTable");
		Log.i(TAG, "json:" + json.toString());

		sendToMqtt(json);
		
		Log.i(TAG,"通知其他設備更新訂單數據");
		
		sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(oldTableId), theGlobalParam.getTheAndroidId());
	}

	/**
	 * 详细的台位信息
	 * @param json
	 */
	
	public void waiteraskTableInfo2(JsonObject json) {
		    // Answers a waiter's detailed table request. Only an open table (status above 0) is
		    // considered. Its group's tables are scanned, and the first whose order id gives
		    // getOrderIdValue 1 is sent with sendTableInfo2. A closed table, an unknown table or a
		    // group with no such order sends nothing.
		    Log.i(TAG,"waiteraskTableInfo2:"+json);
			String devicecode = json.get("devicecode").getAsString();
			// tableid arrives as text and is parsed, so non-numeric text throws.
			int tableid = Integer.parseInt( json.get("tableid").getAsString());
			
			Table theTable = theGlobalParam.getTableByTableid(tableid);
			
			if (theTable != null && theTable.getM_tablestatus() > 0) {
					int localgroup = theTable.getM_tablegroup();
					List<Table> ls = theGlobalParam.getLsTablesByGroup(localgroup);
					// For a joined group, the reply describes whichever member table holds the
					// order, which may not be the table asked about.
					for (Table tbl : ls) {
						int orderstatus = theGlobalParam.getOrderIdValue(tbl.getM_tableorderid());
						if(orderstatus==1){
						sendTableInfo2(tbl.getM_tableorderid(),tbl.getM_tableid(), devicecode);
						break;
						}
					}				
			}
	
	}
	
	/**
	 * Builds and publishes OnTableInfo2 for one order: the pay record's header fields plus one
	 * object per line from queryFineSplitOrderDetail. The lines are put in "detail" as JSON text,
	 * so a receiver has to parse that string again. With no pay record it only logs.
	 */
	public void sendTableInfo2(String orderId, int tableId, String sendToDeviceId) {
		Log.i(TAG, "sendTableInfo2="+ orderId +","+ tableId +","+ sendToDeviceId);		
			Table tbl = theGlobalParam.getTableByTableid(tableId);
			BigDecimal bigzero1=new BigDecimal(0);
			BigDecimal bigzero2=new BigDecimal(0);
			OrderPay op = dbView.querySingleOrderPay(orderId);
			
			if(op!=null){		
			int  personNum = op.getPeople_num();
			String  starttime= op.getStart_time();
			int  orderstatus= op.getStatus();
			String  staffid= op.getUser();
			    String ordertime=op.getOrder_datetime();
			   int discount=op.getDiscount();
			   BigDecimal tips=op.getTips();
			   int servicediscount=op.getServicediscount();
		    	BigDecimal coupon=op.getCoupon();
		    	int point=op.getPoint();
			Log.i(TAG, "orderstatus="+ orderstatus);
			List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
			JsonArray jarr = new JsonArray();
			for (OrderDetail od : ls) {
				// Null additions and addition ids are sent as "", so each line object carries
				// strings for both.
				String additons=(od.getDish_additons()==null)?"":od.getDish_additons() ;
				String additionids=(od.getDish_addtionids()==null)?"":od.getDish_addtionids() ;
				JsonObject tmpobj = new JsonObject();
				tmpobj.addProperty("orderid", orderId + "");
				tmpobj.addProperty("deviceid", tableId + "");
				String dishNameExtString = "";
				// Custom lines (id 0) and combo parents (id -1) carry their name after the id:
				// dish 0 named "Tea" goes out as "0Tea", and dish -1 named "Set A" as "-1Set A".
				// Other dishes send just the number.
				if (od.getDish_id() == 0 || od.getDish_id() == -1) {
					dishNameExtString = od.getDish_name();
				}
				Log.i(TAG, "dishNameExtString6:" + dishNameExtString);
				tmpobj.addProperty("dishid", od.getDish_id() + dishNameExtString);
				tmpobj.addProperty("number", od.getNumber() + "");
				tmpobj.addProperty("discount", od.getDish_discount() + "");
				tmpobj.addProperty("additions", additons);
				tmpobj.addProperty("addtionids", additionids);
				tmpobj.addProperty("memo", od.getDish_memo());
				tmpobj.addProperty("subtotalprice", od.getDish_addition_price() + "");
				tmpobj.addProperty("totalprice", od.getPrice() + "");
				tmpobj.addProperty("printer", od.getDish_printid() + "");
				tmpobj.addProperty("seq", od.getSeq());
				tmpobj.addProperty("status", od.getStatus());
				tmpobj.addProperty("num", od.getNum());
				tmpobj.addProperty("extraPrice", od.getExtra_price() + "");
				tmpobj.addProperty("starttime", od.getStart_time());
				tmpobj.addProperty("ordertime",
						od.getOrder_datetime() == null ? "" : od.getOrder_datetime());
				tmpobj.addProperty("md5_sign", od.getMd5_sign());
				tmpobj.addProperty("is_fixcost", od.getIs_fixcost());
				tmpobj.addProperty("ordergroup", od.getOrdergroup());
				tmpobj.addProperty("is_combo", od.getIs_combo());
				tmpobj.addProperty("parent_md5", od.getParent_md5());
				tmpobj.addProperty("category_id", od.getCategory_id());
				jarr.add(tmpobj);
			}
			Log.i(TAG, "sendTableInfo2::" + jarr.size() + "");
			
			String methodName="OnTableInfo2";
			Log.i(TAG, "methodName:"+methodName);
			JsonObject json = new JsonObject();
			json.addProperty("device_id", theGlobalParam.getTheAndroidId());
			json.addProperty("device_ip",
					"" + theGlobalParam.getLocalIP());
			// method is set twice. The later addProperty on the same key replaces this logon value
			// with OnTableInfo2.
			json.addProperty("method", "logon");
			json.addProperty("orderid", orderId);
			json.addProperty("deviceid", tableId + "");
			json.addProperty("todevice", sendToDeviceId);
			// tbl must be non-null here; it is the in-memory table for tableId.
			json.addProperty("code", tbl.getM_activationcode() == null ? "" : tbl.getM_activationcode());
			json.addProperty("status", tbl.getM_tablestatus());
			json.addProperty("staffid", staffid);
			json.addProperty("group", tbl.getM_tablegroup());
			json.addProperty("number", personNum);
			json.addProperty("starttime", starttime);
			json.addProperty("ordertime", ordertime);
			json.addProperty("orderstatus", orderstatus);
			json.addProperty("discount", discount);
			json.addProperty("servicediscount", servicediscount);
			json.addProperty("coupon", coupon);
			json.addProperty("point", point);
			json.addProperty("tips", tips);
			json.addProperty("detail", jarr.toString());
			String discount_type="";						
			// A null discount_type is sent as "". coupon_name and remark are sent as stored.
			if(op.getDiscount_type() != null){
				discount_type = op.getDiscount_type();
			}
			json.addProperty("discount_type", discount_type );
			json.addProperty("discount_real", op.getDiscountReal()+"" );
			json.addProperty("coupon_name", op.getCoupon_name() );
			json.addProperty("remark",  op.getRemark() );			
			json.addProperty("directTo", "main");
			json.addProperty("method", methodName);
			
			Log.i(TAG, "json:"+json.toString());
			
			sendToMqtt(json);		
			
			}else {
				Log.i(TAG, "op = null set sendTableNotOpen");
				
			}

	}
	
	
	/**
	 * 快速点餐的消息
	 * @param json
	 */
	
	
	public void QuickOrderMessage(JsonObject json){		
		// Stores a finished quick order from the JSON text in "order". The pay record gets status
		// 2 and table -1, and its other fields come from that text. Every field read with get must
		// be present.
		Log.i(TAG,"QuickOrderMessage::"+json);
		
		String order_str = getJsonString(json, "order");
		
		// The order text must be a JSON object, or parseJsonObject throws.
		JsonObject jobj = parseJsonObject(order_str);
		Log.i(TAG, "jobj:"+jobj.toString());

		OrderPay op = new OrderPay();
		String opdevice = jobj.get("deviceid").getAsString();
		op.setDeviceId(opdevice);
		op.setOrder_datetime(jobj.get("ordertime").getAsString());
		op.setPayway(jobj.get("payway").getAsString());
		op.setStart_time(jobj.get("starttime").getAsString());
		op.setChange(jobj.get("change").getAsBigDecimal());
		//服务器保存的折扣是打折力度
		int discount = jobj.get("discount").getAsInt();
		op.setDiscount(jobj.get("discount").getAsInt());
		op.setDiscount_value(jobj.get("discount_value").getAsBigDecimal());
		op.setLast_value(jobj.get("last_value").getAsBigDecimal());
		String orderid = jobj.get("orderid").getAsString();
		op.setOrder_id(orderid);
		op.setPeople_num(jobj.get("personnum").getAsInt());
		op.setService_charge(jobj.get("servicecharge").getAsBigDecimal());	
		op.setStatus(2);
		op.setTable_id(-1);
		op.setTax(jobj.get("tax").getAsBigDecimal());
		op.setTips(jobj.get("tips").getAsBigDecimal());
		op.setTotal_due(jobj.get("totaldue").getAsBigDecimal());
		op.setTotal_price(jobj.get("totalprice").getAsBigDecimal());
		op.setCoupon(jobj.get("coupon").getAsBigDecimal());
		op.setPoint(jobj.get("point").getAsInt());

		// discount_real is the complement of the discount: 90 gives 10, and 100 gives 0.
		BigDecimal discount_real = new BigDecimal(100 - discount);
		op.setDiscountReal(discount_real);
		Log.i(TAG, "QuickOrderMessage discount_real:" + discount_real);

		dbManager.updateQuickOrderPay(op);
		
	}
	
	
		/**
		 * Builds an OrderDetail from one line message. With num 0 it is a new line: it gets a
		 * random seq from 0 to 8,999,999, is logged and inserted, and its num is read back; with
		 * way 1 it is inserted by addSelfOrderDetail and the method returns before the table
		 * status write. With a non-zero num, only the staff of that existing row is updated.
		 * Unless way 1 returned early, the order's table is set to status 2.
		 */
		private OrderDetail dealOrderDetail2(JsonObject json,int way,String opdevice){
		Log.i(TAG, "dealOrderDetail2::"+json.toString());
						
		String dishStr = json.get("dishid").getAsString();
		int  dishId=0;
		 int seq = 0;
		 int num = 0;
		BigDecimal dishPrice=new BigDecimal(0);
		String dishName="";
		int choosedDishNum=Integer.parseInt(json.get("number").getAsString());
		BigDecimal totalprice= json.get("totalprice").getAsBigDecimal();		
		String discount_item = "No";
		// Dish text starting with "0" carries a name: "0Tea" gives id 0, name "Tea" and the
		// message's dish_price. Any other text must be an int id for a dish GlobalParam knows.
		if(dishStr.startsWith("0")){
			dishName = dishStr.substring(1);
			dishPrice = getJsonBigDecimal(json, "dish_price");
		}else{
			dishId=Integer.parseInt(dishStr);
			// 根据菜品号获得菜品名
			Dish dish = theGlobalParam.getDishByDishid(dishId);
			dishName = dish.getDish_name();
			dishPrice = dish.getDish_price();
			discount_item = dish.getDiscountItem();
		}		
		Log.i(TAG, "dealOrderDetail 1 ::"+dishName+","+dishPrice);
						
		final String orderId = json.get("orderid").getAsString();
		// printer, number and discount arrive as text and are parsed, so non-numeric text throws.
		int printerid =Integer.parseInt(json.get("printer").getAsString());
		final BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal();
		final BigDecimal extraPrice =json.get("extraPrice").getAsBigDecimal();
		String staffname = json.get("staff").getAsString();
		final String dishMemo =json.get("memo").getAsString();
		final String subInfo = json.get("additions").getAsString();
		final String addtionids =json.get("addtionids").getAsString();
		final int dishDisscount = Integer.parseInt(json.get("discount").getAsString());
		int status=json.get("status").getAsInt();
		String md5_sign = "";
		if(json.has("md5_sign")){
			md5_sign = json.get("md5_sign").getAsString();
		}
		Log.i(TAG, "md5_sign:" + md5_sign);
		if(json.has("num")){
			 num = json.get("num").getAsInt();
		}

		if(json.has("seq")){
			seq = json.get("seq").getAsInt();
		}

		OrderDetail od=new OrderDetail();
		boolean isNew = true;	//默认是新增菜的单
		if(num == 0 ){
			seq = (int) (Math.random()*9000000);
			isNew = true;
		}else{
			od.setNum(num);
			isNew = false;		//是老的加菜单
		}
		
		od.setDish_id(dishId);
		od.setOrder_id(orderId);
		od.setSeq(seq);
		od.setStatus(status);
		od.setDish_name(dishName);
		od.setDish_printid(printerid);
		od.setNumber(choosedDishNum);
		od.setDish_price(dishPrice);
		od.setPrice(totalprice);
		od.setDish_memo(dishMemo);
		od.setDish_additons(subInfo);
		od.setDish_addtionids(addtionids);
		od.setDish_discount(dishDisscount);	
		od.setDish_addition_price(subdishTotalPrice);
		od.setExtra_price(extraPrice);	
		od.setDiscountItem(discount_item);
						
		// 以当前时间作为开始时间
		java.util.Date curDate=new java.util.Date(System.currentTimeMillis());
		// The start time is this device's clock, formatted as "yyyy-MM-dd HH:mm:ss".
		SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String starttime=sdf2.format(curDate);
		
		od.setStart_time(starttime);
		od.setMd5_sign(md5_sign);			
		if(isNew){
			Log.i(TAG,"add new orderdetail record.");

			dbManager.addSystemLog(UtilHelper.GenSystemLogString(
					"Order item",
					orderId + ";" + dishId + ";" + dishName + ";"
							+ totalprice + ";" + subInfo, opdevice,""));
			if(way == 1){
				dbManager.addSelfOrderDetail(od);
			}else{
				dbManager.addOrderDetail(od);
			}
			// The new row's num is read back as the highest num stored for the order.
			num = dbView.GetMaxOrderDetailNum(orderId);
			od.setNum(num);
			// Staff is written in a second step, after the row exists.
			dbManager.updateOrderDetail_staff(num, staffname);
			if(way == 1){		//way为1时直接返回，不更新台位状态
				return od;
			}
		}else{	//修改服务员
			dbManager.updateOrderDetail_staff(num, staffname);
		}
				
		// The table is found from the order and then marked with status 2.
		int tableid=dbView.GetTableIdByOrder(orderId);
		dbManager.updateMyTableOrderStatus(tableid, 2);
		Log.i(TAG, "Succ to append od");
						
		return od;
	}
	
	
	/**
	 *  结单消息，细分金额
	 * @param json
	 */
	public void splitBill2(JsonObject json) {
		// Records one paid part of a split bill. The old order's pay record is reused under a new
		// id with status 8 and this part's total as both price and due, plus change, payway and
		// time. It is saved as a split pay row, the old order gets payway Separate, and for
		// splitway 2 the chosen lines are marked as split into the new id. The refresh goes out
		// even when the old order is not found.
		Log.i(TAG,"splitBill2::"+json.toString());
		String id = json.get("orderid").getAsString();
		BigDecimal total_price = getJsonBigDecimal(json,"total_price");
		BigDecimal change_price = getJsonBigDecimal(json,"change");
		String paydatetime = getJsonString(json,"paydatetime");
		String payway = getJsonString(json,"payway");
		String old_orderid = getJsonString(json,"old_orderid");
		int tableId = getJsonInt(json,"tableId");
		Log.i(TAG,"add splitOrderPay,old_orderid:" + old_orderid);

		String splitOrderDetailNums = getJsonString(json,"splitOrderDetailNums");
		int splitway = getJsonInt(json,"splitway");

		OrderPay splitOrderPay = null;
		OrderPay orderPay = dbView.querySingleOrderPay(old_orderid);
		if(null != orderPay){
			// splitOrderPay and orderPay are the same object, so after setOrder_id below orderPay
			// also reports the new id. From there on the original order is addressed through
			// old_orderid.
			splitOrderPay = orderPay;
			int splitOrderCount = dbView.getSplitOrderCount(orderPay.getOrder_id());
			// The new id is the old id, a dash and the count. With a count of 2, "A100" becomes
			// "A100-2".
			String new_order_id = orderPay.getOrder_id() + "-" + splitOrderCount;
			Log.i(TAG, "new_order_id:" + new_order_id);
			splitOrderPay.setOrder_id(new_order_id);
			splitOrderPay.setStatus(8);
			splitOrderPay.setTotal_price(total_price);
			splitOrderPay.setTotal_due(total_price);
			splitOrderPay.setChange(change_price);
			splitOrderPay.setPayway(payway);
			splitOrderPay.setOrder_datetime(paydatetime);

			dbManager.addSplitOrderPay(splitOrderPay);

			//更新老订单的支付方式为分账
			if(!orderPay.equals("Separate")){
				dbManager.updateOrderPay_payway(old_orderid,"Separate");
			}

			// Other splitway values record only the paid part and leave the lines untouched.
			if(splitway == 2 ){//单项分账
				if(splitOrderDetailNums != null && !splitOrderDetailNums.isEmpty()){
					// Line nums are separated by a comma and a space. "3, 7" gives 3 and 7, while
					// "3,7" stays one item, which Integer.parseInt rejects.
					String[] splitOrderDetailArr = splitOrderDetailNums.split(", ");
					if(null != splitOrderDetailArr && splitOrderDetailArr.length > 0){
						for(String orderDetailNum : splitOrderDetailArr){
							Log.i(TAG,"orderDetailNum:" + orderDetailNum);
							//更新原始订单中选中的orderDetailNum号明细的分单状态为已分单，而不是新生成的订单！
							dbManager.updateOrderDetail_split(old_orderid,Integer.parseInt(orderDetailNum),1,new_order_id);
						}
					}
				}
			}
		}

		sendToAllDeviceUpdateOrderinfo(old_orderid, tableId, theGlobalParam.getTheAndroidId());
	}

	/**
	 *  结单消息
	 * @param json
	 */
	public void lastBill(JsonObject json) {
		// Closes a paid order. It stores discount_real when given, then the discount, remark and
		// payment fields, sets the table's order status to 0 in memory and in the DB, clears the
		// accounting flag and reloads the table list. It then closes the group's tables through
		// DataDealHelper, publishes OnFinishTable, uploads the order and forwards the message to
		// the activity for the current frontway.
		Log.i(TAG,"lastBill::"+json.toString());
		String opdevice = json.get("deviceid").getAsString(); // 结账的设备ID
		String orderid = json.get("orderid").getAsString();
		BigDecimal vat = json.get("vat").getAsBigDecimal();
		BigDecimal bigzero = new BigDecimal(0);

		BigDecimal gathering;	//实际收款
		// gathering and oddChange must be present but may be JSON null, which is taken as 0.
		if(json.get("gathering").isJsonNull()){
			gathering = bigzero;
		}else{
			gathering = json.get("gathering").getAsBigDecimal();
		}

		BigDecimal oddChange; //找零
		if(json.get("oddChange").isJsonNull()){
			oddChange = bigzero;
		}else{
			oddChange = json.get("oddChange").getAsBigDecimal();
		}

		// serviceCharge, lastPrice, paydatetime, tips, payway, tableid, group, discount, remark,
		// servicediscount, coupon, point and memberid are all required keys.
		BigDecimal serviceCharge = json.get("serviceCharge").getAsBigDecimal();
		BigDecimal lastPrice = json.get("lastPrice").getAsBigDecimal();
		String paydatetime = json.get("paydatetime").getAsString();
		BigDecimal tips = json.get("tips").getAsBigDecimal();
		String payway = json.get("payway").getAsString();
		int tableid = json.get("tableid").getAsInt();
		int group = json.get("group").getAsInt();
		int discount = json.get("discount").getAsInt();
        String remark  = json.get("remark").getAsString();
		String memberid="";
		int servicediscount=json.get("servicediscount").getAsInt();
		BigDecimal coupon=json.get("coupon").getAsBigDecimal();
		int point=json.get("point").getAsInt();
		// memberid may be JSON null, which leaves it empty.
		if(!json.get("memberid").isJsonNull())
		{
		 memberid= json.get("memberid").getAsString();
		}
		
		   // discount_real is optional. When it is absent or JSON null, the stored value is left
		   // alone.
		   if(json.has("discount_real")){
			   if(!json.get("discount_real").isJsonNull()){
				   Log.i(TAG, "update discount real:" + json.get("discount_real").getAsBigDecimal());
				   dbManager.updateOrderPay_discountReal(orderid,json.get("discount_real").getAsBigDecimal());
			   }
		   }
		   
            dbManager.updateOrderPay_discount(orderid, discount);
            dbManager.updateOrderPay_remark(orderid, remark);
		 	dbManager.updateOrderPay_account(orderid, vat,
				gathering,oddChange,serviceCharge, lastPrice, paydatetime,tips,payway,opdevice,memberid,servicediscount,coupon,point);
		 	theGlobalParam.UpdateTableOrderStatus(tableid, orderid,0);			//0结账
		 	dbManager.updateMyTableOrderStatus(tableid,0);			//0结账,id

		    theGlobalParam.setIsAccounting(false);
			// The table list is reloaded from the DB after the status writes, so the group lookup
			// below reads fresh rows.
			theGlobalParam.setLsTableInfo(dbView.queryTable());
		     
            List<Table> sLsTables = theGlobalParam.getLsTablesByGroup(group);
        	Log.i(TAG, "sLsTables size:" + sLsTables.size());
            // If the message's group has no tables in memory, the group stored on the table's DB
            // row is used instead. That row must exist.
            if(null == sLsTables || sLsTables.size() <= 0){
            	Table newTable = dbView.queryTableById(tableid);
            	group = newTable.getM_tablegroup();
            	Log.i(TAG, "new table groupno:" + group);
            	sLsTables = theGlobalParam.getLsTablesByGroup(group);
            	Log.i(TAG, "new table sLsTables size:" + sLsTables.size());
            }
    		// This call closes with mode 1, while cancelTable passes 2.
    		theDataDealHelper.closeTable(opdevice, sLsTables, orderid, tableid, 1,"room","");

			// The finish message carries the group actually used for closing, which may differ
			// from the group received.
			sendFinish(orderid, group, tableid,getJsonString(json, "device_ip"));		

			//上传订单
			theGlobalParam.uploadOrder(context, orderid);

		 	if (theGlobalParam.getFrontway() == 2&&mService!=null&&orderFragmentActivity!=null) {
				orderFragmentActivity.finishTable(json);
			}
			if (theGlobalParam.getFrontway() == 1&&mService!=null&&mainActivity!=null) {				
					mainActivity.finishTable(json);				
			}


	 	}

    /**
     * Publishes OnFinishTable with order, group and table. The logon value first put under method
     * is replaced by the later addProperty.
     */
    public void sendFinish(String orderId,int groupNo,int tableId,String ip){
        Log.i(TAG, "sendFinish");
        JsonObject json=new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip",theGlobalParam.getLocalIP()+"");
        json.addProperty("method","logon");
        json.addProperty("orderid",orderId);
        json.addProperty("group",groupNo);
        json.addProperty("tableId",tableId);
        json.addProperty("directTo", "main");
        json.addProperty("method", "OnFinishTable");
        Log.i(TAG, "json:" + json.toString());
        sendToMqtt(json);
    }

    /**
     * 分單
     * @param json
     */
    public void splitBill(JsonObject json) {
        // Records a split payment as an OrderSplit row, after storing opdiscount on the order. It
        // then publishes OnSplitBill with the order id and the highest split number now stored.
        Log.i(TAG, "splitBill::" + json.toString());

        // deviceid is read and discarded, so it must still be present.
        json.get("deviceid").getAsString();
        int opdiscount = json.get("opdiscount").getAsInt();
        String orderid = json.get("orderid").getAsString();
        dbManager.updateOrderPay_discount(orderid, opdiscount);

        OrderSplit osplit = new OrderSplit();
        osplit.setM_change(json.get("change").getAsBigDecimal());
        String shouldDishes = json.get("dishidstrs").getAsString();
        osplit.setM_dish_idstrs(shouldDishes);
        //如果是帶着单子过来的，先把单子的拆單狀態置為false
        if (shouldDishes != null && shouldDishes.length() > 0) {
            String[] arr = shouldDishes.split(",");
            for (String s : arr) {
                String tmparr[] = s.split(":");
                if (Integer.parseInt(tmparr[1]) == 1) {
                    dbManager.updateOrderDetail_splitnum(Integer.parseInt(tmparr[0]), orderid);
                }
            }

        }
        String memberid = "";
        // memberid must be present. JSON null leaves it empty.
        if (!json.get("memberid").isJsonNull()) {
            memberid = json.get("memberid").getAsString();
        }
        osplit.setMembership_id(memberid);
        osplit.setM_ordertime(json.get("ordertime").getAsString());
        osplit.setM_payway(json.get("payway").getAsString());
        osplit.setM_dishprice(json.get("dishprice").getAsBigDecimal());
        osplit.setM_personnum(json.get("personnum").getAsInt());
        osplit.setM_price(json.get("price").getAsBigDecimal());
        osplit.setM_serviceprice(json.get("serviceprice").getAsBigDecimal());
        osplit.setM_tips(json.get("tips").getAsBigDecimal());
        osplit.setM_totaldue(json.get("totaldue").getAsBigDecimal());
        osplit.setM_vatprice(json.get("vatprice").getAsBigDecimal());
        osplit.setM_order_id(orderid);
        osplit.setCoupon(json.get("coupon").getAsBigDecimal());
        osplit.setPoint(json.get("point").getAsInt());
        dbManager.addOrderSplit(osplit);

        // The stored splits are only written to the log.
        List<OrderSplit> ls = dbView.queryOrderSplit(orderid);
        for (OrderSplit os : ls) {
            Log.i(TAG, "splitBill::" + os.getM_numst());
        }

        // numst is the highest split number for the order, which includes the row just added.
        int numst = dbView.GetMaxOrderSplitNum(orderid);
        JsonObject json2 = new JsonObject();
        json2.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json2.addProperty("device_ip", theGlobalParam.getLocalIP() + "");
        json2.addProperty("method", "OnSplitBill");
        json2.addProperty("orderId", orderid);
        json2.addProperty("numst", numst);
        json2.addProperty("directTo", "main");
        Log.i(TAG, "json2:" + json2.toString());
        sendToMqtt(json2);
    }

    /**
     * 打印账单信息
     * @param json
     */
    public void PrintBillMessage(JsonObject json){
        // Stores the discounts from a bill print request, then prints. menu is JSON array text
        // whose objects give menuNum and an integer discount_real per line; info is JSON object
        // text with the order-level discount. Printing happens only for a printer found by printid
        // with mode 1, but the discounts are saved either way.
        Log.i(TAG, "PrintBillMessage:" + json);
        //根据打印机ID找到是哪家打印机
        int printid=json.get("printid").getAsInt();
        Printer p = theGlobalParam.GetPirnterById(printid);
        String menu_str = getJsonString(json, "menu");
        JsonArray menuArr = parseJsonArray(menu_str);
        Log.i(TAG, "MENU SIZE:" + menuArr.size());
        //将订单信息里的discount_real真实折扣存好
        Iterator<JsonElement> iter = menuArr.iterator();
        while (iter.hasNext()) {
            JsonObject menuItemObj = (JsonObject)iter.next();
            // Each menu object needs both keys. discount_real is read as an int here, while the
            // order-level one below is a BigDecimal.
            int discount_real = menuItemObj.get("discount_real").getAsInt();
            int menuNum = menuItemObj.get("menuNum").getAsInt();
            Log.i(TAG, "menuNum:" + menuNum + "discount_real:" + discount_real);
            dbManager.updateOrderDetail_discount(menuNum, discount_real);
        }
        //將手機端顯示的折扣数据存好
        String info_str = getJsonString(json, "info");
        // info must be an object with orderid. Its other discount fields default to "" or 0
        // through the helpers.
        JsonObject menuObj = parseJsonObject(info_str);
        String orderid = menuObj.get("orderid").getAsString();
        Log.i(TAG, "orderid:" + orderid);
        String coupon_name = getJsonString(menuObj, "coupon_name");
        BigDecimal coupon = getJsonBigDecimal(menuObj, "coupon");
        int  intdiscount = getJsonInt(menuObj, "intdiscount");
        String discount_type = getJsonString(menuObj, "discount_type");
        String remark = getJsonString(menuObj, "remark");
        BigDecimal discount_real = getJsonBigDecimal(menuObj, "discount_real");

        dbManager.updateOrederPay_discount(orderid, discount_type, intdiscount, discount_real,
                coupon, coupon_name, remark);
        if (p!=null&& p.getMode()==1) {
            Log.i(TAG, "start to print bill ");
            Log.i(TAG, "menuObj:" + menuObj.toString());
            //这里需要判断是否是外卖外带类型的订单，如果是的话，需要把外卖类型放进info再发给打印端
            boolean isquick = menuObj.get("isquick").getAsBoolean();
            if (isquick) {
                // On quick bills the table name becomes GlobalParam's current food code, the value
                // that PrintKitchenMessage's quick-way branch stores.
                String tablename = theGlobalParam.getFoodcode();
                Log.i(TAG, "tablename:" + tablename);
                menuObj.addProperty("tablename", tablename);
            }
            theGlobalParam.sendPrintBillMessage(json.get("deviceId").getAsString(), printid,
                    json.get("printway").getAsString(), menuObj, menuArr,
                    json.get("printnumber").getAsInt(), 0);
        }
    }

    /**
     * 打开钱箱
     * @param json
     */
    public void openCashMessage(JsonObject json){
        // Opens the cash drawer only through a printer found by printid with mode 1; otherwise it
        // only logs. deviceId and foot are passed through unchanged.
        Log.i(TAG, "onOpenCashMessage::::" + json.toString());
        //根据打印机ID找到是哪家打印机
        int printid=json.get("printid").getAsInt();
        Printer p = theGlobalParam.GetPirnterById(printid);
        Log.i(TAG, "onOpenCashMessage:: p.getMode() ::" + (p != null ? p.getMode() : null));
        if (p!=null&& p.getMode()==1) {
            theGlobalParam.sendOpenCashDrawerMessage(json.get("deviceId").getAsString(),
                    json.get("printid").getAsInt(), json.get("foot").getAsInt());

        }
    }

    /**
     * Answers a bill request for an order. With getOrderIdValue -1 it does nothing. Otherwise it
     * updates the in-memory order status and publishes OnReadyBill.
     */
    public void readyBill(JsonObject json){
        Log.i(TAG, "readyBill::" + json.toString());
        //请求结账单
        String devicecode = json.get("deviceid").getAsString();
        int tableid = json.get("tableId").getAsInt();
        String orderid = json.get("orderId").getAsString();
        int orderstatus = json.get("orderstatus").getAsInt();
        // splitdish is an int on the wire: 1 becomes true and any other value false.
        int splitdish = json.get("splitdish").getAsInt();

        //自己建单，不需要更新订单數據
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            return;
        }
        sendReadyBill(devicecode, tableid, orderid, orderstatus, splitdish == 1,
                getJsonString(json, "device_ip"));
    }

    /**
     * Only GlobalParam's copy of the table's status is updated; nothing is written to the DB here.
     * splitdish goes back out as 1 or 0.
     */
    public void sendReadyBill(String did,int tableId,String orderId,int orderstatus,boolean splitdish,String ip){
        Log.i(TAG, "sendReadyBill");

        theGlobalParam.UpdateTableOrderStatus(tableId,orderId,orderstatus);
        JsonObject json=new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("tableId",tableId);
        json.addProperty("orderId",orderId);
        json.addProperty("orderstatus",orderstatus);
        json.addProperty("splitdish",splitdish ? 1 : 0);
        json.addProperty("directTo", "main");
        json.addProperty("method", "OnReadyBill");
        Log.i(TAG, "json:" + json.toString());
        sendToMqtt(json);
    }

    /**
     * 解散桌位
     * @param json
     */
    public void cancelTable(JsonObject json) {
        // Dissolves a table without payment. It clears the accounting flag and finds the group's
        // tables, falling back to the table's DB group. It then stores the sender's device_id on
        // the order, builds a cancel remark, closes the tables in mode 2, publishes the cancel
        // messages, uploads the order and forwards the message to the activity for the current
        // frontway.
        Log.i(TAG, "cancelTable:" + json.toString());
        String device_id = getJsonString(json, "device_id");
        String device_ip = getJsonString(json, "device_ip");
        String opdevice = "";
        String orderId=json.get("orderid").getAsString();
        // deviceid and group are sent as text and parsed, so non-numeric text throws.
        int tableId = Integer.parseInt(json.get("deviceid").getAsString());
        int groupno = Integer.parseInt(json.get("group").getAsString());

        String remark=json.get("remark").getAsString();
        String staff_name = "";
        // staff_name is optional. Without it the remark has only the reason part.
        if (json.has("staff_name")) {
            staff_name = json.get("staff_name").getAsString();
        }
        Log.i("cancelTable","orderId="+orderId+",tableId="+tableId+",groupno="+groupno + ";staff_name:" + staff_name);
        theGlobalParam.setIsAccounting(false);
        List<Table> sLsTables = theGlobalParam.getLsTablesByGroup(groupno);

        if (sLsTables == null || sLsTables.size() <= 0) {
            //因為从PC端过来的tableId，是桌位ID，这里要根据桌位Id找到对应的分组
            Table newTable = dbView.queryTableById(tableId);
            groupno = newTable.getM_tablegroup();
            Log.i(TAG, "new table groupno:" + groupno);
            sLsTables = theGlobalParam.getLsTablesByGroup(groupno);
            Log.i(TAG, "new table sLsTables size:" + sLsTables.size());
        }

        dbManager.updateOrderPay_deviceId(orderId, device_id);
        String cancel_remark = "";
        // The remark is the staff label, the name and "; ", followed by the reason label and the
        // remark. Both labels come from string resources.
        if (!staff_name.isEmpty()) {
            cancel_remark += GlobalParam.getContext().getResources().getString(R.string.cancel_order_staff) +
                    staff_name + "; ";
        }
        cancel_remark += GlobalParam.getContext().getString(R.string.cancel_reason) + remark;
        Log.i(TAG, "cancel_remark:" + cancel_remark);
        theDataDealHelper.closeTable(opdevice, sLsTables, orderId, tableId, 2, "room",
                cancel_remark);
        // groupno may have been replaced by the fallback above, so the published group matches the
        // group that was closed.
        sendCancelTable(orderId, groupno + "", tableId + "", device_ip);
        Log.i("cancelTable",json.toString());
        theGlobalParam.uploadOrder(context, orderId);

        if (theGlobalParam.getFrontway() == 2 && mService != null) {
            if (orderFragmentActivity != null) {
                // 通知点餐端更新台位信息
                orderFragmentActivity.CancelTable(json);
            }
        }

        if (theGlobalParam.getFrontway() == 1 && mService != null) {
            if (mainActivity != null) {
                // 通知收银端更新台位信息
                mainActivity.cancelTable(json);
            }
        }
    }

    /**
     * Publishes two messages: OnCancelTable with the order, group and table as text, then
     * OnReadyBill for the same order with orderstatus 3.
     */
    public void sendCancelTable(String orderId,String groupNo,String tableId,String ip){
        JsonObject json=new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("orderid",orderId);
        json.addProperty("group",groupNo);
        json.addProperty("tableId",tableId);
        json.addProperty("directTo", "main");
        json.addProperty("method", "OnCancelTable");
        Log.i(TAG, "json:" + json.toString());

        sendToMqtt(json);

        JsonObject json2=new JsonObject();
        json2.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json2.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json2.addProperty("tableId",tableId);
        json2.addProperty("orderId",orderId);
        json2.addProperty("orderstatus",3);
        json2.addProperty("directTo", "main");
        json2.addProperty("method", "OnReadyBill");
        Log.i(TAG, "json2:" + json2.toString());
        sendToMqtt(json2);
    }

    /**
     * 退菜
     * @param json
     */
    public void RetreatOrder(JsonObject json) {
        // Marks a line that was already sent as returned. For -1 orders it only broadcasts.
        // Otherwise it finds the line and prints a return slip to the kitchen, one per member for
        // a combo parent. A returned combo member turns its set back into plain lines. The method
        // then stores staff, status 355 and the reason on the row, broadcasts, and forwards to the
        // fragment when frontway is 2.
        Log.i(TAG, "RetreatOrder:" + json.toString());
        String devicecode = json.get("devicecode").getAsString();

        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        String reason = json.get("reason").getAsString();
        int seq = json.get("seq").getAsInt();
        // staff_name is optional and "" when absent. An empty one skips the staff write below.
        String staff_name = getJsonString(json, "staff_name");
        Log.i(TAG, "staff_name:" + staff_name);

        //之前还没有过单子，自己建单，就是普通的更新订单數據
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            Log.i(TAG, "通知其他設備更新訂單數據：sendPrintOrder");
            sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());
            return;
        }

        // num is the row key from order, dish and seq. Both the row and the order's pay record
        // must be found for any slip to print.
        int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        OrderDetail orderdetail = dbView.querySingleOrderDetailByNum(num);
        OrderPay orderPay = dbView.querySingleOrderPay(orderid);
        if (orderdetail != null && orderPay != null) {
            int pid=orderdetail.getDish_printid();//得到這道菜走哪台打印機
            String tablename = orderPay.getTable_name();
            // The table name comes from the pay record, otherwise from the tables by id, otherwise
            // "".
            if (tablename == null || tablename.isEmpty()) {
                tablename = dbView.getTableNameById(orderPay.getTable_id());
            }
            if (tablename == null) {
                tablename = "";
            }
            Log.i(TAG, "tablename:" + tablename);
            int dish_id = orderdetail.getDish_id();
            // A dish id of -1 marks a combo parent. Its members share the parent's md5_sign, and
            // each member gets its own slip on that member's printer.
            if (dish_id == -1) {
                List<OrderDetail> comboOrderList= dbView.queryComboOrderDetailByMd5(orderid,
                        orderdetail.getMd5_sign());
                if (comboOrderList!=null){
                    Log.i(TAG, "comboOrderList size:" + comboOrderList.size());
                    for (OrderDetail od : comboOrderList) {
                        pid = od.getDish_printid();
                        JsonArray ja=new JsonArray();
                        JsonObject tmpobj = new JsonObject();
                        tmpobj.addProperty("addtions", "");
                        String memo = "(" + context.getString(R.string.canclebillStr) + ")";
                        tmpobj.addProperty("memo", memo);
                        // A null reason goes out as an empty chase line.
                        String chase = reason == null ?  "" : reason;
                        tmpobj.addProperty("chase", chase);
                        tmpobj.addProperty("number", od.getNumber());

                        //拆單後重新訂單，如果是選中的服務員菜，可能分單里顯示的是原來的菜，這里就需要根据分單里菜的ID，和分語言去查找對應的菜
                        Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), od.getDish_id());
                        String print_title="";
                        // The title prefers the dish's print name, then its menu name, then the
                        // name stored on the line.
                        if (dish.getPrint_name() != null && !dish.getPrint_name().isEmpty()) {
                            print_title = dish.getPrint_name();
                        } else if (dish.getDish_name() != null && !dish.getDish_name().isEmpty()) {
                            print_title = dish.getDish_name();
                        } else if (od.getDish_name() != null && !od.getDish_name().isEmpty()) {
                            print_title = od.getDish_name();
                        }
                        Log.i(TAG, "print_title:" + print_title + ";" + od.getDish_name());

                        tmpobj.addProperty("title", print_title);
                        tmpobj.addProperty("price",od.getPrice() + "");
                        Log.i(TAG, "tmpobj:" + tmpobj.toString());
                        ja.add(tmpobj);
                        // With the print-dish-name setting at 1 the menu name is added as well.
                        // The object is already in the array, and the addition still reaches the
                        // printer.
                        if (theGlobalParam.getUiSet().getPrint_dishname() == 1) {
                            Log.i(TAG, "print dish name");
                            tmpobj.addProperty("dish_name", dish.getDish_name());
                        }

                        theGlobalParam.sendPrintKitchenMessage("", pid, "order", "", false,
                                tablename, staff_name, 1, ja, 0, "");
                        // The staff write targets the parent row num on each pass, not the
                        // member's row.
                        dbManager.updateOrderDetail_staff(num, staff_name);
                    }
                }

            } else {
                // Returning a combo member dissolves its set. The parent row (-1) is deleted and
                // every other member becomes a plain dish. The member's stored dish price becomes
                // the menu price, but its total comes from its previous stored price: (price +
                // additions + extra) × number, e.g. (8 + 1 + 0.5) × 2 = 19.
                if (orderdetail.getIs_combo() == 1) {
                    String parent_md5 = orderdetail.getParent_md5();
                    if (parent_md5 != null && !parent_md5.isEmpty()) {
                        List<OrderDetail> comboOrderList= dbView.queryComboOrderDetailByMd5(orderid,
                                parent_md5);
                        if (comboOrderList!=null){
                            for (OrderDetail comboOrderDetail : comboOrderList) {
                                if (comboOrderDetail.getDish_id() == -1) {
                                    Log.i(TAG, "is Combo Order,delete it.");
                                    //先删除用于记录套餐父菜品订单，再更新套餐信息
                                    dbManager.deleteOrderDetail(comboOrderDetail.getNum());
                                } else {
                                    Log.i(TAG, "設置為普通訂單");
                                    //将套餐信息置为普通菜品
                                    Dish comboDish = dbView.getDishById(theGlobalParam.getCurlanguage(),
                                            comboOrderDetail.getDish_id());
                                    if (comboDish != null) {
                                        BigDecimal dishPrice = comboDish.getDish_price();
                                        BigDecimal totalprice = comboOrderDetail.getDish_price()
                                                .add(comboOrderDetail.getDish_addition_price())
                                                .add(comboOrderDetail.getExtra_price())
                                                .multiply(new BigDecimal(comboOrderDetail.getNumber()));
                                        dbManager.updateOrderDetail_combo(orderid,
                                                comboOrderDetail.getNum(), 0, dishPrice, totalprice, "");
                                    }
                                }
                            }
                        }
                    }
                }

                JsonArray ja=new JsonArray();
                JsonObject tmpobj = new JsonObject();

                tmpobj.addProperty("addtions", "");

                // The memo shows the localised cancel word in parentheses.
                String memo = "(" + GlobalParam.getContext().getResources().getString(R.string.canclebillStr) + ")";
                tmpobj.addProperty("memo", memo);
                String chase = reason == null ? "" : reason;
                tmpobj.addProperty("chase", chase);

                tmpobj.addProperty("number", orderdetail.getNumber());

                //拆單後重新訂單，如果是選中的服務員菜，可能分單里顯示的是原來的菜，這里就需要根据分單里菜的ID，和分語言去查找對應的菜
                Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), orderdetail.getDish_id());
                String print_title = "";
                if (dish != null && dish.getPrint_name() != null && !dish.getPrint_name().isEmpty()) {
                    print_title = dish.getPrint_name();
                } else if (dish != null && dish.getDish_name() != null && !dish.getDish_name().isEmpty()) {
                    print_title = dish.getDish_name();
                } else if (orderdetail.getDish_name() != null && !orderdetail.getDish_name().isEmpty()) {
                    print_title = orderdetail.getDish_name();
                }
                Log.i(TAG, "print_title:" + print_title + ";" + orderdetail.getDish_name());

                tmpobj.addProperty("title",print_title);

                tmpobj.addProperty("price",orderdetail.getPrice()+"");
                Log.i(TAG, "tmpobj:" + tmpobj.toString());
                ja.add(tmpobj);

                if (theGlobalParam.getUiSet().getPrint_dishname() == 1) {
                    Log.i(TAG, "print dish name");
                    tmpobj.addProperty("dish_name", dish != null ? dish.getDish_name() : orderdetail.getDish_name());
                }
                // The slip goes to the returned line's own printer, with 1 passed as the quantity
                // argument.
                theGlobalParam.sendPrintKitchenMessage("", pid, "order", "", false, tablename,
                            staff_name, 1, ja, 0, "");
            }
        }

        if (!staff_name.isEmpty()) {
            dbManager.updateOrderDetail_staff(num, staff_name);
        }
        // This write runs whether or not the row and the pay record were found above.
        dbManager.updateOrderDetail_reasonAndStatus(num, 355, reason);

        Log.i(TAG, "通知其他設備更新訂單數據：sendPrintOrder");
        // devicecode is the table id and must be int text.
        sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());

        if (theGlobalParam.getFrontway() == 2 && mService != null) {
            if (orderFragmentActivity != null) {
                // 通知点餐端更新退菜信息
                orderFragmentActivity.clientOrder(json);
            }
        }
    }

    //更新菜品状态：devicecode, orderid, dishid, status, seq
    public void LabelOrder(JsonObject json) {

        // All five fields are required. A missing key throws at its json.get call.
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int status = json.get("status").getAsInt();
        int seq = json.get("seq").getAsInt();

        // When getOrderIdValue returns -1, no local row or table is touched, but other devices are
        // still told to refresh.
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            Log.i(TAG, "通知其他設備更新訂單數據：sendPrintOrder");
            // devicecode is parsed with Integer.parseInt, so a non-numeric value throws here.
            sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());
            return;
        }

        // num is the detail row key found from order, dish and seq. The status update is applied
        // to that row.
        int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        dbManager.updateOrderDetail_status(num, status);
        //更新台位状态
        int tableid = dbView.GetTableIdByOrder(orderid);
        // This handler sets table order status 4, while PrintOrder sets 3.
        dbManager.updateMyTableOrderStatus(tableid, 4);
        Log.i(TAG, "通知其他設備更新訂單數據：sendPrintOrder");
        sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());

        // The front activity is forwarded to only when frontway is 2 and both mService and the
        // activity are set.
        if (theGlobalParam.getFrontway() == 2 && mService != null && orderFragmentActivity != null) {
            orderFragmentActivity.clientOrder(json);
        }


    }

    //下单打印：orderid, deviceid(台位), printway, staff, 可选 device / device_id
    public void PrintOrder(JsonObject json) {


        Log.i(TAG, "PrintOrder,json:" + json);

        String opdevice = "";
        String orderId = json.get("orderid").getAsString();
        String tableId = json.get("deviceid").getAsString();
        // printway is read only so that its absence throws. The value is not used.
        json.get("printway").getAsInt();
        String staffid = json.get("staff").getAsString();


        String device = "";
        if(json.has("device")){
            device = json.get("device").getAsString();
        }

        String device_id = "";
        if(json.has("device_id")){
            device_id = json.get("device_id").getAsString();
        }
        Log.i(TAG, "device:"+device+";device_id:"+device_id);
        // With a device given, only pending lines (status 0) for that device form a new group
        // labelled "waiter". device_id is "" when absent.
        if(!device.isEmpty()){
            List<OrderDetail> mylsorderdetail = new ArrayList<>();
            // For the device filter below, each pending line must have a non-null device for the
            // equals call.
            List<OrderDetail> lsOrderDetails = dbView.querySelfOrderDetail(orderId);
            for(int i =0;i<lsOrderDetails.size();i++){
                OrderDetail orderDetail = lsOrderDetails.get(i);
                if(orderDetail.getStatus()==0 ){
                    if(orderDetail.getDevice().equals(device)){//处理打印指定部门Device的订单
                        mylsorderdetail.add(orderDetail);
                    }
                }

            }
            if(mylsorderdetail.size() > 0){ //处理打印指定部门Device的订单
                addOrderGroup(mylsorderdetail,orderId,"waiter",device_id);
            }
        }

        // Staff, pay status 1 and table status 3 are written before pending lines get the current
        // time in "yyyy-MM-dd HH:mm:ss" form.
        dbManager.updateOrderDetailAll_staff(staffid, orderId);
        dbManager.updateOrderPay_status(orderId, 1);
        //更新台位状态
        dbManager.updateMyTableOrderStatus(Integer.parseInt(tableId), 3);
        //更新点菜时间
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ordertime = sdf2.format(curDate);
        dbManager.updateOrderDetail_statusbystatus(orderId,ordertime);
        // The global print flag is cleared after the order writes above.
        theGlobalParam.setIsPrint(false);
        Log.i(TAG, "通知其他設備更新訂單數據：sendPrintOrder");
        // The table id is passed where LabelOrder passes devicecode, so deviceid must parse as an
        // int.
        sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(tableId), theGlobalParam.getTheAndroidId());
        dbManager.addSystemLog(UtilHelper.GenSystemLogString("Print item", tableId + ";" + orderId + ";", opdevice, ""));
        if (theGlobalParam.getFrontway() == 2 && mService != null && orderFragmentActivity != null) {
            orderFragmentActivity.PrintOrder(json);
        }


    }
    /**
     * Returns 0 and writes nothing for an empty list. The random id is redrawn at most five times
     * while it already exists, and the last draw is used either way.
     */
    private int addOrderGroup(List<OrderDetail> mylsorderdetail,String orderId,String devcie,String device_id){
        int curGroupId = 0;

        Log.i(TAG,"addOrderGroup @ DeviceOrderService");
        if(mylsorderdetail.size() > 0) {
            // checkOrderGroupId returning true means the id is already taken, which triggers a
            // redraw.
            curGroupId = theGlobalParam.getRandNumber();
            int tryI = 0;
            //设置orderGroupId
            while (tryI < 5 && dbView.checkOrderGroupId(curGroupId)) {
                curGroupId = theGlobalParam.getRandNumber();
                tryI++;
            }
            Log.i(TAG,"curGroupId:"+curGroupId);
            String date_time = theGlobalParam.getNowTime();
            OrderGroup orderGroup = new OrderGroup();
            orderGroup.setGroupid(curGroupId);
            // The group's time comes from GlobalParam's clock rather than the message.
            orderGroup.setDate_time(date_time);
            orderGroup.setDevice(devcie);
            orderGroup.setDevice_id(device_id);
            orderGroup.setOrder_id(orderId);
            Log.i(TAG,"orderId:"+orderId);

            dbManager.addOrderGroup(orderGroup);
            // Each detail is tied to the group by orderId plus seq.
            for (OrderDetail od : mylsorderdetail) {
                dbManager.updateOrderDetail_groupid(orderId, od.getSeq(), curGroupId);
            }
        }
        return curGroupId;
    }

    //厨房单打印：printid, company, table, isquickway, staff, personnum, menu, printtype, order_code
    public void PrintKitchenMessage(JsonObject json){

        Log.i(TAG,"PrintKitchenMessage:" + json.toString());
        boolean isQuickWay = false;
        // isquickway is optional; missing or JSON null counts as false.
        if(json.has("isquickway") && !json.get("isquickway").isJsonNull()  ) isQuickWay = json.get("isquickway").getAsBoolean();
        // printid is required. p may be null, which blocks only the final main-printer send.
        int printid = json.get("printid").getAsInt();
        Printer p = theGlobalParam.GetPirnterById(printid);


        String order_code = "";
        if(json.has("order_code") && !json.get("order_code").isJsonNull()){
            order_code = json.get("order_code").getAsString();
            if(null == order_code) order_code = "";
        }
        Log.i(TAG,"order_code:" + order_code);

        int printtype = -1;
        // printtype is -1 when the message omits it.
        if(json.has("printtype") )   printtype = json.get("printtype").getAsInt();
        Log.i(TAG,"printtype:" + printtype);


        // table is required and is the name printed unless the quick-way branch replaces it.
        String tablename = json.get("table").getAsString();
        // With no order_code, a table name that splits into exactly two parts on "-" supplies it.
        // For example, "A12 - 5" gives "A12". Names with no dash or several dashes leave it empty.
        if (order_code.isEmpty() && tablename != null && !tablename.isEmpty()) {
            String[] tableNameArr = tablename.split("-");
            Log.i(TAG,"tableNameArr.length:" + tableNameArr.length);
            if (tableNameArr.length == 2) {
                order_code = tableNameArr[0].trim();
            }
            Log.i(TAG,"get order code:" + order_code);
        }
        // Quick-way orders take the next counter value from settings, padded to three digits: 7
        // becomes "007", 42 becomes "042", 123 stays "123". That value replaces the table name,
        // and the counter is saved only after this.
        if (isQuickWay) {
            int foodcode = DataUtil.getSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode");
            foodcode += 1;
            Log.i(TAG,"new foodcode:" + foodcode + ";old foodcode:" + DataUtil.getSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode"));
            String foodcode_str = "";
            if (foodcode < 10) {
                foodcode_str = "00" + foodcode;
            } else if (foodcode < 100) {
                foodcode_str = "0" + foodcode;
            } else {
                foodcode_str = "" + foodcode;
            }
            theGlobalParam.setFoodcode(foodcode_str);
            tablename = foodcode_str;
            Log.i(TAG,"new table name is :" + tablename);
            DataUtil.setSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode", foodcode);
        }
        String menuStr = getJsonString(json, "menu");
        // menu must be JSON array text. Other text throws, and an element that is not an object
        // fails the cast below.
        JsonArray menu = parseJsonArray(menuStr);

        JsonArray newMenu = new JsonArray();

        Log.i(TAG,"menu:" + menu.toString());
        //检查处理多种选项打印的处理
        if(menu != null && menu.size() > 0){
            Iterator<JsonElement> iter = menu.iterator();
            while(iter.hasNext()){
                JsonObject menuObj = (JsonObject) iter.next();
                Log.i(TAG,"menuObj:" + menuObj.toString());
                // Additions are converted to print text in place before any branching, so the
                // multi-print copies and newMenu both carry the converted text.
                String addtions = menuObj.get("addtions").getAsString();
                addtions = theGlobalParam.getAddtionPrintContent(addtions);
                menuObj.addProperty("addtions",addtions);
                Log.i(TAG,"menuObj addtions:" + addtions);
                // Lines without a positive dish_id go to the main printer unchanged.
                if(!menuObj.has("dish_id")){  //处理兼容的数据处理
                    newMenu.add(menuObj);
                    continue;
                }
                int dish_id = menuObj.get("dish_id").getAsInt();
                Log.i(TAG,"dish_id:" + dish_id);
                if(dish_id <= 0) {//处理兼容的数据处理
                    newMenu.add(menuObj);
                    continue;
                }

                // The dish is looked up in the system language here, while the return and delete
                // slips use the current language.
                Dish dish = dbView.getDishById(theGlobalParam.getSystemLanguage(), dish_id);

                // A dish_id that no longer resolves to a dish is dropped from every printer.
                if(dish == null) continue;
                Log.i(TAG, "检查是否有多种选项打印:"+dish.getIs_multprint());

                // For multi-print dishes, each object in multprint_item becomes its own line with
                // title set to item_name, grouped by printer_id (0 when absent). Each printer gets
                // one send, and the dish is not added to newMenu, so the main printer never gets
                // it.
                if(dish.getIs_multprint() ==  1 ){ //多种打印处理
                    Log.i(TAG,"Is_multprint:" + dish.getIs_multprint() + ";multprint_type:" + dish.getMultprint_type() + ";multprint_item:" + dish.getMultprint_item());
                    int multprint_type = dish.getMultprint_type();
                    String multprint_item = dish.getMultprint_item();
                    // An empty multprint_item falls back to the main printer.
                    if(null == multprint_item || multprint_item.isEmpty()) { //兜底处理
                        newMenu.add(menuObj);
                        continue;
                    }

                    JsonParser jsonParser = new JsonParser();
                    // multprint_item must be a JSON array. For example,
                    // [{"item_name":"Soup","printer_id":3},{"item_name":"Bread","printer_id":3}]
                    // gives one send to printer 3 with two lines titled Soup and Bread.
                    JsonElement element = jsonParser.parse(multprint_item).getAsJsonArray();

                    List<Integer> printerIds = new ArrayList<>();
                    Map<Integer,JsonArray> jarrMultprintList = new HashMap<>();
                    if(null != element){  //按打印机分组菜品项目
                        JsonArray multprint_item_arr = element.getAsJsonArray();

                        Log.i(TAG,"multprint_item_arr size:" + multprint_item_arr.size());

                        Iterator<JsonElement> iter2 = multprint_item_arr.iterator();
                        while(iter2.hasNext()){
                            JsonObject jsonObject = (JsonObject) iter2.next();
                            if(null == jsonObject || jsonObject.isJsonNull()) continue;
                                // Each copy needs chase, memo, number, dish_name and price on the
                                // source line; a missing one throws.
                                JsonObject tmpobj3 =  new JsonObject();
                                tmpobj3.addProperty("addtions",menuObj.get("addtions").getAsString());
                                tmpobj3.addProperty("chase",menuObj.get("chase").getAsString());
                                tmpobj3.addProperty("memo",menuObj.get("memo").getAsString());
                                tmpobj3.addProperty("number",menuObj.get("number").getAsString());
                                tmpobj3.addProperty("dish_name",menuObj.get("dish_name").getAsString());
                                tmpobj3.addProperty("price",menuObj.get("price").getAsString());

                                String item_name = "";
                                if(jsonObject.has("item_name"))item_name =jsonObject.get("item_name").getAsString();
                                int printer_id = 0;
                                if(jsonObject.has("printer_id"))printer_id = jsonObject.get("printer_id").getAsInt();
                                if(!printerIds.contains(printer_id)) printerIds.add(printer_id);
                                if(tmpobj3.has("title")) {
                                    Log.i(TAG,"tmpobj2 title:" + tmpobj3.get("title").getAsString());
                                    tmpobj3.remove("title");
                                }
                                tmpobj3.addProperty("title",item_name );

                                Log.i(TAG,"item_name:"+item_name+ ";" + tmpobj3.get("title").getAsString() + ";printer_id:" + printer_id);
                                JsonArray tmpJsonArray = null;
                                if(null == (tmpJsonArray = jarrMultprintList.get(printer_id))){
                                    tmpJsonArray = new JsonArray();
                                }
                                tmpJsonArray.add(tmpobj3);
                                jarrMultprintList.put(printer_id,tmpJsonArray);
                            }

                        Log.i(TAG,"jarrMultprintList:" + jarrMultprintList.size());
                        Iterator<Map.Entry<Integer,JsonArray>> iterator = jarrMultprintList.entrySet().iterator();
                        String ptypestr = "order";//默认按订单打印
                        int takeorder = 0;
                        // HashMap order decides which printer gets its send first, so the send
                        // order need not follow the item order.
                        while(iterator.hasNext()){
                            Map.Entry<Integer,JsonArray> entry = iterator.next();
                            int printer_id = entry.getKey();
                            JsonArray tmpJsonArray = entry.getValue();
                            int print_type = 1;
                            // multprint_type 1 sends print_type 0; any other value sends 1. The
                            // quick-way flag comes from the global setting, not from this message.
                            if(multprint_type== 1 ) print_type = 0;
                            Log.i(TAG,"printer_id:" + printer_id + ";print_type:" + print_type + ";tmpJsonArray:" + tmpJsonArray.toString());
                            // company, staff and personnum must be present. The "order" type and
                            // takeorder 0 are fixed for these sends.
                            theGlobalParam.sendPrintKitchenMessage("",printer_id,ptypestr,
                                    json.get("company").getAsString(),theGlobalParam.isIsquickway()  //要取全局的（前台）
                                    ,tablename,json.get("staff").getAsString(),json.get("personnum").getAsInt(),
                                    tmpJsonArray,takeorder,order_code,print_type);
                        }
                    }else{
                        newMenu.add(menuObj);
                    }
                }else{
                    newMenu.add(menuObj);
                }
            }
            Log.i(TAG,"newMenu size:" + newMenu.size());
            // The main send happens only when newMenu has lines and the printer is in mode 1.
            // Otherwise it is only logged.
            if(newMenu.size() > 0 ){
                Log.i(TAG,"ready send to printer.");
                //发送打印
                if (p != null && p.getMode() == 1) {
                    Log.i(TAG,"ready send to printer2.");
                    // deviceId, printid, printway, company, staff and personnum are required for
                    // this send.
                    theGlobalParam.sendPrintKitchenMessage(json.get("deviceId").getAsString(),json.get("printid").getAsInt(),json.get("printway").getAsString(),
                            json.get("company").getAsString()
                            ,isQuickWay,tablename,json.get("staff").getAsString(),json.get("personnum").getAsInt(),
                            newMenu,0,order_code,printtype);
                }else{
                    Log.i(TAG,"use sendPrintKitchenMessage method.");
                }
            }
        }
    }

    public void PrintMessage(JsonObject json){

        Log.i(TAG,"PrintMessage:" + json.toString());
        int printid = json.get("printid").getAsInt();
        Printer p = theGlobalParam.GetPirnterById(printid);
        // Printers in mode 1 go through the global sender. All others go to the local
        // sendPrintMessage, which only logs.
        if (p != null && p.getMode() == 1) {
            theGlobalParam.sendPrintMessage(json.get("deviceId").getAsString(),json.get("printid").getAsInt(),json.get("printway").getAsString(),
                    json.get("printmsg").getAsString());
        }else{
            sendPrintMessage(json.get("deviceId").getAsString(),json.get("printid").getAsInt(),json.get("printway").getAsString(),
                    json.get("printmsg").getAsString());
        }
    }

    public void sendPrintMessage(String deviceid, int pid, String way, String content){
        Log.i(TAG,"sendPrintMessage" + pid);
        Log.i(TAG,"sendPrintMessage" + pid);
    }

    /**
     * A groupid of -1 is resolved by groupOrder as a 1-based position in the group list:
     * groupOrder 2 picks the second group. If no group matches, it stays -1 and every line prints.
     */
    public void printOrderGroup(JsonObject json){
        // orderId, tableName, groupid and groupOrder are all required keys.
        Log.i(TAG,"printOrderGroup");
        String orderId = json.get("orderId").getAsString();
        String tableName = json.get("tableName").getAsString();
        int groupid = json.get("groupid").getAsInt();
        int groupOrder = json.get("groupOrder").getAsInt();
        if(groupid == -1){
            List<OrderGroup> lsOrderGroup =  dbView.getOrderGroupList(orderId);
            if(lsOrderGroup != null) {
                int index = 1;
                for(OrderGroup orderGroup:lsOrderGroup){
                    Log.i(TAG,"device:"+orderGroup.getDevice()+";index:" + index + ";groupOrder:"+groupOrder);
                    if(index == groupOrder) {
                        groupid = orderGroup.getGroupid();
                        break;
                    }

                    index++;
                }
            }
        }
        Log.i(TAG,"groupid:"+groupid);

        List<OrderDetail> orderDetail = dbView.querySelfOrderDetailCombo(orderId);
        JsonArray jarr = new JsonArray();
        if(null != orderDetail) {
            //组装数据
            for(OrderDetail orderdetail:orderDetail){
                Log.i(TAG,"orderdetail ordergroup:"+orderdetail.getOrdergroup() + ";groupid:"+groupid);
                // The filter applies only to a positive groupid. Zero or -1 keeps all lines.
                if( orderdetail.getOrdergroup() != groupid && groupid > 0) continue;// 只打印该分组的记录
                JsonObject tmpobj = new JsonObject();

                    String chasetip = "";

                    tmpobj.addProperty("chase", chasetip);

                    String addtions = "" + orderdetail.getDish_additons();
                    // String concatenation turns missing additions into "null", which is treated
                    // as empty.
                    if (addtions.equals("") | ("" + orderdetail.getDish_additons()).equals("null"))
                        addtions = "";
                    else{
                        addtions = theGlobalParam.getAddtionPrintContent(orderdetail.getDish_additons());
                        Log.i(TAG,"addtions:"+addtions);
                    }

                    tmpobj.addProperty("addtions", addtions);

                    String dishmemo = "";


                    tmpobj.addProperty("memo", dishmemo);
                    // The price is added as a JSON number, unlike the text prices on the return
                    // and delete slips.
                    tmpobj.addProperty("price", orderdetail.getPrice());
                    String dishTitle = orderdetail.getDish_name();
                    // Combo lines are indented with "-  " and show additions in parentheses, for
                    // example "-  Rice(large)". A total is given only when the price is above
                    // zero.
                    if(orderdetail.getIs_combo() == 1){
                        dishTitle = "-  "+dishTitle;
                        // Combo lines need non-null additions here for the isEmpty call.
                        if(!orderdetail.getDish_additons().isEmpty()) dishTitle += "(" + orderdetail.getDish_additons() + ")";
                        tmpobj.addProperty("addtions", "");
                        if(orderdetail.getPrice().compareTo(BigDecimal.ZERO)>0) tmpobj.addProperty("total",""+orderdetail.getPrice());
                        else tmpobj.addProperty("total","");
                    }
                    tmpobj.addProperty("number", orderdetail.getNumber());
                    tmpobj.addProperty("title", dishTitle);
                    jarr.add(tmpobj);


            }
        }
        String print_time = "";

        // Without a matching group, the order start time is used and groupOrder drops to 0.
        OrderGroup orderGroup = dbView.getOrderGroup(orderId, groupid);
        if(orderGroup != null){
            print_time =  orderGroup.getDate_time();
        }else{
            OrderPay orderPay = dbView.querySingleOrderPay(orderId);
            // With no matching group, the order's pay record must exist for the start time.
            print_time =  orderPay.getStart_time();
            groupOrder = 0;
        }
        // The slip goes to GlobalParam's main printer, whatever printers the lines name.
        int pid = theGlobalParam.getMainPrintid();
        String staffname = "";
        JsonObject jo = new JsonObject();
        jo.addProperty("orderid",orderId);
        // Whether a barcode prints comes from the UI settings, not from the message.
        jo.addProperty("print_barcode",theGlobalParam.getUiSet().getPrint_Barcode());
        // This path always sends printway 0 and an empty staff name.
        jo.addProperty("printway",0);
        theGlobalParam.sendPrintOrderGroup(theGlobalParam.getTheAndroidId(),pid,
                tableName, staffname, jarr,groupOrder,print_time,jo);



    }


    //更新台位主名称及关联表
    public void UpdateAndRelateTable(JsonObject json){
        Log.i(TAG, "UpdateAndRelateTable:"+json.toString());
        // tableId, selectedTableId and newTableName are required keys.
        int tableId = json.get("tableId").getAsInt();
        int selectedTableId = json.get("selectedTableId").getAsInt();
        String newTableName = json.get("newTableName").getAsString();
        // orderId may be JSON null, but the key must exist. With no order, only the table record
        // is renamed.
        String orderId = "";   //可能并订单无的情况
        if(!json.get("orderId").isJsonNull()) orderId = json.get("orderId").getAsString();
        // The in-memory table list is not reloaded here, so GlobalParam keeps the old name until
        // something reloads it.
        dbManager.updateMyTablenameAndRelate(tableId, newTableName, selectedTableId);//更新自己的台位表
        //更新order表
        if(orderId !=null && !orderId.isEmpty()) dbManager.updateOrderPay_tablename(orderId, newTableName);
        Log.i(TAG,"通知前台更新台位");
        // Only the order fragment is told. Frontway 1 gets no forward from this handler.
        if (theGlobalParam.getFrontway() == 2) {
            if (mService != null) {
                if (orderFragmentActivity != null) {
                    orderFragmentActivity.changeTable(json);
                }
            }

        }
    }
    //调整数量
    public void ModifyOrder(JsonObject json){
        Log.i(TAG, "ModifyOrder:"+json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int num = 0 ;
        // dishNumber, price, seq, dishid, orderid and devicecode are required. num is also
        // required on the local path below.
        int dishNumber = json.get("dishNumber").getAsInt();
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        int seq = json.get("seq").getAsInt();
        num = dbView.querySingleOrderDetailBySeq(orderid,dishid,seq);
        // For an order id that returns -1, the change is only forwarded, with 1 in place of the
        // message's num, and nothing is written locally.
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            sendModifyOrder(devicecode, 1,orderid, dishid , totalprice , dishNumber ,seq);
            return;
        }
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        // The old quantity is read before the update so the front gets both the old and the new
        // number.
        int oldnumber = (od == null)? 0:od.getNumber();
            OrderPay op = dbView.querySingleOrderPay(orderid);
        // The order's pay record must exist here, since its table id is read directly.
        int tableid = op.getTable_id();
        Table tbl = theGlobalParam.getTableByTableid(tableid);
            // The quantity and price are saved before other devices and the front are notified.
            dbManager.updateOrderDetail_dishnum(num, totalprice, dishNumber);
        sendModifyOrder(devicecode, json.get("num").getAsInt(),orderid, dishid , totalprice , dishNumber  ,seq);
        if (od == null) return;


        JsonObject tmpjson = new JsonObject();
        tmpjson.addProperty("status",od.getStatus());
        tmpjson.addProperty("oldnumber",oldnumber);
        tmpjson.addProperty("number",dishNumber);
        tmpjson.addProperty("printid",od.getDish_printid());
        tmpjson.addProperty("dishname",od.getDish_name());
        // room and table are "" when the table is not in memory.
        tmpjson.addProperty("room",tbl != null ? tbl.getM_tableroom() : "");
        tmpjson.addProperty("table",tbl != null ? tbl.getM_tablename() : "");
        tmpjson.addProperty("tableId",tableid);
        //通知前台服务
        if (theGlobalParam.getFrontway() == 2) {
            if (mService != null) {
                if (orderFragmentActivity != null) {
                    orderFragmentActivity.clientOrderChange(tmpjson);
                }
            }
        }

    }

    /**
     * Publishes no line details. Only the order id and table go out, in an updateOrderInfo
     * broadcast, and only for orders whose id does not start with "-". devicecode must be int text
     * when that broadcast is sent.
     */
    public void sendModifyOrder(String devicecode, int num, String orderid, int dishid, BigDecimal totalprice, int dishNumber,int seq){
        Log.i(TAG,"通知其他設備更新訂單數據");
        if(!this.isQuickOrder(orderid)){
            //通知其他设备更新数据
            sendToAllDeviceUpdateOrderinfo(orderid,Integer.parseInt(devicecode),theGlobalParam.getTheAndroidId());
        }
	}


    /**
     * Adds one new line to an order. A -1 order with no pay record first gets a placeholder one.
     * The method then writes the order's discount fields, inserts the line, reads back its num,
     * logs, sets the table to status 2, adds combo lines when enabled, tells other devices, and
     * forwards to the fragment for frontway 2.
     */
    public void clientOrder(JsonObject json){
        Log.i(TAG,"clientOrder:"+json.toString());
        String devicecode = json.get("deviceid").getAsString();
        String dishStr = json.get("dishid").getAsString();
        int dishId=0;
        BigDecimal dishPrice = new BigDecimal(0);
        // number, printer and discount arrive as text and are parsed, so non-numeric text throws.
        int choosedDishNum = Integer.parseInt( json.get("number").getAsString());
        BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();
        String md5_sign = "";
        if(json.has("md5_sign")){
            md5_sign = json.get("md5_sign").getAsString();
        }
        Log.i(TAG,"md5_sign:"+md5_sign);
        // A fresh random seq from 0 to 8,999,999 is drawn on each call. Unlike clientOrder2, there
        // is no duplicate check and no merge with an existing line.
        int seq = (int)(Math.random()*9000000);
        String discount_item = "No";
        String dishName;
        //dishid 以"0"开头时，后面带的是菜名而不是菜式编号
        if(dishStr.startsWith("0")){
            Log.i(TAG,"dish info:"+dishStr);
            dishId = 0;
            dishName= dishStr.substring(1);
            dishPrice=getJsonBigDecimal(json,"dish_price");
            Log.i(TAG,"totalprice:"+totalprice+";choosedDishNum:"+choosedDishNum+";dishPrice:"+dishPrice);
        }else {
            dishId = Integer.parseInt(dishStr);
            Dish dish = theGlobalParam.getDishByDishid(dishId);
            dishName= dish.getDish_name();
            // For a menu dish, a dish_price in the message takes precedence over the menu price.
            if (json.has("dish_price")) {
                dishPrice=json.get("dish_price").getAsBigDecimal();
            } else {
                dishPrice=dish.getDish_price();
            }
            discount_item=dish.getDiscountItem();
        }
        Log.i(TAG,"dish info:"+dishName+",,dishPrice:"+dishPrice);
        String orderId=json.get("orderid").getAsString();
        int printerid = Integer.parseInt(json.get("printer").getAsString());
        BigDecimal subdishTotalPrice=json.get("subtotalprice").getAsBigDecimal();
        BigDecimal extraPrice=json.get("extraPrice").getAsBigDecimal();
        String dishMemo = json.get("memo").getAsString();
        String subInfo = json.get("additions").getAsString();
        String subinfoids = json.get("addtionids").getAsString();
        String subinfonums = getJsonString(json,"subinfonums");
        int dishDisscount = Integer.parseInt(json.get("discount").getAsString());

        //get current time
        Date curDate = new Date(System.currentTimeMillis()) ;
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf2.format(curDate);
        Log.i(TAG,"theGlobalParam.getOrderIdValue(orderId)::"+theGlobalParam.getOrderIdValue(orderId));
        // The placeholder pay record has table -1, one person, status 0, no tips, discount 100 and
        // the company's service charge as service discount.
        if(theGlobalParam.getOrderIdValue(orderId)==-1){//如果orderId不存在，则新建一个Order。
            OrderPay oPay = dbView.querySingleOrderPay(orderId);
            if(oPay==null) {
                oPay = new OrderPay();
                oPay.setTable_id(-1);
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
                Log.i(TAG,"新建一個orderpay");
            }
            String dishNameExtString="";
            if(dishId==0||dishId==-1)
                dishNameExtString=dishName;
            Log.i(TAG,"dishNameExtString4:"+dishNameExtString);
        }

        //同时更新订单的优惠信息
        String discount_type= getJsonString(json,"discount_type");
        String coupon_name=  getJsonString(json,"coupon_name");
        String remark=getJsonString(json,"remark");
        // discount_type, coupon_name and remark are written on every call, as "" when absent.
        dbManager.updateOrederPay_discount2(orderId,discount_type,coupon_name,remark);


        String device = "";
        // device is optional and is stored on the line so PrintOrder can later group lines by it.
        if(json.has("device")) {
            device = json.get("device").getAsString();
        }
        Log.i(TAG,"device:"+device);
        //数据插入orderdetail表格中
        OrderDetail od = new OrderDetail();
        od.setDish_id(dishId);
        od.setOrder_id(orderId);
        od.setStatus(0);
        od.setSeq(seq);
        od.setDish_name(dishName);
        od.setDish_printid(printerid);
        od.setNumber(choosedDishNum);
        od.setDish_price(dishPrice);
        od.setPrice(totalprice);
        od.setDish_memo(dishMemo);
        od.setDish_additons(subInfo);
        od.setDish_addtionids(subinfoids);
        od.setDish_discount(dishDisscount);
        od.setDish_addition_price(subdishTotalPrice);
        od.setExtra_price(extraPrice);
        od.setStart_time(starttime);
        od.setMd5_sign(md5_sign);
        od.setDiscountItem(discount_item);
        od.setDevice(device);
        od.setDish_additonsNum(subinfonums);

        dbManager.addOrderDetail(od);
        // The new row's num is read back as the highest num for the order and passed on in the
        // outgoing message.
        int num = dbView.GetMaxOrderDetailNum(orderId);
        od.setNum(num);

        dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item",orderId+";"+dishId+";"+dishName+";"+totalprice+";"+subInfo, devicecode,""));
        //同时把桌台的状态也更新了， 设置为点单状态
        int tableid = dbView.GetTableIdByOrder(orderId);
        // The order's table is marked with status 2 after the line exists.
        dbManager.updateMyTableOrderStatus(tableid, 2);
        Log.i(TAG,"set combo:"+theGlobalParam.getUiSet().getSet_combo());
        // The combo check runs after the insert, so it sees the line just added.
        if(theGlobalParam.getUiSet().getSet_combo()==1){
            //判断是否有组合菜，有的话增加
            ComboOrderUtil comboOrderUtil = new ComboOrderUtil(dbView,dbManager,theGlobalParam,context);
            comboOrderUtil.checkAddComboOrderDetail(orderId,theGlobalParam.getSystemLanguage());

        }
        // dishStr goes out as received, so "0Tea" keeps its prefix. status 0 and the starttime set
        // above travel with it.
        sendClientOrder(orderId,devicecode,dishStr,num,""+choosedDishNum,""+dishDisscount,subInfo,subinfoids,dishMemo,""+extraPrice,
                ""+subdishTotalPrice,""+totalprice,""+printerid,0,seq,starttime,md5_sign,dishPrice);
        //同时通知前台更新数据
        if(theGlobalParam.getOrderIdValue(orderId)>-1) {
            if (theGlobalParam.getFrontway() == 2) {
                if (mService != null) {//isBound
                    if (orderFragmentActivity != null) {
                        orderFragmentActivity.clientOrder(json);
                    }
                }
            }
        }
    }

    /**
     * For quick orders, whose id starts with "-", it publishes the full line as OnClientOrder.
     * Other orders get only the refresh broadcast, which needs tableId as int text.
     */
    public void sendClientOrder(String orderId,String tableId,String dishId,int num,String number,String discount,
    String subinfos,String subinfoids,String memo,String extraPrice,
    String subdishTotalPrice,String totalPrice,String printid,int status,int seq,String starttime,String md5_sign,BigDecimal dish_price){
        Log.i(TAG,"sendClientOrder2::"+orderId+";tableId:"+tableId);
        Log.i(TAG,"通知其他設備更新訂單數據");
        //将消息转发给另外一个设备
        if(this.isQuickOrder(orderId)){
            JsonObject json = new JsonObject();
            json.addProperty("device_id", theGlobalParam.getTheAndroidId());
            json.addProperty("device_ip", ""+theGlobalParam.getLocalIP());
            json.addProperty("orderid", orderId);
            json.addProperty("deviceid", tableId);
            json.addProperty("dishid", dishId);
            json.addProperty("num", num);
            json.addProperty("number", number);
            json.addProperty("discount", discount);
            json.addProperty("additions", subinfos);
            json.addProperty("addtionids", subinfoids);
            json.addProperty("memo", memo);
            json.addProperty("extraPrice", extraPrice);
            json.addProperty("subtotalprice", subdishTotalPrice);
            json.addProperty("totalprice", totalPrice);
            json.addProperty("dish_price", dish_price);
            json.addProperty("printer", printid);
            json.addProperty("seq", seq);
            json.addProperty("starttime", starttime);
            json.addProperty("ordertime", "");
            json.addProperty("status", status);
            json.addProperty("md5_sign", md5_sign);
            json.addProperty("directTo", "main");
            json.addProperty("method", "OnClientOrder");
            // A getOrderIdValue of 0 suppresses the OnClientOrder publish.
            if(theGlobalParam.getOrderIdValue(orderId)!=0) {
                Log.i(TAG, "json:" + json.toString());
                sendToMqtt(json);
            }
        }else{//不快速单的时候，通知其他的设备进行数据加载
            sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(tableId), theGlobalParam.getTheAndroidId());
        }
}
    /**
     * Deletes or voids a line. -1 orders are only forwarded, with num 1, and a line whose row is
     * missing is forwarded with the message's num. A status-0 line is deleted: a combo parent
     * takes its members with it, and a combo member dissolves its set. Lines with any other status
     * stay with status 355 and the reason, and combo parents get return slips. OnDeleteOrder then
     * goes out, and for frontway 2 the fragment gets the old count and 0.
     */
    public void DeleteOrder(JsonObject json){
        Log.i(TAG,"DeleteOrder json:"+json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();
        String staff_name = "";
        // staff_name and reason are optional and default to "".
        if(json.has("staff_name")) {
            staff_name = json.get("staff_name").getAsString();
        }
        Log.i(TAG,"staff_name:"+staff_name);
        String reason = "";
        if(json.has("reason")) {
            reason = json.get("reason").getAsString();
        }
        Log.i(TAG,"reason:"+reason);
        // Row num from order, dish and seq.
        int num=dbView.querySingleOrderDetailBySeq(orderid,dishid,seq);

        //order id 的值是-1时，只转发删除消息
        if(this.theGlobalParam .getOrderIdValue(orderid)==-1) {

            sendDeleteOrder(devicecode, 1, orderid, dishid,seq);
            return;
        }

        Log.i("=====DeleteOrder=====", devicecode + ",num=" + num + ",orderid=" + orderid + ",dishid=" + dishid);

        Log.i(TAG,"DELETE DISH");
        OrderPay op = dbView.querySingleOrderPay(orderid);
        // The pay record must exist, since its table id is read before the row check.
        int tableid = op.getTable_id();
        Table tbl = theGlobalParam.getTableByTableid(tableid);
        Log.i(TAG,"IM HERE 1");

        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        if(od==null){
            Log.i(TAG,"没有找到OrderDetail记录");
            sendDeleteOrder(devicecode,json.get("num").getAsInt(), orderid, dishid,seq);
            return ;
        }
        Log.i(TAG,"order detail status:"+od.getStatus());
        //判断一下数据之前的状态，如果是未下单的，就直接删除掉。
        //只有当状态为0， 也就是新增菜加的时候，才允许不打印然后删除
        if( od.getStatus()==0){
            Log.i(TAG, "delete detail");
            // The parent row is deleted first. Its members are then found through the md5_sign
            // still held in od.
            dbManager.deleteOrderDetail(num);
            //如果是个组合单,需要检查是否相关的item，然后如果有也删除
            if (od.getDish_id()==-1){
                List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid,od.getMd5_sign());
                if (comboOrderList != null) {
                    Log.i(TAG, "comboOrderList size:" + comboOrderList.size());
                    for (OrderDetail orderDetail: comboOrderList){
                        dbManager.deleteOrderDetail(orderDetail.getNum());
                        if (orderDetail.getDish_id()>0) {
                            Dish d = theGlobalParam.getDishByDishid(orderDetail.getDish_id());
                            // Only members with a positive dish id, a known dish and status -1 get
                            // a deletion slip. The slip shows the dish's print name and price 0.
                            if (d != null && orderDetail.getStatus() == -1) {
                                Log.i(TAG, "send to printer");
                                int pid = d.getPrinter_id();
                                Printer p = theGlobalParam.GetPirnterById(pid);
                                String ptype = "";
                                if (p != null) {//send to kitchen
                                    p.getPrinter_ip();
                                    ptype = p.getPrinter_type();
                                    if (ptype.equals("Raster")) {
                                        ptype = "Raster";
                                    }
                                    if (ptype.equals("Line")) {
                                    }
                                    Log.i(TAG,"print delete order 3.");
                                    JsonArray jarr = new JsonArray();
                                    JsonObject tmpobj = new JsonObject();
                                    tmpobj.addProperty("number", orderDetail.getNumber());
                                    tmpobj.addProperty("title", d.getPrint_name());
                                    tmpobj.addProperty("price", 0);
                                    String addtions = "";
                                    tmpobj.addProperty("addtions", addtions);
                                    String more = "";
                                    tmpobj.addProperty("memo", more);
                                    String chasetip = "";
                                    chasetip="(" + context.getString(R.string.delete_order) + ")";
                                    tmpobj.addProperty("chase", chasetip);
                                    jarr.add(tmpobj);
                                    String staff_id = orderDetail.getStaffid();
                                    Log.i(TAG, "Staff id is " + staff_id);
                                    Log.i(TAG, "dish name is " + d.getDish_name() + "; print name is " + d.getPrint_name());
                                    // Sent to the dish's menu printer with the company name, the
                                    // table name when known and an empty staff name.
                                    theGlobalParam.sendPrintDeleteOrderMessage(pid, "order", theGlobalParam.getMycompany().getName(), false, tbl != null ? tbl.getM_tablename() : "",
                                            "", 0, jarr);
                                }
                            }
                        }
                    }
                }
            }else {
                // Deleting a pending combo member dissolves its set. The parent row (-1) is
                // deleted, and each other member is re-priced from the menu: (menu price +
                // additions + extra) × number, e.g. (10 + 1 + 0) × 3 = 33.
                if (od.getIs_combo() == 1) {
                    String parent_md5 = od.getParent_md5();
                    if (parent_md5 != null && !parent_md5.isEmpty()) {
                        List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid, parent_md5);
                        if (comboOrderList != null) {
                            for (OrderDetail comboOrderDetail : comboOrderList) {
                                if (comboOrderDetail.getDish_id() == -1) {
                                    Log.i(TAG, "is Combo Order,delete it.");
                                    dbManager.deleteOrderDetail(comboOrderDetail.getNum());
                                } else {
                                    Log.i(TAG, "設置為普通訂單");
                                    Dish d = theGlobalParam.getDishByDishid(comboOrderDetail.getDish_id());
                                    if (d != null) {
                                        BigDecimal dishPrice = d.getDish_price();
                                        BigDecimal totalprice = dishPrice.add(comboOrderDetail.getDish_addition_price()).add(comboOrderDetail.getExtra_price()).multiply(new BigDecimal(comboOrderDetail.getNumber()));
                                        dbManager.updateOrderDetail_combo(orderid,comboOrderDetail.getNum(),0,dishPrice,totalprice,"");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }else{
            Log.i(TAG, "update detail status to 355");
            // Lines already past status 0 are kept and voided with status 355 and the reason.
            dbManager.updateOrderDetail_reasonAndStatus(num, 355, reason);
            //判断是否是组合点单
            if (od.getDish_id()==-1){
                List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid,od.getMd5_sign());
                if (comboOrderList != null) {
                    Log.i(TAG, "comboOrderList size:" + comboOrderList.size());
                    for (OrderDetail od2: comboOrderList){
                        // Each member of a voided combo parent gets its own return slip on its own
                        // printer.
                        int pid = od2.getDish_printid();
                        JsonArray ja = new JsonArray();
                        JsonObject tmpobj = new JsonObject();
                        tmpobj.addProperty("addtions", "");
                        String memo= "("+ context.getString(R.string.canclebillStr)+ ")";
                        tmpobj.addProperty("memo", memo);
                        String chase = "";
                        if(reason!=null)
                            chase = reason;
                        tmpobj.addProperty("chase", chase);
                        tmpobj.addProperty("number", od2.getNumber());
                        Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(),od2.getDish_id());
                        String print_title="";
                        if (dish.getPrint_name()!=null && !dish.getPrint_name().isEmpty())
                            print_title = dish.getPrint_name();
                        else if (dish.getDish_name()!= null && !dish.getDish_name().isEmpty())
                            print_title = dish.getDish_name();
                        else if (od2.getDish_name()!=null && !od2.getDish_name().isEmpty())
                            print_title = od2.getDish_name();

                        Log.i(TAG,"print_title:"+print_title+";"+od2.getDish_name());
                        tmpobj.addProperty("title", print_title);
                        tmpobj.addProperty("price", ""+od2.getPrice());
                        Log.i(TAG,"tmpobj:"+tmpobj.toString());
                        ja.add(tmpobj);
                        if (theGlobalParam.getUiSet().getPrint_dishname()==1){
                            Log.i(TAG,"print dish name");
                            tmpobj.addProperty("dish_name",dish.getDish_name());
                        }

                        theGlobalParam.sendPrintKitchenMessage("", pid, "order", "", false, tbl != null ? tbl.getM_tablename() : "",
                                staff_name, 1, ja, 0, "");
                        // The staff write targets the parent row num on each pass.
                        dbManager.updateOrderDetail_staff(num,staff_name);

                        //退菜退的同时，全部退组合菜，
                        ((OrderFragmentActivity)  context).RetreatFoodCombo(num,orderid,dishid,reason,seq);
                    }
                }
            }
            else {
                if (od.getIs_combo() == 1) {
                    String parent_md5 = od.getParent_md5();
                    if (parent_md5 != null && !parent_md5.isEmpty()) {
                        List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid, parent_md5);
                        if (comboOrderList != null) {
                            for (OrderDetail comboOrderDetail : comboOrderList) {
                                if (comboOrderDetail.getDish_id() == -1) {
                                    Log.i(TAG, "is Combo Order,delete it.");
                                    dbManager.deleteOrderDetail(comboOrderDetail.getNum());
                                } else {
                                    Log.i(TAG, "設置為普通訂單");
                                    Dish d = dbView.getDishById(theGlobalParam.getCurlanguage(), comboOrderDetail.getDish_id());
                                    if (d != null) {
                                        BigDecimal dishPrice = d.getDish_price();
                                        // In this branch the total uses the member's stored price,
                                        // not the menu price: (stored price + additions + extra) ×
                                        // number. The menu price becomes the new stored price.
                                        BigDecimal totalprice = comboOrderDetail.getDish_price().add(comboOrderDetail.getDish_addition_price()).add(comboOrderDetail.getExtra_price()).multiply(new BigDecimal(comboOrderDetail.getNumber()));
                                        dbManager.updateOrderDetail_combo(orderid, comboOrderDetail.getNum(), 0, dishPrice, totalprice, "");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        //发送消息给其他用户，通知退菜了
        sendDeleteOrder(devicecode, json.get("num").getAsInt(), orderid, dishid,seq);

        // od was read before any delete, so oldnumber is the count the line had.
        JsonObject tmpjson = new JsonObject();
        tmpjson.addProperty("status", od.getStatus());
        tmpjson.addProperty("oldnumber", od.getNumber());
        tmpjson.addProperty("number", 0);
        tmpjson.addProperty("printid", od.getDish_printid());
        tmpjson.addProperty("dishname", od.getDish_name());
        tmpjson.addProperty("room", tbl != null ? tbl.getM_tableroom() : "");
        tmpjson.addProperty("table", tbl != null ? tbl.getM_tablename() : "");
        tmpjson.addProperty("tableId",tableid);
        Log.i(TAG,"IM HERE 4");
        if(theGlobalParam.getFrontway()==2) {
            if(mService!=null) {//isBound
                if (orderFragmentActivity != null){
                    orderFragmentActivity.clientOrderChange(tmpjson);
                }
            }
        }
    }
    /*
     *删除点单的信息流程
     */
    public void sendDeleteOrder(String devicecode,int num,String orderid,int dishid,int seq){
        // Publishes OnDeleteOrder with order, dish, row num and seq. No updateOrderInfo broadcast
        // follows, unlike the modify senders.
        Log.i(TAG,"在新進程執行程序。");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", ""+theGlobalParam.getLocalIP());
        json.addProperty("dishid", dishid);
        json.addProperty("orderid", orderid);
        json.addProperty("num", num);
        json.addProperty("seq", seq);
        json.addProperty("directTo", "main");
        json.addProperty("method", "OnDeleteOrder");
        Log.i(TAG,"json:"+json.toString());
        sendToMqtt(json);

    }

    /**
     * Appends additions to an existing line, and only when subinfo is non-empty. If the row exists
     * and already has additions, the new ones follow the stored text and ids after ", ". The memo
     * is concatenated and the extra price is added to the stored one. The row is then saved with
     * the message's total and addition price, and the change is sent on.
     */
    public void AppendAdditionOrder(JsonObject json) {
        Log.i(TAG, "AppendAdditionOrder json:" + json);

        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();

        Log.i(TAG, "AppendAdditionOrder");
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        String subinfo = json.get("subinfo").getAsString();
        String subinfoids = json.get("subinfoids").getAsString();
        String subinfonums = getJsonString(json, "subinfonums");
        String memo = json.get("memo").getAsString();
        BigDecimal additionprice = json.get("additionprice").getAsBigDecimal();
        BigDecimal extraprice = json.get("extraprice").getAsBigDecimal();
        String chasetip = "";

        Log.i(TAG, "subinfo:" + subinfo);

        BigDecimal dish_price = new BigDecimal(0);
        if(json.has("dish_price")) {
            dish_price = json.get("dish_price").getAsBigDecimal();
        }
        Log.i(TAG, "dish_price:" + dish_price);

        // The dish part of the total is computed from the message values before any merge, e.g. 20
        // − 3 − 2 = 15. It goes out as the price in the outgoing message.
        BigDecimal dishTotalPrice = totalprice.subtract(additionprice).subtract(extraprice);

        if (!subinfo.isEmpty()) {
            int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
            Log.i(TAG, "num2432:" + num);
            // A row num of 0 or less skips the local write, but the outgoing message is still
            // attempted.
            if (num > 0) {
                OrderDetail orderDetail = dbView.querySingleOrderDetailByNum(num);
                // The stored additions must be non-null for the isEmpty call. A row without
                // earlier additions keeps the message values as they are.
                if (orderDetail != null && !orderDetail.getDish_additons().isEmpty()) {
                    Log.i(TAG, "orderDetail:" + orderDetail.toString());
                    Log.i(TAG, "subinfo2:" + orderDetail.getDish_additons());

                    // The stored extra is added to the new one, e.g. 1.5 + 0.5 = 2.0.
                    extraprice = orderDetail.getExtra_price().add(extraprice);
                    // Old and new text are joined: "Hot" and "Large" give "Hot, Large". The ids
                    // are joined the same way.
                    subinfo = orderDetail.getDish_additons() + ", " + subinfo;
                    subinfoids = orderDetail.getDish_addtionids() + ", " + subinfoids;
                    // The memos are joined with no separator.
                    memo = orderDetail.getDish_memo() + memo;
                    // A zero dish_price, including one from a missing key, falls back to the
                    // stored dish price.
                    if(dish_price.compareTo(new BigDecimal(0)) == 0){
                        dish_price = orderDetail.getDish_price();
                        Log.i(TAG, "dish_price2:" + dish_price);
                    }
                }

                Log.i(TAG, "subinfo3:" + subinfo);
                Log.i(TAG, "重新计算附加资讯的值");
                dbManager.updateOrderDetail_appendix3(num, totalprice, subinfo, subinfoids, subinfonums, additionprice, extraprice, memo, dish_price);
            }

            sendModifyAdditionOrder(devicecode, orderid, dishid, dishTotalPrice, subinfo, subinfoids, subinfonums, additionprice, extraprice, memo, json.get("seq").getAsInt(), chasetip);

            // Orders with getOrderIdValue at or below -1 are not forwarded to the fragment.
            if(theGlobalParam.getOrderIdValue(orderid) > -1 && theGlobalParam.getFrontway() == 2 && mService != null ){
                if(orderFragmentActivity != null){
                    orderFragmentActivity.clientOrderAppendAddition(json);
                }
            }
        }
    }


    /**
     * Publishes OnModifyAdditionOrder and then the refresh broadcast. realtableid is "1" when
     * getOrderIdValue is 1 and "-1" otherwise. Both messages go out only for values 1 or -1, and
     * any other value sends nothing. devicecode must be int text.
     */
    public void sendModifyAdditionOrder(String devicecode, String orderid, int dishid, BigDecimal totalprice, String subinfo,
                             String subinfoids, String subinfonums, BigDecimal addition_price,
                             BigDecimal extra_price, String memo, int seq, String chasetip) { //给所有设备发通知
        Log.i(TAG, "sendModifyAdditionOrder");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("dishid", dishid);
        json.addProperty("orderid", orderid);
        json.addProperty("price", totalprice);
        json.addProperty("subinfo", subinfo);
        json.addProperty("subinfonums", subinfonums);
        json.addProperty("subinfoids", subinfoids);
        json.addProperty("additionprice", addition_price);
        json.addProperty("extraprice", extra_price);
        json.addProperty("memo", memo);
        json.addProperty("chasetip", chasetip);
        json.addProperty("seq", seq);
        json.addProperty("directTo", "main");
        json.addProperty("method", "OnModifyAdditionOrder");

        if(theGlobalParam.getOrderIdValue(orderid) == 1){
            json.addProperty("realtableid", "1");
        }else{
            json.addProperty("realtableid", "-1");
        }

        if(theGlobalParam.getOrderIdValue(orderid) == 1 || theGlobalParam.getOrderIdValue(orderid) == -1) { //如果订单属于自己
            Log.i(TAG, "json:" + json.toString());
            sendToMqtt(json);
            Log.i(TAG, "通知其他設備更新訂單數據");
            sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());
        }
    }

    /**
     * Applies a batch of lines from a waiter device. order_detail is JSON array text; for each
     * line it checks for a duplicate, makes sure a pay record exists for -1 orders, and then
     * either updates or skips a matching stored row or inserts a new one. After the batch the
     * table gets status 2, other devices are told, and the fragment gets the message for frontway
     * 2. An empty order_detail does nothing at all.
     */
    public void waiterOrderInfo(JsonObject json) {
        Log.i(TAG, "waiterOrderInfo:" + json.toString());

        String device_id = getJsonString(json, "device_id");
        String device_ip = getJsonString(json, "device_ip");
        String orderId = getJsonString(json, "orderid");

        Log.i(TAG, "order_id:" + orderId + ";device_id:" + device_id + ";" + "device_ip:" + device_ip);

        String order_detail_str = getJsonString(json, "order_detail");
        Log.i(TAG, "order_detail_str:" + order_detail_str);
        String devicecode = getJsonString(json, "devicecode");

        if (order_detail_str != null && !order_detail_str.isEmpty()) {
            JsonArray orderDetailArr = parseJsonArray(order_detail_str);
            if (orderDetailArr != null && orderDetailArr.size() > 0) {
                Iterator<JsonElement> iter = orderDetailArr.iterator();
                while (iter.hasNext()) {
                    // Each array element must be a JSON object, or the cast throws.
                    JsonObject orderDetailObj = (JsonObject) iter.next();
                    if (orderDetailObj != null) {
                        String dishStr = getJsonString(orderDetailObj, "dish_id");
                        int dishId = 0;
                        String dishName = getJsonString(orderDetailObj, "dish_name");
                        BigDecimal dishPrice = getJsonBigDecimal(orderDetailObj, "dish_price");
                        int choosedDishNum = getJsonInt(orderDetailObj, "number");
                        BigDecimal totalprice = getJsonBigDecimal(orderDetailObj, "price");
                        int num = getJsonInt(orderDetailObj, "num");
                        int seq = getJsonInt(orderDetailObj, "seq");

                        String md5_sign = getJsonString(orderDetailObj, "md5_sign");
                        Log.i(TAG, "md5_sign:" + md5_sign);

                        int printerid = getJsonInt(orderDetailObj, "dish_printid");
                        BigDecimal subdishTotalPrice = getJsonBigDecimal(orderDetailObj, "dish_addition_price");
                        BigDecimal extraPrice = getJsonBigDecimal(orderDetailObj, "extra_price");
                        String dishMemo = getJsonString(orderDetailObj, "dish_memo");
                        String subInfo = getJsonString(orderDetailObj, "dish_additons");
                        String subinfoids = getJsonString(orderDetailObj, "dish_addtionids");
                        String subinfonums = getJsonString(orderDetailObj, "dish_additonsNum");
                        int dishDisscount = getJsonInt(orderDetailObj, "dish_discount");
                        int is_combo = getJsonInt(orderDetailObj, "is_combo");

                        //增加处理菜色存入的判断，避免双击情况下，产生2次菜色添加
                        Log.i(TAG, "clientOrder2->check md5_sign:" + md5_sign);
                        // A non-empty md5_sign already recorded by GlobalParam skips this line,
                        // which guards against double submission. An empty sign is never treated
                        // as a duplicate.
                        if (!md5_sign.isEmpty() && theGlobalParam.checkDishRequest(md5_sign)) {
                            Log.i(TAG, "sendClientOrder2:已经添加，不需要再添加。");
                            continue;
                        } else {
                            //加入到list中
                            theGlobalParam.setDishRequestList(md5_sign, theGlobalParam.getTimestamp());
                            // Records the sign with the current timestamp, then drops entries
                            // older than 10 in GlobalParam's timestamp units.
                            theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp() - 10);
                        }

                        String discount_item = "No";
                        // "0Tea" gives a custom line named "Tea". Text starting with "-1" gives id
                        // -1 and keeps the message's name. Any other text must be int text.
                        if (dishStr.startsWith("0")) {  //自定义的菜色
                            Log.i(TAG, "dish info:" + dishStr);
                            dishName = dishStr.substring(1);
                        } else if (dishStr.startsWith("-1")) {
                            dishId = -1;
                        } else {
                            dishId = Integer.parseInt(dishStr);
                            // Plain dishes (is_combo 0) take their name, price and discount flag
                            // from the menu. Combo lines keep the message's name and price.
                            if (is_combo == 0) {
                                Dish dish = theGlobalParam.getDishByDishid(dishId);
                                dishName = dish.getDish_name();
                                dishPrice = dish.getDish_price();
                                discount_item = dish.getDiscountItem();
                            }
                        }
                        Log.i(TAG, "dish info:" + dishName + ",," + dishPrice);

                        Date curDate = new Date(System.currentTimeMillis());
                        SimpleDateFormat sdf2 = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        String starttime = sdf2.format(curDate);

                        Log.i(TAG, "theGlobalParam.getOrderIdValue(orderId)::" + theGlobalParam.getOrderIdValue(orderId));
                        if (theGlobalParam.getOrderIdValue(orderId) == -1) { //-1为外卖的orderid
                            //增加一个OrderPay
                            OrderPay oPay = dbView.querySingleOrderPay(orderId);
                            if (oPay == null) {
                                oPay = new OrderPay();
                                oPay.setTable_id(-1);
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
                                Log.i(TAG, "新建一個orderpay");
                            }
                        }
                        int is_update = 0;
                        // Lines are re-read for each item, so rows inserted for earlier items in
                        // the batch are visible.
                        List<OrderDetail> lsOrderDetails = dbView.querySelfOrderDetail(orderId);
                        Log.i(TAG, "lsOrderDetails size:" + lsOrderDetails.size());
                        for(int i=0; i< lsOrderDetails.size(); i++){
                            OrderDetail orderDetail = lsOrderDetails.get(i);
                            Log.i(TAG, "check num:" + orderDetail.getNum() + ";" + num);
                            // Matching is by the message's num. If the dish is the same and the
                            // stored count is lower, the row is updated only when it has status 0,
                            // no additions and autoincrease 1; when those fail, a new line is
                            // inserted. A num match with a different dish, or a count that is not
                            // higher, inserts nothing.
                            if(orderDetail.getNum() == num){
                                Log.i(TAG, "check dish number:" + orderDetail.getNumber() + ";" + choosedDishNum);
                                if(orderDetail.getDish_id() == dishId && orderDetail.getNumber() < choosedDishNum){
                                    Log.i(TAG, "status:" + orderDetail.getStatus() + ";additons:" + orderDetail.getDish_additons());
                                    Log.i(TAG, "getAutoincrease:" + theGlobalParam.getUiSet().getAutoincrease() + ";Set_combo:" + theGlobalParam.getUiSet().getSet_combo());
                                    if (orderDetail.getStatus() == 0 && orderDetail.getDish_additons().isEmpty() && theGlobalParam.getUiSet().getAutoincrease() == 1) {
                                        Log.i(TAG, "UPDATE DISH NUMBERS");
                                        //更新单號
                                        orderDetail.setNumber(choosedDishNum);
                                        num = orderDetail.getNum();
                                        Log.i(TAG, "num:" + num + ";totalprice:" + totalprice + ";number:" + choosedDishNum);

                                        // The count is replaced rather than added, e.g. stored 2
                                        // and message 3 gives 3, with the message's total.
                                        dbManager.updateOrderDetail_dishnum(num, totalprice, choosedDishNum);
                                        is_update = 1;
                                    }
                                }else{
                                    is_update = 1;
                                }
                                break;
                            }
                        }

                        if(is_update == 0){
                            OrderDetail od = new OrderDetail();
                            od.setDish_id(dishId);
                            od.setOrder_id(orderId);
                            od.setStatus(0);
                            od.setSeq(seq);
                            od.setDish_name(dishName);
                            od.setDish_printid(printerid);
                            od.setNumber(choosedDishNum);
                            od.setDish_price(dishPrice);
                            od.setPrice(totalprice);
                            od.setDish_memo(dishMemo);
                            od.setDish_additons(subInfo);
                            od.setDish_addtionids(subinfoids);
                            od.setDish_discount(dishDisscount);
                            od.setDish_addition_price(subdishTotalPrice);
                            od.setExtra_price(extraPrice);
                            od.setDiscountItem(discount_item);
                            od.setDevice(device_id);
                            od.setStart_time(starttime);
                            od.setMd5_sign(md5_sign);
                            od.setDish_additonsNum(subinfonums);
                            od.setIs_combo(getJsonInt(orderDetailObj, "is_combo"));
                            od.setCategory_id(getJsonInt(orderDetailObj, "category_id"));
                            od.setParent_md5(getJsonString(orderDetailObj, "parent_md5"));

                            Log.i(TAG, "新增菜色的資料3");
                            dbManager.addOrderDetail(od); //增加一笔订单记录 保存数据库中
                            // The new line's num is set from the message rather than read back
                            // from the DB.
                            od.setNum(num);
                            Log.i(TAG, "num:" + num);
                            //增加保存系统日志
                            dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item", orderId + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo, devicecode, ""));
                        }
                    }
                }

                //更新桌台订单信息
                int tableid = dbView.GetTableIdByOrder(orderId);
                dbManager.updateMyTableOrderStatus(tableid, 2);
                //最后，通知其他设备更新订单数据
                sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());

                if (theGlobalParam.getFrontway() == 2 && mService != null) {
                    if (orderFragmentActivity != null) {
                        orderFragmentActivity.clientOrder(json);
                    }
                }
            }
        }
    }

    /**
     * Adds one line, or merges it into a pending line of the same dish. The md5_sign check stops
     * repeats. A -1 order with no pay record first gets a placeholder one. After the write, combo
     * lines are added when enabled, the row num is put into the message, the table gets status 2,
     * OnClientOrder2 and a refresh go out, and the fragment is told for frontway 2.
     */
    public void clientOrder2(JsonObject json) {
        Log.i(TAG, "clientOrder2:" + json.toString());
        getJsonString(json, "device_id");
        getJsonString(json, "device_ip");

        String devicecode = json.get("deviceid").getAsString();
        String dishStr = json.get("dishid").getAsString();
        int dishId = 0;
        BigDecimal dishPrice = new BigDecimal(0);
        String dishName;
        int choosedDishNum = Integer.parseInt(json.get("number").getAsString());
        BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();
        // num must be present, though it is replaced by the merged or newly inserted row's num
        // below.
        int num = json.get("num").getAsInt();

        int seq = (int) (Math.random() * 9000000);
        String md5_sign = "";
        if (json.has("md5_sign")) {
            md5_sign = json.get("md5_sign").getAsString();
        }
        Log.i(TAG, "md5_sign:" + md5_sign);

        Log.i(TAG, "clientOrder2->check md5_sign:" + md5_sign);
        // Unlike waiterOrderInfo, an empty md5_sign is also checked and recorded here.
        if (theGlobalParam.checkDishRequest(md5_sign)) {
            Log.i(TAG, "sendClientOrder2:已经添加，不需要再添加。");
            return;
        } else {
            theGlobalParam.setDishRequestList(md5_sign, theGlobalParam.getTimestamp());
            theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp() - 10);
        }

        String discount_item = "No";
        if (dishStr.startsWith("0")) {
            Log.i(TAG, "dish info:" + dishStr);
            dishName = dishStr.substring(1);
            dishPrice = getJsonBigDecimal(json, "dish_price");
        } else {
            dishId = Integer.parseInt(dishStr);
            Dish dish = theGlobalParam.getDishByDishid(dishId);
            dishName = dish.getDish_name();
            dishPrice = dish.getDish_price();
            discount_item = dish.getDiscountItem();
        }
        Log.i(TAG, "dish info:" + dishName + ",," + dishPrice);

        String orderId = json.get("orderid").getAsString();
        int printerid = Integer.parseInt(json.get("printer").getAsString());
        BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal();
        BigDecimal extraPrice = json.get("extraPrice").getAsBigDecimal();
        String dishMemo = json.get("memo").getAsString();
        String subInfo = json.get("additions").getAsString();
        String subinfoids = json.get("addtionids").getAsString();
        String subinfonums = getJsonString(json, "subinfonums");
        int dishDisscount = Integer.parseInt(json.get("discount").getAsString());


        String device = "";
        if (json.has("device")) {
            device = json.get("device").getAsString();
        }
        Log.i(TAG, "device:" + device);

        //获得当前时间
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf2.format(curDate);


        Log.i(TAG, "theGlobalParam.getOrderIdValue(orderId)::" + theGlobalParam.getOrderIdValue(orderId));
        if (theGlobalParam.getOrderIdValue(orderId) == -1) {
            OrderPay oPay = dbView.querySingleOrderPay(orderId);
            if (oPay == null) {
                oPay = new OrderPay();
                oPay.setTable_id(-1);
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
                Log.i(TAG, "新建一個orderpay");
            }
        }

        //之前未点过同样的菜，则新加菜色
        boolean is_update = false;
        List<OrderDetail> lsOrderDetails = dbView.querySelfOrderDetail(orderId);
        Log.i(TAG, "lsOrderDetails size:" + lsOrderDetails.size());
        for (OrderDetail orderDetail : lsOrderDetails) {
            if (orderDetail.getDish_id() == dishId) {
                Log.i(TAG, "status:" + orderDetail.getStatus() + ";additons:" + orderDetail.getDish_additons());
                Log.i(TAG, "getAutoincrease:" + theGlobalParam.getUiSet().getAutoincrease());
                // A merge needs status 0, no additions, autoincrease 1 and set_combo 0. When these
                // fail, a new line is inserted. The count is replaced with the message's number,
                // not added to.
                if (orderDetail.getStatus() == 0 &&
                        orderDetail.getDish_additons().isEmpty() &&
                        (theGlobalParam.getUiSet().getAutoincrease() == 1 &&
                                theGlobalParam.getUiSet().getSet_combo() == 0)) {
                    Log.i(TAG, "UPDATE DISH NUMBERS");

                    orderDetail.setNumber(choosedDishNum);
                    num = orderDetail.getNum();

                    Log.i(TAG, "num:" + num + ";totalprice:" + totalprice + ";number:" + choosedDishNum);
                    dbManager.updateOrderDetail_dishnum(num, totalprice, choosedDishNum);
                    is_update = true;
                }
                // only the first detail with the same dish is considered
                break;
            }
        }

        // The new line gets the random seq drawn above, and its num is read back as the order's
        // highest.
        if (is_update == false) {
            OrderDetail od = new OrderDetail();
            od.setDish_id(dishId);
            od.setOrder_id(orderId);
            od.setStatus(0);
            od.setSeq(seq);
            od.setDish_name(dishName);
            od.setDish_printid(printerid);
            od.setNumber(choosedDishNum);
            od.setDish_price(dishPrice);
            od.setPrice(totalprice);
            od.setDish_memo(dishMemo);
            od.setDish_additons(subInfo);
            od.setDish_addtionids(subinfoids);
            od.setDish_discount(dishDisscount);
            od.setDish_addition_price(subdishTotalPrice);
            od.setExtra_price(extraPrice);
            od.setDiscountItem(discount_item);
            od.setDevice(device);
            od.setStart_time(starttime);
            od.setMd5_sign(md5_sign);
            od.setDish_additonsNum(subinfonums);

            Log.i(TAG, "新增菜色的資料3");
            dbManager.addOrderDetail(od);
            num = dbView.GetMaxOrderDetailNum(orderId);
            od.setNum(num);

            Log.i(TAG, "num:" + num);
        }

        Log.i(TAG, "set combo:" + theGlobalParam.getUiSet().getSet_combo());
        // The combo check runs after the line is stored, so it sees the line.
        if (theGlobalParam.getUiSet().getSet_combo() == 1) {
            ComboOrderUtil comboOrderUtil = new ComboOrderUtil(dbView, dbManager, theGlobalParam, context);
            comboOrderUtil.checkAddComboOrderDetail(orderId, theGlobalParam.getSystemLanguage());
        }

        // The message now carries the stored row's num when it reaches the fragment.
        json.addProperty("num", num);

        //写入系统log中
        dbManager.addSystemLog(UtilHelper.GenSystemLogString(
                "Order item", orderId + ";" + dishId + ";" + dishName
                        + ";" + totalprice + ";" + subInfo
                , devicecode, ""));

        //更改桌台订单状态
        int tableid = dbView.GetTableIdByOrder(orderId);
        dbManager.updateMyTableOrderStatus(tableid, 2);

        // Unlike sendClientOrder, this passes the discount flag and no dish price.
        sendClientOrder2(orderId, devicecode, dishStr, num, "" + choosedDishNum,
                "" + dishDisscount, subInfo, subinfoids, dishMemo, "" + extraPrice,
                "" + subdishTotalPrice, "" + totalprice, "" + printerid, 0, seq,
                starttime, discount_item, md5_sign);

        if (theGlobalParam.getFrontway() == 2) {
            if (mService != null && orderFragmentActivity != null) {
                orderFragmentActivity.clientOrder(json);
            }
        }
    }

    /**
     * 用来通知其他设备更新订单数据
     */
    public void sendClientOrder2(String orderId, String devicecode, String dishid, int num,
                                 String number, String discount, String subinfos, String subinfoids,
                                 String memo, String extraPrice, String subdishTotalPrice,
                                 String totalPrice, String printid, int status, int seq, String starttime,
                                 String discount_item, String md5_sign) {
        // Publishes OnClientOrder2 unless getOrderIdValue is 0. For non-quick orders it also sends
        // the refresh broadcast, so those get both messages, while sendClientOrder sends them only
        // one.
        Log.i(TAG, "sendClientOrder2::" + orderId);

        JsonObject json = new JsonObject();

        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", theGlobalParam.getLocalIP() + "");

        json.addProperty("orderid", orderId);
        json.addProperty("deviceid", devicecode);
        json.addProperty("dishid", dishid);
        json.addProperty("num", num);
        json.addProperty("number", number);
        json.addProperty("discount", discount);
        json.addProperty("additions", subinfos);
        json.addProperty("addtionids", subinfoids);
        json.addProperty("memo", memo);
        json.addProperty("extraPrice", extraPrice);
        json.addProperty("subtotalprice", subdishTotalPrice);
        json.addProperty("totalprice", totalPrice);
        json.addProperty("printer", printid);
        json.addProperty("seq", seq);
        json.addProperty("starttime", starttime);
        json.addProperty("ordertime", "");
        json.addProperty("status", status);
        json.addProperty("discount_item", discount_item);
        json.addProperty("md5_sign", md5_sign);

        json.addProperty("directTo", "main");
        json.addProperty("method", "OnClientOrder2");

        if (theGlobalParam.getOrderIdValue(orderId) != 0) {
            Log.i(TAG, "json:" + json.toString());
            sendToMqtt(json);
        }
        Log.i(TAG, "通知其他設備更新訂單數據");

        if (isQuickOrder(orderId) == false) {
            // devicecode must be int text here.
            sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());
        }

    }

    /**
     * 通知其他設備更新訂單數據
     */
    public void sendToAllDeviceUpdateOrderinfo(String orderId, int tableId, String deviceid) {
        // send to all waiter to update order info
        Log.i(TAG, "send to all waiter to update order info: orderId:" + orderId + ";tableId:" + tableId + ";sendMethod:updateOrderInfo;deviceid:" + deviceid);

        // Carries orderId, tableId and the originating device id under method updateOrderInfo.
        // Unlike most outbound messages here, it has no directTo field.
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", theGlobalParam.getLocalIP() + "");

        json.addProperty("orderId", orderId);
        json.addProperty("tableId", tableId);
        json.addProperty("deviceid", deviceid); // send from device id

        json.addProperty("method", "updateOrderInfo");
        Log.i(TAG, "json:" + json.toString());
        sendToMqtt(json);
    }

    /**
     * 判断订单是否是快速订单
     */
    private boolean isQuickOrder(String orderId) {
        // Treats an id starting with "-" as quick, so "-15" is quick and "15" is not. null gives
        // false, and an empty id throws at substring.
        boolean isQuick = false;
        if (orderId != null && orderId.substring(0, 1).equals("-")) {
            isQuick = true;
        }
        Log.i(TAG, "isQuick:" + isQuick);
        return isQuick;
    }

    /**
     * 检验客户端与服务器端桌台信息不一致时需要发送桌台信息同步
     */
    public void waiteraskTablesVerify(JsonObject json) {
        // verify and devicecode are required. The comparison with GlobalParam's table hash ignores
        // letter case, and all table info is sent only when they differ.
        Log.i(TAG, "waiteraskTablesVerify:" + json.toString());

        String devicecode = json.get("devicecode").getAsString();
        String verify = json.get("verify").getAsString();
        String posverfiy = theGlobalParam.getTablesMd5();
        Log.i(TAG, "waiteraskTablesVerify::" + verify + "==" + posverfiy);

        if (!verify.equalsIgnoreCase(theGlobalParam.getTablesMd5())) {
            sendAllTableInfo(devicecode); //send all table info
        }
    }

    public void askAllOnlineTable(JsonObject json) {
        Log.i(TAG, "askAllOnlineTable:" + json.toString());

        // Sends all table info with no check. A missing devicecode becomes "".
        String devicecode = getJsonString(json, "devicecode");
        sendAllTableInfo(devicecode); //send all table info
    }

    /**
     * 查詢指定桌台信息
     */
    public void waiteraskTableInfo(JsonObject json) {
        // Like waiteraskTableInfo2, but it answers a closed or unknown table with onTableNotOpen
        // and replies with sendTableInfo. A missing tableid reads as 0 through getJsonInt.
        Log.i(TAG, "waiteraskTableInfo:" + json.toString());
        getJsonString(json, "device_id");
        getJsonString(json, "device_ip");

        String devicecode = getJsonString(json, "devicecode");
        int tableid = getJsonInt(json, "tableid");

        Table theTable = theGlobalParam.getTableByTableid(tableid);
        if (theTable == null || theTable.getM_tablestatus() <= 0) {
            Log.i(TAG, "sendTableNotOpen for waiteraskTableInfo");
            sendTableNotOpen(devicecode);
            return;
        }

        int localgroup = theTable.getM_tablegroup();
        List<Table> ls = theGlobalParam.getLsTablesByGroup(localgroup);
        for (Table tbl : ls) {
            // Stops at the first group member whose order gives 1. If none does, nothing is sent.
            if (theGlobalParam.getOrderIdValue(tbl.getM_tableorderid()) == 1) {
                sendTableInfo(tbl.getM_tableorderid(), tbl.getM_tableid(), devicecode);
                return;
            }
        }
    }

    public void sendTableNotOpen(String devicecode) {
        // endpoint: onTableNotOpen
        Log.i(TAG, "sendTableNotOpen:" + devicecode);

        // The target device goes in device_to. No directTo field is set.
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", theGlobalParam.getLocalIP() + "");

        json.addProperty("device_to", devicecode);
        json.addProperty("method", "onTableNotOpen");
        Log.i(TAG, "json:" + json.toString());
        sendToMqtt(json);
    }

    /**
     * 发送指定桌台信息
     */
    public void sendTableInfo(String orderId, int tableId, String sendToDeviceId) {
        // endpoint: onTableInfo
        Log.i(TAG, "sendTableInfo:" + orderId + "," + tableId + "," + sendToDeviceId);
        // Publishes onTableInfo for one order. It sends the pay record's header, each line from
        // querySelfOrderDetailCombo, the order groups, split payments when the payway is Separate,
        // and the sold-out dish ids. detail and ordergroup are JSON arrays serialised to text.
        // Without a pay record it answers onTableNotOpen instead.
        JsonArray orderGroupList;
        Table tbl = theGlobalParam.getTableByTableid(tableId);
        OrderPay op = dbView.querySingleOrderPay(orderId);
        String starttime, staffid, ordertime, payway;
        int personNum, orderstatus, discount, point, servicediscount;
        BigDecimal coupon, tips;

        String order_code;
        String discount_type = "";
        if (op != null) {
            personNum = op.getPeople_num();
            starttime = op.getStart_time();
            orderstatus = op.getStatus();
            staffid = op.getUser();
            ordertime = op.getOrder_datetime();
            discount = op.getDiscount();
            tips = op.getTips(); // tips
            servicediscount = op.getServicediscount(); // add service discount
            coupon = op.getCoupon();
            point = op.getPoint();
            order_code = op.getOrder_code();
            payway = op.getPayway();
            if (op.getDiscount_type() != null) {
                discount_type = op.getDiscount_type();
            }
            Log.i(TAG, "orderstatus=" + orderstatus);

            List<OrderDetail> ls = dbView.querySelfOrderDetailCombo(orderId);
            JsonArray jarr = new JsonArray();
            for (OrderDetail od : ls) {
                // Null additions and addition ids are sent as "".
                String additons = od.getDish_additons() == null ? "" : od.getDish_additons();
                String additionids = od.getDish_addtionids() == null ? "" : od.getDish_addtionids();

                JsonObject tmpobj = new JsonObject();
                tmpobj.addProperty("orderid", orderId + "");
                tmpobj.addProperty("deviceid", tableId + "");

                String dishNameExtString = "";
                if (od.getDish_id() == 0 || od.getDish_id() == -1) {
                    dishNameExtString = od.getDish_name();
                }
                Log.i(TAG, "dishNameExtString6:" + dishNameExtString);
                // Ids 0 and -1 get the line's name appended, e.g. "0Tea", the form clientOrder and
                // waiterOrderInfo parse.
                tmpobj.addProperty("dishid", od.getDish_id() + dishNameExtString);

                tmpobj.addProperty("number", od.getNumber() + "");
                tmpobj.addProperty("discount", od.getDish_discount() + "");
                tmpobj.addProperty("additions", additons);
                tmpobj.addProperty("addtionids", additionids);
                tmpobj.addProperty("memo", od.getDish_memo());
                tmpobj.addProperty("subtotalprice", od.getDish_addition_price() + "");
                tmpobj.addProperty("dish_price", od.getDish_price() + "");
                tmpobj.addProperty("totalprice", od.getPrice() + "");
                tmpobj.addProperty("printer", od.getDish_printid() + "");
                tmpobj.addProperty("seq", od.getSeq());
                tmpobj.addProperty("status", od.getStatus());
                tmpobj.addProperty("num", od.getNum());
                tmpobj.addProperty("extraPrice", od.getExtra_price() + "");
                tmpobj.addProperty("starttime", od.getStart_time());
                tmpobj.addProperty("ordertime", od.getOrder_datetime() == null ? "" : od.getOrder_datetime());
                tmpobj.addProperty("discount_item", od.getDiscountItem());
                tmpobj.addProperty("md5_sign", od.getMd5_sign());

                tmpobj.addProperty("is_combo", od.getIs_combo());
                tmpobj.addProperty("parent_md5", od.getParent_md5());
                tmpobj.addProperty("category_id", od.getCategory_id());
                // Beyond sendTableInfo2's fields, each line also carries dish_price,
                // discount_item, the addition counts and the split mark and id.
                tmpobj.addProperty("additionsNum", od.getDish_additonsNum());
                tmpobj.addProperty("is_split", od.getIs_split());
                tmpobj.addProperty("split_orderid", od.getSplit_orderid());

                jarr.add(tmpobj);
            }

            List<OrderGroup> lsOrderGroup = dbView.getOrderGroupList(orderId);
            orderGroupList = new JsonArray();
            // A null group list still sends an empty array as "[]".
            if (lsOrderGroup != null) {
                for (OrderGroup orderGroup : lsOrderGroup) {
                    JsonObject tmpobj = new JsonObject();

                    tmpobj.addProperty("groupid", orderGroup.getGroupid());
                    tmpobj.addProperty("date_time", orderGroup.getDate_time());
                    tmpobj.addProperty("device", orderGroup.getDevice());
                    tmpobj.addProperty("device_id", orderGroup.getDevice_id());
                    tmpobj.addProperty("order_id", orderGroup.getOrder_id());
                    orderGroupList.add(tmpobj);

                }
            }
            Log.i(TAG, "sendTableInfo::" + jarr.size());

            String method = "onTableInfo";
            JsonObject json = new JsonObject();
            json.addProperty("device_id", theGlobalParam.getTheAndroidId());
            json.addProperty("device_ip", theGlobalParam.getLocalIP() + "");
            json.addProperty("method", method);

            json.addProperty("orderid", orderId);
            json.addProperty("deviceid", tableId + "");
            json.addProperty("todevice", sendToDeviceId);
            // tbl must be non-null, since its fields are read directly.
            json.addProperty("code", tbl.getM_activationcode() == null ? "" : tbl.getM_activationcode());
            json.addProperty("status", tbl.getM_tablestatus());
            json.addProperty("staffid", staffid);
            json.addProperty("group", tbl.getM_tablegroup());
            json.addProperty("number", personNum);
            json.addProperty("starttime", starttime);
            json.addProperty("ordertime", ordertime);
            json.addProperty("orderstatus", orderstatus);
            json.addProperty("discount", discount);
            json.addProperty("servicediscount", servicediscount);
            json.addProperty("coupon", coupon);
            json.addProperty("point", point);
            json.addProperty("tips", tips);
            json.addProperty("detail", jarr.toString());
            json.addProperty("ordergroup", orderGroupList.toString());
            json.addProperty("order_code", order_code);
            json.addProperty("payway", payway);
            json.addProperty("discount_type", discount_type);
            json.addProperty("discount_real", op.getDiscountReal() + "");
            json.addProperty("coupon_name", op.getCoupon_name());
            json.addProperty("remark", op.getRemark());

            json.addProperty("directTo", "main");
            json.addProperty("method", method);

            Log.i(TAG, "payway:" + payway);
            String splitOrderPay="";
            // Split payments are attached as Gson JSON text only for payway Separate; otherwise
            // split_orderpay is "".
            if ("Separate".equals(op.getPayway())) {
                List<OrderPay> splitOrderPayLs = dbView.getSplitOrderPayList(orderId);
                splitOrderPay = gson.toJson(splitOrderPayLs);
            }
            json.addProperty("split_orderpay", splitOrderPay); // split order pay info json

            //send soldout dish
            Log.i(TAG, "send soldout dish in askTableInfo");
            List<Dish> lsDishSoldout = dbView.querySoldoutDish(theGlobalParam.getCurlanguage());
            String soldoutDishIds = "";
            if (lsDishSoldout != null) {
                Log.i(TAG, "lsDishSoldout size:" + lsDishSoldout.size());
                for (Dish dish : lsDishSoldout) {
                    Log.i(TAG, "soldout dishid:" + dish.getDish_id() + ";name:" + dish.getDish_name() + ";soldout:" + dish.getSoldout());
                    // Sold-out ids are joined with a trailing comma, e.g. "3,8,"; none gives "".
                    soldoutDishIds = soldoutDishIds + dish.getDish_id() + ",";
                }
                Log.i(TAG, "soldoutDishIds:" + soldoutDishIds);
            }

            json.addProperty("soldoutDishIds", soldoutDishIds);

            Log.i(TAG, "json:" + json.toString());
            sendToMqtt(json);

        } else {
            Log.i(TAG, "op = null set sendTableNotOpen");

            sendTableNotOpen(sendToDeviceId);
        }
    }

    public void openTable(JsonObject json) {
        Log.i(TAG, "openTable:" + json.toString());
        getJsonString(json, "device_id");
        getJsonString(json, "device_ip");
        // deviceid, code, number, uid and deviceids are required. The other values are read
        // through the helpers and default when absent.
        String opdeviceid = json.get("deviceid").getAsString();
        String activecode = json.get("code").getAsString();
        int peopleNum = json.get("number").getAsInt();
        String staffid = json.get("uid").getAsString();
        String deviceids = json.get("deviceids").getAsString();

        getJsonString(json, "androidId");
        boolean fix_cost = false;
        // fix_cost 1 enables fixed-cost lines after a successful open. Any other value, or none,
        // skips them.
        int fixCostValue = getJsonInt(json, "fix_cost");
        if (fixCostValue == 1) {
            fix_cost = true;
        }
        Log.i(TAG, "fix_cost:" + fix_cost);

        int is_order_code = this.getJsonInt(json, "is_order_code");
        Log.i(TAG, "is_order_code:" + is_order_code);

        String tableName = this.getJsonString(json, "tableName");
        int is_append = this.getJsonInt(json, "is_append");  // 是否为追单
        // An append or order-code request creates a new table row before opening, and the open
        // then targets that row.
        if (is_append == 1 || is_order_code == 1) {
            // 追单时，桌位名传进来 tableName
            Log.i(TAG, "tableName:" + tableName);
            // 初始化桌台
            int tableId = dbView.getMaxTableId() + 1;  // 使用最大的 tableid+1为新增的 tableId
            List<Room> lsRoom = dbView.queryRoom();
            int ordering = dbView.getMaxTableOrdering() + 1;    // 使用最大的 ordering+1
            String roomName = "";
            int roomId = 0;

            // Takes the first room returned. With no rooms the name is "" and the id 0.
            for (Room room : lsRoom) {
                roomName = room.getRoom_name();
                roomId = room.getRoom_id();

                // 我们只需要取第一笔区域数据
                break;
            }

            Log.i(TAG, "tableId:" + tableId + ";tableName:" + tableName + ";roomName:" + roomName + ";roomId:" + roomId + ";ordering:" + ordering);
            List<Table> tableList = new ArrayList<Table>();
            Table thetable = new Table();
            thetable.setM_tableid(tableId);
            thetable.setM_tablename(tableName);
            thetable.setM_tableroom(roomName);
            thetable.setM_roomid(roomId);
            thetable.setOrdering(ordering);
            // is_append 1 on the row marks it for sendAllTableInfo, which then includes the order
            // code.
            thetable.setIs_append(1); // 1为客自助追单
            thetable.setRelate_tableid(0);
            tableList.add(thetable);
            dbManager.addMyTable(tableList);

            // The table list is reloaded so that OpenTable below can find the new row.
            theGlobalParam.setLsTableInfo(dbView.queryTable()); // 設置桌台列表到全局性的桌台變量中

            // The open now targets the new table: id 58 gives deviceid "58" and deviceids "58,".
            opdeviceid = "" + tableId;
            deviceids = tableId + ",";
        }


        List<Table> lsTableInfo = theGlobalParam.getLsTableInfo();
        Log.i(TAG, "lsTableInfo size:" + lsTableInfo.size());
        if (lsTableInfo == null || lsTableInfo.size() == 0)
            return; // 桌位都不存在，不做后面的开桌动作
        boolean is_print_ordercode = false;
        if (is_order_code == 1)
            is_print_ordercode = true;
        // Staff and person count come from the message. Order-code printing is requested only when
        // is_order_code is 1.
        openTableResult otr = theDataDealHelper.OpenTable(opdeviceid, deviceids, activecode, peopleNum, staffid, 0, is_print_ordercode);
        Log.i(TAG, "deviceids:" + deviceids);
        int curgroupid = (otr == null) ? 0 : otr.getGroupid();
        if (otr == null || otr.getOrderId() == null || otr.getOrderId().isEmpty()) {
            // deviceids such as "5,6," split into "5" and "6", since Java's split drops the
            // trailing empty item. Each id is put back on the allowed list.
            String[] idStrings = deviceids.split(",");
            for (int i = 0; i < idStrings.length; i++) {
                theGlobalParam.appendAllowTable(Integer.parseInt(idStrings[i]));
            }
            sendOpenFailed(json);

        } else {
            Log.i(TAG, "OrderId:" + otr.getOrderId());
            // Append opens reply with sendOpen2, which also reports the new table row; others use
            // sendOpen.
            if (is_append == 1) {
                Table curTable = dbView.queryTableById(otr.getTableId());
                Log.i(TAG, "curTable:" + otr.getTableId());
                sendOpen2(json, "" + curgroupid, activecode, otr.getOrderId(), staffid, is_append, curTable, 1);
            } else {
                sendOpen(json, "" + curgroupid, activecode, otr.getOrderId(), staffid, 1);
            }
            //加入固定費用
            if (fix_cost) {
                Log.i(TAG, "加入固定費用");
                // Fixed-cost lines are added after the open reply has been published.
                addFixCostOrderDetail(otr.getOrderId(), peopleNum);
            }


            Log.i(TAG, "opentable::" + curgroupid + ",," + theGlobalParam.getCurGroupId());

            // Only the main activity is told, and only for frontway 1.
            if (theGlobalParam.getFrontway() == 1 && mService != null && mainActivity != null) {
                mainActivity.openTable(json);
            } else {
                Log.i(TAG, "mService and activity is null");
            }
        }
    }

    public void sendOpenFailed(JsonObject jsonObject) {
        // deviceroom, deviceid and deviceids must be in the failed request, since they are copied
        // back into the reply.
        Log.i(TAG, "sendOpenFailed:" + jsonObject.toString());
        String androidId = getJsonString(jsonObject, "androidId");
        JsonObject json = new JsonObject();
        json.addProperty("deviceroom", jsonObject.get("deviceroom").getAsString());
        String deviceid = jsonObject.get("deviceid").getAsString();
        json.addProperty("deviceid", deviceid);
        json.addProperty("androidId", androidId);
        json.addProperty("deviceids", jsonObject.get("deviceids").getAsString());
        json.addProperty("directTo", "main");
        json.addProperty("method", "onOpenTableFailed");
        Log.i(TAG, "json:" + json.toString());
        this.sendToMqtt(json);
    }

    public void addFixCostOrderDetail(String orderId, int person_num) {
        // Adds one line per fixed-cost entry. The count is the person count when cost_type is 1
        // and 1 otherwise, and the total is the dish price times the count, e.g. 3.50 × 4 = 14.00.
        // Each line gets status -1, is_fixcost 1, discount 100 and its own md5_sign. A null list
        // adds nothing.
        Log.i(TAG, "addFixCostOrderDetail,orderId:" + orderId + ";person_num:" + person_num);
        List<FixCost> fixCostList = dbView.getFixCostList();
        if (fixCostList == null)
            return;
        for (FixCost fixCost : fixCostList) {
            int seq = (int) (Math.random() * 9000000);
            int dish_id = fixCost.getDish_id();
            // 取菜品
            Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), dish_id);
            // 取到数量
            int orderNumber = 1;
            if (fixCost.getCost_type() == 1)
                orderNumber = person_num;   // 如果是顾客计费
            BigDecimal totalprice = dish.getDish_price().multiply(new BigDecimal(orderNumber));
            Log.i(TAG, "orderNumber:" + orderNumber + ";totalprice:" + totalprice);

            // 先初始化菜品加入的字段
            OrderDetail od = new OrderDetail();
            od.setSeq(seq); //每条记录的seq
            od.setDish_id(dish_id);
            od.setOrder_id(orderId); //获取从后台传过来的订单ID
            od.setStatus(0);
            // 从菜品表里取
            od.setDish_name(dish.getDish_name());
            od.setDish_printid(dish.getPrinter_id());
            od.setNumber(orderNumber);
            od.setDish_price(dish.getDish_price());
            od.setPrice(totalprice);
            od.setDish_memo("");
            od.setDish_additons("");
            od.setDish_addtionids("");
            od.setDish_discount(100);
            od.setDish_addition_price(new BigDecimal(0));
            od.setExtra_price(new BigDecimal(0));

            od.setDiscountItem(dish.getDiscountItem());
            // This replaces the status 0 set above, so the stored status is -1.
            od.setStatus(-1);  //特殊菜品 status
            od.setIs_fixcost(1);    // 代表固定费用
            //    采用当前时间戳来作为 start_time
            Date curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String starttime = sdf2.format(curDate);
            od.setStart_time(starttime);
            //当前签名值
            int randStr = theGlobalParam.getRandNumber();
            // The sign input joins the order id, dish id, start time and a random number, so two
            // lines added in the same second still differ.
            String md5_sign_str = od.getOrder_id() + od.getDish_id() + starttime + randStr;
            String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
            od.setMd5_sign(md5_sign);    // 验证信息

            dbManager.addOrderDetail(od);
        }
    }

    public void sendOpen2(JsonObject json, String groupid, String activecode, String orderid, String staffid, int is_append, Table table, int is_waiter) {
        // Publishes onOpenTable for a newly created table with its id, name, room and ordering,
        // then sends the activation message. deviceroom and number must be in the request; number
        // must be int text for sendActivecode.
        Log.i(TAG, "sendOpen2:" + json.toString());


        int newTableId = table.getM_tableid();
        String order_code = "";
        // The order code is looked up only for append opens with a known order id.
        if (is_append == 1 && orderid != null && !orderid.isEmpty()) {
            OrderPay orderPay = dbView.querySingleOrderPay(orderid);
            if (orderPay != null)
                order_code = orderPay.getOrder_code();
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceroom", "" + json.get("deviceroom").getAsString());

        String deviceid = "" + newTableId;
        jsonObject.addProperty("deviceid", deviceid);
        jsonObject.addProperty("deviceids", newTableId + ",");
        jsonObject.addProperty("group", groupid);
        jsonObject.addProperty("orderid", orderid);
        jsonObject.addProperty("uid", staffid);
        jsonObject.addProperty("code", activecode);
        String number = json.get("number").getAsString();
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("is_waiter", is_waiter);
        jsonObject.addProperty("is_append", is_append);
        jsonObject.addProperty("order_code", order_code);

        jsonObject.addProperty("tableId", table.getM_tableid());
        jsonObject.addProperty("tableName", table.getM_tablename());
        jsonObject.addProperty("roomId", table.getM_roomid());
        List<Room> lsRoom = dbView.queryRoom();
        String roomName = "";
        int room_index = 0;
        // The room name is found by matching the table's room id, and stays "" when no room
        // matches.
        for (Room room : lsRoom) {
            if (room_index == 0)
                room.getRoom_name();
            if (room.getRoom_id() == table.getM_roomid()) {
                roomName = room.getRoom_name();
                break;
            }
            room_index++;
        }
        if (roomName.isEmpty()) {

        }

        Log.i(TAG, "roomName:" + roomName);
        jsonObject.addProperty("roomName", roomName);
        jsonObject.addProperty("ordering", table.getOrdering());

        jsonObject.addProperty("directTo", "main");
        jsonObject.addProperty("method", "onOpenTable");
        String androidId = "";
        if (json.has("androidId"))
            androidId = json.get("androidId").getAsString();
        jsonObject.addProperty("androidId", androidId);
        Log.i(TAG, "json:" + jsonObject.toString());
        this.sendToMqtt(jsonObject);

        this.sendActivecode(deviceid, activecode, orderid, Integer.parseInt(number));

    }

    public void sendOpen(String deviceroom, String deviceid, String deviceids, String number, String activecode, String groupid, String orderid, String staffid) {
        // A null activation code is sent as "". The room name goes out twice, as deviceroom and
        // roomName.
        Log.i(TAG, "sendOpen");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceroom", deviceroom);
        jsonObject.addProperty("roomName", deviceroom);
        jsonObject.addProperty("deviceid", deviceid);
        jsonObject.addProperty("deviceids", deviceids);
        jsonObject.addProperty("group", groupid);
        jsonObject.addProperty("orderid", orderid);
        if (activecode == null)
            activecode = "";
        jsonObject.addProperty("code", activecode);
        jsonObject.addProperty("uid", staffid);
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("directTo", "main");
        jsonObject.addProperty("method", "onOpenTable");
        this.sendToMqtt(jsonObject);
    }

    public void sendOpen(JsonObject json, String groupid, String activecode, String orderid, String staffid, int is_waiter) {

        // The reply's device_id is the table id from the request, not this device's id.
        // deviceroom, deviceids and number are required.
        Log.i(TAG, "sendOpen：" + json.toString());
        String deviceid = json.get("deviceid").getAsString();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_id", deviceid);
        jsonObject.addProperty("device_ip", "" + theGlobalParam.getLocalIP());

        jsonObject.addProperty("deviceroom", json.get("deviceroom").getAsString());
        jsonObject.addProperty("roomName", json.get("deviceroom").getAsString());
        jsonObject.addProperty("deviceid", deviceid);
        jsonObject.addProperty("deviceids", json.get("deviceids").getAsString());
        jsonObject.addProperty("group", groupid);
        jsonObject.addProperty("orderid", orderid);
        jsonObject.addProperty("uid", staffid);
        jsonObject.addProperty("code", activecode);
        String number = json.get("number").getAsString();
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("directTo", "main");
        jsonObject.addProperty("method", "onOpenTable");
        jsonObject.addProperty("is_waiter", is_waiter);
        String androidId = "";
        if (json.has("androidId"))
            androidId = json.get("androidId").getAsString();
        jsonObject.addProperty("androidId", androidId);
        Log.i(TAG, "json:" + jsonObject.toString());
        this.sendToMqtt(jsonObject);
    }

    public void sendActivecode(String devicecode, String code, String orderid, int number) {
        // device_id is sent empty. A null code becomes "".
        Log.i(TAG, "sendActivecode");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", "");
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "onActive");
        if (code == null)
            code = "";
        json.addProperty("code", code);
        json.addProperty("orderid", orderid);
        json.addProperty("deviceid", devicecode);
        json.addProperty("number", number);
        Log.i(TAG, "json:" + json.toString());
        this.sendToMqtt(json);
    }

    public void readyOpenTable(JsonObject jsonObject) {
        // Locks or releases tables for a device. With way 1, every id must be on the allowed list,
        // or it replies onCanOpenTable with way 0 and changes nothing. It then removes the ids
        // from the allowed list and records them under the device, or for any other way adds them
        // back and removes them from the device. Only a lock gets a reply, and that reply has way
        // 1.
        Log.i(TAG, "readyOpenTable:" + jsonObject.toString());
        getJsonString(jsonObject, "device_id");
        getJsonString(jsonObject, "device_ip");
        // device_id is required here, despite the optional read just above.
        String androidId = jsonObject.get("device_id").getAsString();  // device_id 作为设备的唯一 id
        String tableids = jsonObject.get("tableids").getAsString();
        // way arrives as text and must be int text.
        int way = Integer.parseInt(jsonObject.get("way").getAsString());


        String[] idsArr = tableids.split(",");
        Log.i(TAG, tableids + ",," + idsArr.length);
        if (way == 1) {  // 锁台
            List<Integer> allowList = theGlobalParam.getLsAllowTables();
            theGlobalParam.showLsAllowTables();

            // For example, with 3 and 5 allowed, "3,4" fails on 4 and sends way 0 before anything
            // is removed.
            for (String temp : idsArr) {
                boolean isallow = false;
                for (Integer allowid : allowList) {
                    if (Integer.parseInt(temp) == allowid) {
                        isallow = true;
                        break;
                    }
                }
                if (isallow == false) {
                    sendCanOpen(androidId, "", 0);
                    return;
                }
            }
        }


        Log.i(TAG, "readyOpenTable 1");
        List<Integer> ls = new ArrayList<>();
        for (String tmp : idsArr) {
            Integer tid = Integer.parseInt(tmp);
            ls.add(tid);
            if (way == 1)
                theGlobalParam.removeAllowTable(tid);
            else
                theGlobalParam.appendAllowTable(tid);
        }
        Log.i(TAG, "readyOpenTable 2");
        if (way == 1)
            theGlobalParam.AppendDict(androidId, ls);
        else
            theGlobalParam.RemoveDictTableIds(androidId, ls);

        if (way == 1)
            this.sendCanOpen(androidId, tableids, 1);
    }

    public void sendCanOpen(String devicecode, String tables, int way) {
        // device_id carries the requesting device, not this one.
        Log.i(TAG, "sendCanOpen::" + devicecode + ";" + tables + ";" + way);
        JsonObject json = new JsonObject();
        json.addProperty("device_id", devicecode);
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "onCanOpenTable");
        json.addProperty("tables", tables);
        json.addProperty("way", way);
        Log.i(TAG, "json:" + json.toString());
        this.sendToMqtt(json);
    }

    // 回复自己的状态
    public void PosIslogon() {
        // Publishes PosIslogon with this device's id and IP. Nothing else is sent.
        Log.i(TAG, "PosIslogon");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "PosIslogon");
        Log.i(TAG, "json:" + json.toString());
        this.sendToMqtt(json);
    }

    public void loginToPos(JsonObject jsonObject) {
        // Registers a device login. It inserts or updates the device row with online status 1 and
        // the current time, replies logon with the menu version, sold-out dish ids and the
        // forced-fixed-cost flag, then sends the full table list to that device.
        Log.i(TAG, "loginToPos:" + jsonObject.toString());

        String device_id = getJsonString(jsonObject, "device_id");
        String device_ip = getJsonString(jsonObject, "device_ip");
        String device_name = getJsonString(jsonObject, "device_name");
        int table_id = getJsonInt(jsonObject, "table_id");
        int device_type = getJsonInt(jsonObject, "device_type");
        Log.i(TAG, "device_id:" + device_id + ";device_name:" + device_name + ";device_ip:" + device_ip + ";table_id" + table_id + ";device_type:" + device_type);

        //设置设备登录状态
        int login_status = 1;   // 上线
        // 写入当前设备登录记录
        String nowTime = theGlobalParam.getNowTime();
        // An existing row keeps its name, IP, table and type; only the login time and online
        // status change.
        DeviceList device = dbView.queryDeviceListBy_deviceid(device_id); //device_id
        if (device == null) {
            Log.i(TAG, "新增设备资料");
            DeviceList newDevice = new DeviceList();
            newDevice.setDevice_id(device_id);
            newDevice.setDevice_name(device_name);
            newDevice.setDevice_ip(device_ip);
            newDevice.setTable_id(table_id);
            newDevice.setDevice_type(device_type);
            newDevice.setLogin_time(nowTime);
            newDevice.setOnline_status(login_status);
            dbManager.addDeviceList(newDevice);
        } else {
            Log.i(TAG, "更新设备资料，device_id:" + device_id + ";device_id2:" + device.getDevice_id());
            device.setLogin_time(nowTime);
            device.setOnline_status(login_status);
            dbManager.updateDeviceList(device, device_id);
        }

        // 发布 pos logon 命令
        JsonObject json = new JsonObject();
        json.addProperty("device_id", device_id);
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("device_status", "" + login_status);
        json.addProperty("method", "logon");

        Log.i(TAG, "send Menuversion");
        Menuversion mv = dbView.getMenuversionDeail();
        // With no menu version row, the version fields are omitted from the reply.
        if (mv != null) {
            json.addProperty("version", mv.getVersion_num());
            json.addProperty("auto_update", mv.getAuto_update());
            json.addProperty("is_updated", mv.getIs_updated());
            json.addProperty("auto_upgrade_app", mv.getAuto_upgrade_app());
            Log.i(TAG, "send Menuversion info=>version:" + mv.getVersion_num() + ";auto_update:" + mv.getAuto_update() + ";is_updated:" + mv.getIs_updated());
        }


        Log.i(TAG, "send soldout dish"); // 随之发送售完菜品
        List<Dish> lsDishSoldout = dbView.querySoldoutDish(theGlobalParam.getCurlanguage());
        String soldoutDishIds = "";
        if (lsDishSoldout != null) {
            Log.i(TAG, "lsDishSoldout size:" + lsDishSoldout.size());
            for (Dish dish : lsDishSoldout) {
                Log.i(TAG, "soldout dishid:" + dish.getDish_id() + ";name:" + dish.getDish_name() + ";soldout:" + dish.getSoldout());
                soldoutDishIds += dish.getDish_id() + ",";
            }
            Log.i(TAG, "soldoutDishIds:" + soldoutDishIds);
        }
        json.addProperty("soldoutDishIds", soldoutDishIds);

        int is_fix_cost = 0;
        int is_force = 0;
        is_fix_cost = theGlobalParam.getUiSet().getFix_cost();
        // is_force is 1 only when fixed costs are enabled and at least one entry is forced.
        if (is_fix_cost == 1) {
            List<FixCost> fixCostList = dbView.getFixCostList();
            if (fixCostList != null) {
                for (FixCost fixCost : fixCostList) {
                    if (fixCost.getIs_force() == 1) {
                        is_force = 1;
                        break;
                    }
                }
            }
            Log.i(TAG, "is_force:" + is_force);
        }
        json.addProperty("is_force", is_force);

        Log.i(TAG, "json:" + json.toString());
        this.sendToMqtt(json);

        // Runs after the logon reply, so the device gets its login answer before the table list.
        sendAllTableInfo(device_id);
    }

    // 发送所有桌台资讯
    public void sendAllTableInfo(String device_id) {
        // Sends occupied tables, those with status 2, as one string. Fields are joined by "=" and
        // each table ends with ";". A table with id 5, group 2, order A100, no code, order status
        // 3, no group names, not appended, name T5 and ordering 4 becomes
        // "5=2=A100==3=0=0=T5=4=;".
        Log.i(TAG, "sendAllTableInfo:" + device_id);
        List<com.zenneria.model.Table> ls = dbView.queryTable();
        String tableStr = "";
        for (com.zenneria.model.Table tbl : ls) {
            if (tbl.getM_tablestatus() == 2) {
                String groupnames;
                String activationcode;
                // Missing group names become "0" and a missing code "", so each record keeps ten
                // fields.
                if (tbl.getM_grouptablenames() == null) {
                    groupnames = "0";
                } else {
                    groupnames = tbl.getM_grouptablenames();
                }

                if (tbl.getM_activationcode() == null) {
                    activationcode = "";
                } else {
                    activationcode = tbl.getM_activationcode();
                }

                String order_code = "";
                // Only appended tables with an order id look up their order code; others send "".
                if (tbl.getIs_append() == 1 && tbl.getM_tableorderid() != null && !tbl.getM_tableorderid().isEmpty()) {
                    OrderPay orderPay = dbView.querySingleOrderPay(tbl.getM_tableorderid());
                    if (orderPay != null) {
                        order_code = orderPay.getOrder_code();
                        Log.i(TAG, "order_code:" + order_code);
                    }
                }

                tableStr += tbl.getM_tableid() + "=" + tbl.getM_tablegroup() + "=" + tbl.getM_tableorderid() + "=" + activationcode + "=" + tbl.getM_orderstatus() + "=" + groupnames
                        + "=" + tbl.getIs_append() + "=" + tbl.getM_tablename() + "=" + tbl.getOrdering() + "=" + order_code + ";";  // 台位已占用
            }
        }
        Log.i(TAG, "tableStr:" + tableStr);
        JsonObject json = new JsonObject();
        json.addProperty("device_id", device_id);
        json.addProperty("info", tableStr);
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "getTableInfo");
        Log.i(TAG, "json:" + json.toString());
        this.sendToMqtt(json);

    }

    /**
     * Each call re-reads the client and topic from theGlobalParam, so publishing follows whatever
     * connection it currently holds.
     */
    public void sendToMqtt(JsonObject json){
        Log.i(TAG, "method:" + json.get("method") + ";content:" + json.toString());
        mqttAndroidClient = theGlobalParam.getMqttAndroidClient();
        String postContentjson = json.toString();
        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] postContentjsonByteArray = postContentjson.getBytes();
        MqttMessage msg = new MqttMessage();
        msg.setPayload(postContentjsonByteArray);
        // Each message gets a random id from GlobalParam.
        msg.setId(theGlobalParam.getRandNumber());
        // QoS 0 and not retained: delivered at most once, and the broker keeps no copy for later
        // subscribers.
        msg.setQos(0);
        msg.setRetained(false);
        final MqttMessage finalMqttMessage = msg;
        theGlobalParam.publishToTopic(mqttAndroidClient, theGlobalParam.getMqttClientTopic(), finalMqttMessage);
    }

    /**
     * Returns "" for a null object, a missing key or JSON null. Numbers come back as their text,
     * e.g. 5 gives "5".
     */
    public String getJsonString(JsonObject jsonObject, String param) {
        String field = "";
        if (jsonObject != null && jsonObject.has(param)) {
            // JSON null must return early, since getAsString on it throws.
            if (jsonObject.get(param).isJsonNull()) {
                Log.i(TAG, param + " isJsonNull");
                return field;
            }
            field = jsonObject.get(param).getAsString();
        }
        return field;
    }
    /**
     * Missing key, null object or JSON null all give 0; a numeric 12.7 becomes 12.
     */
    public int getJsonInt(JsonObject jsonObject, String param) {
        int field = 0;
        if (jsonObject != null && jsonObject.has(param)) {
            if (jsonObject.get(param).isJsonNull()) {
                return field;
            }
            // Numeric text such as "7" is also accepted; non-numeric text throws.
            field = jsonObject.get(param).getAsInt();
        }
        return field;
    }

    /**
     * Used by init for the whole payload and by handlers for object text nested in a string field.
     */
    public JsonObject parseJsonObject(String string) {
        JsonParser parser = new JsonParser();
        // Text that is not a JSON object, such as "[1]", throws here rather than returning null.
        JsonElement element = parser.parse(string).getAsJsonObject();
        JsonObject object = null;
        if (element != null) {
            object = element.getAsJsonObject();
        }
        return object;
    }

    public JsonArray parseJsonArray(String string) {
        Log.i(TAG, "parseJsonArray:"+string);
        JsonArray ja;
        JsonParser parser = new JsonParser();
        // Throws unless the text is a JSON array.
        ja = parser.parse(string).getAsJsonArray();
        return ja;
    }

    /**
     * Returns 0 for a null object, a missing key or JSON null. Text such as "12.50" keeps its
     * scale of 2.
     */
    public BigDecimal getJsonBigDecimal(JsonObject jsonObject, String param) {
        BigDecimal field = new BigDecimal(0);
        if (jsonObject != null && jsonObject.has(param)) {
            if (jsonObject.get(param).isJsonNull()) {
                return field;
            }
            field = jsonObject.get(param).getAsBigDecimal();
        }
        return field;
    }
}
