/*
 * Asks for a phone number to open a new takeaway, with a checkbox that takes the takeaway order
 * value from GlobalParam. A confirm rejects a blank number, and rejects a number already used by
 * an entry from queryTakeawayOnly0 in the same group. Entries with takeorder above 0 form one
 * group and entries with 0 or less form the other. Otherwise it hands phone and takeorder to the
 * MainActivity that must own this dialog, then closes with the keyboard hidden.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Takeaway;

import java.util.List;

public class NewTakeawayDialog extends Dialog implements View.OnClickListener {

    private ImageButton makeSureBtn, cancleBtn;
    private EditText phoneNumEt;
    private DBView dbView;
    private String phone = "";
    private String TAG = "NewTakeawayDialog";
    /**
     * Stays 0 unless the box is checked; the GlobalParam value is copied at the moment of
     * checking, so a later change there is only picked up by checking the box again.
     */
    private int takeorder;
    private CheckBox chksend ;
    GlobalParam theGlobalParam;
    Context context;
    public NewTakeawayDialog(Context context) {
        super(context);
        this.context = context;
    }

    public NewTakeawayDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_newtakeaway);
        phoneNumEt = (EditText) findViewById(R.id.et_takeaway_phone);

        dbView = DBView.getInstance(context);
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        makeSureBtn = (ImageButton) findViewById(R.id.d_takeaway_makesure_people_numbtn);
        cancleBtn = (ImageButton) findViewById(R.id.d_takeaway_cancle_people_numbtn);
        chksend = (CheckBox)findViewById(R.id.chksend);
        chksend.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1){
                if(arg1 == true){
                    takeorder = theGlobalParam.getTakewayorder();
                } else {
                    takeorder = 0;
                }
            }
        });
        makeSureBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "tabeaway dialog.");
        switch (v.getId()) {
            case R.id.d_takeaway_makesure_people_numbtn:
                Log.i(TAG, "onClick:d_takeaway_makesure_people_numbtn");
                // The blank test trims, but the phone saved next keeps its spaces, so " 123" and
                // "123" compare as different numbers in the check below.
                if (phoneNumEt.getText().toString().trim().equals("")) {
                    Toast toast = Toast.makeText(context,
                            context.getString(R.string.toast_newtakeaway_inputallinfo), Toast.LENGTH_LONG);
                    // The toast is centred, with its default offsets halved.
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2,
                            toast.getYOffset() / 2);
                    toast.show();
                } else {
                    phone = phoneNumEt.getText().toString();
                    List<Takeaway> takeawayList = dbView.queryTakeawayOnly0();
                    if(takeawayList != null && takeawayList.size() > 0) {
                        for (Takeaway tk : takeawayList) {
                            // Entries without a phone can never match and are skipped.
                            if (tk.getPhone() == null) continue;
                            Log.i(TAG, "phone:" + tk.getPhone() + ";" + phone+";takeorder:"+takeorder);
                            // Example: with takeorder 5, an entry with the same phone and
                            // takeorder 3 blocks the new takeaway, while one with takeorder 0 does
                            // not; so one number can appear once in each group.
                            if(takeorder > 0) {
                                if (tk.getPhone().equals(phone) && tk.getTakeorder() > 0) {
                                    Toast.makeText(context, context.getString(R.string.toast_memberphone_exist), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } else {
                                if (tk.getPhone().equals(phone) && tk.getTakeorder() <= 0) {
                                    Toast.makeText(context, context.getString(R.string.toast_memberphone_exist), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        }
                    }
                    ((MainActivity) context).newTakeaway(phone, takeorder);
                    dismiss2();
                }

                break;
            case R.id.d_takeaway_cancle_people_numbtn:
                Log.i(TAG, "onClick:d_takeaway_cancle_people_numbtn");
                dismiss2();
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;

        }

    }
    /**
     * Hides the soft keyboard from the focused view and then closes through the base dismiss.
     */
    public void dismiss2()
    {
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); super.dismiss();
    }
}
