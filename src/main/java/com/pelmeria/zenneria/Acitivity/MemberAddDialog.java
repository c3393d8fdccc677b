/*
 * Collects a new member's details in a form, checks them and registers the member with a remote
 * server by HTTP POST, then copies the accepted record into the local database. The confirm button
 * copies the form into instance fields and disables itself. It then shows a progress notice and
 * starts postCreateMemberData. That task's background step sends those fields, and its completion
 * step reads the reply's "message" to choose between a local insert or update and one of several
 * notices. A second button passes the form to the socket server from theGlobalParam instead of
 * posting it, and cancel tells that server the entry was dropped.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.UrlUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.branedor.ZenneRiaServer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberAddDialog extends Dialog implements
        android.view.View.OnClickListener {
    private static final String TAG = "MemberAddDialog";
    /**
     * Static, so all instances share one reference; each constructor reassigns it from the
     * application context, which must be a GlobalParam or the cast throws.
     */
    private static GlobalParam theGlobalParam;
    private ImageButton confirmBtn, cancelBtn,customeBtn; // 确认和取消按钮
    private EditText etNumber,etPhone,etEmail,etAddress,etStreet,etArea,etName;
    private RadioGroup rgTitle;
    Context thecontext;
    /**
     * Together with the fields below, this holds the form as read on confirm; the background POST
     * and the reply handler read these fields later, so onClick must assign them before the thread
     * starts.
     */
    private String membership_id;

    private String title;

    private String name;

    private String phone_number;

    private String email;
    private String address_name;

    private DBManager dbmanger;
    private DBView dbview;
    private MainActivity theMainActivity;
    private ZenneRiaServer _soServer;
    /**
     * The one notice dialog being tracked, either the progress notice or a result notice;
     * showNotifyDialog closes the old one before replacing it.
     */
    Dialog notifyDialog;

    private MqttClientUtil mqttClientUtil;
    private DataUtil mDataUtil;

    public MemberAddDialog(Context context) {
        super(context);
        this.thecontext = context;
        dbmanger = DBManager.getInstance(context.getApplicationContext());
        dbview = DBView.getInstance(context);
        theGlobalParam = (GlobalParam) context.getApplicationContext();
    }

    public MemberAddDialog(Context context, int theme) {
        super(context, theme);
        this.thecontext = context;
        dbmanger = DBManager.getInstance(context.getApplicationContext());
        dbview = DBView.getInstance(context);
        theGlobalParam = (GlobalParam) context.getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_newmember2);
        // 取消和确认按钮的监听
        confirmBtn = (ImageButton) findViewById(R.id.d_makesure);
        cancelBtn = (ImageButton) findViewById(R.id.d_cancle);
        customeBtn = (ImageButton) findViewById(R.id.d_custome_input);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        customeBtn.setOnClickListener(this);
        etNumber = (EditText)findViewById(R.id.et_membernumber);
        etPhone = (EditText)findViewById(R.id.et_phone);
        etEmail = (EditText)findViewById(R.id.et_email);
        etName = (EditText)findViewById(R.id.et_name);
        rgTitle = (RadioGroup)findViewById((R.id.radioGroup)) ;
        etAddress = (EditText)findViewById(R.id.et_address);
        etStreet= (EditText)findViewById(R.id.et_street);
        etArea = (EditText)findViewById(R.id.et_area);

        mDataUtil = DataUtil.getInstance(thecontext);
        // The server reference is fetched once here; the custom-input branch fetches it again
        // while it is null.
        this._soServer = this.theGlobalParam.getServer();
        mqttClientUtil = new MqttClientUtil(DBView.getInstance(thecontext.getApplicationContext()),DBManager.getInstance(thecontext.getApplicationContext()),theGlobalParam,theGlobalParam.getApplicationContext());
    }

    /**
     * Shows a long toast centered on screen, with the default offsets halved.
     */
    private void ShowToast(int strid) {
        Toast toast = Toast.makeText(this.thecontext,
                strid,
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                toast.getYOffset() / 2);
        toast.show();
    }

    /**
     * Runs on a plain thread started from onClick; the thread only builds and starts the
     * AsyncTask, so the network work itself happens in doInBackground.
     */
    private Runnable postCreateMemberData = new Runnable() {
        @Override
        public void run() {

            try {
                Log.i("PHPDB", "postCreateMemberData");

                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... unused) {
                        // Credentials come from stored settings, not the form, and go out as the
                        // "user" and "pwd" fields beside the member data.
                        String _md5usr = DataUtil.getSettingStringValueByKey(thecontext,"mcryptuname");
                        String _md5pwd = DataUtil.getSettingStringValueByKey(thecontext,"md5pwd");
                        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
                        postparams.add(new BasicNameValuePair("user", _md5usr));
                        postparams.add(new BasicNameValuePair("pwd", _md5pwd));
                        postparams.add(new BasicNameValuePair("membership_id", membership_id));
                        postparams.add(new BasicNameValuePair("phone", phone_number));
                        postparams.add(new BasicNameValuePair("email", email));
                        postparams.add(new BasicNameValuePair("title", title));
                        postparams.add(new BasicNameValuePair("name",name));
                        postparams.add(new BasicNameValuePair("address",address_name));
                        postparams.add(new BasicNameValuePair("lan", "" + theGlobalParam.getCurlanguage()));
                        // Timestamp taken on the device, formatted with a 24-hour clock and
                        // seconds in the default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        String currentDateandTime = sdf.format(new Date());
                        postparams.add(new BasicNameValuePair("date_time",""+ currentDateandTime));

                        Log.i("PHPDB", "postparams count:" + postparams.size());

                        // Stays empty if anything in the try block fails, so the caller sees the
                        // same empty string for a network error as for an empty body.
                        String strResult = "";
                        try {
                            String url = UrlUtil.getCreateMemberUrl();
                            HttpPost httpRequest = new HttpPost(url);

                            // 1000*12 = 12000 ms, used below as the connect timeout, the read
                            // timeout and the wait for a pooled connection.
                            int timeOuntSecond = 1000*12;           //12 second

                            HttpParams httpParameters = new BasicHttpParams();
                            HttpConnectionParams.setConnectionTimeout(httpParameters,timeOuntSecond);
                            HttpConnectionParams.setSoTimeout(httpParameters,timeOuntSecond);

                            ConnManagerParams.setTimeout(httpParameters, timeOuntSecond);

                            // Post传递参数
                            httpRequest.setEntity(new UrlEncodedFormEntity(postparams, "UTF-8"));

                            // 发送请求并等待响应
                            HttpResponse httpResponse = new DefaultHttpClient(httpParameters)
                                    .execute(httpRequest);

                            // 读返回数据
                            strResult = EntityUtils.toString(httpResponse
                                    .getEntity());

                        } catch (Exception e) {
                            Log.i("PHPDB", "error:" + e.toString());

                            e.printStackTrace();
                        }

                        Log.i("PHPDB", "strResult:" + strResult);
                        return strResult;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        Log.i("PHPDB", " Post result:" + result.toString());
                        // Re-enabled before any checks, so every outcome, failure included, lets
                        // the user submit again.
                        confirmBtn.setEnabled(true);

                        // An empty reply shows the failure toast and closes the progress notice,
                        // but leaves the form open with its input intact.
                        if (result == null || result.isEmpty()) {
                            ShowToast(R.string.toast_member_create_failed);
                            if (notifyDialog != null)
                                notifyDialog.dismiss();
                            return;

                        }

                        // The reply must be a JSON object with a "message" string. A parse error
                        // or a missing key shows a failure message, and this dialog stays open.
                        JSONObject jo;
                        try {
                            jo = new JSONObject(result);
                            // The progress notice closes only once the reply parses; on a parse
                            // error showNotifyDialog in the catch block replaces it instead.
                            if(notifyDialog != null)
                            {
                                notifyDialog.dismiss();
                            }
                            if (jo.getString("message").equals("success")) {
                                //判断是否存在，存在则更新，不存在则插入
                                String queryid = dbview.GetMemberExist(membership_id,phone_number);
                                Log.i("MemberAddDialog", "queryid::" + queryid);
                                if (queryid.isEmpty()) {
                                    dbmanger.addMember(membership_id, theGlobalParam.getLoginUserId(),
                                            phone_number, email, title,
                                            name,
                                            address_name, "", "");
                                }else
                                {
                                    dbmanger.updatMember(membership_id, theGlobalParam.getLoginUserId(),
                                            phone_number, email, title,
                                            name,
                                            address_name, "", "");
                                }
                                // The success notice is its own Dialog, so it stays on screen
                                // after dismiss() below closes the form.
                                showNotifyDialog(""+thecontext.getString(R.string.toast_member_create_successful), true);

                                dismiss();
                            }  else if (jo.getString("message").equals("exists")) {
                                // "exists" and "exists_email" leave the form open so the user can
                                // change the number or email and confirm again.
                                showNotifyDialog(""+thecontext.getString(R.string.toast_memberid_exist), true);
                            } else if (jo.getString("message").equals("exists_email")) {
                                showNotifyDialog(""+thecontext.getString(R.string.toast_memberemail_exist), true);
                            } else{
                                // Any other message gets the generic failure notice, and the form
                                // stays open.
                                showNotifyDialog(""+thecontext.getString(R.string.toast_create_member_account_failed), true);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            showNotifyDialog(""+thecontext.getString(R.string.toast_create_member_account_failed), true);
                        }
                    }
                }.execute();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure:
                Log.i("MemberAddDialog", "onClick:d_makesure");
                membership_id = etNumber.getText().toString();
                phone_number = etPhone.getText().toString();
                email = etEmail.getText().toString();
                // A format rejected by GlobalParam stops the confirm before any other field is
                // read or anything is sent.
                if(theGlobalParam.emailValidation(email) == false)
                {
                    Log.i("PHPDB", "電子郵件格式不對");
                    ShowToast(R.string.toast_member_email_cannot_be_error);
                    return;
                }
                // Title defaults to "Ms." and becomes "Mr." only when rbtnMale is checked; any
                // other choice, or none, keeps "Ms.".
                title = "Ms.";
                if(rgTitle.getCheckedRadioButtonId() == R.id.rbtnMale)
                    title = "Mr.";
                name = etName.getText().toString();
                address_name = etAddress.getText().toString();
                String _street = etStreet.getText().toString();
                String _area = etArea.getText().toString();
                if (email.trim().isEmpty()) {
                    ShowToast(R.string.toast_member_email_cannot_be_empty);
                    return;
                }
                if (title.trim().isEmpty()) {
                    ShowToast(R.string.toast_member_title_cannot_be_empty);
                    return;
                }
                if (name.trim().isEmpty()) {
                    ShowToast(R.string.toast_member_name_cannot_be_empty);
                    return;
                }
                // Stays disabled until onPostExecute turns it back on, so repeated taps cannot
                // start a second post while one is pending.
                confirmBtn.setEnabled(false);
                Log.i("PHPDB", "开启正在提交的dialog");
                // A progress notice with no OK button, so the user cannot close it; the reply
                // handler closes or replaces it.
                showNotifyDialog(""+thecontext.getString(R.string.toast_member_posting), false);

                new Thread(postCreateMemberData).start();
                break;
            case R.id.d_cancle:
                Log.i("MemberAddDialog", "onClick:d_cancle");
                // Cancel tells the socket server, if one was obtained, before closing.
                if (_soServer != null)
                    _soServer.sendDisplayMemberAddCancel();
                dismiss();
                break;
            case R.id.d_custome_input:
                Log.i("MemberAddDialog", "onClick:d_custome_input");
                // Up to three attempts: a null server is fetched again from theGlobalParam and the
                // loop repeats. For example, null on try 0 and present on try 1 sends on the
                // second pass. If all three find null, nothing is sent and no toast appears.
                int retry = 0;
                while(retry < 3) {
                    Log.i("PHPDB", "code:040,try times:" + retry);
                    if (_soServer != null) {
                        // The membership id is not part of this message; the other fields are read
                        // fresh from the form and overwrite any values stored at confirm.
                        phone_number = etPhone.getText().toString();
                        email = etEmail.getText().toString();
                        title = "Ms.";
                        if (rgTitle.getCheckedRadioButtonId() == R.id.rbtnMale)
                            title = "Mr.";
                        name = etName.getText().toString();
                        address_name = etAddress.getText().toString();
                        if(phone_number == null) phone_number = "";
                        if(email == null) email = "";
                        if(title == null) title = "";
                        if(name == null) name = "";
                        if(address_name == null) address_name = "";
                        // Sent with an empty string and 1 as the last two arguments; the form
                        // stays open after the toast.
                        _soServer.sendDisplayMemberAdd(phone_number, email, title, name, address_name,"",1);
                        ShowToast(R.string.member_query_custominputdialog);
                        return;
                    } else {
                        retry++;
                        Log.i("PHPDB", "重新啟動socket server:040");
                        _soServer = theGlobalParam.getServer();
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Shows msg in a MyDialog-styled notice; hasBtn false hides OK and makes it a progress notice
     * that only code can close. An empty msg keeps the layout's own title text.
     */
    public void showNotifyDialog(String msg,boolean hasBtn){
        Log.i("MemberAddDialog", "顯示已經成功輸入資料的提示窗口");
        // Only one notice is kept at a time; the old one is closed before the field is
        // overwritten, or it would stay on screen with nothing referring to it.
        if(notifyDialog != null)
        {
            Log.i("MemberAddDialog", "如果dialog存在，先关掉。");
            notifyDialog.dismiss();
        }

        notifyDialog = new Dialog(thecontext, R.style.MyDialog);
        notifyDialog.setContentView(R.layout.dialog_meminput_success);

        TextView d_title = (TextView) notifyDialog.findViewById(R.id.title);
        if(msg.isEmpty() == false)
            d_title.setText(""+msg);
        ImageButton btnOK = (ImageButton) notifyDialog.findViewById(R.id.d_makesure);
        if(hasBtn == false)
            btnOK.setVisibility(View.GONE);
        else
            btnOK.setVisibility(View.VISIBLE);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("MemberAddDialog", "onClick:notifyDialog->btnOK");
                Log.i("MemberAddDialog", "關閉窗口。");
                // Closes the notice through the field, which at that point holds this notice,
                // since any older one was closed when it was replaced.
                notifyDialog.dismiss();

            }
        });
        notifyDialog.show();
    }

    @Override
    public void dismiss() {
        // Hides the soft keyboard for the focused view before closing, so it does not stay over
        // the screen beneath; with nothing focused, only the dialog closes.
        InputMethodManager mInputMethodManager = (InputMethodManager)thecontext. getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null)
            mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        super.dismiss();
    }
}
