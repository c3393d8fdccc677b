/*
 * Supplies ItemCodeSearchDialog's candidate rows from a list held by reference, with the dish name
 * on the check box and the price beside it. setCheckIdx only stores the index, and the ticks move
 * when the rows are next bound.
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
import com.zenneria.model.Dish;

import java.util.List;

/**
 * Dishes matching an item code, one checkable row each. Only the row set with setCheckIdx shows
 * checked; the first row starts checked, as ItemCodeSearchDialog preselects it.
 */
public class DishesByItemcodeAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<Dish> list;
    private int curselidx = 0;

    public DishesByItemcodeAdapter(List<Dish> list, Context context) {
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
        // Row ids are dish ids, so two rows for the same dish share an id.
        return list.get(position).getDish_id();
    }

    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and caches its views only when there is no recycled row to reuse.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.listview_item_dishes, null);
            holder.chkDelDish = (CheckBox) contentView.findViewById(R.id.chkdishes);
            holder.txtprice = (TextView) contentView.findViewById(R.id.txtprice);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        Dish d = list.get(position);
        holder.chkDelDish.setText(d.getDish_name());
        // Set on every bind, since a recycled row still holds the tick of the row it showed
        // before.
        holder.chkDelDish.setChecked(position == curselidx);
        holder.txtprice.setText("" + d.getDish_price());
        return contentView;
    }
}
