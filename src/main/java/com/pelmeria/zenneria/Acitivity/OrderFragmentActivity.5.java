package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.OrderPay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import net.branedor.ZenneRiaServer;

public class OrderFragmentActivity extends FragmentActivity implements View.OnClickListener,
        ChoosedDishInfoFragment.OnItemButtonClickListener {

    private DBManager dbManager;
    private DBView dbView;
    private GlobalParam theGlobalParam;
    private Context me;
    private int groupNo;
    private String tableName, order_code;
    private int tableId;
    private TextView tableNoTv;
    private EditText etSearch;

    private String orderId;
    private OrderPay orderPay;             //订单表
    private List<OrderDetail> lsOrderDetails;//订单详情表
    ItemCodeSearchDialog icdlg;
    private Context context;
    private int lang;
    ZenneRiaServer _soServer = null;
    List<Integer> lsFinishedDish = new ArrayList<>();

    private String costType = "";
    private MqttClientUtil mqttClientUtil;
    private boolean hasSetPrint = false;
    private int orderCodeType = 0;  // 0 表示非独立码 1表示独立码

    boolean isAccounting = false;

    @Override
    public void onClick(View v) {
        // Any click resets the lazy counter kept in GlobalParam.
        theGlobalParam.setLazycount(0);

        // Clicks are ignored while an email is being sent or a print job is running, so no dialog
        // opens and no order data changes during those operations.
        if (theGlobalParam.isEmailSending())
            return;
        if (theGlobalParam.getIsPrint()) {
            return;
        }

        switch (v.getId()) {
            case R.id.order_backbtn: {
                Log.i("OrderFragmentActivity", "onClick:order_backbtn");

                if (theGlobalParam.getIsPrint())
                    return;
                if (theGlobalParam.isEmailSending())
                    return;
                // Leaving while the bill is being settled sends a ready-bill message with code 3
                // and then clears the global accounting flag, so the next screen does not find the
                // order still marked as in accounting.
                if (theGlobalParam.getIsAccounting()) {
                    if (mqttClientUtil != null) {
                        mqttClientUtil.sendReadyBill("", tableId, orderId, 3, false, theGlobalParam.getLocalIP());
                    }
                    theGlobalParam.setIsAccounting(false);
                }
                Log.i("OrderFragmentActivity", "back to delete: " + theGlobalParam.getOrderIdValue(orderId) +
                        ",," + theGlobalParam.isForBillModify() +
                        "..." + tableId);

                // Tells the customer display to show nothing before leaving. If the server
                // reference is null inside the loop, it is fetched again from GlobalParam, at most
                // three times.
                if (_soServer != null) {
                    int retry = 0;
                    while (retry < 3) {
                        Log.i("PHPDB", "code:026-2,try times:" + retry);
                        if (_soServer != null) {
                            _soServer.sendOrderToDisplayEmpty();
                            break;
                        } else {
                            retry++;
                            Log.i("PHPDB", "重新啟動socket server:026-2");
                            _soServer = theGlobalParam.getServer();
                            continue;
                        }
                    }
                }

                // With group 9988 or a bill being modified, going back discards this order. Its
                // detail and pay rows are deleted, then either the takeaway row or the virtual
                // table is removed.
                if (groupNo == 9988 || theGlobalParam.isForBillModify()) {

                    dbManager.deleteOrderDetailByOrderId(orderId);
                    dbManager.deleteOrderPayByOrderId(orderId);
                    if (costType.equals("takeaway")) {
                        dbManager.deleteTakeaway(tableId);
                    } else {
                        // Virtual tables are addressed by tableId minus 1000, so tableId 1005
                        // removes virtual table 5. Ids of 0 or below are skipped.
                        if (tableId > 0) {
                            theGlobalParam.deleteVirtualTable(tableId - 1000);
                        }
                    }
                    // The flag is cleared so that a later back press on another order does not
                    // delete that order.
                    theGlobalParam.setForBillModify(false);
                }
                finish();
                break;
            }
            case R.id.o_searchbtn:
                Log.i("OrderFragmentActivity", "onClick:o_searchbtn");
                if (etSearch.getText().toString().isEmpty()) {
                    return;
                }
                ItemCodeSearchDialog icdlg = new ItemCodeSearchDialog(this, lang, etSearch.getText().toString(),
                        orderId, R.style.MyDialog);
                icdlg.setCancelable(false);
                icdlg.setCanceledOnTouchOutside(false);
                icdlg.show();
                break;

            case R.id.o_historybtn:
                Log.i("OrderFragmentActivity", "onClick:o_historybtn");
                new HistoryDialog(this, orderId, R.style.MyDialog).show();

                break;
            case R.id.o_additembtn:
                Log.i("OrderFragmentActivity", "onClick:o_additembtn");

                new NewOrderDetailDialog(this, R.style.MyDialog, orderId, theGlobalParam.getMainPrintid(), tableId).show();
                break;
            case R.id.o_printinfobtn:
                Log.i("OrderFragmentActivity", "onClick:o_printinfobtn");
                PrintInfomationDialog print_dlg = new PrintInfomationDialog(this, R.style.MyDialog);
                print_dlg.show();
                break;
        	case R.id.o_tableOrdercode:
        		Log.i("OrderFragmentActivity", "onClick:o_tableOrdercode");
                PrintOrderCodeDialog printOrderCodeDialog = new PrintOrderCodeDialog(tableName, order_code, orderCodeType, context, R.style.MyDialog);
                printOrderCodeDialog.show();
        		break;
            case R.id.o_tableCode: {
                Log.i("OrderFragmentActivity", "onClick:o_tableCode");
                // When table-code printing is turned off, nothing happens. When it is on, this
                // case still performs no action.
                if (theGlobalParam.getUiSet().getPrintcode() == 0) {
                    return;
                }
                break;
            }
            case R.id.ordercode_btn: {
                Log.i("OrderFragmentActivity", "onClick:ordercode_btn");
                PrintOrderCodeDialog printOrderCodeDialog2 = new PrintOrderCodeDialog(tableName, order_code, orderCodeType, orderId, tableId, context, R.style.MyDialog);
                printOrderCodeDialog2.show();

                String order_code_str = "";
                if (orderCodeType == 1) {
                    order_code_str = getString(R.string.open_codeset) + order_code;
                } else {
                    order_code_str = getString(R.string.print_ordermessage_ordercode_title) + order_code;
                }

                if (!order_code_str.isEmpty()) {
                    printOrderCodeDialog2.updateOrderCode(order_code_str);
                }
                break;
        	}

            case R.id.o_changetablebtn:
                Log.i("OrderFragmentActivity", "onClick:o_changetablebtn");
                // A table can only be changed when no bill is being settled, no split order
                // exists, and the cost type is "room".
                if (theGlobalParam.getIsAccounting()) {
                    return;
                }
                if (issplitOrdered())
                    return;
                if (costType.equals("room")) {
                    new ChangeTableDialog(this, R.style.MyDialog, tableId).show();
                } else {
                    ShowToast(R.string.toast_orderFragmentActivity_cantdolikethis);
                }

                break;
            case R.id.p_person_number:
            case R.id.p_person_numberTv: {
                Log.i("OrderFragmentActivity", "彈出dialog，修改人數。");
                ChangePeopleNumberDialog pNumberDlg = new ChangePeopleNumberDialog(this, orderId, R.style.MyDialog);
                pNumberDlg.show();
                break;
            }

            case R.id.f_checkoutbtn://结账
                Log.i("OrderFragmentActivity", "onClick:f_checkoutbtn");
                if (theGlobalParam.getMainPrinter() == null) {
                    ShowToast(R.string.toast_pleaseSetMainPrint);
                    return;
                }
                if(theGlobalParam.GetTableOrderStatus(tableId,orderId)==10){
                    //已结账的账单进行重新结账
                    ResetBillDialog dialog = new ResetBillDialog(this,R.style.MyDialog);
                    dialog.show();
                    return;
                }

                if (lsOrderDetails.size() == 0) {
                    ShowToast(R.string.toast_orderFragmentActivity_pleaseorder);
                    return;
                }
                changeView4();
                break;
            case R.id.f_cancleorderbtn:
                Log.i("OrderFragmentActivity", "onClick:f_cancleorderbtn");
                // Once any dish is finished, the order cannot be cancelled. Otherwise cancelling
                // needs the manager password dialog in mode 1.
                if (lsFinishedDish.size() > 0) {
                    ShowToast(R.string.toast_canclebill_cantcancle);
                    return;
                }
                ManagerPassDialog pdlg = new ManagerPassDialog(this, R.style.MyDialog, 1);
                pdlg.show();
                break;

            case R.id.f_printorderbtn://确认下单
                Log.i("OrderFragmentActivity", "onClick:f_printorderbtn");

                if (hasSetPrint == false) {
                    ShowToast(R.string.toast_pleaseSetPrint);
                    return;
                }

                if (lsOrderDetails != null && orderPay != null) {
                    if (lsOrderDetails.size() == 0) {
                        ShowToast(R.string.toast_orderFragmentActivity_pleaseorder);
                        return;
                    }

                    Log.i("ready print:", orderPay.getStatus() + "::hasNewAddDish - " + theGlobalParam.isHasNewAddDish());
                    // Takes a snapshot of the global accounting state in the isAccounting field.
                    // closeAccountFragment later closes the account view only if it was not open
                    // at this point, so a view the user opened earlier stays open.
                    if (theGlobalParam.isAutoPrintReceipt()) {
                        isAccounting = theGlobalParam.getIsAccounting();
                        Log.i("OrderFragmentActivity", "isAccounting:" + isAccounting);
                        if (!isAccounting) {
                            changeView4();
                        }
                    }
                    PrintOrderFormDialog print_order_dlg = new PrintOrderFormDialog(this, 1, tableId, R.style.MyDialog);
                    print_order_dlg.show();
                }
                break;

            case R.id.o_chase_order: {
                Log.i("OrderFragmentActivity", "onClick:o_chase_order");
                Log.i("OrderFragmentActivity", "發送追單的請求");
                if (orderId != null && !orderId.isEmpty()) {
                    ChaseOrderDialog chase = new ChaseOrderDialog(this, R.style.MyDialog, orderId);
                    chase.show();
                }
                break;
            }

            case R.id.f_order_record_btn: {
                Log.i("OrderFragmentActivity", "onClick:f_order_record_btn，打印訂單記錄。");

                if (theGlobalParam.isAutoPrintReceipt()) {
                    isAccounting = theGlobalParam.getIsAccounting();
                    Log.i("OrderFragmentActivity", "isAccounting:" + isAccounting);
                    if (!isAccounting) {
                        changeView4();
                    }
                }
                OrderRecordDialog record_dlg = new OrderRecordDialog(this, R.style.MyDialog, orderId);
                record_dlg.show();
                break;
            }

            default:
                Log.i("OrderFragmentActivity", "onClick:default");
                break;
        }
    }

    private void closeKeybord() {
        Log.i("PHPDB", "Dismiss and CLOSE THE KEYWBORD.");
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void ShowDisscount() {
        DisscountDialog dialog = new DisscountDialog(this, R.style.MyDialog, "OrderFragmentActivity");
        dialog.show();
    }

    private void ShowToast(int tipres) {
        Toast toast = Toast.makeText(this, this.getString(tipres), Toast.LENGTH_SHORT);
        // The toast is centered, with half of its default offsets.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    /**
     * Creates one order group for the given details and tags each detail, by its seq, with the
     * group id. Returns 0 and writes nothing when the list is empty.
     */
    public int addOrderGroup(List<OrderDetail> mylsorderdetail) {
        Log.i("OrderFragmentActivity", "addOrderGroup");
        int curGroupId = 0;

        if (mylsorderdetail.size() > 0) {

            //产生curGroupId
            int tryI = 0;
            // The random group id is checked against existing groups and redrawn up to five times.
            // If a collision persists, the fifth redrawn id is used without another check.
            curGroupId = theGlobalParam.getRandNumber();
            while (tryI < 5) {
                if (dbView.checkOrderGroupId(curGroupId)) {
                    curGroupId = theGlobalParam.getRandNumber();
                    tryI++;
                } else {
                    break;
                }
            }
            Log.i("OrderFragmentActivity", "curGroupId:" + curGroupId);

            //组成OrderGroup insert
            String date_time = theGlobalParam.getNowTime();
            OrderGroup orderGroup = new OrderGroup();
            orderGroup.setGroupid(curGroupId);
            orderGroup.setDate_time(date_time);
            orderGroup.setDevice("POS");
            orderGroup.setDevice_id(theGlobalParam.getTheAndroidId());
            orderGroup.setOrder_id(orderId);
            Log.i("OrderFragmentActivity", "orderId:" + orderId);
            dbManager.addOrderGroup(orderGroup);

            //组成OrderDetail_groupid update
            for (OrderDetail od : mylsorderdetail) {
                dbManager.updateOrderDetail_groupid(orderId, od.getSeq(), curGroupId);
            }
        }

        return curGroupId;
    }

    /**
     * With a groupid of 0 or below, every detail of the order is printed, the order start time is
     * used, and groupOrder is forced to 0. With a positive groupid, only details of that group are
     * printed, with the group's time, or an empty time if the group is not found.
     */
    public void printOrderRecord(int groupid, int groupOrder)
    {
        Log.i("OrderFragmentActivity", "printOrderRecord:" + groupid);
        List<OrderDetail> orderDetail = dbView.querySelfOrderDetailCombo(orderId);
        JsonObject tmpobj;
        JsonArray jarr = new JsonArray();

        if (orderDetail != null) {
            String addtions;
            //组成OrderList
            for (OrderDetail orderdetail : orderDetail) {
                Log.i("OrderFragmentActivity", "orderdetail ordergroup:" + orderdetail.getOrdergroup()+";groupid:"+groupid);
                if (orderdetail.getOrdergroup() != groupid && groupid > 0)
                    continue;
                tmpobj = new JsonObject();
                String chasetip = "";

                tmpobj.addProperty("chase", chasetip);

                // Concatenating with "" turns a null into "null", so both an empty value and a
                // null value print no additions.
                if (("" + orderdetail.getDish_additons()).equals("") |
                        ("" + orderdetail.getDish_additons()).equals("null")) {
                    addtions = "";
                } else {
                    addtions = theGlobalParam.getAddtionPrintContent(orderdetail.getDish_additons());
                    Log.i("OrderFragmentActivity", "addtions:" + addtions);
                }
                tmpobj.addProperty("addtions", addtions);

                tmpobj.addProperty("memo", "");
                tmpobj.addProperty("price", orderdetail.getPrice());

                String dishTitle = orderdetail.getDish_name();
                // Combo items are indented with "-  " and show their additions inside the title
                // instead of the additions field. They get a total only when the price is above
                // zero. Other items get no total property at all.
                if (orderdetail.getIs_combo() == 1) {
                    dishTitle = "-  " + dishTitle;
                    if (orderdetail.getDish_additons() != null && !orderdetail.getDish_additons().isEmpty()) {
                        dishTitle += "(" + orderdetail.getDish_additons() + ")";
                    }
                    tmpobj.addProperty("addtions", "");
                    if (orderdetail.getPrice().compareTo(BigDecimal.ZERO) > 0) {
                        tmpobj.addProperty("total", orderdetail.getPrice() + "");
                    } else {
                        tmpobj.addProperty("total", "");
                    }
                }
                tmpobj.addProperty("number", orderdetail.getNumber());//dish number
                tmpobj.addProperty("title", dishTitle);

                jarr.add(tmpobj);
            }
        }

        String print_time = "";
        if (groupid > 0) {
            OrderGroup orderGroup = dbView.getOrderGroup(orderId, groupid);
            if (orderGroup != null)
                print_time = orderGroup.getDate_time();
        } else {
        	groupOrder=0;
            print_time = orderPay.getStart_time();

        }


        int pid = theGlobalParam.getMainPrintid();

        String staffname = "";

        JsonObject jo = new JsonObject();
        jo.addProperty("orderid", orderId);
        jo.addProperty("print_barcode", theGlobalParam.getUiSet().getPrint_Barcode());
        jo.addProperty("printway", 0);


        theGlobalParam.sendPrintOrderGroup(theGlobalParam.getTheAndroidId(), pid, tableName, staffname, jarr, groupOrder, print_time, jo);


    }

    /**
     * A table change updates the label and reloads the cached table list before printing, so the
     * print uses the new name.
     */
    public void choosePrintcontent(int content, String odstaffid, boolean updateTable, String table_name) {
        if (updateTable) {
            Log.i("OrderFragmentActivity", "Update table,table_name:" + table_name);
            tableName = table_name;
            tableNoTv.setText(tableName);
            theGlobalParam.setLsTableInfo(dbView.queryTable());
        }
        choosePrintcontent(content, odstaffid);
    }

    /**
     * Content 0 sends every detail of the order and creates no group. Any other value sends only
     * details with status 0, after grouping them as a new order group. If no detail has status 0,
     * a toast is shown and nothing is printed or sent.
     */
    public void choosePrintcontent(int content, String odstaffid) {
        List<OrderDetail> mylsorderdetail = null;
        int curGroupId = 0;
        if (content == 0) {
            mylsorderdetail = lsOrderDetails;
            odGroupByPrintid(mylsorderdetail, odstaffid);
        } else {
            mylsorderdetail = new ArrayList<>();
            for (int i = 0; i < lsOrderDetails.size(); i++) {
                OrderDetail orderDetail = lsOrderDetails.get(i);
                if (orderDetail.getStatus() == 0) {
                    mylsorderdetail.add(orderDetail);
                }
            }

            if (mylsorderdetail.size() > 0) {

                curGroupId = addOrderGroup(mylsorderdetail);

                odGroupByPrintid(mylsorderdetail, odstaffid);

                Log.i("==后续添加菜肴数量==", "" + mylsorderdetail.size());
            } else {
                Toast.makeText(me, this.getString(R.string.toast_dataisnull), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The order record is printed only with auto receipt on, print-new-orders set to 1, and a
        // positive tableId. The highest group count is passed as the sequence number. With content
        // 0, curGroupId stays 0, so the whole order is printed.
        if (theGlobalParam.isAutoPrintReceipt() && theGlobalParam.getUiSet().getPrintneworders() == 1 && tableId > 0) {
        	int groupCount = dbView.getOrderDetailMaxGroupCount(orderId);
        	Log.i("OrderFragmentActivity","groupCount:"+groupCount);
            printOrderRecord(curGroupId, groupCount);
        } else {
            AccountFragmentBill2();
        }
        // The account view is closed before the order form is printed. The print request is then
        // also published over MQTT with the same content value.
        closeAccountFragment();
        printOrderForm();
        // 下单同时打印收据
        Log.i("OrderFragmentActivity", "下單同時打印收據");
        if (mqttClientUtil != null) {
            mqttClientUtil.sendPrintOrder(orderId, tableId + "", content);
        }
    }

    /**
     * Adds the status-0 details to the caller's list, so the passed list is changed. Unlike
     * choosePrintcontent, it creates no order group, prints no record and sends no MQTT message.
     */
    public void choosePrintcontent2(ArrayList<OrderDetail> mylsorderdetail, String odstaffid) {
        for (int i = 0; i < lsOrderDetails.size(); i++) {
            OrderDetail orderDetail = lsOrderDetails.get(i);
            if (orderDetail.getStatus() == 0) {
                mylsorderdetail.add(orderDetail);
            }
        }

        if (mylsorderdetail.size() > 0) {

            odGroupByPrintid(mylsorderdetail, odstaffid);
            Log.i("==后续添加菜肴数量==", "" + mylsorderdetail.size());
            printOrderForm();
        } else {
            Toast.makeText(me, this.getString(R.string.toast_dataisnull), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the account view only when it was opened after the snapshot taken in onClick, and
     * only with auto receipt on.
     */
    private void closeAccountFragment() {
        if (!theGlobalParam.isAutoPrintReceipt())
            return;
        Log.i("OrderFragmentActivity", "isAccounting1:" + isAccounting + ";isAccounting2:" + theGlobalParam.getIsAccounting());
        if (!isAccounting && theGlobalParam.getIsAccounting()) {
            changeToOrderFragment();
        }
    }

}
