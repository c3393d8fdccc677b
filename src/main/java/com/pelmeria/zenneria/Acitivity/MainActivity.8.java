package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MyBroadcastRecive;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonObject;
import com.zenneria.model.FixCost;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Room;
import com.zenneria.model.ServiceSetting;
import com.zenneria.model.Table;
import com.zenneria.model.Takeaway;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Main screen with rooms, tables, takeaways, self orders and the list of chosen tables. It also
 * reacts to network changes.
 */
public class MainActivity extends Activity implements View.OnClickListener,MyBroadcastRecive.OnBDDNetChangeListener {

    private MainActivity myActivity;

    private View oldView, newView;
    /**
     * 0 selects the grid table view. Any other value selects the positioned table layout.
     */
    private int modelclock = 0;
    private List<Room> lsRoom;
    private List<Table> lsTableInfo, lsTableInfoByRoom;
    private List<Takeaway> lsTakeawayInfo;
    private List<OrderPay> lsSelforderInfo;
    private List<Table> lsChoosedTable;

    private GlobalParam theGlobalParam;// 全局变量
    private DBManager dbManager;// dbManager用来管理sqlite，增删改
    private DBView dbView;// dbView用来查询

    private String roomName = "";// 当前所使用的房间号
    private AbsoluteLayout layout;

    private GridView roomGridview;// 图标项区域
    private GridView tableGridview;// 图标项区域
    private GridView takeawayGridview;// 外卖图标区域
    private GridView selforderGridview;// 自助点餐图标区域
    private ListView choosedTabelListView;// 已选择的台位列表区域
    private List<HashMap<String, Object>> listchoosedtable = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> listTakeaway = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> listSelforder = new ArrayList<HashMap<String, Object>>();
    private int mTableWidth, mTableHeight;

    /**
     * choosedRoom indexes both lsRoom and the room GridView children.
     */
    private int choosedRoom = 0;// 默认选中第一个房间
    /**
     * Negative ids keep takeaways apart from dine-in table ids.
     */
    private int newTakeawayId = -10000;// 外卖的桌台号：负数
    private int roomGridViewIndex = 0;
    Dialog statusDialog;

    public void newTakeaway(String phone,int takeorder) {
        // A positive takeorder opens the detail dialog instead of creating the takeaway here. Zero
        // or a negative value creates an order straight away with one person and no name or
        // address.
        if (takeorder>0){
            TakeawayDetailDialog dialog = new TakeawayDetailDialog(MainActivity.this,R.style.MyDialog,phone);
            dialog.show();
        }else{
            Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
            // The order number is built from the negative takeaway table id and the current time.
            String orderId = theGlobalParam.getOrderNumber(newTakeawayId,curDate);
            Log.i("---takeaway开单---", "orderId:" + orderId);

            Takeaway takeaway = new Takeaway();
            takeaway.setM_tableid(newTakeawayId);
            takeaway.setNumber(1);
            takeaway.setName("");
            takeaway.setPhone(phone);
            takeaway.setTakeorder(takeorder);
            takeaway.setAddress("");
            takeaway.setResult(0);
            takeaway.setOrderId(orderId);
            lsTakeawayInfo.add(takeaway);

            // The same Date is used for the order number and the start time, so the two agree.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String starttime = sdf.format(curDate);

            OrderPay oPay = new OrderPay();
            oPay.setTable_id(newTakeawayId);
            oPay.setOrder_id(orderId);
            oPay.setPeople_num(1);
            oPay.setStatus(0);
            oPay.setTips(new BigDecimal(0));
            oPay.setDiscount(100);
            oPay.setStart_time(starttime);
            oPay.setOrder_datetime("");
            oPay.setServicediscount(theGlobalParam.getMycompany().getService_charge());

            // The takeaway row and its OrderPay row are both keyed by newTakeawayId and orderId.
            dbManager.addTakeaway(takeaway);
            dbManager.addOrderPay(oPay);
            // The reload reads the new takeaway back from the database and moves newTakeawayId
            // below it. Without it, the next call would reuse the same table id.
            renovateTakeawayGridView();
        }

    }

    /**
     * 刷新自助点餐列表
     */
    public void renovateSelforderGridView(){
        Log.i("Pos MainActivity","renovateSelforderGridView");
        lsSelforderInfo = dbView.querySelfOrderPay();
        listSelforder.clear();
        if (lsSelforderInfo.size() > 0) {
            for(OrderPay op : lsSelforderInfo) {
                // Only self orders with status below 2 are shown.
                if (op.getStatus()<2){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("selforderImg", R.drawable.selforderimg);
                    map.put("id", op.getOrder_id());
                    map.put("orderid", op.getOrder_id());
                    listSelforder.add(map);
                }
            }
        }

        //新建适配器
        SimpleAdapter selfAdapter = new SimpleAdapter(this, listSelforder,
                R.layout.gridview_item_takeaway,
                new String[] { "selforderImg", "id" }, new int[] {
                R.id.takeaway_ItemImage, R.id.takeaway_ItemTv_id });
        //配置适配器
        selforderGridview.setAdapter(selfAdapter);
    }
    /**
     * 刷新外卖列表
     */
    public void renovateTakeawayGridView() {
        lsTakeawayInfo = dbView.queryTakeawayList();
        listTakeaway.clear();
        if (lsTakeawayInfo.size() > 0) {
            for (Takeaway takeaway : lsTakeawayInfo) {
                // Only takeaways with result below 2 get an icon. Takeorder 1 gets the delivery
                // icon, and every other value gets the plain takeaway icon.
                if(takeaway.getResult()<2) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    Log.i("PHPDB", "get Takeorder:" + takeaway.getTakeorder());
                    if (takeaway.getTakeorder() == 1) {
                        map.put("takeawayImg", R.drawable.takeaway_delivery);
                    } else {
                        map.put("takeawayImg", R.drawable.takeawayimg);
                    }
                    // The minus sign is dropped for display, so table id -10001 shows as
                    // "ID:10001".
                    String tableIdStr = (takeaway.getM_tableid() + "").replace("-", "");
                    map.put("id","ID:" + tableIdStr);
                    map.put("tableid", takeaway.getM_tableid());
                    map.put("orderid", takeaway.getOrderId());
                    map.put("takeorder", takeaway.getTakeorder());
                    map.put("phone", takeaway.getPhone());
                    listTakeaway.add(map);
                }
                // Takeaway table ids count down from -10000. Any id at or below the counter pushes
                // it one lower, so ids -10000 and -10001 leave it at -10002. Closed takeaways
                // (result 2 or more) are counted too, so their ids are never handed out again.
                if(takeaway.getM_tableid()<=newTakeawayId)newTakeawayId = takeaway.getM_tableid()-1;
            }
        }

        // 新建适配器
        SimpleAdapter takeawayAdapter = new SimpleAdapter(this, listTakeaway,
                R.layout.gridview_item_takeaway,
                new String[] { "takeawayImg", "id","phone" }, new int[] {
                R.id.takeaway_ItemImage, R.id.takeaway_ItemTv_id,R.id.takeaway_ItemTv_phone });
        // 配置适配器
        takeawayGridview.setAdapter(takeawayAdapter);

    }

    public void loadTableByRoom() {
        Log.i("Pos MainActivity","loadTableByRoom");
        // An empty table list leaves the current grid adapter in place.
        if (lsTableInfo.size() > 0) {
            Log.i("Pos MainActivity","lsTableInfo size:"+lsTableInfo.size());
            boolean fix_cost = false;
            // is_fix_cost is only logged. The fixed cost is applied only when at least one FixCost
            // has is_force set to 1.
            int is_fix_cost = theGlobalParam.getUiSet().getFix_cost();
            Log.i("Pos MainActivity","is_fix_cost:"+is_fix_cost);
            boolean is_force = false;
            List<FixCost> fixCostList = dbView.getFixCostList();
            if(fixCostList!=null){
                for(FixCost fixCost : fixCostList){
                    if(fixCost.getIs_force()==1){
                        is_force = true;
                        break;
                    }
                }
            }
            Log.i("Pos MainActivity","is_force:"+is_force);
            if (is_force){
                Log.i("Pos MainActivity","强制收取固定费用");
                fix_cost = true;
            }
            TableGridViewAdapter gadapter = new TableGridViewAdapter(
                    myActivity, getTableList(), fix_cost);
            tableGridview.setAdapter(gadapter);
        }
    }

    public void loadRoom() {

        List<HashMap<String, Object>> listroom = new ArrayList<HashMap<String, Object>>();

        if (lsRoom.size() > 0) {
            for (int i = 0; i < lsRoom.size(); i++) {

                Room room = new Room();
                room = lsRoom.get(i);

                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("name", room.getRoom_name());

                listroom.add(map);

            }

            // 新建适配器
            SimpleAdapter roomAdapter = new SimpleAdapter(this, listroom,
                    R.layout.gridview_room, new String[] { "name" }, new int[] {
                    R.id.interface_room_tv });

            // 配置适配器
            roomGridview.setAdapter(roomAdapter);
            // The highlight is applied in a post so the GridView has laid out its children.
            // getChildAt can still return null when the chosen room is not on screen.
            roomGridview.post(new Runnable() {
                @Override
                public void run() {
                    if(roomGridview.getChildCount()>0) {
                        View vv = roomGridview.getChildAt(choosedRoom);
                        if (vv != null) {
                            oldView = (TextView) vv.findViewById(R.id.interface_room_tv);
                            oldView.setBackgroundResource(R.drawable.dishtype_pressed_bg);
                        }
                    }
                }
            });

            roomGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                        long arg3) {
                    // Rapid repeat clicks are ignored.
                    if(UtilHelper.isFastDoubleClick())return;
                    // Table status is reset only when a different room is picked. Clicking the
                    // current room again does not reset it.
                    if(arg2!=roomGridViewIndex){
                        ReSetTableStatus();
                    }

                    roomGridViewIndex = arg2;
                    newView = view;
                    if (oldView == null) {
                        TextView newTv = (TextView) newView
                                .findViewById(R.id.interface_room_tv);
                        newTv.setBackgroundResource(R.drawable.dishtype_pressed_bg);
                    } else {
                        TextView oldTv = (TextView) oldView
                                .findViewById(R.id.interface_room_tv);
                        TextView newTv = (TextView) newView
                                .findViewById(R.id.interface_room_tv);

                        oldTv.setBackgroundResource(R.drawable.dishtype_bg);
                        newTv.setBackgroundResource(R.drawable.dishtype_pressed_bg);
                    }

                    oldView = newView;

                    choosedRoom = arg2;
                    roomName = lsRoom.get(arg2).getRoom_name();
                    lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomName);

                    // modelclock 0 shows tables in the grid adapter. Any other value redraws the
                    // positioned layout with the stored table size.
                    if (modelclock == 0) {// 初始化桌台界面
                        loadTableByRoom();
                    } else {// 刷新桌台界面
                        renovateInterfaceModel(lsTableInfoByRoom, mTableWidth,
                                mTableHeight);
                    }

                }
            });
        }
    }

    /**
     * 模拟房间点击事件
     */
    private void switchRoom(int idx){
        // idx must be a valid index into lsRoom and a child the GridView has already created, or
        // getChildAt returns null.
        newView = roomGridview.getChildAt(idx);
        if (oldView == null) {
            TextView newTv = (TextView) newView.findViewById(R.id.interface_room_tv);
            newTv.setBackgroundResource(R.drawable.dishtype_pressed_bg);
        } else {
            TextView oldTv = (TextView) oldView.findViewById(R.id.interface_room_tv);
            TextView newTv = (TextView) newView.findViewById(R.id.interface_room_tv);

            oldTv.setBackgroundResource(R.drawable.dishtype_bg);
            newTv.setBackgroundResource(R.drawable.dishtype_pressed_bg);
        }

        oldView = newView;

        choosedRoom = idx;
        roomName = lsRoom.get(idx).getRoom_name();
        lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomName);

        if (modelclock == 0) {// 初始化桌台界面
            loadTableByRoom();
        } else {// 刷新桌台界面
            renovateInterfaceModel(lsTableInfoByRoom, mTableWidth,
                    mTableHeight);
        }
    }

    public void renovateChoosedTableListview() {
        Log.i("Pos MainActivity","renovateChoosedTableListview");
        lsChoosedTable = dbView.getChooseTableList();
        listchoosedtable.clear();

        if (lsChoosedTable != null) {
            for (int i = 0; i < lsChoosedTable.size(); i++) {
                Table table = lsChoosedTable.get(i);
                String tbl_orderId = table.getM_tableorderid();

                if (tbl_orderId != null && !tbl_orderId.isEmpty()) {
                    OrderPay orderPay = dbView.querySingleOrderPay(tbl_orderId);
                    // An order with status 0xff whose table is still in the chosen list has its
                    // table state reset in the database and in the global parameters.
                    if (orderPay != null && orderPay.getStatus() == 0xff) {
                        Log.i("Pos MainActivity","orderPay status:"+orderPay.getStatus()+";tbl_orderId:"+tbl_orderId+";table:"+table.getM_tablename());
                        Log.i("Pos MainActivity","检测到未关闭的台位，关闭掉");
                        dbManager.updateMyTable(table.getM_tableid(), 0, 0); // 更新本台位
                        dbManager.updateMyTableCode(table.getM_tableid(), "", "",""); // 清空条码
                        dbManager.updateMyTableOrderStatus(table.getM_tableid(), 0);
                        //清空全局参数
                        theGlobalParam.UpdateTableStatusZero(table.getM_tableid());
                        theGlobalParam.appendAllowTable(table.getM_tableid());

                        // The break ends the whole loop. Only one such table is reset per refresh,
                        // and no table after it is listed in this pass.
                        break;
                    }
                }

                if (table.getM_grouptablenames() != null
                        && table.getM_grouptablenames().length() > 0) {
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("group", table.getM_tablegroup());
                    map.put("tableid", table.getM_tableid());

                    map.put("tablenames", table.getM_tableroom() + ":"
                            + theGlobalParam.GetTableGroupShowName(table.getM_grouptablenames()));

                    String statusStr = "";
                    //service_id用于显示字体需要
                    int service_id = 0;
                    int mtableId = theGlobalParam.gettableIdByGroup(table.getM_tablegroup());
                    String morderid = theGlobalParam.GetOrderIdByTableId(mtableId);
                    // Rows whose group has no table id or no order id are left out of the list.
                    if(morderid == null || mtableId==0 || morderid.equals("")) continue;
                    map.put("orderid",morderid);

                    OrderPay mOrderPay = dbView.querySingleOrderPay(morderid);
                    List<OrderDetail> mLsOrderDetail = dbView.queryOrderDetailById(morderid);
                    Log.i("Pos MainActivity","mOrderPay test null,orderid:"+morderid);
                    if(mOrderPay!=null){
                        //读取服务设置中的状态
                        ServiceSetting serviceSetting = dbView.getServiceSettingById(mOrderPay.getCallway());
                        if(serviceSetting!=null){
                            statusStr = serviceSetting.getDisplay_status();
                            service_id = mOrderPay.getCallway();
                        }else{
                            if(mOrderPay.getCallway()==2){
                                statusStr = getString(R.string.main_check);
                                service_id = 2;
                            }
                        }

                        // With no service text, the status is worked out from the number of order
                        // details and the order status.
                        if(statusStr==null||statusStr.isEmpty()){
                            if(mLsOrderDetail.size()==0&&mOrderPay.getStatus()==0) {
                                statusStr = getString(R.string.main_open);
                            }else if(mLsOrderDetail.size()>0 && mOrderPay.getStatus()==0){
                                statusStr = getString(R.string.main_order);
                            }else if(mLsOrderDetail.size()>0 && mOrderPay.getStatus()==1){
                                statusStr = getString(R.string.main_form);
                            }else{
                                statusStr = getString(R.string.main_unknow);
                            }
                        }
                    }else{
                        //没有订单记录时按台位的订单状态显示
                        int m_orderstatus = table.getM_orderstatus();
                        // There is no default case. Order status 0 or any value above 4 leaves the
                        // status text empty.
                        switch(m_orderstatus){
                            case 1:
                                statusStr = getString(R.string.main_open);
                                break;
                            case 2:
                                statusStr = getString(R.string.main_order);
                                break;
                            case 3:
                                statusStr = getString(R.string.main_form);
                                break;
                            case 4:
                                statusStr = getString(R.string.main_unknow);
                                break;
                        }
                    }
                    Log.i("Pos MainActivity","statusStr:"+statusStr);
                    map.put("status", statusStr);
                    // service_id above zero marks the row for red text in the delayed pass below.
                    map.put("service_id", service_id);


                    Log.i("lsChoosedTable  group",
                            table.getM_tablegroup() + "  "
                                    + table.getM_grouptablenames() + " len="
                                    + table.getM_grouptablenames().length());
                    listchoosedtable.add(map);
                }
            }

            // 新建适配器
            SimpleAdapter choosedTableAdapter = new SimpleAdapter(this,
                    listchoosedtable, R.layout.listview_item_choosedtable,
                    new String[] { "group", "tablenames", "status" },
                    new int[] { R.id.listviewitem_choosedtable_group,
                            R.id.listviewitem_choosedtable_no,
                            R.id.listviewitem_choosedtable_status });
            // 配置适配器
            choosedTabelListView.setAdapter(choosedTableAdapter);
            // Rows are coloured after a 100 ms delay so the ListView has created its child views.
            // getChildAt only returns visible rows, so rows not on screen come back null and keep
            // their default colour.
            choosedTabelListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for(int i=0;i<listchoosedtable.size();i++){
                        // Every map added to the list carries "service_id". Without it this parse
                        // would fail.
                        int service_id = Integer.parseInt(listchoosedtable.get(i)
                                .get("service_id").toString());
                        Log.i("Pos MainActivity","service_id:"+service_id);
                        if(service_id>0){
                            View vv = choosedTabelListView.getChildAt(i);
                            if (vv != null) {
                                TextView tv_status = (TextView)vv.findViewById(R.id.listviewitem_choosedtable_status);
                                tv_status.setTextColor(Color.RED);
                            }
                        }
                    }
                }
            }, 100);
            choosedTabelListView
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> arg0,
                                                       View arg1, int arg2, long arg3) {
                            // arg2 indexes listchoosedtable directly, because the adapter was
                            // built from that list in the same order.
                            int tid = Integer.parseInt(listchoosedtable.get(arg2)
                                    .get("tableid").toString());

                            OrderPay orderPay = dbView
                                    .querySingleOrderPayByTable(tid);
                            Log.i("PHPDB", "THE TABLE ID IS " + tid);
                            Table table = dbView.queryTableById(tid);
                            String status_message = "";
                            String orderId = "";
                            if (table != null) {
                                status_message += table.getM_tableroom()
                                        + ":"
                                        + theGlobalParam
                                        .GetTableGroupShowName(table
                                                .getM_grouptablenames()) + "\n\n";
                                orderId =  table.getM_tableorderid();
                            }

                            if (orderPay != null) {
                                // The table's own order id wins. The OrderPay order id is used
                                // only when the table has none or the table is missing.
                                if(orderId==null||orderId.isEmpty()){
                                    orderId = orderPay.getOrder_id();
                                }
                                //读取服务设置中的状态
                                int serviceId = orderPay.getCallway();
                                ServiceSetting serviceSetting = dbView.getServiceSettingById(serviceId);
                                if(serviceSetting!=null){
                                    status_message += serviceSetting.getService_name();
                                }else{
                                    if(serviceId==2){
                                        status_message += getString(R.string.main_check);
                                    }else{
                                        status_message += getString(R.string.main_open);
                                    }
                                }
                            }else{
                                status_message += getString(R.string.main_open);
                            }
                            Log.i("Pos MainActivity","status_message");
                            showStatusDialog(status_message, orderId, tid);
                            // Returning false leaves the long press unconsumed, so a click may
                            // follow it.
                            return false;
                        }
                    });
        }
    }

    public void showStatusDialog(String msg,final String orderId,final int tableId) {
        // A null order id shows no dialog. An empty order id still shows one.
        if(orderId==null)return;
        Log.i("Pos MainActivity","showStatusDialog,msg:"+msg+";orderId:"+orderId);
        // Only one status dialog is kept open. A new long press replaces the previous one.
        if (statusDialog != null) {
            statusDialog.dismiss();
        }

        statusDialog = new Dialog(this, R.style.MyDialog);
        statusDialog.setContentView(R.layout.dialog_status_detail);

        TextView d_title = (TextView) statusDialog
                .findViewById(R.id.title);
        // An empty message keeps the title from the layout.
        if (!msg.isEmpty()) {
            d_title.setText(msg);
        }
        ImageButton btnOK = (ImageButton) statusDialog
                .findViewById(R.id.d_makesure);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("Pos MainActivity","onClick:statusDialog->btnOK");
                statusDialog.dismiss();
            }
        });
        ImageButton btnReset = (ImageButton) statusDialog
                .findViewById(R.id.d_reset);
        btnReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("Pos MainActivity","onClick:btnReset->btnOK");
                // Resets the order's call way to 0 with this fixed timestamp. The same reset is
                // then sent to the waiter devices, the sound is stopped, and the list is rebuilt.
                dbManager.updateOrderPayCallway2(0, orderId,
                        "2070-01-01 00:00:00");
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("deviceid", "");
                jsonObject.addProperty("table_id", tableId);
                jsonObject.addProperty("callway", 0);
                jsonObject.addProperty("directTo", "main");
                jsonObject.addProperty("method", "waiterCall");
                theGlobalParam.sendDataToWaiter("", jsonObject.toString());
                stopPlay();
                renovateChoosedTableListview();
                statusDialog.dismiss();
            }
        });
        statusDialog.show();
    }

}
