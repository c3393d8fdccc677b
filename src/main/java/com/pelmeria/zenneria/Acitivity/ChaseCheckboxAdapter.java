/*
 * Turns a list of row maps into ListView rows, each showing a dish name, a price and a check box.
 * Which rows are selected is kept apart from the rows, in a map from row position to Boolean. The
 * constructor fills that map with false for every row. getView reads the map to set each box, so
 * callers change selection through the map or setSelectedByPos rather than through the views,
 * which the ListView recycles.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmeria.zenneria.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChaseCheckboxAdapter extends BaseAdapter {

    private static final String TAG = "ChaseCheckboxAdapter";
    /**
     * Holds the three child views of one inflated row so a recycled row can skip findViewById. It
     * is stored as the row view's tag, and the dialog's item-click handler reads it back from
     * there.
     */
    static class ChkViewHolder{
        TextView tv;
        TextView price;
        CheckBox cb;
    }

    private LayoutInflater myLayoutInflater = null;
    private int where = 0;
    private Context context;
    /**
     * Each row map must hold "dish_name" and "price" entries, because getView calls toString on
     * both.
     */
    public ArrayList<HashMap<String, Object>> list;

    /**
     * Keys are row positions 0 to size-1. getView unboxes the value for its position, so every
     * position that is shown needs an entry.
     */
    public HashMap<Integer,Boolean> isSelectedHashMap;

    public ChaseCheckboxAdapter(ArrayList<HashMap<String, Object>> list,
                                Context context) {
        super();
        Log.i(TAG, "ChaseCheckboxAdapter,size:" + list.size());
        this.context = context;
        this.list = list;
        this.myLayoutInflater = LayoutInflater.from(context);
        /**
         * 创建的时候创建一个HashMap来存放CheckBox状态
         */
        initdata();
    }

    /**
     * 创建一个HashMap，用HashMap来存储状态
     */
    private void initdata() {
        // Replaces any earlier map. With an empty list the map stays empty.
        isSelectedHashMap = new HashMap<Integer, Boolean>();
        // 初始化数据
        for (int i = 0; i < list.size(); i++) {
            isSelectedHashMap.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.i(TAG,"re getview"+position);
        where=position;
        ChkViewHolder myholder;
        // Inflates a row only when the ListView offers no recycled view to reuse. Otherwise the
        // holder saved in the tag is reused.
        if (convertView == null) {
            myholder = new ChkViewHolder();
            convertView = myLayoutInflater.inflate(R.layout.listview_item_chaseorder_cb, null);
            myholder.tv = (TextView) convertView.findViewById(R.id.tv);
            myholder.price= (TextView) convertView.findViewById(R.id.price);
            myholder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            convertView.setTag(myholder);
        } else {
            myholder = (ChkViewHolder) convertView.getTag();
        }
        myholder.tv.setText(list.get(position).get("dish_name").toString());
        myholder.price.setText(list.get(position).get("price").toString());

        Log.i(TAG,"position:"+position+"isSelectedHashMap.get(position):"+isSelectedHashMap.get(position));
        // 根据isSelected来设置checkbox的选中状况
        myholder.cb.setChecked(isSelectedHashMap.get(position));
        myholder.tv.setTextColor(Color.BLACK);

        return convertView;
    }
    /**
     * 得到和Item关联的数据
     */
    ArrayList<HashMap<String, Object>> getlist() {
        return list;
    }

    /**
     * 得到选中的条目状态
     */
    public HashMap<Integer,Boolean> getIsSelectedHashMap(){
        return isSelectedHashMap;
    }

    /**
     * Records the new state and then calls notifyDataSetChanged, so visible rows are redrawn from
     * the map.
     */
    public void setSelectedByPos(int pos, boolean isSelected){
        isSelectedHashMap.put(pos, isSelected);
        notifyDataSetChanged();
    }
    /**
     * 将选中的条目状态传递进来
     */
    public void setIsSelectedHashMap(HashMap<Integer, Boolean> isSelectedHashMap) {
        // Swaps the map without refreshing any views. The dialog installs it before it attaches
        // the adapter to the ListView.
        this.isSelectedHashMap = isSelectedHashMap;
    }

}
