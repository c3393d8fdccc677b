package com.pelmeria.zenneria.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.google.gson.JsonObject;
import com.zenneria.model.PaymentLog;
import com.zenneria.model.PrintObject;
import com.zenneria.model.Printer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application subclass holding printer, network and payment helpers shared across the app. Android
 * creates one instance per process, so this state is in memory only and is lost when the process
 * ends.
 */
public class GlobalParam extends Application {

    /**
     * Epson printer objects keyed by printer id, created lazily on first set.
     */
    Map<Integer, com.epson.epos2.printer.Printer> epsonPrinter;
    /**
     * Epson printer objects keyed by address, created lazily on first set.
     */
    private Map<String, com.epson.epos2.printer.Printer> epsonPrinterByIP;
    private String epsonUsbPrinter;
    private boolean hasUsbPrinter;
    private UsbDevice sprtUsbPrinter;
    private MainActivity mainActivity;

    private List<String> lsPrinterIP;
    private List<JsonObject> lsPrintStatusByIP;
    private HashMap<String, PrintObject> lsPrintObject;
    private Map<String, Handler> printerHandlerList;
    /**
     * Output of getScanIpArray, also read by checkScanIp for de-duplication.
     */
    private List<String> scanIPArr = new ArrayList<>();


    public void sendOpen(){
        Log.i("GlobalParam","sendOpen");
        JsonObject data = new JsonObject();
        data.addProperty("method","onOpenTable");
        sendDataToWaiter("",data.toString());
    }



    /**
     * Sent as a broadcast on action "com.pelmeria.nanohttpd", with "method" naming the operation
     * and "content" carrying the order id.
     */
    public void uploadOrder(Context context,String orderId){
        Log.i("GlobalParam","uploadOrder");
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd");
        myIntent.putExtra("method","UploadData");
        myIntent.putExtra("content",orderId);
        if(context!=null){
            context.sendBroadcast(myIntent);
        }
    }

    /**
     * context must be non-null here, unlike uploadOrder, which skips the broadcast when context is
     * null.
     */
    public void uploadOrder2(Context context,String uploadType){
        Log.i("GlobalParam","uploadOrder2:"+uploadType);
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd");
        myIntent.putExtra("method","UploadData2");
        myIntent.putExtra("content",uploadType);
        context.sendBroadcast(myIntent);
    }

    public String getNetWorkIP(){
        String ip = "0.0.0.0";
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        if(connManager != null){
            //Get IP in WIFI
            NetworkInfo nwfbinfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(nwfbinfo!=null) {
                NetworkInfo.State state = nwfbinfo.getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    WifiManager wifimanage = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);//获取WifiManager
                    if (wifimanage!=null) {
                        if (wifimanage.isWifiEnabled()) {
                            WifiInfo wifiinfo = wifimanage.getConnectionInfo();
                            int ipAddress = wifiinfo.getIpAddress();
                            Log.d("ipaddr",""+ipAddress);
                            ip = intToIp(ipAddress);
                            Log.i("GlobalParam","WIFI IP:"+ip);
                            if(!ip.isEmpty()){
                                return ip;
                            }
                        }
                    }

                }
            }


            //Get IP in Ethenet
            NetworkInfo nwinfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if(nwinfo!=null) {
                NetworkInfo.State state_ETHERNET = nwinfo.getState();

                if (NetworkInfo.State.CONNECTED == state_ETHERNET) {

                    InetAddress inetAddress = getLocalInetAddress();
                    if(inetAddress!=null) {
                        ip = inetAddress.getHostAddress();
                        Log.i("GlobalParam","ETHERNET_ip:"+ip);
                        if(!ip.isEmpty()){
                            return ip;
                        }
                    }
                }
            }
        }
        return ip;
    }
    public String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    // 获取本机第一个非回环的IPv4地址
    protected static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            //列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {//是否还有元素
                NetworkInterface ni = en_netInterface.nextElement();//得到下一个元素
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();//得到一个ip地址的列举
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }

                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }


    public void setEpsonPrinter(int printer_id, com.epson.epos2.printer.Printer epsonPrinterItem){
        Log.i("GlobalParam","setEpsonPrinter:"+printer_id+";epsonPrinter:"+epsonPrinter);
        if(epsonPrinter == null){
            epsonPrinter = new HashMap<>();
        }
        for(int index=0; index<epsonPrinter.size(); index++){
            Map.Entry<Integer, com.epson.epos2.printer.Printer> entry = epsonPrinter.entrySet().iterator().next();
            com.epson.epos2.printer.Printer w = entry.getValue();
            Integer k = entry.getKey();
            // Integer compared with int unboxes, so this compares values, not references.
            if(k==printer_id){
                Log.i("GlobalParam","remove:"+k);
                epsonPrinter.remove(k);
                break;
            }
        }
        // HashMap.put replaces any existing value for printer_id, so after this call the id maps
        // to epsonPrinterItem.
        epsonPrinter.put(printer_id,epsonPrinterItem);
    }



    /**
     * Returns the map itself, so changes made by callers affect the shared state. Returns null
     * before the first set.
     */
    public Map<Integer, com.epson.epos2.printer.Printer> getEpsonPrinter(){
        return epsonPrinter;
    }

    public com.epson.epos2.printer.Printer getEpsonPrinterById(int printer_id){
        Log.i("GlobalParam","getEpsonPrinterById:"+printer_id);
        com.epson.epos2.printer.Printer printer = null;
        if(epsonPrinter!=null){
            for(Map.Entry<Integer, com.epson.epos2.printer.Printer> entry : epsonPrinter.entrySet()){
                com.epson.epos2.printer.Printer w = entry.getValue();
                Integer k = entry.getKey();
                // There is no break, so if several entries matched, the last one visited would
                // win. Returns null when the map was never created.
                if(k==printer_id){
                    printer = w;
                }
            }
        }
        return printer;
    }

    public void setEpsonPrinterByIP(String printer_ip, com.epson.epos2.printer.Printer epsonPrinterItem){
        Log.i("GlobalParam","setEpsonPrinterByIP:"+printer_ip+";epsonPrinter:"+epsonPrinterByIP);
        if(epsonPrinterByIP == null){
            epsonPrinterByIP = new HashMap<>();
        }

        for(Map.Entry<String, com.epson.epos2.printer.Printer> entry : epsonPrinterByIP.entrySet()){
            com.epson.epos2.printer.Printer w = entry.getValue();
            String k = entry.getKey();
            Log.i("GlobalParam","setEpsonPrinterByIP printer_ip:"+printer_ip+"=>"+k);
            if(k.equals(printer_ip)){
                Log.i("GlobalParam","remove printer:"+k);
                epsonPrinterByIP.remove(k);
                break;
            }
        }
        epsonPrinterByIP.put(printer_ip,epsonPrinterItem);
        Log.i("GlobalParam","setEpsonPrinterByIP2:"+printer_ip+";epsonPrinter:"+epsonPrinterByIP);
    }

    /**
     * Removes "TCP:" before comparing, while setEpsonPrinterByIP stores the key exactly as given.
     * Keys must therefore be stored without that prefix to be found. Entries holding null are
     * skipped.
     */
    public com.epson.epos2.printer.Printer getEpsonPrinterByIP(String printer_ip){
        printer_ip = printer_ip.replace("TCP:","");
        Log.i("GlobalParam","getEpsonPrinterByIP:"+printer_ip);
        com.epson.epos2.printer.Printer printer = null;
        if(epsonPrinterByIP!=null){
            Log.i("GlobalParam","epsonPrinterByIP is not null, size:"+epsonPrinterByIP.size());
            for(Map.Entry<String, com.epson.epos2.printer.Printer> entry : epsonPrinterByIP.entrySet()){
                com.epson.epos2.printer.Printer w = entry.getValue();
                String k = entry.getKey();
                Log.i("GlobalParam","k:"+k+";w:"+(w==null?"null":"not null"));
                if(w!=null && k.equals(printer_ip)){
                    Log.i("GlobalParam","got printer,IP:"+k+";"+w);
                    printer = w;
                    break;
                }
            }
        }else{
            Log.i("GlobalParam","epsonPrinterByIP is null");
        }
        return printer;
    }

    public void setEpsonUsbPrinter(String usbPrinte){
        this.epsonUsbPrinter = usbPrinte;
    }

    public String getEpsonUsbPrinter(){
        return this.epsonUsbPrinter;
    }

    public void setHasUsbPrinter(boolean hasUsbPrinter){
        this.hasUsbPrinter = hasUsbPrinter;
    }

    public boolean getHasUsbPrinter(){
        return this.hasUsbPrinter;
    }

    public void setSprtUsbPrinter(UsbDevice sprtUsePrinter){
        this.sprtUsbPrinter = sprtUsePrinter;
    }

    public UsbDevice getSprtUsbPrinter(){
        return this.sprtUsbPrinter;
    }

    public void showPrinterConnectFailed(int printer_id, String message, Context context){
        Log.i("GlobalParam","showPrinterConnectFailed:"+printer_id+";message:"+message);
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd");
        myIntent.putExtra("method","PrinterLostConnect");
        myIntent.putExtra("content",""+printer_id);
        myIntent.putExtra("data",message);
        context.sendBroadcast(myIntent);
    }

    /**
     * Same broadcast as the id-only overload, with the printer address added as an extra
     * "printer_ip".
     */
    public void showPrinterConnectFailed(int printer_id, String printer_ip, String message, Context context){
        Log.i("GlobalParam","showPrinterConnectFailed:"+printer_id+";message:"+message);
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd");
        myIntent.putExtra("method","PrinterLostConnect");
        myIntent.putExtra("content",""+printer_id);
        myIntent.putExtra("printer_ip",printer_ip);
        myIntent.putExtra("data",message);
        context.sendBroadcast(myIntent);
    }

    public void setMainActivity(MainActivity activity){
        this.mainActivity = activity;
    }

    public MainActivity getMainActivity(){
        return this.mainActivity;
    }




    public boolean checkPermissions(){
        Log.i("GlobalParam","checkPermissions");
        // Runtime permissions exist only from API 23, so older versions are treated as granted.
        if(Build.VERSION.SDK_INT >= 23){

            Log.i("GlobalParam","需要再次检查权限");
            String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            Log.i("GlobalParam","permissions size:"+permissions.length);

            boolean result = false;

            for(String str:permissions){
                int hasCheckFlag = checkSelfPermission(str);
                // 0 is PackageManager.PERMISSION_GRANTED. The result is true if any listed
                // permission is granted.
                if(hasCheckFlag == 0){
                    result = true;
                    break;
                }
            }
            return result;

        }else{
            return true;
        }
    }

    public PaymentLog getPaymentLogObject(String payment_type, BigDecimal payment_amount,String payment_note,String order_id){
        Log.i("GlobalParam","getPaymentLogObject:"+payment_type+"=>"+payment_amount+"=>"+payment_note+"=>"+order_id);
        PaymentLog paymentLog = new PaymentLog();
        paymentLog.setPayment_type(payment_type);
        paymentLog.setPayment_amount(payment_amount);
        paymentLog.setPayment_note(payment_note);
        paymentLog.setOrder_id(order_id);
        // getCurDateTime is called again inside the sign method, so the stored record time and the
        // time used in the sign can differ.
        paymentLog.setRecord_time(getCurDateTime());
        // The payment amount is concatenated via BigDecimal.toString, so 1.50 and 1.5 produce
        // different input strings and different signs.
        paymentLog.setMd5_sign(getPaymentLogMd5Sign(payment_type+payment_amount+payment_note+order_id));
        return paymentLog;

    }

    /**
     * The hash input also includes the current getCurDateTime and getRandNumber values. The sign
     * therefore cannot be recomputed from the payment fields alone, and two calls with the same
     * data differ.
     */
    public String getPaymentLogMd5Sign(String extSignString){
        Log.i("GlobalParam","getPaymentLogMd5Sign:"+extSignString);
        String starttime = getCurDateTime();
        int randStr = getRandNumber();
        String md5_sign = extSignString + starttime + randStr;
        Log.i("GlobalParam","getPaymentLogMd5Sign:"+md5_sign);
        md5_sign = mkMD5(md5_sign);
        Log.i("GlobalParam","getPaymentLogMd5Sign:"+md5_sign);
        return md5_sign;
    }

    public void uploadPaymentLog(Context context){
        Log.i("GlobalParam","uploadPaymentLog");
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd");
        myIntent.putExtra("method","UploadData2");
        myIntent.putExtra("content","postPaymentLog");
        myIntent.putExtra("data","");
        context.sendBroadcast(myIntent);
    }

    public boolean Ping(String str) {
        boolean resault = false;
        try {
            Process p;
            // -c 1 sends a single echo request and -w 3 limits the whole run to three seconds. An
            // exit status of 0 means a reply arrived.
            p = Runtime.getRuntime().exec("ping -c 1 -w 3 " + str);
            int status = p.waitFor();

            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            String line= "";
            while((line = in.readLine())!= null){
                buffer.append(line);
            }
            Log.i("GlobalParam","buffer:"+buffer.toString());
            if (status == 0) {
                resault = true;
            } else {
                resault = false;
                Log.i("GlobalParam","Ping result:"+str+"=>"+resault+"=>"+buffer.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return resault;
    }


    public List<String> getScanIpArray(List<Printer> printerList){
        Log.i("GlobalParam","getScanIpArray");
        // The list is rebuilt on every call. checkScanIp reads this field, so it must be reset
        // before the loop, or addresses from an earlier call would be treated as already present.
        this.scanIPArr = new ArrayList<>();
        if(printerList==null){
            return scanIPArr;
        }
        if(printerList.size()==0){
            return scanIPArr;
        }
        for(Printer printer:printerList){
            String printer_ip = printer.getPrinter_ip().replace("TCP:","");
            // Duplicates are dropped case-insensitively after removing "TCP:". A printer whose
            // backup equals its primary appears only once.
            if(!checkScanIp(printer_ip)) {
                // A USB printer's primary address is never scanned, but its backup address is
                // still added regardless of the connector.
                if(!printer.getConnector().equalsIgnoreCase("usb")) {
                    this.scanIPArr.add(printer_ip);
                }
            }

            String backup_printer_ip = printer.getBackup_ip().replace("TCP:","");
            if(!checkScanIp(backup_printer_ip)) {
                this.scanIPArr.add(backup_printer_ip);
            }
        }
        return this.scanIPArr;
    }

    private boolean checkScanIp(String ip){
        boolean isIP = false;
        if(scanIPArr==null){
            return isIP;
        }
        if(scanIPArr.size()==0){
            return isIP;
        }
        for(String scanIP : scanIPArr){
            if(ip.equalsIgnoreCase(scanIP)){
                isIP = true;
                break;
            }
        }
        return isIP;
    }

    public void showPingMessage(Context context,String message){
        Log.i("GlobalParam","uploadOrder");
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd");
        myIntent.putExtra("method","showPingMessage");
        myIntent.putExtra("content",message);
        if(context!=null){
            context.sendBroadcast(myIntent);
        }
    }

    /**
     * Keeps at most one entry per address, with "TCP:" removed. An existing entry is updated in
     * place rather than appended.
     */
    public void setLsPrintStatusByIP(String ip, boolean printStatus){
        ip = ip.replace("TCP:","");
        Log.i("GlobalParam","setLsPrintStatusByIP:"+ip+";printStatus:"+printStatus);
        if(lsPrintStatusByIP==null){
            lsPrintStatusByIP = new ArrayList<>();
        }
        boolean isAdd = true;

        for( int index = 0 ; index<lsPrintStatusByIP.size() ; ++index){
            JsonObject jsonObject = lsPrintStatusByIP.get(index);
            String check_ip = getJsonString(jsonObject,"printer_ip");
            if(check_ip.equals(ip)){
                Log.i("GlobalParam","befor update=>check_ip:"+check_ip+";status:"+ getJsonBoolean(jsonObject,"status"));
                jsonObject.addProperty("status",printStatus);
                Log.i("GlobalParam","after update=>check_ip:"+check_ip+";status:"+ getJsonBoolean(jsonObject,"status"));
                isAdd = false;
                break;
            }
        }
        Log.i("GlobalParam","isAdd:"+isAdd);
        if(isAdd){
            Log.i("GlobalParam","add new record");
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("printer_ip",ip);
            jsonObject.addProperty("status",printStatus);
            lsPrintStatusByIP.add(jsonObject);
        }
    }

    /**
     * Returns false for an unknown address or when no status was ever recorded.
     */
    public boolean getLsPrintStatusByIP(String ip){
        ip = ip.replace("TCP:","");
        if(ip==null || ip.isEmpty() || lsPrintStatusByIP==null){
            return false;
        }
        boolean inPrinter = false;
        JsonObject jsonObject;
        for( int index = 0 ; index<lsPrintStatusByIP.size() ; ++index){
            jsonObject = lsPrintStatusByIP.get(index);
            String check_ip = getJsonString(jsonObject,"printer_ip");
            if(check_ip!=null && check_ip.equals(ip)){
                inPrinter = getJsonBoolean(jsonObject,"status");
                break;
            }
        }

        return inPrinter;
    }

    /**
     * Uses exact key match with no "TCP:" stripping, unlike the Epson lookup. Returns null when
     * nothing was stored.
     */
    public PrintObject getPrintObjectByIP(String printer_ip){
        PrintObject printObject = null;
        if(lsPrintObject==null){
            return printObject;
        }
        for (Map.Entry<String,PrintObject> entry : lsPrintObject.entrySet()) {
            if(entry.getKey()!=null && !entry.getKey().isEmpty()) {
                if (entry.getKey().equals(printer_ip)) {
                    printObject = entry.getValue();
                    break;
                }
            }
        }
        return printObject;
    }

    public void setPrintObject(String printer_ip,PrintObject printObject){
        Log.i("GlobalParam","setPrintObject:"+printer_ip+"==>"+printObject);
        if(lsPrintObject==null){
            lsPrintObject = new HashMap<>();
        }
        lsPrintObject.put(printer_ip,printObject);
    }

    /**
     * Returns the map itself, or null before the first setPrintObject.
     */
    public HashMap<String, PrintObject> getLsPrintObject(){
        return this.lsPrintObject;
    }

    public void setLsPrinterIP(List<String> lsPrinterIP){
        this.lsPrinterIP = lsPrinterIP;
    }

    public List<String> getLsPrinterIP(){
        return this.lsPrinterIP;
    }

    /**
     * True only when the value starts with "usb" in any case.
     */
    public boolean checkUserPrinterByIP(String ip){
        boolean IpValid = false;
        if(ip!=null && !ip.isEmpty()){
            if(ip.substring(0,3).equalsIgnoreCase("usb")){
                IpValid = true;
            }
        }

        return IpValid;
    }

    public void closePrinterMessageDialog(Context context){
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd");
        myIntent.putExtra("method","closePrinterMessageDialog");
        myIntent.putExtra("content","");
        myIntent.putExtra("printer_ip","");
        myIntent.putExtra("data","");
        context.sendBroadcast(myIntent);
    }

    public int getAndroidAPILevel(){
        int api_level = android.os.Build.VERSION.SDK_INT;
        Log.i("GlobalParam","api_level:"+api_level);
        return api_level;
    }

    public void setPrinterHandlerList( Map<String,Handler> handlerList){
        this.printerHandlerList = handlerList;
    }

    public Map<String, Handler> getPrinterHandlerList() {
        return printerHandlerList;
    }
}
