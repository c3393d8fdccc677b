/*
 * Shows a read-only sales summary for a date range in a dialog. The constructor only stores the
 * sale totals, the list of payment entries and the two date strings. onCreate inflates the layout,
 * builds the title from the dates and appends one table row per figure through addRow, then wires
 * the confirm button, whose click dismisses the dialog. Rows appear in the fixed order of the
 * onCreate calls, with one row per payment entry placed after the tip rows.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.zenneria.model.CreditData;
import com.zenneria.model.SaleData;

import java.util.ArrayList;

/**
 * The dialog is its own click listener, so the confirm button is routed to onClick below.
 */
public class displayCashDialog extends Dialog implements android.view.View.OnClickListener {
    private TextView displaySaleReport;
    private ImageButton confirmBtn;
    private TableLayout tlGridTable;
    private SaleData sd;
    private ArrayList<CreditData> lsCD;
    private String startDateT;
    private String endDateT;
    private static final String TAG = "displayCashDialog";
    Context context;

    public displayCashDialog(Context context, int themeResId, SaleData ssd, ArrayList<CreditData> slsCD, String sstartDate, String sendDate) {
        super(context, themeResId);
        this.context = context;
        this.sd = ssd;
        this.lsCD = slsCD;
        this.startDateT = sstartDate;
        this.endDateT = sendDate;
    }

    /**
     * Appends one row of three cells: the label, the value aligned right, and a single-space cell
     * that pads the right edge. It writes into tlGridTable, so it may only run after onCreate has
     * looked that table up; an earlier call would hit a null table.
     */
    private void addRow(String title, String val) {
        TableRow tableRow = new TableRow(context);
        TextView textViewTitle = new TextView(context);
        TextView textViewValue = new TextView(context);
        TextView textViewBlank = new TextView(context);
        textViewTitle.setText(title);
        textViewValue.setText(val);
        textViewBlank.setText(" ");
        textViewValue.setGravity(Gravity.RIGHT);

        textViewTitle.setTextColor(Color.BLACK);
        textViewValue.setTextColor(Color.BLACK);

        tableRow.addView(textViewTitle);
        tableRow.addView(textViewValue);
        tableRow.addView(textViewBlank);
        tlGridTable.addView(tableRow);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_displaysalereport);
        // The date strings may carry spaces encoded as %20, as in a URL; decoding them here keeps
        // the title readable.
        startDateT = startDateT.replace("%20", " ");
        endDateT = endDateT.replace("%20", " ");
        tlGridTable = (TableLayout) findViewById(R.id.tlGridTable);

        TextView report_title = (TextView) findViewById(R.id.report_title);
        report_title.setText(getString(R.string.bill_date) + startDateT + getString(R.string.date_to) + endDateT);

        addRow(getString(R.string.saleprint_gusetcount), sd.getGuest_count());
        addRow(getString(R.string.saleprint_perpersonavg), sd.getPer_person_avg());
        addRow(getString(R.string.saleprint_voidcount), sd.getVoid_count());
        addRow(getString(R.string.saleprint_voidtotal), sd.getVoid_total());
        addRow(getString(R.string.saleprint_totalsales), sd.getTotal_sales());
        addRow(getString(R.string.saleprint_itemdiscount), sd.getItel_discount());
        addRow(getString(R.string.saleprint_service), sd.getService());
        addRow(getString(R.string.saleprint_totaltaxandservice), sd.getTax_andservice());
        addRow(getString(R.string.saleprint_tax), sd.getTax());
        addRow(getString(R.string.saleprint_net), sd.getNetAccount());
        addRow(getString(R.string.saleprint_cashsales), sd.getCash_sales());
        addRow(getString(R.string.saleprint_creditsales), sd.getCredit_sales());

        addRow(getString(R.string.saleprint_tiptotal), sd.getTip_total());
        addRow(getString(R.string.saleprint_tipcash), sd.getTips_cash());
        addRow(getString(R.string.saleprint_tipcard), sd.getTips_card());
        // Each payment entry adds its own row with its name and its value turned to text; a null
        // or empty list adds no rows.
        if (lsCD != null && lsCD.size() > 0) {
            for (CreditData cd : lsCD) {
                addRow(cd.getPayment_name(), "" + cd.getPayment_value());
            }
        }

        // Empty rows act as spacers between the payment block and the expense and revenue totals,
        // and after them.
        addRow("", "");

        addRow(getString(R.string.total_expenses), sd.getTotal_expenses());
        addRow(getString(R.string.total_revenue), sd.getTotal_revenue());
        addRow("", "");
        confirmBtn = (ImageButton) findViewById(R.id.d_printbill_confirmbtn);
        confirmBtn.setOnClickListener(this);
    }

    /**
     * Resolves strings through the context given to the constructor, so the labels come from that
     * context's resources.
     */
    private String getString(int resid) {
        return context.getString(resid);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only the confirm button is handled; clicks from any other view fall through the
            // switch and do nothing.
            case R.id.d_printbill_confirmbtn:
                Log.i(TAG, "onClick:d_printbill_confirmbtn");
                this.dismiss();
                break;
        }
    }
}
