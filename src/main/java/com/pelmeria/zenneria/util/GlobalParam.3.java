package com.pelmeria.zenneria.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.zenneria.R;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.util.JsonUtils;
import com.pelmeria.util.PrintUtil6;
import com.pelmeria.util.PrintUtilEpson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.PrintDutyData;
import com.zenneria.model.Printer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application-wide state shared by all screens. Table allow lists are only changed through
 * synchronized methods; order, staff and printer fields are plain and unguarded.
 */
public class GlobalParam extends Application {
	private String localIP;
	private String managerPass;			//管理密码
	private int curSelIdx;				//当前选中的台
	private String curStaffName;		//当前员工名称
	private int socketord;				//是否socket orders
	private boolean isOnline = false;	//标识是否为联网版本
	private int printnumber=1;
	private boolean staffon;
	private String foodtype;
	private String foodcode;
	private String quickorderid;
	/**
	 * Counter behind getTakewayorder, which bumps it and adds 1000 on every read.
	 */
	private int takewayorder=0;
	private int activityOpen=0;



	private boolean bPrnOnline;         //打印机是否全部在线;
	private String firstStaff;
	private boolean hasNewAddDish; 	//是否有新增菜品;
	private String md5pass;				//加密的密码;
	private int curstaffidx;			//当前员工索引;
	private boolean isquickway;
	private int curfirstDishTypeCid;
	private String theAndroidId;
	public String paymentType;
	/**
	 * Table ids that can still be handed out. RemoveDict puts a device's tables back here when
	 * that device's entry is dropped.
	 */
	private List<Integer> lsAllowTables;
	private HashMap<String, List<Integer>> dictAllow;	//<androidid,List<int>>

	private int maxHappyHourId;			//最大活动编号
	private int maxCategoryId;			//最大类别编号
	private int maxDishId;				//最大菜品编号;
	private int maxDishAdditionId;      //最大附加菜品编号;
	private int maxMenutimeId;          //最大表头编号;
	private int maxTableId;             //最大餐桌编号;
	private int maxPaymentId;
	private int maxHappyHourCnId;		//营业时段 最大cnId
	private int maxCategoryCnId;		//菜品分类 最大cnId
	private int maxDishCnId;			//菜品表 最大cnId
	private int maxDishAdditionCnId;	//菜品加料 最大cnId
	private int maxMenutimeCnId;		//菜品时段 最大cnId


	private static Context sContext;

	/**
	 * Opens a cash drawer by running a single "opencash" print job on a new thread. Returns
	 * without doing anything if the printer is null, has no address, or is already marked busy.
	 */
	public void openCashDrawer(String deviceId, Printer printer, int whichfoot, Context context) {
		Log.i("GlobalParam", "openCashDrawer:" + deviceId + ";" + printer + ";" + whichfoot);
		if (printer == null) return;
		// Network printers are keyed by their address without the "TCP:" prefix. Every USB printer
		// shares the one key "usb", so two USB drawers can never be opened at the same time.
		String checkIP = printer.getPrinter_ip().replace("TCP:", "");
		if (printer.getConnector().equalsIgnoreCase("usb")) {
			checkIP = "usb";
		}
		if (checkIP == null || checkIP.isEmpty()) {
			Log.i("GlobalParam", "checkIP is null");
			return;
		}
		Log.i("GlobalParam", "getLsPrintStatusByIP:" + getLsPrintStatusByIP(checkIP));
		if (getLsPrintStatusByIP(checkIP)) {
			return;
		}
		PrinterDuty pd = new PrinterDuty();
		pd.setSrcDeviceId(deviceId);
		pd.setM_printway("opencash");
		pd.setPrint_type("opencash");
		pd.setCashfoot(whichfoot);
		pd.setM_printerid(printer.getPrinter_id());
		ArrayList<PrintDutyData> printDutyDataList = new ArrayList<PrintDutyData>();
		PrintDutyData printDutyData = new PrintDutyData();
		printDutyData.setId(-1);
		printDutyData.setPrint_duty(JsonUtils.toJson(pd));
		printDutyData.setPrinter(printer.getPrinter_id());
		printDutyData.setPrint_status(0);
		printDutyData.setFailed_time(0);
		printDutyDataList.add(printDutyData);
		// The list always holds exactly one entry here, so this branch always runs.
		if (printDutyDataList.size() > 0) {
			final ArrayList<PrintDutyData> printerDutyList = printDutyDataList;
			Log.i("GlobalParam", "start to print backup task");
			// If another caller marked the printer busy since the first check, the request goes
			// through sendOpenCashDrawerMessage instead of starting a second thread.
			if (getLsPrintStatusByIP(checkIP)) {
				sendOpenCashDrawerMessage("", printer.getPrinter_id(), whichfoot);
				return;
			}
			// The printer is marked busy before the thread starts, so a repeat call for the same
			// key returns early. This method never clears the flag.
			setLsPrintStatusByIP(checkIP, true);

			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i("GlobalParam", "openCashDrawer in new Thread");
					Log.i("GlobalParam", "printer band:" + printer.getPrinter_band());
					// Epson printers use PrintUtilEpson, which needs to know about USB. Every
					// other brand goes through PrintUtil6.
					if (printer.getPrinter_band().equalsIgnoreCase("epson")) {
						boolean isUsb = false;
						if (printer.getConnector().equalsIgnoreCase("usb")) {
							isUsb = true;
						}
						Log.i("GlobalParam", "isUsb:" + isUsb);
						PrintUtilEpson printUtilEpson = new PrintUtilEpson(context);
						printUtilEpson.doPrint(printer.getPrinter_id(),printerDutyList, isUsb, false);
					} else {
						PrintUtil6 printUtil = new PrintUtil6(context);
						printUtil.doPrint(printer.getPrinter_id(),printerDutyList, false);
					}
				}
			}).start();
		}
	}
	public void sendPrintMessage(String deviceId, int pid, String way, String content) {
		JsonObject call = new JsonObject();
		call.addProperty("deviceId",deviceId);
		call.addProperty("printid", pid);
		call.addProperty("printway", way);
		call.addProperty("printmsg", content);
		PrinterMessageArrival(call);
	}

	public void sendOrderCodePrintMessage(int pid, String tableName, String order_code) {
		Log.i("GlobalParam", "sendOrderCodePrintMessage,pid:" + pid + ";tableName:" + tableName + ";order_code:" + order_code);
		JsonObject call = new JsonObject();
		call.addProperty("printid", pid);
		call.addProperty("printway", "ordercode");
		call.addProperty("table", tableName);
		call.addProperty("order_code", order_code);
		PrinterMessageArrival(call);
	}

	/**
	 * An empty staffname falls back to the current staff name. When staffon is 0 in the UI
	 * settings, both the current staff name and the printed staff are cleared.
	 */
	public void sendPrintOrderGroup(String deviceId, int pid, String tablename, String staffname, JsonArray ja, int orderGroup, String print_time, JsonObject jo) {
		Log.i("GlobalParam", "sendPrintOrderGroup" + pid);
		Log.i("GlobalParam", "staffname1:" + staffname);
		if (staffname.isEmpty()) {
			staffname = getCurStaffName();
			Log.i("GlobalParam", "staffname2:" + staffname);
		}
		if (getUiSet().getStaffon() == 0) {
			setCurStaffName("");
			staffname = "";
		}
		JsonObject call = new JsonObject();
		call.addProperty("deviceId", deviceId);
		call.addProperty("printid", pid);
		call.addProperty("table", tablename);
		call.addProperty("staff", staffname);
		call.addProperty("ordergroup", orderGroup);
		call.addProperty("print_time", print_time);
		call.addProperty("printway", "ordergroup");
		call.add("menu", ja);
		call.add("jo", jo);
		Log.i("GlobalParam", "sendPrintOrderGroup::" + call.toString());
		PrinterMessageArrival(call);
	}

	/**
	 * Turns a print message into a PrinterDuty and stores it through DBManager; nothing is printed
	 * here. Each printway needs its own keys, and Gson's getAsX throws if a required key is
	 * missing. Only deviceId, takeorder, staff (for order and ordergroup), order_code, printtype
	 * and tel are optional.
	 */
	private void PrinterMessageArrival(JsonObject message) {
		Log.i("GlobalParam", "PrinterMessageArrival::" + message.toString());
		String print_time_str=getResources().getString(R.string.print_time);
		PrinterDuty pd = new PrinterDuty();
		if (message.has("deviceId")) {
			pd.setSrcDeviceId(message.get("deviceId").getAsString());
		} else {
			pd.setSrcDeviceId("");
		}
		int pid = message.get("printid").getAsInt();
		String printway = message.get("printway").getAsString();
		pd.setM_printway(printway);
		pd.setPrint_type(printway);
		Log.i("PHPDB", "printway::" + printway);
		int takeorder = 0;
		// A missing takeorder means 0. It is only used by ordergroup, order and takeaway.
		if (message.has("takeorder")) {
			takeorder = message.get("takeorder").getAsInt();
		}
		if (printway.equalsIgnoreCase("ordergroup")) {
			pd.setTable(message.get("table").getAsString());
			if (message.has("staff") && !message.get("staff").isJsonNull()) {
				pd.setStaff(message.get("staff").getAsString());
			} else {
				pd.setStaff("");
			}
			pd.setJarr(message.get("menu").getAsJsonArray());
			pd.setOrdergroup(message.get("ordergroup").getAsInt());
			pd.setTakeorder(takeorder);
			pd.setM_print_time(message.get("print_time").getAsString());
			pd.setJobj(message.get("jo").getAsJsonObject());
		} else if (printway.equalsIgnoreCase("order")) {
			pd.setCompany(message.get("company").getAsString());
			if (message.has("order_code")) {
				pd.setOrder_code(message.get("order_code").getAsString());
			} else {
				pd.setOrder_code("");
			}
			// -1 marks that no printtype was sent.
			int printtype = -1;
			if (message.has("printtype")) {
				printtype = message.get("printtype").getAsInt();
			}
			Log.i("GlobalParam", "printtype:" + printtype);
			pd.setPrinttype(printtype);

			pd.setTable(message.get("table").getAsString());
			if (message.has("staff") && !message.get("staff").isJsonNull()) {
				pd.setStaff(message.get("staff").getAsString());
			} else {
				pd.setStaff("");
			}
			pd.setPersonNumber(message.get("personnum").getAsInt());
			pd.setIsquick(message.get("isquickway").getAsBoolean());
			pd.setJarr(message.get("menu").getAsJsonArray());
			pd.setTakeorder(takeorder);
		} else if (printway.equalsIgnoreCase("takeaway")) {
			pd.setCompany(message.get("company").getAsString());
			pd.setTable(message.get("table").getAsString());
			pd.setStaff(message.get("staff").getAsString());
			pd.setPersonNumber(message.get("personnum").getAsInt());
			pd.setIsquick(message.get("isquickway").getAsBoolean());
			pd.setJarr(message.get("menu").getAsJsonArray());
			if (message.has("tel")) {
				pd.setTakeawayTel(message.get("tel").getAsString());
			} else {
				pd.setTakeawayTel("");
			}
			pd.setTakeorder(takeorder);
		} else if (printway.equalsIgnoreCase("bill")) {
			pd.setJobj(message.get("info").getAsJsonObject());
			pd.setJarr(message.get("menu").getAsJsonArray());
			pd.setPrintnumber(message.get("printnumber").getAsInt());
		} else if (printway.equalsIgnoreCase("opencash")) {
			pd.setCashfoot(message.get("foot").getAsInt());
		} else if (printway.equalsIgnoreCase("ordercode")) {
			pd.setTable(message.get("table").getAsString());
			pd.setM_content(message.get("order_code").getAsString());
		} else {
			// Any printway not listed above is treated as plain text from "printmsg". Only "code"
			// also gets the localized print-time label plus the current time, for example
			// "2024-01-31 14:05:09" after the label.
			if (printway.equalsIgnoreCase("code")) {
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String printTime = sdf2.format(curDate);
				Log.i("PHPDB", "增加打印時間。");
				pd.setM_print_time(print_time_str + printTime);
			} else {
				pd.setM_print_time("");
			}
			pd.setM_content(message.get("printmsg").getAsString());
		}
		pd.setM_printerid(pid);
		Log.i("GlobalParam", "打印任务加入队列中：" + printway);
		Log.i("GlobalParam", "@20181008:insert into new task:" + printway);
		// The queue takes a map. Key 0 is the only entry for this single job.
		Map<Integer, PrinterDuty> printerDutylArr = new HashMap<>();
		printerDutylArr.put(0, pd);
		DBManager dbManager = DBManager.getInstance(sContext);
		dbManager.addPrintDuty(printerDutylArr);

	}

	/**
	 * 打印任务
	 *
	 * @param printer_id 打印机编号
	 * @param pd         打印任务内容
	 */

	private boolean printDuty(int printer_id, PrinterDuty pd) {
		// Returns false if the printer id is unknown, has no address, or is busy. Returns true
		// once the print thread has started, not when printing finishes.
		Log.i("GlobalParam", "@20181008:printDuty:" + printer_id);
		final Printer printer = GetPirnterById(printer_id);
		if (printer == null) return false;
		String checkIP = printer.getPrinter_ip().replace("TCP:", "");
		if (printer.getConnector().equalsIgnoreCase("usb")) {
			checkIP = "usb";
		}
		if (checkIP == null || checkIP.isEmpty()) {
			Log.i("GlobalParam", "checkIP is null");
			return false;
		}
		Log.i("GlobalParam", "@20181008:getLsPrintStatusByIP:" + getLsPrintStatusByIP(checkIP));
		if (getLsPrintStatusByIP(checkIP)) {
			return false;
		}

		final ArrayList<PrintDutyData> printerDutyList = new ArrayList<>();
		PrintDutyData printDutyData = new PrintDutyData();
		printDutyData.setId(-1);
		printDutyData.setPrint_duty(JsonUtils.toJson(pd));
		printDutyData.setPrinter(printer.getPrinter_id());
		printDutyData.setPrint_status(0);
		printDutyData.setFailed_time(0);
		printerDutyList.add(printDutyData);

		if (printerDutyList.size() > 0) {
			if (getLsPrintStatusByIP(checkIP)) {
				return false;
			}
			setLsPrintStatusByIP(checkIP, true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i("GlobalParam", "Print Duty in new Thread");
					Log.i("GlobalParam", "printer band:" + printer.getPrinter_band());
					if (printer.getPrinter_band().equalsIgnoreCase("epson")) {
						boolean isUsb = false;
						if (printer.getConnector().equalsIgnoreCase("usb")) {
							isUsb = true;
						}
						Log.i("GlobalParam", "isUsb:" + isUsb);
						PrintUtilEpson printUtilEpson = new PrintUtilEpson(getContext());
						printUtilEpson.doPrint(printer.getPrinter_id(),printerDutyList, isUsb, false);
					} else {
						PrintUtil6 printUtil = new PrintUtil6(getContext());
						printUtil.doPrint(printer.getPrinter_id(),printerDutyList, false);
					}
				}
			}).start();
		}
		return true;
	}

	/**
	 * Current activity open;
	 */
	public void setActivityOpen(int open){
		this.activityOpen=open;
	}
	public int getActivityOpen(){
		return this.activityOpen;
	}
	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getFoodtype() {
		return foodtype;
	}

	public void setFoodtype(String foodtype) {
		this.foodtype = foodtype;
	}

	/**
	 * Merges lsids into this device's list and skips ids it already has. For a new device the
	 * caller's list is stored as is, not copied, so later changes to that list show up here.
	 */
	public synchronized void AppendDict(String androidId, List<Integer> lsids) {
		if (dictAllow == null) {
			dictAllow = new HashMap<>();
		}
		if (dictAllow.containsKey(androidId)) {
			List<Integer> ls = dictAllow.get(androidId);
			for (Integer tid : lsids) {
				if (ls.contains(tid)) {
					continue;

				}
				ls.add(tid);
			}
			// Putting the list back is a no-op, because ls is the same object already in the map.
			dictAllow.put(androidId, ls);
		} else {
			dictAllow.put(androidId, lsids);
		}
	}

	/**
	 * Gives every table held by this device back to lsAllowTables, skipping ids already there, and
	 * then drops the device.
	 */
	public synchronized void RemoveDict(String androidId) {
		Log.i("GlobalParam", "RemoveDict::" + androidId);
		if (dictAllow == null) return;
		if (dictAllow.containsKey(androidId)) {
			Log.i("GlobalParam", "RemoveDict 2::" + androidId);
			List<Integer> ls = dictAllow.get(androidId);
			for (Integer tid : ls) {
				Log.i("GlobalParam", "RemoveDict::" + tid);
				if (!lsAllowTables.contains(tid)) {
					lsAllowTables.add(tid);
				}
			}
			dictAllow.remove(androidId);
		}
	}

	/**
	 * Ids not held by the device are ignored. A device unknown to the map is left alone.
	 */
	public synchronized void RemoveDictTableIds(String androidId, List<Integer> lsids) {
		if (dictAllow == null) return;
		if (dictAllow.containsKey(androidId)) {
			List<Integer> ls = dictAllow.get(androidId);
			for (Integer tid : lsids) {
				if (ls.contains(tid)) {
					// tid is an Integer, so List.remove(Object) removes by value, not by index.
					// Unboxing it to int would remove by position instead.
					ls.remove(tid);
				}
			}
			dictAllow.put(androidId, ls);
		}
	}

	/**
	 * Returns the live list, not a copy. Changes made through it skip the synchronized methods.
	 */
	public List<Integer> getLsAllowTables() {
		return lsAllowTables;
	}

	public void showLsAllowTables() {
		String print = "";
		for (Integer tmp : lsAllowTables) {
			print += tmp + ",";
		}
		Log.i("GlobalParam", "showLsAllowTables:" + print);
	}

	public synchronized void appendAllowTable(Integer tid) {
		if (lsAllowTables == null) {
			lsAllowTables = new ArrayList<>();
		}
		if (lsAllowTables.contains(tid)) return;
		lsAllowTables.add(tid);
	}

	public synchronized void removeAllowTable(Integer tid) {
		if (lsAllowTables == null || lsAllowTables.size() == 0) return;
		// The Integer parameter makes this remove by value. An id that is not in the list changes
		// nothing.
		lsAllowTables.remove(tid);
	}

	public String getTheAndroidId() {
		return theAndroidId;
	}

	public void setTheAndroidId(String theAndroidId) {
		this.theAndroidId = theAndroidId;
	}

	public boolean isHasNewAddDish() {
		return hasNewAddDish;
	}

	public void setHasNewAddDish(boolean hasNewAddDish) {
		this.hasNewAddDish = hasNewAddDish;
	}

	public String getFirstStaff() {
		return firstStaff;
	}

	public void setFirstStaff(String firstStaff) {
		this.firstStaff = firstStaff;
	}

	public void setCurStaffName(String curStaffName) {
		Log.i("GlobalParam", "setCurStaffName:" + curStaffName);
		this.curStaffName = curStaffName;
	}

	public String getCurStaffName() {
		return curStaffName;
	}

	public String getFoodcode() {
		return foodcode;
	}

	public void setFoodcode(String foodcode) {
		this.foodcode = foodcode;
	}

	public boolean isIsquickway() {
		return isquickway;
	}

	public void setIsquickway(boolean isquickway) {
		this.isquickway = isquickway;
	}

	public boolean isStaffon() {
		return staffon;
	}

	public void setStaffon(boolean staffon) {
		this.staffon = staffon;
	}

	public String getMd5pass() {
		return md5pass;
	}

	public void setMd5pass(String md5pass) {
		this.md5pass = md5pass;
	}

	/**
	 * Classifies an order id by its first character only. null or "" gives -100, "-5" gives -1,
	 * "012" gives 0, and "A3" or "7" gives 1.
	 */
	public int getOrderIdValue(String orderid) {
		if (orderid == null) return -100;
		if (orderid.isEmpty()) return -100;
		char c = orderid.charAt(0);
		if (c == '-') {
			return -1;
		} else if (c == '0') {
			return 0;
		} else {
			return 1;
		}
	}

	public String getQuickorderid() {
		return quickorderid;
	}

	public void setQuickorderid(String quickorderid) {
		this.quickorderid = quickorderid;
	}

	public int getPrintnumber() {
		return printnumber;
	}

	public void setPrintnumber(int printnumber) {
		this.printnumber = printnumber;
	}

	public String getLocalIP() {
		return localIP;
	}

	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}

	public int getCurSelIdx() {
		return curSelIdx;
	}

	public void setCurSelIdx(int curSelIdx) {
		this.curSelIdx = curSelIdx;
	}

	public int getCurFirstDishtype() {
		return curfirstDishTypeCid;
	}

	public void setCurFirstDishtype(int firstdishtype) {
		this.curfirstDishTypeCid = firstdishtype;
	}

	public String getManagerPass() {
		return managerPass;
	}

	public void setManagerPass(String managerPass) {
		this.managerPass = managerPass;
	}


	public boolean isbPrnOnline() {
		return bPrnOnline;
	}

	public void setbPrnOnline(boolean bPrnOnline) {
		this.bPrnOnline = bPrnOnline;
	}

	public int getSocketord() {
		return socketord;
	}

	public void setSocketord(int socketord) {
		this.socketord = socketord;
	}

	/**
	 * Every read advances the counter. Starting from 0, the first call returns 1001 and the next
	 * returns 1002, so call it once per new takeaway order.
	 */
	public int getTakewayorder() {
		takewayorder++;
		return takewayorder + 1000;
	}

	public void setTakewayorder(int takewayorder) {
		this.takewayorder = takewayorder;
	}

	public int getCurstaffidx() {
		return curstaffidx;
	}

	public void setCurstaffidx(int curstaffidx) {
		this.curstaffidx = curstaffidx;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean online) {
		isOnline = online;
	}

	public int getMaxHappyHourId() {
		return maxHappyHourId;
	}

	public void setMaxHappyHourId(int maxHappyHourId) {
		this.maxHappyHourId = maxHappyHourId;
	}

	public int getMaxHappyHourCnId() {
		return maxHappyHourCnId;
	}

	public void setMaxHappyHourCnId(int maxHappyHourCnId) {
		this.maxHappyHourCnId = maxHappyHourCnId;
	}

	public int getMaxCategoryCnId() {
		return maxCategoryCnId;
	}

	public void setMaxCategoryCnId(int maxCategoryCnId) {
		this.maxCategoryCnId = maxCategoryCnId;
	}

	public int getMaxDishAdditionCnId() {
		return maxDishAdditionCnId;
	}

	public void setMaxDishAdditionCnId(int maxDishAdditionCnId) {
		this.maxDishAdditionCnId = maxDishAdditionCnId;
	}

	public int getMaxDishCnId() {
		return maxDishCnId;
	}

	public void setMaxDishCnId(int maxDishCnId) {
		this.maxDishCnId = maxDishCnId;
	}

	public int getMaxMenutimeCnId() {
		return maxMenutimeCnId;
	}

	public void setMaxMenutimeCnId(int maxMenutimeCnId) {
		this.maxMenutimeCnId = maxMenutimeCnId;
	}

	public int getMaxTableId() {
		return maxTableId;
	}

	public void setMaxTableId(int maxTableId) {
		this.maxTableId = maxTableId;
	}

	public int getMaxCategoryId() {
		return maxCategoryId;
	}

	public void setMaxCategoryId(int maxCategoryId) {
		this.maxCategoryId = maxCategoryId;
	}

	public int getMaxDishAdditionId() {
		return maxDishAdditionId;
	}

	public void setMaxDishAdditionId(int maxDishAdditionId) {
		this.maxDishAdditionId = maxDishAdditionId;
	}

	public int getMaxDishId() {
		return maxDishId;
	}

	public void setMaxDishId(int maxDishId) {
		this.maxDishId = maxDishId;
	}

	public int getMaxMenutimeId() {
		return maxMenutimeId;
	}

	public void setMaxMenutimeId(int maxMenutimeId) {
		this.maxMenutimeId = maxMenutimeId;
	}

	public int getMaxPaymentId() {
		return maxPaymentId;
	}

}
