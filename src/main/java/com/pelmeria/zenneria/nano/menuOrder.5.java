package com.pelmeria.zenneria.nano;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Company;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.serviceChargeTime;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class menuOrder {
	private String 	TAG;
	private DBManager dbManager ;
	private DBView dbView;
    private GlobalParam theGlobalParam;
    private Context context;
    
    
    @SuppressWarnings("unused")
	private void initBill(String orderId ,int table_id,BigDecimal tips) {
    	 //初始化帳單
		 Log.i(TAG, "initBill,orderId:" + orderId + ";table_id:"+table_id+ ";tips:" + tips);
		 OrderPay orderPay = dbView.querySingleOrderPay(orderId);
		 int companyservicecharge  = 0;
		 Company company = theGlobalParam.getMycompany();
		 int coupon_type = 1;
		 BigDecimal percentage = new BigDecimal(0);
		 BigDecimal percentagemoney = new BigDecimal(0);
		 BigDecimal money = new BigDecimal(0);
		 final BigDecimal percentageBase100 = new BigDecimal(100);
		 BigDecimal dishTotalPriceNew = new BigDecimal("0");
		 BigDecimal totaldiscount = new BigDecimal(0);
		 // 100 means the full price is kept, i.e. no discount.
		 int discount_int = 100;
		 if (orderPay != null) {
			 
			 //檢查帳單服務費設定
			 if (orderPay != null) {
				 // A stored 100 leaves the charge at 0 unless the custom flag below sets it.
				 if (orderPay.getServicediscount() != 100) {
					 companyservicecharge = orderPay.getServicediscount();
				 }
			 }
			 Log.i("PHPDB", "companyservicecharge+:" + companyservicecharge);
			 
			 //獲取開單時間
			 String start_time = orderPay.getStart_time();
			 String[] start_time_arr = start_time.split(" ");
			 // start_time must hold a date and a time separated by a space, since index 1 is read
			 // before any length check.
			 if (start_time_arr[1] != null) {
				 start_time = start_time_arr[1];
			 }
			 Log.i(TAG, "Service_customize:" + orderPay.getService_customize());
			 // A custom service charge takes precedence over any time-period rate.
			 if (orderPay.getService_customize() == 1) {
				 companyservicecharge = orderPay.getServicediscount();
				 Log.i(TAG, "diyService Discount:" + companyservicecharge);
			 }
			 else if (start_time != null) {
				 Log.i(TAG, "getService_charge_time_period:" + company.getService_charge_time_period());
				 //檢查是否按時段收服務費
				 if (company.getService_charge_time_period() == 1 && !start_time.isEmpty()) {
					 //Calendar 週日為1，轉為週一=1 ... 週日=7
					 String mWay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
					 int week = 0;
					 // Maps to the numbering of weekDayStrToInt so the two can be compared.
					 if ("1".equals(mWay)) {
						 week =  7;
					 } else if ("2".equals(mWay)) {
						 week =  1;
					 } else if ("3".equals(mWay)) {
						 week =  2;
					 } else if ("4".equals(mWay)) {
						 week =  3;
					 } else if ("5".equals(mWay)) {
						 week =  4;
					 } else if ("6".equals(mWay)) {
						 week =  5;
					 } else if ("7".equals(mWay)) {
						 week =  6;
					 }
					 
					 Log.i(TAG, "Cur Week:"+week);
					 
					 String[] start_time_tmparr = start_time.split(":");
					 if (start_time_tmparr[0].isEmpty() || start_time_tmparr[1].isEmpty())
					 {
						 
					 }
					 else {
						 if (start_time_tmparr.length >= 2) {
							 String part3 = "00";
							 if (start_time_tmparr.length > 2 && start_time_tmparr[2] != null && !start_time_tmparr[0].isEmpty()) {
								 part3 = start_time_tmparr[2];
							 }
							 //開單時間轉為秒
							 long  nowTime = timeStrToDate(start_time_tmparr[0] + ":" + start_time_tmparr[1], part3);
							 serviceChargeTime curServiceChargeTime = null;
							 Log.i(TAG,"nowTime:"+start_time_tmparr[0] + ":" + start_time_tmparr[1] + ":"+part3+ "long:" + nowTime);
							 
							 List<serviceChargeTime> mlsServiceChargeTime = dbView.queryServiceChargeTime();
							 for (serviceChargeTime serviceChargeTime : mlsServiceChargeTime) {
								 //檢查日期
								 String fromDayStr = serviceChargeTime.getFrom_day();
								 String toDayStr = serviceChargeTime.getTo_day();
								 int fromDayInt = weekDayStrToInt(fromDayStr);
								 int toDayInt = weekDayStrToInt(toDayStr);
								 // "everyday" on both ends skips the day check. Otherwise the day
								 // must lie between from and to inclusive, so the from day must
								 // not be after the to day.
								 if (! (fromDayInt == 0 && toDayInt == 0) ) {
									 if (!(week >= fromDayInt && week <= toDayInt )) {
										 continue;
									 }
								 }
								 //檢查時間
								 long fromTime = timeStrToDate(serviceChargeTime.getFromTime(), "00");
								 long toTime   = timeStrToDate(serviceChargeTime.getToTime(), "00");
								 
								 if (fromTime <= toTime ) {
									 // The window is half-open. Equal from and to times mean the
									 // whole day. The first matching row wins, in query order.
									 if (fromTime <= nowTime && nowTime < toTime || fromTime == toTime) {
										 //属于有效服務時段
										 Log.i(TAG, "in service time 1");
										 curServiceChargeTime = serviceChargeTime;
										 break;
									 }
								 } else if (fromTime > toTime) {
									 long time0000 = timeStrToDate("00:00", "00");
									 long time2359 = timeStrToDate("23:59", "59");
									 if (time0000 <= nowTime && nowTime < toTime
											 || (fromTime <= nowTime && nowTime < time2359)) {
										 //属于有效服務時段  {[00:00 --  toTime?]  | [ fromTime? -- 23:59]}
										 Log.i(TAG, "in service time 2");
										 curServiceChargeTime = serviceChargeTime;
										 break;
									 }
								 } 
								 
							 }
							 
							 if (curServiceChargeTime != null) {
								 companyservicecharge = curServiceChargeTime.getService_charge();
								 Log.i(TAG,"new companyservicecharge by time:"+companyservicecharge
										 +";name:"+curServiceChargeTime.getName()+";From："+curServiceChargeTime.getFromTime() + " To "+curServiceChargeTime.getToTime());
							 }
						 }
					 }
				 }
			 }
		 
			orderPay.setTips(tips);
			// coupon_type is fixed at 1, so the order's percentage discount applies and the cash
			// branch below is not taken.
			if (coupon_type == 1) {
				discount_int  = orderPay.getDiscount();
			}
			 
			BigDecimal discount_real = new BigDecimal(discount_int);
			 
			BigDecimal dishTotalPrice = 	dbView.getOrderDetailTotalPrice(orderId);
			 
			Log.i(TAG, "菜品總價："+dishTotalPrice);
			Log.i(TAG, "Tax:"+company.getTax());
			// Dividing by exactly 100 always terminates, so no rounding mode is needed here.
			// Rounding happens on the next line. Example: dishes 200 at tax 5 give 10.
			BigDecimal vat_real = dishTotalPrice.multiply(new BigDecimal(company.getTax())).divide(percentageBase100);
			vat_real = vat_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
			dbManager.updateOrderPay_tax(orderId, vat_real);
			// 服务费
			BigDecimal companyservicecharge_real = dishTotalPrice.multiply(new BigDecimal(companyservicecharge)).divide(percentageBase100);
			BigDecimal pointmoney_real = new BigDecimal(0);
			if (orderPay.getPoint() != 0) {
				pointmoney_real = new BigDecimal(orderPay.getPoint());
			}
			BigDecimal serviceCharge = companyservicecharge_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
			Log.i(TAG, "serviceCharge="+serviceCharge);
			
			dbManager.updateOrderPay_service_charge(orderId , serviceCharge);
			
			List<OrderDetail> costLs = dbView.queryOrderDetailById(orderId);
			
			BigDecimal couponmoney_real = new BigDecimal(0);
			BigDecimal couponmoney = new BigDecimal(0);
			if (orderPay.getCoupon().intValue() > 0 ) {
				couponmoney = orderPay.getCoupon();
			}

			if (coupon_type == 2) {
				//使用現金優惠
				money = couponmoney;
				totaldiscount = money;
				couponmoney = money;
				couponmoney_real = couponmoney;
			}
			
			OrderDetail orderDetail;
			
			for(int i =0;i<costLs.size();i++){
				orderDetail = costLs.get(i);
				// A missing flag counts as "No", so the line joins the discount calculation.
				if(orderDetail.getDiscountItem() == null){
					orderDetail.setDiscountItem("No");
				}

				if(orderDetail.getDiscountItem().equals("No")){
					Log.i("PHPDB", orderDetail.getDish_name() + "=>參加折扣計算");
					if (coupon_type == 1) {
						// Only 1 to 99 recomputes from unit prices. 0 or 100 trusts the stored
						// line price and counts any gap to the full price as discount.
						if (discount_real.intValue() > 0 && discount_real.intValue() < 100) {
							BigDecimal oDtotalprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()) .add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
							// discount_real is the percentage kept. Example: 12.50 x 2 at 90 keeps
							// 22.50 and 2.50 goes to percentagemoney. Both halves round down to 2
							// places.
							dishTotalPriceNew = dishTotalPriceNew.add(oDtotalprice.multiply(discount_real).divide(percentageBase100, 2,BigDecimal.ROUND_DOWN));
							percentagemoney = percentagemoney.add(oDtotalprice.multiply(new BigDecimal(100 - discount_real.intValue())).divide(percentageBase100, 2,BigDecimal.ROUND_DOWN));
							
							orderDetail.setDish_discount(discount_real.intValue());
							dbManager.updateOrderDetail_discount(orderDetail.getNum(), discount_real.intValue());
						} 
						else {
							dishTotalPriceNew = dishTotalPriceNew.add(orderDetail.getPrice());
							BigDecimal oDtotalprice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()) .add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
							BigDecimal oDdiscountPrice = oDtotalprice.subtract(orderDetail.getPrice());
							Log.i(TAG, "oDdiscountPrice:"+oDdiscountPrice);
							percentagemoney = percentagemoney.add(oDdiscountPrice);
						}
						totaldiscount = percentagemoney;
					} else {
						dishTotalPriceNew  = dishTotalPriceNew.add(orderDetail.getPrice());
					}
				} else {
					Log.i("PHPDB", orderDetail.getDish_name() + "=>不用參加折扣計算");
					dishTotalPriceNew = dishTotalPriceNew.add(orderDetail.getPrice());
				}
			}
			BigDecimal totaldiscount1 = ToBD(totaldiscount);	
			 Log.i(TAG,"discount_real:"+discount_real.intValue()+"=>"+discount_real+";dishTotalPriceNew:"+dishTotalPriceNew+";totaldiscount:"+totaldiscount1);
			 dbManager.updateOrderPay_discount(orderId, discount_real.intValue());
			 dbManager.updateOrderPay_discount_value(orderId, totaldiscount1);
			 
			 // The service charge is added unrounded while VAT is already rounded. The sum is
			 // rounded once below, so the stored total can differ by a cent from the stored parts.
			 BigDecimal lastPrice_real = dishTotalPriceNew
			 .add(companyservicecharge_real)
			 .add(vat_real)
			 .add(orderPay.getTips()).subtract(pointmoney_real).subtract(couponmoney_real);
			 
			 Log.i(TAG,"dishTotalPriceNew:"+dishTotalPriceNew + ";companyservicecharge_real:"+companyservicecharge_real
					 + ";vat_real:"+vat_real + ";tips:" + orderPay.getTips() +";pointmoney_real:"+pointmoney_real+
					 ";couponmoney_real:"+couponmoney_real+";Total:"+lastPrice_real);
			 
			 lastPrice_real = lastPrice_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
			 dbManager.updateOrderPay_lastPrice(orderId, lastPrice_real);

			 // intValue truncates toward zero, so only a total of -1 or less shrinks the coupon.
			 // The coupon is reduced by the overshoot, e.g. total -3 with coupon 10 stores coupon
			 // 7.
			 if (lastPrice_real.intValue() < 0) {
				 couponmoney = lastPrice_real.add(couponmoney);
				 dbManager.updateOrderPay_coupon(orderId, couponmoney);
				 couponmoney_real = new BigDecimal(0);
			 }
		 }
		 dbManager.updateOrderPay_simpletips(orderId, tips);
		 // Without an OrderPay row, tips, a zero total and status 1 are still written.
		 dbManager.updateOrderPay_totalPrice(orderId, table_id, dishTotalPriceNew);	
		 dbManager.updateOrderPay_status(orderId, 1);
	}

	private BigDecimal ToBD(BigDecimal bd) {
		return priceUtil.getFormatDouble(bd);
	}
	
	//将11:00 这样的时间字符串转为当天的秒级时间戳
    public Long timeStrToDate(String hhmm,String ss) {
    	Calendar c = Calendar.getInstance();
    	String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
    	String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
    	String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        
    	Long timeStemp = (long) 0;
        if (hhmm == null) {
            return timeStemp;
        }
        try {
            final String time = mYear + "-" + mMonth  + "-" + mDay + "  " + hhmm + ":" + ss;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            synchronized (sdf) {
            	Date date = sdf.parse(time);
            	timeStemp  = date.getTime() / 1000;
            	return timeStemp;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeStemp;
    }
    
    /**
     * Case-insensitive. Returns 0 for everyday, 1 to 7 for Monday to Sunday, and -1 for null or
     * unknown.
     */
    public int weekDayStrToInt(String weekstr) {
    	if (weekstr == null) {
    		Log.i("weekstr", "null");
    		return -1;
    	}
    	if (weekstr.equalsIgnoreCase("everyday")) return 0;
    	if (weekstr.equalsIgnoreCase("Monday")) return 1;
    	if (weekstr.equalsIgnoreCase("Tuesday")) return 2;
    	if (weekstr.equalsIgnoreCase("Wednesday")) return 3;
    	if (weekstr.equalsIgnoreCase("Thursday")) return 4;
    	if (weekstr.equalsIgnoreCase("Friday")) return 5;
    	if (weekstr.equalsIgnoreCase("Saturday")) return 6;
    	if (weekstr.equalsIgnoreCase("Sunday")) return 7;
    	return -1;
    }
    
    
    /**
     * Sends the three values as extras of a broadcast with action com.pelmeria.nanohttpd.
     */
    public void updateActivity(String method, String msg, String data) {
    	Log.i("PHPDB", "updateActivity,method:"+method+";msg:"+msg+";data:"+data);
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.nanohttpd");
        myIntent.putExtra("method", method);
        myIntent.putExtra("content", msg);
        myIntent.putExtra("data", data);
        context.sendBroadcast(myIntent);
    }

}
