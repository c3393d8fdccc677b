package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.Log;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Handles incoming MQTT order messages: creating, sending, and deleting or retreating order items.
 */
public class MqttClientUtil {
    private String TAG = "MqttClientUtil";
    private GlobalParam theGlobalParam;
    private DBManager dbManager ;
    private DBView dbView ;
    private Context context;
    OrderFragmentActivity orderFragmentActivity;
    //  accessing the service
    private mqttService mService = null;
    public void sendModifyOrder(String devicecode, int num, String orderid, int dishid, BigDecimal totalprice, int dishNumber,int seq){
        Log.i(TAG,"通知其他設備更新訂單數據");
        if(!this.isQuickOrder(orderid)){
            //通知其他设备更新数据
            sendToAllDeviceUpdateOrderinfo(orderid,Integer.parseInt(devicecode),theGlobalParam.getTheAndroidId());
        }
	}


    public void clientOrder(JsonObject json){
        Log.i(TAG,"clientOrder:"+json.toString());
        String devicecode = json.get("deviceid").getAsString();
        String dishStr = json.get("dishid").getAsString();
        int dishId=0;
        BigDecimal dishPrice = new BigDecimal(0);
        int choosedDishNum = Integer.parseInt( json.get("number").getAsString());
        BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();
        String md5_sign = "";
        if(json.has("md5_sign")){
            md5_sign = json.get("md5_sign").getAsString();
        }
        Log.i(TAG,"md5_sign:"+md5_sign);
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
        dbManager.updateOrederPay_discount2(orderId,discount_type,coupon_name,remark);


        String device = "";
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
        int num = dbView.GetMaxOrderDetailNum(orderId);
        od.setNum(num);

        dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item",orderId+";"+dishId+";"+dishName+";"+totalprice+";"+subInfo, devicecode,""));
        //同时把桌台的状态也更新了， 设置为点单状态
        int tableid = dbView.GetTableIdByOrder(orderId);
        dbManager.updateMyTableOrderStatus(tableid, 2);
        Log.i(TAG,"set combo:"+theGlobalParam.getUiSet().getSet_combo());
        if(theGlobalParam.getUiSet().getSet_combo()==1){
            //判断是否有组合菜，有的话增加
            ComboOrderUtil comboOrderUtil = new ComboOrderUtil(dbView,dbManager,theGlobalParam,context);
            comboOrderUtil.checkAddComboOrderDetail(orderId,theGlobalParam.getSystemLanguage());

        }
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
            if(theGlobalParam.getOrderIdValue(orderId)!=0) {
                Log.i(TAG, "json:" + json.toString());
                sendToMqtt(json);
            }
        }else{//不快速单的时候，通知其他的设备进行数据加载
            sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(tableId), theGlobalParam.getTheAndroidId());
        }
}
    public void DeleteOrder(JsonObject json){
        Log.i(TAG,"DeleteOrder json:"+json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();
        String staff_name = "";
        if(json.has("staff_name")) {
            staff_name = json.get("staff_name").getAsString();
        }
        Log.i(TAG,"staff_name:"+staff_name);
        String reason = "";
        if(json.has("reason")) {
            reason = json.get("reason").getAsString();
        }
        Log.i(TAG,"reason:"+reason);
        int num=dbView.querySingleOrderDetailBySeq(orderid,dishid,seq);

        //order id 的值是-1时，只转发删除消息
        if(this.theGlobalParam .getOrderIdValue(orderid)==-1) {

            sendDeleteOrder(devicecode, 1, orderid, dishid,seq);
            return;
        }

        Log.i("=====DeleteOrder=====", devicecode + ",num=" + num + ",orderid=" + orderid + ",dishid=" + dishid);

        Log.i(TAG,"DELETE DISH");
        OrderPay op = dbView.querySingleOrderPay(orderid);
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
                                    theGlobalParam.sendPrintDeleteOrderMessage(pid, "order", theGlobalParam.getMycompany().getName(), false, tbl.getM_tablename(),
                                            "", 0, jarr);
                                }
                            }
                        }
                    }
                }
            }else {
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
            dbManager.updateOrderDetail_reasonAndStatus(num, 355, reason);
            //判断是否是组合点单
            if (od.getDish_id()==-1){
                List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid,od.getMd5_sign());
                if (comboOrderList != null) {
                    Log.i(TAG, "comboOrderList size:" + comboOrderList.size());
                    for (OrderDetail od2: comboOrderList){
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

                        theGlobalParam.sendPrintKitchenMessage("", pid, "order", "", false, tbl.getM_tablename(),
                                staff_name, 1, ja, 0, "");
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

        JsonObject tmpjson = new JsonObject();
        tmpjson.addProperty("status", od.getStatus());
        tmpjson.addProperty("oldnumber", od.getNumber());
        tmpjson.addProperty("number", 0);
        tmpjson.addProperty("printid", od.getDish_printid());
        tmpjson.addProperty("dishname", od.getDish_name());
        tmpjson.addProperty("room", tbl.getM_tableroom());
        tmpjson.addProperty("table", tbl.getM_tablename());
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
}
