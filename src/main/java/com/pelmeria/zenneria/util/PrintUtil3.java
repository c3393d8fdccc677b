/*
 * Sends the pending print tasks stored in the local database to a Wi-Fi printer as one batch.
 * printMessage reads the tasks, marks them as being printed and loads the layout settings, then
 * picks the primary or backup printer address. doPrint opens the connection on a background thread
 * and starts a timeout. The connection result comes back as messages on mHandler: on connect (101)
 * each task is parsed from JSON and sent to a PrintUtils routine, then the printer status is
 * checked; on failure (102) the tasks are stored again with a higher failure count. The
 * application-wide device-order-print flag is set at the start as a busy marker. The failure and
 * close reports, the timeout and the early exits in printMessage and the connect handler clear it,
 * while printFailedTime and the global failed flag carry retry state into the next pass.
 */
package com.pelmeria.zenneria.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmeria.printsample.PrintUtils;
import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.zenneria.R;
import com.pelmeria.sprt.WifiOperation;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.printer.sdk.PrinterInstance;
import com.zenneria.model.PrintDutyData;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;

import java.util.ArrayList;
import java.util.List;

public class PrintUtil3 {
    private String TAG = "PrintUtil3";
    /**
     * The batch read by the latest printMessage call; the connect handler walks this same list, so
     * it must not be replaced while a connection is pending.
     */
    private List<PrintDutyData> printerDutyList;
    private PrinterInstance mPrinter;
    private WifiOperation myOpertion;
    private Context context;
    private boolean isRaste;
    /**
     * Looked up by the printer id of the last non-null task in the batch, so every task in one
     * batch goes to that printer's address.
     */
    private Printer curPrinter;
    /**
     * printFailedTime holds the failure count of the last task read in the batch; the connect,
     * status-check and failure paths raise or reset it and write it back to every task in
     * printTaskIds.
     */
    private int printtype = 0, printtax = 0,printbackup=0,printFailedTime = 0;
    private String failip = "", print_type = "";
    private boolean print_success;
    /**
     * servicecharge, totalfont and printfontsize keep their last loaded values across calls,
     * because they are only overwritten when a Uiset row exists.
     */
    private int servicecharge, totalfont, printfontsize, printNumber = 0, printTaskId;
    /**
     * printTaskIds is built as ids joined by ';' with a trailing separator, for example "12;13;",
     * and split(";") drops the trailing empty entry, giving ["12", "13"].
     */
    private String powerby_text = "", printTaskIds;
    DBView dbview;
    private DBManager dbManager;
    /**
     * Milliseconds before the timeout runnable fires; printMessage recomputes it on every pass and
     * doPrint reads it.
     */
    private int waitTime;
    GlobalParam theGlobalParam;
    Resources tmpresource;

    /**
     * The context must belong to an application whose Application object is GlobalParam, or the
     * cast throws ClassCastException; the no-argument Handlers in the fields bind to the looper of
     * the thread that constructs this object.
     */
    public PrintUtil3(Context context) {
        Log.i(TAG, "Init PrintUtil3");
        this.context = context;
        dbview = DBView.getInstance(context);
        dbManager = DBManager.getInstance(context);
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        tmpresource = context.getResources();
        printFailedTime = 0;
        printNumber = 0;
        this.waitTime = 500;//500ms
    }

    /**
     * Call only when the device-order-print flag is clear: the flag is set here and stays set
     * until a callback, the timeout or an early exit below clears it.
     */
    public void printMessage() {
        this.theGlobalParam.setIsDeviceOrderPrint(true);
        this.printFailedTime = 0;//重置打印任务次数
        Log.i(TAG, "printMessage start.");
        // A null or empty list takes the final else branch, which only clears the busy flag.
        this.printerDutyList = this.dbview.getPrintDutyDataList(1);
        if (this.printerDutyList != null && this.printerDutyList.size() > 0) {
            int printSize = this.printerDutyList.size();
            // After a failed pass the timeout is a flat 3500 ms; otherwise it scales with the
            // batch, for example a draw of 1200 with 3 tasks gives 3600 ms.
            if (this.theGlobalParam.getIsPrintFailed()) {
                this.waitTime = 3500;
            } else {
                this.waitTime = this.theGlobalParam.getRandNumber2(1000, 1500);
                this.waitTime *= printSize;
            }
            Log.i(TAG, "waitTime:" + waitTime+";printSize:"+printSize);
            int curPrinterId = 0;
            this.printTaskIds = "";
            // Every non-null task is marked with status 1 and its own stored failure count, while
            // curPrinterId and printFailedTime end up holding the values of the last task.
            for (PrintDutyData printDuty : this.printerDutyList) {
                if (printDuty != null) {
                    curPrinterId = printDuty.getPrinter();
                    this.printTaskIds += printDuty.getId() + ";";
                    this.printFailedTime = printDuty.getFailed_time();
                    dbManager.updatePrintStatus(printDuty.getId(), 1, this.printFailedTime);
                }
            }
            Log.i(TAG, "curPrinterId:" + curPrinterId + ";printFailedTime:" + this.printFailedTime);
            // Once the last task's count reaches 100 the batch is abandoned: the tasks stay at
            // status 1, so they are not stored with status 0 again, and the flag is cleared
            // without any connection attempt.
            if (this.printFailedTime >= 100) {
                Log.i(TAG, "如果錯誤次數超過4次，終止打印");
                String[] printTaskIdArr = this.printTaskIds.split(";");
                if (printTaskIdArr.length > 0) {
                    for (String printTaskId : printTaskIdArr) {
                        dbManager.updatePrintStatus(Integer.parseInt(printTaskId), 1, this.printFailedTime);
                    }
                }
                this.theGlobalParam.setIsDeviceOrderPrint(false);
                return;
            }
            // A null Uiset leaves the layout fields at their values from an earlier pass, or at
            // their initial zero or empty values.
            Uiset us = dbview.queryUiset();
            if (us != null) {
                totalfont = us.getTotalFont();
                printfontsize = us.getPrintfontsize();
                servicecharge = us.getServicecharge();
                printtax = us.getPrinttax();
                powerby_text = us.getPowerby_text();
                printtype = us.getPrinttype();
                printbackup=us.getPrintbackup();
            }
            Log.i(TAG, "totalfont:" + totalfont + ";printfontsize:" + printfontsize + ";servicecharge:" + servicecharge + ";printtax:" + printtax + ";powerby_text:" + powerby_text + ";printtype:" + printtype);
            // A curPrinterId of 0 means no non-null task was found or the task has no printer set,
            // and the pass ends without printing.
            if (curPrinterId > 0) {
                curPrinter = this.theGlobalParam.GetPirnterById(curPrinterId);
                if (curPrinter != null) {
                    Log.i(TAG, "start to print,printFailedTime:" + this.printFailedTime);
                    // Raster mode is chosen by a case-insensitive match on the printer type
                    // "Raster"; any other type prints in the non-raster mode.
                    isRaste = (curPrinter.getPrinter_type().equalsIgnoreCase("Raster"));
                    String printerIp = curPrinter.getPrinter_ip();
                    // From the third failure on, the backup address is used instead, with a
                    // leading "TCP:" removed; for example a count of 2 still uses the primary
                    // address and a count of 3 switches.
                    if (this.printFailedTime >= 3) {
                        printerIp = curPrinter.getBackup_ip().replace("TCP:", "");
                        Log.i(TAG, "getBackup_ip:" + printerIp);
                    }
                    Log.i(TAG, "printerIp:" + printerIp);
                    // Without a usable address the flag is cleared here, because no connection
                    // report will arrive to clear it.
                    if (printerIp != null && !printerIp.isEmpty()) {
                        this.doPrint(printerIp);
                    } else {
                        Log.i(TAG, "error:printerIp is null");
                        this.theGlobalParam.setIsDeviceOrderPrint(false);
                    }

                } else {
                    Log.i(TAG, "error:curPrinter is null");
                    this.theGlobalParam.setIsDeviceOrderPrint(false);
                }
            } else {
                this.theGlobalParam.setIsDeviceOrderPrint(false);
            }
        } else {
            Log.i(TAG,"所有打印任务已经完成，解除阻塞队列，继续接收新任务");
            this.theGlobalParam.setIsDeviceOrderPrint(false);
        }
    }


    /**
     * A null address returns before the timeout is posted, so neither the timer nor the flag is
     * touched.
     */
    public void doPrint(final String ip) {
        Log.i(TAG, "doPrint,init printer ip:" + ip);
        if (ip == null) {
            return;
        }
        Log.i(TAG, "开始计时，5秒内未完成则跳过本次打印任务。");
        // The timeout fires after waitTime ms, whatever the log says. If print_success is still false
        // by then, it clears the order-print flag so the queue is not blocked forever.
        setPrint_success(false);
        // The timeout is posted before the connection starts, so it runs even if open never
        // reports back.
        handler.postDelayed(runnable, waitTime);
        // A new WifiOperation is created for every attempt and given mHandler, so its 101, 102 and
        // 103 reports run on the handler's thread.
        myOpertion = new WifiOperation(context, mHandler);
        // open runs on a separate thread so the caller is not blocked while the connection is
        // made.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (myOpertion != null) {
                    myOpertion.open(ip);
                } else {
                    Log.i("PHPDB","myOpertion ip is null");
                }
            }
        }).start();
        Log.i(TAG, "myOpertion::" + ip);
    }

    /**
     * Drops both the connection and the printer reference; a later connect report then hits the
     * null check in the 101 branch.
     */
    public void closeWifiPrinter() {
        Log.i(TAG, "ready to close wifi printer");
        if (myOpertion != null) {
            myOpertion.close();
            myOpertion = null;
            mPrinter = null;
            Log.i(TAG, "done to close wifi printer");
        }
    }


    /**
     * Bound to the looper of the constructing thread; it only carries the timeout runnable, which
     * the 102 and 103 branches cancel.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Print Timeout.print_success:" + getPrint_success());
            // A close report (103) sets print_success to true, so the timeout leaves the flag
            // alone once the printer has reported closing.
            if (!getPrint_success()) {
                Log.i(TAG, "Print Timeout.reset print process.");
                theGlobalParam.setIsDeviceOrderPrint(false);
            }
        }
    };

    public void setPrint_success(boolean print_success) {
        this.print_success = print_success;
    }

    public boolean getPrint_success() {
        return this.print_success;
    }

    /**
     * Handles the reports that WifiOperation sends: 101 connected, 102 connection failed and 103
     * closed, according to the case labels.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "printer report:" + msg.what);
            switch (msg.what) {
                case 101://连接成功
                    Log.i(TAG, "Printer connect success");
                    // Each early return clears the busy flag, because none of these paths starts
                    // printing or schedules a close.
                    if (myOpertion == null) {
                        Log.i(TAG, "myOpertion is null.");
                        theGlobalParam.setIsDeviceOrderPrint(false);
                        return;
                    }
                    if (printerDutyList == null) {
                        Log.i(TAG, "error:printerDuty is null");
                        theGlobalParam.setIsDeviceOrderPrint(false);
                        return;
                    }
                    mPrinter = myOpertion.getPrinter();
                    if (mPrinter == null) {
                        Log.i(TAG, "error:mPrinter is null");
                        theGlobalParam.setIsDeviceOrderPrint(false);
                        return;
                    }
                    // Each non-null task is printed in list order over the one connection; a task
                    // with empty duty data clears the flag but is skipped with continue, so the
                    // rest of the batch still prints.
                    if (printerDutyList != null && printerDutyList.size() > 0) {
                        for (PrintDutyData printerDutyData : printerDutyList) {
                            if (printerDutyData != null) {
                                if (printerDutyData.getPrint_duty() == null || printerDutyData.getPrint_duty().isEmpty()) {
                                    Log.i(TAG, "error:print_duty data is empty or null.");
                                    theGlobalParam.setIsDeviceOrderPrint(false);
                                    continue;
                                }
                                // The stored duty JSON becomes a PrinterDuty, whose print_type and
                                // m_printway fields select the print routine below.
                                PrinterDuty printerDuty = JsonUtils.
                                        fromJson(printerDutyData.getPrint_duty(), new TypeToken<PrinterDuty>() {
                                        }.getType());
                                boolean is_retry = false;
                                Log.i(TAG, "printerDutyData failed time:" + printerDutyData.getFailed_time());
                                // Any earlier failure marks the task as a retry, and the print
                                // routines receive this as is_retry.
                                if (printerDutyData.getFailed_time() > 0) {
                                    is_retry = true;
                                }
                                // print_type is matched exactly, case included, for "order" and
                                // "ordergroup", while the later m_printway checks ignore case.
                                if (printerDuty.getPrint_type().equals("order")) {
                                    //打印出单通知
                                    if(mPrinter!=null) {
                                        Log.i(TAG, "print kitchenMessage.table_name:" + printerDuty.getTable());
                                        String order_code = "";
                                        if (printerDuty.getOrder_code() != null) {
                                            order_code = printerDuty.getOrder_code();
                                        }
                                        Log.i(TAG,"order_code:"+order_code);
                                        // With multi-language printing set to 1, the loaded
                                        // printtype is passed as it is and the task's own type is
                                        // not consulted.
                                        if (theGlobalParam.getUiSet().getPrint_multiple_lang() == 1) {
                                            //根据打印语言出单
                                            PrintUtils.printKitchenMessage(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(), printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(), mPrinter, isRaste, printtype, printbackup,totalfont, printfontsize, powerby_text, order_code, is_retry);
                                        } else {
                                            // The task's own type goes into a local copy, so the
                                            // printtype field stays as loaded for the following
                                            // tasks in this batch.
                                            int taskPrinttype = printtype;
                                            // A task type replaces the setting only when the
                                            // loaded printtype is 1 and the task value is not
                                            // negative; for example setting 1 with task 2 prints
                                            // as 2, with task -1 as 1, and setting 0 ignores the
                                            // task value.
                                            if (printtype == 1) {
                                                //如果是出单机，则由出单机具体规则决定。
                                                int printtype1 = printerDuty.getPrinttype();
                                                Log.i(TAG, "printtype1:" + printtype1 + ";printtype:" + printtype);
                                                if (printtype1 > -1) {
                                                    taskPrinttype = printtype1;
                                                }
                                            }
                                            // Kitchen print format 0 selects printKitchenMessage1;
                                            // every other value selects printKitchenMessage3.
                                            if (theGlobalParam.getUiSet().getKitchen_print_format() == 0) {
                                                PrintUtils.printKitchenMessage1(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(), printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(), mPrinter, isRaste, taskPrinttype, printbackup,totalfont, printfontsize, powerby_text, order_code, is_retry);
                                            } else {
                                                PrintUtils.printKitchenMessage3(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(), printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(), mPrinter, isRaste, taskPrinttype, printbackup,totalfont, printfontsize, powerby_text, order_code, is_retry);
                                            }
                                        }
                                    }else{
                                        Log.i(TAG,"mPrinter is null@283");
                                    }
                                } else if(printerDuty.getPrint_type().equals("ordergroup")){
                                    if(mPrinter!=null) {
                                        Log.i(TAG, "print ordergroup.table_name:" + printerDuty.getTable());
                                        PrintUtils.printOrderGroupMessage(tmpresource,printerDuty.getTable(), printerDuty.getStaff(),printerDuty.getJarr(),mPrinter,totalfont,isRaste,printerDuty.getM_print_time(),printerDuty.getOrdergroup());
                                    }else{
                                        Log.i(TAG,"mPrinter is null@283");
                                    }
                                } else {
                                    // The m_printway checks run in order, and the "bill"
                                    // print_type test comes only after the takeaway, opencash,
                                    // saleData, cancelBill, code and ordercode checks, so a bill
                                    // task whose printway matches one of those is handled there
                                    // instead.
                                    if (printerDuty.getM_printway().equalsIgnoreCase("takeaway")) {
                                        Log.i(TAG, "print takeaway order");
                                        if (theGlobalParam.getUiSet().getPrint_multiple_lang() == 1) {
                                            //根据打印语言出单
                                            PrintUtils.printTakeawayKitchenMessage(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(),
                                                    printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(), mPrinter,
                                                    isRaste, printtype, printbackup, totalfont, printfontsize, printerDuty.getTakeorder(), powerby_text, is_retry);
                                        } else {
                                            PrintUtils.printTakeawayKitchenMessage1(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(),
                                                    printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(), mPrinter,
                                                    isRaste, printtype, printbackup, totalfont, printfontsize, printerDuty.getTakeorder(), powerby_text, is_retry);
                                        }
                                    } else if (printerDuty.getM_printway().equalsIgnoreCase("opencash")) {
                                        Log.i(TAG, "opencash");
                                        PrintUtils.openCashBox(mPrinter,printerDuty.getCashfoot());
                                    } else if (printerDuty.getM_printway().equalsIgnoreCase("saleData")) {
                                        Log.i(TAG, "print saleData");
                                        // m_content must hold entries joined by '=' with a title
                                        // and a value split by '|', for example "Cash|100=Card|50"
                                        // gives titles [Cash, Card] and values [100, 50]; an entry
                                        // without '|' makes arr2[1] throw.
                                        String content = printerDuty.getM_content(), arr[];
                                        arr = content.split("=");
                                        List<String> titlels = new ArrayList<>(), valuels = new ArrayList<>();
                                        for (String tmp : arr) {
                                            // The pipe is escaped because String.split takes a
                                            // regular expression, where a bare '|' would split
                                            // between every character.
                                            String[] arr2 = tmp.split("\\|");
                                            titlels.add(arr2[0]);
                                            valuels.add(arr2[1]);
                                        }
                                        Log.i(TAG, "printerservice::"+theGlobalParam.getMycompany().getName());
                                        PrintUtils.printTable(titlels,valuels,mPrinter,theGlobalParam.getMycompany().getName(),isRaste);
                                    } else if(printerDuty.getM_printway().equalsIgnoreCase("cancelBill")){
                                        Log.i("PHPDB", "打印取消訂單的通知。");
                                        PrintUtils.printText4(printerDuty.getM_content(), tmpresource.getString(R.string.canclebillStr), mPrinter, powerby_text);
                                    }else if(printerDuty.getM_printway().equalsIgnoreCase("code")){
                                        Log.i("PHPDB", "print code here.");
                                        PrintUtils.printText5(tmpresource,printerDuty.getM_content(),printerDuty.getM_print_time(),mPrinter,printfontsize,powerby_text);
                                    }else if(printerDuty.getM_printway().equalsIgnoreCase("ordercode")){
                                        Log.i("PHPDB", "print ordercode here.");
                                        PrintUtils.printOrderCode(tmpresource,printerDuty.getTable(),printerDuty.getM_content(),mPrinter);
                                    } else if (printerDuty.getPrint_type().equals("bill")) {
                                        //打印结账单
                                        Log.i(TAG, "send bill to printer");
                                        int table_print_size = theGlobalParam.getUiSet().getTable_print_size();
                                        // A table print size below 1 is raised to 1, so a stored 0
                                        // still prints one copy.
                                        if (table_print_size < 1) {
                                            table_print_size = 1;
                                        }
                                        Log.i(TAG, "table_print_size:" + table_print_size);
                                        if(mPrinter!=null) {
                                            PrintUtils.printBillMessage(tmpresource, printerDuty.getJarr(), printerDuty.getJobj(), mPrinter, isRaste, printerDuty.getPrintnumber(), printtax, servicecharge, totalfont, theGlobalParam.getUiSet().getQueue(), powerby_text, table_print_size,theGlobalParam.getUiSet());
                                        }else{
                                            Log.i(TAG,"mPrinter is null@304");
                                        }
                                    }  else if(printerDuty.getM_printway().equalsIgnoreCase("incomeData")){
                                        Log.i(TAG,"打印收支记录");
                                        // Like saleData, but each '='-separated entry needs four
                                        // '|'-separated columns, for example "Rent|500|Out|Cash";
                                        // fewer than four throws ArrayIndexOutOfBoundsException.
                                        String content=printerDuty.getM_content(),arr[];
                                        arr = content.split("=");
                                        List<String> titlels=new ArrayList<>(),valuels=new ArrayList<>(),cols3=new ArrayList<>(),cols4=new ArrayList<>();
                                        for(String tmp:arr){
                                            String[] arr2=tmp.split("\\|");
                                            Log.i(TAG,"tmp:"+tmp+";arr2:"+arr2.length);
                                            titlels.add(arr2[0]);
                                            valuels.add(arr2[1]);
                                            cols3.add(arr2[2]);
                                            cols4.add(arr2[3]);
                                        }
                                        Log.i(TAG, "printerservice::"+theGlobalParam.getMycompany().getName());
                                        PrintUtils.printTable2(titlels,valuels,cols3,cols4,mPrinter,theGlobalParam.getMycompany().getName(),isRaste);
                                    } else {
                                        Log.i("PHPDB", "print other info here.");
                                        //其他打印任务
                                        PrintUtils.printText3(printerDuty.getM_content(), printerDuty.getM_print_time(), mPrinter, powerby_text);
                                    }
                                }
                            }
                        }
                        // print_success is reset after the jobs are sent, so only a close report
                        // that arrives after this point can save the flag from the timeout.
                        setPrint_success(false);

                        // The status query talks to the printer, so it runs off the handler's
                        // thread; the busy flag is not cleared here and is left to the close
                        // report or the timeout.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null) {
                                    int print_status = mPrinter.getCurrentStatus();
                                    Log.i(TAG, "check print_status:" + print_status);
                                    // A status of -2 is the error case, for example out of paper
                                    // according to the comment below; any other status counts as
                                    // success and resets the count.
                                    if (print_status == -2) {
                                        //检测打印机是否遇到错误状态，如缺纸，则直接切换为备用打印机进行打印。
                                        printFailedTime++;
                                        // A -2 status forces the count up to at least 3. The
                                        // tasks are stored with status 0 and that count, so the
                                        // next printMessage pass that reads them uses the
                                        // backup IP.
                                        if (printFailedTime < 3) {
                                            printFailedTime = 3;
                                        }
                                        Log.i(TAG, "缺纸，直接切换到备用打印机，printFailedTime：" + printFailedTime);
                                        String[] printTaskIdArr = printTaskIds.split(";");
                                        if (printTaskIdArr != null && printTaskIdArr.length > 0) {
                                            for (String printTaskId : printTaskIdArr) {
                                                // Status 0 with the raised count is written for
                                                // every id in the batch, the same status the
                                                // connection-failure branch writes.
                                                dbManager.updatePrintStatus(Integer.parseInt(printTaskId), 0, printFailedTime);
                                            }
                                        }
                                        closeWifiPrinter();
                                        // Setting the global failed flag gives the next
                                        // printMessage pass the fixed 3500 ms timeout.
                                        theGlobalParam.setIsPrintFailed(true);
                                    } else {
                                        theGlobalParam.setIsPrintFailed(false);
                                        printFailedTime = 0;
                                        Log.i(TAG, "Print Success.");
                                        closeWifiPrinter();
                                    }
                                }
                            }
                        });
                        thread.start();
                    }
                    break;
                case 102://连接失败
                    Log.i(TAG, "printer connect failed:" + msg.what + ",printFailedTime:" + printFailedTime);
                    // The count raised here starts from the last task's stored count; for example
                    // 2 becomes 3, so the next pass tries the backup address.
                    printFailedTime++;
                    String[] printTaskIdArr = printTaskIds.split(";");
                    // Once the raised count reaches 100 no rows are written, so the tasks keep the
                    // status and count that printMessage stored.
                    if (printTaskIdArr != null && printTaskIdArr.length > 0&&printFailedTime<100) {
                        for (String printTaskId : printTaskIdArr) {
                            dbManager.updatePrintStatus(Integer.parseInt(printTaskId), 0, printFailedTime);
                        }
                    }
                    theGlobalParam.setIsPrintFailed(true);
                    // The timeout is cancelled because the flag is cleared right here and the
                    // batch waits for the next printMessage call.
                    handler.removeCallbacks(runnable);
                    theGlobalParam.setIsDeviceOrderPrint(false);
                    break;
                case 103://打印机已关闭
                    Log.i(TAG, "printer closed:" + msg.what + ",printFailedTime:" + printFailedTime);
                    // The close report is the only place that marks success; it cancels the
                    // timeout and clears the busy flag so the next batch can start.
                    setPrint_success(true);
                    Log.i(TAG, "打印任务成功，清除本次任务");
                    handler.removeCallbacks(runnable);
                    theGlobalParam.setIsDeviceOrderPrint(false);
                    break;
                // Any other report code is ignored and leaves the flag and timer as they are.
                default:
                    break;
            }
        }
    };
}
