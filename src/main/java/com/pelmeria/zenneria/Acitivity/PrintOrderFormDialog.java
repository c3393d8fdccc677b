/*
 * Gathers the last steps before an order form is printed: an optional staff PIN check, an optional
 * choice of a table to merge with in order-code mode, and then printing. Confirm and the Enter key
 * both run dojob. dojob checks the table choice and the PIN, may rename and relate the table in
 * the database, and asks OrderFragmentActivity to print with the given print way. In quick mode
 * with a bill type above zero it also prints a bill. It then switches to the order fragment and
 * closes the dialog. The continue button skips the PIN and the table step but takes the same print
 * path. The cancel button skips the form print but still handles the bill. The context must be an
 * OrderFragmentActivity, because every path casts it.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Staff;
import com.zenneria.model.Table;

import java.util.ArrayList;
import java.util.List;

public class PrintOrderFormDialog extends Dialog implements android.view.View.OnClickListener
{
    private static final String TAG = "PrintOrderFormDialog";
    Context context;
    Staff curStaff;
    private ImageButton confirmB, cancleBtn, continueBtn;

    GlobalParam theGlobalParam;
    DBManager dbManager;
    DBView thedbView;

    private TextView d_orderform_text;
    private RelativeLayout rlayout2, select_table_rlayout;
    /**
     * True only when staff mode is on, which is when a PIN field with a soft keyboard is shown.
     * dismiss reads it to decide whether to hide the keyboard.
     */
    private boolean closeKeybord;
    private EditText pinEt;
    /**
     * printway is forwarded unchanged to choosePrintcontent. tmpbillType above zero asks for a
     * bill in quick mode, sent to tmprecieveEmailStr.
     */
    private int printway, tmpbillType = 0;
    private String tmprecieveEmailStr = "";
    private boolean isAccounting = false;

    //-------------------------------------------------------------
    private int tableId;
    //-----select table
    private Spinner table_spinner;
    /**
     * Set only in order-code mode for a table that is appended and not yet related. When set,
     * dojob refuses to run until a real table is picked.
     */
    private boolean is_select_table;
    /**
     * tableList and tableIdList are parallel lists. Index 0 holds the "select table" placeholder
     * with id 0, so a selectedTableId of 0 means no choice has been made.
     */
    List<String> tableList = new ArrayList<String>();
    List<Integer> tableIdList = new ArrayList<Integer>();
    ArrayAdapter<String> adapter;
    private int selectedTableId = 0;
    private String selectedTableName="";
    /**
     * In table-selection mode this holds the tapped table's name, which becomes the prefix of the
     * merged table name.
     */
    private String order_code;
    private String order_id;//added for updating orderpay order tablename
    /**
     * Stops dojob from running twice once a run has passed its checks. This matters because the
     * key listener also calls it.
     */
    private boolean isHasJob;//防止重复进入



    public PrintOrderFormDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    public PrintOrderFormDialog(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
        // Only this constructor and the ones taking a way set printway explicitly. tableId stays 0
        // unless the four-argument constructor is used.
        this.printway = 0;//default
    }

    public PrintOrderFormDialog(Context context, int way, int theme)
    {
        super(context, theme);
        this.context = context;
        this.printway = way;
    }
    //--------for order_code
    public PrintOrderFormDialog(Context context, int way, int tableId,  int theme)
    {
        super(context, theme);
        this.context = context;
        this.printway = way;
        this.tableId = tableId;
        Log.i(TAG, "PrintOrderFormDialog tableId:" + tableId);


    }

    public PrintOrderFormDialog(Context context, int way, int billprintway, String billemailstr, int theme)
    {
        super(context, theme);
        this.context = context;
        this.printway = way;
        this.tmpbillType = billprintway;
        this.tmprecieveEmailStr = billemailstr;
        Log.i("PHPDB", "222printway:"+printway+";billType:"+billprintway+";recieveEmailStr:"+billemailstr);
    }

    /**
     * Handles the Enter key in the PIN field. An empty PIN returns false, so the key is not
     * consumed. Otherwise dojob runs and the key is consumed. The listener sees both the key-down
     * and key-up events, so isHasJob is what prevents a second run.
     */
    View.OnKeyListener OnPinEnter = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {//修改回车键功能
                if (pinEt.getText().toString().isEmpty()) {
                    return false;
                } else {
                    dojob();
                    return true;
                }

            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._dialog_orderform);
        //---------------------------------
        pinEt = (EditText)findViewById(R.id.et_pin);
        theGlobalParam = (GlobalParam) (context.getApplicationContext());
        thedbView = DBView.getInstance(context.getApplicationContext());
        dbManager = DBManager.getInstance(context.getApplicationContext());

        confirmB = (ImageButton)findViewById(R.id.d_orderform_confirmbtn);
        cancleBtn = (ImageButton)findViewById(R.id.d_orderform_canclebtn);
        continueBtn = (ImageButton)findViewById(R.id.d_orderform_continuebtn);
        d_orderform_text = (TextView)findViewById(R.id.d_orderform_text);

        confirmB.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        continueBtn.setOnClickListener(this);

        rlayout2 = (RelativeLayout)findViewById(R.id.d_pin_edit);
        select_table_rlayout = (RelativeLayout)findViewById(R.id.select_table);
        select_table_rlayout.setVisibility(View.GONE);
        is_select_table = false;
        table_spinner = (Spinner)findViewById(R.id.table_spinner);
        order_id="";
        Log.i(TAG, "order_code_mode:" + theGlobalParam.getOrder_code_mode());
        // The table picker appears only in order-code mode, and only for a table that exists, has
        // no related table (id of 0 or below) and is flagged as appended.
        if (theGlobalParam.getOrder_code_mode()) {
            Table table = thedbView.queryTableById(tableId);
            Log.i(TAG, "tableId:" + tableId);
            if(table!=null) {
                Log.i(TAG, "relate table id:" + table.getRelate_tableid() + ";Is_append:" + table.getIs_append());
            }
            if(table!=null && table.getRelate_tableid() <= 0 && table.getIs_append()==1){
                Log.i(TAG, "設置table");
                is_select_table = true;
                select_table_rlayout.setVisibility(View.VISIBLE);
                selectedTableId=0;
                selectedTableName="";
                // Keeps the original table name so the merged name can be built from it later.
                order_code = table.getM_tablename();//將ordercode存成一開始點選的桌號
                order_id = table.getM_tableorderid();
                List<Table> lsTable = thedbView.queryTable();
                if (lsTable != null) {
                    int index = 0;
                    // The placeholder goes first so the spinner opens with no real table chosen.
                    tableList.add(index, context.getString(R.string.select_table));
                    tableIdList.add(index, 0);
                    index++;
                    //篩選桌位
                    for (Table tbl : lsTable) {
                        // Appended tables are left out, so only ordinary tables can be picked as
                        // the merge target.
                        if (tbl.getIs_append() == 1) {
                            continue;
                        }
                        // Labels read "room:name2". dojob later splits on ":" and keeps the second
                        // part.
                        tableList.add(index, tbl.getM_tableroom()+":"+tbl.getTable_name2());
                        tableIdList.add(index, tbl.getM_tableid());
                        index++;
                    }
                }
                if (tableList != null) {
                    adapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, tableList);//第一个参数为上下文，通常为当前类.this
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    table_spinner.setAdapter(adapter);
                    // Starting on the placeholder keeps selectedTableId at 0 until the user picks
                    // a real table.
                    table_spinner.setSelection(0);
                }
                table_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The same position is read from both parallel lists, so the id and label
                        // always describe the same table.
                        selectedTableId = tableIdList.get(position);
                        selectedTableName = tableList.get(position);

                        Log.i(TAG, "arg2:" + position + "selectedTableId:" + selectedTableId+";selectedTableName:"+selectedTableName );

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        } else {
            select_table_rlayout.setVisibility(View.GONE);
        }
        //--------------------------------
        if (theGlobalParam.isStaffon())
        {
            rlayout2.setVisibility(View.VISIBLE);
            closeKeybord = true;
            continueBtn.setVisibility(View.VISIBLE);
        }
        else {
            rlayout2.setVisibility(View.GONE);
            closeKeybord = false;
            continueBtn.setVisibility(View.GONE);
        }
        pinEt.setOnKeyListener(OnPinEnter);
        isHasJob = false;
    }

    private void dojob() {
        // A second call after a run has passed its checks does nothing.
        if (isHasJob) {
            return;
        }
       //------------------for order_code

        Log.i(TAG, "is_select_table:" + is_select_table + ";selectedTableId:" + selectedTableId);
        // Returns before isHasJob is set, so the user can pick a table and try again.
        if (is_select_table && selectedTableId <=0) {
            Toast.makeText(context, R.string.select_table, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the PIN check and cleared again when the PIN fails, so a wrong PIN can be
        // retried while a successful run blocks repeats.
        isHasJob = true;

        //Method: verify user 2 orderform
        Log.i("PHPDB", "CHECK PASSWORD 2");
        String staffid = "";
        if (theGlobalParam.isStaffon()) {//如果启用了职工

            // The PIN is matched against stored staff. With no match the dialog stays open and
            // nothing is shown to the user.
            curStaff = thedbView.querySingleStaffByPass(pinEt.getText().toString());
            //判断如果未登录
            if (curStaff == null) {
                isHasJob = false;
                return;
            } else {
                staffid =curStaff.getUsername();
            }
        }
        // Stores the empty string when staff mode is off.
        theGlobalParam.setCurStaffName(staffid);//将职工名存起来
        //---------for ordercode mode
        String newTableName="";
        if (is_select_table) {
            // For example, order_code "T5" and a label "Hall:8" give "T5-8". The tapped table gets
            // that name and is related to the picked table, and the order-pay record is renamed
            // too when order_id is set. A label without ":" leaves newTableName empty, and nothing
            // is updated.
            String[] tableNameArr = selectedTableName.split(":");
            if (tableNameArr.length > 1) {
                //將兩個單號整生成一個
                newTableName = order_code + "-" + tableNameArr[1];
                Log.i(TAG, "tablename:" + tableNameArr[1] + ";newTableName:" + newTableName);
                dbManager.updateMyTablenameAndRelate(tableId, newTableName, selectedTableId);
                //更新已存在改变tablename的ordercode中的tablename
                if (order_id != null && !order_id.isEmpty()) {
                    dbManager.updateOrderPay_tablename(order_id, newTableName);
                }
            }
        }
        Log.i(TAG, "printway:"+printway);
        ((OrderFragmentActivity)context).choosePrintcontent(printway, staffid, is_select_table, newTableName);

        // In quick mode the UI thread sleeps for 200 ms before the bill is printed. An
        // interruption during the sleep is ignored, and the bill is printed anyway.
        if (theGlobalParam.isIsquickway()) {
            if (tmpbillType>0) {
                try {
                    Thread.sleep(200);
                } catch(InterruptedException ex) {

                }
                ((OrderFragmentActivity)context).AccountFragmentBill(tmpbillType, tmprecieveEmailStr);
            }
        }
        ((OrderFragmentActivity)context).changeToOrderFragment();
        this.dismiss();//点击完成后弹框消失
    }


    @Override
    public void onClick(View v)
    {
        Log.i("PHPDB", "tmpbillType:"+tmpbillType);
        switch (v.getId()) {
            case R.id.d_orderform_confirmbtn:

                Log.i(TAG, "onClick:d_orderform_confirmbtn");
                dojob();

                break;
            // Cancel prints no order form, but in quick mode it still prints the bill, without the
            // 200 ms pause.
            case R.id.d_orderform_canclebtn://
                Log.i(TAG, "onClick:d_orderform_canclebtn");
                if (theGlobalParam.isIsquickway()) {
                    if (tmpbillType>0) {
                        //打印單張帳單
                        ((OrderFragmentActivity)context).AccountFragmentBill(tmpbillType, tmprecieveEmailStr);
                    }
                }
                ((OrderFragmentActivity)context).changeToOrderFragment();
                this.dismiss();//点击完成后弹框消失
                break;
            // Continue skips the PIN and table checks and the isHasJob guard. It calls the
            // two-argument choosePrintcontent with an empty staff id and does not update the
            // stored staff name.
            case R.id.d_orderform_continuebtn:
                Log.i(TAG, "onClick:d_orderform_continuebtn");
                Log.i("PHPDB", "跳過驗證身份，直接打印。");
                String staffid = "";
                ((OrderFragmentActivity)context).choosePrintcontent(printway, staffid);

                if (theGlobalParam.isIsquickway()) {
                    if (tmpbillType>0) {
                        try {
                            Thread.sleep(200);
                        } catch(InterruptedException ex) {

                        }
                        //打印單張帳單
                        ((OrderFragmentActivity)context).AccountFragmentBill(tmpbillType, tmprecieveEmailStr);
                    }
                }
                ((OrderFragmentActivity)context).changeToOrderFragment();

                this.dismiss();//点击完成后弹框消失
                break;
            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }
    /**
     * In staff mode this hides the soft keyboard before the dialog closes, using the focused
     * view's window token. When no view has focus the keyboard step is skipped.
     */
    @Override
    public void dismiss() {
        if (closeKeybord)
        {
            InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = this.getCurrentFocus();
            if (focusView != null)
                mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        super.dismiss();
    }
}
