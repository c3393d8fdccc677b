package net.branedor;
import android.util.Log;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;
import com.zenneria.model.Uiset;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.branedor.protocols.json.RemoteCall;
import net.branedor.serverclients.TCPClient;
import net.branedor.serverextensions.TCPExtension;

public class ZenneRiaServer extends TCPExtension {

    private GlobalParam theGlobalParam;
    private Map<String, Device>  deviceList             = Collections.synchronizedMap(new HashMap<String, Device>());
    private DBView dbView;
    private DBManager dbManager;

    public void PrintKitchenMessage(TCPClient client, JsonObject json) {
        /**
         * 列印厨房單據
         */
        Log.i("PHPDB","IAM HERE SERVER " +
                "191");
        boolean isquickway = false;
        if (json.has("isquickway") && (!json.get("isquickway").isJsonNull())) {
            isquickway = json.get("isquickway").getAsBoolean();
        }
        int printid = json.get("printid").getAsInt();
        com.zenneria.model.Printer p = theGlobalParam.GetPirnterById(printid);

        String order_code = "";
        if (json.has("order_code") && (!json.get("order_code").isJsonNull())) {
            order_code = json.get("order_code").getAsString();
            if (order_code==null){
                order_code = "";
            }
        }
        Log.i("ZenneRiaServer", "order_code:"+order_code);

        int printtype = -1;
        if (json.has("printtype")) {
            printtype = json.get("printtype").getAsInt();
        }
        Log.i("ZenneRiaServer", "printtype:"+printtype);

        String tablename = json.get("table").getAsString();

        if (order_code.isEmpty() && tablename!=null && !tablename.isEmpty()) {
            String[] tableNameArr = tablename.split("-");
            Log.i("ZenneRiaServer", "tableNameArr.length:"+tableNameArr.length);
            if (tableNameArr.length==2) {
                order_code = tableNameArr[0].trim();
            }
            Log.i("ZenneRiaServer", "get order code:"+order_code);
        }

        if (isquickway) {
            //取出快速商品的編碼
            int foodcode = DataUtil.getSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode");
            foodcode = foodcode+1;
            Log.i("PHPDB", "new foodcode:" + foodcode + ";old foodcode:"+DataUtil.getSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode"));
            String foodcode_str = "";
            if (foodcode<10){
                foodcode_str = "00"+foodcode;
            }else if (foodcode<100) {
                foodcode_str = "0"+foodcode;
            }else{
                foodcode_str = ""+foodcode;
            }
            theGlobalParam.setFoodcode(foodcode_str);
            tablename = foodcode_str;
            Log.i("PHPDB", "new table name is :" + tablename);
            DataUtil.setSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode", foodcode);
        }

        if (p != null && p.getMode() == 1) {
            //通過主控机进行打印
            theGlobalParam.sendPrintKitchenMessage(json.get("deviceId").getAsString(), json.get("printid").getAsInt(), json.get("printway").getAsString(),
                    json.get("company").getAsString(), isquickway, tablename, json.get("staff").getAsString(), json.get("personnum").getAsInt(),
                    json.get("menu").getAsJsonArray(), 0, order_code, printtype);
        } else {
            //发送给打印设备列表
            sendPrintKitchenMessage(json.get("printid").getAsInt(), json.get("printway").getAsString(), json.get("company").getAsString(), isquickway,
                    json.get("table").getAsString(), json.get("staff").getAsString(), json.get("personnum").getAsInt(), json.get("menu").getAsJsonArray());
        }
    }

    public void sendPrintKitchenMessage(int pid, String way, String companyname, boolean isquickway, String tablename, String staffname, int personnum, JsonArray ja) {
        /**
         * 寫個发送指令
         */
        Log.i("ZenneRiaServer", "sendPrintJsonMessage" + pid);
        RemoteCall call = new RemoteCall("onPrintKitchenMessage");
        call.put("deviceId", "");
        call.put("printid", pid);
        call.put("printway", way);
        call.put("company", companyname);
        call.put("isquickway", isquickway);
        call.put("table", tablename);
        call.put("staff", staffname);
        call.put("personnum", personnum);
        call.put("menu", ja);
        call.put("directTo", "main");
        sendToPrnList(call);

    }

    public void sendPrintBillMessage(int pid, String way, JsonObject jo, JsonArray ja, int pn) {
        /**
         * 寫個发送指令
         */
        RemoteCall call = new RemoteCall("onPrintBillMessage");
        call.put("deviceId", "");
        call.put("printid", pid);
        call.put("printway", way);
        call.put("info", jo);
        call.put("menu", ja);
        call.put("printnumber", pn);
        call.put("directTo", "main");
        sendToPrnList(call);
    }

    public void PrintBillMessage(TCPClient client, JsonObject json) {
        /**
         * 列印帳單
         */
        int printid = json.get("printid").getAsInt();
        com.zenneria.model.Printer p = theGlobalParam.GetPirnterById(printid);


        JsonArray menuArr = json.get("menu").getAsJsonArray();
        Log.i("PHPDB","MENU SIZE:"+menuArr.size());
        Iterator<JsonElement> iter = menuArr.iterator();

        while (iter.hasNext() ) {
            JsonObject menuItemObj = (JsonObject) iter.next();
            int discount_real = menuItemObj.get("discount_real").getAsInt();
            int menuNum = menuItemObj.get("menuNum").getAsInt();
            Log.i("PHPDB","menuNum:"+menuNum+"discount_real:"+discount_real);
            dbManager.updateOrderDetail_discount(menuNum, discount_real);
        }

        JsonObject orderObj = json.get("info").getAsJsonObject();
        Log.i("ZenneRiaServer","orderInfo:"+orderObj.toString());

        String orderid = orderObj.get("orderid").getAsString();
        Log.i("ZenneRiaServer","orderid:"+orderid);

        int intdiscount = orderObj.get("intdiscount").getAsInt();
        int discount_int = 100 - intdiscount;
        BigDecimal discount_real = new BigDecimal(discount_int);

        Log.i("ZenneRiaServer","更新訂單資料,orderid:"+orderid+";discount_real:"+discount_real);

        dbManager.updateOrderPay_discountReal(orderid, discount_real);
        dbManager.updateOrderPay_discount(orderid, discount_int);

        if (p != null && p.getMode() == 1) {
            //通過主控机进行打印
            JsonObject menuObj = json.get("info").getAsJsonObject();
            Log.i("PHPDB", "menuObj:" + menuObj.toString());


            boolean isquick = menuObj.get("isquick").getAsBoolean();

            if (isquick) {
                String tablename = theGlobalParam.getFoodcode();

                Log.i("PHPDB", "tablename:" + tablename);
                menuObj.addProperty("tablename", tablename);
            }
            theGlobalParam.sendPrintBillMessage(json.get("deviceId").getAsString(), printid, json.get("printway").getAsString(),
                    menuObj, json.get("menu").getAsJsonArray(), json.get("printnumber").getAsInt(), 0);
        } else {
            //发送给打印设备列表
            sendPrintBillMessage(printid, json.get("printway").getAsString(), json.get("info").getAsJsonObject(),
                    json.get("menu").getAsJsonArray(), json.get("printnumber").getAsInt());
        }

    }

    public void sendPrintMessage(String deviceid, int pid, String way, String content) {
        /**
         * 寫個发送指令
         */
        Log.i("ZenneRiaServer", "sendPrintMessage" + pid);
        RemoteCall call = new RemoteCall("onPrintMessage");
        call.put("deviceId", deviceid);
        call.put("printid", pid);
        call.put("printway", way);
        call.put("printmsg", content);
        call.put("directTo", "main");
        sendToPrnList(call);
    }

    public void PrintMessage(TCPClient client, JsonObject json) {
        /**
         * 列印單據
         */
        int printid = json.get("printid").getAsInt();
        com.zenneria.model.Printer p = theGlobalParam.GetPirnterById(printid);
        if (p != null && p.getMode() == 1) {
            //通過主控机进行打印
            theGlobalParam.sendPrintMessage(json.get("deviceId").getAsString(), json.get("printid").getAsInt(), json.get("printway").getAsString(), json.get("printmsg").getAsString());
        } else {
            //发送给打印设备列表
            sendPrintMessage(json.get("deviceId").getAsString(), json.get("printid").getAsInt(), json.get("printway").getAsString(), json.get("printmsg").getAsString());
        }
    }

    public void sendTableImage(int imgidx) {
        /**
         * 向服务人员设备发送座位布局图片编号
         */
        RemoteCall call = new RemoteCall("getTableImage");
        call.put("info", "" + imgidx);
        call.put("directTo", "main");
        call.put("method", "getTableImage");
        sendToWaiterList(call);
    }

    public void sendActivecodeSetting() {
        /**
         * 向服务人员及开单设备发送激活码设置信息
         */
        Uiset uiset = dbView.queryUiset();
        RemoteCall call = new RemoteCall("getActivecodeSetting");
        call.put("info", uiset.getAutocode() + "," + uiset.getRndcode() + "," + uiset.getPrintcode());
        call.put("directTo", "main");
        call.put("method", "getActivecodeSetting");
        sendToWaiterList(call);
        sendToOrdList(call);
    }

    public void sendTableModelInfo() {
        /**
         * 向服务人员设备发送座位布局信息
         */
        List<Table> ls = dbView.queryTable();
        String tableStr = "";
        for (Table tbl : ls) {
            tableStr += tbl.getM_tableid() + "," + tbl.getM_x() + "," + tbl.getM_y() + ";";
        }

        if (tableStr.isEmpty() || tableStr.length() == 0) {//如果没有找到信息
            return;
        }
        RemoteCall call = new RemoteCall("getTableModelInfo");
        call.put("info", tableStr);
        call.put("directTo", "main");
        call.put("method", "getTableModelInfo");
        sendToWaiterList(call);
    }

    public void sendAllTableInfo(String devicecode) {
        /*将目前已开台的台号信息发送给对应的设备*/

        List<Table> ls = dbView.queryTable();
        String tableStr = "";
        for (Table tbl : ls) {
            if (tbl.getM_tablestatus() == 2) {
                String groupnames = "0";
                if (tbl.getM_grouptablenames() == null) {
                    groupnames = "0";
                } else {
                    groupnames = tbl.getM_grouptablenames();
                }

                String activationcode = "";
                if (tbl.getM_activationcode() == null) {
                    activationcode = "";
                } else {
                    activationcode = tbl.getM_activationcode();
                }

                String order_code = "";
                if (tbl.getIs_append()==1 && tbl.getM_tableorderid()!=null && !tbl.getM_tableorderid().isEmpty()) {
                    OrderPay orderPay = dbView.querySingleOrderPay(tbl.getM_tableorderid());
                    if (orderPay!=null) {
                        order_code = orderPay.getOrder_code();
                        Log.i("ZenneRiaServer","order_code:"+order_code);
                    }
                }

                tableStr += tbl.getM_tableid() + "=" + tbl.getM_tablegroup() + "=" + tbl.getM_tableorderid() + "=" + activationcode + "=" + tbl.getM_orderstatus() + "=" + groupnames + "=" + tbl.getIs_append() + "=" + tbl.getM_tablename() + "=" + tbl.getOrdering() + "=" + order_code + ";";

            }
        }
        Device w = deviceList.get(devicecode);
        RemoteCall call = new RemoteCall("getTableInfo");
        call.put("info", tableStr);
        call.put("directTo", "main");
        call.put("method", "getTableInfo");
        if (w == null) return; // the device is not connected
        w.getTcpClient().send(call);
    }

    public void askAllOnlineTable(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer",  "askAllOnlineTable");
        String devicecode = json.get("devicecode").getAsString();
        sendAllTableInfo(devicecode);
    }

    public void waiteraskTablesVerify(TCPClient client, JsonObject json){
        String devicecode = json.get("devicecode").getAsString();
        String verify = json.get("verify").getAsString();

        String posverfiy = theGlobalParam.getTablesMd5();
        Log.i("ZenneRiaServer", "waiteraskTablesVerify::"+verify+"=="+posverfiy);
        if (!verify.equalsIgnoreCase(theGlobalParam.getTablesMd5())) {
            sendAllTableInfo(devicecode);
        }
    }

    public void broadcastInfo(final String syncWay, final String content) {
        /*将相关信息广播给所有的连接此服务器的客户端  */
        //在新线程中执行
        Log.i("PHPDB", "在新進程執行程序:001");
        new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i("PHPDB", "send syncWay request:001");
                    RemoteCall call = new RemoteCall(syncWay, "main");
                    call.put("content", content);
                    broadcastMessage(call); // extension broadcasting
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void broadheart() {
        /*将相关信息广播给所有的连接此服务器的客户端 心跳 */
        RemoteCall call = new RemoteCall("heartbeat", "main");
        broadcastMessage(call); // extension broadcasting
    }

    public void broadRefreshData() {
        /*将相关信息广播给所有的连接此服务器的客户端  */

        Log.i("ZenneRiaServer", "broadRefreshData to All device");

        RemoteCall call = new RemoteCall("OnRefreshData", "main");

        broadcastMessage(call); // extension broadcasting
    }

    public void broadMenuTime() {
        /*通知所有连接此服务器的客户端刷新餐段  */
        RemoteCall call = new RemoteCall("refreshmenutime", "main");
        broadcastMessage(call); // extension broadcasting
    }

    public void broadHappyHour() {
        /*通知所有连接此服务器的客户端刷新 happy hour  */
        RemoteCall call = new RemoteCall("refreshhappyhour", "main");
        broadcastMessage(call); // extension broadcasting
    }

    public void sendActivecode(final String devicecode, String code, String orderid, int number) {

        Log.i("PHPDB", "在新進程執行程序。");
        final String activecode = code;
        final String orderId = orderid;
        final int num = number;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Device d = deviceList.get(devicecode);
                    if (d == null) return; // when terminal deviced has been closed.

                    Log.i("sendActivecode", devicecode + "[" + activecode + "]" + num);

                    RemoteCall call = new RemoteCall("onActive");
                    if (activecode == null) {
                        call.put("code", "");
                    } else {
                        call.put("code", activecode);

                    }
                    call.put("orderid", orderId);
                    call.put("deviceid", devicecode);
                    call.put("number", num);
                    call.put("directTo", "main");
                    call.put("method", "onActive");
                    d.getTcpClient().send(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private boolean isQuickOrder(String orderId) {

        boolean isQuick = false;
        if (orderId !=null && orderId.substring(0, 1).equals("-")) {
            isQuick = true;
        }
        Log.i("ZenneRiaServer", "isQuick:"+isQuick);
        return isQuick;
    }

    public void sendClientOrder(final String orderId, String tableId, String dishId, int num, String number, String discount, String subinfos, String subinfoids, String memo, String extraPrice, String subdishTotalPrice, String totalPrice, String printid, int status, int seq, String starttime, String md5_sign, BigDecimal dish_price) {
        /**
         * 生成一个发送指令给对应的全部服务端设备，由对应的服务端设备选择是否打印或者显示菜单内容
         */
        Log.i("ZenneRiaServer", "sendClientOrder2::" + orderId + ";tableId:" + tableId);
        final String deviceid = tableId;
        final String dishid = dishId;
        final int quantity = num;

        final String dishnumber = number;
        final String dishdiscount = discount;
        final String dishsubinfos = subinfos;
        final String addtionsinfoids = subinfoids;
        final String dishmemo = memo;
        final String dishextraPrice = extraPrice;
        final String dishsubdishTotalPrice = subdishTotalPrice;
        final String dishTotalPrice = totalPrice;
        final BigDecimal dishPrice = dish_price;
        final String printer = printid;
        final int seqno = seq;
        final String starttimeValue = starttime;
        final String ordertimeValue = "";
        final int statusValue = status;

        Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
        if (isQuickOrder(orderId)) {
            Log.i("PHPDB", "在新進程執行程序。");
            new Thread(new Runnable() {
                public void run() {

                    try {
                        RemoteCall call = new RemoteCall("clientOrder");
                        call.put("orderid", orderId);
                        call.put("deviceid", deviceid); // 發送對象的設備號
                        call.put("dishid", dishid);
                        call.put("num", quantity);
                        call.put("number", dishnumber);
                        call.put("discount", dishdiscount);
                        call.put("additions", dishsubinfos);
                        call.put("addtionids", addtionsinfoids);
                        call.put("memo", dishmemo);
                        call.put("extraPrice", dishextraPrice);
                        call.put("subtotalprice", dishsubdishTotalPrice);
                        call.put("totalprice", dishTotalPrice);
                        call.put("dish_price", dishPrice);
                        call.put("printer", printer);
                        call.put("seq", seqno);
                        call.put("starttime", starttimeValue);
                        call.put("ordertime", ordertimeValue);
                        call.put("status", statusValue);
                        call.put("md5_sign", md5_sign);
                        call.put("directTo", "main");
                        call.put("method", "clientOrder");

                        if (theGlobalParam.getOrderIdValue(orderId) != 0) {
                            sendToWaiterList(call);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else{
            int tableid = Integer.parseInt(tableId);
            sendToAllDeviceUpdateOrderinfo(orderId, tableid, theGlobalParam.getTheAndroidId());
        }


    }

    public void sendClientOrder2(String orderId, String tableId, String dishId, int num, String number, String discount, String subinfos, String subinfoids, String memo, String extraPrice, String subdishTotalPrice, String totalPrice, String printid, int status, int seq, String starttime, String discount_item, String md5_sign) {
        /**
         * 生成一个发送指令给对应的全部服务端设备，由对应的服务端设备选择是否打印或者显示菜单内容
         */

        Log.i("ZenneRiaServer", "sendClientOrder2::" + orderId);

        RemoteCall call = new RemoteCall("clientOrder2");
        call.put("orderid", orderId);
        call.put("deviceid", tableId); // 發送對象的設備號
        call.put("dishid", dishId);
        call.put("num", num);
        call.put("number", number);
        call.put("discount", discount);
        call.put("additions", subinfos);
        call.put("addtionids", subinfoids);
        call.put("memo", memo);
        call.put("extraPrice", extraPrice);
        call.put("subtotalprice", subdishTotalPrice);
        call.put("totalprice", totalPrice);
        call.put("printer", printid);
        call.put("seq", seq);
        call.put("starttime", starttime);
        call.put("ordertime", "");
        call.put("status", status);
        call.put("discount_item", discount_item);
        call.put("md5_sign", md5_sign);
        call.put("directTo", "main");
        call.put("method", "clientOrder2");
        Log.i("PHPDB", "CALL JSON num:" + num);
        if (theGlobalParam.getOrderIdValue(orderId) != 0) {
            sendToWaiterList(call);
        }
        Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
        if(!isQuickOrder(orderId)) {
            int tableid = Integer.parseInt(tableId);
            sendToAllDeviceUpdateOrderinfo(orderId, tableid, theGlobalParam.getTheAndroidId());
        }
    }

    public void sendPrintOrder(final String orderid, String tableId, int way) {
        /**
         * 服务人员或者WIN服务端打印服务单
         */
        Log.i("ZenneRiaServer", "通知其他設備更新訂單數據：sendPrintOrder");
        int tblid = Integer.parseInt(tableId);
        sendToAllDeviceUpdateOrderinfo(orderid, tblid, theGlobalParam.getTheAndroidId());

        final String deviceid = tableId;
        final int printway = way;
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("PrintOrder");
                    Log.i("PHPDB", "sendPrintOrder");
                    call.put("deviceid", deviceid);
                    call.put("orderid", orderid);
                    call.put("printway", printway);
                    call.put("directTo", "main");
                    call.put("method", "PrintOrder");
                    sendToWaiterList(call);
                    sendToKdsList(call);
                    sendToMenuOrderList(call);
                    Device d = deviceList.get(deviceid);
                    if (d != null) {
                        Log.i("PHPDB", "getTcpClient -> SEND");
                        d.getTcpClient().send(call);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void sendPrintOrder2(String tableId) {
        /**
         * 服务人员或者WIN服务端打印服务单
         */
        final String deviceid = tableId;
        RemoteCall call = new RemoteCall("PrintOrder");
        call.put("deviceid", deviceid);
        call.put("directTo", "main");
        call.put("method", "PrintOrder");

        Device d = deviceList.get(deviceid);
        if (d != null) {
            Log.i("PHPDB", "getTcpClient -> SEND");
            d.getTcpClient().send(call);
            return;
        }
    }

    public void sendSplitOrder(String orderid, int tableId, String seqs) {
        /**
         * 通知各设备拆分订单
         */
        RemoteCall call = new RemoteCall("SplitOrder");
        call.put("deviceid", tableId);
        call.put("orderid", orderid);
        call.put("seqs", seqs);
        call.put("directTo", "main");
        call.put("method", "SplitOrder");
        sendToWaiterList(call);
        Device d = deviceList.get(String.valueOf(tableId));
        if (d != null) {
            d.getTcpClient().send(call);
        }
        Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
        sendToAllDeviceUpdateOrderinfo(orderid, tableId, theGlobalParam.getTheAndroidId());
    }

}
