package net.branedor;
import android.util.Log;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.Menuversion;
import com.zenneria.model.OrderPay;
import com.zenneria.model.OrderSplit;
import com.zenneria.model.Table;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.branedor.protocols.json.RemoteCall;
import net.branedor.serverclients.TCPClient;
import net.branedor.serverextensions.TCPExtension;

public class ZenneRiaServer extends TCPExtension {

    private DataUtil mDataUtil;
    private DataDealHelper theDataDealHelper;
    private GlobalParam theGlobalParam;

    private Map<String, Device> deviceList = Collections.synchronizedMap(new HashMap<String, Device>());
    private Map<String, Waiter> waiterList = Collections.synchronizedMap(new HashMap<String, Waiter>());
    private Map<String, Kds> kdsList = Collections.synchronizedMap(new HashMap<String, Kds>());
    private Map<String, OrderElem> odeList = Collections.synchronizedMap(new HashMap<String, OrderElem>());
    private Map<String, Printer> prnList = Collections.synchronizedMap(new HashMap<String, Printer>());
    private Map<String, WindowShow> wshowList = Collections.synchronizedMap(new HashMap<String, WindowShow>());
    private Map<String, MenuOrder> menuList = Collections.synchronizedMap(new HashMap<String, MenuOrder>());
    private Map<String, Display> displayList = Collections.synchronizedMap(new HashMap<String, Display>());

    private DBView dbView;
    private DBManager dbManager;

    public void sendChangeTable(final String orderId, final String oldTableId, final String newTableId) {
        Log.i("PHPDB", "在新進程執行程序。");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("ZenneRiaServer", "sendChangeTable:" + oldTableId + ":::" + newTableId);
                    RemoteCall call = new RemoteCall("changeTable");
                    call.put("orderid", orderId);
                    call.put("olddeviceid", oldTableId);
                    call.put("deviceid", newTableId);
                    call.put("directTo", "main");
                    call.put("method", "changeTable");
                    sendToWaiterList(call);
                    sendToKdsList(call);

                    sendToMenuOrderList(call);

                    Device d = deviceList.get(oldTableId);
                    Device d2 = deviceList.get(newTableId);
                    //让旧座位显示空桌
                    if (d != null) {
                        d.getTcpClient().send(call);
                    }

                    //让新座位显示订单内容
                    if (d2 != null) {
                        int theTableId = Integer.parseInt(oldTableId);
                        sendTableInfo(orderId, theTableId, newTableId);
                    }
                    Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
                    sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(oldTableId), theGlobalParam.getTheAndroidId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * 发送准备结帐信息到对应的点菜端
     *
     * @param did        设备代码
     * @param tableId    台号
     * @param orderId    订单号
     * @param orderstatus 订单状态
     * @param splitdish  是否切单 0-未切单，1-切单
     * @param ip    設備ip
     */
    public void sendReadyBill(final String did, final int tableId, final String orderId, final int orderstatus, final boolean splitdish, final String ip) {
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    theGlobalParam.UpdateTableOrderStatus(tableId, orderId, orderstatus);
                    RemoteCall call = new RemoteCall("readyBill");
                    call.put("tableId", tableId);
                    call.put("orderId", orderId);
                    call.put("orderstatus", orderstatus);
                    call.put("splitdish", (splitdish ? 1 : 0));
                    call.put("directTo", "main");
                    call.put("method", "readyBill");
                    sendToWaiterList(call, did);

                    if (orderstatus == 3) {
                        //更新窗口显示信息
                        sendToWindowShow(call, ip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 发送准备交易信息到窗口显示
     *
     * @param orderId 订单号
     */
    public void sendReadyTransaction(final int tableId, final String orderId, final BigDecimal lastprice, final String ip) {
        RemoteCall call = new RemoteCall("readyTransaction");
        call.put("tableId", tableId);
        call.put("orderId", orderId);
        call.put("lastprice", lastprice);
        call.put("directTo", "main");
        call.put("method", "readyTransaction");
        sendToWindowShow(call, ip);
    }
    
    public void finishTransaction(TCPClient client, JsonObject json) {
        RemoteCall call = new RemoteCall("finishTransaction");
        call.put("orderid", json.get("orderid").getAsString());
        call.put("directTo", "main");
        call.put("method", "finishTransaction");
        sendToWaiterList(call);
        dispatchEvent(ZenneRiaEvent.onTransactionEnd, json);
    }

    public void errTransaction(TCPClient client, JsonObject json) {
        RemoteCall call = new RemoteCall("errTransaction");
        //通知交易出错
        call.put("directTo", "main");
        call.put("method", "errTransaction");
        sendToWaiterList(call);
        dispatchEvent(ZenneRiaEvent.onTransactionErr, json);
    }

    public void OpWindowShow(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "OpWindowShow::" + json.toString());
        sendWindowShow(json.get("info").getAsString(), json.get("tableid").getAsInt(),
                json.get("total").getAsBigDecimal(), json.get("orderid").getAsString(),
                json.get("lastprice").getAsBigDecimal(), json.get("tip").getAsBigDecimal(),
                json.get("discount").getAsInt(), json.get("service").getAsBigDecimal(),
                json.get("vat").getAsBigDecimal(), json.get("coupon").getAsBigDecimal(),
                json.get("point").getAsBigDecimal(), client.getIpAddress());
    }

    /**
     * 发送取消台位通知到各设备
     */
    public void sendCancelTable(final String orderId, final String groupNo, final String tableId, final String ip) {
        Log.i("PHPDB", "在新進程執行程序:sendCancelTable。");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("cancelTable");
                    call.put("orderid", orderId);
                    call.put("group", groupNo);
                    call.put("tableId", tableId);

                    call.put("directTo", "main");
                    call.put("method", "cancelTable");
                    sendToWaiterList(call);
                    sendToKdsList(call);
                    sendToOrdList(call);

                    sendToMenuOrderList(call);
                    Device d = deviceList.get(tableId);
                    if (d != null) {
                        d.getTcpClient().send(call);
                    }

                    RemoteCall call1 = new RemoteCall("readyBill");
                    call1.put("tableId", tableId);
                    call1.put("orderId", orderId);
                    call1.put("orderstatus", 3);
                    call1.put("directTo", "main");
                    call1.put("method", "readyBill");
                    sendToWindowShow(call1, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 发送结帐完成通知到各设备
     *
     * @param orderId 订单号
     * @param groupNo 台位组
     * @param tableId 台位代码
     */
    public void sendFinish(final String orderId, final int groupNo, final int tableId, final String ip) {
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("FinishTable");
                    call.put("orderid", orderId);
                    call.put("group", groupNo);
                    call.put("tableId", tableId);

                    call.put("directTo", "main");
                    call.put("method", "FinishTable");
                    sendToWaiterList(call);
                    sendToKdsList(call);
                    sendToOrdList(call);

                    sendToMenuOrderList(call);
                    Device d = deviceList.get(tableId + "");
                    //結帳後通知訂單删除
                    if (d != null) {
                        d.getTcpClient().send(call);
                    }

                    //結帳結束后通知窗口订单删除
                    sendToWindowShow(call, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void sendPrintHelperOnline(final int way) {
        RemoteCall call = new RemoteCall("PrinterHelperOnline");

        call.put("way", way);

        call.put("directTo", "main");
        call.put("method", "PrinterHelperOnline");
        sendToWaiterList(call);
        sendToKdsList(call);
        sendToOrdList(call);
    }

    /**
     * 发送信息到窗口
     */
    public void sendWindowShow(final String jastr, final int tableId, final BigDecimal total, final String orderid,
                               final BigDecimal lastprice, final BigDecimal tip, final int discount, final BigDecimal service,
                               final BigDecimal vat, final BigDecimal couponmoney, final BigDecimal pointmoney, final String ip) {
        RemoteCall call = new RemoteCall("WindowShow");
        call.put("info", jastr);
        call.put("total", "" + total);
        call.put("discount", "" + discount);
        call.put("tableid", "" + tableId);
        call.put("orderid", "" + orderid);
        call.put("lastprice", "" + lastprice);
        call.put("tip", "" + tip);
        call.put("service", "" + service);
        call.put("vat", "" + vat);
        call.put("coupon", "" + couponmoney);
        call.put("point", "" + pointmoney);
        call.put("directTo", "main");
        call.put("method", "WindowShow");

        sendToWindowShow(call, ip);
    }

    public void login(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "login::" + json.toString());
        if (isDeviceUnique(client, json)) {
            //登录来自点菜宝时，保存登录的记录
            if (json.get("devicetype").getAsInt() == 3) {
                Log.i("PHPDB", "记录login的记录");
                String deviceLoginRecord = DataUtil.getSettingStringValueByKey(GlobalParam.getContext(), "menuDeviceLoginRecord");
                String devicecode = json.get("deviceid").getAsString();

                int menuDeviceNum = 0;
                if (deviceLoginRecord != null) {
                    if (!deviceLoginRecord.contains(devicecode)) {
                        deviceLoginRecord = deviceLoginRecord + devicecode + ",";
                    }
                } else {
                    deviceLoginRecord = devicecode + ",";
                }
                String[] deviceLogin = deviceLoginRecord.split(",");
                if (deviceLogin != null) {
                    menuDeviceNum = deviceLogin.length;
                }
                DataUtil.setSettingStringValueByKey(GlobalParam.getContext(), "menuDeviceLoginRecord", deviceLoginRecord);
                DataUtil.setSettingIntValueByKey(GlobalParam.getContext(), "menuDeviceLoginRecordNum", menuDeviceNum);
            }
            dispatchEvent(ZenneRiaEvent.onLogin, json);
        }
    }

    public void menuLogin(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "menuLogin::" + json.toString());
        if (isDeviceUnique(client, json)) {
            dispatchEvent(ZenneRiaEvent.onLogin, json);
        }
    }

    protected Boolean isDeviceUnique(TCPClient client, JsonObject json) {
        try {
            int devicetype = json.get("devicetype").getAsInt();
            String devicecode = json.get("deviceid").getAsString();
            String deviceroom = json.get("deviceroom").getAsString();
            client.setUniqueId(devicecode);
            Log.i("PHPDB", "device json:" + json.toString());
            if (deviceList.containsKey(devicecode)) {
                deviceList.remove(devicecode);
            }
            Log.i("PHPDB", "add new device:" + json.toString());
            deviceList.put(devicecode, new Device(client, this, devicetype, devicecode, deviceroom));
            Log.i("PHPDB", "add deviceList in server");
            theGlobalParam.setDeviceList(devicecode, new Device(client, this, devicetype, devicecode, deviceroom));

            if (devicetype == 2) {//waiter
                if (waiterList.containsKey(devicecode)) {
                    waiterList.remove(devicecode);
                }
                waiterList.put(devicecode, new Waiter(client, this));
                theGlobalParam.setWaiterList(devicecode, new Waiter(client, this));
            } else if (devicetype == 3) {//MenuOrder
                if (menuList.containsKey(devicecode)) {
                    menuList.remove(devicecode);
                }
                menuList.put(devicecode, new MenuOrder(client, this));
                theGlobalParam.setMenuOrderList(devicecode, new MenuOrder(client, this));
            } else if (devicetype == 4) {//KDS
                if (kdsList.containsKey(devicecode)) {
                    kdsList.remove(devicecode);
                }
                kdsList.put(devicecode, new Kds(client, this));
                theGlobalParam.setKdsList(devicecode, new Kds(client, this));
            } else if (devicetype == 5) {//Printer
                if (prnList.containsKey(devicecode)) {
                    prnList.remove(devicecode);
                }
                prnList.put(devicecode, new Printer(client, this));
                theGlobalParam.setbPrnOnline(true);

                sendPrintHelperOnline(1);

                Log.i("ZenneRiaServer", "set prnt on line");
            } else if (devicetype == 6) {//ORD
                if (odeList.containsKey(devicecode)) {
                    odeList.remove(devicecode);
                }
                odeList.put(devicecode, new OrderElem(client, this));
                theGlobalParam.setOdeList(devicecode, new OrderElem(client, this));
            } else if (devicetype == 12) {//WindowShow
                if (wshowList.containsKey(devicecode)) {
                    wshowList.remove(devicecode);
                }
                wshowList.put(devicecode, new WindowShow(client, this, deviceroom));
            } else if (devicetype == 15) {//客顯顧客
                if (displayList.containsKey(devicecode)) {
                    displayList.remove(devicecode);
                }
                displayList.put(devicecode, new Display(client, this));
                theGlobalParam.setDisplayList(devicecode, new Display(client, this));
            }
            RemoteCall call = new RemoteCall("onLogin", (json.get("directTo").getAsString()));
            call.put("serverResponse", "Succ to Login");
            call.put("prnsize", prnList.size());
            //Send Menu version back
            Log.i("ZenneRiaServer", "send Menuversion");
            Menuversion mv = dbView.getMenuversionDeail();
            if (mv != null) {
                call.put("version", mv.getVersion_num());
                call.put("auto_update", mv.getAuto_update());
                call.put("is_updated", mv.getIs_updated());

                call.put("auto_upgrade_app", mv.getAuto_upgrade_app());

                Log.i("ZenneRiaServer", "send Menuversion info=>version:" + mv.getVersion_num()
                        + ";auto_update:" + mv.getAuto_update()
                        + ";is_updated:" + mv.getIs_updated());
            }
            Log.i("ZenneRiaServer", "send soldout dish");
            //获取当前沽清的菜品
            List<Dish> lsDishSoldout = dbView.querySoldoutDish(theGlobalParam.getCurlanguage());
            String soldoutDishIds = "";
            if (lsDishSoldout != null) {
                Log.i("ZenneRiaServer", "lsDishSoldout size:" + lsDishSoldout.size());

                for (Dish dish : lsDishSoldout) {
                    Log.i("ZenneRiaServer", "soldout dishid:" + dish.getDish_id()
                            + ";name:" + dish.getDish_name()
                            + ";soldout:" + dish.getSoldout());

                    soldoutDishIds += dish.getDish_id() + ",";
                }
                Log.i("ZenneRiaServer", "soldoutDishIds:" + soldoutDishIds);
            }
            call.put("soldoutDishIds", soldoutDishIds);
            client.send(call);
        } catch (Exception e) {
            Log.i("ZenneRiaServer", "send Login info:onLoginError");
            RemoteCall call = new RemoteCall("onLoginError");
            call.put("error", "Devicecode taken.");
            client.send(call);
            return false;
        }
        return true;
    }

    public void printFeedBack(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "printFeedBack::" + json.toString());
        dispatchEvent(ZenneRiaEvent.onPrintResult, client);
    }

    public void readyBill(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "readyBill::" + json.toString());
        String devicecode = json.get("deviceid").getAsString();
        int tableid = json.get("tableId").getAsInt();
        String orderid = json.get("orderId").getAsString();
        int orderstatus = json.get("orderstatus").getAsInt();
        int splitdish = json.get("splitdish").getAsInt();

        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            return;
        }

        sendReadyBill(devicecode, tableid, orderid, orderstatus, (splitdish == 1), client.getIpAddress());
        Waiter w = waiterList.get(devicecode);
        if (w != null) {
            List<OrderSplit> ls = dbView.queryOrderSplit(orderid);
            JsonArray jarr = new JsonArray();
            for (OrderSplit od : ls) {
                JsonObject tmpobj = new JsonObject();
                tmpobj.addProperty("orderid", orderid);
                tmpobj.addProperty("dishidstrs", od.getM_dish_idstrs());
                tmpobj.addProperty("ordertime", od.getM_ordertime());
                tmpobj.addProperty("payway", od.getM_payway());
                tmpobj.addProperty("change", od.getM_change());
                tmpobj.addProperty("dishprice", od.getM_dishprice());
                tmpobj.addProperty("numst", od.getM_numst());
                tmpobj.addProperty("personnum", od.getM_personnum());
                tmpobj.addProperty("price", od.getM_price());
                tmpobj.addProperty("serviceprice", od.getM_serviceprice());
                tmpobj.addProperty("tips", od.getM_tips());
                tmpobj.addProperty("totaldue", od.getM_totaldue());
                tmpobj.addProperty("vatprice", od.getM_vatprice());

                jarr.add(tmpobj);
            }

            OrderPay op = dbView.querySingleOrderPay(orderid);

            dbView.queryOrderSplit(orderid);

            if (op != null) {

                RemoteCall call = new RemoteCall("splitBillInfo");
                call.put("deviceid", devicecode);
                call.put("tableId", tableid);
                call.put("orderId", orderid);

                call.put("discount", op.getDiscount());

                call.put("detail", jarr);
                call.put("directTo", "main");

                w.getTcpClient().send(call);
            }
        }
    }

    public void lastBill(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "lastBill::" + json.toString());
        String opdevice = json.get("deviceid").getAsString();
        String orderid = json.get("orderid").getAsString();
        BigDecimal vat = json.get("vat").getAsBigDecimal();
        BigDecimal gathering = new BigDecimal(0);
        if (!json.get("gathering").isJsonNull()) {
            gathering = json.get("gathering").getAsBigDecimal();
        }
        BigDecimal oddChange = new BigDecimal(0);
        if (!json.get("oddChange").isJsonNull()) {
            oddChange = json.get("oddChange").getAsBigDecimal();
        }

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

        if (!json.get("memberid").isJsonNull()) {
            memberid = json.get("memberid").getAsString();
        }

        if (json.has("discount_real") && !json.get("discount_real").isJsonNull()) {
            Log.i("PHPDB", "update discount real:" + json.get("discount_real").getAsBigDecimal());
            dbManager.updateOrderPay_discountReal(orderid, json.get("discount_real").getAsBigDecimal());
        }
        dbManager.updateOrderPay_discount(orderid, discount);
        dbManager.updateOrderPay_remark(orderid, remark);
        dbManager.updateOrderPay_account(orderid, vat, gathering, oddChange, serviceCharge, lastPrice, paydatetime, tips, payway, opdevice, memberid, servicediscount, coupon, point);
        theGlobalParam.UpdateTableOrderStatus(tableid, orderid, 0);
        dbManager.updateMyTableOrderStatus(tableid, 0);

        theGlobalParam.setIsAccounting(false);
        theGlobalParam.setLsTableInfo(dbView.queryTable());
        List<Table> sLsTables = theGlobalParam.getLsTablesByGroup(group);
        Log.i("ZenneRiaServer", "sLsTables size:" + sLsTables.size());
        if (sLsTables == null || sLsTables.size() <= 0) {
            Table newTable = dbView.queryTableById(tableid);
            group = newTable.getM_tablegroup();

            Log.i("ZenneRiaServer", "new table groupno:" + group);
            sLsTables = theGlobalParam.getLsTablesByGroup(group);
            Log.i("ZenneRiaServer", "new table sLsTables size:" + sLsTables.size());
        }

        theDataDealHelper.closeTable(opdevice, sLsTables, orderid, tableid, 1, "room", "");

        sendFinish(orderid, group, tableid, client.getIpAddress());

        dispatchEvent(ZenneRiaEvent.onFinishTable, json);
    }
}
