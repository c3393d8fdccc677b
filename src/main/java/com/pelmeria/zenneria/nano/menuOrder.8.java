package com.pelmeria.zenneria.nano;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.OrderPayService;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.util.List;
import net.branedor.protocols.json.RemoteCall;

public class menuOrder {

    private Context context;
    private String TAG;
    private DBManager dbManager;
    private DBView dbView;
    private GlobalParam theGlobalParam;

    private Gson gson;

    public String MenuOrderWaiterWater(String jsonContent) {
        Log.i("menuOrder", "MenuOrderWaiterWater start");
        jsonResponse jr1 = new jsonResponse();
        menuOrderWaterData mData = gson.fromJson(jsonContent, menuOrderWaterData.class);
        String devicecode = mData.getDeviceid();
        if (dbView.queryDeviceListBy_deviceid(devicecode) != null) {
            String orderid = mData.getOrderid();
            dbManager.updateOrderPayCallway(7, orderid);
            RemoteCall rc2 = new RemoteCall("waiterWater");
            rc2.put("deviceid", devicecode);
            rc2.put("directTo", "main");
            rc2.put("method", "waiterWater");
            sendToWaiterList(rc2);

            Log.i("PHPDB", "发送广播到接收器");
            Intent myintent = new Intent();
            myintent.setAction("com.pelmeria.nanohttpd");
            myintent.putExtra("method", "MenuOrderWaiterWater");
            myintent.putExtra("content", "更新加水的状态");
            context.sendBroadcast(myintent);
            jr1.setMethod("onWaiterWaterSuccess");
            jr1.setError_msg("Successes");
            jr1.setError_code(0);
            JsonObject jsonObject = new JsonObject();
            jr1.setData(jsonObject.toString());
            String returnJson2 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson2:" + returnJson2);
            return returnJson2;
        } else {

            jr1.setMethod("onWaiterWaterFailed");
            jr1.setError_msg("Failed");
            jr1.setError_code(1);
            JsonObject jsonObject = new JsonObject();
            jr1.setData(jsonObject.toString());
            String returnJson3 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson3:" + returnJson3);
            return returnJson3;
        }
    }

    public String MenuOrderWaiterCall(String jsonContent) {
        Log.i("menuOrder", "MenuOrderWaiterCall start");
        jsonResponse jr1 = new jsonResponse();
        menuOrderWaterData mData = gson.fromJson(jsonContent, menuOrderWaterData.class);
        String devicecode = mData.getDeviceid();
        if (dbView.queryDeviceListBy_deviceid(devicecode) != null) {
            String orderid = mData.getOrderid();
            dbManager.updateOrderPayCallway(1, orderid);
            RemoteCall rc2 = new RemoteCall("waiterCall");
            rc2.put("deviceid", devicecode);
            rc2.put("directTo", "main");
            rc2.put("method", "waiterCall");
            sendToWaiterList(rc2);

            Log.i("PHPDB", "发送广播到接收器");
            Intent myintent = new Intent();
            myintent.setAction("com.pelmeria.nanohttpd");
            myintent.putExtra("method", "MenuOrderWaiterWater");
            myintent.putExtra("content", "更新服務的状态");
            context.sendBroadcast(myintent);
            jr1.setMethod("onWaiterSuccess");
            jr1.setError_msg("Successes");
            jr1.setError_code(0);
            JsonObject jsonObject = new JsonObject();
            jr1.setData(jsonObject.toString());
            String returnJson2 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson5:" + returnJson2);
            return returnJson2;
        } else {

            jr1.setMethod("onWaiterFailed");
            jr1.setError_msg("Failed");
            jr1.setError_code(1);
            JsonObject jsonObject = new JsonObject();
            jr1.setData(jsonObject.toString());
            String returnJson3 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson4:" + returnJson3);
            return returnJson3;
        }
    }

    public String MenuOrderEndCall(String jsonContent) {
        Log.i("menuOrder", "MenuOrderEndCall start");
        jsonResponse jr1 = new jsonResponse();
        menuOrderWaterData mData = gson.fromJson(jsonContent, menuOrderWaterData.class);
        String devicecode = mData.getDeviceid();
        int callway = mData.getCallway();
        if (dbView.queryDeviceListBy_deviceid(devicecode) != null) {
            String orderid = mData.getOrderid();
            dbManager.updateOrderPayCallway(0, orderid);
            RemoteCall rc2 = new RemoteCall("endCall");
            rc2.put("deviceid", devicecode);
            rc2.put("callway", Integer.valueOf(callway));
            rc2.put("directTo", "main");
            rc2.put("method", "endCall");
            sendToWaiterList(rc2);

            Log.i("PHPDB", "发送广播到接收器");
            Intent myintent = new Intent();
            myintent.setAction("com.pelmeria.nanohttpd");
            myintent.putExtra("method", "onEndCall");
            myintent.putExtra("content", "結束服務呼叫");
            context.sendBroadcast(myintent);
            jr1.setMethod("onEndCallSuccess");
            jr1.setError_msg("Successes");
            jr1.setError_code(0);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("callway", callway);
            jr1.setData(jsonObject.toString());
            String returnJson2 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson2:" + returnJson2);
            return returnJson2;
        } else {

            jr1.setMethod("onEndCallFailed");
            jr1.setError_msg("Failed");
            jr1.setError_code(1);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("callway", callway);
            jr1.setData(jsonObject.toString());
            String returnJson3 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson3:" + returnJson3);
            return returnJson3;
        }
    }

    public String MobileCallService(String jsonContent) {
        Log.i("menuOrder", "MobileCallService：" + jsonContent);
        jsonResponse jr1 = new jsonResponse();
        JsonObject jsonObject = new JsonObject();
        List<OrderPayService> vc = dbView.getOrderPayService();
        JsonArray jarr = new JsonArray();
        if (vc != null) {
            for (OrderPayService od : vc) {
                JsonObject tmpobj = new JsonObject();
                tmpobj.addProperty("callway", od.getCallway());
                tmpobj.addProperty("table_room", od.getTable_room());
                tmpobj.addProperty("table_name", od.getTable_name());
                if (od.getCallway() == 2){
                    tmpobj.addProperty("service_name", context.getString(R.string.main_check));  //增加对账的服务项目
                    tmpobj.addProperty("display_status", context.getString(R.string.main_check));  //增加对账的服务项目
                }  else {
                    tmpobj.addProperty("service_name", od.getService_name());
                    tmpobj.addProperty("display_status", od.getDisplay_status());
                }
                tmpobj.addProperty("service_md5", theGlobalParam.mkMD5(od.getCall_time()));
                jarr.add(tmpobj);
            }
        }
        jr1.setMethod("MobileCallService");
        jr1.setError_msg("Successes");
        jr1.setError_code(0);
        JsonObject jsonObject2 = new JsonObject();
        jsonObject2.addProperty("service_list", jarr.toString());
        jsonObject2.addProperty("service_size", jarr.size());
        jr1.setData(jsonObject2.toString());
        String returnJson6 = gson.toJson(jr1);
        Log.i("PHPDB", "returnJson6:" + returnJson6);
        return returnJson6;

    }

    public String MenuOrderBillCall(String jsonContent) {
        Log.i("menuOrder", "MenuOrderWaiterCall start");
        jsonResponse jr1 = new jsonResponse();
        menuOrderWaterData mData = gson.fromJson(jsonContent, menuOrderWaterData.class);
        String devicecode = mData.getDeviceid();
        int table_id = mData.getTable_id();
        if (dbView.queryDeviceListBy_deviceid(devicecode) != null) {
            String orderid = mData.getOrderid();
            dbManager.updateOrderPayCallway2(2, orderid, theGlobalParam.getNowTime());

            JsonObject rc2 = new JsonObject();
            rc2.addProperty("deviceid", devicecode);
            rc2.addProperty("table_id", table_id);
            rc2.addProperty("callway", 2);   //对账请求使用服务类型2
            rc2.addProperty("directTo", "main");
            rc2.addProperty("method", "waiterCall");
            theGlobalParam.sendDataToWaiter("", rc2.toString());

            Log.i("PHPDB", "发送广播到接收器");
            Intent myintent = new Intent();
            myintent.setAction("com.pelmeria.nanohttpd");
            myintent.putExtra("method", "ServiceCall");
            myintent.putExtra("content", "更新服務的状态");
            context.sendBroadcast(myintent);
            jr1.setMethod("onBillCallSuccess");
            jr1.setError_msg("Successes");
            jr1.setError_code(0);
            JsonObject jsonObject = new JsonObject();
            jr1.setData(jsonObject.toString());
            String returnJson6 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson6:" + returnJson6);
            return returnJson6;
        } else {

            jr1.setMethod("onBillCallFailed");
            jr1.setError_msg("Failed");
            jr1.setError_code(1);
            JsonObject jsonObject = new JsonObject();
            jr1.setData(jsonObject.toString());
            String returnJson3 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson7:" + returnJson3);
            return returnJson3;
        }
    }

    public String MenuOrderAskTableInfo(String jsonContent) {
        Log.i("menuOrder", "MenuOrderAskTableInfo start");
        jsonResponse jr1 = new jsonResponse();
        int responeCode = 1;
        String responeMsg = "Failed";
        int table_is_open = 0;
        JsonObject jsonObject0 = new JsonObject();
        menuOrderTableData mData = gson.fromJson(jsonContent, menuOrderTableData.class);
        int tableId = Integer.parseInt(mData.getTableId());
        String order_code = mData.getOrder_code();
        String device_id = mData.getDevice_id();

        if (dbView.queryDeviceListBy_deviceid(device_id) == null) {  //设备没注册
            Log.i(TAG, "device is null");
            jr1.setMethod("tableInfo");
            jr1.setError_msg("Failed");
            jr1.setError_code(1032);
            jsonObject0.addProperty("msg", "The device is not exist.");
            jsonObject0.addProperty("device_id", device_id);
            jr1.setData(jsonObject0.toString());
            String returnJson = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson:" + returnJson);
            return returnJson;
        }

        if (theGlobalParam.getOrder_code_mode() && order_code != null && !order_code.isEmpty()) { //如果是按ORDER_CODE方式，直接修改tableId值
            OrderPay tmpOrderPay = dbView.getOrderPayByOrderCode(order_code);
            if (tmpOrderPay == null) {
                jr1.setMethod("tableInfo");
                jr1.setError_msg(responeMsg);
                jr1.setError_code(101);
                jr1.setData(jsonObject0.toString());
                String returnJson8 = gson.toJson(jr1);
                Log.i("PHPDB", "returnJson8:" + returnJson8);
                return returnJson8;
            } else {
                tableId = tmpOrderPay.getTable_id();
                Log.i(TAG, "get tableid by order code:" + tableId);
            }
        }

        Table theTable = dbView.queryTableById(tableId);
        if (theTable != null) {
            Log.i(TAG, "table id" + theTable.getM_tableid() + ";orderid:" + theTable.getM_tableorderid());
            String orderId = theTable.getM_tableorderid();
            if (orderId == null || orderId.isEmpty()) {
                jsonObject0.addProperty("msg", "沒有找到訂單資料。");
                jsonObject0.addProperty("order", "");
            } else {
                table_is_open = 1;  //订单存在的话，则显示是营业中
                Table tbl = dbView.queryTableById(tableId);
                OrderPay op = dbView.querySingleOrderPay(orderId);
                BigDecimal coupon = new BigDecimal(0);
                BigDecimal tips = new BigDecimal(0);
                if (op != null) {
                    int personNum = op.getPeople_num();
                    String starttime = op.getStart_time();
                    int orderstatus = op.getStatus();
                    String staffid = op.getUser();
                    String ordertime = op.getOrder_datetime();
                    int discount = op.getDiscount();
                    tips = op.getTips();
                    int servicediscount = op.getServicediscount();
                    coupon = op.getCoupon();
                    int point = op.getPoint();

                    List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
                    JsonArray jarr = new JsonArray();
                    for (OrderDetail od : ls) {
                        Log.i(TAG, "orderdetail status:" + od.getStatus());
                        if (od.getStatus() == 0) {
                            continue;
                        }

                        String additons;
                        String additionids;
                        if (od.getDish_additons() == null) additons = "";
                        else additons = od.getDish_additons();
                        if (od.getDish_addtionids() == null) additionids = "";
                        else additionids = od.getDish_addtionids();
                        JsonObject tmpobj = new JsonObject();
                        tmpobj.addProperty("orderid", "" + orderId);
                        tmpobj.addProperty("deviceid", "" + tableId);
                        String dishNameExtString = "";
                        if (od.getDish_id() == 0 || od.getDish_id() == -1) {//沒有電子菜牌時把菜名加入dishid
                            dishNameExtString = od.getDish_name();
                        }
                        Log.i("PHPDB", "dishNameExtString6:" + dishNameExtString);
                        tmpobj.addProperty("dishid", od.getDish_id() + dishNameExtString);
                        tmpobj.addProperty("number", od.getNumber() + "");
                        tmpobj.addProperty("discount", od.getDish_discount() + "");
                        tmpobj.addProperty("discount_real", od.getDish_discount_real() + "");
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
                        tmpobj.addProperty("md5_sign", od.getMd5_sign());
                        tmpobj.addProperty("is_combo", od.getIs_combo());
                        tmpobj.addProperty("parent_md5", od.getParent_md5());
                        tmpobj.addProperty("category_id", od.getCategory_id());
                        tmpobj.addProperty("dish_price", od.getDish_price());
                        tmpobj.addProperty("ordertime", (od.getOrder_datetime() == null) ? "" : od.getOrder_datetime());

                        jarr.add(tmpobj);
                    }
                    JsonObject orderObj = new JsonObject();
                    orderObj.addProperty("orderid", orderId);
                    orderObj.addProperty("deviceid", "" + tableId);
                    orderObj.addProperty("tableId", "" + tableId);
                    orderObj.addProperty("todevice", "" + tableId);
                    orderObj.addProperty("code", (tbl.getM_activationcode() == null) ? "" : tbl.getM_activationcode());
                    orderObj.addProperty("status", tbl.getM_tablestatus());
                    orderObj.addProperty("staffid", staffid);
                    orderObj.addProperty("group", tbl.getM_tablegroup());
                    orderObj.addProperty("number", personNum);
                    orderObj.addProperty("starttime", starttime);
                    orderObj.addProperty("ordertime", ordertime);
                    orderObj.addProperty("orderstatus", orderstatus);
                    orderObj.addProperty("discount", discount);
                    orderObj.addProperty("servicediscount", servicediscount);
                    orderObj.addProperty("coupon", coupon);
                    orderObj.addProperty("point", point);
                    orderObj.addProperty("tips", tips);
                    orderObj.addProperty("detail", jarr.toString());
                    orderObj.addProperty("directTo", "main");
                    orderObj.addProperty("method", "tableInfo");
                    jsonObject0.addProperty("order", orderObj.toString());
                    jsonObject0.addProperty("msg", "");
                    responeMsg = "Successes";
                    responeCode = 0;
                } else {
                    jsonObject0.addProperty("msg", "沒有找到對應的台位。");
                    jsonObject0.addProperty("order", "");
                }
            }
        } else {
            Log.i(TAG, "table is null");
            jsonObject0.addProperty("msg", "沒有找到對應的台位。");
            jsonObject0.addProperty("order", "");
        }
        jsonObject0.addProperty("table_is_open", table_is_open);
        jr1.setMethod("tableInfo");
        jr1.setError_msg(responeMsg);
        jr1.setError_code(responeCode);
        jr1.setData(jsonObject0.toString());
        String returnJson8 = gson.toJson(jr1);
        Log.i("PHPDB", "returnJson8:" + returnJson8);
        return returnJson8;
    }
}
