/*
 * Reads a whole-number service discount from a text field and passes it to the
 * OrderFragmentActivity that opened the dialog. Both constructors cast the context to that
 * activity, so the dialog must be created from one. Confirm parses the text, calls
 * SetServiceDiscount and closes the dialog. Empty or non-integer input leaves the dialog open and
 * gives no message. dismiss is overridden so that both buttons hide the soft keyboard before
 * closing.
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

public class ServiceDiscountDialog extends Dialog implements View.OnClickListener {

    private EditText serviceEt;
    private ImageButton confirmBtn;
    private ImageButton cancelBtn;

    private OrderFragmentActivity tmpActivity;
    private Context context;
    private static final String TAG = "ServiceDiscountDialog";

    public ServiceDiscountDialog(Context context) {
        super(context);
        this.context = context;
        // Throws ClassCastException if the context is not an OrderFragmentActivity.
        tmpActivity = (OrderFragmentActivity) context;
    }

    public ServiceDiscountDialog(Context context, int style) {
        super(context, style);
        this.context = context;
        tmpActivity = (OrderFragmentActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_servicediscount);
        serviceEt = (EditText) findViewById(R.id.et_servicediscount);
        confirmBtn = (ImageButton) findViewById(R.id.d_makesure);
        cancelBtn = (ImageButton) findViewById(R.id.d_cancle);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure:
                Log.i(TAG, "onClick:" + "d_makesure");
                String sdstr = serviceEt.getText().toString();
                if (sdstr.isEmpty())
                    return;
                int sdicount;
                try {
                    // For example "12" gives 12, and "-5" also parses, because no range is
                    // checked. "1.5" or a value beyond the int range throws, and the dialog stays
                    // open.
                    sdicount = Integer.parseInt(sdstr);
                } catch (NumberFormatException e) {
                    return;
                }
                this.tmpActivity.SetServiceDiscount(sdicount);
                dismiss();
                break;
            case R.id.d_cancle:
                Log.i(TAG, "onClick:" + "d_cancle");
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the focused view's window token before the window goes away,
        // because the token is no longer usable once the dialog is dismissed.
        mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        super.dismiss();
    }
}
