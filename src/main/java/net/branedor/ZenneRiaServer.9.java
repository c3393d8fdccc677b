package net.branedor;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.openTableResult;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Room;
import com.zenneria.model.Table;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import net.branedor.serverclients.TCPClient;
import net.branedor.serverextensions.TCPExtension;

public class ZenneRiaServer extends TCPExtension {

    private GlobalParam theGlobalParam;
    private DataDealHelper theDataDealHelper;
    private DBView dbView;
    private DBManager dbManager;

    /**
     * process mobile client modify addition order
     * @param client incoming connection
     * @param json incoming data
     */
    public void ModifyAdditionOrderMobile(TCPClient client, JsonObject json) {

        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();
        Log.i("ZenneRiaServer", "ModifyAdditionOrderMobile");
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        String subinfo = json.get("subinfo").getAsString();
        String subinfoids = json.get("subinfoids").getAsString();
        String memo = json.get("memo").getAsString();
        BigDecimal additionprice = json.get("additionprice").getAsBigDecimal();
        BigDecimal extraprice = json.get("extraprice").getAsBigDecimal();
        String chasetip = json.get("chasetip").getAsString();

        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            this.sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice, subinfo, subinfoids, additionprice, extraprice, memo, json.get("seq").getAsInt(), chasetip);

            return;
        }

        int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        OrderDetail orderDetail = this.dbView.querySingleOrderDetailByNum(num);

        String oldAddtion = orderDetail.getDish_additons();
        Log.i("PHPDB", "oldAddtion:" + oldAddtion + ";newaddition:" + subinfo);
        String tempArr[] = subinfo.split(",");
        String tempIdsArr[] = subinfoids.split(",");
        String tempPrintArr[] = subinfo.split(",");
        String oldAddArr[] = oldAddtion.split(",");

        String addtions = "";
        String addtionsIds = "";
        int getI = 0;
        for (int i = 0; i < tempArr.length; i++) {
            String key = tempArr[i];// 附加資訊

            if (!theGlobalParam.checkInArray(oldAddArr, key)) {
                if (getI > 0) {
                    addtions += ", ";
                    addtionsIds += ", ";
                }

                addtions += tempPrintArr[i];
                addtionsIds += tempIdsArr[i];

                getI++;
            }
        }

        json.addProperty("addtions", "" + addtions);
        json.addProperty("addtionsIds", "" + addtionsIds);
        Log.i("PHPDB", "addtions:" + addtions + ";addtionsIds:" + addtionsIds);

        this.dbManager.updateOrderDetail_appendix(num, totalprice, subinfo, subinfoids, additionprice, extraprice,
                memo);

        this.sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice, subinfo, subinfoids, additionprice,
                extraprice, memo, json.get("seq").getAsInt(), chasetip);

        this.dispatchEvent(ZenneRiaEvent.onChangeAdditionMobile, json);
    }

    /**
     * Appends additions sent by a mobile client to an existing order detail.
     * @param client incoming connection
     * @param json incoming data
     */
    public void AppendAdditionOrder(TCPClient client, JsonObject json) {

        Log.i("ZenneRiaServer", "AppendAdditionOrder json:" + json);

        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();
        Log.i("ZenneRiaServer", "AppendAdditionOrder");
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        String subinfo = json.get("subinfo").getAsString();
        String subinfoids = json.get("subinfoids").getAsString();
        String memo = json.get("memo").getAsString();
        BigDecimal additionprice = json.get("additionprice").getAsBigDecimal();
        BigDecimal extraprice = json.get("extraprice").getAsBigDecimal();
        String chasetip = "";
        Log.i("PHPDB", "subinfo:" + subinfo);
        BigDecimal dish_price = new BigDecimal(0);

        if (json.has("dish_price"))
            dish_price = json.get("dish_price").getAsBigDecimal();
        Log.i("ZenneRiaServer", "dish_price:" + dish_price);
        BigDecimal dishTotalPrice = totalprice.subtract(additionprice).subtract(extraprice);

        if (!subinfo.isEmpty()) {
            int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
            Log.i("PHPDB", "num2432:" + num);

            if (num > 0) {
                OrderDetail orderDetail = this.dbView.querySingleOrderDetailByNum(num);

                if (orderDetail != null && !orderDetail.getDish_additons().isEmpty()) {
                    Log.i("PHPDB", "orderDetail:" + orderDetail.toString());
                    Log.i("PHPDB", "subinfo2:" + orderDetail.getDish_additons());
                    extraprice = orderDetail.getExtra_price().add(extraprice);
                    subinfo = orderDetail.getDish_additons() + ", " + subinfo;
                    subinfoids = orderDetail.getDish_addtionids() + ", " + subinfoids;
                    memo = orderDetail.getDish_memo() + memo;

                    if (dish_price.compareTo(new BigDecimal(0)) == 0) {
                        dish_price = orderDetail.getDish_price();
                        Log.i("ZenneRiaServer", "dish_price2:" + dish_price);
                    }
                }
                Log.i("PHPDB", "subinfo3:" + subinfo);
                Log.i("PHPDB", "重新计算附加资讯的值");

                this.dbManager.updateOrderDetail_appendix2(num, totalprice, subinfo, subinfoids, additionprice,
                        extraprice, memo, dish_price);
            }

            this.sendModifyAdditionOrder(devicecode, orderid, dishid, dishTotalPrice, subinfo, subinfoids, additionprice,
                    extraprice, memo, json.get("seq").getAsInt(), chasetip);

            if (theGlobalParam.getOrderIdValue(orderid) > -1)
                this.dispatchEvent(ZenneRiaEvent.onAppendAddition, json);
        }
    }

    /**
     * 修改订单
     * @param client incoming connection
     * @param json incoming data
     */
    public void ModifyOrder(TCPClient client, JsonObject json) {

        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int dishNumber = json.get("dishNumber").getAsInt();
        Log.i("ZenneRiaServer", "ModifyOrder");
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        int seq = json.get("seq").getAsInt();

        int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        Log.i("ZenneRiaServer", "ModifyOrder::" + num + "," + totalprice);

        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            this.sendModifyOrder(devicecode, 1, orderid, dishid, totalprice, dishNumber, seq);
            return;
        }
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        int oldnumber = od == null ? 0 : od.getNumber();
        OrderPay op = dbView.querySingleOrderPay(orderid);
        int tableid = op.getTable_id();
        Table tbl = theGlobalParam.getTableByTableid(tableid);

        this.dbManager.updateOrderDetail_dishnum(num, totalprice, dishNumber);

        this.sendModifyOrder(devicecode, json.get("num").getAsInt(), orderid, dishid, totalprice, dishNumber, seq);

        //remind waiter to process modify order
        JsonObject tmpjson = new JsonObject();
        tmpjson.addProperty("status", od.getStatus());
        tmpjson.addProperty("oldnumber", oldnumber);
        tmpjson.addProperty("number", dishNumber);
        tmpjson.addProperty("printid", od.getDish_printid());
        tmpjson.addProperty("dishname", od.getDish_name());
        tmpjson.addProperty("room", tbl.getM_tableroom());
        tmpjson.addProperty("table", tbl.getM_tablename());
        tmpjson.addProperty("tableId", tableid);
        this.dispatchEvent(ZenneRiaEvent.onChangeOrder, tmpjson);

    }

    /**
     * remove a detail from order
     *
     * @param client incoming connection
     * @param json incoming data
     */
    public void DeleteOrder(TCPClient client, JsonObject json) {

        Log.i("ZenneRiaServer", "DeleteOrder json:" + json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();
        String staff_name = "";

        if (json.has("staff_name"))
            staff_name = json.get("staff_name").getAsString();
        Log.i("ZenneRiaServer", "staff_name:" + staff_name);

        String reason = "";

        if (json.has("reason"))
            reason = json.get("reason").getAsString();
        Log.i("ZenneRiaServer", "reason:" + reason);

        int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);

        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            this.sendDeleteOrder(devicecode, 1, orderid, dishid, seq);
            return;
        }
        Log.i("=====DeleteOrder=====", devicecode + ",num=" + num + ",orderid=" + orderid + ",dishid=" + dishid);
        Log.i("PHPDB", "DELETE DISH");
        OrderPay op = this.dbView.querySingleOrderPay(orderid);
        int tableid = op.getTable_id();
        Table tbl = theGlobalParam.getTableByTableid(tableid);

        Log.i("PHPDB", "IM HERE 1");
        OrderDetail od = this.dbView.querySingleOrderDetailByNum(num);
        Log.i("ZenneRiaServer", "order detail status:" + od.getStatus());
        if (od.getStatus() == 0) {
            Log.i("ZenneRiaServer", "delete detail");
            dbManager.deleteOrderDetail(num);
        } else {
            Log.i("ZenneRiaServer", "update detail status to 355");
            this.dbManager.updateOrderDetail_reasonAndStatus(num, 355, reason);
        }

        this.sendDeleteOrder(devicecode, json.get("num").getAsInt(), orderid, dishid, seq);

        //remind waiter to process remove order
        JsonObject tmpjson = new JsonObject();
        tmpjson.addProperty("status", od.getStatus());
        tmpjson.addProperty("oldnumber", od.getNumber());
        tmpjson.addProperty("number", 0);
        tmpjson.addProperty("printid", od.getDish_printid());
        tmpjson.addProperty("dishname", od.getDish_name());
        tmpjson.addProperty("room", tbl.getM_tableroom());
        tmpjson.addProperty("table", tbl.getM_tablename());
        tmpjson.addProperty("tableId", tableid);
        Log.i("PHPDB", "IM HERE 4");
        this.dispatchEvent(ZenneRiaEvent.onChangeOrder, tmpjson);
    }

    /**
     * retreat a detail from order
     *
     * @param client incoming connection
     * @param json incoming data
     */
    public void RetreatOrder(TCPClient client, JsonObject json) {
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        String reason = json.get("reason").getAsString();
        int seq = json.get("seq").getAsInt();
        String staff_name = "";
        if (json.has("staff_name"))
            staff_name = json.get("staff_name").getAsString();
        Log.i("ZenneRiaServer", "staff_name:" + staff_name);

        if (this.theGlobalParam.getOrderIdValue(orderid) == -1) {
            this.sendRetreatOrder(devicecode, 1, orderid, dishid, reason, seq);
            return;
        }
        int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);

        OrderDetail orderdetail = dbView.querySingleOrderDetailByNum(num);
        OrderPay orderPay = this.dbView.querySingleOrderPay(orderid);

        if (orderdetail != null && orderPay != null) {
            int pid = orderdetail.getDish_printid();
            String tablename = orderPay.getTable_name();

            if (tablename == null || tablename.isEmpty()) {
                tablename = this.dbView.getTableNameById(orderPay.getTable_id());
            }

            if (tablename == null) {
                tablename = "";
            }
            Log.i("ZenneRiaServer", "tablename:" + tablename);

            JsonArray ja = new JsonArray();
            JsonObject tmpobj = new JsonObject();
            tmpobj.addProperty("addtions", "");
            String memo = "(" + GlobalParam.getContext().getResources().getString(R.string.canclebillStr) + ")";
            tmpobj.addProperty("memo", memo);
            String chase = "";
            if (reason != null)
                chase = reason;

            tmpobj.addProperty("chase", chase);
            tmpobj.addProperty("number", orderdetail.getNumber());
            Dish dish = this.dbView.getDishById(theGlobalParam.getCurlanguage(), orderdetail.getDish_id());

            String print_title = "";
            if (dish.getPrint_name() != null && !dish.getPrint_name().isEmpty())
                print_title = dish.getPrint_name();
            else if (dish.getDish_name() != null && !dish.getDish_name().isEmpty())
                print_title = dish.getDish_name();
            else if (orderdetail.getDish_name() != null && !orderdetail.getDish_name().isEmpty())
                print_title = orderdetail.getDish_name();
            Log.i("ZenneRiaServer", "print_title:" + print_title + ";" + orderdetail.getDish_name());
            tmpobj.addProperty("title", print_title);
            tmpobj.addProperty("price", "" + orderdetail.getPrice());
            Log.i("ZenneRiaServer", "tmpobj:" + tmpobj.toString());
            ja.add(tmpobj);

            if (theGlobalParam.getUiSet().getPrint_dishname() == 1) {
                Log.i("ZenneRiaServer", "print dish name");
                tmpobj.addProperty("dish_name", dish.getDish_name());
            }
            this.theGlobalParam.sendPrintKitchenMessage("", pid, "order", "", false, tablename, staff_name, 1, ja, 0,
                    "");
        }
        if (!staff_name.isEmpty())
            this.dbManager.updateOrderDetail_staff(num, staff_name);

        this.dbManager.updateOrderDetail_reasonAndStatus(num, 355, reason);

        this.sendRetreatOrder(devicecode, json.get("num").getAsInt(), orderid, dishid, reason, seq);
        this.dispatchEvent(ZenneRiaEvent.onClientOrder, json);
    }

    /**
     * Label a wait detail as processed
     *
     * @param client incoming connection
     * @param json incoming data
     */
    public void LabelOrder(TCPClient client, JsonObject json) {
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int status = json.get("status").getAsInt();
        int seq = json.get("seq").getAsInt();

        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            this.sendLabelOrder(devicecode, 1, orderid, dishid, status, seq);
            return;
        }
        int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        this.dbManager.updateOrderDetail_status(num, status);
        int tableid = this.dbView.GetTableIdByOrder(orderid);
        this.dbManager.updateMyTableOrderStatus(tableid, 4);
        this.sendLabelOrder(devicecode, json.get("num").getAsInt(), orderid, dishid, status, seq);

        // notify listeners of the order change
        this.dispatchEvent(ZenneRiaEvent.onClientOrder, json);

    }

    /**
     * prepare a table for payment
     *
     * @param client incoming socket data
     * @param json incoming data
     */
    public void readyTransaction(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "readyTransaction::" + json.toString());
        int tableId = json.get("tableId").getAsInt();
        String orderId = json.get("orderId").getAsString();
        BigDecimal lastprice = json.get("lastprice").getAsBigDecimal();

        this.sendReadyTransaction(tableId, orderId, lastprice, client.getIpAddress());
    }

    /**
     * allocate a table for device
     *
     * @param client incoming socket data
     * @param json incoming data
     */
    public void readyOpenTable(TCPClient client, JsonObject json) {
        String androidId = json.get("devicecode").getAsString();
        String tableids = json.get("tableids").getAsString();
        int way = Integer.parseInt(json.get("way").getAsString());

        String idsArr[] = tableids.split(",");
        Log.i("ZenneRiaServer", tableids + ",," + idsArr.length);
        List<Integer> allowList = null;
        if (way == 1) {
            allowList = this.theGlobalParam.getLsAllowTables();
            this.theGlobalParam.showLsAllowTables();

            //
            // check if all tables are available
            //
            for (String temp : idsArr) {
                boolean isallow = false;

                for (Integer integer : allowList) {
                    if (Integer.parseInt(temp) == integer) {
                        isallow = true;
                        break;
                    }
                }

                if (!isallow) {
                    this.sendCanOpen(androidId, "", 0);
                    return;
                }
            }
        }
        Log.i("ZenneRiaServer", "readyOpenTable 1");
        List<Integer> ls = new ArrayList<Integer>();

        for (String temp : idsArr) {
            Integer tid = Integer.parseInt(temp);
            ls.add(tid);

            if (way == 1)
                this.theGlobalParam.removeAllowTable(tid);
            else
                this.theGlobalParam.appendAllowTable(tid);
        }

        Log.i("ZenneRiaServer", "readyOpenTable 2");
        if (way == 1)
            this.theGlobalParam.AppendDict(androidId, ls);
        else
            this.theGlobalParam.RemoveDictTableIds(androidId, ls);

        if (way == 1)
            this.sendCanOpen(androidId, tableids, 1);
    }

    /**
     * open a table
     *
     * @param client
     *            incoming connection
     * @param json
     *            the incoming data
     */
    public void openTable(TCPClient client, JsonObject json) {
        Log.i("PHPDB", "openTable:" + json.toString());
        String opdeviceid = json.get("deviceid").getAsString();
        String activecode = json.get("code").getAsString();
        int curgroupid = this.theGlobalParam.getCurGroupId();
        int peopleNum = json.get("number").getAsInt();
        String staffid = json.get("uid").getAsString();
        String deviceids = json.get("deviceids").getAsString();

        if (json.has("androidId")) {
            json.get("androidId").getAsString();
        }

        boolean fix_cost = false;

        if (json.has("fix_cost")) {

            if (json.get("fix_cost").getAsInt() == 1) {
                fix_cost = true;
            }
        }
        Log.i("ZenneRiaServer", "fix_cost:" + fix_cost);

        int is_order_code = 0;
        if (json.has("is_order_code")) {
            is_order_code = json.get("is_order_code").getAsInt();
        }
        Log.i("ZenneRiaServer", "is_order_code:" + is_order_code);

        String tableName = "";
        if (json.has("tableName")) {
            tableName = json.get("tableName").getAsString();
        }
        int is_append = 0;
        if(json.has("is_append")){
            is_append = json.get("is_append").getAsInt();
        }
        if (is_append == 1 || is_order_code == 1){
            Log.i("ZenneRiaServer", "tableName:" + tableName);

            int tableId = dbView.getMaxTableId() + 1;
            String roomName = "";
            int roomId = 0;
            List<Room> lsRoom = dbView.queryRoom();
            int ordering = dbView.getMaxTableOrdering() + 1;

            for(Room room : lsRoom){
                roomName = room.getRoom_name();
                roomId = room.getRoom_id();
                break;
            }
            Log.i("ZenneRiaServer", "tableId:" + tableId + ";tableName:" + tableName + ";roomName:" + roomName + ";roomId:" + roomId + ";ordering:" + ordering);
            List<Table> tableList = new ArrayList<Table>();
            Table thetable = new Table();
            thetable.setM_tableid(tableId);
            thetable.setM_tablename(tableName);
            thetable.setM_tableroom(roomName);
            thetable.setM_roomid(roomId);
            thetable.setOrdering(ordering);
            thetable.setIs_append(1);
            thetable.setRelate_tableid(0);
            tableList.add(thetable);

            dbManager.addMyTable(tableList);
            theGlobalParam.setLsTableInfo(dbView.queryTable());

            opdeviceid = ""+tableId;
            deviceids = tableId + ",";
        }


        List<Table> lsTableInfo = this.theGlobalParam.getLsTableInfo();
        Log.i("PHPDB", "lsTableInfo size:" + lsTableInfo.size());
        if (lsTableInfo == null || lsTableInfo.size() == 0) {
            return;
        }

        boolean is_print_ordercode = false;

        if (is_order_code == 1) {
            is_print_ordercode = true;
        }

        openTableResult otr = this.theDataDealHelper.OpenTable(opdeviceid, deviceids, activecode, peopleNum, staffid, 0,
                is_print_ordercode);
        Log.i("PHPDB", "deviceids:" + deviceids);

        if (otr == null || otr.getOrderId() == null || otr.getOrderId().isEmpty()) {
            // if fail to open table,allow the table
            String idsArr[] = deviceids.split(",");

            for (int i = 0; i < idsArr.length; i++) {
                this.theGlobalParam.appendAllowTable(Integer.parseInt(idsArr[i]));
            }

            this.sendOpenFailed(json);
            return;
        }
        Log.i("ZenneRiaServer", "OrderId:" + otr.getOrderId());

        if(is_append == 1){
            Table curTable = dbView.queryTableById(otr.getTableId());
            Log.i("ZenneRiaServer", "curTable:" + otr.getTableId());
            this.sendOpen2(json, "" + curgroupid, activecode, otr.getOrderId(), staffid, is_append, curTable, 1);
        }else{
            this.sendOpen(json, "" + curgroupid, activecode, otr.getOrderId(), staffid, 1);
        }

        if (fix_cost) {

            Log.i("ZenneRiaServer", "加入固定費用");
            this.addFixCostOrderDetail(otr.getOrderId(), peopleNum);
        }

        Log.i("ZenneRiaServer", "opentable::" + curgroupid + ",," + this.theGlobalParam.getCurGroupId());
        this.dispatchEvent(ZenneRiaEvent.onOpenTable, json);
    }

}
