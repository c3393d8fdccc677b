/*
 * onCreate fills the id from saved settings and may log in at once. login checks the fields,
 * disables the button and runs checkLogin on a worker thread, whose return value is one of the
 * MSG_ codes posted to the handler. The handler runs on the UI thread: it re-enables the button
 * and then shows an error, starts Synclocaldata for a result, or opens MainActivity. checkLogin
 * takes the offline path when the server is unreachable; after an online success it stores the
 * session in GlobalParam and the settings before choosing between sync and main.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MCrypt;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.UrlUtil;
import com.zenneria.model.Menuversion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Restaurant login. The id and password are checked with the backend as RenovateMenuFragment
 * does it; on success the session values the other screens read are kept, then the restaurant's
 * data is loaded through Synclocaldata when this tablet has none for this user (or the backend
 * has a newer menu marked auto_update), otherwise MainActivity opens straight away.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    /**
     * checkLogin returns one of these, and the worker sends it as msg.what.
     */
    private static final int MSG_NETERROR = 0, MSG_IDERROR = 1, MSG_NONETWORK = 2, MSG_SYNC = 3, MSG_MAIN = 4;
    private EditText idEt, pwdEt;
    private Button loginBtn;
    private GlobalParam theGlobalParam;
    private DBView dbView;
    private DataUtil mDataUtil;

    /**
     * Built with the activity on the main thread, so handleMessage runs there and may touch the
     * views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Re-enabled for every outcome, success included, because login disabled it before the
            // worker started.
            loginBtn.setEnabled(true);
            switch (msg.what) {
                case MSG_NETERROR:
                    ShowToast(R.string.toast_logindialog_interneterror);
                    break;
                case MSG_IDERROR:
                    ShowToast(R.string.toast_logindialog_idorpassword_error);
                    pwdEt.setText("");
                    break;
                case MSG_NONETWORK:
                    ShowToast(R.string.isNoNetworkMsg);
                    break;
                case MSG_SYNC:
                    Intent intent = new Intent(LoginActivity.this, Synclocaldata.class);
                    // firstInit 1 makes Synclocaldata open MainActivity itself when it is done;
                    // request code 1 brings its result back to onActivityResult.
                    intent.putExtra("renovateType", 1);
                    intent.putExtra("firstInit", 1);
                    startActivityForResult(intent, 1);
                    break;
                case MSG_MAIN:
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finished so that back from MainActivity does not return to the login form.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        theGlobalParam = (GlobalParam) getApplicationContext();
        theGlobalParam.addActivity(this);
        dbView = DBView.getInstance(this);

        idEt = (EditText) findViewById(R.id.d_login_id);
        pwdEt = (EditText) findViewById(R.id.d_login_password);
        loginBtn = (Button) findViewById(R.id.d_login_btn);
        loginBtn.setOnClickListener(this);

        String id = DataUtil.getSettingStringValueByKey(this, "username");
        String relogin = DataUtil.getSettingStringValueByKey(this, "reloginpwd");
        if (id != null) {
            idEt.setText(id);
        }
        // reloginpwd is cleared by logout and by the double-back exit, so it is left only when the
        // app restarts on its own; then the last login is repeated, but not after ExpirationNotice's
        // forced logout.
        if (id != null && !id.isEmpty() && relogin != null && !relogin.isEmpty() && theGlobalParam.getIs_expire() != 1) {
            pwdEt.setText(relogin);
            login();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        theGlobalParam.removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.d_login_btn) {
            Log.i(TAG, "onClick:d_login_btn");
            login();
        }
    }

    /** Synclocaldata answers RESULT_OK when it went on to MainActivity. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Synclocaldata's failure paths finish without a result, which arrives as RESULT_CANCELED
        // and keeps this form open for another try.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    private void ShowToast(int id) {
        Toast myToast = Toast.makeText(this, getString(id), Toast.LENGTH_SHORT);
        myToast.setGravity(Gravity.CENTER, myToast.getXOffset() / 2, myToast.getYOffset() / 2);
        myToast.show();
    }

    private void login() {
        final String id = idEt.getText().toString().trim();
        final String password = pwdEt.getText().toString();
        // The id is trimmed, but the password is taken as typed.
        if (id.isEmpty() || password.isEmpty()) {
            ShowToast(R.string.dialog_login_prompt);
            return;
        }
        // Blocks a second login while the worker runs; the handler enables the button again.
        loginBtn.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(checkLogin(id, password));
            }
        }).start();
    }

    /** Runs on a worker thread and returns the handler message for the outcome. */
    private int checkLogin(String id, String password) {
        // Set before the reachability check; Synclocaldata later checks the server through this
        // url.
        theGlobalParam.setServerurl(UrlUtil.ROOT);
        if (!UtilHelper.isOpenNetwork(UrlUtil.ROOT)) {
            // When the server is unreachable, the offline path decides alone without asking the
            // backend.
            return offlineLogin(id, password);
        }
        // NetUtil answers nothing while this is 1.
        theGlobalParam.setIsNoNetwork(0);
        try {
            // The id is encrypted and hex-encoded; this form is posted as user and saved as
            // mcryptuname.
            String mcrypt_id = MCrypt.bytesToHex(new MCrypt().encrypt(id));
            mDataUtil = DataUtil.getInstance(this);
            String hash = mDataUtil.getHashkey(mcrypt_id);
            if (null == hash || hash.isEmpty()) {
                // No hash key means the backend gave no usable answer, so this is reported as a
                // network error, not a bad id.
                return MSG_NETERROR;
            }
            // The password is sent only as MD5 of the password followed by the key: with key k,
            // password p is posted as the MD5 of pk.
            String md5 = UtilHelper.MD5(password + hash);

            List<NameValuePair> postparams = new ArrayList<NameValuePair>();
            postparams.add(new BasicNameValuePair("user", mcrypt_id));
            postparams.add(new BasicNameValuePair("pwd", md5));
            String localIp = theGlobalParam.getLocalIP();
            if (null == localIp || localIp.equals("NAN") || localIp.equals("-1") || localIp.equals("0.0.0.0")) {
                localIp = theGlobalParam.getNetWorkIP();
            }
            postparams.add(new BasicNameValuePair("ip", localIp));
            String result = mDataUtil.checkUser(postparams);
            Log.i(TAG, "checkUser result:" + result);
            if (null == result || result.isEmpty()) {
                return MSG_NETERROR;
            }
            JSONObject jsonObject = new JSONObject(result);
            // Only Status 0000 with both Dev and Ord at 0 counts as a refused login. Any other
            // answer goes on to read User_id, and a missing User_id throws into the catch as a
            // network error.
            if (jsonObject.getString("Status").equalsIgnoreCase("0000")
                    && jsonObject.getInt("Dev") == 0 && jsonObject.getInt("Ord") == 0) {
                return MSG_IDERROR;
            }
            int userId = jsonObject.getInt("User_id");

            theGlobalParam.setLoginUserId(userId);
            theGlobalParam.setUser(mcrypt_id);
            theGlobalParam.setPwd(password);
            theGlobalParam.setMd5pass(md5);
            theGlobalParam.setFirstStaff(id);
            theGlobalParam.setOnline(true);
            if (!localIp.equals("0.0.0.0")) {
                theGlobalParam.setLocalIP(localIp);
            }
            // The topics carry the backend user id: id 42 gives pos/42 and menu/42.
            theGlobalParam.setMqttClientTopic("pos/" + userId);
            theGlobalParam.setSubscriptionTopic("menu/" + userId);
            DataUtil.setSettingStringValueByKey(this, "username", id);
            DataUtil.setSettingStringValueByKey(this, "pwd", password);
            // Saved for onCreate's automatic login after a restart.
            DataUtil.setSettingStringValueByKey(this, "reloginpwd", password);
            DataUtil.setSettingStringValueByKey(this, "mcryptuname", mcrypt_id);
            DataUtil.setSettingStringValueByKey(this, "md5pwd", md5);
            // Takes the new user into the fetchers' user id.
            mDataUtil = DataUtil.getInstance(this);
            String takeawaykey = mDataUtil.getTakeawayKey(mcrypt_id, md5);
            // A missing takeaway key is saved as an empty string.
            DataUtil.setSettingStringValueByKey(this, "takeawaykey", takeawaykey == null ? "" : takeawaykey);

            // Runs before the next screen is chosen, so the expiry flag is already set when that
            // screen reads it.
            checkExpire(mcrypt_id);

            // Syncs when the tablet has no data or its stored admin row is not this user, as after
            // another user's login.
            if (dbView.getDataint() == 0 || !dbView.hasAdmin(userId)) {
                return MSG_SYNC;
            }
            int localVersion = dbView.getMenuversionNum();
            Menuversion mv = mDataUtil.getMenuversion(localVersion);
            // Example: local version 3 and backend version 5 with auto_update 1 syncs; with
            // auto_update 0 it opens main and flags the menu version dialog. A null answer, or one
            // that is not newer, opens main.
            if (mv != null && mv.getVersion_num() > localVersion) {
                if (mv.getAuto_update() == 1) {
                    return MSG_SYNC;
                }
                theGlobalParam.setMenuversionDialog(true);
            }
            return MSG_MAIN;
        } catch (Exception e) {
            // Any exception, JSON errors included, ends as a network error toast.
            e.printStackTrace();
            return MSG_NETERROR;
        }
    }

    /**
     * Without network the last login's id and password open the stored data; MainActivity then
     * shows NonetworkDialog.
     */
    private int offlineLogin(String id, String password) {
        // Offline login needs the id and password of the last online login plus stored data;
        // anything else is reported as no network.
        if (!id.equals(DataUtil.getSettingStringValueByKey(this, "username"))
                || !password.equals(DataUtil.getSettingStringValueByKey(this, "pwd"))
                || dbView.getDataint() == 0) {
            return MSG_NONETWORK;
        }
        // Sets the no-network flag that the online path clears.
        theGlobalParam.setIsNoNetwork(1);
        // The user id comes from the stored admin row, which the last sync wrote.
        theGlobalParam.setLoginUserId(dbView.getAdminUserId());
        theGlobalParam.setUser(DataUtil.getSettingStringValueByKey(this, "mcryptuname"));
        theGlobalParam.setPwd(password);
        theGlobalParam.setMd5pass(DataUtil.getSettingStringValueByKey(this, "md5pwd"));
        theGlobalParam.setFirstStaff(id);
        return MSG_MAIN;
    }

    /**
     * Same reading of get_expire_ver_1 as ManagerFragment.check_expire; expiration_time is the
     * expiration_date in epoch seconds, for ExpirationNotice's day count.
     */
    private void checkExpire(String user) {
        // Reset first, so a failed or negative check leaves the user marked not expired.
        theGlobalParam.setIs_expire(0);
        theGlobalParam.setExpiration_date("");
        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        try {
            // A missing or malformed answer throws into the catch and keeps those defaults.
            JSONObject jsonObject = new JSONObject(mDataUtil.checkExpire(postparams));
            if (jsonObject.getInt("error_code") == 0 && jsonObject.getInt("is_expire") == 1) {
                theGlobalParam.setIs_expire(1);
                String expiration_date = jsonObject.getString("expiration_date");
                Log.i(TAG, "expiration_date:" + expiration_date);
                theGlobalParam.setExpiration_date(expiration_date);
                // The date is parsed as midnight in the device's default time zone, and the
                // milliseconds are divided by 1000 to give seconds.
                theGlobalParam.setExpiration_time(
                        new SimpleDateFormat("yyyy-MM-dd").parse(expiration_date).getTime() / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
