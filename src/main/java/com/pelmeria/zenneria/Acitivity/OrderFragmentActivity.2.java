package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.nano.httpdService;
import com.pelmeria.zenneria.util.ActivityStackControlUtil;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.zenneria.util.mqttService;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenneria.model.Company;
import com.zenneria.model.CookDish;
import com.zenneria.model.Crm;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.branedor.OrderFragmentHandle;
import net.branedor.ZenneRiaServer;

/**
 * 功能说明：这是点餐点菜的主页面之一，显示已点菜品的列表
 * 布局文件：fragmentactivity_order.xml
 */
public class OrderFragmentActivity extends FragmentActivity implements View.OnClickListener, ChoosedDishInfoFragment.OnItemButtonClickListener {
    private int lang;
    private Context me;
    private Context context;
    private GlobalParam theGlobalParam;
    private DBManager dbManager;
    private DBView dbView;
    int curorderpayStatus;
    DataDealHelper theDataDealHelper;
    HashMap<Integer, List<CookDish>> hmCookList;
    private List<Table> sLsTables= new ArrayList<Table>();
    private boolean bFirst;
    private int tableId;
    private int groupNo;
    private String orderId;
    private String tableName;
    private String roomname;
    private ImageButton changeTableBtn, ordercode_btn;
    private RelativeLayout printlayout;
    private OrderPay orderPay;
    private List<OrderDetail> lsOrderDetails;
    private MemberQueryDialog memberQueryDialog;
    private TextView txtStaffName, tableOrdercode, tableCode, tableNoTv, discountTv;

    private DataUtil mDataUtil;
    private int totalDisscount = 100;
    private BigDecimal discountValue;
    private OrderDetail mOrderDetail;
    private MqttClientUtil mqttClientUtil;
    private mqttService mService;
    private httpdService hService;
    private View fragmentView;
    private Company company = new Company();
    private String title = "";
    private List<Printer> lsKitchenPrinter;
    private String strPrintArea = "";
    private String dollarSign = "";
    private String costType = "";
    private String order_code;//訂單編號
    private boolean hasSetPrint = false;//是否已經設置打印機
    private int orderCodeType = 0;//顯示點單編號的方式 0 不顯示 1：桌子的激活碼 2:訂單編號
    private IntentFilter intentFilter=null;

    ZenneRiaServer _soServer = null;
    OrderFragmentHandle _orderFragmentHandle = null;

    //处理收到的会员信息
    public void displayShowMemberinfo(String netdata) {
        // The message must contain every key read below, each with a non-null value. A missing key
        // makes get() return null and the getAs call throw.
        if (netdata != null && !netdata.isEmpty()) {
            Log.i("OrderFragmentActivity", "displayShowMemberinfo:" + netdata);
            JsonObject job = new JsonObject();
            Gson gson = new Gson();

            if (netdata != null) {
                JsonElement element = gson.fromJson(netdata, JsonElement.class);
                JsonObject jsonObj = element.getAsJsonObject();

                Crm crmdata = new Crm();
                crmdata.setId(jsonObj.get("crm_id").getAsInt());
                crmdata.setUser_id(jsonObj.get("user_id").getAsInt());
                crmdata.setMembership_id(jsonObj.get("membership_id").getAsString());
                crmdata.setPhone_number(jsonObj.get("phone_number").getAsString());
                crmdata.setEmail(jsonObj.get("email").getAsString());
                crmdata.setName(jsonObj.get("name").getAsString());
                crmdata.setTitle(jsonObj.get("title").getAsString());
                crmdata.setAddress_name(jsonObj.get("address").getAsString());
                crmdata.setPoint(jsonObj.get("point").getAsString());

                Log.i("PHPDB", "email:" + crmdata.getEmail());
                int actionType = jsonObj.get("actionType").getAsInt();
                String msg = "";
                String customName = jsonObj.get("name").getAsString();
                if (customName != null && !customName.isEmpty()) {
                    msg = customName + getString(R.string.memberinput_success);
                }

                //显示客人信息
                if (actionType == 1) {
                    MemberDetailDialog memberdialog = new MemberDetailDialog(OrderFragmentActivity.this, R.style.MyDialog, crmdata);
                    memberdialog.show();
                }

                //记录积分
                if (actionType == 2) {
                    // actionType 2 stores the membership id against this screen's orderId, not an
                    // order id from the message.
                    Log.i("OrderFragmentActivity", "接收到的訂單ID：" + orderId);
                    //通知数据库，orderPay的membership_id
                    dbManager.updateOrderPay_memebership_id(orderId, crmdata.getMembership_id());
                    Log.i("OrderFragmentActivity", "記錄積分成功2,membership_id:" + crmdata.getMembership_id());

                    //关闭会员查询界面
                    if (memberQueryDialog != null) {
                        memberQueryDialog.dismiss();
                    }
                }

                //使用积分
                if (actionType == 3) {
                    Log.i("OrderFragmentActivity", "使用積分成功2,membership_id:" + crmdata.getMembership_id());
                    SetMemberId(crmdata.getMembership_id());
                    //关闭会员查询界面
                    if (memberQueryDialog != null) {
                        memberQueryDialog.dismiss();
                    }
                }

                // Shown for every actionType, including values other than 1 to 3. When the name is
                // empty, msg stays "" and the dialog keeps its layout's default title.
                showNotifyDialog(msg);

            }
        }

    }

    Dialog notifyDialog;

    //显示已经成功输入资料的提示窗口
    public void showNotifyDialog(String title) {
        Log.i("OrderFragmentActivity", "顯示已經成功輸入資料的提示窗口");

        notifyDialog = new Dialog(OrderFragmentActivity.this, R.style.MyDialog);
        notifyDialog.setContentView(R.layout.dialog_meminput_success);// 设置布局文件
        TextView d_title = (TextView) notifyDialog.findViewById(R.id.title);

        // An empty title leaves the text from dialog_meminput_success unchanged.
        if (!title.isEmpty()) {
            d_title.setText(title);
        }

        ImageButton btnOK = (ImageButton) notifyDialog.findViewById(R.id.d_makesure);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("OrderFragmentActivity", "onClick:d_makesure, 確定客人輸入資料，關閉窗口。");

                notifyDialog.dismiss();
            }
        });
        notifyDialog.show();
    }

    //显示会员查询的窗口
    public void ShowMemberQueryDialog(Context context, int actionType, String orderid) {
        Log.i("PHPDB", "ShowMemberQueryDialog,actionType:" + actionType + ";orderId:" + orderid);
        // Kept in a field so displayShowMemberinfo can close it once points are recorded or used.
        memberQueryDialog = new MemberQueryDialog(context, R.style.MyDialog, actionType, orderid);
        memberQueryDialog.show();
    }

    //当前订单是否有被分帐
    private boolean issplitOrdered() {
        // Any split record for this order, even one, counts as split.
        return dbView.queryOrderSplit(orderId).size() > 0;
    }

    private EditText etSearch;//搜索栏

    //重置搜尋欄文字
    public void EmptySearchText() {
        etSearch.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity_order);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActivityStackControlUtil.add(this);
        me = getApplicationContext();
        context = this;
        //获取自定义全局实例
        theGlobalParam = ((GlobalParam) OrderFragmentActivity.this
                .getApplicationContext());
        mOrderDetail = null;
        this.bFirst = true;
        discountValue = new BigDecimal(0);
        this.dbManager = DBManager.getInstance(context);
        this.dbView = DBView.getInstance(context);
        this.mDataUtil = DataUtil.getInstance(context);
        //初始化MQTT
        mqttClientUtil = new MqttClientUtil(dbView, dbManager, theGlobalParam, theGlobalParam.getApplicationContext());
        mService = theGlobalParam.getMService();
        if (mService != null) {
            // Hands this activity to the running MQTT and HTTP services; either service may be
            // absent, in which case it is skipped.
            mService.setOrderFragmentActivity(this);
        }
        hService = theGlobalParam.getHService();
        if (hService != null) {
            Log.i("OrderFragmentActivity", "hService is not null");
            hService.setOrderFragmentActivity(this);
        } else {
            Log.i("OrderFragmentActivity", "hService is null");
        }

        innit();
        Log.i("OrderFragmentActivity", "onCreate:: price decimalpos:" + priceUtil.decimalpos);
        // Keeps the keyboard hidden on entry and lets the layout shrink when it opens, instead of
        // covering the input fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        hmCookList = new HashMap<Integer, List<CookDish>>();
        theGlobalParam.addActivity(this);

        //设置正常模式，而不是快点模式
        theGlobalParam.setFrontway(2);
        theGlobalParam.setIsquickway(false);
        //获取商户设置的小数位数
        priceUtil.decimalpos = 2;
        if (theGlobalParam.getUiSet() != null) {
            priceUtil.decimalpos = theGlobalParam.getUiSet().getDecimalpos();
        }

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelmeria.socket");
        intentFilter.addAction("com.pelmeria.nanohttpd.orderFragment");

        theDataDealHelper = new DataDealHelper(dbView, dbManager, theGlobalParam, mDataUtil);


        //使用server處理業務邏輯
        _orderFragmentHandle = new OrderFragmentHandle(OrderFragmentActivity.this);
        _soServer = theGlobalParam.getServer();

        // Checks for the socket server at most three times, with no wait between tries.
        // bindListener() runs once, on the first non-null server; if all three checks fail, no
        // listener is bound.
        for (int i = 0; i < 3; i++) {//最多嘗試3次獲取socket server
            Log.i("PHPDB", "code:021,try times:" + i);
            if (_soServer != null) {//獲取到server就綁定監聽器
                Log.i("PHPDB", "啟動偵聽器：2");
                bindListener();
                break;
            }
            Log.i("PHPDB", "重新啟動socket server:021");
            _soServer = theGlobalParam.getServer();
        }
        //处理语言设置
        lang = theGlobalParam.getCurlanguage();

        company = this.theGlobalParam.getMycompany();
        dollarSign = this.theGlobalParam.getDollarSign();
        strPrintArea = this.getResources().getString(R.string.printArea3inch);

        if (this.theGlobalParam.getMainPrinter() == null) {
            this.hasSetPrint = false;
            ShowToast(R.string.toast_pleaseSetMainPrint);
        } else {
            lsKitchenPrinter = this.theGlobalParam.getLsKitchenPrinter();
        }

        // hasSetPrint becomes true only when at least one kitchen printer has both an IP and a
        // type. With no main printer the kitchen list is never loaded, so it stays false.
        if (lsKitchenPrinter != null) {
            for (Printer kitchenPrinter : lsKitchenPrinter) {
                if (kitchenPrinter.getPrinter_ip() != null && kitchenPrinter.getPrinter_type() != null) {
                    this.hasSetPrint = true;
                }
            }
        }


        // Shown by default; only the quick-order branch hides it again.
        changeTableBtn.setVisibility(View.VISIBLE);

        //獲取上一頁傳過來的數據
        Intent intent01 = getIntent();
        // The intent must carry extras with COSTTYPE; a missing COSTTYPE makes the equals() calls
        // below throw. GROUPID reads as 0 when absent.
        costType = intent01.getExtras().getString("COSTTYPE");
        groupNo = intent01.getExtras().getInt("GROUPID");
        Log.i("OrderFragmentActivity", "get data from intent:costType:" + costType + ";groupid:" + groupNo);

        if (costType.equals("room")) {
            // Group numbers of 9999 and above take the quick-order branch below. Every smaller
            // value, including 9988, is treated as a room table here.
            if (groupNo < 9999) {
                Log.i("OrderFragmentActivity", "tableId:" + tableId + ";groupNo:" + groupNo);
                //如果没有获取到tableid，需要通过groupno进行搜索
                tableId = intent01.getExtras().getInt("TABLEID");
                // A TABLEID extra of 0 or less is treated as missing, and the table is looked up
                // from the group number instead.
                if (tableId <= 0) {
                    tableId = theGlobalParam.gettableIdByGroup(groupNo);
                }
                Log.i("OrderFragmentActivity", "get data from intent:tableId:" + tableId);

                // Leaves before the orderPay lookup and the views further down are touched; the
                // rest of onCreate never runs for this instance.
                if (tableId == 0) {
                    Log.e("OrderFragmentActivity", "数据丢失");
                    finish();
                    return;
                }

                Log.i("OrderFragmentActivity:", groupNo + ",tableId=" + tableId);
                Table mTable = theGlobalParam.getTableByTableid(tableId);
                if (mTable != null) {
                    tableCode.setText("");
                    if (mTable.getM_grouptablenames() != null) {
                        tableName = theGlobalParam.GetTableGroupShowName(mTable.getM_grouptablenames());
                    }
                }
                roomname = theGlobalParam.getRoomNameByTableid(tableId);
                //获取這張桌子的orderid
                orderId = mTable != null ? mTable.getM_tableorderid() : null;

                Log.i("OrderFragmentActivity", "onCreate:: orderid=" + orderId);

                //如果orderid是空的，该桌子可能刚刚被结算
                if (orderId == null || orderId.isEmpty()) {
                    Log.i("OrderFragmentActivity", "orderid is zero");
                    //更新数据库该桌子的状态为空闲
                    dbManager.updateMyTable(tableId, 0, 0);
                    dbManager.updateMyTableCode(tableId, "", "", "");
                    dbManager.updateMyTableOrderStatus(tableId, 0);
                    //更新全局緩存
                    theGlobalParam.UpdateTableStatusZero(tableId);
                    finish();
                    return;
                }


                //顯示打印按鈕
                printlayout.setVisibility(View.VISIBLE);

            } else {
                tableName = "quick";
                tableId = -1;
                orderId = theGlobalParam.getQuickorderid();//9999代表快点模式，订单id固定在Globalparam里面。
                theGlobalParam.setIsquickway(true);
                printlayout.setVisibility(View.GONE);
                //隱藏按鈕
                changeTableBtn.setVisibility(View.INVISIBLE);
                tableCode.setText("");
                tableOrdercode.setText("");
                txtStaffName.setText("");
            }
        } else if (costType.equals("auto")) {
            tableName = "auto";
            tableId = 0;
            orderId = intent01.getExtras().getString("ORDERID");
            tableCode.setText("");
            tableOrdercode.setText("");
            theGlobalParam.setIsquickway(true);
        } else {
            orderId = intent01.getExtras().getString("ORDERID");
            tableId = intent01.getExtras().getInt("TABLEID");
            tableName = intent01.getExtras().getString("NAME");
            tableCode.setText("");
            tableOrdercode.setText("");
            theGlobalParam.setIsquickway(false);
            Log.i("PHPDB", "in costType is " + costType);
        }

        Log.i("OrderFragmentActivity", "快键隐藏取消订单的按钮:" + theGlobalParam.isIsquickway());

        tableNoTv.setText(tableName);
        Log.i("PHPDB", "get tablename is " + tableName);
        Log.i("PHPDB", "out costType is " + costType);

        orderPay = dbView.querySingleSelfOrderPay(orderId);
        //查询这个订单的点菜明细
        lsOrderDetails = dbView.querySelfOrderDetailCombo(orderId);

        Log.i("OrderFragmentActivity", "orderid:" + orderId + ",tableId:" + tableId + "::::" + (orderPay == null));
        // Runs for every cost type, so the table reset uses whatever tableId the branch set: -1 in
        // quick mode, 0 for "auto". The database and the global cache are cleared together so they
        // stay in step before the activity closes.
        if (orderPay == null) {
            //更新数据库该桌子的状态为空闲
            dbManager.updateMyTable(tableId, 0, 0);
            dbManager.updateMyTableCode(tableId, "", "", "");
            dbManager.updateMyTableOrderStatus(tableId, 0);
            //更新全局緩存
            theGlobalParam.UpdateTableStatusZero(tableId);

            finish();
            return;
        }

        Log.i("OrderFragmentActivity", "==== person num:" + orderPay.getPeople_num());
        getOrderCodeData();

        curorderpayStatus = orderPay.getStatus();
        totalDisscount = orderPay.getDiscount();
        txtStaffName.setText("");
        // The discount is shown as a whole percentage, e.g. a stored discount of 90 is displayed
        // as "(90%)".
        discountTv.setText("(" + totalDisscount + "%)");

        if (lsOrderDetails != null) {
            renovateCostListView(lsOrderDetails);
        }

        // Self-service orders keep the staff name blank and do not load the group's tables.
        if (!costType.equals("auto")) {//自助餐的時候，不修改此資料
            txtStaffName.setText(orderPay.getUser());
            sLsTables = theGlobalParam.getLsTablesByGroup(groupNo);
        }

        if (fragmentView != null) {
            // When the activity is being recreated, the FragmentManager restores the fragment
            // already added, so adding another here would stack a duplicate in order_right_layout.
            if (savedInstanceState != null) {
                return;
            }

            // Group 9988 passed through the room branch above but gets changeView4() instead of an
            // OrderFragment in the right-hand pane.
            if (groupNo == 9988) {
                changeView4();
            } else {
                OrderFragment flOrderActivity = new OrderFragment();
                flOrderActivity.SetOrderId(orderId, tableId);
                flOrderActivity.setArguments(getIntent().getExtras());
                // commitAllowingStateLoss lets the transaction go through even if the activity
                // state has already been saved, at the cost of the change being lost on restore.
                getSupportFragmentManager().beginTransaction().add(R.id.order_right_layout, flOrderActivity).commitAllowingStateLoss();
            }

        }
    }

    /**
     * 显示桌子的激活码或订单编号，都没有时隐藏编号按钮
     */
    public void getOrderCodeData() {
        Log.i("OrderFragmentActivity", "getOrderCodeData");

        String tableOrderCodeVal = "";
        //台号
        Table mytable = dbView.queryTableById(tableId);
        if (mytable != null && mytable.getM_activationcode()!=null && !mytable.getM_activationcode().isEmpty()) {
            tableOrderCodeVal = mytable.getM_activationcode();
            orderCodeType = 1;
            Log.i("OrderFragmentActivity", "tableOrderCodeVal1:" + tableOrderCodeVal);
        }
        //编号
        if (theGlobalParam.getOrder_code_mode() && orderPay != null && orderPay.getOrder_code() != null && !orderPay.getOrder_code().isEmpty()) {
            Log.i("OrderFragmentActivity", "code mode:" + theGlobalParam.getOrder_code_mode() + ";order code:" + orderPay.getOrder_code());
            tableOrderCodeVal = orderPay.getOrder_code();
            orderCodeType = 2;
            Log.i("OrderFragmentActivity", "tableOrderCodeVal2:" + tableOrderCodeVal);
        }

        // With neither value present, the code button is hidden and order_code becomes "" rather
        // than null.
        if (!tableOrderCodeVal.isEmpty()) {
            tableOrdercode.setText(tableOrderCodeVal);
            order_code = tableOrderCodeVal;
            ordercode_btn.setVisibility(View.VISIBLE);
        } else {//不显示OrderCode
            Log.i("OrderFragmentActivity", "隱藏Code按鈕");
            tableOrdercode.setText("");
            order_code = "";
            ordercode_btn.setVisibility(View.GONE);
        }

        Log.i("OrderFragmentActivity", "order_code:" + order_code);
    }

    //在身份验证通过，继续结帐
    public void continueBill(String money) {
        Log.i("PHPDB", "身份驗證通過，繼續結帳。change：" + money);
        // The dialog is shown before SetChange is called, so the change amount is set on an
        // already visible dialog.
        OpenCashDialog opencashdialog = new OpenCashDialog(this, R.style.MyDialog);
        opencashdialog.show();
        opencashdialog.SetChange(money);
    }

    //处理换台消息
    public void changeTable(final JsonObject recjobj) {
        Log.i("OrderFragmentActivity", "=======changeTable============" + recjobj.get("deviceid") + "::" + recjobj.get("olddeviceid") + ",," + tableId);
        Log.i("OrderFragmentActivity", "=========================");

        int deviceid = recjobj.get("deviceid").getAsInt();//表示目标台号
        Log.i("OrderFragmentActivity", "deviceid::" + deviceid);
        int olddeviceid = recjobj.get("olddeviceid").getAsInt();//表示原来的台号
        Log.i("OrderFragmentActivity", "olddeviceid::" + olddeviceid);

        Log.i("OrderFragmentActivity", "" + (tableId == deviceid) + "===" + (olddeviceid == tableId));

        // Only reacts when this screen's table is the source or the target of the move; other
        // table changes are ignored.
        if ((tableId == deviceid) || (olddeviceid == tableId)) {
            Log.i("OrderFragmentActivity", "changeTable:: in");

            Message msg = new Message();
            msg.what = 1;
            Bundle data = new Bundle();
            data.putInt("id", recjobj.get("deviceid").getAsInt());
            data.putInt("oldid", recjobj.get("olddeviceid").getAsInt());
            // orderid must be numeric in the message, because getAsLong throws otherwise.
            data.putLong("orderid", recjobj.get("orderid").getAsLong());
            msg.setData(data);
            _orderFragmentHandle.sendMessage(msg);
        }
    }

}
