package net.branedor;
import android.util.Log;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Serialnumber;
import com.zenneria.model.Table;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.branedor.protocols.json.RemoteCall;
import net.branedor.serverclients.TCPClient;
import net.branedor.serverextensions.TCPExtension;

public class ZenneRiaServer extends TCPExtension {
	protected JsonObject config;
	private GlobalParam theGlobalParam;
	private DBView dbView;
	private DBManager dbManager;
	private Map<String, Device> deviceList = Collections
			.synchronizedMap(new HashMap<String, Device>());
	private Map<String, Waiter> waiterList = Collections
			.synchronizedMap(new HashMap<String, Waiter>());
	private Map<String, Kds> kdsList = Collections
			.synchronizedMap(new HashMap<String, Kds>());
	private Map<String, OrderElem> odeList = Collections
			.synchronizedMap(new HashMap<String, OrderElem>());
	private Map<String, Printer> prnList = Collections
			.synchronizedMap(new HashMap<String, Printer>());
	private Map<String, WindowShow> wshowList = Collections
			.synchronizedMap(new HashMap<String, WindowShow>());
	private Map<String, MenuOrder> menuList = Collections
			.synchronizedMap(new HashMap<String, MenuOrder>());
	private Map<ZenneRiaEvent, Map<String, Object>> listeners = new EnumMap<ZenneRiaEvent, Map<String, Object>>(
			ZenneRiaEvent.class);

	public void sendTableInfo2(String orderId, int tableId,
			String sendToDeviceId) {

		// get real table time,status,people,order
		Log.i("ZenneRiaServer", "sendTableInfo2=" + orderId + "," + tableId
				+ "," + sendToDeviceId);
		Table tbl = theGlobalParam.getTableByTableid(tableId);

		OrderPay op = this.dbView.querySingleOrderPay(orderId);
		BigDecimal subTotal = new BigDecimal(0);
		BigDecimal totalPrice = new BigDecimal(0);
		if (op != null) {
			int personnum = op.getPeople_num();
			String starttime = op.getStart_time();
			int orderstatus = op.getStatus();
			String staffid = op.getUser();
			String ordertime = op.getOrder_datetime();
			int discount = op.getDiscount();
			BigDecimal tips = op.getTips();
			int servicediscount = op.getServicediscount();
			BigDecimal coupon = op.getCoupon();
			int point = op.getPoint();
			Log.i("ZenneRiaServer", "orderstatus=" + orderstatus);
			List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
			JsonArray jarr = new JsonArray();
			for (OrderDetail od : ls) {
				String additons = (od.getDish_additons() == null) ? "" : od
						.getDish_additons();
				String additionids = (od.getDish_addtionids() == null) ? ""
						: od.getDish_addtionids();
				JsonObject tmpobj = new JsonObject();
				tmpobj.addProperty("orderid", "" + orderId);
				tmpobj.addProperty("deviceid", "" + tableId);

				String dishNameExtString = "";
				if (od.getDish_id() == 0)
					dishNameExtString = od.getDish_name();
				Log.i("PHPDB", "dishNameExtString6:" + dishNameExtString);
				tmpobj.addProperty("dishid", od.getDish_id()
						+ dishNameExtString);
				tmpobj.addProperty("number", "" + od.getNumber());
				tmpobj.addProperty("discount", "" + od.getDish_discount());
				tmpobj.addProperty("additions", additons);
				tmpobj.addProperty("addtionids", additionids);
				tmpobj.addProperty("memo", od.getDish_memo());
				tmpobj.addProperty("subtotalprice", ""
						+ od.getDish_addition_price());
				tmpobj.addProperty("totalprice", "" + od.getPrice());
				tmpobj.addProperty("printer", "" + od.getDish_printid());
				tmpobj.addProperty("seq", od.getSeq());
				tmpobj.addProperty("status", od.getStatus());
				tmpobj.addProperty("num", od.getNum());
				tmpobj.addProperty("extraPrice", "" + od.getExtra_price());
				tmpobj.addProperty("starttime", od.getStart_time());

				if (od.getOrder_datetime() != null)
					tmpobj.addProperty("ordertime", od.getOrder_datetime());
				else
					tmpobj.addProperty("ordertime", "");
				tmpobj.addProperty("md5_sign", od.getMd5_sign());
				tmpobj.addProperty("is_fixcost", od.getIs_fixcost());
				tmpobj.addProperty("ordergroup", od.getOrdergroup());
			
				jarr.add(tmpobj);
			}

			Log.i("ZenneRiaServer", "sendTableInfo2::" + jarr.size());

			String methodName = "tableInfo2";
			Log.i("PHPDB", "methodName:" + methodName);
			RemoteCall call2 = new RemoteCall(methodName);
			call2.put("orderid", orderId);
			call2.put("deviceid", "" + tableId);
			call2.put("todevice", sendToDeviceId);
			call2.put("code",
					(tbl.getM_activationcode() == null) ? ""
							: tbl.getM_activationcode());
			call2.put("status", tbl.getM_tablestatus());
			call2.put("staffid", staffid);
			call2.put("group", tbl.getM_tablegroup());
			call2.put("number", personnum);
			call2.put("starttime", starttime);
			call2.put("ordertime", ordertime);
			call2.put("orderstatus", orderstatus);
			call2.put("discount", discount);
			call2.put("servicediscount", servicediscount);
			call2.put("coupon", coupon);
			call2.put("point", point);
			call2.put("tips", tips);
			call2.put("detail", jarr);
			call2.put("directTo", "main");
			call2.put("method", methodName);
			Log.i("ZenneRiaServer", call2.toString());
			Device d = deviceList.get(sendToDeviceId);
			if (d != null) {
				d.getTcpClient().send(call2);
			}
		} else {
			Log.i("ZenneRiaServer", "op = null set sendTableNotOpen");
			return;
		}
	}

	public void askTableInfo(TCPClient client, JsonObject json) {
		String deviceCode = json.get("deviceid").getAsString();
		Log.i("=========askTableInfo=========", json.toString());
		Table theTable = theGlobalParam
				.getTableByTableid(Integer.parseInt(deviceCode));
		if (theTable != null) {
			int tableId = Integer.parseInt(deviceCode);
			sendTableInfo(theTable.getM_tableorderid(), tableId, deviceCode);
		}
	}

	public void mobileRefreshCartData(TCPClient client, JsonObject json) {

		Log.i("ZenneRiaServer", "mobileRefreshCartData");
		int tableId = json.get("tableId").getAsInt();
		String deviceCode = json.get("devicecode").getAsString();
		Table theTable = theGlobalParam.getTableByTableid(tableId);
		if (theTable != null) {
			sendCartDataToMobile(theTable.getM_tableorderid(), tableId,
					deviceCode);
		}
	}

	public void sendCartDataToMobile(String orderId, int tableId,
			String sendToDeviceId) {

		// get real table time,status,people,order
		Log.i("ZenneRiaServer", "sendCartDataToMobile=" + orderId + ","
				+ tableId + "," + sendToDeviceId);
		Table tbl = theGlobalParam.getTableByTableid(tableId);

		OrderPay op = this.dbView.querySingleOrderPay(orderId);
		BigDecimal subTotal = new BigDecimal(0);
		BigDecimal totalPrice = new BigDecimal(0);
		if (op != null) {
			int personnum = op.getPeople_num();
			String starttime = op.getStart_time();
			int orderstatus = op.getStatus();
			String staffid = op.getUser();
			String ordertime = op.getOrder_datetime();
			int discount = op.getDiscount();
			BigDecimal tips = op.getTips();
			int servicediscount = op.getServicediscount();
			BigDecimal coupon = op.getCoupon();
			int point = op.getPoint();
			Log.i("ZenneRiaServer", "orderstatus=" + orderstatus);
			List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
			JsonArray jarr = new JsonArray();
			for (OrderDetail od : ls) {
				String additons = (od.getDish_additons() == null) ? "" : od
						.getDish_additons();
				String additionids = (od.getDish_addtionids() == null) ? ""
						: od.getDish_addtionids();
				JsonObject tmpobj = new JsonObject();
				tmpobj.addProperty("orderid", "" + orderId);
				tmpobj.addProperty("deviceid", "" + tableId);
				String dishNameExtString = "";
				if (od.getDish_id() == 0)
					dishNameExtString = od.getDish_name();
				Log.i("PHPDB", "dishNameExtString6:" + dishNameExtString);
				
				tmpobj.addProperty("dishid", od.getDish_id()
						+ dishNameExtString);
				
				
				tmpobj.addProperty("number", "" + od.getNumber());
				tmpobj.addProperty("discount", "" + od.getDish_discount());
				tmpobj.addProperty("additions", additons);
				tmpobj.addProperty("addtionids", additionids);
				tmpobj.addProperty("memo", od.getDish_memo());
				tmpobj.addProperty("subtotalprice", ""
						+ od.getDish_addition_price());
				tmpobj.addProperty("totalprice", "" + od.getPrice());
				tmpobj.addProperty("printer", "" + od.getDish_printid());
				tmpobj.addProperty("seq", od.getSeq());
				tmpobj.addProperty("status", od.getStatus());
				tmpobj.addProperty("num", od.getNum());
				tmpobj.addProperty("extraPrice", "" + od.getExtra_price());
				tmpobj.addProperty("starttime", od.getStart_time());

				if (od.getOrder_datetime() != null)
					tmpobj.addProperty("ordertime", od.getOrder_datetime());
				else
					tmpobj.addProperty("ordertime", "");
				
				tmpobj.addProperty("discount_item", od.getDiscountItem());
				tmpobj.addProperty("md5_sign", od.getMd5_sign());
			
				jarr.add(tmpobj);
			}

			Log.i("ZenneRiaServer", "sendCartDataToMobile::" + jarr.size());

			String methodName = "cartData";
			RemoteCall call2 = new RemoteCall(methodName);
			call2.put("orderid", orderId);
			call2.put("deviceid", "" + tableId);
			call2.put("todevice", sendToDeviceId);
			call2.put("code",
					(tbl.getM_activationcode() == null) ? ""
							: tbl.getM_activationcode());
			call2.put("status", tbl.getM_tablestatus());
			call2.put("staffid", staffid);
			call2.put("group", tbl.getM_tablegroup());
			call2.put("number", personnum);
			call2.put("starttime", starttime);
			call2.put("ordertime", ordertime);
			call2.put("orderstatus", orderstatus);
			call2.put("discount", discount);
			call2.put("servicediscount", servicediscount);
			call2.put("coupon", coupon);
			call2.put("point", point);
			call2.put("tips", tips);
			call2.put("detail", jarr);
			call2.put("directTo", "main");
			call2.put("method", methodName);
			Log.i("ZenneRiaServer", call2.toString());
			Device d = deviceList.get(sendToDeviceId);
			if (d != null) {
				d.getTcpClient().send(call2);
			}
		} else {
			Log.i("ZenneRiaServer", "op = null set sendTableNotOpen");
			return;
		}
	}
	public void sendSerialnumberToWaiter(String date_str,int serial_number){

		Log.i("ZenneRiaServer", "sendSerialnumberToWaiter:date_str:"+date_str+";serial_number:"+serial_number);

		RemoteCall call = new RemoteCall("updateSerialnumber");
        call.put("date_str", date_str);
        call.put("serial_number",""+serial_number);
        call.put("method","updateSerialnumber");
        sendToWaiterList(call);
	}

	public void updateSerialnumberFromWaiter(TCPClient client, JsonObject json){
        int serial_number= json.get("serial_number").getAsInt();
        String date_str = json.get("date_str").getAsString();
        Log.i("ZenneRiaServer", "updateSerialnumberFromWaiter,date_str:"+date_str+";serial_number:"+serial_number);
       
        Serialnumber sn = dbView.getSerialNumber(date_str);
        if(sn!=null){
        	Log.i("ZenneRiaServer", "updateSerialNumber");
        	dbManager.updateSerialNumber(serial_number, date_str);
        }else{
        	Log.i("ZenneRiaServer", "Serialnumber is null");
        	dbManager.addSerialNumber(serial_number, date_str);
        }
	}
	

	@Override
	public boolean onDataSpecial(TCPClient client, String methodName,
			JsonObject params) {
		// overridden by client, continue with regular processing
		if (getDeviceByTCPClient(client) == null)
			return false;
		// this method needs to be overridden
		return false;

	}



	public void getWaiterList(TCPClient client, JsonObject json) {
		RemoteCall call = new RemoteCall("onWaiterList");
		call.put("waiterList", RemoteCall.serialize(waiterList));
		client.send(call);

		dispatchEvent(ZenneRiaEvent.onWaiterList, getWaiterByTCPClient(client));
	}

	protected void setConfig(String filename, String defaultRoomsKey) {

		
	}

	protected void setConfig() {
		setConfig("SmartLobbyConfig.json", "default-rooms");
	}

	protected void setConfig(JsonObject configJSON) {
		// load a directly specified JSON configuration object
		config = configJSON;
		Log.i("DEBUG",
				"Custom JSON Object being used for the SmartLobby configuration!");
	}

	public Waiter getWaiterByTCPClient(TCPClient client) {
		return waiterList.get(client.getUniqueId().toString());
	}

	public Device getDeviceByTCPClient(TCPClient client) {
		return deviceList.get(client.getUniqueId().toString());
	}

	public Device getDeviceByCode(String deviceCode) {
		return deviceList.get(deviceCode);
	}

	public void addEventListener(ZenneRiaEvent event, String callbackMethod,
			Object callbackObject) {
		if (!listeners.containsKey(event)) {
			Log.i("PHPDB",
					"addEvnetListener:" + event.toString() + ";method:"
							+ callbackMethod.toString());
			listeners.put(event, new HashMap<String, Object>());

		}
		listeners.get(event).put(callbackMethod, callbackObject);

	}

	public void removeEventListener(ZenneRiaEvent event,
			String callbackMethod, Object callbackObject) {
		listeners.get(event).remove(callbackMethod);
	}

	public void dispatchEvent(ZenneRiaEvent event, Object data) {
		Object targetInstance = null;
		Class targetClass = null;
		String targetMethod = null;
		Map<String, Object> listener = listeners.get(event);
		if (listener == null) {
			Log.i("PHPDB", "listener is null");
			return;
		}
		Log.i("PHPDB", "send to listener");
		Log.i("PHPDB", "event is " + event);
		Log.i("PHPDB", "LISTENER SIZE IS " + listener.size());
		for (Map.Entry<String, Object> item : listener.entrySet()) {
			targetInstance = item.getValue();
			targetClass = targetInstance.getClass();
			targetMethod = item.getKey();
			Class[] targetMethodParamTypes = { data.getClass() };
			Object[] paramData = { data };

			try {
				Log.i("PHPDB", "IAM HERE 100." + "targetMethod is "
						+ targetMethod);
				Method method = targetClass.getMethod(targetMethod,
						targetMethodParamTypes);

				method.invoke(targetInstance, paramData);
			} catch (Exception e) {
				Log.i("PHPDB", "send lister error.");
				e.printStackTrace();
			}

		}
	}

	public void sendToWaiterList(RemoteCall call) {
		Log.i("PHPDB", "sendToWaiterList");
		for (Map.Entry<String, Waiter> entryUser : waiterList.entrySet()) {
			Waiter w = entryUser.getValue();
			w.getTcpClient().send(call);
		}
	}

	public void sendToWaiterList(RemoteCall call, String did) {

		for (Map.Entry<String, Waiter> entryUser : waiterList.entrySet()) {
			Waiter w = entryUser.getValue();
			if (w.getDeviceCode().equalsIgnoreCase(did)) {
				Log.i("ZenneRiaServer", did + " has passed");

			} else {
				w.getTcpClient().send(call);
			}
		}
	}

	public void sendToWindowShow(RemoteCall call, String ip) {
		for (Map.Entry<String, WindowShow> entryUser : wshowList.entrySet()) {
			WindowShow w = entryUser.getValue();
			if (w.getPayIp().equalsIgnoreCase(ip)) {
				w.getTcpClient().send(call);
				break;
			}
		}
	}

	public void sendToKdsList(RemoteCall call) {
		Log.i("PHPDB", "sendToKdsList");
		for (Map.Entry<String, Kds> entryUser : kdsList.entrySet()) {
			Kds w = entryUser.getValue();
			w.getTcpClient().send(call);
		}
	}

	public void sendToMenuOrderList(RemoteCall call) {
		Log.i("PHPDB", "sendToMenuOrderList");
		for (Map.Entry<String, MenuOrder> entryUser : menuList.entrySet()) {
			MenuOrder m = entryUser.getValue();
			m.getTcpClient().send(call);
		}
	}

	public void sendToPrnList(RemoteCall call) {

		for (Map.Entry<String, Printer> entryUser : prnList.entrySet()) {
			Printer p = entryUser.getValue();
			p.getTcpClient().send(call);
		}
	}

	public void sendToOrdList(RemoteCall call) {
		for (Map.Entry<String, OrderElem> entryUser : odeList.entrySet()) {
			OrderElem p = entryUser.getValue();
			p.getTcpClient().send(call);
		}
	}

	// send a message to waiters
	public void sendWaiterMessage(TCPClient client, JsonObject json) {
		Waiter w = getWaiterByTCPClient(client);
		RemoteCall call = new RemoteCall("onMessageWaiter");
		call.put("sender", RemoteCall.serialize(w));
		call.put("message", json.get("message").getAsString());

		// forward message to all waiters
		sendToWaiterList(call);

		dispatchEvent(ZenneRiaEvent.onMessageWaiter, (RemoteCall) call);
	}

	public void sendDeviceMessage(TCPClient client, JsonObject json) {
		Device d = getDeviceByTCPClient(client);
		Device target = getDeviceByCode(json.get("target").getAsString());
		if (target != null) {
			RemoteCall call = new RemoteCall("onMessageDevice");
			call.put("sender", d.getDeviceCode());
			call.put("message", json.get("message").getAsString());
			client.send(call);
			target.getTcpClient().send(call);
			dispatchEvent(ZenneRiaEvent.onMessageDevice,
					(RemoteCall) call);
		}
	}
}
