/*
 * A dialog with a confirm button and a cancel button. Both buttons only log and close the dialog,
 * and no data is moved here. It logs under the tag "PrintInfomationDialog".
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;

public class SynchroDataDialog extends Dialog implements
		android.view.View.OnClickListener {	
	Context context;
	public SynchroDataDialog(Context context) {
		super(context);
		this.context = context;
	}

	private ImageButton makeSureBtn;
	private ImageButton cancleBtn;//取消

	private String TAG = "PrintInfomationDialog";

	public SynchroDataDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_synchro_data);
		// 初始化控件等

		makeSureBtn = (ImageButton) findViewById(R.id.makesure_synchrodata_btn);
		cancleBtn = (ImageButton) findViewById(R.id.cancle_synchrodata_btn);
		// 添加事件
		makeSureBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.makesure_synchrodata_btn:
			Log.i(TAG, "onClick:makesure_synchrodata_btn");
			dismiss();
			break;
		case R.id.cancle_synchrodata_btn:
			Log.i(TAG, "onClick:cancle_synchrodata_btn");
			dismiss();
			break;
		// Any other view id only logs, and the dialog stays open.
		default:
			Log.i(TAG, "onClick:default");
			break;
			
		}
	}
	
}
