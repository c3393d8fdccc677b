/*
 * Shows a dialog that splits an order's bill by head count and records one payment against it.
 * onCreate reads the amount already paid for orderId from DBView, derives the unpaid remainder
 * from the total passed in, and loads the order's OrderPay record to get its head count and the
 * per-person average. It builds one radio button per payment type from the application's
 * GlobalParam. Choosing cash hides the payment-type panel and choosing card shows it, resizing the
 * dialog each time. Confirm caps the amount at the unpaid remainder, works out change, and passes
 * the result to the hosting OrderFragmentActivity.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.FlowRadioGroup;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Payment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class SplitByPersonDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "SplitByPersonDialog";

    Context context;
    private TextView split_totalprice;//总价
    private TextView split_person;//总人数
    private TextView split_avg_price;//人均价格
    private TextView split_paid_price;//已付价格
    private TextView split_unpaid_price;//未付价格
    private EditText split_pay_price;//收款
    private ImageButton add_bt;//人数增加
    private ImageButton minus_bt;//人数减少
    private ImageButton confirmBtn;//确认
    private ImageButton cancelBtn;//取消
    private LinearLayout morePaylayout;
    private RelativeLayout paymentRL;
    private RadioButton readyMoneyRb;//现金
    private RadioButton creditCardRb;//银行卡
    private RadioGroup morePayGroup;
    private RadioGroup costTypeRg;
    private LinearLayout split_by_person_dialog;

    /**
     * Order total given to the four-argument constructor; unpaid_price and every average are
     * derived from it.
     */
    private BigDecimal totalPrice;
    /**
     * Starts at the order's people_num, and the plus and minus buttons keep it between 1 and that
     * number.
     */
    private int personNum;//总人数
    private BigDecimal avg_price;//平均价格
    private BigDecimal paid_price;//已经支付
    /**
     * Computed once in onCreate as total minus already paid, so it does not change while the
     * dialog is open.
     */
    private BigDecimal unpaid_price;//未支付
    private String orderId;//支付的订单
    //收款类型，现金还是银行卡等
    private int payType;  //0: 现金(默认); 1. 银行卡;
    /**
     * Holds the name of the chosen payment type: the first list entry at first, then whatever the
     * radio group listener picks.
     */
    public String paymentType = "";
    private List<Payment> lsPayment;
    private GlobalParam theGlobalParam;
    /**
     * Can be null when no pay record exists; the labels then stay unset and the plus button has no
     * upper limit.
     */
    private OrderPay curOrderPay;
    private DBView dbView;

    public SplitByPersonDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor sets orderId and totalPrice, which onCreate reads to query the
     * database and fill the labels.
     */
    public SplitByPersonDialog(BigDecimal totalPrice, String orderId, Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.orderId = orderId;
        this.totalPrice = totalPrice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_split_by_person);
        dbView = DBView.getInstance(context);

        // The application object must be a GlobalParam, because the payment type list and the
        // shared payment type come from it.
        theGlobalParam = (GlobalParam)this.context.getApplicationContext();
        split_by_person_dialog = (LinearLayout) findViewById(R.id.split_by_person_dialog);

        //各种信息显示
        split_totalprice = (TextView) findViewById(R.id.split_totalpriceTv);
        split_person = (TextView) findViewById(R.id.split_personTv);
        split_avg_price = (TextView) findViewById(R.id.split_avg_priceTv);
        split_paid_price = (TextView) findViewById(R.id.split_paid_priceTv);
        split_unpaid_price = (TextView) findViewById(R.id.split_unpaid_priceTv);
        split_pay_price = (EditText) findViewById(R.id.split_pay_priceTv);

        add_bt = (ImageButton) findViewById(R.id.add_bt);
        minus_bt = (ImageButton) findViewById(R.id.minus_bt);
        confirmBtn = (ImageButton) findViewById(R.id.d_confirm_splitpay);
        cancelBtn = (ImageButton) findViewById(R.id.d_cancel_splitpay);//取消收款

        costTypeRg = (RadioGroup) findViewById(R.id.acc_radiogroup);
        readyMoneyRb = (RadioButton) findViewById(R.id.ready_money_rb);
        creditCardRb = (RadioButton) findViewById(R.id.credit_card_rb);

        morePaylayout = (LinearLayout) findViewById(R.id.payment_linearLayout);
        paymentRL = (RelativeLayout)findViewById(R.id.paymentRL);

        add_bt.setOnClickListener(this);
        minus_bt.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        avg_price = new BigDecimal(0);
        payType = 0;

        // Paid and unpaid amounts come from the split payments already stored; for example, a
        // total of 100 with 30 paid leaves 70 unpaid.
        paid_price = dbView.getSplitOrderTotalPrice(orderId);
        unpaid_price = totalPrice.subtract(paid_price);
        curOrderPay = dbView.querySingleOrderPay(orderId);
        // Labels and the head count are filled only for a positive total with an existing pay
        // record; otherwise personNum stays 0.
        if(totalPrice.compareTo(new BigDecimal(0))>0 && curOrderPay !=null){	//如果总金额大于0，并且查到了付款信息
            personNum = curOrderPay.getPeople_num();

            split_totalprice.setText(""+totalPrice);
            split_person.setText(""+personNum);
            //如果总人数为1，则平均价格为总价格
            avg_price = calAvgPrice(totalPrice, personNum);
            split_avg_price.setText("" + avg_price);
            split_paid_price.setText(""+paid_price);
            split_unpaid_price.setText(""+unpaid_price);
        }

        lsPayment = theGlobalParam.getLsPayment();

        //增加收款方式布局
        morePayGroup = new FlowRadioGroup(context);
        morePayGroup.setOrientation(RadioGroup.HORIZONTAL);
        Log.i(TAG, "lsPayment.size:" + lsPayment.size());
        for (int i = 0; i < lsPayment.size(); i++) {
            Payment payment = new Payment();
            payment = lsPayment.get(i);
            RadioButton radio = new RadioButton(context);
            radio.setText(payment.getPayment_type());
            radio.setTextColor(Color.BLACK);
            radio.setTextSize(14);
            // Each radio button gets its list index as its id, so the listener below can look up
            // the chosen Payment by checkedId.
            radio.setId(i);
            // The first payment type starts out selected, and it is stored both locally and in
            // GlobalParam.
            if (i == 0) {  //如果是第一个, 默认为选中
                paymentType = payment.getPayment_type();
                radio.setChecked(true);
                theGlobalParam.setPaymentType(paymentType);
            }
            morePayGroup.addView(radio);
        }
        morePaylayout.addView(morePayGroup);
        // Updates paymentType only, using checkedId as an index into lsPayment.
        morePayGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup mgroup, int checkedId) {
                        Log.i("paymentType", lsPayment.get(checkedId).getPayment_type());
                        paymentType = lsPayment.get(checkedId).getPayment_type();
                    }

                }
        );
        // Logs the click only; showing the panel is done by the costTypeRg listener.
        creditCardRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:creditCardRb,id:"+v.getId());
                if (morePaylayout.getVisibility() != View.VISIBLE) {
                    Log.i(TAG, "\u5982\u679c\u9078\u64c7\u4ed8\u6b3e\u65b9\u5f0f\u662f\u96b1\u85cf\uff0c\u5247\u518d\u6b21\u6253\u958b");
                }
            }
        });

        //设置付款选项，增加监听事件，根据参数决定弹出对话框高度
        costTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.i(TAG, "onCheckedChanged");
                if (checkedId == readyMoneyRb.getId()) { //如果现金选中，则隐藏付款方式选项
                    payType = 0;
                    morePaylayout.setVisibility(View.GONE);
                    morePaylayout.setVisibility(View.GONE);
                    paymentRL.setVisibility(View.GONE);
                    resizeDialogHeight(450);
                } if (checkedId == creditCardRb.getId()) { //如果银行卡选中，则显示付款方式选项
                    payType = 1;
                    morePaylayout.setVisibility(View.VISIBLE);
                    paymentRL.setVisibility(View.VISIBLE);
                    resizeDialogHeight(550);
                }
            }
        });
    }

    /**
     * Writes the height straight into the root layout's LayoutParams; LayoutParams heights are in
     * pixels, so the 450 and 550 passed here are pixel values.
     */
    private void resizeDialogHeight(int height) {
        Log.i(TAG, "resizeDialogHeight:"+height);
        ViewGroup.LayoutParams params = split_by_person_dialog.getLayoutParams();
        params.height = height;
        split_by_person_dialog.setLayoutParams(params);
    }

    private BigDecimal calAvgPrice(BigDecimal total_price, int person_num) {
        // The average is given priceUtil.decimalpos decimal places and rounded half up. A
        // person_num of 0 throws ArithmeticException.
        BigDecimal avg_price_cal = total_price.divide(new BigDecimal(person_num), priceUtil.decimalpos, RoundingMode.HALF_UP);
        Log.i(TAG, "calAvgPrice:"+avg_price_cal+";"+total_price+";"+person_num);
        return avg_price_cal;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bt://增加人数
                Log.i(TAG, "onClick:add_bt");
                // Increments first and rolls back if over the limit; with people_num 4, a press at
                // 4 gives 5, shows the toast and returns to 4 without touching the labels.
                personNum++;
                if(curOrderPay !=null && personNum>curOrderPay.getPeople_num()){
                    showMessage(R.string.toast_split_receivables_2); //超过最多人数
                    personNum--;
                    return;
                }

                split_person.setText("" + personNum);
                avg_price = calAvgPrice(totalPrice, personNum);
                split_avg_price.setText("" + avg_price);
                break;
            case R.id.minus_bt://减少人数
                Log.i(TAG, "onClick:minus_bt");
                // Same rollback pattern: going from 1 to 0 shows a toast, resets the count to 1
                // and leaves the labels as they are.
                personNum--;
                if (personNum < 1) {
                    showMessage(R.string.toast_split_receivables_3); //最少为一人
                    personNum = 1;
                    return;
                }

                split_person.setText("" + personNum);
                avg_price = calAvgPrice(totalPrice, personNum);
                split_avg_price.setText("" + avg_price);
                break;
            case R.id.d_confirm_splitpay://拿到收款价格
                Log.i(TAG, "onClick:d_confirm_splitpay");

                // Starts at 0 so that an empty field falls through to the "enter an amount" check
                // below.
                BigDecimal split_pay_price_val = new BigDecimal(0);
                if(split_pay_price.getText() !=null && !split_pay_price.getText().toString().isEmpty()){
                    // Text that is not a valid number, like empty text, stays 0 and is rejected
                    // below.
                    try {
                        split_pay_price_val = ToBD(new BigDecimal(split_pay_price.getText().toString()));
                    } catch (NumberFormatException e) {
                        split_pay_price_val = new BigDecimal(0);
                    }
                }
                // Zero or negative amounts stop here and the dialog stays open.
                if(split_pay_price_val.compareTo(new BigDecimal(0)) <=0){
                    showMessage(R.string.toast_accountFragment_inputGathering); //请输入收款金额
                    return;
                }
                //如果输入的收款金额大于未结金额，则多出部分作为找零，并把收款金额设置成未结金额
                BigDecimal changePrice = new BigDecimal(0);
                // Overpayment becomes change; with 70 unpaid and 100 entered, change is 30 and the
                // amount recorded is 70.
                if(split_pay_price_val.compareTo(unpaid_price)>0)
                {
                    changePrice = split_pay_price_val.subtract(unpaid_price);
                    split_pay_price_val = unpaid_price;
                }

                Log.i(TAG, "changePrice:"+changePrice);
                Log.i(TAG, "paymentType:"+paymentType+";payType:"+payType+";split_pay_price_val:"+split_pay_price_val+";personNum:"+personNum+";avgPrice:"+avg_price);

                ((OrderFragmentActivity) context).SetSplitBillFragment(paymentType, payType, split_pay_price_val, 1, null, changePrice);
                // Dismissed only after the host has the payment, so a rejected amount keeps the
                // dialog open.
                dismiss();
                break;
            case R.id.d_cancel_splitpay:
                Log.i(TAG, "onClick:d_cancel_splitpay");
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the parsed amount through priceUtil's formatting before it is compared with
     * unpaid_price.
     */
    private BigDecimal ToBD(BigDecimal bd){
        return priceUtil.getFormatDouble(bd);
    }

    private void showMessage(int tipres){
        Toast toast = Toast.makeText(context, context.getString(tipres), Toast.LENGTH_LONG);
        // Centers the toast and halves its default offsets.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);//这里设置提示的位置
        toast.show();
    }
}
