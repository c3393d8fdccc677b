/*
 * Backs a list of add-on options. Each row has a checkbox and a quantity stepper, and the
 * selection and quantity for each row are kept in two maps keyed by list position. A constructor
 * splits comma-separated id and count strings, then initdata pre-selects each row whose "subid"
 * appears among the ids and pairs it with the count at the matching index. getView binds each
 * recycled row from those maps and wires its clicks to selectAddtion and the plus/minus handlers,
 * which write back to the maps. Selecting a row or raising its count calls calcuSelectNumPrice,
 * which sums the selected quantities against the group limit and undoes the change when the total
 * goes over it.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.zenneria.model.SubDishGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCheckboxAdapter extends BaseAdapter {

    private final static String TAG = "MyCheckboxAdapter";
    private Context context;
    public ArrayList<HashMap<String, Object>> list;
    private LayoutInflater myLayoutInflater = null;
    /**
     * Keyed by list position, not by add-on id, and must hold a value for every position, because
     * getView unboxes it directly.
     */
    public HashMap<Integer, Boolean> isSelectedHashMap;//所有状态
    /**
     * Chosen quantity per list position, kept at 1 or more by every writer in this class.
     */
    private HashMap<Integer, Integer> selectNumArr;//数量

    /**
     * Set only by the third constructor; while it is null, calcuSelectNumPrice never refuses a
     * selection.
     */
    private SubDishGroup subDishGroup = null;

    private int where = 0;
    private String[] seladditonarr = null;//加料
    private String[] seladditonIdsarr = null;//加料

    /**
     * Read by index in step with the non-blank entries of seladditonIdsarr, so the n-th count
     * belongs to the n-th non-blank id.
     */
    private String[] additionsNumArr = null;//与加料一致


    public MyCheckboxAdapter(ArrayList<HashMap<String, Object>> list, String myadditons, String additionsIds, Context context) {
        this.context = context;
        this.list = list;
        myLayoutInflater = LayoutInflater.from(context);
        if (myadditons != null && myadditons.length() > 0) {
            this.seladditonarr = myadditons.split(",");
        }

        if (additionsIds != null && additionsIds.length() > 0) {
            this.seladditonIdsarr = additionsIds.split(",");
        }
        // initdata needs list and the split arrays, so it must run after they are assigned.
        initdata();
    }

    public MyCheckboxAdapter(ArrayList<HashMap<String, Object>> list, String myadditons, String additionsIds, String additionsNum, Context context) {
        this.context = context;
        this.list = list;
        myLayoutInflater = LayoutInflater.from(context);
        if (myadditons != null && myadditons.length() > 0) {
            this.seladditonarr = myadditons.split(",");
        }

        if (additionsIds != null && additionsIds.length() > 0) {
            this.seladditonIdsarr = additionsIds.split(",");
        }
        if (additionsNum != null && additionsNum.length() > 0) {
            this.additionsNumArr = additionsNum.split(",");
        }
        initdata();
    }

    /**
     * The only constructor that takes a SubDishGroup, which is what turns on the selection limit.
     */
    public MyCheckboxAdapter(ArrayList<HashMap<String, Object>> list, SubDishGroup subDishGroup,
                             String myadditons, String additionsIds, String additionsNum, Context context) {
        Log.i(TAG, "MyCheckboxAdapter additionsNum:" + additionsNum);
        this.context = context;
        this.list = list;
        this.subDishGroup = subDishGroup;
        myLayoutInflater = LayoutInflater.from(context);
        if (myadditons != null && myadditons.length() > 0) {
            this.seladditonarr = myadditons.split(",");
        }

        if (additionsIds != null && additionsIds.length() > 0) {
            this.seladditonIdsarr = additionsIds.split(",");
        }
        if (additionsNum != null && additionsNum.length() > 0) {
            this.additionsNumArr = additionsNum.split(",");
        }
        initdata();
    }

    /**
     * Rebuilds both maps from scratch, so selections made earlier in the UI are discarded if this
     * runs again.
     */
    private void initdata() {
        isSelectedHashMap = new HashMap<Integer, Boolean>();
        selectNumArr = new HashMap<Integer, Integer>();

        int additionsNumArrSize = 0;
        if (additionsNumArr != null) {
            additionsNumArrSize = additionsNumArr.length;
        }
        Log.i(TAG, "additionsNumArrSize:" + additionsNumArrSize);

        for (int i = 0; i < list.size(); i++) {
            boolean bsel = false;

            // A missing or blank "subid" becomes 0, so such a row is pre-selected only if 0
            // appears among the ids.
            int tmpadditoninfoId = 0;
            if (list.get(i).get("subid") != null && !list.get(i).get("subid").toString().trim().isEmpty()) {
                tmpadditoninfoId = Integer.parseInt(list.get(i).get("subid").toString().trim());//加料ID
            }

            int tmpAdditioninfoNum = 1;
            if (seladditonIdsarr != null) {
                // Counts only non-blank ids seen before the match. For example, ids "5,,7" with
                // counts "2,3" give subid 7 the index 1 and a quantity of 3.
                int addidkey = 0;
                for (String addid : seladditonIdsarr) {
                    if (addid != null && !addid.trim().isEmpty()) {
                        // A non-numeric id makes Integer.parseInt throw NumberFormatException,
                        // which escapes the constructor.
                        if (Integer.parseInt(addid.trim()) == tmpadditoninfoId) {
                            bsel = true;
                            Log.i(TAG, "additionsNumArr:" + (this.additionsNumArr == null ? "null" : "not null") + ";addidkey:" + addidkey + ";additionsNumArrSize:" + additionsNumArrSize);
                            if (this.additionsNumArr != null && addidkey < additionsNumArrSize) {
                                String additionsNumStr = additionsNumArr[addidkey].trim();
                                if (additionsNumStr != null && !additionsNumStr.isEmpty()) {
                                    Log.i(TAG, "additionsNumStr:" + additionsNumStr);
                                    tmpAdditioninfoNum = 1;
                                    // A literal "null", a blank entry, a zero or negative count,
                                    // or a missing count at this index all leave the quantity at
                                    // 1.
                                    if (!additionsNumStr.equalsIgnoreCase("null")) {
                                        tmpAdditioninfoNum = Integer.parseInt(additionsNumStr);
                                        if (tmpAdditioninfoNum <= 0) {
                                            tmpAdditioninfoNum = 1;
                                        }
                                    }
                                }
                            }
                            // Stops at the first matching id, so a duplicated id takes the count
                            // of its first occurrence.
                            break;
                        }
                        addidkey++;
                    }

                }
            }
            isSelectedHashMap.put(i, bsel);

            Log.i(TAG, "tmpAdditioninfoNum:" + tmpAdditioninfoNum);
            selectNumArr.put(i, tmpAdditioninfoNum);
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
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        Log.i(TAG, "re getview" + position);
        where = position;
        final ChkViewHolder myholder;

        // 如果view未被实例化过，缓存池中没有对应的缓存
        if (convertView == null) {
            myholder = new ChkViewHolder();
            // 由于我们只需要将XML转化为View，并不涉及到具体的布局，所以第二个参数通常设置为null
            convertView = myLayoutInflater.inflate(R.layout.listview_item_tv_tv_cb, null);
            myholder.tv1 = (RelativeLayout) convertView.findViewById(R.id.tv1);
            myholder.tv2 = (RelativeLayout) convertView.findViewById(R.id.tv2);

            myholder.tv = (TextView) convertView.findViewById(R.id.tv);
            myholder.tv.setClickable(true);
            myholder.price = (TextView) convertView.findViewById(R.id.price);
            myholder.cb = (CheckBox) convertView.findViewById(R.id.cb);

            //加减按钮
            myholder.add_bt = (ImageButton) convertView.findViewById(R.id.add_bt);
            myholder.minus_bt = (ImageButton) convertView.findViewById(R.id.minus_bt);
            myholder.select_num = (TextView) convertView.findViewById(R.id.select_num);
            myholder.selectNum = 1;
            // 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
            convertView.setTag(myholder);
        } else {
            myholder = (ChkViewHolder) convertView.getTag();
        }

        myholder.tv.setText(list.get(position).get("additional_info").toString());
        myholder.price.setText(list.get(position).get("subdish_price").toString());
        // Throws NullPointerException when unboxing if the map has no entry for this position, for
        // example after setIsSelectedHashMap with a partial map.
        myholder.cb.setChecked(isSelectedHashMap.get(position));

        if (getIsSelectedHashMap().get(position)) {
            myholder.tv.setTextColor(Color.argb(0xFF, 110, 179, 248));
        } else {
            myholder.tv.setTextColor(Color.BLACK);
        }

        // Copies the stored quantity into the holder, so the stepper continues from this row's
        // value and not from whatever row the view showed before.
        myholder.selectNum = getSelectNum().get(position);
        if (myholder.selectNum <= 0) {
            myholder.selectNum = 1;
        }
        myholder.select_num.setText("" + myholder.selectNum);
        Log.i(TAG, "select_num:" + myholder.selectNum);

        final ChkViewHolder myholder_final = myholder;
        myholder.tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:tv1");
                selectAddtion(myholder_final, position);
            }
        });

        myholder.tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:tv2");
                selectAddtion(myholder_final, position);
            }
        });

        myholder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:tv");
                selectAddtion(myholder_final, position);
            }
        });

        myholder.add_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:add_bt");
                myholder_final.selectNum++;
                if (myholder_final.selectNum <= 0) {
                    myholder_final.selectNum = 1;
                }
                myholder_final.select_num.setText("" + myholder_final.selectNum);
                Log.i(TAG, "add_bt select_num:" + myholder_final.selectNum);
                // The new count and a forced selected state are stored before the check, so
                // calcuSelectNumPrice counts this row at its raised quantity even if it was
                // unchecked. For example, with a limit of 3, row A selected at 2 and row B at 1,
                // pressing plus on B gives 4 > 3 and rolls back.
                selectNumArr.put(position, myholder_final.selectNum);
                final boolean wasSelected = myholder_final.cb.isChecked();
                isSelectedHashMap.put(position, true);

                //检查是否超出数量上限
                if (!calcuSelectNumPrice()) {
                    myholder_final.selectNum--;
                    if (myholder_final.selectNum <= 0) {
                        myholder_final.selectNum = 1;
                    }
                    myholder_final.select_num.setText("" + myholder_final.selectNum);
                    Log.i(TAG, "go back select_num:" + myholder_final.selectNum);
                    selectNumArr.put(position, myholder_final.selectNum);
                    // Restores the earlier checked state, so a rejected increment on an unchecked
                    // row leaves it unchecked.
                    isSelectedHashMap.put(position, wasSelected);
                    return;
                }

                // Raising the count of an unchecked row also selects it.
                if (!myholder_final.cb.isChecked()) {
                    myholder_final.cb.toggle();
                    // 将CheckBox的选中状况记录下来
                    isSelectedHashMap.put(position, myholder_final.cb.isChecked());
                    myholder_final.tv.setTextColor(Color.argb(0xFF, 110, 179, 248));
                }
            }
        });

        myholder.minus_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:minus_bt");
                // No limit check is made here, because lowering a count cannot raise the selected
                // total.
                myholder_final.selectNum--;
                if (myholder_final.selectNum <= 0) {
                    myholder_final.selectNum = 1;
                }
                myholder_final.select_num.setText("" + myholder_final.selectNum);
                Log.i(TAG, "minus_bt select_num:" + myholder_final.selectNum);
                selectNumArr.put(position, myholder_final.selectNum);
            }
        });

        return convertView;
    }

    /**
     * 选中时的动作
     *
     * @param myholder_final
     * @param position
     */
    public void selectAddtion(final ChkViewHolder myholder_final, final int position) {
        Log.i(TAG, "selectAddtion:" + position);
        myholder_final.cb.toggle();
        Log.i(TAG, "position:" + position + ";cb isChecked:" + myholder_final.cb.isChecked());
        // 将CheckBox的选中状况记录下来
        isSelectedHashMap.put(position, myholder_final.cb.isChecked());

        if (myholder_final.cb.isChecked()) {
            //检查是否超出数量上限
            if (!calcuSelectNumPrice()) {
                myholder_final.cb.toggle();
                isSelectedHashMap.put(position, myholder_final.cb.isChecked());
                return;
            }
            myholder_final.tv.setTextColor(Color.argb(0xFF, 110, 179, 248));
        } else {
            myholder_final.selectNum = 1;
            selectNumArr.put(position, myholder_final.selectNum);
            myholder_final.select_num.setText("" + myholder_final.selectNum);

            myholder_final.tv.setTextColor(Color.BLACK);
        }
    }

    /**
     * 计算选中数量并检查是否超出上限
     * @return true:可以选择 false:禁止选择
     */
    public boolean calcuSelectNumPrice() {
        Log.i(TAG, "calcuSelectNumPrice");
        //计算选中的总数
        int selected_number = 0;
        if (isSelectedHashMap != null && isSelectedHashMap.size() > 0) {
            for (Map.Entry<Integer, Boolean> entry : isSelectedHashMap.entrySet()) {
                // Although named subdishId, this key is a list position.
                int subdishId = entry.getKey();
                boolean isSelected = entry.getValue();
                Log.i(TAG, "subdishId:" + subdishId + ";isSelected:" + isSelected);
                if (isSelected) {
                    if (selectNumArr.containsKey(subdishId)) {
                        if (selectNumArr.get(subdishId) > 0) {
                            selected_number += selectNumArr.get(subdishId);
                            Log.i(TAG, "selected_number1:" + selected_number);
                        } else {
                            selected_number += 1;
                            Log.i(TAG, "selected_number2:" + selected_number);
                        }
                    } else {
                        selected_number += 1;
                        Log.i(TAG, "selected_number3:" + selected_number);
                    }
                }
            }
        }
        Log.i(TAG, "selected_number:" + selected_number);

        //检查是否到达上限
        if (subDishGroup != null
                && subDishGroup.getAdd_price() != null
                && subDishGroup.getAdd_price().intValue() <= 0
                && subDishGroup.getSelected_num() > 0
                ) {
            int groupLimit = subDishGroup.getSelected_num();

            Log.i(TAG, "selected_number:" + selected_number + ";groupLimit:" + groupLimit);
            if (selected_number > groupLimit) {
                String message = context.getString(R.string.addition_limit_count).replace("{limit_count}", "" + groupLimit);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }


    ArrayList<HashMap<String, Object>> getlist() {
        return list;
    }

    /**
     * Returns the live map, so changes made by the caller affect later rows and limit checks.
     */
    public HashMap<Integer, Integer> getSelectNum() {
        return selectNumArr;
    }

    public HashMap<Integer, Boolean> getIsSelectedHashMap() {
        return isSelectedHashMap;
    }

    public void setSelectedByPos(int pos, boolean isSelected) {
        isSelectedHashMap.put(pos, isSelected);
        notifyDataSetChanged();
    }

    /**
     * Replaces the map without refreshing the list; the caller must call notifyDataSetChanged, and
     * the new map must cover every position.
     */
    public void setIsSelectedHashMap(HashMap<Integer, Boolean> isSelectedHashMap) {
        this.isSelectedHashMap = isSelectedHashMap;
    }

    /**
     * Caches one row's views so a recycled row skips findViewById; selectNum mirrors selectNumArr
     * for the position the row is bound to.
     */
    static class ChkViewHolder {
        RelativeLayout tv1, tv2;
        TextView tv, price;
        CheckBox cb;

        //加减按钮
        ImageButton add_bt, minus_bt;
        TextView select_num;
        int selectNum = 1;
    }
}
