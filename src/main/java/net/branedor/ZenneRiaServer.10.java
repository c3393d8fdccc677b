package net.branedor;

import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.zenneria.util.openTableResult;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.UploadUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.FixCost;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.branedor.protocols.json.RemoteCall;
import net.branedor.serverclients.TCPClient;
import net.branedor.serverextensions.TCPExtension;

public class ZenneRiaServer extends TCPExtension {    
    
    private DBManager dbManager;
    private DBView dbView;
    private GlobalParam theGlobalParam;
    private DataDealHelper theDataDealHelper;
    private int splitTableid;
    private String splitTableOrderId;
    
    private Map<String, Device> deviceList = Collections.synchronizedMap(new HashMap<String, Device>());
    public void sendOpenFailed(JsonObject json) {
	    Log.i("ZenneRiaServer", "sendOpenFailed:" + json.toString());
		String androidId = "";
		if (json.has("androidId")) {
			androidId = json.get("androidId").getAsString();
		}
		RemoteCall call = new RemoteCall("openTable");
		call.put("deviceroom",json.get("deviceroom").getAsString());
		String deviceid = json.get("deviceid").getAsString();
		call.put("deviceid",deviceid);
		call.put("androidId", androidId);
		call.put("deviceids",json.get("deviceids").getAsString());
		call.put("directTo", "main");
		call.put("method", "openTableFailed");
		sendToWaiterList(call, deviceid);
    }
    
    public void addFixCostOrderDetail(String orderId, int person_num) {
    	Log.i("ZenneRiaServer", "addFixCostOrderDetail,orderId:" + orderId + ";person_num:" + person_num);
    	List<FixCost> fixCostList = dbView.getFixCostList();
    	if (fixCostList != null) {
    		for (FixCost fixCost : fixCostList) {		
    			int seq = (int) (Math.random() * 9E06);
    			int dish_id = fixCost.getDish_id();
    			Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(),dish_id);
    			int orderNumber = 1;
    			if (fixCost.getCost_type() == 1) {
    				orderNumber = person_num;
    			}
    			BigDecimal totalprice = dish.getDish_price().multiply(new BigDecimal(orderNumber));
    			Log.i("ZenneRiaServer", "orderNumber:" + orderNumber + ";totalprice:" + totalprice);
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
    			od.setStatus(-1);
    			od.setIs_fixcost(1);

    	        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
    	        SimpleDateFormat sdf2 = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	        String starttime = sdf2.format(curDate);
    			od.setStart_time(starttime);
                int randStr = theGlobalParam.getRandNumber();
    			String md5_sign_str = od.getOrder_id() + od.getDish_id() + starttime + randStr;
    			String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
    			od.setMd5_sign(md5_sign);
    			dbManager.addOrderDetail(od);
    		} 
    	}
    }
    
    public void combineTable(TCPClient client, JsonObject json) {
		String noworderid = json.get("noworderid").getAsString();
		String toorderid = json.get("toorderid").getAsString();
		int nowdeviceid = json.get("nowdeviceid").getAsInt();
		int todeviceid = json.get("todeviceid").getAsInt();
		int togroup = json.get("togroup").getAsInt();
		int personnum = json.get("personnum").getAsInt();
		int orderstatus = json.get("orderstatus").getAsInt();
	
		List<Table> lstables = theGlobalParam.getLsTablesByGroup(togroup);
		for (Table tbl : lstables) {
			theGlobalParam.appendAllowTable(tbl.getM_tableid());
		}
	
		if (orderstatus > 1) {
			theGlobalParam.UpdateTableOrderStatus(nowdeviceid, noworderid, orderstatus);
			dbManager.updateMyTableOrderStatus(nowdeviceid, orderstatus);
		}
		theGlobalParam.UpdateTableStatusZeroByGroup(togroup);
		dbManager.updateOrderDetail_orderid(noworderid, toorderid);
		dbManager.updateMyTableForReset(togroup);
		dbManager.deleteOrderPayByOrderId(toorderid);
		dbManager.updateOrderPay_personnum(noworderid, personnum);
		
		sendCombineTable(noworderid, toorderid, nowdeviceid, todeviceid, togroup, personnum, orderstatus);
		dispatchEvent(ZenneRiaEvent.onCombineTables, json);
    }
    
	public void splitTable(TCPClient client, JsonObject json) {
		int personnum = json.get("personnum").getAsInt();
		int personnum_old = json.get("personnum_old").getAsInt();			
		int tableId = json.get("tableId").getAsInt();
		int oldTableid = json.get("oldTableid").getAsInt();
		String orderId_old = json.get("orderId_old").getAsString(); //此orderId已开台，仅需修改其人数
		String dish_num_selected = json.get("dish_num_selected").getAsString();
		
		Log.i("ZenneRiaServer", "updateOrderPay_personnum:" + orderId_old + ";" + personnum_old);
		dbManager.updateOrderPay_personnum2(orderId_old, personnum_old);

		SendOpenTableMessage(personnum, tableId);
		String[] lsOrderDetailsSelected = dish_num_selected.split(",");
		if (lsOrderDetailsSelected.length > 0) {
			for(String dish_num : lsOrderDetailsSelected) {
				if(dish_num != null && !dish_num.isEmpty()) {
					int dish_num_int = Integer.parseInt(dish_num);
					Log.i("PHPDB", "splitTableOrderId:" + splitTableOrderId + ";dish_num:" + dish_num_int);
					dbManager.updateOrderDetail_splitTable(dish_num_int, splitTableOrderId);
				}
			}
		}

		sendSplitTable(oldTableid, splitTableid);
		dispatchEvent(ZenneRiaEvent.onSplitTables, json);
	}
	
	private void SendOpenTableMessage(int peopleNum,int deviceId)
	{
		theGlobalParam.setLazycount(0);
		openTableResult otr = theDataDealHelper.OpenTable("POS", deviceId + ",", "", peopleNum, "", 0, true);
		if (otr == null) {
			return;
		}
		splitTableid = otr.getTableId();
		splitTableOrderId = otr.getOrderId();
	}
	
	public void changeTable(TCPClient client, JsonObject json) {
		String devicecode = json.get("olddeviceid").getAsString();
		String newdevicecode = json.get("deviceid").getAsString();
		String orderId = json.get("orderid").getAsString();  
		int oldTableId = Integer.parseInt(devicecode);
		int newTableId = Integer.parseInt(newdevicecode);
		
		Table tbl = theGlobalParam.getTableByTableid(oldTableId);
		String activecode = "";
		if (tbl != null) {
			activecode = tbl.getM_activationcode();
			tbl.getM_tablegroup();
		}
		
		theGlobalParam.getTableByTableid(newTableId);
		Log.i("==changeTable deviceList==","yes"+orderId+"::"+newdevicecode);
		Log.i("ZenneRiaServer", "changeTableId,from:" + oldTableId + " to:" + newTableId);
		int people_num = 1;
		OrderPay orderPay = dbView.querySingleOrderPay(orderId);
		if (orderPay!=null) {
			people_num = orderPay.getPeople_num();
		}
		Log.i("ZenneRiaServer", "people_num:" + people_num);
		int groupId = 0;
		Table oldTable = dbView.queryTableById(oldTableId);	
		if (oldTable!=null) {
			groupId = oldTable.getM_tablegroup();
		}
		Log.i("ZenneRiaServer", "groupId:" + groupId);
		String newOrderId = "";
		if (orderId != null && !orderId.isEmpty()) {
			newOrderId = orderId;
		} else if (oldTable!=null) {
			newOrderId = oldTable.getM_tableorderid();
		}
		Log.i("ZenneRiaServer", "newOrderId:" + newOrderId);
		openTableResult otr = theDataDealHelper.OpenTable(newTableId, people_num, groupId, newOrderId);
        Log.i("ZenneRiaServer", "tableId:" + otr.getGroupid());
		theDataDealHelper.changeTable(newOrderId,oldTableId,newTableId,groupId, 
			activecode, newOrderId
        );
        sendChangeTable(orderId,devicecode,newdevicecode);
        dispatchEvent(ZenneRiaEvent.onChangeTable, json);
	}
	
	public void cancelTable(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "cancelTable:" + json.toString());
        String opdevice = "";

        String orderId = json.get("orderid").getAsString();
        int tableId = Integer.parseInt(json.get("deviceid").getAsString());
        int groupno = Integer.parseInt(json.get("group").getAsString());
        String remark = json.get("remark").getAsString();
        String staff_name = "";
        if (json.has("staff_name")) {
        	staff_name = json.get("staff_name").getAsString();
        }
        Log.i("cancelTable", "orderId=" + orderId + ",tableId=" + tableId + ",groupno=" + groupno + ";staff_name:" + staff_name);
        theGlobalParam.setIsAccounting(false);

        List<Table> sLsTables = theGlobalParam.getLsTablesByGroup(groupno);
        if (sLsTables == null || sLsTables.size() <= 0) {
        	Table newTable = dbView.queryTableById(tableId);
        	groupno = newTable.getM_tablegroup();
        	Log.i("ZenneRiaServer", "new table groupno:" + groupno);
            sLsTables = theGlobalParam.getLsTablesByGroup(groupno);
        	Log.i("ZenneRiaServer", "new table sLsTables size:" + sLsTables.size());
        }
        
        dbManager.updateOrderPay_deviceId(orderId,client.getUniqueId().toString());

        String cancel_remark = "";
        if (!staff_name.isEmpty()) {
            cancel_remark += GlobalParam.getContext().getResources().getString(R.string.cancel_order_staff) + staff_name + "; ";
        }
        cancel_remark += GlobalParam.getContext().getString(R.string.cancel_reason) + remark;
        Log.i("ZenneRiaServer", "cancel_remark:" + cancel_remark);
        theDataDealHelper.closeTable(opdevice, sLsTables, orderId, tableId,
                2, "room", cancel_remark
        );     
        sendCancelTable(orderId,""+groupno,""+tableId,client.getIpAddress());
        Log.i("cancelTable", json.toString());
        dispatchEvent(ZenneRiaEvent.onCancelTable, json);
	}
	
    public void uploadOrderData(String orderId, String costType){
        if (UtilHelper.isOpenNetwork(theGlobalParam.getServerUrl())) {
            new UploadUtil(GlobalParam.getContext(), orderId, costType);
        }
    }
    
	public void waiterCall(TCPClient client, JsonObject json) {
        String devicecode = json.get("deviceid").getAsString();
        if(deviceList.containsKey(devicecode))
        {
        	String orderid = json.get("orderid").getAsString();
        	dbManager.updateOrderPayCallway(1, orderid);
            RemoteCall call = new RemoteCall("onWaiterCall",json.get("directTo").getAsString());
            call.put("serverResponse","Succ to Call");
            client.send(call);
            
            RemoteCall call2 = new RemoteCall("waiterCall");
            call2.put("deviceid",devicecode);
            call2.put("directTo", "main");
            call2.put("method", "waiterCall");
            sendToWaiterList(call2);
            dispatchEvent(ZenneRiaEvent.onWaiterCall, json);
        }
	}
	
    public void sendEndCall(String did, int callway)
    {
        RemoteCall call = new RemoteCall("endCall");
    	call.put("deviceid", did);
    	call.put("callway", callway);
        call.put("directTo", "main");
        call.put("method", "endCall");
        sendToWaiterList(call);
        
        Device d = deviceList.get(""+did);
        if(d!=null)
        {
            d.getTcpClient().send(call);
        }
    }	
	
	public void endCall(TCPClient client, JsonObject json) {
		int tableId = json.get("deviceid").getAsInt();
		Log.i("ZenneRiaServer", "endCall，tableId：" + tableId);
		OrderPay orderPay = dbView.querySingleOrderPayByTable(tableId);
        if (orderPay != null) {
        	dbManager.updateOrderPayCallway2(0, orderPay.getOrder_id(), "2070-01-01 00:00:00");
        	dispatchEvent(ZenneRiaEvent.onCallEnd, json);
		}
	}

	public void waiterWater(TCPClient client, JsonObject json) {
        String devicecode = json.get("deviceid").getAsString();
        if(deviceList.containsKey(devicecode))
        {
        	String orderid = json.get("orderid").getAsString();
        	dbManager.updateOrderPayCallway(7, orderid);
            RemoteCall call = new RemoteCall("onWaiterWater",json.get("directTo").getAsString());
            call.put("serverResponse","Succ to Water");
            client.send(call);
            RemoteCall call2 = new RemoteCall("waiterWater");
            call2.put("deviceid",devicecode);
            call2.put("directTo", "main");
            call2.put("method", "waiterWater");
            sendToWaiterList(call2);
            dispatchEvent(ZenneRiaEvent.onWaiterWater, json);
        }
	}
	
	public void billCall(TCPClient client, JsonObject json) {
		String devicecode = json.get("deviceid").getAsString();
		if(deviceList.containsKey(devicecode))
		{
			String orderid = json.get("orderid").getAsString();
			dbManager.updateOrderPayCallway(2, orderid);
		    RemoteCall call = new RemoteCall("onBillCall", json.get("directTo").getAsString());
		    call.put("serverResponse","Succ to Bill Call");
		    client.send(call);
		    dispatchEvent(ZenneRiaEvent.onWaiterCall, json);
		}
	}
	
	public void waiteraskTableInfo(TCPClient client, JsonObject json) {
        String devicecode = json.get("devicecode").getAsString();//呼叫者的deviceId
        int tableid = Integer.parseInt(json.get("tableid").getAsString());//待查询的tableId
        
        Table theTable = theGlobalParam.getTableByTableid(tableid);
        if(theTable != null && theTable.getM_tablestatus() > 0)
        {
	        int localgroup = theTable.getM_tablegroup();        
	        List<Table> ls = theGlobalParam.getLsTablesByGroup(localgroup);
	        for (Table tbl : ls) {
	            if(theGlobalParam.getOrderIdValue(tbl.getM_tableorderid())==1)//本桌
	            {
	            	sendTableInfo(tbl.getM_tableorderid(),tbl.getM_tableid(),devicecode);
	            	break;
	            }
	        }
	        
        }else
        {
        	Log.i("ZenneRiaServer","sendTableNotOpen for waiteraskTableInfo");
        	sendTableNotOpen(devicecode);
        }	
	}
	
	public void printOrderGroup(TCPClient client, JsonObject json) {
		Log.i("ZenneRiaServer","printOrderGroup");
		String orderId = json.get("orderId").getAsString();
		String tableName = json.get("tableName").getAsString();
		int groupid = json.get("groupid").getAsInt();
		int groupOrder = json.get("groupOrder").getAsInt();
		if (groupid == -1) {
			List<OrderGroup> lsOrderGroup = dbView.getOrderGroupList(orderId);
			if (lsOrderGroup != null) {
				int index = 1;
				for (OrderGroup orderGroup : lsOrderGroup)
				{
					Log.i("ZenneRiaServer","device:" + orderGroup.getDevice() + ";index:" + index + ";groupOrder:" + groupOrder);
					if (orderGroup.getDevice().equals("waiter") && index == groupOrder) {
						groupid = orderGroup.getGroupid();
						break;
					}
					index++;
				}
			}
		}
		Log.i("ZenneRiaServer", "groupid:" + groupid);

        List<OrderDetail> orderDetail = dbView.querySelfOrderDetail(orderId);

        JsonArray jarr = new JsonArray();

        if (orderDetail != null) {
            for (OrderDetail orderdetail : orderDetail) {
            	Log.i("ZenneRiaServer","orderdetail ordergroup:" + orderdetail.getOrdergroup() + ";groupid:" + groupid);
                if ((orderdetail.getOrdergroup() == groupid) || (groupid <= 0)) {

                    JsonObject tmpobj = new JsonObject();
                    String chasetip = "";
                    tmpobj.addProperty("chase", chasetip);
                    String addtions;
                    if (("" + orderdetail.getDish_additons()).equals("") |
                            ("" + orderdetail.getDish_additons()).equals("null")) {
                        addtions = "";
                    } else {
                        addtions = theGlobalParam.getAddtionPrintContent(orderdetail.getDish_additons());
                        Log.i("ZenneRiaServer", "addtions:" + addtions);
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
        String print_time;
        OrderGroup orderGroup= dbView.getOrderGroup(orderId, groupid);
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
        theGlobalParam.sendPrintOrderGroup(
                theGlobalParam.getTheAndroidId(), pid, tableName,
                staffname, jarr, groupOrder, print_time,jo
        );
	}
	
	public void waiteraskTableInfo2(TCPClient client, JsonObject json) {
		Log.i("PHPDB", "waiteraskTableInfo2");
        String devicecode = json.get("devicecode").getAsString();//呼叫者的deviceId
        int tableid = Integer.parseInt(json.get("tableid").getAsString());//待查询的tableId
        
        Table theTable = theGlobalParam.getTableByTableid(tableid);
        if(theTable != null && theTable.getM_tablestatus() > 0)
        {
	        int localgroup = theTable.getM_tablegroup();        
	        List<Table> ls = theGlobalParam.getLsTablesByGroup(localgroup);
	        for (Table tbl : ls) {
	            if(theGlobalParam.getOrderIdValue(tbl.getM_tableorderid()) == 1)//本桌
	            {
	            	sendTableInfo2(tbl.getM_tableorderid(),tbl.getM_tableid(),devicecode);
	            	break;
	            }
	        }
        }
	}
}
