/*
 * Shows an expiration notice whose wording depends on how the current time compares with the
 * expiration time kept in GlobalParam. Confirming closes the dialog, and when force_logout is set
 * it also opens LoginActivity and finishes the owner activity.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;

public class ExpirationNotice extends Dialog implements View.OnClickListener {
    private String TAG = "ExpirationNotice";
    Context context;
    /**
     * False unless the three-argument constructor passes true.
     */
    private boolean force_logout;
    private GlobalParam theGlobalParam;

    ImageButton makeSureBtn;


    public ExpirationNotice(Context context, int theme) {
        super(context, theme);
        this.context = context;
        force_logout = false;
    }

    public ExpirationNotice(Context context, int theme, boolean force_logout) {
        super(context, theme);
        this.context = context;
        this.force_logout = force_logout;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_expiration_notice);
        makeSureBtn = (ImageButton) findViewById(R.id.d_makesure_cashbox);
        makeSureBtn.setOnClickListener(this);


        // Requires the application object to be a GlobalParam.
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        TextView expire_msg = (TextView) findViewById(R.id.expire_msg);
        // Current time in whole seconds since the epoch, as passed to checkExpiration_date.
        long nowTime = System.currentTimeMillis() / 1000;
        long expiration_time = theGlobalParam.getExpiration_time();
        String expire_message;
        int expiration_date_int;
        expiration_date_int = theGlobalParam.checkExpiration_date(nowTime, expiration_time);
        Log.i(TAG, "expiration_date_int:" + expiration_date_int);
        // A result of 10 or more picks the second message; below that, 10 minus the result
        // replaces the expire_date placeholder in the first, e.g. a result of 7 shows 3.
        if (expiration_date_int >= 10) {
            expire_message = context.getResources().getString(R.string.expire_message_2);
        } else {
            expiration_date_int = 10 - expiration_date_int;
            expire_message = context.getResources().getString(R.string.expire_message_1);
            expire_message = expire_message.replaceAll("expire_date", expiration_date_int + "");
        }
        expire_msg.setText(expire_message);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure_cashbox: {
                Log.i(TAG, "onClick:d_makesure_cashbox");
                // The dialog closes first; the owner activity is finished only when one is set, so
                // the login screen replaces it.
                dismiss();
                if (force_logout) {
                    Log.i(TAG, "强制登出；");
                    // 跳转到 activity
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    if (getOwnerActivity() != null) {
                        getOwnerActivity().finish();
                    }
                }
                break;
            }
            case R.id.d_cancle_cashbox: {
                Log.i(TAG, "onClick:d_cancle_cashbox");
                break;
            }
            default: {
                Log.i(TAG, "onClick:default");
                break;
            }

        }
    }

}
