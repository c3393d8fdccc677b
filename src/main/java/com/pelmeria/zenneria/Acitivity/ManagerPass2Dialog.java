/*
 * A PIN dialog used from SettingActivity; both constructors cast the context to that activity.
 * Enter in the PIN field or the confirm button runs dojob, which looks up a staff member by PIN. A
 * level-2 staff member opens SettingActivity's update dialog and the PIN dialog closes. Any other
 * level gets a toast, and both the dialog and the activity close. An unknown PIN gets an error
 * toast and the field is cleared for another try. Cancel also finishes the activity.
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
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Staff;

/**
 * 用于输入经理权限密码的窗口
 *
 */
public class ManagerPass2Dialog extends Dialog implements View.OnClickListener{

 private String TAG = "ManagerPass2Dialog";
 private EditText pinEt;
 private ImageButton confirmBtn;
 private ImageButton cancelBtn;
 private Context context;
 boolean isHasJob;
 DBView thedbView;
 private SettingActivity tmpActivity;
 
 View.OnKeyListener OnPinEnter = new View.OnKeyListener() {
  
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
   //响应Enter按下事件
   if((keyCode == KeyEvent.KEYCODE_ENTER)){
	 // An empty PIN returns false, so Enter gets the EditText's normal handling and no lookup
	 // runs.
	 if(pinEt.getText().toString().isEmpty())
		 return false;
	//PIN字段不为空，进行密码核对
	if(event.getAction() == KeyEvent.ACTION_DOWN)
		dojob();
	return true;
   }else if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
	return true;
   }
   return false;
  }
 }; 
 
 public ManagerPass2Dialog(Context context) {
     super(context);
     this.context = context;
     tmpActivity = (SettingActivity)context;
 }
 public ManagerPass2Dialog(Context context, int theme) {
     super(context, theme);
     this.context = context;
     tmpActivity = (SettingActivity)context;
 }
 
 /**
  * 重写dismiss方法
  * */
 @Override
 public void dismiss() {
	 InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	 // The decor view's token is used so the keyboard can be hidden whichever view has focus.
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
     thedbView = DBView.getInstance(context.getApplicationContext());
     
     //设置PIN码的响应
     pinEt.setOnKeyListener(OnPinEnter);
     isHasJob = false;
 }
 
 /**
  * 核对经理密码并检查权限
  * */
 private void dojob(){
	 isHasJob = true;
  	Log.i("PHPDB", "CHECK PASSWORD 1");
  	//对字段进行检查
  	Staff curStaff = thedbView.querySingleStaffByPass(UtilHelper.replaceBlank(pinEt.getText().toString()));
  	if(curStaff == null)
  	{//没有查询到表中的用户，则认为用户输入的密码有错误
  		Toast.makeText(context, R.string.toast_protectionactivity_pwderror, Toast.LENGTH_SHORT).show();
  		pinEt.setText("");
  		pinEt.requestFocus();
  	}else{
  		Log.i("PHPDB", "LEVEL IS "+curStaff.getLevel());
  		if(curStaff.getLevel() == 2)
  		{//具备权限，授权成功
  			// Matches the exact class name only, so the update dialog opens only when the context
  			// is SettingActivity itself.
  			if(context.getClass().getName().equalsIgnoreCase("com.pelmeria.zenneria.Acitivity.SettingActivity"))
  			{
  				((SettingActivity)context).ShowUpDataDialog();

			}
  			dismiss();
  		}else
  		{
  			Toast.makeText(context, R.string.toast_staff_no_right, Toast.LENGTH_SHORT).show();
  			dismiss();
  			// A staff member below level 2 is sent out of the settings screen entirely.
  			tmpActivity.finish();
  		}
  	}
 }
 
 @Override
 public void onClick(View v) {
     switch (v.getId()) {
         case R.id.d_cancle_manager:
        	 Log.i(TAG,"onClick:d_cancle_manager");
        	 dismiss();
        	 // Cancelling also closes the settings screen, so it cannot be reached without a
        	 // level-2 PIN.
        	 tmpActivity.finish();//立即退出Activity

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
