/*
 * Holds an OrderDetail and an add type given by the four-argument constructor. onCreate sets the
 * cost-addition list layout and logs the type.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.pelmeria.zenneria.R;
import com.zenneria.model.OrderDetail;

public class DishAddinfoActivityDialog extends Dialog implements android.view.View.OnClickListener {
    private static final String TAG = "DishAddinfoActivityDialog";
    Context context;
    /**
     * This default object is kept with the one-argument constructor. The four-argument one
     * replaces it with the caller's OrderDetail.
     */
    private OrderDetail mOrderDetail = new OrderDetail();
    private int addType;

	public DishAddinfoActivityDialog(Context context) {
		super(context);
        this.context = context;
	}
	
	public DishAddinfoActivityDialog(Context context, int theme, OrderDetail mOrderDetail, int addType){
		super(context, theme);
        this.context = context;
        this.mOrderDetail = mOrderDetail;
        this.addType = addType;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cost_addtion_listview);
        Log.i("PHPDB", "addType is " + addType);
	}

    /**
     * Clicks are only logged. The d_addbtn case and all other ids differ only in the message
     * written.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_addbtn:
                Log.i(TAG, "onClick:d_addbtn");
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }
}
