/*
 * Binds each OrderPay in the list to a row of five text fields, recycling rows through
 * RecordHolder.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.zenneria.model.OrderPay;

import java.util.List;

/**
 * Read-only rows of an order's split payments: split order id, pay time, amount, payment way and
 * staff.
 */
public class SplitRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<OrderPay> list;

    public SplitRecordAdapter(List<OrderPay> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they carry no meaning once the list changes.
        return position;
    }

    /**
     * Caches a row's five TextViews in the row's tag so rebinding skips the lookups.
     */
    static class RecordHolder {
        TextView orderidtv;
        TextView paytimetv;
        TextView moneytv;
        TextView paywaytv;
        TextView usertv;
    }

    public View getView(int position, View contentView, ViewGroup parent) {
        RecordHolder holder;
        // Inflates the row and fills the holder only for a fresh row; a recycled row's tag already
        // holds its views.
        if (contentView == null) {
            holder = new RecordHolder();
            contentView = inflater.inflate(R.layout.orderpaylv_item, null);
            holder.orderidtv = (TextView) contentView.findViewById(R.id.orderid_tv);
            holder.paytimetv = (TextView) contentView.findViewById(R.id.paytime_tv);
            holder.moneytv = (TextView) contentView.findViewById(R.id.money_tv);
            holder.paywaytv = (TextView) contentView.findViewById(R.id.payway_tv);
            holder.usertv = (TextView) contentView.findViewById(R.id.user_tv);
            contentView.setTag(holder);
        } else {
            holder = (RecordHolder) contentView.getTag();
        }
        OrderPay op = list.get(position);
        // Each value becomes text through string concatenation, so a null object field would show
        // as the word null.
        holder.orderidtv.setText("" + op.getOrder_id());
        holder.paytimetv.setText("" + op.getOrder_datetime());
        holder.moneytv.setText("" + op.getTotal_price());
        holder.paywaytv.setText("" + op.getPayway());
        // Every field is set on every bind, so a recycled row keeps nothing from the row it showed
        // before.
        holder.usertv.setText("" + op.getUser());
        return contentView;
    }
}
