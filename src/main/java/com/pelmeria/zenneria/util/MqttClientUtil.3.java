package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.Log;

import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.R;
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
import java.util.Iterator;
import java.util.List;

public class MqttClientUtil {
    private String TAG = "MqttClientUtil";
    private Context context;
    OrderFragmentActivity orderFragmentActivity;
    MainActivity mainActivity;
    private GlobalParam theGlobalParam;
    private DataDealHelper theDataDealHelper;
    private DBManager dbManager;
    private DBView dbView;
    private mqttService mService;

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
        Log.i(TAG, "splitBill::" + json.toString());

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

        List<OrderSplit> ls = dbView.queryOrderSplit(orderid);
        for (OrderSplit os : ls) {
            Log.i(TAG, "splitBill::" + os.getM_numst());
        }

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
            int discount_real = menuItemObj.get("discount_real").getAsInt();
            int menuNum = menuItemObj.get("menuNum").getAsInt();
            Log.i(TAG, "menuNum:" + menuNum + "discount_real:" + discount_real);
            dbManager.updateOrderDetail_discount(menuNum, discount_real);
        }
        //將手機端顯示的折扣数据存好
        String info_str = getJsonString(json, "info");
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

    public void readyBill(JsonObject json){
        Log.i(TAG, "readyBill::" + json.toString());
        //请求结账单
        String devicecode = json.get("deviceid").getAsString();
        int tableid = json.get("tableId").getAsInt();
        String orderid = json.get("orderId").getAsString();
        int orderstatus = json.get("orderstatus").getAsInt();
        int splitdish = json.get("splitdish").getAsInt();

        //自己建单，不需要更新订单數據
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            return;
        }
        sendReadyBill(devicecode, tableid, orderid, orderstatus, splitdish == 1,
                getJsonString(json, "device_ip"));
    }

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
        Log.i(TAG, "cancelTable:" + json.toString());
        String device_id = getJsonString(json, "device_id");
        String device_ip = getJsonString(json, "device_ip");
        String opdevice = "";
        String orderId=json.get("orderid").getAsString();
        int tableId = Integer.parseInt(json.get("deviceid").getAsString());
        int groupno = Integer.parseInt(json.get("group").getAsString());

        String remark=json.get("remark").getAsString();
        String staff_name = "";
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
        if (!staff_name.isEmpty()) {
            cancel_remark += GlobalParam.getContext().getResources().getString(R.string.cancel_order_staff) +
                    staff_name + "; ";
        }
        cancel_remark += GlobalParam.getContext().getString(R.string.cancel_reason) + remark;
        Log.i(TAG, "cancel_remark:" + cancel_remark);
        theDataDealHelper.closeTable(opdevice, sLsTables, orderId, tableId, 2, "room",
                cancel_remark);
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
        Log.i(TAG, "RetreatOrder:" + json.toString());
        String devicecode = json.get("devicecode").getAsString();

        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        String reason = json.get("reason").getAsString();
        int seq = json.get("seq").getAsInt();
        String staff_name = getJsonString(json, "staff_name");
        Log.i(TAG, "staff_name:" + staff_name);

        //之前还没有过单子，自己建单，就是普通的更新订单數據
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            Log.i(TAG, "通知其他設備更新訂單數據：sendPrintOrder");
            sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());
            return;
        }

        int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        OrderDetail orderdetail = dbView.querySingleOrderDetailByNum(num);
        OrderPay orderPay = dbView.querySingleOrderPay(orderid);
        if (orderdetail != null && orderPay != null) {
            int pid=orderdetail.getDish_printid();//得到這道菜走哪台打印機
            String tablename = orderPay.getTable_name();
            if (tablename == null || tablename.isEmpty()) {
                tablename = dbView.getTableNameById(orderPay.getTable_id());
            }
            if (tablename == null) {
                tablename = "";
            }
            Log.i(TAG, "tablename:" + tablename);
            int dish_id = orderdetail.getDish_id();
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
                        String chase = reason == null ?  "" : reason;
                        tmpobj.addProperty("chase", chase);
                        tmpobj.addProperty("number", od.getNumber());

                        //拆單後重新訂單，如果是選中的服務員菜，可能分單里顯示的是原來的菜，這里就需要根据分單里菜的ID，和分語言去查找對應的菜
                        Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), od.getDish_id());
                        String print_title="";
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
                        if (theGlobalParam.getUiSet().getPrint_dishname() == 1) {
                            Log.i(TAG, "print dish name");
                            tmpobj.addProperty("dish_name", dish.getDish_name());
                        }

                        theGlobalParam.sendPrintKitchenMessage("", pid, "order", "", false,
                                tablename, staff_name, 1, ja, 0, "");
                        dbManager.updateOrderDetail_staff(num, staff_name);
                    }
                }

            } else {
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

                String memo = "(" + GlobalParam.getContext().getResources().getString(R.string.canclebillStr) + ")";
                tmpobj.addProperty("memo", memo);
                String chase = reason == null ? "" : reason;
                tmpobj.addProperty("chase", chase);

                tmpobj.addProperty("number", orderdetail.getNumber());

                //拆單後重新訂單，如果是選中的服務員菜，可能分單里顯示的是原來的菜，這里就需要根据分單里菜的ID，和分語言去查找對應的菜
                Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), orderdetail.getDish_id());
                String print_title = "";
                if (dish.getPrint_name() != null && !dish.getPrint_name().isEmpty()) {
                    print_title = dish.getPrint_name();
                } else if (dish.getDish_name() != null && !dish.getDish_name().isEmpty()) {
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
                    tmpobj.addProperty("dish_name", dish.getDish_name());
                }
                theGlobalParam.sendPrintKitchenMessage("", pid, "order", "", false, tablename,
                            staff_name, 1, ja, 0, "");
            }
        }

        if (!staff_name.isEmpty()) {
            dbManager.updateOrderDetail_staff(num, staff_name);
        }
        dbManager.updateOrderDetail_reasonAndStatus(num, 355, reason);

        Log.i(TAG, "通知其他設備更新訂單數據：sendPrintOrder");
        sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());

        if (theGlobalParam.getFrontway() == 2 && mService != null) {
            if (orderFragmentActivity != null) {
                // 通知点餐端更新退菜信息
                orderFragmentActivity.clientOrder(json);
            }
        }
    }
}
