/*
 * Runs the order screen for one open order. onCreate works out the order and table from the
 * launching intent's COSTTYPE and GROUPID extras, loads the OrderPay and OrderDetail rows through
 * DBView, draws the left-hand cost list with renovateCostListView, and puts OrderFragment or
 * AccountFragment into order_right_layout. Socket events registered in bindListener and local
 * broadcasts arrive as JsonObject or Intent data; most are forwarded to OrderFragmentHandle as
 * numbered Messages and finish in methods such as socketShowOrderDetail, which reread the database
 * and redraw the list. Kitchen tickets are built by odGroupByPrintid into hmCookList per printer
 * and sent by printOrderForm, which then calls ResetTable. The fields orderId, tableId, groupNo,
 * costType, totalDisscount and discountValue are shared by the whole class, and other terminals
 * are kept in step through MqttClientUtil.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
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
import android.view.WindowManager;
import com.pelmeria.zenneria.util.ActivityStackControlUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zenneria.model.Crm;
import com.google.gson.JsonArray;
import com.zenneria.model.Dish;
import com.zenneria.model.SubDish;
import android.app.PendingIntent;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.usb.USBPort;
import com.zenneria.model.PrintObject;
import java.util.Iterator;
import java.util.Map;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.SubDishGroup;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.pelmeria.zenneria.util.UtilHelper;
import com.google.gson.JsonParser;
import com.zenneria.model.Takeaway;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import com.pelmeria.zenneria.util.openTableResult;
import com.zenneria.model.Uiset;
import java.util.Locale;
import java.util.Calendar;
import android.os.AsyncTask;
import android.widget.AdapterView;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderFragmentActivity extends FragmentActivity implements View.OnClickListener,ChoosedDishInfoFragment.OnItemButtonClickListener{
	/**
	 * Intent action names for USB attach, detach and permission. mUsbReceiver and onResume compare
	 * against literal copies of these values, so the filters and checks do not read these
	 * constants.
	 */
	private static final String ACTION_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
	private static final String ACTION_USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
	private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
	private final static String TAG = "OrderFragmentActivity";
	/**
	 * Divisor that turns a percent into a factor. Amounts are multiplied by a percent such as 90
	 * and then divided by this value, so 200 at 90 percent becomes 200 × 90 / 100 = 180.
	 */
	static final BigDecimal d100 = new BigDecimal(100);
	private ImageButton addItemBtn;
	/**
	 * True until the first onResume has run. That first pass skips rebinding socket listeners and
	 * redrawing, because onCreate has just done both; every later resume does them again.
	 */
	private boolean bFirst;
	private ImageButton backBtn;
	CancleBillDialog cancleBillDialog;
	private ImageButton cancleroleBtn;
	private ImageButton changeTableBtn;
	private ImageButton chaseOrderBtn;
	private ImageButton checkoutBtn;
	private Context context;
	private ListView costListView;
	/**
	 * Status of the OrderPay, copied once in onCreate and not refreshed by this class afterwards.
	 */
	int curorderpayStatus;
	private DBManager dbManager;
	private DBView dbView;
	private TextView discountTv;
	/**
	 * Sum of the undiscounted line amounts that take part in a whole-order or per-dish discount.
	 * renovateCostListView resets it to zero and rebuilds it on every redraw. SetTotalDisscount
	 * scales it by the percent to show the total and the amount saved.
	 */
	private BigDecimal discountValue;
	private EditText etSearch;
	private View fragmentView;
	/**
	 * Table group from the GROUPID extra. 9999 selects the quick-order mode, and 9988 opens the
	 * screen straight on AccountFragment; the back button and cancleBill treat 9988 like a bill
	 * being modified.
	 */
	private int groupNo;
	private HttpdBroadcastRecive hBroadcastRecive;
	private httpdService hService;
	private ImageButton historyBtn;
	/**
	 * Maps a printer id to the kitchen ticket lines for that printer. odGroupByPrintid clears and
	 * refills it and printOrderForm reads it, so the first must run before the second for every
	 * print.
	 */
	HashMap<Integer, List<CookDish>> hmCookList;
	//icdlg：查询商品对话框
	ItemCodeSearchDialog icdlg;
	/**
	 * Set through setSplitShow. While true, long presses on the cost list are refused when the
	 * shown total matches discountValue.
	 */
	private boolean isSplitShow;
	/**
	 * Language index from GlobalParam. It is passed to the subdish and dish lookups, and 0 selects
	 * the fixed "Table"/"Staff" header layout for Line printers in printOrderForm.
	 */
	private int lang;
	/**
	 * Filled in onCreate only when a main printer is configured. Any entry with both an IP and a
	 * type switches hasSetPrint on.
	 */
	private List<Printer> lsKitchenPrinter;
	/**
	 * Current rows of the order, reread by socketShowOrderDetail. The checkout and confirm-order
	 * buttons refuse to go on while it is empty.
	 */
	private List<OrderDetail> lsOrderDetails;
	private DataUtil mDataUtil;
	/**
	 * Row chosen by the last long press or swipe on the cost list. deleteCostDish2 and
	 * showRetreatFoodDialog act on it and return at once while it is null; setNull clears it.
	 */
	private OrderDetail mOrderDetail;
	private mqttService mService;
	private UsbDevice mUSBDevice;
	private Context me;
	private MemberQueryDialog memberQueryDialog;
	private MqttClientUtil mqttClientUtil;
	Dialog notifyDialog;
	/**
	 * Order shown on this screen. The socket handlers compare incoming order ids with it,
	 * case-insensitively, before acting.
	 */
	private String orderId;
	private OrderPay orderPay;
	private ImageButton orderRecordBtn;
	/**
	 * Code text set by getOrderCodeData, or empty when there is none. It is passed to kitchen
	 * tickets and to the code dialogs.
	 */
	private String order_code;
	private ImageButton ordercode_btn;
	PingMessageDialog pingMessageDialog;
	PrinterOfflineDialog printerOfflineDialog;
	private ImageButton printinfoBtn;
	private RelativeLayout  printlayout,printlayout2,printlayout3;
	private ImageButton printroleBtn;
	private String roomname;
	private ImageButton searchBtn;
	/**
	 * The order and table opened by the latest SendOpenTableMessage. splitTable reads them right
	 * after that call to move the chosen rows to the new order.
	 */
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
	/**
	 * Touch x positions stored on ACTION_DOWN and ACTION_UP by the cost list's touch listener. A
	 * difference above 5 pixels counts as a swipe.
	 */
	private float ux;
	private float x;
	/**
	 * Socket server taken from GlobalParam. Several methods call getServer again, up to three
	 * times, when this is still null.
	 */
	ZenneRiaServer _soServer = null;
	OrderFragmentHandle _orderFragmentHandle = null;
	/**
	 * Seqs of rows with status 1, replaced on each redraw. A non-empty list blocks cancelling the
	 * bill and colours those rows red.
	 */
	List<Integer> lsFinishedDish = new ArrayList<>();
	private List<Table> sLsTables = new ArrayList<>();
	/**
	 * Whole-order percent the customer pays, where 100 means no discount. 90 means 90 percent of
	 * the eligible amount.
	 */
	private int totalDisscount = 100;
	private Company company = new Company();
	/**
	 * Kitchen ticket header, rebuilt for each printer in printOrderForm.
	 */
	private String title = "";
	private String strPrintArea = "";
	/**
	 * Printer IP and type of the printer being handled in printOrderForm, overwritten on each pass
	 * of its loop.
	 */
	private String portname = "";
	private String commandType = "";
	private String dollarSign = "";
	/**
	 * COSTTYPE extra. "room", "auto" and other values such as "takeaway" choose how onCreate finds
	 * the order, whether the table can be changed, and how tickets and cancel slips are labelled.
	 */
	private String costType = "";
	/**
	 * Gate for the confirm-order button. It becomes true only when a main printer is set and some
	 * kitchen printer has both an IP and a type.
	 */
	private boolean hasSetPrint = false;
	/**
	 * 1 when the shown code is the table activation code, 2 when it is the order code. The
	 * ordercode_btn case uses it to choose the label prefix.
	 */
	private int orderCodeType = 0;
	/**
	 * Built in onCreate with the two local actions, and registered with receiver on each onResume.
	 */
	private IntentFilter intentFilter = null;
	//隐藏优惠券按钮:
	public int coupon_type = 1;
	//USB打印机的授权、插入、拔出
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			// Three separate checks on the action: a permission reply, a detach, and an attach.
			// The lock taken in each branch is this receiver instance.
			String action = intent.getAction();
			Log.i("OrderFragmentActivity","receiver action:"+action);
			int os_level = OrderFragmentActivity.this.theGlobalParam.getAndroidAPILevel();
			Log.i("OrderFragmentActivity","os_level:"+os_level);
			// Permission replies are ignored on API levels 21 and 22. Elsewhere a grant for vendor
			// 1155 is kept only when it is for the device doDiscovery stored in mUSBDevice. A
			// refusal, or a grant for a different device, clears the stored printer and shows a
			// connect-failed notice for the main printer.
			if("com.android.usb.USB_PERMISSION".equals(action) && os_level!=21 && os_level!=22){
				synchronized(this){
					UsbDevice device = (UsbDevice)intent.getParcelableExtra("device");
					Log.i("OrderFragmentActivity","vendorId:"+device.getVendorId());
					Log.i("OrderFragmentActivity","mUSBDevice:"+String.valueOf(OrderFragmentActivity.this.mUSBDevice)+"==>device:"+device);
					if(device.getVendorId()==1155){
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
					// Permission replies from vendor 1208 are only logged.
					if(device.getVendorId()==1208){
						Log.i("OrderFragmentActivity","Epson \u6253\u5370\u6a5f\u8acb\u6c42\u7372\u53d6\u6388\u6b0a");
					}
				}
			}
			// On detach, vendor 1155 clears the stored USB device, and vendor 1208 clears the
			// other stored USB printer by setting it to an empty string.
			if("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)){
				synchronized(this){
					UsbDevice device = (UsbDevice)intent.getParcelableExtra("device");
					Log.i("OrderFragmentActivity","vendorId:"+device.getVendorId());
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
			// On attach, vendor 1155 runs doDiscovery. When the device still lacks permission,
			// that asks for it, and the answer comes back to this receiver as the permission
			// action handled above.
			if("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)){
				synchronized(this){
					UsbDevice device = (UsbDevice)intent.getParcelableExtra("device");
					Log.i("OrderFragmentActivity","vendorId:"+device.getVendorId());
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
			// Intents with a method extra are commands: MenuOrderMessage applies the sent discount
			// through ShowSuccOrderMenu, and getOrderCodeData refreshes the code label. Intents
			// without it carry an int type instead.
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
				// Type 1 reloads the dish-type grid and type 2 the dish grid. The class name is
				// compared so the reload happens only while OrderFragment, not AccountFragment,
				// fills the right pane.
				Fragment fg = OrderFragmentActivity.this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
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
			// 66 is KeyEvent.KEYCODE_ENTER. Enter is ignored when the search text is empty or a
			// search dialog is already showing; otherwise a fresh non-cancelable
			// ItemCodeSearchDialog opens for the text. Returning false in every case leaves the
			// key to the EditText's own handling.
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
			return false;
		}
	};
	/**
	 * Copy of GlobalParam's accounting flag, taken when the confirm-order or record button is
	 * pressed. closeAccountFragment and changeToOrderFragment switch back to OrderFragment only
	 * when this copy was false and the global flag is now true, that is, when the button press
	 * itself opened AccountFragment.
	 */
	boolean isAccounting = false;

	/**
	 * Applies a whole-order percent: stores it and the remark on the OrderPay and the percent on
	 * every detail row, redraws, and hands the amount saved to AccountFragment while accounting.
	 * The label set first is overwritten by socketShowOrderDetail's redraw, which also recomputes
	 * discountValue; thediscount is taken after that redraw. Example: discountValue 200 and
	 * disscount 90 show 180 and pass 200 × 10 / 100 = 20, rounded to priceUtil.decimalpos places.
	 */
	public void SetTotalDisscount(int disscount,String remark,String bcode){
		totalDisscount = disscount;
		discountTv.setText("("+totalDisscount+"%)");
		dbManager.updateOrderPay_discount(orderId, disscount);
		dbManager.updateOrderPay_remark(orderId, remark);
		dbManager.updateOrderDetail_discount_byorderid(orderId,disscount);
		totalPriceTv.setText(""+discountValue.multiply(new BigDecimal(totalDisscount)).divide(d100));
		Log.i("PHPDB","\u5de6\u5074\u986f\u793a\u50f9\u683c3\uff1a"+discountValue.multiply(new BigDecimal(totalDisscount)).divide(d100));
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
		BigDecimal thediscount = priceUtil.getFormatDouble(discountValue.multiply(new BigDecimal(100-disscount)).divide(d100),priceUtil.decimalpos);
		Log.i("OrderFragmentActivity","SetTotalDisscount::"+priceUtil.decimalpos+",,,"+thediscount);
		String remark = theGlobalParam.getOrderPayRemark(coupon_name,coupon_id);
		dbManager.updateOrederPay_discount(orderId,"percent",disscount,thediscount,new BigDecimal(0),coupon_name,remark);
		totalDisscount = disscount;
		discountTv.setText("("+totalDisscount+"%)");
		dbManager.updateOrderDetail_discount_byorderid(orderId,100);
		theGlobalParam.setOrderCoouponType(1,orderId);
		totalPriceTv.setText(""+discountValue.multiply(new BigDecimal(totalDisscount)).divide(d100));
		Log.i("PHPDB","\u5de6\u5074\u986f\u793a\u50f9\u683c3\uff1a"+discountValue.multiply(new BigDecimal(totalDisscount)).divide(d100));
		socketShowOrderDetail();//会计折扣后，刷新app侧的订单数据
		setAccountFragmentPerDiscount(thediscount,bcode);
	}

	//注册socket事件监听
	private void bindListener(){
		// Returns quietly when no server is available. onCreate retries getServer before calling
		// this, and later resumes call it again. Each registration pairs a server event with a
		// string matching the name of a public JsonObject handler further down in this class, such
		// as clientOrder or CancelTable.
		ZenneRiaServer server = _soServer;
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

	/**
	 * Forwards the member payload to the handler as what=20, with the JSON text stored under the
	 * key "message".
	 */
	public void displayGetMemberInfo(JsonObject message){
		Log.i("OrderFragmentActivity","DisplayGetMemberInfo:"+message.toString());
		Message msg = new Message();
		msg.what = 20;
		Bundle bnd = new Bundle();
		bnd.putString("message",message.toString());
		msg.setData(bnd);
		_orderFragmentHandle.sendMessage(msg);
	}

	/**
	 * Keeps a single PrinterOfflineDialog: it is created and shown the first time, shown again if
	 * hidden, and its text is updated on every call. The name falls back to the IP when the id is
	 * not in the database. On later calls only the name and message reach the existing dialog, not
	 * the new id or IP.
	 */
	public void showPrinterOfflineDialog(int printer_id,String printer_ip,String message){
		Log.i("OrderFragmentActivity","showPrinterOfflineDialog:"+printer_id+";priner_ip:"+printer_ip+";message:"+message);
		Printer printer = dbView.queryPrinterById(printer_id);
		String printer_name = printer_ip;
		if(printer!=null){
			printer_name = printer.getPrinter_name();
		}
		PrinterOfflineDialog printerOfflineDialog = this.printerOfflineDialog;
		if(printerOfflineDialog==null){
			this.printerOfflineDialog = new PrinterOfflineDialog(printer_id,printer_ip,this,R.style.MyDialog);
			this.printerOfflineDialog.show();
		}else if(!printerOfflineDialog.isShowing()){
			this.printerOfflineDialog.show();
		}
		this.printerOfflineDialog.setPrinterInfo(printer_name,message);
	}

	/**
	 * Dismisses the offline dialog if one was ever created. The field keeps the instance, so
	 * showPrinterOfflineDialog shows it again later.
	 */
	public void closePrinterOfflineDialog(){
		Log.i("OrderFragmentActivity","closePrinterOfflineDialog");
		PrinterOfflineDialog printerOfflineDialog = this.printerOfflineDialog;
		if(printerOfflineDialog!=null){
			printerOfflineDialog.dismiss();
		}
	}

	/**
	 * Replaces any earlier ping dialog, dismissing it if visible, so only the newest message is on
	 * screen.
	 */
	public void showPingDialog(String message){
		Log.i("OrderFragmentActivity","showPingDialog:"+message);
		PingMessageDialog pingMessageDialog = this.pingMessageDialog;
		if(pingMessageDialog!=null){
			if(pingMessageDialog.isShowing()){
				this.pingMessageDialog.dismiss();
			}
			this.pingMessageDialog = null;
		}
		this.pingMessageDialog = new PingMessageDialog(this,message,R.style.MyDialog);
		this.pingMessageDialog.show();
	}


    //处理收到的会员信息
    public void displayShowMemberinfo(String netdata) {
        // Parses a member JSON string into a Crm. Each key read here must be present, because
        // Gson's JsonObject.get returns null for a missing key and the following getAs call then
        // fails. actionType 1 shows the details, 2 stores membership_id on this OrderPay, and 3
        // passes it to AccountFragment; 2 and 3 also close the query dialog.
        if (netdata != null && !netdata.isEmpty()) {
            Log.i("OrderFragmentActivity", "displayShowMemberinfo:" + netdata);
            JsonObject job = new JsonObject();
            Gson gson = new Gson();

            if (netdata != null) {
                JsonElement element = gson.fromJson(netdata, JsonElement.class);
                JsonObject jsonObj = element.getAsJsonObject();

                Crm crmdata = new Crm();
                crmdata.setId(jsonObj.get("crm_id").getAsInt());
                crmdata.setUser_id(jsonObj.get("user_id").getAsInt());
                crmdata.setMembership_id(jsonObj.get("membership_id").getAsString());
                crmdata.setPhone_number(jsonObj.get("phone_number").getAsString());
                crmdata.setEmail(jsonObj.get("email").getAsString());
                crmdata.setName(jsonObj.get("name").getAsString());
                crmdata.setTitle(jsonObj.get("title").getAsString());
                crmdata.setAddress_name(jsonObj.get("address").getAsString());
                crmdata.setPoint(jsonObj.get("point").getAsString());

                Log.i("PHPDB", "email:" + crmdata.getEmail());
                int actionType = jsonObj.get("actionType").getAsInt();
                String msg = "";
                String customName = jsonObj.get("name").getAsString();
                if (customName != null && !customName.isEmpty()) {
                    msg = customName + getString(R.string.memberinput_success);
                }

                //显示客人信息
                if (actionType == 1) {
                    MemberDetailDialog memberdialog = new MemberDetailDialog(OrderFragmentActivity.this, R.style.MyDialog, crmdata);
                    memberdialog.show();
                }

                //记录积分
                if (actionType == 2) {
                    Log.i("OrderFragmentActivity", "接收到的訂單ID：" + orderId);
                    //通知数据库，orderPay的membership_id
                    dbManager.updateOrderPay_memebership_id(orderId, crmdata.getMembership_id());
                    Log.i("OrderFragmentActivity", "記錄積分成功2,membership_id:" + crmdata.getMembership_id());

                    //关闭会员查询界面
                    if (memberQueryDialog != null) {
                        memberQueryDialog.dismiss();
                    }
                }

                //使用积分
                if (actionType == 3) {
                    Log.i("OrderFragmentActivity", "使用積分成功2,membership_id:" + crmdata.getMembership_id());
                    SetMemberId(crmdata.getMembership_id());
                    //关闭会员查询界面
                    if (memberQueryDialog != null) {
                        memberQueryDialog.dismiss();
                    }
                }

                // Shown for every action type. With an empty name msg stays empty, and
                // showNotifyDialog then keeps the layout's own title.
                showNotifyDialog(msg);

            }
        }

    }

    //显示已经成功输入资料的提示窗口
    public void showNotifyDialog(String title) {
        Log.i("OrderFragmentActivity", "顯示已經成功輸入資料的提示窗口");

        // A new Dialog is built on each call and stored in notifyDialog. The OK button dismisses
        // whichever dialog the field holds when it is clicked.
        notifyDialog = new Dialog(OrderFragmentActivity.this, R.style.MyDialog);
        notifyDialog.setContentView(R.layout.dialog_meminput_success);// 设置布局文件
        TextView d_title = (TextView) notifyDialog.findViewById(R.id.title);

        if (!title.isEmpty()) {
            d_title.setText(title);
        }

        ImageButton btnOK = (ImageButton) notifyDialog.findViewById(R.id.d_makesure);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("OrderFragmentActivity", "onClick:d_makesure, 確定客人輸入資料，關閉窗口。");

                notifyDialog.dismiss();
            }
        });
        notifyDialog.show();
    }

    //显示会员查询的窗口
    public void ShowMemberQueryDialog(Context context, int actionType, String orderid) {
        Log.i("PHPDB", "ShowMemberQueryDialog,actionType:" + actionType + ";orderId:" + orderid);
        // Stored in memberQueryDialog so that displayShowMemberinfo can close it after actions 2
        // and 3.
        memberQueryDialog = new MemberQueryDialog(context, R.style.MyDialog, actionType, orderid);
        memberQueryDialog.show();
    }

    //当前订单是否有被分帐
    private boolean issplitOrdered() {
        // True when DBView returns any split record for the current order. Table changes and
        // cost-list edits are blocked while this holds.
        return dbView.queryOrderSplit(orderId).size() > 0;
    }

    //重置搜尋欄文字
    public void EmptySearchText() {
        etSearch.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity_order);
        // Keeps the screen on while this order screen is in front.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Registered in the activity stack here and removed in onDestroy.
        ActivityStackControlUtil.add(this);
        me = getApplicationContext();
        context = this;
        //获取自定义全局实例
        theGlobalParam = ((GlobalParam) OrderFragmentActivity.this
                .getApplicationContext());
        mOrderDetail = null;
        this.bFirst = true;
        discountValue = new BigDecimal(0);
        this.dbManager = DBManager.getInstance(context);
        this.dbView = DBView.getInstance(context);
        // DBManager writes, DBView reads; both, like DataUtil, come from getInstance and are
        // shared with the rest of the app.
        this.mDataUtil = DataUtil.getInstance(context);
        //初始化MQTT
        mqttClientUtil = new MqttClientUtil(dbView, dbManager, theGlobalParam, theGlobalParam.getApplicationContext());
        mService = theGlobalParam.getMService();
        if (mService != null) {
            mService.setOrderFragmentActivity(this);
        }
        hService = theGlobalParam.getHService();
        if (hService != null) {
            Log.i("OrderFragmentActivity", "hService is not null");
            hService.setOrderFragmentActivity(this);
        } else {
            Log.i("OrderFragmentActivity", "hService is null");
        }

        innit();
        Log.i("OrderFragmentActivity", "onCreate:: price decimalpos:" + priceUtil.decimalpos);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must exist before any print: odGroupByPrintid clears it rather than creating it.
        hmCookList = new HashMap<Integer, List<CookDish>>();
        theGlobalParam.addActivity(this);

        //设置正常模式，而不是快点模式
        theGlobalParam.setFrontway(2);
        theGlobalParam.setIsquickway(false);
        //获取商户设置的小数位数
        priceUtil.decimalpos = 2;
        if (theGlobalParam.getUiSet() != null) {
            priceUtil.decimalpos = theGlobalParam.getUiSet().getDecimalpos();
        }

        // Actions for the socket and embedded HTTP broadcasts handled by receiver. The filter is
        // registered in onResume, not here.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelmeria.socket");
        intentFilter.addAction("com.pelmeria.nanohttpd.orderFragment");

        theDataDealHelper = new DataDealHelper(dbView, dbManager, theGlobalParam, mDataUtil);


        //使用server處理業務邏輯
        _orderFragmentHandle = new OrderFragmentHandle(OrderFragmentActivity.this);
        _soServer = theGlobalParam.getServer();

        // Up to three getServer attempts; bindListener runs once on the first success. If all
        // three fail, the listeners are bound by onResume from the second resume on.
        for (int i = 0; i < 3; i++) {//最多嘗試3次獲取socket server
            Log.i("PHPDB", "code:021,try times:" + i);
            if (_soServer != null) {//獲取到server就綁定監聽器
                Log.i("PHPDB", "啟動偵聽器：2");
                bindListener();
                break;
            }
            Log.i("PHPDB", "重新啟動socket server:021");
            _soServer = theGlobalParam.getServer();
        }
        //处理语言设置
        lang = theGlobalParam.getCurlanguage();

        company = this.theGlobalParam.getMycompany();
        dollarSign = this.theGlobalParam.getDollarSign();
        strPrintArea = this.getResources().getString(R.string.printArea3inch);

        // Without a main printer, hasSetPrint stays false and kitchen printers are not examined,
        // so confirming the order shows the set-print toast.
        if (this.theGlobalParam.getMainPrinter() == null) {
            this.hasSetPrint = false;
            ShowToast(R.string.toast_pleaseSetMainPrint);
        } else {
            lsKitchenPrinter = this.theGlobalParam.getLsKitchenPrinter();
        }

        if (lsKitchenPrinter != null) {
            for (Printer kitchenPrinter : lsKitchenPrinter) {
                if (kitchenPrinter.getPrinter_ip() != null && kitchenPrinter.getPrinter_type() != null) {
                    this.hasSetPrint = true;
                }
            }
        }


        changeTableBtn.setVisibility(View.VISIBLE);

        //獲取上一頁傳過來的數據
        Intent intent01 = getIntent();
        // COSTTYPE must be in the extras. GROUPID reads as 0 when absent, because Bundle.getInt
        // defaults to 0.
        costType = intent01.getExtras().getString("COSTTYPE");
        groupNo = intent01.getExtras().getInt("GROUPID");
        Log.i("OrderFragmentActivity", "get data from intent:costType:" + costType + ";groupid:" + groupNo);

        // Room orders below group 9999 are real tables. The table comes from TABLEID, or from the
        // group when TABLEID is missing or not positive. A table id of 0 closes the screen at
        // once; a table without an order id is reset to free in the database and cache first and
        // then closed.
        if (costType.equals("room")) {
            if (groupNo < 9999) {
                Log.i("OrderFragmentActivity", "tableId:" + tableId + ";groupNo:" + groupNo);
                //如果没有获取到tableid，需要通过groupno进行搜索
                tableId = intent01.getExtras().getInt("TABLEID");
                if (tableId <= 0) {
                    tableId = theGlobalParam.gettableIdByGroup(groupNo);
                }
                Log.i("OrderFragmentActivity", "get data from intent:tableId:" + tableId);

                if (tableId == 0) {
                    Log.e("OrderFragmentActivity", "数据丢失");
                    finish();
                    return;
                }

                Log.i("OrderFragmentActivity:", groupNo + ",tableId=" + tableId);
                Table mTable = theGlobalParam.getTableByTableid(tableId);
                if (mTable != null) {
                    tableCode.setText("");
                    if (mTable.getM_grouptablenames() != null) {
                        tableName = theGlobalParam.GetTableGroupShowName(mTable.getM_grouptablenames());
                    }
                }
                roomname = theGlobalParam.getRoomNameByTableid(tableId);
                //获取這張桌子的orderid
                orderId = mTable != null ? mTable.getM_tableorderid() : null;

                Log.i("OrderFragmentActivity", "onCreate:: orderid=" + orderId);

                //如果orderid是空的，该桌子可能刚刚被结算
                if (orderId == null || orderId.isEmpty()) {
                    Log.i("OrderFragmentActivity", "orderid is zero");
                    //更新数据库该桌子的状态为空闲
                    dbManager.updateMyTable(tableId, 0, 0);
                    dbManager.updateMyTableCode(tableId, "", "", "");
                    dbManager.updateMyTableOrderStatus(tableId, 0);
                    //更新全局緩存
                    theGlobalParam.UpdateTableStatusZero(tableId);
                    finish();
                    return;
                }


                //顯示打印按鈕
                printlayout.setVisibility(View.VISIBLE);

            } else {
                tableName = "quick";
                tableId = -1;
                orderId = theGlobalParam.getQuickorderid();//9999代表快点模式，订单id固定在Globalparam里面。
                theGlobalParam.setIsquickway(true);
                printlayout.setVisibility(View.GONE);
                //隱藏按鈕
                changeTableBtn.setVisibility(View.INVISIBLE);
                tableCode.setText("");
                tableOrdercode.setText("");
                txtStaffName.setText("");
            }
        } else if (costType.equals("auto")) {
            tableName = "auto";
            tableId = 0;
            orderId = intent01.getExtras().getString("ORDERID");
            tableCode.setText("");
            tableOrdercode.setText("");
            theGlobalParam.setIsquickway(true);
        } else {
            orderId = intent01.getExtras().getString("ORDERID");
            tableId = intent01.getExtras().getInt("TABLEID");
            tableName = intent01.getExtras().getString("NAME");
            tableCode.setText("");
            tableOrdercode.setText("");
            theGlobalParam.setIsquickway(false);
            Log.i("PHPDB", "in costType is " + costType);
        }

        Log.i("OrderFragmentActivity", "快键隐藏取消订单的按钮:" + theGlobalParam.isIsquickway());

        tableNoTv.setText(tableName);
        Log.i("PHPDB", "get tablename is " + tableName);
        Log.i("PHPDB", "out costType is " + costType);

        // A missing OrderPay means the order is gone. The table is reset to free and the screen
        // closes, so the methods below can rely on orderPay being set.
        orderPay = dbView.querySingleSelfOrderPay(orderId);
        //查询这个订单的点菜明细
        lsOrderDetails = dbView.querySelfOrderDetailCombo(orderId);

        Log.i("OrderFragmentActivity", "orderid:" + orderId + ",tableId:" + tableId + "::::" + (orderPay == null));
        if (orderPay == null) {
            //更新数据库该桌子的状态为空闲
            dbManager.updateMyTable(tableId, 0, 0);
            dbManager.updateMyTableCode(tableId, "", "", "");
            dbManager.updateMyTableOrderStatus(tableId, 0);
            //更新全局緩存
            theGlobalParam.UpdateTableStatusZero(tableId);

            finish();
            return;
        }

        Log.i("OrderFragmentActivity", "==== person num:" + orderPay.getPeople_num());
        // Runs after orderPay is loaded, because the order code is read from it.
        getOrderCodeData();

        curorderpayStatus = orderPay.getStatus();
        totalDisscount = orderPay.getDiscount();
        txtStaffName.setText("");
        discountTv.setText("(" + totalDisscount + "%)");

        if (lsOrderDetails != null) {
            // The first draw of the cost list. It also sets discountValue, lsFinishedDish and the
            // total label that the discount methods read later.
            renovateCostListView(lsOrderDetails);
        }

        if (!costType.equals("auto")) {//自助餐的時候，不修改此資料
            txtStaffName.setText(orderPay.getUser());
            sLsTables = theGlobalParam.getLsTablesByGroup(groupNo);
        }

        // Fragments are added only on a fresh start. After recreation, savedInstanceState is set
        // and the FragmentManager restores the earlier fragment itself.
        if (fragmentView != null) {
            if (savedInstanceState != null) {
                return;
            }

            // Group 9988 opens straight on AccountFragment; every other order starts in
            // OrderFragment with the order and table ids.
            if (groupNo == 9988) {
                changeView4();
            } else {
                OrderFragment flOrderActivity = new OrderFragment();
                flOrderActivity.SetOrderId(orderId, tableId);
                flOrderActivity.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.order_right_layout, flOrderActivity).commitAllowingStateLoss();
            }

        }
    }

    /**
     * 显示桌子的激活码或订单编号，都没有时隐藏编号按钮
     */
    public void getOrderCodeData() {
        // Picks the code to show. An activation code on the table gives type 1; an order code on
        // the OrderPay, with order code mode on, overrides it with type 2. Example: activation
        // code "A1B2" and order code "0042" with the mode on show "0042" with type 2. With
        // neither, the label and order_code are cleared and the button hidden.
        Log.i("OrderFragmentActivity", "getOrderCodeData");

        String tableOrderCodeVal = "";
        //台号
        Table mytable = dbView.queryTableById(tableId);
        if (mytable != null && mytable.getM_activationcode()!=null && !mytable.getM_activationcode().isEmpty()) {
            tableOrderCodeVal = mytable.getM_activationcode();
            orderCodeType = 1;
            Log.i("OrderFragmentActivity", "tableOrderCodeVal1:" + tableOrderCodeVal);
        }
        //编号
        if (theGlobalParam.getOrder_code_mode() && orderPay != null && orderPay.getOrder_code() != null && !orderPay.getOrder_code().isEmpty()) {
            Log.i("OrderFragmentActivity", "code mode:" + theGlobalParam.getOrder_code_mode() + ";order code:" + orderPay.getOrder_code());
            tableOrderCodeVal = orderPay.getOrder_code();
            orderCodeType = 2;
            Log.i("OrderFragmentActivity", "tableOrderCodeVal2:" + tableOrderCodeVal);
        }

        if (!tableOrderCodeVal.isEmpty()) {
            tableOrdercode.setText(tableOrderCodeVal);
            order_code = tableOrderCodeVal;
            ordercode_btn.setVisibility(View.VISIBLE);
        } else {//不显示OrderCode
            Log.i("OrderFragmentActivity", "隱藏Code按鈕");
            tableOrdercode.setText("");
            order_code = "";
            ordercode_btn.setVisibility(View.GONE);
        }

        Log.i("OrderFragmentActivity", "order_code:" + order_code);
    }

    //在身份验证通过，继续结帐
    public void continueBill(String money) {
        // Opens the cash dialog with the change amount once staff identity has been confirmed.
        Log.i("PHPDB", "身份驗證通過，繼續結帳。change：" + money);
        OpenCashDialog opencashdialog = new OpenCashDialog(this, R.style.MyDialog);
        opencashdialog.show();
        opencashdialog.SetChange(money);
    }

    //处理换台消息
    public void changeTable(final JsonObject recjobj) {
        Log.i("OrderFragmentActivity", "=======changeTable============" + recjobj.get("deviceid") + "::" + recjobj.get("olddeviceid") + ",," + tableId);
        Log.i("OrderFragmentActivity", "=========================");

        // deviceid is the target table and olddeviceid the source. The handler gets both ids and
        // the order id when this screen shows either table; otherwise the event is ignored.
        int deviceid = recjobj.get("deviceid").getAsInt();//表示目标台号
        Log.i("OrderFragmentActivity", "deviceid::" + deviceid);
        int olddeviceid = recjobj.get("olddeviceid").getAsInt();//表示原来的台号
        Log.i("OrderFragmentActivity", "olddeviceid::" + olddeviceid);

        Log.i("OrderFragmentActivity", "" + (tableId == deviceid) + "===" + (olddeviceid == tableId));

        if ((tableId == deviceid) || (olddeviceid == tableId)) {
            Log.i("OrderFragmentActivity", "changeTable:: in");

            Message msg = new Message();
            msg.what = 1;
            Bundle data = new Bundle();
            data.putInt("id", recjobj.get("deviceid").getAsInt());
            data.putInt("oldid", recjobj.get("olddeviceid").getAsInt());
            data.putLong("orderid", recjobj.get("orderid").getAsLong());
            msg.setData(data);
            _orderFragmentHandle.sendMessage(msg);
        }
    }

	public void socketChangeTable(int oldtableid,int newtableid,String tmporderid){
		// When this screen showed the old table, it follows the order: the title becomes "group:"
		// plus the group's show name, for example group 3 with show name A1 gives "3:A1", and
		// tableId, groupNo and sLsTables move to the new table. When it showed the target table,
		// it takes over the moved order id and redraws.
		Log.i("OrderFragmentActivity","socketChangeTable:: "+oldtableid+","+newtableid+","+tableId+"::"+tmporderid);
        if(oldtableid==tableId){
            Table newtable= theGlobalParam.getTableByTableid(newtableid);
			String newTablenameString=newtable.getM_tablegroup()+":"
                    +theGlobalParam.GetTableGroupShowName( newtable.getM_grouptablenames() );

            tableNoTv.setText(newTablenameString);
            tableId=newtableid;
            groupNo=newtable.getM_tablegroup();
			sLsTables = theGlobalParam.getLsTablesByGroup(groupNo);
        }else if(newtableid==tableId) {
			sLsTables = theGlobalParam.getLsTablesByGroup(groupNo);
            orderId=tmporderid;
			socketShowOrderDetail();
        }
	}

	public void SuccOrder(JsonObject message){
		// Ignored when there is no handler; otherwise forwards the sent discount as what=4, but
		// only when the order belongs to this table.
		if(_orderFragmentHandle==null)return;
        Log.i("PHPDB","在這裡處理menu發送過來的訂單。");
		int tmptableid=message.get("tableId").getAsInt();
		if(tmptableid==tableId){
			Message msg=new Message();
			msg.what=4;
			Bundle bnd=new Bundle();
			bnd.putInt("discount",message.get("discount").getAsInt());
			msg.setData(bnd);
			_orderFragmentHandle.sendMessage(msg);
		}
	}

    public void ShowSuccOrder(int discount){
        Log.i("PHPDB","ShowSuccOrder");
		// Asks the other terminals to print the order with content 0, then applies the discount.
		// SetTotalDisscount already redraws, so the extra redraw only repeats it.
		if(mqttClientUtil!=null)
		   mqttClientUtil.sendPrintOrder(this.orderId,this.tableId+"",0);
        SetTotalDisscount(discount,"","");
		socketShowOrderDetail();
    }

	public void ShowSuccOrderMenu(int discount){
		// Menu-device variant of ShowSuccOrder, without the MQTT print request.
		Log.i("PHPDB","ShowSuccOrderFromMenu");
		SetTotalDisscount(discount,"","");
		socketShowOrderDetail();
	}

	public void clientOrderChange(JsonObject message){
        Log.i("PHPDB","IM HERE 5");
		if(_orderFragmentHandle==null)return;
        Log.i("PHPDB","IM HERE 6");
		// Acts only for this table. Each of the seven keys copied below must be present, or the
		// get call fails. The data goes to the handler as what=3.
		int tmptableid=message.get("tableId").getAsInt();
        Log.i("PHPDB","tmptableid:"+tmptableid+";tableId:"+tableId);
		if(tmptableid==tableId){
			Log.i("PHPDB","IM HERE 7");
			Message msg=new Message();
			msg.what=3;
			Bundle bnd=new Bundle();
            bnd.putInt("status",message.get("status").getAsInt());
            bnd.putInt("number",message.get("number").getAsInt());
            bnd.putInt("oldnumber",message.get("oldnumber").getAsInt());
            bnd.putInt("printid",message.get("printid").getAsInt());
			bnd.putString("dishname",message.get("dishname").getAsString());
			bnd.putString("room",message.get("room").getAsString());
			bnd.putString("table",message.get("table").getAsString());
			msg.setData(bnd);
			_orderFragmentHandle.sendMessage(msg);
		}
	}

	public void clientOrderChangeAddition(JsonObject message){
		Log.i("PHPDB","IM HERE 15");
		if(_orderFragmentHandle==null)return;
		Log.i("PHPDB","IM HERE 16");
		Message msg=new Message();
		msg.what=7;
		// do_not_print is optional and defaults to 0. tableid is optional too: without it the
		// table of the order in the database is used, which needs that OrderPay to exist.
		// additionpprint and chasetip are read through getJsonString instead of get.
		int do_not_print=0;
		if(message.has("do_not_print")){
			do_not_print=message.get("do_not_print").getAsInt();
		}
		Log.i("OrderFragmentActivity","do_not_print:"+do_not_print);
		Bundle bnd=new Bundle();
		bnd.putString("subinfoids",message.get("subinfoids").getAsString());
		bnd.putString("subinfo",message.get("subinfo").getAsString());
		bnd.putString("memo",message.get("memo").getAsString());
		bnd.putString("orderid",message.get("orderid").getAsString());
		bnd.putInt("dishid",message.get("dishid").getAsInt());
		bnd.putInt("seq",message.get("seq").getAsInt());
		// a device names no table: the table is then the order's
		bnd.putInt("tableid",message.has("tableid") ? message.get("tableid").getAsInt()
				: dbView.querySingleOrderPay(message.get("orderid").getAsString()).getTable_id());
		bnd.putInt("do_not_print",do_not_print);
		bnd.putString("print_name",theGlobalParam.getJsonString(message,"additionpprint"));
		bnd.putString("oldadditions",message.get("oldadditions").getAsString());
		bnd.putString("chasetip",theGlobalParam.getJsonString(message,"chasetip"));
		msg.setData(bnd);
		_orderFragmentHandle.sendMessage(msg);
	}

	public void clientOrderChangeAdditionMobile(final JsonObject message){
        if(_orderFragmentHandle==null)return;
        Message msg=new Message();
        msg.what=10;
        Bundle bnd=new Bundle();
        // The mobile form names its keys "addtionsIds" and "addtions" and is forwarded as what=10.
        // Every key read must be present.
        bnd.putString("subinfoids",message.get("addtionsIds").getAsString());
        bnd.putString("subinfo",message.get("addtions").getAsString());
        bnd.putString("memo",message.get("memo").getAsString());
        bnd.putString("orderid",message.get("orderid").getAsString());
        bnd.putInt("dishid",message.get("dishid").getAsInt());
        bnd.putInt("seq",message.get("seq").getAsInt());
        bnd.putInt("tableid",message.get("tableid").getAsInt());
		bnd.putString("print_name",message.get("additionpprint").getAsString());
		bnd.putString("chasetip",message.get("chasetip").getAsString());
        msg.setData(bnd);
        _orderFragmentHandle.sendMessage(msg);
    }

    public void clientOrderAppendAddition(JsonObject message){
        Log.i("PHPDB","IM HERE 15");
        if(_orderFragmentHandle==null)return;
        Log.i("PHPDB","IM HERE 16");
        // Append variant, forwarded as what=9. It carries no memo keys beyond these and no chase
        // tip.
        Message msg=new Message();
        msg.what=9;
        Bundle bnd=new Bundle();
        bnd.putString("subinfoids",message.get("subinfoids").getAsString());
        bnd.putString("subinfo",message.get("subinfo").getAsString());
        bnd.putString("memo",message.get("memo").getAsString());
        bnd.putString("orderid",message.get("orderid").getAsString());
        bnd.putInt("dishid",message.get("dishid").getAsInt());
        bnd.putInt("seq",message.get("seq").getAsInt());
        bnd.putInt("tableid",message.get("tableid").getAsInt());
		bnd.putString("print_name",message.get("additionpprint").getAsString());
        msg.setData(bnd);
        _orderFragmentHandle.sendMessage(msg);
    }

	/**
	 * Prints the newly added modifiers of one dish line that has already been sent. It runs only
	 * when the additions text is non-empty, noPrint is 0 and the row found by order, dish and seq
	 * has status -1. The comma lists additions, subinfoids and oldadditions are matched by
	 * position, so additions and subinfoids must have the same count and order. In every case the
	 * list is redrawn at the end.
	 */
	public void printAdditionInfo(String addtions,String memo,String orderid,int dishid,int tableid,int seq,String subinfoids,int noPrint,String oldadditions,String chasetip,int do_not_print){
		Log.i("PHPDB","printAdditionInfo2."+addtions+";do_not_print:"+do_not_print);
		int num=dbView.querySingleOrderDetailBySeq(orderid,dishid,seq);
		OrderDetail od=dbView.querySingleOrderDetailByNum(num);
		if(!addtions.isEmpty()&&noPrint==0&&od!=null&&od.getStatus()==-1){
			Log.i("PHPDB","printer id:"+od.getDish_printid());

			List<Integer> printArr = new ArrayList<Integer>();
			String tmpAddtions = "";
			String tempArr[] = addtions.split(",");
			String oldAddArr[]=oldadditions.split(",");
			String subinfoidsArr[]=subinfoids.split(",");
			String tempPrint = "";
			int sid=0;
			// Builds tempPrint, the comma-separated printed names, and printArr, one printer per
			// position. A subdish uses its own print name and printer when set; otherwise it falls
			// back to the raw addition text and the dish's printer. Each id must parse as an int,
			// or parseInt throws.
			for(int i=0;i<subinfoidsArr.length;i++){
				sid=Integer.parseInt(subinfoidsArr[i].trim());
				SubDish sd = theGlobalParam.getSubDishBySubId(sid);
				if(i>0)tempPrint+=",";
				if(sd==null){
					tempPrint += tempArr[i];
					printArr.add(i,od.getDish_printid());
	                Log.i("PHPDB","addtion name:"+tempArr[i]+";pid:"+od.getDish_printid());
				}else{
					if(sd.getPrint_name().isEmpty()){
						tempPrint += tempArr[i];
	                    Log.i("PHPDB","addtion name2:"+tempArr[i]+";pid:"+sd.getPrintid());
					}else{
						tempPrint += sd.getPrint_name();
	                    Log.i("PHPDB","addtion name3:"+sd.getPrint_name()+";pid:"+sd.getPrintid());
					}
					if(sd.getPrintid()>0)
					   printArr.add(i,sd.getPrintid());
					else
						printArr.add(i,od.getDish_printid());
				}
			}

			String[] tempPrintArr=tempPrint.split(",");
			List<String> newPrintContent = new ArrayList<String>();
			List<Integer> newPrinterList = new ArrayList<Integer>();
			int getI=0;
			// group the additions that are not yet in the old list by printer
			if (oldAddArr.length != 0 && tempArr.length != 0) {
				if(printArr.size()>0){
					for(int p=0;p<tempArr.length;p++){
						Log.i("PHPDB","add item is"+tempArr[p]);
						// Only additions missing from oldadditions are printed. Each printer gets
						// one text of names, each followed by ", ". Example: additions A,B,C, old
						// additions A and printers 5,5,7 give newPrinterList [5,7] and contents
						// ["B, ","C, "].
						if(!theGlobalParam.checkInArray(oldAddArr, tempArr[p])){
							if(getI>0)
								tmpAddtions+=",";
							tmpAddtions+=tempPrintArr[p];
							getI++;
							int printIdNow=Integer.parseInt(printArr.get(p).toString());
							// Printer ids below 1 are collapsed to -1, so all unassigned additions
							// share one entry.
							if(printIdNow<1){
								printIdNow=-1;
							}
							boolean havePrinter=false;
							int newPrinterIndex=0;
							for(Integer newPrintId:newPrinterList){
								if(newPrintId==printIdNow){
									havePrinter=true;break;
								}
								newPrinterIndex++;
							}
							Log.i("PHPDB","newPrinterIndex:"+newPrinterIndex);
							if(!havePrinter){
								newPrinterList.add(printIdNow);
								newPrintContent.add(newPrinterIndex,tempPrintArr[p]+", ");
								newPrinterIndex++;
								Log.i("PHPDB","add content:"+newPrinterIndex+":"+tempPrintArr[p]+", ");
							}else{
								newPrintContent.set(newPrinterIndex,newPrintContent.get(newPrinterIndex).toString()+tempPrintArr[p]+", ");
								Log.i("PHPDB","newPrinterIndex:"+newPrinterIndex);
								Log.i("PHPDB","update content:"+newPrinterIndex+":"+tempPrintArr[p]+", ");
							}
						}
					}
				}
			}
			if(newPrintContent.size()>0){
				int sendIndex=0;
				// Content and printer share an index in their two lists, so the ticket for
				// contents[i] goes to newPrinterList[i].
				for(String printContent:newPrintContent){
					JsonArray jarr=new JsonArray();
					Dish dish=theGlobalParam.getDishByDishid(dishid);
					JsonObject tmpobj=new JsonObject();
					tmpobj.addProperty("number",od.getNumber());
					tmpobj.addProperty("price",0);
					// Drops the trailing ", " left by the grouping, so "B, " becomes "B".
					printContent=printContent.substring(0,printContent.length()-2);
					int print_no_dish=theGlobalParam.getUiSet().getPrintnodish();
					// With printnodish 0 the title is blank and only the modifiers print;
					// otherwise the dish's print name heads them.
					if(print_no_dish==0){
						tmpobj.addProperty("title","");
						tmpobj.addProperty("addtions",printContent);
					}else{
						tmpobj.addProperty("title",dish.getPrint_name());
						tmpobj.addProperty("addtions",printContent);
					}

					tmpobj.addProperty("memo",memo);
					if(chasetip.isEmpty())chasetip="";
					tmpobj.addProperty("chase",chasetip);
					jarr.add(tmpobj);
	                Log.i("PHPDB","jarr:"+jarr.toString());
					String staff_id=od.getStaffid();
	                Log.i("PHPDB","Staff id is "+staff_id);
					Table tbl=theGlobalParam.getTableByTableid(tableid);
					int sendPrinterId=newPrinterList.get(sendIndex);
					Log.i("PHPDB","sendPrinterId2:"+sendPrinterId);
					String company_name="";
					if(theGlobalParam.getMycompany().getName()!=null)
						company_name=theGlobalParam.getMycompany().getName();
					String tablename="";
					if(tbl!=null)
						tablename=tbl.getM_tablename();
	                Log.i("PHPDB","getMycompany:"+company_name);
	                Log.i("PHPDB","getM_tablename:"+tablename);
	                Log.i("PHPDB","jarr:"+jarr.toString());

					// do_not_print 1 skips sending, but the redraw below still runs.
					if(do_not_print==0)
					   theGlobalParam.sendPrintDeleteOrderMessage( sendPrinterId,"order",company_name,false,tablename,"",0,jarr );
					sendIndex++;
				}
			}else{
	            Log.i("PHPDB","THE addtions IS empty. ");
			}
		}
		// Redraws from the field orderId, not from the orderid argument.
		lsOrderDetails = dbView.querySelfOrderDetailCombo(orderId);
		if (lsOrderDetails != null)
			renovateCostListView(lsOrderDetails);
	}

	/**
	 * Mobile variant: the printed additions are the whole additions list. printArr gets an entry
	 * only for subdish ids that resolve, but it is matched by position against addtionsArr, which
	 * requires every id to resolve. Ids that are not positive fall back to the dish's printer
	 * instead of a shared -1.
	 */
	public void printAdditionInfoMobile(String addtions,String memo,String orderid,int dishid,int tableid,int seq,String subinfoids,int noPrint,String chasetip){
		Log.i("PHPDB","printAdditionInfo3."+addtions);
		JsonArray jarr=new JsonArray();
		int num=dbView.querySingleOrderDetailBySeq(orderid,dishid,seq);
		OrderDetail od=dbView.querySingleOrderDetailByNum(num);
		if(!addtions.isEmpty()&&noPrint==0&&od!=null&&od.getStatus()==-1){
			Dish d=theGlobalParam.getDishByDishid(dishid);
			int printerid=od.getDish_printid();

			String oldadditionsStr=od.getDish_additons();
			Log.i("PHPDB","oldadditionsStr:"+oldadditionsStr);
			String[] addtionsArr=addtions.split(",");
			String[] subinfoidsArr=subinfoids.split(",");
			String[] oldadditionsArr=oldadditionsStr.split(",");

			Log.i("PHPDB","addtionsArr:"+addtionsArr.toString()+"；addtionsArr size:"+addtionsArr.length);

			List<String> newPrintContent=new ArrayList<String>();
			List<Integer> newPrinterList = new ArrayList<Integer>();
			List<Integer> printArr = new ArrayList<Integer>();

	        int sid=0,index=0;
			for(int i=0;i<subinfoidsArr.length;i++){
				sid=Integer.parseInt(subinfoidsArr[i].trim());
				SubDish sd = theGlobalParam.getSubDishBySubId(sid);
				if(sd!=null){
	                int pid=-1;
	                if(sd.getPrintid()>0){
	                    pid=sd.getPrintid();
	                }
	                printArr.add(index,pid);
	                index++;
				}else{
	                Log.i("PHPDB","sd is null,sid:"+sid);
				}
			}

	        Log.i("PHPDB","printArr:"+printArr.toString());

	        // group the additions by printer, falling back to the dish printer
	        int printIdNow=0;
	        for(int i=0;i<printArr.size();i++){
	            printIdNow=Integer.parseInt(printArr.get(i).toString());
	            if(printIdNow<1){
	                printIdNow=printerid;
				}
	            boolean havePrinter=false;
	            int newPrinterIndex=0;
	            for(Integer newPrintId:newPrinterList){
	                if(newPrintId==printIdNow){
	                    havePrinter=true;break;
	                }
	                newPrinterIndex++;
	            }
	            if(!havePrinter){
	                newPrinterList.add(printIdNow);
	                newPrintContent.add(newPrinterIndex,addtionsArr[i].trim()+", ");
	                newPrinterIndex++;
	                Log.i("PHPDB","add content:"+newPrinterIndex+":"+addtionsArr[i].trim()+", ");
	            }else{
	                String oldAddistr=newPrintContent.get(newPrinterIndex);
	                String newAddistr=addtionsArr[i].trim()+", ";
	                Log.i("PHPDB","oldAddistr:"+oldAddistr);
	                if(oldAddistr!=null)
	                  newAddistr=oldAddistr+newAddistr;
	                newPrintContent.set(newPrinterIndex,newAddistr);
	                Log.i("PHPDB","newPrinterIndex:"+newPrinterIndex);
	                Log.i("PHPDB","update content:"+newPrinterIndex+":"+newAddistr);
	            }
	        }

	        Log.i("PHPDB","noPrint:"+noPrint);
			if(newPrintContent.size()>0){
				int sendIndex=0;
				// One tmpobj inside jarr is reused for every printer. Its title and addtions are
				// rewritten before each send, so each printer receives its own text in the same
				// array.
				JsonObject tmpobj=new JsonObject();
	            tmpobj.addProperty("number",od.getNumber());
	            tmpobj.addProperty("price",0);
				tmpobj.addProperty("memo",memo);
				tmpobj.addProperty("chase",chasetip);
	            jarr.add(tmpobj);
				Table tbl=theGlobalParam.getTableByTableid(tableid);
				String table_name = tbl != null ? tbl.getM_tablename() : "";
				int print_no_dish=theGlobalParam.getUiSet().getPrintnodish();
				for(String printContent:newPrintContent){
	                int sendPrinterId=newPrinterList.get(sendIndex);
	                Log.i("PHPDB","sendPrinterId:"+sendPrinterId);
					printContent=printContent.substring(0,printContent.length()-2);
	                Log.i("PHPDB","printContent:"+printContent+",addtions:"+addtions);
					if(print_no_dish==0){
						tmpobj.addProperty("title","");
						tmpobj.addProperty("addtions",printContent);
					}else{
						tmpobj.addProperty("title",d.getPrint_name());
						tmpobj.addProperty("addtions",printContent);
						Log.i("PHPDB","dish name is "+d.getDish_name()+"; print name is "+d.getPrint_name());
					}

	                Log.i("PHPDB","dish name is "+d.getDish_name()+"; print name is "+d.getPrint_name());

					theGlobalParam.sendPrintDeleteOrderMessage( sendPrinterId,"order",theGlobalParam.getMycompany().getName(),false,table_name,"",0,jarr );
					sendIndex++;
				}
			}
		}
		lsOrderDetails = dbView.querySelfOrderDetailCombo(orderId);
		if (lsOrderDetails != null)
		    renovateCostListView(lsOrderDetails);
	}

	public void clientOrder(JsonObject a_message) {
		Log.i("OrderFragmentActivity", "========OrderFragmentActivity clientOrder==========="+a_message.toString());
        
        
        if(this._orderFragmentHandle==null) {
        	return;
        }
        
		// Both orderid and method must be present. Only this order's updates go on, as an empty
		// what=0 message.
		String tmporderid = a_message.get("orderid").getAsString();
		String method = a_message.get("method").getAsString();
		Log.i("OrderFragmentActivity", "method:" + method);
		   
        if(tmporderid.equalsIgnoreCase(this.orderId)) {
        	this._orderFragmentHandle.sendEmptyMessage(0);
        }
	}
	
	/**
	 * For a sent line (status -1) whose new count is 0, sends a delete ticket with the old count
	 * and a delete note to the given printer. Any other change only redraws, and every call ends
	 * with that redraw.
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
        if(status==-1) {
        	if(_soServer==null) {
        		// Tries getServer up to three times while the server is null, before the printer
        		// lookup.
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
    		Printer p = theGlobalParam.GetPirnterById(printserver_id);
            if(p!=null) {
            	p.getPrinter_ip();
    	        String ptype = p.getPrinter_type();
    	        if(ptype.equals("Raster")) {
        	        ptype = "Raster";
    	        }
    	        if(ptype.equals("Line")) {
    	        }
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
        
        socketShowOrderDetail();
	}
	
	
	
	public void reloadAccountFragmentData() {
		Log.i("OrderFragmentActivity", "reloadAccountFragmentData");
		// Must be called only while AccountFragment fills the right pane; with OrderFragment there
		// the cast throws before the null check.
		AccountFragment fram = (AccountFragment)getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
		if(fram!=null) {
			fram.renovateData();
		}
	}
	
	public void socketShowOrderDetail() {
		// The common refresh. It rereads the rows for orderId and redraws the list, which also
		// recomputes the totals, discountValue and lsFinishedDish.
		Log.i("OrderFragmentActivity", "socketShowOrderDetail");
		this.lsOrderDetails = this.dbView.querySelfOrderDetailCombo(this.orderId);
		this.renovateCostListView(lsOrderDetails);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        // The request and result codes are not examined. Only results whose actionType extra is
        // deleteCostDish act, by deleting the row named by num, orderid, dishid and seq.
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
	 
     @Override
	 protected void onResume() {
		super.onResume();
		//注册广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
		
		// A new HTTP broadcast receiver is created and registered on each resume. onPause
		// unregisters the current one, so resume and pause must stay paired.
		this.hBroadcastRecive = new HttpdBroadcastRecive(this);
		hBroadcastRecive.initBroadcastRecive(this);
		
		Log.i("OrderFragmentActivity", "ofdc onResume:"+bFirst);
		
		IntentFilter filter = new IntentFilter("com.android.usb.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // mUsbReceiver hears the permission reply requested by doDiscovery as well as attach
            // and detach events.
            context.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mUsbReceiver, filter);
        }
		
		// The first resume follows onCreate, which has already bound and drawn. Later resumes
		// rebind listeners and redraw, since the order may have changed meanwhile.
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
	        // Handles only the first attached device that USBPort.isUsbPrinter accepts, then
	        // stops. With permission, it stores the device and builds a PrintObject for each
	        // configured printer IP that checkUserPrinterByIP accepts. Without permission, it
	        // sends a request, and the reply reaches mUsbReceiver.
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
        					
        					// Each PrintObject starts online with its error and offline counters
        					// at zero. Its port is a USBPort only when both the stored device and
        					// a Handler registered under that IP exist; otherwise the port is
        					// null.
        					List<String> lsPrinterIP = this.theGlobalParam.getLsPrinterIP();
        					if(lsPrinterIP!=null&&lsPrinterIP.size()>0) 
        					{
        	            		for(String printer_ip : lsPrinterIP) {
        	            			if(this.theGlobalParam.checkUserPrinterByIP(printer_ip)) {
        	            				Log.i("OrderFragmentActivity", "usb printer:"+printer_ip);	
        	            				
        	            				BasePrinterPort printerPort = null;
        	            				boolean isUsbPrinter = false;           					
        	            				Handler printerHandler = null;            				
        	            				try {		
        	            					@SuppressWarnings("unchecked")
        									Map<String, Handler> printerHandlerList = this.theGlobalParam.getPrinterHandlerList();
        	            					if(printerHandlerList!=null&&printerHandlerList.size()>0) {
        	            						// Looks up the Handler whose key equals the printer
        	            						// IP. With no match printerHandler stays null.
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
        	    	        	        	if(usbPrinter!=null&&printerHandler!=null) {
        	    	        	        		printerPort = new USBPort(this,usbPrinter,printerHandler);
        	    	        	        	}
        	    	                       	PrintObject printObject = new PrintObject();	 
        	    	                       	printObject.setIsOnline(true);
        	    	                       	printObject.setPrinter_ip(printer_ip);
        	    	                       	printObject.setIsUsbPrinter(isUsbPrinter);
        	    	                       	printObject.setPrinterPort(printerPort);
        	    	                       	printObject.setIsShowErrorMessage(false);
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
     	                 	 // The reply is broadcast with the USB_PERMISSION action that
     	                 	 // mUsbReceiver checks.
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
		// Pairs the three registrations made in onResume.
		unregisterReceiver(receiver);
		unregisterReceiver(hBroadcastRecive);
		unregisterReceiver(mUsbReceiver);
	}
	private void innit() {
		// Binds views and listeners. onCreate calls this before touching any of these fields, so
		// it must stay first.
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
        // Needs a row chosen on the cost list first; without one nothing happens.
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
        // Sends "room|table|text" as a code message to the given printer, using the room and table
        // names held by this screen.
        theGlobalParam.sendPrintMessage("POS", printer.getPrinter_id(), "code", this.roomname+"|"+this.tableName+"|"+str);
        
    }
    
    public void setSplitShow(boolean b) {
    	this.isSplitShow = b;
    }
    
    public void setNull() {
    	this.mOrderDetail = null;
    }
    
    /**
     * Redraws and moves to AccountFragment. A seqs text longer than one character is also sent to
     * the other terminals as a split.
     */
    public void SplitToChangeView(String seqs) {
    	this.socketShowOrderDetail();
    	this.changeView4();
    	if(seqs!=null&&seqs.length()>1&&this.mqttClientUtil!=null) {
    		this.mqttClientUtil.sendSplitOrder(this.orderId, this.tableId, seqs);
    	}
    }
    
    public void changeView4() {
    	// Replaces the right pane with a fresh AccountFragment for this order and table. The group
    	// is passed only for room orders.
    	Log.i("PHPDB", "右側fragment更改至AccountFragment");
		this.setSplitShow(false);
		AccountFragment flFragrigft = new AccountFragment();
		flFragrigft.SetTableId(tableId);
		flFragrigft.SetOrderId(orderId);
        if(costType.equals("room")) {
        	flFragrigft.SetGroupNO(groupNo);
        }
        flFragrigft.SetCostType(costType);
		flFragrigft.setArguments(this.getIntent().getExtras());
		FragmentManager fm4 = getSupportFragmentManager();
		FragmentTransaction fragtran = fm4.beginTransaction();
		fragtran.replace(R.id.order_right_layout, flFragrigft);
		fragtran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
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
    	new WaitingDialog(this, billType, recieveEmailStr,this.tableId,this.orderId,lastp,R.style.MyDialog).show();
    }
    
    public void resetBill() {
    	// Puts this table's order back to status 3 in GlobalParam's cache.
    	this.theGlobalParam.UpdateTableOrderStatus(this.tableId, this.orderId, 3);
    }

    @Override
    public void onClick(View v) {
        // Any click resets the idle counter. While an email is sending or a print is running,
        // every button is ignored.
        theGlobalParam.setLazycount(0);

        if (theGlobalParam.isEmailSending())
            return;
        if (theGlobalParam.getIsPrint()) {
            return;
        }

        switch (v.getId()) {
            case R.id.order_backbtn: {
                Log.i("OrderFragmentActivity", "onClick:order_backbtn");

                if (theGlobalParam.getIsPrint())
                    return;
                if (theGlobalParam.isEmailSending())
                    return;
                // Leaving during accounting tells the other terminals the bill is no longer ready,
                // with state 3, and clears the accounting flag.
                if (theGlobalParam.getIsAccounting()) {
                    if (mqttClientUtil != null) {
                        mqttClientUtil.sendReadyBill("", tableId, orderId, 3, false, theGlobalParam.getLocalIP());
                    }
                    theGlobalParam.setIsAccounting(false);
                }
                Log.i("OrderFragmentActivity", "back to delete: " + theGlobalParam.getOrderIdValue(orderId) +
                        ",," + theGlobalParam.isForBillModify() +
                        "..." + tableId);

                {
                    int retry = 0;
                    // Stops as soon as a server is found, after clearing the customer display.
                    // While none is found, getServer is retried three times.
                    while (_soServer != null || retry < 3) {
                        Log.i("PHPDB", "code:026-2,try times:" + retry);
                        if (_soServer != null) {
                            _soServer.sendOrderToDisplayEmpty();
                            break;
                        } else {
                            retry++;
                            Log.i("PHPDB", "重新啟動socket server:026-2");
                            _soServer = theGlobalParam.getServer();
                            continue;
                        }
                    }
                }

                // Group 9988 orders and bills being modified only exist while this screen is open,
                // so their rows are deleted on leaving. Takeaway orders remove their takeaway
                // record; others remove the virtual table at tableId - 1000, for example 1005
                // gives 5.
                if (groupNo == 9988 || theGlobalParam.isForBillModify()) {

                    dbManager.deleteOrderDetailByOrderId(orderId);
                    dbManager.deleteOrderPayByOrderId(orderId);
                    if (costType.equals("takeaway")) {
                        dbManager.deleteTakeaway(tableId);
                    } else {
                        if (tableId > 0) {
                            theGlobalParam.deleteVirtualTable(tableId - 1000);
                        }
                    }
                    theGlobalParam.setForBillModify(false);
                }
                finish();
                break;
            }
            case R.id.o_searchbtn:
                Log.i("OrderFragmentActivity", "onClick:o_searchbtn");
                if (etSearch.getText().toString().isEmpty()) {
                    return;
                }
                ItemCodeSearchDialog icdlg = new ItemCodeSearchDialog(this, lang, etSearch.getText().toString(),
                        orderId, R.style.MyDialog);
                icdlg.setCancelable(false);
                icdlg.setCanceledOnTouchOutside(false);
                icdlg.show();
                break;

            case R.id.o_historybtn:
                Log.i("OrderFragmentActivity", "onClick:o_historybtn");
                new HistoryDialog(this, orderId, R.style.MyDialog).show();

                break;
            case R.id.o_additembtn:
                Log.i("OrderFragmentActivity", "onClick:o_additembtn");

                new NewOrderDetailDialog(this, R.style.MyDialog, orderId, theGlobalParam.getMainPrintid(), tableId).show();
                break;
            case R.id.o_printinfobtn:
                Log.i("OrderFragmentActivity", "onClick:o_printinfobtn");
                PrintInfomationDialog print_dlg = new PrintInfomationDialog(this, R.style.MyDialog);
                print_dlg.show();
                break;
        	case R.id.o_tableOrdercode:
        		Log.i("OrderFragmentActivity", "onClick:o_tableOrdercode");
                PrintOrderCodeDialog printOrderCodeDialog = new PrintOrderCodeDialog(tableName, order_code, orderCodeType, orderId, tableId, context, R.style.MyDialog);
                printOrderCodeDialog.show();
        		break;
            case R.id.o_tableCode: {
                Log.i("OrderFragmentActivity", "onClick:o_tableCode");
                // With printcode 0 the click is ignored; with any other value the case only
                // breaks.
                if (theGlobalParam.getUiSet().getPrintcode() == 0) {
                    return;
                }
                break;
            }
            case R.id.ordercode_btn: {
                Log.i("OrderFragmentActivity", "onClick:ordercode_btn");
                PrintOrderCodeDialog printOrderCodeDialog2 = new PrintOrderCodeDialog(tableName, order_code, orderCodeType, orderId, tableId, context, R.style.MyDialog);
                printOrderCodeDialog2.show();

                String order_code_str = "";
                // The label prefix follows orderCodeType: the open code label for a table
                // activation code, the order code label otherwise.
                if (orderCodeType == 1) {
                    order_code_str = getString(R.string.open_codeset) + order_code;
                } else {
                    order_code_str = getString(R.string.print_ordermessage_ordercode_title) + order_code;
                }

                if (!order_code_str.isEmpty()) {
                    printOrderCodeDialog2.updateOrderCode(order_code_str);
                }
                break;
        	}

            case R.id.o_changetablebtn:
                Log.i("OrderFragmentActivity", "onClick:o_changetablebtn");
                // A table cannot change during accounting or after the order has been split. Only
                // room orders may change table; other types get a toast.
                if (theGlobalParam.getIsAccounting()) {
                    return;
                }
                if (issplitOrdered())
                    return;
                if (costType.equals("room")) {
                    new ChangeTableDialog(this, R.style.MyDialog, tableId).show();
                } else {
                    ShowToast(R.string.toast_orderFragmentActivity_cantdolikethis);
                }

                break;
            case R.id.p_person_number:
            case R.id.p_person_numberTv: {
                Log.i("OrderFragmentActivity", "彈出dialog，修改人數。");
                ChangePeopleNumberDialog pNumberDlg = new ChangePeopleNumberDialog(this, orderId, R.style.MyDialog);
                pNumberDlg.show();
                break;
            }

            case R.id.f_checkoutbtn://结账
                Log.i("OrderFragmentActivity", "onClick:f_checkoutbtn");
                if (theGlobalParam.getMainPrinter() == null) {
                    ShowToast(R.string.toast_pleaseSetMainPrint);
                    return;
                }
                // Status 10 marks a bill already settled; checking out again goes through the
                // reset dialog.
                if(theGlobalParam.GetTableOrderStatus(tableId,orderId)==10){
                    //已结账的账单进行重新结账
                    ResetBillDialog dialog = new ResetBillDialog(this,R.style.MyDialog);
                    dialog.show();
                    return;
                }

                if (lsOrderDetails.size() == 0) {
                    ShowToast(R.string.toast_orderFragmentActivity_pleaseorder);
                    return;
                }
                changeView4();
                break;
            case R.id.f_cancleorderbtn:
                Log.i("OrderFragmentActivity", "onClick:f_cancleorderbtn");
                // A bill with any served dish (status 1) cannot be cancelled. Otherwise the
                // manager password dialog opens in mode 1.
                if (lsFinishedDish.size() > 0) {
                    ShowToast(R.string.toast_canclebill_cantcancle);
                    return;
                }
                ManagerPassDialog pdlg = new ManagerPassDialog(this, R.style.MyDialog, 1);
                pdlg.show();
                break;

            case R.id.f_printorderbtn://确认下单
                Log.i("OrderFragmentActivity", "onClick:f_printorderbtn");

                // Blocked until onCreate found a usable kitchen printer, and blocked while the
                // order has no rows.
                if (hasSetPrint == false) {
                    ShowToast(R.string.toast_pleaseSetPrint);
                    return;
                }

                if (lsOrderDetails != null && orderPay != null) {
                    if (lsOrderDetails.size() == 0) {
                        ShowToast(R.string.toast_orderFragmentActivity_pleaseorder);
                        return;
                    }

                    Log.i("ready print:", orderPay.getStatus() + "::hasNewAddDish - " + theGlobalParam.isHasNewAddDish());
                    // With automatic receipts on, AccountFragment opens first unless accounting
                    // was already running. The copy in isAccounting later tells
                    // closeAccountFragment whether to switch back.
                    if (theGlobalParam.isAutoPrintReceipt()) {
                        isAccounting = theGlobalParam.getIsAccounting();
                        Log.i("OrderFragmentActivity", "isAccounting:" + isAccounting);
                        if (!isAccounting) {
                            changeView4();
                        }
                    }
                    PrintOrderFormDialog print_order_dlg = new PrintOrderFormDialog(this, 1, tableId, R.style.MyDialog);
                    print_order_dlg.show();
                }
                break;

            case R.id.o_chase_order: {
                Log.i("OrderFragmentActivity", "onClick:o_chase_order");
                Log.i("OrderFragmentActivity", "發送追單的請求");
                if (orderId != null && !orderId.isEmpty()) {
                    ChaseOrderDialog chase = new ChaseOrderDialog(this, R.style.MyDialog, orderId);
                    chase.show();
                }
                break;
            }

            case R.id.f_order_record_btn: {
                Log.i("OrderFragmentActivity", "onClick:f_order_record_btn，打印訂單記錄。");

                // Same automatic receipt rule as the confirm-order button, followed by the record
                // dialog.
                if (theGlobalParam.isAutoPrintReceipt()) {
                    isAccounting = theGlobalParam.getIsAccounting();
                    Log.i("OrderFragmentActivity", "isAccounting:" + isAccounting);
                    if (!isAccounting) {
                        changeView4();
                    }
                }
                OrderRecordDialog record_dlg = new OrderRecordDialog(this, R.style.MyDialog, orderId);
                record_dlg.show();
                break;
            }

            default:
                Log.i("OrderFragmentActivity", "onClick:default");
                break;
        }
    }

    private void closeKeybord() {
        // Hides the soft keyboard only when some view has focus.
        Log.i("PHPDB", "Dismiss and CLOSE THE KEYWBORD.");
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void ShowDisscount() {
        DisscountDialog dialog = new DisscountDialog(this, R.style.MyDialog, "OrderFragmentActivity");
        dialog.show();
    }

    private void ShowToast(int tipres) {
        Toast toast = Toast.makeText(this, this.getString(tipres), Toast.LENGTH_SHORT);
        // Centres the toast with half of its default offsets.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    /**
     * Tags the given rows with a new order group id and records the group with the current time,
     * device "POS", the Android id and the order. An empty list returns 0 and writes nothing. The
     * id is redrawn while checkOrderGroupId reports it already used, at most five times.
     */
    public int addOrderGroup(List<OrderDetail> mylsorderdetail) {
        Log.i("OrderFragmentActivity", "addOrderGroup");
        int curGroupId = 0;

        if (mylsorderdetail.size() > 0) {

            //产生curGroupId
            int tryI = 0;
            curGroupId = theGlobalParam.getRandNumber();
            while (tryI < 5) {
                if (dbView.checkOrderGroupId(curGroupId)) {
                    curGroupId = theGlobalParam.getRandNumber();
                    tryI++;
                } else {
                    break;
                }
            }
            Log.i("OrderFragmentActivity", "curGroupId:" + curGroupId);

            //组成OrderGroup insert
            String date_time = theGlobalParam.getNowTime();
            OrderGroup orderGroup = new OrderGroup();
            orderGroup.setGroupid(curGroupId);
            orderGroup.setDate_time(date_time);
            orderGroup.setDevice("POS");
            orderGroup.setDevice_id(theGlobalParam.getTheAndroidId());
            orderGroup.setOrder_id(orderId);
            Log.i("OrderFragmentActivity", "orderId:" + orderId);
            dbManager.addOrderGroup(orderGroup);

            //组成OrderDetail_groupid update
            for (OrderDetail od : mylsorderdetail) {
                dbManager.updateOrderDetail_groupid(orderId, od.getSeq(), curGroupId);
            }
        }

        return curGroupId;
    }

    /**
     * Sends an order receipt to the main printer. A groupid above 0 keeps only that group's rows
     * and uses the group's time. Otherwise all rows print with the order start time and groupOrder
     * is forced to 0. Combo child rows get a "-  " prefix, their additions in brackets in the
     * title, empty addtions, and a total only when the price is above zero.
     */
    public void printOrderRecord(int groupid, int groupOrder)
    {
        Log.i("OrderFragmentActivity", "printOrderRecord:" + groupid);
        List<OrderDetail> orderDetail = dbView.querySelfOrderDetailCombo(orderId);
        JsonObject tmpobj;
        JsonArray jarr = new JsonArray();

        if (orderDetail != null) {
            String addtions;
            //组成OrderList
            for (OrderDetail orderdetail : orderDetail) {
                Log.i("OrderFragmentActivity", "orderdetail ordergroup:" + orderdetail.getOrdergroup()+";groupid:"+groupid);
                if (orderdetail.getOrdergroup() != groupid && groupid > 0)
                    continue;
                tmpobj = new JsonObject();
                String chasetip = "";

                tmpobj.addProperty("chase", chasetip);

                // Concatenating with "" turns a null into "null", so the two tests treat null and
                // empty alike.
                if (("" + orderdetail.getDish_additons()).equals("") |
                        ("" + orderdetail.getDish_additons()).equals("null")) {
                    addtions = "";
                } else {
                    addtions = theGlobalParam.getAddtionPrintContent(orderdetail.getDish_additons());
                    Log.i("OrderFragmentActivity", "addtions:" + addtions);
                }
                tmpobj.addProperty("addtions", addtions);

                tmpobj.addProperty("memo", "");
                tmpobj.addProperty("price", orderdetail.getPrice());

                String dishTitle = orderdetail.getDish_name();
                if (orderdetail.getIs_combo() == 1) {
                    dishTitle = "-  " + dishTitle;
                    if (orderdetail.getDish_additons() != null && !orderdetail.getDish_additons().isEmpty()) {
                        dishTitle += "(" + orderdetail.getDish_additons() + ")";
                    }
                    tmpobj.addProperty("addtions", "");
                    if (orderdetail.getPrice().compareTo(BigDecimal.ZERO) > 0) {
                        tmpobj.addProperty("total", orderdetail.getPrice() + "");
                    } else {
                        tmpobj.addProperty("total", "");
                    }
                }
                tmpobj.addProperty("number", orderdetail.getNumber());//dish number
                tmpobj.addProperty("title", dishTitle);

                jarr.add(tmpobj);
            }
        }

        String print_time = "";
        if (groupid > 0) {
            OrderGroup orderGroup = dbView.getOrderGroup(orderId, groupid);
            if (orderGroup != null)
                print_time = orderGroup.getDate_time();
        } else {
        	groupOrder=0;
            print_time = orderPay.getStart_time();

        }


        int pid = theGlobalParam.getMainPrintid();

        String staffname = "";

        JsonObject jo = new JsonObject();
        jo.addProperty("orderid", orderId);
        jo.addProperty("print_barcode", theGlobalParam.getUiSet().getPrint_Barcode());
        jo.addProperty("printway", 0);


        // The staff name is sent empty, and the JSON extra carries the order id, the barcode
        // setting and printway 0.
        theGlobalParam.sendPrintOrderGroup(theGlobalParam.getTheAndroidId(), pid, tableName, staffname, jarr, groupOrder, print_time, jo);


    }

    public void choosePrintcontent(int content, String odstaffid, boolean updateTable, String table_name) {
        // Optionally takes a new table name first and refreshes the cached table list, then prints
        // as usual.
        if (updateTable) {
            Log.i("OrderFragmentActivity", "Update table,table_name:" + table_name);
            tableName = table_name;
            tableNoTv.setText(tableName);
            theGlobalParam.setLsTableInfo(dbView.queryTable());
        }
        choosePrintcontent(content, odstaffid);
    }

    /**
     * Content 0 prints every row. Any other value prints only new rows (status 0), which first get
     * their own order group; with none, a toast is shown and nothing prints. The receipt goes out
     * through printOrderRecord when automatic receipts, printneworders 1 and a real table all
     * hold, or otherwise through AccountFragmentBill2. Then the pane switches back if needed, the
     * kitchen tickets go out, and the other terminals are asked to print.
     */
    public void choosePrintcontent(int content, String odstaffid) {
        List<OrderDetail> mylsorderdetail = null;
        int curGroupId = 0;
        if (content == 0) {
            mylsorderdetail = lsOrderDetails;
            odGroupByPrintid(mylsorderdetail, odstaffid);
        } else {
            mylsorderdetail = new ArrayList<>();
            for (int i = 0; i < lsOrderDetails.size(); i++) {
                OrderDetail orderDetail = lsOrderDetails.get(i);
                if (orderDetail.getStatus() == 0) {
                    mylsorderdetail.add(orderDetail);
                }
            }

            if (mylsorderdetail.size() > 0) {

                curGroupId = addOrderGroup(mylsorderdetail);

                odGroupByPrintid(mylsorderdetail, odstaffid);

                Log.i("==后续添加菜肴数量==", "" + mylsorderdetail.size());
            } else {
                Toast.makeText(me, this.getString(R.string.toast_dataisnull), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (theGlobalParam.isAutoPrintReceipt() && theGlobalParam.getUiSet().getPrintneworders() == 1 && tableId > 0) {
        	int groupCount = dbView.getOrderDetailMaxGroupCount(orderId);
        	Log.i("OrderFragmentActivity","groupCount:"+groupCount);
            printOrderRecord(curGroupId, groupCount);
        } else {
            AccountFragmentBill2();
        }
        closeAccountFragment();
        printOrderForm();
        // 下单同时打印收据
        Log.i("OrderFragmentActivity", "下單同時打印收據");
        if (mqttClientUtil != null) {
            mqttClientUtil.sendPrintOrder(orderId, tableId + "", content);
        }
    }

    /**
     * Adds the new rows (status 0) to the caller's list and prints them to the kitchen. Unlike
     * choosePrintcontent, no order group is made and no receipt is printed.
     */
    public void choosePrintcontent2(ArrayList<OrderDetail> mylsorderdetail, String odstaffid) {
        for (int i = 0; i < lsOrderDetails.size(); i++) {
            OrderDetail orderDetail = lsOrderDetails.get(i);
            if (orderDetail.getStatus() == 0) {
                mylsorderdetail.add(orderDetail);
            }
        }

        if (mylsorderdetail.size() > 0) {

            odGroupByPrintid(mylsorderdetail, odstaffid);
            Log.i("==后续添加菜肴数量==", "" + mylsorderdetail.size());
            printOrderForm();
        } else {
            Toast.makeText(me, this.getString(R.string.toast_dataisnull), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches back to OrderFragment only when automatic receipts are on and the print button
     * itself opened AccountFragment.
     */
    private void closeAccountFragment() {
        if (!theGlobalParam.isAutoPrintReceipt())
            return;
        Log.i("OrderFragmentActivity", "isAccounting1:" + isAccounting + ";isAccounting2:" + theGlobalParam.getIsAccounting());
        if (!isAccounting && theGlobalParam.getIsAccounting()) {
            changeToOrderFragment();
        }
    }

    // 打印分单；若打印时是手机登录状态，需传入服务员编号
    public void odGroupByPrintid(List<OrderDetail> ls, String odstaffid) {
        // 按菜色打印机id将菜色分单以供打印
        hmCookList.clear();

        // printnodish: 1 prints the dish name above its modifiers, 0 lets the modifiers take its
        // place.
        int print_no_dish = theGlobalParam.getUiSet().getPrintnodish(); // 1：表示打印菜色名称,0:表示不打印
        // hmCookList: printerid->List<CookDish>
        Log.i("PHPDB", "ls.size()->" + ls.size());
        // With modifier_quantity 1, each modifier is printed with its count, for example "Spicy
        // X2".
        int modifier_quantity = 0;
        if (theGlobalParam.getUiSet() != null)
            modifier_quantity = theGlobalParam.getUiSet().getModifier_quantity();
        Log.i("OrderFragmentActivity", "modifier_quantity:" + modifier_quantity);


        // get subdish group.
        theGlobalParam.setSubDishGroup(dbView.queryGlobalSubDishGroup(lang));

        // For each row whose dish has a printer, a CookDish is built for the dish's own printer,
        // and its modifiers are sorted into solo tickets, tickets on other printers, or lines
        // under the dish. Rows whose printer id is -1 are skipped entirely.
        for (int j = 0; j < ls.size(); j++) {
            OrderDetail od = ls.get(j);
            int npid = od.getDish_printid();// 菜色对应打印机id
            Log.i("PHPDB", "npid:" + npid);
            if (npid != -1) {
                CookDish cd = new CookDish();
                cd.setNum(od.getNum());
                cd.setDishid(od.getDish_id());
                cd.setNumber(od.getNumber());//菜色组合序号
                // The dish's print name is used, falling back to the dish name when the print name
                // is empty.
                String dishtitle = theGlobalParam.GetDishPrintNameByDishid(od.getDish_id()); // 根据菜色id取打印名称
                if(dishtitle.isEmpty())    dishtitle = od.getDish_name();
                cd.setTitle(dishtitle);
                cd.setMemo(od.getDish_memo());
                cd.setStatus(od.getStatus());
                cd.setPrice(od.getPrice() + "");
                cd.setIs_soloprint(false);

                //若打印的时候是手机登录状态，这里插入该菜色对应的服务员id
                if(theGlobalParam.isStaffon() && odstaffid != "" && od.getStatus() == 0) {
                    Log.i("OrderFragmentActivity","choosePrintcontent done: " + od.getNum() + ",," + odstaffid);
                    dbManager.updateOrderDetail_staff(od.getNum(), odstaffid);
                }

                // 獨立打印
                String additionids = od.getDish_addtionids();
                String additionsNums = od.getDish_additonsNum();
                if(additionids != null && additionids != "" ) {
                    if (additionids.length() > 0) {
                        String[] addarr = additionids.split(",");
                        String[] addarr_num = additionsNums.split(",");
                        int addarrlen = addarr_num.length;
                        String addarr_soloprint="";
                        String addarr_old="";

                        String addarr_soloprint_nums="";
                        String addarr_old_nums="";
                        // solo print and normal print;
                        // 分拣打印出单子
                        for (int index =0; index < addarr.length; index ++) {
                            String subdishid = addarr[index];
                            if (subdishid == null || subdishid.equals("null") || subdishid.isEmpty()) continue;
                            int subdidint = Integer.parseInt(subdishid.trim());
                            SubDish sd = theGlobalParam.getSubDishBySubId(subdidint);
                            if (sd == null && subdidint > 0) {
                                sd = dbView.querySubDishById(lang,subdidint);
                                Log.i("OrderFragmentActivity", "get subdish again 1.");
                            }
                            if(sd == null) {
                                Log.i("OrderFragmentActivity", "sd is null continue 1;");
                                continue;
                            }
                            int subgroupid = sd.getSubdish_group();
                            if (subgroupid > 0) {
                                SubDishGroup subDishGroup = theGlobalParam.getSubDishGroup(subgroupid);
                                Log.i("OrderFragmentActivity","addarrId:" + subdidint +";solo print:" + (subDishGroup != null ? subDishGroup.getSolo_print() +";group:" + subDishGroup.getGroup() : "null"));
                                if (subDishGroup != null && subDishGroup.getSolo_print() == 1) {
                                    addarr_soloprint += subdidint + ","; // solo print additions
                                    String tmpnum = "1";
                                    if (index < addarrlen && addarr_num[index] != null && !addarr_num[index].isEmpty())
                                        tmpnum = addarr_num[index];
                                    addarr_soloprint_nums += tmpnum + ",";
                                } else {
                                    addarr_old += subdidint + ","; // old vision  additions
                                    String tmpnum = "1";
                                    if (index < addarrlen && addarr_num[index] != null && !addarr_num[index].isEmpty())
                                        tmpnum = addarr_num[index];
                                    addarr_old_nums += tmpnum + ",";
                                }
                            }

                        }
                        Log.i("OrderFragmentActivity", "add_soloprint:" + addarr_soloprint +";;add_old:" + addarr_old);
                        Log.i("OrderFragmentActivity", "add_soloprint_nums:" + addarr_soloprint_nums +";;add_old_nums:" + addarr_old_nums);

                        String[] addarr_soloprint_split = addarr_soloprint.split(",");
                        String[] addarr_soloprint_num = addarr_soloprint_nums.split(",");

                        Log.i("OrderFragmentActivity", "print addarr_soloprint");
                        // Solo modifiers print on their subdish's printer, or on the dish's
                        // printer when none is set. A modifier joins an existing line on that
                        // printer for the same row and the same positive subgroup; otherwise it
                        // starts a new line. Every line walked on that printer's list is marked
                        // solo.
                        for (int index =0; index < addarr_soloprint_split.length; index ++) {
                            String a_soloprint = addarr_soloprint_split[index];
                            Log.i("OrderFragmentActivity", "addarr_soloprint-subdish::" + a_soloprint);
                            if (a_soloprint == null || a_soloprint.equals("null") || a_soloprint.isEmpty()) continue;
                            int subdishid = Integer.parseInt(a_soloprint.trim());

                            SubDish sd = theGlobalParam.getSubDishBySubId(subdishid);
                            if (sd == null && subdishid > 0) {
                                Log.i("OrderFragmentActivity", "get subdish again.");
                                sd = dbView.querySubDishById(lang,subdishid);
                            }
                            if(sd == null) {
                                Log.i("OrderFragmentActivity", "sd is null continue 2;");
                                continue;
                            }

                            int print_id = sd.getPrintid();
                            if(print_id <= 0) {
                                print_id = npid;
                            }
                            Log.i("OrderFragmentActivity", "printer_id:" + print_id);
                            String selectNum = addarr_soloprint_num[index].trim();
                            Log.i("OrderFragmentActivity", "selectNum:" + selectNum);
                            int subGroupid = sd.getSubdish_group();
                            SubDishGroup subDishGroup = theGlobalParam.getSubDishGroup(subGroupid);
                            subGroupid = 0;
                            if (subDishGroup != null)
                                subGroupid = subDishGroup.getGroup();
                            Log.i("OrderFragmentActivity", "subGroupid:" + subGroupid);

                            List<CookDish> lsCD12 = hmCookList.get(print_id);
                            if (lsCD12 == null) {
                                lsCD12 = new ArrayList<CookDish>();
                            }

                            boolean isappend = false;
                            Log.i("OrderFragmentActivity", "lsCD12 size:" + lsCD12.size());
                            if( lsCD12.size()> 0) {
                                for(CookDish cd3 : lsCD12){
                                    Log.i("OrderFragmentActivity", "num:" + cd3.getNum() + "," + cd.getNum() +";subGroupId:" + subGroupid +","+cd3.getSubGroupid());
                                    cd3.setIs_soloprint(true);//有独立打印
                                    if (cd3.getNum() == cd.getNum() && cd3.getSubGroupid() == subGroupid && subGroupid >0) {
                                        if(sd.getPrint_name() != null && !sd.getPrint_name() .isEmpty()) {
                                            if(modifier_quantity == 1)
                                                cd3.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                            else
                                                cd3.appendAddition(sd.getPrint_name());
                                        }
                                        else {
                                            if(modifier_quantity == 1)
                                                cd3.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                            else
                                                cd3.appendAddition(sd.getDish_additional_info());
                                        }
                                        isappend = true;
                                        break;
                                    }
                                }
                            }
                            if (!isappend) {
                                CookDish cd2 = new CookDish();
                                cd2.setNum(cd.getNum());
                                cd2.setDishid(sd.getDish_id());
                                cd2.setNumber(od.getNumber());//菜色组合序号
                                cd2.setSubGroupid(subGroupid);
                                cd2.setIs_soloprint(true);//有独立打印
                                // With printnodish 0 the line has an empty title and only the
                                // modifier text. Otherwise the dish's print name heads the line.
                                if (print_no_dish == 0) {
                                    Log.i("PHPDB", "不打印菜色名稱：附加資訊代替菜色的位置，附加資訊清空");
                                    String tmptitle = "";
                                    cd2.setTitle(tmptitle);
                                    if (sd.getPrint_name() != null && !sd.getPrint_name().isEmpty()) {
                                        if (modifier_quantity == 1)
                                            cd2.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                        else
                                            cd2.appendAddition(sd.getPrint_name());
                                    }
                                    else {
                                        if(modifier_quantity == 1)
                                            cd2.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                        else
                                            cd2.appendAddition(sd.getDish_additional_info());
                                    }
                                } else {
                                    Log.i("PHPDB", "打印菜色名稱,保留原狀");
                                    // 这里打印组合菜单主菜名
                                    String dishtitle2 = theGlobalParam.GetDishPrintNameByDishid(od.getDish_id()); // 根据菜色id取打印名称
                                    if(dishtitle2.isEmpty())    dishtitle2 = od.getDish_name();
                                    cd2.setTitle(dishtitle2);
                                    if (sd.getPrint_name() != null && !sd.getPrint_name().isEmpty())
                                        if(modifier_quantity == 1)
                                            cd2.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                        else
                                            cd2.appendAddition(sd.getPrint_name());
                                    else {
                                        if(modifier_quantity == 1)
                                            cd2.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                        else
                                            cd2.appendAddition(sd.getDish_additional_info());
                                    }
                                }

                                // Solo lines never carry the dish memo.
                                cd2.setMemo("");// 组合：厨房单独立打印备注不需要打印
                                cd2.setStatus(od.getStatus());
                                cd2.setPrice(od.getPrice() + "");

                                lsCD12.add(cd2);
                                Log.i("OrderFragmentActivity", "add print addition:" + cd2.getAddition());
                                hmCookList.put(print_id, lsCD12);
                            }
                        }
                        // Normal modifiers with their own printer, different from the dish's,
                        // become a line on that printer, merged per row. All others are appended
                        // to the dish's own line.
                        String[] addarr_old_split = addarr_old.split(",");
                        String[] addarr_old_num = addarr_old_nums.split(",");
                        for (int index =0; index < addarr_old_split.length; index ++) {
                            String a_old = addarr_old_split[index];
                            Log.i("OrderFragmentActivity", "odGroupByPrintid-subdish::" + a_old);
                            if (a_old == null || a_old.equals("null") || a_old.isEmpty()) continue;
                            int subdishid = Integer.parseInt(a_old.trim());

                            SubDish sd = theGlobalParam.getSubDishBySubId(subdishid);
                            if (sd == null && subdishid > 0) {
                                sd = dbView.querySubDishById(lang,subdishid);
                                Log.i("OrderFragmentActivity", "get subdish again 3.");
                            }
                            if(sd == null) {
                                Log.i("OrderFragmentActivity", "sd is null continue 3;");
                                continue;
                            }
                            // The count at the same position in the normal counts list.
                            String selectNum = addarr_old_num[index];
                            // if has separate print,adds in separate print content
                            // else, appends to the dish's addition;
                            if (sd != null) {
                                // if has separate print，adds in separate print content
                                Log.i("PHPDB","sd.getPrintid():" + sd.getPrintid() +";npid:"+ npid);
                                if (sd.getPrintid() > 0 && sd.getPrintid() != npid) {
                                    List<CookDish> lsCD2 = hmCookList.get(sd.getPrintid());
                                    if (lsCD2 == null)
                                        lsCD2 = new ArrayList<CookDish>();
                                    boolean isappend = false;
                                    if( lsCD2.size()> 0) {
                                        for(CookDish cd2 : lsCD2){
                                            if (cd2.getNum() == cd.getNum() ) {
                                                cd2.setIs_soloprint(false);
                                                if(sd.getPrint_name() != null && !sd.getPrint_name().isEmpty()) {
                                                    if(modifier_quantity == 1)
                                                        cd2.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                                    else
                                                        cd2.appendAddition(sd.getPrint_name());
                                                }

                                                else {
                                                    if(modifier_quantity == 1)
                                                        cd2.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                                    else
                                                        cd2.appendAddition(sd.getDish_additional_info());
                                                }
                                                isappend = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!isappend) {
                                        CookDish cd2 = new CookDish();
                                        cd2.setNum(cd.getNum());
                                        cd2.setDishid(sd.getDish_id());
                                        cd2.setNumber(od.getNumber());//菜色组合序号
                                        cd2.setIs_soloprint(false);
                                        if (print_no_dish == 0) {
                                            Log.i("PHPDB", "不打印菜色名稱：附加資訊代替菜色的位置，附加資訊清空");
                                            String tmptitle = "";
                                            cd2.setTitle(tmptitle);
                                            if (sd.getPrint_name() != null && !sd.getPrint_name().isEmpty()) {
                                                if (modifier_quantity == 1)
                                                    cd2.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                                else
                                                    cd2.appendAddition(sd.getPrint_name());
                                            }
                                            else {
                                                if (modifier_quantity == 1)
                                                    cd2.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                                else
                                                    cd2.appendAddition(sd.getDish_additional_info());
                                            }
                                        } else {
                                            Log.i("PHPDB", "打印菜色名稱,保留原狀");
                                            // 这里打印组合菜单主菜名
                                            String dishtitle2 = theGlobalParam.GetDishPrintNameByDishid(od.getDish_id()); // 根据菜色id取打印名称
                                            if(dishtitle2.isEmpty())    dishtitle2 = od.getDish_name();
                                            cd2.setTitle(dishtitle2);
                                            if (sd.getPrint_name() != null && !sd.getPrint_name().isEmpty()) {
                                                if(modifier_quantity == 1)
                                                    cd2.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                                else
                                                    cd2.appendAddition(sd.getPrint_name());
                                            }
                                            else {
                                                if(modifier_quantity == 1)
                                                    cd2.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                                else
                                                    cd2.appendAddition(sd.getDish_additional_info());
                                            }
                                        }

                                        cd2.setMemo("");// 组合：厨房单独立打印备注不需要打印
                                        cd2.setStatus(od.getStatus());
                                        cd2.setPrice(od.getPrice() + "");

                                        lsCD2.add(cd2);
                                        hmCookList.put(sd.getPrintid(), lsCD2);
                                    }
                                } else {
                                    // else, adds to the dish's addition
                                    if (sd.getPrint_name() != null && !sd.getPrint_name().isEmpty()) {
                                        if(modifier_quantity == 1)
                                            cd.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                        else
                                            cd.appendAddition(sd.getPrint_name());
                                    }
                                    else {
                                        if(modifier_quantity == 1)
                                            cd.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                        else
                                            cd.appendAddition(sd.getDish_additional_info());
                                    }
                                }
                            }
                        }
                    }
                }

                // 加入一份該菜色至其所屬的打印機中
                List<CookDish> lsCD = hmCookList.get(npid);
                if (lsCD == null)
                    lsCD = new ArrayList<CookDish>();
                lsCD.add(cd);
                hmCookList.put(npid, lsCD);

                // 多份打印處理
                Log.i("PHPDB", "DISH ID2:" + od.getDish_id());
                // multiPrint holds a JSON array of {print_id, print_name}. Each entry with a
                // positive id and a non-empty name adds a copy of the dish, titled with that name,
                // to that printer. An empty or "null" value skips the rest of this row; a parse
                // error is printed and stops the copies for this row only.
                if (od.getDish_id() > 0) {
                    Dish dishDetail = theGlobalParam.getDishByDishid(od.getDish_id());
                    String multiPrint = dishDetail.getMultiPrint();
                    Log.i("PHPDB", "multiPrint2:" + multiPrint);
                    if (multiPrint.toLowerCase().trim().equals("null") || multiPrint.trim().isEmpty())
                        continue;
                    try {
                        JSONArray jsonArray = new JSONArray(multiPrint.trim());
                        for (int t = 0; t < jsonArray.length(); t++) {
                            JSONObject itemObj = jsonArray.optJSONObject(t);
                            Log.i("PHPDB", "itemObj:" + itemObj.toString());
                            int printId = itemObj.getInt("print_id");
                            String print_name = itemObj.getString("print_name");
                            if (printId > 0 && print_name != null && !print_name.isEmpty()) {
                                CookDish cd2 = new CookDish();
                                cd2.setNum(od.getNum());
                                cd2.setDishid(od.getDish_id());
                                cd2.setNumber(od.getNumber());//菜色组合序号
                                cd2.setIs_soloprint(false);
                                cd2.setTitle(print_name);
                                cd2.setMemo(od.getDish_memo());
                                cd2.setStatus(od.getStatus());
                                cd2.setPrice(od.getPrice() + "");
                                Log.i("PHPDB", "cd12:" + cd2.toString());
                                if (!od.getDish_additons().isEmpty()) {
                                    cd2.appendAddition(theGlobalParam.getAdditionsPrintStr(od.getDish_additons(), od.getDish_additonsNum(),false));
                                    Log.i("PHPDB", "EX Addtions:" + od.getDish_additons());
                                }
                                lsCD = hmCookList.get(printId);
                                if (lsCD == null)
                                    lsCD = new ArrayList<CookDish>();
                                lsCD.add(cd2);
                                hmCookList.put(printId, lsCD);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    // print order
    public void PrintOrder(JsonObject message)
    {
        // Any print request from the server is forwarded as an empty what=0 message.
        if (_orderFragmentHandle == null)
            return;

        _orderFragmentHandle.sendEmptyMessage(0);
    }

	public void CombineTables(JsonObject message) {
		if (_orderFragmentHandle==null)
			return;
		
		// nowdeviceid is the table being merged in, todeviceid the table it joins. Either one
		// matching this screen forwards what=6.
		int nowdeviceid=message.get("nowdeviceid").getAsInt();//要拼入的桌台
		int todeviceid=message.get("todeviceid").getAsInt();//被拼入的桌台
		if ((nowdeviceid==tableId)||(todeviceid==tableId)){
			Message msg = new Message();
			msg.what = 6;
			Bundle bnd = new Bundle();
			bnd.putInt("nowdeviceid",message.get("nowdeviceid").getAsInt());
			msg.setData(bnd);
			_orderFragmentHandle.sendMessage(msg);
		}
	}
	
	public void onSplitTable(JsonObject message){
		
		if (_orderFragmentHandle==null)
			return;

		// Either the split-off table or the table split from matching this screen forwards what=21
		// with both ids.
		int oldTableid = message.get("oldTableid").getAsInt();// 拆出来的桌台
		int totableId = message.get("tableId").getAsInt();// 被拆的桌台
		if ((oldTableid == tableId) || (totableId == tableId)) {
			Message msg = new Message();
			msg.what = 21;
			Bundle bnd = new Bundle();
			bnd.putInt("oldTableid", oldTableid);
			bnd.putInt("totableId", totableId);
			msg.setData(bnd);
			_orderFragmentHandle.sendMessage(msg);
		}
	}
	

    /**
     * The surviving table redraws; a screen showing the table merged away closes.
     */
    public void DealCombine(int nowtableid){
    	if (nowtableid==tableId) {
    		socketShowOrderDetail();
    	}else {
			finish();
		}
	}
    
    public void DealSplit(int oldTableid,int totableId){
    	// Only the screen on the old table redraws; the table receiving the split is left alone.
    	if (oldTableid==tableId) {
    		socketShowOrderDetail();
    	}
    }
	
	public void PrintResult(JsonObject message){
		
		// Forwards the print result and printer id as what=5.
		Message msg = new Message();
		msg.what = 5;
		Bundle bnd = new Bundle();
		bnd.putInt("result",message.get("result").getAsInt());
		bnd.putInt("pid",message.get("pid").getAsInt());
		msg.setData(bnd);
		_orderFragmentHandle.sendMessage(msg);
	}
	
	public void PopPrinterFail(int result,int pid){
		// Result 0 shows a toast naming the printer; any other result is ignored.
		if (result==0){
			Printer mPrinter = theGlobalParam.GetPirnterById(pid);
			Toast.makeText(
					me,
					getString(R.string.toast_pleaseSetPrint)
							+ " : "
							+ mPrinter.getPrinter_name(),
							Toast.LENGTH_SHORT).show();
		}
	}
	

	/**
	 * Marks the order as sent after kitchen printing: the order status becomes 1, the table order
	 * status 3, and the rows are updated with the current time. The flags are cleared so the
	 * buttons work again.
	 */
	public void ResetTable() {
		//1.持久化订单状态
		dbManager.updateOrderPay_status(orderId, 1);// 专门的付款状态为1
		//2.重置桌台信息
		dbManager.updateMyTableOrderStatus(tableId, 3);
		//3.设置订单状态
		orderPay.setStatus(1);
		//4.写入菜品状态
		Date curDate = new Date(System.currentTimeMillis());
        // Time format used for the send time, for example "2024-01-31 18:05:09".
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ordertime = sdf2.format(curDate);
		dbManager.updateOrderDetail_statusbystatus(orderId,ordertime);
		//5.将标志置位
		theGlobalParam.setHasNewAddDish(false);
		theGlobalParam.setIsPrint(false);
		//6.刷新界面
		socketShowOrderDetail();
	}

	/**
	 * Sends one kitchen ticket per printer in hmCookList, so odGroupByPrintid must have filled it
	 * just before. Each printer's lines are split into multi-item dishes sent on their own, solo
	 * lines and combined lines. ResetTable runs at the end even when no printer was reached.
	 */
	public void printOrderForm() {
		int spansize;
		// Column gap after the count: 2 for fonts larger than 18, else 5.
		if (theGlobalParam.getUiSet().getPrintfontsize()>18)
		{
			spansize=2;
		}else {
			spansize=5;
		}
		Log.i("PHPDB","hmCookList SIZE:"+hmCookList.size());
		// 打印小票
		// 获取要打印的菜品信息，按打印机分组，以JSON方式传递
		int printtype=theGlobalParam.getUiSet().getPrinttype();
		Log.i("OrderFragmentActivity","printtype:"+printtype);
		for (Map.Entry<Integer, List<CookDish>> entry : hmCookList.entrySet()) {
			String orderDetailTitle = "";
			List<CookDish> mlsorderdetail = entry.getValue();
			if (mlsorderdetail.size() == 0) {
				continue;// 如果要打印的订单列表为空，跳出此次循环
			}
			List<String> ls = new ArrayList<String>();
			Printer mPrinter = theGlobalParam.GetPirnterById(entry.getKey());

			if (mPrinter != null) {

				Log.i("OrderFragmentActivity","mPrinter="+entry.getKey());
				Log.i("OrderFragmentActivity","mPrinter=null:"+(mPrinter==null));
				Log.i("OrderFragmentActivity","tableName="+tableName);

				if (mPrinter != null) {
					this.portname = mPrinter.getPrinter_ip();
					boolean hasBackup = mPrinter.isHasbackup();
					if (hasBackup) {
						mPrinter.getBackup_ip();
					}

					// A printer with no IP gets a toast and is skipped, and its lines are not
					// printed.
					if (portname == null || portname.equals("")) {
						Toast.makeText(
								me,
								getString(R.string.toast_pleaseSetPrint)
										+ " : "
										+ mPrinter.getPrinter_name(),
								Toast.LENGTH_SHORT).show();
						continue;
					}
					commandType = mPrinter.getPrinter_type();
					if (commandType.equals("Raster")) {
						commandType = "Raster";
					}
					if (commandType.equals("Line")) {
						commandType = "Line";
					}

					//construct header
					String foodcode;
					String foodtype;
					String staffName=txtStaffName.getText().toString();

					// Quick mode replaces the table name with the pickup code and the staff name
					// with the food type. tableName keeps that value after this method.
					if (theGlobalParam.isIsquickway()){

						tableName = theGlobalParam.getFoodcode();
						foodcode = getString(R.string.getfood_code);
						foodtype = getString(R.string.getfood_type);
						staffName=theGlobalParam.getFoodtype();
					}else{

						foodcode = getString(R.string.bill_table);
						foodtype = getString(R.string.bill_staff);

					}

					if (lang==0){
						if (commandType.equals("Raster")){
                            // Raster headers fill the gap between the table and staff parts with
                            // spaces from UtilHelper.getEmptyChar, against a width of 24, or 22
                            // when lang is not 0.
                            String emptystr = UtilHelper.getEmptyChar(foodcode + tableName+foodtype+staffName, 24, " ");
                            title = company.getName() + "\n"
									+ foodcode
									+ tableName
									+ emptystr
									+ foodtype
									+ staffName;
													
						}else {
							title = company.getName()
									+ "\r\n"
                                    +"Table"
                                    + ":"
                                    + tableName+"  "
									+"Staff"
									+ ":"
									+ staffName;
						}
					} else{
						if (commandType.equals("Raster")){

                            String emptystr = UtilHelper.getEmptyChar(foodcode + tableName+foodtype+txtStaffName.getText(), 22, " ");
							title = company.getName() + "\n"
									+ foodcode
									+ tableName
									+ emptystr
									+ foodtype
									+ staffName;

						} else {
							title = company.getName()
									+ "\n"
									+ foodcode
									+ tableName+"  "
									+ foodtype
									+ staffName;
						}
					}
					int personnum=0;
					// With printorderDetail 1 the header also shows the person count, which is
					// then passed with every ticket.
					if (theGlobalParam.getUiSet().getPrintorderDetail()==1){
						personnum=orderPay.getPeople_num();
						title+="\n"+getString(R.string.person_number2)+personnum;
					}

					ls.add(title);
					ls.add("");

					String prnmsgstr=title+"|"+orderDetailTitle;
					Log.i("","mPrinter  id:"+mPrinter.getPrinter_id()+"prnmsgstr:"+prnmsgstr);
					//构造消息体
					JsonArray jarr=new JsonArray();//合并打印
					JsonArray jarrSoloPrint=new JsonArray();//单独打印
				    String dbstr="PHPDB";
				    Log.i(dbstr,"mlsorderdetail size:"+mlsorderdetail.size());
			    	for (CookDish orderdetail : mlsorderdetail) {
	 
	        			JsonObject tmpobj=new JsonObject();
	        			Log.i(dbstr,"hmCookList printerid:"+mPrinter.getPrinter_id()+";additions:"+orderdetail.getAddition());
	        			Log.i(dbstr,"dish id is "+orderdetail.getDishid());
						//打印附加费
	        					String addtions = "";
	        					if (("" + orderdetail.getAddition()).equals("")
	        							| ("" + orderdetail.getAddition()).equals("null")) {
	        					} else {
	        						//获取附加费名称并拼到打印格式里
	        						addtions = theGlobalParam.getAddtionPrintContent(
	        								orderdetail.getAddition()); // 如 1,3-->(附加费)
	        	        			Log.i("OrderFragmentActivity","addtions:"+addtions);
	        					}
	        	      			tmpobj.addProperty("addtions", addtions);
	        					
	        					String chasetip = "";
	        					// Lines not new (status other than 0) are marked as a chase order.
	        					if (orderdetail.getStatus() != 0) {
	        						chasetip ="\n("
	        					+ getString(R.string.chase_order)  + ")\n";
	        					}
	        					tmpobj.addProperty("chase", chasetip);
	        					
	        					// The dashed memo block only goes into the text line kept in ls;
	        					// the JSON carries the raw memo.
	        					String memo="";
	        					if (orderdetail.getMemo().equals("")
	        							| orderdetail.getMemo().equals("null")) {
	        						memo="\n"
	        								+ UtilHelper
	        										.getEmptyChar(
	        												"",
	        												10,
	        												"-")+"\n";
	        					} else {
	        						memo="\n("
	        								+ orderdetail.getMemo()
	        								+ ")\n"
	        								+ UtilHelper
	        										.getEmptyChar(
	        												"",
	        												10,
	        												"-")+"\n";
	        					}
								tmpobj.addProperty("memo", orderdetail.getMemo());

								String mtextToDetail =
										orderdetail.getNumber()
		        						+ UtilHelper
		        								.getEmptyChar(
		        										""+orderdetail.getNumber(), spansize, " ")
		        						+ orderdetail.getTitle()
		        						+ "\n"
		        						+ chasetip
										+ addtions + "\n" + memo;
								if (theGlobalParam.getUiSet().getPrintorderDetail()==1) {

									mtextToDetail += "\n"+getString(R.string.dish_price)+":"+orderdetail.getPrice();
								}

								  tmpobj.addProperty("number", orderdetail.getNumber());
								  tmpobj.addProperty("title", orderdetail.getTitle());
								Dish dish=dbView.getDishById(lang,orderdetail.getDishid());
								if (dish != null && theGlobalParam.getUiSet().getPrint_dishname()==1 ) {
									tmpobj.addProperty("dish_name", dish.getDish_name());
                                } else {
                                    tmpobj.addProperty("dish_name", "");
								}
								tmpobj.addProperty("dish_id", orderdetail.getDishid());

								BigDecimal dish_price = new BigDecimal(0);
								// The price string is parsed and formatted through priceUtil; a
								// missing price is sent as 0.
								if (orderdetail.getPrice() != null && !orderdetail.getPrice().isEmpty()) {
									dish_price = new BigDecimal(orderdetail.getPrice());
									dish_price = priceUtil.getFormatDouble(dish_price);
									Log.i("OrderFragmentActivity","dish price string:"+orderdetail.getPrice()+";bigDecimal:"+dish_price);
								}

								tmpobj.addProperty("price", "" + dish_price);
								//检查打印类型

								int dish_id=orderdetail.getDishid();
								if (dish_id>0){
									Log.i("OrderFragmentActivity","检查是否有多种选项打印:"+(dish!=null ? String.valueOf(dish.getIs_multprint()) : "null"));
									// A dish with is_multprint 1 and a multprint_item array is
									// split: each item becomes a line titled item_name on its
									// printer_id, or 0 when missing. Each printer's lines go out
									// as one ticket, with print type 0 when multprint_type is 1.
									// The continue keeps the dish out of this printer's own
									// ticket.
									if ((dish!=null)&&(dish.getIs_multprint()==1)){
										Log.i("OrderFragmentActivity","Is_multprint:"+dish.getIs_multprint()+";multprint_type:"+dish.getMultprint_type()+";multprint_item:"+dish.getMultprint_item());
										//多选项菜品按打印机分别打印，不再放入总菜单
										int multprint_type=dish.getMultprint_type();
										String multprint_item=dish.getMultprint_item();
										if ((multprint_item!=null)&&(!multprint_item.isEmpty())){
											JsonParser jsonParser=new JsonParser();
											JsonElement multprint_item_arr_elem= jsonParser.parse(multprint_item).getAsJsonArray();
											List<Integer> printerIds=new ArrayList<>();
											Map<Integer,JsonArray> jarrMultprintList=new HashMap<>();
											if (multprint_item_arr_elem!=null){

												JsonArray multprint_item_arr=multprint_item_arr_elem.getAsJsonArray();
												Log.i("OrderFragmentActivity","multprint_item_arr size:"+multprint_item_arr.size());
												Iterator<JsonElement> iter=multprint_item_arr.iterator();
												while (iter.hasNext()){
													JsonObject jsonObject= (JsonObject) iter.next();
													if ((jsonObject==null)||(jsonObject.isJsonNull())){
														continue;
													}
													JsonObject tmpobj2=new JsonObject();
													tmpobj2.addProperty("addtions", tmpobj.get("addtions").getAsString());
													tmpobj2.addProperty("chase", tmpobj.get("chase").getAsString());
													tmpobj2.addProperty("memo", tmpobj.get("memo").getAsString());
													tmpobj2.addProperty("number",tmpobj.get("number").getAsString());
													tmpobj2.addProperty("dish_name",tmpobj.get("dish_name").getAsString());
													tmpobj2.addProperty("price",tmpobj.get("price").getAsString());
													tmpobj2.addProperty("dish_id", tmpobj.get("dish_id").getAsString());
													int printer_id=0;
													String item_name="";
													if (jsonObject.has("item_name")==true){
														item_name=jsonObject.get("item_name").getAsString();
													}

												 	if (jsonObject.has("printer_id")==true){
														printer_id=jsonObject.get("printer_id").getAsInt();
												 	}
												 	if (printerIds.contains(printer_id)==false){
														printerIds.add(printer_id);
													}
													if (tmpobj2.has("title")){
														Log.i("OrderFragmentActivity","tmpobj2 title:"+tmpobj2.get("title").getAsString());
														tmpobj2.remove("title");
													}
													tmpobj2.addProperty("title",item_name);
													Log.i("OrderFragmentActivity","item_name:"+item_name+";"+tmpobj2.get("title").getAsString()+";printer_id:"+printer_id);
													//按照打印机编号来分组打印
													JsonArray tmpJsonArray=jarrMultprintList.get(printer_id);
													if (tmpJsonArray==null){
														tmpJsonArray=new JsonArray();
													}
													tmpJsonArray.add(tmpobj2);
													jarrMultprintList.put(printer_id,tmpJsonArray);
												}
												Log.i("OrderFragmentActivity","jarrMultprintList:"+jarrMultprintList.size());
												String ptypestr="order";
												int takeorder=0;
												// Takeaway forces printtype 1 and the "takeaway"
												// label. printtype stays 1 for the following lines
												// and printers.
												if (costType.equals("takeaway")){
													printtype=1;
													ptypestr="takeaway";
												}
												Takeaway takeaway=null;
												if (costType.equals("takeaway")){
													printtype=1;
													ptypestr="takeaway";
													takeaway=dbView.querySingleTakewayOrder(orderId);
													takeorder =takeaway.getTakeorder();
												}
												Iterator<Map.Entry<Integer,JsonArray>> i13=jarrMultprintList.entrySet().iterator();
												while (i13.hasNext()){
													Map.Entry<Integer,JsonArray> entry2=i13.next();
													int printer_id=entry2.getKey();
													JsonArray tmpJsonArray=entry2.getValue();
													int print_type=1;
													if (multprint_type==1){//1-1菜只打一份，不打备份
														print_type=0;
													}
													Log.i("OrderFragmentActivity","printer_id:"+printer_id+";print_type:"+print_type+";tmpJsonArray:"+tmpJsonArray.toString());
													theGlobalParam.sendPrintKitchenMessage(
										    				"",
										    				printer_id,
										    				ptypestr,
										    				company.getName(),
										    				theGlobalParam.isIsquickway(),
										    				tableName,
										    				staffName,
										    				personnum,
										    				tmpJsonArray,
										    				takeorder,
										    				order_code,
										    				print_type
										    				);
												}
												continue;
											}
										}
									}
								}
								// Printtype 1 keeps solo lines apart from combined lines; any
								// other printtype puts every line on one ticket.
								if (printtype==1){
									/*
										合并打印：没有单独打印，全部都是合并打印
										单独打印：如果是单独打印，则放入单独的JsonArray；
												若没有指定是合并打印还是单独打印，则默认为合并打印
									 */
									if (orderdetail.getIs_soloprint()){//单独打印
										Log.i("OrderFragmentActivity",orderdetail.getTitle()+";"+orderdetail.getAddition()+"->存入单独打印的数组");
										jarrSoloPrint.add(tmpobj);
									}else {
										Log.i("OrderFragmentActivity",orderdetail.getTitle()+";"+orderdetail.getAddition()+"->合并打印");
										jarr.add(tmpobj);
									}

								}else {
									jarr.add(tmpobj);
								}

								prnmsgstr+="|"+mtextToDetail;
								ls.add(mtextToDetail);

						}//end for菜品轮询

							// Set before sending; ResetTable clears it, so onClick ignores buttons
							// until then.
							theGlobalParam.setIsPrint(true);
						//实际打印动作
                            String ptypestr="order";
                            int takeorder=0;
                            String takeorderPhone="";
							if (costType.equals("takeaway")){
                                printtype=1;
								ptypestr="takeaway";
								Takeaway takeaway=dbView.querySingleTakewayOrder(orderId);
								takeorder =takeaway.getTakeorder();
								takeorderPhone=takeaway.getPhone();
								Log.i(dbstr,"takeorder:"+takeorder+";takeorderPhone:"+takeorderPhone);
							}

							// Combined lines go out as one ticket; takeaway tickets also carry the
							// order number and phone.
							if (jarr.size()>0) {//合并打印
								Log.i("OrderFragmentActivity","打印普通");
								if (costType.equals("takeaway")){
									theGlobalParam.sendPrintKitchenMessageTakeaway("", mPrinter.getPrinter_id(), ptypestr, company.getName(), theGlobalParam.isIsquickway(), tableName,staffName,personnum,jarr,takeorder,order_code,takeorderPhone);
								}else{
									theGlobalParam.sendPrintKitchenMessage("", mPrinter.getPrinter_id(), ptypestr, company.getName(), theGlobalParam.isIsquickway(), tableName,staffName,personnum,jarr,takeorder,order_code);
								}
							}
							// Solo lines go out as a separate ticket with a final argument of 0.
							if (jarrSoloPrint.size()>0){//单独打印
								Log.i("OrderFragmentActivity","send print soloprint");
								theGlobalParam.sendPrintKitchenMessage("", mPrinter.getPrinter_id(),ptypestr, company.getName(), theGlobalParam.isIsquickway(), tableName,staffName,personnum,jarrSoloPrint,takeorder,order_code,0);
							}
				}
			}//end if mPrinter!=null

		}//end for Print Items

		// The print is logged, and ResetTable below marks the order as sent.
		dbManager.addSystemLog(UtilHelper.GenSystemLogString("Print item",
				tableId + ";" + orderId + ";", "Pos", ""));

		// 重置桌面

		ResetTable();

	}
	/**
	 * A row counts as paid by a split when is_split is 1 and it has a non-empty split order id.
	 * Such rows are greyed out and cannot be edited.
	 */
	public boolean checkIsSplitOrder(OrderDetail orderDetail){
		boolean is_split=false;
		if ((orderDetail.getIs_split()==1)&&(orderDetail.getSplit_orderid()!=null)&&(!orderDetail.getSplit_orderid().isEmpty())){
			is_split=true;
		}
		Log.i("OrderFragmentActivity","checkIsSplitOrder is_split:"+is_split);
		return is_split;
	}

	/**
	 * Rebuilds the cost list and totals from the given rows. Line amounts are kept as amount ×
	 * percent and divided by 100 at the end, rounded down to two places. discountValue collects
	 * the undiscounted amounts of rows that take part in discounts, and lsFinishedDish the served
	 * seqs.
	 */
	public void renovateCostListView(List<OrderDetail> listD){
		BigDecimal noDiscountTotalPrice = new BigDecimal(0);//不打入任何折扣的總額
		BigDecimal totalPrice = new BigDecimal(0);//顯示價格
		discountValue = new BigDecimal(0);//打折的優惠值
		
		ArrayList<HashMap<String, Object>> costListViewItem = new ArrayList<HashMap<String, Object>>();
		List<Integer> mlsFinishedDish = new ArrayList<Integer>();
		List<Integer> mlsPrintedDish = new ArrayList<Integer>();
		Log.i("OrderFragmentActivity", "listD SIZE:" + listD.size());
		for(int i=0; i<listD.size(); i++){
			OrderDetail orderDetail = listD.get(i);
			// Any new row sets GlobalParam's new-dish flag; this method never clears it.
			if(orderDetail.getStatus() == 0){
				theGlobalParam.setHasNewAddDish(true);
			}
			// Served rows (status 1) are collected for red text, sent rows (status -1) for blue,
			// and status 2 counts as sent for self-service orders.
			if(orderDetail.getStatus() == 1){
				mlsFinishedDish.add(orderDetail.getSeq());////得到已上菜名單
			} else if(orderDetail.getStatus() == -1){///得到已經出單的項目標記-1
				mlsPrintedDish.add(orderDetail.getSeq());
			}
			if(orderDetail.getStatus() == 2 && costType.equals("auto")){////如果已列印出單，而且是自動下單方式，加入已出單名單
				Log.i("OrderFragmentActivity", "auto order,set status = -1");
				mlsPrintedDish.add(orderDetail.getSeq());
			}
			noDiscountTotalPrice = noDiscountTotalPrice.add(orderDetail.getPrice());//計算不打折的訂單總額
			
			// Count still on this bill. For example a number of 3 with 1 split off leaves 2. Rows
			// fully split off (0 or less) are not listed and add nothing to the totals.
			int leftnum = orderDetail.getNumber() - orderDetail.getSplitnumber();/////拆單時是剩余數量，未拆單時等於訂單數量
			if(leftnum > 0){
				BigDecimal childdate = new BigDecimal(0);
				BigDecimal tmptotalprice = new BigDecimal(0);
				if(orderDetail.getDiscountItem() == null){
					orderDetail.setDiscountItem("No");////default not discount
				}
				// With a whole-order percent, ordinary rows pay that percent and count toward
				// discountValue, while special items ("Yes") pay 100. Example: price 10, modifiers
				// 2, extra 0, count 3 and 90 percent give 36 × 90 = 3240, shown as 32.40.
				if(totalDisscount <100){//整筆打折
					if(orderDetail.getDiscountItem().equals("No")){//非特價菜
						Log.i("PHPDB", orderDetail.getDish_name() + "=>參加折扣計算");
						childdate =  orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(leftnum));
						tmptotalprice = childdate.multiply(new BigDecimal(totalDisscount));/////dish total price
						Log.i("OrderFragmentActivity", "非特價菜式，參加打折=>tmptotalprice:" + tmptotalprice + ";leftnum:" + leftnum + ";discount:" + orderDetail.getDish_discount());
						discountValue = discountValue.add(childdate);
						Log.i("OrderFragmentActivity", "discountValue:"+ discountValue + ";dishTotalPrice:" + childdate);
					} else {//不參加折扣計算
						tmptotalprice =  orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(leftnum)).multiply(new BigDecimal(100));
						Log.i("OrderFragmentActivity", "特價菜式，不參加打折=>tmptotalprice:" + tmptotalprice + ";leftnum:" + leftnum);
					}
				
				}else{/////無整筆訂單打折，相同品項打折
					// Without a whole-order percent, each row uses its own percent, or a fixed
					// amount per unit when discount_real is above 0. Example: 36 with 1.00 off per
					// unit over 3 units gives (36 - 3) × 100 = 3300, shown as 33.00.
					childdate =  orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(leftnum));
					tmptotalprice = childdate.multiply(new BigDecimal(orderDetail.getDish_discount()));/////dish total price
					if(orderDetail.getDish_discount_real() != null && orderDetail.getDish_discount_real().compareTo(new BigDecimal(0)) > 0){
						Log.i("OrderFragmentActivity", "按折扣金額計算");
						tmptotalprice = childdate.subtract((orderDetail.getDish_discount_real().multiply(new BigDecimal(leftnum)))).multiply(d100);/////dish total price
					}
					if (orderDetail.getDiscountItem().equals("No")) {
						discountValue = discountValue.add(childdate);
					}
					Log.i("OrderFragmentActivity", "discountValue:"+ discountValue + ";dishTotalPrice:" + childdate);
					Log.i("OrderFragmentActivity", "非特價菜式，參加單品打折=>tmptotalprice:" + tmptotalprice + ";leftnum:" + leftnum + ";discount:" + orderDetail.getDish_discount());
					Log.i("OrderFragmentActivity", "沒有打折=>tmptotalprice:" + tmptotalprice + ";leftnum:" + leftnum);
					Log.i("OrderFragmentActivity", "Dish_discount:" + orderDetail.getDish_discount());
					// Any per-dish percent below 100 rewrites the order's discount remark on every
					// redraw.
					if(orderDetail.getDish_discount() < 100){////單品打折有打任一折扣
						String remark = theGlobalParam.getOrderPayRemark("", 0);
						dbManager.updateOrederPay_discount2(orderId, "dish", "",remark);//增加單品打折備註
					}
				}
				// Divides by 100 to two places, rounding down, so 3240.5 becomes 32.40, and then
				// formats through priceUtil.
				tmptotalprice =  priceUtil.getFormatDouble(tmptotalprice.divide(d100, 2, BigDecimal.ROUND_DOWN));
				Log.i("OrderFragmentActivity", "計算結果=>tmptotalprice:" + tmptotalprice + ";leftnum:" + leftnum);
				
				// Modifiers and memo are joined with ", "; "null" text left by the database is
				// removed, and a blank result becomes empty.
				String addtions = orderDetail.getDish_additons();
				if(orderDetail.getDish_memo() != null && !orderDetail.getDish_memo().isEmpty()){
					if(!addtions.isEmpty()){
						addtions = addtions + ", ";
					}
					addtions = addtions + orderDetail.getDish_memo();
				}
				addtions = addtions.replace("null", "").replace("NULL", "");
				Log.i("PHPDB", "addtions:" + addtions);
				if(addtions.trim().isEmpty()){
					addtions = "";
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
                if(orderDetail.getDiscountItem().equals("Yes") && totalDisscount < 100){////特價菜式且整單打折時，加上打折提示
                	map.put("dishName", orderDetail.getDish_name() + getString(R.string.order_detail_discount_item));
				} else {
					map.put("dishName", orderDetail.getDish_name());//列表一項，品項名字
				}
                map.put("num", leftnum);//數量
				map.put("seq", orderDetail.getSeq());
				map.put("detail", orderDetail);
				map.put("price", orderDetail.getDish_price());      
				map.put("subtotal", tmptotalprice);//品項總額
				map.put("addtions", addtions);
				map.put("is_combo", "no");
				String is_split_paid = "No";
				// Rows paid through a split get a paid suffix on their name.
				if(orderDetail.getIs_split() == 1 && (orderDetail.getSplit_orderid() != null && !orderDetail.getSplit_orderid().isEmpty())){
					is_split_paid = "Yes";
					String newDishName = map.get("dishName").toString() + "(" + getString(R.string.split_orderdetail_paid) + ")";
					map.put("dishName", newDishName);
				} 
				Log.i("OrderFragmentActivity", "is_split_paid:" + is_split_paid);
				map.put("is_split_paid", is_split_paid);

				// Combo child rows show modifiers in their name, no unit price, and a subtotal
				// only when its whole-number part is above zero, so 0.50 is shown blank.
				if(orderDetail.getIs_combo() == 1){
					String newDishName = map.get("dishName").toString();
					if(!map.get("addtions").toString().isEmpty()){
						newDishName = newDishName  + "(" + map.get("addtions").toString() +")";
					}
					map.put("dishName", newDishName);					
					
					map.put("price", "");
					if(tmptotalprice.intValue() > 0){
						map.put("subtotal", tmptotalprice + "");
					} else {
						map.put("subtotal", "");
					}
					map.put("addtions", "");
					map.put("is_combo", "yes");
				}
				costListViewItem.add(map);
				totalPrice = totalPrice.add(tmptotalprice);
			}
		}
		lsFinishedDish = mlsFinishedDish;
		
		// The label is the currency sign, a space and the amount. The long-press checks split on
		// that space and read the amount part.
		totalPriceTv.setText(dollarSign + " " + priceUtil.getFormatDouble(totalPrice));
		Log.i("PHPDB", "左側顯示價格：" + dollarSign + " " + priceUtil.getFormatDouble(totalPrice) +";discount price:" + discountValue + ";totalDisscount:" + totalDisscount + ";normalPrice:" + noDiscountTotalPrice);

		// 生成适配器的Item和动态数组对应的元素
		Log.i("PHPDB", "costListViewItem size:" + costListViewItem.size());
		final ArrayList<HashMap<String, Object>> costListViewItem1 = costListViewItem;
		final List<Integer> mlsPrintedDish1 = mlsPrintedDish;
		SimpleAdapter costDishAdapter = new SimpleAdapter(this, costListViewItem,
				R.layout.listview_item_cost,
				new String[] { "dishName", "num", "price", "subtotal","addtions" },
				new int[] { R.id.cost_listview_item_dishName,
						R.id.cost_listview_item_dishNumber,
						R.id.cost_listview_item_dishPrice,
						R.id.cost_listview_item_dishSubtotal,
						R.id.cost_listview_item_dishAddtions }) {
			// Listeners are set again on every getView, because convertView may be a reused row.
			@Override  
		    public View getView(final int position, View convertView, ViewGroup parent) {  
		        View v = convertView;  
				Log.i("PHPDB","position:"+position);
				if (v == null){
					v = ((LayoutInflater) OrderFragmentActivity.this.getApplicationContext()
						    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						    .inflate(R.layout.listview_item_cost, null);
				}
				String is_split_paid_str = ((HashMap<String, Object>) costListViewItem1.get(position)).get("is_combo").toString();
				Boolean is_split_paid = false;
				if(is_split_paid_str.toLowerCase().equals("yes")){
					is_split_paid = true;
				} 
				Log.i("OrderFragmentActivity", "is_split_paid_str:" + is_split_paid_str + ";is_split_paid:" + is_split_paid);
				
				v.setOnLongClickListener(new View.OnLongClickListener(){

					@Override
					public boolean onLongClick(View v) {
						Log.i("long","long click");
						if(lsOrderDetails == null){
							return false;
						}
						theGlobalParam.setLazycount(0);//reset lazy activity
						if(theGlobalParam.getIsAccounting()){//如果是結帳狀態下不响應事件
							return false;
						}
						// Long presses are refused when the shown total matches discountValue
						// within 0.001 while a split is shown or recorded. Split-paid rows are
						// ignored. Served rows need the manager password (mode 2); other rows open
						// the action dialog.
						String nowtotalprice = totalPriceTv.getText().toString();
						Log.i("PHPDB", "左側顯示價格2：" + nowtotalprice);
				        String[] arr = nowtotalprice.split(" ");
						if((discountValue.subtract(new BigDecimal(arr[1]))).doubleValue() < 0.001 && (isSplitShow || issplitOrdered())){
							ShowToast(R.string.split_notorder);
							return false;
						}

						Log.i("PHPDB", "长按事件：第" + (position + 1) + "项被点击");
						Log.i("PHPDB", "消费列表长度：" + lsOrderDetails.size());
						mOrderDetail = (OrderDetail) costListViewItem1.get(position).get("detail");
						if(checkIsSplitOrder(mOrderDetail)){//已經支付的訂單直接返回
							return false;
						}
						
						if(mOrderDetail.getStatus() == 1){//上菜品項，需要管理員密碼操作
							ManagerPassDialog mpDlg = new ManagerPassDialog(OrderFragmentActivity.this,R.style.MyDialog,2);
							mpDlg.show();
							
						} else {
							CostListViewClickDialog mCostClickDialog = new CostListViewClickDialog(OrderFragmentActivity.this,R.style.MyDialog,
																		mOrderDetail);
							mCostClickDialog.show();
							
						}
						return true;
					}
				});
				Log.i("PHPDB","向左活動的動作");
				v.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						ViewHolder tag = (ViewHolder)v.getTag();
						// Stays false, so the long-press listener above still receives its event.
						Boolean returnResult = false;//SHOW longclick dialog,so move event return false

				        if (event.getAction() == MotionEvent.ACTION_DOWN) {
				            x = event.getX();
							Log.i("PHPDB", "已選中，獲取按下時的x軸坐標:" + x);
				        } else if (event.getAction() == MotionEvent.ACTION_UP) {
				            ux= event.getX();
							Log.i("PHPDB", "未選中，獲取松開時的x坐標:" + ux);
							// Moving 5 pixels or less between down and up is a tap and does
							// nothing. A longer movement is a swipe that deletes the row, except
							// during accounting or for split-paid rows.
							if(Math.abs(ux-x)<=5){
								Log.i("PHPDB", "点击事件的调用,position:" + position);
							} else {
								if(theGlobalParam.getIsAccounting()){//如果是結帳狀態下不响應事件
									return false;
								}
								Log.i("PHPDB", "滑动事件的响应，刪除菜色");
								mOrderDetail = (OrderDetail) costListViewItem1.get(position).get("detail");
								if(checkIsSplitOrder(mOrderDetail)){//已經支付的訂單直接返回
									return false;
								}
								Log.i("PHPDB", "mOrderDetail:" + mOrderDetail.getStatus() + ";" + mOrderDetail.getNum() 
															+ ";" + mOrderDetail.getOrder_id()
															+ ";" + mOrderDetail.getDish_id()
															+ ";" + mOrderDetail.getSeq());

								// A new row is deleted at once. Any other status first asks for a
								// PIN through preInputPin (mode 3).
								if(mOrderDetail.getStatus() == 0){//新點品項直接刪除
									deleteCostDish(mOrderDetail.getNum(),mOrderDetail.getOrder_id(),							
											mOrderDetail.getDish_id(),mOrderDetail.getSeq());
								} else {/////其他狀態先輸入密碼
									preInputPin();
								}
							}
						}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							Log.i("PHPDB", "當滑動時背景为選中狀態，執行刪除的操作");
						}
						return returnResult;
					}
				});
				// 获取数据集
				final OrderDetail mOrderDetail_tmp = (OrderDetail) costListViewItem1.get(position).get("detail");
				
				String addtions = ((HashMap<String, Object>) costListViewItem1.get(position)).get("addtions").toString();//品項加減属性
				LinearLayout addtionsLine = (LinearLayout) v.findViewById(R.id.cost_listview_item_dishAddtions_ln);
				final TextView dishAdditionTv = (TextView) v.findViewById(R.id.cost_listview_item_dishAddtions);
				// The modifiers line is shown only when there is text for it.
				if(addtions != null){
					if(addtions.trim().isEmpty()){
						addtionsLine.setVisibility(View.GONE);
					} else {
						addtionsLine.setVisibility(View.VISIBLE);
	                    dishAdditionTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("addtions").toString());//品項加減属性
					}
				} else {
					addtionsLine.setVisibility(View.GONE);
				}
				
				LinearLayout cost_listview_item_dish_1 = (LinearLayout) v.findViewById(R.id.cost_listview_item_dish_1);
				LinearLayout cost_listview_item_dish_2 = (LinearLayout) v.findViewById(R.id.cost_listview_item_dish_2);
				// Combo child rows use the second layout; both layouts are coloured the same way.
				if(((HashMap<String, Object>) costListViewItem1.get(position)).get("is_combo").toString().toLowerCase().equals("yes")){
					cost_listview_item_dish_1.setVisibility(View.GONE);
					cost_listview_item_dish_2.setVisibility(View.VISIBLE);
					TextView dishNameTv = (TextView) v.findViewById(R.id.cost_listview_item_dishName2);// 获取该布局内的文本视图
					dishNameTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("dishName").toString());
					
					TextView dishNumTv = (TextView) v.findViewById(R.id.cost_listview_item_dishNumber2);// 获取该布局内的文本视图
					dishNumTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("num").toString());
                    
					TextView dishPriceTv = (TextView) v.findViewById(R.id.cost_listview_item_dishPrice2);// 获取该布局内的文本视图                    
					dishPriceTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("price").toString());
                    
					TextView dishSubPriceTv = (TextView) v.findViewById(R.id.cost_listview_item_dishSubtotal2);// 获取该布局内的文本视图
                    dishSubPriceTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("subtotal").toString());
                    dishNameTv.setTextColor(Color.parseColor("#5D2F31"));             
                    dishNumTv.setTextColor(Color.parseColor("#5D2F31")); 
                    dishPriceTv.setTextColor(Color.parseColor("#5D2F31")); 
                    dishSubPriceTv.setTextColor(Color.parseColor("#5D2F31")); 
                    dishAdditionTv.setTextColor(Color.parseColor("#5D2F31")); 
                    Log.i("PHPDB", "lsFinishedDish.size()->"+lsFinishedDish.size() + ";mlsPrintedDish.size()->"+mlsPrintedDish1.size());
                    // Colours are set in this order: the base colour, red for served rows, blue
                    // for sent rows, then translucent grey for split-paid rows, which wins over
                    // the others.
                    if(lsFinishedDish.size() > 0 || mlsPrintedDish1.size() > 0){//有已上菜，重新設置已上菜品項文字颜色
                    	for(int k=0; k<lsFinishedDish.size(); k++){
	                       if(Integer.parseInt(((HashMap<String, Object>) costListViewItem1.get(position)).get("seq").toString()) == lsFinishedDish.get(k)){
	                           dishNameTv.setTextColor(Color.RED); 
	                           dishNumTv.setTextColor(Color.RED); 
	                           dishPriceTv.setTextColor(Color.RED); 
	                           dishSubPriceTv.setTextColor(Color.RED); 
	                           dishAdditionTv.setTextColor(Color.RED);
	                           break;
	                       }
                    	}
                        for(int j=0; j<mlsPrintedDish1.size(); j++){////已出單品項文字變藍色
                            if(Integer.parseInt(((HashMap<String, Object>) costListViewItem1.get(position)).get("seq").toString()) == mlsPrintedDish1.get(j)){
                            	Log.i("PHPDB", "seq->"+ ((HashMap<String, Object>) costListViewItem1.get(position)).get("seq").toString() + ";mlsPrintedDish.seq->"+ mlsPrintedDish1.get(j));
                            	Log.i("PHPDB", "dishname->"+ ((HashMap<String, Object>) costListViewItem1.get(position)).get("dishName").toString() );                            	
                                dishNameTv.setTextColor(Color.BLUE); 
                                dishNumTv.setTextColor(Color.BLUE); 
                                dishPriceTv.setTextColor(Color.BLUE); 
                                dishSubPriceTv.setTextColor(Color.BLUE); 
                                dishAdditionTv.setTextColor(Color.BLUE);
                                break;
                            }
                     	}
                    }
                    if(checkIsSplitOrder(mOrderDetail_tmp)){////已經支付的訂單字體設置為半透明
						Log.i("OrderFragmentActivity", "已經付款文字顏色設置為灰色半透明");
						dishNameTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishNumTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishPriceTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishSubPriceTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishAdditionTv.setTextColor(Color.argb(150, 0, 0, 0));
					}
				} else {
	                cost_listview_item_dish_2.setVisibility(View.GONE);
	                cost_listview_item_dish_1.setVisibility(View.VISIBLE);
					TextView dishNameTv = (TextView) v.findViewById(R.id.cost_listview_item_dishName);// 获取该布局内的文本视图
					dishNameTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("dishName").toString());
					
					TextView dishNumTv = (TextView) v.findViewById(R.id.cost_listview_item_dishNumber);// 获取该布局内的文本视图
					dishNumTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("num").toString());
	                    
					TextView dishPriceTv = (TextView) v.findViewById(R.id.cost_listview_item_dishPrice);// 获取该布局内的文本视图                    
					dishPriceTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("price").toString());
	                    
					TextView dishSubPriceTv = (TextView) v.findViewById(R.id.cost_listview_item_dishSubtotal);// 获取该布局内的文本视图
					dishSubPriceTv.setText(((HashMap<String, Object>) costListViewItem1.get(position)).get("subtotal").toString());
	                dishNameTv.setTextColor(Color.parseColor("#5D2F31"));             
	                dishNumTv.setTextColor(Color.parseColor("#5D2F31")); 
	                dishPriceTv.setTextColor(Color.parseColor("#5D2F31")); 
	                dishSubPriceTv.setTextColor(Color.parseColor("#5D2F31")); 
	                dishAdditionTv.setTextColor(Color.parseColor("#5D2F31")); 
	
	                Log.i("PHPDB", "lsFinishedDish.size()->"+lsFinishedDish.size() + ";mlsPrintedDish.size()->"+mlsPrintedDish1.size());
	                if(lsFinishedDish.size() > 0 || mlsPrintedDish1.size() > 0){//有已上菜，重新設置已上菜品項文字颜色
	                	for(int k=0; k<lsFinishedDish.size(); k++){
		                       if(Integer.parseInt(((HashMap<String, Object>) costListViewItem1.get(position)).get("seq").toString()) == lsFinishedDish.get(k)){
		                           dishNameTv.setTextColor(Color.RED); 
		                           dishNumTv.setTextColor(Color.RED); 
		                           dishPriceTv.setTextColor(Color.RED); 
		                           dishSubPriceTv.setTextColor(Color.RED); 
		                           dishAdditionTv.setTextColor(Color.RED);
		                           break;
		                       }
	                	}
	                    for(int j=0; j<mlsPrintedDish1.size(); j++){////已出單品項文字變藍色
	                        if(Integer.parseInt(((HashMap<String, Object>) costListViewItem1.get(position)).get("seq").toString()) == mlsPrintedDish1.get(j)){
	                        	Log.i("PHPDB", "seq->"+ ((HashMap<String, Object>) costListViewItem1.get(position)).get("seq").toString() + ";mlsPrintedDish.seq->"+ mlsPrintedDish1.get(j));
	                        	Log.i("PHPDB", "dishname->"+ ((HashMap<String, Object>) costListViewItem1.get(position)).get("dishName").toString() );                            	
	                            dishNameTv.setTextColor(Color.BLUE); 
	                            dishNumTv.setTextColor(Color.BLUE); 
	                            dishPriceTv.setTextColor(Color.BLUE); 
	                            dishSubPriceTv.setTextColor(Color.BLUE); 
	                            dishAdditionTv.setTextColor(Color.BLUE);
	                            break;
	                        }
	                 	}
	                }
	                if(checkIsSplitOrder(mOrderDetail_tmp)){////已經支付的訂單字體設置為半透明
						Log.i("OrderFragmentActivity", "已經付款文字顏色設置為灰色半透明");
						dishNameTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishNumTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishPriceTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishSubPriceTv.setTextColor(Color.argb(150, 0, 0, 0));
						dishAdditionTv.setTextColor(Color.argb(150, 0, 0, 0));
					}
				}
				return v;
		    }  
		};
		costListView.setAdapter(costDishAdapter);//設置訂單詳情圖表Adapter適配器
		Log.i("OrderFragmentActivity", "-----orderDetail--已上ls-----" + lsFinishedDish.size());
	}

    @Override
    public void onItemViewClick(View view) {
        // The enter button of ChoosedDishInfoFragment triggers a redraw.
        if (view.getId() == R.id.enterbtn) {
            socketShowOrderDetail();
            Log.i("-----orderFragmentActivity-----", lsOrderDetails.size() + "");
        }
    }

    /**
     * Merges comtable's order into this one: its detail rows move to orderId, its OrderPay is
     * deleted, its group's tables are reset, and this order takes the given person count. Each
     * table in that group is added to the allowed tables first. An appended table is deleted, and
     * the other terminals are told.
     */
    public void combineTable(Table comtable, int personnum) {
        String toorderid = comtable.getM_tableorderid();
        int groupno = comtable.getM_tablegroup();
        int totableid = comtable.getM_tableid();
        int orderstatus = comtable.getM_orderstatus();

        List<Table> lstables = theGlobalParam.getLsTablesByGroup(groupno);
        for (Table tbl : lstables) {
            theGlobalParam.appendAllowTable(tbl.getM_tableid());
        }

        //如果被合并桌没点过单则不管，如果点过则刷帐桌状态
        if (orderstatus >1) {
            theGlobalParam.UpdateTableOrderStatus(tableId, orderId, orderstatus);
            dbManager.updateMyTableOrderStatus(tableId, orderstatus);
        }

        Log.i("OrderFragmentActivity", "combineTable:" + personnum + "," + comtable.getM_tablegroup());

        theGlobalParam.UpdateTableStatusZeroByGroup(groupno);
        dbManager.updateOrderDetail_orderid(orderId, toorderid);
        dbManager.updateMyTableForReset(groupno);
        dbManager.deleteOrderPayByOrderId(toorderid);
        dbManager.updateOrderPay_personnum(orderId, personnum);
        //如果被合并的台是加开台，则删除其记录
        Table table = dbView.queryTableById(totableid);
        if (table != null) {
            if (table.getIs_append() == 1) {
                Log.i("OrderFragmentActivity", "Table append:" + table.getIs_append());
                dbManager.deleteAppendTable(totableid);
                theGlobalParam.setLsTableInfo(dbView.queryTable());
            }
        }
        //与其它终端桌台状态同步
        if (mqttClientUtil != null) {
            mqttClientUtil.sendCombineTable(orderId, toorderid, tableId, totableid, groupno, personnum, orderstatus);
        }
        socketShowOrderDetail();
    }


    public void splitTable(Table table, int personnum, int oldTableid, List<OrderDetail> lsOrderDetailsSelected, int peoplenum_old) {
        // Opens the target table as a new order, moves the selected rows there, tells other
        // terminals, and sets this order's person count to peoplenum_old.
        Log.i("PHPDB", "Target Table id:" + table.getM_tableid() + table.getM_tablename() + ";people num:" + personnum + ";oldtable id:" + oldTableid + ";selected count:");
        int newtableid = table.getM_tableid();
        SendOpenTableMessage(personnum, newtableid);
        if (lsOrderDetailsSelected != null) {
            for (OrderDetail od : lsOrderDetailsSelected) {
                if (od != null) {
                    // splitTableOrderId was just set by SendOpenTableMessage. If that open failed,
                    // it still holds an earlier value or null.
                    dbManager.updateOrderDetail_splitTable(od.getNum(), splitTableOrderId);
                }
            }
        }
        //mqtt
        if (mqttClientUtil != null) {
            mqttClientUtil.sendSplitTable(oldTableid, splitTableid);
        }
        Log.i("OrderFragmentActivity", "updateOrderPay_personnum:" + orderId + ";" + peoplenum_old);
        dbManager.updateOrderPay_personnum2(orderId,peoplenum_old);
        socketShowOrderDetail();
    }

    public void SendOpenTableMessage(int peopleNum, int deviceId) {
        theGlobalParam.setLazycount(0);
        // Opens one table, passed as the device id followed by a comma, for example "12,". A null
        // result stops here and leaves splitTableid and splitTableOrderId unchanged.
        openTableResult otr = theDataDealHelper.OpenTable("POS", deviceId + ",",
                "", peopleNum, "", 0, false);
        if (null == otr) {
            return;
        }
        splitTableid = otr.getTableId();
        splitTableOrderId = otr.getOrderId();
        String roomname = theGlobalParam.getRoomNameByTableid(otr.getTableId());
        String activecode = "";
        String uid = "";
        //2.mqtt
        if (mqttClientUtil != null) {
            mqttClientUtil.sendOpen(roomname, "" + otr.getTableId(),
                    otr.getTables(), "" + peopleNum, activecode,
                    "" + otr.getGroupid(), otr.getOrderId(), uid);
        }
        //3.Print
        Printer mPrint = theGlobalParam.getMainPrinter();
        Uiset uiSet = theGlobalParam.getUiSet();
        // The open code is printed only when activecode is four characters, a main printer exists
        // and printcode is 1.
        if (mPrint != null && activecode.length() == 4) {

            String tableName;
            tableName = theGlobalParam.getTableNameByTableId(splitTableid);
            getResources().getString(R.string.printArea3inch);

            String portnames = mPrint.getPrinter_ip();
            getPortSettingsOption(portnames);

            String type = mPrint.getPrinter_type();
            if (type.equals("Raster")) {
                type = "Raster";
            } else if (type.equals("Line")) {
            }
            Log.i("printer code", roomname + "::" + tableName + "::" + activecode);
            if (uiSet.getPrintcode() == 1) {
                String strO = roomname + "|" + tableName + "|" + activecode;
                //最多尝试3次获取socket server

                for (int n = 0; n < 3; n++) {
                    Log.i("PHPDB", "code:017,try times:" + n);
                    if (_soServer != null) {
                        break;
                    } else {
                        Log.i("PHPDB", "重新啟動socket server:017");
                        _soServer = theGlobalParam.getServer();
                    }
                }

                if (theGlobalParam.isbPrnOnline()) {
                    if (_soServer != null) {
                        Log.i("OrderFragmentActivity", "ready to send msg to printer");
                        _soServer.sendPrintMessage(theGlobalParam.getMainPrintid(),
                                "code", strO);
                    }
                }
            }
        }
    }

    private String getPortSettingsOption(String portName) {
        String portSettings = "";

        // Chooses settings by the "TCP:" or "BT:" prefix, ignoring case. Both helpers return an
        // empty string, so every port name currently gives "".
        if (portName.toUpperCase(Locale.US).startsWith("TCP:")) {
            portSettings += getTCPPortSettings();
        } else if (portName.toUpperCase(Locale.US).startsWith("BT:")) {
            portSettings += getBluetoothCommunicationType();
        }
        return portSettings;
    }

    private String getTCPPortSettings() {
        return "";
    }

    private String getBluetoothCommunicationType() {
        return "";
    }

    /**
     * Moves the order to newtable. The person count defaults to 1 and the group comes from the old
     * table. The order id is the current one, or the old table's own order id when the current one
     * is empty.
     */
    public void changeTableId(Table newtable) {
        Log.i("OrderFragmentActivity", "changeTableId,from:" + tableId + " to:" + newtable.getM_tableid());
        int oldTableId = tableId;
        int newTableId = newtable.getM_tableid();
        int people_num = 1;
        if (orderPay != null)
            people_num = orderPay.getPeople_num();
        Log.i("OrderFragmentActivity", "people_num:" + people_num);
        int groupId = 0;
        Table oldTable = dbView.queryTableById(oldTableId);
        if (oldTable != null)
            groupId = oldTable.getM_tablegroup();
        Log.i("OrderFragmentActivity", "groupId:" + groupId);
        String newOrderId = "";
        if (orderId != null && !orderId.isEmpty())
            newOrderId = orderId;
        else if (oldTable != null)
            newOrderId = oldTable.getM_tableorderid();
        Log.i("OrderFragmentActivity", "newOrderId:" + newOrderId);
        openTableResult otr = theDataDealHelper.OpenTable(newTableId,people_num,groupId,newOrderId);
        Log.i("OrderFragmentActivity", "tableId:" + otr.getGroupid());

        //1.通知其它平台此change table，mqtt
        if (mqttClientUtil != null) {
            // The other terminals are told before the local data is moved.
            mqttClientUtil.sendChangeTable(newOrderId, oldTableId + "", newTableId + "");
        }
        //2.换桌数据处理
        theDataDealHelper.changeTable(orderId, oldTableId, newTableId, groupNo, tableCode.getText().toString(), newOrderId);

        //3.界面显示此换桌
        Log.i("OrderFragmentActivity", "changeTableId::" + tableId + "," + orderId);
        // Screen state is switched only after the data move, reading the new table back from the
        // database for its room, group and name.
        tableId = newTableId;
        Log.i("OrderFragmentActivity", "changeTableId::" + tableId + "," + orderId);
        Table newtable1 = dbView.queryTableById(tableId);
        roomname = theGlobalParam.getRoomNameByTableid(tableId);
        groupNo = newtable1.getM_tablegroup();
        tableName = theGlobalParam.GetTableGroupShowName(newtable1.getM_grouptablenames());
        Log.i("OrderFragmentActivity", "group talbe name:" + newtable1.getM_grouptablenames());
        tableNoTv.setText(tableName);
        sLsTables = theGlobalParam.getLsTablesByGroup(groupNo);
        // 刷新台桌信息
        List<Table> lsTableInfo = dbView.queryTable();
        theGlobalParam.setLsTableInfo(lsTableInfo);
    }

    /**
     * Stores the new count and total, syncs the change when sync mode is on or the row was already
     * sent, and for a sent row sends a change note to the dish's printer, for example "Soup From 2
     * To 3".
     */
    public void changeCostDishNumber(int num, String orderid, int dishid,
                                     BigDecimal totalprice, int dishNumber, int seq, int olddishNum) {

        Log.i("==消费列表修改==", "修改份数");

        dbManager.updateOrderDetail_dishnum(num, totalprice, dishNumber);
        OrderDetail od=dbView.querySingleOrderDetailByNum(num);
        if (theGlobalParam.isSyncway || (od != null && od.getStatus()==-1)) {
            if (mqttClientUtil != null) {
                mqttClientUtil.sendModifyOrder("" + tableId,
                        num, orderid, dishid, totalprice, dishNumber, seq);
            }
        }
        //状态为-1的菜品，需要通知打印机份数变化
        Dish d = theGlobalParam.getDishByDishid(dishid);
        if (d != null) {
            if (od != null){
                int status = od.getStatus();
                if (status == -1) {
                    int pid = d.getPrinter_id();
                    Printer p = theGlobalParam.GetPirnterById(pid);
                    if (p != null) {
                        p.getPrinter_ip();

                        String ptype = p.getPrinter_type();
                        if (ptype.equals("Raster")) {
                            ptype = "Raster";
                        } else if (ptype.equals("Line")) {
                        }

                        // Tries getServer up to three times; the note goes out only when the
                        // printer is online and a server was found.
                        for (int n = 0; n < 3; n++) {
                            Log.i("PHPDB", "code:032,try times:" + n);
                            if (_soServer != null) {
                                break;
                            } else {
                                Log.i("PHPDB", "重新啟動socket server:032");
                                _soServer = theGlobalParam.getServer();
                            }
                        }

                        if (theGlobalParam.isbPrnOnline()) {
                            if (_soServer != null) {
                                Log.i("OrderFragmentActivity", "ready to send msg to printer");
                                String prnmsgstr = roomname + " / " + tableName + "\r\n------------------\r\n"
                                        + d.getDish_name()
                                        + " From " + olddishNum + " To " + dishNumber + "\r\n";
                                _soServer.sendPrintMessage(pid, "changeMenu", prnmsgstr);
                            }
                        }
                    }
                }
            }
        }
        socketShowOrderDetail();
    }

    /**
     * Asks for the manager password (mode 1) before a money discount is applied.
     */
    public void preSetDiscount(BigDecimal tmpmoney) {
        Log.i("OrderFragmentActivity", "preSetDiscount tmpmoney:" + tmpmoney);
        ManagerPass5Dialog mpDlg = new ManagerPass5Dialog(this,
                R.style.MyDialog, 1, tmpmoney, "", "");
        mpDlg.show();
    }

    /**
     * Password dialog mode 2 carries the percent as a BigDecimal along with the remark and code.
     */
    public void preSetTotalDisscount(int disscount, String remark, String bcode) {
        ManagerPass5Dialog mpDlg = new ManagerPass5Dialog(this,
                R.style.MyDialog, 2, new BigDecimal(disscount), remark, bcode);
        mpDlg.show();
    }

    /**
     * Mode 3 guards deleting a row that has already left the new state.
     */
    public void preInputPin() {
        ManagerPassDialog mpDlg = new ManagerPassDialog(this,
                R.style.MyDialog, 3);
        mpDlg.show();
    }

    /**
     * Acts on the row chosen on the cost list. Rows past the new state go through the cancel-dish
     * dialog, which takes a reason; new rows are deleted at once.
     */
    public void deleteCostDish2(String staff_name) {
        Log.i("deleteCostDish2", (mOrderDetail == null) + "");
        if (mOrderDetail == null) {
            return;
        }
        int num = mOrderDetail.getNum();
        int seq = mOrderDetail.getSeq();
        String orderid = mOrderDetail.getOrder_id();
        int dishid = mOrderDetail.getDish_id();
        int orderStatus = mOrderDetail.getStatus();
        Log.i("OrderFragmentActivity", "CancelDishDialog show,orderStatus:" + orderStatus);
        // 状态非0的菜品通过退菜对话框处理，否则直接删除
        if (orderStatus != 0) {
            CancelDishDialog cdialog = new CancelDishDialog(this, staff_name, num, seq, orderid, dishid, R.style.MyDialog);
            cdialog.show();
        } else {
            deleteCostDish(num, orderid, dishid, seq);
        }
    }

    public void deleteTest() {
        Log.i("OrderFragmentActivity", "deleteTest");
    }

    /**
     * Deletes one row and tells the kitchen and the other terminals when needed. A missing row
     * does nothing. Sync mode, or a row already sent (status -1), also sends the delete by MQTT.
     */
    public void deleteCostDish(int num,String orderid,int dishid,int seq){
        Log.i("==消费列表修改==", "取消该菜");
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        if(od == null){
            return;
        }
        //发给远程订单
        if(theGlobalParam.isSyncway || od.getStatus() == -1){
            Log.i("PHPDB","Receive remote request.");
            if(mqttClientUtil!=null){
                mqttClientUtil.sendDeleteOrder(tableId+"",num,orderid,dishid,seq);
            }
        }

        // dish_id -1 marks a combo header row: every row sharing its md5 sign is deleted. Sent
        // members get a delete ticket on their dish's printer, and an MQTT print request follows
        // each deleted member.
        if(od.getDish_id()==-1){
            //删除节省列表的
            List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderid,od.getMd5_sign());
            if(comboOrderList!=null){
                Log.i("OrderFragmentActivity","comboOrderList size:"+comboOrderList.size());
                for (OrderDetail orderDetail:comboOrderList){
                    dbManager.deleteOrderDetail(orderDetail.getNum());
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
                    if(mqttClientUtil!=null){
                        mqttClientUtil.sendPrintOrder(orderId,""+tableId,1);
                    }
                }
            }

        }else{
            dbManager.deleteOrderDetail(num);
            Dish d = theGlobalParam.getDishByDishid(dishid);
            Log.i("PHPDB","dish is "+d+";od is "+od+";od status is "+od.getStatus());
            // Deleting one combo member breaks the combo up: rows with dish_id -1 under the same
            // parent md5 are deleted, and the other members become ordinary rows at the dish's
            // list price. Example: price 8, modifiers 1, extra 0 and count 2 give a new total of
            // 18.
            if(od.getIs_combo() == 1){//刪除一個訂單明細的附加項
                String parent_md5 = od.getParent_md5();
                if(parent_md5!=null && !parent_md5.isEmpty()){
                    List<OrderDetail> comboOrderList = dbView.queryComboOrderDetailByMd5(orderId,parent_md5);
                    if(comboOrderList!=null){
                        for (OrderDetail comboOrderDetail:comboOrderList) {
                            if (comboOrderDetail.getDish_id() == -1) {
                                Log.i("OrderFragmentActivity","is Combo Order,delete it.");
                                dbManager.deleteOrderDetail(comboOrderDetail.getNum());
                            } else {
                                Log.i("OrderFragmentActivity","設置為普通訂單");
                                Dish d2 = theGlobalParam.getDishByDishid(comboOrderDetail.getDish_id());
                                if(d2!=null){
                                    BigDecimal dishPrice = d2.getDish_price();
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
                // A sent row tells its dish's printer: a short text note through the socket server
                // when the printer is online, otherwise a JSON delete ticket.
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
                        while (count<3){
                            Log.i("PHPDB", "code:034,try times:" + count);
                            if(_soServer!=null){
                                break;
                            }
                            count++;
                            Log.i("PHPDB", "重新啟動socket server:034");
                            _soServer = theGlobalParam.getServer();
                        }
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
        // Quick mode sets the bill up again after the delete through initBill.
        if(theGlobalParam.isIsquickway()) {//快速支付
            initBill initBill = new initBill();
            initBill.init(orderid,tableId,this);
        }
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
        dbManager.updateOrderDetail_reasonAndStatus(num,355,reason);
        socketShowOrderDetail();
    }

    /**
     * Combo variant: same update, without the redraw.
     */
    public void RetreatFoodCombo(int num,String orderid,int dishid,String reason,int seq) {
        Log.i("==消费列表修改==", "退菜");
        if(mqttClientUtil!=null) {
            mqttClientUtil.sendRetreatOrder(tableId+"",num, orderid, dishid, reason,seq);
        }
        dbManager.updateOrderDetail_reasonAndStatus(num,355,reason);
    }

    /**
     * Tells the other terminals first, then stores the new status and redraws.
     */
    public void updateOrderDetailStatus(int num,String orderid,int dishid,int status,int seq){
        Log.i("==消费列表修改==", "标记上桌");
        if(mqttClientUtil!=null) {
            mqttClientUtil.sendLabelOrder(tableId+"",num, orderid, dishid, status, seq);
        }
        dbManager.updateOrderDetail_status(num,status);

        socketShowOrderDetail();
    }

    /**
     * These helpers expect ChoosedDishInfoFragment in the right pane; with another fragment there
     * the cast throws before the null check.
     */
    public void SetDiscountFragment(int discount){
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
        // Needs AccountFragment in the right pane, like the other AccountFragment helpers below.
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
        // Clears the split in AccountFragment and redraws, so rows paid through the split lose
        // their marking.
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
        // Resets the whole-order percent to 100 through SetTotalDisscount, then passes the fixed
        // amount and code to AccountFragment.
        discountTv.setText("(100%)");
        Log.i("OrderFragmentActivity", "恢复原来的折扣");
        SetTotalDisscount(100,"","");//直接设置100%折扣
        AccountFragment fram = (AccountFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            fram.directCouponDiscount(discountmoney,bcode);
        }
    }

    /**
     * Cash coupon: the amount goes onto the OrderPay at 100 percent with its remark, and the order
     * is flagged with coupon type 2. The detail rows are reset to 100 and the list redrawn, which
     * overwrites the total label set just before.
     */
    public void SetDiscountMoney(BigDecimal discountmoney,String bcode,String coupon_name,int coupon_id){
        Log.i("OrderFragmentActivity", "SetDiscountMoney");

        //加入coupon信息
        String remark = theGlobalParam.getOrderPayRemark(coupon_name,coupon_id);
        dbManager.updateOrederPay_discount(orderId,"cash",100,discountmoney,discountmoney,coupon_name,remark);

        theGlobalParam.setOrderCoouponType(2, orderId);

        //修改订单明细折扣为100%
        dbManager.updateOrderDetail_discount_byorderid(orderId, 100);
        //显示到界面
        discountTv.setText("(100%)");
        totalPriceTv.setText(discountValue+"");
        socketShowOrderDetail();

        AccountFragment fram = (AccountFragment)this.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
        if(fram != null){
            fram.directCouponDiscount(discountmoney,bcode);
        }
    }

    //set member id
    public void SetMemberId(String memid){
        // Needs AccountFragment in the right pane.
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
        // Stores the tip on the order, and shows it in AccountFragment only during accounting.
        dbManager.updateOrderPay_simpletips(orderId,tips);
        setAccountFragmentTip(tips);
    }

    //socket 取消台
    public void CancelTable(JsonObject message){
        // Acts only on this order, as what=2. orderid, deviceid and remark must be present;
        // staff_name defaults to empty.
        String tmporderid = message.get("orderid").getAsString();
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

    /**
     * Prints a cancel slip to every printer except the main one when print_cancelorder is 1, then
     * closes the screen when the cancelled order is this one. Example: March 5 gives "03/05/"
     * followed by the year. Hours, minutes and seconds are not padded, so 9:05:03 prints as
     * "9:5:3".
     */
    public void socketCancelTable(String oid,int tableId,String remark,String staff_name){
        Log.i("PHPDB", "socketCancelTable print."+"tableId is "+tableId+";staff_name:"+staff_name);
        List<Printer> printerList = theGlobalParam.getLsPrinter();
        Printer MainPrinter = theGlobalParam.getMainPrinter();
        // Without a main printer configured, no printer is treated as the main one.
        int mainPrinterId = MainPrinter != null ? MainPrinter.getPrinter_id() : -1;

        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int mi = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        // Calendar.MONTH counts from 0, so 1 is added.
        m = m+1;
        String strm = (m<=9)?"0"+m:m+"";
        String strd = (d<=9)?"0"+d:d+"";
        String printMsg =
                this.getResources().getString(R.string.bill_table)+ theGlobalParam.getTableNameByTableId(tableId) +"\n";
        if(staff_name!=null && !staff_name.isEmpty()){
            printMsg = printMsg+this.getResources().getString(R.string.bill_staff)+ staff_name +"\n";
        }

        if(!remark.isEmpty()){
            printMsg = printMsg+this.getResources().getString(R.string.cancel_reason)+remark+"\n";
        }

        printMsg = printMsg+this.getResources().getString(R.string.bill_time)+ h + ":" + mi + ":" + s +"\n"+
                this.getResources().getString(R.string.bill_date)+ strm + "/" + strd + "/" + y +"\n";
        for (int i=0; i<printerList.size();i++){
            Log.i("PHPDB", "printer id is "+printerList.get(i).getPrinter_id()+"; printer name is "+printerList.get(i).getPrinter_name());
            if(printerList.get(i).getPrinter_id() == mainPrinterId){//主打印机不打印
                Log.i("PHPDB","main printer is "+mainPrinterId);
            }else {
                if(theGlobalParam.getUiSet().getPrint_cancelorder() == 1){//打印這個消息
                    theGlobalParam.sendPrintMessage("", printerList.get(i).getPrinter_id(), "cancelBill", printMsg);
                }
            }
        }

        if(oid.equalsIgnoreCase(this.orderId)){
            finish();
        }
    }

    /**
     * Acts only on this order, as what=8. orderid, tableid and remark must be present.
     */
    public void finishTable(JsonObject message) {
        Log.i("PHPDB","finishTable");
        String tmporderid = message.get("orderid").getAsString();
        //判断是否是自己的桌位完成使用
        if (tmporderid.equalsIgnoreCase(orderId)) {
            Message msg = new Message();
            msg.what = 8;
            Bundle bnd = new Bundle();
            bnd.putString("oid", message.get("orderid").getAsString());
            bnd.putInt("tableId", message.get("tableid").getAsInt());
            bnd.putString("remark", message.get("remark").getAsString());
            msg.setData(bnd);
            _orderFragmentHandle.sendMessage(msg);
        }
    }

    /**
     * Closes the screen when the finished order is this one; remark and tableId are not used.
     */
    public void socketFinishTable(String oid, int tableId, String remark) {
        Log.i("PHPDB", "socketFinishTable print.tableId is " + tableId);
        //判断是否是自己的桌位完成使用
        if (oid.equalsIgnoreCase(orderId)) {
            finish();
        }
    }

    public void cancelDish() {
        Log.i("OrderFragmentActivity", "cancelDish");
    }

    /**
     * Voids the bill: it closes the table with status 2 and a staff and reason remark, handles a
     * bill being modified, reverses the earlier cash movement of a modified order, tells the other
     * terminals, uploads the order, clears the display and prints cancel slips when enabled. The
     * screen then closes, and in quick-server mode a fresh quick order opens.
     */
    public void cancleBill(String remark,String staff_name){

        Log.i("OrderFragmentActivity", "cancleBill:" + remark +";"+staff_name);
        if (cancleBillDialog != null && cancleBillDialog.isShowing()) {
            cancleBillDialog.dismiss();
        }
        Table curTable = dbView.queryTableById(tableId);
        Log.i("OrderFragmentActivity","cancleBill==="+costType+"::"+orderId+",,"+tableId+";staff_name:"+staff_name);
        String cancel_remark = getResources().getString(R.string.cancel_order_staff)+staff_name+"; " + getResources().getString(R.string.cancel_reason)+remark;
        Log.i("OrderFragmentActivity","cancel_remark:"+cancel_remark);

        theDataDealHelper.closeTable("POS", sLsTables, orderId, tableId, 2, costType,""+cancel_remark);
        Log.i("OrderFragmentActivity","groupNo::"+groupNo+",theGlobalParam.isForBillModify()="+theGlobalParam.isForBillModify()+
                ",theGlobalParam.getUiSet().getAutomaticallyUploadClock()="+theGlobalParam.getUiSet().getAutomaticallyUploadClock());
        // Read before the flag is cleared, so the print decision below still sees whether this was
        // a bill modification.
        boolean forBillModify = theGlobalParam.isForBillModify();
        if(groupNo==9988 || theGlobalParam.isForBillModify()){//修改帳單
            updateOrderStatusByModify(theGlobalParam.getUser_2(),theGlobalParam.getMd5pass());
            // The flag is cleared here. The print check further down uses the value read before
            // this.
            theGlobalParam.setForBillModify(false);
        }

        OrderPay modifyOrder = theGlobalParam.getModifyOrderPay();
        if(modifyOrder!=null && modifyOrder.getOrder_id().equals(orderId)){
            Log.i("OrderFragmentActivity","減去原來的資金流的操作.");
            theGlobalParam.updateModifyOrderCashLevel(modifyOrder);
        }
        if(mqttClientUtil != null){
            mqttClientUtil.sendCancelTable(orderId,""+groupNo,""+tableId,theGlobalParam.getLocalIP());
        }
        theGlobalParam.uploadOrder(this,this.orderId);
        for (int i = 0; i < 3; i++) {
            Log.i("PHPDB","code:034,try times:"+i);
            if(_soServer!=null){
                break;
            }
            Log.i("PHPDB", "重新啟動socket server:034");
            _soServer=theGlobalParam.getServer();
        }
        if (_soServer != null && tableId > 0) {
            _soServer.sendOrderToDisplayEmpty();
        }

        Log.i("PHPDB","modify order:"+theGlobalParam.isForBillModify());

        if(!forBillModify){//非修改帳單時 作廢帳單時才判斷自動列印
            List<Printer> printerList = theGlobalParam.getLsPrinter();
            Printer MainPrinter = theGlobalParam.getMainPrinter();
            // Without a main printer configured, no printer is treated as the main one.
            int mainPrinterId = MainPrinter != null ? MainPrinter.getPrinter_id() : -1;
            Calendar cal=Calendar.getInstance();
            int y=cal.get(Calendar.YEAR);
            String strm;
            String strd;
            int m=cal.get(Calendar.MONTH);
            int d=cal.get(Calendar.DAY_OF_MONTH);
            int h=cal.get(Calendar.HOUR_OF_DAY);
            int mi=cal.get(Calendar.MINUTE);
            int s=cal.get(Calendar.SECOND);
            m++;
            if(m<=9){
                strm= "0" + m;
            }else{
                strm= m + "";
            }
            if(d<=9){
                strd= "0" + d;
            }else{
                strd= d + "";
            }

            String printMsg = "";
            if (curTable != null) {
                printMsg += getResources().getString(R.string.bill_table) + curTable.getM_tablename() + "\n";
            } else if (costType.equals("takeaway")) {
                // Takeaway orders without a table print as "TA" plus the id without its minus
                // sign, so -12 becomes "TA12".
                String tableIdStr = tableId + "";
                tableIdStr = "TA" + tableIdStr.replace("-","");
                Log.i("OrderFragmentActivity","tableIdStr:"+tableIdStr);
                printMsg += getResources().getString(R.string.bill_table) + tableIdStr + "\n";
            }
            if (staff_name!=null && !staff_name.isEmpty()) {
                printMsg += getResources().getString(R.string.bill_staff)+staff_name+"\n";
            }
            if(!remark.isEmpty()){
                printMsg +=getResources().getString(R.string.cancel_reason)+remark+"\n";
            }
            printMsg += getResources().getString(R.string.bill_time) + h + ":" + mi + ":" + s + "\n";
            printMsg += getResources().getString(R.string.bill_date) + strm + "/" + strd + "/" + y + "\n";

            for (int i5 = 0; i5 < printerList.size(); i5++) {
                Log.i("PHPDB", "printer id is " + printerList.get(i5).getPrinter_id() + "; printer name is " + printerList.get(i5).getPrinter_name());
                if (printerList.get(i5).getPrinter_id() == mainPrinterId) {
                    Log.i("PHPDB", "main printer is " + mainPrinterId);
                }else {
                    Log.i("OrderFragmentActivity","print_cancelorder:"+theGlobalParam.getUiSet().getPrint_cancelorder());
                    if(theGlobalParam.getUiSet().getPrint_cancelorder()==1) {
                        theGlobalParam.sendPrintMessage("", printerList.get(i5).getPrinter_id(), "cancelBill", printMsg);
                    }
                }
            }
        }
        theGlobalParam.refreshTableInfoWaiter();
        theGlobalParam.setIsAccounting(false);
        finish();
        // In quick-server mode a new empty order at table -1 is stored and this activity starts
        // again with group 9999, which makes onCreate use that quick order.
        if(theGlobalParam.getUiSet().getQuick_server()==1){
            Log.i("OrderFragmentActivity","goto and reload mainActivity");
            Date curDate =	new Date(System.currentTimeMillis());
            String orderId = theGlobalParam.getOrderNumber(-1,curDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String starttime = sdf.format(curDate);//系統現在時間
            OrderPay oPay = new OrderPay();
            oPay.setTable_id(-1);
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
            theGlobalParam.setQuickorderid(orderId);
            Intent intent = new Intent(this,OrderFragmentActivity.class);
            intent.putExtra("COSTTYPE","room");
            intent.putExtra("GROUPID", 9999);
            startActivity(intent);
        }
    }

    /**
     * Posts user, password and order id off the main thread. A non-empty reply deletes the virtual
     * table at tableId - 1000 on the main thread; an empty or null reply is only logged.
     */
    private void updateOrderStatusByModify(final String user,final String pwd){
        final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user",user));
        postparams.add(new BasicNameValuePair("pwd",pwd));
        postparams.add(new BasicNameValuePair("order_id",orderId));

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return mDataUtil.PostUpdateOrder(postparams);
            }

            @Override
            protected void onPostExecute(String result) {
                if (null == result || result.isEmpty()) {
                    Log.i("---------更改orderstatus数据----------", "null == result || result.isEmpty()");
                }else {
                    Log.i("---------返回数据----------", result);
                    theGlobalParam.deleteVirtualTable(tableId-1000);
                }
            }
        }.execute();
    }

    /**
     * These forwarders need AccountFragment in the right pane.
     */
    public void AccountFragmentBill(int billType,String recieveemailstr) {
        AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                R.id.order_right_layout);
        if (fram != null) {
            Log.i("OrderFragmentActivity", "AccountFragmentBill::" + tableId);
            fram.Bill(billType,recieveemailstr);
        }
    }
    public void AccountFragmentBill3(int billType,String recieveemailstr,int lang) {
        AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                R.id.order_right_layout);
        if (fram != null) {
            Log.i("OrderFragmentActivity", "AccountFragmentBill::" + tableId);
            fram.Bill(billType,recieveemailstr,lang);
        }
    }
    /**
     * Prints bill type 7 only when automatic receipts are on.
     */
    public void AccountFragmentBill2() {
        if(!theGlobalParam.isAutoPrintReceipt()){
            return;
        }
        Log.i("OrderFragmentActivity", "AccountFragmentBill2");
        AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                R.id.order_right_layout);
        if (fram != null) {
            Log.i("OrderFragmentActivity","AccountFragmentBill::"+tableId);
            fram.Bill(7,"");
        }
    }
    /**
     * Switches the pane back and sets the order to status 3, only when automatic receipts are on
     * and the print button opened AccountFragment.
     */
    public void changeToOrderFragment() {
        if(!theGlobalParam.isAutoPrintReceipt()){
            return;
        }
        Log.i("OrderFragmentActivity", "changeToOrderFragment,isAccounting1:"+isAccounting+";isAccounting2:"+theGlobalParam.getIsAccounting());
        if(theGlobalParam.getIsAccounting() && !isAccounting){
            AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                    R.id.order_right_layout);
            if (fram != null) {
                fram.changeViewToOr2();
                resetBill();
            }
        }
    }

    public void AccountFragmentCheckLast() {
        AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                R.id.order_right_layout);
        if (fram != null) {
            fram.checkLast();
        }
    }

    /**
     * Shows a toast when AccountFragment reports that the cash drawer did not open.
     */
    public void isOpenCash(String portname,String portsetting) {
        AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                R.id.order_right_layout);
        if (fram != null) {
            boolean isOpenCashDrawer = fram.OpenCashDrawer(portname,portsetting);
            if (!isOpenCashDrawer) {
                Toast.makeText(OrderFragmentActivity.this, "Failed to open the cash", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Acts only during accounting, when AccountFragment is expected in the pane.
     */
    public void setAccountFragmentTip(BigDecimal tips) {
        if (theGlobalParam.getIsAccounting()) {
            AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                    R.id.order_right_layout);
            if (fram != null) {
                fram.setTipmoney(tips);
            }
        }
    }
    /**
     * Shows the percentage discount only during accounting.
     */
    public void setAccountFragmentPerDiscount(BigDecimal bddiscount,String bcode) {
        if (theGlobalParam.getIsAccounting()) {
            AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                    R.id.order_right_layout);
            if (fram != null) {
                fram.showPercentageDiscount(bddiscount,bcode);
            }
        }
    }

    /**
     * Opens the modifiers screen with request code 4369. Its result comes back through
     * onActivityResult.
     */
    public void showAppendix(int num, int dishid,int addType,boolean do_not_print) {
        Intent in = new Intent(getApplicationContext(), DishAddinfoActivity.class);
        Log.i("PHPDB","location2:"+"num:"+num+";dishid:"+dishid+";addtype:"+addType+";orderId:"+orderId+";do_not_print:"+do_not_print);
        in.putExtra("addType",addType);
        in.putExtra("num", num);
        in.putExtra("orderid",orderId);
        in.putExtra("dishid",dishid);
        in.putExtra("do_not_print",do_not_print);
        startActivityForResult(in,4369);
    }
    public void showQuickAppendix(int num, int dishid) {
        Intent in = new Intent(getApplicationContext(), DishQuickAddinfo2Activity.class);
        Log.i("PHPDB","location2:"+"num:"+num+";dishid:"+dishid+";orderId:"+orderId);
        in.putExtra("num", num);
        in.putExtra("orderid",orderId);
        in.putExtra("dishid",dishid);
        in.putExtra("groupIndex",0);
        startActivityForResult(in,4369);
    }

    /**
     * The new row's number is read back as the highest number for the order after the insert, and
     * the table is marked as ordered (status 2).
     */
    public void addOrderDetail(OrderDetail od) {
        dbManager.addOrderDetail(od);
        dbManager.updateMyTableOrderStatus(tableId, 2);
        int num = dbView.GetMaxOrderDetailNum(orderId);
        od.setNum(num);
        socketShowOrderDetail();
    }

    /**
     * Prepares the bill in AccountFragment and prints it in the given language; without a fragment
     * in the pane it only logs.
     */
    public void printBill(int lang) {
        Log.i("OrderFragmentActivity", "printBill");
        AccountFragment fram = (AccountFragment) getSupportFragmentManager().findFragmentById(
                R.id.order_right_layout);
        if (fram != null) {
            fram.initBill(0);
            fram.PrintBillByLang(0,1,lang);
        }else{
            Log.i("OrderFragmentActivity", "fram is null");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside any view that consumes it hides the soft keyboard.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(event.getAction() == MotionEvent.ACTION_DOWN ) {
            if (getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as unhandled without calling the Activity's default handling.
        return false;
    }
    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate.
        super.onDestroy();
        ActivityStackControlUtil.remove(this);
        theGlobalParam.removeActivity(this);
        Log.i("PHPDB", "摧毀偵聽器：2"); // 销毁时，在stack中移除
    }

    // costListView自定义长按listener
	public class myOnItemLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
            // Same rules as the row's own long-press listener: refused during accounting, when a
            // split matches the total, and for split-paid rows. Served rows need the manager
            // password.
            theGlobalParam.setLazycount(0);
			if(theGlobalParam.getIsAccounting()){
				return false;
			}
			String[] arr = totalPriceTv.getText().toString().split(" ");
			if(discountValue.subtract(new BigDecimal(arr[1])).doubleValue()<0.001 && (isSplitShow || issplitOrdered())){
				ShowToast(R.string.split_notorder);
				return false;
			}
			Log.i("-----costListView长按事件------", "第" + (arg2 + 1) + "项被点击");
			Log.i("-----消费列表长度：------", lsOrderDetails.size() + "");
			mOrderDetail = (OrderDetail) ((HashMap<String, Object>) arg0.getItemAtPosition(arg2)).get("detail");// 得到当前的item
            if(checkIsSplitOrder(mOrderDetail)){
                return false;
            }
			if (mOrderDetail.getStatus() == 1){
                ManagerPassDialog mpDlg = new ManagerPassDialog(OrderFragmentActivity.this,R.style.MyDialog,2);
                mpDlg.show();
			}else {
				//显示menu对话框
                CostListViewClickDialog mCostClickDialog = new CostListViewClickDialog(OrderFragmentActivity.this, R.style.MyDialog,mOrderDetail);
                mCostClickDialog.show();
			}
			return false;
		}
	}
}
