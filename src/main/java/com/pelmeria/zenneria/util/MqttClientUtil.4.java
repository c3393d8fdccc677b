package com.pelmeria.zenneria.util;

import android.util.Log;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Applies incoming order and print messages to the local database through dbManager and dbView,
 * then notifies other devices, printers and, when frontway is 2, the order screen.
 */
public class MqttClientUtil {

    private String TAG = "MqttClientUtil";

    private mqttService mService;

    private DBManager dbManager;
    private DBView dbView;
    private GlobalParam theGlobalParam;
    OrderFragmentActivity orderFragmentActivity;

    //更新菜品状态：devicecode, orderid, dishid, status, seq
    public void LabelOrder(JsonObject json) {

        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int status = json.get("status").getAsInt();
        int seq = json.get("seq").getAsInt();

        // When getOrderIdValue returns -1, no local row or table is touched, but other devices are
        // still told to refresh.
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            Log.i(TAG, "通知其他設備更新訂單數據：sendPrintOrder");
            // devicecode is parsed with Integer.parseInt, so a non-numeric value throws here.
            sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());
            return;
        }

        // num is the detail row key found from order, dish and seq. The status update is applied
        // to that row.
        int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        dbManager.updateOrderDetail_status(num, status);
        //更新台位状态
        int tableid = dbView.GetTableIdByOrder(orderid);
        // This handler sets table order status 4, while PrintOrder sets 3.
        dbManager.updateMyTableOrderStatus(tableid, 4);
        Log.i(TAG, "通知其他設備更新訂單數據：sendPrintOrder");
        sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());

        // The front activity is forwarded to only when frontway is 2 and both mService and the
        // activity are set.
        if (theGlobalParam.getFrontway() == 2 && mService != null && orderFragmentActivity != null) {
            orderFragmentActivity.clientOrder(json);
        }


    }

    //下单打印：orderid, deviceid(台位), printway, staff, 可选 device / device_id
    public void PrintOrder(JsonObject json) {


        Log.i(TAG, "PrintOrder,json:" + json);

        String opdevice = "";
        String orderId = json.get("orderid").getAsString();
        String tableId = json.get("deviceid").getAsString();
        // printway is read only so that its absence throws. The value is not used.
        json.get("printway").getAsInt();
        String staffid = json.get("staff").getAsString();


        String device = "";
        if(json.has("device")){
            device = json.get("device").getAsString();
        }

        String device_id = "";
        if(json.has("device_id")){
            device_id = json.get("device_id").getAsString();
        }
        Log.i(TAG, "device:"+device+";device_id:"+device_id);
        // With a device given, only pending lines (status 0) for that device form a new group
        // labelled "waiter". device_id is "" when absent.
        if(!device.isEmpty()){
            List<OrderDetail> mylsorderdetail = new ArrayList<>();
            List<OrderDetail> lsOrderDetails = dbView.querySelfOrderDetail(orderId);
            for(int i =0;i<lsOrderDetails.size();i++){
                OrderDetail orderDetail = lsOrderDetails.get(i);
                if(orderDetail.getStatus()==0 ){
                    if(orderDetail.getDevice().equals(device)){//处理打印指定部门Device的订单
                        mylsorderdetail.add(orderDetail);
                    }
                }

            }
            if(mylsorderdetail.size() > 0){ //处理打印指定部门Device的订单
                addOrderGroup(mylsorderdetail,orderId,"waiter",device_id);
            }
        }

        // Staff, pay status 1 and table status 3 are written before pending lines get the current
        // time in "yyyy-MM-dd HH:mm:ss" form.
        dbManager.updateOrderDetailAll_staff(staffid, orderId);
        dbManager.updateOrderPay_status(orderId, 1);
        //更新台位状态
        dbManager.updateMyTableOrderStatus(Integer.parseInt(tableId), 3);
        //更新点菜时间
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ordertime = sdf2.format(curDate);
        dbManager.updateOrderDetail_statusbystatus(orderId,ordertime);
        theGlobalParam.setIsPrint(false);
        Log.i(TAG, "通知其他設備更新訂單數據：sendPrintOrder");
        // The table id is passed where LabelOrder passes devicecode, so deviceid must parse as an
        // int.
        sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(tableId), theGlobalParam.getTheAndroidId());
        dbManager.addSystemLog(UtilHelper.GenSystemLogString("Print item", tableId + ";" + orderId + ";", opdevice, ""));
        if (theGlobalParam.getFrontway() == 2 && mService != null && orderFragmentActivity != null) {
            orderFragmentActivity.PrintOrder(json);
        }


    }
    /**
     * Returns 0 and writes nothing for an empty list. The random id is redrawn at most five times
     * while it already exists, and the last draw is used either way.
     */
    private int addOrderGroup(List<OrderDetail> mylsorderdetail,String orderId,String devcie,String device_id){
        int curGroupId = 0;

        Log.i(TAG,"addOrderGroup @ DeviceOrderService");
        if(mylsorderdetail.size() > 0) {
            curGroupId = theGlobalParam.getRandNumber();
            int tryI = 0;
            //设置orderGroupId
            while (tryI < 5 && dbView.checkOrderGroupId(curGroupId)) {
                curGroupId = theGlobalParam.getRandNumber();
                tryI++;
            }
            Log.i(TAG,"curGroupId:"+curGroupId);
            String date_time = theGlobalParam.getNowTime();
            OrderGroup orderGroup = new OrderGroup();
            orderGroup.setGroupid(curGroupId);
            orderGroup.setDate_time(date_time);
            orderGroup.setDevice(devcie);
            orderGroup.setDevice_id(device_id);
            orderGroup.setOrder_id(orderId);
            Log.i(TAG,"orderId:"+orderId);

            dbManager.addOrderGroup(orderGroup);
            // Each detail is tied to the group by orderId plus seq.
            for (OrderDetail od : mylsorderdetail) {
                dbManager.updateOrderDetail_groupid(orderId, od.getSeq(), curGroupId);
            }
        }
        return curGroupId;
    }

    //厨房单打印：printid, company, table, isquickway, staff, personnum, menu, printtype, order_code
    public void PrintKitchenMessage(JsonObject json){

        Log.i(TAG,"PrintKitchenMessage:" + json.toString());
        boolean isQuickWay = false;
        // isquickway is optional; missing or JSON null counts as false.
        if(json.has("isquickway") && !json.get("isquickway").isJsonNull()  ) isQuickWay = json.get("isquickway").getAsBoolean();
        int printid = json.get("printid").getAsInt();
        Printer p = theGlobalParam.GetPirnterById(printid);


        String order_code = "";
        if(json.has("order_code") && !json.get("order_code").isJsonNull()){
            order_code = json.get("order_code").getAsString();
            if(null == order_code) order_code = "";
        }
        Log.i(TAG,"order_code:" + order_code);

        int printtype = -1;
        // printtype is -1 when the message omits it.
        if(json.has("printtype") )   printtype = json.get("printtype").getAsInt();
        Log.i(TAG,"printtype:" + printtype);


        String tablename = json.get("table").getAsString();
        // With no order_code, a table name that splits into exactly two parts on "-" supplies it.
        // For example, "A12 - 5" gives "A12". Names with no dash or several dashes leave it empty.
        if (order_code.isEmpty() && tablename != null && !tablename.isEmpty()) {
            String[] tableNameArr = tablename.split("-");
            Log.i(TAG,"tableNameArr.length:" + tableNameArr.length);
            if (tableNameArr.length == 2) {
                order_code = tableNameArr[0].trim();
            }
            Log.i(TAG,"get order code:" + order_code);
        }
        // Quick-way orders take the next counter value from settings, padded to three digits: 7
        // becomes "007", 42 becomes "042", 123 stays "123". That value replaces the table name,
        // and the counter is saved only after this.
        if (isQuickWay) {
            int foodcode = DataUtil.getSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode");
            foodcode += 1;
            Log.i(TAG,"new foodcode:" + foodcode + ";old foodcode:" + DataUtil.getSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode"));
            String foodcode_str = "";
            if (foodcode < 10) {
                foodcode_str = "00" + foodcode;
            } else if (foodcode < 100) {
                foodcode_str = "0" + foodcode;
            } else {
                foodcode_str = "" + foodcode;
            }
            theGlobalParam.setFoodcode(foodcode_str);
            tablename = foodcode_str;
            Log.i(TAG,"new table name is :" + tablename);
            DataUtil.setSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode", foodcode);
        }
        String menuStr = getJsonString(json, "menu");
        JsonArray menu = parseJsonArray(menuStr);

        JsonArray newMenu = new JsonArray();

        Log.i(TAG,"menu:" + menu.toString());
        //检查处理多种选项打印的处理
        if(menu != null && menu.size() > 0){
            Iterator<JsonElement> iter = menu.iterator();
            while(iter.hasNext()){
                JsonObject menuObj = (JsonObject) iter.next();
                Log.i(TAG,"menuObj:" + menuObj.toString());
                // Additions are converted to print text in place before any branching, so the
                // multi-print copies and newMenu both carry the converted text.
                String addtions = menuObj.get("addtions").getAsString();
                addtions = theGlobalParam.getAddtionPrintContent(addtions);
                menuObj.addProperty("addtions",addtions);
                Log.i(TAG,"menuObj addtions:" + addtions);
                // Lines without a positive dish_id go to the main printer unchanged.
                if(!menuObj.has("dish_id")){  //处理兼容的数据处理
                    newMenu.add(menuObj);
                    continue;
                }
                int dish_id = menuObj.get("dish_id").getAsInt();
                Log.i(TAG,"dish_id:" + dish_id);
                if(dish_id <= 0) {//处理兼容的数据处理
                    newMenu.add(menuObj);
                    continue;
                }

                Dish dish = dbView.getDishById(theGlobalParam.getSystemLanguage(), dish_id);

                // A dish_id that no longer resolves to a dish is dropped from every printer.
                if(dish == null) continue;
                Log.i(TAG, "检查是否有多种选项打印:"+dish.getIs_multprint());

                // For multi-print dishes, each object in multprint_item becomes its own line with
                // title set to item_name, grouped by printer_id (0 when absent). Each printer gets
                // one send, and the dish is not added to newMenu, so the main printer never gets
                // it.
                if(dish.getIs_multprint() ==  1 ){ //多种打印处理
                    Log.i(TAG,"Is_multprint:" + dish.getIs_multprint() + ";multprint_type:" + dish.getMultprint_type() + ";multprint_item:" + dish.getMultprint_item());
                    int multprint_type = dish.getMultprint_type();
                    String multprint_item = dish.getMultprint_item();
                    // An empty multprint_item falls back to the main printer.
                    if(null == multprint_item || multprint_item.isEmpty()) { //兜底处理
                        newMenu.add(menuObj);
                        continue;
                    }

                    JsonParser jsonParser = new JsonParser();
                    JsonElement element = jsonParser.parse(multprint_item).getAsJsonArray();

                    List<Integer> printerIds = new ArrayList<>();
                    Map<Integer,JsonArray> jarrMultprintList = new HashMap<>();
                    if(null != element){  //按打印机分组菜品项目
                        JsonArray multprint_item_arr = element.getAsJsonArray();

                        Log.i(TAG,"multprint_item_arr size:" + multprint_item_arr.size());

                        Iterator<JsonElement> iter2 = multprint_item_arr.iterator();
                        while(iter2.hasNext()){
                            JsonObject jsonObject = (JsonObject) iter2.next();
                            if(null == jsonObject || jsonObject.isJsonNull()) continue;
                                JsonObject tmpobj3 =  new JsonObject();
                                tmpobj3.addProperty("addtions",menuObj.get("addtions").getAsString());
                                tmpobj3.addProperty("chase",menuObj.get("chase").getAsString());
                                tmpobj3.addProperty("memo",menuObj.get("memo").getAsString());
                                tmpobj3.addProperty("number",menuObj.get("number").getAsString());
                                tmpobj3.addProperty("dish_name",menuObj.get("dish_name").getAsString());
                                tmpobj3.addProperty("price",menuObj.get("price").getAsString());

                                String item_name = "";
                                if(jsonObject.has("item_name"))item_name =jsonObject.get("item_name").getAsString();
                                int printer_id = 0;
                                if(jsonObject.has("printer_id"))printer_id = jsonObject.get("printer_id").getAsInt();
                                if(!printerIds.contains(printer_id)) printerIds.add(printer_id);
                                if(tmpobj3.has("title")) {
                                    Log.i(TAG,"tmpobj2 title:" + tmpobj3.get("title").getAsString());
                                    tmpobj3.remove("title");
                                }
                                tmpobj3.addProperty("title",item_name );

                                Log.i(TAG,"item_name:"+item_name+ ";" + tmpobj3.get("title").getAsString() + ";printer_id:" + printer_id);
                                JsonArray tmpJsonArray = null;
                                if(null == (tmpJsonArray = jarrMultprintList.get(printer_id))){
                                    tmpJsonArray = new JsonArray();
                                }
                                tmpJsonArray.add(tmpobj3);
                                jarrMultprintList.put(printer_id,tmpJsonArray);
                            }

                        Log.i(TAG,"jarrMultprintList:" + jarrMultprintList.size());
                        Iterator<Map.Entry<Integer,JsonArray>> iterator = jarrMultprintList.entrySet().iterator();
                        String ptypestr = "order";//默认按订单打印
                        int takeorder = 0;
                        while(iterator.hasNext()){
                            Map.Entry<Integer,JsonArray> entry = iterator.next();
                            int printer_id = entry.getKey();
                            JsonArray tmpJsonArray = entry.getValue();
                            int print_type = 1;
                            // multprint_type 1 sends print_type 0; any other value sends 1. The
                            // quick-way flag comes from the global setting, not from this message.
                            if(multprint_type== 1 ) print_type = 0;
                            Log.i(TAG,"printer_id:" + printer_id + ";print_type:" + print_type + ";tmpJsonArray:" + tmpJsonArray.toString());
                            theGlobalParam.sendPrintKitchenMessage("",printer_id,ptypestr,
                                    json.get("company").getAsString(),theGlobalParam.isIsquickway()  //要取全局的（前台）
                                    ,tablename,json.get("staff").getAsString(),json.get("personnum").getAsInt(),
                                    tmpJsonArray,takeorder,order_code,print_type);
                        }
                    }else{
                        newMenu.add(menuObj);
                    }
                }else{
                    newMenu.add(menuObj);
                }
            }
            Log.i(TAG,"newMenu size:" + newMenu.size());
            // The main send happens only when newMenu has lines and the printer is in mode 1.
            // Otherwise it is only logged.
            if(newMenu.size() > 0 ){
                Log.i(TAG,"ready send to printer.");
                //发送打印
                if (p != null && p.getMode() == 1) {
                    Log.i(TAG,"ready send to printer2.");
                    theGlobalParam.sendPrintKitchenMessage(json.get("deviceId").getAsString(),json.get("printid").getAsInt(),json.get("printway").getAsString(),
                            json.get("company").getAsString()
                            ,isQuickWay,tablename,json.get("staff").getAsString(),json.get("personnum").getAsInt(),
                            newMenu,0,order_code,printtype);
                }else{
                    Log.i(TAG,"use sendPrintKitchenMessage method.");
                }
            }
        }
    }

    public void PrintMessage(JsonObject json){

        Log.i(TAG,"PrintMessage:" + json.toString());
        int printid = json.get("printid").getAsInt();
        Printer p = theGlobalParam.GetPirnterById(printid);
        // Printers in mode 1 go through the global sender. All others go to the local
        // sendPrintMessage, which only logs.
        if (p != null && p.getMode() == 1) {
            theGlobalParam.sendPrintMessage(json.get("deviceId").getAsString(),json.get("printid").getAsInt(),json.get("printway").getAsString(),
                    json.get("printmsg").getAsString());
        }else{
            sendPrintMessage(json.get("deviceId").getAsString(),json.get("printid").getAsInt(),json.get("printway").getAsString(),
                    json.get("printmsg").getAsString());
        }
    }

    public void sendPrintMessage(String deviceid, int pid, String way, String content){
        Log.i(TAG,"sendPrintMessage" + pid);
        Log.i(TAG,"sendPrintMessage" + pid);
    }

    /**
     * A groupid of -1 is resolved by groupOrder as a 1-based position in the group list:
     * groupOrder 2 picks the second group. If no group matches, it stays -1 and every line prints.
     */
    public void printOrderGroup(JsonObject json){
        Log.i(TAG,"printOrderGroup");
        String orderId = json.get("orderId").getAsString();
        String tableName = json.get("tableName").getAsString();
        int groupid = json.get("groupid").getAsInt();
        int groupOrder = json.get("groupOrder").getAsInt();
        if(groupid == -1){
            List<OrderGroup> lsOrderGroup =  dbView.getOrderGroupList(orderId);
            if(lsOrderGroup != null) {
                int index = 1;
                for(OrderGroup orderGroup:lsOrderGroup){
                    Log.i(TAG,"device:"+orderGroup.getDevice()+";index:" + index + ";groupOrder:"+groupOrder);
                    if(index == groupOrder) {
                        groupid = orderGroup.getGroupid();
                        break;
                    }

                    index++;
                }
            }
        }
        Log.i(TAG,"groupid:"+groupid);

        List<OrderDetail> orderDetail = dbView.querySelfOrderDetailCombo(orderId);
        JsonArray jarr = new JsonArray();
        if(null != orderDetail) {
            //组装数据
            for(OrderDetail orderdetail:orderDetail){
                Log.i(TAG,"orderdetail ordergroup:"+orderdetail.getOrdergroup() + ";groupid:"+groupid);
                // The filter applies only to a positive groupid. Zero or -1 keeps all lines.
                if( orderdetail.getOrdergroup() != groupid && groupid > 0) continue;// 只打印该分组的记录
                JsonObject tmpobj = new JsonObject();

                    String chasetip = "";

                    tmpobj.addProperty("chase", chasetip);

                    String addtions = "" + orderdetail.getDish_additons();
                    // String concatenation turns missing additions into "null", which is treated
                    // as empty.
                    if (addtions.equals("") | ("" + orderdetail.getDish_additons()).equals("null"))
                        addtions = "";
                    else{
                        addtions = theGlobalParam.getAddtionPrintContent(orderdetail.getDish_additons());
                        Log.i(TAG,"addtions:"+addtions);
                    }

                    tmpobj.addProperty("addtions", addtions);

                    String dishmemo = "";


                    tmpobj.addProperty("memo", dishmemo);
                    tmpobj.addProperty("price", orderdetail.getPrice());
                    String dishTitle = orderdetail.getDish_name();
                    // Combo lines are indented with "-  " and show additions in parentheses, for
                    // example "-  Rice(large)". A total is given only when the price is above
                    // zero.
                    if(orderdetail.getIs_combo() == 1){
                        dishTitle = "-  "+dishTitle;
                        if(!orderdetail.getDish_additons().isEmpty()) dishTitle += "(" + orderdetail.getDish_additons() + ")";
                        tmpobj.addProperty("addtions", "");
                        if(orderdetail.getPrice().compareTo(BigDecimal.ZERO)>0) tmpobj.addProperty("total",""+orderdetail.getPrice());
                        else tmpobj.addProperty("total","");
                    }
                    tmpobj.addProperty("number", orderdetail.getNumber());
                    tmpobj.addProperty("title", dishTitle);
                    jarr.add(tmpobj);


            }
        }
        String print_time = "";

        // Without a matching group, the order start time is used and groupOrder drops to 0.
        OrderGroup orderGroup = dbView.getOrderGroup(orderId, groupid);
        if(orderGroup != null){
            print_time =  orderGroup.getDate_time();
        }else{
            OrderPay orderPay = dbView.querySingleOrderPay(orderId);
            print_time =  orderPay.getStart_time();
            groupOrder = 0;
        }
        int pid = theGlobalParam.getMainPrintid();
        String staffname = "";
        JsonObject jo = new JsonObject();
        jo.addProperty("orderid",orderId);
        jo.addProperty("print_barcode",theGlobalParam.getUiSet().getPrint_Barcode());
        // This path always sends printway 0 and an empty staff name.
        jo.addProperty("printway",0);
        theGlobalParam.sendPrintOrderGroup(theGlobalParam.getTheAndroidId(),pid,
                tableName, staffname, jarr,groupOrder,print_time,jo);



    }


    //更新台位主名称及关联表
    public void UpdateAndRelateTable(JsonObject json){
        Log.i(TAG, "UpdateAndRelateTable:"+json.toString());
        int tableId = json.get("tableId").getAsInt();
        int selectedTableId = json.get("selectedTableId").getAsInt();
        String newTableName = json.get("newTableName").getAsString();
        // orderId may be JSON null, but the key must exist. With no order, only the table record
        // is renamed.
        String orderId = "";   //可能并订单无的情况
        if(!json.get("orderId").isJsonNull()) orderId = json.get("orderId").getAsString();
        dbManager.updateMyTablenameAndRelate(tableId, newTableName, selectedTableId);//更新自己的台位表
        //更新order表
        if(orderId !=null && !orderId.isEmpty()) dbManager.updateOrderPay_tablename(orderId, newTableName);
        Log.i(TAG,"通知前台更新台位");
        if (theGlobalParam.getFrontway() == 2) {
            if (mService != null) {
                if (orderFragmentActivity != null) {
                    orderFragmentActivity.changeTable(json);
                }
            }

        }
    }
    //调整数量
    public void ModifyOrder(JsonObject json){
        Log.i(TAG, "ModifyOrder:"+json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int num = 0 ;
        int dishNumber = json.get("dishNumber").getAsInt();
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        int seq = json.get("seq").getAsInt();
        num = dbView.querySingleOrderDetailBySeq(orderid,dishid,seq);
        // For an order id that returns -1, the change is only forwarded, with 1 in place of the
        // message's num, and nothing is written locally.
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            sendModifyOrder(devicecode, 1,orderid, dishid , totalprice , dishNumber ,seq);
            return;
        }
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        // The old quantity is read before the update so the front gets both the old and the new
        // number.
        int oldnumber = (od == null)? 0:od.getNumber();
            OrderPay op = dbView.querySingleOrderPay(orderid);
        int tableid = op.getTable_id();
        Table tbl = theGlobalParam.getTableByTableid(tableid);
            // The quantity and price are saved before other devices and the front are notified.
            dbManager.updateOrderDetail_dishnum(num, totalprice, dishNumber);
        sendModifyOrder(devicecode, json.get("num").getAsInt(),orderid, dishid , totalprice , dishNumber  ,seq);


        JsonObject tmpjson = new JsonObject();
        tmpjson.addProperty("status",od.getStatus());
        tmpjson.addProperty("oldnumber",oldnumber);
        tmpjson.addProperty("number",dishNumber);
        tmpjson.addProperty("printid",od.getDish_printid());
        tmpjson.addProperty("dishname",od.getDish_name());
        tmpjson.addProperty("room",tbl.getM_tableroom());
        tmpjson.addProperty("table",tbl.getM_tablename());
        tmpjson.addProperty("tableId",tableid);
        //通知前台服务
        if (theGlobalParam.getFrontway() == 2) {
            if (mService != null) {
                if (orderFragmentActivity != null) {
                    orderFragmentActivity.clientOrderChange(tmpjson);
                }
            }
        }

    }


}
