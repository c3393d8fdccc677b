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

public class MqttClientUtil {
    private DBView dbView;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private Context context;
    private DataDealHelper theDataDealHelper;
    private mqttService mService;// 服务对象
    MainActivity mainActivity;
    OrderFragmentActivity orderFragmentActivity;
    private Gson gson = new Gson();
    private MqttAndroidClient mqttAndroidClient;
    private String TAG = "MqttClientUtil";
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
    public void init(String msg)  {
        String method = "";
        Log.i(TAG,"init:"+msg);
        JsonObject jsonObject = parseJsonObject(msg);
        if (jsonObject==null) return;
        method = getJsonString(jsonObject,"method");
        Log.i(TAG,"method:"+method);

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

    public void OrderPayDiscount(JsonObject json) {
        Log.i(TAG,"OrderPayDiscount:"+json);
        String order_id = getJsonString(json,"order_id");
        String discount_type = getJsonString(json,"discount_type");
        int disscount = getJsonInt(json,"discount");
        BigDecimal discount_real = getJsonBigDecimal(json,"discount_real");
        BigDecimal coupon = getJsonBigDecimal(json,"coupon");
        String coupon_name = getJsonString(json,"coupon_name");
        String remark = getJsonString(json,"remark");
        dbManager.updateOrederPay_discount(order_id,discount_type,disscount,discount_real,coupon,coupon_name,remark);
        if (discount_type.equals("cash") || discount_type.equals("percent"))
        {
            List<OrderDetail> lsOrderDetail = dbView.queryFineSplitOrderDetail(order_id);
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
    public void clearSplit(JsonObject json) {
        Log.i(TAG,"clearSplit:"+json);
        String orderId = getJsonString(json,"orderId");
        Log.i(TAG,"orderId:"+orderId);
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
    public void onSendToAllDisplay(JsonObject json) {
        Log.i(TAG,"onSendToAllDisplay:"+json.toString());
    }
    public void endCall(JsonObject json) {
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
    public void ModifyAdditionOrder(JsonObject json) {
        Log.i(TAG, "ModifyAdditionOrder:"+json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();
        Log.i(TAG, "ModifyAdditionOrder");

        Log.i(TAG,"IM HERE 42");
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        String subinfo = json.get("subinfo").getAsString();
        String subinfoids = json.get("subinfoids").getAsString();
        String subinfonums = getJsonString(json,"subinfonums");
        String memo = json.get("memo").getAsString();
        BigDecimal additionprice = json.get("additionprice").getAsBigDecimal();
        BigDecimal extraprice = json.get("extraprice").getAsBigDecimal();
        String chasetip = "";
        int do_not_print = 0;
        if (json.has("do_not_print"))
        {
            do_not_print = json.get("do_not_print").getAsInt();
        }
        Log.i(TAG,"do_not_print:"+do_not_print);

        int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        if (od != null)
        {
            String oldadditionsStr = od.getDish_additons();
            if (oldadditionsStr != null)
            {
                Log.i(TAG, "oldadditionsStr2:" + oldadditionsStr);
                json.addProperty("oldadditions", oldadditionsStr);
            }
        }
        BigDecimal dish_price = new BigDecimal(0);
        if (json.has("dish_price"))
        {
            dish_price = json.get("dish_price").getAsBigDecimal();
        }else if (od != null)
        {
            dish_price = od.getDish_price();
        }
        Log.i(TAG,"dish_price:"+dish_price);
        Log.i(TAG,"IM HERE 44");
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice, subinfo, subinfoids, subinfonums, additionprice, extraprice, memo, json.get("seq").getAsInt(),chasetip);
        }else{
            Log.i(TAG,"IM HERE 43");
            dbManager.updateOrderDetail_appendix3(num, totalprice, subinfo, subinfoids,subinfonums, additionprice, extraprice, memo,dish_price);
            sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice, subinfo, subinfoids, subinfonums, additionprice, extraprice, memo, json.get("seq").getAsInt(),chasetip);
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
        Log.i(TAG,"splitTable:"+json.toString());
        int personnum = json.get("personnum").getAsInt();
        int personnum_old = json.get("personnum_old").getAsInt();
        int tableId = json.get("tableId").getAsInt();
        int oldTableid = json.get("oldTableid").getAsInt();
        String orderId_old = json.get("orderId_old").getAsString();
        String dish_num_selected = json.get("dish_num_selected").getAsString();
        Log.i(TAG,"updateOrderPay_personnum:"+orderId_old+";"+personnum_old);
        dbManager.updateOrderPay_personnum2(orderId_old, personnum_old);
        SendOpenTableMessage(personnum,tableId);
        String[] lsOrderDetailsSelected = dish_num_selected.split(",");
        if (lsOrderDetailsSelected.length > 0)
        {
            for (String dish_num : lsOrderDetailsSelected)
            {
                if (dish_num != null )
                {
                    int dish_num_int = Integer.parseInt(dish_num);
                    Log.i(TAG,"splitTableOrderId:"+splitTableOrderId+";dish_num:"+dish_num_int);
                    dbManager.updateOrderDetail_splitTable(dish_num_int,splitTableOrderId);
                }
            }
        }
        sendSplitTable(oldTableid,splitTableid);
        if (mService != null) {
            if (theGlobalParam.getFrontway() == 1 && mainActivity!=null) {
                    mainActivity.splitTable(json);
            }
            if (theGlobalParam.getFrontway() == 2 && orderFragmentActivity!=null) {
                    orderFragmentActivity.onSplitTable(json);
            }

        }
    }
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
    private void SendOpenTableMessage(int peopleNum,int deviceId) {
        theGlobalParam.setLazycount(0);
        openTableResult otr = theDataDealHelper.OpenTable("POS", deviceId + ",", "", peopleNum, "", 0,true);
        if (otr == null) return;
        splitTableid = otr.getTableId();
        splitTableOrderId = otr.getOrderId();
    }
    private int splitTableid;
    private String splitTableOrderId;
    public void combineTable(JsonObject json) {
        Log.i(TAG,"combineTable:"+json.toString());
        String noworderid = json.get("noworderid").getAsString();
        String toorderid = json.get("toorderid").getAsString();
        int nowdeviceid = json.get("nowdeviceid").getAsInt();
        int todeviceid = json.get("todeviceid").getAsInt();
        int togroup = json.get("togroup").getAsInt();
        int personnum = json.get("personnum").getAsInt();
        int orderstatus = json.get("orderstatus").getAsInt();
        List<Table> lstables = theGlobalParam.getLsTablesByGroup(togroup);
        for (Table tbl:lstables)
        {
            theGlobalParam.appendAllowTable(tbl.getM_tableid());
        }
        if (orderstatus>1) {
            theGlobalParam.UpdateTableOrderStatus(nowdeviceid, noworderid, orderstatus);
            dbManager.updateMyTableOrderStatus(nowdeviceid, orderstatus);
        }
        theGlobalParam.UpdateTableStatusZeroByGroup(togroup);
        dbManager.updateOrderDetail_orderid(noworderid, toorderid);
        dbManager.updateMyTableForReset(togroup);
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
}
