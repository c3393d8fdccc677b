/*
 * Confirmation dialog for uploading data: confirm dismisses it and asks the hosting
 * SettingActivity to post the sync data, while cancel only dismisses.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;

public class UploadDataDialog extends Dialog  implements View.OnClickListener {
	
	/**
	 * Kept for the cast in onClick; the dialog must be built with a SettingActivity context, or
	 * confirm throws ClassCastException.
	 */
	Context context;
	private String TAG = "UploadDataDialog";
	
	private ImageButton makeSureBtn, cancleBtn;
	public UploadDataDialog(Context context) {
		super(context);
		this.context = context;
	}
	public UploadDataDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_upload_data);
		makeSureBtn = (ImageButton) findViewById(R.id.makesure_upload_data_btn);
		cancleBtn = (ImageButton) findViewById(R.id.cancle_upload_data_btn);
		
		makeSureBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.makesure_upload_data_btn:
			Log.i(TAG, "onClick:makesure_upload_data_btn");
			// Dismisses before starting the upload, so the dialog closes whatever that call does.
			dismiss();
			((SettingActivity) context).SynchroSetFragmentPostData();
			break;
		case R.id.cancle_upload_data_btn:
			Log.i(TAG, "onClick:cancle_upload_data_btn");
			dismiss();
			break;
		default:
			Log.i(TAG, "onClick:default");
			break;
		}
	}

}
