/*
 * Runs as a bound Android service that drains a print queue kept in the local database and sends
 * each pending duty to network or USB receipt printers. onCreate loads the settings and the
 * printer list, keeping only printers of brand "sprt". onBind starts a one-second timer that
 * checks printer reachability every other tick and calls doPrintList on every tick. Per-printer
 * state lives in PrintObject instances held by the application object and keyed by IP string (or
 * "usb" plus the printer id); many worker threads read and write their online, busy, wait, error
 * and offline fields. doPrintList claims an idle, online printer by setting its busy flag; doPrint
 * then opens the port, reads the status, posts a status record to a server, renders the duties by
 * type and marks them status 1, while failures mark them 2 when a backup IP is set and 5
 * otherwise.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.JsonUtils;
import com.pelmeria.util.PrintUtilsNew;
import com.pelmeria.util.PrinterSDK;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.usb.USBPort;
import com.printer.sdk.wifi.WiFiPort;
import com.zenneria.model.Company;
import com.zenneria.model.PrintDutyData;
import com.zenneria.model.PrintObject;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The polling timer is created only in onBind, not in onCreate, so a service that is only started
 * never prints; onDestroy cancels the timer and unregisters the receiver that onCreate registered.
 */
public class PrintService extends Service {
    private final static String TAG = "PrintService";

    /**
     * The Application object cast to GlobalParam; it owns the PrintObject map, the printer IP
     * list, the USB device and the dialogs that show printer failures.
     */
    private GlobalParam theGlobalParam;
    private Context context;
    private DBView dbView;
    private DBManager dbManager;
    /**
     * Used only to serialize the duty list that recordPrinter sends to the server.
     */
    private Gson gson = new Gson();
    /**
     * A reference refreshed from the application object at the start of every reachability check;
     * it is not filled anywhere else.
     */
    private HashMap<String, PrintObject> lsPrintObject;
    /**
     * Starts as an empty list in onCreate and is replaced by the application's list when
     * initPrinterList runs.
     */
    private List<String> lsPrinterIP;
    /**
     * Created as a daemon timer, so it never keeps the process alive on its own.
     */
    private Timer taskTimer; // 定时器循环读取打印队列
    // 定时器运行的时间
    private int mTime;
    /**
     * Keyed by the same printer IP string used for PrintObjects; getPrinterHandlerByIP looks
     * handlers up by exact key match, and the map is supplied from outside through
     * setPrinterHandlerList.
     */
    private Map<String, Handler> printerHandlerList; // 打印机handler列表
    private Company company; // 公司信息
    private Uiset uiset; // 设置信息

    /**
     * Service-wide default print mode; a duty's own printtype, the quick-order setting or this
     * value decides the mode in doPrint.
     */
    private int printtype; // 打印模式
    private int printbackup; // 打印备单
    private List<Printer> printerList; // 打印机列表
    /**
     * Counts the "sprt" printers kept in printerList, so after onCreate it equals
     * printerList.size(); doPrintList returns at once when it is zero.
     */
    private int printerSize; // sprt 打印机数量
    /**
     * These numeric settings and the footer text are copied once in onCreate and passed unchanged
     * to the render calls; later settings changes are seen only after the service is recreated.
     */
    private int printfontsize; // 打印字号
    private int totalfont; // 总计打印翻倍
    private int servicecharge; // 服务费
    private int printtax; // 打印税额
    private String powerby_text; // 底部显示文字

    /**
     * 打印机服务的广播接收者
     */
    private final BroadcastReceiver printReceiver = new BroadcastReceiver() {
        // Logs the action and the "method" and "content" extras; a missing extra is logged as an
        // empty string, and the values are not used for anything else.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "receiver action:" + action);

            String method = "";
            if (intent.hasExtra("method"))
                method = intent.getStringExtra("method");

            String receiveContent = "";
            if (intent.hasExtra("content"))
                receiveContent = intent.getStringExtra("content");

            Log.i(TAG, "method:" + method);
            Log.i(TAG, "receiveContent:" + receiveContent);
        }
    };

    /**
     * Reads settings, company and printers from the application object first and falls back to the
     * database for each one that is null; it must finish before the timer starts, because doPrint
     * reads uiset and company.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "PrintService Start.");
        theGlobalParam = (GlobalParam) getApplication();
        context = this;

        dbView = DBView.getInstance(this);
        dbManager = DBManager.getInstance(this);

        uiset = theGlobalParam.getUiSet();
        // Only the application copy or the database copy is used; if both are null, the zero
        // defaults below apply.
        if (uiset == null) uiset = dbView.queryUiset();
        if (uiset != null) {
            totalfont = uiset.getTotalFont();
            printfontsize = uiset.getPrintfontsize();
            servicecharge = uiset.getServicecharge();
            printtax = uiset.getPrinttax();
            powerby_text = uiset.getPowerby_text();
            printtype = uiset.getPrinttype();
            printbackup = uiset.getPrintbackup();
        } else {
            // Zero defaults with an empty footer when no settings exist at all.
            totalfont = 0;
            printfontsize = 0;
            printtype = 0;
            printbackup = 0;
            servicecharge = 0;
            printtax = 0;
            powerby_text = "";
        }

        company = theGlobalParam.getMycompany();
        // Company lookup in the database is by the current system language.
        if (company == null)
            company = dbView.queryCompany(theGlobalParam.getSystemLanguage());

        // 获取打印机列表对象
        List<Printer> tmp_pl = theGlobalParam.getLsPrinter();
        // Database fallback when the application has no printer list yet.
        if (tmp_pl == null) tmp_pl = dbView.queryPrinter();

        printerList = new ArrayList<>();
        printerSize = 0;
        // Keeps non-null printers whose brand matches "sprt" ignoring case; for example three
        // printers, two of them "SPRT", give printerList of two and printerSize 2.
        if (tmp_pl != null && tmp_pl.size() > 0) {
            for (Printer p : tmp_pl) {
                if (p != null && p.getPrinter_band().equalsIgnoreCase("sprt")) {
                    printerList.add(p);
                    printerSize++;
                }
            }
        }

        // 注册收银台发送打印任务的广播
        IntentFilter printFilter = new IntentFilter();
        // The action the cashier side broadcasts; it must match exactly for the receiver to fire.
        printFilter.addAction("com.smartordersystem.zenneria.print");
        // From Android 13 the export flag can be passed at registration; RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(printReceiver, printFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(printReceiver, printFilter);
        }

        // 定义已经初始化过的打印机列表
        lsPrinterIP = new ArrayList<>();
    }

    // 判断是否设置了备份打印机
    private boolean checkHasBackupPrinter(Printer printer)
    {
        // Returns true only when the backup IP is non-null and is still non-blank after every
        // "TCP:" is removed; "TCP:" or "TCP:   " alone gives false.
        boolean is_has_backup_printer = false;
        if(printer != null)
        {
            String backup_printer_ip = printer.getBackup_ip();
            if(backup_printer_ip != null)
            {
                // replace removes every occurrence of "TCP:", not only a leading one.
                backup_printer_ip = backup_printer_ip.replace("TCP:","");
                if(!backup_printer_ip.trim().isEmpty()) {
                    Log.i(TAG, "backup_printer_ip:" + backup_printer_ip);
                    is_has_backup_printer = true;
                }
            }
        }
        return is_has_backup_printer;
    }

    // 打印队列
    private void doPrintList() {
        // Called on every timer tick; without any "sprt" printer there is nothing to poll.
        if (printerList == null || printerSize <= 0) return;

        //开始遍历处理 打印机列表数据
        for (final com.zenneria.model.Printer printer : printerList) {
            // Each tick starts one thread per primary printer; that thread runs doPrint itself, so
            // a batch blocks only its own thread.
            final Thread thread = new Thread(new Runnable() {
                public void run() {
                    // The key used to find the PrintObject: the primary IP without "TCP:", or for
                    // USB connectors "usb" followed by the printer id, which must match how the
                    // object was stored.
                    String printer_ip = printer.getPrinter_ip().replace("TCP:",""); // 主打印机IP或连接方式usb
                    if(printer.getConnector().equalsIgnoreCase("usb"))
                        printer_ip = "usb" + printer.getPrinter_id();
                    // At most ten queued duties per printer per tick form one batch.
                    List<PrintDutyData> lsPrintDuty = dbView.getPrintDutyDataListByPrinter(printer.getPrinter_id(), 10);
                    // 如果发现有打印工作
                    if (lsPrintDuty != null && lsPrintDuty.size() > 0) {
                        Log.i(TAG, printer_ip + ">>>has printduty, size:" + lsPrintDuty.size());
                        // A null object means the port was never created; the else branch requests
                        // one and this tick prints nothing.
                        PrintObject printObject = theGlobalParam.getPrintObjectByIP(printer_ip);
                        if(printObject != null)
                        {
                            // 判断打印机是否在线
                            if(printObject.getIsOnline())
                            {
                                // 判断打印是否在进行中
                                if(!printObject.getIsPrinting())
                                {
                                    Log.i(TAG, printer_ip + "==>send data to printer.");
                                    // The busy flag is set before doPrint so that the next tick's
                                    // thread sees the printer as taken; the wait counter starts
                                    // again from zero.
                                    printObject.setIsPrinting(true);
                                    printObject.setWaitTime(0);
                                    doPrint(printer_ip, lsPrintDuty, printer, 0); // 0 主打印机
                                }
                                else
                                {
                                    int wait_time = printObject.getWaitTime();
                                    Log.i(TAG, printer_ip + "==>is printing=>waitTime:" + wait_time);
                                    // Busy-tick counter: waitTime goes 0→1…→6 on six busy ticks.
                                    // On the seventh busy tick it is above 5 and the busy flag is
                                    // cleared. doPrint sets it back to 0 as it starts each duty.
                                    if(wait_time > 5){
                                        printObject.setIsPrinting(false); // 设置打印机为初始状态
                                    } else  // 累计打印状态的时间
                                        printObject.setWaitTime(wait_time + 1);
                                }
                            }
                            else
                            {
                                // An offline primary hands its duties on: status 2 when a backup
                                // IP is set, otherwise status 5.
                                Log.i(TAG, printer_ip + "==>offline, set status=2");
                                if(checkHasBackupPrinter(printer))
                                    updatePrintStatus(lsPrintDuty, 2);
                                else
                                    updatePrintStatus(lsPrintDuty, 5);
                                // The digit appended to the message tells which path raised it:
                                // "0" from the reachability check, "1" from the primary queue, "2"
                                // from the backup queue.
                                String printFailedMsg = context.getResources().getString(R.string.print_failed_printer_not_connected) + "1";
                                theGlobalParam.showPrinterConnectFailed(0, printer_ip, printFailedMsg, context);

                                // This flag makes the next successful reachability check reset
                                // failed duties and close the failure dialog.
                                printObject.setIsShowOfflineMessage(true);
                            }
                        }
                        else
                        {
                            Log.i(TAG, printer_ip + "==>printObject is null.");
                            // Creates the PrintObject and port on a background thread; the next
                            // tick that finds the object can print.
                            getPrinterObjectByIP(printer_ip);
                        }
                    }
                }
            });
            thread.start();
        }

        // 遍历备用打印队列
        for(final  com.zenneria.model.Printer printer : printerList)
        {
            // 处理备用打印机
            if (printer.getBackup_ip() == null) continue;
            // Unlike the primary loop, the backup queue is read on the timer thread itself and
            // only doPrint runs on a new thread; the backup key never takes the "usb" form.
            String printer_ip = printer.getBackup_ip().replace("TCP:",""); // 备用打印机IP
            // Reads up to ten duties from the backup queue of this printer.
            List<PrintDutyData> lsBackupPrintDuty = dbView.getBackupPrintDutyDataListByPrinter(printer.getPrinter_id(), 10);
            if(lsBackupPrintDuty != null && lsBackupPrintDuty.size() > 0)
            {
                Log.i(TAG, printer_ip + ">>>has backup printduty, size:" + lsBackupPrintDuty.size());
                final String printer_ip_final = printer_ip;
                final List<PrintDutyData> printDutyList = lsBackupPrintDuty;
                // The busy flag and wait counter below work exactly as for primary printers, but
                // on the backup IP's own PrintObject.
                PrintObject printObject = theGlobalParam.getPrintObjectByIP(printer_ip);
                if(printObject != null)
                {
                    if (printObject.getIsOnline()) {
                        // 判断打印是否在进行中
                        if(!printObject.getIsPrinting()) {
                            Log.i(TAG, printer_ip + "==>send data to printer.");
                            printObject.setIsPrinting(true);
                            printObject.setWaitTime(0);
                            new Thread(new Runnable() {
                                public void run() {
                                    // Type 1 makes doPrint mark any failure as status 5, because
                                    // there is no further fallback.
                                    doPrint(printer_ip_final, printDutyList, printer, 1); // 1 备份打印机
                                }
                            }).start();
                        }
                        else
                        {
                            int wait_time = printObject.getWaitTime();
                            Log.i(TAG, printer_ip + "==>is printing=>waitTime:" + wait_time);
                            if (wait_time > 5) {
                                printObject.setIsPrinting(false); // 设置打印机为初始状态
                            } else  // 累计打印状态的时间
                                printObject.setWaitTime(wait_time + 1);
                        }
                    }
                    else
                    {
                        Log.i(TAG, printer_ip + "==>backup printer offline, set status=5");
                        // A backup that is offline fails its duties at once with status 5.
                        updatePrintStatus(printDutyList, 5);
                        String printFailedMsg = context.getResources().getString(R.string.print_failed_printer_not_connected) + "2";
                        theGlobalParam.showPrinterConnectFailed(0, printer_ip, printFailedMsg, context);
                        printObject.setIsShowOfflineMessage(true);
                    }
                }
                else
                {
                    Log.i(TAG, printer_ip + "==>printObject is null.");
                    getPrinterObjectByIP(printer_ip);
                }
            }
        }
    }

    /**
     * For each non-USB printer in the application's list that is online and idle, opens the port,
     * reads and logs the status code and closes the port on a new thread.
     */
    private void printTest()
    {
        List<String> lsPrinterIP = theGlobalParam.getLsPrinterIP();
        if(lsPrinterIP != null)
        {
            for(String printer_ip : lsPrinterIP)
            {
                // 如果是usb打印机，将不开启线程
                boolean isUsbPrinter = theGlobalParam.checkUserPrinterByIP(printer_ip);
                if(isUsbPrinter)
                    continue;

                Log.i(TAG, "printTest==>" + printer_ip);
                final String printer_ip_final = printer_ip;
                PrintObject printObject = theGlobalParam.getPrintObjectByIP(printer_ip);
                if(printObject != null)
                {
                    if(printObject.getIsOnline()){
                        if(!printObject.getIsPrinting())
                        {
                            printObject.setIsPrinting(true);
                            new Thread(new Runnable() {
                                public void run() {
                                    // The object is fetched again inside the thread because
                                    // another thread may have replaced it under the same IP
                                    // meanwhile.
                                    PrintObject printObject = theGlobalParam.getPrintObjectByIP(printer_ip);
                                    if(printObject == null)
                                        return;

                                    BasePrinterPort printerPort = printObject.getPrinterPort();
                                    if(printerPort == null) {
                                        printObject.setIsPrinting(false);
                                        return;
                                    }
                                    try {
                                        // A failed open clears the busy flag and stops; an
                                        // exception from open is only logged and the status query
                                        // still runs.
                                        boolean isOpenSuccess = printerPort.open();
                                        if (!isOpenSuccess) {
                                            printObject.setIsPrinting(false);
                                            return;
                                        }
                                    }catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }

                                    // 检查打印机状态
                                    PrinterSDK printerSDK = new PrinterSDK(printerPort);
                                    int printStatusCode = printerSDK.getCurrentStatus();
                                    Log.i(TAG, "printTest==>" + printer_ip_final + "==>printStatusCode:" + printStatusCode);

                                    // 关闭连接
                                    printerPort.close();
                                }
                            }).start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a JSON snapshot of the PrintObject counters and flags plus the serialized duty list,
     * then posts both with the status code to the record endpoint on a new thread; the result is
     * only logged, so a failed post never affects printing.
     */
    private void recordPrinter(String printer_ip, final int status_code, List<PrintDutyData> lsPrintDutyData, PrintObject printObject)
    {
        String sdutyData = gson.toJson(lsPrintDutyData);

        JsonObject myPrinter = new JsonObject();
        myPrinter.addProperty("printer_ip", printObject.getPrinter_ip());
        myPrinter.addProperty("isUsbPrinter", printObject.getIsUsbPrinter());
        myPrinter.addProperty("isOnline", printObject.getIsOnline());
        myPrinter.addProperty("isShowErrorMessage", printObject.getIsShowErrorMessage());
        myPrinter.addProperty("errorTimes", printObject.getErrorTimes());
        myPrinter.addProperty("offlineTimes", printObject.getOfflineTimes());
        myPrinter.addProperty("isShowOfflineMessage", printObject.getIsShowOfflineMessage());
        String printerData = myPrinter.toString();

        // Final copies so the anonymous Runnable can capture them.
        final String printDutyData = sdutyData;
        final String printerDatainfo = printerData;
        Log.i(TAG, "recordPrinter:" + printer_ip + "=>" + status_code + "=>lsPrintDutyData:" + sdutyData + ";printerJson:" + printerDatainfo);
        new Thread(new Runnable() {
            public void run() {
                String url = com.pelmeria.util.UrlUtil.RECORDROOT + "printer/printer_record.php";
                RequestParams params = new RequestParams();
                // The user id is sent as text by appending an empty string.
                params.add("user_id", theGlobalParam.getLoginUserId() + "");
                // The device id carries the "Work:" prefix.
                params.add("device_id", "Work:" + theGlobalParam.getTheAndroidId()); // 设备ID
                params.add("printer_ip", printer_ip); // 打印机IP
                params.add("status_code", status_code + ""); // 打印机状态
                params.add("duty_data", printDutyData); // 打印工单
                params.add("printer_data", printerDatainfo); // 打印机信息

                Log.i(TAG, "url:" + url + "=>user_id:" + theGlobalParam.getLoginUserId());
                // SyncHttpClient blocks this worker thread until the request ends, and its
                // callbacks run on the same thread.
                SyncHttpClient client = new SyncHttpClient();
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is kick
                    }

                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {
                        // called when response HTTP status is "200 OK"
                        if (response == null) return;
                        // The response body is decoded as UTF-8 and logged; a null body is
                        // ignored.
                        String tmp = new String(response, StandardCharsets.UTF_8);
                        Log.i(TAG, "recordPrinter:statusCode:" + statusCode + ";response:" + tmp);
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable e) {
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                        String tmp = "";
                        if (errorResponse != null) {
                            // Error bodies are decoded the same way; without a body an empty
                            // string is logged.
                            tmp = new String(errorResponse, StandardCharsets.UTF_8);
                        }
                        Log.i(TAG, "recordPrinter:statusCode:" + statusCode + ";response:" + tmp);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }
                });
            }
        }).start();
    }

    /**
     * 更新打印状态
     *
     * @param lsPrintDuty
     * @param print_status
     */
    public void updatePrintStatus(List<PrintDutyData> lsPrintDuty, int print_status) {
        // Joins the ids of all duties into one comma list and updates them in a single database
        // call; for ids 7, 8 and 9 the loop adds a comma only while i is below the size, giving
        // "7,8,9" with no trailing comma. Expects a non-null list.
        if (print_status > 0)
            Log.i(TAG, "updatePrintStatus:" + print_status);
        int i = 0;
        String ids = "";
        int pendingSize = lsPrintDuty.size();
        for (PrintDutyData pd : lsPrintDuty) {
            i++;
            ids = ids + pd.getId();
            if (i < pendingSize) {
                ids = ids + ",";
            }
        }
        // An empty list yields an empty id string, so no database call is made.
        if (!ids.isEmpty()) {
            Log.i(TAG, "ids:" + ids + ";printDutySize:" + pendingSize);
            dbManager.updatePrintStatus(ids, print_status, false);
        }
    }

    // 初始化定时器
    private void initTimer() {
        // Schedules the tick with no delay and a 1000 ms period; a TimerTask can be scheduled only
        // once, so a second call with the same task throws IllegalStateException.
        Log.i(TAG, "initTimer");
        taskTimer = new Timer(true);
        taskTimer.schedule(timerTask, 0, 1000);
    }

    // 定义了一个每秒执行一次的定时器循环方法
    TimerTask timerTask = new TimerTask() {
        // mTime runs 1 to 60 and then wraps to 0; the reachability check runs on even values, so
        // from 59 the next ticks give 60 and 0 and the check runs twice in a row before returning
        // to every other second.
        public void run() {
            mTime++;
            if (mTime > 60) mTime = 0; //每60秒一个循环
            if (mTime % 2 == 0) { // 偶数循环执行
                checkPrinterListOnline();
            }
            // Runs on every tick, whether or not a reachability check started this second.
            doPrintList(); // 循环处理打印队列
        }
    };

    /**
     * Public entry that creates a PrintObject for every IP in the application's list; each
     * creation runs on its own thread, so the objects appear a little after this returns.
     */
    public void initPrinterList()
    {
        Log.i(TAG, "initPrinterList");
        lsPrinterIP = theGlobalParam.getLsPrinterIP();
        if(lsPrinterIP != null && lsPrinterIP.size() > 0)
        {
            for(final String printer_ip : lsPrinterIP)
            {
                getPrinterObjectByIP(printer_ip);
            }
        }
    }

    // 创建打印机对象及打印端口
    private void getPrinterObjectByIP(final String printer_ip) {
        Log.i(TAG, "getPrinterObjectByIP:" + printer_ip);
        // A null or empty key is ignored.
        if (printer_ip == null || printer_ip.isEmpty()) return;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 判断打印机是否为USB打印机
                    boolean isUsbPrinter = theGlobalParam.checkUserPrinterByIP(printer_ip);
                    BasePrinterPort printerPort = null;
                    // The handler list should be set before this runs; otherwise the port is built
                    // with a null handler.
                    Handler printerHandler = getPrinterHandlerByIP(printer_ip);
                    Log.i(TAG, "printerHandler:" + printerHandler);
                    if (isUsbPrinter) {
                        UsbDevice usb_device = theGlobalParam.getSprtUsbPrinter();
                        // Without an attached USB device the port stays null; the object is still
                        // stored, and doPrint then asks for a new one.
                        if (usb_device != null)
                            printerPort = new USBPort(context, usb_device, printerHandler);
                    } else {   // 创建wifi连接端口对象，请确保将本应用获得打印机的ip地址
                        // Network printers are reached on raw printing port 9100 at the given IP.
                        printerPort = new WiFiPort(printer_ip, 9100, printerHandler);
                    }

                    PrintObject printObject = new PrintObject();
                    // A fresh object starts offline with zero counters; storing it replaces any
                    // object already kept under this key, so it waits for the next reachability
                    // check before printing.
                    printObject.setIsOnline(false);
                    printObject.setPrinter_ip(printer_ip);
                    printObject.setIsUsbPrinter(isUsbPrinter);
                    printObject.setPrinterPort(printerPort);
                    printObject.setIsShowErrorMessage(false);
                    printObject.setErrorTimes(0);
                    printObject.setIsShowOfflineMessage(false);
                    printObject.setOfflineTimes(0);
                    theGlobalParam.setPrintObject(printer_ip, printObject);
                    Log.i(TAG, printer_ip + "==> printer Object inited.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 检查正式的局域网打印机是否在线
    private void checkPrinterListOnline() {
        // Starts one thread per stored PrintObject each time it runs, every other timer tick.
        lsPrintObject = theGlobalParam.getLsPrintObject();
        if (lsPrintObject == null || lsPrintObject.size() <= 0) {
            Log.i(TAG, "lsPrintObject is null");
            return;
        }

        /**
         * 检测局域网内在线打印机
         */
        for (Map.Entry<String, PrintObject> entry : lsPrintObject.entrySet()) {
            try {
                PrintObject printObject = entry.getValue();
                if(printObject == null)
                    continue;

                // The stored IP is used as the key both for the USB check and for fetching the
                // object again.
                final String printer_ip = printObject.getPrinter_ip();
                final Thread thread = new Thread(new Runnable() {
                    public void run() {
                        boolean is_printer_online = false;

                        // 判断打印机是否为USB打印机
                        boolean isUsbPrinter = theGlobalParam.checkUserPrinterByIP(printer_ip);
                        // A USB printer counts as online whenever the application holds a USB
                        // device; no ping is sent.
                        if (isUsbPrinter) // 检测USB打印机是否在线
                        {
                            UsbDevice usb_device = theGlobalParam.getSprtUsbPrinter();
                            if(usb_device != null)
                                is_printer_online = true;
                        } else {
                            is_printer_online = checkPrinterOnline(printer_ip);
                        }

                        // Fetched again because getPrinterObjectByIP may have replaced the object
                        // while the ping ran.
                        PrintObject printObject = theGlobalParam.getPrintObjectByIP(printer_ip);
                        if(printObject == null)
                            return;

                        if (is_printer_online) {
                            // 设置在线状态，并取消打印管理页面中的打印机离线信息
                            if (printObject.getIsShowOfflineMessage()) {
                                Log.i(TAG, "恢复打印队列中失败的队列");
                                dbManager.resetFailedPrintDubyList();
                                theGlobalParam.closePrinterMessageDialog(context);
                            }

                            printObject.setIsOnline(true);
                            printObject.setIsShowOfflineMessage(false);
                            printObject.setOfflineTimes(0);
                        } else { // 设置离线状态，并显示离线信息(超过5次)
                            printObject.setIsOnline(false);
                            // Consecutive failed checks are counted; the message appears on the
                            // sixth (offlineTimes above 5), about twelve seconds of checks at one
                            // every two seconds, and only once until the printer is reachable
                            // again.
                            int offlineTimes = printObject.getOfflineTimes();
                            offlineTimes++;
                            printObject.setOfflineTimes(offlineTimes);
                            if (!printObject.getIsShowOfflineMessage() && offlineTimes > 5) {
                                String printFailedMsg = context.getResources().getString(R.string.print_failed_printer_not_connected) + "0";
                                theGlobalParam.showPrinterConnectFailed(0, printer_ip, printFailedMsg, context);
                                printObject.setIsShowOfflineMessage(true);
                            }
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 检查打印机是否在线
    public boolean checkPrinterOnline(String ip) {
        // Runs the system ping once with a one-second deadline and treats exit status 0 as
        // reachable; the collected output does not change the result, and IO or interrupt errors
        // give false.
        boolean result = false;
        Process p = null;
        try {
            // ping -c 是指ping的次数，-w 以秒为单位指定超时间隔
            p = Runtime.getRuntime().exec("ping -c 1 -w 1 " + ip);
            // Blocks the calling worker thread until ping exits.
            int status = p.waitFor();

            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            in.close();

            if (status == 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed on every path, including after errors.
            if (p != null) p.destroy();
        }
        return result;
    }

    // 设置打印机的Handler列表
    public void setPrinterHandlerList(Map<String, Handler> printerHandlerMap) {
        // Stores the caller's map itself, not a copy, so later changes by the caller are seen
        // here.
        printerHandlerList = printerHandlerMap;
    }

    // 获取打印机的Handler列表
    public Map<String, Handler> getPrinterHandlerList() {
        return printerHandlerList;
    }

    // 通过IP获得Handler
    public Handler getPrinterHandlerByIP(String printer_ip) {
        // Linear scan for the entry whose key equals the IP; returns null when the map is null,
        // empty or has no such key.
        Log.i(TAG, "getPrinterHandlerByIP:" + printer_ip);
        Handler mHandler = null;
        if (printerHandlerList != null && printerHandlerList.size() > 0) {
            Iterator<Map.Entry<String, Handler>> iterator = printerHandlerList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Handler> entry = iterator.next();
                Handler tmp_mHandler = entry.getValue();
                String key = entry.getKey();
                if (key.equals(printer_ip)) {
                    mHandler = tmp_mHandler;
                    break;
                }
            }
        }
        return mHandler;
    }

    /**
     * Expects the caller to have set the busy flag; every early return clears it, while after a
     * completed batch it stays set until doPrintList's busy-tick counter clears it.
     */
    private void doPrint(String printer_ip, List<PrintDutyData> lsPrintDuty, com.zenneria.model.Printer printer, int print_type) // print_type: 0 主打印机 1 备用打印机
    {
        Log.i(TAG, "doPrint:" + printer_ip + ";print_type:" + print_type);
        PrintObject printObject = theGlobalParam.getPrintObjectByIP(printer_ip);
        if (printObject == null)
        {
            return;
        }

        // An empty batch just releases the printer.
        if (lsPrintDuty == null || lsPrintDuty.size() == 0)
        {
            // 设置初始状态
            printObject.setIsPrinting(false);
            return;
        }

        // 初始化打印口
        BasePrinterPort printerPort = printObject.getPrinterPort();
        // A null port asks for the object to be rebuilt and releases the printer without changing
        // duty status.
        if (printerPort == null) // 如果打印口不存在 重新创建打印口
        {
            getPrinterObjectByIP(printer_ip);
            // 设置初始状态
            printObject.setIsPrinting(false);
            return;
        }

        // 确保报文连接成功
        try {
            // A failed open marks the batch 2 or 5 as for an offline printer; an exception from
            // open is only logged and the status check still runs.
            boolean isOpenSuccess = printerPort.open();
            if (!isOpenSuccess)
            {
                if(print_type == 0) // 主打印机
                {
                    if(checkHasBackupPrinter(printer))
                        updatePrintStatus(lsPrintDuty, 2);
                    else
                        updatePrintStatus(lsPrintDuty, 5);
                }

                if(print_type == 1) // 如果是备份打印机则更新为失败
                    updatePrintStatus(lsPrintDuty, 5);

                // 设置初始状态
                printObject.setIsPrinting(false);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The printer id goes with every failure message shown below.
        int print_id = printer.getPrinter_id(); // 打印机id
        // 检查打印机状态
        PrinterSDK printerSDK = new PrinterSDK(printerPort);
        // 0 means ready; any other code takes the error branch and nothing is printed in this
        // call.
        int printStatusCode = printerSDK.getCurrentStatus();
        Log.i(TAG, printer_ip + "==>printStatusCode:" + printStatusCode);

        // 保存打印机当前的信息
        recordPrinter(printer_ip, printStatusCode, lsPrintDuty, printObject);

        // 检查打印状态
        boolean is_show_error_message = false;
        // The error counter persists on the PrintObject across calls and is reset only after a
        // status-0 reply.
        int error_times = printObject.getErrorTimes();
        // Codes -5 and -1 raise a message only on the eleventh consecutive error (error_times
        // above 10), while -4 (open error) and -3 or -2 (paper out) raise it on the first; other
        // codes show nothing but still pause and release the printer.
        if (printStatusCode != 0) {
            Log.i(TAG, "打印机故障：" + printStatusCode);
            String printer_error = "";
            // 如果错误未显示
            switch (printStatusCode)
            {
                case -5:
                case -1:
                    error_times++;
                    printObject.setErrorTimes(error_times);
                    Log.i(TAG, "errorTimes:" + error_times);
                    if (error_times > 10 && !printObject.getIsShowErrorMessage()) {
                        is_show_error_message = true;
                        printer_error = context.getResources().getString(R.string.printer_error + printStatusCode);
                        // 显示打印机失败
                        theGlobalParam.showPrinterConnectFailed(print_id, printer_ip, printer_error, context);
                    }
                    break;
                case -4:
                // 打开端口出错  打印失败
                    if (!printObject.getIsShowErrorMessage()) {
                        is_show_error_message = true;
                        printer_error = context.getResources().getString(R.string.print_failed_printer_open);
                        // 显示打印机失败
                        theGlobalParam.showPrinterConnectFailed(print_id, printer_ip, printer_error, context);
                    }
                    break;
                case -3:
                case -2:
                // 缺纸了 停止打印
                    if (!printObject.getIsShowErrorMessage()) {
                        is_show_error_message = true;
                        printer_error = context.getResources().getString(R.string.print_failed_printer_paper_out);
                        // 显示打印机失败
                        theGlobalParam.showPrinterConnectFailed(print_id, printer_ip, printer_error, context);
                    }
                    break;
            }

            // Duties change status only when a message was raised; otherwise they stay queued and
            // are tried again on a later tick.
            if(is_show_error_message)
            {
                if(print_type == 0) // 主打印机
                {
                    if(checkHasBackupPrinter(printer))
                        updatePrintStatus(lsPrintDuty, 2);
                    else
                        updatePrintStatus(lsPrintDuty, 5);
                }

                if(print_type == 1) // 如果是备份打印机则更新为失败
                    updatePrintStatus(lsPrintDuty, 5);

                // 显示打印机连接失败
                theGlobalParam.showPrinterConnectFailed(print_id, printer_ip, printer_error, context);
            }

            // 设置是否显示错误信息
            printObject.setIsShowErrorMessage(is_show_error_message);

            // 一定时间后把打印状态置为False，重新开始检查打印机状态
            try {
                // The worker sleeps ten seconds before the busy flag is cleared.
                Thread.sleep(10 * 1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // 设置初始状态
            printObject.setIsPrinting(false);
            return;
        } else {
            // The first ready reply after a shown error resets failed duties in the database so
            // they are queued again.
            if (printObject.getIsShowErrorMessage()) {
                Log.i(TAG, "恢复打印队列中失败的队列");
                dbManager.resetFailedPrintDubyList();
            }

            // 不显示错误信息
            printObject.setIsShowErrorMessage(false);
            printObject.setErrorTimes(0);
        }

        // One renderer per batch, built with this printer's settings.
        PrintUtilsNew printUtilsNew = new PrintUtilsNew(context, printer);
        for (PrintDutyData pd : lsPrintDuty) {
            // each duty started counts as progress, so the busy-tick counter does not free this printer mid-batch
            printObject.setWaitTime(0);
            try {
            // 初始化打印数据
            boolean is_raster = false;
            // A printer type of "Raster", in any case, switches the render calls to raster output.
            if (printer.getPrinter_type().equalsIgnoreCase("Raster"))
                is_raster = true;

            int is_label = printer.getIs_label();
            String printDuty = pd.getPrint_duty();
            // The duty is JSON text parsed into PrinterDuty; a parse error, a null type or any
            // render exception goes to the catch below and only that duty is skipped.
            PrinterDuty printerDuty = (PrinterDuty) JsonUtils.fromJson(printDuty, new TypeToken<PrinterDuty>() {}.getType());
            // Always false here, so every render call treats the duty as a first print.
            boolean is_retry = false;
            switch (printerDuty.getPrint_type()) {
                case "order":
                    String order_code = ""; // 订单号
                    if (printerDuty.getOrder_code() != null)
                        order_code = printerDuty.getOrder_code();

                    Log.i(TAG, "order_code:" + order_code);
                    Log.i(TAG, "is_label:" + is_label);
                    // 标签打印
                    if(is_label == 1){
                        int label_width = printer.getLabel_width();
                        int label_height = printer.getLabel_height();
                        Log.i(TAG, "label_width:" + label_width + ";label_height:" + label_height);
                        PrintUtilsNew.printSplitKitchenMessageLabel(context.getResources(),printerDuty.isIsquick(),printerDuty.getTable(),printerDuty.getStaff(),
                                printerDuty.getJarr(),printerPort,0,0,order_code,is_retry, label_width, label_height, uiset);
                    }else { // 普通打印
                        Log.i(TAG, "printtype0:" + printtype);
                        int new_printtype = printerDuty.getPrinttype();
                        Log.i(TAG, "printtype_duty:" + new_printtype);
                        // A negative printtype in the duty means "use the service default"; a
                        // quick order then takes the quick-order setting instead.
                        if (new_printtype < 0) new_printtype = printtype;
                        Log.i(TAG, "isQuick:" + printerDuty.isIsquick());
                        if(printerDuty.isIsquick()) // if Is Quick Order, Use quick setting to print.
                        {
                            new_printtype = uiset.getPrint_type_quick();
                            Log.i(TAG, "getPrint_type_quick:" + new_printtype);
                        }

                        // With the multiple-language setting on, printKitchenMessage receives the
                        // mode chosen above.
                        if(uiset.getPrint_multiple_lang() == 1){
                            printUtilsNew.printKitchenMessage(context.getResources(),company.getName(),printerDuty.isIsquick(),printerDuty.getTable(),
                                    printerDuty.getStaff(),printerDuty.getPersonNumber(),printerDuty.getJarr(),printerPort,is_raster,new_printtype,printbackup,
                                    totalfont,printfontsize,powerby_text,order_code,is_retry,uiset);
                        }else {
                            // When the service mode is 1, a duty mode of 0 or more wins even over
                            // the quick setting; for example service mode 1, duty mode 2, quick
                            // setting 3 and a quick order first give 3 and then 2.
                            if(printtype == 1){ // 将打印工单中的打印模式覆盖掉
                                int print_type1 = printerDuty.getPrinttype();
                                Log.i(TAG, "printtype1:" + print_type1 + ";printtype:" + printtype);
                                if(print_type1 > -1) new_printtype = print_type1;
                            }
                            // Kitchen format 0 selects printKitchenMessage1; any other value
                            // selects printKitchenMessage3.
                            if(uiset.getKitchen_print_format() == 0)
                            {
                                printUtilsNew.printKitchenMessage1(context.getResources(),company.getName(),printerDuty.isIsquick(),printerDuty.getTable(),
                                        printerDuty.getStaff(),printerDuty.getPersonNumber(),printerDuty.getJarr(),printerPort,is_raster,new_printtype,printbackup,
                                        totalfont,printfontsize,powerby_text,order_code,is_retry,uiset);
                            }
                            else{
                                printUtilsNew.printKitchenMessage3(context.getResources(),company.getName(),printerDuty.isIsquick(),printerDuty.getTable(),
                                        printerDuty.getStaff(),printerDuty.getPersonNumber(),printerDuty.getJarr(),printerPort,is_raster,new_printtype,printbackup,
                                        totalfont,printfontsize,powerby_text,order_code,is_retry,uiset);
                            }
                        }
                    }
                    break;
                case "bill":
                    Log.i(TAG, "send bill to printer");
                    int table_print_size = uiset.getTable_print_size();
                    // The table print size is raised to at least 1; 0 or a negative setting prints
                    // as 1.
                    if(table_print_size < 1) table_print_size = 1;
                    Log.i(TAG, "table_print_size:" + table_print_size);

                    PrintUtilsNew.printBillMessage(context.getResources(),printerDuty.getJarr(),printerDuty.getJobj(),
                            printerPort,is_raster,printerDuty.getPrintnumber(),printtax,servicecharge,totalfont,
                            uiset.getQueue(),powerby_text,table_print_size,uiset, company);
                    break;
                case "takeaway":
                    Log.i(TAG, "print takeaway order");
                    // Takeaway orders always use the takeaway print type from the settings and
                    // ignore the duty's own mode.
                    int takeaway_printtype = uiset.getPrint_type_takeaway();
                    Log.i(TAG, "getPrint_type_takeaway:" + takeaway_printtype);
                    if(uiset.getPrint_multiple_lang() == 1){
                        printUtilsNew.printTakeawayKitchenMessage(context.getResources(),company.getName(),printerDuty.isIsquick(),printerDuty.getTable(),printerDuty.getStaff(),printerDuty.getPersonNumber(),printerDuty.getJarr(),
                                printerPort,is_raster,takeaway_printtype,printbackup,totalfont,printfontsize,printerDuty.getTakeorder(),powerby_text,is_retry,printerDuty.getTakeawayTel(),uiset);
                    }else {
                        printUtilsNew.printTakeawayKitchenMessage1(context.getResources(),company.getName(),printerDuty.isIsquick(),printerDuty.getTable(),printerDuty.getStaff(),printerDuty.getPersonNumber(),printerDuty.getJarr(),
                                printerPort,is_raster,takeaway_printtype,printbackup,totalfont,printfontsize,printerDuty.getTakeorder(),powerby_text,is_retry,printerDuty.getTakeawayTel(),uiset);
                    }
                    break;
                case "opencash":
                    Log.i(TAG, "opencash");
                    // Sends the cash drawer command with the duty's cashfoot value; nothing is
                    // printed.
                    PrintUtilsNew.openCashBox(printerPort,printerDuty.getCashfoot());
                    break;
                case "cancelBill":
                    // 打印取消订单通知
                    Log.i("PHPDB", "打印取消訂單的通知。");
                    PrintUtilsNew.printText4(printerDuty.getM_content(),
                            context.getResources().getString(R.string.canclebillStr),printerPort,powerby_text);
                    break;
                case "code":
                    Log.i("PHPDB", "print code here.");
                    PrintUtilsNew.printText5(context.getResources(), printerDuty.getM_content(), printerDuty.getM_print_time(), printerPort,printfontsize,powerby_text);
                    break;
                case "ordercode":
                    Log.i("PHPDB", "print ordercode here.");
                    PrintUtilsNew.printOrderCode(context.getResources(), printerDuty.getTable(),printerDuty.getM_content(),printerPort);
                    break;
                case "saleData":
                    Log.i(TAG, "print saleData");
                    // Content is "title|value" entries joined by "="; "Total|120=Tax|8" gives
                    // titles Total and Tax with values 120 and 8, and an entry with no "|" or an
                    // empty value gets an empty string.
                    String printContent = printerDuty.getM_content();
                    String[] lsInfo = printContent.split("=");
                    List<String> titlels = new ArrayList<String>();
                    List<String> valuels = new ArrayList<String>();
                    for (String tmp : lsInfo) {
                        String[] arrtmp = tmp.split("\\|");
                        titlels.add(arrtmp[0]);
                        if (arrtmp.length > 1)
                            valuels.add(arrtmp[1]);
                        else
                            valuels.add("");
                    }
                    Log.i(TAG, "printerservice::" + company.getName());
                    PrintUtilsNew.printTable(titlels, valuels, printerPort, company.getName(),is_raster);
                    break;
                case "categoryData":
                    Log.i(TAG, "print categoryData");
                    // Same "title|value" format as saleData, printed with printTable2.
                    printContent = printerDuty.getM_content();
                    lsInfo = printContent.split("=");
                    titlels = new ArrayList<String>();
                    valuels = new ArrayList<String>();
                    for (String tmp : lsInfo) {
                        String[] arrtmp = tmp.split("\\|");
                        titlels.add(arrtmp[0]);
                        if (arrtmp.length > 1)
                            valuels.add(arrtmp[1]);
                        else
                            valuels.add("");
                    }
                    Log.i(TAG, "printerservice::" + company.getName());
                    PrintUtilsNew.printTable2(titlels, valuels, printerPort, company.getName(),is_raster);
                    break;
                case "incomeData":
                    Log.i(TAG, "打印收支记录");
                    printContent = printerDuty.getM_content();
                    lsInfo = printContent.split("=");
                    titlels = new ArrayList<String>();
                    valuels = new ArrayList<String>();
                    List<String> cols3 = new ArrayList<String>();
                    List<String> cols4 = new ArrayList<String>();
                    // Each incomeData entry needs at least four "|"-separated fields. An entry
                    // with fewer throws ArrayIndexOutOfBoundsException and that duty is not
                    // printed.
                    for (String tmp : lsInfo) {
                        // The -1 limit keeps trailing empty fields, so "Rent|100||" still yields
                        // four fields, the last two empty.
                        String[] arrtmp = tmp.split("\\|", -1);
                        Log.i(TAG, "tmp:" + tmp + ";arr2:" + arrtmp.length);
                        titlels.add(arrtmp[0]);
                        valuels.add(arrtmp[1]);
                        cols3.add(arrtmp[2]);
                        cols4.add(arrtmp[3]);
                    }
                    Log.i(TAG, "printerservice::" + company.getName());
                    PrintUtilsNew.printTable2(titlels, valuels, cols3, cols4, printerPort, company.getName(),is_raster);
                    break;
                case "ordergroup":
                    Log.i(TAG,"print ordergroup.table_name:" + printerDuty.getTable());
                    // Prints a grouped order with the group data and duty object passed alongside
                    // the items.
                    PrintUtilsNew.printOrderGroupMessage(context.getResources(), printerDuty.getTable(),printerDuty.getStaff(),printerDuty.getJarr(),
                            printerPort,totalfont,is_raster,printerDuty.getM_print_time(), printerDuty.getOrdergroup(), printerDuty.getJobj(), is_raster);
                    break;
                default:
                    Log.i("PHPDB", "print other info here.");
                    // Any unknown print type is printed as plain content text with its print time
                    // and the footer.
                    PrintUtilsNew.printText3(printerDuty.getM_content(), printerDuty.getM_print_time(), printerPort,powerby_text);
                    break;
            }
            } catch (Exception ex) {
                // The loop goes on with the next duty; the whole batch, including skipped duties,
                // is still marked 1 afterwards.
                ex.printStackTrace();
            }
        }

        // 更新打印状态为1
        updatePrintStatus(lsPrintDuty, 1);
        // The whole batch is marked 1 only after every duty was attempted. The port is opened again on
        // each doPrint call.
        printerPort.close();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind calls initTimer, then returns a binder that hands the service object itself to
        // the client.
        Log.i(TAG, "onBind");
        this.initTimer(); // 初始化定时器
        return new MyBinder(); // 返回MyBinder实例化对象，定义如下
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding does not stop the timer; only onDestroy cancels it.
        return super.onUnbind(intent);
    }

    // 在Service每次被启动的时候调用
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting the service this way only logs; no timer is created here.
        Log.i(TAG, "onStartCommand executed.");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Destroy Service");
        // The timer exists only if onBind ran, so it may be null here.
        if (taskTimer != null) taskTimer.cancel();
        // 取消注册广播接受者
        this.unregisterReceiver(this.printReceiver);
    }

    /**
     * 定义IBinder所需的方法，用于绑定Service和IBinder，前提是Service的onBind方法返回了该IBinderimpl的实例化对象
     */
    public class MyBinder extends Binder {
        /**
         * Package-private; gives callers in this package direct access to public methods such as
         * setPrinterHandlerList and initPrinterList.
         */
        PrintService getMyService() {
            Log.i(TAG, "PrintService getMyService");
            return PrintService.this;
        }
    }
}
