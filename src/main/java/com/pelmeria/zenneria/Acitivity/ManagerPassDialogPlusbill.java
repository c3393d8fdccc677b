/*
 * Asks for a level-2 staff PIN before OrderFragmentActivity may continue a bill, passing along the
 * change string set beforehand through SetChange. A match calls continueBill with that string and
 * closes the dialog. A lower level, or the cancel button, closes the dialog and also finishes the
 * host activity. So the bill screen is left unless a level-2 PIN is given; a wrong PIN just clears
 * the field.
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
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Staff;

public class ManagerPassDialogPlusbill extends Dialog implements View.OnClickListener
{
    private EditText pinEt;
    private ImageButton confirmBtn,cancelBtn;
    private Context context;
    private String TAG="ManagerPassDialogPlusbill";
    DBView thedbView; 
    boolean isHasJob;
    
    private OrderFragmentActivity tmpActivity;
    
    String change;

    
    public ManagerPassDialogPlusbill(Context context)
    {
        super(context);
        this.context = context;
        tmpActivity=(OrderFragmentActivity)context;
    }
    
    public ManagerPassDialogPlusbill(Context context, int theme) 
    {
        super(context, theme);
        this.context = context;
        tmpActivity=(OrderFragmentActivity)context;

    }
    
    /**
     * Call this before the PIN is entered; otherwise change is null when continueBill receives it.
     */
    public void SetChange(String change)
    {
        Log.i("PHPDB", "SET CHANGE :"+change);
        this.change=change;
    }  

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_managerpass);   
        
        pinEt = (EditText) findViewById(R.id.et_manager);
        confirmBtn = (ImageButton) findViewById(R.id.d_makesure_manager);
        cancelBtn = (ImageButton) findViewById(R.id.d_cancle_manager);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        
        thedbView=DBView.getInstance(context.getApplicationContext());

        pinEt.setOnKeyListener( OnPinEnter);
        isHasJob=false;
    }
    
    View.OnKeyListener OnPinEnter = new View.OnKeyListener()
    {
       @Override
       public boolean onKey(View v, int keyCode, KeyEvent event)
       {
             
           if (keyCode==KeyEvent.KEYCODE_ENTER) {
               
             if(pinEt.getText().toString().isEmpty())
             {
                 return false;
             }
             
             // Enter is consumed on both its down and up events, but only the down event runs the
             // check.
             if(event.getAction() == KeyEvent.ACTION_DOWN)
                 dojob();
             return true;
           }
           
           // consume the first back key press
           if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
               // This listener only sees keys while pinEt has focus; repeats of a held back key
               // return false and reach the dialog.
               return true;
           } else {
               return false;
           }
       }
    };
    
    private void dojob()
    {
        isHasJob=true;
        
        Log.i("PHPDB","CHECK PASSWORD 8");         
        // The PIN text goes through UtilHelper.replaceBlank before the lookup, which the other
        // manager dialogs do not do.
        Staff curStaff=thedbView.querySingleStaffByPass(UtilHelper.replaceBlank(pinEt.getText().toString()));
        if(curStaff == null)
        {
            Toast.makeText(context, R.string.toast_protectionactivity_pwderror, Toast.LENGTH_SHORT).show();
            pinEt.setText("");            
            pinEt.requestFocus();
        }
        else
        {
            Log.i("PHPDB","LEVEL IS "+curStaff.getLevel()+";change:"+change);

            if( curStaff.getLevel() == 2 )
            {
                // Both this cast and the tmpActivity field refer to the same context object.
                OrderFragmentActivity tmpactivity=(OrderFragmentActivity)context;
                tmpactivity.continueBill(change);
                dismiss();
            }
            else 
            {
                Toast.makeText(context, R.string.toast_staff_no_right, Toast.LENGTH_SHORT).show();
                // The dialog is dismissed before finish, so its window is removed before the
                // activity closes.
                dismiss();
                tmpActivity.finish();
            }
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.d_makesure_manager:
            Log.i(TAG, "onClick:d_makesure_manager");
            dojob();
            break;

        case R.id.d_cancle_manager:
            Log.i(TAG, "onClick:d_cancle_manager");
            dismiss();
            tmpActivity.finish();
            break;

        default:
            Log.i(TAG, "onClick:default");
            break;
        }
    }
    
    @Override
    public void dismiss()
    {
        
        InputMethodManager mInputMethodManager=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
        View focusView = getCurrentFocus();
        // Without a focused view, hiding the keyboard is skipped and the dialog still closes.
        if (focusView != null)
            mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(),0);
        super.dismiss();

    }

}
