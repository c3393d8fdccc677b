/*
 * Asks for a staff PIN inside MainActivity and, when the PIN matches a staff record, hands that
 * Staff to the activity's clock-in/out screen. onCreate wires the PIN field's Enter key and both
 * image buttons to one lookup in gotoClockInOut. It also fetches the shared DBView instance, so
 * the lookup only works once the dialog has been shown. A failed lookup keeps the dialog open with
 * the field cleared. A match calls showClockInOut and then dismiss, which hides the soft keyboard
 * first.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Staff;

public class ManagerPass4Dialog extends Dialog implements View.OnClickListener
{
    private EditText pinEt;
    private ImageButton confirmBtn,cancelBtn;
    private Context context;
    protected static final String TAG = "ManagerPass4Dialog";
    DBView thedbView; 
    boolean hasshow;

    private MainActivity tmpActivity;
    
    
    /**
     * The context must be a MainActivity, because the cast throws ClassCastException otherwise;
     * the activity is kept for the success callback.
     */
    public ManagerPass4Dialog(Context context)
    {
        super(context);
        this.context = context;
        tmpActivity=(MainActivity)context;
    }

    
    public ManagerPass4Dialog(Context context, int theme) 
    {
        super(context, theme);
        this.context = context;
        tmpActivity=(MainActivity)context;
    }
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_managerpass);
        
        pinEt = (EditText) findViewById(R.id.et_manager);
        pinEt.setOnKeyListener( OnPinEnter);
        hasshow=false;
        confirmBtn = (ImageButton) findViewById(R.id.d_makesure_manager);
        cancelBtn = (ImageButton) findViewById(R.id.d_cancle_manager);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        
        thedbView=DBView.getInstance(context.getApplicationContext());
    }
    
    View.OnKeyListener OnPinEnter = new View.OnKeyListener()
    {
       @Override
       public boolean onKey(View v, int keyCode, KeyEvent event)
       {
           Log.i("ManagerPass4Dialog", "onkey:"+keyCode);
             
           // Only the ACTION_DOWN half of Enter triggers the lookup, so one key press runs it
           // once. An empty field returns false, so the key falls through to the default handling.
           if (keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN) {
               
               Log.i("ManagerPass4Dialog", "KEYCODE_ENTER");
               if(pinEt.getText().toString().isEmpty())
               {
                   return false;
               }
               gotoClockInOut();
               return true;
           }
             
          return false;             
       }
    };
    
    private void gotoClockInOut()
    {
        hasshow=true;
        Log.i("PHPDB","CHECK PASSWORD 5");        
        // Any staff level is accepted here; only a null result counts as a wrong PIN.
        Staff curStaff=thedbView.querySingleStaffByPass(pinEt.getText().toString());
        if(curStaff == null)
        {
            Toast.makeText(context, R.string.toast_protectionactivity_pwderror, Toast.LENGTH_SHORT).show();
            pinEt.setText("");            
            pinEt.requestFocus();
        }
        else
        {
            tmpActivity.showClockInOut(curStaff);
            dismiss();
        }             
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.d_makesure_manager:
            Log.i("ManagerPass4Dialog", "onClick:d_makesure_manager");
            gotoClockInOut();
            break;

        case R.id.d_cancle_manager:
            Log.i("ManagerPass4Dialog", "onClick:d_cancle_manager");
            dismiss();
            break;

        default:
            Log.i("ManagerPass4Dialog", "onClick:default");
            break;
        }
    }
    
    @Override
    public void dismiss()
    {
        
        // The keyboard is hidden through the decor view's window token before the base dismiss, so
        // it does not stay up over the activity after the dialog goes.
        InputMethodManager mInputMethodManager=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
        mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0); 

        super.dismiss();
    }

}
