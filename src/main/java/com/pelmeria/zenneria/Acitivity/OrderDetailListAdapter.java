/*
 * Adapts a list of OrderDetail rows for a list view, showing name, quantity and subtotal per row.
 * Row views are reused through a ViewHolder kept in the view's tag. Combo rows are indented and
 * have a subtotal below 1 left blank, and status 355 rows are greyed. The list is held by
 * reference, so callers change it in place and then notify the adapter.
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
import com.zenneria.model.OrderDetail;

import java.math.BigDecimal;
import java.util.List;

public class OrderDetailListAdapter extends BaseAdapter{
    private LayoutInflater layoutInflater;
    private List<OrderDetail> lsOrderDetail;
    OnDishnumChange onDishnumChange;
    public OrderDetailListAdapter(Context context, List<OrderDetail> ls) {
        layoutInflater = LayoutInflater.from(context);
        // The caller's list is kept as the same object, so its later changes show after
        // notifyDataSetChanged.
        lsOrderDetail = ls;
    }
    @Override
    public int getCount() {
        return lsOrderDetail.size();
    }
    @Override
    public Object getItem(int arg0) {
        return lsOrderDetail.get(arg0);
    }
    @Override
    public long getItemId(int arg0) {
        // The row id is just the position.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder myholder;
        // A new row is inflated only when there is no recycled view; otherwise its holder is read
        // back from the tag.
        if (convertView == null) {
            myholder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.orderdetaillv_item, null);
            myholder.dishNameTv = (TextView) convertView.findViewById(R.id.cost_listview_item_dishName);
            myholder.dishNumberTv = (TextView) convertView.findViewById(R.id.cost_listview_item_dishNumber);
            myholder.dishSubtotalTv = (TextView) convertView.findViewById(R.id.cost_listview_item_dishSubtotal);
            convertView.setTag(myholder);

        } else {
            myholder = (ViewHolder) convertView.getTag();
        }

        OrderDetail op = lsOrderDetail.get(position);
        myholder.dishNameTv.setText("" + op.getDish_name());
        myholder.dishNumberTv.setText("" + op.getNumber());

        BigDecimal price = op.getPrice();
        myholder.dishSubtotalTv.setText("" + price);
        // Padding and colours are set on every bind because a recycled view may still carry the
        // indent or grey of the row it showed before.
        myholder.dishNameTv.setPadding(0,0,0,0);
        if(op.getIs_combo() == 1){
            myholder.dishNameTv.setPadding(20,0,0,0);
            // intValue drops the fraction, so a combo price of 0.50 counts as 0 and shows blank,
            // while 1.20 shows as "1.20".
            if(price.intValue() > 0) {
                myholder.dishSubtotalTv.setText("" + price);
            } else {
                myholder.dishSubtotalTv.setText("");
            }
        }
        Log.i("OrderDetailListAdapter", "detail status::"+op.getStatus());
        // items with status 355 are shown greyed out
        if (op.getStatus() == 355) {
            myholder.dishNameTv.setTextColor(Color.GRAY);
            myholder.dishNumberTv.setTextColor(Color.GRAY);
            myholder.dishSubtotalTv.setTextColor(Color.GRAY);
        } else {
            myholder.dishNameTv.setTextColor(Color.BLACK);
            myholder.dishNumberTv.setTextColor(Color.BLACK);
            myholder.dishSubtotalTv.setTextColor(Color.BLACK);
        }
        return convertView;
    }

    interface OnDishnumChange{
        void dishnumchange();
    }
    public void setOnDishNumChangedListener(OnDishnumChange onDishnumChange){
        this.onDishnumChange = onDishnumChange;
    }

    /**
     * Caches the three text views of one row so getView skips findViewById on reuse.
     */
    static class ViewHolder {
        TextView dishNameTv;
        TextView dishNumberTv;
        TextView dishSubtotalTv;
    }
}
