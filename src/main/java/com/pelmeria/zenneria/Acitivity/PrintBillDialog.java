/*
 * Shows a bill-options dialog that collects how the bill is delivered (email, print, both or
 * none), how many copies, which language, dine-in or takeaway, and a food code, and writes these
 * into the shared GlobalParam application object. onCreate reads defaults from GlobalParam's UI
 * settings and wires listeners that keep billType and the visible rows in step with the radio
 * choices. On confirm, onClick checks printer and email input, saves the food code to settings and
 * passes billType and the email text to the hosting OrderFragmentActivity, which must be the
 * dialog's context. Cancel dismisses after the food-code step that runs on every click.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.util.DataUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrintBillDialog extends Dialog implements View.OnClickListener {
	
	private static final String TAG = "PrintBillDialog";
	
	private ImageButton confirmBtn;
	private ImageButton cancleBtn;
	
	private RadioGroup billtypeRg;
	
	private RadioGroup foodtypeRg;

	
	private RadioButton emailBillRbtn;
	private RadioButton printBillRbtn;
	private RadioButton emailAndPrintBillRbtn;
	private RadioButton nobillRbtn;

	private Spinner spinner;
	private Spinner langSpinner;
	
	private EditText foodcodeEt;
	
	private RelativeLayout numLayout;
	
	private RelativeLayout foodLayout;
	
	private RelativeLayout foodtypeLayout;
	private EditText receiveEmailEt;
	private RelativeLayout selectLangLayout;
	private int curLang;

	private RelativeLayout receiveEmailLayout;
	
	private TextView txtCharge;
	
	/**
	 * Bill delivery code: 1 email, 2 print, 3 email and print, 4 email-and-print picked while
	 * email is not allowed, 5 no bill; starts at 2 unless the UI setting bill_option is 1.
	 */
	private int billType = 2;
	private String recieveEmailStr = "";	
	/**
	 * Maps a copy-count spinner position to a count, e.g. position 2 gives 3 copies; the spinner's
	 * array must have at most five entries.
	 */
	private int[] printarr={1,2,3,4,5};
	
	private GlobalParam theGlobalParam;
	/**
	 * Email permission flag from GlobalParam; only the value 1 lets the email-and-print choice
	 * become billType 3.
	 */
	private int email;
	
	ArrayAdapter<String> adapter;
	
	Context context;
	
	
	public PrintBillDialog(Context context){
		super(context);
		this.context = context;
	}
	private BigDecimal lastprice;

	
	public PrintBillDialog(Context context, int thisTheme,BigDecimal lastp) {
		super(context, thisTheme);
		this.context = context;
		this.lastprice = lastp;
	}
	
	/**
	 * txtCharge is assigned only in onCreate, so this must be called after the dialog has been
	 * created.
	 */
	public void SetChange(String change){
		txtCharge.setText(change);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_printbill);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The application object must be a GlobalParam; the print count is reset to 1 on each
		// creation until the copy spinner reports a selection.
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		theGlobalParam.setPrintnumber(1);
		
		queue = theGlobalParam.getUiSet().getQueue();
		//按键总开关获取数据     
		int invoice_num = theGlobalParam.getUiSet().getInvoice_num();//发票打印默认数量
		Log.i(TAG, "invoice_num::"+invoice_num);
		// A stored default of 0 is treated as one copy so that the spinner index invoice_num-1
		// below is not -1.
		if(invoice_num==0){
			invoice_num=1;
		}
		Log.i(TAG, "invoice_num=="+invoice_num);
		
		//初始化各个控件
		receiveEmailLayout = (RelativeLayout) findViewById(R.id.recieveEmailLayout);
		numLayout = (RelativeLayout) findViewById(R.id.numberLayout);	
		foodLayout=(RelativeLayout)findViewById(R.id.foodLayout);
		foodtypeLayout=(RelativeLayout)findViewById(R.id.foodtypeLayout);
		receiveEmailLayout.setVisibility(View.GONE); //不显示邮箱
		// -1 means the food code is read from the text field at confirm time; it stays -1 outside
		// quick-serve mode and when the queue setting is 1.
		foodcode = -1;
		if(theGlobalParam.isIsquickway())
		{
			if(queue==1)
			{
				foodLayout.setVisibility(View.VISIBLE);//显示
			}else{
			    // Next counter value is the last saved quick_foodcode plus one, wrapping to 1:
			    // saved 41 gives 42, saved 998 gives 999, which resets to 1, and a saved -1 gives
			    // 0, which also becomes 1.
			    foodcode = DataUtil.getSettingIntValueByKey(context, "quick_foodcode") + 1 ;
			    if ( foodcode <= 0 ) {
			    	foodcode = 1;
			    }
			    if ( foodcode == 999 ) {
			    	foodcode = 1;
			    }
			}
			foodtypeLayout.setVisibility(View.VISIBLE);//显示
		}else{
			foodLayout.setVisibility(View.GONE);//不显示
			foodtypeLayout.setVisibility(View.GONE);//不显示
		}

		billtypeRg = (RadioGroup) findViewById(R.id.d_billtype_radiogroup);
				
		foodtypeRg = (RadioGroup) findViewById(R.id.d_foodtype_radiogroup);
		
		
		receiveEmailEt = (EditText) findViewById(R.id.emailEt);
		foodcodeEt = (EditText) findViewById(R.id.foodcodeEt);
				
		emailBillRbtn = (RadioButton) findViewById(R.id.emailbillRbtn);
		printBillRbtn = (RadioButton) findViewById(R.id.printbillRbtn);
		emailAndPrintBillRbtn = (RadioButton) findViewById(R.id.emailandprintbillRbtn);
		nobillRbtn = (RadioButton) findViewById(R.id.nobillRbtn);
		Log.i(TAG, "bill option:"+theGlobalParam.getUiSet().getBill_option());
		//系统配置默认选中发票选项
		if( theGlobalParam.getUiSet().getBill_option()==1){
			nobillRbtn.setChecked(true);
			billType=5;
			receiveEmailLayout.setVisibility(View.GONE);
			numLayout.setVisibility(View.GONE);	
		}
		confirmBtn = (ImageButton) findViewById(R.id.d_printbill_confirmbtn);
		cancleBtn = (ImageButton) findViewById(R.id.d_printbill_canclebtn);
		
		confirmBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		
		//加载打印张数数组
		spinner =(Spinner) findViewById(R.id.spinner);
		txtCharge=(TextView) findViewById(R.id.d_cash_valuetext);
		
		int rarrId = R.array.printnumber5;
		ArrayAdapter<CharSequence> numberAdapter = ArrayAdapter.createFromResource(context,rarrId,android.R.layout.simple_spinner_item);
		numberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(numberAdapter);
		// Preselects the default count by position, e.g. invoice_num 3 selects position 2.
		spinner.setSelection(invoice_num-1);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View veiw, int position, long id)
			{
				theGlobalParam.setPrintnumber(printarr[position]); 
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		//选择语种--------------------------------------------------
		email = theGlobalParam.getEmail();//电子邮箱获取
		
		langSpinner =(Spinner) findViewById(R.id.language_spinner);
		curLang = theGlobalParam.getCurlanguage();
		// The list positions 0 and 1 are the values kept in curLang and passed to
		// AccountFragmentBill3, so GlobalParam's current language index selects the matching
		// entry.
		langList.add(0,"English");
		langList.add(1, "中文");
		adapter=new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,langList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		langSpinner.setAdapter(adapter);
		langSpinner.setSelection(curLang);
		langSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				curLang = position;
				Log.i(TAG, "curLang:"+curLang);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		selectLangLayout = (RelativeLayout)findViewById(R.id.selectLangLayout);
		// The language row is shown only when multilanguage bills are enabled; curLang is passed
		// on only in that same case.
		if(theGlobalParam.getUiSet().getPrint_multilang_bill()==1){
			selectLangLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			selectLangLayout.setVisibility(View.GONE);
		}
		//---------------------------------------------------------
		theGlobalParam.setFoodtype(context.getString(R.string.foodtype_dinein));
		foodtypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {				
				if (checkedId == R.id.foodtypeLbtn)
				{
					theGlobalParam.setFoodtype(context.getString(R.string.foodtype_takeaway));
				}else{
					theGlobalParam.setFoodtype(context.getString(R.string.foodtype_dinein));
				}
				return;				
			}
		});
		
		billtypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {				
				// Each choice also shows or hides the email and copy-count rows to match what that
				// bill type needs.
				if (checkedId == emailBillRbtn.getId()) {
					billType = 1;
					receiveEmailLayout.setVisibility(View.VISIBLE);
					numLayout.setVisibility(View.GONE);
				} else if (checkedId == printBillRbtn.getId()) {
					billType = 2;
					receiveEmailLayout.setVisibility(View.GONE);
					numLayout.setVisibility(View.VISIBLE);
				} else if(checkedId == nobillRbtn.getId()){// 无票选项
					billType=5;
					receiveEmailLayout.setVisibility(View.GONE);
					numLayout.setVisibility(View.GONE);
				}
				else{					
					// The remaining button becomes email-and-print only when email is allowed;
					// otherwise billType 4 is kept so confirm refuses to proceed, and the rows
					// stay as they were.
					if (email == 1 ) {  //if allowed
						billType = 3;
						receiveEmailLayout.setVisibility(View.VISIBLE);
						numLayout.setVisibility(View.VISIBLE);
					} else {
						billType = 4;
						ShowToast(R.string.toast_email_no_allow);
					}
				}
			}
		});	
		
	}
	List<String> langList = new ArrayList<String>();
	/**
	 * 1 lets staff type the food code in quick-serve mode; any other value numbers orders from the
	 * saved counter.
	 */
	int queue =0;//0:不显示，1:显示
	int foodcode=0;
		
	private void ShowToast(int resid) {
		String showMsg = context.getString(resid);
		Toast toast = Toast.makeText(context, showMsg, Toast.LENGTH_SHORT);
		// Centres the toast, shifted by half of its default offsets.
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "========================================");
		Log.i(TAG,"============getPaymentType============="+(theGlobalParam.getPaymentType()==null));
		Log.i(TAG,"============Octopus============="+theGlobalParam.getPaymentType());
		// Runs for every click, including cancel, so GlobalParam's food code is set before the
		// button is identified. Counter values are zero-padded to three digits: 7 becomes "007",
		// 42 becomes "042", 123 stays "123"; -1 copies the typed text instead.
		if(theGlobalParam.isIsquickway())
		{
			if(foodcode==-1){
				theGlobalParam.setFoodcode(foodcodeEt.getText().toString());
			}else if(foodcode<10){
				theGlobalParam.setFoodcode("00"+foodcode);
			}else if(foodcode<100){
				theGlobalParam.setFoodcode("0"+foodcode);
			}else{
				theGlobalParam.setFoodcode(""+foodcode);
			}
		}else{
			theGlobalParam.setFoodcode("");
		}
		Log.i("PHPDB", "PrintBillDialog isIsquickway:"+theGlobalParam.isIsquickway()+";foodcode:"+foodcode);
		
		switch(v.getId()){
		case R.id.d_printbill_confirmbtn:
			Log.i(TAG,"onClick:d_printbill_confirmbtn");
			// Disabled while confirm is handled and re-enabled on each return path, so repeated
			// taps are ignored meanwhile.
			confirmBtn.setClickable(false);
			// Paper output (billType 2 or 3) needs a main printer that has an IP address.
			if((billType == 2 || billType == 3) && (theGlobalParam.getMainPrinter() == null || theGlobalParam.getMainPrinter().getPrinter_ip() == null)){
				ShowToast(R.string.toast_pleaseSetPrint);
				confirmBtn.setClickable(true);
				return;
			}
			if (billType == 1 || billType == 3) {
				// Blank or whitespace-only input is rejected; otherwise the untrimmed text is
				// kept.
				if (receiveEmailEt.getText().toString().trim().equals("") || receiveEmailEt.getText().toString().equals("")) {
					ShowToast(R.string.dialog_printbill_inputreceiveEmail);
					confirmBtn.setClickable(true);
					return;
				} else {
					recieveEmailStr = receiveEmailEt.getText().toString();
				}
			}
			if (billType == 4) {
				ShowToast(R.string.toast_email_no_allow);
				confirmBtn.setClickable(true);
				return;
			}
			// Quick-serve mode saves the counter under quick_foodcode, so the next dialog starts
			// one above it (or at 1 if -1 was saved), and returns from this block.
			if ( theGlobalParam.isIsquickway() )	{
				Log.i("PHPDB", "IM HERE 112");
			    // save foodcode setting
			    DataUtil.setSettingIntValueByKey(context, "quick_foodcode", foodcode); 
			    // quickserveprint 1 hands order and bill output to showPrintOrderFormDialog;
			    // otherwise order content is printed with an empty staff id, the UI thread pauses
			    // 200 ms, then the bill is sent with or without the language index.
			    if ( theGlobalParam.getUiSet().getQuickserveprint() == 1 ) {  // print order too
			    	((OrderFragmentActivity) context).showPrintOrderFormDialog( 0 , billType,recieveEmailStr);
			    }else{
					String staffid="";
					((OrderFragmentActivity) context).choosePrintcontent(0,staffid);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
			    	if ( theGlobalParam.getUiSet().getPrint_multilang_bill() == 1 ) { 
			    		((OrderFragmentActivity) context).AccountFragmentBill3( billType, recieveEmailStr , curLang );
			    	}else{
			            ((OrderFragmentActivity) context).AccountFragmentBill(billType, recieveEmailStr);
			    	}
			    }
			    confirmBtn.setClickable(true);
				dismiss();
				
				return;
			}
			
			// Email bills must pass isEmailForm before the food code is saved and the bill call is
			// made.
			if(billType==1 || billType == 3){
				if(isEmailForm(recieveEmailStr)){
				}else{
					ShowToast(R.string.toast_printbilldialog_emailerror);
					confirmBtn.setClickable(true);
					return;
				}
				// save foodcode setting
				DataUtil.setSettingIntValueByKey(context, "foodcode", foodcode);
				if ( theGlobalParam.getUiSet().getPrint_multilang_bill() == 1 ) { 
		    		((OrderFragmentActivity) context).AccountFragmentBill3( billType, recieveEmailStr , curLang );
		    	}else{
					((OrderFragmentActivity) context).AccountFragmentBill(billType, recieveEmailStr);
		    	}
				confirmBtn.setClickable(true);
				dismiss();
				return;
			}
			if(billType ==4){
				ShowToast(R.string.toast_email_no_allow);
				confirmBtn.setClickable(true);
				return;
			}								
			// save foodcode setting
			DataUtil.setSettingIntValueByKey(context, "foodcode", foodcode);
			if ( theGlobalParam.getUiSet().getPrint_multilang_bill() == 1 ) { 
	    		((OrderFragmentActivity) context).AccountFragmentBill3( billType, recieveEmailStr , curLang );
	    	}else{
				((OrderFragmentActivity) context).AccountFragmentBill(billType, recieveEmailStr);
	    	}
			confirmBtn.setClickable(true);
			dismiss();
			confirmBtn.setClickable(true);
			break;
		case R.id.d_printbill_canclebtn:
			Log.i(TAG,"onClick:d_printbill_canclebtn");
			dismiss();
			break;
		default:
			Log.i(TAG,"onClick:default");
			break;

		}
	}
	
	public boolean isEmailForm(String emailstr){
		if (emailstr.equals("")){
			return false;
		}
		
		String strPattern = "[ _A-Za-z0-9-]+(\\.[ _A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,4})";
		Pattern p = Pattern.compile("^(?:" + strPattern + "\\s*;\\s*)*" + strPattern + "$");
		Matcher m = p.matcher(emailstr);
		return m.matches();
	}

}
