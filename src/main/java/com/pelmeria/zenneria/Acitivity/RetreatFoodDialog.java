/*
 * Asks for a reason for returning one ordered dish. A radio group keeps the chosen reason text in
 * reason, and confirm passes it with the OrderDetail's num, order id, dish id and seq to the
 * hosting OrderFragmentActivity's RetreatFood.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.pelmeria.zenneria.R;
import com.zenneria.model.OrderDetail;

public class RetreatFoodDialog extends Dialog implements android.view.View.OnClickListener
{
    private ImageButton confirmBtn,cancleBtn;
    private RadioGroup retreatFoodRb;
    /**
     * Localized reason text, not a radio id; onCreate sets the out-of-stock text first.
     */
    private String reason = "";
    private OrderDetail mOrderDetail;
    private String TAG = "RetreatFoodDialog";
    Context context;
    public RetreatFoodDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor sets mOrderDetail, which the confirm branch reads.
     */
    public RetreatFoodDialog(Context context, int theme, OrderDetail mOrderDetail) {
        super(context, theme);
        this.context = context;
        this.mOrderDetail = mOrderDetail;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_retreatfood);
        retreatFoodRb = (RadioGroup)findViewById(R.id.d_retreatfoodRg);
        confirmBtn = (ImageButton)findViewById(R.id.d_makesure_retreatfood);
        cancleBtn = (ImageButton)findViewById(R.id.d_cancle_retreatfood);
        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);

        // Preset so that confirming without touching the radio group sends the out-of-stock
        // reason.
        reason = context.getString(R.string.dialog_retreatfood_outofstock);
        retreatFoodRb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Independent checks; an id matching none of them keeps the previous reason.
                if(checkedId == R.id.rb_outofstock)
                    reason = context.getString(R.string.dialog_retreatfood_outofstock);
                if(checkedId == R.id.rb_customerrequest)
                    reason = context.getString(R.string.dialog_retreatfood_customerrequest);
                if(checkedId == R.id.rb_changeorder)
                    reason = context.getString(R.string.dialog_retreatfood_changeorder);
                if(checkedId == R.id.rb_notsuiltable)
                    reason = context.getString(R.string.dialog_retreatfood_notsuiltable);
                if(checkedId == R.id.rb_badheygiene)
                    reason = context.getString(R.string.dialog_retreatfood_badheygiene);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure_retreatfood:
                Log.i(TAG, "onClick:d_makesure_retreatfood");
                ((OrderFragmentActivity)context).RetreatFood(
                        mOrderDetail.getNum(),mOrderDetail.getOrder_id(),mOrderDetail.getDish_id(),reason,mOrderDetail.getSeq()
                );
                dismiss();

                break;
            case R.id.d_cancle_retreatfood:
                Log.i(TAG,"onClick:d_cancle_retreatfood");
                dismiss();
                break;
            default:
                Log.i(TAG,"onClick:default");
                break;
        }
    }
}
