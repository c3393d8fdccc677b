package com.pelmeria.zenneria.nano;
import android.util.Log;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.zenneria.util.openTableResult;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.FixCost;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Room;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class menuOrder {

    private String TAG;

    private GlobalParam theGlobalParam;
    private DBManager dbManager;
    private Gson gson;
    private DataDealHelper theDataDealHelper;
    private DBView dbView;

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
        int fix_cost = mData.getFix_cost();
        Log.i(TAG, "device_name:" + device_name + ";activecode:" + activecode + ";personnum:" + personnum + ";staff:" + staff
                + ";md5_sign:" + md5_sign + ";fix_cost:" + fix_cost + ";table_name:" + table_name);

        JsonObject data = new JsonObject();//作为data字段的json对象

        //若md5_sign为空，直接返回空的md5_sign
        if (md5_sign != null) {
            //如果md5_sign不为空，判断数据库里是否存在
            if (!md5_sign.isEmpty()) {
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
                lsTableInfo = theGlobalParam.getLsTableInfo();
                Log.i("PHPDB", "lsTableInfo size:" + lsTableInfo.size());
                if (lsTableInfo != null) {
                    if (lsTableInfo.size() != 0) {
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
                            dbManager.addMyTable(tableList);
                            theGlobalParam.setLsTableInfo(dbView.queryTable());
                            table_id = tableId;
                            Log.i(TAG, "tableId:"+tableId+ ";" + table_id);
                        }

                        openTableResult otr = theDataDealHelper.OpenTable("" + table_id, "" + table_id, activecode, personnum, staff, 0, false);
                        int curgroupid = theGlobalParam.getCurGroupId();
                        String orderid = otr.getOrderId();
                        Log.i(TAG, "curgroupid:" + curgroupid + ";orderid:" + orderid);

                        if (fix_cost == 1) {
                            addFixCostOrderDetail(orderid, personnum);
                        }
                        Table tbl = dbView.queryTableById(table_id);

                        String table_name1 = tbl.getM_tablename();
                        if(theGlobalParam.getOrder_code_mode()){
                            table_name1 = tbl.getTable_name2();
                        }

                        String room_name = tbl.getM_tableroom();

                        MqttClientUtil mqttClientUtil = new MqttClientUtil(dbView, dbManager, theGlobalParam, theGlobalParam.getApplicationContext());
                        JsonObject json = new JsonObject();
                        json.addProperty("deviceroom", device_name);
                        json.addProperty("number", personnum);
                        Table curTable = dbView.queryTableById(otr.getTableId());
                        mqttClientUtil.sendOpen2(json, "" + otr.getGroupid(), activecode, otr.getOrderId(), staff, 1, curTable, 0);


                        String devicecode = room_name + "-" + table_name1;
                        Log.i(TAG, "devicecode:" + devicecode);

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
        List<FixCost> fixCostList = dbView.getFixCostList();
        if (fixCostList != null) {
            for (FixCost fixCost : fixCostList) {
                int seq = (int) (Math.random() * 9000000);
                int dish_id = fixCost.getDish_id();
                Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), dish_id);
                int orderNumber = 1;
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
                od.setStatus(-1);
                od.setIs_fixcost(1);

                Date curDate = new Date(System.currentTimeMillis());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String starttime = dateFormat.format(curDate);
                od.setStart_time(starttime);
                //for md5_sign
                int randStr = theGlobalParam.getRandNumber();
                String md5_sign_str = od.getOrder_id() + od.getDish_id() + starttime + randStr;
                String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
                od.setMd5_sign(md5_sign);

                dbManager.addOrderDetail(od);

            }
        }
    }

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

        Table theTable = theGlobalParam.getTableByTableid(table_id);
        if( theTable != null && theTable.getM_tablestatus() > 0){
            //已開台
            int localgroup = theTable.getM_tablegroup();
            List<Table> ls = theGlobalParam.getLsTablesByGroup(localgroup);
            for(Table tbl: ls){
                int relate_order_ids = theGlobalParam.getOrderIdValue(tbl.getM_tableorderid());
                if( relate_order_ids == 1 ){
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
            data = new JsonObject();
        }
        data.addProperty("is_table_open", is_table_open);
        Log.i(TAG, "data:" + data.toString());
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
}
