package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.ActivityStackControlUtil;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.google.gson.JsonObject;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.branedor.OrderFragmentHandle;
import net.branedor.ZenneRiaServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderFragmentActivity extends FragmentActivity implements View.OnClickListener,ChoosedDishInfoFragment.OnItemButtonClickListener{

    private OrderDetail mOrderDetail;
    private List<OrderDetail> lsOrderDetails;
    private TextView totalPriceTv;
    private BigDecimal discountValue;
    private DataUtil mDataUtil;
    private int tableId;
    private GlobalParam theGlobalParam;
    private String orderId;
    private int groupNo;
    private DBView dbView;
    private boolean isSplitShow;
    DataDealHelper theDataDealHelper;
    ZenneRiaServer _soServer = null;
    OrderFragmentHandle _orderFragmentHandle = null;

    CancleBillDialog cancleBillDialog;

    private DBManager dbManager;

    private List<Table> sLsTables = new ArrayList<Table>();
    private String costType = "";

    boolean isAccounting = false;

    private MqttClientUtil mqttClientUtil;

    /**
     * Runs off the screen's own thread, so it only posts message 8 to the handler. The message
     * must carry orderid, tableid and remark, because Gson returns null for a missing member and
     * the read would then throw.
     */
    public void finishTable(JsonObject message) {
        Log.i("PHPDB","finishTable");
        String tmporderid = message.get("orderid").getAsString();
        //判断是否是自己的桌位完成使用
        if (tmporderid.equalsIgnoreCase(orderId)) {
            Message msg = new Message();
            msg.what = 8;
            Bundle bnd = new Bundle();
            bnd.putString("oid", message.get("orderid").getAsString());
            bnd.putInt("tableId", message.get("tableid").getAsInt());
            bnd.putString("remark", message.get("remark").getAsString());
            msg.setData(bnd);
            _orderFragmentHandle.sendMessage(msg);
        }
    }

    public void socketFinishTable(String oid, int tableId, String remark) {
        Log.i("PHPDB", "socketFinishTable print.tableId is " + tableId);
        //判断是否是自己的桌位完成使用
        if (oid.equalsIgnoreCase(orderId)) {
            finish();
        }
    }

    public void cancelDish() {
        Log.i("OrderFragmentActivity", "cancelDish");
    }

    /**
     * Voids the current order. The order is: close the table, settle any bill-modify state, notify
     * other devices, upload, print, and finish. Then, in quick-server mode, a fresh order is
     * opened.
     */
    public void cancleBill(String remark,String staff_name){

        Log.i("OrderFragmentActivity", "cancleBill:" + remark +";"+staff_name);
        if (cancleBillDialog != null && cancleBillDialog.isShowing()) {
            cancleBillDialog.dismiss();
        }
        Table curTable = dbView.queryTableById(tableId);
        Log.i("OrderFragmentActivity","cancleBill==="+costType+"::"+orderId+",,"+tableId+";staff_name:"+staff_name);
        String cancel_remark = getResources().getString(R.string.cancel_order_staff)+staff_name+"; " + getResources().getString(R.string.cancel_reason)+remark;
        Log.i("OrderFragmentActivity","cancel_remark:"+cancel_remark);

        // The literal 2 is passed through to closeTable unchanged. The cancel remark is built from
        // the staff name and the reason.
        theDataDealHelper.closeTable("POS", sLsTables, orderId, tableId, 2, costType,""+cancel_remark);
        Log.i("OrderFragmentActivity","groupNo::"+groupNo+",theGlobalParam.isForBillModify()="+theGlobalParam.isForBillModify()+
                ",theGlobalParam.getUiSet().getAutomaticallyUploadClock()="+theGlobalParam.getUiSet().getAutomaticallyUploadClock());
        if(groupNo==9988 || theGlobalParam.isForBillModify()){//修改帳單
            updateOrderStatusByModify(theGlobalParam.getUser_2(),theGlobalParam.getMd5pass());
            // The flag is cleared here, before the print check further down reads it. That check
            // therefore sees false on this call.
            theGlobalParam.setForBillModify(false);
        }

        OrderPay modifyOrder = theGlobalParam.getModifyOrderPay();
        // The cash adjustment applies only when the order being modified is this one.
        if(modifyOrder!=null && modifyOrder.getOrder_id().equals(orderId)){
            Log.i("OrderFragmentActivity","減去原來的資金流的操作.");
            theGlobalParam.updateModifyOrderCashLevel(modifyOrder);
        }
        if(mqttClientUtil != null){
            mqttClientUtil.sendCancelTable(orderId,""+groupNo,""+tableId,theGlobalParam.getLocalIP());
        }
        theGlobalParam.uploadOrder(this,this.orderId);
        // Up to three fetches of the server. The loop stops as soon as one is held, so no fetch
        // happens if _soServer is already set. A result from the last fetch is checked by the
        // condition below.
        for (int i = 0; i < 3; i++) {
            Log.i("PHPDB","code:034,try times:"+i);
            if(_soServer!=null){
                break;
            }
            Log.i("PHPDB", "重新啟動socket server:034");
            _soServer=theGlobalParam.getServer();
        }
        // The display is cleared only for positive table ids. Takeaway ids can be negative.
        if (_soServer != null && tableId > 0) {
            _soServer.sendOrderToDisplayEmpty();
        }

        Log.i("PHPDB","modify order:"+theGlobalParam.isForBillModify());

        if(!theGlobalParam.isForBillModify()){//非修改帳單時 作廢帳單時才判斷自動列印
            List<Printer> printerList = theGlobalParam.getLsPrinter();
            Printer MainPrinter = theGlobalParam.getMainPrinter();
            // A main printer must be configured, because its id is read unconditionally.
            int mainPrinterId = MainPrinter.getPrinter_id();
            Calendar cal=Calendar.getInstance();
            int y=cal.get(Calendar.YEAR);
            String strm;
            String strd;
            int m=cal.get(Calendar.MONTH);
            int d=cal.get(Calendar.DAY_OF_MONTH);
            int h=cal.get(Calendar.HOUR_OF_DAY);
            int mi=cal.get(Calendar.MINUTE);
            int s=cal.get(Calendar.SECOND);
            // Calendar months start at 0, so March reads 2 and becomes "03". Month and day are
            // padded to two digits.
            m++;
            if(m<=9){
                strm= "0" + m;
            }else{
                strm= m + "";
            }
            if(d<=9){
                strd= "0" + d;
            }else{
                strd= d + "";
            }

            String printMsg = "";
            if (curTable != null) {
                printMsg += getResources().getString(R.string.bill_table) + curTable.getM_tablename() + "\n";
            } else if (costType.equals("takeaway")) {
                String tableIdStr = tableId + "";
                // The minus sign is dropped from the id, so -12 prints as "TA12".
                tableIdStr = "TA" + tableIdStr.replace("-","");
                Log.i("OrderFragmentActivity","tableIdStr:"+tableIdStr);
                printMsg += getResources().getString(R.string.bill_table) + tableIdStr + "\n";
            }
            if (staff_name!=null && !staff_name.isEmpty()) {
                printMsg += getResources().getString(R.string.bill_staff)+staff_name+"\n";
            }
            // remark must not be null. An empty remark leaves out the reason line.
            if(!remark.isEmpty()){
                printMsg +=getResources().getString(R.string.cancel_reason)+remark+"\n";
            }
            // Time parts are not padded, so 9:05:07 prints as "9:5:7".
            printMsg += getResources().getString(R.string.bill_time) + h + ":" + mi + ":" + s + "\n";
            printMsg += getResources().getString(R.string.bill_date) + strm + "/" + strd + "/" + y + "\n";

            // The cancel slip goes to every printer except the main one, and only when
            // print_cancelorder is 1.
            for (int i5 = 0; i5 < printerList.size(); i5++) {
                Log.i("PHPDB", "printer id is " + printerList.get(i5).getPrinter_id() + "; printer name is " + printerList.get(i5).getPrinter_name());
                if (printerList.get(i5).getPrinter_id() == mainPrinterId) {
                    Log.i("PHPDB", "main printer is " + mainPrinterId);
                }else {
                    Log.i("OrderFragmentActivity","print_cancelorder:"+theGlobalParam.getUiSet().getPrint_cancelorder());
                    if(theGlobalParam.getUiSet().getPrint_cancelorder()==1) {
                        theGlobalParam.sendPrintMessage("", printerList.get(i5).getPrinter_id(), "cancelBill", printMsg);
                    }
                }
            }
        }
        theGlobalParam.refreshTableInfoWaiter();
        theGlobalParam.setIsAccounting(false);
        finish();
        if(theGlobalParam.getUiSet().getQuick_server()==1){
            Log.i("OrderFragmentActivity","goto and reload mainActivity");
            // This local orderId hides the field. It names the new quick order, not the voided
            // one.
            Date curDate =	new Date(System.currentTimeMillis());
            String orderId = theGlobalParam.getOrderNumber(-1,curDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String starttime = sdf.format(curDate);//系統現在時間
            OrderPay oPay = new OrderPay();
            // The quick order has table id -1, one person, discount 100 and status 0. The screen
            // reopens with COSTTYPE "room" and GROUPID 9999.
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
            Intent intent = new Intent(this,OrderFragmentActivity.class);
            intent.putExtra("COSTTYPE","room");
            intent.putExtra("GROUPID", 9999);
            startActivity(intent);
        }
    }

    /**
     * Posts the modified order's status on a background thread. The callback may run after this
     * screen has finished.
     */
    private void updateOrderStatusByModify(final String user,final String pwd){
        final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user",user));
        postparams.add(new BasicNameValuePair("pwd",pwd));
        postparams.add(new BasicNameValuePair("order_id",orderId));

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return mDataUtil.PostUpdateOrder(postparams);
            }

            @Override
            protected void onPostExecute(String result) {
                if (null == result || result.isEmpty()) {
                    Log.i("---------更改orderstatus数据----------", "null == result || result.isEmpty()");
                }else {
                    Log.i("---------返回数据----------", result);
                    // Runs only on a non-empty reply. The virtual table number is tableId minus
                    // 1000, so tableId 1005 removes virtual table 5.
                    theGlobalParam.deleteVirtualTable(tableId-1000);
                }
            }
        }.execute();
    }

    /**
     * The right pane must hold an AccountFragment or nothing, because any other fragment type
     * fails the cast. When the pane is empty, the call is dropped silently.
     */
    public void AccountFragmentBill(int billType,String recieveemailstr) {
        AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                R.id.order_right_layout);
        if (fram != null) {
            Log.i("OrderFragmentActivity", "AccountFragmentBill::" + tableId);
            fram.Bill(billType,recieveemailstr);
        }
    }
    public void AccountFragmentBill3(int billType,String recieveemailstr,int lang) {
        AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                R.id.order_right_layout);
        if (fram != null) {
            Log.i("OrderFragmentActivity", "AccountFragmentBill::" + tableId);
            fram.Bill(billType,recieveemailstr,lang);
        }
    }
    /**
     * Does nothing unless receipts print automatically. Otherwise it issues bill type 7 with no
     * email.
     */
    public void AccountFragmentBill2() {
        if(!theGlobalParam.isAutoPrintReceipt()){
            return;
        }
        Log.i("OrderFragmentActivity", "AccountFragmentBill2");
        AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                R.id.order_right_layout);
        if (fram != null) {
            Log.i("OrderFragmentActivity","AccountFragmentBill::"+tableId);
            fram.Bill(7,"");
        }
    }
    /**
     * Also gated on automatic receipt printing. The view switches back only when accounting is on
     * globally but not on this screen.
     */
    public void changeToOrderFragment() {
        if(!theGlobalParam.isAutoPrintReceipt()){
            return;
        }
        Log.i("OrderFragmentActivity", "changeToOrderFragment,isAccounting1:"+isAccounting+";isAccounting2:"+theGlobalParam.getIsAccounting());
        if(theGlobalParam.getIsAccounting() && !isAccounting){
            AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                    R.id.order_right_layout);
            if (fram != null) {
                fram.changeViewToOr2();
                resetBill();
            }
        }
    }

    public void AccountFragmentCheckLast() {
        AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                R.id.order_right_layout);
        if (fram != null) {
            fram.checkLast();
        }
    }

    public void isOpenCash(String portname,String portsetting) {
        AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                R.id.order_right_layout);
        if (fram != null) {
            boolean isOpenCashDrawer = fram.OpenCashDrawer(portname,portsetting);
            if (!isOpenCashDrawer) {
                Toast.makeText(OrderFragmentActivity.this, "Failed to open the cash", Toast.LENGTH_LONG).show();
            }
        }
    }
    public void setAccountFragmentTip(BigDecimal tips) {
        // The tip is ignored unless accounting is in progress.
        if (theGlobalParam.getIsAccounting()) {
            AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                    R.id.order_right_layout);
            if (fram != null) {
                fram.setTipmoney(tips);
            }
        }
    }
    public void setAccountFragmentPerDiscount(BigDecimal bddiscount,String bcode) {
        if (theGlobalParam.getIsAccounting()) {
            AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                    R.id.order_right_layout);
            if (fram != null) {
                fram.showPercentageDiscount(bddiscount,bcode);
            }
        }
    }

    public void showAppendix(int num, int dishid,int addType,boolean do_not_print) {
        Intent in = new Intent(getApplicationContext(), DishAddinfoActivity.class);
        Log.i("PHPDB","location2:"+"num:"+num+";dishid:"+dishid+";addtype:"+addType+";orderId:"+orderId+";do_not_print:"+do_not_print);
        in.putExtra("addType",addType);
        in.putExtra("num", num);
        in.putExtra("orderid",orderId);
        in.putExtra("dishid",dishid);
        in.putExtra("do_not_print",do_not_print);
        // Both appendix screens use request code 4369.
        startActivityForResult(in,4369);
    }
    public void showQuickAppendix(int num, int dishid) {
        Intent in = new Intent(getApplicationContext(), DishQuickAddinfo2Activity.class);
        Log.i("PHPDB","location2:"+"num:"+num+";dishid:"+dishid+";orderId:"+orderId);
        in.putExtra("num", num);
        in.putExtra("orderid",orderId);
        in.putExtra("dishid",dishid);
        in.putExtra("groupIndex",0);
        startActivityForResult(in,4369);
    }

    public void addOrderDetail(OrderDetail od) {
        dbManager.addOrderDetail(od);
        // The table's order status is set to 2 once the row is stored.
        dbManager.updateMyTableOrderStatus(tableId, 2);
        // The max number is read after the insert, so it counts the new row. That number is then
        // written back onto od.
        int num = dbView.GetMaxOrderDetailNum(orderId);
        od.setNum(num);
        socketShowOrderDetail();
    }

    public void printBill(int lang) {
        Log.i("OrderFragmentActivity", "printBill");
        AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                R.id.order_right_layout);
        if (fram != null) {
            fram.initBill(0);
            fram.PrintBillByLang(0,1,lang);
        }else{
            Log.i("OrderFragmentActivity", "fram is null");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any touch-down hides the soft keyboard for the focused view, if it has a window.
        if(event.getAction() == MotionEvent.ACTION_DOWN ) {
            if (getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the activity's default key handling, including
        // Back, does not run here.
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackControlUtil.remove(this);
        theGlobalParam.removeActivity(this);
        Log.i("PHPDB", "摧毀偵聽器：2"); // 销毁时，在stack中移除
    }

    // costListView自定义长按listener
	public class myOnItemLongClick implements AdapterView.OnItemLongClickListener {

		/**
		 * Every path returns false, so the long click is never consumed.
		 */
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
            // The idle count is reset on every long press, even one that is then refused.
            theGlobalParam.setLazycount(0);
			if(theGlobalParam.getIsAccounting()){
				return false;
			}
			String[] arr = totalPriceTv.getText().toString().split(" ");
			// The price text must contain a space with the amount after it, as in "Total 50.00".
			// With discountValue 50.00 that difference is 0, below 0.001, so a split bill blocks
			// editing. A negative difference blocks it too.
			if(discountValue.subtract(new BigDecimal(arr[1])).doubleValue()<0.001 && (isSplitShow || issplitOrdered())){
				ShowToast(R.string.split_notorder);
				return false;
			}
			Log.i("-----costListView长按事件------", "第" + (arg2 + 1) + "项被点击");
			Log.i("-----消费列表长度：------", lsOrderDetails.size() + "");
			mOrderDetail = lsOrderDetails.get(arg2);// 得到当前的item
            if(checkIsSplitOrder(mOrderDetail)){
                return false;
            }
			// Items with status 1 need a manager password dialog instead of the item menu.
			if (mOrderDetail.getStatus() == 1){
                ManagerPassDialog mpDlg = new ManagerPassDialog(OrderFragmentActivity.this,R.style.MyDialog,2);
                mpDlg.show();
			}else {
				//显示menu对话框
                CostListViewClickDialog mCostClickDialog = new CostListViewClickDialog(OrderFragmentActivity.this, R.style.MyDialog,mOrderDetail);
                mCostClickDialog.show();
			}
			return false;
		}
	}
}
