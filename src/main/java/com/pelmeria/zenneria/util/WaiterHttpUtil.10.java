package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.Log;
import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.nano.jsonResponse;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.DeviceList;
import com.zenneria.model.Dish;
import com.zenneria.model.FixCost;
import com.zenneria.model.Menuversion;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Room;
import com.zenneria.model.ServiceSetting;
import com.zenneria.model.Table;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaiterHttpUtil {

    private static String TAG = "WaiterHttpUtil";
    private DBManager dbManager;

    private DBView dbView;

    private Gson gson = new Gson();
    private Context context;

    private GlobalParam theGlobalParam;
    public String sendOpen2(JsonObject json, String groupid, String activecode,
            String orderid, String staffid, int is_append, Table table, int is_waiter) {
        Log.i(TAG, "sendOpen2:" + json.toString());
        int newTableId = table.getM_tableid();
        String order_code = "";
        //查询单据号
        if(is_append==1 && orderid!=null && !orderid.isEmpty()){
            OrderPay orderPay = dbView.querySingleOrderPay(orderid);
            if(orderPay!=null){
                order_code = orderPay.getOrder_code();
            }
        }

        JsonObject jsonObject = new JsonObject();
        // deviceroom and number must be present in json: get returns null for a missing key, and
        // getAsString on it throws. androidId is optional and defaults to "".
        jsonObject.addProperty("deviceroom", "" + json.get("deviceroom").getAsString());
        String deviceid = "" + newTableId;

        jsonObject.addProperty("deviceid", deviceid);
        // deviceids always holds just this table, with a trailing comma. For example, table 12
        // gives "12,".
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
        String roomName="";
        int room_index = 0;
        // roomName comes from the first room whose id equals the table's room id. It stays empty
        // if no room matches or the room list is empty.
        for(Room room:lsRoom){
            if(room_index==0){
                room.getRoom_name();
            }
            if(room.getRoom_id()==table.getM_roomid()){
                roomName = room.getRoom_name();
                break;
            }
            room_index++;
        }
        if(roomName.isEmpty()){
        }
        Log.i(TAG,"roomName:" + roomName);
        jsonObject.addProperty("roomName",roomName);

        jsonObject.addProperty("ordering",table.getOrdering());
        jsonObject.addProperty("directTo", "main");
        jsonObject.addProperty("method", "onOpenTable");
        String androidId = "";
        if(json.has("androidId")){
            androidId = json.get("androidId").getAsString();
        }
        jsonObject.addProperty("androidId", androidId);
        Log.i(TAG, "json:" + jsonObject.toString());

        // This is called with the caller's device_id only after the reply has been fully built.
        // The built string is returned and is not sent from here.
        refreshTableInfoAllWaiter(theGlobalParam.getJsonString(json, "device_id"));

        return jsonObject.toString();
    }
    public void sendOpen(String deviceroom, String deviceid, String deviceids,
                         String number, String activecode, String groupid,String orderid,String staffid) {
        Log.i(TAG, "sendOpen");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceroom", deviceroom);
        jsonObject.addProperty("roomName", deviceroom);
        jsonObject.addProperty("deviceid", deviceid);
        jsonObject.addProperty("deviceids", deviceids);
        jsonObject.addProperty("group", groupid);
        jsonObject.addProperty("orderid", orderid);
        // A null activecode is sent as "" so that code is always present as a string.
        jsonObject.addProperty("code", activecode==null?"":activecode);
        jsonObject.addProperty("uid", staffid);
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("directTo", "main");
        jsonObject.addProperty("method", "onOpenTable");
        sendToMqtt(jsonObject);
    }
    public String sendOpen(JsonObject json, String groupid, String activecode,
            String orderid, String staffid, int is_waiter) {
        Log.i(TAG, "sendOpen：" + json.toString());
        // deviceid, deviceroom, deviceids and number are required here. roomName just repeats
        // deviceroom because this overload has no table to look up.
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
        if(json.has("androidId")){
            androidId = json.get("androidId").getAsString();
        }
        jsonObject.addProperty("androidId", androidId);
        Log.i(TAG, "json:" + jsonObject.toString());
        refreshTableInfoAllWaiter(theGlobalParam.getJsonString(json, "device_id"));

        return jsonObject.toString();
    }

    public String sendActivecode(String devicecode, String code,
                                 String orderid, int number) {
        Log.i(TAG, "sendActivecode");
        JsonObject json = new JsonObject();
        // device_id is left empty. The target device is carried in deviceid instead.
        json.addProperty("device_id", "");
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "onActive");
        json.addProperty("code", (code != null ? code : ""));
        json.addProperty("orderid", orderid);
        json.addProperty("deviceid", devicecode);
        json.addProperty("number", number);
        Log.i(TAG, "json:" + json.toString());
        return json.toString();
    }
    //申请开桌，所有桌号都可开时才回复可以开桌
    public String readyOpenTable(JsonObject jsonObject){
        Log.i(TAG,"readyOpenTable:" + jsonObject.toString());
        theGlobalParam.getJsonString(jsonObject, "device_id");
        theGlobalParam.getJsonString(jsonObject, "device_ip");
        String androidId = jsonObject.get("device_id").getAsString();
        String tableids = jsonObject.get("tableids").getAsString();
        // way arrives as a string and is parsed, so a non-numeric value throws
        // NumberFormatException. Only 1 means reserve; every other value is treated as a cancel.
        int way = Integer.parseInt(jsonObject.get("way").getAsString());  //1表示预约，其他表示取消预约
        // split drops trailing empty parts, so "3,5," gives two ids. An empty tableids gives one
        // empty id, which makes parseInt throw.
        String[] idsArr = tableids.split(",");
        Log.i(TAG,tableids + ",," + idsArr.length);
        // This is an all-or-nothing check that runs before anything is changed. If one requested
        // id is missing from the allow list, nothing is reserved and the reply is onCanOpenTable
        // with empty tables and way 0.
        if(way==1){
            List<Integer> allowList = theGlobalParam.getLsAllowTables();
            theGlobalParam.showLsAllowTables();
            // Each id is compared with every allowed id, so the cost is ids times allowed tables.
            for(String temp:idsArr){
                boolean isallow = false;
                for(Integer allowid:allowList){
                    if(Integer.parseInt(temp) == allowid){
                        isallow = true;
                        break;
                    }
                }
                if(isallow == false){ //有一个桌号不可开，就返回不可开桌
                    String returnJson = sendCanOpen(androidId,"",0);
                    return returnJson;
                }
            }
        }

        Log.i(TAG,"readyOpenTable 1");
        //全部桌号都是可开状态，则可开桌处理
        //将桌号放入字典
        List<Integer> ls = new ArrayList<>();
        for(String tmp:idsArr){
            Integer tid = Integer.parseInt(tmp);
            ls.add(tid);
            if(way==1){
                //对应预约桌号，将可开桌号全局列表中删除这些桌号。
                theGlobalParam.removeAllowTable(tid);
            }else{
                //对应取消预约桌号，将可开桌号全局列表中添加这些桌号。
                theGlobalParam.appendAllowTable(tid);
            }
        }
        Log.i(TAG,"readyOpenTable 2");
        // The id list is stored under the requesting device_id. A later cancel from that device
        // removes those same ids again.
        if(way==1){
            theGlobalParam.AppendDict(androidId,ls);
        }else{
            theGlobalParam.RemoveDictTableIds(androidId,ls);
        }

        // A cancel produces no reply: the empty string is returned instead of a message.
        if(way==1)
            return sendCanOpen(androidId,tableids,1);
        else
            return "";
    }
    public String sendCanOpen(String devicecode, String tables,int way) {
        Log.i(TAG, "sendCanOpen::" + devicecode + ";" + tables + ";" + way);
        JsonObject json = new JsonObject();
        json.addProperty("device_id", devicecode);
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "onCanOpenTable");
        json.addProperty("tables", tables);
        json.addProperty("way", way);
        Log.i(TAG,"json:" + json.toString());
        return json.toString();
    }
    public void PosIslogon(){
        Log.i(TAG,"PosIslogon");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "PosIslogon");
        Log.i(TAG,"json:" + json.toString());
        sendToMqtt(json);

    }
    public void sendToMqtt(JsonObject json){

    }
    public String loginToPos(JsonObject jsonObject){
        Log.i(TAG,"loginToPos:" + jsonObject.toString());

        String device_id = theGlobalParam.getJsonString(jsonObject, "device_id");
        String device_ip = theGlobalParam.getJsonString(jsonObject, "device_ip");
        String device_name = theGlobalParam.getJsonString(jsonObject, "device_name");
        int table_id = theGlobalParam.getJsonInt(jsonObject, "table_id");
        int device_type = theGlobalParam.getJsonInt(jsonObject, "device_type");
        Log.i(TAG,"device_id:" + device_id + ";device_name:" + device_name + ";device_ip:" + device_ip + ";table_id" + table_id + ";device_type:" + device_type);
        // Every login is reported as online (status 1). Nothing here ever sets any other value.
        int login_status = 1;
        //更新登录信息
        String nowTime = theGlobalParam.getNowTime();
        DeviceList device = dbView.queryDeviceListBy_deviceid(device_id);
        // A new device stores everything sent with the login. For a known device only the login
        // time and online status are refreshed, and the name, ip, table and type in the request
        // are ignored.
        if(device==null){   //新增记录
            Log.i(TAG,"新增设备资料");
            DeviceList newDevice = new DeviceList();
            newDevice.setDevice_id(device_id);
            newDevice.setDevice_name(device_name);
            newDevice.setDevice_ip(device_ip);
            newDevice.setTable_id(table_id);
            newDevice.setDevice_type(device_type);
            newDevice.setLogin_time(nowTime);
            newDevice.setOnline_status(login_status);
            dbManager.addDeviceList(newDevice);
        }else{
            //更新设备资料
            Log.i(TAG,"更新设备资料，device_id:" + device_id + ";device_id2:" + device.getDevice_id());
            device.setLogin_time(nowTime);
            device.setOnline_status(login_status);
            dbManager.updateDeviceList(device,device_id);
        }

        JsonObject json = new JsonObject();
        json.addProperty("device_id",device_id);
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("device_status",""+login_status);
        json.addProperty("method","logon");
        //Menuversion 信息
        Log.i(TAG,"send Menuversion");
        Menuversion mv = dbView.getMenuversionDeail();
        // The version fields are sent only when a menu version row exists, so clients must handle
        // the case where they are absent.
        if(mv!=null){
            json.addProperty("version",mv.getVersion_num());
            json.addProperty("auto_update",mv.getAuto_update());
            json.addProperty("is_updated",mv.getIs_updated());
            json.addProperty("auto_upgrade_app",mv.getAuto_upgrade_app());
            Log.i(TAG,"send Menuversion info=>version:" + mv.getVersion_num() + ";auto_update:" + mv.getAuto_update() + ";is_updated:" + mv.getIs_updated() );
        }
        //查询售罄菜
        Log.i(TAG,"send soldout dish");
        List<Dish> lsDishSoldout = dbView.querySoldoutDish(theGlobalParam.getCurlanguage());
        // Sold-out ids are sent as one comma-joined string with a trailing comma. For example,
        // dishes 4 and 9 give "4,9,". If there are none, or the list is null, it is "".
        String soldoutDishIds = "";
        if(lsDishSoldout!=null){
            Log.i(TAG,"lsDishSoldout size:" + lsDishSoldout.size());
            for(Dish dish:lsDishSoldout){
                Log.i(TAG,"soldout dishid:" + dish.getDish_id() + ";name:" + dish.getDish_name() + ";soldout:" + dish.getSoldout());
                soldoutDishIds += dish.getDish_id() + ",";
            }
            Log.i(TAG,"soldoutDishIds:" + soldoutDishIds);
        }
        json.addProperty("soldoutDishIds",soldoutDishIds);

        // is_force is 1 only when fixed cost is turned on and at least one FixCost entry is marked
        // forced. Otherwise it is 0.
        int is_force = 0;
        int is_fix_cost = theGlobalParam.getUiSet().getFix_cost();
        if(is_fix_cost==1){
            List<FixCost> fixCostList = dbView.getFixCostList();
            if(fixCostList!=null){
                for(FixCost fixCost:fixCostList){
                    if(fixCost.getIs_force()==1){
                        is_force = 1;
                        break;
                    }
                }
            }
            Log.i(TAG,"is_force:" + is_force);
        }


        json.addProperty("is_force",is_force);

        Log.i(TAG,"json:" + json.toString());
        return json.toString();
    }
    public String TableServiceLogin(JsonObject jsonObject){
        Log.i(TAG,"TableServiceLogin");
        jsonResponse response = new jsonResponse();
        String device_id = theGlobalParam.getJsonString(jsonObject, "device_id");
        String device_ip = theGlobalParam.getJsonString(jsonObject, "device_ip");
        Log.i(TAG,"device_id:" + device_id + ";device_ip:" + device_ip);
        //查询桌台信息
        List<Table> ls = dbView.getChooseTableList();
        JsonArray tableList = new JsonArray();
        // A table is listed only if it has group names and an order id is found for its group. All
        // other tables are left out.
        for(Table tbl:ls){
            if(tbl.getM_grouptablenames()==null || tbl.getM_grouptablenames().length()<=0)
                continue;

            String status_name = "";
            //名称
            String table_name = theGlobalParam.GetTableGroupShowName(tbl.getM_grouptablenames());
            //状态
            int mtableId = theGlobalParam.gettableIdByGroup(tbl.getM_tablegroup());
            String morderid = theGlobalParam.GetOrderIdByTableId(mtableId);
            if(morderid==null)
                continue;
            OrderPay mOrderPay = dbView.querySingleOrderPay(morderid);
            List<OrderDetail> mLsOrderDetail = dbView.queryOrderDetailById(morderid);

            //根据订单信息判断
            Log.i(TAG,"mOrderPay test null,orderid:" + morderid);
            // service_id stays 0 unless a service setting matched or the callway is 2.
            int service_id = 0;
            // Status priority when the order exists: first a configured service for the order's
            // callway, then callway 2 as a check request, and only then a status derived from the
            // order.
            if(mOrderPay != null){      //订单存在
                //是否是服务
                ServiceSetting serviceSetting = dbView.getServiceSettingById(mOrderPay.getCallway());
                if(serviceSetting != null) {    //是服务的话，优先显示服务资料
                    status_name = serviceSetting.getDisplay_status();
                    service_id = mOrderPay.getCallway();
                }else if(mOrderPay.getCallway() == 2) {
                    status_name = context.getString(R.string.main_check);
                    service_id = 2;
                }
                if(status_name==null || status_name.isEmpty()){
                    // Order status 0 with no detail lines means opened, and with lines means
                    // ordered. Status 1 with lines means formed. Any other combination is reported
                    // as unknown.
                    if(mLsOrderDetail.size()==0 && mOrderPay.getStatus()==0)
                        status_name = context.getString(R.string.main_open);
                    else if(mLsOrderDetail.size()>0 && mOrderPay.getStatus()==0)
                        status_name = context.getString(R.string.main_order);
                    else if(mLsOrderDetail.size()>0 && mOrderPay.getStatus()==1)
                        status_name = context.getString(R.string.main_form);
                    else
                        status_name = context.getString(R.string.main_unknow);
                }
            }else{
                // With no OrderPay, the table's own order status is used. Values 1 to 4 are
                // mapped, and any other value leaves status empty.
                switch (tbl.getM_orderstatus()) {
                    case 1:
                        status_name = context.getString(R.string.main_open);
                        break;
                    case 2:
                        status_name = context.getString(R.string.main_order);
                        break;
                    case 3:
                        status_name = context.getString(R.string.main_form);
                        break;
                    case 4:
                        status_name = context.getString(R.string.main_unknow);
                        break;
                }
            }
            Log.i(TAG,"statusStr:" + status_name);

            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("table_id",tbl.getM_tableid());
            jsonObject1.addProperty("table_name",table_name);
            jsonObject1.addProperty("status",status_name);
            jsonObject1.addProperty("service_id",service_id);
            tableList.add(jsonObject1);
        }
        String tableListStr = "";
        // An empty table list is sent as "" rather than "[]".
        if(tableList.size()>0)
            tableListStr = tableList.toString();
        // The response always reports success with error code 0, even when no tables are listed.
        response.setMethod("TableServiceLogin");
        response.setError_msg("Successes");
        response.setError_code(0);
        response.setData(tableListStr);
        String returnJson = gson.toJson(response);
        Log.i("PHPDB","returnJson:" + returnJson);
        return returnJson;
    }

}
