/*
 * Runs a queue of print jobs across network printers, one connection at a time. printMessage picks
 * the next printer from the printer map and opens a connection on a background thread.
 * WifiOperation reports back through mHandler. On the 101 message the handler prints the first
 * matching duty, removes it, and then goes back through continueToPrint and printMessage for the
 * next job. curPrinterId, curDutyKey and printFailedTime are shared between these steps. The
 * caller's maps are changed in place, and the device-order-task flag in GlobalParam is cleared
 * once the work runs out.
 */
package com.pelmeria.zenneria.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmeria.printsample.PrintUtils;
import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.sprt.WifiOperation;
import com.pelmeria.sqlite.DBView;
import com.printer.sdk.PrinterInstance;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PrintUtil {

    private String TAG = "PrintUtil";
    Resources tmpresource;
    private PrinterInstance mPrinter;
    private WifiOperation myOpertion;
    private Context context;

    DBView dbview;
    // 当前打印队列
    Map<Integer, PrinterDuty> printerDutylArr;
    /**
     * Copies taken at the start of every printMessage call; the 102 branch uses them to put the
     * current duty and printer back into the live maps.
     */
    Map<Integer, PrinterDuty> printerDutylArrBackup;
    // 当前打印机列表
    Map<Integer, Printer> printerArr;
    Map<Integer, Printer> printerArrBackup;
    /**
     * curPrinterId and curDutyKey are set while choosing a job and read later on the handler
     * thread. printFailedTime only rises through continueToPrint(true).
     */
    private int curDutyKey, curPrinterId, printFailedTime = 0;
    private int printtype = 0, printtax = 0, totalfont, printfontsize, servicecharge;
    private int printbackup = 0;
    private String failip = "";

    private String print_type = "";
    private String powerby_text = "";
    GlobalParam theGlobalParam;
    /**
     * Counts printMessage calls since construction or resetFailTime; continueToPrint uses it to
     * lengthen the pause between jobs.
     */
    private int printNumber = 0;

    public PrintUtil(Context context) {
        Log.i(TAG, "Init PrintUtil");
        this.context = context;
        dbview = DBView.getInstance(context);
        // The application context must be a GlobalParam, or this cast throws ClassCastException.
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        tmpresource = context.getResources();
        printFailedTime = 0;
        printNumber = 0;
    }

    public void resetFailTime() {
        Log.i(TAG, "resetFailTime");
        printFailedTime = 0;
        printNumber = 0;
    }

    /**
     * Starts at most one connection per call: it skips unusable printers, tries the first usable
     * one and then breaks. The maps passed in become the live queue and are changed directly.
     */
    public void printMessage(Map<Integer, PrinterDuty> printerdutylarr, Map<Integer, Printer> printerarr) {
        print_type = "order";
        Log.i(TAG, "printOrderMessage,printerDutylArr:" + printerdutylarr.size());
        printNumber++;
        printerDutylArr = printerdutylarr;
        printerArr = printerarr;
        // HashMap copies hold the same PrinterDuty and Printer objects. Only the map structure is
        // separate, so later removals from the live maps leave these intact.
        printerDutylArrBackup = new HashMap<>(printerDutylArr);
        printerArrBackup = new HashMap<>(printerArr);

        // An empty duty map clears the busy flag, but the printer loop below still runs on
        // whatever printers remain.
        if (printerDutylArr.size() <= 0) {
            Log.i(TAG, "所有打印任务已经完成，解除阻塞队列，继续接收新任务");
            theGlobalParam.setIsDeviceOrderTask(false);
        }
        // If no Uiset row comes back, the font, tax, service charge and footer values from the
        // previous call stay in use.
        Uiset ui_data = dbview.queryUiset();
        if (ui_data != null) {
            totalfont = ui_data.getTotalFont();
            printfontsize = ui_data.getPrintfontsize();
            servicecharge = ui_data.getServicecharge();
            printtax = ui_data.getPrinttax();
            powerby_text = ui_data.getPowerby_text();
        }
        Log.i(TAG, "totalfont:" + totalfont + ";printfontsize:" + printfontsize + ";servicecharge:" + servicecharge + ";printtax:" + printtax + ";powerby_text:" + powerby_text);
        Iterator<Map.Entry<Integer, Printer>> iterator = printerArr.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Printer> entry = iterator.next();
            if (entry == null) {
                Log.i(TAG, "entry is null");
                iterator.remove();// 使用迭代器删除键值对
                continue;
            } else {
                Log.i(TAG, "entry is not null");
            }
            Printer curPrinter = entry.getValue();
            String printer_ip = "";
            // Entries without a printer IP are removed from the caller's map, so they are never
            // tried again in this queue.
            if (curPrinter == null || curPrinter.getPrinter_ip() == null || curPrinter.getPrinter_ip().isEmpty()) {
                Log.i(TAG, "printer is empty");
                iterator.remove();// 使用迭代器删除键值对
                continue;
            }

            Log.i(TAG, "connect printer:" + curPrinter.getPrinter_ip() + ";pid:" + curPrinter.getPrinter_id());
            curPrinterId = curPrinter.getPrinter_id();

            printer_ip = curPrinter.getPrinter_ip();
            Log.i(TAG, "printFailedTime:" + printFailedTime);

            if (printFailedTime > 2) {
                printer_ip = curPrinter.getBackup_ip();
                if (printer_ip != null && ! printer_ip.isEmpty()) {
                    printer_ip = printer_ip.replace("TCP:", "");
                }
                Log.i(TAG, "backup printerIp:" + printer_ip);
            }
            // Up to ten failures the printer is retried. Past that, the printer and all of its
            // duties are dropped.
            if (printFailedTime <= 10) {
                doPrint(printer_ip);
                break;
            } else { // 打印失败超过10次，跳过这个任务。
                Log.i(TAG, "print failed.skip this print task");

                // printFailedTime is not reset in this loop, so every later printer in the same
                // pass also takes this branch and is dropped.
                iterator.remove();// 使用迭代器删除键值对
                Iterator<Map.Entry<Integer, PrinterDuty>> dutyiterator = printerDutylArr.entrySet().iterator();
                while (dutyiterator.hasNext()) {//循环遍历
                    Map.Entry<Integer, PrinterDuty> parr = dutyiterator.next();//获取当前循环的对象
                    PrinterDuty curPrinter1 = parr.getValue();//获取当前循环的对象的键对应的数据
                    if (curPrinterId == curPrinter1.getM_printerid()) {
                        Log.i(TAG, "clear print duty:" + curPrinterId + ";printer id:" + curPrinter1.getM_printerid());
                        dutyiterator.remove();//使用迭代器删除，原Map也会删除键值对
                    }
                }
                // The flag is cleared only when no printers remain; duties for printers that are
                // still listed keep waiting.
                if (printerArr.size() <= 0) {
                    Log.i(TAG, "结束所有任务！");
                    theGlobalParam.setIsDeviceOrderTask(false);
                }
            }
        }
    }

    /**
     * A new WifiOperation bound to mHandler is made on each call, and open runs off the calling
     * thread. The connection result reaches this class only through mHandler.
     */
    public void doPrint(String printer_ip) {

        Log.i(TAG, "doPrint,init printer ip:" + printer_ip);
        if (printer_ip == null) {
            return;
        }

        myOpertion = new WifiOperation(context, mHandler);
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (myOpertion != null) {
                    myOpertion.open(printer_ip);
                } else {
                    Log.i("PHPDB", "myOpertion ip is null");
                }
            }
        }).start();
        Log.i(TAG, "myOpertion::" + printer_ip);
    }

    /**
     * Clearing both references means the next 101 message must fetch a fresh printer object from a
     * fresh operation.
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
     * Created with the no-argument constructor, so it uses the looper of the thread that built
     * this PrintUtil. Every sleep inside handleMessage blocks that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {

            Log.i(TAG, "printer report:" + msg.what);
            switch (msg.what) {
                // Prints one duty for curPrinterId, removes it, and then either schedules the next
                // job or ends the queue.
                case 101:

                    Log.i(TAG, "Printer connect success");
                    if (myOpertion == null) {
                        Log.i(TAG, "myOpertion is null.");
                        return;
                    }
                    mPrinter = myOpertion.getPrinter();
                    // Only the entry whose key equals curPrinterId is handled. This relies on the
                    // map key matching the printer's own id.
                    Iterator<Map.Entry<Integer, Printer>> iterator = printerArr.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Printer> entry = iterator.next();
                        if (entry == null) continue;
                        Log.i(TAG, "curPrinterId:" + curPrinterId + ";key:" + entry.getKey());
                        if (curPrinterId != entry.getKey()) {
                            Log.i(TAG, "非本次打印任务，跳过;");
                            continue;
                        }
                        Printer curPrinter = entry.getValue();
                        new ArrayList<>();
                        if (curPrinter == null || curPrinter.getPrinter_ip() == null || curPrinter.getPrinter_ip().isEmpty())
                            break;
                        int cur_printer_id = curPrinter.getPrinter_id();
                        // The "Raster" type check, ignoring case, becomes the paperwidth flag
                        // passed to both print routines.
                        boolean paperwidth = curPrinter.getPrinter_type().equalsIgnoreCase("Raster");
                        Iterator<Map.Entry<Integer, PrinterDuty>> Dutyiterator = printerDutylArr.entrySet().iterator();
                        while (Dutyiterator.hasNext()) {//循环遍历
                            Map.Entry<Integer, PrinterDuty> parr = Dutyiterator.next();//获取当前循环的对象
                            PrinterDuty curDuty = parr.getValue();//获取当前循环的对象的键对应的数据
                            // Updated for every duty scanned, including skipped ones. After the
                            // break it holds the key of the duty just printed, which the 102
                            // branch uses.
                            curDutyKey = parr.getKey();
                            if (curDuty == null) continue;
                            Log.i(TAG, "curPrinterId:" + curPrinterId + ";curDuty PrinterId:" + curDuty.getM_printerid() + ";curDutyKey:" + curDutyKey);
                            if (curPrinterId != curDuty.getM_printerid()) continue;

                            if (curDuty.getPrint_type().equals("order")) {//小票打印厨房单

                                Log.i(TAG, "print kitchenMessage.");
                                if (mPrinter != null) {
                                    PrintUtils.printKitchenMessage(tmpresource, curDuty.getCompany(), curDuty.isIsquick(), curDuty.getTable(), curDuty.getStaff(), curDuty.getPersonNumber(), curDuty.getJarr(), mPrinter, paperwidth, printtype, printbackup, totalfont, printfontsize, powerby_text, "");
                                } else {
                                    Log.i(TAG, "mPrinter is null@283");
                                }
                            }
                            if (curDuty.getPrint_type().equals("bill")) {//小票打印顾客账单
                                Log.i(TAG, "send bill to printer");
                                // A table print size below 1 is raised to 1, so a stored 0 still
                                // prints one copy.
                                int table_print_size = theGlobalParam.getUiSet().getTable_print_size();
                                if (table_print_size < 1) {
                                    table_print_size = 1;
                                }
                                Log.i(TAG, "table_print_size:" + table_print_size);
                                if (mPrinter != null) {
                                    PrintUtils.printBillMessage(tmpresource, curDuty.getJarr(), curDuty.getJobj(), mPrinter, paperwidth, curDuty.getPrintnumber(), printtax, servicecharge, totalfont, theGlobalParam.getUiSet().getQueue(), powerby_text, table_print_size);
                                } else {
                                    Log.i(TAG, "mPrinter is null@304");
                                }
                            }
                            // The duty is removed only when a printer object exists. Otherwise it
                            // stays queued, and nothing here starts another attempt.
                            if (mPrinter != null) {
                                printerDutylArr.remove((int) curDutyKey);
                                Log.i(TAG, "printerDutylArr size update:" + printerDutylArr.size());
                                // Counts the duties still waiting for this printer. At zero the
                                // printer itself is removed, so printMessage moves on to the next
                                // printer.
                                int printerDutySize = 0;
                                Iterator<Map.Entry<Integer, PrinterDuty>> dutyiterator = printerDutylArr.entrySet().iterator();
                                while (dutyiterator.hasNext()) {
                                    Map.Entry<Integer, PrinterDuty> darr = dutyiterator.next();
                                    PrinterDuty duty = darr.getValue();
                                    if (curPrinterId == duty.getM_printerid()) {
                                        printerDutySize++;
                                    }
                                }
                                Log.i(TAG, "printerDutySize:" + printerDutySize);
                                if (printerDutySize == 0) {
                                    Log.i(TAG, "clear printerKey:" + curPrinterId);
                                    printerArr.remove((int) curPrinterId);
                                    Log.i(TAG, "继续剩余的任务，剩余队列：" + printerDutylArr.size() );
                                }
                                // The connection is closed before the next job because each job
                                // opens its own connection. The 1000 ms sleep here comes on top of
                                // the wait in continueToPrint.
                                if (printerDutylArr != null && printerDutylArr.size() > 0) {
                                    Log.i(TAG, "print continue");
                                    closeWifiPrinter();
                                    Log.i(TAG, "printerDutylArrBackup start2,curDutyKey:" + curDutyKey + ";curPrinterId:" + curPrinterId);
                                    try {
                                        Thread.sleep(1000);
                                        continueToPrint(false);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    Log.i(TAG, "所有的任务已经完成，关闭打印队列");
                                    closeWifiPrinter();
                                    theGlobalParam.setIsDeviceOrderTask(false);
                                }
                            }
                            //check print status
                            Thread t = new Thread(new Runnable() {
                                public void run() {
                                    if (mPrinter != null) {
                                        // Runs on its own thread and only logs the status; a value
                                        // of -2 is logged as out of paper, and no map or counter
                                        // is changed.
                                        int print_status = mPrinter.getCurrentStatus();
                                        Log.i(TAG, "check print_status:" + print_status);
                                        // -2: out of paper
                                        if (print_status == -2) {
                                            Log.i(TAG, "缺纸，直接切换到备用打印机");
                                        }
                                    } else {
                                        Log.i(TAG, "2连接遇到问题，需要重新连接，并记录失败次数。");
                                        Log.i(TAG, "继续剩余的任务，剩余队列：" + printerDutylArr.size() + ";失败次数：" + printFailedTime);
                                    }
                                }
                            });
                            t.start();

                            break;
                        }
                        break;
                    }
                    break;
                // Restores the last duty key and current printer from the backups, then waits for
                // an outside call to retry. The duty put replaces whatever the live map holds
                // under that key.
                case 102:
                    Log.i(TAG, "printer connect failed:102");
                    Log.i(TAG, "printerDutylArrBackup start,curDutyKey:" + curDutyKey + ";curPrinterId:" + curPrinterId);
                    if (printerDutylArrBackup.containsKey(curDutyKey)) {
                        Log.i(TAG, "printerDutylArrBackup:" + curDutyKey);
                        printerDutylArr.put(curDutyKey, printerDutylArrBackup.get(curDutyKey));
                    }
                    if (printerArrBackup.containsKey(curPrinterId)) {
                        if (!printerArr.containsKey(curPrinterId)) {
                            Log.i(TAG, "printerArrBackup curPrinterId:" + curPrinterId);
                            printerArr.put(curPrinterId, printerArrBackup.get(curPrinterId));
                        }
                    }
                    break;
                // Only logs; the failure counter is not changed here.
                case 103:
                    Log.i(TAG, "printer closed:103,printFailedTime:" + printFailedTime);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * An error adds one to printFailedTime, and a success resets it to 0. The thread then sleeps
     * and calls printMessage again with the same live maps, which also refreshes the backups.
     */
    public void continueToPrint(boolean is_error) {
        Log.i(TAG, "continueToPrint,is_error:" + is_error);
        if (is_error) {
            printFailedTime++;
            Log.i(TAG, "FAILED,重新打印，剩余队列：" + printerDutylArr.size() + ";printFailedTime:" + printFailedTime);
        } else {
            printFailedTime = 0;
        }
        int waitTime = 1000;
        // The wait grows with printNumber: 1000 ms up to 30, 2000 ms for 31 to 40, 2500 ms for 41
        // to 50 and 3000 ms above 50. Any recorded failure forces 3000 ms; for example,
        // printNumber 12 with one failure waits 3000 ms.
        if (printNumber > 30 && printNumber <= 40) {
            waitTime = 2000;
        } else if (printNumber > 40 && printNumber <= 50) {
            waitTime = 2500;
        } else if (printNumber > 50) {
            waitTime = 3000;
        }
        if (printFailedTime > 0) waitTime = 3000;
        Log.i(TAG, "waitTime:" + waitTime + ";printNumber:" + printNumber);
        Log.i(TAG, "Next print task.");

        try {
            Log.i(TAG, "waite and continue to print");
            Thread.sleep(waitTime);
            Log.i(TAG, "continue to print");
            printMessage(printerDutylArr, printerArr);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the no-argument version, this keeps myOpertion and mPrinter set. When myOpertion is
     * null, nothing happens, even if is_continue is true.
     */
    public void closeWifiPrinter(boolean is_continue) {
        Log.i(TAG, "ready to close wifi printer");
        if (myOpertion != null) {
            myOpertion.close();
            Log.i(TAG, "done to close wifi printer");
            if (is_continue) {
                try {
                    Log.i(TAG, "waite and continue to print");
                    Thread.sleep(3000);
                    Log.i(TAG, "continue to print");
                    printMessage(printerDutylArr, printerArr);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the busy flag when the printer map was never set or has been emptied; otherwise it
     * only logs the size.
     */
    public void checkPrintQuese() {
        Log.i(TAG, "checkPrintQuese");
        if (printerArr != null) {
            Log.i(TAG, "printerArr size:" + printerArr.size());
        }
        if (printerArr == null || printerArr.size() <= 0) {
            Log.i(TAG, "结束所有任务！");
            theGlobalParam.setIsDeviceOrderTask(false);
        }
    }
}
