/*
 * Drives a manager screen made of panels that are swapped in and out of view: invoice history from
 * a web API, a sold-out dish list from the local database, cash drawer levels, income and expense
 * entries, code settings and staff attendance. History rows flow from the HTTP callbacks into
 * lsOrderPay, then through myHandler to the list adapter. A long click picks curOrderPay and
 * starts an async load of its lines into curOrderDetail. Printing and modify both need that pair
 * loaded, and printing sends the Jo and Ja objects that SetBillPrintString rebuilds just before.
 * Money and attendance changes go to DBManager and GlobalParam, then to an upload call.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.ParserUtil;
import com.pelmeria.util.UrlUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenneria.model.Attence;
import com.zenneria.model.CashLevel;
import com.zenneria.model.Category;
import com.zenneria.model.Company;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.PaymentLog;
import com.zenneria.model.Printer;
import com.zenneria.model.SpecialPayment;
import com.zenneria.model.Staff;
import com.zenneria.model.Takeaway;
import com.zenneria.model.Uiset;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.branedor.ZenneRiaServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the one click listener for every button registered in setListener; onClick dispatches on
 * the view id.
 */
public class ManagerFragment extends Fragment implements View.OnClickListener {
    protected static final String TAG = "ManagerFragment";
    private View view;
    private ImageButton moneyFlowBtn, billBtn, soldoutbtn, dailydrawerbtn, searchorderBtn,
            reserveSeatBtn, cashSetBtn, drawMoneyBtn, creditcardSetBtn, tipsSetBtn, dailyDrawerBtn,
            payBtn, incomBtn, checkBtn, checkInBtn, checkOutBtn, seatConfirmBtn, seatCancleBtn,
            backhistoryBtn, printbillBtn, printReportBtn, printrecordbtn, print_category_reportbtn,
            userSetBtn, modifyBtn, timeListBtn, codesetBtn, unpaidtotal_btn;
    private DataUtil mDataUtil;
    private TextView cashLevelTv, tipsLevelTv, creditCardLevelTv, dailyDrawerTv, statusTv,
            userNameTv, pointTv, gatheringTv, totalPriceRightTv, tipTv, servieceChargeTv, vatTv, discountTv,
            oddChangeTv, totaldishTv, soldout_table_td;
    private CheckBox chkstaff, chk_rndcodeset, chk_printcodeset, chk_autocodeset;
    private ListView costListView;
    ListView orderpayLv;
    private LinearLayout cashLayout, historydetailLayout, historylistLayout, soldoutlistLayout,
            codesetLayout;
    private RelativeLayout checkLayout, seatLayout, staffLayout;
    /**
     * md5user and md5pwd come from stored settings and go with the invoice search and detail
     * requests; user and pwd come from GlobalParam and are sent with the attendance upload.
     */
    private String md5user, md5pwd, user, pwd;
    private CashLevel cashLevel;
    private Attence attence;
    private List<Attence> lsUpAttence;
    private ListView soldoutListView;
    ArrayList<HashMap<String, Object>> soldoutList;
    SoldoutAdapter soldoutAdapter;
    private Spinner soldoutSpinner;
    private EditText soldoutSearchKey, etsearcher;
    private ImageButton soldoutSearchBtn, soldoutSearchReset;
    private Context context;
    /**
     * Working copies of the four drawer amounts shown in the level text views. They start at zero
     * when no CashLevel exists, and the setters and payOrIncome update them together with
     * cashLevel.
     */
    private BigDecimal cash_level, creditcard_level, tips_level, daily_drawer;
    private DBManager dbManager = null;
    private DBView dbView = null;
    /**
     * True while someone is checked in through this screen. checkinbtn refuses a second check-in,
     * and checkoutbtn refuses when nobody is checked in.
     */
    private boolean isChecked = false;
    private GlobalParam theGlobalParam;
    private List<Staff> lsStaff;
    /**
     * Jo holds the bill header and totals, and Ja holds one object per order line. Both are
     * replaced on each SetBillPrintString call and then passed to the print message.
     */
    JsonObject Jo;
    JsonArray Ja;
    Uiset theUiset;
    private List<Category> lsCateList;
    /**
     * The current sold-out filter: keyword, selected category id (0 means every category) and sort
     * flag. The spinner and the search button reuse these, so changing the category keeps the
     * typed keyword.
     */
    private String searchKeyword = "";
    private int categoryIdSelected = 0;
    private boolean soldoutOrderBy = false;
    List<String> lsCate;
    ZenneRiaServer _soServer = null;
    /**
     * Each history load or search replaces lsOrderPay whole; the list adapter and the long-click
     * handler read it. curOrderPay is the row picked by long click, and curOrderDetail holds its
     * lines, null until the detail request finishes.
     */
    ArrayList<OrderPay> lsOrderPay;
    OrderPayListAdapter mOrderPayListAdapter;
    OrderDetailListAdapter mOrderDetailListAdapter;
    List<OrderDetail> curOrderDetail;
    OrderPay curOrderPay;
    /**
     * One object reused by every payOrIncome call; its fields are overwritten each time before it
     * is stored.
     */
    private SpecialPayment specialPayment = new SpecialPayment();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebinds the detail list to a new adapter over curOrderDetail; it is called only after a
     * detail load passes its current-order check.
     */
    public void bindOrderDetail() {
        mOrderDetailListAdapter = new OrderDetailListAdapter(getActivity(), curOrderDetail);
        costListView.setAdapter(mOrderDetailListAdapter);
    }

    /**
     * Asks the server whether the account has expired and shows ExpirationNotice when it has. The
     * expiry flags in GlobalParam are cleared before the request, so a negative answer or a parse
     * error leaves no stale expiry behind.
     */
    public void check_expire() {
        final String user = theGlobalParam.getUser_2();
        Log.i(TAG, "check_expire,user:" + user);
        theGlobalParam.setIs_expire(0);
        theGlobalParam.setExpiration_date("");
        final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                // checkExpire runs on the AsyncTask worker thread; the result string is handled
                // back on the main thread in onPostExecute.
                String result = mDataUtil.checkExpire(postparams);
                return result;
            }

            @Override
            protected void onPostExecute(final String result) {
                if (null == result || result.isEmpty()) {
                    theGlobalParam.setIs_expire(0);
                    theGlobalParam.setExpiration_date("");
                }
                Log.i(TAG, "check_expire result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only error_code 0 together with is_expire 1 marks the account as expired.
                    // Any other values, or a missing key that raises JSONException, leave the
                    // cleared state. Example: {"error_code":0,"is_expire":0} takes the else branch
                    // and logs no expiry.
                    if (jsonObject.getInt("error_code") == 0 && jsonObject.getInt("is_expire") == 1) {
                        theGlobalParam.setIs_expire(jsonObject.getInt("is_expire"));
                        String expiration_date = jsonObject.getString("expiration_date");
                        Log.i("PHPDB", "過期時間是：" + expiration_date);
                        Log.i(TAG, "expiration_date:" + expiration_date);
                        // Here is_expire is already set to 1 but the date is empty, so the method
                        // returns without storing a date or showing the notice.
                        if (null == expiration_date || expiration_date.isEmpty()) {
                            return;
                        }
                        theGlobalParam.setExpiration_date(expiration_date);
                        // The notice is built with the fragment's context, and the host activity
                        // is set as its owner.
                        ExpirationNotice expirationNotice = new ExpirationNotice(context, R.style.MyDialog, true);
                        expirationNotice.setOwnerActivity(getActivity());
                        expirationNotice.show();
                        Log.i("PHPDB", "顯示過期提示！");
                    } else {
                        theGlobalParam.setIs_expire(0);
                        theGlobalParam.setExpiration_date("");
                        Log.i("PHPDB", "沒有過期");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Fetches invoices since starttime (yyyy-MM-dd) and turns each JSON row into an OrderPay. The
     * list is replaced and the panel refreshed only when success is 1 and data holds at least one
     * row. An error, an empty array or a failure keeps the previous lsOrderPay and the list
     * already on screen.
     */
    private void loadOrderPayHistory(String starttime) {
        String url = UrlUtil.getInvoice2(theGlobalParam.getUser_2(), theGlobalParam.getMd5pass(), starttime);
        Log.i(TAG, "url:" + url);
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        // One connection, no retries and a three-second response timeout, so a slow server gives
        // up quickly and only onFailure logs it.
        client.setMaxConnections(1);
        client.setMaxRetriesAndTimeout(0, 3000);    //重试次数、间隔
        client.setResponseTimeout(3000);        // 超时

        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The body is decoded as UTF-8 so names in the response stay readable; an empty
                // body skips parsing.
                String str = new String(response, StandardCharsets.UTF_8);
                Log.i(TAG, "getDataFromAPI statusCode:" + statusCode + ";response:" + str);
                if (statusCode == 200 && !str.isEmpty()) {
                    JsonObject json = theGlobalParam.parseJsonObject(str);
                    int success = theGlobalParam.getJsonInt(json, "success");
                    JsonArray jsonArray = theGlobalParam.getJsonArray(json, "data");
                    if (success == 1 && null != jsonArray && jsonArray.size() > 0) {
                        // A new list is built rather than clearing the old one, so the adapter
                        // keeps showing the old rows until message 1 rebinds it.
                        lsOrderPay = new ArrayList<OrderPay>();
                        for (JsonElement element : jsonArray) {
                            JsonObject jsonObject = (JsonObject) element;
                            if (null == jsonObject) {
                                continue;
                            }
                            OrderPay theop = new OrderPay();
                            theop.setOrder_id(theGlobalParam.getJsonString(jsonObject, "order_id"));
                            theop.setTable_id(theGlobalParam.getJsonInt(jsonObject, "table_id"));
                            theop.setTable_name(theGlobalParam.getJsonString(jsonObject, "table_name"));
                            theop.setStart_time(theGlobalParam.getJsonString(jsonObject, "start_time"));
                            theop.setOrder_datetime(theGlobalParam.getJsonString(jsonObject, "date_time"));
                            theop.setTotal_price(theGlobalParam.getJsonBigDecimal(jsonObject, "normal_value"));
                            // 折扣金额是 discount_value 与 discount 之和
                            BigDecimal discount_value = theGlobalParam.getJsonBigDecimal(jsonObject, "discount_value");
                            BigDecimal discount = theGlobalParam.getJsonBigDecimal(jsonObject, "discount");
                            // Worked example: discount_value 5.00 and discount 2.50 give 7.50,
                            // which is stored as discount_value. SetBillPrintString later
                            // subtracts totaldiscountmoney (the plain discount, 2.50) to get 5.00
                            // back.
                            discount_value = discount_value.add(discount);
                            theop.setDiscount_value(discount_value);
                            theop.setPeople_num(theGlobalParam.getJsonInt(jsonObject, "people_num"));
                            theop.setPoint(theGlobalParam.getJsonInt(jsonObject, "point"));
                            theop.setServicediscount(theGlobalParam.getJsonInt(jsonObject, "service_rate"));
                            theop.setCoupon(theGlobalParam.getJsonBigDecimal(jsonObject, "coupon"));
                            theop.setPayway(theGlobalParam.getJsonString(jsonObject, "payway"));
                            theop.setUser(theGlobalParam.getJsonString(jsonObject, "user"));
                            theop.setStatus(theGlobalParam.getJsonInt(jsonObject, "status"));
                            theop.setTips(theGlobalParam.getJsonBigDecimal(jsonObject, "tips"));
                            theop.setTax(theGlobalParam.getJsonBigDecimal(jsonObject, "tax"));
                            theop.setService_charge(theGlobalParam.getJsonBigDecimal(jsonObject, "service_charge"));
                            theop.setTotal_due(theGlobalParam.getJsonBigDecimal(jsonObject, "total_due"));
                            theop.setChange(theGlobalParam.getJsonBigDecimal(jsonObject, "change"));
                            // remark 形如 "折扣%备注" 或 "折扣%"：%前为折扣，%后为备注
                            String remark = theGlobalParam.getJsonString(jsonObject, "remark_disount");
                            String discount_type = "";
                            // split drops trailing empty strings. So "85%party" gives discount 85,
                            // remark "party" and type "percent". "85%" gives one element: discount
                            // 85, remark "", and the type stays "". With "a%b%c" only "b" becomes
                            // the remark. A prefix that is not an integer, as in "%x", leaves
                            // the discount at 100.
                            if (null != remark && remark.contains("%")) {
                                String[] arr = remark.split("%");
                                try {
                                    theop.setDiscount(Integer.parseInt(arr.length > 0 ? arr[0] : ""));
                                } catch (NumberFormatException e) {
                                    theop.setDiscount(100);
                                }
                                if (arr.length >= 2) {
                                    theop.setRemark(arr[1]);
                                    discount_type = "percent";
                                } else {
                                    theop.setRemark("");
                                }
                            } else {
                                theop.setDiscount(100);
                                theop.setRemark("");
                            }
                            // 动态判断折扣类型
                            if (theop.getCoupon() != null && theop.getCoupon().compareTo(BigDecimal.ZERO) > 0) { // 优惠券
                                discount_type = "cash";
                            }
                            Log.i(TAG, "discount_type:" + discount_type + ";coupon:" + theop.getCoupon());
                            theop.setDiscount_type(discount_type);
                            // totaldiscountmoney keeps the raw "discount" value alone, apart from
                            // the summed discount_value above.
                            theop.setTotaldiscountmoney(theGlobalParam.getJsonBigDecimal(jsonObject, "discount"));
                            lsOrderPay.add(theop);
                        }//for
                        // The rows reach the main thread through myHandler. Message 1 only rebinds
                        // the list, while message 0 also hides the keyboard.
                        myHandler.sendEmptyMessage(1);
                    }//if
                }//if

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.i(TAG, "statusCode:" + statusCode);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                Log.i(TAG, "onRetry:" + retryNo);
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "onFinish");
            }
        });

    }

    /**
     * Loads the lines of one invoice on a worker thread, using the stored credentials. The order
     * id is captured so onPostExecute can compare it with curOrderPay and drop answers for an
     * order the user has already left.
     */
    private void loadOrderDetailHistory(final String orderid) {
        new AsyncTask<Void, Void, ArrayList<OrderDetail>>() {
            @Override
            protected ArrayList<OrderDetail> doInBackground(Void... arg0) {
                ArrayList<OrderDetail> result = mDataUtil.getInvoiceDetail(md5user, md5pwd, "" + orderid);
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<OrderDetail> result) {
                // On a null or empty result, or a result for an order that is no longer current,
                // curOrderDetail is left as it is and the list is not rebound.
                if (result == null || result.isEmpty() || curOrderPay == null
                        || !TextUtils.equals(orderid, curOrderPay.getOrder_id())) {
                    return;
                }
                curOrderDetail = result;
                bindOrderDetail();
            }
        }.execute();

    }

    private BigDecimal ToBD(BigDecimal bd) {
        return priceUtil.getFormatDouble(bd);
    }

    /**
     * Prepares the sold-out panel each time its tab opens. It reads the categories for the current
     * language and builds the spinner with a leading header entry. It resets the filter state,
     * wires the search, reset and header controls, and shows the full list, so the filter always
     * starts empty.
     */
    public void initSoldoutData() {
        Log.i(TAG, "initSoldoutData");
        //菜品分类列表数据
        lsCateList = dbView.queryCategory(theGlobalParam.getCurlanguage());
        lsCate = new ArrayList<String>();
        // Position 0 is this header entry, so spinner positions are one ahead of the lsCateList
        // indexes.
        lsCate.add(context.getString(R.string.category_name));
        if (null != lsCateList) {
            for (Category cate : lsCateList) {
                lsCate.add(cate.getCategory_name());
            }
        }
        searchKeyword = "";
        categoryIdSelected = 0;
        soldoutOrderBy = false;

        //适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, lsCate);

        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter 添加到spinner中
        soldoutSpinner.setAdapter(adapter);
        // 添加事件Spinner事件监听
        soldoutSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Log.i(TAG, "category is selected." + arg2);
                // Maps the spinner position back to lsCateList. Example: position 3 picks
                // lsCateList.get(2) and filters by its category id, while position 0 clears the
                // category filter.
                if (arg2 > 0) {
                    int category_positon = arg2 - 1;
                    Category cate = lsCateList.get(category_positon);
                    Log.i(TAG, "category name:" + cate.getCategory_name());
                    categoryIdSelected = cate.getCategory_id();
                } else {
                    categoryIdSelected = 0;
                }
                // The keyword is read from the field again, so a category change applies whatever
                // the user typed, even if search was never pressed.
                searchKeyword = soldoutSearchKey.getText().toString().trim();
                Log.i(TAG, "categoryIdSelected:" + categoryIdSelected + ";keyword:" + searchKeyword);
                initSoldOutListView(categoryIdSelected, searchKeyword, soldoutOrderBy);
            }

            //没有选中时
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        soldoutSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:soldoutSearchBtn");
                searchKeyword = soldoutSearchKey.getText().toString().trim();
                Log.i(TAG, "categoryIdSelected:" + categoryIdSelected + ";keyword:" + searchKeyword);
                initSoldOutListView(categoryIdSelected, searchKeyword, soldoutOrderBy);
            }
        });
        soldoutSearchReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "soldoutSearchReset");
                soldoutResetAll();
            }
        });

        soldout_table_td.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick:soldout_table_td");
                searchKeyword = soldoutSearchKey.getText().toString().trim();
                Log.i(TAG, "categoryIdSelected:" + categoryIdSelected + ";keyword:" + searchKeyword);
                // Tapping the column header passes true for this one query only. soldoutOrderBy
                // stays false, so the next search or category change goes back to the default
                // order.
                initSoldOutListView(categoryIdSelected, searchKeyword, true);
            }
        });

        initSoldOutListView(0, "", false);
    }

    /**
     * Calls DBManager.updateDishSoldoutResetAll for the current language. It then clears the
     * keyword, moves the spinner back to the header entry and redraws the unfiltered list.
     */
    public void soldoutResetAll() {
        Log.i(TAG, "soldoutResetAll");
        dbManager.updateDishSoldoutResetAll(theGlobalParam.getCurlanguage());
        soldoutSearchKey.setText("");
        soldoutSpinner.setSelection(0);
        initSoldOutListView(0, "", false);
    }

    /**
     * Rebuilds the sold-out rows from every dish in the current language, in the order the
     * database gives for orderBy, then filters them in memory. Each row map carries category_name,
     * dish_name, dish_id and soldout for SoldoutAdapter.
     */
    public void initSoldOutListView(int category_id, String keyword, boolean orderBy) {
        Log.i(TAG, "initSoldOutListView");
        soldoutAdapter = null;
        soldoutList = new ArrayList<HashMap<String, Object>>();
        int lang = theGlobalParam.getCurlanguage();
        List<Dish> dishList = dbView.queryAllDishOrderbySoldout(lang, orderBy);
        if (null != dishList) {
            for (Dish dish : dishList) {
                HashMap<String, Object> temHashMap = new HashMap<String, Object>();
                String category_name = "";
                // The category name is found by a linear scan of lsCateList. A dish whose category
                // is not in the list gets an empty name.
                if (null != lsCateList) {
                    for (Category cate : lsCateList) {
                        if (cate.getCategory_id() == dish.getCategory_id()) {
                            category_name = cate.getCategory_name();
                            break;
                        }
                    }
                }
                Log.i(TAG, "category_name:" + category_name);
                // A category_id of 0 or less keeps every category. Example: with category 4
                // selected, a dish in category 7 is skipped.
                if (category_id > 0 && dish.getCategory_id() != category_id) {
                    continue;
                }
                // String.contains is case-sensitive and matches anywhere in the name. A null or
                // empty keyword keeps every dish.
                if (null != keyword && !keyword.isEmpty() && !dish.getDish_name().contains(keyword)) {
                    continue;
                }
                temHashMap.put("category_name", category_name);
                temHashMap.put("dish_name", dish.getDish_name());
                temHashMap.put("dish_id", dish.getDish_id());
                temHashMap.put("soldout", dish.getSoldout());
                soldoutList.add(temHashMap);
            }
        }
        Log.i(TAG, "soldoutList size:" + soldoutList.size());
        // A new adapter is created on every call, so the list always shows exactly this filtered
        // snapshot.
        soldoutAdapter = new SoldoutAdapter(soldoutList, context);
        if (null != soldoutAdapter) {
            soldoutListView.setAdapter(soldoutAdapter);
            soldoutAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds lsOrderPay to the history list and installs the long-click handler that opens an
     * order's detail. It does nothing once the fragment is detached, since an HTTP answer may
     * arrive after that.
     */
    public void initOderpayData() {
        if (getActivity() == null) {
            return;
        }
        mOrderPayListAdapter = new OrderPayListAdapter(getActivity(), lsOrderPay);
        Log.i("PHPDB", "initOderpayData,lsOrderPay size:" + lsOrderPay.size());
        orderpayLv.setAdapter(mOrderPayListAdapter);
        orderpayLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Rows with status 255 are not opened.
                OrderPay op = lsOrderPay.get(pos);
                if (op.getStatus() == 255) {
                    return false;
                }
                if (op != null) {
                    // curOrderPay is set at once, but curOrderDetail is reset to null until
                    // loadOrderDetailHistory returns. Until then, print and modify cannot use the
                    // previous order's lines.
                    curOrderPay = op;
                    BigDecimal totlaprice = op.getTotal_price();
                    totalPriceRightTv.setText("" + totlaprice);
                    tipTv.setText("" + op.getTips());
                    servieceChargeTv.setText("" + op.getService_charge());
                    vatTv.setText("" + op.getTax());
                    discountTv.setText("" + op.getTotaldiscountmoney());
                    // This view shows discount_value; for history rows that is the sum of
                    // discount_value and discount computed in loadOrderPayHistory.
                    totaldishTv.setText(getActivity().getResources().getString(R.string.total_price) + " " + op.getDiscount_value());
                    pointTv.setText("" + op.getPoint());
                    gatheringTv.setText("" + op.getTotal_due());
                    oddChangeTv.setText("" + op.getChange());
                    curOrderDetail = null;
                    loadOrderDetailHistory(op.getOrder_id());
                }
                // A half-second fade from full to 20 percent opacity marks the pressed row before
                // the panels switch to the detail view.
                Animation animation_new = new AlphaAnimation(1.0f, 0.2f);
                animation_new.setDuration(500);
                view.setAnimation(animation_new);
                hideAll();
                historydetailLayout.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    // 搜索发票
    View.OnKeyListener OnPinEnter = new View.OnKeyListener() {
        // Runs the invoice search when enter (key code 66, the same value as
        // KeyEvent.KEYCODE_ENTER logged above) arrives from the search field; an empty field is
        // left unconsumed. The first press of the back key is consumed, so it does not leave the
        // screen while the field has focus. Other keys go on to the field.
        @Override
        public boolean onKey(View view, int i, KeyEvent event) {
            Log.i("PHPDB", "keyCode:" + i + ";enter:" + KeyEvent.KEYCODE_ENTER);
            if (i == 66) {//软键盘回车消息键值
                String tmporderid2 = etsearcher.getText().toString();
                Log.i("PHPDB", "tmporderid2:" + tmporderid2);
                if (tmporderid2.isEmpty()) {
                    return false;
                }
                Log.i(TAG, "search history2:" + tmporderid2);
                String url = UrlUtil.searchInvoice(md5user, md5pwd, tmporderid2);
                RequestParams params = new RequestParams();
                Log.i(TAG, "url:" + url);
                AsyncHttpClient client = new AsyncHttpClient();
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        if (null == response) {
                            return;
                        }
                        String str = new String(response, StandardCharsets.UTF_8);
                        Log.i(TAG, "statusCode:" + statusCode + ";response:" + str);
                        if (str.isEmpty()) {
                            return;
                        }
                        // ParserUtil.parseInvoice replaces the whole list; message 0 then rebinds
                        // it and hides the keyboard.
                        lsOrderPay = ParserUtil.parseInvoice(str);
                        myHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        String str = "";
                        if (null != errorResponse) {
                            str = new String(errorResponse, StandardCharsets.UTF_8);
                        }
                        Log.i(TAG, "statusCode:" + statusCode + ";response:" + str);
                    }

                    @Override
                    public void onRetry(int i) {

                    }
                });
                return true;
            } else if (i == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//back prevent
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Receives list refresh requests from the HTTP callbacks and runs initOderpayData for them.
     * Message 0 comes from a search and message 1 from the ten-day history load.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initOderpayData();
                    Log.i("PHPDB", "關閉鍵盤");
                    // 關閉軟鍵盤
                    removePhoneKeypad();
                    break;
                case 1:
                    initOderpayData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, then gathers shared state before any view reads it: database
        // helpers, the GlobalParam application object, credentials, staff and attendance lists,
        // the UI settings and the cash levels. UI settings and cash levels come from GlobalParam
        // first and from the database only when GlobalParam holds none.
        view = inflater.inflate(R.layout.fragment_manage, null, false);
        dbView = DBView.getInstance(getActivity());
        dbManager = DBManager.getInstance(getActivity());
        theGlobalParam = (GlobalParam) getActivity().getApplicationContext();
        context = view.getContext();
        _soServer = theGlobalParam.getServer();
        mDataUtil = DataUtil.getInstance(getActivity());
        user = theGlobalParam.getUser_2();
        pwd = theGlobalParam.getPwd();
        md5user = DataUtil.getSettingStringValueByKey(getActivity(), "mcryptuname");
        md5pwd = DataUtil.getSettingStringValueByKey(getActivity(), "md5pwd");
        lsStaff = dbView.queryStaff();
        // Each time the view is created, the staff and attendance lists are loaded from the
        // database into GlobalParam.
        this.theGlobalParam.setLsStaff(dbView.queryStaff());
        this.theGlobalParam.setLsAttence(dbView.queryAttence());
        this.theUiset = theGlobalParam.getUiSet();
        if (null == theUiset) {
            this.theUiset = dbView.queryUiset();
        }

        // If GlobalParam holds no CashLevel, one is loaded from the database and stored there
        // first, so the fragment and GlobalParam start from the same value.
        cashLevel = theGlobalParam.getCashLevel();
        if (null == cashLevel) {
            this.theGlobalParam.setCashLevel(dbView.queryCashLevel());
            cashLevel = theGlobalParam.getCashLevel();
        }

        // The zero defaults keep the formatting below, and the later arithmetic, working when no
        // CashLevel row exists at all.
        cash_level = new BigDecimal(0);
        creditcard_level = new BigDecimal(0);
        tips_level = new BigDecimal(0);
        daily_drawer = new BigDecimal(0);
        if (cashLevel != null) {
            cash_level = cashLevel.getCashlevel();
            creditcard_level = cashLevel.getCreditcardlevel();
            tips_level = cashLevel.getTipslevel();
            daily_drawer = cashLevel.getDaily_drawer();
        }
        Log.i(TAG, "daily_drawer:" + daily_drawer);


        checkLayout = (RelativeLayout) view.findViewById(R.id.manager_checkLayout);
        cashLayout = (LinearLayout) view.findViewById(R.id.manager_cashLayout);
        seatLayout = (RelativeLayout) view.findViewById(R.id.manager_seatsLayout);
        historydetailLayout = (LinearLayout) view.findViewById(R.id.manager_history);
        historylistLayout = (LinearLayout) view.findViewById(R.id.manager_historylist);
        soldoutlistLayout = (LinearLayout) view.findViewById(R.id.manager_soldoutlist);
        codesetLayout = (LinearLayout) view.findViewById(R.id.codesetLayout);
        staffLayout = (RelativeLayout) view.findViewById(R.id.staffLayout);
        orderpayLv = (ListView) view.findViewById(R.id.odrerpay_lv);


        moneyFlowBtn = (ImageButton) view.findViewById(R.id.moneyflowbtn);
        billBtn = (ImageButton) view.findViewById(R.id.billbtn);
        soldoutbtn = (ImageButton) view.findViewById(R.id.soldoutbtn);
        searchorderBtn = (ImageButton) view.findViewById(R.id.searchorderbtn);
        etsearcher = (EditText) view.findViewById(R.id.etsearcher);
        codesetBtn = (ImageButton) view.findViewById(R.id.codesetbtn);
        codesetBtn.setVisibility(View.GONE);
        timeListBtn = (ImageButton) view.findViewById(R.id.timelistbtn);
        userSetBtn = (ImageButton) view.findViewById(R.id.usersetbtn);
        userSetBtn.setVisibility(View.GONE);
        reserveSeatBtn = (ImageButton) view.findViewById(R.id.reserveseatbtn);
        cashSetBtn = (ImageButton) view.findViewById(R.id.cashsetbtn);
        drawMoneyBtn = (ImageButton) view.findViewById(R.id.drawmoneybtn);
        creditcardSetBtn = (ImageButton) view.findViewById(R.id.creditcardsetbtn);
        tipsSetBtn = (ImageButton) view.findViewById(R.id.tipssetbtn);
        dailyDrawerBtn = (ImageButton) view.findViewById(R.id.daily_drawerbtn);
        payBtn = (ImageButton) view.findViewById(R.id.paybtn);
        incomBtn = (ImageButton) view.findViewById(R.id.incomebtn);
        unpaidtotal_btn = (ImageButton) view.findViewById(R.id.unpaidtotal_btn);
        seatConfirmBtn = (ImageButton) view.findViewById(R.id.manager_seat_confirm);
        seatCancleBtn = (ImageButton) view.findViewById(R.id.manager_seat_cancle);
        backhistoryBtn = (ImageButton) view.findViewById(R.id.backhistorybtn);
        printbillBtn = (ImageButton) view.findViewById(R.id.printbillbtn);
        modifyBtn = (ImageButton) view.findViewById(R.id.modifybtn);

        printReportBtn = (ImageButton) view.findViewById(R.id.printreportbtn);    //report
        print_category_reportbtn = (ImageButton) view.findViewById(R.id.print_category_reportbtn);    //分类报表
        printrecordbtn = (ImageButton) view.findViewById(R.id.printrecordbtn);
        dailydrawerbtn = (ImageButton) view.findViewById(R.id.dailydrawerbtn);
        checkBtn = (ImageButton) view.findViewById(R.id.checkbtn);
        checkInBtn = (ImageButton) view.findViewById(R.id.checkinbtn);
        checkOutBtn = (ImageButton) view.findViewById(R.id.checkoutbtn);
        chkstaff = (CheckBox) view.findViewById(R.id.chk_staff);
        // The initial state is set before the listener is attached, so this call does not write to
        // the database. The three code checkboxes below follow the same order.
        if (theGlobalParam.isStaffon()) {
            chkstaff.setChecked(true);
        } else {
            chkstaff.setChecked(false);
        }
        chkstaff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a real change against GlobalParam is saved, as 1 or 0 through
                // updateUisetStaff, so the flag and the stored value stay in step.
                Log.i(TAG, isChecked + "::" + theGlobalParam.isStaffon());
                if (isChecked) {
                    if (!theGlobalParam.isStaffon()) {
                        theGlobalParam.setStaffon(true);
                        dbManager.updateUisetStaff(1);
                    }
                } else {
                    if (theGlobalParam.isStaffon()) {
                        theGlobalParam.setStaffon(false);
                        dbManager.updateUisetStaff(0);
                    }
                }
            }
        });

        //自动选中设定
        chk_autocodeset = (CheckBox) view.findViewById(R.id.chk_autocodeset);
        // The stored 1 or 0 sets the first check state. Each toggle then updates theUiset,
        // GlobalParam and the stored autocode column together.
        if (1 == theUiset.getAutocode()) {
            chk_autocodeset.setChecked(true);
        } else {
            chk_autocodeset.setChecked(false);
        }
        chk_autocodeset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    theUiset.setAutocode(1);
                    theGlobalParam.setUiSet(theUiset);
                    dbManager.updateUisetCodes("autocode", "1");
                } else {
                    theUiset.setAutocode(0);
                    theGlobalParam.setUiSet(theUiset);
                    dbManager.updateUisetCodes("autocode", "0");
                }
            }
        });

        //随机排列设定
        chk_rndcodeset = (CheckBox) view.findViewById(R.id.chk_rndcodeset);
        // This box is inverted: checked means rndcode 0 and unchecked means rndcode 1, both when
        // the setting is read and when it is saved.
        if (0 == theUiset.getRndcode()) {
            chk_rndcodeset.setChecked(true);
        } else {
            chk_rndcodeset.setChecked(false);
        }
        chk_rndcodeset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    theUiset.setRndcode(0);
                    theGlobalParam.setUiSet(theUiset);
                    dbManager.updateUisetCodes("rndcode", "0");
                } else {
                    theUiset.setRndcode(1);
                    theGlobalParam.setUiSet(theUiset);
                    dbManager.updateUisetCodes("rndcode", "1");
                }
            }
        });

        //印出条码设定
        chk_printcodeset = (CheckBox) view.findViewById(R.id.chk_printcodeset);
        // Checked means printcode 1, read and saved the same way as autocode.
        if (1 == theUiset.getPrintcode()) {
            chk_printcodeset.setChecked(true);
        } else {
            chk_printcodeset.setChecked(false);
        }
        chk_printcodeset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    theUiset.setPrintcode(1);
                    theGlobalParam.setUiSet(theUiset);
                    dbManager.updateUisetCodes("printcode", "1");
                } else {
                    theUiset.setPrintcode(0);
                    theGlobalParam.setUiSet(theUiset);
                    dbManager.updateUisetCodes("printcode", "0");
                }
            }
        });

        cashLevelTv = (TextView) view.findViewById(R.id.cashlevelTv);
        creditCardLevelTv = (TextView) view.findViewById(R.id.creditcardlevelTv);
        tipsLevelTv = (TextView) view.findViewById(R.id.tipslevelTv);
        dailyDrawerTv = (TextView) view.findViewById(R.id.daily_drawerTv);
        statusTv = (TextView) view.findViewById(R.id.manager_checkstatus);
        userNameTv = (TextView) view.findViewById(R.id.manager_checksname);
        totaldishTv = (TextView) view.findViewById(R.id.totaldishTv);

        // An attendance record in GlobalParam means someone is already checked in. Its uid is
        // turned into a name for the status line, and isChecked is set to match.
        if (theGlobalParam.getCurrentAttence() == null) {
            statusTv.setText(getActivity().getString(R.string.manage_unchecked));
            isChecked = false;
        } else {
            attence = theGlobalParam.getCurrentAttence();
            statusTv.setText(getActivity().getString(R.string.manage_ischecked));
            userNameTv.setText(theGlobalParam.getUserNameByUid(attence.getUid()));
            isChecked = true;
        }

        // "#.###" keeps at most three decimals and drops trailing zeros. Example: 12.50 shows as
        // 12.5, 100 as 100 and 3.14159 as 3.142.
        DecimalFormat df = new DecimalFormat("#.###");        // #.00 表示两位小数 #.0000四位小数以此类推...
        String cash_levelStr = df.format(cash_level);
        String credit_levelStr = df.format(creditcard_level);
        String tips_levelStr = df.format(tips_level);
        String daily_drawerStr = df.format(daily_drawer);
        cashLevelTv.setText(cash_levelStr);
        creditCardLevelTv.setText(credit_levelStr);
        tipsLevelTv.setText(tips_levelStr);
        dailyDrawerTv.setText(daily_drawerStr);


        totalPriceRightTv = (TextView) view.findViewById(R.id.totalpriceTv);

        tipTv = (TextView) view.findViewById(R.id.p_tipTv);
        servieceChargeTv = (TextView) view.findViewById(R.id.p_serviecechargeTv);
        vatTv = (TextView) view.findViewById(R.id.p_vatTv);
        discountTv = (TextView) view.findViewById(R.id.p_discountTv);
        pointTv = (TextView) view.findViewById(R.id.p_pointTv);
        gatheringTv = (TextView) view.findViewById(R.id.p_gatheringTv);
        oddChangeTv = (TextView) view.findViewById(R.id.oddchangeTv);

        costListView = (ListView) view.findViewById(R.id.f_order_activity_costListView);

        setListener();
        //历史tab的回车监听
        etsearcher.setOnKeyListener(OnPinEnter);

        //soldout list
        soldoutSpinner = (Spinner) view.findViewById(R.id.soldout_spinner);
        soldoutListView = (ListView) view.findViewById(R.id.soldout_lv);
        soldoutSearchKey = (EditText) view.findViewById(R.id.search_keywod);
        soldoutSearchBtn = (ImageButton) view.findViewById(R.id.search_soldout);
        soldoutSearchReset = (ImageButton) view.findViewById(R.id.soldout_resetall);
        // The sold-out controls are only looked up here; initSoldoutData sets their listeners when
        // that tab opens.
        soldout_table_td = (TextView) view.findViewById(R.id.soldout_table_td);

        return view;
    }

    //删除手机键盘
    public void removePhoneKeypad() {
        //关闭软键盘方法：
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//获取输入法管理器
        // The window token of the fragment's root view is what hideSoftInputFromWindow needs to
        // close the keyboard for this window.
        IBinder binder = view.getWindowToken();//获取当前焦点在界面的view
        inputManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);//关闭键盘
    }

    /**
     * Routes every manager button to onClick; the sold-out search controls are wired separately in
     * initSoldoutData.
     */
    private void setListener() {
        moneyFlowBtn.setOnClickListener(this);
        billBtn.setOnClickListener(this);
        soldoutbtn.setOnClickListener(this);
        timeListBtn.setOnClickListener(this);
        userSetBtn.setOnClickListener(this);
        codesetBtn.setOnClickListener(this);
        reserveSeatBtn.setOnClickListener(this);
        cashSetBtn.setOnClickListener(this);
        drawMoneyBtn.setOnClickListener(this);
        creditcardSetBtn.setOnClickListener(this);
        tipsSetBtn.setOnClickListener(this);
        dailyDrawerBtn.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        incomBtn.setOnClickListener(this);
        unpaidtotal_btn.setOnClickListener(this);
        checkBtn.setOnClickListener(this);
        checkInBtn.setOnClickListener(this);
        checkOutBtn.setOnClickListener(this);
        seatConfirmBtn.setOnClickListener(this);
        seatCancleBtn.setOnClickListener(this);
        backhistoryBtn.setOnClickListener(this);
        printbillBtn.setOnClickListener(this);
        printReportBtn.setOnClickListener(this);
        print_category_reportbtn.setOnClickListener(this);
        printrecordbtn.setOnClickListener(this);
        dailydrawerbtn.setOnClickListener(this);
        modifyBtn.setOnClickListener(this);
        searchorderBtn.setOnClickListener(this);
    }

    /**
     * Hides all eight panels. Every tab handler calls this first and then shows exactly one panel.
     */
    private void hideAll() {
        checkLayout.setVisibility(View.GONE);
        cashLayout.setVisibility(View.GONE);
        seatLayout.setVisibility(View.GONE);
        historylistLayout.setVisibility(View.GONE);
        soldoutlistLayout.setVisibility(View.GONE);
        historydetailLayout.setVisibility(View.GONE);
        staffLayout.setVisibility(View.GONE);
        codesetLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped, so one tap cannot open two dialogs or start two
        // requests.
        if (UtilHelper.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.backhistorybtn:
                Log.i(TAG, "onClick:backhistorybtn");
                hideAll();
                historylistLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.billbtn:
                Log.i(TAG, "onClick:billbtn");
                // Each tab handler swaps button backgrounds to mark the active tab; the set of
                // buttons changed differs per tab.
                billBtn.setBackgroundResource(R.drawable.billbtn);
                soldoutbtn.setBackgroundResource(R.drawable.soldout_btn);
                moneyFlowBtn.setBackgroundResource(R.drawable.moneyflowbtn_pressed);
                checkBtn.setBackgroundResource(R.drawable.checkinoroutbtn_pressed);
                userSetBtn.setBackgroundResource(R.drawable.usersetbtn_pressed);
                codesetBtn.setBackgroundResource(R.drawable.codeset_pressed);
                hideAll();
                historylistLayout.setVisibility(View.VISIBLE);
                //获取10天以内的开桌信息
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                Calendar searchdate = Calendar.getInstance();
                searchdate.setTime(curDate);
                searchdate.add(Calendar.DAY_OF_YEAR, -10);
                Date sdt = searchdate.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String starttime = sdf.format(sdt);
                //检查授權文件是否過期
                Log.i(TAG, "loadOrderPayHistory ");
                // The expiry check and the history load are two independent requests; neither
                // waits for the other.
                check_expire();
                loadOrderPayHistory(starttime);
                break;
            case R.id.soldoutbtn:
                Log.i(TAG, "onClick:soldoutbtn");
                soldoutbtn.setBackgroundResource(R.drawable.soldout_btn_pressed);
                billBtn.setBackgroundResource(R.drawable.billbtn_pressed);
                moneyFlowBtn.setBackgroundResource(R.drawable.moneyflowbtn_pressed);
                checkBtn.setBackgroundResource(R.drawable.checkinoroutbtn_pressed);
                userSetBtn.setBackgroundResource(R.drawable.usersetbtn_pressed);
                codesetBtn.setBackgroundResource(R.drawable.codeset_pressed);
                hideAll();
                soldoutlistLayout.setVisibility(View.VISIBLE);
                initSoldoutData();
                break;
            case R.id.timelistbtn:
                Log.i(TAG, "onClick:timelistbtn");
                break;
            case R.id.usersetbtn:
                Log.i(TAG, "onClick:usersetbtn");
                userSetBtn.setBackgroundResource(R.drawable.usersetbtn);
                billBtn.setBackgroundResource(R.drawable.billbtn_pressed);
                soldoutbtn.setBackgroundResource(R.drawable.soldout_btn);
                moneyFlowBtn.setBackgroundResource(R.drawable.moneyflowbtn_pressed);
                checkBtn.setBackgroundResource(R.drawable.checkinoroutbtn_pressed);
                codesetBtn.setBackgroundResource(R.drawable.codeset_pressed);
                hideAll();
                staffLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.codesetbtn:
                Log.i(TAG, "onClick:codesetbtn");
                codesetBtn.setBackgroundResource(R.drawable.codeset);
                moneyFlowBtn.setBackgroundResource(R.drawable.moneyflowbtn_pressed);
                checkBtn.setBackgroundResource(R.drawable.checkinoroutbtn_pressed);
                billBtn.setBackgroundResource(R.drawable.billbtn_pressed);
                reserveSeatBtn.setBackgroundResource(R.drawable.reserveseatbtn);
                userSetBtn.setBackgroundResource(R.drawable.usersetbtn_pressed);
                hideAll();
                codesetLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.moneyflowbtn:
                Log.i(TAG, "onClick:moneyflowbtn");
                moneyFlowBtn.setBackgroundResource(R.drawable.moneyflowbtn);
                checkBtn.setBackgroundResource(R.drawable.checkinoroutbtn_pressed);
                billBtn.setBackgroundResource(R.drawable.billbtn_pressed);
                soldoutbtn.setBackgroundResource(R.drawable.soldout_btn);
                reserveSeatBtn.setBackgroundResource(R.drawable.reserveseatbtn);
                userSetBtn.setBackgroundResource(R.drawable.usersetbtn_pressed);
                codesetBtn.setBackgroundResource(R.drawable.codeset_pressed);
                hideAll();
                cashLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.reserveseatbtn:///预约
                Log.i(TAG, "onClick:reserveseatbtn");
                moneyFlowBtn.setBackgroundResource(R.drawable.moneyflowbtn);
                checkBtn.setBackgroundResource(R.drawable.checkinoroutbtn);
                reserveSeatBtn.setBackgroundResource(R.drawable.reserveseatbtn_pressed);
                hideAll();
                seatLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.checkbtn:
                Log.i(TAG, "onClick:checkbtn");
                moneyFlowBtn.setBackgroundResource(R.drawable.moneyflowbtn_pressed);
                checkBtn.setBackgroundResource(R.drawable.checkinoroutbtn);
                billBtn.setBackgroundResource(R.drawable.billbtn_pressed);
                soldoutbtn.setBackgroundResource(R.drawable.soldout_btn);
                reserveSeatBtn.setBackgroundResource(R.drawable.reserveseatbtn);
                userSetBtn.setBackgroundResource(R.drawable.usersetbtn_pressed);
                codesetBtn.setBackgroundResource(R.drawable.codeset_pressed);
                hideAll();
                checkLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.cashsetbtn:
                Log.i(TAG, "onClick:cashsetbtn");
                // The five level buttons open the same dialog with a key string; those same
                // strings are the branches of setLevel.
                CashLevelDialog cashLevelDialog = new CashLevelDialog(getActivity(), R.style.MyDialog, "cashlevel");
                cashLevelDialog.show();
                break;
            case R.id.drawmoneybtn:
                Log.i(TAG, "onClick:drawmoneybtn");
                CashLevelDialog cashLevelDialog2 = new CashLevelDialog(getActivity(), R.style.MyDialog, "drawmoney");
                cashLevelDialog2.show();
                break;
            case R.id.creditcardsetbtn:
                Log.i(TAG, "onClick:creditcardsetbtn");
                CashLevelDialog cashLevelDialog3 = new CashLevelDialog(getActivity(), R.style.MyDialog, "creditcard");
                cashLevelDialog3.show();
                break;
            case R.id.tipssetbtn:
                Log.i(TAG, "onClick:tipssetbtn");
                CashLevelDialog cashLevelDialog4 = new CashLevelDialog(getActivity(), R.style.MyDialog, "tips");
                cashLevelDialog4.show();
                break;
            case R.id.daily_drawerbtn:
                Log.i(TAG, "onClick:daily_drawerbtn");
                CashLevelDialog cashLevelDialog5 = new CashLevelDialog(getActivity(), R.style.MyDialog, "daily_drawer");
                cashLevelDialog5.show();
                break;
            case R.id.paybtn:
                Log.i(TAG, "onClick:paybtn");
                ManagerPayOrIncomeDialog managerPayOrIncomeDialog1 = new ManagerPayOrIncomeDialog(getActivity(), R.style.MyDialog, "pay");
                managerPayOrIncomeDialog1.show();
                break;
            case R.id.incomebtn:
                Log.i(TAG, "onClick:incomebtn");
                ManagerPayOrIncomeDialog managerPayOrIncomeDialog2 = new ManagerPayOrIncomeDialog(getActivity(), R.style.MyDialog, "income");
                managerPayOrIncomeDialog2.show();
                break;
            case R.id.unpaidtotal_btn:
                Log.i(TAG, "onClick:unpaidtotal_btn");
                ManagerUnpaidTotalDialog managerUnpaidTotalDialog = new ManagerUnpaidTotalDialog(getActivity(), R.style.MyDialog);
                managerUnpaidTotalDialog.show();
                break;
            case R.id.checkinbtn:
                Log.i(TAG, "onClick:checkinbtn");
                // Check-in and check-out both need a loaded staff list; without one, a toast asks
                // the user to reload data.
                if (lsStaff == null || lsStaff.size() == 0) {
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.toast_printset_reloadData), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                } else {
                    if (isChecked) {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.toast_checkin_notcheckagain), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    } else {
                        CheckInDialog checkInDialog = new CheckInDialog(getActivity(), R.style.MyDialog);
                        checkInDialog.show();
                    }

                }
                break;
            case R.id.checkoutbtn:
                Log.i(TAG, "onClick:checkoutbtn");
                if (lsStaff == null || lsStaff.size() == 0) {
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.toast_printset_reloadData), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                } else {
                    if (!isChecked) {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.toast_checkout_error), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    } else {
                        CheckOutDialog checkOutDialog = new CheckOutDialog(getActivity(), R.style.MyDialog);
                        checkOutDialog.show();
                    }
                }
                break;
            case R.id.manager_seat_confirm:
                Log.i(TAG, "onClick:manager_seat_confirm");

                break;
            case R.id.manager_seat_cancle:
                Log.i(TAG, "onClick:manager_seat_cancle");

                break;
            case R.id.printbillbtn:
                Log.i(TAG, "onClick:printbillbtn");
                // Printing needs a main printer from GlobalParam; without one, a toast asks the
                // user to set it up.
                if (theGlobalParam.getMainPrinter() == null) {
                    Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.toast_pleaseSetPrint), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                } else {
                    Printer mainPrinter = theGlobalParam.getMainPrinter();
                    String printerIp = mainPrinter.getPrinter_ip();
                    String commandType = mainPrinter.getPrinter_type();

                    if (commandType.equals("Raster")) {
                        commandType = "Raster";
                    }
                    if (commandType.equals("Line")) {
                        commandType = "Line";
                    }
                    String papaerSizeMode;//纸张大小3英寸
                    papaerSizeMode = getResources().getString(R.string.printArea3inch);

                    List<String> ls = SetBillPrintString(commandType);
                    if (ls != null) {
                        // Jo must have been rebuilt by the call just above, including "takeorder".
                        // The message carries Jo and Ja, not the returned strings. For any type
                        // other than "Raster" the list is empty but not null, so the message is
                        // still sent, with the same tax, total and footer keys.
                        theGlobalParam.sendPrintBillMessage("", mainPrinter.getPrinter_id(), "bill", Jo, Ja, theGlobalParam.getPrintnumber(), Jo.get("takeorder").getAsInt());
                    }
                }
                break;
            case R.id.modifybtn:
                // 点击修改按键，则删除多余数据，尤其注意台号
                Log.i(TAG, "onClick:modifybtn");
                // Precondition: curOrderPay is set only by a long click on a history row.
                // Until that order's lines have loaded, modifying does nothing.
                if (null == curOrderDetail) {
                    break;
                }
                String tmporderid = curOrderPay.getOrder_id();
                // The order's local rows and its table entry are removed first, so the adds below
                // do not duplicate them.
                dbManager.deleteOrderDetailByOrderId(tmporderid);
                dbManager.deleteOrderPayByOrderId(tmporderid);
                theGlobalParam.deleteVirtualTable(curOrderPay.getTable_id());

                // ordway 为1表示外卖订单
                int ordway = 0;
                if (null != curOrderDetail) {
                    int tableId = curOrderPay.getTable_id();
                    Log.i("PHPDB", "tableId:" + tableId);
                    // Table ids below -9999 are handled as takeaway: a Takeaway row with the
                    // people count is stored and ordway becomes 1. Any other id is put back as a
                    // virtual table under the same order id.
                    if (tableId < -9999) {
                        Takeaway ta = new Takeaway();
                        ta.setM_tableid(tableId);
                        ta.setOrderId(tmporderid);
                        ta.setNumber(curOrderPay.getPeople_num());
                        dbManager.addTakeaway(ta);
                        ordway = 1;
                    } else {
                        theGlobalParam.addVirtualTable(tableId, tmporderid);
                    }

                    Log.i("PHPDB", "curOrderPay service discount:" + curOrderPay.getServicediscount());

                    Log.i(TAG, "把修改訂單數據存入全局變量中");
                    // The order is stored in GlobalParam and added back to the local tables with
                    // its service setting. Each line is then added again, so the local tables hold
                    // the order with all its lines.
                    theGlobalParam.setModifyOrderPay(curOrderPay);
                    dbManager.addOrderPay(curOrderPay);
                    dbManager.updateOrderPay_service_customize(curOrderPay.getOrder_id(), curOrderPay.getServicediscount());

                    // 把修改订单数据重新加入
                    for (OrderDetail od : curOrderDetail) {
                        dbManager.addOrderDetail(od);
                    }
                }//if
                // 确认退出Activity
                ((SettingActivity) getActivity()).exitForModify(tmporderid, ordway, curOrderPay.getTable_id());
                break;
            case R.id.printreportbtn:
                //報表
                Log.i(TAG, "onClick:printreportbtn");
                PrintCashDialog printCashDialog = new PrintCashDialog(getActivity(), R.style.MyDialog);
                printCashDialog.show();
                break;
            case R.id.print_category_reportbtn:
                //分类报表
                Log.i(TAG, "onClick:print_category_reportbtn");
                PrintCategoryReportDialog printCategoryReportDialog = new PrintCategoryReportDialog(getActivity(), R.style.MyDialog);
                printCategoryReportDialog.show();
                break;
            case R.id.printrecordbtn:
                //打印支出和收入报表
                Log.i(TAG, "onClick:printrecordbtn，打印支出和收入報表。");
                PrintIncomeDialog printIncomeDialog = new PrintIncomeDialog(getActivity(), R.style.MyDialog);
                printIncomeDialog.show();
                break;
            case R.id.dailydrawerbtn:
                //查询钱箱
                Log.i(TAG, "onClick:dailydrawerbtn，查詢銀頭。");
                DailyDrawerDialog dailyDrawerDialog = new DailyDrawerDialog(getActivity(), R.style.MyDialog);
                dailyDrawerDialog.show();
                break;
            // Runs the same search as the enter key in OnPinEnter, started from the button.
            case R.id.searchorderbtn:
                // 搜索按钮，不只是回车键
                Log.i(TAG, "onClick:searchorderbtn");
                String tmporderid2 = etsearcher.getText().toString();
                if (tmporderid2.isEmpty()) {
                    return;
                }
                Log.i(TAG, "search history:" + tmporderid2);
                String url = UrlUtil.searchInvoice(md5user, md5pwd, tmporderid2);
                RequestParams params = new RequestParams();
                Log.i(TAG, "url:" + url);
                AsyncHttpClient client = new AsyncHttpClient();
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        if (null == response) {
                            return;
                        }
                        String str = new String(response, StandardCharsets.UTF_8);
                        Log.i(TAG, "statusCode:" + statusCode + ";response:" + str);
                        if (str.isEmpty()) {
                            return;
                        }
                        lsOrderPay = ParserUtil.parseInvoice(str);
                        myHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        String str = "";
                        if (null != errorResponse) {
                            str = new String(errorResponse, StandardCharsets.UTF_8);
                        }
                        Log.i(TAG, "statusCode:" + statusCode + ";response:" + str);
                    }

                    @Override
                    public void onRetry(int i) {

                    }
                });
                break;
            default:
                Log.i(TAG, "onClick:default");
        }
    }

    /**
     * Builds the bill for curOrderPay and curOrderDetail. When both are set it always refills Jo
     * and Ja; otherwise it returns null. The returned strings are filled only for "Raster", and
     * for any other type the list is empty. Amounts are taken as stored, not recomputed.
     */
    private List<String> SetBillPrintString(String commandType) {
        if (null != curOrderPay && null != curOrderDetail) {
            Jo = new JsonObject();
            Ja = new JsonArray();
            Jo.addProperty("isquick", false);
            Company company = theGlobalParam.getMycompany();
            String abnStr = company.getAbn();
            String dollarSign = company.getCurrency();
            if (abnStr == null) {
                abnStr = "";
            }
            // Example: a non-empty ABN yields a newline, the label "ABN", padding from
            // UtilHelper.genSpaceChar and then the value; a null or empty ABN adds nothing.
            if (abnStr.isEmpty() || abnStr.length() == 0) {
                abnStr = "";
            } else {
                abnStr = "\nABN" + UtilHelper.genSpaceChar("ABN ") + abnStr;
            }
            Jo.addProperty("abn", abnStr);
            String companyname = company.getName();
            Jo.addProperty("company", companyname);//商家名
            Jo.addProperty("city", company.getCity());            //城市
            Jo.addProperty("address", company.getAddress());    //地址
            Jo.addProperty("phone", company.getTelephone());    //电话

            String orderId = curOrderPay.getOrder_id();
            int tableId = curOrderPay.getTable_id();
            BigDecimal totaldiscountmoney = curOrderPay.getTotaldiscountmoney();
            String neworderid = orderId;
            Jo.addProperty("orderid", "" + neworderid);
            String personnumber = "" + curOrderPay.getPeople_num();
            Jo.addProperty("personnumber", personnumber);
            String paytypeStr = curOrderPay.getPayway();
            Jo.addProperty("payway", paytypeStr);
            String staffName = curOrderPay.getUser();
            String tablename = theGlobalParam.getTableNameByTableId(tableId);
            // When no table name exists for the id, the takeaway label followed by the id is used
            // instead.
            if (tablename == null) {
                tablename = getActivity().getString(R.string.billtitle_takeaway) + tableId;
            }
            Log.i(TAG, "maybe modify:" + tableId + ",," + tablename);
            Jo.addProperty("tablename", tablename);//台号
            Jo.addProperty("staff", staffName == null ? "" : staffName);
            Jo.addProperty("printway", 0);

            int takeaway = 0;
            BigDecimal totalprice = curOrderPay.getTotal_price();
            // For rows built by loadOrderPayHistory this reverses the summing done there. Stored
            // values of 7.50 and 2.50 give 5.00 for the totalprice key.
            BigDecimal discountprice = curOrderPay.getDiscount_value().subtract(curOrderPay.getTotaldiscountmoney());
            BigDecimal tip = curOrderPay.getTips();
            BigDecimal vat = curOrderPay.getTax();
            BigDecimal gathering = curOrderPay.getTotal_due();
            BigDecimal oddChange = curOrderPay.getChange();
            // Every amount sent in Jo is a string with the company currency sign in front; with
            // sign S, a change of 2.50 becomes "S2.50".
            Jo.addProperty("gathing", dollarSign + gathering);//实收金额
            Jo.addProperty("change", dollarSign + oddChange);//找零
            BigDecimal serviceCharge = curOrderPay.getService_charge();
            BigDecimal order_pay_last_value = curOrderPay.getLast_value();

            Jo.addProperty("total", dollarSign + totalprice);
            Jo.addProperty("splitway", 0);//
            Jo.addProperty("splittotal", "");    //没用到
            Jo.addProperty("takeaddress", "");//送餐地址
            Jo.addProperty("takephone", "");//电话
            Jo.addProperty("takename", "");//送餐人姓名
            //外卖订单
            if (tableId < -9999) {
                takeaway = 1;
                Jo.addProperty("takeaway", takeaway);
            } else {
                Jo.addProperty("takeaway", takeaway);
            }

            //外送时取值
            int takeorder = 0;
            // takeorder is read from the local Takeaway row only for takeaway orders, and stays 0
            // when no row is stored. onClick reads this key when it sends the print message.
            if (takeaway == 1) {
                Takeaway takewayOrder = dbView.querySingleTakewayOrder(orderId);
                if (takewayOrder != null) {
                    takeorder = takewayOrder.getTakeorder();
                }
            }
            Jo.addProperty("takeorder", takeorder);
            Log.i("PHPDB", "takeorder:" + takeorder + ";orderId:" + orderId);

            //先算好订单费用的小计、税费、服务费、折扣等金额，再进行格式化
            List<OrderDetail> costLs = this.curOrderDetail;
            String textTOOrderDetail = "";
            int Pcs;
            String Dish;
            String[] arr;//让名称长度适配小票，名称太长另起一行
            OrderDetail orderDetail;
            String tmp, tmp1;

            for (int i = 0; i < costLs.size(); i++) {
                JsonObject jo = new JsonObject();
                orderDetail = costLs.get(i);
                Pcs = orderDetail.getNumber();
                Dish = orderDetail.getDish_name();
                jo.addProperty("title", Dish);
                // The line amount before discount is (dish price + addition price + extra price) ×
                // quantity. Example: 10 + 1.5 + 0.5 = 12 per piece, or 24 for two.
                BigDecimal dishPriceTotal = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
                // Scale 2 with rounding mode 1, BigDecimal.ROUND_DOWN. Example: 24 × 85 / 100 =
                // 20.40, and 10.99 × 85 / 100 = 9.3415 becomes 9.34. This value, and the one set
                // below, only go to the log; the bill shows dishPriceTotal.
                BigDecimal total = (dishPriceTotal.multiply(new BigDecimal(orderDetail.getDish_discount()))).divide(new BigDecimal(100), 2, 1);//ROUND_DOWN
                if (orderDetail.getDish_discount_real() != null && orderDetail.getDish_discount_real().compareTo(BigDecimal.ZERO) > 0) {
                    total = dishPriceTotal.subtract(orderDetail.getDish_discount_real()).multiply(new BigDecimal(orderDetail.getNumber()));
                    //按照折扣金额进行计算
                    Log.i(TAG, "按折扣金額計算总价：" + total);
                }
                Log.i(TAG, "dishPriceTotal:" + dishPriceTotal + ";total:" + total);
                // Each line object carries dishPriceTotal as its total and the quantity as Pcs,
                // both as strings.
                jo.addProperty("total", "" + dishPriceTotal);
                jo.addProperty("Pcs", "" + Pcs);

                String addtions = orderDetail.getDish_additons();//已经选择加料
                Log.i(TAG, "addtions:" + addtions);
                // The literal string "null" counts as no additions. Otherwise only the part before
                // the first ";" is turned into print text by GlobalParam.
                if (null == addtions || addtions.equals("") || addtions.equals("null")) {
                    addtions = "";
                } else {
                    String[] aarr = addtions.split(";");
                    Log.i(TAG, "addtions[0]:" + aarr[0]);
                    if (null != aarr[0] && !aarr[0].isEmpty()) {
                        addtions = theGlobalParam.getAddtionPrintContent(aarr[0]);
                        Log.i(TAG, "addtions:" + addtions);
                    }
                }
                jo.addProperty("addtions", addtions);

                String memos;
                // Concatenating with "" turns a null memo into "null", so one test covers both
                // null and empty. A real memo is printed in parentheses.
                if ((orderDetail.getDish_memo() + "").equals("") || (orderDetail.getDish_memo() + "").equals("null")) {
                    memos = "";
                } else {
                    memos = "(" + orderDetail.getDish_memo() + ")";
                }
                jo.addProperty("memos", memos);    //菜品加判断
                Ja.add(jo);

                // Width limit for the dish name column: 29, or 32 when UtilHelper.length reports
                // more than the character count. A shorter name fits on one line with quantity and
                // price. A longer one is split at 27 by getSuitablelengthStr: the first part
                // carries quantity and price, and the rest goes on the next line.
                int maxlen = 29;
                if (UtilHelper.length(Dish) > Dish.length()) {    //有中文
                    maxlen = 32;
                }
                if (UtilHelper.length(Dish) < maxlen) {
                    tmp = Dish
                            + UtilHelper.genSpaceChar(Dish) //添置多个空格
                            + Pcs
                            + UtilHelper.getEmptyChar("", 3, " ")    //台頭3个空格
                            + dishPriceTotal;    //不折扣
                } else {
                    arr = UtilHelper.getSuitablelengthStr(Dish, 27);
                    tmp1 = arr[0]
                            + UtilHelper.genSpaceChar(arr[0])
                            + Pcs
                            + UtilHelper.getEmptyChar("", 3, " ")
                            + dishPriceTotal + "\n";
                    tmp = tmp1 + arr[1];
                }
                textTOOrderDetail += tmp.toString() + "\n";
            }//for

            String bill_bottom;
            String bill_bottom1;
            String servicechargestr;
            String bill_title;
            String bill_body;
            String bill_bottom2;//商家信息

            Calendar cal = Calendar.getInstance();//使用日历类
            int y = cal.get(Calendar.YEAR);//获取年份
            // Calendar.MONTH starts at 0, so it is printed as m + 1. The time fields are not
            // zero-padded, so five past nine prints as 9:5 followed by the seconds.
            int m = cal.get(Calendar.MONTH);//获取月份
            int d = cal.get(Calendar.DATE);//获取日
            int h = cal.get(Calendar.HOUR_OF_DAY);//小时
            int mi = cal.get(Calendar.MINUTE);//分
            int s = cal.get(Calendar.SECOND);//秒
            //数据计算完成，拼接打印内容
            List<String> ls = new ArrayList<String>();

            // showservice is sent in Jo and also used below to drop the service charge line when
            // it is 0.
            int showservice = theGlobalParam.getUiSet().getServicecharge();
            Jo.addProperty("tax", dollarSign + vat);//消费税
            Jo.addProperty("totalprice", dollarSign + discountprice);//总金额
            Jo.addProperty("showservice", showservice);
            Jo.addProperty("servicecharge", dollarSign + serviceCharge);
            Jo.addProperty("discount", dollarSign + totaldiscountmoney);
            // Turns the stored percentage paid into the percentage taken off: a discount of 85
            // gives 15, and 100 (no discount) gives 0.
            Jo.addProperty("intdiscount", "" + (100 - curOrderPay.getDiscount()));
            Jo.addProperty("tips", dollarSign + tip);
            Jo.addProperty("promot", theGlobalParam.getUiSet().getPromot_text());
            Jo.addProperty("promot_size", theGlobalParam.getUiSet().getPromot_text_size());
            Jo.addProperty("print_barcode", theGlobalParam.getUiSet().getPrint_Barcode());
            Log.i("PHPDB", "print_barcode:" + theGlobalParam.getUiSet().getPrint_Barcode());
            Jo.addProperty("print_modifier", theGlobalParam.getUiSet().getPrint_modifier());
            Jo.addProperty("print_final_modifier", theGlobalParam.getUiSet().getPrint_final_modifier());

            // Only the Raster path builds printable text lines; every Jo key above is set for any
            // command type.
            if (commandType.equals("Raster")) {
                String dateStr = getString(R.string.bill_date) + (m + 1) + "/" + d + "/" + y + UtilHelper.getEmptyChar(getString(R.string.bill_date) + (m + 1) + "/" + d + "/" + y, 28, " ");
                dateStr += getString(R.string.bill_time) + h + ":" + mi + ":" + s + "\r\n";
                dateStr += getString(R.string.bill_orderid) + neworderid + UtilHelper.getEmptyChar(getString(R.string.bill_orderid) + neworderid, 28, " ");
                dateStr += getString(R.string.person_number) + personnumber + " " + "\r\n";
                dateStr += "-------------------------------------------";
                String currentLanguage = Locale.getDefault().toString();
                // Centers the company name on a 42-column line using integer division: a name of
                // length 10 gets 16 leading spaces, and one of length 11 gets 15.
                int n = (42 - UtilHelper.length(companyname)) / 2;
                bill_title = UtilHelper.getEmptyChar("", n, " ") + companyname + "\r\n";
                bill_title += getString(R.string.bill_table) + tablename + UtilHelper.getEmptyChar(getString(R.string.bill_table) + tablename, 28, " ");
                bill_title += getString(R.string.bill_staff) + staffName + "\r\n";
                bill_title += dateStr;

                bill_body = textTOOrderDetail;

                String partofbottom1 = getString(R.string.mode_of_payment2) + UtilHelper.genSpaceChar(getString(R.string.mode_of_payment2)) + paytypeStr + "\r\n";
                partofbottom1 = partofbottom1 + getString(R.string.gathering2) + UtilHelper.genSpaceChar(getString(R.string.gathering2)) + dollarSign + gathering + "\r\n";
                partofbottom1 = partofbottom1 + getString(R.string.odd_change2) + UtilHelper.genSpaceChar(getString(R.string.odd_change2)) + dollarSign + oddChange + abnStr + "\t\t\t\n";
                String vatprintstr = getString(R.string.bill_vateur) + UtilHelper.genSpaceChar(getString(R.string.bill_vateur)) + dollarSign + vat + "\r\n";
                // The tax line is left out when printtax is 0.
                if (theGlobalParam.getUiSet().getPrinttax() == 0) {
                    vatprintstr = "";
                }
                servicechargestr = getString(R.string.bill_servicecharge) + UtilHelper.genSpaceChar(getString(R.string.bill_servicecharge)) + dollarSign + serviceCharge + "\r\n";
                if (showservice == 0) {
                    servicechargestr = "";
                }

                // The label shows the percentage taken off, as in intdiscount, e.g. "(15%)" for a
                // stored discount of 85.
                String discounttitle = getString(R.string.bill_discount) + "(" + (100 - curOrderPay.getDiscount()) + "%)";
                // bill_bottom lists the pre-discount total, then the tax and service lines when
                // kept, then discount and tips.
                bill_bottom = getString(R.string.bill_totalcurrency) + UtilHelper.genSpaceChar(getString(R.string.bill_totalcurrency)) + dollarSign + totalprice + "\r\n";//打印折扣前金额
                bill_bottom += vatprintstr;
                bill_bottom += servicechargestr;
                bill_bottom += discounttitle + UtilHelper.genSpaceChar(discounttitle) + dollarSign + totaldiscountmoney + "\r\n";
                bill_bottom += getString(R.string.bill_tips) + UtilHelper.genSpaceChar(getString(R.string.bill_tips)) + dollarSign + tip + "\n\n";

                bill_bottom1 = getString(R.string.bill_totalcurrency2) + UtilHelper.getEmptyChar(getString(R.string.bill_totalcurrency2), 24, " ") + dollarSign + totalprice;//打印折扣前金额
                bill_bottom2 = "\n\n" + partofbottom1 + "\n" + getString(R.string.bill_address) + company.getAddress() + "\n" + company.getCity()
                        + "\n" + getString(R.string.bill_phone) + company.getTelephone() + "\n";

                // The list order is title, body, totals block, grand total line, then the payment
                // and company footer.
                ls.add(bill_title);
                ls.add(bill_body);
                ls.add(bill_bottom);
                ls.add(bill_bottom1);
                ls.add(bill_bottom2);
            }//if
            Log.i(TAG, "print msg is:" + Jo.toString());
            return ls;
        }//if
        return null;
    }

    /**
     * Applies a dialog result by its key. "cashlevel", "creditcard", "tips" and "daily_drawer"
     * replace a value, while "drawmoney" subtracts from the cash level. An unknown key is only
     * logged.
     */
    public void setLevel(String setWhich, BigDecimal money) {
        if (setWhich.equals("cashlevel")) {
            setCash_level(money);
        } else if (setWhich.equals("drawmoney")) {
            updateCash_level(money);
        } else if (setWhich.equals("creditcard")) {
            setCreditCard_level(money);
        } else if (setWhich.equals("tips")) {
            setTips_level(money);
        } else if (setWhich.equals("daily_drawer")) {
            setDaily_drawer(money);
        } else {
            Log.i(TAG, "setWhich值异常");
        }
    }

    /**
     * Replaces the cash level and shows it, then stores it in cashLevel, GlobalParam and the
     * database. It then adds a cash_reset payment log entry and starts its upload.
     */
    private void setCash_level(BigDecimal money) {
        this.cash_level = money;
        cashLevelTv.setText("" + cash_level);
        this.cashLevel.setCashlevel(cash_level);
        theGlobalParam.setCashLevel(this.cashLevel);
        dbManager.updateCashLevel_cashlevel(money);
        // 日志记录操作
        PaymentLog paymentLog = theGlobalParam.getPaymentLogObject("cash_reset", money, "重設錢箱的現金金額", "");
        dbManager.addPyamentLog(paymentLog);
        theGlobalParam.uploadPaymentLog(context);
    }

    /**
     * Withdrawal: subtracts money from the current cash level (300 − 50 leaves 250) and stores the
     * new total. It also records an outgoing special payment with the withdraw reason and a
     * cash_out log entry, and uploads both.
     */
    private void updateCash_level(BigDecimal money) {
        Log.i(TAG, "安全提款，updateCash_level:" + money);
        cash_level = cash_level.subtract(money);
        cashLevelTv.setText("" + cash_level);
        this.cashLevel.setCashlevel(cash_level);
        theGlobalParam.setCashLevel(this.cashLevel);
        dbManager.updateCashLevel_cashlevel(cash_level);

        Log.i(TAG, "記錄收支記錄並上傳到api");
        // A new local object is used here, apart from the specialPayment field that payOrIncome
        // reuses.
        SpecialPayment specialPayment = new SpecialPayment();
        specialPayment.setType("out");
        specialPayment.setCash(money);
        specialPayment.setReason(context.getResources().getString(R.string.setup_safe_withdraw_reason));
        specialPayment.setPdate(theGlobalParam.getCurDateTime());
        dbManager.addSpecialPayment(specialPayment);
        theGlobalParam.uploadOrder2(context, "postSpecialPayment");

        // 日志记录安全提款操作；
        PaymentLog paymentLog = theGlobalParam.getPaymentLogObject("cash_out", money, "現金安全提款", "");
        dbManager.addPyamentLog(paymentLog);
        theGlobalParam.uploadPaymentLog(context);

    }

    /**
     * Replaces the credit card level in the view, cashLevel and the database, then logs and
     * uploads a credit_card_reset entry.
     */
    private void setCreditCard_level(BigDecimal money) {
        this.creditcard_level = money;
        creditCardLevelTv.setText("" + creditcard_level);
        this.cashLevel.setCreditcardlevel(creditcard_level);
        dbManager.updateCashLevel_creditcardlevel(creditcard_level);
        // 日志记录
        PaymentLog paymentLog = theGlobalParam.getPaymentLogObject("credit_card_reset", money, "重設信用卡的金額", "");
        dbManager.addPyamentLog(paymentLog);
        theGlobalParam.uploadPaymentLog(context);
    }

    /**
     * Replaces the tips level in the view, cashLevel and the database, then logs and uploads a
     * tips_reset entry.
     */
    private void setTips_level(BigDecimal money) {
        this.tips_level = money;
        tipsLevelTv.setText("" + tips_level);
        this.cashLevel.setTipslevel(tips_level);
        dbManager.updateCashLevel_tipslevel(tips_level);
        // 日志记录
        PaymentLog paymentLog = theGlobalParam.getPaymentLogObject("tips_reset", money, "重設小費金額", "");
        dbManager.addPyamentLog(paymentLog);
        theGlobalParam.uploadPaymentLog(context);
    }

    /**
     * Replaces the daily drawer amount in the view, cashLevel and the database, then logs and
     * uploads a daily_drawer entry.
     */
    private void setDaily_drawer(BigDecimal money) {
        Log.i(TAG, "setDaily_drawer:" + money);
        this.daily_drawer = money;
        dailyDrawerTv.setText("" + daily_drawer);
        this.cashLevel.setDaily_drawer(daily_drawer);
        dbManager.updateCashLevel_daily_drawer(daily_drawer);
        //日誌記錄
        PaymentLog paymentLog = theGlobalParam.getPaymentLogObject("daily_drawer", money, "設定銀頭", "");
        dbManager.addPyamentLog(paymentLog);
        theGlobalParam.uploadPaymentLog(context);
    }

    /**
     * Records a cash expense ("pay") or income ("income") with the current time, moves the cash
     * level by the amount, and uploads the entry and a payment log. Example: a level of 200
     * becomes 170 after paying 30, or 230 after receiving 30. Any other key changes nothing,
     * though the text view is still refreshed.
     */
    public void payOrIncome(String payorincome, BigDecimal cash, String reason) {
        if (payorincome.equals("pay")) {
            Log.i("----ManagerFragment----", "支出数据处理");
            specialPayment.setType("out");
            specialPayment.setCash(cash);
            specialPayment.setReason(reason);
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String pdate = sdf.format(curDate);
            specialPayment.setPdate(pdate);
            dbManager.addSpecialPayment(specialPayment);
            cash_level = cash_level.subtract(cash);
            cashLevel.setCashlevel(cash_level);
            theGlobalParam.setCashLevel(cashLevel);
            dbManager.updateCashLevel_cashlevel(cash_level);
            theGlobalParam.uploadOrder2(context, "postSpecialPayment");
            //日誌記錄
            PaymentLog paymentLog = theGlobalParam.getPaymentLogObject("pay_out", cash, "支出現金：" + reason, "");
            dbManager.addPyamentLog(paymentLog);
            theGlobalParam.uploadPaymentLog(context);
        } else if (payorincome.equals("income")) {
            Log.i("----ManagerFragment----", "收入数据处理");
            specialPayment.setType("in");
            specialPayment.setCash(cash);
            specialPayment.setReason(reason);

            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String pdate = sdf.format(curDate);
            specialPayment.setPdate(pdate);

            dbManager.addSpecialPayment(specialPayment);
            cash_level = cash_level.add(cash);
            cashLevel.setCashlevel(cash_level);
            theGlobalParam.setCashLevel(cashLevel);
            dbManager.updateCashLevel_cashlevel(cash_level);
            theGlobalParam.uploadOrder2(context, "postSpecialPayment");
            //日誌記錄
            PaymentLog paymentLog = theGlobalParam.getPaymentLogObject("pay_income", cash, "收入現金：" + reason, "");
            dbManager.addPyamentLog(paymentLog);
            theGlobalParam.uploadPaymentLog(context);
        }
        cashLevelTv.setText("" + cash_level);
    }

    /**
     * Starts an attendance record with the current time as date_in, adds it to GlobalParam and the
     * database, and marks the screen as checked in.
     */
    public void checkIn(int uid, String username) {
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String lSysTime = sdf.format(curDate);
        attence = new Attence();
        attence.setUid(uid);
        attence.setDate_in(lSysTime);
        this.theGlobalParam.addAttence(attence);
        this.dbManager.addAttence(attence);
        statusTv.setText(getActivity().getString(R.string.manage_ischecked));
        userNameTv.setText(username);
        isChecked = true;
    }

    /**
     * Closes the current record by writing the out time into GlobalParam and the database; uid and
     * date_in together select the record. The upload runs on a new thread, and only when the
     * server URL is reachable.
     */
    public void checkOut() {
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String lSysTime = sdf.format(curDate);
        theGlobalParam.updateAttenceDateOut(attence.getUid(), attence.getDate_in(), lSysTime);
        dbManager.updateAttence_outdate(attence.getUid(), attence.getDate_in(), lSysTime);
        // attence is replaced with an empty record and isChecked is cleared, so onClick refuses a
        // second check-out.
        attence = new Attence();
        statusTv.setText(getActivity().getString(R.string.manage_unchecked));
        userNameTv.setText("......");
        isChecked = false;
        //检测网络再上传打卡数据
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (UtilHelper.isOpenNetwork(theGlobalParam.getServerUrl())) {
                    Log.i(TAG, "新开线程操作");
                    postAttence();
                }
            }
        });
        thread.start();
    }

    /**
     * Sends every attendance record held in GlobalParam as a JSON array string, in a post with
     * user, pwd and data parameters. The array is built by hand; each object has uid, date_in and
     * date_out as quoted strings.
     */
    private void postAttence() {

        String attenceToStr = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // lsUpAttence holds the list taken here; after a successful answer, the response handler
        // deletes the records in it.
        lsUpAttence = theGlobalParam.getLsAttence();
        for (Attence attence : lsUpAttence) {
            String dateInStr = attence.getDate_in();
            String dateOutStr = attence.getDate_out();

            attenceToStr += ",{\"uid\":"
                    + "\"" + attence.getUid() + "\""
                    + ",\"date_in\"" + ":" + "\""
                    + dateInStr + "\"" + ",\"date_out\"" + ":" + "\""
                    + dateOutStr + "\"" + "}";
        }
        // substring(1) drops the leading comma left by the loop, so ",{a},{b}" becomes
        // "[{a},{b}]".
        attenceToStr = "[" + attenceToStr.substring(1) + "]";
        final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", user));
        postparams.add(new BasicNameValuePair("pwd", pwd));
        postparams.add(new BasicNameValuePair("data", attenceToStr));

        Log.i("attenceToStr", attenceToStr);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                String result = mDataUtil.PostAttence(postparams);
                return result;
            }

            @Override
            protected void onPostExecute(final String result) {
                Log.i("====返回数据====", "" + result);
                if (null == result || result.isEmpty()) {
                    Log.i("-------------------", "null == result || result.isEmpty()");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msgStr = jsonObject.getString("error_msg");
                    // Only the exact message "Successes." counts as success. Then each record that
                    // was sent is deleted by uid and date_in, and GlobalParam's list is reloaded
                    // from the database. Any other answer keeps the records, so the next check-out
                    // sends them again.
                    if (msgStr.equals("Successes.")) {
                        Log.i(TAG, "上传Attence数据成功");
                        //同步成功后再删除Attence表的数据
                        for (Attence mAttence : lsUpAttence) {
                            dbManager.deleteAttence(mAttence.getUid(), mAttence.getDate_in());
                        }
                        theGlobalParam.setLsAttence(dbView.queryAttence());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

}
