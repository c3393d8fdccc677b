package com.pelmeria.zenneria.nano;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import net.branedor.Device;
import net.branedor.protocols.json.RemoteCall;

/**
 * Handles order messages sent by the menu devices: order submission,
 * kitchen and bill printing, and notifying the other devices.
 */
public class menuOrder {
    private DBView dbView;
    private Gson gson;
    private DBManager dbManager;
    private Context context;
    private GlobalParam theGlobalParam;
    private String TAG;
    private Map<String, Device> deviceList;

    public String MenuOrderMessage(String posParam) {
        Log.i("menuOrder", "MenuOrderMessage start,jsonContent:" + posParam);

        /*如果主机在结账状态，不能下单*/
        if (theGlobalParam.getIsAccounting()) {
            jsonResponse retjson = new jsonResponse();
            retjson.setMethod("OnOrderMessageFail");
            retjson.setError_msg("提交訂單失敗，錯誤信息：主機在結賬，不能再下單。");
            retjson.setError_code(1);
            String returnJson = this.gson.toJson(retjson);
            Log.i("PHPDB", "returnJson1:" + returnJson);
            return returnJson;
        }

        menuOrderData menuOrder_object = gson.fromJson(posParam, menuOrderData.class);
        int tableid = menuOrder_object.getTableId();
        String orderid = menuOrder_object.getOrderId();
        int discount = menuOrder_object.getDiscount();
        BigDecimal tips = menuOrder_object.getTips();
        String staffname = menuOrder_object.getStaffname();

        /*签名校验，重复提交不处理*/
        String md5_sign = menuOrder_object.getMd5_sign();
        Log.i(TAG, "orderpay md5_sign:" + md5_sign);
        if (theGlobalParam.checkMd5Sign(md5_sign, theGlobalParam.getTimestamp())) {
            Log.i(TAG, "已经有签名，不运行再提交订单");
            jsonResponse retjson = new jsonResponse();
            retjson.setMethod("OnOrderMessageSuccess");
            retjson.setError_msg("Successes");
            retjson.setError_code(0);
            retjson.setData("continue");
            String returnJson = this.gson.toJson(retjson);
            Log.i("PHPDB", "returnJson1:" + returnJson);
            return returnJson;
        }

        List<menuOrderCookdish> cookdish = gson.fromJson(menuOrder_object.getCookdish(), new TypeToken<List<menuOrderCookdish>>(){}.getType());

        if (tableid <= 0) {
            jsonResponse retjson = new jsonResponse();
            retjson.setMethod("OnOrderMessageFail");
            retjson.setError_msg("提交訂單失敗，錯誤信息：發送的數據沒有包括Tableid.");
            retjson.setError_code(1);
            String returnJson = this.gson.toJson(retjson);
            Log.i("PHPDB", "returnJson1:" + returnJson);
            return returnJson;
        }

        int table_order_status = dbView.GetTableOrderStatus(tableid);
        Log.i(TAG, "tableid:" + tableid + ";table_order_status:" + table_order_status);
        if (table_order_status <= 0) {
            //还没有开台，不能下单
            jsonResponse retjson = new jsonResponse();
            retjson.setMethod("OnOrderMessageFail");
            retjson.setError_msg("提交訂單失敗，錯誤信息：當前Table還沒有開台，不能下單。");
            retjson.setError_code(1);
            String returnJson = this.gson.toJson(retjson);
            Log.i("PHPDB", "returnJson1:" + returnJson);
            return returnJson;
        }

        if (orderid == null || orderid.isEmpty()) {
            jsonResponse retjson = new jsonResponse();
            retjson.setMethod("OnOrderMessageFail");
            retjson.setError_msg("提交訂單失敗，錯誤信息：當前傳送的數據沒有包括訂單號數據。");
            retjson.setError_code(1);
            String returnJson = this.gson.toJson(retjson);
            Log.i("PHPDB", "returnJson1:" + returnJson);
            return returnJson;
        }

        OrderPay curOrderPay = dbView.querySingleSelfOrderPay(orderid);
        if (curOrderPay == null) {
            jsonResponse retjson = new jsonResponse();
            retjson.setMethod("OnOrderMessageFail");
            retjson.setError_msg("提交訂單失敗，錯誤信息：當前Table還沒有訂單數據，請確認是否已經開台？");
            retjson.setError_code(1);
            String returnJson = this.gson.toJson(retjson);
            Log.i("PHPDB", "returnJson1:" + returnJson);
            return returnJson;
        }

        String sendDevice = menuOrder_object.getDeviceid();
        Device theDevice = deviceList.get(sendDevice);

        List<menuOrderDetail> detailDish;

        Log.i("menuOrder", "開始寫入訂單數據");
        BigDecimal normalprice = new BigDecimal(0);
        detailDish = gson.fromJson(menuOrder_object.getDetail(), new TypeToken<List<menuOrderDetail>>(){}.getType());
        if (detailDish.size() > 0) {

            for (menuOrderDetail od : detailDish) {
                /*
                    签名检测：重复提交一样的签名不写入数据库。
                 */
                if (od.getMd5_sign() != null && !od.getMd5_sign().isEmpty()) {
                    if (theGlobalParam.checkDishRequest(od.getMd5_sign())) {
                        Log.i(TAG, "已经添加，不需要再添加。");
                        continue;
                    } else {
                        theGlobalParam.setcookDishRequestList(od.getMd5_sign(), theGlobalParam.getTimestamp());
                    }
                }

                OrderDetail odObj = dbView.checkOrderDetailByMd5_sign(orderid, od.getMd5_sign());

                if (odObj == null) {
                    //当前odetail不存在，dealOrderDetail
                    Log.i(TAG, "odObj is null, add new record.");

                    normalprice = normalprice.add(od.getTotalprice());
                    //dealOrderDetail 返回 当前odetail的starttime，seq,num
                    int num_old = od.getNum();

                    OrderDetail orderDetail = dealOrderDetail(od, 0, sendDevice);
                    od.setStarttime(orderDetail.getStart_time());
                    od.setSeq(orderDetail.getSeq());
                    od.setNum(orderDetail.getNum());
                    int num_new = orderDetail.getNum();

                    Log.i("PHPDB", "starttime:" + od.getStarttime() + ";seq:" + od.getSeq() + ";num:" + od.getNum());
                    if (cookdish.size() > 0) {
                        for (menuOrderCookdish ck : cookdish) {
                            if (ck.getNum() == num_old) {
                                ck.setNum(num_new);
                                break;
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "odObj is not null, read the record.");
                    od.setStarttime(odObj.getStart_time());
                    od.setSeq(odObj.getSeq());
                    od.setNum(odObj.getNum());
                    Log.i("PHPDB", "starttime:" + od.getStarttime() + ";seq:" + od.getSeq() + ";num:" + od.getNum());
                }

            }
        }

        Log.i("menuOrder", "通知其他設備。");
        RemoteCall objCall = new RemoteCall("PrintOrder");
        objCall.put("deviceid", tableid);
        objCall.put("orderid", orderid);
        objCall.put("printway", 0);
        objCall.put("directTo", "main");
        objCall.put("method", "PrintOrder");

        sendToKdsList(objCall);

        sendToMenuOrderList(objCall);

        dbManager.updateOrderPay_discount(orderid, discount);

        initBill(orderid, tableid, tips);

        //检查当前设置里面是否需要打印结账单，如果是，打印结账单
        int print_invoice = theGlobalParam.getUiSet().getPrintInvoice();
        Log.i("menuOrder", "print_invoice is :" + print_invoice);
        if (print_invoice == 1) {
            Log.i("menuOrder", "打印賬單。");
            int print_id = menuOrder_object.getPrint_id();
            if (menuOrder_object.getPrint_id() <= 0) {
                print_id = 0;
            }
            Log.i("menuOrder", "MENU發送下單時，打印帳單。print_id:" + print_id);

            String sendDeviceFinal = sendDevice;
            String orderidFinal = orderid;
            int print_idFinal = print_id;
            new Thread(new Runnable() {
                public void run() {
                    Log.i(TAG, "print in new Thread.");
                    sendToPrintOrderBill(sendDeviceFinal, orderidFinal, print_idFinal);
                }
            }).start();
        }

        Log.i("PHPDB", "通知其他設備更新訂單數據2");

        sendToAllDeviceUpdateOrderinfo(orderid, tableid, theGlobalParam.getTheAndroidId());

        boolean isquickway = false;

        Log.i("menuOrder", "打印到出品部");

        int print_no_dish = theGlobalParam.getUiSet().getPrintnodish();

        if (cookdish.size() > 0) {
            /*
            开始打印
              */
            for (menuOrderCookdish ck : cookdish) {
                Log.i(TAG, "cookdish md5_sign:" + ck.getMd5_sign());
                /*
                    签名检测：重复提交一样的签名不再打印。
                */
                if (ck.getMd5_sign() != null && !ck.getMd5_sign().isEmpty()) {
                    if (theGlobalParam.checkDishRequest(ck.getMd5_sign())) {
                        Log.i(TAG, "已经打印，不需要再打印");
                        continue;
                    } else {
                        theGlobalParam.setcookDishRequestList(ck.getMd5_sign(), theGlobalParam.getTimestamp());
                    }
                }

                int printid = ck.getPrinter_id();
                int personnum = 0;
                String printway = "order";
                Printer p = theGlobalParam.GetPirnterById(printid);
                int is_single_addition = ck.getIs_single_addition();
                String jsonStr = gson.toJson(ck);

                Log.i("PHPDB", "jsonStr:" + jsonStr);
                JsonObject jsonObj = new JsonObject();
                JsonElement je;
                if(jsonStr != null){
                    je = gson.fromJson(jsonStr, JsonElement.class);
                    jsonObj = je.getAsJsonObject();
                }
                Log.i("PHPDB", "jsonObj:" + jsonObj.toString());
                if (is_single_addition == 1 && print_no_dish == 0) {
                    jsonObj.addProperty("title", "");
                }

                JsonArray cookDishDetail = new JsonArray();
                cookDishDetail.add(jsonObj);

                Log.i("menuOrder", "cookDishDetail:" + cookDishDetail);
                Log.i("menuOrder", "p.getMode():" + p.getMode());
                if (p.getMode() == 1) {
                    theGlobalParam.sendPrintKitchenMessage(""+tableid, printid, printway, menuOrder_object.getCompanyname(), isquickway, menuOrder_object.getTablename(), menuOrder_object.getStaffname(), personnum, cookDishDetail, 0, "");
                } else {
                    Log.i("PHPDB", "p.getMode():" + p.getMode());
                }
                //更新订单明细的状态
                int num = ck.getNum();

                dbManager.updateOrderDetail_statusbystatus_bynum(orderid, theGlobalParam.getNowTime(), staffname, num);
            }
            ResetTable(orderid, tableid, menuOrder_object.getStaffname());
        }

        theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp()-10);

        Log.i("PHPDB", "发送广播到接收器");
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd.orderFragment");
        myIntent.putExtra("method", "MenuOrderMessage");
        myIntent.putExtra("content", "接收menu的訂單數據");
        myIntent.putExtra("discount", menuOrder_object.getDiscount());
        context.sendBroadcast(myIntent);


        OrderPay op = dbView.querySingleOrderPay(orderid);
        JsonObject data = new JsonObject();
        data.addProperty("orderid", op.getOrder_id());
        data.addProperty("deviceid", op.getDeviceId());
        data.addProperty("tableid", op.getTable_id());
        data.addProperty("status", op.getStatus());
        data.addProperty("number", op.getPeople_num());
        data.addProperty("starttime", op.getStart_time());
        data.addProperty("ordertime", op.getOrder_datetime());
        data.addProperty("discount", op.getDiscount());
        data.addProperty("servicediscount", op.getServicediscount());
        data.addProperty("coupon", op.getCoupon());
        data.addProperty("point", op.getPoint());
        data.addProperty("tips", op.getTips());
        data.addProperty("code", "");

        List<OrderDetail> curOrderDetail = dbView.queryOrderDetailById(orderid);

        String jsonStr = gson.toJson(curOrderDetail);
        data.addProperty("detail", jsonStr);

        Log.i("PHPDB", "data json:" + data.toString());

        jsonResponse retjson = new jsonResponse();
        retjson.setMethod("OnOrderMessageSuccess");
        retjson.setError_msg("Successes");
        retjson.setError_code(0);
        retjson.setData(data.toString());
        String returnJson = this.gson.toJson(retjson);
        Log.i("PHPDB", "returnJson2:" + returnJson);
        return returnJson;
    }

    public void sendOrderMessage(List<menuOrderDetail> orderDetails, int discount, BigDecimal tips, String orderid, int tableid) {
        JsonArray jarr = new JsonArray();
        if (orderDetails.size() > 0) {
            for (menuOrderDetail od : orderDetails) {
                String jsonStr = gson.toJson(od);
                JsonObject jsonObj = new JsonObject();
                JsonElement je = gson.fromJson(jsonStr, JsonElement.class);
                jsonObj = je.getAsJsonObject();
                Log.i("PHPDB", "starttime2:" + od.getStarttime() + ";seq:" + od.getSeq() + ";num:" + od.getNum());
                if (jsonObj != null) {
                    jarr.add(jsonObj);
                }
            }
            Log.i("PHPDB", "jarr:" + jarr.toString());

            RemoteCall objCall = new RemoteCall("OrderMessage");
            objCall.put("tableId", tableid);
            objCall.put("orderId", orderid);
            objCall.put("discount", discount);
            objCall.put("tips", tips);
            objCall.put("detail", jarr);
            objCall.put("directTo", "main");

            sendToWaiterList(objCall);

            //同时发送给该桌的设备
            String devicecode = "" + tableid;
            if (deviceList.containsKey(devicecode)) {
                Device w2 = deviceList.get(devicecode);
                w2.getTcpClient().send(objCall);
            }
        }
    }

}
