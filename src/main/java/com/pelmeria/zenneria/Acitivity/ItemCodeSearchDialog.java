/*
 * Shows the dishes that match an item code, lets the user pick one and search modifiers by code,
 * and on confirm turns the choice into an OrderDetail for the owning OrderFragmentActivity.
 * onCreate loads the matching dishes from DBView and preselects the first one. Tapping a row
 * changes choosedDish, and the search button fills chlsSub and the modifier list. The OK button
 * combines choosedDish, the quantity in etNum and chlsSub into a price and an order line, then
 * writes a system log, adds the line to the activity and may open the modifier dialog. The cancel
 * and confirm paths cast context to OrderFragmentActivity, so the dialog must be created from that
 * activity.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.SubDish;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ItemCodeSearchDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "ItemCodeSearchDialog";
	Context context;
	DishesByItemcodeAdapter adapter;
	ListView dishesListView;
	ListView dishesAddiListView;
	EditText etSearch;
	/**
	 * Modifiers found by the latest search. Each searchAddtion call replaces this list, so only
	 * the last search's results are attached to the order line.
	 */
	List<SubDish> chlsSub;
	ImageButton ibtnCancel, ibtnOk, ibtnSearch;
	DBView dbview;
	DBManager dbmanager;
	EditText etNum;
	/**
	 * The dish the OK button orders. onCreate sets it to the first match and each row tap replaces
	 * it.
	 */
	Dish choosedDish;
	RelativeLayout rlayoutnum;
	LinearLayout llayout;
	String curItemCode;
	String orderid = "";
	int curLang;
	/**
	 * Quantity ordered, 1 by default. The OK button overwrites it when etNum holds text, and an
	 * empty field keeps the previous value.
	 */
	int dishnum = 1;
	boolean isSearchAddtion = false;
	private GlobalParam theGlobalParam;
	/**
	 * Set when the item code matched no dish. The OK button then only closes the dialog.
	 */
	boolean isnodata;
	View.OnKeyListener onKeyListenerSearchAddtion = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			Log.i(TAG, "keyCode:" + keyCode + ";enter:" + KeyEvent.KEYCODE_ENTER);

			// close the keyboard on enter
			if(keyCode == KeyEvent.KEYCODE_ENTER && !isSearchAddtion)
			{
				closeKeybord();
			}

			// Returning false leaves the key to the EditText's own handling, so Enter still
			// reaches the field after the keyboard is hidden.
			return false;
		}
	};

	public ItemCodeSearchDialog(Context context, int lang, String itemcode,
			String oid, int theme) {
		super(context, theme);
		this.context = context;
		this.curItemCode = itemcode;
		this.curLang = lang;
		this.orderid = oid;
		Log.i(TAG, "itemcode:" + itemcode);
	}

	public ItemCodeSearchDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_itemcodesearch);
		theGlobalParam = (GlobalParam)context.getApplicationContext();
		dbview = DBView.getInstance(context);
		dbmanager = DBManager.getInstance(context);
		isnodata = false;
		chlsSub = new ArrayList<SubDish>();
		dishesListView = (ListView) findViewById(R.id.f_order_dishes);
		dishesAddiListView = (ListView) findViewById(R.id.lsdishesAddi);
		rlayoutnum = (RelativeLayout) findViewById(R.id.rlayoutnum);
		llayout = (LinearLayout) findViewById(R.id.lladdi);

		etSearch = (EditText)findViewById(R.id.etsearch);
		etSearch.setOnKeyListener(onKeyListenerSearchAddtion);
		etNum = (EditText) findViewById(R.id.etNum);
		ibtnSearch = (ImageButton)findViewById(R.id.o_searchbtn);
		ibtnOk = (ImageButton) findViewById(R.id.d_makesure_dish);
		ibtnCancel = (ImageButton) findViewById(R.id.d_cancel_dish);

		ibtnOk.setOnClickListener(this);
		ibtnCancel.setOnClickListener(this);
		ibtnSearch.setOnClickListener(this);

		List<Dish> lsdish = dbview.queryDishByItemCode(
				curLang, curItemCode);
		// With no match, onCreate returns before the adapter and the row listener are set. The
		// dish list stays empty and the OK button relies on isnodata to just close.
		if (lsdish.size() == 0) {
			Log.i(TAG, "no data");
			Toast.makeText(context, "No data!", Toast.LENGTH_SHORT).show();
			isnodata = true;
			return;
		}
		Log.i(TAG, "lsdish size:" + lsdish.size());
		choosedDish = lsdish.get(0);

		adapter = new DishesByItemcodeAdapter(lsdish, context);
		dishesListView.setAdapter(adapter);
		dishesListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row's ViewHolder comes from the view tag set by
						// DishesByItemcodeAdapter. The checkbox is toggled, then the adapter is
						// given the tapped position and redrawn.
						ViewHolder holder = (ViewHolder) view.getTag();
						holder.chkDelDish.toggle();
						choosedDish = (Dish) adapter.getItem(position);
						adapter.setCheckIdx(position);
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_cancel_dish:
			Log.i(TAG,"onClick:d_cancel_dish");
			((OrderFragmentActivity)context).EmptySearchText();
			dismiss();
			break;
		case R.id.d_makesure_dish:
			Log.i(TAG, "onClick:d_makesure_dish");
			if(isnodata)
			{
				dismiss();
				return;
			}
			String txnum = etNum.getText().toString();
			if(!txnum.isEmpty())
				this.dishnum = Integer.parseInt(txnum);

			BigDecimal dishPrice = choosedDish.getDish_price();
			if (choosedDish != null)
			{
				/*
				 * Save the order selected item into dish order information
				 */
				Log.i(TAG, "add to orderdetail");
				String subInfo = "";
				String subIdsInfo = "";
				BigDecimal subdishTotalPrice = new BigDecimal(0);
				// Builds comma-separated modifier names and ids. A modifier with order type 1
				// replaces the dish's base price (the last such one wins), and every other
				// modifier's price is added to the extras total.
				if (chlsSub.size() > 0) {
					for (int i = 0; i < chlsSub.size(); i++) {
						SubDish subdish = chlsSub.get(i);
						if (subInfo == null) {
							subInfo = subdish.getDish_additional_info() + ", ";
							subIdsInfo = subdish.getSubdish_id() + ", ";
						} else {
							subInfo = subInfo
									+ subdish.getDish_additional_info() + ", ";
							subIdsInfo = subIdsInfo + subdish.getSubdish_id()
									+ ", ";
						}
						if (subdish.getOrder_type() == 1) {
							dishPrice = subdish.getPrice();
							Log.i(TAG, "replace dish price:"
									+ dishPrice);
						} else
							subdishTotalPrice = subdishTotalPrice.add(subdish
									.getPrice());
						Log.i("******************","subInfo:" + subInfo + "subdish_price"
								+ subdish.getPrice());
					}
					// Drops the trailing ", ", e.g. "Spicy, Large, " becomes "Spicy, Large".
					if (subInfo != null && subInfo.length() > 2) {
						subInfo = subInfo.substring(0, subInfo.length() - 2);
						subIdsInfo = subIdsInfo.substring(0,
								subIdsInfo.length() - 2);
					}
				}
				// Only the base price is multiplied by the quantity; the extras are added once.
				// Example: base 8.50, quantity 2 and extras 1.00 + 0.50 give 8.50 × 2 + 1.50 =
				// 18.50.
				BigDecimal totalprice = (dishPrice.multiply(new BigDecimal(
						dishnum))).add(subdishTotalPrice);
				// Random sequence number from 0 to 8,999,999.
				int seq = (int) (Math.random() * 9000000);
				OrderDetail od = new OrderDetail();
				od.setSeq(seq);
				od.setDish_id(choosedDish.getDish_id());
				od.setOrder_id(orderid);
				od.setStatus(0);
				od.setDish_name(choosedDish.getDish_name());
				od.setDish_printid(choosedDish.getPrinter_id());
				od.setNumber(dishnum);
				od.setDish_price(dishPrice);
				od.setPrice(totalprice);
				od.setDish_memo("");
				od.setDish_additons(subInfo);
				od.setDish_addtionids(subIdsInfo);
				od.setDish_discount(100);
				od.setDish_addition_price(subdishTotalPrice);
				od.setExtra_price(new BigDecimal(0));
				od.setDiscountItem(choosedDish.getDiscountItem());

				// The start time is formatted in the device's default time zone and also feeds the
				// signature below.
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				SimpleDateFormat sdf2 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String starttime = sdf2.format(curDate);
				od.setStart_time(starttime);
				int randStr = theGlobalParam.getRandNumber();
				// The signature input is the order id, dish id, start time and a random number
				// from GlobalParam joined with no separator, then hashed by mkMD5.
				String md5_sign_str = od.getOrder_id()+od.getDish_id()+starttime+randStr;
				String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
				od.setMd5_sign(md5_sign);
				Log.i(TAG, "md5_sign:"+md5_sign_str+";"+od.getMd5_sign()+";starttime:"+starttime);

				//write order log
				dbmanager.addSystemLog(UtilHelper.GenSystemLogString("Order item", orderid + ";"
						+ choosedDish.getDish_id() + ";"
						+ choosedDish.getDish_name() + ";" + totalprice + ";",
						"Pos", ""));

				//insert to dish order information
				((OrderFragmentActivity) context)
						.addOrderDetail(od);

				// the modifier group setting decides whether the modifier dialog follows
				int ModifierGroup = theGlobalParam.getUiSet().getModifierGroup();

				Log.i("PHPDB","ModifierGroup:"+ModifierGroup);
				// Only group 0 triggers a follow-up. Any other value skips both the modifier
				// dialog and socketShowOrderDetail.
				if(ModifierGroup == 0)
				{
					if(choosedDish != null)
					{
						/*
						 * 选择完菜后弹出附加资讯
						 */
						Log.i("PHPDB","在这里触发选择附加资讯的窗口");
						// Removes literal null text and "[]", so a dish whose modifier field holds
						// only "[]" or "null" counts as having no modifiers.
						String dish_modifier = choosedDish.getModifier().replace(
								"null", "").replace("Null", "")
								.replace("NULL", "").replace("[]", "");
						Log.i(TAG, "dish modifier:" + dish_modifier);
						// A dish with modifiers and a positive quantity opens the quick modifier
						// dialog for that dish id. Otherwise the activity's socketShowOrderDetail
						// is called at once.
						if (dish_modifier != null && !dish_modifier.isEmpty()
								&& od.getNum() > 0) {
							/*
							 * 跳转到附加资讯的窗口
							 */
							Log.i(TAG, "跳转到附加资讯的dialog");
							((OrderFragmentActivity) context).showQuickAppendix(od.getNum(),od.getDish_id());
						} else {
							//增加发送socket
							((OrderFragmentActivity) context).socketShowOrderDetail();
						}
					}
				}
			}

			// clear the search text in the activity
			((OrderFragmentActivity)context).EmptySearchText();

			dismiss();
			break;
		case R.id.o_searchbtn:
			Log.i(TAG,"onClick:o_searchbtn");
			searchAddtion();
			break;
		}
	}

	private void searchAddtion() {
		Log.i(TAG,"searchAddtion");
		closeKeybord();
		// chlsSub is reset before the empty-text check, so an empty search also drops the
		// modifiers found earlier from the next order line.
		chlsSub = new ArrayList<SubDish>();
		String searchcode = etSearch.getText().toString();
		if (searchcode.isEmpty())
		{
			return;
		}

		List<SubDish> lstmp = dbview.querySubDishByItemCode2(
				curLang, searchcode);
		Log.i(TAG,"o_searchbtn::"+lstmp.size());
		if (lstmp.size() > 0) {
			for (SubDish sd : lstmp) {
				chlsSub.add(sd);
			}
		}

		// The list adapter is replaced only when something was found. With no results the earlier
		// list stays on screen while chlsSub is empty.
		if (chlsSub != null && chlsSub.size() > 0) {
			SubDishesByItemcodeAdapter adapter2 = new SubDishesByItemcodeAdapter(
					chlsSub, context);
			dishesAddiListView.setAdapter(adapter2);
		}

		// Clears the field so the next modifier code can be typed straight away.
		etSearch.setText("");
	}

	private void closeKeybord() {
		//关闭虚拟键盘
		Log.i("PHPDB","Dismiss and CLOSE THE KEYWBORD.");

		// With nothing focused there is no window token to pass, so the keyboard is left alone.
		View view = this.getCurrentFocus();
		if(view != null)
		{
			InputMethodManager imm=(InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void dismiss() {
		// Hides the keyboard before closing, but only while the modifier search area (llayout) is
		// visible.
		if (llayout.getVisibility() == View.VISIBLE) {
			InputMethodManager mInputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View focusView = this.getCurrentFocus();
			if (focusView != null)
				mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
		super.dismiss();
	}
}
