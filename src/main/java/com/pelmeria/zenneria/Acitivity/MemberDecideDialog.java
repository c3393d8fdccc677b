/*
 * Asks for a member identifier and a phone number, looks the member up through DataUtil, and on a
 * match passes the membership id to the owning OrderFragmentActivity and closes. Both the Enter
 * key in the first field and the confirm button call dojob. A flag stops dojob from running twice
 * once a match is found.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.util.DataUtil;
import com.zenneria.model.Crm;

public class MemberDecideDialog extends Dialog implements
        android.view.View.OnClickListener {
    private static final String TAG = "MemberDecideDialog";
    private ImageButton confirmBtn, cancelBtn; // 确认和取消按钮
    private Context context;
    private OrderFragmentActivity tmpActivity;
    EditText etName,etPhone;
    private DataUtil mDataUtil;
    /**
     * hasDoJobed is true while a lookup runs or after it has matched, and is reset on a miss so
     * the user can try again.
     */
    boolean hasDoJobed,hasTheUser;
    public MemberDecideDialog(Context context) {
        super(context);
        this.context = context;
        // The context must be an OrderFragmentActivity or this cast throws; dojob reports the
        // match through it.
        this.tmpActivity = (OrderFragmentActivity)context;
    }

    public MemberDecideDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.tmpActivity = (OrderFragmentActivity)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_member);
        mDataUtil = DataUtil.getInstance(context);
        // Cleared on each onCreate so a recreated dialog accepts a new lookup.
        hasDoJobed = false;
        etName = (EditText)findViewById(R.id.et_username);
        etName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any Enter key event, down or up, triggers the lookup; after a match the flag in
                // dojob ignores the second one.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    dojob();
                    return true;
                }
                return false;
            }
        });
        etPhone = (EditText)findViewById(R.id.et_phone);
        // 取消和确认按钮的监听
        confirmBtn = (ImageButton) findViewById(R.id.d_makesure);
        cancelBtn = (ImageButton) findViewById(R.id.d_cancle);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

    }
    private void dojob()
    {
        if(hasDoJobed)
            return;
        // Set before the lookup so a second Enter event or a click that comes during it returns at
        // once.
        hasDoJobed = true;

        Crm thecrm = null;
        String uid = etName.getText().toString();
        String phone = etPhone.getText().toString();
        String user = DataUtil.getSettingStringValueByKey(context,"mcryptuname");
        // The lookup uses the stored "mcryptuname" setting with both typed values; null means no
        // member matched.
        thecrm = mDataUtil.getCrm(user,uid,phone);
        if(thecrm != null)
        {
            tmpActivity.SetMemberId(thecrm.getMembership_id());
            dismiss();
        }else
        {
                    Toast.makeText(context, "Member does not exist", Toast.LENGTH_SHORT). show();
                    // Reset only on a miss; after a match the flag stays set while the dialog
                    // closes.
                    hasDoJobed = false;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure:
                Log.i("MemberDecideDialog", "onClick:d_makesure");
                dojob();
                break;
            case R.id.d_cancle:
                Log.i("MemberDecideDialog", "onClick:d_cancle");
                dismiss();
                break;
            default:
                break;

        }
    }

    @Override
    public void dismiss() {
        // Hides the soft keyboard for the focused view before closing; with nothing focused, only
        // the dialog closes.
        InputMethodManager mInputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null)
            mInputMethodManager.hideSoftInputFromWindow(focusView
                    .getWindowToken(), 0);
        super.dismiss();
    }
}
