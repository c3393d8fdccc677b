/*
 * Supplies CouponDialog's list rows from a list held by reference and reuses the dish row layout:
 * its check box carries the coupon name and its price text the amount. curselidx is the only
 * selection state, and setCheckIdx does not refresh the list, so a new tick appears only when rows
 * are bound again.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.zenneria.model.Coupon;

import java.util.ArrayList;

/**
 * Coupon rows for CouponDialog: name and value (or percentage). Only the row set with setCheckIdx
 * shows checked; the first row starts checked, as the dialog preselects it.
 */
public class CouponAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<Coupon> list;
    private int curselidx = 0;

    public CouponAdapter(ArrayList<Coupon> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void setCheckIdx(int idx) {
        curselidx = idx;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Row ids are the coupons' own ids, not positions.
        return list.get(position).getId();
    }

    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is none to recycle; its views are kept in a ViewHolder
        // tag so later binds skip findViewById.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.listview_item_dishes, null);
            holder.chkDelDish = (CheckBox) contentView.findViewById(R.id.chkdishes);
            holder.txtprice = (TextView) contentView.findViewById(R.id.txtprice);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        Coupon c = list.get(position);
        holder.chkDelDish.setText(c.getName());
        // Set on every bind because a recycled row keeps the tick of the row it showed before; an
        // index outside the list checks no row.
        holder.chkDelDish.setChecked(position == curselidx);
        // "value" coupons take money off; the others are a percentage.
        if ("value".equalsIgnoreCase(c.getCoupon_type())) {
            // Example: a value coupon of 5 shows 5 and a percentage coupon of 10 shows 10%; any
            // other type, null included, takes the percentage branch.
            holder.txtprice.setText("" + c.getValue());
        } else {
            holder.txtprice.setText(c.getPercentage() + "%");
        }
        return contentView;
    }
}
