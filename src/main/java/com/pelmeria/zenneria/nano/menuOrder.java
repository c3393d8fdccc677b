package com.pelmeria.zenneria.nano;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.openTableResult;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.DeviceList;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Printer;
import com.zenneria.model.Room;
import com.zenneria.model.Table;
import com.zenneria.model.Uiset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.branedor.Device;
import net.branedor.Kds;
import net.branedor.MenuOrder;
import net.branedor.OrderElem;
import net.branedor.Waiter;
import net.branedor.protocols.json.RemoteCall;
import com.pelmeria.zenneria.R;
import com.zenneria.model.OrderPay;
import java.math.BigDecimal;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zenneria.model.DeviceOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.pelmeria.zenneria.util.priceUtil;
import com.zenneria.model.Company;
import com.zenneria.model.serviceChargeTime;
import java.text.ParseException;
import java.util.Calendar;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.zenneria.model.Dish;
import com.zenneria.model.FixCost;
import com.google.gson.JsonParser;
import com.zenneria.model.Menuversion;
import java.util.Iterator;
import com.zenneria.model.OrderPayService;
import android.content.res.Resources;
import com.pelmeria.zenneria.util.UtilHelper;

public class menuOrder {

    final String logTag = "menuOrder";
    /**
     * Shared application state: connection maps, cached tables, UI settings, company data and the
     * recent-sign lists used by every handler below.
     */
    private GlobalParam theGlobalParam;

    private String TAG = "menuOrder";
    private Context context;
    /**
     * Live device connections keyed by device code. sendActivecode and sendOrderMessage look a
     * table's own device up by the table id written as a string, e.g. table 12 under key "12".
     */
    private Map<String, Device> deviceList;
    /**
     * These initial maps are replaced in the constructor by the ones held in GlobalParam, so every
     * handler and every other holder of GlobalParam iterates the same live connection maps.
     */
    private Map<String, Kds> kdsList = Collections.synchronizedMap(new HashMap<String, Kds>());
    private Map<String, Waiter> waiterList = Collections.synchronizedMap(new HashMap<String, Waiter>());
    private Map<String, OrderElem> odeList = Collections.synchronizedMap(new HashMap<String, OrderElem>());
    private Map<String, MenuOrder> menuList = Collections.synchronizedMap(new HashMap<String, MenuOrder>());
    private Map<String, Printer> prnList = Collections.synchronizedMap(new HashMap<String, Printer>());
    private Gson gson = new Gson();
    private DBView dbView;
    private DBManager dbManager;
    private DataDealHelper theDataDealHelper;
    /**
     * Buffer of system-log SQL strings that dealOrderDetail appends to. MobileOrderMessage
     * replaces it with an empty list before its item loop and writes it in one batch afterwards.
     */
    private ArrayList<String> SystemLogSqlArr = new ArrayList<String>();
    /**
     * Batch of new OrderDetail rows collected during MobileOrderMessage and inserted together with
     * addOrderDetailAll after the item loop; like the log buffer it is renewed per request.
     */
    private ArrayList<OrderDetail> OrderDetailArr = new ArrayList<OrderDetail>();

    /**
     * Hash of the order's sign plus a random number, set at the start of each order request and
     * used only to tag timing log lines; a later request overwrites it.
     */
    private String request_md5;

    /**
     * Takes the connection maps from gp by reference and builds one DataDealHelper over the same
     * database handles, so table opening and closing done through the helper sees the same data as
     * this class.
     */
    public menuOrder(DBView dv, DBManager dm, GlobalParam gp, Context context) {
        dbView = dv;
        dbManager = dm;
        theGlobalParam = gp;
        this.context = context;
        deviceList = theGlobalParam.getDeviceList();
        kdsList = theGlobalParam.getKdsList();
        waiterList = theGlobalParam.getWaiterList();
        odeList = theGlobalParam.getOdeList();
        menuList = theGlobalParam.getMenuOrderList();
        prnList = theGlobalParam.getPrnList();

        DataUtil du = DataUtil.getInstance(context);
        theDataDealHelper = new DataDealHelper(dv, dm, gp, du);
    }

    private DataUtil mDataUtil;

    /**
     * 平板連線，新增或更新設備資料
     */
    public String TableLogin(String jsonContent) {
        Log.i("menuOrder", "MenuLogin start");
        jsonResponse jsonResponse1 = new jsonResponse();
        String device_id = "";
        String device_ip = "";
        // Only device_id and device_ip are read from the request; no sign is checked here.
        tableLoginData mData = gson.fromJson(jsonContent, tableLoginData.class);
        device_id = mData.getDevice_id();
        device_ip = mData.getDevice_ip();

        Log.i(TAG, "device_id:" + device_id + ";device_ip:" + device_ip);

        // 抓取裝置
        DeviceList device = dbView.queryDeviceListBy_deviceid(device_id);
        // A device not yet known is registered as "SmartTable" with type 9, table 0 and online
        // status 1. A known device keeps its stored name, type and table, and only its login time
        // and online status change.
        int login_status = 1;
        String nowTime = theGlobalParam.getNowTime();
        String device_name = "SmartTable";
        int device_type = 9;
        int table_id = 0;
        if (device == null) {
            Log.i(TAG, "\u65b0\u589e\u8bbe\u5907\u8d44\u6599");
            DeviceList newDevice = new DeviceList();
            newDevice.setDevice_id(device_id);
            newDevice.setDevice_name(device_name);
            newDevice.setDevice_ip(device_ip);
            newDevice.setTable_id(table_id);
            newDevice.setDevice_type(device_type);
            newDevice.setLogin_time(nowTime);
            newDevice.setOnline_status(login_status);
            dbManager.addDeviceList(newDevice);
        } else {
            Log.i(TAG, "\u66f4\u65b0\u8bbe\u5907\u8d44\u6599\uff0cdevice_id:" + device_id + ";device_id2:" + device.getDevice_id());
            device.setLogin_time(nowTime);
            device.setOnline_status(login_status);
            dbManager.updateDeviceList(device, device_id);
        }

        // 回傳的資料
        JsonObject data = new JsonObject();
        // The UI settings row must exist. is_table_printer is 1 when a table printer id above 0
        // has been stored, which TablePrinterSet does.
        Uiset uiset = dbView.queryUiset();
        int is_table_printer = 0;
        if (uiset.getTable_printer() > 0) {
            is_table_printer = 1;
        }
        data.addProperty("is_table_printer", is_table_printer);
        // 把印表機列表抓回來
        List<Printer> lsPrinter = theGlobalParam.getLsPrinter();
        JsonArray jarr = new JsonArray();
        if (lsPrinter != null && lsPrinter.size() > 0) {
            for (Printer printer : lsPrinter) {
                JsonObject tmpobj = new JsonObject();
                tmpobj.addProperty("printer_id", printer.getPrinter_id());
                tmpobj.addProperty("printer_name", printer.getPrinter_name());
                jarr.add(tmpobj);
            }
        }
        // printer_list is added as a JSON string, not as a nested array, so a client must parse it
        // a second time; the whole data object is likewise stored as a string in the response.
        data.addProperty("printer_list", jarr.toString());
        jsonResponse1.setMethod("TableLogin");
        jsonResponse1.setError_msg("Successes");
        jsonResponse1.setError_code(0);
        jsonResponse1.setData(data.toString());
        String returnJson = gson.toJson(jsonResponse1);
        Log.i("PHPDB", "returnJson:" + returnJson);
        return returnJson;
    }

    /**
     * 設定平板使用的列印機
     */
    public String TablePrinterSet(String jsonContent) {
        Log.i("menuOrder", "TablePrinterSet");
        jsonResponse jsonResponse1 = new jsonResponse();
        String device_id = "";
        String device_ip = "";
        int printer_id = 0;
        tableLoginData mData = gson.fromJson(jsonContent, tableLoginData.class);
        device_id = mData.getDevice_id();
        device_ip = mData.getDevice_ip();
        printer_id = mData.getPrinter_id();
        Log.i(TAG, "device_id:" + device_id + ";device_ip:" + device_ip + ";printer_id:" + printer_id);

        // 回傳的資料
        JsonObject data = new JsonObject();
        // A printer id of 0 or below is rejected with code 101 and nothing is stored.
        if (printer_id <= 0) {
            jsonResponse1.setMethod("TablePrinterSet");
            jsonResponse1.setError_msg("Failed");
            jsonResponse1.setError_code(101);
            data.addProperty("msg", "Printer ID is empty.");
            data.addProperty("device_id", device_id);
            jsonResponse1.setData(data.toString());
            String returnJson = gson.toJson(jsonResponse1);
            Log.i("PHPDB", "returnJson:" + returnJson);
            return returnJson;
        }
        // The id is saved as text in the UI settings, then the settings row is re-read into
        // GlobalParam so cached readers such as SendOpenTableMessage see the new printer at once.
        dbManager.updateUisetCodes("table_printer", "" + printer_id);
        Uiset uiset = dbView.queryUiset();
        theGlobalParam.setUiSet(uiset);

        Log.i(TAG, "table_printer:" + theGlobalParam.getUiSet().getTable_printer());

        // The success reply carries an empty data object.
        jsonResponse1.setMethod("TablePrinterSet");
        jsonResponse1.setError_msg("Successes");
        jsonResponse1.setError_code(0);
        jsonResponse1.setData(data.toString());
        String returnJson = gson.toJson(jsonResponse1);
        Log.i("PHPDB", "returnJson:" + returnJson);
        return returnJson;
    }

    /**
     * 服務生的登入
     */
    public String TableStaffLogin(String jsonContent) {
        Log.i("menuOrder", "TableStaffLogin");
        jsonResponse jsonResponse1 = new jsonResponse();
        String device_id = "";
        String device_ip = "";
        String md5_sign = "";
        String password = "";
        tableLoginData mData = gson.fromJson(jsonContent, tableLoginData.class);
        device_id = mData.getDevice_id();
        device_ip = mData.getDevice_ip();
        md5_sign = mData.getMd5_sign();
        password = mData.getPassword();
        Log.i(TAG, "device_id:" + device_id + ";device_ip:" + device_ip + ";md5_sign:" + md5_sign + ";password:***");

        // A staff member is found by password alone; device fields and md5_sign are only logged.
        // The failure reply puts "Failed" in the method field, where other replies put the handler
        // name.
        if (dbView.querySingleStaffByPass(password) == null) {
            jsonResponse1.setMethod("Failed");
            jsonResponse1.setError_msg("staff is not found.");
            jsonResponse1.setError_code(101);
            jsonResponse1.setData("");
            String returnJson = gson.toJson(jsonResponse1);
            Log.i(TAG, "returnJson:" + returnJson);
            return returnJson;
        }


        jsonResponse1.setMethod("TableStaffLogin");
        jsonResponse1.setError_msg("Successes");
        jsonResponse1.setError_code(0);
        jsonResponse1.setData("");
        String returnJson = gson.toJson(jsonResponse1);
        Log.i("PHPDB", "returnJson:" + returnJson);
        return returnJson;

    }

    /**
     * 依照人數動態開立及取得桌號，直接發送出給子系統
     */
    public String TableOrder(String jsonContent) {
        Log.i("menuOrder", "TableOrder");
        jsonResponse jsonResponse1 = new jsonResponse();
        String device_id = "";
        String device_ip = "";
        String md5_sign = "";
        int peopleNum = 0;
        tableLoginData mData = gson.fromJson(jsonContent, tableLoginData.class);
        device_id = mData.getDevice_id();
        device_ip = mData.getDevice_ip();
        md5_sign = mData.getMd5_sign();
        peopleNum = mData.getPeoplenum();
        Log.i(TAG, "device_id:" + device_id + ";device_ip:" + device_ip + ";md5_sign:" + md5_sign + ";peoplenum:" + peopleNum);

        // The new table takes the highest existing id plus one and the highest ordering plus one,
        // e.g. ids up to 40 give table 41.
        int tableId = dbView.getMaxTableId() + 1;
        List<Room> lsRoom = dbView.queryRoom();
        int ordering = dbView.getMaxTableOrdering();
        ordering += 1;
        String roomName = "";
        int roomId = 0;
        // 使用第一個房間
        for (Room room : lsRoom) {
            roomName = room.getRoom_name();
            roomId = room.getRoom_id();
            break;
        }
        String tableName = "";


        Log.i(TAG, "tableId:" + tableId + ";tableName:" + tableName + ";roomName:" + roomName + ";roomId:" + roomId + ";ordering:" + ordering);
        // 儲存table
        List<Table> tableList = new ArrayList<>();
        Table thetable = new Table();
        thetable.setM_tableid(tableId);
        thetable.setM_tablename(tableName);
        thetable.setM_tableroom(roomName);
        thetable.setM_roomid(roomId);
        thetable.setOrdering(ordering);
        // The table is created with an empty name and no related table.
        thetable.setIs_append(1);// 设置为加单
        thetable.setRelate_tableid(0);
        tableList.add(thetable);
        // After the insert the cached table list is reloaded, so the open-table path and room-name
        // lookups in SendOpenTableMessage can find the new table.
        dbManager.addMyTable(tableList);
        // 在更新table 資料
        theGlobalParam.setLsTableInfo(dbView.queryTable());
        // 発出訊息
        if (peopleNum <= 0) {
            // A missing or non-positive head count is opened as one person.
            peopleNum = 1;
        }
        String activecode = "";
        String staffname = "";
        boolean fix_cost = false;
        // The table is opened with no activation code, no staff and no fixed-cost items.
        SendOpenTableMessage(peopleNum, tableId, activecode, staffname, fix_cost);

        // Broadcast asking the host UI to reload its table list.
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd");
        myIntent.putExtra("method", "refresh_tablelist");
        myIntent.putExtra("content", "\u66f4\u65b0\u670d\u52d9\u7684\u72b6\u6001");
        context.sendBroadcast(myIntent);
        // return msg
        jsonResponse1.setMethod("TableOrder");
        jsonResponse1.setError_msg("Successes");
        jsonResponse1.setError_code(0);
        jsonResponse1.setData("");
        String returnJson = gson.toJson(jsonResponse1);
        Log.i("PHPDB", "returnJson:" + returnJson);
        return returnJson;

    }

    /**
     * Opens an order on tableId through DataDealHelper, optionally adds fixed-cost lines, then
     * announces the open table to waiters, KDS screens and the table's own device via sendOpen2.
     */
    public void SendOpenTableMessage(int peopleNum, int tableId, String activecode, String uid, boolean fix_cost) {

        Log.i(TAG, "SendOpenTableMessage:" + uid);
        String deviceids = "" + tableId;

        // The source is "POS" and the printer is the table printer from the cached UI settings. A
        // null result means nothing was opened, and the method returns without sending anything.
        openTableResult otr = theDataDealHelper.OpenTable("POS", deviceids, activecode, peopleNum, uid, theGlobalParam.getUiSet().getTable_printer(), true);

        if (otr == null) {
            Log.i(TAG, "otr is null");
            return;
        }

        String orderId = otr.getOrderId();
        Log.i(TAG, "orderId:" + orderId);

        // Fixed-cost lines are written before the open-table announcement, so clients that fetch
        // the order afterwards already see them.
        if (fix_cost) {
            Log.i(TAG, "\u52a0\u5165\u56fa\u5b9a\u8cbb\u7528");
            addFixCostOrderDetail(orderId, peopleNum);
        }
        int groupId = otr.getGroupid();

        Log.i(TAG, "groupId:" + groupId);

        // The room name from the cache only fills the "deviceroom" field; sendOpen2 separately
        // resolves the room name sent to clients from the table's room id.
        String roomname = theGlobalParam.getRoomNameByTableid(otr.getTableId());
        JsonObject json = new JsonObject();
        json.addProperty("deviceroom", roomname);
        json.addProperty("number", peopleNum);
        Table curTable = dbView.queryTableById(otr.getTableId());
        // sendOpen2 reads id, name, room and ordering from curTable, so the table row for the
        // opened id must exist. is_append is 1 and is_waiter 0.
        sendOpen2(json, "" + otr.getGroupid(), activecode, otr.getOrderId(), uid, 1, curTable, 0);
    }

    /**
     * json must contain "deviceroom" and "number"; "androidId" is optional and sent as "" when
     * absent.
     */
    public void sendOpen2(JsonObject json, String groupid, String activecode, String orderid, String staffid, int is_append, Table table, int is_waiter) {
        Log.i(TAG, "sendOpen2:" + json.toString());
        int newTableId = table.getM_tableid();
        RemoteCall call = new RemoteCall("openTable");
        call.put("deviceroom", "" + json.get("deviceroom").getAsString());
        String deviceid = "" + newTableId;
        call.put("deviceid", deviceid);
        // deviceids carries the table id followed by a comma, a list of one entry, e.g. "41,".
        call.put("deviceids", newTableId + ",");
        call.put("group", groupid);
        call.put("orderid", orderid);
        call.put("uid", staffid);
        call.put("code", activecode);
        // number is read back as text; sendActivecode later needs it as an int, so it must be
        // whole-number text such as "4", which is what a JSON number 4 yields.
        String number = json.get("number").getAsString();
        call.put("number", number);
        call.put("is_waiter", is_waiter);
        call.put("is_append", is_append);
        call.put("tableId", table.getM_tableid());
        call.put("tableName", table.getM_tablename());
        call.put("roomId", table.getM_roomid());

        // The room name is looked up by the table's room id; no match sends "".
        List<Room> lsRoom = dbView.queryRoom();
        String roomName = "";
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
        if (json.has("androidId"))
            androidId = json.get("androidId").getAsString();
        call.put("androidId", androidId);

        Log.i(TAG, "call:" + call.toString());
        // Sent in this order: every waiter, every KDS screen, then the activation code to the
        // table's own device on a background thread.
        sendToWaiterList(call);
        sendToKdsList(call);
        sendActivecode(deviceid, activecode, orderid, Integer.parseInt(number));
    }

    /**
     * Sends an onActive call with the code and order to the device registered under devicecode, on
     * a new thread so the caller does not wait on the network.
     */
    public void sendActivecode(final String devicecode, final String code, final String orderid, final int number) {
        Log.i(TAG, "sendActivecode");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // No device connected under this code means nothing is sent; any exception
                    // during the send is only printed.
                    Device d = deviceList.get(devicecode);
                    if (d == null)
                        return;
                    Log.i("sendActivecode", devicecode + "[" + code + "]" + number);
                    RemoteCall call = new RemoteCall("onActive");
                    // A null code is sent as "" so the receiver always gets a string.
                    call.put("code", (code == null) ? "" : code);
                    call.put("orderid", orderid);
                    call.put("deviceid", devicecode);
                    call.put("number", number);
                    call.put("directTo", "main");
                    call.put("method", "onActive");
                    d.getTcpClient().send(call);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * @Description 桌台取消订单
     */
    public String MobileCancelTable(String string_json) {
        // Checks run in this order: sign empty (1031), sign already known (103), table 0 or order
        // id empty (101), order missing or closed (108). Only after all pass is the table closed.
        Log.i("menuOrder", "MobileCancelTable");

        jsonResponse obj = new jsonResponse();
        JsonObject responseData = new JsonObject(); //存放responseData

        mobileCancelTableData mobileCancelTableData_obj = gson.fromJson(string_json, mobileCancelTableData.class);
        String device_id = mobileCancelTableData_obj.getDevice_id();
        // The device IP is read but not used.
        mobileCancelTableData_obj.getDevice_ip();
        String orderId = mobileCancelTableData_obj.getOrderId();
        int groupNo = mobileCancelTableData_obj.getGroupNo();
        int table_id = mobileCancelTableData_obj.getTable_id();
        String remark = mobileCancelTableData_obj.getRemark();
        String staff_name = mobileCancelTableData_obj.getStaff_name();

        String md5_sign = mobileCancelTableData_obj.getMd5_sign();

        if (md5_sign == null || md5_sign.isEmpty()) {
            obj.setMethod("MobileCancelTable");
            obj.setError_msg("Failed");
            obj.setError_code(1031);
            responseData.addProperty("msg", "The md5 sign is empty.");
            responseData.addProperty("md5_sign", md5_sign);
            responseData.addProperty("device_id", device_id);
            responseData.addProperty("table_id", table_id);
            responseData.addProperty("order_id", orderId);
            obj.setData(responseData.toString());
            String return_json_str = gson.toJson(obj);
            Log.i("PHPDB", "returnJson:" + return_json_str);
            return return_json_str;
        } else {
            // checkMd5Sign reports whether this sign has already been seen; a repeat is rejected
            // with 103 so a resent cancel does not close the table twice.
            if (theGlobalParam.checkMd5Sign(md5_sign, theGlobalParam.getTimestamp())) {
                obj.setMethod("MobileCancelTable");
                obj.setError_msg("Failed");
                obj.setError_code(103);
                responseData.addProperty("msg", "The md5 sign is exists.");
                responseData.addProperty("md5_sign", md5_sign);
                responseData.addProperty("device_id", device_id);
                responseData.addProperty("table_id", table_id);
                responseData.addProperty("order_id", orderId);
                obj.setData(responseData.toString());
                String return_json_str = gson.toJson(obj);
                Log.i("PHPDB", "returnJson:" + return_json_str);
                return return_json_str;
            }
        }

        if (table_id == 0 || orderId == null || orderId.isEmpty()) {
            obj.setMethod("MobileCancelTable");
            obj.setError_msg("Failed");
            obj.setError_code(101);
            responseData.addProperty("msg", "Params is missing.");
            responseData.addProperty("md5_sign", md5_sign);
            responseData.addProperty("device_id", device_id);
            responseData.addProperty("table_id", table_id);
            responseData.addProperty("order_id", orderId);
            obj.setData(responseData.toString());
            String return_json_str = gson.toJson(obj);
            Log.i("PHPDB", "returnJson:" + return_json_str);
            return return_json_str;
        } else {
            // 查询OrderPay的状态，如果订单不存在或已关闭(255)，则跳出
            OrderPay orderPay = dbView.querySingleOrderPay(orderId);
            if (orderPay == null || orderPay.getStatus() == 255) {
                Log.i(TAG, "this table is closed.");
                obj.setMethod("MobileCancelTable");
                obj.setError_msg("Failed");
                obj.setError_code(108);
                responseData.addProperty("msg", "Params is missing.");
                responseData.addProperty("md5_sign", md5_sign);
                responseData.addProperty("device_id", device_id);
                responseData.addProperty("table_id", table_id);
                responseData.addProperty("order_id", orderId);
                obj.setData(responseData.toString());
                String return_json_str = gson.toJson(obj);
                Log.i("PHPDB", "returnJson:" + return_json_str);
                return return_json_str;
            } else {
                Log.i(TAG, "orderPay status:" + orderPay.getStatus());
                // Clearing the accounting flag lets MenuOrderMessage accept orders again, since it
                // refuses all orders while the flag is set.
                theGlobalParam.setIsAccounting(false);
                // The tables to close are those in the group number sent by the client, not ones
                // derived from table_id.
                List<Table> sLsTables = theGlobalParam.getLsTablesByGroup(groupNo);

                // The cancelling device is recorded on the order before the close, so the stored
                // order shows who cancelled it.
                dbManager.updateOrderPay_deviceId(orderId, device_id);
                String cancel_remark = "";
                // The remark is built as an optional staff part, "label + name; ", then the reason
                // label and remark. With staff "s1" and remark "late" it reads label s1; label
                // late. A null remark is rendered as "null".
                if (staff_name != null && !staff_name.isEmpty()) {
                    cancel_remark = cancel_remark + context.getResources().getString(R.string.cancel_order_staff) + staff_name + "; ";
                }
                cancel_remark = cancel_remark + context.getString(R.string.cancel_reason) + remark;// 取消

                Log.i(TAG, "cancel_remark:" + cancel_remark);
                // The status 2 and "room" values are passed through unchanged to
                // DataDealHelper.closeTable, which owns the actual closing.
                theDataDealHelper.closeTable(device_id, sLsTables, orderId, table_id, 2, "room", cancel_remark);
                // The closed order is handed to GlobalParam.uploadOrder right after closing.
                theGlobalParam.uploadOrder(context, orderId);
                // Fields are joined with ",,;;", e.g. "A100,,;;5,,;;late,,;;s1", which the UI
                // receives as the broadcast data.
                String data_str = orderId + ",,;;" + table_id + ",,;;" + remark + ",,;;" + staff_name; //用于界面显示
                updateActivity("MobileCancelTable", "取消訂單", data_str);//更新界面
                responseData.addProperty("order_id", orderId);
                responseData.addProperty("table_id", table_id);
                responseData.addProperty("staff_name", staff_name);
                obj.setMethod("MobileCancelTable");
                obj.setError_msg("Successes");
                obj.setError_code(0);
                responseData.addProperty("md5_sign", md5_sign);
                responseData.addProperty("device_id", device_id);
                obj.setData(responseData.toString());
                String return_json_str = gson.toJson(obj);
                Log.i("PHPDB", "returnJson:" + return_json_str);
                return return_json_str;
            }
        }
    }
    /**
     * @Description 更新订单加菜信息(更新加菜选项)
     */
    public String MobileModifyAdditionOrder(String string_json) {
        // Replaces the addition options of one order line found by order id, dish id and seq, and
        // reports to the UI only the additions that were not on the line before.
        Log.i("menuOrder", "MobileModifyAdditionOrder");

        jsonResponse obj = new jsonResponse();
        JsonObject responseData = new JsonObject(); //存放responseData

        mobileModifyAdditionOrderData mobileModifyAdditionOrderData_obj = gson.fromJson(string_json, mobileModifyAdditionOrderData.class);
        String device_id = mobileModifyAdditionOrderData_obj.getDevice_id();
        // device_ip and print_name are read but not used.
        mobileModifyAdditionOrderData_obj.getDevice_ip();
        int table_id = mobileModifyAdditionOrderData_obj.getTable_id();
        String orderid = mobileModifyAdditionOrderData_obj.getOrderid();
        int dishid = mobileModifyAdditionOrderData_obj.getDishid();
        BigDecimal totalprice = mobileModifyAdditionOrderData_obj.getTotalprice();

        String additionInfo = mobileModifyAdditionOrderData_obj.getSubinfo();
        String additionInfoIds = mobileModifyAdditionOrderData_obj.getSubinfoids();

        BigDecimal addition_price = mobileModifyAdditionOrderData_obj.getAddition_price();
        BigDecimal extra_price = mobileModifyAdditionOrderData_obj.getExtra_price();
        String memo = mobileModifyAdditionOrderData_obj.getMemo();
        int seq = mobileModifyAdditionOrderData_obj.getSeq();
        mobileModifyAdditionOrderData_obj.getPrint_name();
        String chaseTip = mobileModifyAdditionOrderData_obj.getChasetip();
        String md5_sign = mobileModifyAdditionOrderData_obj.getMd5_sign();
        // dish_price is stored on the line along with the other prices at the update below.
        BigDecimal dish_price = mobileModifyAdditionOrderData_obj.getDish_price();
        Log.i(TAG, "dish_price:" + dish_price);
        if (md5_sign == null || md5_sign.isEmpty()) {
            obj.setMethod("MobileModifyAdditionOrder");
            obj.setError_msg("Failed");
            obj.setError_code(1031);
            responseData.addProperty("msg", "The md5 sign is empty.");
            responseData.addProperty("md5_sign", md5_sign);
            responseData.addProperty("device_id", device_id);
            obj.setData(responseData.toString());
            String return_json_str = gson.toJson(obj);
            Log.i("PHPDB", "returnJson:" + return_json_str);
            return return_json_str;
        } else {
            if (theGlobalParam.checkMd5Sign(md5_sign, theGlobalParam.getTimestamp())) {
                obj.setMethod("MobileModifyAdditionOrder");
                obj.setError_msg("Failed");
                obj.setError_code(103);
                responseData.addProperty("msg", "The md5 sign is exists.");
                responseData.addProperty("md5_sign", md5_sign);
                responseData.addProperty("device_id", device_id);
                obj.setData(responseData.toString());
                String return_json_str = gson.toJson(obj);
                Log.i("PHPDB", "returnJson:" + return_json_str);
                return return_json_str;
            }
        }

        // Same check order as MobileCancelTable: empty sign 1031, repeated sign 103, then table 0
        // or empty order id 101.
        if (table_id == 0 || orderid == null || orderid.isEmpty()) {
            obj.setMethod("MobileModifyAdditionOrder");
            obj.setError_msg("Failed");
            obj.setError_code(101);
            responseData.addProperty("msg", "Params is missing.");
            responseData.addProperty("md5_sign", md5_sign);
            responseData.addProperty("device_id", device_id);
            obj.setData(responseData.toString());
            String return_json_str = gson.toJson(obj);
            Log.i("PHPDB", "returnJson:" + return_json_str);
            return return_json_str;
        } else {

            // 获取该菜在订单中生成的 id
            int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
            // The line's row number comes from order id, dish id and seq; if no row has that
            // number the request fails with 108.
            OrderDetail orderDetail = dbView.querySingleOrderDetailByNum(num);
            if (orderDetail == null) {
                obj.setMethod("MobileModifyAdditionOrder");
                obj.setError_msg("Failed");
                obj.setError_code(108);
                responseData.addProperty("msg", "Params is missing.");
                responseData.addProperty("md5_sign", md5_sign);
                responseData.addProperty("device_id", device_id);
                obj.setData(responseData.toString());
                String return_json_str = gson.toJson(obj);
                Log.i("PHPDB", "returnJson:" + return_json_str);
                return return_json_str;
            }
            String oldAddtion = orderDetail.getDish_additons();
            Log.i("PHPDB", "oldAddtion:" + oldAddtion + ";newaddition:" + additionInfo);
            String addtions = "";//保存新增的加菜名称
            String addtionsIds = "";//保存新增的加菜ids
            // tempArr and tempPrintArr hold the same split of additionInfo; ids are matched to
            // names by position. A null string counts as no entries.
            String[] tempArr = additionInfo == null ? new String[0] : additionInfo.split(",");
            String[] tempPrintArr = additionInfo == null ? new String[0] : additionInfo.split(",");
            String[] tempIdsArr = additionInfoIds == null ? new String[0] : additionInfoIds.split(",");
            String[] oldAddArr = oldAddtion == null ? new String[0] : oldAddtion.split(",");
            // getI counts kept additions so ", " is inserted only between them.
            int getI = 0;
            // 只保留原来没有的加菜选项
            for (int i = 0; i < tempArr.length; i++) {
                // Keeps additions not in the old list. Example: old "A,B", new "A,C,D", ids
                // "1,3,4" gives addtions "C, D" and ids "3, 4". When the id list is shorter,
                // missing positions add no id.
                if (!theGlobalParam.checkInArray(oldAddArr, tempArr[i])) {
                    if (getI > 0) {
                        addtions = addtions + ", ";
                        addtionsIds = addtionsIds + ", ";
                    }
                    addtions = addtions + tempPrintArr[i];
                    if (i < tempIdsArr.length) {
                        addtionsIds = addtionsIds + tempIdsArr[i];
                    }
                    getI++;
                }
            }

            Log.i("PHPDB", "addtions:" + addtions +  ";addtionsIds:" + addtionsIds);

            // The full new addition string and ids are stored, not just the new ones; the delta is
            // only used for the UI message below.
            dbManager.updateOrderDetail_appendix2(num, totalprice, additionInfo, additionInfoIds, addition_price, extra_price, memo, dish_price);
            // Nine fields joined by ",,;;"; the eighth is always "0" and the ninth is the chase
            // tip.
            String data_str = addtions + ",,;;" + memo + ",,;;" + orderid + ",,;;" + dishid + ",,;;" + table_id + ",,;;" + seq
                    + ",,;;" + addtionsIds + ",,;;0,,;;" + chaseTip; //用于界面显示
            updateActivity("MobileModifyAdditionOrder", "打印附加資訊", data_str);//更新界面

            obj.setMethod("MobileModifyAdditionOrder");
            obj.setError_msg("Successes");
            obj.setError_code(0);
            responseData.addProperty("md5_sign", md5_sign);
            responseData.addProperty("device_id", device_id);
            obj.setData(responseData.toString());
            String return_json_str = gson.toJson(obj);
            Log.i("PHPDB", "returnJson:" + return_json_str);
            return return_json_str;
        }
    }

    /**
     * Synchronous order path. After the device check, a non-empty sign leads through order-code
     * redirect, parameter, open-table and menu-version checks, then item writes, billing, optional
     * bill print, kitchen printing and table reset. An empty sign falls through to the 1031 reply
     * at the end.
     */
    public String MobileOrderMessage(String jsonContent){
        long startTime_total = System.currentTimeMillis();
        Log.i("menuOrder", "MobileOrderMessage");
        jsonResponse jsonResponse=new jsonResponse();
        mobileOrderMessageData mobileOrderMessageData = this.gson.fromJson(jsonContent, mobileOrderMessageData.class);

        String device_id = mobileOrderMessageData.getDevice_id();
        int table_id = mobileOrderMessageData.getTable_id();
        String device_ip=mobileOrderMessageData.getDevice_ip();
        Log.i(TAG,"device_id:"+device_id+";table_id:"+table_id+";device_ip:"+device_ip);

        String orderDetailStr = mobileOrderMessageData.getDetail();
        int discount = mobileOrderMessageData.getDiscount();
        BigDecimal tips = mobileOrderMessageData.getTips();
        String orderId = mobileOrderMessageData.getOrderId();
        int print_id = mobileOrderMessageData.getPrint_id();
        int print_invoice=mobileOrderMessageData.getPrint_invoice();
        // Any value other than 1 is treated as 0.
        if (print_invoice!=1){print_invoice=0;};
        String cookdish = mobileOrderMessageData.getCookdish();
        String staffname=mobileOrderMessageData.getStaffname();
        if (staffname==null||staffname.isEmpty()){
            staffname="";
        }

        String orderPay_md5sign = mobileOrderMessageData.getOrderPay_md5sign();
        int menu_version = mobileOrderMessageData.getMenu_version();
        String order_code =mobileOrderMessageData.getOrder_code();

        // Hash of the sign plus a random number, used to tag every timing log line of this
        // request.
        this.request_md5=theGlobalParam.mkMD5(orderPay_md5sign+theGlobalParam.getRandNumber());
        Log.i(TAG,"orderDetailStr:"+orderDetailStr+";discount:"+discount+";tips:"+tips+";orderId:"+orderId+";print_id:"+print_id+";print_invoice:"+print_invoice
                +";orderPay_md5sign:"+orderPay_md5sign+";cookdish:"+cookdish+";staffname:"+staffname+";request_md5:"+request_md5+";menu_version:"+menu_version+";order_code:"+order_code);


        long endTime,startTime;

        startTime = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        DeviceList device=dbView.queryDeviceListBy_deviceid(device_id);
        if (device==null){
            Log.i(TAG,"device is null");
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(1032);

            data.addProperty("msg", "The device is not exist.");
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("table_is_open", 0);

            jsonResponse.setData(data.toString());
            String returnJson = this.gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            return returnJson;
        }

        // Used as the method name in every reply from the sign-checked branch.
        String methodName="MobileOrderMessage";
        boolean isMobile = false;
        boolean isMenu=false;
        // Device type 6 sets isMobile, which is only logged; type 3 sets isMenu, which makes bill
        // printing follow the host setting.
        if (device.getDevice_type()==6){
            isMobile=true;/**是否是Mobile下单**/
        }
        if (device.getDevice_type()==3){
            isMenu=true;/**是否是Menu**/
        }
        Log.i(TAG,"isMobile:"+isMobile+";isMenu:"+isMenu);

        // All processing below runs only when the client sent an order sign; otherwise control
        // drops to the empty-sign reply after this block.
        if (orderPay_md5sign != null && !orderPay_md5sign.isEmpty()) {
            endTime = System.currentTimeMillis();
            Log.i("PHPDB", "check sign->Request md5:" + request_md5 + ";use time:" + ((endTime - startTime) / 1) + " ms");

            // In order-code mode a code is required (121) and must match a stored order (122). The
            // request's table and order are replaced by that order's, and the requesting table is
            // related to it in MyTable.
            if (theGlobalParam.getOrder_code_mode()){
                if (order_code!=null && !order_code.isEmpty()){
                    OrderPay tmpOrderPay =dbView.getOrderPayByOrderCode(order_code);
                    if (tmpOrderPay!=null){
                        int old_table_id = table_id;
                        table_id = tmpOrderPay.getTable_id();
                        orderId = tmpOrderPay.getOrder_id();
                        Log.i(TAG, "old_table_id:" + old_table_id + "table_id:" + table_id + ";orderId:" + orderId);

                        /** update MyTable tablename_relate **/
                        dbManager.updateMyTablenameRelate(old_table_id, table_id);
                    }else {
                        jsonResponse.setMethod(methodName);
                        jsonResponse.setError_msg("Failed");
                        jsonResponse.setError_code(122);

                        data.addProperty("device_id", device_id);
                        data.addProperty("orderPay_md5sign", orderPay_md5sign);
                        data.addProperty("msg", "Order is not found.");

                        jsonResponse.setData(data.toString());
                        data.addProperty("table_is_open", 0);

                        String returnJson = this.gson.toJson(jsonResponse);
                        Log.i("PHPDB", "returnJson:" + returnJson);
                        return returnJson;
                    }
                }else {
                    jsonResponse.setMethod(methodName);
                    jsonResponse.setError_msg("Failed");
                    jsonResponse.setError_code(121);

                    data.addProperty("device_id", device_id);
                    data.addProperty("orderPay_md5sign", orderPay_md5sign);
                    data.addProperty("msg", "OrderCode is missing.");

                    jsonResponse.setData(data.toString());
                    data.addProperty("table_is_open", 0);

                    String returnJson = this.gson.toJson(jsonResponse);
                    Log.i("PHPDB", "returnJson:" + returnJson);
                    return returnJson;
                }

            }

            // A zero table id or empty order id, possibly after the order-code replacement, fails
            // with 101.
            boolean is_missing = false;
            if (table_id == 0 || orderId == null || orderId.isEmpty()) {
                is_missing = true;
            }

            if (is_missing) {
                jsonResponse.setMethod(methodName);
                jsonResponse.setError_msg("Failed");
                jsonResponse.setError_code(101);

                data.addProperty("device_id", device_id);
                data.addProperty("orderPay_md5sign", orderPay_md5sign);
                data.addProperty("msg", "Params is missing.");

                jsonResponse.setData(data.toString());
                data.addProperty("table_is_open", 0);

                String returnJson = this.gson.toJson(jsonResponse);
                Log.i("PHPDB", "returnJson:" + returnJson);
                return returnJson;
            }

            /** 判断桌台是否是开台**/
            Table theTable = dbView.queryTableById(table_id);
            // The table counts as open only when it exists and holds a non-empty order id;
            // otherwise the reply is 109.
            int table_is_open=1;
            if (theTable == null) {
                table_is_open = 0;
            } else {
                String m_tableorderid = theTable.getM_tableorderid();
                if (m_tableorderid == null || m_tableorderid.isEmpty()) {
                    table_is_open = 0;
                }
            }
            if (table_is_open==0) {
                jsonResponse.setMethod(methodName);
                jsonResponse.setError_msg("Failed");
                jsonResponse.setError_code(109);

                data.addProperty("device_id", device_id);
                data.addProperty("orderPay_md5sign", orderPay_md5sign);
                data.addProperty("msg", "Table is not open.");
                data.addProperty("table_is_open", table_is_open);
                jsonResponse.setData(data.toString());

                /** 桌台未开台   109 **/
                String returnJson = this.gson.toJson(jsonResponse);
                Log.i("PHPDB", "returnJson:" + returnJson);
                return returnJson;
            }

            /** 判断menu版本 */
            int pos_menu_version=dbView.getMenuversionNum();
            // The client's menu version must equal the host's exactly; the host's number is
            // returned with code 110 so the client can download the current menu.
            Log.i(TAG,"pos_menu_version:"+pos_menu_version+";menuversion:"+menu_version);
            if (pos_menu_version!=menu_version){
                /** Menu版本不一致   110 **/
                jsonResponse.setMethod(methodName);
                jsonResponse.setError_msg("Failed");
                jsonResponse.setError_code(110);

                data.addProperty("device_id", device_id);
                data.addProperty("orderPay_md5sign", orderPay_md5sign);
                data.addProperty("msg", "Menu Version is not match.");
                data.addProperty("table_is_open", table_is_open);
                data.addProperty("pos_menu_version", pos_menu_version);

                jsonResponse.setData(data.toString());

                /** Menu版本不一致，重新下载   110 **/
                String returnJson = this.gson.toJson(jsonResponse);
                Log.i("PHPDB", "returnJson:" + returnJson);
                return returnJson;
            }

            /** 开始处理数据 **/
            long startTime1=System.currentTimeMillis();
            // The item list and the kitchen-print list arrive as JSON strings inside the request
            // and are parsed separately.
            List<menuOrderDetail> orderDetails = gson.fromJson(orderDetailStr, new TypeToken<List<menuOrderDetail>>() {
            }.getType());

            List<menuOrderCookdish> cookDishs = gson.fromJson(cookdish, new TypeToken<List<menuOrderCookdish>>() {
            }.getType());
            // Fresh buffers per request, so the batch writes below contain only this request's
            // items.
            this.SystemLogSqlArr = new ArrayList<String>();
            this.OrderDetailArr = new ArrayList<OrderDetail>();

            if (orderDetails.size() > 0){
                /** 写入orderdetail表 **/
                for (menuOrderDetail od : orderDetails) {
                    // First duplicate check: an item whose sign is in GlobalParam's recent list is
                    // skipped entirely; otherwise its sign is recorded with the current timestamp.
                    // Items without a sign always continue.
                    long startTime2=System.currentTimeMillis();
                    /** 判断dishRequest是否已经存在，如果存在则不需要再添加了**/
                    if (od.getMd5_sign() != null && !od.getMd5_sign().isEmpty()) {
                        if (theGlobalParam.checkDishRequest(od.getMd5_sign())) {//已经存在，不需要再添加了
                            Log.i(TAG, "已经添加，不需要再添加。");
                            continue;
                        }else {//不存在，则添加到数组
                            theGlobalParam.setDishRequestList(od.getMd5_sign(), theGlobalParam.getTimestamp());
                        }
                    }

                    long endTime1=System.currentTimeMillis();
                    Log.i("PHPDB", "check orderdetail sign->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");

                    /** 先查询下单的MD5签名是否已经存在，如果存在则读取记录，如果是新单，则新建记录 **/
                    startTime2=System.currentTimeMillis();
                    // Second duplicate check, against the database: a line already stored for this
                    // order with this sign is reused, and its start time, seq and num are copied
                    // onto the incoming item.
                    OrderDetail odObj = dbView.checkOrderDetailByMd5_sign(orderId, od.getMd5_sign());
                    endTime1=System.currentTimeMillis();
                    Log.i("PHPDB", "checkOrderDetailByMd5_sign->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");
                    if (odObj == null) {/** odObj对象为空**/
                        Log.i(TAG, "odObj is null, add new record.");
                        // num_old is the number the client gave this item. dealOrderDetail
                        // replaces it with the order's current highest stored line number.
                        int num_old = od.getNum();//老的数量

                        startTime2=System.currentTimeMillis();
                        OrderDetail orderDetail = dealOrderDetail(od, 0, device_id);/** 新建记录 **/
                        // The new line is only queued here; it reaches the database in the batch
                        // insert after the loop.
                        this.OrderDetailArr.add(orderDetail);
                        endTime1=System.currentTimeMillis();
                        Log.i("PHPDB", "dealOrderDetail->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");

                        // Copying the stored values back keeps the incoming item consistent with
                        // the line that will be written.
                        od.setStarttime(orderDetail.getStart_time());
                        od.setSeq(orderDetail.getSeq());
                        od.setNum(orderDetail.getNum());

                        Log.i("PHPDB", "starttime:" + od.getStarttime() + ";seq:" + od.getSeq() + ";num:" + od.getNum());

                        /** 返回的时候，需要更新cookdish中的对应菜品的num **/
                        int num_new = orderDetail.getNum();
                        Log.i(TAG, "update cookdish num,old:" + num_old + ";new:" + num_new);

                        startTime2=System.currentTimeMillis();
                        // Every cook dish carrying the old number is renumbered. Example: client
                        // num 1, stored maximum 7, so cook dishes with num 1 become 7 and the
                        // later status update by num finds the right line.
                        if (cookDishs.size() > 0) {
                            for (menuOrderCookdish ck : cookDishs) {
                                if (ck.getNum() == num_old) {
                                    ck.setNum(num_new);
                                    Log.i(TAG, "dish:" + ck.getTitle() + ";the new num is:" + num_new);
                                }
                            }
                        }
                        endTime1=System.currentTimeMillis();
                        Log.i("PHPDB", "update cookdish num->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");
                    } else {
                        Log.i(TAG, "odObj is not null, read the record.");
                        // For an existing line the stored start time, seq and num overwrite the
                        // client's values.
                        od.setStarttime(odObj.getStart_time());
                        od.setSeq(odObj.getSeq());
                        od.setNum(odObj.getNum());
                        Log.i("PHPDB", "starttime:" + od.getStarttime() + ";seq:" + od.getSeq() + ";num:" + od.getNum());
                    }

                }
            }

            /** 批量添加日志到数据库*/
            long startTime2=System.currentTimeMillis();
            // Queued log lines are written in one call, tagged with this request's hash.
            if (this.SystemLogSqlArr!=null&&this.SystemLogSqlArr.size()>0) {
                dbManager.addSystemLog4(this.SystemLogSqlArr,this.request_md5);
            }
            long endTime1=System.currentTimeMillis();
            Log.i("PHPDB", "addSystemLog4->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");

            /** 批量写入OrderDetail*/
            startTime2=System.currentTimeMillis();
            if (this.OrderDetailArr!=null&&this.OrderDetailArr.size()>0) {
                startTime2=System.currentTimeMillis();
                // All new lines of the request are inserted together, so a failure before this
                // point leaves none of them stored.
                dbManager.addOrderDetailAll(this.OrderDetailArr);
                endTime1=System.currentTimeMillis();
                Log.i("PHPDB", "addOrderDetailAll->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");
            }

            endTime1=System.currentTimeMillis();
            Log.i("PHPDB", "addSystemLog4->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");

            /**更新table的m_tableorderstatus，只标记有下单就可以**/
            startTime2=System.currentTimeMillis();
            // Order status 2 on the table only marks that an order was placed.
            dbManager.updateMyTableOrderStatus(table_id, 2);
            endTime1=System.currentTimeMillis();
            Log.i("PHPDB", "updateMyTableOrderStatus->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");

            // Recent item signs whose timestamp is more than 30 below the current one are dropped,
            // so the list only blocks resends that arrive shortly after the original.
            theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp()-30);//清除list
            long endTime1s=System.currentTimeMillis();
            Log.i("PHPDB", "Order Detail->Request md5:" + request_md5+ ";use time:" + ((endTime1s - startTime1) / 1)+ " ms");

            startTime2=System.currentTimeMillis();
            // Billing and bill printing run only when the order sign has not been seen, so a
            // resent request does not rebill or reprint.
            if (!theGlobalParam.checkMd5Sign(orderPay_md5sign,theGlobalParam.getTimestamp())) {
                // The client's discount must be stored before initBill, because initBill reads the
                // discount from the stored order.
                dbManager.updateOrderPay_discount(orderId,discount);
                initBill(orderId, table_id, tips);

                /** Menu 下单时，按本机设置决定是否打印账单 **/
                if (isMenu){
                    // For a menu device the host's own invoice setting replaces the client's print
                    // flag.
                    print_invoice=theGlobalParam.getUiSet().getPrintInvoice();
                }

                /** 打印繁体单，Menu下单时，发送Print Bill*/
                if (print_invoice==1) {
                    Log.i("menuOrder","打印賬單。");
                    // A print id of 0 or below becomes 0, which sendToPrintOrderBill resolves to
                    // the main printer.
                    if (print_id<=0){
                        print_id=0;
                    }
                    Log.i("menuOrder", "MENU發送下單時，打印帳單。print_id:" + print_id);
                    sendToPrintOrderBill(device_id, orderId, print_id);
                }
                Log.i("PHPDB", "通知其他設備更新訂單數據2");
                // Waiters and order pads are told to reload this order, with the host's Android id
                // as the device id.
                sendToAllDeviceUpdateOrderinfo(orderId, table_id, theGlobalParam.getTheAndroidId());
            }
            endTime1=System.currentTimeMillis();
            Log.i("PHPDB", "print bill->Request md5:" + request_md5+ ";use time:" + ((endTime1 - startTime2) / 1)+ " ms");

            /** 打印到出品部 */
            boolean isquickway=false;
            Log.i("menuOrder", "打印到出品部");
            // When print_no_dish is 0, lines flagged as single additions print without a dish
            // title.
            int print_no_dish=theGlobalParam.getUiSet().getPrintnodish();
            startTime2=System.currentTimeMillis();
            // Kitchen printing and the table reset below both happen only when the request carries
            // cook dishes; with none, the order keeps its current status.
            if (cookDishs.size() > 0) {
                for (menuOrderCookdish ck : cookDishs) {
                    /** 判断cookdish是否已经存在，如果存在则不需要再打印了**/
                    String cookdishMd5Sign=ck.getMd5_sign();
                    Log.i(TAG, "cookdish md5_sign:" + cookdishMd5Sign);
                    // A separate recent list of cook-dish signs keeps a resent request from
                    // printing the same kitchen ticket twice; cook dishes without a sign always
                    // print.
                    if (cookdishMd5Sign != null && !cookdishMd5Sign.isEmpty()) {
                        if (theGlobalParam.checkCookDishRequest(cookdishMd5Sign)) {//已经存在，不需要再添加了
                            Log.i(TAG, "已经打印，不需要再打印");
                            continue;
                        }else {//不存在，则添加到数组
                            theGlobalParam.setcookDishRequestList(cookdishMd5Sign, theGlobalParam.getTimestamp());
                        }
                    }

                    Log.i(TAG,"ck num:"+ck.getNum());
                    int num=ck.getNum();
                    int printid = ck.getPrinter_id();
                    int personnum=0;
                    String printway="order";
                    // The printer lookup result is not kept; the printer id goes straight to the
                    // kitchen message.
                    theGlobalParam.GetPirnterById(printid);
                    int is_single_addition=ck.getIs_single_addition();

                    // Serialising and reparsing turns the cook dish into a JsonObject so its title
                    // can be blanked before printing.
                    String jsonStr = gson.toJson(ck);
                    Log.i("PHPDB", "jsonStr:" + jsonStr);

                    JsonObject jsonObj=new JsonObject();
                    if (jsonStr!=null){
                        JsonElement element=gson.fromJson(jsonStr, JsonElement.class);
                        jsonObj=element.getAsJsonObject();
                    }

                    Log.i("PHPDB", "jsonObj:" + jsonObj.toString());

                    if (is_single_addition==1&&print_no_dish==0){
                        jsonObj.addProperty("title","");
                    }

                    JsonArray cookDishDetail=new JsonArray();
                    cookDishDetail.add(jsonObj);
                    Log.i("menuOrder","cookDishDetail:"+cookDishDetail);

                    // One kitchen message is sent per cook dish, with person count 0 and not
                    // quick-way. The matching line's status is then set by its num, which is why
                    // renumbering above matters.
                    theGlobalParam.sendPrintKitchenMessage2(table_id+"", printid, printway, mobileOrderMessageData.getCompanyname(), isquickway, mobileOrderMessageData.getTablename(), staffname, personnum, cookDishDetail, 0);
                    /**更新OrderDetail 的状态**/
                    dbManager.updateOrderDetail_statusbystatus_bynum(orderId, theGlobalParam.getNowTime(), staffname,num);
                }
                /** 打印到厨房后重置桌台 **/
                ResetTable(orderId, table_id, staffname);
            }

            // Recent cook-dish signs older than 30 timestamp units are dropped.
            theGlobalParam.clearCookDishRequestByTime(theGlobalParam.getTimestamp()-30);//清除list
            endTime1=System.currentTimeMillis();
            Log.i("PHPDB", "print cookdish->Request md5:" + request_md5+ ";use time:" + ((endTime1 - startTime2) / 1)+ " ms");

            startTime2=System.currentTimeMillis();
            // The UI receives only the discount as data.
            String data_str=discount+"";
            updateActivity(methodName, "更新訂單詳情", data_str);
            endTime1=System.currentTimeMillis();
            Log.i("PHPDB", "update Activity->Request md5:" + request_md5+ ";use time:" + ((endTime1 - startTime2) / 1)+ " ms");

            /** 成功 00 **/
            jsonResponse.setMethod(methodName);
            jsonResponse.setError_msg("Successes");
            jsonResponse.setError_code(0);

            // On success data carries only table_is_open and the sign.
            data.addProperty("table_is_open", table_is_open);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);

            jsonResponse.setData(data.toString());

            /** success   00 **/
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);

            long endTime_total=System.currentTimeMillis();
            Log.i("PHPDB", "mobileOrderMessage Total:->Request md5:" + request_md5+ ";use time:" + ((endTime_total - startTime_total) / 1)+ " ms");

            return returnJson;
        }

        // Reached only when the order sign was null or empty.
        jsonResponse.setMethod(methodName);
        jsonResponse.setError_msg("Failed");
        jsonResponse.setError_code(1031);

        data.addProperty("msg", "The md5 sign is empty.");
        data.addProperty("device_id", device_id);
        data.addProperty("orderPay_md5sign", orderPay_md5sign);
        data.addProperty("table_is_open", 0);

        jsonResponse.setData(data.toString());

        String returnJson = this.gson.toJson(jsonResponse);
        Log.i("PHPDB", "returnJson:" + returnJson);
        return returnJson;
    }

    /**
     * Validates a mobile order and queues it as a device order keyed by orderPay_md5sign. Checks
     * run in this order: device, sign, order lookup, required params, table open, duplicate sign,
     * menu version. The first failure decides the error code. Every outcome except a foreign
     * method is both published over MQTT and returned.
     */
    public String MobileOrderMessage2(String jsonContent){
        // Unlike MobileOrderMessage, this path only validates and queues the order as a device
        // order; item writes, billing and printing are not done here.
        long startTime_total = System.currentTimeMillis();
        Log.i("menuOrder", "MobileOrderMessage2");
        jsonResponse jsonResponse = new jsonResponse();
        mobileOrderMessageData mData = gson.fromJson(jsonContent, mobileOrderMessageData.class);
        String device_id            = mData.getDevice_id();
        int table_id                = mData.getTable_id();
        String device_ip            = mData.getDevice_ip();
        Log.i(TAG, "device_id:" + device_id+";table_id:" + table_id+";device_ip:" + device_ip);
        String method =  mData.getMethod();
        //method为空时按MobileOrderMessage2处理
        Log.i(TAG, "mqtt method:" + method);
        // A null method counts as MobileOrderMessage2, and an empty one passes this check too. Any
        // other value returns "" and publishes no reply over MQTT.
        if(method == null){
            method = "MobileOrderMessage2";
        }
        if(!method.isEmpty()) {
            if(!method.equals("MobileOrderMessage2")){
                Log.i(TAG, "is not MobileOrderMessage2");
                return "";
            }
        }

        String orderDetailStr       = mData.getDetail();
        int discount                = mData.getDiscount();
        // discount_real is only logged.
        BigDecimal discount_real    = mData.getDiscount_real();
        Log.i(TAG, "discount_real:" + discount_real+";discount:" + discount);
        BigDecimal tips             = mData.getTips();
        String orderId              = mData.getOrderId();
        int print_id                = mData.getPrint_id();
        int print_invoice           = mData.getPrint_invoice();
        // Any value other than 1 becomes 0, so later use sees only 0 or 1.
        if(print_invoice != 1){
            print_invoice = 0;
        }
        String cookdish             = mData.getCookdish();
        String staffname            = mData.getStaffname();
        if(staffname == null || staffname.isEmpty()){
            staffname = "";
        }

        // takeaway_mode 1 accepts table 0 and routes the order to a new takeaway order on table
        // -2.
        int takeaway_mode           = mData.getTakeaway_mode();

        String orderPay_md5sign     = mData.getOrderPay_md5sign();
        // Kept in a field, so each call overwrites it; in this method it only tags log lines.
        request_md5 = theGlobalParam.mkMD5(orderPay_md5sign + theGlobalParam.getRandNumber());

        int menu_version            = mData.getMenu_version();
        String order_code           = mData.getOrder_code();

        Log.i(TAG, "orderDetailStr:" + orderDetailStr+";discount:" + discount+";tips:" + tips
                +";orderId:" + orderId+";print_id:" + print_id+";print_invoice:" + print_invoice
                +";orderPay_md5sign:" + orderPay_md5sign
                +";cookdish:" + cookdish+";staffname:" + staffname +";request_md5:" + request_md5
                +";takeaway_mode:" + takeaway_mode+";menuversion:"+menu_version
                +";order_code:" + order_code);

        long startTime = System.currentTimeMillis();
        JsonObject data = new JsonObject();

        //检查设备是否存在
        DeviceList device = dbView.queryDeviceListBy_deviceid(device_id);
        // The device is checked before the sign, so an unknown device reports 1032 even when the
        // sign is also empty.
        if(device == null){
            Log.i(TAG, "device is null");
            // Every reply names the method "MobileOrderMessage" at top level while data.method is
            // "onMobileOrderMessage2", which is what MQTT clients receive.
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(1032);
            data.addProperty("msg", "The device is not exist.");
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("table_is_open", 0);
            data.addProperty("method", "onMobileOrderMessage2");
            jsonResponse.setData(data.toString());
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            // The same JSON is published over MQTT and returned to the caller.
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }
        //检查orderPay_md5sign是否为空
        if(orderPay_md5sign == null || orderPay_md5sign.isEmpty()){
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(1031);
            data.addProperty("msg", "The md5 sign is empty.");
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("table_is_open", 0);
            data.addProperty("method", "onMobileOrderMessage2");
            jsonResponse.setData(data.toString());
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }else{
            long endTime = System.currentTimeMillis();
            Log.i("PHPDB", "check sign->Request md5:"+request_md5 +";use time:" + (endTime - startTime) / 1 + " ms");
        }
        // old_table_id and oldTableName stay 0 and "" unless the order-code branch runs.
        int old_table_id = 0;
        String oldTableName = "";
        if(theGlobalParam.getOrder_code_mode() && order_code != null && !order_code.isEmpty()){
            //按order_code查找订单
            OrderPay tmpOrderPay = dbView.getOrderPayByOrderCode(order_code);
            // An unknown order code fails with 122 before any table is changed.
            if(tmpOrderPay == null){
                jsonResponse.setMethod("MobileOrderMessage");
                jsonResponse.setError_msg("Failed");
                jsonResponse.setError_code(122);
                data.addProperty("device_id", device_id);
                data.addProperty("orderPay_md5sign", orderPay_md5sign);
                data.addProperty("msg", "Order is not found.");
                jsonResponse.setData(data.toString());
                data.addProperty("table_is_open", 0);
                data.addProperty("method", "onMobileOrderMessage2");
                String returnJson = gson.toJson(jsonResponse);
                Log.i("PHPDB", "returnJson:" + returnJson);
                theGlobalParam.returnToMenuMobileByMqtt(returnJson);
                return returnJson;
            }

            // From here the request's table and order are replaced by those of the order found by
            // code. The requesting table is kept as old_table_id.
            old_table_id = table_id;
            Table oldTable = dbView.queryTableById(old_table_id);
            // The requesting table's second name is used as the base of the related name; a
            // missing table gives "".
            oldTableName = oldTable == null ? "" : oldTable.getTable_name2();
            table_id = tmpOrderPay.getTable_id();
            orderId = tmpOrderPay.getOrder_id();
            Log.i(TAG, "old_table_id:" + old_table_id
                    +";old table name:" + oldTableName
                    +"table_id:" + table_id
                    +";orderId:" + orderId
                    +";relate tableid:" + (oldTable == null ? 0 : oldTable.getRelate_tableid()));

            //没有关联的桌子时，把order_code加到桌名上并关联桌子
            if(oldTable != null && oldTable.getRelate_tableid() <= 0){
                // The found order's table is renamed to "code-name", e.g. code "A12" and name "T5"
                // give "A12-T5", and related to the requesting table; the order gets the same
                // table name.
                dbManager.updateMyTablenameAndRelate(table_id, order_code + "-" + oldTableName, old_table_id);
                dbManager.updateOrderPay_tablename(orderId, order_code + "-" + oldTableName);
                // The table cache is reloaded so lookups after this see the new name and relation.
                theGlobalParam.setLsTableInfo(dbView.queryTable());
                Log.i(TAG, "通知前台刷新table");
                Intent myIntent = new Intent();
                myIntent.setAction("com.pelmeria.nanohttpd");
                myIntent.putExtra("method", "refresh_tablelist");
                myIntent.putExtra("content", "更新服務的状态");
                context.sendBroadcast(myIntent);
                // Waiters receive the new name and relation so their table views match.
                RemoteCall call = new RemoteCall("UpdateAndRelateTable");
                call.put("tableId", table_id);
                call.put("newTableName", order_code+"-"+oldTableName);
                call.put("selectedTableId", old_table_id);
                call.put("orderId", orderId);
                sendToWaiterList(call);
            }
        }else{
            //检查orderId是否与桌子的订单一致
            Table table = dbView.queryTableById(table_id);
            // A missing table, or one without an order, passes here. The table-open check below
            // then rejects it with 109 unless in takeaway mode.
            if(table == null || table.getM_tableorderid() == null){
                //桌子不存在或没有订单，不用处理
            }else{
                // A table that holds a different order than the one sent fails with 122, so items
                // cannot be attached to a stale order.
                if(!table.getM_tableorderid().equals(orderId)){
                    jsonResponse.setMethod("MobileOrderMessage");
                    jsonResponse.setError_msg("Failed");
                    jsonResponse.setError_code(122);
                    data.addProperty("device_id", device_id);
                    data.addProperty("orderPay_md5sign", orderPay_md5sign);
                    data.addProperty("msg", "Order is not found.");
                    jsonResponse.setData(data.toString());
                    data.addProperty("table_is_open", 0);
                    data.addProperty("method", "onMobileOrderMessage2");
                    String returnJson = gson.toJson(jsonResponse);
                    Log.i("PHPDB", "returnJson:" + returnJson);
                    theGlobalParam.returnToMenuMobileByMqtt(returnJson);
                    return returnJson;
                }
            }
        }

        boolean is_missing = false;
        // Table 0 is accepted only in takeaway mode. A non-empty orderId is required in both
        // modes, even though takeaway replaces it afterwards.
        if(table_id == 0
                && takeaway_mode != 1
                ){
            is_missing = true;
        }
        // An empty order id fails with 101 in every mode.
        if(orderId == null || orderId.isEmpty()){
            is_missing = true;
        }
        if(is_missing){
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(101);
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("msg", "Params is missing.");
            jsonResponse.setData(data.toString());
            data.addProperty("table_is_open", 0);
            data.addProperty("method", "onMobileOrderMessage2");
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }

        int table_is_open = 1;
        // In takeaway mode no table check is made; a new takeaway order replaces the client's
        // order id.
        if(takeaway_mode == 1){
            //生成一个虚拟的orderpay
            orderId = menuTakeawayOrder();
            //外卖桌号为-2
            table_id = -2;
            // The rebuilt request keeps the items, cook dishes, print id, company and table names
            // from the client.
            JsonObject json = new JsonObject();
            json.addProperty("device_id", device_id);
            json.addProperty("table_id", table_id);
            json.addProperty("device_ip", device_ip);
            json.addProperty("takeaway_mode", takeaway_mode);
            json.addProperty("print_id", print_id);
            json.addProperty("orderId", orderId);
            json.addProperty("discount", 100);
            json.addProperty("tips", new BigDecimal(0));
            json.addProperty("detail", orderDetailStr);
            json.addProperty("cookdish", cookdish);
            json.addProperty("companyname", mData.getCompanyname());
            json.addProperty("tablename", mData.getTablename());
            json.addProperty("staffname", "");
            json.addProperty("orderPay_md5sign", orderPay_md5sign);
            json.addProperty("directTo", "main");
            Log.i(TAG, "old jsonContent:" + jsonContent);
            // The stored request is rebuilt so the queued device order uses the new takeaway order
            // id, table -2, discount 100, zero tips and an empty staffname. These match the row
            // menuTakeawayOrder wrote. The client's own discount, tips and staffname are dropped.
            jsonContent = json.toString();
            Log.i(TAG, "new jsonContent:" + jsonContent);
        }else{
            //检查桌子是否已开台
            Table theTable = dbView.queryTableById(table_id);
            // Outside takeaway mode the table is open only if it exists and holds a non-empty
            // order id.
            if (theTable == null) {
                table_is_open = 0;
            } else {
                String tableOrderId = theTable.getM_tableorderid();

                if (tableOrderId == null || tableOrderId.isEmpty()) {
                    table_is_open = 0;
                }
            }
        }

        if(table_is_open == 0) {
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(109);
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("msg", "Table is not open.");
            data.addProperty("table_is_open", table_is_open);
            data.addProperty("method", "onMobileOrderMessage2");
            jsonResponse.setData(data.toString());
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }

        //防止重复提交
        if(theGlobalParam.checkMd5Sign(orderPay_md5sign, theGlobalParam.getTimestamp())) {
            // The duplicate-sign check runs after the table checks, so a closed table reports 109
            // even for a resent sign.
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(1033);
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("msg", "The orderPay MD5 Sign is exists.");
            jsonResponse.setData(data.toString());
            data.addProperty("table_is_open", 0);
            data.addProperty("method", "onMobileOrderMessage2");
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }

        // The menu version is checked last, after the sign check.
        int pos_menu_version = dbView.getMenuversionNum();
        Log.i(TAG, "pos_menu_version:" + pos_menu_version+";menuversion:" + menu_version);
        // The versions must match exactly. pos_menu_version is returned so the client can see
        // which menu the POS holds.
        if(pos_menu_version != menu_version) {
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(110);
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("msg", "Menu Version is not match.");
            data.addProperty("table_is_open", table_is_open);
            data.addProperty("method", "onMobileOrderMessage2");
            data.addProperty("pos_menu_version", pos_menu_version);
            jsonResponse.setData(data.toString());
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }
        Log.i(TAG, "jsonContent:" + jsonContent);
        Log.i(TAG, "addDeviceOrder,orderPay_md5sign:" + orderPay_md5sign+";table_id:" + table_id+";device_id"+device_id+";order_id:"+orderId);
        // The (possibly rebuilt) request is queued under the order sign; whoever processes the
        // device-order queue does the actual order work.
        dbManager.addDeviceOrder(orderPay_md5sign, jsonContent);
        // Success is judged by reading the row back by sign, not by the insert call. This failure
        // shares code 110 with the version mismatch and differs only in msg.
        DeviceOrder deviceOrder = dbView.queryDeviceOrder(orderPay_md5sign);
        if(deviceOrder == null) {
            //用户没有提交成功
            jsonResponse.setMethod("MobileOrderMessage");
            jsonResponse.setError_msg("Failed");
            jsonResponse.setError_code(110);
            data.addProperty("device_id", device_id);
            data.addProperty("orderPay_md5sign", orderPay_md5sign);
            data.addProperty("msg", "addDeviceOrderQueue failed.");
            data.addProperty("table_is_open", table_is_open);
            data.addProperty("method", "onMobileOrderMessage2");
            jsonResponse.setData(data.toString());
            String returnJson = gson.toJson(jsonResponse);
            Log.i("PHPDB", "returnJson:" + returnJson);
            theGlobalParam.returnToMenuMobileByMqtt(returnJson);
            return returnJson;
        }

        //成功
        jsonResponse.setMethod("MobileOrderMessage");
        // On success data carries table_is_open, the sign and the MQTT method name.
        jsonResponse.setError_msg("Successes");
        jsonResponse.setError_code(0);
        data.addProperty("table_is_open", table_is_open);
        data.addProperty("method", "onMobileOrderMessage2");
        data.addProperty("orderPay_md5sign", orderPay_md5sign);
        jsonResponse.setData(data.toString());
        String returnJson = gson.toJson(jsonResponse);
        Log.i("PHPDB", "returnJson:" + returnJson);
        long endTime_total = System.currentTimeMillis();
        Log.i("PHPDB", "mobileOrderMessage Total:->Request md5:"+request_md5 +";use time:" + (endTime_total - startTime_total) / 1 + " ms");
        // The reply is published over MQTT before it is returned.
        theGlobalParam.returnToMenuMobileByMqtt(returnJson);
        return returnJson;
    }
    /**
     * Creates and stores an unpaid (status 0), one-person order on takeaway table -2 with zero
     * tips and discount 100, then returns its id. The same instant feeds both the order number and
     * start_time, formatted as yyyy-MM-dd HH:mm:ss. The service discount is copied from the
     * company settings.
     */
    private String menuTakeawayOrder(){
        Log.i(TAG, "menuTakeawayOrder");
        Date curDate = new Date(System.currentTimeMillis());
        // The order number is derived from table -2 and the current date.
        String orderId = theGlobalParam.getOrderNumber(-2, curDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);

        OrderPay oPay = new OrderPay();
        oPay.setTable_id(-2);//外卖桌号为-2
        oPay.setOrder_id(orderId);
        oPay.setPeople_num(1);
        oPay.setUser("");
        oPay.setStatus(0);
        oPay.setTips(new BigDecimal(0));
        oPay.setDiscount(100);
        oPay.setStart_time(starttime);
        oPay.setOrder_datetime("");
        // The company's service charge is stored as the order's service discount percentage, which
        // initBill later reads.
        oPay.setServicediscount(theGlobalParam.getMycompany().getService_charge());
        dbManager.addOrderPay(oPay);
        return orderId;
    }

    /**
     * Marks the order paid (status 1) and the table as awaiting reset (status 3), then clears the
     * new-dish and printed flags. staffid is only logged.
     */
    public void ResetTable(String orderId, int tableId, String staffid){
        Log.i(TAG, "ResetTable,orderId:" + orderId+";tableId:" + tableId+";staffid:" + staffid);
        // Both status changes are written to the database; the two flags only change in-memory
        // state.
        dbManager.updateOrderPay_status(orderId, 1);  //将订单状态置为已经付款
        dbManager.updateMyTableOrderStatus(tableId, 3);  //将订单状态改为表示需要重置台位信息的状态
        theGlobalParam.setHasNewAddDish(false);//设为无新加菜
        theGlobalParam.setIsPrint(false);//设置为没有打印
    }

    /**
     * Recomputes the stored bill of orderId from its lines and writes tax, service charge,
     * discount percentage, discount value, last price, tips, total and status; MobileOrderMessage
     * and MenuOrderMessage call it after storing the discount.
     */
    @SuppressWarnings("unused")
	private void initBill(String orderId ,int table_id,BigDecimal tips) {
    	 //初始化帳單
		 Log.i(TAG, "initBill,orderId:" + orderId + ";table_id:"+table_id+ ";tips:" + tips);
		 // Every amount below is derived from this row and the order's stored lines.
		 OrderPay orderPay = dbView.querySingleOrderPay(orderId);
		 // Service-charge percentage, resolved from the order, a custom charge or the time-period
		 // table, in that order of override.
		 int companyservicecharge  = 0;
		 Company company = theGlobalParam.getMycompany();
		 int coupon_type = 1;
		 // percentagemoney sums the discount taken off each line; dishTotalPriceNew sums what each
		 // line is charged.
		 BigDecimal percentage = new BigDecimal(0);
		 BigDecimal percentagemoney = new BigDecimal(0);
		 BigDecimal money = new BigDecimal(0);
		 final BigDecimal percentageBase100 = new BigDecimal(100);
		 BigDecimal dishTotalPriceNew = new BigDecimal("0");
		 BigDecimal totaldiscount = new BigDecimal(0);
		 // 100 means the full price is kept, i.e. no discount.
		 int discount_int = 100;
		 if (orderPay != null) {
			 
			 //檢查帳單服務費設定
			 if (orderPay != null) {
				 // A stored 100 leaves the charge at 0 unless the custom flag below sets it.
				 if (orderPay.getServicediscount() != 100) {
					 companyservicecharge = orderPay.getServicediscount();
				 }
			 }
			 Log.i("PHPDB", "companyservicecharge+:" + companyservicecharge);
			 
			 //獲取開單時間
			 String start_time = orderPay.getStart_time();
			 // start_time "2024-05-01 19:30:00" splits into date and time; only "19:30:00" is
			 // kept.
			 String[] start_time_arr = start_time.split(" ");
			 // start_time must hold a date and a time separated by a space, since index 1 is read
			 // before any length check.
			 if (start_time_arr[1] != null) {
				 start_time = start_time_arr[1];
			 }
			 Log.i(TAG, "Service_customize:" + orderPay.getService_customize());
			 // A custom service charge takes precedence over any time-period rate.
			 if (orderPay.getService_customize() == 1) {
				 companyservicecharge = orderPay.getServicediscount();
				 Log.i(TAG, "diyService Discount:" + companyservicecharge);
			 }
			 else if (start_time != null) {
				 Log.i(TAG, "getService_charge_time_period:" + company.getService_charge_time_period());
				 //檢查是否按時段收服務費
				 if (company.getService_charge_time_period() == 1 && !start_time.isEmpty()) {
					 //Calendar 週日為1，轉為週一=1 ... 週日=7
					 String mWay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
					 // week uses today's weekday from the device clock, while the time compared
					 // below is the order's start time.
					 int week = 0;
					 // Maps to the numbering of weekDayStrToInt so the two can be compared.
					 if ("1".equals(mWay)) {
						 week =  7;
					 } else if ("2".equals(mWay)) {
						 week =  1;
					 } else if ("3".equals(mWay)) {
						 week =  2;
					 } else if ("4".equals(mWay)) {
						 week =  3;
					 } else if ("5".equals(mWay)) {
						 week =  4;
					 } else if ("6".equals(mWay)) {
						 week =  5;
					 } else if ("7".equals(mWay)) {
						 week =  6;
					 }
					 
					 Log.i(TAG, "Cur Week:"+week);
					 
					 // The time splits on ':', e.g. "19:30:00" gives ["19","30","00"]; fewer than
					 // two parts or an empty hour or minute skips the period lookup.
					 String[] start_time_tmparr = start_time.split(":");
					 if (start_time_tmparr.length < 2 || start_time_tmparr[0].isEmpty() || start_time_tmparr[1].isEmpty())
					 {
						 
					 }
					 else {
						 if (start_time_tmparr.length >= 2) {
							 String part3 = "00";
							 // Seconds default to "00" when the start time has none.
							 if (start_time_tmparr.length > 2 && start_time_tmparr[2] != null && !start_time_tmparr[0].isEmpty()) {
								 part3 = start_time_tmparr[2];
							 }
							 //開單時間轉為秒
							 long  nowTime = timeStrToDate(start_time_tmparr[0] + ":" + start_time_tmparr[1], part3);
							 // Holds the first service-charge period that matches, if any.
							 serviceChargeTime curServiceChargeTime = null;
							 Log.i(TAG,"nowTime:"+start_time_tmparr[0] + ":" + start_time_tmparr[1] + ":"+part3+ "long:" + nowTime);
							 
							 // Periods are tried in the order the query returns them.
							 List<serviceChargeTime> mlsServiceChargeTime = dbView.queryServiceChargeTime();
							 for (serviceChargeTime serviceChargeTime : mlsServiceChargeTime) {
								 //檢查日期
								 String fromDayStr = serviceChargeTime.getFrom_day();
								 String toDayStr = serviceChargeTime.getTo_day();
								 int fromDayInt = weekDayStrToInt(fromDayStr);
								 int toDayInt = weekDayStrToInt(toDayStr);
								 // "everyday" on both ends skips the day check. Otherwise the day
								 // must lie between from and to inclusive, so the from day must
								 // not be after the to day.
								 if (! (fromDayInt == 0 && toDayInt == 0) ) {
									 if (!(week >= fromDayInt && week <= toDayInt )) {
										 continue;
									 }
								 }
								 //檢查時間
								 long fromTime = timeStrToDate(serviceChargeTime.getFromTime(), "00");
								 // Period bounds are "HH:mm" text read as today's time in seconds
								 // with zero seconds, e.g. "11:00".
								 long toTime   = timeStrToDate(serviceChargeTime.getToTime(), "00");
								 
								 if (fromTime <= toTime ) {
									 // The window is half-open. Equal from and to times mean the
									 // whole day. The first matching row wins, in query order.
									 if (fromTime <= nowTime && nowTime < toTime || fromTime == toTime) {
										 //属于有效服務時段
										 Log.i(TAG, "in service time 1");
										 curServiceChargeTime = serviceChargeTime;
										 break;
									 }
								 } else if (fromTime > toTime) {
									 // A period that crosses midnight, e.g. 22:00 to 02:00,
									 // matches a start of 23:30 by its second clause and a start
									 // of 01:00 by its first.
									 long time0000 = timeStrToDate("00:00", "00");
									 long time2359 = timeStrToDate("23:59", "59");
									 if (time0000 <= nowTime && nowTime < toTime
											 || (fromTime <= nowTime && nowTime < time2359)) {
										 //属于有效服務時段  {[00:00 --  toTime?]  | [ fromTime? -- 23:59]}
										 Log.i(TAG, "in service time 2");
										 curServiceChargeTime = serviceChargeTime;
										 break;
									 }
								 } 
								 
							 }
							 
							 // A matching period replaces whatever rate was set earlier.
							 if (curServiceChargeTime != null) {
								 companyservicecharge = curServiceChargeTime.getService_charge();
								 Log.i(TAG,"new companyservicecharge by time:"+companyservicecharge
										 +";name:"+curServiceChargeTime.getName()+";From："+curServiceChargeTime.getFromTime() + " To "+curServiceChargeTime.getToTime());
							 }
						 }
					 }
				 }
			 }
		 
			// The tips are set only on the in-memory row, where the last-price sum below reads
			// them.
			orderPay.setTips(tips);
			// coupon_type is fixed at 1, so the order's percentage discount applies and the cash
			// branch below is not taken.
			if (coupon_type == 1) {
				discount_int  = orderPay.getDiscount();
			}
			 
			// Percentage of the price kept, e.g. 90 keeps 90 per cent.
			BigDecimal discount_real = new BigDecimal(discount_int);
			 
			// Dish total straight from the stored lines, before any discount; VAT and service
			// charge are based on it.
			BigDecimal dishTotalPrice = 	dbView.getOrderDetailTotalPrice(orderId);
			 
			Log.i(TAG, "菜品總價："+dishTotalPrice);
			Log.i(TAG, "Tax:"+company.getTax());
			// Dividing by exactly 100 always terminates, so no rounding mode is needed here.
			// Rounding happens on the next line. Example: dishes 200 at tax 5 give 10.
			BigDecimal vat_real = dishTotalPrice.multiply(new BigDecimal(company.getTax())).divide(percentageBase100);
			vat_real = vat_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
			dbManager.updateOrderPay_tax(orderId, vat_real);
			// 服务费
			BigDecimal companyservicecharge_real = dishTotalPrice.multiply(new BigDecimal(companyservicecharge)).divide(percentageBase100);
			// Points are taken off the total as money, one unit per point.
			BigDecimal pointmoney_real = new BigDecimal(0);
			if (orderPay.getPoint() != 0) {
				pointmoney_real = new BigDecimal(orderPay.getPoint());
			}
			// Service charge example: dishes 200 at rate 10 give 20; this rounded value is stored
			// while the unrounded one enters the total.
			BigDecimal serviceCharge = companyservicecharge_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
			Log.i(TAG, "serviceCharge="+serviceCharge);
			
			dbManager.updateOrderPay_service_charge(orderId , serviceCharge);
			
			// All stored lines of the order are walked to split charged amount from discount.
			List<OrderDetail> costLs = dbView.queryOrderDetailById(orderId);
			
			BigDecimal couponmoney_real = new BigDecimal(0);
			BigDecimal couponmoney = new BigDecimal(0);
			// Only a positive coupon is read; it affects the total only through the negative-total
			// step at the end.
			if (orderPay.getCoupon().intValue() > 0 ) {
				couponmoney = orderPay.getCoupon();
			}

			if (coupon_type == 2) {
				//使用現金優惠
				money = couponmoney;
				totaldiscount = money;
				couponmoney = money;
				couponmoney_real = couponmoney;
			}
			
			OrderDetail orderDetail;
			
			// Each line adds its charged amount to dishTotalPriceNew, and discountable lines add
			// their discount to percentagemoney.
			for(int i =0;i<costLs.size();i++){
				orderDetail = costLs.get(i);
				// A missing flag counts as "No", so the line joins the discount calculation.
				if(orderDetail.getDiscountItem() == null){
					orderDetail.setDiscountItem("No");
				}

				if(orderDetail.getDiscountItem().equals("No")){
					Log.i("PHPDB", orderDetail.getDish_name() + "=>參加折扣計算");
					if (coupon_type == 1) {
						// Only 1 to 99 recomputes from unit prices. 0 or 100 trusts the stored
						// line price and counts any gap to the full price as discount.
						if (discount_real.intValue() > 0 && discount_real.intValue() < 100) {
							// Unit prices here are dish, addition and extra price, multiplied by
							// the quantity.
							BigDecimal oDtotalprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()) .add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
							// discount_real is the percentage kept. Example: 12.50 x 2 at 90 keeps
							// 22.50 and 2.50 goes to percentagemoney. Both halves round down to 2
							// places.
							dishTotalPriceNew = dishTotalPriceNew.add(oDtotalprice.multiply(discount_real).divide(percentageBase100, 2,BigDecimal.ROUND_DOWN));
							percentagemoney = percentagemoney.add(oDtotalprice.multiply(new BigDecimal(100 - discount_real.intValue())).divide(percentageBase100, 2,BigDecimal.ROUND_DOWN));
							
							// The applied percentage is stored on the line both in memory and in
							// the database.
							orderDetail.setDish_discount(discount_real.intValue());
							dbManager.updateOrderDetail_discount(orderDetail.getNum(), discount_real.intValue());
						} 
						else {
							// Without a 1 to 99 percentage the stored line price is charged as it
							// is.
							dishTotalPriceNew = dishTotalPriceNew.add(orderDetail.getPrice());
							BigDecimal oDtotalprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()) .add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
							// E.g. full 30.00 against a stored price of 27.00 counts 3.00 as
							// discount.
							BigDecimal oDdiscountPrice = oDtotalprice.subtract(orderDetail.getPrice());
							Log.i(TAG, "oDdiscountPrice:"+oDdiscountPrice);
							percentagemoney = percentagemoney.add(oDdiscountPrice);
						}
						// The running discount is copied after each discountable line, so it ends
						// as the sum over all of them.
						totaldiscount = percentagemoney;
					} else {
						dishTotalPriceNew  = dishTotalPriceNew.add(orderDetail.getPrice());
					}
				} else {
					Log.i("PHPDB", orderDetail.getDish_name() + "=>不用參加折扣計算");
					dishTotalPriceNew = dishTotalPriceNew.add(orderDetail.getPrice());
				}
			}
			// The discount sum is formatted through priceUtil before it is logged and stored.
			BigDecimal totaldiscount1 = ToBD(totaldiscount);	
			 Log.i(TAG,"discount_real:"+discount_real.intValue()+"=>"+discount_real+";dishTotalPriceNew:"+dishTotalPriceNew+";totaldiscount:"+totaldiscount1);
			 // The percentage written back is the one read from the order, so it stays unchanged
			 // in the database.
			 dbManager.updateOrderPay_discount(orderId, discount_real.intValue());
			 dbManager.updateOrderPay_discount_value(orderId, totaldiscount1);
			 
			 // The service charge is added unrounded while VAT is already rounded. The sum is
			 // rounded once below, so the stored total can differ by a cent from the stored parts.
			 BigDecimal lastPrice_real = dishTotalPriceNew
			 .add(companyservicecharge_real)
			 .add(vat_real)
			 .add(orderPay.getTips()).subtract(pointmoney_real).subtract(couponmoney_real);
			 
			 // Example: discounted dishes 180, service 20, VAT 10, tips 5, no points or coupon
			 // give 215.
			 Log.i(TAG,"dishTotalPriceNew:"+dishTotalPriceNew + ";companyservicecharge_real:"+companyservicecharge_real
					 + ";vat_real:"+vat_real + ";tips:" + orderPay.getTips() +";pointmoney_real:"+pointmoney_real+
					 ";couponmoney_real:"+couponmoney_real+";Total:"+lastPrice_real);
			 
			 lastPrice_real = lastPrice_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
			 // The rounded total is stored as the order's last price, which the bill prints as its
			 // total.
			 dbManager.updateOrderPay_lastPrice(orderId, lastPrice_real);

			 // Any negative total shrinks the coupon by the overshoot, e.g. total -3 with coupon 10
			 // stores coupon 7.
			 if (lastPrice_real.signum() < 0) {
				 couponmoney = lastPrice_real.add(couponmoney);
				 dbManager.updateOrderPay_coupon(orderId, couponmoney);
				 couponmoney_real = new BigDecimal(0);
			 }
		 }
		 // These last three writes run whether or not the order row exists; the stored total is
		 // the discounted dish sum without service, tax or tips.
		 dbManager.updateOrderPay_simpletips(orderId, tips);
		 // Without an OrderPay row, tips, a zero total and status 1 are still written.
		 dbManager.updateOrderPay_totalPrice(orderId, table_id, dishTotalPriceNew);	
		 dbManager.updateOrderPay_status(orderId, 1);
	}

	/**
	 * Formats a price through priceUtil.getFormatDouble.
	 */
	private BigDecimal ToBD(BigDecimal bd) {
		return priceUtil.getFormatDouble(bd);
	}
	
	//将11:00 这样的时间字符串转为当天的秒级时间戳
    public Long timeStrToDate(String hhmm,String ss) {
    	// Today's date from the device clock is combined with the given time, so results compare
    	// only within the same day.
    	Calendar c = Calendar.getInstance();
    	String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
    	String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
    	String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        
    	Long timeStemp = (long) 0;
        // A null time gives 0.
        if (hhmm == null) {
            return timeStemp;
        }
        try {
            // The result is seconds since the epoch in the device's default time zone; e.g.
            // "11:00" and "00" give today's 11:00:00. A parse failure is printed and 0 is
            // returned.
            final String time = mYear + "-" + mMonth  + "-" + mDay + "  " + hhmm + ":" + ss;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            synchronized (sdf) {
            	Date date = sdf.parse(time);
            	timeStemp  = date.getTime() / 1000;
            	return timeStemp;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStemp;
    }
    
    /**
     * Case-insensitive. Returns 0 for everyday, 1 to 7 for Monday to Sunday, and -1 for null or
     * unknown.
     */
    public int weekDayStrToInt(String weekstr) {
    	if (weekstr == null) {
    		Log.i("weekstr", "null");
    		return -1;
    	}
    	if (weekstr.equalsIgnoreCase("everyday")) return 0;
    	if (weekstr.equalsIgnoreCase("Monday")) return 1;
    	if (weekstr.equalsIgnoreCase("Tuesday")) return 2;
    	if (weekstr.equalsIgnoreCase("Wednesday")) return 3;
    	if (weekstr.equalsIgnoreCase("Thursday")) return 4;
    	if (weekstr.equalsIgnoreCase("Friday")) return 5;
    	if (weekstr.equalsIgnoreCase("Saturday")) return 6;
    	if (weekstr.equalsIgnoreCase("Sunday")) return 7;
    	return -1;
    }
    
    
    /**
     * Sends the three values as extras of a broadcast with action com.pelmeria.nanohttpd.
     */
    public void updateActivity(String method, String msg, String data) {
    	Log.i("PHPDB", "updateActivity,method:"+method+";msg:"+msg+";data:"+data);
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd");
        myIntent.putExtra("method", method);
        myIntent.putExtra("content", msg);
        myIntent.putExtra("data", data);
        context.sendBroadcast(myIntent);
    }

    /**
     * Opens a table for a mobile client. Checks: sign known (103), table id 0 (101), table already
     * open (102), no cached tables or failed open (104), sign null or empty (1031). Table id -5
     * first creates a new table with the requested name.
     */
    public String MobileOpenTable(String str) {
        Log.i("menuOrder", "MobileOpenTable");
        //返回json结构体
        jsonResponse response = new jsonResponse();
        menuOpenTableData mData = gson.fromJson(str, menuOpenTableData.class);
        String device_id = mData.getDevice_id();
        int table_id = mData.getTable_id();
        String device_ip = mData.getDevice_ip();
        Log.i(TAG, "device_id:" + device_id + ";table_id:" + table_id + ";device_ip:" + device_ip);

        String device_name = mData.getDevice_name();
        String table_name = mData.getTable_name();
        String activecode = mData.getActivecode();
        int personnum = mData.getPersonnum();
        String staff = mData.getStaff();
        String md5_sign = mData.getMd5_sign();
        // fix_cost 1 adds the fixed-cost lines to the new order.
        int fix_cost = mData.getFix_cost();
        Log.i(TAG, "device_name:" + device_name + ";activecode:" + activecode + ";personnum:" + personnum + ";staff:" + staff
                + ";md5_sign:" + md5_sign + ";fix_cost:" + fix_cost + ";table_name:" + table_name);

        JsonObject data = new JsonObject();//作为data字段的json对象

        //若md5_sign为空，直接返回空的md5_sign
        if (md5_sign != null) {
            //如果md5_sign不为空，判断数据库里是否存在
            if (!md5_sign.isEmpty()) {
                // A known sign means this open request was already handled.
                boolean isExist = theGlobalParam.checkMd5Sign(md5_sign, theGlobalParam.getTimestamp());
                if (isExist) {
                    //md5_sign已存在
                    response.setMethod("MobileOpenTable");
                    response.setError_msg("Failed");
                    response.setError_code(103);

                    data.addProperty("msg", "The md5 sign is exists.");
                    data.addProperty("md5_sign", md5_sign);
                    data.addProperty("device_id", device_id);
                    response.setData(data.toString());

                    String returnJson = gson.toJson(response);
                    Log.i("PHPDB", "returnJson:" + returnJson);
                    return returnJson;
                }

                //首先查询该桌是否已开台
                boolean existTable = false;
                // A zero table id is rejected before any lookup.
                if (table_id == 0) {
                    //桌台id为空
                    response.setMethod("MobileOpenTable");
                    response.setError_msg("Failed");
                    response.setError_code(101);

                    data.addProperty("msg", "Table ID is missing.");
                    data.addProperty("md5_sign", md5_sign);
                    data.addProperty("device_id", device_id);
                    response.setData(data.toString());

                    String returnJson = gson.toJson(response);
                    Log.i("PHPDB", "returnJson:" + returnJson);
                    return returnJson;

                } else {
                    Table tblCheck = dbView.queryTableById(table_id);
                    if (tblCheck != null) {
                        // A table is already open when its status is 2 and it holds an order id;
                        // reopening is refused with 102 and the table's name.
                        if(tblCheck.getM_tablestatus() == 2 && ! tblCheck.getM_tableorderid().isEmpty()) {
                            existTable = true;
                        }
                    }else{
                        existTable = false;
                    }
                    if(existTable) {
                        response.setMethod("MobileOpenTable");
                        response.setError_msg("Failed");
                        response.setError_code(102);

                        data.addProperty("md5_sign", md5_sign);
                        data.addProperty("device_id", device_id);
                        data.addProperty("table_name", tblCheck.getM_tablename());
                        data.addProperty("table_id", table_id);
                        data.addProperty("device_id", device_id);
                        data.addProperty("msg", "The Table is open.");
                        response.setData(data.toString());

                        String returnJson = gson.toJson(response);
                        Log.i("PHPDB", "returnJson:" + returnJson);
                        return returnJson;
                    }
                }

                //继续其他的操作
                List<Table> lsTableInfo;
                // Tables come from GlobalParam's cache; an empty cache fails with 104 and reports
                // table_size.
                lsTableInfo = theGlobalParam.getLsTableInfo();
                Log.i("PHPDB", "lsTableInfo size:" + lsTableInfo.size());
                if (lsTableInfo != null) {
                    if (lsTableInfo.size() != 0) {
                        // Table id -5 asks for a new table: highest id plus one, highest ordering
                        // plus one, first room, the requested name, marked is_append.
                        if(table_id == -5){
                            //需要先执行开台的操作
                            Log.i(TAG, "需要先執行開臺的操作");
                            int x = dbView.getMaxTableId();
                            x++;
                            int tableId = x;

                            List<Room> lsRoom = dbView.queryRoom();
                            int tableOrdering = dbView.getMaxTableOrdering();
                            tableOrdering++;
                            String roomName = "";
                            int roomId = 0;
                            for(Room room: lsRoom){
                                roomName = room.getRoom_name();
                                roomId = room.getRoom_id();
                                break;
                            }
                            Log.i(TAG, "tableId:"+tableId+";tableName:"+table_name+";roomName:"+roomName+";roomId:"+roomId+";ordering:"+tableOrdering);
                            List<Table> tableList = new ArrayList<>();
                            Table thetable = new Table();
                            thetable.setM_tableid(tableId);
                            thetable.setM_tablename(table_name);
                            thetable.setM_tableroom(roomName);
                            thetable.setM_roomid(roomId);
                            thetable.setOrdering(tableOrdering);
                            thetable.setIs_append(1);
                            thetable.setRelate_tableid(0);
                            tableList.add(thetable);
                            // After inserting, the cache is reloaded and table_id switches to the
                            // new id, so the open below targets it.
                            dbManager.addMyTable(tableList);
                            theGlobalParam.setLsTableInfo(dbView.queryTable());
                            table_id = tableId;
                            Log.i(TAG, "tableId:"+tableId+ ";" + table_id);
                        }

                        // The table id is passed as both the source and the device ids, with
                        // printer 0. A null result fails with 104.
                        openTableResult otr = theDataDealHelper.OpenTable("" + table_id, "" + table_id, activecode, personnum, staff, 0, false);
                        if (otr == null) {
                            response.setMethod("MobileOpenTable");
                            response.setError_msg("Failed");
                            response.setError_code(104);
                            data.addProperty("md5_sign", md5_sign);
                            data.addProperty("device_id", device_id);
                            response.setData(data.toString());
                            String returnJson = gson.toJson(response);
                            Log.i("PHPDB", "returnJson:" + returnJson);
                            return returnJson;
                        }
                        // The group reported back is GlobalParam's current group id, not the one
                        // in the open result.
                        int curgroupid = theGlobalParam.getCurGroupId();
                        String orderid = otr.getOrderId();
                        Log.i(TAG, "curgroupid:" + curgroupid + ";orderid:" + orderid);

                        if (fix_cost == 1) {
                            addFixCostOrderDetail(orderid, personnum);
                        }
                        Table tbl = dbView.queryTableById(table_id);

                        // The table must exist after opening. In order-code mode the second name
                        // is reported instead of the first.
                        String table_name1 = tbl.getM_tablename();
                        if(theGlobalParam.getOrder_code_mode()){
                            table_name1 = tbl.getTable_name2();
                        }

                        String room_name = tbl.getM_tableroom();

                        // The announcement goes through MqttClientUtil's sendOpen2, not this
                        // class's, with the client's device name as the room.
                        MqttClientUtil mqttClientUtil = new MqttClientUtil(dbView, dbManager, theGlobalParam, theGlobalParam.getApplicationContext());
                        JsonObject json = new JsonObject();
                        json.addProperty("deviceroom", device_name);
                        json.addProperty("number", personnum);
                        Table curTable = dbView.queryTableById(otr.getTableId());
                        mqttClientUtil.sendOpen2(json, "" + otr.getGroupid(), activecode, otr.getOrderId(), staff, 1, curTable, 0);


                        // Room and table name joined with "-", e.g. "Hall-T5".
                        String devicecode = room_name + "-" + table_name1;
                        Log.i(TAG, "devicecode:" + devicecode);

                        // Comma-joined for the UI: room-table code, head count, activation code,
                        // table id.
                        String data_str = devicecode + "," + personnum + "," + activecode + "," + table_id;
                        updateActivity("refreshTableView", "更新主頁的臺位狀態", data_str);
                        data.addProperty("table_id", table_id);
                        data.addProperty("table_name", table_name1);
                        data.addProperty("device_name", device_name);
                        data.addProperty("device_id", device_id);
                        data.addProperty("device_ip", device_ip);
                        data.addProperty("group", curgroupid);
                        data.addProperty("orderid", orderid);
                        data.addProperty("staff", staff);
                        data.addProperty("activecode", activecode);
                        data.addProperty("personnum", personnum);
                        data.addProperty("md5_sign", md5_sign);
                        data.addProperty("device_id", device_id);
                        Log.i(TAG, "data:" + data.toString());

                        response.setMethod("MobileOpenTable");
                        response.setError_msg("Successes");
                        response.setError_code(0);
                        response.setData(data.toString());

                        String returnJson = gson.toJson(response);
                        Log.i("PHPDB", "returnJson:" + returnJson);

                        return returnJson;

                    }
                }
                data.addProperty("table_size",lsTableInfo.size());
                response.setMethod("MobileOpenTable");
                response.setError_msg("Failed");
                response.setError_code(104);
                data.addProperty("md5_sign",md5_sign);
                data.addProperty("device_id", device_id);
                response.setData(data.toString());

                String returnJson = gson.toJson(response);
                Log.i("PHPDB", "returnJson:" + returnJson);
                return returnJson;
            }
        }
        //走到这，说明md5_sign为空
        response.setMethod("MobileOpenTable");
        // Reached only when md5_sign was null or empty.
        response.setError_msg("Failed");
        response.setError_code(1031);
        data.addProperty("msg", "The md5 sign is empty.");
        data.addProperty("md5_sign", md5_sign);
        data.addProperty("device_id", device_id);
        response.setData(data.toString());
        String returnJson = gson.toJson(response);
        Log.i("PHPDB", "returnJson:" + returnJson);
        return returnJson;
    }

    /**
     * 如果点了开台消费，则增加开台消费明细
     */
    public void addFixCostOrderDetail(String orderId, int person_num) {
        Log.i(TAG, "addFixCostOrderDetail,orderId:" + orderId + ";person_num:" + person_num);
        // A null list adds nothing.
        List<FixCost> fixCostList = dbView.getFixCostList();
        if (fixCostList != null) {
            for (FixCost fixCost : fixCostList) {
                // Each line gets a random seq in 0..8,999,999.
                int seq = (int) (Math.random() * 9000000);
                int dish_id = fixCost.getDish_id();
                // The dish must exist in the current language.
                Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), dish_id);
                int orderNumber = 1;
                // Cost type 1 charges per head, anything else once. Example: 3 people at 50.00
                // gives 150.00.
                if (fixCost.getCost_type() == 1) {
                    //按人头
                    orderNumber = person_num;
                }
                BigDecimal totalprice = dish.getDish_price().multiply(new BigDecimal(orderNumber));
                Log.i(TAG, "orderNumber:" + orderNumber + ";totalprice:" + totalprice);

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
                // The status set here replaces the 0 set above, so fixed-cost lines are stored
                // with status -1.
                od.setStatus(-1);
                od.setIs_fixcost(1);

                Date curDate = new Date(System.currentTimeMillis());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String starttime = dateFormat.format(curDate);
                od.setStart_time(starttime);
                //for md5_sign
                int randStr = theGlobalParam.getRandNumber();
                // The line sign is the MD5 of order id, dish id, start time and a random number,
                // so two lines added in the same second still differ.
                String md5_sign_str = od.getOrder_id() + od.getDish_id() + starttime + randStr;
                String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
                od.setMd5_sign(md5_sign);

                // Each line is written on its own as it is built.
                dbManager.addOrderDetail(od);

            }
        }
    }

    /**
     * Reports whether a table is open and, if so, its order. Unregistered devices get 1032; in
     * order-code mode an unknown code gets 101 and a known one switches to that order's table.
     */
    public String MobileAskTableInfo(String str) {
        Log.i("menuOrder", "MobileAskTableInfo");
        //返回json结构体
        jsonResponse response = new jsonResponse();
        mobileAskTableInfoData mData = gson.fromJson(str, mobileAskTableInfoData.class);
        String device_id = mData.getDevice_id();
        int table_id = mData.getTable_id();
        String device_ip = mData.getDevice_ip();
        String order_code = mData.getOrder_code();
        Log.i(TAG, "device_id:" + device_id + ";table_id:" + table_id + ";device_ip:" + device_ip+";order_code:"+order_code);
        JsonObject data = new JsonObject();

        if (dbView.queryDeviceListBy_deviceid(device_id) == null) {
            //device not register
            Log.i(TAG, "device is null");
            response.setMethod("tableInfo");
            response.setError_msg("Failed");
            response.setError_code(1032);
            data.addProperty("msg", "The device is not exist.");
            data.addProperty("device_id", device_id);
            response.setData(data.toString());
            String returnJson = gson.toJson(response);
            Log.i("PHPDB", "returnJson:" + returnJson);
            return returnJson;
        }

        int is_table_open = 0;
        if(theGlobalParam.getOrder_code_mode()){
            if(order_code != null && !order_code.isEmpty()){
                OrderPay tmpOrderPay = dbView.getOrderPayByOrderCode(order_code);
                if(tmpOrderPay == null){
                    response.setMethod("tableInfo");
                    response.setError_msg("Failed");
                    response.setError_code(101);
                    data.addProperty("is_table_open", is_table_open);
                    response.setData(data.toString());
                    String returnJson = gson.toJson(response);
                    Log.i("PHPDB", "returnJson8:" + returnJson);
                    return returnJson;
                }else{
                    table_id = tmpOrderPay.getTable_id();
                    Log.i(TAG,"get tableid by order code:"+ table_id);
                }
            }
        }

        // The table comes from the cache; any status above 0 counts as open.
        Table theTable = theGlobalParam.getTableByTableid(table_id);
        if( theTable != null && theTable.getM_tablestatus() > 0){
            //已開台
            int localgroup = theTable.getM_tablegroup();
            List<Table> ls = theGlobalParam.getLsTablesByGroup(localgroup);
            for(Table tbl: ls){
                // Within the table's group, the first table for which getOrderIdValue returns 1
                // supplies the order; if none does, data stays as the empty object.
                int relate_order_ids = theGlobalParam.getOrderIdValue(tbl.getM_tableorderid());
                if( relate_order_ids == 1 ){
                    // A null from sendTableInfo means no order row exists; is_table_open then
                    // stays 0.
                    data = sendTableInfo(tbl.getM_tableorderid(), tbl.getM_tableid(), device_id);
                    if (data != null){
                        is_table_open = 1;
                    }
                    break;
                }
            }
        }else{
            //未開台
            Log.i(TAG, "sendTableNotOpen for waiteraskTableInfo");
            // For a table that is not open, can_open is 1 only when its id is in GlobalParam's
            // allowed list.
            data = new JsonObject();
            boolean isAllow = false;
            List<Integer> allow_tables = theGlobalParam.getLsAllowTables();
            theGlobalParam.showLsAllowTables();
            for (Integer allowid : allow_tables) {
                if (table_id == allowid.intValue()) {
                    isAllow = true;
                    break;
                }
            }
            data.addProperty("table_id", table_id);
            data.addProperty("device_id", device_id);
            data.addProperty("device_ip", device_ip);
            data.addProperty("can_open", isAllow ? 1 : 0);
        }
        //data为空代表未开台
        if (data == null) {
            // Replaces a null result from sendTableInfo with an empty object so the flags below
            // can be added.
            data = new JsonObject();
        }
        data.addProperty("is_table_open", is_table_open);
        Log.i(TAG, "data:" + data.toString());
        // relate_tableid is 0 when the table is not in the cache.
        if(theTable != null){
            data.addProperty("relate_tableid", theTable.getRelate_tableid());
        }else{
            data.addProperty("relate_tableid", 0);
        }
        response.setMethod("MobileAskTableInfo");
        response.setError_msg("Successes");
        response.setError_code(0);
        response.setData("" + data.toString());
        String returnJson = gson.toJson(response);
        Log.i("PHPDB", "returnJson:" + returnJson);
        return returnJson;
    }

    /**
     * Releases a table the device had reserved: the table is put back on the allowed list and
     * removed from that device's table ids; the reply is always success.
     */
    public String MobileCancelOpenTable(String str) {
        JsonObject data = null;
        Log.i("menuOrder", "MobileCancelOpenTable");
        //返回json结构体
        jsonResponse response = new jsonResponse();
        mobileAskTableInfoData mData = gson.fromJson(str, mobileAskTableInfoData.class);
        String device_id = mData.getDevice_id();
        int table_id = mData.getTable_id();
        String device_ip = mData.getDevice_ip();
        Log.i(TAG, "device_id:" + device_id + ";table_id:" + table_id + ";device_ip:" + device_ip);

        List<Integer> ls = new ArrayList<>();
        ls.add(table_id);
        theGlobalParam.appendAllowTable(table_id);
        theGlobalParam.RemoveDictTableIds(device_id, ls);
        data = new JsonObject();
        response.setMethod("MobileCancelOpenTable");
        response.setError_msg("Successes");
        response.setError_code(0);
        response.setData("" + data.toString());
        String returnJson = gson.toJson(response);
        Log.i("PHPDB", "returnJson:" + returnJson);
        return returnJson;
    }

    /**
     * Builds a "tableInfo" order object for orderId with every split line of the order, or returns
     * null when no order row exists. The table must be in the cache.
     */
    public JsonObject sendTableInfo(String orderId, int tableId, String sendToDeviceId){
        // 端对端数据通讯就发送tableinfo到客户端
        Log.i(TAG, "sendTableInfo="+orderId+","+tableId+","+sendToDeviceId);

        Table tbl = theGlobalParam.getTableByTableid(tableId);
        int orderstatus = 0;
        String staffid = "";
        String starttime = "",ordertime = "";
        int discount = 0;
        BigDecimal tips = new BigDecimal(0);
        BigDecimal coupon = new BigDecimal(0);
        int point = 0, personNum,servicediscount;
        JsonObject data = null;
        // Without an order row, null is returned.
        OrderPay op = dbView.querySingleOrderPay(orderId);
        if (op != null) {
            //如果桌台存在OrderId
            personNum = op.getPeople_num();
            starttime = op.getStart_time();
            orderstatus = op.getStatus();
            staffid = op.getUser();
            ordertime = op.getOrder_datetime();
            discount = op.getDiscount();
            tips = op.getTips();
            servicediscount = op.getServicediscount();
            coupon = op.getCoupon();
            point = op.getPoint();

            Log.i(TAG, "orderstatus=" + orderstatus);

            // Each line becomes one JSON object in the detail array.
            List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
            OrderDetail od;
            JsonArray jarr = new JsonArray();
            JsonObject tmpobj;
            for (Iterator<OrderDetail> iterator = ls.iterator(); iterator.hasNext(); ) {
                od = iterator.next();
                String additons = od.getDish_additons(), additionids = od.getDish_addtionids();

                // Null additions and addition ids are sent as "".
                if (od.getDish_additons() == null) additons = "";
                if (od.getDish_addtionids() == null) additionids = "";
                tmpobj = new JsonObject();
                tmpobj.addProperty("orderid", "" + orderId);
                tmpobj.addProperty("deviceid", "" + tableId);
                String dishNameExtString="";
                // For dish id 0 or -1 the dish name is appended, e.g. 0 and "Soup" give "0Soup",
                // the form dealOrderDetail reads back as an off-menu item.
                if(od.getDish_id()==0||od.getDish_id()==-1){
                    dishNameExtString = od.getDish_name();
                }
                Log.i("PHPDB", "dishNameExtString6:"+dishNameExtString);
                tmpobj.addProperty("dishid", od.getDish_id()+dishNameExtString);
                tmpobj.addProperty("number", "" + od.getNumber());
                tmpobj.addProperty("discount", "" + od.getDish_discount());
                tmpobj.addProperty("discount_real", "" + od.getDish_discount_real());
                tmpobj.addProperty("additions", additons);
                tmpobj.addProperty("addtionids", additionids);
                tmpobj.addProperty("memo", od.getDish_memo());
                tmpobj.addProperty("subtotalprice", "" + od.getDish_addition_price());
                tmpobj.addProperty("totalprice", "" + od.getPrice());
                tmpobj.addProperty("printer", od.getDish_printid() + "");
                tmpobj.addProperty("seq", od.getSeq());
                tmpobj.addProperty("status", od.getStatus());
                tmpobj.addProperty("num", od.getNum());
                tmpobj.addProperty("extraPrice", "" + od.getExtra_price());
                tmpobj.addProperty("starttime", od.getStart_time());
                tmpobj.addProperty("ordertime", od.getOrder_datetime() == null ? "" : od.getOrder_datetime());
                tmpobj.addProperty("discount_item", od.getDiscountItem());
                // 加入md5
                tmpobj.addProperty("md5_sign", od.getMd5_sign());
                // 加入套餐信息
                tmpobj.addProperty("dish_price", od.getDish_price());
                tmpobj.addProperty("is_combo", od.getIs_combo());
                tmpobj.addProperty("parent_md5", od.getParent_md5());
                tmpobj.addProperty("category_id", od.getCategory_id());
                jarr.add(tmpobj);
            }

            Log.i(TAG, "sendTableInfo::" + jarr.size());

            String msg = "";

            String method = "tableInfo";

            JsonObject obj = new JsonObject();
            obj.addProperty("orderid", orderId);
            obj.addProperty("deviceid", "" + sendToDeviceId);
            obj.addProperty("tableId", "" + tableId);
            obj.addProperty("todevice", "" + tableId);
            // A missing activation code is sent as "".
            obj.addProperty("code", tbl.getM_activationcode() == null ? msg : tbl.getM_activationcode());
            obj.addProperty("status", tbl.getM_tablestatus());
            obj.addProperty("staffid", staffid);
            obj.addProperty("group", tbl.getM_tablegroup());
            obj.addProperty("number", personNum);
            obj.addProperty("starttime", starttime);
            obj.addProperty("ordertime", ordertime);
            obj.addProperty("orderstatus", orderstatus);
            obj.addProperty("discount", discount);
            obj.addProperty("discount_real", op.getDiscountReal());
            obj.addProperty("discount_type", op.getDiscount_type());
            obj.addProperty("servicediscount", servicediscount);
            obj.addProperty("coupon", coupon);
            obj.addProperty("point", point);
            obj.addProperty("tips", tips);
            // The detail array is embedded as a string, and the whole order object is in turn a
            // string inside data.
            obj.addProperty("detail", jarr.toString());
            obj.addProperty("method", method);
            data = new JsonObject();
            data.addProperty("order", obj.toString());
        }else{
            Log.i(TAG, "op = null set sendTableNotOpen");
        }
        // data holds only the "order" string.
        return data;
    }
    /**
     * Lists every table with status 2 as one text record; the request body must parse as a JSON
     * object but its fields are not used.
     */
    public String getTableInfo(String jsonContent){
        Log.i("menuOrder","getTableInfo start:"+jsonContent);
        jsonResponse jsonResponse1 = new jsonResponse();
        jsonResponse1.setError_msg("Failed");
        jsonResponse1.setError_code(1);

        JsonParser parser = new JsonParser();  //创建json解析器
        // A body that is not a JSON object throws here.
        JsonObject rootjson = parser.parse(jsonContent).getAsJsonObject();
        JsonObject jsonObject;
        JsonObject data = new JsonObject();
        if(rootjson!=null) {
            jsonObject = rootjson.getAsJsonObject();
            Log.i(TAG,"jsonObject:"+jsonObject.toString());
            List<Table> ls = dbView.queryTable();
            String tableStr="";
            for(Table tbl : ls) {
                // Only tables with status 2 are listed.
                if(tbl.getM_tablestatus() == 2) {
                    String groupnames="";
                    // A null group-name list is sent as "0".
                    if(tbl.getM_grouptablenames() == null){
                        groupnames = "0";
                    }else{
                        groupnames = tbl.getM_grouptablenames();
                    }

                    String activationcode="";
                    if(tbl.getM_activationcode()==null){
                        activationcode="";
                    }else{
                        activationcode = tbl.getM_activationcode();
                    }

                    String order_code = "";
                    // Only tables marked is_append with a stored order get an order code; others
                    // send "".
                    if(tbl.getIs_append() == 1) {
                        if (tbl.getM_tableorderid() != null && !tbl.getM_tableorderid().isEmpty()) {
                            OrderPay orderPay = dbView.querySingleOrderPay(tbl.getM_tableorderid());
                            if (orderPay != null) {
                                order_code = orderPay.getOrder_code();
                                Log.i(TAG, "order_code:" + order_code);
                            }
                        }
                    }

                    // Ten fields joined by "=", each record ending in ";", e.g.
                    // "5=2=A100=code=2=0=1=T5=3=;".
                    tableStr += tbl.getM_tableid()+"="+tbl.getM_tablegroup()+"="+tbl.getM_tableorderid() + "=" + activationcode+
                            "="+tbl.getM_orderstatus()+"="+groupnames+"="+tbl.getIs_append()+"="+tbl.getM_tablename() + "=" + tbl.getOrdering() + "=" + order_code +";";

                }
            }

            Log.i(TAG,"tableStr:"+tableStr);
            data.addProperty("info",tableStr);

            jsonResponse1.setError_msg("Successes");
            jsonResponse1.setError_code(0);

        }
        jsonResponse1.setMethod("getTableInfo");
        jsonResponse1.setData(data.toString());

        String returnJson = gson.toJson(jsonResponse1);
        Log.i("PHPDB", "returnJson:" + returnJson);

        return returnJson;

    }

    /**
     * Registers or refreshes the menu device and returns the menu version, printer count, sold-out
     * dish ids and whether fixed cost is forced.
     */
    public String MenuLogin(String jsonContent){
        Log.i("menuOrder","MenuLogin start");
        jsonResponse jsonResponse1 = new jsonResponse();

        menuLoginData mData = gson.fromJson(jsonContent, menuLoginData.class);
        String device_id = mData.getDevice_id();
        String device_name = mData.getDevice_name();
        String device_ip = mData.getDevice_ip();
        int table_id = mData.getTable_id();
        int device_type = mData.getDevice_type();

        Log.i(TAG,"device_id:"+device_id+";device_name:"+device_name+";device_ip:"+device_ip+";table_id"+table_id+";device_type:"+device_type);

        //更新devicelist資料
        DeviceList device = dbView.queryDeviceListBy_deviceid(device_id);
        int login_status = 1;
        String nowTime = theGlobalParam.getNowTime();
        // A new device is stored with the name, table and type it sends; a known one only gets a
        // new login time and online status.
        if(device==null){
            Log.i(TAG, "新增设备资料");
            DeviceList newDevice  = new DeviceList();
            newDevice.setDevice_id(device_id);
            newDevice.setDevice_name(device_name);
            newDevice.setDevice_ip(device_ip);
            newDevice.setTable_id(table_id);
            newDevice.setDevice_type(device_type);
            newDevice.setLogin_time(nowTime);
            newDevice.setOnline_status(login_status);
            dbManager.addDeviceList(newDevice);
        }else{
            Log.i(TAG, "更新设备资料，device_id:"+device_id+";device_id2:"+device.getDevice_id());
            device.setLogin_time(nowTime);
            device.setOnline_status(login_status);
            dbManager.updateDeviceList(device,device_id);
        }

        Log.i(TAG,"send Menuversion");
        //傳回數據給遠程
        JsonObject jsonObject = new JsonObject();
        // Without a version row the version fields are left out.
        Menuversion mv = dbView.getMenuversionDeail();

        if(mv!=null) {
            jsonObject.addProperty("version", mv.getVersion_num());
            jsonObject.addProperty("auto_update", mv.getAuto_update());
            jsonObject.addProperty("is_updated", mv.getIs_updated());
            jsonObject.addProperty("auto_upgrade_app", mv.getAuto_upgrade_app());

            Log.i(TAG, "send Menuversion info=>version:" + mv.getVersion_num()
                    + ";auto_update:" + mv.getAuto_update() + ";is_updated:" + mv.getIs_updated());
        }

        // prnsize is the number of connected printers, 0 when the map is null.
        int prnsize = 0;
        if(theGlobalParam.getPrnList()!=null){
            prnsize = theGlobalParam.getPrnList().size();
        }
        jsonObject.addProperty("prnsize", prnsize);

        Log.i(TAG,"send soldout dish");
        // Sold-out dishes are read in the current language.
        List<Dish> lsDishSoldout = dbView.querySoldoutDish(theGlobalParam.getCurlanguage());
        String soldoutDishIds = "";
        if (lsDishSoldout != null) {
            Log.i(TAG, "lsDishSoldout size:" + lsDishSoldout.size());
            for (Dish dish : lsDishSoldout) {
                Log.i(TAG, "soldout dishid:" + dish.getDish_id() + ";name:" + dish.getDish_name() + ";soldout:" + dish.getSoldout());
                // Ids end with a comma, e.g. "3,7,".
                soldoutDishIds += dish.getDish_id() + ",";
            }
            Log.i(TAG, "soldoutDishIds:" + soldoutDishIds);
        }

        jsonObject.addProperty("soldoutDishIds", soldoutDishIds);

        int is_force = 0;
        // is_force_fixcost is 1 when fixed cost is enabled and at least one fixed-cost item is
        // marked forced.
        int is_fix_cost = theGlobalParam.getUiSet().getFix_cost();
        if(is_fix_cost == 1){
            List<FixCost> fixCostList = dbView.getFixCostList();
            if(fixCostList != null){
                for(FixCost fixCost : fixCostList){
                    if(fixCost.getIs_force() == 1){
                        is_force = 1;
                        break;
                    }
                }
            }
            Log.i(TAG, "is_force:" + is_force);
        }
        jsonObject.addProperty("is_force_fixcost", is_force);

        // The reply method is "onLogin".
        jsonResponse1.setMethod("onLogin");

        jsonResponse1.setError_msg("Successes");
        jsonResponse1.setError_code(0);
        jsonResponse1.setData(jsonObject.toString());

        String returnJson = gson.toJson(jsonResponse1);
        Log.i("PHPDB", "returnJson:" + returnJson);

        return returnJson;

    }

    /**
     * Records a service request on the table's current order and notifies waiters and the host UI.
     * Codes: 101 empty order id, 102 service id not positive, 103 no order on the table.
     */
    public String ServiceCall(String jsonContent){
        Log.i("menuOrder","ServiceCall start");
        jsonResponse jsonResponse1 = new jsonResponse();

        serviceCallData mData = gson.fromJson(jsonContent, serviceCallData.class);
        String device_id = mData.getDevice_id();
        int table_id = mData.getTable_id();
        String order_id = mData.getOrder_id();
        mData.getIp();
        int service_id = mData.getService_id();
        int action_type = mData.getAction_type();
        JsonObject data = new JsonObject();
        // The request's order id must be non-empty, but it is then replaced by the order currently
        // on the table.
        if(order_id!=null && !order_id.isEmpty()) {
            if(service_id>0) {
                order_id = dbView.GetOrderIdByTableId(table_id);

                Log.i(TAG, "order_id:" + order_id);

                if(order_id!=null && !order_id.isEmpty()) {
                    //更新OrderPay callway2
                    String currentDateTime = theGlobalParam.getNowTime();
                    // The service id is stored as the order's call way together with the current
                    // time.
                    dbManager.updateOrderPayCallway2(service_id,order_id,currentDateTime);

                    // Waiters receive a "waiterCall" with the service id as callway.
                    JsonObject obj = new JsonObject();
                    obj.addProperty("deviceid", device_id);
                    obj.addProperty("table_id", table_id);
                    obj.addProperty("callway", service_id);
                    obj.addProperty("directTo", "main");
                    obj.addProperty("method", "waiterCall");

                    //廣播呼叫狀態
                    theGlobalParam.sendDataToWaiter("", obj.toString());
                    Log.i("PHPDB","发送广播到接收器");
                    //更新ui狀態
                    Intent myIntent = new Intent();
                    myIntent.setAction("com.pelmeria.nanohttpd");
                    myIntent.putExtra("method", "ServiceCall");
                    myIntent.putExtra("content", "更新加水的状态");
                    context.sendBroadcast(myIntent);

                    //傳回數據給遠程
                    jsonResponse1.setMethod("ServiceCall");

                    jsonResponse1.setError_msg("Successes");
                    jsonResponse1.setError_code(0);
                    // The success reply carries an empty data object.
                    jsonResponse1.setData(data.toString());

                    String returnJson = gson.toJson(jsonResponse1);
                    Log.i("PHPDB", "returnJson2:" + returnJson);

                    return returnJson;
                }else{
                    jsonResponse1.setMethod("ServiceCall");
                    jsonResponse1.setError_msg("Failed");
                    jsonResponse1.setError_code(103);
                    data.addProperty("msg", "Order ID is not found.");
                    data.addProperty("device_id", device_id);
                    data.addProperty("table_id", table_id);
                    data.addProperty("service_id", service_id);
                    data.addProperty("action_type", action_type);
                    jsonResponse1.setData(data.toString());
                    String returnJson = gson.toJson(jsonResponse1);
                    Log.i("PHPDB", "returnJson:" + returnJson);
                    return returnJson;
                }
            }else{
                jsonResponse1.setMethod("ServiceCall");
                jsonResponse1.setError_msg("Failed");
                jsonResponse1.setError_code(102);
                data.addProperty("msg", "Service ID is empty.");
                data.addProperty("device_id", device_id);
                data.addProperty("table_id", table_id);
                data.addProperty("service_id", service_id);
                data.addProperty("action_type", action_type);
                jsonResponse1.setData(data.toString());
                String returnJson = gson.toJson(jsonResponse1);
                Log.i("PHPDB", "returnJson:" + returnJson);
                return returnJson;
            }
        }else{
            jsonResponse1.setMethod("ServiceCall");
            jsonResponse1.setError_msg("Failed");
            jsonResponse1.setError_code(101);
            data.addProperty("msg", "Order ID is empty.");
            data.addProperty("device_id", device_id);
            data.addProperty("table_id", table_id);
            data.addProperty("service_id", service_id);
            data.addProperty("action_type", action_type);
            jsonResponse1.setData(data.toString());
            String returnJson = gson.toJson(jsonResponse1);
            Log.i("PHPDB", "returnJson:" + returnJson);
            return returnJson;
        }

    }

    /**
     * Marks a water request (call way 7) on the order and tells waiters and the host UI; an
     * unregistered device gets method onWaiterWaterFailed with code 1.
     */
    public String MenuOrderWaiterWater(String jsonContent) {
        Log.i("menuOrder", "MenuOrderWaiterWater start");
        jsonResponse jr1 = new jsonResponse();
        menuOrderWaterData mData = gson.fromJson(jsonContent, menuOrderWaterData.class);
        String devicecode = mData.getDeviceid();
        // Only a registered device can place the call.
        if (dbView.queryDeviceListBy_deviceid(devicecode) != null) {
            String orderid = mData.getOrderid();
            // The order id comes straight from the request.
            dbManager.updateOrderPayCallway(7, orderid);
            RemoteCall rc2 = new RemoteCall("waiterWater");
            rc2.put("deviceid", devicecode);
            rc2.put("directTo", "main");
            rc2.put("method", "waiterWater");
            // Every waiter gets a "waiterWater" call naming the device.
            sendToWaiterList(rc2);

            Log.i("PHPDB", "发送广播到接收器");
            Intent myintent = new Intent();
            myintent.setAction("com.pelmeria.nanohttpd");
            myintent.putExtra("method", "MenuOrderWaiterWater");
            myintent.putExtra("content", "更新加水的状态");
            context.sendBroadcast(myintent);
            jr1.setMethod("onWaiterWaterSuccess");
            jr1.setError_msg("Successes");
            jr1.setError_code(0);
            JsonObject jsonObject = new JsonObject();
            jr1.setData(jsonObject.toString());
            String returnJson2 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson2:" + returnJson2);
            return returnJson2;
        } else {

            jr1.setMethod("onWaiterWaterFailed");
            jr1.setError_msg("Failed");
            jr1.setError_code(1);
            JsonObject jsonObject = new JsonObject();
            jr1.setData(jsonObject.toString());
            String returnJson3 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson3:" + returnJson3);
            return returnJson3;
        }
    }

    /**
     * Marks a waiter call (call way 1) on the order and tells waiters; an unregistered device gets
     * onWaiterFailed with code 1.
     */
    public String MenuOrderWaiterCall(String jsonContent) {
        Log.i("menuOrder", "MenuOrderWaiterCall start");
        jsonResponse jr1 = new jsonResponse();
        menuOrderWaterData mData = gson.fromJson(jsonContent, menuOrderWaterData.class);
        String devicecode = mData.getDeviceid();
        if (dbView.queryDeviceListBy_deviceid(devicecode) != null) {
            String orderid = mData.getOrderid();
            dbManager.updateOrderPayCallway(1, orderid);
            RemoteCall rc2 = new RemoteCall("waiterCall");
            rc2.put("deviceid", devicecode);
            rc2.put("directTo", "main");
            rc2.put("method", "waiterCall");
            sendToWaiterList(rc2);

            Log.i("PHPDB", "发送广播到接收器");
            Intent myintent = new Intent();
            myintent.setAction("com.pelmeria.nanohttpd");
            // The broadcast uses the same UI method name as the water call.
            myintent.putExtra("method", "MenuOrderWaiterWater");
            myintent.putExtra("content", "更新服務的状态");
            context.sendBroadcast(myintent);
            jr1.setMethod("onWaiterSuccess");
            jr1.setError_msg("Successes");
            jr1.setError_code(0);
            JsonObject jsonObject = new JsonObject();
            jr1.setData(jsonObject.toString());
            String returnJson2 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson5:" + returnJson2);
            return returnJson2;
        } else {

            jr1.setMethod("onWaiterFailed");
            jr1.setError_msg("Failed");
            jr1.setError_code(1);
            JsonObject jsonObject = new JsonObject();
            jr1.setData(jsonObject.toString());
            String returnJson3 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson4:" + returnJson3);
            return returnJson3;
        }
    }

    /**
     * Ends a service call by resetting the order's call way to 0 and telling waiters which call
     * way ended.
     */
    public String MenuOrderEndCall(String jsonContent) {
        Log.i("menuOrder", "MenuOrderEndCall start");
        jsonResponse jr1 = new jsonResponse();
        menuOrderWaterData mData = gson.fromJson(jsonContent, menuOrderWaterData.class);
        String devicecode = mData.getDeviceid();
        // callway is echoed in both replies and in the waiter message.
        int callway = mData.getCallway();
        if (dbView.queryDeviceListBy_deviceid(devicecode) != null) {
            String orderid = mData.getOrderid();
            dbManager.updateOrderPayCallway(0, orderid);
            RemoteCall rc2 = new RemoteCall("endCall");
            rc2.put("deviceid", devicecode);
            // The boxed value is put into the call so waiters know which call ended.
            rc2.put("callway", Integer.valueOf(callway));
            rc2.put("directTo", "main");
            rc2.put("method", "endCall");
            sendToWaiterList(rc2);

            Log.i("PHPDB", "发送广播到接收器");
            Intent myintent = new Intent();
            myintent.setAction("com.pelmeria.nanohttpd");
            myintent.putExtra("method", "onEndCall");
            myintent.putExtra("content", "結束服務呼叫");
            context.sendBroadcast(myintent);
            jr1.setMethod("onEndCallSuccess");
            jr1.setError_msg("Successes");
            jr1.setError_code(0);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("callway", callway);
            jr1.setData(jsonObject.toString());
            String returnJson2 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson2:" + returnJson2);
            return returnJson2;
        } else {

            jr1.setMethod("onEndCallFailed");
            jr1.setError_msg("Failed");
            jr1.setError_code(1);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("callway", callway);
            jr1.setData(jsonObject.toString());
            String returnJson3 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson3:" + returnJson3);
            return returnJson3;
        }
    }

    /**
     * Lists the pending service calls with localised names and a hash of each call time that
     * clients can use to tell calls apart.
     */
    public String MobileCallService(String jsonContent) {
        Log.i("menuOrder", "MobileCallService：" + jsonContent);
        jsonResponse jr1 = new jsonResponse();
        JsonObject jsonObject = new JsonObject();
        List<OrderPayService> vc = dbView.getOrderPayService();
        JsonArray jarr = new JsonArray();
        if (vc != null) {
            for (OrderPayService od : vc) {
                JsonObject tmpobj = new JsonObject();
                tmpobj.addProperty("callway", od.getCallway());
                tmpobj.addProperty("table_room", od.getTable_room());
                tmpobj.addProperty("table_name", od.getTable_name());
                // Call way 2 is a bill request and is labelled with the app's own check string
                // instead of the stored name.
                if (od.getCallway() == 2){
                    tmpobj.addProperty("service_name", context.getString(R.string.main_check));  //增加对账的服务项目
                    tmpobj.addProperty("display_status", context.getString(R.string.main_check));  //增加对账的服务项目
                }  else {
                    tmpobj.addProperty("service_name", od.getService_name());
                    tmpobj.addProperty("display_status", od.getDisplay_status());
                }
                // The hash of the call time identifies each call.
                tmpobj.addProperty("service_md5", theGlobalParam.mkMD5(od.getCall_time()));
                jarr.add(tmpobj);
            }
        }
        jr1.setMethod("MobileCallService");
        jr1.setError_msg("Successes");
        jr1.setError_code(0);
        JsonObject jsonObject2 = new JsonObject();
        // The list is embedded as a string along with its size.
        jsonObject2.addProperty("service_list", jarr.toString());
        jsonObject2.addProperty("service_size", jarr.size());
        jr1.setData(jsonObject2.toString());
        String returnJson6 = gson.toJson(jr1);
        Log.i("PHPDB", "returnJson6:" + returnJson6);
        return returnJson6;

    }

    /**
     * Records a bill request (call way 2) with the current time and tells waiters with a
     * "waiterCall"; an unregistered device gets onBillCallFailed with code 1.
     */
    public String MenuOrderBillCall(String jsonContent) {
        Log.i("menuOrder", "MenuOrderWaiterCall start");
        jsonResponse jr1 = new jsonResponse();
        menuOrderWaterData mData = gson.fromJson(jsonContent, menuOrderWaterData.class);
        String devicecode = mData.getDeviceid();
        int table_id = mData.getTable_id();
        if (dbView.queryDeviceListBy_deviceid(devicecode) != null) {
            String orderid = mData.getOrderid();
            // The same call-way field as other service calls, with the time of the request.
            dbManager.updateOrderPayCallway2(2, orderid, theGlobalParam.getNowTime());

            JsonObject rc2 = new JsonObject();
            rc2.addProperty("deviceid", devicecode);
            rc2.addProperty("table_id", table_id);
            rc2.addProperty("callway", 2);   //对账请求使用服务类型2
            rc2.addProperty("directTo", "main");
            rc2.addProperty("method", "waiterCall");
            // Sent as JSON text through GlobalParam.
            theGlobalParam.sendDataToWaiter("", rc2.toString());

            Log.i("PHPDB", "发送广播到接收器");
            Intent myintent = new Intent();
            myintent.setAction("com.pelmeria.nanohttpd");
            myintent.putExtra("method", "ServiceCall");
            myintent.putExtra("content", "更新服務的状态");
            context.sendBroadcast(myintent);
            jr1.setMethod("onBillCallSuccess");
            jr1.setError_msg("Successes");
            jr1.setError_code(0);
            JsonObject jsonObject = new JsonObject();
            jr1.setData(jsonObject.toString());
            String returnJson6 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson6:" + returnJson6);
            return returnJson6;
        } else {

            jr1.setMethod("onBillCallFailed");
            jr1.setError_msg("Failed");
            jr1.setError_code(1);
            JsonObject jsonObject = new JsonObject();
            jr1.setData(jsonObject.toString());
            String returnJson3 = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson7:" + returnJson3);
            return returnJson3;
        }
    }

    /**
     * Returns the table's open order with lines whose status is not 0, or a message when there is
     * no table, order or order row.
     */
    public String MenuOrderAskTableInfo(String jsonContent) {
        Log.i("menuOrder", "MenuOrderAskTableInfo start");
        jsonResponse jr1 = new jsonResponse();
        int responeCode = 1;
        String responeMsg = "Failed";
        int table_is_open = 0;
        JsonObject jsonObject0 = new JsonObject();
        menuOrderTableData mData = gson.fromJson(jsonContent, menuOrderTableData.class);
        // The table id arrives as text and must parse as an int.
        int tableId = Integer.parseInt(mData.getTableId());
        String order_code = mData.getOrder_code();
        String device_id = mData.getDevice_id();

        if (dbView.queryDeviceListBy_deviceid(device_id) == null) {  //设备没注册
            Log.i(TAG, "device is null");
            jr1.setMethod("tableInfo");
            jr1.setError_msg("Failed");
            jr1.setError_code(1032);
            jsonObject0.addProperty("msg", "The device is not exist.");
            jsonObject0.addProperty("device_id", device_id);
            jr1.setData(jsonObject0.toString());
            String returnJson = gson.toJson(jr1);
            Log.i("PHPDB", "returnJson:" + returnJson);
            return returnJson;
        }

        // In order-code mode a matching order supplies the table id; an unknown code fails with
        // 101.
        if (theGlobalParam.getOrder_code_mode() && order_code != null && !order_code.isEmpty()) { //如果是按ORDER_CODE方式，直接修改tableId值
            OrderPay tmpOrderPay = dbView.getOrderPayByOrderCode(order_code);
            if (tmpOrderPay == null) {
                jr1.setMethod("tableInfo");
                jr1.setError_msg(responeMsg);
                jr1.setError_code(101);
                jr1.setData(jsonObject0.toString());
                String returnJson8 = gson.toJson(jr1);
                Log.i("PHPDB", "returnJson8:" + returnJson8);
                return returnJson8;
            } else {
                tableId = tmpOrderPay.getTable_id();
                Log.i(TAG, "get tableid by order code:" + tableId);
            }
        }

        // The table is read from the database, not from the cache.
        Table theTable = dbView.queryTableById(tableId);
        if (theTable != null) {
            Log.i(TAG, "table id" + theTable.getM_tableid() + ";orderid:" + theTable.getM_tableorderid());
            String orderId = theTable.getM_tableorderid();
            if (orderId == null || orderId.isEmpty()) {
                jsonObject0.addProperty("msg", "沒有找到訂單資料。");
                jsonObject0.addProperty("order", "");
            } else {
                // The table counts as open as soon as it holds an order id, even if the order row
                // is missing.
                table_is_open = 1;  //订单存在的话，则显示是营业中
                Table tbl = dbView.queryTableById(tableId);
                OrderPay op = dbView.querySingleOrderPay(orderId);
                BigDecimal coupon = new BigDecimal(0);
                BigDecimal tips = new BigDecimal(0);
                if (op != null) {
                    int personNum = op.getPeople_num();
                    String starttime = op.getStart_time();
                    int orderstatus = op.getStatus();
                    String staffid = op.getUser();
                    String ordertime = op.getOrder_datetime();
                    int discount = op.getDiscount();
                    tips = op.getTips();
                    int servicediscount = op.getServicediscount();
                    coupon = op.getCoupon();
                    int point = op.getPoint();

                    List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
                    JsonArray jarr = new JsonArray();
                    for (OrderDetail od : ls) {
                        Log.i(TAG, "orderdetail status:" + od.getStatus());
                        // Lines with status 0 are left out.
                        if (od.getStatus() == 0) {
                            continue;
                        }

                        String additons;
                        String additionids;
                        if (od.getDish_additons() == null) additons = "";
                        else additons = od.getDish_additons();
                        if (od.getDish_addtionids() == null) additionids = "";
                        else additionids = od.getDish_addtionids();
                        JsonObject tmpobj = new JsonObject();
                        tmpobj.addProperty("orderid", "" + orderId);
                        tmpobj.addProperty("deviceid", "" + tableId);
                        String dishNameExtString = "";
                        // Same dish-id form as sendTableInfo, e.g. 0 and "Soup" give "0Soup".
                        if (od.getDish_id() == 0 || od.getDish_id() == -1) {//沒有電子菜牌時把菜名加入dishid
                            dishNameExtString = od.getDish_name();
                        }
                        Log.i("PHPDB", "dishNameExtString6:" + dishNameExtString);
                        tmpobj.addProperty("dishid", od.getDish_id() + dishNameExtString);
                        tmpobj.addProperty("number", od.getNumber() + "");
                        tmpobj.addProperty("discount", od.getDish_discount() + "");
                        tmpobj.addProperty("discount_real", od.getDish_discount_real() + "");
                        tmpobj.addProperty("additions", additons);
                        tmpobj.addProperty("addtionids", additionids);
                        tmpobj.addProperty("memo", od.getDish_memo());
                        tmpobj.addProperty("subtotalprice", od.getDish_addition_price() + "");
                        tmpobj.addProperty("totalprice", od.getPrice() + "");
                        tmpobj.addProperty("printer", od.getDish_printid() + "");
                        tmpobj.addProperty("seq", od.getSeq());
                        tmpobj.addProperty("status", od.getStatus());
                        tmpobj.addProperty("num", od.getNum());
                        tmpobj.addProperty("extraPrice", od.getExtra_price() + "");
                        tmpobj.addProperty("starttime", od.getStart_time());
                        tmpobj.addProperty("md5_sign", od.getMd5_sign());
                        tmpobj.addProperty("is_combo", od.getIs_combo());
                        tmpobj.addProperty("parent_md5", od.getParent_md5());
                        tmpobj.addProperty("category_id", od.getCategory_id());
                        tmpobj.addProperty("dish_price", od.getDish_price());
                        tmpobj.addProperty("ordertime", (od.getOrder_datetime() == null) ? "" : od.getOrder_datetime());

                        jarr.add(tmpobj);
                    }
                    JsonObject orderObj = new JsonObject();
                    orderObj.addProperty("orderid", orderId);
                    orderObj.addProperty("deviceid", "" + tableId);
                    orderObj.addProperty("tableId", "" + tableId);
                    orderObj.addProperty("todevice", "" + tableId);
                    orderObj.addProperty("code", (tbl.getM_activationcode() == null) ? "" : tbl.getM_activationcode());
                    orderObj.addProperty("status", tbl.getM_tablestatus());
                    orderObj.addProperty("staffid", staffid);
                    orderObj.addProperty("group", tbl.getM_tablegroup());
                    orderObj.addProperty("number", personNum);
                    orderObj.addProperty("starttime", starttime);
                    orderObj.addProperty("ordertime", ordertime);
                    orderObj.addProperty("orderstatus", orderstatus);
                    orderObj.addProperty("discount", discount);
                    orderObj.addProperty("servicediscount", servicediscount);
                    orderObj.addProperty("coupon", coupon);
                    orderObj.addProperty("point", point);
                    orderObj.addProperty("tips", tips);
                    orderObj.addProperty("detail", jarr.toString());
                    orderObj.addProperty("directTo", "main");
                    orderObj.addProperty("method", "tableInfo");
                    // The order object is embedded as a string; only this branch returns success
                    // with code 0.
                    jsonObject0.addProperty("order", orderObj.toString());
                    jsonObject0.addProperty("msg", "");
                    responeMsg = "Successes";
                    responeCode = 0;
                } else {
                    jsonObject0.addProperty("msg", "沒有找到對應的台位。");
                    jsonObject0.addProperty("order", "");
                }
            }
        } else {
            Log.i(TAG, "table is null");
            jsonObject0.addProperty("msg", "沒有找到對應的台位。");
            jsonObject0.addProperty("order", "");
        }
        // table_is_open is added to every reply from this point.
        jsonObject0.addProperty("table_is_open", table_is_open);
        jr1.setMethod("tableInfo");
        jr1.setError_msg(responeMsg);
        jr1.setError_code(responeCode);
        jr1.setData(jsonObject0.toString());
        String returnJson8 = gson.toJson(jr1);
        Log.i("PHPDB", "returnJson8:" + returnJson8);
        return returnJson8;
    }

    /**
     * Order path for menu pads. Refuses all orders while the host is accounting; treats a repeated
     * sign as success with data "continue"; requires a positive table id, an opened table, an
     * order id and an order row. It then writes each new line, notifies devices, bills, prints and
     * replies with the stored order.
     */
    public String MenuOrderMessage(String posParam) {
        Log.i("menuOrder", "MenuOrderMessage start,jsonContent:" + posParam);

        /*如果主机在结账状态，不能下单*/
        if (theGlobalParam.getIsAccounting()) {
            // While accounting is in progress no order is accepted.
            jsonResponse retjson = new jsonResponse();
            retjson.setMethod("OnOrderMessageFail");
            retjson.setError_msg("提交訂單失敗，錯誤信息：主機在結賬，不能再下單。");
            retjson.setError_code(1);
            String returnJson = this.gson.toJson(retjson);
            Log.i("PHPDB", "returnJson1:" + returnJson);
            return returnJson;
        }

        menuOrderData menuOrder_object = gson.fromJson(posParam, menuOrderData.class);
        int tableid = menuOrder_object.getTableId();
        String orderid = menuOrder_object.getOrderId();
        int discount = menuOrder_object.getDiscount();
        BigDecimal tips = menuOrder_object.getTips();
        String staffname = menuOrder_object.getStaffname();

        /*签名校验，重复提交不处理*/
        String md5_sign = menuOrder_object.getMd5_sign();
        Log.i(TAG, "orderpay md5_sign:" + md5_sign);
        // A known sign returns success with "continue", so a resent order is acknowledged without
        // being processed again.
        if (theGlobalParam.checkMd5Sign(md5_sign, theGlobalParam.getTimestamp())) {
            Log.i(TAG, "已经有签名，不运行再提交订单");
            jsonResponse retjson = new jsonResponse();
            retjson.setMethod("OnOrderMessageSuccess");
            retjson.setError_msg("Successes");
            retjson.setError_code(0);
            retjson.setData("continue");
            String returnJson = this.gson.toJson(retjson);
            Log.i("PHPDB", "returnJson1:" + returnJson);
            return returnJson;
        }

        // Cook dishes are parsed before the other checks but only used after them.
        List<menuOrderCookdish> cookdish = gson.fromJson(menuOrder_object.getCookdish(), new TypeToken<List<menuOrderCookdish>>(){}.getType());

        // Table ids of 0 and below are rejected.
        if (tableid <= 0) {
            jsonResponse retjson = new jsonResponse();
            retjson.setMethod("OnOrderMessageFail");
            retjson.setError_msg("提交訂單失敗，錯誤信息：發送的數據沒有包括Tableid.");
            retjson.setError_code(1);
            String returnJson = this.gson.toJson(retjson);
            Log.i("PHPDB", "returnJson1:" + returnJson);
            return returnJson;
        }

        // An order status of 0 or below means the table was never opened.
        int table_order_status = dbView.GetTableOrderStatus(tableid);
        Log.i(TAG, "tableid:" + tableid + ";table_order_status:" + table_order_status);
        if (table_order_status <= 0) {
            //还没有开台，不能下单
            jsonResponse retjson = new jsonResponse();
            retjson.setMethod("OnOrderMessageFail");
            retjson.setError_msg("提交訂單失敗，錯誤信息：當前Table還沒有開台，不能下單。");
            retjson.setError_code(1);
            String returnJson = this.gson.toJson(retjson);
            Log.i("PHPDB", "returnJson1:" + returnJson);
            return returnJson;
        }

        if (orderid == null || orderid.isEmpty()) {
            jsonResponse retjson = new jsonResponse();
            retjson.setMethod("OnOrderMessageFail");
            retjson.setError_msg("提交訂單失敗，錯誤信息：當前傳送的數據沒有包括訂單號數據。");
            retjson.setError_code(1);
            String returnJson = this.gson.toJson(retjson);
            Log.i("PHPDB", "returnJson1:" + returnJson);
            return returnJson;
        }

        // The order row is looked up with querySingleSelfOrderPay here, while the reply below
        // reads it with querySingleOrderPay.
        OrderPay curOrderPay = dbView.querySingleSelfOrderPay(orderid);
        if (curOrderPay == null) {
            jsonResponse retjson = new jsonResponse();
            retjson.setMethod("OnOrderMessageFail");
            retjson.setError_msg("提交訂單失敗，錯誤信息：當前Table還沒有訂單數據，請確認是否已經開台？");
            retjson.setError_code(1);
            String returnJson = this.gson.toJson(retjson);
            Log.i("PHPDB", "returnJson1:" + returnJson);
            return returnJson;
        }

        String sendDevice = menuOrder_object.getDeviceid();
        // The sending device code is passed to dealOrderDetail and as the bill print's device.
        Device theDevice = deviceList.get(sendDevice);

        List<menuOrderDetail> detailDish;

        Log.i("menuOrder", "開始寫入訂單數據");
        // Running sum of the totals of newly added lines.
        BigDecimal normalprice = new BigDecimal(0);
        detailDish = gson.fromJson(menuOrder_object.getDetail(), new TypeToken<List<menuOrderDetail>>(){}.getType());
        if (detailDish.size() > 0) {

            for (menuOrderDetail od : detailDish) {
                /*
                    签名检测：重复提交一样的签名不写入数据库。
                 */
                if (od.getMd5_sign() != null && !od.getMd5_sign().isEmpty()) {
                    // Same recent-sign skip as MobileOrderMessage: a known item sign skips the
                    // item, otherwise the sign is recorded.
                    if (theGlobalParam.checkDishRequest(od.getMd5_sign())) {
                        Log.i(TAG, "已经添加，不需要再添加。");
                        continue;
                    } else {
                        theGlobalParam.setDishRequestList(od.getMd5_sign(), theGlobalParam.getTimestamp());
                    }
                }

                // A line already stored with this sign for the order is reused instead of added.
                OrderDetail odObj = dbView.checkOrderDetailByMd5_sign(orderid, od.getMd5_sign());

                if (odObj == null) {
                    //当前odetail不存在，dealOrderDetail
                    Log.i(TAG, "odObj is null, add new record.");

                    normalprice = normalprice.add(od.getTotalprice());
                    //dealOrderDetail 返回 当前odetail的starttime，seq,num
                    int num_old = od.getNum();

                    OrderDetail orderDetail = dealOrderDetail(od, 0, sendDevice);
                    // Each new line is inserted at once, unlike the batch in MobileOrderMessage,
                    // so the next line's highest-number lookup sees it.
                    dbManager.addOrderDetail(orderDetail);
                    od.setStarttime(orderDetail.getStart_time());
                    od.setSeq(orderDetail.getSeq());
                    od.setNum(orderDetail.getNum());
                    int num_new = orderDetail.getNum();

                    Log.i("PHPDB", "starttime:" + od.getStarttime() + ";seq:" + od.getSeq() + ";num:" + od.getNum());
                    if (cookdish.size() > 0) {
                        for (menuOrderCookdish ck : cookdish) {
                            // Only the first cook dish with the old number is renumbered before
                            // the loop stops.
                            if (ck.getNum() == num_old) {
                                ck.setNum(num_new);
                                break;
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "odObj is not null, read the record.");
                    od.setStarttime(odObj.getStart_time());
                    od.setSeq(odObj.getSeq());
                    od.setNum(odObj.getNum());
                    Log.i("PHPDB", "starttime:" + od.getStarttime() + ";seq:" + od.getSeq() + ";num:" + od.getNum());
                }

            }
        }

        Log.i("menuOrder", "通知其他設備。");
        // KDS screens and menu pads are told to print the order with print way 0.
        RemoteCall objCall = new RemoteCall("PrintOrder");
        objCall.put("deviceid", tableid);
        objCall.put("orderid", orderid);
        objCall.put("printway", 0);
        objCall.put("directTo", "main");
        objCall.put("method", "PrintOrder");

        sendToKdsList(objCall);

        sendToMenuOrderList(objCall);

        // The discount is stored before initBill because initBill reads it from the order row.
        dbManager.updateOrderPay_discount(orderid, discount);

        initBill(orderid, tableid, tips);

        //检查当前设置里面是否需要打印结账单，如果是，打印结账单
        int print_invoice = theGlobalParam.getUiSet().getPrintInvoice();
        Log.i("menuOrder", "print_invoice is :" + print_invoice);
        if (print_invoice == 1) {
            Log.i("menuOrder", "打印賬單。");
            int print_id = menuOrder_object.getPrint_id();
            if (menuOrder_object.getPrint_id() <= 0) {
                print_id = 0;
            }
            Log.i("menuOrder", "MENU發送下單時，打印帳單。print_id:" + print_id);

            // Final copies for use inside the print thread.
            String sendDeviceFinal = sendDevice;
            String orderidFinal = orderid;
            int print_idFinal = print_id;
            new Thread(new Runnable() {
                public void run() {
                    Log.i(TAG, "print in new Thread.");
                    sendToPrintOrderBill(sendDeviceFinal, orderidFinal, print_idFinal);
                }
            }).start();
        }

        Log.i("PHPDB", "通知其他設備更新訂單數據2");

        // Waiters and order pads reload the order.
        sendToAllDeviceUpdateOrderinfo(orderid, tableid, theGlobalParam.getTheAndroidId());

        boolean isquickway = false;

        Log.i("menuOrder", "打印到出品部");

        int print_no_dish = theGlobalParam.getUiSet().getPrintnodish();

        // Printing and the table reset happen only when there are cook dishes.
        if (cookdish.size() > 0) {
            /*
            开始打印
              */
            for (menuOrderCookdish ck : cookdish) {
                Log.i(TAG, "cookdish md5_sign:" + ck.getMd5_sign());
                /*
                    签名检测：重复提交一样的签名不再打印。
                */
                if (ck.getMd5_sign() != null && !ck.getMd5_sign().isEmpty()) {
                    // Cook-dish signs are checked against the same recent list as item signs.
                    if (theGlobalParam.checkDishRequest(ck.getMd5_sign())) {
                        Log.i(TAG, "已经打印，不需要再打印");
                        continue;
                    } else {
                        theGlobalParam.setDishRequestList(ck.getMd5_sign(), theGlobalParam.getTimestamp());
                    }
                }

                int printid = ck.getPrinter_id();
                int personnum = 0;
                String printway = "order";
                // The printer must be known; only printers in mode 1 get the kitchen message, the
                // others are just logged.
                Printer p = theGlobalParam.GetPirnterById(printid);
                int is_single_addition = ck.getIs_single_addition();
                String jsonStr = gson.toJson(ck);

                Log.i("PHPDB", "jsonStr:" + jsonStr);
                JsonObject jsonObj = new JsonObject();
                JsonElement je;
                if(jsonStr != null){
                    je = gson.fromJson(jsonStr, JsonElement.class);
                    jsonObj = je.getAsJsonObject();
                }
                Log.i("PHPDB", "jsonObj:" + jsonObj.toString());
                if (is_single_addition == 1 && print_no_dish == 0) {
                    jsonObj.addProperty("title", "");
                }

                JsonArray cookDishDetail = new JsonArray();
                cookDishDetail.add(jsonObj);

                Log.i("menuOrder", "cookDishDetail:" + cookDishDetail);
                Log.i("menuOrder", "p.getMode():" + p.getMode());
                if (p.getMode() == 1) {
                    theGlobalParam.sendPrintKitchenMessage(""+tableid, printid, printway, menuOrder_object.getCompanyname(), isquickway, menuOrder_object.getTablename(), menuOrder_object.getStaffname(), personnum, cookDishDetail, 0, "");
                } else {
                    Log.i("PHPDB", "p.getMode():" + p.getMode());
                }
                //更新订单明细的状态
                int num = ck.getNum();

                // The line's status is updated even when the printer was not in mode 1.
                dbManager.updateOrderDetail_statusbystatus_bynum(orderid, theGlobalParam.getNowTime(), staffname, num);
            }
            // After printing, the order is marked paid and the table flagged for reset.
            ResetTable(orderid, tableid, menuOrder_object.getStaffname());
        }

        // Recent signs older than 10 timestamp units are dropped here, against 30 in
        // MobileOrderMessage.
        theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp()-10);

        Log.i("PHPDB", "发送广播到接收器");
        // This broadcast goes to the order screen's own action and includes the discount.
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd.orderFragment");
        myIntent.putExtra("method", "MenuOrderMessage");
        myIntent.putExtra("content", "接收menu的訂單數據");
        myIntent.putExtra("discount", menuOrder_object.getDiscount());
        context.sendBroadcast(myIntent);


        // The reply is built from the order row as stored after billing, so it includes the
        // recomputed values.
        OrderPay op = dbView.querySingleOrderPay(orderid);
        JsonObject data = new JsonObject();
        data.addProperty("orderid", op.getOrder_id());
        data.addProperty("deviceid", op.getDeviceId());
        data.addProperty("tableid", op.getTable_id());
        data.addProperty("status", op.getStatus());
        data.addProperty("number", op.getPeople_num());
        data.addProperty("starttime", op.getStart_time());
        data.addProperty("ordertime", op.getOrder_datetime());
        data.addProperty("discount", op.getDiscount());
        data.addProperty("servicediscount", op.getServicediscount());
        data.addProperty("coupon", op.getCoupon());
        data.addProperty("point", op.getPoint());
        data.addProperty("tips", op.getTips());
        data.addProperty("code", "");

        List<OrderDetail> curOrderDetail = dbView.queryOrderDetailById(orderid);

        // All of the order's lines are sent as a Gson-serialised string.
        String jsonStr = gson.toJson(curOrderDetail);
        data.addProperty("detail", jsonStr);

        Log.i("PHPDB", "data json:" + data.toString());

        jsonResponse retjson = new jsonResponse();
        retjson.setMethod("OnOrderMessageSuccess");
        retjson.setError_msg("Successes");
        retjson.setError_code(0);
        retjson.setData(data.toString());
        String returnJson = this.gson.toJson(retjson);
        Log.i("PHPDB", "returnJson2:" + returnJson);
        return returnJson;
    }

    /**
     * Sends the given order lines as one "OrderMessage" to every waiter and to the table's own
     * device; an empty list sends nothing.
     */
    public void sendOrderMessage(List<menuOrderDetail> orderDetails, int discount, BigDecimal tips, String orderid, int tableid) {
        JsonArray jarr = new JsonArray();
        if (orderDetails.size() > 0) {
            for (menuOrderDetail od : orderDetails) {
                // Each line is serialised and reparsed so it can be placed in a JsonArray.
                String jsonStr = gson.toJson(od);
                JsonObject jsonObj = new JsonObject();
                JsonElement je = gson.fromJson(jsonStr, JsonElement.class);
                jsonObj = je.getAsJsonObject();
                Log.i("PHPDB", "starttime2:" + od.getStarttime() + ";seq:" + od.getSeq() + ";num:" + od.getNum());
                if (jsonObj != null) {
                    jarr.add(jsonObj);
                }
            }
            Log.i("PHPDB", "jarr:" + jarr.toString());

            RemoteCall objCall = new RemoteCall("OrderMessage");
            objCall.put("tableId", tableid);
            objCall.put("orderId", orderid);
            objCall.put("discount", discount);
            objCall.put("tips", tips);
            objCall.put("detail", jarr);
            objCall.put("directTo", "main");

            sendToWaiterList(objCall);

            //同时发送给该桌的设备
            String devicecode = "" + tableid;
            // The table's own device is keyed by the table id as text.
            if (deviceList.containsKey(devicecode)) {
                Device w2 = deviceList.get(devicecode);
                w2.getTcpClient().send(objCall);
            }
        }
    }

	/**
	 * Builds a bill for orderid from its stored order row and lines plus company and UI settings,
	 * and sends it to the chosen printer through GlobalParam.
	 */
	public    void 				sendToPrintOrderBill(String deviceId,String orderid,int print_id)
	{
		Log.i("PHPDB","sendToPrintOrderBill");
		//print order bill
		int pid=print_id;
		// A print_id below 1 falls back to the main printer's id.
		if(pid<1)
			pid=theGlobalParam.getMainPrinter().getPrinter_id();
		// The main printer must exist; its type is only logged.
		String s=theGlobalParam.getMainPrinter().getPrinter_type();
		if(s.equals("Raster"))
		{
			s = "Raster";
		}
		else
		if(s.equals("Line"))
		{
			s = "Line";
		}

		Log.i("PHPDB","commandType:"+s+";PID:"+pid+";orderid:"+orderid);

		// Nothing is printed unless the resolved printer id is positive and orderid is non-null.
		if(pid>0 && orderid!=null)
		{
			Log.i("PHPDB","going to print bill.");
			String way="bill";
			JsonObject Jo=new JsonObject();
			JsonArray Ja=new JsonArray();
			// printnumber is passed on so the print layer knows how many copies to make.
			int printnumber=theGlobalParam.getPrintnumber();

			// The order row must exist, since its discount and totals are read for each line and
			// for the bill.
			OrderPay curOrderPay=dbView.querySingleOrderPay(orderid);
			List<OrderDetail> odlist=dbView.queryOrderDetailById(orderid);
			BigDecimal totalprice=new BigDecimal(0);
			for(int i=0;i<odlist.size();i++)
			{
				JsonObject jo=new JsonObject();
				OrderDetail Od=odlist.get(i);
				int Pcs=Od.getNumber();
				String Dish=Od.getDish_name();

				boolean isDiscount=false;
				// A discount below 100 means the order is paid at a reduced percentage. Only then
				// do items flagged "Yes" get the discount-item suffix.
				if(curOrderPay.getDiscount()<100)
					isDiscount=true;
				if(Od.getDiscountItem()!=null)
					if(Od.getDiscountItem().equals("Yes") && isDiscount)
					{
						Dish=Dish+context.getString(R.string.order_detail_discount_item);
					}
				jo.addProperty("title",Dish);
				// Line total is (dish price + addition price + extra price) × quantity. For
				// example, (10.00 + 1.50 + 0.50) × 2 = 24.00. totalprice sums these lines only,
				// without service charge, tax, tips or discount.
				BigDecimal total=Od.getDish_price().add(Od.getDish_addition_price()).add(Od.getExtra_price()).multiply(new BigDecimal(Od.getNumber()));
				totalprice = totalprice.add(total);
				jo.addProperty("total",""+total);
				jo.addProperty("Pcs",""+Pcs);
				String addtions=Od.getDish_additons();
				// The literal text "null" counts as no additions. When the first ';' segment is a
				// "key=value" pair with a non-empty value, the whole string is replaced by that
				// value's print content; otherwise the raw string is printed.
				if(addtions==null || addtions.equals("") || addtions.equals("null"))
					addtions="";
				else
				{
					String[] aarr=addtions.split(";");
					if(aarr[0].contains("="))
					{
						String abarr[]=aarr[0].split("=");
						if(abarr.length==2)
						{
							if(!abarr[1].equals(""))
							{
								addtions = theGlobalParam.getAddtionPrintContent(abarr[1]);
								Log.i(TAG, "addtions:" + addtions);
							}
						}
					}
				}
				jo.addProperty("addtions",addtions);


				String memos;
                // Prefixing "" turns a null memo into "null", so these two checks also cover null.
                if(((""+Od.getDish_memo()).equals("")) || ((""+Od.getDish_memo()).equals("null")))
                    memos="";
                else
                    memos="("+Od.getDish_memo()+")";
				jo.addProperty("memos",memos);
				Ja.add(jo);
			}
			Log.i(TAG,"getTotal_price is:"+totalprice);

			Jo.addProperty("isquick",false);

			// Company name, city, address and phone go onto the bill header.
			Company company=theGlobalParam.getMycompany();
			String abnStr=company.getAbn();
			String dollarSign=company.getCurrency();

			// The company ABN must be non-null. A non-empty ABN gets its own line, padded after
			// the label.
			if(abnStr.isEmpty() || abnStr.length()==0)
				abnStr="";
			else
				abnStr="\nABN"+UtilHelper.genSpaceChar("ABN ")+abnStr;

			Jo.addProperty("abn",abnStr);
			String companyname=company.getName();

			Jo.addProperty("company",companyname);
			Jo.addProperty("city",company.getCity());
			Jo.addProperty("address",company.getAddress());
			Jo.addProperty("phone",company.getTelephone());

			// The table id also selects the printed table name below.
			int tableId= curOrderPay.getTable_id();
			Jo.addProperty("orderid",""+orderid);

			String personnumber=""+curOrderPay.getPeople_num();
			Jo.addProperty("personnumber",personnumber);

			String paytypeStr= curOrderPay.getPayway();
			Jo.addProperty("payway",paytypeStr);

			String staffName =curOrderPay.getUser();
			if(staffName==null)
				staffName="";
			Jo.addProperty("staff",staffName);
			String tablename = theGlobalParam.getTableNameByTableId(tableId);
			// A table id with no known name is printed as the takeaway label followed by the id.
			if (tablename == null) {
				// app strings are not in the system resources, so read them through the context
				tablename = context.
								getString(R.string.billtitle_takeaway) +
								tableId;
			}
			Jo.addProperty("tablename",tablename);

			// The bill is always sent as unsplit, split way 0.
			int split_way=0;
			Jo.addProperty("printway",split_way);

			// Service charge, tax and tips are the stored values written by initBill.
			BigDecimal serviceCharge= curOrderPay.getService_charge();
			Log.i(TAG, "serviceCharge："+serviceCharge);

			BigDecimal vat = curOrderPay.getTax();

			BigDecimal tip= curOrderPay.getTips();
			Log.i("PHPDB1", "稅："+vat+"小費："+tip );

			BigDecimal discount=new BigDecimal(curOrderPay.getDiscount());

			Jo.addProperty("splitway",0);//default.

			Jo.addProperty("splittotal","");
			Jo.addProperty("takeaddress","");
			Jo.addProperty("takephone","");
			Jo.addProperty("takeaway",0);
			// showservice tells the printer whether to show the service charge line.
			int showservice=theGlobalParam.getUiSet().getServicecharge();
			Jo.addProperty("showservice",showservice);

			// Money fields are the currency symbol followed by BigDecimal's string form, with no
			// rounding applied here.
			Jo.addProperty("tax",dollarSign+vat);
			Jo.addProperty("totalprice",dollarSign+totalprice);
			Jo.addProperty("servicecharge",dollarSign+serviceCharge);
			Jo.addProperty("tips",dollarSign+tip);
			Jo.addProperty("promot",theGlobalParam.getUiSet().getPromot_text());// In uiSet
			int promot_size=theGlobalParam.getUiSet().getPromot_text_size();
			Jo.addProperty("promot_size",promot_size);
            int print_barcode=theGlobalParam.getUiSet().getPrint_Barcode();
            Jo.addProperty("print_barcode",print_barcode);
			String print_modifier = theGlobalParam.getUiSet().getPrint_modifier();
			Jo.addProperty("print_modifier",print_modifier);
			Log.i("PHPDB","the print_modifier val is:"+print_modifier);

			String print_final_modifier = theGlobalParam.getUiSet().getPrint_final_modifier();
			Jo.addProperty("print_final_modifier",print_final_modifier);
			Log.i("PHPDB","the print_final_modifier val is:"+print_final_modifier);
			// These two repeat the values set above; JsonObject keeps only the last value for a
			// key.
			Jo.addProperty("print_modifier",print_modifier);
			Jo.addProperty("print_final_modifier",print_final_modifier);


			Jo.addProperty("isquick",false);

			// Amount due and change are printed as stored on the order.
			BigDecimal gathering= curOrderPay.getTotal_due();
			Jo.addProperty("gathing",dollarSign+gathering);
			BigDecimal oddChange= curOrderPay.getChange();
			Jo.addProperty("change",dollarSign+oddChange);
			Log.i("PHPDB1","收據的所有基本數據是:"+Jo.toString());
			//discount
			BigDecimal tmpdiscountprice= curOrderPay.getDiscount_value();
			Jo.addProperty("discount",dollarSign + tmpdiscountprice);
			// intdiscount is the percentage taken off. For example, a discount of 85 prints "15".
			Jo.addProperty("intdiscount",""+(100-curOrderPay.getDiscount()));

			// The printed total is initBill's last price, including service, tax and tips.
			BigDecimal lastPrice= curOrderPay.getLast_value();
			Jo.addProperty("total",dollarSign + lastPrice);
			// The bill goes out with print way "bill", the copy count and split way 0.
			theGlobalParam.sendPrintBillMessage(deviceId,pid,way,Jo,Ja,printnumber,split_way);
		}


	}


	/**
	 * Sends the call to every connected waiter over its TCP client.
	 */
	public    void sendToWaiterList(RemoteCall call) {
		Log.i("PHPDB", "sendToWaiterList size:" + waiterList.size());
		for (Map.Entry<String, Waiter> entryUser : waiterList.entrySet()) {
			Waiter w = entryUser.getValue();
			Log.i("PHPDB", "W->" + w.getDeviceCode());
			w.getTcpClient().send(call);
		}
	}

	/**
	 * Sends the call to every connected order pad.
	 */
	public    void sendToOrdList(RemoteCall call) {
		Log.i("PHPDB", "sendToOrdList size:" + odeList.size());
		for (Map.Entry<String, OrderElem> entryUser : odeList.entrySet()) {
			OrderElem p = entryUser.getValue();
			Log.i("PHPDB", "p->" + p.getDeviceCode());
			p.getTcpClient().send(call);
		}
	}
	/**
	 * The device matching did, compared case-insensitively, is skipped, so the sender does not
	 * receive its own call.
	 */
	public    void sendToWaiterList(RemoteCall call, String did) {

		// Sends to every waiter except the one whose code matches did.
		for (Map.Entry<String, Waiter> entryUser : waiterList.entrySet()) {
			Waiter w = entryUser.getValue();
			if (w.getDeviceCode().equalsIgnoreCase(did)) {
				Log.i("menuOrder", did + " has passed");
				continue;
			}
			w.getTcpClient().send(call);
		}
	}


	/**
	 * Tells waiters and order pads to reload orderId on tableId; deviceid names the sender.
	 */
	public    void sendToAllDeviceUpdateOrderinfo(String  orderId,int tableId,String deviceid)
	{
		// Final copies so the background thread can read the arguments.
		final String mdeviceid=deviceid;
		final String morderId=orderId;
		final int mtableId=tableId;
		Log.i(TAG, "send to all waiter to update order info: orderId:" + morderId + ";tableId:" + mtableId + ";sendMethod:updateOrderInfo;deviceid:" + mdeviceid);

		// Sends on a new thread so the caller does not wait on the network. An exception ends this
		// run, so if a waiter send fails, the order pads are not sent to.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					RemoteCall call = new RemoteCall("updateOrderInfo");
					call.put("orderId", morderId);
					call.put("tableId", mtableId);
					call.put("deviceid", mdeviceid);

					sendToWaiterList(call);//send to mobile
					Log.i(TAG, "send to all mobile.");
					sendToOrdList(call);					//send to ordpad;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();

	}
    /**
     * Sends the call to every connected KDS screen.
     */
    public    void sendToKdsList(RemoteCall call) {
        Log.i("PHPDB", "sendToKdsList,kdsList size:" + kdsList.size());
        for (Map.Entry<String, Kds> entryUser : kdsList.entrySet()) {
            Kds w = entryUser.getValue();
            w.getTcpClient().send(call);
        }
    }
	/**
	 * Sends the call to every connected menu pad.
	 */
	public    void sendToMenuOrderList(RemoteCall call) {
		Log.i("PHPDB", "sendToMenuOrderList In Http");
		for (Map.Entry<String, MenuOrder> entryUser : menuList.entrySet()) {

			Log.i(TAG, "send to menu");
			MenuOrder m = entryUser.getValue();
			m.getTcpClient().send(call);
		}
	}
	/**
	 * Builds an OrderDetail from the incoming item and queues one system-log line. Nothing here
	 * writes the detail to the database.
	 */
	private OrderDetail dealOrderDetail(menuOrderDetail orderDetail,int way,String opdevice)
	{
		//initialize data
		String dishStr=""+orderDetail.getDishid();
		// dishId stays 0 for an off-menu item.
		int dishId=0;
		String dishName;
		BigDecimal dishPrice=new BigDecimal(0);

		// The quantity is taken as sent; an off-menu item needs it non-zero.
		int choosedDishNum=orderDetail.getNumber();
		BigDecimal totalprice = orderDetail.getTotalprice();
		String discountItem;
		long startTime=System.currentTimeMillis();
		long endTime = System.currentTimeMillis();

		// A dish id beginning with "0" marks an item not in the menu: the rest of the string is
		// its name, and the unit price is the line total divided by the quantity. For example,
		// "0Soup" with total 12.00 and number 3 gives 4.00. The quotient is rounded half-up to the
		// price scale; a zero quantity throws ArithmeticException.
		if(dishStr.startsWith("0"))// maybe 0 exists at head
		{
			dishName=dishStr.substring(1);
			dishPrice=totalprice.divide(new BigDecimal(choosedDishNum), priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
			discountItem = "No";
		}
		else
		{
			// Any other dish id must parse as an int, or NumberFormatException is thrown. Name,
			// price and discount flag then come from the cached dish.
			dishId=Integer.parseInt(dishStr);
			Dish dish=theGlobalParam.getDishByDishid(dishId);
			dishName=dish.getDish_name();
			dishPrice=dish.getDish_price();
			discountItem = dish.getDiscountItem();
		}
		Log.i("menuOrder","dealOrderDetail 1 ::"+dishName+","+dishPrice);

		// The order id comes from the item itself, not the enclosing request.
		String orderId=orderDetail.getOrderid();
		int printerid=orderDetail.getPrinter();

		BigDecimal subdishTotalPrice=orderDetail.getSubtotalprice();
		BigDecimal extraPrice=orderDetail.getExtraPrice();
		String staffname=orderDetail.getStaff();
		String dishMemo=orderDetail.getMemo();
		String subInfo=orderDetail.getAdditions();
		String addtionids = orderDetail.getAddtionids();
		// The discount percentage is copied from the item as given.
		int dishDisscount=orderDetail.getDiscount();


		// seq is random in 0..8,999,999, so two details can get the same value.
		int seq=(int)(Math. random()*9000000);
		// The status is taken from the client.
		int status=orderDetail.getStatus();

		// The item's sign is stored on the line, which lets later requests find it with
		// checkOrderDetailByMd5_sign.
		String md5_sign= orderDetail.getMd5_sign();
		Log.i(TAG, "md5_sign:"+md5_sign);

		//generate orderdetail object;
		OrderDetail	od=new OrderDetail();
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
		od.setDiscountItem(discountItem);
		od.setMd5_sign(md5_sign);

		od.setStaffid(staffname);

		// start_time is the current time (format: yyyy-MM-dd HH:mm:ss)
		Date curDate = new Date(System.currentTimeMillis());
		// The start time uses the device's default time zone.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String starttime = sdf2.format(curDate);
		od.setStart_time(starttime);
		endTime=System.currentTimeMillis();
		Log.i("PHPDB", "initData->Request md5:" + request_md5 +
						";use time:" + (endTime - startTime) + "ms");

		// One log line per item is queued: order id, dish id, name, total and additions joined by
		// ';', with the operating device.
		SystemLogSqlArr.add(UtilHelper.GenSystemLogString("Order item",
						orderId + ";"
						+ dishId + ";"
						+ dishName + ";"
						+ totalprice + ";"
						+ subInfo, opdevice, ""));


		long startTime1=System.currentTimeMillis();
		// num is the order's current maximum detail number read from the database, stored as-is.
		int num=dbView.GetMaxOrderDetailNum(orderId);
		endTime= System.currentTimeMillis();
		Log.i("PHPDB", "GetMaxOrderDetailNum->Request md5:" + request_md5 +
						";use time:" + (endTime - startTime1) + "ms");

		// The line takes the stored maximum unchanged, so callers rely on their own renumbering of
		// cook dishes.
		od.setNum(num);
		// way only changes logging; the same detail is returned either way.
		if (way==1){
			// returned without logging
		}
		else //other ways return
		{
			Log.i("menuOrder","Succ to append od");
		}
		return od;
	}
}
