/*
 * Takes an email or membership number, posts it with stored account settings to a member lookup on
 * a background task, and acts on the reply according to actionType. On a success reply the member
 * JSON becomes a Crm and the dialog is dismissed. Then actionType 1 opens a MemberDetailDialog, 2
 * writes the membership id onto the order held in orderId and shows a notice, and 3 hands the id
 * to the owning OrderFragmentActivity. The custom-input button instead asks the server object from
 * the application's GlobalParam to show a member dialog for the same actionType.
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
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.zenneria.model.Crm;

import java.util.ArrayList;
import java.util.List;

import net.branedor.ZenneRiaServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberQueryDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "MemberQueryDialog";
    private ImageButton confirmBtn, cancelBtn, customeBtn;
    Context thecontext;
    private DBView dbview;
    private DBManager dbmanger;
    private OrderFragmentActivity tmpActivity;
    /**
     * Static, so every instance shares the GlobalParam set by the most recently constructed
     * dialog; it supplies the server object used by the custom-input button.
     */
    private static GlobalParam theGlobalParam;

    private DataUtil mDataUtil;
    private EditText etEmail, etNumber;

    private String emailStr, membership_idStr;
    private String orderId = ""; //点击记录积分/使用积分时，保存是哪一笔订单，默认是空
    /**
     * Constructors that take an actionType raise values below 1 to 1, so 0 or -2 becomes 1, and
     * keep higher values as given; only 1, 2 and 3 have handling after a successful lookup.
     */
    private int actionType; //1是查询会员，2是记录积分，3是使用积分
    Dialog notifyDialog;

    /**
     * Read from GlobalParam in onCreate, and read again by the custom-input retry loop while it is
     * null.
     */
    ZenneRiaServer _soServer = null;

    /**
     * No actionType is given here, so actionType keeps its default of 0 and orderId stays empty.
     */
    public
    MemberQueryDialog(Context context) {
        super(context);
        thecontext = context;
        dbmanger = DBManager.getInstance(context.getApplicationContext());
        theGlobalParam = (GlobalParam) context.getApplicationContext();
    }

    /**
     * Query-only form: it stores no order id and no owning activity, so the actionType 3 branch,
     * which calls tmpActivity, needs the four-argument constructor.
     */
    public
    MemberQueryDialog(Context context, int theme, int actionType) {
        super(context, theme);
        this.thecontext = context;
        dbmanger = DBManager.getInstance(context.getApplicationContext());
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        if (actionType < 1) {
            this.actionType = 1;
        } else {
            this.actionType = actionType;
        }
    }

    /**
     * The context is cast to OrderFragmentActivity here, so any other kind of context throws
     * ClassCastException at construction; that activity later receives the membership id when
     * actionType is 3.
     */
    public
    MemberQueryDialog(Context context, int theme, int actionType, String orderId) {
        super(context, theme);
        this.thecontext = context;
        dbmanger = DBManager.getInstance(context.getApplicationContext());
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        this.tmpActivity = (OrderFragmentActivity) context;
        Log.i("MemberQueryDialog", "actionType:" + actionType);
        if (actionType < 1) {
            this.actionType = 1;
        } else {
            this.actionType = actionType;
        }
        this.orderId = orderId;
    }

    /**
     * Views are looked up only after setContentView inflates the layout; the server fetched here
     * may still be null, and the custom-input retry covers that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_querymember);
        mDataUtil = DataUtil.getInstance(thecontext);

        confirmBtn = (ImageButton) findViewById(R.id.d_makesure);
        cancelBtn = (ImageButton) findViewById(R.id.d_cancle);
        customeBtn = (ImageButton) findViewById(R.id.d_custome_input);
        etEmail = (EditText) findViewById(R.id.et_email);
        etNumber = (EditText) findViewById(R.id.et_membernumber);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        customeBtn.setOnClickListener(this);
        _soServer = theGlobalParam.getServer();
    }

    /**
     * Shows a long toast centred on screen, with the toast's default offsets halved.
     */
    private void
    ShowToast(int strid) {
        Toast toast = Toast.makeText(thecontext, strid, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure:
                Log.i(TAG, "onClick:d_makesure");
                //先抓取editText中的emil或是电话号码
                emailStr = etEmail.getText().toString().trim();
                membership_idStr = etNumber.getText().toString().trim();
                Log.i("PHPDB", "emailStr:" + emailStr + ";membership_id:" + membership_idStr);

                // At least one field must be filled: with both blank, a prompt toast appears and
                // nothing is sent. Either value alone is enough, so an email with an empty number
                // still posts, with membership_id sent as an empty string.
                if (emailStr.isEmpty() && membership_idStr.isEmpty()) {
                    ShowToast(R.string.member_query_title);
                } else {
                    getMemberDetail(emailStr, membership_idStr);
                }
                break;
            case R.id.d_cancle:
                Log.i(TAG, "onClick:d_cancle");
                dismiss();
                break;
            case R.id.d_custome_input:
                Log.i(TAG, "onClick:d_custome_input");

                // Up to three checks. When the server is present, the display request goes out at
                // once and the loop ends. Otherwise the server is re-read from GlobalParam for the
                // next pass, and a server returned by the last re-read is kept for the next click.
                // If all three checks see null, no toast is shown.
                for (int i = 0; i < 3; i++) //需嘗試三次
                {
                    Log.i("PHPDB", "code:036,try times:" + i);
                    if (_soServer != null) {
                        _soServer.sendDisplayMemberDialog(actionType);
                        ShowToast(R.string.member_query_custominputdialog);
                        break;
                    }
                    Log.i("PHPDB", "重新啟動socket server:036");
                    _soServer = theGlobalParam.getServer();
                }
                break;
            default:
                break;
        }
    }

    //获取会员数据
    public void getMemberDetail(String emailStr, String membership_idStr) {
        // Both credentials come from stored settings and are sent with the two search fields as
        // form pairs. The order user, pwd, email, membership_id matters because the background log
        // prints subList(2, 4), which holds only the email and membership id.
        String md5user = DataUtil.getSettingStringValueByKey(thecontext, "mcryptuname");
        String md5pwd = DataUtil.getSettingStringValueByKey(thecontext, "md5pwd");

        final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", md5user));
        postparams.add(new BasicNameValuePair("pwd", md5pwd));
        postparams.add(new BasicNameValuePair("email", emailStr));
        postparams.add(new BasicNameValuePair("membership_id", membership_idStr));

        //启动线程
        AsyncTask<Void, Void, String> startImageTask = new AsyncTask<Void, Void, String>() {
            // The post runs off the main thread; onPostExecute then runs on the main thread, where
            // dismissing and showing dialogs is allowed.
            @Override
            protected String doInBackground(Void... parmas) {
                Log.i("PHPDB", "postparams:" + postparams.subList(2, 4).toString());
                return mDataUtil.postQueryMemberDetail(postparams);
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i("PHPDB", "HTTP POST RESULT:" + result);
                // A null or empty reply is only logged, and the dialog stays open with no message.
                if (null == result || result.isEmpty()) {
                    Log.i("PHPDB", "服務器返回的結果為空。");

                } else {
                    JSONObject jo;
                    try {
                        jo = new JSONObject(result);
                        // The reply's message field picks the path: success carries a data object,
                        // empty means no matching member and shows a toast, and any other value is
                        // only logged. A missing key or a wrong type raises JSONException, which
                        // is printed; since it is raised before the dismiss below, the dialog
                        // stays open.
                        if (jo.getString("message").equals("success")) {
                            Log.i("PHPDB", "DATA:" + jo.getJSONObject("data").toString());

                            JSONObject data = jo.getJSONObject("data");
                            // Fields are copied one by one from data; getInt needs crm_id and
                            // user_id to be numeric, while point is kept as a string.
                            Crm crmData = new Crm();
                            crmData.setId(data.getInt("crm_id"));
                            crmData.setUser_id(data.getInt("user_id"));
                            crmData.setMembership_id(data.getString("membership_id"));
                            crmData.setPhone_number(data.getString("phone_number"));
                            crmData.setEmail(data.getString("email"));
                            crmData.setName(data.getString("name"));
                            crmData.setTitle(data.getString("title"));
                            crmData.setAddress_name(data.getString("address"));
                            crmData.setPoint(data.getString("point"));
                            Log.i("PHPDB", "email:" + crmData.getEmail());

                            //然后关闭当前对话框，并且显示其他会员信息给用户确认。
                            MemberQueryDialog.this.dismiss();
                            String customeName = crmData.getName();
                            if (null != customeName && !customeName.isEmpty()) {
                                String notifyStr = customeName + thecontext.getString(R.string.memberinput_success);
                            }
                            // The branches are separate ifs, but each matches a single value, so
                            // at most one runs.
                            if (actionType == 1) {
                                MemberDetailDialog detailDialog = new MemberDetailDialog(thecontext, R.style.MyDialog, crmData);
                                detailDialog.show();
                            }
                            // Record points: DBManager stores this membership id against the order
                            // chosen when the dialog was opened, and a confirmation dialog
                            // follows.
                            if (actionType == 2) {
                                Log.i(TAG, "接收到的訂單ID：" + orderId);
                                dbmanger.updateOrderPay_memebership_id(orderId, crmData.getMembership_id());
                                Log.i(TAG, "記錄積分成功,membership_id:" + crmData.getMembership_id());
                                showNotifyDialog(thecontext.getString(R.string.member_query_recordcoupon_successful));
                            }
                            // Use points: passes the membership id to the owning activity, which
                            // only the four-argument constructor sets.
                            if (actionType == 3) {
                                Log.i(TAG, "使用積分成功,membership_id:" + crmData.getMembership_id());
                                tmpActivity.SetMemberId(crmData.getMembership_id());
                                MemberQueryDialog.this.dismiss();
                            }
                        } else if (jo.getString("message").equals("empty")) {
                            Log.i("PHPDB", "沒有查詢到該用戶登記的資料");
                            ShowToast(R.string.member_query_customempty);
                        } else {
                            Log.i("PHPDB", "解析結果錯誤。");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        startImageTask.execute();
    }

    /**
     * Builds a new dialog on each call and replaces the notifyDialog reference. msg must not be
     * null; an empty msg keeps the layout's own title text, and the OK button only dismisses this
     * notice.
     */
    public void showNotifyDialog(String msg) {
        Log.i(TAG, "顯示已經成功輸入資料的提示窗口");
        notifyDialog = new Dialog(thecontext, R.style.MyDialog);
        notifyDialog.setContentView(R.layout.dialog_meminput_success);
        TextView d_title = (TextView) notifyDialog.findViewById(R.id.title);
        if (!msg.isEmpty()) {
            d_title.setText(msg);
        }

        ImageButton btnOK = (ImageButton) notifyDialog.findViewById(R.id.d_makesure);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("MemberQueryDialog", "onClick:showNotifyDialog:btnOK");
                Log.i("MemberQueryDialog", "關閉窗口。");
                notifyDialog.dismiss();
            }
        });

        notifyDialog.show();
    }

    //强制关闭时，让虚拟键盘收回
    @Override
    public void dismiss() {
        InputMethodManager mInputMethodManager = (InputMethodManager) thecontext.getSystemService(Context.INPUT_METHOD_SERVICE); //收回虚拟键盘
        // The keyboard is hidden only when a view in this dialog holds focus. It is done before
        // super.dismiss() so that the window whose token is passed still exists.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        super.dismiss();
    }
}
