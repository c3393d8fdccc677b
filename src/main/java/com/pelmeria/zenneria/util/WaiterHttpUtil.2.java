package com.pelmeria.zenneria.util;
import android.util.Log;

import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.nano.httpdService;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class WaiterHttpUtil {

    private static String TAG = "WaiterHttpUtil";
    MainActivity mainActivity;
    OrderFragmentActivity orderFragmentActivity;

    private GlobalParam theGlobalParam;

    private DBManager dbManager;

    private httpdService hService;

    // table split
    private int splitTableid;
    private String splitTableOrderId;

    private DataDealHelper theDataDealHelper;

    private DBView dbView;

    // 修改 附购
    public String ModifyAdditionOrder(JsonObject json){
        Log.i(TAG,"ModifyAdditionOrder:"+json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();
        String result_str = "";

        Log.i(TAG,"ModifyAdditionOrder");

        Log.i(TAG, "IM HERE 42");

        BigDecimal totalprice = json.get("price").getAsBigDecimal();

        String subinfo = json.get("subinfo").getAsString();
        String subinfoids = json.get("subinfoids").getAsString();

        String subinfonums = theGlobalParam.getJsonString(json, "subinfonums");

        String memo = json.get("memo").getAsString();

        BigDecimal additionprice = json.get("additionprice").getAsBigDecimal();
        BigDecimal extraprice = json.get("extraprice").getAsBigDecimal();

        String chasetip = "";

        int do_not_print = 0;
        if (json.has("do_not_print")) {
            do_not_print = json.get("do_not_print").getAsInt();
        }
        Log.i(TAG,"do_not_print:"+do_not_print);

        // add the old additions into the request json
        int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        if (od != null){
            String oldadditionsStr = od.getDish_additons();
            if(oldadditionsStr != null){
                Log.i(TAG,"oldadditionsStr2:"+oldadditionsStr);
                json.addProperty("oldadditions",oldadditionsStr);
            }
        }

        BigDecimal dish_price = new BigDecimal(0);
        if(json.has("dish_price")){
            dish_price = json.get("dish_price").getAsBigDecimal();
        }else{
            if (od != null)
                dish_price = od.getDish_price();
        }
        Log.i(TAG,"dish_price:"+dish_price);

        Log.i(TAG, "IM HERE 44");
        if(theGlobalParam.getOrderIdValue(orderid)==-1){
            result_str = sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice,
                    subinfo, subinfoids, subinfonums, additionprice, extraprice, memo, json.get("seq").getAsInt(),
                    chasetip);
        }else{
            Log.i(TAG, "IM HERE 43");
            dbManager.updateOrderDetail_appendix3(num, totalprice,
                    subinfo, subinfoids, subinfonums, additionprice, extraprice, memo, dish_price);

            result_str = sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice,
                    subinfo, subinfoids, subinfonums, additionprice, extraprice, memo, json.get("seq").getAsInt(),
                    chasetip);

            if (hService != null) {
                if (theGlobalParam.getFrontway() == 1 && mainActivity != null) {
                    mainActivity.clientOrderChangeAddition(json);
                }
                if (theGlobalParam.getFrontway() == 2 && orderFragmentActivity != null) {
                    orderFragmentActivity.clientOrderChangeAddition(json);
                }
            }
        }

        return result_str;
    }

    public  String splitTable(JsonObject json){
        Log.i(TAG,"splitTable:"+json.toString());

        int personnum = json.get("personnum").getAsInt();
        int personnum_old = json.get("personnum_old").getAsInt();
        int tableId = json.get("tableId").getAsInt();
        int oldTableid = json.get("oldTableid").getAsInt();
        String orderId_old = json.get("orderId_old").getAsString();
        String dish_num_selected = json.get("dish_num_selected").getAsString();

        // update the person count of the old order
        Log.i(TAG,"updateOrderPay_personnum:"+orderId_old+";"+personnum_old);
        dbManager.updateOrderPay_personnum2(orderId_old, personnum_old);

        // create a new opened table
        SendOpenTableMessage(personnum, tableId);

        // move the selected order details to the new order
        String[] lsOrderDetailsSelected = dish_num_selected.split(",");
        if(lsOrderDetailsSelected.length>0){
            for (String s : lsOrderDetailsSelected) {
                if (s != null) {
                    int dish_num = Integer.parseInt(s);
                    Log.i(TAG, "splitTableOrderId:" + splitTableOrderId + ";dish_num:" + dish_num);
                    dbManager.updateOrderDetail_splitTable(dish_num, splitTableOrderId);
                }
            }
        }

        String result_str = sendSplitTable(oldTableid, splitTableid);

        if (hService != null) {
            if (theGlobalParam.getFrontway() == 1 && mainActivity != null) {
                mainActivity.splitTable(json);
            }
            if (theGlobalParam.getFrontway() == 2 && orderFragmentActivity != null) {
                orderFragmentActivity.onSplitTable(json);
            }
        }

        return result_str;
    }

    public String sendSplitTable(int oldTableid, int splitTableid) {
        Log.i(TAG, "sendSplitTable");

        String methodName = "OnSplitTable";

        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("oldTableid", oldTableid);
        json.addProperty("splitTableid", splitTableid);
        json.addProperty("method", methodName);

        Log.i(TAG, "json:" + json.toString());

        return json.toString();
    }

    private void SendOpenTableMessage(int peopleNum, int deviceId){
        theGlobalParam.setLazycount(0);
        openTableResult otr = theDataDealHelper.OpenTable("POS",
                deviceId + ",", "", peopleNum, "", 0, true);

        if (otr == null) {
            return;
        }
        splitTableid = otr.getTableId();
        splitTableOrderId = otr.getOrderId();
    }


    public  String combineTable(JsonObject json){
        Log.i(TAG,"combineTable:"+json.toString());

        String noworderid = json.get("noworderid").getAsString();
        String toorderid = json.get("toorderid").getAsString();
        int nowdeviceid = json.get("nowdeviceid").getAsInt(); // 来源deviceid
        int todeviceid = json.get("todeviceid").getAsInt();
        int togroup = json.get("togroup").getAsInt();  // group
        int personnum  = json.get("personnum").getAsInt(); // personnum
        int orderstatus  = json.get("orderstatus").getAsInt(); // orderstatus

        // STEP 1
        List<Table> lstables = theGlobalParam.getLsTablesByGroup(togroup);
        for (Table tbl : lstables) {
            theGlobalParam.appendAllowTable(tbl.getM_tableid());
        }

        // STEP 2:
        if (orderstatus>1){
            theGlobalParam.UpdateTableOrderStatus(nowdeviceid, noworderid, orderstatus);
            dbManager.updateMyTableOrderStatus(nowdeviceid, orderstatus);
        }

        // STEP 3:
        theGlobalParam.UpdateTableStatusZeroByGroup(togroup);

        // STEP 4:
        dbManager.updateOrderDetail_orderid(noworderid, toorderid);

        // STEP 5:
        dbManager.updateMyTableForReset(togroup);

        // STEP 6:
        dbManager.deleteOrderPayByOrderId(toorderid);

        // STEP 7:更新OrderPay 人数
        dbManager.updateOrderPay_personnum(noworderid, personnum);

        // STEP 8:
        Table table = dbView.queryTableById(todeviceid);
        if (table != null){
            if (table.getIs_append() == 1){
                Log.i(TAG,"Table append:"+table.getIs_append());
                // 从table表格中删除是append的台桌
                dbManager.deleteAppendTable(todeviceid);
                theGlobalParam.setLsTableInfo(dbView.queryTable());
            }
        }

        String result_str = sendCombineTable(noworderid, toorderid, nowdeviceid, todeviceid, togroup, personnum, orderstatus);

        if (hService != null) {
            if (theGlobalParam.getFrontway() == 1 && mainActivity != null) {
                mainActivity.changeTable(json);
            }
            if (theGlobalParam.getFrontway() == 2 && orderFragmentActivity != null) {
                orderFragmentActivity.CombineTables(json);
            }
        }

        return result_str;
    }

    public String sendCombineTable(String noworderId, String toorderId, int nowtableId, int totableId, int togroupno,
                                   int personnum, int orderstatus) {
        Log.i(TAG, "sendCombineTable");
        String methodName = "OnCombineTable";

        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("noworderid", noworderId);
        json.addProperty("toorderid", toorderId);
        json.addProperty("nowdeviceid", nowtableId);
        json.addProperty("todeviceid", totableId);
        json.addProperty("togroup", togroupno);
        json.addProperty("personnum", personnum);
        json.addProperty("orderstatus", orderstatus);
        json.addProperty("directTo", "main");
        json.addProperty("method", methodName);

        Log.i(TAG, "json:" + json.toString());

        return json.toString();
    }

    public String changeTable(JsonObject json){
        Log.i(TAG, "changeTable:" + json);

        String devicecode = json.get("olddeviceid").getAsString();
        String newdevicecode = json.get("deviceid").getAsString();

        String orderId = json.get("orderid").getAsString();
        int oldTableId = Integer.parseInt(devicecode);
        int newTableId = Integer.parseInt(newdevicecode);
        String activecode = "";
        Table tbl = theGlobalParam.getTableByTableid(oldTableId);
        if(tbl!=null) {
            activecode = tbl.getM_activationcode();
            int tablegroupno = tbl.getM_tablegroup();
        }
        Table newtbl = theGlobalParam.getTableByTableid(newTableId);
        Log.i(TAG, "==changeTable deviceList==yes"+orderId+"::"+newdevicecode);
        Log.i(TAG, "changeTableId,from:"+oldTableId+" to:"+newTableId);

        // STEP 1: get people num
        int people_num = 1;
        OrderPay orderPay = dbView.querySingleOrderPay(orderId);
        if (orderPay != null){
            people_num = orderPay.getPeople_num();
        }

        // STEP 2: get groupId
        Log.i(TAG,"people_num:"+people_num);
        int groupId = 0;
        Table oldTable = dbView.queryTableById(oldTableId);
        if (oldTable != null){
            groupId = oldTable.getM_tablegroup();
        }

        Log.i(TAG,"groupId:"+groupId);

        // STEP 3: if orderId is null, get orid from old table.
        String newOrderId = "";
        if (orderId!=null && !orderId.isEmpty()){
            newOrderId = orderId;
        }else{
            if (oldTable != null){
                newOrderId = oldTable.getM_tableorderid();
            }
        }
        Log.i(TAG,"newOrderId:"+newOrderId);
        openTableResult otr = theDataDealHelper.OpenTable(newTableId, people_num, groupId, newOrderId);
        Log.i(TAG,"tableId:"+otr.getGroupid());

        theDataDealHelper.changeTable(newOrderId, oldTableId, newTableId,groupId, activecode, newOrderId);

        String result_str = sendChangeTable(orderId, devicecode, newdevicecode);

        if (hService != null) {
            if (theGlobalParam.getFrontway() == 1 && mainActivity != null) {
                mainActivity.changeTable(json);
            }
            if (theGlobalParam.getFrontway() == 2 && orderFragmentActivity != null) {
                orderFragmentActivity.changeTable(json);
            }
        }
        return result_str;
    }

    public String sendChangeTable(String orderId, String oldTableId, String newTableId) {
        Log.i(TAG, "sendChangeTable:"+oldTableId+":::"+newTableId);
        String methodName = "OnChangeTable";

        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("orderid", orderId);
        json.addProperty("olddeviceid", oldTableId);
        json.addProperty("deviceid", newTableId);
        json.addProperty("directTo", "main");
        json.addProperty("method", methodName);

        Log.i(TAG, "json:" + json.toString());

        return json.toString();
    }

    public String waiteraskTableInfo2(JsonObject json){
        Log.i(TAG, "waiteraskTableInfo2:" + json);

        String deviceid = json.get("devicecode").getAsString();
        String tid = json.get("tableid").getAsString();
        int tableid = Integer.parseInt(tid);

        String result_str = "";

        Table theTable = theGlobalParam.getTableByTableid(tableid);
        if(theTable!=null&&theTable.getM_tablestatus()>0){
            int localgroup = theTable.getM_tablegroup();
            List<Table> ls = theGlobalParam.getLsTablesByGroup(localgroup);
            Iterator<Table> it = ls.iterator();
            while(it.hasNext()) {
                Table tbl = it.next();
                if (theGlobalParam.getOrderIdValue(tbl.getM_tableorderid()) == 1) {
                    result_str = sendTableInfo2(tbl.getM_tableorderid(), tbl.getM_tableid(),
                            deviceid);
                    break;
                }
            }
        }
        return result_str;
    }

    public String sendTableInfo2(String orderId, int tableId, String sendToDeviceId) {
        Log.i(TAG, "sendTableInfo2="+orderId + "," + tableId + "," + sendToDeviceId);
        Table tbl = theGlobalParam.getTableByTableid(tableId);
        OrderPay op = dbView.querySingleOrderPay(orderId);

        BigDecimal total = new BigDecimal(0);
        BigDecimal discount_price = new BigDecimal(0);
        String result_str = "";

        if (op != null) {
            int personNum = op.getPeople_num();
            String starttime = op.getStart_time();

            int orderstatus = op.getStatus();
            String staffid = op.getUser();

            String ordertime = op.getOrder_datetime();
            int discount = op.getDiscount();
            BigDecimal tips = op.getTips();
            int servicediscount = op.getServicediscount();
            BigDecimal coupon = op.getCoupon();
            int point = op.getPoint();

            Log.i(TAG, "orderstatus=" + orderstatus);

            List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
            JsonArray jarr = new JsonArray();
            Iterator<OrderDetail> it = ls.iterator();

            while (it.hasNext()) {
                OrderDetail od = it.next();

                String additons = (od.getDish_additons() == null ? "" : od.getDish_additons());
                String additionids = (od.getDish_addtionids() == null ? "" : od.getDish_addtionids());

                JsonObject tmpobj = new JsonObject();
                tmpobj.addProperty("orderid", "" + orderId);
                tmpobj.addProperty("deviceid", "" + tableId);

                String dishNameExtString = "";
                if (od.getDish_id() == 0 || od.getDish_id() == -1) {
                    dishNameExtString = od.getDish_name();
                }
                Log.i(TAG, "dishNameExtString6:" + dishNameExtString);

                tmpobj.addProperty("dishid", od.getDish_id() + dishNameExtString);
                tmpobj.addProperty("number", "" + od.getNumber());
                tmpobj.addProperty("discount", "" + od.getDish_discount());
                tmpobj.addProperty("discount_real", "" + od.getDish_discount_real());
                tmpobj.addProperty("additions", additons);
                tmpobj.addProperty("addtionids", additionids);

                tmpobj.addProperty("memo", od.getDish_memo());
                tmpobj.addProperty("subtotalprice", "" + od.getDish_addition_price());
                tmpobj.addProperty("totalprice", "" + od.getPrice());
                tmpobj.addProperty("printer", "" + od.getDish_printid());
                tmpobj.addProperty("seq", od.getSeq());

                tmpobj.addProperty("status", od.getStatus());
                tmpobj.addProperty("num", od.getNum());
                tmpobj.addProperty("extraPrice", "" + od.getExtra_price());

                tmpobj.addProperty("starttime", od.getStart_time());
                tmpobj.addProperty("ordertime", od.getOrder_datetime() == null ? "" : od.getOrder_datetime());

                tmpobj.addProperty("md5_sign", od.getMd5_sign());
                tmpobj.addProperty("is_fixcost", od.getIs_fixcost());
                tmpobj.addProperty("ordergroup", od.getOrdergroup());
                tmpobj.addProperty("is_combo", od.getIs_combo());
                tmpobj.addProperty("parent_md5", od.getParent_md5());
                tmpobj.addProperty("category_id", od.getCategory_id());
                jarr.add(tmpobj);
            }

            Log.i(TAG, "sendTableInfo2::" + jarr.size());
            String methodName = "OnTableInfo2";
            Log.i(TAG, "methodName:" + methodName);
            JsonObject json = new JsonObject();
            json.addProperty("device_id", theGlobalParam.getTheAndroidId());
            json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
            json.addProperty("method", "logon");
            json.addProperty("orderid", orderId);
            json.addProperty("deviceid", "" + tableId);
            json.addProperty("todevice", sendToDeviceId);
            String tbactivecode = "";
            if (tbl.getM_activationcode() != null) {
                tbactivecode = tbl.getM_activationcode();
            }
            json.addProperty("code",tbactivecode);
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

            String discount_type = "";
            if (op.getDiscount_type() != null) {
                discount_type = op.getDiscount_type();
            }
            json.addProperty("discount_type", discount_type);
            json.addProperty("discount_real", "" + op.getDiscountReal());
            json.addProperty("coupon_name", op.getCoupon_name());
            json.addProperty("remark", op.getRemark());


            json.addProperty("directTo", "main");
            json.addProperty("method", methodName);
            Log.i(TAG, "json:" + json.toString());
            return json.toString();
        } else {
            Log.i(TAG, "op = null set sendTableNotOpen");
        }

        return result_str;
    }

}
