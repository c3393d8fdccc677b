/*
 * A PIN dialog on MainActivity; both constructors cast the context to that activity. A correct
 * level-2 PIN, given by Enter or the confirm button, calls MainActivity.clearAutoOrder and closes
 * the dialog. A wrong PIN or a lower staff level does nothing and shows no message, leaving the
 * dialog open for another try. Cancel only closes the dialog.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Staff;

/**
 * 用于输入经理权限密码的窗口
 *
 */
public class ManagerPass3Dialog extends Dialog implements View.OnClickListener{

 private static final String TAG = "ManagerPass3Dialog";
 private EditText pinEt;
 private ImageButton confirmBtn;
 private ImageButton cancelBtn;
 private Context context;
 boolean isHasJob;
 DBView thedbView;
 private MainActivity tmpActivity;
 
 View.OnKeyListener OnPinEnter = new View.OnKeyListener() {
  
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
   //响应Enter按下事件
   if((keyCode == KeyEvent.KEYCODE_ENTER)){
	 // An empty PIN returns false, so Enter gets the EditText's normal handling.
	 if(pinEt.getText().toString().isEmpty())
		 return false;
	// This runs for every Enter event, both down and up. dojob's isHasJob check turns the repeat
	// into a no-op once the PIN is accepted.
	dojob();
	return true;
   }
   return false;
  }
 }; 
 
 public ManagerPass3Dialog(Context context) {
     super(context);
     this.context = context;
     tmpActivity = (MainActivity)context;
 }
 public ManagerPass3Dialog(Context context, int theme) {
     super(context, theme);
     this.context = context;
     tmpActivity = (MainActivity)context;
 }
 
 /**
  * 重写dismiss方法
  * */
 @Override
 public void dismiss() {
	 InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	 mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	 super.dismiss();
 }
 @Override
 protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.dialog_managerpass);
     pinEt = (EditText)findViewById(R.id.et_manager);
     confirmBtn = (ImageButton)findViewById(R.id.d_makesure_manager);
     cancelBtn = (ImageButton)findViewById(R.id.d_cancle_manager);
     confirmBtn.setOnClickListener(this);
     cancelBtn.setOnClickListener(this);
     
     //设置PIN码的响应
     pinEt.setOnKeyListener(OnPinEnter);
     isHasJob = false;
     // DBView is obtained through the application context, not the activity.
     thedbView = DBView.getInstance(context.getApplicationContext());
 }
 
 /**
  * 核对经理密码，成功后清除自动点单
  * */
 private void dojob(){
	 // isHasJob is set once the PIN is accepted. The Enter key listener fires on both key down
	 // and key up, and this guard keeps that to one clear.
	 if(isHasJob)
		 return;
	 
  	Log.i("PHPDB", "CHECK PASSWORD 3");
  	//对字段进行检查
  	Staff curStaff = thedbView.querySingleStaffByPass(pinEt.getText().toString());
  	if(curStaff == null)
  	{//没有查询到表中的用户，则认为用户输入的密码有错误
  		return;
  	}
  	// Staff below level 2 fall through silently. isHasJob stays false, so another PIN can still be
  	// tried.
  	if(curStaff.getLevel() == 2)
  	{//具备权限，授权成功
  		isHasJob = true;
  		tmpActivity.clearAutoOrder();//这里并没有执行Activity的finish方法
  		dismiss();
  	}
 }
 
 @Override
 public void onClick(View v) {
     switch (v.getId()) {
         case R.id.d_cancle_manager:
        	 Log.i(TAG,"onClick:d_cancle_manager");
        	 // Cancel only closes the dialog; MainActivity stays open and the auto order is not
        	 // cleared.
        	 dismiss();

        	 break;
         case R.id.d_makesure_manager:
        	 Log.i(TAG,"onClick:d_makesure_manager");
        	 dojob();
             break;
         default:
        	 Log.i(TAG, "onClick:default");
             break;
     }
 }

}
