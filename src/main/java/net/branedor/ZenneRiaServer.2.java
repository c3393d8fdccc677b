package net.branedor;
import android.os.AsyncTask;
import android.util.Log;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.displayDevice;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.branedor.protocols.json.RemoteCall;
import net.branedor.serverclients.TCPClient;
import net.branedor.serverextensions.TCPExtension;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenneRiaServer extends TCPExtension {

	private Map<String, Device> deviceList = Collections.synchronizedMap(new HashMap<String, Device>());
	private Map<String, Display> displayList = Collections.synchronizedMap(new HashMap<String, Display>());
	private DBManager dbManager;
	private DBView dbView; 
	private GlobalParam theGlobalParam; 
	
	private DataUtil mDataUtil;  // 用于与php服务器交互的类
	
	//onBindDisplayDevice绑定到后台安卓设备的回应方法
	public void onBindDisplayDevice(TCPClient client, JsonObject json) {
		Log.i("PHPDB", "onBindDisplayDevice Receive:" + json.toString());
		String displayid = json.get("displayid").getAsString();
		String displayip = json.get("displayip").getAsString();
		int displaytype = json.get("displaytype").getAsInt();
		String devicecode = json.get("devicecode").getAsString();
		String deviceip = json.get("deviceip").getAsString();
		
		// 如果指定的displayid不存在，在数据库中进行新增记录 
		displayDevice displayDevice = dbView.queryDisplayByDisplayId(displayid);
		Log.i("PHPDB", "displayDevice:" + displayDevice);
		if (displayDevice == null) {
			Log.i("PHPDB", "新增设备记录2");
			dbManager.addDisplay(displayid, displayip, 0, "", "");
		}
		
		dbManager.clearRepeatDisplay(devicecode, displaytype); // 首先清除相同的绑定关系，以避免冲突
		
		dbManager.bindDisplay(displayid, displaytype, devicecode, deviceip);
		postBindDisplay(displayid, displayip, displaytype, devicecode, deviceip); // 上传数据到云服务器
		
		// 通知所有设备绑定成功 
		displayDevice = dbView.queryDisplayByDisplayId(displayid);
		for (Map.Entry<String,Display> entryUser : displayList.entrySet()){ 
			Log.i("PHPDB", "通知所有设备，綁定成功：");
			RemoteCall call = new RemoteCall("onDisplayBindSuccess"); 
			call.put("displayid", displayDevice.getDisplayid());
			call.put("displayip", displayDevice.getDisplayip());
			call.put("devicecode", displayDevice.getDevicecode());
			call.put("deviceip", displayDevice.getDeviceip());
			call.put("displaytype", displayDevice.getDisplaytype());
			Display dp = (Display) entryUser.getValue(); 
			dp.getTcpClient().send(call);
		} 		
	}	
	
	//绑定了设备到后台，上传绑定数据到服务器 
	public void postBindDisplay(final String displayid, final String displayip, 
			final int displaytype, final String devicecode, final String deviceip) { 
		Log.i("PHPDB", "上傳綁定數據到服務器");
		// 设置要发送的数据 
		String md5user = DataUtil.getSettingStringValueByKey(GlobalParam.getContext(), "mcryptuname");  
        String md5pwd = DataUtil.getSettingStringValueByKey(GlobalParam.getContext(), "md5pwd");    
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();  
		postparams.add(new BasicNameValuePair("user", md5user));
		postparams.add(new BasicNameValuePair("pwd", md5pwd));
		postparams.add(new BasicNameValuePair("displayid", displayid));
		postparams.add(new BasicNameValuePair("displayip", displayip));
		postparams.add(new BasicNameValuePair("displaytype", "" + displaytype));
		postparams.add(new BasicNameValuePair("devicecode", devicecode));
		postparams.add(new BasicNameValuePair("deviceip", deviceip));  
		
        // 获取数据工具实例 
		mDataUtil = DataUtil.getInstance(GlobalParam.getContext());
		
		new AsyncTask<Void, Void, String>() { 
			@Override 
			protected String doInBackground(Void... parmas) { 
				Log.i("PHPDB", "postparams displayid:" + displayid);
				String resdata = mDataUtil.postBindDisplay(postparams);
				return resdata;
			} 
			@Override 
			protected void onPostExecute(String result) { 
				Log.i("PHPDB", "HTTP POST RESULT:" + result); 
				if (result != null && !result.isEmpty()) {
					try {
						JSONObject jsonobj = new JSONObject(result);
						String successstring = jsonobj.getString("message");
						if (successstring.equals("success")) {
							Log.i("PHPDB", "綁定數據已經上傳");
						} else {
							Log.i("PHPDB", "綁定數據上傳失敗。");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				} else {
					Log.i("PHPDB", "服務器返回的結果為空。");
				}  
			} 
        }.execute(); 
	}
	
	//onSendOrderToDisplay 显示设备的回应方法
	public void onSendOrderToDisplay(TCPClient client, JsonObject json) {
		Log.i("PHPDB", "接收waiter的请求，发送订单数据。");
		JsonArray orderInfo = json.get("orderInfo").getAsJsonArray();
		int tableId = json.get("tableId").getAsInt();
		BigDecimal service = json.get("service").getAsBigDecimal();
		BigDecimal vat = json.get("vat").getAsBigDecimal();
		int discount = json.get("discount").getAsInt();
		BigDecimal tip = json.get("tip").getAsBigDecimal();
		BigDecimal lastprice = json.get("lastprice").getAsBigDecimal();
		String deviceId = json.get("deviceId").getAsString();
		String dollarSign = json.get("dollarSign").getAsString();
		String orderId = "";
		if (json.has("orderId")) {
			orderId = json.get("orderId").getAsString();  
		}
		String tableName = json.get("tableName").getAsString();
		if (tableName == null) {
			tableName = "";
		}
		if (deviceId == null) {
			return;
		}
		displayDevice displayDevice = dbView.queryDisplayByDeviceId(deviceId, 2);
		Log.i("PHPDB", "displayDevice:" + displayDevice);
		if (displayDevice == null) {
			return;
		}
		String displayid = displayDevice.getDisplayid();
		Log.i("PHPDB", "displayid:" + displayid);
		Display dp = (Display) displayList.get(displayid); 
		if (dp != null) {
			Log.i("PHPDB", "orderInfo:" + orderInfo.toString());
			RemoteCall call = new RemoteCall("onDisplayShow"); 
			call.put("orderInfo", orderInfo); 
			call.put("tableId", tableId); 
			call.put("orderId", orderId); 
			call.put("tableName", tableName); 
			call.put("service", service); 
			call.put("vat", vat); 
			call.put("discount", discount); 
			call.put("tip", tip); 
			call.put("lastprice", lastprice); 
			call.put("deviceId", deviceId); 
			call.put("dollarSign", dollarSign); 
			Log.i("PHPDB", "call data:" + call.toString());
			dp.getTcpClient().send(call); 			
		} 
	} 
	
	//OnSendOrderToDisplayEmpty 显示闲置设备的回应方法
	//这个方法主要是用于闲置显示设备的呼叫 
	public void OnSendOrderToDisplayEmpty(TCPClient client, JsonObject json) {
		Log.i("PHPDB", "接收waiter發送閒置顯示設備的請求。");
		
		String deviceId = json.get("deviceId").getAsString();
		if (deviceId == null) {
			return;
		}
		displayDevice displayDevice = dbView.queryDisplayByDeviceId(deviceId, 2);
		Log.i("PHPDB", "displayDevice:" + displayDevice);
		if (displayDevice == null) {
			return;
		}
		String displayid = displayDevice.getDisplayid();
		Log.i("PHPDB", "displayid:" + displayid);
		Display dp = (Display) displayList.get(displayid); 
		if (dp != null) {
			RemoteCall call = new RemoteCall("onDisplayShow"); 
			call.put("orderInfo", new JsonArray()); 
			call.put("tableId", 0); 
			call.put("tableName", ""); 
			call.put("service", 0); 
			call.put("vat", 0); 
			call.put("discount", 0); 
			call.put("tip", 0); 
			call.put("lastprice", 0); 
			call.put("deviceId", deviceId); 
			call.put("dollarSign", ""); 
			dp.getTcpClient().send(call); 			
		} 
	} 
	 
	public void sendOrderToDisplay(JsonArray orderInfo, int tableId,
			BigDecimal service, BigDecimal vat, int discount, BigDecimal tip,
			BigDecimal lastprice, String dollarSign, String orderId) {
		Log.i("PHPDB", "發送顯示訂單數據的請求。");
		// 在新进程执行程序 
        Log.i("PHPDB", "在新進程執行程序。"); 
        final JsonArray orderInfo_ = orderInfo; 
        final int tableId_ = tableId; 
        final BigDecimal service_ = service; 
        final BigDecimal vat_ = vat; 
        final int discount_ = discount; 
        final BigDecimal tip_ = tip; 
        final BigDecimal lastprice_ = lastprice; 
        final String dollarSign_ = dollarSign; 
        final String orderId_ = orderId; 
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String deviceId = theGlobalParam.getTheAndroidId();
					displayDevice displayDevice = dbView.queryDisplayByDeviceId(deviceId, 1);
					Log.i("PHPDB", "displayDevice:" + displayDevice);
					if (displayDevice == null) {
						return;
					}
					String displayid = displayDevice.getDisplayid();
					Log.i("PHPDB", "displayid:" + displayid);
					String tableName = theGlobalParam.getTableNameByTableId(tableId_);
					if (tableName == null) {
						tableName = "";
					}
					Display dp = (Display) displayList.get(displayid); 
					if (dp != null) {
						Log.i("PHPDB", "orderInfo:" + orderInfo_.toString());
						RemoteCall call = new RemoteCall("onDisplayShow"); 
						call.put("orderInfo", orderInfo_); 
						call.put("tableId", tableId_); 
						call.put("orderId", orderId_); 
						call.put("tableName", tableName); 
						call.put("service", service_); 
						call.put("vat", vat_); 
						call.put("discount", discount_); 
						call.put("tip", tip_); 
						call.put("lastprice", lastprice_); 
						call.put("dollarSign", dollarSign_); 
						call.put("deviceId", deviceId); 
						Log.i("PHPDB", "call data:" + call.toString());
						dp.getTcpClient().send(call); 			
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// isQuick不为空时作为迅速下单的台名显示 
	public void sendOrderToDisplay(JsonArray orderInfo, int tableId,
			BigDecimal service, BigDecimal vat, int discount, BigDecimal tip,
			BigDecimal lastprice, String dollarSign, String orderId,
			String isQuick) {
		Log.i("PHPDB", "發送顯示訂單數據的請求。");
		// 在新进程执行程序 
        Log.i("PHPDB", "在新進程執行程序。"); 
        final JsonArray orderInfo_ = orderInfo; 
        final int tableId_ = tableId; 
        final BigDecimal service_ = service; 
        final BigDecimal vat_ = vat; 
        final int discount_ = discount; 
        final BigDecimal tip_ = tip; 
        final BigDecimal lastprice_ = lastprice; 
        final String dollarSign_ = dollarSign; 
        final String orderId_ = orderId; 
        final String isQuick_ = isQuick; // 保存tablename号码
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String deviceId = theGlobalParam.getTheAndroidId();
					displayDevice displayDevice = dbView.queryDisplayByDeviceId(deviceId, 1);
					Log.i("PHPDB", "displayDevice:" + displayDevice);
					if (displayDevice == null) {
						return;
					}
					String displayid = displayDevice.getDisplayid();
					Log.i("PHPDB", "displayid:" + displayid);
					String tableName = "";  
					if (isQuick_ != null && !isQuick_.isEmpty()) {  // 如果是迅速下单则传递isQuick_
						tableName = isQuick_;
					} else {
						tableName = theGlobalParam.getTableNameByTableId(tableId_);
						if (tableName == null) {
							tableName = "";
						}
					} 
					Display dp = (Display) displayList.get(displayid); 
					if (dp != null) {
						Log.i("PHPDB", "orderInfo:" + orderInfo_.toString());
						RemoteCall call = new RemoteCall("onDisplayShow"); 
						call.put("orderInfo", orderInfo_); 
						call.put("tableId", tableId_); 
						call.put("orderId", orderId_); 
						call.put("tableName", tableName); 
						call.put("service", service_); 
						call.put("vat", vat_); 
						call.put("discount", discount_); 
						call.put("tip", tip_); 
						call.put("lastprice", lastprice_); 
						call.put("dollarSign", dollarSign_); 
						call.put("deviceId", deviceId); 
						Log.i("PHPDB", "call data:" + call.toString());
						dp.getTcpClient().send(call); 			
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	public void sendOrderToDisplayEmpty() {
		Log.i("PHPDB", "發送閒置顯示設備的請求。");
		//在新进程执行程序 
        Log.i("PHPDB", "在新進程執行程序。"); 
        Thread thread = new Thread(new Runnable() { 
			@Override 
			public void run() { 
				try { 
					String deviceId = theGlobalParam.getTheAndroidId(); 
					displayDevice displayDevice = dbView.queryDisplayByDeviceId(deviceId, 1); 
					Log.i("PHPDB", "displayDevice:" + displayDevice);
					if (displayDevice == null) { 
						return;
					} 
					String displayid = displayDevice.getDisplayid(); 
					Log.i("PHPDB", "displayid:" + displayid); 
					Display dp = (Display) displayList.get(displayid);
					if (dp != null) {
						RemoteCall call = new RemoteCall("onDisplayShow"); 
						call.put("orderInfo", new JsonArray()); 
						call.put("tableId", 0); 
						call.put("tableName", ""); 
						call.put("service", 0); 
						call.put("vat", 0); 
						call.put("discount", 0); 
						call.put("tip", 0); 
						call.put("lastprice", 0); 
						call.put("deviceId", deviceId); 
						call.put("dollarSign", ""); 
						dp.getTcpClient().send(call); 	
						
						Log.i("PHPDB", "發送關閉找零窗口的指令"); 
						sendChangeToDisplay(new BigDecimal(0), new BigDecimal(0), 1, 1, ""); // 关闭找零窗口
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
        }); 		
		thread.start(); 
	}
	
	//table not open 命令 
	public void sendTableNotOpen(String devicecode) {
		Device d = deviceList.get(devicecode);
		if (d == null) {
			return;
		} else {
			RemoteCall call = new RemoteCall("tableNotOpen"); 
			call.put("directTo", "main"); 
			d.getTcpClient().send(call);
		}
	}
	
	//发送打印信息 
	public void sendPrintMessage(int pid, String way, String content) {
		Log.i("ZenneRiaServer", "sendPrintMessage" + pid);  
		//在新进程执行程序 
		Log.i("PHPDB", "在新進程執行程序。"); 
		final int pid_ = pid;  
		final String way_ = way; 
		final String content_ = content;
		Thread thread = new Thread(new Runnable() { 
			@Override 
			public void run() { 
				try { 
					RemoteCall call = new RemoteCall("onPrintMessage");
					call.put("deviceId", "");
					call.put("printid", pid_); 
					call.put("printway", way_); 
					call.put("printmsg", content_);
					call.put("directTo", "main");// 表明返回给main进程 
					sendToPrnList(call);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
        });
		thread.start(); 
	}
		
	//发送打印开钱箱信息 
	public void sendOpenCashDrawerMessage(int pid, int whichfoot) {
		RemoteCall call = new RemoteCall("onOpenCashMessage");
		call.put("deviceId", "");
		call.put("printid", pid); 
		call.put("printway", "opencash");  
		call.put("foot", whichfoot);  //  第几针开钱箱。 
		call.put("directTo", "main");// 表明返回给main进程 
		sendToPrnList(call);
	}
	
	public void onOpenCashMessage(TCPClient client, JsonObject json) {
		Log.i("ZenneRiaServer", "onOpenCashMessage::::" + json.toString());
		
		int printid = json.get("printid").getAsInt();
		com.zenneria.model.Printer p = theGlobalParam.GetPirnterById(printid);
		Log.i("ZenneRiaServer", "onOpenCashMessage:: p.getMode() ::" + (p != null ? String.valueOf(p.getMode()) : "null"));
		if (p != null && p.getMode() == 1) {
			theGlobalParam.sendOpenCashDrawerMessage(json.get("deviceId").getAsString(), 
					json.get("printid").getAsInt(), json.get("foot").getAsInt());
		} else {
			sendOpenCashDrawerMessage(json.get("printid").getAsInt(), json.get("foot").getAsInt());
		}
	}
	
	public void UpdateAndRelateTable(TCPClient client, JsonObject json) {
		Log.i("ZenneRiaServer", "UpdateAndRelateTable:" + json.toString());
		
		int tableId = json.get("tableId").getAsInt(); 
		int selectedTableId = json.get("selectedTableId").getAsInt(); 
		String newTableName = json.get("newTableName").getAsString(); 
		String orderId = "";
		if (!json.get("orderId").isJsonNull()) {
			orderId = json.get("orderId").getAsString();
		}
		
		//更新本地台位；有orderId时同时更新订单的台名
		dbManager.updateMyTablenameAndRelate(tableId, newTableName, selectedTableId);
		if (orderId != null && !orderId.isEmpty()) {
			dbManager.updateOrderPay_tablename(orderId, newTableName);
		}
		
		Log.i("ZenneRiaServer", "通知前台更新台位");
		dispatchEvent(ZenneRiaEvent.onChangeTable, json);
	}
		
	//向下级发送RemoteCall  
	public void sendUpdateAndRelateTable(int tableId, String newTableName, int selectedTableId, String orderId) {
		Log.i("ZenneRiaServer", "sendUpdateAndRelateTable:" + tableId + ";" + newTableName + ";" + selectedTableId + ";" + orderId);
		RemoteCall call = new RemoteCall("UpdateAndRelateTable"); 
		call.put("tableId", tableId);
		call.put("newTableName", newTableName);
		call.put("selectedTableId", selectedTableId);
		call.put("orderId", orderId);
		sendToWaiterList(call);
	}	 
	
	public void OrderCodePrintMessage(TCPClient client, JsonObject json) {
		Log.i("ZenneRiaServer", "OrderCodePrintMessage:" + json.toString());
		
		String tablename = json.get("tablename").getAsString();
		String order_code = json.get("order_code").getAsString();
		theGlobalParam.sendOrderCodePrintMessage(theGlobalParam.getMainPrintid(),
				tablename, order_code);
	}
	
}
