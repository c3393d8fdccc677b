/*
 * Lists the order details recorded for one order id, loading them from the DBView singleton when
 * the dialog is first created. Both buttons only close the dialog and nothing is written back.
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
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.OrderDetail;

import java.util.List;

public class HistoryDialog extends Dialog implements View.OnClickListener
{
    private String TAG = "HistoryDialog";
    private Context context;
    private String theOrderid;
    private DBView thedbview;
    private ImageButton confirmBtn;
    private ImageButton cancleBtn;

    private ListView lshistory;// 选中的菜的列表

    public HistoryDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    /**
     * The one-argument constructor leaves theOrderid null; this one supplies the id that onCreate
     * queries.
     */
    public HistoryDialog(Context context, String theOrderid, int theme)
    {
        super(context, theme);
        this.context = context;
        this.theOrderid = theOrderid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_history);
        thedbview = DBView.getInstance(context);
        confirmBtn = (ImageButton) findViewById(R.id.d_history_confirmbtn);
        cancleBtn = (ImageButton) findViewById(R.id.d_history_canclebtn);
        lshistory = (ListView) findViewById(R.id.f_order_dishes);
        // Queried once in onCreate, which Dialog runs on first show, so reshowing the same
        // instance does not refresh the list.
        List<OrderDetail> lsod = thedbview.queryOrderDetailById(theOrderid);
        // 往列表中添加数据

        HistoryAdapter adapter = new HistoryAdapter(lsod, context);
        lshistory.setAdapter(adapter);
        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.d_history_confirmbtn:
            {
                Log.i(TAG, "onClick:d_history_confirmbtn");
                dismiss();
                break;
            }
            case R.id.d_history_canclebtn:
            {
                Log.i(TAG, "onClick:d_history_canclebtn");
                dismiss();
                break;
            }
            default:
            {
                break;
            }

        }
    }

}
