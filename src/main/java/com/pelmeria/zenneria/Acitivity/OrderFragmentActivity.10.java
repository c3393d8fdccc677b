package com.pelmeria.zenneria.Acitivity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Printer;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import net.branedor.OrderFragmentHandle;
import net.branedor.ZenneRiaServer;

/**
 * Hosts the order screen's right pane and applies dish changes from the list: delete, retreat and
 * served marks. Each change goes to the remote side over MQTT, is written to the local database,
 * and can trigger printer slips.
 */
public class OrderFragmentActivity extends FragmentActivity implements View.OnClickListener,
        ChoosedDishInfoFragment.OnItemButtonClickListener
{
    private String orderId;
    private int tableId;
    private String tableName;
    ZenneRiaServer _soServer = null;//新後台打印机socket
    OrderFragmentHandle _orderFragmentHandle = null;
    private String roomname;
    private TextView totalPriceTv;
    private TextView discountTv;
    private BigDecimal discountValue;
    private List<OrderDetail> lsOrderDetails = null;

    private GlobalParam theGlobalParam;
    private DBView dbView;
    private MqttClientUtil mqttClientUtil;
    private DBManager dbManager;


    public void deleteCostDish(int num,String orderid,int dishid,int seq){
        Log.i("==消费列表修改==", "取消该菜");
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        // An unknown num does nothing at all: no remote message, no quick-pay rebuild, no display
        // refresh.
        if(od == null){
            return;
        }
        //发给远程订单
        if(theGlobalParam.isSyncway || od.getStatus() == -1){
            // Reached when sync mode is on or the row has status -1. The remote delete is sent
            // before any local row is deleted.
            Log.i("PHPDB","Receive remote request.");
            if(mqttClientUtil!=null){
                mqttClientUtil.sendDeleteOrder(tableId+"",num,orderid,dishid,seq);
            }
        }

        // Dish id -1 marks a combo header row. Deleting it removes every row of this order sharing
        // its md5 sign, including the header itself.
        if(od.getDish_id()==-1){
            //删除节省列表的
            List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid,od.getMd5_sign());
            if(comboOrderList!=null){
                Log.i("OrderFragmentActivity","comboOrderList size:"+comboOrderList.size());
                for (OrderDetail orderDetail:comboOrderList){
                    dbManager.deleteOrderDetail(orderDetail.getNum());
                    // Only component rows with a real dish id, a known dish, status -1 and a found
                    // printer get a delete slip. The slip always goes through the table-style
                    // path, never the socket server.
                    if(orderDetail.getDish_id()>0){
                        Dish d = theGlobalParam.getDishByDishid(orderDetail.getDish_id());
                        if(d!=null){
                            if(orderDetail.getStatus() == -1) {
                                Log.i("OrderFragmentActivity","send to printer");

                                int pid = d.getPrinter_id();//根据dish 获得该菜的打印机
                                Printer p = theGlobalParam.GetPirnterById(pid);
                                if (p != null) {
                                    p.getPrinter_ip();
                                    String ptype = p.getPrinter_type();
                                    if (ptype.equals("Raster")) {
                                        ptype = "Raster";
                                    }
                                    if (ptype.equals("Line")) {
                                    }

                                    Log.i("PHPDB","print delete order 3.");
                                    JsonArray jarr = new JsonArray();
                                    JsonObject tmpobj = new JsonObject();
                                    tmpobj.addProperty("number",orderDetail.getNumber());
                                    tmpobj.addProperty("title",d.getPrint_name());
                                    tmpobj.addProperty("price",0);
                                    String addtions = "";
                                    tmpobj.addProperty("addtions",addtions);
                                    tmpobj.addProperty("memo","");
                                    String chasetip = "(" + getResources().getString(R.string.delete_order) +")";
                                    tmpobj.addProperty("chase",chasetip);

                                    jarr.add(tmpobj);
                                    String staff_id = orderDetail.getStaffid();
                                    Log.i("PHPDB","Staff id is "+staff_id);
                                    Log.i("PHPDB","dish name is "+d.getDish_name()+"; print name is "+d.getPrint_name());
                                    theGlobalParam.sendPrintDeleteOrderMessage(pid,"order",theGlobalParam.getMycompany().getName() ,
                                            false,tableName,"",0,jarr);
                                }
                            }
                        }
                    }
                    // This runs once per row in the combo group, whether or not a slip was printed
                    // for that row.
                    if(mqttClientUtil!=null){
                        mqttClientUtil.sendPrintOrder(orderId,""+tableId,1);
                    }
                }
            }

        }else{
            dbManager.deleteOrderDetail(num);
            Dish d = theGlobalParam.getDishByDishid(dishid);
            Log.i("PHPDB","dish is "+d+";od is "+od+";od status is "+od.getStatus());
            // Removing a combo component breaks up the whole group found by the parent md5. An
            // empty or missing parent md5 leaves the siblings untouched.
            if(od.getIs_combo() == 1){//刪除一個訂單明細的附加項
                String parent_md5 = od.getParent_md5();
                if(parent_md5!=null && !parent_md5.isEmpty()){
                    List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderId,parent_md5);
                    if(comboOrderList!=null){
                        for (OrderDetail comboOrderDetail:comboOrderList) {
                            // Rows with dish id -1 are combo header rows and are removed outright.
                            // Every other row in the group stays, but with its combo flag set to
                            // 0.
                            if (comboOrderDetail.getDish_id() == -1) {
                                Log.i("OrderFragmentActivity","is Combo Order,delete it.");
                                dbManager.deleteOrderDetail(comboOrderDetail.getNum());
                            } else {
                                Log.i("OrderFragmentActivity","設置為普通訂單");
                                Dish d2 = theGlobalParam.getDishByDishid(comboOrderDetail.getDish_id());
                                if(d2!=null){
                                    BigDecimal dishPrice = d2.getDish_price();
                                    // The new total is (stored unit price + addition price + extra
                                    // price) × quantity, all taken from the row itself, while the
                                    // unit price written back is the catalogue price from d2.
                                    // Example: 10 + 2 + 1 at quantity 2 gives 26.
                                    BigDecimal totalprice = comboOrderDetail.getDish_price().add(comboOrderDetail.getDish_addition_price())
                                            .add(comboOrderDetail.getExtra_price())
                                            .multiply(new BigDecimal(comboOrderDetail.getNumber()));
                                    //把节省订单转变为普通订单
                                    dbManager.updateOrderDetail_combo(orderId,comboOrderDetail.getNum(),
                                            0, dishPrice, totalprice,"");
                                }
                            }
                        }
                    }
                }
            }

            if(d!=null){
                if(od.getStatus() == -1) {
                    Log.i("PHPDB", "send to printer");

                    int pid = d.getPrinter_id();//根据dish 获得该菜的打印机
                    Printer p = theGlobalParam.GetPirnterById(pid);
                    if (p != null) {
                        String pip = p.getPrinter_ip();
                        String ptype = p.getPrinter_type();
                        if (ptype.equals("Raster")) {
                            ptype = "Raster";
                        }
                        if (ptype.equals("Line")) {
                            ptype = "Line";
                        }
                        Log.i("PHPDB", "printer ip is " + pip + "; printer type is " + ptype+";printer is online:"+theGlobalParam.isbPrnOnline());
                        int count =0;
                        // Tries up to three times to get the socket server, stopping as soon as
                        // one is non-null. If all three fail, the offline table-style print below
                        // is used.
                        while (count<3){
                            Log.i("PHPDB", "code:034,try times:" + count);
                            if(_soServer!=null){
                                break;
                            }
                            count++;
                            Log.i("PHPDB", "重新啟動socket server:034");
                            _soServer = theGlobalParam.getServer();
                        }
                        // Online mode sends a plain-text slip with CRLF line ends. The offline
                        // branch sends a JSON row with price 0 and the localized delete tag in
                        // "chase".
                        if(theGlobalParam.isbPrnOnline() &&
                                _soServer!=null){//在线
                            Log.i("OrderFragmentActivity", "ready to send msg to printer");

                            String prnmsgstr = roomname +" / "+tableName+"\r\n"+
                                    "------------------\r\n"+
                                    d.getDish_name()+" Deleted\r\n";
                            _soServer.sendPrintMessage(pid,"changeMenu",prnmsgstr);
                        }else{//离线状态，使用之前的表格模式打印
                            Log.i("PHPDB","print delete order 3.");
                            JsonArray jarr = new JsonArray();
                            JsonObject tmpobj = new JsonObject();
                            tmpobj.addProperty("number",od.getNumber());
                            tmpobj.addProperty("title",d.getPrint_name());
                            tmpobj.addProperty("price",0);
                            String addtions = "";
                            tmpobj.addProperty("addtions",addtions);
                            tmpobj.addProperty("memo","");
                            String chasetip = "(" + getResources().getString(R.string.delete_order) +")";
                            tmpobj.addProperty("chase",chasetip);

                            jarr.add(tmpobj);
                            String staff_id = od.getStaffid();
                            Log.i("PHPDB","Staff id is "+staff_id);
                            Log.i("PHPDB","dish name is "+d.getDish_name()+"; print name is "+d.getPrint_name());
                            theGlobalParam.sendPrintDeleteOrderMessage(pid,"order",theGlobalParam.getMycompany().getName() ,
                                    false,tableName,"",0,jarr);
                        }

                        if(mqttClientUtil!=null){
                            mqttClientUtil.sendPrintOrder(orderId,""+tableId,1);
                        }
                    } else {
                        Log.i("OrderFragmentActivity", "Printer is not found!");
                    }
                }
            }
        }
        // In quick-pay mode the bill is rebuilt after every deletion, so totals match the
        // remaining rows.
        if(theGlobalParam.isIsquickway()) {//快速支付
            initBill initBill = new initBill();
            initBill.init(orderid,tableId,this);
        }
        // Always refreshes the order display once the local rows have changed.
        socketShowOrderDetail();
    }

    /*
    退菜
     */
    public void RetreatFood(int num,String orderid,int dishid,String reason,int seq) {// 不用判断状态，直接发送数据
        Log.i("==消费列表修改==", "退菜");
        // 发给远程订单
        if(mqttClientUtil!=null) {
            mqttClientUtil.sendRetreatOrder(tableId+"",num, orderid, dishid, reason,seq);
        }
        // Status 355 marks a retreated dish. The remote message goes out first and needs no status
        // check.
        dbManager.updateOrderDetail_reasonAndStatus(num,355,reason);
        socketShowOrderDetail();
    }

    public void RetreatFoodCombo(int num,String orderid,int dishid,String reason,int seq) {
        Log.i("==消费列表修改==", "退菜");
        if(mqttClientUtil!=null) {
            mqttClientUtil.sendRetreatOrder(tableId+"",num, orderid, dishid, reason,seq);
        }
        // Unlike RetreatFood, this does not refresh the order display.
        dbManager.updateOrderDetail_reasonAndStatus(num,355,reason);
    }

    public void updateOrderDetailStatus(int num,String orderid,int dishid,int status,int seq){
        Log.i("==消费列表修改==", "标记上桌");
        if(mqttClientUtil!=null) {
            mqttClientUtil.sendLabelOrder(tableId+"",num, orderid, dishid, status, seq);
        }
        // Remote first, then the local status, then the display refresh.
        dbManager.updateOrderDetail_status(num,status);

        socketShowOrderDetail();
    }

    public void SetDiscountFragment(int discount){
        // Works only while the right pane holds a ChoosedDishInfoFragment. An empty pane does
        // nothing, and a fragment of another type makes the cast throw.
        ChoosedDishInfoFragment fram = (ChoosedDishInfoFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            fram.SetDishDisscount(discount);
        }

    }

    public void SetDiscountMoneyFragment(BigDecimal discoutPrice){
        Log.i("OrderFragmentActivity","SetDiscountMoneyFragment:"+discoutPrice);
        ChoosedDishInfoFragment fram = (ChoosedDishInfoFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            fram.SetDishDisscountPrice(discoutPrice);
        }
    }

    //还原
    public void ShowDiscountFragment(){
        ChoosedDishInfoFragment fram = (ChoosedDishInfoFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            fram.ShowDishDisscount();
        }
    }

    public void SetExtraFragment(BigDecimal extraprice){
        ChoosedDishInfoFragment fram = (ChoosedDishInfoFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            fram.SetDishExtra(extraprice);
        }
    }


    //重置帳單菜品
    public void SetSplitBillFragment(BigDecimal shouldprice,BigDecimal shouldservice,BigDecimal shouldvat,
                                     int personnum,String shoulddishes){
        // Works only while the right pane holds an AccountFragment. An empty pane does nothing,
        // and a fragment of another type makes the cast throw.
        AccountFragment fram = (AccountFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            Log.i("OrderFragmentActivity",shouldprice+"::"+shouldservice+"::"+shouldvat);
            fram.resetPrice(shouldprice,shouldservice,shouldvat,personnum,shoulddishes);
        }

    }

    //分帳
    public void SetSplitBillFragment(String payment_type,int pay_type,BigDecimal pay_price,int split_way,
                                     List<OrderDetail> lsOrderDetails,BigDecimal changePrice){
        Log.i("OrderFragmentActivity","SetSplitBillFragment:"+
                payment_type+";"+pay_type+";"+pay_price);
        AccountFragment fram = (AccountFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            fram.splitBill(payment_type,pay_type,pay_price,split_way,changePrice);
        }
    }

    //分帳,带各项分账金额和明细列表
    public void SetSplitBillFragment(String payment_type,
                                     int pay_type,
                                     BigDecimal pay_price,
                                     BigDecimal split_dishTotalPrice,
                                     BigDecimal split_serviceTotalPrice,
                                     BigDecimal vatTotalPrice,
                                     BigDecimal tipTotalPrice,
                                     BigDecimal discountTotalPrice,
                                     BigDecimal split_total_price,
                                     List<OrderDetail> lsOrderDetails,
                                     BigDecimal changePrice){
        Log.i("OrderFragmentActivity","SetSplitBillFragment:"+
                payment_type+";"+pay_type+";"+pay_price);
        AccountFragment fram = (AccountFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            fram.splitBill2(payment_type,pay_type,pay_price,split_dishTotalPrice,
                    split_serviceTotalPrice,vatTotalPrice,tipTotalPrice,discountTotalPrice,split_total_price,lsOrderDetails,changePrice);
        }
    }


    //取消分帳
    public void clearSplit(){
        Log.i("OrderFragmentActivity","clearSplit");
        AccountFragment fram = (AccountFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            fram.clearSplit();
        }
        socketShowOrderDetail();
    }

    //set service fee persent
    public void SetServiceDiscount(int servicediscount){
        AccountFragment fram = (AccountFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            Log.i("PHPDB","SetServiceDiscount:"+servicediscount);
            fram.resetServiceDiscount(servicediscount);
        }
    }

    //直接设置折扣
    public void SetDiscountMoney(BigDecimal discountmoney,String bcode){
        // Resets the percentage discount to 100 (shown as "(100%)") before passing the coupon
        // amount to the account fragment.
        discountTv.setText("(100%)");
        Log.i("OrderFragmentActivity", "恢复原来的折扣");
        SetTotalDisscount(100,"","");//直接设置100%折扣
        AccountFragment fram = (AccountFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            fram.directCouponDiscount(discountmoney,bcode);
        }
    }

    public void SetDiscountMoney(BigDecimal discountmoney,String bcode,String coupon_name,int coupon_id){
        Log.i("OrderFragmentActivity", "SetDiscountMoney");

        //加入coupon信息
        String remark = theGlobalParam.getOrderPayRemark(coupon_name,coupon_id);
        // Records the coupon amount on the order's payment row with pay type "cash" and rate 100.
        // The remark is built from the coupon name and id.
        dbManager.updateOrederPay_discount(orderId,"cash",100,discountmoney,discountmoney,coupon_name,remark);

        theGlobalParam.setOrderCoouponType(2, orderId);

        //修改订单明细折扣为100%
        dbManager.updateOrderDetail_discount_byorderid(orderId, 100);
        //显示到界面
        discountTv.setText("(100%)");
        // Shows discountValue as the new total. Nothing in this class assigns it, so the text is
        // whatever the field holds.
        totalPriceTv.setText(discountValue+"");
        socketShowOrderDetail();

        AccountFragment fram = (AccountFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            fram.directCouponDiscount(discountmoney,bcode);
        }
    }

    //set member id
    public void SetMemberId(String memid){
        AccountFragment fram = (AccountFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            fram.SetMemberId(memid);
        }
    }

    //set member point used
    public void SetMemberPoint(int pointmoney,int point){
        AccountFragment fram = (AccountFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            fram.setPoint(pointmoney,point);
        }
    }

    //set tips
    public void setTips(BigDecimal tips){
        // The tip is stored before the account fragment is updated, so the database holds it even
        // when no account fragment is shown.
        dbManager.updateOrderPay_simpletips(orderId,tips);
        setAccountFragmentTip(tips);
    }

    //socket 取消台
    public void CancelTable(JsonObject message){
        // The message must carry orderid, deviceid and remark; Gson's get returns null for a
        // missing key. staff_name is optional and defaults to "".
        String tmporderid = message.get("orderid").getAsString();
        // Only the order currently open here reacts, compared case-insensitively. The work is
        // handed to _orderFragmentHandle as message 2.
        if(tmporderid.equalsIgnoreCase(this.orderId)){
            Message msg = new Message();
            msg.what = 2;
            Bundle bnd = new Bundle();
            bnd.putString("oid",message.get("orderid").getAsString());
            bnd.putInt("tableId",message.get("deviceid").getAsInt());
            bnd.putString("remark",message.get("remark").getAsString());
            if(message.has("staff_name")){
                bnd.putString("staff_name",message.get("staff_name").getAsString());
            }else{
                bnd.putString("staff_name","");
            }

            msg.setData(bnd);
            _orderFragmentHandle.sendMessage(msg);
        }
    }

    public void socketCancelTable(String oid,int tableId,String remark,String staff_name){
        Log.i("PHPDB", "socketCancelTable print."+"tableId is "+tableId+";staff_name:"+staff_name);
        List<Printer> printerList = theGlobalParam.getLsPrinter();
        Printer MainPrinter = theGlobalParam.getMainPrinter();
        // Needs a main printer to be configured, because its id is read unconditionally.
        int mainPrinterId = MainPrinter.getPrinter_id();

        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int mi = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        // Calendar.MONTH is zero-based, so January is 0 before this line.
        m = m+1;
        String strm = (m<=9)?"0"+m:m+"";
        String strd = (d<=9)?"0"+d:d+"";
        String printMsg =
                this.getResources().getString(R.string.bill_table)+ theGlobalParam.getTableNameByTableId(tableId) +"\n";
        if(staff_name!=null && !staff_name.isEmpty()){
            printMsg = printMsg+this.getResources().getString(R.string.bill_staff)+ staff_name +"\n";
        }

        // remark must not be null here; an empty remark just omits the reason line.
        if(!remark.isEmpty()){
            printMsg = printMsg+this.getResources().getString(R.string.cancel_reason)+remark+"\n";
        }

        // The date is zero-padded as MM/DD/YYYY, but the time is not padded. For example, 09:05:03
        // prints as "9:5:3".
        printMsg = printMsg+this.getResources().getString(R.string.bill_time)+ h + ":" + mi + ":" + s +"\n"+
                this.getResources().getString(R.string.bill_date)+ strm + "/" + strd + "/" + y +"\n";
        for (int i=0; i<printerList.size();i++){
            Log.i("PHPDB", "printer id is "+printerList.get(i).getPrinter_id()+"; printer name is "+printerList.get(i).getPrinter_name());
            // The main printer never gets the cancel slip. Each other printer gets one only when
            // the print_cancelorder setting is 1.
            if(printerList.get(i).getPrinter_id() == mainPrinterId){//主打印机不打印
                Log.i("PHPDB","main printer is "+mainPrinterId);
            }else {
                if(theGlobalParam.getUiSet().getPrint_cancelorder() == 1){//打印這個消息
                    theGlobalParam.sendPrintMessage("", printerList.get(i).getPrinter_id(), "cancelBill", printMsg);
                }
            }
        }

        // The activity closes only if the cancelled order is the one it is showing.
        if(oid.equalsIgnoreCase(this.orderId)){
            finish();
        }
    }
}
