/*
 * Acts as a full-screen PIN lock that only a correct PIN closes. On creation it records the old
 * "show safety" flag from GlobalParam and sets the flag to true. Digit buttons build up the typed
 * PIN and show one asterisk per digit. Confirm compares the entry with the stored Uiset PIN. On a
 * match it restores the old flag and finishes; otherwise it shows an error toast. The back key is
 * swallowed, and a forgot-PIN button opens an admin dialog. The activity registers with
 * ActivityStackControlUtil and GlobalParam on create and unregisters on destroy.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.ActivityStackControlUtil;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.Uiset;

public class ProtectionActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ProtectionActivity";
    /**
     * Holds the real digits in the order typed. pinShowStr always has the same length, made of
     * asterisks, and is the only text ever shown on screen.
     */
    private String pinStr = "";//输入的保护密码
    private GlobalParam theGlobalParam;
    private Uiset uiSet;
    private String pinShowStr = "";

    /**
     * Restored to GlobalParam only when the PIN is correct, so the true value set in onCreate
     * stays in force while the lock screen is up.
     */
    private boolean mBshowSafty;//保存上次保护模式

    private TextView pwdTv;
    private Button zeroBtn, oneBtn, twoBtn, threeBtn, fourBtn, fiveBtn, sixBtn, sevenBtn, eightBtn, nineBtn,
            confirmBtn, emptyBtn;
    private ImageButton forgetPINBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protection);
        ActivityStackControlUtil.add(this);
        theGlobalParam = (GlobalParam) getApplicationContext();
        theGlobalParam.addActivity(this);
        uiSet = theGlobalParam.getUiSet();
        // The old value must be read before the next line overwrites it with true; swapping the
        // two lines would lose the flag that confirm puts back.
        mBshowSafty =theGlobalParam.isBshowSafty();
        theGlobalParam.setBshowSafty(true);

        pwdTv = (TextView) findViewById(R.id.protection_pwd);
        zeroBtn = (Button) findViewById(R.id.zerobtn);
        oneBtn = (Button) findViewById(R.id.onebtn);
        twoBtn = (Button) findViewById(R.id.twobtn);
        threeBtn = (Button) findViewById(R.id.threebtn);
        fourBtn = (Button) findViewById(R.id.fourbtn);
        fiveBtn = (Button) findViewById(R.id.fivebtn);
        sixBtn = (Button) findViewById(R.id.sixbtn);
        sevenBtn = (Button) findViewById(R.id.sevenbtn);
        eightBtn = (Button) findViewById(R.id.eightbtn);
        nineBtn = (Button) findViewById(R.id.ninebtn);
        forgetPINBtn = (ImageButton) findViewById(R.id.forgetPinBtn);
        confirmBtn = (Button) findViewById(R.id.protection_confirmbtn);
        emptyBtn = (Button) findViewById(R.id.protection_emptybtn);
        zeroBtn.setOnClickListener(this);
        oneBtn.setOnClickListener(this);
        twoBtn.setOnClickListener(this);
        threeBtn.setOnClickListener(this);
        fourBtn.setOnClickListener(this);
        fiveBtn.setOnClickListener(this);
        sixBtn.setOnClickListener(this);
        sevenBtn.setOnClickListener(this);
        eightBtn.setOnClickListener(this);
        nineBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        emptyBtn.setOnClickListener(this);
        forgetPINBtn.setOnClickListener(this);

        //隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each of the ten digit buttons passes its own number to inputPIN; the cases differ
            // only in the digit and the log tag.
            case R.id.zerobtn:
                Log.i(TAG, "onClick:zerobtn");
                inputPIN(0);
                break;
            case R.id.onebtn:
                Log.i(TAG, "onClick:onebtn");
                inputPIN(1);
                break;
            case R.id.twobtn:
                Log.i(TAG, "onClick:twobtn");
                inputPIN(2);
                break;
            case R.id.threebtn:
                Log.i(TAG, "onClick:threebtn");
                inputPIN(3);
                break;
            case R.id.fourbtn:
                Log.i(TAG, "onClick:fourbtn");
                inputPIN(4);
                break;
            case R.id.fivebtn:
                Log.i(TAG, "onClick:fivebtn");
                inputPIN(5);
                break;
            case R.id.sixbtn:
                Log.i(TAG, "onClick:sixbtn");
                inputPIN(6);
                break;
            case R.id.sevenbtn:
                Log.i(TAG, "onClick:sevenbtn");
                inputPIN(7);
                break;
            case R.id.eightbtn:
                Log.i(TAG, "onClick:eightbtn");
                inputPIN(8);
                break;
            case R.id.ninebtn:
                Log.i(TAG, "onClick:ninebtn");
                inputPIN(9);
                break;
            case R.id.protection_emptybtn:
                Log.i(TAG, "onClick:protection_emptybtn");
                // Both buffers are reset together so the asterisk count keeps matching the hidden
                // digits.
                pinStr = "";
                pinShowStr = "";
                pwdTv.setText(pinStr);
                break;
            case R.id.protection_confirmbtn:
                Log.i(TAG, "onClick:protection_confirmbtn");

                //验证密码
                String pwd = uiSet.getUiset_pin();
                // Needs an exact string match. Typing 1,2,3,4 against a stored "1234" passes, and
                // "123" fails. A failed attempt does not clear pinStr, so new digits are added
                // after the wrong entry until the clear button is pressed.
                if (pwd.equals(pinStr)) {
                    // Puts back the flag saved in onCreate before finishing, which undoes the true
                    // set there.
                    theGlobalParam.setBshowSafty(mBshowSafty);
                    finish();
                } else {
                    //如果密码不一致
                    Toast toast_login_pwderror = Toast.makeText(this, getString(R.string.toast_protectionactivity_pwderror), Toast.LENGTH_LONG);
                    toast_login_pwderror.setGravity(Gravity.CENTER, toast_login_pwderror.getXOffset() / 2, toast_login_pwderror.getYOffset() / 2);
                    toast_login_pwderror.show();
                }
                break;
            case R.id.forgetPinBtn:
                Log.i(TAG, "onClick:forgetPinBtn");
                // Opens the admin dialog in the MyDialog style on top of this activity. The lock
                // screen stays open beneath it.
                ProtecUiPwdAdminSetDialog protecUiPwdSetDialog = new ProtecUiPwdAdminSetDialog(ProtectionActivity.this, R.style.MyDialog);
                protecUiPwdSetDialog.show();
                Log.i(TAG, "Forget pin.");
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }

    /**
     * Adds the digit as text and one asterisk. For example, with pinStr "12", inputPIN(3) gives
     * "123", and the field shows "***".
     */
    public void inputPIN(int number) {
        pinStr = pinStr + number;
        pinShowStr = pinShowStr + "*";
        pwdTv.setText(pinShowStr);
    }

    //隐藏软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On any touch-down, hides the soft keyboard if a focused view holds a window token, then
        // lets the normal touch handling go on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);
    }

    // 屏蔽back键，不能退出保护页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press, with a repeat count of 0, is consumed, so the
        // screen cannot be left with back. Any other key goes to the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate so neither list keeps a finished activity.
        ActivityStackControlUtil.remove(this);
        theGlobalParam.removeActivity(this);
    }
}
