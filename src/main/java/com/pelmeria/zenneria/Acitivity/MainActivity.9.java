package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.nano.HttpdBroadcastRecive;
import com.pelmeria.zenneria.nano.httpdService;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MyBroadcastRecive;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.zenneria.model.Category;
import com.zenneria.model.HappyHour;
import com.zenneria.model.MenuTime;
import com.zenneria.model.Printer;
import com.zenneria.model.Room;
import com.zenneria.model.Table;
import com.zenneria.model.Uiset;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import net.branedor.ZenneRiaServer;

import xcc.Http.JHTTP;

public class MainActivity extends Activity implements View.OnClickListener,MyBroadcastRecive.OnBDDNetChangeListener{
	private DBManager dbManager ;//更新表資料
	private DBView dbView; // 查詢資料
	/**
	 * theGlobalParam : 佔存全局變數物件
	 */
	private GlobalParam theGlobalParam;
	NonetworkDialog NonetworkDialog;
	ManagerPass3Dialog manpassDialog;
	ManagerPass4Dialog manpass2Dialog;
	MemberAddDialog memaddDialog;
	MemberOperatorDialog mopDialog;
	MemberQueryDialog memberQueryDialog;
	MenuversionDialog menuversionDialog; 
	/**
	 * (退出系統)
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	private boolean nonetworkDialogIsDisplay;
	/**
	 * 按鈕
	 */
	private ImageButton roomBtn;
	private ImageButton takeOutBtn;
	private ImageButton quickBtn;
	private ImageButton ordbtn;

	private LinearLayout roomRelativeLayout;
	private RelativeLayout takeawayRelativeLayout;
	private RelativeLayout selforderBottonOpLayout;
	Intent httpdServiceintent;
	Intent serviceintent;
	Intent DeviceOrderServiceintent;
	private HttpdBroadcastRecive hBroadcastRecive;
	ZenneRiaServer _soServer=null;
	/**
	 * 數據庫
	 * */
	private Uiset uiSet;
	
	   /** 是否第一次執行onResume
	   */
	  private boolean firstCreate=true;
	
	private int modelclock = 0;
	private List<Room> lsRoom;
	private List<Table> lsTableInfo;
	private List<Table> lsTableInfoByRoom;
	private AbsoluteLayout layout;
	private List<Printer> printerList;
	private int tableWidth=150;
	private int tableHeight=107;
	private int mTableWidth;
	private int mTableHeight;
	private int tableSizePercent;
	private String roomName="";
	private List<MytableView> lsTableViews = new ArrayList<MytableView>();
	private int choosedRoom = 0;
	private List<Category> lsCategories;
	private List<MenuTime> lsMenuTime;
	private List<HappyHour> lsHappyHour;
	/**
	 * 打印機操作
	 * */
	JHTTP jhttp=null;
	private List<String> lsPrinterIP;
	private Map<String, Handler> printerHandlerList;
	/**
	 * 服務是否已綁定
	 * */
	boolean isBinded;
	boolean isNanoBinded=false;
	private WifiManager.WifiLock wifiLock;
	private boolean bDataEmpty;
	MyBroadcastRecive myBroadcastReceive;

	Timer tExit = new Timer();
	TimerTask task = new TimerTask(){  
	    public void run() {  
	    	isExit = false;
	    	hasTask = true;
	    }  
	};

	private String oldmenutimestring;
	boolean MqttServiceintent2Bind =false;

  @Override  
  protected void onResume() { 
	  super.onResume(); 
	  Log.i("Pos MainActivity","WITCH_MENU:"+WITCH_MENU);
	  hBroadcastRecive=new HttpdBroadcastRecive(this);
	  hBroadcastRecive.initBroadcastRecive(this);
	  theGlobalParam.setMainActivity(this);
	  searchUsbPrinter();
	  Log.i("PHPDB","setIsNoNetwork2:"+theGlobalParam.getIsNoNetwork());
	  if(theGlobalParam.getIsNoNetwork()==1){
		  if(!nonetworkDialogIsDisplay){
			  Log.i("PHPDB", "無網絡登錄，彈出提示");
			  NonetworkDialog = new NonetworkDialog(MainActivity.this, R.style.MyDialog);
			  NonetworkDialog.show();
			  nonetworkDialogIsDisplay=true;
		  }
	  }
	  if(theGlobalParam.getMenuversionDialog()){
		  Log.i("PHPDB", "Update All data");
		  menuversionDialog = new MenuversionDialog(MainActivity.this, R.style.MyDialog);
		  menuversionDialog.show();
		  theGlobalParam.setMenuversionDialog(false); 
	   }
	  // The first onResume only shows the no-network and menu-version dialogs and then returns, so
	  // the server listeners, data reload and button states below run only on later resumes.
	  if(firstCreate){
		  firstCreate=false;
		  return;
	  }
	  theGlobalParam.setFrontway(1); 	 
	  
	  // Up to three passes. Listeners are bound only when the server is already set at the start
	  // of a pass, so a server first obtained on the last pass is kept but not bound this time.
	  for(int i=0;i<3;i++){
		   Log.i("PHPDB", "code:018,try times:"+i);
		   if(_soServer!=null){
			   Log.i("PHPDB", "啟動偵聽器：11");
			   bindListeners();
			   break;  
		   }
		   Log.i("PHPDB", "重新啟動socket server:018");
		   _soServer = theGlobalParam.getServer();
	   }	 
	 Log.i("reloadData", "onResume");
	 // Setting this forces reloadData to query staff, dishes, payments, printers, menu times and
	 // happy hours again, not just tables and rooms.
	 bDataEmpty = true;
	 reloadData();   
	 theGlobalParam.ResetTableOrderStatus();

	  quickBtn.setBackgroundResource(R.drawable.quickbtn_pressed);
	  if (roomRelativeLayout.getVisibility() == View.VISIBLE) {
		  roomBtn.setBackgroundResource(R.drawable.roombtn);
	  } else if(takeawayRelativeLayout.getVisibility() == View.VISIBLE) {
		  takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn);
	  } else if(selforderBottonOpLayout.getVisibility() == View.VISIBLE) {
		  ordbtn.setBackgroundResource(R.drawable.ordbtn);
	  } 
  } 
  
  private void closeKeybord(){
	    Log.i("PHPDB","Dismiss and CLOSE THE KEYWBORD.");
		View view = getCurrentFocus();  
        if (view != null) {  
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }  
  }

	private void reloadData() {
		Log.i("PHPDB", "重新導入數據1。");
		// The lazy count is reset even when the database is closed and nothing else is reloaded.
		theGlobalParam.setLazycount(0);
		if (!dbView.getOpenStatus()) {
			return;
		}
		Log.i("PHPDB", "重新導入數據2。");
		uiSet = dbView.queryUiset();
		int lang = theGlobalParam.getCurlanguage();
		if (bDataEmpty) {
			Log.i("PHPDB", "重新導入數據3。");
			theGlobalParam.setCashLevel(dbView.queryCashLevel());
			dbView.queryOrderPay(0);
			theGlobalParam.setLsStaff(dbView.queryStaff());
			theGlobalParam.setLsDishs(dbView.queryAllDish(lang));
			theGlobalParam.setLsSubDishs(dbView.queryAllSubDish(lang));
			theGlobalParam.setLsPayment(dbView.queryPayment());
			getDollarSign();
			// Combos are queried only when the UI setting enables them (value 1).
			if(uiSet.getSet_combo() == 1){
				theGlobalParam.setDishComboList(dbView.queryDishCombo());
			}
				printerList = dbView.queryPrinter();
				Log.i("====printerList=====",""+printerList.size());
				// The HTTP server and the services start only when at least one printer is
				// configured, and bDataEmpty is cleared only then.
				if(printerList.size()>0){  
					 try {
					   jhttp = new JHTTP();
					   jhttp.start();
		               Log.i("Pos MainActivity","jhttp start");
					 } catch (IOException e) {
						 e.printStackTrace();
					 }
				   // runService lists running services and binds three of them, so it runs on its
				   // own thread instead of the UI thread.
				   Thread t2 = new Thread(){  
						  public void run(){ 
						    Log.i("PHPDB","新開線程啟動服務");
							runService(); 
						    }
						  };
						  t2.start(); 
					bDataEmpty = false;	  
				}
				theGlobalParam.setLsPrinter(printerList);
			lsMenuTime = dbView.queryMenuTime(lang);
			if(lsMenuTime != null){
				Log.i("PHPDB", "更新分類數據。");
				lsCategories = dbView.queryCategory(lang);
                getMenuTimeByDay();
                oldmenutimestring="";
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                // Current time in whole seconds, not milliseconds.
                long nowTime = curDate.getTime()/1000;
                renvoatelsCategoryByTime(nowTime);
			}
			
			lsHappyHour = dbView.queryHappyHour(lang);
			if(lsHappyHour != null){
				getHappyHourByDay();  //檢查當前時間是否有快樂時光
				dbManager.updateDishForReset(lang);
			}
		}
		
		lsTableInfo=dbView.queryTable();
		theGlobalParam.setLsTableInfo(lsTableInfo);
		
		// The next group id is one past the highest group held by a status-2 table, or 1 if there
		// is none; for example, status-2 tables in groups 1 and 3 give 4.
		int curGroupId=1; //默認從1開始
		for(int i = 0; i < lsTableInfo.size(); i++){
			if(lsTableInfo.get(i).getM_tablestatus()==0){
				theGlobalParam.appendAllowTable(lsTableInfo.get(i).getM_tableid());
			}
			if(lsTableInfo.get(i).getM_tablestatus()==2 && lsTableInfo.get(i).getM_tablegroup()>=curGroupId){
				curGroupId=lsTableInfo.get(i).getM_tablegroup()+1;
			}
		}
		theGlobalParam.setCurGroupId(curGroupId);
		//根据包厢名查询包厢下的桌子
		lsRoom=dbView.queryRoom();
		theGlobalParam.setLsRoom(lsRoom);
		// choosedRoom indexes lsRoom. When there are no rooms or no tables, lsTableInfoByRoom
		// keeps its previous value, which may still be null.
		if (lsRoom.size() > 0 && lsTableInfo.size() > 0) {
			roomName = lsRoom.get(choosedRoom).getRoom_name();
			lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomName);
		}
	
		
		modelclock = uiSet.getModelclock(); 
		if (uiSet.getStaffon() == 1) {
			theGlobalParam.setStaffon(true);
		} else {
			theGlobalParam.setStaffon(false);
		}
		Log.i("==刷新数据==","theGlobalParam setStaffon:"+uiSet.getStaffon());
		if (uiSet.getUiset_clock() == 0) {
			theGlobalParam.setBshowSafty(true);
		} else {
			theGlobalParam.setBshowSafty(false);
		}
		// A main printer id of -1 leaves the current main printer unchanged.
		if(uiSet.getMainprintid()!=-1){
			theGlobalParam.setMainPrinter(uiSet.getMainprintid());
		}
		tableSizePercent=uiSet.getUiset_tablesizepercent();
		// Integer scaling by percent; at 80 this gives 150*80/100 = 120 by 107*80/100 = 85, since
		// 85.6 is truncated.
		mTableWidth = this.tableWidth * tableSizePercent / 100;
		mTableHeight = this.tableHeight * tableSizePercent / 100;
		theGlobalParam.setUiSet(uiSet);

		renovateAllView();
	}

	public void renovateInterfaceModel(List<Table> lstablebyroom, int w, int h) {
		Log.i("====刷新界面模型数据====", "刷新界面数据模型");
		layout.removeAllViews();
		for (int i = 0; i < lstablebyroom.size(); i++) {
			new Table();
			Table table = lstablebyroom.get(i);
			MytableView tmpview = new MytableView(this, table.getM_tablestatus());
			Log.i("**load veiw  id**", "table.getM_tableid():" + table.getM_tableid() + ",," + table.getM_tablestatus());
			// The view id is the table's index in the list passed in, not its table id.
			tmpview.setId(i);
			tmpview.SetTableName(table.getM_tablename(), "" + table.getM_tablegroup());
			tmpview.SetWH(w, h);
			int x = (int) table.getM_x();
			int y = (int) table.getM_y();
			// 座標為(0,0)時使用默認佈局位置
			if (x != 0 || y != 0) {
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
				tmpview.setLayoutParams(params);
			}
			layout.addView(tmpview);
			tmpview.setOnTouchListener(new myOnTouchListener());
			lsTableViews.add(tmpview);
		}
	}
	
	/**
	 * Status 1 marks the table as chosen. Both the full list and the current room's list are
	 * updated, but only the full list is pushed to theGlobalParam. lsTableInfoByRoom must be
	 * non-null here.
	 */
	public void choosedTable(int tableid){
		for(Table item:lsTableInfo){
			if(item.getM_tableid()==tableid){
				item.setM_tablestatus(1);
			}
		}
		for(Table item:lsTableInfoByRoom){
			if(item.getM_tableid()==tableid){
				item.setM_tablestatus(1);
			}
		}
		theGlobalParam.setLsTableInfo(lsTableInfo);
	}
	
	/**
	 * Status 0 marks the table as free, the same status reloadData uses to build the allowed-table
	 * list. lsTableInfoByRoom must be non-null here.
	 */
	public void cancleTable(int tableid){
		for(Table item:lsTableInfo){
			if(item.getM_tableid()==tableid){
				item.setM_tablestatus(0);
			}
		}
		for(Table item:lsTableInfoByRoom){
			if(item.getM_tableid()==tableid){
				item.setM_tablestatus(0);
			}
		}
		theGlobalParam.setLsTableInfo(lsTableInfo);
	}
	private void takeWifiLock() {
		if (wifiLock == null) {
			WifiManager manager = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MenuWifi");
			// Not reference-counted: repeated acquire calls are undone by a single release.
			wifiLock.setReferenceCounted(false);
		}

		wifiLock.acquire();
	}

	private void releaseWifiLock() {
		if (this.wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}
	} 

	/**
	 * Throws a NullPointerException if the lock was never taken or has already been released,
	 * because wifiLock is null then.
	 */
	public boolean isHeld() {
		return wifiLock.isHeld();
	}
	
	private void exitAll(){
		if(myBroadcastReceive != null){                                     //停止網絡檢測廣播
			myBroadcastReceive.stop(this);
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. It is ignored so the rest of the shutdown still runs.
		try{
			 unregisterReceiver(myBroadcastReceive); 
		} catch(IllegalArgumentException e) {
		 }
		if(manpassDialog != null && manpassDialog.isShowing()){  
			manpassDialog.dismiss();
		}
		if(manpass2Dialog != null && manpass2Dialog.isShowing()){
			manpass2Dialog.dismiss();
		}
		if(mopDialog != null && mopDialog.isShowing()){
			mopDialog.dismiss();
		}
		dbManager.closedb();
		dbView.closedb();
		releaseWifiLock();
		if (jhttp != null) {
			jhttp.stopHttp();
		}
		theGlobalParam.setActivityOpen(0);
		// The current takeaway table id is saved to settings so it survives the exit.
		DataUtil.setSettingIntValueByKey(MainActivity.this, "takeawaytableid", theGlobalParam.getM_takeawaytableid());
		// Each service is unbound only while its bound flag is set, and the flag is then cleared
		// so a second call does not unbind again.
		if(isBinded && printserviceconn  != null){
			  Log.i("Pos MainActivity","unBind printserviceconn");
			  unbindService(printserviceconn);
			  isBinded = false; 
		} 
		if(isNanoBinded && nanoserviceserviceconn  != null){
			  Log.i("Pos MainActivity","unBind nanoserviceserviceconn");
			  unbindService(nanoserviceserviceconn);
			  isNanoBinded = false; 
		} 
		Log.i("Pos MainActivity","destory");
	}
  
	public void showMemberDialog(int way){
		if(way == 0){
			memaddDialog = new MemberAddDialog(MainActivity.this, R.style.MyDialog);
			memaddDialog.show();
		}
		if(way == 1){
			memberQueryDialog = new MemberQueryDialog(MainActivity.this, R.style.MyDialog,1);
			memberQueryDialog.show();
		}
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("PHPDB", "摧毀偵聽器：1");
		Log.i("Pos MainActivity","MqttServiceintent2Bind:"+MqttServiceintent2Bind);
		if(!MqttServiceintent2Bind){
			unbindService(mqttServiceintentConn2);
		}
		exitAll();
	}

	/**
	 * 綁定打印、httpd及設備點單服務
	 * */
	private void runService() {

		Log.v("Pos MainActivity", "runService");
		ActivityManager manager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service.
		List<ActivityManager.RunningServiceInfo> services = manager
				.getRunningServices(Integer.MAX_VALUE);

		// If PrintService is already running, the method returns before binding any of the three
		// services.
		for (ActivityManager.RunningServiceInfo service : services) {
			if (PrintService.class.getName().equals(service.service.getClassName())) {

				Log.e("MainActivity-serviceRun", "该service已启动");
				return;
			}
		}

		serviceintent = new Intent(MainActivity.this, PrintService.class);
		bindService(serviceintent, printserviceconn, Context.BIND_AUTO_CREATE);
		Log.i("PHPDB", "start httpd service.");

		 httpdServiceintent = new Intent(MainActivity.this,httpdService.class);
		 // isNanoBinded holds bindService's result, so a failed bind is never unbound in exitAll.
		 isNanoBinded=bindService(httpdServiceintent, nanoserviceserviceconn, Context.BIND_AUTO_CREATE);
		 

		 Log.i("Pos MainActivity","Start DeviceOrderService");
		 DeviceOrderServiceintent = new Intent(MainActivity.this, DeviceOrderService.class);
		 bindService(DeviceOrderServiceintent, deviceorderserviceconn, Context.BIND_AUTO_CREATE);
	 }
	
	/**
	 * Null and Epson printers are skipped. A USB printer is keyed as "usb" plus its printer id
	 * instead of its IP. The "TCP:" prefix is stripped from each address, and empty or duplicate
	 * entries are dropped. Backup addresses go into the same list.
	 */
	private void getPrinterIPList(){ 
		  Log.i("Pos MainActivity","getPrinterIPList");
		  lsPrinterIP = new ArrayList<String>();
		  printerList = theGlobalParam.getLsPrinter();
		  if(printerList == null){
			  printerList = dbView.queryPrinter();
		  }
		  if(printerList.size() > 0){
			   for(Printer printer:printerList){
				   if(printer == null){
			      	        continue;
				   }
				   if(printer.getPrinter_band().equalsIgnoreCase("epson")){
					 continue;
				   }
				   String ip = printer.getPrinter_ip();
				   if(printer.getConnector().equalsIgnoreCase("usb")){
					  ip = "usb"+printer.getPrinter_id();
					  Log.i("Pos MainActivity","usb printer:"+ip);
				   }
				if(ip != null){
					ip = ip.replace("TCP:", "");
					if(!ip.isEmpty()){
						  if(!checkPrinterIP(ip)){
							lsPrinterIP.add(ip);// 主打印机的ip
						  }
					}
					
				}
				ip = printer.getBackup_ip();
				if(ip != null){
					
					ip = ip.replace("TCP:", "");
					if(!ip.isEmpty()){
						  if(!checkPrinterIP(ip)){
							lsPrinterIP.add(ip);// 备用打印机的ip
						  }
					}
				}
			        }		  
		  } 
		  theGlobalParam.setLsPrinterIP(lsPrinterIP);
	  }
	
	/**
	 * Returns true when the address is already in lsPrinterIP. This is a linear scan.
	 */
	private boolean checkPrinterIP(String printerIp){
		  Log.i("Pos MainActivity","checkPrinterIP:"+printerIp);
		  boolean isIP = false;// 不存在
		  if(lsPrinterIP != null && lsPrinterIP.size()>0){
			  for(String printer_ip:lsPrinterIP){	  
				  if(printer_ip.equals(printerIp)){					
					  isIP = true;
					  break;
				  }
			  }
		  }
		  Log.i("Pos MainActivity","isIP:"+isIP);
		  return isIP;
	 }
	  
	private void getLsPrinterHandler(){
		 // A new map is built on every call, replacing the one held by theGlobalParam.
		 printerHandlerList = new HashMap<String, Handler>();
		 getPrinterIPList();
		 if(lsPrinterIP != null && lsPrinterIP.size() > 0){
			 for(String printer_ip:lsPrinterIP){			    
			     getPrinterHandlerByIP(printer_ip);	
			 }
		 }
		 theGlobalParam.setPrinterHandlerList(printerHandlerList);
	}
	
	  
    @Override
	protected void onStop() {
		super.onStop();		
	}
    
    public  boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	theGlobalParam.setLazycount(0);

			// A second back press while isExit is set exits. The first press shows a toast and
			// arms a 2-second timer that clears isExit.
			if(!isExit){
				isExit = true;
				Toast.makeText(MainActivity.this, getString(R.string.toast_doubleback_close), Toast.LENGTH_SHORT).show();
				// A TimerTask can be scheduled only once; hasTask is set when the task runs, so it
				// is never rescheduled.
				if(!hasTask){
					tExit.schedule(task, 2000);
				}
			}else{
				// The saved relogin password is cleared before the activity is finished. The
				// process is killed 2 seconds later.
				DataUtil.setSettingStringValueByKey(MainActivity.this, "reloginpwd", "");
				theGlobalParam.finishActivity();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.i("Pos MainActivity","run exit");
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				}, 2000);
			}
        }  
		return false;  
    } 
    
    
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
    	InputMethodManager manager = ((InputMethodManager) MainActivity.this  
				.getSystemService(Activity.INPUT_METHOD_SERVICE));  
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null  
					&& getCurrentFocus().getWindowToken() != null) {  
				// HIDE_NOT_ALWAYS leaves a keyboard that was shown explicitly still open.
				manager.hideSoftInputFromWindow(MainActivity.this  
						.getCurrentFocus().getWindowToken(),  
						InputMethodManager.HIDE_NOT_ALWAYS);  
			}  
		}  
		return super.onTouchEvent(event);  
    }  
    
    
    private int WITCH_MENU = 0;
 
    /** 
     * 在新線程中播放提示音
     */
 
    boolean play = true;
    boolean isPlaying = false;
    /**
     * Plays the default notification sound playtime times, waiting duration milliseconds after
     * each one. A playtime of 0 plays nothing. stopPlay takes effect before the next play, not in
     * the middle of a sleep.
     */
    public void palySound(final int playtime,final int duration) {  
        play = true;
        // isPlaying is set only after the first sound starts, so a call made before then can start
        // a second thread.
        if (!isPlaying) {  
            new Thread(new Runnable() {  
                @Override  
                public void run() {  
                    if (!play) {
                        return;  
                    }  
                    try {  
                        for (int i = 0; i < playtime; i++) {
                            if (!play) {
                                return;  
                            }  
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
                            Ringtone r = RingtoneManager.getRingtone(  
                            		MainActivity.this, notification);
                            r.play();
                            isPlaying = true;  
                            Thread.sleep(duration);
                        }  
                        isPlaying = false;  
                    } catch (InterruptedException e) {  
                        e.printStackTrace();  
                    }  
                }  
                  
            }).start();  
        }  
    }  
    /** 
     * 停止音频 
     */  
    public void stopPlay() {  
        play = false;
        isPlaying = false;  
    }  
 }
