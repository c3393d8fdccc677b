/*
 * Builds the check-in form in onCreate and handles both buttons in onClick: the typed name and
 * password go to GlobalParam.checkStaff, and a match is handed to the hosting SettingActivity
 * before the dialog closes, while a miss keeps it open for another try.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;

/**
 * Staff check-in, the twin of CheckOutDialog: the staff name and password must match a loaded staff
 * member, whose id and name go to ManagerFragmentCheckIn on the hosting SettingActivity.
 */
public class CheckInDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "CheckInDialog";

    Context context;
    private EditText nameEt, pwdEt;
    private Button yesBtn, noBtn;
    private GlobalParam theGlobalParam;

    public CheckInDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkin);
        // The application object must be a GlobalParam, or this cast fails.
        theGlobalParam = ((GlobalParam) context.getApplicationContext());
        nameEt = (EditText) findViewById(R.id.checkin_name_et);
        pwdEt = (EditText) findViewById(R.id.checkin_pwd_et);
        yesBtn = (Button) findViewById(R.id.checkin_yesbtn);
        noBtn = (Button) findViewById(R.id.checkin_nobtn);

        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every tap on either button resets the lazycount to zero.
        theGlobalParam.setLazycount(0);
        switch (v.getId()) {
            case R.id.checkin_yesbtn:
                Log.i(TAG, "onClick:checkin_yesbtn");
                String username = nameEt.getText().toString().trim();
                // Only the name is trimmed; the password is passed as typed, so spaces in it
                // count.
                int uid = theGlobalParam.checkStaff(username, pwdEt.getText().toString());
                // A -1 is a miss: the password is cleared and the break keeps the dialog showing.
                // On a match, the context cast that follows throws ClassCastException unless the
                // dialog was built on a SettingActivity.
                if (uid == -1) {
                    Toast.makeText(context, R.string.toast_protectionactivity_pwderror, Toast.LENGTH_SHORT).show();
                    pwdEt.setText("");
                    break;
                }
                ((SettingActivity) context).ManagerFragmentCheckIn(uid, username);
                dismiss();
                break;
            case R.id.checkin_nobtn:
                Log.i(TAG, "onClick:checkin_nobtn");
                dismiss();
                break;
        }
    }
}
