/*
 * Shows that a printer is offline, with its name and an optional message, and closes when the
 * confirm button is pressed. onCreate sets the layout and finds the views. setPrinterInfo writes
 * into those views, so it must be called only after the dialog has been created, for example after
 * show(). The printer id and IP given to the second constructor are stored in fields.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;

public class PrinterOfflineDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "PrinterOfflineDialog";
    Context context;
    /**
     * This field is static, so every instance shares the application object assigned in onCreate.
     */
    private static GlobalParam theGlobalParam;
    private String printer_ip;
    private int printer_id;
    private TextView show_message,printer_name_tv;
    private RelativeLayout show_message_layout;
    private ImageButton confirmBtn;

    public PrinterOfflineDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PrinterOfflineDialog(int printer_id, String printer_ip, Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.printer_id = printer_id;
        this.printer_ip = printer_ip;
        Log.i(TAG, "UsbPrinterDialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_printeroffline);
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        confirmBtn = (ImageButton) findViewById(R.id.d_makesure);
        confirmBtn.setOnClickListener(this);
        printer_name_tv = (TextView) findViewById(R.id.printer_name);
        show_message = (TextView)findViewById(R.id.show_message);
        show_message_layout =(RelativeLayout) findViewById(R.id.show_message_layout);
        // The message area stays hidden until setPrinterInfo receives a non-empty message.
        show_message_layout.setVisibility(View.GONE);
        show_message.setText("");
    }

    public void setPrinterInfo(String printer_name){
        Log.i(TAG, "setPrinterId:"+printer_name);
        // A null name leaves the layout's default text in place.
        if(printer_name!=null)
            printer_name_tv.setText(printer_name);
    }
    public void setPrinterInfo(String printer_name,String message){
        Log.i(TAG, "setPrinterId:"+printer_name+";message:"+message);
        if(printer_name!=null)
            printer_name_tv.setText(printer_name);
        // A null or empty message hides the area and clears its text, so a reused dialog does not
        // keep an older message.
        if(message != null
                && !message.isEmpty()){
            show_message_layout.setVisibility(View.VISIBLE);
            show_message.setText(message);
        }else {
            show_message_layout.setVisibility(View.GONE);
            show_message.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_makesure://确定
                Log.i(TAG, "onClick:d_makesure");
                dismiss();
                break;
        }
    }
}
