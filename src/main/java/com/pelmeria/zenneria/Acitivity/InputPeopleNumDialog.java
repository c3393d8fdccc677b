/*
 * Collects a guest count and an optional staff PIN before a table is opened, then hands the count,
 * an activation code, the staff name and a fixed-cost flag to MainActivity. onCreate reads the UI
 * settings and company from the application-wide GlobalParam. It decides whether the code is fixed
 * at once or produced only when the send checkbox is ticked, and whether the fixed-cost checkbox
 * is offered or the charge is forced on. The confirm button validates input and calls
 * SendOpenTableMessage, and cancel calls DismissToAllowTable. Both buttons cast the context to
 * MainActivity, so the dialog must be created from one.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Company;
import com.zenneria.model.FixCost;
import com.zenneria.model.Staff;
import com.zenneria.model.Uiset;

import java.security.SecureRandom;
import java.util.List;

public class InputPeopleNumDialog extends Dialog implements View.OnClickListener
{
	private static final String TAG = "InputPeopleNumDialog";
    /**
     * One static generator shared by every dialog instance; it is used only for the four-digit
     * activation code.
     */
    private static final SecureRandom CODE_RANDOM = new SecureRandom();

    GlobalParam theGlobalParam;
    DBView thedbView;
    Uiset theUiset;
    Company theCompany;
    private EditText pinEt, peopleNumEt;
    private ImageButton makeSureBtn, cancleBtn;
    private CheckBox chksend;
    private CheckBox chkfixcost;
    private int peopleNum;
    private RelativeLayout chkfixcost_relaytive;
    /**
     * Starts false; becomes true when any fixed cost is forced or when the fixed-cost checkbox is
     * ticked, and is passed as-is on confirm.
     */
    private boolean fix_cost;
    /**
     * An empty string means no code is sent; it is filled in onCreate or by the send-checkbox
     * listener and read only in the confirm handler.
     */
    private String activecode;
    Staff curStaff;
    int dismissway = 0;
    /**
     * Only stored and handed back through GetDeviceIds; nothing inside the dialog reads it.
     */
    private String deviceids = "";

    Context context;
    public InputPeopleNumDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Stores the caller's device id string so it can be read back with GetDeviceIds after the
     * dialog closes.
     */
    public InputPeopleNumDialog(Context context, String deviceids,int theme) {
        super(context,theme);
        this.context=context;
        this.deviceids=deviceids;
    }

    public String GetDeviceIds() {
        return deviceids;
    }

    /**
     * After this, GetDeviceIds returns an empty string until a new dialog is built with other ids.
     */
    public void EmptyIds() {
        this.deviceids = "";
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_peoplenum);
        // The application object must be a GlobalParam, or this cast throws.
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        thedbView=DBView.getInstance(context);
        theUiset=theGlobalParam.getUiSet();
        theCompany=theGlobalParam.getMycompany();
        activecode="";

        pinEt = (EditText) findViewById(R.id.et_pin);
        peopleNumEt = (EditText) findViewById(R.id.et_peoplenum);
        makeSureBtn = (ImageButton) findViewById(R.id.d_makesure_people_numbtn);
        cancleBtn = (ImageButton) findViewById(R.id.d_cancle_people_numbtn);
        chksend = (CheckBox)findViewById(R.id.chksend);
        chkfixcost = (CheckBox)findViewById(R.id.chkfixcost);
        chkfixcost_relaytive = (RelativeLayout)findViewById(R.id.chkfixcost_relaytive);

        pinEt = (EditText) findViewById(R.id.et_pin);
        pinEt.setOnKeyListener(OnPinEnter);
        Log.i(TAG,"theUiset.getAutocode() == "+theUiset.getAutocode()+","+theUiset.getRndcode()+", theCompany.getActive_code()::"+theCompany.getActive_code());
        //如果ＵＩＳＥＴ设定自动生成验证码，则直接生成验证码并隐藏ＣＨＥＫＢＯＸ
        if (theUiset.getAutocode() == 1)
        {
            // With automatic codes the checkbox is hidden, so the code chosen below cannot be
            // cleared by the user.
            chksend.setVisibility(View.GONE);
            if (theUiset.getRndcode() == 0)
            {
                // nextInt(9000) gives 0 to 8999, so adding 1000 always yields four digits from
                // 1000 to 9999; for example, 4321 becomes 5321.
                activecode = "" + (CODE_RANDOM.nextInt(9000) + 1000);
            }
            else
            {
                /*
                 * 不使用随机验证码，所以使用公司的激活码
                 */
                activecode = theCompany.getActive_code();
            }
        }
        else
        {
        /*
            需要用户自己选择是否产生验证码，所以显示CHECKBOX
         */
            chksend.setVisibility(View.VISIBLE);
        }
        // Each tick produces a fresh code, random or the company's depending on getRndcode, and
        // unticking clears it, so the last state before confirm decides what is sent.
        chksend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    Log.i(TAG,"getRndCode:"+theUiset.getRndcode());
                    if (theUiset.getRndcode() == 0)
                    {
                        activecode = "" + (CODE_RANDOM.nextInt(9000) + 1000);
                    }
                    else
                    {
                        activecode = theCompany.getActive_code();
                    }
                    Log.i(TAG,"activecode:"+activecode);
                }
                else
                {
                    activecode = "";
                }
            }
        });

        //获取各个选项的属性
        int is_fix_cost = theUiset.getFix_cost();
        Log.i(TAG,"is_fix_cost:"+is_fix_cost);
        boolean is_force = false;
        // A single forced entry is enough; it turns fix_cost on and the loop stops early. A null
        // list counts as nothing forced.
        List<FixCost> lsFixCost = thedbView.getFixCostList();
        if (lsFixCost != null)
        {
            for (FixCost fixCost : lsFixCost)
            {
                //如果有一个费用是强制收取的话，就不显示出固定费用全
                if (fixCost.getIs_force() == 1)
                {
                    is_force = true;
                    break;
                }
            }
        }

        Log.i(TAG,"is_force:"+is_force);
        if (is_force)
        {
            Log.i(TAG,"\u5f37\u5236\u6536\u53d6\u56fa\u5b9a\u8cbb\u7528");
            fix_cost = true;
        }

        // The checkbox is shown only when the setting is on and nothing is forced, so a forced
        // charge can't be switched off by the user.
        if (is_fix_cost == 1 && !is_force)
        {
            chkfixcost_relaytive.setVisibility(View.VISIBLE);
        }
        else
        {
            chkfixcost_relaytive.setVisibility(View.GONE);
        }


        // fix_cost simply mirrors the checkbox; this only takes effect when the checkbox is
        // visible.
        chkfixcost.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Log.i(TAG,"chkfixcost onCheckedChanged");
                if(isChecked)
                {
                    Log.i(TAG,"checkbox is checked.");
                    fix_cost = true;
                }
                else
                {
                    Log.i(TAG,"checkbox is unchecked.");
                    fix_cost = false;
                }
            }
        });

        makeSureBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }


    /**
     * Swallows the Enter key on the PIN field by returning true, so pressing Enter does nothing
     * there; other keys pass through.
     */
    View.OnKeyListener OnPinEnter = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            if (keyCode == KeyEvent.KEYCODE_ENTER)
            {
                return true;
            }
            return false;

        }
    };



    @Override
    public void onClick(View viewId)
    {
        switch(viewId.getId())
        {
            case R.id.d_makesure_people_numbtn: // 确定
                Log.i(TAG,"onClick:d_makesure_people_numbtn");
                // A blank guest count is treated as one guest.
                if (peopleNumEt.getText().toString().trim().equals(""))
                {
                    peopleNumEt.setText("1");
                }

                String staffname = "";
                //1 验证密码的合法性
                Log.i("PHPDB", "CHECK PASSWORD 6");
                // The lookup runs even for a blank PIN; a blank PIN with no match still proceeds,
                // with an empty staff name.
                curStaff = thedbView.querySingleStaffByPass(pinEt.getText().toString());
                if (curStaff!=null)
                {
                    staffname = curStaff.getUsername();
                }
                // A PIN is rejected only when it is non-blank and matches no staff; the field is
                // cleared and refocused and the dialog stays open.
                if (curStaff == null && pinEt.getText().toString().trim().length() > 0)
                {
                    Toast toast = Toast.makeText(context, context.getString(R.string.toast_protectionactivity_pwderror), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    pinEt.setText("");
                    pinEt.requestFocus();
                    return;
                }

                // Non-numeric or out-of-range text such as "abc" ends the handler silently, and so
                // does a count of zero or less, leaving the dialog open.
                try {
                    peopleNum = Integer.parseInt(peopleNumEt.getText().toString().trim());
                } catch (NumberFormatException e) {
                    return;
                }
                if (peopleNum <= 0) return;

                // Only a positive count reaches MainActivity, and the dialog closes after the
                // message is sent.
                Log.i(TAG,"activecode:"+activecode);
                ((MainActivity)context).SendOpenTableMessage(peopleNum,activecode,staffname,fix_cost);

                dismiss();
                break;
            case R.id.d_cancle_people_numbtn: // 取消
                // Cancel notifies MainActivity through DismissToAllowTable before closing, so the
                // caller can undo its pending table selection.
                Log.i(TAG,"onClick:d_cancle_people_numbtn");
                ((MainActivity)context).DismissToAllowTable();
                dismiss();
                break;
            default:
                Log.i(TAG,"onClick:default");
                break;
        }
    }

    @Override
    public void dismiss() {
        // The soft keyboard is hidden through the focused view's window token before super.dismiss
        // runs; with no focused view this step is skipped.
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  //获取系统服务
        View focusView = getCurrentFocus();
        if (mInputMethodManager != null && focusView != null) {
            mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);//关闭软键盘
        }
        super.dismiss();
    }
}
