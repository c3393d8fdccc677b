/*
 * Modal dialog that shows the text given to its constructor in the expire_msg view and closes when
 * its single confirm button is pressed. The text is applied in onCreate after the layout is set,
 * so the message is fixed when the dialog is built.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;

public class PingMessageDialog extends Dialog implements View.OnClickListener {
	Context context;
	ImageButton makeSureBtn;
	private TextView expire_msg;
	private String message;
	private GlobalParam theGlobalParam;

	private String TAG = "PingMessageDialog";

	public PingMessageDialog(Context context, String message, int theme) {
		super(context, theme);
		this.context = context;
		this.message = message;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ping_message);

		makeSureBtn = (ImageButton) findViewById(R.id.d_makesure_cashbox);
		expire_msg = (TextView) findViewById(R.id.expire_msg);
		expire_msg.setText(message);

		makeSureBtn.setOnClickListener(this);

		theGlobalParam = (GlobalParam) context.getApplicationContext();

	}

	@Override
	public void onClick(View v) {
		// Only the confirm button is registered with this listener; any other id is just logged.
		switch (v.getId()) {

		case R.id.d_makesure_cashbox:
			Log.i(TAG, "onClick:d_makesure_cashbox");
			dismiss();
			break;

		default:
			Log.i(TAG, "onClick:default");
			break;
		}

	}

}
