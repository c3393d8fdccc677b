package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.zenneria.model.OrderDetail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderFragmentActivity extends FragmentActivity implements
        View.OnClickListener, ChoosedDishInfoFragment.OnItemButtonClickListener {
	
	private GlobalParam theGlobalParam;
	private DBManager dbManager;

	private List<OrderDetail> lsOrderDetails;
	
	private OrderDetail mOrderDetail;//單個orderDetail，用來做刪除動作用


	static final BigDecimal d100 = BigDecimal.valueOf(100);
	
	private String orderId;

	//已上菜品項的seq列表
	List<Integer> lsFinishedDish  = new ArrayList<Integer>();
	
	private BigDecimal discountValue;
	
	private float x, ux;

	/**
	 * 100 means no whole-order discount. A value below 100 is the percent of the price to charge.
	 */
	private int totalDisscount = 100;//整筆打折，default 100
	
	private TextView totalPriceTv;
	private String dollarSign = "";//幣值
	private String costType = "";//下單方式，自動或手動
	private boolean isSplitShow;
	
	private ListView costListView;
	
	/**
	 * Rebuilds the cost list and the total label from listD. Prices are scaled by 100 while a
	 * discount percent is applied, then divided back per row. Rows whose remaining quantity is
	 * zero or less are left out of the list and the total, but they still add to the undiscounted
	 * total and the status lists.
	 */
	public void renovateCostListView(List<OrderDetail> listD){
		BigDecimal noDiscountTotalPrice = new BigDecimal(0);//不打入任何折扣的總額
		BigDecimal totalPrice = new BigDecimal(0);//顯示價格
		discountValue = new BigDecimal(0);//打折的優惠值
		
		ArrayList<HashMap<String, Object>> costListViewItem = new ArrayList<HashMap<String, Object>>();
		List<Integer> mlsFinishedDish = new ArrayList<Integer>();
		List<Integer> mlsPrintedDish = new ArrayList<Integer>();
		Log.i("OrderFragmentActivity", "listD SIZE:" + listD.size());
		for(int i=0; i<listD.size(); i++){
			OrderDetail orderDetail = listD.get(i);
			// The flag is only ever set here, never cleared.
			if(orderDetail.getStatus() == 0){
				theGlobalParam.setHasNewAddDish(true);
			}
			if(orderDetail.getStatus() == 1){
				mlsFinishedDish.add(orderDetail.getSeq());////得到已上菜名單
			} else if(orderDetail.getStatus() == -1){///得到已經出單的項目標記-1
				mlsPrintedDish.add(orderDetail.getSeq());
			}
			// In auto mode a status 2 row counts as already printed and is drawn blue.
			if(orderDetail.getStatus() == 2 && costType.equals("auto")){////如果已列印出單，而且是自動下單方式，加入已出單名單
				Log.i("OrderFragmentActivity", "auto order,set status = -1");
				mlsPrintedDish.add(orderDetail.getSeq());
			}
			noDiscountTotalPrice = noDiscountTotalPrice.add(orderDetail.getPrice());//計算不打折的訂單總額
			
			// When the order is split, this is the quantity still unsplit. Without a split it
			// equals the ordered number.
			int leftnum = orderDetail.getNumber() - orderDetail.getSplitnumber();/////拆單時是剩余數量，未拆單時等於訂單數量
			if(leftnum > 0){
				BigDecimal childdate = new BigDecimal(0);
				BigDecimal tmptotalprice = new BigDecimal(0);
				// This writes "No" back onto the detail object itself, so the equals calls below
				// cannot hit a null.
				if(orderDetail.getDiscountItem() == null){
					orderDetail.setDiscountItem("No");////default not discount
				}
				// While a whole-order discount is active, per-dish percents and fixed discounts
				// are ignored for every row.
				if(totalDisscount <100){//整筆打折
					if(orderDetail.getDiscountItem().equals("No")){//非特價菜
						Log.i("PHPDB", orderDetail.getDish_name() + "=>參加折扣計算");
						childdate =  orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(leftnum));
						tmptotalprice = childdate.multiply(new BigDecimal(totalDisscount));/////dish total price
						Log.i("OrderFragmentActivity", "非特價菜式，參加打折=>tmptotalprice:" + tmptotalprice + ";leftnum:" + leftnum + ";discount:" + orderDetail.getDish_discount());
						discountValue = discountValue.add(childdate.subtract(tmptotalprice).divide(d100, 2, BigDecimal.ROUND_DOWN));
						Log.i("OrderFragmentActivity", "discountValue:"+ discountValue + ";dishTotalPrice:" + childdate);
					} else {//不參加折扣計算
						// Special-price dishes are multiplied by 100 with no percent, so they come
						// back at full price after the division.
						tmptotalprice =  orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(leftnum)).multiply(new BigDecimal(100));
						Log.i("OrderFragmentActivity", "特價菜式，不參加打折=>tmptotalprice:" + tmptotalprice + ";leftnum:" + leftnum);
					}
				
				}else{/////無整筆訂單打折，相同品項打折
					childdate =  orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(leftnum));
					tmptotalprice = childdate.multiply(new BigDecimal(orderDetail.getDish_discount()));/////dish total price
					if(orderDetail.getDish_discount_real() != null && orderDetail.getDish_discount_real().compareTo(new BigDecimal(0)) > 0){
						Log.i("OrderFragmentActivity", "按折扣金額計算");
						// A positive fixed per-unit discount replaces the percent. For example,
						// 37.50 − 2.00 × 3 = 31.50, which is scaled to 3150 so the shared division
						// still applies.
						tmptotalprice = childdate.subtract((orderDetail.getDish_discount_real().multiply(new BigDecimal(leftnum)))).multiply(d100);/////dish total price
					}
					discountValue = discountValue.add(childdate.subtract(tmptotalprice).divide(d100, 2, BigDecimal.ROUND_DOWN));
					Log.i("OrderFragmentActivity", "discountValue:"+ discountValue + ";dishTotalPrice:" + childdate);
					Log.i("OrderFragmentActivity", "非特價菜式，參加單品打折=>tmptotalprice:" + tmptotalprice + ";leftnum:" + leftnum + ";discount:" + orderDetail.getDish_discount());
					Log.i("OrderFragmentActivity", "沒有打折=>tmptotalprice:" + tmptotalprice + ";leftnum:" + leftnum);
					Log.i("OrderFragmentActivity", "Dish_discount:" + orderDetail.getDish_discount());
					// This runs a database update for every discounted row on every rebuild of the
					// list.
					if(orderDetail.getDish_discount() < 100){////單品打折有打任一折扣
						String remark = theGlobalParam.getOrderPayRemark("", 0);
						dbManager.updateOrederPay_discount2(orderId, "dish", "",remark);//增加單品打折備註
					}
				}
				// Every branch leaves tmptotalprice scaled by 100, and this one division restores
				// it, rounding down to cents. For example, 3 × 12.50 = 37.50 at discount 90 gives
				// 3375, and 3375 / 100 = 33.75.
				tmptotalprice =  priceUtil.getFormatDouble(tmptotalprice.divide(d100, 2, BigDecimal.ROUND_DOWN));
				Log.i("OrderFragmentActivity", "計算結果=>tmptotalprice:" + tmptotalprice + ";leftnum:" + leftnum);
				
				String addtions = orderDetail.getDish_additons();
				if(orderDetail.getDish_memo() != null && !orderDetail.getDish_memo().isEmpty()){
					if(!addtions.isEmpty()){
						addtions = addtions + ", ";
					}
					addtions = addtions + orderDetail.getDish_memo();
				}
				addtions = addtions.replace("null", "").replace("NULL", "");
				Log.i("PHPDB", "addtions:" + addtions);
				// A whitespace-only result is stored as empty, so getView hides the additions
				// line.
				if(addtions.trim().isEmpty()){
					addtions = "";
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
                if(orderDetail.getDiscountItem().equals("Yes") && totalDisscount < 100){////特價菜式且整單打折時，加上打折提示
                	map.put("dishName", orderDetail.getDish_name() + getString(R.string.order_detail_discount_item));
				} else {
					map.put("dishName", orderDetail.getDish_name());//列表一項，品項名字
				}
                map.put("num", leftnum);//數量
				map.put("seq", orderDetail.getSeq());
				map.put("price", orderDetail.getDish_price());      
				map.put("subtotal", tmptotalprice);//品項總額
				map.put("addtions", addtions);
				map.put("is_combo", "no");
				String is_split_paid = "No";
				// A row counts as paid by split only when is_split is 1 and a non-empty split
				// order id exists.
				if(orderDetail.getIs_split() == 1 && (orderDetail.getSplit_orderid() != null && !orderDetail.getSplit_orderid().isEmpty())){
					is_split_paid = "Yes";
					String newDishName = map.get("dishName").toString() + "(" + getString(R.string.split_orderdetail_paid) + ")";
					map.put("dishName", newDishName);
				} 
				Log.i("OrderFragmentActivity", "is_split_paid:" + is_split_paid);
				map.put("is_split_paid", is_split_paid);

				// Combo rows carry their additions inside the name and blank the unit price.
				// intValue truncates, so any subtotal below 1, such as 0.50, also shows blank.
				if(orderDetail.getIs_combo() == 1){
					String newDishName = map.get("dishName").toString();
					if(!map.get("addtions").toString().isEmpty()){
						newDishName = newDishName  + "(" + map.get("addtions").toString() +")";
					}
					map.put("dishName", newDishName);					
					
					map.put("price", "");
					if(tmptotalprice.intValue() > 0){
						map.put("subtotal", tmptotalprice + "");
					} else {
						map.put("subtotal", "");
					}
					map.put("addtions", "");
					map.put("is_combo", "yes");
				}
				costListViewItem.add(map);
				totalPrice = totalPrice.add(tmptotalprice);
			}
		}
		// getView reads this field when it draws a row, so it must be replaced before the adapter
		// is set.
		lsFinishedDish = mlsFinishedDish;
		
		// The label is always dollarSign, one space, then the amount. The long-press handler
		// splits it on spaces and parses the second part, so a space inside dollarSign or a change
		// to this format breaks that parse.
		totalPriceTv.setText(dollarSign + " " + priceUtil.getFormatDouble(totalPrice));
		Log.i("PHPDB", "左側顯示價格：" + dollarSign + " " + priceUtil.getFormatDouble(totalPrice) +";discount price:" + discountValue + ";totalDisscount:" + totalDisscount + ";normalPrice:" + noDiscountTotalPrice);

		// 生成适配器的Item和动态数组对应的元素
		Log.i("PHPDB", "costListViewItem size:" + costListViewItem.size());
		// Final aliases so the anonymous adapter can read this pass's data.
		final ArrayList<HashMap<String, Object>> costListViewItem1 = costListViewItem;
		final List<Integer> mlsPrintedDish1 = mlsPrintedDish;
		SimpleAdapter costDishAdapter = new SimpleAdapter(this, costListViewItem,
				R.layout.listview_item_cost,
				new String[] { "dishName", "num", "price", "subtotal","addtions" },
				new int[] { R.id.cost_listview_item_dishName,
						R.id.cost_listview_item_dishNumber,
						R.id.cost_listview_item_dishPrice,
						R.id.cost_listview_item_dishSubtotal,
						R.id.cost_listview_item_dishAddtions }) {
			@Override  
		    public View getView(final int position, View convertView, ViewGroup parent) {  
		        View v = convertView;  
				Log.i("PHPDB","position:"+position);
				// Recycled views keep their old visibility, colors and listeners. Every branch
				// below resets all three.
				if (v == null){
					v = ((LayoutInflater) OrderFragmentActivity.this.getApplicationContext()
						    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						    .inflate(R.layout.listview_item_cost, null);
				}
				String is_split_paid_str = ((HashMap<String, Object>) costListViewItem1.get(position)).get("is_combo").toString();
				Boolean is_split_paid = false;
				if(is_split_paid_str.toLowerCase().equals("yes")){
					is_split_paid = true;
				} 
				Log.i("OrderFragmentActivity", "is_split_paid_str:" + is_split_paid_str + ";is_split_paid:" + is_split_paid);
				
				v.setOnLongClickListener(new View.OnLongClickListener(){

					@Override
					public boolean onLongClick(View v) {
						Log.i("long","long click");
						if(lsOrderDetails == null){
							return false;
						}
						// The idle counter is reset before the accounting check, so even a refused
						// press counts as activity.
						theGlobalParam.setLazycount(0);//reset lazy activity
						if(theGlobalParam.getIsAccounting()){//如果是結帳狀態下不响應事件
							return false;
						}
						String nowtotalprice = totalPriceTv.getText().toString();
						Log.i("PHPDB", "左側顯示價格2：" + nowtotalprice);
				        String[] arr = nowtotalprice.split(" ");
						// Editing is refused with a toast when the split view is shown or the
						// order is split, and discountValue minus the displayed total is below
						// 0.001.
						if((discountValue.subtract(new BigDecimal(arr[1]))).doubleValue() < 0.001 && (isSplitShow || issplitOrdered())){
							ShowToast(R.string.split_notorder);
							return false;
						}

						Log.i("PHPDB", "长按事件：第" + (position + 1) + "项被点击");
						Log.i("PHPDB", "消费列表长度：" + lsOrderDetails.size());
						mOrderDetail = lsOrderDetails.get(position);
						if(checkIsSplitOrder(mOrderDetail)){//已經支付的訂單直接返回
							return false;
						}
						
						// Served dishes (status 1) need the manager password dialog, mode 2.
						if(mOrderDetail.getStatus() == 1){//上菜品項，需要管理員密碼操作
							ManagerPassDialog mpDlg = new ManagerPassDialog(OrderFragmentActivity.this,R.style.MyDialog,2);
							mpDlg.show();
							
						} else {
							CostListViewClickDialog mCostClickDialog = new CostListViewClickDialog(OrderFragmentActivity.this,R.style.MyDialog,
																		mOrderDetail);
							mCostClickDialog.show();
							
						}
						return true;
					}
				});
				Log.i("PHPDB","向左活動的動作");
				v.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ViewHolder tag = (ViewHolder)v.getTag();
						// The result is always false so that the long click still fires after the
						// touch.
						Boolean returnResult = false;//SHOW longclick dialog,so move event return false

				        if (event.getAction() == MotionEvent.ACTION_DOWN) {
				            // x and ux are fields shared by all rows. A gesture is judged by its
				            // own down and up pair.
				            x = event.getX();
							Log.i("PHPDB", "已選中，獲取按下時的x軸坐標:" + x);
				        } else if (event.getAction() == MotionEvent.ACTION_UP) {
				            ux= event.getX();
							Log.i("PHPDB", "未選中，獲取松開時的x坐標:" + ux);
							// A movement of 5 pixels or less counts as a tap and does nothing.
							// Anything wider, in either direction, counts as a swipe to delete.
							if(Math.abs(ux-x)<=5){
								Log.i("PHPDB", "点击事件的调用,position:" + position);
							} else {
								if(theGlobalParam.getIsAccounting()){//如果是結帳狀態下不响應事件
									return false;
								}
								Log.i("PHPDB", "滑动事件的响应，刪除菜色");
								mOrderDetail = lsOrderDetails.get(position);
								if(checkIsSplitOrder(mOrderDetail)){//已經支付的訂單直接返回
									return false;
								}
								Log.i("PHPDB", "mOrderDetail:" + mOrderDetail.getStatus() + ";" + mOrderDetail.getNum() 
															+ ";" + mOrderDetail.getOrder_id()
															+ ";" + mOrderDetail.getDish_id()
															+ ";" + mOrderDetail.getSeq());

								// Only new, unsent dishes (status 0) are deleted without a PIN.
								if(mOrderDetail.getStatus() == 0){//新點品項直接刪除
									deleteCostDish(mOrderDetail.getNum(),mOrderDetail.getOrder_id(),							
											mOrderDetail.getDish_id(),mOrderDetail.getSeq());
								} else {/////其他狀態先輸入密碼
									preInputPin();
								}
							}
						}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							Log.i("PHPDB", "當滑動時背景为選中狀態，執行刪除的操作");
						}
						return returnResult;
					}
				});
				// 获取数据集
				final OrderDetail mOrderDetail_tmp = lsOrderDetails.get(position);
				
				String addtions = ((HashMap<String, Object>) costListViewItem1.get(position)).get("addtions").toString();//品項加減属性
				LinearLayout addtionsLine = (LinearLayout) v.findViewById(R.id.cost_listview_item_dishAddtions_ln);
				final TextView dishAdditionTv = (TextView) v.findViewById(R.id.cost_listview_item_dishAddtions);
				if(addtions != null){
					if(addtions.trim().isEmpty()){
						addtionsLine.setVisibility(View.GONE);
					} else {
						addtionsLine.setVisibility(View.VISIBLE);
	                    dishAdditionTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("addtions").toString());//品項加減属性
					}
				} else {
					addtionsLine.setVisibility(View.GONE);
				}
				
				LinearLayout cost_listview_item_dish_1 = (LinearLayout) v.findViewById(R.id.cost_listview_item_dish_1);
				LinearLayout cost_listview_item_dish_2 = (LinearLayout) v.findViewById(R.id.cost_listview_item_dish_2);
				if(((HashMap<String, Object>) costListViewItem1.get(position)).get("is_combo").toString().toLowerCase().equals("yes")){
					cost_listview_item_dish_1.setVisibility(View.GONE);
					cost_listview_item_dish_2.setVisibility(View.VISIBLE);
					TextView dishNameTv = (TextView) v.findViewById(R.id.cost_listview_item_dishName2);// 获取该布局内的文本视图
					dishNameTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("dishName").toString());
					
					TextView dishNumTv = (TextView) v.findViewById(R.id.cost_listview_item_dishNumber2);// 获取该布局内的文本视图
					dishNumTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("num").toString());
                    
					TextView dishPriceTv = (TextView) v.findViewById(R.id.cost_listview_item_dishPrice2);// 获取该布局内的文本视图                    
					dishPriceTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("price").toString());
                    
					TextView dishSubPriceTv = (TextView) v.findViewById(R.id.cost_listview_item_dishSubtotal2);// 获取该布局内的文本视图
                    dishSubPriceTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("subtotal").toString());
                    // The default color is set first so a recycled view does not keep red, blue or
                    // gray from another row.
                    dishNameTv.setTextColor(Color.parseColor("#5D2F31"));             
                    dishNumTv.setTextColor(Color.parseColor("#5D2F31")); 
                    dishPriceTv.setTextColor(Color.parseColor("#5D2F31")); 
                    dishSubPriceTv.setTextColor(Color.parseColor("#5D2F31")); 
                    dishAdditionTv.setTextColor(Color.parseColor("#5D2F31")); 
                    Log.i("PHPDB", "lsFinishedDish.size()->"+lsFinishedDish.size() + ";mlsPrintedDish.size()->"+mlsPrintedDish1.size());
                    // Finished rows are colored red first and printed rows blue after, so a seq in
                    // both lists ends up blue. A row paid by split then overrides both with
                    // translucent black at alpha 150.
                    if(lsFinishedDish.size() > 0 || mlsPrintedDish1.size() > 0){//有已上菜，重新設置已上菜品項文字颜色
                    	for(int k=0; k<lsFinishedDish.size(); k++){
	                       if(Integer.parseInt(((HashMap<String, Object>) costListViewItem1.get(position)).get("seq").toString()) == lsFinishedDish.get(k)){
	                           dishNameTv.setTextColor(Color.RED); 
	                           dishNumTv.setTextColor(Color.RED); 
	                           dishPriceTv.setTextColor(Color.RED); 
	                           dishSubPriceTv.setTextColor(Color.RED); 
	                           dishAdditionTv.setTextColor(Color.RED);
	                           break;
	                       }
                    	}
                        for(int j=0; j<mlsPrintedDish1.size(); j++){////已出單品項文字變藍色
                            if(Integer.parseInt(((HashMap<String, Object>) costListViewItem1.get(position)).get("seq").toString()) == mlsPrintedDish1.get(j)){
                            	Log.i("PHPDB", "seq->"+ ((HashMap<String, Object>) costListViewItem1.get(position)).get("seq").toString() + ";mlsPrintedDish.seq->"+ mlsPrintedDish1.get(j));
                            	Log.i("PHPDB", "dishname->"+ ((HashMap<String, Object>) costListViewItem1.get(position)).get("dishName").toString() );                            	
                                dishNameTv.setTextColor(Color.BLUE); 
                                dishNumTv.setTextColor(Color.BLUE); 
                                dishPriceTv.setTextColor(Color.BLUE); 
                                dishSubPriceTv.setTextColor(Color.BLUE); 
                                dishAdditionTv.setTextColor(Color.BLUE);
                                break;
                            }
                     	}
                    }
                    if(checkIsSplitOrder(mOrderDetail_tmp)){////已經支付的訂單字體設置為半透明
						Log.i("OrderFragmentActivity", "已經付款文字顏色設置為灰色半透明");
						dishNameTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishNumTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishPriceTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishSubPriceTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishAdditionTv.setTextColor(Color.argb(150, 0, 0, 0));
					}
				} else {
	                cost_listview_item_dish_2.setVisibility(View.GONE);
	                cost_listview_item_dish_1.setVisibility(View.VISIBLE);
					TextView dishNameTv = (TextView) v.findViewById(R.id.cost_listview_item_dishName);// 获取该布局内的文本视图
					dishNameTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("dishName").toString());
					
					TextView dishNumTv = (TextView) v.findViewById(R.id.cost_listview_item_dishNumber);// 获取该布局内的文本视图
					dishNumTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("num").toString());
	                    
					TextView dishPriceTv = (TextView) v.findViewById(R.id.cost_listview_item_dishPrice);// 获取该布局内的文本视图                    
					dishPriceTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("price").toString());
	                    
					TextView dishSubPriceTv = (TextView) v.findViewById(R.id.cost_listview_item_dishSubtotal);// 获取该布局内的文本视图
					dishSubPriceTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("subtotal").toString());
	                dishNameTv.setTextColor(Color.parseColor("#5D2F31"));             
	                dishNumTv.setTextColor(Color.parseColor("#5D2F31")); 
	                dishPriceTv.setTextColor(Color.parseColor("#5D2F31")); 
	                dishSubPriceTv.setTextColor(Color.parseColor("#5D2F31")); 
	                dishAdditionTv.setTextColor(Color.parseColor("#5D2F31")); 
	
	                Log.i("PHPDB", "lsFinishedDish.size()->"+lsFinishedDish.size() + ";mlsPrintedDish.size()->"+mlsPrintedDish1.size());
	                // Same color order as the combo branch: default, then red, then blue, then
	                // paid gray.
	                if(lsFinishedDish.size() > 0 || mlsPrintedDish1.size() > 0){//有已上菜，重新設置已上菜品項文字颜色
	                	for(int k=0; k<lsFinishedDish.size(); k++){
		                       if(Integer.parseInt(((HashMap<String, Object>) costListViewItem1.get(position)).get("seq").toString()) == lsFinishedDish.get(k)){
		                           dishNameTv.setTextColor(Color.RED); 
		                           dishNumTv.setTextColor(Color.RED); 
		                           dishPriceTv.setTextColor(Color.RED); 
		                           dishSubPriceTv.setTextColor(Color.RED); 
		                           dishAdditionTv.setTextColor(Color.RED);
		                           break;
		                       }
	                	}
	                    for(int j=0; j<mlsPrintedDish1.size(); j++){////已出單品項文字變藍色
	                        if(Integer.parseInt(((HashMap<String, Object>) costListViewItem1.get(position)).get("seq").toString()) == mlsPrintedDish1.get(j)){
	                        	Log.i("PHPDB", "seq->"+ ((HashMap<String, Object>) costListViewItem1.get(position)).get("seq").toString() + ";mlsPrintedDish.seq->"+ mlsPrintedDish1.get(j));
	                        	Log.i("PHPDB", "dishname->"+ ((HashMap<String, Object>) costListViewItem1.get(position)).get("dishName").toString() );                            	
	                            dishNameTv.setTextColor(Color.BLUE); 
	                            dishNumTv.setTextColor(Color.BLUE); 
	                            dishPriceTv.setTextColor(Color.BLUE); 
	                            dishSubPriceTv.setTextColor(Color.BLUE); 
	                            dishAdditionTv.setTextColor(Color.BLUE);
	                            break;
	                        }
	                 	}
	                }
	                if(checkIsSplitOrder(mOrderDetail_tmp)){////已經支付的訂單字體設置為半透明
						Log.i("OrderFragmentActivity", "已經付款文字顏色設置為灰色半透明");
						dishNameTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishNumTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishPriceTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishSubPriceTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishAdditionTv.setTextColor(Color.argb(150, 0, 0, 0));
					}
				}
				return v;
		    }  
		};
		costListView.setAdapter(costDishAdapter);//設置訂單詳情圖表Adapter適配器
		Log.i("OrderFragmentActivity", "-----orderDetail--已上ls-----" + lsFinishedDish.size());
	}

}
