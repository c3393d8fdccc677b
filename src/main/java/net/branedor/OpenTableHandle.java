/*
 * Routes messages posted to this Android Handler onto MainActivity: each msg.what code selects one
 * activity call, and its arguments are unpacked from the message's Bundle by key. Handling runs on
 * the Looper of the thread that created the handler, since both constructors rely on the default
 * Handler constructor. Codes matching no branch reach only the base handleMessage.
 */
package net.branedor;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmeria.zenneria.Acitivity.MainActivity;

public class OpenTableHandle extends Handler {
	private static String TAG = "OpenTableHandle";
	MainActivity theMainActivity;

	/**
	 * Leaves theMainActivity null, so any recognized code would throw NullPointerException; only
	 * the MainActivity constructor gives a usable handler.
	 */
	public OpenTableHandle() {

	}

	public OpenTableHandle(MainActivity ma) {
		theMainActivity = ma;
	}

	@Override
	public void handleMessage(Message msg) {
		// Keys must match the sender's exactly and are case-sensitive, e.g. code 3 reads "tableId"
		// while code 7 reads "tableid"; a missing int key yields 0 and a missing String key yields
		// null.
		if (msg.what == 0) {
			String info = msg.getData().getString("data");
			int number = msg.getData().getInt("number");
			String code = msg.getData().getString("code");
			String id = msg.getData().getString("deviceid");
			theMainActivity.socketOpenTable(info, number, code, id);
		} else if (msg.what == 1) {
			theMainActivity.socketChangeTable();
		} else if (msg.what == 2) {
			theMainActivity.renovateChoosedTableListview();
		} else if (msg.what == 3) {
			String orderid = msg.getData().getString("oid");
			int tableId = msg.getData().getInt("tableId");
			String remark = msg.getData().getString("remark");
			String staff_name = msg.getData().getString("staff_name");

			theMainActivity.socketCancelTable(orderid, tableId, remark, staff_name);
		} else if (msg.what == 4) {
			theMainActivity.renovateChoosedTableListview();
			// Code 4 refreshes the table list and then plays a sound, while code 5 refreshes it
			// and stops playback.
			theMainActivity
					.palySound(5, 1000);
		} else if (msg.what == 5) {
			theMainActivity.renovateChoosedTableListview();
			theMainActivity.stopPlay();
		} else if (msg.what == 52) {
			theMainActivity.renovateSelforderGridView();
		} else if(msg.what == 88) {
			theMainActivity.syncWebTakeaway();
		} else if (msg.what == 7) {
			String subinfoids = msg.getData().getString("subinfoids");
			String addtions = msg.getData().getString("subinfo");
			String memo = msg.getData().getString("memo");
			String orderid = msg.getData().getString("orderid");
			int dishid = msg.getData().getInt("dishid");
			int seq = msg.getData().getInt("seq");
			int tableid = msg.getData().getInt("tableid");
			String print_name = msg.getData().getString("print_name");
			Log.i("PHPDB", "addtions IS :" + addtions + ";print_name:"
					+ print_name);
			String chasetip = msg.getData().getString("chasetip");

			String oldadditions = msg.getData().getString("oldadditions");

			int do_not_print = msg.getData().getInt("do_not_print");
			Log.i(TAG, "do_not_print:" + do_not_print);
			// Printing happens only when do_not_print is 0, which includes a message lacking that
			// key, since getInt then returns 0.
			if (do_not_print == 0)
				theMainActivity.printAdditionInfo(addtions, memo, orderid,
						dishid, tableid, seq, subinfoids, oldadditions, chasetip);
		} else if (msg.what == 13) {
			Log.i("PHPDB", "IM HERE 110");
			int status = msg.getData().getInt("status");
			int number = msg.getData().getInt("number");
			int oldnumber = msg.getData().getInt("oldnumber");
			int printid = msg.getData().getInt("printid");
			String dishname = msg.getData().getString("dishname");
			String room = msg.getData().getString("room");
			String table = msg.getData().getString("table");
			Log.i("PHPDB", "printstr:");
			theMainActivity.socketShowOrderDetailForChange(status, number,
					oldnumber, printid, dishname, room, table);
		} else if (msg.what == 14) {
			String orderid = msg.getData().getString("oid");
			int tableId = msg.getData().getInt("tableId");
			String remark = msg.getData().getString("remark");

			theMainActivity.socketFinishTable(orderid, tableId, remark);
		} else if (msg.what == 10) {
			String addtions = msg.getData().getString("subinfo");
			String subinfoids = msg.getData().getString("subinfoids");
			String memo = msg.getData().getString("memo");
			String orderid = msg.getData().getString("orderid");
			String print_name = msg.getData().getString("print_name");
			String chasetip = msg.getData().getString("chasetip");
			int dishid = msg.getData().getInt("dishid");
			int seq = msg.getData().getInt("seq");
			int tableid = msg.getData().getInt("tableid");
			Log.i("PHPDB", "addtions IS :" + addtions + "subinfoids IS :"
					+ subinfoids + ";print_name:" + print_name);
			// Code 10 always passes 0 as the no-print argument, unlike code 7, which reads
			// do_not_print from the Bundle.
			int noPrint = 0;
			theMainActivity.printAdditionInfoMobile(addtions, memo, orderid,
					dishid, tableid, seq, subinfoids, noPrint, chasetip);
		} else if (msg.what == 20) {
			String message = msg.getData().getString("message");
			Log.i("PHPDB", "message:" + message);
			theMainActivity.displayShowMemberinfo(message);
		} else if (msg.what == 21) {
			String message = msg.getData().getString("message");
			Log.i("PHPDB", "message:" + message);
			theMainActivity.displayShowMemberadd(message);
		} else if (msg.what == 22){
			theMainActivity.displayCurTime();
		}
		super.handleMessage(msg);
	}

}
