package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MyBroadcastRecive;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Printer;
import com.zenneria.model.SubDish;
import com.zenneria.model.Table;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import net.branedor.OpenTableHandle;

public class MainActivity extends Activity implements View.OnClickListener,
        MyBroadcastRecive.OnBDDNetChangeListener {
    private List<Printer> printerList;
    private GlobalParam theGlobalParam;
    private DBView dbView;
    OpenTableHandle _opentableHandle = null;
    private static MainActivity mainactivity;

    /**
     * Prints only the additions in addtions that are not in oldadditions, one ticket per
     * destination printer. addtions and subinfoids must list the same number of entries in the
     * same order, because position i of each is read together.
     */
    public void printAdditionInfo(String addtions, String memo, String orderid, int dishid, int tableid, int seq, String subinfoids, String oldadditions, String chasetip) {
        Log.i("PHPDB", "printAdditionInfo3：" + addtions);
        int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        // Nothing is printed unless the addition list is non-empty, the order detail row exists
        // and its status is -1.
        if (!addtions.isEmpty() && od != null && od.getStatus() == -1) {
            Log.i("PHPDB", "printer id:" + od.getDish_printid());
            String tmpAddtions = "";
            String[] tempArr = addtions.split(",");
            String[] oldAddArr = oldadditions.split(",");
            String[] subinfoidsArr = subinfoids.split(",");
            String tempPrint = "";
            ArrayList<Integer> getPrintArr = new ArrayList<>();
            // getPrintArr gets exactly one printer id per sub id, so its positions line up with
            // tempArr. A sub id that does not resolve, or has no printer above 0, falls back to
            // the dish's printer.
            for (int index = 0; index < subinfoidsArr.length; index++) {
                int sid = Integer.parseInt(subinfoidsArr[index].trim());
                SubDish sd = theGlobalParam.getSubDishBySubId(sid);
                if (index > 0) {
                    tempPrint += ",";
                }
                if (sd == null) {
                    tempPrint += tempArr[index];
                    getPrintArr.add(index, od.getDish_printid());
                    Log.i("PHPDB", "addtion name:" + tempArr[index] + ";pid:" + od.getDish_printid());
                } else {
                    if (sd.getPrint_name().isEmpty()) {
                        tempPrint += tempArr[index];
                        Log.i("PHPDB", "addtion name2:" + tempArr[index] + ";pid:" + sd.getPrintid());
                    } else {
                        tempPrint += sd.getPrint_name();
                        Log.i("PHPDB", "addtion name3:" + sd.getPrint_name() + ";pid:" + sd.getPrintid());
                    }
                    if (sd.getPrintid() > 0) {
                        getPrintArr.add(index, sd.getPrintid());
                    } else {
                        getPrintArr.add(index, od.getDish_printid());
                    }
                }

            }
            // The display names are joined and then split on commas again. A print name that
            // contains a comma would shift every later position against tempArr and getPrintArr.
            String[] tempPrintArr = tempPrint.split(",");
            ArrayList<String> newPrintContent = new ArrayList<>();
            ArrayList<Integer> newPrintArr = new ArrayList<>();
            int getI = 0;

            // newPrintArr and newPrintContent are parallel lists with one entry per distinct
            // printer, in first-seen order. For additions A,B,C on printers 3,5,3 they become
            // [3,5] and ["A, C, ", "B, "].
            if (oldAddArr.length != 0 && tempArr.length != 0 && getPrintArr.size() > 0) {
                for (int index = 0; index < tempArr.length; index++) {
                    Log.i("PHPDB", "add item is" + tempArr[index]);

                    // 只处理新增的附加项
                    if (!theGlobalParam.checkInArray(oldAddArr, tempArr[index])) {
                        if (getI > 0) {
                            tmpAddtions += ",";
                        }
                        tmpAddtions += tempPrintArr[index];
                        getI++;
                        int printIdNow = Integer.parseInt(getPrintArr.get(index).toString());
                        // After the fallback above, an id below 1 can only come from the dish
                        // printer. All such ids are grouped under -1.
                        if (printIdNow < 1) {
                            printIdNow = -1;
                        }
                        int havePrinter = 0;
                        int newPrinterIndex = 0;
                        int newPrintId;
                        // A linear search is enough here. newPrinterIndex ends at the matching
                        // slot, or at the list size when this printer is new.
                        for (Iterator<Integer> i = newPrintArr.iterator(); i.hasNext(); ) {
                            newPrintId = i.next();
                            if (newPrintId == printIdNow) {
                                havePrinter = 1;
                                break;
                            }
                            newPrinterIndex++;
                        }
                        Log.i("PHPDB", "newPrinterIndex:" + newPrinterIndex);
                        if (havePrinter == 0) {
                            newPrintArr.add(printIdNow);
                            newPrintContent.add(newPrinterIndex, tempPrintArr[index] + ", ");
                            newPrinterIndex++;
                            Log.i("PHPDB", "add content:" + newPrinterIndex + ":" + tempPrintArr[index] + ", ");
                        } else {
                            newPrintContent.set(newPrinterIndex, newPrintContent.get(newPrinterIndex).toString() + tempPrintArr[index] + ", ");
                            Log.i("PHPDB", "newPrinterIndex:" + newPrinterIndex);
                            Log.i("PHPDB", "update content:" + newPrinterIndex + ":" + tempPrintArr[index] + ", ");
                        }
                    }
                }
            }

            if (newPrintContent.size() > 0) {
                int sendPrinterId;

                String printContent;
                int sendIndex = 0;
                // Each printer gets its own single-element JSON array. sendIndex walks newPrintArr
                // in step with newPrintContent.
                for (Object o : newPrintContent) {
                    JsonArray jarr = new JsonArray();
                    printContent = o.toString();
                    Dish dish = theGlobalParam.getDishByDishid(dishid);
                    JsonObject tmpobj = new JsonObject();
                    tmpobj.addProperty("number", od.getNumber());
                    tmpobj.addProperty("price", 0);
                    // 去掉末尾的 ", "
                    printContent = printContent.substring(0, printContent.length() - 2);
                    int print_no_dish = theGlobalParam.getUiSet().getPrintnodish();
                    // When printnodish is 0 the title is left blank. Otherwise the dish's print
                    // name heads the additions.
                    if (print_no_dish == 0) {
                        tmpobj.addProperty("title", "");
                        tmpobj.addProperty("addtions", printContent);
                    } else {
                        tmpobj.addProperty("title", dish.getPrint_name());
                        tmpobj.addProperty("addtions", printContent);
                    }
                    tmpobj.addProperty("memo", memo);
                    if (chasetip.isEmpty()) {
                        chasetip = "";
                    }
                    tmpobj.addProperty("chase", chasetip);

                    jarr.add(tmpobj);
                    Log.i("PHPDB", "jarr:" + jarr.toString());
                    String staff_id = od.getStaffid();
                    Log.i("PHPDB", "Staff id is " + staff_id);
                    Table tbl = theGlobalParam.getTableByTableid(tableid);

                    sendPrinterId = newPrintArr.get(sendIndex).intValue();
                    Log.i("PHPDB", "sendPrinterId2:" + sendPrinterId);

                    String company_name = "";
                    // A missing company name is sent as an empty string.
                    if (theGlobalParam.getMycompany().getName() != null) {
                        company_name = theGlobalParam.getMycompany().getName();
                    } else {
                        company_name = "";
                    }
                    String tablename = "";
                    if (tbl != null) {
                        tablename = tbl.getM_tablename();
                    }
                    Log.i("PHPDB", "getMycompany:" + company_name);
                    Log.i("PHPDB", "getM_tablename:" + tablename);
                    Log.i("PHPDB", "jarr:" + jarr.toString());
                    /** 发送打印 */
                    theGlobalParam.sendPrintDeleteOrderMessage(sendPrinterId, "order", company_name, false, tablename, "", 0, jarr);
                    sendIndex++;
                }
            } else {
                Log.i("PHPDB", "THE addtions IS empty. ");
            }
        }
    }

    /**
     * Mobile variant. It prints every addition in addtions with no comparison against earlier
     * ones, and does nothing when noPrint is not 0.
     */
    public void printAdditionInfoMobile(String addtions, String memo, String orderid, int dishid, int tableid, int seq, String subinfoids, int noPrint, String chasetip) {
        Log.i("PHPDB", "printAdditionInfo3." + addtions);
        JsonArray jarr = new JsonArray();

        int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);

        if (!addtions.isEmpty() && noPrint == 0 && od != null && od.getStatus() == -1) {
            Dish d = theGlobalParam.getDishByDishid(dishid);
            int printerid = od.getDish_printid();
            int sid;
            int sendPrinterId;
            String oldadditionsStr = od.getDish_additons();
            Log.i("PHPDB", "oldadditionsStr:" + oldadditionsStr);
            String[] addtionsArr = addtions.split(",");
            String[] subinfoidsArr = subinfoids.split(",");
            oldadditionsStr.split(",");

            Log.i("PHPDB", "addtionsArr:" + addtionsArr.toString() + "；addtionsArr size:" + addtionsArr.length);

            String printContent = "";
            ArrayList<String> newPrintContent = new ArrayList<>();
            ArrayList<Integer> newPrintArr = new ArrayList<>();
            SubDish sd;
            ArrayList<Integer> printArr = new ArrayList<>();
            int pindex = 0;

            // Sub ids that do not resolve are skipped without a placeholder. printArr[i] pairs
            // with addtionsArr[i] only while every earlier id resolved.
            for (int index = 0; index < subinfoidsArr.length; index++) {
                sid = Integer.parseInt(subinfoidsArr[index].trim());
                sd = theGlobalParam.getSubDishBySubId(sid);

                if (sd != null) {
                    int pid = -1;
                    if (sd.getPrintid() > 0) {
                        pid = sd.getPrintid();
                    }
                    printArr.add(pindex, pid);
                    pindex++;
                } else {
                    Log.i("PHPDB", "sd is null,sid:" + sid);
                }
            }
            int printIdNow;
            Log.i("PHPDB", "printArr:" + printArr.toString());
            for (int index = 0; index < printArr.size(); index++) {
                printIdNow = printArr.get(index);
                // Here the fallback to the dish's printer happens at grouping time, so ids below 1
                // share the dish printer's group.
                if (printIdNow < 1) {
                    printIdNow = printerid;
                }
                int havePrinter = 0;
                int newPrinterIndex = 0;
                int newPrintId;
                for (Iterator<Integer> i = newPrintArr.iterator(); i.hasNext(); ) {
                    newPrintId = i.next();
                    if (newPrintId == printIdNow) {
                        havePrinter = 1;
                        break;
                    }
                    newPrinterIndex++;
                }
                if (havePrinter == 0) {
                    newPrintArr.add(printIdNow);
                    newPrintContent.add(newPrinterIndex, addtionsArr[index].trim() + ", ");
                    newPrinterIndex++;
                    Log.i("PHPDB", "add content:" + newPrinterIndex + ":" + addtionsArr[index].trim() + ", ");
                } else {
                    String oldAddistr = newPrintContent.get(newPrinterIndex);
                    String newAddistr = addtionsArr[index].trim() + ", ";
                    Log.i("PHPDB", "oldAddistr:" + oldAddistr);
                    if (oldAddistr != null) {
                        newAddistr = oldAddistr + newAddistr;
                    }
                    newPrintContent.set(newPrinterIndex, newAddistr);
                    Log.i("PHPDB", "newPrinterIndex:" + newPrinterIndex);
                    Log.i("PHPDB", "update content:" + newPrinterIndex + ":" + newAddistr);
                }
            }
            Log.i("PHPDB", "noPrint:" + noPrint);
            if (newPrintContent.size() > 0) {
                int sendIndex = 0;

                // One object is shared by all sends. addProperty replaces "title" and "addtions"
                // on each pass, so each send carries the current printer's values at the moment of
                // the call.
                JsonObject tmpobj = new JsonObject();
                tmpobj.addProperty("number", od.getNumber());
                tmpobj.addProperty("price", 0);
                tmpobj.addProperty("memo", memo);
                tmpobj.addProperty("chase", chasetip);
                jarr.add(tmpobj);
                Table tbl = theGlobalParam.getTableByTableid(tableid);
                String table_name = tbl.getM_tablename();
                int print_no_dish = theGlobalParam.getUiSet().getPrintnodish();

                for (Object o : newPrintContent) {
                    sendPrinterId = newPrintArr.get(sendIndex).intValue();
                    Log.i("PHPDB", "sendPrinterId:" + sendPrinterId);
                    printContent = o.toString();
                    printContent = printContent.substring(0, printContent.length() - 2);
                    Log.i("PHPDB", "printContent:" + printContent + ",addtions:" + addtions);

                    if (print_no_dish == 0) {
                        tmpobj.addProperty("title", "");
                        tmpobj.addProperty("addtions", printContent);
                    } else {
                        tmpobj.addProperty("title", d.getPrint_name());
                        tmpobj.addProperty("addtions", printContent);
                        Log.i("PHPDB", "dish name is " + d.getDish_name() + "; print name is " + d.getPrint_name());
                    }
                    Log.i("PHPDB", "dish name is " + d.getDish_name() + "; print name is " + d.getPrint_name());
                    theGlobalParam.sendPrintDeleteOrderMessage(sendPrinterId, "order", theGlobalParam.getMycompany().getName(), false, table_name, "", 0, jarr);
                    sendIndex++;
                }
            }
        }
    }

    /**
     * Socket handler. It queues message 3 for the open-table handler instead of printing directly.
     * Only a device with frontway 1 reacts.
     */
    public void cancelTable(JsonObject message) {
        Log.i("Main CancelTable", theGlobalParam.getFrontway() + "::" + message.toString());
        if (theGlobalParam.getFrontway() != 1) { // 不是前台就不响应cancel socket 命令。
            return;
        }
        Message msg = new Message();
        msg.what = 3;
        Bundle bnd = new Bundle();
        // orderid, remark and deviceid must be present, since Gson's get returns null for a
        // missing key. The table id is taken from "deviceid".
        bnd.putString("oid", message.get("orderid").getAsString());
        bnd.putString("remark", message.get("remark").getAsString());
        bnd.putInt("tableId", message.get("deviceid").getAsInt());
        // staff_name is optional and defaults to an empty string.
        if (message.has("staff_name")) {
            bnd.putString("staff_name", message.get("staff_name").getAsString());
        } else {
            bnd.putString("staff_name", "");
        }
        msg.setData(bnd);
        _opentableHandle.sendMessage(msg);
    }

    // socket 设备取消某一桌台全部订单，打印机部分，之后调用reloadData
    public void socketCancelTable(String oid, int tableId, String remark, String staff_name) {
        Log.i("PHPDB", "IM HERE 34");
        Log.i("PHPDB", "ORDER ID IS " + oid);
        Log.i("PHPDB", "tableId IS " + tableId);
        Log.i("PHPDB", "remark IS " + remark);
        Log.i("PHPDB", "staff_name IS " + staff_name);

        List<Printer> printerList = theGlobalParam.getLsPrinter();
        Printer MainPrinter = theGlobalParam.getMainPrinter();
        // getMainPrinter must return a printer here, since its id is read without a null check.
        int mainPrinterId = MainPrinter.getPrinter_id();

        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so January becomes 1.
        m++;
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int mi = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        // Month and day are zero-padded (3 and 7 give "03/07"), but the time fields are not, so
        // 9:05:07 prints as "9:5:7".
        String strm = m <= 9 ? ("0" + m) : (m + "");
        String strd = d <= 9 ? ("0" + d) : (d + "");

        String printMsg = getResources().getString(R.string.bill_table) + theGlobalParam.getTableNameByTableId(tableId) + "\n";
        if (staff_name != null && !staff_name.isEmpty()) {
            printMsg += getResources().getString(R.string.bill_staff) + staff_name + "\n";
        }
        if (!remark.isEmpty()) { // 如果有取消原因
            printMsg += getResources().getString(R.string.cancel_reason) + remark + "\n";
        }
        printMsg += getResources().getString(R.string.bill_time) + h + ":" + mi + ":" + s + "\n" + getResources().getString(R.string.bill_date) + strm + "/" + strd + "/" + y + "\n";
        Log.i("PHPDB", "printMsg:" + printMsg);

        for (int i = 0; i < printerList.size(); i++) {
            Printer tmpPrinter = printerList.get(i);
            Log.i("PHPDB", "printer id is " + tmpPrinter.getPrinter_id() + "; printer name is " + tmpPrinter.getPrinter_name());
            if (printerList.get(i).getPrinter_id() == mainPrinterId) {
                Log.i("PHPDB", "main printer is " + mainPrinterId);
            } else {
                Log.i("Pos MainActivity", "cancelOrder printer IP:" + tmpPrinter.getPrinter_ip());
                if(theGlobalParam.getUiSet().getPrint_cancelorder()==1) {
                    theGlobalParam.sendPrintMessage("", printerList.get(i).getPrinter_id(), "cancelBill", printMsg);
                }
            }
        }
        // Reload happens after all cancel slips have been queued.
        reloadData();// 重新加载数据
    }

    /**
     * Queues message 14 for the open-table handler, front device only. Unlike cancelTable, the
     * table id comes from "tableid".
     */
    public void finishTable(JsonObject message) {
        Log.i("Main finishTable", theGlobalParam.getFrontway() + "::" + message.toString());
        if (theGlobalParam.getFrontway() != 1) { // 不是前台就不响应该 socket 命令。
            return;
        }
        Message msg = new Message();
        msg.what = 14;
        Bundle bnd = new Bundle();
        bnd.putString("oid", message.get("orderid").getAsString());
        bnd.putString("remark", message.get("remark").getAsString());
        bnd.putInt("tableId", message.get("tableid").getAsInt());
        msg.setData(bnd);
        _opentableHandle.sendMessage(msg);
    }

    // socket 设备餐桌结单
    public void socketFinishTable(String oid, int tableId, String remark) {
        Log.i("PHPDB", "IM HERE 134");
        Log.i("PHPDB", "reloadData");
        reloadData();// 重新加载数据
    }

    /**
     * Queues message 4 on any device. Neither frontway nor the message content is checked.
     */
    public void waiterCall(JsonObject message) {
        Message logoutMsg = new Message();
        logoutMsg.what = 4;
        _opentableHandle.sendMessage(logoutMsg);
    }

    /**
     * Queues message 52 on any device and ignores the message content.
     */
    public void succSelfOrder(JsonObject message) {
        Message msg = new Message();
        msg.what = 52;
        _opentableHandle.sendMessage(msg);
    }

    /**
     * Queues message 5 on any device, and the message is only logged.
     */
    public void endCall(JsonObject message) {
        Log.i("Pos MainActivity", "endCall:" + message);
        Message logoutMsg = new Message();
        logoutMsg.what = 5;
        _opentableHandle.sendMessage(logoutMsg);
    }

    /**
     * Queues message 2 only on a device with frontway 1.
     */
    public void clientOrder(JsonObject message) {
        if (theGlobalParam.getFrontway() != 1) { // 不是前台就不响应该 socket 命令。
            return;
        }
        Log.i("Pos MainActivity", "======MainActivity clientOrder=========" + message.toString());

        Message logoutMsg = new Message();
        logoutMsg.what = 2;
        // _opentableHandle starts as null, so it must be assigned before any socket handler here
        // runs.
        _opentableHandle.sendMessage(logoutMsg);
    }

    /**
     * Returns the static mainactivity field as it stands, which is null until something assigns
     * it.
     */
    public static MainActivity getObj() {
        return mainactivity;
    }

}
