/*
 * Reads a whole-number discount percentage for a list of order details and passes it, with that
 * list, to ManagerPass5Dialog. On confirm, empty text or a value outside 0 to 100 shows a toast
 * and keeps the dialog open. A valid value opens the manager dialog and then closes this one
 * through dismiss2, which hides the keyboard first.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.sqlite.DBManager;
import com.zenneria.model.OrderDetail;

import java.util.List;

public class DishDiscountDialog extends Dialog implements android.view.View.OnClickListener {

    private EditText et_discount;
    private ImageButton makeSureBtn;
    private ImageButton cancleBtn;
    Context context;
    private String TAG = "DishDiscountDialog";
    private List<OrderDetail> orderDetailList;
    private OrderFragmentActivity orderFragmentActivity;
    private DBManager dbManager;
    /**
     * Reset to empty in onCreate and refilled from the field on each confirm.
     */
    private String dish_discount_str;

    public DishDiscountDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DishDiscountDialog(List<OrderDetail> orderDetailList, OrderFragmentActivity orderFragmentActivity, Context context, int theme){
        super(context, theme);
        this.context = context;
        this.orderDetailList = orderDetailList;
        this.orderFragmentActivity = orderFragmentActivity;
        Log.i(TAG, "DishDiscountDialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dish_discount);

        dbManager = DBManager.getInstance(context);
        et_discount = (EditText)findViewById(R.id.et_discount);
        makeSureBtn = (ImageButton) findViewById(R.id.d_makesure);
        cancleBtn = (ImageButton) findViewById(R.id.d_cancle);
        makeSureBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        dish_discount_str = "";
    }

    /**
     * Long toast, centred with its default offsets halved.
     */
    private void showMessage(int stringId) {
        Toast toast = Toast.makeText(context, context.getString(stringId), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_cancle:
                Log.i(TAG, "onClick:d_cancle");
                dismiss();
                break;
            case R.id.d_makesure:
                Log.i(TAG, "onClick:d_makesure");
                dish_discount_str = et_discount.getText().toString();
                Log.i(TAG, "dish_discount_str:" + dish_discount_str);

                // An empty field stops here with a toast before any parsing.
                if(dish_discount_str.isEmpty()) {
                    showMessage(R.string.dialog_dish_discount_not_empty);
                    return;
                }
                int dish_discount = Integer.parseInt(dish_discount_str);
                Log.i(TAG, "dish_discount:" + dish_discount);
                // Both ends are inclusive, so 0 and 100 pass, while -1 or 101 show the same toast
                // as an empty field.
                if( dish_discount < 0 || dish_discount > 100) {
                    showMessage(R.string.dialog_dish_discount_not_empty);
                    return;
                }
                // The manager dialog is shown before this one closes, so it stays on screen.
                ManagerPass5Dialog mpDlg = new ManagerPass5Dialog(orderDetailList, dish_discount, context, R.style.MyDialog);
                mpDlg.show();
                dismiss2();
                break;
        }
    }

    /**
     * Hides the keyboard only when a view in this dialog holds focus, then closes through the base
     * dismiss.
     */
    private void dismiss2() { // 隐藏软键盘
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        if(mInputMethodManager != null && this.getCurrentFocus() != null) {
            mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        super.dismiss();
    }
}
