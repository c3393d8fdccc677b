/*
 * Collects an extra charge and passes it as a BigDecimal to the hosting OrderFragmentActivity
 * through SetExtraFragment, then closes. Confirm does nothing on blank text, and every close goes
 * through the dismiss override, which hides the soft keyboard first.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;

import java.math.BigDecimal;

public class ExtraDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "ExtraDialog";
    private Context context;
    private EditText dtExtra;    // 额外费用
    private ImageButton confirmBtn;
    private ImageButton cancleBtn;

    public ExtraDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ExtraDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_extra);
        confirmBtn = (ImageButton) findViewById(R.id.d_makesure_extra);
        cancleBtn = (ImageButton) findViewById(R.id.d_cancle_extra);
        dtExtra = (EditText) findViewById(R.id.et_extra);
        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure_extra: {
                Log.i(TAG, "onClick:d_makesure_extra");
                // Blank or whitespace-only input returns without closing, so the operator can keep
                // typing.
                if (dtExtra.getText().toString().trim().equalsIgnoreCase("")) {
                    return;
                }
                BigDecimal extraprice = new BigDecimal(0);
                // The trimmed text is parsed; non-numeric input leaves the dialog open and sends
                // nothing.
                try {
                    extraprice = new BigDecimal(dtExtra.getText().toString().trim());
                } catch (Exception e) {
                    return;
                }
                ((OrderFragmentActivity) context).SetExtraFragment(extraprice);
                // Closes only after the value is handed over, e.g. " 12.50 " is sent as 12.50; the
                // cast above requires the context to be an OrderFragmentActivity.
                dismiss();
                break;
            }
            case R.id.d_cancle_extra: {
                Log.i(TAG, "onClick:d_cancle_extra");
                dismiss();
                break;
            }
            default: {
                break;
            }

        }
    }

    @Override
    public void dismiss() {
        // Hides the keyboard only when a view has focus, using that view's window token, before
        // the dialog closes.
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null && getCurrentFocus() != null) {
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.dismiss();

    }
}
