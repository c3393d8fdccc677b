/*
 * Supplies rows for the split dialog's dish list: each list entry becomes a checkbox labelled with
 * the dish name, plus a unit price after discounts. Selection is kept in a static map keyed by
 * position, filled with false by each constructor and read and written by SplitDialog through
 * getIsSelected. Rows already assigned to a split order are drawn in lighter text.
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
import com.zenneria.model.OrderDetail;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class SplitDishesAdapter extends BaseAdapter {
    private static String TAG = "SplitDishesAdapter";
    private LayoutInflater inflater = null; // 定义LayoutInflater对象
    private List<OrderDetail> list;
    private Context context;
    /**
     * Whole-order discount percentage; 100 means no discount, and below 100 it replaces any
     * per-dish discount in the price.
     */
    private int totalDiscount = 100;
    /**
     * Static, so all adapters share one map, and each new adapter discards the previous selection.
     */
    private static HashMap<Integer, Boolean> isSelected;


    public SplitDishesAdapter(List<OrderDetail> list,int discount,Context context) {
        this.list = list;
        this.totalDiscount = discount;

        this.context = context;
        inflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer, Boolean>();
        // 初始化数据
        initDate();
    }

    /**
     * Marks every position unselected, so get(position) in getView and in SplitDialog finds an
     * entry.
     */
    private void initDate() {
        for (int i = 0; i < list.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Uses the detail's num as row id; copies of one detail share it.
     */
    public long getItemId(int position) {
        return list.get(position).getNum();
    }

    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates a row only when no recycled view is given, keeping the checkbox and price views
        // in a ViewHolder tag.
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
        // Greys a row when is_split is above 0 and the split order id is non-empty.
        if (od.getIs_split() > 0&&od.getSplit_orderid()!=null&&!od.getSplit_orderid().isEmpty()) {
            //已经付款了，颜色显示为灰色
            holder.chkDelDish.setTextColor(Color.argb(150, 0, 0, 0));
        } else {
            holder.chkDelDish.setTextColor(Color.argb(255, 0, 0, 0));
        }
        holder.chkDelDish.setText(od.getDish_name());
        // The state comes from the map rather than the recycled view, so a reused row shows its
        // own position's check.
        holder.chkDelDish.setChecked(getIsSelected().get(position));
        //计算菜品单价
        BigDecimal perPrice = new BigDecimal(0);
        // 如果订单享受的菜品折扣，总折扣小于100（100是不打折）
        if (totalDiscount < 100) {
            perPrice = od.getDish_price().add(od.getExtra_price()).add(od.getDish_addition_price())
                    .multiply(new BigDecimal(totalDiscount)).divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN);
        } else {
            //否则看单品是否有打折
            perPrice = od.getDish_price().add(od.getExtra_price()).add(od.getDish_addition_price())
                    .multiply(new BigDecimal(od.getDish_discount())).divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN);
            // A positive real discount amount overrides the rate: a base of 32 minus 5 gives 27,
            // with no fixed scale.
            if (od.getDish_discount_real() != null&&od.getDish_discount_real().compareTo(BigDecimal.ZERO)>0) {
                //如果单品折扣有效,要按折扣后金额计算,而非折扣率!
                perPrice = od.getDish_price().add(od.getExtra_price()).add(od.getDish_addition_price())
                        .subtract(od.getDish_discount_real());
                Log.i(TAG, "按单品折扣金额计算："+perPrice);
            }
        }
        Log.i(TAG, "perPrice：" + perPrice);
        holder.txtprice.setText("" + perPrice);
        return contentView;
    }

    //用来保存CheckBox的选中状态
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the shared map; rows and SplitDialog then read whatever map was set last.
     */
    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        SplitDishesAdapter.isSelected = isSelected;
    }
}
