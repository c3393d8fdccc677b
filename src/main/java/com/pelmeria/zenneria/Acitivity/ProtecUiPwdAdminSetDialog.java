/*
 * Dialog that lets an operator replace the stored UI protection PIN after entering the first staff
 * entry's id and password. onCreate wires two buttons to onClick. On confirm, the fields are
 * checked in order (id and password, then the new PIN), and the PIN is saved both to the
 * application object and to the database.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;

public class ProtecUiPwdAdminSetDialog extends Dialog implements View.OnClickListener {
	Context context;
	private EditText idEt, passwordEt,newPinEt;
	private ImageButton makeSureBtn, cancleBtn;
	private DBManager dbManager;
	private String newPinStr;
	
	private GlobalParam theGlobalParam;
	
	private static final String TAG="ProtecUiPwdAdminSetDialog";
	
	public ProtecUiPwdAdminSetDialog(Context context) {
		super(context);
		this.context = context;
	}
	public ProtecUiPwdAdminSetDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_protectuiadminsetpwd);
		theGlobalParam=(GlobalParam) context.getApplicationContext();
		dbManager=DBManager.getInstance(context);
		
		this.idEt = (EditText) findViewById(R.id.d_login_id);
		this.passwordEt = (EditText) findViewById(R.id.d_login_password);
		this.newPinEt = (EditText) findViewById(R.id.et_newuipwd);
		this.makeSureBtn = (ImageButton) findViewById(R.id.d_makesure_uipwd);
		this.cancleBtn = (ImageButton) findViewById(R.id.d_cancle_uipwd);
		makeSureBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
	}
	
	private void ShowToast(int resid){
		// Centers the toast and halves its default x and y offsets.
		Toast toast=Toast.makeText(context,context.getString(resid),Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_makesure_uipwd:
			Log.i(TAG, "onClick:d_makesure");
			// The non-short-circuit "|" evaluates both checks; if either field is blank after
			// trimming, the login prompt is shown.
			if (idEt.getText().toString().trim().equals("") | passwordEt.getText().toString().trim().equals("")) {
				ShowToast(R.string.dialog_login_prompt);
			} else {
				// Blankness is checked on the trimmed text, but the PIN is saved untrimmed.
				if(this.newPinEt.getText().toString().trim().equals("")) {
					ShowToast(R.string.toast_protectuipwd_inputpwd);
				}else {
					// Credentials must match the first staff entry; the id is compared case-insensitively, the password exactly.
					// The id is trimmed but the password is not. On a mismatch the dialog stays
					// open with no message.
					if(idEt.getText().toString().trim().equalsIgnoreCase(theGlobalParam.getFirstStaff()) && passwordEt.getText().toString().equals(theGlobalParam.getPwd())) {
						// The new PIN is updated in memory and then in the database so both agree,
						// and the dialog closes only after both calls.
						newPinStr=newPinEt.getText().toString();
						theGlobalParam.updateUiSetPin(newPinStr);
						dbManager.updateUisetPwd(newPinStr);
						dismiss();
					}					
				}			
				
			}
			break;
		case R.id.d_cancle_uipwd:
			Log.i(TAG, "onClick:d_cancle_uipwd");
			dismiss();
			break;
		default:
			Log.i(TAG, "onClick:default");
			break;
		}
	}
}
