package com.pelmeria.zenneria.nano;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenneria.model.DeviceList;
import com.zenneria.model.Dish;
import com.zenneria.model.FixCost;
import com.zenneria.model.Menuversion;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class menuOrder {
	private String TAG;
	private Context context;
	private DBManager dbManager;
    private Gson gson;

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

            List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
            OrderDetail od;
            JsonArray jarr = new JsonArray();
            JsonObject tmpobj;
            for (Iterator<OrderDetail> iterator = ls.iterator(); iterator.hasNext(); ) {
                od = iterator.next();
                String additons = od.getDish_additons(), additionids = od.getDish_addtionids();

                if (od.getDish_additons() == null) additons = "";
                if (od.getDish_addtionids() == null) additionids = "";
                tmpobj = new JsonObject();
                tmpobj.addProperty("orderid", "" + orderId);
                tmpobj.addProperty("deviceid", "" + tableId);
                String dishNameExtString="";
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
            obj.addProperty("detail", jarr.toString());
            obj.addProperty("method", method);
            data = new JsonObject();
            data.addProperty("order", obj.toString());
        }else{
            Log.i(TAG, "op = null set sendTableNotOpen");
        }
        return data;
    }

	private DBView dbView;
    private GlobalParam theGlobalParam;
    public String getTableInfo(String jsonContent){
        Log.i("menuOrder","getTableInfo start:"+jsonContent);
        jsonResponse jsonResponse1 = new jsonResponse();
        jsonResponse1.setError_msg("Failed");
        jsonResponse1.setError_code(1);

        JsonParser parser = new JsonParser();  //创建json解析器
        JsonObject rootjson = parser.parse(jsonContent).getAsJsonObject();
        JsonObject jsonObject;
        JsonObject data = new JsonObject();
        if(rootjson!=null) {
            jsonObject = rootjson.getAsJsonObject();
            Log.i(TAG,"jsonObject:"+jsonObject.toString());
            List<Table> ls = dbView.queryTable();
            String tableStr="";
            for(Table tbl : ls) {
                if(tbl.getM_tablestatus() == 2) {
                    String groupnames="";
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
                    if(tbl.getIs_append() == 1) {
                        if (tbl.getM_tableorderid() != null && !tbl.getM_tableorderid().isEmpty()) {
                            OrderPay orderPay = dbView.querySingleOrderPay(tbl.getM_tableorderid());
                            if (orderPay != null) {
                                order_code = orderPay.getOrder_code();
                                Log.i(TAG, "order_code:" + order_code);
                            }
                        }
                    }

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
        Menuversion mv = dbView.getMenuversionDeail();

        if(mv!=null) {
            jsonObject.addProperty("version", mv.getVersion_num());
            jsonObject.addProperty("auto_update", mv.getAuto_update());
            jsonObject.addProperty("is_updated", mv.getIs_updated());
            jsonObject.addProperty("auto_upgrade_app", mv.getAuto_upgrade_app());

            Log.i(TAG, "send Menuversion info=>version:" + mv.getVersion_num()
                    + ";auto_update:" + mv.getAuto_update() + ";is_updated:" + mv.getIs_updated());
        }

        int prnsize = 0;
        if(theGlobalParam.getPrnList()!=null){
            prnsize = theGlobalParam.getPrnList().size();
        }
        jsonObject.addProperty("prnsize", prnsize);

        Log.i(TAG,"send soldout dish");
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

        jsonObject.addProperty("soldoutDishIds", soldoutDishIds);

        int is_force = 0;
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

        jsonResponse1.setMethod("onLogin");

        jsonResponse1.setError_msg("Successes");
        jsonResponse1.setError_code(0);
        jsonResponse1.setData(jsonObject.toString());

        String returnJson = gson.toJson(jsonResponse1);
        Log.i("PHPDB", "returnJson:" + returnJson);

        return returnJson;

    }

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
        if(order_id!=null && !order_id.isEmpty()) {
            if(service_id>0) {
                order_id = dbView.GetOrderIdByTableId(table_id);

                Log.i(TAG, "order_id:" + order_id);

                if(order_id!=null && !order_id.isEmpty()) {
                    //更新OrderPay callway2
                    String currentDateTime = theGlobalParam.getNowTime();
                    dbManager.updateOrderPayCallway2(service_id,order_id,currentDateTime);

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

}
