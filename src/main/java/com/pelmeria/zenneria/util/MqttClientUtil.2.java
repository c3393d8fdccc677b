package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.Log;

import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MqttClientUtil {
	private mqttService mService;
	private DBManager dbManager;
	private DBView dbView;
	private GlobalParam theGlobalParam;
	private DataDealHelper theDataDealHelper;
	MainActivity mainActivity;
	OrderFragmentActivity orderFragmentActivity;
	private Context context;

	private String TAG = "MqttClientUtil";

	/**
	 * 换桌，把旧桌上的单转移到新桌
	 *  
	 * @param json
	 */
	public void changeTable(JsonObject json){
		Log.i(TAG,"changeTable:"+json);
		String devicecode = json.get("olddeviceid").getAsString();
		String newdevicecode = json.get("deviceid").getAsString();	
		String orderId = json.get("orderid").getAsString();		
		int oldTableId=Integer.parseInt(devicecode);
		int newTableId=Integer.parseInt(newdevicecode);
		Table tbl=theGlobalParam.getTableByTableid(oldTableId);
		String activecode = "";
		if (tbl != null) {
			activecode=tbl.getM_activationcode();
			tbl.getM_tablegroup();
		}
		theGlobalParam.getTableByTableid(newTableId);
		Log.i(TAG, "==changeTable deviceList==yes" + orderId
				+ "::" + newdevicecode);
		//转移旧桌子信息到新桌子上
		Log.i(TAG, "changeTableId,from:" + oldTableId
				+ " to:" + newTableId);
		//从旧桌子的订单上查询就餐人数，如果查询到就用原先的，如果查询不到就设置默认为1个人用餐
		int people_num = 1;
		OrderPay orderPay = dbView.querySingleOrderPay(orderId);
		if(null != orderPay){
			people_num = orderPay.getPeople_num();
		}
		Log.i(TAG,"people_num:" + people_num);
		int groupId = 0;
		Table oldTable =  dbView.queryTableById(oldTableId);
		if(null != oldTable){
			groupId = oldTable.getM_tablegroup();
		}
		Log.i(TAG,"groupId:" + groupId);
		//先打开新桌子，然后更换旧桌子上的订单，再发送换桌信息通知其它终端

		String newOrderId = "";
		//如果收到的订单号不为空那么就使用，否则就用老桌子上的订单！
		if(null != orderId && !orderId.isEmpty()){
			newOrderId = orderId;
		}else{
			if(null != oldTable){
				newOrderId = oldTable.getM_tableorderid();
			}
		}
		Log.i(TAG,"newOrderId:" + newOrderId);

		openTableResult otr=theDataDealHelper.OpenTable(newTableId, people_num, groupId,newOrderId);
		Log.i(TAG,"tableId:" + otr.getGroupid());
		theDataDealHelper.changeTable(newOrderId, oldTableId, newTableId, groupId, activecode,newOrderId);
		sendChangeTable(orderId, devicecode, newdevicecode);

		if (mService != null) {
			if (theGlobalParam.getFrontway() == 1 && mainActivity!=null) {
				mainActivity.changeTable(json);
			}
			if (theGlobalParam.getFrontway() == 2&&orderFragmentActivity!=null) {
				orderFragmentActivity.changeTable(json);
			}
		}

	}

	public void sendChangeTable(String orderId, String oldTableId,
								String newTableId) {
		Log.i(TAG, "sendChangeTable:" + oldTableId + ":::" + newTableId);
		JsonObject json = new JsonObject();
		json.addProperty("device_id",
				theGlobalParam.getTheAndroidId());
		json.addProperty("device_ip",
				"" + theGlobalParam.getLocalIP());
		json.addProperty("orderid", orderId);
		json.addProperty("olddeviceid", oldTableId);
		json.addProperty("deviceid", newTableId);
		json.addProperty("directTo", "main");
		json.addProperty("method", "OnChangeTable");
		Log.i(TAG, "json:" + json.toString());

		sendToMqtt(json);
		
		Log.i(TAG,"通知其他設備更新訂單數據");
		
		sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(oldTableId), theGlobalParam.getTheAndroidId());
	}

	/**
	 * 详细的台位信息
	 * @param json
	 */
	
	public void waiteraskTableInfo2(JsonObject json) {
		    Log.i(TAG,"waiteraskTableInfo2:"+json);
			String devicecode = json.get("devicecode").getAsString();
			int tableid = Integer.parseInt( json.get("tableid").getAsString());
			
			Table theTable = theGlobalParam.getTableByTableid(tableid);
			
			if (theTable != null && theTable.getM_tablestatus() > 0) {
					int localgroup = theTable.getM_tablegroup();
					List<Table> ls = theGlobalParam.getLsTablesByGroup(localgroup);
					for (Table tbl : ls) {
						int orderstatus = theGlobalParam.getOrderIdValue(tbl.getM_tableorderid());
						if(orderstatus==1){
						sendTableInfo2(tbl.getM_tableorderid(),tbl.getM_tableid(), devicecode);
						break;
						}
					}				
			}
	
	}
	
	public void sendTableInfo2(String orderId, int tableId, String sendToDeviceId) {
		Log.i(TAG, "sendTableInfo2="+ orderId +","+ tableId +","+ sendToDeviceId);		
			Table tbl = theGlobalParam.getTableByTableid(tableId);
			BigDecimal bigzero1=new BigDecimal(0);
			BigDecimal bigzero2=new BigDecimal(0);
			OrderPay op = dbView.querySingleOrderPay(orderId);
			
			if(op!=null){		
			int  personNum = op.getPeople_num();
			String  starttime= op.getStart_time();
			int  orderstatus= op.getStatus();
			String  staffid= op.getUser();
			    String ordertime=op.getOrder_datetime();
			   int discount=op.getDiscount();
			   BigDecimal tips=op.getTips();
			   int servicediscount=op.getServicediscount();
		    	BigDecimal coupon=op.getCoupon();
		    	int point=op.getPoint();
			Log.i(TAG, "orderstatus="+ orderstatus);
			List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
			JsonArray jarr = new JsonArray();
			for (OrderDetail od : ls) {
				String additons=(od.getDish_additons()==null)?"":od.getDish_additons() ;
				String additionids=(od.getDish_addtionids()==null)?"":od.getDish_addtionids() ;
				JsonObject tmpobj = new JsonObject();
				tmpobj.addProperty("orderid", orderId + "");
				tmpobj.addProperty("deviceid", tableId + "");
				String dishNameExtString = "";
				if (od.getDish_id() == 0 || od.getDish_id() == -1) {
					dishNameExtString = od.getDish_name();
				}
				Log.i(TAG, "dishNameExtString6:" + dishNameExtString);
				tmpobj.addProperty("dishid", od.getDish_id() + dishNameExtString);
				tmpobj.addProperty("number", od.getNumber() + "");
				tmpobj.addProperty("discount", od.getDish_discount() + "");
				tmpobj.addProperty("additions", additons);
				tmpobj.addProperty("addtionids", additionids);
				tmpobj.addProperty("memo", od.getDish_memo());
				tmpobj.addProperty("subtotalprice", od.getDish_addition_price() + "");
				tmpobj.addProperty("totalprice", od.getPrice() + "");
				tmpobj.addProperty("printer", od.getDish_printid() + "");
				tmpobj.addProperty("seq", od.getSeq());
				tmpobj.addProperty("status", od.getStatus());
				tmpobj.addProperty("num", od.getNum());
				tmpobj.addProperty("extraPrice", od.getExtra_price() + "");
				tmpobj.addProperty("starttime", od.getStart_time());
				tmpobj.addProperty("ordertime",
						od.getOrder_datetime() == null ? "" : od.getOrder_datetime());
				tmpobj.addProperty("md5_sign", od.getMd5_sign());
				tmpobj.addProperty("is_fixcost", od.getIs_fixcost());
				tmpobj.addProperty("ordergroup", od.getOrdergroup());
				tmpobj.addProperty("is_combo", od.getIs_combo());
				tmpobj.addProperty("parent_md5", od.getParent_md5());
				tmpobj.addProperty("category_id", od.getCategory_id());
				jarr.add(tmpobj);
			}
			Log.i(TAG, "sendTableInfo2::" + jarr.size() + "");
			
			String methodName="OnTableInfo2";
			Log.i(TAG, "methodName:"+methodName);
			JsonObject json = new JsonObject();
			json.addProperty("device_id", theGlobalParam.getTheAndroidId());
			json.addProperty("device_ip",
					"" + theGlobalParam.getLocalIP());
			json.addProperty("method", "logon");
			json.addProperty("orderid", orderId);
			json.addProperty("deviceid", tableId + "");
			json.addProperty("todevice", sendToDeviceId);
			json.addProperty("code", tbl.getM_activationcode() == null ? "" : tbl.getM_activationcode());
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
			json.addProperty("detail", jarr.toString());
			String discount_type="";						
			if(op.getDiscount_type() != null){
				discount_type = op.getDiscount_type();
			}
			json.addProperty("discount_type", discount_type );
			json.addProperty("discount_real", op.getDiscountReal()+"" );
			json.addProperty("coupon_name", op.getCoupon_name() );
			json.addProperty("remark",  op.getRemark() );			
			json.addProperty("directTo", "main");
			json.addProperty("method", methodName);
			
			Log.i(TAG, "json:"+json.toString());
			
			sendToMqtt(json);		
			
			}else {
				Log.i(TAG, "op = null set sendTableNotOpen");
				
			}

	}
	
	
	/**
	 * 快速点餐的消息
	 * @param json
	 */
	
	
	public void QuickOrderMessage(JsonObject json){		
		Log.i(TAG,"QuickOrderMessage::"+json);
		
		String order_str = getJsonString(json, "order");
		
		JsonObject jobj = parseJsonObject(order_str);
		Log.i(TAG, "jobj:"+jobj.toString());

		OrderPay op = new OrderPay();
		String opdevice = jobj.get("deviceid").getAsString();
		op.setDeviceId(opdevice);
		op.setOrder_datetime(jobj.get("ordertime").getAsString());
		op.setPayway(jobj.get("payway").getAsString());
		op.setStart_time(jobj.get("starttime").getAsString());
		op.setChange(jobj.get("change").getAsBigDecimal());
		//服务器保存的折扣是打折力度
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

		BigDecimal discount_real = new BigDecimal(100 - discount);
		op.setDiscountReal(discount_real);
		Log.i(TAG, "QuickOrderMessage discount_real:" + discount_real);

		dbManager.updateQuickOrderPay(op);
		
	}
	
	
		private OrderDetail dealOrderDetail2(JsonObject json,int way,String opdevice){
		Log.i(TAG, "dealOrderDetail2::"+json.toString());
						
		String dishStr = json.get("dishid").getAsString();
		int  dishId=0;
		 int seq = 0;
		 int num = 0;
		BigDecimal dishPrice=new BigDecimal(0);
		String dishName="";
		int choosedDishNum=Integer.parseInt(json.get("number").getAsString());
		BigDecimal totalprice= json.get("totalprice").getAsBigDecimal();		
		String discount_item = "No";
		if(dishStr.startsWith("0")){
			dishName = dishStr.substring(1);
			dishPrice = getJsonBigDecimal(json, "dish_price");
		}else{
			dishId=Integer.parseInt(dishStr);
			// 根据菜品号获得菜品名
			Dish dish = theGlobalParam.getDishByDishid(dishId);
			dishName = dish.getDish_name();
			dishPrice = dish.getDish_price();
			discount_item = dish.getDiscountItem();
		}		
		Log.i(TAG, "dealOrderDetail 1 ::"+dishName+","+dishPrice);
						
		final String orderId = json.get("orderid").getAsString();
		int printerid =Integer.parseInt(json.get("printer").getAsString());
		final BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal();
		final BigDecimal extraPrice =json.get("extraPrice").getAsBigDecimal();
		String staffname = json.get("staff").getAsString();
		final String dishMemo =json.get("memo").getAsString();
		final String subInfo = json.get("additions").getAsString();
		final String addtionids =json.get("addtionids").getAsString();
		final int dishDisscount = Integer.parseInt(json.get("discount").getAsString());
		int status=json.get("status").getAsInt();
		String md5_sign = "";
		if(json.has("md5_sign")){
			md5_sign = json.get("md5_sign").getAsString();
		}
		Log.i(TAG, "md5_sign:" + md5_sign);
		if(json.has("num")){
			 num = json.get("num").getAsInt();
		}

		if(json.has("seq")){
			seq = json.get("seq").getAsInt();
		}

		OrderDetail od=new OrderDetail();
		boolean isNew = true;	//默认是新增菜的单
		if(num == 0 ){
			seq = (int) (Math.random()*9000000);
			isNew = true;
		}else{
			od.setNum(num);
			isNew = false;		//是老的加菜单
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
						
		// 以当前时间作为开始时间
		java.util.Date curDate=new java.util.Date(System.currentTimeMillis());
		SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String starttime=sdf2.format(curDate);
		
		od.setStart_time(starttime);
		od.setMd5_sign(md5_sign);			
		if(isNew){
			Log.i(TAG,"add new orderdetail record.");

			dbManager.addSystemLog(UtilHelper.GenSystemLogString(
					"Order item",
					orderId + ";" + dishId + ";" + dishName + ";"
							+ totalprice + ";" + subInfo, opdevice,""));
			if(way == 1){
				dbManager.addSelfOrderDetail(od);
			}else{
				dbManager.addOrderDetail(od);
			}
			num = dbView.GetMaxOrderDetailNum(orderId);
			od.setNum(num);
			dbManager.updateOrderDetail_staff(num, staffname);
			if(way == 1){		//way为1时直接返回，不更新台位状态
				return od;
			}
		}else{	//修改服务员
			dbManager.updateOrderDetail_staff(num, staffname);
		}
				
		int tableid=dbView.GetTableIdByOrder(orderId);
		dbManager.updateMyTableOrderStatus(tableid, 2);
		Log.i(TAG, "Succ to append od");
						
		return od;
	}
	
	
	/**
	 *  结单消息，细分金额
	 * @param json
	 */
	public void splitBill2(JsonObject json) {
		Log.i(TAG,"splitBill2::"+json.toString());
		String id = json.get("orderid").getAsString();
		BigDecimal total_price = getJsonBigDecimal(json,"total_price");
		BigDecimal change_price = getJsonBigDecimal(json,"change");
		String paydatetime = getJsonString(json,"paydatetime");
		String payway = getJsonString(json,"payway");
		String old_orderid = getJsonString(json,"old_orderid");
		int tableId = getJsonInt(json,"tableId");
		Log.i(TAG,"add splitOrderPay,old_orderid:" + old_orderid);

		String splitOrderDetailNums = getJsonString(json,"splitOrderDetailNums");
		int splitway = getJsonInt(json,"splitway");

		OrderPay splitOrderPay = null;
		OrderPay orderPay = dbView.querySingleOrderPay(old_orderid);
		if(null != orderPay){
			splitOrderPay = orderPay;
			int splitOrderCount = dbView.getSplitOrderCount(orderPay.getOrder_id());
			String new_order_id = orderPay.getOrder_id() + "-" + splitOrderCount;
			Log.i(TAG, "new_order_id:" + new_order_id);
			splitOrderPay.setOrder_id(new_order_id);
			splitOrderPay.setStatus(8);
			splitOrderPay.setTotal_price(total_price);
			splitOrderPay.setTotal_due(total_price);
			splitOrderPay.setChange(change_price);
			splitOrderPay.setPayway(payway);
			splitOrderPay.setOrder_datetime(paydatetime);

			dbManager.addSplitOrderPay(splitOrderPay);

			//更新老订单的支付方式为分账
			if(!orderPay.equals("Separate")){
				dbManager.updateOrderPay_payway(old_orderid,"Separate");
			}

			if(splitway == 2 ){//单项分账
				if(splitOrderDetailNums != null && !splitOrderDetailNums.isEmpty()){
					String[] splitOrderDetailArr = splitOrderDetailNums.split(", ");
					if(null != splitOrderDetailArr && splitOrderDetailArr.length > 0){
						for(String orderDetailNum : splitOrderDetailArr){
							Log.i(TAG,"orderDetailNum:" + orderDetailNum);
							//更新原始订单中选中的orderDetailNum号明细的分单状态为已分单，而不是新生成的订单！
							dbManager.updateOrderDetail_split(old_orderid,Integer.parseInt(orderDetailNum),1,new_order_id);
						}
					}
				}
			}
		}

		sendToAllDeviceUpdateOrderinfo(old_orderid, tableId, theGlobalParam.getTheAndroidId());
	}

	/**
	 *  结单消息
	 * @param json
	 */
	public void lastBill(JsonObject json) {
		Log.i(TAG,"lastBill::"+json.toString());
		String opdevice = json.get("deviceid").getAsString(); // 结账的设备ID
		String orderid = json.get("orderid").getAsString();
		BigDecimal vat = json.get("vat").getAsBigDecimal();
		BigDecimal bigzero = new BigDecimal(0);

		BigDecimal gathering;	//实际收款
		if(json.get("gathering").isJsonNull()){
			gathering = bigzero;
		}else{
			gathering = json.get("gathering").getAsBigDecimal();
		}

		BigDecimal oddChange; //找零
		if(json.get("oddChange").isJsonNull()){
			oddChange = bigzero;
		}else{
			oddChange = json.get("oddChange").getAsBigDecimal();
		}

		BigDecimal serviceCharge = json.get("serviceCharge").getAsBigDecimal();
		BigDecimal lastPrice = json.get("lastPrice").getAsBigDecimal();
		String paydatetime = json.get("paydatetime").getAsString();
		BigDecimal tips = json.get("tips").getAsBigDecimal();
		String payway = json.get("payway").getAsString();
		int tableid = json.get("tableid").getAsInt();
		int group = json.get("group").getAsInt();
		int discount = json.get("discount").getAsInt();
        String remark  = json.get("remark").getAsString();
		String memberid="";
		int servicediscount=json.get("servicediscount").getAsInt();
		BigDecimal coupon=json.get("coupon").getAsBigDecimal();
		int point=json.get("point").getAsInt();
		if(!json.get("memberid").isJsonNull())
		{
		 memberid= json.get("memberid").getAsString();
		}
		
		   if(json.has("discount_real")){
			   if(!json.get("discount_real").isJsonNull()){
				   Log.i(TAG, "update discount real:" + json.get("discount_real").getAsBigDecimal());
				   dbManager.updateOrderPay_discountReal(orderid,json.get("discount_real").getAsBigDecimal());
			   }
		   }
		   
            dbManager.updateOrderPay_discount(orderid, discount);
            dbManager.updateOrderPay_remark(orderid, remark);
		 	dbManager.updateOrderPay_account(orderid, vat,
				gathering,oddChange,serviceCharge, lastPrice, paydatetime,tips,payway,opdevice,memberid,servicediscount,coupon,point);
		 	theGlobalParam.UpdateTableOrderStatus(tableid, orderid,0);			//0结账
		 	dbManager.updateMyTableOrderStatus(tableid,0);			//0结账,id

		    theGlobalParam.setIsAccounting(false);
			theGlobalParam.setLsTableInfo(dbView.queryTable());
		     
            List<Table> sLsTables = theGlobalParam.getLsTablesByGroup(group);
        	Log.i(TAG, "sLsTables size:" + sLsTables.size());
            if(null == sLsTables || sLsTables.size() <= 0){
            	Table newTable = dbView.queryTableById(tableid);
            	group = newTable.getM_tablegroup();
            	Log.i(TAG, "new table groupno:" + group);
            	sLsTables = theGlobalParam.getLsTablesByGroup(group);
            	Log.i(TAG, "new table sLsTables size:" + sLsTables.size());
            }
    		theDataDealHelper.closeTable(opdevice, sLsTables, orderid, tableid, 1,"room","");

			sendFinish(orderid, group, tableid,getJsonString(json, "device_ip"));		

			//上传订单
			theGlobalParam.uploadOrder(context, orderid);

		 	if (theGlobalParam.getFrontway() == 2&&mService!=null&&orderFragmentActivity!=null) {
				orderFragmentActivity.finishTable(json);
			}
			if (theGlobalParam.getFrontway() == 1&&mService!=null&&mainActivity!=null) {				
					mainActivity.finishTable(json);				
			}


	 	}
}
