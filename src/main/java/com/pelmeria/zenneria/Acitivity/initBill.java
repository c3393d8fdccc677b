/*
 * Works out the final bill for one order and pushes it, with its item lines, to a customer
 * display. init reads the order's payment record and the company settings, picks the
 * service-charge rate (fixed, customised per order, or from a weekday and time period table),
 * applies the whole-bill or per-item discount, adds tax, service and tips, subtracts points and
 * coupon, and clamps the result at zero. SetBillPrintString fills the shared Ja array that the
 * later sendOrderToDisplay call reads, so within init it has to run before sending. timeStrToDate
 * and weekDayStrToInt turn period bounds and the order's start time into comparable numbers.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Company;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.serviceChargeTime;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.branedor.ZenneRiaServer;

/**
 * Holds the context and the item array only for the span of one init call; each call replaces
 * both.
 */
public class initBill{
    public Context context;
    private static String TAG="initBill";
    /**
     * Item lines for the display, rebuilt by each SetBillPrintString call and read when the bill
     * is sent.
     */
    private JsonArray Ja;
    /**
     * Computes the bill for orderId and sends it to the display for tableId; it returns without
     * sending when no payment record exists for the order. It also writes back to the database:
     * each discounted detail's discount rate, and the coupon amount when the total would fall
     * below zero.
     */
    public void init(String orderId,int tableId,Context scontext){
        Log.i(TAG,"init,orderId:"+orderId+";tableId:"+tableId);
        this.context=scontext;
        BigDecimal serviceCharge;
        BigDecimal vat;
        DBView dbView = DBView.getInstance(context);

        DBManager dbManager = DBManager.getInstance(context);
        GlobalParam theGlobalParam =(GlobalParam) context.getApplicationContext();

        String pbno = orderId;
        OrderPay orderPay = dbView.querySingleOrderPay(pbno);

        //print user
        String shouldUser = null;
        if (orderPay != null) {
            shouldUser = orderPay.getUser();
        }

        Company company =theGlobalParam.getMycompany();
        // Starting service rate in percent. Later steps may replace it: first by the order's own
        // service discount when that differs from 100, then by the customised rate, or else by a
        // matching time period.
        int companyservicecharge=company.getService_charge();
        boolean diyService=false;//自定义服务

        String start_time="";
        int discount_int=100;
        //coupon_type
        int coupon_type=theGlobalParam.getOrderCoouponType(orderId);
        // As used below, type 1 applies the order's percentage discount to items and type 2
        // subtracts the order's coupon amount; any other value applies neither.
        Log.i(TAG,"coupon_type:"+coupon_type);
        // The lookups above run before this check, but nothing is computed or sent without a
        // payment record.
        if(orderPay==null){
            return;
        }
        if(orderPay.getServicediscount()!=100){
            companyservicecharge=orderPay.getServicediscount();
        }
        Log.i("PHPDB","companyservicecharge2+:"+companyservicecharge);
        List<serviceChargeTime> mlsServiceChargeTime;


        /***     Get service charge    ****/
        Log.i(TAG,"Is diyService:"+diyService+";Service_customize:"+orderPay.getService_customize());
        //自定义服务
        if(orderPay.getService_customize()==1){
            Log.i(TAG,"custome service");
            companyservicecharge=orderPay.getServicediscount();
            Log.i(TAG,"diyService Discount:"+companyservicecharge);
        }else{
            // Without a custom rate, the order's start time decides whether a period rate applies.
            Log.i(TAG,"normal service");
            start_time=orderPay.getStart_time();
            // The start time is split at spaces and only the part after the first space is kept,
            // so a value ending in ' 18:30:15' yields 18:30:15. A value without a space is used
            // whole.
            String[] start_time_arr=start_time==null?new String[0]:start_time.split(" ");
            if(start_time_arr.length>1 && start_time_arr[1]!=null){
                start_time=start_time_arr[1];
            }
            if(start_time==null){
            }else{
                Log.i(TAG,"getService_charge_time_period:"+company.getService_charge_time_period());
                // Period pricing is tried only when the company enables it and the start time is
                // not empty; otherwise the rate chosen above stands.
                if(company.getService_charge_time_period()==1){
                    if(!start_time.isEmpty()){
                        //开启了分时段收费
                        String mWay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
                        // Calendar numbers Sunday as 1 through Saturday as 7. This mapping
                        // renumbers today's weekday, taken from the device clock, to Monday 1
                        // through Sunday 7, the scale weekDayStrToInt uses, so Sunday becomes 7
                        // and Monday 1.
                        int week=0;
                        if("1".equals(mWay)){
                            week=7;
                        }else if("2".equals(mWay)){
                            week=1;
                        }else if("3".equals(mWay)){
                            week=2;
                        }else if("4".equals(mWay)){
                            week=3;
                        }else if("5".equals(mWay)){
                            week=4;
                        }else if("6".equals(mWay)){
                            week=5;
                        }else if("7".equals(mWay)){
                            week=6;
                        }
                        Log.i(TAG,"Cur Week:"+week);
                        String[] start_time_tmparr=start_time.split(":");
                        serviceChargeTime curServiceChargeTime=null;
                        String secondStr="00";
                        // Needs at least hours and minutes. Seconds default to 00 when absent, so
                        // 18:30 is compared as 18:30:00 today.
                        if(start_time_tmparr.length>=2 && !start_time_tmparr[0].isEmpty() && !start_time_tmparr[1].isEmpty()){
                            if(start_time_tmparr.length>2 && start_time_tmparr[2]!=null){
                                if(!start_time_tmparr[0].isEmpty()){
                                    secondStr=start_time_tmparr[2];
                                }
                            }
                            long nowTime=timeStrToDate(start_time_tmparr[0]+":"+start_time_tmparr[1],secondStr);
                            Log.i(TAG,"nowTime:"+start_time_tmparr[0]+":"+start_time_tmparr[1]+":"+secondStr+"long:"+nowTime);
                            // Periods are checked in the order the query returns them, and the
                            // first match wins.
                            mlsServiceChargeTime =dbView.queryServiceChargeTime();
                            for(serviceChargeTime serviceChargeTime1:mlsServiceChargeTime){
                                //时间判断
                                String fromDayStr=serviceChargeTime1.getFrom_day();
                                String toDayStr=serviceChargeTime1.getTo_day();
                                int fromDayInt=weekDayStrToInt(fromDayStr);
                                int toDayInt=weekDayStrToInt(toDayStr);
                                // A period whose two days are both everyday (0) applies on any
                                // day. Otherwise today's number must lie within from..to
                                // inclusive: Monday (1) to Friday (5) matches Wednesday (3) but
                                // not Sunday (7).
                                if(fromDayInt==0 && toDayInt==0){

                                }else if(week>=fromDayInt && week<=toDayInt){
                                    //在此时间段内

                                }else{
                                    continue;
                                }
                                // Both bounds are today's date plus the period's HH:mm at second
                                // 00, in epoch seconds, so they compare directly with nowTime.
                                long fromTime=timeStrToDate(serviceChargeTime1.getFromTime(),"00");
                                long toTime=timeStrToDate(serviceChargeTime1.getToTime(),"00");
                                // A period within one day matches from its start up to but not
                                // including its end. Equal bounds match at any time of day.
                                if(fromTime<=toTime){
                                    if (fromTime<=nowTime && nowTime<toTime){
                                        //在此时间段内
                                        Log.i(TAG,"in service time 1");
                                        curServiceChargeTime=serviceChargeTime1;
                                        break;
                                    }else if(fromTime==toTime){
                                        Log.i(TAG,"in service time 1");
                                        curServiceChargeTime=serviceChargeTime1;
                                        break;
                                    }
                                }else{
                                    //1.00~4.02   4.02~8.03 15:00~7.01
                                    long time0= timeStrToDate("00:00","00");
                                    long time1= timeStrToDate("23:59","59");
                                    if((time0<=nowTime && nowTime<toTime) || (fromTime<=nowTime && nowTime<time1)){
                                        //在此时间段内
                                        Log.i(TAG,"in service time 2");
                                        curServiceChargeTime=serviceChargeTime1;
                                        break;
                                    }
                                }
                            }
                            // With no matching period, the rate chosen earlier is kept.
                            if(curServiceChargeTime!=null){
                                companyservicecharge=curServiceChargeTime.getService_charge();
                                Log.i(TAG,"new companyservicecharge by time:"+companyservicecharge+";name:"+curServiceChargeTime.getName()+";From："+curServiceChargeTime.getFromTime()+" To "+curServiceChargeTime.getToTime());
                            }
                        }
                    }
                }
            }
        }


        /***     Get service charge END     ****/



        int personNumber=0;
        if (orderPay!=null){
            personNumber = orderPay.getPeople_num();
        }


        // Only a type-1 order uses its own discount; otherwise discount_int stays 100, which means
        // full price.
        if(coupon_type==1){

            discount_int=orderPay.getDiscount();
        }

        BigDecimal discount_real=new BigDecimal(discount_int);
        //商品总价
        BigDecimal dishTotalPrice = dbView.getOrderDetailTotalPrice(orderId);
        Log.i("PHPDB","菜品總價："+dishTotalPrice);
        Log.i("PHPDB","Tax:"+company.getTax());
        BigDecimal d100= new BigDecimal(100);
        // Tax and service are both percentages of the undiscounted item total, not of the
        // discounted one. For example, 200 at a tax of 5 gives 10. Tax is rounded to
        // priceUtil.decimalpos places here. Service stays unrounded in the final sum, and only its
        // rounded copy goes to the display.
        BigDecimal vat_real=dishTotalPrice.multiply(new BigDecimal(company.getTax())).divide(d100);
        vat_real = vat_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
        BigDecimal companyservicecharge_real=dishTotalPrice.multiply(new BigDecimal(companyservicecharge)).divide(d100);

        // Points are subtracted as a money amount, one for one.
        BigDecimal pointmoney_real=new BigDecimal(0);
        if(orderPay.getPoint()!=0){
            pointmoney_real=new BigDecimal(orderPay.getPoint());
        }


        //客位数
        int shouldpersonNumber = orderPay.getPeople_num();
        String mstatus=orderPay.getStatus()+"";
        Log.i(TAG,"shouldpersonNumber="+shouldpersonNumber);
        //服務費
        serviceCharge=companyservicecharge_real.setScale(priceUtil.decimalpos,BigDecimal.ROUND_HALF_UP);
        Log.i(TAG,"serviceCharge="+serviceCharge);
        //VAT
        vat = vat_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
        if(orderPay.getTips()==null){
            orderPay.setTips(new BigDecimal(0));
        }
        // Builds Ja and returns the sum of undiscounted line totals; that sum is only logged here.
        List<OrderDetail> costLs = dbView.queryOrderDetailById(pbno);
        BigDecimal totalprice = SetBillPrintString(costLs,coupon_type);
        Log.i("PHPDB", "totalprice2 is " + totalprice);

        BigDecimal couponmoney_real=new BigDecimal(0);
        BigDecimal couponmoney=new BigDecimal(0);
        // intValue truncates, so a coupon is taken only when it reaches at least one whole unit;
        // 0.50, for example, is ignored.
        if(orderPay.getCoupon().intValue()>0){
            couponmoney=orderPay.getCoupon();
        }


        /*++++++++++++++++++++++++++计算单品折扣和多品折扣 +++++++++++++++++++++++++*/
        BigDecimal dishTotalPriceNew=new BigDecimal("0");
        BigDecimal dishPrice=new BigDecimal(0);
        BigDecimal percentagemoney=new BigDecimal(0);
        // The coupon is subtracted only for type-2 orders; for other types couponmoney_real stays
        // zero even when the order carries a coupon.
        if(coupon_type==2){
            couponmoney_real=couponmoney;
        }

        // Every detail adds to dishTotalPriceNew. A null discount flag is treated as No, which
        // makes the line eligible for discount.
        for(int i=0;i<costLs.size();i++){
            OrderDetail orderDetail=costLs.get(i);
            //处理是否折扣
            if(orderDetail.getDiscountItem()==null){
                orderDetail.setDiscountItem("No");
            }
            if(orderDetail.getDiscountItem().equals("No")){
                Log.i("PHPDB",orderDetail.getDish_name()+"=>參加折扣計算");
                if(coupon_type==1){
                    // For a whole-bill discount from 0 to 99 percent, the line total is scaled and
                    // truncated to two places. For example, 3 × (12.50 + 1.00 + 0) = 40.50 at 90
                    // gives 36.45, and 4.05 is added to percentagemoney. The rate is also stored
                    // on the detail and in the database.
                    if(discount_real.intValue()>=0 && discount_real.intValue()<100){
                        //全场折扣打折，按总折扣
                        Log.i(TAG,"按总折扣计算价格");
                        BigDecimal oDtotalprice11=orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
                        BigDecimal oDnewprice=oDtotalprice11.multiply(discount_real).divide(d100,2, BigDecimal.ROUND_DOWN);
                        dishTotalPriceNew=dishTotalPriceNew.add(oDnewprice);
                        percentagemoney=percentagemoney.add(oDtotalprice11.multiply(new BigDecimal(100-discount_real.intValue())).divide(d100,2, BigDecimal.ROUND_DOWN));

                        //更新order_detail折扣
                        orderDetail.setDish_discount(discount_real.intValue());

                        dbManager.updateOrderDetail_discount(orderDetail.getNum(),discount_real.intValue());
                    }else{
                        //菜品打折。非统一折扣。
                        Log.i(TAG,"按单品折扣计算价格");
                        // With a discount of 100 or outside 0..99, the line's stored price is
                        // used, and its gap from the undiscounted line total is counted as
                        // discount.
                        dishTotalPriceNew=dishTotalPriceNew.add(orderDetail.getPrice());

                        BigDecimal oDtotalprice11=orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
                        Log.i(TAG,"dishprice:"+orderDetail.getDish_price()+";dish discount:"+orderDetail.getDiscountprice()+";price:"+orderDetail.getPrice());
                        BigDecimal oDdiscountPrice=oDtotalprice11.subtract(orderDetail.getPrice());
                        Log.i(TAG,"oDdiscountPrice:"+oDdiscountPrice);
                        percentagemoney=percentagemoney.add(oDdiscountPrice);
                    }
                }else{
                    // Orders of types other than 1 use the stored line price unchanged.
                    dishTotalPriceNew=dishTotalPriceNew.add(orderDetail.getPrice());
                }
            }else{
                Log.i("PHPDB",orderDetail.getDish_name()+"=>不用參加折扣計算");
                dishTotalPriceNew=dishTotalPriceNew.add(orderDetail.getPrice());
            }
        }
        Log.i("PHPDB","discount_real:"+discount_real.intValue()+"=>"+discount_real+";dishTotalPriceNew:"+dishTotalPriceNew);
        /*+++++++++++++++++++++++++++End++++++++++++++++++++++++*/

        //总金额变更处理
        BigDecimal lastPrice_real =dishTotalPriceNew.add(companyservicecharge_real).add(vat_real).add(orderPay.getTips()).subtract(pointmoney_real).subtract(couponmoney_real);
        // The final amount is discounted items + service + tax + tips − points − coupon. For
        // example, items 36.45, service 4.05, tax 2.00, tips 1.00 and no points or coupon give
        // 43.50, which is then rounded to priceUtil.decimalpos places.
        Log.i("PHPDB","dishTotalPriceNew:"+dishTotalPriceNew+";companyservicecharge_real:"+companyservicecharge_real+";vat_real:"+vat_real+";tips:"
        +orderPay.getTips()+";pointmoney_real:"+pointmoney_real+";couponmoney_real:"+couponmoney_real+";Total:"+lastPrice_real);
        //成交金额
        BigDecimal lastPrice=lastPrice_real.setScale(priceUtil.decimalpos,BigDecimal.ROUND_HALF_UP);;
        //判断lastPrice如果小于0，则改为0，将差值包含在折扣里
        if(lastPrice.signum()<0){
            // A negative total is clamped to zero and the shortfall is taken off the coupon, which
            // is then saved. A total of −5 with a coupon of 30 stores 25.
            couponmoney=lastPrice.add(couponmoney);
            dbManager.updateOrderPay_coupon(orderId,couponmoney);
            lastPrice=new BigDecimal(0);
        }
        BigDecimal oldlastPrice=lastPrice;
        Log.i("PHPDB","oldlastPrice is "+oldlastPrice);




        Log.i(TAG,"------lastPrice1-----"+orderPay.getDiscount_value()+",getTotal_price:"+orderPay.getTotal_price());
        Log.i("PHPDB", "totalprice3 is " + totalprice);

        Log.i("PHPDB", "lastPrice is " + lastPrice);


        Log.i(TAG,"============================================"+serviceCharge+","+vat+","+lastPrice+",person num is "+orderPay.getPeople_num());

        Log.i("PHPDB", "發送到顯示設備:009");
        // Asks the application for the server up to three times. As soon as one is returned, it
        // sends the bill once and leaves the loop; after three empty answers nothing is sent.
        int retry=0;
        ZenneRiaServer _soServer = null;
        String dollarSign= theGlobalParam.getDollarSign();
        while (_soServer!=null || retry < 3) {
            Log.i("PHPDB", "try times:" + retry);
            if(_soServer!=null){
                // Sends the rounded service charge and tax, the order's discount, the tips and the
                // clamped total together with Ja.
                _soServer.sendOrderToDisplay(Ja,tableId, serviceCharge, vat, orderPay.getDiscount(),
                        orderPay.getTips(),lastPrice,dollarSign,orderId,context.getString(R.string.billtitle_quick));
                break;
            }else{
                retry++;
                Log.i("PHPDB", "重新啟動socket server:009");
                _soServer=theGlobalParam.getServer();
            }
        }


    }

    /**
     * Delegates formatting to priceUtil.getFormatDouble.
     */
    private BigDecimal ToBD(BigDecimal bd){
        return priceUtil.getFormatDouble(bd);
    }

    /**
     * Replaces Ja with one JSON object per order detail and returns the sum of their undiscounted
     * line totals, (dish + addition + extra price) × quantity. Each object carries the raw name as
     * title1, the name URL-encoded in GBK as title, the total and piece count as strings, and the
     * additions and memo wrapped in parentheses.
     */
    private BigDecimal SetBillPrintString(List<OrderDetail> costLs,int coupon_type) {
        Log.i(TAG,"SetBillPrintString costLs length="+costLs.size());
        BigDecimal tmptotalprice = new BigDecimal(0);
        int Pcs;
        String Dish;
        BigDecimal total;
        OrderDetail orderDetail;
        JsonObject jo;
        boolean isDiscount=false;
        String totaldiscount_str="";
        Log.i(TAG,"totaldiscount_str:"+totaldiscount_str+";coupon_type:"+coupon_type);
        if(coupon_type==1){
            isDiscount=true;
        }
        Ja=new JsonArray();
        for (int i = 0; i < costLs.size(); i++) {
            jo =new JsonObject();

            orderDetail = costLs.get(i);
            Pcs = orderDetail.getNumber();
            //fullname
            Dish = orderDetail.getDish_name();
            //补充说明的
            if(orderDetail.getDiscountItem()!=null ){
                // Items flagged Yes get a marker suffix only when the bill has a whole-bill
                // discount (type 1).
                if(orderDetail.getDiscountItem().equals("Yes") && isDiscount){
                    Dish += context.getString(R.string.order_detail_discount_item);
                }
            }

            jo.addProperty("title1", Dish);
            try {
                // If GBK is unavailable, the exception is printed and title keeps the unencoded
                // name.
                Dish= URLEncoder.encode(Dish,"GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            jo.addProperty("title", Dish);
            Log.i(TAG,"SetBillPrintString::"+Dish+","+Pcs);
            total = (orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price())).multiply(new BigDecimal(orderDetail.getNumber()));
            jo.addProperty("total", total+"");
            jo.addProperty("Pcs", Pcs+"");

            tmptotalprice = tmptotalprice.add(total);
            // Concatenating with an empty string turns null into "null", so this test maps both
            // null and empty to an empty string; any other text becomes (text).
            String addtions = ("" + orderDetail.getDish_additons()).equals("") | ("" + orderDetail.getDish_additons()).equals("null") ?"":"("+orderDetail.getDish_additons() +")";
            jo.addProperty("addtions", addtions);
            String memos = ("" + orderDetail.getDish_memo()).equals("") | ("" + orderDetail.getDish_memo()).equals("null")?"":"("+orderDetail.getDish_memo()+")";
            jo.addProperty("memos", memos);
            Ja.add(jo);
        }

        return tmptotalprice;
    }

    /**
     * Combines today's date from the device clock with the given HH:mm and seconds and returns
     * epoch seconds, so all values built on the same day compare by time of day. A null hhmm or an
     * unparseable string returns 0.
     */
    public Long timeStrToDate(String hhmm,String ss){
        Calendar c = Calendar.getInstance();
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        Long l=Long.valueOf(0);
        if(hhmm==null){
            return l;
        }
        try{
            String time=mYear+"-"+mMonth+"-"+mDay+"  "+hhmm+":"+ss;
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            synchronized (sdf){
                Date date=sdf.parse(time);
                return date.getTime()/1000;
            }
        }catch (ParseException e){
            e.printStackTrace();
            return l;
        }
    }
    /**
     * Maps English weekday names, ignoring case, to Monday 1 through Sunday 7, and everyday to 0;
     * null or any other text gives -1.
     */
    public int weekDayStrToInt(String weekstr){
        if(weekstr==null){
            Log.i("weekstr","null");
            return -1;
        }
        if(weekstr.equalsIgnoreCase("everyday")){
            return 0;
        }else if(weekstr.equalsIgnoreCase("Monday")){
            return 1;
        }else if(weekstr.equalsIgnoreCase("Tuesday")){
            return 2;
        }else if(weekstr.equalsIgnoreCase("Wednesday")){
            return 3;
        }else if(weekstr.equalsIgnoreCase("Thursday")){
            return 4;
        }else if(weekstr.equalsIgnoreCase("Friday")){
            return 5;
        }else if(weekstr.equalsIgnoreCase("Saturday")){
            return 6;
        }else if(weekstr.equalsIgnoreCase("Sunday")){
            return 7;
        }
        return -1;
    }


}
