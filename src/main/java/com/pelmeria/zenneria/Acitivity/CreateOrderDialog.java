/*
 * Collects a party size, adds a new table to the local database, and asks the hosting MainActivity
 * to open that table. The constructors cast the context to MainActivity, so the dialog only works
 * when shown from that activity. onCreate fetches the application-wide GlobalParam and the DBView
 * and DBManager instances that onClick needs. On confirm, the new table gets an id and an ordering
 * one past the current maxima and is stored. The cached table list in GlobalParam is then reloaded
 * from the database, and only after that is SendOpenTableMessage3 called with the new id.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Room;
import com.zenneria.model.Table;

import java.util.ArrayList;
import java.util.List;

public class CreateOrderDialog extends Dialog implements View.OnClickListener {
    protected static final String TAG = "CreateOrderDialog";
    private Context context;
    private MainActivity tmpActivity;

    private EditText et_peoplenum;
    private ImageButton confirmBtn;
    private ImageButton cancelBtn;
    GlobalParam theGlobalParam;
    DBView thedbView;
    DBManager dbManager;

    public CreateOrderDialog(Context context) {
        super(context);
        this.context = context;
        // The cast throws ClassCastException at construction for any other context, and onClick
        // later calls MainActivity methods through it.
        tmpActivity = (MainActivity) context; // 得到activity对象
    }

    public CreateOrderDialog(Context context, int theme){
        super(context, theme);
        this.context = context;
        tmpActivity = (MainActivity) context; // 得到activity对象
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_createorder);

        // The application object must be a GlobalParam, because onClick writes the refreshed table
        // list into it.
        theGlobalParam = (GlobalParam)context.getApplicationContext();
        thedbView = DBView.getInstance(context);
        dbManager = DBManager.getInstance(context);

        et_peoplenum = (EditText)findViewById(R.id.et_peoplenum);
        confirmBtn = (ImageButton)findViewById(R.id.d_makesure);
        cancelBtn = (ImageButton)findViewById(R.id.d_cancle);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d_cancle:
                Log.i(TAG, "onClick:d_cancle");
                dismiss();
                break;
            case R.id.d_makesure:
                Log.i(TAG, "onClick:d_makesure");
                String peopleNumStr = et_peoplenum.getText().toString();
                // An empty or whitespace-only field counts as one guest. Text that is not an
                // integer, or a value of zero or less, makes onClick return with the dialog still
                // open and no feedback.
                if(peopleNumStr.trim().equals("")) {
                    peopleNumStr = "1";
                }
                Log.i(TAG, "peopleNum:" + peopleNumStr);

                int peopleNum;
                try {
                    peopleNum = Integer.parseInt(peopleNumStr);
                } catch (NumberFormatException e) {
                    return;
                }
                if(peopleNum <= 0) {
                    return;
                }

                // 先创建一个桌台, 然后调用SendOpenTableMessage3发送开桌请求
                int tableId = thedbView.getMaxTableId() + 1;
                List<Room> lsRoom = thedbView.queryRoom();
                int ordering = thedbView.getMaxTableOrdering();
                ordering = ordering + 1;

                String roomName = "";
                int roomId = 0;
                // Only the first room returned is used. With no rooms, the table keeps an empty
                // room name and room id 0.
                for( Room room : lsRoom ){
                    roomName = room.getRoom_name();
                    roomId = room.getRoom_id();
                    break;
                }

                String tableName = "";
                Log.i(TAG, "tableId:" + tableId + ";tableName:" + tableName + ";roomName:" + roomName + ";roomId:" + roomId + ";ordering:" + ordering);
                List<Table> tableList = new ArrayList<Table>();
                Table thetable = new Table();
                thetable.setM_tableid(tableId);
                thetable.setM_tablename(tableName);
                thetable.setM_tableroom(roomName);
                thetable.setM_roomid(roomId);
                thetable.setOrdering(ordering);
                // The new table is flagged with is_append 1 and has no related table id.
                thetable.setIs_append(1);
                thetable.setRelate_tableid(0);
                tableList.add(thetable);
                dbManager.addMyTable(tableList);
                // Reloading the list after the insert keeps GlobalParam in step with the database
                // before the open request refers to the new id.
                theGlobalParam.setLsTableInfo(thedbView.queryTable());
                // 结束

                String activecode = "";
                String staffname = "";
                boolean fix_cost = false;
                ((MainActivity) context).SendOpenTableMessage3(peopleNum, tableId, activecode, staffname, fix_cost);
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Hides the soft keyboard for this dialog's window before closing, so it does not stay
        // over the activity. Both the cancel and the confirm path close through here.
        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService("input_method");
        mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.dismiss();
    }
}
