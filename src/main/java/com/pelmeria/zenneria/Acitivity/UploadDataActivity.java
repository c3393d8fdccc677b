/*
 * Uploads locally stored order and till data to the server as a chain of HTTP posts and deletes
 * the local rows the server accepts. onCreate reads the upload mode, queries the local tables and
 * builds hand-made JSON array strings, mostly one array per record. One request runs at a time, in
 * this order: order payments, order details, system logs, special payments, member info, staff
 * clock, takeaway contacts. Each AsyncTask's onPostExecute starts the next request or stage and
 * shares the index curuploadindex with it. Simple mode stops after the order stages; full mode
 * goes on, and postNewTakeawayContact closes the activity.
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
import com.pelmeria.util.UploadUtil;
import com.zenneria.model.Crm;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.OrderSplit;
import com.zenneria.model.SpecialPayment;
import com.zenneria.model.StaffClock;
import com.zenneria.model.Takeaway;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A UI-less upload screen: the only view it uses is the loading text, and the activity finishes
 * itself at the end of the upload chain or when there is nothing to send.
 */
public class UploadDataActivity extends Activity {
    private static final String TAG = "UploadDataActivity";

    /**
     * Rows as queried from the local database; only the filtered copies in dlsOrderPay are turned
     * into payloads.
     */
    private List<OrderPay> lsOrderPay = new ArrayList<OrderPay>();
    private List<SpecialPayment> lsSpecialPayment = new ArrayList<SpecialPayment>();
    private List<Crm> lsCrm;
    private List<StaffClock> lsStaffclock;
    /**
     * Each system log entry is a string that is later placed into a JSON array unchanged, so it
     * must already be a JSON object.
     */
    private List<String> lsSystemlog = new ArrayList<String>();
    /**
     * Orders with status 2 or 255 taken from lsOrderPay. postOrderDetail also loops over this list
     * to delete local detail rows when no detail payloads exist.
     */
    private List<OrderPay> dlsOrderPay = new ArrayList<OrderPay>();
    /**
     * Order lines of every order in dlsOrderPay, with order_id set to the parent order's id before
     * serialisation.
     */
    private List<OrderDetail> dlsOrderDetail = new ArrayList<OrderDetail>();

    /**
     * Scratch buffers: each record is appended with a leading comma, wrapped in brackets, copied
     * into a payload list and then reset to "".
     */
    private String lsOrderPayToStr = "";
    private String lsOrderDetailToStr = "";
    private String theSpecialPaymentStr = "";
    private String theCrmStr = "";
    private String theSystemlog = "";

    /**
     * Payload lists. Each entry is one complete JSON array string, sent as the "data" parameter of
     * a single request, so the list size equals the number of requests in that stage.
     */
    private List<String> lsOrderPayStr = new ArrayList<String>();
    private List<String> lsOrderDetailStr = new ArrayList<String>();
    private List<String> lsSpecialPaymentStr = new ArrayList<String>();
    private List<String> lsCrmStr = new ArrayList<String>();
    private List<String> lsSystemlogStr = new ArrayList<String>();

    private Context context;
    private GlobalParam theGlobalParam;
    private DBView dbView;
    private DBManager dbManager;
    private DataUtil mDataUtil;

    private TextView loading_text;

    /**
     * Credentials read from settings in onCreate and sent as the "user" and "pwd" fields of every
     * request.
     */
    private String user;
    private String pwd;
    /**
     * Created after the empty-data checks in onCreate. The post methods only send it message 0, to
     * report a rejected upload.
     */
    private Handler myHandler;

    private List<Takeaway> takeawayList = new ArrayList<Takeaway>();

    /**
     * The five *len counters are set once in onCreate from the payload list sizes. The post
     * methods use them as upper bounds for curuploadindex, so index len - 1 is the last request of
     * a stage.
     */
    private int orderpaylen = 0;

    private int orderdetaillen = 0;

    private int speciallen = 0;

    private int crmlen = 0;

    private int systemloglen = 0;

    /**
     * One cursor shared by every stage. Each stage starts at 0 and raises it by one per reply, and
     * the requests run one after another, so only one stage uses it at a time.
     */
    private int curuploadindex = 0;
    private boolean isSimpleUpload = false; //false-full upload;true-simple upload

    private static final int MODENUM = 50;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate added to the application-wide activity list, whether the
        // activity finishes normally or early.
        theGlobalParam.removeActivity(this);
    }

    /**
     * Setter for the mode flag. Many later branches test this flag, so it is set before any data
     * is read.
     */
    private void isSimpleUpload(boolean _issimpleupload){
        isSimpleUpload = _issimpleupload;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synclocaldata);

        // Shared divisor that turns whole-number percentages into factors in both discount
        // calculations below.
        final BigDecimal d100 = new BigDecimal(100);
        Intent intent = getIntent();
        String uploadTypeFromIntent = "full";
        // When the extra is missing the mode stays "full". The comparison is done in lower case,
        // so "Simple" or "SIMPLE" also selects simple mode.
        if(null != intent.getExtras().getString("uploadType")){
            uploadTypeFromIntent = intent.getExtras().getString("uploadType");
        }
        if (uploadTypeFromIntent.toLowerCase().equals("simple")) {
            isSimpleUpload(true);
        } else {
            isSimpleUpload(false);
        }
        Log.i("PHPDB", "uploadType:" + uploadTypeFromIntent + ";isSimpleUpload:" + isSimpleUpload);
        theGlobalParam = (GlobalParam) getApplicationContext();
        theGlobalParam.addActivity(this);
        // priceUtil.decimalpos is static and drives priceUtil.getFormatDouble. It has to be set
        // before the discount values below are formatted.
        priceUtil.decimalpos = theGlobalParam.getUiSet().getDecimalpos();

        dbView = DBView.getInstance(this);
        dbManager = DBManager.getInstance(this);
        this.mDataUtil = DataUtil.getInstance(this);
        this.context = this;
        // Values stored under these setting keys are sent as they are; nothing here changes them.
        this.user = DataUtil.getSettingStringValueByKey(this, "mcryptuname");
        this.pwd = DataUtil.getSettingStringValueByKey(this, "md5pwd");

        // All source rows are loaded up front, in both modes. Later stages only read these lists
        // and the payload lists built from them.
        lsOrderPay = dbView.queryOrderPay(3);
        lsSpecialPayment = dbView.querySpecialPayment();
        lsStaffclock = dbView.queryStaffClock();
        lsCrm = dbView.queryCrm();
        lsSystemlog = dbView.querySystemLog();

        takeawayList = dbView.queryNewTakeawayContact();

        loading_text = findViewById(R.id.loading_text);
        loading_text.setText(this.getResources().getString(R.string.toast_synclocaldata_uploading));
        Date nowDate = new Date(System.currentTimeMillis());
        long l = nowDate.getTime() / 1000;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        // Keeps only orders whose status is 2 or 255; orders with any other status are neither
        // uploaded nor deleted.
        for (OrderPay model : lsOrderPay) {
            if(model.getStatus()==2){
                dlsOrderPay.add(model);
            }else if(model.getStatus()==255){
                dlsOrderPay.add(model);
            }
        }

        //判断是不是做一下即时上传
        if(isSimpleUpload) {
            Log.i(TAG,"判断是否達到上傳數據的要求:isSimpleUpload,size:"+dlsOrderPay.size()+";"+lsSpecialPayment.size());
            // Simple mode counts only filtered orders and special payments. Staff clock, takeaway,
            // CRM and system log rows do not keep the screen open in this mode.
            if((dlsOrderPay.size()==0)&&(lsSpecialPayment.size()==0)){
                Toast toast = Toast.makeText(this,this.getString(R.string.toast_synclocaldata_dataisnull), Toast.LENGTH_SHORT);//出现的时间长短
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2); //设置在当前窗口的位置
                toast.show();
                finish();
                return;
            }
        } else {
            Log.i(TAG,"判断是否達到上傳數據的要求:full");
            // Full mode also counts staff clock records and new takeaway contacts. CRM rows and
            // system logs are not counted, so if only those exist the activity closes without
            // sending them.
            if((dlsOrderPay.size()==0)&&(lsSpecialPayment.size()==0)&&(lsStaffclock.size()==0)&&(takeawayList.size()==0)){
                Toast toast = Toast.makeText(this,this.getString(R.string.toast_synclocaldata_dataisnull), Toast.LENGTH_SHORT);//出现的时间长短
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2); //设置在当前窗口的位置
                toast.show();
                finish();
                return;
            }
        }

        // The Handler is created on the UI thread, so the toast and the SettingActivity start run
        // there even when a post method sends the message.
        myHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Message 0 shows the upload-failed toast and opens SettingActivity with source
                // "uploadData". The caller finishes this activity right after sending it.
                if(msg.what==0){
                    Toast toast = Toast.makeText(context, context.getString(R.string.toast_order_upload_failed), Toast.LENGTH_SHORT);//出现的时间长短
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2); //设置在当前窗口的位置
                    toast.show();
                    Intent intent = new Intent(context, SettingActivity.class);
                    intent.putExtra("source","uploadData");
                    startActivity(intent);
                }
            }
        };
        SimpleDateFormat sdforder = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdforderdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String orderOrdertime = "";
        // Builds one payload per order. The payload holds either one object per split bill or,
        // when the order has no splits, a single object for the whole order.
        for (OrderPay orderPay : dlsOrderPay) {
            List<OrderDetail> lsod = dbView.queryOrderDetailById(orderPay.getOrder_id());
            List<OrderSplit> lsos = dbView.queryOrderSplit(orderPay.getOrder_id());
            String neworderid = orderPay.getOrder_id();
            String orderStartTime = orderPay.getStart_time();
            // This variable is overwritten for every order, so after the loop it holds the
            // order_datetime of the last order. The detail loop falls back to that value.
            orderOrdertime = orderPay.getOrder_datetime();
            // Details are collected across all orders here and serialised later in their own loop,
            // one request per detail.
            for (OrderDetail od : lsod) {
                od.setOrder_id(neworderid);
                dlsOrderDetail.add(od);
            }
            // realstatus only decides whether the whole-order object is written. It becomes 3 when
            // splits exist, and then only the split objects are sent.
            int realstatus = 2;
            // When queryOrderSplit returns null, realstatus keeps its value of 2 and only the
            // whole-order object is sent. An empty list copies the order's own status, which is
            // never 3 here because only status 2 and 255 orders pass the filter.
            if(null != lsos){
                //从orderpay里取出split数据，然后拼接到一个新的数组中
                int tmpord = 1;
                Log.i(TAG,"orderpay has split data:"+orderPay.getOrder_id());
                if(lsos.size()>0){
                    realstatus = 3;
                } else {
                    realstatus = orderPay.getStatus();
                }
                // tmpord numbers the splits from 1, so an order "A12" with two splits is sent as
                // "A12_1" and "A12_2". Every split object carries status "2", whatever the parent
                // order's status is.
                for (OrderSplit os : lsos){
                    // Split total = dish price × order discount / 100, truncated to 2 decimals,
                    // then formatted with priceUtil. Example: 45.00 × 90 = 4050.00, and 4050.00 /
                    // 100 = 40.50.
                    BigDecimal tp = priceUtil.getFormatDouble(os.getM_dishprice().
                            multiply(new BigDecimal(orderPay.getDiscount())).divide(d100, 2, BigDecimal.ROUND_DOWN));
                    // Each split object reuses the parent order's getDiscountReal value; only the
                    // amounts and payment fields come from the split.
                    BigDecimal tpdiscount = orderPay.getDiscountReal();
                    lsOrderPayToStr += "," + "{\"order_id\":\"" + neworderid +"_"+tmpord
                            + "\",\"table_id\":\"" + orderPay.getTable_id()
                            + "\",\"user\":\"" + orderPay.getUser()
                            + "\",\"total_price\":\"" + tp
                            + "\",\"discount_value\":\"" + os.getM_dishprice()
                            + "\",\"last_value\":\"" + os.getM_price()
                            + "\",\"people_num\":\"" + os.getM_personnum()
                            + "\",\"discount\":\"" + tpdiscount
                            + "\",\"coupon\":\"" + os.getCoupon()
                            + "\",\"payway\":\"" + os.getM_payway()
                            + "\",\"status\":\"" + "2"
                            + "\",\"tips\":\"" + os.getM_tips()
                            + "\",\"start_time\":\"" + orderPay.getStart_time()
                            + "\",\"order_datetime\":\"" + os.getM_ordertime()
                            + "\",\"tax\":\"" + os.getM_vatprice()
                            + "\",\"service_charge\":\"" + os.getM_serviceprice()
                            + "\",\"total_due\":\"" + os.getM_totaldue()
                            + "\",\"remark_disount\":\"" + ""
                            + "\",\"service_rate\":\"" + os.getServicediscount()
                            + "\",\"point\":\"" + os.getPoint()
                            + "\",\"remark_cancel\":\"" + ""
                            + "\",\"membership_id\":\"" + os.getMembership_id()
                            + "\",\"device_id\":\"" + (orderPay.getDeviceId()==null?"":orderPay.getDeviceId())
                            + "\",\"change\":\"" + os.getM_change()
                            + "\"}";
                    tmpord += 1;
                }
            }

            //主单
            if(realstatus != 3){
                // Reached when there are no split rows. The remark_disount field joins the
                // discount percent, a "%" and the escaped remark, for example "90%" plus the
                // remark text.
                BigDecimal tpdiscount = orderPay.getDiscountReal();
                lsOrderPayToStr += "," + "{\"order_id\":\"" + neworderid
                        + "\",\"table_id\":\"" + orderPay.getTable_id()
                        + "\",\"user\":\"" + orderPay.getUser()
                        + "\",\"total_price\":\"" + orderPay.getTotal_price()
                        + "\",\"discount_value\":\"" + orderPay.getDiscount_value()
                        + "\",\"last_value\":\"" + orderPay.getLast_value()
                        + "\",\"people_num\":\"" + orderPay.getPeople_num()
                        + "\",\"discount\":\"" + tpdiscount
                        + "\",\"coupon\":\"" + orderPay.getCoupon()
                        + "\",\"payway\":\"" + orderPay.getPayway()
                        + "\",\"status\":\"" + orderPay.getStatus()
                        + "\",\"tips\":\"" + orderPay.getTips()
                        + "\",\"start_time\":\"" + orderPay.getStart_time()
                        + "\",\"order_datetime\":\"" + orderPay.getOrder_datetime()
                        + "\",\"tax\":\"" + orderPay.getTax()
                        + "\",\"service_charge\":\"" + orderPay.getService_charge()
                        + "\",\"service_rate\":\"" + orderPay.getServicediscount()
                        + "\",\"point\":\"" + orderPay.getPoint()
                        + "\",\"total_due\":\"" + orderPay.getTotal_due()
                        + "\",\"remark_disount\":\"" + orderPay.getDiscount() + "%"+(orderPay.getRemark()==null?"":UploadUtil.jsonText(orderPay.getRemark()))
                        + "\",\"remark_cancel\":\"" + (orderPay.getRemark_cancel()==null?"":UploadUtil.jsonText(orderPay.getRemark_cancel()))
                        + "\",\"device_id\":\"" + orderPay.getDeviceId()
                        + "\",\"membership_id\":\"" + orderPay.getMembership_id()
                        + "\",\"change\":\"" + orderPay.getChange()
                        + "\"}";
            }
            // Drops the leading comma and adds brackets. With two objects, ",{..},{..}" becomes
            // "[{..},{..}]". The length check leaves an empty buffer unwrapped.
            if (lsOrderPayToStr.length() > 1) {
                lsOrderPayToStr = "[" + lsOrderPayToStr.substring(1) + "]";
            }
            Log.i("UploadDataActivity", "lsOrderPayToStr:" + lsOrderPayToStr);
            // The buffer must be cleared after each order; otherwise the next payload would also
            // contain this order's objects.
            lsOrderPayStr.add(lsOrderPayToStr);
            lsOrderPayToStr = "";
        }
        Log.i(TAG,"lsOrderPayStr size = " + lsOrderPayStr.size());

        // Each detail becomes its own one-element array and its own request, so orderdetaillen
        // equals the total number of detail lines.
        for (OrderDetail orderDetail : dlsOrderDetail) {
            String staffname = orderDetail.getStaffid();
            // additionStr packs the additions, their ids, their price and the extra price into one
            // "key=value;" string, and a missing ids value becomes an empty string.
            String additionStr = "additions=" + orderDetail.getDish_additons() +
                    ";ids="+(orderDetail.getDish_addtionids()==null?"":orderDetail.getDish_addtionids())+
                    ";price=" + orderDetail.getDish_addition_price() +
                    ";extra=" + orderDetail.getExtra_price();
            String detailDateTime = "";
            // A detail with no date of its own takes orderOrdertime, which is the last order's
            // datetime, not necessarily its own order's.
            if(null == orderDetail.getOrder_datetime()) {
                detailDateTime = orderOrdertime;
            } else {
                detailDateTime = orderDetail.getOrder_datetime();
            }
            // discount_value = price × dish_discount / 100, truncated to 2 decimals. Example:
            // 12.50 × 80 = 1000.00, and 1000.00 / 100 = 10.00. The memo and reason are escaped
            // with UploadUtil.jsonText; the other fields are inserted unescaped.
            lsOrderDetailToStr += "," + "{\"order_id\":\"" + orderDetail.getOrder_id()
                    + "\",\"dish_id\":\"" + orderDetail.getDish_id()
                    + "\",\"dish_name\":\"" + orderDetail.getDish_name()
                    + "\",\"start_time\":\"" + orderDetail.getStart_time()
                    + "\",\"md5_sign\":\"" + orderDetail.getMd5_sign()
                    + "\",\"date_time\":\"" + detailDateTime
                    + "\",\"dish_memo\":\"" + UploadUtil.jsonText(orderDetail.getDish_memo())
                    + "\",\"dish_price\":\"" + orderDetail.getDish_price()
                    + "\",\"price\":\"" + orderDetail.getPrice() + "\",\"discount_value\":\""
                    + priceUtil.getFormatDouble((orderDetail.getPrice().multiply(new BigDecimal(orderDetail.getDish_discount())).divide(d100, 2, BigDecimal.ROUND_DOWN)))
                    + "\",\"dish_additions\":\"" + additionStr
                    + "\",\"number\":\"" + orderDetail.getNumber()
                    + "\",\"dish_discount\":\"" + orderDetail.getDish_discount()
                    + "\",\"status\":\"" + orderDetail.getStatus()
                    + "\",\"discount_item\":\"" + orderDetail.getDiscountItem()
                    + "\",\"retreat_reason\":\"" + (orderDetail.getReason()==null?"":UploadUtil.jsonText(orderDetail.getReason()))
                    + "\",\"user\":\"" + (staffname==null?"":staffname)
                    + "\"}";
            Log.i(TAG,"lsOrderDetailToStr:"+lsOrderDetailToStr);
            if (lsOrderDetailToStr.length() > 1) {
                lsOrderDetailToStr = "[" + lsOrderDetailToStr.substring(1) + "]";
            }
            lsOrderDetailStr.add(lsOrderDetailToStr);
            lsOrderDetailToStr = "";
        }
        // Special payments are serialised in both modes, one record per payload.
        for (SpecialPayment model : lsSpecialPayment) {
            theSpecialPaymentStr += "," + "{\"date_time\":\"" + model.getPdate()
                    + "\",\"type\":\"" + model.getType()
                    + "\",\"amount\":\"" + model.getCash()
                    + "\",\"reason\":\"" + model.getReason()
                    + "\"}";
            if (theSpecialPaymentStr.length() > 1) {
                theSpecialPaymentStr = "[" + theSpecialPaymentStr.substring(1) + "]";
            }
            lsSpecialPaymentStr.add(theSpecialPaymentStr);
            theSpecialPaymentStr = "";
        }
        // CRM and system log payloads are built only in full mode, so in simple mode their lists
        // and counters stay empty.
        if(!isSimpleUpload){
            for (Crm attence : lsCrm) {
                theCrmStr += "," + "{\"id\":\"" + attence.getId()
                        + "\",\"user_id\":\"" + attence.getUser_id()
                        + "\",\"phone_number\":\"" + attence.getPhone_number()
                        + "\",\"email\":\"" + attence.getEmail()
                        + "\",\"title\":\"" + attence.getTitle()
                        + "\",\"name\":\"" + attence.getName()
                        + "\",\"address_area\":\"" + attence.getAddress_area()
                        + "\",\"address_street\":\"" + attence.getAddress_street()
                        + "\",\"address_name\":\"" + attence.getAddress_name()
                        + "\",\"membership_id\":\"" + attence.getMembership_id()
                        + "\"}";
                if (theCrmStr.length() > 1) {
                    theCrmStr = "[" + theCrmStr.substring(1) + "]";
                }
                lsCrmStr.add(theCrmStr);
                theCrmStr = "";
            }

            // System log strings are placed into the array unchanged, giving "[" + entry + "]" for
            // each entry.
            for (String model : lsSystemlog) {
                theSystemlog += "," + model;
                if (theSystemlog.length() > 1) {
                    theSystemlog = "[" + theSystemlog.substring(1) + "]";
                }
                lsSystemlogStr.add(theSystemlog);
                theSystemlog = "";
            }
            // These three counters are assigned only in full mode. In simple mode speciallen stays
            // 0, so postSpecialPayment moves straight on to postMemberInfo, which finishes the
            // activity.
            speciallen = lsSpecialPaymentStr.size();
            crmlen = lsCrmStr.size();
            systemloglen = lsSystemlogStr.size();
        }
        // The order counters are set in both modes because the order stages run in both.
        orderpaylen = lsOrderPayStr.size();
        orderdetaillen = lsOrderDetailStr.size();

        Log.i(TAG,"orderpaylen="+orderpaylen+",orderdetaillen="+orderdetaillen);

        curuploadindex = 0;
        // With no order payloads, the order and detail stages are skipped entirely. Full mode
        // starts at the system log stage, and simple mode has nothing left to send.
        if (orderpaylen > 0) {
            // The reachability check runs off the UI thread. If the server URL is not reachable,
            // no upload starts and the screen closes.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (UtilHelper.isOpenNetwork(theGlobalParam.getServerUrl())) {
                        Log.i(TAG,"新开线程操作");
                        // The first request starts from this worker thread at index 0. Every later
                        // step is started from an onPostExecute callback.
                        postOrderPay(curuploadindex);
                    } else {
                        finish();
                    }
                }
            });
            thread.start();
        } else {
            if (!isSimpleUpload) {
                Log.i(TAG,"postSystemLog");
                postSystemLog(0);
            } else {
                Log.i(TAG,"关闭上传窗口");
                finish();
            }
        }
    }

    /**
     * System log stage, the first stage after the order stages and the entry point in full mode
     * when there are no orders. Simple mode ends the whole upload here.
     */
    public void postSystemLog(int idx) {
        if(isSimpleUpload){
            Log.i(TAG,"isSimpleUpload finish @postSystemLog");
            finish();
            return;
        }

        Log.i(TAG,"postSystemLog");
        // With no logs it goes straight on to special payments and deletes nothing.
        if (systemloglen == 0) {
            curuploadindex = 0;
            Log.i("postSystemLog", "systemloglen = 0");
            postSpecialPayment(curuploadindex);
            return;
        }
        String str = lsSystemlogStr.get(idx);
        Log.i(TAG,"postSystemLog-" + idx + ":" + str);

        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        postparams.add(new BasicNameValuePair("pwd", pwd));
        postparams.add(new BasicNameValuePair("data", str));
        // The AsyncTask sends one request at a time. The next request is started only from
        // onPostExecute, which keeps curuploadindex consistent.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return mDataUtil.PostSystemLog(postparams);
            }

            protected void onPostExecute(String result) {
                String theresult = result;
                Log.i("====返回数据====", "result:" + theresult);
                // An empty or null reply is treated as "move on": the index still advances, and
                // after the last entry deleteSystemLog runs even though no reply confirmed the
                // uploads.
                if (null == theresult || theresult.isEmpty()) {
                    Log.i(TAG,"null == result || result.isEmpty()");
                    if (curuploadindex < (systemloglen - 1)) {
                        curuploadindex += 1;
                        postSystemLog(curuploadindex);
                    } else {
                        dbManager.deleteSystemLog();
                        curuploadindex = 0;
                        postSpecialPayment(curuploadindex);
                    }
                } else {
                    try {
                        JSONObject jo = new JSONObject(theresult);
                        // Only the exact message "Successes." advances. Any other message, or a
                        // reply that is not JSON, starts no further request.
                        if (jo.getString("error_msg").equals("Successes.")) {
                            Log.i(TAG,"上传SystemLog数据成功");
                            if (curuploadindex < (systemloglen - 1)) {
                                curuploadindex += 1;
                                postSystemLog(curuploadindex);
                            } else {
                                dbManager.deleteSystemLog();
                                curuploadindex = 0;
                                postSpecialPayment(curuploadindex);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }


    /**
     * Special payment stage. It is reached from postSystemLog, or from postOrderDetail when there
     * are no detail payloads. It hands over to postMemberInfo.
     */
    public void postSpecialPayment(int idx) {
        Log.i(TAG,"postSpecialPayment");
        // speciallen is 0 either because there are no records or because the mode is simple, where
        // the counter is never set.
        if (speciallen == 0) {
            curuploadindex = 0;
            Log.i("postSpecialPayment", "speciallen = 0");
            postMemberInfo(curuploadindex);
            return;
        }
        String ostr = lsSpecialPaymentStr.get(idx);
        Log.i("postSpecialPayment", "postSpecialPayment-" + idx + ":" + ostr);

        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        postparams.add(new BasicNameValuePair("pwd", pwd));
        postparams.add(new BasicNameValuePair("data", ostr));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return mDataUtil.PostSpecialPayment(postparams);
            }

            protected void onPostExecute(String result) {
                String theresult = result;
                Log.i("====返回数据====", "" + theresult);
                if (null == theresult || theresult.isEmpty()) {
                    Log.i(TAG,"null == result || result.isEmpty()");
                    if (curuploadindex < (speciallen - 1)) {
                        curuploadindex += 1;
                        postSpecialPayment(curuploadindex);
                    } else {
                        // deleteSpecialPayment is called once after the last payload has a reply,
                        // not once per record, and it also runs when every reply was empty.
                        dbManager.deleteSpecialPayment();
                        curuploadindex = 0;
                        postMemberInfo(curuploadindex);
                    }
                } else {
                    try {
                        JSONObject jo = new JSONObject(theresult);
                        if (jo.getString("error_msg").equals("Successes.")) {
                            Log.i(TAG,"上传SpecialPayment数据成功");
                            if (curuploadindex < (speciallen - 1)) {
                                curuploadindex += 1;
                                postSpecialPayment(curuploadindex);
                            } else {
                                dbManager.deleteSpecialPayment();
                                curuploadindex = 0;
                                postMemberInfo(curuploadindex);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Member info stage, between special payments and staff clock. Simple mode finishes here.
     */
    private void postMemberInfo(int idx) {
        if(isSimpleUpload){
            Log.i(TAG,"isSimpleUpload finish @postMemberInfo");
            finish();
            return;
        }

        Log.i(TAG,"postMemberInfo::"+crmlen);
        // crmlen is zeroed just before the check, so this method always continues with
        // postStaffclock without sending any CRM payload.
        crmlen = 0;
        if (crmlen == 0) {
            postStaffclock();
            return;
        }

        String ostr = lsCrmStr.get(idx);
        Log.i(TAG,"user::" + user);
        Log.i(TAG,"crmToStr::" + ostr);

        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        postparams.add(new BasicNameValuePair("pwd", pwd));
        postparams.add(new BasicNameValuePair("data", ostr));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return mDataUtil.PostCrm(postparams);
            }

            protected void onPostExecute(String result) {
                String theresult = result;
                Log.i("CRM", theresult);
                if (null == theresult || theresult.isEmpty()) {
                    Log.i(TAG,"null == result || result.isEmpty()");
                    if (curuploadindex < (crmlen - 1)) {
                        curuploadindex += 1;
                        postMemberInfo(curuploadindex);
                    } else {
                        dbManager.deleteAllCrm();
                        postStaffclock();
                    }
                } else {
                    try {
                        JSONObject jo = new JSONObject(theresult);
                        if (jo.getString("error_msg").equals("Successes.")) {
                            Log.i(TAG,"上传Crm数据成功");
                            if (curuploadindex < (crmlen - 1)) {
                                curuploadindex += 1;
                                postMemberInfo(curuploadindex);
                            } else {
                                dbManager.deleteAllCrm();
                                postStaffclock();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Order payment stage. idx must be a valid index into lsOrderPayStr; the caller ensures this
     * by starting only when orderpaylen > 0.
     */
    public void postOrderPay(int idx) {
        String ostr = lsOrderPayStr.get(idx);

        Log.i("postOrderPay", "postOrderPay-" + idx + ":" + ostr);

        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        postparams.add(new BasicNameValuePair("pwd", pwd));
        postparams.add(new BasicNameValuePair("data", ostr));
        Log.i("--SynchroSetFragment--", "user:" + user);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return mDataUtil.PostOrderPay(postparams);
            }

            protected void onPostExecute(String result) {
                final String theresult = result;
                Log.i("====back data====", (result == null) + "");
                // An empty reply skips to the next order without deleting anything locally. After
                // the last order the detail stage starts at index 0.
                if (null == theresult || theresult.isEmpty()) {
                    Log.i(TAG,"null == result || result.isEmpty()");
                    if (curuploadindex < (orderpaylen - 1)) {
                        curuploadindex += 1;
                        postOrderPay(curuploadindex);
                    } else {
                        curuploadindex = 0;
                        postOrderDetail(curuploadindex);
                    }
                } else if(theresult.equalsIgnoreCase("error")) {
                    // A plain "error" reply sends nothing more and closes the screen after 3000
                    // ms; no local rows are deleted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);
                }else {
                    try {
                        Log.i("====back data====", theresult);
                        JSONObject jo = new JSONObject(theresult);
                        if (jo.getString("error_msg").equals("Successes.")) {

                            // The local order row is deleted only when the reply echoes an
                            // orderId, and it is deleted by that returned id rather than by the id
                            // that was sent.
                            if(jo.has("orderId")) {
                                //删除当前上传的订单
                                String orderId = jo.getString("orderId");
                                Log.i(TAG, "删除当前订单：" + orderId);
                                dbManager.deleteOrderPayByOrderId(orderId);
                            }

                            Log.i(TAG,"succ to upload OrderPay");
                            if (curuploadindex < (orderpaylen - 1)) {
                                curuploadindex += 1;
                                postOrderPay(curuploadindex);
                            } else {
                                curuploadindex = 0;
                                postOrderDetail(curuploadindex);
                            }
                        } else {
                            // A JSON reply with any other message shows the failure toast, opens
                            // SettingActivity through myHandler and ends this activity.
                            myHandler.sendEmptyMessage(0);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.execute();
    }

    /**
     * Order detail stage. It normally hands over to postSystemLog, but with zero detail payloads
     * it goes straight to special payments.
     */
    public void postOrderDetail(int idx) {
        Log.i(TAG,"postOrderDetail");
        // With no detail payloads it still deletes local details for every filtered order, then
        // goes to postSpecialPayment and skips the system log stage.
        if (orderdetaillen == 0) {
            for (OrderPay orderPay : dlsOrderPay){
                String orderId = orderPay.getOrder_id();
                dbManager.deleteOrderDetailByOrderId(orderId);
            }
            postSpecialPayment(0);
            return;
        }

        String ostr = lsOrderDetailStr.get(idx);
        Log.i("postOrderDetail", "postOrderDetail-" + idx + ":" + ostr);

        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        postparams.add(new BasicNameValuePair("pwd", pwd));
        postparams.add(new BasicNameValuePair("data", ostr));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return mDataUtil.PostOrderDetail(postparams);
            }

            @Override
            protected void onPostExecute(String result) {
                String theresult = result;
                Log.i(TAG,"postOrderDetail result:"+theresult);
                if (null == theresult || theresult.isEmpty()) {
                    Log.i(TAG,"null == result || result.isEmpty()");
                    if (curuploadindex < (orderdetaillen - 1)) {
                        curuploadindex += 1;
                        postOrderDetail(curuploadindex);
                    } else {
                        curuploadindex = 0;
                        postSystemLog(curuploadindex);
                    }
                } else {
                    try {
                        JSONObject jo = new JSONObject(theresult);
                        // error_code is read before the success check. A reply without that key
                        // throws JSONException, which is only logged, and no further request
                        // starts.
                        int error_code=jo.getInt("error_code");
                        if (jo.getString("error_msg").equals("Successes.")) {
                            Log.i(TAG,"succ to upload OrderDetail" + jo.toString());
                            //删除某一条订单信息
                            if(jo.has("md5_sign")) {
                                String md5_sign = jo.getString("md5_sign");
                                Log.i(TAG,"delete orderdetail by md5_sign:" + md5_sign);
                                dbManager.deleteOrderDetailByMd5(md5_sign);
                            }
                            if (curuploadindex < (orderdetaillen - 1)) {
                                curuploadindex += 1;
                                postOrderDetail(curuploadindex);
                            } else {
                                curuploadindex = 0;
                                postSystemLog(curuploadindex);
                            }
                        } else {
                            // Every rejected detail closes the screen, but only error code 4 also
                            // shows the failure toast and opens SettingActivity.
                            if(error_code==4){
                                myHandler.sendEmptyMessage(0);
                            }
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * Staff clock stage, the last stage before takeaway contacts. All records go in one request,
     * and simple mode finishes here.
     */
    private void postStaffclock() {
        if(isSimpleUpload){
            Log.i(TAG,"isSimpleUpload finish @postStaffclock");
            finish();
            return;
        }

        if (lsStaffclock.size() == 0) {
            Log.i(TAG, "考勤记录为空，无需上传");
            postNewTakeawayContact();
            return;
        }
        // Unlike the earlier stages, all records are joined into a single array. The size check
        // above ensures the substring call has a leading comma to drop.
        String staffclockToStr = "";
        for (StaffClock attence : lsStaffclock) {
            staffclockToStr += "," + "{\"user_id\":\"" + attence.getUserid()
                    + "\",\"date_time\":\"" + attence.getDatetime()
                    + "\",\"staff_name\":\"" + attence.getStaffname()
                    + "\",\"staff_id\":\"" + attence.getStaffid()
                    + "\",\"status\":\"" + attence.getStatus()
                    + "\"}";
        }
        staffclockToStr = "[" + staffclockToStr.substring(1) + "]";
        Log.i(TAG, "staffclockToStr::" + staffclockToStr);
        Log.i(TAG, "user=" + user);

        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        postparams.add(new BasicNameValuePair("pwd", pwd));
        postparams.add(new BasicNameValuePair("data", staffclockToStr));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return mDataUtil.PostStaffClock(postparams);
            }

            protected void onPostExecute(String result) {
                String theresult = result;
                Log.i("====返回数据====", "" + theresult);
                // An empty reply moves on to takeaway contacts and keeps the local clock records,
                // so they are sent again on the next full upload.
                if (null == theresult || theresult.isEmpty()) {
                    Log.i(TAG,"null == result || result.isEmpty()");
                    postNewTakeawayContact();
                } else {
                    try {
                        JSONObject jo = new JSONObject(theresult);
                        if (jo.getString("error_msg").equals("Successes.")) {
                            Log.i(TAG,"上传Staffclock数据成功");
                            // Deletes each uploaded record by its own id, and only after a
                            // "Successes." reply.
                            for (StaffClock attence : lsStaffclock) {
                                dbManager.deleteStaffClock(attence.getId());
                            }
                        }
                        // Any reply that parses as JSON continues the chain, whether or not it
                        // reports success.
                        postNewTakeawayContact();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    /**
     * 上传新的外卖联系人
     */
    private void postNewTakeawayContact() {
        // Final stage. Each exit path here, except a reply that is not JSON, calls finish().
        if(isSimpleUpload){
            Log.i(TAG,"isSimpleUpload finish @postNewTakeawayContact");
            finish();
            return;
        }

        if(takeawayList.size()==0) {
            finish();
            return;
        }
        String jsonStr = "";
        for (Takeaway takeaway : takeawayList) {
            // Every contact carries the same user_id, dbView.getAdminUserId(), which is called
            // once per contact.
            jsonStr += "," + "{\"id\":\"" + takeaway.getContactId()
                    + "\",\"user_id\":\"" + dbView.getAdminUserId()
                    + "\",\"phone\":\"" + takeaway.getPhone()
                    + "\",\"name\":\"" + takeaway.getName()
                    + "\",\"title\":\"" + takeaway.getTitle()
                    + "\",\"address\":\"" + takeaway.getAddress()
                    + "\"}";
        }
        jsonStr = "[" + jsonStr.substring(1) + "]";

        Log.i(TAG, "jsonStr::" + jsonStr);
        Log.i(TAG, "user=" + user);

        final List<NameValuePair> postparams = new ArrayList<>();
        postparams.add(new BasicNameValuePair("user", user));
        postparams.add(new BasicNameValuePair("pwd", pwd));
        postparams.add(new BasicNameValuePair("data", jsonStr));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return mDataUtil.PostNewTakeawayConact(postparams);
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i("PHPDB","Post Result:"+result);
                if (null == result || result.isEmpty()) {
                    Log.i("PHPDB","POST TAKEAWAY CONTACT:null == result || result.isEmpty()");
                    finish();
                    return;
                }
                try {
                    // This endpoint reports success in a "message" field with the value "sucess",
                    // not in "error_msg" with "Successes." as the other stages do.
                    String responses = new JSONObject(result).getString("message");
                    if(responses.equals("sucess")){
                        Log.i(TAG,"Upload Takeaway Contact Success");
                        dbManager.deleteNewTakeawayContact();
                    }
                    // The activity closes after any JSON reply; local contacts are deleted only on
                    // success.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
}
