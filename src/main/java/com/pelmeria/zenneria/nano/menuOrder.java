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

public class menuOrder {

    final String logTag = "menuOrder";
    private GlobalParam theGlobalParam;

    private String TAG = "menuOrder";
    private Context context;
    private Map<String, Device> deviceList;
    private Map<String, Kds> kdsList = Collections.synchronizedMap(new HashMap<String, Kds>());
    private Map<String, Waiter> waiterList = Collections.synchronizedMap(new HashMap<String, Waiter>());
    private Map<String, OrderElem> odeList = Collections.synchronizedMap(new HashMap<String, OrderElem>());
    private Map<String, MenuOrder> menuList = Collections.synchronizedMap(new HashMap<String, MenuOrder>());
    private Map<String, Printer> prnList = Collections.synchronizedMap(new HashMap<String, Printer>());
    private Gson gson = new Gson();
    private DBView dbView;
    private DBManager dbManager;
    private DataDealHelper theDataDealHelper;
    private ArrayList<String> SystemLogSqlArr = new ArrayList<String>();
    private ArrayList<OrderDetail> OrderDetailArr = new ArrayList<OrderDetail>();

    private String request_md5;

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
        tableLoginData mData = gson.fromJson(jsonContent, tableLoginData.class);
        device_id = mData.getDevice_id();
        device_ip = mData.getDevice_ip();

        Log.i(TAG, "device_id:" + device_id + ";device_ip:" + device_ip);

        // 抓取裝置
        DeviceList device = dbView.queryDeviceListBy_deviceid(device_id);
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
        dbManager.updateUisetCodes("table_printer", "" + printer_id);
        Uiset uiset = dbView.queryUiset();
        theGlobalParam.setUiSet(uiset);

        Log.i(TAG, "table_printer:" + theGlobalParam.getUiSet().getTable_printer());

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
        thetable.setIs_append(1);// 设置为加单
        thetable.setRelate_tableid(0);
        tableList.add(thetable);
        dbManager.addMyTable(tableList);
        // 在更新table 資料
        theGlobalParam.setLsTableInfo(dbView.queryTable());
        // 発出訊息
        if (peopleNum <= 0) {
            peopleNum = 1;
        }
        String activecode = "";
        String staffname = "";
        boolean fix_cost = false;
        SendOpenTableMessage(peopleNum, tableId, activecode, staffname, fix_cost);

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

    public void SendOpenTableMessage(int peopleNum, int tableId, String activecode, String uid, boolean fix_cost) {

        Log.i(TAG, "SendOpenTableMessage:" + uid);
        String deviceids = "" + tableId;

        openTableResult otr = theDataDealHelper.OpenTable("POS", deviceids, activecode, peopleNum, uid, theGlobalParam.getUiSet().getTable_printer(), true);

        if (otr == null) {
            Log.i(TAG, "otr is null");
            return;
        }

        String orderId = otr.getOrderId();
        Log.i(TAG, "orderId:" + orderId);

        if (fix_cost) {
            Log.i(TAG, "\u52a0\u5165\u56fa\u5b9a\u8cbb\u7528");
            addFixCostOrderDetail(orderId, peopleNum);
        }
        int groupId = otr.getGroupid();

        Log.i(TAG, "groupId:" + groupId);

        String roomname = theGlobalParam.getRoomNameByTableid(otr.getTableId());
        JsonObject json = new JsonObject();
        json.addProperty("deviceroom", roomname);
        json.addProperty("number", peopleNum);
        Table curTable = dbView.queryTableById(otr.getTableId());
        sendOpen2(json, "" + otr.getGroupid(), activecode, otr.getOrderId(), uid, 1, curTable, 0);
    }

    public void sendOpen2(JsonObject json, String groupid, String activecode, String orderid, String staffid, int is_append, Table table, int is_waiter) {
        Log.i(TAG, "sendOpen2:" + json.toString());
        int newTableId = table.getM_tableid();
        RemoteCall call = new RemoteCall("openTable");
        call.put("deviceroom", "" + json.get("deviceroom").getAsString());
        String deviceid = "" + newTableId;
        call.put("deviceid", deviceid);
        call.put("deviceids", newTableId + ",");
        call.put("group", groupid);
        call.put("orderid", orderid);
        call.put("uid", staffid);
        call.put("code", activecode);
        String number = json.get("number").getAsString();
        call.put("number", number);
        call.put("is_waiter", is_waiter);
        call.put("is_append", is_append);
        call.put("tableId", table.getM_tableid());
        call.put("tableName", table.getM_tablename());
        call.put("roomId", table.getM_roomid());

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
        sendToWaiterList(call);
        sendToKdsList(call);
        sendActivecode(deviceid, activecode, orderid, Integer.parseInt(number));
    }

    public void sendActivecode(final String devicecode, final String code, final String orderid, final int number) {
        Log.i(TAG, "sendActivecode");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Device d = deviceList.get(devicecode);
                    if (d == null)
                        return;
                    Log.i("sendActivecode", devicecode + "[" + code + "]" + number);
                    RemoteCall call = new RemoteCall("onActive");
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
}
