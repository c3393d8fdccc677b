/*
 * Sends queued print duties to network printers on port 9100 and records each outcome through
 * DBManager. doPrint walks the duty list and resolves each duty's printer. It connects through
 * checkPrinterConnect and connectPrinter, falls back once to the printer's backup address, and
 * retries until the printer reports the job finished or the attempts run out. doPrintDuty parses
 * the duty's JSON into a PrinterDuty and hands it to one PrintUtils routine chosen by print type
 * or print way. The static mPrinter connection is shared by all instances, and isConnected is set
 * from a background thread.
 */
package com.pelmeria.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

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
import java.util.List;

public class PrintUtil5 {

    private String TAG = "PrintUtil5";
    private Context context;
    GlobalParam theGlobalParam;
    private String printer_ip;
    DBView dbview;
    private DBManager dbManager;
    Resources tmpresource;
    private String printerIP;
    /**
     * Static, so every PrintUtil5 instance shares this one connection, while each instance keeps
     * its own isConnected and printer_ip.
     */
    private static PrinterInstance mPrinter;
    /**
     * Volatile because the thread started in connectPrinter writes it while checkPrinterConnect
     * polls it from the calling thread.
     */
    private volatile boolean isConnected;
    private String powerby_text = "";
    private int printtype = 0;
    private int totalfont;
    private int printtax = 0;
    private int printfontsize;
    private int servicecharge;
    private int printbackup = 0;
    private int waitTime = 0;
    /**
     * Starting timeout in milliseconds for the first getPrintingStatus poll of each attempt;
     * doPrint doubles a local copy, never this field.
     */
    private int timeout = 2000;

    /**
     * Takes a snapshot of the print settings at construction. If queryUiset returns null, the
     * fields keep their defaults: 0, an empty powerby_text and a 2000 ms timeout. The application
     * context must be a GlobalParam or the cast throws.
     */
    public PrintUtil5(Context context) {
        Log.i(TAG, "Init PrintUtil4");
        this.context = context;
        dbview = DBView.getInstance(context);
        dbManager = DBManager.getInstance(context);
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        tmpresource = context.getResources();
        Uiset us = dbview.queryUiset();
        if (us != null) {
            totalfont = us.getTotalFont();
            printfontsize = us.getPrintfontsize();
            servicecharge = us.getServicecharge();
            printtax = us.getPrinttax();
            powerby_text = us.getPowerby_text();
            printtype = us.getPrinttype();
            printbackup = us.getPrintbackup();
            // Both branches assign 2000, so the timeout is 2000 ms whatever this setting holds.
            if (us.getPrint_multiple_lang() == 1) {
                timeout = 2000;
            } else {
                timeout = 2000;
            }
        }
        Log.i(TAG, "totalfont:" + totalfont + ";printfontsize:" + printfontsize + ";servicecharge:" + servicecharge + ";printtax:" + printtax + ";powerby_text:" + powerby_text + ";printtype:" + printtype);
    }

    /**
     * Prints each duty in order, blocking the caller through connection waits, sleeps and status
     * polls. When updatestatus is true it writes each duty's result back through
     * dbManager.updatePrintStatus.
     */
    public void doPrint(List<PrintDutyData> printerDutyList, boolean updatestatus) {
        Log.i(TAG, "doPrint");
        // Raised for the whole batch and lowered again just before the connection is closed at the
        // end.
        theGlobalParam.setIsDeviceOrderPrint(true);
        if (printerDutyList != null && printerDutyList.size() > 0) {
            for (PrintDutyData pd : printerDutyList) {
                // The duty is written with status 1 and its stored failed count before any
                // attempt; the outcome of the attempt loop below overwrites this.
                if (updatestatus && pd != null) {
                    dbManager.updatePrintStatus(pd.getId(), 1, pd.getFailed_time());
                }
                Log.i(TAG, "doPrint:执行打印操作；");
                // Null entries are skipped without any status write.
                if (pd == null) {
                    continue;
                }
                int printerId = pd.getPrinter();
                Printer curPrinter = theGlobalParam.GetPirnterById(printerId);
                if (curPrinter == null) {
                    Log.i(TAG, "curPrinter is null");
                    continue;
                }
                // The primary address is used as stored, while the backup address below has a
                // "TCP:" prefix stripped.
                printerIP = curPrinter.getPrinter_ip();
                boolean isBackupPrinter = false;//是否启动了后备打印机
                boolean isPrinted = false;
                int printTimes = 0;//打印次数
                // Stays 0 unless the job gives up after too many passes, so a successful print
                // always stores a failed count of 0.
                int failedTime = 0;
                // Each pass counts in printTimes, including the pass that only switches to the
                // backup address.
                do {
                    printTimes++;
                    // The backup printer is tried only once per job. A second connection failure
                    // ends the job and writes a failure status.
                    if (!checkPrinterConnect(printerId)) {
                        if (isBackupPrinter == false) {
                            Log.i(TAG, "启用后备打印机");
                            printerIP = curPrinter.getBackup_ip();
                            printerIP = printerIP.replace("TCP:", "");
                            isBackupPrinter = true;
                            // closePrinter also clears isConnected, so the next
                            // checkPrinterConnect opens a new connection to the backup address
                            // instead of reusing the old state.
                            mPrinter = null;
                            closePrinter();
                            Log.i(TAG, "getBackup_ip:" + printerIP + ";isBackupPrinter:" + isBackupPrinter);
                            // The loop condition is always true, so continue starts the next pass,
                            // which connects to the backup.
                            continue;
                        } else {
                            Log.i(TAG, "打印机连接失败，程序中断。");
                            if (updatestatus) {
                                dbManager.updatePrintStatus(pd.getId(), 0, pd.getFailed_time() + 1);
                            }
                            break;
                        }
                    }
                    if (mPrinter == null) {
                        Log.i(TAG, "mPrinter is null ,break");
                        break;
                    }
                    //检查打印机状态
                    int pstatus = mPrinter.getCurrentStatus();
                    Log.i(TAG, "printer status:" + pstatus);
                    // Any nonzero status counts as not ready. Clearing isConnected forces a
                    // reconnect on the next pass; passes 1 to 5 retry and pass 6 gives up, e.g.
                    // printTimes 6 writes status 0 with one more failure.
                    if (pstatus != 0) {
                        Log.i(TAG, "打印机不能正常打印，重新连接打印机。");
                        isConnected = false;
                        if (printTimes > 5) {
                            if (updatestatus) {
                                dbManager.updatePrintStatus(pd.getId(), 0, pd.getFailed_time() + 1);
                            }
                            break;
                        }
                        continue;
                    }
                    boolean isRaste = curPrinter.getPrinter_type().equalsIgnoreCase("Raster");//命令格式为Raster式或ESC/pos式

                    // Each pass sends the whole duty again, so a pass that retries after an
                    // unfinished poll resends content the printer may already have printed.
                    doPrintDuty(pd, isRaste, mPrinter);
                    //检查打印是否完成
                    Log.i(TAG, "sleep start");
                    try {
                        // Gives the printer one second after sending before the first completion
                        // poll.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "sleep end");
                    waitTime = 0;
                    int sleept = 0;
                    int pollTimeout = timeout;
                    do {
                        int ret = mPrinter.getPrintingStatus(pollTimeout);
                        Log.i(TAG, "getPrintingStatus ret:" + ret + ";timeout:" + pollTimeout);
                        // A return of 0 is taken as the job having finished; any other value
                        // doubles the wait for the next poll.
                        if (ret == 0) {
                            isPrinted = true;
                            Log.i(TAG, "打印完成，继续下个打印任务。");
                            break;
                        } else {
                            isPrinted = false;
                            sleept++;
                            // pollTimeout starts from the timeout field for each poll loop. From
                            // 2000 ms, five unfinished polls raise it to
                            // 4000, 8000, 16000, 32000 and then 64000.
                            pollTimeout = pollTimeout * 2;
                            Log.i(TAG, "继续探测打印任务，sleep:" + sleept + ";timeout:" + pollTimeout);
                            // The fifth unfinished poll ends the loop, so each pass makes at most
                            // five polls.
                            if (sleept < 5) {
                            } else {
                                //5次后仍未完成打印，则终止。
                                break;
                            }
                        }
                    } while (true);//检查打印是否完成
                    Log.i(TAG, "isPrinted:" + isPrinted + ";printTimes:" + printTimes);
                    if (isPrinted) {
                        Log.i(TAG, "完成打印");
                        if (updatestatus) {
                            // failedTime is still 0 here, so success resets the stored failure
                            // count.
                            dbManager.updatePrintStatus(pd.getId(), 1, failedTime);
                        }
                        break;
                    } else {
                        Log.i(TAG, "打印失败");
                        // Uses the same limit as the status check above, so a job gets at most six
                        // passes in total.
                        if (printTimes > 5) {
                            Log.i(TAG, "超过5次，终止打印");
                            // The stored failed count is carried over, so a job that gives up here
                            // is stored with one more failure than before.
                            failedTime = pd.getFailed_time() + 1;
                            if (updatestatus) {
                                dbManager.updatePrintStatus(pd.getId(), 0, failedTime);
                            }
                            break;
                        } else {
                            continue;
                        }
                    }
                } while (true);
            }
        }
        theGlobalParam.setIsDeviceOrderPrint(false);
        closePrinter();
    }

    //连接是在另一个线程进行，所以需要花些时间来连接打印机。
    public boolean checkPrinterConnect(int printerId) {
        // Returns true when a connection to the current printerIP is open or opens in time, and
        // false after waiting about 11 seconds without one.
        Log.i(TAG, "checkPrinterConnect：" + printerIP + ";printerId:" + printerId);
        Log.i(TAG, "mPrinter:" + (mPrinter == null ? "null" : "not null"));
        Log.i(TAG, "checkPrinterConnect printer_ip:" + printer_ip + ";" + printerIP + ";isConnected:" + isConnected);
        int waitTimes = 0;
        // Starts true so that an existing connection to the same address returns true without
        // waiting.
        boolean isprinterconnected = true;
        // When isConnected is already true for the same address, this returns true without
        // checking the printer again.
        if (isConnected && (printer_ip == null || !printer_ip.equals(printerIP))) {
            isConnected = false;
        }
        if (!isConnected) {//连接打印机
            // connectPrinter returns at once, so the flag is polled below while its thread opens
            // the socket.
            connectPrinter(printerId);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            do {
                waitTimes++;
                Log.i(TAG, "打印机的连接状态：" + isConnected + ";waitTimes:" + waitTimes);
                if (isConnected) {
                    isprinterconnected = true;
                    Log.i(TAG, "已经连接打印机，则开始进行下面的打印流程");
                    break;
                } else {
                    // Backoff grows by 500 ms per try: 500, 1000, 1500, 2000, 2500, 3000. With the
                    // first 500 ms pause, the worst case is 11000 ms.
                    int sleepTime = waitTimes * 500;
                    Log.i(TAG, "sleepTime:" + sleepTime);
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    isprinterconnected = false;
                    // The flag is checked before each sleep, so a connection that completes during
                    // the sixth sleep is not seen and false is returned.
                    if (waitTimes < 6) {//最多尝试6次
                    } else {
                        break;
                    }
                }
            } while (true);
        }
        return isprinterconnected;
    }

    /**
     * Closes any current connection, records the address in printer_ip for the comparison in
     * checkPrinterConnect, then creates the printer instance and opens it on a new thread.
     */
    public void connectPrinter(int printerId) {
        Log.i(TAG, "connectPrinter,IP:" + printerIP);
        closePrinter();
        printer_ip = printerIP;
        mPrinter = PrinterInstance.getPrinterInstance(printerIP, 9100, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread reads the static mPrinter when it runs, and stores the outcome in
                // isConnected for checkPrinterConnect to see.
                boolean connected = mPrinter.openConnection();
                if (connected) {
                    isConnected = true;
                } else {
                    isConnected = false;
                }
                Log.i(TAG, "printerIP:" + printerIP + ";connected:" + connected + ";isConnected:" + isConnected);
            }
        }).start();
    }

    public void closePrinter() {
        Log.i(TAG, "closePrinter");
        // Cleared even when no printer exists, so a later checkPrinterConnect always reconnects.
        isConnected = false;
        if (mPrinter != null) {
            mPrinter.closeConnection();
            mPrinter = null;
        }
    }


    /**
     * Chooses one print routine per duty. print_type is compared case-sensitively and m_printway
     * case-insensitively. Branch order matters: "order" and "ordergroup" are tested first, then
     * the m_printway values, with "bill" between them, so a bill whose print way matches an
     * earlier value takes that branch.
     */
    public void doPrintDuty(PrintDutyData pd, boolean isRaste, PrinterInstance mPrinter) {
        Log.i(TAG, "doPrintDuty");
        if (pd != null) {
            if (pd.getPrint_duty() == null || pd.getPrint_duty().isEmpty()) {
                // An empty duty is only logged; doPrint still goes on to poll the printer for
                // completion.
                Log.i(TAG, "error:print_duty data is empty or null.");
            } else {
                PrinterDuty ps = JsonUtils.fromJson(pd.getPrint_duty(),
                        new TypeToken<PrinterDuty>() {
                        }.getType());
                boolean is_retry=false;
                Log.i(TAG, "printerDutyData failed time:" + pd.getFailed_time());
                // A duty that has failed before, with a stored count of 1 or more, is passed to
                // the print routines as a retry.
                if(pd.getFailed_time()>0){
                    is_retry=true;
                }
                if (ps.getPrint_type().equals("order")) {//是点菜单
                    if (mPrinter != null) {
                        Log.i(TAG, "print kitchenMessage.table_name:" + ps.getTable());
                        String order_code = "";
                        if (ps.getOrder_code() != null) {
                            order_code = ps.getOrder_code();
                        }
                        Log.i(TAG, "order_code:" + order_code);
                        // Read from the live GlobalParam settings at print time, not from the
                        // snapshot taken in the constructor.
                        if(theGlobalParam.getUiSet().getPrint_multiple_lang()==1){
                            // In this branch the printtype field is passed as it stands, with no
                            // override from the duty.
                            PrintUtils.printKitchenMessage(tmpresource, ps.getCompany(), ps.isIsquick(), ps.getTable(), ps.getStaff(), ps.getPersonNumber(), ps.getJarr(), mPrinter, isRaste,printtype,printbackup,totalfont,printfontsize,powerby_text, order_code,is_retry);
                        }else{
                            // Whenever printtype is 1, a server value above -1 replaces it for
                            // this duty only. The field keeps 1, so later duties in the same
                            // batch apply this override again.
                            int kitchenPrinttype = printtype;
                            if (printtype == 1) {//是否优先使用服务器上设定的打印内容
                                int printtype1 = ps.getPrinttype();
                                Log.i(TAG, "printtype1:" + printtype1 + ";printtype:" + printtype);
                                if (printtype1 > -1) {
                                    kitchenPrinttype = printtype1;
                                }
                            }
                            // Format 0 selects printKitchenMessage1, and any other value selects
                            // printKitchenMessage3.
                            if(theGlobalParam.getUiSet().getKitchen_print_format() == 0){
                                PrintUtils.printKitchenMessage1(tmpresource, ps.getCompany(), ps.isIsquick(), ps.getTable(), ps.getStaff(), ps.getPersonNumber(), ps.getJarr(), mPrinter, isRaste,kitchenPrinttype,printbackup,totalfont,printfontsize,powerby_text, order_code,is_retry);
                            }else{
                                PrintUtils.printKitchenMessage3(tmpresource, ps.getCompany(), ps.isIsquick(), ps.getTable(), ps.getStaff(), ps.getPersonNumber(), ps.getJarr(), mPrinter, isRaste,kitchenPrinttype,printbackup,totalfont,printfontsize,powerby_text, order_code,is_retry);
                            }
                        }

                    } else {
                        Log.i(TAG, "mPrinter is null@283");
                    }
                } else if (ps.getPrint_type().equals("ordergroup")) {//是套餐单
                    if (mPrinter != null) {
                        Log.i(TAG, "print ordergroup.table_name:" + ps.getTable());
                        PrintUtils.printOrderGroupMessage(tmpresource, ps.getTable(), ps.getStaff(), ps.getJarr(), mPrinter, totalfont, isRaste, ps.getM_print_time(), ps.getOrdergroup());
                    } else {
                        Log.i(TAG, "mPrinter is null@283");
                    }

                } else if (ps.getM_printway().equalsIgnoreCase("takeaway")) {
                    Log.i(TAG, "print takeaway order");
                    if(theGlobalParam.getUiSet().getPrint_multiple_lang()==1){
                        PrintUtils.printTakeawayKitchenMessage(tmpresource, ps.getCompany(), ps.isIsquick(), ps.getTable(), ps.getStaff(), ps.getPersonNumber(), ps.getJarr(), mPrinter, isRaste,printtype,printbackup,totalfont,printfontsize, ps.getTakeorder(),powerby_text,is_retry);
                    }else{
                        PrintUtils.printTakeawayKitchenMessage1(tmpresource, ps.getCompany(), ps.isIsquick(), ps.getTable(), ps.getStaff(), ps.getPersonNumber(), ps.getJarr(), mPrinter, isRaste,printtype,printbackup,totalfont,printfontsize, ps.getTakeorder(),powerby_text,is_retry);
                    }
                } else if (ps.getM_printway().equalsIgnoreCase("opencash")) {
                    Log.i(TAG, "opencash");
                    PrintUtils.openCashBox(mPrinter, ps.getCashfoot());

                } else if (ps.getM_printway().equalsIgnoreCase("saleData")) {
                    Log.i(TAG, "print saleData");
                    String content = ps.getM_content();
                    // Entries are separated by "=" and each one splits on "|" into a title and a
                    // value, e.g. "Tables|5=Guests|12" gives titles [Tables, Guests] and values
                    // [5, 12]. An entry without a "|" throws ArrayIndexOutOfBoundsException.
                    String[] arr = content.split("=");
                    List<String> titlels = new ArrayList<>();//列表：项目（餐厅名、人数....
                    List<String> valuels = new ArrayList<>();//列表：值（点餐数、人数......
                    for (String tmp : arr) {
                        String[] arr2 = tmp.split("\\|");
                        titlels.add(arr2[0]);
                        valuels.add(arr2[1]);
                    }
                    Log.i(TAG, "printerservice::" + theGlobalParam.getMycompany().getName());
                    PrintUtils.printTable(titlels, valuels, mPrinter, theGlobalParam.getMycompany().getName(), isRaste);

                } else if (ps.getM_printway().equalsIgnoreCase("cancelBill")) {
                    Log.i("PHPDB", "打印取消訂單的通知。");
                    PrintUtils.printText4(ps.getM_content(), tmpresource.getString(R.string.canclebillStr), mPrinter, powerby_text);

                } else if (ps.getM_printway().equalsIgnoreCase("code")) {
                    Log.i("PHPDB", "print code here.");
                    PrintUtils.printText5(tmpresource, ps.getM_content(), ps.getM_print_time(), mPrinter, printfontsize, powerby_text);

                } else if (ps.getM_printway().equalsIgnoreCase("ordercode")) {
                    Log.i("PHPDB", "print ordercode here.");
                    PrintUtils.printOrderCode(tmpresource, ps.getTable(), ps.getM_content(), mPrinter);

                } else if (ps.getPrint_type().equals("bill")) {//是账单
                    Log.i(TAG, "send bill to printer");
                    int table_print_size = theGlobalParam.getUiSet().getTable_print_size();
                    // A configured size of 0 or less is raised to 1, e.g. 0 prints with size 1.
                    if (table_print_size < 1) {
                        table_print_size = 1;
                    }
                    Log.i(TAG, "table_print_size:" + table_print_size);
                    if (mPrinter != null) {
                        PrintUtils.printBillMessage(tmpresource, ps.getJarr(), ps.getJobj(), mPrinter, isRaste, ps.getPrintnumber(), printtax, servicecharge, totalfont, theGlobalParam.getUiSet().getQueue(),powerby_text,table_print_size,theGlobalParam.getUiSet());
                    } else {
                        Log.i(TAG, "mPrinter is null@304");
                    }

                } else if (ps.getM_printway().equalsIgnoreCase("incomeData")) {
                    Log.i(TAG, "打印收支记录");
                    String content = ps.getM_content();
                    // Same "=" and "|" layout as saleData, but each entry needs four "|"-separated
                    // fields, e.g. "Cash|100|20|80", or indexing arr2[3] throws.
                    String[] arr = content.split("=");
                    List<String> titlels = new ArrayList<>();//列表：项目（餐厅名、人数....
                    List<String> valuels = new ArrayList<>();//列表：值（点餐数、人数......
                    List<String> cols3 = new ArrayList<>();
                    List<String> cols4 = new ArrayList<>();
                    for (String tmp : arr) {
                        String[] arr2 = tmp.split("\\|");
                        Log.i(TAG, "tmp:" + tmp+";arr2:"+arr2.length);
                        titlels.add(arr2[0]);
                        valuels.add(arr2[1]);
                        cols3.add(arr2[2]);
                        cols4.add(arr2[3]);
                    }
                    Log.i(TAG, "printerservice::" + theGlobalParam.getMycompany().getName());
                    PrintUtils.printTable2(titlels, valuels, cols3, cols4, mPrinter, theGlobalParam.getMycompany().getName(), isRaste);

                } else {
                    Log.i("PHPDB", "print other info here.");
                    // Any print type or print way not matched above prints m_content as plain text
                    // with its print time.
                    PrintUtils.printText3(ps.getM_content(), ps.getM_print_time(), mPrinter, powerby_text);
                }
            }
        }
    }

}
