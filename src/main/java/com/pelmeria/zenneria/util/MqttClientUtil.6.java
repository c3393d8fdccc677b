package com.pelmeria.zenneria.util;

import android.util.Log;

import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MqttClientUtil {
	private String TAG = "MqttClientUtil";
    private DBView dbView;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private mqttService mService;
    OrderFragmentActivity orderFragmentActivity;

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

        BigDecimal dishTotalPrice = totalprice.subtract(additionprice).subtract(extraprice);

        if (!subinfo.isEmpty()) {
            int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
            Log.i(TAG, "num2432:" + num);
            if (num > 0) {
                OrderDetail orderDetail = dbView.querySingleOrderDetailByNum(num);
                if (orderDetail != null && !orderDetail.getDish_additons().isEmpty()) {
                    Log.i(TAG, "orderDetail:" + orderDetail.toString());
                    Log.i(TAG, "subinfo2:" + orderDetail.getDish_additons());

                    extraprice = orderDetail.getExtra_price().add(extraprice);
                    subinfo = orderDetail.getDish_additons() + ", " + subinfo;
                    subinfoids = orderDetail.getDish_addtionids() + ", " + subinfoids;
                    memo = orderDetail.getDish_memo() + memo;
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

            if(theGlobalParam.getOrderIdValue(orderid) > -1 && theGlobalParam.getFrontway() == 2 && mService != null ){
                if(orderFragmentActivity != null){
                    orderFragmentActivity.clientOrderAppendAddition(json);
                }
            }
        }
    }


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
                        if (theGlobalParam.checkDishRequest(md5_sign)) {
                            Log.i(TAG, "sendClientOrder2:已经添加，不需要再添加。");
                            return;
                        } else {
                            //加入到list中
                            theGlobalParam.setcookDishRequestList(md5_sign, theGlobalParam.getTimestamp());
                            theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp() - 10);
                        }

                        String discount_item = "No";
                        if (dishStr.startsWith("0")) {  //自定义的菜色
                            Log.i(TAG, "dish info:" + dishStr);
                            dishName = dishStr.substring(1);
                        } else if (dishStr.startsWith("-1")) {
                            dishId = -1;
                        } else {
                            dishId = Integer.parseInt(dishStr);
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
                        List<OrderDetail> lsOrderDetails = dbView.querySelfOrderDetail(orderId);
                        Log.i(TAG, "lsOrderDetails size:" + lsOrderDetails.size());
                        for(int i=0; i< lsOrderDetails.size(); i++){
                            OrderDetail orderDetail = lsOrderDetails.get(i);
                            Log.i(TAG, "check num:" + orderDetail.getNum() + ";" + num);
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

}
