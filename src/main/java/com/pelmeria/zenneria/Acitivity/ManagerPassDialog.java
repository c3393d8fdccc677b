/*
 * Gates several order actions in OrderFragmentActivity behind a staff PIN of level 1 or above. The
 * way number given to the constructor picks the action. Way 1 opens the cancel-order dialog, 2 the
 * retreat-food dialog, and 3 deletes a cost dish. Ways 4 to 6 open the discount, discount fragment
 * and service discount screens. The username is passed on for ways 1 and 3. The Enter key and the
 * confirm button both call dojob; a wrong PIN clears the field and leaves the dialog open.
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

public class ManagerPassDialog extends Dialog implements View.OnClickListener
{
    private EditText pinEt;
    private ImageButton confirmBtn,cancelBtn;
    private Context context;
    private final static String TAG = "ManagerPassDialog";
    private int theway;
    DBView thedbView; 
    boolean isHasJob;

    private OrderFragmentActivity tmpActivity;
    

    public ManagerPassDialog(Context context)
    {
        super(context);
        this.context = context;
        tmpActivity=(OrderFragmentActivity)context;
    }
    
    /**
     * For any other way value, including the 0 left by the one-argument constructor, a matching
     * PIN does nothing and the dialog stays open.
     */
    public ManagerPassDialog(Context context, int theme,int way) 
    {
        super(context, theme);
        this.context = context;
        theway=way;
        tmpActivity=(OrderFragmentActivity)context;
    }
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_managerpass);
        
        pinEt = (EditText) findViewById(R.id.et_manager);
        isHasJob=false;
        pinEt.setOnKeyListener( OnPinEnter);        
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
           Log.i(TAG, "onkey:"+keyCode);
             
           if (keyCode==KeyEvent.KEYCODE_ENTER) {
               
               Log.i(TAG, "KEYCODE_ENTER");
               if(pinEt.getText().toString().isEmpty())
               {
                   return false;
               }
               
               // Enter is consumed on both its down and up events once the field has text, but
               // only the down event runs dojob, so one press checks the PIN once.
               if(event.getAction() == KeyEvent.ACTION_DOWN)
                   dojob();
               return true;
           }
             
          return false;             
       }
    };
    
    private void dojob()
    {
        isHasJob=true;
        
        Log.i("PHPDB","CHECK PASSWORD 4");         
        Staff curStaff=thedbView.querySingleStaffByPass(pinEt.getText().toString());
        if(curStaff == null)
        {
            Toast.makeText(context, R.string.toast_protectionactivity_pwderror, Toast.LENGTH_SHORT).show();
            pinEt.setText("");            
            pinEt.requestFocus();
        }
        else
        {
            Log.i(TAG, "staff_name:"+curStaff.getUsername()+"::"+curStaff.getLevel()+";theway:"+theway);
            // Any level of 1 or more passes here, a looser test than the level 2 demanded by
            // ManagerPass5Dialog and ManagerPassDialogPlusbill; a level-0 match gets no message
            // and the dialog stays open.
            if( curStaff.getLevel() >= 1 )
            {
                if(theway==1)
                {
                    // The action is started on the activity before the dialog is dismissed, so the
                    // next dialog opens while this one is still showing.
                    tmpActivity.showCancelOrderDialog(curStaff.getUsername());
                                         
                    dismiss();
                }
                else if(theway==2)
                {
                    tmpActivity.showRetreatFoodDialog();

                    dismiss();
                }
                else if(theway==3)
                {
                    
                    tmpActivity.deleteCostDish2(curStaff.getUsername());
                    // Way 3 closes through dismissCloseKeybord, which hides the keyboard via the
                    // focused view and calls the base dismiss directly, skipping this class's
                    // dismiss override.
                    dismissCloseKeybord();
                }
                else if(theway==4)
                {
                    tmpActivity.ShowDisscount();
                    dismiss();                
                } 
                else if(theway==5)
                {
                    tmpActivity.ShowDiscountFragment();
                    dismiss();                
                } 
                else if(theway==6)
                {
                    tmpActivity.ShowServiceDiscountDialog();
                    dismiss();                
                } 
            }
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.d_makesure_manager:
            Log.i("ManagerPassDialog", "onClick:d_makesure_manager");
            dojob();

            break;

        case R.id.d_cancle_manager:
            Log.i("ManagerPassDialog", "onClick:d_cancle_manager");
            dismiss();
            break;

        default:
            Log.i("ManagerPassDialog", "onClick:default");
            break;
        }
    }
    
    @Override
    public void dismiss()
    {
        
        // This hides the keyboard through the decor view's token, which needs no focused view,
        // before the base dismiss.
        InputMethodManager mInputMethodManager=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
        mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0); 
        super.dismiss();

    }
    
    private void dismissCloseKeybord()
    {
        Log.i("PHPDB","Dismiss and CLOSE THE KEYWBORD.");
         View currentview=getCurrentFocus();
         // With no focused view the keyboard is left as it is, and the dialog is closed anyway.
         if(currentview !=null)
         {                    
             InputMethodManager imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);    
             imm.hideSoftInputFromWindow(currentview.getWindowToken(), 0);//隐藏键盘
         }    
        super.dismiss();
    }
}
