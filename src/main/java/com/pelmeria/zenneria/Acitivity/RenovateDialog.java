/*
 * Asks for confirmation before a full data upload. Yes starts UploadData2Activity with uploadType
 * "full" through the SettingActivity that owns the dialog, asking for a result. No only closes the
 * dialog.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;

public class RenovateDialog extends Dialog implements View.OnClickListener {
	Context context;
	private GlobalParam theGlobalParam;
	private ImageButton yesBtn;
	private ImageButton noBtn;
	private String TAG="RenovateDialog";
	private int renovatetype;

	public RenovateDialog(Context context) {
		super(context);
		this.context = context;
		}
	public RenovateDialog(Context context, int theme, int type) {
		super(context, theme);
		this.context = context;
		this.renovatetype = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_renovate);
		theGlobalParam = ((GlobalParam) context.getApplicationContext());

		yesBtn = (ImageButton) findViewById(R.id.yesbtn);
		noBtn = (ImageButton) findViewById(R.id.nobtn);
		yesBtn.setOnClickListener(this);
		noBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each click on this dialog, whatever the button, resets GlobalParam's lazy count to 0.
		theGlobalParam.setLazycount(0);
		switch (v.getId()) {
			case R.id.nobtn:
				Log.i(TAG, "onClick:nobtn");
				dismiss();
				break;
			case R.id.yesbtn:
				Log.i(TAG, "onClick:yesbtn");
				Log.i("RenovateDialog", "yesbtn");

				// The launch depends on the context being a SettingActivity, which receives the
				// result under request code 10100. The dialog closes right after the launch.
				Intent intent = new Intent(context, UploadData2Activity.class);
				intent.putExtra("uploadType", "full");
				((SettingActivity) context).startActivityForResult(intent, 10100);
				dismiss();
				break;
			default:
				Log.i(TAG, "onClick:default");
				break;
		}
	}
}
