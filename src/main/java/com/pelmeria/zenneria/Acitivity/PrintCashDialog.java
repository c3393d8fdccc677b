/*
 * Lets the user pick a start and end date and time plus a device scope, then fetches four sales
 * report sections from the server and either prints them on the main printer or shows them in
 * displayCashDialog. Each of the four requests from getDataFromAPI stores a per-section status and
 * JSON result in two parallel four-slot lists. When a request finishes, it posts a message to the
 * handler, which runs sendToPrinter or displayReportDialog on the handler's thread. Those two
 * methods go ahead only once no slot is still pending, and a flag makes each act once per run.
 * Printing also starts a one-second idle timer that forces printing with whatever has arrived
 * after a few seconds.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.UrlUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenneria.model.CreditData;
import com.zenneria.model.Printer;
import com.zenneria.model.SaleData;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.branedor.ZenneRiaServer;

/**
 * Dialog whose three image buttons all route through onClick; the fields below hold the chosen
 * range, the device scope and the per-run fetch state.
 */
public class PrintCashDialog extends Dialog implements View.OnClickListener{
	private static final String TAG = "PrintCashDialog";
	DatePicker datePickerStart = null;
	DatePicker datePickerEnd   = null;
	
	TimePicker timePickerStart = null;
	TimePicker timePickerEnd   = null;
	
	private DataUtil thedatautil = null;

	private GlobalParam theGlobalParam = null;
	
	EditText lost_focus;
	
	private Timer checkIdleTimer;
	
	ZenneRiaServer _soServer = null;
	
	private Printer mainPrinter;
	
	/**
	 * Holds the spinner's id entry, "all" or "local", which getDeviceId reads.
	 */
	private String curDevice = "";
	
	private String deviceId = "";
	
	/**
	 * Per-section fetch state indexed by report type 0 to 3: 0 pending, 1 fetched with its result
	 * stored, 2 failed.
	 */
	private List<Integer> getSaleDataStatus;
	/**
	 * Result object for each section, read by index alongside getSaleDataStatus.
	 */
	private List<JsonObject> getSaleDataJsonObject;
	/**
	 * Set once a report is sent, so later handler messages or the idle timer don't print it again
	 * within a run; printReport resets it.
	 */
	private boolean isPrinted;
	
	Context context;

	List<String> lsDeviceStr;
	List<String> lsDeviceId;
	
	private LinearLayout loading_bar;
	
	/**
	 * Picker selections; months are zero-based as Calendar and DatePicker give them, so the range
	 * strings add 1.
	 */
	int curYear, curMonth, curDay, curHour, curMinute;
	
	int curEndYear, curEndMonth, curEndDay;
	
	int curEndHour, curEndMinute;

	/**
	 * Range strings sent to the server use %20 as the URL-encoded space; the print and display
	 * paths turn it back into a space.
	 */
	private String startDateT;

	private String endDateT;

	private SaleData sd2;

	private ArrayList<CreditData> lsCD2;
	
	/**
	 * idleTime counts one-second timer ticks; printing is forced once it exceeds waitTime.
	 */
	private int idleTime = 0;
	
	private int waitTime = 5;
	
	private Spinner sp_device;
	
	private ImageButton confirmBtn;
	
	private ImageButton cancleBtn;

	private ImageButton displayBtn;
	
	/**
	 * Guards displayReportDialog so only one result dialog opens per run, even though each of the
	 * four requests posts message 7.
	 */
	boolean is_show_dialog = false;
	
	
	/**
	 * Codes 0 and 2 to 4 show toasts, 5 tries to print, 6 ends a print run by re-enabling confirm
	 * and hiding the loading bar, and 7 tries to open the result dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, R.string.salesreportempty, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				dismiss();
				new displayCashDialog(context, R.style.MyDialog,sd2,lsCD2,startDateT,endDateT).show();
				break;
			case 2:
				Toast.makeText(context, R.string.toast_dataisnull, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, R.string.toast_no_web, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, R.string.toast_connect_timeout, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				sendToPrinter(false);
				break;
			case 6:
				confirmBtn.setClickable(true);
				loading_bar.setVisibility(View.GONE);
				dismiss();
				break;
			case 7:
				displayReportDialog();
				break;
			default:
				break;
			}
		};
	};
	

	public PrintCashDialog(Context context) {
		super(context);
		this.context = context;		 
	}

	public PrintCashDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cashprint);
		thedatautil = DataUtil.getInstance(context.getApplicationContext());
		// The application object is cast to GlobalParam, which supplies the printer, credentials,
		// device id and JSON helpers used below.
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		
		_soServer = theGlobalParam.getServer();
		
		mainPrinter = theGlobalParam.getMainPrinter();
		
		// Both lists get four slots, one per report type, because later code only calls set and
		// get on indices 0 to 3 and never adds.
		getSaleDataStatus = new ArrayList<Integer>();
		for(int i=0;i<4;i++){
			getSaleDataStatus.add(i, 0);
		}
		getSaleDataJsonObject = new ArrayList<JsonObject>();
		for(int i=0;i<4;i++){
			getSaleDataJsonObject.add(i, new JsonObject());
		}
		isPrinted = false;
		is_show_dialog = false;
		
		// Labels and ids are parallel lists, so a spinner position picks the same index in
		// lsDeviceId.
		lsDeviceStr = new ArrayList<String>();
		lsDeviceStr.add(context.getString(R.string.printsalesreport_device_all));
		lsDeviceStr.add(context.getString(R.string.printsalesreport_device_local));
		
		lsDeviceId = new ArrayList<String>();
		lsDeviceId.add("all");
		lsDeviceId.add("local");
		
		lost_focus = (EditText)findViewById(R.id.lost_focus);
		
		loading_bar = (LinearLayout)findViewById(R.id.loading_bar);
		loading_bar.setVisibility(View.GONE);
		
		sp_device = (Spinner) findViewById(R.id.device_list);	
		ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(
				context, 
				android.R.layout.simple_spinner_item, 
				lsDeviceStr);
		
		myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_device.setAdapter(myAdapter);
		
		// Matches the spinner's first entry, so a fetch made without touching the spinner asks for
		// all devices.
		curDevice = "all";
		
		sp_device.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View veiw, int position, long id) {					
				curDevice = lsDeviceId.get(position);
				Log.i(TAG, "curDevice:"+curDevice);
			}																		

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}						
		});
		
		datePickerStart = (DatePicker)findViewById(R.id.datePickerS);
		datePickerEnd = (DatePicker)findViewById(R.id.datePickerE);
		
		timePickerStart = (TimePicker)findViewById(R.id.timePickerS);
		timePickerEnd = (TimePicker)findViewById(R.id.timePickerE);
		
		// Both pickers start at 00:00 in 24-hour mode, and the fields are set to match because the
		// change listeners only fire on later edits.
		if(timePickerStart!=null) {
			timePickerStart.setCurrentHour(0);
			timePickerStart.setCurrentMinute(0);
			timePickerStart.setIs24HourView(true);// 设置24小时制
			
			curHour 	= 0;
			curMinute 	= 0;
		}
		
		if(timePickerEnd!=null) {
			timePickerEnd.setCurrentHour(0);
			timePickerEnd.setCurrentMinute(0);
			timePickerEnd.setIs24HourView(true);// 设置24小时制
			
			curEndHour 	= 0;
			curEndMinute 	= 0;
		}
		
        timePickerStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {				
        	@Override
        	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        		curHour = hourOfDay;
        		curMinute = minute;
        	}
        });
        
        timePickerEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {				
        	@Override
        	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        		Log.i(TAG,"timePickerEnd onTimeChanged:"+hourOfDay+"=>"+minute);
        		curEndHour = hourOfDay;
        		curEndMinute = minute;
        	}
        });
        
        datePickerStart.setCalendarViewShown(false);
        datePickerEnd.setCalendarViewShown(false);
        
        // The default range runs from today at midnight to tomorrow at midnight; adding one day
        // through Calendar rolls month and year, so on a month's last day the end becomes day 1 of
        // the next month.
        Calendar calendar	= Calendar.getInstance();//获取日期对象  	
        curYear 		= calendar.get(Calendar.YEAR);
        curMonth		= calendar.get(Calendar.MONTH);
		curDay			= calendar.get(Calendar.DAY_OF_MONTH); 
		
		calendar.add(Calendar.DATE, 1);
		curEndYear 		= calendar.get(Calendar.YEAR);
        curEndMonth		= calendar.get(Calendar.MONTH);
		curEndDay		= calendar.get(Calendar.DAY_OF_MONTH); 
		
		// These first strings are rebuilt from the fields in getDataFromAPI before any request is
		// made.
		startDateT = curYear+"-"+(curMonth+1)+"-"+curDay+"%2000:00:00";	
		endDateT = curEndYear+"-"+(curEndMonth+1)+"-"+curEndDay+"%2000:00:00";	
		
		
		// init sets the shown date and the listener that keeps the cur fields in step with the
		// picker.
		datePickerStart.init(curYear, curMonth, curDay, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				curYear = year;				
				curMonth 	= monthOfYear;
				curDay		= dayOfMonth;
				
			}
		});
		
		datePickerEnd.init(curEndYear, curEndMonth, curEndDay, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				curEndYear = year;				
				curEndMonth 	= monthOfYear;
				curEndDay		= dayOfMonth;
				
			}
		});
				
		confirmBtn = (ImageButton) findViewById(R.id.d_printbill_confirmbtn);
		cancleBtn = (ImageButton) findViewById(R.id.d_printbill_canclebtn);
		displayBtn = (ImageButton) findViewById(R.id.d_printbill_displaybtn);
		
		confirmBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		displayBtn.setOnClickListener(this);
		
		
	}
	
	/**
	 * Returns early if a timer already runs, so a second confirm press can't stack timers; the
	 * first tick runs at once, then every 1000 ms.
	 */
	private void startCheckIdle() {
		Log.i(TAG,"startCheckIdle");
		if(checkIdleTimer!=null){
			return;
		}
		checkIdleTimer = new Timer();
		checkIdleTimer.schedule(new checkIdleTimerTask(),0,1000);
	}
	
	// Forces printing with whatever data has arrived once waitTime seconds have passed
	private class checkIdleTimerTask extends TimerTask {
		@Override
		public void run() {
			// Ticks fire at about 0, 1, 2 seconds and so on, so with waitTime 5 the sixth tick
			// makes idleTime 6 and forces printing about five seconds after confirm. If the report
			// already printed, sendToPrinter returns on isPrinted and the timer is just stopped.
			idleTime++;
			Log.i(TAG,"idleTime:"+idleTime);
			if(idleTime>waitTime){
				sendToPrinter(true);
				stopIdleTimer();
			}
		}
	}
	
	private void stopIdleTimer() {
		Log.i(TAG,"stopIdleTimer");
		// Resetting the counter makes the next print run wait the full time again.
		idleTime = 0;
		if (checkIdleTimer != null) {
			checkIdleTimer.cancel();
			checkIdleTimer = null;
		}
	}
	
	private void setSaleDataStatus(int index,int value){
		Log.i(TAG,"setSaleDataStatus:"+index+";value:"+value);
		getSaleDataStatus.set(index, value);
	}
	
	private void setSaleDataJsonObject(int index,JsonObject jsonObject){
		Log.i(TAG,"setSaleDataJsonObject:"+index+";jsonObject:"+jsonObject.toString());
		getSaleDataJsonObject.set(index, jsonObject);
	}
	
	/**
	 * Returns the object stored at that index; until a request succeeds for that type, this is the
	 * empty JsonObject placed there in onCreate.
	 */
	private JsonObject getSaleDataJsonObject(int index){
		Log.i(TAG,"getSaleDataJsonObject:"+index);
		if(getSaleDataJsonObject.get(index)!=null){
			return getSaleDataJsonObject.get(index);
		}
		return null;
	}
	
	private String getDeviceId(){
		// Any choice other than "local" sends -1; "local" sends this device's Android id from
		// GlobalParam.
		String deviceId = "-1";
		if(curDevice.equals("local")){
 			deviceId = theGlobalParam.getTheAndroidId();
 		}
		Log.i(TAG,"deviceId:"+deviceId);
		return deviceId;
	}
		
	/**
	 * Reads a string resource through the dialog's context; sendToPrinter uses it for the printed
	 * labels.
	 */
	private String getString(int resid){
		return context.getString(resid);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.d_printbill_canclebtn:
				Log.i(TAG,"onClick:"+"d_printbill_canclebtn");
				dismiss();
				break;
			case R.id.d_printbill_confirmbtn:
				Log.i(TAG,"onClick:"+"d_printbill_confirmbtn");
				// Focus moves to lost_focus before the report starts, so a picker field still
				// being edited gives up focus first.
				lost_focus.requestFocus();
				printReport();						
				break;
			case R.id.d_printbill_displaybtn:
				Log.i(TAG,"onClick:"+"d_printbill_displaybtn");
				lost_focus.requestFocus();
				displayReport();						
				break;
			default:
				Log.i(TAG,"onClick:"+"default");
				dismiss();
				break;
		}
	}
	
	/**
	 * The display path starts no idle timer, so the result dialog opens only after all four
	 * requests finish.
	 */
	private void displayReport(){
		Log.i(TAG,"displayReport");
		is_show_dialog = false;
		loading_bar.setVisibility(View.VISIBLE);
		for(int i=0;i<4;i++){
			getDataFromAPI(i, true);
		}
	}
	
	/**
	 * The print path disables confirm until handler message 6 and starts the idle timer before the
	 * four requests, so a slow server delays printing by only a few seconds.
	 */
	private void printReport(){
		Log.i(TAG,"printReport");
		isPrinted = false;
		loading_bar.setVisibility(View.VISIBLE);					
		confirmBtn.setClickable(false);
		startCheckIdle();
		for(int i=0;i<4;i++){
			getDataFromAPI(i, false);
		}
	}
	
	private void getDataFromAPI(int getType,boolean is_diplay){
		Log.i(TAG,"getDataFromAPI:"+getType+";is_diplay:"+is_diplay);
		// The range is rebuilt for every request from the current fields without zero padding; for
		// example, hour 9 minute 5 gives 9:5:00, and month index 0 becomes 1.
		startDateT = curYear+"-"+(curMonth+1)+"-"+curDay+"%20"+curHour+":"+curMinute+":00";	
		endDateT = curEndYear+"-"+(curEndMonth+1)+"-"+curEndDay+"%20"+curEndHour+":"+curEndMinute+":00";
		
		// getType picks which of the four report sections the URL asks for.
		String url = UrlUtil.getSalesData2(theGlobalParam.getUser_2(), theGlobalParam.getMd5pass(), 
		startDateT, endDateT, getDeviceId(), theGlobalParam.getSystemLanguage(), getType);
		Log.i(TAG, "url built for type:"+getType);								
		
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		// With no retries and a 3000 ms timeout, a request to an unreachable server fails in about
		// three seconds.
		client.setMaxConnections(1);
		client.setMaxRetriesAndTimeout(0, 3000); // 重连次数和间隔
		client.setResponseTimeout(3000);
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				// Marks the slot pending at the start, so the done-checks wait for this request.
				setSaleDataStatus(getType, 0);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String str = new String(response, StandardCharsets.UTF_8);
				Log.i(TAG, "getDataFromAPI statusCode:"+statusCode+";response:"+str);
				// A slot becomes 1 only for HTTP 200 with a non-empty body whose JSON code is 1;
				// any other response, or a failure, marks it 2, so the slot doesn't stay pending
				// once the request ends.
				if(statusCode==200 && !str.isEmpty()){
					JsonObject jsonObject = theGlobalParam.parseJsonObject(str);						
					int returnCode = theGlobalParam.getJsonInt(jsonObject, "code");
					JsonObject returnObject = theGlobalParam.getJsonObject(jsonObject, "result");
					if(returnCode==1){
						setSaleDataStatus(getType,1);
						setSaleDataJsonObject(getType,returnObject);
					} else {
						setSaleDataStatus(getType,2);
					}
				} else {
					setSaleDataStatus(getType,2);							
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				Log.i(TAG,"statusCode:"+statusCode);
				setSaleDataStatus(getType,2);
			}
			
			@Override
			public void onRetry(int retryNo) {
				Log.i(TAG,"onRetry:"+retryNo);						
			}
			@Override
			public void onFinish() {	
				// onFinish follows both success and failure, so every request posts one message,
				// and the handler re-checks all four slots each time.
				Log.i(TAG,"onFinish,is_diplay:"+is_diplay);
				if(!is_diplay){
					handler.sendEmptyMessage(5);
				} else {
					handler.sendEmptyMessage(7);
				}
			}	
		});
	}
	
	private void displayReportDialog(){
		Log.i(TAG,"displayReportDialog");
		// Returns while any slot is still 0; failed slots count as finished, and their fields show
		// as --.
		boolean is_finished = true;
		for(int i=0;i<4;i++){
			if(getSaleDataStatus.get(i) == 0){
				is_finished = false;
				break;
			}
		}
		if(!is_finished){
			
			return;
		}
		if(is_show_dialog){
			return;
		}
		is_show_dialog = true;
		int has_payment;
		JsonObject jsonObject0 = getSaleDataJsonObject(0);
		JsonObject jsonObject1 = getSaleDataJsonObject(1);
		JsonObject jsonObject2 = getSaleDataJsonObject(2);
		JsonObject jsonObject3 = getSaleDataJsonObject(3);
		
			// Turns the URL-encoded spaces back into spaces for the range shown in the dialog.
			startDateT = startDateT.replace("%20", " ");	
			endDateT = endDateT.replace("%20", " ");
			
			SaleData sd = new SaleData();
			// Section 0 supplies counts, voids, sales, discount, tax and service; section 1
			// supplies net, cash, card, tips, expenses and revenue; section 2 supplies
			// departments; section 3 supplies the payment list.
			sd.setGuest_count(getJsonData(jsonObject0,"guest_count"));
			sd.setPer_person_avg(getJsonData(jsonObject0,"per_person_avg"));
			sd.setVoid_count(getJsonData(jsonObject0,"void_count"));
			sd.setVoid_total(getJsonData(jsonObject0,"void_total"));
			sd.setTotal_sales(getJsonData(jsonObject0,"total_sales"));
			sd.setItel_discount(getJsonData(jsonObject0,"total_discount"));
			sd.setTax(getJsonData(jsonObject0,"sales_tax"));
			sd.setService(getJsonData(jsonObject0,"service_charges"));
			sd.setTax_andservice(getJsonData(jsonObject0,"totaltaxandservicecharges"));
			sd.setNetAccount(getJsonData(jsonObject1,"net_account"));
			sd.setCash_sales(getJsonData(jsonObject1,"cash_sales"));
			sd.setCredit_sales(getJsonData(jsonObject1,"card_sales"));
			sd.setTip_total(getJsonData(jsonObject1,"tips_total"));
			sd.setTips_card(getJsonData(jsonObject1,"tips_card"));
			sd.setTips_cash(getJsonData(jsonObject1,"tips_cash"));
			sd.setTotal_expenses(getJsonData(jsonObject1,"total_expenses"));
			sd.setTotal_revenue(getJsonData(jsonObject1,"total_revenue"));
			
			sd.setHas_department(theGlobalParam.getJsonInt(jsonObject2, "has_department"));
			// Department data is passed as JSON array text for the result dialog to read.
			sd.setDepartment(theGlobalParam.getJsonArray(jsonObject2, "department").toString());
			
			ArrayList<CreditData> lsCD = new ArrayList<CreditData>();
			// Payment entries are read only when has_payment is 1; null entries are skipped, and
			// each value is taken as a BigDecimal.
			has_payment = theGlobalParam.getJsonInt(jsonObject3, "has_payment");
			if(has_payment==1){
				JsonArray payment_list = theGlobalParam.getJsonArray(jsonObject3, "payment_list");
				if(payment_list!=null && payment_list.size()>0){
					Iterator<JsonElement> iter = payment_list.iterator();
					while(iter.hasNext()){
						JsonObject paymentObject = (JsonObject)iter.next();
						if(paymentObject == null){
							continue;
						}
						CreditData cd = new CreditData();
						cd.setPayment_name(getJsonData(paymentObject, "payment_name"));
						cd.setPayment_value(theGlobalParam.getJsonBigDecimal(paymentObject, "value"));
						lsCD.add(cd);
					}
				}
			}
			// This dialog closes before the result dialog opens.
			dismiss();
			new displayCashDialog(context, R.style.MyDialog, sd, lsCD, startDateT, endDateT).show();
	}
	
	/**
	 * is_force skips the all-finished check; the idle timer uses it to print whatever sections
	 * have arrived.
	 */
	private void sendToPrinter(boolean is_force){
		Log.i(TAG,"sendToPrinter:"+is_force);
		if(!is_force){
			boolean is_finished = true;
			for(int i=0;i<4;i++){
				if(getSaleDataStatus.get(i) == 0){
					is_finished = false;
					break;
				}
			}
			if(!is_finished){				
				return;
			}
		}
		// isPrinted makes printing happen once per run, whether reached by message 5 or by the
		// timer.
		if(isPrinted){
			return;
		}
		isPrinted = true;
		int has_payment;
		String printContent = "";
		JsonObject jsonObject0 = getSaleDataJsonObject(0);
		JsonObject jsonObject1 = getSaleDataJsonObject(1);
		JsonObject jsonObject2 = getSaleDataJsonObject(2);
		JsonObject jsonObject3 = getSaleDataJsonObject(3);
		
		// Without a main printer, nothing is built or sent and message 6 isn't posted.
		if(mainPrinter!=null){
			startDateT = startDateT.replace("%20", " ");	
			endDateT = endDateT.replace("%20", " ");
			
			// Each entry is label|value, and entries are joined by =, so a guest count of 12
			// appends the guest-count label, then |12, then =.
			printContent += getString(R.string.bill_date) + "|" + startDateT;
			printContent += getString(R.string.date_to) + endDateT + "=";				
			printContent += getString(R.string.saleprint_gusetcount)+"|"+getJsonData(jsonObject0,"guest_count") + "=";
			printContent += getString(R.string.saleprint_perpersonavg)+"|"+getJsonData(jsonObject0,"per_person_avg") + "=";
			printContent += getString(R.string.saleprint_voidcount)+"|"+getJsonData(jsonObject0,"void_count") + "=";
			printContent += getString(R.string.saleprint_voidtotal)+"|"+getJsonData(jsonObject0,"void_total") + "=";
			printContent += getString(R.string.saleprint_totalsales)+"|"+getJsonData(jsonObject0,"total_sales") + "=";
			printContent += getString(R.string.saleprint_itemdiscount)+"|"+getJsonData(jsonObject0,"total_discount") + "=";
			printContent += getString(R.string.saleprint_service)+"|"+getJsonData(jsonObject0,"service_charges") + "=";
			printContent += getString(R.string.saleprint_totaltaxandservice)+"|"+getJsonData(jsonObject0,"totaltaxandservicecharges") + "=";
			printContent += getString(R.string.saleprint_tax)+"|"+getJsonData(jsonObject0,"sales_tax") + "=";
			printContent += getString(R.string.saleprint_net)+"|"+getJsonData(jsonObject1,"net_account") + "=";
			printContent += getString(R.string.saleprint_cashsales)+"|"+getJsonData(jsonObject1,"cash_sales") + "=";
			printContent += getString(R.string.saleprint_creditsales)+"|"+getJsonData(jsonObject1,"card_sales") + "=";
			printContent += getString(R.string.saleprint_tiptotal)+"|"+getJsonData(jsonObject1,"tips_total") + "=";
			printContent += getString(R.string.saleprint_tipcash)+"|"+getJsonData(jsonObject1,"tips_cash") + "=";
			printContent += getString(R.string.saleprint_tipcard)+"|"+getJsonData(jsonObject1,"tips_card");
			has_payment = theGlobalParam.getJsonInt(jsonObject3, "has_payment");
			if(has_payment==1){
				JsonArray payment_list = theGlobalParam.getJsonArray(jsonObject3, "payment_list");
				if(payment_list!=null && payment_list.size()>0){
					Iterator<JsonElement> iter = payment_list.iterator();
					while(iter.hasNext()){
						JsonObject paymentObject = (JsonObject)iter.next();
						if(paymentObject == null){
							continue;
						}
						// Each payment adds =name|value, with -- for any missing field.
						printContent += "=" + getJsonData(paymentObject, "payment_name") +"|"+ getJsonData(paymentObject, "value");
					}
				}
			}
			printContent += "=" + getString(R.string.total_expenses) + "|" + getJsonData(jsonObject1,"total_expenses");
			printContent += "=" + getString(R.string.total_revenue) + "|" + getJsonData(jsonObject1,"total_revenue");
			if(theGlobalParam.getJsonInt(jsonObject2, "has_department")==1){
				JsonArray department_arr = theGlobalParam.getJsonArray(jsonObject2, "department");
				if(department_arr!=null&&department_arr.size()>0){
					// Printers whose brand is epson get a shorter dash rule than other brands.
					if(mainPrinter.getPrinter_band().equalsIgnoreCase("epson")){
						printContent += "=-----------------------------| ";
					} else {
						printContent += "=-------------------------------|";
					}
					printContent += "=" + getString(R.string.department_income) +"| ";
					Iterator<JsonElement> iter = department_arr.iterator();
					while(iter.hasNext()){
						JsonObject departmentObj = (JsonObject)iter.next();
						if(departmentObj == null){
							continue;
						}	
						String department_name = getJsonData(departmentObj, "department_name");
						BigDecimal total_sales = theGlobalParam.getJsonBigDecimal(departmentObj, "total_sales");
						printContent += "="+department_name+"|"+total_sales;
						
						Log.i(TAG,"payments:"+getJsonData(departmentObj, "payments"));
						// The payments field is read as a string and parsed again as a JSON array;
						// each of its entries adds another name|total line under the department.
						JsonArray jsonArrayItem =  theGlobalParam.parseJsonArray(getJsonData(departmentObj, "payments"));
						
						if(jsonArrayItem!=null&&jsonArrayItem.size()>0){							
							Iterator<JsonElement> iter2 = jsonArrayItem.iterator();
							while(iter2.hasNext()){
								JsonObject departmentItem = (JsonObject)iter2.next();
								if(departmentItem == null){
									continue;
								}
								String department_name1 = getJsonData(departmentItem, "department_name");
								BigDecimal total_sales1 = theGlobalParam.getJsonBigDecimal(departmentItem, "total_sales");
								printContent += "="+department_name1+"|"+total_sales1;
							}
						}
						// A dash rule closes every department block.
						if(mainPrinter.getPrinter_band().equalsIgnoreCase("epson")){
							printContent += "=-----------------------------|";
						} else {
							printContent += "=-------------------------------|";
						}
					}
				}
			}
			Log.i(TAG,"printContent:"+printContent);
			// Hands the built string to GlobalParam under the saleData type for the main printer;
			// message 6 then re-enables confirm, hides the loading bar and closes the dialog.
			theGlobalParam.sendPrintMessage("",mainPrinter.getPrinter_id(), "saleData", printContent);	
			handler.sendEmptyMessage(6);
		}
	}
	
	/**
	 * Returns -- for a null object, a null or empty key, or a missing or empty value, so every
	 * field in the printed and shown reports has text.
	 */
	private String getJsonData(JsonObject jsonObject,String key){
		Log.i(TAG,"getJsonData:"+key);
		String str = "--";
		if(jsonObject!=null && key!=null && !key.isEmpty()){
			String tmpStr = theGlobalParam.getJsonString(jsonObject, key);
			if(tmpStr!=null&&!tmpStr.isEmpty()){
				str = tmpStr;
			}
		}
		return str;
	}
	
	
}
