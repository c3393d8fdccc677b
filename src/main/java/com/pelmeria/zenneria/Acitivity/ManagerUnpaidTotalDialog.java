/*
 * A read-only dialog that totals orders whose status is 1 or less. onCreate binds four text views
 * and calls initData, which loads OrderPay rows and runs initBill on each order it counts.
 * initBill rebuilds one order's bill from the database: discounted dish total, service charge at a
 * fixed, custom or time-window rate, VAT, tip, points and coupon. It then adds the dish, service
 * and final amounts into three shared BigDecimal fields. initData zeroes those fields first and
 * formats them through priceUtil afterwards, so initBill calls belong between those two steps.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.priceUtil;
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

public class ManagerUnpaidTotalDialog extends Dialog implements
        View.OnClickListener {

    private Context context;
    private DBView dbView;
    private GlobalParam theGlobalParam;

    private String TAG = "UnpaidTotalDialog";

    /**
     * These show, in order, the number of orders counted, their summed dish total, their summed
     * service charge and their summed final amount.
     */
    private TextView unpaid_total_order_nums_val
            , unpaid_total_order_price_val
            , unpaid_total_order_service_val
            , unpaid_total_order_total_val
            ;

    private ImageButton d_makesure_manager;

    public ManagerUnpaidTotalDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ManagerUnpaidTotalDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_managerunpaidtotal);
        dbView = DBView.getInstance(context);
        theGlobalParam = (GlobalParam) context.getApplicationContext();

        unpaid_total_order_nums_val = (TextView)findViewById(R.id.unpaid_total_order_nums_val);
        unpaid_total_order_price_val = (TextView)findViewById(R.id.unpaid_total_order_price_val);
        unpaid_total_order_service_val = (TextView)findViewById(R.id.unpaid_total_order_service_val);
        unpaid_total_order_total_val = (TextView)findViewById(R.id.unpaid_total_order_total_val);
        d_makesure_manager = (ImageButton)findViewById(R.id.d_makesure_manager);
        d_makesure_manager.setOnClickListener(this);
        initData();
    }

    /**
     * Resets the three running totals, then sums over the rows returned by queryOrderPay(3). A
     * null or empty list, or null entries, leave every total at zero and the count at 0.
     */
    public void initData(){
        Log.i(TAG,"initData");
        dishTotal = new BigDecimal(0);
        serviceTotal = new BigDecimal(0);
        orderTotal = new BigDecimal(0);
        int iOrderNums_val = 0;
        List<OrderPay> orderList = dbView.queryOrderPay(3);
        if (orderList != null && orderList.size() > 0) {
            for (int i = 0; i < orderList.size(); i++) {
                OrderPay orderPay = orderList.get(i);
                if (orderPay == null) {
                    continue;
                }
                // Only orders with status 1 or less are counted and billed; initBill reloads each
                // order by its id rather than using this row.
                if (orderPay.getStatus() <= 1) {
                    iOrderNums_val++;
                    this.initBill(orderPay.getOrder_id());
                }
            }

        }
        // ToBD formats each total once, on the final sums, not per order.
        unpaid_total_order_nums_val.setText(""+iOrderNums_val);
        unpaid_total_order_price_val.setText(""+this.ToBD(dishTotal));
        unpaid_total_order_service_val.setText(""+this.ToBD(serviceTotal));
        unpaid_total_order_total_val.setText(""+this.ToBD(orderTotal));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure_manager:
                Log.i(TAG, "onClick:d_makesure_manager");
                dismiss();
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }
    /**
     * Running totals shared between initData and initBill. initBill never resets them, so calling
     * it again without initData adds onto the previous sums.
     */
    BigDecimal dishTotal = new BigDecimal(0);
    BigDecimal serviceTotal = new BigDecimal(0);
    BigDecimal orderTotal = new BigDecimal(0);
    /**
     * Rebuilds one order's bill and adds it to the running totals; an id with no OrderPay row adds
     * nothing. The service rate starts as the company rate. It is replaced by the order's own rate
     * when service_customize is 1, or by a matching time window when the company charges by
     * period. It is set to 0 for takeaway orders when takeaway service is "N".
     */
    public void initBill(String orderId) {
        // get order info
        OrderPay orderPay;
        orderPay = dbView.querySingleOrderPay(orderId);
        if (orderPay == null) {
            return;
        }

        int coupon_type = 1; // 1:percentage;2:cash

        // Any discount type other than "cash" is treated as a percentage, including "dish" and
        // unknown values. For "cash", discount_int stays 100 and the coupon amount is what gets
        // subtracted.
        if (orderPay.getDiscount_type().equals("cash")) {
            coupon_type = 2;
        } else {
            coupon_type = 1;
        }
        Log.i(TAG,"discout_type:"+orderPay.getDiscount_type()+";coupon_type:"+coupon_type);

        // Service
        int companyservicecharge = 0;
        Company company = theGlobalParam.getMycompany();
        if (company != null) {
            companyservicecharge = company.getService_charge();
        }

        Log.i(TAG,"Service_customize:" + orderPay.getService_customize());
        if (orderPay.getService_customize() == 1) { // 自定义服务费
            Log.i(TAG,"custome service");
            // With a custom charge, the order's servicediscount is used directly as the percentage
            // rate and the time-window lookup is skipped.
            companyservicecharge = orderPay.getServicediscount();
            Log.i(TAG,"diyService Discount:" + companyservicecharge);
        } else {
            Log.i(TAG,"normal service");
            // 只有不定义的才需要判断
            String start_time = orderPay.getStart_time();
            // start_time is expected as "date HH:mm:ss"; only the part after the first space is
            // used as the time, and a value with no space is used whole.
            String[] start_time_arr = start_time == null ? new String[0] : start_time.split(" ");
            if (start_time_arr.length > 1 && start_time_arr[1] != null) {
                // 再分割时间
                start_time = start_time_arr[1];
            }
            if (start_time == null) {
                // Nothing to do
            } else {
                // 选择按服务时间段收费
                Log.i(TAG,"getService_charge_time_period:" + company.getService_charge_time_period());
                // Time windows apply only when the company flag is 1; otherwise the company's
                // fixed rate is kept.
                if (company.getService_charge_time_period() == 1) {
                    if (start_time.isEmpty()) {
                        // Nothing to do
                    } else {
                        // Calendar numbers Sunday 1 through Saturday 7. The chain below remaps
                        // this to Monday 1 through Sunday 7, the scale weekDayStrToInt uses, so
                        // Wednesday (4) becomes 3. The weekday comes from today's date, while the
                        // time compared below is the order's start time.
                        String mWay = String.valueOf(Calendar.getInstance()
                                .get(Calendar.DAY_OF_WEEK));
                        int week = 0;
                        if ("1".equals(mWay)) {
                            week = 7;// sun
                        } else if ("2".equals(mWay)) {
                            week = 1;// mon
                        } else if ("3".equals(mWay)) {
                            week = 2;// tue
                        } else if ("4".equals(mWay)) {
                            week = 3;// wed
                        } else if ("5".equals(mWay)) {
                            week = 4;// thu
                        } else if ("6".equals(mWay)) {
                            week = 5;// fri
                        } else if ("7".equals(mWay)) {
                            week = 6;// sat
                        }
                        Log.i(TAG, "Cur Week:" + week);
                        // A start time needs non-empty hour and minute parts; seconds default to
                        // "00" when absent, so "18:30" is read as 18:30:00.
                        String[] start_time_tmparr = start_time.split(":");
                        if (start_time_tmparr.length < 2
                                || start_time_tmparr[0].isEmpty()
                                || start_time_tmparr[1].isEmpty()) {
                            // Nothing To do
                        } else {
                            if (start_time_tmparr.length < 2) {
                                // Nothing to do
                            } else {
                                String secondStr = "00";
                                if (start_time_tmparr.length > 2
                                        && start_time_tmparr[2] != null
                                        && !start_time_tmparr[0].isEmpty()) {
                                    secondStr = start_time_tmparr[2];
                                }
                                // timeStrToDate puts the order time and each window bound on
                                // today's date, so the comparisons below compare only times of
                                // day.
                                long nowTime = timeStrToDate(
                                        start_time_tmparr[0] + ":"
                                                + start_time_tmparr[1],
                                        secondStr);
                                serviceChargeTime curServiceChargeTime = null;
                                Log.i(TAG, "nowTime:"
                                        + start_time_tmparr[0] + ":"
                                        + start_time_tmparr[1] + ":" + secondStr
                                        + "long:" + nowTime);
                                List<serviceChargeTime> mlsServiceChargeTime = dbView
                                        .queryServiceChargeTime();
                                // The first window that matches both day and time wins and ends
                                // the loop. A window whose from and to days are both "everyday"
                                // matches any day. Otherwise today must fall within from..to, and
                                // a day range with to before from is skipped.
                                for (serviceChargeTime serviceChargeTime : mlsServiceChargeTime) {
                                    String fromDayStr = serviceChargeTime
                                            .getFrom_day();// Monday
                                    String toDayStr = serviceChargeTime
                                            .getTo_day();// Sunday
                                    int fromDayInt = weekDayStrToInt(fromDayStr);
                                    int toDayInt = weekDayStrToInt(toDayStr);
                                    if (fromDayInt == 0 && toDayInt == 0) {
                                        // Do Nothing
                                    } else {
                                        if (week < fromDayInt
                                                || week > toDayInt
                                                || toDayInt < fromDayInt) {
                                            continue;
                                        }
                                    }
                                    long fromTime = timeStrToDate(
                                            serviceChargeTime.getFromTime(),
                                            "00");
                                    long toTime = timeStrToDate(
                                            serviceChargeTime.getToTime(),
                                            "00");
                                    // Same-day window: 11:00 to 15:00 matches 14:59 but not 15:00,
                                    // and equal from and to times match any time.
                                    if (fromTime <= toTime) {
                                        if (fromTime <= nowTime
                                                && nowTime < toTime
                                                || fromTime == toTime) {
                                            Log.i(TAG, "in service time 1");
                                            curServiceChargeTime = serviceChargeTime;
                                            break;
                                        }
                                    } else {
                                        // Overnight window where from is later than to, e.g. 22:00
                                        // to 02:00. A start at 01:30 matches the early part (00:00
                                        // up to 02:00), and 23:00 matches the late part (22:00 up
                                        // to 23:59:59).
                                        long time0 = timeStrToDate("00:00",
                                                "00");
                                        long time1 = timeStrToDate("23:59",
                                                "59");
                                        if (time0 <= nowTime && nowTime < toTime
                                                || fromTime <= nowTime
                                                && nowTime < time1) {
                                            Log.i(TAG, "in service time 2");
                                            curServiceChargeTime = serviceChargeTime;
                                            break;
                                        }
                                    }
                                }
                                // When no window matches, the rate chosen before the lookup (the
                                // company rate) is kept.
                                if (curServiceChargeTime != null) {
                                    companyservicecharge = curServiceChargeTime
                                            .getService_charge();
                                    Log.i(TAG,"new companyservicecharge by time:" + companyservicecharge
                                            + ";name:"
                                            + curServiceChargeTime.getName()
                                            + ";From："
                                            + curServiceChargeTime.getFromTime()
                                            + " To "
                                            + curServiceChargeTime.getToTime());
                                }
                            }
                        }
                    }
                }
            }
        }

        // 判断外卖单是否有服务费
        String costType = "room";

        // A table id below -9999 marks the order as takeaway. This check comes after the rate is
        // chosen, so a takeaway setting of "N" zeroes even a custom or time-window rate.
        if (orderPay.getTable_id() < -9999) {
            costType = "takeaway";
        }
        Log.i(TAG, "costType:" + costType + ";takeaway service:" + theGlobalParam.getUiSet().getTakeaway_service());
        if (costType.equals("takeaway")) {
            if (theGlobalParam.getUiSet().getTakeaway_service().toUpperCase()
                    .equals("N")) {
                companyservicecharge = 0;
                Log.i(TAG, "Takeaway Service:" + companyservicecharge);
            }
        }


        // The percentage is the order's discount only for percentage-type orders; for cash coupons
        // it stays 100, i.e. full price.
        int discount_int = 100;
        if (coupon_type == 1) {
            discount_int = orderPay.getDiscount();
        }
        Log.i(TAG, "discount_int:" + discount_int);
        BigDecimal d100 = new BigDecimal(100);
        // 開始計算價格

        // 查出菜品的總價格
        BigDecimal dishTotalPrice = dbView.getOrderDetailTotalPrice(orderId);
        Log.i("PHPDB", "菜品總價：" + dishTotalPrice);
        Log.i("PHPDB", "Tax:" + company.getTax());
        // VAT is charged on the undiscounted dish total from getOrderDetailTotalPrice and rounded
        // half up to priceUtil.decimalpos places. At a tax of 21, a 10.00 total gives 2.10.
        BigDecimal vat_real = dishTotalPrice.multiply(
                new BigDecimal(company.getTax())).divide(d100);
        vat_real = vat_real.setScale(priceUtil.decimalpos,
                BigDecimal.ROUND_HALF_UP);

        // 服务费

        Log.i(TAG, "companyservicecharge10:" + companyservicecharge);
        BigDecimal dishTotalPrice_service = dbView
                .getOrderDetailTotalPrice_Service(orderId,
                        theGlobalParam.getSystemLanguage());
        Log.i(TAG,"dishTotalPrice_service:"
                + dishTotalPrice_service + ";服务费率：" + companyservicecharge);
        // The service charge uses its own base from getOrderDetailTotalPrice_Service and the
        // chosen rate. Dividing by 100 always terminates, so this unscaled divide keeps every
        // digit: 33.33 at 10 gives 3.333.
        BigDecimal companyservicecharge_real = dishTotalPrice_service
                .multiply(new BigDecimal(companyservicecharge)).divide(
                        d100);

        // A null tip is stored back as 0 on the loaded OrderPay before it is read into tip.
        if (orderPay.getTips() == null) {
            orderPay.setTips(new BigDecimal(0));
        }

        // 小费
        BigDecimal tip = orderPay.getTips();

        List<OrderDetail> costLs = dbView
                .querySelfOrderDetailCombo(orderId);
        BigDecimal couponmoney_real = new BigDecimal(0);
        if (orderPay.getServicediscount() != 100 && !costType.equals("takeaway")) {
            orderPay.getServicediscount();
        }
        BigDecimal dishTotalPriceNew = new BigDecimal("0");
        BigDecimal dishTotalPriceOld = new BigDecimal(0);
        BigDecimal percentagemoney = new BigDecimal(0);
        BigDecimal percentageOtherMoney = new BigDecimal(0);
        // The coupon amount is subtracted only for cash-type orders whose coupon is positive.
        if ((coupon_type == 2) && (orderPay.getCoupon().compareTo(BigDecimal.ZERO) > 0)) {
            BigDecimal couponmoney = orderPay.getCoupon();
            couponmoney_real = couponmoney;
        }
        BigDecimal discount_bigdecimal = new BigDecimal(discount_int);

        // Builds the discounted dish total item by item from querySelfOrderDetailCombo. A null
        // discountItem counts as "No". Items whose discountItem is anything other than "No" are
        // added at their stored price.
        for (int i = 0; i < costLs.size(); i++) {
            OrderDetail orderDetail = costLs.get(i);
            String title_i = orderDetail.getDish_name();

            if (orderDetail.getDiscountItem() == null) {
                orderDetail.setDiscountItem("No");
            }
            Log.i(TAG,"order detail price:" + orderDetail.getPrice() + ";" + orderDetail.getDish_name());
            if (orderDetail.getDiscountItem().equals("No")) {
                Log.i("PHPDB", title_i + "=>參加折扣計算");
                if (orderPay.getDiscount_type().equals("percent")) {
                    Log.i(TAG, "按总折扣计算价格");
                    // Percent mode: the line total is (dish + addition + extra) × number. The kept
                    // part and the discount part are each cut to 2 decimals with ROUND_DOWN, so
                    // 20.00 at 90 gives 18.00 kept and 2.00 discount.
                    BigDecimal oDtotalprice = orderDetail.getDish_price()
                            .add(orderDetail.getDish_addition_price())
                            .add(orderDetail.getExtra_price()).multiply(
                                    new BigDecimal(orderDetail.getNumber()));
                    dishTotalPriceNew = dishTotalPriceNew.add(oDtotalprice
                            .multiply(discount_bigdecimal).divide(d100, 2, 1));
                    BigDecimal discountPriceItem = oDtotalprice
                            .multiply((new BigDecimal(100 - discount_int)))
                            .divide(d100, 2, 1);
                    Log.i(TAG, "discountPriceItem:" + discountPriceItem);
                    percentagemoney = percentagemoney
                            .add(discountPriceItem);
                    orderDetail.setDish_discount(100);
                } else if (orderPay.getDiscount_type().equals("dish")) {
                    Log.i(TAG, "按单品折扣计算价格");
                    BigDecimal oDtotalprice = orderDetail.getDish_price()
                            .add(orderDetail.getDish_addition_price())
                            .add(orderDetail.getExtra_price()).multiply(
                                    new BigDecimal(orderDetail.getNumber()));
                    Log.i(TAG,"dishprice:"+orderDetail.getDish_price()+";dish discount:"+orderDetail.getDiscountprice()+";price:"+orderDetail.getPrice());
                    // Dish mode uses each item's own percentage: 10.00 × 2 at 80 gives 16.00. A
                    // positive dish_discount_real overrides it as an amount off per unit, so 1.50
                    // off gives 20.00 − 3.00 = 17.00.
                    BigDecimal oDtotalPriceByDiscount = oDtotalprice
                            .multiply(new BigDecimal(orderDetail.getDish_discount()))
                            .divide(d100, 2, 1);//小数位数2,模式ROUND_DOWN(1)
                    if (orderDetail.getDish_discount_real()!=null && orderDetail.getDish_discount_real().compareTo(BigDecimal.ZERO) > 0) {
                        oDtotalPriceByDiscount = oDtotalprice.subtract(orderDetail.getDish_discount_real().multiply(new BigDecimal(orderDetail.getNumber())));
                        Log.i(TAG,"getDish_discount_real:"+oDtotalPriceByDiscount+";discout real:"+orderDetail.getDish_discount_real()+";number:"+orderDetail.getNumber());
                    }
                    BigDecimal oDdiscountPrice = oDtotalprice
                            .subtract(oDtotalPriceByDiscount);
                    Log.i(TAG,"oDdiscountPrice:"+oDdiscountPrice+";oDtotalPriceByDiscount:"+oDtotalPriceByDiscount);
                    percentagemoney = percentagemoney
                            .add(oDdiscountPrice);
                    dishTotalPriceNew = dishTotalPriceNew
                            .add(oDtotalPriceByDiscount);
                    Log.i(TAG, "dishTotalPriceNew:" + dishTotalPriceNew);
                } else {//无折扣
                    Log.i(TAG, title_i + "=>没有适合的优惠类型，不用參加折扣計算");
                    // For any type other than percent or dish, such as cash, the item's stored
                    // price is added as it is.
                    dishTotalPriceNew = dishTotalPriceNew.add(orderDetail.getPrice());
                    orderDetail.setDish_discount(100);
                }
            } else {
                Log.i(TAG, title_i + "=>不用參加折扣計算");
                dishTotalPriceNew = dishTotalPriceNew.add(orderDetail.getPrice());
            }
        }
        Log.i(TAG, "discount_bigdecimal:"+discount_bigdecimal+";dishTotalPriceNew:" + dishTotalPriceNew);
        BigDecimal totaldiscount = new BigDecimal(0);
        if (coupon_type == 1) {
            percentagemoney = this.ToBD(percentagemoney);
            totaldiscount = percentagemoney;
        } else {
            totaldiscount = couponmoney_real;
        }
        Log.i(TAG, "coupon_type:" + coupon_type + ";totaldiscount:" + totaldiscount);

        BigDecimal pointmoney_real = new BigDecimal(0);
        // Points are converted directly to money, so 5 points subtract 5.
        if (orderPay.getPoint() != 0) {
            pointmoney_real = new BigDecimal(orderPay.getPoint());
        }

        // 应付金额
        BigDecimal lastPrice_real;

        // Final amount = discounted dishes + service + VAT + tip − points − coupon. A percentage
        // discount is already inside dishTotalPriceNew. With 18.00 dishes, 2.00 service, 2.10 VAT
        // and no tip, points or coupon, the order adds 22.10.
        lastPrice_real = dishTotalPriceNew
                .add(companyservicecharge_real)
                .add(vat_real).add(tip)
                .subtract(pointmoney_real)
                .subtract(couponmoney_real);
        Log.i("PHPDB", "dishTotalPriceNew:" + dishTotalPriceNew +
                ";companyservicecharge_real:" + companyservicecharge_real +
                ";vat_real:" + vat_real +
                ";tips:" + tip +
                ";pointmoney_real:" + pointmoney_real +
                ";couponmoney_real:" + couponmoney_real +
                ";Total:" + lastPrice_real);

        // Only the dish total, service charge and final amount are accumulated; VAT, tips, points
        // and coupons appear only inside orderTotal.
        this.dishTotal = this.dishTotal.add(dishTotalPriceNew);
        this.serviceTotal = this.serviceTotal.add(companyservicecharge_real);
        this.orderTotal = this.orderTotal.add(lastPrice_real);
    }

    /**
     * Formats an amount through priceUtil.getFormatDouble; used for the displayed totals and for
     * the percentage discount.
     */
    private BigDecimal ToBD(BigDecimal bd) {
        return priceUtil.getFormatDouble(bd);
    }


    /**
     * Returns seconds since the epoch for today's date at hhmm plus ss, or 0 when hhmm is null or
     * the text does not parse; 0 compares below every real time.
     */
    public Long timeStrToDate(String hhmm, String ss) {
        Calendar c = Calendar.getInstance();
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
        if (hhmm == null) {
            return (long) 0;
        } else {
            try {
                String time = mYear + "-" + mMonth + "-" + mDay + "  " + hhmm
                        + ":" + ss;
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                synchronized (sdf) {
                    Date dt2 = sdf.parse(time);
                    return dt2.getTime() / 1000;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return (long) 0;
        }
    }

    /**
     * Maps an English weekday name, ignoring case, to Monday 1 through Sunday 7, "everyday" to 0,
     * and null or any other text to -1.
     */
    public int weekDayStrToInt(String weekstr) {
        if (weekstr == null) {
            Log.i("weekstr", "null");
            return -1;
        } else if (weekstr.equalsIgnoreCase("everyday")) {
            return 0;
        } else if (weekstr.equalsIgnoreCase("Monday")) {
            return 1;
        } else if (weekstr.equalsIgnoreCase("Tuesday")) {
            return 2;
        } else if (weekstr.equalsIgnoreCase("Wednesday")) {
            return 3;
        } else if (weekstr.equalsIgnoreCase("Thursday")) {
            return 4;
        } else if (weekstr.equalsIgnoreCase("Friday")) {
            return 5;
        } else if (weekstr.equalsIgnoreCase("Saturday")) {
            return 6;
        } else if (weekstr.equalsIgnoreCase("Sunday")) {
            return 7;
        } else {
            return -1;
        }
    }
}
