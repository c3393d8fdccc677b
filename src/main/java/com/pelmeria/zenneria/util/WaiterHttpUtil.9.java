package com.pelmeria.zenneria.util;
import android.util.Log;

import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.nano.httpdService;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.FixCost;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Room;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the JSON messages exchanged with waiter devices. Most replies carry this device's android
 * id and IP as device_id and device_ip, plus a "method" naming the handler the receiver should
 * run. Methods return the message string; only refreshTableInfoAllWaiter sends anything itself.
 */
public class WaiterHttpUtil {
    private static String TAG = "WaiterHttpUtil";
    private Gson gson = new Gson();

    private GlobalParam theGlobalParam;
    private DataDealHelper theDataDealHelper;
    private DBView dbView;
    private DBManager dbManager;
    private httpdService hService;

    MainActivity mainActivity;

    // send to all device
    public String sendToAllDeviceUpdateOrderinfo(String orderId, int tableId, String deviceid) {
        Log.i(TAG, "send to all waiter to update order info: orderId:" + orderId + ";tableId:" + tableId + ";sendMethod:updateOrderInfo;deviceid:" + deviceid);
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        // The "" + concatenation turns a null IP into the text "null" instead of omitting the
        // property.
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("orderId", orderId);
        json.addProperty("tableId", tableId);
        json.addProperty("deviceid", deviceid);
        json.addProperty("method", "updateOrderInfo");
        Log.i(TAG, "json:" + json.toString());

        return json.toString();
    }

    // verify whether quick order
    private boolean isQuickOrder(String orderId) {
        boolean isQuick = false;
        // A leading "-" in the order id marks a quick order. A null id gives false, but the id
        // must not be empty, because substring(0, 1) needs one character.
        if (orderId != null && orderId.substring(0, 1).equals("-")) isQuick = true;
        Log.i(TAG, "isQuick:" + isQuick);
        return isQuick;
    }

    public String waiteraskTablesVerify(JsonObject json) {
        Log.i(TAG, "waiteraskTablesVerify:" + json.toString());
        // The request must carry "devicecode" and "verify"; get(...).getAsString() does not
        // tolerate a missing key.
        String devicecode = json.get("devicecode").getAsString();
        String verify = json.get("verify").getAsString();

        String posverfiy = theGlobalParam.getTablesMd5();
        Log.i(TAG, "waiteraskTablesVerify::" + verify + "==" + posverfiy);

        String result_str = "";
        // Table data is resent only when the waiter's hash differs from the local tables MD5,
        // compared ignoring case. A match returns "", meaning there is nothing to send.
        if (!verify.equalsIgnoreCase(theGlobalParam.getTablesMd5()))
            result_str = this.sendAllTableInfo(devicecode);
        return result_str;
    }

    public String askAllOnlineTable(JsonObject json) {
        Log.i(TAG, "askAllOnlineTable:" + json.toString());
        String devicecode = theGlobalParam.getJsonString(json, "devicecode");
        return this.sendAllTableInfo(devicecode);
    }

    public String waiteraskTableInfo(JsonObject json) {
        Log.i(TAG, "waiteraskTableInfo:" + json.toString());
        theGlobalParam.getJsonString(json, "device_id");
        theGlobalParam.getJsonString(json, "device_ip");
        String devicecode = theGlobalParam.getJsonString(json, "devicecode"); // who ask
        int tableid = theGlobalParam.getJsonInt(json, "tableid");
        Table theTable = theGlobalParam.getTableByTableid(tableid);
        Table tbl;
        String result_str = "";
        // A missing table or a status of 0 or below counts as not open.
        if (theTable == null || theTable.getM_tablestatus() <= 0) {
            Log.i(TAG, "sendTableNotOpen for waiteraskTableInfo");
            result_str = sendTableNotOpen(devicecode);
        } else {
            // send the info of the first table in the group that holds the order
            int localgroup = theTable.getM_tablegroup();
            List<Table> ls = theGlobalParam.getLsTablesByGroup(localgroup);

            // Only the first table in the group whose order id gives getOrderIdValue 1 is
            // reported. If none does, the reply stays "".
            for (Table tbl1 : ls) {
            		if ( this.theGlobalParam.getOrderIdValue(tbl1.getM_tableorderid() ) == 1 ){
            			tbl = tbl1;
            			result_str = this.sendTableInfo(tbl.getM_tableorderid(), tbl.getM_tableid(), devicecode);
            			break;
            		}
            }
        }

        return result_str;
    }

    // when send table is not opened
    public String sendTableNotOpen(String devicecode) {
        Log.i(TAG, "sendTableNotOpen:" + devicecode);
        JsonObject json = new JsonObject();

        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());

        json.addProperty("device_to", devicecode); // to device
        json.addProperty("method", "onTableNotOpen");
        Log.i(TAG, "json:" + json.toString());

        return json.toString();
    }

    // send the order info of a table to a device
    public String sendTableInfo(String orderId, int tableId, String sendToDeviceId) {
        Log.i(TAG, "sendTableInfo:" + orderId + "," + tableId + "," + sendToDeviceId);
        String discount_type = "";
        String methodName;
        Table tbl;
        tbl = theGlobalParam.getTableByTableid(tableId);

        OrderPay op = dbView.querySingleOrderPay(orderId);

        BigDecimal tips = new BigDecimal(0);

        String order_code = "", payway = "";

        int personNum = 0;
        String starttime = "";
        int orderstatus = -1;
        String ordertime = "";
        int discount = 0;
        int servicediscount = 0;
        BigDecimal coupon = new BigDecimal(0);
        int point = 0;

        // With no OrderPay row for the order, the reply is onTableNotOpen even when the table
        // itself is open.
        if (op != null) {
            personNum = op.getPeople_num();
            starttime = op.getStart_time();
            orderstatus = op.getStatus();
            String staffid = op.getUser();
            ordertime = op.getOrder_datetime();
            discount = op.getDiscount();
            tips = op.getTips();
            servicediscount = op.getServicediscount();
            coupon = op.getCoupon();
            point = op.getPoint();
            order_code = op.getOrder_code();
            payway = op.getPayway();
            if (op.getDiscount_type() != null) discount_type = op.getDiscount_type();

            Log.i(TAG, "orderstatus=" + orderstatus);
            List<OrderDetail> ls = dbView.querySelfOrderDetailCombo(orderId);

            JsonArray jarr = new JsonArray();
            for (OrderDetail od : ls) {
                String additons = od.getDish_additons() == null ? "" : od.getDish_additons();
                String additionids = od.getDish_addtionids() == null ? "" : od.getDish_addtionids();

                JsonObject tmpobj = new JsonObject();
                // "deviceid" in each detail row holds the table id as text, not a device code.
                tmpobj.addProperty("orderid", "" + orderId);
                tmpobj.addProperty("deviceid", "" + tableId);
                String dishNameExtString = "";
                // For rows with dish id 0 or -1, the name is appended to the id. For example, id 0
                // with name "Tea" is sent as "0Tea".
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
                tmpobj.addProperty("dish_price", "" + od.getDish_price());
                tmpobj.addProperty("totalprice", "" + od.getPrice());
                tmpobj.addProperty("printer", "" + od.getDish_printid());
                tmpobj.addProperty("seq", od.getSeq());
                tmpobj.addProperty("status", od.getStatus());
                tmpobj.addProperty("num", od.getNum());
                tmpobj.addProperty("extraPrice", "" + od.getExtra_price());
                tmpobj.addProperty("starttime", od.getStart_time());
                String tmpOrderDatetime = "";
                if (od.getOrder_datetime() != null) tmpOrderDatetime = od.getOrder_datetime();
                tmpobj.addProperty("ordertime", tmpOrderDatetime);
                tmpobj.addProperty("discount_item", od.getDiscountItem());
                tmpobj.addProperty("md5_sign", od.getMd5_sign());
                tmpobj.addProperty("is_combo", od.getIs_combo());
                tmpobj.addProperty("parent_md5", od.getParent_md5());
                tmpobj.addProperty("category_id", od.getCategory_id());
                tmpobj.addProperty("additionsNum", od.getDish_additonsNum());
                tmpobj.addProperty("is_split", od.getIs_split());
                tmpobj.addProperty("split_orderid", od.getSplit_orderid());

                tmpobj.addProperty("is_fixcost", od.getIs_fixcost());

                jarr.add(tmpobj);
            }

            List<OrderGroup> lsOrderGroup = dbView.getOrderGroupList(orderId);
            JsonArray orderGroupList = new JsonArray();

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
            methodName = "onTableInfo";

            JsonObject json = new JsonObject();

            json.addProperty("device_id", theGlobalParam.getTheAndroidId());
            json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
            json.addProperty("method", methodName);

            json.addProperty("orderid", orderId);
            json.addProperty("deviceid", "" + tableId);
            json.addProperty("todevice", sendToDeviceId); // to device id
            json.addProperty("code", (tbl.getM_activationcode() == null ? "" : tbl.getM_activationcode()));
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
            // "detail" and "ordergroup" are JSON arrays embedded as strings, so the receiver must
            // parse them a second time.
            json.addProperty("detail", jarr.toString());
            json.addProperty("ordergroup", orderGroupList.toString());
            json.addProperty("order_code", order_code);
            json.addProperty("payway", payway);
            json.addProperty("discount_type", discount_type);
            json.addProperty("discount_real", op.getDiscountReal() + "");
            json.addProperty("coupon_name", op.getCoupon_name());
            json.addProperty("remark", op.getRemark());


            json.addProperty("directTo", "main");
            json.addProperty("method", methodName);

            Log.i(TAG, "payway:" + payway);
            String splitOrderPay = "";
            // Split payments are attached only when payway is exactly "Separate". Otherwise
            // split_orderpay is "".
            if (op.getPayway().equals("Separate")) {
                List<OrderPay> splitOrderPayLs = dbView.getSplitOrderPayList(orderId);
                splitOrderPay = gson.toJson(splitOrderPayLs);
            }
            json.addProperty("split_orderpay", splitOrderPay);

            Log.i(TAG, "send soldout dish in askTableInfo");
            List<Dish> lsDishSoldout = dbView.querySoldoutDish(theGlobalParam.getCurlanguage());
            String soldoutDishIds = "";
            if (lsDishSoldout != null) {
                Log.i(TAG, "lsDishSoldout size:" + lsDishSoldout.size());
                for (Dish dish : lsDishSoldout) {
                    Log.i(TAG, "soldout dishid:" + dish.getDish_id() + ";name:" + dish.getDish_name() + ";soldout:" + dish.getSoldout());
                    // Each id is followed by a comma, so sold-out dishes 12 and 15 give "12,15,".
                    soldoutDishIds += dish.getDish_id() + ",";
                }
                Log.i(TAG, "soldoutDishIds:" + soldoutDishIds);
            }

            json.addProperty("soldoutDishIds", soldoutDishIds);

            Log.i(TAG, "json:" + json.toString());

            return json.toString();
        } else {
            Log.i(TAG, "op = null set sendTableNotOpen");
            return sendTableNotOpen(sendToDeviceId);
        }
    }


    // open table
    public String openTable(JsonObject json) {
        Log.i(TAG, "openTable:" + json.toString());
        theGlobalParam.getJsonString(json, "device_id");
        theGlobalParam.getJsonString(json, "device_ip");
        // "deviceid", "code", "number", "uid" and "deviceids" are required. A missing key fails
        // here, before anything is written.
        String opdeviceid = json.get("deviceid").getAsString(); // current device
        String activecode = json.get("code").getAsString();
        int peopleNum = json.get("number").getAsInt();
        String staffid = json.get("uid").getAsString();//subuser_id
        String deviceids = json.get("deviceids").getAsString();
        theGlobalParam.getJsonString(json, "androidId");
        boolean fix_cost = false;
        // Fixed costs are added only when fix_cost is exactly 1.
        if(theGlobalParam.getJsonInt(json, "fix_cost") == 1 )
            fix_cost = true;

        Log.i(TAG, "fix_cost:"+fix_cost);

        int is_order_code = theGlobalParam.getJsonInt(json, "is_order_code");
        Log.i(TAG, "is_order_code:" + is_order_code);
        String tableName = theGlobalParam.getJsonString(json, "tableName");

        int is_append = theGlobalParam.getJsonInt(json, "is_append");
        // An appended table or an order-code order first creates a new table row. It takes the
        // highest table id plus 1 and the highest ordering plus 1. For example, with ids up to 40
        // it becomes table 41.
        if (is_append == 1 || is_order_code == 1) {
            Log.i(TAG, "tableName:" + tableName);
            int tableId = dbView.getMaxTableId() + 1;
            List<Room> lsRoom = dbView.queryRoom();
            int ordering = dbView.getMaxTableOrdering() + 1;
            String roomName = "";
            int roomId = 0;
            // the new table goes into the first room
            for (Room room : lsRoom) {
                roomName = room.getRoom_name();
                roomId = room.getRoom_id();
                break;
            }

            Log.i(TAG, "tableId:" + tableId + ";tableName:" + tableName + ";roomName:" + roomName + ";roomId:" + roomId + ";ordering:" + ordering);

            List<Table> tableList = new ArrayList<Table>();
            Table thetable = new Table();
            thetable.setM_tableid(tableId);
            thetable.setM_tablename(tableName);
            thetable.setM_tableroom(roomName);
            thetable.setM_roomid(roomId);
            thetable.setOrdering(ordering);
            thetable.setIs_append(1);
            thetable.setRelate_tableid(0);
            tableList.add(thetable);
            dbManager.addMyTable(tableList);
            // The cached table list is reloaded so that OpenTable below can find the table just
            // inserted.
            theGlobalParam.setLsTableInfo(dbView.queryTable());

            // The new table replaces whatever tables the request named. deviceids keeps the
            // comma-terminated form, e.g. "41,".
            opdeviceid = "" + tableId;
            deviceids = tableId + ",";
        }



        List<Table> lsTableInfo = theGlobalParam.getLsTableInfo();

        Log.i(TAG, "lsTableInfo size:" + lsTableInfo.size());
        if (lsTableInfo == null || lsTableInfo.size() == 0) return "";
        boolean is_print_ordercode = false;
        if(is_order_code == 1)
            is_print_ordercode = true;
        openTableResult otr = theDataDealHelper.OpenTable(opdeviceid, deviceids, activecode, peopleNum, staffid, 0, is_print_ordercode);
        Log.i(TAG, "deviceids:" + deviceids);
        int curgroupid = otr.getGroupid();

        // Opening counts as successful only when a non-empty order id comes back.
        if (otr != null && otr.getOrderId() != null && !otr.getOrderId().isEmpty()) {
            Log.i(TAG, "OrderId:" + otr.getOrderId());
            // send orderdetial info to waiter
            String result_str;
            // Appended tables reply through sendOpen2, using the table row OpenTable reports
            // rather than the requested one.
            if (is_append == 1) {
                Table curTable = dbView.queryTableById(otr.getTableId());
                Log.i(TAG, "curTable:" + otr.getTableId());
                result_str = this.sendOpen2(json, curgroupid + "", activecode, otr.getOrderId(), staffid, is_append, curTable, 1);
            } else {
                result_str = this.sendOpen(json, curgroupid + "", activecode, otr.getOrderId(), staffid, 1);
            }

            // fix cost
            if(fix_cost){
                Log.i(TAG,"加入固定費用");
                addFixCostOrderDetail(otr.getOrderId(), peopleNum);
            }

            Log.i(TAG, "opentable::" + curgroupid + ",," + theGlobalParam.getCurGroupId());
            // The main activity is told only when frontway is 1 and both hService and mainActivity
            // are set.
            if (theGlobalParam.getFrontway() == 1 && hService != null && mainActivity != null)
                mainActivity.openTable(json);
            else
                Log.i(TAG, "hService and activity is null");
            return result_str;
        } else {
            // On failure, every listed table is handed back through appendAllowTable. split drops
            // the trailing empty entry, so "12,15," yields 12 and 15. Every entry must parse as an
            // int.
            String[] idStrings = deviceids.split(",");
            for (int i = 0; i < idStrings.length; i++) {
                theGlobalParam.appendAllowTable(Integer.parseInt(idStrings[i]));
            }
            return sendOpenFailed(json);
        }
    }

    public void refreshTableInfoAllWaiter(String deviceId) {
        Log.i(TAG, "refreshTableInfoAllWaiter:" + deviceId);
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("device_id", deviceId);
        jsonObject.addProperty("method", "refreshTableInfo");

        String message = jsonObject.toString();
        theGlobalParam.sendDataToWaiter("", message);

    }

    // open table failed
    public String sendOpenFailed(JsonObject jsonObject) {
        Log.i(TAG, "sendOpenFailed:" + jsonObject.toString());
        String androidId = theGlobalParam.getJsonString(jsonObject, "androidId");
        JsonObject json = new JsonObject();
        // The original request must contain "deviceroom", "deviceid" and "deviceids", which are
        // echoed back so the sender can match the failure.
        json.addProperty("deviceroom", jsonObject.get("deviceroom").getAsString());
        String deviceid = jsonObject.get("deviceid").getAsString();
        json.addProperty("deviceid", deviceid);//远程设备
        json.addProperty("androidId", androidId);
        json.addProperty("deviceids", jsonObject.get("deviceids").getAsString());
        json.addProperty("directTo", "main");
        json.addProperty("method", "onOpenTableFailed");
        Log.i(TAG, "json:" + json.toString());

        return json.toString();
    }


    public void addFixCostOrderDetail(String orderId, int person_num) {

        Log.i(TAG,"addFixCostOrderDetail,orderId:"+orderId+";person_num:"+person_num);
        List<FixCost> fixCostList = dbView.getFixCostList();

        // A null list adds nothing. Each fixed cost becomes one order detail row.
        if (fixCostList != null) {
            for (FixCost fixCost : fixCostList) {
                // seq is a random value from 0 to 8,999,999 and is not checked against existing
                // rows.
                int seq = (int) (Math.random() * 9000000);
                int dish_id = fixCost.getDish_id();
                int orderNumber = 1;
                // The dish must exist in the current language, because its price and name are read
                // without a null check.
                Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), dish_id);
                // Cost type 1 is charged per person; any other type counts once. For example, a
                // price of 5.00 with 4 people gives number 4 and a total of 20.00.
                if(fixCost.getCost_type() == 1){
                    orderNumber = person_num;
                }
                BigDecimal totalprice = dish.getDish_price().multiply(new BigDecimal(orderNumber));
                Log.i(TAG,"orderNumber:"+orderNumber+";totalprice:"+totalprice);
                    // build the order detail object and put it into the database
                OrderDetail od = new OrderDetail();
                od.setSeq(seq);
                od.setDish_id(dish_id);
                od.setOrder_id(orderId);
                od.setStatus(0);
                od.setDish_name(dish.getDish_name());
                od.setDish_printid(dish.getPrinter_id());
                od.setNumber(orderNumber);
                od.setDish_price(dish.getDish_price());
                od.setPrice(totalprice);
                od.setDish_memo("");
                od.setDish_additons("");
                od.setDish_addtionids("");
                od.setDish_discount(100);
                od.setDish_addition_price(new BigDecimal(0));
                od.setExtra_price(new BigDecimal(0));
                od.setDiscountItem(dish.getDiscountItem());

                int statusExtra = -1; // status :-1 fix cost
                od.setStatus(statusExtra);
                od.setIs_fixcost(1);

                Date curDate = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String starttime = sdf2.format(curDate);
                od.setStart_time(starttime);

                int randStr = theGlobalParam.getRandNumber();
                // The signature hashes order id, dish id, start time and a random number. The
                // random part keeps two rows for the same dish created in the same second from
                // getting the same md5_sign.
                String md5_sign_str = od.getOrder_id() + od.getDish_id() + starttime + randStr;
                String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
                od.setMd5_sign(md5_sign);

                dbManager.addOrderDetail(od);
            }
        }
    }



}
