/*
 * Shows the details of one order, read from the local database by order id, as a checkable list so
 * the user can pick a subset of dishes and hand them to the hosting OrderFragmentActivity.
 * onCreate wires the controls and loads the details. initMyAdapter then builds one row map per
 * detail, and initdata attaches the adapter and an item-click listener. Row positions match
 * indexes in lsOrderDetails because the rows are built in the same order, and the confirm button
 * relies on that match to turn selected positions back into OrderDetail objects. Select-all
 * rebuilds the adapter with a uniform selection map.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.OrderDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChaseOrderDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "ChaseOrderDialog";
    private ImageButton confirmBtn, cancleBtn;
    private ListView orderDishListView;
    Context context;

    private DBManager dbManager;
    private DBView dbView;
    private GlobalParam theGlobalParam;

    /**
     * Set only by the three-argument constructor. The one-argument constructor leaves it null, and
     * onCreate passes it to the detail query as it is.
     */
    private String orderId;
    private CheckBox cbAll;
    private ChaseCheckboxAdapter mAdapter;
    private List<ChaseCheckboxAdapter> mAdapterList;
    private List<OrderDetail> lsOrderDetails;
    /**
     * Row maps shared with the current adapter. Select-all changes these same maps in place before
     * it builds a new adapter over them.
     */
    private ArrayList<HashMap<String, Object>> orderList;
    ArrayList<OrderDetail> mylsorderdetail = new ArrayList<OrderDetail>();
    /**
     * Holds the select-all state apart from the check box and decides which value select-all
     * writes to every row.
     */
    private boolean isCheckAll;
    private TextView checkAllTitle;

    public ChaseOrderDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ChaseOrderDialog(Context context, int theme, String orderId) {
        super(context, theme);
        Log.i(TAG, "orderId:" + orderId);
        this.context = context;
        this.orderId = orderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chaseorder);

        // The application object is cast to GlobalParam, so the app must use that class as its
        // Application.
        theGlobalParam = ((GlobalParam) context.getApplicationContext());

        dbManager = DBManager.getInstance(context);
        dbView = DBView.getInstance(context);

        confirmBtn = (ImageButton) findViewById(R.id.d_makesure_btn);
        cancleBtn = (ImageButton) findViewById(R.id.d_cancle_btn);
        orderDishListView = (ListView) findViewById(R.id.order_dish_listview);
        cbAll = (CheckBox) findViewById(R.id.cbAll);

        checkAllTitle = (TextView) findViewById(R.id.checkAllTitle);
        isCheckAll = false;

        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        cbAll.setOnClickListener(this);

        checkAllTitle.setOnClickListener(this);

        // Has to run before initMyAdapter, which builds one row per detail returned here.
        lsOrderDetails = dbView.querySelfOrderDetail2(orderId);

        Log.i(TAG, "lsOrderDetails size:" + lsOrderDetails.size());

        initMyAdapter();
        initdata();
    }

    public void initdata() {
        Log.i(TAG, "initdata");
        // Also called after select-all builds a new adapter, so the list view and the click
        // listener are bound to that adapter again.
        if (null != mAdapter) {
            orderDishListView.setAdapter(mAdapter);

            // 为ListView的每一项点击事件绑定一个自定义的监听器
            orderDishListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0,
                                        View arg1,
                                        int arg2,
                                        long arg3) {
                    Log.i(TAG, "onItemClick");
                    // The clicked row's holder comes from the view tag that getView set.
                    ChaseCheckboxAdapter.ChkViewHolder holder = (ChaseCheckboxAdapter.ChkViewHolder) arg1.getTag();
                        /*
                         * Checkbox 判断checkbox按钮是否被点击
						 */
                    if (holder.cb.isChecked() == true) {
                        Log.i(TAG, holder.tv.toString() + " is not checked.");
                        holder.cb.toggle();
                        // 将CheckBox的选中状况记录下来
                        mAdapter.getIsSelectedHashMap().put(arg2, false);
                    } else {
                        Log.i(TAG, holder.tv.toString() + " is checked.");
                        holder.cb.toggle();
                        // 将CheckBox的选中状况记录下来
                        mAdapter.getIsSelectedHashMap().put(arg2, true);
                    }
                    // 调整适配器
                    mAdapter.notifyDataSetChanged();
                }
            });

        }
    }

    public void initMyAdapter() {
        Log.i(TAG, "initMyAdapter");
        mAdapter = null;
        orderList = new ArrayList<HashMap<String, Object>>();

        // Rows follow lsOrderDetails order. "num", "ischecked" and "is_fixcost" travel along with
        // each row, but the adapter reads only "dish_name" and "price".
        for (int i = 0; i < lsOrderDetails.size(); i++) {
            OrderDetail od = lsOrderDetails.get(i);
            Log.i(TAG, "is_fixcost:" + od.getIs_fixcost());
            HashMap<String, Object> temHashMap = new HashMap<String, Object>();
            temHashMap.put("num", od.getNum());
            temHashMap.put("dish_name", od.getDish_name());
            temHashMap.put("price", od.getPrice());
            temHashMap.put("ischecked", false);
            temHashMap.put("is_fixcost", od.getIs_fixcost());
            orderList.add(temHashMap);
            Log.i(TAG, "Item:" + od.getNum()+";dish_name:" + od.getDish_name()+";price:" + od.getPrice());
        }
        // The new adapter starts with every row unselected.
        mAdapter = new ChaseCheckboxAdapter(orderList, context);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the title text does the same as tapping the box.
            case R.id.checkAllTitle:
            case R.id.cbAll:
                Log.i(TAG, "onClick:cbAll");
                // The box ends up matching the new isCheckAll value, because the setChecked call
                // below decides its final state.
                cbAll.toggle();
                if (!isCheckAll) {
                    cbAll.setChecked(true);
                    isCheckAll = true;
                } else {
                    cbAll.setChecked(false);
                    isCheckAll = false;
                }
                Log.i(TAG, "isCheckAll:" + isCheckAll);
                //全选设置
                HashMap<Integer,Boolean> isSelectedHashMap=new HashMap<Integer,Boolean>();
                if(orderList.size()>0){
                    for(int j=0;j<orderList.size();j++){
                        HashMap<String, Object> temHashMap = new HashMap<String, Object>();
                        temHashMap = orderList.get(j);
                        temHashMap.put("ischecked",isCheckAll);
                        isSelectedHashMap.put(j, isCheckAll);
                        orderList.set(j,temHashMap);
                    }
                }
                // The constructor resets selection to all false. The uniform map must therefore be
                // installed after construction and before initdata attaches the adapter.
                mAdapter=new ChaseCheckboxAdapter(orderList, context);
                mAdapter.setIsSelectedHashMap(isSelectedHashMap);
                initdata();
                break;
            case R.id.d_makesure_btn:
                Log.i(TAG, "onClick:d_makesure_btn");
                //在这里做加菜
                mylsorderdetail = new ArrayList<OrderDetail>();
                /**
                 * 获取选中的条目
                 */
                for (int i = 0; i < mAdapter.getIsSelectedHashMap().size(); i++) {
                    if (mAdapter.getIsSelectedHashMap().get(i)) {
                        for (int j = 0; j < lsOrderDetails.size(); j++) {
                            OrderDetail orderDetail = lsOrderDetails.get(j);
                            Log.i(TAG, "j:" + j + ";i:" + i);
                            if (j == i) {
                                mylsorderdetail.add(orderDetail);
                                break;
                            }
                        }
                    }
                }
                Log.i(TAG, "mylsorderdetail size:" + mylsorderdetail.size());
                // Only a non-empty selection goes to the activity, together with an empty staff
                // id; the dialog must therefore have an OrderFragmentActivity as its context. An
                // empty selection shows a toast instead. The dialog closes in both cases.
                if (mylsorderdetail.size() > 0) {
                    String staffid = "";

                    //显示选择窗口，选择打印还是提交，或者都做
                    ((OrderFragmentActivity) context).choosePrintcontent2(mylsorderdetail, staffid);

                } else {
                    Toast.makeText(context, context.getString(R.string.toast_dataisnull), Toast.LENGTH_SHORT).show();
                }
                dismiss();
                break;
            case R.id.d_cancle_btn:
                Log.i(TAG, "onClick:d_cancle_btn");
                dismiss();
                break;

        }
    }
}
