/*
 * Dispatches messages sent to this Handler to OrderFragmentActivity: msg.what picks the action and
 * Bundle entries supply its arguments, covering order-detail refresh, discount updates, table
 * change, cancel, finish, combine and split, printer failure reports and addition printing.
 * Processing happens on the Looper of the thread that constructed the handler. Every message is
 * logged first, and unmatched codes do nothing beyond the base handleMessage.
 */
package net.branedor;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;

public class OrderFragmentHandle extends Handler {
	private static String TAG = "OrderFragmentHandle";
	OrderFragmentActivity theOrderActivity;

	/**
	 * Without an activity reference every recognized code ends in a NullPointerException;
	 * construct with the OrderFragmentActivity to use it.
	 */
	public OrderFragmentHandle() {

	}

	public OrderFragmentHandle(OrderFragmentActivity ma) {
		theOrderActivity = ma;
	}

	@Override
	public void handleMessage(Message msg) {
		Log.i("PHPDB", "IM HERE 9");
		Log.i("PHPDB", "msg.what:" + msg.what);
		// A missing int key reads as 0 and a missing String key as null, so a sender omitting,
		// say, "discount" applies a discount of 0.
		if (msg.what == 0) {
			String method = msg.getData().getString("method");
			Log.i(TAG, "method:" + method);
			// The null check comes first so a message without a "method" entry skips the discount
			// update instead of throwing; the order detail is refreshed either way.
			if (method != null && method.equals("OrderPayDiscount")) {
				int newDiscount = msg.getData().getInt("discount");
				Log.i(TAG, "newDiscount:" + newDiscount);
				theOrderActivity.SetTotalDisscount(newDiscount, "", "");
			}
			theOrderActivity.socketShowOrderDetail();
		} else if (msg.what == 1) {
			int id = msg.getData().getInt("id");
			int oldid = msg.getData().getInt("oldid");
			String orderid = msg.getData().getString("orderid");
			theOrderActivity.socketChangeTable(oldid,id, orderid);
		} else if (msg.what == 2) {
			String orderid = msg.getData().getString("oid");
			int tableId = msg.getData().getInt("tableId");
			String remark = msg.getData().getString("remark");
			String staff_name = msg.getData().getString("staff_name");

			theOrderActivity.socketCancelTable(orderid, tableId, remark, staff_name);
		} else if (msg.what == 3) {
			Log.i("PHPDB", "IM HERE 10");
			int status = msg.getData().getInt("status");
			int number = msg.getData().getInt("number");
			int oldnumber = msg.getData().getInt("oldnumber");
			int printid = msg.getData().getInt("printid");
			String dishname = msg.getData().getString("dishname");
			String room = msg.getData().getString("room");
			String table = msg.getData().getString("table");
			Log.i("PHPDB", "printstr:");
			theOrderActivity.socketShowOrderDetailForChange(status, number,
					oldnumber, printid, dishname, room, table);
		} else if (msg.what == 4){
			int discount = msg.getData().getInt("discount");
			theOrderActivity.ShowSuccOrder(discount);
		} else if (msg.what == 5){
			int result = msg.getData().getInt("result");
			int pid = msg.getData().getInt("pid");
			theOrderActivity.PopPrinterFail(result, pid);
		} else if (msg.what == 6){
			// The table id travels under the key "nowdeviceid"; a sender using any other key makes
			// DealCombine receive 0.
			int nowtableid = msg.getData().getInt("nowdeviceid");
			theOrderActivity.DealCombine(nowtableid);
		} else if (msg.what == 7) {
			String addtions = msg.getData().getString("subinfo");
			String subinfoids = msg.getData().getString("subinfoids");
			String memo = msg.getData().getString("memo");
			String orderid = msg.getData().getString("orderid");
			String print_name = msg.getData().getString("print_name");
			String oldadditions = msg.getData().getString("oldadditions");
			int dishid = msg.getData().getInt("dishid");
			int seq = msg.getData().getInt("seq");
			int tableid = msg.getData().getInt("tableid");
			Log.i("PHPDB", "addtions IS :" + addtions + "subinfoids IS :"
					+ subinfoids + ";print_name:" + print_name
					+ ";oldadditions3:" + oldadditions);
			// Code 7 fixes noPrint at 0 and forwards do_not_print, leaving that decision to
			// printAdditionInfo, whereas MainActivity's handler skips the call itself.
			int noPrint = 0;
			String chasetip = msg.getData().getString("chasetip");
			int do_not_print = msg.getData().getInt("do_not_print");
			Log.i(TAG, "do_not_print:" + do_not_print);
			theOrderActivity.printAdditionInfo(addtions, memo, orderid, dishid,
					tableid, seq, subinfoids, noPrint, oldadditions, chasetip,do_not_print);
		} else if (msg.what == 8) {
			String orderid = msg.getData().getString("oid");
			int tableId = msg.getData().getInt("tableId");
			String remark = msg.getData().getString("remark");

			theOrderActivity.socketFinishTable(orderid, tableId, remark);
		} else if (msg.what == 9) {
			String addtions = msg.getData().getString("subinfo");
			String subinfoids = msg.getData().getString("subinfoids");
			String memo = msg.getData().getString("memo");
			String orderid = msg.getData().getString("orderid");
			String print_name = msg.getData().getString("print_name");
			int dishid = msg.getData().getInt("dishid");
			int seq = msg.getData().getInt("seq");
			int tableid = msg.getData().getInt("tableid");
			// Code 9 differs from code 7 by passing noPrint 1, print_name in the first argument
			// where code 7 passes the additions string, and an empty string for the old additions;
			// the additions read here are only logged.
			int noPrint = 1;
			Log.i("PHPDB", "addtions IS :" + addtions + "subinfoids IS :"
					+ subinfoids + ";print_name:" + print_name);
			String chasetip = msg.getData().getString("chasetip");
			int do_not_print = msg.getData().getInt("do_not_print");
			Log.i(TAG, "do_not_print:" + do_not_print);
			theOrderActivity.printAdditionInfo(print_name, memo, orderid,
					dishid, tableid, seq, subinfoids, noPrint, "", chasetip,do_not_print);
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
			int noPrint = 0;
			// Code 10 goes to the mobile variant, which takes no old additions or do_not_print
			// value.
			theOrderActivity.printAdditionInfoMobile(addtions, memo, orderid,
					dishid, tableid, seq, subinfoids, noPrint,chasetip);
		} else if (msg.what == 20) {
			String message = msg.getData().getString("message");
			Log.i("PHPDB", "message:" + message);
			theOrderActivity.displayShowMemberinfo(message);
		} else if (msg.what == 21){
			int oldTableid = msg.getData().getInt("oldTableid");
			int totableId = msg.getData().getInt("totableId");
			theOrderActivity.DealSplit(oldTableid,totableId);
		} else if (msg.what == 22){
			// Code 22 repeats the discount path of code 0 without the method check, but reads the
			// key "newDiscount" instead of "discount".
			int newDiscount = msg.getData().getInt("newDiscount");
			Log.i(TAG, "newDiscount:" + newDiscount);
			theOrderActivity.SetTotalDisscount(newDiscount, "", "");
			theOrderActivity.socketShowOrderDetail();
		}
		super.handleMessage(msg);
	}

}
