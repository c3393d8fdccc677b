/*
 * Feeds OrderDetail rows to a ListView, showing dish name, quantity, staff id and order time for
 * each. Row views are inflated once and reused. A holder in each view's tag means the child views
 * are looked up by id only when a row is inflated.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.zenneria.model.OrderDetail;

import java.util.List;

public class HistoryAdapter extends BaseAdapter
{

    private Context context;
    /**
     * Held directly rather than copied and must not be null; changes show after the adapter is
     * told its data changed.
     */
    public List<OrderDetail> list;
    private LayoutInflater myLayoutInflater = null;

    public HistoryAdapter(List<OrderDetail> lsod, Context context)
    {
        this.context = context;
        this.list = lsod;
        myLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        historyViewHolder myholder;
        // Only a fresh view is inflated and gets a holder; a recycled view reuses the holder from
        // its tag.
        if (convertView == null)
        {
            myholder = new historyViewHolder();
            convertView = myLayoutInflater.inflate(R.layout.listview_item_history,
                    null);
            myholder.tvdishname = (TextView) convertView
                    .findViewById(R.id.txtdishname);
            myholder.tvnumber = (TextView) convertView.findViewById(R.id.txtnumber);
            myholder.tvstaff = (TextView) convertView.findViewById(R.id.txtstaff);
            myholder.tvordertime = (TextView) convertView
                    .findViewById(R.id.txtordertime);
            convertView.setTag(myholder);
        }
        else
        {
            myholder = (historyViewHolder) convertView.getTag();
        }
        myholder.tvdishname.setText(list.get(position).getDish_name());
        // Appended to an empty string so setText receives text; passing the int itself would be
        // read as a resource id.
        myholder.tvnumber.setText(list.get(position).getNumber() + "");
        String dtime = list.get(position).getOrder_datetime();
        myholder.tvstaff.setText(list.get(position).getStaffid());
        // A missing order time shows as blank.
        myholder.tvordertime.setText(dtime != null ? dtime : "");
        return convertView;
    }

    static class historyViewHolder
    {
        TextView tvdishname;
        TextView tvnumber;
        TextView tvordertime;
        TextView tvstaff;
    }

}
