/*
 * Adapter that shows each SubDishGroup name in a text cell and highlights one selected position,
 * which starts at the first item. Tapping a cell makes it the selected one and reports its
 * position to the listener, if one was set. It then calls notifyDataSetChanged so every visible
 * cell redraws with the new highlight.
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
import com.zenneria.model.SubDishGroup;

import java.util.List;

public class AddTypeGridviewAdpater extends BaseAdapter {
	
	private String TAG = "AddTypeGridviewAdpater" ;
	/**
	 * Starts at 0, so the first item is highlighted before any tap. It is not reset when the list
	 * changes.
	 */
	private int which = 0;
	private LayoutInflater myLayoutInflater;
	List<SubDishGroup> lsSubDishGroup;

	public interface OnBDDAddTypeclick {
		public void onAddTypechange(int which);
	}

	public AddTypeGridviewAdpater(List<SubDishGroup> lsSubDishGroup,Context context) {
		this.context = context;
		// The caller's list is kept by reference, so it must not be null, and later changes to it
		// show after notifyDataSetChanged.
		this.lsSubDishGroup = lsSubDishGroup;
		myLayoutInflater = LayoutInflater.from(context);
	}

	private Context context;
	@Override
	public int getCount() {
		return lsSubDishGroup.size();
	}

	@Override
	public Object getItem(int position) {
		return lsSubDishGroup.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GvViewHolder myholder;
		// Recycled cells reuse the holder stored in their tag, so findViewById runs only when a
		// cell is first inflated.
		if (convertView == null) {
			myholder = new GvViewHolder();
			convertView = myLayoutInflater.inflate(R.layout.addtype_item, null);
			myholder.bt = (TextView) convertView.findViewById(R.id.addtype_bt2);
			convertView.setTag(myholder);
		} else {
			myholder = (GvViewHolder) convertView.getTag();
		}

		// The name is prefixed with two spaces.
		myholder.bt.setText("  " + lsSubDishGroup.get(position).getSubdish_groupname());
		if (which == position) {
			myholder.bt.setTextColor(Color.WHITE);
			myholder.bt.setBackground(context.getResources().getDrawable(R.drawable.dish_addinfo_type_pressed_bg));
		} else {
			myholder.bt.setTextColor(Color.WHITE);
			myholder.bt.setBackground(context.getResources().getDrawable(R.drawable.dish_addinfo_type_bg));
		}
		// The listener is set again on every bind, because a recycled cell now stands for a
		// different position.
		myholder.bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:addtype_bt2");
				which = position;
				if (issetOnDishTypeChangedListener) {
					onBDDAddTypeclick.onAddTypechange(position);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class GvViewHolder {
		TextView bt;
	}

	/**
	 * Only setOnAddTypeChangedListener sets this flag, and click reports depend on it.
	 */
	boolean issetOnDishTypeChangedListener=false;
	OnBDDAddTypeclick onBDDAddTypeclick;

	public void setOnAddTypeChangedListener(
			OnBDDAddTypeclick onBDDAddTypeclick) {
		this.issetOnDishTypeChangedListener=true;
		this.onBDDAddTypeclick = onBDDAddTypeclick;
	}
}
