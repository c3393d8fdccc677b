/*
 * Confirms logout and wipes local data. Confirm blanks the saved login settings and clears the
 * MQTT references held in GlobalParam. It then clears every database table on a worker thread and
 * posts message 0 to the handler. The handler runs on the main thread, where it closes the dialog,
 * starts LoginActivity and finishes the owner activity if one is set. Cancel only closes the
 * dialog.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;

public class LogoutConfrimDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "ItemCodeSearchDialog";
	Context context;
	DBView dbview;
	DBManager dbmanager;
	private ImageButton confirmbtn, canclebtn;
	private TextView message_title;
	private RelativeLayout progressbar;
	private GlobalParam theGlobalParam;
	/**
	 * A Handler built with no Looper binds to the creating thread's Looper, which is the UI thread
	 * here. That lets the worker thread hand the dialog and activity calls back to the thread that
	 * may touch them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				dismiss();
				Intent intent = new Intent(context,
						LoginActivity.class);
				context.startActivity(intent);
				// getOwnerActivity is null unless an owner was set on the dialog. In that case
				// LoginActivity is started but the current activity stays open.
				if (LogoutConfrimDialog.this.getOwnerActivity() != null)
					LogoutConfrimDialog.this.getOwnerActivity().finish();
			}
		};
	};

	public LogoutConfrimDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public LogoutConfrimDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_message);
		theGlobalParam = (GlobalParam)context.getApplicationContext();
		dbview = DBView.getInstance(context);
		dbmanager = DBManager.getInstance(context);
		message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText(R.string.confirm_delte_db_and_logout);
		confirmbtn = (ImageButton) findViewById(R.id.d_confirmbtn);
		canclebtn = (ImageButton) findViewById(R.id.d_canclebtn);
		progressbar = (RelativeLayout) findViewById(R.id.progressbar);
		progressbar.setVisibility(View.GONE);

		confirmbtn.setOnClickListener(this);
		canclebtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_confirmbtn:
			Log.i(TAG, "onClick:d_confirmbtn");
			// The progress overlay hidden in onCreate stays visible until the handler closes the
			// dialog.
			progressbar.setVisibility(View.VISIBLE);
			// Each stored credential key is overwritten with an empty string.
			DataUtil.setSettingStringValueByKey(context, "pwd", "");
			DataUtil.setSettingStringValueByKey(context, "username", "");
			DataUtil.setSettingStringValueByKey(context, "reloginpwd", "");
			DataUtil.setSettingStringValueByKey(context, "md5pwd", "");
			DataUtil.setSettingStringValueByKey(context, "mcryptuname", "");
			DataUtil.setSettingStringValueByKey(context, "takeawaykey", "");

			// clear the mqtt client state
			theGlobalParam.setMqttClient(null);
			theGlobalParam.setMqttAndroidClient(null);
			theGlobalParam.setMqttClientTopic(null);

			// The wipe runs off the UI thread, and message 0 is sent only after clearAllData
			// returns. If it throws, no message is sent and the dialog stays open with the
			// progress overlay showing.
			new Thread(new Runnable() {
				@Override
				public void run() {
					DBHelper tmpDBHelper = DBHelper.getInstance(context);
					tmpDBHelper.clearAllData(tmpDBHelper.getDatabase(true));
					handler.sendEmptyMessage(0);
				}
			}).start();
			break;
		case R.id.d_canclebtn:
			Log.i(TAG,"onClick:d_canclebtn");
			dismiss();
			break;
		}
	}
}
