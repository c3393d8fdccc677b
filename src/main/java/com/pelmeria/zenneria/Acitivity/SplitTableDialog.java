/*
 * Lets the user pick dishes from a table's open order, enter guest counts and hand them to
 * OrderFragmentActivity.splitTable. onCreate finds the order for tableIdCurrent, fills in its
 * current people count and lists its details through SplitAdapter. Tapping a row toggles its
 * checkbox and stores the state in SplitAdapter's static selection map, keyed by position. On
 * confirm, onClick reads that map in list order, checks the selection and both counts, then calls
 * splitTable and closes. Confirm casts the context, so the dialog must be opened from an
 * OrderFragmentActivity.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;

import java.util.ArrayList;
import java.util.List;

public class SplitTableDialog extends Dialog implements View.OnClickListener {	
	private static final String TAG = "SplitTableDialog";
	Context context;
	Table tableSelected;
	int tableIdCurrent;
	ListView dishesListView;
	List<OrderDetail> lsOrderDetails;
	ArrayList<OrderDetail> lsOrderDetailsSelected;
	OrderPay order;
	private GlobalParam theGlobalParam;
	private EditText peoplenum;
	private EditText peoplenum_old;
	private DBView dbview;

	public SplitTableDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * tableSelected is passed through unchanged as the first argument of splitTable, and
	 * tableIdCurrent is the table whose order is loaded and split.
	 */
	public SplitTableDialog(Context context, int theme,int tableId,Table t) {
		super(context, theme);
		this.context = context;
		this.tableSelected = t;
		this.tableIdCurrent = tableId;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_splittable);
		// 初始化控件等
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		dbview = DBView.getInstance(context);
		peoplenum = (EditText) findViewById(R.id.et_peoplenum);
		peoplenum_old = (EditText) findViewById(R.id.et_peoplenum_old);
		confirmBtn = (ImageButton) findViewById(R.id.d_makesure);
		cancelBtn = (ImageButton) findViewById(R.id.d_cancle);

		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);  
		
		dishesListView = (ListView) findViewById(R.id.split_dishes_list);
		order =  dbview.querySingleOrderPayByTable3(tableIdCurrent);
		// With no order, onCreate stops here and lsOrderDetails stays null, so confirm later only
		// logs and returns.
		if(order==null)
		{
			Log.i(TAG, "OrderPay is null");
			return;
		}
		Log.i(TAG, "order id:"+order.getOrder_id());
		peoplenum_old.setText(order.getPeople_num()+"");
		lsOrderDetails = dbview.queryOrderDetailById(order.getOrder_id());
		Log.i(TAG, "lsOrderDetails size:"+lsOrderDetails.size());
		if(lsOrderDetails!=null)
		{
			displayDishesListView(lsOrderDetails);
			dishesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each row's tag must be a ViewHolder with a chkDelDish checkbox, and the
					// toggled state is saved under the tapped position.
					ViewHolder holder = (ViewHolder) view.getTag(); 
			        holder.chkDelDish.toggle();   //改变CheckBox的状态
			        //将CheckBox的选中状况记录下来
			        SplitAdapter.getIsSelected().put(position, holder.chkDelDish.isChecked()); 
				}
			});
			
		} else {
			Log.i(TAG, "lsOrderDetails is null 1");
		}
		
	}

	/**
	 * These buttons are assigned in onCreate and both route to onClick.
	 */
	private ImageButton confirmBtn, cancelBtn;
	private SplitAdapter adapter;
	public void displayDishesListView(List<OrderDetail> ls) {
		adapter = new SplitAdapter(ls, context);
		dishesListView.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_cancle: {
			Log.i(TAG, "onClick:d_cancle");
			dismiss();
			break;
		}
		case R.id.d_makesure: {
			Log.i(TAG, "onClick:d_makesure");
			if(lsOrderDetails==null)
			{
				Log.i(TAG, "lsOrderDetails is null");
				return;
			}
			int selectedNum = 0;
			lsOrderDetailsSelected = new ArrayList<OrderDetail>();
			// The loop index is used both for lsOrderDetails and for the selection map, so map
			// keys must match list order. A position with no map entry counts as unselected.
			for(int i=0;i<lsOrderDetails.size();i++)
			{
				OrderDetail od = lsOrderDetails.get(i);
				if(SplitAdapter.getIsSelected().get(i)==null)
				{
					Log.i("PHPDB chk", od.getDish_name()+" object is null.");
				}
				else {
					if(SplitAdapter.getIsSelected().get(i))
					{
						Log.i("PHPDB chk", od.getDish_name()+" is checked.");
						selectedNum++;
						lsOrderDetailsSelected.add(od);	
					}
					else {
						Log.i("PHPDB chk", od.getDish_name()+" is unchecked.");
					}
				}
			}
		
			if(lsOrderDetailsSelected==null)
			{
				Toast.makeText(context, R.string.toast_select_dishes, Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty selection shows a toast and leaves the dialog open, so the user can pick
			// dishes and try again.
			if(lsOrderDetailsSelected.size()<=0)
			{
				Toast.makeText(context, R.string.toast_select_dishes, Toast.LENGTH_SHORT).show();
				return;
			}
			if(peoplenum.getText().toString().isEmpty())
			{
				Toast.makeText(context, R.string.dialog_mainActivity_inputPeopleNum3, Toast.LENGTH_SHORT).show();
				return;
			}
			// Empty text is caught above. Non-empty text that is not a valid int, for example
			// 3000000000, makes parseInt throw and is then rejected like a count of zero.
			int peoplenum_int;
			try {
				peoplenum_int = Integer.parseInt(peoplenum.getText().toString());
			} catch (NumberFormatException e) {
				peoplenum_int = 0;
			}
			if(peoplenum_int<=0)
			{
				Toast.makeText(context, R.string.dialog_mainActivity_inputPeopleNum3, Toast.LENGTH_SHORT).show();
				return;
			}
			// The old count follows the same checks as the new one: empty text, non-numeric text
			// or a value of 0 or less each show a toast. For example, "0" is rejected.
			if(peoplenum_old.getText().toString().isEmpty())
			{
				Toast.makeText(context, R.string.dialog_mainActivity_inputPeopleNum2, Toast.LENGTH_SHORT).show();
				return;
			}
			int peoplenum_old_int;
			try {
				peoplenum_old_int = Integer.parseInt(peoplenum_old.getText().toString());
			} catch (NumberFormatException e) {
				peoplenum_old_int = 0;
			}
			if(peoplenum_old_int<=0)
			{
				Toast.makeText(context, R.string.dialog_mainActivity_inputPeopleNum2, Toast.LENGTH_SHORT).show();
				return;
			}
			((OrderFragmentActivity) context).splitTable(tableSelected,peoplenum_int,tableIdCurrent,lsOrderDetailsSelected,peoplenum_old_int);
			// The dialog closes only after splitTable returns. Every validation failure above
			// returns first and keeps the dialog open.
			dismiss();
			break;
		}
		}
	}
	/**
	 * Before closing, the soft keyboard is hidden using the decor view's window token, so a
	 * keyboard opened by the count fields does not stay on screen.
	 */
	@Override  
    public void dismiss() {
		InputMethodManager mInputMethodManager=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);   
	    mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);    
	      
        super.dismiss();  
    }
	
	/**
	 * Works like dismiss, but takes the window token from the view that currently has focus.
	 */
	public void dismiss2() {
	    InputMethodManager mInputMethodManager=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);   
	    mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);    
	      
        super.dismiss();  
    }
}
