/*
 * Lets the user choose English or Chinese and prints the bill in that language. The spinner starts
 * at the app's current language index, curLang follows the selection, and confirm passes that
 * index to printBill on the hosting OrderFragmentActivity. The choice is not written back to
 * GlobalParam.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;

import java.util.ArrayList;
import java.util.List;

public class SelectLanguageDialog extends Dialog implements android.view.View.OnClickListener
{
    private ImageButton yesBtn,noBtn;
    private String TAG = "RenovateDialog";
    Context context;
    private OrderFragmentActivity tmpActivity;
    private Spinner langSpinner;
    private GlobalParam theGlobalParam;
    /**
     * Spinner position used as a language code: 0 for English, 1 for Chinese, matching the order
     * items are added to langList.
     */
    private int curLang;
    List<String> langList = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    public SelectLanguageDialog(Context context) {
        super(context);
        this.context = context;
        tmpActivity = (OrderFragmentActivity) context;
    }

    /**
     * The Context must be an OrderFragmentActivity, since confirm calls printBill on it.
     */
    public SelectLanguageDialog(Context context, int theme) {
        super(context, theme);
        Log.i(TAG, "SelectLanguageDialog");
        this.context = context;
        tmpActivity = (OrderFragmentActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selectlang);
        theGlobalParam = (GlobalParam) context.getApplicationContext();

        yesBtn = (ImageButton)findViewById(R.id.d_printbill_confirmbtn);
        noBtn = (ImageButton)findViewById(R.id.d_printbill_canclebtn);
        langSpinner = (Spinner) findViewById(R.id.language_spinner);
        // Seeds the spinner from the global setting, so getCurlanguage must return 0 or 1 to be a
        // valid position.
        curLang = theGlobalParam.getCurlanguage();
        langList.add(0, "English");
        langList.add(1, "中文");
        adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, langList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        langSpinner.setAdapter(adapter);
        // Preselects the current language; the listener below updates curLang on each later pick.
        langSpinner.setSelection(curLang);
        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                curLang = arg2;
                Log.i(TAG, "curLang:" + curLang);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Resets the lazy counter on every click, cancel included, before the button is checked.
        theGlobalParam.setLazycount(0);

        switch (v.getId()) {
            case R.id.d_printbill_confirmbtn:
                Log.i(TAG, "onClick:d_printbill_confirmbtn");
                // Prints with the spinner index, which may differ from the app's current language.
                tmpActivity.printBill(curLang);


                dismiss();
                break;
            case R.id.d_printbill_canclebtn:
                Log.i(TAG,"onClick:d_printbill_canclebtn");

                dismiss();
                break;
            default:
                break;
        }
    }
}
