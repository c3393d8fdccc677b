package net.branedor;

import android.util.Log;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.branedor.protocols.json.RemoteCall;
import net.branedor.serverclients.TCPClient;
import net.branedor.serverextensions.TCPExtension;

public class ZenneRiaServer extends TCPExtension {
    private GlobalParam theGlobalParam;
    private DBManager dbManager;
    private DBView dbView;
    private Map<String, Device> deviceList = Collections.synchronizedMap(new HashMap<String, Device>());

    //通知所有服务员设备和点餐设备更新订单信息
    public void sendToAllDeviceUpdateOrderinfo(final String orderId, final int tableId, final String deviceid) {
        Log.i("ZenneRiaServer", "send to all waiter to update order info: orderId:" + orderId + ";tableId:" + tableId + ";sendMethod:" + "updateOrderInfo" + ";deviceid:" + deviceid);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("updateOrderInfo");
                    call.put("orderId", orderId);
                    call.put("tableId", tableId);
                    call.put("deviceid", deviceid);

                    sendToWaiterList(call);
                    Log.i("ZenneRiaServer", "send to all mobile.");
                    sendToOrdList(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void QuickOrderMessage(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "QuickOrderMessage::" + json);
        JsonElement orderjson = json.get("order");
        String opdevice="";
        if (orderjson.isJsonObject()) {
            JsonObject jobj = orderjson.getAsJsonObject();
            OrderPay op = new OrderPay();

            opdevice = jobj.get("deviceid").getAsString();
            op.setDeviceId(opdevice);
            op.setOrder_datetime(jobj.get("ordertime").getAsString());
            op.setPayway(jobj.get("payway").getAsString());
            op.setStart_time(jobj.get("starttime").getAsString());

            op.setChange(jobj.get("change").getAsBigDecimal());
            op.setDiscount(jobj.get("discount").getAsInt());
            op.setDiscount_value(jobj.get("discount_value").getAsBigDecimal());
            op.setLast_value(jobj.get("last_value").getAsBigDecimal());
            String orderid = jobj.get("orderid").getAsString();
            op.setOrder_id(orderid);
            op.setPeople_num(jobj.get("personnum").getAsInt());
            op.setService_charge(jobj.get("servicecharge").getAsBigDecimal());
            op.setStatus(2);

            op.setTable_id(-1);// tableId设定为-1
            op.setTax(jobj.get("tax").getAsBigDecimal());
            op.setTips(jobj.get("tips").getAsBigDecimal());
            op.setTotal_due(jobj.get("totaldue").getAsBigDecimal());
            op.setTotal_price(jobj.get("totalprice").getAsBigDecimal());

            op.setCoupon(jobj.get("coupon").getAsBigDecimal());
            op.setPoint(jobj.get("point").getAsInt());

            //写入orderpay
            dbManager.updateQuickOrderPay(op);

        }

        JsonElement detailjson = json.get("detail");
        if (detailjson.isJsonArray()) {
            JsonArray orderDetailsArr = json.get("detail").getAsJsonArray();
            Iterator<JsonElement> iter = orderDetailsArr.iterator();
            while (iter.hasNext()) {
                JsonObject obj = (JsonObject) iter.next();
                dealOrderDetail2(obj,1,opdevice);

            }
        }

    }

    public void MenuOrderMessage(TCPClient client, JsonObject json) {
        final String TAG = "MenuOrderMessage";
        String sendDevice = json.get("deviceid").getAsString();
        Device targetDevice = deviceList.get(sendDevice);
        Log.i(TAG, "開始處理Menu訂單請求");
        //如果正在结帐，则发送拒绝信息。
        if (theGlobalParam.getIsAccounting()) {
            Log.i(TAG, "收單失敗");
            if (targetDevice != null) {
                RemoteCall call = new RemoteCall("OnOrderMessageFail");
                call.put("directTo", "main");
                call.put("method", "OnOrderMessageFail");
                targetDevice.getTcpClient().send(call);
                Log.i("ZenneRiaServer", "OnOrderMessage send Fail");
            }
            return;
        }
        Log.i(TAG, "寫入訂單數據");
        int tableid = json.get("tableId").getAsInt();
        String orderid = json.get("orderId").getAsString();
        int discount = json.get("discount").getAsInt();

        BigDecimal tips = json.get("tips").getAsBigDecimal();
        JsonElement detailjson = json.get("detail");
        Log.i(TAG, "detailjson:"+detailjson.toString());
        dbManager.updateOrderPay_simpletips(orderid, tips);
        dbManager.updateOrderPay_discount(orderid, discount);
        dbManager.updateOrderPay_status(orderid, 1);
        BigDecimal normalprice = new BigDecimal(0);
        if (detailjson.isJsonArray()) {
            JsonArray jarr = new JsonArray();//用于发送给其他设备更新
            JsonArray orderDetailsArr = json.get("detail").getAsJsonArray();
            Iterator<JsonElement> iter = orderDetailsArr.iterator();
            while (iter.hasNext()) {
                JsonObject obj = (JsonObject) iter.next();
                OrderDetail od = dealOrderDetail2(obj,0,sendDevice);
                normalprice = normalprice.add(od.getPrice());
                obj.addProperty("starttime", od.getStart_time());
                obj.addProperty("seq", od.getSeq());
                obj.addProperty("num", od.getNum());
                obj.addProperty("md5_sign", od.getMd5_sign());
                obj.addProperty("is_fixcost",od.getIs_fixcost());
                obj.addProperty("ordergroup",od.getOrdergroup());
                Log.i("ZenneRiaServer", "normalprice=" + normalprice);
                jarr.add(obj);
            }
            sendOrderMessage(jarr, discount, tips, orderid, tableid);
        }
        //更新orderpay总价
        dbManager.updateOrderPay_totalPrice(orderid, tableid, normalprice);
        if (targetDevice != null) {
            Log.i(TAG, "通知menu收單成功。");
            RemoteCall call = new RemoteCall("OnOrderMessage");
            call.put("directTo", "main");
            call.put("method", "OnOrderMessage");
            targetDevice.getTcpClient().send(call);
            Log.i(TAG, "OnOrderMessage send ok");
        }
        Log.i(TAG, "通知其他設備2。");
        RemoteCall call = new RemoteCall("PrintOrder");
        call.put("deviceid", tableid);
        call.put("orderid", orderid);
        call.put("printway", 0);
        call.put("directTo", "main");
        call.put("method", "PrintOrder");
        sendToKdsList(call);

        //打印账单
        int print_invoice = theGlobalParam.getUiSet().getPrintInvoice();
        Log.i(TAG, "print_invoice is :" + print_invoice);

        if (print_invoice == 1) {
            Log.i(TAG, "打印賬單。");
            int print_id=0;
            if(json.get("print_id")==null){
                print_id=0;
            }else{
                print_id= json.get("print_id").getAsInt();
            }
            Log.i(TAG, "MENU發送下單時，打印帳單。print_id:"+print_id);

            sendToPrintOrderBill( sendDevice, orderid,print_id);
        }
        boolean isquickway=false;

        //打印到出品部
        Log.i(TAG, "打印到出品部");
        JsonArray cookdishArr = json.get("cookdish").getAsJsonArray();
        Log.i(TAG, "cookdishjson:" + cookdishArr.toString());
        Log.i(TAG, "companyname:" + json.get("companyname").getAsString() +
                "staffname:" + json.get("staffname").getAsString() + "tablename:" + json.get("tablename").getAsString());
        int print_no_dish = theGlobalParam.getUiSet().getPrintnodish();
        if (cookdishArr.isJsonArray()) {
            Iterator<JsonElement> iter = cookdishArr.iterator();
            while (iter.hasNext()) {
                JsonObject jsonObj = (JsonObject) iter.next();
                Log.i(TAG, "jsonObj:" + jsonObj.toString());
                int printid = jsonObj.get("printer_id").getAsInt();
                int personnum = 0;
                String printway = "order";
                com.zenneria.model.Printer p = theGlobalParam.GetPirnterById(printid);

                //单菜加菜且未设置打印菜名时清空标题
                int is_single_addition = jsonObj.get("is_single_addition").getAsInt();
                if (is_single_addition == 1 && print_no_dish == 0) {
                    jsonObj.addProperty("title", "");
                }

                JsonArray cookDishDetail= new JsonArray();
                cookDishDetail.add(jsonObj);
                Log.i(TAG,"cookDishDetail:"+cookDishDetail);
                Log.i(TAG,"p.getMode():"+(p != null ? String.valueOf(p.getMode()) : "null"));
                if(p!=null && p.getMode()==1){
                    theGlobalParam.sendPrintKitchenMessage(""+ tableid, printid, printway, json.get("companyname").getAsString(),
                            isquickway, json.get("tablename").getAsString(), json.get("staffname").getAsString(), personnum,
                            cookDishDetail,0,"");
                }else{
                    sendPrintKitchenMessage(printid, printway, json.get("companyname").getAsString(),
                            isquickway, json.get("tablename").getAsString(), json.get("staffname").getAsString(), personnum,
                            cookDishDetail);
                }

            }
        }

        //发送给所有设备
        String sendtoother =  "通知其他設備更新訂單數據2";
        Log.i("ZenneRiaServer", sendtoother);
        sendToAllDeviceUpdateOrderinfo(orderid, tableid, theGlobalParam.getTheAndroidId());
        dispatchEvent(ZenneRiaEvent.onSuccOrder, json);
    }

    public void OrderMessage(TCPClient client, JsonObject json) {
        String sendDevice = json.get("deviceid").getAsString();
        Device targetDevice = deviceList.get(sendDevice);
        Log.i("PHPDB", "IAM HERE 1417");
        //如果正在结帐，则发送拒绝信息。
        if (theGlobalParam.getIsAccounting()) {
            if (targetDevice != null) {
                RemoteCall call = new RemoteCall("OnOrderMessageFail");
                call.put("directTo", "main");
                call.put("method", "OnOrderMessageFail");
                targetDevice.getTcpClient().send(call);
                Log.i("ZenneRiaServer", "OnOrderMessage send Fail");
            }

            return;
        }
        int tableid = json.get("tableId").getAsInt();

        String orderid = json.get("orderId").getAsString();
        int discount = json.get("discount").getAsInt();

        BigDecimal tips = json.get("tips").getAsBigDecimal();
        Log.i("ZenneRiaServer", "OrderMessage::" + discount);

        JsonElement detailjson = json.get("detail");
        dbManager.updateOrderPay_simpletips(orderid, tips);
        dbManager.updateOrderPay_discount(orderid, discount);
        dbManager.updateOrderPay_status(orderid, 1);
        BigDecimal normalprice = new BigDecimal(0);
        if (detailjson.isJsonArray()) {
            JsonArray jarr = new JsonArray();//用于发送给其他设备更新
            JsonArray orderDetailsArr = json.get("detail").getAsJsonArray();
            Iterator<JsonElement> iter = orderDetailsArr.iterator();
            while (iter.hasNext()) {
                JsonObject obj = (JsonObject) iter.next();

                OrderDetail od = dealOrderDetail2(obj,0,sendDevice);
                normalprice = normalprice.add(od.getPrice());

                obj.addProperty("starttime", od.getStart_time());
                obj.addProperty("seq", od.getSeq());
                obj.addProperty("num", od.getNum());
                obj.addProperty("md5_sign", od.getMd5_sign());
                obj.addProperty("is_fixcost",od.getIs_fixcost());
                obj.addProperty("ordergroup",od.getOrdergroup());
                Log.i("ZenneRiaServer", "normalprice=" + normalprice);
                jarr.add(obj);
            }
            sendOrderMessage(jarr, discount, tips, orderid, tableid);
        }
        //更新orderpay总价
        dbManager.updateOrderPay_totalPrice(orderid, tableid, normalprice);
        if (targetDevice != null) {

            RemoteCall call = new RemoteCall("OnOrderMessage");
            call.put("directTo", "main");
            call.put("method", "OnOrderMessage");
            targetDevice.getTcpClient().send(call);
            Log.i("ZenneRiaServer", "OnOrderMessage send ok");
        }

        //打印账单
        int print_invoice = theGlobalParam.getUiSet().getPrintInvoice();
        Log.i("PHPDB", "print_invoice is :" + print_invoice);

        if (print_invoice == 1) {
            int print_id=0;
            if(json.get("print_id")==null){
                print_id=0;
            }else{
                print_id= json.get("print_id").getAsInt();
            }
            Log.i("PHPDB", "MENU發送下單時，打印帳單。print_id:"+print_id);

            sendToPrintOrderBill(sendDevice, orderid,print_id);
        }

        RemoteCall call = new RemoteCall("PrintOrder");
        call.put("deviceid", tableid);
        call.put("orderid", orderid);
        call.put("printway", 0);
        call.put("directTo", "main");
        call.put("method", "PrintOrder");
        sendToKdsList(call);
        dispatchEvent(ZenneRiaEvent.onSuccOrder, json);
    }

    public void OrderMessageFromMobile(TCPClient client, JsonObject json) {
        String sendDevice = json.get("deviceid").getAsString();
        int print_invoice_mobile = json.get("print_invoice").getAsInt();
        if (print_invoice_mobile != 1) {
            print_invoice_mobile = 0;
        }
        String orderPay_md5_sign = json.get("md5_sign").getAsString();
        Log.i("ZenneRiaServer", "orderpay md5_sign:" + orderPay_md5_sign);

        if (theGlobalParam.checkOrderRequest(orderPay_md5_sign)) {
            Log.i("ZenneRiaServer", "已经有签名，不运行再提交订单");
            return;
        } else {
            theGlobalParam.setOrderRequestList(orderPay_md5_sign, theGlobalParam.getTimestamp());
        }
        theGlobalParam.clearOrderRequestByTime(theGlobalParam.getTimestamp() - 10);

        Device targetDevice = deviceList.get(sendDevice);
        Log.i("PHPDB", "IAM HERE 1417");

        int tableid = json.get("tableId").getAsInt();

        String orderid = json.get("orderId").getAsString();
        int discount = json.get("discount").getAsInt();

        BigDecimal tips = json.get("tips").getAsBigDecimal();
        Log.i("ZenneRiaServer", "OrderMessage::" + discount);

        JsonElement detailjson = json.get("detail");
        dbManager.updateOrderPay_simpletips(orderid, tips);
        dbManager.updateOrderPay_discount(orderid, discount);
        dbManager.updateOrderPay_status(orderid, 1);
        BigDecimal normalprice = new BigDecimal(0);
        if (detailjson.isJsonArray()) {
            JsonArray jarr = new JsonArray();//用于发送给其他设备更新
            JsonArray orderDetailsArr = json.get("detail").getAsJsonArray();
            Iterator<JsonElement> iter = orderDetailsArr.iterator();
            while (iter.hasNext()) {
                JsonObject obj = (JsonObject) iter.next();
                String md5_sign = "";
                if (obj.has("md5_sign")) {
                    md5_sign = obj.get("md5_sign").getAsString();
                }

                Log.i("ZenneRiaServer", "check md5_sign:" + md5_sign);

                boolean dish_exist = theGlobalParam.checkDishRequest(md5_sign);
                if (dish_exist) {
                    Log.i("ZenneRiaServer", "OrderMessageFromMobile:已经添加，不需要再添加。");
                    continue;
                } else {
                    theGlobalParam.setcookDishRequestList(md5_sign, theGlobalParam.getTimestamp());
                }
                OrderDetail od = dbView.checkOrderDetailByMd5_sign(orderid, md5_sign);
                if (od == null) {
                    Log.i("ZenneRiaServer", "OrderDetail is new");
                    od = dealOrderDetail2(obj,0,sendDevice);
                }

                normalprice = normalprice.add(od.getPrice());
                obj.addProperty("starttime", od.getStart_time());
                obj.addProperty("seq", od.getSeq());
                obj.addProperty("num", od.getNum());
                obj.addProperty("md5_sign", od.getMd5_sign());
                Log.i("ZenneRiaServer", "OrderMessageFromMobile md5_sign:" + od.getMd5_sign());
                Log.i("ZenneRiaServer", "normalprice=" + normalprice);

                obj.addProperty("is_fixcost",od.getIs_fixcost());
                obj.addProperty("ordergroup",od.getOrdergroup());
                jarr.add(obj);
            }


            RemoteCall call2 = new RemoteCall("OrderMessage");

            call2.put("tableId", tableid);
            call2.put("orderId", orderid);
            call2.put("discount", discount);
            call2.put("tips", tips);
            call2.put("detail", jarr);
            call2.put("directTo", "main");

            if (targetDevice != null) {
                targetDevice.getTcpClient().send(call2);
                Log.i("ZenneRiaServer", "OnOrderMessage2 send ok");
            }

        }
        //移除一段时间前的过期信息
        theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp() - 10);

        //更新orderpay总价
        dbManager.updateOrderPay_totalPrice(orderid, tableid, normalprice);
        if (targetDevice != null) {

            RemoteCall call = new RemoteCall("OnOrderMessage");
            call.put("directTo", "main");
            call.put("method", "OnOrderMessage");
            targetDevice.getTcpClient().send(call);
            Log.i("ZenneRiaServer", "OnOrderMessage send ok");
        }

        //打印账单
        int print_invoice = theGlobalParam.getUiSet().getPrintInvoice();
        Log.i("PHPDB", "print_invoice is :" + print_invoice);

        if (print_invoice_mobile == 1) {
            int print_id=0;
            if(json.get("print_id")==null){
                print_id=0;
            }else{
                print_id= json.get("print_id").getAsInt();
            }
            Log.i("PHPDB", "MENU發送下單時，打印帳單。print_id:"+print_id);
            sendToPrintOrderBill(sendDevice, orderid,print_id);
        }

        RemoteCall call = new RemoteCall("PrintOrder");
        call.put("deviceid", tableid);
        call.put("orderid", orderid);
        call.put("printway", 0);
        call.put("directTo", "main");
        call.put("method", "PrintOrder");
        sendToKdsList(call);
        sendToAllDeviceUpdateOrderinfo(orderid, tableid, sendDevice);
        dispatchEvent(ZenneRiaEvent.onSuccOrder, json);
    }
}
