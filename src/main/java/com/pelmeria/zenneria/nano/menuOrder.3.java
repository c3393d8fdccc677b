package com.pelmeria.zenneria.nano;
import android.util.Log;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenneria.model.DeviceList;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class menuOrder {
    private DBView dbView;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private Gson gson;
    private String TAG;
    private String request_md5;
    private ArrayList<String> SystemLogSqlArr;
    private ArrayList<OrderDetail> OrderDetailArr;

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
        if (print_invoice!=1){print_invoice=0;};
        String cookdish = mobileOrderMessageData.getCookdish();
        String staffname=mobileOrderMessageData.getStaffname();
        if (staffname==null||staffname.isEmpty()){
            staffname="";
        }

        String orderPay_md5sign = mobileOrderMessageData.getOrderPay_md5sign();
        int menu_version = mobileOrderMessageData.getMenu_version();
        String order_code =mobileOrderMessageData.getOrder_code();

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

        String methodName="MobileOrderMessage";
        boolean isMobile = false;
        boolean isMenu=false;
        if (device.getDevice_type()==6){
            isMobile=true;/**是否是Mobile下单**/
        }
        if (device.getDevice_type()==3){
            isMenu=true;/**是否是Menu**/
        }
        Log.i(TAG,"isMobile:"+isMobile+";isMenu:"+isMenu);

        if (orderPay_md5sign != null && !orderPay_md5sign.isEmpty()) {
            endTime = System.currentTimeMillis();
            Log.i("PHPDB", "check sign->Request md5:" + request_md5 + ";use time:" + ((endTime - startTime) / 1) + " ms");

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
            List<menuOrderDetail> orderDetails = gson.fromJson(orderDetailStr, new TypeToken<List<menuOrderDetail>>() {
            }.getType());

            List<menuOrderCookdish> cookDishs = gson.fromJson(cookdish, new TypeToken<List<menuOrderCookdish>>() {
            }.getType());
            this.SystemLogSqlArr = new ArrayList<String>();
            this.OrderDetailArr = new ArrayList<OrderDetail>();

            if (orderDetails.size() > 0){
                /** 写入orderdetail表 **/
                for (menuOrderDetail od : orderDetails) {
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
                    OrderDetail odObj = dbView.checkOrderDetailByMd5_sign(orderId, od.getMd5_sign());
                    endTime1=System.currentTimeMillis();
                    Log.i("PHPDB", "checkOrderDetailByMd5_sign->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");
                    if (odObj == null) {/** odObj对象为空**/
                        Log.i(TAG, "odObj is null, add new record.");
                        int num_old = od.getNum();//老的数量

                        startTime2=System.currentTimeMillis();
                        OrderDetail orderDetail = dealOrderDetail(od, 0, device_id);/** 新建记录 **/
                        this.OrderDetailArr.add(orderDetail);
                        endTime1=System.currentTimeMillis();
                        Log.i("PHPDB", "dealOrderDetail->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");

                        od.setStarttime(orderDetail.getStart_time());
                        od.setSeq(orderDetail.getSeq());
                        od.setNum(orderDetail.getNum());

                        Log.i("PHPDB", "starttime:" + od.getStarttime() + ";seq:" + od.getSeq() + ";num:" + od.getNum());

                        /** 返回的时候，需要更新cookdish中的对应菜品的num **/
                        int num_new = orderDetail.getNum();
                        Log.i(TAG, "update cookdish num,old:" + num_old + ";new:" + num_new);

                        startTime2=System.currentTimeMillis();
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
                        od.setStarttime(odObj.getStart_time());
                        od.setSeq(odObj.getSeq());
                        od.setNum(odObj.getNum());
                        Log.i("PHPDB", "starttime:" + od.getStarttime() + ";seq:" + od.getSeq() + ";num:" + od.getNum());
                    }

                }
            }

            /** 批量添加日志到数据库*/
            long startTime2=System.currentTimeMillis();
            if (this.SystemLogSqlArr!=null&&this.SystemLogSqlArr.size()>0) {
                dbManager.addSystemLog4(this.SystemLogSqlArr,this.request_md5);
            }
            long endTime1=System.currentTimeMillis();
            Log.i("PHPDB", "addSystemLog4->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");

            /** 批量写入OrderDetail*/
            startTime2=System.currentTimeMillis();
            if (this.OrderDetailArr!=null&&this.OrderDetailArr.size()>0) {
                startTime2=System.currentTimeMillis();
                dbManager.addOrderDetailAll(this.OrderDetailArr);
                endTime1=System.currentTimeMillis();
                Log.i("PHPDB", "addOrderDetailAll->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");
            }

            endTime1=System.currentTimeMillis();
            Log.i("PHPDB", "addSystemLog4->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");

            /**更新table的m_tableorderstatus，只标记有下单就可以**/
            startTime2=System.currentTimeMillis();
            dbManager.updateMyTableOrderStatus(table_id, 2);
            endTime1=System.currentTimeMillis();
            Log.i("PHPDB", "updateMyTableOrderStatus->Request md5:" + request_md5+ ";use time:" + (endTime1-startTime2)+ "ms");

            theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp()-30);//清除list
            long endTime1s=System.currentTimeMillis();
            Log.i("PHPDB", "Order Detail->Request md5:" + request_md5+ ";use time:" + ((endTime1s - startTime1) / 1)+ " ms");

            startTime2=System.currentTimeMillis();
            if (!theGlobalParam.checkMd5Sign(orderPay_md5sign,theGlobalParam.getTimestamp())) {
                dbManager.updateOrderPay_discount(orderId,discount);
                initBill(orderId, table_id, tips);

                /** Menu 下单时，按本机设置决定是否打印账单 **/
                if (isMenu){
                    print_invoice=theGlobalParam.getUiSet().getPrintInvoice();
                }

                /** 打印繁体单，Menu下单时，发送Print Bill*/
                if (print_invoice==1) {
                    Log.i("menuOrder","打印賬單。");
                    if (print_id<=0){
                        print_id=0;
                    }
                    Log.i("menuOrder", "MENU發送下單時，打印帳單。print_id:" + print_id);
                    sendToPrintOrderBill(device_id, orderId, print_id);
                }
                Log.i("PHPDB", "通知其他設備更新訂單數據2");
                sendToAllDeviceUpdateOrderinfo(orderId, table_id, theGlobalParam.getTheAndroidId());
            }
            endTime1=System.currentTimeMillis();
            Log.i("PHPDB", "print bill->Request md5:" + request_md5+ ";use time:" + ((endTime1 - startTime2) / 1)+ " ms");

            /** 打印到出品部 */
            boolean isquickway=false;
            Log.i("menuOrder", "打印到出品部");
            int print_no_dish=theGlobalParam.getUiSet().getPrintnodish();
            startTime2=System.currentTimeMillis();
            if (cookDishs.size() > 0) {
                for (menuOrderCookdish ck : cookDishs) {
                    /** 判断cookdish是否已经存在，如果存在则不需要再打印了**/
                    String cookdishMd5Sign=ck.getMd5_sign();
                    Log.i(TAG, "cookdish md5_sign:" + cookdishMd5Sign);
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
                    theGlobalParam.GetPirnterById(printid);
                    int is_single_addition=ck.getIs_single_addition();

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

                    theGlobalParam.sendPrintKitchenMessage2(table_id+"", printid, printway, mobileOrderMessageData.getCompanyname(), isquickway, mobileOrderMessageData.getTablename(), staffname, personnum, cookDishDetail, 0);
                    /**更新OrderDetail 的状态**/
                    dbManager.updateOrderDetail_statusbystatus_bynum(orderId, theGlobalParam.getNowTime(), staffname,num);
                }
                /** 打印到厨房后重置桌台 **/
                ResetTable(orderId, table_id, staffname);
            }

            theGlobalParam.clearCookDishRequestByTime(theGlobalParam.getTimestamp()-30);//清除list
            endTime1=System.currentTimeMillis();
            Log.i("PHPDB", "print cookdish->Request md5:" + request_md5+ ";use time:" + ((endTime1 - startTime2) / 1)+ " ms");

            startTime2=System.currentTimeMillis();
            String data_str=discount+"";
            updateActivity(methodName, "更新訂單詳情", data_str);
            endTime1=System.currentTimeMillis();
            Log.i("PHPDB", "update Activity->Request md5:" + request_md5+ ";use time:" + ((endTime1 - startTime2) / 1)+ " ms");

            /** 成功 00 **/
            jsonResponse.setMethod(methodName);
            jsonResponse.setError_msg("Successes");
            jsonResponse.setError_code(0);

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

}
