/*
 * Checks a manager PIN inside OrderFragmentActivity before applying a discount to the open order.
 * One constructor carries a whole-order discount as a coupon type, amount, remark and code.
 * Another carries a list of order lines and a per-dish discount value, and is_dish_discount
 * records which one was used. The Enter key and the confirm button both go through dojob, which
 * looks the PIN up in DBView. Only for a level-2 staff member does it write the discount to each
 * order line through DBManager or hand the amount to the activity. A wrong PIN keeps the dialog
 * open; any other level gets a toast and closes it.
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
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Staff;

import java.math.BigDecimal;
import java.util.List;

public class ManagerPass5Dialog extends Dialog implements View.OnClickListener
{
    private EditText pinEt;
    private ImageButton confirmBtn,cancelBtn;
    private Context context;
    private String TAG="ManagerPass5Dialog";
    DBView thedbView; 
    boolean isHasJob;

    private OrderFragmentActivity tmpActivity;
    private GlobalParam theGlobalParam;

    private DBManager dbManager;
    
    //FOR DISCOUNT PARA
    BigDecimal money;
    String bcode;
    String remark;
    int coupon_type;
    
    private boolean is_dish_discount=false;
    private int dish_discount;
    private List<OrderDetail> orderDetailList; 
    
    public ManagerPass5Dialog(Context context)
    {
        super(context);
        this.context = context;
        tmpActivity=(OrderFragmentActivity)context;
    }
    
    /**
     * Whole-order path: money must be set here, since dojob either formats it or calls intValue on
     * it.
     */
    public ManagerPass5Dialog(Context context, int theme, int coupon_type, BigDecimal tmpmoney,String tmpremark,String tmpbcode) 
    {
        super(context, theme);
        this.context = context;
        tmpActivity=(OrderFragmentActivity)context;
        
        money=tmpmoney;
        remark=tmpremark;
        bcode=tmpbcode;
        this.coupon_type=coupon_type;
        
        is_dish_discount=false;
    }

    /**
     * Per-dish path: the list may be null or empty, in which case no line is updated but the
     * activity views are still refreshed.
     */
    public ManagerPass5Dialog(List<OrderDetail> orderDetailList,int dish_discount,Context context, int theme) 
    {
        super(context, theme);
        this.context = context;
        tmpActivity=(OrderFragmentActivity)context;
        
        this.orderDetailList=orderDetailList;
        this.dish_discount=dish_discount;
        
        is_dish_discount=true;
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_managerpass);
        
        pinEt = (EditText) findViewById(R.id.et_manager);
        confirmBtn = (ImageButton) findViewById(R.id.d_makesure_manager);
        cancelBtn = (ImageButton) findViewById(R.id.d_cancle_manager);
        theGlobalParam = (GlobalParam)(context.getApplicationContext());

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        
        pinEt.setOnKeyListener( OnPinEnter);
        isHasJob=false;
        
        thedbView=DBView.getInstance(context.getApplicationContext());
        dbManager=DBManager.getInstance(context);
    }
    
    View.OnKeyListener OnPinEnter = new View.OnKeyListener()
    {
       @Override
       public boolean onKey(View v, int keyCode, KeyEvent event)
       {
             
           // There is no action check, so one Enter press delivers both a down and an up event.
           // After a match the flag stays true and the up event returns at the guard. After a
           // wrong PIN the field is emptied, so the up event takes the empty-field branch and
           // returns false.
           if (keyCode==KeyEvent.KEYCODE_ENTER) {                
               if(pinEt.getText().toString().isEmpty())
               {
                   return false;
               }
               dojob();
               return true;
           }

          return false;             
       }
    };
    
    private void dojob()
    {   
        // The guard stops a second run once a match is being processed or has been applied; it is
        // cleared again only on a wrong PIN.
        if(isHasJob)
        {
            return;
        }
        Log.i("PHPDB","check by password.");        
        isHasJob=true;
        
        Staff curStaff=thedbView.querySingleStaffByPass(pinEt.getText().toString());
        if(curStaff == null)
        {
            Toast.makeText(context, R.string.toast_protectionactivity_pwderror, Toast.LENGTH_SHORT).show();
            pinEt.setText("");            
            pinEt.requestFocus();
            isHasJob=false;
        }
        else
        {
            Log.i("PHPDB","LEVEL IS "+curStaff.getLevel()+";");
            if( curStaff.getLevel() == 2 )   //标识经理级别
            {
                // Dismissing first only closes the window; the method carries on and applies the
                // discount below.
                dismiss();                
               if(is_dish_discount)  //是否菜品折扣
               {
                   Log.i(TAG, "設置菜色折扣");
                   if(orderDetailList !=null && orderDetailList.size()>0)
                   {
                       for(OrderDetail orderDetail:orderDetailList)
                       {
                           Log.i(TAG, "update dish discount:"+orderDetail.getDish_name()+"=>"+dish_discount);
                           // Each line is updated by its num key with the same dish_discount
                           // value, so every listed dish gets an equal discount.
                           dbManager.updateOrderDetail_discount(orderDetail.getNum(), dish_discount);
                       }
                   }
                   
                   if(tmpActivity !=null)
                   {
                       // The activity resends the order detail and reloads its account fragment so
                       // the new line prices are shown.
                       tmpActivity.socketShowOrderDetail();
                       tmpActivity.reloadAccountFragmentData();
                   }
                 
               }
               else   //总折扣
               {
                   if(coupon_type==1)    //直接折扣
                   {
                       // For example, with money 5.50 the label is the configured dollar sign
                       // followed by 5.50.
                       String moneyStr=theGlobalParam.getDollarSign()+money;
                       tmpActivity.SetDiscountMoney(money,"Staff:"+curStaff.getUsername(), moneyStr,0);
                   }
                   else    //百分比折扣
                   {
                       // The name is 100 minus the whole part of money: money 80 gives 20%, and
                       // 85.5 gives 15% because intValue drops the fraction.
                       String coupon_name=(100-money.intValue())+"%";
                       tmpActivity.SetTotalDisscount(money.intValue(), 0, bcode, coupon_name);
                   }             
               }
 
            }
            else 
            {
                Toast.makeText(context, R.string.toast_staff_no_right, Toast.LENGTH_SHORT).show();
                Log.i("PHPDB","no role.");
                dismiss();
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
            break;

        default:
            Log.i(TAG, "onClick:default");
            break;
        }
    }
    
    @Override
    public void dismiss()
    {
        Log.i("PHPDB","CLOSE THE KEYWBORD.");
        
        // Only the focused view's token is used, and both it and the service are null-checked
        // before the keyboard is hidden.
        View view = getCurrentFocus();
        if(view!=null){
        	InputMethodManager imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        	if(imm !=null){
        		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        	}
        	
        }
        
        super.dismiss();

    }

}
