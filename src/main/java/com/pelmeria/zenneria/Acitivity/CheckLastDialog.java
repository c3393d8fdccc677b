/*
 * Asks for confirmation before running the AccountFragmentCheckLast step of the hosting
 * OrderFragmentActivity. Confirm calls that method and then closes the dialog. Cancel only closes
 * it, and any other click is just logged. The dialog must be created with an OrderFragmentActivity
 * as its context, because the confirm branch casts the context to that class.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;

public class CheckLastDialog extends Dialog implements View.OnClickListener {
    private String TAG = "CheckLastDialog";
    Context context;

    private ImageButton confirmB, cancleBtn;

    public CheckLastDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CheckLastDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checklast);
        confirmB = (ImageButton) findViewById(R.id.d_checklast_confirmbtn);
        cancleBtn = (ImageButton) findViewById(R.id.d_checklast_canclebtn);
        confirmB.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_checklast_confirmbtn:
                Log.i(TAG,"onClick:d_checklast_confirmbtn");
                ((OrderFragmentActivity) context).AccountFragmentCheckLast();
                // Dismisses only after the activity call returns, so that call runs while the
                // dialog is still on screen.
                dismiss();
                break;
            case R.id.d_checklast_canclebtn:
                Log.i(TAG,"onClick:d_checklast_canclebtn");
                dismiss();
                break;
            default:
                Log.i(TAG,"onClick:default");
                break;
        }
    }
}
