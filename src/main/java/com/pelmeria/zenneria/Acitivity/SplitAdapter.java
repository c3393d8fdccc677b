package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.zenneria.model.OrderDetail;

import java.util.HashMap;
import java.util.List;

/**
 * Order lines to move to another table. The ticks live in the static map, keyed by position, which
 * SplitTableDialog writes on each tap and reads on confirm; each new adapter resets it.
 */
public class SplitAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<OrderDetail> list;
    private static HashMap<Integer, Boolean> isSelected;

    public SplitAdapter(List<OrderDetail> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < list.size(); i++) {
            isSelected.put(i, false);
        }
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.listview_item_dishes, null);
            holder.chkDelDish = (CheckBox) contentView.findViewById(R.id.chkdishes);
            holder.txtprice = (TextView) contentView.findViewById(R.id.txtprice);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        OrderDetail od = list.get(position);
        holder.chkDelDish.setText(od.getDish_name() + " x" + od.getNumber());
        // Views are recycled, so the tick is restored from the map on every bind.
        holder.chkDelDish.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
        holder.txtprice.setText("" + od.getPrice());
        return contentView;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }
}
