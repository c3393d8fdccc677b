/*
 * Records a clock-in or a clock-out for the staff member given to the constructor. Each button
 * stores a local row holding the staff's user id, name and id, the direction "in" or "out", and
 * the current time. It then asks GlobalParam to upload under the "postStaffclock" key and closes
 * the dialog. The staff member must come from the three-argument constructor; the one-argument
 * constructor leaves it null, and the click handler dereferences it.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.zenneria.model.Staff;
import com.zenneria.model.StaffClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockInOutDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "ClockInOutDialog";

    private DataUtil mDataUtil;
    private ImageButton ClockinBtn, ClockoutBtn;
    private GlobalParam theGlobalParam;

    private DBManager dbManager;
    private DBView dbView;
    List<StaffClock> lsStaffclock;
    private Context context;
    /**
     * Must not be null by the time a button is clicked, because both branches read its user id,
     * name and id.
     */
    private Staff curstaff;

    public ClockInOutDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ClockInOutDialog(Context context, int theme, Staff staff) {
        super(context, theme);
        this.context = context;
        this.curstaff = staff;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clock);
        theGlobalParam = ((GlobalParam) context.getApplicationContext());

        dbManager = DBManager.getInstance(context);
        dbView = DBView.getInstance(context);
        mDataUtil = DataUtil.getInstance(context);

        ClockinBtn = (ImageButton) findViewById(R.id.btnClockIn);
        ClockoutBtn = (ImageButton) findViewById(R.id.btnClockOut);

        ClockinBtn.setOnClickListener(this);
        ClockoutBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The timestamp is taken once per click, before the branch, so both directions use the
        // same "yyyy-MM-dd HH:mm:ss" text. SimpleDateFormat formats it in the device's default
        // time zone.
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime = sdf.format(curDate);

        switch (v.getId()) {
            case R.id.btnClockIn:
                Log.i(TAG, "onClick:btnClockIn");

                // Writes the local record first and requests the upload after it, in that order,
                // so the upload call comes after the row exists.
                dbManager.addStaffClock(curstaff.getUserid(), curstaff.getUsername(), curstaff.getId(), "in".toString(), datetime);
                Log.i(TAG, "dbManager.addStaffClock in "+curstaff.getUsername());
                // The upload is handed to the shared GlobalParam object under the "postStaffclock"
                // key, and then the dialog is dismissed.
                theGlobalParam.uploadOrder2(context, "postStaffclock");
                dismiss();
                break;
            case R.id.btnClockOut:
                Log.i(TAG, "onClick:btnClockOut");

                // Same steps as clock-in, with only the direction value changed to "out".
                dbManager.addStaffClock(curstaff.getUserid(), curstaff.getUsername(), curstaff.getId(), "out".toString(), datetime);
                Log.i(TAG, "dbManager.addStaffClock out "+curstaff.getUsername());

                theGlobalParam.uploadOrder2(context, "postStaffclock");
                dismiss();
                break;
        }
    }


    private void postStaffclock(){
        lsStaffclock=dbView.queryStaffClock();
        if(lsStaffclock.size()==0){
            Log.i(TAG,"考勤记录为空，无需上传");
            return;
        }
        String staffclockToStr = "";
        for (StaffClock attence : lsStaffclock) {
            staffclockToStr += ",{" +
                    "\"user_id\":\"" + attence.getUserid() + "\"," +
                    "\"date_time\":\"" + attence.getDatetime() + "\"," +
                    "\"staff_name\":\"" + attence.getStaffname() + "\"," +
                    "\"staff_id\":\"" + attence.getStaffid() + "\"," +
                    "\"status\":\"" + attence.getStatus() + "\"}";
        }
        staffclockToStr = "[" + staffclockToStr.substring(1) + "]";
        String user = DataUtil.getSettingStringValueByKey(context, "mcryptuname");
        String pwd = DataUtil.getSettingStringValueByKey(context, "md5pwd");
        Log.i(TAG,"staffclockToStr::"+staffclockToStr);
        Log.i(TAG, "user=" + user);
        final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        postparams.add(new BasicNameValuePair("pwd", pwd));
        postparams.add(new BasicNameValuePair("data", staffclockToStr));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return mDataUtil.PostStaffClock(postparams);
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i("PHPDB", "服务器返回的数据：" + result);
                if (null == result || result.isEmpty()) {
                    Log.i("PHPDB", "上传Staffclock数据:null == result || result.isEmpty()");
                    return;
                }
                try {
                    JSONObject json2 = new JSONObject(result);
                    String error_msg = json2.getString("error_msg");
                    if(error_msg.equals("Successes.")){
                        Log.i(TAG, "上传Staffclock数据成功");
                        for (StaffClock attence : lsStaffclock) {
                            dbManager.deleteStaffClock(attence.getId());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
}
