/*
 * Waiting dialog for a payment transaction. onCreate registers this object for the server's
 * transaction-end and transaction-error events and sends a ready-transaction request for the
 * table, order and price given to the constructor. The event callbacks only post messages to
 * handler, which acts only while the dialog is showing. A matching end event makes the hosting
 * OrderFragmentActivity produce the bill with the stored bill type and email, then closes the
 * dialog; an error event just closes it.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import net.branedor.ZenneRiaEvent;
import net.branedor.ZenneRiaServer;

public class WaitingDialog extends Dialog{
	Context context;    
    /**
     * 与服务端通讯类
     */
    private ZenneRiaServer _soServer = null;
    private GlobalParam theGlobalParam;
    /**
     * Passed unchanged to AccountFragmentBill when the transaction ends.
     */
    int tmpbillType=0;
    String tmprecieveEmailStr="";
    int tableId;
    String orderId;
    BigDecimal lastprice;
    

	public WaitingDialog(Context context) {
        super(context);
        this.context = context;
    }
	
	public WaitingDialog(Context context,int _tmpbillType,String _tmprecieveEmailStr,int _tableId,String _orderId,BigDecimal _lastprice,int theme) {
        super(context, theme);
        this.context = context;
        tmpbillType=_tmpbillType;
        tmprecieveEmailStr=_tmprecieveEmailStr;
        tableId = _tableId;
        orderId = _orderId;
        lastprice=_lastprice;
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_waiting);
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        _soServer=theGlobalParam.getServer();
        // Without a server nothing is registered or sent, and the dialog stays open until
        // dismissed elsewhere.
        if(_soServer!=null){
        	
        	// The method names passed as strings must match TransactionEnd and TransactionErr
        	// below, so renaming either one needs both changes.
        	_soServer.addEventListener(ZenneRiaEvent.onTransactionEnd, "TransactionEnd", this);
        	_soServer.addEventListener(ZenneRiaEvent.onTransactionErr, "TransactionErr", this);
        	_soServer.sendReadyTransaction(tableId, orderId, lastprice,theGlobalParam.getLocalIP());
        }
    }
    
	
    public void TransactionEnd(final JsonObject message) {
    	 Log.i("WaitingDialog", message.toString());
         String tmporderid= message.get("orderid").getAsString();
		 // Only the end event for this dialog's order counts, with the order ids compared ignoring
		 // case.
		 if(tmporderid.equalsIgnoreCase(orderId)){
			 handler.sendEmptyMessage(0);
		}
            
        
    }
    
    public void TransactionErr(final JsonObject message) {
    	 Log.i("TransactionErr", message.toString());
    	 // Any error event closes the dialog, whatever its order id.
    	 handler.sendEmptyMessage(1);
    }
    
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the dialog.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after dismissal are dropped, so a repeated end event cannot
            // produce the bill again.
            if(!WaitingDialog.this.isShowing()){
                return;
            }
            switch(msg.what){
	            // what 0 is a matching end: the bill comes first, then the dismiss; what 1 is an
	            // error: dismiss only.
	            case 0:
	            	((OrderFragmentActivity)context).AccountFragmentBill(tmpbillType, tmprecieveEmailStr);
		            WaitingDialog.this.dismiss();
	            	
	                break;
	            case 1:
	            	WaitingDialog.this.dismiss();
	            	
	                break;
                }
            	
            super.handleMessage(msg);
        }
    };
	
}
