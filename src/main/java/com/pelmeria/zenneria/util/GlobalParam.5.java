package com.pelmeria.zenneria.util;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.MD5Util;
import com.zenneria.model.CashLevel;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Payment;
import com.zenneria.model.Printer;
import com.zenneria.model.Serialnumber;
import com.zenneria.model.Table;
import com.zenneria.model.Uiset;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.branedor.Device;
import net.branedor.Display;
import net.branedor.Kds;
import net.branedor.MenuOrder;
import net.branedor.OrderElem;
import net.branedor.Waiter;
import net.branedor.WindowShow;

/**
 * Process-wide Application object that holds shared state: tables, printers, UI settings, cash
 * levels, payments and the maps of connected devices. The database singletons are obtained through
 * sContext.
 */
public class GlobalParam extends Application {
    private static Context sContext;
    private List<Table> lsTableInfo;
    private List<Printer> lsPrinter;
    private List<String> lsPrintStatusIP;
    private Printer mainPrinter;
    //chosed dish
    private Dish choosedDish;

    //懶人
    private int lazycount;
    private boolean bshowSafty;
    private Uiset uiSet;
    private String serverurl;

    //cashlevel
    private CashLevel cashLevel;

    //付款方式
    private List<Payment> lsPayment;

    //服务端
    private Map<String , Device> deviceList = Collections.synchronizedMap(new HashMap<String, Device>());
    private Map<String , Kds> kdsList = Collections.synchronizedMap(new HashMap<String, Kds>());
    private Map<String , MenuOrder> menuorderList = Collections.synchronizedMap(new HashMap<String, MenuOrder>());
    private Map<String , Waiter> waiterList = Collections.synchronizedMap(new HashMap<String, Waiter>());
    private Map<String , Printer> prnList = Collections.synchronizedMap(new HashMap<String, Printer>());
    private Map<String , OrderElem> odeList = Collections.synchronizedMap(new HashMap<String, OrderElem>());
    private Map<String , WindowShow> wshowList = Collections.synchronizedMap(new HashMap<String, WindowShow>());
    private Map<String , Display> displayList = Collections.synchronizedMap(new HashMap<String, Display>());

    //正在修改中的order
    private OrderPay modifyOrderPay;
    //form dialogmenuversion
    private boolean MenuversionDialog;

    //取所有已點單的桌號
    public List<Table> getChoosedTable(){
        List<Table> lsChoosedTable = new ArrayList<Table>();
        if(lsTableInfo == null || lsTableInfo.size() == 0)
            return null;
        for(Table table:lsTableInfo){
            if(table.getM_tablestatus() == 2){
                lsChoosedTable.add(table);
            }
        }
        return lsChoosedTable;
    }

    /**
     * 取得 桌號 和 狀態
     * @return
     */
    public List<Table> getLsTableInfo() {
        return lsTableInfo;
    }

    /**
     * 取桌位狀態 的md5
     * @return
     */
    public String getTablesMd5(){
        String readymd5 = "";
        for(Table tbl:lsTableInfo){
            readymd5 += tbl.getM_tablestatus();
        }
        return MD5Util.getMD5String(readymd5);
    }
    /**
     * 設置 桌號 和 狀態
     * @param lsTableInfo
     */
    public void setLsTableInfo(List<Table> lsTableInfo) {
        Log.i("GlobalParam" ,"setLsTableInfo,size:" + lsTableInfo.size());

        this.lsTableInfo = lsTableInfo;
    }

    /**
     * 取得 printer 列表
     * @return
     */
    public List<Printer> getLsPrinter() {
        return lsPrinter;
    }

    /**
     * 設置 printer 列表
     * @param lsPrinter
     */
    public void setLsPrinter(List<Printer> lsPrinter) {
        this.lsPrinter = lsPrinter;
    }

    /**
     * 設定更新的印表機狀態
     * @param printerIP
     * @param printStatus
     */
    public void setUpdatePrintStatusIP(String printerIP, boolean printStatus) {
        printerIP = printerIP.replace("TCP:" ,"");
        Log.i("GlobalParam" ,"setUpdatePrintStatusIP:" + printerIP + ";printStatus:" + printStatus);
        if(lsPrintStatusIP == null)
            this.lsPrintStatusIP = new ArrayList<>();

        for(int i = 0 ; i < lsPrintStatusIP.size(); i++){
            if(i < lsPrintStatusIP.size()){       //避免刪除時，index out of range
                String printIP = lsPrintStatusIP.get(i);
                if(printIP.equals(printerIP)){
                    lsPrintStatusIP.remove(i);
                    break;
                }
            }
        }

        if(printStatus){
            lsPrintStatusIP.add(printerIP);
        }
    }

    /**
     * 取得更新的印表機狀態
     * @param printerIP
     */
    public boolean getUpdatePrintStatusIP(String printerIP){
        printerIP = printerIP.replace("TCP:" ,"");
        if(printerIP == null || printerIP.isEmpty())
            return false;

        if(lsPrintStatusIP == null)
            return false;

        boolean isInLs = false;
        for(int i = 0 ; i < lsPrintStatusIP.size(); i++){
            String printIP = lsPrintStatusIP.get(i);
            if(printIP == null) continue;
            if(printIP.equals(printerIP)){
                isInLs = true;
                break;
            }
        }

        return isInLs;
    }

    /**
     * 設定印表機啟用狀態
     * @param id
     * @param IsPrint
     */
    public void updatePrintStatus(int id,boolean IsPrint){
        if(lsPrinter == null)
            return;

        //更新啟用狀態
        for(Printer printer:lsPrinter){
            if(printer.getPrinter_id() == id){
                Log.i("GlobalParam" ,"updatePrintStatus:" + id + ";status:" + IsPrint);
                printer.setIsPrint(IsPrint);
                break;
            }
        }
    }

    /**
     * 取得印表機啟用狀態
     * @param id
     */
    public boolean getPrintStatus(int id){
        boolean IsPrint;
        if(lsPrinter == null)
            return  false;

        IsPrint = false;
        // Returns false both when the printer is disabled and when no printer has this id.
        for(Printer printer:lsPrinter){
            if(printer.getPrinter_id() == id){
                IsPrint = printer.getIsPrint();
                break;
            }
        }

        return IsPrint;
    }

    public void UpdatePrinterById(int printerid, String ip, String printerType){
        if(lsPrinter == null)
            return;

        //更新印表機ip和類型
        for(Printer printer:lsPrinter){
            if(printer.getPrinter_id() == printerid){
                printer.setPrinter_ip(ip);
                printer.setPrinter_type(printerType);
                break;
            }
        }
    }

    //取得Printer by id
    public Printer GetPirnterById(int printerid){
        if(lsPrinter == null)
            return null;

        // Returns the first printer with a matching id, or null when there is none or the list is
        // unset.
        for(Printer printer:lsPrinter){
            Log.i("GlobalParam", "my printer id= " + printer.getPrinter_id() + ", printerid=" + printerid + "...." + (printer.getPrinter_id() == printerid));
            if(printer.getPrinter_id() == printerid){
                Log.i("GlobalParam", "has not null printer");
                return printer;
            }
        }

        return null;
    }

    //取廚房印表機列表
    public List<Printer> getLsKitchenPrinter(){
        List<Printer> lsKitchenPrinter = new ArrayList<Printer>();
        if(lsPrinter == null || mainPrinter == null) {
            return null;
        }

        for(Printer printer:lsPrinter){
            if(printer.getPrinter_id() == mainPrinter.getPrinter_id()) continue;
            lsKitchenPrinter.add(printer);
        }

        return lsKitchenPrinter;
    }

    /**
     * @return the choosedDish
     */
    public Dish getChoosedDish() {
        return choosedDish;
    }

    /**
     * @param choosedDish the choosedDish to set
     */
    public void setChoosedDish(Dish choosedDish) {
        this.choosedDish = choosedDish;
    }

    public int getLazycount() {
        return lazycount;
    }

    public void setLazycount(int lazycount) {
        this.lazycount = lazycount;
    }

    public boolean isBshowSafty() {
        return bshowSafty;
    }

    public void setBshowSafty(boolean bshowSafty) {
        this.bshowSafty = bshowSafty;
    }

    // uiset
    public Uiset getUiSet() {
        return uiSet;
    }

    public void setUiSet(Uiset uiSet) {
        this.uiSet = uiSet;
    }

    public String getServerUrl() {
        return serverurl;
    }

    public void setServerurl(String serverurl) {
        this.serverurl = serverurl;
    }

    /**
     * 更新 uiSet pin
     *
     * @param pin
     */
    public void updateUiSetPin(String pin) {
        uiSet.setUiset_pin(pin);
    }
    /**
     * 更新 uiSet time
     *
     * @param time
     */
    public void updateUiSetTime(int time) {
        uiSet.setUiset_time(time);
    }

    /**
     * 更新 uiSet clock
     *
     * @param clock
     */
    public void updateUiSetClock(int clock) {
        uiSet.setUiset_clock(clock);
    }


    /**
     * 更新 uiSet modelclock
     *
     * @param modelclock
     */
    public void updateUiSetModelClock(int modelclock) {
        uiSet.setModelclock(modelclock);
    }

    /**
     * 更新 uiSet setMainprintid
     *
     * @param printid
     */
    public void updateUiSetMainPrintid(int printid) {
        uiSet.setMainprintid(printid);
    }

    /**
     * 取得 uiSet MainPrintid
     */
    public int getMainPrintid() {
        return uiSet.getMainprintid();
    }

    public void updateUiSetTableSizePercent(int percent){
        uiSet.setUiset_tablesizepercent(percent);
    }

    /**
     * 更新 uiSet 自動上傳時間
     * @param clock
     */
    public void updateUiSetUploadClock(int clock) {
        uiSet.setAutomaticallyUploadClock(clock);
    }

    // cashlevel
    /**
     * 取得 cashlevel
     *
     * @return
     */
    public CashLevel getCashLevel() {
        return cashLevel;
    }

    public void setCashLevel(CashLevel cashLevel) {
        this.cashLevel = cashLevel;
    }

    //cash-level
    /**
     * 更新 cash-level
     *
     * @param cashlevel
     */
    public void updateCashLevel_cashlevel(BigDecimal cashlevel) {
        cashLevel.setCashlevel(cashlevel);
    }
    //creditcard-level
    /**
     * 更新 creditcard-level
     *
     * @param creditcardlevel
     */
    public void updateCashLevel_creditcardlevel(BigDecimal creditcardlevel) {
        cashLevel.setCreditcardlevel(creditcardlevel);
    }

    //tips-level
    /**
     * 更新 tips-level
     *
     * @param tipslevel
     */
    public void updateCashLevel_tipslevel(BigDecimal tipslevel) {
        cashLevel.setTipslevel(tipslevel);
    }

    /**
     * @return the lsPayment
     */
    public List<Payment> getLsPayment() {
        return lsPayment;
    }

    /**
     * @param lsPayment the lsPayment to set
     */
    public void setLsPayment(List<Payment> lsPayment) {
        this.lsPayment = lsPayment;
    }

    /**
     * 判断arr数组中含有checkVal返回true,否则返回false
     *
     * @param arr
     * @param checkVal
     * @return
     */
    public boolean checkInArray(String[] arr, String checkVal) {
        // Compares with surrounding whitespace trimmed on both sides. Null elements or a null
        // checkVal throw.
        for (int ii = 0; ii < arr.length; ii++) {
            Log.i("PHPDB", "old add item is " + arr[ii] + ";the check value is " + checkVal);
            if(arr[ii].trim().equals(checkVal.trim()))
                return true;
        }
        return false;
    }


    //遞送廣播
    public void sendBroadcastToActivity(String msg,String devicename, Context mainmy){
        Log.i("PHPDB" , "发送广播到接收器");
        // Receivers registered for this action read the "method" and "content" extras.
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd");
        myIntent.putExtra("method" ,msg);
        myIntent.putExtra("content" ,devicename);
        mainmy.sendBroadcast(myIntent);
    }

    //device
    public Map<String , Device> getDeviceList() {
        return deviceList;
    }

    //連線設備
    public void setDeviceList(String str, Device device) {
        Log.i("PHPDB", "deviceList add:" + str);
        if(deviceList.containsKey(str))
            deviceList.remove(str);
        deviceList.put(str,device);
    }

    //移除連線設備
    public void removeDeviceList(String str) {
        Log.i("PHPDB","deviceList remove:" + str);
        if(deviceList.containsKey(str))
            deviceList.remove(str);
    }

    //KDS
    public Map<String , Kds> getKdsList() {
        return kdsList;
    }

    //連線設備
    public void setKdsList(String str, Kds device) {
        Log.i("PHPDB", "kdsList add:" + str);
        if(kdsList.containsKey(str))
            kdsList.remove(str);
        kdsList.put(str,device);
    }

    //移除連線設備
    public void removeKdsList(String str) {
        Log.i("PHPDB","kdsList remove:" + str);
        if(kdsList.containsKey(str))
            kdsList.remove(str);
    }


    //menuorder
    public Map<String , MenuOrder> getMenuOrderList() {
        return menuorderList;
    }

    //連线設备
    public void setMenuOrderList(String str, MenuOrder device) {
        Log.i("PHPDB", "menuorderList add:" + str);
        if(menuorderList.containsKey(str))
            menuorderList.remove(str);
        menuorderList.put(str,device);
    }

    //移除连线設备
    public void removeMenuOrderList(String str) {
        Log.i("PHPDB","menuorderList remove:" + str);
        if(menuorderList.containsKey(str))
            menuorderList.remove(str);
    }

    //waiter
    public Map<String , Waiter> getWaiterList() {
        return waiterList;
    }

    //連線設備
    public void setWaiterList(String str, Waiter device) {
        Log.i("PHPDB", "kdsList add:" + str);
        if(waiterList.containsKey(str))
            waiterList.remove(str);
        waiterList.put(str,device);
    }

    //移除連線設備
    public void removeWaiterList(String str) {
        Log.i("PHPDB","waiterList remove:" + str);
        if(waiterList.containsKey(str))
            waiterList.remove(str);
    }

    //Printer
    public Map<String , Printer> getPrnList() {
        return prnList;
    }

    //連線設備
    public void setPrnList(String str, Printer device) {
        Log.i("PHPDB", "prnList add:" + str);
        if(prnList.containsKey(str))
            prnList.remove(str);
        prnList.put(str,device);
    }

    //移除連線設備
    public void removePrnList(String str) {
        Log.i("PHPDB","prnList remove:" + str);
        if(prnList.containsKey(str))
            prnList.remove(str);
    }

    //OrderElem
    public Map<String , OrderElem> getOdeList() {
        return odeList;
    }

    //連線設備
    public void setOdeList(String str, OrderElem device) {
        Log.i("PHPDB", "odeList add:" + str);
        if(odeList.containsKey(str))
            odeList.remove(str);
        odeList.put(str,device);
    }

    //移除連線設備
    public void removeOdeList(String str) {
        Log.i("PHPDB","odeList remove:" + str);
        if(odeList.containsKey(str))
            odeList.remove(str);
    }

    //WindowShow
    public Map<String , WindowShow> getWshowList() {
        return wshowList;
    }

    //連線設備
    public void setWshowList(String str, WindowShow device) {
        Log.i("PHPDB" , "wshowList add:" + str);
        if(wshowList.containsKey(str))
            wshowList.remove(str);
        wshowList.put(str,device);
    }

    //移除連線設備
    public void removeWshowList(String str) {
        Log.i("PHPDB","wshowList remove:" + str);
        if(wshowList.containsKey(str))
            wshowList.remove(str);
    }

    //Display
    public Map<String , Display> getDisplayList() {
        return displayList;
    }

    //連線設備
    public void setDisplayList(String str, Display device) {
        Log.i("PHPDB" , "displayList add:" + str);
        if(displayList.containsKey(str))
            displayList.remove(str);
        displayList.put(str,device);
    }

    //移除連線設備
    public void removeDisplayList(String str) {
        Log.i("PHPDB","displayList remove:" + str);
        if(displayList.containsKey(str))
            displayList.remove(str);
    }

    /**
     * 郵件格式判斷
     * @param email
     * @return
     */
    public boolean emailValidation(String email)
    {
        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        // String.matches must match the whole string, so extra text around an address fails the
        // check.
        return (email.matches(regex));
    }

    /**
     * 依連線的WiFi SSID判斷是否為開發環境
     */
    public boolean isDevUser(){
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        boolean isDevUser = false;
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if(info != null){
                // getSSID returns the name wrapped in double quotes. The quotes are stripped and
                // the case ignored before comparing.
                String SSID = info.getSSID().replace("\"", "").toUpperCase();
                Log.i("SSID", SSID);
                if(SSID.equals("SANYWORK001".toUpperCase()) || SSID.equals("ZenneRia-2".toUpperCase())){
                    isDevUser = true;
                    Log.i("GlobalParam" ,"open debug mode already.");
                }
            }
            Log.i("PHPDB", "isDevUser:" + isDevUser);
        }
        return isDevUser;
    }

    /**
     * 取得DEBUG環境的api路徑
     */
    public String getDebugApiUrl(String strurl){
        final String debugurl = "http://192.168.1.22:82/";
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if(info != null){
                String SSID = info.getSSID().replace("\"", "").toUpperCase();
                Log.i("SSID", SSID);
                // Only the first network name switches to the debug URL. On any other network, or
                // without Wi-Fi info, strurl is returned unchanged.
                if(SSID.equals("SANYWORK001".toUpperCase())){
                    strurl = debugurl;
                }
            }
        }
        return strurl;
    }

    /**
     * 是否自動列印收據
     */
    public boolean isAutoPrintReceipt(){
        // Returns true for "Y" in either case. Requires uiSet and its auto_print_receipt value to
        // be non-null.
        Log.i("GlobalParam" , "isAutoPrintReceipt:" + getUiSet().getAuto_print_receipt().toUpperCase());
        if(getUiSet().getAuto_print_receipt().toUpperCase().equals("Y")){
            return true;
        }else{
            return false;
        }
    }

    //修改現金流更新用
    public void setModifyOrderPay(OrderPay modifyOrderPay){
        Log.i("GlobalParam" ,"modifyOrderPay");
        this.modifyOrderPay = null;
        if(modifyOrderPay != null){
            this.modifyOrderPay = modifyOrderPay;
            Log.i("GlobalParam" ,"modifyOrderId:" + this.modifyOrderPay.getOrder_id() + ";total:" + this.modifyOrderPay.getTotal_price());
        }
        this.modifyOrderPay = modifyOrderPay;
    }

    public OrderPay getModifyOrderPay() {
        return modifyOrderPay;
    }

    /**
     * Takes a previously paid order back out of the running totals before it is re-paid. The tips
     * level always loses the order's tips. The cash level loses the total only when the payway
     * equals "cash" in any letter case; every other payway comes off the credit card level. For
     * example, cash 500 with a cash order of 120 and tips of 10 leaves cash 380 and tips lowered
     * by 10.
     */
    public void updateModifyOrderCashLevel(OrderPay modifyOrder){
        //先減去原來的cashlevel
        Log.i("GlobalParam" ,"如果是修改訂單，先減去原來的資金流2");
        // Requires setCashLevel to have been called. The CashLevel object is changed in place, so
        // every holder of it sees the new values.
        CashLevel cashLevel = getCashLevel();
        BigDecimal cash_level1 = cashLevel.getCashlevel();
        BigDecimal creditCard_level1 = cashLevel.getCreditcardlevel();
        BigDecimal tips_level1 = cashLevel.getTipslevel();

        Log.i("GlobalParam" ,"原來的金額，cash_level:" + cash_level1 + ";creditCard_level:" + creditCard_level1 + ";tips_level:" + tips_level1);

        //tip 扣除
        tips_level1 = tips_level1.subtract(modifyOrder.getTips());
        cashLevel.setTipslevel(tips_level1);

        //modify cashlevel or credit card level
        if(modifyOrder.getPayway().toLowerCase().equals("cash")){
            cash_level1 = cash_level1.subtract(modifyOrder.getTotal_price());
            cashLevel.setCashlevel(cash_level1);
        }else{
            creditCard_level1 = creditCard_level1.subtract(modifyOrder.getTotal_price());
            cashLevel.setCreditcardlevel(creditCard_level1);
        }

        Log.i("GlobalParam" ,"減去之後的金額，cash_level:" + cash_level1 + ";creditCard_level:" + creditCard_level1 + ";tips_level:" + tips_level1);

        setCashLevel(cashLevel);

        //更新DB
        Log.i("GlobalParam" ,"更新数据库中现金数据");
        // All three levels are written to the database, including the one that did not change, so
        // the stored row matches memory.
        DBManager dbManager = DBManager.getInstance(sContext);
        //update cash level
        dbManager.updateCashLevel_cashlevel(cash_level1);
        dbManager.updateCashLevel_creditcardlevel(creditCard_level1);
        dbManager.updateCashLevel_tipslevel(tips_level1);
    }

    public void setMenuversionDialog(boolean menuversionDialog) {
        MenuversionDialog = menuversionDialog;
    }

    public boolean getMenuversionDialog() {
        return this.MenuversionDialog;
    }

    /**
     * Builds an order number as a 14-digit timestamp, one random digit from 0 to 8, then the day's
     * serial padded to at least three digits. For serial 7 with random digit 3 the tail is "3007";
     * serial 42 gives "042"; serial 1234 gives "1234", so the number grows longer past 999.
     */
    public String getOrderNumber(int realtableid,Date curDate)
    {
        //訂單編號：時間 + 亂數 + 流水號
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String orderIdStr = sdf.format(curDate);
        //產生0到8的亂數
        int min = 0 ;
        int max = 9;
        String randStr;
        String orderId;
        Random random = new Random();
        // nextInt(9) already yields 0 to 8, and the modulo by 10 plus 0 leaves it unchanged, so
        // the digit is never 9.
        int s = random.nextInt(max)%(max-min+1) + min;
        randStr = s + "";

        //流水號
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
        String date_str = sdf2.format(curDate);

        Log.i("GlobalParam", "date_str:" + date_str);

        DBView dbView = DBView.getInstance(sContext);
        DBManager dbManager = DBManager.getInstance(sContext);
        // Serials are counted per calendar day, keyed by the yyyyMMdd string, and the first order
        // of a day gets 1.
        Serialnumber sn = dbView.getSerialNumber(date_str);
        int serial_number = 1;
        if (sn != null) {
            Log.i("GlobalParam", "serial number:" + sn.getSerial_number());
            // A stored value above zero is incremented and written back. A missing row or a zero
            // value starts again at 1 and inserts a new row.
            if (sn.getSerial_number() > 0) {
                serial_number = sn.getSerial_number() + 1;
                dbManager.updateSerialNumber(serial_number, date_str);
            } else {
                dbManager.addSerialNumber(serial_number, date_str);
            }
        } else {
            Log.i("GlobalParam","Serialnumber is null");
            dbManager.addSerialNumber(serial_number, date_str);
        }

        String serial_number_str = serial_number + "";
        if(serial_number < 10){
            serial_number_str = "00" + serial_number;
        }else if(serial_number < 100 && serial_number >= 10){
            serial_number_str = "0" + serial_number;
        }else{
            serial_number_str =  serial_number + "";
        }

        Log.i("GlobalParam","serial_number_str:" + serial_number_str);

        //send serial number to all waiter.
        MqttClientUtil mqttClientUtil = new MqttClientUtil(dbView,dbManager,this,getApplicationContext());
        Log.i("GlobalParam", "Send serial number to all waiter.");
        mqttClientUtil.sendSerialnumberToWaiter(date_str, serial_number);

        orderId = orderIdStr + randStr + serial_number_str;
        // A negative table id gets a leading "-" on the order number, except -2, which keeps the
        // plain form.
        if(realtableid < 0 && realtableid != -2)
            orderId = "-" + orderId;

        Log.i("PHPDB" ,"getorderId:" + orderId);
        return orderId;
    }


    public String mkMD5(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            // Returns an empty string rather than throwing when MD5 is unavailable.
            return "";
        }

        // Only the low 8 bits of each char reach the digest, so text outside Latin-1 hashes
        // differently from its UTF-8 bytes. For example, U+20AC contributes the single byte 0xAC.
        char[] charArray = str.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }

        byte[] md5Bytes = md.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // The mask turns the signed byte into 0..255, so negative bytes do not print as
            // "ffffff..".
            int val = ((int) md5Bytes[i]) & 0xff;
            // Values below 16 get a leading zero, so each byte becomes two hex digits and the
            // result is always 32 characters.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString();
    }


}
