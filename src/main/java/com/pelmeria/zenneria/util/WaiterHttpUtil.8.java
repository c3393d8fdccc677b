package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.Log;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.nano.httpdService;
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

public class WaiterHttpUtil {
    private Context context;
    private GlobalParam theGlobalParam;
    private DBView dbView;
    private DBManager dbManager;
    OrderFragmentActivity orderFragmentActivity;
    private httpdService hService;
    private static String TAG = "WaiterHttpUtil";
    public String waiterOrderInfo(JsonObject json){
        Log.i(TAG, "waiterOrderInfo:" + json.toString());

        String device_id= theGlobalParam.getJsonString(json, "device_id");
        String device_ip=theGlobalParam.getJsonString(json, "device_ip");

        //获得客户端穿过来的值
        String order_id = theGlobalParam.getJsonString(json, "orderid");
        Log.i(TAG, "order_id:"+order_id+";device_id:"+device_id+";device_ip:"+device_ip);
        String order_detail_str = theGlobalParam.getJsonString(json, "order_detail");
        Log.i(TAG, "order_detail_str:" + order_detail_str);
        String devicecode = theGlobalParam.getJsonString(json, "devicecode");
        String result_str = "";

        //New method to receive order information from waiter
        if ((order_detail_str!=null)&&(!order_detail_str.isEmpty())) {
            JsonArray orderDetailArr = theGlobalParam.parseJsonArray(order_detail_str);//进行解析
            if ((orderDetailArr != null)&&(orderDetailArr.size()>0)) {//开始循环获取点餐的信息
                Iterator<JsonElement> iter = orderDetailArr.iterator();
                //更新数据库
                while (iter.hasNext()) {
                    JsonObject orderDetailObj = (JsonObject) iter.next();
                    if (orderDetailObj != null) {
                        String dishStr=theGlobalParam.getJsonString(orderDetailObj, "dish_id");
                        int dishId=0, choosedDishNum,num,seq,printerid,is_combo,dishDisscount;
                        String dishName=theGlobalParam.getJsonString(orderDetailObj, "dish_name");
                        BigDecimal dishPrice=theGlobalParam.getJsonBigDecimal(orderDetailObj,"dish_price"), totalprice, subdishTotalPrice, extraPrice;
                        String subinfonums;
                        String dishMemo, subinfoids, subInfo, md5_sign;
                        choosedDishNum=theGlobalParam.getJsonInt(orderDetailObj, "number");
                        totalprice=theGlobalParam.getJsonBigDecimal(orderDetailObj, "price");
                        num = theGlobalParam.getJsonInt(orderDetailObj, "num");
                        seq=theGlobalParam.getJsonInt(orderDetailObj, "seq");
                        md5_sign=theGlobalParam.getJsonString(orderDetailObj, "md5_sign");
                        Log.i(TAG, "md5_sign:"+md5_sign);
                        printerid=theGlobalParam.getJsonInt(orderDetailObj, "dish_printid");
                        subdishTotalPrice=theGlobalParam.getJsonBigDecimal(orderDetailObj, "dish_addition_price");
                        extraPrice=theGlobalParam.getJsonBigDecimal(orderDetailObj, "extra_price");
                        dishMemo=theGlobalParam.getJsonString(orderDetailObj,"dish_memo");
                        subInfo=theGlobalParam.getJsonString(orderDetailObj,"dish_additons");
                        subinfoids=theGlobalParam.getJsonString(orderDetailObj,"dish_addtionids");
                        subinfonums=theGlobalParam.getJsonString(orderDetailObj,"dish_additonsNum");
                        dishDisscount = theGlobalParam.getJsonInt(orderDetailObj, "dish_discount");
                        is_combo = theGlobalParam.getJsonInt(orderDetailObj, "is_combo");

                        //check md5 sign
                        Log.i(TAG, "clientOrder2->check md5_sign:"+md5_sign);
                        if (theGlobalParam.checkDishRequest(md5_sign)){
                            Log.i(TAG, "sendClientOrder2:已经添加，不需要再添加。");
                            return "";
                        }

                        theGlobalParam.setcookDishRequestList(md5_sign, theGlobalParam.getTimestamp());
                        theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp()-10);
                        String discount_item="No";

                        if (dishStr.startsWith("0")){//说明是添加的菜品
                            Log.i(TAG, "dish info:"+dishStr);
                            dishName = dishStr.substring(1);//截取菜名
                        }else if (dishStr.startsWith("-1")){//空菜品，备注
                            dishId = -1;
                        }else {
                            dishId=Integer.parseInt(dishStr);
                            if (is_combo == 0) {//非套餐
                                Dish dish = theGlobalParam.getDishByDishid(dishId);
                                dishName = dish.getDish_name();
                                dishPrice = dish.getDish_price();//菜品单价
                                discount_item=dish.getDiscountItem();
                            }
                        }
                        Log.i(TAG, "dish info:"+dishName+",,"+dishPrice);
                        //orderpay表更新
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String starttime = formatter.format(curDate);
                        Log.i(TAG, "theGlobalParam.getOrderIdValue(orderId)::"+theGlobalParam.getOrderIdValue(order_id));
                        if (theGlobalParam.getOrderIdValue(order_id)==-1){//如果是新的order
                            //先查数据库里面，如果有的话，就不需要再添加了
                            OrderPay oPay=dbView.querySingleOrderPay(order_id);
                            if (oPay==null){
                                oPay=new OrderPay();
                                oPay.setTable_id(-1);
                                oPay.setOrder_id(order_id);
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
                        //orderdetail表更新
                        List<OrderDetail> lsOrderDetails = dbView.querySelfOrderDetail(order_id);
                        Log.i(TAG, "lsOrderDetails size:"+lsOrderDetails.size());
                        int is_update = 0;
                        for (int i = 0; i < lsOrderDetails.size(); i++) {
                            OrderDetail orderDetail = lsOrderDetails.get(i);
                            Log.i(TAG, "check num:"+orderDetail.getNum()+";"+num);
                            if (orderDetail.getNum() != num) {
                                continue;
                            }
                            Log.i(TAG, "check dish number:"+orderDetail.getNumber()+";"+choosedDishNum);
                            //同一菜品且数量小于现在的订单。
                            if (orderDetail.getDish_id() == dishId && orderDetail.getNumber() < choosedDishNum) {
                                Log.i(TAG, "status:" + orderDetail.getStatus()+";additons:"+orderDetail.getDish_additons());
                                Log.i(TAG, "getAutoincrease:" + theGlobalParam.getUiSet().getAutoincrease()+";Set_combo:"+theGlobalParam.getUiSet().getSet_combo());
                                if (orderDetail.getStatus() == 0 && orderDetail.getDish_additons().isEmpty() && (theGlobalParam.getUiSet().getAutoincrease() == 1)) {//设置了加一模式
                                    Log.i(TAG, "UPDATE DISH NUMBERS");
                                    orderDetail.setNumber(choosedDishNum);
                                    num = orderDetail.getNum();
                                    Log.i(TAG, "num:" + num + ";totalprice:" + totalprice+";number:"+choosedDishNum);
                                    dbManager.updateOrderDetail_dishnum(num, totalprice, choosedDishNum);
                                    is_update = 1;
                                }
                            }else{
                                is_update = 1;
                            }
                            break;
                        }
                        if (is_update == 0) {
                            OrderDetail od = new OrderDetail();
                            od.setDish_id(dishId);
                            od.setOrder_id(order_id);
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
                            od.setIs_combo(theGlobalParam.getJsonInt(orderDetailObj, "is_combo"));
                            od.setCategory_id(theGlobalParam.getJsonInt(orderDetailObj, "category_id"));
                            od.setParent_md5(theGlobalParam.getJsonString(orderDetailObj, "parent_md5"));
                            Log.i(TAG, "新增菜色的資料3");
                            dbManager.addOrderDetail(od);//更新本地数据库
                            od.setNum(num);
                            Log.i(TAG, "num:"+num);
                            //写上日志
                            dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item", order_id + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo, devicecode,""));
                        }
                    }
                }
                int tableid = dbView.GetTableIdByOrder(order_id);
                dbManager.updateMyTableOrderStatus(tableid, 2);
                //send 更新台面信息
                result_str = sendToAllDeviceUpdateOrderinfo(order_id, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());
                if ((theGlobalParam.getFrontway()==2)&&(hService!=null)&&(orderFragmentActivity!=null)){
                    orderFragmentActivity.clientOrder(json);
                }
            }
        }

        return result_str;
    }


    public void clientOrder2(JsonObject json) {
        Log.i(TAG, "clientOrder2:" + json.toString());

        theGlobalParam.getJsonString(json, "device_id");
        theGlobalParam.getJsonString(json, "device_ip");

        String devicecode = json.get("deviceid").getAsString();
        String dishStr = json.get("dishid").getAsString();
        int dishId=0, choosedDishNum,num,seq,printerid,dishDisscount;
        String dishName;
        BigDecimal dishPrice, totalprice, subdishTotalPrice, extraPrice;
        String subinfonums;
        String dishMemo, subinfoids, subInfo, md5_sign;
        String discount_item="No";

        choosedDishNum=Integer.parseInt(json.get("number").getAsString());
        totalprice=json.get("totalprice").getAsBigDecimal();
        num = json.get("num").getAsInt();
        seq = (int)(Math.random()*9000000);
        md5_sign="";
        if (json.has("md5_sign")) {
            md5_sign = json.get("md5_sign").getAsString();
        }
        Log.i(TAG, "md5_sign:"+md5_sign);
        //check md5 sign
        Log.i(TAG, "clientOrder2->check md5_sign:"+md5_sign);
        if (theGlobalParam.checkDishRequest(md5_sign)){
            Log.i(TAG, "sendClientOrder2:已经添加，不需要再添加。");
            return;
        }

        theGlobalParam.setcookDishRequestList(md5_sign, theGlobalParam.getTimestamp());
        theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp()-10);

        if (dishStr.startsWith("0")){//说明是添加的菜品
            Log.i(TAG, "dish info:"+dishStr);
            dishName = dishStr.substring(1);//截取菜名
            dishPrice = theGlobalParam.getJsonBigDecimal(json, "dish_price");//菜品单价
        }else {
            dishId=Integer.parseInt(dishStr);
            Dish dish = theGlobalParam.getDishByDishid(dishId);
            dishName = dish.getDish_name();
            dishPrice = dish.getDish_price();
            discount_item=dish.getDiscountItem();
        }
        Log.i(TAG, "dish info:"+dishName+",,"+dishPrice);
        String orderId=json.get("orderid").getAsString();
        printerid=Integer.parseInt(json.get("printer").getAsString());
        subdishTotalPrice=json.get("subtotalprice").getAsBigDecimal();
        extraPrice=json.get("extraPrice").getAsBigDecimal();
        dishMemo=json.get("memo").getAsString();
        subInfo=json.get("additions").getAsString();
        subinfoids=json.get("addtionids").getAsString();
        subinfonums = theGlobalParam.getJsonString(json, "subinfonums");
        dishDisscount = Integer.parseInt(json.get("discount").getAsString());
        String device ="";
        if (json.has("device")) {
            device = json.get("device").getAsString();
        }
        Log.i(TAG, "device:"+device);
        //orderpay表更新
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = formatter.format(curDate);
        Log.i(TAG, "theGlobalParam.getOrderIdValue(orderId)::"+theGlobalParam.getOrderIdValue(orderId));
        if (theGlobalParam.getOrderIdValue(orderId)==-1){//如果是新的order
            //先查数据库里面，如果有的话，就不需要再添加了
            OrderPay oPay=dbView.querySingleOrderPay(orderId);
            if (oPay==null){
                oPay=new OrderPay();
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
        //orderdetail表更新
        List<OrderDetail> lsOrderDetails = dbView.querySelfOrderDetail(orderId);
        Log.i(TAG, "lsOrderDetails size:"+lsOrderDetails.size());
        int is_update = 0;
        for (int i = 0; i < lsOrderDetails.size(); i++) {
            OrderDetail orderDetail = lsOrderDetails.get(i);
            if (orderDetail.getDish_id() != dishId) {
                continue;
            }
            Log.i(TAG, "status:" + orderDetail.getStatus()+";additons:"+orderDetail.getDish_additons());
            Log.i(TAG, "getAutoincrease:" + theGlobalParam.getUiSet().getAutoincrease());
            if (orderDetail.getStatus() == 0 && orderDetail.getDish_additons().isEmpty() && (theGlobalParam.getUiSet().getAutoincrease() == 1)&&(theGlobalParam.getUiSet().getSet_combo()==0)) {//设置了加一模式,并且不能是套餐
                Log.i(TAG, "UPDATE DISH NUMBERS");
                orderDetail.setNumber(choosedDishNum);
                num = orderDetail.getNum();
                Log.i(TAG, "num:" + num + ";totalprice:" + totalprice+";number:"+choosedDishNum);
                dbManager.updateOrderDetail_dishnum(num, totalprice, choosedDishNum);
                is_update = 1;
            }
            break;
        }
        if (is_update == 0) {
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
            dbManager.addOrderDetail(od);//更新本地数据库
            num = dbView.GetMaxOrderDetailNum(orderId);
            od.setNum(num);
            Log.i(TAG, "num:"+num);
        }
        Log.i(TAG, "set combo:"+theGlobalParam.getUiSet().getSet_combo());
        if (theGlobalParam.getUiSet().getSet_combo()==1){
            //如果是支持套餐的模式
            ComboOrderUtil comboOrderUtil = new ComboOrderUtil(dbView, dbManager, theGlobalParam, context);
            comboOrderUtil.checkAddComboOrderDetail(orderId,theGlobalParam.getSystemLanguage());
        }
        json.addProperty("num", num);

        //写上日志
        dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item", orderId + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo, devicecode,""));
        int tableid = dbView.GetTableIdByOrder(orderId);
        dbManager.updateMyTableOrderStatus(tableid, 2);
        //添加的菜品，需要发送出去...
        sendClientOrder2(orderId, devicecode, dishStr, num, "" + choosedDishNum, "" + dishDisscount, subInfo, subinfoids, dishMemo, "" + extraPrice, "" + subdishTotalPrice, "" + totalprice, "" + printerid, 0,seq,starttime,discount_item,md5_sign);
        if ((theGlobalParam.getFrontway()==2)&&(hService!=null)&&(orderFragmentActivity!=null)){
            orderFragmentActivity.clientOrder(json);
        }
    }

    public void sendClientOrder2( String orderId,String tableId, String dishId, int num,String number,String discount, String subinfos, String subinfoids, String memo, String extraPrice, String subdishTotalPrice, String totalPrice, String printid,int status,int seq, String starttime, String discount_item, String md5_sign) {
        //发送点餐信息给其他设备
        Log.i(TAG, "sendClientOrder2::" + orderId);
        JsonObject json = new JsonObject();
        json.addProperty("device_id",theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip",theGlobalParam.getLocalIP()+"");
        //将点餐的信息发送出去，让员工端的设备收到。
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

        json.addProperty("printer", printid);
        json.addProperty("seq", seq);
        json.addProperty("starttime", starttime);
        json.addProperty("ordertime", "");
        json.addProperty("status", status);
        json.addProperty("discount_item", discount_item);
        json.addProperty("md5_sign", md5_sign);
        //以下这部分是专供mqtt用的
        json.addProperty("directTo","main");
        json.addProperty("method","OnClientOrder2");//告诉服务器是点餐的接口
        if (theGlobalParam.getOrderIdValue(orderId)!=0) {
            Log.i(TAG, "json:"+json.toString());
            sendToMqtt(json);
        }
        Log.i(TAG, "通知其他設備更新訂單數據");
        //allows to synchronize other waiter orders, exclude quickorder function
        if (!isQuickOrder(orderId)) {
            sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(tableId), theGlobalParam.getTheAndroidId());
        }
    }
}
