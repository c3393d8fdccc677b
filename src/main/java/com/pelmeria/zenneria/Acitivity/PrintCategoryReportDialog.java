/*
 * Lets the user pick a start and end date and time, fetches per-category dish counts for that
 * range on a background thread and, when the main printer's mode is 1, sends them as a print job.
 * The picker listeners keep the cur* fields current on the UI thread. The confirm click reads
 * those fields from a worker thread, which queries DataUtil and reports back to the handler with a
 * message code. Code 2 closes the dialog after data arrived, code 0 means the range had no data
 * and code 1 means the server could not be reached; in the last two cases the dialog stays open
 * for another try.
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
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.util.DataUtil;
import com.zenneria.model.CategoryPrintData;
import com.zenneria.model.Printer;

import java.util.ArrayList;
import java.util.Calendar;

public class PrintCategoryReportDialog extends Dialog implements
        View.OnClickListener {
    /**
     * The application context of this context is cast to GlobalParam in onCreate, so the app's
     * Application object has to be a GlobalParam.
     */
    Context context;
    DatePicker datePickerStart = null;
    DatePicker datePickerEnd = null;
    TimePicker timePickerStart = null;
    TimePicker timePickerEnd = null;
    private ImageButton confirmBtn, cancleBtn;
    /**
     * Starts as an empty list; each confirm replaces it with whatever getCategoryPrintData
     * returns, which is then checked for null and for emptiness.
     */
    ArrayList<CategoryPrintData> lsCategoryPrintData;
    /**
     * Start date and time as chosen in the pickers; the month is zero-based like Calendar.MONTH
     * and DatePicker, which is why 1 is added when the query string is built.
     */
    int curYear;
    int curMonth;
    int curDay;
    int curHour;
    int curMinute;
    /**
     * End date and time, kept the same way as the start fields.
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
     * While querying, these hold %20 in place of the space between date and time; once data
     * arrives the %20 is swapped back to a space for the printout.
     */
    private String startDateT; // 格式：年-月-日 小时：分钟：秒(00:00:00)
    private String endDateT; // 格式：年-月-日 小时：分钟：秒(00:00:00)

    private static final String TAG = "PrintCategoryReport";

    public PrintCategoryReportDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PrintCategoryReportDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_categoryprint);

        // Both shared objects are looked up once here and then reused by the confirm thread.
        thedatautil = DataUtil.getInstance(context.getApplicationContext());
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        mainPrinter = theGlobalParam.getMainPrinter();

        lsCategoryPrintData = new ArrayList<>();
        lost_focus = (EditText) findViewById(R.id.lost_focus);
        // 开始时间
        datePickerStart = (DatePicker) findViewById(R.id.datePickerS);
        datePickerEnd = (DatePicker) findViewById(R.id.datePickerE);
        timePickerStart = (TimePicker) findViewById(R.id.timePickerS);
        timePickerEnd = (TimePicker) findViewById(R.id.timePickerE);
        // Both time pickers start at 00:00 in 24-hour view and the cur fields are set to match,
        // because onTimeChanged only fires on a later change.
        if (timePickerStart != null) {
            timePickerStart.setCurrentHour(0);
            timePickerStart.setCurrentMinute(0);
            timePickerStart.setIs24HourView(true);
            curHour = 0;
            curMinute = 0;
        }
        if (timePickerEnd != null) {
            timePickerEnd.setCurrentHour(0);
            timePickerEnd.setCurrentMinute(0);
            timePickerEnd.setIs24HourView(true);
            curEndHour = 0;
            curEndMinute = 0;
        }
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
                Log.i(TAG, "timePickerEnd onTimeChanged:" + hourOfDay + "=>" + minute);
                curEndHour = hourOfDay;
                curEndMinute = minute;
            }
        });
        // 显示完整的Dialog不显示为月历模式
        datePickerStart.setCalendarViewShown(false);
        datePickerEnd.setCalendarViewShown(false);
        // Start defaults to today and end to tomorrow; Calendar.add rolls month and year over, so
        // the last day of a year gives an end on the first day of the next year.
        Calendar calendar = Calendar.getInstance();
        curYear = calendar.get(Calendar.YEAR);
        curMonth = calendar.get(Calendar.MONTH);
        curDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DATE, 1);
        curEndYear = calendar.get(Calendar.YEAR);
        curEndMonth = calendar.get(Calendar.MONTH);
        curEndDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Placeholder range from today 00:00 to tomorrow 00:00; the confirm thread rebuilds both
        // strings from the cur fields before they are used.
        startDateT = curYear + "-" + (curMonth + 1) + "-" + curDay + "%2000:00:00";
        endDateT = curEndYear + "-" + (curEndMonth + 1) + "-" + curEndDay + "%2000:00:00";

        // 为datePickerStart设置日期改变的监听
        datePickerStart.init(curYear, curMonth, curDay, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                curYear = year;
                curMonth = monthOfYear;
                curDay = dayOfMonth;
            }
        });
        datePickerEnd.init(curEndYear, curEndMonth, curEndDay, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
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

    @Override
    public void onClick(View paramView) {

        // Cancel and any unexpected view close the dialog at once; only confirm starts the query.
        switch (paramView.getId()) {
            case R.id.d_printbill_canclebtn:
                Log.i(TAG, "onClick:d_printbill_canclebtn");
                dismiss();
                break;
            // 确定
            case R.id.d_printbill_confirmbtn:
                Log.i(TAG, "onClick:d_printbill_confirmbtn");
                // Moves focus off the pickers to the lost_focus field before their values are
                // read, so a value still being typed into a picker is committed to the listeners
                // first.
                lost_focus.requestFocus();
                // The network check and the query run off the UI thread; results come back only as
                // handler messages, so this thread never touches the views.
                Thread thread2 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!UtilHelper.isOpenNetwork(theGlobalParam.getServerUrl())) { // 如果网络没连接
                            Log.i(TAG, "新开线程操作");
                            handler.sendEmptyMessage(1);
                        } else {
                            Log.i(TAG, "打开新的dialog，显示报告");

                            // Hours and minutes are not zero-padded and %20 stands for the space,
                            // e.g. month index 2, day 5 at 9:05 gives <year>-3-5%209:5:00.
                            startDateT = curYear + "-" + (curMonth + 1) + "-" + curDay + "%20"
                                    + curHour + ":" + curMinute + ":00";
                            endDateT = curEndYear + "-" + (curEndMonth + 1) + "-" + curEndDay + "%20" +
                                    +curEndHour + ":" + curEndMinute + ":00";

                            // Passes the getMd5pass value, the range and the system language; the
                            // returned list replaces the previous one.
                            lsCategoryPrintData = thedatautil.getCategoryPrintData(
                                    theGlobalParam.getMd5pass(), startDateT, endDateT,
                                    theGlobalParam.getSystemLanguage());

                            if (lsCategoryPrintData != null && lsCategoryPrintData.size() > 0) {
                                // The printout shows the range with real spaces instead of %20.
                                startDateT = startDateT.replace("%20", " ");
                                endDateT = endDateT.replace("%20", " ");
                                // Only a printer in mode 1 gets a job; in any other mode nothing
                                // is printed, but message 2 still closes the dialog.
                                if (mainPrinter.getMode() == 1) {
                                    String print_str = "";
                                    // Rows are separated by = and cells by |: first the date label
                                    // and the range, then one name|count row per category, e.g.
                                    // two categories give label|range=Soup|3=Salad|5= with a
                                    // trailing =.
                                    print_str = getString(R.string.bill_date) + "|"
                                            + startDateT + getString(R.string.date_to) + endDateT + "=";
                                    for (CategoryPrintData categoryPrintData : lsCategoryPrintData) {
                                        print_str += categoryPrintData.getCategory_name() + "|"
                                                + categoryPrintData.getDish_num() + "=";
                                    }
                                    theGlobalParam.sendPrintMessage("", mainPrinter.getPrinter_id(), "categoryData",
                                            print_str);
                                }
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        }// else
                    }// run
                });
                thread2.start();
                break;
            default:
                Log.i(TAG, "onClick:default");
                dismiss();
                break;
        }
    }

    /**
     * Created on the thread that builds the dialog, so handleMessage runs there and may show
     * toasts and dismiss, while the worker thread only sends the codes 0, 1 and 2.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, R.string.toast_dataisnull, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 1:
                    Toast.makeText(context, R.string.toast_no_web, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 2:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Resolves a string resource through the stored context; used while the worker thread builds
     * the print text.
     */
    private String getString(int resid) {
        return context.getString(resid);
    }
}
