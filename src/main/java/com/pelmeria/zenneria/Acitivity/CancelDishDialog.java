/*
 * Confirms voiding one order line. On confirm it reads the reason memo and loads the order line by
 * its num and the order's payment record. It then works out a table label, sends a cancellation
 * ticket to the kitchen printer, records the staff member on the line, and asks the hosting
 * OrderFragmentActivity to retreat the food. A combo header line (dish id -1) prints and retreats
 * every member of its combo group. An ordinary line that belongs to a combo first turns that combo
 * into plain lines. The context is cast to OrderFragmentActivity, and its application to
 * GlobalParam, without checks, so both must be of those types.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;

import java.math.BigDecimal;
import java.util.List;

public class CancelDishDialog extends Dialog implements View.OnClickListener{
    private String TAG = "CancelDishDialog";

    Context context;

    private ImageButton confirmBtn,cancleBtn;
    private EditText etMemo;
    private DBManager dbManager;
    private String staff_name;
    private String orderId;
    private int dishId;
    /**
     * Key of the order line to void; it is used for the lookup, the staff update and the retreat
     * calls.
     */
    private int num;
    private int seq;
    private GlobalParam globalParam;
    private DBView dbView;

    public CancelDishDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Used when the dialog should void a specific line; the one-argument constructor leaves
     * orderId, num, seq and staff_name unset.
     */
    public CancelDishDialog(Context context, String staff_name, int num,int seq, String orderId,int dishId, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.staff_name = staff_name;
        this.num = num;
        this.seq = seq;
        this.dishId = dishId;
        this.orderId = orderId;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_canceldish);

        // The managers are fetched here, not in the constructor, so onClick works only after
        // onCreate has run.
        dbManager = DBManager.getInstance(context);
        dbView = DBView.getInstance(context);
        globalParam = (GlobalParam) context.getApplicationContext();

        confirmBtn = (ImageButton) findViewById(R.id.makesure_canclebill_btn);
        cancleBtn = (ImageButton) findViewById(R.id.cancle_canclebill_btn);
        etMemo = (EditText)findViewById(R.id.et_memo);

        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.makesure_canclebill_btn:
                Log.i(TAG, "onClick:makesure_canclebdish_btn");
                String reason = etMemo.getText().toString();
                Log.i(TAG, "cancelDish reason:" + reason);

                OrderDetail orderdetail = dbView.querySingleOrderDetailByNum(this.num);
                OrderPay orderPay = dbView.querySingleOrderPay(this.orderId);
                // If either record is missing, the break skips all printing and database writes,
                // but the dialog is still dismissed after the switch.
                if(orderdetail == null || orderPay == null){
                    break;
                }

                int pid = orderdetail.getDish_printid();
                String tablename = orderPay.getTable_name();

                // If the order has no stored table name, a label is built from its table id.
                if(tablename==null || tablename.isEmpty()) {
                    int order_tableId = orderPay.getTable_id();
                    // Ids below -9999 mark takeaway orders: for example -10023 becomes "-10023",
                    // and removing the minus sign gives "TA10023".
                    if(order_tableId<-9999){
                        Log.i(TAG, "is takeaway");
                        tablename = "" + order_tableId;
                        tablename = "TA" + tablename.replace("-","");
                    }else {
                        tablename = dbView.getTableNameById(orderPay.getTable_id());
                    }
                }
                // getTableNameById may give null, so the label falls back to an empty string for
                // the ticket.
                if(tablename==null){
                    tablename="";
                }
                Log.i(TAG,"tablename:"+tablename);

                // A dish id of -1 marks the combo header line; its members share its md5 sign and
                // are voided one by one.
                if(orderdetail.getDish_id()==-1){
                    List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(this.orderId, orderdetail.getMd5_sign());
                    if(comboOrderList!=null) {
                        Log.i(TAG, "comboOrderList size:"+comboOrderList.size());
                        // For each member, a ticket goes to that member's printer, the staff name
                        // is recorded against the dialog's num, and RetreatFoodCombo is called
                        // with the dialog's num, orderId, dishId and seq. After the loop the order
                        // display is refreshed once.
                        for(OrderDetail od : comboOrderList){
                            // pid is replaced for each member, so each item prints at its own
                            // kitchen printer rather than at the header's.
                            pid = od.getDish_printid();

                            // A new array per member means every combo item becomes its own
                            // single-entry ticket.
                            JsonArray ja = new JsonArray();
                            JsonObject tmpobj = new JsonObject();
                            tmpobj.addProperty("addtions", "");
                            String memo = "(" + context.getString(R.string.canclebillStr) + ")";
                            tmpobj.addProperty("memo", memo);
                            String chase = "";
                            if (reason != null) {
                                chase = reason;
                            }
                            tmpobj.addProperty("chase", chase);
                            tmpobj.addProperty("number", od.getNumber());
                            Dish dish = dbView.getDishById(globalParam.getCurlanguage(),od.getDish_id());
                            // The title is the print name if set, else the catalogue name in the
                            // current language, else the name saved on the order line; it stays
                            // empty if all are blank.
                            String print_title  = "";
                            if(dish.getPrint_name() != null && !dish.getPrint_name().isEmpty()){
                                print_title =  dish.getPrint_name();
                            }else if(dish.getDish_name()!=null && !dish.getDish_name().isEmpty()){
                                print_title =  dish.getDish_name();
                            }else if(od.getDish_name()!=null && !od.getDish_name().isEmpty()){
                                print_title =  od.getDish_name();
                            }
                            Log.i(TAG,"print_title:"+print_title+";"+od.getDish_name());
                            tmpobj.addProperty("title", print_title);
                            tmpobj.addProperty("price", "" + od.getPrice());
                            Log.i(TAG, "tmpobj:" + tmpobj.toString());
                            ja.add(tmpobj);
                            //是否也打印菜名
                            if(globalParam.getUiSet().getPrint_dishname() == 1){
                                Log.i(TAG, "print dish name");
                                tmpobj.addProperty("dish_name", dish.getDish_name());
                            }

                            //发送给指定的厨房打印(普通订单)
                            globalParam.sendPrintKitchenMessage("", pid, "order", "", false, tablename, staff_name, 1, ja,0,"");
                            //记录下退菜员工信息
                            dbManager.updateOrderDetail_staff(num,staff_name);

                            //退菜
                            ((OrderFragmentActivity) context).RetreatFoodCombo(num, orderId, dishId, reason, seq);
                        }
                        //刷新菜单
                        ((OrderFragmentActivity) context).socketShowOrderDetail();
                    }
                }else {
                    //追加菜品是否是套餐
                    if (orderdetail.getIs_combo() == 1) {
                        //是套餐追加菜品
                        String parent_md5 = orderdetail.getParent_md5();
                        // parent_md5 links this line to its combo group; with no link there is no
                        // group to break up.
                        if (parent_md5 != null && !parent_md5.isEmpty()) {
                            //查找这组套餐内的菜品,删除套餐记录,其余菜品改为普通订单并重新计算金额
                            List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderId, parent_md5);
                            if (comboOrderList != null) {
                                for (OrderDetail comboOrderDetail: comboOrderList) {
                                    // In the group, the header row is deleted and every other row
                                    // is rewritten as an ordinary order line.
                                    if(comboOrderDetail.getDish_id() == -1){
                                        Log.i(TAG,"is Combo Order,delete it.");
                                        //退第一次加进去的套餐
                                        dbManager.deleteOrderDetail(comboOrderDetail.getNum());
                                    }else {
                                        // 其它普通菜,更新成普通订单
                                        Log.i(TAG,"設置為普通訂單");
                                        Dish d2 = dbView.getDishById(globalParam.getCurlanguage(), comboOrderDetail.getDish_id());
                                        if (d2 != null) {
                                            // The catalogue price of the dish becomes the line's
                                            // unit price once it is no longer part of the combo.
                                            BigDecimal dishPrice = d2.getDish_price();
                                            //这道菜的价格含各种加料和规格
                                            BigDecimal totalprice = comboOrderDetail.getDish_price().add(comboOrderDetail.getDish_addition_price()).add(comboOrderDetail.getExtra_price()).multiply(new BigDecimal(comboOrderDetail.getNumber()));
                                            // Passing 0 as the combo flag marks the row as a
                                            // normal order line with the recomputed prices.
                                            dbManager.updateOrderDetail_combo(orderId,comboOrderDetail.getNum(),0,dishPrice,totalprice,"");
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The ticket for a non-header line is built the same way as in the combo
                    // branch, printed at the pid read from this line earlier.
                    JsonArray ja = new JsonArray();
                    JsonObject tmpobj = new JsonObject();
                    tmpobj.addProperty("addtions", "");
                    String memo = "("+context.getString(R.string.canclebillStr)+")";
                    tmpobj.addProperty("memo", memo);
                    String chase = "";
                    if(reason != null) {
                        chase = reason;
                    }
                    tmpobj.addProperty("chase",chase);
                    tmpobj.addProperty("number", orderdetail.getNumber());
                    Dish dish = dbView.getDishById(globalParam.getCurlanguage(),orderdetail.getDish_id());
                    String print_title  = "";
                    if(dish.getPrint_name() != null && !dish.getPrint_name().isEmpty()){
                        print_title =  dish.getPrint_name();
                    }else if(dish.getDish_name()!=null && !dish.getDish_name().isEmpty()){
                        print_title =  dish.getDish_name();
                    }else if(orderdetail.getDish_name()!=null && !orderdetail.getDish_name().isEmpty()){
                        print_title =  orderdetail.getDish_name();
                    }
                    Log.i(TAG,"print_title:"+print_title+";"+orderdetail.getDish_name());
                    tmpobj.addProperty("title", print_title);
                    tmpobj.addProperty("price", ""+orderdetail.getPrice());
                    Log.i(TAG,"tmpobj:"+tmpobj.toString());
                    ja.add(tmpobj);
                    //是否也打印菜名
                    if(globalParam.getUiSet().getPrint_dishname() == 1){
                        Log.i(TAG,"print dish name");
                        // As in the combo branch, the field reaches the printed ticket because the
                        // array holds this same object.
                        tmpobj.addProperty("dish_name", dish.getDish_name());
                    }
                    //发送给指定的厨房打印(普通订单)
                    globalParam.sendPrintKitchenMessage("", pid, "order", "", false, tablename, staff_name, 1, ja,0,"");

                    //记录下退菜员工信息
                    dbManager.updateOrderDetail_staff(num,staff_name);
                    //退菜
                    ((OrderFragmentActivity) context).RetreatFood(num, orderId, dishId, reason,seq);
                }
                // By this point the ticket is sent, the staff recorded against num, and
                // RetreatFood has been called on the activity.
                break;
            case R.id.cancle_canclebill_btn:
                Log.i(TAG, "onClick:cancle_cancledish_btn");
                this.dismiss();
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }

        // Every path, the early break included, ends here and closes the dialog; the cancel button
        // therefore reaches dismiss twice.
        this.dismiss();
    }
    /**
     * 隐藏软键盘
     */
    @Override
    public void dismiss() {
        //隐藏键盘
        Log.i("PHPDB", "CLOSE THE KEYWBORD.");
        // Hiding the keyboard needs the focused view's window token; with no focused view there is
        // nothing to hide.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.dismiss();
    }
}
