/*
 * Converts member points into money off the bill. onCreate loads the point balance and conversion
 * rate on a worker thread, and the handler shows the balance and the largest amount it covers. The
 * confirm click checks the typed amount against the remaining bill and that maximum. It then calls
 * SetMemberPoint on the hosting OrderFragmentActivity with the amount and the points spent.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.util.DataUtil;

import java.math.BigDecimal;

public class ScoreToMoneyDialog extends Dialog implements View.OnClickListener {
    Context context;
    private OrderFragmentActivity tmpActivity;
    private static final String TAG = "ScoreToMoneyDialog";
    private ImageButton confirmB,cancleBtn;
    private TextView tvmypoint,tvmaxmoney;
    /**
     * Points per unit of money: 1 until the worker thread overwrites it with the server value, and
     * read on confirm to compute points spent.
     */
    private int rate = 1;
    private String mymemberid;
    /**
     * Remaining amount to pay, compared only through its intValue.
     */
    private BigDecimal lastPrice;
    EditText etconvert;
    DataUtil mDataUtil;
    /**
     * Read from the settings entries "mcryptuname" and "md5pwd"; md5user identifies the operator
     * in the point lookup.
     */
    private String md5user,md5pwd;

    public ScoreToMoneyDialog(Context context) {
        super(context);
        this.context = context;
        tmpActivity = (OrderFragmentActivity)context;
    }

    /**
     * The Context must be an OrderFragmentActivity; memberid selects whose points are loaded and
     * lprice caps the conversion.
     */
    public ScoreToMoneyDialog(Context context, int theme, String memberid,BigDecimal lprice) {
        super(context, theme);
        this.context = context;
        tmpActivity = (OrderFragmentActivity)context;
        this.mymemberid = memberid;
        this.lastPrice = lprice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("PHPDB", "ScoreToMoneyDialog");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scoretomoney);

        mDataUtil = DataUtil.getInstance(context);

        confirmB = (ImageButton)findViewById(R.id.d_opencash_confirmbtn);
        cancleBtn = (ImageButton)findViewById(R.id.d_opencash_canclebtn);
        confirmB.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);

        etconvert = (EditText)findViewById(R.id.etconvert);
        tvmypoint = (TextView)findViewById(R.id.d_mypoint);
        tvmaxmoney = (TextView)findViewById(R.id.d_maxmoney);

        md5user = DataUtil.getSettingStringValueByKey(context, "mcryptuname");
        md5pwd = DataUtil.getSettingStringValueByKey(context, "md5pwd");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // arr[0] is the balance and arr[1] the rate; an exception here, including a
                    // too-short array, sends code 1.
                    int[] arr = mDataUtil.getPoint(md5user,mymemberid);
                    int point = arr[0];
                    rate = arr[1];
                    Log.i("PHPDB", "get point: point->" + point + ";rate:" + rate);

                    Message msg = new Message();
                    msg.what = 0;

                    Bundle bnd = new Bundle();
                    bnd.putInt("point",point);
                    bnd.putInt("rate",rate);
                    msg.setData(bnd);

                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        });
        thread.start();

    }

    /**
     * Created as a field, so handleMessage runs on the thread that built the dialog and can touch
     * its views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0) {
                int point = msg.getData().getInt("point");
                int rate = msg.getData().getInt("rate");
                Log.i("PHPDB", "update display: point->" + point + ";rate:" + rate);
                tvmypoint.setText("" + point);
                // Integer division: 250 points at rate 100 gives a maximum of 2. A rate of 0
                // disables confirm and leaves the maximum label unchanged.
                if(rate!=0)
                    tvmaxmoney.setText("" + (point/rate));
                else
                    confirmB.setEnabled(false);
            } else if(msg.what==1) {
                Toast.makeText(context, "Failed to load points", Toast.LENGTH_SHORT).show();
                confirmB.setEnabled(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_opencash_confirmbtn:
                Log.i(TAG,"onClick:d_opencash_confirmbtn");

                String pointstr = etconvert.getText().toString();
                // Empty or non-integer input is ignored silently and the dialog stays open.
                if(pointstr.isEmpty())
                    return;

                int pointmoney;
                try {
                    pointmoney = Integer.parseInt(pointstr);
                } catch (NumberFormatException e) {
                    return;
                }

                // intValue truncates, so a remaining 12.80 allows at most 12, and entering 13
                // shows the excess-payment toast.
                if(pointmoney>lastPrice.intValue()) {
                    Toast.makeText(context, R.string.toast_pointexcesspay, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The cap comes from the label the handler filled in, not from a stored field.
                if(pointmoney>Integer.parseInt(tvmaxmoney.getText().toString())) {
                    Toast.makeText(context, R.string.toast_pointexcessown, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes the money amount and the points it costs; 2 at rate 100 spends 200
                // points.
                tmpActivity.SetMemberPoint(pointmoney,pointmoney*rate);
                dismiss();

                break;
            case R.id.d_opencash_canclebtn:
                Log.i(TAG,"onClick:d_opencash_canclebtn");
                dismiss();
                break;
            default:
                Log.i(TAG,"onClick:default");
                break;
        }
    }

    @Override
    public void dismiss(){
        InputMethodManager mInputMethodManager =(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null)
            mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        super.dismiss() ;
    }
}
