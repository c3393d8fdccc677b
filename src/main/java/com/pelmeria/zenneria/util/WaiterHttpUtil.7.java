package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.Log;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.nano.httpdService;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.util.List;

public class WaiterHttpUtil {
    private static String TAG = "WaiterHttpUtil";
    private DBView dbView;
    private Context context;
    private httpdService hService;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;

    OrderFragmentActivity orderFragmentActivity;

    public String DeleteOrder(JsonObject json) {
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
            OrderPay op = dbView.querySingleOrderPay(orderid);
            tableid = op.getTable_id();
            Table tbl = theGlobalParam.getTableByTableid(tableid);
            Log.i(TAG,"IM HERE 1");
            OrderDetail od = dbView.querySingleOrderDetailByNum(num);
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
                if(od.getDish_id()==-1)
                {
                    //套餐主项：删除其下所有子项
                    List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid,od.getMd5_sign());
                    if(comboOrderList!=null) {
                        Log.i(TAG, "comboOrderList size:" + comboOrderList.size());
                        for(OrderDetail orderDetail:comboOrderList)
                        {
                            dbManager.deleteOrderDetail(orderDetail.getNum());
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
                                            theGlobalParam.sendPrintDeleteOrderMessage(pid, "order", theGlobalParam.getMycompany().getName(), false, tbl.getM_tablename(), "", 0, jarr);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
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
                            theGlobalParam.sendPrintKitchenMessage("", pid, "order", "", false, tbl.getM_tablename(), staff_name, 1, ja, 0, "");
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

            result_str = sendDeleteOrder(devicecode,json.get("num").getAsInt(),orderid,dishid,seq);
            JsonObject tmpjson = new JsonObject();
            tmpjson.addProperty("status", od.getStatus());
            tmpjson.addProperty("oldnumber", od.getNumber());
            tmpjson.addProperty("number", 0);
            tmpjson.addProperty("printid", od.getDish_printid());
            tmpjson.addProperty("dishname", od.getDish_name());
            tmpjson.addProperty("room", tbl.getM_tableroom());
            tmpjson.addProperty("table", tbl.getM_tablename());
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
        BigDecimal dishTotalPrice = totalprice.subtract(additionprice).subtract(extraprice);
        if(!subinfo.isEmpty())
        {
            int num = dbView.querySingleOrderDetailBySeq(orderid,dishid,seq);
            Log.i(TAG,"num2432:"+num);
            if(num>0)
            {
                //已有附加资讯时，与新的附加资讯合并
                OrderDetail orderDetail = dbView.querySingleOrderDetailByNum(num);
                if(orderDetail!=null&&!orderDetail.getDish_additons().isEmpty()) {
                    Log.i(TAG,"orderDetail:"+orderDetail.toString());
                    Log.i(TAG,"subinfo2:"+orderDetail.getDish_additons());
                    extraprice = orderDetail.getExtra_price().add(extraprice);
                    subinfo = orderDetail.getDish_additons() + ", " + subinfo;
                    subinfoids = orderDetail.getDish_addtionids() + ", " + subinfoids;
                    memo = orderDetail.getDish_memo() + memo;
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
}
