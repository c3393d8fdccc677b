package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.Log;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MqttClientUtil {
    private String TAG = "MqttClientUtil";
    private DBManager dbManager;
    private DBView dbView;
    private Context context;
    private GlobalParam theGlobalParam;
    private mqttService mService;
    private Gson gson = new Gson();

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
        int num = json.get("num").getAsInt();

        int seq = (int) (Math.random() * 9000000);
        String md5_sign = "";
        if (json.has("md5_sign")) {
            md5_sign = json.get("md5_sign").getAsString();
        }
        Log.i(TAG, "md5_sign:" + md5_sign);

        Log.i(TAG, "clientOrder2->check md5_sign:" + md5_sign);
        if (theGlobalParam.checkDishRequest(md5_sign)) {
            Log.i(TAG, "sendClientOrder2:已经添加，不需要再添加。");
            return;
        } else {
            theGlobalParam.setcookDishRequestList(md5_sign, theGlobalParam.getTimestamp());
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
        if (theGlobalParam.getUiSet().getSet_combo() == 1) {
            ComboOrderUtil comboOrderUtil = new ComboOrderUtil(dbView, dbManager, theGlobalParam, context);
            comboOrderUtil.checkAddComboOrderDetail(orderId, theGlobalParam.getSystemLanguage());
        }

        json.addProperty("num", num);

        //写入系统log中
        dbManager.addSystemLog(UtilHelper.GenSystemLogString(
                "Order item", orderId + ";" + dishId + ";" + dishName
                        + ";" + totalprice + ";" + subInfo
                , devicecode, ""));

        //更改桌台订单状态
        int tableid = dbView.GetTableIdByOrder(orderId);
        dbManager.updateMyTableOrderStatus(tableid, 2);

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

    OrderFragmentActivity orderFragmentActivity;

    /**
     * 用来通知其他设备更新订单数据
     */
    public void sendClientOrder2(String orderId, String devicecode, String dishid, int num,
                                 String number, String discount, String subinfos, String subinfoids,
                                 String memo, String extraPrice, String subdishTotalPrice,
                                 String totalPrice, String printid, int status, int seq, String starttime,
                                 String discount_item, String md5_sign) {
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
            sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());
        }

    }

    /**
     * 通知其他設備更新訂單數據
     */
    public void sendToAllDeviceUpdateOrderinfo(String orderId, int tableId, String deviceid) {
        // send to all waiter to update order info
        Log.i(TAG, "send to all waiter to update order info: orderId:" + orderId + ";tableId:" + tableId + ";sendMethod:updateOrderInfo;deviceid:" + deviceid);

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

        String devicecode = getJsonString(json, "devicecode");
        sendAllTableInfo(devicecode); //send all table info
    }

    /**
     * 查詢指定桌台信息
     */
    public void waiteraskTableInfo(JsonObject json) {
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
            if (theGlobalParam.getOrderIdValue(tbl.getM_tableorderid()) == 1) {
                sendTableInfo(tbl.getM_tableorderid(), tbl.getM_tableid(), devicecode);
                return;
            }
        }
    }

    public void sendTableNotOpen(String devicecode) {
        // endpoint: onTableNotOpen
        Log.i(TAG, "sendTableNotOpen:" + devicecode);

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
                tmpobj.addProperty("additionsNum", od.getDish_additonsNum());
                tmpobj.addProperty("is_split", od.getIs_split());
                tmpobj.addProperty("split_orderid", od.getSplit_orderid());

                jarr.add(tmpobj);
            }

            List<OrderGroup> lsOrderGroup = dbView.getOrderGroupList(orderId);
            orderGroupList = new JsonArray();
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
}
