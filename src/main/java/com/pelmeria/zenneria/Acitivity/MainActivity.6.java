package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.ActivityStackControlUtil;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MyBroadcastRecive;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;
import com.zenneria.model.Takeaway;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 中央控制類
 */
public class MainActivity extends Activity implements View.OnClickListener,
        MyBroadcastRecive.OnBDDNetChangeListener {


    private static MainActivity mainactivity;
    private DBManager dbManager;
    private DBView dbView;
    private List<Table> lsTableInfo;
    private List<Table> lsTableInfoByRoom;
    private static int IN_ROOM = 0;
    private static int IN_TAKEOUT = 1;
    private static int IN_QUICK = 2;
    private static int IN_ORDER = 3;
    private static int IN_MEMBER = 4;
    private int WITCH_MENU = 0;
    private ImageButton takeOutBtn;
    private ImageButton roomBtn;
    private ImageButton quickBtn;
    private ImageButton ordbtn;
    private ImageButton memberbtn;
    private RelativeLayout selforderBottonOpLayout;
    private RelativeLayout roomBottomRelativeLayout;
    private RelativeLayout takeawayBottomRelativeLayout;
    private RelativeLayout selforderLayout;
    private RelativeLayout takeawayRelativeLayout;
    private LinearLayout roomRelativeLayout;
    private GlobalParam theGlobalParam;
    private int tableId;
    EditText etSearcher;
    EditText order_searchinput;
    EditText order_searchinput_takeaway;
    InputPeopleNumDialog inputPeopleNumDialog;
    ManagerPass3Dialog manpassDialog;
    ManagerPass4Dialog manpass2Dialog;
    MemberOperatorDialog mopDialog;

    @Override
    public void onClick(View arg0) {
        // The idle counter is reset before the double-click check, so even an ignored rapid tap
        // counts as activity.
        theGlobalParam.setLazycount(0);
        if (UtilHelper.isFastDoubleClick()) {
            return;
        }
        switch (arg0.getId()) {
            case R.id.set:
                Log.i("Pos MainActivity", "onClick:set");
                // Settings opens only while the activity stack holds at most one entry. The same
                // guard protects the lock, search and menu screens.
                if (ActivityStackControlUtil.getActivitySize() > 1) {
                    return;
                }
                Intent intent = new Intent(this, SettingActivity.class);
                intent.putExtra("source", "");
                startActivity(intent);
                break;
            case R.id.upload_data_btn:
                Log.i("Pos MainActivity", "onClick:upload_data_btn");
                Log.i("Pos MainActivity", "upload_data_btn");
                Intent intentUpload = new Intent(this, UploadData2Activity.class);
                intentUpload.putExtra("uploadType", "simple");
                startActivity(intentUpload);
                break;
            case R.id.cashboxbtn:
                Log.i("Pos MainActivity", "onClick:cashboxbtn");
                // An empty printer list means the data is not loaded. A loaded list still needs a
                // main printer with both IP and type set before the cash box PIN dialog is shown.
                if (theGlobalParam.getLsPrinter() == null || theGlobalParam.getLsPrinter().size() == 0) {
                    Toast toast;
                    toast = Toast.makeText(MainActivity.this, getString(R.string.toast_printset_reloadData), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                } else {
                    if (theGlobalParam.getMainPrinter() == null) {
                        Toast toast;
                        toast = Toast.makeText(this, getString(R.string.toast_pleaseSetMainPrint), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    } else if (theGlobalParam.getMainPrinter().getPrinter_ip() == null || theGlobalParam.getMainPrinter().getPrinter_type() == null) {
                        Toast toast;
                        toast = Toast.makeText(this, getString(R.string.toast_pleaseSetMainPrint), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    } else {
                        CashBoxPinDialog cashBoxPinDialog = new CashBoxPinDialog(MainActivity.this, R.style.MyDialog);
                        cashBoxPinDialog.show();
                    }
                }
                break;
            case R.id.cancle:
                Log.i("Pos MainActivity", "onClick:cancle");
                ReSetTableStatus();
                break;
            case R.id.makesuretable:
                Log.i("Pos MainActivity", "onClick:makesuretable");
                if (lsTableInfoByRoom == null || lsTableInfoByRoom.size() == 0) {
                    return;
                }
                boolean isallow = true;
                String deviceids = "";
                List<Integer> allowList = theGlobalParam.getLsAllowTables();
                List<Integer> readyAllow = new ArrayList<Integer>();
                // Only tables with status 1 count as selected. Each one must appear in the allow
                // list, and the loop stops at the first that does not, leaving isallow false so
                // nothing is opened.
                for (int i = 0; i < lsTableInfoByRoom.size();
                     i++) {
                    if (lsTableInfoByRoom.get(i).getM_tablestatus() == 1) {
                        isallow = false;
                        for (Integer allowid :
                                allowList) {
                            if (lsTableInfoByRoom.get(i).getM_tableid() == allowid) {
                                isallow = true;
                                break;
                            }
                        }
                        if (!isallow) {
                            break;
                        }
                        deviceids += lsTableInfoByRoom
                                .get(i).getM_tableid() + ",";
                        readyAllow.add(lsTableInfoByRoom
                                .get(i).getM_tableid());
                    }
                }
                // No selected table leaves deviceids empty and falls through to "Can't open". The
                // trailing comma is cut off before the ids go to the dialog, e.g. "3,7," becomes
                // "3,7".
                if (isallow && deviceids.length() > 0) {
                    Log.i("Pos MainActivity", "deviceids::" + deviceids);
                    // The chosen tables leave the allow list while the people-count dialog is
                    // open. DismissToAllowTable puts them back from the dialog's id string.
                    for (Integer tmp : readyAllow) {
                        theGlobalParam.removeAllowTable(tmp);
                    }
                    inputPeopleNumDialog = new InputPeopleNumDialog(this,
                            deviceids.substring(0, deviceids.length() - 1),
                            R.style.MyDialog);
                    inputPeopleNumDialog.setCanceledOnTouchOutside(false);
                    inputPeopleNumDialog.setCancelable(false);
                    inputPeopleNumDialog.show();
                } else {
                    Toast.makeText(this, "Can't open", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.addtablebtn:
                Log.i("Pos MainActivity", "onClick:addtablebtn\uff0c\u52a0\u81fa\u7684\u64cd\u4f5c");
                AddNewTableDialog addNewTableDialog = new AddNewTableDialog(this, R.style.MyDialog);
                addNewTableDialog.show();
                break;
            case R.id.open_order_btn:
                Log.i("Pos MainActivity", "onClick:open_order_btn\uff0c\u958b\u55ae\u7684\u64cd\u4f5c");
                CreateOrderDialog createOrderDialog = new CreateOrderDialog(this, R.style.MyDialog);
                createOrderDialog.show();
                break;
            case R.id.clearbtn:
                Log.i("Pos MainActivity", "onClick:clearbtn");
                manpassDialog = new ManagerPass3Dialog(this, R.style.MyDialog);
                manpassDialog.show();
                break;
            case R.id.clockbtn:
                Log.i("Pos MainActivity", "onClick:clockbtn");
                manpass2Dialog = new ManagerPass4Dialog(this, R.style.MyDialog);
                manpass2Dialog.show();
                break;
            case R.id.lockbtn:
                Log.i("Pos MainActivity", "onClick:lockbtn");
                if (ActivityStackControlUtil.getActivitySize() > 1) {
                    return;
                }
                startActivity(new Intent(MainActivity.this,
                        ProtectionActivity.class));
                break;
            // Each tab shows its own content and bottom-bar layouts and hides the other two pairs.
            // A new tab layout has to be hidden in every branch.
            case R.id.room:
                Log.i("Pos MainActivity", "onClick:room");
                WITCH_MENU = IN_ROOM;
                roomBtn.setBackgroundResource(R.drawable.roombtn);
                takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn_pressed);
                quickBtn.setBackgroundResource(R.drawable.quickbtn_pressed);
                ordbtn.setBackgroundResource(R.drawable.ordbtn_pressed);
                memberbtn.setBackgroundResource(R.drawable.membermenubtn_pressed);
                roomRelativeLayout.setVisibility(View.VISIBLE);
                roomBottomRelativeLayout.setVisibility(View.VISIBLE);
                takeawayRelativeLayout.setVisibility(View.GONE);
                takeawayBottomRelativeLayout.setVisibility(View.GONE);
                selforderBottonOpLayout.setVisibility(View.GONE);
                selforderLayout.setVisibility(View.GONE);
                break;
            case R.id.takeoutbtn:
                Log.i("Pos MainActivity", "onClick:takeoutbtn");
                WITCH_MENU = IN_TAKEOUT;
                takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn);
                roomBtn.setBackgroundResource(R.drawable.roombtn_pressed);
                quickBtn.setBackgroundResource(R.drawable.quickbtn_pressed);
                ordbtn.setBackgroundResource(R.drawable.ordbtn_pressed);
                memberbtn.setBackgroundResource(R.drawable.membermenubtn_pressed);
                takeawayRelativeLayout.setVisibility(View.VISIBLE);
                takeawayBottomRelativeLayout.setVisibility(View.VISIBLE);
                roomRelativeLayout.setVisibility(View.GONE);
                roomBottomRelativeLayout.setVisibility(View.GONE);
                selforderBottonOpLayout.setVisibility(View.GONE);
                selforderLayout.setVisibility(View.GONE);
                break;
            case R.id.quickbtn:
                Log.i("Pos MainActivity", "onClick:quickbtn");
                WITCH_MENU = IN_QUICK;
                quickBtn.setBackgroundResource(R.drawable.quickbtn);
                roomBtn.setBackgroundResource(R.drawable.roombtn_pressed);
                takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn_pressed);
                ordbtn.setBackgroundResource(R.drawable.ordbtn_pressed);
                memberbtn.setBackgroundResource(R.drawable.membermenubtn_pressed);
                // Quick mode only changes the button images. The room, takeaway and self-order
                // layouts stay as they were.
                Date curDate = new Date(System.currentTimeMillis());
                String orderId = theGlobalParam.getOrderNumber(-1, curDate);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String starttime = sdf.format(curDate);
                // A quick order has no table, so it is written with table id -1, one person,
                // status 0, zero tips and discount 100. Its id is kept in theGlobalParam before
                // the menu opens with group 9999.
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
                StartToSetMenu(9999);
                break;
            case R.id.ordbtn:
                WITCH_MENU = IN_ORDER;
                Log.i("Pos MainActivity", "onClick:ordbtn");
                ordbtn.setBackgroundResource(R.drawable.ordbtn);
                takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn_pressed);
                roomBtn.setBackgroundResource(R.drawable.roombtn_pressed);
                quickBtn.setBackgroundResource(R.drawable.quickbtn_pressed);
                memberbtn.setBackgroundResource(R.drawable.membermenubtn_pressed);
                selforderBottonOpLayout.setVisibility(View.VISIBLE);
                selforderLayout.setVisibility(View.VISIBLE);
                takeawayRelativeLayout.setVisibility(View.GONE);
                takeawayBottomRelativeLayout.setVisibility(View.GONE);
                roomRelativeLayout.setVisibility(View.GONE);
                roomBottomRelativeLayout.setVisibility(View.GONE);
                break;
            case R.id.searchorderbtn:
                Log.i("Pos MainActivity", "onClick:searchorderbtn");
                if (etSearcher.getText().toString().isEmpty()) {
                    return;
                }
                if (ActivityStackControlUtil.getActivitySize() > 1) {
                    return;
                }
                String tmporderid = etSearcher.getText().toString();
                gotoAutoOrder(tmporderid);
                break;
            case R.id.newtakeawaybtn:
                Log.i("Pos MainActivity", "onClick:newtakeawaybtn");
                //check if data loaded
                if (lsTableInfo.size() == 0 || dbView.queryCategory(0).size() == 0 || dbView.queryPrinter().size() == 0) {
                    Toast toast;
                    toast = Toast.makeText(MainActivity.this, getString(R.string.toast_printset_reloadData), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    return;
                }
                NewTakeawayDialog newTakeawayDialog = new NewTakeawayDialog(this, R.style.MyDialog);
                newTakeawayDialog.show();
                break;
            case R.id.takeaway_search_btn:
                Log.i("Pos MainActivity", "onClick:takeaway_search_btn");
                String search_keyword = order_searchinput_takeaway.getText().toString();
                Log.i("PHPDB", "search_keyword:" + search_keyword);
                // false bypasses the Enter alternation in gotoAutoOrder3, so every button press
                // opens the order.
                gotoAutoOrder3(search_keyword, false);
                break;
            case R.id.memberbtn:
                // Member mode switches the button images and opens the dialog but does not change
                // which layouts are visible.
                WITCH_MENU = IN_MEMBER;
                Log.i("Pos MainActivity", "onClick:memberbtn");
                roomBtn.setBackgroundResource(R.drawable.roombtn_pressed);
                takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn_pressed);
                quickBtn.setBackgroundResource(R.drawable.quickbtn_pressed);
                ordbtn.setBackgroundResource(R.drawable.ordbtn_pressed);
                memberbtn.setBackgroundResource(R.drawable.membermenubtn);
                mopDialog = new MemberOperatorDialog(this, R.style.MyDialog);
                mopDialog.show();
                break;
            default:
                break;
        }
    }

    public void DismissToAllowTable() {
        // This undoes the removal made when the dialog opened. Empty pieces are skipped, so an
        // empty or comma-ended id string does not reach parseInt.
        String[] idsArr = inputPeopleNumDialog.GetDeviceIds().split(",");
        for (String tmp : idsArr) {
            if(!tmp.isEmpty()){
                theGlobalParam.appendAllowTable(Integer.parseInt(tmp));
            }
        }
        // The ids are cleared after re-adding, so a second call does not append the same tables
        // again.
        inputPeopleNumDialog.EmptyIds();
    }


    /**
     * 设置台子状态
     * @param status
     * @param did
     */
    public void SetTableStatus(int status, int did) {
        theGlobalParam.setLazycount(0);
        Table ti;
        // Both lists are updated so the room view and the full table list report the same status.
        // Only the first matching id in each is changed, and an unknown id changes nothing.
        for (int i = 0; i < lsTableInfoByRoom.size(); i++) {
            ti = lsTableInfoByRoom.get(i);
            if (ti.getM_tableid() == did) {
                ti.setM_tablestatus(status);
                break;
            }
        }
        for (int i = 0; i < lsTableInfo.size(); i++) {
            ti = lsTableInfo.get(i);
            if (ti.getM_tableid() == did) {
                ti.setM_tablestatus(status);
                break;
            }
        }
    }

    /**
     * 跳轉選菜頁面
     *
     * @param groupNo
     */
    public void StartToSetMenu(int groupNo) {
        Log.i("Pos MainActivity", "StartToSetMenu:" + groupNo);
        // Returns without opening the menu when another activity is already on the stack.
        if (ActivityStackControlUtil.getActivitySize() > 1) {
            return;
        }
        Intent intent = new Intent(this, OrderFragmentActivity.class);
        intent.putExtra("COSTTYPE", "room");
        intent.putExtra("GROUPID", groupNo);
        startActivity(intent);
    }

    private String getOrderId(int realtableid, Date curDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String orderIdstr = sdf.format(curDate);

// 要產生的亂數範圍
        int min = 100; // 最小的亂數
        int max = 999; // 最大的亂數

// 宣告一個 Random 物件
        Random ran = new Random();

// ran.nextInt(max) 會產生 0 到 max - 1 的亂數
// 因此 ran.nextInt(max) % (max - min + 1) 會取得 0 到 (max - min) 的亂數
// 再加上 min 就等於 min 到 max 之間的亂數
        int randstr = ran.nextInt(max) % (max - min + 1) + min;
        String orderId = orderIdstr + randstr;
        // A negative table id marks a non-dine-in order, and its id carries a "-" prefix. The same
        // convention lets gotoAutoOrder3 look up "-" + keyword.
        if (realtableid < 0) {
            orderId = "-" + orderId;
        }
        Log.i("PHPDB", "getorderId:" + orderId);
        return orderId;
    }

    private void gotoAutoOrder2(String tmporderid) {
        Log.i("Pos MainActivity", "gotoAutoOrder2:" + tmporderid);
        String getOrderId = dbView.checkOrder(tmporderid);
        // A null from checkOrder means the search text matched no order. The search box is cleared
        // on both not-found paths as well as on success.
        if (getOrderId == null) {
            Log.i("Pos MainActivity", "Order ID is not exist." + tmporderid);
            Toast.makeText(mainactivity, "Order ID is not exist." + tmporderid, Toast.LENGTH_SHORT).show();
            order_searchinput.setText("");
            return;
        }
        Log.i("Pos MainActivity", "getOrderId:" + getOrderId);
        Intent intent = new Intent(this, OrderFragmentActivity.class);
        OrderPay mOrderPay = dbView.querySingleOrderPay(getOrderId);
        if (mOrderPay != null) {
            Integer tableId = mOrderPay.getTable_id();
            String strTableId = String.valueOf(tableId);
            Log.i("PHPDB", "TABLE ID IS " + strTableId);
            String tablename = theGlobalParam.getTableNameByTableId(tableId);
            Log.i("PHPDB", "TABLE name IS " + tablename);
            // No table name for the order's table id means it is not a dine-in table, so the order
            // opens as a takeaway named "TA" plus the id without its minus sign, e.g. -15 gives
            // "TA15".
            if (tablename == null) {
                intent.putExtra("TABLEID", tableId);
                intent.putExtra("ORDERID", getOrderId);
                intent.putExtra("COSTTYPE", "takeaway");
                // Table id -2 replaces the takeaway cost type with "auto", since a second putExtra
                // with the same key overwrites the first.
                if (tableId == -2) {
                    intent.putExtra("COSTTYPE", "auto");
                }
                if (tableId < 0) {
                    tableId = -tableId;
                    Log.i("PHPDB", "Display tableId:" + tableId);
                }
                strTableId = strTableId.replace("-", "");
                Log.i("PHPDB", "table name2:TA" + strTableId);
                intent.putExtra("NAME", "TA" + strTableId);
            } else {
                Integer groupno = theGlobalParam.getTableGroupNoByTableid(tableId);
                Log.i("phpdb", "the group no is:" + groupno);
                intent.putExtra("GROUPID", groupno);
                intent.putExtra("COSTTYPE", "room");
            }
            startActivity(intent);
            order_searchinput.setText("");
            closeKeybord();
            return;
        } else {
            Log.i("Pos MainActivity", "Order ID is not exist." + tmporderid);
            Toast.makeText(mainactivity, "Order ID is not exist." + tmporderid, Toast.LENGTH_SHORT).show();
            order_searchinput.setText("");
            return;
        }
    }

    private int takeawayEnterTime = 0;

    private void gotoAutoOrder3(String tmporderid, boolean isEnter) {
        Log.i("PHPDB", "search keyword:" + tmporderid);
        String orderId;
        // The keyword is first tried as a takeaway order id, stored with a "-" prefix. If no such
        // order exists, it is treated as a phone number instead.
        if (dbView.GetOrderCount("-" + tmporderid) == 0) {
            Takeaway takeaway = dbView.querySingleTakewayOrderByPhone(tmporderid);
            if (takeaway == null) {
                Log.i("Pos MainActivity", "Order ID is not exist." + tmporderid);
                Toast.makeText(mainactivity, "Order ID is not exist." + tmporderid, Toast.LENGTH_SHORT).show();
                return;
            }
            orderId = takeaway.getOrderId();
            Log.i("PHPDB", "get orderid by phone:" + orderId);
        } else {
            orderId = "-" + tmporderid;
        }
        Log.i("PHPDB", "takeawayEnterTime:" + takeawayEnterTime);
        //for enter only
        if (isEnter) {
            if (takeawayEnterTime > 0) {
                takeawayEnterTime = 0;
                return;
            }
            takeawayEnterTime++;
        }
        Intent intent = new Intent(this, OrderFragmentActivity.class);
        OrderPay mOrderPay = dbView.querySingleOrderPay(orderId);
        if (mOrderPay != null) {
            Integer tableId = mOrderPay.getTable_id();
            String strTableId = String.valueOf(tableId);
            Log.i("PHPDB", "TABLE ID IS " + strTableId);
            String tablename = theGlobalParam.getTableNameByTableId(tableId);
            Log.i("PHPDB", "TABLE name IS " + tablename);
            if (tablename == null) {
                intent.putExtra("TABLEID", tableId);
                intent.putExtra("ORDERID", orderId);
                Log.i("Pos MainActivity", "tableId:" + tableId);
                // Same mapping as in gotoAutoOrder2: -2 opens as "auto", any other tableless id as
                // "takeaway", named "TA" plus the unsigned id.
                if (tableId == -2) {
                    intent.putExtra("COSTTYPE", "auto");
                    Log.i("Pos MainActivity", "menu takeaway");
                } else {
                    intent.putExtra("COSTTYPE", "takeaway");
                }
                if (tableId < 0) {
                    tableId = -tableId;
                    Log.i("PHPDB", "Display tableId:" + tableId);
                }
                strTableId = strTableId.replace("-", "");
                Log.i("PHPDB", "table name2:TA" + strTableId);
                intent.putExtra("NAME", "TA" + strTableId);
            } else {
                Integer groupno = theGlobalParam.getTableGroupNoByTableid(tableId);
                Log.i("phpdb", "the group no is:" + groupno);
                intent.putExtra("GROUPID", groupno);
                intent.putExtra("COSTTYPE", "room");
            }
            // The takeaway search box is cleared only when an order was found. On failure the
            // keyword stays for editing.
            order_searchinput_takeaway.setText("");
            startActivity(intent);
        } else {
            Log.i("Pos MainActivity", "Order ID is not exist." + orderId);
            Toast.makeText(mainactivity, "Order ID is not exist." + orderId, Toast.LENGTH_SHORT).show();
            return;
        }
    }


}
