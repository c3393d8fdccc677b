/*
 * Drains a list of print duties to network printers on port 9100, one duty at a time. doPrint
 * picks each duty's printer and connects through checkPrinterConnect and connectPrinter, falling
 * back once to the printer's backup address. It then checks the printer status, hands the duty to
 * doPrintDuty for formatting, and polls until the printer reports completion; when updateStatus is
 * set, the outcome is written through DBManager. The shared state is the static mPrinter and the
 * volatile isConnected flag: connectPrinter sets the flag from a background thread, and
 * closePrinter clears both. doPrintDuty picks a PrintUtils routine from the parsed duty's
 * print_type and m_printway fields.
 */
package com.pelmeria.zenneria.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelmeria.printsample.PrintUtils;
import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.zenneria.R;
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

/**
 * Sends queued print duties to network printers. The connection in mPrinter and the isConnected
 * flag are reused across consecutive duties for the same printer in one doPrint call.
 */
public class PrintUtil6
{
    private String TAG = "PrintUtil6";
    private DBManager dbManager;

    private Context context;
    GlobalParam theGlobalParam;
    /**
     * Address the next connectPrinter call dials; doPrint sets it to the main address for each
     * duty and swaps in the backup address on fallback.
     */
    private String printerIP;

    DBView dbview;
    private int totalfont;
    private int printfontsize;
    private int servicecharge;
    Resources tmpresource;

    /**
     * Being static, this connection is shared by every PrintUtil6 instance, while isConnected
     * belongs to each instance.
     */
    private static PrinterInstance mPrinter;
    /**
     * Written by the thread started in connectPrinter and read by the polling loop in
     * checkPrinterConnect; volatile makes that write visible across the two threads.
     */
    private volatile boolean isConnected;
    private String printer_ip;
    private String powerby_text="";
    private int printtype=0;
    private int printtax=0;
    private int printbackup=0;
    private int waitTime=0;
    /**
     * This value doubles on each failed status poll and is restored after each duty's polling, so
     * every duty starts polling with the configured value.
     */
    private int timeout=2000;
    public PrintUtil6(Context context)
    {
        Log.i(TAG, "Init PrintUtil6");
        this.context=context;
        dbview=DBView.getInstance(context);
        dbManager = DBManager.getInstance(context);

        theGlobalParam=(GlobalParam)context.getApplicationContext();
        tmpresource = context.getResources();

        // With no Uiset row, the settings keep their field defaults: zeros, an empty powered-by
        // text and a 2000 ms timeout.
        Uiset us=dbview.queryUiset();
        if(us!=null){
            totalfont=us.getTotalFont();
            printfontsize=us.getPrintfontsize();
            servicecharge=us.getServicecharge();
            printtax=us.getPrinttax();
            powerby_text=us.getPowerby_text();
            printtype=us.getPrinttype();
            printbackup=us.getPrintbackup();

            if(us.getPrint_multiple_lang()==1){
                timeout=2000;
            }else{
                timeout=2000;
            }
        }
        Log.i(TAG, "totalfont:" + totalfont + ";printfontsize:" + printfontsize + ";servicecharge:" + servicecharge + ";printtax:" + printtax + ";powerby_text:" + powerby_text + ";printtype:" + printtype);
    }

    /**
     * Prints each duty in list order and, when updateStatus is true, records each result with a
     * status and a failed count.
     */
    public void doPrint(List<PrintDutyData> printerDutyList, boolean updateStatus){
        Log.i(TAG, "doPrint");

        int printerId=0;

        // The device-order-print flag stays true for the whole run and is cleared only after the
        // loop.
        theGlobalParam.setIsDeviceOrderPrint(true);
        if(printerDutyList!=null && printerDutyList.size()>0){
           for (PrintDutyData printDuty : printerDutyList)
            {
                if (updateStatus && printDuty != null)
                {
                    // Status 1 is written before any attempt. The null-printer break below writes
                    // nothing further, so the row keeps this value on that path.
                    dbManager.updatePrintStatus(printDuty.getId(), 1, printDuty.getFailed_time());
                }

                Log.i(TAG, "doPrint:执行打印操作；");

                if(printDuty == null)
                {
                    continue;
                }
                // A connection left open by the previous duty is kept only when this duty targets
                // the same printer; otherwise it is closed so checkPrinterConnect dials the new
                // address.
                if (this.isConnected && printDuty.getPrinter() != printerId)
                {
                    this.closePrinter();
                }
                printerId = printDuty.getPrinter();
                Printer curPrinter=null;
                curPrinter = theGlobalParam.GetPirnterById(printerId);
                if(curPrinter==null){
                    Log.i(TAG,"curPrinter is null");
                    continue;
                }
                printerIP=curPrinter.getPrinter_ip();
                // printTimes counts passes of the loop below, including the pass that switches to
                // the backup address. printFailedTime starts at 0 and rises only just before a
                // failure break, so a failure writes 1 and a success writes 0.
                int printTimes = 0;
                int printFailedTime = 0;
                boolean isSuccessPrint = false;
                boolean isBackupPrinter = false;
                while (true)
                {
                    printTimes++;
                    isSuccessPrint = this.checkPrinterConnect(printerId);
                    if (!isSuccessPrint)
                    {
                        if (isBackupPrinter)
                        {
                            Log.i(TAG, "打印机连接失败，程序中断。");
                            printFailedTime++;
                            if (updateStatus)
                            {
                                dbManager.updatePrintStatus(printDuty.getId(), 0, printFailedTime);
                            }
                            break;
                        }
                        // fall back to the backup printer once
                        Log.i(TAG, "启用后备打印机");
                        // Only one switch happens per duty, because isBackupPrinter is set here
                        // and a second connect failure breaks above; any "TCP:" prefix on the
                        // backup value is stripped.
                        printerIP = curPrinter.getBackup_ip();
                        printerIP = printerIP.replace("TCP:", "");
                        isBackupPrinter = true;
                        // Clearing isConnected and mPrinter makes the next pass reconnect to the
                        // backup address; a connect thread still running for the old instance sees
                        // it replaced and leaves the flag alone.
                        this.closePrinter();
                        mPrinter =null;
                        Log.i(TAG, "getBackup_ip:" + printerIP + ";isBackupPrinter:" + isBackupPrinter);
                        continue;
                    }
                    // Breaking here ends the duty without writing any further status.
                    if(mPrinter==null) {
                        Log.i(TAG, "mPrinter is null ,break");
                        break;
                    }
                    int printerStatus = mPrinter.getCurrentStatus();
                    Log.i(TAG, "printer status:" + printerStatus);
                    // A non-zero status closes the connection so the next pass reconnects,
                    // possibly to the backup address; once printTimes passes 5 the duty is marked
                    // failed instead.
                    if (printerStatus != 0)
                    {
                        Log.i(TAG, "打印机不能正常打印，重新连接打印机。");
                        if (printTimes > 5)
                        {
                            printFailedTime++;
                            if (updateStatus)
                            {
                                dbManager.updatePrintStatus(printDuty.getId(), 0, printFailedTime);
                            }
                            break;
                        }
                        this.closePrinter();
                        isConnected = false;
                        continue;
                    }
                    boolean isRaste = false;
                    String printerType = curPrinter.getPrinter_type();
                    // Only a printer type equal to "Raster", ignoring case, selects raster output.
                    isRaste = printerType.equalsIgnoreCase("Raster");

                    this.doPrintDuty(printDuty, isRaste, mPrinter);

                    Log.i(TAG, "sleep start");
                    try{
                        Thread.sleep(1000);
                    }catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, "sleep end");
                    waitTime=0;
                    int retryTime = 0;
                    // Polling tries up to five times and doubles the timeout after each miss:
                    // starting from 2000 ms the waits are 2000, 4000, 8000, 16000 and 32000 ms,
                    // about a minute in all.
                    int baseTimeout = this.timeout;
                    int ret;
                    boolean isPrinted = false;
                    do {
                        ret = mPrinter.getPrintingStatus(this.timeout);
                        Log.i(TAG, "getPrintingStatus ret:" + ret + ";timeout:" + this.timeout);
                        if (ret == 0)
                        {
                            Log.i(TAG, "打印完成，继续下个打印任务。");
                            isPrinted = true;
                            break;
                        }else{
                            retryTime++;
                            this.timeout*=2;
                            Log.i(TAG, "继续探测打印任务，sleep:" + retryTime+";timeout:"+this.timeout);
                        }
                    }while(retryTime<5);
                    this.timeout = baseTimeout;
                    Log.i(TAG, "isPrinted:" + isPrinted + ";printTimes:" + printTimes);
                    if (isPrinted)
                    {
                        Log.i(TAG, "完成打印");
                        if (updateStatus)
                        {
                            dbManager.updatePrintStatus(printDuty.getId(), 1, printFailedTime);
                        }
                        break;
                    }
                    Log.i(TAG, "打印失败");
                    // With printTimes at 5 or less the loop runs again; isConnected is still true,
                    // so checkPrinterConnect returns at once and the same duty is sent again on
                    // the open connection.
                    if (printTimes > 5)
                    {
                        Log.i(TAG, "超过5次，终止打印");
                        printFailedTime++;
                        if (updateStatus)
                        {
                            dbManager.updatePrintStatus(printDuty.getId(), 0, printFailedTime);
                        }
                        break;
                    }
                }

            }
        }

        // Whatever connection the last duty used is closed once the list is done.
        theGlobalParam.setIsDeviceOrderPrint(false);
        this.closePrinter();
    }

    /**
     * Returns true at once when isConnected is set, without testing the link. Otherwise it starts
     * an asynchronous connect, waits 500 ms, then checks the flag up to six times, sleeping 500,
     * 1000, 1500, 2000, 2500 and 3000 ms after each miss. A printer that never connects therefore
     * costs about 11 seconds before false is returned. printerId is used only in logging; the
     * address comes from printerIP.
     */
    public boolean checkPrinterConnect(int printerId)
    {
        int sleepTime;
        int waitTimes;
        boolean checkPrinter;
        Log.i(TAG, "checkPrinterConnect："+printerIP+";printerId:"+printerId);
        Log.i(TAG,"mPrinter:"+(mPrinter==null?"null":"not null"));

        Log.i(TAG, "checkPrinterConnect printer_ip:"+printer_ip+";"+printerIP+";isConnected:"+isConnected);
        if (!this.isConnected)
        {
            this.connectPrinter(printerId);
            try{
                Thread.sleep(500);
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
            waitTimes = 0;
            do
            {
                waitTimes++;
                Log.i(TAG, "打印机的连接状态：" + this.isConnected + ";waitTimes:" + waitTimes);
                if (this.isConnected)
                {
                    Log.i(TAG, "已经连接打印机，则开始进行下面的打印流程");
                    return true;
                }
                sleepTime = waitTimes * 500;
                Log.i(TAG, "sleepTime:" + sleepTime);
                try{
                    Thread.sleep(sleepTime);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // checkPrinter is assigned only here, so a loop that ends without seeing the flag
                // returns false; the last 3000 ms sleep is followed by no further check.
                checkPrinter = false;
            }while(waitTimes < 6);
            return checkPrinter;
        }
        return true;
    }

    /**
     * Replaces mPrinter with a new instance for printerIP on port 9100 and opens it on a separate
     * thread, so this call returns before the connection exists and callers learn the result only
     * through isConnected.
     */
    public void connectPrinter(int printerId)
    {
        Log.i(TAG, "connectPrinter,IP:"+printerIP);
        mPrinter=null;
        mPrinter = PrinterInstance.getPrinterInstance(printerIP, 9100, null);
        final PrinterInstance connecting = mPrinter;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //connect
                boolean connected=connecting.openConnection();
                // If mPrinter was replaced or cleared while the connection opened, this attempt is
                // stale: its connection is closed and isConnected is left to the newer state.
                if (connecting != mPrinter)
                {
                    if (connected)
                    {
                        connecting.closeConnection();
                    }
                    return;
                }
                if (connected)
                {
                    isConnected = true;
                }
                else{
                    isConnected = false;
                }

                Log.i(TAG,"printerIP:"+printerIP+";connected:"+connected+";isConnected:"+isConnected);
            }
        }).start();
    }

    /**
     * The flag is cleared before the connection is closed; nulling mPrinter is also what marks a
     * still-running connect thread's result as stale.
     */
    public void closePrinter()
    {
        Log.i(TAG, "closePrinter");
        isConnected = false;
        if (mPrinter != null)
        {
            mPrinter.closeConnection();
            mPrinter =null;
        }
    }

    /**
     * Parses the duty's JSON text into a PrinterDuty and routes it to one PrintUtils routine. The
     * tests run in a fixed order: print_type "order" and "ordergroup" first, then m_printway
     * values, with print_type "bill" checked only after takeaway, opencash, saleData, cancelBill,
     * code and ordercode. A bill duty whose m_printway matches one of those earlier values is
     * printed by that branch instead. print_type is compared exactly, while m_printway is compared
     * ignoring case. The mPrinter parameter hides the static field of the same name.
     */
    public void doPrintDuty(PrintDutyData printerDutyData, boolean isRaste, PrinterInstance mPrinter)
    {
        Log.i(TAG,"doPrintDuty");
        if (printerDutyData == null)
        {
            return;
        }
        if ((printerDutyData.getPrint_duty() == null) || (printerDutyData.getPrint_duty().isEmpty())) {
            Log.i(TAG, "error:print_duty data is empty or null.");
            return;
        }

        PrinterDuty printerDuty = (PrinterDuty) JsonUtils.fromJson(printerDutyData.getPrint_duty(), new TypeToken<PrinterDuty>() {}.getType());

        boolean is_retry = false;
        Log.i(TAG, "printerDutyData failed time:" + printerDutyData.getFailed_time());
        // A duty with any earlier failure recorded, failed_time above 0, is printed marked as a
        // retry.
        if (printerDutyData.getFailed_time() > 0)
        {
            is_retry = true;
        }
        String order_code="";

        if (printerDuty.getPrint_type().equals("order"))
        {
            if(mPrinter!=null){

                Log.i(TAG,"print kitchenMessage.table_name:"+printerDuty.getTable());
                if(printerDuty.getOrder_code()!=null) {
                    order_code = printerDuty.getOrder_code();
                }
                Log.i(TAG, "order_code:"+order_code);

                // These settings come from theGlobalParam.getUiSet() at print time, not from the
                // values read in the constructor; in multi-language mode the configured printtype
                // is used and the duty's own printtype is ignored.
                if(theGlobalParam.getUiSet().getPrint_multiple_lang()==1){
                    PrintUtils.printKitchenMessage(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(), printerDuty.getStaff(), printerDuty.getPersonNumber(),printerDuty.getJarr(), mPrinter,isRaste,printtype, printbackup,totalfont,printfontsize,powerby_text,order_code,is_retry);

                }else{
                    // Example: with a configured printtype of 1, a duty printtype of 2 prints with
                    // 2 and a duty value of -1 keeps 1; with any other configured value, the
                    // duty's value is never consulted.
                    int dutyPrinttype=printtype;
                    if(printtype==1){
                        // A duty's own printtype of 0 or more replaces the configured one for
                        // this duty only.
                        int printtype1=printerDuty.getPrinttype();
                        Log.i(TAG, "printtype1:"+printtype1+";printtype:"+printtype);
                        if(printtype1>-1){
                            dutyPrinttype=printtype1;
                        }
                    }
                    // Kitchen format 0 selects printKitchenMessage1; any other value selects
                    // printKitchenMessage3.
                    if(theGlobalParam.getUiSet().getKitchen_print_format()==0){
                        PrintUtils.printKitchenMessage1(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(), printerDuty.getStaff(), printerDuty.getPersonNumber(),printerDuty.getJarr(), mPrinter,isRaste,dutyPrinttype, printbackup,totalfont,printfontsize,powerby_text,order_code,is_retry);
                    }else{
                        PrintUtils.printKitchenMessage3(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(), printerDuty.getStaff(), printerDuty.getPersonNumber(),printerDuty.getJarr(), mPrinter,isRaste,dutyPrinttype, printbackup,totalfont,printfontsize,powerby_text,order_code,is_retry);
                    }
                }
            }else{
                Log.i(TAG,"mPrinter is null@283");
            }

        } else if(printerDuty.getPrint_type().equals("ordergroup")){

            if(mPrinter!=null){
                Log.i(TAG,"print ordergroup.table_name:"+printerDuty.getTable());
                PrintUtils.printOrderGroupMessage(tmpresource, printerDuty.getTable(), printerDuty.getStaff(),printerDuty.getJarr(), mPrinter,totalfont,isRaste,printerDuty.getM_print_time(),printerDuty.getOrdergroup());
            }else{
                Log.i(TAG,"mPrinter is null@283");
            }

        }else if(printerDuty.getM_printway().equalsIgnoreCase("takeaway")){
            Log.i(TAG, "print takeaway order");
            if(theGlobalParam.getUiSet().getPrint_multiple_lang()==1){
                PrintUtils.printTakeawayKitchenMessage(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(), printerDuty.getStaff(), printerDuty.getPersonNumber(),printerDuty.getJarr(), mPrinter,isRaste,printtype, printbackup,totalfont,printfontsize,printerDuty.getTakeorder(), powerby_text, is_retry);
            }else {
                PrintUtils.printTakeawayKitchenMessage1(tmpresource, printerDuty.getCompany(), printerDuty.isIsquick(), printerDuty.getTable(), printerDuty.getStaff(), printerDuty.getPersonNumber(),printerDuty.getJarr(), mPrinter,isRaste,printtype, printbackup,totalfont,printfontsize,printerDuty.getTakeorder(), powerby_text, is_retry);
            }
        } else if(printerDuty.getM_printway().equalsIgnoreCase("opencash")) {
            Log.i(TAG,"opencash");
            PrintUtils.openCashBox(mPrinter,printerDuty.getCashfoot());
        } else if(printerDuty.getM_printway().equalsIgnoreCase("saleData")) {
            Log.i(TAG,"print saleData");
            // Rows are split on "=" and each row on "|" into a title and a value, so
            // "Cash|100=Card|50" yields titles Cash and Card with values 100 and 50; each row
            // needs at least one "|".
            String [] arr=printerDuty.getM_content().split("=");
            List<String> titlels=new ArrayList<String>();
            List<String> valuels=new ArrayList<String>();

            for(String s:arr){
                String [] arr2=s.split("\\|");
                titlels.add(arr2[0]);
                valuels.add(arr2[1]);
            }

            Log.i(TAG,"printerservice::"+theGlobalParam.getMycompany().getName());
            PrintUtils.printTable(titlels,valuels, mPrinter,theGlobalParam.getMycompany().getName(),isRaste);

        }else if(printerDuty.getM_printway().equalsIgnoreCase("cancelBill")) {
            Log.i("PHPDB", "打印取消訂單的通知。");
            PrintUtils.printText4(printerDuty.getM_content(),tmpresource.getString(R.string.canclebillStr),mPrinter,powerby_text);

        }else if(printerDuty.getM_printway().equalsIgnoreCase("code")) {
            Log.i("PHPDB", "print code here.");
            PrintUtils.printText5(tmpresource,printerDuty.getM_content(),printerDuty.getM_print_time(),mPrinter,printfontsize, powerby_text);

        }else if(printerDuty.getM_printway().equalsIgnoreCase("ordercode")) {
            Log.i("PHPDB", "print ordercode here.");
            PrintUtils.printOrderCode(tmpresource,printerDuty.getTable(), printerDuty.getM_content(), mPrinter);

        } else if(printerDuty.getPrint_type().equals("bill")) {
            Log.i(TAG,"send bill to printer");
            int table_print_size=theGlobalParam.getUiSet().getTable_print_size();
            // The size is clamped to at least 1, so a stored 0 or a negative value prints with
            // size 1.
            if(table_print_size<1){
                table_print_size=1;
            }
            Log.i(TAG,"table_print_size:"+ table_print_size);
            if(mPrinter!=null){
                PrintUtils.printBillMessage(tmpresource,printerDuty.getJarr(), printerDuty.getJobj(), mPrinter, isRaste, printerDuty.getPrintnumber(),printtax,servicecharge,totalfont,theGlobalParam.getUiSet().getQueue(),powerby_text,table_print_size,theGlobalParam.getUiSet());
            }else{
                Log.i(TAG,"mPrinter is null@304");
            }
        } else if(printerDuty.getM_printway().equalsIgnoreCase("incomeData")) {
            Log.i(TAG,"打印收支记录");
            // each "="-separated row holds four "|"-separated columns
            String [] arr=printerDuty.getM_content().split("=");
            List<String> titlels=new ArrayList<String>();
            List<String> valuels=new ArrayList<String>();
            List<String> cols3=new ArrayList<String>();
            List<String> cols4=new ArrayList<String>();
            for(String tmp:arr){
                // The limit of -1 keeps trailing empty columns, so "Rent|100||" still gives four
                // entries, the last two empty; without it, split would drop them.
                String [] arr2=tmp.split("\\|", -1);
                Log.i(TAG, "tmp:"+tmp+";arr2:"+arr2.length);
                titlels.add(arr2[0]);
                valuels.add(arr2[1]);
                cols3.add(arr2[2]);
                cols4.add(arr2[3]);
            }

            Log.i(TAG,"printerservice::"+theGlobalParam.getMycompany().getName());
            PrintUtils.printTable2(titlels,valuels,cols3,cols4, mPrinter,theGlobalParam.getMycompany().getName(),isRaste);
        }else{
            // A duty matching no earlier branch is printed as plain text with its print time.
            Log.i("PHPDB", "print other info here.");
            PrintUtils.printText3(printerDuty.getM_content(),printerDuty.getM_print_time(),mPrinter,powerby_text);
        }
    }
}
