/*
 * Offers the two points actions for one order and hands the choice back to the
 * OrderFragmentActivity that created it. Getting points asks the activity to open the member query
 * with actionType 2, and using points with actionType 3. Both carry the stored orderId, and the
 * chooser then closes itself.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;

public class MemberSelectActionDialog extends Dialog implements View.OnClickListener{
    private static final String TAG="MemberSelectAction";
    private ImageButton getPointBtn,usePointBtn;
    private OrderFragmentActivity tmpActivity;
    private MemberQueryDialog memberQueryDialog;
    private Context context;
    private String orderId;

    /**
     * The context must be an OrderFragmentActivity; the cast throws at construction otherwise.
     */
    public MemberSelectActionDialog(Context context,int theme,String orderId)
    {
        super(context,theme);
        this.context=context;
        tmpActivity=(OrderFragmentActivity)context;
        this.orderId=orderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_action);

        getPointBtn=(ImageButton)findViewById(R.id.d_getpoint);
        usePointBtn=(ImageButton)findViewById(R.id.d_usepoint);

        getPointBtn.setOnClickListener(this);
        usePointBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.d_getpoint:
                Log.i(TAG,"onClick:d_getpoint");
                Log.i(TAG,"記錄積分的操作");
                // The query dialog is requested through the activity before this chooser is
                // dismissed, and both use the same context.
                tmpActivity.ShowMemberQueryDialog(context,2,orderId);
                dismiss();
                break;
            case R.id.d_usepoint:
                Log.i(TAG,"onClick:d_usepoint");
                Log.i(TAG,"使用積分的操作");
                tmpActivity.ShowMemberQueryDialog(context,3,orderId);
                dismiss();
                break;
        }
    }
}
