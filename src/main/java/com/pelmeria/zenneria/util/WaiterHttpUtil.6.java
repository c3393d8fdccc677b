package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.Log;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.nano.httpdService;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WaiterHttpUtil {

    private static String TAG = "WaiterHttpUtil";
    private DBView dbView;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private Context context;

    private httpdService hService;

    OrderFragmentActivity orderFragmentActivity;

    /**
     * 处理收到的客户端点餐消息
     */
    public String clientOrder(JsonObject json){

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

        int seq = (int) (Math.random() * (9000000));
        String dishName;
        String discount_item = "No";//是否参与打折标识
        if (dishStr.startsWith("0")) {//以0开头表示不在数据库中的菜，其后为菜名
            Log.i(TAG, "dish info:" + dishStr);

            dishName = dishStr.substring(1);//不在数据库中的菜的名称

            dishPrice = theGlobalParam.getJsonBigDecimal(json,"dish_price");
            Log.i(TAG, "totalprice:" + totalprice + ";choosedDishNum:" + choosedDishNum +";dishPrice:"+ dishPrice);
        } else {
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


        int dishDisscount = Integer.parseInt(json.get("discount").getAsString());
        BigDecimal discount_real = theGlobalParam.getJsonBigDecimal(json,"discount_real");
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf2.format(curDate);
        Log.i(TAG, "theGlobalParam.getOrderIdValue(orderId)::" + theGlobalParam.getOrderIdValue(orderId));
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


        int num = dbView.GetMaxOrderDetailNum(orderId);
        od.setNum(num);

        dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item",orderId+ ";" +
                dishId+ ";" +
                dishName+ ";" +
                totalprice+ ";" +
                dishAdditionName, devicecode,""));
        int tableid = dbView.GetTableIdByOrder(orderId);
        dbManager.updateMyTableOrderStatus(tableid, 2);

        Log.i(TAG, "set combo:"+theGlobalParam.getUiSet().getSet_combo());
        if (theGlobalParam.getUiSet().getSet_combo() == 1) {
            ComboOrderUtil comboOrderUtil = new ComboOrderUtil(dbView, dbManager, theGlobalParam, context);
            comboOrderUtil.checkAddComboOrderDetail(orderId, theGlobalParam.getSystemLanguage());
        }


        String result_str = sendClientOrder(orderId, devicecode, dishStr, num, choosedDishNum + "", dishDisscount + "",
                dishAdditionName,subinfoids, dishMemo, extraPrice + "", subdishTotalPrice + "", totalprice + "", printerid + "", 0,
                seq, starttime, md5_sign,dishPrice,discount_real);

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

}
