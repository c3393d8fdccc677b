/*
 * Dialog that shows a USB printer name and, on confirm, stores its address in GlobalParam and in
 * the settings under usb_printer_address; cancel only dismisses. The caller must show the dialog,
 * so that onCreate has run, before calling setPrinterInfo.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.util.DataUtil;

public class UsbPrinterDialog extends Dialog implements
		android.view.View.OnClickListener {
	Context context;
	private static final String TAG="UsbPrinterDialog";
	private ImageButton confirmBtn;
	private ImageButton cancelBtn;
	/**
	 * Static, so all instances share it; each onCreate sets it from the context's application
	 * object.
	 */
	private static GlobalParam theGlobalParam;
	private TextView usb_printer_name;
	private String printer_address;
	public UsbPrinterDialog(Context _context) {
		super(_context);
		context = _context;
	}

	public UsbPrinterDialog(Context _context, int theme) {
		super(_context, theme);
		context = _context;
		Log.i(TAG, "UsbPrinterDialog");
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.dialog_usbprinter);
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		confirmBtn = (ImageButton) findViewById(R.id.d_makesure);
		cancelBtn = (ImageButton) findViewById(R.id.d_cancle);
		usb_printer_name = (TextView) findViewById(R.id.usb_printer_name);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
	
	/**
	 * Before onCreate the text view is null, so both name and address are ignored, and a later
	 * confirm then stores a null address.
	 */
	public void setPrinterInfo(String printerName, String printer_address){
		if(usb_printer_name!=null){
			usb_printer_name.setText(printerName);
			this.printer_address = printer_address;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_makesure:
			Log.i(TAG, "onClick:d_makesure");
			// The same address goes to the runtime GlobalParam and to the settings store.
			theGlobalParam.setEpsonUsbPrinter(printer_address);
			DataUtil.setSettingStringValueByKey(context, "usb_printer_address", printer_address);
			dismiss();
			break;
		case R.id.d_cancle:
			Log.i(TAG, "onClick:d_cancle");
			dismiss();
			break;
		
		default:
			break;
		}
	}

}
