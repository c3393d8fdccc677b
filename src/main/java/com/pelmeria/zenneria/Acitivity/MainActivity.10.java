package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.ActivityStackControlUtil;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MyBroadcastRecive;
import com.pelmeria.zenneria.util.UtilHelper;
import com.zenneria.model.PrintObject;
import com.zenneria.model.Table;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener, MyBroadcastRecive.OnBDDNetChangeListener {
    private List<Table> lsTableInfoByRoom;
    private Context mContext;
    private ImageView ivWebView;

    private GlobalParam theGlobalParam;

    private List<HashMap<String, Object>> listTakeaway=new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> listSelforder=new ArrayList<HashMap<String, Object>>();
    float x1,y1;
    private View curView;
    private int tableSizePercent;

    private Map<String, Handler> printerHandlerList;
    
    /**
     * Returns nothing. It only makes sure a handler is registered for the IP, creating one when
     * none is found.
     */
    public void getPrinterHandlerByIP(String printer_ip){
	    Log.i("Pos MainActivity", "getPrinterHandlerByIP:"+printer_ip);
	    Handler reth=null;
	    if(printerHandlerList != null){
	    	if(printerHandlerList.size()>0){
	    		for (Map.Entry<String, Handler> entry : printerHandlerList.entrySet()) {  
	    			Handler h = entry.getValue();
	    			String ip = entry.getKey();
	    			if(ip.equals(printer_ip)){
	    				reth = h;
	    				break;
	    			}
	    		}
	    	}
	    }   
	    Log.i("Pos MainActivity", "handler is null:"+ (reth==null?"null":"not null"));
	    if(reth==null){
	    	makePrinterHandlerList(printer_ip);
	    }
    }
    public void makePrinterHandlerList(String printer_ip){
    	Log.i("Pos MainActivity", "makePrinterHandlerList:"+printer_ip);
		Handler printerHandler = new Handler(){
			@Override
			public void handleMessage(Message paramMessage) {
				Log.i("Pos MainActivity", printer_ip+"==>printer report:"+paramMessage.what);
				// Only code 103 clears the printing flag for this printer's PrintObject. Other
				// codes are just logged.
				if(paramMessage.what==103){
					PrintObject po = theGlobalParam.getPrintObjectByIP(printer_ip);
					if(po!=null){
						Log.i("Pos MainActivity", "setIsPrinting");
						po.setIsPrinting(false);
					}
				}
			}};
	    if(printerHandlerList==null){
	    	printerHandlerList= new HashMap<String, Handler>();
	    }
		// Replaces any handler already stored under the same IP.
		printerHandlerList.put(printer_ip, printerHandler);
    }

    @Override
    public void bddnetchang(boolean wifionline,boolean ethernetonline,boolean gsmonline,String wifiip,String earip){
    	Log.d("bddnetchang", "bddnetchang::"+wifiip);
    	String lastIP = theGlobalParam.getLocalIP();
    	// Wifi takes precedence over ethernet when both are online.
    	if(wifionline){
    		theGlobalParam.setOnline(true);
    		theGlobalParam.setLocalIP(wifiip);
    	}else	if(ethernetonline){
    		theGlobalParam.setOnline(true);
    		theGlobalParam.setLocalIP(earip);
    	}else{
    		theGlobalParam.setOnline(false);
    		theGlobalParam.setLocalIP("NAN");
    		Toast.makeText(getApplicationContext(), "Wifi closed", Toast.LENGTH_SHORT).show();
    	}
    	String newIP = theGlobalParam.getLocalIP();
    	Log.i("Pos MainActivity", "Old IP:"+lastIP+";newIP:"+newIP);
    	// MQTT restarts only when a previous IP exists and the new one is a real, changed address.
    	// Going offline ("NAN") never restarts it, but coming back from "NAN" does.
    	if(lastIP!=null && newIP!=null && !newIP.isEmpty() && !newIP.equals("NAN") && !lastIP.equals(newIP)){
    		startMqttServerService("netchange");
    	}

		if(theGlobalParam.isOnline()){
			ivWebView.setBackgroundResource(R.drawable.online);
		}else{
			ivWebView.setBackgroundResource(R.drawable.offline);
		}
    }
    
    private class myOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The start point is stored only on ACTION_DOWN. Every later event of the same
					// gesture is measured against it.
					x1 = event.getRawX();
					y1 = event.getRawY();
				}


				Log.i("============", "OnTouch"+v.getId()+";;;"+Math.abs(v.getLeft()-x1)+";;;"+Math.abs(v.getTop()-y1));
				Log.i("Pos MainActivity", ""+(Math.abs(v.getLeft()-x1)<(tableSizePercent-30)*110/70+370));
				Log.i("Pos MainActivity", ""+(Math.abs(v.getTop()-y1)<(tableSizePercent-30)*50/70+200));
				// Only handle the touch when it is close enough to the table view, scaled by the table size
				if(Math.abs(v.getLeft()-x1)<(tableSizePercent-30)*110/70+370 && Math.abs(v.getTop()-y1)<(tableSizePercent-30)*50/70+200){
					curView = v;
					// The view id is used as the index into lsTableInfoByRoom, so each table
					// view's id must equal its position in that list.
					Table table = lsTableInfoByRoom.get(curView.getId());
					if(table.getM_tablestatus()==0){//空闲状态
						table.setM_tablestatus(1);//设置为等待点菜
						choosedTable(table.getM_tableid());
					}else if(table.getM_tablestatus()==1){//等待等菜状态,可以取消
						table.setM_tablestatus(0);
						cancleTable(table.getM_tableid());
					}else{
						// Any status other than 0 or 1 opens the menu for the table group and
						// leaves the status unchanged.
						StartToSetMenu(table.getM_tablegroup());
					}
					((MytableView)curView).SetStatus(table.getM_tablestatus());
				}
			// Returning false leaves the event unconsumed, so other handlers on the view still
			// receive it.
			return false;
		}
    }
    public class myTakeawayOnClickListener implements  AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i("Pos MainActivity", "onClick:onItemClick,myTakeawayOnClickListener");
			if(UtilHelper.isFastDoubleClick()){
				Log.i("Pos MainActivity", "isFastDoubleClick");
				Toast.makeText(mContext, R.string.fast_double_click, Toast.LENGTH_SHORT).show();
				return;
			}
    		HashMap<String, Object> takeaway = listTakeaway.get(position);
    		String taketid = (String) takeaway.get("tableid").toString();
    		String orderid = (String) takeaway.get("orderid").toString();
    		String takeorder = (String) takeaway.get("takeorder").toString();
            Intent intent = new Intent(MainActivity.this, OrderFragmentActivity.class);
            intent.putExtra("TABLEID", Integer.parseInt(taketid));
            intent.putExtra("ORDERID", orderid);
            intent.putExtra("COSTTYPE", "takeaway");
            // A tableid of "-5" is passed as TABLEID -5 and named "TA5".
            taketid = taketid.replace("-", "");
            Log.i("PHPDB", "table name2:"+"TA"+taketid);
            intent.putExtra("NAME", "TA"+taketid);
            intent.putExtra("TAKEORDER", takeorder);
            startActivity(intent);
		}
    }
    public class mySelfOrderOnClickListener implements  AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(UtilHelper.isFastDoubleClick()){
				return;
			}
			HashMap<String, Object> op = listSelforder.get(position);
	        // Opens the self order only when no other activity is on top of this one.
	        if(ActivityStackControlUtil.getActivitySize()>1) return;
        	gotoAutoOrder(op.get("orderid").toString());
		}
    	
    }
}
