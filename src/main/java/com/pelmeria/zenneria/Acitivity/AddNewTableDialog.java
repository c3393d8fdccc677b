/*
 * Dialog that adds a table from a typed name and head count. It saves the table to the local
 * database, refreshes the table list cached in GlobalParam, then asks the host MainActivity to
 * open the new table for that head count. Both constructors cast the context to MainActivity.
 * onCreate wires both buttons to onClick. Confirm checks the name, the count and name uniqueness
 * before writing anything. Cancel only dismisses. dismiss always hides the soft keyboard first.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Room;
import com.zenneria.model.Table;

import java.util.ArrayList;
import java.util.List;

public class AddNewTableDialog extends Dialog implements View.OnClickListener{
	
	protected static final String TAG = "AddNewTableDialog";
	private EditText et_table,et_peoplenum;
	private ImageButton cancelBtn;
	private ImageButton confirmBtn;
	DBView thedbView;
	DBManager dbManager;
	GlobalParam theGlobalParam;
	private Context context;
	private MainActivity tmpActivity;
	public AddNewTableDialog(Context context) {
		super(context);
		this.context = context;
		// The context must be a MainActivity, or this cast throws ClassCastException.
		tmpActivity = (MainActivity)this.context;
	}
	
	public AddNewTableDialog(Context context, int theme){
		super(context, theme);
		this.context = context;
		tmpActivity = (MainActivity)this.context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_addnewtable);
		theGlobalParam = (GlobalParam) context.getApplicationContext();
		thedbView = DBView.getInstance(context);
		dbManager = DBManager.getInstance(context);
		et_table = (EditText) findViewById(R.id.et_table);
		et_peoplenum = (EditText) findViewById(R.id.et_peoplenum);
		confirmBtn = (ImageButton) findViewById(R.id.d_makesure);
		cancelBtn = (ImageButton) findViewById(R.id.d_cancle);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_makesure:
			Log.i(TAG, "onClick:d_makesure");
			String tableName = et_table.getText().toString();			
			String peopleNumStr = et_peoplenum.getText().toString();
			// Only this emptiness test trims. The name is compared and saved as typed, so "T1 "
			// and "T1" count as different names.
			if(tableName.trim().equals("")){
				Toast toast=Toast.makeText(context, context.getString(R.string.toast_mainActivity_inputtablename), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
				toast.show(); 
				return;
			}
			
			// A blank head count defaults to one person.
			if(peopleNumStr.trim().equals("")){
				peopleNumStr = "1";
			}
			
			// The head count is read before anything is saved, so bad text saves nothing.
			int peopleNum;
			try {
				peopleNum = Integer.parseInt(peopleNumStr);
			} catch (NumberFormatException e) {
				Log.w(TAG, "invalid peopleNum:" + peopleNumStr);
				return;
			}
			// A count of zero or less saves nothing, and the dialog stays up.
			if(peopleNum <= 0){
				return;
			}
			
			Log.i(TAG, "tableName:"+tableName+";peopleNum:"+peopleNumStr);
			List<Table> lsTable = thedbView.queryTable();
			boolean tableRepeat = false;
			// The comparison is exact and case-sensitive against every stored table, and a null
			// list counts as no tables.
			if(lsTable != null){
				for(int i = 0; i < lsTable.size(); i++){
	    			Table tbl  = lsTable.get(i);
	    			if(tbl.getM_tablename().equals(tableName)){
	    				tableRepeat = true;
	    				break;
	    			}
	    		}
			}
			Log.i(TAG, "tableRepeat:" + String.valueOf(tableRepeat));
			if(tableRepeat){
				Toast toast=Toast.makeText(context, context.getString(R.string.toast_inputtablename_dont_repeat), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
				toast.show(); 
				return;
			}
			
			// The new id is one above the highest stored id: with a maximum of 12 the table gets
			// 13. Ordering at 405 is derived the same way.
			int tableId = thedbView.getMaxTableId();
			tableId = tableId + 1;
			
			// queryRoom must return a non-null list. With no rooms, the name stays empty and the
			// room id stays 0.
			List<Room> lsRoom= thedbView.queryRoom();
			int ordering = thedbView.getMaxTableOrdering();
			ordering = ordering + 1;
			String roomName = "";
			int roomId = 0;
			// The new table goes into the first room
			for (Room room: lsRoom){
				roomName = room.getRoom_name();
				roomId = room.getRoom_id();
				break;
			}
			
			Log.i(TAG, "tableId:"+tableId+";tableName:"+tableName+";roomName:"+roomName+";roomId:"+roomId+";ordering:"+ordering);
			List<Table> tableList = new ArrayList<>();
			Table thetable = new Table();
			thetable.setM_tableid(tableId);
			thetable.setM_tablename(tableName);
			thetable.setM_tableroom(roomName);
			thetable.setM_roomid(roomId);
			thetable.setOrdering(ordering);
			thetable.setIs_append(1);
			thetable.setRelate_tableid(0);
			tableList.add(thetable);
			dbManager.addMyTable(tableList);
			
			// The table list is queried again so the global cache includes the table just added.
			theGlobalParam.setLsTableInfo(thedbView.queryTable());
			
			String activecode = "";
			String staffname = "";
			boolean fix_cost = false;
			((MainActivity)this.context).SendOpenTableMessage3(peopleNum, tableId, activecode, staffname, fix_cost);
			dismiss();
			break;
		case R.id.d_cancle:
			Log.i(TAG, "onClick:d_cancle");
			dismiss();
			break;
		default:
			break;
		}
	}
	@Override
	public void dismiss() {
		// The keyboard is hidden before super.dismiss, while the decor view still has a window
		// token to pass.
		InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		super.dismiss();
	}
	
	
}
