/*
 * Hosts a settings screen: six image buttons on the left each swap one fragment into the
 * rightLayout pane, and cleanPressed resets every button before the chosen one gets its pressed
 * drawable. onCreate picks the starting state from the intent's "source" extra: the menu-refresh
 * pane for "syn", a pending-upload check for "uploadData", and otherwise a manager password dialog
 * that cannot be cancelled. Calls aimed at a pane are forwarded to whatever fragment currently
 * sits in rightLayout. onActivityResult chains image picking into cropping and hands the cropped
 * result to UiSetFragment, and also starts data sync or returns to the refresh pane.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.nano.HttpdBroadcastRecive;
import com.pelmeria.zenneria.util.ActivityStackControlUtil;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.SpecialPayment;
import com.zenneria.model.StaffClock;

import java.math.BigDecimal;
import java.util.List;

public class SettingActivity extends FragmentActivity {
	private static final String TAG = "SettingActivity";
	private View fragmentView;
	private ImageButton aboutUsBtn, renovateMenuBtn, printSetBtn, managerBtn,
			synchroSetBtn, uiSetBtn, backBtn;
	/**
	 * Created only in onCreate's default branch, so it can still be null when onDestroy checks it.
	 */
	private ManagerPass2Dialog manpassDialog;
	private GlobalParam theGlobalParam;
	/**
	 * Set by changeView6, or recovered from rightLayout in onActivityResult when the field is
	 * null.
	 */
	UiSetFragment uiSetFragment;
	private HttpdBroadcastRecive hBroadcastRecive;
	private DBView dbview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentactivity_set);
		// The activity is registered in both ActivityStackControlUtil and GlobalParam, and
		// onDestroy removes it from both, so keep these calls paired.
		ActivityStackControlUtil.add(this);
		theGlobalParam = (GlobalParam) getApplicationContext();
		theGlobalParam.addActivity(this);
		theGlobalParam.setFrontway(3);

		dbview = DBView.getInstance(this);
		Intent it = getIntent();
		String activitySource = "";
		// activitySource is replaced only when "source" is non-null; otherwise it stays empty,
		// matches neither branch below, and the password dialog is shown.
		if (it.getExtras().getString("source") != null) {
			activitySource = it.getExtras().getString("source");
		}
		Log.i("PHPDB", "activitySource:" + activitySource);

		hBroadcastRecive = new HttpdBroadcastRecive(this);
		hBroadcastRecive.initBroadcastRecive(this);
		// innit must run before the code below, because it assigns fragmentView and the buttons
		// that cleanPressed and the "syn" branch use.
		innit();

		// On recreation the fragment manager restores the right pane itself, so adding
		// AboutUsFragment again would stack a second fragment. The source-based branch below
		// still runs.
		if (null != fragmentView) {
			if (savedInstanceState == null) {
				AboutUsFragment flAboutUsActivity = new AboutUsFragment();
				flAboutUsActivity.setArguments(getIntent().getExtras());

				getSupportFragmentManager().beginTransaction()
						.add(R.id.rightLayout, flAboutUsActivity).commit();
			}
		}

		// For "syn" the AboutUsFragment committed just above is then replaced by
		// RenovateMenuFragment, because changeView2 commits its replace after that add.
		if (activitySource.equals("syn")) {
			Log.i("PHPDB", "切換到同步的窗口3。");
			cleanPressed();
			renovateMenuBtn.setBackgroundResource(R.drawable.renovat_emenu_btn_pressed);
			changeView2();
		} else if (activitySource.equals("uploadData")) {
			ShowUpDataDialog();
		} else {
			// Both setCanceledOnTouchOutside(false) and setCancelable(false) are set, so neither a
			// touch outside the dialog nor the back key closes it.
			manpassDialog = new ManagerPass2Dialog(this, R.style.MyDialog);
			Log.i(TAG, "點擊空白不能關閉窗口。");
			manpassDialog.setCanceledOnTouchOutside(false);
			manpassDialog.setCancelable(false);
			manpassDialog.show(); // 窗口显示出来
		}
	}

	public void ShowUpDataDialog() {
		Log.i(TAG, "ShowUpDataDialog::" + dbview.GetCountOfOrderPay());
		List<SpecialPayment> lsSpecialPayment = dbview.querySpecialPayment();
		List<StaffClock> lsStaffclock = dbview.queryStaffClock();

		Log.i("PHPDB", "The order count is " + dbview.GetCountOfOrderPay()
				+ "; The lock clock count is " + lsStaffclock.size()
				+ "; lsSpecialPayment is " + lsSpecialPayment.size());
		Log.i("PHPDB", "需要上傳的聯繫人個數："
				+ dbview.GetCountOfNewTakeawayContact());

		// The upload dialog opens if any one of the four counts is positive. For example, 0
		// orders, 0 clock records, 0 special payments and 2 new takeaway contacts still show it;
		// all zero shows nothing.
		if (dbview.GetCountOfOrderPay() > 0 || lsStaffclock.size() > 0
				|| lsSpecialPayment.size() > 0
				|| dbview.GetCountOfNewTakeawayContact() > 0) {
			Dialog upDataDialog = new UploadDataDialog(this, R.style.MyDialog);
			upDataDialog.show();
		}
	}

	private class myOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The counter is reset on every click, including the back button and unmatched ids,
			// before the switch runs.
			theGlobalParam.setLazycount(0);
			switch (v.getId()) {
			case R.id.aboutusbtn:
				Log.i(TAG, "onClick:aboutusbtn");
				cleanPressed();
				aboutUsBtn.setBackgroundResource(R.drawable.aboutusbtn_pressed);
				changeView1();
				break;
			case R.id.renovat_emenu_btn:
				Log.i(TAG, "onClick:renovat_emenu_btn");
				cleanPressed();
				renovateMenuBtn
						.setBackgroundResource(R.drawable.renovat_emenu_btn_pressed);
				changeView2();
				break;
			case R.id.printsetbtn:
				Log.i(TAG, "onClick:printsetbtn");
				cleanPressed();
				printSetBtn.setBackgroundResource(R.drawable.printsetbtn_pressed);
				changeView3();
				break;
			case R.id.manager_btn:
				Log.i(TAG, "onClick:manager_btn");
				cleanPressed();
				managerBtn.setBackgroundResource(R.drawable.manager_btn_pressed);
				changeView4();
				break;
			case R.id.synchrosetbtn:
				Log.i(TAG, "onClick:synchrosetbtn");
				cleanPressed();
				synchroSetBtn.setBackgroundResource(R.drawable.synchrosetbtn_pressed);
				changeView5();
				break;
			case R.id.uisetbtn:
				Log.i(TAG, "onClick:d_makesure");
				cleanPressed();
				uiSetBtn.setBackgroundResource(R.drawable.uisetbtn_pressed);
				changeView6();
				break;
			case R.id.setactivity_back:
				Log.i(TAG, "onClick:setactivity_back");
				finish();
				break;
			default:
				Log.i(TAG, "onClick:default");
				break;
			}
		}
	}

	/**
	 * Each button gets its own listener instance, but all of them share one switch on the clicked
	 * view's id.
	 */
	private void innit() {
		aboutUsBtn = (ImageButton) findViewById(R.id.aboutusbtn);
		renovateMenuBtn = (ImageButton) findViewById(R.id.renovat_emenu_btn);
		printSetBtn = (ImageButton) findViewById(R.id.printsetbtn);
		managerBtn = (ImageButton) findViewById(R.id.manager_btn);
		synchroSetBtn = (ImageButton) findViewById(R.id.synchrosetbtn);
		uiSetBtn = (ImageButton) findViewById(R.id.uisetbtn);
		backBtn = (ImageButton) findViewById(R.id.setactivity_back);
		fragmentView = (View) findViewById(R.id.rightLayout);
		aboutUsBtn.setOnClickListener(new myOnClickListener());
		renovateMenuBtn.setOnClickListener(new myOnClickListener());
		printSetBtn.setOnClickListener(new myOnClickListener());
		managerBtn.setOnClickListener(new myOnClickListener());
		synchroSetBtn.setOnClickListener(new myOnClickListener());
		uiSetBtn.setOnClickListener(new myOnClickListener());
		backBtn.setOnClickListener(new myOnClickListener());
	}

	/**
	 * 清除所有按钮背景图片
	 */
	public void cleanPressed() {
		aboutUsBtn.setBackgroundResource(R.drawable.aboutusbtn);
		renovateMenuBtn.setBackgroundResource(R.drawable.renovat_emenu_btn);
		printSetBtn.setBackgroundResource(R.drawable.printsetbtn);
		managerBtn.setBackgroundResource(R.drawable.manager_btn);
		synchroSetBtn.setBackgroundResource(R.drawable.synchrosetbtn);
		uiSetBtn.setBackgroundResource(R.drawable.uisetbtn);
	}

	/**
	 * Each changeView method uses replace rather than add, so rightLayout holds one fragment at a
	 * time, and each passes the activity's intent extras on as the fragment's arguments.
	 */
	public void changeView1() {
		AboutUsFragment flFragrigft = new AboutUsFragment();

		flFragrigft.setArguments(getIntent().getExtras());
		FragmentTransaction fragtran = getSupportFragmentManager()
				.beginTransaction();
		fragtran.replace(R.id.rightLayout, flFragrigft);
		fragtran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); // 设置转场动画
		fragtran.commit(); // 提交fragment
	}

	/**
	 * Also reached from the "syn" start and from request code 10101 in onActivityResult.
	 */
	public void changeView2() {
		RenovateMenuFragment flFragrigft = new RenovateMenuFragment();

		flFragrigft.setArguments(getIntent().getExtras());
		FragmentTransaction fragtran = getSupportFragmentManager()
				.beginTransaction();
		fragtran.replace(R.id.rightLayout, flFragrigft);
		fragtran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); // 设置转场动画
		fragtran.commit(); // 提交fragment
	}

	public void changeView3() {
		PrintSetFragment flFragrigft = new PrintSetFragment();

		flFragrigft.setArguments(getIntent().getExtras());
		FragmentTransaction fragtran = getSupportFragmentManager()
				.beginTransaction();
		fragtran.replace(R.id.rightLayout, flFragrigft);
		fragtran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); // 设置转场动画
		fragtran.commit(); // 提交fragment
	}

	public void changeView4() {
		ManagerFragment flFragrigft = new ManagerFragment();

		flFragrigft.setArguments(getIntent().getExtras());
		FragmentTransaction fragtran = getSupportFragmentManager()
				.beginTransaction();
		fragtran.replace(R.id.rightLayout, flFragrigft);
		fragtran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); // 设置转场动画
		fragtran.commit(); // 提交fragment
	}

	public void changeView5() {
		SynchroSetFragment flFragrigft = new SynchroSetFragment();

		flFragrigft.setArguments(getIntent().getExtras());
		FragmentTransaction fragtran = getSupportFragmentManager()
				.beginTransaction();
		fragtran.replace(R.id.rightLayout, flFragrigft);
		fragtran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); // 设置转场动画
		fragtran.commit(); // 提交fragment
	}

	public void changeView6() {
		// Kept in a field because onActivityResult hands cropped images to this fragment. After
		// recreation onActivityResult looks the fragment up in rightLayout again.
		uiSetFragment = new UiSetFragment();

		uiSetFragment.setArguments(getIntent().getExtras());
		FragmentTransaction fragtran = getSupportFragmentManager()
				.beginTransaction();
		fragtran.replace(R.id.rightLayout, uiSetFragment);
		fragtran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); // 设置转场动画
		fragtran.commit(); // 提交fragment
	}

	/**
	 * Starts the upload screen with uploadType "full"; this activity is not finished, so it stays
	 * on the back stack.
	 */
	public void SynchroSetFragmentPostData() {
		Log.i(TAG, "SynchroSetFragmentPostData");
		Intent i = new Intent(SettingActivity.this, UploadData2Activity.class);
		i.putExtra("uploadType", "full");
		startActivity(i);
	}

	public void ManagerFragmentSetLevel(String setWhich, BigDecimal money) {
		// The pane is looked up at call time, so these helpers act on whatever fragment is
		// attached now; when rightLayout is empty the lookup returns null and the call is dropped.
		ManagerFragment fram = (ManagerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.rightLayout);
		if (fram != null) {
			fram.setLevel(setWhich, money);
		}
	}

	public void ManagerFragmentPayOrIncome(String payorincome, BigDecimal cash,
			String reason) {
		ManagerFragment fram = (ManagerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.rightLayout);
		if (fram != null) {
			fram.payOrIncome(payorincome, cash, reason);
		}
	}

	public void ManagerFragmentCheckIn(int uid, String username) {
		ManagerFragment fram = (ManagerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.rightLayout);
		if (fram != null) {
			fram.checkIn(uid, username);
		}
	}

	public void ManagerFragmentCheckOut() {
		ManagerFragment fram = (ManagerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.rightLayout);
		if (fram != null) {
			fram.checkOut();
		}
	}

	/**
	 * Same lookup pattern, applied to PrintSetFragment; onResume uses it to redisplay the chosen
	 * printer.
	 */
	public void RenvoatePrintFragment(int printid) {
		PrintSetFragment fram = (PrintSetFragment) getSupportFragmentManager()
				.findFragmentById(R.id.rightLayout);
		if (fram != null) {
			fram.renovatePrinterShow(printid);
		}
	}

	// Hide the soft keyboard when the screen is touched
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard the user opened
				// explicitly is not hidden.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the activity's default key handling,
		// including the back key's, so the screen is left through the back button's finish().
		return false;
	}

	protected void onResume() {
		super.onResume();

		// The flag is cleared only after the print pane has been refreshed with the chosen
		// printer's id.
		if (theGlobalParam.isDirty()) {
			RenvoatePrintFragment(theGlobalParam.getChoosePrinter()
					.getPrinter_id());
			theGlobalParam.setDirty(false);
			Log.i("--------SetActivity---------", "onResume");
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed while the activity is destroyed, so its window is not left
		// attached to a finished activity.
		if (manpassDialog != null && manpassDialog.isShowing()) {
			manpassDialog.dismiss();
		}

		ActivityStackControlUtil.remove(this);
		theGlobalParam.removeActivity(this);
		if (null != hBroadcastRecive) {
			// Unregisters the receiver that initBroadcastRecive(this) set up in onCreate.
			unregisterReceiver(hBroadcastRecive);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the activity is recreated the field is null, so the UiSetFragment is found again
		// in rightLayout before cases 100 to 300 use it.
		if (uiSetFragment == null && getSupportFragmentManager()
				.findFragmentById(R.id.rightLayout) instanceof UiSetFragment) {
			uiSetFragment = (UiSetFragment) getSupportFragmentManager()
					.findFragmentById(R.id.rightLayout);
		}
		switch (requestCode) {
		// The image flow runs in two hops. A pick result with code 1, 2 or 3 starts a crop with
		// code 100, 200 or 300, and that crop result reaches setPicToView with 1000, 2000 or 3000.
		case 1:
			if (data != null) {
				startPhotoZoom(data.getData(), 150, 107, 100);
			}
			break;
		case 2:
			if (data != null) {
				startPhotoZoom(data.getData(), 150, 107, 200);
			}
			break;
		case 3:
			if (data != null) {
				startPhotoZoom(data.getData(), 150, 107, 300);
			}
			break;
		case 100:
			if (data != null) {
				uiSetFragment.setPicToView(data, 1000);
			}
			break;
		case 200:
			if (data != null) {
				uiSetFragment.setPicToView(data, 2000);
			}
			break;
		case 300:
			if (data != null) {
				uiSetFragment.setPicToView(data, 3000);
			}
			break;
		// Opens Synclocaldata with renovateType 1 and firstInit 0.
		case 10100:// *****syn*****
			Log.i("PHPDB", "開始同步數據.");
			Intent with = new Intent(this, Synclocaldata.class);
			with.putExtra("renovateType", 1);
			with.putExtra("firstInit", 0);
			startActivity(with);
			break;
		case 10101:// *****syn***** 反回到同步
			Log.i("PHPDB", "切換到同步的窗口3。");
			changeView2();
			break;
		}
	}

	private void startPhotoZoom(Uri uri, int xx, int yy, int which) {
		// The crop runs through the "com.android.camera.action.CROP" intent. Its aspect of 300:214
		// is exactly twice the 150:107 output size passed in, so the cropped image keeps the
		// output's proportions.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 300);
		intent.putExtra("aspectY", 214);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", xx);
		intent.putExtra("outputY", yy);
		// With return-data true the cropped bitmap comes back inside the result Intent, which is
		// why setPicToView receives the Intent itself.
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, which);
	}

	/**
	 * The request code chosen here comes back in onActivityResult; codes 1, 2 and 3 lead on to the
	 * crop step.
	 */
	public void startPic(int which) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, which);
	}

	public void exitForModify(String tmporderid, int ordway, int tableId) {
		Log.i(TAG, "exitForModify::" + tmporderid + ",,ordway=" + ordway
				+ ",,tableId=" + tableId);
		// The modify flag is set in GlobalParam before OrderFragmentActivity is started.
		theGlobalParam.setForBillModify(true);
		Intent it = new Intent(SettingActivity.this,
				OrderFragmentActivity.class);

		// ordway 0 with a non-positive order id value opens an "auto" order with ORDERID.
		// Otherwise it opens a "room" order, and TABLEID is added only when the table id is -5,
		// giving 995.
		if (ordway == 0) {
			if (theGlobalParam.getOrderIdValue(tmporderid) <= 0) {
				it.putExtra("COSTTYPE", "auto");
				it.putExtra("ORDERID", tmporderid);
				it.putExtra("GROUPID", 9988);
			} else {
				it.putExtra("COSTTYPE", "room");
				it.putExtra("GROUPID", 9988);
				if (tableId == -5) {
					it.putExtra("TABLEID", tableId + 1000);
				}
			}
		} else {
			it.putExtra("TABLEID", tableId);
			it.putExtra("ORDERID", tmporderid);
			it.putExtra("COSTTYPE", "takeaway");
			// For takeaway the table id is negated only for the name; for example -3 gives NAME
			// "TA3", while TABLEID was already put as -3.
			if (tableId < 0) {
				tableId = -tableId;
				Log.i("PHPDB", "Display tableId3:" + tableId);
			}
			it.putExtra("NAME", "TA" + tableId);
			it.putExtra("TAKEORDER", "0");
			it.putExtra("GROUPID", 9988);
		}
		startActivity(it);
		// Finishing here removes the settings screen once the order screen starts.
		finish();
	}
}
