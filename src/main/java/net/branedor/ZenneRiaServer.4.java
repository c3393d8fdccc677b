package net.branedor;
import android.util.Log;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Room;
import com.zenneria.model.Table;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.branedor.protocols.json.RemoteCall;
import net.branedor.serverextensions.TCPExtension;

/**
 * Server extension that pushes order and table events to connected clients. Clients are held in
 * three maps keyed by device code: devices, waiters, and the entries in odeList. Most sends run on
 * a new thread per call. An exception there is only printed and stops the remaining sends of that
 * call.
 */
public class ZenneRiaServer extends TCPExtension {

    private GlobalParam theGlobalParam;

    /**
     * These maps are wrapped with Collections.synchronizedMap because the send methods read them
     * from short-lived worker threads. Single get and put calls are atomic, but any iteration must
     * hold the map's own lock.
     */
    private Map<String, Device> deviceList = Collections
            .synchronizedMap(new HashMap<String, Device>());

    private Map<String, Waiter> waiterList = Collections
            .synchronizedMap(new HashMap<String, Waiter>());

    private Map<String, OrderElem> odeList = Collections
            .synchronizedMap(new HashMap<String, OrderElem>());

    private DBView dbView;

	/* ----------------------------------- Send to client ----------------------------------------- */

    //修改餐次及个数
    public void sendModifyOrder(String devicecode, int num, String orderid, int dishid,
                                BigDecimal totalprice, int dishNumber, int seq) {
        Log.i("PHPDB", "在新進程執行程序。");
        // The waiter broadcast runs on its own thread, so it may reach clients before or after the
        // device refresh below. Nothing orders the two.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("ModifyOrder");
                    call.put("dishid", Integer.valueOf(dishid));
                    call.put("orderid", orderid);
                    call.put("num", Integer.valueOf(num));
                    call.put("dishNumber", Integer.valueOf(dishNumber));
                    call.put("price", totalprice);
                    call.put("seq", Integer.valueOf(seq));
                    call.put("directTo", "main");
                    call.put("method", "ModifyOrder");
                    sendToWaiterList(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        // 除了服务员，其他设备也更新订单数据!
        Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
        if (!isQuickOrder(orderid)) {
            // Integer.parseInt runs on the caller's thread. A non-numeric devicecode throws
            // NumberFormatException out of this method after the waiter thread has already
            // started.
            sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode),
                    theGlobalParam.getTheAndroidId());
        }

    }

    //为已存在的订单增加附加信息
    public void sendModifyAdditionOrder(String devicecode, String orderid, int dishid, BigDecimal totalprice, String subinfo, String subinfoids, BigDecimal addition_price, BigDecimal extra_price, String memo, int seq, String chasetip) {
        RemoteCall call = new RemoteCall("ModifyAdditionOrder");
        call.put("dishid", Integer.valueOf(dishid));
        call.put("orderid", orderid);
        call.put("price", totalprice);
        call.put("subinfo", subinfo);
        call.put("subinfoids", subinfoids);
        call.put("additionprice", addition_price);
        call.put("extraprice", extra_price);
        call.put("memo", memo);
        call.put("chasetip", chasetip);
        call.put("seq", Integer.valueOf(seq));
        call.put("directTo", "main");
        call.put("method", "ModifyAdditionOrder");

        // realtableid is "1" only when the order value is 1. Both -1 and any other value map to
        // "-1".
        if (theGlobalParam.getOrderIdValue(orderid) == 1) {
            call.put("realtableid", "1");
        } else {
            call.put("realtableid", "-1");
        }
        //只有爹單和快點才通信
        if (theGlobalParam.getOrderIdValue(orderid) == 1 || theGlobalParam.getOrderIdValue(orderid) == -1) {
            sendToWaiterList(call);
            // 除了服务员，其他设备也更新订单数据!
            Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
            sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode),
                    theGlobalParam.getTheAndroidId());
        }
    }

    //删除订单
    public void sendDeleteOrder(String devicecode, int num, String orderid, int dishid, int seq) {
        Log.i("PHPDB", "在新進程執行程序。");
        // Quick orders and other orders take separate paths. A quick order notifies only the
        // waiters, on a worker thread. Any other order skips the waiters and only tells the other
        // devices to refresh. This differs from sendModifyOrder, where waiters always hear the
        // change.
        if (isQuickOrder(orderid)) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        RemoteCall call = new RemoteCall("DeleteOrder");
                        call.put("dishid", Integer.valueOf(dishid));
                        call.put("orderid", orderid);
                        call.put("num", Integer.valueOf(num));
                        call.put("seq", Integer.valueOf(seq));
                        call.put("directTo", "main");
                        call.put("method", "DeleteOrder");
                        Log.i("ZenneRiaServer", "sendDeleteOrder to Waiter.");
                        sendToWaiterList(call);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else {
            // 除了服务员，其他设备也更新订单数据!
            Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
            sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode),
                    theGlobalParam.getTheAndroidId());
        }
    }

    public void sendRetreatOrder(String devicecode, int num, String orderid, int dishid, String reason, int seq) {
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("RetreatOrder");
                    call.put("num", num);
                    call.put("orderid", orderid);
                    call.put("dishid", dishid);
                    call.put("reason", reason);
                    call.put("seq", seq);
                    call.put("directTo", "main");
                    call.put("method", "RetreatOrder");
                    // RetreatOrder reaches waiters and KDS only for orders whose value is 1. For
                    // any other order the thread ends without sending.
                    if (theGlobalParam.getOrderIdValue(orderid) == 1) {
                        sendToWaiterList(call);
                        sendToKdsList(call);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void sendLabelOrder(String devicecode, int num, String orderid, int dishid, int status, int seq) {
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("LabelOrder");
                    call.put("num", num);
                    call.put("orderid", orderid);
                    call.put("dishid", dishid);
                    call.put("status", status);
                    call.put("seq", seq);
                    call.put("directTo", "main");
                    call.put("method", "LabelOrder");
                    // Waiters get the label only for value-1 orders. The device that asked gets it
                    // whenever it is registered in deviceList.
                    if (theGlobalParam.getOrderIdValue(orderid) == 1) {
                        sendToWaiterList(call);
                    }
                    Device d = deviceList.get(devicecode);
                    if (d != null) {
                        d.getTcpClient().send(call);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Answers a single device. waiterList is checked before odeList, so a code present in both is
     * answered only through the waiter entry. A code in neither gets nothing beyond a log line.
     */
    public void sendCanOpen(String devicecode, String tables, int way) {
        Log.i("ZenneRiaServer", "sendCanOpen::" + tables);
        RemoteCall call = new RemoteCall("canOpenTable");
        call.put("tables", tables);
        call.put("way", way);
        call.put("directTo", "main");
        call.put("method", "canOpenTable");
        Waiter w = waiterList.get(devicecode);
        if (w != null) {
            Log.i("ZenneRiaServer", "w is sent");
            w.getTcpClient().send(call);
        } else {
            Log.i("ZenneRiaServer", "w is null");
            OrderElem oe = odeList.get(devicecode);
            if (oe != null) {
                Log.i("ZenneRiaServer", "oe is sent");
                oe.getTcpClient().send(call);
            } else {
                Log.i("ZenneRiaServer", "oe is null");
            }
        }
    }

    public void sendOpen(final String deviceroom, final String deviceid, final String deviceids,
                         final String number, final String activecode, final String groupid,
                         final String orderid, final String staffid) {
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("openTable");
                    call.put("deviceroom", deviceroom);
                    call.put("deviceid", deviceid);
                    call.put("deviceids", deviceids);
                    call.put("group", groupid);
                    call.put("orderid", orderid);
                    // A null activecode goes out on the wire as "". The raw value, possibly null,
                    // is still what sendActivecode receives.
                    call.put("code", activecode == null ? "" : activecode);
                    call.put("uid", staffid);
                    call.put("number", number);
                    call.put("directTo", "main");
                    call.put("method", "openTable");
                    sendToWaiterList(call);
                    sendToKdsList(call);
                    // parseInt(number) runs last. A non-numeric number is caught here only after
                    // waiters and KDS already got openTable, so the activation code is never sent.
                    sendActivecode(deviceid, activecode, orderid, Integer.parseInt(number));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread, unlike the threaded overload. deviceroom, deviceid, deviceids
     * and number must be present in json, because Gson returns null for a missing member and
     * getAsString then fails. Only androidId is optional. activecode is put as given, without the
     * "" default.
     */
    public void sendOpen(JsonObject json, String groupid, String activecode,
                         String orderid, String staffid, int is_waiter) {
        Log.i("ZenneRiaServer", "=======sendOpen 2=========" + json.toString());

        RemoteCall call = new RemoteCall("openTable");

        call.put("deviceroom", json.get("deviceroom").getAsString());
        final String deviceid = json.get("deviceid").getAsString();
        call.put("deviceid", deviceid);
        call.put("deviceids", json.get("deviceids").getAsString());
        call.put("group", groupid);
        call.put("orderid", orderid);
        call.put("uid", staffid);
        call.put("code", activecode);
        final String number = json.get("number").getAsString();
        call.put("number", number);
        call.put("directTo", "main");
        call.put("method", "openTable");
        call.put("is_waiter", is_waiter);
        String androidId = "";
        if (json.has("androidId")) {
            androidId = json.get("androidId").getAsString();
        }
        call.put("androidId", androidId);
        sendToWaiterList(call);
        sendToKdsList(call);
        // If number is not numeric, this throws to the caller after the openTable broadcast has
        // already gone out.
        sendActivecode(deviceid, activecode, orderid, Integer.parseInt(number));

    }


    public void sendOpen2(JsonObject json, String groupid, String activecode, String orderid,
                          String staffid, int is_append, Table table, int is_waiter) {
        Log.i("ZenneRiaServer", "sendOpen2:" + json.toString());
        int newTableId = table.getM_tableid();
        String order_code = "";

        // order_code is looked up only when appending to an existing, non-empty order id.
        // Otherwise it stays "".
        if (is_append == 1 && orderid != null && !orderid.isEmpty()) {
            OrderPay orderPay = dbView.querySingleOrderPay(orderid);
            if (orderPay != null) {
                order_code = orderPay.getOrder_code();
            }
        }

        RemoteCall call = new RemoteCall("openTable");

        call.put("deviceroom", "" + json.get("deviceroom").getAsString());
        // The target device is derived from the table, not from json. Table 12 gives deviceid "12"
        // and deviceids "12,".
        final String deviceid = newTableId + "";
        call.put("deviceid", deviceid);
        call.put("deviceids", newTableId + ",");
        call.put("group", groupid);
        call.put("orderid", orderid);
        call.put("uid", staffid);
        call.put("code", activecode);
        final String number = json.get("number").getAsString();
        call.put("number", number);
        call.put("is_waiter", is_waiter);
        call.put("is_append", is_append);
        call.put("order_code", order_code);
        call.put("tableId", table.getM_tableid());
        call.put("tableName", table.getM_tablename());
        call.put("roomId", table.getM_roomid());
        List<Room> lsRoom = dbView.queryRoom();
        String roomName = "";
        // The first room whose id matches wins. If no room matches, roomName is sent as "".
        for (Room room : lsRoom) {
            if (room.getRoom_id() == table.getM_roomid()) {
                roomName = room.getRoom_name();
                break;
            }
        }
        call.put("roomName", roomName);
        call.put("ordering", table.getOrdering());
        call.put("directTo", "main");
        call.put("method", "openTable");
        String androidId = "";
        if (json.has("androidId")) {
            androidId = json.get("androidId").getAsString();
        }
        call.put("androidId", androidId);
        Log.i("ZenneRiaServer", "call:" + call.toString());
        sendToWaiterList(call);
        sendToKdsList(call);
        sendActivecode(deviceid, activecode, orderid, Integer.parseInt(number));
    }


    // 发送桌台订单信息给设备, tableId为桌台号
    public void sendTableInfo(String orderId, int tableId, String sendToDeviceId) {
        Log.i("ZenneRiaServer", "sendTableInfo=" + orderId + "," + tableId + "," + sendToDeviceId);
        // tbl is only dereferenced when an OrderPay exists. In that case tableId must resolve to a
        // table.
        Table tbl = theGlobalParam.getTableByTableid(tableId);
        OrderPay op = dbView.querySingleOrderPay(orderId);

        BigDecimal totalprice = new BigDecimal(0);
        BigDecimal additionprice = new BigDecimal(0);
        // An order id with no OrderPay row means the table is not open. The device then gets a
        // not-open notice instead of table info.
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
            String order_code = op.getOrder_code();

            Log.i("ZenneRiaServer", "orderstatus=" + orderstatus);
            // 现在桌台上所有的餐
            List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
            JsonArray jarr = new JsonArray();
            for (OrderDetail od : ls) {

                String additons = od.getDish_additons() == null ? "" : od.getDish_additons();
                String additionids = od.getDish_addtionids() == null ? "" : od.getDish_addtionids();

                JsonObject tmpobj = new JsonObject();
                tmpobj.addProperty("orderid", orderId + "");
                tmpobj.addProperty("deviceid", tableId + "");
                // dish_id为0的菜在dishid后附加菜名
                String dishNameExtString = "";
                // Example: dish id 0 named "Tea" is sent as dishid "0Tea". Every other dish sends
                // just its numeric id.
                if (od.getDish_id() == 0) {
                    dishNameExtString = od.getDish_name();
                }
                Log.i("PHPDB", "dishNameExtString6:" + dishNameExtString);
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
                tmpobj.addProperty("extraPrice",od.getExtra_price() + "");
                tmpobj.addProperty("starttime",od.getStart_time());
                tmpobj.addProperty("ordertime",od.getOrder_datetime() == null ? "" : od.getOrder_datetime());

                String discount_item = od.getDiscountItem();
                tmpobj.addProperty("discount_item",discount_item);
                tmpobj.addProperty("md5_sign",od.getMd5_sign());
                jarr.add(tmpobj);
            }

            // 订单的分组信息
            List<OrderGroup> lsOrderGroup = dbView.getOrderGroupList(orderId);
            JsonArray orderGroupList = new JsonArray();
            // A null group list is sent as an empty array.
            if(lsOrderGroup != null){
                for(OrderGroup orderGroup : lsOrderGroup){
                    JsonObject tmpobj = new JsonObject();
                    tmpobj.addProperty("groupid",orderGroup.getGroupid());
                    tmpobj.addProperty("date_time",orderGroup.getDate_time());
                    tmpobj.addProperty("device",orderGroup.getDevice());
                    tmpobj.addProperty("device_id",orderGroup.getDevice_id());
                    tmpobj.addProperty("order_id",orderGroup.getOrder_id());
                    orderGroupList.add(tmpobj);
                }
            }

            Log.i("ZenneRiaServer", "sendTableInfo::" + jarr.size());

            String methodName = "tableInfo";

            // The reply name depends on whether the target is the table itself. If sendToDeviceId
            // is numeric and equals tableId, the name is "tableInfo"; if it is numeric and
            // differs, it is "changeTableInfo". For example, table 5 sent to device "8" gives
            // "changeTableInfo". A non-numeric id always keeps "tableInfo".
            if(UtilHelper.isNumeric(sendToDeviceId)){
                methodName = Integer.parseInt(sendToDeviceId) == tableId ? "tableInfo" : "changeTableInfo";
            }
            
            RemoteCall call = new RemoteCall(methodName);
            call.put("orderid", orderId);
            call.put("deviceid", tableId + "");
            // 此字段表示发往哪个设备
            call.put("todevice", sendToDeviceId);
            // A missing activation code is sent as "".
            call.put("code", tbl.getM_activationcode() != null ? tbl.getM_activationcode() : "");
            call.put("status", tbl.getM_tablestatus());
            call.put("staffid", staffid);
            call.put("group", tbl.getM_tablegroup());
            call.put("number", personNum);
            call.put("starttime", starttime);
            call.put("ordertime", ordertime);
            call.put("orderstatus", orderstatus);
            call.put("discount", discount);
            call.put("servicediscount", servicediscount);
            call.put("coupon", coupon);
            call.put("point", point);
            call.put("tips", tips);
            call.put("detail", jarr);
            call.put("ordergroup",orderGroupList);
            call.put("order_code", order_code);
            call.put("directTo", "main");
            call.put("method", methodName);
            Log.i("ZenneRiaServer", call.toString());
            // Delivery is to the single device registered under sendToDeviceId. If that device is
            // not in deviceList, the call is built and dropped.
            Device d = deviceList.get(sendToDeviceId);
            if (d != null) {
                d.getTcpClient().send(call);
            }
        } else
        // 桌台未打开
        {
            Log.i("ZenneRiaServer", "op = null set sendTableNotOpen");
            sendTableNotOpen(sendToDeviceId);
        }

    }

    public void sendSplitTable(int oldTableid, int splitTableid) {
        Log.i("PHPDB", "發送分臺成功的提示:sendSplitTable");
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("splitTable");
                    call.put("oldTableid", oldTableid);
                    call.put("splitTableid", splitTableid);
                    call.put("directTo", "main");
                    call.put("method", "splitTable");
                    sendToWaiterList(call);
                    // 除了服务员，其他设备也更新订单数据!
                    Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
                    // A split has no single order id, so the refresh is sent with an empty order
                    // id and the old table as the device.
                    sendToAllDeviceUpdateOrderinfo("", oldTableid,
                            theGlobalParam.getTheAndroidId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    //合单
    public void sendCombineTable(final String noworderId, final String toorderId,
                                 final int nowtableId, final int totableId, final int togroupno,
                                 final int personnum, final int orderstatus) {
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("combineTable");
                    call.put("noworderid", noworderId);
                    call.put("toorderid", toorderId);
                    call.put("nowdeviceid", nowtableId);
                    call.put("todeviceid", totableId);
                    call.put("togroup", togroupno);
                    call.put("personnum", personnum);
                    call.put("orderstatus", orderstatus);
                    call.put("directTo", "main");
                    call.put("method", "combineTable");
                    sendToWaiterList(call);
                    sendToKdsList(call);
                    Device d = deviceList.get(nowtableId + "");
                    Device d2 = deviceList.get(totableId + "");
                    // Both devices are looked up only in deviceList. A table not registered there
                    // gets neither the resend nor the cancel.
                    Log.i("ZenneRiaServer", "sendCombineTable::" + (d == null) + ",," + (d2 == null));
                    if (d != null) {
                        // 合台需要重新发一次
                        sendTableInfo(noworderId, nowtableId, nowtableId + "");
                    }
                    if (d2 != null) {
                        // 另一台现在已经空了
                        sendCancelTable(toorderId, togroupno + "", totableId + "", theGlobalParam.getLocalIP());
                    }
                    // 除了服务员，其他设备也更新订单数据!
                    Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
                    sendToAllDeviceUpdateOrderinfo(noworderId, nowtableId,
                            theGlobalParam.getTheAndroidId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
