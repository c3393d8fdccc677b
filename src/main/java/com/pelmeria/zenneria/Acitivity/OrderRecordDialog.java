/*
 * Dialog that lets the user print a whole order record or only one of its order groups, then hands
 * the choice to the hosting OrderFragmentActivity. onCreate reads the order's groups from DBView
 * and builds a RadioGroup whose first button, id 0, means print all, and whose other buttons carry
 * each group's id with a numbered time label. checkIds keeps the button ids in display order, the
 * change listener stores the selected id in curCheckedId, and onClick turns that id back into a
 * position before calling printOrderRecord. Both buttons return the activity to its order fragment
 * and close the dialog.
 */
package com.pelmeria.zenneria.Acitivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.OrderGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderRecordDialog extends Dialog implements android.view.View.OnClickListener {


    GlobalParam theGlobalParam;
    DBView thedbView;
    DBManager dbManager;

    private ImageButton confirmBtn, cancleBtn;

    private RadioGroup group;
    Context context;
    private String orderId;
    private RelativeLayout layout;
    private int curCheckedId, groupOrder;
    private ArrayList<Integer> checkIds;
    private final static String TAG = "OrderRecordDialog";

    private boolean closeKeybord;

    /**
     * Leaves orderId unset; the three-argument constructor supplies the order whose groups are
     * listed.
     */
    public OrderRecordDialog(Context context) {
        super(context);
        this.context = context;

    }

    public OrderRecordDialog(Context context, int theme, String orderId) {
        super(context, theme);
        Log.i(TAG, "OrderRecordDialog");
        this.context = context;
        this.orderId = orderId;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_orderrecord);

        // The application object must be a GlobalParam, or this cast fails.
        theGlobalParam = (GlobalParam) context.getApplicationContext();

        thedbView = DBView.getInstance(context.getApplicationContext());
        dbManager = DBManager.getInstance(context.getApplicationContext());

        confirmBtn = (ImageButton) findViewById(R.id.d_confirmbtn);
        cancleBtn = (ImageButton) findViewById(R.id.d_canclebtn);

        layout = (RelativeLayout) findViewById(R.id.d_order_record);

        // A null result is handled below: the dialog then offers only the print-all choice.
        List<OrderGroup> orderGroupList = thedbView.getOrderGroupList(orderId);

        // curCheckedId starts at 0 to match the print-all button, because that button is checked
        // before the listener is attached and no change event reports it.
        curCheckedId = 0;
        groupOrder = 0;
        checkIds = new ArrayList<Integer>();

        int fontSize = 14;
        group = new RadioGroup(context);
        RadioButton radio = new RadioButton(context);
        radio.setText("全部打印");
        radio.setTextColor(Color.BLACK);
        radio.setTextSize(fontSize);
        radio.setId(0);
        radio.setChecked(true);
        group.addView(radio);

        // Index 0 holds the print-all id 0, so each button's index in checkIds equals its position
        // in the group.
        checkIds.add(0, 0);

        if (orderGroupList != null) {
            Log.i(TAG, "orderGroupList size:" + orderGroupList.size());

            int sortOrder = 1;
            for (OrderGroup orderGroup : orderGroupList) {
                radio = new RadioButton(context);
                // Label is the 1-based position plus the group's time, e.g. a second group created
                // at 14:05:09 reads "2. 14:05:09".
                radio.setText(sortOrder + ". " + getTime(orderGroup.getDate_time()));
                radio.setTextColor(Color.BLACK);
                radio.setTextSize(fontSize);
                radio.setId(orderGroup.getGroupid());

                group.addView(radio);
                // sortOrder always equals the list's current size here, so this appends; e.g.
                // groups with ids 12 and 17 give checkIds [0, 12, 17].
                checkIds.add(sortOrder, orderGroup.getGroupid());
                sortOrder++;
            }
        }

        layout.addView(group);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup mgroup, int checkedId) {
                Log.i(TAG, "checkedId:" + checkedId);
                curCheckedId = checkedId;
            }
        });


        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
    }


    @SuppressLint("SimpleDateFormat")
    public String getTime(String date_time) {
        Date mDate;
        String shortTimeStr;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeInMilliseconds = 0;
        try {
            mDate = sdf.parse(date_time);
            timeInMilliseconds = mDate.getTime();
            System.out.println("Date in milli :: " + timeInMilliseconds);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date curDate = new Date(timeInMilliseconds);

        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");

        shortTimeStr = sdf2.format(curDate);
        Log.i(TAG, "shortTimeStr:" + shortTimeStr);

        return shortTimeStr;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_confirmbtn:
                Log.i(TAG, "onClick:d_confirmbtn,curCheckedId:" + curCheckedId);
                int groupOrder = 0;

                // Finds the index of the selected id: with checkIds [0, 12, 17] and id 17 the loop
                // stops at 2, and print-all gives 0. An id missing from the list leaves groupOrder
                // equal to the list size.
                for (int checkId : checkIds) {
                    if (checkId == curCheckedId) {
                        break;
                    }
                    groupOrder++;
                }
                // Both the group id and its position go to the activity; the cast fails if the
                // dialog's context is any other type.
                Log.i(TAG, "groupOrder:" + groupOrder);
                ((OrderFragmentActivity) context).printOrderRecord(curCheckedId, groupOrder);
                ((OrderFragmentActivity) context).changeToOrderFragment();
                dismiss();

                break;
            case R.id.d_canclebtn:
                Log.i(TAG, "onClick:d_canclebtn");
                ((OrderFragmentActivity) context).changeToOrderFragment();
                dismiss();
                break;

            default:
                break;
        }

    }

    @Override
    public void dismiss() {
        // The keyboard is hidden only when closeKeybord is true, and then getCurrentFocus must
        // return a view, since its window token is used.
        if (closeKeybord == true) {
            InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.dismiss();
    }

}
