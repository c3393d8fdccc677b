/*
 * Binds a list of dish rows to views showing the category name, the dish name and a checkbox
 * checked when the row's "soldout" value is 1. Clicking a checkbox flips that dish's sold-out
 * state in the database through DBManager, using the current language from GlobalParam, and writes
 * the new value back into the row map. A separate position-to-boolean map, filled with false for
 * every row at construction, can be set or replaced from outside.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SoldoutAdapter extends BaseAdapter {
	private static final String TAG = "SoldoutAdapter";
	private Context context;
	public ArrayList<HashMap<String, Object>> list;
	/**
	 * Keyed by row position. initdata fills it with false for positions 0 to list.size()-1, and
	 * setSelectedByPos updates one entry and refreshes the list.
	 */
	public HashMap<Integer, Boolean> isSelectedHashMap;
	private LayoutInflater myLayoutInflater = null;
	private int where = 0;
	private DBManager dbManager;
	private GlobalParam globalParam;
	
	static class ChkViewHolder {
		TextView categoryNameTv;
		TextView dishNameTv;
		CheckBox cb;
	}

	public SoldoutAdapter(ArrayList<HashMap<String, Object>> list,
			Context context) {
		Log.i(TAG, "SoldoutAdapter,size:" + list.size());
		this.context = context;
		this.list = list;
		myLayoutInflater = LayoutInflater.from(context);
		initdata();
		dbManager = DBManager.getInstance(context);
		globalParam = (GlobalParam) context.getApplicationContext();
	}

	private void initdata() {
		isSelectedHashMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			boolean bsel = false;
			isSelectedHashMap.put(i, bsel);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ChkViewHolder myholder;
		Log.i(TAG, "re getview" + position);
		where = position;
		if (convertView == null) {
			myholder = new ChkViewHolder();
			convertView = myLayoutInflater.inflate(
					R.layout.listview_item_soldout_cb, null);
			myholder.categoryNameTv = (TextView) convertView
					.findViewById(R.id.categoryNameTv);
			myholder.dishNameTv = (TextView) convertView
					.findViewById(R.id.dishNameTv);
			myholder.cb = (CheckBox) convertView.findViewById(R.id.cb);

			convertView.setTag(myholder);
		} else {
			myholder = (ChkViewHolder) convertView.getTag();
		}
		myholder.categoryNameTv.setText(list.get(position).get("category_name")
				.toString());
		myholder.dishNameTv.setText(list.get(position).get("dish_name")
				.toString());

		// The checkbox state is set from the row's data on every bind, so a recycled view never
		// keeps another row's check mark.
		int soldout = Integer.parseInt(list.get(position).get("soldout").toString());
		Log.i(TAG, "soldout:" + soldout);
		if (soldout == 1) {
			myholder.cb.setChecked(true);
		} else {
			myholder.cb.setChecked(false);
		}
		final int postion_final = position;
		// A new listener is attached on each bind and captures this row's position, so a recycled
		// checkbox acts on the row it currently shows.
		myholder.cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int dish_id = Integer.parseInt(list.get(postion_final)
						.get("dish_id").toString());
				Log.i(TAG, "dish_id:" + dish_id);
				String soldout_old = list.get(postion_final).get("soldout")
						.toString();
				int soldout;
				// The value is compared as a string because it may hold a String from loading or
				// an Integer written below; both give "1" through toString. Example: "0" leads to
				// writing 1, and the next click reads "1" and writes 0.
				if (soldout_old.equals("1")) {
					Log.i(TAG, "checked");
					soldout = 0;
				} else {
					Log.i(TAG, "unchecked");
					soldout = 1;
				}

				Log.i(TAG, "chkClick,soldout:" + soldout + "" + ";dish_id:"
						+ dish_id + ";soldout_old:" + soldout_old);
				dbManager.updateDishSoldout(globalParam.getCurlanguage(),
						dish_id, soldout);
				// The new value is written into the row map after the database update, so the next
				// click and the next bind read the flipped state.
				list.get(postion_final).put("soldout", soldout);
			}
		});

		return convertView;
	}

	ArrayList<HashMap<String, Object>> getlist() {
		return list;
	}

	public HashMap<Integer, Boolean> getIsSelectedHashMap() {
		return isSelectedHashMap;
	}

	/**
	 * notifyDataSetChanged makes the list rebind its visible rows after the change.
	 */
	public void setSelectedByPos(int pos, boolean isSelected) {
		isSelectedHashMap.put(pos, isSelected);
		notifyDataSetChanged();
	}

	public void setIsSelectedHashMap(HashMap<Integer, Boolean> isSelectedHashMap) {
		this.isSelectedHashMap = isSelectedHashMap;
	}

}
