package com.pelmeria.zenneria.nano;

import android.content.Context;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.util.List;

public class menuOrder {

    private String TAG;

    private Context context;
    private DBManager dbManager;
    private DBView dbView;
    private GlobalParam theGlobalParam;
    private DataDealHelper theDataDealHelper;

    private Gson gson;

    /**
     * @Description 桌台取消订单
     */
    public String MobileCancelTable(String string_json) {
        Log.i("menuOrder", "MobileCancelTable");

        jsonResponse obj = new jsonResponse();
        JsonObject responseData = new JsonObject(); //存放responseData

        mobileCancelTableData mobileCancelTableData_obj = gson.fromJson(string_json, mobileCancelTableData.class);
        String device_id = mobileCancelTableData_obj.getDevice_id();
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
                theGlobalParam.setIsAccounting(false);
                List<Table> sLsTables = theGlobalParam.getLsTablesByGroup(groupNo);

                dbManager.updateOrderPay_deviceId(orderId, device_id);
                String cancel_remark = "";
                if (staff_name != null && !staff_name.isEmpty()) {
                    cancel_remark = cancel_remark + context.getResources().getString(R.string.cancel_order_staff) + staff_name + "; ";
                }
                cancel_remark = cancel_remark + context.getString(R.string.cancel_reason) + remark;// 取消

                Log.i(TAG, "cancel_remark:" + cancel_remark);
                theDataDealHelper.closeTable(device_id, sLsTables, orderId, table_id, 2, "room", cancel_remark);
                theGlobalParam.uploadOrder(context, orderId);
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
        Log.i("menuOrder", "MobileModifyAdditionOrder");

        jsonResponse obj = new jsonResponse();
        JsonObject responseData = new JsonObject(); //存放responseData

        mobileModifyAdditionOrderData mobileModifyAdditionOrderData_obj = gson.fromJson(string_json, mobileModifyAdditionOrderData.class);
        String device_id = mobileModifyAdditionOrderData_obj.getDevice_id();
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
            String[] tempArr = additionInfo == null ? new String[0] : additionInfo.split(",");
            String[] tempPrintArr = additionInfo == null ? new String[0] : additionInfo.split(",");
            String[] tempIdsArr = additionInfoIds == null ? new String[0] : additionInfoIds.split(",");
            String[] oldAddArr = oldAddtion == null ? new String[0] : oldAddtion.split(",");
            int getI = 0;
            // 只保留原来没有的加菜选项
            for (int i = 0; i < tempArr.length; i++) {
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

            dbManager.updateOrderDetail_appendix2(num, totalprice, additionInfo, additionInfoIds, addition_price, extra_price, memo, dish_price);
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

}
