package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.Log;

import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.nano.httpdService;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class WaiterHttpUtil {
    private static String TAG = "WaiterHttpUtil";
    private GlobalParam theGlobalParam;
    private DataDealHelper theDataDealHelper;
    private Context context;
    private DBManager dbManager;
    private DBView dbView;
    private httpdService hService = null;

    MainActivity mainActivity;

    OrderFragmentActivity orderFragmentActivity;

    /**
     * 准备结账，更新桌台及订单状态并生成通知消息
     */
    public String sendReadyBill(String did, int tableId, String orderId, int orderstatus, boolean splitdish, String ip) {
        Log.i(TAG, "sendReadyBill");
        // 跟新桌台及订单的状态
        theGlobalParam.UpdateTableOrderStatus(tableId, orderId, orderstatus);

        JsonObject json = new JsonObject();
        String device_id = theGlobalParam.getTheAndroidId();
        json.addProperty("device_id", device_id);
        json.addProperty("device_ip","" + theGlobalParam.getLocalIP());
        json.addProperty("tableId", tableId);
        json.addProperty("orderId", orderId);
        json.addProperty("orderstatus", orderstatus);
        json.addProperty("splitdish", (splitdish==true)?1:0);
        json.addProperty("directTo", "main"); // 发送给哪个activity
        String method = "OnReadyBill";
        json.addProperty("method", method);

        Log.i(TAG, "json:" + json.toString());
        return json.toString();
    }


    public String cancelTable(JsonObject json) {
        Log.i(TAG,"cancelTable:"+json.toString());
        String device_id = theGlobalParam.getJsonString(json, "device_id");
        String device_ip = theGlobalParam.getJsonString(json, "device_ip");
        String opdevice = "";
        String orderId = json.get("orderid").getAsString();
        int tableId = Integer.parseInt( json.get("deviceid").getAsString());
        int groupno = Integer.parseInt( json.get("group").getAsString());
        String remark = json.get("remark").getAsString();
        String staff_name = "";
        if (json.has("staff_name")) {
            staff_name = json.get("staff_name").getAsString();
        }

        Log.i("cancelTable", "orderId=" + orderId + ",tableId=" + tableId + ",groupno=" + groupno+";staff_name:"+staff_name);
        theGlobalParam.setIsAccounting(false);

        List<Table> sLsTables = theGlobalParam.getLsTablesByGroup(groupno);
        if (sLsTables == null || sLsTables.size() <= 0) {
            // 查询对应的桌台
            Table newTable = dbView.queryTableById(tableId);
            groupno = newTable.getM_tablegroup();
            Log.i(TAG,"new table groupno:"+groupno);
            sLsTables = theGlobalParam.getLsTablesByGroup(groupno);
            Log.i(TAG,"new table sLsTables size:"+sLsTables.size());
        }
        dbManager.updateOrderPay_deviceId(orderId, device_id);
        String cancel_remark = "";
        if (staff_name.isEmpty() != true) {
            cancel_remark += theGlobalParam.getContext().getResources().getString(R.string.cancel_order_staff)+staff_name+"; ";
        }
        cancel_remark += theGlobalParam.getContext().getString(R.string.cancel_reason)+remark;
        Log.i(TAG, "cancel_remark:"+cancel_remark);
        theDataDealHelper.closeTable(opdevice, sLsTables, orderId, tableId, 2, "room", cancel_remark);
        String result_str = sendCancelTable(orderId, ""+groupno, ""+tableId, device_ip);
        Log.i("cancelTable", json.toString());

        if (theGlobalParam.getFrontway()==2 && hService != null) {
            // 客户点单方式，直接发送
            if (orderFragmentActivity!=null)
                orderFragmentActivity.CancelTable(json);
        }

        if (theGlobalParam.getFrontway()==1 && hService != null) {
            if (mainActivity!=null)
                mainActivity.cancelTable(json);
        }
        refreshTableInfoAllWaiter("");
        theGlobalParam.uploadOrder(context, orderId);
        return result_str;
    }

    /**
     * 取消订单
     */
    public String sendCancelTable(String orderId, String groupNo, String tableId, String ip) {
        JsonObject json = new JsonObject();
        String device_id = theGlobalParam.getTheAndroidId();
        json.addProperty("device_id", device_id);
        json.addProperty("device_ip","" + theGlobalParam.getLocalIP());
        json.addProperty("orderid", orderId);
        json.addProperty("group", groupNo);
        json.addProperty("tableId",tableId);
        json.addProperty("directTo", "main"); // 发送给哪个activity
        String method = "OnCancelTable";
        json.addProperty("method", method);

        Log.i(TAG, "json:" + json.toString());
        return json.toString();
    }

    /**
     * 退菜
     */
    public String RetreatOrder(JsonObject json) {
        Log.i(TAG, "RetreatOrder:"+json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        String reason = json.get("reason").getAsString();
        int seq = json.get("seq").getAsInt();
        String result_str = null;
        String staff_name = theGlobalParam.getJsonString(json, "staff_name");
        // 获得订单信息
        Log.i(TAG, "staff_name:"+staff_name);
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            // 该订单不在自己这里。
            Log.i(TAG, "\u901a\u77e5\u5176\u4ed6\u8a2d\u5099\u66f4\u65b0\u8a02\u55ae\u6578\u64da\uff1asendPrintOrder");
            String deviceid = theGlobalParam.getTheAndroidId();
            result_str = sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), deviceid);
        } else {
            int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
            OrderDetail orderdetail = dbView.querySingleOrderDetailByNum(num);
            OrderPay orderPay = dbView.querySingleOrderPay(orderid);
            if (orderdetail != null && orderPay != null) {
                int pid = orderdetail.getDish_printid();

                String tablename = orderPay.getTable_name();
                if (tablename == null || tablename.isEmpty()) {
                    tablename = dbView.getTableNameById(orderPay.getTable_id());
                }
                if (tablename==null)
                    tablename = "";
                Log.i(TAG, "tablename:"+tablename);
                // 退菜包括修改订单和发送订单两个步骤。

                // 下发，但是让厨房打印退菜信息。
                if (orderdetail.getDish_id() == -1) {
                    List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid, orderdetail.getMd5_sign());
                    if (comboOrderList != null) {
                        Log.i(TAG, "comboOrderList size:"+comboOrderList.size());
                        Iterator<OrderDetail> def = comboOrderList.iterator();
                        while (def.hasNext()) {
                            OrderDetail od = def.next();
                            pid = od.getDish_printid();
                            JsonArray ja = new JsonArray();
                            JsonObject tmpobj = new JsonObject();
                            tmpobj.addProperty("addtions", "");
                            String memo = "(" + context.getString(R.string.canclebillStr) + ")";
                            tmpobj.addProperty("memo", memo);
                            String chase = "";
                            if (reason != null)
                                chase = reason;
                            tmpobj.addProperty("chase", chase);
                            tmpobj.addProperty("number", od.getNumber());
                            Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), od.getDish_id());
                            String print_title = "";
                            if (dish.getPrint_name() != null && !dish.getPrint_name().isEmpty()) {
                                print_title = dish.getPrint_name();
                            } else if (dish.getDish_name() != null && !dish.getDish_name().isEmpty()) {
                                print_title = dish.getDish_name();
                            } else if (od.getDish_name() != null && !od.getDish_name().isEmpty()) {
                                print_title = od.getDish_name();
                            }
                            Log.i(TAG, "print_title:"+print_title+";"+od.getDish_name());
                            tmpobj.addProperty("title", print_title);
                            tmpobj.addProperty("price", od.getPrice() + "");
                            Log.i(TAG, "tmpobj:"+tmpobj.toString());
                            ja.add(tmpobj);
                            if (theGlobalParam.getUiSet().getPrint_dishname() == 1) {
                                Log.i(TAG, "print dish name");
                                tmpobj.addProperty("dish_name", dish.getDish_name());
                            }

                            // 通知厨房打印退菜
                            theGlobalParam.sendPrintKitchenMessage("",
                                    pid,
                                    "order",
                                    "",
                                    false,
                                    tablename,
                                    staff_name,
                                    1,
                                    ja,
                                    0,"");
                            // 修改退菜订单的手机员信息
                            dbManager.updateOrderDetail_staff(num, staff_name);
                        }
                    }
                } else {
                    if (orderdetail.getIs_combo() == 1) {
                        String parent_md5 = orderdetail.getParent_md5();
                        if (parent_md5 != null && !parent_md5.isEmpty()) {
                            List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid, parent_md5);
                            if (comboOrderList != null) {
                                Iterator<OrderDetail> def = comboOrderList.iterator();
                                while (def.hasNext()) {
                                    OrderDetail od = (OrderDetail) def.next();
                                    if (od.getDish_id() == -1) {
                                        Log.i(TAG,"is Combo Order,delete it.");
                                        dbManager.deleteOrderDetail(od.getNum());
                                    } else {
                                        Log.i(TAG, "\u8a2d\u7f6e\u70ba\u666e\u901a\u8a02\u55ae");
                                        Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), od.getDish_id());
                                        if (dish != null) {
                                            BigDecimal dishPrice = dish.getDish_price();
                                            BigDecimal totalprice = od.getDish_price().add(od.getDish_addition_price()).add(od.getExtra_price()).multiply(new BigDecimal(od.getNumber()));
                                            dbManager.updateOrderDetail_combo(orderid, od.getNum(), 0, dishPrice, totalprice, "");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    JsonArray ja = new JsonArray();
                    JsonObject tmpobj = new JsonObject();
                    tmpobj.addProperty("addtions", "");
                    String memo = "(" + theGlobalParam.getContext().getResources().getString(R.string.canclebillStr) + ")";
                    tmpobj.addProperty("memo", memo);
                    String chase = "";
                    if (reason != null)
                        chase = reason;
                    tmpobj.addProperty("chase", chase);
                    tmpobj.addProperty("number", orderdetail.getNumber());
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
                    tmpobj.addProperty("title", print_title);
                    tmpobj.addProperty("price", orderdetail.getPrice() + "");
                    Log.i(TAG, "tmpobj:" + tmpobj.toString());
                    ja.add(tmpobj);
                    if (theGlobalParam.getUiSet().getPrint_dishname() == 1) {
                        Log.i(TAG, "print dish name");
                        tmpobj.addProperty("dish_name", dish.getDish_name());
                    }

                    // 通知厨房打印退菜
                    theGlobalParam.sendPrintKitchenMessage("",
                            pid,
                            "order",
                            "",
                            false,
                            tablename,
                            staff_name,
                            1,
                            ja,
                            0,"");
                }
            }

            if (staff_name.isEmpty() != true) {
                // 修改退菜订单的手机员信息
                dbManager.updateOrderDetail_staff(num, staff_name);
            }
            // 退菜包括修改订单和发送订单两个步骤。
            dbManager.updateOrderDetail_reasonAndStatus(num, 355, reason);//退菜的原因
            Log.i(TAG, "\u901a\u77e5\u5176\u4ed6\u8a2d\u5099\u66f4\u65b0\u8a02\u55ae\u6578\u64da\uff1asendPrintOrder");
            String deviceid = theGlobalParam.getTheAndroidId();
            result_str = sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), deviceid);

            if (theGlobalParam.getFrontway()==2 && hService != null) {
                // 客户点单方式，直接发送
                if (orderFragmentActivity!=null)
                    orderFragmentActivity.clientOrder(json);
            }
        }
        return result_str;
    }

    public String LabelOrder(JsonObject json) {
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int status = json.get("status").getAsInt();
        int seq = json.get("seq").getAsInt();

        String result_str = null;
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            // 该订单不在自己这里。
            Log.i(TAG, "\u901a\u77e5\u5176\u4ed6\u8a2d\u5099\u66f4\u65b0\u8a02\u55ae\u6578\u64da\uff1asendPrintOrder");
            String deviceid = theGlobalParam.getTheAndroidId();
            result_str = sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), deviceid);
        } else {
            int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
            // 跟打标签包括修改订单和发送订单两个步骤。
            dbManager.updateOrderDetail_status(num, status);
            // 更新桌台状态
            int tableid = dbView.GetTableIdByOrder(orderid);
            dbManager.updateMyTableOrderStatus(tableid, 4);
            Log.i(TAG, "\u901a\u77e5\u5176\u4ed6\u8a2d\u5099\u66f4\u65b0\u8a02\u55ae\u6578\u64da\uff1asendPrintOrder");
            String deviceid = theGlobalParam.getTheAndroidId();
            result_str = sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), deviceid);

            if (theGlobalParam.getFrontway()==2 && hService != null) {
                // 客户点单方式，直接发送
                if (orderFragmentActivity!=null)
                    orderFragmentActivity.clientOrder(json);
            }
        }
        return result_str;
    }

    /**
     * 根据json 中的订单ID和桌台ID提交订单，更新本地订单及桌台状态，并通知其他设备。
     */
    public String PrintOrder(JsonObject json) {
        Log.i(TAG, "PrintOrder,json:"+json);
        String opdevice = "";
        String orderId = json.get("orderid").getAsString();
        String tableId = json.get("deviceid").getAsString();
        json.get("printway").getAsInt();
        String staffid = json.get("staff").getAsString();

        String device = "";
        if (json.has("device")) {
            device = json.get("device").getAsString();
        }
        String device_id = "";
        if (json.has("device_id")) {
            device_id = json.get("device_id").getAsString();
        }

        Log.i(TAG, "device:"+device+";device_id:"+device_id);

        if (device.isEmpty() != true) {
            List<OrderDetail> mylsorderdetail = new ArrayList<OrderDetail>();
            // 获取该订单的明细
            List<OrderDetail> lsOrderDetails = dbView.querySelfOrderDetail(orderId);
            for (int i = 0; i < lsOrderDetails.size(); i++) {
                OrderDetail orderDetail = lsOrderDetails.get(i);
                if (orderDetail.getStatus() == 0
                        && orderDetail.getDevice().equals(device)) {
                    mylsorderdetail.add(orderDetail);
                }
            }
            if (mylsorderdetail.size() > 0) {
                addOrderGroup(mylsorderdetail, orderId, "waiter", device_id);
            }
        }
        dbManager.updateOrderDetailAll_staff(staffid, orderId);

        dbManager.updateOrderPay_status(orderId,1);
        dbManager.updateMyTableOrderStatus(Integer.parseInt(tableId), 3);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ordertime = sdf2.format(curDate);
        dbManager.updateOrderDetail_statusbystatus(orderId, ordertime);

        theGlobalParam.setIsPrint(false);
        Log.i(TAG, "\u901a\u77e5\u5176\u4ed6\u8a2d\u5099\u66f4\u65b0\u8a02\u55ae\u6578\u64da\uff1asendPrintOrder");
        String result_str = sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(tableId), theGlobalParam.getTheAndroidId());

        dbManager.addSystemLog(UtilHelper.GenSystemLogString("Print item", tableId+";"+orderId+";", opdevice, ""));

        if (theGlobalParam.getFrontway()==2 && hService != null) {
            // 客户点单方式，直接发送
            if (orderFragmentActivity!=null)
                orderFragmentActivity.PrintOrder(json);
        }

        return result_str;
    }

    /**
     * 插入订单分组
     */
    private int addOrderGroup(List<OrderDetail> mylsorderdetail, String orderId, String devcie, String device_id) {
        Log.i(TAG,"addOrderGroup @ DeviceOrderService");
        int curGroupId = 0;
        if (mylsorderdetail.size() <= 0) {
            return curGroupId;
        }
        // 产生分组ID，最多重试5次避开已存在的ID
        curGroupId = theGlobalParam.getRandNumber();
        int tryI = 0;
        while (tryI < 5 && dbView.checkOrderGroupId(curGroupId) == true) {
            curGroupId = theGlobalParam.getRandNumber();
            tryI++;
        }
        Log.i(TAG, "curGroupId:"+curGroupId);

        String date_time = theGlobalParam.getNowTime();
        OrderGroup orderGroup = new OrderGroup();
        orderGroup.setGroupid(curGroupId);
        orderGroup.setDate_time(date_time);
        orderGroup.setDevice(devcie);
        orderGroup.setDevice_id(device_id);
        orderGroup.setOrder_id(orderId);
        Log.i(TAG, "orderId:"+orderId);
        dbManager.addOrderGroup(orderGroup);
        // 更新订单明细的分组ID
        for (OrderDetail od:mylsorderdetail) {
            dbManager.updateOrderDetail_groupid(orderId, od.getSeq(), curGroupId);
        }
        return curGroupId;
    }

}
