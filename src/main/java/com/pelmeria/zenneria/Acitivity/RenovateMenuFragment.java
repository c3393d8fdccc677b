/*
 * Asks for a password and checks it against the server before opening a RenovateDialog. A click on
 * the OK button starts checkUserPassword, which checks the network on a worker thread and encrypts
 * the stored username. It then hands off to loadHashKey on the main thread. loadHashKey fetches a
 * per-user key and hashes the typed password with it, and checkIdAndPassword posts user, hash and
 * IP to the server. Each outcome reaches the UI through the handler: code 0 for network or server
 * errors, 1 for a rejected login, 2 for success. password_str, mDataUtil and serverurl are shared
 * across these steps.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MCrypt;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RenovateMenuFragment  extends Fragment {
    private Context context;
    private String TAG = "RenovateMenuFragment";
    private EditText pinEt;
    private ImageButton okBtn;
    /**
     * Passed unchanged to RenovateDialog on success; nothing in this class assigns it, so it keeps
     * the int default of 0.
     */
    private int type;
    /**
     * Raw text typed by the user, set on each click and read later, after the async steps finish,
     * for hashing and for saving on success.
     */
    String password_str = "";
    MCrypt crypt = new MCrypt();
    DataUtil mDataUtil;
    private GlobalParam theGlobalParam;
    /**
     * Starts from the "zenneria.root" system property with a fixed fallback; checkUserPassword
     * replaces it for dev users.
     */
    private String serverurl = System.getProperty("zenneria.root", "http://api.vendor.example/");


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Centers a short toast at half the default offsets; id must be a string resource.
     */
    private void ShowToast(int id) {
        Toast myToast = Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT);
        myToast.setGravity(Gravity.CENTER, myToast.getXOffset()/2, myToast.getYOffset()/2);
        myToast.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        View view = inflater.inflate(R.layout.fragment_renovatemenu, container,
                false);
        context = getActivity().getApplicationContext();
        // The application object must be a GlobalParam, or this cast throws ClassCastException.
        theGlobalParam = (GlobalParam) context;

        pinEt = (EditText) view.findViewById(R.id.password_et);

        okBtn = (ImageButton) view.findViewById(R.id.okbtn);

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:okbtn");
                    // The blank test trims, but the stored password below does not, so "  ab " is
                    // hashed with its spaces.
                    if (pinEt.getText().toString().trim().equals(""))
                        ShowToast(R.string.toast_protectuipwd_inputpwd);
                    else {
                        password_str = pinEt.getText().toString();
                        checkUserPassword();
                    }
            }
        });

        return view;
    }


    /**
     * Created as a field, so it binds to the thread that builds the fragment, and handleMessage
     * updates views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast myToast = Toast.makeText(context, context.getString(R.string.toast_logindialog_interneterror), Toast.LENGTH_SHORT);
                    myToast.setGravity(Gravity.CENTER, myToast.getXOffset()/2, myToast.getYOffset()/2);
                    myToast.show();
                    break;
                case 1:
                    myToast = Toast.makeText(context, context.getString(R.string.toast_logindialog_idorpassword_error), Toast.LENGTH_SHORT);
                    myToast.setGravity(Gravity.CENTER, myToast.getXOffset()/2, myToast.getYOffset()/2);
                    myToast.show();
                    break;
                case 2:

                    RenovateDialog mDialog = new RenovateDialog(getActivity(),R.style.MyDialog,type);
                    mDialog.show();

                    break;
            }
        }
    };

    /**
     * Runs the network probe and username encryption off the UI thread, then continues the chain
     * in loadHashKey.
     */
    public void checkUserPassword() {
        Log.i(TAG, "checkUserPassword:");
        mDataUtil = DataUtil.getInstance(context);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For dev users this also overwrites the global UrlUtil.ROOT, so other code
                    // reading it sees the debug URL.
                    if (theGlobalParam.isDevUser()) {
                        serverurl = theGlobalParam
                                .getDebugApiUrl("http://dev.work.vendor.example/api/");
                        Log.i("PHPDB", "debug url1:" + serverurl);
                        UrlUtil.ROOT = serverurl;
                    }
                    Log.i("PHPDB", "serverurl:" + serverurl);

                    try {
                        // An unreachable server sends code 0 and stops the chain.
                        if (UtilHelper.isOpenNetwork(serverurl)) {

                            String id = DataUtil.getSettingStringValueByKey(
                                    context, "username");

                            Log.i(TAG, "username:" + id);
                            // The username saved under "username" is encrypted and hex-encoded;
                            // this hex string is what the server receives as "user".
                            final String mcrypt_id = MCrypt.bytesToHex(crypt.encrypt(id));
                            // AsyncTask should be started from the main thread, so loadHashKey is
                            // posted to the handler and not called from this worker thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadHashKey(mcrypt_id);
                                }
                            });
                        } else {

                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }


                } catch (Exception e) {
                    // This outer catch only logs and sends no message, so the user gets no
                    // feedback for errors caught here.
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }
    /**
     * A null or empty key sends code 0; otherwise the hash of the password plus the key goes on to
     * checkIdAndPassword with the same encrypted id.
     */
    private void loadHashKey(final String id) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return mDataUtil.getHashkey(id);
            }

            @Override
            protected void onPostExecute(String result) {
                if (null == result || result.isEmpty()) {
                    handler.sendEmptyMessage(0);
                } else {
                    Log.i("PHPDB", "result:" + result);
                    // The key is appended before hashing, so password "1234" with key "abc" hashes
                    // "1234abc".
                    String password = UtilHelper.MD5(password_str
                            + result);
                    Log.i("----加密后id---",id);
                    checkIdAndPassword(id,password);

                }
            }
        }.execute();
    }

    /**
     * Builds the login form, with IP fallback, and sends it on a background task; the result picks
     * handler code 0, 1 or 2.
     */
    public void checkIdAndPassword(String user, String str_password) {
        final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        postparams.add(new BasicNameValuePair("pwd", str_password));
        String localIp = theGlobalParam.getLocalIP();
        Log.i(TAG, "localIp:" + localIp);
        if (null == localIp)
            localIp = "NAN";
        if (localIp.equals("NAN") || localIp.equals("-1")
                || localIp.equals("0.0.0.0")) {
            localIp = theGlobalParam.getNetWorkIP();
            Log.i(TAG, "localIp get again:" + localIp);
        }

        postparams.add(new BasicNameValuePair("ip", localIp));
        Log.i("PHPDB", "checkIdAndPassword" + " params: user=" + user + ", ip=" + localIp);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return mDataUtil.checkUser(postparams);
            }

            @Override
            protected void onPostExecute(String result) {
                if (null == result || result.isEmpty()) {
                    handler.sendEmptyMessage(0);
                } else {
                    Log.i(TAG, "checkUser result:" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // Status "0000" (any case) together with Dev and Ord both 0 is the
                        // rejected case: code 1 and the field is cleared.
                        if (jsonObject.getString("Status").equalsIgnoreCase("0000") &&
                                (jsonObject.getInt("Dev") == 0) && (jsonObject.getInt("Ord") == 0)) {
                            handler.sendEmptyMessage(1);
                            // 清空
                            pinEt.setText("");
                        } else {

                            // The success path stores the user id, saves the raw password as
                            // "reloginpwd" and the hash as "md5pwd", then sends code 2 to open the
                            // dialog.
                            theGlobalParam
                                    .setLoginUserId(jsonObject.getInt("User_id"));
                            DataUtil.setSettingStringValueByKey(context,
                                    "reloginpwd", password_str);
                            theGlobalParam.setPwd(password_str);
                            theGlobalParam.setMd5pass(str_password);
                            DataUtil.setSettingStringValueByKey(context,
                                    "md5pwd", str_password);

                            handler.sendEmptyMessage(2);
                        }


                    } catch (Exception e) {
                        // A parse failure or a missing key such as "User_id" reports as code 0.
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }

                }

            }
        }.execute();

    }
}
