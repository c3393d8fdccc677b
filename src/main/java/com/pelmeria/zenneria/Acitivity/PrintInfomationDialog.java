/*
 * Shows a small dialog for sending a short message to a chosen printer, then passes it to
 * OrderFragmentActivity.printInformation together with the chosen Printer. Printer names come from
 * the printer list held by the GlobalParam application object. Because the spinner's name list is
 * built in the same order as that list, a spinner position doubles as a printer index. The message
 * is the trimmed text the user typed, or the label of the last checked radio button when nothing
 * was typed. The context passed in must be an OrderFragmentActivity, because confirm casts it to
 * that type.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.Printer;
import com.zenneria.model.Staff;

import java.util.ArrayList;
import java.util.List;

public class PrintInfomationDialog extends Dialog implements View.OnClickListener
{
    Context context;
    EditText etMessage;
    GlobalParam theGlobalParam;
    Staff curStaff;
    private ImageButton makeSureBtn, cancleBtn;

    RadioGroup rgway;
    /**
     * Label of the most recently checked radio button. It starts as "Fire Starter", so confirming
     * with an empty text box and no radio change sends that text.
     */
    String rbtnGetMessage = "Fire Starter";//默认选中...
    //-----select printer
    private Spinner printerSp;
    private ArrayAdapter<String> printerAdapter;
    private List<Printer> printerList;
    /**
     * Index into printerList of the printer to use. It is reset to 0 in onCreate and then follows
     * the spinner position.
     */
    int prnidx;
    /**
     * Printer display names, one per printerList entry and in the same order, so positions in the
     * two lists line up.
     */
    List<String> prnstrList = new ArrayList<String>();
    private String TAG = "PrintInfomationDialog";

    public PrintInfomationDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    public PrintInfomationDialog(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_printinformation);
        etMessage = (EditText) findViewById(R.id.et_message);
        printerSp = (Spinner) findViewById(R.id.printer_spinner);

        makeSureBtn = (ImageButton) findViewById(R.id.d_makesure_people_numbtn);
        cancleBtn = (ImageButton) findViewById(R.id.d_cancle_people_numbtn);
        makeSureBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);

        theGlobalParam = (GlobalParam) (context.getApplicationContext());
        //----select printer
        prnidx = 0;
        printerList = theGlobalParam.getLsPrinter();
        // Filling names in list order keeps spinner position i pointing at printerList.get(i).
        for (Printer p : printerList) {
            prnstrList.add(p.getPrinter_name());
        }
        printerAdapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, prnstrList);//第一个参数为上下文，通常为当前类.this
        printerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        printerSp.setAdapter(printerAdapter);
        printerSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is backed by prnstrList, so this position indexes printerList
                // directly.
                prnidx = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        rgway = (RadioGroup) findViewById(R.id.radioGroup);
        rgway.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //获取点击的RadioButton
                RadioButton radioButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
                //更新界面
                rbtnGetMessage =  radioButton.getText().toString();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.d_makesure_people_numbtn:

                Log.i(TAG, "onClick:d_makesure_people_numbtn");
                String message = etMessage.getText().toString().trim();
                // Input of only spaces trims to "", so the radio label is sent instead.
                if(message.equals("")){
                    message=rbtnGetMessage;
                }
                // Messages containing "|" are never sent, and the size check skips printing when
                // the printer list is empty (prnidx 0 is not less than size 0). The dialog closes
                // in both cases.
                if (!message.contains("|") && prnidx < printerList.size()) {
                   ((OrderFragmentActivity) context).printInformation(message, printerList.get(prnidx));
                }
                this.dismiss();//点击完成后弹框消失
                break;
            case R.id.d_cancle_people_numbtn:
                Log.i(TAG, "onClick:d_cancle_people_numbtn");
                this.dismiss();//点击取消后弹框消失
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }

}
