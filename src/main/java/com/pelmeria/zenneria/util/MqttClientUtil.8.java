package com.pelmeria.zenneria.util;

import android.util.Log;

import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonObject;
import com.zenneria.model.DeviceList;
import com.zenneria.model.Dish;
import com.zenneria.model.FixCost;
import com.zenneria.model.Menuversion;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Room;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MqttClientUtil {
    private String TAG = "MqttClientUtil";
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private DBView dbView;
    private DataDealHelper theDataDealHelper;


    private mqttService mService;
    MainActivity mainActivity;

    public void openTable(JsonObject json) {
        Log.i(TAG, "openTable:" + json.toString());
        getJsonString(json, "device_id");
        getJsonString(json, "device_ip");
        String opdeviceid = json.get("deviceid").getAsString();
        String activecode = json.get("code").getAsString();
        int peopleNum = json.get("number").getAsInt();
        String staffid = json.get("uid").getAsString();
        String deviceids = json.get("deviceids").getAsString();

        getJsonString(json, "androidId");
        boolean fix_cost = false;
        int fixCostValue = getJsonInt(json, "fix_cost");
        if (fixCostValue == 1) {
            fix_cost = true;
        }
        Log.i(TAG, "fix_cost:" + fix_cost);

        int is_order_code = this.getJsonInt(json, "is_order_code");
        Log.i(TAG, "is_order_code:" + is_order_code);

        String tableName = this.getJsonString(json, "tableName");
        int is_append = this.getJsonInt(json, "is_append");  // 是否为追单
        if (is_append == 1 || is_order_code == 1) {
            // 追单时，桌位名传进来 tableName
            Log.i(TAG, "tableName:" + tableName);
            // 初始化桌台
            int tableId = dbView.getMaxTableId() + 1;  // 使用最大的 tableid+1为新增的 tableId
            List<Room> lsRoom = dbView.queryRoom();
            int ordering = dbView.getMaxTableOrdering() + 1;    // 使用最大的 ordering+1
            String roomName = "";
            int roomId = 0;

            for (Room room : lsRoom) {
                roomName = room.getRoom_name();
                roomId = room.getRoom_id();

                // 我们只需要取第一笔区域数据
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
            thetable.setIs_append(1); // 1为客自助追单
            thetable.setRelate_tableid(0);
            tableList.add(thetable);
            dbManager.addMyTable(tableList);

            theGlobalParam.setLsTableInfo(dbView.queryTable()); // 設置桌台列表到全局性的桌台變量中

            opdeviceid = "" + tableId;
            deviceids = tableId + ",";
        }


        List<Table> lsTableInfo = theGlobalParam.getLsTableInfo();
        Log.i(TAG, "lsTableInfo size:" + lsTableInfo.size());
        if (lsTableInfo == null || lsTableInfo.size() == 0)
            return; // 桌位都不存在，不做后面的开桌动作
        boolean is_print_ordercode = false;
        if (is_order_code == 1)
            is_print_ordercode = true;
        openTableResult otr = theDataDealHelper.OpenTable(opdeviceid, deviceids, activecode, peopleNum, staffid, 0, is_print_ordercode);
        Log.i(TAG, "deviceids:" + deviceids);
        int curgroupid = otr.getGroupid();
        if (otr == null || otr.getOrderId() == null || otr.getOrderId().isEmpty()) {
            String[] idStrings = deviceids.split(",");
            for (int i = 0; i < idStrings.length; i++) {
                theGlobalParam.appendAllowTable(Integer.parseInt(idStrings[i]));
            }
            sendOpenFailed(json);

        } else {
            Log.i(TAG, "OrderId:" + otr.getOrderId());
            if (is_append == 1) {
                Table curTable = dbView.queryTableById(otr.getTableId());
                Log.i(TAG, "curTable:" + otr.getTableId());
                sendOpen2(json, "" + curgroupid, activecode, otr.getOrderId(), staffid, is_append, curTable, 1);
            } else {
                sendOpen(json, "" + curgroupid, activecode, otr.getOrderId(), staffid, 1);
            }
            //加入固定費用
            if (fix_cost) {
                Log.i(TAG, "加入固定費用");
                addFixCostOrderDetail(otr.getOrderId(), peopleNum);
            }


            Log.i(TAG, "opentable::" + curgroupid + ",," + theGlobalParam.getCurGroupId());

            if (theGlobalParam.getFrontway() == 1 && mService != null && mainActivity != null) {
                mainActivity.openTable(json);
            } else {
                Log.i(TAG, "mService and activity is null");
            }
        }
    }

    public void sendOpenFailed(JsonObject jsonObject) {
        Log.i(TAG, "sendOpenFailed:" + jsonObject.toString());
        String androidId = getJsonString(jsonObject, "androidId");
        JsonObject json = new JsonObject();
        json.addProperty("deviceroom", jsonObject.get("deviceroom").getAsString());
        String deviceid = jsonObject.get("deviceid").getAsString();
        json.addProperty("deviceid", deviceid);
        json.addProperty("androidId", androidId);
        json.addProperty("deviceids", jsonObject.get("deviceids").getAsString());
        json.addProperty("directTo", "main");
        json.addProperty("method", "onOpenTableFailed");
        Log.i(TAG, "json:" + json.toString());
        this.sendToMqtt(json);
    }

    public void addFixCostOrderDetail(String orderId, int person_num) {
        Log.i(TAG, "addFixCostOrderDetail,orderId:" + orderId + ";person_num:" + person_num);
        List<FixCost> fixCostList = dbView.getFixCostList();
        if (fixCostList == null)
            return;
        for (FixCost fixCost : fixCostList) {
            int seq = (int) (Math.random() * 9000000);
            int dish_id = fixCost.getDish_id();
            // 取菜品
            Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), dish_id);
            // 取到数量
            int orderNumber = 1;
            if (fixCost.getCost_type() == 1)
                orderNumber = person_num;   // 如果是顾客计费
            BigDecimal totalprice = dish.getDish_price().multiply(new BigDecimal(orderNumber));
            Log.i(TAG, "orderNumber:" + orderNumber + ";totalprice:" + totalprice);

            // 先初始化菜品加入的字段
            OrderDetail od = new OrderDetail();
            od.setSeq(seq); //每条记录的seq
            od.setDish_id(dish_id);
            od.setOrder_id(orderId); //获取从后台传过来的订单ID
            od.setStatus(0);
            // 从菜品表里取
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
            od.setStatus(-1);  //特殊菜品 status
            od.setIs_fixcost(1);    // 代表固定费用
            //    采用当前时间戳来作为 start_time
            Date curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String starttime = sdf2.format(curDate);
            od.setStart_time(starttime);
            //当前签名值
            int randStr = theGlobalParam.getRandNumber();
            String md5_sign_str = od.getOrder_id() + od.getDish_id() + starttime + randStr;
            String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
            od.setMd5_sign(md5_sign);    // 验证信息

            dbManager.addOrderDetail(od);
        }
    }

    public void sendOpen2(JsonObject json, String groupid, String activecode, String orderid, String staffid, int is_append, Table table, int is_waiter) {
        Log.i(TAG, "sendOpen2:" + json.toString());


        int newTableId = table.getM_tableid();
        String order_code = "";
        if (is_append == 1 && orderid != null && !orderid.isEmpty()) {
            OrderPay orderPay = dbView.querySingleOrderPay(orderid);
            if (orderPay != null)
                order_code = orderPay.getOrder_code();
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceroom", "" + json.get("deviceroom").getAsString());

        String deviceid = "" + newTableId;
        jsonObject.addProperty("deviceid", deviceid);
        jsonObject.addProperty("deviceids", newTableId + ",");
        jsonObject.addProperty("group", groupid);
        jsonObject.addProperty("orderid", orderid);
        jsonObject.addProperty("uid", staffid);
        jsonObject.addProperty("code", activecode);
        String number = json.get("number").getAsString();
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("is_waiter", is_waiter);
        jsonObject.addProperty("is_append", is_append);
        jsonObject.addProperty("order_code", order_code);

        jsonObject.addProperty("tableId", table.getM_tableid());
        jsonObject.addProperty("tableName", table.getM_tablename());
        jsonObject.addProperty("roomId", table.getM_roomid());
        List<Room> lsRoom = dbView.queryRoom();
        String roomName = "";
        int room_index = 0;
        for (Room room : lsRoom) {
            if (room_index == 0)
                room.getRoom_name();
            if (room.getRoom_id() == table.getM_roomid()) {
                roomName = room.getRoom_name();
                break;
            }
            room_index++;
        }
        if (roomName.isEmpty()) {

        }

        Log.i(TAG, "roomName:" + roomName);
        jsonObject.addProperty("roomName", roomName);
        jsonObject.addProperty("ordering", table.getOrdering());

        jsonObject.addProperty("directTo", "main");
        jsonObject.addProperty("method", "onOpenTable");
        String androidId = "";
        if (json.has("androidId"))
            androidId = json.get("androidId").getAsString();
        jsonObject.addProperty("androidId", androidId);
        Log.i(TAG, "json:" + jsonObject.toString());
        this.sendToMqtt(jsonObject);

        this.sendActivecode(deviceid, activecode, orderid, Integer.parseInt(number));

    }

    public void sendOpen(String deviceroom, String deviceid, String deviceids, String number, String activecode, String groupid, String orderid, String staffid) {
        Log.i(TAG, "sendOpen");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceroom", deviceroom);
        jsonObject.addProperty("roomName", deviceroom);
        jsonObject.addProperty("deviceid", deviceid);
        jsonObject.addProperty("deviceids", deviceids);
        jsonObject.addProperty("group", groupid);
        jsonObject.addProperty("orderid", orderid);
        if (activecode == null)
            activecode = "";
        jsonObject.addProperty("code", activecode);
        jsonObject.addProperty("uid", staffid);
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("directTo", "main");
        jsonObject.addProperty("method", "onOpenTable");
        this.sendToMqtt(jsonObject);
    }

    public void sendOpen(JsonObject json, String groupid, String activecode, String orderid, String staffid, int is_waiter) {

        Log.i(TAG, "sendOpen：" + json.toString());
        String deviceid = json.get("deviceid").getAsString();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_id", deviceid);
        jsonObject.addProperty("device_ip", "" + theGlobalParam.getLocalIP());

        jsonObject.addProperty("deviceroom", json.get("deviceroom").getAsString());
        jsonObject.addProperty("roomName", json.get("deviceroom").getAsString());
        jsonObject.addProperty("deviceid", deviceid);
        jsonObject.addProperty("deviceids", json.get("deviceids").getAsString());
        jsonObject.addProperty("group", groupid);
        jsonObject.addProperty("orderid", orderid);
        jsonObject.addProperty("uid", staffid);
        jsonObject.addProperty("code", activecode);
        String number = json.get("number").getAsString();
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("directTo", "main");
        jsonObject.addProperty("method", "onOpenTable");
        jsonObject.addProperty("is_waiter", is_waiter);
        String androidId = "";
        if (json.has("androidId"))
            androidId = json.get("androidId").getAsString();
        jsonObject.addProperty("androidId", androidId);
        Log.i(TAG, "json:" + jsonObject.toString());
        this.sendToMqtt(jsonObject);
    }

    public void sendActivecode(String devicecode, String code, String orderid, int number) {
        Log.i(TAG, "sendActivecode");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", "");
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "onActive");
        if (code == null)
            code = "";
        json.addProperty("code", code);
        json.addProperty("orderid", orderid);
        json.addProperty("deviceid", devicecode);
        json.addProperty("number", number);
        Log.i(TAG, "json:" + json.toString());
        this.sendToMqtt(json);
    }

    public void readyOpenTable(JsonObject jsonObject) {
        Log.i(TAG, "readyOpenTable:" + jsonObject.toString());
        getJsonString(jsonObject, "device_id");
        getJsonString(jsonObject, "device_ip");
        String androidId = jsonObject.get("device_id").getAsString();  // device_id 作为设备的唯一 id
        String tableids = jsonObject.get("tableids").getAsString();
        int way = Integer.parseInt(jsonObject.get("way").getAsString());


        String[] idsArr = tableids.split(",");
        Log.i(TAG, tableids + ",," + idsArr.length);
        if (way == 1) {  // 锁台
            List<Integer> allowList = theGlobalParam.getLsAllowTables();
            theGlobalParam.showLsAllowTables();

            for (String temp : idsArr) {
                boolean isallow = false;
                for (Integer allowid : allowList) {
                    if (Integer.parseInt(temp) == allowid) {
                        isallow = true;
                        break;
                    }
                }
                if (isallow == false) {
                    sendCanOpen(androidId, "", 0);
                    return;
                }
            }
        }


        Log.i(TAG, "readyOpenTable 1");
        List<Integer> ls = new ArrayList<>();
        for (String tmp : idsArr) {
            Integer tid = Integer.parseInt(tmp);
            ls.add(tid);
            if (way == 1)
                theGlobalParam.removeAllowTable(tid);
            else
                theGlobalParam.appendAllowTable(tid);
        }
        Log.i(TAG, "readyOpenTable 2");
        if (way == 1)
            theGlobalParam.AppendDict(androidId, ls);
        else
            theGlobalParam.RemoveDictTableIds(androidId, ls);

        if (way == 1)
            this.sendCanOpen(androidId, tableids, 1);
    }

    public void sendCanOpen(String devicecode, String tables, int way) {
        Log.i(TAG, "sendCanOpen::" + devicecode + ";" + tables + ";" + way);
        JsonObject json = new JsonObject();
        json.addProperty("device_id", devicecode);
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "onCanOpenTable");
        json.addProperty("tables", tables);
        json.addProperty("way", way);
        Log.i(TAG, "json:" + json.toString());
        this.sendToMqtt(json);
    }

    // 回复自己的状态
    public void PosIslogon() {
        Log.i(TAG, "PosIslogon");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "PosIslogon");
        Log.i(TAG, "json:" + json.toString());
        this.sendToMqtt(json);
    }

    public void loginToPos(JsonObject jsonObject) {
        Log.i(TAG, "loginToPos:" + jsonObject.toString());

        String device_id = getJsonString(jsonObject, "device_id");
        String device_ip = getJsonString(jsonObject, "device_ip");
        String device_name = getJsonString(jsonObject, "device_name");
        int table_id = getJsonInt(jsonObject, "table_id");
        int device_type = getJsonInt(jsonObject, "device_type");
        Log.i(TAG, "device_id:" + device_id + ";device_name:" + device_name + ";device_ip:" + device_ip + ";table_id" + table_id + ";device_type:" + device_type);

        //设置设备登录状态
        int login_status = 1;   // 上线
        // 写入当前设备登录记录
        String nowTime = theGlobalParam.getNowTime();
        DeviceList device = dbView.queryDeviceListBy_deviceid(device_id); //device_id
        if (device == null) {
            Log.i(TAG, "新增设备资料");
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
            Log.i(TAG, "更新设备资料，device_id:" + device_id + ";device_id2:" + device.getDevice_id());
            device.setLogin_time(nowTime);
            device.setOnline_status(login_status);
            dbManager.updateDeviceList(device, device_id);
        }

        // 发布 pos logon 命令
        JsonObject json = new JsonObject();
        json.addProperty("device_id", device_id);
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("device_status", "" + login_status);
        json.addProperty("method", "logon");

        Log.i(TAG, "send Menuversion");
        Menuversion mv = dbView.getMenuversionDeail();
        if (mv != null) {
            json.addProperty("version", mv.getVersion_num());
            json.addProperty("auto_update", mv.getAuto_update());
            json.addProperty("is_updated", mv.getIs_updated());
            json.addProperty("auto_upgrade_app", mv.getAuto_upgrade_app());
            Log.i(TAG, "send Menuversion info=>version:" + mv.getVersion_num() + ";auto_update:" + mv.getAuto_update() + ";is_updated:" + mv.getIs_updated());
        }


        Log.i(TAG, "send soldout dish"); // 随之发送售完菜品
        List<Dish> lsDishSoldout = dbView.querySoldoutDish(theGlobalParam.getCurlanguage());
        String soldoutDishIds = "";
        if (lsDishSoldout != null) {
            Log.i(TAG, "lsDishSoldout size:" + lsDishSoldout.size());
            for (Dish dish : lsDishSoldout) {
                Log.i(TAG, "soldout dishid:" + dish.getDish_id() + ";name:" + dish.getDish_name() + ";soldout:" + dish.getSoldout());
                soldoutDishIds += dish.getDish_id() + ",";
            }
            Log.i(TAG, "soldoutDishIds:" + soldoutDishIds);
        }
        json.addProperty("soldoutDishIds", soldoutDishIds);

        int is_fix_cost = 0;
        int is_force = 0;
        is_fix_cost = theGlobalParam.getUiSet().getFix_cost();
        if (is_fix_cost == 1) {
            List<FixCost> fixCostList = dbView.getFixCostList();
            if (fixCostList != null) {
                for (FixCost fixCost : fixCostList) {
                    if (fixCost.getIs_force() == 1) {
                        is_force = 1;
                        break;
                    }
                }
            }
            Log.i(TAG, "is_force:" + is_force);
        }
        json.addProperty("is_force", is_force);

        Log.i(TAG, "json:" + json.toString());
        this.sendToMqtt(json);

        sendAllTableInfo(device_id);
    }

    // 发送所有桌台资讯
    public void sendAllTableInfo(String device_id) {
        Log.i(TAG, "sendAllTableInfo:" + device_id);
        List<com.zenneria.model.Table> ls = dbView.queryTable();
        String tableStr = "";
        for (com.zenneria.model.Table tbl : ls) {
            if (tbl.getM_tablestatus() == 2) {
                String groupnames;
                String activationcode;
                if (tbl.getM_grouptablenames() == null) {
                    groupnames = "0";
                } else {
                    groupnames = tbl.getM_grouptablenames();
                }

                if (tbl.getM_activationcode() == null) {
                    activationcode = "";
                } else {
                    activationcode = tbl.getM_activationcode();
                }

                String order_code = "";
                if (tbl.getIs_append() == 1 && tbl.getM_tableorderid() != null && !tbl.getM_tableorderid().isEmpty()) {
                    OrderPay orderPay = dbView.querySingleOrderPay(tbl.getM_tableorderid());
                    if (orderPay != null) {
                        order_code = orderPay.getOrder_code();
                        Log.i(TAG, "order_code:" + order_code);
                    }
                }

                tableStr += tbl.getM_tableid() + "=" + tbl.getM_tablegroup() + "=" + tbl.getM_tableorderid() + "=" + activationcode + "=" + tbl.getM_orderstatus() + "=" + groupnames
                        + "=" + tbl.getIs_append() + "=" + tbl.getM_tablename() + "=" + tbl.getOrdering() + "=" + order_code + ";";  // 台位已占用
            }
        }
        Log.i(TAG, "tableStr:" + tableStr);
        JsonObject json = new JsonObject();
        json.addProperty("device_id", device_id);
        json.addProperty("info", tableStr);
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "getTableInfo");
        Log.i(TAG, "json:" + json.toString());
        this.sendToMqtt(json);

    }

}
