/*
 * A dialog where a manager records a cash pay-out or pay-in. It takes a staff password, an amount
 * and a reason, checks them, and passes the amount and reason to the hosting SettingActivity. The
 * mode string given to the constructor sets the title in onCreate and decides whether the amount
 * is capped by the application's cash level. The reason button replaces this dialog with a
 * SelectReasonDialog and carries over the typed password and amount. The constructor that takes a
 * password, amount and reason sets a flag, so onCreate refills all three fields when the dialog is
 * built again.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.CashLevel;
import com.zenneria.model.Staff;

import java.math.BigDecimal;

public class ManagerPayOrIncomeDialog extends Dialog implements
        View.OnClickListener {

    private Context context;
    private TextView titleTv;
    private EditText pinEt;
    private EditText reasonEt;
    private EditText cashEt;
    private ImageButton confirmBtn, cancleBtn;
    private DBView dbView;
    private String TAG = "ManagerPayOrIncome";

    private GlobalParam theGlobalParam;
    /**
     * pin is read from the UI settings in onCreate; pinEtStr holds the text last submitted as a
     * password.
     */
    String pin = "", pinEtStr = "";
    BigDecimal cash = new BigDecimal(0);
    String reason = "";
    /**
     * Mode string: "pay" and "income" each set their own title, and only "pay" is checked against
     * cash_level.
     */
    String payOrIncome;
    private CashLevel cashLevel;
    /**
     * Upper limit for a pay-out amount, copied from the application's CashLevel in onCreate; an
     * amount equal to it is accepted.
     */
    private BigDecimal cash_level= new BigDecimal(0);

    private Button btn_select_reason;

    /**
     * Set only by the four-string constructor; when it is true, onCreate writes password, cashStr
     * and reasonStr into the three fields.
     */
    private boolean is_select_reason = false;
    private String password;
    private String cashStr;
    private String reasonStr;
    public ManagerPayOrIncomeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ManagerPayOrIncomeDialog(Context context, int theme,
                                    String payorincom) {
        super(context, theme);
        this.context = context;
        payOrIncome = payorincom;
    }
    public ManagerPayOrIncomeDialog(Context context, int theme,
                                    String payorincom,String password,String cash,String reason) {
        super(context, theme);
        this.context = context;
        payOrIncome = payorincom;
        this.password = password;
        this.cashStr = cash;
        this.reasonStr = reason;
        this.is_select_reason = true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_managerpayorincome);
        titleTv = (TextView) findViewById(R.id.tv_manager);
        pinEt = (EditText) findViewById(R.id.et_manager);
        cashEt = (EditText) findViewById(R.id.et_manager_cash);
        reasonEt = (EditText) findViewById(R.id.et_manager_reason);
        confirmBtn = (ImageButton) findViewById(R.id.d_makesure_manager);
        cancleBtn = (ImageButton) findViewById(R.id.d_cancle_manager);

        btn_select_reason = (Button)findViewById(R.id.btn_select_reason);
        Log.i(TAG,"is_select_reason:"+is_select_reason);
        // The pre-fill runs after the views are bound and before the listeners are attached, so
        // the fields show the values passed in.
        if (this.is_select_reason){
            this.pinEt.setText(this.password);
            this.cashEt.setText(this.cashStr);
            this.reasonEt.setText(this.reasonStr);
        }
        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        btn_select_reason.setOnClickListener(this);
        // The application object must be a GlobalParam or this cast fails; the pin, the cash level
        // and the title all depend on state read from it.
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        pin = theGlobalParam.getUiSet().getUiset_pin();

        cashLevel = theGlobalParam.getCashLevel();
        cash_level = cashLevel.getCashlevel();
        dbView = DBView.getInstance(context);

        if (payOrIncome.equals("pay")) {
            titleTv.setText((context.getString(R.string.dialog_managerFragment_payout)));
        } else if (payOrIncome.equals("income")) {
            titleTv.setText((context.getString(R.string.dialog_managerFragment_payin)));
        }
    }

    /**
     * Shows a short toast for a string resource, centred, with its default offsets halved.
     */
    private void ShowToast(int resId) {
        Toast toast;
        toast = Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure_manager:
                Log.i(TAG, "onClick:d_makesure_manager");
                // Checks run in order: a non-blank password, a staff record matching it, staff
                // level 2, a non-blank amount and reason, a parsable amount, then the pay-out
                // limit. The first failure shows a toast and keeps the dialog open.
                if (pinEt.getText().toString().trim().equals("")) {
                    ShowToast(R.string.toast_protectuipwd_inputpwd);
                } else {
                    pinEtStr = pinEt.getText().toString();
                    Log.i("PHPDB", "CHECK PASSWORD ManagerPayOrIncomeDialog");
                    // The typed text is looked up as it is, without the trim used in the blank
                    // check, so surrounding spaces become part of the password.
                    Staff curStaff = dbView.querySingleStaffByPass(pinEtStr);
                    if (curStaff == null) {
                        ShowToast(R.string.toast_protectionactivity_pwderror);
                    } else if (curStaff.getLevel() != 2) {
                        Log.i("PHPDB", "no role.");
                        Toast.makeText(context, R.string.toast_staff_no_right,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i(TAG, "curStaff:"+curStaff.getUsername()+"::"+curStaff.getLevel());
                        if (cashEt.getText().toString().trim().equals("")
                                || reasonEt.getText().toString().trim()
                                .equals("")) {
                            ShowToast(R.string.toast_managerFragment_inputcashorreason);
                        } else {
                            // Reset first, so no value from an earlier attempt is kept; an amount
                            // BigDecimal cannot parse, such as "12,50", is refused.
                            cash = new BigDecimal(0);
                            try {
                                cash = new BigDecimal(cashEt.getText()
                                        .toString());
                            } catch (Exception e) {
                                ShowToast(R.string.toast_managerFragment_inputcasherror);
                                return;
                            }
                            // BigDecimal.compareTo returns 1 only when cash is larger. With a
                            // level of 500, a pay-out of 500.00 passes and 500.01 is refused;
                            // income has no limit.
                            if (payOrIncome.equals("pay") && cash.compareTo(cash_level)==1 ) {
                                ShowToast(R.string.toast_managerFragment_inputcasherror);
                            } else {
                                // The hosting context must be a SettingActivity, which receives
                                // the mode, the amount and the raw reason text; the dialog closes
                                // only after that call returns.
                                reason = reasonEt.getText().toString();
                                ((SettingActivity) context)
                                        .ManagerFragmentPayOrIncome(
                                                payOrIncome, cash, reason);
                                dismiss();
                            }
                        }
                    }
                }
                break;
            case R.id.d_cancle_manager:
                Log.i(TAG, "onClick:d_cancle_manager");
                dismiss();
                break;
            case R.id.btn_select_reason:
                Log.i(TAG, "onClick:btn_select_reason");
                String password = "";
                if (pinEt.getText().toString()!=null) {
                    password = pinEt.getText().toString();
                }
                String cashStr = "";
                if (cashEt.getText().toString()!=null) {
                    cashStr = cashEt.getText().toString();
                }
                // The password and amount typed so far, and the mode, go to the reason picker;
                // this dialog is then dismissed rather than kept underneath it.
                new SelectReasonDialog(context, R.style.MyDialog,password,cashStr,payOrIncome).show();
                this.dismiss();
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }
}
