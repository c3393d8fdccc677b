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

public class WaiterHttpUtil {

	private static String TAG="WaiterHttpUtil";
	private String splitTableOrderId;
	private int splitTableid;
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
	MainActivity mainActivity;
	OrderFragmentActivity orderFragmentActivity;
	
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
	
	public String init(String method, String content){
		Log.i(TAG,"init:"+method+";"+content);
		this.method=method;
		this.content=content;
		
		JsonObject jsonObject = theGlobalParam.parseJsonObject(content);
		String result_str ="";
		if (jsonObject==null) return result_str;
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
		
		if (is_cancel==1) {//清除服務號碼
			if (orderCodeType==1)
				dbManager.updateMyTableCode(tableId, "");
			else if (orderCodeType==2)
				dbManager.updateOrderPay_ordercode(order_id, "");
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
			String tablename="";
			Table table=dbView.queryTableById(tableId);
			if (table!=null && table.getM_tablename()!=null) 
				tablename=table.getM_tablename();
			theGlobalParam.sendOrderCodePrintMessage(theGlobalParam.getMainPrintid(), tablename, order_code);
		}
		return "OK";
	}
	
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
		Log.i(TAG,"OrderPayDiscount:"+json);
		//获取订单id
		String order_id=theGlobalParam.getJsonString(json, "order_id");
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
		
		String orderId = theGlobalParam.getJsonString(json,"orderId");
		Log.i(TAG,"orderId:"+orderId);
		if (orderId==null || orderId.isEmpty()) {
			return "OK";
		}
		
		dbManager.updateOrderPay_payway(orderId, "");
		dbManager.deleteSplitOrderPay(orderId);
		dbManager.clearSplitOrderDetail(orderId);
		
		Log.i(TAG,"frontway:"+theGlobalParam.getFrontway()+";IsAccounting:"+theGlobalParam.getIsAccounting()+";activity:"+orderFragmentActivity);
		if (theGlobalParam.getFrontway()==2 && orderFragmentActivity!=null && theGlobalParam.getIsAccounting()) {
			Log.i(TAG,"goto clearSplit");
			orderFragmentActivity.clearSplit();
		}
		
		return "OK";
	}

	//更新账单的序列号
	public void sendSerialnumberToWaiter(String date_str,int serial_number) {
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
		int serial_number=json.get("serial_number").getAsInt();
		String date_str=json.get("date_str").getAsString();
		Log.i(TAG,"updateSerialnumberFromWaiter,date_str:"+date_str+";serial_number:"+serial_number);
		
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
		Log.i(TAG,"onSendToAllDisplay:"+json.toString());
		return "OK";
	}
	
	public String endCall(JsonObject json) {

		String device_id=theGlobalParam.getJsonString(json, "device_id");
		//获取桌台号
		int tableId=json.get("deviceid").getAsInt();
		Log.i(TAG,"endCall，tableId："+tableId);
		Table myTable=dbView.queryTableById(tableId);
		Log.i(TAG,"myTable:"+(myTable!=null?"not null":"null"));
		if (myTable != null && myTable.getM_tableorderid()!=null && !myTable.getM_tableorderid().isEmpty()) {
			Log.i(TAG,"OrderId:"+myTable.getM_tableorderid());
			dbManager.updateOrderPayCallway2(0, myTable.getM_tableorderid(),"2070-01-01 00:00:00");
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
}
