/*
 * Receives in-app broadcasts with the action com.pelmeria.nanohttpd and turns them into calls on
 * the screen that registered the receiver. Each intent names an operation in its "method" extra,
 * with optional "content" and "data" extras. onReceive picks the operation and, depending on
 * GlobalParam.getFrontway(), forwards it to MainActivity (frontway 1) or OrderFragmentActivity
 * (frontway 2), or runs print and upload work directly. The context handed to onReceive is cast to
 * those activities, so the receiver is meant to be registered on the activity through
 * initBroadcastRecive and released with stop on the same object.
 */
package com.pelmeria.zenneria.nano;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UploadData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

public class HttpdBroadcastRecive extends BroadcastReceiver {
    final String TAG = "HttpdBroadcastRecive";
    private Context context;
    /**
     * Obtained by casting the application context, so the application class must be GlobalParam;
     * it supplies the frontway value checked for almost every operation.
     */
    private GlobalParam theGlobalParam;

    /**
     * Holds this instance only while it is registered, so stop can tell whether there is anything
     * to unregister.
     */
    private HttpdBroadcastRecive HttpdBroadcastRecive;

    public HttpdBroadcastRecive(Context context) {
        this.context = context;
        theGlobalParam = (GlobalParam) context.getApplicationContext();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Replaces the constructor's context with the one the broadcast is delivered to; this is
        // the context later cast to an activity.
        this.context = context;

        String method = intent.getStringExtra("method");
        String receiveContent = intent.getStringExtra("content");

        // Defaults to empty so the split below always has a string to work on; an empty data
        // string splits into one empty field.
        String data = "";
        if(intent.hasExtra("data")){
            data = intent.getStringExtra("data");
        }

        Log.i("PHPDB","method:" + method  + ";content:" + receiveContent + ";data:" + data);

        if (method != null) {
            // These checks run before the switch, and their method names match none of its cases,
            // so each one handles its broadcast completely.
            if(method.equals("refresh_tablelist")) {
                Log.i(TAG,"refresh_tablelist Receive.");
                // Frontway 1 means MainActivity is the receiving screen; the cast fails for any
                // other context.
                if(theGlobalParam.getFrontway() == 1) {
                    ((MainActivity) context).socketChangeTable();
                }
            }


            if(method.equals("ServiceCall")) {
                Log.i("PHPDB","ServiceCall Receive.");
                if (theGlobalParam.getFrontway() == 1) {
                    ((MainActivity) context).renovateChoosedTableListview();
                    ((MainActivity) context).palySound(5,1000);
                }
            }

            if(method.equals("MenuOrderWaiterWater")) {
                Log.i("PHPDB","收到加水的请求");
                if (theGlobalParam.getFrontway() == 1) {
                    ((MainActivity) context).renovateChoosedTableListview();
                    ((MainActivity) context).palySound(5,1000);
                }
            }

            if(method.equals("onEndCall")) {
                Log.i("PHPDB","結束服務的請求");
                if (theGlobalParam.getFrontway() == 1) {
                    ((MainActivity) context).renovateChoosedTableListview();
                    ((MainActivity) context).stopPlay();
                }
            }

            // A limit of -1 keeps trailing empty fields, so "12,,A," gives the four fields "12",
            // "", "A" and "". The cases below index into this array, so data must hold at least as
            // many fields as they read.
            String[] data_arr = data.split(",", -1);

            switch (method) {
                case "refreshTableView":
                    Log.i(TAG,"data_arr:" + data_arr.toString());
                    // Needs at least four comma-separated fields, with an integer second field.
                    // For example, "5,2,a,b" calls openTable2("5", 2, "a", "b").
                    if (theGlobalParam.getFrontway() == 1) {
                        ((MainActivity) context).openTable2(data_arr[0], Integer.parseInt(data_arr[1]), data_arr[2], "" + data_arr[3]);
                    }
                    break;
                case "MobileOrderMessageTakeaway": // 手机下单然打包
                    Log.i(TAG,"data_arr:" + data_arr.toString());
                    if (theGlobalParam.getFrontway() == 1) {
                        Log.i(TAG,"MobileOrderMessageTakeaway");
                        ((MainActivity) context).renovateSelforderGridView();
                    }
                    break;
                case "MobileOrderMessage": // 手机点餐后更新点单界面
                    Log.i(TAG,"data_arr:" + data_arr.toString());

                    // Only the order screen (frontway 2) reacts, and the first field must parse as
                    // an integer.
                    if (theGlobalParam.getFrontway() == 2) {
                        Log.i(TAG,"Update Order Fragment Activity.");
                        ((OrderFragmentActivity) context).ShowSuccOrder(Integer.parseInt(data_arr[0]));
                    }
                    break;
                case "PrintCookDish": // 打印出单

                    // Print details come from separate intent extras rather than from data; a
                    // missing int extra falls back to 0 and a missing string to null.
                    int table_id = intent.getIntExtra("table_id",0);
                    int printid = intent.getIntExtra("printid",0);
                    String printway = intent.getStringExtra("printway");
                    String company_name = intent.getStringExtra("company_name");
                    int personnum = intent.getIntExtra("personnum",0);

                    int isquickway =  intent.getIntExtra("isquickway",0);
                    boolean isquickwayBoolean = false;
                    // Only 1 turns quick mode on; any other value, including the default 0, leaves
                    // it off.
                    if(isquickway == 1){
                        isquickwayBoolean = true;
                    }

                    String tablename = intent.getStringExtra("tablename");
                    String staff_name = intent.getStringExtra("staff_name");

                    String cookDishDetail = intent.getStringExtra("cookDishDetail");

                    Log.i(TAG,"PrintCookDish:table_id:" + table_id + ";printid:" + printid + ";printway:" + printway
                            +";company_name:" + company_name + ";personnum:" + personnum + ";isquickwayBoolean:" + isquickwayBoolean
                            + ";tablename:" + tablename + ";staff_name:" + staff_name + ";cookDishDetail:" + cookDishDetail);

                    // Nothing is printed when the dish detail is absent or empty.
                    if(cookDishDetail != null && !cookDishDetail.isEmpty()){
                        // 将json字符串转换为JsonArray
                        Gson gson = new Gson();
                        JsonParser jsonParser = new JsonParser();
                        // The detail must be a JSON array at its top level, because any other JSON
                        // type makes this cast throw.
                        JsonArray jsonArray = (JsonArray) jsonParser.parse(cookDishDetail);

                        Log.i(TAG,"PrintCookDish start!");
                        theGlobalParam.sendPrintKitchenMessage("" + table_id,printid,printway,company_name,
                                isquickwayBoolean,tablename,staff_name,personnum,jsonArray,0,"");
                    }
                    break;
                case "MobileCancelTable": // 台桌删单或退菜
                    // These operations use ",,;;" as the separator, so single commas can sit
                    // inside a field. For example, "A,B,,;;7,,;;x,,;;y" gives "A,B", "7", "x" and
                    // "y". Four fields are read and the second must be an integer.
                    String[] data_arr3 = data.split(",,;;", -1);
                    Log.i(TAG,"data_arr3:[0]" + data_arr3[0] + ";[1]" + data_arr3[1] + ";[2]" + data_arr3[2] + ";[3]" + data_arr3[3]);

                    // Unlike most cases, both screens handle this: the same four fields go to
                    // whichever activity frontway names.
                    if (theGlobalParam.getFrontway() == 1) {
                        ((MainActivity)context).socketCancelTable(data_arr3[0],Integer.parseInt(data_arr3[1]),data_arr3[2],data_arr3[3]);
                    }
                    if (theGlobalParam.getFrontway() == 2) {
                        ((OrderFragmentActivity)context).socketCancelTable(data_arr3[0],Integer.parseInt(data_arr3[1]),data_arr3[2],data_arr3[3]);
                    }

                    break;
                case "MobileModifyAdditionOrder":
                    // Nine fields are read, and those at indices 3, 4, 5 and 7 must parse as
                    // integers or the call throws before reaching either screen.
                    String[] data_arr2 = data.split(",,;;", -1);

                    Log.i(TAG,"data_arr2data_arr2:[0]->" + data_arr2[0] + ",[1]->" + data_arr2[1] + ",[2]->" + data_arr2[2]
                            + ",[3]->" + data_arr2[3] + ",[4]->" + data_arr2[4] +",[5]->"+ data_arr2[5] + ",[6]->" + data_arr2[6]
                            + ",[7]->" + data_arr2[7] + ",[8]->" + data_arr2[8]);
                    if (theGlobalParam.getFrontway() == 1) {
                        ((MainActivity) context).printAdditionInfoMobile(data_arr2[0], data_arr2[1],data_arr2[2],Integer.parseInt(data_arr2[3]),
                                Integer.parseInt(data_arr2[4]),Integer.parseInt(data_arr2[5]),data_arr2[6],
                                Integer.parseInt(data_arr2[7]),data_arr2[8]);
                    }
                    if (theGlobalParam.getFrontway() == 2) {
                        Log.i(TAG,"Update Order Fragment Activity.");
                        ((OrderFragmentActivity) context).printAdditionInfoMobile(data_arr2[0], data_arr2[1],data_arr2[2],Integer.parseInt(data_arr2[3]),
                                Integer.parseInt(data_arr2[4]),Integer.parseInt(data_arr2[5]),data_arr2[6],
                                Integer.parseInt(data_arr2[7]),data_arr2[8]);
                    }
                    break;
                case "UploadData":
                    //实时上傳訂單數據
                    Log.i(TAG,"實時上傳訂單數據,orderId:" + receiveContent);
                    // A fresh UploadData is created and initialised for each broadcast, and the
                    // content extra is passed to upload as it is.
                    UploadData uploadData = new UploadData();
                    uploadData.init(context);
                    uploadData.upload(receiveContent);
                    break;
                case "UploadData2":
                    UploadData uploadData2 = new UploadData();
                    uploadData2.init(context);

                    String uploadType = receiveContent;
                    Log.i(TAG,"uploadType:" + uploadType);
                    // -1 marks an unrecognised upload type; it matches no case in the second
                    // switch, so nothing is posted.
                    int uploadTypeCode = -1;
                    switch(uploadType){
                        case "postSpecialPayment":
                            uploadTypeCode = 0;
                            break;
                        case "postSystemLog":
                            uploadTypeCode = 1;
                            break;
                        case "postNewTakeawayContact":
                            uploadTypeCode = 2;
                            break;
                        case "postStaffclock":
                            uploadTypeCode = 3;
                            break;
                        case "postPaymentLog":
                            uploadTypeCode = 4;
                            break;
                    }

                    switch (uploadTypeCode){
                        case 0:
                            uploadData2.postSpecialPayment();
                            break;
                        case 1:
                            uploadData2.postSystemLog();
                            break;
                        case 2:
                            uploadData2.postNewTakeawayContact();
                            break;
                        case 3:
                            uploadData2.postStaffclock();
                            break;
                        case 4:
                            uploadData2.postPaymentLog();
                            break;
                    }
                    break;
                case "PrinterLostConnect":
                    Log.i(TAG,"PrinterLostConnect");

                    // The content extra must be the numeric printer id; non-numeric text throws
                    // NumberFormatException here, before any dialog is shown.
                    int printerId = Integer.parseInt(receiveContent);
                    Log.i(TAG,"printerId:" + printerId + ";frontway:" + theGlobalParam.getFrontway());
                    // 如果是点单页面，就弹框告知

                    String printer_ip = "";
                    if(intent.hasExtra("printer_ip")){
                        printer_ip = intent.getStringExtra("printer_ip");
                    }
                    Log.i(TAG,"printer_ip:" + printer_ip);

                    // The dialog is shown only if an Activity can be found behind the context.
                    // That activity's lowercased short class name decides which screen's dialog
                    // opens.
                    Activity activity = scanForActivity(context);
                    if (activity != null) {
                        String activityName = activity.getComponentName().getShortClassName().toLowerCase();

                        // indexOf(...) > 0 matches only when the text occurs after the first
                        // character, as in a short name with a leading dot such as
                        // ".x.mainactivity". Neither of the two names contains the other, so for
                        // these two screens only one branch matches.
                        if (activityName.indexOf("mainactivity") > 0) {
                            ((MainActivity) context).showPrinterOfflineDialog(printerId,printer_ip,data);
                        }
                        if (activityName.indexOf("orderfragmentactivity") > 0) {
                            ((OrderFragmentActivity) context).showPrinterOfflineDialog(printerId,printer_ip,data);
                        }
                    }
                    break;
                case "closePrinterMessageDialog":
                    Log.i(TAG,"closePrinterMessageDialog");
                    // 关闭打印机离线的弹框
                    Activity closeActivity = scanForActivity(context);
                    if (closeActivity != null) {
                        String activityName = closeActivity.getComponentName().getShortClassName().toLowerCase();

                        if (activityName.indexOf("mainactivity") > 0) {
                            ((MainActivity) context).closePrinterOfflineDialog();
                        }
                        if (activityName.indexOf("orderfragmentactivity") > 0) {
                            ((OrderFragmentActivity) context).closePrinterOfflineDialog();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Recursively follows getBaseContext through ContextWrapper layers until it reaches an
     * Activity. It returns null for a null context or for one that is neither an Activity nor a
     * wrapper.
     */
    private static Activity scanForActivity(Context cont) {
        if ((cont == null)) {
            return null;
        } else if ((cont instanceof Activity)) {
            return (Activity) cont;
        }

        if (cont instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        }

        return null;
    }

    /**
     * register this receiver for the com.pelmeria.nanohttpd action
     */
    public void initBroadcastRecive(Context icontext) {
        Log.i("PHPDB","HttpdBroadcastRecive START");

        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.pelmeria.nanohttpd");

        // From API 33, a receiver registered at runtime must say whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps out broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            icontext.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            icontext.registerReceiver(this, intentFilter);
        }
        // Recording the instance lets stop unregister only once. A second stop finds null and does
        // nothing, which avoids the IllegalArgumentException raised when an unregistered receiver
        // is unregistered.
        HttpdBroadcastRecive = this;
    }

    /**
     * unregister the registered receiver
     */
    public void stop(Context icontext) {
        if (HttpdBroadcastRecive != null) {
            // icontext should be the same context passed to initBroadcastRecive, since a receiver
            // is unregistered from the context it was registered with.
            icontext.unregisterReceiver(HttpdBroadcastRecive);
            HttpdBroadcastRecive = null;
            Log.i(TAG,"unregisterReceiver");
        }
    }
}
