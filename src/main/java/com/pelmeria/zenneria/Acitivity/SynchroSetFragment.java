/*
 * Builds a settings screen whose buttons send data to connected displays through the
 * ZenneRiaServer held by GlobalParam. onCreateView caches that server and the Uiset. It also reads
 * queryOrderPay(3) to decide whether upload is possible, and links the auto-upload checkbox to
 * both GlobalParam and the database. onClick drops fast repeat taps, then runs one action per
 * button. When the cached server is null, most actions fetch it again from GlobalParam before
 * sending. The context used everywhere is the application context, cast to GlobalParam.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.branedor.ZenneRiaServer;

/**
 * Settings page that sends display pairing, a sync request, the printer list, the table model and
 * the table image through the ZenneRiaServer held by GlobalParam.
 */
public class SynchroSetFragment extends Fragment implements
        android.view.View.OnClickListener {
	private ImageButton matchDisplayBtn;// 顯示端配對
	private ImageButton uploadDataBtn;// 上传本地数据
	private ImageButton synchroDataBtn;// 数据同步
	private ImageButton synchroPrintBtn;// 打印机设置
	private ImageButton synchroTableBtn;// 更新台面图
	private ImageButton syncmodelBtn;//同步桌位模型
	private ImageButton syncCodeBtn;
	private DBView dbView;
	private DBManager dbManager;
	private List<OrderPay> lsOrderPay = new ArrayList<OrderPay>();
	private GlobalParam theGlobalParam;
	private boolean hasUpload = false;
	/**
	 * Set when the order list is empty at view creation, after which the upload button only shows
	 * a toast.
	 */
	private boolean noData = false;
	private Uiset uiset;
	private CheckBox chkAutomaticallyUpload;
	Context context;
	/**
	 * The table image is expected at "table.png" inside this folder on external storage.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/posimage/";
	private String TAG = "SynchroSetFragment";
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}

	/**
	 * The server may still be null here, and onClick fetches it again from GlobalParam when
	 * needed.
	 */
	ZenneRiaServer _soServer = null;
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_synchorset, null,
				false);
		context=getActivity().getApplicationContext();
		dbView = DBView.getInstance(context);
		dbManager = DBManager.getInstance(context);
		// This cast only works when the application class is GlobalParam.
		theGlobalParam = (GlobalParam) context;
		_soServer = theGlobalParam.getServer();
		uiset = theGlobalParam.getUiSet();
		lsOrderPay = dbView.queryOrderPay(3);
		uploadDataBtn = (ImageButton)view.findViewById(R.id.set_uploaddatabtn);
		synchroPrintBtn = (ImageButton)view.findViewById(R.id.set_synchroprintbtn);
		synchroDataBtn = (ImageButton)view.findViewById(R.id.set_synchrodatabtn);
		syncmodelBtn = (ImageButton)view.findViewById(R.id.set_syncmodelbtn);
		synchroTableBtn = (ImageButton)view.findViewById(R.id.set_synctableimgbtn);
		syncCodeBtn = (ImageButton)view.findViewById(R.id.set_synccodebtn);
		syncCodeBtn.setVisibility(View.GONE);
		matchDisplayBtn = (ImageButton)view.findViewById(R.id.set_matchdisplaybtn);
		matchDisplayBtn.setOnClickListener(this);
		chkAutomaticallyUpload = (CheckBox)view.findViewById(R.id.chk_AutomaticallyUpload);
		// The listener is attached before the initial setChecked call below. If that call changes
		// the box's state, the listener fires and writes the same value back to GlobalParam and
		// the database.
		chkAutomaticallyUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){  
		  
		    @Override  
		    public void onCheckedChanged(CompoundButton buttonView,  
		            boolean isChecked) {  
		    	if(isChecked)
		    	{
		    		theGlobalParam.updateUiSetUploadClock(1);
					dbManager.updateUisetUpLoadClock( 1);
		    	}
		    	else {
		    		theGlobalParam.updateUiSetUploadClock(0);
					dbManager.updateUisetUpLoadClock(0);
				}
		    }  

		 });  
		// Any nonzero clock counts as on. For example, a stored 2 shows as checked, and the next
		// toggle stores 0 or 1.
		if(uiset.getAutomaticallyUploadClock() == 0)
		{
			chkAutomaticallyUpload.setChecked(false);
		}
		else{
			chkAutomaticallyUpload.setChecked(true);
		}
		uploadDataBtn.setOnClickListener(this);
		synchroPrintBtn.setOnClickListener(this);
		synchroDataBtn.setOnClickListener(this);
		syncmodelBtn.setOnClickListener(this);
		synchroTableBtn.setOnClickListener(this);
		syncCodeBtn.setOnClickListener(this);
		if (lsOrderPay.size() == 0)
		{			
			noData = true;
			ShowToast(R.string.toast_synclocaldata_dataisnull);			
		}  
			
		return view;
	}
	
    /**
     * The toast is centred and offset by half of its default offsets.
     */
    private void ShowToast(int resid) {
    	Toast toast = Toast.makeText(context, context.getString(resid), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
    }

	@Override
	public void onClick(View v) {
		if (UtilHelper.isFastDoubleClick()) {
			// 防止重复点击
			return;
		}
		int is_sucess = 0;//0:失败，1:成功
		int retry = 0;
		switch (v.getId()) {
		case R.id.set_matchdisplaybtn:
		    Log.i(TAG, "onClick:set_matchdisplaybtn");
		    Log.i("PHPDB", "set_matchdisplaybtn:004");
			retry = 0;
			is_sucess = 0;
			// This loop runs while the server exists or fewer than three fetches have been tried.
			// Trace with a null server: retry goes 0, 1, 2, with a fetch each time, and if it is
			// still null at retry 3 the loop ends with is_sucess 0. A non-null server sends once
			// and breaks.
			while (_soServer != null || retry < 3) {
				Log.i("PHPDB", "try times:" + retry);
				if (_soServer != null) {
					_soServer.sendToAllDisplay(1);
					ShowToast(R.string.toast_display_bindrequest_sendok);
					is_sucess = 1;
					break;
				} else {
					retry++;
					Log.i("PHPDB", "重新啟動socket server:004");
					_soServer = theGlobalParam.getServer();
				}
			}
			// The failure toast reuses the "no local data" message.
			if (is_sucess == 0) {
				ShowToast(R.string.toast_synclocaldata_dataisnull);
			}
			break;
		case R.id.set_uploaddatabtn:
			Log.i(TAG, "onClick:set_synccodebtn");
			theGlobalParam.setLazycount(0);// 避免延遲上傳
			if (noData) {
				ShowToast(R.string.toast_synclocaldata_dataisnull);
				return;
			}
			// hasUpload is checked after noData, so an empty order list shows its own message
			// first.
			if (hasUpload) {
				ShowToast(R.string.toast_synclocaldata_dontupagin);
				return;
			}
			// Built on getActivity() rather than the cached application context, because a Dialog
			// needs an Activity window to show.
			Dialog upDataDialog = new UploadDataDialog(getActivity(),
					R.style.MyDialog);
			upDataDialog.show();
			break;
		case R.id.set_synchrodatabtn:
			Log.i(TAG, "onClick:set_synchrodatabtn");
			theGlobalParam.setLazycount(0);// 避免延遲上傳
			Log.i("PHPDB", "set_synchrodatabtn:002");
			retry = 0;
			is_sucess = 0;
			while (_soServer != null || retry < 3) {
				Log.i("PHPDB", "try times:" + retry);
				if (_soServer != null) {
					_soServer.broadcastInfo("OnSyncData", "1");
					is_sucess = 1;
					break;
				} else {
					retry++;
					Log.i("PHPDB", "重新啟動socket server:002");
					_soServer = theGlobalParam.getServer();
				}
			}
			if (is_sucess == 0) {
				ShowToast(R.string.toast_synclocaldata_dataisnull);
			}
			break;
		case R.id.set_synchroprintbtn:
			theGlobalParam.setLazycount(0);// 避免延遲上傳
			Log.i(TAG, "onClick:set_synchroprintbtn");
			Log.i("PHPDB", "同步打印機的操作。");
			retry = 0;
			while (_soServer != null || retry < 3) {
				Log.i("PHPDB", "try times:" + retry);
				if (_soServer != null) {
					// Each printer adds "id,ip,type;", with a null ip written as empty, and the
					// main printer id is added last with no separator. Example: printers (1, A, 0)
					// and (2, null, 1) with main id 1 give "1,A,0;2,,1;1".
					List<Printer> lsprnt = theGlobalParam.getLsPrinter();
					String prntstr = "";
					for (int i = 0; i < lsprnt.size(); i++) {
						Printer tmpPrinter = lsprnt.get(i);
						String tmpid = "";
						if (tmpPrinter.getPrinter_ip() == null)
							tmpid = "";
						else
							tmpid = tmpPrinter.getPrinter_ip();
						prntstr += tmpPrinter.getPrinter_id()
								+ ","
								+ tmpid
								+ ","
								+ tmpPrinter
										.getPrinter_type()
								+ ";";
					}
					int mainprintid = theGlobalParam.getMainPrintid();
					prntstr += mainprintid + "";
					_soServer.broadcastInfo("OnSyncPrinter", prntstr);
					ShowToast(R.string.toast_syncprinter_succ);
					// Unlike the other send actions, this case shows no toast when the server is
					// still null after three fetches.
					break;
				} else {
					retry++;
					Log.i("PHPDB", "重新啟動socket server:001");
					_soServer = theGlobalParam.getServer();
				}
			}
			break;
			case R.id.set_syncmodelbtn:
				Log.i(TAG, "onClick:set_syncmodelbtn");
				retry = 0;
				is_sucess = 0;
				// Uses the same retry rule as pairing: up to three fetches, then the failure
				// toast.
				while (_soServer != null || retry < 3) {
					Log.i("PHPDB", "try times:" + retry);
					if (_soServer != null) {
						_soServer.sendTableModelInfo();
						is_sucess = 1;
						break;
					} else {
						retry++;
						Log.i("PHPDB", "重新啟動socket server:003");
						_soServer = theGlobalParam.getServer();
					}
				}
				if (is_sucess == 0) {
					ShowToast(R.string.toast_synclocaldata_dataisnull);
				}
				break;
			case R.id.set_synctableimgbtn:
				Log.i(TAG, "onClick:set_synctableimgbtn");
				// The image is sent only when this file exists and a server is available. The
				// success toast below is shown in every case.
				String filepath = ALBUM_PATH + "table.png";
				Log.i("----getBitMap----", "-----filepath--" + filepath);
				File file = new File(filepath);
				if (file.exists()) {
					if (_soServer == null) {
						_soServer = theGlobalParam.getServer();
					}
					if (_soServer != null) {
						_soServer.sendTableImage(1);
					}
				}
				ShowToast(R.string.toast_syncprinter_succ);
				break;
			// The button for this case is hidden (View.GONE) in onCreateView, so taps cannot reach
			// it while it stays hidden.
			case R.id.set_synccodebtn:
				Log.i(TAG, "onClick:set_synccodebtn");
				if (_soServer == null) {
					_soServer = theGlobalParam.getServer();
				}
				if (_soServer != null) {
					_soServer.sendActivecodeSetting();
				}
				ShowToast(R.string.toast_syncprinter_succ);
				break;
		default:
			Log.i(TAG, "onClick:default");
			break;

		}
	}
}
