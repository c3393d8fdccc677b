/*
 * Asks a manager for a password and an amount, then applies the amount through
 * SettingActivity.ManagerFragmentSetLevel in the mode named by setWhich. onCreate reads the
 * credentials and cash level total from GlobalParam and picks the prompt text for the mode.
 * onClick checks the password against the local staff table and parses the amount. A "drawmoney"
 * amount may not exceed the cash level total, and a "daily_drawer" amount is also posted to the
 * server on a background task. The handler receives that post's outcome on the thread that built
 * the dialog, so money and staffname set in onClick must stay unchanged until it arrives.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.zenneria.model.Staff;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CashLevelDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView textView;
    private EditText pwdEt;
    private EditText moneyEt;
    private ImageButton makeSureBtn;
    private ImageButton cancleBtn;
    Context context;
    private GlobalParam theGlobalParam;
    DBView thedbView;
    /**
     * Mode chosen by the caller; it selects both the prompt and the onClick branch. The
     * one-argument constructor leaves it empty, so no prompt is set and confirm passes an empty
     * mode to SettingActivity.
     */
    private String setWhich = "";
    /**
     * Upper bound for a "drawmoney" entry, read once in onCreate.
     */
    private BigDecimal cashLevelTotal;
    private DataUtil mDataUtil;
    String user;
    String pwd;
    /**
     * Set in onClick and read again by uploadDailyDrawer and by the handler, so it must hold the
     * confirmed amount until the post finishes.
     */
    private BigDecimal money;
    private String TAG = "CashLevelDialog";
    String staffname = "";

    /**
     * Bound to the looper of the thread that constructs the dialog. Message 0 applies the amount
     * under setWhich and closes the dialog; message 1 only shows the failure toast and leaves it
     * open for another try.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ((SettingActivity) context).ManagerFragmentSetLevel(setWhich, money);
                    dismiss();
                    break;
                case 1:
                    toastMessage(R.string.dialog_managerFragment_daily_drawer_updatefailed);
                    break;
            }
        }
    };

    public CashLevelDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CashLevelDialog(Context context, int theme, String setwhich) {
        super(context, theme);
        this.context = context;
        this.setWhich = setwhich;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cashlevel);
        // The application object must be a GlobalParam, or this cast throws.
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        thedbView = DBView.getInstance(context.getApplicationContext());
        // Neither an outside touch nor the back key closes the dialog, so only the two buttons or
        // the handler end it.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        mDataUtil = DataUtil.getInstance(context);
        // Credentials and the cash level are captured here, once per dialog, so later changes in
        // GlobalParam are not seen by this instance.
        user = theGlobalParam.getUser_2();
        pwd = theGlobalParam.getMd5pass();
        cashLevelTotal = theGlobalParam.getCashLevel().getCashlevel();
        Log.i("--CashLevelDialog--", "cashLevelTotal:" + cashLevelTotal);
        textView = (TextView) findViewById(R.id.tv_cashlevel);
        if (setWhich.equals("cashlevel")) {
            textView.setText(context.getString(R.string.dialog_managerFragment_inputcash));
        } else if (setWhich.equals("drawmoney")) {
            textView.setText(context.getString(R.string.dialog_managerFragment_inputdraw));
        } else if (setWhich.equals("creditcard")) {
            textView.setText(context.getString(R.string.dialog_managerFragment_inputcreditcard));
        } else if (setWhich.equals("tips")) {
            textView.setText(context.getString(R.string.dialog_managerFragment_inputtips));
        } else if (setWhich.equals("daily_drawer")) {
            textView.setText(context.getString(R.string.dialog_managerFragment_input_daily_drawer));
        } else {
            Log.i(TAG, "-------CashLevelDialog--------setWhich"+ "\u05b5");
        }
        pwdEt = (EditText) findViewById(R.id.et_manager_cashlevel);
        moneyEt = (EditText) findViewById(R.id.et_cashlevel);
        makeSureBtn = (ImageButton) findViewById(R.id.d_makesure_cashlevelbtn);
        cancleBtn = (ImageButton) findViewById(R.id.d_cancle_cashlevelbtn);
        this.makeSureBtn.setOnClickListener(this);
        this.cancleBtn.setOnClickListener(this);
    }

    private void toastMessage(int id) {
        Toast toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
        // Centers the toast and halves its default offsets.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure_cashlevelbtn:
                Log.i(TAG, "onClick:d_makesure_cashlevelbtn");
                // Only the emptiness check trims; the lookup below receives the raw text, spaces
                // included.
                if (pwdEt.getText().toString().trim().equals("")) {
                    toastMessage(R.string.toast_protectuipwd_inputpwd);
                } else {
                    Staff curStaff = thedbView.querySingleStaffByPass(pwdEt.getText().toString());
                    if (curStaff == null) {
                        toastMessage(R.string.toast_protectionactivity_pwderror);
                        break;
                    } else if (curStaff.getLevel() < 2) {
                        break;
                    }
                    // Kept for the "staff" field of the daily drawer post.
                    staffname = curStaff.getUsername();
                    Log.i(TAG, "staffname:" + staffname);
                    if (moneyEt.getText().toString().trim().equals("")) {
                        toastMessage(R.string.toast_managerFragment_inputmoney);
                    } else {
                        // An entry BigDecimal cannot parse asks for the amount again.
                        money = new BigDecimal(0);
                        try {
                            money = new BigDecimal(moneyEt.getText().toString());
                        } catch (Exception ex) {
                            toastMessage(R.string.toast_managerFragment_inputmoney);
                            break;
                        }
                        // compareTo returns 1 only when money is larger: with a total of 100, an
                        // entry of 150 is refused while 100 or 100.00 passes, since compareTo
                        // ignores scale.
                        if (setWhich.equals("drawmoney") && money.compareTo(cashLevelTotal) == 1) {
                            toastMessage(R.string.toast_managerFragment_updateinputmoney);
                            break;
                        } else if (setWhich.equals("daily_drawer")) {
                            uploadDailyDrawer();
                            ((SettingActivity) context).ManagerFragmentSetLevel("cashlevel", money);
                        } else {
                            ((SettingActivity) context).ManagerFragmentSetLevel(setWhich, money);
                            dismiss();
                        }
                    }
                }
                break;
            case R.id.d_cancle_cashlevelbtn:
                Log.i(TAG, "onClick:d_cancle_cashlevelbtn");
                dismiss();
                break;
            default:
                Log.i(TAG, "onClick:default");
        }
    }

    /**
     * Reads user, pwd, staffname and money as left by onCreate and onClick, so it must run after a
     * confirmed entry.
     */
    public void uploadDailyDrawer() {
        Log.i(TAG, "uploadDailyDrawer");
        final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        postparams.add(new BasicNameValuePair("pwd", pwd));
        postparams.add(new BasicNameValuePair("staff", staffname));
        postparams.add(new BasicNameValuePair("amount", money + ""));
        // The signature is computed by GlobalParam for the "uploadDailyDrawer" request name.
        postparams.add(new BasicNameValuePair("md5_sign", theGlobalParam.getHttpRequestMd5Sign("uploadDailyDrawer")));

        // 访问网络
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // The network call runs off the UI thread; its returned string goes to
                // onPostExecute.
                return mDataUtil.PostDailyDrawer(postparams);
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i("====返回数据====", result);
                if (null == result || result.isEmpty()) {
                    Log.i(TAG, "null == result || result.isEmpty()");
                } else {
                    try {
                        JSONObject jo = new JSONObject(result);
                        Log.i(TAG, "POST result::"+jo.toString());
                        // Success needs error_msg to equal "Successes." exactly. Any other value,
                        // a missing key, or a reply that is not JSON (both throw JSONException)
                        // sends message 1.
                        if (jo.getString("error_msg").equals("Successes.")) {
                            handler.sendEmptyMessage(0);
                        } else {
                            Log.i(TAG, "post failed.");
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG, "post failed2.");
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }.execute();
    }
}
