/*
 * Shows the change due after a payment, with confirm and cancel both leading on to a
 * PrintBillDialog that displays the same change text. Confirm first passes the main printer's IP
 * to the activity's isOpenCash. It then pushes the gathering and change values to the display
 * through the server from GlobalParam. Cancel skips both of those steps. SetChange writes to a
 * view created in onCreate, so it must be called after show(). SetGathering and SetChangeVal must
 * come before a confirm.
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
import com.zenneria.model.Printer;

import java.math.BigDecimal;

import net.branedor.ZenneRiaServer;

public class OpenCashDialog extends Dialog implements View.OnClickListener {

    private ImageButton confirmB, cancleBtn;
    private TextView txtCharge;
    /**
     * Stays empty when GlobalParam has no main printer, in which case isOpenCash receives "".
     */
    private String portname = "";
    private Printer mainPrinter;
    private GlobalParam theGlobalParam;
    /**
     * Passed unchanged to sendChangeToDisplay; they stay null if their setters were never called.
     */
    private BigDecimal gathering ,ChangeVal;
    private static final String TAG = "OpenCashDialog";
    Context context;
    public OpenCashDialog(Context context) {
        super(context);
        this.context = context;
    }

    public OpenCashDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * A null change is shown as "0"; txtCharge is only assigned in onCreate, so calling this
     * before the dialog is shown fails.
     */
    public void SetChange(String change){
        String s = change;
        if (change == null) {
            s = "0";
        }
        txtCharge.setText(s);
    }
    public void SetGathering(BigDecimal gathering){
        this.gathering = gathering;
    }
    public void SetChangeVal(BigDecimal ChangeVal){
        this.ChangeVal = ChangeVal;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_opencash);

        theGlobalParam = (GlobalParam) context.getApplicationContext();
        if (theGlobalParam.getMainPrinter() != null)
        {
            mainPrinter = theGlobalParam.getMainPrinter();
            portname = mainPrinter.getPrinter_ip();
            Log.i(TAG, "Cash ip is " + portname);
        }

        txtCharge = (TextView) findViewById(R.id.d_cash_valuetext);
        confirmB = (ImageButton) findViewById(R.id.d_opencash_confirmbtn);
        cancleBtn = (ImageButton) findViewById(R.id.d_opencash_canclebtn);


        confirmB.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.d_opencash_confirmbtn:
                Log.i(TAG, "onClick:d_opencash_confirmbtn");
                ((OrderFragmentActivity)context).isOpenCash(portname, "");
                PrintBillDialog printBillDialog = new PrintBillDialog(context, R.style.MyDialog,new BigDecimal(0));
                printBillDialog.show();
                Log.i("PHPDB","CHANGE:"+txtCharge.getText().toString());
                printBillDialog.SetChange(txtCharge.getText().toString());
                // Up to three reads of the server with no delay between them; the first non-null
                // one gets the change sent once and ends the loop, while three nulls only log.
                for (int ii = 0; ii < 3; ii++) {
                    Log.i("PHPDB","code:019,try times:"+ii);
                    ZenneRiaServer _soServer = theGlobalParam.getServer();
                    if(_soServer != null)
                    {
                        _soServer.sendChangeToDisplay(gathering, ChangeVal, 0,1,"");
                        break;
                    } else {
                        Log.i("PHPDB","重新啟動socket server:019");
                    }
                }
                dismiss();
                break;
            case R.id.d_opencash_canclebtn:
                Log.i(TAG, "onClick:d_opencash_canclebtn");
                // Cancel still shows the bill dialog with the same change text.
                PrintBillDialog printBillDialog1 = new PrintBillDialog(context, R.style.MyDialog,new BigDecimal(0));
                printBillDialog1.show();
                printBillDialog1.SetChange(txtCharge.getText().toString());
                dismiss();
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;

        }

    }
}
