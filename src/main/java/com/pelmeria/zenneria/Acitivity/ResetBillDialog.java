/*
 * Confirmation dialog: confirm calls resetBill on the hosting OrderFragmentActivity, cancel just
 * closes.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;

public class ResetBillDialog extends Dialog implements android.view.View.OnClickListener
{
    private ImageButton confirmBtn,cancleBtn;
    private String TAG = "ResetBillDialog";
    Context context;
    /**
     * The Context passed in must be an OrderFragmentActivity for the confirm button to work.
     */
    public ResetBillDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ResetBillDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_resetbill);
        confirmBtn = (ImageButton)findViewById(R.id.makesure_canclebill_btn);
        cancleBtn = (ImageButton)findViewById(R.id.cancle_canclebill_btn);
        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // resetBill runs before the dialog closes, on the activity cast from context; another
            // Context type throws ClassCastException here.
            case R.id.makesure_canclebill_btn:
                Log.i(TAG,"onClick:makesure_canclebill_btn");

                ((OrderFragmentActivity) context).resetBill();
                dismiss();

                break;
            case R.id.cancle_canclebill_btn:
                Log.i(TAG,"onClick:cancle_canclebill_btn");

                dismiss();
                break;
            default:
                Log.i(TAG,"onClick:default");
                break;
        }
        // Runs after the switch for every click, including unknown ids, so any button closes the
        // dialog.
        dismiss();
    }
}
