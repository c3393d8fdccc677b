/*
 * Offers three ways to move the order of the current table, oldTableId, in an
 * OrderFragmentActivity: a plain move, a combine, or a split. onCreate fills three spinners from
 * GlobalParam's changeable, combinable and splittable table lists, skipping the current table.
 * Each spinner keeps a label list paired with a table list, so a spinner position indexes the
 * matching table. On confirm, a checked combine box has priority, then split, and otherwise the
 * plain move runs. The checkboxes are kept mutually exclusive in onClick. Combining hands off to
 * combineTable, splitting opens SplitTableDialog, and moving calls changeTableId.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;

import java.util.ArrayList;
import java.util.List;

public class ChangeTableDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Each label list and its table list are filled in the same loop, so index i of one always
     * matches index i of the other.
     */
    List<Table> nullTableList = new ArrayList<Table>();
    List<String> tableNameList = new ArrayList<String>();
    List<String> tableNameListCombine = new ArrayList<String>();
    List<Table> tableListSelect = new ArrayList<Table>();
    List<String> tableNameListSplit = new ArrayList<String>();
    List<Table> tableListSplitSelect = new ArrayList<Table>();
    Context context;
    private Spinner tableSpinner;
    private Spinner tableSpinnerCombine;
    private Spinner tableSpinnerSplit;
    private ImageButton makeSureChangeTableBtn;
    private ImageButton cancleBtn;
    private GlobalParam theGlobalParam;
    /**
     * The table whose order is being moved; it is left out of every spinner.
     */
    int oldTableId;
    int newTableId;
    String newTableName;
    /**
     * Target of a plain move; it stays null only when the list is empty.
     */
    Table newtable;
    private DBView dbview;
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> adapter_combine;
    ArrayAdapter<String> adapter_split;
    CheckBox chkcombine;
    CheckBox chksplit;
    Table tableCombineSelected;
    Table tableSplitSelected;
    private static final String TAG = "ChangeTableDialog";

    public ChangeTableDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ChangeTableDialog(Context context, int theme, int tid) {
        super(context, theme);
        this.context = context;
        this.oldTableId = tid;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_changetable);
        tableSpinner = (Spinner) findViewById(R.id.table_spinner);
        theGlobalParam = (GlobalParam) context.getApplicationContext();
        dbview = DBView.getInstance(context);
        List<Table> ls = theGlobalParam.getLsTablesCanChange();
        for (Table table : ls) {
            // Skipping the current table keeps it out of both paired lists.
            if (table.getM_tableid() == oldTableId) {
                continue;
            }
            // Label is room, a colon, then name: room "A" and name "3" give "A:3".
            tableNameList.add(table.getM_tableroom() + ":" + table.getM_tablename());
            nullTableList.add(table);
        }
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, (List) tableNameList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tableSpinner.setAdapter(adapter);
        // Preselects the first entry so a confirm without touching the spinner still has a target.
        if (tableNameList.size() > 0) {
            newtable = (Table) nullTableList.get(0);
        }
        tableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the spinner position, valid in the paired table list.
                newtable = (Table) nullTableList.get(arg2);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        chkcombine = (CheckBox) findViewById(R.id.checkcombine);
        tableSpinnerCombine = (Spinner) findViewById(R.id.table_spinner_combine);
        List<Table> lsCombine = theGlobalParam.getLsTablesCanCombine();
        for (Table table : lsCombine) {
            if (table.getM_tableid() == oldTableId) {
                continue;
            }
            tableNameListCombine.add(table.getM_tableroom() + ":" + table.getM_tablename());
            tableListSelect.add(table);
        }
        adapter_combine = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, (List) tableNameListCombine);
        adapter_combine.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tableSpinnerCombine.setAdapter(adapter_combine);
        if (tableNameListCombine.size() > 0) {
            tableCombineSelected = tableListSelect.get(0);
        }
        tableSpinnerCombine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                tableCombineSelected = (Table) tableListSelect.get(arg2);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Checkbox clicks go to onClick so the two modes can clear each other.
        chkcombine.setOnClickListener(this);

        chksplit = (CheckBox) findViewById(R.id.checksplit);
        tableSpinnerSplit = (Spinner) findViewById(R.id.table_spinner_split);
        List<Table> lsSplit = theGlobalParam.getLsTablesCanSplit();
        for (Table table : lsSplit) {
            if (table.getM_tableid() == oldTableId) {
                continue;
            }
            tableNameListSplit.add(table.getM_tableroom() + ":" + table.getM_tablename());
            tableListSplitSelect.add(table);
        }
        adapter_split = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, (List) tableNameListSplit);
        adapter_split.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tableSpinnerSplit.setAdapter(adapter_split);
        if (tableNameListSplit.size() > 0) {
            tableSplitSelected = tableListSplitSelect.get(0);
        }
        tableSpinnerSplit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                tableSplitSelected = (Table) tableListSplitSelect.get(arg2);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        chksplit.setOnClickListener(this);

        this.makeSureChangeTableBtn = (ImageButton) findViewById(R.id.makesurechangetablebtn);
        this.cancleBtn = (ImageButton) findViewById(R.id.canclechangetablebtn);
        this.makeSureChangeTableBtn.setOnClickListener(this);
        this.cancleBtn.setOnClickListener(this);
    }

    public void onClick(View v) {
        Table comtoTable;
        int togroup;
        switch (v.getId()) {
            case R.id.makesurechangetablebtn:
                Log.i(TAG, "onClick:makesurechangetablebtn");
                Log.i(TAG, "makesurechangetablebtn:" + chkcombine.isChecked());
                // If the combine box is checked it wins over split, although onClick normally
                // keeps them from both being checked.
                if (chkcombine.isChecked()) {
                    if (tableCombineSelected == null) {
                        Toast.makeText(context, R.string.ht_inputgroup, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    togroup = tableCombineSelected.getM_tablegroup();
                    Log.i("PHPDB", "selected group:" + togroup);
                    // A group of zero or less is treated as no group and refused.
                    if (togroup <= 0) {
                        Toast.makeText(context, R.string.ht_inputgroup, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The combine target is the first table of the chosen table's group, not
                    // necessarily the table picked in the spinner.
                    List<Table> ls = theGlobalParam.getLsTablesByGroup(togroup);
                    if (ls == null || ls.size() == 0) {
                        Toast.makeText(context, R.string.ht_wronggroup, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    OrderPay nowop = dbview.querySingleOrderPayByTable2(oldTableId);
                    comtoTable = (Table) ls.get(0);
                    Log.i(TAG, "combine table: from " + oldTableId + " to " + comtoTable.getM_tableid());
                    OrderPay toop = dbview.querySingleOrderPayByTable2(comtoTable.getM_tableid());
                    // If the current table is first in that group, the tables already share it.
                    // For example, current table 5 and picked table 7 both in group 3, with group
                    // list [5, 7], give target 5 and are refused.
                    if (comtoTable.getM_tableid() == oldTableId) {
                        Toast.makeText(context, R.string.ht_wrongsamegroup, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.i(TAG, "combine table:" + (nowop == null) + "," + (toop == null));
                    // Both tables need an order on this device; if either is missing, only a toast
                    // is shown and the dialog stays open.
                    if (nowop == null || toop == null) {
                        Toast.makeText(context, R.string.ht_reconnshouldin, Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i(TAG, "combine table getPeople_num:" + nowop.getTable_id() + "=" + nowop.getPeople_num() + ",," + toop.getTable_id() + "=" + toop.getPeople_num());
                        // Orders with different discounts are not merged.
                        if (nowop.getDiscount() != toop.getDiscount()) {
                            Toast.makeText(context, R.string.ht_discountnotsame, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ((OrderFragmentActivity) context).combineTable(comtoTable, toop.getPeople_num());
                        dismiss();
                    }
                } else if (chksplit.isChecked()) {
                    if (tableSplitSelected == null) {
                        Toast.makeText(context, R.string.ht_inputgroup_split, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int totableid = tableSplitSelected.getM_tableid();
                    Log.i("PHPDB", "totableid:" + totableid);
                    // Only a positive table id opens the split dialog, which receives the current
                    // table id and the chosen table. This dialog then closes.
                    if (totableid > 0) {
                        Dialog SplitTableDialog = new SplitTableDialog(context, R.style.MyDialog, oldTableId, tableSplitSelected);
                        SplitTableDialog.show();
                        dismiss();
                    } else {
                        Toast.makeText(context, R.string.ht_inputgroup_split, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no target table, the click does nothing and the dialog stays open.
                    if (newtable == null) {
                        return;
                    }
                    Log.i(TAG, "change Table:" + newtable);
                    ((OrderFragmentActivity) context).changeTableId(newtable);
                    dismiss();
                }
                break;
            case R.id.canclechangetablebtn:
                Log.i(TAG, "onClick:canclechangetablebtn");
                dismiss();
                break;
            case R.id.checkcombine:
                Log.i(TAG, "onClick:checkcombine");
                // Checking one mode unchecks the other; unchecking leaves the other box as it is.
                if (chkcombine.isChecked()) {
                    chksplit.setChecked(false);
                }
                break;
            case R.id.checksplit:
                Log.i(TAG, "onClick:checksplit");
                if (chksplit.isChecked()) {
                    chkcombine.setChecked(false);
                }
                break;
            default:
                Log.i(TAG, "onClick:default");
        }
    }
}
