package com.pelmeria.zenneria.util;
import android.util.Log;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.nano.httpdService;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WaiterHttpUtil {
	private static String TAG = "WaiterHttpUtil";

	private GlobalParam theGlobalParam;
    private DBView dbView;
    private DBManager dbManager;
    private httpdService hService;

    OrderFragmentActivity orderFragmentActivity;

    /**
     * 服务端通知前台打印厨房信息
     */
	public String PrintKitchenMessage(JsonObject json) {
		Log.i(TAG, "PrintKitchenMessage:" + json.toString());
		String result_str = "";

		boolean b = false;
		if (json.has("isquickway")  && !json.get("isquickway").isJsonNull()) {
			b = json.get("isquickway").getAsBoolean();
		}

		int printid = json.get("printid").getAsInt();
		Printer p = theGlobalParam.GetPirnterById(printid);

        String order_code = "";
        if (json.has("order_code") && !json.get("order_code").isJsonNull()) {
            order_code = json.get("order_code").getAsString();
            if (order_code == null) {
                order_code = "";
            }
        }
        Log.i(TAG, "order_code:"+order_code);

        int printtype = -1;
        if (json.has("printtype")) {
            printtype = json.get("printtype").getAsInt();
        }
        Log.i(TAG, "printtype:"+printtype);

		String tablename = json.get("table").getAsString();
        if (order_code.isEmpty() && (tablename != null) && !tablename.isEmpty() ) {
            String[] tableNameArr =  tablename.split("-");
            Log.i(TAG, "tableNameArr.length:"+tableNameArr.length);
            if (tableNameArr.length == 2) {
                order_code = tableNameArr[0].trim();
            }
            Log.i(TAG, "get order code:"+order_code);
        }
		if (b) {
            int foodcode = DataUtil.getSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode") + 1;
            Log.i(TAG, "new foodcode:" + foodcode + ";old foodcode:" + DataUtil.getSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode"));
            String foodcode_str = "";
            if (foodcode < 10) {
                foodcode_str = "00" + foodcode;
            } else {
                if (foodcode < 100) {
                    foodcode_str = "0" + foodcode;
                } else {
                    foodcode_str = "" + foodcode;
                }
            }

            theGlobalParam.setFoodcode(foodcode_str);
                    tablename = foodcode_str;
            Log.i(TAG, "new table name is :" + tablename);
            DataUtil.setSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode", foodcode);
		}

        JsonArray menu = theGlobalParam.parseJsonArray(theGlobalParam.getJsonString(json, "menu"));
        JsonArray newMenu = new JsonArray();
        Log.i(TAG, "menu:"+menu.toString());
        if (menu != null && menu.size() > 0) {
            Iterator<JsonElement> iter = menu.iterator();

            while (iter.hasNext()) {
                JsonObject menuObj = (JsonObject) iter.next();
                Log.i(TAG, "menuObj:" + menuObj.toString());
                String addtions = menuObj.get("addtions").getAsString();
                addtions = theGlobalParam.getAddtionPrintContent(addtions);
                menuObj.addProperty("addtions", addtions);
                Log.i(TAG, "menuObj addtions:" + addtions);
                if (menuObj.has("dish_id")) {
                    int dish_id = menuObj.get("dish_id").getAsInt();
                    Log.i(TAG, "dish_id:" + dish_id);
                    if (dish_id > 0) {
                        Dish dish = dbView.getDishById(theGlobalParam.getSystemLanguage(), dish_id);
                        if (dish == null) {
                            continue;
                        }
                        Log.i(TAG, "检查是否有多种选项打印:" + dish.getIs_multprint());
                        if (dish.getIs_multprint() == 1) {
                            Log.i(TAG, "Is_multprint:" + dish.getIs_multprint() + ";multprint_type:" + dish.getMultprint_type() + ";multprint_item:" + dish.getMultprint_item());
                            int multprint_type = dish.getMultprint_type();
                            String multprint_item = dish.getMultprint_item();
                            if (multprint_item == null || multprint_item.isEmpty()) {
                                newMenu.add(menuObj);
                            } else {
                                JsonParser jsonParser = new JsonParser();
                                JsonElement element = jsonParser.parse(multprint_item).getAsJsonArray();
                                List<Integer> printerIds = new ArrayList<Integer>();
                                Map<Integer, JsonArray> jarrMultprintList = new HashMap<Integer, JsonArray>();
                                if (element != null) {
                                    JsonArray multprint_item_arr = element.getAsJsonArray();
                                    Log.i(TAG, "multprint_item_arr size:" + multprint_item_arr.size());
                                    Iterator<JsonElement> iter2 = multprint_item_arr.iterator();
                                    while (iter2.hasNext()) {
                                        JsonObject jsonObject = (JsonObject) iter2.next();
                                        if (jsonObject != null && !jsonObject.isJsonNull()) {
                                            JsonObject tmpobj2 = new JsonObject();
                                            tmpobj2.addProperty("addtions", menuObj.get("addtions").getAsString());
                                            tmpobj2.addProperty("chase", menuObj.get("chase").getAsString());
                                            tmpobj2.addProperty("memo", menuObj.get("memo").getAsString());
                                            tmpobj2.addProperty("number", menuObj.get("number").getAsString());
                                            tmpobj2.addProperty("dish_name", menuObj.get("dish_name").getAsString());
                                            tmpobj2.addProperty("price", menuObj.get("price").getAsString());

                                            String item_name = "";
                                            if (jsonObject.has("item_name")) {
                                                item_name = jsonObject.get("item_name").getAsString();
                                            }
                                            int printer_id = 0;
                                            if (jsonObject.has("printer_id")) {
                                                printer_id = jsonObject.get("printer_id").getAsInt();
                                            }
                                            if (!printerIds.contains(printer_id)) {
                                                printerIds.add(printer_id);
                                            }

                                            if (tmpobj2.has("title")) {
                                                Log.i(TAG, "tmpobj2 title:"+tmpobj2.get("title").getAsString());
                                                tmpobj2.remove("title");
                                            }
                                            tmpobj2.addProperty("title", item_name);
                                            Log.i(TAG, "item_name:" + item_name + ";" + tmpobj2.get("title").getAsString() + ";printer_id:" + printer_id);
                                            JsonArray tmpJsonArray = jarrMultprintList.get(printer_id);
                                            if (tmpJsonArray == null) {
                                                tmpJsonArray = new JsonArray();
                                            }
                                            tmpJsonArray.add(tmpobj2);

                                            jarrMultprintList.put(printer_id, tmpJsonArray);
                                        }
                                    }

                                    Log.i(TAG, "jarrMultprintList:" + jarrMultprintList.size());

                                    int orderactionflag = 0;
                                    String ptypestr = "order";
                                    for (Map.Entry<Integer, JsonArray> entry2 : jarrMultprintList.entrySet()) {
                                        int printer_id = entry2.getKey();
                                        JsonArray tmpJsonArray = entry2.getValue();
                                        int print_type = 1;
                                        if (multprint_type == 1) {
                                            print_type = 0;
                                        }

                                        Log.i(TAG, "printer_id:" + printer_id + ";print_type:" + print_type + ";tmpJsonArray:" + tmpJsonArray.toString());
                                        theGlobalParam.sendPrintKitchenMessage("", printer_id, ptypestr, json.get("company").getAsString(), theGlobalParam.isIsquickway(), tablename, json.get("staff").getAsString(), json.get("personnum").getAsInt(), tmpJsonArray, orderactionflag, order_code, print_type);
                                    }

                                } else {
                                    newMenu.add(menuObj);
                                }
                            }
                        } else {
                            newMenu.add(menuObj);
                        }
                    } else {
                        newMenu.add(menuObj);
                    }
                } else {
                    newMenu.add(menuObj);
                }
            }
            Log.i(TAG, "newMenu size:"+newMenu.size());
            if (newMenu.size() > 0) {
                Log.i(TAG, "ready send to printer.");
                if (p == null || p.getMode() != 1) {
                    Log.i(TAG, "use sendPrintKitchenMessage method.");
                } else {
                    Log.i(TAG, "ready send to printer2.");
                    theGlobalParam.sendPrintKitchenMessage(json.get("deviceId").getAsString(), json.get("printid").getAsInt(), json.get("printway").getAsString(), json.get("company").getAsString(), b, tablename, json.get("staff").getAsString(), json.get("personnum").getAsInt(), newMenu, 0, order_code, printtype);
                }
            }
        }
		return result_str;
	}

    public String PrintMessage(JsonObject json) {
        Log.i(TAG, "PrintMessage:"+json.toString());
        int printid = json.get("printid").getAsInt();
        Printer p = theGlobalParam.GetPirnterById(printid);
        if (p == null || p.getMode() != 1) {
            sendPrintMessage(json.get("deviceId").getAsString(), json.get("printid").getAsInt(), json.get("printway").getAsString(), json.get("printmsg").getAsString());
        } else {
            theGlobalParam.sendPrintMessage(json.get("deviceId").getAsString(), json.get("printid").getAsInt(), json.get("printway").getAsString(), json.get("printmsg").getAsString());
        }
        return "OK";
    }

    public void sendPrintMessage(String deviceid, int pid, String way, String content) {
        Log.i(TAG, "sendPrintMessage"+pid);

        Log.i(TAG, "sendPrintMessage"+pid);
    }

    public String printOrderGroup(JsonObject json) {
        Log.i(TAG, "printOrderGroup");
        String orderId = json.get("orderId").getAsString();
        String tableName = json.get("tableName").getAsString();
        int groupid = json.get("groupid").getAsInt();
        int groupOrder = json.get("groupOrder").getAsInt();
        if (groupid == -1) {
            List<OrderGroup> lsOrderGroup = dbView.getOrderGroupList(orderId);
            int index = 1;
            if (lsOrderGroup != null) {
                for (OrderGroup orderGroup : lsOrderGroup) {
                    Log.i(TAG, "device:" + orderGroup.getDevice() + ";index:" + index + ";groupOrder:" + groupOrder);
                    if (index == groupOrder) {
                        groupid = orderGroup.getGroupid();
                        break;
                    }
                    index++;
                }
            }
        }
        Log.i(TAG, "groupid:" + groupid);
        List<OrderDetail> orderDetail = dbView.querySelfOrderDetailCombo(orderId);
        JsonArray jarr = new JsonArray();
        if (orderDetail != null) {
            for (OrderDetail orderdetail : orderDetail) {
                Log.i(TAG, "orderdetail ordergroup:" + orderdetail.getOrdergroup() + ";groupid:" + groupid);
                if (orderdetail.getOrdergroup() == groupid || groupid <= 0) {
                    JsonObject tmpobj = new JsonObject();

                    String chasetip = "";
                    tmpobj.addProperty("chase", chasetip);

                    String addtions = "";
                    if ((""+orderdetail.getDish_additons()).equals("") | ("" + orderdetail.getDish_additons()).equals("null")) {
                        addtions = "";
                    } else {
                        addtions = theGlobalParam.getAddtionPrintContent(orderdetail.getDish_additons());
                        Log.i(TAG, "addtions:"+addtions);
                    }
                    tmpobj.addProperty("addtions", addtions);
                    tmpobj.addProperty("memo", "");

                    tmpobj.addProperty("price", orderdetail.getPrice());
                    String dishTitle = orderdetail.getDish_name();
                    if (orderdetail.getIs_combo() == 1) {
                        dishTitle = "-  " + dishTitle;
                        if (!orderdetail.getDish_additons().isEmpty()) {
                            dishTitle += "(" + orderdetail.getDish_additons() + ")";
                        }

                        tmpobj.addProperty("addtions", "");
                        if (orderdetail.getPrice().compareTo(BigDecimal.ZERO) > 0) {
                            tmpobj.addProperty("total", "" + orderdetail.getPrice());
                        } else {
                            tmpobj.addProperty("total", "");
                        }
                    }
                    tmpobj.addProperty("number", orderdetail.getNumber());
                    tmpobj.addProperty("title", dishTitle);
                    jarr.add(tmpobj);
                }
            }
        }

        OrderGroup orderGroup = dbView.getOrderGroup(orderId, groupid);
        String print_time = "";
        if (orderGroup != null) {
            print_time = orderGroup.getDate_time();
        } else {
            OrderPay orderPay = dbView.querySingleOrderPay(orderId);
            print_time = orderPay.getStart_time();
            groupOrder = 0;
        }
        int pid = theGlobalParam.getMainPrintid();
        String staffname = "";
        JsonObject jo = new JsonObject();
        jo.addProperty("orderid", orderId);
        jo.addProperty("print_barcode", theGlobalParam.getUiSet().getPrint_Barcode());
        jo.addProperty("printway", 0);
        theGlobalParam.sendPrintOrderGroup(theGlobalParam.getTheAndroidId(), pid, tableName, staffname, jarr, groupOrder, print_time, jo);
        return "OK";
    }


    public String UpdateAndRelateTable(JsonObject json) {
        Log.i(TAG, "UpdateAndRelateTable:" + json.toString());
        int tableId = json.get("tableId").getAsInt();
        int selectedTableId = json.get("selectedTableId").getAsInt();
        String newTableName = json.get("newTableName").getAsString();

        String orderId = "";
        if (!json.get("orderId").isJsonNull()) {
            orderId = json.get("orderId").getAsString();
        }
        dbManager.updateMyTablenameAndRelate(tableId, newTableName, selectedTableId);
        if (orderId != null && !orderId.isEmpty()) {
            dbManager.updateOrderPay_tablename(orderId, newTableName);
        }

        Log.i(TAG, "通知前台更新台位");
        if (theGlobalParam.getFrontway() == 2) {
            if (hService != null && orderFragmentActivity != null) {
                orderFragmentActivity.changeTable(json);
            }
        }

        return "OK";
    }


    public String ModifyOrder(JsonObject json) {
        Log.i(TAG, "ModifyOrder:"+json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int dishNumber = json.get("dishNumber").getAsInt();
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        int seq = json.get("seq").getAsInt();

        int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        String result_str = "";
        int orderIdValue = theGlobalParam.getOrderIdValue(orderid);
        if (orderIdValue == -1) {
            sendModifyOrder(devicecode, 1, orderid, dishid, totalprice, dishNumber, seq);
            return result_str;
        }
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        int oldnumber = 0;
        if (od == null) {
            oldnumber = 0;
        } else {
            oldnumber = od.getNumber();
        }

        OrderPay op = dbView.querySingleOrderPay(orderid);
        int tableid = op.getTable_id();
        Table tbl = theGlobalParam.getTableByTableid(tableid);

        //本地更新
        dbManager.updateOrderDetail_dishnum(num, totalprice, dishNumber);

        sendModifyOrder(devicecode, json.get("num").getAsInt(), orderid, dishid, totalprice, dishNumber, seq);

        JsonObject tmpjson = new JsonObject();
        tmpjson.addProperty("status", od.getStatus());
        tmpjson.addProperty("oldnumber", oldnumber);
        tmpjson.addProperty("number", dishNumber);
        tmpjson.addProperty("printid", od.getDish_printid());
        tmpjson.addProperty("dishname", od.getDish_name());
        tmpjson.addProperty("room", tbl.getM_tableroom());
        tmpjson.addProperty("table", tbl.getM_tablename());
        tmpjson.addProperty("tableId", tableid);
        if (theGlobalParam.getFrontway() == 2) {
            if (hService != null && orderFragmentActivity != null) {
                orderFragmentActivity.clientOrderChange(tmpjson);
            }
        }

        return "OK";
    }

    public void sendModifyOrder(String devicecode, int num, String orderid, int dishid, BigDecimal totalprice, int dishNumber, int seq) {

        // ================通知 其他 设备 更新订单数据=================
        Log.i(TAG, "通知其他設備更新訂單數據");
        if (!isQuickOrder(orderid)) {
            sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());
        }
    }


}
