package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.nano.HttpdBroadcastRecive;
import com.pelmeria.zenneria.nano.httpdService;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.zenneria.util.mqttService;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.google.gson.JsonObject;
import com.zenneria.model.Company;
import com.zenneria.model.CookDish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.branedor.OrderFragmentHandle;
import net.branedor.ZenneRiaEvent;
import net.branedor.ZenneRiaServer;

public class OrderFragmentActivity extends FragmentActivity implements View.OnClickListener,ChoosedDishInfoFragment.OnItemButtonClickListener{
	private static final String ACTION_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
	private static final String ACTION_USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
	private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
	private final static String TAG = "OrderFragmentActivity";
	static final BigDecimal d100 = new BigDecimal(100);
	private ImageButton addItemBtn;
	private boolean bFirst;
	private ImageButton backBtn;
	CancleBillDialog cancleBillDialog;
	private ImageButton cancleroleBtn;
	private ImageButton changeTableBtn;
	private ImageButton chaseOrderBtn;
	private ImageButton checkoutBtn;
	private Context context;
	private ListView costListView;
	int curorderpayStatus;
	private DBManager dbManager;
	private DBView dbView;
	private TextView discountTv;
	private BigDecimal discountValue;
	private EditText etSearch;
	private View fragmentView;
	private int groupNo;
	private HttpdBroadcastRecive hBroadcastRecive;
	private httpdService hService;
	private ImageButton historyBtn;
	HashMap<Integer, List<CookDish>> hmCookList;
	//icdlg：查询商品对话框
	ItemCodeSearchDialog icdlg;
	private boolean isSplitShow;
	private int lang;
	private List<Printer> lsKitchenPrinter;
	private List<OrderDetail> lsOrderDetails;
	private DataUtil mDataUtil;
	private OrderDetail mOrderDetail;
	private mqttService mService;
	private UsbDevice mUSBDevice;
	private Context me;
	private MemberQueryDialog memberQueryDialog;
	private MqttClientUtil mqttClientUtil;
	Dialog notifyDialog;
	private String orderId;
	private OrderPay orderPay;
	private ImageButton orderRecordBtn;
	private String order_code;
	private ImageButton ordercode_btn;
	PingMessageDialog pingMessageDialog;
	PrinterOfflineDialog printerOfflineDialog;
	private ImageButton printinfoBtn;
	private RelativeLayout  printlayout,printlayout2,printlayout3;
	private ImageButton printroleBtn;
	private String roomname;
	private ImageButton searchBtn;
	private String splitTableOrderId;
	private int splitTableid;
	private TextView tableCode ;
	private int tableId;
	private String tableName;
	private TextView tableNoTv;
	private TextView tableOrdercode;
	DataDealHelper theDataDealHelper;
	private GlobalParam theGlobalParam;
	private TextView totalPriceTv;
	private TextView txtStaffName;
	private float ux;
	private float x;
	ZenneRiaServer _soServer = null;
	OrderFragmentHandle _orderFragmentHandle = null;
	List<Integer> lsFinishedDish = new ArrayList<>();
	private List<Table> sLsTables = new ArrayList<>();
	/**
	 * This starts at 100, the full price with no discount, until a SetTotalDisscount call changes
	 * it.
	 */
	private int totalDisscount = 100;
	private Company company = new Company();
	private String title = "";
	private String strPrintArea = "";
	private String portname = "";
	private String commandType = "";
	private String dollarSign = "";
	private String costType = "";
	private boolean hasSetPrint = false;
	private int orderCodeType = 0;
	private IntentFilter intentFilter = null;
	//隐藏优惠券按钮:
	public int coupon_type = 1;
	//USB打印机的授权、插入、拔出
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			Log.i("OrderFragmentActivity","receiver action:"+action);
			int os_level = OrderFragmentActivity.this.theGlobalParam.getAndroidAPILevel();
			Log.i("OrderFragmentActivity","os_level:"+os_level);
			// Permission results are handled only when the API level is neither 21 nor 22. On
			// those two levels this broadcast is ignored and the stored USB printer is left
			// unchanged.
			if("com.android.usb.USB_PERMISSION".equals(action) && os_level!=21 && os_level!=22){
				// The lock is the receiver instance, not the activity. It only serializes this
				// receiver's own calls.
				synchronized(this){
					UsbDevice device = (UsbDevice)intent.getParcelableExtra("device");
					Log.i("OrderFragmentActivity","vendorId:"+device.getVendorId());
					Log.i("OrderFragmentActivity","mUSBDevice:"+String.valueOf(OrderFragmentActivity.this.mUSBDevice)+"==>device:"+device);
					if(device.getVendorId()==1155){
						// Permission counts only if it was granted and the device is the one
						// stored in mUSBDevice. Anything else reports a connect failure for the
						// main printer and clears the stored USB printer to null.
						if(intent.getBooleanExtra("permission",false) && OrderFragmentActivity.this.mUSBDevice.equals(device)){
							Log.i("OrderFragmentActivity","usb \u5df2\u7ecf\u83b7\u5f97\u6388\u6743\u3002");
							Log.i("OrderFragmentActivity","got sprt printer device2.");
							OrderFragmentActivity.this.theGlobalParam.setSprtUsbPrinter(device);
						}else{
							Log.i("OrderFragmentActivity","permission denied for device "+device);
							OrderFragmentActivity.this.theGlobalParam.showPrinterConnectFailed(OrderFragmentActivity.this.theGlobalParam.getMainPrintid(),
									context.getResources().getString(R.string.print_failed_usb_persission),context);
							OrderFragmentActivity.this.theGlobalParam.setSprtUsbPrinter(null);
						}
					}
					if(device.getVendorId()==1208){
						Log.i("OrderFragmentActivity","Epson \u6253\u5370\u6a5f\u8acb\u6c42\u7372\u53d6\u6388\u6b0a");
					}
				}
			}
			if("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)){
				synchronized(this){
					UsbDevice device = (UsbDevice)intent.getParcelableExtra("device");
					Log.i("OrderFragmentActivity","vendorId:"+device.getVendorId());
					// Detach clears whichever printer slot matches the vendor id. Other devices
					// are logged and ignored.
					if(device.getVendorId()==1155){
						Log.i("OrderFragmentActivity","\u62d4\u51fa\u8bbe\u5907\uff0c\u6e05\u9664\u6253\u5370\u673a\u8d44\u6599");
						OrderFragmentActivity.this.theGlobalParam.setSprtUsbPrinter(null);
					}
					if(device.getVendorId()==1208 && "android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)){
						Log.i("OrderFragmentActivity","\u62d4\u51fa\u8bbe\u5907\uff0c\u6e05\u9664\u6253\u5370\u673a\u8d44\u6599");
						OrderFragmentActivity.this.theGlobalParam.setEpsonUsbPrinter("");
					}
				}
			}
			if("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)){
				synchronized(this){
					UsbDevice device = (UsbDevice)intent.getParcelableExtra("device");
					Log.i("OrderFragmentActivity","vendorId:"+device.getVendorId());
					// Only vendor id 1155 starts discovery on attach. Other attached devices are
					// logged and ignored.
					if(device.getVendorId()==1155){
						Log.i("OrderFragmentActivity","\u63d2\u5165\u8bbe\u5907\uff0c\u8fde\u63a5\u6253\u5370\u673a");
						UsbManager manager = (UsbManager)OrderFragmentActivity.this.getSystemService("usb");
						if(manager!=null){
							OrderFragmentActivity.this.doDiscovery(manager);
						}
					}
				}
			}
		}
	};
	//收单消息和菜品列表刷新
	BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			// A broadcast with a "method" extra is a message. One without it is a list refresh
			// selected by "type": 1 reloads dish types, 2 reloads dishes, and other values do
			// nothing.
			String method = intent.getStringExtra("method");
			if(method!=null){
				String receiveContent = intent.getStringExtra("content");
				Log.i("OrderFragmentActivity","receiveContent method:"+method+";content:"+receiveContent);
				if(method.equals("MenuOrderMessage")){
					Log.i("PHPDB","menu\u6536\u55ae\u6210\u529f");
					int discount = intent.getIntExtra("discount",0);
					OrderFragmentActivity.this.ShowSuccOrderMenu(discount);
				}
				if(method.equals("getOrderCodeData")){
					OrderFragmentActivity.this.getOrderCodeData();
				}
			}else{
				int type = intent.getIntExtra("type",0);
				Log.i("OrderFragmentActivity","BroadcastReceiver::"+type);
				Fragment fg = OrderFragmentActivity.this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
				// The refresh applies only while the right-hand pane holds an OrderFragment. The
				// check is an exact class-name match, so a subclass would not match.
				if(fg.getClass().getName().equalsIgnoreCase("com.pelmeria.zenneria.Acitivity.OrderFragment")){
					OrderFragment fram = (OrderFragment)fg;
					if(fram!=null){
						if(type==1){
							fram.loadDishTypeGridView();
						}else if(type==2){
							fram.loadDishGridView();
						}
					}
				}
			}
		}
	};
	//回车键查询商品
	View.OnKeyListener onKeyListenerItemCode = new View.OnKeyListener(){
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event){
			Log.i("OrderFragmentActivity","keyCode:"+keyCode+";enter:66");
			// 66 is KeyEvent.KEYCODE_ENTER. onKey fires for both key down and key up, so the
			// isShowing check below stops the second event from opening another dialog.
			if(keyCode==66){
				Log.i("OrderFragmentActivity","onClick:onKeyListenerItemCode");
				if(OrderFragmentActivity.this.etSearch.getText().toString().isEmpty()){
					return false;
				}
				if(OrderFragmentActivity.this.icdlg!=null && OrderFragmentActivity.this.icdlg.isShowing()){
					Log.i("OrderFragmentActivity","icdlg is showing");
					return false;
				}
				Log.i("OrderFragmentActivity","set icdlg null");
				OrderFragmentActivity activity = OrderFragmentActivity.this;
				activity.icdlg = null;
				activity.icdlg = new ItemCodeSearchDialog(activity.context,OrderFragmentActivity.this.lang,
						OrderFragmentActivity.this.etSearch.getText().toString(),OrderFragmentActivity.this.orderId,R.style.MyDialog);
				OrderFragmentActivity.this.icdlg.setCancelable(false);
				OrderFragmentActivity.this.icdlg.setCanceledOnTouchOutside(false);
				OrderFragmentActivity.this.icdlg.show();
			}
			// This always returns false, so the key event still reaches the EditText and any other
			// handlers.
			return false;
		}
	};
	boolean isAccounting = false;

	public void SetTotalDisscount(int disscount,String remark,String bcode){
		totalDisscount = disscount;
		discountTv.setText("("+totalDisscount+"%)");
		dbManager.updateOrderPay_discount(orderId, disscount);
		dbManager.updateOrderPay_remark(orderId, remark);
		dbManager.updateOrderDetail_discount_byorderid(orderId,disscount);
		// totalDisscount is the percentage that is paid, so 100 means no discount. With
		// discountValue 200 and disscount 90, this shows 180. Dividing by 100 always gives an
		// exact decimal, so divide() cannot throw here.
		totalPriceTv.setText(""+discountValue.multiply(new BigDecimal(totalDisscount)).divide(d100));
		Log.i("PHPDB","\u5de6\u5074\u986f\u793a\u50f9\u683c3\uff1a"+discountValue.multiply(new BigDecimal(totalDisscount)).divide(d100));
		// The order pay and detail rows are written above before this refresh, so the app side
		// reads the new discount.
		socketShowOrderDetail();//会计折扣后，刷新app侧的订单数据
		//设置discountValue 为对应的会计折扣值。
		BigDecimal thediscount = priceUtil.getFormatDouble(discountValue.multiply(new BigDecimal(100-totalDisscount)).divide(d100),priceUtil.decimalpos);
		Log.i("OrderFragmentActivity","SetTotalDisscount::"+priceUtil.decimalpos+",,,"+thediscount);
		setAccountFragmentPerDiscount(thediscount,bcode);
	}
	
	//优惠券em电子券的时候，
	//disscount 是会计折扣。
	public void SetTotalDisscount(int disscount,int coupon_id,String bcode,String coupon_name){
		Log.i("OrderFragmentActivity","SetTotalDisscount");
		// The amount taken off is computed before totalDisscount changes. With 200 and 80 it is
		// 40.
		BigDecimal thediscount = priceUtil.getFormatDouble(discountValue.multiply(new BigDecimal(100-disscount)).divide(d100),priceUtil.decimalpos);
		Log.i("OrderFragmentActivity","SetTotalDisscount::"+priceUtil.decimalpos+",,,"+thediscount);
		String remark = theGlobalParam.getOrderPayRemark(coupon_name,coupon_id);
		dbManager.updateOrederPay_discount(orderId,"percent",disscount,thediscount,new BigDecimal(0),coupon_name,remark);
		totalDisscount = disscount;
		discountTv.setText("("+totalDisscount+"%)");
		// In the coupon form the percentage is stored only on the order pay record, and every
		// detail line is reset to 100. The discount then sits in one place instead of on each line
		// as well.
		dbManager.updateOrderDetail_discount_byorderid(orderId,100);
		theGlobalParam.setOrderCoouponType(1,orderId);
		totalPriceTv.setText(""+discountValue.multiply(new BigDecimal(totalDisscount)).divide(d100));
		Log.i("PHPDB","\u5de6\u5074\u986f\u793a\u50f9\u683c3\uff1a"+discountValue.multiply(new BigDecimal(totalDisscount)).divide(d100));
		socketShowOrderDetail();//会计折扣后，刷新app侧的订单数据
		setAccountFragmentPerDiscount(thediscount,bcode);
	}

	//注册socket事件监听
	private void bindListener(){
		ZenneRiaServer server = _soServer;
		// When no server has been set, no socket events are registered and this activity gets no
		// socket callbacks.
		if(server==null){
			return;
		}
		server.addEventListener(ZenneRiaEvent.onClientOrder,"clientOrder",this);
		_soServer.addEventListener(ZenneRiaEvent.onChangeTable,"changeTable",this);
		_soServer.addEventListener(ZenneRiaEvent.onCancelTable,"CancelTable",this);
		_soServer.addEventListener(ZenneRiaEvent.onChangeOrder,"clientOrderChange",this);
		_soServer.addEventListener(ZenneRiaEvent.onSuccOrder,"SuccOrder",this);
		_soServer.addEventListener(ZenneRiaEvent.onPrintResult,"PrintResult",this);
		_soServer.addEventListener(ZenneRiaEvent.onCombineTables,"CombineTables",this);
		_soServer.addEventListener(ZenneRiaEvent.onSplitTables,"onSplitTable",this);
		_soServer.addEventListener(ZenneRiaEvent.onPrintOrder,"PrintOrder",this);
		_soServer.addEventListener(ZenneRiaEvent.onChangeAddition,"clientOrderChangeAddition",this);
		_soServer.addEventListener(ZenneRiaEvent.onChangeAdditionMobile,"clientOrderChangeAdditionMobile",this);
		_soServer.addEventListener(ZenneRiaEvent.onAppendAddition,"clientOrderAppendAddition",this);
		_soServer.addEventListener(ZenneRiaEvent.onFinishTable,"finishTable",this);
		_soServer.addEventListener(ZenneRiaEvent.onDisplayGetMemberInfo,"displayGetMemberInfo",this);
	}

	public void displayGetMemberInfo(JsonObject message){
		Log.i("OrderFragmentActivity","DisplayGetMemberInfo:"+message.toString());
		// The JSON is passed as a string under "message" with what = 20. The handler must read
		// that key and code.
		Message msg = new Message();
		msg.what = 20;
		Bundle bnd = new Bundle();
		bnd.putString("message",message.toString());
		msg.setData(bnd);
		_orderFragmentHandle.sendMessage(msg);
	}

	public void showPrinterOfflineDialog(int printer_id,String printer_ip,String message){
		Log.i("OrderFragmentActivity","showPrinterOfflineDialog:"+printer_id+";priner_ip:"+printer_ip+";message:"+message);
		Printer printer = dbView.queryPrinterById(printer_id);
		// If the printer id is not in the database, the dialog names the printer by its IP.
		String printer_name = printer_ip;
		if(printer!=null){
			printer_name = printer.getPrinter_name();
		}
		PrinterOfflineDialog printerOfflineDialog = this.printerOfflineDialog;
		if(printerOfflineDialog==null){
			// The printer id and IP are given only when the dialog is first built. Later calls
			// reuse that instance and change only the name and message through setPrinterInfo.
			this.printerOfflineDialog = new PrinterOfflineDialog(printer_id,printer_ip,this,R.style.MyDialog);
			this.printerOfflineDialog.show();
		}else if(!printerOfflineDialog.isShowing()){
			this.printerOfflineDialog.show();
		}
		// This runs on every call, so a dialog that is already visible shows the latest printer
		// and message.
		this.printerOfflineDialog.setPrinterInfo(printer_name,message);
	}

	public void closePrinterOfflineDialog(){
		Log.i("OrderFragmentActivity","closePrinterOfflineDialog");
		PrinterOfflineDialog printerOfflineDialog = this.printerOfflineDialog;
		// The dialog is dismissed but kept, so the next showPrinterOfflineDialog reuses it.
		if(printerOfflineDialog!=null){
			printerOfflineDialog.dismiss();
		}
	}

	public void showPingDialog(String message){
		Log.i("OrderFragmentActivity","showPingDialog:"+message);
		PingMessageDialog pingMessageDialog = this.pingMessageDialog;
		// The previous ping dialog is always dropped and a new one is built. At most one is shown,
		// and it carries the latest message.
		if(pingMessageDialog!=null){
			if(pingMessageDialog.isShowing()){
				this.pingMessageDialog.dismiss();
			}
			this.pingMessageDialog = null;
		}
		this.pingMessageDialog = new PingMessageDialog(this,message,R.style.MyDialog);
		this.pingMessageDialog.show();
	}

}
