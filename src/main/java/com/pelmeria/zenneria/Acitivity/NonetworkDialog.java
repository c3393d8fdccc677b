/*
 * Shows a no-network notice whose single confirm button closes it.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;

public class NonetworkDialog extends Dialog implements View.OnClickListener {

    private ImageButton confirmBtn;
    Context thecontext = null;
    private static final String TAG = "NonetworkDialog";
    public NonetworkDialog(Context context) {
        super(context);
        thecontext = context;
    }

    public NonetworkDialog(Context context, int theme) {
        super(context, theme);
        thecontext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_nonetwork);

        confirmBtn = (ImageButton) findViewById(R.id.d_makesure);
        confirmBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the confirm button has a listener, so d_makesure is the only id that reaches this
        // switch.
        switch (v.getId()) {

            case R.id.d_makesure:
                Log.i(TAG, "onClick:d_makesure");
                Log.i("PHPDB","關閉提示窗口。");
                dismiss();
                break;

        }

    }
}
