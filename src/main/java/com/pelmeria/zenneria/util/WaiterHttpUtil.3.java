package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.Log;

import com.pelmeria.zenneria.Acitivity.MainActivity;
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
import com.zenneria.model.OrderSplit;
import com.zenneria.model.Printer;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/*
 * 处理多个平板设备同步服务的Util
 */


public class WaiterHttpUtil  {
    private static String TAG = "WaiterHttpUtil";
    private Context context;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private DataDealHelper theDataDealHelper;
    private DBView dbView;
    MainActivity mainActivity;
    OrderFragmentActivity orderFragmentActivity;
    private httpdService hService;

    /**
     * 扫码点餐生成完成时的下单消息
     *
     * */
    public String QuickOrderMessage(JsonObject json){
        Log.i(TAG, "QuickOrderMessage::" + json);
        String order_str = theGlobalParam.getJsonString(json, "order");
        JsonObject jobj = theGlobalParam.parseJsonObject(order_str);
        Log.i(TAG, "jobj:"+jobj.toString());
        OrderPay op = new OrderPay() ;
        String opdevice = jobj.get("deviceid").getAsString();
        op.setDeviceId(opdevice);
        op.setOrder_datetime(jobj.get("ordertime").getAsString());
        op.setPayway(jobj.get("payway").getAsString());
        op.setStart_time(jobj.get("starttime").getAsString());
        op.setChange(jobj.get("change").getAsBigDecimal());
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
        BigDecimal discount_real = new BigDecimal(100 - discount);
        op.setDiscountReal(discount_real);
        Log.i(TAG, "QuickOrderMessage discount_real:"+discount_real); //这个值需要在这里更新
        //将此OrderPay 写入数据库
        dbManager.updateQuickOrderPay(op);
        return "OK";
    }

    private OrderDetail dealOrderDetail2(JsonObject json, int way, String opdevice) {
        Log.i(TAG, "dealOrderDetail2::"+json.toString());

        OrderDetail od = new OrderDetail();
        int dishId = 0;
        String dishStr = json.get("dishid").getAsString();
        BigDecimal dishPrice = new BigDecimal(0);
        String dishName;
        int choosedDishNum = Integer.parseInt(json.get("number").getAsString());
        BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();
        String discount_item = "No";
        if (dishStr.startsWith("0")){
            dishName = dishStr.substring(1);
            dishPrice = theGlobalParam.getJsonBigDecimal(json, "dish_price");
        } else {
            dishId = Integer.parseInt(dishStr);
            Dish dish = theGlobalParam.getDishByDishid(dishId);
            dishName = dish.getDish_name();
            dishPrice = dish.getDish_price();
            discount_item = dish.getDiscountItem();
        }

        Log.i(TAG, "dealOrderDetail 1 ::"+dishName+","+dishPrice);
        String orderId = json.get("orderid").getAsString();
        int printerid = Integer.parseInt(json.get("printer").getAsString());
        BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal();
        BigDecimal extraPrice = json.get("extraPrice").getAsBigDecimal();
        String staffname = json.get("staff").getAsString();
        String dishMemo = json.get("memo").getAsString();
        String subInfo = json.get("additions").getAsString();
        String addtionids = json.get("addtionids").getAsString();
        int dishDisscount = Integer.parseInt(json.get("discount").getAsString());
        int status = json.get("status").getAsInt();
        String md5_sign = "";
        if (json.has("md5_sign")) {
            md5_sign = json.get("md5_sign").getAsString();
        }
        Log.i(TAG, "md5_sign:"+md5_sign);
        int num = 0;
        if (json.has("num")) {
            num = json.get("num").getAsInt();
        }
        int seq = 0;
        if (json.has("seq")) {
            seq = json.get("seq").getAsInt();
        }

        boolean isNew = true;
        if (num == 0) {
            isNew = true;
            seq = (int) (Math.random()*9000000);
        }  else {
            //不是新菜单
            od.setNum(num);
            isNew =false;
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
        Date curDate =  new Date(System.currentTimeMillis());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String   starttime = sdf2.format(curDate);
        od.setStart_time(starttime);
        od.setMd5_sign(md5_sign);

        if (isNew) {
            Log.i(TAG, "add new orderdetail record.");
            dbManager.addSystemLog(
                    UtilHelper.GenSystemLogString("Order item", orderId+";"+dishId+";"+dishName+";"+totalprice+";"+subInfo
                            , opdevice , ""));
            if (way == 1) {
                dbManager.addSelfOrderDetail(od);
            } else {
                dbManager.addOrderDetail(od);
            }
            num = dbView.GetMaxOrderDetailNum(orderId);
            od.setNum(num);
            dbManager.updateOrderDetail_staff(num, staffname);

            if (way == 1)
                return od;
        } else {
            dbManager.updateOrderDetail_staff(num, staffname);
        }

        int tableid = dbView.GetTableIdByOrder(orderId);
        dbManager.updateMyTableOrderStatus(tableid, 2);

        Log.i(TAG, "Succ to append od");
        return od;
    }

    /**
     * 累计账单的消息
     *
     * */
    public String splitBill2(JsonObject json){
        Log.i(TAG, "splitBill2::"+json.toString());
        json.get("orderid").getAsString();
        BigDecimal total_price = theGlobalParam.getJsonBigDecimal(json, "total_price");
        BigDecimal change_price = theGlobalParam.getJsonBigDecimal(json, "change");
        String paydatetime = theGlobalParam.getJsonString(json, "paydatetime");
        String payway = theGlobalParam.getJsonString(json,"payway");
        String old_orderid = theGlobalParam.getJsonString(json, "old_orderid");
        int tableId = theGlobalParam.getJsonInt(json, "tableId");
        Log.i(TAG, "add splitOrderPay,old_orderid:"+old_orderid);
        String splitOrderDetailNums = theGlobalParam.getJsonString(json, "splitOrderDetailNums");
        int splitway = theGlobalParam.getJsonInt(json, "splitway");
        OrderPay orderPay = dbView.querySingleOrderPay(old_orderid);
        if (orderPay!=null){
            OrderPay splitOrderPay = orderPay;//注意：引用
            int splitOrderCount = dbView.getSplitOrderCount(orderPay.getOrder_id());
            String new_order_id = orderPay.getOrder_id() + "-" +(splitOrderCount);
            Log.i(TAG, "new_order_id:"+new_order_id);
            splitOrderPay.setOrder_id(new_order_id);
            splitOrderPay.setStatus(8);
            splitOrderPay.setTotal_price(total_price);
            splitOrderPay.setTotal_due(total_price);
            splitOrderPay.setChange(change_price);
            splitOrderPay.setPayway(payway);
            splitOrderPay.setOrder_datetime(paydatetime);
            dbManager.addSplitOrderPay(splitOrderPay);
            if (!orderPay.equals("Separate")){
                dbManager.updateOrderPay_payway(old_orderid,"Separate");
            }
//            如果是按照item切割的话，需要 更新菜单的splitnum
            if (splitway == 2) {//Item
                if (splitOrderDetailNums !=null && !splitOrderDetailNums.isEmpty()) {
                    String [] splitOrderDetailArr = splitOrderDetailNums.split(", ");
                    if (splitOrderDetailArr != null && splitOrderDetailArr.length > 0) {
                        for (String orderDetailNum: splitOrderDetailArr) {
                            Log.i(TAG, "orderDetailNum:"+orderDetailNum);
                            dbManager.updateOrderDetail_split (
                                    old_orderid, Integer.parseInt(orderDetailNum), 1, new_order_id);
                        }
                    }

                }

            }
        }
        String result_str = sendToAllDeviceUpdateOrderinfo(old_orderid, tableId, theGlobalParam.getTheAndroidId());

        return result_str;
    }


    /**
     * 同步结账的消息
     *
     * */
    public String lastBill(JsonObject json){
        Log.i(TAG, "lastBill::"+json.toString());
        String opdevice = json.get("deviceid").getAsString();
        String orderid = json.get("orderid").getAsString();
        BigDecimal vat = json.get("vat").getAsBigDecimal();
        BigDecimal gathering = new BigDecimal(0);
        if (!json.get("gathering").isJsonNull())
            gathering = json.get("gathering").getAsBigDecimal();
        BigDecimal oddChange = new BigDecimal(0);
        if (!json.get("oddChange").isJsonNull())
            oddChange= json.get("oddChange").getAsBigDecimal();
        BigDecimal serviceCharge = json.get("serviceCharge").getAsBigDecimal();
        BigDecimal lastPrice = json.get("lastPrice").getAsBigDecimal();
        String paydatetime = json.get("paydatetime").getAsString();
        BigDecimal tips = json.get("tips").getAsBigDecimal();
        String payway = json.get("payway").getAsString();
        int tableid = json.get("tableid").getAsInt();
        int group = json.get("group").getAsInt();
        int discount = json.get("discount").getAsInt();
        String remark = json.get("remark").getAsString();
        String memberid = "";
        int servicediscount = json.get("servicediscount").getAsInt();
        BigDecimal coupon = json.get("coupon").getAsBigDecimal();
        int point = json.get("point").getAsInt();
        if (!json.get("memberid").isJsonNull())
            memberid = json.get("memberid").getAsString();

        //discount_real
        if (json.has("discount_real") && !json.get("discount_real").isJsonNull()) {
            Log.i(TAG, "update discount real:"+json.get("discount_real").getAsBigDecimal());
            dbManager.updateOrderPay_discountReal(orderid,
                    json.get("discount_real").getAsBigDecimal());
        }
        dbManager.updateOrderPay_discount(orderid,discount);
        dbManager.updateOrderPay_remark(orderid,remark);
        dbManager.updateOrderPay_account(orderid, vat, gathering, oddChange, serviceCharge, lastPrice, paydatetime, tips, payway, opdevice, memberid, servicediscount, coupon, point);

        // 更新台桌状态
        theGlobalParam.UpdateTableOrderStatus(tableid, orderid, 0);
//      增加myTable表的更新
        dbManager.updateMyTableOrderStatus(tableid, 0);
        // 设置账单正在产生的标志位改为false
        theGlobalParam.setIsAccounting(false);
        theGlobalParam.setLsTableInfo(dbView.queryTable());
        List<Table> sLsTables = theGlobalParam.getLsTablesByGroup(group);
        Log.i(TAG, "sLsTables size:"+sLsTables.size()); //这里可能为0，此时按台桌重新取分组
        if (sLsTables ==null || sLsTables.size()<=0){
            Table newTable = dbView.queryTableById(tableid);
            group = newTable.getM_tablegroup();
            Log.i(TAG, "new table groupno:"+group);
            sLsTables = theGlobalParam.getLsTablesByGroup(group);
            Log.i(TAG, "new table sLsTables size:"+ sLsTables.size());
        }
        theDataDealHelper.closeTable(opdevice, sLsTables, orderid, tableid, 1, "room", "");
        String result_str = sendFinish(orderid, group,tableid,theGlobalParam.getJsonString(json,"device_ip"));
        if (theGlobalParam.getFrontway()==2 && hService!= null && orderFragmentActivity!=null){
            this.orderFragmentActivity.finishTable(json);
        }
        if (theGlobalParam.getFrontway()==1 && hService!=null && mainActivity!=null){
            this.mainActivity.finishTable(json);
        }
        theGlobalParam.uploadOrder(context, orderid);
        return result_str;
    }

    /**
     * 同步结账 发送结业数据
     *
     * */
    public String sendFinish(String orderId, int groupNo, int tableId, String ip) {
        Log.i(TAG, "sendFinish");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "logon");
        json.addProperty("orderid", orderId);
        json.addProperty("group", groupNo);
        json.addProperty("tableId", tableId);
        json.addProperty("directTo", "main");
        json.addProperty("method", "OnFinishTable");
        Log.i(TAG, "json:"+json.toString());
        return json.toString();
    }

    /**
     * 切分账单的消息
     *
     * */
    public void splitBill(JsonObject json){
        Log.i(TAG, "splitBill::"+json.toString());
        json.get("deviceid").getAsString();
        int discount = json.get("opdiscount").getAsInt();
        String orderid = json.get("orderid").getAsString();
        dbManager.updateOrderPay_discount(orderid,discount);
        OrderSplit osplit = new OrderSplit() ;
        osplit.setM_change(json.get("change").getAsBigDecimal());
        String shouldDishes = json.get("dishidstrs").getAsString();
        osplit.setM_dish_idstrs(shouldDishes);
        if (shouldDishes!=null && shouldDishes.length()>0){
            String [] arr = shouldDishes.split(",");
            for (String s:arr){
//				修改OrderDetail表中是否被选中的状态
                String [] tmparr = s.split(":");
                if (Integer.parseInt(tmparr[1])==1){
                    dbManager.updateOrderDetail_splitnum(Integer.parseInt(tmparr[0]), orderid);
                }
            }
        }
        String memberid = "";
        if (!json.get("memberid").isJsonNull())
            memberid = json.get("memberid").getAsString();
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

        List<OrderSplit> ls = dbView.queryOrderSplit(orderid);
        for(OrderSplit os : ls){
            Log.i(TAG, "splitBill::" + os.getM_numst());
        }
        int numst = dbView.GetMaxOrderSplitNum(orderid);

        JsonObject json2 = new JsonObject();
        json2.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json2.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json2.addProperty("method", "OnSplitBill");
        json2.addProperty("orderId", orderid);
        json2.addProperty("numst", numst);
        json2.addProperty("directTo", "main");
        Log.i(TAG, "json2:"+json2.toString());
        sendToMqtt(json2);
    }

    /**
     * 收到打印账单的消息
     *
     * */
    public String PrintBillMessage(JsonObject json){
        Log.i(TAG, "PrintBillMessage:"+json);
        int printid = json.get("printid").getAsInt();
        Printer p = theGlobalParam.GetPirnterById(printid);
        String menu_str = theGlobalParam.getJsonString(json, "menu");
        JsonArray menuArr = theGlobalParam.parseJsonArray(menu_str);
        Log.i(TAG, "MENU SIZE:" + menuArr.size());
        Iterator<JsonElement> iter =  menuArr.iterator();
        while (iter.hasNext()) {
            JsonObject menuItemObj = (JsonObject) iter.next();

            int discount_real = menuItemObj.get("discount_real").getAsInt();
            int menuNum = menuItemObj.get("menuNum").getAsInt();
            Log.i(TAG, "menuNum:"+menuNum+"discount_real:"+discount_real);
            dbManager.updateOrderDetail_discount(menuNum, discount_real);
        }

        String info_str = theGlobalParam.getJsonString(json, "info");
        JsonObject menuObj = theGlobalParam.parseJsonObject(info_str);
        String orderid = menuObj.get("orderid").getAsString();
        Log.i(TAG, "orderid:"+ orderid);
        //读取优惠券名字、优惠券金额、优惠折扣并更新账单
        String coupon_name = theGlobalParam.getJsonString(menuObj, "coupon_name");
        BigDecimal coupon = theGlobalParam.getJsonBigDecimal(menuObj, "coupon");
        int intdiscount = theGlobalParam.getJsonInt(menuObj, "intdiscount");
        String discount_type = theGlobalParam.getJsonString(menuObj, "discount_type");
        String remark = theGlobalParam.getJsonString(menuObj, "remark");
        BigDecimal discount_real = theGlobalParam.getJsonBigDecimal(menuObj,"discount_real");
        dbManager.updateOrederPay_discount(orderid, discount_type, intdiscount, discount_real, coupon, coupon_name, remark);

        if (p!=null && p.getMode()==1){
            Log.i(TAG, "start to print bill ");
            Log.i(TAG, "menuObj:"+menuObj.toString());
            boolean isquick = menuObj.get("isquick").getAsBoolean();
            if (isquick) { //快速点餐
                String tablename = theGlobalParam.getFoodcode();
                Log.i(TAG, "tablename:"+tablename);
                menuObj.addProperty("tablename", tablename);
            }
            theGlobalParam.sendPrintBillMessage(json.get("deviceId").getAsString(), printid,json.get("printway").getAsString(), menuObj, menuArr ,json.get("printnumber").getAsInt(), 0);
        }
        return "OK";
    }

    /**
     * 打开钱箱
     *
     * */
    public String openCashMessage(JsonObject json){
        Log.i(TAG, "onOpenCashMessage::::"+json.toString());
        int printid = json.get("printid").getAsInt();
        Printer p = theGlobalParam.GetPirnterById(printid);
        Log.i(TAG, "onOpenCashMessage:: p.getMode() ::" + (p != null ? String.valueOf(p.getMode()) : "null"));
        if (p!=null && p.getMode()==1) {
            theGlobalParam.sendOpenCashDrawerMessage(json.get("deviceId").getAsString(),
                    json.get("printid").getAsInt(),
                    json.get("foot").getAsInt());
        }
        return "OK";
    }

    /**
     * 催账单的通知
     *
     * */
    public String readyBill(JsonObject json){
        Log.i(TAG, "readyBill::"+json.toString());
        String devicecode = json.get("deviceid").getAsString();
        int tableid = json.get("tableId").getAsInt();
        String orderid = json.get("orderId").getAsString();
        int orderstatus = json.get("orderstatus").getAsInt();
        int splitdish = json.get("splitdish").getAsInt();
        String result_str = "";
        int num = theGlobalParam.getOrderIdValue(orderid);
        if (num==-1)
            return result_str;
        result_str = sendReadyBill(devicecode,tableid,orderid,orderstatus, splitdish==1, theGlobalParam.getJsonString(json, "device_ip"));
        return  result_str;
    }

}
