/*
 * Uploads locally stored records to the server through a fixed chain of stages, each started from
 * the previous stage's AsyncTask callback: order payments, then the details of each accepted
 * order, then special payments, then a refresh of income reasons from the server, then staff clock
 * records, new takeaway contacts and system logs. The order payment stage sends one batch of at
 * most dataLimit rows per run. The detail stage works through one queued order at a time. The
 * later batch stages call themselves until their query comes back empty. tobeUploadOrderId and
 * curOrderId carry accepted order ids from the payment stage into the detail stage. Failures
 * either skip ahead to the next stage or end the chain with message 2 to myHandler, which opens a
 * restart dialog.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.google.gson.Gson;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.SpecialPayment;
import com.zenneria.model.StaffClock;
import com.zenneria.model.SystemLog;
import com.zenneria.model.Takeaway;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows only a loading text while the chain started in onCreate runs. The activity closes itself
 * with finish() wherever the chain ends normally. The paths that show the restart dialog do not
 * call finish(), so the activity stays open behind that dialog.
 */
public class UploadData2Activity extends Activity {
    private static final String TAG = "UploadData2Activity";
    /**
     * Set to this activity in onCreate; used by myHandler to build toasts, the SettingActivity
     * intent and the restart dialog.
     */
    private Context context;
    /**
     * Built in onCreate on the UI thread, so messages sent from the worker thread or from
     * callbacks are handled there. Code 0 shows an upload-failed toast and opens settings, code 1
     * shows a no-network toast, and code 2 shows the restart dialog.
     */
    private Handler myHandler;

    /**
     * Read from settings in onCreate and sent as the first two post parameters of every upload;
     * the log lines print postparams.subList(2, ...) so these two are never written to the log.
     */
    private String user, pwd;
    private DataUtil mDataUtil;
    private GlobalParam theGlobalParam;
    private DBView dbView;
    private DBManager dbManager;
    private TextView loading_text;
    /**
     * Set to 50 in onCreate and passed to every batch query, so each post carries at most that
     * many rows.
     */
    private int dataLimit;
    private boolean isSimpleUpload = false;                  //上传模式标识。true=简易模式：上传订单和客服数据后即停止，跳过员工打卡、外卖联系人和系统日志。

    /**
     * Filled by postOrderPay with the ids the server reports as accepted, and drained one id per
     * postOrderDetail call.
     */
    ArrayList<String> tobeUploadOrderId = new ArrayList<>();     //待上传的OrderId
    /**
     * Order whose detail rows are currently being posted; after the reply it tells postOrderDetail
     * which OrderPay row to delete.
     */
    private String curOrderId = "";                              //当前上传中的OrderId

    /**
     * Undoes the addActivity registration made in onCreate, so GlobalParam no longer holds this
     * activity once it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        theGlobalParam.removeActivity(this);
    }

    /**
     * Reads the upload mode, loads credentials and the price precision, builds the message
     * handler, and then starts the upload chain on a separate thread. The network check therefore
     * never runs on the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"activity start");
        setContentView(R.layout.activity_synclocaldata);

        BigDecimal d100 = new BigDecimal(100);

        dataLimit = 50;    //单次处理数据的最大条数，防止内存溢出

        Intent intent = getIntent();
        // Falls back to full mode when the extra is absent. Any value other than "simple",
        // compared case-insensitively ("Simple" and "SIMPLE" also match), selects full mode.
        String uploadType = "full";

        if(intent.getExtras().getString("uploadType") != null )
            uploadType = intent.getExtras().getString("uploadType");

        if(uploadType.toLowerCase().equals("simple"))                 //简易模式：上传订单和客服数据后即停止
            isSimpleUpload(true);
        else
            isSimpleUpload(false);

        Log.i("PHPDB", "uploadType:" + uploadType + ";isSimpleUpload:" + isSimpleUpload);

        // The application object must be a GlobalParam for this cast to succeed; it also serves as
        // the registry of open activities.
        theGlobalParam = (GlobalParam) getApplicationContext();
        theGlobalParam.addActivity(this);

        dbView = DBView.getInstance(UploadData2Activity.this);
        dbManager = DBManager.getInstance(UploadData2Activity.this);
        mDataUtil = DataUtil.getInstance(UploadData2Activity.this);

        context = UploadData2Activity.this;

        user = DataUtil.getSettingStringValueByKey(this, "mcryptuname");
        pwd = DataUtil.getSettingStringValueByKey(this, "md5pwd");

        // priceUtil.decimalpos is a static setting shared by later price formatting. When
        // GlobalParam has no UI set loaded yet, the value is taken from the local database
        // instead.
        if (theGlobalParam.getUiSet() != null)  // 设置金额的小数点位数
        {
            priceUtil.decimalpos = theGlobalParam.getUiSet().getDecimalpos();
        } else {
            priceUtil.decimalpos = dbView.queryUiset().getDecimalpos();
        }

        loading_text = (TextView)findViewById(R.id.loading_text);
        loading_text.setText(getResources().getString(R.string.toast_synclocaldata_uploading));

        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 0 means upload failed, 1 means no network, and 2 means a stage
                // failed so the app should be restarted.
                switch (msg.what) {
                    case 0:
                        Toast toast = Toast
                                .makeText(context, context.getString(R.string.toast_order_upload_failed), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();

                        // The "source" extra tells SettingActivity that it was opened from this
                        // upload screen.
                        Intent intent = new Intent(context, SettingActivity.class);
                        intent.putExtra("source", "uploadData");
                        startActivity(intent);
                        break;
                    case 1:
                        Toast toast1 = Toast
                                .makeText(context, context.getString(R.string.isNoNetworkMsg), Toast.LENGTH_SHORT);
                        toast1.setGravity(Gravity.CENTER, toast1.getXOffset() / 2, toast1.getYOffset() / 2);
                        toast1.show();
                        break;
                    case 2:
                        RestartAppDialog restartAppImpl = new RestartAppDialog(context,
                                R.style.MyDialog);
                        restartAppImpl.show();
                        break;
                }
            }
        };

        // Runs the reachability check against the configured server URL off the UI thread; only
        // when the server is reachable does the chain start with postOrderPay.
        Thread t=new Thread(new Runnable() {

            @Override
            public void run() {

                if (UtilHelper.isOpenNetwork(theGlobalParam.getServerUrl())) {
                    Log.i(TAG,"新开线程操作");
                    postOrderPay();                 //上传订单。流程：OrderPay-》OrderDetail-》SpecialPayment-》IncomeReason-》StaffClock-》NewTakeawayContact-》SystemLog

                } else {
                    // The toast is posted to the UI thread through the handler because this code
                    // runs on the worker thread; the activity then closes without uploading
                    // anything.
                    myHandler.sendEmptyMessage(1);

                    finish();
                }
            }
        });
        t.start();
    }

    //获取服务器上的原因列表，填充到本地数据库
    public void getIncomeReason()
    {
        Log.i(TAG,"getIncomeReason");

        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> resultList = mDataUtil.getIncomeReason();

                return resultList;
            }

            @Override
            protected void onPostExecute(ArrayList<String> result) {

                if (null == result || result.isEmpty()) {
                    myHandler.sendEmptyMessage(2);
                } else {
                    dbManager.clearIncomeReason();                      //清除本地原有的原因

                    dbManager.addIncomeReason(result);              //写入新的原因

                    postStaffclock();
                }
            }
        }.execute();//任务
    }

    //////////////////////////////////////////////////订单//////////////////////////////////////////////////////
    //打包订单支付表的数据，并上传到服务器
    public void postOrderPay()
    {
        Log.i(TAG,"postOrderPay");

        BigDecimal d100 = new BigDecimal(100);

        // Only this one batch of up to dataLimit rows is sent per run; any remaining OrderPay rows
        // wait for a later run, because the next step is postOrderDetail rather than another call
        // to this method.
        final List<OrderPay> orderPayList = dbView.queryOrderPayToUpload(dataLimit);

        if(orderPayList != null && orderPayList.size() > 0)
        {
            Log.i(TAG,"orderPay Size:" + orderPayList.size());

            Gson gson = new Gson();
            String jsonData = gson.toJson(orderPayList);        //本地OrderPay表中的数据已上传，返回order的ORDID。然后根据ORDID到本地orderdetail表中查询出该orderid相关的菜品。
            Log.i(TAG, "jsonData:" + jsonData);
            final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
            postparams.add(new BasicNameValuePair("user", user));
            postparams.add(new BasicNameValuePair("pwd", pwd));
            postparams.add(new BasicNameValuePair("data", jsonData));
            Log.i(TAG,"postparams:" + postparams.subList(2, postparams.size()));    //不记录账号和密码

            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String result = mDataUtil.PostOrderPay(postparams);
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    Log.i(TAG, "Post Result:" + result);

                    if (null == result || result.isEmpty()) {
                        Log.i(TAG,"null == result || result.isEmpty()");
                        myHandler.sendEmptyMessage(2);

                    } else if (result.equalsIgnoreCase("error")) {
                        myHandler.sendEmptyMessage(2);

                    } else {
                        try {
                            JSONObject jo = new JSONObject(result);
                            // getString throws JSONException when the key is missing, so a reply
                            // without error_msg ends in the catch block and the restart dialog.
                            if (jo.getString("error_msg").equals("Successes.")) {
                                JSONArray orderIds = jo.getJSONArray("order_ids");  //上传成功的OrderId
                                if (orderIds.length() > 0) {
                                    for (int idx = 0; idx < orderIds.length(); idx++) {
                                        String order_id = orderIds.getString(idx);

                                        Log.i(TAG, "order_id:" + order_id);
                                        // Blank ids are skipped, so every queued id is non-empty;
                                        // postOrderDetail relies on this to find a usable id at
                                        // the front of the queue.
                                        if (order_id != null && !order_id.isEmpty())            //上传成功的OrderId
                                        {
                                            Log.i(TAG, "删除当前订单：" + order_id);
                                            tobeUploadOrderId.add(order_id);                //待上传订单详情的ORDID
                                        }
                                    }
                                }
                                postOrderDetail();
                            } else {
                                postOrderDetail();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            myHandler.sendEmptyMessage(2);
                        }
                    }
                }
            }.execute();//任务
        }
        else {
            Log.i(TAG,"No orderpay to upload");

            postOrderDetail();
        }
    }

    //打包订单详情的数据，并上传到服务器
    public void postOrderDetail()
    {
        Log.i(TAG,"postOrderDetail");

        BigDecimal d100 = new BigDecimal(100);

        // Counts the position of the matched id so remove(index) can delete it. The loop breaks
        // immediately after the removal because advancing the for-each iterator over a modified
        // ArrayList would throw ConcurrentModificationException.
        int index = 0;
        if(tobeUploadOrderId != null && tobeUploadOrderId.size() > 0)
        {
            for(String orderId : tobeUploadOrderId)
            {
                Log.i(TAG, "order_id:" + orderId);
                if (orderId != null && !orderId.isEmpty())        //上传成功的订单ID
                {
                    curOrderId = orderId;
                    tobeUploadOrderId.remove(index);              //上传之前，清除该ID

                    break;
                }
                index++;
            }

            Log.i(TAG, "start upload orderdetail:" + curOrderId);
            // If no id in the queue were usable, curOrderId would keep its previous value;
            // postOrderPay only queues non-empty ids, so the first element is normally the one
            // taken.
            final List<OrderDetail> orderDetailList = dbView.queryOrderDetailById(curOrderId);        //根据ORDID到本地orderdetail表中查询出该orderid相关的菜品。
            if(orderDetailList != null && orderDetailList.size() > 0)
            {
                Log.i(TAG, "orderDetailList Size:" + orderDetailList.size());

                for(OrderDetail orderDetail : orderDetailList){
                    // Adds the base price, the addition price and the extra price of one unit of
                    // the dish before quantity and discount are applied.
                    BigDecimal a = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price());
                    BigDecimal b = new BigDecimal(orderDetail.getNumber());
                    BigDecimal c = new BigDecimal(orderDetail.getDish_discount());
                    // Example: prices 10.00 + 2.00 + 0.50 = 12.50, number 2, dish_discount 20
                    // gives 12.50 × 2 × 20 / 100 = 5.00. ROUND_DOWN truncates toward zero at two
                    // places, so 1.239 becomes 1.23 before getFormatDouble is applied.
                    BigDecimal discount_value = priceUtil.getFormatDouble(a.multiply(b).multiply(c).divide(d100, 2, BigDecimal.ROUND_DOWN));  //（设定底价+规格+加料）*数量*折扣
                    String reason = orderDetail.getReason();
                    // Null reason and staffid are replaced with empty strings because Gson leaves
                    // null fields out of the JSON by default; this way the server always receives
                    // both keys.
                    if(reason == null)
                        reason = "";
                    String staffid = orderDetail.getStaffid();
                    if(staffid == null)
                        staffid = "";
                            Log.i(TAG, "staffid:" + staffid + ";reason:" + reason + ";discount_value:" + discount_value);
                    orderDetail.setDiscount_value(discount_value);
                    orderDetail.setReason(reason);
                    orderDetail.setStaffid(staffid);
                }
                Gson gson = new Gson();
                String jsonData = gson.toJson(orderDetailList);
                Log.i(TAG, "jsonData:" + jsonData);
                final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
                postparams.add(new BasicNameValuePair("user", user));
                postparams.add(new BasicNameValuePair("pwd", pwd));
                postparams.add(new BasicNameValuePair("data", jsonData));
                Log.i(TAG, "postparams:" + postparams.subList(2, postparams.size()));    //不记录账号和密码

                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String result = mDataUtil.PostOrderDetail(postparams);
                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        Log.i(TAG, "Post Result:" + result);

                        // Unlike the other stages, an empty reply here does not stop the chain; it
                        // skips the remaining orders and goes on to special payments.
                        if (null == result || result.isEmpty()) {
                            Log.i(TAG, "null == result || result.isEmpty()");
                            postSpecialPayment();

                        } else if (result.equalsIgnoreCase("error")) {
                            // The Handler is created in onPostExecute on the UI thread, so the
                            // next stage starts on that thread after a 3000 ms pause.
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    Log.i(TAG, "error,jump to next .");
                                    postSpecialPayment();
                                }
                            }, 3000);

                        } else {
                            try {
                                JSONObject jo = new JSONObject(result);
                                if (jo.getString("error_msg").equals("Successes.")) {
                                    // The server returns the md5 signature of each detail row it
                                    // accepted, and rows are deleted one by one by signature, so
                                    // detail rows it did not list remain stored locally.
                                    JSONArray md5_sign_arr = jo.getJSONArray("md5_sign");  //上传成功的订单详情md5签名
                                    if (md5_sign_arr.length() > 0) {
                                        for (int idx = 0; idx < md5_sign_arr.length(); idx++) {
                                            String md5_sign = md5_sign_arr.getString(idx);

                                            Log.i(TAG, "md5_sign:" + md5_sign);
                                            if (md5_sign != null && !md5_sign.isEmpty()) {
                                                Log.i(TAG, "删除当前订单详情,md5_sign：" + md5_sign);
                                                dbManager.deleteOrderDetailByMd5(md5_sign);    //删除已上传成功的
                                            }
                                        }
                                    }
                                    // The OrderPay row for this order is deleted only after
                                    // its details are confirmed, so unconfirmed orders stay
                                    // in the local table for the next run.
                                    dbManager.deleteOrderPayByOrderId(curOrderId);    //再删除OrderPay表中的记录

                                    // Recursion continues with the next queued order id; each call
                                    // removes one id, so the recursion ends when the queue is
                                    // empty.
                                    postOrderDetail();
                                } else {
                                    Log.i(TAG, "本次上传订单详情错误");
                                    postSpecialPayment();
                                }
                            } catch (JSONException e) {
                                Log.i(TAG, "上传订单详情错误");
                                e.printStackTrace();
                                postSpecialPayment();
                            }
                        }
                    }
                }.execute();//任务
            }
            else
            {
                // An order with no detail rows left needs no post, so its payment row is deleted
                // at once. The recursive call is direct, so several such orders are handled in
                // nested calls before the log line below runs.
                dbManager.deleteOrderPayByOrderId(curOrderId);    //再删除OrderPay表中的记录
                postOrderDetail();
                Log.i(TAG,curOrderId + "没有需要上传的订单详情，进入下一步");
            }
        }
        else
        {
            Log.i(TAG, "没有需要上传的订单，进入下一步");
            // Reached when no accepted order ids remain, either because every queued order was
            // processed or because postOrderPay queued none.
            postSpecialPayment();
        }
    }

    ///////////////////////////////////////////////////客服//////////////////////////////////////////////////////
    //打包客服数据，并上传到服务器
    public void postSpecialPayment()
    {
        Log.i(TAG,"postSpecialPayment");

        final List<SpecialPayment> lsSpecialPayment = dbView.querySpecialPaymentUpload(dataLimit);

        if(lsSpecialPayment != null && lsSpecialPayment.size() > 0)
        {
            Gson gson = new Gson();
            String jsonData = gson.toJson(lsSpecialPayment);
            Log.i(TAG, "jsonData:" + jsonData);
            final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
            postparams.add(new BasicNameValuePair("user", user));
            postparams.add(new BasicNameValuePair("pwd", pwd));
            postparams.add(new BasicNameValuePair("data", jsonData));
            Log.i(TAG, "postparams:" + postparams.subList(2, postparams.size()));    //不记录账号和密码

            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String result = mDataUtil.PostSpecialPayment(postparams);
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    Log.i(TAG, "Post Result:" + result);

                    if (null == result || result.isEmpty()) {
                        Log.i(TAG, "null == result || result.isEmpty()");
                        myHandler.sendEmptyMessage(2);

                    } else if (result.equalsIgnoreCase("error")) {
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                Log.i(TAG, "error,jump to next .");
                                getIncomeReason();
                            }
                        }, 3000);

                    } else {
                        try {
                            JSONObject jo = new JSONObject(result);
                            if (jo.getString("error_msg").equals("Successes.")) {
                                JSONArray ids = jo.getJSONArray("ids");     //返回的是上传成功的客服ID，根据ID删除客服数据
                                if (ids.length() > 0) {
                                    for (int idx = 0; idx < ids.length(); idx++) {
                                        int id = ids.getInt(idx);

                                        Log.i(TAG, "id:" + id);
                                        // Ids of zero or below are ignored, so only rows the
                                        // server reports with a positive id are deleted.
                                        if (id > 0)            //上传成功
                                        {
                                            Log.i(TAG, "删除当前记录,id：" + id);
                                            dbManager.deleteSpecialPaymentById(id);    //删除已上传成功的
                                        }
                                    }
                                }
                                postSpecialPayment();
                            } else {
                                Log.i(TAG, "本次上传订单详情错误");
                                getIncomeReason();
                            }
                        } catch (JSONException e) {
                            Log.i(TAG, "上传订单详情错误");
                            e.printStackTrace();
                            getIncomeReason();
                        }
                    }
                }
            }.execute();//任务
        }
        else
        {
            Log.i(TAG,"没有需要上传的客服数据，进入下一步");
            getIncomeReason();
        }
    }

    ///////////////////////////////////////////////////员工打卡//////////////////////////////////////////////////////
    //打包员工打卡数据，并上传到服务器
    private void postStaffclock() {
        Log.i(TAG,"postStaffclock");

        if (isSimpleUpload)              //简易模式：到此停止上传
        {
            Log.i(TAG,"简易模式，停止上传操作！");
            finish();
        }
        else {
            final List<StaffClock> lsStaffclock = dbView.queryStaffClockUpload(dataLimit);

            if (lsStaffclock != null && lsStaffclock.size() > 0) {
                Gson gson = new Gson();
                String jsonData = gson.toJson(lsStaffclock);
                Log.i(TAG, "jsonData:" + jsonData);
                final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
                postparams.add(new BasicNameValuePair("user", user));
                postparams.add(new BasicNameValuePair("pwd", pwd));
                postparams.add(new BasicNameValuePair("data", jsonData));
                Log.i(TAG, "postparams:" + postparams.subList(2, postparams.size()));    //不记录账号和密码

                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String result = mDataUtil.PostStaffClock(postparams);
                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        Log.i(TAG, "Post Result:" + result);

                        if (null == result || result.isEmpty()) {
                            Log.i(TAG, "null == result || result.isEmpty()");
                            myHandler.sendEmptyMessage(2);

                        } else if (result.equalsIgnoreCase("error")) {
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    Log.i(TAG, "error,jump to next .");
                                    myHandler.sendEmptyMessage(2);
                                }
                            }, 3000);

                        } else {
                            try {
                                JSONObject jo = new JSONObject(result);
                                if (jo.getString("error_msg").equals("Successes.")) {
                                    JSONArray ids = jo.getJSONArray("ids");     //返回的是上传成功的记录ID，根据ID删除本地数据
                                    if (ids.length() > 0) {
                                        for (int idx = 0; idx < ids.length(); idx++) {
                                            int id = ids.getInt(idx);

                                            Log.i(TAG, "id:" + id);
                                            if (id > 0)            //上传成功
                                            {
                                                Log.i(TAG, "删除当前记录,id：" + id);
                                                dbManager.deleteStaffClock(id);    //删除已上传成功的
                                            }
                                        }
                                    }
                                    // Repeats with the next batch; the query only returns rows
                                    // that are still stored locally, so the loop moves on once
                                    // deleteStaffClock has removed every confirmed row.
                                    postStaffclock();
                                } else {
                                    Log.i(TAG, "本次上传订单详情错误");
                                    postNewTakeawayContact();
                                }
                            } catch (JSONException e) {
                                Log.i(TAG, "上传订单详情错误");
                                e.printStackTrace();
                                postNewTakeawayContact();
                            }
                        }
                    }
                }.execute();//任务
            } else {
                Log.i(TAG, "没有需要上传的客服数据，进入下一步");
                postNewTakeawayContact();
            }
        }
    }

    ///////////////////////////////////////////////////外卖//////////////////////////////////////////////////////
    //打包外卖数据，并上传到服务器
    private void postNewTakeawayContact() {
        Log.i(TAG,"postNewTakeawayContact");

        if (isSimpleUpload)              //简易模式：到此停止上传
        {
            Log.i(TAG,"简易模式，停止上传操作！");
            finish();
        }
        else {
            final List<Takeaway> takeawayList = dbView.queryNewTakeawayContactUpload(dataLimit);

            if (takeawayList != null && takeawayList.size() > 0) {
                Gson gson = new Gson();
                String jsonData = gson.toJson(takeawayList);
                Log.i(TAG, "jsonData:" + jsonData);
                final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
                postparams.add(new BasicNameValuePair("user", user));
                postparams.add(new BasicNameValuePair("pwd", pwd));
                postparams.add(new BasicNameValuePair("data", jsonData));
                Log.i(TAG, "postparams:" + postparams.subList(2, postparams.size()));    //不记录账号和密码

                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String result = mDataUtil.PostNewTakeawayConact(postparams);
                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        Log.i(TAG, "Post Result:" + result);

                        if (null == result || result.isEmpty()) {
                            Log.i(TAG, "null == result || result.isEmpty()");
                            myHandler.sendEmptyMessage(2);

                        } else if (result.equalsIgnoreCase("error")) {
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    Log.i(TAG, "error,jump to next .");
                                    myHandler.sendEmptyMessage(2);
                                }
                            }, 3000);

                        } else {
                            try {
                                JSONObject jo = new JSONObject(result);
                                // This reply is checked by its "message" field against the literal
                                // "sucess", not by error_msg as in the other stages; any other
                                // value moves on to the system log stage.
                                if (jo.getString("message").equals("sucess")) {
                                    JSONArray ids = jo.getJSONArray("ids");     //返回的是上传成功的记录ID，根据ID删除本地数据
                                    if (ids.length() > 0) {
                                        for (int idx = 0; idx < ids.length(); idx++) {
                                            int id = ids.getInt(idx);

                                            Log.i(TAG, "id:" + id);
                                            if (id > 0)            //上传成功
                                            {
                                                Log.i(TAG, "删除当前记录,id：" + id);
                                                dbManager.deleteNewTakeawayContactById(id);    //删除已上传成功的
                                            }
                                        }
                                    }
                                    postNewTakeawayContact();
                                } else {
                                    Log.i(TAG, "本次上传订单详情错误");
                                    postSystemLog();
                                }
                            } catch (JSONException e) {
                                Log.i(TAG, "上传订单详情错误");
                                e.printStackTrace();
                                postSystemLog();
                            }
                        }
                    }
                }.execute();//任务
            } else {
                Log.i(TAG, "没有需要上传的数据，进入下一步");
                postSystemLog();
            }
        }
    }

    ///////////////////////////////////////////////////系统日志//////////////////////////////////////////////////////
    //打包系统日志的数据，并上传到服务器
    public void postSystemLog()
    {
        Log.i(TAG,"postSystemLog");

        if (isSimpleUpload)              //简易模式：到此停止上传
        {
            Log.i(TAG,"简易模式，停止上传操作！");
            finish();
        }
        else {
            final List<SystemLog> lsSystemlog = dbView.querySystemLogUpload(dataLimit);

            if (lsSystemlog != null && lsSystemlog.size() > 0) {
                Gson gson = new Gson();
                String jsonData = gson.toJson(lsSystemlog);
                Log.i(TAG, "jsonData:" + jsonData);
                final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
                postparams.add(new BasicNameValuePair("user", user));
                postparams.add(new BasicNameValuePair("pwd", pwd));
                postparams.add(new BasicNameValuePair("data", jsonData));
                Log.i(TAG, "postparams:" + postparams.subList(2, postparams.size()));    //不记录账号和密码

                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String result = mDataUtil.PostSystemLog(postparams);
                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        Log.i(TAG, "Post Result:" + result);

                        if (null == result || result.isEmpty()) {
                            Log.i(TAG, "null == result || result.isEmpty()");
                            myHandler.sendEmptyMessage(2);

                        } else if (result.equalsIgnoreCase("error")) {
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    Log.i(TAG, "error,jump to next .");
                                    myHandler.sendEmptyMessage(2);
                                }
                            }, 3000);

                        } else {
                            try {
                                JSONObject jo = new JSONObject(result);
                                if (jo.getString("error_msg").equals("Successes.")) {
                                    JSONArray ids = jo.getJSONArray("ids");     //返回的是上传成功的记录ID，根据ID删除本地数据

                                    if (ids.length() > 0) {
                                        for (int idx = 0; idx < ids.length(); idx++) {
                                            int id = ids.getInt(idx);

                                            Log.i(TAG, "id:" + id);
                                            if (id > 0)            //上传成功
                                            {
                                                Log.i(TAG, "删除当前记录,id：" + id);
                                                dbManager.deleteSystemLogById(id);    //删除已上传成功的
                                            }
                                        }
                                    }

                                    // Repeats until querySystemLogUpload returns nothing, at which
                                    // point the else branch below closes the activity.
                                    postSystemLog();
                                } else {
                                    Log.i(TAG, "本次上传订单详情错误");
                                    finish();
                                }
                            } catch (JSONException e) {
                                Log.i(TAG, "上传订单详情错误");
                                e.printStackTrace();
                                finish();
                            }
                        }
                    }
                }.execute();//任务
            } else {
                Log.i(TAG, "没有需要上传的客服数据，进入下一步");
                finish();
            }
        }
    }

    /**
     * Setter that shares its name with the field; it is called once from onCreate to record the
     * mode chosen from the uploadType extra.
     */
    private void isSimpleUpload(boolean simpleUpload)
    {
        isSimpleUpload = simpleUpload;
    }
}
