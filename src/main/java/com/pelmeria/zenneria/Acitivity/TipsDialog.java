/*
 * Asks for a tip amount and passes it as a BigDecimal to the OrderFragmentActivity that opened the
 * dialog, then closes. Empty or unparseable input shows the dialog_tips hint and keeps the dialog
 * open. dismiss is overridden so closing also hides the soft keyboard. The context must be an
 * OrderFragmentActivity, because a confirmed tip casts it to one.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmeria.zenneria.R;

import java.math.BigDecimal;

public class TipsDialog extends Dialog implements View.OnClickListener {

    private String TAG = "TipsDialog";

    private ImageButton makeSureBtn,cancleBtn;
    private EditText tipsNumEt;

    /**
     * Set on each confirm; it is only handed on after a successful parse.
     */
    private BigDecimal tips;

    Context context;

    /**
     * Both constructors keep the context for toasts, the keyboard service and the cast on confirm.
     */
    public TipsDialog(Context context) {
        super(context);
        this.context = context;
    }

    public TipsDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);

        tipsNumEt = (EditText)findViewById(R.id.et_tips);
        makeSureBtn = (ImageButton)findViewById(R.id.d_makesure_tips);
        cancleBtn = (ImageButton)findViewById(R.id.d_cancle_tips);

        makeSureBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure_tips:
                Log.i(TAG, "onClick:d_makesure_tips");

                // Text that is empty after trimming shows the hint; break leaves the switch
                // without dismissing.
                if(tipsNumEt.getText().toString().trim().equals("")) {
                    Toast toast = Toast.makeText(this.context, this.context.getString(R.string.dialog_tips), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    break;
                }

                // This zero is never handed on: a failed parse breaks out before setTips.
                tips = new BigDecimal(0);

                try {
                    // The text is parsed trimmed. "2.50" gives 2.50 with scale 2, but text such as
                    // "abc" is rejected, shows the hint toast and keeps the dialog open.
                    tips = new BigDecimal(tipsNumEt.getText().toString().trim());
                } catch (Exception e){
                    // invalid number: show the hint and keep the dialog open
                    Toast toast = Toast.makeText(this.context, this.context.getString(R.string.dialog_tips), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    break;
                }

                ((OrderFragmentActivity)this.context).setTips(tips);
                this.dismiss();
                break;

            case R.id.d_cancle_tips:
                Log.i(TAG, "onClick:d_cancle_tips");
                this.dismiss();
                break;

            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }

    @Override
    public void dismiss() {
        InputMethodManager mInputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard when a view in the dialog has focus.
        View focusView = getCurrentFocus();
        if (focusView != null)
            mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        super.dismiss();
    }
}
