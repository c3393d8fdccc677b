/*
 * Binds a list of OrderPay records to list rows, one row per payment showing order id, table
 * label, start time, pay time, total, pay method and user. getView inflates orderpaylv_item only
 * when no recycled row is offered, and caches the row's seven TextViews in a ViewHolder kept as
 * the view's tag, so later calls only rebind text and colours. The list given to the constructor
 * is kept as is, not copied.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.zenneria.model.OrderPay;

import java.util.List;

public class OrderPayListAdapter extends BaseAdapter {
    /**
     * Backing data, read directly by row position, so every position passed in must lie within
     * 0..size-1.
     */
    private List<OrderPay> lsOrderPay;
    private Context mContext;
    private LayoutInflater layoutInflater;

    public OrderPayListAdapter(Context context, List<OrderPay> ls) {
        this.mContext = context;
        // Inflater is created once here and reused for every new row.
        layoutInflater = LayoutInflater.from(context);
        lsOrderPay = ls;
    }

    @Override
    public int getCount() {
        return lsOrderPay.size();
    }

    @Override
    public Object getItem(int arg0) {
        return lsOrderPay.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row position doubles as the item id, so an id identifies a position, not a
        // particular record.
        return arg0;
    }

    // 之类的orderpaylist item结构
    static class ViewHolder {
        TextView orderidtv;
        TextView starttimetv;
        TextView paytimetv;
        TextView moneytv;
        TextView paywaytv;
        TextView usertv;
        TextView tableidtv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder myholder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views are looked up once; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            myholder = new ViewHolder();
            // Inflated without a parent, so layout params on the root of the XML are not applied.
            convertView = layoutInflater.inflate(R.layout.orderpaylv_item, null);
            myholder.orderidtv = (TextView) convertView.findViewById(R.id.orderid_tv);
            myholder.tableidtv = (TextView) convertView.findViewById(R.id.tableid_tv);
            myholder.starttimetv = (TextView) convertView.findViewById(R.id.starttime_tv);
            myholder.paytimetv = (TextView) convertView.findViewById(R.id.paytime_tv);
            myholder.moneytv = (TextView) convertView.findViewById(R.id.money_tv);
            myholder.paywaytv = (TextView) convertView.findViewById(R.id.payway_tv);
            myholder.usertv = (TextView) convertView.findViewById(R.id.user_tv);
            convertView.setTag(myholder);
        } else {
            myholder = (ViewHolder) convertView.getTag();
        }

        OrderPay op = lsOrderPay.get(position);
        myholder.orderidtv.setText("" + op.getOrder_id());
        Log.i("PHPDB", "TABLE ID IS " + op.getTable_id());
        // Table id picks the label: positive ids show the table name, ids below -9999 the takeaway
        // title, exactly -5 the add-new-table title, and every other value (0, -1, -9999 and so
        // on) the quick-order title; e.g. -10000 gives takeaway while -9999 gives quick order.
        if (op.getTable_id() > 0) {
            myholder.tableidtv.setText("" + op.getTable_name());
        } else if (op.getTable_id() < -9999) {
            myholder.tableidtv.setText("" + mContext.getResources().getString(R.string.billtitle_takeaway));// 外卖放在下边，避免和快速点餐重复
        } else if (op.getTable_id() == -5) {
            myholder.tableidtv.setText("" + mContext.getResources().getString(R.string.billtitle_addnewtable));
        } else {
            myholder.tableidtv.setText("" + mContext.getResources().getString(R.string.billtitle_quick));
        }

        // Each value is appended to an empty string so numbers become text; a null value shows as
        // "null".
        myholder.starttimetv.setText("" + op.getStart_time());
        myholder.paytimetv.setText("" + op.getOrder_datetime());
        myholder.moneytv.setText("" + op.getTotal_price());
        myholder.paywaytv.setText("" + op.getPayway());
        myholder.usertv.setText("" + op.getUser());

        // 如果是退单，改成灰色
        if (op.getStatus() == 0xff) {// cancel order
            myholder.orderidtv.setTextColor(Color.GRAY);
            myholder.tableidtv.setTextColor(Color.GRAY);
            myholder.starttimetv.setTextColor(Color.GRAY);
            myholder.paytimetv.setTextColor(Color.GRAY);
            myholder.moneytv.setTextColor(Color.GRAY);
            myholder.paywaytv.setTextColor(Color.GRAY);
            myholder.usertv.setTextColor(Color.GRAY);

        } else {
            // Colours are reset to black for other statuses because a recycled row may still carry
            // the gray from a cancelled order it showed before.
            myholder.orderidtv.setTextColor(Color.BLACK);
            myholder.orderidtv.setTextColor(Color.BLACK);
            myholder.tableidtv.setTextColor(Color.BLACK);
            myholder.starttimetv.setTextColor(Color.BLACK);
            myholder.paytimetv.setTextColor(Color.BLACK);
            myholder.moneytv.setTextColor(Color.BLACK);
            myholder.paywaytv.setTextColor(Color.BLACK);
            myholder.usertv.setTextColor(Color.BLACK);
        }
        return convertView;
    }


    /**
     * dishnum change listener
     */
    OnDishnumChange onDishnumChange;

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void setOnDishNumChangedListener(OnDishnumChange onDishnumChange) {
        this.onDishnumChange = onDishnumChange;
    }


    interface OnDishnumChange {
        void dishnumchange();
    }
}
