package com.pelmeria.zenneria.Acitivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.nano.HttpdBroadcastRecive;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.usb.USBPort;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.PrintObject;
import com.zenneria.model.Printer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.branedor.OrderFragmentHandle;
import net.branedor.ZenneRiaServer;

// This file shows one part of the OrderFragmentActivity class. This part covers the
// order screen's lifecycle, USB printer discovery, socket-driven order refreshes,
// view wiring and the dialogs opened from the order screen.
// Members declared in other parts and used here:
//   private final BroadcastReceiver mUsbReceiver
//   BroadcastReceiver receiver
//   View.OnKeyListener onKeyListenerItemCode
//   private void bindListener()
//   public void renovateCostListView(List<OrderDetail> listD)
//   public void deleteCostDish(int num, String orderid, int dishid, int seq)
//   public class myOnItemLongClick implements AdapterView.OnItemLongClickListener
public class OrderFragmentActivity extends FragmentActivity implements View.OnClickListener,
        ChoosedDishInfoFragment.OnItemButtonClickListener {
	
	private Context context;	
	private MqttClientUtil mqttClientUtil;
	ZenneRiaServer _soServer = null;
	OrderFragmentHandle _orderFragmentHandle = null;
	private UsbDevice mUSBDevice;
	private HttpdBroadcastRecive hBroadcastRecive;
	private String costType = "";
	
	/**
	 * Called for every order message. Only the order shown on this screen is refreshed, and the id
	 * match ignores case. The message must carry string "orderid" and "method" fields, because
	 * both are read before anything else.
	 */
	public void clientOrder(JsonObject a_message) {
		Log.i("OrderFragmentActivity", "========OrderFragmentActivity clientOrder==========="+a_message.toString());
        
        
        // Without a handler nothing can be refreshed, so the message is dropped before any field
        // is read.
        if(this._orderFragmentHandle==null) {
        	return;
        }
        
		String tmporderid = a_message.get("orderid").getAsString();
		String method = a_message.get("method").getAsString();
		Log.i("OrderFragmentActivity", "method:" + method);
		   
        if(tmporderid.equalsIgnoreCase(this.orderId)) {
        	// Message 0 carries no data and only tells the handler to redraw. The order's details
        	// are re-read from the database, not from this message.
        	this._orderFragmentHandle.sendEmptyMessage(0);
        }
	}
	
	/**
	 * A new_number of 0 means the dish was removed. For example, "Rice" going from 2 to 0 logs
	 * "Rice deleted " instead of "Rice From 2 to 0". Only status -1 leads to printing, and the
	 * list is reloaded whatever the status is.
	 */
	public void socketShowOrderDetailForChange(int status, int new_number, int old_number, int printserver_id, String dish_name, String room, String table) {
		Log.i("PHPDB", "IM HERE 10");
		Log.i("PHPDB", "dishname:"+dish_name+" From "+old_number+" to "+new_number);
		String printstr = dish_name+" From "+old_number+" to "+new_number;
		if(new_number==0) {
			printstr = dish_name+" deleted ";
		}
		Log.i("PHPDB", "printstr:"+printstr);
		
        
		int trytimes = 0;
        // Tries at most 3 times to get the server from the global params. It stops early once one
        // is returned and may still end as null.
        if(status==-1) {
        	if(_soServer==null) {
        		while(trytimes<3) {
        			Log.i("PHPDB", "code:024,try times:"+trytimes);
        			if(this._soServer!=null) {
        				break;
        			}
        			trytimes = trytimes+1;
	                Log.i("PHPDB", "重新啟動socket server:024");
	                this._soServer = theGlobalParam.getServer();
        		}
        	}
    		// If no printer matches printserver_id, nothing is printed, but the list is still
    		// refreshed below.
    		Printer p = theGlobalParam.GetPirnterById(printserver_id);
            if(p!=null) {
            	p.getPrinter_ip();
    	        String ptype = p.getPrinter_type();
    	        if(ptype.equals("Raster")) {
        	        ptype = "Raster";
    	        }
    	        if(ptype.equals("Line")) {
    	        }
    	        // A delete ticket is printed only for a full removal. Its "number" is the quantity
    	        // before the change, with price 0 and a localized delete marker in "chase".
    	        if(new_number==0) {
                    Log.i("PHPDB","print delete order 2.");
                    JsonArray jarr = new JsonArray();
                    JsonObject tmpobj = new JsonObject();
                    tmpobj.addProperty("number", old_number);
                    tmpobj.addProperty("title", dish_name);
                    tmpobj.addProperty("price", 0);
                    String addtions = "";
                    tmpobj.addProperty("addtions", addtions);
                    tmpobj.addProperty("memo", "");
                    String chasetip = "("+getResources().getString(R.string.delete_order)+")";
                    tmpobj.addProperty("chase", chasetip);
                    jarr.add(tmpobj);

                    theGlobalParam.sendPrintDeleteOrderMessage(printserver_id, "order", theGlobalParam.getMycompany().getName(), false, table, "", 0, jarr);
                }
             }  
        }
        
        // Runs on every path so the list always matches the database after a change.
        socketShowOrderDetail();
	}
	
	
	
	public void reloadAccountFragmentData() {
		Log.i("OrderFragmentActivity", "reloadAccountFragmentData");
		// Returns null when nothing is attached to the right pane. In that case nothing is
		// reloaded.
		AccountFragment fram = (AccountFragment)getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
		if(fram!=null) {
			fram.renovateData();
		}
	}
	
	public void socketShowOrderDetail() {
		Log.i("OrderFragmentActivity", "socketShowOrderDetail");
		// Replaces the cached list with a fresh query for this order before redrawing.
		this.lsOrderDetails = this.dbView.querySelfOrderDetailCombo(this.orderId);
		this.renovateCostListView(lsOrderDetails);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        Log.i("OrderFragmentActivity", "onActivityResult,resultCode:"+resultCode+";cancel code:0");
        if(data!=null&&data.getExtras()!=null) {
        
	        if(data.getExtras().containsKey("actionType")&&
	    		data.getExtras().getString("actionType")!=null&&data.getExtras().getString("actionType").equals("deleteCostDish")) {
	       	int num = data.getExtras().getInt("num");
	       	int dishid = data.getExtras().getInt("dishid");
	       	int seq = data.getExtras().getInt("seq");
	       	String orderid = data.getExtras().getString("orderid");
	       	
	       	Log.i("OrderFragmentActivity", "取消订单2,num:"+num+";orderid:"+orderid+";dishid:"+dishid+";seq:"+seq);
	       	this.deleteCostDish(num, orderid, dishid, seq);
	        }
        }
	}
	
	 private IntentFilter intentFilter = null;
	 private boolean bFirst ;
	 
     @Override
	 protected void onResume() {
		super.onResume();
		//注册广播
		registerReceiver(receiver, intentFilter);
		
		// onPause unregisters this exact instance, so a new one is built on each resume.
		this.hBroadcastRecive = new HttpdBroadcastRecive(this);
		hBroadcastRecive.initBroadcastRecive(this);
		
		Log.i("OrderFragmentActivity", "ofdc onResume:"+bFirst);
		
		// This action must match the Intent in the PendingIntent built by doDiscovery. Otherwise
		// the USB permission reply never reaches mUsbReceiver.
		IntentFilter filter = new IntentFilter("com.android.usb.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(mUsbReceiver, filter);
		
		// When bFirst is set, this resume only clears it. Every later resume rebinds listeners and
		// reloads the order list.
		if(bFirst) {			
			bFirst = false;
		} else {
		    Log.i("PHPDB", "啟動偵聽器：3");
		    bindListener();
		    socketShowOrderDetail();
		}			
	 }
	 
	 
	 /**
	     * Looks for a USB printer and, once permission is granted, sets up its print objects.
	     */
	 public void doDiscovery(UsbManager usbManager) {
	        Log.i("OrderFragmentActivity", "doDiscovery USBDevice");
	        int os_level = theGlobalParam.getAndroidAPILevel();
	        Log.i("OrderFragmentActivity","os_level:"+os_level);	        
	        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
	        for(UsbDevice device : devices.values()) {
	        	Log.i("OrderFragmentActivity", "found usb device:"+device.getDeviceName()+";vid: " + device.getVendorId() + "  pid: " + device.getProductId());
	            if (USBPort.isUsbPrinter(device)) {
                	mUSBDevice = device;
                	UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                	Log.i("OrderFragmentActivity","mUsbManager:"+(mUsbManager==null?"null":"not null"));
                	if(mUsbManager!=null) {
                		
                		if(mUsbManager.hasPermission(device)) {
                		    Log.i("OrderFragmentActivity", "got sprt printer device.");	 
                		
        					theGlobalParam.setSprtUsbPrinter(device);
        					
        					List<String> lsPrinterIP = this.theGlobalParam.getLsPrinterIP();
        					if(lsPrinterIP!=null&&lsPrinterIP.size()>0) 
        					{
        	            		for(String printer_ip : lsPrinterIP) {
        	            			// One PrintObject is made per configured IP that
        	            			// checkUserPrinterByIP accepts. Each is stored under that IP,
        	            			// replacing any earlier one.
        	            			if(this.theGlobalParam.checkUserPrinterByIP(printer_ip)) {
        	            				Log.i("OrderFragmentActivity", "usb printer:"+printer_ip);	
        	            				
        	            				BasePrinterPort printerPort = null;
        	            				boolean isUsbPrinter = false;           					
        	            				Handler printerHandler = null;            				
        	            				try {		
        	            					@SuppressWarnings("unchecked")
        									Map<String, Handler> printerHandlerList = this.theGlobalParam.getPrinterHandlerList();
        	            					if(printerHandlerList!=null&&printerHandlerList.size()>0) {
        	            						// The handler is found by an exact IP key match. If
        	            						// there is none, printerHandler stays null.
        	            						Iterator iter = printerHandlerList.entrySet().iterator();
        	            						
        	            						while (iter.hasNext()) {
        	            						    Map.Entry entry = (Map.Entry) iter.next();
        	            						    Handler val = (Handler)entry.getValue();
        	            						    String key = (String)entry.getKey();
        	            						    
        	            						    if(key.equals(printer_ip)) {
        	            						    	printerHandler = (Handler)val;
        	            						    	break;
        	            						    }
        	            						    
        	            						}
        	            					}
        	            					
        	            		            Log.i("OrderFragmentActivity", "printerHandler:"+printerHandler);
        	            					UsbDevice usbPrinter = this.theGlobalParam.getSprtUsbPrinter();
        	    	        	        	// The port stays null unless both a stored USB printer
        	    	        	        	// and a handler exist. The PrintObject is still saved
        	    	        	        	// with a null port in that case.
        	    	        	        	if(usbPrinter!=null&&printerHandler!=null) {
        	    	        	        		printerPort = new USBPort(this,usbPrinter,printerHandler);
        	    	        	        	}
        	    	                       	PrintObject printObject = new PrintObject();	 
        	    	                       	printObject.setIsOnline(true);
        	    	                       	printObject.setPrinter_ip(printer_ip);
        	    	                       	printObject.setIsUsbPrinter(isUsbPrinter);
        	    	                       	printObject.setPrinterPort(printerPort);
        	    	                       	printObject.setIsShowErrorMessage(false);
        	    	                       	// Error and offline counters start at zero so the new
        	    	                       	// printer begins with no warnings.
        	    	                       	printObject.setErrorTimes(0);
        	    	                       	printObject.setIsShowOfflineMessage(false);
        	    	                       	printObject.setOfflineTimes(0);
        	    	                        
        	            	                theGlobalParam.setPrintObject(printer_ip, printObject);
        	            	                Log.i("OrderFragmentActivity", printer_ip+"==> usb printer Object inited.");	
        	            				}catch(Exception e) {
        	            					e.printStackTrace();
        	            	            }
        	            			}
        	            		}
        					}
                	     } else {
                	    	 Log.i("OrderFragmentActivity","请求获取授权");
     	                 	 // Request code 0 and an action matching the filter in onResume. The
     	                 	 // reply arrives as a broadcast, not as a return value.
     	                 	 PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,new Intent("com.android.usb.USB_PERMISSION"),0);
     	                     mUsbManager.requestPermission(device, pendingIntent);
                	     }
                	}               	
                	break;
                }
	        }
	 }
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// All three receivers from onResume are unregistered, so onPause must only follow a
		// matching onResume.
		unregisterReceiver(receiver);
		unregisterReceiver(hBroadcastRecive);
		unregisterReceiver(mUsbReceiver);
	}


	private String roomname;
	private String orderId;
	private int groupNo;
	private ListView costListView;
	private TextView totalPriceTv;
	private TextView discountTv;
	private TextView tableNoTv;
	private TextView tableCode;
	private TextView tableOrdercode;
	private TextView txtStaffName;
	private RelativeLayout printlayout;
	private RelativeLayout printlayout2;
	private RelativeLayout printlayout3;
	private ImageButton printroleBtn;
	private ImageButton printinfoBtn;
	private ImageButton chaseOrderBtn;
	private ImageButton searchBtn;
	private ImageButton cancleroleBtn;
	private ImageButton checkoutBtn;
	private ImageButton ordercode_btn;
	CancleBillDialog cancleBillDialog;
	
	private ImageButton historyBtn;
	private ImageButton addItemBtn;
	private ImageButton changeTableBtn;
    private ImageButton backBtn;
    private ImageButton orderRecordBtn;
    private EditText etSearch;
    private View fragmentView;
	private List<OrderDetail> lsOrderDetails;
	private OrderDetail mOrderDetail;		 
	private DBView dbView;
	private GlobalParam theGlobalParam;
	
	private int tableId;
	private String tableName;
	private boolean isSplitShow;
	/**
	 * Every view looked up here must exist in the layout, because listeners are set on them
	 * straight away. Click handling goes through this activity's onClick.
	 */
	private void innit() {
		costListView = (ListView)findViewById(R.id.f_order_activity_costListView);
		totalPriceTv = (TextView)findViewById(R.id.total_priceTv1);
		discountTv = (TextView)findViewById(R.id.discountTv1);
		tableNoTv = (TextView)findViewById(R.id.o_tableNoTv);
		tableCode = (TextView)findViewById(R.id.o_tableCode);
		tableOrdercode = (TextView)findViewById(R.id.o_tableOrdercode);
		tableCode.setClickable(true);
		tableOrdercode.setClickable(true);
		printlayout = (RelativeLayout)findViewById(R.id.printlayout);
		printlayout2 = (RelativeLayout)findViewById(R.id.printlayout2);
		printlayout3 = (RelativeLayout)findViewById(R.id.printlayout3);
		txtStaffName = (TextView)findViewById(R.id.o_staff);
		fragmentView = findViewById(R.id.order_right_layout);
		
		printroleBtn  = (ImageButton)findViewById(R.id.f_printorderbtn);
		orderRecordBtn = (ImageButton)findViewById(R.id.f_order_record_btn);
		printinfoBtn =(ImageButton)findViewById(R.id.o_printinfobtn);		
		chaseOrderBtn =(ImageButton)findViewById(R.id.o_chase_order);
    	ordercode_btn = (ImageButton)findViewById(R.id.ordercode_btn);
	    historyBtn = (ImageButton)findViewById(R.id.o_historybtn);
		cancleroleBtn = (ImageButton)findViewById(R.id.f_cancleorderbtn);
		checkoutBtn =(ImageButton)findViewById(R.id.f_checkoutbtn);		
		addItemBtn = (ImageButton)findViewById(R.id.o_additembtn);
		changeTableBtn = (ImageButton)findViewById(R.id.o_changetablebtn);
		backBtn = (ImageButton)findViewById(R.id.order_backbtn);
		searchBtn = (ImageButton)findViewById(R.id.o_searchbtn);
		
		etSearch = (EditText)findViewById(R.id.etsearch);
		etSearch.setOnKeyListener(onKeyListenerItemCode);
		
		
		printroleBtn.setOnClickListener(this);
		orderRecordBtn.setOnClickListener(this);
		printinfoBtn.setOnClickListener(this);
    	chaseOrderBtn.setOnClickListener(this);
    	ordercode_btn.setOnClickListener(this);
	    cancleroleBtn.setOnClickListener(this);
		checkoutBtn.setOnClickListener(this);
		addItemBtn.setOnClickListener(this);
		changeTableBtn.setOnClickListener(this);
		costListView.setOnItemLongClickListener(new myOnItemLongClick());
		backBtn.setOnClickListener(this);
		tableCode.setOnClickListener(this);
		tableOrdercode.setOnClickListener(this);
		historyBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
	}

    public void showRetreatFoodDialog() {
        // Does nothing until an order detail is selected. setNull clears the selection.
        if(this.mOrderDetail==null) {
        	return;
        }
	    RetreatFoodDialog retreatFoodDialog = new RetreatFoodDialog(this,
		        R.style.MyDialog, this.mOrderDetail);
		retreatFoodDialog.show();

	}
    
    public void printInformation(String str, Printer printer) {
    	Log.i("OrderFragmentActivity", "printInformation::"+printer.getPrinter_ip()+":::"+printer.getPrinter_type());
	    String ptype = printer.getPrinter_type();
	    
	    if(ptype.equals("Raster")) {
	        ptype = "Raster";
	    }
	    if(ptype.equals("Line")) {
	    } 
	    
        Log.i("PHPDB", "print_mode:"+printer.getMode());
        // The payload joins room name, table name and text with "|". For example, room "A", table
        // "5" and text "X" give "A|5|X". The field order matters.
        theGlobalParam.sendPrintMessage("POS", printer.getPrinter_id(), "code", this.roomname+"|"+this.tableName+"|"+str);
        
    }
    
    public void setSplitShow(boolean b) {
    	this.isSplitShow = b;
    }
    
    public void setNull() {
    	this.mOrderDetail = null;
    }
    
    /**
     * Redraws the list and switches the right pane before publishing. The split is sent only when
     * seqs has more than one character and an MQTT client exists.
     */
    public void SplitToChangeView(String seqs) {
    	this.socketShowOrderDetail();
    	this.changeView4();
    	if(seqs!=null&&seqs.length()>1&&this.mqttClientUtil!=null) {
    		this.mqttClientUtil.sendSplitOrder(this.orderId, this.tableId, seqs);
    	}
    }
    
    public void changeView4() {
    	Log.i("PHPDB", "右側fragment更改至AccountFragment");
		this.setSplitShow(false);
		AccountFragment flFragrigft = new AccountFragment();
		flFragrigft.SetTableId(tableId);
		flFragrigft.SetOrderId(orderId);
        // The group number is passed only for the "room" cost type. An empty costType does not
        // match.
        if(costType.equals("room")) {
        	flFragrigft.SetGroupNO(groupNo);
        }
        flFragrigft.SetCostType(costType);
		flFragrigft.setArguments(this.getIntent().getExtras());
		FragmentManager fm4 = getSupportFragmentManager();
		FragmentTransaction fragtran = fm4.beginTransaction();
		fragtran.replace(R.id.order_right_layout, flFragrigft);
		fragtran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Allows the commit after the state has been saved. If the activity is then restored, this
		// fragment change can be lost.
		fragtran.commitAllowingStateLoss();
    }
    
    public void ShowServiceDiscountDialog() {
    	ServiceDiscountDialog sdDialog = new ServiceDiscountDialog(this,R.style.MyDialog);
    	sdDialog.show();
    }
    public void showCancelOrderDialog(String staff_name) {
    	this.cancleBillDialog = new CancleBillDialog(this,staff_name,R.style.MyDialog);
    	cancleBillDialog.show();
    }
    
    public void showPrintOrderFormDialog(int printway, int billType, String recieveEmailStr) {
    	Log.i("PHPDB", "printway:"+printway+";billType:"+billType+";recieveEmailStr:"+recieveEmailStr);
    	PrintOrderFormDialog printDialog = new PrintOrderFormDialog(this,printway, billType,recieveEmailStr,R.style.MyDialog);
    	printDialog.show(); 
    }
    
    public void showWaitingDialog(int billType, String recieveEmailStr, BigDecimal lastp) {
    	// Passes this screen's current table and order ids, so they must be set before this is
    	// called.
    	new WaitingDialog(this, billType, recieveEmailStr,this.tableId,this.orderId,lastp,R.style.MyDialog).show();
    }
    
    public void resetBill() {
    	this.theGlobalParam.UpdateTableOrderStatus(this.tableId, this.orderId, 3);
    }
   
}
