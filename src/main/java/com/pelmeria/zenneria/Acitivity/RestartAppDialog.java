/*
 * One-button dialog whose confirm dismisses itself and then finishes the hosting activity.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;

public class RestartAppDialog extends Dialog implements android.view.View.OnClickListener
{
    ImageButton makeSureBtn;
    private GlobalParam theGlobalParam;
    private String TAG = "RestartAppDialog";
    Context context;

    /**
     * context must be an Activity, because the confirm click casts it to finish it.
     */
    public RestartAppDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_restart_app);

        makeSureBtn = (ImageButton)findViewById(R.id.d_makesure_cashbox);
        makeSureBtn.setOnClickListener(this);

        theGlobalParam = (GlobalParam) context.getApplicationContext();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure_cashbox:
                Log.i(TAG, "onClick:d_makesure_cashbox");
                // The dialog is dismissed before the activity finishes, so it is not left attached
                // to a closing window.
                this.dismiss();
                ((Activity) context).finish();
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }
}
