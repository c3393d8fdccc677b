/*
 * Shows one member's stored details as read-only text. The Crm passed to the constructor fills the
 * text views in onCreate, and the single button closes the dialog. Nothing here writes back to the
 * member record.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Crm;

public class MemberDetailDialog extends Dialog implements
        android.view.View.OnClickListener {
    private static final String TAG = "MemberDetailDialog";
    /**
     * Static, so all instances share it; each constructor reassigns it from the application
     * context, which must be a GlobalParam or the cast throws.
     */
    private static GlobalParam theGlobalParam;
    private ImageButton confirmBtn; // 确认按钮
    private TextView et_membernumber,et_phone,et_email,et_name,et_point,et_address;
    Context thecontext;

    private DBManager dbmanger;
    private DBView dbview;
    /**
     * Must be non-null by the time the dialog is shown, since onCreate reads it without a check.
     */
    private Crm data;

    public MemberDetailDialog(Context context, Crm data) {
        super(context);
        this.thecontext = context;
        dbmanger = DBManager.getInstance(context.getApplicationContext());
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        this.data = data;
    }

    public MemberDetailDialog(Context context, int theme, Crm data) {
        super(context, theme);
        this.thecontext = context;
        dbmanger = DBManager.getInstance(context.getApplicationContext());
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_memberdetail);
        et_membernumber = (TextView) findViewById(R.id.et_membernumber);
        et_phone = (TextView) findViewById(R.id.et_phone);
        et_email = (TextView) findViewById(R.id.et_email);
        et_name = (TextView) findViewById(R.id.et_name);
        et_point = (TextView) findViewById(R.id.et_point);
        et_address = (TextView) findViewById(R.id.et_address);
        confirmBtn = (ImageButton) findViewById(R.id.d_makesure);
        et_membernumber.setText(data.getMembership_id());
        et_phone.setText(data.getPhone_number());
        et_email.setText(data.getEmail());
        // Joins title and name with a space, so a title "Mr." and a name "Sam" show as "Mr. Sam".
        et_name.setText(data.getTitle()+" "+data.getName());
        et_address.setText(data.getAddress_name());
        et_point.setText(data.getPoint());
        // 确认按钮的监听
        confirmBtn.setOnClickListener(this);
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
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure:
                Log.i("MemberDetailDialog", "onClick:d_makesure");
                dismiss();
                break;
            default:
                break;

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
