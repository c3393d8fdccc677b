/*
 * Shows a dialog that applies one discount to the order held by OrderFragmentActivity. A radio
 * group chooses the mode: a listed coupon, a typed amount or percentage, a scanned barcode, or
 * per-dish discounts. Coupons load on a background thread from DataUtil and reach the main thread
 * through the Handler, which builds the list. Barcode lookups also run off the main thread and
 * report back by message 1 (apply the coupon) or 2 (show an error toast). The field way records
 * the chosen mode and decides what confirm does, while curcoupon holds the coupon that setMyCoupon
 * forwards to the activity.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.zenneria.model.Coupon;
import com.zenneria.model.DBarcode;
import com.zenneria.model.OrderDetail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener itself, so confirm, clear and cancel share one onClick switch keyed
 * by view id.
 */
public class CouponDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "coupondialog";
    private ImageButton confirmBtn;//确定按钮
    private ImageButton cancelBtn;//取消按钮
    private ImageButton clear_discout_btn;//清除折扣按钮
    /**
     * Barcode text read from et_barcode with blanks removed by UtilHelper.replaceBlank; written on
     * the lookup thread.
     */
    String bcode;
    /**
     * Every coupon returned by DataUtil.getCoupon; null until the loader thread finishes, which
     * getSuitableCoupon and message 0 both check.
     */
    ArrayList<Coupon> ls;
    ListView dishesListView;
    private Context context;
    private CouponAdapter adapter;
    /**
     * Coupon that setMyCoupon applies; set by a list tap, by the first selectable coupon after
     * loading, or by a barcode lookup, and cleared when leaving coupon mode.
     */
    Coupon curcoupon;
    private Spinner spinner;
    private EditText etMemo;
    private DataUtil thedateutil;  // 资料层
    /**
     * Credentials read from settings in onCreate and passed to every barcode search together with
     * md5pwd.
     */
    String md5user;
    String md5pwd;
    /**
     * Set only by the radio group listener; onClick branches on it.
     */
    int way = 0; //0: select ,1:money  2:barcode  3:dish discount
    /**
     * Maps spinner position to a mode code: position 0 gives 100, 1 gives 1, 2 gives 2. Confirm in
     * money mode treats 1 as a fixed amount, 2 as a percentage off and anything else as a reset to
     * 100. With three entries here, the spinner's item array must not be longer.
     */
    private int []totalDisscount = {100,1,2}; // 总折扣
    /**
     * Starts at 100, so until the spinner reports a selection, confirming in money mode takes the
     * reset branch.
     */
    private int total_discount = 100; // 总折扣
    /**
     * When true, dismiss() also hides the soft keyboard; set by the branches that read typed input
     * or clear the discount.
     */
    private boolean binputtext = false;
    private String coupon_name = "";
    /**
     * Order total given by setTotalPrice; an entered amount above it is rejected. It defaults to
     * zero, so any positive amount is rejected unless the caller sets it first.
     */
    private BigDecimal totalPrice = new BigDecimal(0);
    /**
     * Rebuilt by setDishDiscount from the ticked rows and handed to DishDiscountDialog.
     */
    ArrayList<OrderDetail>  mylsorderdetail;
    /**
     * Order lines for orderId, in the same order as the rows of orderList, so one row position
     * indexes both.
     */
    private List<OrderDetail> lsOrderDetails;

    LinearLayout llayoutmoney;
    EditText et_discountmoney;
    EditText et_barcode;
    LinearLayout llbarcode;
    DBarcode theSearchbarcode;
    /**
     * Keeps curcoupon when leaving coupon mode, so switching back to coupon mode restores it.
     */
    Coupon oldcoupon;
    private ChaseCheckboxAdapter mAdapter;
    private DBManager dbManager;
    private DBView dbView;
    private OrderFragmentActivity tmpActivity;
    private String orderId;
    /**
     * One map per order line, keyed num, dish_name, price, ischecked and is_fixcost, backing
     * ChaseCheckboxAdapter.
     */
    private ArrayList<HashMap<String, Object>> orderList;
    ListView orderdetail_list;


    /**
     * Casts the context to OrderFragmentActivity, so the dialog can only be built from that
     * activity. orderId stays null with this constructor.
     */
    public CouponDialog(Context context) {
        super(context);
        this.context = context;
        tmpActivity = (OrderFragmentActivity)(this.context);
    }

    /**
     * Takes a custom theme and keeps orderId for initOrderDetailListAdapter to load the order
     * lines.
     */
    public CouponDialog(String orderId, Context context, int theme) {
        // dialog自定义主题及布局
        super(context, theme);
        this.context = context;
        Log.i(TAG, "CouponDialog:" + orderId);
        tmpActivity = (OrderFragmentActivity)(this.context);
        this.orderId = orderId;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon);
        // Shared database helpers; dbView supplies the order lines.
        dbManager = DBManager.getInstance(context);
        dbView = DBView.getInstance(context);

        md5user = DataUtil.getSettingStringValueByKey(context, "mcryptuname");
        md5pwd = DataUtil.getSettingStringValueByKey(context, "md5pwd");

        confirmBtn = (ImageButton) findViewById(R.id.d_makesure);
        cancelBtn = (ImageButton) findViewById(R.id.d_cancle);
        clear_discout_btn = (ImageButton) findViewById(R.id.clear_discout_btn);
        confirmBtn.setOnClickListener(this);
        clear_discout_btn.setOnClickListener( this);
        cancelBtn.setOnClickListener( this);
        spinner = findViewById(R.id.spinner);
        etMemo = findViewById(R.id.et_memo);
        et_barcode = findViewById(R.id.et_barcode);
        // Pressing Enter in the barcode field runs the same lookup as confirm in barcode mode. It
        // then closes the dialog at once through dismiss2 while the lookup goes on, so its result
        // reaches the Handler after the dialog is gone.
        et_barcode.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER) ){
                    // Perform action on key press

                    Thread loginOrderCloudThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String tmpcode = "";
                                bcode = UtilHelper.replaceBlank(et_barcode.getText().toString());
                                Log.i(TAG, "bcode:" + bcode);

                                // A null result, any status other than 111, a coupon id not found
                                // in ls, or an exception all end in message 2, the error toast.
                                theSearchbarcode = thedateutil.searchBarcode(md5user, md5pwd, bcode);
                                if(theSearchbarcode!=null) {
                                    if (theSearchbarcode.getStatus() == 111) {
                                        tmpcode = bcode;
                                        // Matches the barcode's coupon id against the loaded list;
                                        // if the list has not loaded yet, this gives null and so
                                        // message 2.
                                        curcoupon = getSuitableCoupon(theSearchbarcode.getCoupon_id());
                                        if (curcoupon == null) {
                                            handler.sendEmptyMessage(2);
                                            return;
                                        }
                                        Log.i(TAG, "curcoupon::" + curcoupon.getName());
                                        coupon_name = curcoupon.getName();

                                        // Message 1 carries the scanned code in a Bundle, so the
                                        // main thread can pass it to setMyCoupon as the barcode.
                                        Message msg = new Message();
                                        msg.what = 1;
                                        Bundle bnd = new Bundle();
                                        bnd.putString("tmpcode", tmpcode);
                                        msg.setData(bnd);
                                        handler.sendMessage(msg);
                                    }
                                    else
                                    {
                                        handler.sendEmptyMessage(2);
                                    }
                                }
                                else
                                {
                                    handler.sendEmptyMessage(2);
                                }
                                Log.i(TAG, "tmpcode:" + tmpcode);

                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(2);
                            }
                        }
                    });
                    loginOrderCloudThread.start();
                    dismiss2();
                    return  true;
                }
                return  false;
            }
        });

        // Spinner items come from R.array.colors; their positions index totalDisscount.
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(context,
                R.array.colors, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter2);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View veiw, int position, long id) {
                // Turns the spinner position into the mode code read by onClick.
                total_discount = totalDisscount[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //优惠券列表
        dishesListView = (ListView) findViewById(R.id.f_coupon);

        orderdetail_list = (ListView) findViewById(R.id.orderdetail_list);



        llayoutmoney = (LinearLayout) findViewById(R.id.f_money);
        llbarcode = (LinearLayout) findViewById(R.id.barcodell);
        et_discountmoney = (EditText) findViewById(R.id.et_discountmoney);

        // Must be set before the loader thread starts and before any barcode lookup runs, since
        // both call methods on thedateutil.
        thedateutil = DataUtil.getInstance(context);

        //在新的线程中读取优惠券
        Thread getCoupon = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("PHPDB", "在新線程讀取優惠券的數據");
                    ls = thedateutil.getCoupon();
                    handler.sendEmptyMessage(0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getCoupon.start();

        // Loads the order lines on the main thread, before the user can reach dish mode.
        initOrderDetailListAdapter();

        // Tapping a coupon row toggles its check box, makes that coupon current and records the
        // position in the adapter through setCheckIdx before redrawing.
        dishesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on CouponAdapter storing a ViewHolder as each row's tag.
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.chkDelDish.toggle();

                curcoupon = (Coupon) adapter.getItem(position);
                adapter.setCheckIdx(position);
                adapter.notifyDataSetChanged();

            }
        });

        RadioGroup radioGroup= (RadioGroup)findViewById(R.id.radioGroup);
        // Each mode shows only its own panel and sets way for onClick.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                if(arg1==R.id.rbtncoupon){
                    llayoutmoney.setVisibility(View.GONE);
                    dishesListView.setVisibility(View.VISIBLE);
                    orderdetail_list.setVisibility(View.GONE);
                    llbarcode.setVisibility(View.GONE);
                    way = 0;
                    // Restores the coupon saved when leaving coupon mode. The other branches save
                    // curcoupon and clear it, so moving from one non-coupon mode to another saves
                    // null, and coming back then leaves no coupon selected.
                    curcoupon = oldcoupon;
                }else if (arg1==R.id.rbtnmoney){
                    llayoutmoney.setVisibility(View.VISIBLE);
                    dishesListView.setVisibility(View.GONE);
                    orderdetail_list.setVisibility(View.GONE);
                    llbarcode.setVisibility(View.GONE);
                    way = 1;
                    oldcoupon = curcoupon;
                    curcoupon = null;
                }
                else if (arg1==R.id.rbtnbarcode){
                    llayoutmoney.setVisibility(View.GONE);
                    dishesListView.setVisibility(View.GONE);
                    orderdetail_list.setVisibility(View.GONE);
                    llbarcode.setVisibility(View.VISIBLE);
                    way = 2;
                    oldcoupon = curcoupon;
                    curcoupon = null;
                }
                else if (arg1==R.id.rbtndishdiscout) {
                    llayoutmoney.setVisibility(View.GONE);
                    dishesListView.setVisibility(View.GONE);
                    llbarcode.setVisibility(View.GONE);
                    orderdetail_list.setVisibility(View.VISIBLE);
                    way = 3;
                    oldcoupon = curcoupon;
                    curcoupon = null;
                }
            }
        });

    }


    //初始化数据列表适配器
    public void initOrderDetailListAdapter() {
        // Builds one row map per order line of orderId, each starting unticked, and binds them to
        // orderdetail_list through ChaseCheckboxAdapter. Row i matches lsOrderDetails index i,
        // which setDishDiscount depends on.
        Log.i(TAG, "initOrderDetailListAdapter");
        mAdapter = null;
        lsOrderDetails = dbView.querySelfOrderDetail2( orderId);
        Log.i(TAG, "lsOrderDetails size:" + lsOrderDetails.size());

        orderList = new ArrayList<HashMap<String,Object>>();

        for (int i = 0; i < lsOrderDetails.size(); i++)
        {
            OrderDetail od = lsOrderDetails.get(i);
            Log.i(TAG, "is_fixcost:" + od.getIs_fixcost());

            HashMap<String, Object> temHashMap = new HashMap <String, Object> ();
            temHashMap.put("num" ,od.getNum());
            temHashMap.put("dish_name" ,od.getDish_name());
            temHashMap.put("price" ,od.getPrice());
            temHashMap.put("ischecked" , false);
            temHashMap.put("is_fixcost" , od.getIs_fixcost());
            orderList.add(temHashMap);
            Log.i(TAG, "Item:" + od.getNum() + ";dish_name:" + od.getDish_name() + ";price:" + od.getPrice());
        }
        mAdapter =  new ChaseCheckboxAdapter(orderList, context);

        if (mAdapter != null) {
            orderdetail_list.setAdapter(mAdapter);
            orderdetail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.i(TAG, "onItemClick");

                    // Flips the row's check box and writes the new state into the adapter's
                    // position map, which setDishDiscount reads.
                    ChaseCheckboxAdapter.ChkViewHolder chkDelDish = (ChaseCheckboxAdapter.ChkViewHolder) view.getTag();
                    // 改变CheckBox的状态
                    if (chkDelDish.cb.isChecked()){
                        Log.i(TAG, chkDelDish.tv.toString() +" is not checked.");
                        chkDelDish.cb.toggle();
                        mAdapter.getIsSelectedHashMap().put(position, false);
                    } else {
                        Log.i(TAG, chkDelDish.tv.toString() +" is checked.");
                        chkDelDish.cb.toggle();
                        mAdapter.getIsSelectedHashMap().put(position, true);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

    }



    /**
     * Must be called before confirming an amount, since the amount check compares against this
     * total.
     */
    public void setTotalPrice(BigDecimal totalPrice) {
        Log.i(TAG, "setTotalPrice:" + totalPrice);
        this.totalPrice = totalPrice;
    }

    /**
     * Linear search of the loaded coupons by id; returns null if ls is not loaded or no id
     * matches. It searches every coupon, not only the select-type ones shown in the list.
     */
    private Coupon getSuitableCoupon( int coid)
    {
        if (ls==null)
            return null;

        for(Coupon c : ls)
        {
            Log.i(TAG, "getSuitableCoupon::" + coid + "::" + c.getId());
            if (c.getId()==coid)
                return c;
        }

        return null;
    }

    /**
     * Forwards curcoupon to the activity and does nothing if it is null. A coupon_type of value,
     * in any case, becomes a fixed amount through SetDiscountMoney with coupon_type 2; any other
     * type becomes a percentage through SetTotalDisscount with coupon_type 1. tmpbcode is the
     * scanned code, or empty when the coupon came from the list.
     */
    public void setMyCoupon(String tmpbcode)
    {
        if (curcoupon!=null) {
            Log.i(TAG, "curcoupon.getCoupon_type():" + curcoupon.getCoupon_type()
                    + ";getValue:" + curcoupon.getValue());
            if (curcoupon!=null&&curcoupon.getName()!=null)
                coupon_name = curcoupon.getName();
            else
                coupon_name = "";
            Log.i(TAG, "setMyCoupon coupon_name:" + coupon_name);
            if (curcoupon.getCoupon_type().equalsIgnoreCase("value")) {
                Log.i(TAG, "curcoupon money:" + curcoupon.getValue()
                        + ";BigDecimal:" + new BigDecimal(curcoupon.getValue()));
                    tmpActivity.SetDiscountMoney(new BigDecimal(curcoupon.getValue()),tmpbcode,  coupon_name,curcoupon.getId());
                    tmpActivity.coupon_type = 2;//金额
            } else {
                  tmpActivity.SetTotalDisscount(curcoupon.getPercentage(),curcoupon.getId(), tmpbcode, coupon_name);
                  tmpActivity.coupon_type = 1;//折扣
            }
        }
    }
    /**
     * Bound to the looper of the thread that constructs the dialog, so the list, the coupon and
     * the toast are handled there. what 0 builds the coupon list, 1 applies a barcode coupon, 2
     * shows the coupon-unavailable toast.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String tmpcode;

            switch (msg.what) {

                case 0:
                    // Only coupons whose usage_type is select, in any case, are listed. The first
                    // becomes curcoupon, so confirming without a tap applies it.
                    if (ls != null && ls.size() > 0) {
                        Log.i("PHPDB", "update list view");
                        ArrayList<Coupon> lsusage = new ArrayList<>();
                        for (Coupon c : ls)
                        {
                            Log.i(TAG, c.getName()+"::"+c.getUsage_type());
                            if (c.getUsage_type().equalsIgnoreCase("select"))
                                lsusage.add(c);
                        }

                        adapter = new CouponAdapter(lsusage, context);
                        dishesListView.setAdapter(adapter);

                        if (lsusage.size() > 0) {
                            curcoupon = (Coupon) adapter.getItem(0);
                        }
                    }
                    break;
                case 1:

                    tmpcode = msg.getData().getString("tmpcode");
                    Log.i("PHPDB", "get tmpcode in handle:" + tmpcode);
                    // Applies the coupon that the lookup thread stored in curcoupon, with the
                    // scanned code.
                    setMyCoupon(tmpcode);

                    break;
                case 2:{
                    Log.i(TAG, "show toamst_message");
                    String  toamst_message;
                    toamst_message = context.getString(R.string.coupon_is_used_or_no);
                    Toast.makeText(context, toamst_message, Toast.LENGTH_SHORT).show();

                }
                break;

            }
        }


    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure:
                //确定按钮
                Log.i(TAG, "onClick:d_makesure");
                Log.i(TAG, "2 click way is " + way);
                // Coupon mode applies curcoupon with an empty barcode; if none is set, setMyCoupon
                // does nothing and the dialog still closes.
                if (way==0) {
                    setMyCoupon("");
                    dismiss();
                }else if (way==1){
                    String money = et_discountmoney.getText().toString();
                    // Mode 1 treats the text as an amount, rejected when empty or above
                    // totalPrice. With total 40, input 50 gives compareTo 1 and a toast, while 40
                    // passes. Non-numeric text makes the BigDecimal constructor throw
                    // NumberFormatException, which is not caught here.
                    if( total_discount==1) {
                        if (money.isEmpty()) {
                            Toast.makeText(context, context.getString(R.string.toast_pls_input_couponmoney), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            BigDecimal money_bd = new BigDecimal(money);
                            if (money_bd.compareTo(totalPrice) > 0) {
                                Toast.makeText(context, context.getString(R.string.toast_pls_input_couponmoney_check), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                binputtext = true;
                                Log.i(TAG, "money string:" + money);
                                tmpActivity.preSetDiscount(money_bd);
                            }
                        }
                    }else if( total_discount == 2 ) {
                        // Mode 2 treats the text as a percentage off, 0 to 100 inclusive. It
                        // becomes the percentage still paid: input 15 sends 100 - 15 = 85 to
                        // preSetTotalDisscount. Integer.parseInt throws on non-integer text.
                        if (money.isEmpty()) {
                            Toast.makeText(context, context.getString(R.string.toast_pls_input_coupondiscout), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            int money_int = Integer.parseInt(money);
                            if (money_int < 0 || money_int>100) {
                                Toast.makeText(context, context.getString(R.string.toast_pls_input_coupondiscout_check), Toast.LENGTH_SHORT).show();
                                return;
                            }  else {
                                money_int = 100 - money_int;
                                binputtext = true;
                                tmpActivity.preSetTotalDisscount( money_int, etMemo.getText().toString(), "");
                            }
                        }
                    }
                    else {
                        // Any other mode code, such as 100, resets the total discount to 100, the
                        // same call the clear button makes.
                        binputtext = true;
                        tmpActivity.preSetTotalDisscount( 100, etMemo.getText().toString(), "");
                    }
                    dismiss();
                }else if(way==2){
                    // Same lookup as the Enter key in the barcode field. The dialog closes right
                    // after the thread starts, so the outcome appears after it is gone, as an
                    // applied coupon or a toast. This path does not set coupon_name, but
                    // setMyCoupon sets it from curcoupon.
                    Thread loginOrderCloudThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String tmpcode = "";
                                bcode = UtilHelper.replaceBlank(et_barcode.getText().toString());
                                Log.i(TAG, "bcode:" + bcode);

                                theSearchbarcode = thedateutil.searchBarcode(md5user, md5pwd, bcode);
                                if(theSearchbarcode!=null) {
                                    if (theSearchbarcode.getStatus() == 111) {
                                        tmpcode = bcode;
                                        curcoupon = getSuitableCoupon(theSearchbarcode.getCoupon_id());
                                        if (curcoupon == null) {
                                            handler.sendEmptyMessage(2);
                                            return;
                                        }
                                        Log.i(TAG, "curcoupon::" + curcoupon.getName());

                                        Message msg = new Message();
                                        msg.what = 1;
                                        Bundle bnd = new Bundle();
                                        bnd.putString("tmpcode", tmpcode);
                                        msg.setData(bnd);
                                        handler.sendMessage(msg);
                                    }
                                    else
                                    {
                                        handler.sendEmptyMessage(2);
                                    }
                                }
                                else
                                {
                                    handler.sendEmptyMessage(2);
                                }
                                Log.i(TAG, "tmpcode:" + tmpcode);

                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(2);
                            }
                        }
                    });
                    loginOrderCloudThread.start();
                    dismiss();
                }else if(way==3) {
                    Log.i(TAG, "設置菜色折扣");
                    // Dish mode; setDishDiscount closes this dialog only when at least one dish is
                    // ticked.
                    setDishDiscount();
                }
                break;

            case R.id.clear_discout_btn:
                //清除折扣
                Log.i(TAG, "onClick:clear_discout_btn");

                // Resets the total discount to 100, passing the memo text and an empty third
                // argument, and marks typed input so dismiss hides the keyboard.
                binputtext = true;
                tmpActivity.preSetTotalDisscount( 100, etMemo.getText().toString(), "");
                dismiss();
                break;

            case R.id.d_cancle:
                //取消按钮
                Log.i(TAG, "onClick:d_cancle");
                dismiss();
                break;
        }
    }

    /**
     * 設置菜色折扣
     * 将勾选的菜色交给DishDiscountDialog设置折扣
     */
    private void setDishDiscount() {
        Log.i(TAG, "setDishDiscount");
        // Walks the selection map by position; a ticked position i picks lsOrderDetails index i,
        // so the chosen dishes keep list order. The inner loop stops at j == i, which amounts to
        // lsOrderDetails.get(i).
        if (mAdapter == null) return;
        // 勾选的菜色存入mylsorderdetail
        mylsorderdetail = new ArrayList<OrderDetail>();
        // Expects the map to hold an entry for each position from 0 up to its size, since each
        // value is unboxed to a boolean.
        for (int i=0; i<mAdapter.getIsSelectedHashMap().size(); i++) {
            // 已勾选
            if (mAdapter.getIsSelectedHashMap().get(i)){
                // 将每一个OrderDetail存入list待用
               for (int j = 0; j < lsOrderDetails.size(); j++) {
                    OrderDetail orderDetail = lsOrderDetails.get(j);
                    Log.i(TAG, "j:" + j + ";i:" + i);
                    if (j == i){
                        mylsorderdetail.add( orderDetail);
                        break;
                    }
                }
            }
        }

        // With nothing ticked, a centered toast asks for dishes and the dialog stays open.
        if (mylsorderdetail.size() == 0) {
            Toast toast = Toast.makeText(context, context.getString(R.string.toast_select_dishes), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
            toast.show();
            return;
        }
        Log.i(TAG, "mylsorderdetail size:" + mylsorderdetail.size());
        // Hands the ticked lines and the activity to DishDiscountDialog with the MyDialog style,
        // then closes this dialog.
        DishDiscountDialog dishDiscountDialog = new DishDiscountDialog( mylsorderdetail, tmpActivity, this.context, R.style.MyDialog);
        dishDiscountDialog.show();
        dismiss();
    }

    @Override
    public void dismiss() {
        // Hides the keyboard through the decor view's window only when typed input was used, then
        // closes.
        if(binputtext ==true)
        {
            InputMethodManager mInputMethodManager = (InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE);
            if(mInputMethodManager!=null)
            {
                mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }
        super.dismiss();
    }

    public void dismiss2()
    {
        // Used by the Enter-key path. It hides the keyboard through the focused view's window,
        // skips that when nothing has focus, and closes whatever binputtext holds.
        InputMethodManager mInputMethodManager = (InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE);
        if(mInputMethodManager!=null&&getCurrentFocus()!=null) {
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
       super.dismiss();
    }

}
