/*
 * Lets the user choose between two kinds of addition for one dish line, given by num and dishid,
 * and whether it should skip printing. A check box listener copies the box state into
 * do_not_print. Either button then passes num, dishid, an addType code and that flag to
 * showAppendix on the host OrderFragmentActivity, and closes the dialog. The change button sends
 * addType 1 and the add button sends 0.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;
import com.zenneria.model.OrderDetail;

public class CostListViewAddtionDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "CostListViewAddtion";
    Context context;
    private ImageButton addtionAddBtn, addtionChangeBtn;
    private CheckBox do_not_print_check;

    /**
     * Set only by the four-argument constructor. The one-argument constructor leaves both at 0,
     * and those zeros are passed to showAppendix unchanged.
     */
    private int num, dishid;
    private int addType;
    private boolean do_not_print;

    private OrderDetail mOrderDetail = new OrderDetail();

    public CostListViewAddtionDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CostListViewAddtionDialog(Context context, int theme, int num,int dishid) {
        super(context, theme);
        this.context = context;
        this.num=num;
        this.dishid=dishid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cost_list_addtion_view);
        addtionChangeBtn = (ImageButton) findViewById(R.id.d_cost_addtion_change);
        addtionAddBtn = (ImageButton) findViewById(R.id.d_cost_addtion_add);

        addtionChangeBtn.setOnClickListener(this);
        addtionAddBtn.setOnClickListener(this);

        // Starts false to match an unchecked box, until the listener reports a change.
        do_not_print=false;
        do_not_print_check= (CheckBox) findViewById(R.id.do_not_print);
        do_not_print_check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Log.i(TAG,"checked");
                    do_not_print=true;
                } else {
                    Log.i(TAG,"unchecked");
                    do_not_print=false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_cost_addtion_change:
                Log.i(TAG, "onClick:d_cost_addtion_change");
                addType=1;
                Log.i("PHPDB", "num:"+num+";dishid:"+dishid+";addtype:"+addType+";do_not_print:"+do_not_print);
                ((OrderFragmentActivity) context).showAppendix(num,dishid,addType,do_not_print);
                dismiss();
                break;
            case R.id.d_cost_addtion_add:
                Log.i(TAG, "onClick:d_cost_addtion_add");
                addType=0;
                Log.i("PHPDB", "num:"+num+";dishid:"+dishid+";addtype:"+addType+";do_not_print:"+do_not_print);
                ((OrderFragmentActivity) context).showAppendix(num,dishid,addType,do_not_print);
                dismiss();
                break;
        }
    }
}
