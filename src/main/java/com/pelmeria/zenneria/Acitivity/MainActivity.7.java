package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MyBroadcastRecive;
import com.pelmeria.zenneria.util.openTableResult;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.FixCost;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;
import com.zenneria.model.Table;
import com.zenneria.model.Takeaway;
import com.zenneria.model.Uiset;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import net.branedor.ZenneRiaServer;

/**
 * Main POS screen. It opens tables, adds fixed costs, resets table states and creates takeaways.
 * It also listens for clicks and network changes.
 */
public class MainActivity extends Activity implements View.OnClickListener , MyBroadcastRecive.OnBDDNetChangeListener{

    private DBManager dbManager;
    private DBView dbView;

    ZenneRiaServer _soServer = null;
    DataDealHelper theDataDealHelper;

    private GlobalParam theGlobalParam;

    private int mTableWidth; //table view的宽与高
    private int mTableHeight;

    private int tableId;

    private List<Table> lsTableInfo;  //用来保存所有的 table信息
    private List<Table> lsTableInfoByRoom; //用来保存某个房间中的 table信息

    private Uiset uiSet;

    private List<Takeaway> lsTakeawayInfo ;  //用来保存所有的 外卖 信息

    private int modelclock = 0; //为0时用 loadTableByRoom 刷新桌台

    private String roomName = "";

    /**
     * This is the table id given to every takeaway and its payment row.
     */
    private int newTakeawayId = -10000;

    InputPeopleNumDialog inputPeopleNumDialog;


    /**
     * 为订单加入固定费用明细
     * @param orderId 订单号
     * @param person_num 接待人数
     */
    public void addFixCostOrderDetail(String orderId, int person_num) {
        Log.i("Pos MainActivity", "addFixCostOrderDetail,orderId:" + orderId + ";person_num:" + person_num);
        List<FixCost> fixCostList = dbView.getFixCostList();
        if(fixCostList != null) {
            for (FixCost fixCost : fixCostList) {
                // seq is a random value from 0 up to 8,999,999. For example, Math.random()
                // returning 0.5 gives 4,500,000. Nothing here checks it against other details.
                int seq = (int) (Math.random() * 9E06);
                int dish_id = fixCost.getDish_id();
                int orderNumber = 1;
                // Each fix cost must point to a dish that exists in the current language. A null
                // dish throws a NullPointerException at getDish_price below.
                Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), dish_id);
                // Cost type 1 charges per guest, so the number is the head count. Any other type
                // charges one unit. For example, a 12.50 fee for 4 guests gives 50.00.
                if(fixCost.getCost_type() == 1) { //按人数计费
                    orderNumber = person_num;
                }
                BigDecimal totalprice = dish.getDish_price().multiply(new BigDecimal(orderNumber));
                Log.i("Pos MainActivity", "orderNumber:" + orderNumber + ";totalprice:" + totalprice);

                OrderDetail od = new OrderDetail();
                od.setSeq(seq);
                od.setDish_id(dish_id);
                od.setOrder_id(orderId);
                od.setStatus(0);
                od.setDish_name(dish.getDish_name());
                od.setDish_printid(dish.getPrinter_id());
                od.setNumber(orderNumber);
                od.setDish_price(dish.getDish_price());
                od.setPrice(totalprice);
                od.setDish_memo("");
                od.setDish_additons("");
                od.setDish_addtionids("");
                od.setDish_discount(100);
                od.setDish_addition_price(new BigDecimal(0));
                od.setExtra_price(new BigDecimal(0));
                od.setDiscountItem(dish.getDiscountItem());
                // The status written to the database is -1, because this overwrites the 0 set
                // above.
                od.setStatus(-1);
                od.setIs_fixcost(1);

                Date curDate = new Date(System.currentTimeMillis());
                // Start times have one-second resolution and use the default locale.
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String starttime = sdf2.format(curDate);
                od.setStart_time(starttime);

                int randStr = theGlobalParam.getRandNumber();
                // The sign joins order id, dish id, start time and a random number with no
                // separators. The random part lets two details for the same dish in the same
                // second get different signs.
                String md5_sign_str = od.getOrder_id() + od.getDish_id() + starttime + randStr;
                String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
                od.setMd5_sign(md5_sign);
                dbManager.addOrderDetail(od);
            }
        }
    }

    /**
     *  发送 开台连接 给mobile端
     * @param peopleNum 接待人数
     * @param activecode 激活码
     * @param uid 当前用户id
     * @param fix_cost 是否加入固定费用
     */
    public void SendOpenTableMessage(int peopleNum,String activecode,String uid,boolean fix_cost) {

        theGlobalParam.setLazycount(0); //每次进行操作之前,请把 lazy count 清零
        Log.i("Pos MainActivity", "开台方法被调用::" + uid+",lsTableInfo.size()="+lsTableInfo.size());
        if (lsTableInfo.size() == 0) {
            return;
        }

        // Device ids come from the dialog, so openInputPeopleNumDialog must have run before this.
        // An empty selection stops the open here.
        String deviceids = inputPeopleNumDialog.GetDeviceIds();


        if(deviceids.isEmpty()){
            return;
        }

        // This variant passes false as the last OpenTable argument. The table-id variants below
        // pass true.
        openTableResult otr = theDataDealHelper.OpenTable("POS",deviceids,activecode,peopleNum,uid,0,false);
        // A null result means no table was opened. Fix costs, the socket notice, printing and the
        // refresh are all skipped.
        if(otr==null){
            return;
        }

        //获取订单号
        String orderId = otr.getOrderId();
        Log.i("Pos MainActivity", "orderId:"+orderId);

        // Fix costs can only be added after OpenTable, because each detail is keyed by the new
        // order id.
        if(fix_cost) {
            Log.i("Pos MainActivity", "加入固定費用");
            addFixCostOrderDetail(orderId, peopleNum);
        }

        // This stores the opened table in the field, so the printed table name matches the table
        // actually opened.
        tableId = otr.getTableId();

        int groupId = otr.getGroupid();
        Log.i("Pos MainActivity", "groupId:"+groupId);

        String roomname = theGlobalParam.getRoomNameByTableid(otr.getTableId());
        theGlobalParam.sendOpen(roomname,""+otr.getTableId(),otr.getTables(),""+peopleNum,activecode,""+otr.getGroupid(),otr.getOrderId(),uid);//并发送 开台 的socket 通知,同时传入orderId

        //打印激活码
        Printer mPrint=theGlobalParam.getMainPrinter();
        if(mPrint!=null) {
            if (activecode != null) {
                // The activation code is printed only when a main printer is set and the code is
                // exactly 4 characters long.
                if (activecode.length() == 4) {
                    String tableName = theGlobalParam.getTableNameByTableId(tableId);
                    getResources().getString(R.string.printArea3inch);
                    String portnames = mPrint.getPrinter_ip();
                    getPortSettingsOption(portnames);
                    String type = mPrint.getPrinter_type();

                    if (type.equals("Raster")) {
                    }
                    if (type.equals("Line")) {
                    }
                    Log.i("Pos MainActivity", "=======printer code========" + roomname + "::" + tableName + "::" + activecode);
                    // This variant sends the print only if the socket server is already held. It
                    // does not try to fetch it again.
                    if(_soServer!=null) {
                        Log.i("Pos MainActivity", "ready to send msg to printer");
                        String printMsg = roomname + "|" + tableName + "|" + activecode;
                        theGlobalParam.sendPrintMessage("", theGlobalParam.getMainPrintid(), "code", printMsg);
                    }
                }
            }
        }


        // The room is taken from the opened table, not from roomName, so the redraw shows that
        // table's room.
        lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomname);
        if(modelclock==0){
            loadTableByRoom();
        } else {
            renovateInterfaceModel(lsTableInfoByRoom, mTableWidth, mTableHeight);
        }

        Log.i("Pos MainActivity", "Auto_enter_table:"+uiSet.getAuto_enter_table());
        // A value of 1 goes straight to ordering for the opened group. Any other value only
        // refreshes the chosen-table list.
        if(uiSet.getAuto_enter_table()==1)
        { //开台后直接进入点餐界面
            StartToSetMenu(groupId);
        } else {
            renovateChoosedTableListview();
        }
    }

    /**
     *  发送 开台连接 给mobile端
     * @param peopleNum 接待人数
     * @param activecode 激活码
     * @param uid 当前用户id
     * @param fix_cost 是否加入固定费用
     */
    public void SendOpenTableMessage2(int peopleNum,int tableId, String activecode,String uid,boolean fix_cost) {
        Log.i("Pos MainActivity", "SendOpenTableMessage2::" + uid+",lsTableInfo.size()="+lsTableInfo.size());
        if (lsTableInfo.size() == 0) {
            return;
        }

        String deviceids = tableId + "";


        if(deviceids.isEmpty()){
            return;
        }

        openTableResult otr = theDataDealHelper.OpenTable("POS",deviceids,activecode,peopleNum,uid,0,true);
        if(otr==null){
            return;
        }

        //获取订单号
        String orderId = otr.getOrderId();
        Log.i("Pos MainActivity", "orderId:"+orderId);

        if(fix_cost) {
            Log.i("Pos MainActivity", "加入固定費用");
            addFixCostOrderDetail(orderId, peopleNum);
        }

        // This assigns the parameter, which shadows the field. The field tableId keeps its earlier
        // value.
        tableId = otr.getTableId();

        int groupId = otr.getGroupid();
        Log.i("Pos MainActivity", "groupId:"+groupId);

        String roomname = theGlobalParam.getRoomNameByTableid(otr.getTableId());
        theGlobalParam.sendOpen(roomname,""+otr.getTableId(),otr.getTables(),""+peopleNum,activecode,""+otr.getGroupid(),otr.getOrderId(),uid);//并发送 开台 的socket 通知,同时传入orderId

        Printer mPrint=theGlobalParam.getMainPrinter();
        if(mPrint!=null) {
            if (activecode != null) {
                if (activecode.length() == 4) {
                    String tableName = theGlobalParam.getTableNameByTableId(tableId);
                    getResources().getString(R.string.printArea3inch);
                    String portnames = mPrint.getPrinter_ip();
                    getPortSettingsOption(portnames);
                    String type = mPrint.getPrinter_type();

                    if (type.equals("Raster")) {
                    }
                    if (type.equals("Line")) {
                    }
                    Log.i("Pos MainActivity", "=======printer code========" + roomname + "::" + tableName + "::" + activecode);
                    //最多三次重新获取 socket server
                    for(int i=0;i<3;i++) {
                        Log.i("PHPDB", "code:017,try times:" + i);
                        if(_soServer!=null){
                            break;
                        }
                        Log.i("PHPDB", "重新啟動socket server:017");
                        _soServer = theGlobalParam.getServer();
                    }
                }
            }
        }


        lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomname);
        if(modelclock==0){
            loadTableByRoom();
        } else {
            renovateInterfaceModel(lsTableInfoByRoom, mTableWidth, mTableHeight);
        }

        Log.i("Pos MainActivity", "Auto_enter_table:"+uiSet.getAuto_enter_table());
        if(uiSet.getAuto_enter_table()==1)
        { //开台后直接进入点餐界面
            StartToSetMenu(groupId);
        } else {
            renovateChoosedTableListview();
        }
    }

    /**
     *  发送 开台连接 给mobile端
     * @param peopleNum 接待人数
     * @param activecode 激活码
     * @param uid 当前用户id
     * @param fix_cost 是否加入固定费用
     */
    public void SendOpenTableMessage3(int peopleNum,int tableId, String activecode,String uid,boolean fix_cost) {
        Log.i("Pos MainActivity", "SendOpenTableMessage3::" + uid+",lsTableInfo.size()="+lsTableInfo.size());
        if (lsTableInfo.size() == 0) {
            return;
        }

        String deviceids = tableId + "";


        if(deviceids.isEmpty()){
            return;
        }

        openTableResult otr = theDataDealHelper.OpenTable("POS",deviceids,activecode,peopleNum,uid,0,true);
        if(otr==null){
            return;
        }

        //获取订单号
        String orderId = otr.getOrderId();
        Log.i("Pos MainActivity", "orderId:"+orderId);

        if(fix_cost) {
            Log.i("Pos MainActivity", "加入固定費用");
            addFixCostOrderDetail(orderId, peopleNum);
        }

        tableId = otr.getTableId();

        int groupId = otr.getGroupid();
        Log.i("Pos MainActivity", "groupId:"+groupId);

        String roomname = theGlobalParam.getRoomNameByTableid(otr.getTableId());
        JsonObject json = new JsonObject();

        json.addProperty("deviceroom",roomname);
        json.addProperty("number",peopleNum);
        dbView.queryTableById(otr.getTableId());
        theGlobalParam.sendOpen();//并发送 开台 的socket 通知
        //打印激活码
        Printer mPrint=theGlobalParam.getMainPrinter();
        if(mPrint!=null) {
            if (activecode != null) {
                if (activecode.length() == 4) {
                    String tableName = theGlobalParam.getTableNameByTableId(tableId);
                    getResources().getString(R.string.printArea3inch);
                    String portnames = mPrint.getPrinter_ip();
                    getPortSettingsOption(portnames);
                    String type = mPrint.getPrinter_type();

                    if (type.equals("Raster")) {
                    }
                    if (type.equals("Line")) {
                    }
                    Log.i("Pos MainActivity", "=======printer code========" + roomname + "::" + tableName + "::" + activecode);
                    //最多三次重新获取 socket server
                    for(int i=0;i<3;i++) {
                        Log.i("PHPDB", "code:017,try times:" + i);
                        if(_soServer!=null){
                            break;
                        }
                        Log.i("PHPDB", "重新啟動socket server:017");
                        _soServer = theGlobalParam.getServer();
                    }

                    // The print is sent only if one of the tries above produced a server.
                    if(_soServer!=null) {
                        Log.i("Pos MainActivity", "ready to send msg to printer");
                        String printMsg = roomname + "|" + tableName + "|" + activecode;
                        theGlobalParam.sendPrintMessage("", theGlobalParam.getMainPrintid(), "code", printMsg);
                    }
                }
            }
        }


        lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomname);
        if(modelclock==0){
            loadTableByRoom();
        } else {
            renovateInterfaceModel(lsTableInfoByRoom, mTableWidth, mTableHeight);
        }

        Log.i("Pos MainActivity", "Auto_enter_table:"+uiSet.getAuto_enter_table());
        if(uiSet.getAuto_enter_table()==1)
        { //开台后直接进入点餐界面
            StartToSetMenu(groupId);
        } else {
            renovateChoosedTableListview();
        }
    }

    private String getTCPPortSettings() {
        return "";
    }

    private String getBluetoothCommunicationType() {
        return "";
    }

    /**
     * Picks extra port settings from the port name prefix. TCP: and BT: are recognised, and any
     * other prefix gives "". portName must not be null.
     */
    private String getPortSettingsOption(String portName)
    {
        String result = "";
        // The name is upper-cased with Locale.US so "tcp:" also matches and the device language
        // cannot change the case mapping.
        if (portName.toUpperCase(Locale.US).startsWith("TCP:")) {
            result += getTCPPortSettings();
        }
        else if (portName.toUpperCase(Locale.US).startsWith("BT:")) {
            result += getBluetoothCommunicationType();
        }
        return result;
    }

    public void openInputPeopleNumDialog(String did){
        Log.i("Pos MainActivity","openInputPeopleNumDialog,did:"+did);
        // The dialog is kept in a field because SendOpenTableMessage later reads the chosen device
        // ids from it.
        inputPeopleNumDialog = new InputPeopleNumDialog(this, did, R.style.MyDialog);
        // The dialog can be closed only through its own controls, not by touching outside it or
        // pressing Back.
        inputPeopleNumDialog.setCanceledOnTouchOutside(false);
        inputPeopleNumDialog.setCancelable(false);
        inputPeopleNumDialog.show();
    }

    /**
     * 将状态为1的table 的状态设为0,并刷新桌台
     */
    public void ReSetTableStatus(){
        // Status 1 becomes 0 in both the room list and the full list. lsTableInfo must be non-null
        // once the room list is non-empty.
        if(lsTableInfoByRoom ==null || lsTableInfoByRoom.size()==0){
            return;
        }
        for(int i=0;i< lsTableInfoByRoom.size();i++){
            Table ti = lsTableInfoByRoom.get(i);
            int tuse = ti.getM_tablestatus();
            if(tuse==1){
                ti.setM_tablestatus(0);
            }
        }

        for(int i=0;i< lsTableInfo.size();i++){
            Table ti = lsTableInfo.get(i);
            int tuse = ti.getM_tablestatus();
            if(tuse==1){
                ti.setM_tablestatus(0);
            }
        }

        // The room list is reloaded for roomName, the room currently shown, before redrawing.
        lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomName);
        if(modelclock==0){
            loadTableByRoom();
        } else {
            renovateInterfaceModel(lsTableInfoByRoom, mTableWidth, mTableHeight);
        }

    }

    /**
     * 获取当前房间的桌子列表
     * @return
     */
    private List<HashMap<String, String>> listTable = new ArrayList<HashMap<String, String>>();
    public List<HashMap<String, String>> getTableList(){
        // The same list instance is cleared and refilled on every call. Callers that keep the
        // returned list will see it change.
        listTable.clear();

        int click_opentable = uiSet.getClick_opentable();
        Log.i("Pos MainActivity","click_opentable:"+click_opentable);

        if(lsTableInfoByRoom !=null) {
            for (Table table : lsTableInfoByRoom) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("itemDeviceId", "" + table.getM_tableid());
                map.put("itemName", table.getM_tablename());
                map.put("itemStatus", table.getM_tablestatus() + "");
                map.put("itemGroupNo", table.getM_tablegroup() + "");
                // The click_opentable setting is copied into every row so each item can read it.
                map.put("click_opentable", click_opentable+"");
                listTable.add(map);
            }
            Log.i("PHPDB","lsTableInfoByRoom is not null");
        } else {
            Log.i("PHPDB","lsTableInfoByRoom is null");
        }
        return listTable;
    }

    /**
     * 打开钱箱
     * @param portName
     * @param portSettings
     */
    public void OpenCashDrawer(String portName, String portSettings) {
        Printer mainPrinter = theGlobalParam.getMainPrinter();
        // A main printer must be configured, or getPrinter_id throws. The two parameters are not
        // read.
        theGlobalParam.sendOpenCashDrawerMessage("",mainPrinter.getPrinter_id(),1);

    }

    public void genNewTakeaway(String phone,String name,String title,String address,int takeorder){
        Date curDate = new Date(System.currentTimeMillis());
        // Every takeaway created here uses the table id in newTakeawayId. The order number is
        // built from that id and the same curDate used for the start time below.
        String orderId = theGlobalParam.getOrderNumber(newTakeawayId,curDate);

        Takeaway takeaway = new Takeaway();
        takeaway.setM_tableid(newTakeawayId);
        takeaway.setNumber(1);
        takeaway.setAddress(address);
        takeaway.setName(name);
        takeaway.setTitle(title);
        takeaway.setPhone(phone);
        takeaway.setTakeorder(takeorder);
        takeaway.setResult(0);

        takeaway.setOrderId(orderId);

        // The takeaway joins the in-memory list before any database write.
        lsTakeawayInfo.add(takeaway ) ;

        // With an empty phone no contact is saved or uploaded, but the takeaway and its payment
        // row are still created.
        if(!phone.isEmpty()) {
            Takeaway takeawayCheck = dbView.querySingleTakeawayContact(phone);
            int is_change = 0;
            // A missing contact, or one with id 0 or less, is inserted. is_change is set so the
            // new-contact record below is also created.
            if(takeawayCheck==null || takeawayCheck.getContactId()<=0){
                is_change = 1;
                //添加新的 takeaway contact
                Takeaway updateTakeaway = new Takeaway();
                updateTakeaway.setPhone(phone);
                updateTakeaway.setTitle(title);
                updateTakeaway.setName(name);
                updateTakeaway.setAddress(address);
                dbManager.addTakeawayContact2(updateTakeaway);
            } else {
                Log.i("PHPDB","ContactId:"+takeawayCheck.getContactId());
                // Stored address, name and title must be non-null, or equals throws. Any
                // difference marks the contact as changed.
                if(!(takeawayCheck.getAddress().equals(address))){
                    is_change = 1;
                }
                if(!(takeawayCheck.getName().equals(name))){
                    is_change = 1;
                }
                if(!(takeawayCheck.getTitle().equals(title))){
                    is_change = 1;
                }
                if(is_change==1) {
                    Log.i("PHPDB","is_change=1, and Update Takeaway Contact.");
                    Takeaway updateTakeaway = new Takeaway();
                    updateTakeaway.setPhone(phone);
                    updateTakeaway.setTitle(title);
                    updateTakeaway.setName(name);
                    updateTakeaway.setAddress(address);
                    dbManager.updateTakeawayContact(takeawayCheck.getContactId(), updateTakeaway);
                }
            }

            // This second record is what gets uploaded. Without one, it is created only if the
            // contact was new or changed, so an unchanged contact is not uploaded again.
            Takeaway NewTakeawayCheck = dbView.querySingleNewTakeaway(phone);
            if(NewTakeawayCheck==null || NewTakeawayCheck.getContactId()<=0){
                if(is_change==1)
                {
                    //新建联系人并上传
                    Takeaway updateTakeaway = new Takeaway();
                    // The new id is the row count plus one. For example, 7 rows give contactId 8.
                    int contactId = dbView.GetCountOfNewTakeawayContact() + 1;
                    Log.i("PHPDB","Insert New Takeaway Contact, contactId is "+contactId);
                    updateTakeaway.setContactId(contactId);
                    updateTakeaway.setPhone(phone);
                    updateTakeaway.setTitle(title);
                    updateTakeaway.setName(name);
                    updateTakeaway.setAddress(address);
                    dbManager.addNewTakeawayContact(updateTakeaway);
                    theGlobalParam.uploadOrder2(MainActivity.this,"postNewTakeawayContact");
                }
            } else {
                Log.i("PHPDB","NewTakeaway ContactId:"+NewTakeawayCheck.getContactId());
                int is_change2 = 0;
                if(!(NewTakeawayCheck.getAddress().equals(address))){
                    is_change2 = 1;
                }
                if(!(NewTakeawayCheck.getName().equals(name))){
                    is_change2 = 1;
                }
                if(!(NewTakeawayCheck.getTitle().equals(title))){
                    is_change2 = 1;
                }
                // An existing record is rewritten and uploaded only when one of its three fields
                // differs.
                if(is_change2==1)
                {
                    Log.i("PHPDB","is_change=1, and Update Takeaway Contact.");
                    Takeaway updateTakeaway = new Takeaway();
                    updateTakeaway.setPhone(phone);
                    updateTakeaway.setTitle(title);
                    updateTakeaway.setName(name);
                    updateTakeaway.setAddress(address);
                    dbManager.updateNewTakeawayContact(NewTakeawayCheck.getContactId(), updateTakeaway);
                    theGlobalParam.uploadOrder2(MainActivity.this,"postNewTakeawayContact");
                }
            }

        }


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        //调用添加到数据库中的方法
        OrderPay oPay = new OrderPay();
        oPay.setTable_id(newTakeawayId);
        oPay.setOrder_id(orderId);
        oPay.setPeople_num(1);
        oPay.setStatus(0);//刚开台的时候，出单结果为 0
        oPay.setTips(new BigDecimal(0));
        oPay.setDiscount(100);
        oPay.setStart_time(starttime);
        oPay.setOrder_datetime("");
        // The service discount comes from the company's service charge, so getMycompany must be
        // non-null.
        oPay.setServicediscount(theGlobalParam.getMycompany().getService_charge());

        // The takeaway row is written before its payment row, and the grid is redrawn only after
        // both.
        dbManager.addTakeaway(takeaway);
        dbManager.addOrderPay(oPay);
        renovateTakeawayGridView();
    }

}
