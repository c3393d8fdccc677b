/*
 * Asks whether to print with the part button (code 1, the default) or the all button (code 0), and
 * on confirm hands that code to the hosting OrderFragmentActivity. The radio group listener keeps
 * content in step with the checked button, and the confirm click picks the activity method by
 * whether staff mode is on in GlobalParam.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;

/**
 * 选择打印内容
 *
 */
public class PrintContentDialog extends Dialog implements
        View.OnClickListener {
    Context context;
    GlobalParam theGlobalParam;
    private RadioGroup printContentRg;
    private RadioButton partRbtn; // 补打
    private RadioButton allRbtn; // 重打
    /**
     * 1 while the part button is checked and 0 for the all button; it stays 1 if the user never
     * touches the group.
     */
    private int content = 1; // 补打
    private ImageButton confirmBtn, cancleBtn;
    private String TAG = "PrintContentDialog";

    public PrintContentDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PrintContentDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chooseprintcontent);
        printContentRg = (RadioGroup) findViewById(R.id.d_printcontent_radiogroup);
        partRbtn = (RadioButton) findViewById( R.id.partRbtn );
        allRbtn = (RadioButton) findViewById( R.id.allRbtn );

        // The application context has to be a GlobalParam for this cast to succeed.
        theGlobalParam = (GlobalParam) context.getApplicationContext();


        confirmBtn = (ImageButton) findViewById(R.id.d_printcontent_confirmbtn);
        cancleBtn = (ImageButton) findViewById(R.id.d_printcontent_canclebtn);
        confirmBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);

        printContentRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Any other checked id leaves content unchanged.
                if ( id == partRbtn.getId() ) {
                    content = 1;
                }
                if ( id == allRbtn.getId() ) {
                    content = 0;
                }
            }
        });

    }

    @Override
    public void onClick(View paramView) {

        switch (paramView.getId()) {
            case R.id.d_printcontent_canclebtn:
                Log.i(TAG, "onClick:d_printcontent_canclebtn");
                dismiss();
                break;
            case R.id.d_printcontent_confirmbtn:
                Log.i(TAG, "onClick:d_printcontent_confirmbtn");
                // The context given to the constructor must be an OrderFragmentActivity, since it
                // is cast here. With staff mode on, the order form dialog opens with the content
                // code, 0 and an empty string; otherwise choosePrintcontent gets the code and an
                // empty string. The dialog closes in both cases.
                if (theGlobalParam.isStaffon()) {
                    ((OrderFragmentActivity) context).showPrintOrderFormDialog(content, 0, "");
                } else {
                    ((OrderFragmentActivity) context).choosePrintcontent( content, "" );

                }

                dismiss();
                break;
            // Other views are only logged and the dialog stays open.
            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }

}
