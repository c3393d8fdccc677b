/*
 * Backs a list view with IncomeReason entries, inflating one select_reason_list_item row per
 * position and showing each entry's reason text. The caller passes in the list and sets a callback
 * with setOnItemChange. Tapping a row's name passes that row's IncomeReason to the callback. The
 * adapter keeps the caller's list reference, so changes to that list show up when the view next
 * asks for rows.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.zenneria.model.IncomeReason;

import java.util.List;

public class reasonListAdapter extends BaseAdapter {
    protected static final String TAG = "reasonListAdapter";
    private Context context;
    private LayoutInflater layoutInflater;
    private List<IncomeReason> lsData;
    /**
     * Must be set through setOnItemChange before any name is tapped, because the click handler
     * calls it without a check.
     */
    private OnItemChange onItemChange;

    public reasonListAdapter(Context context, List<IncomeReason> lsData) {

        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.lsData = lsData;
    }

    @Override
    public int getCount() {
        return lsData.size();
    }

    @Override
    public Object getItem(int position) {
        return lsData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an entry only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // 不复用convertView，每次都重新创建
        if(convertView != null && false)
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }else{
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout parameters on the row's XML root are not
            // applied against the list view.
            convertView = layoutInflater.inflate(R.layout.select_reason_list_item,null);
            viewHolder.item_name = (TextView)convertView.findViewById(R.id.item_name);
        }

        // Reads the entry straight from the list, so position must be below getCount().
        final IncomeReason item = lsData.get(position);
        String item_name = item.getReason();
        int item_id = item.getId();

        Log.i(TAG,"item id:" + item.getId() + ";" + position  +  ";" + item_name);
        if(viewHolder != null){
            viewHolder.item_name.setText(item_name);

            // A new listener is attached on every getView call and captures the final item, so
            // each row reports the entry it was built for.
            viewHolder.item_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG,"onClick:item_name click.");
                    onItemChange.itemClick(item);
                }
            });
        }
        return convertView;// 返回一个View对象，其中包含select_reason_list_item里定义的组件
    }

    // 自定义一个接口，用来在activity中处理item改变
    interface OnItemChange{
        void itemClick(IncomeReason incomeReason);
    }

    // activity调用该方法传递自己实现的接口的子类对象
    public void setOnItemChange(OnItemChange onItemChange){
        Log.i(TAG,"setOnItemChangeListener");
        this.onItemChange = onItemChange;
    }

    static class ViewHolder{
        TextView item_name;
    }
}
