/*
 * Shows a discount dialog with a spinner for three modes: no discount, a coupon amount, or a
 * percentage. It checks the typed value and passes it to the hosting OrderFragmentActivity. Call
 * the setters before the dialog is first shown: onCreate reads the preset percentage to choose the
 * starting mode, and the coupon check compares against the stored total. The spinner listener
 * keeps total_discount in step with the selection and shows or hides the inputs, and onClick
 * branches on that mode.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelmeria.zenneria.R;

import java.math.BigDecimal;

/*
折扣对话框
 */
public class DisscountDialog extends Dialog implements View.OnClickListener
{

    private static final String TAG = "DisscountDialog";
    private EditText etMemo;
    Context context;
    EditText et_discountmoney;//金额
    private Spinner spinner;
    private ImageButton cancleBtn, makeSureBtn;
    private ImageButton clear_discout_btn;
    /**
     * Maps spinner position to mode: position 0 gives 100 (none), 1 gives 1 (coupon amount), 2
     * gives 2 (percentage); it needs an entry for every spinner item or onItemSelected indexes
     * past its end.
     */
    private int[] totalDisscount = new int[]{100, 1, 2}; // 无折扣 total_discount=1 表示优惠劵，按金额； total_discount=2 表示折扣，按 total_discount%
    /**
     * Stays 100 until the spinner delivers a selection, so confirming before then reports no
     * discount.
     */
    private int total_discount = 100;
    /**
     * Read only by the dismiss() override; the button paths set it but close through dismiss2,
     * which bypasses that override, so it only affects later dismiss() calls such as a back-key
     * cancel.
     */
    boolean binputtext = false;//是否是输入框点击了确定按钮
    /**
     * Cap for a coupon amount; if setTotalPrice is never called it stays 0 and any positive coupon
     * is refused.
     */
    private BigDecimal totalPrice = new BigDecimal(0);
    private BigDecimal discoutPrice = new BigDecimal(0);
    /**
     * 100 means no discount; any other value makes onCreate prefill it and preselect percentage
     * mode.
     */
    private int discount = 100;//当前的折扣，默认100
    private int discountType = 0;//折扣方式，默认折扣

    /**
     * Only the exact value "ChoosedDishInfoFragment" makes the buttons call back into the
     * activity; null from the one-argument constructor or any other value just closes the dialog.
     */
    private String comfrom;//调用源，ChoosedDishInfoFragment

    public DisscountDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    public DisscountDialog(Context context, int theme, String from)
    {
        super(context, theme);
        this.context = context;
        this.comfrom = from;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The memo and amount fields start hidden because the default mode is no discount.
        setContentView(R.layout.dialog_disscount);
        makeSureBtn = (ImageButton) findViewById(R.id.dis_makesure);
        clear_discout_btn = (ImageButton) findViewById(R.id.clear_discout_btn);
        cancleBtn = (ImageButton) findViewById(R.id.dis_cancle);
        makeSureBtn.setOnClickListener(this);
        clear_discout_btn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        spinner = (Spinner) findViewById(R.id.spinner);
        etMemo = (EditText) findViewById(R.id.et_memo);
        etMemo.setVisibility(View.INVISIBLE);

        et_discountmoney = (EditText) findViewById(R.id.et_discountmoney);
        et_discountmoney.setVisibility(View.INVISIBLE);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.colors, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            public void onItemSelected(AdapterView<?> parent, View veiw, int position,
                                       long id)
            {
                total_discount = totalDisscount[position];
                // Resets the input on every mode change so a coupon amount is never reused as a
                // percentage. Percentage mode shows the current discount when one is set.
                if (total_discount == 2 && discount != 100)
                    et_discountmoney.setText(discount + "");
                else
                    et_discountmoney.setText("");
                if (total_discount == 100)
                {
                    etMemo.setVisibility(View.INVISIBLE);
                    et_discountmoney.setVisibility(View.INVISIBLE);
                }
                else
                {
                    etMemo.setVisibility(View.VISIBLE);
                    et_discountmoney.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
        // After the listener is attached, setSelection(2) reaches it, which refills the text and
        // makes both fields visible; e.g. setDiscout(85) before show opens in percentage mode with
        // 85 filled in.
        Log.i(TAG,"discount:" + discount);
        //设为默认
        if(discount != 100)
        {
            et_discountmoney.setText(discount + "");
            et_discountmoney.setVisibility(View.VISIBLE);
            spinner.setSelection(2);//空白，折扣，优惠
        }

    }

    public void setTotalPrice(BigDecimal price)
    {
        Log.i(TAG,"setTotalPrice:" + price);
        this.totalPrice = price;
    }

    /**
     * Only takes effect if called before the first show, since onCreate reads it once.
     */
    public void setDiscout(int discount)
    {
        Log.i(TAG,"setDiscout:" + discount);
        this.discount = discount;
    }
    public void setDiscoutType(int discountType){
        Log.i(TAG,"setDiscoutType:" + discountType);
        this.discountType = discountType;
    }

    public void setDiscoutPrice(BigDecimal discoutPrice)
    {
        Log.i(TAG,"setDiscoutPrice:" + discoutPrice);
        this.discoutPrice = discoutPrice;
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Clearing always reports 100, whatever mode the spinner shows.
            case R.id.clear_discout_btn://取消折扣
            {
                Log.i(TAG, "onClick:clear_discout_btn");
                //更新界面中的折扣控件
                if ("ChoosedDishInfoFragment".equals(comfrom))
                {
                    // This path requires the dialog's context to be an OrderFragmentActivity for
                    // the cast below.
                    Log.i("===---============----", this.context.getClass().toString());
                    ((OrderFragmentActivity) this.context).SetDiscountFragment(100);
                }
                binputtext = true;
                dismiss2();
                break;
            }
            case R.id.dis_makesure://确定折扣
            {
                Log.i(TAG, "onClick:dis_makesure");
                // One field holds either a coupon amount or a percentage, so how it is parsed
                // depends on total_discount.
                String money = et_discountmoney.getText().toString();
                if (total_discount == 1)//优惠劵，按金额
                {
                    if (money.isEmpty())
                    {
                        Toast.makeText(context,context.getString(R.string.toast_pls_input_couponmoney),
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        BigDecimal money_bd;
                        try
                        {
                            // Decimals are accepted, and unparseable text becomes null and gets
                            // the same message as an over-limit amount; with a total of 50, "50"
                            // passes and "50.01" is refused.
                            money_bd = new BigDecimal(money);
                        }
                        catch (NumberFormatException e)
                        {
                            money_bd = null;
                        }
                        if (money_bd == null || money_bd.compareTo(totalPrice) > 0)
                        {
                            Toast.makeText(context,context.getString(R.string.toast_pls_input_couponmoney_check),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Log.i(TAG, "money string:" + money);
                            //更新界面中的折扣控件
                            if ("ChoosedDishInfoFragment".equals(comfrom))
                            {
                                ((OrderFragmentActivity) this.context).SetDiscountMoneyFragment(money_bd);
                            }
                            binputtext = true;
                            dismiss2();
                        }
                    }

                }
                else if (total_discount == 2)//折扣
                {
                    if (money.isEmpty())
                    {
                        Toast.makeText(context,context.getString(R.string.toast_pls_input_coupondiscout),
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        int money_int;
                        try
                        {
                            // Percentages must be whole numbers: "85.5" maps to -1 and, like
                            // "101", fails the check; 0 and 100 are both accepted.
                            money_int = Integer.parseInt(money);
                        }
                        catch (NumberFormatException e)
                        {
                            money_int = -1;
                        }
                        if ((money_int >= 0) && (money_int <= 100))
                        {
                            //更新界面中的折扣控件
                            if ("ChoosedDishInfoFragment".equals(comfrom))
                            {
                                Log.i("===---============----", this.context.getClass().toString());
                                ((OrderFragmentActivity) this.context).SetDiscountFragment(money_int);
                            }
                            binputtext = true;
                            dismiss2();
                        }
                        else
                        {
                            Toast.makeText(context,context.getString(R.string.toast_pls_input_coupondiscout_check),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else//空白，折扣，优惠
                {
                    //更新界面中的折扣控件
                    if ("ChoosedDishInfoFragment".equals(comfrom))
                    {
                        // Confirming in the blank mode behaves like the clear button and reports
                        // 100.
                        Log.i("===---============----", this.context.getClass().toString());
                        ((OrderFragmentActivity) this.context).SetDiscountFragment(100);
                    }
                    binputtext = true;
                    dismiss2();
                }
                break;
            }
            case R.id.dis_cancle:
            {
                Log.i(TAG, "onClick:dis_cancle");
                // Cancel leaves binputtext unchanged and sends nothing to the activity.
                dismiss2();
                break;
            }
            default:
            {
                Log.i(TAG, "onClick:default");
                break;
            }

        }
    }

    //对话框消失的方法
    @Override
    public void dismiss()
    {
        // Uses the decor view's window token, so the keyboard is hidden even when no view has
        // focus.
        if (binputtext)//如果是输入内容后的隐藏，软键盘
        {
            InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mInputMethodManager != null)
                mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        super.dismiss();
    }

    //自己关闭对话框
    public void dismiss2()
    {
        // Hides the keyboard only if some view has focus, then calls super.dismiss() directly so
        // the override above is skipped.
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null && getCurrentFocus() != null)
        {
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.dismiss();
    }
}
