/*
 * Adapts a list of SubDish add-ons for a ListView. Each row shows the add-on's extra info and
 * price, plus a minus button. The button removes that entry from the backing list and redraws the
 * list. Rows are recycled through ViewHolder2 tags. The list passed in is the same object that
 * gets changed, so the caller's list shrinks too.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.zenneria.model.SubDish;

import java.util.List;

public class SubDishesByItemcodeAdapter extends BaseAdapter {
	//附加项适配器
	private LayoutInflater inflater = null;
	private List<SubDish> list;
	private String TAG = "SubDishesByItemcodeAdapter";
	private Context context;
	public SubDishesByItemcodeAdapter(List<SubDish> list, Context context) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);  
	}
	private int curselidx;
	public void setCheckIdx(int idx){
		curselidx=idx;
	}
	
	public int getCount() {
		//设置绘制数量  
		return list.size();  
	}
	public Object getItem(int position) {
		//所执行的某项  
		return list.get(position);  
	}
	/**
	 * The row id is the dish id, so two add-ons that belong to the same dish return the same id.
	 */
	public long getItemId(int position) {
		//所在的项的ID  
		return list.get(position).getDish_id();  
	}
	
	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		//开始绘制每一个子项  
		ViewHolder2 holder = null;  
		if (contentView==null) {
		   holder = new ViewHolder2();  
		   //获得list_item布局  
		   contentView = inflater.inflate(R.layout.listview_item_subdishes, null);  
		   //或者某个TextView,并储存在Holder中  
		   holder.txttitle = (TextView) contentView.findViewById(R.id.txtaddinfo);  
		   holder.txtprice= (TextView) contentView.findViewById(R.id.txtprice);  
		   holder.ibtnJian = (ImageButton) contentView.findViewById(R.id.ibtnJian);
		   contentView.setTag(holder);  
		} else {  
		   holder = (ViewHolder2) contentView.getTag();  
		}  
		SubDish od = list.get(position);  
		holder.txttitle.setText(od.getDish_additional_info());  
		holder.txtprice.setText(od.getPrice()+"");
		// The listener is set again on every getView call. This way a recycled row removes the
		// position it shows now, which the final parameter captures, not the position it was first
		// built for.
		holder.ibtnJian .setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:holder item click");
				 list.remove(position);
				 notifyDataSetChanged();
			}
		});
		return contentView;  
	}
}
