/*
 * A yes/no confirmation whose yes button runs ManagerFragmentCheckOut on the hosting
 * SettingActivity and then closes. Every click first resets the lazy count on the shared
 * GlobalParam application object to zero. The context must be a SettingActivity, because the yes
 * branch casts it to that class.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;

public class CheckOutDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "CheckOutDialog";

    Context context;
    private ImageButton yesBtn, noBtn;
    private GlobalParam theGlobalParam;

    public CheckOutDialog(Context context) {
        super(context);
        this.context = context;
    }
    public CheckOutDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkout);
        // This cast works only if the app's Application class is GlobalParam.
        theGlobalParam=((GlobalParam) context.getApplicationContext());
        yesBtn = (ImageButton) findViewById(R.id.checkout_yesbtn);
        noBtn = (ImageButton) findViewById(R.id.checkout_nobtn);

        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so the count is reset for either button and also for any view id
        // that matches no case.
        theGlobalParam.setLazycount(0);
        switch (v.getId()) {
            case R.id.checkout_yesbtn:
                Log.i(TAG,"onClick:checkout_yesbtn");
               ((SettingActivity)context).ManagerFragmentCheckOut();
                dismiss();
                break;
            case R.id.checkout_nobtn:
                Log.i(TAG,"onClick:checkout_nobtn");
                dismiss();
                break;
            default:
                Log.i(TAG,"onClick:default");
                break;
        }
    }
}
