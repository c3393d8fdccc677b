/*
 * Shows the income reasons stored in the database as a list and hands the user's choice to a
 * ManagerPayOrIncomeDialog. The styled constructor keeps password, cash and payorincom, and passes
 * them on unchanged to that next dialog. onCreate binds the views and fills the list. Picking a
 * row opens the next dialog with that row's reason. The cancel button opens it with an empty
 * reason. Either way this dialog shows the next one first and then dismisses itself.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.IncomeReason;

import java.util.List;

public class SelectReasonDialog extends Dialog implements View.OnClickListener {

    private String TAG = "SelectReasonDialog";
    private ImageButton d_cancle_manager;
    private Context context;
    private DBView dbView;
    private GlobalParam theGlobalParam;
    private ListView reason_select_listview;
    private reasonListAdapter reasonListAdapter;
    private String password;
    private String cash;
    private String payorincom;


    /**
     * With this constructor the three pass-through strings stay null and reach
     * ManagerPayOrIncomeDialog as null.
     */
    public SelectReasonDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SelectReasonDialog(Context context, int style, String password, String cash, String payorincom) {
        super(context, style);
        this.context = context;
        this.password = password;
        this.cash = cash;
        this.payorincom = payorincom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_reason);
        dbView = DBView.getInstance(context);
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        reason_select_listview = (ListView) findViewById(R.id.reason_select_listview);
        d_cancle_manager = (ImageButton) findViewById(R.id.d_cancle_manager);
        // initListView reads from dbView, so it must run after dbView is assigned above.
        initListView();
        d_cancle_manager.setOnClickListener(this);
    }

    public void initListView() {
        Log.i(TAG, "initListView");
        List<IncomeReason> reasonList = dbView.getIncomeReason();
        Log.i(TAG, "reasonList:" + reasonList.size());
        reasonListAdapter = new reasonListAdapter(context, reasonList);
        reasonListAdapter.setOnItemChange(new reasonListAdapter.OnItemChange() {
            @Override
            public void itemClick(IncomeReason itemData) {
                Log.i(TAG, "itemClick");
                // The next dialog takes its arguments in a different order (payorincom, password,
                // cash, reason) than this class's constructor (password, cash, payorincom), so
                // keep them in this order.
                new ManagerPayOrIncomeDialog(context, R.style.MyDialog, payorincom, password, cash, itemData.getReason()).show();
                dismiss();
            }
        });
        reason_select_listview.setAdapter(reasonListAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_cancle_manager:
                Log.i(TAG, "onClick:" + "d_cancle_manager");
                // An empty string stands for "no reason chosen", so closing still returns to the
                // pay/income dialog instead of ending the flow.
                new ManagerPayOrIncomeDialog(context, R.style.MyDialog, payorincom, password, cash, "").show();
                dismiss();
                break;
            default:
                break;
        }
    }

}
