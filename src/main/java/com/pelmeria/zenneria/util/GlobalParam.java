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

public class GlobalParam extends Application {
	private static final String TAG = "GlobalParam";
    private Company mycompany;    //公司详细资料
    private Uiset uiSet; //界面设置
    private CashLevel cashLevel;//现金等级设置
    private List<Staff> lsStaff;  //所有部门员工
    private List<Attence> lsAttence; //人员签到签退情况
    private List<Room> lsRoom;
    private List<Category> lsCategoriesByTime;
    private List<Dish> lsDishs;     //所有菜品
    private List<SubDish> lsSubDishs;//所有子餐
    private List<DishCombo> dishComboList;//所有团餐
    private List<Payment> lsPayment;
    private List<HappyHour> lsHappyHour;
    private List<Table> lsTableInfo;

    private ArrayList<TakeawayArea> lsarea;
    private ArrayList<TakeawayStreet>  lsstreet;
    private ArrayList<TakeawayAddress> lsaddress;
    public ArrayList<TakeawayArea> getLsArea()  { return this.lsarea;}
    public ArrayList<TakeawayStreet> getLsStreet()  { return this.lsstreet;}
    public ArrayList<TakeawayAddress> getLsAddress()  { return this.lsaddress;}

    private int loginUserId;    //当前登录员工 ID

    public String paymentType;//当前的付款方式
    private List<Integer> lsAllowTables;
    private HashMap<String, List<Integer>> dictAllow;
	public String logCreateDate = "";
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

    private int printnumber=1;
    private int takewayorder=0;

	private int activityOpen = 0;

	private String mqttClientTopic;
	private String subscriptionTopic;
	private MqttAndroidClient mqttClient;
	private MqttAndroidClient mqttAndroidClient;
	private mqttService mService;
	private httpdService hService;

	private String serverurl;

	private String theAndroidId;
	private List<String> lsPrinterIP;
	private List<String> lsPrintStatusIP;
	private List<JsonObject> lsPrintStatusByIP;
	private HashMap<String, PrintObject> lsPrintObject;
	private Map<Integer,PrinterDuty> printerArr;
	private Map<Integer,Printer> printerDutylArr;
	private Queue<PrinterDuty> theQueue = new LinkedList<PrinterDuty>();

	/**
	 * These synchronized maps are safe for single calls, but iterating over one still needs a
	 * synchronized block on the map.
	 */
	private Map<String, Device> deviceList = Collections.synchronizedMap(new HashMap<String, Device>());
	private Map<String, Kds> kdsList = Collections.synchronizedMap(new HashMap<String, Kds>());
	private Map<String, MenuOrder> menuorderList = Collections.synchronizedMap(new HashMap<String, MenuOrder>());
	private Map<String, Waiter> waiterList = Collections.synchronizedMap(new HashMap<String, Waiter>());
	private Map<String, Printer> prnList= Collections.synchronizedMap(new HashMap<String, Printer>());

	private Map<String, OrderElem> odeList= Collections.synchronizedMap(new HashMap<String, OrderElem>());
	private Map<String, WindowShow> wshowList=Collections.synchronizedMap(new HashMap<String, WindowShow>());
	private Map<String, Display> displayList=Collections.synchronizedMap(new HashMap<String, Display>());


    private Map<String,Long> md5SignList = new HashMap<String,Long>();
    private Map<String,Long> orderRequestList = new HashMap<String,Long>();
    private Map<String,Long> cookDishRequestList = new HashMap<String,Long>();
    private Map<String,Long> cookDishPrintRequestList = new HashMap<String,Long>();
    private Map<String,Long> dishRequestList = new HashMap<String,Long>();
    private Map<String,String> DeviceOrderQueue = new HashMap<String,String>();

	private ZenneRiaServer soserver;
    WebSocket webSocket;
    Map<String,WebSocket> webSockets;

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
	private boolean hasPrintBill = false;//用来标志是否打印了订单

	private int email;
	private boolean isEmail = false;
	private int hasMenu;
	private int isNoNetwork;


    private Map<String, Handler> printerHandlerList;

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
    Map<Integer, com.epson.epos2.printer.Printer> epsonPrinter;
    private Map<String, com.epson.epos2.printer.Printer> epsonPrinterByIP;

	private int lazycount;

	ArrayList<Activity> UIlist=new ArrayList<Activity>();

	private MainActivity mainActivity;

	private List<Printer> lsPrinter;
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
	private int OrderCoouponType;
	private String OrderCoouponTypeOrderId;

    private boolean MenuversionDialog;

	private static Context sContext;
    public static Context getContext(){
        return  sContext;
    }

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
		// Only street ids 1 to 9 get addresses, 13 each, so tadid runs from 1 to 9 × 13 = 117.
		// Streets 12 and 13 get none.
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

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "GlobalParam:: onCreate");
		// This is set first so getContext() returns a value for any code that runs later in
		// startup.
		sContext = getApplicationContext();
		initAreaData();
		Log.i(TAG, "checkLogCreateTime userId2:" + getLoginUserId());
		recordLog();
		Log.i("PHPDB", "\u76d1\u63a7\u6574\u4e2a\u7cfb\u7edf\u662f\u5426\u51fa\u73b0\u9519\u8bef");
		// The crash handler is installed last, so it does not cover failures in the steps above.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}

	/**
	 * exec(String) splits the command on whitespace, so neither path may contain spaces. The copy
	 * may still be running when this returns.
	 */
	public void copyFile(String sourceFile, String targetFile) {
		Log.i(TAG, "copyFile:" + sourceFile + "=>" + targetFile);
		try {
			Runtime.getRuntime().exec("cp " + sourceFile + " " + targetFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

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
				// Clearing the buffer first means the file gets only entries logged from here on,
				// not older ones.
				Runtime.getRuntime().exec("logcat -f " + logFile + " -v time ");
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

	public void stopRecordLog() {
		Log.i(TAG, "stopRecordLog userId:" + getLoginUserId());
		// The file is cleared only when storage is writable and the user id matches. Otherwise
		// nothing is deleted.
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

	public void checkLogCreateTime() {
		Log.i(TAG, "checkLogCreateTime");
		Log.i(TAG, "checkLogCreateTime userId:" + getLoginUserId());
		// For this user id the method returns before logCreateDate is touched, so the date is not
		// tracked and no reset happens.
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
				Runtime.getRuntime().exec("logcat -f " + logFile + " -v time ");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		logCreateDate = curDateStr;
	}

	/**
	 * Returns only the version name, or "" when the package lookup fails or the name is empty. The
	 * device summary is only logged.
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

	public void uploadLogZip(final boolean delLogFile) {
		Log.i(TAG, "uploadLogZip:" + delLogFile);
		// Runs on its own thread because Android does not allow network calls on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("PHPDB", "uploadLogZip start");
				String logDirectory = Environment.getExternalStorageDirectory() + "/posimage/log";
				File logFile = new File(logDirectory, "log.zip");
				Log.i("PHPDB", "ziplogFile:" + logFile);
				if (!logFile.exists()) {
					Log.i("PHPDB", "logFile is not exists!");
					return;
				}
				String url = "http://api.pos-vendor.example/upload_log.php?user_id="
						+ GlobalParam.this.getLoginUserId() + "&app=work_pos";
				// Dev users post to an address built from serverurl instead of the fixed host.
				if (GlobalParam.this.isDevUser()) {
					GlobalParam param = GlobalParam.this;
					url = param.getDebugApiUrl(param.serverurl) + "upload_log.php?user_id="
							+ GlobalParam.this.getLoginUserId() + "&app=work_pos";
				}
				Log.i("PHDPB", "api url:" + url);
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);
					// A length of -1 with chunked encoding streams the file without knowing its
					// size in advance.
					InputStreamEntity reqEntity = new InputStreamEntity(new FileInputStream(logFile), -1L);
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
							// The zip is deleted only when the status is 200, there is a body, the
							// body is not "Access Denied." and delLogFile is true. In every other
							// case, including an exception, the zip stays for a later try.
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
				}
			}
		}).start();
	}

	/**
	 * Depth-first delete: File.delete() fails on a non-empty directory, so children go first and
	 * the directory itself goes last. A plain file path is deleted directly.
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
		// The crash folder itself is removed too, not only its contents.
		deleteAllFiles(logDirectory1);
	}

	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED. A read-only mount reports a
		// different state, so this returns false for it.
		if ("mounted".equals(state)) {
			return true;
		}
		return false;
	}

	public File getLogFolder() {
		// mkdir creates only one level, so posimage must exist before log is made. The results are
		// not checked.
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

	public static void zip(String[] files, String zipFile) throws IOException {
		Log.i(TAG, "zip:" + files.length);
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		try {
			// The same 2048-byte buffer is reused for every file. Only the first count bytes of
			// each read are written.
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
			// The output is closed even when an input fails, which can leave a partial zip behind.
			out.close();
		}
	}
}
