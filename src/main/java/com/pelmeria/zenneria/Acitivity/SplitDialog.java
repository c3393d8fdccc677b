/*
 * Drives splitting an order's bill through a multi-step dialog whose step layouts are shown or
 * hidden in place. onCreate binds the views and reads existing split records for orderid. Once the
 * order has been split more than once, it pins the radio choice to the earlier mode. SetOrderId
 * then loads the totals and builds one list row per dish unit, so it must follow onCreate, whose
 * views and database handles it uses. Every button registered here lands in onClick, which reads
 * splitway to open a follow-up dialog, clear split records, or pass computed amounts to
 * OrderFragmentActivity. Row selection lives in SplitDishesAdapter's static map, keyed by row
 * position.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class SplitDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "SplitDialog";
    private DBView dbView;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private String dollarSign;
    private String orderid;
    /**
     * Order total including service and VAT, set by SetOrderId; the avg shares and the follow-up
     * dialogs start from it.
     */
    private BigDecimal totalprice;
    private BigDecimal serviceprice;
    private BigDecimal vatprice;
    /**
     * Dish-only total (total minus service minus VAT); entered amounts must stay below it, and
     * per-dish service and VAT shares are scaled by it.
     */
    private BigDecimal olddishTotalPrice;
    String allPayDishes = "";
    EditText etPaypersonNum;
    EditText etShould;
    EditText etDishPaypersonnum;
    EditText etShould1;
    TextView tvTotalInfo;
    TextView tvTotalInfo1;
    /**
     * Diners on the order; any paying-party count entered must be strictly smaller than it.
     */
    private int personnum;
    LinearLayout step1layout;
    LinearLayout step2layout;
    LinearLayout step3layout;
    LinearLayout step4layout;
    ImageButton ibtnAvg;
    private int checkNum;  //记录选中的条目数量
    ListView dishesListView;
    ImageButton ibtnStep1Confirm;
    ImageButton ibtnStep1Cancel;
    ImageButton ibtnStep2Confirm;
    ImageButton ibtnStep2Cancel;
    ImageButton ibtnStep3Confirm;
    ImageButton ibtnStep3Cancel;
    ImageButton ibtnStep4Confirm;
    ImageButton ibtnStep4Cancel;
    RadioGroup rgroup;
    private BigDecimal dishTotalPrice;
    /**
     * Chosen action: 1 whole order split by person, 2 split by dish, 3 clear split records, 4 show
     * split records; set by the radio listener and read by the step-1 confirm.
     */
    int splitway;
    private SplitDishesAdapter adapter;
    /**
     * One entry per dish unit, built in SetOrderId; a detail with quantity n appears n times as
     * the same object, and positions here match the adapter's selection keys.
     */
    List<OrderDetail> listD;
    /**
     * Share of the bill for the paying party; count, service and VAT are filled by the avg button
     * or the per-dish confirm and then passed to SetSplitBillFragment.
     */
    private int shouldpnum;
    private BigDecimal shouldservice;
    private BigDecimal shouldvat;
    private String shoulddishes;
    private int coupon_type;
    private BigDecimal discount_real;
    private int service_charge;
    Context context;
    /**
     * Every other path leaves it at 0, so dismiss closes without touching the keyboard.
     */
    int dismissway = 0;  //1:关闭时隐藏软键盘
    /**
     * Row count of listD; with exactly one unit the per-dish mode is refused.
     */
    int curdishsNumber = 0;
    /**
     * Order status from SetOrderId; status 40 also refuses the per-dish mode.
     */
    int curorderpaystatus = 0;
    /**
     * Discount percentage read from the order's OrderPay record and handed to the adapter.
     */
    int globalDiscount = 0;
    /**
     * Number of split orders recorded for orderid; above 1 the order counts as already split and
     * the mode can no longer change.
     */
    int splitOrderCount = 1;
    /**
     * Becomes 2 in onCreate when any detail already carries a split order id.
     */
    int default_splitway = 1;  //整單：1 單品：2

    /**
     * Like the themed constructor below, leaves orderid unset; only the six-argument constructor
     * supplies the order id that onCreate reads.
     */
    public SplitDialog(Context context) {
        super(context);
        coupon_type = 0;
        discount_real = new BigDecimal(0);
        service_charge = 0;
        this.context = context;
    }

    public SplitDialog(Context context, int theme) {
        super(context, theme);
        coupon_type = 0;
        discount_real = new BigDecimal(0);
        service_charge = 0;
        this.context = context;
    }

    /**
     * Takes the coupon type, real discount and service charge, which are forwarded unchanged to
     * SplitByDishDialog, plus the order id that onCreate uses to look up earlier splits.
     */
    public SplitDialog(Context context,int coupon_type,BigDecimal discount_real,int service_charge,String orderid, int theme) {
        super(context, theme);
        this.context = context;
        this.coupon_type = coupon_type;
        this.discount_real = discount_real;
        this.service_charge = service_charge;
        this.orderid = orderid;
        Log.i(TAG,"service_charge:"+service_charge);

    }

    /**
     * Rounds an amount through priceUtil.getFormatDouble before it goes to SetSplitBillFragment.
     */
    private BigDecimal ToBD(BigDecimal bd) {
        return priceUtil.getFormatDouble(bd);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 指定布局
        setContentView(R.layout.dialog_split);
        dbView = DBView.getInstance(context);
        dbManager = DBManager.getInstance(context);

        theGlobalParam = ((GlobalParam)context.getApplicationContext());
        // decimalpos is a static on priceUtil, so the scale taken from the UI settings here also
        // governs the divisions in onClick and any other priceUtil user.
        priceUtil.decimalpos = theGlobalParam.getUiSet().getDecimalpos();
        dollarSign = theGlobalParam.getDollarSign();
        step1layout = (LinearLayout) findViewById(R.id.step1);
        step2layout = (LinearLayout) findViewById(R.id.step2);
        step3layout = (LinearLayout) findViewById(R.id.step3);
        step4layout = (LinearLayout) findViewById(R.id.step4);

        //显示总价,人均消费
        tvTotalInfo = (TextView) this.findViewById(R.id.totalpriceTv);
        tvTotalInfo1 = (TextView) this.findViewById(R.id.dishpriceTv);
        etPaypersonNum = (EditText) this.findViewById(R.id.etpaypersonnum);
        etDishPaypersonnum = (EditText) this.findViewById(R.id.etdishpersonnum);
        etShould = (EditText) this.findViewById(R.id.etSplit);
        etShould1 = (EditText) this.findViewById(R.id.etDishPay);
        // The per-dish amount box cannot be focused or typed into; it only shows text set by code.
        etShould1.setCursorVisible(false);
        etShould1.setFocusable(false);
        etShould1.setFocusableInTouchMode(false);
        ibtnAvg = (ImageButton) this.findViewById(R.id.avgbtn);
        ibtnStep1Confirm = (ImageButton) this.findViewById(R.id.d_confirm_split);
        ibtnStep1Cancel = (ImageButton) this.findViewById(R.id.d_cancel_split);
        ibtnStep2Confirm = (ImageButton) this.findViewById(R.id.d_confirm_splitpay);
        ibtnStep2Cancel = (ImageButton) this.findViewById(R.id.d_cancel_splitpay);
        ibtnStep3Confirm = (ImageButton) this.findViewById(R.id.d_makesure_bill);
        ibtnStep3Cancel = (ImageButton) this.findViewById(R.id.d_cancel_bill);
        ibtnStep4Confirm = (ImageButton) this.findViewById(R.id.d_confirm_dishpay);
        ibtnStep4Cancel = (ImageButton) this.findViewById(R.id.d_cancel_dishpay);

        ibtnAvg.setOnClickListener(this);
        ibtnStep1Confirm.setOnClickListener(this);
        ibtnStep1Cancel.setOnClickListener(this);
        ibtnStep2Confirm.setOnClickListener(this);
        ibtnStep2Cancel.setOnClickListener(this);
        ibtnStep3Confirm.setOnClickListener(this);
        ibtnStep3Cancel.setOnClickListener(this);
        ibtnStep4Confirm.setOnClickListener(this);
        ibtnStep4Cancel.setOnClickListener(this);

        // Reset on each creation, so a reopened dialog starts with zero shares and no keyboard
        // hiding.
        splitway = 1;  //默认是整单付款
        dishTotalPrice = new BigDecimal(0); //默认是已选菜品金额为零
        dismissway = 0;
        shouldservice = new BigDecimal(0);
        shouldvat = new BigDecimal(0);
        shouldpnum = 0;
        shoulddishes = "";

        rgroup = (RadioGroup) this.findViewById(R.id.radioGroup);
        //根据订单是否已分开付款，选择相应的默认按钮。
        splitOrderCount = dbView.getSplitOrderCount(orderid);
        Log.i(TAG,"splitOrderCount:"+splitOrderCount);
        default_splitway = 1;
        // The default mode is worked out from the details only when more than one split order
        // exists. Any detail marked split with a non-empty split order id means the earlier split
        // was per dish.
        if (splitOrderCount > 1) {
            //判断分开付款方式,是整单分开还是按单品分开
            List<OrderDetail> lsorderdetail = dbView.queryFineSplitOrderDetail(orderid);
            int split_orderdetail_count = 0;
            if (lsorderdetail != null) {
                for (OrderDetail od : lsorderdetail) {
                    if (od.getIs_split() == 1&&od.getSplit_orderid()!=null&&!od.getSplit_orderid().isEmpty()) {
                        split_orderdetail_count++;
                    }
                }
            }
            if (split_orderdetail_count > 0) {
                default_splitway = 2;
            }
            Log.i(TAG, "split_orderdetail_count:" + split_orderdetail_count+";default_splitway:"+default_splitway);

            if(default_splitway==1)
            {
                rgroup.check(R.id.rbtnSplitPay);
            }
            else
            {
                rgroup.check(R.id.rbtnDishesPay);
            }
            splitway=default_splitway;

        }

        // rgroup.check inside this listener fires it again with the new id. For example, with
        // default 2, tapping whole-order shows a toast and re-checks per-dish; the nested call
        // sets splitway 2, and the outer call then also sets 2.
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbtnClearSplit) {
                    //解除分开付款
                    Log.i(TAG,"解除分開付款記錄");
                    splitway = 3;
                } else if (checkedId == R.id.rbtnSplitRecord) {
                    //显示分开付款记录
                    Log.i(TAG,"顯示分開付款記錄");
                    splitway = 4;
                } else {
                    if(splitOrderCount>1)  //已经分过单，不允许再改变分开付款方式
                    {
                        if (checkedId == R.id.rbtnSplitPay) {
                            if(default_splitway==1){
                                splitway = 1;
                            }
                            else{
                                showMessage(R.string.toast_notallow_split_1);
                                rgroup.check(R.id.rbtnDishesPay);
                                splitway = 2;
                            }
                        } else if (checkedId == R.id.rbtnDishesPay) {
                            if(default_splitway==2){
                                splitway = 2;
                            }
                            else{
                                showMessage(R.string.toast_notallow_split_1);
                                rgroup.check(R.id.rbtnSplitPay);
                                splitway = 1;
                            }
                        }
                    }
                    else {
                        if (checkedId == R.id.rbtnSplitPay) {
                            splitway = 1;
                        } else if (checkedId == R.id.rbtnDishesPay) {
                            // An order of a single unit, or one with status 40, cannot be split
                            // per dish, so the choice falls back to whole order.
                            if (curdishsNumber == 1||curorderpaystatus==40) {
                                rgroup.check(R.id.rbtnSplitPay);
                                showMessage(R.string.toast_notallow_splitdish);
                                splitway = 1;
                            } else {
                                splitway = 2;
                            }
                        }
                    }
                }
            }
        });

        dishesListView = (ListView) findViewById(R.id.f_order_dishes);

        // Rows whose detail already carries a split order id are ignored; since all copies of a
        // detail share one object, they pass or fail this check together.
        dishesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder holder = (ViewHolder) view.getTag();
                OrderDetail od = listD.get(position);
                if(od!=null&&od.getIs_split()==1&&od.getSplit_orderid()!=null&&!od.getSplit_orderid().isEmpty())
                {
                    Log.i(TAG,"is split orderdetail");
                    //已经付款的明细，不能再付一次
                }
                else
                {
                    Log.i(TAG,"not split orderdetail");
                    // The checkbox is toggled on the view, then its new state is stored under the
                    // row position, so the adapter and the confirm step read the same selection.
                    holder.chkDelDish.toggle();
                    SplitDishesAdapter.getIsSelected().put(position, holder.chkDelDish.isChecked());

                    if (holder.chkDelDish.isChecked()) {
                        checkNum++;
                    } else {
                        checkNum--;
                    }
                    Log.i(TAG,"已选中"+checkNum+"项");
                }
            }
        });

    }

    /**
     * Uses dbView, the total text views and the list view assigned in onCreate. It reads the
     * order's discount, stores the amounts, and rebuilds the list with a fresh adapter, which
     * resets every row to unselected.
     */
    public void SetOrderId(String oid, int tid, String ctype, int gno,
                                  BigDecimal totalprice,
                                  BigDecimal serviceprice,
                                  BigDecimal vatprice,
                                  String alldishes,
                                  int personNumber,
                                  int status) {
        Log.i(TAG, "SetOrderId==" + alldishes);
        curorderpaystatus = status;
        orderid = oid;
        OrderPay op = dbView.querySingleOrderPay(orderid);
        globalDiscount = op.getDiscount();
        this.totalprice = totalprice;
        this.serviceprice = serviceprice;
        this.vatprice = vatprice;
        // For example, total 118, service 10 and VAT 8 give a dish total of 100.
        this.olddishTotalPrice = totalprice.subtract(serviceprice).subtract(vatprice); //菜品总价=总价-服务费-增值税
        this.allPayDishes = alldishes;
        this.personnum = personNumber;
        // Shows the total over the diner count, e.g. "118/4".
        tvTotalInfo.setText("" + totalprice + "/" + personnum); //默认人均
        tvTotalInfo1.setText("" + totalprice);

        List<OrderDetail> lsorderdetail = dbView.queryFineSplitOrderDetail(orderid);
        //一盘两份，要把listview拆成两条
        listD = new ArrayList<OrderDetail>();
        for (OrderDetail od : lsorderdetail) {
            od.getSeq();
            int tmpnum = od.getNumber();
            // A detail with number 3 adds the same object three times, so each unit can be ticked
            // on its own; a number of 0 adds no row.
            for (int k = 0; k < tmpnum; k++) {
                listD.add(od);
            }
        }
        //记录总共有多少菜
        curdishsNumber = listD.size();

        // The adapter constructor replaces the static selection map with one false entry per row.
        adapter = new SplitDishesAdapter(listD, globalDiscount, context);
        dishesListView.setAdapter(adapter);
    }

    /**
     * Shows a long toast centred on screen, using half of the toast's default offsets.
     */
    private void showMessage(int tipres){
        Toast toast= Toast.makeText(context, context.getString(tipres), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,toast.getXOffset()/2, toast.getYOffset()/2);
        toast.show();
    }

    /**
     * Each branch matches a button registered in onCreate; the four cancel buttons share one
     * branch that just closes the dialog.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avgbtn:
                Log.i(TAG, "onClick:avgbtn");
                if (etPaypersonNum.getText().toString().trim().equals("")) {
                    showMessage(R.string.toast_split_personempty);
                    etPaypersonNum.requestFocus();
                } else {
                    int curpnum = Integer.parseInt(etPaypersonNum.getText().toString());
                    // The paying party must be smaller than the whole table; an equal or larger
                    // count is rejected and the field cleared.
                    if (curpnum >= personnum) {
                        showMessage(R.string.toast_split_personnum);
                        etPaypersonNum.setText("");
                        etPaypersonNum.requestFocus();
                    } else {
                        // Each amount is scaled by curpnum/personnum and rounded half-up to
                        // decimalpos. For example, total 118, service 10, VAT 8 and 1 of 4 diners
                        // at two places give 29.50, 2.50 and 2.00.
                        BigDecimal should1 = totalprice.multiply(new BigDecimal(curpnum)).divide(new BigDecimal(personnum), priceUtil.decimalpos, RoundingMode.HALF_UP);
                        shouldservice = serviceprice.multiply(new BigDecimal(curpnum)).divide(new BigDecimal(personnum), priceUtil.decimalpos, RoundingMode.HALF_UP);
                        shouldvat = vatprice.multiply(new BigDecimal(curpnum)).divide(new BigDecimal(personnum), priceUtil.decimalpos, RoundingMode.HALF_UP);
                        // Only the total share is shown; the service and VAT shares stay in fields
                        // for the later confirm.
                        etShould.setText("" + should1);
                    }
                }
                break;
            case R.id.d_confirm_split:

                Log.i(TAG, "onClick:d_confirm_split");
                Log.i(TAG, "splitway:" + splitway);
                if (splitway == 1) {

                    //按人分开付款
                    SplitByPersonDialog splitbyperson = new SplitByPersonDialog(this.totalprice, this.orderid, context, R.style.MyDialog);
                    splitbyperson.show();
                    dismissway = 0;
                    dismiss();
                } else if (splitway == 2) {

                    //按菜品分开付款
                    //跳转到选择菜品页面
                    this.step1layout.setVisibility(View.GONE);
                    this.step2layout.setVisibility(View.GONE);
                    this.step3layout.setVisibility(View.VISIBLE);
                    this.step4layout.setVisibility(View.GONE);
                    etDishPaypersonnum.requestFocus();

                } else if (splitway == 3) {
                    Log.i(TAG, "解除分開付款記錄");
                    //解除分开付款，清除所有分开付款记录
                    dbManager.updateOrderPay_payway(orderid, "");
                    dbManager.deleteSplitOrderPay(orderid);
                    dbManager.clearSplitOrderDetail(orderid);
                    //清除分开付款的页面布局
                    ((OrderFragmentActivity) context).clearSplit();
                    dismissway = 0;
                    dismiss();

                } else if (splitway == 4) {
                    Log.i(TAG, "顯示分開付款記錄");

                    //显示分开付款记录
                    new SplitRecordDialog(this.orderid, context, R.style.MyDialog).show();
                    dismissway = 0;
                    dismiss();
                }
                break;
            case R.id.d_cancel_split:
            case R.id.d_cancel_splitpay:
            case R.id.d_cancel_bill:
            case R.id.d_cancel_dishpay:
                Log.i(TAG, "onClick:d_cancel_split");
                Log.i(TAG, "onClick:d_cancel_splitpay");
                Log.i(TAG, "onClick:d_cancel_bill");
                Log.i(TAG, "onClick:d_cancel_dishpay");
                dismiss();
                break;
            case R.id.d_confirm_splitpay:
                Log.i(TAG, "onClick:d_confirm_splitpay");
                if (etPaypersonNum.getText().toString().trim().equals("")) {
                    showMessage(R.string.toast_split_personempty);
                    etPaypersonNum.requestFocus();
                } else {
                    this.shouldpnum = Integer.parseInt(etPaypersonNum.getText().toString());
                    if (shouldpnum >= personnum) {
                        showMessage(R.string.toast_split_personnum);
                        etPaypersonNum.setText("");
                        etPaypersonNum.requestFocus();
                    } else {
                        if (etShould.getText().toString().trim().equals("")) {
                            showMessage(R.string.toast_split_receivablesempty);
                            etShould.requestFocus();

                        } else {
                            BigDecimal should;
                            try {
                                // A non-numeric amount is treated like an empty one; break leaves
                                // the switch without closing the dialog.
                                should = new BigDecimal(etShould.getText().toString());
                            } catch (NumberFormatException e) {
                                showMessage(R.string.toast_split_receivablesempty);
                                etShould.requestFocus();
                                break;
                            }
                            // The entered amount must be strictly below the dish total; with a
                            // dish total of 100, 100 is refused and 99.99 accepted.
                            if (should.compareTo(olddishTotalPrice) >= 0) {
                                //请修改应收金额
                                showMessage(R.string.toast_split_receivables);
                                etShould.requestFocus();
                            } else {
                                //获取分单的应收金额
                                dismissway = 1;
                                shoulddishes = "";
                                ((OrderFragmentActivity) context).SetSplitBillFragment(ToBD(should), ToBD(shouldservice), ToBD(shouldvat), shouldpnum, shoulddishes);
                                dismiss();
                            }
                        }
                    }
                }
                break;
            case R.id.d_makesure_bill:

                Log.i(TAG, "onClick:d_makesure_bill");
                Log.i(TAG, "is d_makesure_bill");
                //收集已选菜品的序号
                List<Integer> selectDishSeq = new ArrayList<Integer>();
                for (int i = 0; i < listD.size(); i++) {
                    if (SplitDishesAdapter.getIsSelected().get(i)) {
                        Log.i(TAG, "is " + listD.get(i).getDish_name() + "::" + listD.get(i).getPrice());
                        selectDishSeq.add(listD.get(i).getSeq());
                    }
                }
                if (selectDishSeq.size() < 1) {
                    showMessage(R.string.toast_select_dishes);
                } else {
                    etShould1.setText("" + dishTotalPrice);
                    // Passes the selected seqs, with the coupon and service values from the
                    // constructor, to SplitByDishDialog, which takes over while this dialog
                    // closes.
                    SplitByDishDialog splitbydish = new SplitByDishDialog(this.totalprice, this.orderid, selectDishSeq,this.coupon_type,this.discount_real,this.service_charge, context, R.style.MyDialog);
                    splitbydish.show();
                    dismissway = 0;
                    dismiss();
                }

                break;
            case R.id.d_confirm_dishpay:
                Log.i(TAG, "onClick:d_confirm_dishpay");
                if (etShould1.getText().toString().trim().equals("")) {
                    showMessage(R.string.toast_split_receivablesempty);
                    etShould.requestFocus();
                } else {
                    BigDecimal should = new BigDecimal(etShould1.getText().toString());
                    // As in the whole-order confirm, the amount must be below the dish total.
                    if (should.compareTo(olddishTotalPrice) >= 0) {
                        showMessage(R.string.toast_split_receivables);
                        etShould1.requestFocus();
                    } else {
                        //判断是否填写人数
                        if (etDishPaypersonnum.getText().toString().trim().equals("")) {
                            showMessage(R.string.toast_split_personempty);
                            etDishPaypersonnum.requestFocus();
                        } else {
                            int curpnum = Integer.parseInt(etDishPaypersonnum.getText().toString());
                            if (curpnum >= personnum) {
                                showMessage(R.string.toast_split_personnum);
                                etDishPaypersonnum.setText("");
                                etDishPaypersonnum.requestFocus();
                            } else {
                                this.shouldpnum = curpnum;
                                // Service and VAT are scaled by the share of the dish total. For
                                // example, service 10, VAT 8, dish total 100 and amount 40 give
                                // 4.00 and 3.20, and the activity receives 47.20 as the total.
                                this.shouldservice = serviceprice.multiply(should).divide(olddishTotalPrice, priceUtil.decimalpos, RoundingMode.HALF_UP);
                                this.shouldvat = vatprice.multiply(should).divide(olddishTotalPrice, priceUtil.decimalpos, RoundingMode.HALF_UP);
                                Log.i(TAG, "shoulddishes::" + shoulddishes);
                                dismissway = 1;
                                ((OrderFragmentActivity) context).SetSplitBillFragment(ToBD(should.add(shouldservice).add(shouldvat)), ToBD(shouldservice), ToBD(shouldvat), shouldpnum, shoulddishes);
                                dismiss();
                            }
                        }

                    }
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        // Only the whole-order and per-dish confirms set dismissway 1; the keyboard is hidden
        // through the focused view's window token before the dialog closes.
        if(dismissway==1)
        {
            InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.dismiss();
    }
}
