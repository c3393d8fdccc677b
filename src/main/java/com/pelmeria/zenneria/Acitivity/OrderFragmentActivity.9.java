package com.pelmeria.zenneria.Acitivity;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.zenneria.util.openTableResult;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;
import com.zenneria.model.Table;
import com.zenneria.model.Uiset;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.branedor.ZenneRiaServer;

public class OrderFragmentActivity extends FragmentActivity implements
        View.OnClickListener, ChoosedDishInfoFragment.OnItemButtonClickListener {

    private GlobalParam theGlobalParam;
    private MqttClientUtil mqttClientUtil;
    ZenneRiaServer _soServer = null;
    private OrderDetail mOrderDetail;
    private int tableId;
    private String orderId;
    private TextView tableCode, tableNoTv;
    private List<OrderDetail> lsOrderDetails;

    private int groupNo;
    private String tableName;
    private String roomname;
    private List<Table> sLsTables = new ArrayList<Table>();
    private OrderPay orderPay;
    DataDealHelper theDataDealHelper;

    private int splitTableid;
    private String splitTableOrderId;

    private DBView dbView;
    private DBManager dbManager;

    @Override
    public void onItemViewClick(View view) {
        if (view.getId() == R.id.enterbtn) {
            socketShowOrderDetail();
            Log.i("-----orderFragmentActivity-----", lsOrderDetails.size() + "");
        }
    }

    /**
     * Merges comtable into the current order. Every table in comtable's group is added to the
     * allowed list before the group's status is reset.
     */
    public void combineTable(Table comtable, int personnum) {
        String toorderid = comtable.getM_tableorderid();
        int groupno = comtable.getM_tablegroup();
        int totableid = comtable.getM_tableid();
        int orderstatus = comtable.getM_orderstatus();

        List<Table> lstables = theGlobalParam.getLsTablesByGroup(groupno);
        for (Table tbl : lstables) {
            theGlobalParam.appendAllowTable(tbl.getM_tableid());
        }

        //如果被合并桌没点过单则不管，如果点过则刷帐桌状态
        if (orderstatus >1) {
            // The current table takes over the merged table's status, so an ordered table is not
            // shown as unordered after the merge.
            theGlobalParam.UpdateTableOrderStatus(tableId, orderId, orderstatus);
            dbManager.updateMyTableOrderStatus(tableId, orderstatus);
        }

        Log.i("OrderFragmentActivity", "combineTable:" + personnum + "," + comtable.getM_tablegroup());

        theGlobalParam.UpdateTableStatusZeroByGroup(groupno);
        dbManager.updateOrderDetail_orderid(orderId, toorderid);
        dbManager.updateMyTableForReset(groupno);
        // Only one pay record stays after the merge. The merged order's record is removed and the
        // current order's record gets the new person count.
        dbManager.deleteOrderPayByOrderId(toorderid);
        dbManager.updateOrderPay_personnum(orderId, personnum);
        //如果被合并的台是加开台，则删除其记录
        Table table = dbView.queryTableById(totableid);
        if (table != null) {
            if (table.getIs_append() == 1) {
                Log.i("OrderFragmentActivity", "Table append:" + table.getIs_append());
                dbManager.deleteAppendTable(totableid);
                // The table cache is reloaded because an appended table has just been removed from
                // the database.
                theGlobalParam.setLsTableInfo(dbView.queryTable());
            }
        }
        //与其它终端桌台状态同步
        if (mqttClientUtil != null) {
            mqttClientUtil.sendCombineTable(orderId, toorderid, tableId, totableid, groupno, personnum, orderstatus);
        }
        socketShowOrderDetail();
    }


    /**
     * Splits the selected dishes off to another table. Opening the target table comes first
     * because it sets splitTableid and splitTableOrderId, which the dish moves and the split
     * message below rely on.
     */
    public void splitTable(Table table, int personnum, int oldTableid, List<OrderDetail> lsOrderDetailsSelected, int peoplenum_old) {
        Log.i("PHPDB", "Target Table id:" + table.getM_tableid() + table.getM_tablename() + ";people num:" + personnum + ";oldtable id:" + oldTableid + ";selected count:");
        int newtableid = table.getM_tableid();
        SendOpenTableMessage(personnum, newtableid);
        if (lsOrderDetailsSelected != null) {
            for (OrderDetail od : lsOrderDetailsSelected) {
                if (od != null) {
                    dbManager.updateOrderDetail_splitTable(od.getNum(), splitTableOrderId);
                }
            }
        }
        //mqtt
        if (mqttClientUtil != null) {
            mqttClientUtil.sendSplitTable(oldTableid, splitTableid);
        }
        Log.i("OrderFragmentActivity", "updateOrderPay_personnum:" + orderId + ";" + peoplenum_old);
        // The old order keeps peoplenum_old as its person count after some guests move to the new
        // table.
        dbManager.updateOrderPay_personnum2(orderId,peoplenum_old);
        socketShowOrderDetail();
    }

    /**
     * Opens deviceId as a new table for peopleNum people. splitTableid and splitTableOrderId are
     * set only when OpenTable returns a result; on null nothing else here runs.
     */
    public void SendOpenTableMessage(int peopleNum, int deviceId) {
        theGlobalParam.setLazycount(0);
        // The table list is comma-terminated, so table 12 is passed as "12,".
        openTableResult otr = theDataDealHelper.OpenTable("POS", deviceId + ",",
                "", peopleNum, "", 0, false);
        if (null == otr) {
            return;
        }
        splitTableid = otr.getTableId();
        splitTableOrderId = otr.getOrderId();
        String roomname = theGlobalParam.getRoomNameByTableid(otr.getTableId());
        String activecode = "";
        String uid = "";
        //2.mqtt
        if (mqttClientUtil != null) {
            mqttClientUtil.sendOpen(roomname, "" + otr.getTableId(),
                    otr.getTables(), "" + peopleNum, activecode,
                    "" + otr.getGroupid(), otr.getOrderId(), uid);
        }
        //3.Print
        Printer mPrint = theGlobalParam.getMainPrinter();
        Uiset uiSet = theGlobalParam.getUiSet();
        if (mPrint != null && activecode.length() == 4) {

            String tableName;
            tableName = theGlobalParam.getTableNameByTableId(splitTableid);
            getResources().getString(R.string.printArea3inch);

            String portnames = mPrint.getPrinter_ip();
            getPortSettingsOption(portnames);

            String type = mPrint.getPrinter_type();
            if (type.equals("Raster")) {
                type = "Raster";
            } else if (type.equals("Line")) {
            }
            Log.i("printer code", roomname + "::" + tableName + "::" + activecode);
            if (uiSet.getPrintcode() == 1) {
                String strO = roomname + "|" + tableName + "|" + activecode;
                //最多尝试3次获取socket server

                for (int n = 0; n < 3; n++) {
                    Log.i("PHPDB", "code:017,try times:" + n);
                    if (_soServer != null) {
                        break;
                    } else {
                        Log.i("PHPDB", "重新啟動socket server:017");
                        _soServer = theGlobalParam.getServer();
                    }
                }

                if (theGlobalParam.isbPrnOnline()) {
                    if (_soServer != null) {
                        Log.i("OrderFragmentActivity", "ready to send msg to printer");
                        _soServer.sendPrintMessage(theGlobalParam.getMainPrintid(),
                                "code", strO);
                    }
                }
            }
        }
    }

    private String getPortSettingsOption(String portName) {
        String portSettings = "";

        // Matching ignores case, so "tcp:" and "TCP:" both match. Locale.US keeps the upper-casing
        // the same on every device locale. Any other prefix gives an empty string.
        if (portName.toUpperCase(Locale.US).startsWith("TCP:")) {
            portSettings += getTCPPortSettings();
        } else if (portName.toUpperCase(Locale.US).startsWith("BT:")) {
            portSettings += getBluetoothCommunicationType();
        }
        return portSettings;
    }

    private String getTCPPortSettings() {
        return "";
    }

    private String getBluetoothCommunicationType() {
        return "";
    }

    public void changeTableId(Table newtable) {
        Log.i("OrderFragmentActivity", "changeTableId,from:" + tableId + " to:" + newtable.getM_tableid());
        int oldTableId = tableId;
        int newTableId = newtable.getM_tableid();
        int people_num = 1;
        // Falls back to 1 person when no pay record is loaded.
        if (orderPay != null)
            people_num = orderPay.getPeople_num();
        Log.i("OrderFragmentActivity", "people_num:" + people_num);
        int groupId = 0;
        Table oldTable = dbView.queryTableById(oldTableId);
        // groupId stays 0 if the old table has no record.
        if (oldTable != null)
            groupId = oldTable.getM_tablegroup();
        Log.i("OrderFragmentActivity", "groupId:" + groupId);
        String newOrderId = "";
        // Falls back to the old table's order id when this screen has no order id.
        if (orderId != null && !orderId.isEmpty())
            newOrderId = orderId;
        else if (oldTable != null)
            newOrderId = oldTable.getM_tableorderid();
        Log.i("OrderFragmentActivity", "newOrderId:" + newOrderId);
        openTableResult otr = theDataDealHelper.OpenTable(newTableId,people_num,groupId,newOrderId);
        Log.i("OrderFragmentActivity", "tableId:" + otr.getGroupid());

        //1.通知其它平台此change table，mqtt
        if (mqttClientUtil != null) {
            mqttClientUtil.sendChangeTable(newOrderId, oldTableId + "", newTableId + "");
        }
        //2.换桌数据处理
        theDataDealHelper.changeTable(orderId, oldTableId, newTableId, groupNo, tableCode.getText().toString(), newOrderId);

        //3.界面显示此换桌
        Log.i("OrderFragmentActivity", "changeTableId::" + tableId + "," + orderId);
        // The screen state is switched only after the data move, then rebuilt from the new table's
        // record.
        tableId = newTableId;
        Log.i("OrderFragmentActivity", "changeTableId::" + tableId + "," + orderId);
        Table newtable1 = dbView.queryTableById(tableId);
        roomname = theGlobalParam.getRoomNameByTableid(tableId);
        groupNo = newtable1.getM_tablegroup();
        tableName = theGlobalParam.GetTableGroupShowName(newtable1.getM_grouptablenames());
        Log.i("OrderFragmentActivity", "group talbe name:" + newtable1.getM_grouptablenames());
        tableNoTv.setText(tableName);
        sLsTables = theGlobalParam.getLsTablesByGroup(groupNo);
        // 刷新台桌信息
        List<Table> lsTableInfo = dbView.queryTable();
        theGlobalParam.setLsTableInfo(lsTableInfo);
    }

    public void changeCostDishNumber(int num, String orderid, int dishid,
                                     BigDecimal totalprice, int dishNumber, int seq, int olddishNum) {

        Log.i("==消费列表修改==", "修改份数");

        // The count is written first, so the record read back below already holds the new count.
        dbManager.updateOrderDetail_dishnum(num, totalprice, dishNumber);
        OrderDetail od=dbView.querySingleOrderDetailByNum(num);
        // Other terminals are told about the change when sync is on, or when the dish is already
        // at status -1.
        if (theGlobalParam.isSyncway || (od != null && od.getStatus()==-1)) {
            if (mqttClientUtil != null) {
                mqttClientUtil.sendModifyOrder("" + tableId,
                        num, orderid, dishid, totalprice, dishNumber, seq);
            }
        }
        //状态为-1的菜品，需要通知打印机份数变化
        Dish d = theGlobalParam.getDishByDishid(dishid);
        if (d != null) {
            if (od != null){
                int status = od.getStatus();
                if (status == -1) {
                    // The notice goes to the printer assigned to this dish, not to the main
                    // printer.
                    int pid = d.getPrinter_id();
                    Printer p = theGlobalParam.GetPirnterById(pid);
                    if (p != null) {
                        p.getPrinter_ip();

                        String ptype = p.getPrinter_type();
                        if (ptype.equals("Raster")) {
                            ptype = "Raster";
                        } else if (ptype.equals("Line")) {
                        }

                        for (int n = 0; n < 3; n++) {
                            Log.i("PHPDB", "code:032,try times:" + n);
                            if (_soServer != null) {
                                break;
                            } else {
                                Log.i("PHPDB", "重新啟動socket server:032");
                                _soServer = theGlobalParam.getServer();
                            }
                        }

                        // A print notice is sent only when the printer is online and a server was
                        // found.
                        if (theGlobalParam.isbPrnOnline()) {
                            if (_soServer != null) {
                                Log.i("OrderFragmentActivity", "ready to send msg to printer");
                                // For example, room "Hall", table "A1", dish "Rice" going from 2
                                // to 3 prints "Hall / A1", a dashed line, then "Rice From 2 To 3".
                                String prnmsgstr = roomname + " / " + tableName + "\r\n------------------\r\n"
                                        + d.getDish_name()
                                        + " From " + olddishNum + " To " + dishNumber + "\r\n";
                                _soServer.sendPrintMessage(pid, "changeMenu", prnmsgstr);
                            }
                        }
                    }
                }
            }
        }
        socketShowOrderDetail();
    }

    public void preSetDiscount(BigDecimal tmpmoney) {
        Log.i("OrderFragmentActivity", "preSetDiscount tmpmoney:" + tmpmoney);
        // Mode 1 passes the discount amount as given, with an empty remark and code.
        ManagerPass5Dialog mpDlg = new ManagerPass5Dialog(this,
                R.style.MyDialog, 1, tmpmoney, "", "");
        mpDlg.show();
    }

    public void preSetTotalDisscount(int disscount, String remark, String bcode) {
        // Mode 2 passes the whole-order discount as a BigDecimal, together with its remark and
        // code.
        ManagerPass5Dialog mpDlg = new ManagerPass5Dialog(this,
                R.style.MyDialog, 2, new BigDecimal(disscount), remark, bcode);
        mpDlg.show();
    }

    public void preInputPin() {
        ManagerPassDialog mpDlg = new ManagerPassDialog(this,
                R.style.MyDialog, 3);
        mpDlg.show();
    }

    public void deleteCostDish2(String staff_name) {
        Log.i("deleteCostDish2", (mOrderDetail == null) + "");
        // Nothing happens when no dish is selected.
        if (mOrderDetail == null) {
            return;
        }
        int num = mOrderDetail.getNum();
        int seq = mOrderDetail.getSeq();
        String orderid = mOrderDetail.getOrder_id();
        int dishid = mOrderDetail.getDish_id();
        int orderStatus = mOrderDetail.getStatus();
        Log.i("OrderFragmentActivity", "CancelDishDialog show,orderStatus:" + orderStatus);
        // 状态非0的菜品通过退菜对话框处理，否则直接删除
        if (orderStatus != 0) {
            // The staff name goes with the dish to the cancel dialog.
            CancelDishDialog cdialog = new CancelDishDialog(this, staff_name, num, seq, orderid, dishid, R.style.MyDialog);
            cdialog.show();
        } else {
            deleteCostDish(num, orderid, dishid, seq);
        }
    }

    public void deleteTest() {
        Log.i("OrderFragmentActivity", "deleteTest");
    }
}
