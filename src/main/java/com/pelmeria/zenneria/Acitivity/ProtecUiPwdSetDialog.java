/*
 * Shows a dialog where a new protection PIN for the UI is typed and saved. onCreate binds the
 * confirm and cancel buttons to onClick. A non-blank entry is written first to the shared
 * GlobalParam and then to the database through DBManager, after which the dialog closes.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;

public class ProtecUiPwdSetDialog extends Dialog implements View.OnClickListener{
    private static final String TAG = "ProtecUiPwdSetDialog";
    /**
     * Kept so onCreate can reach the application-wide GlobalParam and DBManager, and so the toast
     * can load its string resource.
     */
    Context context;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private ImageButton makeSureBtn, cancleBtn;
    private EditText newPinEt;//新密码输入框

    private String newPinStr;

    public ProtecUiPwdSetDialog(Context context) {
        super(context);
        this.context =context;
    }

    public ProtecUiPwdSetDialog(Context context, int theme) {
        super(context, theme);
        this.context =context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_protectuisetpwd);
        // The cast needs the application object to be a GlobalParam, or onCreate fails with a
        // ClassCastException.
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        dbManager = DBManager.getInstance(context);

        newPinEt = (EditText) findViewById(R.id.et_newuipwd);
        makeSureBtn = (ImageButton) findViewById(R.id.d_makesure_uipwd);
        cancleBtn = (ImageButton) findViewById(R.id.d_cancle_uipwd);

        makeSureBtn.setOnClickListener( this);
        cancleBtn.setOnClickListener( this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure_uipwd:
                Log.i(TAG, "onClick:d_makesure_uipwd");
                // The blank check trims the text, so an entry of only spaces such as "   " is
                // refused with a centred toast and the dialog stays open.
                if (newPinEt.getText().toString().trim().equals("")) {
                    Toast toast_login_inputpwderror = Toast.makeText(context,context.getString(R.string.toast_protectuipwd_inputpwd), Toast.LENGTH_LONG);
                    toast_login_inputpwderror.setGravity(Gravity.CENTER, toast_login_inputpwderror.getXOffset() / 2, toast_login_inputpwderror.getYOffset() / 2);
                    toast_login_inputpwderror.show();
                    return;
                }
                // The saved PIN is the untrimmed text, so " 12 " is stored with its spaces, while
                // the blank check above was done on the trimmed copy.
                newPinStr = newPinEt.getText().toString();
                //保存UI保护密码到全局
                theGlobalParam.updateUiSetPin(newPinStr);
                //保存UI保护密码到数据库
                dbManager.updateUisetPwd(newPinStr);
                // Closes only after both the in-memory value and the database row are updated, so
                // a later lock screen that reads the global settings sees the new PIN.
                dismiss();
                break;
            case R.id.d_cancle_uipwd:
                Log.i(TAG, "onClick:d_cancle_uipwd");
                dismiss();
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }
}
