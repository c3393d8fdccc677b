/*
 * Handles JSON requests that other ordering devices send to this POS. init parses the content and
 * calls the handler named by the method text. Each handler reads its fields, changes orders, order
 * details and tables through dbManager and dbView, and returns a reply string, usually OK or a
 * JSON message built by one of the send helpers. Many handlers also pass the request to a screen:
 * mainActivity when frontway is 1, orderFragmentActivity when it is 2, both taken from hService in
 * the constructor. In the modify, delete, retreat, label and ready-bill handlers, a
 * getOrderIdValue of -1 skips the local changes and only builds a reply. splitTable relies on
 * SendOpenTableMessage filling the splitTableOrderId and splitTableid fields before it reads them.
 */
package com.pelmeria.zenneria.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.nano.httpdService;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Serialnumber;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderSplit;
import com.zenneria.model.Printer;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.pelmeria.zenneria.R;
import com.zenneria.model.OrderGroup;
import java.util.ArrayList;
import com.google.gson.JsonParser;
import java.util.HashMap;
import java.util.Map;
import com.zenneria.model.FixCost;
import com.zenneria.model.Room;
import com.pelmeria.zenneria.nano.jsonResponse;
import com.zenneria.model.DeviceList;
import com.zenneria.model.Menuversion;
import com.zenneria.model.ServiceSetting;

/**
 * One instance serves requests against a single DBView, DBManager and GlobalParam. The database
 * handles, the helper and the two screen references are assigned only in the constructor. method,
 * content and the two split-table fields are rewritten while requests are handled.
 */
public class WaiterHttpUtil {

	private static String TAG="WaiterHttpUtil";
	/**
	 * Order id of the table opened by the latest splitTable. splitTable sets it to null.
	 * SendOpenTableMessage fills it only when OpenTable returns a result, and splitTable moves the
	 * selected details only when it is then non-empty.
	 */
	private String splitTableOrderId;
	/**
	 * Table id of the table opened by the latest splitTable. Unlike splitTableOrderId it is not
	 * cleared first. When the open fails it keeps the id from an earlier split, or 0 on a fresh
	 * instance, and that value still goes into the OnSplitTable reply.
	 */
	private int splitTableid;
	/**
	 * Serialises the split OrderPay list in sendTableInfo and the jsonResponse in
	 * TableServiceLogin.
	 */
	private Gson gson = new Gson();
	private DBView dbView;
	private DBManager dbManager;
	private GlobalParam theGlobalParam;
	private DataDealHelper theDataDealHelper;
	private Context context;
	private String method;
	private String content;
	private mqttService mService;
	private httpdService hService;
	/**
	 * Captured from hService only in the constructor, so a screen opened or replaced after this
	 * object is built is not seen here. A null hService leaves both references null, and every
	 * notification through these fields is then skipped.
	 */
	MainActivity mainActivity;
	OrderFragmentActivity orderFragmentActivity;
	
	/**
	 * Builds a DataDealHelper from the same database handles, GlobalParam and the DataUtil
	 * instance for this context, then reads hService from GlobalParam. The two screens are read
	 * only when that service exists; the log lines record whether each one was present.
	 */
	public WaiterHttpUtil (DBView dv,DBManager dm, GlobalParam gp, Context con) {
		dbView = dv;
		dbManager = dm;
		theGlobalParam = gp;
		context=con;
		DataUtil du=DataUtil.getInstance(context);
		theDataDealHelper=new DataDealHelper(dbView,dbManager,theGlobalParam,du);
		hService = theGlobalParam.getHService();
		if (hService !=null){
			mainActivity = hService.getMainActivity();
			orderFragmentActivity = hService.getOrderFragmentActivity();
			Log.i(TAG,"mainActivity is:"+(mainActivity==null?"null":" not null"));
			Log.i(TAG,"orderFragmentActivity is:"+(orderFragmentActivity==null?"null":" not null"));
		}
	}
	
	/**
	 * Stores the method name and the raw content, parses the content and calls the matching
	 * handler. The reply is the empty string when parseJsonObject gives null, when no case
	 * matches, and for clientOrder2, which returns nothing. Some names differ from the handler
	 * they reach: OnLastBill goes to lastBill, OnSplitBill to splitBill2 and checkPOS to
	 * checkPOSOnLine.
	 */
	public String init(String method, String content){
		Log.i(TAG,"init:"+method+";"+content);
		this.method=method;
		this.content=content;
		
		JsonObject jsonObject = theGlobalParam.parseJsonObject(content);
		String result_str ="";
		if (jsonObject==null) return result_str;
		// A switch on a String calls hashCode on it, so a null method throws NullPointerException
		// here, after the content has already been parsed.
		switch(method) {
		case "OrderCodeUpdate":
			result_str=OrderCodeUpdate(jsonObject);
			break;
		case "OrderPayDiscount":
			result_str=OrderPayDiscount(jsonObject);
			break;
		case "OrderDetailDiscount":
			result_str=OrderDetailDiscount(jsonObject);
			break;
		case "checkPOS":
			result_str=checkPOSOnLine(jsonObject);
			break;
		case "login":
			result_str=loginToPos(jsonObject);
			break;
		case "readyOpenTable":
			result_str=readyOpenTable(jsonObject);
			break;
		case "openTable":
			result_str=openTable(jsonObject);
			break;
		case "waiteraskTableInfo":
			result_str=waiteraskTableInfo(jsonObject);
			break;
		case "waiterOrderInfo":
			result_str=waiterOrderInfo(jsonObject);
			break;
		case "askAllOnlineTable":
			result_str=askAllOnlineTable(jsonObject);
			break;
		case "waiteraskTablesVerify":
			result_str=waiteraskTablesVerify(jsonObject);
			break;
		// clientOrder2 is void. Its message is handed on to sendClientOrder2, and the reply from
		// init stays the empty string.
		case "clientOrder2":
			clientOrder2(jsonObject);
			break;
		case "clientOrder":
			result_str=clientOrder(jsonObject);
			break;
		case "AppendAdditionOrder":
			result_str=AppendAdditionOrder(jsonObject);
			break;
		case "DeleteOrder":
			result_str=DeleteOrder(jsonObject);
			break;
		case "ModifyOrder":
			result_str=ModifyOrder(jsonObject);
			break;
		case "ModifyAdditionOrder":
			result_str=ModifyAdditionOrder(jsonObject);
			break;
		case "UpdateAndRelateTable":
			result_str=UpdateAndRelateTable(jsonObject);
			break;
		case "printOrderGroup":
			result_str=printOrderGroup(jsonObject);
			break;
		case "PrintMessage":
			result_str=PrintMessage(jsonObject);
			break;
		case "PrintKitchenMessage":
			result_str=PrintKitchenMessage(jsonObject);
			break;
		case "PrintOrder":
			result_str=PrintOrder(jsonObject);
			break;
		case "LabelOrder":
			result_str=LabelOrder(jsonObject);
			break;
		case "RetreatOrder":
			result_str=RetreatOrder(jsonObject);
			break;
		case "cancelTable":
			result_str=cancelTable(jsonObject);
			break;
		case "readyBill":
			result_str=readyBill(jsonObject);
			break;
		case "openCashMessage":
			result_str=openCashMessage(jsonObject);
			break;
		case "OnLastBill":
			result_str=lastBill(jsonObject);
			break;
		case "OnSplitBill":
			result_str=splitBill2(jsonObject);
			break;
		case "QuickOrderMessage":
			result_str=QuickOrderMessage(jsonObject);
			break;
		case "PrintBillMessage":
			result_str=PrintBillMessage(jsonObject);
			break;
		case "waiteraskTableInfo2":
			result_str=waiteraskTableInfo2(jsonObject);
			break;
		case "changeTable":
			result_str=changeTable(jsonObject);
			break;
		case "combineTable":
			result_str=combineTable(jsonObject);
			break;
		case "splitTable":
			result_str=splitTable(jsonObject);
			break;
		case "endCall":
			result_str=endCall(jsonObject);
			break;
		case "onSendToAllDisplay":
			result_str=onSendToAllDisplay(jsonObject);
			break;
		case "updateSerialnumberFromWaiter":
			result_str=updateSerialnumberFromWaiter(jsonObject);
			break;
		case "ClearSplit":
			result_str=clearSplit(jsonObject);
			break;
		case "TableServiceLogin":
			result_str=TableServiceLogin(jsonObject);
			break;
		default:
			break;
		}
				
		return result_str;
	}
	
	//更新了服務號碼
	public String OrderCodeUpdate(JsonObject jsonObject) {
		
		// The outcome depends on is_cancel: 1 clears a stored service code, and any other value
		// prints the given code. The table id, order id and code type all come from the request,
		// and the reply is OK on every path.
		Log.i(TAG,"OrderCodeUpdate:"+jsonObject.toString());
		String device_id=theGlobalParam.getJsonString(jsonObject, "device_id");
		String device_ip=theGlobalParam.getJsonString(jsonObject, "device_ip");
		String order_id=theGlobalParam.getJsonString(jsonObject, "order_id");
		String order_code=theGlobalParam.getJsonString(jsonObject, "order_code");
		int orderCodeType=theGlobalParam.getJsonInt(jsonObject, "orderCodeType");
		int tableId=theGlobalParam.getJsonInt(jsonObject, "tableId");
		int is_cancel=theGlobalParam.getJsonInt(jsonObject, "is_cancel");
	
		Log.i(TAG,"device_id:"+device_id+";device_ip:"+device_ip);
		Log.i(TAG,"order_id:"+order_id+";order_code:"+order_code+";orderCodeType:"+orderCodeType+";tableId:"+tableId+";is_cancel:"+is_cancel);
		
		// orderCodeType 1 clears the code kept on the table row and 2 clears the code on the
		// order. Any other type clears nothing but still reaches the broadcast below.
		if (is_cancel==1) {//清除服務號碼
			if (orderCodeType==1)
				dbManager.updateMyTableCode(tableId, "");
			else if (orderCodeType==2)
				dbManager.updateOrderPay_ordercode(order_id, "");
			// Only frontway 2 sends the refresh broadcast. The intent has the same method/content
			// shape that init uses, with getOrderCodeData as its method extra.
			if (theGlobalParam.getFrontway()==2) {
				Log.i(TAG,"刷新前臺的數據");
				Log.i("PHPDB", "发送广播更新code的狀態");
				Intent myIntent = new Intent();
				myIntent.setAction("com.pelmeria.nanohttpd.orderFragment");
				myIntent.putExtra("method", "getOrderCodeData");
				myIntent.putExtra("content", "更新OrderCode的狀態");
				context.sendBroadcast(myIntent);
			}
		} else {
			//打印服务号
			Log.i(TAG,"print order code");
			// The table name defaults to empty, so a missing table or name still prints the code
			// on the main printer from getMainPrintid, just without a table label.
			String tablename="";
			Table table=dbView.queryTableById(tableId);
			if (table!=null && table.getM_tablename()!=null) 
				tablename=table.getM_tablename();
			theGlobalParam.sendOrderCodePrintMessage(theGlobalParam.getMainPrintid(), tablename, order_code);
		}
		return "OK";
	}
	
	/**
	 * Echoes the caller's device_id and answers with this device's own IP, online set to the text
	 * 1, and the current time from getNowTime. The caller's device_ip is only logged.
	 */
	public String checkPOSOnLine(JsonObject jsonObject) {
		Log.i(TAG,"checkPOSOnLine:"+jsonObject.toString());
		String device_id=theGlobalParam.getJsonString(jsonObject, "device_id");
		String device_ip=theGlobalParam.getJsonString(jsonObject, "device_ip");
	
		Log.i(TAG,"device_id:"+device_id+";device_ip:"+device_ip);
		
		String nowTime=theGlobalParam.getNowTime();
		JsonObject json=new JsonObject();
		json.addProperty("device_id", device_id);
		json.addProperty("device_ip",	""+theGlobalParam.getLocalIP());
		json.addProperty("online",	"1");
		json.addProperty("nowTime",	nowTime);
		return json.toString();
	}
	
	//订单打折行为
	public String OrderPayDiscount(JsonObject json) {
		// Stores the order-level discount fields first. Then, for the cash and percent types only,
		// it passes each row from queryFineSplitOrderDetail to resetOrderDetail_discount; other
		// types leave the detail rows alone. When frontway is 2, the incoming request itself is
		// handed to the order screen's clientOrder.
		Log.i(TAG,"OrderPayDiscount:"+json);
		//获取订单id
		String order_id=theGlobalParam.getJsonString(json, "order_id");
		// discount_type is compared with equals below, so it must not come back null.
		String discount_type=theGlobalParam.getJsonString(json, "discount_type");
		int disscount=theGlobalParam.getJsonInt(json, "discount");
		BigDecimal discount_real=theGlobalParam.getJsonBigDecimal(json, "discount_real");
		BigDecimal coupon=theGlobalParam.getJsonBigDecimal(json, "coupon");
		String coupon_name=theGlobalParam.getJsonString(json, "coupon_name");
		String remark=theGlobalParam.getJsonString(json, "remark");
		dbManager.updateOrederPay_discount(order_id, discount_type, disscount, discount_real, coupon, coupon_name,remark);
		if (discount_type.equals("cash") || discount_type.equals("percent")) {
			List<OrderDetail> lsOrderDetail=dbView.queryFineSplitOrderDetail(order_id);
			if (lsOrderDetail!=null && lsOrderDetail.size()>0) {
				for (OrderDetail od:lsOrderDetail) {
					dbManager.resetOrderDetail_discount(od);
				}
			}
		} 
		if (theGlobalParam.getFrontway()==2 && hService!=null) {
			if (orderFragmentActivity!=null) orderFragmentActivity.clientOrder(json);
		} 
		return "OK";
	}
	
	/*
	 * 打折明细接口
	 * 参数列表：订单号;打折明细id;折扣值
	 */
	public String OrderDetailDiscount(JsonObject json) {
		Log.i(TAG,"OrderDetailDiscount:"+json);
		//获取订单id
		String order_id=theGlobalParam.getJsonString(json, "order_id");
		// orderDetailNums is a JSON array encoded as a string, such as '[12,15]'. parseJsonArray
		// turns it into the detail nums 12 and 15, and both rows get the same dish_discount.
		String dish_nums=theGlobalParam.getJsonString(json, "orderDetailNums");
		int dish_disscount=theGlobalParam.getJsonInt(json, "dish_discount");
		Log.i(TAG,"order_id:"+order_id+";dish_nums:"+dish_nums+";dish_disscount:"+dish_disscount);
		int dish_num;
		JsonArray dish_nums_arr=theGlobalParam.parseJsonArray(dish_nums);
		if (dish_nums_arr!=null && dish_nums_arr.size()>0) {
			Log.i(TAG,"dish num size:"+dish_nums_arr.size());
			Iterator<JsonElement> iter=dish_nums_arr.iterator();
			while (iter.hasNext()) {
				JsonElement jobj=iter.next();
				// Each element must be a number, because getAsInt fails on anything else. Values
				// of 0 or less are skipped, so '[0,7]' updates only row 7.
				dish_num=jobj.getAsInt();
				Log.i(TAG,"dish_num:"+dish_num);
				if (dish_num>0) dbManager.updateOrderDetail_discount(dish_num, dish_disscount);
			}
		}
		if (theGlobalParam.getFrontway()==2 && hService!=null) {
			if (orderFragmentActivity!=null) orderFragmentActivity.clientOrder(json);
		} 
		return "OK";
	}
	
	public String clearSplit(JsonObject json) {
		Log.i(TAG,"clearSplit:"+json);
		
		// The key is orderId in camel case, unlike order_id in the discount handlers. A null or
		// empty id ends the call with OK and no database change.
		String orderId = theGlobalParam.getJsonString(json,"orderId");
		Log.i(TAG,"orderId:"+orderId);
		if (orderId==null || orderId.isEmpty()) {
			return "OK";
		}
		
		// Three steps run in this order: the order's payway is set to empty with
		// updateOrderPay_payway, then deleteSplitOrderPay runs, then clearSplitOrderDetail runs,
		// all for the same order id.
		dbManager.updateOrderPay_payway(orderId, "");
		dbManager.deleteSplitOrderPay(orderId);
		dbManager.clearSplitOrderDetail(orderId);
		
		Log.i(TAG,"frontway:"+theGlobalParam.getFrontway()+";IsAccounting:"+theGlobalParam.getIsAccounting()+";activity:"+orderFragmentActivity);
		// The screen is refreshed only when all three conditions hold: frontway 2, an order screen
		// is present, and GlobalParam reports getIsAccounting as true.
		if (theGlobalParam.getFrontway()==2 && orderFragmentActivity!=null && theGlobalParam.getIsAccounting()) {
			Log.i(TAG,"goto clearSplit");
			orderFragmentActivity.clearSplit();
		}
		
		return "OK";
	}

	//更新账单的序列号
	public void sendSerialnumberToWaiter(String date_str,int serial_number) {
		// Builds an updateSerialnumber message with this device's id and IP and hands it to
		// sendToMqtt. serial_number is sent as text, so 42 becomes "42".
		Log.i(TAG,"sendSerialnumberToWaiter");
		
		JsonObject json=new JsonObject();
		json.addProperty("device_id", theGlobalParam.getTheAndroidId());
		json.addProperty("device_ip", ""+theGlobalParam.getLocalIP());
		json.addProperty("date_str", date_str);
		json.addProperty("serial_number", serial_number+"");
		json.addProperty("method", "updateSerialnumber");
		
		Log.i(TAG,"json:"+json.toString());
		//发送数据到mqtt
		this.sendToMqtt(json);
	}
	
	public String updateSerialnumberFromWaiter(JsonObject json) {
		Log.i(TAG,"updateSerialnumberFromWaiter:"+json);
		// serial_number and date_str are read with get(...), so both keys are required.
		// serial_number may be a number or numeric text, because Gson's getAsInt accepts either
		// form.
		int serial_number=json.get("serial_number").getAsInt();
		String date_str=json.get("date_str").getAsString();
		Log.i(TAG,"updateSerialnumberFromWaiter,date_str:"+date_str+";serial_number:"+serial_number);
		
		// Works as an upsert keyed by date. An existing Serialnumber row for date_str gets the new
		// number; otherwise a new row is added with it.
		Serialnumber sn=dbView.getSerialNumber(date_str);
		if (sn!=null) {
			Log.i(TAG,"updateSerialNumber");
			dbManager.updateSerialNumber(serial_number, date_str);
		} else {
			Log.i(TAG,"Serialnumber is null");
			dbManager.addSerialNumber(serial_number, date_str);
		}
		return "OK";
	}
	
	public void sendEndCall(String did,int callway) {
		// Builds an OnEndCall message directed to main, with the given id in deviceid and the
		// callway, and hands it to sendToMqtt.
		Log.i(TAG,"sendEndCall");
		
		JsonObject json=new JsonObject();
		json.addProperty("device_id", theGlobalParam.getTheAndroidId());
		json.addProperty("device_ip", ""+theGlobalParam.getLocalIP());
		json.addProperty("deviceid", did);
		json.addProperty("callway", callway);
		json.addProperty("directTo", "main");
		json.addProperty("method", "OnEndCall");
		
		Log.i(TAG,"json:"+json.toString());
		//发送数据到mqtt
		this.sendToMqtt(json);
	}
	
	public void sendLabelOrder(String devicecode,int num,String orderid,int dishid,int status,int seq) {
		// Builds OnLabelOrder with the detail's num, order id, dish id, new status and seq,
		// directed to main, and hands it to sendToMqtt.
		Log.i(TAG,"sendLabelOrder");
		
		JsonObject json=new JsonObject();
		json.addProperty("device_id", theGlobalParam.getTheAndroidId());
		json.addProperty("device_ip", ""+theGlobalParam.getLocalIP());
		json.addProperty("num", num);
		json.addProperty("orderid", orderid);
		json.addProperty("dishid", dishid);
		json.addProperty("status", status);
		json.addProperty("seq", seq);
		json.addProperty("directTo", "main");
		json.addProperty("method", "OnLabelOrder");
		
		Log.i(TAG,"json:"+json.toString());
		//发送数据到mqtt
		this.sendToMqtt(json);
	}
	
	public void sendRetreatOrder(String devicecode,int num,String orderid,int dishid,String reason,int seq) {
		// Has the same shape as sendLabelOrder, but the method is OnRetreatOrder and a reason text
		// takes the place of the status.
		Log.i(TAG,"sendRetreatOrder");
		
		JsonObject json=new JsonObject();
		json.addProperty("device_id", theGlobalParam.getTheAndroidId());
		json.addProperty("device_ip", ""+theGlobalParam.getLocalIP());
		json.addProperty("num", num);
		json.addProperty("orderid", orderid);
		json.addProperty("dishid", dishid);
		json.addProperty("reason", reason);
		json.addProperty("seq", seq);
		json.addProperty("directTo", "main");
		json.addProperty("method", "OnRetreatOrder");
		
		Log.i(TAG,"json:"+json.toString());
		//发送数据到mqtt
		this.sendToMqtt(json);
	}
	
	/**
	 * Builds a SplitOrder message with the table id and the seqs text and hands it to sendToMqtt.
	 * It then calls sendToAllDeviceUpdateOrderinfo for the same order and table, passing this
	 * device's id.
	 */
	public void sendSplitOrder(String orderid,int tableId,String seqs) {
		
		JsonObject json=new JsonObject();
		json.addProperty("device_id", theGlobalParam.getTheAndroidId());
		json.addProperty("device_ip", ""+theGlobalParam.getLocalIP());
		json.addProperty("deviceid", tableId);
		json.addProperty("orderid", orderid);
		json.addProperty("seqs", seqs);
		json.addProperty("directTo", "main");
		json.addProperty("method", "SplitOrder");
		
		Log.i(TAG,"json:"+json.toString());
		//发送数据到mqtt
		this.sendToMqtt(json);
		Log.i(TAG,"通知其他設備更新訂單數據");
		sendToAllDeviceUpdateOrderinfo(orderid, tableId,theGlobalParam.getTheAndroidId());
		
	}
	
	/**
	 * tableId arrives as text and is parsed for the update message, so it must be a decimal
	 * integer, or NumberFormatException is thrown before the OnPrintOrder message is built. Inside
	 * OnPrintOrder, deviceid keeps the original text.
	 */
	public void sendPrintOrder(String orderid,String tableId,int way) {
		Log.i(TAG,"通知其他設備更新訂單數據：sendPrintOrder");
		sendToAllDeviceUpdateOrderinfo(orderid,Integer.parseInt(tableId),theGlobalParam.getTheAndroidId());
		
		JsonObject json=new JsonObject();
		json.addProperty("device_id", theGlobalParam.getTheAndroidId());
		json.addProperty("device_ip", ""+theGlobalParam.getLocalIP());
		json.addProperty("deviceid", tableId);
		json.addProperty("orderid", orderid);
		json.addProperty("printway", way);
		json.addProperty("directTo", "main");
		json.addProperty("method", "OnPrintOrder");
		
		Log.i(TAG,"json:"+json.toString());
		//发送数据到mqtt
		this.sendToMqtt(json);
		Log.i(TAG,"sendPrintOrder");
	}
	
	public String onSendToAllDisplay(JsonObject json) {
		// Only logs the request and acknowledges it with OK; nothing is stored.
		Log.i(TAG,"onSendToAllDisplay:"+json.toString());
		return "OK";
	}
	
	/**
	 * deviceid is required and read as an int. The call is cleared only for a table that carries a
	 * non-empty order id; for any other table the reply is OK and nothing changes.
	 */
	public String endCall(JsonObject json) {

		String device_id=theGlobalParam.getJsonString(json, "device_id");
		//获取桌台号
		int tableId=json.get("deviceid").getAsInt();
		Log.i(TAG,"endCall，tableId："+tableId);
		Table myTable=dbView.queryTableById(tableId);
		Log.i(TAG,"myTable:"+(myTable!=null?"not null":"null"));
		if (myTable != null && myTable.getM_tableorderid()!=null && !myTable.getM_tableorderid().isEmpty()) {
			Log.i(TAG,"OrderId:"+myTable.getM_tableorderid());
			// Resets callway to 0 on the table's order, together with a fixed timestamp literal.
			// This database update happens whatever the frontway is.
			dbManager.updateOrderPayCallway2(0, myTable.getM_tableorderid(),"2070-01-01 00:00:00");
			// Only frontway 1, with both hService and mainActivity present, passes the request to
			// the main screen. In that case it also sends waiterCall, with callway 0, the caller's
			// device_id and the table id, to the waiters through sendDataToWaiter.
			if (hService!=null && mainActivity!=null && theGlobalParam.getFrontway()==1) {
				Log.i(TAG,"mainActivity is not null");
				mainActivity.endCall(json);
			
				//通知服务员端，endCall已经处理
				JsonObject jsonObject=new JsonObject();
				jsonObject.addProperty("device_id", device_id);
				jsonObject.addProperty("table_id", tableId);
				jsonObject.addProperty("callway", 0);
				jsonObject.addProperty("directTo", "main");
				jsonObject.addProperty("method", "waiterCall");
				
				theGlobalParam.sendDataToWaiter("", jsonObject.toString());
			} else {
				Log.i(TAG,"mainActivity is null");
			}
		}
		return "OK";
	}

    // 修改 附购
    public String ModifyAdditionOrder(JsonObject json){
        // Replaces the additions on one detail row, found by order id, dish id and seq.
        // devicecode, orderid, dishid, seq, price, subinfo, subinfoids, memo, additionprice and
        // extraprice are required; subinfonums, do_not_print and dish_price are optional. At
        // getOrderIdValue -1 only the reply is built. Otherwise the row is rewritten first and the
        // screens are told.
        Log.i(TAG,"ModifyAdditionOrder:"+json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();
        String result_str = "";

        Log.i(TAG,"ModifyAdditionOrder");

        Log.i(TAG, "IM HERE 42");

        BigDecimal totalprice = json.get("price").getAsBigDecimal();

        String subinfo = json.get("subinfo").getAsString();
        String subinfoids = json.get("subinfoids").getAsString();

        String subinfonums = theGlobalParam.getJsonString(json, "subinfonums");

        String memo = json.get("memo").getAsString();

        BigDecimal additionprice = json.get("additionprice").getAsBigDecimal();
        BigDecimal extraprice = json.get("extraprice").getAsBigDecimal();

        String chasetip = "";

        int do_not_print = 0;
        if (json.has("do_not_print")) {
            do_not_print = json.get("do_not_print").getAsInt();
        }
        Log.i(TAG,"do_not_print:"+do_not_print);

        // add the old additions into the request json
        int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        // num is whatever querySingleOrderDetailBySeq returned. When no row matches, od is null
        // here, and neither the old additions nor the stored price are available.
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        if (od != null){
            String oldadditionsStr = od.getDish_additons();
            if(oldadditionsStr != null){
                Log.i(TAG,"oldadditionsStr2:"+oldadditionsStr);
                // The old additions are written into the incoming request. The screens later
                // receive this same object, so they see the old and the new values together.
                json.addProperty("oldadditions",oldadditionsStr);
            }
        }

        // dish_price comes from the request when it is present, otherwise from the stored row, and
        // otherwise stays 0.
        BigDecimal dish_price = new BigDecimal(0);
        if(json.has("dish_price")){
            dish_price = json.get("dish_price").getAsBigDecimal();
        }else{
            if (od != null)
                dish_price = od.getDish_price();
        }
        Log.i(TAG,"dish_price:"+dish_price);

        Log.i(TAG, "IM HERE 44");
        // Both branches build the same reply. They differ only in the local row update and the
        // screen notification.
        if(theGlobalParam.getOrderIdValue(orderid)==-1){
            result_str = sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice,
                    subinfo, subinfoids, subinfonums, additionprice, extraprice, memo, json.get("seq").getAsInt(),
                    chasetip);
        }else{
            Log.i(TAG, "IM HERE 43");
            // Writes the new total, additions, ids, counts, prices and memo to row num, using the
            // dish_price chosen above.
            dbManager.updateOrderDetail_appendix3(num, totalprice,
                    subinfo, subinfoids, subinfonums, additionprice, extraprice, memo, dish_price);

            result_str = sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice,
                    subinfo, subinfoids, subinfonums, additionprice, extraprice, memo, json.get("seq").getAsInt(),
                    chasetip);

            // frontway 1 goes to the main screen and frontway 2 to the order screen. Both checks
            // run, but since frontway holds a single value, at most one screen is told.
            if (hService != null) {
                if (theGlobalParam.getFrontway() == 1 && mainActivity != null) {
                    mainActivity.clientOrderChangeAddition(json);
                }
                if (theGlobalParam.getFrontway() == 2 && orderFragmentActivity != null) {
                    orderFragmentActivity.clientOrderChangeAddition(json);
                }
            }
        }

        return result_str;
    }

    public  String splitTable(JsonObject json){
        // Moves some details of an open order onto a newly opened table. personnum, personnum_old,
        // tableId, oldTableid, orderId_old and dish_num_selected are all required. The old order's
        // head count is written before the new table opens, so it changes even when the open
        // fails.
        Log.i(TAG,"splitTable:"+json.toString());

        int personnum = json.get("personnum").getAsInt();
        int personnum_old = json.get("personnum_old").getAsInt();
        int tableId = json.get("tableId").getAsInt();
        int oldTableid = json.get("oldTableid").getAsInt();
        String orderId_old = json.get("orderId_old").getAsString();
        String dish_num_selected = json.get("dish_num_selected").getAsString();

        // update the person count of the old order
        Log.i(TAG,"updateOrderPay_personnum:"+orderId_old+";"+personnum_old);
        dbManager.updateOrderPay_personnum2(orderId_old, personnum_old);

        // create a new opened table
        splitTableOrderId = null;
        // splitTableOrderId was cleared on the line before this call. After the call it holds an
        // order id only if OpenTable produced a result, so an id from an earlier split cannot be
        // reused.
        SendOpenTableMessage(personnum, tableId);

        // move the selected order details to the new order
        String[] lsOrderDetailsSelected = dish_num_selected.split(",");
        // dish_num_selected is a comma list of detail nums: "3,7" moves rows 3 and 7 to the new
        // order. Each part must parse as an int. split returns at least one element, so an empty
        // string reaches parseInt as "" once the new order exists.
        if(lsOrderDetailsSelected.length>0 && splitTableOrderId != null && !splitTableOrderId.isEmpty()){
            for (String s : lsOrderDetailsSelected) {
                if (s != null) {
                    int dish_num = Integer.parseInt(s);
                    Log.i(TAG, "splitTableOrderId:" + splitTableOrderId + ";dish_num:" + dish_num);
                    dbManager.updateOrderDetail_splitTable(dish_num, splitTableOrderId);
                }
            }
        }

        // splitTableid is read from the field. When the open succeeded, it is the table that was
        // just opened.
        String result_str = sendSplitTable(oldTableid, splitTableid);

        // Each screen receives the original request; frontway decides which one.
        if (hService != null) {
            if (theGlobalParam.getFrontway() == 1 && mainActivity != null) {
                mainActivity.splitTable(json);
            }
            if (theGlobalParam.getFrontway() == 2 && orderFragmentActivity != null) {
                orderFragmentActivity.onSplitTable(json);
            }
        }

        return result_str;
    }

    public String sendSplitTable(int oldTableid, int splitTableid) {
        // Builds OnSplitTable with both table ids. Unlike most of the replies here, it has no
        // directTo property.
        Log.i(TAG, "sendSplitTable");

        String methodName = "OnSplitTable";

        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("oldTableid", oldTableid);
        json.addProperty("splitTableid", splitTableid);
        json.addProperty("method", methodName);

        Log.i(TAG, "json:" + json.toString());

        return json.toString();
    }

    private void SendOpenTableMessage(int peopleNum, int deviceId){
        // Sets lazycount to 0 before opening. The table is passed as a comma-terminated list, so
        // 12 becomes "12,", with "POS" as the opener, no activation code or staff id, and true as
        // the last flag.
        theGlobalParam.setLazycount(0);
        openTableResult otr = theDataDealHelper.OpenTable("POS",
                deviceId + ",", "", peopleNum, "", 0, true);

        // A null result leaves both split fields unchanged. Because splitTable has already cleared
        // splitTableOrderId, no details move in that case.
        if (otr == null) {
            return;
        }
        splitTableid = otr.getTableId();
        splitTableOrderId = otr.getOrderId();
    }


    public  String combineTable(JsonObject json){
        // Merges the order of one table into a target group. All seven keys are required, and the
        // numbered steps run in this order. The OrderPay that is deleted belongs to toorderid,
        // while noworderid keeps its own row and receives the new head count.
        Log.i(TAG,"combineTable:"+json.toString());

        String noworderid = json.get("noworderid").getAsString();
        String toorderid = json.get("toorderid").getAsString();
        int nowdeviceid = json.get("nowdeviceid").getAsInt(); // 来源deviceid
        int todeviceid = json.get("todeviceid").getAsInt();
        int togroup = json.get("togroup").getAsInt();  // group
        int personnum  = json.get("personnum").getAsInt(); // personnum
        int orderstatus  = json.get("orderstatus").getAsInt(); // orderstatus

        // STEP 1
        List<Table> lstables = theGlobalParam.getLsTablesByGroup(togroup);
        // Step 1 passes every table of the target group to appendAllowTable.
        for (Table tbl : lstables) {
            theGlobalParam.appendAllowTable(tbl.getM_tableid());
        }

        // STEP 2:
        if (orderstatus>1){
            // Status values of 1 or less are not written. Larger values update both the cached
            // status and the stored status of the current table.
            theGlobalParam.UpdateTableOrderStatus(nowdeviceid, noworderid, orderstatus);
            dbManager.updateMyTableOrderStatus(nowdeviceid, orderstatus);
        }

        // STEP 3:
        theGlobalParam.UpdateTableStatusZeroByGroup(togroup);

        // STEP 4:
        dbManager.updateOrderDetail_orderid(noworderid, toorderid);

        // STEP 5:
        dbManager.updateMyTableForReset(togroup);

        // STEP 6:
        dbManager.deleteOrderPayByOrderId(toorderid);

        // STEP 7:更新OrderPay 人数
        dbManager.updateOrderPay_personnum(noworderid, personnum);

        // STEP 8:
        Table table = dbView.queryTableById(todeviceid);
        // Step 8 runs only for a target table marked is_append 1. That table row is deleted, and
        // the table cache is reloaded from the database so later lookups no longer find it.
        if (table != null){
            if (table.getIs_append() == 1){
                Log.i(TAG,"Table append:"+table.getIs_append());
                // 从table表格中删除是append的台桌
                dbManager.deleteAppendTable(todeviceid);
                theGlobalParam.setLsTableInfo(dbView.queryTable());
            }
        }

        // The reply echoes the request values back as OnCombineTable.
        String result_str = sendCombineTable(noworderid, toorderid, nowdeviceid, todeviceid, togroup, personnum, orderstatus);

        // frontway 1 sends the request to the main screen's changeTable, while frontway 2 calls
        // the order screen's CombineTables.
        if (hService != null) {
            if (theGlobalParam.getFrontway() == 1 && mainActivity != null) {
                mainActivity.changeTable(json);
            }
            if (theGlobalParam.getFrontway() == 2 && orderFragmentActivity != null) {
                orderFragmentActivity.CombineTables(json);
            }
        }

        return result_str;
    }

    /**
     * Echoes the combine parameters back as OnCombineTable, directed to main, with this device's
     * id and IP.
     */
    public String sendCombineTable(String noworderId, String toorderId, int nowtableId, int totableId, int togroupno,
                                   int personnum, int orderstatus) {
        Log.i(TAG, "sendCombineTable");
        String methodName = "OnCombineTable";

        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("noworderid", noworderId);
        json.addProperty("toorderid", toorderId);
        json.addProperty("nowdeviceid", nowtableId);
        json.addProperty("todeviceid", totableId);
        json.addProperty("togroup", togroupno);
        json.addProperty("personnum", personnum);
        json.addProperty("orderstatus", orderstatus);
        json.addProperty("directTo", "main");
        json.addProperty("method", methodName);

        Log.i(TAG, "json:" + json.toString());

        return json.toString();
    }

    public String changeTable(JsonObject json){
        // Moves an order from the table in olddeviceid to the table in deviceid. Both ids arrive
        // as text and must parse as ints. orderid is required but may be empty, in which case the
        // old table's order id is used.
        Log.i(TAG, "changeTable:" + json);

        String devicecode = json.get("olddeviceid").getAsString();
        String newdevicecode = json.get("deviceid").getAsString();

        String orderId = json.get("orderid").getAsString();
        int oldTableId = Integer.parseInt(devicecode);
        int newTableId = Integer.parseInt(newdevicecode);
        String activecode = "";
        // The activation code comes from the cached table list, while the group further down comes
        // from the database row of the same table.
        Table tbl = theGlobalParam.getTableByTableid(oldTableId);
        if(tbl!=null) {
            activecode = tbl.getM_activationcode();
            int tablegroupno = tbl.getM_tablegroup();
        }
        Table newtbl = theGlobalParam.getTableByTableid(newTableId);
        Log.i(TAG, "==changeTable deviceList==yes"+orderId+"::"+newdevicecode);
        Log.i(TAG, "changeTableId,from:"+oldTableId+" to:"+newTableId);

        // STEP 1: get people num
        int people_num = 1;
        // The people count defaults to 1 when no OrderPay exists for the given id.
        OrderPay orderPay = dbView.querySingleOrderPay(orderId);
        if (orderPay != null){
            people_num = orderPay.getPeople_num();
        }

        // STEP 2: get groupId
        Log.i(TAG,"people_num:"+people_num);
        // The group defaults to 0 when the old table row is missing.
        int groupId = 0;
        Table oldTable = dbView.queryTableById(oldTableId);
        if (oldTable != null){
            groupId = oldTable.getM_tablegroup();
        }

        Log.i(TAG,"groupId:"+groupId);

        // STEP 3: if orderId is null, get orid from old table.
        String newOrderId = "";
        if (orderId!=null && !orderId.isEmpty()){
            newOrderId = orderId;
        }else{
            if (oldTable != null){
                newOrderId = oldTable.getM_tableorderid();
            }
        }
        Log.i(TAG,"newOrderId:"+newOrderId);
        // Opens the new table with the old order's people count and group and the chosen order id,
        // before changeTable moves the data. The returned result is only logged.
        openTableResult otr = theDataDealHelper.OpenTable(newTableId, people_num, groupId, newOrderId);
        Log.i(TAG,"tableId:"+otr.getGroupid());

        // newOrderId is passed in both order-id positions, and the activation code is the one read
        // from the old table.
        theDataDealHelper.changeTable(newOrderId, oldTableId, newTableId,groupId, activecode, newOrderId);

        // The reply echoes the request's orderid and the raw table texts, not newOrderId, so an
        // empty orderid stays empty in the reply.
        String result_str = sendChangeTable(orderId, devicecode, newdevicecode);

        if (hService != null) {
            if (theGlobalParam.getFrontway() == 1 && mainActivity != null) {
                mainActivity.changeTable(json);
            }
            if (theGlobalParam.getFrontway() == 2 && orderFragmentActivity != null) {
                orderFragmentActivity.changeTable(json);
            }
        }
        return result_str;
    }

    /**
     * Builds OnChangeTable from the given texts, directed to main.
     */
    public String sendChangeTable(String orderId, String oldTableId, String newTableId) {
        Log.i(TAG, "sendChangeTable:"+oldTableId+":::"+newTableId);
        String methodName = "OnChangeTable";

        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("orderid", orderId);
        json.addProperty("olddeviceid", oldTableId);
        json.addProperty("deviceid", newTableId);
        json.addProperty("directTo", "main");
        json.addProperty("method", methodName);

        Log.i(TAG, "json:" + json.toString());

        return json.toString();
    }

    public String waiteraskTableInfo2(JsonObject json){
        // Only a table whose cached status is above 0 is examined. Within its group, the first
        // table whose order id gives getOrderIdValue 1 is described by sendTableInfo2. With no
        // such table, or for a closed or missing table, the reply is "". tableid arrives as text
        // and must parse as an int.
        Log.i(TAG, "waiteraskTableInfo2:" + json);

        String deviceid = json.get("devicecode").getAsString();
        String tid = json.get("tableid").getAsString();
        int tableid = Integer.parseInt(tid);

        String result_str = "";

        Table theTable = theGlobalParam.getTableByTableid(tableid);
        if(theTable!=null&&theTable.getM_tablestatus()>0){
            int localgroup = theTable.getM_tablegroup();
            List<Table> ls = theGlobalParam.getLsTablesByGroup(localgroup);
            Iterator<Table> it = ls.iterator();
            while(it.hasNext()) {
                Table tbl = it.next();
                if (theGlobalParam.getOrderIdValue(tbl.getM_tableorderid()) == 1) {
                    result_str = sendTableInfo2(tbl.getM_tableorderid(), tbl.getM_tableid(),
                            deviceid);
                    break;
                }
            }
        }
        return result_str;
    }

    public String sendTableInfo2(String orderId, int tableId, String sendToDeviceId) {
        // Builds OnTableInfo2 for one order. With no OrderPay row the result is "", whereas
        // sendTableInfo answers with a not-open message in that case. When the OrderPay exists,
        // tbl is read without a check, so the table id must be in the cached list.
        Log.i(TAG, "sendTableInfo2="+orderId + "," + tableId + "," + sendToDeviceId);
        Table tbl = theGlobalParam.getTableByTableid(tableId);
        OrderPay op = dbView.querySingleOrderPay(orderId);

        BigDecimal total = new BigDecimal(0);
        BigDecimal discount_price = new BigDecimal(0);
        String result_str = "";

        if (op != null) {
            int personNum = op.getPeople_num();
            String starttime = op.getStart_time();

            int orderstatus = op.getStatus();
            String staffid = op.getUser();

            String ordertime = op.getOrder_datetime();
            int discount = op.getDiscount();
            BigDecimal tips = op.getTips();
            int servicediscount = op.getServicediscount();
            BigDecimal coupon = op.getCoupon();
            int point = op.getPoint();

            Log.i(TAG, "orderstatus=" + orderstatus);

            // Details come from queryFineSplitOrderDetail, one JSON object per row, each carrying
            // the table id in deviceid.
            List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
            JsonArray jarr = new JsonArray();
            Iterator<OrderDetail> it = ls.iterator();

            while (it.hasNext()) {
                OrderDetail od = it.next();

                String additons = (od.getDish_additons() == null ? "" : od.getDish_additons());
                String additionids = (od.getDish_addtionids() == null ? "" : od.getDish_addtionids());

                JsonObject tmpobj = new JsonObject();
                tmpobj.addProperty("orderid", "" + orderId);
                tmpobj.addProperty("deviceid", "" + tableId);

                String dishNameExtString = "";
                // For ids 0 and -1 the name is appended after the id, so a row with id -1 and name
                // Note is sent as "-1Note".
                if (od.getDish_id() == 0 || od.getDish_id() == -1) {
                    dishNameExtString = od.getDish_name();
                }
                Log.i(TAG, "dishNameExtString6:" + dishNameExtString);

                tmpobj.addProperty("dishid", od.getDish_id() + dishNameExtString);
                tmpobj.addProperty("number", "" + od.getNumber());
                tmpobj.addProperty("discount", "" + od.getDish_discount());
                tmpobj.addProperty("discount_real", "" + od.getDish_discount_real());
                tmpobj.addProperty("additions", additons);
                tmpobj.addProperty("addtionids", additionids);

                tmpobj.addProperty("memo", od.getDish_memo());
                tmpobj.addProperty("subtotalprice", "" + od.getDish_addition_price());
                tmpobj.addProperty("totalprice", "" + od.getPrice());
                tmpobj.addProperty("printer", "" + od.getDish_printid());
                tmpobj.addProperty("seq", od.getSeq());

                tmpobj.addProperty("status", od.getStatus());
                tmpobj.addProperty("num", od.getNum());
                tmpobj.addProperty("extraPrice", "" + od.getExtra_price());

                tmpobj.addProperty("starttime", od.getStart_time());
                tmpobj.addProperty("ordertime", od.getOrder_datetime() == null ? "" : od.getOrder_datetime());

                tmpobj.addProperty("md5_sign", od.getMd5_sign());
                tmpobj.addProperty("is_fixcost", od.getIs_fixcost());
                tmpobj.addProperty("ordergroup", od.getOrdergroup());
                tmpobj.addProperty("is_combo", od.getIs_combo());
                tmpobj.addProperty("parent_md5", od.getParent_md5());
                tmpobj.addProperty("category_id", od.getCategory_id());
                jarr.add(tmpobj);
            }

            Log.i(TAG, "sendTableInfo2::" + jarr.size());
            String methodName = "OnTableInfo2";
            Log.i(TAG, "methodName:" + methodName);
            JsonObject json = new JsonObject();
            json.addProperty("device_id", theGlobalParam.getTheAndroidId());
            json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
            // method is set to logon here and set again to OnTableInfo2 further down. Gson's
            // addProperty replaces the earlier value, so the reply's method is OnTableInfo2.
            json.addProperty("method", "logon");
            json.addProperty("orderid", orderId);
            json.addProperty("deviceid", "" + tableId);
            json.addProperty("todevice", sendToDeviceId);
            String tbactivecode = "";
            if (tbl.getM_activationcode() != null) {
                tbactivecode = tbl.getM_activationcode();
            }
            json.addProperty("code",tbactivecode);
            json.addProperty("status", tbl.getM_tablestatus());
            json.addProperty("staffid", staffid);
            json.addProperty("group", tbl.getM_tablegroup());

            json.addProperty("number", personNum);
            json.addProperty("starttime", starttime);
            json.addProperty("ordertime", ordertime);
            json.addProperty("orderstatus", orderstatus);

            json.addProperty("discount", discount);
            json.addProperty("servicediscount", servicediscount);
            json.addProperty("coupon", coupon);
            json.addProperty("point", point);
            json.addProperty("tips", tips);
            // detail holds the array as a string, so the receiver has to parse it separately.
            json.addProperty("detail", jarr.toString());

            String discount_type = "";
            if (op.getDiscount_type() != null) {
                discount_type = op.getDiscount_type();
            }
            json.addProperty("discount_type", discount_type);
            json.addProperty("discount_real", "" + op.getDiscountReal());
            json.addProperty("coupon_name", op.getCoupon_name());
            json.addProperty("remark", op.getRemark());


            json.addProperty("directTo", "main");
            json.addProperty("method", methodName);
            Log.i(TAG, "json:" + json.toString());
            return json.toString();
        } else {
            Log.i(TAG, "op = null set sendTableNotOpen");
        }

        return result_str;
    }

    /**
     * 扫码点餐生成完成时的下单消息
     *
     * */
    public String QuickOrderMessage(JsonObject json){
        // The order arrives as a JSON string under the order key and is parsed into a second
        // object. The OrderPay is built in memory with status 2 and table id -1, then passed to
        // updateQuickOrderPay.
        Log.i(TAG, "QuickOrderMessage::" + json);
        String order_str = theGlobalParam.getJsonString(json, "order");
        JsonObject jobj = theGlobalParam.parseJsonObject(order_str);
        Log.i(TAG, "jobj:"+jobj.toString());
        OrderPay op = new OrderPay() ;
        // deviceid, ordertime, payway, starttime, change, discount, discount_value, last_value,
        // orderid, personnum, servicecharge, tax, tips, totaldue, totalprice, coupon and point are
        // all required in the nested order object.
        String opdevice = jobj.get("deviceid").getAsString();
        op.setDeviceId(opdevice);
        op.setOrder_datetime(jobj.get("ordertime").getAsString());
        op.setPayway(jobj.get("payway").getAsString());
        op.setStart_time(jobj.get("starttime").getAsString());
        op.setChange(jobj.get("change").getAsBigDecimal());
        int discount = jobj.get("discount").getAsInt();
        op.setDiscount(jobj.get("discount").getAsInt());
        op.setDiscount_value(jobj.get("discount_value").getAsBigDecimal());
        op.setLast_value(jobj.get("last_value").getAsBigDecimal());
        String orderid = jobj.get("orderid").getAsString();
        op.setOrder_id(orderid);
        op.setPeople_num(jobj.get("personnum").getAsInt());
        op.setService_charge(jobj.get("servicecharge").getAsBigDecimal());
        op.setStatus(2);
        op.setTable_id(-1);
        op.setTax(jobj.get("tax").getAsBigDecimal());
        op.setTips(jobj.get("tips").getAsBigDecimal());
        op.setTotal_due(jobj.get("totaldue").getAsBigDecimal());
        op.setTotal_price(jobj.get("totalprice").getAsBigDecimal());
        op.setCoupon(jobj.get("coupon").getAsBigDecimal());
        op.setPoint(jobj.get("point").getAsInt());
        // discount_real is 100 minus the integer discount, so a discount of 90 stores 10 and a
        // discount of 100 stores 0.
        BigDecimal discount_real = new BigDecimal(100 - discount);
        op.setDiscountReal(discount_real);
        Log.i(TAG, "QuickOrderMessage discount_real:"+discount_real); //这个值需要在这里更新
        //将此OrderPay 写入数据库
        dbManager.updateQuickOrderPay(op);
        return "OK";
    }

    private OrderDetail dealOrderDetail2(JsonObject json, int way, String opdevice) {
        // Builds one detail row from a request object. A num of 0 marks a new row. Any other num
        // only writes the staff name of that existing row and leaves its other fields as stored.
        // For a new row, way 1 uses addSelfOrderDetail and returns straight away; other ways use
        // addOrderDetail and then set the order's table status to 2.
        Log.i(TAG, "dealOrderDetail2::"+json.toString());

        OrderDetail od = new OrderDetail();
        int dishId = 0;
        String dishStr = json.get("dishid").getAsString();
        BigDecimal dishPrice = new BigDecimal(0);
        String dishName;
        int choosedDishNum = Integer.parseInt(json.get("number").getAsString());
        BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();
        String discount_item = "No";
        // A dish string starting with 0 is a free-text dish: "0Tea" gives the name Tea and takes
        // its price from dish_price. Any other text must be a number naming a catalogue dish,
        // because that dish's name, price and discount flag are read without a check.
        if (dishStr.startsWith("0")){
            dishName = dishStr.substring(1);
            dishPrice = theGlobalParam.getJsonBigDecimal(json, "dish_price");
        } else {
            dishId = Integer.parseInt(dishStr);
            Dish dish = theGlobalParam.getDishByDishid(dishId);
            dishName = dish.getDish_name();
            dishPrice = dish.getDish_price();
            discount_item = dish.getDiscountItem();
        }

        Log.i(TAG, "dealOrderDetail 1 ::"+dishName+","+dishPrice);
        String orderId = json.get("orderid").getAsString();
        // printer, number and discount arrive as numeric text and are parsed with parseInt.
        int printerid = Integer.parseInt(json.get("printer").getAsString());
        BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal();
        BigDecimal extraPrice = json.get("extraPrice").getAsBigDecimal();
        String staffname = json.get("staff").getAsString();
        String dishMemo = json.get("memo").getAsString();
        String subInfo = json.get("additions").getAsString();
        String addtionids = json.get("addtionids").getAsString();
        int dishDisscount = Integer.parseInt(json.get("discount").getAsString());
        int status = json.get("status").getAsInt();
        String md5_sign = "";
        if (json.has("md5_sign")) {
            md5_sign = json.get("md5_sign").getAsString();
        }
        Log.i(TAG, "md5_sign:"+md5_sign);
        int num = 0;
        if (json.has("num")) {
            num = json.get("num").getAsInt();
        }
        int seq = 0;
        if (json.has("seq")) {
            seq = json.get("seq").getAsInt();
        }

        boolean isNew = true;
        // A new row gets a random seq from 0 to 8,999,999, which replaces any seq the request
        // carried.
        if (num == 0) {
            isNew = true;
            seq = (int) (Math.random()*9000000);
        }  else {
            //不是新菜单
            od.setNum(num);
            isNew =false;
        }
        od.setDish_id(dishId);
        od.setOrder_id(orderId);
        od.setSeq(seq);
        od.setStatus(status);
        od.setDish_name(dishName);
        od.setDish_printid(printerid);
        od.setNumber(choosedDishNum);
        od.setDish_price(dishPrice);
        od.setPrice(totalprice);
        od.setDish_memo(dishMemo);
        od.setDish_additons(subInfo);
        od.setDish_addtionids(addtionids);
        od.setDish_discount(dishDisscount);
        od.setDish_addition_price(subdishTotalPrice);
        od.setExtra_price(extraPrice);
        od.setDiscountItem(discount_item);
        Date curDate =  new Date(System.currentTimeMillis());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String   starttime = sdf2.format(curDate);
        od.setStart_time(starttime);
        od.setMd5_sign(md5_sign);

        if (isNew) {
            Log.i(TAG, "add new orderdetail record.");
            dbManager.addSystemLog(
                    UtilHelper.GenSystemLogString("Order item", orderId+";"+dishId+";"+dishName+";"+totalprice+";"+subInfo
                            , opdevice , ""));
            if (way == 1) {
                dbManager.addSelfOrderDetail(od);
            } else {
                dbManager.addOrderDetail(od);
            }
            // The new row's num is taken as the highest num stored for the order, and the staff
            // name is then written to that row.
            num = dbView.GetMaxOrderDetailNum(orderId);
            od.setNum(num);
            dbManager.updateOrderDetail_staff(num, staffname);

            if (way == 1)
                return od;
        } else {
            dbManager.updateOrderDetail_staff(num, staffname);
        }

        int tableid = dbView.GetTableIdByOrder(orderId);
        dbManager.updateMyTableOrderStatus(tableid, 2);

        Log.i(TAG, "Succ to append od");
        return od;
    }

    /**
     * 累计账单的消息
     *
     * */
    public String splitBill2(JsonObject json){
        // Records one partial payment of an order as a new split OrderPay and, for item splits,
        // marks the paid details. The reply is an updateOrderInfo message for old_orderid and
        // tableId. It is built even when old_orderid has no OrderPay.
        Log.i(TAG, "splitBill2::"+json.toString());
        json.get("orderid").getAsString();
        BigDecimal total_price = theGlobalParam.getJsonBigDecimal(json, "total_price");
        BigDecimal change_price = theGlobalParam.getJsonBigDecimal(json, "change");
        String paydatetime = theGlobalParam.getJsonString(json, "paydatetime");
        String payway = theGlobalParam.getJsonString(json,"payway");
        String old_orderid = theGlobalParam.getJsonString(json, "old_orderid");
        int tableId = theGlobalParam.getJsonInt(json, "tableId");
        Log.i(TAG, "add splitOrderPay,old_orderid:"+old_orderid);
        String splitOrderDetailNums = theGlobalParam.getJsonString(json, "splitOrderDetailNums");
        int splitway = theGlobalParam.getJsonInt(json, "splitway");
        OrderPay orderPay = dbView.querySingleOrderPay(old_orderid);
        if (orderPay!=null){
            OrderPay splitOrderPay = orderPay;//注意：引用
            // The split id is the parent id, a dash and the current split count, so an order A100
            // that already has two splits gives A100-2.
            int splitOrderCount = dbView.getSplitOrderCount(orderPay.getOrder_id());
            String new_order_id = orderPay.getOrder_id() + "-" +(splitOrderCount);
            Log.i(TAG, "new_order_id:"+new_order_id);
            // This changes the object returned by querySingleOrderPay in place, so
            // orderPay.getOrder_id() now returns the new id as well. The payway update below uses
            // old_orderid to reach the parent row.
            splitOrderPay.setOrder_id(new_order_id);
            // Split rows get status 8, and both total_price and total_due become the paid amount.
            splitOrderPay.setStatus(8);
            splitOrderPay.setTotal_price(total_price);
            splitOrderPay.setTotal_due(total_price);
            splitOrderPay.setChange(change_price);
            splitOrderPay.setPayway(payway);
            splitOrderPay.setOrder_datetime(paydatetime);
            dbManager.addSplitOrderPay(splitOrderPay);
            if (!orderPay.equals("Separate")){
                dbManager.updateOrderPay_payway(old_orderid,"Separate");
            }
//            如果是按照item切割的话，需要 更新菜单的splitnum
            if (splitway == 2) {//Item
                // Only splitway 2 marks detail rows. The nums list is separated by a comma
                // followed by a space, so "5, 9" marks rows 5 and 9 with the new id, while "5,9"
                // stays one part.
                if (splitOrderDetailNums !=null && !splitOrderDetailNums.isEmpty()) {
                    String [] splitOrderDetailArr = splitOrderDetailNums.split(", ");
                    if (splitOrderDetailArr != null && splitOrderDetailArr.length > 0) {
                        for (String orderDetailNum: splitOrderDetailArr) {
                            Log.i(TAG, "orderDetailNum:"+orderDetailNum);
                            dbManager.updateOrderDetail_split (
                                    old_orderid, Integer.parseInt(orderDetailNum), 1, new_order_id);
                        }
                    }

                }

            }
        }
        String result_str = sendToAllDeviceUpdateOrderinfo(old_orderid, tableId, theGlobalParam.getTheAndroidId());

        return result_str;
    }


    /**
     * 同步结账的消息
     *
     * */
    public String lastBill(JsonObject json){
        // Closes out a paid order. Most keys are required. gathering, oddChange and memberid must
        // be present but may be JSON null, which gives 0, 0 and "". discount_real is used only
        // when it is present and not null. The database is written first; then the table is freed
        // in memory and on disk, the accounting flag is cleared, the table is closed, the screens
        // are told and the order is uploaded.
        Log.i(TAG, "lastBill::"+json.toString());
        String opdevice = json.get("deviceid").getAsString();
        String orderid = json.get("orderid").getAsString();
        BigDecimal vat = json.get("vat").getAsBigDecimal();
        BigDecimal gathering = new BigDecimal(0);
        if (!json.get("gathering").isJsonNull())
            gathering = json.get("gathering").getAsBigDecimal();
        BigDecimal oddChange = new BigDecimal(0);
        if (!json.get("oddChange").isJsonNull())
            oddChange= json.get("oddChange").getAsBigDecimal();
        BigDecimal serviceCharge = json.get("serviceCharge").getAsBigDecimal();
        BigDecimal lastPrice = json.get("lastPrice").getAsBigDecimal();
        String paydatetime = json.get("paydatetime").getAsString();
        BigDecimal tips = json.get("tips").getAsBigDecimal();
        String payway = json.get("payway").getAsString();
        int tableid = json.get("tableid").getAsInt();
        int group = json.get("group").getAsInt();
        int discount = json.get("discount").getAsInt();
        String remark = json.get("remark").getAsString();
        String memberid = "";
        int servicediscount = json.get("servicediscount").getAsInt();
        BigDecimal coupon = json.get("coupon").getAsBigDecimal();
        int point = json.get("point").getAsInt();
        if (!json.get("memberid").isJsonNull())
            memberid = json.get("memberid").getAsString();

        //discount_real
        if (json.has("discount_real") && !json.get("discount_real").isJsonNull()) {
            Log.i(TAG, "update discount real:"+json.get("discount_real").getAsBigDecimal());
            dbManager.updateOrderPay_discountReal(orderid,
                    json.get("discount_real").getAsBigDecimal());
        }
        dbManager.updateOrderPay_discount(orderid,discount);
        dbManager.updateOrderPay_remark(orderid,remark);
        // All settlement figures, the paying device and the member id are written in one call,
        // after the discount and the remark.
        dbManager.updateOrderPay_account(orderid, vat, gathering, oddChange, serviceCharge, lastPrice, paydatetime, tips, payway, opdevice, memberid, servicediscount, coupon, point);

        // 更新台桌状态
        theGlobalParam.UpdateTableOrderStatus(tableid, orderid, 0);
//      增加myTable表的更新
        dbManager.updateMyTableOrderStatus(tableid, 0);
        // 设置账单正在产生的标志位改为false
        theGlobalParam.setIsAccounting(false);
        // The table cache is reloaded before the group lookup, so the lookup sees the table rows
        // as they are now.
        theGlobalParam.setLsTableInfo(dbView.queryTable());
        List<Table> sLsTables = theGlobalParam.getLsTablesByGroup(group);
        Log.i(TAG, "sLsTables size:"+sLsTables.size()); //这里可能为0，此时按台桌重新取分组
        // When the given group has no tables left, the group is read again from the table row.
        // That row must exist, because its group is read without a check.
        if (sLsTables ==null || sLsTables.size()<=0){
            Table newTable = dbView.queryTableById(tableid);
            group = newTable.getM_tablegroup();
            Log.i(TAG, "new table groupno:"+group);
            sLsTables = theGlobalParam.getLsTablesByGroup(group);
            Log.i(TAG, "new table sLsTables size:"+ sLsTables.size());
        }
        // closeTable gets way 1 and the room label here. cancelTable calls the same helper with
        // way 2.
        theDataDealHelper.closeTable(opdevice, sLsTables, orderid, tableid, 1, "room", "");
        // The reply carries the group that was actually used, which may be the re-read one.
        String result_str = sendFinish(orderid, group,tableid,theGlobalParam.getJsonString(json,"device_ip"));
        // Both screen checks run, and frontway decides which screen sees the request.
        if (theGlobalParam.getFrontway()==2 && hService!= null && orderFragmentActivity!=null){
            this.orderFragmentActivity.finishTable(json);
        }
        if (theGlobalParam.getFrontway()==1 && hService!=null && mainActivity!=null){
            this.mainActivity.finishTable(json);
        }
        // uploadOrder runs last, after the screens have been told.
        theGlobalParam.uploadOrder(context, orderid);
        return result_str;
    }

    /**
     * 同步结账 发送结业数据
     *
     * */
    public String sendFinish(String orderId, int groupNo, int tableId, String ip) {
        // method is set to logon first and then replaced by OnFinishTable, so the reply's method
        // is OnFinishTable.
        Log.i(TAG, "sendFinish");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "logon");
        json.addProperty("orderid", orderId);
        json.addProperty("group", groupNo);
        json.addProperty("tableId", tableId);
        json.addProperty("directTo", "main");
        json.addProperty("method", "OnFinishTable");
        Log.i(TAG, "json:"+json.toString());
        return json.toString();
    }

    /**
     * 切分账单的消息
     *
     * */
    public void splitBill(JsonObject json){
        // Stores a split bill as an OrderSplit row and announces it with OnSplitBill through
        // sendToMqtt. Unlike splitBill2, it returns nothing. opdiscount is written to the order
        // before the split row is built.
        Log.i(TAG, "splitBill::"+json.toString());
        json.get("deviceid").getAsString();
        int discount = json.get("opdiscount").getAsInt();
        String orderid = json.get("orderid").getAsString();
        dbManager.updateOrderPay_discount(orderid,discount);
        OrderSplit osplit = new OrderSplit() ;
        osplit.setM_change(json.get("change").getAsBigDecimal());
        String shouldDishes = json.get("dishidstrs").getAsString();
        osplit.setM_dish_idstrs(shouldDishes);
        if (shouldDishes!=null && shouldDishes.length()>0){
            // dishidstrs is a comma list of num:flag pairs: "12:1,13:0" marks only detail 12 with
            // updateOrderDetail_splitnum. Every pair needs a colon, otherwise tmparr[1] is out of
            // range.
            String [] arr = shouldDishes.split(",");
            for (String s:arr){
//				修改OrderDetail表中是否被选中的状态
                String [] tmparr = s.split(":");
                if (Integer.parseInt(tmparr[1])==1){
                    dbManager.updateOrderDetail_splitnum(Integer.parseInt(tmparr[0]), orderid);
                }
            }
        }
        // memberid must be present but may be JSON null, in which case an empty member id is
        // stored.
        String memberid = "";
        if (!json.get("memberid").isJsonNull())
            memberid = json.get("memberid").getAsString();
        osplit.setMembership_id(memberid);
        osplit.setM_ordertime(json.get("ordertime").getAsString());
        osplit.setM_payway(json.get("payway").getAsString());
        osplit.setM_dishprice(json.get("dishprice").getAsBigDecimal());
        osplit.setM_personnum(json.get("personnum").getAsInt());
        osplit.setM_price(json.get("price").getAsBigDecimal());
        osplit.setM_serviceprice(json.get("serviceprice").getAsBigDecimal());
        osplit.setM_tips(json.get("tips").getAsBigDecimal());
        osplit.setM_totaldue(json.get("totaldue").getAsBigDecimal());
        osplit.setM_vatprice(json.get("vatprice").getAsBigDecimal());
        osplit.setM_order_id(orderid);
        osplit.setCoupon(json.get("coupon").getAsBigDecimal());
        osplit.setPoint(json.get("point").getAsInt());
        dbManager.addOrderSplit(osplit);

        // The stored splits are only logged. The number sent back is GetMaxOrderSplitNum for the
        // order.
        List<OrderSplit> ls = dbView.queryOrderSplit(orderid);
        for(OrderSplit os : ls){
            Log.i(TAG, "splitBill::" + os.getM_numst());
        }
        int numst = dbView.GetMaxOrderSplitNum(orderid);

        JsonObject json2 = new JsonObject();
        json2.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json2.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json2.addProperty("method", "OnSplitBill");
        json2.addProperty("orderId", orderid);
        json2.addProperty("numst", numst);
        json2.addProperty("directTo", "main");
        Log.i(TAG, "json2:"+json2.toString());
        sendToMqtt(json2);
    }

    /**
     * 收到打印账单的消息
     *
     * */
    public String PrintBillMessage(JsonObject json){
        // Writes the bill's discounts before printing. menu is a JSON array string whose items
        // carry menuNum and an integer discount_real; info is a JSON object string with the order
        // id and the order-level discount fields. The database is updated even when the printer is
        // missing or not in mode 1, and in that case nothing prints.
        Log.i(TAG, "PrintBillMessage:"+json);
        int printid = json.get("printid").getAsInt();
        Printer p = theGlobalParam.GetPirnterById(printid);
        String menu_str = theGlobalParam.getJsonString(json, "menu");
        JsonArray menuArr = theGlobalParam.parseJsonArray(menu_str);
        Log.i(TAG, "MENU SIZE:" + menuArr.size());
        Iterator<JsonElement> iter =  menuArr.iterator();
        while (iter.hasNext()) {
            JsonObject menuItemObj = (JsonObject) iter.next();

            // discount_real is read as an int here and becomes the detail discount for row
            // menuNum; a value of 15 stores 15.
            int discount_real = menuItemObj.get("discount_real").getAsInt();
            int menuNum = menuItemObj.get("menuNum").getAsInt();
            Log.i(TAG, "menuNum:"+menuNum+"discount_real:"+discount_real);
            dbManager.updateOrderDetail_discount(menuNum, discount_real);
        }

        String info_str = theGlobalParam.getJsonString(json, "info");
        JsonObject menuObj = theGlobalParam.parseJsonObject(info_str);
        String orderid = menuObj.get("orderid").getAsString();
        Log.i(TAG, "orderid:"+ orderid);
        //读取优惠券名字、优惠券金额、优惠折扣并更新账单
        String coupon_name = theGlobalParam.getJsonString(menuObj, "coupon_name");
        BigDecimal coupon = theGlobalParam.getJsonBigDecimal(menuObj, "coupon");
        int intdiscount = theGlobalParam.getJsonInt(menuObj, "intdiscount");
        String discount_type = theGlobalParam.getJsonString(menuObj, "discount_type");
        String remark = theGlobalParam.getJsonString(menuObj, "remark");
        BigDecimal discount_real = theGlobalParam.getJsonBigDecimal(menuObj,"discount_real");
        dbManager.updateOrederPay_discount(orderid, discount_type, intdiscount, discount_real, coupon, coupon_name, remark);

        // Only a known printer in mode 1 prints, and isquick is then required in info.
        if (p!=null && p.getMode()==1){
            Log.i(TAG, "start to print bill ");
            Log.i(TAG, "menuObj:"+menuObj.toString());
            boolean isquick = menuObj.get("isquick").getAsBoolean();
            if (isquick) { //快速点餐
                // For quick orders, the printed table name is the current food code from
                // GlobalParam, added into the info object.
                String tablename = theGlobalParam.getFoodcode();
                Log.i(TAG, "tablename:"+tablename);
                menuObj.addProperty("tablename", tablename);
            }
            // deviceId, printway and printnumber are required only on this printing path.
            theGlobalParam.sendPrintBillMessage(json.get("deviceId").getAsString(), printid,json.get("printway").getAsString(), menuObj, menuArr ,json.get("printnumber").getAsInt(), 0);
        }
        return "OK";
    }

    /**
     * 打开钱箱
     *
     * */
    public String openCashMessage(JsonObject json){
        // Opens the drawer only through a known printer in mode 1. deviceId and foot are read only
        // in that case, and the reply is OK either way.
        Log.i(TAG, "onOpenCashMessage::::"+json.toString());
        int printid = json.get("printid").getAsInt();
        Printer p = theGlobalParam.GetPirnterById(printid);
        Log.i(TAG, "onOpenCashMessage:: p.getMode() ::" + (p != null ? String.valueOf(p.getMode()) : "null"));
        if (p!=null && p.getMode()==1) {
            theGlobalParam.sendOpenCashDrawerMessage(json.get("deviceId").getAsString(),
                    json.get("printid").getAsInt(),
                    json.get("foot").getAsInt());
        }
        return "OK";
    }

    /**
     * 催账单的通知
     *
     * */
    public String readyBill(JsonObject json){
        // Requires deviceid, tableId, orderId, orderstatus and splitdish. An order whose
        // getOrderIdValue is -1 gets "" and nothing changes. Otherwise sendReadyBill changes the
        // table's status and builds OnReadyBill.
        Log.i(TAG, "readyBill::"+json.toString());
        String devicecode = json.get("deviceid").getAsString();
        int tableid = json.get("tableId").getAsInt();
        String orderid = json.get("orderId").getAsString();
        int orderstatus = json.get("orderstatus").getAsInt();
        // splitdish 1 means true; any other number means false.
        int splitdish = json.get("splitdish").getAsInt();
        String result_str = "";
        int num = theGlobalParam.getOrderIdValue(orderid);
        if (num==-1)
            return result_str;
        result_str = sendReadyBill(devicecode,tableid,orderid,orderstatus, splitdish==1, theGlobalParam.getJsonString(json, "device_ip"));
        return  result_str;
    }

    /**
     * 准备结账，更新桌台及订单状态并生成通知消息
     */
    public String sendReadyBill(String did, int tableId, String orderId, int orderstatus, boolean splitdish, String ip) {
        // The table and order status is updated in GlobalParam before the message is built, so the
        // reply describes a change that has already been made.
        Log.i(TAG, "sendReadyBill");
        // 跟新桌台及订单的状态
        theGlobalParam.UpdateTableOrderStatus(tableId, orderId, orderstatus);

        JsonObject json = new JsonObject();
        String device_id = theGlobalParam.getTheAndroidId();
        json.addProperty("device_id", device_id);
        json.addProperty("device_ip","" + theGlobalParam.getLocalIP());
        json.addProperty("tableId", tableId);
        json.addProperty("orderId", orderId);
        json.addProperty("orderstatus", orderstatus);
        json.addProperty("splitdish", (splitdish==true)?1:0);
        json.addProperty("directTo", "main"); // 发送给哪个activity
        String method = "OnReadyBill";
        json.addProperty("method", method);

        Log.i(TAG, "json:" + json.toString());
        return json.toString();
    }


    public String cancelTable(JsonObject json) {
        // Cancels an open order and frees its tables. deviceid and group arrive as text and must
        // parse as ints; orderid and remark are required and staff_name is optional. The caller's
        // device_id is written as the order's device id before closeTable runs.
        Log.i(TAG,"cancelTable:"+json.toString());
        String device_id = theGlobalParam.getJsonString(json, "device_id");
        String device_ip = theGlobalParam.getJsonString(json, "device_ip");
        String opdevice = "";
        String orderId = json.get("orderid").getAsString();
        int tableId = Integer.parseInt( json.get("deviceid").getAsString());
        int groupno = Integer.parseInt( json.get("group").getAsString());
        String remark = json.get("remark").getAsString();
        String staff_name = "";
        if (json.has("staff_name")) {
            staff_name = json.get("staff_name").getAsString();
        }

        Log.i("cancelTable", "orderId=" + orderId + ",tableId=" + tableId + ",groupno=" + groupno+";staff_name:"+staff_name);
        // The accounting flag is cleared before anything else, as lastBill also does.
        theGlobalParam.setIsAccounting(false);

        List<Table> sLsTables = theGlobalParam.getLsTablesByGroup(groupno);
        // Same fallback as lastBill: an empty group is replaced by the current group of the table
        // row, and that row must exist.
        if (sLsTables == null || sLsTables.size() <= 0) {
            // 查询对应的桌台
            Table newTable = dbView.queryTableById(tableId);
            groupno = newTable.getM_tablegroup();
            Log.i(TAG,"new table groupno:"+groupno);
            sLsTables = theGlobalParam.getLsTablesByGroup(groupno);
            Log.i(TAG,"new table sLsTables size:"+sLsTables.size());
        }
        dbManager.updateOrderPay_deviceId(orderId, device_id);
        String cancel_remark = "";
        // The remark starts with the staff label, the name and "; " only when a staff name was
        // given, followed by the reason label and the reason. With no staff name, it is just the
        // reason label and the reason.
        if (staff_name.isEmpty() != true) {
            cancel_remark += theGlobalParam.getContext().getResources().getString(R.string.cancel_order_staff)+staff_name+"; ";
        }
        cancel_remark += theGlobalParam.getContext().getString(R.string.cancel_reason)+remark;
        Log.i(TAG, "cancel_remark:"+cancel_remark);
        // way 2 and the composed remark set a cancel apart from the way-1 close in lastBill. The
        // opening device is passed as empty.
        theDataDealHelper.closeTable(opdevice, sLsTables, orderId, tableId, 2, "room", cancel_remark);
        String result_str = sendCancelTable(orderId, ""+groupno, ""+tableId, device_ip);
        Log.i("cancelTable", json.toString());

        if (theGlobalParam.getFrontway()==2 && hService != null) {
            // 客户点单方式，直接发送
            if (orderFragmentActivity!=null)
                orderFragmentActivity.CancelTable(json);
        }

        if (theGlobalParam.getFrontway()==1 && hService != null) {
            if (mainActivity!=null)
                mainActivity.cancelTable(json);
        }
        // After the screens are told, every waiter is asked to refresh with an empty device_id,
        // and the order is then uploaded.
        refreshTableInfoAllWaiter("");
        theGlobalParam.uploadOrder(context, orderId);
        return result_str;
    }

    /**
     * 取消订单
     */
    public String sendCancelTable(String orderId, String groupNo, String tableId, String ip) {
        // Builds OnCancelTable with the group and the table id as text, directed to main.
        JsonObject json = new JsonObject();
        String device_id = theGlobalParam.getTheAndroidId();
        json.addProperty("device_id", device_id);
        json.addProperty("device_ip","" + theGlobalParam.getLocalIP());
        json.addProperty("orderid", orderId);
        json.addProperty("group", groupNo);
        json.addProperty("tableId",tableId);
        json.addProperty("directTo", "main"); // 发送给哪个activity
        String method = "OnCancelTable";
        json.addProperty("method", method);

        Log.i(TAG, "json:" + json.toString());
        return json.toString();
    }

    /**
     * 退菜
     */
    public String RetreatOrder(JsonObject json) {
        // Marks one ordered item as returned and prints a return ticket. At getOrderIdValue -1
        // only an updateOrderInfo reply is built, with devicecode parsed as the table id.
        // Otherwise the detail is found by order, dish id and seq. Tickets print only when both
        // the detail and its OrderPay exist, but status 355 and the reason are written to num
        // either way.
        Log.i(TAG, "RetreatOrder:"+json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        String reason = json.get("reason").getAsString();
        int seq = json.get("seq").getAsInt();
        String result_str = null;
        String staff_name = theGlobalParam.getJsonString(json, "staff_name");
        // 获得订单信息
        Log.i(TAG, "staff_name:"+staff_name);
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            // 该订单不在自己这里。
            Log.i(TAG, "\u901a\u77e5\u5176\u4ed6\u8a2d\u5099\u66f4\u65b0\u8a02\u55ae\u6578\u64da\uff1asendPrintOrder");
            String deviceid = theGlobalParam.getTheAndroidId();
            result_str = sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), deviceid);
        } else {
            int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
            OrderDetail orderdetail = dbView.querySingleOrderDetailByNum(num);
            OrderPay orderPay = dbView.querySingleOrderPay(orderid);
            if (orderdetail != null && orderPay != null) {
                int pid = orderdetail.getDish_printid();

                String tablename = orderPay.getTable_name();
                // The table name falls back from the order's own name to the name of its table id,
                // and then to empty.
                if (tablename == null || tablename.isEmpty()) {
                    tablename = dbView.getTableNameById(orderPay.getTable_id());
                }
                if (tablename==null)
                    tablename = "";
                Log.i(TAG, "tablename:"+tablename);
                // 退菜包括修改订单和发送订单两个步骤。

                // 下发，但是让厨房打印退菜信息。
                if (orderdetail.getDish_id() == -1) {
                    List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid, orderdetail.getMd5_sign());
                    if (comboOrderList != null) {
                        Log.i(TAG, "comboOrderList size:"+comboOrderList.size());
                        Iterator<OrderDetail> def = comboOrderList.iterator();
                        while (def.hasNext()) {
                            OrderDetail od = def.next();
                            pid = od.getDish_printid();
                            JsonArray ja = new JsonArray();
                            JsonObject tmpobj = new JsonObject();
                            tmpobj.addProperty("addtions", "");
                            // Each ticket line carries the cancel label as memo, the reason as
                            // chase, and the row's quantity and price. Its title is the first
                            // non-empty of the print name, the catalogue name and the stored name.
                            String memo = "(" + context.getString(R.string.canclebillStr) + ")";
                            tmpobj.addProperty("memo", memo);
                            String chase = "";
                            if (reason != null)
                                chase = reason;
                            tmpobj.addProperty("chase", chase);
                            tmpobj.addProperty("number", od.getNumber());
                            Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), od.getDish_id());
                            String print_title = "";
                            if (dish.getPrint_name() != null && !dish.getPrint_name().isEmpty()) {
                                print_title = dish.getPrint_name();
                            } else if (dish.getDish_name() != null && !dish.getDish_name().isEmpty()) {
                                print_title = dish.getDish_name();
                            } else if (od.getDish_name() != null && !od.getDish_name().isEmpty()) {
                                print_title = od.getDish_name();
                            }
                            Log.i(TAG, "print_title:"+print_title+";"+od.getDish_name());
                            tmpobj.addProperty("title", print_title);
                            tmpobj.addProperty("price", od.getPrice() + "");
                            Log.i(TAG, "tmpobj:"+tmpobj.toString());
                            ja.add(tmpobj);
                            if (theGlobalParam.getUiSet().getPrint_dishname() == 1) {
                                Log.i(TAG, "print dish name");
                                tmpobj.addProperty("dish_name", dish.getDish_name());
                            }

                            // 通知厨房打印退菜
                            theGlobalParam.sendPrintKitchenMessage("",
                                    pid,
                                    "order",
                                    "",
                                    false,
                                    tablename,
                                    staff_name,
                                    1,
                                    ja,
                                    0,"");
                            // 修改退菜订单的手机员信息
                            dbManager.updateOrderDetail_staff(num, staff_name);
                        }
                    }
                } else {
                    // Returning a combo member breaks up its combo. Rows with dish id -1 that
                    // share the parent md5 are deleted, and every other member becomes a plain
                    // item with the catalogue price as its dish price.
                    if (orderdetail.getIs_combo() == 1) {
                        String parent_md5 = orderdetail.getParent_md5();
                        if (parent_md5 != null && !parent_md5.isEmpty()) {
                            List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid, parent_md5);
                            if (comboOrderList != null) {
                                Iterator<OrderDetail> def = comboOrderList.iterator();
                                while (def.hasNext()) {
                                    OrderDetail od = (OrderDetail) def.next();
                                    if (od.getDish_id() == -1) {
                                        Log.i(TAG,"is Combo Order,delete it.");
                                        dbManager.deleteOrderDetail(od.getNum());
                                    } else {
                                        Log.i(TAG, "\u8a2d\u7f6e\u70ba\u666e\u901a\u8a02\u55ae");
                                        Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), od.getDish_id());
                                        if (dish != null) {
                                            BigDecimal dishPrice = dish.getDish_price();
                                            // The new total is (stored dish price + addition price
                                            // + extra price) × quantity: 8.00 + 1.00 + 0.50 with
                                            // quantity 2 gives 19.00.
                                            BigDecimal totalprice = od.getDish_price().add(od.getDish_addition_price()).add(od.getExtra_price()).multiply(new BigDecimal(od.getNumber()));
                                            dbManager.updateOrderDetail_combo(orderid, od.getNum(), 0, dishPrice, totalprice, "");
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // For anything other than a combo header, one ticket is built for this row on
                    // its own printer. A missing dish falls back to the stored name for both title
                    // and dish_name.
                    JsonArray ja = new JsonArray();
                    JsonObject tmpobj = new JsonObject();
                    tmpobj.addProperty("addtions", "");
                    String memo = "(" + theGlobalParam.getContext().getResources().getString(R.string.canclebillStr) + ")";
                    tmpobj.addProperty("memo", memo);
                    String chase = "";
                    if (reason != null)
                        chase = reason;
                    tmpobj.addProperty("chase", chase);
                    tmpobj.addProperty("number", orderdetail.getNumber());
                    Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), orderdetail.getDish_id());
                    String print_title = "";
                    if (dish != null && dish.getPrint_name() != null && !dish.getPrint_name().isEmpty()) {
                        print_title = dish.getPrint_name();
                    } else if (dish != null && dish.getDish_name() != null && !dish.getDish_name().isEmpty()) {
                        print_title = dish.getDish_name();
                    } else if (orderdetail.getDish_name() != null && !orderdetail.getDish_name().isEmpty()) {
                        print_title = orderdetail.getDish_name();
                    }
                    Log.i(TAG, "print_title:" + print_title + ";" + orderdetail.getDish_name());
                    tmpobj.addProperty("title", print_title);
                    tmpobj.addProperty("price", orderdetail.getPrice() + "");
                    Log.i(TAG, "tmpobj:" + tmpobj.toString());
                    ja.add(tmpobj);
                    if (theGlobalParam.getUiSet().getPrint_dishname() == 1) {
                        Log.i(TAG, "print dish name");
                        tmpobj.addProperty("dish_name", dish != null ? dish.getDish_name() : orderdetail.getDish_name());
                    }

                    // 通知厨房打印退菜
                    theGlobalParam.sendPrintKitchenMessage("",
                            pid,
                            "order",
                            "",
                            false,
                            tablename,
                            staff_name,
                            1,
                            ja,
                            0,"");
                }
            }

            // The staff name is written only when one was given. The row then gets status 355 with
            // the reason, the same status DeleteOrder writes for returned items.
            if (staff_name.isEmpty() != true) {
                // 修改退菜订单的手机员信息
                dbManager.updateOrderDetail_staff(num, staff_name);
            }
            // 退菜包括修改订单和发送订单两个步骤。
            dbManager.updateOrderDetail_reasonAndStatus(num, 355, reason);//退菜的原因
            Log.i(TAG, "\u901a\u77e5\u5176\u4ed6\u8a2d\u5099\u66f4\u65b0\u8a02\u55ae\u6578\u64da\uff1asendPrintOrder");
            String deviceid = theGlobalParam.getTheAndroidId();
            // devicecode is parsed as the table id for the update reply, so it must be an integer.
            result_str = sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), deviceid);

            if (theGlobalParam.getFrontway()==2 && hService != null) {
                // 客户点单方式，直接发送
                if (orderFragmentActivity!=null)
                    orderFragmentActivity.clientOrder(json);
            }
        }
        return result_str;
    }

    public String LabelOrder(JsonObject json) {
        // Sets a label status on one detail. devicecode, orderid, dishid, status and seq are
        // required, and devicecode must parse as an int. For an order with getOrderIdValue -1,
        // only the update reply is built.
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int status = json.get("status").getAsInt();
        int seq = json.get("seq").getAsInt();

        String result_str = null;
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            // 该订单不在自己这里。
            Log.i(TAG, "\u901a\u77e5\u5176\u4ed6\u8a2d\u5099\u66f4\u65b0\u8a02\u55ae\u6578\u64da\uff1asendPrintOrder");
            String deviceid = theGlobalParam.getTheAndroidId();
            result_str = sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), deviceid);
        } else {
            // The row is found by order, dish id and seq. Its status becomes the requested one,
            // and the order's table status becomes 4.
            int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
            // 跟打标签包括修改订单和发送订单两个步骤。
            dbManager.updateOrderDetail_status(num, status);
            // 更新桌台状态
            int tableid = dbView.GetTableIdByOrder(orderid);
            dbManager.updateMyTableOrderStatus(tableid, 4);
            Log.i(TAG, "\u901a\u77e5\u5176\u4ed6\u8a2d\u5099\u66f4\u65b0\u8a02\u55ae\u6578\u64da\uff1asendPrintOrder");
            String deviceid = theGlobalParam.getTheAndroidId();
            result_str = sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), deviceid);

            if (theGlobalParam.getFrontway()==2 && hService != null) {
                // 客户点单方式，直接发送
                if (orderFragmentActivity!=null)
                    orderFragmentActivity.clientOrder(json);
            }
        }
        return result_str;
    }

    /**
     * 根据json 中的订单ID和桌台ID提交订单，更新本地订单及桌台状态，并通知其他设备。
     */
    public String PrintOrder(JsonObject json) {
        // Sends the pending items of an order to print. When the request names a device, that
        // device's status-0 rows from querySelfOrderDetail are first grouped into a new order
        // group. Then every detail gets the staff id, the OrderPay status becomes 1, the table
        // status becomes 3, and updateOrderDetail_statusbystatus stamps the current time.
        Log.i(TAG, "PrintOrder,json:"+json);
        String opdevice = "";
        String orderId = json.get("orderid").getAsString();
        String tableId = json.get("deviceid").getAsString();
        json.get("printway").getAsInt();
        // deviceid is the table id as text and must parse as an int for the status update and the
        // reply.
        String staffid = json.get("staff").getAsString();

        String device = "";
        if (json.has("device")) {
            device = json.get("device").getAsString();
        }
        String device_id = "";
        if (json.has("device_id")) {
            device_id = json.get("device_id").getAsString();
        }

        Log.i(TAG, "device:"+device+";device_id:"+device_id);

        if (device.isEmpty() != true) {
            List<OrderDetail> mylsorderdetail = new ArrayList<OrderDetail>();
            // 获取该订单的明细
            List<OrderDetail> lsOrderDetails = dbView.querySelfOrderDetail(orderId);
            for (int i = 0; i < lsOrderDetails.size(); i++) {
                OrderDetail orderDetail = lsOrderDetails.get(i);
                // Only rows with status 0 from the named device are grouped. Every row needs a
                // non-null device for this comparison.
                if (orderDetail.getStatus() == 0
                        && orderDetail.getDevice().equals(device)) {
                    mylsorderdetail.add(orderDetail);
                }
            }
            if (mylsorderdetail.size() > 0) {
                addOrderGroup(mylsorderdetail, orderId, "waiter", device_id);
            }
        }
        dbManager.updateOrderDetailAll_staff(staffid, orderId);

        // These writes happen before the update reply is built, so the reply refers to an order
        // that is already changed.
        dbManager.updateOrderPay_status(orderId,1);
        dbManager.updateMyTableOrderStatus(Integer.parseInt(tableId), 3);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ordertime = sdf2.format(curDate);
        dbManager.updateOrderDetail_statusbystatus(orderId, ordertime);

        // setIsPrint(false) runs after the database writes and before the reply is built.
        theGlobalParam.setIsPrint(false);
        Log.i(TAG, "\u901a\u77e5\u5176\u4ed6\u8a2d\u5099\u66f4\u65b0\u8a02\u55ae\u6578\u64da\uff1asendPrintOrder");
        String result_str = sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(tableId), theGlobalParam.getTheAndroidId());

        dbManager.addSystemLog(UtilHelper.GenSystemLogString("Print item", tableId+";"+orderId+";", opdevice, ""));

        if (theGlobalParam.getFrontway()==2 && hService != null) {
            // 客户点单方式，直接发送
            if (orderFragmentActivity!=null)
                orderFragmentActivity.PrintOrder(json);
        }

        return result_str;
    }

    /**
     * 插入订单分组
     */
    private int addOrderGroup(List<OrderDetail> mylsorderdetail, String orderId, String devcie, String device_id) {
        // Returns the new group id. An empty list returns 0 and writes nothing. The group row
        // records the order, the time, the device label and the device id, and each listed detail
        // is tagged with the id through its seq.
        Log.i(TAG,"addOrderGroup @ DeviceOrderService");
        int curGroupId = 0;
        if (mylsorderdetail.size() <= 0) {
            return curGroupId;
        }
        // 产生分组ID，最多重试5次避开已存在的ID
        curGroupId = theGlobalParam.getRandNumber();
        int tryI = 0;
        // While checkOrderGroupId reports the id as taken, up to five more draws are made. After
        // that, the last id drawn is used even if it is taken.
        while (tryI < 5 && dbView.checkOrderGroupId(curGroupId) == true) {
            curGroupId = theGlobalParam.getRandNumber();
            tryI++;
        }
        Log.i(TAG, "curGroupId:"+curGroupId);

        String date_time = theGlobalParam.getNowTime();
        OrderGroup orderGroup = new OrderGroup();
        orderGroup.setGroupid(curGroupId);
        orderGroup.setDate_time(date_time);
        orderGroup.setDevice(devcie);
        orderGroup.setDevice_id(device_id);
        orderGroup.setOrder_id(orderId);
        Log.i(TAG, "orderId:"+orderId);
        dbManager.addOrderGroup(orderGroup);
        // 更新订单明细的分组ID
        for (OrderDetail od:mylsorderdetail) {
            dbManager.updateOrderDetail_groupid(orderId, od.getSeq(), curGroupId);
        }
        return curGroupId;
    }

    /**
     * 服务端通知前台打印厨房信息
     */
	public String PrintKitchenMessage(JsonObject json) {
		// Prints a kitchen ticket. Items of multi-print dishes are sent immediately, one ticket
		// per printer listed for the dish. All other items go together to printid, but only when
		// that printer exists and is in mode 1. table is required, and company, staff and
		// personnum are required on the printing paths. The reply is "" on every path.
		Log.i(TAG, "PrintKitchenMessage:" + json.toString());
		String result_str = "";

		boolean b = false;
		// isquickway is optional and may be JSON null; either case counts as false.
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
        // printtype defaults to -1 when absent and is passed only with the remaining items.
        if (json.has("printtype")) {
            printtype = json.get("printtype").getAsInt();
        }
        Log.i(TAG, "printtype:"+printtype);

		String tablename = json.get("table").getAsString();
        // When no order code was given, a table name with exactly one dash supplies it: "12 -
        // Hall" gives 12. A name with no dash, or with more than one, gives no code.
        if (order_code.isEmpty() && (tablename != null) && !tablename.isEmpty() ) {
            String[] tableNameArr =  tablename.split("-");
            Log.i(TAG, "tableNameArr.length:"+tableNameArr.length);
            if (tableNameArr.length == 2) {
                order_code = tableNameArr[0].trim();
            }
            Log.i(TAG, "get order code:"+order_code);
        }
		if (b) {
            // A quick order takes the next food code from the stored quick_foodcode setting and
            // pads it to three digits: 7 gives 007, 42 gives 042, and 123 stays 123. The padded
            // code replaces the table name and is saved in GlobalParam, and the new number is
            // written back to the setting.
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
        Log.i(TAG, "menu:"+menu);
        if (menu != null && menu.size() > 0) {
            Iterator<JsonElement> iter = menu.iterator();

            while (iter.hasNext()) {
                JsonObject menuObj = (JsonObject) iter.next();
                Log.i(TAG, "menuObj:" + menuObj.toString());
                // Each item's addtions text is converted by getAddtionPrintContent before routing,
                // so both paths print the converted form. addtions is required on every item.
                String addtions = menuObj.get("addtions").getAsString();
                addtions = theGlobalParam.getAddtionPrintContent(addtions);
                menuObj.addProperty("addtions", addtions);
                Log.i(TAG, "menuObj addtions:" + addtions);
                // An item goes to the shared list unless all of these hold: dish_id is above 0,
                // the dish exists in the system language, is_multprint is 1, and multprint_item is
                // non-empty.
                if (menuObj.has("dish_id")) {
                    int dish_id = menuObj.get("dish_id").getAsInt();
                    Log.i(TAG, "dish_id:" + dish_id);
                    if (dish_id > 0) {
                        Dish dish = dbView.getDishById(theGlobalParam.getSystemLanguage(), dish_id);
                        if (dish == null) {
                            newMenu.add(menuObj);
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
                                // multprint_item is parsed as a JSON array of entries with
                                // optional item_name and printer_id. An entry without printer_id
                                // goes to printer 0.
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
                                            // Each copy keeps the item's addtions, chase, memo,
                                            // number, dish_name and price, which must all be
                                            // present, and takes the entry's item_name as its
                                            // title.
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
                                            // Copies are grouped by printer. Entries for printers
                                            // 3, 3 and 5 give two tickets: one with two lines for
                                            // printer 3 and one with a single line for printer 5.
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
                                        // multprint_type 1 sends with print type 0; any other type
                                        // sends with 1.
                                        if (multprint_type == 1) {
                                            print_type = 0;
                                        }

                                        Log.i(TAG, "printer_id:" + printer_id + ";print_type:" + print_type + ";tmpJsonArray:" + tmpJsonArray.toString());
                                        // These tickets are sent without checking the target
                                        // printer's mode, with no device id, and with the quick
                                        // flag from GlobalParam rather than the one in the
                                        // request.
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
            // The remaining items print only when the printer given by printid is known and in
            // mode 1; otherwise they are only logged.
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
        // A printer in mode 1 prints through GlobalParam. A missing printer, or one in any other
        // mode, goes to this class's sendPrintMessage. deviceId, printid, printway and printmsg
        // are required in both cases.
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
        // Reprints one order group on the main printer. groupid -1 means the group is chosen by
        // position: groupOrder 2 picks the second entry of getOrderGroupList. If no position
        // matches, groupid stays -1 and every detail prints.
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
                // A groupid of 0 or less selects every row; any other value selects only the rows
                // tagged with that group.
                if (orderdetail.getOrdergroup() == groupid || groupid <= 0) {
                    JsonObject tmpobj = new JsonObject();

                    String chasetip = "";
                    tmpobj.addProperty("chase", chasetip);

                    String addtions = "";
                    // "" + null gives "null", so this test catches both a null and an empty
                    // additions value.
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
                    // Combo members print indented with a dash, with their additions in brackets
                    // after the name, no separate additions line, and a total only when the price
                    // is above zero.
                    if (orderdetail.getIs_combo() == 1) {
                        dishTitle = "-  " + dishTitle;
                        if (orderdetail.getDish_additons() != null && !orderdetail.getDish_additons().isEmpty()) {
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
        // Without a stored group, the print time falls back to the order's start time and the
        // printed group number becomes 0. The order's OrderPay must exist in that case.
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
        // The ticket goes out as this device, on the main printer, with an empty staff name. The
        // extra object carries the order id, the barcode setting and printway 0.
        theGlobalParam.sendPrintOrderGroup(theGlobalParam.getTheAndroidId(), pid, tableName, staffname, jarr, groupOrder, print_time, jo);
        return "OK";
    }


    public String UpdateAndRelateTable(JsonObject json) {
        // Renames a table and links it to selectedTableId. tableId, selectedTableId, newTableName
        // and orderId are required. orderId may be JSON null, in which case only the table
        // changes; when an order id is given, the order's stored table name follows the new name.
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
        // Only frontway 2 refreshes a screen, passing the request to the order screen's
        // changeTable.
        if (theGlobalParam.getFrontway() == 2) {
            if (hService != null && orderFragmentActivity != null) {
                orderFragmentActivity.changeTable(json);
            }
        }

        return "OK";
    }


    public String ModifyOrder(JsonObject json) {
        // Changes the quantity of one detail. devicecode, orderid, dishid, dishNumber, price and
        // seq are required. At getOrderIdValue -1 only sendModifyOrder runs, with num 1, and the
        // reply is "". Otherwise row num is updated and the reply is OK.
        Log.i(TAG, "ModifyOrder:"+json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int dishNumber = json.get("dishNumber").getAsInt();
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        int seq = json.get("seq").getAsInt();

        // The row is looked up before the branch, so both branches match on the same order, dish
        // id and seq.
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

        // The OrderPay for the order must exist here, because its table id is read without a
        // check.
        OrderPay op = dbView.querySingleOrderPay(orderid);
        int tableid = op.getTable_id();
        Table tbl = theGlobalParam.getTableByTableid(tableid);

        //本地更新
        dbManager.updateOrderDetail_dishnum(num, totalprice, dishNumber);

        // The request's num is required on this path and is passed to sendModifyOrder.
        sendModifyOrder(devicecode, json.get("num").getAsInt(), orderid, dishid, totalprice, dishNumber, seq);
        // A missing detail row still gets the update call and the notice; only the screen message
        // needs the old row.
        if (od == null) {
            return "OK";
        }

        // The screen message carries the previous and new quantities, for example oldnumber 2 and
        // number 3, plus the printer, name, room and table.
        JsonObject tmpjson = new JsonObject();
        tmpjson.addProperty("status", od.getStatus());
        tmpjson.addProperty("oldnumber", oldnumber);
        tmpjson.addProperty("number", dishNumber);
        tmpjson.addProperty("printid", od.getDish_printid());
        tmpjson.addProperty("dishname", od.getDish_name());
        tmpjson.addProperty("room", tbl != null ? tbl.getM_tableroom() : "");
        tmpjson.addProperty("table", tbl != null ? tbl.getM_tablename() : "");
        tmpjson.addProperty("tableId", tableid);
        if (theGlobalParam.getFrontway() == 2) {
            if (hService != null && orderFragmentActivity != null) {
                orderFragmentActivity.clientOrderChange(tmpjson);
            }
        }

        return "OK";
    }

    /**
     * Builds an updateOrderInfo message only for orders that are not quick orders. In that case
     * devicecode is used as the table id and must parse as an int.
     */
    public void sendModifyOrder(String devicecode, int num, String orderid, int dishid, BigDecimal totalprice, int dishNumber, int seq) {

        // ================通知 其他 设备 更新订单数据=================
        Log.i(TAG, "通知其他設備更新訂單數據");
        if (!isQuickOrder(orderid)) {
            sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());
        }
    }

    /**
     * 处理收到的客户端点餐消息
     */
    public String clientOrder(JsonObject json){

        // Stores one ordered dish as a new detail row each time; it never merges into an existing
        // row the way clientOrder2 can. deviceid, dishid, number, totalprice, orderid, printer,
        // subtotalprice, extraPrice, memo, additions, addtionids and discount are required, and
        // number, printer and discount are numeric text.
        Log.i(TAG, "clientOrder:" + json.toString());

        String devicecode = json.get("deviceid").getAsString();
        String dishStr = json.get("dishid").getAsString();
        int dishId = 0;
        BigDecimal dishPrice = new BigDecimal(0);
        int choosedDishNum = Integer.parseInt(json.get("number").getAsString());
        BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();
        String md5_sign = "";
        if (json.has("md5_sign")) {
            md5_sign = json.get("md5_sign").getAsString();
        }
        Log.i(TAG, "md5_sign:"+md5_sign);

        // seq is a random value from 0 to 8,999,999 and is not checked against other rows.
        int seq = (int) (Math.random() * (9000000));
        String dishName;
        String discount_item = "No";//是否参与打折标识
        if (dishStr.startsWith("0")) {//以0开头表示不在数据库中的菜，其后为菜名
            Log.i(TAG, "dish info:" + dishStr);

            dishName = dishStr.substring(1);//不在数据库中的菜的名称

            dishPrice = theGlobalParam.getJsonBigDecimal(json,"dish_price");
            Log.i(TAG, "totalprice:" + totalprice + ";choosedDishNum:" + choosedDishNum +";dishPrice:"+ dishPrice);
        } else {
            // A numeric dish string must name a catalogue dish, because its name is read without a
            // check. A dish_price in the request still overrides the catalogue price.
            dishId = Integer.parseInt(dishStr);
            Dish dish = theGlobalParam.getDishByDishid(dishId);
            dishName = dish.getDish_name();

            if (json.has("dish_price") == true) {//传入的价格优先
                dishPrice = json.get("dish_price").getAsBigDecimal();
            } else {
                dishPrice = dish.getDish_price();
            }
            discount_item = dish.getDiscountItem();
        }

        Log.i(TAG, "dish info:" + dishName + ",,dishPrice:" + dishPrice);

        String orderId = json.get("orderid").getAsString();
        int printerid = Integer.parseInt(json.get("printer").getAsString());

        //subdishTotalPrice : 附加菜的价格之和
        BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal();
        BigDecimal extraPrice = json.get("extraPrice").getAsBigDecimal();
        String dishMemo = json.get("memo").getAsString();
        String dishAdditionName = json.get("additions").getAsString();
        String subinfoids = json.get("addtionids").getAsString();
        //附加选择各自的数量
        String subinfonums = theGlobalParam.getJsonString(json, "subinfonums");


        // discount is parsed from text, while discount_real is read through getJsonBigDecimal.
        int dishDisscount = Integer.parseInt(json.get("discount").getAsString());
        BigDecimal discount_real = theGlobalParam.getJsonBigDecimal(json,"discount_real");
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf2.format(curDate);
        Log.i(TAG, "theGlobalParam.getOrderIdValue(orderId)::" + theGlobalParam.getOrderIdValue(orderId));
        // For an order whose getOrderIdValue is -1, an OrderPay is created when the database has
        // none. It gets table -1, one person, an empty user, status 0, no tips, discount 100, an
        // empty order time, and the company's service charge.
        if (theGlobalParam.getOrderIdValue(orderId) == -1) {
            //查询OrderPay中是否含有该订单号
            OrderPay oPay = dbView.querySingleOrderPay(orderId);
            if (oPay == null) {
                oPay = new OrderPay();
                oPay.setTable_id(-1);//可能不是堂食，只有orderId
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
                Log.i(TAG, "新建一個orderpay");
            }

            String dishNameExtString = "";
            if (dishId == 0 || dishId == -1) {
                dishNameExtString = dishName;
            }
            Log.i(TAG, "dishNameExtString4:" + dishNameExtString);
        }

        String discount_type = theGlobalParam.getJsonString(json,"discount_type");
        String coupon_name = theGlobalParam.getJsonString(json,"coupon_name");
        String remark = theGlobalParam.getJsonString(json,"remark");
        // discount_type, coupon_name and remark from the request are written to the order on every
        // call.
        dbManager.updateOrederPay_discount2(orderId, discount_type, coupon_name, remark);

        String device = "";
        if (json.has("device")) {
            device = json.get("device").getAsString();
        }
        Log.i(TAG, "device:" + device);

        OrderDetail od = new OrderDetail();
        od.setDish_id(dishId);
        od.setOrder_id(orderId);
        od.setStatus(0);
        od.setSeq(seq);
        od.setDish_name(dishName);
        od.setDish_printid(printerid);

        od.setNumber(choosedDishNum);//原始单点数量
        od.setDish_price(dishPrice);
        od.setPrice(totalprice);
        od.setDish_memo(dishMemo);
        od.setDish_additons(dishAdditionName);
        od.setDish_addtionids(subinfoids);

        od.setDish_discount(dishDisscount);
        od.setDish_discount_real(discount_real);
        od.setDish_addition_price(subdishTotalPrice);
        od.setExtra_price(extraPrice);
        od.setStart_time(starttime);
        od.setMd5_sign(md5_sign);
        od.setDiscountItem(discount_item);
        od.setDevice(device);
        od.setDish_additonsNum(subinfonums);
        dbManager.addOrderDetail(od);


        // num is read back as the highest num for the order, after the insert.
        int num = dbView.GetMaxOrderDetailNum(orderId);
        od.setNum(num);

        dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item",orderId+ ";" +
                dishId+ ";" +
                dishName+ ";" +
                totalprice+ ";" +
                dishAdditionName, devicecode,""));
        // The table holding the order is set to status 2.
        int tableid = dbView.GetTableIdByOrder(orderId);
        dbManager.updateMyTableOrderStatus(tableid, 2);

        Log.i(TAG, "set combo:"+theGlobalParam.getUiSet().getSet_combo());
        // When combos are enabled, ComboOrderUtil checks the order for combos in the system
        // language, after the row has been stored.
        if (theGlobalParam.getUiSet().getSet_combo() == 1) {
            ComboOrderUtil comboOrderUtil = new ComboOrderUtil(dbView, dbManager, theGlobalParam, context);
            comboOrderUtil.checkAddComboOrderDetail(orderId, theGlobalParam.getSystemLanguage());
        }


        // The reply carries the new num and the random seq, so the caller can refer to the stored
        // row later.
        String result_str = sendClientOrder(orderId, devicecode, dishStr, num, choosedDishNum + "", dishDisscount + "",
                dishAdditionName,subinfoids, dishMemo, extraPrice + "", subdishTotalPrice + "", totalprice + "", printerid + "", 0,
                seq, starttime, md5_sign,dishPrice,discount_real);

        // The order screen is told only for orders whose getOrderIdValue is above -1, and only
        // with frontway 2.
        if (theGlobalParam.getOrderIdValue(orderId) > -1 && theGlobalParam.getFrontway() == 2 && hService != null) {
            if (orderFragmentActivity != null) {
                orderFragmentActivity.clientOrder(json);
            }
        }


        return result_str;
    }


    /**
     * 生成通知其他设备的客户端点餐信息
     */
    public String sendClientOrder(String orderId, String tableId, String dishId, int num, String number,
                                  String discount, String additions, String subinfoids,String memo, String extraPrice,
                                  String subdishTotalPrice, String totalPrice, String printid, int status,
                                  int seq, String starttime, String md5_sign,
                                  BigDecimal dish_price,BigDecimal discount_real) {
        // Builds the OnClientOrder reply. Quick orders, whose id starts with a dash, get it only
        // when getOrderIdValue is not 0, and get "" otherwise; other orders always get it. Both
        // branches put the same fields in the same order.
        Log.i(TAG, "sendClientOrder2::"+orderId+";tableId:"+ tableId);
        String result_str = "";
        Log.i(TAG, "通知其他設備更新訂單數據");
        if(isQuickOrder(orderId)==true){
            JsonObject json = new JsonObject();
            json.addProperty("device_id", theGlobalParam.getTheAndroidId());
            json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
            json.addProperty("orderid",orderId);
            json.addProperty("deviceid", tableId);
            json.addProperty("dishid",dishId);
            json.addProperty("num",num);//小平板点菜顺序编号，也是后期菜品在OderDetail数据库中的唯一key
            json.addProperty("number",number);
            json.addProperty("discount",discount);
            json.addProperty("discount_real",discount_real);
            json.addProperty("additions",additions);

            json.addProperty("addtionids",subinfoids);
            json.addProperty("memo",memo);
            json.addProperty("extraPrice",extraPrice);
            json.addProperty("subtotalprice",subdishTotalPrice);
            json.addProperty("totalprice",totalPrice);
            json.addProperty("dish_price", dish_price);
            json.addProperty("printer",printid);

            json.addProperty("seq",seq);
            json.addProperty("starttime",starttime);
            json.addProperty("ordertime","");

            json.addProperty("status",status);
            json.addProperty("md5_sign",md5_sign);
            json.addProperty("directTo","main");
            json.addProperty("method","OnClientOrder");

            if(theGlobalParam.getOrderIdValue(orderId)!=0) {
                Log.i(TAG, "json:" + json.toString());
                result_str = json.toString();
            }


        } else{

            JsonObject json = new JsonObject();
            json.addProperty("device_id", theGlobalParam.getTheAndroidId());
            json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
            json.addProperty("orderid",orderId);
            json.addProperty("deviceid", tableId);
            json.addProperty("dishid",dishId);
            json.addProperty("num",num);//小平板点菜顺序编号，也是后期菜品在OderDetail数据库中的唯一key
            json.addProperty("number",number);
            json.addProperty("discount",discount);
            json.addProperty("discount_real",discount_real);
            json.addProperty("additions",additions);

            json.addProperty("addtionids",subinfoids);
            json.addProperty("memo",memo);
            json.addProperty("extraPrice",extraPrice);
            json.addProperty("subtotalprice",subdishTotalPrice);

            json.addProperty("totalprice",totalPrice);
            json.addProperty("dish_price", dish_price);
            json.addProperty("printer",printid);

            json.addProperty("seq",seq);
            json.addProperty("starttime",starttime);
            json.addProperty("ordertime","");

            json.addProperty("status",status);
            json.addProperty("md5_sign",md5_sign);
            json.addProperty("directTo","main");
            json.addProperty("method","OnClientOrder");

            result_str = json.toString();
        }

        return result_str;
    }

    public String DeleteOrder(JsonObject json) {
        // Removes one detail. An item with status 0 is deleted. An item with any other status is
        // kept, marked 355 with the reason, and a return ticket prints if it is a combo header.
        // devicecode, orderid, dishid and seq are required; staff_name and reason default to
        // empty. At getOrderIdValue -1 only the OnDeleteOrder reply is built, with num 1.
        Log.i(TAG,"DeleteOrder json:"+json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int  dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();
        String staff_name = "";
        if(json.has("staff_name"))
        {
            staff_name =  json.get("staff_name").getAsString();
        }
        Log.i(TAG,"staff_name:"+staff_name);
        String reason = "";
        if(json.has("reason"))
        {
            reason = json.get("reason").getAsString();
        }
        Log.i(TAG,"reason:"+reason);
        int num = dbView.querySingleOrderDetailBySeq(orderid,dishid,seq);
        String result_str;
        int tableid;
        if(theGlobalParam.getOrderIdValue(orderid)==-1)
        {
            result_str = sendDeleteOrder(devicecode,1,orderid,dishid,seq);
            return  result_str;
        }
        else
        {
            Log.i("=====DeleteOrder=====",devicecode+",num="+num+",orderid="+orderid+",dishid="+dishid);
            Log.i(TAG,"DELETE DISH");
            // The OrderPay must exist, because its table id is read without a check. The table
            // itself may be missing, in which case an empty name is printed.
            OrderPay op = dbView.querySingleOrderPay(orderid);
            tableid = op.getTable_id();
            Table tbl = theGlobalParam.getTableByTableid(tableid);
            Log.i(TAG,"IM HERE 1");
            OrderDetail od = dbView.querySingleOrderDetailByNum(num);
            // When the detail row is missing, the reply uses the request's num, which must then be
            // present.
            if(od==null)
            {
                Log.i(TAG,"没有找到OrderDetail记录");
                result_str = sendDeleteOrder(devicecode,json.get("num").getAsInt(),orderid,dishid,seq);
                return  result_str;
            }

            Log.i(TAG,"order detail status:"+od.getStatus());
            if (od.getStatus() == 0) {
                Log.i(TAG,"delete detail");
                //直接删除
                dbManager.deleteOrderDetail(num);
                // Deleting a combo header also deletes every row that shares its md5_sign.
                if(od.getDish_id()==-1)
                {
                    //套餐主项：删除其下所有子项
                    List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid,od.getMd5_sign());
                    if(comboOrderList!=null) {
                        Log.i(TAG, "comboOrderList size:" + comboOrderList.size());
                        for(OrderDetail orderDetail:comboOrderList)
                        {
                            dbManager.deleteOrderDetail(orderDetail.getNum());
                            // Of those rows, only ones with a dish id above 0, a catalogue dish,
                            // status -1 and a known printer get a delete ticket, printed on the
                            // dish's own printer.
                            if(orderDetail.getDish_id()>0) {
                                Dish d = theGlobalParam.getDishByDishid(orderDetail.getDish_id());
                                if (d != null) {
                                    if (orderDetail.getStatus() == -1)
                                    {
                                        Log.i(TAG, "send to printer");
                                        int pid = d.getPrinter_id();
                                        Printer p = theGlobalParam.GetPirnterById(pid);
                                        if (p != null) {
                                            String ip = p.getPrinter_ip();
                                            String ptype = p.getPrinter_type();
                                            if (ptype.equals("Raster")) {
                                                ptype = "Raster";
                                            }
                                            if (ptype.equals("Line")) {
                                            }
                                            Log.i(TAG, "print delete order 3.");
                                            JsonArray jarr = new JsonArray();
                                            JsonObject tmpobj = new JsonObject();
                                            tmpobj.addProperty("number", orderDetail.getNumber());
                                            tmpobj.addProperty("title", d.getPrint_name());
                                            // The ticket line has price 0, no additions and no
                                            // memo, the delete label as chase, and the dish's
                                            // print name as title.
                                            tmpobj.addProperty("price", 0);
                                            String addtions = "";
                                            tmpobj.addProperty("addtions", addtions);
                                            tmpobj.addProperty("memo", "");
                                            String chasetip = "(" + context.getString(R.string.delete_order) + ")";
                                            tmpobj.addProperty("chase", chasetip);
                                            jarr.add(tmpobj);
                                            String staff_id = orderDetail.getStaffid();
                                            Log.i(TAG, "Staff id is " + staff_id);
                                            Log.i(TAG, "dish name is " + d.getDish_name() + "; print name is " + d.getPrint_name());
                                            theGlobalParam.sendPrintDeleteOrderMessage(pid, "order", theGlobalParam.getMycompany().getName(), false, tbl != null ? tbl.getM_tablename() : "", "", 0, jarr);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Deleting a combo member deletes the header rows with dish id -1 under the
                    // same parent md5 and turns every other member into a plain item.
                    if(od.getIs_combo()==1)
                    {
                        //套餐子项：删除套餐主项，其余子项改为普通订单
                        String parent_md5 = od.getParent_md5();
                        if(parent_md5!=null&&!parent_md5.isEmpty())
                        {
                            List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid,parent_md5);
                            if(comboOrderList!=null)
                            {
                                for(OrderDetail comboOrderDetail:comboOrderList)
                                {
                                    if(comboOrderDetail.getDish_id()==-1)
                                    {
                                        Log.i(TAG,"is Combo Order,delete it.");
                                        dbManager.deleteOrderDetail(comboOrderDetail.getNum());
                                    }
                                    else {
                                        Log.i(TAG,"設置為普通訂單");
                                        Dish d = theGlobalParam.getDishByDishid(comboOrderDetail.getDish_id());

                                        if(d!=null) {
                                            BigDecimal dishPrice = d.getDish_price();
                                            // Here the total uses the catalogue price: (6.00 +
                                            // 1.00 addition + 0.50 extra) × 2 gives 15.00.
                                            BigDecimal totalprice = (dishPrice.add(comboOrderDetail.getDish_addition_price()).add(comboOrderDetail.getExtra_price())).multiply(new BigDecimal(comboOrderDetail.getNumber()));
                                            dbManager.updateOrderDetail_combo(orderid,comboOrderDetail.getNum(),0,dishPrice,totalprice,"");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                Log.i(TAG,"update detail status to 355");
                dbManager.updateOrderDetail_reasonAndStatus(num, 355, reason);//355:退菜
                String chaseKey = "chase";
                // For a combo header that has already been sent, each member gets a return ticket
                // on its own printer, and the staff name is written on the header row.
                if(od.getDish_id()==-1)
                {
                    List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid,od.getMd5_sign());
                    if(comboOrderList!=null)
                    {
                        Log.i(TAG,"comboOrderList size:"+comboOrderList.size());
                        for(OrderDetail od2:comboOrderList) {
                            int pid = od2.getDish_printid();
                            JsonArray ja = new JsonArray();
                            JsonObject tmpobj = new JsonObject();
                            tmpobj.addProperty("addtions", "");
                            String memo = "(" + context.getString(R.string.canclebillStr) + ")";
                            tmpobj.addProperty("memo", memo);
                            String chase = "";
                            if (reason != null) {
                                chase = reason;
                            }
                            tmpobj.addProperty(chaseKey, chase);
                            tmpobj.addProperty("number", od2.getNumber());
                            Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(),od2.getDish_id());
                            String print_title = "";
                            if(dish.getPrint_name()!=null&&!dish.getPrint_name().isEmpty())
                            {
                                print_title = dish.getPrint_name();
                            }
                            else
                            {
                                if(dish.getDish_name()!=null&&!dish.getDish_name().isEmpty())
                                {
                                    print_title = dish.getDish_name();
                                }
                                else
                                {
                                    if(od2.getDish_name()!=null&&!od2.getDish_name().isEmpty())
                                    {
                                        print_title = od2.getDish_name();
                                    }
                                }
                            }
                            Log.i(TAG,"print_title:"+print_title+";"+od2.getDish_name());
                            tmpobj.addProperty("title", print_title);
                            tmpobj.addProperty("price", "" + od2.getPrice());
                            Log.i(TAG,"tmpobj:"+tmpobj.toString());
                            ja.add(tmpobj);
                            if(theGlobalParam.getUiSet().getPrint_dishname()==1) {
                                Log.i(TAG,"print dish name");
                                tmpobj.addProperty("dish_name",dish.getDish_name());
                            }
                            theGlobalParam.sendPrintKitchenMessage("", pid, "order", "", false, tbl != null ? tbl.getM_tablename() : "", staff_name, 1, ja, 0, "");
                            // The next line casts context to OrderFragmentActivity. This path
                            // therefore needs the object to have been built with that activity as
                            // its context; otherwise a ClassCastException is thrown.
                            dbManager.updateOrderDetail_staff(num, staff_name);
                            ((OrderFragmentActivity) context).RetreatFoodCombo(num, orderid, dishid, reason, seq);
                        }
                    }
                }
                else
                {
                    if(od.getIs_combo()==1)
                    {
                        String parent_md5 = od.getParent_md5();
                        if(parent_md5!=null&&!parent_md5.isEmpty())
                        {
                            List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid,parent_md5);
                            if(comboOrderList!=null)
                            {
                                for(OrderDetail comboOrderDetail:comboOrderList)
                                {
                                    if(comboOrderDetail.getDish_id()==-1)
                                    {
                                        Log.i(TAG,"is Combo Order,delete it.");
                                        dbManager.deleteOrderDetail(comboOrderDetail.getNum());
                                    }
                                    else {
                                        Log.i(TAG,"設置為普通訂單");
                                        Dish d = dbView.getDishById(theGlobalParam.getCurlanguage(),comboOrderDetail.getDish_id());
                                        if(d!=null) {
                                            BigDecimal dishPrice = d.getDish_price();
                                            // Here the total uses the row's stored dish price,
                                            // while the catalogue price becomes the new dish
                                            // price. A stored price of 7.00 with a catalogue price
                                            // of 8.00 gives a total based on 7.00.
                                            BigDecimal totalprice = (comboOrderDetail.getDish_price().add(comboOrderDetail.getDish_addition_price()).add(comboOrderDetail.getExtra_price())).multiply(new BigDecimal(comboOrderDetail.getNumber()));
                                            dbManager.updateOrderDetail_combo(orderid,comboOrderDetail.getNum(),0,dishPrice,totalprice,"");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }

            // The reply and the screen message are built on every local path. The screen message
            // reports the old quantity and a new quantity of 0.
            result_str = sendDeleteOrder(devicecode,json.get("num").getAsInt(),orderid,dishid,seq);
            JsonObject tmpjson = new JsonObject();
            tmpjson.addProperty("status", od.getStatus());
            tmpjson.addProperty("oldnumber", od.getNumber());
            tmpjson.addProperty("number", 0);
            tmpjson.addProperty("printid", od.getDish_printid());
            tmpjson.addProperty("dishname", od.getDish_name());
            tmpjson.addProperty("room", tbl != null ? tbl.getM_tableroom() : "");
            tmpjson.addProperty("table", tbl != null ? tbl.getM_tablename() : "");
            tmpjson.addProperty("tableId", tableid);
            Log.i(TAG,"IM HERE 4");
            if(theGlobalParam.getFrontway()==2){
                if(hService!=null) {
                    if(orderFragmentActivity!=null)
                    orderFragmentActivity.clientOrderChange(tmpjson);
                }
            }
        }

        return result_str;
    }

    public String sendDeleteOrder(String devicecode,int num,String orderid,int dishid,int seq) {
        // Builds OnDeleteOrder with the dish id, order id, num and seq, directed to main.
        String methodname="OnDeleteOrder";
        String directTo="main";

        Log.i(TAG,"在新進程執行程序。");
        JsonObject json = new JsonObject();
        json.addProperty("device_id",theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip",""+theGlobalParam.getLocalIP());
        json.addProperty("dishid", dishid);
        json.addProperty("orderid", orderid);
        json.addProperty("num",num);
        json.addProperty("seq",seq);
        json.addProperty("directTo", directTo);
        json.addProperty("method",methodname);
        Log.i(TAG,"json:"+json.toString());
        return json.toString();
    }

    public String AppendAdditionOrder(JsonObject json) {
        // Appends additions to one detail. devicecode, orderid, dishid, seq, price, subinfo,
        // subinfoids, memo, additionprice and extraprice are required; subinfonums and dish_price
        // are optional. An empty subinfo ends the call with "" and nothing changes.
        Log.i(TAG,"AppendAdditionOrder json:"+json);

        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int  dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();
        Log.i(TAG,"AppendAdditionOrder");
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        String subinfo = json.get("subinfo").getAsString();
        String subinfoids =  json.get("subinfoids").getAsString();
        String subinfonums =  theGlobalParam.getJsonString(json,"subinfonums");
        String memo = json.get("memo").getAsString();
        BigDecimal additionprice = json.get("additionprice").getAsBigDecimal();
        BigDecimal extraprice = json.get("extraprice").getAsBigDecimal();

        String chasetip = "";
        Log.i(TAG,"subinfo:"+subinfo);
        BigDecimal dish_price = new BigDecimal(0);
        if(json.has("dish_price"))
        {
            dish_price = json.get("dish_price").getAsBigDecimal();
        }
        Log.i(TAG,"dish_price:"+dish_price);

        String result_str = "";
        // The reply's price excludes the new addition and extra amounts from the request: 25.00 -
        // 3.00 - 2.00 gives 20.00. The stored row receives the full price instead.
        BigDecimal dishTotalPrice = totalprice.subtract(additionprice).subtract(extraprice);
        if(!subinfo.isEmpty())
        {
            int num = dbView.querySingleOrderDetailBySeq(orderid,dishid,seq);
            Log.i(TAG,"num2432:"+num);
            // Without a matching row nothing is stored, but the reply is still built.
            if(num>0)
            {
                //已有附加资讯时，与新的附加资讯合并
                OrderDetail orderDetail = dbView.querySingleOrderDetailByNum(num);
                // When the row already has additions, the two sets are merged: "Spicy" and "No
                // onion" become "Spicy, No onion". The ids are joined the same way, the extra
                // prices are added together, and the memos are joined with no separator.
                if(orderDetail!=null&&!orderDetail.getDish_additons().isEmpty()) {
                    Log.i(TAG,"orderDetail:"+orderDetail.toString());
                    Log.i(TAG,"subinfo2:"+orderDetail.getDish_additons());
                    extraprice = orderDetail.getExtra_price().add(extraprice);
                    subinfo = orderDetail.getDish_additons() + ", " + subinfo;
                    subinfoids = orderDetail.getDish_addtionids() + ", " + subinfoids;
                    memo = orderDetail.getDish_memo() + memo;
                    // A zero dish_price, including the default when none was sent, is replaced by
                    // the stored dish price.
                    if(dish_price.compareTo(new BigDecimal(0))==0)
                    {
                        dish_price = orderDetail.getDish_price();
                        Log.i(TAG,"dish_price2:"+dish_price);
                    }
                }
                Log.i(TAG,"subinfo3:"+subinfo);
                Log.i(TAG,"重新计算附加资讯的值");
                dbManager.updateOrderDetail_appendix3(num,totalprice,subinfo,subinfoids,subinfonums,additionprice,extraprice,memo,dish_price);
            }
            result_str = sendModifyAdditionOrder(devicecode,orderid,dishid,dishTotalPrice,subinfo,subinfoids,subinfonums,additionprice,extraprice,memo,json.get("seq").getAsInt(),chasetip);

            // Only orders whose getOrderIdValue is above -1 reach the order screen, and only with
            // frontway 2.
            if(theGlobalParam.getOrderIdValue(orderid)>-1) {
                if(theGlobalParam.getFrontway()==2) {
                    if (hService != null) {
                        if(orderFragmentActivity!=null)
                        orderFragmentActivity.clientOrderAppendAddition(json);
                    }
                }
            }
        }
        return result_str;
    }

    /**
     * Builds OnModifyAdditionOrder. realtableid is "1" only when getOrderIdValue is 1; 0, -1 and
     * any other value give "-1". The price passed in is sent unchanged.
     */
    public String sendModifyAdditionOrder(String devicecode,String orderid,int dishid,BigDecimal totalprice,String subinfo,String subinfoids,String subinfonums,BigDecimal addition_price,BigDecimal extra_price,String memo,int seq,String chasetip) {
        String methodname="OnModifyAdditionOrder";
        String directTo="main";
        Log.i(TAG,"sendModifyAdditionOrder");
        String realtableid = "-1";
        JsonObject json = new JsonObject();
        json.addProperty("device_id",theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip",""+theGlobalParam.getLocalIP());
        json.addProperty("dishid", dishid);
        json.addProperty("orderid", orderid);
        json.addProperty("price",totalprice);//price指的是除去了附加費的
        json.addProperty("subinfo",subinfo);
        json.addProperty("subinfonums",subinfonums);
        json.addProperty("subinfoids",subinfoids);
        json.addProperty("additionprice",addition_price);
        json.addProperty("extraprice",extra_price);
        json.addProperty("memo",memo);
        json.addProperty("chasetip",chasetip);
        json.addProperty("seq",seq);
        json.addProperty("directTo", directTo);
        json.addProperty("method",methodname);
        if(theGlobalParam.getOrderIdValue(orderid)==1) {
            realtableid = "1";
        }
        else
        {
            realtableid = "-1";
        }
        json.addProperty("realtableid",realtableid);
        return  json.toString();
    }

    public String waiterOrderInfo(JsonObject json){
        // Stores a batch of items sent by a waiter. order_detail is a JSON array string, and an
        // empty or missing array gives "" with nothing changed. An item is skipped when its
        // non-empty md5_sign has already been seen. Otherwise it either updates the quantity of
        // the row with the same num or is inserted as a new row. After the batch the table gets
        // status 2 and the reply is updateOrderInfo, for which devicecode must be an integer.
        Log.i(TAG, "waiterOrderInfo:" + json.toString());

        String device_id= theGlobalParam.getJsonString(json, "device_id");
        String device_ip=theGlobalParam.getJsonString(json, "device_ip");

        //获得客户端穿过来的值
        String order_id = theGlobalParam.getJsonString(json, "orderid");
        Log.i(TAG, "order_id:"+order_id+";device_id:"+device_id+";device_ip:"+device_ip);
        String order_detail_str = theGlobalParam.getJsonString(json, "order_detail");
        Log.i(TAG, "order_detail_str:" + order_detail_str);
        String devicecode = theGlobalParam.getJsonString(json, "devicecode");
        String result_str = "";

        //New method to receive order information from waiter
        if ((order_detail_str!=null)&&(!order_detail_str.isEmpty())) {
            JsonArray orderDetailArr = theGlobalParam.parseJsonArray(order_detail_str);//进行解析
            if ((orderDetailArr != null)&&(orderDetailArr.size()>0)) {//开始循环获取点餐的信息
                Iterator<JsonElement> iter = orderDetailArr.iterator();
                //更新数据库
                while (iter.hasNext()) {
                    JsonObject orderDetailObj = (JsonObject) iter.next();
                    if (orderDetailObj != null) {
                        String dishStr=theGlobalParam.getJsonString(orderDetailObj, "dish_id");
                        int dishId=0, choosedDishNum,num,seq,printerid,is_combo,dishDisscount;
                        String dishName=theGlobalParam.getJsonString(orderDetailObj, "dish_name");
                        // dishPrice starts as the item's own dish_price, and only plain catalogue
                        // dishes replace it with the catalogue price below.
                        BigDecimal dishPrice=theGlobalParam.getJsonBigDecimal(orderDetailObj,"dish_price"), totalprice, subdishTotalPrice, extraPrice;
                        String subinfonums;
                        String dishMemo, subinfoids, subInfo, md5_sign;
                        choosedDishNum=theGlobalParam.getJsonInt(orderDetailObj, "number");
                        totalprice=theGlobalParam.getJsonBigDecimal(orderDetailObj, "price");
                        num = theGlobalParam.getJsonInt(orderDetailObj, "num");
                        seq=theGlobalParam.getJsonInt(orderDetailObj, "seq");
                        md5_sign=theGlobalParam.getJsonString(orderDetailObj, "md5_sign");
                        Log.i(TAG, "md5_sign:"+md5_sign);
                        printerid=theGlobalParam.getJsonInt(orderDetailObj, "dish_printid");
                        subdishTotalPrice=theGlobalParam.getJsonBigDecimal(orderDetailObj, "dish_addition_price");
                        extraPrice=theGlobalParam.getJsonBigDecimal(orderDetailObj, "extra_price");
                        dishMemo=theGlobalParam.getJsonString(orderDetailObj,"dish_memo");
                        subInfo=theGlobalParam.getJsonString(orderDetailObj,"dish_additons");
                        subinfoids=theGlobalParam.getJsonString(orderDetailObj,"dish_addtionids");
                        subinfonums=theGlobalParam.getJsonString(orderDetailObj,"dish_additonsNum");
                        dishDisscount = theGlobalParam.getJsonInt(orderDetailObj, "dish_discount");
                        is_combo = theGlobalParam.getJsonInt(orderDetailObj, "is_combo");

                        //check md5 sign
                        Log.i(TAG, "clientOrder2->check md5_sign:"+md5_sign);
                        // An empty md5_sign makes this test false, so such items are always
                        // processed.
                        if (!md5_sign.isEmpty() && theGlobalParam.checkDishRequest(md5_sign)){
                            Log.i(TAG, "sendClientOrder2:已经添加，不需要再添加。");
                            continue;
                        }

                        // The sign is recorded with the current timestamp, and entries older than
                        // ten timestamp units are cleared. A repeat sent after that window is
                        // stored again.
                        theGlobalParam.setDishRequestList(md5_sign, theGlobalParam.getTimestamp());
                        theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp()-10);
                        String discount_item="No";

                        if (dishStr.startsWith("0")){//说明是添加的菜品
                            Log.i(TAG, "dish info:"+dishStr);
                            dishName = dishStr.substring(1);//截取菜名
                        }else if (dishStr.startsWith("-1")){//空菜品，备注
                            dishId = -1;
                        }else {
                            dishId=Integer.parseInt(dishStr);
                            // Only items with is_combo 0 take their name, price and discount flag
                            // from the catalogue, and that dish must exist. Combo items keep the
                            // names and prices that were sent.
                            if (is_combo == 0) {//非套餐
                                Dish dish = theGlobalParam.getDishByDishid(dishId);
                                dishName = dish.getDish_name();
                                dishPrice = dish.getDish_price();//菜品单价
                                discount_item=dish.getDiscountItem();
                            }
                        }
                        Log.i(TAG, "dish info:"+dishName+",,"+dishPrice);
                        //orderpay表更新
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String starttime = formatter.format(curDate);
                        Log.i(TAG, "theGlobalParam.getOrderIdValue(orderId)::"+theGlobalParam.getOrderIdValue(order_id));
                        // The OrderPay check runs for every item. The first item of a new order
                        // creates the OrderPay, and later items find it.
                        if (theGlobalParam.getOrderIdValue(order_id)==-1){//如果是新的order
                            //先查数据库里面，如果有的话，就不需要再添加了
                            OrderPay oPay=dbView.querySingleOrderPay(order_id);
                            if (oPay==null){
                                oPay=new OrderPay();
                                oPay.setTable_id(-1);
                                oPay.setOrder_id(order_id);
                                oPay.setPeople_num(1);
                                oPay.setUser("");
                                oPay.setStatus(0);
                                oPay.setTips(new BigDecimal(0));
                                oPay.setDiscount(100);
                                oPay.setStart_time(starttime);
                                oPay.setOrder_datetime("");
                                oPay.setServicediscount(theGlobalParam.getMycompany().getService_charge());
                                dbManager.addOrderPay(oPay);
                                Log.i(TAG, "新建一個orderpay");
                            }
                        }
                        //orderdetail表更新
                        List<OrderDetail> lsOrderDetails = dbView.querySelfOrderDetail(order_id);
                        Log.i(TAG, "lsOrderDetails size:"+lsOrderDetails.size());
                        int is_update = 0;
                        // Only a stored row with the same num as the item is considered, and the
                        // first such row ends the search.
                        for (int i = 0; i < lsOrderDetails.size(); i++) {
                            OrderDetail orderDetail = lsOrderDetails.get(i);
                            Log.i(TAG, "check num:"+orderDetail.getNum()+";"+num);
                            if (orderDetail.getNum() != num) {
                                continue;
                            }
                            // For the same dish with a larger requested quantity, the row is
                            // updated only when its status is 0, it has no additions and
                            // auto-increase is on. If any of these fails, is_update stays 0 and a
                            // new row is added. Any other match, such as a different dish or an
                            // equal quantity, counts as done and adds nothing.
                            Log.i(TAG, "check dish number:"+orderDetail.getNumber()+";"+choosedDishNum);
                            //同一菜品且数量小于现在的订单。
                            if (orderDetail.getDish_id() == dishId && orderDetail.getNumber() < choosedDishNum) {
                                Log.i(TAG, "status:" + orderDetail.getStatus()+";additons:"+orderDetail.getDish_additons());
                                Log.i(TAG, "getAutoincrease:" + theGlobalParam.getUiSet().getAutoincrease()+";Set_combo:"+theGlobalParam.getUiSet().getSet_combo());
                                if (orderDetail.getStatus() == 0 && orderDetail.getDish_additons().isEmpty() && (theGlobalParam.getUiSet().getAutoincrease() == 1)) {//设置了加一模式
                                    Log.i(TAG, "UPDATE DISH NUMBERS");
                                    orderDetail.setNumber(choosedDishNum);
                                    num = orderDetail.getNum();
                                    Log.i(TAG, "num:" + num + ";totalprice:" + totalprice+";number:"+choosedDishNum);
                                    dbManager.updateOrderDetail_dishnum(num, totalprice, choosedDishNum);
                                    is_update = 1;
                                }
                            }else{
                                is_update = 1;
                            }
                            break;
                        }
                        if (is_update == 0) {
                            OrderDetail od = new OrderDetail();
                            od.setDish_id(dishId);
                            od.setOrder_id(order_id);
                            od.setStatus(0);
                            od.setSeq(seq);
                            od.setDish_name(dishName);
                            od.setDish_printid(printerid);
                            od.setNumber(choosedDishNum);
                            od.setDish_price(dishPrice);
                            od.setPrice(totalprice);
                            od.setDish_memo(dishMemo);
                            od.setDish_additons(subInfo);
                            od.setDish_addtionids(subinfoids);
                            od.setDish_discount(dishDisscount);
                            od.setDish_addition_price(subdishTotalPrice);
                            od.setExtra_price(extraPrice);
                            od.setDiscountItem(discount_item);
                            od.setDevice(device_id);
                            od.setStart_time(starttime);
                            od.setMd5_sign(md5_sign);
                            od.setDish_additonsNum(subinfonums);
                            od.setIs_combo(theGlobalParam.getJsonInt(orderDetailObj, "is_combo"));
                            od.setCategory_id(theGlobalParam.getJsonInt(orderDetailObj, "category_id"));
                            od.setParent_md5(theGlobalParam.getJsonString(orderDetailObj, "parent_md5"));
                            Log.i(TAG, "新增菜色的資料3");
                            dbManager.addOrderDetail(od);//更新本地数据库
                            // The new row's in-memory num is the item's num, not a value read back
                            // from the database.
                            od.setNum(num);
                            Log.i(TAG, "num:"+num);
                            //写上日志
                            dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item", order_id + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo, devicecode,""));
                        }
                    }
                }
                // The table status and the reply are built once after the whole batch, even when
                // every item was skipped.
                int tableid = dbView.GetTableIdByOrder(order_id);
                dbManager.updateMyTableOrderStatus(tableid, 2);
                //send 更新台面信息
                result_str = sendToAllDeviceUpdateOrderinfo(order_id, Integer.parseInt(devicecode), theGlobalParam.getTheAndroidId());
                if ((theGlobalParam.getFrontway()==2)&&(hService!=null)&&(orderFragmentActivity!=null)){
                    orderFragmentActivity.clientOrder(json);
                }
            }
        }

        return result_str;
    }


    public void clientOrder2(JsonObject json) {
        // Adds one dish from a client and announces it. Unlike waiterOrderInfo, the seen-check
        // also runs for an empty md5_sign. The first stored row with the same dish id decides the
        // outcome: with status 0, no additions, auto-increase on and combos off, its quantity is
        // replaced; otherwise a new row is added. The final num is written back into the request
        // before the screen sees it.
        Log.i(TAG, "clientOrder2:" + json.toString());

        theGlobalParam.getJsonString(json, "device_id");
        theGlobalParam.getJsonString(json, "device_ip");

        String devicecode = json.get("deviceid").getAsString();
        String dishStr = json.get("dishid").getAsString();
        int dishId=0, choosedDishNum,num,seq,printerid,dishDisscount;
        String dishName;
        BigDecimal dishPrice, totalprice, subdishTotalPrice, extraPrice;
        String subinfonums;
        String dishMemo, subinfoids, subInfo, md5_sign;
        String discount_item="No";

        choosedDishNum=Integer.parseInt(json.get("number").getAsString());
        totalprice=json.get("totalprice").getAsBigDecimal();
        // num from the request is required, but it is replaced below by the num of the matched or
        // new row.
        num = json.get("num").getAsInt();
        seq = (int)(Math.random()*9000000);
        md5_sign="";
        if (json.has("md5_sign")) {
            md5_sign = json.get("md5_sign").getAsString();
        }
        Log.i(TAG, "md5_sign:"+md5_sign);
        //check md5 sign
        Log.i(TAG, "clientOrder2->check md5_sign:"+md5_sign);
        if (theGlobalParam.checkDishRequest(md5_sign)){
            Log.i(TAG, "sendClientOrder2:已经添加，不需要再添加。");
            return;
        }

        theGlobalParam.setDishRequestList(md5_sign, theGlobalParam.getTimestamp());
        theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp()-10);

        if (dishStr.startsWith("0")){//说明是添加的菜品
            Log.i(TAG, "dish info:"+dishStr);
            dishName = dishStr.substring(1);//截取菜名
            dishPrice = theGlobalParam.getJsonBigDecimal(json, "dish_price");//菜品单价
        }else {
            dishId=Integer.parseInt(dishStr);
            Dish dish = theGlobalParam.getDishByDishid(dishId);
            dishName = dish.getDish_name();
            dishPrice = dish.getDish_price();
            discount_item=dish.getDiscountItem();
        }
        Log.i(TAG, "dish info:"+dishName+",,"+dishPrice);
        String orderId=json.get("orderid").getAsString();
        printerid=Integer.parseInt(json.get("printer").getAsString());
        subdishTotalPrice=json.get("subtotalprice").getAsBigDecimal();
        extraPrice=json.get("extraPrice").getAsBigDecimal();
        dishMemo=json.get("memo").getAsString();
        subInfo=json.get("additions").getAsString();
        subinfoids=json.get("addtionids").getAsString();
        subinfonums = theGlobalParam.getJsonString(json, "subinfonums");
        dishDisscount = Integer.parseInt(json.get("discount").getAsString());
        String device ="";
        if (json.has("device")) {
            device = json.get("device").getAsString();
        }
        Log.i(TAG, "device:"+device);
        //orderpay表更新
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = formatter.format(curDate);
        Log.i(TAG, "theGlobalParam.getOrderIdValue(orderId)::"+theGlobalParam.getOrderIdValue(orderId));
        if (theGlobalParam.getOrderIdValue(orderId)==-1){//如果是新的order
            //先查数据库里面，如果有的话，就不需要再添加了
            OrderPay oPay=dbView.querySingleOrderPay(orderId);
            if (oPay==null){
                oPay=new OrderPay();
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
                Log.i(TAG, "新建一個orderpay");
            }
        }
        //orderdetail表更新
        List<OrderDetail> lsOrderDetails = dbView.querySelfOrderDetail(orderId);
        Log.i(TAG, "lsOrderDetails size:"+lsOrderDetails.size());
        int is_update = 0;
        for (int i = 0; i < lsOrderDetails.size(); i++) {
            OrderDetail orderDetail = lsOrderDetails.get(i);
            // Only the first stored row with the same dish id is examined. If that row cannot be
            // updated, the loop still stops and a new row is added.
            if (orderDetail.getDish_id() != dishId) {
                continue;
            }
            Log.i(TAG, "status:" + orderDetail.getStatus()+";additons:"+orderDetail.getDish_additons());
            Log.i(TAG, "getAutoincrease:" + theGlobalParam.getUiSet().getAutoincrease());
            if (orderDetail.getStatus() == 0 && orderDetail.getDish_additons().isEmpty() && (theGlobalParam.getUiSet().getAutoincrease() == 1)&&(theGlobalParam.getUiSet().getSet_combo()==0)) {//设置了加一模式,并且不能是套餐
                Log.i(TAG, "UPDATE DISH NUMBERS");
                // The quantity is replaced, not added to: a stored 2 with a request of 3 leaves 3,
                // and the row's total becomes the request's totalprice.
                orderDetail.setNumber(choosedDishNum);
                num = orderDetail.getNum();
                Log.i(TAG, "num:" + num + ";totalprice:" + totalprice+";number:"+choosedDishNum);
                dbManager.updateOrderDetail_dishnum(num, totalprice, choosedDishNum);
                is_update = 1;
            }
            break;
        }
        if (is_update == 0) {
            OrderDetail od = new OrderDetail();
            od.setDish_id(dishId);
            od.setOrder_id(orderId);
            od.setStatus(0);
            od.setSeq(seq);
            od.setDish_name(dishName);
            od.setDish_printid(printerid);
            od.setNumber(choosedDishNum);
            od.setDish_price(dishPrice);
            od.setPrice(totalprice);
            od.setDish_memo(dishMemo);
            od.setDish_additons(subInfo);
            od.setDish_addtionids(subinfoids);
            od.setDish_discount(dishDisscount);
            od.setDish_addition_price(subdishTotalPrice);
            od.setExtra_price(extraPrice);
            od.setDiscountItem(discount_item);
            od.setDevice(device);
            od.setStart_time(starttime);
            od.setMd5_sign(md5_sign);
            od.setDish_additonsNum(subinfonums);
            Log.i(TAG, "新增菜色的資料3");
            dbManager.addOrderDetail(od);//更新本地数据库
            // The new row's num is read back as the highest num for the order.
            num = dbView.GetMaxOrderDetailNum(orderId);
            od.setNum(num);
            Log.i(TAG, "num:"+num);
        }
        Log.i(TAG, "set combo:"+theGlobalParam.getUiSet().getSet_combo());
        if (theGlobalParam.getUiSet().getSet_combo()==1){
            //如果是支持套餐的模式
            ComboOrderUtil comboOrderUtil = new ComboOrderUtil(dbView, dbManager, theGlobalParam, context);
            comboOrderUtil.checkAddComboOrderDetail(orderId,theGlobalParam.getSystemLanguage());
        }
        // The request now carries the stored row's num, so the order screen gets that num rather
        // than the one that was sent.
        json.addProperty("num", num);

        //写上日志
        dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item", orderId + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo, devicecode,""));
        int tableid = dbView.GetTableIdByOrder(orderId);
        dbManager.updateMyTableOrderStatus(tableid, 2);
        //添加的菜品，需要发送出去...
        sendClientOrder2(orderId, devicecode, dishStr, num, "" + choosedDishNum, "" + dishDisscount, subInfo, subinfoids, dishMemo, "" + extraPrice, "" + subdishTotalPrice, "" + totalprice, "" + printerid, 0,seq,starttime,discount_item,md5_sign);
        if ((theGlobalParam.getFrontway()==2)&&(hService!=null)&&(orderFragmentActivity!=null)){
            orderFragmentActivity.clientOrder(json);
        }
    }

    /**
     * Builds OnClientOrder2 with the dish fields and the discount flag, and hands it to sendToMqtt
     * when getOrderIdValue is not 0. For orders that are not quick orders it then builds an
     * updateOrderInfo message, for which tableId must parse as an int.
     */
    public void sendClientOrder2( String orderId,String tableId, String dishId, int num,String number,String discount, String subinfos, String subinfoids, String memo, String extraPrice, String subdishTotalPrice, String totalPrice, String printid,int status,int seq, String starttime, String discount_item, String md5_sign) {
        //发送点餐信息给其他设备
        Log.i(TAG, "sendClientOrder2::" + orderId);
        JsonObject json = new JsonObject();
        json.addProperty("device_id",theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip",theGlobalParam.getLocalIP()+"");
        //将点餐的信息发送出去，让员工端的设备收到。
        json.addProperty("orderid", orderId);
        json.addProperty("deviceid", tableId);
        json.addProperty("dishid", dishId);
        json.addProperty("num", num);
        json.addProperty("number", number);
        json.addProperty("discount", discount);
        json.addProperty("additions", subinfos);
        json.addProperty("addtionids", subinfoids);
        json.addProperty("memo", memo);
        json.addProperty("extraPrice", extraPrice);
        json.addProperty("subtotalprice", subdishTotalPrice);
        json.addProperty("totalprice", totalPrice);

        json.addProperty("printer", printid);
        json.addProperty("seq", seq);
        json.addProperty("starttime", starttime);
        json.addProperty("ordertime", "");
        json.addProperty("status", status);
        json.addProperty("discount_item", discount_item);
        json.addProperty("md5_sign", md5_sign);
        //以下这部分是专供mqtt用的
        json.addProperty("directTo","main");
        json.addProperty("method","OnClientOrder2");//告诉服务器是点餐的接口
        if (theGlobalParam.getOrderIdValue(orderId)!=0) {
            Log.i(TAG, "json:"+json.toString());
            sendToMqtt(json);
        }
        Log.i(TAG, "通知其他設備更新訂單數據");
        //allows to synchronize other waiter orders, exclude quickorder function
        if (!isQuickOrder(orderId)) {
            sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(tableId), theGlobalParam.getTheAndroidId());
        }
    }

    // send to all device
    public String sendToAllDeviceUpdateOrderinfo(String orderId, int tableId, String deviceid) {
        // Builds updateOrderInfo with the order id, the table id and the given device id, without
        // a directTo property. Many handlers return this string as their whole reply.
        Log.i(TAG, "send to all waiter to update order info: orderId:" + orderId + ";tableId:" + tableId + ";sendMethod:updateOrderInfo;deviceid:" + deviceid);
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        // The "" + concatenation turns a null IP into the text "null" instead of omitting the
        // property.
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("orderId", orderId);
        json.addProperty("tableId", tableId);
        json.addProperty("deviceid", deviceid);
        json.addProperty("method", "updateOrderInfo");
        Log.i(TAG, "json:" + json.toString());

        return json.toString();
    }

    // verify whether quick order
    private boolean isQuickOrder(String orderId) {
        boolean isQuick = false;
        // A leading "-" in the order id marks a quick order. A null id gives false, but the id
        // must not be empty, because substring(0, 1) needs one character.
        if (orderId != null && orderId.substring(0, 1).equals("-")) isQuick = true;
        Log.i(TAG, "isQuick:" + isQuick);
        return isQuick;
    }

    public String waiteraskTablesVerify(JsonObject json) {
        Log.i(TAG, "waiteraskTablesVerify:" + json.toString());
        // The request must carry "devicecode" and "verify"; get(...).getAsString() does not
        // tolerate a missing key.
        String devicecode = json.get("devicecode").getAsString();
        String verify = json.get("verify").getAsString();

        // posverfiy is only logged; the comparison below calls getTablesMd5 again.
        String posverfiy = theGlobalParam.getTablesMd5();
        Log.i(TAG, "waiteraskTablesVerify::" + verify + "==" + posverfiy);

        String result_str = "";
        // Table data is resent only when the waiter's hash differs from the local tables MD5,
        // compared ignoring case. A match returns "", meaning there is nothing to send.
        if (!verify.equalsIgnoreCase(theGlobalParam.getTablesMd5()))
            result_str = this.sendAllTableInfo(devicecode);
        return result_str;
    }

    public String askAllOnlineTable(JsonObject json) {
        Log.i(TAG, "askAllOnlineTable:" + json.toString());
        // Unlike waiteraskTablesVerify, this always answers with the full list of open tables,
        // whatever the caller already holds.
        String devicecode = theGlobalParam.getJsonString(json, "devicecode");
        return this.sendAllTableInfo(devicecode);
    }

    public String waiteraskTableInfo(JsonObject json) {
        Log.i(TAG, "waiteraskTableInfo:" + json.toString());
        theGlobalParam.getJsonString(json, "device_id");
        theGlobalParam.getJsonString(json, "device_ip");
        String devicecode = theGlobalParam.getJsonString(json, "devicecode"); // who ask
        int tableid = theGlobalParam.getJsonInt(json, "tableid");
        Table theTable = theGlobalParam.getTableByTableid(tableid);
        Table tbl;
        String result_str = "";
        // A missing table or a status of 0 or below counts as not open.
        if (theTable == null || theTable.getM_tablestatus() <= 0) {
            Log.i(TAG, "sendTableNotOpen for waiteraskTableInfo");
            result_str = sendTableNotOpen(devicecode);
        } else {
            // send the info of the first table in the group that holds the order
            int localgroup = theTable.getM_tablegroup();
            List<Table> ls = theGlobalParam.getLsTablesByGroup(localgroup);

            // Only the first table in the group whose order id gives getOrderIdValue 1 is
            // reported. If none does, the reply stays "".
            for (Table tbl1 : ls) {
            		if ( this.theGlobalParam.getOrderIdValue(tbl1.getM_tableorderid() ) == 1 ){
            			tbl = tbl1;
            			result_str = this.sendTableInfo(tbl.getM_tableorderid(), tbl.getM_tableid(), devicecode);
            			break;
            		}
            }
        }

        return result_str;
    }

    // 发送所有已开台的桌台资讯
    public String sendAllTableInfo(String devicecode) {
        // Lists open tables as one string. Each table with status 2 adds its id, group, order id,
        // code, order status, group names, is_append, name, ordering and order code, joined by =
        // and ended by ;. For example, table 12 in group 3, order A7, no code, status 2, no group
        // names, not appended, name T12, ordering 5 gives "12=3=A7==2=0=0=T12=5=;".
        Log.i(TAG, "sendAllTableInfo:" + devicecode);
        String tableStr = "";
        for (Table tbl : dbView.queryTable()) {
            if (tbl.getM_tablestatus() == 2) {
                String groupnames = tbl.getM_grouptablenames() == null ? "0" : tbl.getM_grouptablenames();
                String activationcode = tbl.getM_activationcode() == null ? "" : tbl.getM_activationcode();
                String order_code = "";
                // The order code is looked up only for appended tables that have an order id. Null
                // values in the other fields appear as the text null.
                if (tbl.getIs_append() == 1 && tbl.getM_tableorderid() != null && !tbl.getM_tableorderid().isEmpty()) {
                    OrderPay orderPay = dbView.querySingleOrderPay(tbl.getM_tableorderid());
                    if (orderPay != null) order_code = orderPay.getOrder_code();
                }
                tableStr += tbl.getM_tableid() + "=" + tbl.getM_tablegroup() + "=" + tbl.getM_tableorderid() + "=" + activationcode + "=" + tbl.getM_orderstatus() + "=" + groupnames
                        + "=" + tbl.getIs_append() + "=" + tbl.getM_tablename() + "=" + tbl.getOrdering() + "=" + order_code + ";";
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("device_to", devicecode);
        json.addProperty("info", tableStr);
        json.addProperty("method", "getTableInfo");
        Log.i(TAG, "json:" + json.toString());
        return json.toString();
    }

    // when send table is not opened
    public String sendTableNotOpen(String devicecode) {
        // Builds onTableNotOpen, addressed to devicecode through device_to.
        Log.i(TAG, "sendTableNotOpen:" + devicecode);
        JsonObject json = new JsonObject();

        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());

        json.addProperty("device_to", devicecode); // to device
        json.addProperty("method", "onTableNotOpen");
        Log.i(TAG, "json:" + json.toString());

        return json.toString();
    }

    // send the order info of a table to a device
    public String sendTableInfo(String orderId, int tableId, String sendToDeviceId) {
        // Describes one open order to one device as onTableInfo. It includes every detail row from
        // querySelfOrderDetailCombo, the order groups, the split payments when the order is paid
        // separately, and the current sold-out dish ids. When the OrderPay exists, the table must
        // be in the cached list, because its fields are read without a check.
        Log.i(TAG, "sendTableInfo:" + orderId + "," + tableId + "," + sendToDeviceId);
        String discount_type = "";
        String methodName;
        Table tbl;
        tbl = theGlobalParam.getTableByTableid(tableId);

        OrderPay op = dbView.querySingleOrderPay(orderId);

        BigDecimal tips = new BigDecimal(0);

        String order_code = "", payway = "";

        int personNum = 0;
        String starttime = "";
        int orderstatus = -1;
        String ordertime = "";
        int discount = 0;
        int servicediscount = 0;
        BigDecimal coupon = new BigDecimal(0);
        int point = 0;

        // With no OrderPay row for the order, the reply is onTableNotOpen even when the table
        // itself is open.
        if (op != null) {
            personNum = op.getPeople_num();
            starttime = op.getStart_time();
            orderstatus = op.getStatus();
            String staffid = op.getUser();
            ordertime = op.getOrder_datetime();
            discount = op.getDiscount();
            tips = op.getTips();
            servicediscount = op.getServicediscount();
            coupon = op.getCoupon();
            point = op.getPoint();
            order_code = op.getOrder_code();
            payway = op.getPayway();
            if (op.getDiscount_type() != null) discount_type = op.getDiscount_type();

            Log.i(TAG, "orderstatus=" + orderstatus);
            // This reads querySelfOrderDetailCombo, while sendTableInfo2 reads
            // queryFineSplitOrderDetail.
            List<OrderDetail> ls = dbView.querySelfOrderDetailCombo(orderId);

            JsonArray jarr = new JsonArray();
            for (OrderDetail od : ls) {
                String additons = od.getDish_additons() == null ? "" : od.getDish_additons();
                String additionids = od.getDish_addtionids() == null ? "" : od.getDish_addtionids();

                JsonObject tmpobj = new JsonObject();
                // "deviceid" in each detail row holds the table id as text, not a device code.
                tmpobj.addProperty("orderid", "" + orderId);
                tmpobj.addProperty("deviceid", "" + tableId);
                String dishNameExtString = "";
                // For rows with dish id 0 or -1, the name is appended to the id. For example, id 0
                // with name "Tea" is sent as "0Tea".
                if (od.getDish_id() == 0 || od.getDish_id() == -1) {
                    dishNameExtString = od.getDish_name();
                }
                Log.i(TAG, "dishNameExtString6:" + dishNameExtString);

                tmpobj.addProperty("dishid", od.getDish_id() + dishNameExtString);
                tmpobj.addProperty("number", "" + od.getNumber());
                tmpobj.addProperty("discount", "" + od.getDish_discount());
                tmpobj.addProperty("discount_real", "" + od.getDish_discount_real());
                tmpobj.addProperty("additions", additons);
                tmpobj.addProperty("addtionids", additionids);
                tmpobj.addProperty("memo", od.getDish_memo());
                tmpobj.addProperty("subtotalprice", "" + od.getDish_addition_price());
                tmpobj.addProperty("dish_price", "" + od.getDish_price());
                tmpobj.addProperty("totalprice", "" + od.getPrice());
                tmpobj.addProperty("printer", "" + od.getDish_printid());
                tmpobj.addProperty("seq", od.getSeq());
                tmpobj.addProperty("status", od.getStatus());
                tmpobj.addProperty("num", od.getNum());
                tmpobj.addProperty("extraPrice", "" + od.getExtra_price());
                tmpobj.addProperty("starttime", od.getStart_time());
                String tmpOrderDatetime = "";
                if (od.getOrder_datetime() != null) tmpOrderDatetime = od.getOrder_datetime();
                tmpobj.addProperty("ordertime", tmpOrderDatetime);
                tmpobj.addProperty("discount_item", od.getDiscountItem());
                tmpobj.addProperty("md5_sign", od.getMd5_sign());
                tmpobj.addProperty("is_combo", od.getIs_combo());
                tmpobj.addProperty("parent_md5", od.getParent_md5());
                tmpobj.addProperty("category_id", od.getCategory_id());
                tmpobj.addProperty("additionsNum", od.getDish_additonsNum());
                tmpobj.addProperty("is_split", od.getIs_split());
                tmpobj.addProperty("split_orderid", od.getSplit_orderid());

                tmpobj.addProperty("is_fixcost", od.getIs_fixcost());

                jarr.add(tmpobj);
            }

            List<OrderGroup> lsOrderGroup = dbView.getOrderGroupList(orderId);
            JsonArray orderGroupList = new JsonArray();

            if (lsOrderGroup != null) {
                for (OrderGroup orderGroup : lsOrderGroup) {
                    JsonObject tmpobj = new JsonObject();
                    tmpobj.addProperty("groupid", orderGroup.getGroupid());
                    tmpobj.addProperty("date_time", orderGroup.getDate_time());
                    tmpobj.addProperty("device", orderGroup.getDevice());
                    tmpobj.addProperty("device_id", orderGroup.getDevice_id());
                    tmpobj.addProperty("order_id", orderGroup.getOrder_id());

                    orderGroupList.add(tmpobj);
                }
            }

            Log.i(TAG, "sendTableInfo::" + jarr.size());
            methodName = "onTableInfo";

            JsonObject json = new JsonObject();

            json.addProperty("device_id", theGlobalParam.getTheAndroidId());
            json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
            json.addProperty("method", methodName);

            json.addProperty("orderid", orderId);
            json.addProperty("deviceid", "" + tableId);
            json.addProperty("todevice", sendToDeviceId); // to device id
            json.addProperty("code", (tbl.getM_activationcode() == null ? "" : tbl.getM_activationcode()));
            json.addProperty("status", tbl.getM_tablestatus());
            json.addProperty("staffid", staffid);

            json.addProperty("group", tbl.getM_tablegroup());
            json.addProperty("number", personNum);
            json.addProperty("starttime", starttime);
            json.addProperty("ordertime", ordertime);
            json.addProperty("orderstatus", orderstatus);
            json.addProperty("discount", discount);
            json.addProperty("servicediscount", servicediscount);
            json.addProperty("coupon", coupon);
            json.addProperty("point", point);

            json.addProperty("tips", tips);
            // "detail" and "ordergroup" are JSON arrays embedded as strings, so the receiver must
            // parse them a second time.
            json.addProperty("detail", jarr.toString());
            json.addProperty("ordergroup", orderGroupList.toString());
            json.addProperty("order_code", order_code);
            json.addProperty("payway", payway);
            json.addProperty("discount_type", discount_type);
            json.addProperty("discount_real", op.getDiscountReal() + "");
            json.addProperty("coupon_name", op.getCoupon_name());
            json.addProperty("remark", op.getRemark());


            json.addProperty("directTo", "main");
            json.addProperty("method", methodName);

            Log.i(TAG, "payway:" + payway);
            String splitOrderPay = "";
            // Split payments are attached only when payway is exactly "Separate". Otherwise
            // split_orderpay is "".
            if (op.getPayway().equals("Separate")) {
                List<OrderPay> splitOrderPayLs = dbView.getSplitOrderPayList(orderId);
                splitOrderPay = gson.toJson(splitOrderPayLs);
            }
            json.addProperty("split_orderpay", splitOrderPay);

            Log.i(TAG, "send soldout dish in askTableInfo");
            // Sold-out dishes are read in the current language.
            List<Dish> lsDishSoldout = dbView.querySoldoutDish(theGlobalParam.getCurlanguage());
            String soldoutDishIds = "";
            if (lsDishSoldout != null) {
                Log.i(TAG, "lsDishSoldout size:" + lsDishSoldout.size());
                for (Dish dish : lsDishSoldout) {
                    Log.i(TAG, "soldout dishid:" + dish.getDish_id() + ";name:" + dish.getDish_name() + ";soldout:" + dish.getSoldout());
                    // Each id is followed by a comma, so sold-out dishes 12 and 15 give "12,15,".
                    soldoutDishIds += dish.getDish_id() + ",";
                }
                Log.i(TAG, "soldoutDishIds:" + soldoutDishIds);
            }

            json.addProperty("soldoutDishIds", soldoutDishIds);

            Log.i(TAG, "json:" + json.toString());

            return json.toString();
        } else {
            Log.i(TAG, "op = null set sendTableNotOpen");
            return sendTableNotOpen(sendToDeviceId);
        }
    }


    // open table
    public String openTable(JsonObject json) {
        // Opens one or more tables for a waiter; deviceids is the comma list of tables to open. An
        // appended table or an order-code order first gets a fresh table row and opens only that
        // row. On success the reply is onOpenTable, built by sendOpen2 for appended tables and by
        // sendOpen otherwise, and fixed costs may be added. On failure the tables go back to the
        // allow list and the reply is onOpenTableFailed.
        Log.i(TAG, "openTable:" + json.toString());
        theGlobalParam.getJsonString(json, "device_id");
        theGlobalParam.getJsonString(json, "device_ip");
        // "deviceid", "code", "number", "uid" and "deviceids" are required. A missing key fails
        // here, before anything is written.
        String opdeviceid = json.get("deviceid").getAsString(); // current device
        String activecode = json.get("code").getAsString();
        int peopleNum = json.get("number").getAsInt();
        String staffid = json.get("uid").getAsString();//subuser_id
        String deviceids = json.get("deviceids").getAsString();
        theGlobalParam.getJsonString(json, "androidId");
        boolean fix_cost = false;
        // Fixed costs are added only when fix_cost is exactly 1.
        if(theGlobalParam.getJsonInt(json, "fix_cost") == 1 )
            fix_cost = true;

        Log.i(TAG, "fix_cost:"+fix_cost);

        // is_order_code 1 both creates a new table row below and asks OpenTable to print the order
        // code.
        int is_order_code = theGlobalParam.getJsonInt(json, "is_order_code");
        Log.i(TAG, "is_order_code:" + is_order_code);
        String tableName = theGlobalParam.getJsonString(json, "tableName");

        int is_append = theGlobalParam.getJsonInt(json, "is_append");
        // An appended table or an order-code order first creates a new table row. It takes the
        // highest table id plus 1 and the highest ordering plus 1. For example, with ids up to 40
        // it becomes table 41.
        if (is_append == 1 || is_order_code == 1) {
            Log.i(TAG, "tableName:" + tableName);
            int tableId = dbView.getMaxTableId() + 1;
            List<Room> lsRoom = dbView.queryRoom();
            int ordering = dbView.getMaxTableOrdering() + 1;
            String roomName = "";
            int roomId = 0;
            // the new table goes into the first room
            for (Room room : lsRoom) {
                roomName = room.getRoom_name();
                roomId = room.getRoom_id();
                break;
            }

            Log.i(TAG, "tableId:" + tableId + ";tableName:" + tableName + ";roomName:" + roomName + ";roomId:" + roomId + ";ordering:" + ordering);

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
            // The cached table list is reloaded so that OpenTable below can find the table just
            // inserted.
            theGlobalParam.setLsTableInfo(dbView.queryTable());

            // The new table replaces whatever tables the request named. deviceids keeps the
            // comma-terminated form, e.g. "41,".
            opdeviceid = "" + tableId;
            deviceids = tableId + ",";
        }



        List<Table> lsTableInfo = theGlobalParam.getLsTableInfo();

        Log.i(TAG, "lsTableInfo size:" + lsTableInfo.size());
        // An empty table cache ends the call with "", after any new table row has already been
        // stored.
        if (lsTableInfo == null || lsTableInfo.size() == 0) return "";
        boolean is_print_ordercode = false;
        if(is_order_code == 1)
            is_print_ordercode = true;
        // OpenTable receives the opening table, the table list, the code, the head count, the
        // staff id, 0 and the print-code flag.
        openTableResult otr = theDataDealHelper.OpenTable(opdeviceid, deviceids, activecode, peopleNum, staffid, 0, is_print_ordercode);
        Log.i(TAG, "deviceids:" + deviceids);
        // A null result gives group 0 and is treated as a failure below.
        int curgroupid = otr != null ? otr.getGroupid() : 0;

        // Opening counts as successful only when a non-empty order id comes back.
        if (otr != null && otr.getOrderId() != null && !otr.getOrderId().isEmpty()) {
            Log.i(TAG, "OrderId:" + otr.getOrderId());
            // send orderdetial info to waiter
            String result_str;
            // Appended tables reply through sendOpen2, using the table row OpenTable reports
            // rather than the requested one.
            if (is_append == 1) {
                Table curTable = dbView.queryTableById(otr.getTableId());
                Log.i(TAG, "curTable:" + otr.getTableId());
                // curgroupid is passed as text, and both reply builders get is_waiter 1.
                result_str = this.sendOpen2(json, curgroupid + "", activecode, otr.getOrderId(), staffid, is_append, curTable, 1);
            } else {
                result_str = this.sendOpen(json, curgroupid + "", activecode, otr.getOrderId(), staffid, 1);
            }

            // fix cost
            if(fix_cost){
                Log.i(TAG,"加入固定費用");
                // Fixed costs are added after the reply is built, using the requested head count.
                addFixCostOrderDetail(otr.getOrderId(), peopleNum);
            }

            Log.i(TAG, "opentable::" + curgroupid + ",," + theGlobalParam.getCurGroupId());
            // The main activity is told only when frontway is 1 and both hService and mainActivity
            // are set.
            if (theGlobalParam.getFrontway() == 1 && hService != null && mainActivity != null)
                mainActivity.openTable(json);
            else
                Log.i(TAG, "hService and activity is null");
            return result_str;
        } else {
            // On failure, every listed table is handed back through appendAllowTable. split drops
            // the trailing empty entry, so "12,15," yields 12 and 15. Every entry must parse as an
            // int.
            String[] idStrings = deviceids.split(",");
            for (int i = 0; i < idStrings.length; i++) {
                theGlobalParam.appendAllowTable(Integer.parseInt(idStrings[i]));
            }
            return sendOpenFailed(json);
        }
    }

    public void refreshTableInfoAllWaiter(String deviceId) {
        // Sends a refreshTableInfo message to the waiters through sendDataToWaiter. device_id is
        // whatever the caller passes: cancelTable passes "", and the open replies pass the
        // requester's device_id.
        Log.i(TAG, "refreshTableInfoAllWaiter:" + deviceId);
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("device_id", deviceId);
        jsonObject.addProperty("method", "refreshTableInfo");

        String message = jsonObject.toString();
        theGlobalParam.sendDataToWaiter("", message);

    }

    // open table failed
    public String sendOpenFailed(JsonObject jsonObject) {
        Log.i(TAG, "sendOpenFailed:" + jsonObject.toString());
        // androidId is optional here and is echoed back as read.
        String androidId = theGlobalParam.getJsonString(jsonObject, "androidId");
        JsonObject json = new JsonObject();
        // The original request must contain "deviceroom", "deviceid" and "deviceids", which are
        // echoed back so the sender can match the failure.
        json.addProperty("deviceroom", jsonObject.get("deviceroom").getAsString());
        String deviceid = jsonObject.get("deviceid").getAsString();
        json.addProperty("deviceid", deviceid);//远程设备
        json.addProperty("androidId", androidId);
        json.addProperty("deviceids", jsonObject.get("deviceids").getAsString());
        json.addProperty("directTo", "main");
        json.addProperty("method", "onOpenTableFailed");
        Log.i(TAG, "json:" + json.toString());

        return json.toString();
    }


    /**
     * Adds one order detail row per configured fixed cost to an order that has just been opened.
     * The rows carry status -1, is_fixcost 1, discount 100 and no additions, and their num is not
     * read back.
     */
    public void addFixCostOrderDetail(String orderId, int person_num) {

        Log.i(TAG,"addFixCostOrderDetail,orderId:"+orderId+";person_num:"+person_num);
        List<FixCost> fixCostList = dbView.getFixCostList();

        // A null list adds nothing. Each fixed cost becomes one order detail row.
        if (fixCostList != null) {
            for (FixCost fixCost : fixCostList) {
                // seq is a random value from 0 to 8,999,999 and is not checked against existing
                // rows.
                int seq = (int) (Math.random() * 9000000);
                int dish_id = fixCost.getDish_id();
                int orderNumber = 1;
                // The dish must exist in the current language, because its price and name are read
                // without a null check.
                Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), dish_id);
                // Cost type 1 is charged per person; any other type counts once. For example, a
                // price of 5.00 with 4 people gives number 4 and a total of 20.00.
                if(fixCost.getCost_type() == 1){
                    orderNumber = person_num;
                }
                BigDecimal totalprice = dish.getDish_price().multiply(new BigDecimal(orderNumber));
                Log.i(TAG,"orderNumber:"+orderNumber+";totalprice:"+totalprice);
                    // build the order detail object and put it into the database
                OrderDetail od = new OrderDetail();
                od.setSeq(seq);
                od.setDish_id(dish_id);
                od.setOrder_id(orderId);
                // Status is set to 0 here and replaced by -1 further down, so the stored rows have
                // status -1.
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

                int statusExtra = -1; // status :-1 fix cost
                od.setStatus(statusExtra);
                od.setIs_fixcost(1);

                Date curDate = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String starttime = sdf2.format(curDate);
                od.setStart_time(starttime);

                int randStr = theGlobalParam.getRandNumber();
                // The signature hashes order id, dish id, start time and a random number. The
                // random part keeps two rows for the same dish created in the same second from
                // getting the same md5_sign.
                String md5_sign_str = od.getOrder_id() + od.getDish_id() + starttime + randStr;
                String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
                od.setMd5_sign(md5_sign);

                dbManager.addOrderDetail(od);
            }
        }
    }

    public String sendOpen2(JsonObject json, String groupid, String activecode,
            String orderid, String staffid, int is_append, Table table, int is_waiter) {
        Log.i(TAG, "sendOpen2:" + json.toString());
        // The reply describes the table object it is given, not the table named in the request,
        // and builds deviceid from that table's id.
        int newTableId = table.getM_tableid();
        String order_code = "";
        //查询单据号
        if(is_append==1 && orderid!=null && !orderid.isEmpty()){
            // The order code is read only for appended tables that have an order id; otherwise it
            // is sent as "".
            OrderPay orderPay = dbView.querySingleOrderPay(orderid);
            if(orderPay!=null){
                order_code = orderPay.getOrder_code();
            }
        }

        JsonObject jsonObject = new JsonObject();
        // deviceroom and number must be present in json: get returns null for a missing key, and
        // getAsString on it throws. androidId is optional and defaults to "".
        jsonObject.addProperty("deviceroom", "" + json.get("deviceroom").getAsString());
        String deviceid = "" + newTableId;

        jsonObject.addProperty("deviceid", deviceid);
        // deviceids always holds just this table, with a trailing comma. For example, table 12
        // gives "12,".
        jsonObject.addProperty("deviceids", newTableId + ",");
        jsonObject.addProperty("group", groupid);
        jsonObject.addProperty("orderid", orderid);
        jsonObject.addProperty("uid", staffid);
        jsonObject.addProperty("code", activecode);
        String number = json.get("number").getAsString();
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("is_waiter", is_waiter);
        jsonObject.addProperty("is_append", is_append);
        jsonObject.addProperty("order_code", order_code);
        jsonObject.addProperty("tableId", table.getM_tableid());
        jsonObject.addProperty("tableName", table.getM_tablename());
        jsonObject.addProperty("roomId", table.getM_roomid());
        List<Room> lsRoom = dbView.queryRoom();
        String roomName="";
        int room_index = 0;
        // roomName comes from the first room whose id equals the table's room id. It stays empty
        // if no room matches or the room list is empty.
        for(Room room:lsRoom){
            if(room_index==0){
                room.getRoom_name();
            }
            if(room.getRoom_id()==table.getM_roomid()){
                roomName = room.getRoom_name();
                break;
            }
            room_index++;
        }
        if(roomName.isEmpty()){
        }
        Log.i(TAG,"roomName:" + roomName);
        jsonObject.addProperty("roomName",roomName);

        jsonObject.addProperty("ordering",table.getOrdering());
        jsonObject.addProperty("directTo", "main");
        jsonObject.addProperty("method", "onOpenTable");
        String androidId = "";
        if(json.has("androidId")){
            androidId = json.get("androidId").getAsString();
        }
        jsonObject.addProperty("androidId", androidId);
        Log.i(TAG, "json:" + jsonObject.toString());

        // This is called with the caller's device_id only after the reply has been fully built.
        // The built string is returned and is not sent from here.
        refreshTableInfoAllWaiter(theGlobalParam.getJsonString(json, "device_id"));

        return jsonObject.toString();
    }
    /**
     * This overload builds onOpenTable from separate values, with roomName equal to deviceroom,
     * and hands it to sendToMqtt instead of returning it.
     */
    public void sendOpen(String deviceroom, String deviceid, String deviceids,
                         String number, String activecode, String groupid,String orderid,String staffid) {
        Log.i(TAG, "sendOpen");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceroom", deviceroom);
        jsonObject.addProperty("roomName", deviceroom);
        jsonObject.addProperty("deviceid", deviceid);
        jsonObject.addProperty("deviceids", deviceids);
        jsonObject.addProperty("group", groupid);
        jsonObject.addProperty("orderid", orderid);
        // A null activecode is sent as "" so that code is always present as a string.
        jsonObject.addProperty("code", activecode==null?"":activecode);
        jsonObject.addProperty("uid", staffid);
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("directTo", "main");
        jsonObject.addProperty("method", "onOpenTable");
        sendToMqtt(jsonObject);
    }
    public String sendOpen(JsonObject json, String groupid, String activecode,
            String orderid, String staffid, int is_waiter) {
        Log.i(TAG, "sendOpen：" + json.toString());
        // deviceid, deviceroom, deviceids and number are required here. roomName just repeats
        // deviceroom because this overload has no table to look up.
        String deviceid = json.get("deviceid").getAsString();
        JsonObject jsonObject = new JsonObject();
        // device_id in the reply is the requested deviceid, not this device's id, while device_ip
        // is this device's own IP.
        jsonObject.addProperty("device_id", deviceid);
        jsonObject.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        jsonObject.addProperty("deviceroom", json.get("deviceroom").getAsString());
        jsonObject.addProperty("roomName", json.get("deviceroom").getAsString());
        jsonObject.addProperty("deviceid", deviceid);
        jsonObject.addProperty("deviceids", json.get("deviceids").getAsString());
        jsonObject.addProperty("group", groupid);
        jsonObject.addProperty("orderid", orderid);
        jsonObject.addProperty("uid", staffid);
        jsonObject.addProperty("code", activecode);
        String number = json.get("number").getAsString();
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("directTo", "main");
        jsonObject.addProperty("method", "onOpenTable");
        jsonObject.addProperty("is_waiter", is_waiter);
        String androidId = "";
        if(json.has("androidId")){
            androidId = json.get("androidId").getAsString();
        }
        jsonObject.addProperty("androidId", androidId);
        Log.i(TAG, "json:" + jsonObject.toString());
        // Waiters are asked to refresh, with the requester's device_id, before the reply is
        // returned.
        refreshTableInfoAllWaiter(theGlobalParam.getJsonString(json, "device_id"));

        return jsonObject.toString();
    }

    /**
     * Builds onActive with the activation code, the order id, the target device and the head
     * count. A null code is sent as "".
     */
    public String sendActivecode(String devicecode, String code,
                                 String orderid, int number) {
        Log.i(TAG, "sendActivecode");
        JsonObject json = new JsonObject();
        // device_id is left empty. The target device is carried in deviceid instead.
        json.addProperty("device_id", "");
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "onActive");
        json.addProperty("code", (code != null ? code : ""));
        json.addProperty("orderid", orderid);
        json.addProperty("deviceid", devicecode);
        json.addProperty("number", number);
        Log.i(TAG, "json:" + json.toString());
        return json.toString();
    }
    //申请开桌，所有桌号都可开时才回复可以开桌
    public String readyOpenTable(JsonObject jsonObject){
        Log.i(TAG,"readyOpenTable:" + jsonObject.toString());
        theGlobalParam.getJsonString(jsonObject, "device_id");
        theGlobalParam.getJsonString(jsonObject, "device_ip");
        // androidId is taken from device_id, so that key is required. It keys the reservation
        // dictionary and addresses the reply.
        String androidId = jsonObject.get("device_id").getAsString();
        String tableids = jsonObject.get("tableids").getAsString();
        // way arrives as a string and is parsed, so a non-numeric value throws
        // NumberFormatException. Only 1 means reserve; every other value is treated as a cancel.
        int way = Integer.parseInt(jsonObject.get("way").getAsString());  //1表示预约，其他表示取消预约
        // split drops trailing empty parts, so "3,5," gives two ids. An empty tableids gives one
        // empty id, which makes parseInt throw.
        String[] idsArr = tableids.split(",");
        Log.i(TAG,tableids + ",," + idsArr.length);
        // This is an all-or-nothing check that runs before anything is changed. If one requested
        // id is missing from the allow list, nothing is reserved and the reply is onCanOpenTable
        // with empty tables and way 0.
        if(way==1){
            List<Integer> allowList = theGlobalParam.getLsAllowTables();
            theGlobalParam.showLsAllowTables();
            // Each id is compared with every allowed id, so the cost is ids times allowed tables.
            for(String temp:idsArr){
                boolean isallow = false;
                for(Integer allowid:allowList){
                    if(Integer.parseInt(temp) == allowid){
                        isallow = true;
                        break;
                    }
                }
                if(isallow == false){ //有一个桌号不可开，就返回不可开桌
                    String returnJson = sendCanOpen(androidId,"",0);
                    return returnJson;
                }
            }
        }

        Log.i(TAG,"readyOpenTable 1");
        //全部桌号都是可开状态，则可开桌处理
        //将桌号放入字典
        List<Integer> ls = new ArrayList<>();
        for(String tmp:idsArr){
            Integer tid = Integer.parseInt(tmp);
            ls.add(tid);
            if(way==1){
                //对应预约桌号，将可开桌号全局列表中删除这些桌号。
                theGlobalParam.removeAllowTable(tid);
            }else{
                //对应取消预约桌号，将可开桌号全局列表中添加这些桌号。
                theGlobalParam.appendAllowTable(tid);
            }
        }
        Log.i(TAG,"readyOpenTable 2");
        // The id list is stored under the requesting device_id. A later cancel from that device
        // removes those same ids again.
        if(way==1){
            theGlobalParam.AppendDict(androidId,ls);
        }else{
            theGlobalParam.RemoveDictTableIds(androidId,ls);
        }

        // A cancel produces no reply: the empty string is returned instead of a message.
        if(way==1)
            return sendCanOpen(androidId,tableids,1);
        else
            return "";
    }
    /**
     * Builds onCanOpenTable addressed to devicecode. A granted request carries the requested ids
     * and way 1, for example "3,5," and 1; a refused one carries an empty list and way 0.
     */
    public String sendCanOpen(String devicecode, String tables,int way) {
        Log.i(TAG, "sendCanOpen::" + devicecode + ";" + tables + ";" + way);
        JsonObject json = new JsonObject();
        json.addProperty("device_id", devicecode);
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "onCanOpenTable");
        json.addProperty("tables", tables);
        json.addProperty("way", way);
        Log.i(TAG,"json:" + json.toString());
        return json.toString();
    }
    /**
     * Builds a PosIslogon message with this device's id and IP and hands it to sendToMqtt.
     */
    public void PosIslogon(){
        Log.i(TAG,"PosIslogon");
        JsonObject json = new JsonObject();
        json.addProperty("device_id", theGlobalParam.getTheAndroidId());
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("method", "PosIslogon");
        Log.i(TAG,"json:" + json.toString());
        sendToMqtt(json);

    }
    public void sendToMqtt(JsonObject json){

    }
    public String loginToPos(JsonObject jsonObject){
        Log.i(TAG,"loginToPos:" + jsonObject.toString());

        String device_id = theGlobalParam.getJsonString(jsonObject, "device_id");
        String device_ip = theGlobalParam.getJsonString(jsonObject, "device_ip");
        String device_name = theGlobalParam.getJsonString(jsonObject, "device_name");
        int table_id = theGlobalParam.getJsonInt(jsonObject, "table_id");
        int device_type = theGlobalParam.getJsonInt(jsonObject, "device_type");
        Log.i(TAG,"device_id:" + device_id + ";device_name:" + device_name + ";device_ip:" + device_ip + ";table_id" + table_id + ";device_type:" + device_type);
        // Every login is reported as online (status 1). Nothing here ever sets any other value.
        int login_status = 1;
        //更新登录信息
        String nowTime = theGlobalParam.getNowTime();
        DeviceList device = dbView.queryDeviceListBy_deviceid(device_id);
        // A new device stores everything sent with the login. For a known device only the login
        // time and online status are refreshed, and the name, ip, table and type in the request
        // are ignored.
        if(device==null){   //新增记录
            Log.i(TAG,"新增设备资料");
            DeviceList newDevice = new DeviceList();
            newDevice.setDevice_id(device_id);
            newDevice.setDevice_name(device_name);
            newDevice.setDevice_ip(device_ip);
            newDevice.setTable_id(table_id);
            newDevice.setDevice_type(device_type);
            newDevice.setLogin_time(nowTime);
            newDevice.setOnline_status(login_status);
            dbManager.addDeviceList(newDevice);
        }else{
            //更新设备资料
            Log.i(TAG,"更新设备资料，device_id:" + device_id + ";device_id2:" + device.getDevice_id());
            device.setLogin_time(nowTime);
            device.setOnline_status(login_status);
            dbManager.updateDeviceList(device,device_id);
        }

        // The reply's device_id echoes the caller's id, device_ip is this device's own IP, and
        // device_status is the text 1.
        JsonObject json = new JsonObject();
        json.addProperty("device_id",device_id);
        json.addProperty("device_ip", "" + theGlobalParam.getLocalIP());
        json.addProperty("device_status",""+login_status);
        json.addProperty("method","logon");
        //Menuversion 信息
        Log.i(TAG,"send Menuversion");
        Menuversion mv = dbView.getMenuversionDeail();
        // The version fields are sent only when a menu version row exists, so clients must handle
        // the case where they are absent.
        if(mv!=null){
            json.addProperty("version",mv.getVersion_num());
            json.addProperty("auto_update",mv.getAuto_update());
            json.addProperty("is_updated",mv.getIs_updated());
            json.addProperty("auto_upgrade_app",mv.getAuto_upgrade_app());
            Log.i(TAG,"send Menuversion info=>version:" + mv.getVersion_num() + ";auto_update:" + mv.getAuto_update() + ";is_updated:" + mv.getIs_updated() );
        }
        //查询售罄菜
        Log.i(TAG,"send soldout dish");
        List<Dish> lsDishSoldout = dbView.querySoldoutDish(theGlobalParam.getCurlanguage());
        // Sold-out ids are sent as one comma-joined string with a trailing comma. For example,
        // dishes 4 and 9 give "4,9,". If there are none, or the list is null, it is "".
        String soldoutDishIds = "";
        if(lsDishSoldout!=null){
            Log.i(TAG,"lsDishSoldout size:" + lsDishSoldout.size());
            for(Dish dish:lsDishSoldout){
                Log.i(TAG,"soldout dishid:" + dish.getDish_id() + ";name:" + dish.getDish_name() + ";soldout:" + dish.getSoldout());
                soldoutDishIds += dish.getDish_id() + ",";
            }
            Log.i(TAG,"soldoutDishIds:" + soldoutDishIds);
        }
        json.addProperty("soldoutDishIds",soldoutDishIds);

        // is_force is 1 only when fixed cost is turned on and at least one FixCost entry is marked
        // forced. Otherwise it is 0.
        int is_force = 0;
        int is_fix_cost = theGlobalParam.getUiSet().getFix_cost();
        if(is_fix_cost==1){
            List<FixCost> fixCostList = dbView.getFixCostList();
            if(fixCostList!=null){
                for(FixCost fixCost:fixCostList){
                    if(fixCost.getIs_force()==1){
                        is_force = 1;
                        break;
                    }
                }
            }
            Log.i(TAG,"is_force:" + is_force);
        }


        json.addProperty("is_force",is_force);

        Log.i(TAG,"json:" + json.toString());
        return json.toString();
    }
    public String TableServiceLogin(JsonObject jsonObject){
        Log.i(TAG,"TableServiceLogin");
        jsonResponse response = new jsonResponse();
        String device_id = theGlobalParam.getJsonString(jsonObject, "device_id");
        String device_ip = theGlobalParam.getJsonString(jsonObject, "device_ip");
        Log.i(TAG,"device_id:" + device_id + ";device_ip:" + device_ip);
        //查询桌台信息
        List<Table> ls = dbView.getChooseTableList();
        JsonArray tableList = new JsonArray();
        // A table is listed only if it has group names and an order id is found for its group. All
        // other tables are left out.
        for(Table tbl:ls){
            if(tbl.getM_grouptablenames()==null || tbl.getM_grouptablenames().length()<=0)
                continue;

            String status_name = "";
            //名称
            String table_name = theGlobalParam.GetTableGroupShowName(tbl.getM_grouptablenames());
            //状态
            int mtableId = theGlobalParam.gettableIdByGroup(tbl.getM_tablegroup());
            // The order is found through the table that gettableIdByGroup returns for this row's
            // group, not through this row's own order id. The shown name comes from
            // GetTableGroupShowName on the group names.
            String morderid = theGlobalParam.GetOrderIdByTableId(mtableId);
            if(morderid==null)
                continue;
            OrderPay mOrderPay = dbView.querySingleOrderPay(morderid);
            // The detail list is used only for its size, when a status has to be derived from the
            // order.
            List<OrderDetail> mLsOrderDetail = dbView.queryOrderDetailById(morderid);

            //根据订单信息判断
            Log.i(TAG,"mOrderPay test null,orderid:" + morderid);
            // service_id stays 0 unless a service setting matched or the callway is 2.
            int service_id = 0;
            // Status priority when the order exists: first a configured service for the order's
            // callway, then callway 2 as a check request, and only then a status derived from the
            // order.
            if(mOrderPay != null){      //订单存在
                //是否是服务
                ServiceSetting serviceSetting = dbView.getServiceSettingById(mOrderPay.getCallway());
                if(serviceSetting != null) {    //是服务的话，优先显示服务资料
                    status_name = serviceSetting.getDisplay_status();
                    service_id = mOrderPay.getCallway();
                }else if(mOrderPay.getCallway() == 2) {
                    status_name = context.getString(R.string.main_check);
                    service_id = 2;
                }
                if(status_name==null || status_name.isEmpty()){
                    // Order status 0 with no detail lines means opened, and with lines means
                    // ordered. Status 1 with lines means formed. Any other combination is reported
                    // as unknown.
                    if(mLsOrderDetail.size()==0 && mOrderPay.getStatus()==0)
                        status_name = context.getString(R.string.main_open);
                    else if(mLsOrderDetail.size()>0 && mOrderPay.getStatus()==0)
                        status_name = context.getString(R.string.main_order);
                    else if(mLsOrderDetail.size()>0 && mOrderPay.getStatus()==1)
                        status_name = context.getString(R.string.main_form);
                    else
                        status_name = context.getString(R.string.main_unknow);
                }
            }else{
                // With no OrderPay, the table's own order status is used. Values 1 to 4 are
                // mapped, and any other value leaves status empty.
                switch (tbl.getM_orderstatus()) {
                    case 1:
                        status_name = context.getString(R.string.main_open);
                        break;
                    case 2:
                        status_name = context.getString(R.string.main_order);
                        break;
                    case 3:
                        status_name = context.getString(R.string.main_form);
                        break;
                    case 4:
                        status_name = context.getString(R.string.main_unknow);
                        break;
                }
            }
            Log.i(TAG,"statusStr:" + status_name);

            JsonObject jsonObject1 = new JsonObject();
            jsonObject1.addProperty("table_id",tbl.getM_tableid());
            jsonObject1.addProperty("table_name",table_name);
            jsonObject1.addProperty("status",status_name);
            jsonObject1.addProperty("service_id",service_id);
            tableList.add(jsonObject1);
        }
        String tableListStr = "";
        // An empty table list is sent as "" rather than "[]".
        if(tableList.size()>0)
            tableListStr = tableList.toString();
        // The response always reports success with error code 0, even when no tables are listed.
        response.setMethod("TableServiceLogin");
        response.setError_msg("Successes");
        response.setError_code(0);
        response.setData(tableListStr);
        // The reply is the Gson form of jsonResponse, with the table list held as a string in
        // data.
        String returnJson = gson.toJson(response);
        Log.i("PHPDB","returnJson:" + returnJson);
        return returnJson;
    }
}
