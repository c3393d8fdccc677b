package net.branedor;

import android.util.Log;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.OrderPay;
import com.zenneria.model.OrderSplit;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.branedor.protocols.json.RemoteCall;
import net.branedor.serverclients.TCPClient;
import net.branedor.serverextensions.TCPExtension;

public class ZenneRiaServer extends TCPExtension
{	
	/** 服務員列表 */
	private  Map<String, Waiter> waiterList = Collections.synchronizedMap(new HashMap<String, Waiter>());
	/** 數據庫處理類 */
	private DBManager dbManager;
	/** 數據庫的View类 */
    private DBView dbView;
    private GlobalParam theGlobalParam;
    
    /**
     * 分單結賬
     * @param json
     */
	public void splitBill(TCPClient tcpClient, JsonObject json) {

        Log.i("ZenneRiaServer", "splitBill::" + json.toString());
        String devicecode = json.get("deviceid").getAsString();
        int discount = json.get("opdiscount").getAsInt();
        String orderid = json.get("orderid").getAsString();
        this.dbManager.updateOrderPay_discount(orderid, discount);
        
        OrderSplit osplit = new OrderSplit();
        osplit.setM_change(json.get("change").getAsBigDecimal());
        String shouldDishes= json.get("dishidstrs").getAsString();
        osplit.setM_dish_idstrs(shouldDishes);
		if (shouldDishes != null && shouldDishes.length() > 0) {
			String[] arr = shouldDishes.split(",");
			for (String s : arr) {
				String[] tmparr = s.split(":");
				if (Integer.parseInt(tmparr[1]) == 1) {
					this.dbManager.updateOrderDetail_splitnum(Integer.parseInt(tmparr[0]), orderid);
				}
			}
		}

		String memberid = "";
		if (!(json.get("memberid").isJsonNull())) {
			memberid = json.get("memberid").getAsString();
		}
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
		
		
		this.dbManager.addOrderSplit(osplit);

		List<OrderSplit> ls = this.dbView.queryOrderSplit(orderid);
		for (OrderSplit os : ls)
		{
			Log.i("ZenneRiaServer", "splitBill::" + os.getM_numst());
		}
		int numst = dbView.GetMaxOrderSplitNum(orderid);
		
        
        //通知該設備分單結果
		RemoteCall call = new RemoteCall("OnSplitBill");
		call.put("orderId", orderid);
		call.put("numst", numst);
		call.put("directTo", "main");
		Waiter w = waiterList.get(devicecode);
		TCPClient tc = w.getTcpClient();
		tc.send(call);
	}
    
    /**
     * 點菜了
     * @param json
     */
    public void clientOrder(TCPClient tcpClient, JsonObject json) {
        String devicecode = json.get("deviceid").getAsString();
        //点菜时对特殊菜品做特殊处理
        String dishStr = json.get("dishid").getAsString();
        int dishId = 0;
        String dishName;
        BigDecimal dishPrice = new BigDecimal(0);
        int choosedDishNum = Integer.parseInt(json.get("number").getAsString()); // 前臺选择的点菜数量
        BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();

        String md5_sign = "";
        if (json.has("md5_sign")) {
            md5_sign = json.get("md5_sign").getAsString();
        }
        Log.i("ZenneRiaServer", "md5_sign:" + md5_sign);

        int seq = (int) (Math.random() * 9000000);
        String discount_item="No";
        if(dishStr.startsWith("0")){
        Log.i("ZenneRiaServer","dish info:"+dishStr);	
        dishName=dishStr.substring(1);
        dishPrice = totalprice.divide(new BigDecimal(choosedDishNum));
        }else {
		dishId = Integer.parseInt(dishStr);
			Dish dish = theGlobalParam.getDishByDishid(dishId);
			dishName = dish.getDish_name();
			if(json.has("dish_price")){
			    dishPrice=json.get("dish_price").getAsBigDecimal();
			}else{
		    dishPrice = dish.getDish_price();
			}
		    discount_item=dish.getDiscountItem();
		}
        Log.i("ZenneRiaServer","dish info:"+dishName+",,dishPrice:" + dishPrice);
        String orderId = json.get("orderid").getAsString();
        int printerid = Integer.parseInt(json.get("printer").getAsString());
        BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal(); // 规格价格和
        BigDecimal extraPrice = json.get("extraPrice").getAsBigDecimal();
        String dishMemo = json.get("memo").getAsString();
        String subInfo = json.get("additions").getAsString();

        String subinfoids = json.get("addtionids").getAsString();
        int dishDisscount = Integer.parseInt(json.get("discount").getAsString());
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String starttime = sdf2.format(curDate);

        Log.i("ZenneRiaServer", "theGlobalParam.getOrderIdValue(orderId)::" + theGlobalParam.getOrderIdValue(orderId));

        if (theGlobalParam.getOrderIdValue(orderId) == -1) {
            OrderPay oPay = this.dbView.querySingleOrderPay(orderId);
            if (oPay == null) {
                oPay = new OrderPay();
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
				this.dbManager.addOrderPay(oPay);
                Log.i("PHPDB", "新建一個orderpay");
            }

            String dishNameExtString = "";
            if (dishId == 0) {
                dishNameExtString = dishName;
            }

           Log.i("PHPDB", "dishNameExtString4:" + dishNameExtString);
        }
		
		String device="";
		if(json.has("device")){
	    device=json.get("device").getAsString();
		}
		Log.i("ZenneRiaServer","device:"+device);
		
        OrderDetail od = new OrderDetail();
        od.setDish_id(dishId);
        od.setOrder_id(orderId);
        od.setStatus(0);
        od.setSeq(seq);
        od.setDish_name(dishName);
        od.setDish_printid(printerid);//打印机
        od.setNumber(choosedDishNum); // 下单数量
        od.setDish_price(dishPrice);
        od.setPrice(totalprice); // 该菜总价
        od.setDish_memo(dishMemo);
        od.setDish_additons(subInfo);

        od.setDish_addtionids(subinfoids);
        od.setDish_discount(dishDisscount); // 樓面折扣
        od.setDish_addition_price(subdishTotalPrice); // 菜品规格总价
        od.setExtra_price(extraPrice); // 附加费
        od.setStart_time(starttime);
        od.setMd5_sign(md5_sign);
		od.setDiscountItem(discount_item);
        od.setDevice(device);
        this.dbManager.addOrderDetail(od);
        int num = dbView.GetMaxOrderDetailNum(orderId);
        od.setNum(num);

        this.dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item",
                orderId + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo,
                devicecode, ""));

        int tableid = this.dbView.GetTableIdByOrder(orderId);
        this.dbManager.updateMyTableOrderStatus(tableid, 2);

        sendClientOrder(orderId, devicecode, dishStr, num, choosedDishNum + "", dishDisscount + "", subInfo, subinfoids, dishMemo, extraPrice + "",
                subdishTotalPrice + "", totalprice + "", printerid + "", 0, seq,starttime,md5_sign,dishPrice);
		
        if (theGlobalParam.getOrderIdValue(orderId) > -1) {
            dispatchEvent(ZenneRiaEvent.onClientOrder, json);
        }
    }

    public void OrderPayDiscount(TCPClient tcpClient, JsonObject json) {

        Log.i("ZenneRiaServer", "OrderPayDiscount");

        json.get("tableId").getAsInt();
        int discount = json.get("discount").getAsInt();
        String orderId = json.get("orderid").getAsString();

        if (discount > 0 && orderId != null && !orderId.isEmpty()) {
            Log.i("ZenneRiaServer", "修改訂單的折扣");
            this.dbManager.updateOrderPay_discount(orderId, discount);
            
        }
        
        if (theGlobalParam.getOrderIdValue(orderId) > -1) {
        	Log.i("ZenneRiaServer", "更新前臺的訂單數據");
        	 dispatchEvent(ZenneRiaEvent.onClientOrder, json);
        	
        }
    }

    /**
     * 連加
     * @param json
     */
    public void clientOrder2(TCPClient tcpClient, JsonObject json) {
        String devicecode = json.get("deviceid").getAsString();

        String dishStr = json.get("dishid").getAsString();
        int dishId = 0;
        String dishName;
        BigDecimal dishPrice = new BigDecimal(0);
        int choosedDishNum = Integer.parseInt(json.get("number").getAsString()); // 前臺选择的点菜数量
        BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();
        int num = json.get("num").getAsInt();
        int seq = (int) (Math.random() * 9000000);
        String md5_sign = "";
        if (json.has("md5_sign")) {
            md5_sign = json.get("md5_sign").getAsString();
        }
        Log.i("ZenneRiaServer", "md5_sign:" + md5_sign);

        Log.i("ZenneRiaServer","clientOrder2->check md5_sign:" + md5_sign);
        if (theGlobalParam.checkDishRequest(md5_sign)) {
            Log.i("ZenneRiaServer", "sendClientOrder2:已经添加，不需要再添加。");
            return;
        } else {
            theGlobalParam.setcookDishRequestList(md5_sign, theGlobalParam.getTimestamp());
        }
        
        theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp() - 10);
        
        String discount_item="No";
        if(dishStr.startsWith("0")){
        	 Log.i("ZenneRiaServer","dish info:"+dishStr);	
             dishName=dishStr.substring(1);
             dishPrice = totalprice.divide(new BigDecimal(choosedDishNum));
		 }else {
		    dishId = Integer.parseInt(dishStr);
			Dish dish = theGlobalParam.getDishByDishid(dishId);
			dishName = dish.getDish_name();
		    dishPrice = dish.getDish_price();
		    discount_item=dish.getDiscountItem();
        }
        Log.i("ZenneRiaServer","dish info:"+dishName+",,"+dishPrice);
        String orderId = json.get("orderid").getAsString();
        int printerid = Integer.parseInt(json.get("printer").getAsString());
        BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal(); // 规格价格和
        BigDecimal extraPrice = json.get("extraPrice").getAsBigDecimal();
        String dishMemo = json.get("memo").getAsString();
        String subInfo = json.get("additions").getAsString();
        String subinfoids = json.get("addtionids").getAsString();
        int dishDisscount = Integer.parseInt(json.get("discount").getAsString());
		String device="";
		if(json.has("device")){
	    device=json.get("device").getAsString();
		}
		Log.i("ZenneRiaServer","device:"+device);
		
        Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String starttime = sdf2.format(curDate);
         
        Log.i("ZenneRiaServer","theGlobalParam.getOrderIdValue(orderId)::" + theGlobalParam.getOrderIdValue(orderId));
        if (theGlobalParam.getOrderIdValue(orderId) == -1) {
            OrderPay oPay = this.dbView.querySingleOrderPay(orderId);
            if (oPay == null) {
                oPay = new OrderPay();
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
                this.dbManager.addOrderPay(oPay);
                Log.i("PHPDB", "新建一個orderpay");
            }			
        }

        List<OrderDetail> lsOrderDetails = this.dbView.querySelfOrderDetail(orderId);
        Log.i("PHPDB", "lsOrderDetails size:" + lsOrderDetails.size());
        int is_update = 0;
        for (int i = 0; i < lsOrderDetails.size(); i++) {
            OrderDetail orderDetail = lsOrderDetails.get(i);
            if (orderDetail.getDish_id() == dishId) {

                Log.i("PHPDB", "status:" + orderDetail.getStatus() + ";additons:" + orderDetail.getDish_additons());
                Log.i("PHPDB", "getAutoincrease:" + theGlobalParam.getUiSet().getAutoincrease());
                if (orderDetail.getStatus() == 0 && orderDetail.getDish_additons().isEmpty()
                        && theGlobalParam.getUiSet().getAutoincrease() == 1) {
                    Log.i("PHPDB", "UPDATE DISH NUMBERS");

                    orderDetail.setNumber(choosedDishNum);
                    num = orderDetail.getNum();
                    Log.i("PHPDB", "num:"+num+";totalprice:"+totalprice+";number:"+choosedDishNum);
                    this.dbManager.updateOrderDetail_dishnum(num, totalprice, choosedDishNum);
                    is_update = 1;
                }
                break;
            }
        }
        if (is_update == 0) {
            
            OrderDetail od = new OrderDetail();
            od.setDish_id(dishId);
            od.setOrder_id(orderId);
            od.setStatus(0);
            od.setSeq(seq);
            od.setDish_name(dishName);
            od.setDish_printid(printerid);
            od.setNumber(choosedDishNum); // 下单数量
            od.setDish_price(dishPrice);
            od.setPrice(totalprice); // 该菜总价
            od.setDish_memo(dishMemo);
            od.setDish_additons(subInfo);
            od.setDish_addtionids(subinfoids);
            od.setDish_discount(dishDisscount); // 樓面折扣
            od.setDish_addition_price(subdishTotalPrice); // 菜品规格总价
            od.setExtra_price(extraPrice); // 附加费
            od.setDiscountItem(discount_item);
            od.setDevice(device);
            od.setStart_time(starttime);
            od.setMd5_sign(md5_sign);
            Log.i("PHPDB","新增菜色的資料3");
            this.dbManager.addOrderDetail(od);
            num = dbView.GetMaxOrderDetailNum(orderId);
            od.setNum(num);
            Log.i("PHPDB", "num:" + num);
        }
        json.addProperty("num", num);
        this.dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item",
                orderId + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo,
                devicecode, ""));

        int tableid = this.dbView.GetTableIdByOrder(orderId);
        this.dbManager.updateMyTableOrderStatus(tableid, 2);
        
        sendClientOrder2(orderId, devicecode, dishStr, num, choosedDishNum + "", dishDisscount + "", subInfo, subinfoids, dishMemo, extraPrice + "",
                subdishTotalPrice + "", totalprice + "", printerid + "", 0, seq, starttime,discount_item,md5_sign);
        if (theGlobalParam.getOrderIdValue(orderId) > -1) {
            dispatchEvent(ZenneRiaEvent.onClientOrder, json);
        }
    }

    /**
     * 點菜是在一個group的，勾加入
     */
    private int addOrderGroup(List<OrderDetail> mylsorderdetail, String orderId, String devcie, String device_id) {
        Log.i("ZenneRiaServer", "addOrderGroup @ DeviceOrderService");
        int curGroupId = 0;
        if (mylsorderdetail.size() > 0) {

            curGroupId = theGlobalParam.getRandNumber();
            int tryI = 0;
            while (true) {
                if (tryI < 5) {//最多嘗試5次
                    if (dbView.checkOrderGroupId(curGroupId)) {
                        curGroupId = theGlobalParam.getRandNumber();
                        tryI++;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

            Log.i("ZenneRiaServer", "curGroupId:" + curGroupId);

            String date_time = theGlobalParam.getNowTime();

            OrderGroup orderGroup = new OrderGroup();
            orderGroup.setGroupid(curGroupId);
            orderGroup.setDate_time(date_time);
            orderGroup.setDevice(devcie);
            orderGroup.setDevice_id(device_id);
            orderGroup.setOrder_id(orderId);
            Log.i("ZenneRiaServer", "orderId:" + orderId);

            dbManager.addOrderGroup(orderGroup);

            for (OrderDetail od : mylsorderdetail) {
                dbManager.updateOrderDetail_groupid(orderId, od.getSeq(), curGroupId);
            }
        }

        return curGroupId;
    }

    public void PrintOrder(TCPClient tcpClient, JsonObject json) {
        Log.i("ZenneRiaServer", "PrintOrder,json:" + json);
        String opdevice = "";
        String orderId = json.get("orderid").getAsString();
        String tableId = json.get("deviceid").getAsString();
        int printway = json.get("printway").getAsInt();
        String staffid = json.get("staff").getAsString();
		String device="";
		if(json.has("device")){
	    device=json.get("device").getAsString();
		}
		String device_id="";
		if(json.has("device_id")){
	    device_id=json.get("device_id").getAsString();
		}
		Log.i("ZenneRiaServer","device:"+device+";device_id:"+device_id);
		//该设备未下单的菜品归为一组
		if(!device.isEmpty()){
			List<OrderDetail> mylsorderdetail = new ArrayList<OrderDetail>();
			List<OrderDetail> lsOrderDetails = this.dbView.querySelfOrderDetail(orderId);
			for (int i = 0; i < lsOrderDetails.size(); i++) {
				OrderDetail orderDetail = lsOrderDetails.get(i);
				if (orderDetail.getStatus() == 0&&orderDetail.getDevice().equals(device)) {
					mylsorderdetail.add(orderDetail);
				}
			}
        if (mylsorderdetail.size()>0) {
        	addOrderGroup(mylsorderdetail, orderId, "waiter",device_id);
			}
		}
        

        this.dbManager.updateOrderDetailAll_staff(staffid, orderId);
        //update status
        //先修改成已经下单
        this.dbManager.updateOrderPay_status(orderId, 1);

        this.dbManager.updateMyTableOrderStatus(Integer.parseInt(tableId), 3);

		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String ordertime = sdf2.format(curDate);
		this.dbManager.updateOrderDetail_statusbystatus(orderId,ordertime);
		
        theGlobalParam.setIsPrint(false); // 点菜后就要把已打印设为false
        
        sendPrintOrder(orderId, tableId, printway);

        this.dbManager.addSystemLog(UtilHelper.GenSystemLogString("Print item", tableId + ";" + orderId + ";", opdevice, ""));

        dispatchEvent(ZenneRiaEvent.onPrintOrder, json);
    }

    public void SelfOrderMessage(TCPClient tcpClient, JsonObject json) {
        Log.i("ZenneRiaServer", "SelfOrderMessage::" + json.toString());
        String orderid = json.get("orderId").getAsString();
        int discount = json.get("discount").getAsInt();
        BigDecimal tips = json.get("tips").getAsBigDecimal();

        JsonElement detailjson = json.get("detail");
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf2.format(curDate);

        OrderPay oPay = new OrderPay();
        oPay.setTable_id(0);
        oPay.setOrder_id(orderid);
        oPay.setPeople_num(1);//人數
        oPay.setUser("");
        oPay.setStatus(0);
        oPay.setTips(tips);
        oPay.setDiscount(discount);
        oPay.setStart_time(starttime);
        oPay.setOrder_datetime("");

        oPay.setServicediscount( theGlobalParam.getMycompany().getService_charge());
        this.dbManager.addOrderPay(oPay);

        BigDecimal normalprice = new BigDecimal(0);
        
        if (detailjson.isJsonArray()) {
            JsonArray orderDetailsArr = json.get("detail").getAsJsonArray();
            for (Iterator<JsonElement> iter = orderDetailsArr.iterator(); iter.hasNext(); ) {
                JsonObject obj = (JsonObject) iter.next();
                OrderDetail od = dealOrderDetail(obj, 1, "");
                normalprice=normalprice.add(od.getPrice());
                Log.i("ZenneRiaServer","normalprice="+normalprice);
            }                       
        }                   
        this.dbManager.updateOrderPay_totalPrice(orderid, 0, normalprice);
        
        dispatchEvent(ZenneRiaEvent.onSuccSelfOrder, json);
    }
}
