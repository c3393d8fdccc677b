package net.branedor;
import android.content.res.Resources;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Company;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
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

public class ZenneRiaServer
  extends TCPExtension
{
  private Map<String, Device> deviceList = Collections.synchronizedMap(new HashMap());
  private DBManager dbManager;
  private DBView dbView;
  private GlobalParam theGlobalParam;
  
  public void sendToPrintOrderBill(String deviceId, String orderid, int print_id)
  {
    Log.i("PHPDB", "sendToPrintOrderBill");
    int pid = print_id;
    if (pid < 1) {
      pid = this.theGlobalParam.getMainPrinter().getPrinter_id();
    }
    String commandType = this.theGlobalParam.getMainPrinter().getPrinter_type();
    if (commandType.equals("Raster")) {
      commandType = "Raster";
    }
    if (commandType.equals("Line")) {
      commandType = "Line";
    }
    Log.i("PHPDB", "commandType:" + commandType + ";PID:" + pid + ";orderid:" + orderid);
    if ((pid > 0) && (orderid != null))
    {
      Log.i("PHPDB", "going to print bill.");
      String way = "bill";
      
      JsonObject Jo = new JsonObject();
      JsonArray Ja = new JsonArray();
      
      int printnumber = this.theGlobalParam.getPrintnumber();
      

      OrderPay curOrderPay = this.dbView.querySingleOrderPay(orderid);
      Log.i("ZenneRiaServer", "curOrderPay is:" + curOrderPay.toString());
      List<OrderDetail> curOrderDetail = this.dbView.queryOrderDetailById(orderid);
      Log.i("ZenneRiaServer", "curOrderDetail is:" + curOrderDetail.toString());
      Jo.addProperty("isquick", Boolean.valueOf(false));
      
      Company company = this.theGlobalParam.getMycompany();
      String abnStr = company.getAbn();
      String dollarSign = company.getCurrency();
      if ((abnStr.isEmpty()) || (abnStr.length() == 0)) {
        abnStr = "";
      } else {
        abnStr = "\nABN" + UtilHelper.genSpaceChar("ABN ") + abnStr;
      }
      Jo.addProperty("abn", abnStr);
      String companyname = company.getName();
      Jo.addProperty("company", companyname);
      
      Jo.addProperty("city", company.getCity());
      Jo.addProperty("address", company.getAddress());
      Jo.addProperty("phone", company.getTelephone());
      

      int tableId = curOrderPay.getTable_id();
      



      Jo.addProperty("orderid", "" + orderid);
      String personnumber = "" + curOrderPay.getPeople_num();
      Jo.addProperty("personnumber", personnumber);
      String paytypeStr = curOrderPay.getPayway();
      Jo.addProperty("payway", paytypeStr);
      String staffName = curOrderPay.getUser();
      if (staffName == null) {
        staffName = "";
      }
      Jo.addProperty("staff", staffName);
      






      String tablename = this.theGlobalParam.getTableNameByTableId(tableId);
      if (tablename == null) {
        tablename = Resources.getSystem().getString(R.string.billtitle_takeaway) + tableId;
      }
      Jo.addProperty("tablename", tablename);
      Jo.addProperty("printway", Integer.valueOf(0));
      
      BigDecimal totalprice = curOrderPay.getTotal_price();
      Log.i("PHPDB1", "getTotal_price is:" + totalprice);
      int companyservicecharge = 0;
      if (curOrderPay.getServicediscount() != 100) {
        companyservicecharge = curOrderPay.getServicediscount();
      }
      BigDecimal ServiceCharge = totalprice.multiply(new BigDecimal(companyservicecharge)).divide(new BigDecimal(100)).setScale(priceUtil.decimalpos, 4);
      Log.i("PHPDB1", "計算出來的服務費用：" + ServiceCharge);
      BigDecimal VAT = curOrderPay.getTax();
      BigDecimal Tip = curOrderPay.getTips();
      Log.i("PHPDB1", "稅：" + VAT + "小費：" + Tip);
      
      BigDecimal totaldiscountmoney = new BigDecimal(curOrderPay.getDiscount());
      BigDecimal discountprice = totalprice.subtract(totaldiscountmoney);
      Log.i("PHPDB1", "discountprice is:" + discountprice);
      Jo.addProperty("splitway", Integer.valueOf(0));
      Jo.addProperty("splittotal", "");
      Jo.addProperty("takeaddress", "");
      Jo.addProperty("takephone", "");
      Jo.addProperty("takeaway", Integer.valueOf(0));
      int showservice = this.theGlobalParam.getUiSet().getServicecharge();
      Jo.addProperty("showservice", Integer.valueOf(showservice));
      

      Jo.addProperty("tax", dollarSign + VAT);
      Jo.addProperty("totalprice", dollarSign + totalprice);
      Jo.addProperty("servicecharge", dollarSign + ServiceCharge);
      Jo.addProperty("tips", dollarSign + Tip);
      
      Jo.addProperty("promot", this.theGlobalParam.getUiSet().getPromot_text());
      Jo.addProperty("promot_size", Integer.valueOf(this.theGlobalParam.getUiSet().getPromot_text_size()));
      Jo.addProperty("print_barcode", Integer.valueOf(this.theGlobalParam.getUiSet().getPrint_Barcode()));
      
      Jo.addProperty("print_modifier", "");
      Jo.addProperty("print_final_modifier", "");
      Jo.addProperty("isquick", Boolean.valueOf(false));
      
      BigDecimal gathering = curOrderPay.getTotal_due();
      Jo.addProperty("gathing", dollarSign + gathering);
      BigDecimal OddChange = curOrderPay.getChange();
      Jo.addProperty("change", dollarSign + OddChange);
      

      Log.i("PHPDB1", "收據的所有基本數據是:" + Jo.toString());
      





      new BigDecimal(0);
      BigDecimal couponmoney = new BigDecimal(0);
      if (curOrderPay.getCoupon().intValue() > 0) {
        couponmoney = curOrderPay.getCoupon();
      }
      BigDecimal percentagemoney = totalprice.multiply(new BigDecimal(100 - curOrderPay.getDiscount())).divide(new BigDecimal(100));
      BigDecimal tmpdiscountprice = percentagemoney.add(couponmoney);
      Jo.addProperty("discount", dollarSign + tmpdiscountprice);
      Jo.addProperty("intdiscount", 100 - curOrderPay.getDiscount() + "");
      BigDecimal pointmoney = new BigDecimal(0);
      if (curOrderPay.getPoint() != 0) {
        pointmoney = new BigDecimal(curOrderPay.getPoint());
      }
      BigDecimal lastPrice = totalprice.multiply(new BigDecimal(curOrderPay.getDiscount())).divide(new BigDecimal(100)).add(VAT).add(ServiceCharge).add(curOrderPay.getTips()).subtract(couponmoney).subtract(pointmoney).setScale(priceUtil.decimalpos, 4);
      Jo.addProperty("total", dollarSign + lastPrice);
      for (int i = 0; i < curOrderDetail.size(); i++)
      {
        JsonObject jo = new JsonObject();
        OrderDetail orderDetail = curOrderDetail.get(i);
        int Pcs = orderDetail.getNumber();
        String Dish = orderDetail.getDish_name();
        jo.addProperty("title", Dish);
        BigDecimal total = orderDetail.getPrice().multiply(totaldiscountmoney).divide(new BigDecimal(100));
        jo.addProperty("total", total + "");
        jo.addProperty("Pcs", Pcs + "");
        String addtions = orderDetail.getDish_additons();
        if ((addtions == null) || (addtions.equals("")) || (addtions.equals("null"))) {
          addtions = "";
        } else {
          String[] aarr = addtions.split(";");
          if (aarr[0].contains("=")) {
            String[] abarr = aarr[0].split("=");
            if ((abarr.length == 2) && (!abarr[1].equals(""))) {
              addtions = this.theGlobalParam.getAddtionPrintContent(abarr[1]);
              Log.i("ZenneRiaServer", "addtions:" + addtions);
            }
          }
        }
        jo.addProperty("addtions", addtions);
        String memos;
        if ((("" + orderDetail.getDish_memo()).equals("")) || (("" + orderDetail.getDish_memo()).equals("null"))) {
          memos = "";
        } else {
          memos = "(" + orderDetail.getDish_memo() + ")";
        }
        jo.addProperty("memos", memos);
        
        Ja.add(jo);
      }
      this.theGlobalParam.sendPrintBillMessage(deviceId, pid, way, Jo, Ja, printnumber, 0);
    }
  }
  
  public void sendOrderMessage(JsonArray jarr, int discount, BigDecimal tips, String orderid, int tableid)
  {
    RemoteCall call = new RemoteCall("OrderMessage");
    call.put("tableId", Integer.valueOf(tableid));
    call.put("orderId", orderid);
    call.put("discount", Integer.valueOf(discount));
    call.put("tips", tips);
    call.put("detail", jarr);
    

    call.put("directTo", "main");
    sendToWaiterList(call);
    





    String devicecode = "" + tableid;
    if (this.deviceList.containsKey(devicecode))
    {
      Device device = this.deviceList.get(devicecode);
      TCPClient clientTmp = device.getTcpClient();
      clientTmp.send(call);
    }
  }
  
  private OrderDetail dealOrderDetail2(JsonObject json, int way, String opdevice)
  {
    Log.i("ZenneRiaServer", "dealOrderDetail2::" + json.toString());
    String dishStr = json.get("dishid").getAsString();
    int dishId = 0;
    String dishName = "";
    BigDecimal dishPrice = new BigDecimal(0);
    int choosedDishNum = Integer.parseInt(json.get("number").getAsString());
    BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();
    String discount_item = "No";
    // A leading "0" marks a custom dish whose name follows it
    if (dishStr.startsWith("0"))
    {
      dishName = dishStr.substring(1);
      dishPrice = totalprice.divide(new BigDecimal(choosedDishNum));
    }
    else
    {
      dishId = Integer.parseInt(dishStr);
      Dish dish = this.theGlobalParam.getDishByDishid(dishId);
      dishName = dish.getDish_name();
      dishPrice = dish.getDish_price();
      discount_item = dish.getDiscountItem();
    }
    Log.i("ZenneRiaServer", "dealOrderDetail 1 ::" + dishName + "," + dishPrice);
    String orderId = json.get("orderid").getAsString();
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
    Log.i("ZenneRiaServer", "md5_sign:" + md5_sign);
    int num = 0;
    if (json.has("num")) {
      num = json.get("num").getAsInt();
    }
    int seq = 0;
    if (json.has("seq")) {
      seq = json.get("seq").getAsInt();
    }
    OrderDetail od = new OrderDetail();
    boolean isNew = true;
    if (num == 0)
    {
      seq = (int)(Math.random() * 9000000.0D);
    }
    else
    {
      od.setNum(num);
      isNew = false;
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
    

    Date curDate = new Date(System.currentTimeMillis());
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String starttime = sdf2.format(curDate);
    od.setStart_time(starttime);
    od.setMd5_sign(md5_sign);
    if (isNew)
    {
      Log.i("ZenneRiaServer", "add new orderdetail record.");
      this.dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item", orderId + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo, opdevice, ""));
      
      if (way == 1) {
        this.dbManager.addSelfOrderDetail(od);
      } else {
        this.dbManager.addOrderDetail(od);
      }
      num = this.dbView.GetMaxOrderDetailNum(orderId);
      od.setNum(num);
      
      this.dbManager.updateOrderDetail_staff(num, staffname);
      if (way == 1) {
        return od;
      }
      
    }
    else
    {
      this.dbManager.updateOrderDetail_staff(num, staffname);
    }
    int tableid = this.dbView.GetTableIdByOrder(orderId);
    this.dbManager.updateMyTableOrderStatus(tableid, 2);
    Log.i("ZenneRiaServer", "Succ to append od");
    

    return od;
  }
  
  private OrderDetail dealOrderDetail(JsonObject json, int way, String opdevice)
  {
    Log.i("ZenneRiaServer", "dealOrderDetail::" + json.toString());
    String dishStr = json.get("dishid").getAsString();
    int dishId = 0;
    String dishName = "";
    BigDecimal dishPrice = new BigDecimal(0);
    int choosedDishNum = Integer.parseInt(json.get("number").getAsString());
    BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();
    String discount_item = "No";
    if (dishStr.startsWith("0"))
    {
      dishName = dishStr.substring(1);
      dishPrice = totalprice.divide(new BigDecimal(choosedDishNum));
      dishId = 0;
    }
    else
    {
      dishId = Integer.parseInt(dishStr);
      Dish dish = this.theGlobalParam.getDishByDishid(dishId);
      dishName = dish.getDish_name();
      dishPrice = dish.getDish_price();
      discount_item = dish.getDiscountItem();
    }
    Log.i("ZenneRiaServer", "dealOrderDetail 1 ::" + dishName + "," + dishPrice);
    String orderId = json.get("orderid").getAsString();
    int printerid = Integer.parseInt(json.get("printer").getAsString());
    BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal();
    BigDecimal extraPrice = json.get("extraPrice").getAsBigDecimal();
    String staffname = json.get("staff").getAsString();
    String dishMemo = json.get("memo").getAsString();
    String subInfo = json.get("additions").getAsString();
    String addtionids = json.get("addtionids").getAsString();
    int dishDisscount = Integer.parseInt(json.get("discount").getAsString());
    int seq = (int)(Math.random() * 9000000.0D);
    int status = json.get("status").getAsInt();
    String md5_sign = "";
    if (json.has("md5_sign")) {
      md5_sign = json.get("md5_sign").getAsString();
    }
    Log.i("ZenneRiaServer", "md5_sign:" + md5_sign);
    OrderDetail od = new OrderDetail();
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
    

    Date curDate = new Date(System.currentTimeMillis());
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String starttime = sdf2.format(curDate);
    od.setStart_time(starttime);
    od.setMd5_sign(md5_sign);
    this.dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item", orderId + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo, opdevice, ""));
    


    if (way == 1) {
      this.dbManager.addSelfOrderDetail(od);
    } else {
      this.dbManager.addOrderDetail(od);
    }
    int num = this.dbView.GetMaxOrderDetailNum(orderId);
    od.setNum(num);
    if (way == 1) {
      return od;
    }
    this.dbManager.updateOrderDetail_staff(num, staffname);
    int tableid = this.dbView.GetTableIdByOrder(orderId);
    this.dbManager.updateMyTableOrderStatus(tableid, 2);
    
    Log.i("ZenneRiaServer", "Succ to append od");
    

    return od;
  }
  
  public void ModifyAdditionOrder(TCPClient client, JsonObject json)
  {
    String oldadditionsStr = "";
    String devicecode = json.get("devicecode").getAsString();
    String orderid = json.get("orderid").getAsString();
    int dishid = json.get("dishid").getAsInt();
    int seq = json.get("seq").getAsInt();
    Log.i("ZenneRiaServer", "ModifyAdditionOrder");
    Log.i("PHPDB", "IM HERE 42");
    BigDecimal totalprice = json.get("price").getAsBigDecimal();
    String subinfo = json.get("subinfo").getAsString();
    String subinfoids = json.get("subinfoids").getAsString();
    String memo = json.get("memo").getAsString();
    BigDecimal additionprice = json.get("additionprice").getAsBigDecimal();
    BigDecimal extraprice = json.get("extraprice").getAsBigDecimal();
    String chasetip = "";
    int do_not_print = 0;
    if (json.has("do_not_print"))
    {
      do_not_print = json.get("do_not_print").getAsInt();
    }
    Log.i("ZenneRiaServer", "do_not_print:" + do_not_print);
    





    int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
    OrderDetail od = this.dbView.querySingleOrderDetailByNum(num);
    if (od != null)
    {
      oldadditionsStr = od.getDish_additons();
      if (oldadditionsStr != null)
      {
        Log.i("PHPDB", "oldadditionsStr2:" + oldadditionsStr);
        json.addProperty("oldadditions", oldadditionsStr);
      }
    }
    BigDecimal dish_price = new BigDecimal(0);
    if (json.has("dish_price")) {
      dish_price = json.get("dish_price").getAsBigDecimal();
    } else if (od != null) {
      dish_price = od.getDish_price();
    }
    Log.i("ZenneRiaServer", "dish_price:" + dish_price);
    Log.i("PHPDB", "IM HERE 44");
    int isSelf = this.theGlobalParam.getOrderIdValue(orderid);
    if (isSelf == -1) {
      sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice, subinfo, subinfoids, additionprice, extraprice, memo, json.get("seq").getAsInt(), chasetip);
    } else {
      Log.i("PHPDB", "IM HERE 43");
      this.dbManager.updateOrderDetail_appendix2(num, totalprice, subinfo, subinfoids, additionprice, extraprice, memo, dish_price);
      sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice, subinfo, subinfoids, additionprice, extraprice, memo, json.get("seq").getAsInt(), chasetip);
      Log.i("PHPDB", "IM HERE 41");
      dispatchEvent(ZenneRiaEvent.onChangeAddition, json);
    }
  }
}
