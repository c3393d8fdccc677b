/*
 * Runs a network-printer job queue that lives in the application object. A one-second daemon timer
 * posts message 5 to a main-looper handler whenever the queue has jobs and no job is active;
 * doprint then takes the head job into curDuty and opens a connection to its printer. The
 * connection object reports back through mHandler: on 101 the job is printed according to its
 * print way, and a worker thread then reads the printer status and posts 1002 to finish, 1003 to
 * retry or 1001 to fail over to the backup printer. 102 applies the same failover when the
 * connection itself fails. The timer posts only while curDuty is null, and the finish, failover
 * and connect-failure paths all clear it.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.pelmeria.printsample.PrintUtils;
import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sprt.WifiOperation;
import com.pelmeria.sqlite.DBView;
import com.printer.sdk.PrinterInstance;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PrinterService extends Service {
	DBView dbview;
	private WifiOperation myOpertion;
	private PrinterInstance mPrinter;
	private static final String TAG = "PrineterService";
	private static PowerManager.WakeLock wakeLock = null;
	/**
	 * Print settings loaded from the stored Uiset in onBind and on each 101 message, then passed
	 * through to PrintUtils.
	 */
	private int printtype = 0;
	private int totalfont = 0;
	private int servicecharge = 0;
	private int printtax = 0;
	private int printbackup = 0;
	/**
	 * Primary address saved when a job is moved to its backup printer; after a failed-over job
	 * prints, it is written back onto that job's printer.
	 */
	private String failip = "";
	Resources tmpresource;
	Timer printtimer;
	int cnt = 0;
	private List<Printer> lsPrinter;
	GlobalParam theGlobalParam;
	static public long Tick = 0;

	private final IBinder myBinder = new MyBinder();// 判断Service状态的Binder

	public class MyBinder extends Binder // 定义的Binder类，返回一个Service进程的实例，此处返回PrinterService.this
	{
		PrinterService getMyservice() {// 该方法用来返回当前的Service进程实例
			return PrinterService.this;// 以后根据采用此Service中的一些方法
		}
	}

	int mTime = 0;
	private PrinterDuty curDuty;

	/**
	 * A null ip returns without touching the current connection. Otherwise the old connection is
	 * closed first, and the new WifiOperation is given mHandler so its results arrive as messages.
	 * open runs on its own thread so the caller's main-looper thread is not held up by the network
	 * connect.
	 */
	public void initWifiPrinter(final String ip) {
		Log.i("PHPDB", "init printer ip:" + ip);
		if (ip == null) {
			return;
		} else {
			closeWifiPrinter();
		}

		myOpertion = new WifiOperation(PrinterService.this, mHandler);
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (myOpertion != null) {
					myOpertion.open(ip);
				} else {
					Log.i("PHPDB", "myOpertion ip is null");
				}
			}
		}).start();
		
		Log.i(TAG, "myOpertion::" + ip);
	}
	
	/**
	 * Does nothing when no connection is open. It clears mPrinter too, so a later 101 must fetch
	 * the printer again from the new connection.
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
	 * Counts 101 print attempts and is reset only by message 103. Trace with a printer that keeps
	 * returning -2: the first print sets it to 1, and 1<3 retries; the second print makes 2 and
	 * retries again; the third makes 3 and switches to the backup.
	 */
	private int printTryTime=0;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Uiset us;
			int printfontsize = 1;

			switch (msg.what) {
			case 101:
				printTryTime++;
				us=dbview.queryUiset();
				if(us!=null){
					totalfont = us.getTotalFont();
					printfontsize = us.getPrintfontsize();
					printtype = us.getPrinttype();
				}
				Log.i("PHPDB", "totalfont 1 IS :" + totalfont);
				Log.i("PHPDB", "printfontsize 1 IS :" + printfontsize);
				Log.i("PHPDB", "printtype:" + printtype);

				// Returns rather than breaks, leaving curDuty set; no status check follows.
				if (myOpertion == null) {
					Log.i(TAG, "myOpertion is null.");
					return;
				}
				// 以下执行打印逻辑
				mPrinter = myOpertion.getPrinter();
				// With no active job, nothing is printed and no status check is started.
				if (curDuty == null) {
					break;
				}
				// Raster mode is chosen when the job's printer type equals "Raster", ignoring
				// case.
				boolean isRaste = curDuty.getM_printer().getPrinter_type()
						.equalsIgnoreCase("Raster");

				printtax = theGlobalParam.getUiSet().getPrinttax();
				Log.i("PHPDB", "bill print tax:" + printtax);
				
				String powerby_text="";
				if(theGlobalParam.getUiSet().getPowerby_text()!=null){
					powerby_text=theGlobalParam.getUiSet().getPowerby_text();
				}
				if (curDuty.getM_printway().equalsIgnoreCase("order")) { // 普通点餐  
					try {
						Log.i(TAG, "Print wait 1000ms start");
						// Pauses the handler's thread for one second after the connection is
						// reported, before the kitchen ticket is sent.
						Thread.sleep(1000);
						Log.i(TAG, "Print wait 1000ms end");
						PrintUtils.printKitchenMessage(tmpresource,curDuty.getCompany(),
										curDuty.isIsquick(), curDuty.getTable(),
										curDuty.getStaff(),
										curDuty.getPersonNumber(),
										curDuty.getJarr(), mPrinter, isRaste,
										printtype, printbackup, totalfont,
										printfontsize,powerby_text,"");
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else if (curDuty.getM_printway().equalsIgnoreCase("takeaway")) { // 外卖的订单
					PrintUtils.printTakeawayKitchenMessage(tmpresource,curDuty.getCompany(),
							curDuty.isIsquick(), curDuty.getTable(),
							curDuty.getStaff(),
							curDuty.getPersonNumber(),
							curDuty.getJarr(), mPrinter, isRaste,
							printtype, printbackup, totalfont,
							printfontsize,curDuty.getTakeorder(),powerby_text,false);					
				} 
				else if (curDuty.getM_printway().equalsIgnoreCase("bill")) { // 直接打印订单。不考虑分单。
					try {
						Log.i(TAG, "Print wait 500ms start");
						Thread.sleep(500);
						Log.i(TAG, "Print wait 500ms end");
						int table_print_size=theGlobalParam.getUiSet().getTable_print_size();
						// A stored size of 0 or less is raised to 1; for example, 0 becomes 1.
						if(table_print_size<1){
							table_print_size=1;
						}
						Log.i(TAG, "table_print_size:" + table_print_size);
						PrintUtils.printBillMessage(
								tmpresource,
									curDuty.getJarr(),
									curDuty.getJobj(), mPrinter, isRaste,
									curDuty.getPrintnumber(), printtax,
									servicecharge,
									totalfont, theGlobalParam.getUiSet()
											.getQueue(),powerby_text,table_print_size);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else if (curDuty.getM_printway().equalsIgnoreCase("opencash")) {
					PrintUtils.openCashBox(mPrinter,
							curDuty.getCashfoot());
				} 
				else if (curDuty.getM_printway().equalsIgnoreCase("saleData")) {
					final String content = curDuty.getM_content();
					// Content is made of "title|value" entries joined by "=". For example,
					// "Cash|120=Card|80" gives titles [Cash, Card] and values [120, 80]. An entry
					// with no "|" makes arr2[1] throw.
					String[] arr = content.split("=");
					List<String> titlels = new ArrayList<String>();
					List<String> valuels = new ArrayList<String>();
					for (String tmp : arr) {
						final String[] arr2 = tmp.split("\\|");
						titlels.add(arr2[0]);
						valuels.add(arr2[1]);
					}
					Log.i(TAG,"printerservice::"+theGlobalParam.getMycompany().getName()); 
					PrintUtils.printTable(titlels, valuels,
							mPrinter,theGlobalParam.getMycompany().getName(),isRaste);
				} 
				else if (curDuty.getM_printway().equalsIgnoreCase("incomeData")) {
					Log.i(TAG, "打印收支记录");
					final String content = curDuty.getM_content();
					String[] arr = content.split("=");
					List<String> titlels = new ArrayList<String>();
					List<String> valuels = new ArrayList<String>();
					List<String> cols3 = new ArrayList<String>();
					List<String> cols4 = new ArrayList<String>();
					for (final String tmp : arr) {
						// The limit of -1 keeps trailing empty fields. For example, "Rent|50||"
						// splits into four fields, "Rent", "50", "", "". Without the limit only
						// two fields would remain and arr2[2] would throw.
						final String[] arr2 = tmp.split("\\|", -1);
						Log.i(TAG, "tmp:" + tmp + ";arr2:" + arr2.length);
						titlels.add(arr2[0]);
						valuels.add(arr2[1]);
						cols3.add(arr2[2]);
						cols4.add(arr2[3]);
					}
					Log.i(TAG,"printerservice::"+theGlobalParam.getMycompany().getName()); 
					PrintUtils.printTable2(titlels, valuels, cols3,
							cols4, mPrinter,theGlobalParam.getMycompany().getName(),isRaste);
				} else if (curDuty.getM_printway().equalsIgnoreCase("cancelBill")) {
					Log.i("PHPDB", "打印取消訂單的通知。");
					PrintUtils.printText4(curDuty.getM_content(),tmpresource.getString(R.string.canclebillStr), mPrinter,powerby_text);
				}
				else if (curDuty.getM_printway().equalsIgnoreCase("code")) {
					Log.i("PHPDB", "print code here.");
					PrintUtils.printText5(tmpresource,curDuty.getM_content(),curDuty.getM_print_time(), mPrinter,printfontsize,powerby_text);
				}else {
					Log.i("PHPDB", "print other info here.");
					PrintUtils.printText3(curDuty.getM_content(),curDuty.getM_print_time(), mPrinter,powerby_text);
				}

				// A job that has already failed over is pointed back at the primary address once
				// its backup print is sent.
				if (curDuty.isFail()&& !failip.isEmpty()) {
					curDuty.getM_printer().setPrinter_ip(failip);
				}

				// The status is read off the handler's thread, and the outcome is posted back as a
				// message so the queue and curDuty are changed only in handleMessage.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						int print_ret = mPrinter.getCurrentStatus();
						Log.i("PHPDB11", "check printer ret:" + print_ret+";try again:"+printTryTime);
						// Status -2 counts as a failed print; any other value finishes the job.
						if(print_ret == -2) {
							if(printTryTime<3) {
								Log.i(TAG,"try again:"+printTryTime);
								mHandler.sendEmptyMessage(1003);
							}else {
								Log.i("PHPDB", "change to backup printer.");
								mHandler.sendEmptyMessage(1001);
							}
							
						}else{
							Log.i(TAG,"close curDuty");
							mHandler.sendEmptyMessage(1002);
						}
					}
				});
				thread.start();

				break;
				
			// On a failed connection the head is removed first. A job that has already failed
			// over, or that has no backup address, is then dropped. Otherwise a copy pointed at
			// the backup is appended to the tail.
			case 102:
				Log.i(TAG, "printer connect failed");
				if (curDuty != null) {
					theGlobalParam.RemoveTheQueue();
					if (curDuty.isFail()) {
						curDuty = null;
						Log.i(TAG, "connect failed... remove");
					} else {
						Printer p = curDuty.getM_printer();
						if (p.getBackup_ip() == null) {
							curDuty = null;
							Log.i(TAG, "connect failed... remove");
						} else {
							failip = p.getPrinter_ip();
							// A leading "TCP:" prefix is stripped from the backup address before
							// it is used as the printer ip.
							p.setPrinter_ip(p.getBackup_ip().replace("TCP:",""));
							curDuty.setFail(true);

							Log.i(TAG, "connect failed..." + p.getPrinter_id()
									+ " .. and ..use " + p.getPrinter_ip());
							try {
								theGlobalParam.AppendQueue((PrinterDuty) curDuty
										.clone());

							} catch (CloneNotSupportedException e) {
								e.printStackTrace();
							}
							curDuty = null;

						}
					}
				}	
				closeWifiPrinter();
				break;
			// Resets the retry count so the next job starts from zero attempts.
			case 103:
				printTryTime=0;
				if (curDuty != null) {
					Log.i(TAG, "connect close..." + curDuty.getM_printerid());
				}
				break;
			default:
				break;
			}
			
			
			// A second switch handles the internal codes 1001–1003; its values never overlap those
			// of the first switch.
			switch (msg.what) {
			case 1001:
				Log.i(TAG, "print failed, use backup printer reprint");
				if (curDuty != null) {
					Printer p = curDuty.getM_printer();
					// The backup is tried at most once. A job already marked failed, or one with
					// no backup, is removed from the queue.
					if (curDuty.isFail() || p.getBackup_ip() == null) {
						curDuty = null;
						theGlobalParam.RemoveTheQueue();
						Log.i(TAG, "print failed... remove");
					} else {
						failip = p.getPrinter_ip();
						p.setPrinter_ip(p.getBackup_ip().replace("TCP:", ""));
						curDuty.setFail(true);

						Log.i(TAG,
								"connect failed..." + p.getPrinter_id()
										+ " .. and ..use " + p.getPrinter_ip());
						try {
							theGlobalParam.AppendQueue((PrinterDuty) curDuty.clone());

						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
						curDuty = null;
						// Appending the copy before removing the head moves the job from the front
						// of the queue to the back, behind any jobs already waiting.
						theGlobalParam.RemoveTheQueue();
					}
				}else{
					Log.i(TAG, "curDuty is null");
				}
				break;
			case 1002://结束当前任务并关闭网口打印机
					curDuty = null;
					// Guards the removal so that an empty queue is not popped.
					if (theGlobalParam.getTheQueue().size() > 0) {
						Log.i(TAG, "RemoveTheQueue@283");
						theGlobalParam.RemoveTheQueue();
					} else {
						Log.i(TAG, "the queue is null @286");
					}
					
					Log.i(TAG, "Close Printer in handler 1002.");
					closeWifiPrinter();
				
					break;
			case 1003:
				Log.i(TAG, "重新打印一次");
				Log.i(TAG, "print failed, try again.");
				if (curDuty != null) {
					// Re-sends 101, which prints the same curDuty again over the still-open
					// connection and increments printTryTime.
					mHandler.sendEmptyMessage(101);
				}else{
					Log.i(TAG, "curDuty is null");
				}
				break;
			}			
		}
	};

	/**
	 * Runs on the timer thread and only posts message 5, so doprint and all queue handling happen
	 * on the main looper.
	 */
	TimerTask printtask = new TimerTask() {

		@Override
		public void run() {
			mTime++;
			if (mTime > 60)
				mTime = 0;
			if (    theGlobalParam.getTheQueue().size() > 0 && curDuty == null) {
				handler.sendEmptyMessage(5);

			}

		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Loads the printers and print settings; the timer starts only when at least one printer
		// is returned.
		dbview=DBView.getInstance(this);
		lsPrinter = dbview.querySprtRasterPrinter();
		Uiset us=dbview.queryUiset();
		if(us!=null){
		totalfont = us.getTotalFont();
		servicecharge = us.getServicecharge();
		printtype = us.getPrinttype();
		}
		Log.i(TAG, "Onbind:" + lsPrinter.size());
		if (lsPrinter != null && lsPrinter.size() > 0) {
			initPrintTimer();
		}

		return myBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		// Stops polling, so no further jobs are started until the service is bound or started
		// again.
		printtask.cancel();
		if (printtimer != null) {
			printtimer.cancel();
		}
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "Printer Service onCreate");
		tmpresource = this.getResources();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A screen-dim wake lock is held from creation until onDestroy so printing keeps going; it
		// is released there only if still held.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "PRNTSRV");
		wakeLock.acquire();
		theGlobalParam = (GlobalParam) this.getApplication();
		printbackup = theGlobalParam.getUiSet().getPrintbackup();
		// Bound to the main looper so message 5 from the timer thread is handled on the main
		// thread.
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 5) {
					doprint();
				}
			}
		};
	}

	private Handler handler;

	/**
	 * Returns at once on an empty queue. Otherwise the head job becomes curDuty, and the
	 * connection opened to its printer's ip drives the rest through mHandler.
	 */
	private void doprint() {
		if (theGlobalParam.getTheQueue().size() == 0) {
			return;
		}
		
		curDuty = theGlobalParam.ElemTheQueue();
		if (curDuty != null) {
			Log.i(TAG, "doprint" + curDuty.getTable() + ",,"
					+ curDuty.getM_printer().getPrinter_ip());											
			initWifiPrinter(curDuty.getM_printer().getPrinter_ip());		
		} else {
			Log.e(TAG, "curDuty is null, not print");
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG, "=======\u05b4\ufffd\ufffdserver\ufffd\ufffdOnstart========"
				+ System.currentTimeMillis());

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		dbview=DBView.getInstance(this);
		lsPrinter = dbview.querySprtRasterPrinter();

		Log.v(TAG, "ServiceDemo onStartCommand::" + lsPrinter.size());
		if (lsPrinter != null && lsPrinter.size() > 0) {
			initPrintTimer();
		}
		// The service is not recreated by the system after being killed unless a new start request
		// arrives.
		return Service.START_NOT_STICKY;
	}

	private void initPrintTimer() {
		// Any earlier timer is cancelled so repeated bind or start calls never leave two timers
		// polling.
		if (printtimer != null) {
			printtimer.cancel();
		}
		// A daemon timer that polls every 1000 ms with no initial delay.
		printtimer = new Timer(true);
		printtimer.schedule(new TimerTask() {
			@Override
			public void run() {
				printtask.run();
			}
		}, 0, 1000);
		Log.i(TAG, "initPrintTimer");

	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		closeWifiPrinter();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
