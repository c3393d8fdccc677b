/*
 * Shows an order code for a table or an order and lets the user either print it or discard it.
 * Confirm sends a print request through GlobalParam to the main printer, using the table name and
 * code given to the constructor. Cancel clears the stored code in the database and then broadcasts
 * an intent so that a receiver can reload the order-code state. Any click closes the dialog.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;

public class PrintOrderCodeDialog extends Dialog implements android.view.View.OnClickListener
{


    private ImageButton confirmBtn, cancleBtn;
    private TextView order_code_tv;
    //--------------------------------------------------------------
    private GlobalParam theGlobalParam;
    private DBManager dbManager;
    private Context context;
    /**
     * Values handed to the print request on confirm. The displayed text view is filled separately
     * through updateOrderCode.
     */
    private String   tablename, order_code;
    /**
     * Chooses what cancel clears: 1 resets the table's code, 2 resets the order-pay record's code.
     * Any other value only sends the broadcast.
     */
    private int orderCodeType;
    /**
     * orderId and tableId are set only by the seven-argument constructor. With the other
     * constructors they keep their defaults of null and 0.
     */
    private String orderId;
    private int tableId;
    private String TAG = "PrintOrderCodeDialog";

    public PrintOrderCodeDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    public PrintOrderCodeDialog(String tablename , String order_code, int orderCodeType, Context context, int theme)
    {
        super(context, theme);
        this.context = context;
        this.tablename = tablename;
        this.order_code = order_code;
        this.orderCodeType = orderCodeType;
    }

    public PrintOrderCodeDialog(String tablename, String order_code, int orderCodeType, String orderId, int tableId, Context context, int theme)
    {
        super(context, theme);
        this.context = context;
        this.tablename = tablename;
        this.order_code = order_code;
        this.orderCodeType = orderCodeType;
        this.tableId = tableId;
        this.orderId = orderId;
    }

    /**
     * order_code_tv is assigned in onCreate, so calling this before the dialog is created throws a
     * NullPointerException. It changes only the displayed text, not the order_code that confirm
     * prints.
     */
    public void updateOrderCode(String order_code){
        Log.i(TAG, "updateOrderCode:"+order_code);
        this.order_code_tv.setText(order_code);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_printordercode);
        confirmBtn = (ImageButton) findViewById(R.id.makesure_btn);
        cancleBtn = (ImageButton) findViewById(R.id.cancle_btn);
        order_code_tv = (TextView) findViewById(R.id.order_code);

        theGlobalParam = (GlobalParam) (context.getApplicationContext());
        dbManager = DBManager.getInstance(context.getApplicationContext());

        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.makesure_btn:
                Log.i(TAG, "onClick:makesure_btn");
                Log.i(TAG, "print order code");
                // Prints the constructor's order_code on the printer id that GlobalParam reports
                // as the main one.
                theGlobalParam.sendOrderCodePrintMessage(theGlobalParam.getMainPrintid(), tablename, order_code);
                break;
            case R.id.cancle_btn:
                Log.i(TAG, "onClick:cancle_btn");
                /*************************************************
                 *
                 * 取消打印OrderCode
                 *
                 *************************************************/
                if (orderCodeType == 1) {
                    //table訂單取消 , 重置桌次的code
                    dbManager.updateMyTableCode(tableId, "");
                } else  if (orderCodeType == 2) {
                    dbManager.updateOrderPay_ordercode(orderId, "");
                }
                Log.i("PHPDB", "发送广播更新code的狀態");
                // The action string identifies the receiver, and the "method" extra tells it to
                // reload order-code data after the reset.
                Intent myIntent = new Intent();
                myIntent.setAction("com.pelmeria.nanohttpd.orderFragment");  //广播的唯一标识
                myIntent.putExtra("method" , "getOrderCodeData");
                myIntent.putExtra("content" , "更新OrderCode的狀態");
                context.sendBroadcast(myIntent);//发送广播信息
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }

        // Sits outside the switch, so the dialog closes after confirm, cancel and any other click
        // alike.
        this.dismiss();//点击完成后弹框消失
    }
}
