/*
 * Lets staff change the head count stored for one order in an OrderFragmentActivity. On confirm,
 * the entered number is written through DBManager. When both an order id and a ZenneRiaServer
 * exist, the order's table is looked up through DBView and all devices are told to reload that
 * order. The activity then refreshes through changeView4. dismiss is overridden so the soft
 * keyboard is hidden before the dialog closes.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;

import net.branedor.ZenneRiaServer;

public class ChangePeopleNumberDialog extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private GlobalParam theGlobalParam;
    private EditText peopleNum;
    DBView thedbView;
    DBManager dbManager;
    private ImageButton confirmBtn;
    private ImageButton cancelBtn;
    private String orderId;
    private OrderFragmentActivity tmpActivity;
    private static final String TAG = "ChangePeopleNumber";

    public ChangePeopleNumberDialog(Context context) {
        super(context);
        this.context = context;
        // The hosting context must be an OrderFragmentActivity, or construction throws
        // ClassCastException.
        tmpActivity = (OrderFragmentActivity) context;
    }

    public ChangePeopleNumberDialog(Context context, String orderId, int theme) {
        super(context, theme);
        this.context = context;
        // With the one-argument constructor orderId stays null, which skips the broadcast in
        // onClick.
        this.orderId = orderId;
        tmpActivity = (OrderFragmentActivity) context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_changepeoplenumber);
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        peopleNum = (EditText) findViewById(R.id.et_peoplenum);
        this.confirmBtn = (ImageButton) findViewById(R.id.d_makesure_manager);
        this.cancelBtn = (ImageButton) findViewById(R.id.d_cancle_manager);
        this.confirmBtn.setOnClickListener(this);
        this.cancelBtn.setOnClickListener(this);
        thedbView = DBView.getInstance(context.getApplicationContext());
        dbManager = DBManager.getInstance(context.getApplicationContext());
        theGlobalParam = (GlobalParam) context.getApplicationContext();
    }

    public void onClick(View v) {
        String peopleNumber_str;
        int peopleNumber;
        switch (v.getId()) {
            case R.id.d_makesure_manager:
                Log.i(TAG, "onClick:d_makesure_manager");
                peopleNumber_str = peopleNum.getText().toString();
                // An empty entry skips saving and refreshing but still closes the dialog. Text
                // that is not an int, or one past its range, makes parseInt throw
                // NumberFormatException.
                if (peopleNumber_str != null && !peopleNumber_str.isEmpty()) {
                    peopleNumber = Integer.parseInt(peopleNumber_str);
                    Log.i(TAG, "peopleNumber:" + peopleNumber);
                    // Saves locally first, so the devices notified next read the new count. This
                    // device's id goes along with the order and table ids.
                    dbManager.updateOrderPay_personnum2(orderId, peopleNumber);
                    ZenneRiaServer _soServer = theGlobalParam.getServer();
                    if (orderId != null && _soServer != null) {
                        int tableid = thedbView.GetTableIdByOrder(orderId);
                        Log.i(TAG, "orderId:"+orderId+";tableid:"+tableid);
                        _soServer.sendToAllDeviceUpdateOrderinfo(orderId,tableid,theGlobalParam.getTheAndroidId());
                    }
                    // Redraws the activity with the updated count.
                    tmpActivity.changeView4();
                }
                dismiss();
                break;
            case R.id.d_cancle_manager:
                Log.i(TAG, "onClick:d_cancle_manager");
                dismiss();
                break;
            default:
                Log.i(TAG, "onClick:default");
        }
    }

    @Override
    public void dismiss() {
        //关闭键盘
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the focused view's window token while the dialog window
        // still exists, then the window is closed.
        mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        super.dismiss();
    }
}
