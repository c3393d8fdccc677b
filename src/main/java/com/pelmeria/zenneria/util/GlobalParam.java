/*
 * Holds the restaurant app's shared state for the whole process and offers helpers that work on
 * it: menus, staff, tables, printers, connected devices, MQTT and WebSocket handles and session
 * flags. Screens and services read and change this state through getters and setters, and the
 * table and printer helpers change the stored lists in place. Print requests are built as JSON
 * calls by the send* methods, turned into PrinterDuty records by PrinterMessageArrival and stored
 * through DBManager. openCashDrawer and printDuty instead claim a per-IP busy flag in
 * lsPrintStatusByIP and start a print thread at once. Repeated requests are caught by maps of MD5
 * signs stamped in seconds, each with check, set and clear-by-time methods. Logging runs a logcat
 * child process into a file under external storage, which uploadLogZip zips and posts on a
 * background thread.
 */
package com.pelmeria.zenneria.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.nano.httpdService;
import com.google.gson.JsonObject;
import com.koushikdutta.async.http.WebSocket;
import com.zenneria.model.Attence;
import com.zenneria.model.CashLevel;
import com.zenneria.model.Category;
import com.zenneria.model.Company;
import com.zenneria.model.Dish;
import com.zenneria.model.DishCombo;
import com.zenneria.model.HappyHour;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Payment;
import com.zenneria.model.PrintObject;
import com.zenneria.model.Printer;
import com.zenneria.model.Room;
import com.zenneria.model.Staff;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Table;
import com.zenneria.model.TakeawayAddress;
import com.zenneria.model.TakeawayArea;
import com.zenneria.model.TakeawayStreet;
import com.zenneria.model.Uiset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.branedor.Device;
import net.branedor.Display;
import net.branedor.Kds;
import net.branedor.MenuOrder;
import net.branedor.OrderElem;
import net.branedor.ZenneRiaServer;
import net.branedor.Waiter;
import net.branedor.WindowShow;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.eclipse.paho.android.service.MqttAndroidClient;
import com.google.gson.JsonArray;
import java.util.Calendar;
import java.util.Iterator;
import java.util.zip.ZipInputStream;
import com.pelmeria.zenneria.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.util.JsonUtils;
import com.pelmeria.util.PrintUtil6;
import com.pelmeria.util.PrintUtilEpson;
import com.zenneria.model.PrintDutyData;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.MD5Util;
import com.zenneria.model.Serialnumber;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Random;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenneria.model.ComboCategoryItem;
import com.zenneria.model.OrderDetail;
import java.text.ParseException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.zenneria.model.PaymentLog;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Registered as the Application subclass, so Android builds one instance per process and runs
 * onCreate before any activity; other code reaches it through the application context or the
 * static getContext.
 */
public class GlobalParam extends Application {
	private static final String TAG = "GlobalParam";
    /**
     * Company, UI and cash settings stay null until their setters run; updateUiSet*,
     * getMainPrintid and the updateCashLevel_* methods dereference them, so those setters must run
     * first.
     */
    private Company mycompany;    //公司详细资料
    private Uiset uiSet; //界面设置
    private CashLevel cashLevel;//现金等级设置
    private List<Staff> lsStaff;  //所有部门员工
    private List<Attence> lsAttence; //人员签到签退情况
    private List<Room> lsRoom;
    private List<Category> lsCategoriesByTime;
    /**
     * Searched in a straight line by getDishByDishid and GetDishPrintNameByDishid; both need the
     * list set, since neither checks it for null.
     */
    private List<Dish> lsDishs;     //所有菜品
    private List<SubDish> lsSubDishs;//所有子餐
    private List<DishCombo> dishComboList;//所有团餐
    private List<Payment> lsPayment;
    private List<HappyHour> lsHappyHour;
    /**
     * The live table list that every table helper reads and changes in place; setLsTableInfo must
     * run before any of them, because only some of them check for null.
     */
    private List<Table> lsTableInfo;

    /**
     * Takeaway lookup lists built only by initAreaData in onCreate; the getters return the live
     * lists, so a caller that adds or removes entries changes what every later caller sees.
     */
    private ArrayList<TakeawayArea> lsarea;
    private ArrayList<TakeawayStreet>  lsstreet;
    private ArrayList<TakeawayAddress> lsaddress;
    public ArrayList<TakeawayArea> getLsArea()  { return this.lsarea;}
    public ArrayList<TakeawayStreet> getLsStreet()  { return this.lsstreet;}
    public ArrayList<TakeawayAddress> getLsAddress()  { return this.lsaddress;}

    /**
     * Read by the logging code: checkLogCreateTime and stopRecordLog treat the value 556 apart,
     * and uploadLogZip sends this id as the user_id query parameter.
     */
    private int loginUserId;    //当前登录员工 ID

    /**
     * Public and set through setPaymentType as well, so writes can come either way.
     */
    public String paymentType;//当前的付款方式
    /**
     * Table ids free to hand out. It stays null until appendAllowTable creates it, and RemoveDict
     * adds ids back into it without a null check, so appendAllowTable must have run before
     * RemoveDict can return ids.
     */
    private List<Integer> lsAllowTables;
    /**
     * Maps a device id to the table ids given to that device; AppendDict creates it on first use,
     * and the three dict methods are synchronized on this instance.
     */
    private HashMap<String, List<Integer>> dictAllow;
	/**
	 * Day of the current log file in yyyyMMdd form. It starts empty, so the first
	 * checkLogCreateTime call always finds a changed day and restarts logging.
	 */
	public String logCreateDate = "";
	/**
	 * The running logcat child process; it is destroyed and replaced each time logging restarts,
	 * so only one process writes log.txt.
	 */
	private Process logcatProcess;
	private boolean auto_uploadlog = false;
	private Dish choosedDish;
	private String selectReason;

    public boolean isSyncway=true;

    private String quickorderid;

    private String curStaffName;
    private String firstStaff;

	private int frontway;
	private boolean isquickway;
	private int m_takeawaytableid;

    /**
     * Copies per bill; defaults to 1 so a bill prints once until a setting changes it.
     */
    private int printnumber=1;
    /**
     * Counter behind getTakewayorder, which raises it before adding 1000, so the first number
     * handed out is 1001.
     */
    private int takewayorder=0;

	private int activityOpen = 0;

	/**
	 * mqttClient and mqttClientTopic form one pair and mqttAndroidClient and subscriptionTopic
	 * another; returnToMenuMobileByMqtt publishes only through the second pair.
	 */
	private String mqttClientTopic;
	private String subscriptionTopic;
	private MqttAndroidClient mqttClient;
	private MqttAndroidClient mqttAndroidClient;
	private mqttService mService;
	private httpdService hService;

	private String serverurl;

	private String theAndroidId;
	/**
	 * lsPrintStatusIP holds the IPs flagged by setUpdatePrintStatusIP, while lsPrintStatusByIP
	 * holds {printer_ip, status} objects used as per-printer busy flags by openCashDrawer and
	 * printDuty.
	 */
	private List<String> lsPrinterIP;
	private List<String> lsPrintStatusIP;
	private List<JsonObject> lsPrintStatusByIP;
	/**
	 * Maps a printer IP to its PrintObject; setPrintObject creates it on first use, so
	 * getPrintObjectByIP returns null before that.
	 */
	private HashMap<String, PrintObject> lsPrintObject;
	private Map<Integer,PrinterDuty> printerArr;
	private Map<Integer,Printer> printerDutylArr;
	/**
	 * FIFO of print jobs used by AppendQueue, ElemTheQueue and RemoveTheQueue. A plain LinkedList
	 * is not synchronized, so callers on different threads must coordinate their own access.
	 */
	private Queue<PrinterDuty> theQueue = new LinkedList<PrinterDuty>();

	/**
	 * Connected-device registries keyed by a device string. Collections.synchronizedMap makes each
	 * single call atomic, but the containsKey, remove, put sequences in the setters are three
	 * separate calls.
	 */
	private Map<String, Device> deviceList = Collections.synchronizedMap(new HashMap<String, Device>());
	private Map<String, Kds> kdsList = Collections.synchronizedMap(new HashMap<String, Kds>());
	private Map<String, MenuOrder> menuorderList = Collections.synchronizedMap(new HashMap<String, MenuOrder>());
	private Map<String, Waiter> waiterList = Collections.synchronizedMap(new HashMap<String, Waiter>());
	private Map<String, Printer> prnList= Collections.synchronizedMap(new HashMap<String, Printer>());

	private Map<String, OrderElem> odeList= Collections.synchronizedMap(new HashMap<String, OrderElem>());
	private Map<String, WindowShow> wshowList=Collections.synchronizedMap(new HashMap<String, WindowShow>());
	private Map<String, Display> displayList=Collections.synchronizedMap(new HashMap<String, Display>());


    /**
     * Dedup maps keyed by a request's MD5 sign, with the request time in seconds as value. Unlike
     * the device maps above they are plain HashMaps with no locking.
     */
    private Map<String,Long> md5SignList = new HashMap<String,Long>();
    private Map<String,Long> orderRequestList = new HashMap<String,Long>();
    private Map<String,Long> cookDishRequestList = new HashMap<String,Long>();
    private Map<String,Long> cookDishPrintRequestList = new HashMap<String,Long>();
    private Map<String,Long> dishRequestList = new HashMap<String,Long>();
    /**
     * Used as a set: addDeviceOrderQueue stores each sign as both key and value, so a sign is
     * present at most once.
     */
    private Map<String,String> DeviceOrderQueue = new HashMap<String,String>();

	private ZenneRiaServer soserver;
    WebSocket webSocket;
    /**
     * Client id to WebSocket map used by sendDataToWaiter; it is null until setWebSockets runs and
     * again after clearAllWebSockets.
     */
    Map<String,WebSocket> webSockets;

    /**
     * Dedup map for payment requests, kept apart from md5SignList so the two kinds of request
     * cannot mask each other.
     */
    private Map<String,Long> OrderPaymd5SignList = new HashMap<String,Long>();

	private String foodtype;
	private String foodcode;
	private int curSelIdx;
	private boolean dirty;

	private int curfirstDishTypeCid;
	private int is_expire;
	private long expiration_time;
	private String expiration_date; //过期日期。

    private String pwd;
    private String user;
    private String md5pass;
    private String managerPass;
    private String dollarSign;

    private Printer mainPrinter;
    private Printer choosePrinter;

	private int socketord;


	List<SubDishGroup> subDishGroups ;



	private boolean isPrint = false;
    private boolean hasNewAddDish;
	private boolean staffon ;
	private boolean isAccounting = false;

	private OrderPay modifyOrderPay;
	/**
	 * Stays false until setHasPrintBill changes it; nothing in this class reads or writes it
	 * directly.
	 */
	private boolean hasPrintBill = false;//用来标志是否打印了订单

	private int email;
	private boolean isEmail = false;
	private int hasMenu;
	private int isNoNetwork;


    private Map<String, Handler> printerHandlerList;

    /**
     * Rebuilt from scratch by each getScanIpArray call and consulted by checkScanIp to keep the
     * scan list free of repeats.
     */
    private List<String> scanIPArr = new ArrayList<String>();


	private int curGroupId;


	private int curlanguage;
	private boolean hasUsbPrinter;
	private boolean bPrnOnline;

	private boolean order_code_mode;

	private boolean isDeviceOrderTask;
	private boolean isDeviceOrderPrint;

	private boolean isForBillModify;
	private boolean isPrintFailed;

    private UsbDevice sprtUsbPrinter;

    private String epsonUsbPrinter;
    /**
     * Printer handles from the epos2 library, kept by printer id here and by IP in
     * epsonPrinterByIP; each map is created on first store.
     */
    Map<Integer, com.epson.epos2.printer.Printer> epsonPrinter;
    private Map<String, com.epson.epos2.printer.Printer> epsonPrinterByIP;

	private int lazycount;

	/**
	 * Every activity registered with addActivity, so finishActivity can close them all before
	 * killing the process.
	 */
	ArrayList<Activity> UIlist=new ArrayList<Activity>();

	private MainActivity mainActivity;

	private List<Printer> lsPrinter;
	/**
	 * Highest ids of each record type; this class only stores them and never raises them itself.
	 */
	private int maxDishId; //菜品最大ID
	private int maxDishCnId;//菜品最大中文ID
	private int maxDishAdditionId; //菜品加料最大ID
	private int maxDishAdditionCnId; //菜品加料最大中文ID
	private int maxCategoryId; //菜品分类最大ID
	private int maxCategoryCnId; //菜品分类最大中文ID
	private int maxTableId;//桌台最大ID
	private int maxRoomId; //包厢最大ID
	private int maxPaymentId;//付款方式最大ID
	private int maxHappyHourId;
	private int maxHappyHourCnId;
	private int maxPrinterId;//厨打机最大ID
	private int maxUserId;//用户最大ID
	private int maxMenutimeId;//点菜时间最大ID
	private int maxMenutimeCnId;//点菜时间中文最大ID

	private boolean bshowSafty;
    private boolean isOnline = false;
	private String localIP;
	/**
	 * OrderCoouponType only counts together with OrderCoouponTypeOrderId; getOrderCoouponType
	 * returns the type only for that same order id.
	 */
	private int OrderCoouponType;
	private String OrderCoouponTypeOrderId;

    private boolean MenuversionDialog;

	/**
	 * Application context captured in onCreate; DB access in PrinterMessageArrival, getOrderNumber
	 * and updateModifyOrderCashLevel and the resource lookup in addVirtualTable read it, so they
	 * need onCreate to have run.
	 */
	private static Context sContext;
    public static Context getContext(){
        return  sContext;
    }

	/**
	 * Builds fixed sample takeaway data: four areas with ids 1 to 4, eleven streets each pointing
	 * at an area through taid, and a block of addresses. The titles are fixed literal strings.
	 */
	private void initAreaData() {
		lsarea = new ArrayList<TakeawayArea>();
		TakeawayArea ta = new TakeawayArea();
		ta.setTaid(1);
		ta.setTitle("\u4e5d\u9f99");
		lsarea.add(ta);
		ta = new TakeawayArea();
		ta.setTaid(2);
		ta.setTitle("\u65b0\u754c");
		lsarea.add(ta);
		ta = new TakeawayArea();
		ta.setTaid(3);
		ta.setTitle("\u9999\u6e2f");
		lsarea.add(ta);
		ta = new TakeawayArea();
		ta.setTaid(4);
		ta.setTitle("\u6fb3\u95e8");
		lsarea.add(ta);

		lsstreet = new ArrayList<TakeawayStreet>();
		TakeawayStreet ts = new TakeawayStreet();
		ts.setTsid(1);
		ts.setTaid(1);
		ts.setTitle("\u4e5d\u9f99\u8857\u90531");
		lsstreet.add(ts);
		ts = new TakeawayStreet();
		ts.setTsid(2);
		ts.setTaid(1);
		ts.setTitle("\u4e5d\u9f99\u8857\u90532");
		lsstreet.add(ts);
		ts = new TakeawayStreet();
		ts.setTsid(3);
		ts.setTaid(1);
		ts.setTitle("\u4e5d\u9f99\u8857\u90533");
		lsstreet.add(ts);
		ts = new TakeawayStreet();
		ts.setTsid(12);
		ts.setTaid(1);
		ts.setTitle("\u4e5d\u9f99\u8857\u90534");
		lsstreet.add(ts);
		ts = new TakeawayStreet();
		ts.setTsid(13);
		ts.setTaid(1);
		ts.setTitle("\u4e5d\u9f99\u8857\u90535");
		lsstreet.add(ts);
		TakeawayStreet ts1 = new TakeawayStreet();
		ts1.setTsid(4);
		ts1.setTaid(2);
		ts1.setTitle("\u65b0\u754c\u8857\u90531");
		lsstreet.add(ts1);
		ts1 = new TakeawayStreet();
		ts1.setTsid(5);
		ts1.setTaid(2);
		ts1.setTitle("\u65b0\u754c\u8857\u90532");
		lsstreet.add(ts1);
		ts1 = new TakeawayStreet();
		ts1.setTsid(6);
		ts1.setTaid(2);
		ts1.setTitle("\u65b0\u754c\u8857\u90533");
		lsstreet.add(ts1);
		ts1 = new TakeawayStreet();
		ts1.setTsid(7);
		ts1.setTaid(3);
		ts1.setTitle("\u9999\u6e2f\u8857\u90531");
		lsstreet.add(ts1);
		ts1 = new TakeawayStreet();
		ts1.setTsid(8);
		ts1.setTaid(3);
		ts1.setTitle("\u9999\u6e2f\u8857\u90532");
		lsstreet.add(ts1);
		ts1 = new TakeawayStreet();
		ts1.setTsid(9);
		ts1.setTaid(3);
		ts1.setTitle("\u9999\u6e2f\u8857\u90533");
		lsstreet.add(ts1);

		//每条街道生成 13 个示例地址
		lsaddress = new ArrayList<TakeawayAddress>();
		int tadid = 1;
		// Addresses are numbered 1 to 117 across the nine passes, so tadid runs on across streets;
		// only street ids 1 to 9 receive addresses, and the streets with ids 12 and 13 get none.
		for (int i = 1; i <= 9; i++) {
			for (int j = 1; j <= 13; j++) {
				TakeawayAddress tad = new TakeawayAddress();
				tad.setTadid(tadid);
				tad.setTsid(i);
				tad.setTitle("\u5730\u5740" + i + "-" + j);
				lsaddress.add(tad);
				tadid++;
			}
		}
	}

	/**
	 * Order matters here: the static context is saved first so later static access works, then the
	 * sample takeaway data, then logging starts, and the crash handler is installed last.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "GlobalParam:: onCreate");
		sContext = getApplicationContext();
		initAreaData();
		Log.i(TAG, "checkLogCreateTime userId2:" + getLoginUserId());
		recordLog();
		Log.i("PHPDB", "\u76d1\u63a7\u6574\u4e2a\u7cfb\u7edf\u662f\u5426\u51fa\u73b0\u9519\u8bef");
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	/**
	 * Starts a shell cp with Runtime.exec and returns without waiting for it, so the target may
	 * not exist yet when the caller continues; a failure to start is only printed.
	 */
	public void copyFile(String sourceFile, String targetFile) {
		Log.i(TAG, "copyFile:" + sourceFile + "=>" + targetFile);
		try {
			Runtime.getRuntime().exec("cp " + sourceFile + " " + targetFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts logging when storage is mounted: clears the logcat buffer, deletes the old log.txt,
	 * stops any earlier logcat child, then starts a new "logcat -f" writing to log.txt with
	 * timestamps. Stopping the old child first keeps two processes from writing the same file.
	 */
	public void recordLog() {
		Log.i(TAG, "recordLog");
		if (isExternalStorageWritable()) {
			File logDirectory = getLogFolder();
			File logFile = new File(logDirectory, "log.txt");
			Log.i("PHPDB", "logFile:" + logFile);
			try {
				//清空 logcat 缓冲，删除旧日志，再把 logcat 输出写入日志文件
				Runtime.getRuntime().exec("logcat -c");
				Runtime.getRuntime().exec("rm ./" + logFile);
				if (logcatProcess != null) {
					logcatProcess.destroy();
				}
				logcatProcess = Runtime.getRuntime().exec("logcat -f " + logFile + " -v time ");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setAuto_uploadlog(boolean auto_uploadlog) {
		this.auto_uploadlog = auto_uploadlog;
	}

	public boolean getAuto_uploadlog() {
		return auto_uploadlog;
	}

	/**
	 * Clears the logcat buffer and deletes log.txt only when storage is mounted and the login user
	 * id is 556; it does not stop the logcat child process.
	 */
	public void stopRecordLog() {
		Log.i(TAG, "stopRecordLog userId:" + getLoginUserId());
		if (isExternalStorageWritable() && getLoginUserId() == 556) {
			File logDirectory = getLogFolder();
			File logFile = new File(logDirectory, "log.txt");
			Log.i("PHPDB", "logFile:" + logFile);
			try {
				Runtime.getRuntime().exec("logcat -c");
				Runtime.getRuntime().exec("rm ./" + logFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			isExternalStorageReadable();
		}
	}

	/**
	 * Restarts the log file at most once per calendar day. The day of the current time is compared
	 * with logCreateDate; when they differ, the same clear, delete and restart steps as recordLog
	 * run. The new date is stored after the check whether or not a restart happened, and login
	 * user 556 returns before any of this.
	 */
	public void checkLogCreateTime() {
		Log.i(TAG, "checkLogCreateTime");
		Log.i(TAG, "checkLogCreateTime userId:" + getLoginUserId());
		if (getLoginUserId() == 556) {
			return;
		}
		Log.i(TAG, "start to record log.");
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
		String curDateStr = sdf2.format(curDate);
		Log.i(TAG, "curDateStr:" + curDateStr + ";logCreateDate:" + logCreateDate);
		//日期变化时重新开始记录日志
		if (!curDateStr.equals(logCreateDate)) {
			Log.i(TAG, "reset log file");
			File logDirectory = getLogFolder();
			File logFile = new File(logDirectory, "log.txt");
			Log.i(TAG, "logFile:" + logFile);
			try {
				Runtime.getRuntime().exec("logcat -c");
				Runtime.getRuntime().exec("rm ./" + logFile);
				if (logcatProcess != null) {
					logcatProcess.destroy();
				}
				logcatProcess = Runtime.getRuntime().exec("logcat -f " + logFile + " -v time ");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		logCreateDate = curDateStr;
	}

	/**
	 * Returns only the app's version name, or "" when it is empty. The device model and OS string
	 * is built just for the log line, and if the package lookup throws, the exception is printed
	 * and the method carries on with an empty version.
	 */
	public String getSystemMessage(Context context) {
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.pelmeria.zenneria", 0);
			versionName = packageInfo.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String handSetInfo = "Device Modle:" + Build.MODEL + ",OS:" + Build.VERSION.RELEASE + ",App Version:"
				+ versionName;
		Log.i(TAG, "SystemInfo:" + handSetInfo);
		return versionName;
	}

	/**
	 * Runs the whole upload on a new thread so the caller is not blocked on disk or network work.
	 */
	public void uploadLogZip(final boolean delLogFile) {
		Log.i(TAG, "uploadLogZip:" + delLogFile);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("PHPDB", "uploadLogZip start");
				String logDirectory = Environment.getExternalStorageDirectory() + "/posimage/log";
				File logFile = new File(logDirectory, "log.zip");
				Log.i("PHPDB", "ziplogFile:" + logFile);
				File txtFile = new File(logDirectory, "log.txt");
				// A fresh log.zip is made only when log.txt exists; otherwise an older log.zip
				// left from an earlier run can still be uploaded below.
				if (txtFile.exists()) {
					try {
						zip(new String[]{txtFile.getPath()}, logFile.getPath());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (!logFile.exists()) {
					Log.i("PHPDB", "logFile is not exists!");
					return;
				}
				// The base URL comes from UrlUtil.LOGROOT, or from getDebugApiUrl(serverurl) when
				// isDevUser matches one of the fixed Wi-Fi names.
				String url = com.pelmeria.util.UrlUtil.LOGROOT + "upload_log.php?user_id="
						+ GlobalParam.this.getLoginUserId() + "&app=work_pos";
				if (GlobalParam.this.isDevUser()) {
					GlobalParam param = GlobalParam.this;
					url = param.getDebugApiUrl(param.serverurl) + "upload_log.php?user_id="
							+ GlobalParam.this.getLoginUserId() + "&app=work_pos";
				}
				Log.i("PHDPB", "api url:" + url);
				HttpClient httpclient = new DefaultHttpClient();
				FileInputStream logStream = null;
				try {
					HttpPost httppost = new HttpPost(url);
					logStream = new FileInputStream(logFile);
					// A length of -1 with chunked transfer streams the file without stating its
					// size in advance.
					InputStreamEntity reqEntity = new InputStreamEntity(logStream, -1L);
					reqEntity.setContentType("binary/octet-stream");
					reqEntity.setChunked(true);
					httppost.setEntity(reqEntity);
					HttpResponse response = httpclient.execute(httppost);
					String htmlResult = "";
					int statusCode = response.getStatusLine().getStatusCode();
					if (200 == statusCode) {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							htmlResult = EntityUtils.toString(entity, "UTF-8");
							// The zip is deleted only after HTTP 200 with a body other than
							// "Access Denied." and only when the caller asked for deletion, so a
							// refused or failed upload keeps the file for another try.
							if (!htmlResult.equals("Access Denied.") && delLogFile) {
								boolean delResult = logFile.delete();
								Log.i("PHPDB", "log.zip delete:" + delResult);
							}
						}
					} else {
						Log.e(TAG, url + " code:" + statusCode + " ERROR!");
						htmlResult = "error";
					}
					Log.i("PHPDB", "upload result:" + htmlResult);
				} catch (Exception e) {
				} finally {
					if (logStream != null) {
						try {
							logStream.close();
						} catch (IOException e) {
						}
					}
					httpclient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * Deletes a file or a directory tree depth first, since a directory must be empty before
	 * File.delete can remove it; a path that does not exist is ignored.
	 */
	private void deleteAllFiles(String path) {
		Log.i(TAG, "deleteAllFiles:" + path);
		File file = new File(path);
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File myFile : files) {
					if (myFile.isDirectory()) {
						deleteAllFiles(myFile.getPath());
					} else {
						myFile.delete();
					}
				}
			}
			file.delete();
		}
	}

	/**
	 * Removes log.txt and log.zip from the log folder and then the whole crash folder with
	 * everything in it.
	 */
	public void delLog() {
		Log.i(TAG, "delLog");
		String logDirectory = Environment.getExternalStorageDirectory() + "/posimage/log";
		File logFile = new File(logDirectory, "log.txt");
		if (logFile.exists()) {
			boolean delResult = logFile.delete();
			Log.i(TAG, "logFile delete:" + delResult);
		}
		File zipFile = new File(logDirectory, "log.zip");
		if (zipFile.exists()) {
			boolean delResult = zipFile.delete();
			Log.i(TAG, "zipFile delete:" + delResult);
		}
		String logDirectory1 = Environment.getExternalStorageDirectory() + "/posimage/crash";
		deleteAllFiles(logDirectory1);
	}

	/**
	 * "mounted" is the value of Environment.MEDIA_MOUNTED, so only a read-write mount counts; a
	 * read-only mount returns false here but true in isExternalStorageReadable.
	 */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if ("mounted".equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Creates posimage and then posimage/log under external storage when they are missing and
	 * returns the log folder; mkdir makes one level at a time, which is why the parent is created
	 * first.
	 */
	public File getLogFolder() {
		File appDirectory = new File(Environment.getExternalStorageDirectory() + "/posimage");
		if (!appDirectory.exists()) {
			appDirectory.mkdir();
		}
		File logDirectory = new File(appDirectory + "/log");
		if (!logDirectory.exists()) {
			logDirectory.mkdir();
		}
		return logDirectory;
	}

	/**
	 * Writes each path in files as one entry of a new zip at zipFile, replacing any file already
	 * there, reading 2048 bytes at a time. Both the input and the zip stream are closed in finally
	 * blocks, so a failed read still closes the file.
	 */
	public static void zip(String[] files, String zipFile) throws IOException {
		Log.i(TAG, "zip:" + files.length);
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			byte[] data = new byte[2048];
			for (int i1 = 0; i1 < files.length; i1++) {
				FileInputStream fi = new FileInputStream(files[i1]);
				BufferedInputStream origin = new BufferedInputStream(fi, 2048);
				try {
					//压缩包内只保留文件名
					ZipEntry entry = new ZipEntry(files[i1].substring(files[i1].lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, 2048)) != -1) {
						out.write(data, 0, count);
					}
				} finally {
					origin.close();
				}
			}
		} finally {
			out.close();
		}
	}

    /**
     * Extracts every entry of _zipFile under _targetLocation. Although it declares IOException,
     * every exception is caught and logged, so callers never see a failure.
     */
    public static void unzip(String _zipFile, String _targetLocation) throws IOException {
        try  {
            //create target location folder if not exist
            File f = new File(_targetLocation);
            if(!f.isDirectory()) {
                f.mkdirs();
            }

            // The canonical base path and the same path ending in a separator are the limits each
            // entry is checked against below.
            String basePath = f.getCanonicalPath();
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

            ZipInputStream zin = new ZipInputStream(new FileInputStream(_zipFile));
            try {
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    // Entry names are appended to _targetLocation as given, so it must already end
                    // with a separator: "/data/out/" plus "a.txt" gives "/data/out/a.txt".
                    String path = _targetLocation + ze.getName();
                    String destPath = new File(path).getCanonicalPath();
                    // An entry whose resolved path is neither the base nor below it, such as
                    // "../x.txt", is logged and skipped instead of written.
                    if (!destPath.equals(basePath) && !destPath.startsWith(basePrefix)) {
                        Log.w("GlobalParam", "Skipping zip entry outside target location: " + ze.getName());
                        zin.closeEntry();
                        continue;
                    }
                    if (ze.isDirectory()) {
                        File unzipFile = new File(path);
                        if(!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    } else {
                        FileOutputStream fout = new FileOutputStream(path, false);
                        try {
                            // Copies one byte per read call until the current entry reports end of
                            // stream.
                            for (int c = zin.read(); c != -1; c = zin.read()) {
                                fout.write(c);
                            }

                            zin.closeEntry();
                        }
                        finally {
                            fout.close();
                        }

                    }
                }
            }
            finally {
                zin.close();
            }
        }
        catch (Exception e) {
            Log.e("GlobalParam", "Unzip exception", e);
        }
    }
    /**
     * Returns the current local time as "yyyy-MM-dd HH:mm:ss" when separate is 1 and as fourteen
     * plain digits otherwise; each part below 10 gets a leading zero, so 5 seconds becomes "05".
     */
    public String getFormatTime(int separate) {
        Calendar calendar = Calendar.getInstance();
        int m_year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based
        String m_month = (calendar.get(Calendar.MONTH) + 1 < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1) : "" + (calendar.get(Calendar.MONTH) + 1));
        String m_day = (calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : ""+calendar.get(Calendar.DAY_OF_MONTH));
        String m_h = (calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + calendar.get(Calendar.HOUR_OF_DAY) : ""+calendar.get(Calendar.HOUR_OF_DAY));
        String m_m = (calendar.get(Calendar.MINUTE) < 10 ? "0" + calendar.get(Calendar.MINUTE) : ""+calendar.get(Calendar.MINUTE));
        String m_s = (calendar.get(Calendar.SECOND) < 10 ? "0" + calendar.get(Calendar.SECOND) : ""+calendar.get(Calendar.SECOND));
        String formatTime;
        if(separate==1){
            formatTime=m_year+"-"+m_month+"-"+m_day + " "+ m_h+":"+ m_m+":"+ m_s;
        }else{
            formatTime=m_year+""+m_month+""+m_day + ""+ m_h+""+ m_m+""+ m_s;
        }
        return formatTime;
    }
    /**
     * Counts both read-write and read-only mounts as readable.
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
    public void removeActivity(Activity a) {
        UIlist.remove(a);
    }
    public void addActivity(Activity a) {
        UIlist.add(a);
    }
    /**
     * Finishes every registered activity and then kills the process, so nothing after this call
     * runs; activities never removed with removeActivity are finished as well.
     */
    public void finishActivity() {
        for (Activity activity : UIlist) {
            if (null != activity) {
                activity.finish();
            }
        }
        //杀死该应用进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    public int getM_takeawaytableid() {
        return m_takeawaytableid;
    }

    public void setM_takeawaytableid(int m_takeawaytableid) {
        this.m_takeawaytableid = m_takeawaytableid;
    }
    public boolean isForBillModify() {
        return isForBillModify;
    }

    public void setForBillModify(boolean forBillModify) {
        isForBillModify = forBillModify;
    }
    public Queue<PrinterDuty> getTheQueue() {
        return theQueue;
    }
    /**
     * Adds at the tail; the queue has no size limit.
     */
    public void AppendQueue(PrinterDuty pd) {
        Log.i("GlobalParam", "AppendQueue");
        this.theQueue.add(pd);
    }
    /**
     * Queue.remove throws NoSuchElementException on an empty queue, so call ElemTheQueue first to
     * see whether a head exists.
     */
    public void RemoveTheQueue() {
        Log.i("GlobalParam", "theQueue.remove; size:"+theQueue.size());
        this.theQueue.remove();
    }
    /**
     * Returns the head without removing it, or null when the queue is empty, instead of the
     * exception Queue.element would throw.
     */
    public PrinterDuty ElemTheQueue() {
        Log.i("GlobalParam", "ElemTheQueue");
        Queue<PrinterDuty> theQueueTmp=theQueue;
        if (theQueueTmp == null || theQueueTmp.isEmpty()) {
            Log.i("GlobalParam", "ElemTheQueue is Empty");
            return null;
        }else {
            Log.i("GlobalParam", "ElemTheQueue is not Empty");
            return theQueueTmp.element();
        }
    }
    /**
     * Builds print calls for kitchen tickets. When the UI settings ask for multi-language printing
     * with printtype 0, each menu item becomes its own job and all jobs are stored on the calling
     * thread; otherwise one job carries the whole menu and is stored on a new thread. staffname
     * must not be null, since isEmpty is called on it.
     */
    public void sendPrintKitchenMessage(final String deviceId, final int pid, final String way,final String companyname, final boolean isquickway, final String tablename, final String staffname, final int personnum, final JsonArray ja, final int takeorder, String order_code){
        if(getUiSet().getPrint_multiple_lang()==1&&getUiSet().getPrinttype()==0){
            Log.i("GlobalParam","print method1");
        Iterator it = ja.iterator();
        while (it.hasNext()){
            JsonObject jsonObject= (JsonObject) it.next();
            JsonArray jarr=new JsonArray();
            jarr.add(jsonObject);
            Log.i("GlobalParam", "print cookdish in new Thread.");
            Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
            Log.i("GlobalParam", "staffname1:" + staffname);
            String staffnameTmp = staffname;
            // An empty staff name falls back to the current staff name, unless the next rule
            // blanks it.
            if (staffname.isEmpty()) {
                staffnameTmp = getCurStaffName();
                Log.i("GlobalParam", "staffname2:" + staffnameTmp);
            }
            // With staffon 0 and not quick mode, the name is dropped from the ticket and the
            // shared current staff name is cleared too, so later tickets start blank as well.
            if(getUiSet().getStaffon()==0&&!isquickway){
                setCurStaffName("");
                staffnameTmp="";
            }
            JsonObject call = new JsonObject();
            call.addProperty("deviceId", deviceId);
            call.addProperty("printid", pid);
            call.addProperty("printway",way);
            call.addProperty("company",companyname);
            call.addProperty("isquickway",isquickway);
            call.addProperty("table", tablename);
            call.addProperty("staff",staffnameTmp );
            call.addProperty("personnum", personnum);
            call.addProperty("takeorder", takeorder);
            call.addProperty("order_code", order_code);
            // The single-item array makes each job print exactly one dish.
            call.add("menu",jarr);
            Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
            PrinterMessageArrival(call);}
        }else{
            Log.i("GlobalParam", "print method2");
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Log.i("GlobalParam", "print cookdish in new Thread.");
                    Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
                    Log.i("GlobalParam", "staffname1:" + staffname);
                    String staffnameTmp = staffname;
                    if (staffname.isEmpty()) {
                        staffnameTmp = getCurStaffName();
                        Log.i("GlobalParam", "staffname2:" + staffnameTmp);
                    }
                    if(getUiSet().getStaffon()==0&&!isquickway){
                        setCurStaffName("");
                        staffnameTmp="";
                    }
                    JsonObject call = new JsonObject();
                    call.addProperty("deviceId", deviceId);
                    call.addProperty("printid", pid);
                    call.addProperty("printway",way);
                    call.addProperty("company",companyname);
                    call.addProperty("isquickway",isquickway);
                    call.addProperty("table", tablename);
                    call.addProperty("staff",staffnameTmp );
                    call.addProperty("personnum", personnum);
                    call.addProperty("takeorder", takeorder);
                    call.addProperty("order_code", order_code);
                    // The caller's whole array goes into one job, so each dish of the order is on
                    // the same ticket.
                    call.add("menu",ja);
                    Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
                    PrinterMessageArrival(call);
                }
            };
            new Thread(r).start();
        }

    }
    /**
     * Same two paths as the overload above, with an extra printtype property;
     * PrinterMessageArrival copies it into the duty for the "order" way and uses -1 when it is
     * missing.
     */
    public void sendPrintKitchenMessage(final String deviceId, final int pid, final String way,final String companyname, final boolean isquickway, final String tablename, final String staffname, final int personnum, final JsonArray ja, final int takeorder, String order_code, int printtype){
        Log.i("GlobalParam", "sendPrintKitchenMessage");
        if(getUiSet().getPrint_multiple_lang()==1&&getUiSet().getPrinttype()==0){

            Iterator it = ja.iterator();
            while (it.hasNext()){
                JsonObject jsonObject= (JsonObject) it.next();
                JsonArray jarr=new JsonArray();
                jarr.add(jsonObject);
            Log.i("GlobalParam", "print cookdish in new Thread.");
            Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
            Log.i("GlobalParam", "staffname1:" + staffname);
            String staffnameTmp = staffname;
            if (staffname.isEmpty()) {
                staffnameTmp = getCurStaffName();
                Log.i("GlobalParam", "staffname2:" + staffnameTmp);
            }
            if(getUiSet().getStaffon()==0&&!isquickway){
                setCurStaffName("");
                staffnameTmp="";
            }
            JsonObject call = new JsonObject();
            call.addProperty("deviceId", deviceId);
            call.addProperty("printid", pid);
            call.addProperty("printway",way);
            call.addProperty("company",companyname);
            call.addProperty("isquickway",isquickway);
            call.addProperty("table", tablename);
            call.addProperty("staff",staffnameTmp );
            call.addProperty("personnum", personnum);
            call.addProperty("takeorder", takeorder);
            call.addProperty("order_code", order_code);
            call.addProperty("printtype",printtype);
            call.add("menu",jarr);
            Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
            PrinterMessageArrival(call);}
        }else{
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Log.i("GlobalParam", "print cookdish in new Thread.");
                    Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
                    Log.i("GlobalParam", "staffname1:" + staffname);
                    String staffnameTmp = staffname;
                    if (staffname.isEmpty()) {
                        staffnameTmp = getCurStaffName();
                        Log.i("GlobalParam", "staffname2:" + staffnameTmp);
                    }
                    if(getUiSet().getStaffon()==0&&!isquickway){
                        setCurStaffName("");
                        staffnameTmp="";
                    }
                    JsonObject call = new JsonObject();
                    call.addProperty("deviceId", deviceId);
                    call.addProperty("printid", pid);
                    call.addProperty("printway",way);
                    call.addProperty("company",companyname);
                    call.addProperty("isquickway",isquickway);
                    call.addProperty("table", tablename);
                    call.addProperty("staff",staffnameTmp );
                    call.addProperty("personnum", personnum);
                    call.addProperty("takeorder", takeorder);
                    call.addProperty("order_code", order_code);
                    call.addProperty("printtype",printtype);
                    call.add("menu",ja);
                    Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
                    PrinterMessageArrival(call);
                }
            };
            new Thread(r).start();
        }
    }
    /**
     * Takeaway version that also sends the phone number as "tel". Unlike the other kitchen
     * methods, both branches store their jobs on the calling thread.
     */
    public void sendPrintKitchenMessageTakeaway(final String deviceId, final int pid, final String way,final String companyname, final boolean isquickway, final String tablename, final String staffname, final int personnum, final JsonArray ja, final int takeorder, String order_code, String tel){
        Log.i("GlobalParam", "sendPrintKitchenMessageTakeaway");
        if(getUiSet().getPrint_multiple_lang()==1&&getUiSet().getPrinttype()==0){
            Log.i("GlobalParam","print method1");
        Iterator it = ja.iterator();
        while (it.hasNext()){
            JsonObject jsonObject= (JsonObject) it.next();
            JsonArray jarr=new JsonArray();
            jarr.add(jsonObject);
            Log.i("GlobalParam", "print cookdish in new Thread.");
            Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
            Log.i("GlobalParam", "staffname1:" + staffname);
            String staffnameTmp = staffname;
            if (staffname.isEmpty()) {
                staffnameTmp = getCurStaffName();
                Log.i("GlobalParam", "staffname2:" + staffnameTmp);
            }
            if(getUiSet().getStaffon()==0&&!isquickway){
                setCurStaffName("");
                staffnameTmp="";
            }
            JsonObject call = new JsonObject();
            call.addProperty("deviceId", deviceId);
            call.addProperty("printid", pid);
            call.addProperty("printway",way);
            call.addProperty("company",companyname);
            call.addProperty("isquickway",isquickway);
            call.addProperty("table", tablename);
            call.addProperty("staff",staffnameTmp );
            call.addProperty("personnum", personnum);
            call.addProperty("takeorder", takeorder);
            call.addProperty("order_code", order_code);
            call.addProperty("tel",tel);
            call.add("menu",jarr);
            Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
            PrinterMessageArrival(call);}
        }else{
            Log.i("GlobalParam","print method2");
            Log.i("GlobalParam", "print cookdish in new Thread.");
            Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
            Log.i("GlobalParam", "staffname1:" + staffname);
            String staffnameTmp = staffname;
            if (staffname.isEmpty()) {
                staffnameTmp = getCurStaffName();
                Log.i("GlobalParam", "staffname2:" + staffnameTmp);
            }
            if(getUiSet().getStaffon()==0&&!isquickway){
                setCurStaffName("");
                staffnameTmp="";
            }
            JsonObject call = new JsonObject();
            call.addProperty("deviceId", deviceId);
            call.addProperty("printid", pid);
            call.addProperty("printway",way);
            call.addProperty("company",companyname);
            call.addProperty("isquickway",isquickway);
            call.addProperty("table", tablename);
            call.addProperty("staff",staffnameTmp );
            call.addProperty("personnum", personnum);
            call.addProperty("takeorder", takeorder);
            call.addProperty("order_code", order_code);
            call.addProperty("tel",tel);
            call.add("menu",ja);
            Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
            PrinterMessageArrival(call);
        }
    }
    /**
     * Always one job for the whole menu, stored on the calling thread. The staff name is blanked
     * whenever staffon is 0, even in quick mode, and no order_code is sent, so the "order" way
     * stores an empty code.
     */
    public void sendPrintKitchenMessage2(final String deviceId, final int pid, final String way, final String companyname, final boolean
            isquickway, final String tablename, final String staffname, final int personnum, final JsonArray ja, final
                                        int takeorder) {
            Log.i("GlobalParam", "print cookdish in new Thread.");
            Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
            Log.i("GlobalParam", "staffname1:" + staffname);
            String staffnameTmp = staffname;
            if (staffname.isEmpty()) {
                staffnameTmp = getCurStaffName();
                Log.i("GlobalParam", "staffname2:" + staffnameTmp);
            }
            if(getUiSet().getStaffon()==0){
                setCurStaffName("");
                staffnameTmp="";
            }
            JsonObject call = new JsonObject();
            call.addProperty("deviceId", deviceId);
            call.addProperty("printid", pid);
            call.addProperty("printway",way);
            call.addProperty("company",companyname);
            call.addProperty("isquickway",isquickway);
            call.addProperty("table", tablename);
            call.addProperty("staff",staffnameTmp );
            call.addProperty("personnum", personnum);
            call.addProperty("takeorder", takeorder);
            call.add("menu",ja);
            Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
            PrinterMessageArrival(call);

    }
    /**
     * No source device is set for these jobs, and no takeorder is sent, so PrinterMessageArrival
     * falls back to 0.
     */
    public void sendPrintDeleteOrderMessage(final int pid, final String way,final String companyname, final boolean
            isquickway, String tablename, final String staffname, final int personnum, final JsonArray ja ) {
        Log.i("GlobalParam","sendPrintJsonMessage" + pid);
        String order_code="";
        // table name may come as "<order_code>-<table>"
        String[] orderCodeArr=tablename.split("-");
        if(orderCodeArr!=null){
            if(orderCodeArr.length>1){
                order_code=orderCodeArr[0];
                tablename=orderCodeArr[1];
            }
        }
        Log.i("GlobalParam","sendPrintDeleteOrderMessage order_code:" + order_code);
        JsonObject call = new JsonObject();
        call.addProperty("deviceId", "");
        call.addProperty("printid", pid);
        call.addProperty("printway",way);
        call.addProperty("company",companyname);
        call.addProperty("isquickway",isquickway);
        call.addProperty("table", tablename);
        call.addProperty("order_code", order_code);
        call.addProperty("staff",staffname );
        call.addProperty("personnum", personnum);
        call.add("menu",ja);
        Log.i("GlobalParam","sendPrintDeleteOrderMessage::" + call.toString());
        PrinterMessageArrival(call);
    }
        /**
         * Adds takeorder, and lang when it is missing, to the caller's info object itself rather
         * than to a copy, so the caller sees those keys afterwards.
         */
        public void sendPrintBillMessage( final String deviceId, final int pid,final String way, final JsonObject jo, final
    JsonArray ja,final int printnumber, final int takeorder) {

        Log.i("GlobalParam","sendPrintBillMessage:deviceId->" + deviceId);
        Log.i("GlobalParam","print Bill in new Thread.");
        JsonObject call = new JsonObject();
        call.addProperty("deviceId", deviceId);
        call.addProperty("printid", pid);
        call.addProperty("printway",way);
        jo.addProperty("takeorder",takeorder);
        if(!jo.has("lang")){
            jo.addProperty("lang", getCurlanguage());
        }
        // The lang value must be readable as a string; a JSON null there would make getAsString
        // throw.
        Log.i("GlobalParam","curLang:"+jo.get("lang").getAsString());
        call.add("info",jo );
        call.add("menu",ja);
        call.addProperty("printnumber", printnumber);
        PrinterMessageArrival(call);

    }
    /**
     * Like sendPrintBillMessage but leaves out the language default, so the info object keeps
     * whatever lang it already has, or none.
     */
    public void sendPrintBillMessage2( final String deviceId, final int pid,final String way, final JsonObject jo, final
    JsonArray ja,final int printnumber, final int takeorder) {

        Log.i("GlobalParam","sendPrintBillMessage:deviceId->" + deviceId);
        Log.i("GlobalParam","print Bill in new Thread.");
        JsonObject call = new JsonObject();
        call.addProperty("deviceId", deviceId);
        call.addProperty("printid", pid);
        call.addProperty("printway",way);
        jo.addProperty("takeorder",takeorder);
        call.add("info",jo );
        call.add("menu",ja);
        call.addProperty("printnumber", printnumber);
        PrinterMessageArrival(call);

    }
    /**
     * Stores a cash drawer job through the print pipeline; whichfoot picks the drawer pin and is
     * read back under "foot".
     */
    public void sendOpenCashDrawerMessage(String deviceId, int pid, int whichfoot){
        Log.i("GlobalParam","sendOpenCashDrawerMessage:"+deviceId+";"+pid+";"+whichfoot);
        JsonObject call = new JsonObject();
        call.addProperty("deviceId", deviceId);
        call.addProperty("printid", pid);
        call.addProperty("printway","opencash");
        call.addProperty("foot", whichfoot);
        PrinterMessageArrival(call);
    }

	private int curstaffidx;			//当前员工索引;

	/**
	 * Opens a cash drawer by starting the print thread directly instead of storing a job. Printer
	 * IPs are compared without a "TCP:" prefix, and every USB printer shares the key "usb". A
	 * printer already flagged busy makes the call return without doing anything.
	 */
	public void openCashDrawer(String deviceId, Printer printer, int whichfoot, Context context) {
		Log.i("GlobalParam", "openCashDrawer:" + deviceId + ";" + printer + ";" + whichfoot);
		if (printer == null) return;
		String checkIP = printer.getPrinter_ip().replace("TCP:", "");
		if (printer.getConnector().equalsIgnoreCase("usb")) {
			checkIP = "usb";
		}
		if (checkIP == null || checkIP.isEmpty()) {
			Log.i("GlobalParam", "checkIP is null");
			return;
		}
		Log.i("GlobalParam", "getLsPrintStatusByIP:" + getLsPrintStatusByIP(checkIP));
		if (getLsPrintStatusByIP(checkIP)) {
			return;
		}
		PrinterDuty pd = new PrinterDuty();
		pd.setSrcDeviceId(deviceId);
		pd.setM_printway("opencash");
		pd.setPrint_type("opencash");
		pd.setCashfoot(whichfoot);
		pd.setM_printerid(printer.getPrinter_id());
		ArrayList<PrintDutyData> printDutyDataList = new ArrayList<PrintDutyData>();
		PrintDutyData printDutyData = new PrintDutyData();
		printDutyData.setId(-1);
		printDutyData.setPrint_duty(JsonUtils.toJson(pd));
		printDutyData.setPrinter(printer.getPrinter_id());
		printDutyData.setPrint_status(0);
		printDutyData.setFailed_time(0);
		printDutyDataList.add(printDutyData);
		// The list always holds the one entry added above, so this block always runs.
		if (printDutyDataList.size() > 0) {
			final ArrayList<PrintDutyData> printerDutyList = printDutyDataList;
			Log.i("GlobalParam", "start to print backup task");
			// The flag is checked again just before claiming it; if another thread claimed it
			// meanwhile, the request is stored as a regular job instead of being dropped.
			if (getLsPrintStatusByIP(checkIP)) {
				sendOpenCashDrawerMessage("", printer.getPrinter_id(), whichfoot);
				return;
			}
			// The busy flag is set before the thread starts, so a second call for the same IP sees
			// it at once; this method never clears it.
			setLsPrintStatusByIP(checkIP, true);

			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i("GlobalParam", "openCashDrawer in new Thread");
					Log.i("GlobalParam", "printer band:" + printer.getPrinter_band());
					// Printers whose band is "epson" go through PrintUtilEpson with the USB flag
					// from the connector; every other band goes through PrintUtil6.
					if (printer.getPrinter_band().equalsIgnoreCase("epson")) {
						boolean isUsb = false;
						if (printer.getConnector().equalsIgnoreCase("usb")) {
							isUsb = true;
						}
						Log.i("GlobalParam", "isUsb:" + isUsb);
						PrintUtilEpson printUtilEpson = new PrintUtilEpson(context);
						printUtilEpson.doPrint(printer.getPrinter_id(),printerDutyList, isUsb, false);
					} else {
						PrintUtil6 printUtil = new PrintUtil6(context);
						printUtil.doPrint(printer.getPrinter_id(),printerDutyList, false);
					}
				}
			}).start();
		}
	}
	/**
	 * Builds a free-text job; any printway not handled by name in PrinterMessageArrival reads
	 * "printmsg", and "code" also gets a print-time line.
	 */
	public void sendPrintMessage(String deviceId, int pid, String way, String content) {
		JsonObject call = new JsonObject();
		call.addProperty("deviceId",deviceId);
		call.addProperty("printid", pid);
		call.addProperty("printway", way);
		call.addProperty("printmsg", content);
		PrinterMessageArrival(call);
	}

	/**
	 * No deviceId is sent, so the job's source device becomes "".
	 */
	public void sendOrderCodePrintMessage(int pid, String tableName, String order_code) {
		Log.i("GlobalParam", "sendOrderCodePrintMessage,pid:" + pid + ";tableName:" + tableName + ";order_code:" + order_code);
		JsonObject call = new JsonObject();
		call.addProperty("printid", pid);
		call.addProperty("printway", "ordercode");
		call.addProperty("table", tableName);
		call.addProperty("order_code", order_code);
		PrinterMessageArrival(call);
	}

	/**
	 * staffname must not be null. The name falls back to the current staff name when empty and is
	 * cleared together with the shared current name when staffon is 0, with no quick-mode
	 * exception here.
	 */
	public void sendPrintOrderGroup(String deviceId, int pid, String tablename, String staffname, JsonArray ja, int orderGroup, String print_time, JsonObject jo) {
		Log.i("GlobalParam", "sendPrintOrderGroup" + pid);
		Log.i("GlobalParam", "staffname1:" + staffname);
		if (staffname.isEmpty()) {
			staffname = getCurStaffName();
			Log.i("GlobalParam", "staffname2:" + staffname);
		}
		if (getUiSet().getStaffon() == 0) {
			setCurStaffName("");
			staffname = "";
		}
		JsonObject call = new JsonObject();
		call.addProperty("deviceId", deviceId);
		call.addProperty("printid", pid);
		call.addProperty("table", tablename);
		call.addProperty("staff", staffname);
		call.addProperty("ordergroup", orderGroup);
		call.addProperty("print_time", print_time);
		call.addProperty("printway", "ordergroup");
		call.add("menu", ja);
		call.add("jo", jo);
		Log.i("GlobalParam", "sendPrintOrderGroup::" + call.toString());
		PrinterMessageArrival(call);
	}

	/**
	 * Turns a JSON print call into a PrinterDuty and stores it through DBManager; no printer is
	 * contacted here. The printway picks the keys read. Every way needs printid and printway,
	 * "ordergroup" and "order" need table, menu and more, "bill" needs info, menu and printnumber,
	 * "opencash" needs foot, and the fallback needs printmsg. A missing required key makes get()
	 * return null and the next call throws.
	 */
	private void PrinterMessageArrival(JsonObject message) {
		Log.i("GlobalParam", "PrinterMessageArrival::" + message.toString());
		String print_time_str=getResources().getString(R.string.print_time);
		PrinterDuty pd = new PrinterDuty();
		if (message.has("deviceId")) {
			pd.setSrcDeviceId(message.get("deviceId").getAsString());
		} else {
			pd.setSrcDeviceId("");
		}
		int pid = message.get("printid").getAsInt();
		String printway = message.get("printway").getAsString();
		pd.setM_printway(printway);
		pd.setPrint_type(printway);
		Log.i("PHPDB", "printway::" + printway);
		int takeorder = 0;
		// Calls built without takeorder default to 0.
		if (message.has("takeorder")) {
			takeorder = message.get("takeorder").getAsInt();
		}
		if (printway.equalsIgnoreCase("ordergroup")) {
			pd.setTable(message.get("table").getAsString());
			if (message.has("staff") && !message.get("staff").isJsonNull()) {
				pd.setStaff(message.get("staff").getAsString());
			} else {
				pd.setStaff("");
			}
			pd.setJarr(message.get("menu").getAsJsonArray());
			pd.setOrdergroup(message.get("ordergroup").getAsInt());
			pd.setTakeorder(takeorder);
			pd.setM_print_time(message.get("print_time").getAsString());
			pd.setJobj(message.get("jo").getAsJsonObject());
		} else if (printway.equalsIgnoreCase("order")) {
			pd.setCompany(message.get("company").getAsString());
			// order_code and staff are optional for the "order" way, while the takeaway branch
			// reads staff with no check.
			if (message.has("order_code") && !message.get("order_code").isJsonNull()) {
				pd.setOrder_code(message.get("order_code").getAsString());
			} else {
				pd.setOrder_code("");
			}
			int printtype = -1;
			if (message.has("printtype")) {
				printtype = message.get("printtype").getAsInt();
			}
			Log.i("GlobalParam", "printtype:" + printtype);
			pd.setPrinttype(printtype);

			pd.setTable(message.get("table").getAsString());
			if (message.has("staff") && !message.get("staff").isJsonNull()) {
				pd.setStaff(message.get("staff").getAsString());
			} else {
				pd.setStaff("");
			}
			pd.setPersonNumber(message.get("personnum").getAsInt());
			pd.setIsquick(message.get("isquickway").getAsBoolean());
			pd.setJarr(message.get("menu").getAsJsonArray());
			pd.setTakeorder(takeorder);
		} else if (printway.equalsIgnoreCase("takeaway")) {
			pd.setCompany(message.get("company").getAsString());
			pd.setTable(message.get("table").getAsString());
			pd.setStaff(message.get("staff").getAsString());
			pd.setPersonNumber(message.get("personnum").getAsInt());
			pd.setIsquick(message.get("isquickway").getAsBoolean());
			pd.setJarr(message.get("menu").getAsJsonArray());
			if (message.has("tel")) {
				pd.setTakeawayTel(message.get("tel").getAsString());
			} else {
				pd.setTakeawayTel("");
			}
			pd.setTakeorder(takeorder);
		} else if (printway.equalsIgnoreCase("bill")) {
			pd.setJobj(message.get("info").getAsJsonObject());
			pd.setJarr(message.get("menu").getAsJsonArray());
			pd.setPrintnumber(message.get("printnumber").getAsInt());
		} else if (printway.equalsIgnoreCase("opencash")) {
			pd.setCashfoot(message.get("foot").getAsInt());
		} else if (printway.equalsIgnoreCase("ordercode")) {
			pd.setTable(message.get("table").getAsString());
			pd.setM_content(message.get("order_code").getAsString());
		} else {
			// Only the "code" way gets a print-time line: the print_time string resource followed
			// by the current time, "yyyy-MM-dd HH:mm:ss".
			if (printway.equalsIgnoreCase("code")) {
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String printTime = sdf2.format(curDate);
				Log.i("PHPDB", "增加打印時間。");
				pd.setM_print_time(print_time_str + printTime);
			} else {
				pd.setM_print_time("");
			}
			pd.setM_content(message.get("printmsg").getAsString());
		}
		pd.setM_printerid(pid);
		Log.i("GlobalParam", "打印任务加入队列中：" + printway);
		Log.i("GlobalParam", "@20181008:insert into new task:" + printway);
		// The duty is wrapped in a one-entry map under key 0 because addPrintDuty takes a map.
		Map<Integer, PrinterDuty> printerDutylArr = new HashMap<>();
		printerDutylArr.put(0, pd);
		DBManager dbManager = DBManager.getInstance(sContext);
		dbManager.addPrintDuty(printerDutylArr);

	}

	/**
	 * 打印任务
	 *
	 * @param printer_id 打印机编号
	 * @param pd         打印任务内容
	 */

	private boolean printDuty(int printer_id, PrinterDuty pd) {
		// Same claim-and-print steps as openCashDrawer, for any duty. It returns false when the
		// printer id is unknown, has no usable IP, or is flagged busy, and true once the print
		// thread has been started; the printers' result does not affect the return value.
		Log.i("GlobalParam", "@20181008:printDuty:" + printer_id);
		final Printer printer = GetPirnterById(printer_id);
		if (printer == null) return false;
		String checkIP = printer.getPrinter_ip().replace("TCP:", "");
		if (printer.getConnector().equalsIgnoreCase("usb")) {
			checkIP = "usb";
		}
		if (checkIP == null || checkIP.isEmpty()) {
			Log.i("GlobalParam", "checkIP is null");
			return false;
		}
		Log.i("GlobalParam", "@20181008:getLsPrintStatusByIP:" + getLsPrintStatusByIP(checkIP));
		if (getLsPrintStatusByIP(checkIP)) {
			return false;
		}

		final ArrayList<PrintDutyData> printerDutyList = new ArrayList<>();
		PrintDutyData printDutyData = new PrintDutyData();
		printDutyData.setId(-1);
		printDutyData.setPrint_duty(JsonUtils.toJson(pd));
		printDutyData.setPrinter(printer.getPrinter_id());
		printDutyData.setPrint_status(0);
		printDutyData.setFailed_time(0);
		printerDutyList.add(printDutyData);

		if (printerDutyList.size() > 0) {
			if (getLsPrintStatusByIP(checkIP)) {
				return false;
			}
			setLsPrintStatusByIP(checkIP, true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i("GlobalParam", "Print Duty in new Thread");
					Log.i("GlobalParam", "printer band:" + printer.getPrinter_band());
					if (printer.getPrinter_band().equalsIgnoreCase("epson")) {
						boolean isUsb = false;
						if (printer.getConnector().equalsIgnoreCase("usb")) {
							isUsb = true;
						}
						Log.i("GlobalParam", "isUsb:" + isUsb);
						PrintUtilEpson printUtilEpson = new PrintUtilEpson(getContext());
						printUtilEpson.doPrint(printer.getPrinter_id(),printerDutyList, isUsb, false);
					} else {
						PrintUtil6 printUtil = new PrintUtil6(getContext());
						printUtil.doPrint(printer.getPrinter_id(),printerDutyList, false);
					}
				}
			}).start();
		}
		return true;
	}

	/**
	 * Current activity open;
	 */
	public void setActivityOpen(int open){
		this.activityOpen=open;
	}
	public int getActivityOpen(){
		return this.activityOpen;
	}
	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getFoodtype() {
		return foodtype;
	}

	public void setFoodtype(String foodtype) {
		this.foodtype = foodtype;
	}

	/**
	 * Merges lsids into the device's entry and skips ids it already holds. A new device stores
	 * lsids itself rather than a copy, so later RemoveDictTableIds calls change the caller's list
	 * too.
	 */
	public synchronized void AppendDict(String androidId, List<Integer> lsids) {
		if (dictAllow == null) {
			dictAllow = new HashMap<>();
		}
		if (dictAllow.containsKey(androidId)) {
			List<Integer> ls = dictAllow.get(androidId);
			for (Integer tid : lsids) {
				if (ls.contains(tid)) {
					continue;

				}
				ls.add(tid);
			}
			dictAllow.put(androidId, ls);
		} else {
			dictAllow.put(androidId, lsids);
		}
	}

	/**
	 * Gives each of the device's table ids back to lsAllowTables, skipping ids already there, then
	 * drops the device entry; unknown devices are ignored.
	 */
	public synchronized void RemoveDict(String androidId) {
		Log.i("GlobalParam", "RemoveDict::" + androidId);
		if (dictAllow == null) return;
		if (dictAllow.containsKey(androidId)) {
			Log.i("GlobalParam", "RemoveDict 2::" + androidId);
			List<Integer> ls = dictAllow.get(androidId);
			for (Integer tid : ls) {
				Log.i("GlobalParam", "RemoveDict::" + tid);
				if (!lsAllowTables.contains(tid)) {
					lsAllowTables.add(tid);
				}
			}
			dictAllow.remove(androidId);
		}
	}

	/**
	 * Removes only the given ids from the device's entry; the removed ids are not returned to
	 * lsAllowTables.
	 */
	public synchronized void RemoveDictTableIds(String androidId, List<Integer> lsids) {
		if (dictAllow == null) return;
		if (dictAllow.containsKey(androidId)) {
			List<Integer> ls = dictAllow.get(androidId);
			for (Integer tid : lsids) {
				if (ls.contains(tid)) {
					// tid is an Integer, so List.remove(Object) removes by value; an int would
					// remove by index instead.
					ls.remove(tid);
				}
			}
			dictAllow.put(androidId, ls);
		}
	}

	public List<Integer> getLsAllowTables() {
		return lsAllowTables;
	}

	/**
	 * Logs the free table ids joined with commas, for example "3,5," for ids 3 and 5;
	 * lsAllowTables must already exist.
	 */
	public void showLsAllowTables() {
		String print = "";
		for (Integer tmp : lsAllowTables) {
			print += tmp + ",";
		}
		Log.i("GlobalParam", "showLsAllowTables:" + print);
	}

	/**
	 * Creates the list on first use and ignores ids already present, so each id is listed at most
	 * once.
	 */
	public synchronized void appendAllowTable(Integer tid) {
		if (lsAllowTables == null) {
			lsAllowTables = new ArrayList<>();
		}
		if (lsAllowTables.contains(tid)) return;
		lsAllowTables.add(tid);
	}

	/**
	 * As in RemoveDictTableIds, the Integer argument makes remove act on the value, not on a
	 * position.
	 */
	public synchronized void removeAllowTable(Integer tid) {
		if (lsAllowTables == null || lsAllowTables.size() == 0) return;
		lsAllowTables.remove(tid);
	}

	public String getTheAndroidId() {
		return theAndroidId;
	}

	public void setTheAndroidId(String theAndroidId) {
		this.theAndroidId = theAndroidId;
	}

	public boolean isHasNewAddDish() {
		return hasNewAddDish;
	}

	public void setHasNewAddDish(boolean hasNewAddDish) {
		this.hasNewAddDish = hasNewAddDish;
	}

	public String getFirstStaff() {
		return firstStaff;
	}

	public void setFirstStaff(String firstStaff) {
		this.firstStaff = firstStaff;
	}

	public void setCurStaffName(String curStaffName) {
		Log.i("GlobalParam", "setCurStaffName:" + curStaffName);
		this.curStaffName = curStaffName;
	}

	public String getCurStaffName() {
		return curStaffName;
	}

	public String getFoodcode() {
		return foodcode;
	}

	public void setFoodcode(String foodcode) {
		this.foodcode = foodcode;
	}

	public boolean isIsquickway() {
		return isquickway;
	}

	public void setIsquickway(boolean isquickway) {
		this.isquickway = isquickway;
	}

	public boolean isStaffon() {
		return staffon;
	}

	public void setStaffon(boolean staffon) {
		this.staffon = staffon;
	}

	public String getMd5pass() {
		return md5pass;
	}

	public void setMd5pass(String md5pass) {
		this.md5pass = md5pass;
	}

	/**
	 * Classifies an order id by its first character: "-" gives -1, "0" gives 0, anything else 1,
	 * and null or empty gives -100. getOrderNumber puts a leading "-" on ids for negative real
	 * table ids other than -2.
	 */
	public int getOrderIdValue(String orderid) {
		if (orderid == null) return -100;
		if (orderid.isEmpty()) return -100;
		char c = orderid.charAt(0);
		if (c == '-') {
			return -1;
		} else if (c == '0') {
			return 0;
		} else {
			return 1;
		}
	}

	public String getQuickorderid() {
		return quickorderid;
	}

	public void setQuickorderid(String quickorderid) {
		this.quickorderid = quickorderid;
	}

	public int getPrintnumber() {
		return printnumber;
	}

	public void setPrintnumber(int printnumber) {
		this.printnumber = printnumber;
	}

	public String getLocalIP() {
		return localIP;
	}

	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}

	public int getCurSelIdx() {
		return curSelIdx;
	}

	public void setCurSelIdx(int curSelIdx) {
		this.curSelIdx = curSelIdx;
	}

	public int getCurFirstDishtype() {
		return curfirstDishTypeCid;
	}

	public void setCurFirstDishtype(int firstdishtype) {
		this.curfirstDishTypeCid = firstdishtype;
	}

	public String getManagerPass() {
		return managerPass;
	}

	public void setManagerPass(String managerPass) {
		this.managerPass = managerPass;
	}


	public boolean isbPrnOnline() {
		return bPrnOnline;
	}

	public void setbPrnOnline(boolean bPrnOnline) {
		this.bPrnOnline = bPrnOnline;
	}

	public int getSocketord() {
		return socketord;
	}

	public void setSocketord(int socketord) {
		this.socketord = socketord;
	}

	/**
	 * Each call raises the counter and returns it plus 1000: with the counter at 0 the calls
	 * return 1001, 1002 and so on; setTakewayorder(0) starts the sequence again.
	 */
	public int getTakewayorder() {
		takewayorder++;
		return takewayorder + 1000;
	}

	public void setTakewayorder(int takewayorder) {
		this.takewayorder = takewayorder;
	}

	public int getCurstaffidx() {
		return curstaffidx;
	}

	public void setCurstaffidx(int curstaffidx) {
		this.curstaffidx = curstaffidx;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean online) {
		isOnline = online;
	}

	public int getMaxHappyHourId() {
		return maxHappyHourId;
	}

	public void setMaxHappyHourId(int maxHappyHourId) {
		this.maxHappyHourId = maxHappyHourId;
	}

	public int getMaxHappyHourCnId() {
		return maxHappyHourCnId;
	}

	public void setMaxHappyHourCnId(int maxHappyHourCnId) {
		this.maxHappyHourCnId = maxHappyHourCnId;
	}

	public int getMaxCategoryCnId() {
		return maxCategoryCnId;
	}

	public void setMaxCategoryCnId(int maxCategoryCnId) {
		this.maxCategoryCnId = maxCategoryCnId;
	}

	public int getMaxDishAdditionCnId() {
		return maxDishAdditionCnId;
	}

	public void setMaxDishAdditionCnId(int maxDishAdditionCnId) {
		this.maxDishAdditionCnId = maxDishAdditionCnId;
	}

	public int getMaxDishCnId() {
		return maxDishCnId;
	}

	public void setMaxDishCnId(int maxDishCnId) {
		this.maxDishCnId = maxDishCnId;
	}

	public int getMaxMenutimeCnId() {
		return maxMenutimeCnId;
	}

	public void setMaxMenutimeCnId(int maxMenutimeCnId) {
		this.maxMenutimeCnId = maxMenutimeCnId;
	}

	public int getMaxTableId() {
		return maxTableId;
	}

	public void setMaxTableId(int maxTableId) {
		this.maxTableId = maxTableId;
	}

	public int getMaxCategoryId() {
		return maxCategoryId;
	}

	public void setMaxCategoryId(int maxCategoryId) {
		this.maxCategoryId = maxCategoryId;
	}

	public int getMaxDishAdditionId() {
		return maxDishAdditionId;
	}

	public void setMaxDishAdditionId(int maxDishAdditionId) {
		this.maxDishAdditionId = maxDishAdditionId;
	}

	public int getMaxDishId() {
		return maxDishId;
	}

	public void setMaxDishId(int maxDishId) {
		this.maxDishId = maxDishId;
	}

	public int getMaxMenutimeId() {
		return maxMenutimeId;
	}

	public void setMaxMenutimeId(int maxMenutimeId) {
		this.maxMenutimeId = maxMenutimeId;
	}

	public int getMaxPaymentId() {
		return maxPaymentId;
	}

    public void setMaxPaymentId(int id){ maxPaymentId=id; }
    public int getMaxPrinterId() {
        return maxPrinterId;
    }
    public void setMaxPrinterId(int maxPrinterId) {
        this.maxPrinterId = maxPrinterId;
    }

    public int getMaxRoomId() {
        return maxRoomId;
    }
    public void setMaxRoomId(int maxRoomId) {
        this.maxRoomId = maxRoomId;
    }

    public int getMaxUserId() {
        return maxUserId;
    }
    public void setMaxUserId(int maxUserId) {
        this.maxUserId = maxUserId;
    }

    public int getCurGroupId() {
        return curGroupId;
    }
    public void setCurGroupId(int curGroupId) {
        this.curGroupId = curGroupId;
    }

    public int getFrontway() {
        return frontway;
    }
    public void setFrontway(int frontway) {
        this.frontway = frontway;
    }

    public List<Dish> getLsDishs() {
        return lsDishs;
    }
    public void setLsDishs(List<Dish> lsDishs) {
        this.lsDishs = lsDishs;
    }

    /*
     *服务器对象
     */
    public ZenneRiaServer getServer(){
        return soserver;
    }
    public void setServer(ZenneRiaServer _soserver) {
        this.soserver=_soserver;
    }

    /*
     *isPrint:是否需要打印， true:需要；false:不需要
     */
    public boolean getIsPrint(){
        return this.isPrint;
    }
    public void setIsPrint(boolean _isPrint){
        this.isPrint=_isPrint;
    }


    /************************************************************
     *考勤相关：
     */
    public List<Attence> getLsAttence() {
        return lsAttence;
    }
    public void setLsAttence(List<Attence> lsAttence) {
        this.lsAttence = lsAttence;
    }
    /**
     * Returns the newest record, taken as the last one in the list, or null when there are none.
     */
    public Attence getCurrentAttence(){
        if(lsAttence==null || lsAttence.size()==0){
            return null;
        }
        return lsAttence.get(lsAttence.size()-1);
    }
    /**
     * Returns the first matching staff username or null; lsStaff must be set, since it is not
     * checked for null.
     */
    public String getUserNameByUid(int uid){
        for(Staff s:lsStaff) {
            if (s.getId()==uid) {
                return s.getUsername();
            }
        }
        return null;
    }
    public void addAttence(Attence a){
        lsAttence.add(a);
    }

    /**
     * Changes only the first record whose uid and check-in time both match, so duplicate records
     * keep their old check-out time.
     */
    public void updateAttenceDateOut(int uid, String date_in,String date_out){
        for(Attence a:lsAttence){
            if(a.getUid() == uid && TextUtils.equals(a.getDate_in(), date_in)){
                a.setDate_out(date_out);
                break;
            }
        }
    }

    /*
     *lsStaff list
     */
    public List<Staff> getLsStaff() {
        return lsStaff;
    }
    public void setLsStaff(List<Staff> lsStaff) {
        this.lsStaff = lsStaff;
    }
    /**
     * Returns the id of the first staff member whose username and password both match exactly, or
     * -1 when none matches or no staff list is loaded.
     */
    public int checkStaff(String _username, String pwd) {
        if(lsStaff==null){
            return -1;
        }
        for(Staff s:lsStaff) {
            if (s.getUsername().equals(_username) && s.getPwd().equals(pwd)) {
                return s.getId();
            }
        }
        return -1;
    }


    /*
     *是否发邮件
     */
    public boolean isEmailSending() {
        return isEmail;
    }
    public void setEmailSending(boolean email) {
        this.isEmail = email;
    }


    /******************************************************************************
     *菜品分类相关：
     */
    public List<Category> getLsCategoriesByTime() {
        return lsCategoriesByTime;
    }

    public void setLsCategoriesByTime(List<Category> lsCategoriesByTime) {
        Log.i("PHPDB","setLsCategoriesByTime");
        this.lsCategoriesByTime = lsCategoriesByTime;
    }


    /************************************************************
     *菜品相关
     */
    public Dish getDishByDishid(int dishid){
        // Straight search by id; null when no dish matches.
        for(Dish dish:lsDishs){
            if(dish.getDish_id()==dishid){
                return dish;
            }
        }
        return null;
    }

    /**
     * Returns "" instead of null when no dish matches, so callers can print the result directly.
     */
    public String GetDishPrintNameByDishid(int dishid){
        for(Dish dish:lsDishs){
            if(dish.getDish_id()==dishid){
                return dish.getPrint_name();
            }
        }
        return "";
    }

    /************************************************************
     *打印机相关
     */

    public Printer getMainPrinter() {
        return mainPrinter;
    }

    /**
     * Picks the first printer with that id from lsPrinter; when none matches, the previous main
     * printer stays.
     */
    public void setMainPrinter(int printid) {
        if (lsPrinter == null) {
            Log.i("全局", "lsPrinter==null");
            return;
        }

        for (Printer p : lsPrinter) {
            if (p.getPrinter_id() == printid) {
                this.mainPrinter = p;
                break;
            }
        }
    }
    /**
     * A null argument is ignored, so this never clears the main printer.
     */
    public void setMainPrinter2(Printer mainPrinter) {
        Log.i("PHPDB","直接设置主打印机");
        if(mainPrinter != null){
            this.mainPrinter = mainPrinter;
        }
    }

    /*
     *房间
     */
    public List<Room> getLsRoom() {
        return lsRoom;
    }
    public void setLsRoom(List<Room> lsRoom) {
        this.lsRoom = lsRoom;
    }


    public boolean getHasPrintBill() {
        return hasPrintBill;
    }
    public void setHasPrintBill(boolean _hasPrintBill) {
        this.hasPrintBill = _hasPrintBill;
    }

    /*
     *是否处于买单状态
     */
    public boolean getIsAccounting() {
        return isAccounting;
    }
    public void setIsAccounting(boolean isAccounting) {
        this.isAccounting = isAccounting;
    }

    /*
     *$符号
     */
    public String getDollarSign() {
        return dollarSign;
    }
    public void setDollarSign(String dollarSign) {
        this.dollarSign = dollarSign;
    }


    public String getUser_2() {
        return this.user;
    }
    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }
    public void setPwd(String pwd_) {
        this.pwd = pwd_;
    }

    public int getLoginUserId() {
        return loginUserId;
    }
    public void setLoginUserId(int loginUserId) {
        this.loginUserId = loginUserId;
    }



    public int getIs_expire() {
        return is_expire;
    }
    public void setIs_expire(int is_expire) {
        this.is_expire = is_expire;
    }
    public int getIsNoNetwork() {
        return isNoNetwork;
    }
    public void setIsNoNetwork(int isNoNetwork) {
        Log.i("PHPDB","setIsNoNetwork:"+isNoNetwork);
        this.isNoNetwork = isNoNetwork;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public void setExpiration_time(long expiration_time) {
        this.expiration_time = expiration_time;
    }

    public long getExpiration_time() {
        return expiration_time;
    }
    //返回已过期的天数，未过期返回0
    public int checkExpiration_date(long timenow,long time){
        Log.i("GlobalParam",
            "checkExpiration_date:"+timenow+";"+time);

        int is_expire = 0;
        if(time<timenow){
            is_expire = (int)((timenow - time)/86400);
            Log.i("GlobalParam","expiration_date:"+is_expire);
        }else{
            Log.i("GlobalParam","没有过期");
        }
        return is_expire;
    }

    public int getEmail() {
        return this.email;
    }

    public void setEmail(int _email) {
        this.email = _email;
    }

    public Company getMycompany() {
        return mycompany;
    }

    public void setMycompany(Company mycompany) {
        this.mycompany = mycompany;
    }

    public boolean isDirty() {
        return dirty;
    }
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public Printer getChoosePrinter() {
        return choosePrinter;
    }

    public void setChoosePrinter(Printer choosePrinter) {
        this.choosePrinter = choosePrinter;
    }

    /************************************************************
     *子菜相关
     */

    public List<SubDish> getLsSubDishs() {
        return lsSubDishs;
    }

    public void setLsSubDishs(List<SubDish> lsSubDishs) {
        this.lsSubDishs = lsSubDishs;
    }

    //根据名称和价格，在子菜清单中查询子菜
    public SubDish getSubDishBySubinfo(String name) {
        // Matches against the text "<additional info> <dollar sign><price>": info "Egg", sign "$"
        // and price 1.50 give "Egg $1.50". dollarSign must be set for a match.
        if (lsSubDishs == null) {
            return null;
        }
        for (SubDish s : lsSubDishs) {
            String si = s.getDish_additional_info() + " " +this.dollarSign+s.getPrice();
            if (si.equals(name)) {
                return s;
            }
        }
        return null;
    }
    public void setSubDishGroup(List<SubDishGroup> _subDishGroups){
        Log.i("GlobalParam","setSubDishGroup");
        subDishGroups=_subDishGroups;
    }
    /**
     * Returns the first group with that number, or null when none matches or no groups are set.
     */
    public SubDishGroup getSubDishGroup(int id){
        Log.i("GlobalParam","getSubDishGroup:"+id);
        if(subDishGroups==null){
            return null;
        }
        for(SubDishGroup sdg:subDishGroups){
            if(sdg.getSubdish_group()==id){
                return sdg;
            }
        }
        return null;
    }

    public SubDish getSubDishBySubId(int subdishid){
        if (lsSubDishs == null) {
            return null;
        }
        for (SubDish sd:lsSubDishs) {
            if(sd.getSubdish_id()==subdishid){
                return sd;
            }
        }
        return null;
    }

    /**
     * Searches the same list by the same id as getSubDishBySubId.
     */
    public SubDish getSubdishBysubdishid(int subdishid){
        if (lsSubDishs == null) {
            return null;
        }
        for(SubDish sd:lsSubDishs){
            if (sd.getSubdish_id()==subdishid) {
                return sd;
            }
        }
        return null;
    }
    /*
     *语言编号
     */
    public int getCurlanguage() {
        return curlanguage;
    }
    public void setCurlanguage(int curlanguage) {
        this.curlanguage = curlanguage;
    }



    /************************************************************
     * 餐桌信息相关:
     */

    //根据tableid获得该餐桌的orderid
    public String GetOrderIdByTableId(int tableId){
        // Returns the first matching table's order id, or "" when no table has that id.
        for(int i=0;i<lsTableInfo.size();i++){
            Table t=lsTableInfo.get(i);
            if(t.getM_tableid()==tableId){
                return t.getM_tableorderid();
            }
        }
        return "";
    }

    /*
     *系统语言：TW/CN 返回1，其他返回0
     */
    public int getSystemLanguage() {
        // Maps the device locale's country to a language flag: "TW" or "CN" in any case gives 1,
        // every other country 0; the result is also stored as the current language.
        Resources appRes = this.getResources();
        Configuration config = appRes.getConfiguration();

        String langStr = config.locale.getCountry();//获取当前语系
        Log.i("PHPDB", "langStr:" + langStr);
        int lan;
        if(langStr.equalsIgnoreCase("TW") || langStr.equalsIgnoreCase("CN")) {
            lan=1;
            setCurlanguage(1);
        }else{
            lan=0;
            setCurlanguage(0);
        }
        return lan;
    }

    //根据tableid获得桌名
    public String getTableNameByTableId(int tableId){
        // Returns null, not "", when no table matches, and logs every comparison it makes.
        for(Table t:lsTableInfo){
            Log.i("GlobalParam","getM_tableid:"+t.getM_tableid()+";tableid:"+tableId+";getM_tablename:"+t.getM_tablename());
            if(t.getM_tableid() == tableId){
                return t.getM_tablename();
            }
        }
        return null;
    }

    //根据tableid获得组号
    public int getTableGroupNoByTableid(int tableid){
        for(Table t:lsTableInfo){
            if(t.getM_tableid()==tableid){
                return t.getM_tablegroup();
            }
        }
        return -1;
    }

    //根据tableid获得Table
    public Table getTableByTableid(int tableid){
        if(lsTableInfo==null){
            return null;
        }
        for(Table t:lsTableInfo){
            if(t.getM_tableid()==tableid){
                return t;
            }
        }
        return null;
    }


    //取得多桌拼桌的显示名称
    public String GetTableGroupShowName(String grouptablenames){
        // Turns a comma-separated list of table ids into their names: "3,5" gives "<name of
        // 3>,<name of 5>". Each part must parse as an integer, or Integer.parseInt throws
        // NumberFormatException.
        if(grouptablenames==null||grouptablenames.isEmpty()){
            return "";
        }
        Log.i("GlobalParam","GetTableGroupShowName:"+grouptablenames);

        String[] arr=grouptablenames.split(",");
        String retstr="";

        for(String str:arr){
            retstr+=getTableNameByTableId(Integer.parseInt(str))+",";
        }
        // Drops the trailing comma added after the last name.
        return retstr.substring(0,retstr.length() - 1);
    }

    //餐桌改动时更新内存数据中的orderid和订单状态
    public void UpdateTableChangeTo(int tableid,int orderstatus,String orderid){
        for(Table t:lsTableInfo){
            if(t.getM_tableid()==tableid){
                t.setM_tableorderid(orderid);
                t.setM_orderstatus(orderstatus);
                return;
            }
        }
    }

    /************************************************************************************
     *餐桌改动时更新内存数据：
     old table：组号和状态归零；
     new table：设为该组号，状态为2
     */
    public void UpdateTableChanged(int oldid,int newid,int groupid){

        int ftimes=0;
        for(Table t:lsTableInfo){
            //组号为groupid的old table，组号修改为0，状态改为0
            if( t.getM_tablegroup()==groupid && t.getM_tableid()==oldid){
                t.setM_tablegroup(0);
                t.setM_tablestatus(0);
                ftimes++;
            }
            //找到newTable的ID，修改为Groupid
            if(t.getM_tableid()==newid){
                t.setM_tablegroup(groupid);
                t.setM_tablestatus(2); //桌子已开，则状态变成2
                ftimes++;
            }
            if (ftimes==2){
                break;
            }
        }
    }

    //结账完毕后，将涉及的桌子组号归零
    public void UpdateTableStatusZeroByGroup(int groupno){
        // Resets every table of the group, not just the first, clearing its order, activation code
        // and joined-table names.
        for(Table t:lsTableInfo){
            if(t.getM_tablegroup()==groupno){
                t.setM_tablegroup(0);
                t.setM_tablestatus(0);
                t.setM_tableorderid("");
                t.setM_orderstatus(0);
                t.setM_activationcode("");
                t.setM_grouptablenames("");

                Log.i("GlobalParam","UpdateTableStatusZeroByGroup::"+t.getM_tableid());
            }
        }
    }

    //根据tableid将桌子组号归零
    public void UpdateTableStatusZero(int tableid){
        // Same reset as UpdateTableStatusZeroByGroup but for one table, and the joined-table names
        // are kept.
        for(Table t:lsTableInfo){
            if(t.getM_tableid()==tableid){
                t.setM_tablegroup(0);
                t.setM_tablestatus(0);
                t.setM_tableorderid("");
                t.setM_orderstatus(0);
                t.setM_activationcode("");
                break;
            }
        }

    }

    //修改餐桌的订单状态
    public void UpdateTableOrderStatus(int tableid, String orderId, int orderstatus) {
        // A table matches only when its id and its current order id both match, so a table that
        // has already moved to another order is left alone.
        for(int i=0;i<lsTableInfo.size();i++){
            Table t = lsTableInfo.get(i);
            if (t.getM_tableid() == tableid && TextUtils.equals(t.getM_tableorderid(), orderId)){
                t.setM_orderstatus(orderstatus);
                break;
            }
        }
    }

    //将第一张订单状态为10的桌子改为3
    public void ResetTableOrderStatus(){
        // Only the first table with order status 10 is set to 3; each call changes at most one
        // table.
        for(int i=0;i<lsTableInfo.size();i++){
            Table t = lsTableInfo.get(i);
            if (t.getM_orderstatus() == 10){
                t.setM_orderstatus(3);
                break;
            }
        }
    }

    //取得餐桌的订单状态，未找到返回0
    public int GetTableOrderStatus(int tableid, String orderId) {
        Log.i("PHPDB","tableid:"+tableid+";orderId:"+orderId);
        for(int i=0;i<lsTableInfo.size();i++){
            Table t = lsTableInfo.get(i);
            if (t.getM_tableid() == tableid && TextUtils.equals(t.getM_tableorderid(), orderId)){
                return t.getM_orderstatus();
            }
        }
        return 0;
    }

    //从内存取已拼的桌子
    public List<Table> getLsTablesByGroup(int groupno){
        // Returns null, not an empty list, when no tables are loaded; callers must handle both
        // null and empty.
        if(lsTableInfo == null || lsTableInfo.size()==0){
            return null;
        }
        Log.i("GlobalParam","getLsTablesByGroup lsTableInfo:"+lsTableInfo.size());
        List<Table> tlist= new ArrayList<Table>();

        for(Table t:lsTableInfo){
            if(t.getM_tablegroup()==groupno){
                tlist.add(t);
            }
        }
        return tlist;
    }

    //取得组内最小的tableid
    public int gettableIdByGroup(int groupno){
        // Returns the smallest table id in the group, so the group always resolves to the same
        // table; 0 when the group is empty or no tables are loaded.
        List<Table> tlist=getLsTablesByGroup(groupno);
        if(tlist==null || tlist.size()==0){
            return 0;
        }
        int rtablrid=tlist.get(0).getM_tableid();
        for(Table t:tlist){
            if(rtablrid>t.getM_tableid()){
                rtablrid=t.getM_tableid();
            }
        }
        return rtablrid;
    }

    //虚拟桌的id为tableid+1000
    public void deleteVirtualTable(int tableid){
        // A virtual table has the id of the real table plus 1000. It is removed only while the
        // real table is still in the list, and the scan runs from the end and stops at the first
        // copy.
        boolean candel=false;
        for(Table t:lsTableInfo){
            if(t.getM_tableid()==tableid){
                candel=true;
                break;
            }
        }
        if(candel){
           int tmptid=tableid+1000;
            for(int i=lsTableInfo.size()-1;i>=0;i--){
                Table t =lsTableInfo.get(i);
                if(t.getM_tableid()==tmptid){
                    lsTableInfo.remove(i);
                    break;
                }
            }
        }

    }

    /**
     * Appends a copy with id tableid + 1000, fixed group 9988, room 88, status 3 and the given
     * order id, and keeps the real id in the joined-table names. Table id -5 has no real table, so
     * its name comes from a string resource; other ids must exist, or nothing is added.
     */
    public void addVirtualTable(int tableid,String orderid){
        Log.i("GlobalParam","addVirtualTable:"+tableid+";"+orderid);
        Table virtbl=new Table();
        if(tableid==-5) {
            virtbl.setM_tableid(tableid+1000);
            virtbl.setM_tablename(sContext.getString(R.string.billtitle_addnewtable));
            virtbl.setM_tablegroup(9988);
            virtbl.setM_roomid(88);
            virtbl.setM_tableroom("");
            virtbl.setM_tableorderid(orderid);
            virtbl.setM_grouptablenames(""+tableid);
            virtbl.setM_orderstatus(0);
            virtbl.setM_tablestatus(3);
        }else {
            Table tbl = getTableByTableid(tableid);
            if(tbl==null){
                return ;
            }
            virtbl.setM_tableid(tableid+1000);
            virtbl.setM_tablename(tbl.getM_tablename());
            virtbl.setM_tablegroup(9988);
            virtbl.setM_roomid(88);
            virtbl.setM_tableroom("");
            virtbl.setM_tableorderid(orderid);
            virtbl.setM_grouptablenames(""+tableid);
            virtbl.setM_orderstatus(0);
            virtbl.setM_tablestatus(3);
        }

        lsTableInfo.add(virtbl);
    }


    //取出状态为2、订单状态<=1且有拼桌名称的桌子
    public List<Table> getLsTablesHasGroup(){
        // Keeps tables with status 2, order status 0 or 1 and a non-empty list of joined tables;
        // null when no tables are loaded.
        if(lsTableInfo == null || lsTableInfo.size()==0){
            return null;
        }

        List<Table> canGroupTableList=new ArrayList<Table>();
        for(Table t:lsTableInfo){
            if(t.getM_tablestatus()==2 && t.getM_orderstatus()<=1
                    &&t.getM_grouptablenames()!=null
                    && t.getM_grouptablenames().length()>0){
                canGroupTableList.add(t);
                Log.i("GlobalParam","getLsTablesHasGroup::"+t.getM_orderstatus());
            }
        }

        return canGroupTableList;
    }

    //取出所有空桌
    public List<Table> getLsTablesCanChange(){
        // Keeps tables with status 0 and a non-empty name, which skips unnamed entries.
        Log.i("GlobalParam","getLsTablesCanChange");
        if(lsTableInfo == null || lsTableInfo.size()==0){
            return null;
        }

        List<Table> canChangeTableList=new ArrayList<Table>();
        //状态为0且有桌名
        for(Table t:lsTableInfo){
            if(t.getM_tablestatus()==0 && t.getM_tablename()!=null&&t.getM_tablename().length()>0){
                canChangeTableList.add(t);
            }
        }

        return canChangeTableList;
    }

    //取出状态为2且组号大于0的桌子
    public List<Table> getLsTablesCanCombine(){
        // Keeps tables with status 2 that belong to a group above 0.
        if(lsTableInfo == null || lsTableInfo.size()==0){
            return null;
        }

        List<Table> canGroupTableList=new ArrayList<Table>();
        for(Table t:lsTableInfo){
            if(t.getM_tablestatus()==2 && t.getM_tablegroup()>0){
                canGroupTableList.add(t);
                Log.i("GlobalParam","getLsTablesCanCombine::"+t.getM_tablegroup());

            }
        }

        return canGroupTableList;
    }

    //取出状态为0且有桌名的桌子
    public List<Table> getLsTablesCanSplit(){
        // Uses the same test as getLsTablesCanChange.
        if(lsTableInfo == null || lsTableInfo.size()==0){
            return null;
        }

        List<Table> canSplitTableList=new ArrayList<Table>();
        for(Table t:lsTableInfo){
            if(t.getM_tablestatus()==0 && t.getM_tablename()!=null&&t.getM_tablename().length()>0){
                canSplitTableList.add(t);
            }
        }
        return canSplitTableList;
    }


    //根据tableid取得房间名
    public String getRoomNameByTableid(int tableid){
        // Returns null both when no tables are loaded and when the id is not found.
        if(lsTableInfo==null){
            return null;
        }
        for(Table t: lsTableInfo){
            if(t.getM_tableid()==tableid){
                return t.getM_tableroom();
            }
        }
        return null;
    }

    //根据房间名称，取得房间在列表中的位置
    public int getRoomGridViewIndexByRoomname(String roomname){
        // Position of the first room with that exact name in lsRoom, or -1.
        for(int i=0;i<lsRoom.size();i++){
            Room room=lsRoom.get(i);
           if(room.getRoom_name().equals(roomname)){
               return i;
           }
        }

        return -1;
    }

    //取得某房间的所有餐桌
    public List<Table> getTablesByRoom(String roomid){
        // Compares each table's room name with the argument by equals, so every table's room field
        // must be non-null; returns null when no tables are loaded.
        List<Table> lsTableByRoom=new ArrayList<Table>();
        if(lsTableInfo==null||lsTableInfo.size()==0){
            return null;
        }
        for(Table t:lsTableInfo){
            if(t.getM_tableroom().equals(roomid)){
                lsTableByRoom.add(t);
            }
        }

        return lsTableByRoom;
    }

    //取所有已點單的桌號
    public List<Table> getChoosedTable(){
        // Tables with status 2; null when no tables are loaded.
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
        // Joins every table status in list order and hashes the text: statuses 0, 2, 0 give the
        // MD5 of "020". Any change of status or order changes the hash, so comparing two results
        // shows whether the table states changed.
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
        // lsTableInfo must not be null here, because its size is logged before it is stored.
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
        // Keeps each IP at most once, without the "TCP:" prefix: an old entry is always removed,
        // and the IP is added back only when printStatus is true, so false clears the flag.
        printerIP = printerIP.replace("TCP:" ,"");
        Log.i("GlobalParam" ,"setUpdatePrintStatusIP:" + printerIP + ";printStatus:" + printStatus);
        if(lsPrintStatusIP == null)
            this.lsPrintStatusIP = new ArrayList<>();

        for(int i = 0 ; i < lsPrintStatusIP.size(); i++){
            // The check re-reads the size on every pass, since a removal shortens the list.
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
        // True only when the IP, after "TCP:" is stripped, was flagged true by
        // setUpdatePrintStatusIP; printerIP must not be null, because replace runs before the null
        // test.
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
        // Sets the enabled flag on the first printer with that id; unknown ids and a missing list
        // change nothing.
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
        // False when the list is missing or the id is unknown, otherwise the printer's stored
        // flag.
        boolean IsPrint;
        if(lsPrinter == null)
            return  false;

        IsPrint = false;
        for(Printer printer:lsPrinter){
            if(printer.getPrinter_id() == id){
                IsPrint = printer.getIsPrint();
                break;
            }
        }

        return IsPrint;
    }

    /**
     * Changes the stored Printer in place, so everything holding that object sees the new IP and
     * type.
     */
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
        // Returns the first printer with that id, or null; printDuty depends on the null to reject
        // unknown ids.
        if(lsPrinter == null)
            return null;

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
        // Every printer except the main one, matched by id; null when either the list or the main
        // printer is missing.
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
        // The update* methods change the stored uiSet object only; setUiSet must have run, and no
        // database write happens here.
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
        // Reads the main printer id from the UI settings, which is not always the printer held in
        // mainPrinter.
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
        // Changes only the in-memory CashLevel; updateModifyOrderCashLevel shows the extra
        // DBManager calls needed to persist.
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
        // Compares after trimming both sides, so " 12 " matches "12"; checkVal and every element
        // must be non-null.
        for (int ii = 0; ii < arr.length; ii++) {
            Log.i("PHPDB", "old add item is " + arr[ii] + ";the check value is " + checkVal);
            if(arr[ii].trim().equals(checkVal.trim()))
                return true;
        }
        return false;
    }


    //遞送廣播
    public void sendBroadcastToActivity(String msg,String devicename, Context mainmy){
        // Sends a broadcast with action "com.pelmeria.nanohttpd", msg in "method" and devicename
        // in "content"; every broadcast helper below uses the same action with a different method.
        Log.i("PHPDB" , "发送广播到接收器");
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
        // Replaces any entry under the same key; the same pattern repeats for each device registry
        // below.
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
        return (email.matches(regex));
    }

    /**
     * 依連線的WiFi SSID判斷是否為開發環境
     */
    public boolean isDevUser(){
        // True only when the connected Wi-Fi SSID, with quotes removed and uppercased, equals one
        // of two fixed network names. Without a Wi-Fi manager or connection info the result is
        // false.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        boolean isDevUser = false;
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if(info != null){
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
        // Swaps strurl for the fixed debug base URL only on the first of the two networks
        // isDevUser accepts; on the second, strurl is returned unchanged.
        final String debugurl = "http://192.168.1.22:82/";
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if(info != null){
                String SSID = info.getSSID().replace("\"", "").toUpperCase();
                Log.i("SSID", SSID);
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
        // The setting counts as on for "Y" in any case; the setting must be non-null, since
        // toUpperCase is called on it.
        Log.i("GlobalParam" , "isAutoPrintReceipt:" + getUiSet().getAuto_print_receipt().toUpperCase());
        if(getUiSet().getAuto_print_receipt().toUpperCase().equals("Y")){
            return true;
        }else{
            return false;
        }
    }

    //修改現金流更新用
    public void setModifyOrderPay(OrderPay modifyOrderPay){
        // Whatever the argument, this ends up storing it, so a null clears the order being edited.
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
     * Takes an earlier payment back out of the running totals before the edited one is added. Tips
     * are always subtracted; the total comes off the cash level when the pay way is "cash" in any
     * case, otherwise off the credit card level. With cash 500, total 120 and tips 10, cash
     * becomes 380 and the tips level drops by 10. Memory is changed first, then the same three
     * values are written through DBManager.
     */
    public void updateModifyOrderCashLevel(OrderPay modifyOrder){
        //先減去原來的cashlevel
        Log.i("GlobalParam" ,"如果是修改訂單，先減去原來的資金流2");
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
     * Builds an order id from fourteen time digits, one random digit and a daily serial number
     * padded to at least three digits. The serial number is raised in the database for that day,
     * and every waiter is told the new value over MQTT.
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
        // nextInt(9) gives 0 to 8, and the modulo by 10 and the added 0 change nothing, so the
        // random part is always one digit from 0 to 8.
        int s = random.nextInt(max)%(max-min+1) + min;
        randStr = s + "";

        //流水號
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
        String date_str = sdf2.format(curDate);

        Log.i("GlobalParam", "date_str:" + date_str);

        DBView dbView = DBView.getInstance(sContext);
        DBManager dbManager = DBManager.getInstance(sContext);
        Serialnumber sn = dbView.getSerialNumber(date_str);
        // The serial number starts at 1 on a day with no stored row, or with a stored value of 0
        // or less; otherwise it is the stored value plus one, so the first order of the day gets
        // 001.
        int serial_number = 1;
        if (sn != null) {
            Log.i("GlobalParam", "serial number:" + sn.getSerial_number());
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
        // 7 becomes "007" and 42 becomes "042"; from 100 up the number is used as is, so serial
        // 1234 makes the id one digit longer.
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
        // Negative real table ids get a leading "-", except -2; getOrderIdValue reads this prefix
        // back as -1.
        if(realtableid < 0 && realtableid != -2)
            orderId = "-" + orderId;

        Log.i("PHPDB" ,"getorderId:" + orderId);
        return orderId;
    }


    /**
     * Returns the MD5 of str as 32 lowercase hex characters, or "" if the MD5 algorithm cannot be
     * loaded. Each char is narrowed to its low 8 bits before hashing, so the result equals a UTF-8
     * MD5 only for ASCII text.
     */
    public String mkMD5(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        char[] charArray = str.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }

        byte[] md5Bytes = md.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            // Pads values below 16 with a zero, so each byte always takes two hex digits: 0x0a
            // prints as "0a", not "a".
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString();
    }

    /*
    返回一个三位随机整数(100-999)
     */

    public int getRandNumber(){
        // nextInt(999) gives 0 to 998 and the modulo 900 folds that into 0 to 899, so the result
        // is 100 to 999; a draw of 950 gives 50 + 100 = 150.
        int max=999;
        int min=100;
        Random random = new Random();
        int randNum=random.nextInt(max)%(max-min+1) + min;
        return randNum;
    }

    /*
   返回500-1500的随机数
    */

    public int getWaitTimeSecond(){
        // getRandNumber2(500, 1500) returns 500 to 1500, so the guard below never changes the
        // value; the name says seconds, but the method only returns the number.
        int waitTimeSencond = getRandNumber2(500,1500);
        if(waitTimeSencond <= 0){
            waitTimeSencond = 1;
        }
        Log.i("GlobalParam","getWaitTimeSecond:"+waitTimeSencond);
        return waitTimeSencond;
    }
    public int getWaitTimeSecond2(){
        // Same as getWaitTimeSecond with the range 100 to 500.
        int waitTimeSencond = getRandNumber2(100,500);
        if(waitTimeSencond <= 0){
            waitTimeSencond = 1;
        }
        Log.i("GlobalParam","getWaitTimeSecond:"+waitTimeSencond);
        return waitTimeSencond;
    }
    /**
     * nextInt(max) modulo (max - min + 1) plus min: for min 100 and max 500 a draw of 450 gives
     * 450 % 401 = 49, then 149. The result stays within min to max, and max must be above 0.
     */
    public int getRandNumber2(int min,int max){
        Random random = new Random();
        int randNum=random.nextInt(max)%(max-min+1) + min;
        return randNum;
    }

    /*
    验证md5
     */
    public boolean checkMd5Sign(String md5_sign,Long timestamp){
        Log.i("GlobalParam","checkMd5Sign:"+md5_sign);
        boolean is_match=false;
        if(md5SignList.containsKey(md5_sign)){
            is_match=true;
        }else{
            is_match=false;
            Log.i("GlobalParam","add new md5_sign:"+md5_sign+";timestamp:"+timestamp);
            md5SignList.put(md5_sign,timestamp);
        }
        Log.i("GlobalParam","is_match:"+is_match);
        clearMd5SginByTime(timestamp-60);
        return is_match;
    }
    /**
     * Removes a sign whose stored time is above 0 and at or before the cutoff, and only when the
     * same sign is also in orderRequestList; all other old signs stay. With a cutoff of 940, a
     * sign stored at 900 goes only if orderRequestList also has it.
     */
    public void clearMd5SginByTime(Long timestamp) {
        if(md5SignList == null){
            return;
        }
        if(md5SignList.size()>0){
            Iterator<Map.Entry<String, Long>> i = md5SignList.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry<String, Long> entry = i.next();
                Log.i("GlobalParam","ready clear md5SignList=>key:"+entry.getKey()+";value:"+String.valueOf(entry.getValue())+";timestamp:"+timestamp);
                if(entry.getKey()!=null && entry.getValue()> 0 && entry.getValue() <= timestamp){
                    if(orderRequestList.containsKey(entry.getKey())) {
                        i.remove();
                        Log.i("GlobalParam", "cleared md5SignList=>key:" + entry.getKey() + ";value:" + String.valueOf(entry.getValue()) + ";timestamp:" + timestamp);
                    }
                }
            }
        }

    }
    /*
     下单请求同步
     */

    public Map<String, Long> getOrderRequestList(){
        Log.i("GlobalParam","getOrderRequestList");
        return orderRequestList;
    }

    /**
     * Keeps the first time seen for a sign; a later call with the same sign does not move its time
     * forward.
     */
    public void setOrderRequestList(String md5_sign,Long timestamp){
        Log.i("GlobalParam","setOrderRequestList");
        if(!orderRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","md5:sign:"+md5_sign+";timestamp:"+timestamp);
            orderRequestList.put(md5_sign,timestamp);
        }else{
            Log.i("GlobalParam","请求已经存在，不需要再次添加");
        }
    }

    public boolean checkOrderRequest(String md5_sign){
        if(orderRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","checkOrderRequest:true");
            return true;
        }else{
            Log.i("GlobalParam","checkOrderRequest:false");
            return  false;
        }
    }
    /**
     * Removes requests stamped above 0 and at or before the cutoff, using the iterator so the map
     * can change during the loop; entries stamped 0 or less are never removed.
     */
    public void clearOrderRequestByTime(Long timestamp){
        if(orderRequestList == null){
            return;
        }
        if(orderRequestList.size()>0){
            Iterator<Map.Entry<String, Long>> i = orderRequestList.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry<String, Long> entry = i.next();
                Log.i("GlobalParam","clear2=>key:"+entry.getKey()+";value:"+String.valueOf(entry.getValue())+";timestamp:"+timestamp);
                if(entry.getKey()!=null && entry.getValue()> 0 && entry.getValue() <= timestamp){
                    if(orderRequestList.containsKey(entry.getKey())) {
                        i.remove();
                        Log.i("GlobalParam", "clear=>key:" + entry.getKey() + ";value:" + String.valueOf(entry.getValue()) + ";timestamp:" + timestamp);
                    }
                }
            }
        }
    }
    /*
     桌台要餐同步
     */

    public Map<String, Long> getcookDishRequestList(){
        Log.i("GlobalParam","getcookDishRequestList");
        return cookDishRequestList;
    }

    public boolean checkCookDishRequest(String md5_sign){
        if(cookDishRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","cookDishRequestList:true");
            return true;
        }else{
            Log.i("GlobalParam","cookDishRequestList:false");
            return  false;
        }
    }

    /**
     * Same first-write-wins rule as setOrderRequestList.
     */
    public void setcookDishRequestList(String md5_sign,Long timestamp){
        Log.i("GlobalParam","setcookDishRequestList");
        if(!cookDishRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","md5:sign:"+md5_sign+";timestamp:"+timestamp);
            cookDishRequestList.put(md5_sign,timestamp);
        }else{
            Log.i("GlobalParam","请求已经存在，不需要再次添加");
        }
    }
    /**
     * Same removal rule as clearOrderRequestByTime, applied to the cook-dish requests.
     */
    public void clearCookDishRequestByTime(Long timestamp){
        if(cookDishRequestList == null){
            return;
        }
        if(cookDishRequestList.size()>0){
            Iterator<Map.Entry<String, Long>> i = cookDishRequestList.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry<String, Long> entry = i.next();
                Log.i("GlobalParam","clear2=>key:"+entry.getKey()+";value:"+String.valueOf(entry.getValue())+";timestamp:"+timestamp);
                if(entry.getKey()!=null && entry.getValue()> 0 && entry.getValue() <= timestamp){
                    if(cookDishRequestList.containsKey(entry.getKey())) {
                        i.remove();
                        Log.i("GlobalParam", "clear=>key:" + entry.getKey() + ";value:" + String.valueOf(entry.getValue()) + ";timestamp:" + timestamp);
                    }
                }
            }
        }
    }
    /*
    print cookDishRequestList
     */

    public Map<String, Long> getcookDishPrintRequestList(){
        Log.i("GlobalParam","getcookDishPrintRequestList");
        return cookDishPrintRequestList;
    }

    public boolean checkCookDishPrintRequestList(String md5_sign){
        if(cookDishPrintRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","cookDishPrintRequestList:true");
            return true;
        }else{
            Log.i("GlobalParam","cookDishPrintRequestList:false");
            return  false;
        }
    }

    public void setCookDishPrintRequestList(String md5_sign,Long timestamp){
        Log.i("GlobalParam","setcookDishPrintRequestList");
        if(!cookDishPrintRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","md5:sign:"+md5_sign+";timestamp:"+timestamp);
            cookDishPrintRequestList.put(md5_sign,timestamp);
        }else{
            Log.i("GlobalParam","请求已经存在，不需要再次添加");
        }
    }
    /**
     * Same removal rule, applied to the cook-dish print requests.
     */
    public void clearCookDishPrintRequestList(Long timestamp){
        if(cookDishPrintRequestList == null){
            return;
        }
        if(cookDishPrintRequestList.size()>0){
            Iterator<Map.Entry<String, Long>> i = cookDishPrintRequestList.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry<String, Long> entry = i.next();
                Log.i("GlobalParam","clear2=>key:"+entry.getKey()+";value:"+String.valueOf(entry.getValue())+";timestamp:"+timestamp);
                if(entry.getKey()!=null && entry.getValue()> 0 && entry.getValue() <= timestamp){
                    if(cookDishPrintRequestList.containsKey(entry.getKey())) {
                        i.remove();
                        Log.i("GlobalParam", "clear=>key:" + entry.getKey() + ";value:" + String.valueOf(entry.getValue()) + ";timestamp:" + timestamp);
                    }
                }
            }
        }
    }
    /*
    验证dishRequestList
     */
    public boolean checkDishRequest(String md5_sign){
        if(dishRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","checkDishRequest:true");
            return true;
        }else{
            Log.i("GlobalParam","checkDishRequest:false");
            return  false;
        }
    }

    /**
     * Same first-write-wins rule, for dish requests.
     */
    public void setDishRequestList(String md5_sign,Long timestamp){
        Log.i("GlobalParam","setcookDishRequestList");
        if(!dishRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","md5:sign:"+md5_sign+";timestamp:"+timestamp);
            dishRequestList.put(md5_sign,timestamp);
        }else{
            Log.i("GlobalParam","请求已经存在，不需要再次添加");
        }
    }
    /**
     * Same removal rule, applied to dish requests.
     */
    public void clearDishRequestByTime(Long timestamp){
        if(dishRequestList == null){
            return;
        }
        if(dishRequestList.size()>0){
            Iterator<Map.Entry<String, Long>> i = dishRequestList.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry<String, Long> entry = i.next();
                Log.i("GlobalParam","clear2=>key:"+entry.getKey()+";value:"+String.valueOf(entry.getValue())+";timestamp:"+timestamp);
                if(entry.getKey()!=null && entry.getValue()> 0 && entry.getValue() <= timestamp){
                    if(dishRequestList.containsKey(entry.getKey())) {
                        i.remove();
                        Log.i("GlobalParam", "clear=>key:" + entry.getKey() + ";value:" + String.valueOf(entry.getValue()) + ";timestamp:" + timestamp);
                    }
                }
            }
        }
    }

    /*
    获取当前时间戳
     */
    public long getTimestamp(){
        // Unix time in whole seconds, the unit every dedup map above stores.
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        long nowTime1 =curDate.getTime()/1000;
        return nowTime1;
    }


    /*
   获取当前时间时间
    */
    public String getNowTime(){
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf2.format(curDate);
    }

    /*
    设备点单队列
     */

    public Map<String, String> getDeviceOrderQueue(){
        return DeviceOrderQueue;
    }

    /**
     * Adding an existing sign does nothing, and removing a missing one does nothing either.
     */
    public void addDeviceOrderQueue(String md5_sign){
        Log.i("GlobalParam","addDeviceOrderQueue:"+md5_sign);
        if(!DeviceOrderQueue.containsKey(md5_sign)){
            DeviceOrderQueue.put(md5_sign,md5_sign);
        }

    }
    public void removeDeviceOrderQueue(String md5_sign){
        Log.i("GlobalParam","removeDeviceOrderQueue:"+md5_sign);
        if(DeviceOrderQueue.containsKey(md5_sign)){
            Log.i("GlobalParam","removeDeviceOrderQueue OK");
            DeviceOrderQueue.remove(md5_sign);
        }
    }
    public void setIsDeviceOrderTask(boolean isDeviceOrderTask){
        this.isDeviceOrderTask = isDeviceOrderTask;
    }
    public boolean getIsDeviceOrderTask(){
        return isDeviceOrderTask;
    }

    /*
    checkOrderPayMd5Sign
     */
    public boolean checkOrderPayMd5Sign(String md5_sign,Long timestamp){
        Log.i("GlobalParam","checkMd5Sign:"+md5_sign);

        boolean is_match=false;
        if(OrderPaymd5SignList.containsKey(md5_sign)){
            is_match=true;
        }else{
            is_match=false;
            Log.i("GlobalParam","add new md5_sign:"+md5_sign+";timestamp:"+timestamp);
            OrderPaymd5SignList.put(md5_sign,timestamp);
        }
        Log.i("GlobalParam","is_match:"+is_match);
        clearOrderPayMd5SignByTime(timestamp-60);
        return is_match;
    }
    /**
     * Removes every payment sign stamped above 0 and at or before the cutoff.
     */
    public void clearOrderPayMd5SignByTime(Long timestamp) {
        if(OrderPaymd5SignList == null){
            return;
        }
        if(OrderPaymd5SignList.size()>0){
            Iterator<Map.Entry<String, Long>> i = OrderPaymd5SignList.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry<String, Long> entry = i.next();
                Log.i("GlobalParam","ready clear OrderPaymd5SignList=>key:"+entry.getKey()+";value:"+String.valueOf(entry.getValue())+";timestamp:"+timestamp);
                if(entry.getKey()!=null && entry.getValue()> 0 && entry.getValue() <= timestamp){
                    if(OrderPaymd5SignList.containsKey(entry.getKey())) {
                        i.remove();
                        Log.i("GlobalParam", "cleared OrderPaymd5SignList=>key:" + entry.getKey() + ";value:" + String.valueOf(entry.getValue()) + ";timestamp:" + timestamp);
                    }
                }
            }
        }
    }
    /*
    printerDutylArr
     */
    public void setPrinterDutylArr(Map<Integer,Printer> printerDutylArr){
        this.printerDutylArr = printerDutylArr;
    }
    public Map<Integer,Printer> getPrinterDutylArr(){
        return printerDutylArr;
    }
    /*
    printerArr
     */
    public void setPrinterArr(Map<Integer,PrinterDuty> printerArr){
        this.printerArr = printerArr;
    }
    public Map<Integer,PrinterDuty> getPrinterArr(){
        return printerArr;
    }

    /*
    isDeviceOrderPrint
     */
    public void setIsDeviceOrderPrint(boolean isDeviceOrderPrint){
        this.isDeviceOrderPrint = isDeviceOrderPrint;
    }
    public boolean getIsDeviceOrderPrint(){
        return isDeviceOrderPrint;
    }
    /*
    isPrintFailed
    */
    public void setIsPrintFailed(boolean isPrintFailed){
        this.isPrintFailed = isPrintFailed;
    }
    public boolean getIsPrintFailed(){
        return isPrintFailed;
    }
    /*
       在一图片上添加文字
        */
    public Bitmap drawTextAtBitmap(Bitmap bitmap,String text,int width,int height){
        // Returns a new ARGB bitmap the size of the source with the text drawn in red at size 28.
        // The width and height arguments are used as the x and baseline y of the text, not as a
        // size.
        Log.i("GlobalParam","drawTextAtBitmap,text:"+text);

        int x = bitmap.getWidth();
        int y = bitmap.getHeight();

        Bitmap newbit = Bitmap.createBitmap(x, y,  Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbit);
        Paint paint = new Paint();

        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setColor(Color.RED);
        paint.setTextSize(28);

        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.drawText(text, width, height, paint);
        canvas.save();
        canvas.restore();
        return newbit;
    }
    /*
      在一图片上合并图片
       */
    public Bitmap addMarkToImageMap(Bitmap b1,Bitmap b2,int x,int y){
        // A mutable or null b1 is returned as is, with nothing drawn; otherwise b2 is drawn at (x,
        // y) on a mutable copy, and b1 itself is left unchanged.
        Log.i("GlobalParam","addMarkToImageMap,x:"+x+";y:"+y);
        if(b1 == null || b1.isMutable()){
            return b1;
        }
        Bitmap bitmap = b1.copy( Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(b2,x,y,paint);
        canvas.save();
        canvas.restore();
        return bitmap;
    }
    /*
   对传入的http请求计算md5签名
    */
    public String getHttpRequestMd5Sign(String method){
        // Hashes the method name plus the current time to the second plus a three-digit random
        // number, so the same method called twice in one second usually still gets different
        // signs.
        Log.i("GlobalParam","getHttpRequestMd5Sign:"+method);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        int randStr = getRandNumber();
        String md5_sign = method + starttime + randStr;
        Log.i("GlobalParam","getHttpRequestMd5Sign:"+md5_sign);

        md5_sign = mkMD5(md5_sign);

        Log.i("GlobalParam","getHttpRequestMd5Sign2:"+md5_sign);
        return md5_sign;
    }
    /*
        Happy Hour
     */
    public void setLsHappyHour(List<HappyHour> lsHappyHour){
        this.lsHappyHour = lsHappyHour;
    }

    public List<HappyHour> getLsHappyHour(){
        return this.lsHappyHour;
    }
    /*
       hasMenu
        */
    public void setHasMenu(int hasMenu){
        this.hasMenu = hasMenu;
    }

    public int getHasMenu(){
        return this.hasMenu;
    }
    /*
   order_code_mode
   */
    public void setOrder_code_mode(boolean order_code_mode) {
        this.order_code_mode = order_code_mode;
    }

    public boolean getOrder_code_mode() {
        return order_code_mode;
    }

    /*
   OrderCoouponType
    */
    public void setOrderCoouponType(int OrderCoouponType,String orderId){
        this.OrderCoouponType = OrderCoouponType;
        this.OrderCoouponTypeOrderId = orderId;
    }

    /**
     * Returns the stored coupon type only for the order it was set for; any other order, or a null
     * on either side, gives 0.
     */
    public int getOrderCoouponType(String orderId){
        if(orderId == null || OrderCoouponTypeOrderId == null){
            return 0;
        }
        Log.i("GlobalParam","getOrderCoouponType:"+orderId + ";"+OrderCoouponType);
        if(OrderCoouponTypeOrderId.equals(orderId)){
            return this.OrderCoouponType;
        }
        return 0;
    }
    /*
  MQTT客户端
   */
    public void setMqttAndroidClient(MqttAndroidClient mqttAndroidClient){
        this.mqttAndroidClient = mqttAndroidClient;
    }
    public MqttAndroidClient getMqttAndroidClient(){
        return mqttAndroidClient;
    }
    public void setSubscriptionTopic(String subscriptionTopic){
        this.subscriptionTopic = subscriptionTopic;
    }
    public String getSubscriptionTopic(){
        return subscriptionTopic;
    }
    public void setMqttClient(MqttAndroidClient mqttClient){
        this.mqttClient = mqttClient;
    }
    public MqttAndroidClient getMqttClient(){
        return mqttClient;
    }

    /**
     * Skips without error when the client is null or not connected; a successful publish call only
     * hands off the message, and the final result is only logged by the listener.
     */
    public void publishToTopic(MqttAndroidClient mqttClient, String subscriptionTopic,MqttMessage message) {

        Log.i("GlobalParam", "publishToTopic::" +subscriptionTopic+";"+message.toString() );

        if(mqttClient == null){
            Log.i("GlobalParam", "publishToTopic::mqttClient is null" );
            return;
        }
        if(!mqttClient.isConnected()){
            Log.i("GlobalParam", "publishToTopic::mqttClient is not connected." );
            return;
        }
        try {

            mqttClient.publish(subscriptionTopic, message, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i("GlobalParam", "publishToTopic::publish success" );

                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.i("GlobalParam", "publishToTopic::failed");
                }
            });
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
    /*
   MQTT客户端主题
    */
    public void setMqttClientTopic(String subscriptionTopic){
        mqttClientTopic = subscriptionTopic;
    }
    public String getMqttClientTopic(){
        return mqttClientTopic;
    }
    /*
     httpdService
     */
    public void setHService(httpdService hService){
        this.hService = hService;
    }
    public httpdService getHService(){
        return hService;
    }
    /*
    mqttService
    */
    public void setMService(mqttService mService){
        this.mService = mService;
    }
    public mqttService getMService(){
        return mService;
    }

    /**
     * Parses a JSON array of objects, each needing combo_id, category_id, select_num and item_id
     * as numbers; a missing key or a non-object element throws. A null input gives null.
     */
    public List<ComboCategoryItem> getComboCategoryItem(String category_id_group) {
        Log.i("GlobalParam", "getComboCategoryItem:" + (category_id_group != null ?  "not null" : "null"));

        if (category_id_group == null)
            return null;
        List<ComboCategoryItem> comboCategoryList = new ArrayList<ComboCategoryItem>();

        Log.i("GlobalParam", "category_id_group:" + category_id_group);

        JsonParser jsonParser = new JsonParser();
        JsonArray category_id_group_arr = (JsonArray)jsonParser.parse(category_id_group).getAsJsonArray();
        Log.i("GlobalParam", "category_id_group_arr:" + category_id_group_arr.toString());

        Iterator<JsonElement> iter = category_id_group_arr.iterator();

        while (iter.hasNext()) {
            JsonObject jsonObject = (JsonObject) iter.next();
            if(jsonObject != null) {
                ComboCategoryItem comboCategoryItem = new ComboCategoryItem();
                comboCategoryItem.setCombo_id(jsonObject.get("combo_id").getAsInt());
                comboCategoryItem.setCategory_id(jsonObject.get("category_id").getAsInt());
                comboCategoryItem.setSelect_num(jsonObject.get("select_num").getAsInt());
                comboCategoryItem.setItem_id(jsonObject.get("item_id").getAsInt());
                comboCategoryList.add(comboCategoryItem);
            }
        }
        Log.i("GlobalParam", "comboCategoryList size:" + comboCategoryList.size());
        return comboCategoryList;
    }

    /**
     * Parses each combo's category text into items before storing the list, so getDishComboList
     * always hands out combos with their items attached.
     */
    public void setDishComboList(List<DishCombo> dishComboList) {
        Log.i("GlobalParam", "setDishComboList:" + (dishComboList == null ?  "null" : "not null"));
        if (dishComboList != null)
            for (DishCombo dishCombo : dishComboList) {
                List<ComboCategoryItem> comboCategoryItems =
                        getComboCategoryItem(dishCombo.getCategory_id_group());
                dishCombo.setComboCategoryItem(comboCategoryItems);
            }
        this.dishComboList = dishComboList;
    }

    public List<DishCombo> getDishComboList() {
        return dishComboList;
    }

    /**
     * Finds combos completed by an order and records them. For each combo, dishes of its
     * categories are loaded and claimed greedily; only when every category gets exactly its
     * select_num dishes is a combo line added and the claimed dishes re-priced. For example, a
     * combo needing one dish from category 3 and two from category 5 fails when the order holds
     * only one category-5 dish.
     */
    public void checkAddComboOrderDetail(String orderid, int lang, DBView dbView, DBManager dbManager) {
        Log.i("GlobalParam", "orderId:" + orderid + ";lang:" + lang);

        List<DishCombo> dishComboList = getDishComboList();
        if (dishComboList == null)
            return ;

        for (DishCombo dishCombo : dishComboList) {

            List<ComboCategoryItem> comboCategoryItemList = dishCombo.getComboCategoryItem();

            if (comboCategoryItemList == null)
                continue;

            // Joins the positive category ids with commas, for example "3,5", for the database
            // query; the last comma is cut off below.
            String categoryIds = "";
            for (ComboCategoryItem comboCategoryItem : comboCategoryItemList)
                if (comboCategoryItem.getCategory_id() > 0)
                    categoryIds += comboCategoryItem.getCategory_id() + ",";
            if (categoryIds.length() > 1)
                categoryIds = categoryIds.substring(0 , categoryIds.length() - 1);

            Log.i("GlobalParam", "categoryIds:" + categoryIds);

            List<OrderDetail> orderDetailList =
                    dbView.getOrderDetailByCategoryIds(orderid, categoryIds, lang);

            List<OrderDetail> comboOrderDetail = new ArrayList<>();

            for (ComboCategoryItem comboCategoryItem : comboCategoryItemList) {
                int category_id = comboCategoryItem.getCategory_id();

                if (category_id <= 0)
                    continue;

                int select_num = comboCategoryItem.getSelect_num();
                if (select_num == 0)
                    continue;

                int is_select_num = 0;
                List<OrderDetail> comboOrderDetails = new ArrayList<OrderDetail>();

                // Takes dishes in list order that are not yet in a combo, up to select_num, and
                // marks each with is_combo 1 in memory so a later category cannot take it again.
                for (OrderDetail cOrderDetail : orderDetailList) {
                    if (category_id == cOrderDetail.getCategory_id() &&
                            cOrderDetail.getIs_combo() == 0 &&
                            is_select_num < select_num) {
                        Log.i("GlobalParam", "category_id:" + category_id + "=>" + cOrderDetail.getCategory_id());
                        Log.i("GlobalParam", cOrderDetail.getDish_name() + " is selected.");
                        comboOrderDetail.add(cOrderDetail);
                        cOrderDetail.setIs_combo(1);
                        is_select_num ++;

                        comboOrderDetails.add(cOrderDetail);
                    }
                }
                comboCategoryItem.setComboOrderDetails(comboOrderDetails);
            }

            // 已经选好套餐的所有菜品
            boolean isOK = true;

            // Items with category id 0 or less are skipped here just as in the claiming loop, so
            // they never block a combo.
            for (ComboCategoryItem comboCategoryItem : comboCategoryItemList) {
                if (comboCategoryItem.getCategory_id() <= 0)
                    continue;
                List<OrderDetail> comboOrderDetails2 = comboCategoryItem.getComboOrderDetails();
                if (comboOrderDetails2 == null) {
                    isOK = false;
                    break;
                }
                Log.i("GlobalParam", "comboOrderDetails2 size:" + comboOrderDetails2.size());
                if (comboOrderDetails2 != null && comboOrderDetails2.size() == 0) {
                    isOK = false;
                    break;
                }
                if (comboCategoryItem.getSelect_num() != comboOrderDetails2.size()) {
                    isOK = false;
                    break;
                }
            }

            Log.i("GlobalParam", "isOK:" + isOK);

            if (isOK) {
                // 把套餐写入到orderdetail中
                Log.i("GlobalParam", "把套餐写入到orderdetail中");
                String dishName = dishCombo.getName();
                BigDecimal dishPrice = dishCombo.getPrice();
                BigDecimal bdzero = new BigDecimal(0);
                int choosedDishNum = 1;
                // The combo line gets a random seq from 0 to 8,999,999, dish id -1 and printer id
                // -1, and carries the combo price at full discount 100.
                int seq1 = (int)(Math.random() * 9000000);
                OrderDetail od1 = new OrderDetail();
                od1.setSeq(seq1);
                od1.setDish_id(-1 );
                od1.setOrder_id(orderid);
                od1.setStatus(0);
                od1.setDish_name(dishName);
                od1.setDish_printid(-1);
                od1.setNumber(choosedDishNum);
                od1.setDish_price(dishPrice);
                BigDecimal totalprice1 = dishPrice.multiply(new BigDecimal(choosedDishNum));
                od1.setPrice(totalprice1);
                od1.setDish_memo("");
                od1.setDish_additons("");
                od1.setDish_addtionids("");
                od1.setDish_discount(100);
                od1.setDish_addition_price(bdzero);
                od1.setExtra_price(bdzero);
                od1.setDiscountItem("No");

                Date curDate1 = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf21 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String starttime1 = sdf21.format(curDate1);
                od1.setStart_time(starttime1);

                int randStr = getRandNumber();
                // The combo line's sign comes from the order id, dish id -1 and a three-digit
                // random number; the claimed dishes are then linked to it by that sign.
                String md5_sign_str = od1.getOrder_id() + od1.getDish_id() + randStr;
                String md5_sign = mkMD5(md5_sign_str);
                od1.setMd5_sign(md5_sign);

                Log.i("GlobalParam", "md5_sign:" + md5_sign_str + ";" + od1.getMd5_sign());

                // The combo line takes the number that GetMaxOrderDetailNum returns for this
                // order.
                int num1 = dbView.GetMaxOrderDetailNum(orderid);
                od1.setNum(num1);
                dbManager.addOrderDetail(od1);

                for (ComboCategoryItem comboCategoryItem : comboCategoryItemList) {
                    if (comboCategoryItem.getCategory_id() <= 0)
                        continue;
                    List<OrderDetail> comboOrderDetails2 = comboCategoryItem.getComboOrderDetails();
                    for (OrderDetail tmpOrder : comboOrderDetails2) {
                        Log.i("GlobalParam", "comboOrderDetails2:" + comboCategoryItem.getCategory_id() +
                                "=>" + tmpOrder.getDish_name() + ";" + tmpOrder.getCategory_id());

                        // Each claimed dish drops to price 0, and its total becomes the combo
                        // line's extra price (0) plus its own addition price, times its num; a
                        // dish with addition price 2 and num 1 totals 2.
                        BigDecimal dishPrice1 = new BigDecimal(0);
                        BigDecimal totalprice = dishPrice1.add(od1.getExtra_price().
                                add(tmpOrder.getDish_addition_price()));
                        totalprice = totalprice.multiply(new BigDecimal(tmpOrder.getNum()));
                        Log.i("GlobalParam", "totalprice:" + totalprice);

                        dbManager.updateOrderDetail_combo(orderid, tmpOrder.getNum(), 1, dishPrice1,
                                totalprice, md5_sign);
                    }
                }
            }
        }
    }

    /**
     * Maps day names in any case to 0 for "everyday" and 1 for Monday through 7 for Sunday, the
     * same numbering getCurWeek returns; null and unknown names give -1.
     */
    public int weekDayStrToInt(String weekstr) {
        if (weekstr == null) {
            Log.i("weekstr", "null");
            return -1;
        }
        if (weekstr.equalsIgnoreCase("everyday"))
            return 0;
        if (weekstr.equalsIgnoreCase("Monday"))
            return 1;
        if (weekstr.equalsIgnoreCase("Tuesday"))
            return 2;
        if (weekstr.equalsIgnoreCase("Wednesday"))
            return 3;
        if (weekstr.equalsIgnoreCase("Thursday"))
            return 4;
        if (weekstr.equalsIgnoreCase("Friday"))
            return 5;
        if (weekstr.equalsIgnoreCase("Saturday"))
            return 6;
        if (weekstr.equalsIgnoreCase("Sunday"))
            return 7;
        return -1;
    }

    /**
     * Calendar.DAY_OF_WEEK counts Sunday as 1 and Saturday as 7; this shifts it so Monday is 1 and
     * Sunday is 7, matching weekDayStrToInt.
     */
    public int getCurWeek() {
        Log.i("GlobalParam", "getCurWeek");
        Calendar mCalendar= Calendar.getInstance();
        String mWay = String.valueOf(mCalendar.get(Calendar.DAY_OF_WEEK));
        int week = 0;
        if ("1".equals(mWay)) {
            week = 7;
        }else if ("2".equals(mWay)) {
            week = 1;
        }else if ("3".equals(mWay)) {
            week = 2;
        }else if ("4".equals(mWay)) {
            week = 3;
        }else if ("5".equals(mWay)) {
            week = 4;
        }else if ("6".equals(mWay)) {
            week = 5;
        }else if ("7".equals(mWay)) {
            week = 6;
        }
        Log.i("GlobalParam", "Cur Week:" + week );
        return week;
    }

    /**
     * Returns today's date at the given hh:mm and seconds as Unix seconds, using the device time
     * zone; a null hhmm or a parse failure gives 0.
     */
    public Long timeStrToDate(String hhmm, String ss) {

        Calendar c = Calendar.getInstance();
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码

        Long l = 0l;

        if (hhmm == null)
            return l;

        try {
            String time = mYear + "-" + mMonth + "-" + mDay + "  " + hhmm + ":" + ss;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            synchronized (sdf) {
                Date date = null;
                date = sdf.parse(time);
                return date.getTime() / 1000;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    public long getCurTime() {
        Date date = new Date(System.currentTimeMillis());
        long curTime = date.getTime() / 1000;
        Log.i("GlobalParam", "getCurTime:" + curTime);
        return curTime;
    }

    public String getCurDateTime() {
        Log.i("GlobalParam", "getCurDateTime");
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime = sdf.format(curDate);
        return datetime;
    }

    /**
     * With modifier_printformat 0 and non-null text, the additions are split on ", " and each one
     * goes on its own line: "Less salt, No ice" becomes "Less salt\nNo ice\n". In any other case
     * the text is wrapped as a new line plus "(...)".
     */
    public String getAddtionPrintContent(String additions) {
        Log.i("GlobalParam", "getAddtionPrintContent:" + additions);

        String addtion_return = additions;

        boolean is_print_oneline = false;

        Log.i("GlobalParam", "Modifier_printformat:" + getUiSet().getModifier_printformat());

        if (getUiSet().getModifier_printformat() == 0) {
            Log.i("GlobalParam", "一行一行打印附加资讯");
            if (additions != null) {
                // 打印DishAddtion 逐行打印
                String addtions_arr[] = additions.split(", ");
                if (addtions_arr.length > 0) {
                    is_print_oneline = true;
                    addtion_return = "";
                    for (String addition : addtions_arr) {
                        if (addition != null && !addition.isEmpty())
                            addtion_return += (addition + "\n");

                    }
                }
            }
        }
        if (!is_print_oneline)
            addtion_return = "\n(" + additions + ")";
        Log.i("GlobalParam", "addtion_return:" + addtion_return);
        return addtion_return;
    }

    /**
     * Joins the coupon name and id: "VIP" and 5 give "VIP coupon:5", an empty name and 5 give "
     * coupon:5", and an id of 0 or less adds nothing.
     */
    public String getOrderPayRemark(String coupon_name, int coupon_id) {
        Log.i("GlobalParam", "getOrderPayRemark:" + coupon_name + ";" + coupon_id);
        String remark = "";
        if (coupon_name != null && !coupon_name.isEmpty())
            remark = coupon_name;

        if (coupon_id > 0)
            remark += " coupon:" + coupon_id;

        return remark;
    }

    /**
     * The getJson* helpers return a default (empty string, new empty object, false, empty array, 0
     * or 0 as BigDecimal) when the object is null, the key is missing or its value is JSON null; a
     * value of another type makes the Gson conversion throw.
     */
    public String getJsonString(JsonObject jsonObject, String key) {
        String str = "";
        if (jsonObject != null && jsonObject.has(key)) {
            if (jsonObject.get(key).isJsonNull())
            {
                Log.i("GlobalParam", key + " isJsonNull");
                return str;
            }

            str = jsonObject.get(key).getAsString();
        }
        return str;
    }

    public JsonObject getJsonObject(JsonObject jsonObject, String key) {
        JsonObject json = new JsonObject();
        if (jsonObject != null && jsonObject.has(key)) {
            if (jsonObject.get(key).isJsonNull())
            {
                Log.i("GlobalParam", key + " isJsonNull");
                return json;
            }
            json = jsonObject.get(key).getAsJsonObject();
        }
        return json;
    }

    public boolean getJsonBoolean(JsonObject jsonObject, String key) {
        boolean isBool = false;
        if (jsonObject != null && jsonObject.has(key)) {
            if (jsonObject.get(key).isJsonNull())
            {
                Log.i("GlobalParam", key + " isJsonNull");
                return isBool;
            }
            isBool = jsonObject.get(key).getAsBoolean();
        }
        return isBool;
    }

    public JsonArray getJsonArray(JsonObject jsonObject, String key) {
        JsonArray jsonArray = new JsonArray();
        if (jsonObject != null && jsonObject.has(key)) {
            if (jsonObject.get(key).isJsonNull())
            {
                Log.i("GlobalParam", key + " isJsonNull");
                return jsonArray;
            }
            jsonArray = jsonObject.get(key).getAsJsonArray();
        }
        return jsonArray;
    }

    public int getJsonInt(JsonObject jsonObject, String key) {
        int result = 0;
        if (jsonObject != null && jsonObject.has(key)) {
            if (jsonObject.get(key).isJsonNull())
                return result;
            result = jsonObject.get(key).getAsInt();
        }
        return result;
    }

    /**
     * Returns null for a null or empty string; text that is not a JSON object makes
     * getAsJsonObject throw, and malformed text makes the parser throw.
     */
    public JsonObject parseJsonObject(String jsonStr) {
        Log.i("GlobalParam", "parseJsonObject:" + jsonStr);
        JsonObject jsonObject = null;
        if (jsonStr != null && !jsonStr.isEmpty()) {
            JsonParser jsonParser = new JsonParser();
            JsonElement element = (JsonObject)jsonParser.parse(jsonStr).getAsJsonObject();
            if (element != null) {
                JsonObject json = element.getAsJsonObject();
                jsonObject = json;
            }
        }
        return jsonObject;
    }


    /**
     * Has no empty-input guard, so null or non-array text throws.
     */
    public JsonArray parseJsonArray(String jsonStr) {
        Log.i("GlobalParam", "parseJsonArray:" + jsonStr);
        JsonParser jsonParser = new JsonParser();
        return jsonParser.parse(jsonStr).getAsJsonArray();
    }

    public BigDecimal getJsonBigDecimal(JsonObject jsonObject, String key) {
        BigDecimal result = new BigDecimal(0);
        if (jsonObject != null && jsonObject.has(key)) {
            if (jsonObject.get(key).isJsonNull())
                return result;
            result = jsonObject.get(key).getAsBigDecimal();
        }
        return result;
    }

    /**
     * Publishes with QoS 2, not retained, through the mqttAndroidClient and subscriptionTopic
     * pair; without either one, the message is only logged as not sent.
     */
    public void returnToMenuMobileByMqtt(String returnJson) {
        Log.i("GlobalParam", "returnToMenuMobileByMqtt:" + returnJson);
        byte[] postContentjsonByteArray = returnJson.getBytes();
        MqttMessage msg = new MqttMessage();
        msg.setPayload(postContentjsonByteArray);
        msg.setId(1001);
        msg.setQos(2);
        msg.setRetained(false);

        if (getMqttAndroidClient() != null && getSubscriptionTopic() != null) {
            Log.i("GlobalParam", "returnToMenuMobileByMqtt publishToTopic");
            publishToTopic(getMqttAndroidClient(), getSubscriptionTopic(), msg);
        } else {
            Log.i("GlobalParam", "getMqttAndroidClient & getSubscriptionTopic is null");
        }
    }

    public void setSelectReason(String selectReason) {
        this.selectReason = selectReason;
    }

    public String getSelectReason() {
        return selectReason;
    }

    /**
     * Pairs each addition with its count by position: "Egg, Ham" with counts "2" gives "EggX2,
     * HamX1", since a missing count defaults to 1; kuohao wraps the result in parentheses. An
     * empty text or empty counts give "".
     */
    public String getAdditionsPrintStr(String addtionsString, String addtionsNums, boolean kuohao) {
        String addtions = "";

        if (addtionsString == null || addtionsString.isEmpty() ||
                addtionsNums == null || addtionsNums.isEmpty()
        )
            return addtions;

        String[] addtionsNumsArr = addtionsNums.split(", ");
        String[] addtionsStringArr = addtionsString.split(", ");
        int addtionsNumsArrLength = addtionsNumsArr.length;
        if (addtionsStringArr.length > 0) {
            for (int ii = 0; ii < addtionsStringArr.length; ii ++) {
                addtions += addtionsStringArr[ii];
                String addtionsNum = "1";
                if (ii < addtionsNumsArrLength &&
                        addtionsNumsArr[ii] != null && !addtionsNumsArr[ii].isEmpty())
                    addtionsNum = addtionsNumsArr[ii];
                addtions += "X" + addtionsNum + ", ";
            }
            // Cuts the ", " added after the last item.
            if (addtions.length() > 2)
                addtions = addtions.substring(0, addtions.length() - 2);
        }

        if (!addtions.isEmpty() && kuohao)
            addtions = "(" + addtions + ")";

        return addtions;
    }

    /**
     * Keeps one socket per client id, replacing the old one when the same client connects again.
     */
    public void setWebSockets(String clientId, WebSocket webSockets) {
        Log.i("GlobalParam", "setWebSockets:" + clientId + ";webSockets:" + webSockets);
        if (this.webSockets == null)
            this.webSockets = new HashMap<String, WebSocket>();

        for (Map.Entry<String, WebSocket> entry : this.webSockets.entrySet()) {
            WebSocket value = (WebSocket) entry.getValue();
            String k = (String) entry.getKey();
            if (k.equals(clientId)) {
                Log.i("GlobalParam", "remove:" + k);
                this.webSockets.remove(k);
                break;
            }
        }
        this.webSockets.put(clientId, webSockets);
    }

    public Map<String, WebSocket> getWebSockets() {
        return webSockets;
    }

    /**
     * Drops every socket whatever clientId is passed, so sendDataToWaiter sends nothing until
     * setWebSockets runs again.
     */
    public void clearAllWebSockets(String clientId) {
        webSockets = null;
    }

    public void setWebSocket(WebSocket webSocket) {
        Log.i("GlobalParam", "setWebSocket");
        this.webSocket = webSocket;
    }

    public WebSocket getWebSocket() {
        return webSocket;
    }

    /**
     * A null or empty toDeviceId sends to every socket; otherwise only the socket with that id
     * gets the message, and the loop returns after sending it.
     */
    public void sendDataToWaiter(String toDeviceId, String message) {
        Log.i("GlobalParam", "sendDataToWaiter:" + toDeviceId + ";message:" + message);
        boolean sendAll = true;
        if ((toDeviceId != null && !toDeviceId.isEmpty()))
            sendAll = false;
        Log.i("GlobalParam", "sendAll:" + sendAll);
        Map<String, com.koushikdutta.async.http.WebSocket>  _sockets = getWebSockets();
        if (_sockets != null) {
            Log.i("GlobalParam", "Send message to client");
            for (Map.Entry<String, com.koushikdutta.async.http.WebSocket> entry : _sockets.entrySet()) {
                com.koushikdutta.async.http.WebSocket w = (com.koushikdutta.async.http.WebSocket)entry.getValue();
                String deviceId = (String)entry.getKey();
                Log.i("GlobalParam", "Send message to client:" + deviceId);
                if (!sendAll && deviceId.equals(toDeviceId)) {
                    Log.i("GlobalParam", "send to DeviceId:" + toDeviceId);
                    w.send(message);
                    return ;
                }
                if (sendAll)
                    w.send(message);
            }
        } else
            Log.i("GlobalParam", "_socket is null");
    }

    /**
     * Sends an "onOpenTable" message to every waiter socket; the room is sent under both
     * deviceroom and roomName, and a null activation code is sent as "".
     */
    public void sendOpen(String deviceroom, String deviceid, String deviceids, String number, String activecode,
                         String groupid, String orderid, String staffid) {

        Log.i("GlobalParam", "sendOpen");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceroom", deviceroom);
        jsonObject.addProperty("roomName", deviceroom);
        jsonObject.addProperty("deviceid", deviceid);
        jsonObject.addProperty("deviceids", deviceids);
        jsonObject.addProperty("group", groupid);
        jsonObject.addProperty("orderid", orderid);
        jsonObject.addProperty("code", (activecode == null ? "" : activecode));
        jsonObject.addProperty("uid", staffid);
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("directTo", "main");
        jsonObject.addProperty("method", "onOpenTable");

        sendDataToWaiter("", jsonObject.toString());
    }

    /**
     * Tells every connected waiter to reload table info and names this device as the sender.
     */
    public void refreshTableInfoWaiter() {

        String deviceId = getTheAndroidId();
        Log.i("GlobalParam", "refreshTableInfoAllWaiter:" + deviceId);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_id", deviceId);
        jsonObject.addProperty("method", "refreshTableInfo");
        String message = jsonObject.toString();

        sendDataToWaiter("", message);
    }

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
     * context must not be null here, unlike uploadOrder, which checks it.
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
                            // intToIp always returns four dotted numbers, so a connected and
                            // enabled Wi-Fi ends the method here.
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
    /**
     * WifiInfo stores the address with its first octet in the lowest byte, so the bytes are read
     * from low to high.
     */
    public String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    // 获取本机第一个非回环的IPv4地址
    protected static InetAddress getLocalInetAddress() {
        // Returns the first address that is neither loopback nor IPv6, telling IPv6 apart by the
        // ":" in its text; null when none is found or the interface list cannot be read.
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


    /**
     * Keeps one epos2 handle per printer id; the new handle replaces any earlier one for that id.
     */
    public void setEpsonPrinter(int printer_id, com.epson.epos2.printer.Printer epsonPrinterItem){
        Log.i("GlobalParam","setEpsonPrinter:"+printer_id+";epsonPrinter:"+epsonPrinter);
        if(epsonPrinter == null){
            epsonPrinter = new HashMap<>();
        }
        for(int index=0; index<epsonPrinter.size(); index++){
            Map.Entry<Integer, com.epson.epos2.printer.Printer> entry = epsonPrinter.entrySet().iterator().next();
            com.epson.epos2.printer.Printer w = entry.getValue();
            Integer k = entry.getKey();
            // k is an Integer and printer_id an int, so == unboxes k and compares values.
            if(k==printer_id){
                Log.i("GlobalParam","remove:"+k);
                epsonPrinter.remove(k);
                break;
            }
        }
        epsonPrinter.put(printer_id,epsonPrinterItem);
    }



    public Map<Integer, com.epson.epos2.printer.Printer> getEpsonPrinter(){
        return epsonPrinter;
    }

    /**
     * Returns the handle stored for that id or null; keys are unique, so at most one entry
     * matches.
     */
    public com.epson.epos2.printer.Printer getEpsonPrinterById(int printer_id){
        Log.i("GlobalParam","getEpsonPrinterById:"+printer_id);
        com.epson.epos2.printer.Printer printer = null;
        if(epsonPrinter!=null){
            for(Map.Entry<Integer, com.epson.epos2.printer.Printer> entry : epsonPrinter.entrySet()){
                com.epson.epos2.printer.Printer w = entry.getValue();
                Integer k = entry.getKey();
                if(k==printer_id){
                    printer = w;
                }
            }
        }
        return printer;
    }

    /**
     * Stores the key exactly as given, while getEpsonPrinterByIP strips "TCP:" from its argument
     * first, so the key must be stored without that prefix to be found.
     */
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
                // Entries stored with a null handle are passed over, so a null stored under an IP
                // reads the same as no entry.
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

    /**
     * Broadcasts "PrinterLostConnect" with the printer id as text in content and the message in
     * data; the overload below also adds printer_ip.
     */
    public void showPrinterConnectFailed(int printer_id, String message, Context context){
        Log.i("GlobalParam","showPrinterConnectFailed:"+printer_id+";message:"+message);
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd");
        myIntent.putExtra("method","PrinterLostConnect");
        myIntent.putExtra("content",""+printer_id);
        myIntent.putExtra("data",message);
        context.sendBroadcast(myIntent);
    }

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




    /**
     * From API 23 on, returns true only when the storage write permission is granted, because
     * checkSelfPermission returns 0 (PERMISSION_GRANTED) in that case; older versions grant
     * permissions at install, so the method returns true.
     */
    public boolean checkPermissions(){
        Log.i("GlobalParam","checkPermissions");
        if(Build.VERSION.SDK_INT >= 23){

            Log.i("GlobalParam","需要再次检查权限");
            String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            Log.i("GlobalParam","permissions size:"+permissions.length);

            boolean result = false;

            for(String str:permissions){
                int hasCheckFlag = checkSelfPermission(str);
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

    /**
     * Fills a payment log record stamped with the current time; its sign hashes the type, amount,
     * note and order id together with the time and a random number.
     */
    public PaymentLog getPaymentLogObject(String payment_type, BigDecimal payment_amount,String payment_note,String order_id){
        Log.i("GlobalParam","getPaymentLogObject:"+payment_type+"=>"+payment_amount+"=>"+payment_note+"=>"+order_id);
        PaymentLog paymentLog = new PaymentLog();
        paymentLog.setPayment_type(payment_type);
        paymentLog.setPayment_amount(payment_amount);
        paymentLog.setPayment_note(payment_note);
        paymentLog.setOrder_id(order_id);
        paymentLog.setRecord_time(getCurDateTime());
        paymentLog.setMd5_sign(getPaymentLogMd5Sign(payment_type+payment_amount+payment_note+order_id));
        return paymentLog;

    }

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

    /**
     * Sends one ping with a 3-second deadline and returns true only when the command exits with
     * status 0. The output is read after waitFor and only logged, and any exception leaves the
     * result false.
     */
    public boolean Ping(String str) {
        boolean resault = false;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ping -c 1 -w 3 " + str);
            int status = p.waitFor();

            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer buffer = new StringBuffer();
            String line= "";
            while((line = in.readLine())!= null){
                buffer.append(line);
            }
            in.close();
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
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return resault;
    }


    /**
     * Builds a new scan list: each non-USB printer's IP without "TCP:", plus each non-null backup
     * IP. checkScanIp compares without case, so two printers sharing an IP add it once.
     */
    public List<String> getScanIpArray(List<Printer> printerList){
        Log.i("GlobalParam","getScanIpArray");
        this.scanIPArr = new ArrayList<>();
        if(printerList==null){
            return scanIPArr;
        }
        if(printerList.size()==0){
            return scanIPArr;
        }
        for(Printer printer:printerList){
            String printer_ip = printer.getPrinter_ip().replace("TCP:","");
            if(!checkScanIp(printer_ip)) {
                if(!printer.getConnector().equalsIgnoreCase("usb")) {
                    this.scanIPArr.add(printer_ip);
                }
            }

            if (printer.getBackup_ip() == null) continue;
            String backup_printer_ip = printer.getBackup_ip().replace("TCP:","");
            if(!checkScanIp(backup_printer_ip)) {
                this.scanIPArr.add(backup_printer_ip);
            }
        }
        return this.scanIPArr;
    }

    /**
     * True when ip is already in scanIPArr, ignoring case; an empty or missing list gives false.
     */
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
     * Updates the status of an existing {printer_ip, status} entry in place, or adds a new entry,
     * so each IP has at most one entry; the "TCP:" prefix is stripped first.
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
     * Returns the stored busy status for the IP, or false when it has no entry; ip must not be
     * null, since replace runs before the null test.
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
     * Looks the IP up by exact, case-sensitive match and skips null or empty keys; null when
     * nothing matches.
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
     * True when the first three characters are "usb" in any case; the string must have at least
     * three characters for substring to succeed.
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

    /**
     * Sends the "closePrinterMessageDialog" method with empty content, printer_ip and data extras.
     */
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
