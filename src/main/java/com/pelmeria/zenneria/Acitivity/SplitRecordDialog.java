/*
 * Shows, in a dialog, the pay records saved for one split order. onCreate reads the OrderPay list
 * for orderId from DBView once and binds it to a SplitRecordAdapter. The confirm button only
 * closes the dialog. Only the three-argument constructor sets orderId, so the one-argument
 * constructor leaves it null for the query.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.OrderPay;

import java.util.List;

public class SplitRecordDialog extends Dialog implements
        android.view.View.OnClickListener{
	
	private static final String TAG = "SplitRecordDialog";

	Context context;
	public SplitRecordDialog(Context context) {
		super(context);
		this.context = context;
	}

	private ListView splitRecordListView;
	private SplitRecordAdapter adapter;
	private ImageButton confirmBtn;
	private DBView dbView;
	private String orderId;
	private GlobalParam theGlobalParam;

	/**
	 * orderId selects which order's split records are listed and must be set before onCreate runs.
	 */
	public SplitRecordDialog(String orderId,Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.orderId = orderId;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_split_record);
		dbView = DBView.getInstance(context);
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		splitRecordListView = (ListView) findViewById(R.id.order_split_listview);
		confirmBtn = (ImageButton) findViewById(R.id.d_makesure_btn);
		// 添加事件
		confirmBtn.setOnClickListener(this);

		// The list is read once, when the dialog is created, so records added later appear only
		// when a new dialog is built.
		List<OrderPay> lsOrderPay = dbView.getSplitOrderPayList(orderId);
		Log.i(TAG, "lsOrderPay size:"+lsOrderPay.size() );
		adapter = new SplitRecordAdapter(lsOrderPay, context);
		splitRecordListView.setAdapter(adapter);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_makesure_btn:
			dismiss();
			break;
			
		}
	}	
}
