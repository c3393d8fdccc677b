/*
 * Asks whether to apply a newer menu now and records the answer in the menu-version table through
 * DBManager. Cancelling stores is_updated as 2 and just closes. Confirming stores 1, starts
 * Synclocaldata with renovateType and firstInit both set to 1, then closes.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;
import com.pelmeria.sqlite.DBManager;

public class MenuversionDialog extends Dialog implements View.OnClickListener{
    private static final String TAG="MenuversionDialog";
    private ImageButton canclebtn,confirmBtn;
    Context thecontext;
    private DBManager dbManager;

    public
    MenuversionDialog(Context context)
    {
        super(context);
        thecontext=context;
    }
    public
    MenuversionDialog(Context context,int theme)
    {
        super(context,theme);
        thecontext=context;
    }

    protected void
    onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menuversion);
        // Back presses and outside taps cannot close it, so the user must use one of the two
        // buttons, and each of them writes is_updated first.
        setCancelable(false);
        // A new DBManager is built here instead of the getInstance form, and it exists only once
        // onCreate has run.
        dbManager=new DBManager(thecontext);

        confirmBtn=(ImageButton)findViewById(R.id.d_confirmbtn);
        confirmBtn.setOnClickListener(this);
        canclebtn=(ImageButton)findViewById(R.id.d_canclebtn);
        canclebtn.setOnClickListener(this);
    }

    public void
    onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.d_canclebtn:
                dbManager.updateMenuversionByKey("is_updated","2"); //更新表格的資料為2，程式會知道商家不想要立刻更新菜單資料
                Log.i(TAG,"onClick:d_confirmbtn");
                Log.i("PHPDB","關閉提示窗口。");
                dismiss();
                break;
            case R.id.d_confirmbtn:
                Log.i(TAG,"onClick:d_confirmbtn");
                dbManager.updateMenuversionByKey("is_updated","1"); //更新表格的資料為1，表示商家要立刻更新菜單資料
                Log.i(TAG,"跳转到同步页面");
                // The flag of 1 is written before the sync activity is launched from the dialog's
                // context.
                Intent intent=new Intent(thecontext,Synclocaldata.class);
                intent.putExtra("renovateType",1);
                intent.putExtra("firstInit",1);
                thecontext.startActivity(intent);
                dismiss();
                break;
        }
    }
}
