/*
 * Shows a dialog for paying part of an order, covering only the dishes the caller selected. On
 * creation it reads how much earlier split bills have already paid for the order. It prices the
 * selected dishes (discount, service charge and tax) into a split total and prefills the amount
 * field with the smaller of that total and the remaining unpaid sum. Cash or card is chosen with a
 * radio group, and choosing card shows a list of payment methods built from the application's
 * global payment list. Confirming checks the amount, caps it at the unpaid sum and hands the
 * amount, the price breakdown and the chosen dishes to the hosting OrderFragmentActivity.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.FlowRadioGroup;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Company;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Payment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SplitByDishDialog extends Dialog implements
        android.view.View.OnClickListener  {
	
	
	Context context;
	private static final String TAG = "SplitByDishDialog";
	
	private String orderId;
	
	/**
	 * Order total supplied by the caller; the unpaid amount is this minus what earlier split bills
	 * have already paid.
	 */
	private BigDecimal totalPrice;
	private BigDecimal paid_price;
	/**
	 * Upper bound for one payment: onClick caps the entered amount at this value and returns any
	 * excess as change.
	 */
	private BigDecimal unpaid_price;
	public String paymentType="";
	
	private EditText split_pay_price; //实付
	private ImageButton confirmBtn;
	private ImageButton cancelBtn;
	private RadioGroup costTypeRg;
	private RadioButton readyMoneyRb;  //现金
	private RadioButton creditCardRb;  //银行卡
	private LinearLayout morePaylayout;//用于填入更多支付方式
	private RadioGroup morePayGroup;

	private int payType; //0:现金，1：刷卡
	private TextView split_totalprice; 
	private TextView split_paid_price; 
	private TextView split_unpaid_price;

	private LinearLayout split_by_dish_dialog;
	private RelativeLayout paymentRL;

	private DBView dbView;
	private DBManager dbManager;

	private OrderPay curOrderPay;
	private GlobalParam theGlobalParam;

	private int coupon_type;
	private BigDecimal discount_real;  //折扣率
	private List<OrderDetail> lsorderdetail;
	private List<Payment> lsPayment;
	private int service_charge = 0;
	private List<Integer> dishSeq ;  //选择要分账单的dish

	/**
	 * Dishes matched from dishSeq in calTotalPrice, kept in selection order, and passed to the
	 * fragment on confirm.
	 */
	private List<OrderDetail> splitOrderDetails = null;
	private BigDecimal split_total_price; //分账单总价格

	/**
	 * The breakdown totals are filled by calTotalPrice and stay null until onCreate runs it;
	 * onClick forwards them unchanged.
	 */
	private BigDecimal dishTotalPrice;
	private BigDecimal serviceTotalPrice;
	private BigDecimal vatTotalPrice;
	/**
	 * calTotalPrice sets the tip to 0 and nothing in this class changes it afterwards.
	 */
	private BigDecimal tipTotalPrice;
	private BigDecimal discountTotalPrice;

	/**
	 * Divisor that turns percentage rates into factors.
	 */
	BigDecimal d100 = new BigDecimal(100);

	public SplitByDishDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The context must be an OrderFragmentActivity, because onClick casts it to that type to
	 * deliver the result. discount_real is the percentage of the price that is kept, so 80 means
	 * paying 80%, and it is used only when coupon_type is 1.
	 */
	public SplitByDishDialog(BigDecimal totalPrice, String orderId, List<Integer> selectDishSeq, int coupon_type,
			BigDecimal discount_real, int service_charge, Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.orderId = orderId;
		this.totalPrice = totalPrice;
		this.dishSeq = selectDishSeq;
		this.coupon_type = coupon_type;
		this.discount_real = discount_real;
		this.service_charge = service_charge;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_split_by_dish);
		dbView = DBView.getInstance(context);
		dbManager = DBManager.getInstance(context);
		theGlobalParam = (GlobalParam) context
				.getApplicationContext();

		split_by_dish_dialog = (LinearLayout)findViewById(R.id.split_by_dish_dialog);
		split_totalprice = (TextView)findViewById(R.id.split_totalpriceTv);
		split_paid_price = (TextView)findViewById(R.id.split_paid_priceTv);
		split_unpaid_price = (TextView)findViewById(R.id.split_unpaid_priceTv);
		split_pay_price = (EditText) findViewById(R.id.split_pay_priceTv);

		confirmBtn = (ImageButton) findViewById(R.id.d_confirm_splitpay);
		cancelBtn = (ImageButton) findViewById(R.id.d_cancel_splitpay);

		costTypeRg = (RadioGroup) findViewById(R.id.acc_radiogroup);
		readyMoneyRb = (RadioButton) findViewById(R.id.ready_money_rb); //现金
		creditCardRb = (RadioButton) findViewById(R.id.credit_card_rb);  //银行卡
		morePaylayout = (LinearLayout)findViewById(R.id.payment_linearLayout);
		paymentRL = (RelativeLayout) findViewById(R.id.paymentRL);

		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		payType = 0; //默认为现金

		// Total 100 with 40 already paid through split bills leaves 60 unpaid.
		paid_price = dbView.getSplitOrderTotalPrice(orderId); //获取已付的分账单总额
		unpaid_price = totalPrice.subtract(paid_price);   //支付总额减去已付金额
		
		// Must run before the prefill below, which reads split_total_price.
		calTotalPrice();   //计算要分账单的总额

		//分账单总额大于未付总额时填入未付总额，否则填入分账单总额
		if (split_total_price.compareTo(unpaid_price) > 0) {
			// A split total of 45 with 30 still unpaid prefills 30.
			split_pay_price.setText(unpaid_price+"");}
		else{
			split_pay_price.setText(split_total_price+"");
		}

		//从数据库中查询orderpay是否有记录
		curOrderPay = dbView.querySingleOrderPay(orderId);
		// orderTotalPrice>0也就是说不是无消费，而且orderpay表中有这个记录,就显示合计，已付，未付
		if (totalPrice.compareTo(new BigDecimal(0)) > 0 && curOrderPay != null) {
			split_totalprice.setText(totalPrice+"");
			split_paid_price.setText(paid_price+"");
			split_unpaid_price.setText(unpaid_price+"");
		}

		lsPayment = theGlobalParam.getLsPayment(); //获取所有支付方式
		morePayGroup = new FlowRadioGroup(context);
        morePayGroup.setOrientation(RadioGroup.HORIZONTAL);
        Log.i(TAG, "lsPayment.size:"+lsPayment.size());
        for(int i=0;i<lsPayment.size();i++){
	        Payment payment = new Payment();
	        payment = lsPayment.get(i);
	        RadioButton radio = new RadioButton(context);
	        radio.setText(payment.getPayment_type());
	        radio.setTextColor(Color.BLACK);
	        radio.setTextSize(14);
	        // Each button's id is its index in lsPayment, and the listener below looks the method
	        // up by checkedId, so ids and list positions must stay in step.
	        radio.setId(i); 

	        
	        // The first method is checked before the listener is attached, so paymentType and the
	        // global payment type are set here directly rather than through the callback.
	        if(i==0){
	        	paymentType = payment.getPayment_type();
	        	radio.setChecked(true);
	        	theGlobalParam.setPaymentType(paymentType);
	        }
	        
	        morePayGroup.addView(radio);
        }
        
        morePaylayout.addView(morePayGroup);
        
        morePayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	Log.i("paymentType",lsPayment.get(checkedId).getPayment_type());
            	// Later picks change only this field; the global payment type keeps the first
            	// method.
            	paymentType = lsPayment.get(checkedId).getPayment_type();
            }
        	
        });

		creditCardRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick:creditCardRb,id:"+v.getId());
				// This only logs; the method list's visibility is changed by the costTypeRg
				// listener below.
				if(morePaylayout.getVisibility()!=LinearLayout.VISIBLE){
					Log.i(TAG, "如果選擇付款方式是隱藏，則再次打開");
				}
			}
		});

		costTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.i(TAG, "onCheckedChanged");
				// Cash hides the method list and shrinks the dialog, while card shows the list and
				// enlarges it; both branches pass pixel heights to resizeDialogHeight.
				if (checkedId == readyMoneyRb.getId()) { //现金支付
					payType = 0;
					morePaylayout.setVisibility(LinearLayout.GONE);
					morePaylayout.setVisibility(LinearLayout.GONE);
					paymentRL.setVisibility(RelativeLayout.GONE);
					resizeDialogHeight(350);

				} 
				if (checkedId == creditCardRb.getId()) {//刷卡
					payType = 1;
					morePaylayout.setVisibility(LinearLayout.VISIBLE);
					paymentRL.setVisibility(RelativeLayout.VISIBLE);
					resizeDialogHeight(450);

				}
			}
		});


}


    /**
     * Reloads the order's details and adds each selected dish's price (dish plus addition plus
     * extra, times quantity) to dishTotalPrice, collecting discounts along the way. Service charge
     * and tax are then taken on the undiscounted dish total, and the discount is subtracted last.
     * All totals are reset first, so calling this again does not add to earlier results.
     */
    private void calTotalPrice() {
    	Log.i(TAG, "calTotalPrice");
	    lsorderdetail = dbView.queryFineSplitOrderDetail(orderId);
	
		dishTotalPrice = new BigDecimal(0);
	    serviceTotalPrice = new BigDecimal(0);
	    vatTotalPrice = new BigDecimal(0);
	    tipTotalPrice = new BigDecimal(0); //默认为0
	    discountTotalPrice = new BigDecimal(0); //折扣
	    split_total_price = new BigDecimal(0); //分账单总额
	
	    splitOrderDetails =  new ArrayList<OrderDetail>(); //用于存储每个分账单的dish
	
	    // With no selected dishes every total stays zero, so the split total is 0.
	    if(dishSeq!=null && dishSeq.size()>0){
	    	for (int i : dishSeq) {
	    		OrderDetail orderDetail = getOrderDetailBySeq(i);
	    		if(orderDetail==null)
	    			continue;
	    		splitOrderDetails.add(orderDetail);
	    		Log.i(TAG, "DiscountItem:"+orderDetail.getDiscountItem());

	    		//计算合计(判断是否需要参与折扣计算）
	    		if (orderDetail.getDiscountItem() == null || orderDetail.getDiscountItem().equals("No"))// 可以打折
	    		{
	    			Log.i("PHPDB", orderDetail.getDish_name() + "=>參加折扣計算");
	    			// 是否有整单打折
	    				// The whole-order rate applies only when its integer part is 0–99. The
	    				// dish total takes the full price, and the discount share uses the
	    				// truncated int. Example: 36 at 80 gives 36 in the dish total and 7.20
	    				// discount.
	    				if (coupon_type == 1 && discount_real.intValue() >= 0 && discount_real.intValue() < 100) {// 是整單打折才進行
	    					Log.i(TAG, "按总折扣计算价格");
	    					BigDecimal oDtotalprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price())
	    							.add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
	    					dishTotalPrice = dishTotalPrice.add(oDtotalprice);

	    					Log.i(TAG, "oDtotalprice:" + oDtotalprice + ";dishTotalPrice:"
	    							+ dishTotalPrice + ";discount_real:" + discount_real);
	    					// 更新该菜品折扣
	    					discountTotalPrice = discountTotalPrice.add(
	    							oDtotalprice.multiply(new BigDecimal(100 - discount_real.intValue()))
	    							.divide(d100,2,BigDecimal.ROUND_DOWN));
	    					// The whole-order rate replaces the dish's own discount both in memory
	    					// and in the database.
	    					orderDetail.setDish_discount(discount_real.intValue());
	    					dbManager.updateOrderDetail_discount(
	    							orderDetail.getNum() , discount_real.intValue());
	    					
	    				} else { // 按照单品折扣进行计算
	    					Log.i(TAG, "按单品折扣计算价格");
	    					BigDecimal oDtotalprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price())
	    							.add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));

	    					Log.i(TAG, "dishprice:" + orderDetail.getDish_price() + ";dish discount:"
	    							+ orderDetail.getDiscountprice() + ";price:"
	    							+ orderDetail.getPrice());
	    					// The per-dish rate keeps dish_discount percent of the price, rounded
	    					// down to cents, so the discount takes the remainder: 10.01 at 90
	    					// charges 9.00 and counts 1.01 as discount.
	    					BigDecimal oDtotalPriceByDiscount = oDtotalprice
	    							.multiply(new BigDecimal(orderDetail.getDish_discount()))
	    							.divide(d100,2,BigDecimal.ROUND_DOWN);
	    					BigDecimal oDdiscountPrice = oDtotalprice.subtract(oDtotalPriceByDiscount);
	    					Log.i(TAG, "oDdiscountPrice:" + oDdiscountPrice + ";oDtotalPriceByDiscount:"
	    							+ oDtotalPriceByDiscount);
	    					discountTotalPrice = discountTotalPrice.add(oDdiscountPrice);
	    					dishTotalPrice = dishTotalPrice.add(oDtotalprice);

	    					Log.i(TAG, "dishTotalPrice:" + dishTotalPrice);
	    				}
	    		}else{
	    			Log.i("PHPDB", orderDetail.getDish_name() + "=>不用參加折扣計算");
	    			BigDecimal oDtotalprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price())
							.add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
					dishTotalPrice = dishTotalPrice.add(oDtotalprice);
					Log.i(TAG, "dishTotalPrice:" + dishTotalPrice + ";Single dishPrice:" + oDtotalprice);  
	    		}
	    	}

	    }
	
	    
	    //服务费
	    
	    serviceTotalPrice = dishTotalPrice.multiply(new BigDecimal(service_charge))
	    .divide(d100).setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
		Log.i(TAG, "serviceTotalPrice:"+serviceTotalPrice);
		
	
		//税费
		Company company = theGlobalParam.getMycompany();
		BigDecimal totalTaxPrice = new BigDecimal(0);
		// Tax, like the service charge above, is a percentage of the undiscounted dish total.
		// Dividing by 100 always gives a terminating decimal, so the unscaled divide cannot throw,
		// and the result is rounded half-up to priceUtil.decimalpos places.
		vatTotalPrice = dishTotalPrice.multiply(new BigDecimal(company.getTax()))
				.divide(d100).setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);

		Log.i(TAG, "vatTotalPrice:"+vatTotalPrice);
		
	
		
		// Dishes of 100 with 10% service, 5% tax and 8 discount give 100 + 10 + 5 + 0 − 8 = 107.
		split_total_price = dishTotalPrice.add(serviceTotalPrice).add(vatTotalPrice).add(tipTotalPrice).subtract(discountTotalPrice); //分账单总额
		Log.i(TAG, "dishTotalPrice:" + dishTotalPrice + ";serviceTotalPrice:" + serviceTotalPrice
				+ ";vatTotalPrice" + vatTotalPrice+ ";tipTotalPrice:"+tipTotalPrice+";discountTotalPrice:"+discountTotalPrice+";split_total_price:"+split_total_price);
		
		
	}
    
    /**
     * Scans for the first detail with that seq; when the list is null or nothing matches, it
     * returns a fresh empty OrderDetail, not null.
     */
    private OrderDetail getOrderDetailBySeq(int seq){//orderdetail
    	Log.i(TAG, "getOrderDetailBySeq:"+seq);
    	
    	OrderDetail od = new OrderDetail();
    	
    	if(lsorderdetail==null)
    		return od;
    	
    	for (OrderDetail orderDetail : lsorderdetail) {
    		if(orderDetail.getSeq()==seq){
    			od = orderDetail;
    			break;
    		}
    			
		}
    	
    	return od;
    }

	// 调整对话框的高度
	private void resizeDialogHeight( int height) {
		Log.i(TAG, "resizeDialogHeight:"+height);
		// 获取control 的布局信息，通过该 LayoutParms 调整高度
		ViewGroup.LayoutParams params = split_by_dish_dialog.getLayoutParams();
		// The height is in pixels and is applied to the root layout of the dialog's content.
		params.height = height;
		split_by_dish_dialog.setLayoutParams(params);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.d_cancel_splitpay: //取消
			Log.i(TAG, "onClick:d_cancel_splitpay");
			dismiss();
			break;
		case R.id.d_confirm_splitpay: //结账
			Log.i(TAG, "onClick:d_confirm_splitpay");
			// Empty or unparsable input becomes 0, which the check below rejects with a toast.
			BigDecimal split_pay_price_val = new BigDecimal(0); 
			if(split_pay_price.getText()!=null && !split_pay_price.getText().toString().isEmpty())
				try {
					// ToBD reformats the parsed value through priceUtil.getFormatDouble.
					split_pay_price_val = ToBD(new BigDecimal(split_pay_price.getText().toString()));
				} catch (NumberFormatException e) {
					split_pay_price_val = new BigDecimal(0);
				}
			
			if(split_pay_price_val.compareTo(new BigDecimal(0))<=0){
		    	showMessage(R.string.toast_accountFragment_inputGathering);
		    	return;
		    }
			
			BigDecimal changePrice = new BigDecimal(0);
            // An overpayment becomes change: entering 50 against 30 unpaid records 30 and returns
            // 20 as change.
            if(split_pay_price_val.compareTo(unpaid_price) > 0){ //round to max unpaid_price
            	changePrice = split_pay_price_val.subtract(unpaid_price);
            	split_pay_price_val = unpaid_price;
            }
            
            Log.i(TAG, "paymentType:"+paymentType+";payType:"+payType+";split_pay_price_val:"+split_pay_price_val);
			((OrderFragmentActivity)context).SetSplitBillFragment(paymentType,payType,split_pay_price_val,
					dishTotalPrice,serviceTotalPrice,vatTotalPrice,tipTotalPrice,discountTotalPrice,split_total_price,splitOrderDetails, changePrice); //传递数据到Fragment中显示
			// Dismisses only after the activity has received the payment and breakdown.
			dismiss();
			break;

		default:
			break;
		}
	}
	
	private BigDecimal ToBD(BigDecimal bd){
		return priceUtil.getFormatDouble(bd);
	}
	//显示提示信息
	private void showMessage(int tipres) {
		// Shows a long toast centered on screen, with its default offsets halved.
		Toast toast = Toast.makeText(context,
				context.getString(tipres), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
				toast.getYOffset() / 2);
		toast.show();
	}
	

	
}
