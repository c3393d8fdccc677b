/*
 * PIN check before opening the cash drawer. The PIN is submitted with Enter in the field or with
 * the confirm button. dojob looks up the staff record for that password and, for level 2 or
 * higher, asks the hosting MainActivity to open the drawer on the main printer's port, then
 * closes. A wrong or under-privileged PIN shows a toast, clears the field and refocuses it,
 * keeping the dialog open. onCreate must run first, since it sets the port name that dojob uses.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Printer;
import com.zenneria.model.Staff;

public class CashBoxPinDialog extends Dialog implements View.OnClickListener
{
	private String TAG = "CashBoxPinDialog";

	private ImageButton makeSureBtn,cancleBtn;
	private EditText pinEt;
	private String pinStr;
	Context context;
	private GlobalParam theGlobalParam;
	DBView thedbView;
    private Printer mainPrinter;
	private String portname="";


	/**
	 * Attached to the PIN field: Enter submits, and a back key press on the field is swallowed.
	 */
	View.OnKeyListener OnPinEnter = new View.OnKeyListener() {
		/*输入密码后，按回车键验证*/
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER)
			{
				boolean emptyName = pinEt.getText().toString().isEmpty();
				if(!emptyName) {
					// Only the key-down event runs the check, so a single Enter press is verified
					// once.
					if(event.getAction() == KeyEvent.ACTION_DOWN)
						dojob();
				}
				else
					return false;
				// Both the down and up events of Enter are consumed when text is present; with an
				// empty field, Enter falls through to default handling.
				return true;
			}
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				return true;
			}

			return false;
		}
	};

    public CashBoxPinDialog(Context context) {
        super(context);
        this.context = context;
    }

	public CashBoxPinDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cashbox_pin);

		theGlobalParam = (GlobalParam) context.getApplicationContext();
        //获取主打印机设置
        if(theGlobalParam.getMainPrinter()!=null){
            mainPrinter = theGlobalParam.getMainPrinter();
        }

		// The drawer is opened through the main printer, whose stored IP field is used as the port
		// name.
		portname = mainPrinter.getPrinter_ip();

        pinEt = (EditText)findViewById(R.id.et_cashbox);
        makeSureBtn = (ImageButton) findViewById(R.id.d_makesure_cashbox);
        cancleBtn = (ImageButton) findViewById(R.id.d_cancle_cashbox);
        makeSureBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);

		pinEt.setOnKeyListener(OnPinEnter);

    }

    /**
     * Unlike the other dialogs, clicks do not dismiss afterwards; only cancel and a successful
     * check close the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.d_cancle_cashbox:
                Log.i(TAG, "onClick:d_cancle_cashbox");
                this.dismiss();
                break;
            case R.id.d_makesure_cashbox:
                Log.i(TAG, "onClick:d_makesure_cashbox");
				// The blank check uses the trimmed text, while dojob passes the raw text through
				// UtilHelper.replaceBlank.
				if(pinEt.getText().toString().trim().equals(""))
				{
					Toast toast = Toast.makeText(context,context.getString(R.string.toast_protectuipwd_inputpwd), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}else{
					pinStr = pinEt.getText().toString();
					dojob();
				}
				break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }

	private void dojob(){

		Log.i("PHPDB", "CHECK PASSWORD 11");
		thedbView = DBView.getInstance(context.getApplicationContext());
		Staff curStaff = thedbView.querySingleStaffByPass(UtilHelper.replaceBlank(pinEt.getText().toString()));
		if(curStaff==null)
		{
			Toast toast = Toast.makeText(context,context.getString(R.string.toast_protectionactivity_pwderror), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
			pinEt.setText("");
			pinEt.requestFocus();
		}else{
			Log.i("PHPDB", "LEVEL IS "+curStaff.getLevel());
			// Levels below 2 are refused: level 1 gets the no-rights toast, while level 2 or
			// higher opens the drawer.
			if(curStaff.getLevel()<2)
			{
				Toast toast = Toast.makeText(context,context.getString(R.string.toast_staff_no_right), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				pinEt.setText("");
				pinEt.requestFocus();
			}else{
				//打开钱箱并退出当前界面
                String portSettings = getPortSettingsOption(portname);
				((MainActivity) context).OpenCashDrawer(portname, portSettings);
				this.dismiss();
			}
		}
	}

	/**
	 * 获取端口设置信息
	 * @param portName
	 * @return
	 */
	private String getPortSettingsOption(String portName) {

		String portSettings = "";

		// The prefix test is case-insensitive, so "tcp:" matches like "TCP:"; any prefix other
		// than TCP: or BT: gives an empty settings string.
		if(portName.toUpperCase().startsWith("TCP:")){
			portSettings = portSettings + getTCPPortSettings();
		}else if(portName.toUpperCase().startsWith("BT:")){
			portSettings = portSettings + getBluetoothCommunicationType();
		}
		return portSettings;
	}
	private String getBluetoothCommunicationType() {
		String btCommunicationSetting = "";
		return btCommunicationSetting;

	}
	private String getTCPPortSettings() {
		String strTcpPortSetting = "";
		return strTcpPortSetting;
	}

}
