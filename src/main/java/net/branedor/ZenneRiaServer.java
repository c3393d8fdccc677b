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

public class ZenneRiaServer extends TCPExtension {
    private static final String TAG = "ZenneRiaServer";
    private Map<String, Device> deviceList = Collections.synchronizedMap(new HashMap<String, Device>());
    private Map<String, Waiter> waiterList = Collections.synchronizedMap(new HashMap<String, Waiter>());
    private Map<String, Kds> kdsList = Collections.synchronizedMap(new HashMap<String, Kds>());
    private Map<String, OrderElem> odeList = Collections.synchronizedMap(new HashMap<String, OrderElem>());
    private Map<String, Printer> prnList = Collections.synchronizedMap(new HashMap<String, Printer>());
    private Map<String, WindowShow> wshowList = Collections.synchronizedMap(new HashMap<String, WindowShow>());
    private Map<String, MenuOrder> menuList = Collections.synchronizedMap(new HashMap<String, MenuOrder>());
    private Map<String, Display> displayList = Collections.synchronizedMap(new HashMap<String, Display>());
    protected JsonObject config;
    protected Gson gson = new Gson();
    private Map<ZenneRiaEvent, Map<String, Object>> listeners = new EnumMap<ZenneRiaEvent, Map<String, Object>>(ZenneRiaEvent.class);
    private DBView dbView;
    private DBManager dbManager;
    private GlobalParam theGlobalParam;
    private DataDealHelper theDataDealHelper;
    private DataUtil mDataUtil;
    private int splitTableid;
    private String splitTableOrderId;

    public ZenneRiaServer(int port) {
        super(port);
    }

    public void SetDBAndGlobal(DBView dv,DBManager dm,GlobalParam gp,DataUtil du){
        this.dbView = dv;
        this.dbManager = dm;
        this.theGlobalParam = gp;
        theDataDealHelper = new DataDealHelper(dv, dm, gp, du);
    }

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

    @Override
    public void onConnect(TCPClient client) {
        Log.i(TAG, "=========onConnect==========client in:" + client.getUniqueId());
    }

    public void logout(TCPClient client, JsonObject json) {
        client.clearUniqueId();
    }

    @Override
    public void onDisconnect(TCPClient client) {
        Device device = getDeviceByTCPClient(client);
        try {
            client.clearUniqueId();
            if (device != null) {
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
                    if(prnList.size() == 0){
                        theGlobalParam.setbPrnOnline(false);
                        sendPrintHelperOnline(0);
                    }
                } else if (device.getDeviceType() == 6) {
                    OrderElem elem = odeList.remove(device.getDeviceCode());
                } else if (device.getDeviceType() == 12) {
                    WindowShow show = wshowList.remove(device.getDeviceCode());
                } else if (device.getDeviceType() == 15) {
                    Display display = displayList.remove(device.getDeviceCode());
                    theGlobalParam.removeDisplayList(device.getDeviceCode());
                }
                Device device1 = deviceList.remove(device.getDeviceCode());
                Log.i("PHPDB", "remove deviceList in server");

                theGlobalParam.removeDeviceList(device.getDeviceCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onDisplayMemberAdd(TCPClient client, JsonObject json) {
        Log.i(TAG, "onDisplayMemberAdd2");
        //crm -> free display
        //crm -> waiter
        int displaytype = json.get("displaytype").getAsInt();
        String displayid = json.get("displayid").getAsString();
        if (displaytype == 2) {
            //crm -> waiter
            displayDevice dp = dbView.queryDeviceByDisplayId(displayid, displaytype);
            String deviceId = dp.getDevicecode();
            if (deviceId != null) {
                Device device = deviceList.get(deviceId);
                Log.i("PHPDB", "waiter:" + device);
                if (device != null) {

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

    public void sendChangeToDisplay(final BigDecimal gathering,final BigDecimal oddChange,final int isClosed,final int displayType, String deviceId1) {
        Log.i(TAG, "sendChangeToDisplay");
        final String deviceId;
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
                    if (displayDeviceInfo == null) return;

                    String displayid = displayDeviceInfo.getDisplayid();
                    Log.i("PHPDB", "displayid:" + displayid);

                    Display dp = displayList.get(displayid);
                    if (dp != null) {
                        Log.i("PHPDB", "send socket:sendChangeToDisplay");
                        RemoteCall call = new RemoteCall("onDisplayChangeDialog");
                        call.put("displayType", displayType);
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

    public void OnChangeToDisplay(TCPClient client, JsonObject json) {
        Log.i(TAG, "OnChangeToDisplay");
        BigDecimal gathering = json.get("gathering").getAsBigDecimal();
        BigDecimal oddChange = json.get("change").getAsBigDecimal();
        int isClosed = json.get("isClosed").getAsInt();
        String deviceId = json.get("deviceId").getAsString();

        //crm的處理
        sendChangeToDisplay(gathering, oddChange, isClosed, 2, deviceId);
    }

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
    public void onDisplayMemberQuery(TCPClient client, JsonObject json) {


        Log.i("PHPDB", "onDisplayMemberQuery Receive:" + json.toString());

        String displayid = json.get("displayid").getAsString();
        String displayip = json.get("displayip").getAsString();
        String membership_id = json.get("membership_id").getAsString();
        String email = json.get("email").getAsString();
        int displayType = json.get("displayType").getAsInt();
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
            String deviceId = dp.getDevicecode();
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
        final String displayIdVal = displayid;
        final int displayTypeVal = displayType;
        final int actionTypeVal = actionType;

        mDataUtil = DataUtil.getInstance(GlobalParam.getContext());
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... parmas) {
                Log.i("PHPDB", "postparams:" + postparams.size());
                return mDataUtil.postQueryMemberDetail(postparams);
            }

            protected void onPostExecute(String result) {
                Log.i("PHPDB", "HTTP POST RESULT:" + result);
                if (result == null || result.isEmpty()) {
                    Log.i("PHPDB", "服務器返回的結果為空。");
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getString("message").equals("success")) {
                        Log.i("PHPDB", "DATA:" + jo.getJSONObject("data").toString());
                        JSONObject data = jo.getJSONObject("data");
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

    public void onDisplayLogin(TCPClient client, JsonObject json) {


        Log.i("PHPDB", "onDisplayLogin Receive:" + json.toString());

        String displayid = json.get("deviceid").getAsString();
        String displayip = json.get("ip").getAsString();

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
}
