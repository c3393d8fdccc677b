/*
 * Runs the checkout screen for one order. It loads the order's pay record and dish lines from the
 * local database, then works out the amount due from discounted dish totals, service charge, VAT,
 * tips, redeemed points and cash coupons, and shows the result. It takes the cash received and
 * computes change, then closes the bill by printing, emailing, or both. initBill is the central
 * recalculation: most actions call it before they act, and onClick routes every button. Split
 * payments set shared state (isSplitShow, splitway, split_lastprice, splitOrderDetails) in
 * splitBill and resetPrice, which the bill builders and checkLast read later. The setters
 * SetTableId, SetOrderId, SetCostType and SetGroupNO must run before onCreateView, because it
 * reads those values at once.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.FlowRadioGroup;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.CashLevel;
import com.zenneria.model.Company;
import com.zenneria.model.LangBill;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.OrderSplit;
import com.zenneria.model.Payment;
import com.zenneria.model.PaymentLog;
import com.zenneria.model.Printer;
import com.zenneria.model.Table;
import com.zenneria.model.Takeaway;
import com.zenneria.model.serviceChargeTime;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.branedor.ZenneRiaServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button on the screen is routed to onClick through this listener, apart from the long press
 * on the print button and the radio groups, which get their own anonymous listeners in
 * onCreateView.
 */
public class AccountFragment extends Fragment implements View.OnClickListener {
    /**
     * Divisor that turns a whole-number percentage into a fraction. Dividing by 100 always gives a
     * terminating decimal, so the unscaled BigDecimal.divide calls below cannot throw for lack of
     * a rounding mode.
     */
    private static final BigDecimal d100 = new BigDecimal(100);
    private int lang;
    private RadioGroup costTypeRg;
    private ImageButton feeBtn, memberBtn, couponBtn, serviceBtn, splitBtn;
    private RadioGroup group;
    private LinearLayout layout;
    private String splitAllDishes;
    /**
     * Ja holds one JSON object per dish line and is rebuilt by SetBillPrintString. Jo holds the
     * bill header and footer and is rebuilt by loadBillDaTA or loadBillDataByLang. Both go to the
     * printer message, and Ja also goes to the customer display.
     */
    JsonArray Ja;
    JsonObject Jo;
    /**
     * Plain-text bill sections. The bill builders fill them and append them to ls in the order
     * title, body, bottom, bottom1, bottom2.
     */
    private String strPrintArea = "", bill_title = "", bill_body = "", bill_bottom = "", bill_bottom1 = "", bill_bottom2 = "", paymentType = "";
    Toast emailToast;
    private String dollarSign = "";
    private DataUtil mDataUtil;
    /**
     * payType is 0 for cash and 1 for any other method, set from costTypeRg. splitway is 0 with no
     * split, 1 for a split by amount and 2 for a split by dishes.
     */
    private int payType, splitway;
    /**
     * isSplitShow marks a split payment in progress, or an order whose stored payway is
     * "Separate". isSplitDishes becomes true once initBill finds OrderSplit rows for the order.
     */
    private boolean isSplitShow, isSplitDishes;
    boolean split_bill = false;
    private List<OrderDetail> splitOrderDetails = null;
    /**
     * Amount charged in the current split payment. checkLast records it as the total of the split
     * order record and adds it to the amount already paid.
     */
    BigDecimal split_lastprice = new BigDecimal(0);
    /**
     * Service charge percentage captured by initBill before later overrides, and handed to
     * SplitDialog and the per-dish split calculation.
     */
    int split_servicecharge = 0;
    private DataDealHelper theDataDealHelper;
    String costType = "";
    String EmailTime = "";
    /**
     * companyservicecharge is the service charge percentage in effect, chosen in initBill. y, m,
     * d, h, mi and s are scratch date parts refilled from Calendar each time a bill is built or an
     * order is closed. m is zero-based, so every string adds 1.
     */
    int companyservicecharge = 0, y, m, d, h, mi, s;
    /**
     * Set once a custom service rate is in force, either by resetServiceDiscount or by initBill
     * when the stored customize flag is 1.
     */
    boolean diyService = false;
    String md5user, md5pwd;
    private int bill_type;
    boolean mShowSafty;
    /**
     * Tables of the current group, filled only for "room" orders in onCreateView and passed to
     * closeTable when the bill is settled.
     */
    private List<Table> sLsTables = new ArrayList<Table>();
    /**
     * Re-entry guard for Bill. It is set for the synchronous part of Bill and cleared at its end,
     * so asynchronous email work started by Bill is not covered by it.
     */
    private boolean ischecklast = false;
    boolean isHasJob;
    private Context me;
    private ImageButton cancleBtn;
    private List<String> ls;

    /**
     * initBill deducts earlier split payments only when tableId is positive. loadBillDaTA treats a
     * tableId below -9999 with no table name as a takeaway, and updateOrderStatusByModify removes
     * virtual table tableId - 1000.
     */
    public void SetTableId(int tid) {
        tableId = tid;
    }

    public void SetOrderId(String oid) {
        orderId = oid;
    }

    /**
     * Email address for the receipt. Bill passes it to loadTime, which stores it here for
     * postEmailData.
     */
    private String recieveEmailStr = "";

    /**
     * Compared against "room" and "takeaway" throughout: it decides the table name, whether
     * service charge applies and whether takeaway address details are printed.
     */
    public void SetCostType(String costtype) {
        costType = costtype;
    }

    private int tableId;
    /**
     * Dish lines of the order, reloaded by initBill and the split-by-dishes checkout. resetPrice
     * narrows it to the dishes in a split, and SetBillPrintString and postEmailData read it.
     */
    private List<OrderDetail> costLs = new ArrayList<OrderDetail>();
    private BigDecimal dishTotalPrice;
    /**
     * Split-by-dishes figures that splitBill2 stores for the current split payment.
     */
    BigDecimal discountTotalPrice, vatTotalPrice, tipTotalPrice, split_dishTotalPrice,
            split_serviceTotalPrice, split_total_price;
    /**
     * Sums of the OrderSplit rows already recorded for this order. initBill subtracts them from
     * the displayed service charge and VAT.
     */
    private BigDecimal splitTotalPrice, splitTotalService, splitTotalVat;
    private String orderId;
    private TextView tipTv, servieceChargeTv, vatTv, couponTv, totalPriceRightTv, oddChangeTv, pointTv, couponTxt,
            pointTxt, person_numberTv, p_person_number, openTalbeTime;
    private TextView split_paid_priceTv, split_unpaid_priceTv;
    private ImageButton split_pay_record_btn;
    private RelativeLayout split_pay_info;
    private EditText gatheringEt;
    ZenneRiaServer _soServer = null;
    private DBView dbView;
    private DBManager dbManager;
    /**
     * lastPrice is the amount due. The old* values are the service charge, VAT and amount due
     * captured in initBill before split deductions. lastPrice_total is the amount due before
     * points and coupon. gathering is the cash received and oddChange the change to hand back.
     */
    private BigDecimal totalprice, serviceCharge = new BigDecimal(0), vat = new BigDecimal(0), lastPrice = new BigDecimal(0),
            oldserviceCharge = new BigDecimal(0), oldvat = new BigDecimal(0), oldlastPrice = new BigDecimal(0),
            lastPrice_total = new BigDecimal(0), gathering = new BigDecimal(0), oddChange = new BigDecimal(0),
            couponmoney = new BigDecimal(0), pointmoney = new BigDecimal(0), percentagemoney = new BigDecimal(0),
            tipmoney = new BigDecimal(0);
    private Context context;
    private String memberid = "";
    private OrderPay orderPay;
    /**
     * totaldiscount is the discount amount saved with the bill. discount_real is the order's
     * whole-order percentage, with 100 meaning no discount, and it is used by the split
     * calculations.
     */
    BigDecimal totaldiscount = new BigDecimal(0), discount_real = new BigDecimal(0);
    private int groupNo, curorderpaystatus;
    private String user = "";
    private String pwd = "";
    private GlobalParam theGlobalParam;
    private Company company;
    private String couponcode = "", shouldDishes, portname = "", commandType = "", staffName;
    private ImageButton checkLastBtn, printBillBtn;
    /**
     * point is the number of member points to spend once the bill closes. personNumber is the
     * guest count minus guests already settled in split payments, and shouldpersonNumber copies
     * it.
     */
    private int point, personNumber, shouldpersonNumber;
    private MqttClientUtil mqttClientUtil;
    private static final String TAG = "AccountFragment";
    private Printer mainPrinter;
    private OrderFragmentActivity theofactivity;
    private RelativeLayout accountlayout, accountlayout2, paymentRL;
    private RadioButton readyMoneyRb, creditCardRb;
    /**
     * 1 means percentage or per-dish discounting; 2 means a cash coupon amount. initBill resets it
     * from the stored discount type ("cash" gives 2).
     */
    public int coupon_type = 1;

    /**
     * Plain-text dish lines for the bill. The second version also carries addition and memo lines
     * under each dish; the bill builders pick one of the two by their way argument.
     */
    private String textTOOrderDetail = "";
    private String textTOOrderDetail2 = "";
    private List<Payment> lsPayment;

    public void SetGroupNO(int go) {
        groupNo = go;
    }

    /**
     * Stores the member and at once opens the points dialog with the current amount due as its
     * limit. lastPrice must already be computed, so this runs after initBill.
     */
    public void SetMemberId(String memid) {
        memberid = memid;
        Log.i(TAG, "SetMemberId::" + memberid);

        ScoreToMoneyDialog smdDlg = new ScoreToMoneyDialog(getActivity(), R.style.MyDialog, memberid, lastPrice);
        smdDlg.show();

    }

    /**
     * Rounds through priceUtil.getFormatDouble, which is used for the split sums and discount
     * totals.
     */
    private BigDecimal ToBD(BigDecimal bd) {
        return priceUtil.getFormatDouble(bd);

    }

    /**
     * Stores the tip and refreshes. renovateData takes the tip back from the stored pay record, so
     * the tip must be saved there before this call for it to appear.
     */
    public void setTipmoney(BigDecimal tip) {
        this.tipmoney = tip;
        renovateData();
    }

    /**
     * Saves the custom service percentage and rebuilds the bill. initBill takes a custom rate from
     * the pay record when its service customize flag is 1.
     */
    public void resetServiceDiscount(int sdiscount) {

        diyService = true;
        Log.i(TAG, "resetServiceDiscount::" + sdiscount + ";diyService:" + diyService);
        dbManager.updateOrderPay_service_customize(orderId, sdiscount);
        initBill(0);

    }

    /**
     * Applies a fixed cash coupon, saves it and refreshes the totals. coupon_type 2 makes the next
     * initBill read the coupon from the pay record rather than using percentage discounts.
     */
    public void directCouponDiscount(BigDecimal money, String bcode) {
        Log.i(TAG, "directCouponDiscount::" + money + ";bcode:" + bcode);
        // While a split is shown, a coupon already applied is kept; a second one is ignored so
        // earlier split payments stay consistent. intValue truncates, so a coupon below 1 does not
        // count as applied.
        if (isSplitShow && couponmoney.intValue() > 0) {
            return;
        }
        Log.i(TAG, "directCouponDiscount::" + money);
        couponmoney = money;
        dbManager.updateOrderPay_coupon(orderId, couponmoney);
        couponcode = bcode;
        couponTv.setText("" + couponmoney.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP));
        coupon_type = 2;
        renovateData();
    }

    /**
     * Shows a percentage discount amount and code. It does nothing during a split. Outside a
     * split, renovateData reruns initBill, which recomputes percentagemoney from the stored
     * discount.
     */
    public void showPercentageDiscount(BigDecimal bddiscount, String bcode) {
        Log.i(TAG, "showPercentageDiscount:" + bddiscount + ";" + bcode);
        if (isSplitShow) {
            return;
        }
        percentagemoney = ToBD(bddiscount);
        couponTv.setText("" + bddiscount);
        couponcode = bcode;
        coupon_type = 1;
        renovateData();
    }

    public void setPoint(int pmoney, int p) {
        // Points add up across calls. The stored value is pointmoney.intValue(), so any fraction
        // is dropped in the database.
        pointmoney = pointmoney.add(new BigDecimal(pmoney));
        point = p;
        dbManager.updateOrderPay_point(orderId, pointmoney.intValue());
        pointTv.setText("" + pointmoney);
        pointTv.setVisibility(View.VISIBLE);
        pointTxt.setVisibility(View.VISIBLE);

        renovateData();
    }

    /**
     * Entry point for a split by dishes. It stores the precomputed split figures and the paid dish
     * lines, which checkLast later marks as split, then continues in splitBill with split_way 2.
     */
    public void splitBill2(String payment_type, int pay_type, BigDecimal pay_price, BigDecimal split_dishTotalPrice, BigDecimal split_serviceTotalPrice,
                           BigDecimal vatTotalPrice, BigDecimal tipTotalPrice, BigDecimal discountTotalPrice, BigDecimal split_total_price, List<OrderDetail> lsOrderDetails, BigDecimal changePrice) {
        Log.i(TAG, "splitBill2");
        this.splitOrderDetails = lsOrderDetails;
        this.split_dishTotalPrice = split_dishTotalPrice;
        this.split_serviceTotalPrice = split_serviceTotalPrice;
        this.vatTotalPrice = vatTotalPrice;
        this.tipTotalPrice = tipTotalPrice;
        this.discountTotalPrice = discountTotalPrice;
        this.split_total_price = split_total_price;
        splitBill(payment_type, pay_type, pay_price, 2, changePrice);
    }

    /**
     * Leaves split mode and clears the paid dish list, so SetBillPrintString no longer marks lines
     * as paid, then hides the split panel.
     */
    public void clearSplit() {
        Log.i(TAG, "clearSplit");

        isSplitShow = false;
        splitOrderDetails = new ArrayList<OrderDetail>();
        splitway = 0;
        showSplitPayInfo();
    }

    /**
     * Takes one split payment. It stores the split amount and method, then either settles at once
     * (simplified billing prints and calls checkLast through Bill(2)) or opens the print dialog
     * for non-cash and the cash dialog for cash.
     */
    public void splitBill(String payment_type, int pay_type, BigDecimal pay_price, int split_way, BigDecimal changePrice) {

        Log.i(TAG, "SetSplitBillFragment:" + payment_type + ";" + pay_type + ";" + pay_price + ";split_way:" + split_way);
        // The "Separate" payway is written before initBill runs. initBill(0) clears isSplitShow,
        // then sets it again when it reads that payway.
        dbManager.updateOrderPay_payway(orderId, "Separate");
        orderPay.setPayway("Separate");
        initBill(0);
        Log.i(TAG, "重新計算價格");
        isSplitShow = true;
        splitway = split_way;
        split_lastprice = pay_price;
        payType = pay_type;
        this.paymentType = payment_type;

        if (theGlobalParam.getUiSet().getSimplify_billing() == 1) {
            Log.i(TAG, "Simplify Billing.");
            // Simplified billing stops here with a toast if there is no main printer or the
            // printer has no address; nothing is recorded for this payment.
            if (theGlobalParam.getMainPrinter() == null) {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.toast_pleaseSetPrint), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                return;
            }
            if (theGlobalParam.getMainPrinter().getPrinter_ip() == null) {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.toast_pleaseSetPrint), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                return;
            }

            // cash
            if (pay_type != 1) {
                Log.i(TAG, "open cash box");
                boolean isOpenCashDrawer = OpenCashDrawer(portname, "");
                if (!isOpenCashDrawer) {
                    Toast.makeText(getActivity(), "Failed to open the cash", Toast.LENGTH_LONG).show();
                }
                // 顯示屏數據
                Log.i(TAG, "send to display");
            }

            BigDecimal oddChangeVal = new BigDecimal(0);
            if (changePrice != null) {
                oddChangeVal = changePrice;
            }
            oddChange = oddChangeVal;
            Log.i(TAG, "Change money:" + oddChangeVal);

            // The amount received is the split amount plus change. For example, a 30.00 share with
            // 5.00 change records 35.00 received.
            gathering = pay_price.add(oddChangeVal);

            // 發送到顯示屏
            for (int i = 0; i < 3; i++) {
                Log.i("PHPDB", "code:019,try times:" + i);
                ZenneRiaServer server = theGlobalParam.getServer();
                if (server != null) {
                    server.sendChangeToDisplay(gathering, oddChangeVal, 0, 1, "");
                    break;
                } else {
                    Log.i("PHPDB", "重新啟動socket server:019");
                }
            }

            // Bill(2) prints the bill with the payment section and then runs checkLast, which
            // records this split payment.
            Bill(2, recieveEmailStr);

        } else {
            Log.i(TAG, "Fully Billing.");
            // Card payments under full billing go to the print dialog with this split amount. The
            // payment type is stored globally first so the dialog can read it.
            if (pay_type == 1) {
                oddChange = new BigDecimal(0);
                theGlobalParam.setPaymentType(payment_type);
                PrintBillDialog printBillDialog = new PrintBillDialog(getActivity(), R.style.MyDialog, pay_price);
                printBillDialog.show();

                return;
            }

            BigDecimal oddChangeVal = new BigDecimal(0);
            if (changePrice != null) {
                oddChangeVal = changePrice;
            }
            oddChange = oddChangeVal;
            gathering = pay_price.add(oddChangeVal);

            OpenCashDialog openCashDialog = new OpenCashDialog(getActivity(), R.style.MyDialog);
            openCashDialog.show();
            openCashDialog.SetChange(getResources().getString(R.string.change_money) + oddChangeVal);
            // The cash dialog gets zero as the amount received and only the change value.
            openCashDialog.SetGathering(new BigDecimal(0));
            openCashDialog.SetChangeVal(oddChangeVal);
            Log.i(TAG, "Change money:" + oddChangeVal);

        }


    }


    /**
     * Narrows the screen to one share of a split. It clears coupon and percentage discounts, sets
     * the due amount to the share plus the order's tips and, when a dish list is given, keeps only
     * those dishes at the requested counts.
     */
    public void resetPrice(BigDecimal shouldprice, BigDecimal shouldservice, BigDecimal shouldvat, int shouldpnum, String shoulddishes) {
        Log.i(TAG, "resetPrice===" + shouldprice + "::" + shouldservice + "::" + shouldvat + ",::" + shouldpnum);
        couponmoney = new BigDecimal(0);
        percentagemoney = new BigDecimal(0);
        if (servieceChargeTv != null) {
            servieceChargeTv.setText("" + shouldservice);
        }
        if (vatTv != null) {
            vatTv.setText("" + shouldvat);
        }
        shouldpersonNumber = shouldpnum;
        shouldDishes = shoulddishes;
        isSplitShow = true;
        // The share price excludes tips, so the stored order tips are added back. The getTips
        // result must not be null here.
        lastPrice = shouldprice.add(this.orderPay.getTips());

        if (totalPriceRightTv != null) {
            totalPriceRightTv.setText("" + lastPrice);
        }
        serviceCharge = shouldservice;
        vat = shouldvat;
        List<OrderDetail> listD = new ArrayList<OrderDetail>();
        // A dish list shorter than two characters means a split by amount (splitway 1). Otherwise
        // entries are comma-separated "seq:..." items and each one counts one unit of that seq.
        // For example, "3:a,3:b,5:c" gives seq 3 a count of 2 and seq 5 a count of 1, and every
        // other line is dropped.
        if (shoulddishes != null && shoulddishes.length() >= 2) {
            splitway = 2;
            String[] disharr = shoulddishes.split(",");

            int tmpseq, minustimes;
            for (OrderDetail od : costLs) {
                tmpseq = od.getSeq();
                minustimes = 0;
                for (String tmpd : disharr) {
                    Log.i(TAG, tmpd);
                    // Only the text before the first colon is used. A non-numeric seq throws
                    // NumberFormatException.
                    if (Integer.parseInt(tmpd.split(":")[0]) == tmpseq) {
                        minustimes++;
                    }
                }
                // These OrderDetail objects are changed in place, so the shared costLs entries now
                // carry the split counts and prices.
                od.setNumber(minustimes);
                // Line price is (dish + extra + addition price) times the split count. For
                // example, 10 + 2 + 1 at count 2 gives 26.
                BigDecimal tmpprice = od.getDish_price().add(od.getExtra_price()).add(od.getDish_addition_price()).multiply(new BigDecimal(minustimes));
                od.setPrice(tmpprice);
                if (minustimes > 0) {
                    listD.add(od);
                }

            }
            costLs = listD;

        } else {
            splitway = 1;
        }

        theofactivity.setSplitShow(true);
        // Rebuilds the print text and display JSON from the narrowed list, so totalprice becomes
        // the undiscounted total of this share only.
        totalprice = SetBillPrintString();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Builds Ja, textTOOrderDetail and textTOOrderDetail2 from costLs and returns the sum of the
     * undiscounted line totals. Each line total is (dish + addition + extra price) times quantity.
     * For example, 10 + 1 + 2 at quantity 3 gives 39.
     */
    private BigDecimal SetBillPrintString() {
        Log.i(TAG, "SetBillPrintString costLs length=" + costLs.size());

        textTOOrderDetail = "";
        textTOOrderDetail2 = "";
        BigDecimal tmptotalprice = new BigDecimal(0);
        boolean isDiscount = false;
        String totaldiscount_str = couponTv.getText().toString();
        Log.i(TAG, "totaldiscount_str:" + totaldiscount_str + ";coupon_type:" + coupon_type);
        // The "discount item" label is added only for percentage discounting (coupon_type 1) and
        // only to lines whose DiscountItem is "Yes".
        if (coupon_type == 1) {
            isDiscount = true;
        }
        Ja = new JsonArray();
        for (int i = 0; i < costLs.size(); i++) {
            JsonObject jo = new JsonObject();

            OrderDetail orderDetail = costLs.get(i);
            int Pcs = orderDetail.getNumber();
            String Dish = orderDetail.getDish_name();

            if (orderDetail.getDiscountItem() != null && orderDetail.getDiscountItem().equals("Yes") && isDiscount) {
                Dish += getActivity().getString(R.string.order_detail_discount_item);
            }

            BigDecimal total = (orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price())
                    .multiply(new BigDecimal(orderDetail.getNumber())));
            jo.addProperty("total", total + "");
            jo.addProperty("Pcs", Pcs + "");
            tmptotalprice = tmptotalprice.add(total);
            String addtions;
            // Appending to "" turns a null value into the text "null", so both null and empty
            // count as having no additions. The non-short-circuit | evaluates both sides, which is
            // harmless here.
            if (((orderDetail.getDish_additons()) + "").equals("null") | ((orderDetail.getDish_additons()) + "").equals("")) {
                addtions = "";
            } else {
                //   获取加工中-add状态的菜品信息
                String addtionsNums = orderDetail.getDish_additonsNum();
                String addtionsString = orderDetail.getDish_additons();
                String addtionsNum = "1";
                addtions = "";
                // Additions and their counts are parallel lists split on ", ", and a missing or
                // empty count defaults to 1. For example, "Egg, Ham" with counts "2" and modifier
                // quantity on gives "(EggX2, HamX1)"; with it off, the result is "(Egg, Ham)".
                if (addtionsString != null && !addtionsString.isEmpty() && addtionsNums != null && !addtionsNums.isEmpty()) {
                    String[] addtionsNumsArr = addtionsNums.split(", ");
                    String[] addtionsStringArr = addtionsString.split(", ");
                    int addtionsNumsArrLength = addtionsNumsArr.length;
                    if (addtionsStringArr.length > 0) {
                        for (int j = 0; j < addtionsStringArr.length; j++) {
                            addtions += addtionsStringArr[j];
                            addtionsNum = "1";
                            if (j < addtionsNumsArrLength && addtionsNumsArr[j] != null && !addtionsNumsArr[j].isEmpty()) {
                                addtionsNum = addtionsNumsArr[j];
                            }
                            // modify
                            if (theGlobalParam.getUiSet().getModifier_quantity() == 1) {
                                addtions += "X" + addtionsNum + ", ";
                            } else {
                                addtions += ", ";
                            }

                        }
                        // Removes the trailing ", " left by the loop.
                        if (addtions.length() > 2) {
                            addtions = addtions.substring(0, addtions.length() - 2);
                        }
                    }
                }
                if (!addtions.isEmpty()) {
                    addtions = "(" + addtions + ")";
                }
            }
            jo.addProperty("addtions", addtions);

            // Memo text is wrapped in parentheses, and empty or null memos become "".
            String memos = ((orderDetail.getDish_memo()) + "").equals("") | ((orderDetail.getDish_memo()) + "").equals("null") ? "" : "(" + orderDetail.getDish_memo() + ")";
            jo.addProperty("memos", memos);

            // Combo sub-items are indented with "-  " and have their additions folded into the
            // name. A total that is not above zero is left blank, so free components show no
            // price. intValue truncates, so 0.50 also counts as zero.
            if (orderDetail.getIs_combo() == 1) {
                Dish = "-  " + Dish;
                if (!addtions.isEmpty()) {
                    Dish += addtions;
                }
                jo.addProperty("addtions", "");
                if (total.intValue() > 0) {
                    jo.addProperty("total", total + "");
                } else {
                    jo.addProperty("total", "");
                }

            }
            // During a split, lines already settled in the current split (matched by num) get the
            // paid label.
            if (isSplitShow && checkSplitOrderDetail(orderDetail.getNum())) {
                Dish += "(" + getActivity().getString(R.string.split_orderdetail_paid) + ")";
            }
            // title1 keeps the readable name. title holds the GBK URL-encoded form, which the
            // printer side receives.
            jo.addProperty("title1", Dish);
            try {
                // From here on Dish holds the encoded text, so the plain-text layout below
                // measures and prints the encoded form.
                Dish = URLEncoder.encode(Dish, "GBK");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            jo.addProperty("title", Dish);
            Log.i(TAG, "SetBillPrintString::" + Dish + "," + Pcs);
            Ja.add(jo);

            // The name column is 29 wide, or 32 when UtilHelper.length reports more than the
            // character count. Longer names are cut by getSuitablelengthStr at 27 and the
            // remainder goes on the next line.
            int maxlen = 29;
            if (UtilHelper.length(Dish) > Dish.length()) {
                maxlen = 32;
            }

            String tmp = "";
            if (UtilHelper.length(Dish) < maxlen) {
                tmp = Dish
                        + UtilHelper.genSpaceChar(Dish)
                        + Pcs + UtilHelper.getEmptyChar("", 3, " ") + total;
            } else {
                String[] arr = UtilHelper.getSuitablelengthStr(Dish, 27);

                tmp = arr[0]
                        + UtilHelper.genSpaceChar(arr[0])
                        + Pcs + UtilHelper.getEmptyChar("", 3, " ")
                        + total + "\n";
                tmp = tmp + arr[1];
            }


            // The first text version gets only dish lines. The second also gets the additions and
            // memo lines; a length above 1 skips empty values.
            textTOOrderDetail = textTOOrderDetail + (tmp.toString()) + "\n";
            textTOOrderDetail2 = textTOOrderDetail2 + (tmp.toString()) + "\n";
            if (addtions.length() > 1) {
                textTOOrderDetail2 = textTOOrderDetail2 + addtions + "\n";
            }
            if (memos.length() > 1) {
                textTOOrderDetail2 = textTOOrderDetail2 + memos + "\n";
            }

            Log.i(TAG, textTOOrderDetail);
            Log.i(TAG, textTOOrderDetail2);
        }

        return tmptotalprice;
    }


    /**
     * Linear scan of the paid dish lines by num. A null list gives false, and duplicate matches
     * give the same result.
     */
    private boolean checkSplitOrderDetail(int num) {
        Log.i(TAG, "checkSplitOrderDetail:" + num);
        boolean is_split = false;
        if (splitOrderDetails != null) {
            for (OrderDetail od : splitOrderDetails) {
                if (od.getNum() == num) {
                    is_split = true;
                }
            }
        }
        return is_split;

    }


    /**
     * Points and coupon rows start hidden; initBill shows them only when there is a value.
     */
    private void hideOtherTxt() {
        pointTv.setVisibility(View.GONE);
        pointTxt.setVisibility(View.GONE);
        couponTv.setVisibility(View.GONE);
        couponTxt.setVisibility(View.GONE);

    }

    /**
     * Builds the checkout view. It reads the shared application state and the main printer,
     * creates one payment radio per configured payment type, wires every listener, runs the first
     * initBill(0), announces the bill over MQTT and shows the split panel if needed. The order id,
     * table id, cost type and group must already be set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, null, false);
        me = getActivity().getApplicationContext();
        totalprice = new BigDecimal(0);
        context = this.getActivity();
        // 初始化全局变量,数据库查询对象等等.
        dbView = DBView.getInstance(getActivity());
        dbManager = DBManager.getInstance(getActivity());
        theGlobalParam = ((GlobalParam) getActivity().getApplicationContext());

        md5user = DataUtil.getSettingStringValueByKey(me, "mcryptuname");
        md5pwd = DataUtil.getSettingStringValueByKey(me, "md5pwd");
        // decimalpos is static in priceUtil, so this sets the rounding scale used by every
        // setScale call in this class and anywhere else that reads it.
        priceUtil.decimalpos = theGlobalParam.getUiSet().getDecimalpos();
        Log.i("PHPDB", "priceUtil.decimalpos:" + priceUtil.decimalpos);

        mDataUtil = DataUtil.getInstance(getActivity());
        _soServer = theGlobalParam.getServer(); // 获取socket对象
        mqttClientUtil = new MqttClientUtil(dbView, dbManager, theGlobalParam, theGlobalParam.getApplicationContext());
        theDataDealHelper = new DataDealHelper(dbView, dbManager, theGlobalParam, mDataUtil);

        theofactivity = (OrderFragmentActivity) getActivity();

        user = theGlobalParam.getUser_2();
        pwd = theGlobalParam.getMd5pass();

        lsPayment = theGlobalParam.getLsPayment();

        lang = theGlobalParam.getCurlanguage();
        mShowSafty = theGlobalParam.isBshowSafty();
        dollarSign = theGlobalParam.getDollarSign();
        // Marks the app as in checkout. The cancel button, changeViewToOr2 and finishBill clear it
        // again.
        theGlobalParam.setIsAccounting(true);
        company = theGlobalParam.getMycompany();

        // Takeaway orders carry no service charge when the takeaway service setting is "N";
        // otherwise the company rate is the starting point that initBill may override.
        if (costType.equals("takeaway") && theGlobalParam.getUiSet().getTakeaway_service().equals("N")) {
            companyservicecharge = 0;
        } else {
            companyservicecharge = company.getService_charge();
        }

        Log.i(TAG, "Service charge:" + company.getService_charge());

        // Without a main printer only a warning is shown. mainPrinter stays null, so the print
        // button later shows the same warning, and paths that call mainPrinter directly need it
        // set.
        if (theGlobalParam.getMainPrinter() != null) {
            mainPrinter = theGlobalParam.getMainPrinter();
            portname = mainPrinter.getPrinter_ip();
            commandType = mainPrinter.getPrinter_type();
            if (commandType.equals("Raster")) {
                commandType = "Raster";
            }
            if (commandType.equals("Line")) {
                commandType = "Line";
            }

        } else {
            Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.toast_pleaseSetPrint), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }

        strPrintArea = getResources().getString(R.string.printArea3inch);

        // Only room orders collect the group's tables for closeTable.
        if (costType.equals("room")) {
            sLsTables = theGlobalParam.getLsTablesByGroup(groupNo);
        }

        Log.i("-----结账界面--orderId--", "" + this.orderId);

        totalPriceRightTv = (TextView) view.findViewById(R.id.totalpriceTv);
        openTalbeTime = (TextView) view.findViewById(R.id.openTableTime);

        tipTv = (TextView) view.findViewById(R.id.p_tipTv);
        servieceChargeTv = (TextView) view.findViewById(R.id.p_serviecechargeTv);
        vatTv = (TextView) view.findViewById(R.id.p_vatTv);
        pointTv = (TextView) view.findViewById(R.id.p_pointTv);
        couponTv = (TextView) view.findViewById(R.id.p_couponTv);
        pointTxt = (TextView) view.findViewById(R.id.p_point);
        couponTxt = (TextView) view.findViewById(R.id.p_coupon);
        gatheringEt = (EditText) view.findViewById(R.id.gatheringEt);
        oddChangeTv = (TextView) view.findViewById(R.id.oddchangeTv);

        p_person_number = (TextView) view.findViewById(R.id.p_person_number);
        person_numberTv = (TextView) view.findViewById(R.id.p_person_numberTv);

        checkLastBtn = (ImageButton) view.findViewById(R.id.checklastbtn);
        printBillBtn = (ImageButton) view.findViewById(R.id.printbillbtn);
        serviceBtn = (ImageButton) view.findViewById(R.id.serverbtn); // service
        couponBtn = (ImageButton) view.findViewById(R.id.quanbtn); // coupon
        memberBtn = (ImageButton) view.findViewById(R.id.memberbtn); // member
        feeBtn = (ImageButton) view.findViewById(R.id.f_feebtn);
        accountlayout = (RelativeLayout) view.findViewById(R.id.accountlayout);
        accountlayout2 = (RelativeLayout) view.findViewById(R.id.accountlayout2);
        paymentRL = (RelativeLayout) view.findViewById(R.id.paymentRL);


        split_paid_priceTv = (TextView) view.findViewById(R.id.split_paid_priceTv);
        split_unpaid_priceTv = (TextView) view.findViewById(R.id.split_unpaid_priceTv);
        split_pay_record_btn = (ImageButton) view.findViewById(R.id.split_pay_record_btn);
        split_pay_record_btn.setOnClickListener(this);

        split_pay_info = (RelativeLayout) view.findViewById(R.id.split_pay_info);

        hideOtherTxt();

        // In quick mode the separate print-bill button is hidden.
        if (theGlobalParam.isIsquickway()) {
            printBillBtn.setVisibility(View.GONE);
        } else {
            printBillBtn.setVisibility(View.VISIBLE);
        }

        cancleBtn = (ImageButton) view.findViewById(R.id.account_cancle);
        splitBtn = (ImageButton) view.findViewById(R.id.splitbtn);
        costTypeRg = (RadioGroup) view.findViewById(R.id.acc_radiogroup);
        readyMoneyRb = (RadioButton) view.findViewById(R.id.ready_money_rb);
        creditCardRb = (RadioButton) view.findViewById(R.id.credit_card_rb);

        // Every non-blank edit of the amount received reruns initBill(0) so that lastPrice is
        // current, then shows change when the amount covers it. For example, 50 received against
        // 42.50 due shows 7.50. Input that is not a number clears the field and leaves gathering
        // at 0.
        gatheringEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!gatheringEt.getText().toString().trim().equals("")) {
                    initBill(0);
                    gathering = new BigDecimal(0);
                    try {
                        gathering = new BigDecimal(gatheringEt.getText().toString());
                    } catch (Exception e2) {
                        // Clearing the field fires this watcher again, and the blank check then
                        // stops that second pass.
                        gatheringEt.setText("");
                    }
                    if (gathering.compareTo(lastPrice) >= 0) {
                        oddChange = gathering.subtract(lastPrice);
                        Log.i("PHPDB", "oddChange2:" + oddChange);
                        oddChangeTv.setText("" + String.valueOf(oddChange));
                    } else {
                        oddChangeTv.setText("");
                    }

                }
            }
        });

        layout = (LinearLayout) view.findViewById(R.id.payment_linearLayout);
        // Radio ids are the list indexes, so the checked id maps straight back into lsPayment. The
        // first payment type is preselected and also stored globally as the current payment type.
        group = new FlowRadioGroup(getActivity());
        group.setOrientation(LinearLayout.HORIZONTAL);
        Log.i(TAG, "lsPayment.size:" + lsPayment.size());
        for (int i = 0; i < lsPayment.size(); i++) {
            Payment payment = new Payment();
            payment = lsPayment.get(i);
            RadioButton radio = new RadioButton(getActivity());
            radio.setText(payment.getPayment_type());
            radio.setTextColor(Color.BLACK);
            radio.setTextSize(14);
            radio.setId(i);
            if (i == 0) {
                paymentType = payment.getPayment_type();
                radio.setChecked(true);
                theGlobalParam.setPaymentType(paymentType);
            }
            group.addView(radio);
        }
        layout.addView(group);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup mgroup, int checkedId) {
                Log.i("paymentType", lsPayment.get(checkedId).getPayment_type());
                paymentType = lsPayment.get(checkedId).getPayment_type();
            }
        });


        // With more than four payment types the row is given a fixed height of 75 pixels so the
        // flow layout has room for a second line.
        if (lsPayment.size() > 4) {
            ViewGroup.LayoutParams pRLParams = paymentRL.getLayoutParams();
            pRLParams.height = 75;
            paymentRL.setLayoutParams(pRLParams);
        }

        // Choosing card shows the payment type list again after cash has hidden it.
        creditCardRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:creditCardRb,id:" + v.getId());
                if (layout.getVisibility() != View.VISIBLE) {
                    Log.i(TAG, "如果選擇付款方式是隱藏，則再次打開");
                    layout.setVisibility(View.VISIBLE);
                }

            }
        });

        // Cash sets payType 0 and hides the payment type list. Card sets payType 1 and leaves the
        // list as it is, so the checked radio decides paymentType.
        costTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.i(TAG, "onCheckedChanged");
                if (checkedId == readyMoneyRb.getId()) {
                    // ready money
                    payType = 0;
                    layout.setVisibility(View.GONE);
                }
                if (checkedId == creditCardRb.getId()) {
                    // credit card
                    payType = 1;

                }

            }
        });

        checkLastBtn.setOnClickListener(this);
        printBillBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        splitBtn.setOnClickListener(this);
        serviceBtn.setOnClickListener(this);
        couponBtn.setOnClickListener(this);
        memberBtn.setOnClickListener(this);
        feeBtn.setOnClickListener(this);

        // A long press opens the language picker only when multi-language bills are enabled.
        // Returning false leaves the event unconsumed, so Android can still deliver the normal
        // click when the finger lifts.
        printBillBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Log.i(TAG, "selectLanguageDialog show");
                Log.i(TAG, "getPrint_multilang_bill:" + theGlobalParam.getUiSet().getPrint_multilang_bill());
                if (theGlobalParam.getUiSet().getPrint_multilang_bill() == 1) {
                    SelectLanguageDialog selectLanguageDialog = new SelectLanguageDialog(getActivity(), R.style.MyDialog);
                    selectLanguageDialog.show();
                }

                return false;
            }

        });


        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // First calculation of the bill. All totals and text fields are set here before the MQTT
        // message reports the order as ready for billing.
        initBill(0);

        if (mqttClientUtil != null) {
            mqttClientUtil.sendReadyBill("", tableId, orderId, 10, isSplitDishes, theGlobalParam.getLocalIP());
        }
        showSplitPayInfo();
        return view;

    } // end onCreateView

    /**
     * Paid is the sum of recorded split orders from the database, and unpaid is lastPrice minus
     * that sum. For example, 100.00 due with 40.00 paid shows 60.00 unpaid.
     */
    public void showSplitPayInfo() {
        Log.i(TAG, "showSplitPayInfo");
        if (isSplitShow) {
            split_pay_info.setVisibility(View.VISIBLE);
            BigDecimal paid_price = dbView.getSplitOrderTotalPrice(orderId);
            BigDecimal unpaid_price = lastPrice.subtract(paid_price);
            Log.i(TAG, "paid_price:" + paid_price + ";unpaid_price:" + unpaid_price);
            split_paid_priceTv.setText("" + paid_price);
            split_unpaid_priceTv.setText("" + unpaid_price);
        } else {
            split_pay_info.setVisibility(View.GONE);
        }
    }

    /**
     * Puts hh:mm and the seconds on today's date and returns epoch seconds. A null time or a parse
     * failure returns 0, so such entries compare as midnight-before or equal values in the service
     * time checks.
     */
    public Long timeStrToDate(String hhmm, String ss) {
        final Calendar c = Calendar.getInstance();
        String mYear = String.valueOf(c.get(Calendar.YEAR));
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));

        if (hhmm == null) return 0l;
        try {
            String time = mYear + "-" + mMonth + "-" + mDay + "  " + hhmm + ":" + ss;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            synchronized (sdf) {
                Date date = sdf.parse(time);
                return date.getTime() / 1000;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0l;
    }

    /**
     * Maps day names case-insensitively to Monday = 1 through Sunday = 7, with "everyday" = 0.
     * Null and unknown names give -1. The numbering matches the weekday that initBill derives from
     * Calendar.
     */
    public int weekDayStrToInt(String weekstr) {
        if (weekstr == null) {
            Log.i("weekstr", "null");
            return -1;
        }
        if (weekstr.equalsIgnoreCase("everyday")) {
            return 0;
        }
        if (weekstr.equalsIgnoreCase("Monday")) {
            return 1;
        }
        if (weekstr.equalsIgnoreCase("Tuesday")) {
            return 2;
        }
        if (weekstr.equalsIgnoreCase("Wednesday")) {
            return 3;
        }
        if (weekstr.equalsIgnoreCase("Thursday")) {
            return 4;
        }
        if (weekstr.equalsIgnoreCase("Friday")) {
            return 5;
        }
        if (weekstr.equalsIgnoreCase("Saturday")) {
            return 6;
        }
        if (weekstr.equalsIgnoreCase("Sunday")) {
            return 7;
        }
        return -1;

    }


    /**
     * Recalculates the whole bill from the database: service rate, VAT, per-line discounts,
     * coupon, points and tips, then refreshes the view and the customer display. way 0 also resets
     * split state; way 1, used by renovateData, keeps it.
     */
    public void initBill(int way) {

        orderPay = dbView.querySingleOrderPay(orderId);
        // With no pay record every field keeps its previous value and nothing is shown.
        if (orderPay == null) {
            return;
        }
        // check discount type : cash or percent
        if (orderPay.getDiscount_type().equals("cash")) {
            coupon_type = 2;
        } else {
            coupon_type = 1;
        }
        Log.i(TAG, "discout_type:" + orderPay.getDiscount_type() + ";coupon_type:" + coupon_type);
        // A service discount other than 100 replaces the company rate, but only when the takeaway
        // service setting is "Y".
        if (orderPay.getServicediscount() != 100 && theGlobalParam.getUiSet().getTakeaway_service().equals("Y")) {
            //  有打過折,用新打的折，否則用company的折
            companyservicecharge = orderPay.getServicediscount();
        }

        Log.i("PHPDB", "companyservicecharge2+:" + companyservicecharge);
        Log.i(TAG, "Is diyService:" + diyService + ";Service_customize:" + orderPay.getService_customize());
        // A custom service rate (customize flag 1) has priority over the time-period table below.
        if (orderPay.getService_customize() == 1) {
            Log.i(TAG, "custome service");
            diyService = true;
            companyservicecharge = orderPay.getServicediscount();
            Log.i(TAG, "diyService Discount:" + companyservicecharge);

        } else {
            Log.i(TAG, "normal service");
            // 按时间段配置的服务费
            String start_time = orderPay.getStart_time();
            Log.i(TAG, "start_time:" + start_time);
            // start_time is expected as "date time". The part after the first space is the clock
            // time used from here on; a value with no space is used whole.
            String[] start_time_arr = start_time == null ? new String[0] : start_time.split(" ");
            if (start_time_arr.length > 1 && start_time_arr[1] != null) {
                start_time = start_time_arr[1];
            }
            if (start_time != null) {
                String table_startTime = getResources().getString(R.string.open_table_time);
                table_startTime += " " + start_time;
                openTalbeTime.setText(table_startTime);
                Log.i(TAG, "getService_charge_time_period:" + company.getService_charge_time_period());
                // Time-based service charge applies only when the company enables it and a start
                // time is present.
                if (company.getService_charge_time_period() == 1 && !start_time.isEmpty()) {
                    Calendar curCal = Calendar.getInstance();
                    // Calendar numbers days from Sunday = 1 to Saturday = 7. They are remapped to
                    // Monday = 1 through Sunday = 7 so they compare with weekDayStrToInt.
                    String mWay = String.valueOf(curCal.get(Calendar.DAY_OF_WEEK));
                    int week = 0;
                    if ("1".equals(mWay)) {
                        week = 7; // Sunday
                    } else if ("2".equals(mWay)) {
                        week = 1;// Monday
                    } else if ("3".equals(mWay)) {
                        week = 2;// Tuesday
                    } else if ("4".equals(mWay)) {
                        week = 3;// Wednesday
                    } else if ("5".equals(mWay)) {
                        week = 4;// Thursday
                    } else if ("6".equals(mWay)) {
                        week = 5;// Friday
                    } else if ("7".equals(mWay)) {
                        week = 6;// Saturday
                    }
                    Log.i(TAG, "Cur Week:" + week);
                    String[] start_time_tmparr = start_time.split(":");

                    // A start time without hours and minutes skips the time-period lookup and
                    // keeps the current rate.
                    if (start_time_tmparr.length < 2 || start_time_tmparr[0].isEmpty() || start_time_tmparr[1].isEmpty()) {
                        //err time fmt
                    } else {
                        String secondStr = "00";
                        // Seconds are optional and default to "00".
                        if (start_time_tmparr.length > 2 && start_time_tmparr[2] != null && !start_time_tmparr[0].isEmpty()) {
                            secondStr = start_time_tmparr[2];
                        }
                        // nowTime is the order's start time placed on today's date, not the
                        // current time, so the rate follows when the table was opened.
                        long nowTime = timeStrToDate(start_time_tmparr[0] + ":" + start_time_tmparr[1], secondStr);
                        serviceChargeTime curServiceChargeTime = null;

                        Log.i(TAG, "nowTime:" + start_time_tmparr[0] + ":" + start_time_tmparr[1] + ":" + secondStr + "long:" + nowTime);
                        List<serviceChargeTime> mlsServiceChargeTime = dbView.queryServiceChargeTime();
                        for (serviceChargeTime serviceChargeTime : mlsServiceChargeTime) {
                            String fromDayStr = serviceChargeTime.getFrom_day();
                            String toDayStr = serviceChargeTime.getTo_day();
                            int fromDayInt = weekDayStrToInt(fromDayStr);
                            int toDayInt = weekDayStrToInt(toDayStr);

                            // An entry matches when both days are "everyday" or today lies in the
                            // inclusive day range. For example, Monday..Friday is 1..5, so
                            // Saturday (6) is skipped. An unknown day name gives -1 and narrows
                            // the range.
                            if ((fromDayInt == 0 && toDayInt == 0) || (week >= fromDayInt && week <= toDayInt)) {
                                long fromTime = timeStrToDate(serviceChargeTime.getFromTime(), "00");

                                long toTime = timeStrToDate(serviceChargeTime.getToTime(), "00");
                                // Same-day window [from, to), where equal times mean the whole
                                // day. For example, 11:00-15:00 matches an order opened at 14:30
                                // but not one opened at 15:00. The first matching entry wins.
                                if (fromTime <= toTime) {
                                    if ((fromTime <= nowTime && nowTime < toTime) || fromTime == toTime) {
                                        Log.i(TAG, "in service time 1");
                                        curServiceChargeTime = serviceChargeTime;
                                        break;
                                    }
                                } else {
                                    // Overnight window, for example 22:00-02:00. It matches 00:00
                                    // up to but not including 02:00, or 22:00 up to but not
                                    // including 23:59:59.
                                    long time0 = timeStrToDate("00:00", "00");
                                    long time1 = timeStrToDate("23:59", "59");
                                    if ((time0 <= nowTime && nowTime < toTime) || (fromTime <= nowTime && nowTime < time1)) {
                                        Log.i(TAG, "in service time 2");
                                        curServiceChargeTime = serviceChargeTime;
                                        break;
                                    }
                                }

                            }
                        }


                        // With no matching period the rate chosen earlier stays.
                        if (curServiceChargeTime != null) {
                            companyservicecharge = curServiceChargeTime.getService_charge();
                            Log.i(TAG, "new companyservicecharge by time:" + companyservicecharge + ";name:" + curServiceChargeTime.getName()
                                    + ";From：" + curServiceChargeTime.getFromTime() + " To " + curServiceChargeTime.getToTime());
                        }
                    }

                }
            }
        }


        Log.i(TAG, "costType:" + costType + ";takeaway service:" + theGlobalParam.getUiSet().getTakeaway_service());
        // Takeaway with service "N" (checked case-insensitively) always ends with a zero rate,
        // whatever was chosen above.
        if (costType.equals("takeaway") && theGlobalParam.getUiSet().getTakeaway_service().toUpperCase().equals("N")) {
            companyservicecharge = 0;
            Log.i(TAG, "Takeaway Service:" + companyservicecharge);
        }

        if (orderPay != null) {

            // The early return above guarantees orderPay is not null in this block.
            personNumber = orderPay.getPeople_num();
            if (way == 0) {
                shouldDishes = "";
                isSplitShow = false;
                isSplitDishes = false;
            }

            Log.i(TAG, "payway:" + orderPay.getPayway());
            // A null payway is stored as "" so the equals check below cannot fail.
            if(orderPay.getPayway() == null){
                orderPay.setPayway("");
            }
            if (orderPay.getPayway().equals("Separate")) {
                isSplitShow = true;
            }
            Log.i(TAG, "isSplitShow:" + isSplitShow);

            // A percentage of 100 means no discount. The stored discount is used only for
            // percentage discounting; cash coupons keep 100.
            int discount_int = 100;
            if (coupon_type == 1) {
                discount_int = orderPay.getDiscount();
            }
            Log.i(TAG, "discount_int:" + discount_int);
            discount_real = new BigDecimal(discount_int);

            dishTotalPrice = dbView.getOrderDetailTotalPrice(orderId);
            Log.i("PHPDB", "菜品總價：" + dishTotalPrice);
            Log.i("PHPDB", "Tax:" + company.getTax());
            // VAT is taken on the database dish total before discounts and rounded half-up. For
            // example, 85.00 at 10% gives 8.50.
            BigDecimal vat_real = dishTotalPrice.multiply(new BigDecimal(company.getTax())).divide(d100);
            vat_real = vat_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);

            Log.i(TAG, "companyservicecharge10:" + companyservicecharge);
            split_servicecharge = companyservicecharge;
            Log.i(TAG, "split_servicecharge1:" + split_servicecharge);

            // The service charge base comes from its own database total for the current language,
            // which may differ from the dish total used for VAT. For example, a base of 80.00 at
            // 10% gives 8.00.
            BigDecimal dishTotalPrice_service = dbView.getOrderDetailTotalPrice_Service(orderId, lang);
            Log.i(TAG, "dishTotalPrice_service:" + dishTotalPrice_service + ";服务费率：" + companyservicecharge);
            BigDecimal companyservicecharge_real = dishTotalPrice_service.multiply(new BigDecimal(companyservicecharge)).divide(d100);
            BigDecimal pointmoney_real = new BigDecimal(0);
            if (orderPay.getPoint() != 0) {
                pointmoney_real = new BigDecimal(orderPay.getPoint());
            }
            staffName = orderPay.getUser();

            curorderpaystatus = orderPay.getStatus();
            shouldpersonNumber = personNumber;
            Log.i(TAG, "shouldpersonNumber=" + shouldpersonNumber);
            // The old* copies keep the full service charge and VAT before split deductions.
            // loadBillDaTA prints them unless the split is by dishes.
            serviceCharge = companyservicecharge_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
            oldserviceCharge = serviceCharge;
            Log.i(TAG, "serviceCharge=" + serviceCharge);
            vat = vat_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
            oldvat = vat;
            if (orderPay.getTips() == null) {
                orderPay.setTips(new BigDecimal(0));
            }

            // Only orders on a real table (id above zero) subtract earlier split payments. Each
            // split adds its price minus its tips plus the points and coupon it used. For example,
            // 55.00 with 5.00 tips and no points or coupon adds 50.00.
            if (tableId > 0) {
                costLs = dbView.querySelfOrderDetailCombo(orderId);
                totalprice = SetBillPrintString();

                splitTotalPrice = new BigDecimal(0);
                splitTotalService = new BigDecimal(0);
                splitTotalVat = new BigDecimal(0);
                splitAllDishes = "";
                Log.i(TAG, "initbill::" + isSplitShow + ",," + orderId);
                List<OrderSplit> lsos = dbView.queryOrderSplit(orderId);
                if (lsos.size() > 0) {
                    isSplitDishes = true;
                    for (OrderSplit os : lsos) {
                        //已增加支付的,需要从原单中扣除
                        splitTotalPrice = splitTotalPrice.add(os.getM_price().subtract(os.getM_tips()).add(new BigDecimal(os.getPoint())).add(os.getCoupon()));
                        splitTotalService = splitTotalService.add(os.getM_serviceprice());
                        splitTotalVat = splitTotalVat.add(os.getM_vatprice());
                        splitAllDishes += os.getM_dish_idstrs();
                        // Guests already settled in split payments are removed from the count
                        // passed to the split dialog.
                        personNumber -= os.getM_personnum();
                        Log.i(TAG, "queryOrderSplit::" + os.getM_dish_idstrs() + "::" + os.getM_personnum());
                    }
                    splitTotalPrice = ToBD(splitTotalPrice);
                    splitTotalService = ToBD(splitTotalService);
                    splitTotalVat = ToBD(splitTotalVat);

                }
                shouldpersonNumber = personNumber;

                lastPrice = lastPrice.subtract(splitTotalPrice);

                // The displayed service charge and VAT are net of earlier split payments.
                serviceCharge = serviceCharge.subtract(splitTotalService);
                vat = vat.subtract(splitTotalVat);

                Log.i(TAG, "splitTotalService=" + splitTotalService + ",," + serviceCharge);
            }
            else {
                costLs = dbView.querySelfOrderDetailCombo(orderId);
                totalprice = SetBillPrintString();
                Log.i("PHPDB", "totalprice2 is " + totalprice);
            }


            BigDecimal couponmoney_real = new BigDecimal(0);
            // This runs after the service amount has already been computed, so it changes only the
            // rate that checkLast saves with the bill.
            if (orderPay.getServicediscount() != 100 && !costType.equals("takeaway")) {
                companyservicecharge = orderPay.getServicediscount();
            }

            // dish的折扣后的总价
            BigDecimal dishTotalPriceNew = new BigDecimal("0");
            totaldiscount = new BigDecimal(0);
            percentagemoney = new BigDecimal(0);
            // A cash coupon counts as the whole discount and is subtracted from the total below.
            if (coupon_type == 2 && orderPay.getCoupon().compareTo(BigDecimal.ZERO) > 0) {
                couponmoney = orderPay.getCoupon();
                totaldiscount = couponmoney;
                couponmoney_real = couponmoney;
            }

            BigDecimal discount_bigdecimal = new BigDecimal(discount_int);
            OrderDetail orderDetail;
            boolean recalServiceDiscount = false;
            // Per-line discounting. Lines whose DiscountItem is "No" (or null, which becomes "No")
            // get the order's discount rule. Other lines keep their stored price.
            for (int i = 0; i < costLs.size(); i++) {
                orderDetail = costLs.get(i);
                if (orderDetail.getDiscountItem() == null) {
                    orderDetail.setDiscountItem("No");
                }
                Log.i(TAG, "order detail price:" + orderDetail.getPrice() + ";" + orderDetail.getDish_name());
                // 不参与打折的，不计算折扣
                if (orderDetail.getDiscountItem().equals("No")) {
                    Log.i("PHPDB", orderDetail.getDish_name() + "=>參加折扣計算");
                    // Whole-order percentage: the discounted price and the discount amount are
                    // each rounded down to cents. For example, 33.33 at 90% gives 29.99, and the
                    // discount is 3.33. Each line's own discount is reset to 100 in the database.
                    if (orderPay.getDiscount_type().equals("percent")) {
                        Log.i(TAG, "按总折扣计算价格");
                        BigDecimal oDtotalprice = (orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price())
                                .multiply(new BigDecimal(orderDetail.getNumber())));

                        dishTotalPriceNew = dishTotalPriceNew.add(oDtotalprice.multiply(discount_bigdecimal).divide(d100, 2, BigDecimal.ROUND_DOWN));
                        BigDecimal discountPriceItem = oDtotalprice.multiply(new BigDecimal(100 - discount_int)).divide(d100, 2, BigDecimal.ROUND_DOWN);
                        Log.i(TAG, "discountPriceItem:" + discountPriceItem);
                        percentagemoney = percentagemoney.add(discountPriceItem);
                        orderDetail.setDish_discount(100);
                        dbManager.resetOrderDetail_discount(orderDetail);
                        // Allows the service charge to be discounted as well, further below.
                        recalServiceDiscount = true;
                    } else if (orderPay.getDiscount_type().equals("dish")) {

                        Log.i(TAG, "按单品折扣计算价格");
                        BigDecimal oDtotalprice = (orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price())
                                .multiply(new BigDecimal(orderDetail.getNumber())));
                        Log.i(TAG, "dishprice:" + orderDetail.getDish_price() + ";dish discount:" + orderDetail.getDiscountprice() + ";price:" + orderDetail.getPrice());
                        BigDecimal oDtotalPriceByDiscount = oDtotalprice.multiply(new BigDecimal(orderDetail.getDish_discount())).divide(d100, 2, BigDecimal.ROUND_DOWN);
                        if (orderDetail.getDish_discount_real() != null && orderDetail.getDish_discount_real().compareTo(BigDecimal.ZERO) > 0) {
                            oDtotalPriceByDiscount = oDtotalprice.subtract(orderDetail.getDish_discount_real().multiply(new BigDecimal(orderDetail.getNumber())));
                            Log.i(TAG, "getDish_discount_real:" + oDtotalPriceByDiscount + ";discout real:" + orderDetail.getDish_discount_real() + ";number:" + orderDetail.getNumber());
                        }
                        BigDecimal oDdiscountPrice = oDtotalprice.subtract(oDtotalPriceByDiscount);
                        Log.i(TAG, "oDdiscountPrice:" + oDdiscountPrice + ";oDtotalPriceByDiscount:" + oDtotalPriceByDiscount);
                        percentagemoney = percentagemoney.add(oDdiscountPrice);
                        dishTotalPriceNew = dishTotalPriceNew.add(oDtotalPriceByDiscount);
                        Log.i(TAG, "dishTotalPriceNew:" + dishTotalPriceNew);

                    } else {
                        Log.i(TAG, orderDetail.getDish_name() + "=>没有适合的优惠类型，不用參加折扣計算");
                        dishTotalPriceNew = dishTotalPriceNew.add(orderDetail.getPrice());
                        orderDetail.setDish_discount(100);
                        dbManager.resetOrderDetail_discount(orderDetail);
                    }
                } else {
                    Log.i(TAG, orderDetail.getDish_name() + "=>不用參加折扣計算");
                    dishTotalPriceNew = dishTotalPriceNew.add(orderDetail.getPrice());
                }

            }// end for
            Log.i(TAG, "discount_bigdecimal:" + discount_bigdecimal + ";dishTotalPriceNew:" + dishTotalPriceNew);
            // Percentage discounts are rounded, and the per-dish total is saved as the real
            // discount. Cash coupons use the coupon amount.
            if (coupon_type == 1) {
                percentagemoney = ToBD(percentagemoney);
                totaldiscount = percentagemoney;
                if (orderPay.getDiscount_type().equals("dish")) {
                    dbManager.updateOrderPay_discountReal(orderId, percentagemoney);
                }
            } else {
                totaldiscount = couponmoney_real;
            }
            Log.i(TAG, "coupon_type:" + coupon_type + ";totaldiscount:" + totaldiscount);

            Log.i(TAG, "service in discout:" + theGlobalParam.getUiSet().getService_in_discout());
            // When service is part of the discount, the service charge gets the same percentage.
            // For example, 8.00 at 90% gives 7.20, and 0.80 is added to the discount.
            if (theGlobalParam.getUiSet().getService_in_discout() == 1 && recalServiceDiscount && coupon_type == 1) {
                Log.i(TAG, "重新計算服務費折扣:" + companyservicecharge_real + ";discount_int:" + discount_int);
                BigDecimal oldServiceReal = companyservicecharge_real;
                companyservicecharge_real = companyservicecharge_real.multiply(new BigDecimal(discount_int))
                        .divide(d100, priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
                percentagemoney = percentagemoney.add(oldServiceReal.subtract(companyservicecharge_real));
                percentagemoney = ToBD(percentagemoney);
                totaldiscount = percentagemoney;

                Log.i(TAG, "companyservicecharge_real 2=>" + companyservicecharge_real + ";oldServiceReal:" + oldServiceReal + ";percentagemoney:" + percentagemoney);
            }

            Log.i("PHPDB", "totaldiscount:" + totaldiscount + ";couponmoney_real:" + couponmoney_real);
            // The discount row is shown only for a positive discount; otherwise it is reset to "0"
            // and hidden.
            if (totaldiscount.compareTo(BigDecimal.ZERO) > 0) {
                couponTv.setText("" + totaldiscount);
                couponTv.setVisibility(View.VISIBLE);
                couponTxt.setVisibility(View.VISIBLE);
            } else {
                couponTv.setText("0");
                couponTv.setVisibility(View.GONE);
                couponTxt.setVisibility(View.GONE);
            }
            if (orderPay.getPoint() != 0) {
                pointmoney = new BigDecimal(orderPay.getPoint());
                pointTv.setText("" + pointmoney);
                pointTv.setVisibility(View.VISIBLE);
                pointTxt.setVisibility(View.VISIBLE);
            } else {
                pointTv.setVisibility(View.GONE);
                pointTxt.setVisibility(View.GONE);
            }

            // Amount due = discounted dishes + service + VAT + tips - points - coupon. For
            // example, 90 + 8 + 8.50 + 2 - 5 - 0 gives 103.50. lastPrice_total leaves out points
            // and coupon and is the base given to the coupon dialog.
            BigDecimal lastPrice_real = dishTotalPriceNew.add(companyservicecharge_real).add(vat_real)
                    .add(orderPay.getTips()).subtract(pointmoney_real).subtract(couponmoney_real);

            lastPrice_total = dishTotalPriceNew.add(companyservicecharge_real).add(vat_real).add(orderPay.getTips());
            Log.i("PHPDB", "dishTotalPriceNew:" + dishTotalPriceNew + ";companyservicecharge_real:" + companyservicecharge_real + ";vat_real:" + vat_real + ";tips:" + orderPay.getTips() + ";pointmoney_real:" + pointmoney_real + ";couponmoney_real:" + couponmoney_real + ";Total:" + lastPrice_real);
            lastPrice = lastPrice_real.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
            // A coupon larger than the bill is cut down to fit and saved, and the amount due
            // becomes 0. For example, a 10.00 coupon on a bill 3.00 below zero is stored as 7.00.
            if (lastPrice.compareTo(BigDecimal.ZERO) < 0) {
                couponmoney = lastPrice.add(couponmoney);
                dbManager.updateOrderPay_coupon(orderId, couponmoney);
                lastPrice = new BigDecimal(0);
                couponTv.setText("" + couponmoney.add(percentagemoney).setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP));
            }
            // Snapshot of the full amount due, printed on the bill unless the split is by dishes.
            oldlastPrice = lastPrice;

            Log.i("PHPDB", "oldlastPrice is " + oldlastPrice);

            Log.i(TAG, "------lastPrice1-----" + orderPay.getDiscount_value() + ",getTotal_price:" + orderPay.getTotal_price());

            Log.i("PHPDB", "totalprice3 is " + totalprice);

            Log.i("PHPDB", "lastPrice is " + lastPrice);
            totalPriceRightTv.setText(dollarSign + " " + lastPrice);
            tipTv.setText("" + ToBD(orderPay.getTips()));
            servieceChargeTv.setText("" + serviceCharge);
            vatTv.setText("" + vat);
            person_numberTv.setText("" + orderPay.getPeople_num());
            Log.i(TAG, "============================================" + serviceCharge + "," + vat + "," + lastPrice + ",person num is " + orderPay.getPeople_num());
            // 初始化顯示屏信息
            Log.i("PHPDB", "發送到顯示設備:009");
            // Up to three attempts to update the customer display. The server reference is fetched
            // again after each miss.
            for (int i = 0; i < 3; i++) {
                Log.i("PHPDB", "try times:" + i);
                if (_soServer != null) {
                    _soServer.sendOrderToDisplay(Ja, tableId, serviceCharge, vat, orderPay.getDiscount(),
                            orderPay.getTips(), lastPrice, dollarSign, orderId);
                    break;
                } else {
                    Log.i("PHPDB", "重新啟動socket server:009");
                    _soServer = theGlobalParam.getServer();
                }
            }
        }
        else {
            personNumber = 0;
        }


    }// end initBill

    private void getSplitOrderPrice() {
        Log.i(TAG, "getSplitOrderPrice");
        // service charge
        serviceCharge = dishTotalPrice.multiply(new BigDecimal(companyservicecharge)).divide(d100).setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
        Log.i(TAG, "serviceCharge:" + serviceCharge);
        // VAT
        Company company = theGlobalParam.getMycompany();
        BigDecimal vat_real = new BigDecimal(0);
        vat = dishTotalPrice.multiply(new BigDecimal(company.getTax())).divide(d100).setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
        Log.i(TAG, "vat:" + vat);

    }


    /**
     * Every click resets the idle counter. Clicks are ignored while an email is being sent, while
     * a print is running, or when repeated too fast.
     */
    @Override
    public void onClick(View v) {

        theGlobalParam.setLazycount(0);
        if (theGlobalParam.isEmailSending()) {
            return;
        }
        if (theGlobalParam.getIsPrint()) {
            return;
        }

        // 防止快速点击
        if (UtilHelper.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            // Cancel leaves checkout: the simple tips are cleared, the order view returns, other
            // devices get the ready-bill message with code 3, and the customer display is blanked.
            case R.id.account_cancle:
                Log.i(TAG, "onClick:account_cancle");
                theGlobalParam.setIsAccounting(false);
                dbManager.updateOrderPay_simpletips(orderId, new BigDecimal(0));
                changeViewToOr();
                if (mqttClientUtil != null) {
                    mqttClientUtil.sendReadyBill("", tableId, orderId, 3, false, theGlobalParam.getLocalIP());
                }

                Log.i("PHPDB", "取消訂單發送通知給display:010");
                for (int i = 0; i < 3; i++) {
                    Log.i("PHPDB", "try times:" + i);
                    if (_soServer != null) {
                        _soServer.sendOrderToDisplayEmpty();
                        break;
                    } else {
                        Log.i("PHPDB", "重新啟動socket server:010");
                        _soServer = theGlobalParam.getServer();
                    }
                }
                break;
            case R.id.splitbtn:
                Log.i(TAG, "onClick:splitbtn");
                // Splitting needs at least 1 of whole currency due, because intValue truncates, so
                // 0.50 due is also blocked.
                if (lastPrice.intValue() <= 0) {
                    return;
                }
                // Points already applied are cleared first and the bill is rebuilt. The user must
                // press split again to open the dialog.
                if (pointmoney.intValue() > 0) {
                    pointmoney = new BigDecimal(0);
                    point = 0;
                    dbManager.updateOrderPay_point(orderId, 0);
                    initBill(0);
                    return;
                }
                initBill(0);
                Log.i(TAG, "companyservicecharge on splitbtn click:" + companyservicecharge);
                Log.i(TAG, "split_servicecharge2:" + split_servicecharge);
                SplitDialog sdialog = new SplitDialog(this.getActivity(), coupon_type, this.discount_real, split_servicecharge, orderId, R.style.MyDialog);
                sdialog.show();
                Log.i(TAG, "SetOrderId::" + lastPrice + "<" + serviceCharge + "<" + vat + "<" + splitAllDishes + "<" + personNumber);
                // The tip is taken from the displayed text and subtracted, so the split dialog
                // works on the amount without tips; resetPrice adds the tips back.
                String tipstr = tipTv.getText().toString();
                BigDecimal tips = (tipstr == null || tipstr.length() == 0) ? new BigDecimal(0) : new BigDecimal(tipstr);
                sdialog.SetOrderId(this.orderId, tableId, costType, this.groupNo, lastPrice.subtract(tips), serviceCharge, vat,
                        this.splitAllDishes, this.personNumber, this.curorderpaystatus);
                break;
            case R.id.f_feebtn:
                Log.i(TAG, "onClick:f_feebtn");
                // Tips, service and coupon changes are blocked during a split so that shares
                // already paid stay valid.
                if (isSplitShow || isSplitDishes) {
                    return;
                }
                TipsDialog tipsdialog = new TipsDialog(getActivity(), R.style.MyDialog);
                tipsdialog.show();
                break;
            case R.id.split_pay_record_btn:
            {
                Log.i(TAG, "onClick:split_pay_record_btn");


                Log.i(TAG, "顯示分開付款記錄");
                SplitRecordDialog splitRecordDialog = new SplitRecordDialog(orderId, getActivity(), R.style.MyDialog);
                splitRecordDialog.show();

            }
            break;

            case R.id.checklastbtn:
            {
                Log.i(TAG, "onClick:checklastbtn");

                // Split checkout: the amount to collect is the amount due minus what the split
                // orders have already paid. A blank, invalid or non-positive amount received
                // becomes exactly that remainder, so change is 0. For example, 60.00 remaining
                // with 100 entered gives 40.00 change.
                if ((isSplitShow || isSplitDishes)) {

                    new BigDecimal(0);
                    BigDecimal paid_price = dbView.getSplitOrderTotalPrice(orderId);
                    BigDecimal pay_price = lastPrice.subtract(paid_price);
                    gathering = new BigDecimal(0);
                    try {
                        gathering = new BigDecimal(gatheringEt.getText().toString());
                    } catch (Exception e2) {
                        gathering = pay_price;
                    }
                    Log.i(TAG, "gathering1:" + gathering);
                    // compareTo(...) < 1 means zero or negative.
                    if (gathering.compareTo(BigDecimal.ZERO) < 1) {
                        gathering = pay_price;
                    }
                    Log.i(TAG, "gathering2:" + gathering);
                    BigDecimal changePrice = gathering.subtract(pay_price);

                    Log.i(TAG, "paid_price:" + paid_price + ";pay_price:" + pay_price + ";changePrice:" + changePrice);

                    // A split by amount charges the remainder directly. Otherwise every dish line
                    // not yet split is priced as this share.
                    if (splitway == 1) {
                        splitBill(paymentType, payType, pay_price, splitway, changePrice);
                    } else {

                        List<OrderDetail> splitOrderDetails = new ArrayList<OrderDetail>();
                        BigDecimal split_dishTotalPrice = new BigDecimal(0);
                        BigDecimal discountTotalPrice = new BigDecimal(0);
                        BigDecimal vatTotalPrice = new BigDecimal(0);
                        BigDecimal tipTotalPrice = new BigDecimal(0);
                        BigDecimal vatRate = new BigDecimal(0);
                        BigDecimal split_lastPrice = new BigDecimal(0);
                        // The dish lines are reloaded from the database so lines narrowed earlier
                        // by resetPrice come back before the unsplit ones are chosen.
                        costLs = dbView.querySelfOrderDetailCombo(orderId);
                        if (costLs != null && costLs.size() > 0) {
                            for (OrderDetail orderDetail : costLs) {
                                if (orderDetail.getIs_split() == 0) {
                                    splitOrderDetails.add(orderDetail);
                                    Log.i(TAG, "DiscountItem:" + orderDetail.getDiscountItem());

                                    if (orderDetail.getDiscountItem() == null || orderDetail.getDiscountItem().equals("No")) {
                                        Log.i("PHPDB", orderDetail.getDish_name() + "=>參加折扣計算");
                                        if (coupon_type == 1) {
                                            // A whole-order percentage of 0 to 99 is applied to
                                            // each line and also stored as that line's discount. A
                                            // value of 100 or more uses each line's own percentage
                                            // instead.
                                            if (discount_real.intValue() >= 0 && discount_real.intValue() < 100) {
                                                Log.i(TAG, "按总折扣计算价格");
                                                BigDecimal oDtotalprice = (orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price())
                                                        .multiply(new BigDecimal(orderDetail.getNumber())));

                                                split_dishTotalPrice = split_dishTotalPrice.add(oDtotalprice.multiply(discount_real).divide(d100, 2, BigDecimal.ROUND_DOWN));
                                                Log.i(TAG, "oDtotalprice:" + oDtotalprice + ";split_dishTotalPrice2:" + split_dishTotalPrice + ";discount_real:" + discount_real);
                                                discountTotalPrice = discountTotalPrice.add(oDtotalprice.multiply(new BigDecimal(100 - discount_real.intValue())).divide(d100, 2, BigDecimal.ROUND_DOWN));
                                                //修改折扣
                                                orderDetail.setDish_discount(discount_real.intValue());
                                                dbManager.updateOrderDetail_discount(orderDetail.getNum(), discount_real.intValue());
                                            } else {
                                                Log.i(TAG, "按单品折扣计算价格");
                                                BigDecimal oDtotalprice = (orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price())
                                                        .multiply(new BigDecimal(orderDetail.getNumber())));
                                                Log.i(TAG, "dishprice:" + orderDetail.getDish_price() + ";dish discount:" + orderDetail.getDiscountprice() + ";price:" + orderDetail.getPrice());
                                                BigDecimal oDtotalPriceByDiscount = oDtotalprice.multiply(new BigDecimal(orderDetail.getDish_discount())).divide(d100, 2, BigDecimal.ROUND_DOWN);
                                                BigDecimal oDdiscountPrice = oDtotalprice.subtract(oDtotalPriceByDiscount);
                                                Log.i(TAG, "oDdiscountPrice:" + oDdiscountPrice + ";oDtotalPriceByDiscount:" + oDtotalPriceByDiscount);
                                                discountTotalPrice = discountTotalPrice.add(oDdiscountPrice);
                                                split_dishTotalPrice = split_dishTotalPrice.add(oDtotalPriceByDiscount);
                                                Log.i(TAG, "split_dishTotalPrice2:" + split_dishTotalPrice);
                                            } // end else coupon type

                                        } else {
                                            // With a cash coupon the line is taken at full price.
                                            BigDecimal dishPrice = (orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price())
                                                    .multiply(new BigDecimal(orderDetail.getNumber())));
                                            split_dishTotalPrice = split_dishTotalPrice.add(dishPrice);
                                        }
                                    } else {
                                        Log.i("PHPDB", orderDetail.getDish_name() + "=>不用參加折扣計算");
                                        BigDecimal dishPrice = (orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price())
                                                .multiply(new BigDecimal(orderDetail.getNumber())));
                                        split_dishTotalPrice = split_dishTotalPrice.add(dishPrice);
                                        Log.i(TAG, "split_dishTotalPrice2:" + split_dishTotalPrice + ";Single dishPrice:" + dishPrice);
                                    }
                                }
                            }
                        }
                        // service charge:dish total price * service rate
                        BigDecimal split_serviceTotalPrice = split_dishTotalPrice.multiply(new BigDecimal(split_servicecharge)).divide(d100).setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
                        Log.i(TAG, "split_serviceTotalPrice2:" + split_serviceTotalPrice);
                        // VAT
                        Company company = theGlobalParam.getMycompany();
                        BigDecimal vat_real = new BigDecimal(0);
                        vatTotalPrice = split_dishTotalPrice.multiply(new BigDecimal(company.getTax())).divide(d100).setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
                        Log.i(TAG, "vatTotalPrice2:" + vatTotalPrice);
                        //total:折扣后的菜品总额+服务费+vat+tips
                        BigDecimal split_total_price = split_dishTotalPrice.add(split_serviceTotalPrice).add(vatTotalPrice).add(tipTotalPrice);
                        Log.i(TAG, "split_dishTotalPrice2:" + split_dishTotalPrice
                                + ";split_serviceTotalPrice2:" + split_serviceTotalPrice
                                + ";vatTotalPrice2:" + vatTotalPrice
                                + ";tipTotalPrice2:" + tipTotalPrice
                                + ";discountTotalPrice2:" + discountTotalPrice
                                + ";split_total_price2:" + split_total_price);

                        // The amount charged is still the whole remainder (pay_price); the share
                        // figures go along with the paid dish lines.
                        splitBill2(paymentType, payType, pay_price, split_dishTotalPrice, split_serviceTotalPrice, vatTotalPrice,
                                tipTotalPrice, discountTotalPrice, split_total_price, splitOrderDetails, changePrice);
                    }


                } else {
                    // Non-split checkout rebuilds the bill first so the checks below use a current
                    // lastPrice.
                    Log.i(TAG, "重新計算價格");
                    initBill(0);
                    // Simplified billing settles directly from here, except in quick mode, which
                    // uses the full path.
                    if (theGlobalParam.getUiSet().getSimplify_billing() == 1 && !theGlobalParam.isIsquickway()) {
                        Log.i(TAG, "Simplify Billing.");
                        if (payType != 1) {
                            // A blank amount is filled with the exact amount due. Setting the text
                            // fires the watcher, which shows zero change.
                            if (gatheringEt.getText().toString().trim().equals("")) {
                                gathering = lastPrice;
                                gatheringEt.setText("" + lastPrice);
                                Log.i(TAG, "gathering:" + gathering);
                            }
                            // Too little cash stops checkout with a toast; nothing is recorded.
                            if (gathering.compareTo(lastPrice) < 0) {
                                Toast toast = Toast.makeText(getActivity(), getString(R.string.toast_accountFragment_changeGathering), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                                toast.show();
                                return;
                            }
                        } else {
                            // Non-cash payments are taken as exact, with no change.
                            gathering = lastPrice;
                            oddChange = new BigDecimal(0);
                        }
                        String oddChangeStr = getString(R.string.odd_change2) + oddChangeTv.getText().toString();
                        // The dialog cannot be cancelled and is shown before the printer check, so
                        // it stays up even when the printer message returns early.
                        SimplyBillDialog simplyBillDialog = new SimplyBillDialog(getActivity(), R.style.MyDialog, oddChangeStr);
                        simplyBillDialog.setCanceledOnTouchOutside(false);
                        simplyBillDialog.setCancelable(false);
                        simplyBillDialog.show();
                        Log.i(TAG, "oddChangeStr:" + oddChangeStr);
                        if (theGlobalParam.getMainPrinter() == null || theGlobalParam.getMainPrinter().getPrinter_ip() == null) {
                            Toast toast = Toast.makeText(getActivity(), getString(R.string.toast_pleaseSetPrint), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                            toast.show();
                            return;
                        }
                        // cash
                        if (payType != 1) {
                            Log.i(TAG, "open cash box");
                            boolean isOpenCashDrawer = OpenCashDrawer(portname, "");
                            if (!isOpenCashDrawer) {
                                Toast.makeText(getActivity(), "Failed to open the cash", Toast.LENGTH_LONG).show();
                            }
                            Log.i(TAG, "send to display");
                        }
                        BigDecimal oddChangeVal = new BigDecimal(0);
                        // Change is read back from the text the watcher wrote, so it matches what
                        // the cashier sees.
                        if (!oddChangeTv.getText().toString().isEmpty()) {
                            oddChangeVal = new BigDecimal(oddChangeTv.getText().toString());
                        }
                        Log.i(TAG, "Change money:" + oddChangeVal);
                        // 發送到顯示屏
                        for (int i = 0; i < 3; i++) {
                            Log.i("PHPDB", "code:019,try times:" + i);
                            ZenneRiaServer server = theGlobalParam.getServer();
                            if (server != null) {
                                server.sendChangeToDisplay(gathering, oddChangeVal, 0, 1, "");
                                break;
                            } else {
                                Log.i("PHPDB", "重新啟動socket server:019");
                            }
                        }
                        if (theGlobalParam.isIsquickway()) {
                            // queue number for quick orders, wraps back to 1
                            int foodcode = DataUtil.getSettingIntValueByKey(me, "quick_foodcode") + 1;
                            if (foodcode <= 0) {
                                foodcode = 1;
                            }
                            if (foodcode == 999) {
                                foodcode = 1;
                            }
                            String foodcode_str;
                            if (foodcode < 10) {
                                foodcode_str = "00" + foodcode;
                            } else if (foodcode < 100) {
                                foodcode_str = "0" + foodcode;
                            } else {
                                foodcode_str = "" + foodcode;
                            }
                            theGlobalParam.setFoodcode(foodcode_str);
                            Log.i(TAG, "生成排队号：" + foodcode_str);
                            DataUtil.setSettingIntValueByKey(me, "quick_foodcode", foodcode);
                            String staffid = "";
                            ((OrderFragmentActivity) getActivity()).choosePrintcontent(0, staffid);
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Bill(2) prints with the payment section and closes the order through
                        // checkLast.
                        Bill(2, recieveEmailStr);
                        break;
                    }
                    Log.i(TAG, "Fully Billing.");
                    // Full billing by card opens the print dialog for the exact amount due.
                    if (payType == 1) {
                        gathering = lastPrice;
                        oddChange = new BigDecimal(0);
                        theGlobalParam.setPaymentType(paymentType);
                        PrintBillDialog printBillDialog = new PrintBillDialog(getActivity(), R.style.MyDialog, lastPrice);
                        printBillDialog.show();

                        return;

                    }

                    if (gatheringEt.getText().toString().trim().equals("")) {
                        gathering = lastPrice;
                        gatheringEt.setText("" + lastPrice);
                        Log.i(TAG, "gathering:" + gathering);
                    } else {
                        // Input that is not a number leaves gathering at 0, which the check below
                        // rejects.
                        gathering = new BigDecimal(0);
                        try {
                            gathering = new BigDecimal(gatheringEt.getText().toString());
                        } catch (Exception e2) {
                        }
                        Log.i(TAG, "checklastbtn::" + (splitway == 1) + ",,," + gathering + ",,," + lastPrice);
                    }
                    // Enough cash opens the cash dialog with the amount received and the change
                    // shown on screen.
                    if (gathering.compareTo(lastPrice) >= 0) {
                        OpenCashDialog openCashDialog = new OpenCashDialog(getActivity(), R.style.MyDialog);
                        openCashDialog.show();
                        openCashDialog.SetChange(getResources().getString(R.string.change_money) + oddChangeTv.getText().toString());
                        openCashDialog.SetGathering(gathering);
                        BigDecimal oddChangeVal = new BigDecimal(0);
                        if (!oddChangeTv.getText().toString().isEmpty()) {
                            oddChangeVal = new BigDecimal(oddChangeTv.getText().toString());
                        }

                        openCashDialog.SetChangeVal(oddChangeVal);
                        Log.i(TAG, "Change money:" + oddChangeVal);

                    } else {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.toast_accountFragment_changeGathering), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    }
                }

            }
            break;

            // Prints an interim bill without the payment section and with addition and memo lines.
            // The bill is rebuilt first, and a missing printer, address or type only shows a
            // warning.
            case R.id.printbillbtn:
                Log.i(TAG, "onClick:printbillbtn");

                Log.i(TAG, "重新計算價格");
                initBill(0);
                if (mainPrinter == null) {
                    Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.toast_pleaseSetPrint), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                } else {
                    if (mainPrinter.getPrinter_ip() == null || mainPrinter.getPrinter_type() == null) {
                        Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.toast_pleaseSetPrint), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    } else {
                        PrintBill(0, 1);
                    }
                }

                break;
            case R.id.memberbtn:
                Log.i(TAG, "onClick:memberbtn");
                Log.i(TAG, "輸出當前的訂單ID：" + orderId);
                MemberSelectActionDialog mDialog = new MemberSelectActionDialog(getActivity(), R.style.MyDialog, orderId);
                mDialog.show();
                break;
            // Changing service charge needs the manager password dialog (mode 6) and is blocked
            // during splits.
            case R.id.serverbtn:
                Log.i(TAG, "onClick:serverbtn");
                if (isSplitShow || isSplitDishes) {
                    return;
                }
                ManagerPassDialog mpDlg = new ManagerPassDialog(getActivity(), R.style.MyDialog, 6);
                mpDlg.show();
                break;
            // The coupon dialog receives the total before points and coupon as its base.
            case R.id.quanbtn:
                Log.i(TAG, "onClick:quanbtn");
                if (isSplitShow || isSplitDishes) {
                    return;
                }
                CouponDialog cdig = new CouponDialog(this.orderId, this.getActivity(), R.style.MyDialog);
                cdig.setTotalPrice(lastPrice_total);
                cdig.show();
                break;

            default:
                Log.i(TAG, "onClick:default");
                break;
        }

    }

    // 打开钱箱
    public boolean OpenCashDrawer(String portName, String portSettings) {
        if( mainPrinter.getMode() == 1) {
            theGlobalParam.sendOpenCashDrawerMessage("", mainPrinter.getPrinter_id(), 1);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Puts the order fragment back in the right pane. commitAllowingStateLoss lets this run even
     * after the activity has saved its state. The accounting flag is left to the caller.
     */
    private void changeViewToOr() {
        theofactivity.setSplitShow(false);
        OrderFragment flFragrigft = new OrderFragment();
        flFragrigft.SetOrderId(this.orderId, this.tableId);
        flFragrigft.setArguments(getActivity().getIntent()
                .getExtras());
        FragmentTransaction fragtran = getActivity()
                .getSupportFragmentManager().beginTransaction();
        fragtran.replace(R.id.order_right_layout, flFragrigft);
        fragtran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragtran.commitAllowingStateLoss();

    }

    /**
     * Same as changeViewToOr, but it also clears the global accounting flag.
     */
    public void changeViewToOr2() {
        theGlobalParam.setIsAccounting(false);
        theofactivity.setSplitShow(false);
        OrderFragment flFragrigft = new OrderFragment();
        flFragrigft.SetOrderId(this.orderId, this.tableId);
        flFragrigft.setArguments(getActivity().getIntent()
                .getExtras());
        FragmentTransaction fragtran = getActivity()
                .getSupportFragmentManager().beginTransaction();
        fragtran.replace(R.id.order_right_layout, flFragrigft);
        fragtran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragtran.commitAllowingStateLoss();

    }

    private String getPortSettingsOption(String portName) {
        String portSettings = "";

        if (portName
                .toUpperCase(Locale.getDefault()).startsWith("TCP:")) {
            portSettings += getTCPPortSettings();
        } else if (portName.toUpperCase(Locale.getDefault())
                .startsWith("BT:")) {
            portSettings += getBluetoothCommunicationType();
        }

        return portSettings;
    }

    private String getTCPPortSettings() {
        String settings = "";

        return settings;
    }

    private String getBluetoothCommunicationType() {
        String settings = "";

        return settings;
    }

    /**
     * @param t 1 adds the payment part to the bill
     */
    private void loadBillDaTA(int t, int way) {
        Jo = new JsonObject();
        String textToOD = way == 0 ? textTOOrderDetail : textTOOrderDetail2;
        BigDecimal tmpvat = new BigDecimal(0);
        BigDecimal tmpserviceCharge = new BigDecimal(0);
        BigDecimal tmplastPrice = new BigDecimal(0);
        BigDecimal spliteLastPrice = new BigDecimal(0);
        BigDecimal cash = new BigDecimal(0);
        BigDecimal change = new BigDecimal(0);
        BigDecimal changeVal = new BigDecimal(0);
        BigDecimal tips = new BigDecimal(0);

        // The tip is read from its text view, so it must hold a number or be empty; empty means 0.
        String tipstr = tipTv.getText().toString();
        if (tipstr == null || tipstr.length() == 0) {
            tips = new BigDecimal(0);
        } else {
            tips = new BigDecimal(tipstr);
        }
        if (splitway == 2) {
            tmplastPrice = lastPrice;
            tmpserviceCharge = serviceCharge;
            spliteLastPrice = this.split_lastprice;
            tmpvat = vat;
        } else {
            spliteLastPrice = this.split_lastprice;
            tmplastPrice = oldlastPrice;
            tmpserviceCharge = oldserviceCharge;
            tmpvat = oldvat;
        }
        Log.i(TAG, "loadBillDaTA::" + textToOD);
        Calendar c = Calendar.getInstance();

        y = c.get(Calendar.YEAR);
        m = c.get(Calendar.MONTH);
        d = c.get(Calendar.DATE);

        h = c.get(Calendar.HOUR_OF_DAY);
        // 得到分钟
        mi = c.get(Calendar.MINUTE);
        // 得到秒
        s = c.get(Calendar.SECOND);

        String abnStr = company.getAbn();

        Jo.addProperty("abn", abnStr);
        // The ABN line is added to the payment section only when the company has an ABN.
        if ((abnStr.isEmpty() || abnStr.length() == 0)) {
            abnStr = "";
        } else {
            abnStr = "\nABN" + UtilHelper.genSpaceChar("ABN ") + abnStr;
        }
        ls = new ArrayList<String>();

        // Room orders use the table name. Others use the takeaway label plus the id. A missing
        // name with an id below -9999 is treated as takeaway, which also switches costType so the
        // takeaway details below are printed.
        String tablename = "";
        if (costType.equals("room")) {
            tablename = theGlobalParam.getTableNameByTableId(tableId);
        } else {
            tablename = getActivity().getString(R.string.billtitle_takeaway) + tableId;
        }
        if (tablename == null && tableId < -9999) {
            Log.i("PHPDB", "外賣的訂單A");
            costType = "takeaway";
            tablename = getActivity().getString(R.string.billtitle_takeaway);
        }
        Log.i(TAG, "loadBillDaTA:::" + costType + ",tableid=" + tableId + ",tablename=" + tablename);

        String neworderid = orderPay.getOrder_id();
        Jo.addProperty("orderid", neworderid);

        String paytypeStr = "";
        if (payType == 0) {
            paytypeStr = getString(R.string.ready_money);
        } else {
            paytypeStr = paymentType;
        }
        Jo.addProperty("payway", paytypeStr);

        String personnumber = "" + this.orderPay.getPeople_num();
        Jo.addProperty("personnumber", personnumber);

        // Header date and time are written without zero padding. getEmptyChar gets the left text
        // and 28 to fill the space before the time and guest columns.
        String dateStr = getString(R.string.bill_date)
                + (m + 1) + "/" + d + "/" + y
                + UtilHelper.getEmptyChar(getString(R.string.bill_date)
                + (m + 1) + "/" + d + "/" + y, 28, " ")
                + getString(R.string.bill_time) + h + ":" + mi + ":" + s
                + "\r\n" + getString(R.string.bill_orderid) + neworderid
                + UtilHelper.getEmptyChar(getString(R.string.bill_orderid) + neworderid, 28, " ")
                + getString(R.string.person_number) + personnumber
                + " \r\n" + "-------------------------------------------";

        String companyname = company.getName();
        Jo.addProperty("company", companyname);

        String billtable = getString(theGlobalParam.isIsquickway() ? R.string.getfood_code : R.string.bill_table);
        String foodtype = getString(theGlobalParam.isIsquickway() ? R.string.getfood_type : R.string.bill_staff);
        // In quick mode the table slot shows the pickup code and the staff slot shows the food
        // type.
        if (theGlobalParam.isIsquickway()) {
            tablename = theGlobalParam.getFoodcode();
            staffName = theGlobalParam.getFoodtype();
        }

        Jo.addProperty("isquick", theGlobalParam.isIsquickway());
        Jo.addProperty("tablename", tablename);
        staffName = staffName == null ? "" : staffName;
        Jo.addProperty("staff", staffName);
        Jo.addProperty("printway", t);
        String partofbottom1 = "";
        // The company name is centred on a 42-column line. For example, a name of length 10 gets
        // 16 leading spaces.
        int n = (42 - UtilHelper.length(companyname)) / 2;
        int n1 = 29 - 1;
        bill_title = UtilHelper.getEmptyChar("", n, " ") + companyname + "\r\n";
        // Quick mode with queue setting 2 leaves the table line out of the title.
        if (theGlobalParam.isIsquickway() && theGlobalParam.getUiSet().getQueue() == 2) {
            bill_title += "";
        } else {
            bill_title += (billtable + tablename + UtilHelper.getEmptyChar(billtable + tablename, n1, " "));
        }
        bill_title += foodtype + staffName + "\r\n" + dateStr;

        bill_body = textToOD;

        Jo.addProperty("gathing", dollarSign + gathering);
        Jo.addProperty("change", dollarSign + oddChange);
        // t == 1 adds payment method, amount received, change and ABN.
        if (t == 1) {
            partofbottom1 = getString(R.string.mode_of_payment2) + UtilHelper.genSpaceChar(getString(R.string.mode_of_payment2)) + paytypeStr + "\r\n"
                    + getString(R.string.gathering2) + UtilHelper.genSpaceChar(getString(R.string.gathering2)) + dollarSign + gathering + "\r\n"
                    + getString(R.string.odd_change2) + UtilHelper.genSpaceChar(getString(R.string.odd_change2)) + dollarSign + oddChange
                    + abnStr + "\t\t\t\n";
        }

        String vatprintstr = getString(R.string.bill_vateur)
                + UtilHelper.genSpaceChar(getString(R.string.bill_vateur)) + dollarSign + tmpvat + "\r\n";
        // The printtax and servicecharge settings at 0 hide the VAT and service rows.
        if (theGlobalParam.getUiSet().getPrinttax() == 0) {
            vatprintstr = "";
        }

        String servicechargestr = getString(R.string.bill_servicecharge)
                + UtilHelper.genSpaceChar(getString(R.string.bill_servicecharge)) + dollarSign + tmpserviceCharge + "\r\n";
        int showservice = theGlobalParam.getUiSet().getServicecharge();
        if (showservice == 0) {
            servicechargestr = "";
        }

        BigDecimal tmpdiscountprice = new BigDecimal(0);
        int discount_int = 0;
        // A percentage discount prints its amount and stored percentage. A cash coupon is turned
        // into a percentage of totalprice, rounded to 2 places half-even, then multiplied by 100.
        // For example, 10.00 off 80.00 gives 0.125, which becomes 0.12 and then 12. totalprice
        // must not be zero, since BigDecimal.divide throws on a zero divisor.
        if (coupon_type == 1) {
            tmpdiscountprice = percentagemoney;
            discount_int = orderPay.getDiscount();
        }
        if (coupon_type == 2) {
            tmpdiscountprice = couponmoney.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
            BigDecimal discount_int_b = couponmoney.divide(totalprice, 2, BigDecimal.ROUND_HALF_EVEN).multiply(new BigDecimal(100)).setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
            discount_int = discount_int_b.intValue();
        }

        Jo.addProperty("tax", dollarSign + tmpvat);
        Jo.addProperty("totalprice", dollarSign + totalprice);
        Jo.addProperty("showservice", showservice);
        Jo.addProperty("servicecharge", dollarSign + tmpserviceCharge);
        Jo.addProperty("discount", dollarSign + tmpdiscountprice);
        String coupon_name = "";
        // With no discount the stored coupon name is cleared in the database. The name printed
        // below still comes from the orderPay already in memory.
        if(discount_int == 100){
            dbManager.updateOrderPay_couponname(orderId, "");
        }
        if (orderPay.getCoupon_name() != null && !orderPay.getCoupon_name().isEmpty()) {
            coupon_name = orderPay.getCoupon_name();
        }
        Log.i(TAG, "coupon_name:" + coupon_name);
        Jo.addProperty("coupon_name", coupon_name);
        // Printed as the discount taken. For example, a stored 90 prints "10".
        Jo.addProperty("intdiscount", (100 - discount_int) + "");
        if (theGlobalParam.getUiSet().getPrint_tips() == 1) {
            Jo.addProperty("tips", dollarSign + tipstr);
        } else {
            Jo.addProperty("tips", "");
        }
        // The discount title always uses the stored percentage, even when a cash coupon applies.
        String discounttitle = getString(R.string.bill_discount) + "（" + UtilHelper.ConvertQuan(100 - orderPay.getDiscount() + "") + "％）";
        bill_bottom = getString(R.string.bill_totalcurrency) + UtilHelper.genSpaceChar(getString(R.string.bill_totalcurrency)) + dollarSign + totalprice + "\r\n" + vatprintstr + servicechargestr
                + discounttitle + UtilHelper.genSpaceChar(discounttitle) + dollarSign + tmpdiscountprice + "\r\n"
                + getString(R.string.bill_tips) + UtilHelper.genSpaceChar(getString(R.string.bill_tips)) + dollarSign + tipstr + "\n\n";
        Log.i("PHPDB", "bill_bottom:" + bill_bottom);
        bill_bottom1 = getString(R.string.bill_totalcurrency2) + UtilHelper.getEmptyChar(getString(R.string.bill_totalcurrency2), 24, " ")
                + dollarSign + tmplastPrice;
        Jo.addProperty("total", dollarSign + tmplastPrice);

        bill_bottom2 = "\n\n";
        // Split bills carry the split type and the amount of this payment; other bills send 0 and
        // "".
        if (isSplitShow) {
            Jo.addProperty("splitway", splitway);
            Jo.addProperty("splittotal", dollarSign + spliteLastPrice);
        } else {
            Jo.addProperty("splitway", 0);
            Jo.addProperty("splittotal", "");
        }
        // A split by amount starts the footer with the split amount line in place of the blank
        // lines.
        if (splitway == 1) {
            bill_bottom2 = getString(R.string.bill_totalsplitecurrency) + UtilHelper.getEmptyChar(getString(R.string.bill_totalsplitecurrency), 33, " ") + dollarSign + spliteLastPrice + "\r\n";
        }

        String companyphone = company.getTelephone();
        String promot = theGlobalParam.getUiSet().getPromot_text();
        int promot_size = theGlobalParam.getUiSet().getPromot_text_size();
        if (!companyphone.isEmpty()) {
            companyphone = getString(R.string.bill_phone) + company.getTelephone() + "\n";
        }
        bill_bottom2 += partofbottom1 + "\n" + getString(R.string.bill_address) + company.getAddress()
                + "\n" + company.getCity() + "\n" + companyphone;

        if (!promot.isEmpty()) {
            bill_bottom2 = bill_bottom2 + "\n" + promot + "\n";
        }

        Jo.addProperty("city", company.getCity());
        Jo.addProperty("address", company.getAddress());
        Jo.addProperty("phone", company.getTelephone());
        Jo.addProperty("promot", promot);
        Jo.addProperty("promot_size", promot_size);

        int print_barcode = theGlobalParam.getUiSet().getPrint_Barcode();
        Jo.addProperty("print_barcode", print_barcode);

        String print_modifier = theGlobalParam.getUiSet().getPrint_modifier();
        Jo.addProperty("print_modifier", print_modifier);
        Log.i("PHPDB", "the print_modifier val is:" + print_modifier);

        String print_final_modifier = theGlobalParam.getUiSet().getPrint_final_modifier();
        Jo.addProperty("print_final_modifier", print_final_modifier);
        Log.i("PHPDB", "the print_final_modifier val is:" + print_final_modifier);

        String takeaddress = "";
        String takephone = "";
        String takename = "";
        int takeaway = 0;
        int takeorder = 0;
        // Takeaway adds customer details. The address may be JSON with name, street and area; if
        // parsing fails, the raw text is used. The customer phone and address are added to the
        // text footer when present.
        if (costType.equals("takeaway")) {
            Takeaway taway = dbView.querySingleTakeaway(tableId);
            takeaddress = taway.getAddress();
            Log.i("PHPDB", "takeaddress:" + takeaddress);
            takename = taway.getName();
            if (!takeaddress.isEmpty()) {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(takeaddress);
                    takeaddress = jo.getString("name") + " " + jo.getString("street") + " " + jo.getString("area");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            takephone = taway.getPhone();
            takeaway = 1;
            if (!takephone.isEmpty()) {
                bill_bottom2 += "------------------------------------------\r\n" + getActivity().getString(R.string.billtitle_phone) + takephone;
            }
            if (!takeaddress.isEmpty()) {
                bill_bottom2 += ("\n" + getActivity().getString(R.string.billtitle_takeawayaddress) + takeaddress);
            }
            Takeaway takewayOrder = dbView.querySingleTakewayOrder(orderId);
            takeorder = takewayOrder.getTakeorder();
        }
        Jo.addProperty("takeorder", takeorder);
        Log.i("PHPDB", "takeorder:" + takeorder + ";orderId:" + orderId + ";takename:" + takename);
        Log.i(TAG, "takeaddress::" + takeaddress);

        Jo.addProperty("takeaddress", takeaddress);
        Jo.addProperty("takephone", takephone);
        Jo.addProperty("takename", takename);
        Jo.addProperty("takeaway", takeaway);


        // The five text sections are stored in print order.
        ls.add(bill_title);
        ls.add(bill_body);
        ls.add(bill_bottom);
        ls.add(bill_bottom1);
        ls.add(bill_bottom2);

    }

    /**
     * Builds the same bill as loadBillDaTA, but takes labels from LangBill for the chosen language
     * and records that language in Jo. The split amount differs: for anything but a split by
     * dishes it starts as lastPrice, and during a split it is replaced by the current split
     * payment.
     */
    private void loadBillDataByLang(int t, int way, int lang) {
        Jo = new JsonObject();
        String textToOD = way == 0 ? textTOOrderDetail : textTOOrderDetail2;
        BigDecimal tmpvat = new BigDecimal(0);
        BigDecimal tmpserviceCharge = new BigDecimal(0);
        BigDecimal tmplastPrice = new BigDecimal(0);
        BigDecimal spliteLastPrice = new BigDecimal(0);
        BigDecimal cash = new BigDecimal(0);
        BigDecimal change = new BigDecimal(0);
        BigDecimal changeVal = new BigDecimal(0);
        BigDecimal tips = new BigDecimal(0);
        LangBill langBill = new LangBill(lang);
        Jo.addProperty("lang", lang);
        String tipstr = tipTv.getText().toString();
        // getText never returns null, so only empty text needs the fallback to 0.
        if (tipstr.length() == 0) {
            tips = new BigDecimal(0);
        } else {
            tips = new BigDecimal(tipstr);
        }
        if (splitway == 2) {
            tmplastPrice = lastPrice;
            tmpserviceCharge = serviceCharge;
            tmpvat = vat;
        } else {
            spliteLastPrice = lastPrice;
            tmplastPrice = oldlastPrice;
            tmpserviceCharge = oldserviceCharge;
            tmpvat = oldvat;
        }
        // During a split the printed split amount is always the current payment.
        if (isSplitShow) {
            spliteLastPrice = split_lastprice;
        }

        Log.i(TAG, "loadBillDaTA::" + textToOD);
        Calendar c = Calendar.getInstance();

        y = c.get(Calendar.YEAR);
        m = c.get(Calendar.MONTH);
        d = c.get(Calendar.DATE);

        h = c.get(Calendar.HOUR_OF_DAY);
        // 得到分钟
        mi = c.get(Calendar.MINUTE);
        // 得到秒
        s = c.get(Calendar.SECOND);

        String abnStr = company.getAbn();

        Jo.addProperty("abn", abnStr);
        if ((abnStr.isEmpty() || abnStr.length() == 0)) {
            abnStr = "";
        } else {
            abnStr = "\nABN" + UtilHelper.genSpaceChar("ABN ") + abnStr;
        }
        ls = new ArrayList<String>();

        String tablename = "";
        if (costType.equals("room")) {
            tablename = theGlobalParam.getTableNameByTableId(tableId);
        } else {
            tablename = langBill.getString("billtitle_takeaway") + tableId;
        }
        if (tablename == null && tableId < -9999) {
            Log.i("PHPDB", "外賣的訂單A");
            costType = "takeaway";
            tablename = langBill.getString("billtitle_takeaway");
        }
        Log.i(TAG, "loadBillDaTA:::" + costType + ",tableid=" + tableId + ",tablename=" + tablename);

        String neworderid = orderPay.getOrder_id();
        Jo.addProperty("orderid", neworderid);

        String paytypeStr = "";
        if (payType == 0) {
            paytypeStr = langBill.getString("ready_money");
        } else {
            paytypeStr = paymentType;
        }
        Jo.addProperty("payway", paytypeStr);

        String personnumber = "" + this.orderPay.getPeople_num();
        Jo.addProperty("personnumber", personnumber);

        String dateStr = langBill.getString("bill_date") + (m + 1) + "/" + d + "/" + y
                + UtilHelper.getEmptyChar(langBill.getString("bill_date")
                + (m + 1) + "/" + d + "/" + y, 28, " ")
                + langBill.getString("bill_time") + h + ":" + mi + ":" + s
                + "\r\n" + langBill.getString("bill_orderid") + neworderid
                + UtilHelper.getEmptyChar(langBill.getString("bill_orderid") + neworderid, 28, " ")
                + langBill.getString("person_number") + personnumber
                + " \r\n" + "-------------------------------------------";

        String companyname = company.getName();
        Jo.addProperty("company", companyname);

        String billtable = theGlobalParam.isIsquickway() ? langBill.getString("getfood_code") : langBill.getString("bill_table");
        String foodtype = theGlobalParam.isIsquickway() ? langBill.getString("getfood_type") : langBill.getString("bill_staff");
        boolean isquick = theGlobalParam.isIsquickway();
        if (isquick) {
            tablename = theGlobalParam.getFoodcode();
            staffName = theGlobalParam.getFoodtype();
        }

        Jo.addProperty("isquick", isquick);
        Jo.addProperty("tablename", tablename);
        staffName = staffName == null ? "" : staffName;
        Jo.addProperty("staff", staffName);
        Jo.addProperty("printway", t);
        String partofbottom1 = "";
        int n = (42 - UtilHelper.length(companyname)) / 2;
        int n1 = 29 - 1;
        bill_title = UtilHelper.getEmptyChar("", n, " ") + companyname + "\r\n";
        if (theGlobalParam.isIsquickway() && theGlobalParam.getUiSet().getQueue() == 2) {
            bill_title += "";
        } else {
            bill_title += (billtable + tablename + UtilHelper.getEmptyChar(billtable + tablename, n1, " "));
        }
        bill_title += foodtype + staffName + "\r\n" + dateStr;

        bill_body = textToOD;

        Jo.addProperty("gathing", dollarSign + gathering);
        Jo.addProperty("change", dollarSign + oddChange);

        if (t == 1) {
            partofbottom1 = langBill.getString("mode_of_payment2") + UtilHelper.genSpaceChar(langBill.getString("mode_of_payment2")) + paytypeStr + "\r\n"
                    + langBill.getString("gathering2") + UtilHelper.genSpaceChar(langBill.getString("gathering2")) + dollarSign + gathering + "\r\n"
                    + langBill.getString("odd_change2") + UtilHelper.genSpaceChar(langBill.getString("odd_change2")) + dollarSign + oddChange
                    + abnStr + "\t\t\t\n";
        }

        String vatprintstr = langBill.getString("bill_vateur")
                + UtilHelper.genSpaceChar(langBill.getString("bill_vateur")) + dollarSign + tmpvat + "\r\n";
        if (theGlobalParam.getUiSet().getPrinttax() == 0) {
            vatprintstr = "";
        }

        String servicechargestr = langBill.getString("bill_servicecharge")
                + UtilHelper.genSpaceChar(langBill.getString("bill_servicecharge")) + dollarSign + tmpserviceCharge + "\r\n";
        int showservice = theGlobalParam.getUiSet().getServicecharge();
        if (showservice == 0) {
            servicechargestr = "";
        }

        BigDecimal tmpdiscountprice = new BigDecimal(0);
        int discount_int = 0;
        if (coupon_type == 1) {
            tmpdiscountprice = percentagemoney;
            discount_int = orderPay.getDiscount();
        }
        if (coupon_type == 2) {
            tmpdiscountprice = couponmoney.setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
            BigDecimal discount_int_b = couponmoney.divide(totalprice, 2, BigDecimal.ROUND_HALF_EVEN).multiply(new BigDecimal(100)).setScale(priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
            discount_int = discount_int_b.intValue();
        }

        Jo.addProperty("tax", dollarSign + tmpvat);
        Jo.addProperty("totalprice", dollarSign + totalprice);
        Jo.addProperty("showservice", showservice);
        Jo.addProperty("servicecharge", dollarSign + tmpserviceCharge);
        Jo.addProperty("discount", dollarSign + tmpdiscountprice);
        String coupon_name = "";
        if(discount_int == 100){
            dbManager.updateOrderPay_couponname(orderId, "");
        }
        if (orderPay.getCoupon_name() != null && !orderPay.getCoupon_name().isEmpty()) {
            coupon_name = orderPay.getCoupon_name();
        }
        Log.i(TAG, "coupon_name:" + coupon_name);
        Jo.addProperty("coupon_name", coupon_name);
        Jo.addProperty("intdiscount", (100 - discount_int) + "");
        if (theGlobalParam.getUiSet().getPrint_tips() == 1) {
            Jo.addProperty("tips", dollarSign + tipstr);
        } else {
            Jo.addProperty("tips", "");
        }

        String discounttitle = langBill.getString("bill_discount") + "（" + UtilHelper.ConvertQuan(100 - orderPay.getDiscount() + "") + "％）";
        bill_bottom = langBill.getString("bill_totalcurrency") + UtilHelper.genSpaceChar(langBill.getString("bill_totalcurrency")) + dollarSign + totalprice + "\r\n" + vatprintstr + servicechargestr
                + discounttitle + UtilHelper.genSpaceChar(discounttitle) + dollarSign + tmpdiscountprice + "\r\n"
                + langBill.getString("bill_tips") + UtilHelper.genSpaceChar(langBill.getString("bill_tips")) + dollarSign + tipstr + "\n\n";
        Log.i("PHPDB", "bill_bottom:" + bill_bottom);
        bill_bottom1 = langBill.getString("bill_totalcurrency2") + UtilHelper.getEmptyChar(langBill.getString("bill_totalcurrency2"), 24, " ")
                + dollarSign + tmplastPrice;
        Jo.addProperty("total", dollarSign + tmplastPrice);

        bill_bottom2 = "\n\n";
        if (isSplitShow) {
            Jo.addProperty("splitway", splitway);
            Jo.addProperty("splittotal", dollarSign + spliteLastPrice);
        } else {
            Jo.addProperty("splitway", 0);
            Jo.addProperty("splittotal", "");
        }
        if (splitway == 1) {
            bill_bottom2 = langBill.getString("bill_totalsplitecurrency") + UtilHelper.getEmptyChar(langBill.getString("bill_totalsplitecurrency"), 33, " ") + dollarSign + spliteLastPrice + "\r\n";
        }

        String companyphone = company.getTelephone();
        String promot = theGlobalParam.getUiSet().getPromot_text();
        int promot_size = theGlobalParam.getUiSet().getPromot_text_size();
        if (!companyphone.isEmpty()) {
            companyphone = langBill.getString("bill_phone") + company.getTelephone() + "\n";
        }
        bill_bottom2 += partofbottom1 + "\n" + langBill.getString("bill_address") + company.getAddress()
                + "\n" + company.getCity() + "\n" + companyphone;

        if (!promot.isEmpty()) {
            bill_bottom2 = bill_bottom2 + "\n" + promot + "\n";
        }

        Jo.addProperty("city", company.getCity());
        Jo.addProperty("address", company.getAddress());
        Jo.addProperty("phone", company.getTelephone());
        Jo.addProperty("promot", promot);
        Jo.addProperty("promot_size", promot_size);

        int print_barcode = theGlobalParam.getUiSet().getPrint_Barcode();
        Jo.addProperty("print_barcode", print_barcode);

        String print_modifier = theGlobalParam.getUiSet().getPrint_modifier();
        Jo.addProperty("print_modifier", print_modifier);
        Log.i("PHPDB", "the print_modifier val is:" + print_modifier);

        String print_final_modifier = theGlobalParam.getUiSet().getPrint_final_modifier();
        Jo.addProperty("print_final_modifier", print_final_modifier);
        Log.i("PHPDB", "the print_final_modifier val is:" + print_final_modifier);

        String takeaddress = "";
        String takephone = "";
        String takename = "";
        int takeaway = 0;
        int takeorder = 0;
        if (costType.equals("takeaway")) {
            Takeaway taway = dbView.querySingleTakeaway(tableId);
            takeaddress = taway.getAddress();
            Log.i("PHPDB", "takeaddress:" + takeaddress);
            takename = taway.getName();
            if (!takeaddress.isEmpty()) {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(takeaddress);
                    takeaddress = jo.getString("name") + " " + jo.getString("street") + " " + jo.getString("area");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            takephone = taway.getPhone();
            takeaway = 1;
            if (!takephone.isEmpty()) {
                bill_bottom2 += "------------------------------------------\r\n" + langBill.getString("billtitle_phone") + takephone;
            }
            if (!takeaddress.isEmpty()) {
                bill_bottom2 += ("\n" + langBill.getString("billtitle_takeawayaddress") + takeaddress);
            }
            Takeaway takewayOrder = dbView.querySingleTakewayOrder(orderId);
            takeorder = takewayOrder.getTakeorder();
        }
        Jo.addProperty("takeorder", takeorder);
        Log.i("PHPDB", "takeorder:" + takeorder + ";orderId:" + orderId + ";takename:" + takename);
        Log.i(TAG, "takeaddress::" + takeaddress);

        Jo.addProperty("takeaddress", takeaddress);
        Jo.addProperty("takephone", takephone);
        Jo.addProperty("takename", takename);
        Jo.addProperty("takeaway", takeaway);


        ls.add(bill_title);
        ls.add(bill_body);
        ls.add(bill_bottom);
        ls.add(bill_bottom1);
        ls.add(bill_bottom2);

    }

    /**
     * Short form without addition and memo lines.
     */
    private void PrintBill(int t) {
        PrintBill(t, 0);
    }

    /**
     * @param t   1 adds the payment part to the bill
     * @param way 0-dish lines only, 1-dish lines with additions and memos
     */
    public void PrintBill(int t, int way) {
        // The printer message carries the header and footer from Jo, the dish lines from the last
        // SetBillPrintString, the configured copy count and the takeaway order flag taken back out
        // of Jo. A main printer is required.
        loadBillDaTA(t, way);

        theGlobalParam.sendPrintBillMessage("", mainPrinter.getPrinter_id(), "bill", Jo, Ja, theGlobalParam.getPrintnumber(), Jo.get("takeorder").getAsInt());
    }

    /**
     * Builds the bill in the given language but sends it only when the main printer is in mode 1.
     */
    public void PrintBillByLang(int t, int way, int lang) {
        Log.i(TAG,"PrintBillByLang:"+t + ";"+way+";"+lang);
        loadBillDataByLang(t, way, lang);
        if( mainPrinter.getMode() == 1) {
            theGlobalParam.sendPrintBillMessage("", mainPrinter.getPrinter_id(), "bill", Jo, Ja, theGlobalParam.getPrintnumber(), Jo.get("takeorder").getAsInt());
        }
    }


    /**
     * billType: 1-email, 2-print and close, 5-close, 7-print only, others print and email
     */
    public void Bill(int billType, String recieveEmailStr) {

        if (ischecklast) {
            return;
        }
        // The guard is cleared at the end of this method, so a second call made during
        // asynchronous email work is not blocked here.
        ischecklast = true;
        bill_type = billType;

        if (billType == 1) {
            theGlobalParam.setBshowSafty(true);
            // email
            loadTime(recieveEmailStr);

        } else if (billType == 2) {
            // print
            PrintBill(1);
            checkLast();

        } else if (billType == 5) {
            // no print
            checkLast();

        } else if (billType == 7) {
            // print only
            PrintBill(0, 1);
        } else {

            // print
            theGlobalParam.setBshowSafty(true);
            PrintBill(1);
            // email
            loadTime(recieveEmailStr);

        }
        Log.i(TAG, "Bill::isSplitShow::" + isSplitShow);
        // Marks that a bill went out; finishBill resets the flag.
        theGlobalParam.setHasPrintBill(true);
        ischecklast = false;
    }

    /**
     * Language-aware variant. Types 2 and 7 print in the chosen language, while the
     * print-and-email branch prints through PrintBill in the default language.
     */
    public void Bill(int billType, String recieveEmailStr, int lang) {

        if (ischecklast) {
            return;
        }
        ischecklast = true;
        bill_type = billType;

        if (billType == 1) {
            theGlobalParam.setBshowSafty(true);
            // email
            loadTime(recieveEmailStr);

        } else if (billType == 2) {
            // print
            PrintBillByLang(1, 0, lang);
            checkLast();

        } else if (billType == 5) {
            // no print
            checkLast();

        } else if (billType == 7) {
            // print only
            PrintBillByLang(0, 1, lang);
        } else {

            // print
            theGlobalParam.setBshowSafty(true);
            PrintBill(1);
            // email
            loadTime(recieveEmailStr);

        }
        Log.i(TAG, "Bill::isSplitShow::" + isSplitShow);
        theGlobalParam.setHasPrintBill(true);
        ischecklast = false;
    }


    private void genSplitBill() {
        //拆分账单
        Log.i(TAG, "genSplitBill");

    }

    /**
     * 约定bill_type-1:email;2:print
     */
    public void checkLast() {

        Log.i(TAG, "checkLast:");
        Log.i(TAG, "isSplitShow:" + isSplitShow + ";lastPrice:" + lastPrice + ";split_lastprice:" + split_lastprice);
        // A split payment is recorded only while the split orders paid so far are below the amount
        // due. For example, 100.00 due, 40.00 paid and a 30.00 share gives 70.00, so the order
        // stays open; a further 30.00 share closes it.
        if (isSplitShow) {
            BigDecimal order_total_price = dbView.getSplitOrderTotalPrice(orderId);
            Log.i(TAG, "order_total_price:" + order_total_price);
            if (order_total_price.compareTo(lastPrice) < 0) {
                Log.i(TAG, "還沒有完成付款。");

                if (orderPay != null) {
                    Log.i(TAG, "add splitOrderPay");
                    // This is the same object as orderPay, so the field now carries the split id,
                    // status 8 and the share amount from here on.
                    OrderPay splitOrderPay = orderPay;
                    String paytypeStr = "";
                    if (payType == 0) {
                        paytypeStr = getString(R.string.ready_money);
                    } else {
                        paytypeStr = paymentType;
                    }
                    Log.i(TAG, "paytypeStr:" + paytypeStr);
                    int splitOrderCount = dbView.getSplitOrderCount(orderPay.getOrder_id());
                    // Split ids append the current split count. For example, an order with 2 split
                    // orders gets "-2" added.
                    String new_order_id = orderPay.getOrder_id() + "-" + splitOrderCount;
                    Log.i(TAG, "new_order_id:" + new_order_id);
                    splitOrderPay.setOrder_id(new_order_id);
                    splitOrderPay.setStatus(8);
                    splitOrderPay.setTotal_price(split_lastprice);
                    splitOrderPay.setTotal_due(split_lastprice);
                    splitOrderPay.setChange(new BigDecimal(0));
                    splitOrderPay.setPayway(paytypeStr);
                    splitOrderPay.setOrder_datetime(theGlobalParam.getCurDateTime());
                    dbManager.addSplitOrderPay(splitOrderPay);
                    //更新orderDetail
                    if (splitway == 2) {
                        if (splitOrderDetails != null) {
                            for (OrderDetail spOd : splitOrderDetails) {
                                spOd.setIs_split(1);
                                spOd.setSplit_orderid(new_order_id);
                                dbManager.updateOrderDetail_split(orderId, spOd.getNum(), 1, new_order_id);
                            }

                        }
                    }
                }
                order_total_price = order_total_price.add(split_lastprice);
                Log.i(TAG, "order_total_price2:" + order_total_price);
                // Still short after this payment: the order view is refreshed and the split panel
                // updated, and the order stays open.
                if (order_total_price.compareTo(lastPrice) < 0) {
                    theofactivity.socketShowOrderDetail();
                    showSplitPayInfo();
                    return;

                } else {
                    Log.i(TAG, "已经付完款2");

                }
            } else {
                Log.i(TAG, "已经付完款");
            }

        }

        // A cash checkout with an empty amount received stops with a toast, except during a split.
        if (payType == 0 && gatheringEt.getText().toString().trim().equals("")) {
            if (!isSplitShow) {
                Toast toast = Toast.makeText(getActivity(),
                        R.string.toast_accountFragment_inputGathering, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                return;
            }

        }

        if (orderPay == null) {
            orderPay = dbView.querySingleOrderPay(orderId);
        }
        if (orderPay == null) {
            Toast toast = Toast.makeText(getActivity(),
                    R.string.toast_order_bill_failed, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            return;
        }
        // 得到顾客支付的钱和vat税
        if (payType == 0) {
            // Cash below the amount due only shows a toast; execution continues to close the
            // table.
            if (!isSplitShow) {
                BigDecimal tmpgathering = new BigDecimal(gatheringEt.getText().toString().trim());
                Log.i("=======checkLast======", costType + "." + lastPrice + "."
                        + tmpgathering);
                if (tmpgathering.compareTo(lastPrice) == -1) {
                    Toast toast = Toast.makeText(getActivity(),
                            getString(R.string.toast_accountFragment_changeGathering), Toast.LENGTH_LONG);

                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }

            }
        }

        // From here on the order is being settled and the table is released.
        theDataDealHelper.closeTable("POS", sLsTables, orderId, tableId, 1, costType, "");
        Log.i(TAG, "normal bill set status = " + 2 + orderId);
        Calendar c = Calendar.getInstance();
        y = c.get(Calendar.YEAR);
        m = c.get(Calendar.MONTH);
        d = c.get(Calendar.DATE);
        h = c.get(Calendar.HOUR_OF_DAY);
        mi = c.get(Calendar.MINUTE);
        s = c.get(Calendar.SECOND);
        // Payment time is built without zero padding.
        String paydatetime = y + "-" + (m + 1) + "-" + d + " " + h
                + ":" + mi + ":" + s;
        String tipstr = tipTv.getText().toString();
        BigDecimal tips = (tipstr == null || tipstr.length() == 0) ? new BigDecimal(0) : new BigDecimal(tipstr);
        orderPay.setTips(tips);
        Log.i(TAG, "paydatetime:" + paydatetime);
        orderPay.setOrder_datetime(paydatetime);

        // When this order is the one being modified, the cash levels are adjusted for it first.
        OrderPay modifyOrder = theGlobalParam.getModifyOrderPay();
        if (modifyOrder != null && modifyOrder.getOrder_id().equals(orderPay.getOrder_id())) {
            theGlobalParam.updateModifyOrderCashLevel(modifyOrder);
        }

        // Room orders with split dishes skip the cash level update here; every other order adds
        // the amount due and tips to the levels.
        if (isSplitDishes && costType.equals("room")) {
            genSplitBill();
        } else {
            updateAccountLevel(lastPrice, orderPay.getTips());

        }

        String membership_id = "";
        Log.i("PHPDB", "order pay membership_id:" + orderPay.getMembership_id());
        // A missing membership id in memory is looked up again from the database.
        if (orderPay.getMembership_id() != null) {
            membership_id = orderPay.getMembership_id();
        } else {
            OrderPay newOd = dbView.querySingleOrderPay(orderId);
            if (newOd.getMembership_id() != null) {
                membership_id = newOd.getMembership_id();
                Log.i("PHPDB", "new membership_id:" + membership_id);
            }
        }

        String payway = orderPay.getPayway();
        Log.i(TAG,"payway:"+payway);

        // Split orders are always saved with the "Separate" payway.
        if (isSplitShow) {
            payway = "Separate";
        }
        Log.i(TAG,"payway2:"+payway);

        // Saves the final VAT, amount received, change, service charge, amount due, time, tips,
        // payway, device id, member, service rate, coupon and points.
        dbManager.updateOrderPay_account(orderId, vat, gathering, oddChange, serviceCharge, lastPrice,
                paydatetime, tips, payway, theGlobalParam.getTheAndroidId(), membership_id, companyservicecharge,
                couponmoney, pointmoney.intValue());

        Log.i("PHPDB", "update discount Real:" + totaldiscount);
        dbManager.updateOrderPay_discountReal(orderId, totaldiscount);

        if (mqttClientUtil != null) {
            mqttClientUtil.sendFinish(orderId, groupNo, tableId, theGlobalParam.getLocalIP());
        }

        theGlobalParam.refreshTableInfoWaiter();
        for (int i = 0; i < 3; i++) {
            Log.i("PHPDB", "結帳完成:011");
            Log.i("PHPDB", "try times:" + i);
            if (_soServer != null) {
                _soServer.sendOrderToDisplayEmpty();
                break;
            } else {
                Log.i("PHPDB", "重新啟動socket server:011");
                _soServer = theGlobalParam.getServer();
            }
        }


        // Group 9988 or bill modification goes to the server update path, which does its own
        // upload, point and coupon use, and finishes the activity through the handler.
        if (groupNo == 9988 || theGlobalParam.isForBillModify()) {
            updateOrderStatusByModify();
            return;

        }
        theGlobalParam.uploadOrder(getActivity(), orderId);

        Log.i("AccountFragment", "checklast:" + memberid + ",,point=" + point);
        // Member points and the coupon are spent only after the order is saved. The coupon code is
        // cleared so it is not sent twice.
        if (!memberid.isEmpty()) {
            if (point > 0) {
                mDataUtil.usePoint(md5user, md5pwd, memberid, point);

            }
        }
        if (!couponcode.isEmpty()) {
            mDataUtil.postUseCoupon(md5user, md5pwd, couponcode);
            couponcode = "";

        }
        finishBill();


    } // end checklast

    /**
     * Adds the payment to the running cash or card total and writes a payment log. Tips are added
     * to the tips total, with their own log when positive. Then logs are uploaded and all three
     * totals saved. For example, a cash level of 500.00 plus 42.50 becomes 542.50.
     */
    public void updateAccountLevel(BigDecimal lprice, BigDecimal ltip) {
        CashLevel cashLevel = theGlobalParam.getCashLevel();
        BigDecimal cash_level = cashLevel.getCashlevel();
        BigDecimal creditCard_level = cashLevel.getCreditcardlevel();
        BigDecimal tips_level = cashLevel.getTipslevel();

        if (payType == 0) {
            cash_level = cash_level.add(lprice);
            cashLevel.setCashlevel(cash_level);
            orderPay.setPayway(getActivity().getString(R.string.ready_money));
            PaymentLog paymentLog = theGlobalParam.getPaymentLogObject("cash", lprice, "", orderId);
            dbManager.addPyamentLog(paymentLog);
        } else {
            creditCard_level = creditCard_level.add(lprice);
            cashLevel.setCreditcardlevel(creditCard_level);
            orderPay.setPayway(paymentType);
            PaymentLog paymentLog = theGlobalParam.getPaymentLogObject("credit_card", lprice, "", orderId);
            dbManager.addPyamentLog(paymentLog);

        }
        tips_level = tips_level.add(ltip);
        cashLevel.setTipslevel(tips_level);
        if (ltip.compareTo(BigDecimal.ZERO) > 0) {
            Log.i(TAG, "記錄小費的付款日誌");
            PaymentLog paymentLog = theGlobalParam.getPaymentLogObject("tips", ltip, "", orderId);
            dbManager.addPyamentLog(paymentLog);
        }
        theGlobalParam.uploadPaymentLog(context);
        theGlobalParam.setCashLevel(cashLevel);
        dbManager.updateCashLevel_cashlevel(cash_level);
        dbManager.updateCashLevel_creditcardlevel(creditCard_level);
        dbManager.updateCashLevel_tipslevel(tips_level);

    }

    /**
     * During a split the amount due is adjusted in place: the shown tip is removed, the stored tip
     * added, and coupon and points subtracted. For example, 50.00 with tip 0 and a new tip of 5.00
     * gives 55.00. Change is updated only when an amount received exists. Outside a split the
     * whole bill is rebuilt.
     */
    public void renovateData() {
        orderPay = dbView.querySingleOrderPay(orderId);
        if (isSplitShow) {
            BigDecimal oldtip = new BigDecimal(tipTv.getText().toString());
            lastPrice = lastPrice.subtract(oldtip).add(orderPay.getTips()).subtract(couponmoney).subtract(pointmoney);
            totalPriceRightTv.setText(dollarSign + " " + lastPrice);
            tipTv.setText("" + orderPay.getTips());
            if (gatheringEt.getText().toString().trim().equals("")) {
                return;
            }
            if(gathering.compareTo(new BigDecimal(0)) == 0){
                return;
            }
            oddChange = gathering.subtract(lastPrice);
            Log.i("PHPDB", "oddChange1:" + oddChange);
            oddChangeTv.setText("" + oddChange);
        } else {
            initBill(1);
        }
    }

    /**
     * Runs on the thread that created the fragment. Message 0 finishes the bill after the
     * asynchronous modify update, and message 2 shows the no-network toast.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    finishBill();
                    break;
                case 2:
                    Toast.makeText(getActivity(),
                            getString(R.string.isNoNetworkMsg), Toast.LENGTH_SHORT)
                            .show();
                    break;

            }
        }

    };

    /**
     * Marks an email as in progress and fetches a time value in the background. It hashes that
     * value with UtilHelper.MD5 into EmailTime, which postEmailData sends as its key. An empty
     * result, or a fragment no longer attached, clears the sending flag and stops.
     */
    public void loadTime(String recieveemailstr) {
        emailToast = Toast.makeText(getActivity(), "Send email ...",
                Toast.LENGTH_LONG);
        emailToast.show();
        theGlobalParam.setEmailSending(true);
        recieveEmailStr = recieveemailstr;
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {

                String result = mDataUtil.getTime();
                return result;
            }

            @Override
            protected void onPostExecute(String map) {

                if (map != null && !map.isEmpty()) {
                    Log.i("----加密前---", map);
                    if (!isAdded()) {
                        theGlobalParam.setEmailSending(false);
                        return;
                    }
                    EmailTime = UtilHelper.MD5(map + "YOUR_EMAIL_KEY_SALT");
                    Log.i("----加密后---", EmailTime);
                    if (!EmailTime.equals("")) {

                        postEmailData();

                    }
                } else {
                    emailToast.cancel();
                    theGlobalParam.setEmailSending(false);
                }
            }

        }.execute();

    }

    /**
     * Posts the order id with the stored user name and password. A non-empty reply uploads the
     * order. In every case it then removes virtual table tableId - 1000 (for example, 1005 gives
     * 5), clears modify mode, spends points and coupon, and finishes through the handler.
     */
    public void updateOrderStatusByModify() {
        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        postparams.add(new BasicNameValuePair("pwd", pwd));
        postparams.add(new BasicNameValuePair("order_id", orderId));
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                String result = mDataUtil.PostUpdateOrder(postparams);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                if (null == result || result.isEmpty()) {
                    Log.i("---------更改orderstatus数据----------",
                            "null == result || result.isEmpty()");
                } else {
                    Log.i("---------返回数据----------", result);
                    theGlobalParam.uploadOrder(getActivity(), orderId);
                }
                theGlobalParam.deleteVirtualTable(tableId - 1000);
                theGlobalParam.setForBillModify(false);

                Log.i("AccountFragment", "checklast:" + memberid + ",,point=" + point);
                if (!memberid.isEmpty()) {
                    if (point > 0) {
                        mDataUtil.usePoint(md5user, md5pwd, memberid, point);

                    }
                }
                if (!couponcode.isEmpty()) {
                    mDataUtil.postUseCoupon(md5user, md5pwd, couponcode);
                    couponcode = "";

                }
                myHandler.sendEmptyMessage(0);

            }

        }.execute();
    }

    /**
     * Sends the receipt email. Each item's price is its unit price times its discount percentage.
     * For example, 12.00 at 90 gives 10.8. VAT is always sent as "0". A reply whose error_msg
     * reads "send email successful." counts as success and, for bill types 1 and 3, closes the
     * order through checkLast.
     */
    public void postEmailData() {

        JsonArray itemsJa = new JsonArray();
        for (int i = 0; i < costLs.size(); i++) {
            OrderDetail orderDetail = costLs.get(i);
            int Pcs = orderDetail.getNumber();
            String Dish = orderDetail.getDish_name();
            BigDecimal priceByUnit = orderDetail.getDish_price();
            int disscount = orderDetail.getDish_discount();
            JsonObject itemJo = new JsonObject();
            itemJo.addProperty("Dish", Dish);
            itemJo.addProperty("Qty", "" + Pcs);
            itemJo.addProperty("Price", "" + priceByUnit.multiply(new BigDecimal(disscount)).divide(d100));
            itemsJa.add(itemJo);
        }
        String orderDetailStr = itemsJa.toString();
        String payway = "";
        if (payType == 0) {
            payway = "Cash";
        } else {
            payway = "Credit Card-" + paymentType;
        }

        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("key", EmailTime));
        postparams.add(new BasicNameValuePair("email", recieveEmailStr));
        postparams.add(new BasicNameValuePair("lan", lang + ""));
        postparams.add(new BasicNameValuePair("company_name", company.getName()));
        postparams.add(new BasicNameValuePair("address", company.getAddress()));
        postparams.add(new BasicNameValuePair("city", company.getCity()));
        postparams.add(new BasicNameValuePair("country", company.getCountry()));
        postparams.add(new BasicNameValuePair("telephone", company.getTelephone()));
        postparams.add(new BasicNameValuePair("order_id", orderId + ""));
        postparams.add(new BasicNameValuePair("sub_total", lastPrice + ""));
        postparams.add(new BasicNameValuePair("discount", orderPay.getDiscount() + ""));
        postparams.add(new BasicNameValuePair("vat", "0"));
        postparams.add(new BasicNameValuePair("service_charge", "" + orderPay.getService_charge()));
        postparams.add(new BasicNameValuePair("payment_type", payway));
        postparams.add(new BasicNameValuePair("total_due", gathering + ""));
        postparams.add(new BasicNameValuePair("change", oddChange + ""));
        postparams.add(new BasicNameValuePair("items", orderDetailStr));

        Log.i("**key**", EmailTime);
        Log.i("**email**", recieveEmailStr);
        Log.i("**lan**", lang + "");
        Log.i("**company_name**", company.getName());
        Log.i("**address**", company.getAddress());
        Log.i("**city**", company.getCity());
        Log.i("**country**", company.getCountry());
        Log.i("**telephone**", company.getTelephone());
        Log.i("**order_id**", orderId + "");
        Log.i("**sub_total**", lastPrice + "");
        Log.i("**discount**", orderPay.getDiscount() + "");
        Log.i("**vat**", "0");

        Log.i("**payment_type**", payway);
        Log.i("**total_due**", gathering + "");
        Log.i("**change**", oddChange + "");
        Log.i("**items**", orderDetailStr);
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... arg0) {
                String result = mDataUtil.PostEmail(postparams);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (null == result || result.isEmpty()) {

                    Log.i("---------上传Email数据----------", "null == result || result.isEmpty()");
                    emailToast.cancel();
                    theGlobalParam.setEmailSending(false);
                } else {
                    // A reply that arrives after the fragment has left its activity only clears
                    // the sending flag.
                    if (!isAdded()) {
                        theGlobalParam.setEmailSending(false);
                        return;
                    }
                    Log.i("---------返回数据----------", result);

                    JSONObject jo;
                    try {
                        jo = new JSONObject(result);

                        if (jo.getString("error_msg").equals("send email successful.")) {
                            emailToast.cancel();
                            Log.i("---------上传Email数据----------", "上传成功");
                            Toast.makeText(getActivity(), getString(R.string.toast_accountFragment_sendEmailSuccess),
                                    Toast.LENGTH_SHORT).show();
                            theGlobalParam.setEmailSending(false);
                            if (bill_type == 1 || bill_type == 3) {
                                checkLast();
                            }
                        } else {
                            emailToast.cancel();
                            theGlobalParam.setEmailSending(false);
                            Toast.makeText(getActivity(), getString(R.string.toast_accountFragment_sendEmailfail),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("--发邮件--", "返回数据异常");
                        emailToast.cancel();
                        theGlobalParam.setEmailSending(false);
                        Toast.makeText(getActivity(),
                                getString(R.string.toast_accountFragment_sendEmailfail), Toast.LENGTH_SHORT)
                                .show();
                    }

                }

            }

        }.execute();

    }

    /**
     * Resets the global checkout flags, sets the print count back to 1 and makes the table
     * selectable again. Quick-service mode then creates the next quick order (table -1, one guest,
     * no discount, company service rate) and restarts the order screen on group 9999. Otherwise
     * the activity simply ends.
     */
    private void finishBill() {
        theGlobalParam.setIsAccounting(false);
        theGlobalParam.setHasPrintBill(false);
        theGlobalParam.setEmailSending(false);
        theGlobalParam.setPrintnumber(1);
        theGlobalParam.appendAllowTable(tableId);
        Log.i(TAG, "finishBill");
        if (theGlobalParam.getUiSet().getQuick_server() == 1 && theGlobalParam.isIsquickway()) {

            Log.i(TAG, "goto and reload mainActivity");
            Date curDate = new Date(System.currentTimeMillis());
            String orderId = theGlobalParam.getOrderNumber(-1, curDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String starttime = sdf.format(curDate);

            OrderPay oPay = new OrderPay();
            oPay.setTable_id(-1);
            oPay.setOrder_id(orderId);
            oPay.setPeople_num(1);
            oPay.setUser("");
            oPay.setStatus(0);
            oPay.setTips(new BigDecimal(0));
            oPay.setDiscount(100);
            oPay.setStart_time(starttime);
            oPay.setOrder_datetime("");
            oPay.setServicediscount(theGlobalParam.getMycompany().getService_charge());

            dbManager.addOrderPay(oPay);
            theGlobalParam.setQuickorderid(orderId);
            Intent intent = new Intent(getActivity(), OrderFragmentActivity.class);
            intent.putExtra("COSTTYPE", "room");
            intent.putExtra("GROUPID", 9999);
            startActivity(intent);
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }


        if (getActivity() != null) {
            getActivity().finish();
        }

    }


    /**
     * Right-aligns s in a field n characters wide. For example, padLeft("7", 3) gives "  7".
     * Longer strings are not cut.
     */
    public static String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }

    /**
     * Restores the safety flag captured at creation, which email billing sets to true, and
     * refreshes the split panel.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        theGlobalParam.setBshowSafty(mShowSafty);
        showSplitPayInfo();
    }
}
