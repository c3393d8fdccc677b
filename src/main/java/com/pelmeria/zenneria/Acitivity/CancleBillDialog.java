/*
 * Confirms cancelling a whole bill. Confirm passes the memo text and the constructor's staff name
 * to the hosting OrderFragmentActivity's cancleBill, and every click then closes the dialog. The
 * context is cast to OrderFragmentActivity directly.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;

public class CancleBillDialog extends Dialog implements View.OnClickListener{
    private String TAG = "CancleBillDialog";

    private Context context;

    private ImageButton confirmBtn,cancleBtn;

    private EditText etMemo;

    private String staff_name;

    public CancleBillDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * staff_name is set only here; with the one-argument constructor, null is passed to
     * cancleBill.
     */
    public CancleBillDialog(Context context,String staff_name, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.staff_name = staff_name;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_canclebill);

        confirmBtn = (ImageButton) findViewById(R.id.makesure_canclebill_btn);
        cancleBtn = (ImageButton) findViewById(R.id.cancle_canclebill_btn);
        etMemo = (EditText)findViewById(R.id.et_memo);
        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.makesure_canclebill_btn:
                Log.i(TAG, "onClick:makesure_canclebill_btn");
                ((OrderFragmentActivity) context).cancleBill(etMemo.getText().toString(),staff_name);
                break;
            case R.id.cancle_canclebill_btn:
                Log.i(TAG, "onClick:cancle_canclebill_btn");
                this.dismiss();
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }

        // Reached after every case, so confirm also closes the dialog once cancleBill returns.
        this.dismiss();
    }


}
