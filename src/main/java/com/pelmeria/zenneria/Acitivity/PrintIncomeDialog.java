/*
 * Lets the user pick a start and end date and time and prints the income and expense records in
 * that range on the main printer. Picker listeners keep the cur* fields current on the UI thread.
 * The confirm click reads them on a worker thread, which checks the server connection, queries
 * DataUtil and sends the formatted report through GlobalParam. Results return to the UI thread
 * through the handler: code 1 closes the dialog after a job was sent and code 2 shows a no-data
 * toast, while a lost connection posts its toast directly.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.util.DataUtil;
import com.zenneria.model.IncomeData;
import com.zenneria.model.Printer;

import java.util.ArrayList;
import java.util.Calendar;

import net.branedor.ZenneRiaServer;

public class PrintIncomeDialog extends Dialog implements View.OnClickListener {
    Context context;
    DatePicker datePickerStart = null;
    DatePicker datePickerEnd = null;
    TimePicker timePickerStart = null;
    TimePicker timePickerEnd = null;
    private ImageButton confirmBtn;
    private ImageButton cancleBtn;
    private MqttClientUtil mqttClientUtil;
    /**
     * Start date and time; the month is zero-based as in Calendar and DatePicker, so 1 is added
     * when formatting.
     */
    int curYear;
    int curMonth;
    int curDay;
    int curHour;
    int curMinute;
    /**
     * End date and time, handled the same way as the start fields.
     */
    int curEndYear;
    int curEndMonth;
    int curEndDay;
    int curEndHour;
    int curEndMinute;
    private Printer mainPrinter;
    EditText lost_focus;
    private DataUtil thedatautil;
    private GlobalParam theGlobalParam;
    /**
     * While querying, these hold %20 between date and time; it is swapped to a space before the
     * text is printed.
     */
    private String startDateT; // 格式：年-月-日 小时：分钟：秒(00:00:00)
    private String endDateT; // 格式：年-月-日 小时：分钟：秒(00:00:00)

    private static final String TAG = "PrintIncomeDialog";

    ZenneRiaServer _soServer = null;

    public PrintIncomeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PrintIncomeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_incomeprint);
        thedatautil = DataUtil.getInstance(context.getApplicationContext());
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        _soServer = theGlobalParam.getServer();
        mainPrinter = theGlobalParam.getMainPrinter();
        lost_focus = (EditText) findViewById(R.id.lost_focus);
        // 开始时间
        datePickerStart = (DatePicker) findViewById(R.id.datePickerS);
        datePickerEnd = (DatePicker) findViewById(R.id.datePickerE);
        timePickerStart = (TimePicker) findViewById(R.id.timePickerS);
        timePickerEnd = (TimePicker) findViewById(R.id.timePickerE);
        // The time pickers are not reset to 00:00 here. Instead the cur time fields are seeded
        // from the current clock below, and onTimeChanged only updates them after the user moves a
        // picker.
        timePickerStart.setIs24HourView(true);
        timePickerEnd.setIs24HourView(true);
        timePickerStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                curHour = hourOfDay;
                curMinute = minute;
            }
        });
        timePickerEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                curEndHour = hourOfDay;
                curEndMinute = minute;
            }
        });
        // 显示完整的Dialog不显示为月历模式
        datePickerStart.setCalendarViewShown(false);
        datePickerEnd.setCalendarViewShown(false);
        // Start defaults to now and end to the same time tomorrow; Calendar.add rolls the month
        // and year over at the end of a month or year.
        Calendar calendar = Calendar.getInstance();
        curYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH);
        curDay = calendar.get(Calendar.DAY_OF_MONTH);
        curHour = calendar.get(Calendar.HOUR_OF_DAY);
        curMinute = calendar.get(Calendar.MINUTE);
        calendar.add(Calendar.DATE, 1);
        curEndYear = calendar.get(Calendar.YEAR);
        curEndMonth = calendar.get(Calendar.MONTH);
        curEndDay = calendar.get(Calendar.DAY_OF_MONTH);
        curEndHour = calendar.get(Calendar.HOUR_OF_DAY);
        curEndMinute = calendar.get(Calendar.MINUTE);
        // Placeholder values only; the confirm thread rebuilds both strings from the cur fields
        // before querying.
        startDateT = curYear + "-" + (curMonth + 1) + "-" + curDay + "%2000:00:00";
        endDateT = curEndYear + "-" + (curEndMonth + 1) + "-" + curEndDay + "%2000:00:00";

        // 为datePickerStart设置日期改变的监听
        datePickerStart
                .init(curYear, curMonth, curDay, new DatePicker.OnDateChangedListener() {
                    // 日期改变，其中monthOfYear 从0开始

                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        curYear = year;
                        curMonth = monthOfYear;
                        curDay = dayOfMonth;
                    }
                });
        datePickerEnd
                .init(curEndYear, curEndMonth, curEndDay, new DatePicker.OnDateChangedListener() {
                    // 日期改变，其中monthOfYear 从0开始

                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        curEndYear = year;
                        curEndMonth = monthOfYear;
                        curEndDay = dayOfMonth;
                    }
                });
        confirmBtn = (ImageButton) findViewById(R.id.d_printbill_confirmbtn);
        cancleBtn = (ImageButton) findViewById(R.id.d_printbill_canclebtn);
        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }

    /**
     * Created on the thread that builds the dialog, so its messages run there: 1 closes the dialog
     * after printing and 2 shows the no-data toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, R.string.salesreportempty, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    dismiss();
                    break;
                case 2:
                    Toast.makeText(context, R.string.toast_dataisnull, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View paramView) {

        // Cancel closes the dialog; any view other than the two buttons does nothing.
        switch (paramView.getId()) {
            case R.id.d_printbill_canclebtn:
                Log.i(TAG, "onClick:d_printbill_canclebtn");
                dismiss();
                break;
            // 确定
            case R.id.d_printbill_confirmbtn:
                Log.i(TAG, "onClick:d_printbill_confirmbtn");
                // Moves focus off the pickers before their values are read, so a value still being
                // typed into a picker reaches the listeners first.
                lost_focus.requestFocus();
                Log.i(TAG, "開始打印報表");
                // The network check, the query and the print message all run on this worker
                // thread, not on the UI thread.
                Thread thread2 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!UtilHelper.isOpenNetwork(theGlobalParam.getServerUrl())) { // 如果网络没连接
                            Log.i(TAG, "新开线程操作");
                            // Toasts must be shown on the UI thread
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.toast_no_web, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                        } else {
                            // With no main printer the thread ends here without a query or a
                            // message, so the dialog stays open and nothing is shown.
                            if (mainPrinter != null) {
                                // Hours and minutes are not zero-padded, e.g. month index 0, day 7
                                // at 8:30 with an end one day later gives <year>-1-7%208:30:00 and
                                // <year>-1-8%208:30:00.
                                startDateT = curYear + "-" + (curMonth + 1) + "-" + curDay + "%20" + curHour + ":" +
                                        curMinute + ":00";
                                endDateT = curEndYear + "-" + (curEndMonth + 1) + "-" + curEndDay + "%20" +
                                        curEndHour + ":" + curEndMinute + ":00";
                                // Passes the getMd5pass value and the range; unlike the category
                                // query, no language is sent.
                                ArrayList<IncomeData> lsCD = thedatautil.getIncomeData(
                                        theGlobalParam.getMd5pass(),
                                        startDateT, endDateT);
                                // Spaces are restored before the empty check, so the printed
                                // header shows plain date and time text.
                                startDateT = startDateT.replace("%20", " ");
                                endDateT = endDateT.replace("%20", " ");
                                if (lsCD != null && lsCD.size() > 0) {
                                    String printStr = "";
                                    // Rows are separated by = and cells by |: the first row holds
                                    // the date label, the range and two more date-label cells, and
                                    // the second holds the four column titles with a trailing |.
                                    printStr = printStr + getString(R.string.bill_date) + "|" + startDateT +
                                            getString(R.string.date_to) + endDateT + "|" + getString(R.string.bill_date)
                                            + "|" + getString(R.string.bill_date);
                                    printStr = printStr + "=" + getString(R.string.income_title_datetime) + "|" +
                                            getString(R.string.income_title_type) + "|" +
                                            getString(R.string.income_title_amount) + "|" +
                                            getString(R.string.income_title_reason) + "|";
                                    // Each record adds a leading = and four cells, e.g. two
                                    // records append
                                    // =time1|type1|amount1|reason1=time2|type2|amount2|reason2, so
                                    // the text does not end with =.
                                    for (IncomeData cd : lsCD) {
                                        printStr = printStr + "=" + cd.getDate_time() + "|"
                                                + getTypeString(cd.getType()) + "|"
                                                + cd.getAmount() + "|"
                                                + cd.getReason();
                                    }
                                    Log.i(TAG, "printStr:" + printStr);
                                    // After the job is handed to GlobalParam for the main printer,
                                    // message 1 closes the dialog on the handler's thread.
                                    theGlobalParam.sendPrintMessage("", mainPrinter.getPrinter_id(),
                                            "incomeData", printStr);
                                    handler.sendEmptyMessage(1);
                                } else {
                                    // A null or empty list keeps the dialog open and shows the
                                    // no-data toast.
                                    handler.sendEmptyMessage(2);
                                }

                            }
                        }// else
                    }// run
                });
                thread2.start();

                break;
            default:
                break;
        }
    }

    /**
     * Only a type equal to In, ignoring case, maps to the income label; every other value prints
     * as the expense label.
     */
    private String getTypeString(String income_type) {
        if (income_type.equalsIgnoreCase("In")) {
            return getString(R.string.income_type_in);
        } else {
            return getString(R.string.income_type_out);
        }
    }

    /**
     * Resolves a string resource through the stored context; used while the worker thread builds
     * the print text.
     */
    private String getString(int resid) {
        return context.getString(resid);
    }

}
