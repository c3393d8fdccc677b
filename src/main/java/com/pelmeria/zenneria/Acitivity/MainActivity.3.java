package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MyBroadcastRecive;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenneria.model.Crm;
import com.zenneria.model.Printer;
import com.zenneria.model.Table;
import java.util.List;

import net.branedor.OpenTableHandle;
import net.branedor.ZenneRiaEvent;
import net.branedor.ZenneRiaServer;

/**
 * Socket events are not handled in place. Each handler packs its fields into a Bundle and posts a
 * Message to _opentableHandle, keyed by "what": 0 open, 1 change or split, 7 and 10 addition
 * changes, 13 order change, 20 member info, 21 member add.
 */
public class MainActivity extends Activity implements View.OnClickListener, MyBroadcastRecive.OnBDDNetChangeListener  {
    private GlobalParam theGlobalParam;
    ZenneRiaServer _soServer = null;
    OpenTableHandle _opentableHandle = null;

    private List<Table> lsTableInfoByRoom;
    private boolean firstCreate = true;
    private boolean bDataEmpty;
    private int modelclock = 0;
    private AbsoluteLayout layout;
    private int mTableWidth;
    private int mTableHeight;
    Dialog notifyDialog;
    MemberAddDialog memaddDialog;
    MemberQueryDialog memberQueryDialog;
    InputPeopleNumDialog inputPeopleNumDialog;
    private int tableId;
    private String roomName = "";
    private int roomGridViewIndex = 0;

    // The socket server invokes the handlers below by their method names.
    private void bindListeners() {
        _soServer.addEventListener(ZenneRiaEvent.onOpenTable, "openTable", this);
        _soServer.addEventListener(ZenneRiaEvent.onChangeTable, "changeTable", this);
        _soServer.addEventListener(ZenneRiaEvent.onWaiterCall, "waiterCall", this);
        // Water requests share the waiterCall handler, so both events are handled alike.
        _soServer.addEventListener(ZenneRiaEvent.onWaiterWater, "waiterCall", this);
        _soServer.addEventListener(ZenneRiaEvent.onCallEnd, "endCall", this);
        _soServer.addEventListener(ZenneRiaEvent.onCancelTable, "cancelTable", this);
        _soServer.addEventListener(ZenneRiaEvent.onClientOrder, "clientOrder", this);
        _soServer.addEventListener(ZenneRiaEvent.onLoginError, "loginError", this);
        _soServer.addEventListener(ZenneRiaEvent.onSuccSelfOrder, "succSelfOrder", this);
        _soServer.addEventListener(ZenneRiaEvent.onChangeAddition, "clientOrderChangeAddition", this);
        _soServer.addEventListener(ZenneRiaEvent.onChangeAdditionMobile, "clientOrderChangeAdditionMobile", this);
        _soServer.addEventListener(ZenneRiaEvent.onChangeOrder, "clientOrderChange", this);
        _soServer.addEventListener(ZenneRiaEvent.onFinishTable, "finishTable", this);
        // Combining tables is routed to changeTable, so it is handled the same way as a table
        // change.
        _soServer.addEventListener(ZenneRiaEvent.onCombineTables, "changeTable", this);
        _soServer.addEventListener(ZenneRiaEvent.onSplitTables, "splitTable", this);
        _soServer.addEventListener(ZenneRiaEvent.onDisplayGetMemberInfo, "displayGetMemberInfo", this);
        _soServer.addEventListener(ZenneRiaEvent.onDisplayMemberAdd, "displayMemberAdd", this);
    }

    public void displayMemberAdd(JsonObject message) {
        Log.i("Pos MainActivity", "displayMemberAdd:" + message.toString());
        Message msg = new Message();
        // The payload is passed on as a JSON string and parsed back in displayShowMemberadd.
        msg.what = 21;
        Bundle bnd = new Bundle();
        bnd.putString("message", message.toString());
        msg.setData(bnd);
        this._opentableHandle.sendMessage(msg);
    }

    public void displayShowMemberadd(String message) {
        // A null or empty message is ignored, so no dialog opens.
        if (null == message || message.isEmpty()) {
            return;
        }
        Log.i("Pos MainActivity", "displayShowMemberadd:" + message);
        JsonObject dataMessage = new JsonObject();
        Gson gson = new Gson();
        if (message != null) {
            // Any earlier member-add dialog is closed first, so only one stays open.
            if (memaddDialog != null) {
                memaddDialog.dismiss();
            }
            Log.i("PHPDB", "新建窗口");
            memaddDialog = new MemberAddDialog(MainActivity.this, R.style.MyDialog);
            memaddDialog.show();

            JsonElement element = gson.fromJson(message, JsonElement.class);
            JsonObject data = element.getAsJsonObject();
            String dp_phone = data.get("phone").getAsString();
            String dp_email = data.get("email").getAsString();
            String dp_name = data.get("name").getAsString();
            String dp_title = data.get("title").getAsString();
            String dp_address = data.get("address").getAsString();

            Log.i("PHPDB", "emailStr:" + dp_email + ";phone:" + dp_phone + ";name:" + dp_name + ";title:" + dp_title + ";address:" + dp_address);

            EditText etPhone = (EditText) memaddDialog.findViewById(R.id.et_phone);
            EditText etEmail = (EditText) memaddDialog.findViewById(R.id.et_email);
            EditText etName = (EditText) memaddDialog.findViewById(R.id.et_name);
            EditText etAddress = (EditText) memaddDialog.findViewById(R.id.et_address);
            RadioGroup rgTitle = (RadioGroup) memaddDialog.findViewById(R.id.radioGroup);
            etPhone.setText(dp_phone);
            etEmail.setText(dp_email);
            etName.setText(dp_name);
            etAddress.setText(dp_address);
            // Only the exact title "Mr." selects male; every other value, including an empty one,
            // selects female.
            if (dp_title.equals("Mr.")) {
                rgTitle.check(R.id.rbtnMale);
            } else {
                rgTitle.check(R.id.rbtnFemale);
            }

            String msg = "";
            // An empty name leaves msg empty, and the notice then keeps its layout's default
            // title.
            if (dp_name != null && !dp_name.isEmpty()) {
                msg = dp_name + getString(R.string.memberinput_success);
            }
            showNotifyDialog(msg);
        }
    }

    /**
     * msg must not be null, since isEmpty is called on it. Any earlier notice dialog is closed
     * before the new one opens.
     */
    public void showNotifyDialog(String msg) {
        Log.i("Pos MainActivity", "顯示已經成功輸入資料的提示窗口");
        if (notifyDialog != null) {
            notifyDialog.dismiss();
        }
        notifyDialog = new Dialog(MainActivity.this, R.style.MyDialog);
        notifyDialog.setContentView(R.layout.dialog_meminput_success);
        TextView d_title = (TextView) notifyDialog.findViewById(R.id.title);
        if (!msg.isEmpty()) {
            d_title.setText(msg);
        }
        ImageButton btnOK = (ImageButton) notifyDialog.findViewById(R.id.d_makesure);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Pos MainActivity", "onClick:showNotifyDialog->btnOK");
                Log.i("Pos MainActivity", "確定客人輸入資料，關閉窗口。");
                notifyDialog.dismiss();
            }
        });
        notifyDialog.show();
    }

    public void displayGetMemberInfo(JsonObject message) {
        Log.i("Pos MainActivity", "DisplayGetMemberInfo:" + message.toString());
        Message msg = new Message();
        msg.what = 20;
        Bundle bnd = new Bundle();
        bnd.putString("message", message.toString());
        msg.setData(bnd);
        this._opentableHandle.sendMessage(msg);
    }

    public void displayShowMemberinfo(String message) {
        if (null == message || message.isEmpty()) {
            return;
        }
        Log.i("Pos MainActivity", "displayShowMemberinfo:" + message);
        JsonObject dataMessage = new JsonObject();
        Gson gson = new Gson();
        if (message != null) {
            JsonElement element = gson.fromJson(message, JsonElement.class);
            JsonObject data = element.getAsJsonObject();

            Crm crmData = new Crm();
            // Every field here is required, and crm_id and user_id must be numeric, or the
            // conversion throws before any dialog opens.
            crmData.setId(data.get("crm_id").getAsInt());
            crmData.setUser_id(data.get("user_id").getAsInt());
            crmData.setMembership_id(data.get("membership_id").getAsString());
            crmData.setPhone_number(data.get("phone_number").getAsString());
            crmData.setEmail(data.get("email").getAsString());
            crmData.setName(data.get("name").getAsString());
            crmData.setTitle(data.get("title").getAsString());
            crmData.setAddress_name(data.get("address").getAsString());
            crmData.setPoint(data.get("point").getAsString());
            Log.i("PHPDB", "email:" + crmData.getEmail());

            // The query dialog is closed so that the detail dialog replaces it.
            if (memberQueryDialog != null) {
                memberQueryDialog.dismiss();
            }
            MemberDetailDialog detailDialog = new MemberDetailDialog(MainActivity.this, R.style.MyDialog, crmData);
            detailDialog.show();
            String msg = "";
            String customeName = data.get("name").getAsString();
            if (customeName != null && !customeName.isEmpty()) {
                msg = customeName + getString(R.string.memberinput_success);
            }
            showNotifyDialog(msg);
        }
    }

    public void openTable(JsonObject message) {
        Log.i("Pos MainActivity", "theGlobalParam.getFrontway():=" + theGlobalParam.getFrontway());
        // Table events are handled only when frontway is 1; any other value drops them without
        // notice.
        if (theGlobalParam.getFrontway() != 1) {
            return;
        }
        String devicename = message.get("deviceids").getAsString();
        String deviceroom = message.get("deviceroom").getAsString();
        // For example, room "A" and deviceids "3,4" give "A-3,4", which socketOpenTable later
        // splits on "-".
        String devicecode = deviceroom + "-" + devicename;
        String activecode = message.get("code").getAsString();
        String did = message.get("deviceid").getAsString();
        Log.i("Pos MainActivity", "=======openTable============" + devicecode);
        Message msg = new Message();
        msg.what = 0;
        Bundle bnd = new Bundle();
        bnd.putString("data", devicecode);
        bnd.putString("code", activecode);
        bnd.putString("deviceid", did);
        bnd.putInt("number", message.get("number").getAsInt());
        msg.setData(bnd);
        this._opentableHandle.sendMessage(msg);
    }

    public void openTable2(String devicecode,  int number,String activecode, String table_id) {
        Log.i("Pos MainActivity", "openTable2,theGlobalParam.getFrontway():=" + theGlobalParam.getFrontway());
        // Same gate and the same what 0 message as openTable, built from values the caller already
        // has rather than from a socket payload.
        if (theGlobalParam.getFrontway() != 1) {
            return;
        }
        Message msg = new Message();
        msg.what = 0;
        Bundle bnd = new Bundle();
        bnd.putString("data", devicecode);
        bnd.putString("code", activecode);
        bnd.putString("deviceid", "" + table_id);
        bnd.putInt("number", number);
        msg.setData(bnd);
        this._opentableHandle.sendMessage(msg);
    }

    public void socketOpenTable(String devicecode, int number, String activecode,String id) {
        Log.i("Pos MainActivity", "socketOpenTable devicecode:" + devicecode);

        // With no tables loaded for the room, nothing is printed or refreshed.
        if (lsTableInfoByRoom == null || lsTableInfoByRoom.size() == 0) {
            Log.i("Pos MainActivity", "socketOpenTable:" + null);
            return;
        }

        // devicecode is "room-ids", as built in openTable. Index 0 is the room and index 1 the
        // comma-separated device ids, so a room name must not contain "-".
        String[] arrString = devicecode.split("-");
        String roomname = arrString[0];
        // The id arrives as a string and must be numeric, or parseInt throws.
        int tmptableid = Integer.parseInt(id);
        if (inputPeopleNumDialog != null && inputPeopleNumDialog.isShowing()) {
            String curdeviceids = inputPeopleNumDialog.GetDeviceIds();
            Log.i("Pos MainActivity", "socketOpenTable::" + arrString[1] + "," + curdeviceids);
            String[] idsArr = curdeviceids.split(",");
            boolean canhide = false;
            for (String tmp : idsArr) {
                if (!tmp.isEmpty()) {
                    // A trailing comma on both sides stops an id matching the start of a longer
                    // one: "1," is not found in "12,". Ids from the dialog that were not opened
                    // are handed to appendAllowTable; any id that matches lets the dialog close.
                    if ((arrString[1] + ",").contains(tmp + ",")) {
                        canhide = true;
                    } else {
                        theGlobalParam.appendAllowTable(Integer.parseInt(tmp));
                    }
                }
            }
            // The ids are cleared before the dialog is dismissed.
            if (canhide) {
                inputPeopleNumDialog.EmptyIds();
                inputPeopleNumDialog.dismiss();
            }
        }

        int roomidx = theGlobalParam.getRoomGridViewIndexByRoomname(roomname);

        Printer mPrint = theGlobalParam.getMainPrinter();

        if(mPrint!=null){
            // a four-character activation code is printed on the main printer
            if(activecode != null && activecode.length()==4){
                String noPrint3InchNote = getResources().getString(R.string.printArea3inch);

                String portnames = mPrint.getPrinter_ip();
                String portSettings = getPortSettingsOption(portnames);
                String type = mPrint.getPrinter_type();
                if (type.equals("Raster")) {
                    type = "Raster";
                }
                if (type.equals("Line")) {

                }
                String tableName = theGlobalParam.getTableNameByTableId(tmptableid);
                Log.i("=======print========","can print:"+roomname+","+tableName);
                int retry = 0;
                // Up to three attempts to get the server from GlobalParam. The loop stops as soon
                // as _soServer is non-null, so an existing server is never replaced.
                while (retry < 3) {
                    Log.i("PHPDB", "code:015,try times:" + retry);
                    if (_soServer != null)
                    {
                        break;
                    }
                    retry++;
                    Log.i("PHPDB", "重新啟動socket server:015");
                    _soServer = theGlobalParam.getServer();
                }
                if (_soServer != null) {
                    Log.i("Pos MainActivity","ready to send msg to printer");
                    // For example, room "A", table "T5" and code "1234" give "A|T5|1234".
                    String printMsg = roomname + "|" + tableName + "|" + activecode;
                    theGlobalParam.sendPrintMessage("",theGlobalParam.getMainPrintid(), "code",printMsg);
                }
            }
        }
        Log.i("Pos MainActivity", "socketOpenTable:: " + roomGridViewIndex + "," + roomidx);
        // The displayed tables are refreshed only when the opened table's room is the one on
        // screen. The refresh reads the field roomName, not the parsed roomname.
        if (roomGridViewIndex == roomidx) {
            lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomName);
            Log.i("Pos MainActivity", "modelclock:" + modelclock);
            // With modelclock 0 the tables are rebuilt by loadTableByRoom; any other value redraws
            // them through renovateInterfaceModel at the stored table size.
            if (0 == modelclock) {
                loadTableByRoom();
            } else {
                renovateInterfaceModel(lsTableInfoByRoom, mTableWidth, mTableHeight);
            }
        }
        renovateChoosedTableListview();

        Log.i("Pos MainActivity", "loadTableByRoom reload.");
        // This reload runs whichever room the event concerned.
        loadTableByRoom();
    }

    public void loginError(JsonObject message) {
        Log.i("Pos MainActivity", "loginError");
    }

    public void changeTable(JsonObject message) {
        if (theGlobalParam.getFrontway() != 1) {
            return;
        }
        Log.i("Pos MainActivity", "=======changeTable============" + message.get("deviceid") + "::" + message.get("olddeviceid"));
        Message msg = new Message();
        msg.what = 1;
        // Change and split send an empty what 1 message, so the receiver has no details and has to
        // reload everything.
        this._opentableHandle.sendMessage(msg);
    }

    public void splitTable(JsonObject message) {
        if (theGlobalParam.getFrontway() != 1) {
            return;
        }
        Message msg = new Message();
        msg.what = 1;
        this._opentableHandle.sendMessage(msg);
    }

    public void socketChangeTable() {
        Log.i("Pos MainActivity", "socketChangeTable");
        reloadData();
    }
    public void socketChangeTable2() {
        Log.i("PHPDB", "重新更新數據。");
        // This only sets flags and reloads nothing itself; the reload happens wherever firstCreate
        // and bDataEmpty are read.
        firstCreate = false;
        bDataEmpty = true;
    }
    public void clientOrderChange(JsonObject message) {
        Log.i("PHPDB", "IM HERE 5");
        if (null == this._opentableHandle) return;
        Log.i("PHPDB", "IM HERE 6");
        // tmptableid is only logged here; the message carries the room and table names instead.
        int tmptableid = message.get("tableId").getAsInt();
        Log.i("PHPDB", "tmptableid:" + tmptableid + ";tableId:" + tableId);
        Log.i("PHPDB", "IM HERE 7");
        Message msg = new Message();
        msg.what = 13;
        Bundle bnd = new Bundle();
        bnd.putInt("status", message.get("status").getAsInt());
        bnd.putInt("number", message.get("number").getAsInt());
        bnd.putInt("oldnumber", message.get("oldnumber").getAsInt());
        bnd.putInt("printid", message.get("printid").getAsInt());
        bnd.putString("dishname", message.get("dishname").getAsString());
        bnd.putString("room", message.get("room").getAsString());
        bnd.putString("table", message.get("table").getAsString());
        msg.setData(bnd);
        this._opentableHandle.sendMessage(msg);
    }
    public void socketShowOrderDetailForChange(int status, int number, int oldnumber, int printid, String dishname, String room, String table) {
        Log.i("PHPDB", "IM HERE 10");
        // For example, "Soup From 2 to 3"; with number 0 it gives "Soup deleted ".
        String printstr = number == 0 ? dishname + " deleted " : dishname + " From " + oldnumber + " to " + number;
        Log.i("PHPDB", "printstr:" + printstr);
        // Only a deletion, with number 0 and status -1, prints a ticket. Quantity changes are
        // logged and nothing more.
        if (number == 0 && status == -1) {
            //打印删菜的单子。
            Log.i("PHPDB", "print delete order 1.");
            JsonArray jarr = new JsonArray();
            JsonObject tmpobj = new JsonObject();
            // The ticket shows the quantity before deletion, with price 0.
            tmpobj.addProperty("number", oldnumber);
            tmpobj.addProperty("title", dishname);
            tmpobj.addProperty("price", 0);

            String addtions = "";
            tmpobj.addProperty("addtions", addtions);
            tmpobj.addProperty("memo", "");
            String chasetip = "(" + getResources().getString(R.string.delete_order) + ")";
            tmpobj.addProperty("chase", chasetip);

            jarr.add(tmpobj);

            theGlobalParam.sendPrintDeleteOrderMessage(printid, "order", theGlobalParam.getMycompany().getName(), false, table, "", 0, jarr);
        }
    }

    public void clientOrderChangeAddition(JsonObject message) {
        Log.i("PHPDB", "IM HERE 151");
        if (null == this._opentableHandle) return;
        Log.i("PHPDB", "IM HERE 161");
        Message msg = new Message();
        msg.what = 7;

        // do_not_print is optional and defaults to 0. Every other field is read unchecked, and a
        // missing one makes get return null and the call throw.
        int do_not_print =0;
        if(message.has("do_not_print")){
            do_not_print =  message.get("do_not_print").getAsInt();
        }
        Log.i("Pos MainActivity","do_not_print:"+do_not_print);
        Bundle bnd = new Bundle();
        bnd.putString("subinfoids", message.get("subinfoids").getAsString());
        bnd.putString("subinfo", message.get("subinfo").getAsString());
        bnd.putString("memo", message.get("memo").getAsString());
        bnd.putString("orderid", message.get("orderid").getAsString());
        bnd.putInt("dishid", message.get("dishid").getAsInt());
        bnd.putInt("seq", message.get("seq").getAsInt());
        bnd.putInt("tableid", message.get("tableid").getAsInt());
        // The payload key "additionpprint" is read as sent and stored as "print_name".
        bnd.putString("print_name", message.get("additionpprint").getAsString());
        bnd.putString("oldadditions", message.get("oldadditions").getAsString());
        bnd.putString("chasetip", message.get("chasetip").getAsString());
        bnd.putInt("do_not_print", do_not_print);

        msg.setData(bnd);

        this._opentableHandle.sendMessage(msg);
    }


    public void clientOrderChangeAdditionMobile(JsonObject message) {
        if (null == this._opentableHandle) return;

        Message msg = new Message();
        msg.what = 10;

        Bundle bnd = new Bundle();
        // The mobile payload names its fields "addtionsIds" and "addtions" but stores them under
        // the same Bundle keys as the what 7 message. It carries no oldadditions or do_not_print.
        bnd.putString("subinfoids", message.get("addtionsIds").getAsString());
        bnd.putString("subinfo", message.get("addtions").getAsString());
        bnd.putString("memo", message.get("memo").getAsString());
        bnd.putString("orderid", message.get("orderid").getAsString());
        bnd.putInt("dishid", message.get("dishid").getAsInt());
        bnd.putInt("seq", message.get("seq").getAsInt());
        bnd.putInt("tableid", message.get("tableid").getAsInt());
        bnd.putString("print_name", message.get("additionpprint").getAsString());
        bnd.putString("chasetip", message.get("chasetip").getAsString());

        msg.setData(bnd);

        this._opentableHandle.sendMessage(msg);
    }

}
