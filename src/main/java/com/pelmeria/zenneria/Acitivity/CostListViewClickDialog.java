/*
 * Shows one ordered dish line in a dialog, with its name and quantity, and lets the user change
 * the quantity, confirm, delete, mark it finished or open the addition dialog. onCreate copies the
 * fields from the OrderDetail given to the three-argument constructor, then binds the views and
 * buttons. onClick works on those copied fields and hands each action to methods of
 * OrderFragmentActivity. The context passed in must be that activity, and its application object
 * must be a GlobalParam, or the casts throw.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.OrderDetail;

import java.math.BigDecimal;

public class CostListViewClickDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView dishnameTv, numTv;
	private ImageButton addBtn, minuBtn, makeSureBtn, cancleBtn, deleteBtn, finishedBtn, modifyBtn;
	private String orderId, dishName;
	private int num, dishNum, dishId, olddishNum, orderStatus;
	private BigDecimal dish_price;
	/**
	 * The one-argument constructor keeps this empty default, so onCreate then reads the fields of
	 * a blank OrderDetail.
	 */
	private OrderDetail mOrderDetail = new OrderDetail();
	private int seq;
	private GlobalParam theGlobalParam;
	private String TAG="CostListViewClickDialog";
	Context context;

	public CostListViewClickDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CostListViewClickDialog(Context context, int theme, OrderDetail orderDetail) {
		super(context, theme);
		this.context = context;
		this.mOrderDetail = orderDetail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_cost_listview);
		// Combo mode is read from here in checkComboDish, so it is set before any click can occur.
		this.theGlobalParam = ((GlobalParam) this.context.getApplicationContext());


		num = mOrderDetail.getNum();
		seq = mOrderDetail.getSeq();
		dishName = mOrderDetail.getDish_name();
		dishNum = mOrderDetail.getNumber();
		orderId = mOrderDetail.getOrder_id();
		dishId = mOrderDetail.getDish_id();
        dish_price = mOrderDetail.getDish_price();
		orderStatus = mOrderDetail.getStatus();
		Log.i("PHPDB","Status"+mOrderDetail.getStatus());
		Log.i("=====dialog--num====", num + "::" + dishId + "::" + seq);

		this.dishnameTv = ((TextView) findViewById(R.id.d_cost_dishnameTv));
		this.numTv = ((TextView) findViewById(R.id.d_chdish_num));

		this.addBtn = ((ImageButton) findViewById(R.id.d_addbtn));
		this.minuBtn = ((ImageButton) findViewById(R.id.d_minubtn));
		this.makeSureBtn = ((ImageButton) findViewById(R.id.d_cost_makebtn));
		this.deleteBtn = ((ImageButton) findViewById(R.id.d_cost_deletebtn));
		this.cancleBtn = ((ImageButton) findViewById(R.id.d_cost_canlcebtn));
		this.finishedBtn = (ImageButton) findViewById(R.id.d_costdish_finished);
		this.modifyBtn = (ImageButton) findViewById(R.id.d_appendix);


		this.addBtn.setOnClickListener(this);
		this.minuBtn.setOnClickListener(this);
		this.makeSureBtn.setOnClickListener(this);
		this.deleteBtn.setOnClickListener(this);
		this.cancleBtn.setOnClickListener(this);
		this.finishedBtn.setOnClickListener(this);
		this.modifyBtn.setOnClickListener(this);

		Log.i("CostClickDialog", dishName + "---" + dishNum);
		this.dishnameTv.setText(dishName);
		this.numTv.setText(dishNum + "");
		// The starting quantity is kept so that confirming can pass both the old and the new count
		// to the activity.
		this.olddishNum = dishNum;

	}

	/**
	 * Returns true and shows a toast only when combo mode is on (set_combo == 1) and the dish id
	 * is -1 or is_combo is 1. Otherwise it returns false without any message.
	 */
	public boolean checkComboDish() {
		Log.i(TAG, "checkComboDish");
		boolean is_combo = false;
		//如果是开启撞餐模式，并且是撞餐菜色，则提示不能添加或者减少菜色数量
		if (theGlobalParam.getUiSet().getSet_combo() == 1) {
			Log.i(TAG, "如果是开启撞餐模式，并且是撞餐菜色，则提示不能添加或者减少菜色数量");
			if (mOrderDetail != null) {
				Log.i(TAG, "dishId:" + mOrderDetail.getDish_id() + ";is_combo:" + mOrderDetail.getIs_combo());
				if (mOrderDetail.getDish_id() == -1 || mOrderDetail.getIs_combo() == 1) {
					Toast.makeText(context, context.getString(R.string.dish_cannot_change_num), Toast.LENGTH_SHORT).show();
					is_combo = true;
				}
			}
		}
		return is_combo;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_addbtn:
            Log.i(TAG, "onClick:d_addbtn");

			//如果是开启撞餐模式，并且是撞餐菜色，则提示不能添加菜色数量
			if (checkComboDish()) {
				return;
			} else {
				dishNum += 1;
				numTv.setText("" + dishNum);
				break;
			}

		case R.id.d_minubtn:
            Log.i(TAG, "onClick:d_minubtn");

			//如果是开启撞餐模式，并且是撞餐菜色，则提示不能减少菜色数量
			if (checkComboDish()) {
				return;
			} else {
				// The quantity never drops below 1. Pressing minus at 1 leaves it at 1, so
				// removing a dish goes through the delete button instead.
				if (dishNum > 1) {
					dishNum -= 1;
					numTv.setText("" + dishNum);
				}
			}

			break;

		case R.id.d_cost_makebtn:
            Log.i(TAG, "onClick:d_cost_makebtn");

			// Unit price is the base price plus addition price plus extra price, times the
			// quantity. For example, (10 + 2 + 1) × 3 = 39. The base price was captured in
			// onCreate, but the other two are read from mOrderDetail at click time.
			BigDecimal dishprice = (dish_price.add(mOrderDetail.getDish_addition_price())).add(mOrderDetail.getExtra_price());
			dishprice = dishprice.multiply(new BigDecimal(dishNum));

			((OrderFragmentActivity)context).changeCostDishNumber(num, orderId, dishId, dishprice,dishNum,
					seq, olddishNum);

			dismiss();
			break;

		case R.id.d_cost_deletebtn:
            // Status 0 deletes at once with an empty string. Any other status goes through
            // preInputPin first. The dialog closes in both cases.
            Log.i(TAG, "onClick:d_cost_deletebtn");
			//状态为0时直接退菜
			if (orderStatus == 0) {
				((OrderFragmentActivity)context).deleteCostDish2("");
			} else {
			//其他状态退菜需要PIN CODE
				((OrderFragmentActivity)context).preInputPin();
			}
			dismiss();
			break;
		case R.id.d_cost_canlcebtn:
            // Cancelling discards any plus or minus changes, because dishNum only reaches the
            // activity through the confirm button.
            Log.i(TAG, "onClick:d_cost_canlcebtn");

			dismiss();
			break;
		case R.id.d_costdish_finished:
            // Only status -1 may be marked finished, which passes status 1 to the activity. Any
            // other status shows a toast and keeps the dialog open.
            Log.i(TAG, "onClick:d_costdish_finished");
			//状态不为-1时不能起菜，提示后直接退出
			if (mOrderDetail.getStatus() != -1) {
				Toast.makeText(context, "not printed",Toast.LENGTH_SHORT).show();
				return;
			}
			((OrderFragmentActivity)context).updateOrderDetailStatus(num, orderId, dishId, 1, seq);
			dismiss();
			break;
		case R.id.d_appendix:
            Log.i(TAG, "onClick:d_appendix");
			// The addition dialog gets the same num and dishId, and this dialog is dismissed after
			// that one is shown.
			CostListViewAddtionDialog mCostAddtionDialog = new CostListViewAddtionDialog((OrderFragmentActivity)context, R.style.MyDialog, num, dishId);
			mCostAddtionDialog.show();

			dismiss();
			break;
		default:
            Log.i(TAG, "onClick:default");
			break;
		}

	}
}
