/*
 * Sends print jobs stored in a local database to network printers on port 9100 and tracks whether
 * each printer is connected. The constructor reads layout settings once from the database. doPrint
 * loads the jobs returned by getPrintDutyDataList(1) and gives each one with a usable printer to
 * printDutyList, which runs a background thread. That thread calls checkPrinterConnect, which uses
 * connectPrinter and polls a connection flag. It then takes the PrinterInstance from mPrinterList,
 * has doPrintDuty render the job by its type, and probes for completion. mPrinterList and
 * isConnectedList, both keyed by printer id, are the state shared between the calling thread, the
 * worker threads and the handlers.
 */
package com.pelmeria.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pelmeria.printsample.PrintUtils;
import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.reflect.TypeToken;
import com.printer.sdk.PrinterInstance;
import com.zenneria.model.PrintDutyData;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintUtil4 {
    private String TAG = "PrintUtil4";
    private Context context;
    DBView dbview;
    private DBManager dbManager;
    GlobalParam theGlobalParam;
    Resources tmpresource;
    private List<PrintDutyData> printerDutyList;
    private Map<Integer,Handler> printerHandlerList;
    /**
     * Written by setMPrinter on the thread that calls connectPrinter and read by the worker
     * threads, so it is a synchronized map. Keys are printer ids from Printer.getPrinter_id and
     * PrintDutyData.getPrinter.
     */
    private Map<Integer, PrinterInstance> mPrinterList = Collections.synchronizedMap(new HashMap<Integer, PrinterInstance>());  //打印机连接实例列表
    private String powerby_text = "";
    private int printtype = 0;
    private int totalfont;
    private int printfontsize;
    private int servicecharge;
    private int printtax = 0;
    private int printbackup = 0;
    private int waitTime = 0;
    /**
     * First wait in milliseconds passed to getPrintingStatus. The constructor sets 3000 when
     * multi-language printing is on and 2000 otherwise, and it stays 2000 when no Uiset row
     * exists.
     */
    private int timeout = 2000;
    /**
     * Connection flag per printer id: 1 means connected, 0 means not connected or must reconnect.
     * checkPrinterConnect reads it, and the connect thread, the worker loop, doPrint and the
     * per-printer handlers write it.
     */
    private Map<Integer, Integer> isConnectedList = Collections.synchronizedMap(new HashMap<Integer, Integer>());


    /**
     * Every PrinterInstance made by connectPrinter reports through this shared handler. It only
     * logs and shows toasts and never changes isConnectedList. The no-argument Handler constructor
     * binds to the looper of the thread that builds PrintUtil4, so that thread must have one.
     */
    private Handler printerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage:" + msg.what);
            switch (msg.what) {
                case 102:  //连接打印机失败
                    Log.i(TAG,"打印机连接失败！");
                    Toast toast = Toast.makeText(context,"打印机连接失败！",Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 104:  //没有发现打印机
                    Log.i(TAG,"没有发现打印机！");
                    Toast toast1 = Toast.makeText(context,"没有发现打印机！",Toast.LENGTH_SHORT);
                    toast1.show();
                    break;
                case 103:  //打印机断开连接
                    Log.i(TAG,"打印机连接关闭！");
                    Toast toast2 = Toast.makeText(context,"打印机连接关闭！",Toast.LENGTH_SHORT);
                    toast2.show();
                    break;
                case 101:   //打印完成
                    Log.i(TAG, "print ok");
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 初始化数据库实例并读取打印设置。
     */
    public PrintUtil4(Context context) {
        Log.i(TAG, "Init PrintUtil4");
        this.context = context;
        dbview = DBView.getInstance(context);
        dbManager = DBManager.getInstance(context);
        // The cast needs the application object to be a GlobalParam; any other Application class
        // throws ClassCastException here.
        theGlobalParam = (GlobalParam)context.getApplicationContext();
        tmpresource = context.getResources();
        //从DB中获取打印机设置信息。

        Uiset us = dbview.queryUiset();
        // With no Uiset row, the font sizes, service charge and print type stay 0, powerby_text
        // stays empty and timeout stays 2000.
        if (us != null) {
            totalfont = us.getTotalFont();
            printfontsize = us.getPrintfontsize();
            servicecharge = us.getServicecharge();
            printtax = us.getPrinttax();
            powerby_text = us.getPowerby_text();
            printtype = us.getPrinttype();
            printbackup = us.getPrintbackup();
            if(us.getPrint_multiple_lang() == 1){
                timeout = 3000;
            }else{
                timeout = 2000;
            }
        }
        Log.i(TAG, "totalfont:" + totalfont + ";printfontsize:" + printfontsize + ";servicecharge:" + servicecharge + ";printtax:" + printtax + ";powerby_text:" + powerby_text + ";printtype:" + printtype);
    }



    /**
     * Returns at once; the work runs on a new thread. A successful print writes no further status.
     * Giving up after the attempt limit writes status 0 with the failure count raised by one. A
     * failed connection or a missing instance leaves the loop with no further database write.
     */
    public void printDutyList(final Printer curPrinter,  final String printerIP, final PrintDutyData printDuty) {
        Log.i(TAG, "printDutyList");

        // Written on the calling thread before the worker starts, so status 1 is stored even if
        // the thread never connects. The stored failure count is passed through unchanged.
        dbManager.updatePrintStatus(printDuty.getId(), 1, printDuty.getFailed_time());

        new Thread(new Runnable() {
        @Override
        public void run() {
            // Counts passes through the loop. The limit checks use "> 5", so passes 1 to 5 may
            // retry and a failure on pass 6 gives up.
            int printTimes = 0;
            int printFailedTime = printDuty.getFailed_time();
            int printerId = curPrinter.getPrinter_id();
            while (true) {
                printTimes += 1;
                //判断打印机的连接状态
                if (!checkPrinterConnect(printerIP, printerId)) {
                    Log.i(TAG, "打印机连接失败，程序中断。");
                      break;
                }

                PrinterInstance mPrinter = mPrinterList.get(printerId);
                if (mPrinter != null) {
                    int printerStatus = mPrinter.getCurrentStatus();
                    Log.i(TAG, "printer status:" + printerStatus);
                    // A nonzero status sets the flag to 0, so the next pass goes straight back to
                    // checkPrinterConnect, which then opens a new connection.
                    if (printerStatus != 0) {
                        Log.i(TAG, "打印机不能正常打印，重新连接打印机。");
                        setIsConnectedList(printerId, 0);
                        if (printTimes > 5) {
                            Log.i(TAG, "超过5次，终止打印");
                            printFailedTime += 1;
                            dbManager.updatePrintStatus(printDuty.getId(), 0, printFailedTime);
                            return;
                        }
                        continue;
                    }
                    boolean isRaste = false;
                    // Compared with "Raster" ignoring case; getPrinter_type must not return null.
                    if (curPrinter.getPrinter_type().equalsIgnoreCase("Raster")) {
                        isRaste = true;
                    }

                    // Runs on this worker thread and must return before probing starts.
                    doPrintDuty(printDuty, isRaste, mPrinter);
                    waitTime = 0;
                    int probeTimeout = timeout;
                    int retryTime = 0;
                    boolean isPrinted = false;
                    // A return value of 0 means the job finished. After 10 misses the loop exits
                    // with isPrinted false. With a 3000 ms start, the tenth wait is 1,536,000 ms
                    // and the total is 3,069,000 ms.
                    do{
                        int ret = mPrinter.getPrintingStatus(probeTimeout);
                        Log.i(TAG, "getPrintingStatus ret:" + ret + ";timeout:" + probeTimeout);
                        if (ret == 0) {
                            Log.i(TAG, "打印完成，继续下个打印任务。");
                            isPrinted = true;
                            break;
                        } else {
                            retryTime += 1;
                            isPrinted = false;
                            // The wait doubles after each miss. Starting from 2000 ms, ten misses
                            // wait 2000 + 4000 + … + 1,024,000 = 2,046,000 ms in total, and
                            // probeTimeout ends at 2,048,000.
                            probeTimeout = probeTimeout * 2;
                            Log.i(TAG, "继续探测打印任务，sleep:" + retryTime + ";timeout:" + probeTimeout);
                        }
                    }while (retryTime < 10);
                    Log.i(TAG, "isPrinted:" + isPrinted + ";printTimes:" + printTimes);
                    // On success no status is written here, so the row keeps the status set at the
                    // start of printDutyList.
                    if(isPrinted){
                        Log.i(TAG, "完成打印");
                        return;
                    }else {
                        Log.i(TAG, "打印失败");
                        // With five or fewer passes, the outer loop runs again and doPrintDuty
                        // sends the whole job a second time.
                        if (printTimes > 5) {
                            Log.i(TAG, "超过5次，终止打印");
                            printFailedTime += 1;
                            //更新打印状态。
                            dbManager.updatePrintStatus(printDuty.getId(), 0, printFailedTime);
                            return;
                        }
                    }
                }else{
                    // Leaves without writing a status, just as a connection failure does.
                    Log.i(TAG,"mPrinter is null ,break");
                    break;
                }
            }
        }
        }).start();
    }


    /**
     * 重新打印任务
     */
    public void doPrint(){
        Log.i(TAG,"doPrint:执行打印操作；");
        // Overwrites the field on each call, so it holds only the latest batch.
        printerDutyList = dbview.getPrintDutyDataList(1); //从DB中获取所有任务状态为1的数据/wait to print data list by status=1
        if(printerDutyList != null && printerDutyList.size() > 0) {
            for (PrintDutyData printDuty : printerDutyList) {
                if (printDuty != null) {
                    int printerId = printDuty.getPrinter();
                    if (printerId > 0) {
                        // Setting the flag to 0 makes checkPrinterConnect open a new connection
                        // for every job. It also ensures the id has an entry before
                        // checkPrinterConnect reads it.
                        setIsConnectedList(printerId,0);
                        Printer curPrinter = theGlobalParam.GetPirnterById(printerId);
                        if (curPrinter != null) {
                            // getPrinter_ip must not be null. The value is trimmed, so an address
                            // of only spaces counts as empty below.
                            String printerIP = curPrinter.getPrinter_ip().trim();
                            Log.i(TAG,"printerIP:" + printerIP);
                            if (!printerIP.isEmpty()) {
                                //开始给单个打印机打印
                                printDutyList( curPrinter,  printerIP, printDuty);
                            } else {
                                Log.i(TAG, "没有设定打印机IP");
                            }
                        } else {
                            Log.i(TAG, "没有找到打印机。");
                        }
                    } else {
                        Log.i(TAG, "没有设定打印机。");
                    }
                }
            }
        }else{
            Log.i(TAG,"没有打印队列任务");
        }
    }

    /**
     * 执行单个打印任务
     */
    public void doPrintDuty(PrintDutyData printerDutyData,boolean isRaste,PrinterInstance mPrinter){
        // Parses the job's JSON and picks one print routine. "order" and "ordergroup" are tested
        // on print_type first. Next come the m_printway values, compared ignoring case. "bill" is
        // tested on print_type only after takeaway, opencash, saleData, cancelBill, code and
        // ordercode, and printText3 handles any other job.
        Log.i(TAG,"doPrintDuty");
        if(printerDutyData != null) {
            if(printerDutyData.getPrint_duty() != null && !printerDutyData.getPrint_duty().isEmpty()) {
                // Gson's TypeToken gives the target type PrinterDuty to JsonUtils.fromJson.
                PrinterDuty printerDuty = JsonUtils.fromJson(printerDutyData.getPrint_duty(),
                        new TypeToken<PrinterDuty>() {  //创建打印机接收到的打印信息对象
                        }.getType());
                boolean is_retry = false;
                Log.i(TAG,"printerDutyData failed time:"+printerDutyData.getFailed_time());
                // A job that failed before (failed_time > 0) is passed to the print routines with
                // is_retry true.
                if(printerDutyData.getFailed_time() > 0){
                    is_retry = true;
                }

                if (printerDuty.getPrint_type().equals("order")) {

                    if (mPrinter != null) {
                        //直接处理订单打印 /to process order print data
                        Log.i(TAG, "print kitchenMessage.table_name:" + printerDuty.getTable());
                        String order_code = "";
                        if(printerDuty.getOrder_code() != null){
                            order_code = printerDuty.getOrder_code();
                        }
                        Log.i(TAG,"order_code:"+order_code);

                        // In multi-language mode the global printtype is always used, and no
                        // per-job override applies.
                        if (theGlobalParam.getUiSet().getPrint_multiple_lang() == 1) {
                            PrintUtils.printKitchenMessage(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(),
                                    printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(), mPrinter,
                                    isRaste, printtype, printbackup, totalfont, printfontsize, powerby_text,order_code,is_retry);
                        } else {

                            //如果单个订单有设置打印类型
                            int dutyPrinttype = printtype;
                            // The job's own printtype is used only when the global printtype is 1
                            // and the job's value is 0 or more. For example, global 1 with job 2
                            // gives 2; global 1 with job -1 gives 1; global 0 gives 0 whatever the
                            // job says.
                            if (printtype == 1) {
                                int printtype1 = printerDuty.getPrinttype();
                                Log.i(TAG, "printtype1:" + printtype1 + ";printtype:" + printtype);
                                if (printtype1 > -1) {
                                    dutyPrinttype = printtype1;
                                }
                            }

                            // Kitchen format 0 selects printKitchenMessage1, and any other value
                            // selects printKitchenMessage3.
                            if (theGlobalParam.getUiSet().getKitchen_print_format() == 0) {
                                PrintUtils.printKitchenMessage1(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(),
                                        printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(), mPrinter,
                                        isRaste, dutyPrinttype, printbackup, totalfont, printfontsize, powerby_text,order_code,is_retry);
                            } else {

                                PrintUtils.printKitchenMessage3(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(),
                                        printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(), mPrinter,
                                        isRaste, dutyPrinttype, printbackup, totalfont, printfontsize, powerby_text,order_code,is_retry);

                            }
                        }

                    } else {
                        Log.i(TAG, "mPrinter is null@283");
                    }

                } else if (printerDuty.getPrint_type().equals("ordergroup")) {
                    if (mPrinter != null) {
                        Log.i(TAG, "print ordergroup.table_name:" + printerDuty.getTable());
                        // Uses only totalfont from the stored settings, together with the job's
                        // own print time and group data.
                        PrintUtils.printOrderGroupMessage(tmpresource, printerDuty.getTable(), printerDuty.getStaff(), printerDuty.getJarr(), mPrinter, totalfont, isRaste, printerDuty.getM_print_time(), printerDuty.getOrdergroup());
                    } else {
                        Log.i(TAG, "mPrinter is null@283");
                    }
                } else if (printerDuty.getM_printway().equalsIgnoreCase("takeaway")) {
                    //单独处理外卖订单打印
                    Log.i(TAG, "print takeaway order");
                    // Takeaway jobs use the global printtype; the per-job override of the order
                    // branch does not apply here.
                    if (theGlobalParam.getUiSet().getPrint_multiple_lang() == 1) {
                        PrintUtils.printTakeawayKitchenMessage(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(),
                                printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(), mPrinter, isRaste, printtype, printbackup, totalfont, printfontsize, printerDuty.getTakeorder(), powerby_text, is_retry);
                    } else {
                        PrintUtils.printTakeawayKitchenMessage1(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(),
                                printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(), mPrinter, isRaste, printtype, printbackup, totalfont, printfontsize, printerDuty.getTakeorder(), powerby_text, is_retry);
                    }
                } else if (printerDuty.getM_printway().equalsIgnoreCase("opencash")) {
                    Log.i(TAG, "opencash");
                    // Sends the job's cashfoot value to the printer's cash drawer; nothing is
                    // printed.
                    PrintUtils.openCashBox(mPrinter, printerDuty.getCashfoot());
                } else if (printerDuty.getM_printway().equalsIgnoreCase("saleData")) {
                    Log.i(TAG, "print saleData");

                    String content = printerDuty.getM_content();
                    // Content is entries separated by "=", each "title|value". For example,
                    // "Cash|120=Card|80" gives titles [Cash, Card] and values [120, 80]. Each
                    // entry needs a "|", or arr2[1] throws ArrayIndexOutOfBoundsException and ends
                    // the worker thread.
                    String[] arr = content.split("=");
                    List<String> titlels = new ArrayList<String>();
                    List<String> valuels = new ArrayList<String>();
                    for (String tmp : arr) {
                        // split takes a regular expression, in which a bare | means alternation,
                        // so the bar is escaped.
                        String[] arr2 = tmp.split("\\|");
                        titlels.add(arr2[0]);
                        valuels.add(arr2[1]);
                    }
                    Log.i(TAG, "printerservice::" + theGlobalParam.getMycompany().getName());
                    PrintUtils.printTable(titlels, valuels, mPrinter, theGlobalParam.getMycompany().getName(), isRaste);

                } else if (printerDuty.getM_printway().equalsIgnoreCase("cancelBill")) {
                    Log.i("PHPDB", "打印取消訂單的通知。");
                    PrintUtils.printText4(printerDuty.getM_content(), tmpresource.getString(R.string.canclebillStr), mPrinter, powerby_text);
                } else if (printerDuty.getM_printway().equalsIgnoreCase("code")) {
                    Log.i("PHPDB", "print code here.");
                    PrintUtils.printText5(tmpresource, printerDuty.getM_content(), printerDuty.getM_print_time(), mPrinter, printfontsize, powerby_text);
                } else if (printerDuty.getM_printway().equalsIgnoreCase("ordercode")) {
                    Log.i("PHPDB", "print ordercode here.");
                    PrintUtils.printOrderCode(tmpresource, printerDuty.getTable(), printerDuty.getM_content(), mPrinter);
                } else if (printerDuty.getPrint_type().equals("bill")) {
                    Log.i(TAG, "send bill to printer");
                    // A stored size of 0 or below is raised to 1, so at least one copy is asked
                    // for.
                    int table_print_size = theGlobalParam.getUiSet().getTable_print_size();
                    if (table_print_size < 1) {
                        table_print_size = 1;
                    }
                    Log.i(TAG, "table_print_size:" + table_print_size);
                    if (mPrinter != null) {
                        PrintUtils.printBillMessage(tmpresource, printerDuty.getJarr(), printerDuty.getJobj(), mPrinter, isRaste, printerDuty.getPrintnumber(),
                                printtax, servicecharge, totalfont, theGlobalParam.getUiSet().getQueue(), powerby_text, table_print_size, theGlobalParam.getUiSet());
                    } else {
                        Log.i(TAG, "mPrinter is null@304");
                    }
                } else if (printerDuty.getM_printway().equalsIgnoreCase("incomeData")) {
                    Log.i(TAG, "打印收支记录");

                    String content = printerDuty.getM_content();
                    // Same "=" separated layout as saleData, but each entry needs four "|"
                    // separated fields, such as "a|b|c|d". Fewer fields throw
                    // ArrayIndexOutOfBoundsException.
                    String[] arr = content.split("=");
                    List<String> titlels = new ArrayList<String>();
                    List<String> valuels = new ArrayList<String>();
                    List<String> cols3 = new ArrayList<String>();
                    List<String> cols4 = new ArrayList<String>();
                    for (String tmp : arr) {
                        String[] arr2 = tmp.split("\\|");
                        Log.i(TAG, "tmp:" + tmp + ";arr2:" + arr2.length);
                        titlels.add(arr2[0]);
                        valuels.add(arr2[1]);
                        cols3.add(arr2[2]);
                        cols4.add(arr2[3]);
                    }
                    Log.i(TAG, "printerservice::" + theGlobalParam.getMycompany().getName());
                    PrintUtils.printTable2(titlels, valuels, cols3, cols4, mPrinter, theGlobalParam.getMycompany().getName(), isRaste);
                } else {
                    Log.i("PHPDB", "print other info here.");
                    // Catch-all for any print type or printway not matched above.
                    PrintUtils.printText3(printerDuty.getM_content(), printerDuty.getM_print_time(), mPrinter, powerby_text);
                }
            }else{
                Log.i(TAG,"error:print_duty data is empty or null.");
            }
        }
    }

    /**
     * 将打印机的实例和ID存为一个map
     * @param printerId
     * @param mPrinter
     */
    public void setMPrinter(int printerId,PrinterInstance mPrinter){
        // Replaces any earlier instance stored for the same printer id.
        Log.i(TAG,"setMPrinter");
        if(mPrinterList == null){
            mPrinterList = new HashMap<>();
        }
        mPrinterList.put(printerId,mPrinter);
    }

    /**
     * 打开通讯连接。
     * @param printerIP
     */
    public void connectPrinter(final String printerIP,final int printerId){

        Log.i(TAG,"connectPrinter,IP:"+printerIP);
        // Every instance gets the shared printerHandler, not the per-printer handler from
        // getPrinterHandler, so connection events here change no flag.
        PrinterInstance mPrinter = PrinterInstance.getPrinterInstance(printerIP, 9100,printerHandler);
        setMPrinter(printerId, mPrinter);
        // openConnection runs on its own thread. The caller learns the result only through
        // isConnectedList, which checkPrinterConnect polls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the instance back from the map, so a later connectPrinter call for the
                // same id in the meantime makes this thread open that newer instance.
                PrinterInstance mPrinter = mPrinterList.get(printerId);
                if(mPrinter != null) {
                    boolean connected = mPrinter.openConnection();
                    Log.i(TAG, "connected:" + connected);
                    if (connected) {
                        setIsConnectedList(printerId, 1);
                    } else {
                        setIsConnectedList(printerId, 0);
                    }
                }else{
                    Log.i(TAG,"mPrinter is null");
                    setIsConnectedList(printerId, 0);
                }
            }
        }).start();
    }

    /**
     * 重设连接打印机的Flag
     * @param printerId
     * @param connected 1：成功，0，失败/未连接
     */
    private void setIsConnectedList(int printerId,int connected){
        // Both callers pass only 0 or 1. A second call for the same id overwrites the earlier
        // value.
        Log.i(TAG,"setIsConnectedList:"+printerId+";"+connected);
        if(isConnectedList == null){
            isConnectedList = new HashMap<>();
        }
        isConnectedList.put(printerId,connected);
    }

    /**
     * 根据connect返回的值分别处理打印机的连接
     */
    public boolean checkPrinterConnect(String printerIP,int printerId) {
        // A flag of 1 returns true without contacting the printer. A flag of 0 starts
        // connectPrinter and polls five times, checking before each 3000 ms sleep. The last check
        // is about 12,000 ms in, and the call returns false after about 15,000 ms if the flag
        // never turns 1.
        boolean checkPrinter = false;
        Log.i(TAG, "checkPrinterConnect：" + printerIP + ";printerId:" + printerId);
        // Needs an entry for printerId; doPrint writes one before starting each job.
        if (isConnectedList.get(printerId) == 0) {
            connectPrinter(printerIP, printerId);
            int waitTimes = 0;
            do {
                waitTimes += 1;
                Log.i(TAG, "打印机的连接状态：" + isConnectedList.get(printerId) + ";waitTimes:" + waitTimes);
                if (isConnectedList.get(printerId) == 1) {  //已经连接打印机，则开始进行下面的打印流程
                    Log.i(TAG, "已经连接打印机，则开始进行下面的打印流程");
                    checkPrinter = true;
                    break;
                } else {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }while (waitTimes < 5);

        } else {
            checkPrinter = true;
        }
        Log.i(TAG,"connected:"+isConnectedList.get(printerId)+";checkPrinter:"+checkPrinter);
        return checkPrinter;
    }


    /**
     * 分打印机的Hanlder。
     * @param printerId
     * @return
     */
    public Handler getPrinterHandler(int printerId){
        // Builds handlers lazily and caches one per printer id, so later calls for the same id
        // return the same Handler.
        if(printerHandlerList == null){
            Log.i(TAG,"printerHandlerList is null");
            printerHandlerList = new HashMap<>();
            setPrinterHandlerList(printerId);
        }
        if(printerHandlerList.get(printerId) == null){
            Log.i(TAG,"printerHandlerList by printerId is null:"+printerId);
            setPrinterHandlerList(printerId);
        }
        return printerHandlerList.get(printerId);
    }

    /**
     * printerHandlerList must already exist, as getPrinterHandler ensures. Calling this again for
     * an id replaces its cached handler.
     */
    public void setPrinterHandlerList(final int printerId){
        // The Handler below binds to the main looper. Unlike the shared handler, this one updates
        // the flag: 0 on failure, not found or disconnect, and 1 on print complete.
        Handler printerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "handleMessage:" + msg.what);
                switch (msg.what) {
                    case 102:  //连接打印机失败
                        setIsConnectedList(printerId, 0);
                        Log.i(TAG,"打印机连接失败！");
                        Toast toast = Toast.makeText(context,"打印机连接失败！",Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    case 104:  //没有发现打印机
                        setIsConnectedList(printerId, 0);
                        Log.i(TAG,"没有发现打印机！");
                        Toast toast1 = Toast.makeText(context,"没有发现打印机！",Toast.LENGTH_SHORT);
                        toast1.show();
                        break;
                    case 103:  //打印机断开连接
                        setIsConnectedList(printerId, 0);
                        Log.i(TAG,"打印机连接关闭！");
                        Toast toast2 = Toast.makeText(context,"打印机连接关闭！",Toast.LENGTH_SHORT);
                        toast2.show();
                        break;
                    case 101:   //打印完成
                        Log.i(TAG, "print ok");
                        setIsConnectedList(printerId, 1);
                        break;
                    default:
                        break;
                }
            }

        };
        // The handler is keyed by printer id so that its messages update only that printer's flag.
        printerHandlerList.put(printerId,printerHandler);
    }

}
