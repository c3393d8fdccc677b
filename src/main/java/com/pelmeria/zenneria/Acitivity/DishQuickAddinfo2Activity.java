/*
 * Lets the user pick sub-dishes for one order line, optionally with a count for each, and writes
 * the chosen names, ids, counts and recomputed price back to that line. onCreate loads the line by
 * the num extra. getLsSubDishGroup then picks the groups that apply to the dish's category, and
 * initView builds a header plus wrapped rows of checkboxes for each group, adding quantity
 * steppers through addSelectNum when modifier_quantity is 1. chlsSub (chosen ids) and selectNumArr
 * (counts) are the shared state: the checkbox listener, the stepper buttons and the text watcher
 * all update them and call calcuSelectNumPrice, undoing their change when it returns false. OK
 * turns that state into strings and a price; cancel returns a deleteCostDish request to the
 * caller.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.IsChineseOrNot;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnClickListener only for the OK and cancel buttons; each sub-dish checkbox uses
 * mycheckboxlistener instead.
 */
public class DishQuickAddinfo2Activity extends Activity implements View.OnClickListener{
	
	private Context context;
	/**
	 * Groups shown on screen, filled by getLsSubDishGroup after the linked-category filter;
	 * initView walks it in order, one header per group.
	 */
	List<SubDishGroup> lsSubDishGroup;
	private List<Integer> chlsSub = new ArrayList<Integer>();//用来保存被选中的subdishID
	/**
	 * An id is added just before the text watcher resets a refused count, and removed when that
	 * reset's own afterTextChanged call finds it, so the reset is not validated again.
	 */
	private List<Integer> lsSubNotChecked = new ArrayList<Integer>();//操作结果条件不符合的subdishs,
	
	ListView dishInfoListView;
	List<List<HashMap<String, Object>>> lsGroupSubDishInfo;
	
	ImageButton ok, cancel;
	
	private DBManager dbManager;
	private DBView dbView;
	/**
	 * Dish id from the intent; selects which per-dish groups and sub-dishes are loaded when the
	 * global setting is off.
	 */
	private int dishid;
	/**
	 * Order-detail key from the intent; used both to load curOrderDetail and as the row key for
	 * the final update.
	 */
	private int num;
	private int tableid;
	private String orderid;
	
	/**
	 * Comma-joined names, ids and counts of the chosen sub-dishes, built together by the OK
	 * handler so position i in each string refers to the same sub-dish.
	 */
	private String subInfo = "";
	private String subIdsInfo = "";
	private String subInfoNums= "";
	private OrderDetail curOrderDetail;
	private int seq;
	/**
	 * Base price of one dish; the OK handler may replace it with a sub-dish price when that
	 * sub-dish's order type is 1.
	 */
	private BigDecimal dishPrice;
	/**
	 * Sum of non-replacing sub-dish prices times their counts, plus group surcharges, for one
	 * dish.
	 */
	private BigDecimal subdishTotalPrice;
	
	/**
	 * Chosen count per sub-dish id. 0 marks a checkbox refused by the limit check; the steppers,
	 * the limit check and the checkbox listener treat 0 or less as 1.
	 */
	public HashMap<Integer, Integer> selectNumArr;
	/**
	 * Quantity view per sub-dish id, filled by addSelectNum.
	 */
	public HashMap<Integer, View> listViewSelectNum;
	private ChoosedDishInfoFragment.OnItemButtonClickListener onItemButtonClickListener;
	IsChineseOrNot isChineseOrNot;
	private String dollarSign = "";
	protected final static String TAG = "DishQuickAddinfo2";
	int lang;
	/**
	 * Estimated width of the row being filled, in lengthStr units plus padding; compared with xdp
	 * to decide when to wrap, and reset to 0 after each group.
	 */
	float lyoutlong = 0;
	private LinearLayout flavorLinearLayout;
	private LinearLayout tempoldLinearLayout;
	List<SubDish> lsSubDish;
	GlobalParam theGlobalParam;
	/**
	 * Row width budget: 90 for 1280-pixel-wide screens, 70 otherwise, divided by density; e.g.
	 * 1280 at density 2.0 gives 45.
	 */
	int xdp = 0;//根據屏幕密度轉化
	private int modifier_quantity;//使用列表數量，選數量
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dish_addinfo4);
		context = DishQuickAddinfo2Activity.this;
		theGlobalParam = (GlobalParam) this.getApplication();
		theGlobalParam.addActivity(this);
		
		dbView = DBView.getInstance(context);
		dbManager = DBManager.getInstance(context);
		// Decides for the whole screen whether groups and sub-dishes come from the global tables
		// or from those tied to dishid.
		isglobalSubdish = (theGlobalParam.getUiSet().getModifier() == 1);//0:使用本地分组，1:全局
		lang = theGlobalParam.getCurlanguage();
		dollarSign = theGlobalParam.getDollarSign();
		modifier_quantity = 0;
		if(theGlobalParam.getUiSet() != null) {
			modifier_quantity = theGlobalParam.getUiSet().getModifier_quantity();
		}
		
		subdishTotalPrice = new BigDecimal(0);
		dishPrice = new BigDecimal(0);
		selectNumArr = new HashMap<Integer, Integer>();
		listViewSelectNum = new HashMap<Integer, View>();
		dishInfoListView = (ListView)findViewById(R.id.dish_addinfo_listview);
		ok = ((ImageButton)findViewById(R.id.btnok));
		ok.setOnClickListener(this);
		cancel = ((ImageButton)findViewById(R.id.btncancel));
		cancel.setOnClickListener(this);
		flavorLinearLayout = (LinearLayout) findViewById(R.id.layAddition); 

		DisplayMetrics dm = this.getScreenWH();
		int dmwidth = dm.widthPixels;
		float density  = dm.density;
		int densityDPI = dm.densityDpi;

		Log.i(TAG,"獲取屏幕的密度：density:"+density+";"+densityDPI);

		switch (dmwidth) {//根據屏幕密度轉化
		case 1280:
			xdp = 90;
			break;
		case 1024:
			xdp = 70;
			break;
		default:
			xdp = 70;
			break;
		}
		// The cast truncates: 70 at density 1.5 gives 46.
		xdp = (int) (xdp / density);
		
		Log.i(TAG,"DisplayMetrics::"+dm.widthPixels+";density:"+density+";xdp:"+xdp);

		Intent intent = getIntent();
		// These extras are required: without a Bundle, getExtras() returns null and the reads
		// fail.
		dishid = intent.getExtras().getInt("dishid");
		num = intent.getExtras().getInt("num");
		orderid = intent.getExtras().getString("orderid");
		// The strings are reset so the OK handler builds them from scratch rather than appending
		// to this line's earlier sub-dishes.
		curOrderDetail = dbView.querySingleOrderDetailByNum(num);
		seq = 0;
		if( curOrderDetail != null ){
			subInfo = "";
			subIdsInfo = "";
			subInfoNums = "";
			Log.i(TAG,"addtionStr:"+subInfo+";addtionIds:"+subIdsInfo+";additionsNum:"+subInfoNums);
			seq = curOrderDetail.getSeq();
			// The table id is only needed for the quick-way bill rebuild in the OK handler; it is
			// 0 when no payment row exists.
			OrderPay op =  dbView.querySingleOrderPay(curOrderDetail.getOrder_id());
			if(op != null){
				tableid = op.getTable_id();
			}else{
				tableid = 0;
			}
			// Prefers the catalogue price of the dish, falling back to the price stored on the
			// line when the dish id is not positive or the dish is not found.
			if(curOrderDetail.getDish_id() > 0){
				Dish mydish = dbView.getDishById(lang, curOrderDetail.getDish_id());
				if(mydish != null){
					dishPrice = mydish.getDish_price();
				}else{
					dishPrice = curOrderDetail.getDish_price();
				}
				
			}else{
				dishPrice = curOrderDetail.getDish_price();
			}
			
			// Order matters: initView reads lsSubDishGroup, which this call fills.
			this.getLsSubDishGroup();

			initView();

		}else{
			Log.i(TAG,"curOrderDetail is null,找不到該訂單數據。");
			// Nothing to edit, so the screen closes without calling setResult.
			finish();
		}
	}
	/**
	 * Returns the resources' display metrics; the freshly constructed object is replaced right
	 * away.
	 */
	protected DisplayMetrics getScreenWH() {  

		DisplayMetrics dm = new DisplayMetrics();  
		dm = context.getResources().getDisplayMetrics();  
		return dm; 

	}  

	/**
	 * init the Sdish group Item
	 * */
	private void initView(){
		Log.i(TAG,"initView");
		flavorLinearLayout.removeAllViews();//先移除所有子控件
		// No groups leaves the panel empty.
		if(this.lsSubDishGroup == null || this.lsSubDishGroup.size() == 0)return;

		// tempoldLinearLayout is the row being filled; each group header below replaces it with a
		// fresh row, so groups never share a row.
		tempoldLinearLayout = new LinearLayout(context); 	
		tempoldLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		for(SubDishGroup sdg:lsSubDishGroup){
			int tmpgroup = sdg.getSubdish_group();

			LayoutInflater myLayoutInflater = LayoutInflater.from(context);
			if(myLayoutInflater != null){
				View convertView = myLayoutInflater.inflate(R.layout.addition_item_cagtegory, null);
				if(convertView != null){
					TextView category_name = (TextView)convertView.findViewById(R.id.category_name);
					category_name.setText(sdg.getSubdish_groupname());
					flavorLinearLayout.addView(convertView);
					LinearLayout tempnewLinearLayout = new LinearLayout(context); 	
					tempnewLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
					tempoldLinearLayout = tempnewLinearLayout;
				}
			}

			// Sub-dishes are loaded again here with the same global or per-dish choice used in
			// getLsSubDishGroup.
			if(isglobalSubdish){
				lsSubDish = dbView.queryGlobalSubDishForGroup(lang,tmpgroup);
			}else{
				lsSubDish = dbView.querySubDishForGroup(lang,dishid, tmpgroup);
			}
			
			if(lsSubDish != null) {
				for(int i=0; i<lsSubDish.size(); i++){
					SubDish sDish = lsSubDish.get(i);

					Log.i(TAG, "===subdish信息===" + sDish.getDish_additional_info() + "::dishid:"+ sDish.getDish_id() + "::subdishid" + sDish.getSubdish_id());
					String tmpsubinfo = sDish.getDish_additional_info();
					// intValue truncates, so a price of 0.50 shows no price suffix while 1.50
					// shows it.
					if( sDish.getPrice().intValue() > 0 ){
						tmpsubinfo = sDish.getDish_additional_info()+" "+dollarSign+sDish.getPrice();
					}

					// Width estimate: 1 per non-Chinese character, 2 per Chinese one, plus 15 in
					// quantity mode for the stepper, or 4 otherwise.
					float tmpsubinfoLength = lengthStr(tmpsubinfo);
					if(modifier_quantity == 1){//如果要選擇數量
						lyoutlong = lyoutlong+tmpsubinfoLength + 5 + 10;
					}else{
						lyoutlong = lyoutlong+4+tmpsubinfoLength;
					}
					
					Log.i(TAG, "lyoutlong:"+ lyoutlong+ ";subinfo length:" + length(tmpsubinfo)+";xdp:"+xdp);
					// Fits: add to the current row. Example with xdp 70 in non-quantity mode:
					// labels of width 30 and 30 give 34 then 68, both fit; a third of 10 would
					// reach 82 and wrap.
					if(lyoutlong<xdp){

						CheckBox cbtn = new CheckBox(context);
						LinearLayout tempchkLinearLayout = new LinearLayout(context); 			

						cbtn.setTag(sDish.getSubdish_id());//設置tag
						cbtn.setTextColor(getResources().getColor(android.R.color.black));
						cbtn.setText(tmpsubinfo);
						// Restores an earlier selection; the listener is attached afterwards, so
						// this pre-check does not run the limit logic.
						for(Integer sdi:chlsSub){
							if(sdi == sDish.getSubdish_id( )){
								cbtn.setChecked(true);
								break;
							}
						}

						cbtn.setOnCheckedChangeListener(mycheckboxlistener);
						tempchkLinearLayout.setPadding(8, 8, 8, 8);
						tempchkLinearLayout.addView(cbtn);

						if(modifier_quantity == 1){//如果要選擇數量
							tempchkLinearLayout = addSelectNum(tempchkLinearLayout, sDish.getSubdish_id(), cbtn);
						}

						tempoldLinearLayout.addView(tempchkLinearLayout);
						// A row reaches the panel only on a wrap or here, when the group's last
						// sub-dish is placed, so the final partial row needs this step.
						if(lsSubDish.size() == i+1){
							flavorLinearLayout.addView(tempoldLinearLayout);
						}

					}else{
						// Starts the new row's width with this item, using length() rather than
						// lengthStr(), so the two estimates can differ for non-ASCII text.
						lyoutlong = 5+length(tmpsubinfo)+10;
						//将上一排的LinearLayout加入，再开新的一排
						flavorLinearLayout.addView(tempoldLinearLayout);
						LinearLayout tempnewLinearLayout = new LinearLayout(context); 
						tempnewLinearLayout.setOrientation(LinearLayout.HORIZONTAL); 
						tempoldLinearLayout = tempnewLinearLayout;


						CheckBox cbtn = new CheckBox(context);
						LinearLayout tempchkLinearLayout = new LinearLayout(context); 			
						cbtn.setTag(sDish.getSubdish_id());//設置tag
						cbtn.setTextColor(getResources().getColor(android.R.color.black));
						cbtn.setText(tmpsubinfo);
						cbtn.setOnCheckedChangeListener(mycheckboxlistener);
						for(Integer sdi:chlsSub){
							if(sdi == sDish.getSubdish_id( )){
								cbtn.setChecked(true);
								break;
							}
						}
						tempchkLinearLayout.setPadding(8, 8, 8, 8);
						tempchkLinearLayout.addView(cbtn);
						if(modifier_quantity == 1){//如果要選擇數量
							tempchkLinearLayout = addSelectNum(tempchkLinearLayout, sDish.getSubdish_id(), cbtn);
						}
						tempoldLinearLayout.addView(tempchkLinearLayout);
						if(lsSubDish.size() == i+1){
							flavorLinearLayout.addView(tempoldLinearLayout);
						}
					}

				}
				// Each group starts its width count from zero.
				lyoutlong = 0;
			}
		}

		//滾動到頭
		flavorLinearLayout.scrollTo(flavorLinearLayout.getLeft(), 0);

	}//end of initView
	
	/**
	 * Created on first use and reused for every stepper.
	 */
	LayoutInflater myLayoutInflater = null;
	/**
	 * Appends a quantity stepper (plus and minus buttons, a count label and an editable count)
	 * after the checkbox and returns the same layout. The handlers capture subId and cbtn, so each
	 * stepper edits only its own sub-dish's entries in selectNumArr and chlsSub.
	 */
	private LinearLayout addSelectNum(LinearLayout tempchkLinearLayout, int subId, final CheckBox cbtn){
		Log.i(TAG, "addSelectNum,subId:"+subId);
		if(context != null){
			Log.i(TAG, "add select num view");
			if(myLayoutInflater == null){
				myLayoutInflater = LayoutInflater.from(context);
			}
			if(myLayoutInflater != null){
				Log.i(TAG, "myLayoutInflater is not null");
				View convertView = myLayoutInflater.inflate(R.layout.addition_item, null);
				if(convertView != null){
					ImageButton add_bt = (ImageButton) convertView.findViewById(R.id.add_bt);
					ImageButton minus_bt = (ImageButton) convertView.findViewById(R.id.minus_bt);
					final TextView select_num = (TextView) convertView.findViewById(R.id.select_num);
					final TextView select_numEt = (TextView) convertView.findViewById(R.id.select_numEt);
					int selectNum = 1;
					if(selectNumArr != null && selectNumArr.containsKey(subId)){
						selectNum = selectNumArr.get(subId);
						if(selectNum <=0){
							selectNum = 1;
						}
					}
					Log.i(TAG, "selectNum:"+selectNum);
					// A touch ends any stepper-write flag so the next typed change is validated;
					// returning false lets the field handle the touch normally.
					select_numEt.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP){
								 Log.i(TAG, "click it");
								select_numEt.setSelectAllOnFocus(true);
								isAddCutBtn = false;
							}


							return false;
						}
					}); 

					select_numEt.addTextChangedListener(new TextWatcher(){
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							Log.i(TAG, "onTextChanged");
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,int after) {
							Log.i(TAG, "beforeTextChanged");
						}

						@Override
						public void afterTextChanged(Editable s) {
							Log.i(TAG, "afterTextChanged,isAddCutBtn:"+isAddCutBtn);
							// The buttons set isAddCutBtn before their own setText calls, so those
							// writes skip validation here. The buttons clear the flag again after
							// their writes.
							if(isAddCutBtn){
								return;
							}
							String selectNumStr = select_numEt.getText().toString().trim();
							Log.i(TAG, "selectNumStr:"+selectNumStr);
							int selectNum = 1;
							int selectNumOld = selectNum;
							// Consumes the one-shot marker set before a revert: the revert setText
							// below lands here and returns without checking again.
							if(lsSubNotChecked != null){//刪除已處理過條件的
								boolean inlsSubNotChecked = false;
								for(int i=0; i<lsSubNotChecked.size(); i++){
									if(lsSubNotChecked.get(i) == subId){
										lsSubNotChecked.remove(i);
										inlsSubNotChecked = true;
										break;
									}
								}
								Log.i(TAG, "inlsSubNotChecked:"+inlsSubNotChecked);
								if(inlsSubNotChecked) return;
							}

							if(selectNumStr != null && !selectNumStr.isEmpty()){

								// Typing a count also ticks the checkbox; toggle fires
								// mycheckboxlistener, which adds the id and runs its own limit
								// check with the count stored before.
								selectNum = Integer.parseInt(selectNumStr);
								if(cbtn != null){
									if(!cbtn.isChecked()){
										cbtn.toggle();
									}
								}
								Log.i(TAG, "selectNum1:"+selectNum +";subId:"+subId);
								select_num.setText(selectNum +"");
								// The typed count is stored before the limit check so
								// calcuSelectNumPrice sees it.
								selectNumArr.put(subId, selectNum);
								boolean hasAddSubId = false;

									if(chlsSub != null){


										for (int tmpsub : chlsSub) {
											Log.i(TAG, "tmpsub:"+tmpsub+";"+subId);
											if(tmpsub == subId){
											hasAddSubId = true;
											
											break;
										}
									}
								}
								Log.i(TAG, "hasAddSubId:"+hasAddSubId);
								if(!hasAddSubId){
									Log.i(TAG, "add subId:"+subId);
									chlsSub.add(subId);
								}

								// Refused: with group limit 3 and another sub-dish of that group
								// already at 2, typing 2 makes 4 > 3. The id is marked in
								// lsSubNotChecked, unticked, dropped from chlsSub, and its count
								// set back.
								if(!calcuSelectNumPrice(subId)){//不符合条件
									Log.i(TAG, "不符合条件");
			
									lsSubNotChecked.add(subId);
									if(cbtn != null){
										if(cbtn.isChecked()){
											cbtn.setChecked(false);
										}
									}
									if(chlsSub != null){
										int index = 0;
										for(int tmpsub:chlsSub){
											Log.i(TAG, "tmpsub:"+tmpsub+";"+subId);
											if(tmpsub == subId){
												chlsSub.remove(index);
												break;
											}


											index++;
										}
									}
									// selectNumOld was copied before parsing, so the revert value
									// is 1.
									if(selectNumOld <=0){
										selectNumOld = 1;
									}
									Log.i(TAG, "selectNum11:"+selectNumOld);
									selectNumArr.put(subId, selectNumOld);
									select_num.setText(selectNumOld +"");
									// This write re-enters afterTextChanged, where the
									// lsSubNotChecked marker stops it.
									select_numEt.setText(selectNumOld +"");
								}
								
										
							}else{
								Log.i(TAG, "selectNumStr is empty");
							}
							
						}
					});

					// Raises the count by one from the stored value, treating a missing value or 0
					// as 1: stored 2 gives 3, none gives 2.
					add_bt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.i(TAG, "onClick:add_bt");
							isAddCutBtn = true;
							// Ticking first makes the listener add the id, so the count written
							// below applies to a selected sub-dish.
							if(cbtn != null){
								if(!cbtn.isChecked()){
									cbtn.toggle();
								}
							}
							int selectNum = 1;
							if(selectNumArr != null && selectNumArr.containsKey(subId)){
								selectNum = selectNumArr.get(subId);
								if(selectNum <=0){
									selectNum = 1;
								}
							}
							selectNum ++;
							
							Log.i(TAG, "selectNum1:"+selectNum +";subId:"+subId);
							select_num.setText(selectNum +"");
							select_numEt.setText(selectNum +"");
							selectNumArr.put(subId, selectNum);
							boolean hasAddSubId = false;
							if(chlsSub != null){

								for (int tmpsub : chlsSub) {
									Log.i(TAG, "tmpsub:"+tmpsub+";"+subId);
									if(tmpsub == subId){
										hasAddSubId = true;
										
										break;
									}
								}
							}
							Log.i(TAG, "hasAddSubId:"+hasAddSubId);
							if(!hasAddSubId){
								Log.i(TAG, "add subId:"+subId);
								chlsSub.add(subId);
							}
							// On refusal the count drops back by one; if that leaves nothing or
							// the listener has already unticked the box, the sub-dish is
							// deselected. The count shown is never below 1.
							if(!calcuSelectNumPrice(subId)){//不符合条件,还原
								Log.i(TAG, "不符合条件");
								selectNum --;
								if(selectNum <=0 || (cbtn != null && !cbtn.isChecked())){
									if(cbtn != null){
										if(cbtn.isChecked()){
											cbtn.setChecked(false);
										}
									}
									chlsSub.remove(Integer.valueOf(subId));//不选择
								}
								if(selectNum <=0){
									selectNum = 1;
								}
								Log.i(TAG, "selectNum11:"+selectNum);
								select_num.setText(selectNum +"");
								select_numEt.setText(selectNum +"");
								selectNumArr.put(subId, selectNum);
							}
							isAddCutBtn = false;

						}
					});

					// Lowers the count with a floor of 1: 3 gives 2, while 1 or a missing value
					// stays 1. No limit check is run and the checkbox is left as it is.
					minus_bt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Log.i(TAG, "onClick:minus_bt");
							isAddCutBtn = true;
							int selectNum = 1;
							if(selectNumArr != null  && selectNumArr.containsKey(subId)){
								selectNum = selectNumArr.get(subId);
							}

							selectNum = (selectNum-1 > 0 ? selectNum-1 : 1);

							Log.i(TAG, "selectNum2:"+selectNum);
							select_num.setText(selectNum +"");
							select_numEt.setText(selectNum +"");
							selectNumArr.put(subId, selectNum );
							isAddCutBtn = false;
						}
					});
				}
				tempchkLinearLayout.addView(convertView);
				// Keyed by sub-dish id; a later stepper for the same id replaces the entry.
				listViewSelectNum.put(subId, convertView);
			}

			
		}	
		return tempchkLinearLayout;
	}
	/**
	 * True while a stepper button writes select_numEt, so afterTextChanged ignores those writes.
	 */
	private boolean isAddCutBtn = false;
	/*********
	 * @return:true--符合条件，false--不是符合条件的	
	 ********/
	public boolean calcuSelectNumPrice(int subId ){
		Log.i(TAG, "calcuSelectNumPrice:"+subId);
		int selected_number = 0;
		SubDish clickSubdish = null;
		SubDishGroup clickSubDishGroup = null;
		int clickGroupId = 0;
		if(subId > 0){
			clickSubdish = theGlobalParam.getSubDishBySubId(subId);
			if(clickSubdish != null){
				// querySubDishGroupBySubId is given the sub-dish's group id here, not subId.
				clickSubDishGroup = dbView.querySubDishGroupBySubId(lang, clickSubdish.getSubdish_group());
				if(clickSubDishGroup != null){
					clickGroupId = clickSubDishGroup.getSubdish_group();
				}
			}else{
				Log.i(TAG, "clickSubdish is null");
			}
		}
		
		Log.i(TAG, "clickGroupId:"+clickGroupId);
		if(chlsSub != null && chlsSub.size() > 0){
			Log.i(TAG, "chlsSub.size():"+chlsSub.size());
			for(int subdishId:chlsSub){
				if(selectNumArr.containsKey(subdishId)){
					SubDish subdish = theGlobalParam.getSubDishBySubId(subdishId);
					if(subdish.getSubdish_group() == clickGroupId){
						// A stored count of 0 or less still counts as one.
						if( selectNumArr.get(subdishId) > 0 ){
							selected_number = selected_number + selectNumArr.get(subdishId);
							Log.i(TAG, "selected_number1:"+selected_number+";subdishId:"+subdishId);
						}else{

							selected_number++;
							Log.i(TAG, "selected_number2:"+selected_number+";subdishId:"+subdishId);
						}
					}

				}else{

					selected_number++;
					Log.i(TAG, "selected_number3:"+selected_number+";subdishId:"+subdishId);
				}
			}
		}
		Log.i(TAG, "selected_number:"+selected_number);
		// Caps only groups whose add_price truncates to 0 or less and whose selected_num is above
		// 0; with add_price 1.00 or more, the selection may pass selected_num and the OK handler
		// charges add_price instead.
		if(clickSubDishGroup != null && clickSubDishGroup.getAdd_price() != null 
				&& clickSubDishGroup.getAdd_price().intValue() <= 0 
				&& clickSubDishGroup.getSelected_num() > 0){//如果為0就不用計算
			
			int groupLimit = clickSubDishGroup.getSelected_num();
			Log.i(TAG, "selected_number:"+selected_number+";groupLimit:"+groupLimit);
			// Example: limit 2 with counts 1 and 2 chosen gives 3 > 2; the toast text gets
			// {limit_count} replaced by 2.
			if(selected_number > groupLimit){//不符合條件
				String message = theGlobalParam.getApplicationContext().getString(R.string.addition_limit_count);
				message = message.replace("{limit_count}", groupLimit+"");
				Toast.makeText(theGlobalParam.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				return false;
			}
		}else{
			Log.i(TAG, "clickSubDishGroup is null");
		}
		

		return true;

	}
	
	/**
	 * Estimates display width: each character counts 1, or 2 when IsChineseOrNot.isChinese says it
	 * is Chinese; e.g. two Chinese characters plus " $5" give 4 + 3 = 7.
	 */
	public float lengthStr( String str){
		Log.i(TAG, "lengthStr:"+str);
		float len = 0;
		// Splitting on the empty pattern yields one-character strings; any empty element is
		// skipped.
		String[] tmpsubinfo_arr = str.split("");

		for(int i=0; i<tmpsubinfo_arr.length; i++){
			if(tmpsubinfo_arr[i] != null && !tmpsubinfo_arr[i].isEmpty()){
				boolean isCh = IsChineseOrNot.isChinese(tmpsubinfo_arr[i]);
				if(!isCh){
					len = len+1.0f;
				}else{
					len = len + 2.0f;
				}
			}
		}
		return len;

	}
	
	/**
	 * True when c is below 0x80, i.e. an ASCII character, since integer division by 0x80 is then
	 * 0.
	 */
	public boolean isLetter(char c) {
		int k = 0x80;
		return c / k == 0 ? true : false;
	}

	/**
	 * A second width estimate: 1 per ASCII character and 2.2 per other character; e.g. "Tea" gives
	 * 3, and two Chinese characters give 4.4. Null gives 0.
	 */
	public float length(String s) {
		if (s == null)
			return 0.0f;
		char[] c = s.toCharArray();
		float len = 0.0f;
		for (int i = 0; i < c.length; i++) {
			len++;
			if (!isLetter(c[i])) {
				len = (float) (len + 1.2);
			}
		}
		return len;
	}

	/*********
	 * init sub dish group
	 ********/
	public void getLsSubDishGroup(){
		Log.i(TAG, "getLsSubDishGroup");
		// The dish must be in the GlobalParam cache; its category drives the filter below.
		Dish mydish = theGlobalParam.getDishByDishid(dishid);
		int category_id = mydish.getCategory_id();
		Log.i("PHPDB", "the dishId is "+dishid + "; categoryid is "+category_id);
		int modifier_group = theGlobalParam.getUiSet().getModifierGroup();
		String ids = "";
		int idCount = 0;
		Log.i(TAG, "modifier_group:"+modifier_group);
		
		List<SubDishGroup> lsSubDishGroupTmp = new ArrayList<SubDishGroup>();
		this.lsSubDishGroup = new ArrayList<SubDishGroup>();
		if(modifier_group == 0){//0:使用菜品上对应的modifiers; 1:使用全部的modifiers

			String DishModifier = mydish.getModifier();
			// Removes null markers and an empty array so a dish with no list skips parsing.
			// Example: "[3,7]" becomes ids "3,7," and then "3,7".
			DishModifier = DishModifier.replace("null", "").replace("Null", "").replace("NULL", "").replace("[]", "");
			Log.i(TAG, "DishModifier.trim:"+DishModifier.trim());
			Log.i("PHPDB", "DishModifier.trim:"+DishModifier.trim());
			if(!DishModifier.trim().equals("")  && !DishModifier.trim().equals("null")){
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(DishModifier.trim());
					idCount = jsonArray.length();
					for (int i = 0; i < jsonArray.length(); i++) {
						ids += jsonArray.optInt(i) + ",";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		

				Log.i("PHPDB", "ids:"+ids);
			}
			if(idCount > 0){
				// Drops the trailing comma.
				ids = ids.substring(0, ids.length()-1);
				lsSubDishGroupTmp = dbView.queryGlobalSubDishGroupByIds(lang, ids);
			}
			

		}else if(isglobalSubdish){

			lsSubDishGroupTmp = dbView.queryGlobalSubDishGroup(lang);
		}else{
			lsSubDishGroupTmp = dbView.querySubDishGroup(lang,dishid);
		}
		int shownGroupCount = 0;
		for(int i=0; i<lsSubDishGroupTmp.size(); i++){
			String linked_cateogry_str = lsSubDishGroupTmp.get(i).getLinked_category();
			Log.i("PHPDB", "THE linked_cateogry_str IS: "+linked_cateogry_str);
			if(linked_cateogry_str == null) linked_cateogry_str = "";
			int[] cateArr = lsSubDishGroupTmp.get(i).getLinked_category_arr(linked_cateogry_str);
			Log.i("PHPDB", "the cateArr length is"+cateArr.length);
			// Group kept when linked to the dish's category or linked to none.
			if(lsSubDishGroupTmp.get(i).checkInLinked_category(cateArr, category_id)
					|| cateArr.length == 0){//在列表裡 || 没有设置
				shownGroupCount++;
				List<HashMap<String, Object>> tempList = new ArrayList <HashMap<String, Object>> ();
				theGlobalParam = (GlobalParam)this.getApplicationContext(); 
				if(isglobalSubdish){
					lsSubDish = dbView.queryGlobalSubDishForGroup(lang,lsSubDishGroupTmp.get(i).getSubdish_group());
				}else{
					lsSubDish = dbView.querySubDishForGroup(lang,dishid, lsSubDishGroupTmp.get(i).getSubdish_group());
				}
				for(int j=0;j<lsSubDish.size();j++){
					HashMap<String, Object> temHashMap = new HashMap<String, Object>(); 
					temHashMap.put("subid", lsSubDish.get(j).getSubdish_id());
					temHashMap.put("additional_info", lsSubDish.get(j).getDish_additional_info());
					if( lsSubDish.get(j).getPrice().intValue() > 0 ){
						temHashMap.put("subdish_price", lsSubDish.get(j).getPrice());
					}else{
						temHashMap.put("subdish_price", "");
					}
					temHashMap.put("print_name", lsSubDish.get(j).getPrint_name());
					temHashMap.put("subprinterid", lsSubDish.get(j).getPrintid());
					temHashMap.put("ischecked", false);
					tempList.add(temHashMap);
				}
				// Candidates keep the query's order, which fixes the order of headers in initView.
				this.lsSubDishGroup.add(lsSubDishGroupTmp.get(i));
			}else{
				Log.i(TAG, "分组："+lsSubDishGroupTmp.get(i).getSubdish_groupname()+"已经被跳过。");
			}

		}
		
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy(); 
		// Pairs with addActivity in onCreate.
		theGlobalParam.removeActivity(this);
	} 

	boolean isglobalSubdish;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnok:// ok
			Log.i(TAG, "onClick:btnok");
			// Running total of chosen counts per group, used for the surcharge step below.
			HashMap<Integer, Integer> groupSelectNumArr = new HashMap<Integer, Integer>();
			if(chlsSub.size() > 0){
				for(int i=0; i<chlsSub.size();i++){
					int subId = chlsSub.get(i);
					SubDish subdish = theGlobalParam.getSubDishBySubId(chlsSub.get(i));
					int groupId = subdish.getSubdish_group();
					Log.i(TAG, "groupId:"+groupId);
					// subInfo starts as an empty string, so entries are appended with a trailing
					// ", ".
					if(this.subInfo == null){
						subInfo = subdish.getDish_additional_info()+", ";
						subIdsInfo =subdish.getSubdish_id()+", ";
					}else{
						subInfo = subInfo+ subdish.getDish_additional_info()+", ";
						subIdsInfo =subIdsInfo+subdish.getSubdish_id()+", ";
					}
					// Counts default to 1 when none is stored, keeping the three strings aligned
					// item for item.
					if(selectNumArr.containsKey(subId)){
						subInfoNums = subInfoNums + selectNumArr.get(subId)+", ";
					}else{
						subInfoNums = subInfoNums + "1, ";
					}
					int curGroupSelectNum = 0;
					if(groupSelectNumArr.containsKey(groupId)){
						curGroupSelectNum = groupSelectNumArr.get(groupId);
					}
					int cur_select_num = 1;
					if(selectNumArr.containsKey(subId)){
						cur_select_num = selectNumArr.get(subId);
					}
					curGroupSelectNum = curGroupSelectNum + selectNumArr.get(subId);
					groupSelectNumArr.put(groupId, curGroupSelectNum);
				
					Log.i(TAG, "curGroupSelectNum:"+curGroupSelectNum+";select_num:"+selectNumArr.get(subId));
					Log.i(TAG, "subdish order type:"+subdish.getOrder_type());
					// Order type 1 replaces the base price instead of adding to it; if several
					// such sub-dishes are chosen, the last in chlsSub wins. Others add price times
					// count, e.g. 1.50 × 2 = 3.00.
					if(subdish.getOrder_type() == 1){ //配菜替换主菜价格
						dishPrice = subdish.getPrice();
						Log.i(TAG, "reset dishPrice:"+dishPrice);
					}else{
						subdishTotalPrice = subdishTotalPrice.add(subdish.getPrice().multiply( new BigDecimal(cur_select_num)));
					}
					Log.i(TAG, "subInfo:"+subInfo+"subdish_price"+subdish.getPrice());
				}

				// Cuts the final ", " from all three strings; they were built together, so one
				// check covers them.
				if(subInfo != null  && subInfo.length() > 2){
					subInfo = subInfo.substring(0, subInfo.length()-2);
					subIdsInfo = subIdsInfo.substring(0, subIdsInfo.length()-2);
					subInfoNums = subInfoNums.substring(0, subInfoNums.length()-2);
				}
				
				BigDecimal groupAddPrice = new BigDecimal(0);
				if( groupSelectNumArr.size() > 0 ){
					for(Map.Entry<Integer, Integer> map:groupSelectNumArr.entrySet()){  
						int groupId = map.getKey();  
						int select_num = map.getValue();
						SubDishGroup subDishGroup = this.dbView.querySubDishGroupById(lang, groupId);
						if(subDishGroup != null ){
							Log.i(TAG, "addPrice:"+subDishGroup.getAdd_price()+";numLimit:"+subDishGroup.getSelected_num()+";select_num:"+select_num+";");
							// A group surcharge is charged once when its add_price is positive and
							// the group total passes selected_num: add_price 1.00, selected_num 2
							// and counts 2 and 1 give 3 > 2, so 1.00 is added.
							if(subDishGroup.getAdd_price().compareTo(BigDecimal.ZERO) > 0
									&& select_num > subDishGroup.getSelected_num()
									){
								groupAddPrice = groupAddPrice.add(subDishGroup.getAdd_price());
							}
						}
					}
				
				}
				subdishTotalPrice = subdishTotalPrice.add(groupAddPrice);
				Log.i(TAG, "需要追加收取："+groupAddPrice);
				// Line total = (base + sub-dish total) × line quantity: base 8.00, sub-dishes
				// 3.00, surcharge 1.00 and quantity 2 give (8 + 4) × 2 = 24.00.
				BigDecimal price = dishPrice.add(subdishTotalPrice).add(new BigDecimal(0));
				price = price.multiply(new BigDecimal(curOrderDetail.getNumber()));
				// Stores the total, the three strings, the per-dish sub-dish total and the base
				// price on the row keyed by num.
				dbManager.updateOrderDetail_appendix3(num, price, subInfo, subIdsInfo , subInfoNums, subdishTotalPrice, new BigDecimal(0),"", dishPrice);
				// In quick-way mode the bill for this order and table is rebuilt right away.
				if(theGlobalParam.isIsquickway()){
					initBill initbill = new initBill();
					initbill.init(orderid, tableid, context);
				}
				


			}
			// RESULT_OK is returned even when nothing was chosen; in that case the row is not
			// updated.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btncancel:// cancel
			Log.i(TAG, "onClick:btncancel");
			Log.i(TAG, "取消订单,num:"+num+";orderid:"+orderid+";dishid:"+dishid+";seq:"+seq);
			// Cancel asks the caller to delete the line, passing num, orderid, dishid and seq to
			// identify it.
			Intent resultIntent =new Intent();
			resultIntent.putExtra("actionType","deleteCostDish");
			resultIntent.putExtra("num",num );
			resultIntent.putExtra("orderid", orderid );
			resultIntent.putExtra("dishid", dishid );
			resultIntent.putExtra("seq", seq );
			setResult(RESULT_CANCELED,resultIntent);
			finish();
			break;
		}

	}
	
	/**
	 * Keeps chlsSub in step with the checkboxes. Checking adds the tag id, keeps a stored count
	 * above 0 or uses 1, and runs the limit check. On refusal it removes the id, sets the count to
	 * 0 and unticks, which calls this listener again on the unchecked path. A plain uncheck
	 * removes one occurrence of the id but keeps its stored count.
	 */
	CompoundButton.OnCheckedChangeListener mycheckboxlistener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked){
				
				// The tag is the sub-dish id set in initView.
				int subId = Integer.parseInt(buttonView.getTag().toString());
				chlsSub.add(subId);
				int checkNum = 1;
				if(selectNumArr != null && selectNumArr.get(subId) != null && selectNumArr.get(subId) > 0){
					checkNum = selectNumArr.get(subId);
				}
				selectNumArr.put(subId, checkNum);
				
				if(!calcuSelectNumPrice(subId)){//不符合条件

					chlsSub.remove(Integer.valueOf(Integer.parseInt(buttonView.getTag().toString())));
					selectNumArr.put(subId, 0);
					buttonView.setChecked(false);
				
				}
				
			} else {//去掉
				chlsSub.remove(Integer.valueOf(Integer.parseInt(buttonView.getTag().toString())));
				int subId = Integer.parseInt(buttonView.getTag().toString());
				Log.i(TAG, "reset subId:"+subId);
				
			}
		}

	};//end of mycheckboxlistener


}
