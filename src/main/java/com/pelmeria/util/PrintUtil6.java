/*
 * Sends a batch of queued print duties to one configured printer, either a USB device held by the
 * application object or a network printer reached on TCP port 9100, and records the outcome in the
 * local database. doPrint checks its input, looks the printer up and picks the address, then calls
 * ConnectPrinter, which opens the port and hands over to doPrintDuty. doPrintDuty checks the
 * printer status, renders each duty according to its print type and waits for a printing status
 * after each one. Connection or printer errors go to printFailed, which can mark the batch for the
 * backup printer once per instance, or to showPrintFailedMsg, which marks the batch as failed and
 * alerts the user. Shared fields set in doPrint carry the current printer, its address key and the
 * batch through these failure paths, so doPrint must run before any of them.
 */
package com.pelmeria.util;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.reflect.TypeToken;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.usb.USBPort;
import com.printer.sdk.wifi.WiFiPort;
import com.zenneria.model.Company;
import com.zenneria.model.PrintDutyData;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;

import java.util.ArrayList;
import java.util.List;

public class PrintUtil6 {
    /**
     * Batch stored by doPrint; printFailed and showPrintFailedMsg update these duties, not the
     * list passed to doPrintDuty.
     */
    java.util.List<PrintDutyData> printerDutyList;
    DBView dbview;
    private DBManager dbManager;
    private String TAG = "PrintUtil62";
    private Context context;
    /**
     * Main and backup addresses with any "TCP:" prefix removed by doPrint.
     */
    private String printerIP, backupIp;
    private boolean isBackup;
    GlobalParam theGlobalParam;
    Resources tmpresource;
    private int totalfont, printfontsize, servicecharge;
    private String powerby_text = "";
    private int printtype = 0, printtax = 0, printbackup = 0;
    private String printer_ip;
    private int waitTime = 0;
    private int timeout = 2000;
    private Printer curPrinter;
    /**
     * Counts backup fallbacks for this instance; once it is non-zero, printFailed always takes the
     * final failure branch.
     */
    private int printFailTime = 0;
    private boolean isUsbConnector;
    /**
     * Set by updatePrintStatus from the last duty in the list it is given: true when that duty's
     * id is -1. A true value stops printFailed from moving the batch to the backup printer.
     */
    private boolean isPrintBill;
    /**
     * Key passed to setLsPrintStatusByIP: the backup address, the main address, or the literal
     * "usb" for a USB printer.
     */
    private String curPrinterIp;
    /**
     * Compared with the main printer's id in doPrintDuty to decide whether the pre-print status
     * check is skipped.
     */
    private int curPrinterId;

    public PrintUtil6(Context context) {
        Log.i(TAG, "Init PrintUtil62");
        this.context = context;
        dbview = DBView.getInstance(context);
        dbManager = DBManager.getInstance(context);
        // The application context must be a GlobalParam, or this cast throws ClassCastException.
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        tmpresource = context.getResources();
        Uiset us = dbview.queryUiset();

        // With no Uiset row, the print settings keep their defaults: 0 for the numbers and an
        // empty powerby_text.
        if(us != null) {
            totalfont = us.getTotalFont();
            printfontsize = us.getPrintfontsize();
            servicecharge = us.getServicecharge();
            printtax = us.getPrinttax();
            powerby_text = us.getPowerby_text();
            printtype = us.getPrinttype();
            printbackup = us.getPrintbackup();

            if(us.getPrint_multiple_lang() == 1){
                timeout = 2000;
            }else{
                timeout = 2000;
            }
        }

        Log.i(TAG, "totalfont:" + totalfont + ";printfontsize:"+printfontsize
                +";servicecharge:"+servicecharge + ";printtax:"+ printtax
                + ";powerby_text:" + powerby_text + ";printtype:"+printtype);
    }

    /**
     * Returns early on a null or empty batch or a non-positive printer id. Otherwise it marks the
     * printer active in the global state, sets up the shared fields and connects. The isBackup
     * flag picks the backup address for the whole batch.
     */
    public void doPrint( int printerId, java.util.List<PrintDutyData> printerDutyList, boolean isBackup) {

        Log.i(TAG, "doPrint");

        if (printerDutyList == null)
            return;

        if (printerDutyList.size() == 0)
            return;

        if (printerId <= 0)
            return;

        curPrinterId = printerId;
        // This happens before the printer lookup, so the printer is marked even when the lookup
        // below returns null.
        theGlobalParam.updatePrintStatus(printerId, true);

        // look up the printer with its main and backup addresses
        curPrinter = theGlobalParam.GetPirnterById(printerId);

        if(curPrinter == null) {
            return;
        }

        printerIP = curPrinter.getPrinter_ip();
        backupIp = curPrinter.getBackup_ip();

        backupIp = backupIp.replace("TCP:", "");
        printerIP =printerIP.replace("TCP:","");

        this.isBackup = isBackup;
        this.printerDutyList = printerDutyList;
        // Reset here so a value left by an earlier batch cannot block the backup fallback; the
        // next line sets it again from this batch.
        isPrintBill = false;

        if (curPrinter.getConnector().equalsIgnoreCase("usb"))
            isUsbConnector = true;
        else
            isUsbConnector = false;

        // Marks every duty in the batch with status 1 in the database before connecting, without
        // adding to failure counts.
        updatePrintStatus(printerDutyList, 1, false);

        if (isBackup) {
            curPrinterIp = backupIp;
        } else {
            curPrinterIp = printerIP;
            if(isUsbConnector) {
                curPrinterIp = "usb";
            }

            // A USB printer with no attached device fails at once, before any port is created.
            // printFailed may then move the batch to the backup address.
            if (isUsbConnector && (theGlobalParam.getSprtUsbPrinter() == null)) {
                Log.i(TAG, "espon usb printer is not connected");
                printFailed(context.getResources().getString(R.string.print_failed_usb_printer_not_connected));
                return;
            }
        }

        // printerIP is passed even for backup jobs; ConnectPrinter swaps in backupIp itself when
        // isBackup is true.
        ConnectPrinter(printerIP, printerDutyList, backupIp, isBackup);
    }

    /**
     * Handles a connection or printer error. The first failure on the main printer, when a backup
     * address exists and the batch is not a bill (id -1), marks the duties with status 2 and
     * increments their failed counts, and nothing is shown to the user. Any other failure marks
     * status 5 and shows the connect-failed message. The printer's IP status is cleared in both
     * cases.
     */
    private void printFailed(String message) {

        Log.i(TAG, "printFailed");
        Log.i(TAG, "printFailTime:" + printFailTime
                + ";printerIP:" + printerIP + ";backupIp:" + backupIp);
        theGlobalParam.setLsPrintStatusByIP(curPrinterIp, false);

        if ((printFailTime == 0) && (!isBackup) && (backupIp != null) && (!backupIp.isEmpty()) && (!isPrintBill)) {
            Log.i(TAG, "切換到備用打印機");
            updatePrintStatus(printerDutyList, 2, true);
            printFailTime++;
        } else {
            Log.i(TAG, "连接失败，停止打印当前任务。");
            updatePrintStatus(printerDutyList, 5, true);
            theGlobalParam.showPrinterConnectFailed(curPrinter.getPrinter_id(), message, context);
        }
    }

    /**
     * Unconditional failure path: it never tries the backup and always marks the batch with status
     * 5 and shows the message.
     */
    private void showPrintFailedMsg(String message) {
        Log.i(TAG, "showPrintFailedMsg");
        theGlobalParam.setLsPrintStatusByIP(curPrinterIp, false);
        updatePrintStatus(printerDutyList, 5, true);
        theGlobalParam.showPrinterConnectFailed(curPrinter.getPrinter_id(), message, context);
    }

    /**
     * Builds a comma-separated id string and updates every duty with one database call. For
     * example, ids 7, 8 and 9 give "7,8,9". With isFailed true it also raises failed_time by one
     * on each duty object in memory. An empty list leaves ids empty, so nothing is written.
     */
    public void updatePrintStatus(java.util.List<PrintDutyData> printerDutyList, int status, boolean isFailed){
        int printDutySize = printerDutyList.size();
        int index = 0;
        String ids = "";

        for(PrintDutyData printDutyData : printerDutyList) {
            index++;
            ids += printDutyData.getId();

            // The flag is overwritten on each pass, so only the last duty's id decides its final
            // value.
            if(printDutyData.getId() == -1){
                isPrintBill =  true;
            }else{
                isPrintBill = false;
            }

            // The comma is added after every id except the last, so the string has no trailing
            // separator.
            if(index < printDutySize){
                ids +=   ",";
            }

            if(isFailed) {
                int failed_time = printDutyData.getFailed_time();
                failed_time ++;
                printDutyData.setFailed_time(failed_time);
            }
        }

        if(!ids.isEmpty()) {
            Log.i(TAG, "ids:"+ids+";printDutySize:"+printDutySize);
            dbManager.updatePrintStatus(ids, status, isFailed);
        }
    }

    /**
     * Opens a USB port only for a non-backup job on a USB printer; every other case opens a
     * WiFiPort. A backup job for a USB printer therefore goes to backupIp over the network. On a
     * successful open it prints the batch, otherwise it reports failure with a "-1" suffix.
     */
    public void ConnectPrinter(final String devicesAddress, java.util.List<PrintDutyData> PrintDutyList, String backupIp, boolean isBackup) {
        Log.i(TAG, "ConnectPrinter:" + devicesAddress);

        String printerIp = devicesAddress;

        if(isBackup) {
            printerIp = backupIp;
        }

        BasePrinterPort myPrinterPortTmp;

        if (!isBackup && curPrinter.getConnector().equalsIgnoreCase("usb")) {
            Log.i(TAG, "usb printer");
            UsbDevice usbDevice = theGlobalParam.getSprtUsbPrinter();

            if (usbDevice == null) {
                Log.i(TAG, "没有连接打印机，终止打印");
                printFailed(context.getResources().getString(R.string.print_failed_usb_printer_null));
                return;
            }

            myPrinterPortTmp = new USBPort(context, usbDevice, null);
        } else {
            // 9100 is the standard raw TCP printing port.
            myPrinterPortTmp = new WiFiPort(printerIp, 9100, null);
        }

        BasePrinterPort myPrinterPort = myPrinterPortTmp;

        // open() reports success as a boolean, so a failed connection takes the printFailed branch
        // below.
        boolean isConnected = myPrinterPort.open();
        Log.i(TAG, "isConnected:" + isConnected);

        if (isConnected)
            doPrintDuty(PrintDutyList, myPrinterPort, devicesAddress, backupIp);
        else {
            printFailed(context.getResources().getString(R.string.print_failed_printer_not_connected) + "-1");
        }
    }

    /**
     * Prints the duties through the opened port and always closes that port before reporting the
     * result. The main printer skips the pre-print status check. Duties whose failed count is
     * already above zero are skipped. A bad printing status after any duty stops the rest of the
     * batch.
     */
    public void doPrintDuty(java.util.List<PrintDutyData> PrintDutyList, BasePrinterPort myPrinterPort, String printerIP, String backupIP) {

        if (PrintDutyList == null)
            return;

        PrintUtilsNew printUtilsNew = new PrintUtilsNew(context, curPrinter);
        Log.i(TAG, "doPrint:" + PrintDutyList.size());

        if (myPrinterPort != null) {
            // The status wrapper shares the port that the print helpers write to.
            PrinterSDK printerSDK = new PrinterSDK(myPrinterPort);

            // Stays 0 when the status check is skipped, which lets the main printer go straight to
            // printing.
            int curStatus = 0;

            boolean checkMainPrinter = false;

            Printer mainPrinter = theGlobalParam.getMainPrinter();

            if(mainPrinter != null){
                if(mainPrinter.getPrinter_id() == curPrinterId)
                    checkMainPrinter = true;
            }

            Log.i(TAG, "checkMainPrinter:"+checkMainPrinter);

            if(!checkMainPrinter) {
                // Up to two status reads: the first at once, the second after (1+1)*1000 = 2000
                // ms. The loop leaves early once a read returns 0. An exception is logged and the
                // loop goes on to the next attempt.
                for (int checkTime = 0; checkTime < 2; checkTime++) {
                    Log.i(TAG, "第"+checkTime+"次检查打印状态");
                    try {

                        if(checkTime > 0) {
                            int checkSleepTime = (checkTime+1)*1000;// when failed, wait longer before checking again
                            Thread.sleep(checkSleepTime);
                        }

                        curStatus = printerSDK.getCurrentStatus();
                        Log.i(TAG, "getCurrentStatus:" + curStatus);

                        if (curStatus == 0)
                            break;

                    } catch (Exception e) {
                        Log.i(TAG, "检查状态错误");
                        e.printStackTrace();
                    }
                }

                Log.i(TAG, "getCurrentStatus2:" + curStatus);
            }

            // Any non-zero status closes the port and reports failure, with the status code
            // appended to the message.
            if (curStatus != 0) {
                myPrinterPort.close();
                printFailed(context.getResources().getString(R.string.print_failed_printer_error) + curStatus);
                return;
            }

            // Collects duties that failed the post-print check; only a non-empty list lets the
            // final failure take the backup path.
            java.util.List<PrintDutyData> failedList = new ArrayList<PrintDutyData>();
            int checkPrintStatusTime = 1000;
            boolean isRaste, is_retry, print_success;
            print_success = false;
            PrinterDuty printerDuty;
            Printer curPrinter;
            int printerId, is_label;

            // Each duty looks up its own printer for its type, label flag and label size. A local
            // curPrinter hides the field inside this loop, while the port stays the one opened for
            // the batch.
            for (PrintDutyData printDutyData : PrintDutyList) {
                printerId = printDutyData.getPrinter();
                curPrinter = theGlobalParam.GetPirnterById(printerId);
                // Printer type "Raster", in any case, selects raster output in the print helpers.
                isRaste = curPrinter.getPrinter_type().equalsIgnoreCase("Raster");
                is_label = curPrinter.getIs_label();
                printerDuty = (PrinterDuty) JsonUtils.fromJson(printDutyData.getPrint_duty(), new TypeToken<PrinterDuty>() {
                }.getType());
                is_retry = false;

                Log.i(TAG, "printerDutyData failed time:" + printDutyData.getFailed_time());

                // Skips duties that have already failed, including those whose counts printFailed
                // or the paper check below raised.
                if (printDutyData.getFailed_time() > 0) {
                    continue;
                }

                // Left true for every type except opencash, so the post-print status wait runs
                // after every other duty on a non-label printer.
                boolean checkPrinterStatus = true;

                switch (printerDuty.getPrint_type()) {
                    case "order":
                        String order_code = "";
                        if(printerDuty.getOrder_code() != null) {
                            order_code = printerDuty.getOrder_code();
                        }

                        Log.i(TAG, "order_code:" + order_code);
                        Log.i(TAG, "is_label:" + is_label);

                        // Label printers print orders with their configured label width and height
                        // and ignore the print type settings.
                        if (is_label == 1) {
                            int label_width = curPrinter.getLabel_width();
                            int label_height = curPrinter.getLabel_height();

                            Log.i(TAG, "label_width:" + label_width + ";label_height:" + label_height);

                            PrintUtilsNew.printSplitKitchenMessageLabel(tmpresource, printerDuty.isIsquick(), printerDuty.getTable(), printerDuty.getStaff(),
                                    printerDuty.getJarr(), myPrinterPort, 0, 0, order_code, is_retry, label_width, label_height, theGlobalParam.getUiSet());
                        } else {
                            Log.i(TAG, "printtype0:" + printtype);

                            // Print type rules: a negative type on the duty falls back to the
                            // instance printtype, and quick orders always use print_type_quick.
                            // For example, duty type -1 with instance printtype 2 gives 2; a quick
                            // order with print_type_quick 0 gives 0.
                            int printtype_duty = printerDuty.getPrinttype();
                            Log.i(TAG, "printtype_duty:" + printtype_duty);

                            if (printtype_duty < 0)
                                printtype_duty = printtype;

                            Log.i(TAG, "isQuick:" + printerDuty.isIsquick());

                            if (printerDuty.isIsquick()) {
                                printtype_duty = theGlobalParam.getUiSet().getPrint_type_quick();
                                Log.i(TAG, "getPrint_type_quick:" + printtype_duty);
                            }

                            //for multi language
                            if (theGlobalParam.getUiSet().getPrint_multiple_lang() == 1) {//打印多国语言菜单
                                printUtilsNew.printKitchenMessage(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(), printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(),
                                        myPrinterPort, isRaste, printtype_duty, printbackup, totalfont, printfontsize, powerby_text,order_code, is_retry, theGlobalParam.getUiSet());
                            } else {

                                // With multi-language printing off and instance printtype 1, any
                                // non-negative type on the duty wins, even over the quick-order
                                // type. For example, duty type 2 on a quick order with quick type
                                // 0 prints with type 2.
                                if (printtype == 1) {
                                    int printtype1 = printerDuty.getPrinttype();
                                    Log.i(TAG, "printtype1:" + printtype1+";printtype:"+printtype);

                                    if(printtype1 > -1)
                                        printtype_duty = printtype1;
                                }

                                // Kitchen format 0 selects printKitchenMessage1; every other value
                                // selects printKitchenMessage3.
                                if (theGlobalParam.getUiSet().getKitchen_print_format() == 0) {
                                    printUtilsNew.printKitchenMessage1(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(), printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(),
                                            myPrinterPort, isRaste, printtype_duty, printbackup, totalfont, printfontsize, powerby_text, order_code, is_retry, theGlobalParam.getUiSet());
                                } else {
                                    printUtilsNew.printKitchenMessage3(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(), printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(),
                                            myPrinterPort, isRaste, printtype_duty, printbackup, totalfont, printfontsize, powerby_text, order_code, is_retry, theGlobalParam.getUiSet());
                                }
                            }
                        }
                        break;
                    case "opencash":
                        Log.i(TAG, "openCashDrawer:opencash");
                        // Opening the cash drawer prints nothing, so no printing status is read
                        // afterwards.
                        checkPrinterStatus = false;
                        PrintUtilsNew.openCashBox(myPrinterPort, printerDuty.getCashfoot());
                        break;
                    case "saleData":
                        Log.i(TAG, "print saleData");

                        // Content is rows split on "=", each row being "title|value". For example,
                        // "Total|120=Cash|80" gives titles [Total, Cash] and values [120, 80].
                        // Because split drops trailing empty fields, "Tips|" gives one part, and
                        // the value becomes "".
                        String content = printerDuty.getM_content();
                        String[] arr = content.split("=");
                        java.util.List<String> titlels = new ArrayList<>();
                        java.util.List<String> valuels = new ArrayList<>();

                        for (String tmp : arr) {
                            String[] arr2 = tmp.split("\\|");
                            titlels.add(arr2[0]);
                            if (arr2.length > 1) {
                                valuels.add(arr2[1]);
                            }else{
                                valuels.add("");
                            }
                        }

                        Log.i(TAG, "printerservice::" + theGlobalParam.getMycompany().getName());
                        PrintUtilsNew.printTable(titlels, valuels, myPrinterPort, theGlobalParam.getMycompany().getName(), isRaste);
                        break;
                    case "incomeData":
                        Log.i(TAG, "打印收支记录");
                        String content2 = printerDuty.getM_content();
                        String[] arr21 = content2.split("=");
                        java.util.List<String> titlels2 = new ArrayList<>();
                        java.util.List<String> valuels2 = new ArrayList<>();
                        java.util.List<String> cols3 = new ArrayList<>();
                        java.util.List<String> cols4 = new ArrayList<>();

                        // The -1 limit keeps trailing empty fields, so every row must have at
                        // least four "|"-separated fields or the index reads throw. For example,
                        // "Rent|100||note" gives ["Rent", "100", "", "note"].
                        for (String tmp : arr21) {
                            String[] arr2 = tmp.split("\\|", -1);
                            Log.i(TAG, "tmp:" + tmp + ";arr2:" + arr2.length);
                            titlels2.add(arr2[0]);
                            valuels2.add(arr2[1]);
                            cols3.add(arr2[2]);
                            cols4.add(arr2[3]);
                        }

                        Log.i(TAG, "printerservice::" + theGlobalParam.getMycompany().getName());
                        PrintUtilsNew.printTable2(titlels2, valuels2, cols3, cols4, myPrinterPort, theGlobalParam.getMycompany().getName(), isRaste);
                        break;
                    case "categoryData":
                        Log.i(TAG, "print categoryData");

                        String content22 = printerDuty.getM_content();
                        // Parsed the same way as saleData, but printed through the two-column
                        // printTable2 overload.
                        String[] arr22 = content22.split("=");
                        java.util.List<String> titlels21 = new ArrayList<>();
                        java.util.List<String> valuels21 = new ArrayList<>();

                        for (String tmp : arr22) {
                            String[] arr2 = tmp.split("\\|");
                            titlels21.add(arr2[0]);
                            if (arr2.length > 1) {
                                valuels21.add(arr2[1]);
                            }else{
                                valuels21.add("");
                            }
                        }

                        Log.i(TAG, "printerservice::" + theGlobalParam.getMycompany().getName());
                        PrintUtilsNew.printTable2(titlels21, valuels21, myPrinterPort, theGlobalParam.getMycompany().getName(), isRaste);
                        break;
                    case "cancelBill":
                        Log.i("PHPDB", "打印取消訂單的通知。");
                        PrintUtilsNew.printText4(printerDuty.getM_content(), tmpresource.getString(R.string.canclebillStr), myPrinterPort, powerby_text);
                        break;
                    case "code":
                        Log.i("PHPDB", "print code here.");
                        PrintUtilsNew.printText5(tmpresource, printerDuty.getM_content(), printerDuty.getM_print_time(), myPrinterPort, printfontsize, powerby_text);
                        break;
                    case "ordercode":
                        Log.i("PHPDB", "print ordercode here.");
                        PrintUtilsNew.printOrderCode(tmpresource, printerDuty.getTable(), printerDuty.getM_content(), myPrinterPort);
                        break;
                    case "ordergroup":
                        Log.i(TAG, "print ordergroup.table_name:"+printerDuty.getTable());
                        PrintUtilsNew.printOrderGroupMessage(tmpresource, printerDuty.getTable(), printerDuty.getStaff(), printerDuty.getJarr(),
                                myPrinterPort, totalfont, isRaste, printerDuty.getM_print_time(), printerDuty.getOrdergroup(), printerDuty.getJobj(), isRaste);
                        break;
                    case "bill":
                        Log.i(TAG, "send bill to printer");

                        // A table print size below 1 is raised to 1, so the bill helper gets at
                        // least 1.
                        int table_print_size = theGlobalParam.getUiSet().getTable_print_size();

                        if(table_print_size < 1)
                            table_print_size = 1;

                        Log.i(TAG, "table_print_size:"+table_print_size);
                        Company company = theGlobalParam.getMycompany();

                        // When the company is not cached in the application object, it is read
                        // from the database in the current system language.
                        if(null == company){
                            company = dbview.queryCompany(theGlobalParam.getSystemLanguage());
                        }

                        PrintUtilsNew.printBillMessage(tmpresource, printerDuty.getJarr(), printerDuty.getJobj(), myPrinterPort, isRaste,
                                printerDuty.getPrintnumber(), printtax, servicecharge, totalfont, theGlobalParam.getUiSet().getQueue(), powerby_text, table_print_size, theGlobalParam.getUiSet(), company);
                        break;
                    case "takeaway":
                        Log.i(TAG, "print takeaway order");
                        // The takeaway setting is kept in a local value, so later "order" duties
                        // with a negative type in the same instance still use the configured
                        // printtype.
                        int printtype_takeaway = theGlobalParam.getUiSet().getPrint_type_takeaway();
                        Log.i(TAG, "getPrint_type_takeaway:" + printtype_takeaway);

                        if (theGlobalParam.getUiSet().getPrint_multiple_lang() == 1) {
                            printUtilsNew.printTakeawayKitchenMessage(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(),
                                    printerDuty.getStaff(), printerDuty.getPersonNumber(), printerDuty.getJarr(), myPrinterPort, isRaste, printtype_takeaway, printbackup, totalfont,
                                    printfontsize, printerDuty.getTakeorder(), powerby_text, is_retry, printerDuty.getTakeawayTel(), theGlobalParam.getUiSet());
                        } else {
                            printUtilsNew.printTakeawayKitchenMessage1(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(), printerDuty.getStaff(),
                                    printerDuty.getPersonNumber(), printerDuty.getJarr(), myPrinterPort, isRaste, printtype_takeaway, printbackup, totalfont, printfontsize, printerDuty.getTakeorder(),
                                    powerby_text, is_retry, printerDuty.getTakeawayTel(), theGlobalParam.getUiSet());
                        }
                        break;
                    default:
                        Log.i("PHPDB", "print other info here.");
                        PrintUtilsNew.printText3(printerDuty.getM_content(), printerDuty.getM_print_time(), myPrinterPort, powerby_text);
                }

                Log.i(TAG, "is_label:"+is_label);

                // Label printers count as a success at once, with no printing status read.
                if (is_label != 1){
                    print_success = true;
                    // print_success is reset to true for each printed duty, so after the loop it
                    // reflects the last duty handled. If every duty was skipped, it stays false
                    // and the batch is reported as failed.
                    if (checkPrinterStatus) {
                        try {
                            // Sleeps 2000 ms, then reads the printing status with a 1000 ms
                            // argument, so a non-label duty takes at least two seconds.
                            int checkSleepTime = 2000;
                            Thread.sleep(checkSleepTime);// wait before reading the printing status
                            int printStatus = printerSDK.getPrintingStatus(checkPrintStatusTime);

                            Log.i(TAG, "checkSleepTime:" + checkSleepTime + "=>check printer printStatus:" + printStatus);

                            // Statuses above -3 count as still printing. Any value of -3 or lower
                            // marks this duty as failed.
                            if (printStatus > -3) {
                                Log.i(TAG, "printing");
                            } else {
                                Log.i(TAG, "print error");
                                Log.i(TAG, "缺纸，切换到备用打印机打印。");
                                // The raised count is saved with status 1 right away, so this duty
                                // is skipped in any later pass over the same objects.
                                printDutyData.setFailed_time( printDutyData.getFailed_time() + 1);
                                dbManager.updatePrintStatus(printDutyData.getId(),1, printDutyData.getFailed_time());
                                failedList.add(printDutyData);
                                print_success = false;
                                // stop printing the remaining duties
                                break;
                            }
                        } catch (Exception e) {
                            Log.i(TAG, "检查状态错误");
                            e.printStackTrace();
                        }
                    }
                }else{
                    print_success = true;
                }
            }

            Log.i(TAG, "close printer");
            // The port is closed on both the success and failure paths before the result is
            // reported.
            myPrinterPort.close();

            Log.i(TAG, "check print_success:" + print_success);

            // On success only the IP status flag is cleared; the database status of the duties is
            // not changed here.
            if (print_success) {
                Log.i(TAG, "print success");
                theGlobalParam.setLsPrintStatusByIP(curPrinterIp, false);
            } else {
                Log.i(TAG, "print failed");
                // The backup path is offered only when a duty failed the printing check and a
                // backup address is set. printFailed then decides, from printFailTime, isBackup
                // and isPrintBill, whether it actually switches.
                if (failedList.size() > 0 && backupIP != null && !backupIP.isEmpty()) {
                    Log.i(TAG, "缺纸的，需要切换到备用打印机:" + failedList.size());
                    printFailed(context.getResources().getString(R.string.print_failed_printer_paper_out));
                } else {
                    Log.i(TAG, "show print failed");
                    // All other failures, including a batch where every duty was skipped, go
                    // straight to the final failure message.
                    showPrintFailedMsg(context.getResources().getString(R.string.print_failed_message) + "-1");
                }
            }

        } else {
            Log.i(TAG, "myPrinterPort is null");
            printFailed(context.getResources().getString(R.string.print_failed_printer_error) + "-1");
        }
    }
}
