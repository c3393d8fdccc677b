/*
 * Sends locally stored restaurant records to a server as HTTP POSTs, then deletes each local row
 * that the server's reply names as received. init must run first: it stores the context, the
 * database helpers and the credentials that go into every request. upload starts a chain: the
 * order's payment rows, plus its split-order payments, are sent first; when the reply lists the
 * starting order's id, that order's detail rows follow; a successful detail reply then triggers
 * the system-log upload. The other post methods run on their own, and the special-payment reply
 * also triggers a refresh of the income-reason table. Every request is asynchronous and only logs
 * failures, so rows that were not acknowledged stay in the database and are sent again by a later
 * call.
 */
package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.Log;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.ParserUtil;
import com.pelmeria.util.UrlUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.PaymentLog;
import com.zenneria.model.SpecialPayment;
import com.zenneria.model.StaffClock;
import com.zenneria.model.SystemLog;
import com.zenneria.model.Takeaway;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 上传类
 */

public class UploadData {
    /**
     * Log tag shared by every Log.i call in this class, including those inside the response
     * callbacks.
     */
    private static final String TAG = "UploadData";
    /**
     * Read from settings in init and sent as the "user" parameter of each upload; getIncomeReason
     * also passes it to build its URL. When it is null, upload sends nothing, but the other post
     * methods do not check it.
     */
    private String user;
    /**
     * Read from settings in init and sent as the "pwd" parameter; upload requires it to be
     * non-null as well.
     */
    private String pwd;

    /**
     * Set only by init; until init runs, dbView and dbManager are null too, and any post method
     * throws NullPointerException at its first query.
     */
    private Context context;
    /**
     * The application context cast to GlobalParam, so the app's Application class must be a
     * GlobalParam or init throws ClassCastException; its helpers parse every JSON reply.
     */
    private GlobalParam theGlobalParam;
    private DBView dbView;
    private DBManager dbManager;
    /**
     * Order id of the latest upload() call.
     */
    private String curOrderId;
    /**
     * Divisor that turns the percentage product in postOrderDetail into a money amount.
     */
    BigDecimal d100 = new BigDecimal(100);

    /**
     * Passed to the system-log, takeaway-contact, staff-clock and special-payment queries;
     * postPaymentLog does not use it.
     */
    int dataLimit = 10;

    /**
     * Sets nothing; init must be called before any other method.
     */
    public UploadData(){
    }

    /**
     * Loads everything the upload methods need. It can be called again to pick up changed
     * credentials, because it simply overwrites the fields.
     */
    public void init(Context context){
        Log.i(TAG, "UploadData2");
        this.context = context;
        theGlobalParam = (GlobalParam)context.getApplicationContext();
        dbView = DBView.getInstance(context);
        dbManager = DBManager.getInstance(context);

        // Both settings are read once here, so a later change to the stored values is not seen
        // until init runs again.
        user = DataUtil.getSettingStringValueByKey(context, "mcryptuname");
        pwd = DataUtil.getSettingStringValueByKey(context, "md5pwd");
    }

    /**
     * Entry point of the payment, detail and system-log chain for one order.
     */
    public void upload(String orderId){
        Log.i(TAG, "upload");
        // Set before the credential check, so curOrderId changes even when nothing is sent; it is
        // read only by the log line after details succeed.
        curOrderId = orderId;
        if(user!=null && pwd!=null){
            postOrderPay(orderId);
        }
        else{
            Log.i(TAG, "user and pwd is null");
        }
    }

    /**
     * Queries the order's payment row, adds any split-order payment rows, and posts them all as
     * one JSON array. The reply decides which local rows are deleted and whether the details
     * follow.
     */
    public void postOrderPay(String orderId){
        Log.i(TAG, "postOrderPay:"+orderId);

        OrderPay orderPay = dbView.queryUploadOrderPay(orderId);
        // The in-upload flag is set for orderId before the null check, so it is written even when
        // no payment row is found.
        dbManager.updateOrderPay_InUpload(orderId, 1);
        List<OrderPay> orderPayList = new ArrayList<OrderPay>();
        if(orderPay!=null){
            // Marks the row again under the id that the queried object itself carries.
            dbManager.updateOrderPay_InUpload(orderPay.getOrder_id(), 1);
            orderPayList.add(orderPay);
            //获取分单的结账方式
            List<OrderPay> splitOrderLs = dbView.getSplitOrderPayList(orderId);
            if(splitOrderLs!=null && splitOrderLs.size()>0){
                for(OrderPay orderPaySplit: splitOrderLs){
                    if(orderPaySplit == null) continue;
                    orderPayList.add(orderPaySplit);
                }
            }
            if(orderPayList.size()>0){
                Log.i(TAG, "orderPay Size:"+orderPayList.size());

                Gson gson = new Gson();
                // The whole list goes out as a single JSON array in the "data" parameter, so the
                // server acknowledges the main order and its splits in one reply.
                String jsonData = gson.toJson(orderPayList);
                Log.i(TAG, "jsonData:"+jsonData);

                RequestParams params = new RequestParams();
                params.put("user", user);
                params.put("pwd", pwd);
                params.put("data", jsonData);
                String url = UrlUtil.getOrderPayUrl();
                Log.i(TAG, "url:"+url);
                // Captured as a final local so the anonymous handler can compare against it when
                // the reply arrives later.
                final String uploadOrderId = orderId;
                AsyncHttpClient client = new AsyncHttpClient();
                client.post(url, params, new AsyncHttpResponseHandler(){
                    @Override
                    public void onStart() {
                        // called before request is started
                    }

                    // Runs only when the request succeeds at the HTTP level; an empty body,
                    // unparseable JSON or any error_msg other than "successes." leaves every
                    // payment row in place.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        if(response==null) return;
                        String str = new String(response, StandardCharsets.UTF_8);
                        Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                        JsonObject jsonObject = theGlobalParam.parseJsonObject(str);
                        if(jsonObject==null) {
                            Log.i(TAG, "jsonObject is failed.");
                            return;
                        }
                        //处理上传订单结账记录返回的数据，订单对应的结账明细上传并清空数据
                        String error_msg = theGlobalParam.getJsonString(jsonObject,"error_msg");
                        // The comparison ignores case, so "Successes." also counts as success; any
                        // other message means nothing is deleted and no details are sent.
                        if(error_msg.equalsIgnoreCase("successes.")){
                            JsonArray orderIds = theGlobalParam.getJsonArray(jsonObject, "order_ids");
                            Log.i(TAG, "orderIds:"+orderIds.toString()+";orderIds.size:"+orderIds.size());
                            if(orderIds.size()>0){
                                Iterator<JsonElement> iter = orderIds.iterator();
                                while (iter.hasNext()) {
                                    JsonElement jobj = iter.next();
                                    String orderId = jobj.getAsString();
                                    Log.i(TAG, "orderId:"+orderId);
                                    // Every id in order_ids is deleted locally, including
                                    // split-order ids, before the match check below.
                                    dbManager.deleteOrderPayByOrderId(orderId);
                                    // Only the order that started this upload goes on to send its
                                    // details. Split-order ids in the same reply are deleted but
                                    // start nothing. The id is the one this request was sent for,
                                    // so a later upload() call does not change which id matches.
                                    if(orderId!=null && !orderId.isEmpty() && uploadOrderId.equals(orderId)){
                                        postOrderDetail(orderId);
                                    }
                                }
                            }
                        }
                    }

                    // Only logs; the payment rows stay in the database, so a later upload of the
                    // same order sends them again.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        String str = "";
                        if(errorResponse!=null) str = new String(errorResponse, StandardCharsets.UTF_8);
                        Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });
            }
        }
        else{
            Log.i(TAG, "OrderPay is null");
        }

    }

    /**
     * Sends the detail rows of one order, with a computed discount per row. Deleting is keyed by
     * the md5_sign values in the reply rather than by order id.
     */
    public void postOrderDetail(String orderId){
        Log.i(TAG, "postOrderDetail:"+orderId);

        // Details are queried by the order id passed in.
        List<OrderDetail> orderDetailList = dbView.queryOrderDetailById(orderId);
        // With no detail rows nothing is posted, so the chain stops here and postSystemLog is not
        // reached.
        if(orderDetailList!=null && orderDetailList.size()>0){//上传订单明细点餐数据
            Log.i(TAG, "orderDetailList Size:"+orderDetailList.size());
            for(OrderDetail orderDetail: orderDetailList){
                // discount_value = (dish_price + addition price + extra price) × number ×
                // dish_discount / 100. For example, prices 10.00 + 2.00 + 0.50 = 12.50, number 3
                // gives 37.50, discount 15 gives 562.50, and 562.50 / 100 = 5.625.
                BigDecimal discount_value = orderDetail.getDish_price().add(orderDetail.getDish_addition_price())
                        .add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()))
                        .multiply(new BigDecimal(orderDetail.getDish_discount()));
                // Division keeps two decimals and rounds toward zero, so 5.625 becomes 5.62, never
                // 5.63; the result then goes through getFormatDouble before it is stored.
                discount_value = priceUtil.getFormatDouble(discount_value.divide(d100, 2, BigDecimal.ROUND_DOWN));
                String reason = orderDetail.getReason();
                // Default Gson leaves null fields out of the JSON, so nulls are replaced with
                // empty strings to keep the reason and staffid keys in every row.
                if(reason==null) reason = "";
                String staffid = orderDetail.getStaffid();
                if(staffid==null) staffid = "";

                Log.i(TAG, "staffid:"+staffid+";reason:"+reason+";discount_value:"+discount_value);

                // Only the in-memory objects are changed; these are what gets serialised below,
                // and the code here writes nothing back to the database.
                orderDetail.setDiscount_value(discount_value);
                orderDetail.setReason(reason);
                orderDetail.setStaffid(staffid);
            }
            // All detail rows of the order go in one request, with no dataLimit batching.
            Gson gson = new Gson();
            String jsonData = gson.toJson(orderDetailList);
            Log.i(TAG, "jsonData:"+jsonData);

            RequestParams params = new RequestParams();
            params.put("user", user);
            params.put("pwd", pwd);
            params.put("data", jsonData);
            String url = UrlUtil.getOrderDetailUrl();
            Log.i(TAG, "url:"+url);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler(){
                @Override
                public void onStart() {
                    // called before request is started
                }

                // Like the payment reply, only an error_msg of "successes." leads to deletions and
                // to the next step of the chain.
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if(response==null) return;
                    String str = new String(response, StandardCharsets.UTF_8);
                    Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                    JsonObject jsonObject = theGlobalParam.parseJsonObject(str);
                    if(jsonObject==null) {
                        Log.i(TAG, "jsonObject is failed.");
                        return;
                    }
                    //处理上传订单明细返回的数据，删除已上传的订单明细
                    String error_msg = theGlobalParam.getJsonString(jsonObject,"error_msg");
                    if(error_msg.equalsIgnoreCase("successes.")){
                        // Each non-empty md5_sign in the reply deletes the matching local detail
                        // row; rows whose signature is not listed stay for a later upload.
                        JsonArray md5_sign_arr = theGlobalParam.getJsonArray(jsonObject, "md5_sign");
                        Log.i(TAG, "md5_sign_arr:"+md5_sign_arr.toString()+";md5_sign_arr.size:"+md5_sign_arr.size());
                        if(md5_sign_arr.size()>0){
                            Iterator<JsonElement> iter = md5_sign_arr.iterator();
                            while (iter.hasNext()) {
                                JsonElement jobj = iter.next();
                                String md5_sign = jobj.getAsString();
                                Log.i(TAG, "md5_sign:"+md5_sign);
                                if(md5_sign!=null && !md5_sign.isEmpty()){
                                    Log.i(TAG, "删除当前订单详情,md5_sign："+md5_sign);
                                    dbManager.deleteOrderDetailByMd5(md5_sign);
                                }
                            }
                        }
                        // curOrderId holds the id from the latest upload call, so if another
                        // upload started meanwhile, this log names that order rather than the one
                        // whose details just finished.
                        Log.i(TAG, curOrderId+"上傳完畢。");
                        // Runs after any successful detail reply, even one with an empty md5_sign
                        // array.
                        postSystemLog();
                    }

                }

                // Only logs; the details stay stored, and postSystemLog is not called on failure.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    String str = "";
                    if(errorResponse!=null) str = new String(errorResponse, StandardCharsets.UTF_8);
                    Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });
        }

    }

    //上传系统日志
    public void postSystemLog(){
        // Sends one batch of system logs, limited by dataLimit. Rows are deleted only for ids
        // returned in a "successes." reply, so several calls may be needed to empty the table.
        Log.i(TAG, "postSystemLog");
        List<SystemLog> lsSystemlog = dbView.querySystemLogUpload(dataLimit);

        if(lsSystemlog!=null && lsSystemlog.size()>0){
            Gson gson = new Gson();
            String jsonData = gson.toJson(lsSystemlog);
            Log.i(TAG, "jsonData:"+jsonData);

            RequestParams params = new RequestParams();
            params.put("user", user);
            params.put("pwd", pwd);
            params.put("data", jsonData);
            String url = UrlUtil.getInsertSystemLog();
            Log.i(TAG, "url:"+url);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler(){
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if(response==null) return;
                    String str = new String(response, StandardCharsets.UTF_8);
                    Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                    JsonObject jsonObject = theGlobalParam.parseJsonObject(str);
                    if(jsonObject==null) {
                        Log.i(TAG, "jsonObject is failed.");
                        return;
                    }
                    String error_msg = theGlobalParam.getJsonString(jsonObject,"error_msg");
                    if(error_msg.equalsIgnoreCase("successes.")){
                        JsonArray ids = theGlobalParam.getJsonArray(jsonObject, "ids");
                        Log.i(TAG, "ids:"+ids.toString()+";ids.size:"+ids.size());
                        if(ids.size()>0){
                            Iterator<JsonElement> iter = ids.iterator();
                            while (iter.hasNext()) {
                                JsonElement jobj = iter.next();
                                int id = jobj.getAsInt();
                                Log.i(TAG, "id:"+id);
                                // Ids of zero or below are skipped, so they never cause a delete.
                                if(id>0){
                                    Log.i(TAG, "删除当前记录,id："+id);
                                    dbManager.deleteSystemLogById(id);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    String str = "";
                    if(errorResponse!=null) str = new String(errorResponse, StandardCharsets.UTF_8);
                    Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });
        }
    }

    //上传新增外卖联系方式
    public void postNewTakeawayContact(){
        // Posts one batch of new takeaway contacts. Unlike the other uploads, the reply is only
        // parsed and logged: error_msg is not checked and no local row is deleted here.
        Log.i(TAG, "postNewTakeawayContact");
        List<Takeaway> takeawayList = dbView.queryNewTakeawayContactUpload(dataLimit);

        if(takeawayList!=null && takeawayList.size()>0){
            Gson gson = new Gson();
            String jsonData = gson.toJson(takeawayList);
            Log.i(TAG, "jsonData:"+jsonData);

            RequestParams params = new RequestParams();
            params.put("user", user);
            params.put("pwd", pwd);
            params.put("data", jsonData);
            String url = UrlUtil.getInsertTakeawayContactUrl();
            Log.i(TAG, "url:"+url);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler(){
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if(response==null) return;
                    String str = new String(response, StandardCharsets.UTF_8);
                    Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                    JsonObject jsonObject = theGlobalParam.parseJsonObject(str);
                    // A parseable reply of any content counts as OK for logging purposes.
                    if(jsonObject==null) {
                        Log.i(TAG, "jsonObject is failed.");
                        return;
                    }
                    Log.i(TAG, "postNewTakeawayContact Upload is OK.");
                }

                // Only logs; nothing here depends on the outcome.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    String str = "";
                    if(errorResponse!=null) str = new String(errorResponse, StandardCharsets.UTF_8);
                    Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });
        }
    }

    //上传员工打卡
    public void postStaffclock(){
        // Posts one batch of staff clock records and deletes those whose positive ids come back in
        // a "successes." reply.
        Log.i(TAG, "postStaffclock");
        List<StaffClock> lsStaffclock = dbView.queryStaffClockUpload(dataLimit);

        if(lsStaffclock!=null && lsStaffclock.size()>0){
            Gson gson = new Gson();
            String jsonData = gson.toJson(lsStaffclock);
            Log.i(TAG, "jsonData:"+jsonData);

            RequestParams params = new RequestParams();
            params.put("user", user);
            params.put("pwd", pwd);
            params.put("data", jsonData);
            String url = UrlUtil.getStaffClockUrl();
            Log.i(TAG, "url:"+url);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler(){
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if(response==null) return;
                    String str = new String(response, StandardCharsets.UTF_8);
                    Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                    JsonObject jsonObject = theGlobalParam.parseJsonObject(str);
                    if(jsonObject==null) {
                        Log.i(TAG, "jsonObject is failed.");
                        return;
                    }
                    String error_msg = theGlobalParam.getJsonString(jsonObject,"error_msg");
                    if(error_msg.equalsIgnoreCase("successes.")){
                        JsonArray ids = theGlobalParam.getJsonArray(jsonObject, "ids");
                        Log.i(TAG, "ids:"+ids.toString()+";ids.size:"+ids.size());
                        if(ids.size()>0){
                            Iterator<JsonElement> iter = ids.iterator();
                            while (iter.hasNext()) {
                                JsonElement jobj = iter.next();
                                int id = jobj.getAsInt();
                                Log.i(TAG, "id:"+id);
                                // Zero or negative ids are skipped.
                                if(id>0){
                                    Log.i(TAG, "删除当前记录,id："+id);
                                    dbManager.deleteStaffClock(id);
                                }
                            }
                        }
                    }
                }

                // Only logs; the clock rows are resent by a later call.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    String str = "";
                    if(errorResponse!=null) str = new String(errorResponse, StandardCharsets.UTF_8);
                    Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });
        }
    }

    //上传特殊收支记录
    public void postSpecialPayment(){
        // Posts one batch of special payments, deletes the rows acknowledged by id, then refreshes
        // the income-reason table.
        Log.i(TAG, "postSpecialPayment");
        List<SpecialPayment> lsSpecialPayment = dbView.querySpecialPaymentUpload(dataLimit);

        if(lsSpecialPayment!=null && lsSpecialPayment.size()>0){
            Gson gson = new Gson();
            String jsonData = gson.toJson(lsSpecialPayment);
            Log.i(TAG, "jsonData:"+jsonData);

            RequestParams params = new RequestParams();
            params.put("user", user);
            params.put("pwd", pwd);
            params.put("data", jsonData);
            String url = UrlUtil.getSpecialPayment();
            Log.i(TAG, "url:"+url);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler(){
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if(response==null) return;
                    String str = new String(response, StandardCharsets.UTF_8);
                    Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                    JsonObject jsonObject = theGlobalParam.parseJsonObject(str);
                    if(jsonObject==null) {
                        Log.i(TAG, "jsonObject is failed.");
                        return;
                    }
                    String error_msg = theGlobalParam.getJsonString(jsonObject,"error_msg");
                    if(error_msg.equalsIgnoreCase("successes.")){
                        JsonArray ids = theGlobalParam.getJsonArray(jsonObject, "ids");
                        Log.i(TAG, "ids:"+ids.toString()+";ids.size:"+ids.size());
                        if(ids.size()>0){
                            Iterator<JsonElement> iter = ids.iterator();
                            while (iter.hasNext()) {
                                JsonElement jobj = iter.next();
                                int id = jobj.getAsInt();
                                Log.i(TAG, "id:"+id);
                                // Zero or negative ids are ignored, as in the other id-based
                                // uploads.
                                if(id>0){
                                    Log.i(TAG, "删除当前记录,id："+id);
                                    dbManager.deleteSpecialPaymentById(id);
                                }
                            }
                        }
                        // Called after any "successes." reply, even when the ids array was empty;
                        // it is not called on failure or on any other message.
                        getIncomeReason();//获取当前店家的收入理由表
                    }
                }

                // Only logs; no income-reason refresh happens on this path.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    String str = "";
                    if(errorResponse!=null) str = new String(errorResponse, StandardCharsets.UTF_8);
                    Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });
        }
    }

    //获取当前店家的收入理由表
    public void getIncomeReason(){
        // Fetches the shop's income-reason list and replaces the local table with it. The request
        // has no parameters, and the user value is passed to the URL builder instead of being sent
        // as a parameter.
        Log.i(TAG, "getIncomeReason");
        RequestParams params = new RequestParams();
        String url = UrlUtil.getIncomeReasonUrl(user);
        Log.i(TAG, "url:"+url+";params:"+params.toString());
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if(response==null) return;
                String str = new String(response, StandardCharsets.UTF_8);
                Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                // An empty body is ignored, so the stored reasons stay as they were.
                if(!str.isEmpty()){
                    ArrayList<String> result = ParserUtil.parseIncomeReason(str);
                    // The table is cleared only when parsing yields at least one reason, so a
                    // failed or empty parse never wipes the stored list.
                    if(result!=null && result.size()>0){
                        // Clearing before adding makes the table match the server list exactly
                        // rather than piling up duplicates.
                        dbManager.clearIncomeReason();
                        dbManager.addIncomeReason(result);
                    }
                }
            }

            // Only logs; the existing reasons stay in use.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                String str = "";
                if(errorResponse!=null) str = new String(errorResponse, StandardCharsets.UTF_8);
                Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    //上传日誌记录
    public void postPaymentLog(){
        // Sends every stored payment log in one request, with no dataLimit batch. Success is read
        // from an integer "code" field rather than from error_msg.
        Log.i(TAG, "postPaymentLog");
        List<PaymentLog> lsPaymentLog = dbView.getPaymentLogList();
        if(lsPaymentLog!=null && lsPaymentLog.size()>0){
            Gson gson = new Gson();
            String jsonData = gson.toJson(lsPaymentLog);
            Log.i(TAG, "jsonData:"+jsonData);
            RequestParams params = new RequestParams();
            params.put("user", user);
            params.put("pwd", pwd);
            params.put("data", jsonData);
            String url = UrlUtil.getPaymentLogUrl();
            Log.i(TAG, "url:"+url);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler(){
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if(response==null) return;
                    String str = new String(response, StandardCharsets.UTF_8);
                    Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                    JsonObject jsonObject = theGlobalParam.parseJsonObject(str);
                    if(jsonObject==null) {
                        Log.i(TAG, "jsonObject is failed.");
                        return;
                    }

                    int code = theGlobalParam.getJsonInt(jsonObject,"code");
                    // Only code 1 counts as success; any other value leaves all payment logs in
                    // place.
                    if(code==1){
                        JsonArray md5_sign_arr = theGlobalParam.getJsonArray(jsonObject, "md5_sign");
                        Log.i(TAG, "md5_sign:"+md5_sign_arr.toString()+";md5_sign_arr.size:"+md5_sign_arr.size());
                        if(md5_sign_arr.size()>0){
                            Iterator<JsonElement> iter = md5_sign_arr.iterator();
                            while (iter.hasNext()) {
                                JsonElement jobj = iter.next();
                                String md5_sign = jobj.getAsString();
                                Log.i(TAG, "md5_sign:"+md5_sign);
                                // Each non-empty md5_sign deletes the matching payment log; empty
                                // or null entries are skipped.
                                if(md5_sign!=null && !md5_sign.isEmpty()){
                                    Log.i(TAG, "删除当前日誌记录,md5_sign："+md5_sign);
                                    dbManager.deletePaymentLogByMd5Sign(md5_sign);
                                }
                            }
                        }
                    }
                }

                // Only logs; the whole list is sent again by the next call.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    String str = "";
                    if(errorResponse!=null) str = new String(errorResponse, StandardCharsets.UTF_8);
                    Log.i(TAG, "statusCode:"+statusCode+";response:"+str);
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });
        }
    }
}
