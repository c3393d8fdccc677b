package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.nano.HttpdBroadcastRecive;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MyBroadcastRecive;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.FilterOption;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.usb.USBPort;
import com.zenneria.model.HappyHour;
import com.zenneria.model.OrderPay;
import com.zenneria.model.PrintObject;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import net.branedor.OpenTableHandle;
import net.branedor.ZenneRiaServer;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

public class MainActivity extends Activity implements View.OnClickListener,
        MyBroadcastRecive.OnBDDNetChangeListener {
    private ImageView ivWebView;
    private ImageButton quickBtn, takeOutBtn, roomBtn, ordbtn, memberbtn;
    private static MainActivity mainactivity;
    private GlobalParam theGlobalParam;
    private Uiset uiSet;
    private String oldmenutimestring;
    private String oldhappyhourstring;
    DataDealHelper theDataDealHelper;
    Timer saftytimer;
    private long zeroTime;
    private DBManager dbManager;
    private DBView dbView;
    private boolean bDataEmpty;
    private DataUtil mDataUtil;
    private Context mContext;
    private UsbDevice mUSBDevice;
    PingMessageDialog pingMessageDialog;
    Intent MqttServiceintent2;
    MyBroadcastRecive myBroadcastReceive;
    // 服务器
    ZenneRiaServer _soServer = null;
    OpenTableHandle _opentableHandle = null;

    MqttAndroidClient mqttAndroidClient2;
    String takeawaykey = "";
    String subscriptionTopic2 = "";
    private static int IN_ROOM = 0;
    private boolean nonetworkDialogIsDisplay;
    private int WITCH_MENU = 0;
    private boolean autoConnectPrinter = false;
    private List<String> lsPrinterIP;
    private Map<String, Handler> printerHandlerList;
    PrinterOfflineDialog printerOfflineDialog;
    private HttpdBroadcastRecive hBroadcastRecive;

    /**
     * Builds a key of happy hour ids, each followed by "-": ids 3 and 7 give "3-7-", an empty list
     * gives "". List order changes the key.
     */
    private String GetCurHappyHourString(List<HappyHour> lsHappyHourByTime) {
        String tmpstr = "";
        for (HappyHour hh : lsHappyHourByTime) {
            tmpstr = tmpstr + hh.getId() + "-";
        }
        return tmpstr;
    }


    @Override
    protected void onUserLeaveHint() {
        Log.d("Pos MainActivity", "onUserLeaveHint");

        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        nonetworkDialogIsDisplay = false;
        Log.i("Pos MainActivity", "onCreate");
        // The start menu is IN_ROOM, which is 0.
        WITCH_MENU = IN_ROOM;

        mContext = this;
        takeWifiLock();
        // Keeps the display awake while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Static reference to the current instance, replaced on every onCreate.
        mainactivity = this;

        oldmenutimestring = "";
        oldhappyhourstring = "";
        myBroadcastReceive = new MyBroadcastRecive(this);
        myBroadcastReceive.setOnMyNetChangedListener(this);
        myBroadcastReceive.initBroadcastRecive(this);
        zeroTime = this.getZeroTime();

        dbManager = DBManager.getInstance(this);
        dbView = DBView.getInstance(this);

        mDataUtil = DataUtil.getInstance(this);
        theGlobalParam = (GlobalParam) getApplicationContext();

        theGlobalParam.setAuto_uploadlog(false);
        theGlobalParam.stopRecordLog();
        theGlobalParam.setForBillModify(false);
        // Registers this activity with the application object, so code outside it can reach this
        // instance.
        theGlobalParam.addActivity(MainActivity.this);
        theGlobalParam.setFrontway(1);

        String androidId = "" + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        theGlobalParam.getSystemMessage(this);
        String systemInfo = "DeviceID:" + androidId;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        systemInfo += ";DisplayMetrics:" + Integer.toString(dm.widthPixels) + "*"
                + Integer.toString(dm.heightPixels);
        Log.i("Pos MainActivity", "SystemInfo:" + systemInfo);

        theGlobalParam.setTheAndroidId(androidId);

        int takeawaytableid = DataUtil.getSettingIntValueByKey(this,
                "takeawaytableid");
        if (takeawaytableid == -1) {
            // A stored -1 is swapped for -99999 so the takeaway table id never equals -1, which
            // toQuickOrder uses as the table id of quick orders.
            takeawaytableid = -99999;
        }
        theGlobalParam.setM_takeawaytableid(takeawaytableid);
        theDataDealHelper = new DataDealHelper(dbView, dbManager, theGlobalParam, mDataUtil);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();

        theGlobalParam.setLazycount(0);

        String langStr = config.locale.getCountry();
        // Keys on the country, not the language: TW or CN selects language 1, and every other
        // country, including other Chinese regions, selects 0.
        if (langStr.equalsIgnoreCase("TW") || langStr.equalsIgnoreCase("CN")) {
            theGlobalParam.setCurlanguage(1);
        } else {
            theGlobalParam.setCurlanguage(0);
        }

        theGlobalParam.setActivityOpen(1);

        _opentableHandle = new OpenTableHandle(this);
        bDataEmpty = true;
        theGlobalParam.uploadLogZip(true);

        innit();

        reloadData();
        Log.i("Pos MainActivity", "theGlobalParam.isOnline::" + theGlobalParam.isOnline());
        // The socket server on port 8900 and its listeners start only when online; offline,
        // _soServer stays null and no listeners are bound.
        if (theGlobalParam.isOnline()) {
            _soServer = new ZenneRiaServer(8900);
            _soServer.SetDBAndGlobal(dbView, dbManager, theGlobalParam,
                    mDataUtil);
            _soServer.start();
            theGlobalParam.setServer(_soServer);
            //在线
            ivWebView.setBackgroundResource(R.drawable.online);
            if (_soServer != null) {
                Log.i("PHPDB", "开启侦听器：1");
                bindListeners();
            }
        }

        saftytimer = new Timer(true);
        // Daemon timer firing saftytask at once and then every 1000 ms; it runs on the timer
        // thread, not the UI thread.
        saftytimer.schedule(saftytask, 0, 1000);

        takeawaykey = DataUtil.getSettingStringValueByKey(this, "takeawaykey");

        // uiSet is read here, so it must already be set by the setup steps above.
        Log.i("Pos MainActivity", "Quick server:" + uiSet.getQuick_server());
        if (uiSet.getQuick_server() == 1) {
            toQuickOrder();
        }

        // The log topic is set only for a positive user id; otherwise subscriptionTopic2 stays
        // empty.
        if (theGlobalParam.getLoginUserId() > 0) {
            subscriptionTopic2 = "uploadLog/" + theGlobalParam.getLoginUserId();
        }
        Log.i("Pos MainActivity", "mqttServiceintentConn2 start.");
        MqttServiceintent2 = new Intent(this, MqttService.class);
        // BIND_AUTO_CREATE starts MqttService if it is not running; the result says whether the
        // bind was accepted.
        MqttServiceintent2Bind = this.bindService(MqttServiceintent2, mqttServiceintentConn2, Context.BIND_AUTO_CREATE);
        Log.i("Pos MainActivity", "MqttServiceintent2Bind:" + MqttServiceintent2Bind);
        startMqttServerService("onCreate");

        Log.i("Pos MainActivity", "search epson printer.");
        // Set before searchPrinter so discovery results are handled as an automatic connect.
        autoConnectPrinter = true;
        searchPrinter();
    }

    /***
     * 通过USB查询打印机
     * **/
    public void searchUsbPrinter() {
        Log.i("Pos MainActivity", "searchUsbPrinter");
        // 注册广播接收者，同意USB设备管理器权限
        IntentFilter filter = new IntentFilter("com.android.usb.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mUsbReceiver, filter);
        Log.i("Pos MainActivity", "search sprt printer.");
        // 通过USBManager获取UsbDevices
        UsbManager manager = (UsbManager) getSystemService(USB_SERVICE);
        if (manager != null) {
            doDiscovery(manager);
        }
    }

    // search USBDevice
    private void doDiscovery(UsbManager manager) {
        Log.i("Pos MainActivity", "doDiscovery USBDevice");
        // return device list
        HashMap<String, UsbDevice> devices = manager.getDeviceList();
        for (UsbDevice device : devices.values()) {
            Log.i("Pos MainActivity", "found usb device:" + device.getDeviceName() + ";vid: " + device.getVendorId() + "  pid: " + device.getProductId());
            if (USBPort.isUsbPrinter(device)) {
                mUSBDevice = device;
                if (mUSBDevice != null) {

                    // determine the authorization
                    UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
                    Log.i("Pos MainActivity", "mUsbManager:" + (mUsbManager == null ? "null" : "not null"));
                    if (mUsbManager != null) {
                        boolean hasPermission = mUsbManager.hasPermission(device);
                        // Without permission only a request is sent, and no PrintObject is built
                        // on this pass; the answer arrives as a broadcast to mUsbReceiver.
                        if (!hasPermission) {
                            Log.i("Pos MainActivity", 	"请求获取授权");
                            // This action string must match the one in the filter registered in
                            // searchUsbPrinter, or the permission result never reaches
                            // mUsbReceiver.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.android.usb.USB_PERMISSION"), 0);
                            mUsbManager.requestPermission(device, pendingIntent);
                        } else {
                            Log.i("Pos MainActivity", "got sprt printer device.");
                            theGlobalParam.setSprtUsbPrinter(device);
                            List<String> lsPrinterIP = theGlobalParam.getLsPrinterIP();
                            if (lsPrinterIP != null && lsPrinterIP.size() > 0) {
                                for (String printer_ip : lsPrinterIP) {
                                    boolean isEpsonUsbPrinter = theGlobalParam.checkUserPrinterByIP(printer_ip);
                                    if (isEpsonUsbPrinter) {
                                        Log.i("Pos MainActivity", "usb printer:" + printer_ip);
                                        boolean isUsbPrinter = false;
                                        BasePrinterPort printerPort = null;
                                        Handler printerHandler = null;
                                        try {
                                            if (printerHandlerList != null && printerHandlerList.size() > 0) {
                                                // use the handler registered for this printer, if any
                                                for (Map.Entry<String, Handler> entry : printerHandlerList.entrySet()) {
                                                    String deviceName = entry.getKey();
                                                    if (deviceName.equals(printer_ip)) {
                                                        printerHandler = entry.getValue();
                                                        break;
                                                    }
                                                }
                                            }
                                            Log.i("Pos MainActivity", "printerHandler:" + printerHandler);
                                            UsbDevice usbDevice = theGlobalParam.getSprtUsbPrinter();
                                            // If no handler is keyed by this printer_ip,
                                            // printerPort stays null and the PrintObject below is
                                            // still stored with a null port.
                                            if (usbDevice != null && printerHandler != null) {
                                                printerPort = new USBPort(MainActivity.this, usbDevice, printerHandler);
                                            }
                                            PrintObject printObject = new PrintObject();
                                            printObject.setIsOnline(true);
                                            printObject.setPrinter_ip(printer_ip);
                                            printObject.setIsUsbPrinter(isUsbPrinter);
                                            printObject.setPrinterPort(printerPort);
                                            printObject.setIsShowErrorMessage(false);
                                            // Error and offline counters start at zero and both
                                            // message flags start false each time the USB printer
                                            // is found with permission.
                                            printObject.setErrorTimes(0);
                                            printObject.setIsShowOfflineMessage(false);
                                            printObject.setOfflineTimes(0);
                                            theGlobalParam.setPrintObject(printer_ip, printObject);
                                            Log.i("Pos MainActivity", printer_ip + "==> usb printer Object inited.");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                // Only the first device that USBPort accepts as a printer is handled; any other
                // USB printers in the list are ignored.
                break;
            }
        }
    }

    //判断是否有USB Printer
    private String hasUsbPrinter() {
        Log.i("Pos MainActivity", "hasUsbPrinter");
        String hasUsb = "";
        List<Printer> lsPrinter = dbView.queryPrinter();
        if (lsPrinter != null && lsPrinter.size() > 0) {
            for (Printer printer : lsPrinter) {
                if (printer.getConnector().equalsIgnoreCase("usb")) {
                    hasUsb = printer.getPrinter_band();
                    break;
                }
            }
        }
        boolean isUsb = false;
        // An empty result means no USB printer, and also covers a USB printer whose brand is
        // empty.
        if (!hasUsb.isEmpty()) {
            isUsb = true;
        }
        theGlobalParam.setHasUsbPrinter(isUsb);
        Log.i("Pos MainActivity", "hasUsb:" + hasUsb);
        return hasUsb;
    }

    // 查询 Printer
    public void searchPrinter() {
        Log.i("Pos MainActivity", "searchPrinter");
        boolean hasEpsonUsbPrinter = false;
        List<Printer> lsPrinter = dbView.queryPrinter();
        if (lsPrinter !=null && lsPrinter.size() > 0) {
            for (Printer printer : lsPrinter) {
                if (printer.getConnector().equalsIgnoreCase("usb") && printer.getPrinter_band().equalsIgnoreCase("epson")) {
                    hasEpsonUsbPrinter = true;
                    break;
                }
            }
        }
        Log.i("Pos MainActivity", "hasEpsonUsbPrinter:" + hasEpsonUsbPrinter);
        // Network discovery runs only when an Epson printer with a USB connector is configured.
        if (hasEpsonUsbPrinter) {
            Log.i("Pos MainActivity", "搜索EPSON打印机");
            FilterOption filterOption = new FilterOption();
            filterOption.setPortType(0);
            // Broadcasts to the whole local subnet to find printers.
            filterOption.setBroadcast("255.255.255.255");
            filterOption.setDeviceModel(0);
            filterOption.setDeviceType(0);
            try {
                Discovery.start(this, filterOption, mDiscoveryListener);
            } catch (Exception e) {
                Log.i("Pos MainActivity", "printer not found.");
            }
        } else {
            Log.i("Pos MainActivity", "none epson usb printer");
        }
    }

    private void resetPrintDuty(boolean isUsb, String epson_usb_printer) {
        Log.i("Pos MainActivity", "resetPrintDuty,isUsb:" + isUsb + ";epson_usb_printer:" + epson_usb_printer);

        int printerid = -1;
        List<Printer> lsPrinter = theGlobalParam.getLsPrinter();
        Printer curPrinter = null;
        for (int i = 0; i < lsPrinter.size(); i++) {
            Printer printer = lsPrinter.get(i);
            if (printer != null) {
                // With isUsb set, the first USB-connector printer in list order wins, even if a
                // later entry would match the address.
                if (isUsb && printer.getConnector().equalsIgnoreCase("usb")) {
                    Log.i("Pos MainActivity", "is usb printer");
                    curPrinter = printer;
                    break;
                }
                if (printer.getPrinter_ip().equals(epson_usb_printer.replace("TCP:", ""))) {
                    curPrinter = printer;
                    Log.i("Pos MainActivity", "curPrinter printerid2:" + curPrinter.getPrinter_id());
                    break;
                }
            }
        }
        if (curPrinter != null) {
            // Print status is reset only for a positive printer_id; otherwise nothing is written.
            if (curPrinter.getPrinter_id() > 0) {
                printerid = curPrinter.getPrinter_id();
                Log.i("Pos MainActivity", "curPrinter printerid:" + printerid);
                dbManager.updatePrintStatusByPrinterid(printerid, 0);
            }
        }
    }

    private void stopDiscovery() {
        Log.i("Pos MainActivity", "stopDiscovery");
        try {
            // Stop errors are only logged with their status.
            Discovery.stop();
        } catch (Epos2Exception e) {
            Log.i("Pos MainActivity", "stopDiscovery error:" + e.getErrorStatus());
        }
    }

    public void showUsbPrinterDialog(String printer_name, String printer_address) {
        Log.i("Pos MainActivity", "showUsbPrinterDialog:" + printer_name + ";" + printer_address);
        final UsbPrinterDialog usbPrinterDialog = new UsbPrinterDialog(MainActivity.this, R.style.MyDialog);
        usbPrinterDialog.show();
        usbPrinterDialog.setPrinterInfo(printer_name, printer_address);
    }

    public void showPrinterOfflineDialog(int printer_id, String printer_ip, String message) {
        Log.i("Pos MainActivity", "showPrinterOfflineDialog:" + printer_id + ";priner_ip:" + printer_ip + ";message:" + message);
        Printer printer = dbView.queryPrinterById(printer_id);
        // Falls back to the address as the name when the id is not found in the database.
        String printer_name = printer_ip;
        if (printer != null) {
            printer_name = printer.getPrinter_name();
        }
        // One dialog is reused: its printer_id and printer_ip come from the first call, and later
        // calls only update the shown name and message.
        if (printerOfflineDialog == null) {
            printerOfflineDialog = new PrinterOfflineDialog(printer_id, printer_ip, MainActivity.this, R.style.MyDialog);
            printerOfflineDialog.show();
        } else {
            if (!printerOfflineDialog.isShowing()) {
                printerOfflineDialog.show();
            }
        }
        printerOfflineDialog.setPrinterInfo(printer_name, message);
    }


    public void closePrinterOfflineDialog() {
        Log.i("Pos MainActivity", "closePrinterOfflineDialog");
        if (printerOfflineDialog != null) {
            printerOfflineDialog.dismiss();
        }
    }

    public void showPingDialog(String message) {
        Log.i("Pos MainActivity", "showPingDialog:" + message);
        // Any earlier ping dialog is dismissed and dropped, so at most one stays on screen and it
        // always shows the latest message.
        if (pingMessageDialog != null) {
            if (pingMessageDialog.isShowing()) {
                pingMessageDialog.dismiss();
            }
            pingMessageDialog = null;
        }
        pingMessageDialog = new PingMessageDialog(MainActivity.this, message, R.style.MyDialog);
        pingMessageDialog.show();
    }


    public void startMqttServerService(String place) {
        Log.i("Pos MainActivity", "startMqttServerService:" + place);
    }

    public void stopMqttServerService() {
        Log.i("Pos MainActivity", "stopMqttServerService");

    }


    public void restartMqttServer() {


    }

    private void subscribeToTopic2() {
        Log.i("Pos MainActivity", "subscriptionTopic2:" + subscriptionTopic2);
        try {
            // QoS 0 delivers each message at most once, with no retry.
            mqttAndroidClient2.subscribe(subscriptionTopic2, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e("Pos MainActivity", "onFailure ---> " + asyncActionToken);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e("Pos MainActivity", "onFailure ---> " + exception);
                }
            });

        } catch (MqttException e) {
            Log.e("Pos MainActivity", "subscribeToTopic is error");
            e.printStackTrace();
        }
    }

    public void toQuickOrder() {
        Log.i("Pos MainActivity", "toQuickOrder");
        quickBtn.setBackgroundResource(R.drawable.quickbtn);
        roomBtn.setBackgroundResource(R.drawable.roombtn_pressed);
        takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn_pressed);
        ordbtn.setBackgroundResource(R.drawable.ordbtn_pressed);
        memberbtn.setBackgroundResource(R.drawable.membermenubtn_pressed);
        Date curDate = new Date(System.currentTimeMillis());
        // Order id and start time come from the same curDate, so they agree.
        String orderId = theGlobalParam.getOrderNumber(-1, curDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        OrderPay oPay = new OrderPay();
        // Quick orders use table id -1, one guest, no tips and discount 100, with the service
        // charge taken from the company settings.
        oPay.setTable_id(-1);
        oPay.setOrder_id(orderId);
        oPay.setPeople_num(1);
        oPay.setUser("");
        oPay.setStatus(0);
        oPay.setTips(new BigDecimal(0));
        oPay.setDiscount(100);
        oPay.setStart_time(starttime);
        oPay.setOrder_datetime("");
        oPay.setServicediscount(theGlobalParam.getMycompany().getService_charge());
        // The order row is written and its id stored before the menu opens, so the menu works on
        // an existing order.
        dbManager.addOrderPay(oPay);
        theGlobalParam.setQuickorderid(orderId);
        StartToSetMenu(9999);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("PHPDB", "hBroadcastRecive注销。");
        // Both receivers are unregistered on every pause.
        unregisterReceiver(hBroadcastRecive);
        unregisterReceiver(mUsbReceiver);
    }

    private boolean firstCreate = true;
    boolean MqttServiceintent2Bind = false;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        Log.i("Pos MainActivity", "" + newConfig.orientation);

        // Only a change to landscape sets firstCreate again; portrait leaves it as is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            firstCreate = true;
        }
    }
}
