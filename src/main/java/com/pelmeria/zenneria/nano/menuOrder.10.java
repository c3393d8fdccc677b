package com.pelmeria.zenneria.nano;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Company;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import net.branedor.Kds;
import net.branedor.MenuOrder;
import net.branedor.OrderElem;
import net.branedor.Waiter;
import net.branedor.protocols.json.RemoteCall;

public  class menuOrder
{
	private String request_md5;
	private Map<String,Kds> 		kdsList;
	private Map<String,Waiter> 		waiterList;
	private Map<String,OrderElem> 	odeList;
	private Map<String,MenuOrder> 	menuList;
	private String TAG;
	private ArrayList<String> SystemLogSqlArr;
	private DBView dbView;
	private GlobalParam theGlobalParam;
	private Context context;



	public    void 				sendToPrintOrderBill(String deviceId,String orderid,int print_id)
	{
		Log.i("PHPDB","sendToPrintOrderBill");
		//print order bill
		int pid=print_id;
		// A print_id below 1 falls back to the main printer's id.
		if(pid<1)
			pid=theGlobalParam.getMainPrinter().getPrinter_id();
		String s=theGlobalParam.getMainPrinter().getPrinter_type();
		if(s.equals("Raster"))
		{
			s = "Raster";
		}
		else
		if(s.equals("Line"))
		{
			s = "Line";
		}

		Log.i("PHPDB","commandType:"+s+";PID:"+pid+";orderid:"+orderid);

		// Nothing is printed unless the resolved printer id is positive and orderid is non-null.
		if(pid>0 && orderid!=null)
		{
			Log.i("PHPDB","going to print bill.");
			String way="bill";
			JsonObject Jo=new JsonObject();
			JsonArray Ja=new JsonArray();
			int printnumber=theGlobalParam.getPrintnumber();

			OrderPay curOrderPay=dbView.querySingleOrderPay(orderid);
			List<OrderDetail> odlist=dbView.queryOrderDetailById(orderid);
			BigDecimal totalprice=new BigDecimal(0);
			for(int i=0;i<odlist.size();i++)
			{
				JsonObject jo=new JsonObject();
				OrderDetail Od=odlist.get(i);
				int Pcs=Od.getNumber();
				String Dish=Od.getDish_name();

				boolean isDiscount=false;
				// A discount below 100 means the order is paid at a reduced percentage. Only then
				// do items flagged "Yes" get the discount-item suffix.
				if(curOrderPay.getDiscount()<100)
					isDiscount=true;
				if(Od.getDiscountItem()!=null)
					if(Od.getDiscountItem().equals("Yes") && isDiscount)
					{
						Dish=Dish+context.getString(R.string.order_detail_discount_item);
					}
				jo.addProperty("title",Dish);
				// Line total is (dish price + addition price + extra price) × quantity. For
				// example, (10.00 + 1.50 + 0.50) × 2 = 24.00. totalprice sums these lines only,
				// without service charge, tax, tips or discount.
				BigDecimal total=Od.getDish_price().add(Od.getDish_addition_price()).add(Od.getExtra_price()).multiply(new BigDecimal(Od.getNumber()));
				totalprice = totalprice.add(total);
				jo.addProperty("total",""+total);
				jo.addProperty("Pcs",""+Pcs);
				String addtions=Od.getDish_additons();
				// The literal text "null" counts as no additions. When the first ';' segment is a
				// "key=value" pair with a non-empty value, the whole string is replaced by that
				// value's print content; otherwise the raw string is printed.
				if(addtions==null || addtions.equals("") || addtions.equals("null"))
					addtions="";
				else
				{
					String[] aarr=addtions.split(";");
					if(aarr[0].contains("="))
					{
						String abarr[]=aarr[0].split("=");
						if(abarr.length==2)
						{
							if(!abarr[1].equals(""))
							{
								addtions = theGlobalParam.getAddtionPrintContent(abarr[1]);
								Log.i(TAG, "addtions:" + addtions);
							}
						}
					}
				}
				jo.addProperty("addtions",addtions);


				String memos;
                // Prefixing "" turns a null memo into "null", so these two checks also cover null.
                if(((""+Od.getDish_memo()).equals("")) || ((""+Od.getDish_memo()).equals("null")))
                    memos="";
                else
                    memos="("+Od.getDish_memo()+")";
				jo.addProperty("memos",memos);
				Ja.add(jo);
			}
			Log.i(TAG,"getTotal_price is:"+totalprice);

			Jo.addProperty("isquick",false);

			Company company=theGlobalParam.getMycompany();
			String abnStr=company.getAbn();
			String dollarSign=company.getCurrency();

			// The company ABN must be non-null. A non-empty ABN gets its own line, padded after
			// the label.
			if(abnStr.isEmpty() || abnStr.length()==0)
				abnStr="";
			else
				abnStr="\nABN"+UtilHelper.genSpaceChar("ABN ")+abnStr;

			Jo.addProperty("abn",abnStr);
			String companyname=company.getName();

			Jo.addProperty("company",companyname);
			Jo.addProperty("city",company.getCity());
			Jo.addProperty("address",company.getAddress());
			Jo.addProperty("phone",company.getTelephone());

			int tableId= curOrderPay.getTable_id();
			Jo.addProperty("orderid",""+orderid);

			String personnumber=""+curOrderPay.getPeople_num();
			Jo.addProperty("personnumber",personnumber);

			String paytypeStr= curOrderPay.getPayway();
			Jo.addProperty("payway",paytypeStr);

			String staffName =curOrderPay.getUser();
			if(staffName==null)
				staffName="";
			Jo.addProperty("staff",staffName);
			String tablename = theGlobalParam.getTableNameByTableId(tableId);
			// A table id with no known name is printed as the takeaway label followed by the id.
			if (tablename == null) {
				// app strings are not in the system resources, so read them through the context
				tablename = context.
								getString(R.string.billtitle_takeaway) +
								tableId;
			}
			Jo.addProperty("tablename",tablename);

			int split_way=0;
			Jo.addProperty("printway",split_way);

			BigDecimal serviceCharge= curOrderPay.getService_charge();
			Log.i(TAG, "serviceCharge："+serviceCharge);

			BigDecimal vat = curOrderPay.getTax();

			BigDecimal tip= curOrderPay.getTips();
			Log.i("PHPDB1", "稅："+vat+"小費："+tip );

			BigDecimal discount=new BigDecimal(curOrderPay.getDiscount());

			Jo.addProperty("splitway",0);//default.

			Jo.addProperty("splittotal","");
			Jo.addProperty("takeaddress","");
			Jo.addProperty("takephone","");
			Jo.addProperty("takeaway",0);
			int showservice=theGlobalParam.getUiSet().getServicecharge();
			Jo.addProperty("showservice",showservice);

			// Money fields are the currency symbol followed by BigDecimal's string form, with no
			// rounding applied here.
			Jo.addProperty("tax",dollarSign+vat);
			Jo.addProperty("totalprice",dollarSign+totalprice);
			Jo.addProperty("servicecharge",dollarSign+serviceCharge);
			Jo.addProperty("tips",dollarSign+tip);
			Jo.addProperty("promot",theGlobalParam.getUiSet().getPromot_text());// In uiSet
			int promot_size=theGlobalParam.getUiSet().getPromot_text_size();
			Jo.addProperty("promot_size",promot_size);
            int print_barcode=theGlobalParam.getUiSet().getPrint_Barcode();
            Jo.addProperty("print_barcode",print_barcode);
			String print_modifier = theGlobalParam.getUiSet().getPrint_modifier();
			Jo.addProperty("print_modifier",print_modifier);
			Log.i("PHPDB","the print_modifier val is:"+print_modifier);

			String print_final_modifier = theGlobalParam.getUiSet().getPrint_final_modifier();
			Jo.addProperty("print_final_modifier",print_final_modifier);
			Log.i("PHPDB","the print_final_modifier val is:"+print_final_modifier);
			Jo.addProperty("print_modifier",print_modifier);
			Jo.addProperty("print_final_modifier",print_final_modifier);


			Jo.addProperty("isquick",false);

			BigDecimal gathering= curOrderPay.getTotal_due();
			Jo.addProperty("gathing",dollarSign+gathering);
			BigDecimal oddChange= curOrderPay.getChange();
			Jo.addProperty("change",dollarSign+oddChange);
			Log.i("PHPDB1","收據的所有基本數據是:"+Jo.toString());
			//discount
			BigDecimal tmpdiscountprice= curOrderPay.getDiscount_value();
			Jo.addProperty("discount",dollarSign + tmpdiscountprice);
			// intdiscount is the percentage taken off. For example, a discount of 85 prints "15".
			Jo.addProperty("intdiscount",""+(100-curOrderPay.getDiscount()));

			BigDecimal lastPrice= curOrderPay.getLast_value();
			Jo.addProperty("total",dollarSign + lastPrice);
			theGlobalParam.sendPrintBillMessage(deviceId,pid,way,Jo,Ja,printnumber,split_way);
		}


	}


	public    void sendToWaiterList(RemoteCall call) {
		Log.i("PHPDB", "sendToWaiterList size:" + waiterList.size());
		for (Map.Entry<String, Waiter> entryUser : waiterList.entrySet()) {
			Waiter w = entryUser.getValue();
			Log.i("PHPDB", "W->" + w.getDeviceCode());
			w.getTcpClient().send(call);
		}
	}

	public    void sendToOrdList(RemoteCall call) {
		Log.i("PHPDB", "sendToOrdList size:" + odeList.size());
		for (Map.Entry<String, OrderElem> entryUser : odeList.entrySet()) {
			OrderElem p = entryUser.getValue();
			Log.i("PHPDB", "p->" + p.getDeviceCode());
			p.getTcpClient().send(call);
		}
	}
	/**
	 * The device matching did, compared case-insensitively, is skipped, so the sender does not
	 * receive its own call.
	 */
	public    void sendToWaiterList(RemoteCall call, String did) {

		for (Map.Entry<String, Waiter> entryUser : waiterList.entrySet()) {
			Waiter w = entryUser.getValue();
			if (w.getDeviceCode().equalsIgnoreCase(did)) {
				Log.i("menuOrder", did + " has passed");
				continue;
			}
			w.getTcpClient().send(call);
		}
	}


	public    void sendToAllDeviceUpdateOrderinfo(String  orderId,int tableId,String deviceid)
	{
		final String mdeviceid=deviceid;
		final String morderId=orderId;
		final int mtableId=tableId;
		Log.i(TAG, "send to all waiter to update order info: orderId:" + morderId + ";tableId:" + mtableId + ";sendMethod:updateOrderInfo;deviceid:" + mdeviceid);

		// Sends on a new thread so the caller does not wait on the network. An exception ends this
		// run, so if a waiter send fails, the order pads are not sent to.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					RemoteCall call = new RemoteCall("updateOrderInfo");
					call.put("orderId", morderId);
					call.put("tableId", mtableId);
					call.put("deviceid", mdeviceid);

					sendToWaiterList(call);//send to mobile
					Log.i(TAG, "send to all mobile.");
					sendToOrdList(call);					//send to ordpad;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();

	}
    public    void sendToKdsList(RemoteCall call) {
        Log.i("PHPDB", "sendToKdsList,kdsList size:" + kdsList.size());
        for (Map.Entry<String, Kds> entryUser : kdsList.entrySet()) {
            Kds w = entryUser.getValue();
            w.getTcpClient().send(call);
        }
    }
	public    void sendToMenuOrderList(RemoteCall call) {
		Log.i("PHPDB", "sendToMenuOrderList In Http");
		for (Map.Entry<String, MenuOrder> entryUser : menuList.entrySet()) {

			Log.i(TAG, "send to menu");
			MenuOrder m = entryUser.getValue();
			m.getTcpClient().send(call);
		}
	}
	/**
	 * Builds an OrderDetail from the incoming item and queues one system-log line. Nothing here
	 * writes the detail to the database.
	 */
	private OrderDetail dealOrderDetail(menuOrderDetail orderDetail,int way,String opdevice)
	{
		//initialize data
		String dishStr=""+orderDetail.getDishid();
		int dishId=0;
		String dishName;
		BigDecimal dishPrice=new BigDecimal(0);

		int choosedDishNum=orderDetail.getNumber();
		BigDecimal totalprice = orderDetail.getTotalprice();
		String discountItem;
		long startTime=System.currentTimeMillis();
		long endTime = System.currentTimeMillis();

		// A dish id beginning with "0" marks an item not in the menu: the rest of the string is
		// its name, and the unit price is the line total divided by the quantity. For example,
		// "0Soup" with total 12.00 and number 3 gives 4.00. A quotient that does not terminate (10
		// / 3) or a zero quantity throws ArithmeticException.
		if(dishStr.startsWith("0"))// maybe 0 exists at head
		{
			dishName=dishStr.substring(1);
			dishPrice=totalprice.divide(new BigDecimal(choosedDishNum));
			discountItem = "No";
		}
		else
		{
			// Any other dish id must parse as an int, or NumberFormatException is thrown. Name,
			// price and discount flag then come from the cached dish.
			dishId=Integer.parseInt(dishStr);
			Dish dish=theGlobalParam.getDishByDishid(dishId);
			dishName=dish.getDish_name();
			dishPrice=dish.getDish_price();
			discountItem = dish.getDiscountItem();
		}
		Log.i("menuOrder","dealOrderDetail 1 ::"+dishName+","+dishPrice);

		String orderId=orderDetail.getOrderid();
		int printerid=orderDetail.getPrinter();

		BigDecimal subdishTotalPrice=orderDetail.getSubtotalprice();
		BigDecimal extraPrice=orderDetail.getExtraPrice();
		String staffname=orderDetail.getStaff();
		String dishMemo=orderDetail.getMemo();
		String subInfo=orderDetail.getAdditions();
		String addtionids = orderDetail.getAddtionids();
		int dishDisscount=orderDetail.getDiscount();


		// seq is random in 0..8,999,999, so two details can get the same value.
		int seq=(int)(Math. random()*9000000);
		int status=orderDetail.getStatus();

		String md5_sign= orderDetail.getMd5_sign();
		Log.i(TAG, "md5_sign:"+md5_sign);

		//generate orderdetail object;
		OrderDetail	od=new OrderDetail();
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
		od.setDiscountItem(discountItem);
		od.setMd5_sign(md5_sign);

		od.setStaffid(staffname);

		// start_time is the current time (format: yyyy-MM-dd HH:mm:ss)
		Date curDate = new Date(System.currentTimeMillis());
		// The start time uses the device's default time zone.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String starttime = sdf2.format(curDate);
		od.setStart_time(starttime);
		endTime=System.currentTimeMillis();
		Log.i("PHPDB", "initData->Request md5:" + request_md5 +
						";use time:" + (endTime - startTime) + "ms");

		SystemLogSqlArr.add(UtilHelper.GenSystemLogString("Order item",
						orderId + ";"
						+ dishId + ";"
						+ dishName + ";"
						+ totalprice + ";"
						+ subInfo, opdevice, ""));


		long startTime1=System.currentTimeMillis();
		// num is the order's current maximum detail number read from the database, stored as-is.
		int num=dbView.GetMaxOrderDetailNum(orderId);
		endTime= System.currentTimeMillis();
		Log.i("PHPDB", "GetMaxOrderDetailNum->Request md5:" + request_md5 +
						";use time:" + (endTime - startTime1) + "ms");

		od.setNum(num);
		// way only changes logging; the same detail is returned either way.
		if (way==1){
			// returned without logging
		}
		else //other ways return
		{
			Log.i("menuOrder","Succ to append od");
		}
		return od;
	}

}
