/*
 * Lets the user pick a date, fetches that day's drawer records from the server in the background,
 * and opens DailyDrawerDetailDialog with the reply. onCreate reads the login user and MD5 password
 * from GlobalParam and keeps startDateT in step with the DatePicker. Confirm runs getDailyDrawer,
 * whose AsyncTask checks the JSON reply and posts the outcome to the handler. Message 0 closes
 * this dialog and opens the detail view with the data and date. Message 1 shows a failure toast
 * and leaves this dialog open.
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.util.DataUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyDrawerDialog extends Dialog implements android.view.View.OnClickListener {
    private static final String TAG = "DailyDrawerDialog";
    private GlobalParam theGlobalParam;
    private DataUtil thedatautil;
    /**
     * Read once in onCreate and reused for every query made from this dialog.
     */
    String user, pwd;

    // 定义当前日期
    int curYear, curMonth, curDay;
    /**
     * The month is zero-based, as in Calendar and DatePicker, and gets its +1 only when formatted
     * into startDateT.
     */
    DatePicker datePickerStart = null;
    Context context;
    private ImageButton confirmBtn;
    private ImageButton cancleBtn;
    private String startDateT;

    public DailyDrawerDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DailyDrawerDialog(Context context, int theme){
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dailydrawer);

        thedatautil = DataUtil.getInstance(context.getApplicationContext());
        theGlobalParam = (GlobalParam)context.getApplicationContext();
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        user = theGlobalParam.getUser_2();
        pwd = theGlobalParam.getMd5pass();

        datePickerStart = (DatePicker) findViewById(R.id.datePickerS);
        datePickerStart.setCalendarViewShown(false); //隐藏日历

        Calendar calendar = Calendar.getInstance();
        curYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH);
        curDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, 1); //设置为第二天
        // No zero padding is added, so curMonth 2 and curDay 5 give a string ending in "-3-5".
        startDateT = curYear + "-" + (curMonth + 1) + "-" + curDay;
        Log.i(TAG, "startDateT:" + startDateT);

        // 设置监听数据变化
        datePickerStart.init(curYear, curMonth, curDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                curYear = year;
                curMonth = monthOfYear;
                curDay = dayOfMonth;

                startDateT = curYear + "-" + (curMonth + 1) + "-" + curDay;
                Log.i(TAG, "startDateT changed:" + startDateT);
            }
        });

        confirmBtn = (ImageButton)findViewById(R.id.d_confirmbtn);
        cancleBtn = (ImageButton)findViewById(R.id.d_canclebtn);
        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_canclebtn:
                Log.i(TAG, "onClick:d_canclebtn");
                dismiss();
                break;
            case R.id.d_confirmbtn:
                Log.i(TAG, "onClick:d_confirmbtn");
                // Confirm does not close the dialog here; it closes only when the handler gets a
                // successful result.
                getDailyDrawer();
                break;
        }
    }

    public void getDailyDrawer(){
        Log.i(TAG, "uploadDailyDrawer:user:" + user + ";date_time:" + startDateT);

        // 这里需要一个final的变量，保证数据在线程前面定下来
        final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        postparams.add(new BasicNameValuePair("pwd", pwd));
        postparams.add(new BasicNameValuePair("date_time", startDateT));
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the UI thread. A null or empty result makes onPostExecute return
                // without any toast.
                String result = thedatautil.getDailyDrawer(postparams);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                Log.i("====返回数据====", String.valueOf(result));
                if(null == result || result.isEmpty()) {
                    Log.i(TAG, "null == result || result.isEmpty()");
                    return;
                }
                JSONObject jo;
                try {
                    jo = new JSONObject(result);
                    Log.i(TAG, "POST result::" + jo.toString());

                    // "size" is checked before "error_msg", so zero items always gives the no-data
                    // toast whatever the status. A missing key throws JSONException, which is
                    // reported as a failure.
                    int itemSize = jo.getInt("size");
                    Log.i(TAG, "itemSize:" + itemSize);
                    if(0 == itemSize ) {
                        toastMessage(R.string.daily_drawer_not_data);
                        return;
                    }

                    // Only the exact text "Successes." counts as success. The data field is passed
                    // on as a raw JSON string for the detail dialog to parse.
                    if(jo.getString("error_msg").equals("Successes.")) {
                        String data = jo.getString("data");
                        Log.i(TAG, "data:"+ data );
                        Message msg = new Message();
                        msg.what = 0;
                        Bundle bnd = new Bundle();
                        bnd.putString("data", data);
                        msg.setData(bnd);
                        handler.sendMessage(msg);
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
        }.execute();
    }

    /**
     * Created along with the dialog and bound to the Looper of the thread that builds it.
     * onPostExecute already runs on the UI thread, so these messages only move the work to a later
     * pass of the loop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    dismiss();
                    String data = msg.getData().getString("data");
                    Log.i(TAG, "data2:" + data);
                    // Built from this dialog's context, so it can still be shown after this one is
                    // dismissed. startDateT carries the chosen date into its title.
                    DailyDrawerDetailDialog DailyDrawerDetailDialog = new DailyDrawerDetailDialog(context, R.style.MyDialog, data, startDateT);
                    DailyDrawerDetailDialog.show();
                    break;
                case 1:
                    // 失败
                    toastMessage(R.string.daily_drawer_query_failed);
                    break;
            }
        }
    };

    private void toastMessage(int resid){
        Toast toast = Toast.makeText(context, resid, Toast.LENGTH_SHORT);
        // Centres the toast and halves its default offsets.
        toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
        toast.show();
    }
}
