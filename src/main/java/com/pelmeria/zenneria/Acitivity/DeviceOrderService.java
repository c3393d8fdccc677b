/*
 * Background Android service that, once started or bound, runs a once-per-second daemon timer with
 * three jobs. It turns queued device orders into order rows, bills and kitchen tickets. It hands
 * stored print duties to each configured printer and to its backup address. It periodically
 * uploads the log file. The timer only sets flags and posts a message to a main-looper handler,
 * which starts a worker thread running MobileOrderMessage; that method calls dealOrderDetail,
 * addOrderGroup, initBill, the bill and kitchen ticket builders and ResetTable in turn, then
 * stores all bill duties in one batch. Shared state sits mostly in the GlobalParam application
 * object: the device-order busy flag, per-address printer busy flags and short-lived MD5 request
 * lists that drop repeated items.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.nano.menuOrderCookdish;
import com.pelmeria.zenneria.nano.menuOrderDetail;
import com.pelmeria.zenneria.nano.mobileOrderMessageData;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.PrintUtil4;
import com.pelmeria.util.PrintUtil5;
import com.pelmeria.util.PrintUtil6;
import com.pelmeria.util.PrintUtilEpson;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.zenneria.model.Company;
import com.zenneria.model.CookDish;
import com.zenneria.model.DeviceList;
import com.zenneria.model.DeviceOrder;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.OrderPay;
import com.zenneria.model.PrintDutyData;
import com.zenneria.model.Printer;
import com.zenneria.model.Table;
import com.zenneria.model.serviceChargeTime;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.branedor.OrderElem;
import net.branedor.Waiter;
import net.branedor.protocols.json.RemoteCall;

public class DeviceOrderService extends Service {
    private static final String TAG = "DeviceOrderService";
    /**
     * Tick counter advanced by every timer run and set back to 0 once it passes 60, so it stays
     * between 0 and 60; it only feeds log lines.
     */
    private int mTime = 0;
    private Gson gson = new Gson();
    private GlobalParam theGlobalParam;
    private PrintUtil4 printUtil4;
    private PrintUtil5 printUtil5;
    List<String> scanIPArr;

    private Context context;

    private DBView dbview;
    /**
     * Both synchronized maps are overwritten with theGlobalParam's current maps at the start of
     * every send method, so their initial empty contents are never iterated.
     */
    private Map<String, Waiter> waiterList = Collections.synchronizedMap(new HashMap<String, Waiter>());
    private Map<String, OrderElem> odeList = Collections.synchronizedMap(new HashMap<String, OrderElem>());
    private Printer mainPrinter;
    /**
     * Holds only printers whose brand matched in onCreate; the timer walks it every second to hand
     * pending duties to idle printers, and printerListSize counts its entries.
     */
    private List<Printer> printerList;
    private int printerListSize = 0;
    /**
     * Set true on the timer thread just before the processing message is posted and set false by
     * the worker when MobileOrderMessage returns or throws, so the timer posts no second message
     * while one is pending or running.
     */
    private boolean inOrderTask;
    private boolean inPrintTask;
    private int scanIpTime = 0;
    private int scanFaildTime = 0;
    private boolean isUploadLog = false;

    private DBManager dbManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("DeviceOrderService", "DeviceOrderService Start.");
        // The Application object doubles as the shared store for printers, flags, settings and
        // signs used throughout this service, so everything below depends on this cast.
        theGlobalParam = (GlobalParam) this.getApplication();
        context = this;

        printUtil5 = new PrintUtil5(context);
        inPrintTask = false;
        dbview = DBView.getInstance(this);
        dbManager = DBManager.getInstance(this);

        //初始化打印机
        List<Printer> printerListTmp = theGlobalParam.getLsPrinter();
        // The printer table is read through dbview only when the application holds no list at all;
        // an empty list is kept and yields no printers.
        if (printerListTmp == null) {
            printerListTmp = dbview.queryPrinter();
        }
        printerList = new ArrayList<>();
        printerListSize = 0;

        if (printerListTmp != null && printerListTmp.size() > 0) {
            // Null entries are skipped, and only printers whose brand field equals the one brand
            // name, ignoring case, are added and counted, so printTask later routes each of them
            // to the brand-specific utility.
            for (Printer printer : printerListTmp) {
                if (printer == null) {
                    continue;
                }

                //only add epson printer
                if (printer.getPrinter_band().equalsIgnoreCase("epson")) {
                    printerList.add(printer);
                    printerListSize++;
                }


            }
        }

        mainPrinter = theGlobalParam.getMainPrinter();
        //Initialize handle
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message what=1 is the timer's request to process device orders; the handler runs
                // on the main looper and moves the work onto a fresh thread so database and
                // network calls stay off the main thread.
                if (msg.what == 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("DeviceOrderService", "Process the Device Order.");
                            try {
                                MobileOrderMessage();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // MobileOrderMessage sets the global busy flag before its loop, so
                                // an exception would leave it set and the timer would never start
                                // another pass; clearing it here lets later ticks retry.
                                theGlobalParam.setIsDeviceOrderTask(false);
                            }
                            // Reached on both the success and the failure path, so the timer may
                            // post the next request on a later tick.
                            inOrderTask = false;
                        }
                    }).start();
                }
            }
        };
    }

    /**
     * Created by initTimer and cancelled by onDestroy, onUnbind and any later initTimer call.
     */
    Timer deviceOrderTimer;
    private Handler handler;
    /**
     * Body of the one-second tick set in initTimer. Each tick runs three independent steps in
     * order: maybe queue device-order processing, start print threads for idle printers and their
     * backups, and on every 180th tick start a log upload.
     */
    TimerTask deviceOrderTask = new TimerTask() {
        @Override
        public void run() {
            mTime += 1;
            if (mTime > 60) {
                mTime = 0;
            }

            // Two guards keep order processing single: the global flag that MobileOrderMessage
            // raises while it runs, and inOrderTask raised here before posting, which covers the
            // gap before the worker raises the global flag.
            if (theGlobalParam.getIsDeviceOrderTask() == false) {
                // The list is read only to see whether any orders wait; MobileOrderMessage reads
                // its own copy when it runs.
                List<DeviceOrder> deviceOrdersList = dbview.queryDeviceOrderList();
                if (deviceOrdersList != null && deviceOrdersList.size() > 0 && !inOrderTask) {
                    inOrderTask = true;
                    Log.i(TAG, "reload device order list");
                    Log.i(TAG, "start to process deviceOrderQueue");
                    handler.sendEmptyMessage(1);
                }
            } else {
                Log.i(TAG, "processing the orders,pls wait...,mTime:" + mTime);
            }

            //Start print tasks for printers that are not printing
            if (printerList != null && printerListSize > 0) {
                // First pass: each printer's main address gets at most one print thread at a time.
                for (Printer printer : printerList) {
                    // Busy state is keyed by the address with any TCP: prefix removed, so TCP:host
                    // becomes host; every USB-connected printer shares the single key usb, so only
                    // one USB print thread runs at a time.
                    String checkIP = printer.getPrinter_ip().replace("TCP:", "");
                    if (printer.getConnector().equalsIgnoreCase("usb")) {
                        checkIP = "usb";
                    }
                    // A busy printer is skipped on this tick and checked again one second later.
                    if (theGlobalParam.getLsPrintStatusByIP(checkIP)) {
                        //The printer is printing
                        continue;
                    }
                    // A null or empty duty list means nothing to print for this printer, so no
                    // thread and no busy flag.
                    List<PrintDutyData> printerDutyList = dbview.getPrintDutyDataListByPrinter(printer.getPrinter_id(), 1);
                    if (printerDutyList == null || printerDutyList.size() <= 0) {
                        continue;
                    }
                    // The flag is raised before the thread starts so the next tick cannot start a
                    // second thread for the same address; this class never sets it back to false.
                    theGlobalParam.setLsPrintStatusByIP(checkIP, true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "print in new Thread");
                            // Hands the duty list fetched above to printTask with the backup flag
                            // off.
                            printTask(printer, printer.getPrinter_id(), printerDutyList, false);
                        }
                    }).start();
                }

                //Check for backup printing
                for (Printer printer : printerList) {
                    // Second pass for duties routed to each printer's backup address, which serves
                    // as its own busy key, so a printer and its backup can print at the same time;
                    // a printer without a backup address gets an empty key and is skipped.
                    String checkIP = printer.getBackup_ip() == null ? "" : printer.getBackup_ip().replace("TCP:", "");
                    if (checkIP == null || checkIP.isEmpty()) {
                        continue;
                    }

                    if (theGlobalParam.getLsPrintStatusByIP(checkIP)) {
                        //The printer is printing
                        continue;
                    }
                    final List<PrintDutyData> printerDutyList;
                    printerDutyList = dbview.getBackupPrintDutyDataListByPrinter(printer.getPrinter_id(), 1);

                    if (printerDutyList == null || printerDutyList.size() <= 0) {
                        continue;
                    }
                    Log.i(TAG, "start to print backup task");
                    theGlobalParam.setLsPrintStatusByIP(checkIP, true);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "print in new Thread");
                            printTask(printer, printer.getPrinter_id(), printerDutyList, true);
                        }
                    }).start();

                }

            }

            // With the one-second period uploadTime reaches 180 about every three minutes and is
            // then reset; the upload runs on its own thread because uploadLog posts synchronously.
            uploadTime++;
            if (uploadTime % 180 == 0) {
                uploadTime = 0;
                // The auto-upload setting is read at each 180-tick slot, so changing it takes
                // effect by the next slot.
                final boolean isAutoUpload = theGlobalParam.getAuto_uploadlog();
                if (isAutoUpload) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadLog();
                        }
                    }).start();
                }


            }

        }
    };
    /**
     * Counts ticks between log uploads; reset to 0 each time it reaches a multiple of 180.
     */
    private int uploadTime = 0;

    /**
     * 上報log 到debug系統
     */
    public void uploadLog() {
        // Sends a snapshot rather than the live file: log.txt is copied to upload_log.txt,
        // recordLog is called, and the copy is posted as a multipart field with user id, app name
        // and device id to save_log.php under the record root URL. Nothing happens when external
        // storage is not writable or log.txt does not exist.
        Log.i(TAG, "uploadLog to api");
        if (theGlobalParam.isExternalStorageWritable()) {
            File logDirectory = theGlobalParam.getLogFolder();
            File logFile = new File(logDirectory, "log.txt");
            Log.i(TAG, "logFile:" + logFile);
            if (logFile.exists()) {
                File uploadFile = new File(logDirectory, "upload_log.txt");
                theGlobalParam.copyFile(logFile.getAbsolutePath(), uploadFile.getAbsolutePath());
                theGlobalParam.recordLog();

                // If attaching log_file throws, the exception is only printed and the post below
                // still goes out with the other three fields.
                RequestParams params = new RequestParams();
                try {
                    params.put("user_id", theGlobalParam.getLoginUserId());
                    params.put("app", "work_pos");
                    params.put("device_id", theGlobalParam.getTheAndroidId());
                    params.put("log_file", uploadFile);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // SyncHttpClient runs the request and its callbacks on the calling thread, which
                // is why the timer calls uploadLog from a new thread.
                SyncHttpClient client = new SyncHttpClient();
                client.post(com.pelmeria.util.UrlUtil.RECORDROOT + "save_log.php", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {

                        // called before request is started

                    }

                    // The response body is only logged as UTF-8 text; failure and retry callbacks
                    // do nothing, so a failed upload is simply followed by a fresh copy at the
                    // next 180-tick slot.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // called when response HTTP status is "200 OK"
                        String str = new String(response, StandardCharsets.UTF_8);
                        Log.i(TAG, "statusCode:" + statusCode + ";response:" + str);

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)


                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried

                    }
                });


            }

        }

    }

    /**
     * 執行打印程式
     */
    public void printTask(Printer curPrinter, int printerId, List<PrintDutyData> printerDutyList, boolean isBackup) {
        // Picks the print utility from the printer's brand: the matching brand goes to the
        // brand-specific utility with a USB flag taken from the connector field, any other brand
        // to PrintUtil6. Both get the same printer id, duty list and backup flag, and a null or
        // empty list returns before any utility is built.
        Log.i(TAG, "printTask,isBackup:" + isBackup);
        if (printerDutyList == null || printerDutyList.size() <= 0) {
            return;
        }
        Log.i(TAG, "print printerDutyList:" + printerDutyList.size() + ";printerId:" + printerId);
        Log.i(TAG, "printer band:" + curPrinter.getPrinter_band());
        if (curPrinter.getPrinter_band().equalsIgnoreCase("epson")) {
            boolean isUsb = false;
            if (curPrinter.getConnector().equalsIgnoreCase("usb")) {
                isUsb = true;
            }
            Log.i(TAG, "isUsb:" + isUsb);
            PrintUtilEpson printUtilEpson = new PrintUtilEpson(context);
            printUtilEpson.doPrint(printerId, printerDutyList, isUsb, isBackup);
        } else {
            PrintUtil6 printUtil6 = new PrintUtil6(context);
            printUtil6.doPrint(printerId, printerDutyList, isBackup);
        }
    }


    /**
     * Cancels the previous Timer first, so repeated onStartCommand or onBind calls leave exactly
     * one tick source; the new Timer runs as a daemon thread, ticking first at once and then every
     * 1000 ms.
     */
    private void initTimer() {
        Log.i(TAG, "initTimer");
        if (deviceOrderTimer != null) {
            deviceOrderTimer.cancel();
        }
        deviceOrderTimer = new Timer(true);
        // a TimerTask runs on one timer only, so each start schedules a fresh one that runs it
        deviceOrderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                deviceOrderTask.run();
            }
        }, 0, 1000);
    }

    /**
     * Every start request, repeated ones included, restarts the timer through initTimer; the
     * return value is the default from Service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("PHPDB", "onStartCommand executed.");
        initTimer();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Stops only the tick source; worker and print threads that were already started run on.
        super.onDestroy();
        Log.i("PHPDB", "Destroy Service");
        if (deviceOrderTimer != null) {
            deviceOrderTimer.cancel();
        }
    }

    /**
     * Binding also refreshes the two database singletons and starts the timer; it returns null, so
     * a binding client receives no IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {


        dbview = DBView.getInstance(this);
        dbManager = DBManager.getInstance(this);
        initTimer();

        return null;
    }

    /**
     * Cancels both the Timer and the shared task object; because initTimer schedules a wrapper
     * that calls deviceOrderTask.run() directly, a later initTimer still resumes ticking.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        deviceOrderTimer.cancel();
        deviceOrderTask.cancel();
        return super.onUnbind(intent);
    }


    //Mobile OrderMessage
    public void MobileOrderMessage() {
        // Drains the device-order queue in one pass. For each entry it decodes the JSON payload,
        // resolves the target order and table, inserts new items, groups them, applies the
        // device's discount, recomputes the bill, queues a bill print, sends kitchen tickets, and
        // deletes the entry by its MD5 sign. Bill duties from all entries are stored together
        // after the loop and the global busy flag is then cleared; an exception skips both steps
        // and leaves the flag to the handler.
        Log.i("DeviceOrderService", "MobileOrderMessage:" + mTime);
        // Bill duties keyed by printIndex, and the printer object for each bill printer id seen in
        // this pass.
        Map<Integer, PrinterDuty> printerDutylArr = new HashMap<Integer, PrinterDuty>();
        Map<Integer, Printer> printerArr = new HashMap<Integer, Printer>();
        // Starts at 0 and moves on by a random step after each stored bill duty, so later duties
        // in the same pass get new keys.
        int printIndex = 0;
        DeviceOrder deviceOrder;
        //Get device order
        List<DeviceOrder> deviceOrders = dbview.queryDeviceOrderList();
        // Null and empty lists both clear the global flag and return, so the timer can try again
        // on the next tick.
        if (deviceOrders == null) {
            theGlobalParam.setIsDeviceOrderTask(false);
            return;
        }
        if (deviceOrders.size() <= 0) {
            theGlobalParam.setIsDeviceOrderTask(false);
            return;
        }
        Log.i("DeviceOrderService", "deviceOrders size:" + deviceOrders.size());
        // Raised before the loop so the timer posts no new requests while this pass runs.
        theGlobalParam.setIsDeviceOrderTask(true);
        for (DeviceOrder deviceOrderTmp : deviceOrders) {
            deviceOrder = deviceOrderTmp;

            String jsonContent = deviceOrder.getOrder_content();
            final String orderPay_md5sign = deviceOrder.getMd5_sign();
            Log.i(TAG, "orderPay_md5sign:" + orderPay_md5sign);
            // An entry without content cannot be processed, so it is deleted rather than left to
            // be read on every pass.
            if (jsonContent == null || jsonContent.isEmpty()) {
                dbManager.deleteDeviceOrder(orderPay_md5sign);
                continue;
            }
            mobileOrderMessageData mData = gson.fromJson(jsonContent, mobileOrderMessageData.class);
            String device_id = mData.getDevice_id();
            int table_id = mData.getTable_id();
            String device_ip = mData.getDevice_ip();
            String table_name = mData.getTablename();
            Log.i(TAG, "device_id:" + device_id + ";table_id:" + table_id + ";device_ip:" + device_ip + ";table_name:" + table_name);
            String orderId = "";
            String orderDetailStr = mData.getDetail();
            int discount = mData.getDiscount();
            BigDecimal discount_real = mData.getDiscount_real();
            Log.i(TAG, "discount_real:" + discount_real + ";discount:" + discount);

            String discount_type;
            if (mData.getDiscount_type() != null) {
                discount_type = mData.getDiscount_type();
            } else {
                discount_type = "";
            }
            Log.i(TAG, "discount_type:" + discount_type + ";discount:" + discount);

            int discount_type_int = mData.getDiscount_type_int();

            Log.i(TAG, "discount_type_int:" + discount_type_int);

            BigDecimal tips = mData.getTips();
            orderId = mData.getOrderId();
            int print_id = mData.getPrint_id();
            int print_invoice = mData.getPrint_invoice();
            // Any value other than 1 counts as no invoice, so from here on print_invoice is 0 or
            // 1.
            if (print_invoice != 1) {
                print_invoice = 0;
            }
            String cookdish = mData.getCookdish();
            String staffname = mData.getStaffname();
            // A null or empty staff name becomes an empty string; it later goes onto kitchen
            // tickets and order-row status updates.
            if (staffname == null || staffname.isEmpty()) {
                staffname = "";
            }
            int takeaway_mode = mData.getTakeaway_mode();
            // request_md5 is used only to label the timing log lines below.
            final String request_md5 = theGlobalParam.mkMD5(orderPay_md5sign + theGlobalParam.getRandNumber());
            final String order_code = mData.getOrder_code();

            Log.i(TAG, "orderDetailStr:" + orderDetailStr + ";discount:" + discount + ";tips:" + tips + ";orderId:" + orderId + ";print_id:" + print_id + ";print_invoice:" + print_invoice + ";orderPay_md5sign:" + orderPay_md5sign + ";cookdish:" + cookdish + ";staffname:" + staffname + ";takeaway_mode:" + takeaway_mode + ";order_code:" + order_code);
            long startTime = System.currentTimeMillis();
            long endTime = System.currentTimeMillis();
            // In order-code mode the device's table is treated as joining an existing order: the
            // order found by code supplies the real orderId and table_id, and the device's table
            // is renamed to code, dash, its second name, then passed with both table ids to
            // updateMyTablenameAndRelate. Example: code A7 and second name 5 give A7-5. An unknown
            // code drops the entry.
            if (theGlobalParam.getOrder_code_mode() && order_code != null && !order_code.isEmpty()) {
                //一單多桌情況下，單號正確
                OrderPay tmpOrderPay = dbview.getOrderPayByOrderCode(order_code);
                if (tmpOrderPay == null) {
                    //订单已经删除
                    dbManager.deleteDeviceOrder(orderPay_md5sign);
                    continue;
                }

                int new_table_id = tmpOrderPay.getTable_id();
                orderId = tmpOrderPay.getOrder_id();
                int old_table_id = table_id;
                Table oldTable = dbview.queryTableById(table_id);
                // The name comes from the device's own table, before table_id is replaced, and is
                // written back into mData because kitchen tickets later read it through
                // getTablename.
                table_name = oldTable.getM_tablename();
                mData.setTablename(table_name);
                Log.i(TAG, "table_id:" + table_id + ";orderId:" + orderId + ";table_name:" + table_name + ";new_table_id:" + new_table_id);
                String oldTableName = oldTable.getTable_name2();
                table_id = tmpOrderPay.getTable_id();
                orderId = tmpOrderPay.getOrder_id();
                Log.i(TAG, "old_table_id:" + old_table_id + ";old table name:" + oldTableName + "table_id:" + table_id + ";orderId:" + orderId);

                dbManager.updateMyTablenameAndRelate(table_id, order_code + "-" + oldTableName, old_table_id);


                Log.i(TAG, "通知前台刷新table");

                // Broadcast on the same action that updateActivity uses, with method
                // refresh_tablelist, after the rename.
                Intent myIntent = new Intent();
                myIntent.setAction("com.pelmeria.nanohttpd");
                myIntent.putExtra("method", "refresh_tablelist");
                myIntent.putExtra("content", "更新服務的状态");
                context.sendBroadcast(myIntent);
            }

            //query the orderPay
            final OrderPay orderPay = dbview.querySingleOrderPay(orderId);
            // Looked up after any order-code redirect, so it reflects the final orderId; an order
            // that cannot be found drops the queue entry.
            if (orderPay == null) {
                Log.i(TAG, "orderpay is null,delete this order.");
                dbManager.deleteDeviceOrder(orderPay_md5sign);
                continue;
            }

            //檢查是否是Mobile\Menu來的函數
            DeviceList device = dbview.queryDeviceListBy_deviceid(device_id);
            // Device type 6 labels the order group Mobile; type 3 marks a Menu device, which skips
            // the device discount and takes its invoice choice from settings. Every other type is
            // labelled Menu in the group but is not treated as a Menu device.
            boolean isMobile = false;
            boolean isMenu = false;
            String device_type_name = "Menu";
            if (device.getDevice_type() == 6) {
                isMobile = true;
                device_type_name = "Mobile";
            }

            if (device.getDevice_type() == 3) {
                isMenu = true;
            }
            Log.i(TAG, "isMobile:" + isMobile + ";isMenu:" + isMenu + ";device type:" + device.getDevice_type());

            //檢查是否存在相同菜品sendOrderDetail，
            long startTime1 = System.currentTimeMillis();
            // Both lists are Gson-decoded from strings inside the payload; the kitchen list is
            // used later even when none of its items is newly inserted.
            List<menuOrderDetail> orderDetails = gson.fromJson(orderDetailStr, new TypeToken<List<menuOrderDetail>>() {
            }.getType());
            List<menuOrderCookdish> cookDishs = gson.fromJson(cookdish, new TypeToken<List<menuOrderCookdish>>() {
            }.getType());

            // An entry with an empty item list skips all of the work below; its else branch only
            // prunes old kitchen signs and deletes the entry.
            if (orderDetails.size() > 0) {
                List<OrderDetail> mylsorderdetail = new ArrayList<>();
                for (menuOrderDetail od : orderDetails) {
                    startTime = System.currentTimeMillis();
                    // First duplicate filter: an item whose sign is already in the in-memory
                    // request list is skipped entirely, neither inserted nor grouped. The sign is
                    // recorded with the current timestamp and signs older than 30 seconds are
                    // pruned after this loop, so a resend after that window passes here and meets
                    // the database check below.
                    if (od.getMd5_sign() != null && !od.getMd5_sign().isEmpty()) {
                        if (theGlobalParam.checkDishRequest(od.getMd5_sign())) {
                            Log.i(TAG, "已经添加，不需要再添加。");
                            continue;
                        }
                        theGlobalParam.setDishRequestList(od.getMd5_sign(), theGlobalParam.getTimestamp());
                    }
                    endTime = System.currentTimeMillis();
                    Log.i("PHPDB", "check orderdetail sign->Request md5:" + request_md5 + ";use time:" + ((endTime - startTime)) + "ms");

                    startTime = System.currentTimeMillis();
                    // Second filter, against stored rows of this order with the same sign; a hit
                    // reuses that row instead of inserting a new one.
                    OrderDetail odObj = dbview.checkOrderDetailByMd5_sign(orderId, od.getMd5_sign());
                    endTime = System.currentTimeMillis();
                    Log.i("PHPDB", "checkOrderDetailByMd5_sign->Request md5:" + request_md5 + ";use time:" + ((endTime - startTime)) + "ms");

                    //1: add detail to orderdetail
                    //返回的是一條記錄，seq用於後面的smartytable
                    if (odObj == null) {
                        Log.i(TAG, "odObj is null, add new record.");
                        int num_old = od.getNum();
                        // In takeaway or order-code mode the item's own order id is replaced by
                        // the resolved orderId, because dealOrderDetail files the row under the id
                        // the item carries.
                        if (takeaway_mode == 1 || theGlobalParam.getOrder_code_mode()) {
                            od.setOrderid(orderId);
                        }

                        startTime = System.currentTimeMillis();
                        // Inserts the row and returns it with the num the database assigned; only
                        // inserted rows go into mylsorderdetail and so into the new order group.
                        OrderDetail orderDetail = dealOrderDetail(od, 0, device_id, takeaway_mode);
                        mylsorderdetail.add(orderDetail);
                        endTime = System.currentTimeMillis();
                        Log.i("PHPDB", "dealOrderDetail->Request md5:" + request_md5 + ";use time:" + ((endTime - startTime)) + "ms");
                        //num同步到菜品出品部分
                        od.setStarttime(orderDetail.getStart_time());
                        od.setSeq(orderDetail.getSeq());
                        od.setNum(orderDetail.getNum());
                        Log.i("PHPDB", "starttime:" + od.getStarttime() + ";seq:" + od.getSeq() + ";num:" + od.getNum());

                        int num_new = orderDetail.getNum();
                        Log.i(TAG, "update cookdish num,old:" + num_old + ";new:" + num_new);
                        startTime = System.currentTimeMillis();
                        //同步更新菜品num到產品部分
                        if (cookDishs.size() > 0) {
                            // Kitchen items point at their order row by num. Each one still
                            // carrying the device's num is moved to the stored num: a device num
                            // of 3 stored as 17 makes every kitchen item with num 3 become 17, so
                            // the status updates by num further down reach the new row.
                            for (menuOrderCookdish ck : cookDishs) {
                                if (ck.getNum() == num_old) {
                                    ck.setNum(num_new);
                                    Log.i(TAG, "dish:" + ck.getTitle() + ";the new num is:" + num_new);
                                }
                            }
                        }
                        endTime = System.currentTimeMillis();
                        Log.i("PHPDB", "update cookdish num->Request md5:" + request_md5 + ";use time:" + ((endTime - startTime)) + "ms");
                    } else {
                        // An item already stored takes start time, seq and num from that row, and
                        // the row's status is updated by its num with an empty staff name.
                        Log.i(TAG, "odObj is not null, read the record.");
                        od.setStarttime(odObj.getStart_time());
                        od.setSeq(odObj.getSeq());
                        od.setNum(odObj.getNum());
                        Log.i("PHPDB", "starttime:" + od.getStarttime() + ";seq:" + od.getSeq() + ";num:" + od.getNum());
                        dbManager.updateOrderDetail_statusbystatus_bynum(orderId, theGlobalParam.getNowTime(), "", odObj.getNum());
                    }
                }


                // A group is created only for items inserted in this pass; with none, curGroupId
                // is 0, which printOrderRecord reads as print every item of the order.
                int curGroupId = addOrderGroup(mylsorderdetail, orderId, device_type_name, device_id);
                Log.i(TAG, "curGroupId:" + curGroupId);
                // Dine-in orders mark their table with status 2; takeaway orders leave the table
                // status alone.
                if (takeaway_mode != 1) {
                    startTime = System.currentTimeMillis();
                    dbManager.updateMyTableOrderStatus(table_id, 2);
                    endTime = System.currentTimeMillis();
                    Log.i("PHPDB", "updateMyTableOrderStatus->Request md5:" + request_md5 + ";use time:" + ((endTime - startTime)) + "ms");

                }

                //清理30秒前的request，防止一直佔用记忆体
                theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp() - 30);

                endTime = System.currentTimeMillis();
                Log.i("PHPDB", "Order Detail->Request md5:" + request_md5 + ";use time:" + ((endTime - startTime1) / 1) + " ms");

                // Bill work below runs only when checkOrderPayMd5Sign returns false for this sign
                // and the current timestamp; otherwise items are stored but discount, bill totals,
                // bill print and device notices are skipped, while kitchen tickets further down
                // still go out.
                startTime = System.currentTimeMillis();
                //Request md5
                if (!theGlobalParam.checkOrderPayMd5Sign(orderPay_md5sign, theGlobalParam.getTimestamp())) {

                    // Menu devices never set an order discount here. Type 1 with a positive amount
                    // stores a cash discount of that amount at percentage 100; type 2 stores the
                    // integer percentage and the percent type; anything else leaves the order's
                    // discount as it was. initBill, called next, reads these stored values back.
                    if (!isMenu) {

                        Log.i(TAG, "设置订单折扣：discount_real->" + discount_real + ";discount:" + discount + ";discount_type_int:" + discount_type_int);

                        if (discount_type_int == 1 && (discount_real != null && discount_real.compareTo(BigDecimal.ZERO) > 0)) {
                            //現金折扣
                            Log.i(TAG, "设置为现金折扣");
                            dbManager.updateOrederPay_discount(orderId, "cash", 100, discount_real, discount_real, "", "");
                        } else if (discount_type_int == 2) {
                            //比例折扣
                            Log.i(TAG, "设置为比例折扣");
                            dbManager.updateOrderPay_discount(orderId, discount);
                            dbManager.updateOrederPay_discount2(orderId, "percent", "", "");

                        } else {
                            Log.i(TAG, "没有折扣");
                        }

                    }


                    //Initialize Bill
                    initBill(orderId, table_id, tips);

                    // For Menu devices the payload's invoice flag is ignored: the UI setting
                    // decides, and takeaway orders always print.
                    if (isMenu) {
                        //如果來源是menu，則自動按設置的進行打印
                        print_invoice = theGlobalParam.getUiSet().getPrintInvoice();
                        if (takeaway_mode == 1) {
                            print_invoice = 1;
                        }
                    }
                    Log.i(TAG, "print_invoice:" + print_invoice);
                    if (print_invoice == 1) {
                        Log.i(TAG, "Print Bill");
                        // Printer choice: the payload id if positive, else the main printer's id;
                        // if that is not positive either, 0 is used. Example: payload 0 and main
                        // printer id 4 give 4.
                        if (print_id <= 0) {
                            print_id = theGlobalParam.getMainPrinter().getPrinter_id();
                        }

                        if (print_id <= 0) {
                            //打印到本機
                            print_id = 0;
                        }
                        Log.i(TAG, "MENU發送下單時，打印帳單。print_id:" + print_id);

                        // When automatic receipts and the new-order receipt setting are both on,
                        // the bill is replaced by a group ticket from printOrderRecord, which is
                        // sent through GlobalParam and not added to the duty batch.
                        boolean is_normal_print = true;
                        //如果開啟新訂單用小票機格式
                        if (theGlobalParam.isAutoPrintReceipt() && theGlobalParam.getUiSet().getPrintneworders() == 1) {
                            // groupCount is passed on as the group's ordinal; printOrderRecord
                            // sets it to 0 when the group row cannot be found.
                            int groupCount = dbview.getOrderDetailMaxGroupCount(orderId);
                            //Printview newBill data
                            String start_time = orderPay.getStart_time();
                            printOrderRecord(curGroupId, groupCount, orderId, table_name, start_time, print_id);
                            //如果開啟新訂單用打印機格式打印，則就不需要走到打印其他POS passe to print bill
                            is_normal_print = false;

                        }
                        Log.i(TAG, "is_normal_print:" + is_normal_print);
                        if (is_normal_print) {
                            // A null duty means the order, its items or a usable printer id was
                            // not available, and nothing is queued.
                            PrinterDuty billDuty = sendToPrintOrderBill(device_id, orderId, print_id);
                            if (billDuty != null) {
                                printerDutylArr.put(printIndex, billDuty);
                                Log.i(TAG, "Bill printIndex:" + printIndex);
                                printIndex += theGlobalParam.getRandNumber();

                                if (!printerArr.containsKey(print_id)) {
                                    Printer billPrinter = theGlobalParam.GetPirnterById(print_id);
                                    if (billPrinter != null) {
                                        printerArr.put(print_id, billPrinter);
                                    }
                                }
                            }
                        }

                    }

                    //Get set whether the billing machine updates the orderpay data
                    Log.i("PHPDB", "通知其他設備更新訂單數據2");
                    // Runs on its own thread, so this loop goes on without waiting for every
                    // device to be notified.
                    sendToAllDeviceUpdateOrderinfo(orderId, table_id, theGlobalParam.getTheAndroidId());
                }

                endTime = System.currentTimeMillis();
                Log.i("PHPDB", "print bill->Request md5:" + request_md5 + ";use time:" + ((endTime - startTime) / 1) + " ms");

                Log.i(TAG, "打印到出品部");
                //Print to product Departments
                theGlobalParam.getUiSet().getPrintnodish();
                startTime = System.currentTimeMillis();
                //追加菜品列表
                String data_str = "";
                //2:Fill in the content of JsonArray and send it to print
                if (cookDishs.size() > 0) {

                    // Kitchen tickets are built only for non-takeaway orders; takeaway kitchen
                    // items are neither sent nor used for status updates, and ResetTable is not
                    // called for them.
                    if (takeaway_mode != 1) {

                        // Kitchen items grouped by target printer id, so each printer gets one
                        // combined ticket per entry.
                        HashMap<Integer, List<CookDish>> hmCookList = new HashMap<>();

                        for (menuOrderCookdish ck : cookDishs) {
                            final String cookdishMd5Sign = ck.getMd5_sign();
                            Log.i(TAG, "cookdish md5_sign:" + cookdishMd5Sign);
                            //檢查是否存在
                            if (cookdishMd5Sign != null && !cookdishMd5Sign.isEmpty()) {

                                // Kitchen duplicate filter, like the item filter above but with
                                // its own request list, pruned of signs older than 30 seconds
                                // after each entry; a sign seen within that window skips the item.
                                if (theGlobalParam.checkCookDishRequest(cookdishMd5Sign)) {
                                    Log.i(TAG, "已经打印，不需要再打印");
                                    continue;
                                }
                                theGlobalParam.setcookDishRequestList(cookdishMd5Sign, theGlobalParam.getTimestamp());
                            }

                            Log.i(TAG, "ck.getDish_id():" + ck.getDish_id());


                            CookDish cd = new CookDish();
                            cd.setNum(ck.getNum());
                            cd.setDishid(ck.getDish_id());
                            cd.setNumber(ck.getNumber());
                            cd.setTitle(ck.getTitle());
                            cd.setMemo(ck.getMemo());
                            cd.setChase(ck.getChase());
                            cd.setStatus(0);
                            // The price is kept as text and parsed back to BigDecimal when the
                            // ticket JSON is built; an is_soloprint value of 1 becomes true and
                            // any other value false.
                            cd.setPrice(ck.getPrice() + "");
                            boolean is_soloprint = ck.getIs_soloprint() == 1;
                            cd.setIs_soloprint(is_soloprint);
                            cd.setSubGroupid(ck.getSubGroupid());

                            String addtios_str = theGlobalParam.getAddtionPrintContent(ck.getAddtions());
                            cd.appendAddition(addtios_str);

                            Log.i(TAG, "ck addtions:" + addtios_str);
                            // Marks the order row linked by this kitchen item's num, already moved
                            // to the stored num above, with the current time and the staff name.
                            dbManager.updateOrderDetail_statusbystatus_bynum(orderId, theGlobalParam.getNowTime(), staffname, ck.getNum());

                            //按照打印機ID作爲KEY赋予厨房出餐項目
                            int print2id = ck.getPrinter_id();
                            // Lists are created lazily per printer id.
                            List<CookDish> lsCD = hmCookList.get(print2id);
                            if (lsCD == null) {
                                List<CookDish> tmpCD = new ArrayList<>();
                                lsCD = tmpCD;
                            }
                            lsCD.add(cd);
                            // Put back on every item, which also stores the list the first time a
                            // printer id appears.
                            hmCookList.put(print2id, lsCD);
                        }


                        Log.i("PHPDB", "hmCookList SIZE:" + hmCookList.size());

                        // printtype 1 puts items flagged solo on a ticket of their own; any other
                        // value prints all items together.
                        int printtype = theGlobalParam.getUiSet().getPrinttype();
                        Log.i(TAG, "printtype:" + printtype);
                        //如果單品打印設置
                        for (Map.Entry<Integer, List<CookDish>> entry : hmCookList.entrySet()) {
                            List<CookDish> mlsorderdetail = entry.getValue();
                            // Items for a printer id unknown to GetPirnterById, or for a printer
                            // with no address, are not sent in this pass.
                            Printer mPrinter = theGlobalParam.GetPirnterById(entry.getKey());
                            if (mPrinter == null) {
                                continue;
                            }
                            Log.i(TAG, "mPrinter ID" + entry.getKey());
                            String portname = mPrinter.getPrinter_ip();

                            boolean hasbackup = mPrinter.isHasbackup();
                            if (hasbackup) {
                                mPrinter.getBackup_ip();
                            }
                            if (portname == null || portname.isEmpty()) {
                                continue;
                            }

                            JsonArray jarr = new JsonArray();
                            JsonArray jarrSoloPrint = new JsonArray();


                            Log.i("PHPDB", "mlsorderdetail size:" + mlsorderdetail.size());
                            for (CookDish orderdetail : mlsorderdetail) {
                                JsonObject tmpobj = new JsonObject();
                                Log.i("PHPDB", "hmCookList printerid:" + mPrinter.getPrinter_id() + ";additions:" + orderdetail.getAddition());

                                String addtions;
                                if (orderdetail.getAddition() == null) {
                                    addtions = "";
                                } else {
                                    addtions = orderdetail.getAddition();
                                }


                                tmpobj.addProperty("addtions", addtions);
                                tmpobj.addProperty("chase", orderdetail.getChase());
                                tmpobj.addProperty("memo", orderdetail.getMemo());
                                tmpobj.addProperty("number", orderdetail.getNumber());
                                tmpobj.addProperty("title", orderdetail.getTitle());

                                tmpobj.addProperty("dish_id", orderdetail.getDishid());

                                // With print_dishname off, dish_name is sent empty while title
                                // still carries the name.
                                int print_dishname = theGlobalParam.getUiSet().getPrint_dishname();
                                if (print_dishname == 1) {
                                    tmpobj.addProperty("dish_name", orderdetail.getTitle());
                                } else {
                                    tmpobj.addProperty("dish_name", "");
                                }

                                // A missing or empty price prints as 0; otherwise it is formatted
                                // by priceUtil.getFormatDouble before being written as text.
                                BigDecimal cookDishPrice = new BigDecimal(0);

                                if (orderdetail.getPrice() != null && !orderdetail.getPrice().isEmpty()) {
                                    cookDishPrice = new BigDecimal(orderdetail.getPrice());
                                    cookDishPrice = priceUtil.getFormatDouble(cookDishPrice);
                                    Log.i(TAG, "dish price string:" + orderdetail.getPrice() + ";bigDecimal:" + cookDishPrice);

                                }
                                tmpobj.addProperty("price", cookDishPrice + "");

                                int dish_id = orderdetail.getDishid();
                                Log.i(TAG, "OrderDetail dish_id:" + dish_id);
                                // Only real dishes with a positive id can use multi-print;
                                // free-text and negative-id items go straight to the normal
                                // tickets.
                                if (dish_id > 0) {
                                    //如果設置多種分類打印

                                    Dish dish = dbview.getDishById(theGlobalParam.getSystemLanguage(), dish_id);
                                    final String company_name = mData.getCompanyname();
                                    final String tableName = mData.getTablename();
                                    final int personnum = 0;
                                    Log.i(TAG, "检查是否有多种选项打印:" + (dish != null ? dish.getIs_multprint() : null));
                                    // Multi-print dishes send copies of the ticket line to other
                                    // printers instead of the normal ticket. Each object in
                                    // multprint_item supplies an item_name, which becomes the
                                    // copy's title, and a printer_id, which picks the destination;
                                    // copies are grouped per printer id, and absent fields give an
                                    // empty name and printer 0.
                                    if (dish != null && dish.getIs_multprint() == 1) {
                                        Log.i(TAG, "Is_multprint:" + dish.getIs_multprint() + ";multprint_type:" + dish.getMultprint_type() + ";multprint_item:" + dish.getMultprint_item());
                                        int multprint_type = dish.getMultprint_type();
                                        String multprint_item = dish.getMultprint_item();

                                        if (multprint_item != null && !multprint_item.isEmpty()) {
                                            JsonParser jsonParser = new JsonParser();
                                            JsonArray multprint_item_arr;

                                            JsonElement element = jsonParser.parse(multprint_item).getAsJsonArray();
                                            List<Integer> printerIds = new ArrayList<>();
                                            Map<Integer, JsonArray> jarrMultprintList = new HashMap<>();
                                            if (element != null) {
                                                multprint_item_arr = element.getAsJsonArray();
                                                Log.i(TAG, "multprint_item_arr size:" + multprint_item_arr.size());
                                                Iterator<JsonElement> iter = multprint_item_arr.iterator();
                                                while (iter.hasNext()) {
                                                    JsonObject jsonObject = (JsonObject) iter.next();
                                                    if (jsonObject == null || jsonObject.isJsonNull()) {
                                                        continue;
                                                    }


                                                    // tmpobj3 takes every field of tmpobj except title,
                                                    // which is then set from item_name.
                                                    JsonObject tmpobj3 = new JsonObject();
                                                    tmpobj3.addProperty("addtions", tmpobj.get("addtions").getAsString());
                                                    tmpobj3.addProperty("chase", tmpobj.get("chase").getAsString());
                                                    tmpobj3.addProperty("memo", tmpobj.get("memo").getAsString());
                                                    tmpobj3.addProperty("number", tmpobj.get("number").getAsString());
                                                    tmpobj3.addProperty("dish_name", tmpobj.get("dish_name").getAsString());
                                                    tmpobj3.addProperty("price", tmpobj.get("price").getAsString());
                                                    tmpobj3.addProperty("dish_id", tmpobj.get("dish_id").getAsString());

                                                    String item_name = "";
                                                    if (jsonObject.has("item_name")) {
                                                        item_name = jsonObject.get("item_name").getAsString();
                                                    }
                                                    int printer_id = 0;
                                                    if (jsonObject.has("printer_id")) {
                                                        printer_id = jsonObject.get("printer_id").getAsInt();
                                                    }
                                                    if (!printerIds.contains(printer_id)) {
                                                        printerIds.add(printer_id);
                                                    }

                                                    if (tmpobj3.has("title")) {
                                                        Log.i(TAG, "tmpobj2 title:" + tmpobj3.get("title").getAsString());
                                                        tmpobj3.remove("title");
                                                    }
                                                    tmpobj3.addProperty("title", item_name);
                                                    Log.i(TAG, "item_name:" + item_name + ";" + tmpobj3.get("title").getAsString() + ";printer_id:" + printer_id);
                                                    JsonArray tmpJsonArray = jarrMultprintList.get(printer_id);
                                                    if (tmpJsonArray == null) {
                                                        tmpJsonArray = new JsonArray();
                                                    }
                                                    tmpJsonArray.add(tmpobj3);
                                                    jarrMultprintList.put(printer_id, tmpJsonArray);

                                                }

                                                Log.i(TAG, "jarrMultprintList:" + jarrMultprintList.size());
                                                for (Map.Entry<Integer, JsonArray> printerEntry : jarrMultprintList.entrySet()) {
                                                    int printer_id = printerEntry.getKey();
                                                    JsonArray tmpJsonArray = printerEntry.getValue();

                                                    // print_type is 0 when multprint_type is 1 and 1
                                                    // otherwise, and is passed as the last argument;
                                                    // these calls use the quick-way flag from settings,
                                                    // while the normal tickets below pass false.
                                                    int print_type = 1;
                                                    if (multprint_type == 1) {
                                                        print_type = 0;
                                                    }
                                                    Log.i(TAG, "printer_id:" + printer_id + ";print_type:" + print_type + ";tmpJsonArray:" + tmpJsonArray.toString());

                                                    theGlobalParam.sendPrintKitchenMessage("", printer_id, "order", company_name, theGlobalParam.isIsquickway(), tableName, staffname, personnum, tmpJsonArray, 0, order_code, print_type);


                                                }
                                                // Ends this dish's iteration, so a multi-print dish
                                                // never also lands in jarr or jarrSoloPrint.
                                                continue;
                                            }


                                        }
                                    }
                                }

                                // Example with printtype 1: two items, one flagged solo, produce
                                // one normal ticket holding the other item and a separate solo
                                // ticket.
                                if (printtype == 1) {
                                    if (orderdetail.getIs_soloprint()) {
                                        Log.i(TAG, orderdetail.getTitle() + ";" + orderdetail.getAddition() + "->存入单独打印的数组");
                                        jarrSoloPrint.add(tmpobj);
                                    } else {
                                        Log.i(TAG, orderdetail.getTitle() + ";" + orderdetail.getAddition() + "->合并打印");
                                        jarr.add(tmpobj);
                                    }
                                } else {
                                    jarr.add(tmpobj);
                                }
                            }

                            String ptypestr = "order";
                            final String company_name = mData.getCompanyname();
                            final String tableName = mData.getTablename();

                            final int personnum = 0;
                            // Empty arrays send nothing; the solo ticket uses the overload with a
                            // trailing 0, the normal ticket the shorter form.
                            if (jarr.size() > 0) {
                                Log.i(TAG, "打印普通");
                                theGlobalParam.sendPrintKitchenMessage("", mPrinter.getPrinter_id(), ptypestr, company_name, false, tableName, staffname, personnum, jarr, 0, order_code);
                            }
                            if (jarrSoloPrint.size() > 0) {
                                Log.i(TAG, "send print soloprint");
                                theGlobalParam.sendPrintKitchenMessage("", mPrinter.getPrinter_id(), ptypestr, company_name, false, tableName, staffname, personnum, jarrSoloPrint, 0, order_code, 0);
                            }

                        }


                        //將餐台重置
                        ResetTable(orderId, table_id, staffname);
                    }

                }

                //清理30秒前的記錄
                theGlobalParam.clearCookDishRequestByTime(theGlobalParam.getTimestamp() - 30);
                endTime = System.currentTimeMillis();
                Log.i("PHPDB", "print cookdish->Request md5:" + request_md5 + ";use time:" + (((endTime - startTime)) / 1) + " ms");

                //如果是外賣訂單，則刷新页面
                if (takeaway_mode == 1) {
                    Log.i(TAG, "takeaway_mode,更新view");
                    // Takeaway orders ask listeners to refresh through a broadcast; data_str is
                    // empty here.
                    updateActivity("MobileOrderMessageTakeaway", "更新外賣訂單詳情", data_str);
                }

                // The entry is deleted only after all its work is done; an exception before this
                // line leaves it queued, so a later pass processes it again.
                dbManager.deleteDeviceOrder(orderPay_md5sign);

            } else {
                Log.i(TAG, "当前没有需要处理的订单，跳过");
                theGlobalParam.clearCookDishRequestByTime(theGlobalParam.getTimestamp() - 30);
                dbManager.deleteDeviceOrder(orderPay_md5sign);
            }
        }


        //save the print duties
        dbManager.addPrintDuty(printerDutylArr);
        theGlobalParam.setIsDeviceOrderTask(false);


    }

    /**
     * Creates one order group for the items just inserted and stamps their group id. The id is
     * random; while checkOrderGroupId returns true for it, up to five more ids are drawn, and the
     * last one is used whatever the result. With an empty list nothing is written and 0 is
     * returned.
     */
    private int addOrderGroup(List<OrderDetail> mylsorderdetail, String orderId, String devcie, String device_id) {
        Log.i(TAG, "addOrderGroup @ DeviceOrderService");
        int curGroupId = 0;
        //add orderGroup
        if (mylsorderdetail.size() > 0) {
            curGroupId = theGlobalParam.getRandNumber();

            //重置groupId，防止隨機數重複
            int tryI = 0;
            while (tryI < 5 && dbview.checkOrderGroupId(curGroupId)) {
                curGroupId = theGlobalParam.getRandNumber();
                tryI++;
            }

            Log.i(TAG, "curGroupId:" + curGroupId);
            String date_time = theGlobalParam.getNowTime();
            OrderGroup orderGroup = new OrderGroup();
            orderGroup.setGroupid(curGroupId);

            orderGroup.setDate_time(date_time);
            orderGroup.setDevice(devcie);//Android;MOBILE;MENU
            orderGroup.setDevice_id(device_id);
            orderGroup.setOrder_id(orderId);
            Log.i(TAG, "orderId:" + orderId);
            dbManager.addOrderGroup(orderGroup);

            // Rows are matched by order id and the random seq that dealOrderDetail gave each one.
            for (OrderDetail od : mylsorderdetail) {
                dbManager.updateOrderDetail_groupid(orderId, od.getSeq(), curGroupId);
            }
        }
        return curGroupId;
    }


    //发送更新订单的通知，通知接收者更新订单数据
    public void sendToAllDeviceUpdateOrderinfo(final String orderId, final int tableId, final String deviceid) {
        // Sends one updateOrderInfo call, carrying orderId, tableId and the sending device id,
        // first to every waiter connection and then to every order-element connection. Any
        // exception ends the sends and is only printed, so connections later in the iteration are
        // not told.
        Log.i(TAG, "send to all waiter to update order info: orderId:" + orderId + ";tableId:" + tableId + ";sendMethod:updateOrderInfo;deviceid:" + deviceid);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("updateOrderInfo");
                    call.put("orderId", orderId);
                    call.put("tableId", tableId);
                    call.put("deviceid", deviceid);

                    sendToWaiterList(call);
                    Log.i(TAG, "send to all mobile.");
                    sendToOrdList(call);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }


    /**
     * Replaces the waiterList field with the global map and sends the call over each waiter's TCP
     * client in turn; a send that throws stops the loop.
     */
    public void sendToWaiterList(RemoteCall call) {
        waiterList = theGlobalParam.getWaiterList();
        Log.i("PHPDB", "sendToWaiterList size:" + waiterList.size());

        for (Map.Entry<String, Waiter> entryUser : waiterList.entrySet()) {
            Waiter w = entryUser.getValue();
            Log.i("PHPDB", "W->" + w.getDeviceCode());
            w.getTcpClient().send(call);
        }
    }

    /**
     * Same pattern for order-element connections: the field is replaced by the global map, then
     * each entry's TCP client gets the call.
     */
    public void sendToOrdList(RemoteCall call) {
        odeList = theGlobalParam.getOdeList();
        Log.i("PHPDB", "sendToOrdList size:" + odeList.size());

        for (Map.Entry<String, OrderElem> entryUser : odeList.entrySet()) {
            OrderElem p = entryUser.getValue();
            Log.i("PHPDB", "p->" + p.getDeviceCode());
            p.getTcpClient().send(call);

        }
    }

    /**
     * Like the single-argument form, but skips any waiter whose device code equals did, ignoring
     * case.
     */
    public void sendToWaiterList(RemoteCall call, String did) {
        waiterList = theGlobalParam.getWaiterList();

        for (Map.Entry<String, Waiter> entryUser : waiterList.entrySet()) {
            Waiter w = entryUser.getValue();
            if (w.getDeviceCode().equalsIgnoreCase(did)) {
                Log.i(TAG, did + " has passed");
                continue;
            }
            w.getTcpClient().send(call);
        }
    }


    /**
     * Sets order status 1 and table status 3, which replaces the status 2 set when items arrived,
     * and clears two global flags; staffid appears only in the log.
     */
    public void ResetTable(String orderId, int tableId, String staffid) {
        Log.i(TAG, "ResetTable,orderId:" + orderId + ";tableId:" + tableId + ";staffid:" + staffid);
        dbManager.updateOrderPay_status(orderId, 1);
        dbManager.updateMyTableOrderStatus(tableId, 3);
        theGlobalParam.setHasNewAddDish(false);
        theGlobalParam.setIsPrint(false);
    }

    //deal with the single orderDetail
    private OrderDetail dealOrderDetail(menuOrderDetail orderDetail, int way, String opdevice, int takeaway_mode) {
        // Turns one decoded item into a stored OrderDetail row. The dish id text picks the kind of
        // item: text starting with 0 is a free-text item named by what follows, text starting with
        // -1 gets id -1 and the name after it, and anything else is parsed as a dish id whose
        // name, default price and discount flag come from the dish record. After inserting, num is
        // read back and staff, combo flag and parent sign are written against it.
        String dishStr = orderDetail.getDishid() + "";
        int dishId = 0;
        BigDecimal dishPrice = orderDetail.getDish_price();
        int choosedDishNum = orderDetail.getNumber();
        BigDecimal totalprice = orderDetail.getTotalprice();
        String discountItem = "";
        Log.i(TAG, "dealDetail totalprice:" + totalprice);
        long startTime = System.currentTimeMillis();
        String dishName = "";
        // Example: 0Soup gives name Soup and discount flag No; without a unit price, a totalprice
        // of 9.00 for number 3 gives 3.00, rounded half up to priceUtil.decimalpos places.
        if (dishStr.startsWith("0")) {
            dishName = dishStr.substring(1);
            if (orderDetail.getDish_price() != null) {
                dishPrice = orderDetail.getDish_price();
            } else {
                dishPrice = totalprice.divide(new BigDecimal(choosedDishNum), priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
            }
            discountItem = "No";
        } else if (dishStr.startsWith("-1")) {
            // Example: -1Tea gives id -1 and name Tea; the price stays the item's own dish_price
            // and the discount flag stays empty.
            dishId = -1;
            dishName = dishStr.substring(2);
            if (orderDetail.getDish_price() != null) {
                dishPrice = orderDetail.getDish_price();
            }

        } else {
            dishId = Integer.parseInt(dishStr);
            Dish dish = theGlobalParam.getDishByDishid(dishId);
            //getDish_name是已经结合了语言的
            dishName = dish.getDish_name();
            // A price sent with the item wins over the dish record's price.
            if (orderDetail.getDish_price() == null) {
                dishPrice = dish.getDish_price();
            }
            discountItem = dish.getDiscountItem();
        }
        Log.i(TAG, "dealOrderDetail 1 ::" + dishName + "," + dishPrice);

        String orderId = orderDetail.getOrderid();


        Log.i(TAG, "dealOrderDetail orderId:" + orderId);
        int printerid = orderDetail.getPrinter();

        BigDecimal subdishTotalPrice = orderDetail.getSubtotalprice();

        BigDecimal extraPrice = orderDetail.getExtraPrice();
        String staffname = orderDetail.getStaff();

        String dishMemo = orderDetail.getMemo();
        String subInfo = orderDetail.getAdditions();
        String addtionids = orderDetail.getAddtionids();
        String addtionNums = orderDetail.getAddtionNums();
        int dishDisscount = orderDetail.getDiscount();
        BigDecimal discount_real = orderDetail.getDiscount_real();

        int discount_type = orderDetail.getDiscount_type();

        // Random seq from 0 to 8,999,999; addOrderGroup later finds the row by this seq.
        int seq = (int) (Math.random() * 9000000);
        int status = orderDetail.getStatus();
        String md5_sign = orderDetail.getMd5_sign();
        Log.i(TAG, "md5_sign:" + md5_sign);
        // Takeaway rows always start at status 0, whatever status the device sent.
        if (takeaway_mode == 1) {
            Log.i(TAG, "takeaway_mode status set 0");
            status = 0;
        }
        OrderDetail od = new OrderDetail();
        od.setDish_id(dishId);
        od.setOrder_id(orderId);
        od.setSeq(seq);
        od.setStatus(status);
        od.setDish_name(dishName);
        od.setDish_printid(printerid);
        od.setNumber(choosedDishNum);
        od.setDish_price(dishPrice);
        od.setPrice(totalprice);
        od.setDish_memo(dishMemo);
        od.setDish_additons(subInfo);
        od.setDish_addtionids(addtionids);

        od.setDish_discount(dishDisscount);
        Log.i(TAG, "discount_type:" + discount_type + ";discount_real:" + discount_real + ";dishDisscount:" + dishDisscount);

        // Any positive discount type marks the whole order's discount type as dish, which makes
        // initBill price every item by its own discount. Type 1 keeps the item's real amount;
        // other types store 0 so only the percentage applies.
        if (discount_type > 0) {
            //發現折扣就要設置折扣

            if (discount_type == 1) {
                od.setDish_discount_real(discount_real);
            } else {
                //重置為0
                od.setDish_discount_real(new BigDecimal(0));
            }
            dbManager.updateOrederPay_discount2(orderId, "dish", "", "");
        }


        od.setDish_addition_price(subdishTotalPrice);
        od.setExtra_price(extraPrice);
        od.setDiscountItem(discountItem);
        od.setMd5_sign(md5_sign);
        od.setStaffid(staffname);

        Date curDate = new Date(System.currentTimeMillis());//獲取當前時間
        // Local start time in yyyy-MM-dd HH:mm:ss, copied back into the decoded item by
        // MobileOrderMessage.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        od.setStart_time(starttime);
        long endTime = System.currentTimeMillis();
        Log.i("PHPDB", "initData->Request md5:;use time:" + (endTime - startTime) + "ms");


        //insert into system log
        startTime = System.currentTimeMillis();
        dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item", orderId + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo, opdevice, ""));
        endTime = System.currentTimeMillis();
        Log.i("PHPDB", "addSystemLog->Request md5:;use time:" + (endTime - startTime) + "ms");

        Log.i(TAG, "addtionNums:" + addtionNums);

        // Without quantities, each non-empty addition id gets a count of 1. Example: ids 5, 8
        // split on comma-space give 1, 1 once the trailing separator is cut; an empty id string
        // gives an empty count string.
        if (addtionNums == null || addtionNums.isEmpty()) {
            String[] addtionidsArr = addtionids.split(", ");
            addtionNums = "";
            if (addtionidsArr != null && addtionidsArr.length > 0) {
                for (String addiontid : addtionidsArr) {
                    if (!addiontid.trim().isEmpty()) {
                        addtionNums += "1, ";
                    }
                }
            }

            if (addtionNums.length() > 2) {
                addtionNums = addtionNums.substring(0, addtionNums.length() - 2);
            }
            Log.i(TAG, "addtionNums2:" + addtionNums);

            od.setDish_additonsNum(addtionNums);
        } else {
            od.setDish_additonsNum(addtionNums);
        }

        dbManager.addOrderDetail(od);
        startTime = System.currentTimeMillis();
        // The new row's num is taken as the largest num in the order, so this depends on
        // addOrderDetail giving the new row the highest num; every later step, including the
        // kitchen links, is keyed by it.
        int num = dbview.GetMaxOrderDetailNum(orderId);
        endTime = System.currentTimeMillis();
        Log.i("PHPDB", "GetMaxOrderDetailNum->Request md5:;use time:" + (endTime - startTime) + "ms");

        od.setNum(num);
        dbManager.updateOrderDetail_staff2(num, staffname);

        // A null parent sign is stored as an empty string.
        String parent_md5 = "";
        if (orderDetail.getParent_md5() != null) {
            parent_md5 = orderDetail.getParent_md5();
        }
        dbManager.updateOrderDetail_combo(orderId, num, orderDetail.getIs_combo(), od.getDish_price(), od.getPrice(), parent_md5);

        Log.i(TAG, "Succ to append od");
        return od;
    }

    /**
     * 初始化帳單
     */
    private void initBill(String orderId, int table_id, BigDecimal tips) {
        // Recomputes the stored order's money fields from its items: service percentage (by time
        // period when enabled), tax, per-item discounts, points, coupon, tips and final price,
        // each written back through dbManager. When the order cannot be found, only tips, a total
        // price of 0 and status 1 are written.
        Log.i(TAG, "initBill,orderId:" + orderId + ";table_id:" + table_id + ";tips:" + tips);
        OrderPay orderPay = dbview.querySingleOrderPay(orderId);
        int companyservicecharge = 0;
        Company company = theGlobalParam.getMycompany();

        BigDecimal discount_real;
        BigDecimal vat_real;
        BigDecimal companyservicecharge_real;
        BigDecimal dishTotalPrice = new BigDecimal(0);
        BigDecimal dishTotalPrice_service = new BigDecimal(0);
        BigDecimal d100 = new BigDecimal(100);
        BigDecimal dishTotalPriceNew = new BigDecimal("0");
        int coupon_type;//1：Discount；2：Voucher
        BigDecimal totaldiscount = new BigDecimal(0);

        BigDecimal percentagemoney = new BigDecimal(0);

        int discount_int = 100;
        if (orderPay != null) {
            // A cash discount type makes this a voucher order (coupon_type 2) whose coupon is
            // subtracted as money; every other type is a percentage order that reads its stored
            // percentage.
            if (orderPay.getDiscount_type().equals("cash")) {
                coupon_type = 2;
            } else {
                coupon_type = 1;
            }
            Log.i(TAG, "discout_type:" + orderPay.getDiscount_type() + ";coupon_type:" + coupon_type);

            // A stored value of 100 leaves the starting rate at 0; any other stored value, 0
            // included, becomes the rate.
            if (orderPay.getServicediscount() != 100) {
                companyservicecharge = orderPay.getServicediscount();
            }
            Log.i("PHPDB", "companyservicecharge+:" + companyservicecharge);


            String start_time = orderPay.getStart_time();
            // Keeps only the time part after the space, so a start of date plus 19:45:10 becomes
            // 19:45:10.
            String[] start_time_arr = start_time.split(" ");
            if (start_time_arr[1] != null) {
                start_time = start_time_arr[1];
            }

            if (start_time != null) {
                //检查是否有服务费分时段
                int week = 0;
                Log.i(TAG, "getService_charge_time_period:" + company.getService_charge_time_period());
                // Time-period rates apply only when the company setting is 1 and a time part
                // exists.
                if (company.getService_charge_time_period() == 1 && !start_time.isEmpty()) {
                    //系统参数开启分时段
                    //周期
                    Calendar c = Calendar.getInstance();

                    // Calendar counts Sunday as 1; this remaps to Monday=1 through Sunday=7 to
                    // match weekDayStrToInt. The weekday is today's, while the time of day comes
                    // from the order's start.
                    String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
                    if ("1".equals(mWay)) {
                        week = 7;
                    } else if ("2".equals(mWay)) {
                        week = 1;
                    } else if ("3".equals(mWay)) {
                        week = 2;
                    } else if ("4".equals(mWay)) {
                        week = 3;
                    } else if ("5".equals(mWay)) {
                        week = 4;
                    } else if ("6".equals(mWay)) {
                        week = 5;
                    } else if ("7".equals(mWay)) {
                        week = 6;
                    }
                    Log.i(TAG, "Cur Week:" + week);

                    String[] start_time_tmparr = start_time.split(":");
                    // Needs at least hours and minutes; seconds default to 00. Both sides go
                    // through timeStrToDate to seconds on today's date, so only the time of day is
                    // compared.
                    if (start_time_tmparr.length >= 2 && !start_time_tmparr[0].isEmpty() && !start_time_tmparr[1].isEmpty()) {
                        String secondStr = "00";
                        if (start_time_tmparr.length > 2 && start_time_tmparr[2] != null && !start_time_tmparr[0].isEmpty()) {
                            secondStr = start_time_tmparr[2];
                        }
                        long nowTime = timeStrToDate(start_time_tmparr[0] + ":" + start_time_tmparr[1], secondStr);
                        serviceChargeTime curServiceChargeTime = null;
                        Log.i(TAG, "nowTime:" + start_time_tmparr[0] + ":" + start_time_tmparr[1] + ":" + secondStr + "long:" + nowTime);
                        List<serviceChargeTime> mlsServiceChargeTime = dbview.queryServiceChargeTime();
                        // The first matching period wins. A period applies on all days when both
                        // day names map to 0 (everyday), otherwise when today lies between its
                        // from and to days inclusive; Monday to Friday (1 to 5) covers Wednesday
                        // (3).
                        for (serviceChargeTime chargeTime : mlsServiceChargeTime) {
                            String fromDayStr = chargeTime.getFrom_day();
                            String toDayStr = chargeTime.getTo_day();

                            int fromDayInt = weekDayStrToInt(fromDayStr);
                            int toDayInt = weekDayStrToInt(toDayStr);

                            //如果fromDay 和 toDay 都=0,默认为每天生效
                            if (fromDayInt == 0 && toDayInt == 0 || (week >= fromDayInt && week <= toDayInt)) {
                                long fromTime = timeStrToDate(chargeTime.getFromTime(), "00");
                                long toTime = timeStrToDate(chargeTime.getToTime(), "00");
                                // Same-day window: start inclusive, end exclusive, and equal start
                                // and end match all day. Example: 11:00 to 15:00 matches 14:59 but
                                // not 15:00.
                                if (fromTime <= toTime) {
                                    if (fromTime <= nowTime && nowTime < toTime || fromTime == toTime) {
                                        //在一个区间
                                        Log.i(TAG, "in service time 1");
                                        curServiceChargeTime = chargeTime;
                                        break;
                                    }
                                } else {
                                    //时间跨天 :00:00 loop
                                    long time0 = timeStrToDate("00:00", "00");
                                    // Window crossing midnight, such as 22:00 to 02:00: 01:30
                                    // matches the first clause (after midnight, before 02:00) and
                                    // 23:00 the second (after 22:00, before 23:59:59).
                                    long time1 = timeStrToDate("23:59", "59");
                                    if (time0 <= nowTime && nowTime < toTime || fromTime <= nowTime && nowTime < time1) {
                                        Log.i(TAG, "in service time 2");
                                        curServiceChargeTime = chargeTime;
                                        break;
                                    }
                                }
                            }
                        }
                        //Set service charge of current time zone
                        if (curServiceChargeTime != null) {
                            companyservicecharge = curServiceChargeTime.getService_charge();
                            Log.i(TAG, "new companyservicecharge by time:" + companyservicecharge + ";name:" + curServiceChargeTime.getName() + ";From：" + curServiceChargeTime.getFromTime() + " To " + curServiceChargeTime.getToTime());
                        }
                    }
                }
            }

            Log.i(TAG, "Service_customize:" + orderPay.getService_customize());
            // A customised service rate on the order overrides both the stored and the time-period
            // rate.
            if (orderPay.getService_customize() == 1) {
                companyservicecharge = orderPay.getServicediscount();
                Log.i(TAG, "diyService Discount:" + companyservicecharge);
            }
            // With no positive stored rate but a positive service charge, a rate is derived as
            // discount_value divided by service_charge, cut to two decimals and then to its
            // integer part, e.g. 30 over 10 gives 3. Only a result above 0 is saved; it is written
            // to the order but not used for this call's charge.
            if (orderPay.getServicediscount() <= 0 && orderPay.getService_charge().compareTo(new BigDecimal(0)) == 1) {
                BigDecimal tmpServiceDiscount = orderPay.getDiscount_value().divide(orderPay.getService_charge(), 2, BigDecimal.ROUND_DOWN);
                Log.i("PHPDB", "NEW SERVICE DISCOUNT:" + tmpServiceDiscount.intValue());
                if (tmpServiceDiscount.intValue() > 0) {
                    orderPay.setServicediscount(tmpServiceDiscount.intValue());
                    dbManager.updateOrderPay_servicediscount(orderPay.getOrder_id(), tmpServiceDiscount.intValue());
                }
            }
            orderPay.setTips(tips);
            // Percentage orders read their stored percentage; voucher orders keep 100.
            if (coupon_type == 1) {
                discount_int = orderPay.getDiscount();
            }

            Log.i(TAG, "discount_int:" + discount_int);
            discount_real = new BigDecimal(discount_int);
            //总菜品费
            dishTotalPrice = dbview.getOrderDetailTotalPrice(orderId);
            Log.i(TAG, "菜品總價：" + dishTotalPrice);
            //税
            Log.i(TAG, "Tax:" + company.getTax());
            // Tax = getOrderDetailTotalPrice total times the company tax divided by 100, rounded
            // half up to priceUtil.decimalpos places; 50.00 at 10 gives 5.00.
            vat_real = dishTotalPrice.multiply(new BigDecimal(company.getTax())).divide(d100);
            vat_real = vat_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
            dbManager.updateOrderPay_tax(orderId, vat_real);


            //服务费
            dishTotalPrice_service = dbview.getOrderDetailTotalPrice_Service(orderId, theGlobalParam.getSystemLanguage());
            Log.i(TAG, "dishTotalPrice_service:" + dishTotalPrice_service);
            // Service uses its own base from getOrderDetailTotalPrice_Service, e.g. 40.00 at 10
            // percent gives 4.00; the unrounded amount goes into the final price, while the stored
            // charge is rounded.
            companyservicecharge_real = dishTotalPrice_service.multiply(new BigDecimal(companyservicecharge)).divide(d100);

            BigDecimal pointmoney_real = new BigDecimal(0);
            // Points are subtracted one-for-one as money.
            if (orderPay.getPoint() != 0) {
                pointmoney_real = new BigDecimal(orderPay.getPoint());
            }


            BigDecimal serviceCharge = companyservicecharge_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
            Log.i(TAG, "serviceCharge=" + serviceCharge);
            dbManager.updateOrderPay_service_charge(orderId, serviceCharge);


            List<OrderDetail> costLs = dbview.queryOrderDetailById(orderId);


            BigDecimal couponmoney_real = new BigDecimal(0);
            BigDecimal couponmoney = new BigDecimal(0);
            // couponmoney is read for any order with a positive coupon, but only voucher orders
            // subtract it (couponmoney_real) and report it as the total discount.
            if (orderPay.getCoupon().intValue() > 0) {
                couponmoney = orderPay.getCoupon();
            }
            if (coupon_type == 2 && orderPay.getCoupon().compareTo(BigDecimal.ZERO) > 0) {
                couponmoney = orderPay.getCoupon();
                totaldiscount = couponmoney;
                couponmoney_real = couponmoney;
            }

            BigDecimal discount_bigdecimal = new BigDecimal(discount_int);
            Log.i(TAG, "discount_bigdecimal:" + discount_bigdecimal + ";discount_int:" + discount_int);
            // Rebuilds the item total. Items whose discount flag is No, a null flag counting as
            // No, are priced by the order's discount type; all others add their stored price
            // unchanged.
            for (int i = 0; i < costLs.size(); i++) {
                OrderDetail orderDetail = costLs.get(i);

                if (orderDetail.getDiscountItem() == null) {
                    orderDetail.setDiscountItem("No");
                }

                if (orderDetail.getDiscountItem().equals("No")) {
                    Log.i("PHPDB", orderDetail.getDish_name() + "=>參加折扣計算");
                    //单品折扣不计算总订单的折扣
                    BigDecimal oDtotalprice;
                    Log.i(TAG, "discount type:" + orderPay.getDiscount_type());
                    // Percent: line total = (unit + additions + extra) × number, and the
                    // discounted line is that × percentage / 100, cut down to 2 decimals; the part
                    // removed adds to percentagemoney. Example: (10 + 2 + 0) × 3 = 36 at 90 gives
                    // 32.40 and a discount of 3.60. The item's discount ends at 100 before it is
                    // reset in the database.
                    if (orderPay.getDiscount_type().equals("percent")) {
                        oDtotalprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
                        dishTotalPriceNew = dishTotalPriceNew.add(oDtotalprice.multiply(discount_bigdecimal).divide(d100, 2, BigDecimal.ROUND_DOWN));
                        percentagemoney = percentagemoney.add(oDtotalprice.multiply(new BigDecimal(100 - discount_int)).divide(d100, 2, BigDecimal.ROUND_DOWN));
                        orderDetail.setDish_discount(discount_int);
                        orderDetail.setDish_discount(100);
                        dbManager.resetOrderDetail_discount(orderDetail);
                    } else if (orderPay.getDiscount_type().equals("dish")) {
                        // Dish: the same line total is scaled by the item's own percentage or,
                        // when it has a positive real amount, reduced by that amount per unit.
                        // Example: 36 with 1.50 off each of 3 gives 31.50 and a discount of 4.50.
                        Log.i(TAG, "按单品折扣计算价格");
                        oDtotalprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
                        Log.i(TAG, "dishprice:" + orderDetail.getDish_price() + ";dish discount:" + orderDetail.getDiscountprice() + ";price:" + orderDetail.getPrice());
                        BigDecimal oDtotalPriceByDiscount = oDtotalprice.multiply(new BigDecimal(orderDetail.getDish_discount())).divide(d100, 2, BigDecimal.ROUND_DOWN);
                        //單品折扣是直接减去折扣金额
                        if (orderDetail.getDish_discount_real() != null && orderDetail.getDish_discount_real().compareTo(BigDecimal.ZERO) > 0) {
                            oDtotalPriceByDiscount = oDtotalprice.subtract(orderDetail.getDish_discount_real().multiply(new BigDecimal(orderDetail.getNumber())));
                            Log.i(TAG, "getDish_discount_real:" + oDtotalPriceByDiscount + ";discout real:" + orderDetail.getDish_discount_real() + ";number:" + orderDetail.getNumber());
                        }
                        BigDecimal oDdiscountPrice = oDtotalprice.subtract(oDtotalPriceByDiscount);

                        Log.i(TAG, "oDdiscountPrice:" + oDdiscountPrice + ";oDtotalPriceByDiscount:" + oDtotalPriceByDiscount);
                        percentagemoney = percentagemoney.add(oDdiscountPrice);
                        dishTotalPriceNew = dishTotalPriceNew.add(oDtotalPriceByDiscount);

                    } else {
                        // Any other type, cash included, adds the stored price and resets the
                        // item's discount to 100.
                        Log.i(TAG, orderDetail.getDish_name() + "=>" + "没有适合的优惠类型，不用參加折扣計算");
                        dishTotalPriceNew = dishTotalPriceNew.add(orderDetail.getPrice());
                        orderDetail.setDish_discount(100);
                        dbManager.resetOrderDetail_discount(orderDetail);
                    }


                } else {
                    Log.i("PHPDB", orderDetail.getDish_name() + "=>不用參加折扣計算");
                    dishTotalPriceNew = dishTotalPriceNew.add(orderDetail.getPrice());
                }
            }

            Log.i(TAG, "discount_real:" + discount_real.intValue() + "=>" + discount_real + ";dishTotalPriceNew:" + dishTotalPriceNew + ";totaldiscount:" + totaldiscount);
            // The percentage stored is the one used above (100 for voucher orders), and
            // discount_value is the coupon for voucher orders, else 0.
            dbManager.updateOrderPay_discount(orderId, discount_real.intValue());
            dbManager.updateOrderPay_discount_value(orderId, totaldiscount);

            BigDecimal percentagemoney1 = ToBD(percentagemoney);


            // The rounded sum of item discounts is stored only for dish and percent orders.
            if (orderPay.getDiscount_type().equals("dish") || orderPay.getDiscount_type().equals("percent")) {
                dbManager.updateOrderPay_discountReal(orderId, percentagemoney1);
            }


            // Final price = items after discount + service + tax + tips − points − coupon, rounded
            // half up. Example: 32.40 + 3.24 + 3.60 + 0 − 0 − 0 = 39.24.
            BigDecimal lastPrice_real = dishTotalPriceNew.add(companyservicecharge_real).add(vat_real).add(orderPay.getTips()).subtract(pointmoney_real).subtract(couponmoney_real);
            Log.i(TAG, "dishTotalPriceNew:" + dishTotalPriceNew + ";companyservicecharge_real:" + companyservicecharge_real + ";vat_real:" + vat_real + ";tips:" + orderPay.getTips() + ";pointmoney_real:" + pointmoney_real + ";couponmoney_real:" + couponmoney_real + ";Total:" + lastPrice_real);

            BigDecimal lastPrice = lastPrice_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
            dbManager.updateOrderPay_lastPrice(orderId, lastPrice);


            // When the coupon exceeds the bill, the stored coupon is lowered by the overshoot:
            // coupon 20 with a final price of −5 is stored as 15.
            if (lastPrice.compareTo(BigDecimal.ZERO) < 0) {
                couponmoney = lastPrice.add(couponmoney);
                dbManager.updateOrderPay_coupon(orderId, couponmoney);
                couponmoney_real = new BigDecimal(0);
            }

        }
        //更新tips
        dbManager.updateOrderPay_simpletips(orderId, tips);
        // These writes run whether or not the order was found; tips here are the value passed in.
        dbManager.updateOrderPay_totalPrice(orderId, table_id, dishTotalPriceNew);
        dbManager.updateOrderPay_status(orderId, 1);
    }

    //四舍五入
    private BigDecimal ToBD(BigDecimal bd) {
        // Used for the summed item discount before it is stored.
        return priceUtil.getFormatDouble(bd);
    }

    /**
     * Turns a time of day into seconds since the epoch for that time on today's date, so two calls
     * on the same day compare by time alone. hhmm is hours and minutes, ss the seconds; a null
     * time or a parse failure gives 0.
     */
    public Long timeStrToDate(String hhmm, String ss) {
        Calendar c = Calendar.getInstance();
        String mYear = String.valueOf(c.get(Calendar.YEAR));
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));

        Long defaultTime = Long.valueOf(0);
        if (hhmm == null) {
            return defaultTime;
        }
        String time = "";

        try {
            time = mYear + "-" + mMonth + "-" + mDay + "  " + hhmm + ":" + ss;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            synchronized (sdf) {
                Date date = sdf.parse(time);

                // seconds since epoch
                return Long.valueOf(date.getTime() / 1000);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return defaultTime;
        }
    }

    /**
     * Maps English weekday names, ignoring case, to Monday=1 through Sunday=7 and everyday to 0;
     * null or any other text gives −1.
     */
    public int weekDayStrToInt(String weekstr) {
        if (weekstr == null) {
            Log.i("weekstr", "null");
            return -1;
        }
        if (weekstr.equalsIgnoreCase("everyday")) {
            return 0;
        }

        if (weekstr.equalsIgnoreCase("Monday")) {
            return 1;
        } else if (weekstr.equalsIgnoreCase("Tuesday")) {
            return 2;
        } else if (weekstr.equalsIgnoreCase("Wednesday")) {
            return 3;
        } else if (weekstr.equalsIgnoreCase("Thursday")) {
            return 4;
        } else if (weekstr.equalsIgnoreCase("Friday")) {
            return 5;
        } else if (weekstr.equalsIgnoreCase("Saturday")) {
            return 6;
        } else if (weekstr.equalsIgnoreCase("Sunday")) {
            return 7;
        } else {
            return -1;
        }
    }

    /**
     * Broadcasts method, content and data extras on the same action used for the table-list
     * refresh in MobileOrderMessage.
     */
    public void updateActivity(String method, String msg, String data) {
        Log.i("PHPDB", "updateActivity,method:" + method + ";msg:" + msg + ";data:" + data);
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd");
        myIntent.putExtra("method", method);
        myIntent.putExtra("content", msg);
        myIntent.putExtra("data", data);
        context.sendBroadcast(myIntent);
    }

    /**
     * Print order records
     *
     * @param groupid 群组ID
     */
    public void printOrderRecord(int groupid, int groupOrder, String orderId, String tableName, String orderPayStartTime, int pid) {
        // Builds a ticket from the order's items in one group, or from all items when groupid is 0
        // or less, and sends it at once through sendPrintOrderGroup with the group's time, its
        // ordinal and a small header object; the staff name is always empty.
        Log.i(TAG, "printOrderRecord:" + groupid);
        List<OrderDetail> orderDetail = dbview.querySelfOrderDetail(orderId);
        JsonArray jarr = new JsonArray();
        if (orderDetail != null) {
            for (OrderDetail orderdetail : orderDetail) {
                Log.i(TAG, "orderdetail ordergroup:" + orderdetail.getOrdergroup() + ";groupid:" + groupid);

                //option
                if (orderdetail.getOrdergroup() == groupid || groupid <= 0) {

                    JsonObject tmpobj = new JsonObject();
                    String chasetip = "";
                    tmpobj.addProperty("chase", chasetip);
                    String addtions = "";
                    // Additions that are empty or the text null print as nothing; others go
                    // through getAddtionPrintContent.
                    if ((orderdetail.getDish_additons() + "").equals("") | (orderdetail.getDish_additons() + "").equals("null")) {
                        addtions = "";
                    } else {
                        addtions = theGlobalParam.getAddtionPrintContent(orderdetail.getDish_additons());
                        Log.i(TAG, "addtions:" + addtions);
                    }

                    tmpobj.addProperty("addtions", addtions);
                    tmpobj.addProperty("memo", "");
                    tmpobj.addProperty("price", orderdetail.getPrice());
                    String dishTitle = orderdetail.getDish_name();
                    // Combo lines are indented with a dash, carry their additions in brackets
                    // inside the title, and show a total only when the price is above zero.
                    if (orderdetail.getIs_combo() == 1) {
                        dishTitle = "-  " + dishTitle;
                        if (orderdetail.getDish_additons() != null && !orderdetail.getDish_additons().isEmpty()) {
                            dishTitle += "(" + orderdetail.getDish_additons() + ")";
                        }
                        tmpobj.addProperty("addtions", "");

                        if (orderdetail.getPrice().compareTo(BigDecimal.ZERO) > 0) {
                            tmpobj.addProperty("total", orderdetail.getPrice() + "");
                        } else {
                            tmpobj.addProperty("total", "");
                        }
                    }
                    tmpobj.addProperty("number", orderdetail.getNumber());
                    tmpobj.addProperty("title", dishTitle);
                    jarr.add(tmpobj);
                }

            }
        }


        // Without a stored group the ticket uses the order's start time and ordinal 0.
        OrderGroup orderGroup = dbview.getOrderGroup(orderId, groupid);

        String print_time = "";
        if (orderGroup != null) {
            print_time = orderGroup.getDate_time();
        } else {
            groupOrder = 0;
            print_time = orderPayStartTime;
        }

        // Falls back to getMainPrintid, while the bill path uses the main printer object's id.
        if (pid <= 0) {
            pid = theGlobalParam.getMainPrintid();
        }

        String staffname = "";
        JsonObject jo = new JsonObject();
        jo.addProperty("orderid", orderId);
        jo.addProperty("print_barcode", theGlobalParam.getUiSet().getPrint_Barcode());
        jo.addProperty("printway", 0);

        theGlobalParam.sendPrintOrderGroup(theGlobalParam.getTheAndroidId(), pid, tableName, staffname, jarr, groupOrder, print_time, jo);


    }


    /**
     * 打印帐单
     */
    public PrinterDuty sendToPrintOrderBill(String deviceId, String orderid, int print_id) {
        // Builds but does not send a bill: item lines go into Ja and header, money and settings
        // fields into Jo, both wrapped in a PrinterDuty for the caller to store. Returns null when
        // the order or its item list cannot be read, when no positive printer id results, or when
        // orderid is null.
        Log.i("PHPDB", "sendToPrintOrderBill");
        PrinterDuty printerDuty = null;

        int pid = print_id;
        // Printer ids below 1 fall back to the main printer's id.
        if (pid < 1) {
            pid = theGlobalParam.getMainPrinter().getPrinter_id();
        }
        String commandType = theGlobalParam.getMainPrinter().getPrinter_type();
        if (commandType.equals("Raster")) {
            commandType = "Raster";
        }

        if (commandType.equals("Line")) {
            commandType = "Line";
        }
        Log.i("PHPDB", "commandType:" + commandType + ";PID:" + pid + ";orderid:" + orderid);

        if (pid > 0 && orderid != null) {
            Log.i("PHPDB", "going to print bill.");
            String way = "bill";
            // 打印帐单
            JsonObject Jo = new JsonObject();
            JsonArray Ja = new JsonArray();
            int printnumber = theGlobalParam.getPrintnumber();

            //基本數據
            OrderPay curOrderPay = dbview.querySingleOrderPay(orderid);
            if (curOrderPay == null) {
                return null;
            }


            List<OrderDetail> curOrderDetail;
            curOrderDetail = dbview.querySelfOrderDetailCombo(orderid);
            if (curOrderDetail == null) {
                return null;
            }

            BigDecimal totalprice = new BigDecimal(0);
            // Each line total is (unit + additions + extra) × number before any discount, and
            // these totals add up to the bill's item total.
            for (int i = 0; i < curOrderDetail.size(); i++) {
                JsonObject jo = new JsonObject();
                OrderDetail orderDetail = curOrderDetail.get(i);
                int Pcs = orderDetail.getNumber();
                String Dish = orderDetail.getDish_name();

                boolean isDiscount = false;
                // Items flagged Yes get the discount marker text only when the order's percentage
                // is below 100.
                if (curOrderPay.getDiscount() < 100) {
                    isDiscount = true;
                }

                if (orderDetail.getDiscountItem() != null) {
                    if (orderDetail.getDiscountItem().equals("Yes") && isDiscount == true) {
                        //有折扣后额外加上折扣标志
                        Dish += context.getString(R.string.order_detail_discount_item);
                    }
                }


                BigDecimal total = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
                totalprice = totalprice.add(total);
                jo.addProperty("total", total + "");
                jo.addProperty("Pcs", Pcs + "");
                String addtions = orderDetail.getDish_additons();
                // Pairs addition names with their counts by position after splitting both on
                // comma-space; absent, empty or null counts show as 1. With modifier quantities
                // on, Cheese, Bacon with counts 2 gives (CheeseX2, BaconX1); off, it gives
                // (Cheese, Bacon). Without a count string the text stays empty and nothing is
                // printed.
                if (addtions != null && !addtions.equals("") && !addtions.equals("null")) {
                    String addtionsNums = orderDetail.getDish_additonsNum();
                    addtions = "";
                    String addtionsString = orderDetail.getDish_additons();
                    if (addtionsString != null && !addtionsString.isEmpty() && addtionsNums != null && !addtionsNums.isEmpty()) {
                        String[] addtionsNumsArr = addtionsNums.split(", ");
                        String[] addtionsStringArr = addtionsString.split(", ");

                        int addtionsNumsArrLength = addtionsNumsArr.length;
                        if (addtionsStringArr.length > 0) {
                            for (int ii = 0; ii < addtionsStringArr.length; ii++) {
                                addtions += addtionsStringArr[ii];
                                String addtionsNum = "1";
                                if (ii < addtionsNumsArrLength && addtionsNumsArr[ii] != null && !addtionsNumsArr[ii].isEmpty() && !addtionsNumsArr[ii].equalsIgnoreCase("null")) {
                                    addtionsNum = addtionsNumsArr[ii];
                                }
                                if (theGlobalParam.getUiSet().getModifier_quantity() == 1) {
                                    addtions += "X" + addtionsNum + ", ";
                                } else {
                                    addtions += ", ";
                                }

                            }

                            if (addtions.length() > 2) {
                                addtions = addtions.substring(0, addtions.length() - 2);
                            }
                        }
                    }

                    if (!addtions.isEmpty()) {
                        addtions = "(" + addtions + ")";
                    }
                } else {
                    addtions = "";
                }

                jo.addProperty("addtions", addtions);
                String memos = orderDetail.getDish_memo();
                if (memos != null && !memos.equals("") && !memos.equals("null")) {
                    memos = "(" + orderDetail.getDish_memo() + ")";
                } else {
                    memos = "";
                }

                jo.addProperty("memos", memos);
                // Combo lines are indented, carry their additions in the title with newlines
                // removed, and blank the separate additions field.
                if (orderDetail.getIs_combo() == 1) {
                    Dish = "-  " + Dish;
                    if (!addtions.isEmpty()) {
                        Dish += addtions;
                    }
                    Dish = Dish.replace("\n", "");
                    jo.addProperty("addtions", "");
                    if (total.intValue() > 0) {
                        jo.addProperty("total", total + "");
                    } else {
                        jo.addProperty("total", "");
                    }
                }
                jo.addProperty("title", Dish);
                Ja.add(jo);
            }


            Log.i(TAG, "getTotal_price is:" + totalprice);
            Jo.addProperty("isquick", false);

            Company company = theGlobalParam.getMycompany();
            String abnStr = company.getAbn();
            String dollarSign = company.getCurrency();

            // A non-empty ABN becomes its own line: a newline, ABN, padding from genSpaceChar,
            // then the number.
            if (!abnStr.isEmpty() && abnStr.length() != 0) {
                abnStr = "\n" + "ABN" + UtilHelper.genSpaceChar("ABN ") + abnStr;

            } else {
                abnStr = "";
            }
            Jo.addProperty("abn", abnStr);
            String companyname = "";
            if (company.getName() != null) {
                companyname = company.getName();

            }
            Jo.addProperty("company", companyname);
            Jo.addProperty("city", company.getCity());
            Jo.addProperty("address", company.getAddress());
            Jo.addProperty("phone", company.getTelephone());
            int tableId = curOrderPay.getTable_id();

            Jo.addProperty("orderid", orderid + "");
            String personnumber = curOrderPay.getPeople_num() + "";
            Jo.addProperty("personnumber", personnumber);
            String paytypeStr = curOrderPay.getPayway();
            Jo.addProperty("payway", paytypeStr);
            String staffName = curOrderPay.getUser();
            if (staffName == null) {
                staffName = "";
            }
            Jo.addProperty("staff", staffName);
            // Without a table name the bill reads as takeaway, followed by the table id unless
            // that id is −2.
            String tablename = theGlobalParam.getTableNameByTableId(tableId);
            if (tablename == null) {
                tablename = context.getString(R.string.billtitle_takeaway);
                if (tableId != -2) {
                    tablename += tableId;
                }
            }
            Jo.addProperty("tablename", tablename);
            Jo.addProperty("printway", 0);

            BigDecimal serviceCharge = curOrderPay.getService_charge();
            Log.i(TAG, "serviceCharge：" + serviceCharge);
            BigDecimal vat = curOrderPay.getTax();
            BigDecimal tip = curOrderPay.getTips();
            Log.i("PHPDB1", "稅：" + vat + "小費：" + tip);
            Jo.addProperty("splitway", 0);
            Jo.addProperty("splittotal", "");
            Jo.addProperty("takeaddress", "");
            Jo.addProperty("takephone", "");
            Jo.addProperty("takeaway", 0);

            int showservice = theGlobalParam.getUiSet().getServicecharge();
            Jo.addProperty("showservice", showservice);
            Jo.addProperty("tax", dollarSign + vat);
            Jo.addProperty("totalprice", dollarSign + totalprice);
            Jo.addProperty("servicecharge", dollarSign + serviceCharge);
            Jo.addProperty("tips", dollarSign + tip);
            Jo.addProperty("promot", theGlobalParam.getUiSet().getPromot_text());
            Jo.addProperty("promot_size", theGlobalParam.getUiSet().getPromot_text_size());
            Jo.addProperty("print_barcode", theGlobalParam.getUiSet().getPrint_Barcode());
            String print_modifier = theGlobalParam.getUiSet().getPrint_modifier();
            Jo.addProperty("print_modifier", print_modifier);
            Log.i("PHPDB", "the print_modifier val is:" + print_modifier);
            String print_final_modifier = theGlobalParam.getUiSet().getPrint_final_modifier();
            Jo.addProperty("print_final_modifier", print_final_modifier);
            Log.i("PHPDB", "the print_final_modifier val is:" + print_final_modifier);
            Jo.addProperty("print_modifier", print_modifier);
            Jo.addProperty("print_final_modifier", print_final_modifier);
            Jo.addProperty("isquick", false);


            BigDecimal gathering = curOrderPay.getTotal_due();
            Jo.addProperty("gathing", dollarSign + gathering);
            BigDecimal oddChange = curOrderPay.getChange();
            Jo.addProperty("change", dollarSign + oddChange);

            Log.i("PHPDB1", "收據的所有基本數據是:" + Jo.toString());


            // discount is the stored discount amount with the currency sign; intdiscount is 100
            // minus the stored percentage, so 90 gives 10.
            BigDecimal tmpdiscountprice = curOrderPay.getDiscountReal();
            Jo.addProperty("discount", dollarSign + tmpdiscountprice);
            Jo.addProperty("intdiscount", (100 - curOrderPay.getDiscount()) + "");
            String coupon_name = "";
            if (curOrderPay.getCoupon_name() != null && !curOrderPay.getCoupon_name().isEmpty()) {
                coupon_name = curOrderPay.getCoupon_name();
            }
            Log.i(TAG, "coupon_name:" + coupon_name);
            Jo.addProperty("coupon_name", coupon_name);

            // Printed total = item total + service + tax + tips − stored discount amount.
            BigDecimal lastPrice = totalprice.add(serviceCharge).add(vat).add(tip).subtract(tmpdiscountprice);

            Jo.addProperty("total", dollarSign + lastPrice);


            // The print count comes from the global print-number setting; the duty is marked bill
            // for both way and print type, with takeorder 0.
            printerDuty = new PrinterDuty();
            printerDuty.setJarr(Ja);
            printerDuty.setJobj(Jo);
            printerDuty.setPrintnumber(printnumber);
            printerDuty.setM_printerid(pid);
            printerDuty.setSrcDeviceId(deviceId);
            printerDuty.setM_printway(way);
            printerDuty.setTakeorder(0);
            printerDuty.setPrint_type("bill");

        }

        return printerDuty;
    }


    /**
     * Gives a holder in the same process access to the running service instance.
     */
    public class MyBinder extends Binder {
        DeviceOrderService getMyService() {
            Log.i("DeviceOrderService", "DeviceOrderService getMyService");
            return DeviceOrderService.this;
        }
    }


}
