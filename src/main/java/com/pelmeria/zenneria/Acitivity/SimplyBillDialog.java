/*
 * Shows a simple dialog whose single text view displays the charge string passed to the
 * constructor; the confirm button dismisses it.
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

import java.math.BigDecimal;

public class SimplyBillDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "SimplyBillDialog";
	private String chargeVal;
	private BigDecimal ChangeVal;
	private boolean isSplitShow = false;

	// 控件
	private ImageButton confirmBtn;
	private TextView txtCharge;
	Context context;

	public SimplyBillDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The charge text is only stored here and reaches the view in onCreate. With the one-argument
	 * constructor it stays null, which TextView displays as empty text.
	 */
	public SimplyBillDialog(Context context, int theme, String charges) {
		super(context, theme);
		this.context = context;
		this.chargeVal = charges;
		Log.i(TAG, "chargeVal:" + charges);
	}

	/**
	 * isSplitShow is stored and logged but not used elsewhere in this class.
	 */
	public SimplyBillDialog(Context context, int theme, String charges,
			boolean isSplitShow) {
		super(context, theme);
		this.context = context;
		this.chargeVal = charges;
		this.isSplitShow = isSplitShow;
		Log.i(TAG, "chargeVal:" + charges + ";isSplitShow:" + isSplitShow);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_simplybill);

		confirmBtn = (ImageButton) findViewById(R.id.d_confirmbtn);
		txtCharge = (TextView) findViewById(R.id.d_cash_valuetext);

		Log.i(TAG, "chargeVal2:" + chargeVal);
		txtCharge.setText(chargeVal);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_confirmbtn:
			Log.i(TAG, "onClick:d_confirmbtn");
			// Dismissing is the only thing confirm does; nothing is passed back to the caller.
			dismiss();
			break;
		default:
			break;
		}
	}
}
