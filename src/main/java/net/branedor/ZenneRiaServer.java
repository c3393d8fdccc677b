/*
 * Runs a TCP server extension that tracks every logged-in terminal by its device code and routes
 * remote calls among waiter handsets, menu ordering devices, kitchen displays, print helpers,
 * order devices, window displays and customer displays. Handler methods take the sending TCPClient
 * and its Gson JsonObject, write orders, tables and payments through DBManager, read them through
 * DBView, mirror registries and flags into GlobalParam, then reply to one device or fan out to a
 * registry. Routing depends on the unique id that isDeviceUnique sets at login. SetDBAndGlobal
 * must run before any database-backed handler. Events go to listeners registered per event through
 * reflective dispatchEvent.
 */
package net.branedor;

import android.os.AsyncTask;
import android.util.Log;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenneria.model.displayDevice;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.branedor.protocols.json.RemoteCall;
import net.branedor.serverclients.TCPClient;
import net.branedor.serverextensions.TCPExtension;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Table;
import com.zenneria.model.Uiset;
import java.util.Iterator;
import com.pelmeria.zenneria.util.UtilHelper;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderGroup;
import com.zenneria.model.Room;
import com.zenneria.model.Dish;
import com.zenneria.model.Menuversion;
import com.zenneria.model.OrderSplit;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.res.Resources;
import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.priceUtil;
import com.zenneria.model.Company;
import com.pelmeria.zenneria.util.openTableResult;
import com.pelmeria.util.UploadUtil;
import com.zenneria.model.FixCost;
import com.zenneria.model.Serialnumber;
import java.lang.reflect.Method;

/**
 * Each registry below is a synchronized map keyed by device code. Keys come from the "deviceid"
 * field sent at login. Several senders look devices up here by a table id turned into a string, so
 * those lookups only find a device whose code is that number.
 */
public class ZenneRiaServer extends TCPExtension {
    private static final String TAG = "ZenneRiaServer";
    /**
     * Holds every logged-in device, whatever its type. isDeviceUnique replaces an entry when the
     * same code logs in again, and onDisconnect removes it. Per-type maps below hold the same
     * clients again for typed broadcasts.
     */
    private Map<String, Device> deviceList = Collections.synchronizedMap(new HashMap<String, Device>());
    /**
     * Devices of type 2. Most state changes fan out to this map through sendToWaiterList.
     */
    private Map<String, Waiter> waiterList = Collections.synchronizedMap(new HashMap<String, Waiter>());
    /**
     * Devices of type 4. They receive openTable, PrintOrder, cancel, finish, combine and change
     * notices.
     */
    private Map<String, Kds> kdsList = Collections.synchronizedMap(new HashMap<String, Kds>());
    /**
     * Devices of type 6. They receive updateOrderInfo refreshes, cancel and finish notices, and
     * the print-helper online flag.
     */
    private Map<String, OrderElem> odeList = Collections.synchronizedMap(new HashMap<String, OrderElem>());
    /**
     * Print helpers, type 5. Every print command not handled by a mode-1 printer is broadcast to
     * all entries here. An empty map after a disconnect marks printing offline.
     */
    private Map<String, Printer> prnList = Collections.synchronizedMap(new HashMap<String, Printer>());
    /**
     * Window show devices, type 12. sendToWindowShow picks the single entry whose pay IP matches
     * the request's client address.
     */
    private Map<String, WindowShow> wshowList = Collections.synchronizedMap(new HashMap<String, WindowShow>());
    /**
     * Menu ordering devices, type 3. Their logins are also recorded in settings by login().
     */
    private Map<String, MenuOrder> menuList = Collections.synchronizedMap(new HashMap<String, MenuOrder>());
    /**
     * Customer displays, type 15. Because the key is the login "deviceid", which onDisplayLogin
     * also treats as the display id, lookups by display id land here.
     */
    private Map<String, Display> displayList = Collections.synchronizedMap(new HashMap<String, Display>());
    /**
     * Set only by the setConfig(JsonObject) overload; the file-name overloads leave it unchanged.
     */
    protected JsonObject config;
    protected Gson gson = new Gson();
    /**
     * Maps each event to its listeners, keyed by callback method name with the target object as
     * value. dispatchEvent invokes each pair reflectively. Unlike the registries this is a plain
     * EnumMap.
     */
    private Map<ZenneRiaEvent, Map<String, Object>> listeners = new EnumMap<ZenneRiaEvent, Map<String, Object>>(ZenneRiaEvent.class);
    private DBView dbView;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private DataDealHelper theDataDealHelper;
    private DataUtil mDataUtil;
    /**
     * Set together with splitTableOrderId by SendOpenTableMessage and read right after by
     * splitTable. splitTable is synchronized, so two split requests cannot interleave between the
     * write and the read.
     */
    private int splitTableid;
    /**
     * Null after a failed open. splitTable checks this value to abort before moving any dishes.
     */
    private String splitTableOrderId;

    /**
     * The port goes unchanged to the TCPExtension superclass.
     */
    public ZenneRiaServer(int port) {
        super(port);
    }

    /**
     * Stores the shared database and global-state objects and builds the helper that opens and
     * closes tables. du goes only to that helper; mDataUtil is filled later by the methods that
     * post to the web service.
     */
    public void SetDBAndGlobal(DBView dv,DBManager dm,GlobalParam gp,DataUtil du){
        this.dbView = dv;
        this.dbManager = dm;
        this.theGlobalParam = gp;
        theDataDealHelper = new DataDealHelper(dv, dm, gp, du);
    }

    /**
     * True exactly when a device with this code has logged in and not yet disconnected, since
     * entries leave deviceList only in onDisconnect or on replacement at re-login.
     */
    public boolean IsDeviceOnline(String sDeviceCode)
    {
        if(deviceList.containsKey(sDeviceCode))
        {
            return true;
        }else {
                return false;
            }
    }

    public void onExtensionReady() {

    }

    /**
     * Only logs. A connection is not routable until its login message passes through
     * isDeviceUnique, which sets the unique id and registers it.
     */
    @Override
    public void onConnect(TCPClient client) {
        Log.i(TAG, "=========onConnect==========client in:" + client.getUniqueId());
    }

    /**
     * Only the client's unique id is cleared. No registry entry is removed here; that happens in
     * onDisconnect.
     */
    public void logout(TCPClient client, JsonObject json) {
        client.clearUniqueId();
    }

    /**
     * Removes a departing device from its type-specific map and the matching GlobalParam mirror,
     * then from deviceList. The unique id is read first and cleared afterwards.
     */
    @Override
    public void onDisconnect(TCPClient client) {
        // This lookup must come before clearUniqueId below, because getDeviceByTCPClient keys on
        // the client's unique id.
        Device device = getDeviceByTCPClient(client);
        try {
            client.clearUniqueId();
            if (device != null) {
                // For waiters the GlobalParam dictionary entry is dropped too. readyOpenTable
                // fills that entry with the table ids the waiter reserved.
                if (device.getDeviceType() == 2) {
                    theGlobalParam.RemoveDict(device.getDeviceCode());
                    Waiter waiter = waiterList.remove(device.getDeviceCode());
                    theGlobalParam.removeWaiterList(device.getDeviceCode());
                } else if (device.getDeviceType() == 3) {
                    MenuOrder order = menuList.remove(device.getDeviceCode());
                    theGlobalParam.removeMenuOrderList(device.getDeviceCode());
                } else if (device.getDeviceType() == 4) {
                    Kds kds = kdsList.remove(device.getDeviceCode());
                    theGlobalParam.removeKdsList(device.getDeviceCode());
                } else if (device.getDeviceType() == 5) {
                    //有可能是列印組件斷線了
                    Printer printer = prnList.remove(device.getDeviceCode());
                    // Printing is reported offline only when the last helper leaves. With two
                    // helpers connected, losing one leaves size 1, and no notice is sent.
                    if(prnList.size() == 0){
                        theGlobalParam.setbPrnOnline(false);
                        sendPrintHelperOnline(0);
                    }
                } else if (device.getDeviceType() == 6) {
                    // Order devices and window shows are removed only from the local maps here; no
                    // GlobalParam mirror is touched for them.
                    OrderElem elem = odeList.remove(device.getDeviceCode());
                } else if (device.getDeviceType() == 12) {
                    WindowShow show = wshowList.remove(device.getDeviceCode());
                } else if (device.getDeviceType() == 15) {
                    Display display = displayList.remove(device.getDeviceCode());
                    theGlobalParam.removeDisplayList(device.getDeviceCode());
                }
                // Runs for every device type, including types with no specific map.
                Device device1 = deviceList.remove(device.getDeviceCode());
                Log.i("PHPDB", "remove deviceList in server");

                theGlobalParam.removeDeviceList(device.getDeviceCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes member data that a display captured. Display type 2 is forwarded to the waiter device
     * bound to that display. Any other type raises the onDisplayMemberAdd event for local
     * handling.
     */
    public void onDisplayMemberAdd(TCPClient client, JsonObject json) {
        Log.i(TAG, "onDisplayMemberAdd2");
        //crm -> free display
        //crm -> waiter
        int displaytype = json.get("displaytype").getAsInt();
        String displayid = json.get("displayid").getAsString();
        if (displaytype == 2) {
            //crm -> waiter
            displayDevice dp = dbView.queryDeviceByDisplayId(displayid, displaytype);
            String deviceId = dp == null ? null : dp.getDevicecode();
            if (deviceId != null) {
                Device device = deviceList.get(deviceId);
                Log.i("PHPDB", "waiter:" + device);
                if (device != null) {

                    // These six fields are read only once the waiter is known online. Any one
                    // missing throws at that point.
                    String displayip = json.get("displayip").getAsString();
                    String phone = json.get("phone").getAsString();
                    String email = json.get("email").getAsString();
                    String name = json.get("name").getAsString();
                    String title = json.get("title").getAsString();
                    String address = json.get("address").getAsString();

                    RemoteCall call = new RemoteCall("onDisplayMemberAdd");
                    call.put("displayid", displayid);
                    call.put("displayip", displayip);
                    call.put("phone", phone);
                    call.put("email", email);
                    call.put("name", name);
                    call.put("title", title);
                    call.put("address", address);
                    call.put("displaytype", displaytype);
                    device.getTcpClient().send(call);

                    Log.i(TAG, "onDisplayMemberAdd -> waiter.");
                }
            }
        } else {
            //crm -> free display
            dispatchEvent(ZenneRiaEvent.onDisplayMemberAdd, json);
        }
    }

    /**
     * Shows a payment-change dialog on the display bound to a device. An empty deviceId1 means
     * this terminal's own android id. Lookup and send run on a new thread, so the caller never
     * waits on the database.
     */
    public void sendChangeToDisplay(final BigDecimal gathering,final BigDecimal oddChange,final int isClosed,final int displayType, String deviceId1) {
        Log.i(TAG, "sendChangeToDisplay");
        final String deviceId;
        // deviceId1 must be non-null; an empty string, not null, selects the local terminal.
        if(deviceId1.isEmpty()){
            deviceId = theGlobalParam.getTheAndroidId();
        }
        else {
            deviceId = deviceId1;
        }
        Log.i("PHPDB", "在新進程執行程序。");

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    displayDevice displayDeviceInfo = dbView.queryDisplayByDeviceId(deviceId, displayType);
                    Log.i("PHPDB", "displayDevice:" + displayDeviceInfo);
                    // A device with no bound display of this type ends the thread silently.
                    if (displayDeviceInfo == null) return;

                    String displayid = displayDeviceInfo.getDisplayid();
                    Log.i("PHPDB", "displayid:" + displayid);

                    Display dp = displayList.get(displayid);
                    if (dp != null) {
                        Log.i("PHPDB", "send socket:sendChangeToDisplay");
                        RemoteCall call = new RemoteCall("onDisplayChangeDialog");
                        call.put("displayType", displayType);
                        // Amounts travel as strings through concatenation. For example, gathering
                        // 100 and change 12.50 give "100" and "12.50"; isClosed 1 gives "1".
                        call.put("gathering", ""+gathering);
                        call.put("change", ""+oddChange);
                        call.put("isClosed", ""+isClosed);
                        dp.getTcpClient().send(call);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Remote entry point for the change dialog. The display type is fixed at 2, the waiter-bound
     * display, and deviceId comes from the sender; empty means this terminal.
     */
    public void OnChangeToDisplay(TCPClient client, JsonObject json) {
        Log.i(TAG, "OnChangeToDisplay");
        BigDecimal gathering = json.get("gathering").getAsBigDecimal();
        BigDecimal oddChange = json.get("change").getAsBigDecimal();
        int isClosed = json.get("isClosed").getAsInt();
        String deviceId = json.get("deviceId").getAsString();

        //crm的處理
        sendChangeToDisplay(gathering, oddChange, isClosed, 2, deviceId);
    }

    /**
     * Relays the member-entry dialog request to the display bound to deviceId for the given type.
     * It runs on the calling thread, unlike sendChangeToDisplay.
     */
    public void onSendDisplayMemberDialog(TCPClient client, JsonObject json){
        Log.i("PHPDB", "display顯示輸入資料的dialog。");

        //crm的處理
        final int displayType = json.get("displayType").getAsInt();
        final int actionType = json.get("actionType").getAsInt();
        String deviceId = json.get("deviceId").getAsString();

        displayDevice displayDeviceInfo = dbView.queryDisplayByDeviceId(deviceId, displayType);
        Log.i("PHPDB", "displayDevice:" + displayDeviceInfo);
        if (displayDeviceInfo == null) return;

        String displayid = displayDeviceInfo.getDisplayid();
        Log.i("PHPDB", "displayid:" + displayid);

        Display dp = displayList.get(displayid);
        if (dp != null) {
            Log.i("PHPDB", "send socket:onDisplayMemberDialog");
            RemoteCall call = new RemoteCall("onDisplayMemberDialog");
            call.put("displayType", displayType);
            call.put("actionType", actionType);
            dp.getTcpClient().send(call);
        }

    }

    /**
     * Forwards a member-query outcome to a display by id. displayType is read but only success is
     * sent on.
     */
    public void onSendDisplayMemberQueryResult(TCPClient client, JsonObject json){
        final int displayType = json.get("displayType").getAsInt();
        final int success = json.get("success").getAsInt();
        final String displayId = json.get("displayId").getAsString();
        Log.i("PHPDB", "onSendDisplayMemberQueryResult:" + success);
        Log.i("PHPDB", "displayid:" + displayId);

        Display dp = displayList.get(displayId);
        if (dp != null) {
            Log.i("PHPDB", "send to display.");
            RemoteCall call = new RemoteCall("onDisplayMemberQueryResult");
            call.put("success", success);
            dp.getTcpClient().send(call);
        }
    }

    /**
     * Sends member fields to the display bound to deviceId, with cancel "0" marking input. An
     * empty deviceId falls back to this terminal's android id.
     */
    public void sendDisplayMemberAdd(String phone,String email,String title,String name,String address,String deviceId, int displaytype){
        Log.i("PHPDB", "sendDisplayMemberAdd");
        if(deviceId.isEmpty()){
            deviceId = theGlobalParam.getTheAndroidId();
        }
        displayDevice displayDeviceInfo = dbView.queryDisplayByDeviceId(deviceId, displaytype);
        Log.i("PHPDB", "displayDevice:" + displayDeviceInfo);
        if (displayDeviceInfo == null) return;

        String displayid = displayDeviceInfo.getDisplayid();
        Log.i("PHPDB", "displayid:" + displayid);

        Display dp = displayList.get(displayid);
        if (dp != null) {
            Log.i("PHPDB", "send socket:sendDisplayMemberAdd");
            RemoteCall call = new RemoteCall("onDisplayMemberAdd");
            call.put("phone", phone);
            call.put("email", email);
            call.put("title", title);
            call.put("name", name);
            call.put("address", address);
            call.put("displayid",displayid);
            call.put("displaytype",displaytype);
            call.put("cancel","0"); //0: input, 1: cancel
            dp.getTcpClient().send(call);
        }
    }

    /**
     * The "cancel" field is read and discarded. A missing field throws, but its value never
     * changes what is sent.
     */
    public void onSendDisplayMemberAdd(TCPClient client, JsonObject json){
        Log.i("PHPDB", "onSendDisplayMemberAdd");
        String phone,email,title,name,address;
        String deviceId;
        int displaytype;
        phone = json.get("phone").getAsString();
        email = json.get("email").getAsString();
        title = json.get("title").getAsString();
        name = json.get("name").getAsString();
        address = json.get("address").getAsString();
        deviceId = json.get("deviceId").getAsString();

        json.get("cancel").getAsString();
        //crm -> waiter
        displaytype = 2; //waiter
        sendDisplayMemberAdd(phone,email,title,name,address,deviceId,displaytype);
    }
    /**
     * Clears the local display's member form: every field is blank and cancel is "1". Unlike
     * sendDisplayMemberAdd, no displaytype is put.
     */
    public void sendDisplayMemberAddCancel(){
        Log.i("PHPDB", "sendDisplayMemberAddCancel");
        String deviceId = theGlobalParam.getTheAndroidId();

        int displayType = 1;
        displayDevice displayDeviceInfo = dbView.queryDisplayByDeviceId(deviceId, displayType); //local display
        Log.i("PHPDB", "displayDevice:" + displayDeviceInfo);
        if (displayDeviceInfo == null) return;

        String displayid = displayDeviceInfo.getDisplayid();
        Log.i("PHPDB", "displayid:" + displayid);

        Display dp = displayList.get(displayid);
        if (dp != null) {
            Log.i("PHPDB", "send socket:sendDisplayMemberAdd");
            RemoteCall call = new RemoteCall("onDisplayMemberAdd");
            call.put("phone", "");
            call.put("email", "");
            call.put("title", "");
            call.put("name", "");
            call.put("address", "");
            call.put("cancel","1"); //0: input, 1: cancel
            call.put("displayid",displayid);
            dp.getTcpClient().send(call);
        }
    }
    /**
     * Local counterpart of onSendDisplayMemberDialog. It always targets display type 1 bound to
     * this terminal's android id.
     */
    public void sendDisplayMemberDialog(int actionType){
        Log.i("PHPDB", "display 顯示輸入資料的dialog。");
        String deviceId = theGlobalParam.getTheAndroidId();

        int displayType = 1;
        displayDevice displayDeviceInfo = dbView.queryDisplayByDeviceId(deviceId, displayType); //local display
        Log.i("PHPDB", "displayDevice:" + displayDeviceInfo);
        if (displayDeviceInfo == null) return;

        String displayid = displayDeviceInfo.getDisplayid();
        Log.i("PHPDB", "displayid:" + displayid);

        Display dp = displayList.get(displayid);
        if (dp != null) {
            Log.i("PHPDB", "send socket:onDisplayMemberDialog");
            RemoteCall call = new RemoteCall("onDisplayMemberDialog");
            call.put("displayType", displayType);
            call.put("actionType", actionType);
            dp.getTcpClient().send(call);
        }
    }
    /**
     * Handles a member lookup requested on a display. A local display, type 1, triggers a
     * web-service query here. Any other type is forwarded to the bound waiter device, which
     * handles the query itself.
     */
    public void onDisplayMemberQuery(TCPClient client, JsonObject json) {


        Log.i("PHPDB", "onDisplayMemberQuery Receive:" + json.toString());

        String displayid = json.get("displayid").getAsString();
        String displayip = json.get("displayip").getAsString();
        String membership_id = json.get("membership_id").getAsString();
        String email = json.get("email").getAsString();
        int displayType = json.get("displayType").getAsInt();
        // Negative values fall back to 1 before routing. For example, displayType -1 becomes 1 and
        // takes the local branch.
        if(displayType<0) displayType = 1; //default: local display
        int actionType = json.get("actionType").getAsInt();
        if(actionType<0) actionType = 1; // default: query

        if (displayType == 1){
            //local display

            getMemberDetail(email,membership_id,displayid,displayType,actionType);
        }

        else {
            //crm -> waiter
            displayDevice dp = dbView.queryDeviceByDisplayId(displayid, displayType);
            String deviceId = dp == null ? null : dp.getDevicecode();
            if (deviceId != null) {
                Device device = deviceList.get(deviceId);
                Log.i("PHPDB", "waiter:" + device);
                if (device != null) {
                    RemoteCall call = new RemoteCall("onDisplayMemberQuery");
                    call.put("displayid", displayid);
                    call.put("displayip", displayip);
                    call.put("membership_id", membership_id);
                    call.put("email", email);
                    call.put("displayType", displayType);
                    call.put("actionType", actionType);
                    device.getTcpClient().send(call);

                    Log.i(TAG, "onDisplayMemberQuery -> waiter.");
                }
            }
        }
    }
    /**
     * Posts the stored credentials plus email and membership id to the member service on an
     * AsyncTask. The result goes to the display as 1 or 0 and, on success, to listeners as the
     * onDisplayGetMemberInfo event.
     */
    public void getMemberDetail(String email,String membership_id,String displayid,int displayType,int actionType) {
        String md5user = DataUtil.getSettingStringValueByKey(GlobalParam.getContext(),
                "mcryptuname");
        String md5pwd = DataUtil.getSettingStringValueByKey(GlobalParam.getContext(),
                "md5pwd");
        final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        postparams.add(new BasicNameValuePair("user", md5user));
        postparams.add(new BasicNameValuePair("pwd", md5pwd));
        postparams.add(new BasicNameValuePair("email", email));
        postparams.add(new BasicNameValuePair("membership_id", membership_id));
        // The anonymous AsyncTask can capture only final locals, so the parameters are copied
        // here.
        final String displayIdVal = displayid;
        final int displayTypeVal = displayType;
        final int actionTypeVal = actionType;

        // The shared field is reassigned on every call and read inside doInBackground.
        mDataUtil = DataUtil.getInstance(GlobalParam.getContext());
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... parmas) {
                Log.i("PHPDB", "postparams:" + postparams.size());
                return mDataUtil.postQueryMemberDetail(postparams);
            }

            protected void onPostExecute(String result) {
                Log.i("PHPDB", "HTTP POST RESULT:" + result);
                // An empty or missing response returns without telling the display, so it gets no
                // success or failure message.
                if (result == null || result.isEmpty()) {
                    Log.i("PHPDB", "服務器返回的結果為空。");
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getString("message").equals("success")) {
                        Log.i("PHPDB", "DATA:" + jo.getJSONObject("data").toString());
                        JSONObject data = jo.getJSONObject("data");
                        // The display hears success before the member object is built. If a data
                        // field is then missing, the JSONException is only printed, and listeners
                        // get no event.
                        sendDisplayMemberQueryResult(displayIdVal,displayTypeVal,1);

                        JsonObject json = new JsonObject();
                        json.addProperty("crm_id",data.getInt("crm_id"));
                        json.addProperty("user_id",data.getInt("user_id"));
                        json.addProperty("membership_id",data.getString("membership_id"));
                        json.addProperty("phone_number",data.getString("phone_number"));
                        json.addProperty("email",data.getString("email"));
                        json.addProperty("name",data.getString("name"));
                        json.addProperty("title",data.getString("title"));
                        json.addProperty("address",data.getString("address"));
                        json.addProperty("actionType",actionTypeVal);
                        json.addProperty("point",data.getInt("point"));
                        Log.i("PHPDB", "member Info:" + json.toString());
                        dispatchEvent(ZenneRiaEvent.onDisplayGetMemberInfo, json);

                    } else if (jo.getString("message").equals("empty")) {
                        Log.i("PHPDB", "沒有查詢到該用戶登記的資料");

                        sendDisplayMemberQueryResult(displayIdVal,displayTypeVal,0);
                    } else {
                        Log.i("PHPDB", "解析結果錯誤。");

                        sendDisplayMemberQueryResult(displayIdVal,displayTypeVal,0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
    /**
     * Sends a query outcome to one display by id. displayType is not included in the message.
     */
    public void sendDisplayMemberQueryResult(String displayId, int displayType, int success){
        Log.i("PHPDB", "sendDisplayMemberQueryResult:" + success);
        Log.i("PHPDB", "displayid:" + displayId);

        Display dp = displayList.get(displayId);
        if (dp != null) {
            Log.i("PHPDB", "send to display.");
            RemoteCall call = new RemoteCall("onDisplayMemberQueryResult");
            call.put("success", success);
            dp.getTcpClient().send(call);
        }
    }

    /**
     * Registers the display as a device, adds an unbound row for it if none exists, and answers
     * onDisplayLoginSuccess with its stored binding. The reply goes through the deviceList entry
     * that isDeviceUnique just created under the same id.
     */
    public void onDisplayLogin(TCPClient client, JsonObject json) {


        Log.i("PHPDB", "onDisplayLogin Receive:" + json.toString());

        String displayid = json.get("deviceid").getAsString();
        String displayip = json.get("ip").getAsString();

        // The boolean result is not checked. If registration failed, the deviceList lookup below
        // finds nothing, and no success reply is sent.
        isDeviceUnique(client, json);
        Log.i("PHPDB", "开始设备签入成功后的操作");


        displayDevice displayDeviceInfo = dbView.queryDisplayByDisplayId(displayid);

        Log.i("PHPDB", "displayDevice:" + displayDeviceInfo);
        if (displayDeviceInfo == null) {
            Log.i("PHPDB", "新增设备记录");
            //add displayId this table,bind is false
            dbManager.addDisplay(displayid, displayip, 0,"","");
            displayDeviceInfo = dbView.queryDisplayByDisplayId(displayid);
        }
        Device device = deviceList.get(displayid);
        if (device != null) {
            Log.i("PHPDB", "通知原设备，签入成功");
            RemoteCall call = new RemoteCall("onDisplayLoginSuccess");
            call.put("displayid", displayDeviceInfo.getDisplayid());
            call.put("displayip", displayDeviceInfo.getDisplayip());
            call.put("devicecode", displayDeviceInfo.getDevicecode());
            call.put("deviceip", displayDeviceInfo.getDeviceip());
            call.put("displaytype", displayDeviceInfo.getDisplaytype());

            device.getTcpClient().send(call);
        }

    }
    /**
     * Broadcasts a bind invitation carrying the requesting waiter's device code, IP and display
     * type to every connected display.
     */
    public void onSendToAllDisplay(TCPClient client, JsonObject json) {

        Log.i("PHPDB", "相应waiter的请求，发送绑定设备的请求");
        int displaytype = json.get("displaytype").getAsInt();
        String devicecode = json.get("devicecode").getAsString();
        String deviceip = json.get("deviceip").getAsString();
        RemoteCall call = new RemoteCall("onDisplayBind");
        call.put("devicecode", devicecode);
        call.put("deviceip", deviceip);
        call.put("displaytype", displaytype);
        for (Map.Entry<String, Display> entryUser : displayList.entrySet()) {
            Display dp = entryUser.getValue();
            dp.getTcpClient().send(call);
        }
    }
    /**
     * Same invitation as onSendToAllDisplay, but it offers this terminal's own android id and
     * local IP.
     */
    public void sendToAllDisplay(int displaytype){
        RemoteCall call = new RemoteCall("onDisplayBind");
        call.put("devicecode", theGlobalParam.getTheAndroidId());
        call.put("deviceip", theGlobalParam.getLocalIP());
        call.put("displaytype", displaytype);
        Log.i("sendToAllDisplay","displayList:"+displayList.size());
        for (Map.Entry<String, Display> entryUser : displayList.entrySet()) {
            Display dp = entryUser.getValue();
            dp.getTcpClient().send(call);
        }
    }

	//onBindDisplayDevice绑定到后台安卓设备的回应方法
	public void onBindDisplayDevice(TCPClient client, JsonObject json) {
		Log.i("PHPDB", "onBindDisplayDevice Receive:" + json.toString());
		String displayid = json.get("displayid").getAsString();
		String displayip = json.get("displayip").getAsString();
		int displaytype = json.get("displaytype").getAsInt();
		String devicecode = json.get("devicecode").getAsString();
		String deviceip = json.get("deviceip").getAsString();
		
		// 如果指定的displayid不存在，在数据库中进行新增记录 
		displayDevice displayDevice = dbView.queryDisplayByDisplayId(displayid);
		Log.i("PHPDB", "displayDevice:" + displayDevice);
		if (displayDevice == null) {
			Log.i("PHPDB", "新增设备记录2");
			dbManager.addDisplay(displayid, displayip, 0, "", "");
		}
		
		// Clearing before binding leaves at most one display bound per device code and display
		// type.
		dbManager.clearRepeatDisplay(devicecode, displaytype); // 首先清除相同的绑定关系，以避免冲突
		
		dbManager.bindDisplay(displayid, displaytype, devicecode, deviceip);
		postBindDisplay(displayid, displayip, displaytype, devicecode, deviceip); // 上传数据到云服务器
		
		// 通知所有设备绑定成功 
		displayDevice = dbView.queryDisplayByDisplayId(displayid);
		// Every connected display gets the same success message, not only the one just bound; each
		// carries the bound display id.
		for (Map.Entry<String,Display> entryUser : displayList.entrySet()){ 
			Log.i("PHPDB", "通知所有设备，綁定成功：");
			RemoteCall call = new RemoteCall("onDisplayBindSuccess"); 
			call.put("displayid", displayDevice.getDisplayid());
			call.put("displayip", displayDevice.getDisplayip());
			call.put("devicecode", displayDevice.getDevicecode());
			call.put("deviceip", displayDevice.getDeviceip());
			call.put("displaytype", displayDevice.getDisplaytype());
			Display dp = (Display) entryUser.getValue(); 
			dp.getTcpClient().send(call);
		} 		
	}	
	
	//绑定了设备到后台，上传绑定数据到服务器 
	public void postBindDisplay(final String displayid, final String displayip, 
			final int displaytype, final String devicecode, final String deviceip) { 
		Log.i("PHPDB", "上傳綁定數據到服務器");
		// 设置要发送的数据 
		String md5user = DataUtil.getSettingStringValueByKey(GlobalParam.getContext(), "mcryptuname");  
        String md5pwd = DataUtil.getSettingStringValueByKey(GlobalParam.getContext(), "md5pwd");    
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();  
		postparams.add(new BasicNameValuePair("user", md5user));
		postparams.add(new BasicNameValuePair("pwd", md5pwd));
		postparams.add(new BasicNameValuePair("displayid", displayid));
		postparams.add(new BasicNameValuePair("displayip", displayip));
		postparams.add(new BasicNameValuePair("displaytype", "" + displaytype));
		postparams.add(new BasicNameValuePair("devicecode", devicecode));
		postparams.add(new BasicNameValuePair("deviceip", deviceip));  
		
        // 获取数据工具实例 
		mDataUtil = DataUtil.getInstance(GlobalParam.getContext());
		
		new AsyncTask<Void, Void, String>() { 
			@Override 
			protected String doInBackground(Void... parmas) { 
				Log.i("PHPDB", "postparams displayid:" + displayid);
				String resdata = mDataUtil.postBindDisplay(postparams);
				return resdata;
			} 
			@Override 
			protected void onPostExecute(String result) { 
				Log.i("PHPDB", "HTTP POST RESULT:" + result); 
				if (result != null && !result.isEmpty()) {
					try {
						JSONObject jsonobj = new JSONObject(result);
						String successstring = jsonobj.getString("message");
						if (successstring.equals("success")) {
							Log.i("PHPDB", "綁定數據已經上傳");
						} else {
							Log.i("PHPDB", "綁定數據上傳失敗。");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				} else {
					Log.i("PHPDB", "服務器返回的結果為空。");
				}  
			} 
        }.execute(); 
	}
	
	//onSendOrderToDisplay 显示设备的回应方法
	public void onSendOrderToDisplay(TCPClient client, JsonObject json) {
		Log.i("PHPDB", "接收waiter的请求，发送订单数据。");
		JsonArray orderInfo = json.get("orderInfo").getAsJsonArray();
		int tableId = json.get("tableId").getAsInt();
		BigDecimal service = json.get("service").getAsBigDecimal();
		BigDecimal vat = json.get("vat").getAsBigDecimal();
		int discount = json.get("discount").getAsInt();
		BigDecimal tip = json.get("tip").getAsBigDecimal();
		BigDecimal lastprice = json.get("lastprice").getAsBigDecimal();
		String deviceId = json.get("deviceId").getAsString();
		String dollarSign = json.get("dollarSign").getAsString();
		String orderId = "";
		if (json.has("orderId")) {
			orderId = json.get("orderId").getAsString();  
		}
		String tableName = json.get("tableName").getAsString();
		if (tableName == null) {
			tableName = "";
		}
		if (deviceId == null) {
			return;
		}
		// Type 2 is the waiter-bound display. An unbound device ends the request without reply.
		displayDevice displayDevice = dbView.queryDisplayByDeviceId(deviceId, 2);
		Log.i("PHPDB", "displayDevice:" + displayDevice);
		if (displayDevice == null) {
			return;
		}
		String displayid = displayDevice.getDisplayid();
		Log.i("PHPDB", "displayid:" + displayid);
		Display dp = (Display) displayList.get(displayid); 
		if (dp != null) {
			Log.i("PHPDB", "orderInfo:" + orderInfo.toString());
			RemoteCall call = new RemoteCall("onDisplayShow"); 
			call.put("orderInfo", orderInfo); 
			call.put("tableId", tableId); 
			call.put("orderId", orderId); 
			call.put("tableName", tableName); 
			call.put("service", service); 
			call.put("vat", vat); 
			call.put("discount", discount); 
			call.put("tip", tip); 
			call.put("lastprice", lastprice); 
			call.put("deviceId", deviceId); 
			call.put("dollarSign", dollarSign); 
			Log.i("PHPDB", "call data:" + call.toString());
			dp.getTcpClient().send(call); 			
		} 
	} 
	
	//OnSendOrderToDisplayEmpty 显示闲置设备的回应方法
	//这个方法主要是用于闲置显示设备的呼叫 
	public void OnSendOrderToDisplayEmpty(TCPClient client, JsonObject json) {
		Log.i("PHPDB", "接收waiter發送閒置顯示設備的請求。");
		
		String deviceId = json.get("deviceId").getAsString();
		if (deviceId == null) {
			return;
		}
		displayDevice displayDevice = dbView.queryDisplayByDeviceId(deviceId, 2);
		Log.i("PHPDB", "displayDevice:" + displayDevice);
		if (displayDevice == null) {
			return;
		}
		String displayid = displayDevice.getDisplayid();
		Log.i("PHPDB", "displayid:" + displayid);
		Display dp = (Display) displayList.get(displayid); 
		if (dp != null) {
			RemoteCall call = new RemoteCall("onDisplayShow"); 
			call.put("orderInfo", new JsonArray()); 
			call.put("tableId", 0); 
			call.put("tableName", ""); 
			call.put("service", 0); 
			call.put("vat", 0); 
			call.put("discount", 0); 
			call.put("tip", 0); 
			call.put("lastprice", 0); 
			call.put("deviceId", deviceId); 
			call.put("dollarSign", ""); 
			dp.getTcpClient().send(call); 			
		} 
	} 
	 
	/**
	 * Shows an order on this terminal's own display, type 1. The table name comes from
	 * GlobalParam's cache, with "" when unknown. Lookup and send run on a new thread.
	 */
	public void sendOrderToDisplay(JsonArray orderInfo, int tableId,
			BigDecimal service, BigDecimal vat, int discount, BigDecimal tip,
			BigDecimal lastprice, String dollarSign, String orderId) {
		Log.i("PHPDB", "發送顯示訂單數據的請求。");
		// 在新进程执行程序 
        Log.i("PHPDB", "在新進程執行程序。"); 
        final JsonArray orderInfo_ = orderInfo; 
        final int tableId_ = tableId; 
        final BigDecimal service_ = service; 
        final BigDecimal vat_ = vat; 
        final int discount_ = discount; 
        final BigDecimal tip_ = tip; 
        final BigDecimal lastprice_ = lastprice; 
        final String dollarSign_ = dollarSign; 
        final String orderId_ = orderId; 
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String deviceId = theGlobalParam.getTheAndroidId();
					displayDevice displayDevice = dbView.queryDisplayByDeviceId(deviceId, 1);
					Log.i("PHPDB", "displayDevice:" + displayDevice);
					if (displayDevice == null) {
						return;
					}
					String displayid = displayDevice.getDisplayid();
					Log.i("PHPDB", "displayid:" + displayid);
					String tableName = theGlobalParam.getTableNameByTableId(tableId_);
					if (tableName == null) {
						tableName = "";
					}
					Display dp = (Display) displayList.get(displayid); 
					if (dp != null) {
						Log.i("PHPDB", "orderInfo:" + orderInfo_.toString());
						RemoteCall call = new RemoteCall("onDisplayShow"); 
						call.put("orderInfo", orderInfo_); 
						call.put("tableId", tableId_); 
						call.put("orderId", orderId_); 
						call.put("tableName", tableName); 
						call.put("service", service_); 
						call.put("vat", vat_); 
						call.put("discount", discount_); 
						call.put("tip", tip_); 
						call.put("lastprice", lastprice_); 
						call.put("dollarSign", dollarSign_); 
						call.put("deviceId", deviceId); 
						Log.i("PHPDB", "call data:" + call.toString());
						dp.getTcpClient().send(call); 			
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// isQuick不为空时作为迅速下单的台名显示 
	public void sendOrderToDisplay(JsonArray orderInfo, int tableId,
			BigDecimal service, BigDecimal vat, int discount, BigDecimal tip,
			BigDecimal lastprice, String dollarSign, String orderId,
			String isQuick) {
		Log.i("PHPDB", "發送顯示訂單數據的請求。");
		// 在新进程执行程序 
        Log.i("PHPDB", "在新進程執行程序。"); 
        final JsonArray orderInfo_ = orderInfo; 
        final int tableId_ = tableId; 
        final BigDecimal service_ = service; 
        final BigDecimal vat_ = vat; 
        final int discount_ = discount; 
        final BigDecimal tip_ = tip; 
        final BigDecimal lastprice_ = lastprice; 
        final String dollarSign_ = dollarSign; 
        final String orderId_ = orderId; 
        final String isQuick_ = isQuick; // 保存tablename号码
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String deviceId = theGlobalParam.getTheAndroidId();
					displayDevice displayDevice = dbView.queryDisplayByDeviceId(deviceId, 1);
					Log.i("PHPDB", "displayDevice:" + displayDevice);
					if (displayDevice == null) {
						return;
					}
					String displayid = displayDevice.getDisplayid();
					Log.i("PHPDB", "displayid:" + displayid);
					String tableName = "";  
					if (isQuick_ != null && !isQuick_.isEmpty()) {  // 如果是迅速下单则传递isQuick_
						tableName = isQuick_;
					} else {
						tableName = theGlobalParam.getTableNameByTableId(tableId_);
						if (tableName == null) {
							tableName = "";
						}
					} 
					Display dp = (Display) displayList.get(displayid); 
					if (dp != null) {
						Log.i("PHPDB", "orderInfo:" + orderInfo_.toString());
						RemoteCall call = new RemoteCall("onDisplayShow"); 
						call.put("orderInfo", orderInfo_); 
						call.put("tableId", tableId_); 
						call.put("orderId", orderId_); 
						call.put("tableName", tableName); 
						call.put("service", service_); 
						call.put("vat", vat_); 
						call.put("discount", discount_); 
						call.put("tip", tip_); 
						call.put("lastprice", lastprice_); 
						call.put("dollarSign", dollarSign_); 
						call.put("deviceId", deviceId); 
						Log.i("PHPDB", "call data:" + call.toString());
						dp.getTcpClient().send(call); 			
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * Blanks the local display and then closes its change dialog. The close happens only when the
	 * display is connected.
	 */
	public void sendOrderToDisplayEmpty() {
		Log.i("PHPDB", "發送閒置顯示設備的請求。");
		//在新进程执行程序 
        Log.i("PHPDB", "在新進程執行程序。"); 
        Thread thread = new Thread(new Runnable() { 
			@Override 
			public void run() { 
				try { 
					String deviceId = theGlobalParam.getTheAndroidId(); 
					displayDevice displayDevice = dbView.queryDisplayByDeviceId(deviceId, 1); 
					Log.i("PHPDB", "displayDevice:" + displayDevice);
					if (displayDevice == null) { 
						return;
					} 
					String displayid = displayDevice.getDisplayid(); 
					Log.i("PHPDB", "displayid:" + displayid); 
					Display dp = (Display) displayList.get(displayid);
					if (dp != null) {
						RemoteCall call = new RemoteCall("onDisplayShow"); 
						call.put("orderInfo", new JsonArray()); 
						call.put("tableId", 0); 
						call.put("tableName", ""); 
						call.put("service", 0); 
						call.put("vat", 0); 
						call.put("discount", 0); 
						call.put("tip", 0); 
						call.put("lastprice", 0); 
						call.put("deviceId", deviceId); 
						call.put("dollarSign", ""); 
						dp.getTcpClient().send(call); 	
						
						Log.i("PHPDB", "發送關閉找零窗口的指令"); 
						// This call starts another thread. The dialog close may therefore reach
						// the display after later messages from this thread's caller.
						sendChangeToDisplay(new BigDecimal(0), new BigDecimal(0), 1, 1, ""); // 关闭找零窗口
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
        }); 		
		thread.start(); 
	}
	
	//table not open 命令 
	public void sendTableNotOpen(String devicecode) {
		Device d = deviceList.get(devicecode);
		if (d == null) {
			return;
		} else {
			RemoteCall call = new RemoteCall("tableNotOpen"); 
			call.put("directTo", "main"); 
			d.getTcpClient().send(call);
		}
	}
	
	//发送打印信息 
	public void sendPrintMessage(int pid, String way, String content) {
		Log.i("ZenneRiaServer", "sendPrintMessage" + pid);  
		//在新进程执行程序 
		Log.i("PHPDB", "在新進程執行程序。"); 
		final int pid_ = pid;  
		final String way_ = way; 
		final String content_ = content;
		Thread thread = new Thread(new Runnable() { 
			@Override 
			public void run() { 
				try { 
					RemoteCall call = new RemoteCall("onPrintMessage");
					call.put("deviceId", "");
					call.put("printid", pid_); 
					call.put("printway", way_); 
					call.put("printmsg", content_);
					call.put("directTo", "main");// 表明返回给main进程 
					sendToPrnList(call);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
        });
		thread.start(); 
	}
		
	//发送打印开钱箱信息 
	public void sendOpenCashDrawerMessage(int pid, int whichfoot) {
		RemoteCall call = new RemoteCall("onOpenCashMessage");
		call.put("deviceId", "");
		call.put("printid", pid); 
		call.put("printway", "opencash");  
		call.put("foot", whichfoot);  //  第几针开钱箱。 
		call.put("directTo", "main");// 表明返回给main进程 
		sendToPrnList(call);
	}
	
	/**
	 * A mode-1 printer is driven by GlobalParam with the requester's device id. Any other printer,
	 * including an unknown printer id, goes to the print helpers.
	 */
	public void onOpenCashMessage(TCPClient client, JsonObject json) {
		Log.i("ZenneRiaServer", "onOpenCashMessage::::" + json.toString());
		
		int printid = json.get("printid").getAsInt();
		com.zenneria.model.Printer p = theGlobalParam.GetPirnterById(printid);
		Log.i("ZenneRiaServer", "onOpenCashMessage:: p.getMode() ::" + (p != null ? String.valueOf(p.getMode()) : "null"));
		if (p != null && p.getMode() == 1) {
			theGlobalParam.sendOpenCashDrawerMessage(json.get("deviceId").getAsString(), 
					json.get("printid").getAsInt(), json.get("foot").getAsInt());
		} else {
			sendOpenCashDrawerMessage(json.get("printid").getAsInt(), json.get("foot").getAsInt());
		}
	}
	
	/**
	 * Renames a table and links it to another, optionally renaming the order, then raises the
	 * onChangeTable event so the front end refreshes.
	 */
	public void UpdateAndRelateTable(TCPClient client, JsonObject json) {
		Log.i("ZenneRiaServer", "UpdateAndRelateTable:" + json.toString());
		
		int tableId = json.get("tableId").getAsInt(); 
		int selectedTableId = json.get("selectedTableId").getAsInt(); 
		String newTableName = json.get("newTableName").getAsString(); 
		String orderId = "";
		// The orderId key must be present; a JSON null skips the order rename, but an absent key
		// makes json.get return null and this call throw.
		if (!json.get("orderId").isJsonNull()) {
			orderId = json.get("orderId").getAsString();
		}
		
		//更新本地台位；有orderId时同时更新订单的台名
		dbManager.updateMyTablenameAndRelate(tableId, newTableName, selectedTableId);
		if (orderId != null && !orderId.isEmpty()) {
			dbManager.updateOrderPay_tablename(orderId, newTableName);
		}
		
		Log.i("ZenneRiaServer", "通知前台更新台位");
		dispatchEvent(ZenneRiaEvent.onChangeTable, json);
	}
		
	//向下级发送RemoteCall  
	public void sendUpdateAndRelateTable(int tableId, String newTableName, int selectedTableId, String orderId) {
		Log.i("ZenneRiaServer", "sendUpdateAndRelateTable:" + tableId + ";" + newTableName + ";" + selectedTableId + ";" + orderId);
		RemoteCall call = new RemoteCall("UpdateAndRelateTable"); 
		call.put("tableId", tableId);
		call.put("newTableName", newTableName);
		call.put("selectedTableId", selectedTableId);
		call.put("orderId", orderId);
		sendToWaiterList(call);
	}	 
	
	/**
	 * Prints an order-code slip on the main printer through GlobalParam.
	 */
	public void OrderCodePrintMessage(TCPClient client, JsonObject json) {
		Log.i("ZenneRiaServer", "OrderCodePrintMessage:" + json.toString());
		
		String tablename = json.get("tablename").getAsString();
		String order_code = json.get("order_code").getAsString();
		theGlobalParam.sendOrderCodePrintMessage(theGlobalParam.getMainPrintid(),
				tablename, order_code);
	}

    /**
     * Prints a kitchen ticket. A mode-1 printer is driven through GlobalParam, with an order code
     * and optionally a counter-based quick-order name; otherwise the ticket goes to the print
     * helpers.
     */
    public void PrintKitchenMessage(TCPClient client, JsonObject json) {
        /**
         * 列印厨房單據
         */
        Log.i("PHPDB","IAM HERE SERVER " +
                "191");
        boolean isquickway = false;
        if (json.has("isquickway") && (!json.get("isquickway").isJsonNull())) {
            isquickway = json.get("isquickway").getAsBoolean();
        }
        int printid = json.get("printid").getAsInt();
        com.zenneria.model.Printer p = theGlobalParam.GetPirnterById(printid);

        String order_code = "";
        if (json.has("order_code") && (!json.get("order_code").isJsonNull())) {
            order_code = json.get("order_code").getAsString();
            if (order_code==null){
                order_code = "";
            }
        }
        Log.i("ZenneRiaServer", "order_code:"+order_code);

        // A missing printtype is passed on as -1.
        int printtype = -1;
        if (json.has("printtype")) {
            printtype = json.get("printtype").getAsInt();
        }
        Log.i("ZenneRiaServer", "printtype:"+printtype);

        String tablename = json.get("table").getAsString();

        // Without an explicit code, the table name may carry one. For example, "123-A5" splits
        // into two parts and gives "123". A name with no dash or with two dashes gives no code.
        if (order_code.isEmpty() && tablename!=null && !tablename.isEmpty()) {
            String[] tableNameArr = tablename.split("-");
            Log.i("ZenneRiaServer", "tableNameArr.length:"+tableNameArr.length);
            if (tableNameArr.length==2) {
                order_code = tableNameArr[0].trim();
            }
            Log.i("ZenneRiaServer", "get order code:"+order_code);
        }

        // Quick orders take the next number from a persisted counter as their display name. A
        // stored 7 gives "008", 98 gives "099", and 99 gives "100". The value is saved back and
        // kept in GlobalParam for PrintBillMessage.
        if (isquickway) {
            //取出快速商品的編碼
            int foodcode = DataUtil.getSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode");
            foodcode = foodcode+1;
            Log.i("PHPDB", "new foodcode:" + foodcode + ";old foodcode:"+DataUtil.getSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode"));
            String foodcode_str = "";
            if (foodcode<10){
                foodcode_str = "00"+foodcode;
            }else if (foodcode<100) {
                foodcode_str = "0"+foodcode;
            }else{
                foodcode_str = ""+foodcode;
            }
            theGlobalParam.setFoodcode(foodcode_str);
            tablename = foodcode_str;
            Log.i("PHPDB", "new table name is :" + tablename);
            DataUtil.setSettingIntValueByKey(theGlobalParam.getContext(), "quick_foodcode", foodcode);
        }

        // The print-helper branch passes the original "table" field, not the counter name, and has
        // no order code or print type.
        if (p != null && p.getMode() == 1) {
            //通過主控机进行打印
            theGlobalParam.sendPrintKitchenMessage(json.get("deviceId").getAsString(), json.get("printid").getAsInt(), json.get("printway").getAsString(),
                    json.get("company").getAsString(), isquickway, tablename, json.get("staff").getAsString(), json.get("personnum").getAsInt(),
                    json.get("menu").getAsJsonArray(), 0, order_code, printtype);
        } else {
            //发送给打印设备列表
            sendPrintKitchenMessage(json.get("printid").getAsInt(), json.get("printway").getAsString(), json.get("company").getAsString(), isquickway,
                    json.get("table").getAsString(), json.get("staff").getAsString(), json.get("personnum").getAsInt(), json.get("menu").getAsJsonArray());
        }
    }

    /**
     * Broadcasts a kitchen ticket to every print helper. The printer id inside tells helpers which
     * device should print.
     */
    public void sendPrintKitchenMessage(int pid, String way, String companyname, boolean isquickway, String tablename, String staffname, int personnum, JsonArray ja) {
        /**
         * 寫個发送指令
         */
        Log.i("ZenneRiaServer", "sendPrintJsonMessage" + pid);
        RemoteCall call = new RemoteCall("onPrintKitchenMessage");
        call.put("deviceId", "");
        call.put("printid", pid);
        call.put("printway", way);
        call.put("company", companyname);
        call.put("isquickway", isquickway);
        call.put("table", tablename);
        call.put("staff", staffname);
        call.put("personnum", personnum);
        call.put("menu", ja);
        call.put("directTo", "main");
        sendToPrnList(call);

    }

    /**
     * Broadcasts a bill to every print helper, with pn as the number of copies.
     */
    public void sendPrintBillMessage(int pid, String way, JsonObject jo, JsonArray ja, int pn) {
        /**
         * 寫個发送指令
         */
        RemoteCall call = new RemoteCall("onPrintBillMessage");
        call.put("deviceId", "");
        call.put("printid", pid);
        call.put("printway", way);
        call.put("info", jo);
        call.put("menu", ja);
        call.put("printnumber", pn);
        call.put("directTo", "main");
        sendToPrnList(call);
    }

    /**
     * Stores the discounts the bill was printed with, then prints through GlobalParam for a mode-1
     * printer, or otherwise through the print helpers.
     */
    public void PrintBillMessage(TCPClient client, JsonObject json) {
        /**
         * 列印帳單
         */
        int printid = json.get("printid").getAsInt();
        com.zenneria.model.Printer p = theGlobalParam.GetPirnterById(printid);


        JsonArray menuArr = json.get("menu").getAsJsonArray();
        Log.i("PHPDB","MENU SIZE:"+menuArr.size());
        Iterator<JsonElement> iter = menuArr.iterator();

        // Each menu entry writes its own discount to the order detail identified by menuNum. The
        // casts need every element to be a JSON object.
        while (iter.hasNext() ) {
            JsonObject menuItemObj = (JsonObject) iter.next();
            int discount_real = menuItemObj.get("discount_real").getAsInt();
            int menuNum = menuItemObj.get("menuNum").getAsInt();
            Log.i("PHPDB","menuNum:"+menuNum+"discount_real:"+discount_real);
            dbManager.updateOrderDetail_discount(menuNum, discount_real);
        }

        JsonObject orderObj = json.get("info").getAsJsonObject();
        Log.i("ZenneRiaServer","orderInfo:"+orderObj.toString());

        String orderid = orderObj.get("orderid").getAsString();
        Log.i("ZenneRiaServer","orderid:"+orderid);

        int intdiscount = orderObj.get("intdiscount").getAsInt();
        // The client sends the amount taken off, and storage keeps the percentage paid. For
        // example, intdiscount 10 stores 90 both as discount_real and as discount.
        int discount_int = 100 - intdiscount;
        BigDecimal discount_real = new BigDecimal(discount_int);

        Log.i("ZenneRiaServer","更新訂單資料,orderid:"+orderid+";discount_real:"+discount_real);

        dbManager.updateOrderPay_discountReal(orderid, discount_real);
        dbManager.updateOrderPay_discount(orderid, discount_int);

        if (p != null && p.getMode() == 1) {
            //通過主控机进行打印
            JsonObject menuObj = json.get("info").getAsJsonObject();
            Log.i("PHPDB", "menuObj:" + menuObj.toString());


            boolean isquick = menuObj.get("isquick").getAsBoolean();

            // Quick bills reuse the last counter name set by PrintKitchenMessage, so a kitchen
            // print must have run first for the name to match.
            if (isquick) {
                String tablename = theGlobalParam.getFoodcode();

                Log.i("PHPDB", "tablename:" + tablename);
                menuObj.addProperty("tablename", tablename);
            }
            theGlobalParam.sendPrintBillMessage(json.get("deviceId").getAsString(), printid, json.get("printway").getAsString(),
                    menuObj, json.get("menu").getAsJsonArray(), json.get("printnumber").getAsInt(), 0);
        } else {
            //发送给打印设备列表
            sendPrintBillMessage(printid, json.get("printway").getAsString(), json.get("info").getAsJsonObject(),
                    json.get("menu").getAsJsonArray(), json.get("printnumber").getAsInt());
        }

    }

    /**
     * Broadcasts a plain print job to every print helper, tagged with the requesting device.
     */
    public void sendPrintMessage(String deviceid, int pid, String way, String content) {
        /**
         * 寫個发送指令
         */
        Log.i("ZenneRiaServer", "sendPrintMessage" + pid);
        RemoteCall call = new RemoteCall("onPrintMessage");
        call.put("deviceId", deviceid);
        call.put("printid", pid);
        call.put("printway", way);
        call.put("printmsg", content);
        call.put("directTo", "main");
        sendToPrnList(call);
    }

    /**
     * Mode-1 printers are handled by GlobalParam. Every other printer id, known or not, goes to
     * the print helpers.
     */
    public void PrintMessage(TCPClient client, JsonObject json) {
        /**
         * 列印單據
         */
        int printid = json.get("printid").getAsInt();
        com.zenneria.model.Printer p = theGlobalParam.GetPirnterById(printid);
        if (p != null && p.getMode() == 1) {
            //通過主控机进行打印
            theGlobalParam.sendPrintMessage(json.get("deviceId").getAsString(), json.get("printid").getAsInt(), json.get("printway").getAsString(), json.get("printmsg").getAsString());
        } else {
            //发送给打印设备列表
            sendPrintMessage(json.get("deviceId").getAsString(), json.get("printid").getAsInt(), json.get("printway").getAsString(), json.get("printmsg").getAsString());
        }
    }

    /**
     * Tells every waiter which seating-layout image index to show. The index travels as a string.
     */
    public void sendTableImage(int imgidx) {
        /**
         * 向服务人员设备发送座位布局图片编号
         */
        RemoteCall call = new RemoteCall("getTableImage");
        call.put("info", "" + imgidx);
        call.put("directTo", "main");
        call.put("method", "getTableImage");
        sendToWaiterList(call);
    }

    /**
     * Sends "autocode,rndcode,printcode" from the UI settings row to waiters and order devices.
     * That row must exist, because its getters are called without a null check.
     */
    public void sendActivecodeSetting() {
        /**
         * 向服务人员及开单设备发送激活码设置信息
         */
        Uiset uiset = dbView.queryUiset();
        RemoteCall call = new RemoteCall("getActivecodeSetting");
        call.put("info", uiset.getAutocode() + "," + uiset.getRndcode() + "," + uiset.getPrintcode());
        call.put("directTo", "main");
        call.put("method", "getActivecodeSetting");
        sendToWaiterList(call);
        sendToOrdList(call);
    }

    /**
     * Sends every table's position as "id,x,y;" entries. For example, table 3 at (10,20) and table
     * 4 at (30,20) give "3,10,20;4,30,20;". With no tables nothing is sent.
     */
    public void sendTableModelInfo() {
        /**
         * 向服务人员设备发送座位布局信息
         */
        List<Table> ls = dbView.queryTable();
        String tableStr = "";
        for (Table tbl : ls) {
            tableStr += tbl.getM_tableid() + "," + tbl.getM_x() + "," + tbl.getM_y() + ";";
        }

        if (tableStr.isEmpty() || tableStr.length() == 0) {//如果没有找到信息
            return;
        }
        RemoteCall call = new RemoteCall("getTableModelInfo");
        call.put("info", tableStr);
        call.put("directTo", "main");
        call.put("method", "getTableModelInfo");
        sendToWaiterList(call);
    }

    /**
     * Sends the open tables to one device as ';'-separated records of ten '='-separated fields.
     * Only tables with status 2 are included.
     */
    public void sendAllTableInfo(String devicecode) {
        /*将目前已开台的台号信息发送给对应的设备*/

        List<Table> ls = dbView.queryTable();
        String tableStr = "";
        for (Table tbl : ls) {
            if (tbl.getM_tablestatus() == 2) {
                String groupnames = "0";
                // A missing group name list is sent as "0" and a missing activation code as "", so
                // the record always keeps ten fields.
                if (tbl.getM_grouptablenames() == null) {
                    groupnames = "0";
                } else {
                    groupnames = tbl.getM_grouptablenames();
                }

                String activationcode = "";
                if (tbl.getM_activationcode() == null) {
                    activationcode = "";
                } else {
                    activationcode = tbl.getM_activationcode();
                }

                String order_code = "";
                // An order code is looked up only for appended tables with an order id, and is ""
                // otherwise.
                if (tbl.getIs_append()==1 && tbl.getM_tableorderid()!=null && !tbl.getM_tableorderid().isEmpty()) {
                    OrderPay orderPay = dbView.querySingleOrderPay(tbl.getM_tableorderid());
                    if (orderPay!=null) {
                        order_code = orderPay.getOrder_code();
                        Log.i("ZenneRiaServer","order_code:"+order_code);
                    }
                }

                tableStr += tbl.getM_tableid() + "=" + tbl.getM_tablegroup() + "=" + tbl.getM_tableorderid() + "=" + activationcode + "=" + tbl.getM_orderstatus() + "=" + groupnames + "=" + tbl.getIs_append() + "=" + tbl.getM_tablename() + "=" + tbl.getOrdering() + "=" + order_code + ";";

            }
        }
        Device w = deviceList.get(devicecode);
        RemoteCall call = new RemoteCall("getTableInfo");
        call.put("info", tableStr);
        call.put("directTo", "main");
        call.put("method", "getTableInfo");
        // The message is built even when the device is offline, and is then dropped here.
        if (w == null) return; // the device is not connected
        w.getTcpClient().send(call);
    }

    public void askAllOnlineTable(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer",  "askAllOnlineTable");
        String devicecode = json.get("devicecode").getAsString();
        sendAllTableInfo(devicecode);
    }

    /**
     * Resends the open-table list only when the waiter's checksum differs, ignoring case, from
     * GlobalParam's current one.
     */
    public void waiteraskTablesVerify(TCPClient client, JsonObject json){
        String devicecode = json.get("devicecode").getAsString();
        String verify = json.get("verify").getAsString();

        String posverfiy = theGlobalParam.getTablesMd5();
        Log.i("ZenneRiaServer", "waiteraskTablesVerify::"+verify+"=="+posverfiy);
        if (!verify.equalsIgnoreCase(theGlobalParam.getTablesMd5())) {
            sendAllTableInfo(devicecode);
        }
    }

    /**
     * Broadcasts a named sync message with a content string to all clients through the extension's
     * broadcastMessage. It runs on a new thread.
     */
    public void broadcastInfo(final String syncWay, final String content) {
        /*将相关信息广播给所有的连接此服务器的客户端  */
        //在新线程中执行
        Log.i("PHPDB", "在新進程執行程序:001");
        new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i("PHPDB", "send syncWay request:001");
                    RemoteCall call = new RemoteCall(syncWay, "main");
                    call.put("content", content);
                    broadcastMessage(call); // extension broadcasting
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Heartbeat broadcast on the calling thread, carrying no fields.
     */
    public void broadheart() {
        /*将相关信息广播给所有的连接此服务器的客户端 心跳 */
        RemoteCall call = new RemoteCall("heartbeat", "main");
        broadcastMessage(call); // extension broadcasting
    }

    /**
     * Tells every client to reload its data. The message carries no fields.
     */
    public void broadRefreshData() {
        /*将相关信息广播给所有的连接此服务器的客户端  */

        Log.i("ZenneRiaServer", "broadRefreshData to All device");

        RemoteCall call = new RemoteCall("OnRefreshData", "main");

        broadcastMessage(call); // extension broadcasting
    }

    public void broadMenuTime() {
        /*通知所有连接此服务器的客户端刷新餐段  */
        RemoteCall call = new RemoteCall("refreshmenutime", "main");
        broadcastMessage(call); // extension broadcasting
    }

    public void broadHappyHour() {
        /*通知所有连接此服务器的客户端刷新 happy hour  */
        RemoteCall call = new RemoteCall("refreshhappyhour", "main");
        broadcastMessage(call); // extension broadcasting
    }

    /**
     * Sends the activation code for an opened table to the device with that code, on a new thread.
     * A null code goes out as "".
     */
    public void sendActivecode(final String devicecode, String code, String orderid, int number) {

        Log.i("PHPDB", "在新進程執行程序。");
        final String activecode = code;
        final String orderId = orderid;
        final int num = number;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Device d = deviceList.get(devicecode);
                    if (d == null) return; // when terminal deviced has been closed.

                    Log.i("sendActivecode", devicecode + "[" + activecode + "]" + num);

                    RemoteCall call = new RemoteCall("onActive");
                    if (activecode == null) {
                        call.put("code", "");
                    } else {
                        call.put("code", activecode);

                    }
                    call.put("orderid", orderId);
                    call.put("deviceid", devicecode);
                    call.put("number", num);
                    call.put("directTo", "main");
                    call.put("method", "onActive");
                    d.getTcpClient().send(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Quick orders are the ones whose id starts with "-". For example, "-15" is quick and "15" is
     * not. orderId must be non-empty when non-null, because substring(0, 1) needs one character.
     */
    private boolean isQuickOrder(String orderId) {

        boolean isQuick = false;
        if (orderId !=null && orderId.substring(0, 1).equals("-")) {
            isQuick = true;
        }
        Log.i("ZenneRiaServer", "isQuick:"+isQuick);
        return isQuick;
    }

    /**
     * A quick order relays the dish to waiters on a thread, when its order value is non-zero. Any
     * other order relays no dish and only triggers the updateOrderInfo refresh.
     */
    public void sendClientOrder(final String orderId, String tableId, String dishId, int num, String number, String discount, String subinfos, String subinfoids, String memo, String extraPrice, String subdishTotalPrice, String totalPrice, String printid, int status, int seq, String starttime, String md5_sign, BigDecimal dish_price) {
        /**
         * 生成一个发送指令给对应的全部服务端设备，由对应的服务端设备选择是否打印或者显示菜单内容
         */
        Log.i("ZenneRiaServer", "sendClientOrder2::" + orderId + ";tableId:" + tableId);
        final String deviceid = tableId;
        final String dishid = dishId;
        final int quantity = num;

        final String dishnumber = number;
        final String dishdiscount = discount;
        final String dishsubinfos = subinfos;
        final String addtionsinfoids = subinfoids;
        final String dishmemo = memo;
        final String dishextraPrice = extraPrice;
        final String dishsubdishTotalPrice = subdishTotalPrice;
        final String dishTotalPrice = totalPrice;
        final BigDecimal dishPrice = dish_price;
        final String printer = printid;
        final int seqno = seq;
        final String starttimeValue = starttime;
        final String ordertimeValue = "";
        final int statusValue = status;

        Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
        if (isQuickOrder(orderId)) {
            Log.i("PHPDB", "在新進程執行程序。");
            new Thread(new Runnable() {
                public void run() {

                    try {
                        RemoteCall call = new RemoteCall("clientOrder");
                        call.put("orderid", orderId);
                        call.put("deviceid", deviceid); // 發送對象的設備號
                        call.put("dishid", dishid);
                        call.put("num", quantity);
                        call.put("number", dishnumber);
                        call.put("discount", dishdiscount);
                        call.put("additions", dishsubinfos);
                        call.put("addtionids", addtionsinfoids);
                        call.put("memo", dishmemo);
                        call.put("extraPrice", dishextraPrice);
                        call.put("subtotalprice", dishsubdishTotalPrice);
                        call.put("totalprice", dishTotalPrice);
                        call.put("dish_price", dishPrice);
                        call.put("printer", printer);
                        call.put("seq", seqno);
                        call.put("starttime", starttimeValue);
                        call.put("ordertime", ordertimeValue);
                        call.put("status", statusValue);
                        call.put("md5_sign", md5_sign);
                        call.put("directTo", "main");
                        call.put("method", "clientOrder");

                        if (theGlobalParam.getOrderIdValue(orderId) != 0) {
                            sendToWaiterList(call);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else{
            // tableId here is the requesting device code. For example, "12" refreshes table 12,
            // and a non-numeric code throws on the caller's thread.
            int tableid = Integer.parseInt(tableId);
            sendToAllDeviceUpdateOrderinfo(orderId, tableid, theGlobalParam.getTheAndroidId());
        }


    }

    /**
     * Relays a dish added through clientOrder2 to waiters when the order value is non-zero.
     * Non-quick orders also trigger the refresh, which needs a numeric tableId.
     */
    public void sendClientOrder2(String orderId, String tableId, String dishId, int num, String number, String discount, String subinfos, String subinfoids, String memo, String extraPrice, String subdishTotalPrice, String totalPrice, String printid, int status, int seq, String starttime, String discount_item, String md5_sign) {
        /**
         * 生成一个发送指令给对应的全部服务端设备，由对应的服务端设备选择是否打印或者显示菜单内容
         */

        Log.i("ZenneRiaServer", "sendClientOrder2::" + orderId);

        RemoteCall call = new RemoteCall("clientOrder2");
        call.put("orderid", orderId);
        call.put("deviceid", tableId); // 發送對象的設備號
        call.put("dishid", dishId);
        call.put("num", num);
        call.put("number", number);
        call.put("discount", discount);
        call.put("additions", subinfos);
        call.put("addtionids", subinfoids);
        call.put("memo", memo);
        call.put("extraPrice", extraPrice);
        call.put("subtotalprice", subdishTotalPrice);
        call.put("totalprice", totalPrice);
        call.put("printer", printid);
        call.put("seq", seq);
        call.put("starttime", starttime);
        call.put("ordertime", "");
        call.put("status", status);
        call.put("discount_item", discount_item);
        call.put("md5_sign", md5_sign);
        call.put("directTo", "main");
        call.put("method", "clientOrder2");
        Log.i("PHPDB", "CALL JSON num:" + num);
        if (theGlobalParam.getOrderIdValue(orderId) != 0) {
            sendToWaiterList(call);
        }
        Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
        if(!isQuickOrder(orderId)) {
            int tableid = Integer.parseInt(tableId);
            sendToAllDeviceUpdateOrderinfo(orderId, tableid, theGlobalParam.getTheAndroidId());
        }
    }

    /**
     * Tells devices that an order was sent to the kitchen. The refresh is started first on its own
     * thread. PrintOrder then goes to waiters, KDS, menu devices and the table's own device.
     */
    public void sendPrintOrder(final String orderid, String tableId, int way) {
        /**
         * 服务人员或者WIN服务端打印服务单
         */
        Log.i("ZenneRiaServer", "通知其他設備更新訂單數據：sendPrintOrder");
        int tblid = Integer.parseInt(tableId);
        sendToAllDeviceUpdateOrderinfo(orderid, tblid, theGlobalParam.getTheAndroidId());

        final String deviceid = tableId;
        final int printway = way;
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("PrintOrder");
                    Log.i("PHPDB", "sendPrintOrder");
                    call.put("deviceid", deviceid);
                    call.put("orderid", orderid);
                    call.put("printway", printway);
                    call.put("directTo", "main");
                    call.put("method", "PrintOrder");
                    sendToWaiterList(call);
                    sendToKdsList(call);
                    sendToMenuOrderList(call);
                    Device d = deviceList.get(deviceid);
                    if (d != null) {
                        Log.i("PHPDB", "getTcpClient -> SEND");
                        d.getTcpClient().send(call);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends a bare PrintOrder only to the device registered under this table id. Nothing is sent
     * when that device is offline.
     */
    public void sendPrintOrder2(String tableId) {
        /**
         * 服务人员或者WIN服务端打印服务单
         */
        final String deviceid = tableId;
        RemoteCall call = new RemoteCall("PrintOrder");
        call.put("deviceid", deviceid);
        call.put("directTo", "main");
        call.put("method", "PrintOrder");

        Device d = deviceList.get(deviceid);
        if (d != null) {
            Log.i("PHPDB", "getTcpClient -> SEND");
            d.getTcpClient().send(call);
            return;
        }
    }

    /**
     * Announces split dish seqs to waiters and the table's device, then refreshes all devices for
     * that order.
     */
    public void sendSplitOrder(String orderid, int tableId, String seqs) {
        /**
         * 通知各设备拆分订单
         */
        RemoteCall call = new RemoteCall("SplitOrder");
        call.put("deviceid", tableId);
        call.put("orderid", orderid);
        call.put("seqs", seqs);
        call.put("directTo", "main");
        call.put("method", "SplitOrder");
        sendToWaiterList(call);
        Device d = deviceList.get(String.valueOf(tableId));
        if (d != null) {
            d.getTcpClient().send(call);
        }
        Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
        sendToAllDeviceUpdateOrderinfo(orderid, tableId, theGlobalParam.getTheAndroidId());
    }

	/* ----------------------------------- Send to client ----------------------------------------- */

    //修改餐次及个数
    public void sendModifyOrder(String devicecode, int num, String orderid, int dishid,
                                BigDecimal totalprice, int dishNumber, int seq) {
        Log.i("PHPDB", "在新進程執行程序。");
        // The waiter broadcast runs on its own thread, so it may reach clients before or after the
        // device refresh below. Nothing orders the two.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("ModifyOrder");
                    call.put("dishid", Integer.valueOf(dishid));
                    call.put("orderid", orderid);
                    call.put("num", Integer.valueOf(num));
                    call.put("dishNumber", Integer.valueOf(dishNumber));
                    call.put("price", totalprice);
                    call.put("seq", Integer.valueOf(seq));
                    call.put("directTo", "main");
                    call.put("method", "ModifyOrder");
                    sendToWaiterList(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        // 除了服务员，其他设备也更新订单数据!
        Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
        if (!isQuickOrder(orderid)) {
            // Integer.parseInt runs on the caller's thread. A non-numeric devicecode throws
            // NumberFormatException out of this method after the waiter thread has already
            // started.
            sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode),
                    theGlobalParam.getTheAndroidId());
        }

    }

    //为已存在的订单增加附加信息
    public void sendModifyAdditionOrder(String devicecode, String orderid, int dishid, BigDecimal totalprice, String subinfo, String subinfoids, BigDecimal addition_price, BigDecimal extra_price, String memo, int seq, String chasetip) {
        RemoteCall call = new RemoteCall("ModifyAdditionOrder");
        call.put("dishid", Integer.valueOf(dishid));
        call.put("orderid", orderid);
        call.put("price", totalprice);
        call.put("subinfo", subinfo);
        call.put("subinfoids", subinfoids);
        call.put("additionprice", addition_price);
        call.put("extraprice", extra_price);
        call.put("memo", memo);
        call.put("chasetip", chasetip);
        call.put("seq", Integer.valueOf(seq));
        call.put("directTo", "main");
        call.put("method", "ModifyAdditionOrder");

        // realtableid is "1" only when the order value is 1. Both -1 and any other value map to
        // "-1".
        if (theGlobalParam.getOrderIdValue(orderid) == 1) {
            call.put("realtableid", "1");
        } else {
            call.put("realtableid", "-1");
        }
        //只有爹單和快點才通信
        if (theGlobalParam.getOrderIdValue(orderid) == 1 || theGlobalParam.getOrderIdValue(orderid) == -1) {
            sendToWaiterList(call);
            // 除了服务员，其他设备也更新订单数据!
            Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
            sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode),
                    theGlobalParam.getTheAndroidId());
        }
    }

    //删除订单
    public void sendDeleteOrder(String devicecode, int num, String orderid, int dishid, int seq) {
        Log.i("PHPDB", "在新進程執行程序。");
        // Quick orders and other orders take separate paths. A quick order notifies only the
        // waiters, on a worker thread. Any other order skips the waiters and only tells the other
        // devices to refresh. This differs from sendModifyOrder, where waiters always hear the
        // change.
        if (isQuickOrder(orderid)) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        RemoteCall call = new RemoteCall("DeleteOrder");
                        call.put("dishid", Integer.valueOf(dishid));
                        call.put("orderid", orderid);
                        call.put("num", Integer.valueOf(num));
                        call.put("seq", Integer.valueOf(seq));
                        call.put("directTo", "main");
                        call.put("method", "DeleteOrder");
                        Log.i("ZenneRiaServer", "sendDeleteOrder to Waiter.");
                        sendToWaiterList(call);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else {
            // 除了服务员，其他设备也更新订单数据!
            Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
            sendToAllDeviceUpdateOrderinfo(orderid, Integer.parseInt(devicecode),
                    theGlobalParam.getTheAndroidId());
        }
    }

    /**
     * devicecode is not included in the RetreatOrder message; the thread sends only dish, order,
     * reason and seq.
     */
    public void sendRetreatOrder(String devicecode, int num, String orderid, int dishid, String reason, int seq) {
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("RetreatOrder");
                    call.put("num", num);
                    call.put("orderid", orderid);
                    call.put("dishid", dishid);
                    call.put("reason", reason);
                    call.put("seq", seq);
                    call.put("directTo", "main");
                    call.put("method", "RetreatOrder");
                    // RetreatOrder reaches waiters and KDS only for orders whose value is 1. For
                    // any other order the thread ends without sending.
                    if (theGlobalParam.getOrderIdValue(orderid) == 1) {
                        sendToWaiterList(call);
                        sendToKdsList(call);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends a label (processing status) change on a new thread.
     */
    public void sendLabelOrder(String devicecode, int num, String orderid, int dishid, int status, int seq) {
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("LabelOrder");
                    call.put("num", num);
                    call.put("orderid", orderid);
                    call.put("dishid", dishid);
                    call.put("status", status);
                    call.put("seq", seq);
                    call.put("directTo", "main");
                    call.put("method", "LabelOrder");
                    // Waiters get the label only for value-1 orders. The device that asked gets it
                    // whenever it is registered in deviceList.
                    if (theGlobalParam.getOrderIdValue(orderid) == 1) {
                        sendToWaiterList(call);
                    }
                    Device d = deviceList.get(devicecode);
                    if (d != null) {
                        d.getTcpClient().send(call);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Answers a single device. waiterList is checked before odeList, so a code present in both is
     * answered only through the waiter entry. A code in neither gets nothing beyond a log line.
     */
    public void sendCanOpen(String devicecode, String tables, int way) {
        Log.i("ZenneRiaServer", "sendCanOpen::" + tables);
        RemoteCall call = new RemoteCall("canOpenTable");
        call.put("tables", tables);
        // readyOpenTable sends way 1 with the reserved ids on success, and way 0 with "" when any
        // table is unavailable.
        call.put("way", way);
        call.put("directTo", "main");
        call.put("method", "canOpenTable");
        Waiter w = waiterList.get(devicecode);
        if (w != null) {
            Log.i("ZenneRiaServer", "w is sent");
            w.getTcpClient().send(call);
        } else {
            Log.i("ZenneRiaServer", "w is null");
            OrderElem oe = odeList.get(devicecode);
            if (oe != null) {
                Log.i("ZenneRiaServer", "oe is sent");
                oe.getTcpClient().send(call);
            } else {
                Log.i("ZenneRiaServer", "oe is null");
            }
        }
    }

    /**
     * Threaded variant of the open-table notice. Unlike the JSON overloads it carries no is_waiter
     * or androidId field.
     */
    public void sendOpen(final String deviceroom, final String deviceid, final String deviceids,
                         final String number, final String activecode, final String groupid,
                         final String orderid, final String staffid) {
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("openTable");
                    call.put("deviceroom", deviceroom);
                    call.put("deviceid", deviceid);
                    call.put("deviceids", deviceids);
                    call.put("group", groupid);
                    call.put("orderid", orderid);
                    // A null activecode goes out on the wire as "". The raw value, possibly null,
                    // is still what sendActivecode receives.
                    call.put("code", activecode == null ? "" : activecode);
                    call.put("uid", staffid);
                    call.put("number", number);
                    call.put("directTo", "main");
                    call.put("method", "openTable");
                    sendToWaiterList(call);
                    sendToKdsList(call);
                    // parseInt(number) runs last. A non-numeric number is caught here only after
                    // waiters and KDS already got openTable, so the activation code is never sent.
                    sendActivecode(deviceid, activecode, orderid, Integer.parseInt(number));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread, unlike the threaded overload. deviceroom, deviceid, deviceids
     * and number must be present in json, because Gson returns null for a missing member and
     * getAsString then fails. Only androidId is optional. activecode is put as given, without the
     * "" default.
     */
    public void sendOpen(JsonObject json, String groupid, String activecode,
                         String orderid, String staffid, int is_waiter) {
        Log.i("ZenneRiaServer", "=======sendOpen 2=========" + json.toString());

        RemoteCall call = new RemoteCall("openTable");

        call.put("deviceroom", json.get("deviceroom").getAsString());
        final String deviceid = json.get("deviceid").getAsString();
        call.put("deviceid", deviceid);
        call.put("deviceids", json.get("deviceids").getAsString());
        call.put("group", groupid);
        call.put("orderid", orderid);
        call.put("uid", staffid);
        call.put("code", activecode);
        final String number = json.get("number").getAsString();
        call.put("number", number);
        call.put("directTo", "main");
        call.put("method", "openTable");
        // is_waiter is passed by the caller; openTable always gives 1.
        call.put("is_waiter", is_waiter);
        String androidId = "";
        if (json.has("androidId")) {
            androidId = json.get("androidId").getAsString();
        }
        call.put("androidId", androidId);
        sendToWaiterList(call);
        sendToKdsList(call);
        // If number is not numeric, this throws to the caller after the openTable broadcast has
        // already gone out.
        sendActivecode(deviceid, activecode, orderid, Integer.parseInt(number));

    }


    /**
     * Open-table notice for an appended or code-based table. It adds table, room, ordering and
     * order-code fields that sendOpen lacks. Waiters and KDS receive it, and then the activation
     * code goes to the table's device.
     */
    public void sendOpen2(JsonObject json, String groupid, String activecode, String orderid,
                          String staffid, int is_append, Table table, int is_waiter) {
        Log.i("ZenneRiaServer", "sendOpen2:" + json.toString());
        int newTableId = table.getM_tableid();
        String order_code = "";

        // order_code is looked up only when appending to an existing, non-empty order id.
        // Otherwise it stays "".
        if (is_append == 1 && orderid != null && !orderid.isEmpty()) {
            OrderPay orderPay = dbView.querySingleOrderPay(orderid);
            if (orderPay != null) {
                order_code = orderPay.getOrder_code();
            }
        }

        RemoteCall call = new RemoteCall("openTable");

        call.put("deviceroom", "" + json.get("deviceroom").getAsString());
        // The target device is derived from the table, not from json. Table 12 gives deviceid "12"
        // and deviceids "12,".
        final String deviceid = newTableId + "";
        call.put("deviceid", deviceid);
        call.put("deviceids", newTableId + ",");
        call.put("group", groupid);
        call.put("orderid", orderid);
        call.put("uid", staffid);
        call.put("code", activecode);
        final String number = json.get("number").getAsString();
        call.put("number", number);
        call.put("is_waiter", is_waiter);
        call.put("is_append", is_append);
        call.put("order_code", order_code);
        call.put("tableId", table.getM_tableid());
        call.put("tableName", table.getM_tablename());
        call.put("roomId", table.getM_roomid());
        List<Room> lsRoom = dbView.queryRoom();
        String roomName = "";
        // The first room whose id matches wins. If no room matches, roomName is sent as "".
        for (Room room : lsRoom) {
            if (room.getRoom_id() == table.getM_roomid()) {
                roomName = room.getRoom_name();
                break;
            }
        }
        call.put("roomName", roomName);
        call.put("ordering", table.getOrdering());
        call.put("directTo", "main");
        call.put("method", "openTable");
        String androidId = "";
        if (json.has("androidId")) {
            androidId = json.get("androidId").getAsString();
        }
        call.put("androidId", androidId);
        Log.i("ZenneRiaServer", "call:" + call.toString());
        sendToWaiterList(call);
        sendToKdsList(call);
        // number must be numeric; a bad value throws here after waiters and KDS already got
        // openTable.
        sendActivecode(deviceid, activecode, orderid, Integer.parseInt(number));
    }


    // 发送桌台订单信息给设备, tableId为桌台号
    public void sendTableInfo(String orderId, int tableId, String sendToDeviceId) {
        Log.i("ZenneRiaServer", "sendTableInfo=" + orderId + "," + tableId + "," + sendToDeviceId);
        // tbl is only dereferenced when an OrderPay exists. In that case tableId must resolve to a
        // table.
        Table tbl = theGlobalParam.getTableByTableid(tableId);
        OrderPay op = dbView.querySingleOrderPay(orderId);

        BigDecimal totalprice = new BigDecimal(0);
        BigDecimal additionprice = new BigDecimal(0);
        // An order id with no OrderPay row means the table is not open. The device then gets a
        // not-open notice instead of table info.
        if (op != null) {
            int personNum = op.getPeople_num();
            String starttime = op.getStart_time();
            int orderstatus = op.getStatus();
            String staffid = op.getUser();
            String ordertime = op.getOrder_datetime();
            int discount = op.getDiscount();
            BigDecimal tips = op.getTips();
            int servicediscount = op.getServicediscount();
            BigDecimal coupon = op.getCoupon();
            int point = op.getPoint();
            String order_code = op.getOrder_code();

            Log.i("ZenneRiaServer", "orderstatus=" + orderstatus);
            // 现在桌台上所有的餐
            List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
            JsonArray jarr = new JsonArray();
            for (OrderDetail od : ls) {

                String additons = od.getDish_additons() == null ? "" : od.getDish_additons();
                String additionids = od.getDish_addtionids() == null ? "" : od.getDish_addtionids();

                JsonObject tmpobj = new JsonObject();
                tmpobj.addProperty("orderid", orderId + "");
                tmpobj.addProperty("deviceid", tableId + "");
                // dish_id为0的菜在dishid后附加菜名
                String dishNameExtString = "";
                // Example: dish id 0 named "Tea" is sent as dishid "0Tea". Every other dish sends
                // just its numeric id.
                if (od.getDish_id() == 0) {
                    dishNameExtString = od.getDish_name();
                }
                Log.i("PHPDB", "dishNameExtString6:" + dishNameExtString);
                tmpobj.addProperty("dishid", od.getDish_id() + dishNameExtString);
                tmpobj.addProperty("number", od.getNumber() + "");
                tmpobj.addProperty("discount", od.getDish_discount() + "");
                tmpobj.addProperty("additions", additons);
                tmpobj.addProperty("addtionids", additionids);
                tmpobj.addProperty("memo", od.getDish_memo());
                tmpobj.addProperty("subtotalprice", od.getDish_addition_price() + "");
                tmpobj.addProperty("dish_price", od.getDish_price() + "");
                tmpobj.addProperty("totalprice", od.getPrice() + "");
                tmpobj.addProperty("printer", od.getDish_printid() + "");
                tmpobj.addProperty("seq", od.getSeq());
                tmpobj.addProperty("status", od.getStatus());
                tmpobj.addProperty("num", od.getNum());
                tmpobj.addProperty("extraPrice",od.getExtra_price() + "");
                tmpobj.addProperty("starttime",od.getStart_time());
                // A missing order time becomes "", while memo and discount_item go out as they
                // are.
                tmpobj.addProperty("ordertime",od.getOrder_datetime() == null ? "" : od.getOrder_datetime());

                String discount_item = od.getDiscountItem();
                tmpobj.addProperty("discount_item",discount_item);
                tmpobj.addProperty("md5_sign",od.getMd5_sign());
                jarr.add(tmpobj);
            }

            // 订单的分组信息
            List<OrderGroup> lsOrderGroup = dbView.getOrderGroupList(orderId);
            JsonArray orderGroupList = new JsonArray();
            // A null group list is sent as an empty array.
            if(lsOrderGroup != null){
                for(OrderGroup orderGroup : lsOrderGroup){
                    JsonObject tmpobj = new JsonObject();
                    tmpobj.addProperty("groupid",orderGroup.getGroupid());
                    tmpobj.addProperty("date_time",orderGroup.getDate_time());
                    tmpobj.addProperty("device",orderGroup.getDevice());
                    tmpobj.addProperty("device_id",orderGroup.getDevice_id());
                    tmpobj.addProperty("order_id",orderGroup.getOrder_id());
                    orderGroupList.add(tmpobj);
                }
            }

            Log.i("ZenneRiaServer", "sendTableInfo::" + jarr.size());

            String methodName = "tableInfo";

            // The reply name depends on whether the target is the table itself. If sendToDeviceId
            // is numeric and equals tableId, the name is "tableInfo"; if it is numeric and
            // differs, it is "changeTableInfo". For example, table 5 sent to device "8" gives
            // "changeTableInfo". A non-numeric id always keeps "tableInfo".
            if(UtilHelper.isNumeric(sendToDeviceId)){
                methodName = Integer.parseInt(sendToDeviceId) == tableId ? "tableInfo" : "changeTableInfo";
            }
            
            RemoteCall call = new RemoteCall(methodName);
            call.put("orderid", orderId);
            call.put("deviceid", tableId + "");
            // 此字段表示发往哪个设备
            call.put("todevice", sendToDeviceId);
            // A missing activation code is sent as "".
            call.put("code", tbl.getM_activationcode() != null ? tbl.getM_activationcode() : "");
            call.put("status", tbl.getM_tablestatus());
            call.put("staffid", staffid);
            call.put("group", tbl.getM_tablegroup());
            call.put("number", personNum);
            call.put("starttime", starttime);
            call.put("ordertime", ordertime);
            call.put("orderstatus", orderstatus);
            call.put("discount", discount);
            call.put("servicediscount", servicediscount);
            call.put("coupon", coupon);
            call.put("point", point);
            call.put("tips", tips);
            call.put("detail", jarr);
            call.put("ordergroup",orderGroupList);
            call.put("order_code", order_code);
            call.put("directTo", "main");
            call.put("method", methodName);
            Log.i("ZenneRiaServer", call.toString());
            // Delivery is to the single device registered under sendToDeviceId. If that device is
            // not in deviceList, the call is built and dropped.
            Device d = deviceList.get(sendToDeviceId);
            if (d != null) {
                d.getTcpClient().send(call);
            }
        } else
        // 桌台未打开
        {
            Log.i("ZenneRiaServer", "op = null set sendTableNotOpen");
            sendTableNotOpen(sendToDeviceId);
        }

    }

    /**
     * Announces a completed split to waiters and refreshes the other devices, on a new thread.
     */
    public void sendSplitTable(int oldTableid, int splitTableid) {
        Log.i("PHPDB", "發送分臺成功的提示:sendSplitTable");
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("splitTable");
                    call.put("oldTableid", oldTableid);
                    call.put("splitTableid", splitTableid);
                    call.put("directTo", "main");
                    call.put("method", "splitTable");
                    sendToWaiterList(call);
                    // 除了服务员，其他设备也更新订单数据!
                    Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
                    // A split has no single order id, so the refresh is sent with an empty order
                    // id and the old table as the device.
                    sendToAllDeviceUpdateOrderinfo("", oldTableid,
                            theGlobalParam.getTheAndroidId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    //合单
    public void sendCombineTable(final String noworderId, final String toorderId,
                                 final int nowtableId, final int totableId, final int togroupno,
                                 final int personnum, final int orderstatus) {
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("combineTable");
                    call.put("noworderid", noworderId);
                    call.put("toorderid", toorderId);
                    call.put("nowdeviceid", nowtableId);
                    call.put("todeviceid", totableId);
                    call.put("togroup", togroupno);
                    call.put("personnum", personnum);
                    call.put("orderstatus", orderstatus);
                    call.put("directTo", "main");
                    call.put("method", "combineTable");
                    sendToWaiterList(call);
                    sendToKdsList(call);
                    Device d = deviceList.get(nowtableId + "");
                    Device d2 = deviceList.get(totableId + "");
                    // Both devices are looked up only in deviceList. A table not registered there
                    // gets neither the resend nor the cancel.
                    Log.i("ZenneRiaServer", "sendCombineTable::" + (d == null) + ",," + (d2 == null));
                    if (d != null) {
                        // 合台需要重新发一次
                        sendTableInfo(noworderId, nowtableId, nowtableId + "");
                    }
                    if (d2 != null) {
                        // 另一台现在已经空了
                        sendCancelTable(toorderId, togroupno + "", totableId + "", theGlobalParam.getLocalIP());
                    }
                    // 除了服务员，其他设备也更新订单数据!
                    Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
                    sendToAllDeviceUpdateOrderinfo(noworderId, nowtableId,
                            theGlobalParam.getTheAndroidId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Moves an order between tables for all device types. The old table's device gets changeTable,
     * and the new table's device gets a snapshot.
     */
    public void sendChangeTable(final String orderId, final String oldTableId, final String newTableId) {
        Log.i("PHPDB", "在新進程執行程序。");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("ZenneRiaServer", "sendChangeTable:" + oldTableId + ":::" + newTableId);
                    RemoteCall call = new RemoteCall("changeTable");
                    call.put("orderid", orderId);
                    call.put("olddeviceid", oldTableId);
                    call.put("deviceid", newTableId);
                    call.put("directTo", "main");
                    call.put("method", "changeTable");
                    sendToWaiterList(call);
                    sendToKdsList(call);

                    sendToMenuOrderList(call);

                    Device d = deviceList.get(oldTableId);
                    Device d2 = deviceList.get(newTableId);
                    //让旧座位显示空桌
                    if (d != null) {
                        d.getTcpClient().send(call);
                    }

                    //让新座位显示订单内容
                    if (d2 != null) {
                        // The snapshot is built from the old table id but sent to the new table's
                        // device, so sendTableInfo names it "changeTableInfo" whenever the ids
                        // differ. For example, moving 3 to 7 gives changeTableInfo.
                        int theTableId = Integer.parseInt(oldTableId);
                        sendTableInfo(orderId, theTableId, newTableId);
                    }
                    Log.i("ZenneRiaServer", "通知其他設備更新訂單數據");
                    sendToAllDeviceUpdateOrderinfo(orderId, Integer.parseInt(oldTableId), theGlobalParam.getTheAndroidId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * 发送准备结帐信息到对应的点菜端
     *
     * @param did        设备代码
     * @param tableId    台号
     * @param orderId    订单号
     * @param orderstatus 订单状态
     * @param splitdish  是否切单 0-未切单，1-切单
     * @param ip    設備ip
     */
    public void sendReadyBill(final String did, final int tableId, final String orderId, final int orderstatus, final boolean splitdish, final String ip) {
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    theGlobalParam.UpdateTableOrderStatus(tableId, orderId, orderstatus);
                    RemoteCall call = new RemoteCall("readyBill");
                    call.put("tableId", tableId);
                    call.put("orderId", orderId);
                    call.put("orderstatus", orderstatus);
                    call.put("splitdish", (splitdish ? 1 : 0));
                    call.put("directTo", "main");
                    call.put("method", "readyBill");
                    // The did overload skips the waiter whose code equals did, so the device that
                    // asked for the bill gets no echo.
                    sendToWaiterList(call, did);

                    if (orderstatus == 3) {
                        //更新窗口显示信息
                        sendToWindowShow(call, ip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 发送准备交易信息到窗口显示
     *
     * @param orderId 订单号
     */
    public void sendReadyTransaction(final int tableId, final String orderId, final BigDecimal lastprice, final String ip) {
        RemoteCall call = new RemoteCall("readyTransaction");
        call.put("tableId", tableId);
        call.put("orderId", orderId);
        call.put("lastprice", lastprice);
        call.put("directTo", "main");
        call.put("method", "readyTransaction");
        sendToWindowShow(call, ip);
    }
    
    /**
     * Passes the finished order id to every waiter, then raises onTransactionEnd with the raw
     * request.
     */
    public void finishTransaction(TCPClient client, JsonObject json) {
        RemoteCall call = new RemoteCall("finishTransaction");
        call.put("orderid", json.get("orderid").getAsString());
        call.put("directTo", "main");
        call.put("method", "finishTransaction");
        sendToWaiterList(call);
        dispatchEvent(ZenneRiaEvent.onTransactionEnd, json);
    }

    /**
     * Waiters get only the error notice; the request details go to the onTransactionErr listeners.
     */
    public void errTransaction(TCPClient client, JsonObject json) {
        RemoteCall call = new RemoteCall("errTransaction");
        //通知交易出错
        call.put("directTo", "main");
        call.put("method", "errTransaction");
        sendToWaiterList(call);
        dispatchEvent(ZenneRiaEvent.onTransactionErr, json);
    }

    /**
     * Relays a bill summary to the window show whose pay IP matches the requesting client's
     * address. Every field must be present.
     */
    public void OpWindowShow(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "OpWindowShow::" + json.toString());
        sendWindowShow(json.get("info").getAsString(), json.get("tableid").getAsInt(),
                json.get("total").getAsBigDecimal(), json.get("orderid").getAsString(),
                json.get("lastprice").getAsBigDecimal(), json.get("tip").getAsBigDecimal(),
                json.get("discount").getAsInt(), json.get("service").getAsBigDecimal(),
                json.get("vat").getAsBigDecimal(), json.get("coupon").getAsBigDecimal(),
                json.get("point").getAsBigDecimal(), client.getIpAddress());
    }

    /**
     * 发送取消台位通知到各设备
     */
    public void sendCancelTable(final String orderId, final String groupNo, final String tableId, final String ip) {
        Log.i("PHPDB", "在新進程執行程序:sendCancelTable。");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("cancelTable");
                    call.put("orderid", orderId);
                    call.put("group", groupNo);
                    call.put("tableId", tableId);

                    call.put("directTo", "main");
                    call.put("method", "cancelTable");
                    sendToWaiterList(call);
                    sendToKdsList(call);
                    sendToOrdList(call);

                    sendToMenuOrderList(call);
                    Device d = deviceList.get(tableId);
                    if (d != null) {
                        d.getTcpClient().send(call);
                    }

                    RemoteCall call1 = new RemoteCall("readyBill");
                    call1.put("tableId", tableId);
                    call1.put("orderId", orderId);
                    call1.put("orderstatus", 3);
                    call1.put("directTo", "main");
                    call1.put("method", "readyBill");
                    sendToWindowShow(call1, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 发送结帐完成通知到各设备
     *
     * @param orderId 订单号
     * @param groupNo 台位组
     * @param tableId 台位代码
     */
    public void sendFinish(final String orderId, final int groupNo, final int tableId, final String ip) {
        Log.i("PHPDB", "在新進程執行程序。");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("FinishTable");
                    call.put("orderid", orderId);
                    call.put("group", groupNo);
                    call.put("tableId", tableId);

                    call.put("directTo", "main");
                    call.put("method", "FinishTable");
                    sendToWaiterList(call);
                    sendToKdsList(call);
                    sendToOrdList(call);

                    sendToMenuOrderList(call);
                    Device d = deviceList.get(tableId + "");
                    //結帳後通知訂單删除
                    if (d != null) {
                        d.getTcpClient().send(call);
                    }

                    //結帳結束后通知窗口订单删除
                    sendToWindowShow(call, ip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Callers pass 1 when a print helper logs in and 0 when the last one leaves. Waiters, KDS and
     * order devices are told.
     */
    public void sendPrintHelperOnline(final int way) {
        RemoteCall call = new RemoteCall("PrinterHelperOnline");

        call.put("way", way);

        call.put("directTo", "main");
        call.put("method", "PrinterHelperOnline");
        sendToWaiterList(call);
        sendToKdsList(call);
        sendToOrdList(call);
    }

    /**
     * 发送信息到窗口
     */
    public void sendWindowShow(final String jastr, final int tableId, final BigDecimal total, final String orderid,
                               final BigDecimal lastprice, final BigDecimal tip, final int discount, final BigDecimal service,
                               final BigDecimal vat, final BigDecimal couponmoney, final BigDecimal pointmoney, final String ip) {
        RemoteCall call = new RemoteCall("WindowShow");
        call.put("info", jastr);
        call.put("total", "" + total);
        call.put("discount", "" + discount);
        call.put("tableid", "" + tableId);
        call.put("orderid", "" + orderid);
        call.put("lastprice", "" + lastprice);
        call.put("tip", "" + tip);
        call.put("service", "" + service);
        call.put("vat", "" + vat);
        call.put("coupon", "" + couponmoney);
        call.put("point", "" + pointmoney);
        call.put("directTo", "main");
        call.put("method", "WindowShow");

        sendToWindowShow(call, ip);
    }

    /**
     * Registers the device. For menu devices it also keeps a comma-terminated login list and count
     * in settings, and then raises onLogin.
     */
    public void login(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "login::" + json.toString());
        if (isDeviceUnique(client, json)) {
            //登录来自点菜宝时，保存登录的记录
            if (json.get("devicetype").getAsInt() == 3) {
                Log.i("PHPDB", "记录login的记录");
                String deviceLoginRecord = DataUtil.getSettingStringValueByKey(GlobalParam.getContext(), "menuDeviceLoginRecord");
                String devicecode = json.get("deviceid").getAsString();

                int menuDeviceNum = 0;
                if (deviceLoginRecord != null) {
                    // The leading comma stops partial matches. For example, with record "11," the
                    // code "1" checks ",11," for ",1,", finds nothing, and is appended as "11,1,".
                    if (!("," + deviceLoginRecord).contains("," + devicecode + ",")) {
                        deviceLoginRecord = deviceLoginRecord + devicecode + ",";
                    }
                } else {
                    deviceLoginRecord = devicecode + ",";
                }
                // split drops the trailing empty piece, so "A1,B2,C3," counts 3.
                String[] deviceLogin = deviceLoginRecord.split(",");
                if (deviceLogin != null) {
                    menuDeviceNum = deviceLogin.length;
                }
                DataUtil.setSettingStringValueByKey(GlobalParam.getContext(), "menuDeviceLoginRecord", deviceLoginRecord);
                DataUtil.setSettingIntValueByKey(GlobalParam.getContext(), "menuDeviceLoginRecordNum", menuDeviceNum);
            }
            dispatchEvent(ZenneRiaEvent.onLogin, json);
        }
    }

    /**
     * Same registration as login but with no menu-device bookkeeping.
     */
    public void menuLogin(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "menuLogin::" + json.toString());
        if (isDeviceUnique(client, json)) {
            dispatchEvent(ZenneRiaEvent.onLogin, json);
        }
    }

    /**
     * Registers the connection under its device code, and replaces any earlier connection with
     * that code rather than rejecting it. It then sends onLogin with the printer count, menu
     * version and sold-out dishes. Any exception sends onLoginError and returns false.
     */
    protected Boolean isDeviceUnique(TCPClient client, JsonObject json) {
        try {
            int devicetype = json.get("devicetype").getAsInt();
            String devicecode = json.get("deviceid").getAsString();
            String deviceroom = json.get("deviceroom").getAsString();
            // The unique id is set before the maps change, so getDeviceByTCPClient works for this
            // client as soon as it is registered.
            client.setUniqueId(devicecode);
            Log.i("PHPDB", "device json:" + json.toString());
            if (deviceList.containsKey(devicecode)) {
                deviceList.remove(devicecode);
            }
            Log.i("PHPDB", "add new device:" + json.toString());
            deviceList.put(devicecode, new Device(client, this, devicetype, devicecode, deviceroom));
            Log.i("PHPDB", "add deviceList in server");
            // GlobalParam gets its own Device object for the same client, not the instance stored
            // in deviceList.
            theGlobalParam.setDeviceList(devicecode, new Device(client, this, devicetype, devicecode, deviceroom));

            if (devicetype == 2) {//waiter
                if (waiterList.containsKey(devicecode)) {
                    waiterList.remove(devicecode);
                }
                waiterList.put(devicecode, new Waiter(client, this));
                theGlobalParam.setWaiterList(devicecode, new Waiter(client, this));
            } else if (devicetype == 3) {//MenuOrder
                if (menuList.containsKey(devicecode)) {
                    menuList.remove(devicecode);
                }
                menuList.put(devicecode, new MenuOrder(client, this));
                theGlobalParam.setMenuOrderList(devicecode, new MenuOrder(client, this));
            } else if (devicetype == 4) {//KDS
                if (kdsList.containsKey(devicecode)) {
                    kdsList.remove(devicecode);
                }
                kdsList.put(devicecode, new Kds(client, this));
                theGlobalParam.setKdsList(devicecode, new Kds(client, this));
            } else if (devicetype == 5) {//Printer
                if (prnList.containsKey(devicecode)) {
                    prnList.remove(devicecode);
                }
                // Every print-helper login marks printing online and notifies waiters, KDS and
                // order devices, even when other helpers were already connected.
                prnList.put(devicecode, new Printer(client, this));
                theGlobalParam.setbPrnOnline(true);

                sendPrintHelperOnline(1);

                Log.i("ZenneRiaServer", "set prnt on line");
            } else if (devicetype == 6) {//ORD
                if (odeList.containsKey(devicecode)) {
                    odeList.remove(devicecode);
                }
                odeList.put(devicecode, new OrderElem(client, this));
                theGlobalParam.setOdeList(devicecode, new OrderElem(client, this));
            } else if (devicetype == 12) {//WindowShow
                if (wshowList.containsKey(devicecode)) {
                    wshowList.remove(devicecode);
                }
                wshowList.put(devicecode, new WindowShow(client, this, deviceroom));
            } else if (devicetype == 15) {//客顯顧客
                if (displayList.containsKey(devicecode)) {
                    displayList.remove(devicecode);
                }
                displayList.put(devicecode, new Display(client, this));
                theGlobalParam.setDisplayList(devicecode, new Display(client, this));
            }
            // A missing directTo field throws here after registration, so the client stays
            // registered yet receives onLoginError.
            RemoteCall call = new RemoteCall("onLogin", (json.get("directTo").getAsString()));
            call.put("serverResponse", "Succ to Login");
            call.put("prnsize", prnList.size());
            //Send Menu version back
            Log.i("ZenneRiaServer", "send Menuversion");
            Menuversion mv = dbView.getMenuversionDeail();
            if (mv != null) {
                call.put("version", mv.getVersion_num());
                call.put("auto_update", mv.getAuto_update());
                call.put("is_updated", mv.getIs_updated());

                call.put("auto_upgrade_app", mv.getAuto_upgrade_app());

                Log.i("ZenneRiaServer", "send Menuversion info=>version:" + mv.getVersion_num()
                        + ";auto_update:" + mv.getAuto_update()
                        + ";is_updated:" + mv.getIs_updated());
            }
            Log.i("ZenneRiaServer", "send soldout dish");
            //获取当前沽清的菜品
            List<Dish> lsDishSoldout = dbView.querySoldoutDish(theGlobalParam.getCurlanguage());
            String soldoutDishIds = "";
            if (lsDishSoldout != null) {
                Log.i("ZenneRiaServer", "lsDishSoldout size:" + lsDishSoldout.size());

                for (Dish dish : lsDishSoldout) {
                    Log.i("ZenneRiaServer", "soldout dishid:" + dish.getDish_id()
                            + ";name:" + dish.getDish_name()
                            + ";soldout:" + dish.getSoldout());

                    soldoutDishIds += dish.getDish_id() + ",";
                }
                Log.i("ZenneRiaServer", "soldoutDishIds:" + soldoutDishIds);
            }
            call.put("soldoutDishIds", soldoutDishIds);
            client.send(call);
        } catch (Exception e) {
            Log.i("ZenneRiaServer", "send Login info:onLoginError");
            RemoteCall call = new RemoteCall("onLoginError");
            call.put("error", "Devicecode taken.");
            client.send(call);
            return false;
        }
        return true;
    }

    /**
     * Print results from helpers go straight to onPrintResult listeners.
     */
    public void printFeedBack(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "printFeedBack::" + json.toString());
        dispatchEvent(ZenneRiaEvent.onPrintResult, json);
    }

    /**
     * Announces a ready bill to the other waiters. If the requester is a waiter, it also gets the
     * split-payment rows recorded so far with the order's discount.
     */
    public void readyBill(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "readyBill::" + json.toString());
        String devicecode = json.get("deviceid").getAsString();
        int tableid = json.get("tableId").getAsInt();
        String orderid = json.get("orderId").getAsString();
        int orderstatus = json.get("orderstatus").getAsInt();
        int splitdish = json.get("splitdish").getAsInt();

        // Orders whose value is -1 return before any broadcast or reply.
        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            return;
        }

        sendReadyBill(devicecode, tableid, orderid, orderstatus, (splitdish == 1), client.getIpAddress());
        Waiter w = waiterList.get(devicecode);
        if (w != null) {
            List<OrderSplit> ls = dbView.queryOrderSplit(orderid);
            JsonArray jarr = new JsonArray();
            for (OrderSplit od : ls) {
                JsonObject tmpobj = new JsonObject();
                tmpobj.addProperty("orderid", orderid);
                tmpobj.addProperty("dishidstrs", od.getM_dish_idstrs());
                tmpobj.addProperty("ordertime", od.getM_ordertime());
                tmpobj.addProperty("payway", od.getM_payway());
                tmpobj.addProperty("change", od.getM_change());
                tmpobj.addProperty("dishprice", od.getM_dishprice());
                tmpobj.addProperty("numst", od.getM_numst());
                tmpobj.addProperty("personnum", od.getM_personnum());
                tmpobj.addProperty("price", od.getM_price());
                tmpobj.addProperty("serviceprice", od.getM_serviceprice());
                tmpobj.addProperty("tips", od.getM_tips());
                tmpobj.addProperty("totaldue", od.getM_totaldue());
                tmpobj.addProperty("vatprice", od.getM_vatprice());

                jarr.add(tmpobj);
            }

            OrderPay op = dbView.querySingleOrderPay(orderid);

            dbView.queryOrderSplit(orderid);

            if (op != null) {

                RemoteCall call = new RemoteCall("splitBillInfo");
                call.put("deviceid", devicecode);
                call.put("tableId", tableid);
                call.put("orderId", orderid);

                call.put("discount", op.getDiscount());

                call.put("detail", jarr);
                call.put("directTo", "main");

                w.getTcpClient().send(call);
            }
        }
    }

    /**
     * Records final payment and closes the table. Status 0 is cached and stored, the accounting
     * flag is cleared, the group's tables are closed, finish is broadcast, and onFinishTable is
     * raised.
     */
    public void lastBill(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "lastBill::" + json.toString());
        String opdevice = json.get("deviceid").getAsString();
        String orderid = json.get("orderid").getAsString();
        BigDecimal vat = json.get("vat").getAsBigDecimal();
        BigDecimal gathering = new BigDecimal(0);
        // gathering, oddChange and memberid may be JSON null and then become 0 or "", but their
        // keys must exist.
        if (!json.get("gathering").isJsonNull()) {
            gathering = json.get("gathering").getAsBigDecimal();
        }
        BigDecimal oddChange = new BigDecimal(0);
        if (!json.get("oddChange").isJsonNull()) {
            oddChange = json.get("oddChange").getAsBigDecimal();
        }

        BigDecimal serviceCharge = json.get("serviceCharge").getAsBigDecimal();
        BigDecimal lastPrice = json.get("lastPrice").getAsBigDecimal();
        String paydatetime = json.get("paydatetime").getAsString();
        BigDecimal tips = json.get("tips").getAsBigDecimal();
        String payway = json.get("payway").getAsString();
        int tableid = json.get("tableid").getAsInt();
        int group = json.get("group").getAsInt();
        int discount = json.get("discount").getAsInt();
        String remark = json.get("remark").getAsString();
        String memberid = "";

        int servicediscount = json.get("servicediscount").getAsInt();
        BigDecimal coupon = json.get("coupon").getAsBigDecimal();
        int point = json.get("point").getAsInt();

        if (!json.get("memberid").isJsonNull()) {
            memberid = json.get("memberid").getAsString();
        }

        if (json.has("discount_real") && !json.get("discount_real").isJsonNull()) {
            Log.i("PHPDB", "update discount real:" + json.get("discount_real").getAsBigDecimal());
            dbManager.updateOrderPay_discountReal(orderid, json.get("discount_real").getAsBigDecimal());
        }
        dbManager.updateOrderPay_discount(orderid, discount);
        dbManager.updateOrderPay_remark(orderid, remark);
        dbManager.updateOrderPay_account(orderid, vat, gathering, oddChange, serviceCharge, lastPrice, paydatetime, tips, payway, opdevice, memberid, servicediscount, coupon, point);
        theGlobalParam.UpdateTableOrderStatus(tableid, orderid, 0);
        dbManager.updateMyTableOrderStatus(tableid, 0);

        theGlobalParam.setIsAccounting(false);
        // The table cache is reloaded before the group lookup so the lookup reflects the database.
        theGlobalParam.setLsTableInfo(dbView.queryTable());
        List<Table> sLsTables = theGlobalParam.getLsTablesByGroup(group);
        Log.i("ZenneRiaServer", "sLsTables size:" + sLsTables.size());
        // When the sent group number yields no tables, the table's stored group is used instead
        // and also sent in the finish notice.
        if (sLsTables == null || sLsTables.size() <= 0) {
            Table newTable = dbView.queryTableById(tableid);
            group = newTable.getM_tablegroup();

            Log.i("ZenneRiaServer", "new table groupno:" + group);
            sLsTables = theGlobalParam.getLsTablesByGroup(group);
            Log.i("ZenneRiaServer", "new table sLsTables size:" + sLsTables.size());
        }

        theDataDealHelper.closeTable(opdevice, sLsTables, orderid, tableid, 1, "room", "");

        sendFinish(orderid, group, tableid, client.getIpAddress());

        dispatchEvent(ZenneRiaEvent.onFinishTable, json);
    }

    /**
     * 分單結賬
     * @param json
     */
	public void splitBill(TCPClient tcpClient, JsonObject json) {

        Log.i("ZenneRiaServer", "splitBill::" + json.toString());
        String devicecode = json.get("deviceid").getAsString();
        int discount = json.get("opdiscount").getAsInt();
        String orderid = json.get("orderid").getAsString();
        this.dbManager.updateOrderPay_discount(orderid, discount);
        
        OrderSplit osplit = new OrderSplit();
        osplit.setM_change(json.get("change").getAsBigDecimal());
        String shouldDishes= json.get("dishidstrs").getAsString();
        osplit.setM_dish_idstrs(shouldDishes);
		// dishidstrs holds "num:flag" pairs. For example, "41:1,42:0" marks only detail 41 as
		// split. Each pair needs a colon and numeric parts.
		if (shouldDishes != null && shouldDishes.length() > 0) {
			String[] arr = shouldDishes.split(",");
			for (String s : arr) {
				String[] tmparr = s.split(":");
				if (Integer.parseInt(tmparr[1]) == 1) {
					this.dbManager.updateOrderDetail_splitnum(Integer.parseInt(tmparr[0]), orderid);
				}
			}
		}

		String memberid = "";
		if (!(json.get("memberid").isJsonNull())) {
			memberid = json.get("memberid").getAsString();
		}
		osplit.setMembership_id(memberid);
		osplit.setM_ordertime(json.get("ordertime").getAsString());
		osplit.setM_payway(json.get("payway").getAsString());
		osplit.setM_dishprice(json.get("dishprice").getAsBigDecimal());
		osplit.setM_personnum(json.get("personnum").getAsInt());
		osplit.setM_price(json.get("price").getAsBigDecimal());
		osplit.setM_serviceprice(json.get("serviceprice").getAsBigDecimal());
		osplit.setM_tips(json.get("tips").getAsBigDecimal());
		osplit.setM_totaldue(json.get("totaldue").getAsBigDecimal());
		osplit.setM_vatprice(json.get("vatprice").getAsBigDecimal());
		osplit.setM_order_id(orderid);
		osplit.setCoupon(json.get("coupon").getAsBigDecimal());
		osplit.setPoint(json.get("point").getAsInt());
		
		
		this.dbManager.addOrderSplit(osplit);

		List<OrderSplit> ls = this.dbView.queryOrderSplit(orderid);
		for (OrderSplit os : ls)
		{
			Log.i("ZenneRiaServer", "splitBill::" + os.getM_numst());
		}
		// The reply carries the highest split number after the insert, not a count of the rows
		// logged above.
		int numst = dbView.GetMaxOrderSplitNum(orderid);
		
        
        //通知該設備分單結果
		RemoteCall call = new RemoteCall("OnSplitBill");
		call.put("orderId", orderid);
		call.put("numst", numst);
		call.put("directTo", "main");
		Waiter w = waiterList.get(devicecode);
		TCPClient tc = w != null ? w.getTcpClient() : tcpClient;
		tc.send(call);
	}
    
    /**
     * 點菜了
     * @param json
     */
    public void clientOrder(TCPClient tcpClient, JsonObject json) {
        String devicecode = json.get("deviceid").getAsString();
        //点菜时对特殊菜品做特殊处理
        String dishStr = json.get("dishid").getAsString();
        int dishId = 0;
        String dishName;
        BigDecimal dishPrice = new BigDecimal(0);
        // number must be a non-zero integer string; a custom dish divides by it.
        int choosedDishNum = Integer.parseInt(json.get("number").getAsString()); // 前臺选择的点菜数量
        BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();

        String md5_sign = "";
        if (json.has("md5_sign")) {
            md5_sign = json.get("md5_sign").getAsString();
        }
        Log.i("ZenneRiaServer", "md5_sign:" + md5_sign);

        // seq is random in 0..8999999 and identifies the line in later modify, delete and label
        // requests.
        int seq = (int) (Math.random() * 9000000);
        String discount_item="No";
        // Custom dishes arrive as "0" plus a name. Their unit price is the total divided by the
        // count, rounded half up. For example, "0Tea", total 9 and number 2 give name "Tea" and
        // price 4.5.
        if(dishStr.startsWith("0")){
        Log.i("ZenneRiaServer","dish info:"+dishStr);	
        dishName=dishStr.substring(1);
        dishPrice = totalprice.divide(new BigDecimal(choosedDishNum), priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
        }else {
		dishId = Integer.parseInt(dishStr);
			Dish dish = theGlobalParam.getDishByDishid(dishId);
			dishName = dish.getDish_name();
			// For catalog dishes a sent dish_price overrides the catalog price.
			if(json.has("dish_price")){
			    dishPrice=json.get("dish_price").getAsBigDecimal();
			}else{
		    dishPrice = dish.getDish_price();
			}
		    discount_item=dish.getDiscountItem();
		}
        Log.i("ZenneRiaServer","dish info:"+dishName+",,dishPrice:" + dishPrice);
        String orderId = json.get("orderid").getAsString();
        int printerid = Integer.parseInt(json.get("printer").getAsString());
        BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal(); // 规格价格和
        BigDecimal extraPrice = json.get("extraPrice").getAsBigDecimal();
        String dishMemo = json.get("memo").getAsString();
        String subInfo = json.get("additions").getAsString();

        String subinfoids = json.get("addtionids").getAsString();
        int dishDisscount = Integer.parseInt(json.get("discount").getAsString());
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String starttime = sdf2.format(curDate);

        Log.i("ZenneRiaServer", "theGlobalParam.getOrderIdValue(orderId)::" + theGlobalParam.getOrderIdValue(orderId));

        // Orders whose value is -1 get an OrderPay created on demand, with table -1, one person
        // and discount 100, so the detail has a parent row.
        if (theGlobalParam.getOrderIdValue(orderId) == -1) {
            OrderPay oPay = this.dbView.querySingleOrderPay(orderId);
            if (oPay == null) {
                oPay = new OrderPay();
                oPay.setTable_id(-1);
                oPay.setOrder_id(orderId);
                oPay.setPeople_num(1);
                oPay.setUser("");
                oPay.setStatus(0);
                oPay.setTips(new BigDecimal(0));
                oPay.setDiscount(100);       
				oPay.setStart_time(starttime);
				oPay.setOrder_datetime("");

				oPay.setServicediscount(theGlobalParam.getMycompany().getService_charge());
				this.dbManager.addOrderPay(oPay);
                Log.i("PHPDB", "新建一個orderpay");
            }

            String dishNameExtString = "";
            if (dishId == 0) {
                dishNameExtString = dishName;
            }

           Log.i("PHPDB", "dishNameExtString4:" + dishNameExtString);
        }
		
		String device="";
		if(json.has("device")){
	    device=json.get("device").getAsString();
		}
		Log.i("ZenneRiaServer","device:"+device);
		
        OrderDetail od = new OrderDetail();
        od.setDish_id(dishId);
        od.setOrder_id(orderId);
        od.setStatus(0);
        od.setSeq(seq);
        od.setDish_name(dishName);
        od.setDish_printid(printerid);//打印机
        od.setNumber(choosedDishNum); // 下单数量
        od.setDish_price(dishPrice);
        od.setPrice(totalprice); // 该菜总价
        od.setDish_memo(dishMemo);
        od.setDish_additons(subInfo);

        od.setDish_addtionids(subinfoids);
        od.setDish_discount(dishDisscount); // 樓面折扣
        od.setDish_addition_price(subdishTotalPrice); // 菜品规格总价
        od.setExtra_price(extraPrice); // 附加费
        od.setStart_time(starttime);
        od.setMd5_sign(md5_sign);
		od.setDiscountItem(discount_item);
        od.setDevice(device);
        this.dbManager.addOrderDetail(od);
        // The detail's num is taken as the highest num for the order right after the insert.
        int num = dbView.GetMaxOrderDetailNum(orderId);
        od.setNum(num);

        this.dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item",
                orderId + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo,
                devicecode, ""));

        int tableid = this.dbView.GetTableIdByOrder(orderId);
        this.dbManager.updateMyTableOrderStatus(tableid, 2);

        sendClientOrder(orderId, devicecode, dishStr, num, choosedDishNum + "", dishDisscount + "", subInfo, subinfoids, dishMemo, extraPrice + "",
                subdishTotalPrice + "", totalprice + "", printerid + "", 0, seq,starttime,md5_sign,dishPrice);
		
        if (theGlobalParam.getOrderIdValue(orderId) > -1) {
            dispatchEvent(ZenneRiaEvent.onClientOrder, json);
        }
    }

    /**
     * Stores a positive discount for a non-empty order. tableId is read only to require it.
     */
    public void OrderPayDiscount(TCPClient tcpClient, JsonObject json) {

        Log.i("ZenneRiaServer", "OrderPayDiscount");

        json.get("tableId").getAsInt();
        int discount = json.get("discount").getAsInt();
        String orderId = json.get("orderid").getAsString();

        if (discount > 0 && orderId != null && !orderId.isEmpty()) {
            Log.i("ZenneRiaServer", "修改訂單的折扣");
            this.dbManager.updateOrderPay_discount(orderId, discount);
            
        }
        
        if (theGlobalParam.getOrderIdValue(orderId) > -1) {
        	Log.i("ZenneRiaServer", "更新前臺的訂單數據");
        	 dispatchEvent(ZenneRiaEvent.onClientOrder, json);
        	
        }
    }

    /**
     * 連加
     * @param json
     */
    public void clientOrder2(TCPClient tcpClient, JsonObject json) {
        String devicecode = json.get("deviceid").getAsString();

        String dishStr = json.get("dishid").getAsString();
        int dishId = 0;
        String dishName;
        BigDecimal dishPrice = new BigDecimal(0);
        int choosedDishNum = Integer.parseInt(json.get("number").getAsString()); // 前臺选择的点菜数量
        BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();
        int num = json.get("num").getAsInt();
        int seq = (int) (Math.random() * 9000000);
        String md5_sign = "";
        if (json.has("md5_sign")) {
            md5_sign = json.get("md5_sign").getAsString();
        }
        Log.i("ZenneRiaServer", "md5_sign:" + md5_sign);

        Log.i("ZenneRiaServer","clientOrder2->check md5_sign:" + md5_sign);
        // A signature seen before returns at once. A new one is recorded with the current
        // timestamp, and entries older than 10 timestamp units are purged after the check.
        if (theGlobalParam.checkDishRequest(md5_sign)) {
            Log.i("ZenneRiaServer", "sendClientOrder2:已经添加，不需要再添加。");
            return;
        } else {
            theGlobalParam.setDishRequestList(md5_sign, theGlobalParam.getTimestamp());
        }
        
        theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp() - 10);
        
        String discount_item="No";
        if(dishStr.startsWith("0")){
        	 Log.i("ZenneRiaServer","dish info:"+dishStr);	
             dishName=dishStr.substring(1);
             dishPrice = totalprice.divide(new BigDecimal(choosedDishNum), priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
		 }else {
		    dishId = Integer.parseInt(dishStr);
			Dish dish = theGlobalParam.getDishByDishid(dishId);
			dishName = dish.getDish_name();
		    dishPrice = dish.getDish_price();
		    discount_item=dish.getDiscountItem();
        }
        Log.i("ZenneRiaServer","dish info:"+dishName+",,"+dishPrice);
        String orderId = json.get("orderid").getAsString();
        int printerid = Integer.parseInt(json.get("printer").getAsString());
        BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal(); // 规格价格和
        BigDecimal extraPrice = json.get("extraPrice").getAsBigDecimal();
        String dishMemo = json.get("memo").getAsString();
        String subInfo = json.get("additions").getAsString();
        String subinfoids = json.get("addtionids").getAsString();
        int dishDisscount = Integer.parseInt(json.get("discount").getAsString());
		String device="";
		if(json.has("device")){
	    device=json.get("device").getAsString();
		}
		Log.i("ZenneRiaServer","device:"+device);
		
        Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String starttime = sdf2.format(curDate);
         
        Log.i("ZenneRiaServer","theGlobalParam.getOrderIdValue(orderId)::" + theGlobalParam.getOrderIdValue(orderId));
        if (theGlobalParam.getOrderIdValue(orderId) == -1) {
            OrderPay oPay = this.dbView.querySingleOrderPay(orderId);
            if (oPay == null) {
                oPay = new OrderPay();
                oPay.setTable_id(-1);
                oPay.setOrder_id(orderId);
                oPay.setPeople_num(1);
                oPay.setUser("");
                oPay.setStatus(0);
                oPay.setTips(new BigDecimal(0));
                oPay.setDiscount(100);
                oPay.setStart_time(starttime);
                oPay.setOrder_datetime("");
                oPay.setServicediscount(theGlobalParam.getMycompany().getService_charge());
                this.dbManager.addOrderPay(oPay);
                Log.i("PHPDB", "新建一個orderpay");
            }			
        }

        List<OrderDetail> lsOrderDetails = this.dbView.querySelfOrderDetail(orderId);
        Log.i("PHPDB", "lsOrderDetails size:" + lsOrderDetails.size());
        int is_update = 0;
        // Only the first line with the same dish id is examined. It is updated only when unsent,
        // without additions and auto-increase is on. Otherwise a new line is inserted, even if a
        // later line would qualify.
        for (int i = 0; i < lsOrderDetails.size(); i++) {
            OrderDetail orderDetail = lsOrderDetails.get(i);
            if (orderDetail.getDish_id() == dishId) {

                Log.i("PHPDB", "status:" + orderDetail.getStatus() + ";additons:" + orderDetail.getDish_additons());
                Log.i("PHPDB", "getAutoincrease:" + theGlobalParam.getUiSet().getAutoincrease());
                if (orderDetail.getStatus() == 0 && orderDetail.getDish_additons().isEmpty()
                        && theGlobalParam.getUiSet().getAutoincrease() == 1) {
                    Log.i("PHPDB", "UPDATE DISH NUMBERS");

                    // The stored count is replaced with the sent number rather than added to, so
                    // the client sends the new total. For example, 2 already ordered plus one more
                    // arrives as 3.
                    orderDetail.setNumber(choosedDishNum);
                    num = orderDetail.getNum();
                    Log.i("PHPDB", "num:"+num+";totalprice:"+totalprice+";number:"+choosedDishNum);
                    this.dbManager.updateOrderDetail_dishnum(num, totalprice, choosedDishNum);
                    is_update = 1;
                }
                break;
            }
        }
        if (is_update == 0) {
            
            OrderDetail od = new OrderDetail();
            od.setDish_id(dishId);
            od.setOrder_id(orderId);
            od.setStatus(0);
            od.setSeq(seq);
            od.setDish_name(dishName);
            od.setDish_printid(printerid);
            od.setNumber(choosedDishNum); // 下单数量
            od.setDish_price(dishPrice);
            od.setPrice(totalprice); // 该菜总价
            od.setDish_memo(dishMemo);
            od.setDish_additons(subInfo);
            od.setDish_addtionids(subinfoids);
            od.setDish_discount(dishDisscount); // 樓面折扣
            od.setDish_addition_price(subdishTotalPrice); // 菜品规格总价
            od.setExtra_price(extraPrice); // 附加费
            od.setDiscountItem(discount_item);
            od.setDevice(device);
            od.setStart_time(starttime);
            od.setMd5_sign(md5_sign);
            Log.i("PHPDB","新增菜色的資料3");
            this.dbManager.addOrderDetail(od);
            num = dbView.GetMaxOrderDetailNum(orderId);
            od.setNum(num);
            Log.i("PHPDB", "num:" + num);
        }
        // num is written back into the request before dispatch so listeners see the line that
        // changed.
        json.addProperty("num", num);
        this.dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item",
                orderId + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo,
                devicecode, ""));

        int tableid = this.dbView.GetTableIdByOrder(orderId);
        this.dbManager.updateMyTableOrderStatus(tableid, 2);
        
        sendClientOrder2(orderId, devicecode, dishStr, num, choosedDishNum + "", dishDisscount + "", subInfo, subinfoids, dishMemo, extraPrice + "",
                subdishTotalPrice + "", totalprice + "", printerid + "", 0, seq, starttime,discount_item,md5_sign);
        if (theGlobalParam.getOrderIdValue(orderId) > -1) {
            dispatchEvent(ZenneRiaEvent.onClientOrder, json);
        }
    }

    /**
     * 點菜是在一個group的，勾加入
     */
    private int addOrderGroup(List<OrderDetail> mylsorderdetail, String orderId, String devcie, String device_id) {
        Log.i("ZenneRiaServer", "addOrderGroup @ DeviceOrderService");
        int curGroupId = 0;
        if (mylsorderdetail.size() > 0) {

            curGroupId = theGlobalParam.getRandNumber();
            int tryI = 0;
            while (true) {
                // Up to five redraws on collision; after that the last drawn id is used without
                // another check.
                if (tryI < 5) {//最多嘗試5次
                    if (dbView.checkOrderGroupId(curGroupId)) {
                        curGroupId = theGlobalParam.getRandNumber();
                        tryI++;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }

            Log.i("ZenneRiaServer", "curGroupId:" + curGroupId);

            String date_time = theGlobalParam.getNowTime();

            OrderGroup orderGroup = new OrderGroup();
            orderGroup.setGroupid(curGroupId);
            orderGroup.setDate_time(date_time);
            orderGroup.setDevice(devcie);
            orderGroup.setDevice_id(device_id);
            orderGroup.setOrder_id(orderId);
            Log.i("ZenneRiaServer", "orderId:" + orderId);

            dbManager.addOrderGroup(orderGroup);

            for (OrderDetail od : mylsorderdetail) {
                dbManager.updateOrderDetail_groupid(orderId, od.getSeq(), curGroupId);
            }
        }

        return curGroupId;
    }

    /**
     * Sends an order to the kitchen. It groups the requesting device's unsent lines, stamps staff
     * and order time, sets order status 1 and table status 3, then notifies devices and listeners.
     */
    public void PrintOrder(TCPClient tcpClient, JsonObject json) {
        Log.i("ZenneRiaServer", "PrintOrder,json:" + json);
        String opdevice = "";
        String orderId = json.get("orderid").getAsString();
        String tableId = json.get("deviceid").getAsString();
        int printway = json.get("printway").getAsInt();
        String staffid = json.get("staff").getAsString();
		String device="";
		if(json.has("device")){
	    device=json.get("device").getAsString();
		}
		String device_id="";
		if(json.has("device_id")){
	    device_id=json.get("device_id").getAsString();
		}
		Log.i("ZenneRiaServer","device:"+device+";device_id:"+device_id);
		//该设备未下单的菜品归为一组
		if(!device.isEmpty()){
			List<OrderDetail> mylsorderdetail = new ArrayList<OrderDetail>();
			List<OrderDetail> lsOrderDetails = this.dbView.querySelfOrderDetail(orderId);
			for (int i = 0; i < lsOrderDetails.size(); i++) {
				OrderDetail orderDetail = lsOrderDetails.get(i);
				if (orderDetail.getStatus() == 0&&orderDetail.getDevice().equals(device)) {
					mylsorderdetail.add(orderDetail);
				}
			}
        if (mylsorderdetail.size()>0) {
        	addOrderGroup(mylsorderdetail, orderId, "waiter",device_id);
			}
		}
        

        this.dbManager.updateOrderDetailAll_staff(staffid, orderId);
        //update status
        //先修改成已经下单
        this.dbManager.updateOrderPay_status(orderId, 1);

        // tableId must be numeric here.
        this.dbManager.updateMyTableOrderStatus(Integer.parseInt(tableId), 3);

		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String ordertime = sdf2.format(curDate);
		this.dbManager.updateOrderDetail_statusbystatus(orderId,ordertime);
		
        theGlobalParam.setIsPrint(false); // 点菜后就要把已打印设为false
        
        sendPrintOrder(orderId, tableId, printway);

        this.dbManager.addSystemLog(UtilHelper.GenSystemLogString("Print item", tableId + ";" + orderId + ";", opdevice, ""));

        dispatchEvent(ZenneRiaEvent.onPrintOrder, json);
    }

    /**
     * Creates a self-service order with table 0 and writes each detail as a self-order line. The
     * sum of line prices is stored as the order total.
     */
    public void SelfOrderMessage(TCPClient tcpClient, JsonObject json) {
        Log.i("ZenneRiaServer", "SelfOrderMessage::" + json.toString());
        String orderid = json.get("orderId").getAsString();
        int discount = json.get("discount").getAsInt();
        BigDecimal tips = json.get("tips").getAsBigDecimal();

        JsonElement detailjson = json.get("detail");
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf2.format(curDate);

        // A new OrderPay is added without checking for an existing row with this order id.
        OrderPay oPay = new OrderPay();
        oPay.setTable_id(0);
        oPay.setOrder_id(orderid);
        oPay.setPeople_num(1);//人數
        oPay.setUser("");
        oPay.setStatus(0);
        oPay.setTips(tips);
        oPay.setDiscount(discount);
        oPay.setStart_time(starttime);
        oPay.setOrder_datetime("");

        oPay.setServicediscount( theGlobalParam.getMycompany().getService_charge());
        this.dbManager.addOrderPay(oPay);

        BigDecimal normalprice = new BigDecimal(0);
        
        if (detailjson.isJsonArray()) {
            JsonArray orderDetailsArr = json.get("detail").getAsJsonArray();
            for (Iterator<JsonElement> iter = orderDetailsArr.iterator(); iter.hasNext(); ) {
                JsonObject obj = (JsonObject) iter.next();
                OrderDetail od = dealOrderDetail(obj, 1, "");
                normalprice=normalprice.add(od.getPrice());
                Log.i("ZenneRiaServer","normalprice="+normalprice);
            }                       
        }                   
        this.dbManager.updateOrderPay_totalPrice(orderid, 0, normalprice);
        
        dispatchEvent(ZenneRiaEvent.onSuccSelfOrder, json);
    }

    //通知所有服务员设备和点餐设备更新订单信息
    public void sendToAllDeviceUpdateOrderinfo(final String orderId, final int tableId, final String deviceid) {
        Log.i("ZenneRiaServer", "send to all waiter to update order info: orderId:" + orderId + ";tableId:" + tableId + ";sendMethod:" + "updateOrderInfo" + ";deviceid:" + deviceid);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteCall call = new RemoteCall("updateOrderInfo");
                    call.put("orderId", orderId);
                    call.put("tableId", tableId);
                    call.put("deviceid", deviceid);

                    sendToWaiterList(call);
                    Log.i("ZenneRiaServer", "send to all mobile.");
                    sendToOrdList(call);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Stores a completed quick order: the payment row with table -1 and status 2, and then each
     * line as a self-order line.
     */
    public void QuickOrderMessage(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "QuickOrderMessage::" + json);
        JsonElement orderjson = json.get("order");
        // opdevice stays "" when "order" is not an object, and detail lines are then logged with
        // no device.
        String opdevice="";
        if (orderjson.isJsonObject()) {
            JsonObject jobj = orderjson.getAsJsonObject();
            OrderPay op = new OrderPay();

            opdevice = jobj.get("deviceid").getAsString();
            op.setDeviceId(opdevice);
            op.setOrder_datetime(jobj.get("ordertime").getAsString());
            op.setPayway(jobj.get("payway").getAsString());
            op.setStart_time(jobj.get("starttime").getAsString());

            op.setChange(jobj.get("change").getAsBigDecimal());
            op.setDiscount(jobj.get("discount").getAsInt());
            op.setDiscount_value(jobj.get("discount_value").getAsBigDecimal());
            op.setLast_value(jobj.get("last_value").getAsBigDecimal());
            String orderid = jobj.get("orderid").getAsString();
            op.setOrder_id(orderid);
            op.setPeople_num(jobj.get("personnum").getAsInt());
            op.setService_charge(jobj.get("servicecharge").getAsBigDecimal());
            op.setStatus(2);

            op.setTable_id(-1);// tableId设定为-1
            op.setTax(jobj.get("tax").getAsBigDecimal());
            op.setTips(jobj.get("tips").getAsBigDecimal());
            op.setTotal_due(jobj.get("totaldue").getAsBigDecimal());
            op.setTotal_price(jobj.get("totalprice").getAsBigDecimal());

            op.setCoupon(jobj.get("coupon").getAsBigDecimal());
            op.setPoint(jobj.get("point").getAsInt());

            //写入orderpay
            dbManager.updateQuickOrderPay(op);

        }

        JsonElement detailjson = json.get("detail");
        if (detailjson.isJsonArray()) {
            JsonArray orderDetailsArr = json.get("detail").getAsJsonArray();
            Iterator<JsonElement> iter = orderDetailsArr.iterator();
            while (iter.hasNext()) {
                JsonObject obj = (JsonObject) iter.next();
                dealOrderDetail2(obj,1,opdevice);

            }
        }

    }

    /**
     * Accepts an order from a menu device unless an account is being settled. It stores lines and
     * totals, acknowledges, notifies KDS, may print a bill, prints kitchen tickets per dish,
     * refreshes all devices and raises onSuccOrder.
     */
    public void MenuOrderMessage(TCPClient client, JsonObject json) {
        final String TAG = "MenuOrderMessage";
        String sendDevice = json.get("deviceid").getAsString();
        Device targetDevice = deviceList.get(sendDevice);
        Log.i(TAG, "開始處理Menu訂單請求");
        //如果正在结帐，则发送拒绝信息。
        if (theGlobalParam.getIsAccounting()) {
            Log.i(TAG, "收單失敗");
            if (targetDevice != null) {
                RemoteCall call = new RemoteCall("OnOrderMessageFail");
                call.put("directTo", "main");
                call.put("method", "OnOrderMessageFail");
                targetDevice.getTcpClient().send(call);
                Log.i("ZenneRiaServer", "OnOrderMessage send Fail");
            }
            return;
        }
        Log.i(TAG, "寫入訂單數據");
        int tableid = json.get("tableId").getAsInt();
        String orderid = json.get("orderId").getAsString();
        int discount = json.get("discount").getAsInt();

        BigDecimal tips = json.get("tips").getAsBigDecimal();
        JsonElement detailjson = json.get("detail");
        Log.i(TAG, "detailjson:"+detailjson.toString());
        dbManager.updateOrderPay_simpletips(orderid, tips);
        dbManager.updateOrderPay_discount(orderid, discount);
        dbManager.updateOrderPay_status(orderid, 1);
        BigDecimal normalprice = new BigDecimal(0);
        if (detailjson.isJsonArray()) {
            JsonArray jarr = new JsonArray();//用于发送给其他设备更新
            JsonArray orderDetailsArr = json.get("detail").getAsJsonArray();
            Iterator<JsonElement> iter = orderDetailsArr.iterator();
            // Each line is enriched with its stored seq, num and signature before being relayed,
            // so receivers can address it later.
            while (iter.hasNext()) {
                JsonObject obj = (JsonObject) iter.next();
                OrderDetail od = dealOrderDetail2(obj,0,sendDevice);
                normalprice = normalprice.add(od.getPrice());
                obj.addProperty("starttime", od.getStart_time());
                obj.addProperty("seq", od.getSeq());
                obj.addProperty("num", od.getNum());
                obj.addProperty("md5_sign", od.getMd5_sign());
                obj.addProperty("is_fixcost",od.getIs_fixcost());
                obj.addProperty("ordergroup",od.getOrdergroup());
                Log.i("ZenneRiaServer", "normalprice=" + normalprice);
                jarr.add(obj);
            }
            sendOrderMessage(jarr, discount, tips, orderid, tableid);
        }
        //更新orderpay总价
        dbManager.updateOrderPay_totalPrice(orderid, tableid, normalprice);
        if (targetDevice != null) {
            Log.i(TAG, "通知menu收單成功。");
            RemoteCall call = new RemoteCall("OnOrderMessage");
            call.put("directTo", "main");
            call.put("method", "OnOrderMessage");
            targetDevice.getTcpClient().send(call);
            Log.i(TAG, "OnOrderMessage send ok");
        }
        Log.i(TAG, "通知其他設備2。");
        RemoteCall call = new RemoteCall("PrintOrder");
        call.put("deviceid", tableid);
        call.put("orderid", orderid);
        call.put("printway", 0);
        call.put("directTo", "main");
        call.put("method", "PrintOrder");
        sendToKdsList(call);

        //打印账单
        int print_invoice = theGlobalParam.getUiSet().getPrintInvoice();
        Log.i(TAG, "print_invoice is :" + print_invoice);

        if (print_invoice == 1) {
            Log.i(TAG, "打印賬單。");
            int print_id=0;
            // json.get returns null for an absent key, so print_id becomes 0, and
            // sendToPrintOrderBill then uses the main printer.
            if(json.get("print_id")==null){
                print_id=0;
            }else{
                print_id= json.get("print_id").getAsInt();
            }
            Log.i(TAG, "MENU發送下單時，打印帳單。print_id:"+print_id);

            sendToPrintOrderBill( sendDevice, orderid,print_id);
        }
        boolean isquickway=false;

        //打印到出品部
        Log.i(TAG, "打印到出品部");
        JsonArray cookdishArr = json.get("cookdish").getAsJsonArray();
        Log.i(TAG, "cookdishjson:" + cookdishArr.toString());
        Log.i(TAG, "companyname:" + json.get("companyname").getAsString() +
                "staffname:" + json.get("staffname").getAsString() + "tablename:" + json.get("tablename").getAsString());
        int print_no_dish = theGlobalParam.getUiSet().getPrintnodish();
        // Each cooked dish is printed on its own ticket, so one order with three dishes gives
        // three print jobs.
        if (cookdishArr.isJsonArray()) {
            Iterator<JsonElement> iter = cookdishArr.iterator();
            while (iter.hasNext()) {
                JsonObject jsonObj = (JsonObject) iter.next();
                Log.i(TAG, "jsonObj:" + jsonObj.toString());
                int printid = jsonObj.get("printer_id").getAsInt();
                int personnum = 0;
                String printway = "order";
                com.zenneria.model.Printer p = theGlobalParam.GetPirnterById(printid);

                //单菜加菜且未设置打印菜名时清空标题
                int is_single_addition = jsonObj.get("is_single_addition").getAsInt();
                if (is_single_addition == 1 && print_no_dish == 0) {
                    jsonObj.addProperty("title", "");
                }

                JsonArray cookDishDetail= new JsonArray();
                cookDishDetail.add(jsonObj);
                Log.i(TAG,"cookDishDetail:"+cookDishDetail);
                Log.i(TAG,"p.getMode():"+(p != null ? String.valueOf(p.getMode()) : "null"));
                if(p!=null && p.getMode()==1){
                    theGlobalParam.sendPrintKitchenMessage(""+ tableid, printid, printway, json.get("companyname").getAsString(),
                            isquickway, json.get("tablename").getAsString(), json.get("staffname").getAsString(), personnum,
                            cookDishDetail,0,"");
                }else{
                    sendPrintKitchenMessage(printid, printway, json.get("companyname").getAsString(),
                            isquickway, json.get("tablename").getAsString(), json.get("staffname").getAsString(), personnum,
                            cookDishDetail);
                }

            }
        }

        //发送给所有设备
        String sendtoother =  "通知其他設備更新訂單數據2";
        Log.i("ZenneRiaServer", sendtoother);
        sendToAllDeviceUpdateOrderinfo(orderid, tableid, theGlobalParam.getTheAndroidId());
        dispatchEvent(ZenneRiaEvent.onSuccOrder, json);
    }

    /**
     * Same flow as MenuOrderMessage without per-dish kitchen tickets and without the all-device
     * refresh.
     */
    public void OrderMessage(TCPClient client, JsonObject json) {
        String sendDevice = json.get("deviceid").getAsString();
        Device targetDevice = deviceList.get(sendDevice);
        Log.i("PHPDB", "IAM HERE 1417");
        //如果正在结帐，则发送拒绝信息。
        if (theGlobalParam.getIsAccounting()) {
            if (targetDevice != null) {
                RemoteCall call = new RemoteCall("OnOrderMessageFail");
                call.put("directTo", "main");
                call.put("method", "OnOrderMessageFail");
                targetDevice.getTcpClient().send(call);
                Log.i("ZenneRiaServer", "OnOrderMessage send Fail");
            }

            return;
        }
        int tableid = json.get("tableId").getAsInt();

        String orderid = json.get("orderId").getAsString();
        int discount = json.get("discount").getAsInt();

        BigDecimal tips = json.get("tips").getAsBigDecimal();
        Log.i("ZenneRiaServer", "OrderMessage::" + discount);

        JsonElement detailjson = json.get("detail");
        dbManager.updateOrderPay_simpletips(orderid, tips);
        dbManager.updateOrderPay_discount(orderid, discount);
        dbManager.updateOrderPay_status(orderid, 1);
        BigDecimal normalprice = new BigDecimal(0);
        if (detailjson.isJsonArray()) {
            JsonArray jarr = new JsonArray();//用于发送给其他设备更新
            JsonArray orderDetailsArr = json.get("detail").getAsJsonArray();
            Iterator<JsonElement> iter = orderDetailsArr.iterator();
            while (iter.hasNext()) {
                JsonObject obj = (JsonObject) iter.next();

                OrderDetail od = dealOrderDetail2(obj,0,sendDevice);
                normalprice = normalprice.add(od.getPrice());

                obj.addProperty("starttime", od.getStart_time());
                obj.addProperty("seq", od.getSeq());
                obj.addProperty("num", od.getNum());
                obj.addProperty("md5_sign", od.getMd5_sign());
                obj.addProperty("is_fixcost",od.getIs_fixcost());
                obj.addProperty("ordergroup",od.getOrdergroup());
                Log.i("ZenneRiaServer", "normalprice=" + normalprice);
                jarr.add(obj);
            }
            sendOrderMessage(jarr, discount, tips, orderid, tableid);
        }
        //更新orderpay总价
        dbManager.updateOrderPay_totalPrice(orderid, tableid, normalprice);
        if (targetDevice != null) {

            RemoteCall call = new RemoteCall("OnOrderMessage");
            call.put("directTo", "main");
            call.put("method", "OnOrderMessage");
            targetDevice.getTcpClient().send(call);
            Log.i("ZenneRiaServer", "OnOrderMessage send ok");
        }

        //打印账单
        int print_invoice = theGlobalParam.getUiSet().getPrintInvoice();
        Log.i("PHPDB", "print_invoice is :" + print_invoice);

        if (print_invoice == 1) {
            int print_id=0;
            if(json.get("print_id")==null){
                print_id=0;
            }else{
                print_id= json.get("print_id").getAsInt();
            }
            Log.i("PHPDB", "MENU發送下單時，打印帳單。print_id:"+print_id);

            sendToPrintOrderBill(sendDevice, orderid,print_id);
        }

        RemoteCall call = new RemoteCall("PrintOrder");
        call.put("deviceid", tableid);
        call.put("orderid", orderid);
        call.put("printway", 0);
        call.put("directTo", "main");
        call.put("method", "PrintOrder");
        sendToKdsList(call);
        dispatchEvent(ZenneRiaEvent.onSuccOrder, json);
    }

    /**
     * Accepts an order from a mobile client. Whole-order and per-line signatures drop resent
     * requests, and the lines as stored are echoed back to the sender.
     */
    public void OrderMessageFromMobile(TCPClient client, JsonObject json) {
        String sendDevice = json.get("deviceid").getAsString();
        int print_invoice_mobile = json.get("print_invoice").getAsInt();
        // Any value other than 1 is treated as 0, so bill printing follows the request and not the
        // UI setting read below.
        if (print_invoice_mobile != 1) {
            print_invoice_mobile = 0;
        }
        String orderPay_md5_sign = json.get("md5_sign").getAsString();
        Log.i("ZenneRiaServer", "orderpay md5_sign:" + orderPay_md5_sign);

        if (theGlobalParam.checkOrderRequest(orderPay_md5_sign)) {
            Log.i("ZenneRiaServer", "已经有签名，不运行再提交订单");
            return;
        } else {
            theGlobalParam.setOrderRequestList(orderPay_md5_sign, theGlobalParam.getTimestamp());
        }
        theGlobalParam.clearOrderRequestByTime(theGlobalParam.getTimestamp() - 10);

        Device targetDevice = deviceList.get(sendDevice);
        Log.i("PHPDB", "IAM HERE 1417");

        int tableid = json.get("tableId").getAsInt();

        String orderid = json.get("orderId").getAsString();
        int discount = json.get("discount").getAsInt();

        BigDecimal tips = json.get("tips").getAsBigDecimal();
        Log.i("ZenneRiaServer", "OrderMessage::" + discount);

        JsonElement detailjson = json.get("detail");
        dbManager.updateOrderPay_simpletips(orderid, tips);
        dbManager.updateOrderPay_discount(orderid, discount);
        dbManager.updateOrderPay_status(orderid, 1);
        BigDecimal normalprice = new BigDecimal(0);
        if (detailjson.isJsonArray()) {
            JsonArray jarr = new JsonArray();//用于发送给其他设备更新
            JsonArray orderDetailsArr = json.get("detail").getAsJsonArray();
            Iterator<JsonElement> iter = orderDetailsArr.iterator();
            while (iter.hasNext()) {
                JsonObject obj = (JsonObject) iter.next();
                String md5_sign = "";
                if (obj.has("md5_sign")) {
                    md5_sign = obj.get("md5_sign").getAsString();
                }

                Log.i("ZenneRiaServer", "check md5_sign:" + md5_sign);

                boolean dish_exist = theGlobalParam.checkDishRequest(md5_sign);
                // Only non-empty signatures already seen are skipped. Empty signatures always pass
                // and are recorded.
                if (!md5_sign.isEmpty() && dish_exist) {
                    Log.i("ZenneRiaServer", "OrderMessageFromMobile:已经添加，不需要再添加。");
                    continue;
                } else {
                    theGlobalParam.setDishRequestList(md5_sign, theGlobalParam.getTimestamp());
                }
                // A line already stored with this signature is reused rather than inserted again,
                // and its price still counts toward the total.
                OrderDetail od = dbView.checkOrderDetailByMd5_sign(orderid, md5_sign);
                if (od == null) {
                    Log.i("ZenneRiaServer", "OrderDetail is new");
                    od = dealOrderDetail2(obj,0,sendDevice);
                }

                normalprice = normalprice.add(od.getPrice());
                obj.addProperty("starttime", od.getStart_time());
                obj.addProperty("seq", od.getSeq());
                obj.addProperty("num", od.getNum());
                obj.addProperty("md5_sign", od.getMd5_sign());
                Log.i("ZenneRiaServer", "OrderMessageFromMobile md5_sign:" + od.getMd5_sign());
                Log.i("ZenneRiaServer", "normalprice=" + normalprice);

                obj.addProperty("is_fixcost",od.getIs_fixcost());
                obj.addProperty("ordergroup",od.getOrdergroup());
                jarr.add(obj);
            }


            RemoteCall call2 = new RemoteCall("OrderMessage");

            call2.put("tableId", tableid);
            call2.put("orderId", orderid);
            call2.put("discount", discount);
            call2.put("tips", tips);
            call2.put("detail", jarr);
            call2.put("directTo", "main");

            if (targetDevice != null) {
                targetDevice.getTcpClient().send(call2);
                Log.i("ZenneRiaServer", "OnOrderMessage2 send ok");
            }

        }
        //移除一段时间前的过期信息
        theGlobalParam.clearDishRequestByTime(theGlobalParam.getTimestamp() - 10);

        //更新orderpay总价
        dbManager.updateOrderPay_totalPrice(orderid, tableid, normalprice);
        if (targetDevice != null) {

            RemoteCall call = new RemoteCall("OnOrderMessage");
            call.put("directTo", "main");
            call.put("method", "OnOrderMessage");
            targetDevice.getTcpClient().send(call);
            Log.i("ZenneRiaServer", "OnOrderMessage send ok");
        }

        //打印账单
        int print_invoice = theGlobalParam.getUiSet().getPrintInvoice();
        Log.i("PHPDB", "print_invoice is :" + print_invoice);

        if (print_invoice_mobile == 1) {
            int print_id=0;
            if(json.get("print_id")==null){
                print_id=0;
            }else{
                print_id= json.get("print_id").getAsInt();
            }
            Log.i("PHPDB", "MENU發送下單時，打印帳單。print_id:"+print_id);
            sendToPrintOrderBill(sendDevice, orderid,print_id);
        }

        RemoteCall call = new RemoteCall("PrintOrder");
        call.put("deviceid", tableid);
        call.put("orderid", orderid);
        call.put("printway", 0);
        call.put("directTo", "main");
        call.put("method", "PrintOrder");
        sendToKdsList(call);
        sendToAllDeviceUpdateOrderinfo(orderid, tableid, sendDevice);
        dispatchEvent(ZenneRiaEvent.onSuccOrder, json);
    }

  /**
   * Prints a bill for a stored order through GlobalParam. A print_id below 1 selects the main
   * printer. The order's OrderPay must exist.
   */
  public void sendToPrintOrderBill(String deviceId, String orderid, int print_id)
  {
    Log.i("PHPDB", "sendToPrintOrderBill");
    int pid = print_id;
    if (pid < 1) {
      pid = this.theGlobalParam.getMainPrinter().getPrinter_id();
    }
    String commandType = this.theGlobalParam.getMainPrinter().getPrinter_type();
    if (commandType.equals("Raster")) {
      commandType = "Raster";
    }
    if (commandType.equals("Line")) {
      commandType = "Line";
    }
    Log.i("PHPDB", "commandType:" + commandType + ";PID:" + pid + ";orderid:" + orderid);
    if ((pid > 0) && (orderid != null))
    {
      Log.i("PHPDB", "going to print bill.");
      String way = "bill";
      
      JsonObject Jo = new JsonObject();
      JsonArray Ja = new JsonArray();
      
      int printnumber = this.theGlobalParam.getPrintnumber();
      

      OrderPay curOrderPay = this.dbView.querySingleOrderPay(orderid);
      Log.i("ZenneRiaServer", "curOrderPay is:" + curOrderPay.toString());
      List<OrderDetail> curOrderDetail = this.dbView.queryOrderDetailById(orderid);
      Log.i("ZenneRiaServer", "curOrderDetail is:" + curOrderDetail.toString());
      Jo.addProperty("isquick", Boolean.valueOf(false));
      
      Company company = this.theGlobalParam.getMycompany();
      String abnStr = company.getAbn();
      String dollarSign = company.getCurrency();
      // A non-empty business number becomes a new line with "ABN", padding and the number. Empty
      // stays "".
      if ((abnStr.isEmpty()) || (abnStr.length() == 0)) {
        abnStr = "";
      } else {
        abnStr = "\nABN" + UtilHelper.genSpaceChar("ABN ") + abnStr;
      }
      Jo.addProperty("abn", abnStr);
      String companyname = company.getName();
      Jo.addProperty("company", companyname);
      
      Jo.addProperty("city", company.getCity());
      Jo.addProperty("address", company.getAddress());
      Jo.addProperty("phone", company.getTelephone());
      

      int tableId = curOrderPay.getTable_id();
      



      Jo.addProperty("orderid", "" + orderid);
      String personnumber = "" + curOrderPay.getPeople_num();
      Jo.addProperty("personnumber", personnumber);
      String paytypeStr = curOrderPay.getPayway();
      Jo.addProperty("payway", paytypeStr);
      String staffName = curOrderPay.getUser();
      if (staffName == null) {
        staffName = "";
      }
      Jo.addProperty("staff", staffName);
      






      String tablename = this.theGlobalParam.getTableNameByTableId(tableId);
      if (tablename == null) {
        // Orders with no table name print the takeaway label followed by the table id, for example
        // the label then "-1" for table -1.
        tablename = GlobalParam.getContext().getString(R.string.billtitle_takeaway) + tableId;
      }
      Jo.addProperty("tablename", tablename);
      Jo.addProperty("printway", Integer.valueOf(0));
      
      BigDecimal totalprice = curOrderPay.getTotal_price();
      Log.i("PHPDB1", "getTotal_price is:" + totalprice);
      int companyservicecharge = 0;
      // A stored service discount of 100 means no charge. For example, total 200 at 10 charges 20;
      // rounding mode 4 is ROUND_HALF_UP.
      if (curOrderPay.getServicediscount() != 100) {
        companyservicecharge = curOrderPay.getServicediscount();
      }
      BigDecimal ServiceCharge = totalprice.multiply(new BigDecimal(companyservicecharge)).divide(new BigDecimal(100)).setScale(priceUtil.decimalpos, 4);
      Log.i("PHPDB1", "計算出來的服務費用：" + ServiceCharge);
      BigDecimal VAT = curOrderPay.getTax();
      BigDecimal Tip = curOrderPay.getTips();
      Log.i("PHPDB1", "稅：" + VAT + "小費：" + Tip);
      
      // Despite the name this holds the order's discount percentage paid, not an amount.
      BigDecimal totaldiscountmoney = new BigDecimal(curOrderPay.getDiscount());
      BigDecimal discountprice = totalprice.subtract(totaldiscountmoney);
      Log.i("PHPDB1", "discountprice is:" + discountprice);
      Jo.addProperty("splitway", Integer.valueOf(0));
      Jo.addProperty("splittotal", "");
      Jo.addProperty("takeaddress", "");
      Jo.addProperty("takephone", "");
      Jo.addProperty("takeaway", Integer.valueOf(0));
      int showservice = this.theGlobalParam.getUiSet().getServicecharge();
      Jo.addProperty("showservice", Integer.valueOf(showservice));
      

      Jo.addProperty("tax", dollarSign + VAT);
      Jo.addProperty("totalprice", dollarSign + totalprice);
      Jo.addProperty("servicecharge", dollarSign + ServiceCharge);
      Jo.addProperty("tips", dollarSign + Tip);
      
      Jo.addProperty("promot", this.theGlobalParam.getUiSet().getPromot_text());
      Jo.addProperty("promot_size", Integer.valueOf(this.theGlobalParam.getUiSet().getPromot_text_size()));
      Jo.addProperty("print_barcode", Integer.valueOf(this.theGlobalParam.getUiSet().getPrint_Barcode()));
      
      Jo.addProperty("print_modifier", "");
      Jo.addProperty("print_final_modifier", "");
      Jo.addProperty("isquick", Boolean.valueOf(false));
      
      BigDecimal gathering = curOrderPay.getTotal_due();
      Jo.addProperty("gathing", dollarSign + gathering);
      BigDecimal OddChange = curOrderPay.getChange();
      Jo.addProperty("change", dollarSign + OddChange);
      

      Log.i("PHPDB1", "收據的所有基本數據是:" + Jo.toString());
      





      new BigDecimal(0);
      BigDecimal couponmoney = new BigDecimal(0);
      if (curOrderPay.getCoupon().intValue() > 0) {
        couponmoney = curOrderPay.getCoupon();
      }
      // Discount shown is the amount taken off plus any positive coupon. For example, total 200 at
      // 90 with coupon 5 gives 20 + 5 = 25.
      BigDecimal percentagemoney = totalprice.multiply(new BigDecimal(100 - curOrderPay.getDiscount())).divide(new BigDecimal(100));
      BigDecimal tmpdiscountprice = percentagemoney.add(couponmoney);
      Jo.addProperty("discount", dollarSign + tmpdiscountprice);
      Jo.addProperty("intdiscount", 100 - curOrderPay.getDiscount() + "");
      BigDecimal pointmoney = new BigDecimal(0);
      if (curOrderPay.getPoint() != 0) {
        pointmoney = new BigDecimal(curOrderPay.getPoint());
      }
      // For example, total 200 at 90 is 180; adding VAT 0, service 20 and tips 0, then subtracting
      // coupon 5 and points 0, gives 195.
      BigDecimal lastPrice = totalprice.multiply(new BigDecimal(curOrderPay.getDiscount())).divide(new BigDecimal(100)).add(VAT).add(ServiceCharge).add(curOrderPay.getTips()).subtract(couponmoney).subtract(pointmoney).setScale(priceUtil.decimalpos, 4);
      Jo.addProperty("total", dollarSign + lastPrice);
      for (int i = 0; i < curOrderDetail.size(); i++)
      {
        JsonObject jo = new JsonObject();
        OrderDetail orderDetail = curOrderDetail.get(i);
        int Pcs = orderDetail.getNumber();
        String Dish = orderDetail.getDish_name();
        jo.addProperty("title", Dish);
        // Line totals use the order discount. For example, a 50 line at 90 prints 45.
        BigDecimal total = orderDetail.getPrice().multiply(totaldiscountmoney).divide(new BigDecimal(100));
        jo.addProperty("total", total + "");
        jo.addProperty("Pcs", Pcs + "");
        String addtions = orderDetail.getDish_additons();
        if ((addtions == null) || (addtions.equals("")) || (addtions.equals("null"))) {
          addtions = "";
        } else {
          // Only the first ';' segment is examined. A "key=value" there with a non-empty value is
          // replaced by its print text; otherwise the raw string prints.
          String[] aarr = addtions.split(";");
          if (aarr[0].contains("=")) {
            String[] abarr = aarr[0].split("=");
            if ((abarr.length == 2) && (!abarr[1].equals(""))) {
              addtions = this.theGlobalParam.getAddtionPrintContent(abarr[1]);
              Log.i("ZenneRiaServer", "addtions:" + addtions);
            }
          }
        }
        jo.addProperty("addtions", addtions);
        String memos;
        if ((("" + orderDetail.getDish_memo()).equals("")) || (("" + orderDetail.getDish_memo()).equals("null"))) {
          memos = "";
        } else {
          memos = "(" + orderDetail.getDish_memo() + ")";
        }
        jo.addProperty("memos", memos);
        
        Ja.add(jo);
      }
      this.theGlobalParam.sendPrintBillMessage(deviceId, pid, way, Jo, Ja, printnumber, 0);
    }
  }
  
  /**
   * Relays stored lines to every waiter and to the device registered under the table id.
   */
  public void sendOrderMessage(JsonArray jarr, int discount, BigDecimal tips, String orderid, int tableid)
  {
    RemoteCall call = new RemoteCall("OrderMessage");
    call.put("tableId", Integer.valueOf(tableid));
    call.put("orderId", orderid);
    call.put("discount", Integer.valueOf(discount));
    call.put("tips", tips);
    call.put("detail", jarr);
    

    call.put("directTo", "main");
    sendToWaiterList(call);
    





    String devicecode = "" + tableid;
    if (this.deviceList.containsKey(devicecode))
    {
      Device device = this.deviceList.get(devicecode);
      TCPClient clientTmp = device.getTcpClient();
      clientTmp.send(call);
    }
  }
  
  /**
   * Writes or refreshes one order line from a relayed object. With num absent or 0 it inserts a
   * new line with a random seq and reads back its num. Otherwise it only updates the staff of that
   * existing line.
   */
  private OrderDetail dealOrderDetail2(JsonObject json, int way, String opdevice)
  {
    Log.i("ZenneRiaServer", "dealOrderDetail2::" + json.toString());
    String dishStr = json.get("dishid").getAsString();
    int dishId = 0;
    String dishName = "";
    BigDecimal dishPrice = new BigDecimal(0);
    int choosedDishNum = Integer.parseInt(json.get("number").getAsString());
    BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();
    String discount_item = "No";
    // A leading "0" marks a custom dish whose name follows it
    if (dishStr.startsWith("0"))
    {
      dishName = dishStr.substring(1);
      dishPrice = totalprice.divide(new BigDecimal(choosedDishNum), priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
    }
    else
    {
      dishId = Integer.parseInt(dishStr);
      Dish dish = this.theGlobalParam.getDishByDishid(dishId);
      dishName = dish.getDish_name();
      dishPrice = dish.getDish_price();
      discount_item = dish.getDiscountItem();
    }
    Log.i("ZenneRiaServer", "dealOrderDetail 1 ::" + dishName + "," + dishPrice);
    String orderId = json.get("orderid").getAsString();
    int printerid = Integer.parseInt(json.get("printer").getAsString());
    BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal();
    BigDecimal extraPrice = json.get("extraPrice").getAsBigDecimal();
    String staffname = json.get("staff").getAsString();
    String dishMemo = json.get("memo").getAsString();
    String subInfo = json.get("additions").getAsString();
    String addtionids = json.get("addtionids").getAsString();
    int dishDisscount = Integer.parseInt(json.get("discount").getAsString());
    int status = json.get("status").getAsInt();
    String md5_sign = "";
    if (json.has("md5_sign")) {
      md5_sign = json.get("md5_sign").getAsString();
    }
    Log.i("ZenneRiaServer", "md5_sign:" + md5_sign);
    int num = 0;
    if (json.has("num")) {
      num = json.get("num").getAsInt();
    }
    int seq = 0;
    if (json.has("seq")) {
      seq = json.get("seq").getAsInt();
    }
    OrderDetail od = new OrderDetail();
    boolean isNew = true;
    // An existing line keeps the seq sent with it. The returned object is built from the request,
    // not read back from the database.
    if (num == 0)
    {
      seq = (int)(Math.random() * 9000000.0D);
    }
    else
    {
      od.setNum(num);
      isNew = false;
    }
    od.setDish_id(dishId);
    od.setOrder_id(orderId);
    od.setSeq(seq);
    od.setStatus(status);
    od.setDish_name(dishName);
    od.setDish_printid(printerid);
    od.setNumber(choosedDishNum);
    od.setDish_price(dishPrice);
    od.setPrice(totalprice);
    od.setDish_memo(dishMemo);
    od.setDish_additons(subInfo);
    od.setDish_addtionids(addtionids);
    od.setDish_discount(dishDisscount);
    od.setDish_addition_price(subdishTotalPrice);
    od.setExtra_price(extraPrice);
    od.setDiscountItem(discount_item);
    

    Date curDate = new Date(System.currentTimeMillis());
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String starttime = sdf2.format(curDate);
    od.setStart_time(starttime);
    od.setMd5_sign(md5_sign);
    if (isNew)
    {
      Log.i("ZenneRiaServer", "add new orderdetail record.");
      this.dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item", orderId + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo, opdevice, ""));
      
      // way 1 inserts a self-order line and returns before the table status is touched. way 0
      // marks the table as ordering (status 2), both for new and existing lines.
      if (way == 1) {
        this.dbManager.addSelfOrderDetail(od);
      } else {
        this.dbManager.addOrderDetail(od);
      }
      num = this.dbView.GetMaxOrderDetailNum(orderId);
      od.setNum(num);
      
      this.dbManager.updateOrderDetail_staff(num, staffname);
      if (way == 1) {
        return od;
      }
      
    }
    else
    {
      this.dbManager.updateOrderDetail_staff(num, staffname);
    }
    int tableid = this.dbView.GetTableIdByOrder(orderId);
    this.dbManager.updateMyTableOrderStatus(tableid, 2);
    Log.i("ZenneRiaServer", "Succ to append od");
    

    return od;
  }
  
  /**
   * Always inserts a new line. way 1 writes a self-order line and returns before staff and table
   * updates, while way 0 also sets staff and table status 2.
   */
  private OrderDetail dealOrderDetail(JsonObject json, int way, String opdevice)
  {
    Log.i("ZenneRiaServer", "dealOrderDetail::" + json.toString());
    String dishStr = json.get("dishid").getAsString();
    int dishId = 0;
    String dishName = "";
    BigDecimal dishPrice = new BigDecimal(0);
    int choosedDishNum = Integer.parseInt(json.get("number").getAsString());
    BigDecimal totalprice = json.get("totalprice").getAsBigDecimal();
    String discount_item = "No";
    if (dishStr.startsWith("0"))
    {
      dishName = dishStr.substring(1);
      dishPrice = totalprice.divide(new BigDecimal(choosedDishNum), priceUtil.decimalpos, BigDecimal.ROUND_HALF_UP);
      dishId = 0;
    }
    else
    {
      dishId = Integer.parseInt(dishStr);
      Dish dish = this.theGlobalParam.getDishByDishid(dishId);
      dishName = dish.getDish_name();
      dishPrice = dish.getDish_price();
      discount_item = dish.getDiscountItem();
    }
    Log.i("ZenneRiaServer", "dealOrderDetail 1 ::" + dishName + "," + dishPrice);
    String orderId = json.get("orderid").getAsString();
    int printerid = Integer.parseInt(json.get("printer").getAsString());
    BigDecimal subdishTotalPrice = json.get("subtotalprice").getAsBigDecimal();
    BigDecimal extraPrice = json.get("extraPrice").getAsBigDecimal();
    String staffname = json.get("staff").getAsString();
    String dishMemo = json.get("memo").getAsString();
    String subInfo = json.get("additions").getAsString();
    String addtionids = json.get("addtionids").getAsString();
    int dishDisscount = Integer.parseInt(json.get("discount").getAsString());
    int seq = (int)(Math.random() * 9000000.0D);
    int status = json.get("status").getAsInt();
    String md5_sign = "";
    if (json.has("md5_sign")) {
      md5_sign = json.get("md5_sign").getAsString();
    }
    Log.i("ZenneRiaServer", "md5_sign:" + md5_sign);
    OrderDetail od = new OrderDetail();
    od.setDish_id(dishId);
    od.setOrder_id(orderId);
    od.setSeq(seq);
    od.setStatus(status);
    od.setDish_name(dishName);
    od.setDish_printid(printerid);
    od.setNumber(choosedDishNum);
    od.setDish_price(dishPrice);
    od.setPrice(totalprice);
    od.setDish_memo(dishMemo);
    od.setDish_additons(subInfo);
    od.setDish_addtionids(addtionids);
    od.setDish_discount(dishDisscount);
    od.setDish_addition_price(subdishTotalPrice);
    od.setExtra_price(extraPrice);
    od.setDiscountItem(discount_item);
    

    Date curDate = new Date(System.currentTimeMillis());
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String starttime = sdf2.format(curDate);
    od.setStart_time(starttime);
    od.setMd5_sign(md5_sign);
    this.dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item", orderId + ";" + dishId + ";" + dishName + ";" + totalprice + ";" + subInfo, opdevice, ""));
    


    if (way == 1) {
      this.dbManager.addSelfOrderDetail(od);
    } else {
      this.dbManager.addOrderDetail(od);
    }
    int num = this.dbView.GetMaxOrderDetailNum(orderId);
    od.setNum(num);
    if (way == 1) {
      return od;
    }
    this.dbManager.updateOrderDetail_staff(num, staffname);
    int tableid = this.dbView.GetTableIdByOrder(orderId);
    this.dbManager.updateMyTableOrderStatus(tableid, 2);
    
    Log.i("ZenneRiaServer", "Succ to append od");
    

    return od;
  }
  
  /**
   * Replaces a line's additions, memo and prices. Orders with value -1 are only relayed. Other
   * orders are stored, relayed and raised as onChangeAddition with the old additions attached.
   */
  public void ModifyAdditionOrder(TCPClient client, JsonObject json)
  {
    String oldadditionsStr = "";
    String devicecode = json.get("devicecode").getAsString();
    String orderid = json.get("orderid").getAsString();
    int dishid = json.get("dishid").getAsInt();
    int seq = json.get("seq").getAsInt();
    Log.i("ZenneRiaServer", "ModifyAdditionOrder");
    Log.i("PHPDB", "IM HERE 42");
    BigDecimal totalprice = json.get("price").getAsBigDecimal();
    String subinfo = json.get("subinfo").getAsString();
    String subinfoids = json.get("subinfoids").getAsString();
    String memo = json.get("memo").getAsString();
    BigDecimal additionprice = json.get("additionprice").getAsBigDecimal();
    BigDecimal extraprice = json.get("extraprice").getAsBigDecimal();
    String chasetip = "";
    // do_not_print is read and logged but does not change what happens.
    int do_not_print = 0;
    if (json.has("do_not_print"))
    {
      do_not_print = json.get("do_not_print").getAsInt();
    }
    Log.i("ZenneRiaServer", "do_not_print:" + do_not_print);
    





    int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
    OrderDetail od = this.dbView.querySingleOrderDetailByNum(num);
    if (od != null)
    {
      oldadditionsStr = od.getDish_additons();
      if (oldadditionsStr != null)
      {
        Log.i("PHPDB", "oldadditionsStr2:" + oldadditionsStr);
        json.addProperty("oldadditions", oldadditionsStr);
      }
    }
    BigDecimal dish_price = new BigDecimal(0);
    // A sent dish_price wins; otherwise the stored price is kept, and it is 0 when the line is
    // missing.
    if (json.has("dish_price")) {
      dish_price = json.get("dish_price").getAsBigDecimal();
    } else if (od != null) {
      dish_price = od.getDish_price();
    }
    Log.i("ZenneRiaServer", "dish_price:" + dish_price);
    Log.i("PHPDB", "IM HERE 44");
    int isSelf = this.theGlobalParam.getOrderIdValue(orderid);
    if (isSelf == -1) {
      sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice, subinfo, subinfoids, additionprice, extraprice, memo, json.get("seq").getAsInt(), chasetip);
    } else {
      Log.i("PHPDB", "IM HERE 43");
      this.dbManager.updateOrderDetail_appendix2(num, totalprice, subinfo, subinfoids, additionprice, extraprice, memo, dish_price);
      sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice, subinfo, subinfoids, additionprice, extraprice, memo, json.get("seq").getAsInt(), chasetip);
      Log.i("PHPDB", "IM HERE 41");
      dispatchEvent(ZenneRiaEvent.onChangeAddition, json);
    }
  }

    /**
     * process mobile client modify addition order
     * @param client incoming connection
     * @param json incoming data
     */
    public void ModifyAdditionOrderMobile(TCPClient client, JsonObject json) {

        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();
        Log.i("ZenneRiaServer", "ModifyAdditionOrderMobile");
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        String subinfo = json.get("subinfo").getAsString();
        String subinfoids = json.get("subinfoids").getAsString();
        String memo = json.get("memo").getAsString();
        BigDecimal additionprice = json.get("additionprice").getAsBigDecimal();
        BigDecimal extraprice = json.get("extraprice").getAsBigDecimal();
        String chasetip = json.get("chasetip").getAsString();

        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            this.sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice, subinfo, subinfoids, additionprice, extraprice, memo, json.get("seq").getAsInt(), chasetip);

            return;
        }

        int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        OrderDetail orderDetail = this.dbView.querySingleOrderDetailByNum(num);

        String oldAddtion = orderDetail.getDish_additons();
        Log.i("PHPDB", "oldAddtion:" + oldAddtion + ";newaddition:" + subinfo);
        // The three arrays are parallel by position, so subinfoids needs at least as many parts as
        // subinfo.
        String tempArr[] = subinfo.split(",");
        String tempIdsArr[] = subinfoids.split(",");
        String tempPrintArr[] = subinfo.split(",");
        String oldAddArr[] = oldAddtion.split(",");

        String addtions = "";
        String addtionsIds = "";
        int getI = 0;
        for (int i = 0; i < tempArr.length; i++) {
            String key = tempArr[i];// 附加資訊

            // Additions already stored are left out. For example, stored "A,B" and sent "A,C"
            // report "C". Several new ones are joined with ", ".
            if (!theGlobalParam.checkInArray(oldAddArr, key)) {
                if (getI > 0) {
                    addtions += ", ";
                    addtionsIds += ", ";
                }

                addtions += tempPrintArr[i];
                addtionsIds += tempIdsArr[i];

                getI++;
            }
        }

        json.addProperty("addtions", "" + addtions);
        json.addProperty("addtionsIds", "" + addtionsIds);
        Log.i("PHPDB", "addtions:" + addtions + ";addtionsIds:" + addtionsIds);

        this.dbManager.updateOrderDetail_appendix(num, totalprice, subinfo, subinfoids, additionprice, extraprice,
                memo);

        this.sendModifyAdditionOrder(devicecode, orderid, dishid, totalprice, subinfo, subinfoids, additionprice,
                extraprice, memo, json.get("seq").getAsInt(), chasetip);

        this.dispatchEvent(ZenneRiaEvent.onChangeAdditionMobile, json);
    }

    /**
     * Appends additions sent by a mobile client to an existing order detail.
     * @param client incoming connection
     * @param json incoming data
     */
    public void AppendAdditionOrder(TCPClient client, JsonObject json) {

        Log.i("ZenneRiaServer", "AppendAdditionOrder json:" + json);

        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();
        Log.i("ZenneRiaServer", "AppendAdditionOrder");
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        String subinfo = json.get("subinfo").getAsString();
        String subinfoids = json.get("subinfoids").getAsString();
        String memo = json.get("memo").getAsString();
        BigDecimal additionprice = json.get("additionprice").getAsBigDecimal();
        BigDecimal extraprice = json.get("extraprice").getAsBigDecimal();
        String chasetip = "";
        Log.i("PHPDB", "subinfo:" + subinfo);
        BigDecimal dish_price = new BigDecimal(0);

        if (json.has("dish_price"))
            dish_price = json.get("dish_price").getAsBigDecimal();
        Log.i("ZenneRiaServer", "dish_price:" + dish_price);
        // Computed before extraprice is merged below, so the relay uses the sent prices. For
        // example, price 30, addition 5 and extra 2 give 23.
        BigDecimal dishTotalPrice = totalprice.subtract(additionprice).subtract(extraprice);

        if (!subinfo.isEmpty()) {
            int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
            Log.i("PHPDB", "num2432:" + num);

            // A line that is not found gets no database update but the addition is still relayed.
            if (num > 0) {
                OrderDetail orderDetail = this.dbView.querySingleOrderDetailByNum(num);

                // Stored additions and ids are kept in front. For example, "Large" plus "Spicy"
                // becomes "Large, Spicy". Extra prices are summed and memos joined without a
                // separator.
                if (orderDetail != null && !orderDetail.getDish_additons().isEmpty()) {
                    Log.i("PHPDB", "orderDetail:" + orderDetail.toString());
                    Log.i("PHPDB", "subinfo2:" + orderDetail.getDish_additons());
                    extraprice = orderDetail.getExtra_price().add(extraprice);
                    subinfo = orderDetail.getDish_additons() + ", " + subinfo;
                    subinfoids = orderDetail.getDish_addtionids() + ", " + subinfoids;
                    memo = orderDetail.getDish_memo() + memo;

                    if (dish_price.compareTo(new BigDecimal(0)) == 0) {
                        dish_price = orderDetail.getDish_price();
                        Log.i("ZenneRiaServer", "dish_price2:" + dish_price);
                    }
                }
                Log.i("PHPDB", "subinfo3:" + subinfo);
                Log.i("PHPDB", "重新计算附加资讯的值");

                this.dbManager.updateOrderDetail_appendix2(num, totalprice, subinfo, subinfoids, additionprice,
                        extraprice, memo, dish_price);
            }

            this.sendModifyAdditionOrder(devicecode, orderid, dishid, dishTotalPrice, subinfo, subinfoids, additionprice,
                    extraprice, memo, json.get("seq").getAsInt(), chasetip);

            if (theGlobalParam.getOrderIdValue(orderid) > -1)
                this.dispatchEvent(ZenneRiaEvent.onAppendAddition, json);
        }
    }

    /**
     * 修改订单
     * @param client incoming connection
     * @param json incoming data
     */
    public void ModifyOrder(TCPClient client, JsonObject json) {

        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int dishNumber = json.get("dishNumber").getAsInt();
        Log.i("ZenneRiaServer", "ModifyOrder");
        BigDecimal totalprice = json.get("price").getAsBigDecimal();
        int seq = json.get("seq").getAsInt();

        int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        Log.i("ZenneRiaServer", "ModifyOrder::" + num + "," + totalprice);

        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            this.sendModifyOrder(devicecode, 1, orderid, dishid, totalprice, dishNumber, seq);
            return;
        }
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        int oldnumber = od == null ? 0 : od.getNumber();
        // The OrderPay must exist; its table id is dereferenced without a check.
        OrderPay op = dbView.querySingleOrderPay(orderid);
        int tableid = op.getTable_id();
        Table tbl = theGlobalParam.getTableByTableid(tableid);

        this.dbManager.updateOrderDetail_dishnum(num, totalprice, dishNumber);

        this.sendModifyOrder(devicecode, json.get("num").getAsInt(), orderid, dishid, totalprice, dishNumber, seq);
        if (od == null) {
            return;
        }

        //remind waiter to process modify order
        JsonObject tmpjson = new JsonObject();
        tmpjson.addProperty("status", od.getStatus());
        tmpjson.addProperty("oldnumber", oldnumber);
        tmpjson.addProperty("number", dishNumber);
        tmpjson.addProperty("printid", od.getDish_printid());
        tmpjson.addProperty("dishname", od.getDish_name());
        tmpjson.addProperty("room", tbl != null ? tbl.getM_tableroom() : "");
        tmpjson.addProperty("table", tbl != null ? tbl.getM_tablename() : "");
        tmpjson.addProperty("tableId", tableid);
        this.dispatchEvent(ZenneRiaEvent.onChangeOrder, tmpjson);

    }

    /**
     * remove a detail from order
     *
     * @param client incoming connection
     * @param json incoming data
     */
    public void DeleteOrder(TCPClient client, JsonObject json) {

        Log.i("ZenneRiaServer", "DeleteOrder json:" + json.toString());
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int seq = json.get("seq").getAsInt();
        String staff_name = "";

        if (json.has("staff_name"))
            staff_name = json.get("staff_name").getAsString();
        Log.i("ZenneRiaServer", "staff_name:" + staff_name);

        String reason = "";

        if (json.has("reason"))
            reason = json.get("reason").getAsString();
        Log.i("ZenneRiaServer", "reason:" + reason);

        int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);

        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            this.sendDeleteOrder(devicecode, 1, orderid, dishid, seq);
            return;
        }
        Log.i("=====DeleteOrder=====", devicecode + ",num=" + num + ",orderid=" + orderid + ",dishid=" + dishid);
        Log.i("PHPDB", "DELETE DISH");
        OrderPay op = this.dbView.querySingleOrderPay(orderid);
        int tableid = op.getTable_id();
        Table tbl = theGlobalParam.getTableByTableid(tableid);

        Log.i("PHPDB", "IM HERE 1");
        OrderDetail od = this.dbView.querySingleOrderDetailByNum(num);
        // A missing line is still relayed so devices drop it, but no event is raised.
        if (od == null) {
            this.sendDeleteOrder(devicecode, json.get("num").getAsInt(), orderid, dishid, seq);
            return;
        }
        Log.i("ZenneRiaServer", "order detail status:" + od.getStatus());
        if (od.getStatus() == 0) {
            Log.i("ZenneRiaServer", "delete detail");
            dbManager.deleteOrderDetail(num);
        } else {
            Log.i("ZenneRiaServer", "update detail status to 355");
            this.dbManager.updateOrderDetail_reasonAndStatus(num, 355, reason);
        }

        this.sendDeleteOrder(devicecode, json.get("num").getAsInt(), orderid, dishid, seq);

        //remind waiter to process remove order
        JsonObject tmpjson = new JsonObject();
        tmpjson.addProperty("status", od.getStatus());
        tmpjson.addProperty("oldnumber", od.getNumber());
        tmpjson.addProperty("number", 0);
        tmpjson.addProperty("printid", od.getDish_printid());
        tmpjson.addProperty("dishname", od.getDish_name());
        tmpjson.addProperty("room", tbl != null ? tbl.getM_tableroom() : "");
        tmpjson.addProperty("table", tbl != null ? tbl.getM_tablename() : "");
        tmpjson.addProperty("tableId", tableid);
        Log.i("PHPDB", "IM HERE 4");
        this.dispatchEvent(ZenneRiaEvent.onChangeOrder, tmpjson);
    }

    /**
     * retreat a detail from order
     *
     * @param client incoming connection
     * @param json incoming data
     */
    public void RetreatOrder(TCPClient client, JsonObject json) {
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        String reason = json.get("reason").getAsString();
        int seq = json.get("seq").getAsInt();
        String staff_name = "";
        if (json.has("staff_name"))
            staff_name = json.get("staff_name").getAsString();
        Log.i("ZenneRiaServer", "staff_name:" + staff_name);

        if (this.theGlobalParam.getOrderIdValue(orderid) == -1) {
            this.sendRetreatOrder(devicecode, 1, orderid, dishid, reason, seq);
            return;
        }
        int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);

        OrderDetail orderdetail = dbView.querySingleOrderDetailByNum(num);
        OrderPay orderPay = this.dbView.querySingleOrderPay(orderid);

        if (orderdetail != null && orderPay != null) {
            int pid = orderdetail.getDish_printid();
            String tablename = orderPay.getTable_name();

            if (tablename == null || tablename.isEmpty()) {
                tablename = this.dbView.getTableNameById(orderPay.getTable_id());
            }

            if (tablename == null) {
                tablename = "";
            }
            Log.i("ZenneRiaServer", "tablename:" + tablename);

            JsonArray ja = new JsonArray();
            JsonObject tmpobj = new JsonObject();
            tmpobj.addProperty("addtions", "");
            String memo = "(" + GlobalParam.getContext().getResources().getString(R.string.canclebillStr) + ")";
            tmpobj.addProperty("memo", memo);
            String chase = "";
            if (reason != null)
                chase = reason;

            tmpobj.addProperty("chase", chase);
            tmpobj.addProperty("number", orderdetail.getNumber());
            Dish dish = this.dbView.getDishById(theGlobalParam.getCurlanguage(), orderdetail.getDish_id());

            String print_title = "";
            // The slip title is the dish's print name, else its catalog name, else the name stored
            // on the line.
            if (dish.getPrint_name() != null && !dish.getPrint_name().isEmpty())
                print_title = dish.getPrint_name();
            else if (dish.getDish_name() != null && !dish.getDish_name().isEmpty())
                print_title = dish.getDish_name();
            else if (orderdetail.getDish_name() != null && !orderdetail.getDish_name().isEmpty())
                print_title = orderdetail.getDish_name();
            Log.i("ZenneRiaServer", "print_title:" + print_title + ";" + orderdetail.getDish_name());
            tmpobj.addProperty("title", print_title);
            tmpobj.addProperty("price", "" + orderdetail.getPrice());
            Log.i("ZenneRiaServer", "tmpobj:" + tmpobj.toString());
            ja.add(tmpobj);

            if (theGlobalParam.getUiSet().getPrint_dishname() == 1) {
                Log.i("ZenneRiaServer", "print dish name");
                // The object is already in the array, and the array holds that same object, so
                // this late property is still printed.
                tmpobj.addProperty("dish_name", dish.getDish_name());
            }
            this.theGlobalParam.sendPrintKitchenMessage("", pid, "order", "", false, tablename, staff_name, 1, ja, 0,
                    "");
        }
        if (!staff_name.isEmpty())
            this.dbManager.updateOrderDetail_staff(num, staff_name);

        this.dbManager.updateOrderDetail_reasonAndStatus(num, 355, reason);

        this.sendRetreatOrder(devicecode, json.get("num").getAsInt(), orderid, dishid, reason, seq);
        this.dispatchEvent(ZenneRiaEvent.onClientOrder, json);
    }

    /**
     * Label a wait detail as processed
     *
     * @param client incoming connection
     * @param json incoming data
     */
    public void LabelOrder(TCPClient client, JsonObject json) {
        String devicecode = json.get("devicecode").getAsString();
        String orderid = json.get("orderid").getAsString();
        int dishid = json.get("dishid").getAsInt();
        int status = json.get("status").getAsInt();
        int seq = json.get("seq").getAsInt();

        if (theGlobalParam.getOrderIdValue(orderid) == -1) {
            this.sendLabelOrder(devicecode, 1, orderid, dishid, status, seq);
            return;
        }
        int num = this.dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        this.dbManager.updateOrderDetail_status(num, status);
        int tableid = this.dbView.GetTableIdByOrder(orderid);
        this.dbManager.updateMyTableOrderStatus(tableid, 4);
        this.sendLabelOrder(devicecode, json.get("num").getAsInt(), orderid, dishid, status, seq);

        // notify listeners of the order change
        this.dispatchEvent(ZenneRiaEvent.onClientOrder, json);

    }

    /**
     * prepare a table for payment
     *
     * @param client incoming socket data
     * @param json incoming data
     */
    public void readyTransaction(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "readyTransaction::" + json.toString());
        int tableId = json.get("tableId").getAsInt();
        String orderId = json.get("orderId").getAsString();
        BigDecimal lastprice = json.get("lastprice").getAsBigDecimal();

        this.sendReadyTransaction(tableId, orderId, lastprice, client.getIpAddress());
    }

    /**
     * allocate a table for device
     *
     * @param client incoming socket data
     * @param json incoming data
     */
    public void readyOpenTable(TCPClient client, JsonObject json) {
        String androidId = json.get("devicecode").getAsString();
        String tableids = json.get("tableids").getAsString();
        int way = Integer.parseInt(json.get("way").getAsString());

        // Trailing commas are dropped by split. For example, "3,4," gives ids 3 and 4; every id
        // must be numeric.
        String idsArr[] = tableids.split(",");
        Log.i("ZenneRiaServer", tableids + ",," + idsArr.length);
        List<Integer> allowList = null;
        if (way == 1) {
            allowList = this.theGlobalParam.getLsAllowTables();
            this.theGlobalParam.showLsAllowTables();

            //
            // check if all tables are available
            //
            for (String temp : idsArr) {
                boolean isallow = false;

                for (Integer integer : allowList) {
                    if (Integer.parseInt(temp) == integer) {
                        isallow = true;
                        break;
                    }
                }

                // One unavailable table refuses the whole request, and no table is reserved.
                if (!isallow) {
                    this.sendCanOpen(androidId, "", 0);
                    return;
                }
            }
        }
        Log.i("ZenneRiaServer", "readyOpenTable 1");
        List<Integer> ls = new ArrayList<Integer>();

        for (String temp : idsArr) {
            Integer tid = Integer.parseInt(temp);
            ls.add(tid);

            if (way == 1)
                this.theGlobalParam.removeAllowTable(tid);
            else
                this.theGlobalParam.appendAllowTable(tid);
        }

        Log.i("ZenneRiaServer", "readyOpenTable 2");
        if (way == 1)
            this.theGlobalParam.AppendDict(androidId, ls);
        else
            this.theGlobalParam.RemoveDictTableIds(androidId, ls);

        if (way == 1)
            this.sendCanOpen(androidId, tableids, 1);
    }

    /**
     * open a table
     *
     * @param client
     *            incoming connection
     * @param json
     *            the incoming data
     */
    public void openTable(TCPClient client, JsonObject json) {
        Log.i("PHPDB", "openTable:" + json.toString());
        String opdeviceid = json.get("deviceid").getAsString();
        String activecode = json.get("code").getAsString();
        int curgroupid = this.theGlobalParam.getCurGroupId();
        int peopleNum = json.get("number").getAsInt();
        String staffid = json.get("uid").getAsString();
        String deviceids = json.get("deviceids").getAsString();

        if (json.has("androidId")) {
            json.get("androidId").getAsString();
        }

        boolean fix_cost = false;

        if (json.has("fix_cost")) {

            if (json.get("fix_cost").getAsInt() == 1) {
                fix_cost = true;
            }
        }
        Log.i("ZenneRiaServer", "fix_cost:" + fix_cost);

        int is_order_code = 0;
        if (json.has("is_order_code")) {
            is_order_code = json.get("is_order_code").getAsInt();
        }
        Log.i("ZenneRiaServer", "is_order_code:" + is_order_code);

        String tableName = "";
        if (json.has("tableName")) {
            tableName = json.get("tableName").getAsString();
        }
        int is_append = 0;
        if(json.has("is_append")){
            is_append = json.get("is_append").getAsInt();
        }
        if (is_append == 1 || is_order_code == 1){
            Log.i("ZenneRiaServer", "tableName:" + tableName);

            // The new table takes the next id and ordering after the current maximums and is
            // placed in the first room found.
            int tableId = dbView.getMaxTableId() + 1;
            String roomName = "";
            int roomId = 0;
            List<Room> lsRoom = dbView.queryRoom();
            int ordering = dbView.getMaxTableOrdering() + 1;

            for(Room room : lsRoom){
                roomName = room.getRoom_name();
                roomId = room.getRoom_id();
                break;
            }
            Log.i("ZenneRiaServer", "tableId:" + tableId + ";tableName:" + tableName + ";roomName:" + roomName + ";roomId:" + roomId + ";ordering:" + ordering);
            List<Table> tableList = new ArrayList<Table>();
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
            theGlobalParam.setLsTableInfo(dbView.queryTable());

            // From here the new table replaces the requested one for opening and for the failure
            // rollback.
            opdeviceid = ""+tableId;
            deviceids = tableId + ",";
        }


        List<Table> lsTableInfo = this.theGlobalParam.getLsTableInfo();
        Log.i("PHPDB", "lsTableInfo size:" + lsTableInfo.size());
        if (lsTableInfo == null || lsTableInfo.size() == 0) {
            return;
        }

        boolean is_print_ordercode = false;

        if (is_order_code == 1) {
            is_print_ordercode = true;
        }

        openTableResult otr = this.theDataDealHelper.OpenTable(opdeviceid, deviceids, activecode, peopleNum, staffid, 0,
                is_print_ordercode);
        Log.i("PHPDB", "deviceids:" + deviceids);

        // An empty or missing order id counts as failure, and every id in deviceids goes back to
        // the allow list.
        if (otr == null || otr.getOrderId() == null || otr.getOrderId().isEmpty()) {
            // if fail to open table,allow the table
            String idsArr[] = deviceids.split(",");

            for (int i = 0; i < idsArr.length; i++) {
                this.theGlobalParam.appendAllowTable(Integer.parseInt(idsArr[i]));
            }

            this.sendOpenFailed(json);
            return;
        }
        Log.i("ZenneRiaServer", "OrderId:" + otr.getOrderId());

        if(is_append == 1){
            Table curTable = dbView.queryTableById(otr.getTableId());
            Log.i("ZenneRiaServer", "curTable:" + otr.getTableId());
            this.sendOpen2(json, "" + curgroupid, activecode, otr.getOrderId(), staffid, is_append, curTable, 1);
        }else{
            this.sendOpen(json, "" + curgroupid, activecode, otr.getOrderId(), staffid, 1);
        }

        if (fix_cost) {

            Log.i("ZenneRiaServer", "加入固定費用");
            this.addFixCostOrderDetail(otr.getOrderId(), peopleNum);
        }

        Log.i("ZenneRiaServer", "opentable::" + curgroupid + ",," + this.theGlobalParam.getCurGroupId());
        this.dispatchEvent(ZenneRiaEvent.onOpenTable, json);
    }

    /**
     * Sends the failure notice under the openTable name with method openTableFailed. Every waiter
     * gets it except one whose code equals the request's deviceid.
     */
    public void sendOpenFailed(JsonObject json) {
	    Log.i("ZenneRiaServer", "sendOpenFailed:" + json.toString());
		String androidId = "";
		if (json.has("androidId")) {
			androidId = json.get("androidId").getAsString();
		}
		RemoteCall call = new RemoteCall("openTable");
		call.put("deviceroom",json.get("deviceroom").getAsString());
		String deviceid = json.get("deviceid").getAsString();
		call.put("deviceid",deviceid);
		call.put("androidId", androidId);
		call.put("deviceids",json.get("deviceids").getAsString());
		call.put("directTo", "main");
		call.put("method", "openTableFailed");
		sendToWaiterList(call, deviceid);
    }
    
    /**
     * Adds one unsent fixed-cost line per configured cost. Cost type 1 charges per person; others
     * charge once. For example, price 3 with 4 people gives 12.
     */
    public void addFixCostOrderDetail(String orderId, int person_num) {
    	Log.i("ZenneRiaServer", "addFixCostOrderDetail,orderId:" + orderId + ";person_num:" + person_num);
    	List<FixCost> fixCostList = dbView.getFixCostList();
    	if (fixCostList != null) {
    		for (FixCost fixCost : fixCostList) {		
    			int seq = (int) (Math.random() * 9E06);
    			int dish_id = fixCost.getDish_id();
    			Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(),dish_id);
    			int orderNumber = 1;
    			if (fixCost.getCost_type() == 1) {
    				orderNumber = person_num;
    			}
    			BigDecimal totalprice = dish.getDish_price().multiply(new BigDecimal(orderNumber));
    			Log.i("ZenneRiaServer", "orderNumber:" + orderNumber + ";totalprice:" + totalprice);
    			OrderDetail od = new OrderDetail();
    			od.setSeq(seq);
    			od.setDish_id(dish_id);
    			od.setOrder_id(orderId);
    			od.setStatus(0);
    			od.setDish_name(dish.getDish_name());
    			od.setDish_printid(dish.getPrinter_id());
    			od.setNumber(orderNumber);
    			od.setDish_price(dish.getDish_price());
    			od.setPrice(totalprice);
    			od.setDish_memo("");
    			od.setDish_additons("");
    			od.setDish_addtionids("");
    			od.setDish_discount(100);
    			od.setDish_addition_price(new BigDecimal(0));
    			od.setExtra_price(new BigDecimal(0));
    			od.setDiscountItem(dish.getDiscountItem());
    			// The later status -1 overrides the 0 set above, so fixed-cost lines start with
    			// status -1.
    			od.setStatus(-1);
    			od.setIs_fixcost(1);

    	        Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
    	        SimpleDateFormat sdf2 = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	        String starttime = sdf2.format(curDate);
    			od.setStart_time(starttime);
                int randStr = theGlobalParam.getRandNumber();
    			// The signature combines order id, dish id, start time and a random number, so two
    			// costs for the same dish in one second still differ.
    			String md5_sign_str = od.getOrder_id() + od.getDish_id() + starttime + randStr;
    			String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
    			od.setMd5_sign(md5_sign);
    			dbManager.addOrderDetail(od);
    		} 
    	}
    }
    
    /**
     * Merges two tables. The target group's tables are freed, details are re-keyed between the two
     * order ids, the target OrderPay is deleted, and the person count on noworderid is set before
     * devices are told.
     */
    public void combineTable(TCPClient client, JsonObject json) {
		String noworderid = json.get("noworderid").getAsString();
		String toorderid = json.get("toorderid").getAsString();
		int nowdeviceid = json.get("nowdeviceid").getAsInt();
		int todeviceid = json.get("todeviceid").getAsInt();
		int togroup = json.get("togroup").getAsInt();
		int personnum = json.get("personnum").getAsInt();
		int orderstatus = json.get("orderstatus").getAsInt();
	
		List<Table> lstables = theGlobalParam.getLsTablesByGroup(togroup);
		for (Table tbl : lstables) {
			theGlobalParam.appendAllowTable(tbl.getM_tableid());
		}
	
		// Statuses of 0 or 1 are not copied onto the surviving table.
		if (orderstatus > 1) {
			theGlobalParam.UpdateTableOrderStatus(nowdeviceid, noworderid, orderstatus);
			dbManager.updateMyTableOrderStatus(nowdeviceid, orderstatus);
		}
		theGlobalParam.UpdateTableStatusZeroByGroup(togroup);
		dbManager.updateOrderDetail_orderid(noworderid, toorderid);
		dbManager.updateMyTableForReset(togroup);
		dbManager.deleteOrderPayByOrderId(toorderid);
		dbManager.updateOrderPay_personnum(noworderid, personnum);
		
		sendCombineTable(noworderid, toorderid, nowdeviceid, todeviceid, togroup, personnum, orderstatus);
		dispatchEvent(ZenneRiaEvent.onCombineTables, json);
    }
    
	/**
	 * Moves selected dishes to a newly opened table. The old order's person count is updated
	 * first, and then dishes are re-keyed to the new order. A failed open returns before any dish
	 * moves.
	 */
	public synchronized void splitTable(TCPClient client, JsonObject json) {
		int personnum = json.get("personnum").getAsInt();
		int personnum_old = json.get("personnum_old").getAsInt();			
		int tableId = json.get("tableId").getAsInt();
		int oldTableid = json.get("oldTableid").getAsInt();
		String orderId_old = json.get("orderId_old").getAsString(); //此orderId已开台，仅需修改其人数
		String dish_num_selected = json.get("dish_num_selected").getAsString();
		
		Log.i("ZenneRiaServer", "updateOrderPay_personnum:" + orderId_old + ";" + personnum_old);
		dbManager.updateOrderPay_personnum2(orderId_old, personnum_old);

		SendOpenTableMessage(personnum, tableId);
		if (splitTableOrderId == null || splitTableOrderId.isEmpty()) {
			return;
		}
		// Selected dish nums are comma-separated. For example, "41,42," moves details 41 and 42;
		// empty pieces are skipped.
		String[] lsOrderDetailsSelected = dish_num_selected.split(",");
		if (lsOrderDetailsSelected.length > 0) {
			for(String dish_num : lsOrderDetailsSelected) {
				if(dish_num != null && !dish_num.isEmpty()) {
					int dish_num_int = Integer.parseInt(dish_num);
					Log.i("PHPDB", "splitTableOrderId:" + splitTableOrderId + ";dish_num:" + dish_num_int);
					dbManager.updateOrderDetail_splitTable(dish_num_int, splitTableOrderId);
				}
			}
		}

		sendSplitTable(oldTableid, splitTableid);
		dispatchEvent(ZenneRiaEvent.onSplitTables, json);
	}
	
	/**
	 * Opens the split-off table as "POS". The order id is cleared first, so a failed open leaves
	 * it null for splitTable to detect.
	 */
	private void SendOpenTableMessage(int peopleNum,int deviceId)
	{
		splitTableOrderId = null;
		theGlobalParam.setLazycount(0);
		openTableResult otr = theDataDealHelper.OpenTable("POS", deviceId + ",", "", peopleNum, "", 0, true);
		if (otr == null) {
			return;
		}
		splitTableid = otr.getTableId();
		splitTableOrderId = otr.getOrderId();
	}
	
	/**
	 * Moves an order to another table. The sent order id is used, or else the old table's own, and
	 * the new table opens with the old group and person count before DataDealHelper moves the
	 * order.
	 */
	public void changeTable(TCPClient client, JsonObject json) {
		String devicecode = json.get("olddeviceid").getAsString();
		String newdevicecode = json.get("deviceid").getAsString();
		String orderId = json.get("orderid").getAsString();  
		int oldTableId = Integer.parseInt(devicecode);
		int newTableId = Integer.parseInt(newdevicecode);
		
		Table tbl = theGlobalParam.getTableByTableid(oldTableId);
		String activecode = "";
		if (tbl != null) {
			activecode = tbl.getM_activationcode();
			tbl.getM_tablegroup();
		}
		
		theGlobalParam.getTableByTableid(newTableId);
		Log.i("==changeTable deviceList==","yes"+orderId+"::"+newdevicecode);
		Log.i("ZenneRiaServer", "changeTableId,from:" + oldTableId + " to:" + newTableId);
		int people_num = 1;
		OrderPay orderPay = dbView.querySingleOrderPay(orderId);
		if (orderPay!=null) {
			people_num = orderPay.getPeople_num();
		}
		Log.i("ZenneRiaServer", "people_num:" + people_num);
		int groupId = 0;
		Table oldTable = dbView.queryTableById(oldTableId);	
		if (oldTable!=null) {
			groupId = oldTable.getM_tablegroup();
		}
		Log.i("ZenneRiaServer", "groupId:" + groupId);
		String newOrderId = "";
		if (orderId != null && !orderId.isEmpty()) {
			newOrderId = orderId;
		} else if (oldTable!=null) {
			newOrderId = oldTable.getM_tableorderid();
		}
		Log.i("ZenneRiaServer", "newOrderId:" + newOrderId);
		openTableResult otr = theDataDealHelper.OpenTable(newTableId, people_num, groupId, newOrderId);
        // OpenTable must return a result; getGroupid is called without a null check.
        Log.i("ZenneRiaServer", "tableId:" + otr.getGroupid());
		theDataDealHelper.changeTable(newOrderId,oldTableId,newTableId,groupId, 
			activecode, newOrderId
        );
        sendChangeTable(orderId,devicecode,newdevicecode);
        dispatchEvent(ZenneRiaEvent.onChangeTable, json);
	}
	
	/**
	 * Cancels a table. The cancelling client is recorded on the order, and a remark is built from
	 * staff and reason. The group's tables are closed with mode 2, and everyone is told.
	 */
	public void cancelTable(TCPClient client, JsonObject json) {
        Log.i("ZenneRiaServer", "cancelTable:" + json.toString());
        String opdevice = "";

        String orderId = json.get("orderid").getAsString();
        int tableId = Integer.parseInt(json.get("deviceid").getAsString());
        int groupno = Integer.parseInt(json.get("group").getAsString());
        String remark = json.get("remark").getAsString();
        String staff_name = "";
        if (json.has("staff_name")) {
        	staff_name = json.get("staff_name").getAsString();
        }
        Log.i("cancelTable", "orderId=" + orderId + ",tableId=" + tableId + ",groupno=" + groupno + ";staff_name:" + staff_name);
        theGlobalParam.setIsAccounting(false);

        List<Table> sLsTables = theGlobalParam.getLsTablesByGroup(groupno);
        // When the sent group has no tables, the table's stored group is used and also sent in the
        // cancel notice.
        if (sLsTables == null || sLsTables.size() <= 0) {
        	Table newTable = dbView.queryTableById(tableId);
        	groupno = newTable.getM_tablegroup();
        	Log.i("ZenneRiaServer", "new table groupno:" + groupno);
            sLsTables = theGlobalParam.getLsTablesByGroup(groupno);
        	Log.i("ZenneRiaServer", "new table sLsTables size:" + sLsTables.size());
        }
        
        dbManager.updateOrderPay_deviceId(orderId,client.getUniqueId().toString());

        String cancel_remark = "";
        if (!staff_name.isEmpty()) {
            cancel_remark += GlobalParam.getContext().getResources().getString(R.string.cancel_order_staff) + staff_name + "; ";
        }
        // For example, staff "Ann" and remark "wrong" give the staff label, "Ann; ", then the
        // reason label and "wrong".
        cancel_remark += GlobalParam.getContext().getString(R.string.cancel_reason) + remark;
        Log.i("ZenneRiaServer", "cancel_remark:" + cancel_remark);
        theDataDealHelper.closeTable(opdevice, sLsTables, orderId, tableId,
                2, "room", cancel_remark
        );     
        sendCancelTable(orderId,""+groupno,""+tableId,client.getIpAddress());
        Log.i("cancelTable", json.toString());
        dispatchEvent(ZenneRiaEvent.onCancelTable, json);
	}
	
    /**
     * Creates an UploadUtil for the order only when GlobalParam's server URL answers
     * isOpenNetwork.
     */
    public void uploadOrderData(String orderId, String costType){
        if (UtilHelper.isOpenNetwork(theGlobalParam.getServerUrl())) {
            new UploadUtil(GlobalParam.getContext(), orderId, costType);
        }
    }
    
	/**
	 * Handles a call for a waiter from a registered table device. It sets callway 1, acknowledges,
	 * alerts every waiter and raises onWaiterCall.
	 */
	public void waiterCall(TCPClient client, JsonObject json) {
        String devicecode = json.get("deviceid").getAsString();
        if(deviceList.containsKey(devicecode))
        {
        	String orderid = json.get("orderid").getAsString();
        	dbManager.updateOrderPayCallway(1, orderid);
            RemoteCall call = new RemoteCall("onWaiterCall",json.get("directTo").getAsString());
            call.put("serverResponse","Succ to Call");
            client.send(call);
            
            RemoteCall call2 = new RemoteCall("waiterCall");
            call2.put("deviceid",devicecode);
            call2.put("directTo", "main");
            call2.put("method", "waiterCall");
            sendToWaiterList(call2);
            dispatchEvent(ZenneRiaEvent.onWaiterCall, json);
        }
	}
	
    /**
     * Ends a call on waiters and on the device registered under that code.
     */
    public void sendEndCall(String did, int callway)
    {
        RemoteCall call = new RemoteCall("endCall");
    	call.put("deviceid", did);
    	call.put("callway", callway);
        call.put("directTo", "main");
        call.put("method", "endCall");
        sendToWaiterList(call);
        
        Device d = deviceList.get(""+did);
        if(d!=null)
        {
            d.getTcpClient().send(call);
        }
    }	
	
	/**
	 * Resets the call state of the open order at this table to callway 0 with a fixed date string.
	 * Nothing happens when no order is found.
	 */
	public void endCall(TCPClient client, JsonObject json) {
		int tableId = json.get("deviceid").getAsInt();
		Log.i("ZenneRiaServer", "endCall，tableId：" + tableId);
		OrderPay orderPay = dbView.querySingleOrderPayByTable(tableId);
        if (orderPay != null) {
        	dbManager.updateOrderPayCallway2(0, orderPay.getOrder_id(), "2070-01-01 00:00:00");
        	dispatchEvent(ZenneRiaEvent.onCallEnd, json);
		}
	}

	/**
	 * Same as waiterCall but for water, with callway 7 and the onWaiterWater event.
	 */
	public void waiterWater(TCPClient client, JsonObject json) {
        String devicecode = json.get("deviceid").getAsString();
        if(deviceList.containsKey(devicecode))
        {
        	String orderid = json.get("orderid").getAsString();
        	dbManager.updateOrderPayCallway(7, orderid);
            RemoteCall call = new RemoteCall("onWaiterWater",json.get("directTo").getAsString());
            call.put("serverResponse","Succ to Water");
            client.send(call);
            RemoteCall call2 = new RemoteCall("waiterWater");
            call2.put("deviceid",devicecode);
            call2.put("directTo", "main");
            call2.put("method", "waiterWater");
            sendToWaiterList(call2);
            dispatchEvent(ZenneRiaEvent.onWaiterWater, json);
        }
	}
	
	/**
	 * Bill request: callway 2 and an acknowledgment. Waiters are not messaged, and listeners get
	 * onWaiterCall like an ordinary call.
	 */
	public void billCall(TCPClient client, JsonObject json) {
		String devicecode = json.get("deviceid").getAsString();
		if(deviceList.containsKey(devicecode))
		{
			String orderid = json.get("orderid").getAsString();
			dbManager.updateOrderPayCallway(2, orderid);
		    RemoteCall call = new RemoteCall("onBillCall", json.get("directTo").getAsString());
		    call.put("serverResponse","Succ to Bill Call");
		    client.send(call);
		    dispatchEvent(ZenneRiaEvent.onWaiterCall, json);
		}
	}
	
	/**
	 * Sends the group's table snapshot to the asking device. It uses the first table in the group
	 * whose order value is 1. A closed or unknown table gets a not-open notice.
	 */
	public void waiteraskTableInfo(TCPClient client, JsonObject json) {
        String devicecode = json.get("devicecode").getAsString();//呼叫者的deviceId
        int tableid = Integer.parseInt(json.get("tableid").getAsString());//待查询的tableId
        
        Table theTable = theGlobalParam.getTableByTableid(tableid);
        if(theTable != null && theTable.getM_tablestatus() > 0)
        {
	        int localgroup = theTable.getM_tablegroup();        
	        List<Table> ls = theGlobalParam.getLsTablesByGroup(localgroup);
	        for (Table tbl : ls) {
	            if(theGlobalParam.getOrderIdValue(tbl.getM_tableorderid())==1)//本桌
	            {
	            	sendTableInfo(tbl.getM_tableorderid(),tbl.getM_tableid(),devicecode);
	            	break;
	            }
	        }
	        
        }else
        {
        	Log.i("ZenneRiaServer","sendTableNotOpen for waiteraskTableInfo");
        	sendTableNotOpen(devicecode);
        }	
	}
	
	/**
	 * Prints the lines of one order group on the main printer. groupid -1 means pick the group by
	 * position among the order's groups, but only if that group came from a waiter.
	 */
	public void printOrderGroup(TCPClient client, JsonObject json) {
		Log.i("ZenneRiaServer","printOrderGroup");
		String orderId = json.get("orderId").getAsString();
		String tableName = json.get("tableName").getAsString();
		int groupid = json.get("groupid").getAsInt();
		int groupOrder = json.get("groupOrder").getAsInt();
		if (groupid == -1) {
			List<OrderGroup> lsOrderGroup = dbView.getOrderGroupList(orderId);
			if (lsOrderGroup != null) {
				int index = 1;
				for (OrderGroup orderGroup : lsOrderGroup)
				{
					Log.i("ZenneRiaServer","device:" + orderGroup.getDevice() + ";index:" + index + ";groupOrder:" + groupOrder);
					// Positions count every group from 1. For example, with groups from waiter,
					// kiosk and waiter, groupOrder 3 picks the third, while 2 finds nothing.
					if (orderGroup.getDevice().equals("waiter") && index == groupOrder) {
						groupid = orderGroup.getGroupid();
						break;
					}
					index++;
				}
			}
		}
		Log.i("ZenneRiaServer", "groupid:" + groupid);

        List<OrderDetail> orderDetail = dbView.querySelfOrderDetail(orderId);

        JsonArray jarr = new JsonArray();

        if (orderDetail != null) {
            for (OrderDetail orderdetail : orderDetail) {
            	Log.i("ZenneRiaServer","orderdetail ordergroup:" + orderdetail.getOrdergroup() + ";groupid:" + groupid);
                // A group id still at -1, or any value of 0 or below, prints every line of the
                // order.
                if ((orderdetail.getOrdergroup() == groupid) || (groupid <= 0)) {

                    JsonObject tmpobj = new JsonObject();
                    String chasetip = "";
                    tmpobj.addProperty("chase", chasetip);
                    String addtions;
                    if (("" + orderdetail.getDish_additons()).equals("") |
                            ("" + orderdetail.getDish_additons()).equals("null")) {
                        addtions = "";
                    } else {
                        addtions = theGlobalParam.getAddtionPrintContent(orderdetail.getDish_additons());
                        Log.i("ZenneRiaServer", "addtions:" + addtions);
                    }
                    tmpobj.addProperty("addtions", addtions);
                    tmpobj.addProperty("memo", "");
                    tmpobj.addProperty("price", orderdetail.getPrice());
                    
                    String dishTitle = orderdetail.getDish_name();
                    // Combo items are indented with "-  " and carry their additions in the title.
                    // A price of 0 leaves the total blank.
                    if (orderdetail.getIs_combo() == 1) {
                        dishTitle = "-  " + dishTitle;
                        if (!orderdetail.getDish_additons().isEmpty()) {
                        	dishTitle += "(" + orderdetail.getDish_additons() + ")";
                        }
                        tmpobj.addProperty("addtions", "");
                        if (orderdetail.getPrice().compareTo(BigDecimal.ZERO) > 0) {
                        	tmpobj.addProperty("total", "" + orderdetail.getPrice());
                        } else {
                        	tmpobj.addProperty("total", "");
                        }
                        
                    }
                    tmpobj.addProperty("number", orderdetail.getNumber());
                    tmpobj.addProperty("title", dishTitle);
                    

                    jarr.add(tmpobj);
                }
            }
        }
        String print_time;
        OrderGroup orderGroup= dbView.getOrderGroup(orderId, groupid);
        if (orderGroup != null) {
            print_time = orderGroup.getDate_time();
        } else {
            OrderPay orderPay = dbView.querySingleOrderPay(orderId);
            print_time = orderPay.getStart_time();
            groupOrder = 0;
        }
        int pid = theGlobalParam.getMainPrintid();
        String staffname = "";

        JsonObject jo = new JsonObject();

        jo.addProperty("orderid", orderId);
        jo.addProperty("print_barcode", theGlobalParam.getUiSet().getPrint_Barcode());
        jo.addProperty("printway", 0);
        theGlobalParam.sendPrintOrderGroup(
                theGlobalParam.getTheAndroidId(), pid, tableName,
                staffname, jarr, groupOrder, print_time,jo
        );
	}
	
	/**
	 * Like waiteraskTableInfo but sends the tableInfo2 snapshot and sends nothing for a closed
	 * table.
	 */
	public void waiteraskTableInfo2(TCPClient client, JsonObject json) {
		Log.i("PHPDB", "waiteraskTableInfo2");
        String devicecode = json.get("devicecode").getAsString();//呼叫者的deviceId
        int tableid = Integer.parseInt(json.get("tableid").getAsString());//待查询的tableId
        
        Table theTable = theGlobalParam.getTableByTableid(tableid);
        if(theTable != null && theTable.getM_tablestatus() > 0)
        {
	        int localgroup = theTable.getM_tablegroup();        
	        List<Table> ls = theGlobalParam.getLsTablesByGroup(localgroup);
	        for (Table tbl : ls) {
	            if(theGlobalParam.getOrderIdValue(tbl.getM_tableorderid()) == 1)//本桌
	            {
	            	sendTableInfo2(tbl.getM_tableorderid(),tbl.getM_tableid(),devicecode);
	            	break;
	            }
	        }
        }
	}

	/**
	 * Variant of sendTableInfo with a fixed "tableInfo2" name. It adds fixed-cost and group flags
	 * per line but has no dish price, discount item, group list or order code, and sends nothing
	 * when the order is missing.
	 */
	public void sendTableInfo2(String orderId, int tableId,
			String sendToDeviceId) {

		// get real table time,status,people,order
		Log.i("ZenneRiaServer", "sendTableInfo2=" + orderId + "," + tableId
				+ "," + sendToDeviceId);
		Table tbl = theGlobalParam.getTableByTableid(tableId);

		OrderPay op = this.dbView.querySingleOrderPay(orderId);
		BigDecimal subTotal = new BigDecimal(0);
		BigDecimal totalPrice = new BigDecimal(0);
		if (op != null) {
			int personnum = op.getPeople_num();
			String starttime = op.getStart_time();
			int orderstatus = op.getStatus();
			String staffid = op.getUser();
			String ordertime = op.getOrder_datetime();
			int discount = op.getDiscount();
			BigDecimal tips = op.getTips();
			int servicediscount = op.getServicediscount();
			BigDecimal coupon = op.getCoupon();
			int point = op.getPoint();
			Log.i("ZenneRiaServer", "orderstatus=" + orderstatus);
			List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
			JsonArray jarr = new JsonArray();
			for (OrderDetail od : ls) {
				String additons = (od.getDish_additons() == null) ? "" : od
						.getDish_additons();
				String additionids = (od.getDish_addtionids() == null) ? ""
						: od.getDish_addtionids();
				JsonObject tmpobj = new JsonObject();
				tmpobj.addProperty("orderid", "" + orderId);
				tmpobj.addProperty("deviceid", "" + tableId);

				String dishNameExtString = "";
				if (od.getDish_id() == 0)
					dishNameExtString = od.getDish_name();
				Log.i("PHPDB", "dishNameExtString6:" + dishNameExtString);
				tmpobj.addProperty("dishid", od.getDish_id()
						+ dishNameExtString);
				tmpobj.addProperty("number", "" + od.getNumber());
				tmpobj.addProperty("discount", "" + od.getDish_discount());
				tmpobj.addProperty("additions", additons);
				tmpobj.addProperty("addtionids", additionids);
				tmpobj.addProperty("memo", od.getDish_memo());
				tmpobj.addProperty("subtotalprice", ""
						+ od.getDish_addition_price());
				tmpobj.addProperty("totalprice", "" + od.getPrice());
				tmpobj.addProperty("printer", "" + od.getDish_printid());
				tmpobj.addProperty("seq", od.getSeq());
				tmpobj.addProperty("status", od.getStatus());
				tmpobj.addProperty("num", od.getNum());
				tmpobj.addProperty("extraPrice", "" + od.getExtra_price());
				tmpobj.addProperty("starttime", od.getStart_time());

				if (od.getOrder_datetime() != null)
					tmpobj.addProperty("ordertime", od.getOrder_datetime());
				else
					tmpobj.addProperty("ordertime", "");
				tmpobj.addProperty("md5_sign", od.getMd5_sign());
				tmpobj.addProperty("is_fixcost", od.getIs_fixcost());
				tmpobj.addProperty("ordergroup", od.getOrdergroup());
			
				jarr.add(tmpobj);
			}

			Log.i("ZenneRiaServer", "sendTableInfo2::" + jarr.size());

			String methodName = "tableInfo2";
			Log.i("PHPDB", "methodName:" + methodName);
			RemoteCall call2 = new RemoteCall(methodName);
			call2.put("orderid", orderId);
			call2.put("deviceid", "" + tableId);
			call2.put("todevice", sendToDeviceId);
			call2.put("code",
					(tbl.getM_activationcode() == null) ? ""
							: tbl.getM_activationcode());
			call2.put("status", tbl.getM_tablestatus());
			call2.put("staffid", staffid);
			call2.put("group", tbl.getM_tablegroup());
			call2.put("number", personnum);
			call2.put("starttime", starttime);
			call2.put("ordertime", ordertime);
			call2.put("orderstatus", orderstatus);
			call2.put("discount", discount);
			call2.put("servicediscount", servicediscount);
			call2.put("coupon", coupon);
			call2.put("point", point);
			call2.put("tips", tips);
			call2.put("detail", jarr);
			call2.put("directTo", "main");
			call2.put("method", methodName);
			Log.i("ZenneRiaServer", call2.toString());
			Device d = deviceList.get(sendToDeviceId);
			if (d != null) {
				d.getTcpClient().send(call2);
			}
		} else {
			Log.i("ZenneRiaServer", "op = null set sendTableNotOpen");
			return;
		}
	}

	/**
	 * The device code is itself the table id, so it must be numeric. The snapshot goes back to the
	 * same code.
	 */
	public void askTableInfo(TCPClient client, JsonObject json) {
		String deviceCode = json.get("deviceid").getAsString();
		Log.i("=========askTableInfo=========", json.toString());
		Table theTable = theGlobalParam
				.getTableByTableid(Integer.parseInt(deviceCode));
		if (theTable != null) {
			int tableId = Integer.parseInt(deviceCode);
			sendTableInfo(theTable.getM_tableorderid(), tableId, deviceCode);
		}
	}

	public void mobileRefreshCartData(TCPClient client, JsonObject json) {

		Log.i("ZenneRiaServer", "mobileRefreshCartData");
		int tableId = json.get("tableId").getAsInt();
		String deviceCode = json.get("devicecode").getAsString();
		Table theTable = theGlobalParam.getTableByTableid(tableId);
		if (theTable != null) {
			sendCartDataToMobile(theTable.getM_tableorderid(), tableId,
					deviceCode);
		}
	}

	/**
	 * Sends a "cartData" snapshot. Lines carry discount_item and signature but not the fixed-cost
	 * or group flags.
	 */
	public void sendCartDataToMobile(String orderId, int tableId,
			String sendToDeviceId) {

		// get real table time,status,people,order
		Log.i("ZenneRiaServer", "sendCartDataToMobile=" + orderId + ","
				+ tableId + "," + sendToDeviceId);
		Table tbl = theGlobalParam.getTableByTableid(tableId);

		OrderPay op = this.dbView.querySingleOrderPay(orderId);
		BigDecimal subTotal = new BigDecimal(0);
		BigDecimal totalPrice = new BigDecimal(0);
		if (op != null) {
			int personnum = op.getPeople_num();
			String starttime = op.getStart_time();
			int orderstatus = op.getStatus();
			String staffid = op.getUser();
			String ordertime = op.getOrder_datetime();
			int discount = op.getDiscount();
			BigDecimal tips = op.getTips();
			int servicediscount = op.getServicediscount();
			BigDecimal coupon = op.getCoupon();
			int point = op.getPoint();
			Log.i("ZenneRiaServer", "orderstatus=" + orderstatus);
			List<OrderDetail> ls = dbView.queryFineSplitOrderDetail(orderId);
			JsonArray jarr = new JsonArray();
			for (OrderDetail od : ls) {
				String additons = (od.getDish_additons() == null) ? "" : od
						.getDish_additons();
				String additionids = (od.getDish_addtionids() == null) ? ""
						: od.getDish_addtionids();
				JsonObject tmpobj = new JsonObject();
				tmpobj.addProperty("orderid", "" + orderId);
				tmpobj.addProperty("deviceid", "" + tableId);
				String dishNameExtString = "";
				if (od.getDish_id() == 0)
					dishNameExtString = od.getDish_name();
				Log.i("PHPDB", "dishNameExtString6:" + dishNameExtString);
				
				tmpobj.addProperty("dishid", od.getDish_id()
						+ dishNameExtString);
				
				
				tmpobj.addProperty("number", "" + od.getNumber());
				tmpobj.addProperty("discount", "" + od.getDish_discount());
				tmpobj.addProperty("additions", additons);
				tmpobj.addProperty("addtionids", additionids);
				tmpobj.addProperty("memo", od.getDish_memo());
				tmpobj.addProperty("subtotalprice", ""
						+ od.getDish_addition_price());
				tmpobj.addProperty("totalprice", "" + od.getPrice());
				tmpobj.addProperty("printer", "" + od.getDish_printid());
				tmpobj.addProperty("seq", od.getSeq());
				tmpobj.addProperty("status", od.getStatus());
				tmpobj.addProperty("num", od.getNum());
				tmpobj.addProperty("extraPrice", "" + od.getExtra_price());
				tmpobj.addProperty("starttime", od.getStart_time());

				if (od.getOrder_datetime() != null)
					tmpobj.addProperty("ordertime", od.getOrder_datetime());
				else
					tmpobj.addProperty("ordertime", "");
				
				tmpobj.addProperty("discount_item", od.getDiscountItem());
				tmpobj.addProperty("md5_sign", od.getMd5_sign());
			
				jarr.add(tmpobj);
			}

			Log.i("ZenneRiaServer", "sendCartDataToMobile::" + jarr.size());

			String methodName = "cartData";
			RemoteCall call2 = new RemoteCall(methodName);
			call2.put("orderid", orderId);
			call2.put("deviceid", "" + tableId);
			call2.put("todevice", sendToDeviceId);
			call2.put("code",
					(tbl.getM_activationcode() == null) ? ""
							: tbl.getM_activationcode());
			call2.put("status", tbl.getM_tablestatus());
			call2.put("staffid", staffid);
			call2.put("group", tbl.getM_tablegroup());
			call2.put("number", personnum);
			call2.put("starttime", starttime);
			call2.put("ordertime", ordertime);
			call2.put("orderstatus", orderstatus);
			call2.put("discount", discount);
			call2.put("servicediscount", servicediscount);
			call2.put("coupon", coupon);
			call2.put("point", point);
			call2.put("tips", tips);
			call2.put("detail", jarr);
			call2.put("directTo", "main");
			call2.put("method", methodName);
			Log.i("ZenneRiaServer", call2.toString());
			Device d = deviceList.get(sendToDeviceId);
			if (d != null) {
				d.getTcpClient().send(call2);
			}
		} else {
			Log.i("ZenneRiaServer", "op = null set sendTableNotOpen");
			return;
		}
	}
	/**
	 * Sends the day's serial counter to every waiter. The message has no directTo field.
	 */
	public void sendSerialnumberToWaiter(String date_str,int serial_number){

		Log.i("ZenneRiaServer", "sendSerialnumberToWaiter:date_str:"+date_str+";serial_number:"+serial_number);

		RemoteCall call = new RemoteCall("updateSerialnumber");
        call.put("date_str", date_str);
        call.put("serial_number",""+serial_number);
        call.put("method","updateSerialnumber");
        sendToWaiterList(call);
	}

	/**
	 * Updates the stored serial number for that date, or inserts one when none exists.
	 */
	public void updateSerialnumberFromWaiter(TCPClient client, JsonObject json){
        int serial_number= json.get("serial_number").getAsInt();
        String date_str = json.get("date_str").getAsString();
        Log.i("ZenneRiaServer", "updateSerialnumberFromWaiter,date_str:"+date_str+";serial_number:"+serial_number);
       
        Serialnumber sn = dbView.getSerialNumber(date_str);
        if(sn!=null){
        	Log.i("ZenneRiaServer", "updateSerialNumber");
        	dbManager.updateSerialNumber(serial_number, date_str);
        }else{
        	Log.i("ZenneRiaServer", "Serialnumber is null");
        	dbManager.addSerialNumber(serial_number, date_str);
        }
	}
	

	/**
	 * Returns false in both cases.
	 */
	@Override
	public boolean onDataSpecial(TCPClient client, String methodName,
			JsonObject params) {
		// overridden by client, continue with regular processing
		if (getDeviceByTCPClient(client) == null)
			return false;
		// this method needs to be overridden
		return false;

	}



	/**
	 * Replies with the serialized waiter registry, then raises onWaiterList with the requester's
	 * waiter entry.
	 */
	public void getWaiterList(TCPClient client, JsonObject json) {
		RemoteCall call = new RemoteCall("onWaiterList");
		call.put("waiterList", RemoteCall.serialize(waiterList));
		client.send(call);

		dispatchEvent(ZenneRiaEvent.onWaiterList, getWaiterByTCPClient(client));
	}

	/**
	 * Empty body, so this overload and the one delegating to it leave config unchanged.
	 */
	protected void setConfig(String filename, String defaultRoomsKey) {

		
	}

	protected void setConfig() {
		setConfig("SmartLobbyConfig.json", "default-rooms");
	}

	protected void setConfig(JsonObject configJSON) {
		// load a directly specified JSON configuration object
		config = configJSON;
		Log.i("DEBUG",
				"Custom JSON Object being used for the SmartLobby configuration!");
	}

	/**
	 * The client must have a unique id; it is converted with toString before the lookup.
	 */
	public Waiter getWaiterByTCPClient(TCPClient client) {
		return waiterList.get(client.getUniqueId().toString());
	}

	public Device getDeviceByTCPClient(TCPClient client) {
		return deviceList.get(client.getUniqueId().toString());
	}

	public Device getDeviceByCode(String deviceCode) {
		return deviceList.get(deviceCode);
	}

	/**
	 * Each event keeps one target per method name, so registering the same name again replaces the
	 * object.
	 */
	public void addEventListener(ZenneRiaEvent event, String callbackMethod,
			Object callbackObject) {
		if (!listeners.containsKey(event)) {
			Log.i("PHPDB",
					"addEvnetListener:" + event.toString() + ";method:"
							+ callbackMethod.toString());
			listeners.put(event, new HashMap<String, Object>());

		}
		listeners.get(event).put(callbackMethod, callbackObject);

	}

	/**
	 * Removes by method name only; callbackObject is not compared. The event must already have
	 * listeners.
	 */
	public void removeEventListener(ZenneRiaEvent event,
			String callbackMethod, Object callbackObject) {
		listeners.get(event).remove(callbackMethod);
	}

	/**
	 * Calls each listener's public method named by its key, with parameter type matching data's
	 * runtime class exactly. A JsonObject payload needs a method taking JsonObject, and one taking
	 * Object is not found. A failing listener is logged and the rest still run.
	 */
	public void dispatchEvent(ZenneRiaEvent event, Object data) {
		Object targetInstance = null;
		Class targetClass = null;
		String targetMethod = null;
		Map<String, Object> listener = listeners.get(event);
		if (listener == null) {
			Log.i("PHPDB", "listener is null");
			return;
		}
		Log.i("PHPDB", "send to listener");
		Log.i("PHPDB", "event is " + event);
		Log.i("PHPDB", "LISTENER SIZE IS " + listener.size());
		for (Map.Entry<String, Object> item : listener.entrySet()) {
			targetInstance = item.getValue();
			targetClass = targetInstance.getClass();
			targetMethod = item.getKey();
			// data must be non-null; this getClass call sits outside the try.
			Class[] targetMethodParamTypes = { data.getClass() };
			Object[] paramData = { data };

			try {
				Log.i("PHPDB", "IAM HERE 100." + "targetMethod is "
						+ targetMethod);
				Method method = targetClass.getMethod(targetMethod,
						targetMethodParamTypes);

				method.invoke(targetInstance, paramData);
			} catch (Exception e) {
				Log.i("PHPDB", "send lister error.");
				e.printStackTrace();
			}

		}
	}

	public void sendToWaiterList(RemoteCall call) {
		Log.i("PHPDB", "sendToWaiterList");
		// Iterates a copy. The synchronized map builds the copy under its lock, so logins and
		// disconnects during sending cannot break the loop.
		for (Map.Entry<String, Waiter> entryUser : new ArrayList<Map.Entry<String, Waiter>>(waiterList.entrySet())) {
			Waiter w = entryUser.getValue();
			w.getTcpClient().send(call);
		}
	}

	public void sendToWaiterList(RemoteCall call, String did) {

		for (Map.Entry<String, Waiter> entryUser : waiterList.entrySet()) {
			Waiter w = entryUser.getValue();
			// Skips the waiter whose code equals did, ignoring case. All others receive the call.
			if (w.getDeviceCode().equalsIgnoreCase(did)) {
				Log.i("ZenneRiaServer", did + " has passed");

			} else {
				w.getTcpClient().send(call);
			}
		}
	}

	public void sendToWindowShow(RemoteCall call, String ip) {
		for (Map.Entry<String, WindowShow> entryUser : wshowList.entrySet()) {
			WindowShow w = entryUser.getValue();
			// At most one window show receives the call: the first whose pay IP matches, ignoring
			// case.
			if (w.getPayIp().equalsIgnoreCase(ip)) {
				w.getTcpClient().send(call);
				break;
			}
		}
	}

	public void sendToKdsList(RemoteCall call) {
		Log.i("PHPDB", "sendToKdsList");
		for (Map.Entry<String, Kds> entryUser : kdsList.entrySet()) {
			Kds w = entryUser.getValue();
			w.getTcpClient().send(call);
		}
	}

	public void sendToMenuOrderList(RemoteCall call) {
		Log.i("PHPDB", "sendToMenuOrderList");
		for (Map.Entry<String, MenuOrder> entryUser : menuList.entrySet()) {
			MenuOrder m = entryUser.getValue();
			m.getTcpClient().send(call);
		}
	}

	public void sendToPrnList(RemoteCall call) {

		for (Map.Entry<String, Printer> entryUser : prnList.entrySet()) {
			Printer p = entryUser.getValue();
			p.getTcpClient().send(call);
		}
	}

	public void sendToOrdList(RemoteCall call) {
		for (Map.Entry<String, OrderElem> entryUser : odeList.entrySet()) {
			OrderElem p = entryUser.getValue();
			p.getTcpClient().send(call);
		}
	}

	// send a message to waiters
	public void sendWaiterMessage(TCPClient client, JsonObject json) {
		// The sender is the requester's waiter entry, serialized. The message is forwarded to
		// every waiter and the call is passed to listeners.
		Waiter w = getWaiterByTCPClient(client);
		RemoteCall call = new RemoteCall("onMessageWaiter");
		call.put("sender", RemoteCall.serialize(w));
		call.put("message", json.get("message").getAsString());

		// forward message to all waiters
		sendToWaiterList(call);

		dispatchEvent(ZenneRiaEvent.onMessageWaiter, (RemoteCall) call);
	}

	public void sendDeviceMessage(TCPClient client, JsonObject json) {
		// Sends to the target device and echoes to the sender. An unknown target gets nothing. The
		// sender must be a registered device.
		Device d = getDeviceByTCPClient(client);
		Device target = getDeviceByCode(json.get("target").getAsString());
		if (target != null) {
			RemoteCall call = new RemoteCall("onMessageDevice");
			call.put("sender", d.getDeviceCode());
			call.put("message", json.get("message").getAsString());
			client.send(call);
			target.getTcpClient().send(call);
			dispatchEvent(ZenneRiaEvent.onMessageDevice,
					(RemoteCall) call);
		}
	}
}
