/*
 * Shows a read-only table of daily drawer records, received as a JSON string and titled with the
 * query date. The four-argument constructor supplies the data and the date. onCreate parses the
 * data with Gson into DailyDrawerData items, then builds a header row plus one row per item and
 * appends them to the layout's TableLayout. Back and outside touches are disabled, so the confirm
 * button is the only way to close it.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.nano.DailyDrawerData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class DailyDrawerDetailDialog extends Dialog implements android.view.View.OnClickListener {
    private static final String TAG = "DailyDrawerDetailDialog";
    Context context;
    private TableLayout tlGridTable;
    private ImageButton confirmBtn;
    private Gson gson = new Gson();
    private String data;
    private String startDateT;

    /**
     * onCreate needs startDateT to be set, and only the four-argument constructor sets it.
     */
    public DailyDrawerDetailDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DailyDrawerDetailDialog(Context context, int theme, String data, String startDateT){
        super(context, theme);
        this.context = context;
        this.data = data;
        this.startDateT = startDateT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dailydrawer_detail);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        tlGridTable = (TableLayout)findViewById(R.id.tlGridTable);
        // A date string carrying %20 between its parts is shown with a plain space instead.
        startDateT = startDateT.replace("%20", " "); //转移回来
        TextView report_title = (TextView) findViewById(R.id.report_title);
        report_title.setText(getString(R.string.bill_date) + startDateT);

        List<DailyDrawerData> list = null;
        // For a null or empty data string, Gson returns null; the check below then leaves only the
        // header row.
        list = gson.fromJson(data, new TypeToken<List<DailyDrawerData>>() {}.getType());

        addRow(getString(R.string.daily_drawer_report_datetime), getString(R.string.daily_drawer_report_staff),
                getString(R.string.daily_drawer_report_amount));
        if(list != null) {
            for (DailyDrawerData item : list) {
                // The amount becomes text through string concatenation, whatever its numeric type.
                addRow(item.getDate_time(), item.getUser(), item.getAmount() + "");
            }
        }
        confirmBtn = (ImageButton)findViewById(R.id.d_printbill_confirmbtn);
        confirmBtn.setOnClickListener(this);
    }

    private String getString(int resid){
        return context.getString(resid);
    }

    /**
     * Builds one row with three columns in the order date, staff and amount. Widths are fixed at
     * 200, 80 and 80 pixels, text is 18 sp and black, and the row is appended below any rows
     * already added.
     */
    private void addRow(String date_time, String staff, String amount) {
        TableRow tableRow = new TableRow(context);

        TextView textViewTitle = new TextView(context);
        TextView textViewValue = new TextView(context);
        TextView textViewBlank = new TextView(context);

        textViewTitle.setWidth(200);
        textViewValue.setWidth(80);
        textViewBlank.setWidth(80);

        textViewTitle.setTextSize(18);
        textViewValue.setTextSize(18);
        textViewBlank.setTextSize(18);
        textViewTitle.setText(date_time);
        textViewValue.setText(staff);
        textViewBlank.setText(amount);
        textViewTitle.setTextColor(Color.BLACK);
        textViewValue.setTextColor(Color.BLACK);
        textViewBlank.setTextColor(Color.BLACK);

        tableRow.addView(textViewTitle);
        tableRow.addView(textViewValue);
        tableRow.addView(textViewBlank);

        tlGridTable.addView(tableRow);//表格中添加改行
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_printbill_confirmbtn:
                Log.i(TAG, "onClick:d_printbill_confirmbtn");
                dismiss();
                break;
        }
    }
}
