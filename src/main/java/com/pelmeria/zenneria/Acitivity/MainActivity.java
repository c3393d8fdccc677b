/*
 * Runs the main front-desk screen of a restaurant point of sale. It loads tables, rooms, dishes,
 * menu times, happy hours, printers and UI settings from the local database into the shared
 * GlobalParam application object, shows room tables, takeaways and self-orders, and opens the
 * order screens. A one-second timer drives the idle lock, the clock, the day and hour switching of
 * menu times and happy hours, and the periodic web takeaway sync. Socket-server and network events
 * are turned into numbered messages for an OpenTableHandle, and the socket methods here then print
 * kitchen slips through GlobalParam and redraw the views. onCreate must run innit() before
 * reloadData(), because the reload ends by redrawing every view.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.nano.httpdService;
import com.pelmeria.zenneria.nano.MqttServerService;
import com.pelmeria.zenneria.util.mqttService;
import com.pelmeria.zenneria.util.ActivityStackControlUtil;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MCrypt;
import com.pelmeria.zenneria.util.MyBroadcastRecive;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.util.DataUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Company;
import com.zenneria.model.CookDish;
import com.zenneria.model.MenuTime;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;
import com.zenneria.model.SubDish;
import com.zenneria.model.Takeaway;
import com.zenneria.model.TakeawayOrder;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.branedor.ZenneRiaServer;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import com.pelmeria.zenneria.nano.HttpdBroadcastRecive;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.sqlite.DBView;
import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.printer.sdk.BasePrinterPort;
import com.printer.sdk.usb.USBPort;
import com.zenneria.model.HappyHour;
import com.zenneria.model.PrintObject;
import com.zenneria.model.Uiset;
import java.util.Timer;
import net.branedor.OpenTableHandle;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import android.app.Dialog;
import android.os.Message;
import android.widget.AbsoluteLayout;
import android.widget.RadioGroup;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zenneria.model.Crm;
import com.zenneria.model.Table;
import net.branedor.ZenneRiaEvent;
import com.zenneria.model.Dish;
import java.util.Calendar;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.zenneria.model.Category;
import com.zenneria.model.Staff;
import java.text.ParseException;
import android.view.Gravity;
import java.util.Random;
import com.pelmeria.zenneria.util.openTableResult;
import com.zenneria.model.FixCost;
import java.util.Locale;
import android.graphics.Color;
import android.widget.SimpleAdapter;
import com.zenneria.model.Room;
import com.zenneria.model.ServiceSetting;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import java.io.IOException;
import java.util.TimerTask;
import xcc.Http.JHTTP;

/**
 * Also serves as the click listener for every button wired up in innit(), and as the
 * network-change listener whose callback is bddnetchang.
 */
public class MainActivity  extends  Activity implements View.OnClickListener, MyBroadcastRecive.OnBDDNetChangeListener {
    private static final String TAG = "Pos MainActivity";
    /**
     * The application object, cast in onCreate. It holds the state every method here reads or
     * writes: printers, tables, settings, the idle counter and the socket server. It must be
     * assigned before anything else touches it.
     */
    private GlobalParam theGlobalParam;
    private DataUtil mDataUtil;
    private Company mCompany;
    private TextView top_now_time;
    private DBManager dbManager;
    /**
     * Maps a printer key to the Handler that receives that printer's status messages. A key is a
     * network address with any TCP: prefix removed, or usb plus the printer id.
     * getLsPrinterHandler builds the map and PrintService receives it.
     */
    private Map<String, Handler> printerHandlerList;
    /**
     * These three binders are set in the ServiceConnection callbacks below and set back to null
     * when the service disconnects.
     */
    PrintService ServiceBinder = null;
    httpdService httpdServiceBinder = null;
    DeviceOrderService DeviceOrderServiceBinder = null;
    /**
     * isBinded and isDeviceOrderBinded turn true only when the matching connection callback runs.
     * exitAll unbinds a service only while its flag is set.
     */
    boolean isBinded=false;
    boolean isDeviceOrderBinded;
    private boolean isHttpdBinded;
    /**
     * The socket server is started in onCreate when the device is online. Later code fetches it
     * again from GlobalParam, up to three times, whenever this field is still null.
     */
    ZenneRiaServer _soServer=null;
    /**
     * Web takeaway key read from settings in onCreate. While it is empty, saftytask never asks for
     * a web takeaway sync.
     */
    String takeawaykey="";
    EditText order_searchinput;
    EditText order_searchinput_takeaway;
    /**
     * Toggle for the takeaway search box. On one Enter event gotoAutoOrder3 opens the order and
     * sets this to 1; on the next it only resets it to 0. A key press that delivers two events
     * therefore opens one screen.
     */
    private int takeawayEnterTime=0;
    /**
     * play is the stop signal that the sound thread checks. isPlaying stops palySound from
     * starting a second thread while a chime loop is running.
     */
    boolean play=true;
    boolean isPlaying=false;

    /**
     * Enter in the main search box opens the typed order as a self-order through gotoAutoOrder.
     * The key is ignored when the box is empty or when the activity stack already holds more than
     * this screen. When the order is opened, true is returned so the key is consumed.
     */
    View.OnKeyListener OnAutoKeyEnter = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (etSearcher.getText().toString().isEmpty())
                    return false;
                if (ActivityStackControlUtil.getActivitySize() > 1)
                    return false;
                gotoAutoOrder(etSearcher.getText().toString());
                return true;
            }
            return false;
        }
    };

    //訂單搜索框按回車時跳到對應訂單
    View.OnKeyListener OnAutoKeyEnter2 = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (order_searchinput.getText().toString().isEmpty())
                    return false;
                if (ActivityStackControlUtil.getActivitySize() > 1)
                    return false;
                // Both checks above must pass before the search runs, the same as for the main
                // search box.
                String tmporderid = order_searchinput.getText().toString();
                gotoAutoOrder2(tmporderid);
                return true;
            }
            return false;
        }
    };

    //外賣搜索框按回車時搜索外賣訂單
    View.OnKeyListener OnAutoKeyEnterTakeaway = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (order_searchinput_takeaway.getText().toString().isEmpty())
                    return false;
                String search_keyword = order_searchinput_takeaway.getText().toString();
                Log.i("PHPDB", "search_keyword2:" + search_keyword);
                gotoAutoOrder3(search_keyword, true);
                return false;
            }
            return false;
        }
    };

    /**
     * When the httpd service connects, it is published in GlobalParam and given this activity so
     * it can call back into it. isHttpdBinded follows this connection, but exitAll reads
     * isNanoBinded, which is set from bindService's return value in runService.
     */
    private ServiceConnection nanoserviceserviceconn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            httpdServiceBinder = ((httpdService.httdServiceBinder) service).getService();
            theGlobalParam.setHService(httpdServiceBinder);
            httpdServiceBinder.setMainActivity(MainActivity.this);
            isHttpdBinded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            httpdServiceBinder = null;
            isHttpdBinded = false;
        }
    };

    /**
     * getLsPrinterHandler must run first, because the handler map has to exist before it is handed
     * to PrintService and before initPrinterList uses it. isBinded is set only after both steps.
     */
    private ServiceConnection printserviceconn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder = ((PrintService.MyBinder) service).getMyService();
            getLsPrinterHandler();
            ServiceBinder.setPrinterHandlerList(printerHandlerList);
            ServiceBinder.initPrinterList();
            isBinded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ServiceBinder = null;
            isBinded = false;
        }
    };

    /**
     * Only keeps the DeviceOrderService instance and its flag; nothing else is set up when it
     * connects.
     */
    private ServiceConnection deviceorderserviceconn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DeviceOrderServiceBinder = ((DeviceOrderService.MyBinder) service).getMyService();
            isDeviceOrderBinded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DeviceOrderServiceBinder = null;
            isDeviceOrderBinded = false;
        }
    };

    /**
     * 判斷服務是否運行
     * @param context
     * @param ServiceName = 包名+服務類名
     * @return
     */
    public static boolean isServiceRunning(Context context, String ServiceName) {
        // A null name passes the first test, since "".equals(null) is false, and the null check
        // then returns false.
        if (("").equals(ServiceName) || ServiceName == null)
            return false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services that the ActivityManager returns are compared, by
        // exact class name. The name must therefore include the package as well as the class.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            Log.i(TAG,"service name:"+runningService.get(i).service.getClassName().toString());
            if (runningService.get(i).service.getClassName().toString().equals(ServiceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the local time in 24-hour hours and minutes to the top bar, e.g. 14:05.
     */
    public void displayCurTime(){
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");

        String date=sDateFormat.format(new Date());

        top_now_time.setText(""+date);
    }

    /**
     * Fetches web takeaway orders in the background and stores them on the main thread. Every
     * takeaway row is added. An order's details are saved and sent to the kitchen only when
     * addOrderPay returns 1. The ids of all orders received are encrypted and reported back to the
     * web service as read.
     */
    public void syncWebTakeaway() {
        new AsyncTask<Void, Void, ArrayList<TakeawayOrder>>() {
            @Override
            protected ArrayList<TakeawayOrder> doInBackground(Void... params) {

                // The current takeaway table id is sent with the request. It is advanced once per
                // batch below, and exitAll saves it to settings.
                int tableid =theGlobalParam.getM_takeawaytableid();

                return mDataUtil.getTakeawayOrders(takeawaykey,theGlobalParam.getUiSet().getServicecharge(),tableid);
            }

            @Override
            protected void onPostExecute(ArrayList<TakeawayOrder> result) {
                // A null or empty result changes nothing, not even the takeaway table id.
                if (result != null && !result.isEmpty()) {
                    String ecryorderids="";

                    for (TakeawayOrder todr : result) {
                        Takeaway ta = todr.getM_ta();

                        dbManager.addTakeaway(ta);

                        OrderPay op = todr.getM_op();
                        String orderid= op.getOrder_id();
                        String ecryorderid=null;
                        // If encryption throws, only that order is left out of the read report;
                        // the order is still stored and printed.
                        try {
                            MCrypt crypt = new MCrypt();
                            ecryorderid = MCrypt.bytesToHex(crypt.encrypt(orderid));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (ecryorderid!=null)
                            ecryorderids+=",%22"+ecryorderid +"%22";

                        // Details and the kitchen slip are handled only when addOrderPay returns
                        // 1. For any other return value the payment row call is the only database
                        // write for that order.
                        if (dbManager.addOrderPay(op)==1) {
                            ArrayList<OrderDetail> lsod = todr.getM_lsOrderdetail();
                            dbManager.addMutilOrderDetail(lsod);

                            // delivery_type holds two digits. The tens digit is the money status
                            // and the units digit the delivery mode, so 21 gives moneystatus 2 and
                            // delivery 1.
                            int delivery=ta.getDelivery_type();
                            int moneystatus= delivery/10;
                            delivery=delivery-(moneystatus*10);
                            // The table id is passed as the table name. Address, name and phone
                            // are joined with plus signs into one address string.
                            odGroupByPrintid(lsod, "",""+ta.getM_tableid(), delivery, moneystatus,ta.getAddress() + "+" + ta.getName()+"+"+ta.getPhone());
                        }
                    }
                    // Any encrypted id makes the string longer than two characters, so this block
                    // runs when at least one order id was encrypted.
                    if (ecryorderids.length() > 2) {

                        theGlobalParam.setM_takeawaytableid(theGlobalParam.getM_takeawaytableid()+1);

                        // substring(1) drops the leading comma and the brackets wrap the rest,
                        // giving [%22a1%22,%22b2%22].
                        mDataUtil.UpdateWebTakeawayStatusRead("["+ecryorderids.substring(1)+"]");

                        renovateTakeawayGridView();
                    }
                }
            }
        }.execute();

    };

    /**
     * Splits an order's details into per-printer lists of CookDish and sends one kitchen slip per
     * printer. With delivery 1, each dish goes to its own printer, and a sub-dish that names a
     * different printer gets a line on that printer. For any other delivery value, every dish goes
     * to the main printer with the addition text already stored on the detail.
     */
    public void odGroupByPrintid(ArrayList<OrderDetail> ls,String odstaffid,String tableName,int delivery,int moneystatus,String address) {
        // Every delivery value other than 2 uses the first delivery label.
        String deleverytype = getResources().getString(R.string.delivery_type1);

        if(delivery==2)
            deleverytype=getResources().getString(R.string.delivery_type2);

        BigDecimal decimal100 = new BigDecimal(100);

        //Create Order detail group
        HashMap<Integer, List<CookDish>> hmCookList = new HashMap<Integer, List<CookDish>>();
        hmCookList.clear();

        if (delivery == 1) {
            for (int j = 0; j < ls.size(); j++) {
                OrderDetail od = ls.get(j);
                int npid = od.getDish_printid();

                //沒有指定打印機的菜不打印
                if(npid==-1)
                    continue;

                CookDish cd = new CookDish();
                cd.setNum(od.getNum());
                cd.setDishid(od.getDish_id());
                cd.setNumber(od.getNumber());
                // GetDishPrintNameByDishid supplies the kitchen name. If it is empty, the dish
                // name stored on the order is used instead.
                String dishtitle= theGlobalParam.GetDishPrintNameByDishid(od.getDish_id());
                if(dishtitle.isEmpty())
                    dishtitle=od.getDish_name();

                cd.setTitle(dishtitle);
                cd.setMemo("");
                cd.setStatus(od.getStatus());
                cd.setPrice(od.getPrice() + "");

                //Add Subdish 添加子菜
                String strsubdishid = od.getDish_addtionids();
                // Sub-dish ids arrive as a comma list such as "11, 14". Each piece is trimmed and
                // parsed, so a piece that is not a number throws NumberFormatException and stops
                // the whole grouping.
                if (null != strsubdishid && "" != strsubdishid) {
                    if (strsubdishid.length() > 0) {
                        String[] subidarr = strsubdishid.split(",");
                        for (String tmp : subidarr) {
                            Log.i(TAG, "odGroupByPrintid-subdish::" + tmp);

                            int sid = Integer.parseInt(tmp.trim());
                            // Sub-dish ids that GlobalParam does not know are skipped.
                            SubDish subdish = theGlobalParam.getSubDishBySubId(sid);

                            if (subdish != null) {
                                // A sub-dish with no printer (-1), or with the same printer as its
                                // dish, is appended to the dish's own line. A sub-dish with a
                                // different printer is printed on that printer instead.
                                if (subdish.getPrintid() != -1) {
                                    //如若有款物跟主菜不一樣時
                                    if (subdish.getPrintid() != npid) {

                                        List<CookDish> lssubcd = hmCookList.get(subdish.getPrintid());
                                        if (lssubcd == null)
                                            lssubcd = new ArrayList<CookDish>();
                                        boolean isappend = false;

                                        // Lines on the sub-dish's printer are merged by the
                                        // detail's num. A second sub-dish of the same dish is
                                        // appended to the line already made, e.g. two sides of
                                        // detail num 8 both going to printer 3 share one line
                                        // there.
                                        if (lssubcd.size() > 0) {
                                            for (CookDish _cd : lssubcd) {
                                                if (_cd.getNum() == cd.getNum()) {
                                                    _cd.appendAddition(subdish.getPrint_name());
                                                    isappend = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!isappend) {
                                            // The new line takes the main dish's quantity and
                                            // title, so the other station sees which dish the
                                            // sub-dish belongs to. Its dish id is the sub-dish's
                                            // own.
                                            CookDish _cd = new CookDish();
                                            _cd.setNum(cd.getNum());
                                            _cd.setDishid(subdish.getDish_id());
                                            _cd.setNumber(od.getNumber());

                                            String title=theGlobalParam.GetDishPrintNameByDishid(od.getDish_id());
                                            if(title.isEmpty())
                                                title=od.getDish_name();

                                            _cd.setTitle(title);
                                            _cd.appendAddition(subdish.getPrint_name());
                                            _cd.setMemo("");
                                            _cd.setStatus(od.getStatus());
                                            _cd.setPrice(od.getPrice() + "");

                                            lssubcd.add(_cd);
                                            // The list is put back into the map only when the line
                                            // is new. A list that already came from the map is
                                            // changed in place.
                                            hmCookList.put(subdish.getPrintid(), lssubcd);
                                        }

                                    } else {
                                        cd.appendAddition(subdish.getPrint_name());
                                    }
                                } else {
                                    //让后厨也看到added信息
                                    cd.appendAddition(subdish.getPrint_name());
                                }
                            }
                        }
                    }
                }


                // The main dish line is added after its sub-dishes, so the list for its printer
                // may already exist or may be created here.
                List<CookDish> lsCD = hmCookList.get(npid);
                if (lsCD == null)
                    lsCD = new ArrayList<CookDish>();
                lsCD.add(cd);
                hmCookList.put(npid, lsCD);

            }
        } else {
            // Delivery values other than 1 ignore dish printers. Every line goes to the main
            // printer id, together with the detail's stored addition text.
            for (int j = 0; j < ls.size(); j++) {
                OrderDetail od = ls.get(j);

                CookDish cd = new CookDish();

                cd.setNum(od.getNum());
                cd.setDishid(od.getDish_id());
                cd.setNumber(od.getNumber());

                String dishtitle= theGlobalParam.GetDishPrintNameByDishid(od.getDish_id());
                if(dishtitle.isEmpty())
                    dishtitle=od.getDish_name();

                cd.setTitle(dishtitle);
                cd.appendAddition(od.getDish_additons());
                cd.setStatus(od.getStatus());
                cd.setPrice(od.getPrice() + "");

                int npid = theGlobalParam.getMainPrintid();

                List<CookDish> lsCD = hmCookList.get(npid);
                if (lsCD == null)
                    lsCD = new ArrayList<CookDish>();

                lsCD.add(cd);
                hmCookList.put(npid, lsCD);
            }
        }

        //print space size
        int spansize=5;
        if(theGlobalParam.getUiSet().getPrintfontsize()>18)
            spansize=2;


        // One slip is sent per printer key. Empty lists, printer ids unknown to GlobalParam, and
        // printers without an address are skipped.
        Iterator iter = hmCookList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();

            String prnmsgstr = "";

            List<CookDish> mlsorderdetail = (List<CookDish>) entry.getValue();
            if (mlsorderdetail.size() == 0)
                continue;

            List<String> ls2 = new ArrayList<String>();
            // The map key is a boxed Integer; toString followed by parseInt turns it back into the
            // printer id.
            final Printer mPrinter = theGlobalParam.GetPirnterById(Integer.parseInt(entry.getKey().toString()));
            Log.i(TAG, "mPrinter=" + entry.getKey());
            Log.i(TAG, "mPrinter=null:" + (mPrinter == null));

            if (mPrinter == null)
                continue;

            if (delivery == 1)
                theGlobalParam.getUiSet().getPrinttype();

            String portname = mPrinter.getPrinter_ip();

            boolean hasbackup=mPrinter.isHasbackup();
            String backupip="";
            if(hasbackup)
                backupip=mPrinter.getBackup_ip();

            if (portname==null || portname.equals(""))
                continue;

            String printdriver = mPrinter.getPrinter_type();

            if (printdriver.equals("Raster"))
                printdriver="Raster";
            if (printdriver.equals("Line"))
                printdriver="Line";


            String title="";

            String foodcode=getString(R.string.bill_table);
            String lblstaff=getString(R.string.bill_staff);

            String printarea=getResources().getString(R.string.printArea3inch);

            int lang= theGlobalParam.getCurlanguage();

            if( lang==0 ) {
                if (printdriver.equals("Raster")) {
                    String staff = UtilHelper.getEmptyChar(foodcode + tableName + lblstaff + odstaffid, 24, " ");
                    title = mCompany.getName() + "\n" + foodcode + tableName + staff + lblstaff + odstaffid;
                } else {
                    title = mCompany.getName() + "\r\nTable:" + tableName + "  Staff:" + odstaffid;
                }
            }
            else{

                if(printdriver.equals("Raster")) {
                    String staff = UtilHelper.getEmptyChar(foodcode + tableName  + lblstaff + odstaffid, 22, " ");
                    title = mCompany.getName() + "\n" + foodcode + tableName + staff + lblstaff + odstaffid;
                }
                else{
                    title = mCompany.getName() + "\n" + foodcode + tableName + "  " + lblstaff + odstaffid;
                }
            }

            // A moneystatus of 0 picks the first label and any other value picks the second. The
            // chosen label is sent with the slip.
            String moneystatusword;
            if(moneystatus==0)
                moneystatusword=getResources().getString(R.string.moneystatus1);
            else
                moneystatusword=getResources().getString(R.string.moneystatus2);

            if (delivery == 1) {
                title+="\n" +deleverytype;
            }
            else{
                title +=  "\n" + address+"\n"+moneystatusword;
            }

            ls2.add(title);
            ls2.add("");

            prnmsgstr=title+"|"+"";

            Log.i("", "mPrinter  id:" + mPrinter.getPrinter_id() + "prnmsgstr:" + prnmsgstr);

            JsonArray jarr=new JsonArray();
            // Each CookDish becomes one JSON item with chase, addtions, memo, number, title and
            // price. This array is what sendPrintKitchenMessage receives.
            for (CookDish orderdetail : mlsorderdetail) {
                JsonObject tmpobj=new JsonObject();

                String mtextToDetail = "",chasetip="";
                // Any non-zero status marks the line with the chase-order label, placed on lines
                // of its own.
                if (orderdetail.getStatus()!=0) {
                    chasetip = "\n(" + getString(R.string.chase_order) + ")\n";
                }

                String addtions=orderdetail.getAddition()+"";
                String memo="";
                // The addition counts as empty when it is "" or when a null addition was turned
                // into the text "null" by the concatenation above. Otherwise GlobalParam converts
                // it into its print text.
                if (addtions.equals("")|addtions.equals("null"))
                    addtions="";
                else {
                    addtions = theGlobalParam.getAddtionPrintContent(orderdetail.getAddition());
                    Log.i(TAG, "addtions:" + addtions);
                }

                tmpobj.addProperty("chase",chasetip);
                tmpobj.addProperty("addtions",addtions);
                tmpobj.addProperty("memo",memo);

                mtextToDetail = orderdetail.getNumber() +UtilHelper.getEmptyChar(orderdetail.getNumber()+"",spansize, " ") + orderdetail.getTitle() +"\n" + chasetip + addtions + "\n" + memo;

                if(theGlobalParam.getUiSet().getPrintorderDetail()==1) {
                    mtextToDetail += "\n"+getString(R.string.dish_price)+":" + orderdetail.getPrice();
                }
                tmpobj.addProperty("number",orderdetail.getNumber());
                tmpobj.addProperty("title",orderdetail.getTitle());
                tmpobj.addProperty("price",orderdetail.getPrice());

                jarr.add(tmpobj);

                prnmsgstr=prnmsgstr+"|"+mtextToDetail;

                ls2.add(mtextToDetail);
            }
            String ptytpe="takeaway";

                // While the field is still null, the server is fetched from GlobalParam up to
                // three times. The slip below is sent either way.
                int trytime=0;
                while(trytime<3) {
                    Log.i("PHPDB", "code:014,try times:" + trytime);
                    //server启动完成
                    if (_soServer != null) break;
                    else {
                         trytime++;
                        Log.i("PHPDB", "重新啟動socket server:014");
                        _soServer =theGlobalParam.getServer();
                    }

                }

                // The printer id, the type "takeaway", the company name, the money-status label,
                // the address and the item array go with the slip; the other arguments are fixed
                // values.
                theGlobalParam.sendPrintKitchenMessage("",mPrinter.getPrinter_id(),ptytpe,mCompany.getName(),false,moneystatusword,address,-1,jarr,0, "");
        }
    }

    /**
     * Joins the ids of the active menu times, each followed by a dash, e.g. ids 2 and 5 give
     * "2-5-". renvoatelsCategoryByTime compares this string with the previous one to tell whether
     * the set changed.
     */
    private String GetCurMenuTimeString(List<MenuTime> lsMenuTimeByTime) {
        String tmpstr="";

        for(MenuTime mt : lsMenuTimeByTime){
            tmpstr+=mt.getId()+"-";
        }

        return tmpstr;
    }

    private ImageView ivWebView;
    private ImageButton quickBtn, takeOutBtn, roomBtn, ordbtn, memberbtn;
    /**
     * Static reference to the most recently created instance. getObj returns it, and the goto
     * methods use it as the toast context.
     */
    private static MainActivity mainactivity;
    private Uiset uiSet;
    /**
     * Signatures of the menu-time and happy-hour sets that were last applied. Setting either to
     * empty forces the next check to rebuild.
     */
    private String oldmenutimestring;
    private String oldhappyhourstring;
    DataDealHelper theDataDealHelper;
    /**
     * Daemon timer created in onCreate that runs saftytask once per second; onDestroy cancels it.
     */
    Timer saftytimer;
    // Counts idle seconds; with the UI lock on, opens the lock screen after uiset_time minutes.
    TimerTask saftytask = new TimerTask() {
        @Override
        public void run() {
            // This runs on the timer thread. The idle counter grows by one each second and user
            // actions such as onClick reset it to 0. With uiset_time 5, the lock screen opens once
            // the counter passes 300, and the counter then restarts.
            theGlobalParam.setLazycount(theGlobalParam.getLazycount() + 1);
            // isBshowSafty is true when uiset_clock is 0 (see reloadData), and that turns the
            // automatic lock off.
            if (!theGlobalParam.isBshowSafty()
                    && theGlobalParam.getLazycount() > theGlobalParam.getUiSet().getUiset_time() * 60) {
                theGlobalParam.setLazycount(0);
                startActivity(new Intent(MainActivity.this, ProtectionActivity.class));
            }
            // the clock on screen, menu times and happy hours by the time of day, web takeaways every 30 s
            _opentableHandle.sendEmptyMessage(22);
            // timeSwitch writes to the database, sends broadcasts and can redraw, so it runs on
            // the main thread rather than on this timer thread.
            runOnUiThread(timeSwitch);
            // The counter advances only while a key is set, because && stops before ++. The sync
            // message goes out on the 30th, 60th and each later multiple-of-30 tick.
            if (takeawaykey != null && !takeawaykey.isEmpty() && ++webTakeawayTick % 30 == 0) {
                _opentableHandle.sendEmptyMessage(88);
            }
        }
    };
    private int webTakeawayTick;
    // after midnight the day's menu times and happy hours are chosen again
    private final Runnable timeSwitch = new Runnable() {
        @Override
        public void run() {
            // now is in epoch seconds, the same unit that timeStrToDate and getZeroTime return.
            long now = System.currentTimeMillis() / 1000;
            // zeroTime is 23:59:59 of the current day. Both day methods set it to the new day's
            // value, so the reselection happens once per day.
            if (now > zeroTime) {
                getHappyHourByDay();
                getMenuTimeByDay();
            }
            // These two run every second but do real work only when the set of active menu times
            // or happy hours changes.
            renvoatelsCategoryByTime(now);
            resetDishPriceByTime(now);
        }
    };
    private long zeroTime;
    private DBView dbView;
    /**
     * True when the next reloadData must reread the cached menu, staff, printer and happy-hour
     * data. It is cleared only after at least one printer has been found.
     */
    private boolean bDataEmpty;
    private Context mContext;
    private UsbDevice mUSBDevice;
    PingMessageDialog pingMessageDialog;
    Intent MqttServiceintent2;
    MyBroadcastRecive myBroadcastReceive;
    /**
     * Receives socket and timer events as numbered messages. It is created in onCreate before the
     * socket server starts, so events always have somewhere to go.
     */
    OpenTableHandle _opentableHandle = null;

    /**
     * Second MQTT client, used only for the log-upload topic. subscriptionTopic2 stays empty when
     * no user is logged in, and then no client is created.
     */
    MqttAndroidClient mqttAndroidClient2;
    String subscriptionTopic2 = "";
    // the app's own MQTT client: it answers the devices on the topic the login set
    ServiceConnection mqttServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is given this activity and published in GlobalParam before connectMqtt
            // runs, so its callbacks can reach both.
            mqttService mqtt = ((mqttService.MqttBinder) service).getService();
            mqtt.setMainActivity(MainActivity.this);
            theGlobalParam.setMService(mqtt);
            mqtt.connectMqtt();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Bound to the Paho MqttService so that MqttAndroidClient has a running service. The binder
     * passed in is not used.
     */
    ServiceConnection mqttServiceintentConn2 = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (subscriptionTopic2.isEmpty())
                return;
            // Connects to port 1883 on this tablet's own local IP, using the android id followed
            // by 2 as the client id.
            mqttAndroidClient2 = new MqttAndroidClient(getApplicationContext(),
                    "tcp://" + theGlobalParam.getLocalIP() + ":1883", theGlobalParam.getTheAndroidId() + "2");
            // a message on uploadLog/<loginUserId> asks this tablet for its log
            mqttAndroidClient2.setCallback(new MqttCallback() {
                public void connectionLost(Throwable cause) {
                }

                // Neither topic nor payload is read; any arriving message triggers a log upload.
                public void messageArrived(String topic, MqttMessage message) {
                    theGlobalParam.uploadLogZip(false);
                }

                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            try {
                // subscribeToTopic2 is called only from onSuccess, after the connection exists. A
                // failed connect is logged and nothing is subscribed.
                mqttAndroidClient2.connect(null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        subscribeToTopic2();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.e("Pos MainActivity", "mqttAndroidClient2 connect failed: " + exception);
                    }
                });
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Tab codes stored in WITCH_MENU: 0 for rooms here, with takeout 1, quick 2, order 3 and
     * member 4 declared further down.
     */
    private static int IN_ROOM = 0;
    /**
     * Stops onResume from showing the no-network dialog more than once for the same activity
     * instance.
     */
    private boolean nonetworkDialogIsDisplay;
    private int WITCH_MENU = 0;
    /**
     * Set to true in onCreate before searchPrinter runs. When true, a discovered Epson printer
     * whose target equals the saved usb_printer_address is used without asking the user.
     */
    private boolean autoConnectPrinter = false;
    /**
     * Printer keys built by getPrinterIPList and published to GlobalParam. checkPrinterIP searches
     * it to avoid duplicate keys.
     */
    private List<String> lsPrinterIP;
    PrinterOfflineDialog printerOfflineDialog;
    private HttpdBroadcastRecive hBroadcastRecive;

    //USB打印机的授权、插入、拔出
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Attach, detach and permission results all carry the device as an extra; an intent
            // without one is ignored.
            UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            Log.i("Pos MainActivity", "usb receiver action:" + action);
            if (device == null)
                return;
            // A detach clears the stored printer that matches the vendor id: 1155 clears the USB
            // printer device and 1208 the Epson USB address.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if (device.getVendorId() == 1155)
                    theGlobalParam.setSprtUsbPrinter(null);
                if (device.getVendorId() == 1208)
                    theGlobalParam.setEpsonUsbPrinter("");
            } else if (device.getVendorId() == 1155) {
                // Attached, or permission granted: doDiscovery sets the printer up.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true)) {
                    doDiscovery((UsbManager) getSystemService(USB_SERVICE));
                } else {
                    theGlobalParam.setSprtUsbPrinter(null);
                }
            }
        }
    };

    // A found Epson printer is taken at once if it is the saved one, else offered in UsbPrinterDialog.
    private DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String target = deviceInfo.getTarget();
                    Log.i("Pos MainActivity", "onDiscovery:" + deviceInfo.getDeviceName() + ";" + target);
                    // Discovery stops at the first device reported, so each search offers at most
                    // one Epson printer.
                    stopDiscovery();
                    if (autoConnectPrinter && target.equals(DataUtil.getSettingStringValueByKey(MainActivity.this, "usb_printer_address"))) {
                        theGlobalParam.setEpsonUsbPrinter(target);
                    } else {
                        showUsbPrinterDialog(deviceInfo.getDeviceName(), target);
                    }
                }
            });
        }
    };

    /**
     * Same id joining as GetCurMenuTimeString, e.g. happy hours 4 and 9 give "4-9-".
     * resetDishPriceByTime uses it to skip sets that have not changed.
     */
    private String GetCurHappyHourString(List<HappyHour> lsHappyHourByTime) {
        String tmpstr = "";
        for (HappyHour hh : lsHappyHourByTime) {
            tmpstr = tmpstr + hh.getId() + "-";
        }
        return tmpstr;
    }


    @Override
    protected void onUserLeaveHint() {
        Log.d("Pos MainActivity", "onUserLeaveHint");

        super.onUserLeaveHint();
    }

    /**
     * Sets the screen up once. The order matters: shared state and settings come first, then
     * language, views, data, the socket server, the one-second timer, MQTT and printer discovery,
     * so each step finds what it needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        nonetworkDialogIsDisplay = false;
        Log.i("Pos MainActivity", "onCreate");
        WITCH_MENU = IN_ROOM;

        mContext = this;
        // The Wi-Fi lock and the keep-screen-on flag hold the network and the display while this
        // screen exists; exitAll releases the lock.
        takeWifiLock();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mainactivity = this;

        oldmenutimestring = "";
        oldhappyhourstring = "";
        // The receiver reports network changes to bddnetchang, which updates the online flag, the
        // local IP and the status icon.
        myBroadcastReceive = new MyBroadcastRecive(this);
        myBroadcastReceive.setOnMyNetChangedListener(this);
        myBroadcastReceive.initBroadcastRecive(this);
        // zeroTime starts at 23:59:59 today, the moment at which timeSwitch reselects the day's
        // menu times and happy hours.
        zeroTime = this.getZeroTime();

        dbManager = DBManager.getInstance(this);
        dbView = DBView.getInstance(this);

        mDataUtil = DataUtil.getInstance(this);
        // The application object must be assigned here, before the GlobalParam calls below and
        // before innit and reloadData.
        theGlobalParam = (GlobalParam) getApplicationContext();

        theGlobalParam.setAuto_uploadlog(false);
        theGlobalParam.stopRecordLog();
        theGlobalParam.setForBillModify(false);
        theGlobalParam.addActivity(MainActivity.this);
        theGlobalParam.setFrontway(1);

        String androidId = "" + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        theGlobalParam.getSystemMessage(this);
        String systemInfo = "DeviceID:" + androidId;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        systemInfo += ";DisplayMetrics:" + Integer.toString(dm.widthPixels) + "*"
                + Integer.toString(dm.heightPixels);
        Log.i("Pos MainActivity", "SystemInfo:" + systemInfo);

        theGlobalParam.setTheAndroidId(androidId);

        int takeawaytableid = DataUtil.getSettingIntValueByKey(this,
                "takeawaytableid");
        // A missing setting reads as -1 and is replaced by -99999 as the starting takeaway table
        // id. exitAll saves the advanced value back.
        if (takeawaytableid == -1) {
            takeawaytableid = -99999;
        }
        theGlobalParam.setM_takeawaytableid(takeawaytableid);
        theDataDealHelper = new DataDealHelper(dbView, dbManager, theGlobalParam, mDataUtil);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();

        theGlobalParam.setLazycount(0);

        // A country code of TW or CN selects language 1 and anything else selects 0. The language
        // chooses which database rows are loaded and which print layout is used.
        String langStr = config.locale.getCountry();
        if (langStr.equalsIgnoreCase("TW") || langStr.equalsIgnoreCase("CN")) {
            theGlobalParam.setCurlanguage(1);
        } else {
            theGlobalParam.setCurlanguage(0);
        }

        theGlobalParam.setActivityOpen(1);

        // The handler exists before the socket server starts below, because server events are
        // posted to it.
        _opentableHandle = new OpenTableHandle(this);
        bDataEmpty = true;
        theGlobalParam.uploadLogZip(true);
        // order-code mode (uiset order_code_mode 1) decides in innit() whether the open-order button shows
        theGlobalParam.setOrder_code_mode(dbView.queryUiset().getOrder_code_mode() == 1);

        // innit binds the views that reloadData's final renovateAllView draws into, so it must run
        // first.
        innit();

        reloadData();
        Log.i("Pos MainActivity", "theGlobalParam.isOnline::" + theGlobalParam.isOnline());
        // The socket server on port 8900 starts only if the network receiver has already reported
        // the device online. Otherwise _soServer stays null until it is fetched from GlobalParam.
        if (theGlobalParam.isOnline()) {
            _soServer = new ZenneRiaServer(8900);
            _soServer.SetDBAndGlobal(dbView, dbManager, theGlobalParam,
                    mDataUtil);
            _soServer.start();
            theGlobalParam.setServer(_soServer);
            //在线
            ivWebView.setBackgroundResource(R.drawable.online);
            if (_soServer != null) {
                Log.i("PHPDB", "开启侦听器：1");
                bindListeners();
            }
        }

        // The timer is scheduled after reloadData, so getUiSet already returns the settings
        // saftytask reads. The first tick runs immediately.
        saftytimer = new Timer(true);
        saftytimer.schedule(saftytask, 0, 1000);

        // The key is read after the timer has started; until then, ticks see the empty default and
        // are not counted toward a web sync.
        takeawaykey = DataUtil.getSettingStringValueByKey(this, "takeawaykey");

        Log.i("Pos MainActivity", "Quick server:" + uiSet.getQuick_server());
        // In quick-server mode a quick order opens immediately.
        if (uiSet.getQuick_server() == 1) {
            toQuickOrder();
        }

        // The topic must be set before binding, because mqttServiceintentConn2 reads it in
        // onServiceConnected and skips creating the client when it is empty.
        if (theGlobalParam.getLoginUserId() > 0) {
            subscriptionTopic2 = "uploadLog/" + theGlobalParam.getLoginUserId();
        }
        Log.i("Pos MainActivity", "mqttServiceintentConn2 start.");
        MqttServiceintent2 = new Intent(this, MqttService.class);
        MqttServiceintent2Bind = this.bindService(MqttServiceintent2, mqttServiceintentConn2, Context.BIND_AUTO_CREATE);
        Log.i("Pos MainActivity", "MqttServiceintent2Bind:" + MqttServiceintent2Bind);
        // MqttServerService is started rather than bound. bddnetchang calls the same method again
        // when the local IP changes.
        startMqttServerService("onCreate");
        bindService(new Intent(this, mqttService.class), mqttServiceConn, Context.BIND_AUTO_CREATE);

        Log.i("Pos MainActivity", "search epson printer.");
        autoConnectPrinter = true;
        searchPrinter();
    }

    /***
     * 通过USB查询打印机
     * **/
    public void searchUsbPrinter() {
        Log.i("Pos MainActivity", "searchUsbPrinter");
        // 注册广播接收者，同意USB设备管理器权限
        IntentFilter filter = new IntentFilter("com.android.usb.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From TIRAMISU on, a receiver registered at runtime must state whether it is exported;
        // this one is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUsbReceiver, filter);
        }
        Log.i("Pos MainActivity", "search sprt printer.");
        // 通过USBManager获取UsbDevices
        UsbManager manager = (UsbManager) getSystemService(USB_SERVICE);
        if (manager != null) {
            // Discovery runs at once, so a printer that is already plugged in is picked up without
            // waiting for an attach broadcast.
            doDiscovery(manager);
        }
    }

    // search USBDevice
    private void doDiscovery(UsbManager manager) {
        Log.i("Pos MainActivity", "doDiscovery USBDevice");
        // return device list
        HashMap<String, UsbDevice> devices = manager.getDeviceList();
        for (UsbDevice device : devices.values()) {
            Log.i("Pos MainActivity", "found usb device:" + device.getDeviceName() + ";vid: " + device.getVendorId() + "  pid: " + device.getProductId());
            if (USBPort.isUsbPrinter(device)) {
                mUSBDevice = device;
                if (mUSBDevice != null) {

                    // determine the authorization
                    UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
                    Log.i("Pos MainActivity", "mUsbManager:" + (mUsbManager == null ? "null" : "not null"));
                    if (mUsbManager != null) {
                        boolean hasPermission = mUsbManager.hasPermission(device);
                        // Without permission the method only asks for it. The answer arrives in
                        // mUsbReceiver, which calls doDiscovery again; this branch is then skipped
                        // and the printer is set up.
                        if (!hasPermission) {
                            Log.i("Pos MainActivity", 	"请求获取授权");
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.android.usb.USB_PERMISSION"), 0);
                            mUsbManager.requestPermission(device, pendingIntent);
                        } else {
                            Log.i("Pos MainActivity", "got sprt printer device.");
                            // With permission the device is stored, then a PrintObject is created
                            // for each printer key that checkUserPrinterByIP accepts.
                            theGlobalParam.setSprtUsbPrinter(device);
                            List<String> lsPrinterIP = theGlobalParam.getLsPrinterIP();
                            if (lsPrinterIP != null && lsPrinterIP.size() > 0) {
                                for (String printer_ip : lsPrinterIP) {
                                    boolean isEpsonUsbPrinter = theGlobalParam.checkUserPrinterByIP(printer_ip);
                                    if (isEpsonUsbPrinter) {
                                        Log.i("Pos MainActivity", "usb printer:" + printer_ip);
                                        boolean isUsbPrinter = false;
                                        BasePrinterPort printerPort = null;
                                        Handler printerHandler = null;
                                        try {
                                            // A port is built only when both the USB device and a
                                            // handler for this key exist; otherwise the
                                            // PrintObject keeps a null port.
                                            if (printerHandlerList != null && printerHandlerList.size() > 0) {
                                                // use the handler registered for this printer, if any
                                                for (Map.Entry<String, Handler> entry : printerHandlerList.entrySet()) {
                                                    String deviceName = entry.getKey();
                                                    if (deviceName.equals(printer_ip)) {
                                                        printerHandler = entry.getValue();
                                                        break;
                                                    }
                                                }
                                            }
                                            Log.i("Pos MainActivity", "printerHandler:" + printerHandler);
                                            UsbDevice usbDevice = theGlobalParam.getSprtUsbPrinter();
                                            if (usbDevice != null && printerHandler != null) {
                                                printerPort = new USBPort(MainActivity.this, usbDevice, printerHandler);
                                            }
                                            PrintObject printObject = new PrintObject();
                                            // Each object starts online, not marked as a USB
                                            // printer, with error and offline counters at zero and
                                            // both messages hidden.
                                            printObject.setIsOnline(true);
                                            printObject.setPrinter_ip(printer_ip);
                                            printObject.setIsUsbPrinter(isUsbPrinter);
                                            printObject.setPrinterPort(printerPort);
                                            printObject.setIsShowErrorMessage(false);
                                            printObject.setErrorTimes(0);
                                            printObject.setIsShowOfflineMessage(false);
                                            printObject.setOfflineTimes(0);
                                            theGlobalParam.setPrintObject(printer_ip, printObject);
                                            Log.i("Pos MainActivity", printer_ip + "==> usb printer Object inited.");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                break;
            }
        }
    }

    //判断是否有USB Printer
    private String hasUsbPrinter() {
        // Returns the brand of the first printer whose connector is usb, ignoring case, or "" when
        // there is none. It also records in GlobalParam whether such a printer exists.
        Log.i("Pos MainActivity", "hasUsbPrinter");
        String hasUsb = "";
        List<Printer> lsPrinter = dbView.queryPrinter();
        if (lsPrinter != null && lsPrinter.size() > 0) {
            for (Printer printer : lsPrinter) {
                if (printer.getConnector().equalsIgnoreCase("usb")) {
                    hasUsb = printer.getPrinter_band();
                    break;
                }
            }
        }
        boolean isUsb = false;
        if (!hasUsb.isEmpty()) {
            isUsb = true;
        }
        theGlobalParam.setHasUsbPrinter(isUsb);
        Log.i("Pos MainActivity", "hasUsb:" + hasUsb);
        return hasUsb;
    }

    // 查询 Printer
    public void searchPrinter() {
        // Starts Epson discovery only when some configured printer has a usb connector and the
        // epson brand, both compared without case. Results go to mDiscoveryListener.
        Log.i("Pos MainActivity", "searchPrinter");
        boolean hasEpsonUsbPrinter = false;
        List<Printer> lsPrinter = dbView.queryPrinter();
        if (lsPrinter !=null && lsPrinter.size() > 0) {
            for (Printer printer : lsPrinter) {
                if (printer.getConnector().equalsIgnoreCase("usb") && printer.getPrinter_band().equalsIgnoreCase("epson")) {
                    hasEpsonUsbPrinter = true;
                    break;
                }
            }
        }
        Log.i("Pos MainActivity", "hasEpsonUsbPrinter:" + hasEpsonUsbPrinter);
        if (hasEpsonUsbPrinter) {
            Log.i("Pos MainActivity", "搜索EPSON打印机");
            // The filter fields are set from numeric constants. If start throws, the failure is
            // only logged and no printer is found.
            FilterOption filterOption = new FilterOption();
            filterOption.setPortType(0);
            filterOption.setBroadcast("255.255.255.255");
            filterOption.setDeviceModel(0);
            filterOption.setDeviceType(0);
            try {
                Discovery.start(this, filterOption, mDiscoveryListener);
            } catch (Exception e) {
                Log.i("Pos MainActivity", "printer not found.");
            }
        } else {
            Log.i("Pos MainActivity", "none epson usb printer");
        }
    }

    private void resetPrintDuty(boolean isUsb, String epson_usb_printer) {
        // Finds the printer behind a USB or Epson target and sets its print status to 0 by printer
        // id. With isUsb, the first printer with a usb connector wins. Otherwise the target loses
        // its TCP: prefix and must equal a printer_ip exactly, e.g. target TCP:<ip> matches
        // printer_ip <ip>. Printer ids of 0 or less are left alone.
        Log.i("Pos MainActivity", "resetPrintDuty,isUsb:" + isUsb + ";epson_usb_printer:" + epson_usb_printer);

        int printerid = -1;
        List<Printer> lsPrinter = theGlobalParam.getLsPrinter();
        Printer curPrinter = null;
        for (int i = 0; i < lsPrinter.size(); i++) {
            Printer printer = lsPrinter.get(i);
            if (printer != null) {
                if (isUsb && printer.getConnector().equalsIgnoreCase("usb")) {
                    Log.i("Pos MainActivity", "is usb printer");
                    curPrinter = printer;
                    break;
                }
                if (printer.getPrinter_ip().equals(epson_usb_printer.replace("TCP:", ""))) {
                    curPrinter = printer;
                    Log.i("Pos MainActivity", "curPrinter printerid2:" + curPrinter.getPrinter_id());
                    break;
                }
            }
        }
        if (curPrinter != null) {
            if (curPrinter.getPrinter_id() > 0) {
                printerid = curPrinter.getPrinter_id();
                Log.i("Pos MainActivity", "curPrinter printerid:" + printerid);
                dbManager.updatePrintStatusByPrinterid(printerid, 0);
            }
        }
    }

    private void stopDiscovery() {
        Log.i("Pos MainActivity", "stopDiscovery");
        try {
            // An Epos2Exception from stop is logged with its status and otherwise ignored.
            Discovery.stop();
        } catch (Epos2Exception e) {
            Log.i("Pos MainActivity", "stopDiscovery error:" + e.getErrorStatus());
        }
    }

    public void showUsbPrinterDialog(String printer_name, String printer_address) {
        Log.i("Pos MainActivity", "showUsbPrinterDialog:" + printer_name + ";" + printer_address);
        // A new dialog is created on every call, and setPrinterInfo fills it after show.
        final UsbPrinterDialog usbPrinterDialog = new UsbPrinterDialog(MainActivity.this, R.style.MyDialog);
        usbPrinterDialog.show();
        usbPrinterDialog.setPrinterInfo(printer_name, printer_address);
    }

    public void showPrinterOfflineDialog(int printer_id, String printer_ip, String message) {
        // One offline dialog is kept and reused, so a later report replaces the name and message
        // shown. The name falls back to the printer address when the id is not in the database.
        Log.i("Pos MainActivity", "showPrinterOfflineDialog:" + printer_id + ";priner_ip:" + printer_ip + ";message:" + message);
        Printer printer = dbView.queryPrinterById(printer_id);
        String printer_name = printer_ip;
        if (printer != null) {
            printer_name = printer.getPrinter_name();
        }
        if (printerOfflineDialog == null) {
            printerOfflineDialog = new PrinterOfflineDialog(printer_id, printer_ip, MainActivity.this, R.style.MyDialog);
            printerOfflineDialog.show();
        } else {
            if (!printerOfflineDialog.isShowing()) {
                printerOfflineDialog.show();
            }
        }
        printerOfflineDialog.setPrinterInfo(printer_name, message);
    }


    public void closePrinterOfflineDialog() {
        Log.i("Pos MainActivity", "closePrinterOfflineDialog");
        if (printerOfflineDialog != null) {
            printerOfflineDialog.dismiss();
        }
    }

    public void showPingDialog(String message) {
        Log.i("Pos MainActivity", "showPingDialog:" + message);
        // Any ping dialog on screen is dismissed and replaced, so only the newest message is
        // shown.
        if (pingMessageDialog != null) {
            if (pingMessageDialog.isShowing()) {
                pingMessageDialog.dismiss();
            }
            pingMessageDialog = null;
        }
        pingMessageDialog = new PingMessageDialog(MainActivity.this, message, R.style.MyDialog);
        pingMessageDialog.show();
    }


    public void startMqttServerService(String place) {
        Log.i("Pos MainActivity", "startMqttServerService:" + place);
        startService(new Intent(this, MqttServerService.class));
    }

    public void stopMqttServerService() {
        Log.i("Pos MainActivity", "stopMqttServerService");
        stopService(new Intent(this, MqttServerService.class));
    }


    public void restartMqttServer() {
        // The service is stopped and then started again with the place label restart.
        stopMqttServerService();
        startMqttServerService("restart");
    }

    private void subscribeToTopic2() {
        // Subscribes to uploadLog/<user id> with quality of service 0. If subscribe throws, the
        // exception is logged and the client stays connected without a subscription.
        Log.i("Pos MainActivity", "subscriptionTopic2:" + subscriptionTopic2);
        try {
            mqttAndroidClient2.subscribe(subscriptionTopic2, 0, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e("Pos MainActivity", "onFailure ---> " + asyncActionToken);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e("Pos MainActivity", "onFailure ---> " + exception);
                }
            });

        } catch (MqttException e) {
            Log.e("Pos MainActivity", "subscribeToTopic is error");
            e.printStackTrace();
        }
    }

    public void toQuickOrder() {
        // Creates a quick order that has no table: table id -1, one guest, no tips, discount 100
        // and the company's service charge. The order is stored, recorded as GlobalParam's quick
        // order, and the menu opens with group 9999. The quickbtn case in onClick builds the same
        // order.
        Log.i("Pos MainActivity", "toQuickOrder");
        quickBtn.setBackgroundResource(R.drawable.quickbtn);
        roomBtn.setBackgroundResource(R.drawable.roombtn_pressed);
        takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn_pressed);
        ordbtn.setBackgroundResource(R.drawable.ordbtn_pressed);
        memberbtn.setBackgroundResource(R.drawable.membermenubtn_pressed);
        Date curDate = new Date(System.currentTimeMillis());
        // The order number comes from GlobalParam for table -1, and the same instant is written as
        // start_time in yyyy-MM-dd HH:mm:ss form.
        String orderId = theGlobalParam.getOrderNumber(-1, curDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        OrderPay oPay = new OrderPay();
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
        dbManager.addOrderPay(oPay);
        theGlobalParam.setQuickorderid(orderId);
        StartToSetMenu(9999);
    }

    @Override
    protected void onPause() {
        // Unregisters the two receivers that every onResume registers, which keeps registrations
        // balanced across pause and resume.
        super.onPause();
        Log.i("PHPDB", "hBroadcastRecive注销。");
        unregisterReceiver(hBroadcastRecive);
        unregisterReceiver(mUsbReceiver);
    }

    /**
     * True until the first onResume, which then returns early because onCreate has already loaded
     * everything. Turning to landscape sets it true again, and socketChangeTable2 clears it.
     */
    private boolean firstCreate = true;
    /**
     * Result of binding mqttServiceintentConn2; onDestroy unbinds only when it is true.
     */
    boolean MqttServiceintent2Bind = false;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        Log.i("Pos MainActivity", "" + newConfig.orientation);

        // Entering landscape makes the next onResume skip its reload, as the first resume after
        // onCreate does.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            firstCreate = true;
        }
    }

    /**
     * Tables of the selected room, in the order used by the grid items and table views. A table
     * view's id is its position in this list.
     */
    private List<Table> lsTableInfoByRoom;
    /**
     * 0 shows the tables in the grid. Any other value places table views at their stored x and y
     * in the absolute layout.
     */
    private int modelclock = 0;
    private AbsoluteLayout layout;
    private int mTableWidth;
    private int mTableHeight;
    Dialog notifyDialog;
    MemberAddDialog memaddDialog;
    MemberQueryDialog memberQueryDialog;
    InputPeopleNumDialog inputPeopleNumDialog;
    /**
     * Table id from the last open done by the SendOpenTableMessage methods; its name is printed on
     * the activation-code slip.
     */
    private int tableId;
    private String roomName = "";
    /**
     * Index of the room that was last tapped. socketOpenTable redraws tables only when the opened
     * room has this index.
     */
    private int roomGridViewIndex = 0;

    // The socket server invokes the handlers below by their method names.
    private void bindListeners() {
        _soServer.addEventListener(ZenneRiaEvent.onOpenTable, "openTable", this);
        _soServer.addEventListener(ZenneRiaEvent.onChangeTable, "changeTable", this);
        _soServer.addEventListener(ZenneRiaEvent.onWaiterCall, "waiterCall", this);
        // Water requests share the waiterCall handler, and combining tables shares changeTable.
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
        _soServer.addEventListener(ZenneRiaEvent.onCombineTables, "changeTable", this);
        _soServer.addEventListener(ZenneRiaEvent.onSplitTables, "splitTable", this);
        _soServer.addEventListener(ZenneRiaEvent.onDisplayGetMemberInfo, "displayGetMemberInfo", this);
        _soServer.addEventListener(ZenneRiaEvent.onDisplayMemberAdd, "displayMemberAdd", this);
    }

    public void displayMemberAdd(JsonObject message) {
        // Only repackages the JSON as a string under the key message, in message 21 for
        // _opentableHandle; no view is touched here.
        Log.i("Pos MainActivity", "displayMemberAdd:" + message.toString());
        Message msg = new Message();
        msg.what = 21;
        Bundle bnd = new Bundle();
        bnd.putString("message", message.toString());
        msg.setData(bnd);
        this._opentableHandle.sendMessage(msg);
    }

    public void displayShowMemberadd(String message) {
        // Null or empty input does nothing. The JSON must hold phone, email, name, title and
        // address as strings, or the lookup throws.
        if (null == message || message.isEmpty()) {
            return;
        }
        Log.i("Pos MainActivity", "displayShowMemberadd:" + message);
        JsonObject dataMessage = new JsonObject();
        Gson gson = new Gson();
        if (message != null) {
            // An open add-member dialog is replaced, so only one is on screen at a time.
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
            // Exactly "Mr." checks the male button; any other title checks the female one.
            if (dp_title.equals("Mr.")) {
                rgTitle.check(R.id.rbtnMale);
            } else {
                rgTitle.check(R.id.rbtnFemale);
            }

            // With no name, msg stays empty and the notify dialog keeps its layout's own title.
            String msg = "";
            if (dp_name != null && !dp_name.isEmpty()) {
                msg = dp_name + getString(R.string.memberinput_success);
            }
            showNotifyDialog(msg);
        }
    }

    public void showNotifyDialog(String msg) {
        Log.i("Pos MainActivity", "顯示已經成功輸入資料的提示窗口");
        // Only one notify dialog is kept; a new call dismisses the old one first.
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
        // Same hand-off as displayMemberAdd, using message 20.
        Log.i("Pos MainActivity", "DisplayGetMemberInfo:" + message.toString());
        Message msg = new Message();
        msg.what = 20;
        Bundle bnd = new Bundle();
        bnd.putString("message", message.toString());
        msg.setData(bnd);
        this._opentableHandle.sendMessage(msg);
    }

    public void displayShowMemberinfo(String message) {
        // Null or empty input does nothing. crm_id, user_id, membership_id, phone_number, email,
        // name, title, address and point are all required, and crm_id and user_id are read as
        // ints.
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

            // The query dialog that asked for the member is closed before the detail dialog and
            // the notify dialog open.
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
        // Only the front screen handles this event. onCreate and onResume set frontway to 1, and
        // any other value drops the event.
        if (theGlobalParam.getFrontway() != 1) {
            return;
        }
        String devicename = message.get("deviceids").getAsString();
        String deviceroom = message.get("deviceroom").getAsString();
        // devicecode joins the room and the device ids with a dash, e.g. room Hall and ids 12 give
        // Hall-12. socketOpenTable splits it apart again.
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
        // Posts the same message 0 as openTable, built from plain arguments, with the table id as
        // deviceid.
        Log.i("Pos MainActivity", "openTable2,theGlobalParam.getFrontway():=" + theGlobalParam.getFrontway());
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
        // Handles a table opened from another device. It closes the local people-count dialog if
        // that dialog covers the opened table, prints a four-character activation code on the main
        // printer, and redraws the tables.
        Log.i("Pos MainActivity", "socketOpenTable devicecode:" + devicecode);

        if (lsTableInfoByRoom == null || lsTableInfoByRoom.size() == 0) {
            Log.i("Pos MainActivity", "socketOpenTable:" + null);
            return;
        }

        // devicecode must contain a dash: element 0 is the room and element 1 is the opened ids.
        // id must parse as an int, or this throws.
        String[] arrString = devicecode.split("-");
        String roomname = arrString[0];
        int tmptableid = Integer.parseInt(id);
        if (inputPeopleNumDialog != null && inputPeopleNumDialog.isShowing()) {
            String curdeviceids = inputPeopleNumDialog.GetDeviceIds();
            Log.i("Pos MainActivity", "socketOpenTable::" + arrString[1] + "," + curdeviceids);
            String[] idsArr = curdeviceids.split(",");
            boolean canhide = false;
            for (String tmp : idsArr) {
                if (!tmp.isEmpty()) {
                    // Each id of the open dialog is checked against the opened ids with a trailing
                    // comma. For opened 3 and dialog ids 3,5: 3 matches, so the dialog will close,
                    // and 5 goes back to the allowed tables.
                    if ((arrString[1] + ",").contains(tmp + ",")) {
                        canhide = true;
                    } else {
                        theGlobalParam.appendAllowTable(Integer.parseInt(tmp));
                    }
                }
            }
            if (canhide) {
                inputPeopleNumDialog.EmptyIds();
                inputPeopleNumDialog.dismiss();
            }
        }

        // Room index found by name; it is compared with the tapped room index further down.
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
                // Up to three fetches of the server from GlobalParam while it is missing; without
                // a server no code is printed.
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
                    // The slip text is the room, table name and code separated by bars, e.g.
                    // Hall|T12|4821, sent to the main printer with type code.
                    String printMsg = roomname + "|" + tableName + "|" + activecode;
                    theGlobalParam.sendPrintMessage("",theGlobalParam.getMainPrintid(), "code",printMsg);
                }
            }
        }
        Log.i("Pos MainActivity", "socketOpenTable:: " + roomGridViewIndex + "," + roomidx);
        // When the opened room is the one on screen, its tables are reloaded by the shown room
        // name and drawn in the current mode.
        if (roomGridViewIndex == roomidx) {
            lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomName);
            Log.i("Pos MainActivity", "modelclock:" + modelclock);
            if (0 == modelclock) {
                loadTableByRoom();
            } else {
                renovateInterfaceModel(lsTableInfoByRoom, mTableWidth, mTableHeight);
            }
        }
        // The opened-table list and the table grid are refreshed in every case.
        renovateChoosedTableListview();

        Log.i("Pos MainActivity", "loadTableByRoom reload.");
        loadTableByRoom();
    }

    public void loginError(JsonObject message) {
        Log.i("Pos MainActivity", "loginError");
    }

    public void changeTable(JsonObject message) {
        if (theGlobalParam.getFrontway() != 1) {
            return;
        }
        // Only logs the ids; message 1 carries no data.
        Log.i("Pos MainActivity", "=======changeTable============" + message.get("deviceid") + "::" + message.get("olddeviceid"));
        Message msg = new Message();
        msg.what = 1;
        this._opentableHandle.sendMessage(msg);
    }

    public void splitTable(JsonObject message) {
        if (theGlobalParam.getFrontway() != 1) {
            return;
        }
        // A table split posts the same message 1 as a table change.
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
        // Marks the data stale. firstCreate false stops the next onResume from returning early,
        // and bDataEmpty true makes its reload reread the cached data.
        firstCreate = false;
        bDataEmpty = true;
    }
    public void clientOrderChange(JsonObject message) {
        Log.i("PHPDB", "IM HERE 5");
        if (null == this._opentableHandle) return;
        Log.i("PHPDB", "IM HERE 6");
        // tableId is only logged. status, number, oldnumber, printid, dishname, room and table are
        // required and go into message 13.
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
        String printstr = number == 0 ? dishname + " deleted " : dishname + " From " + oldnumber + " to " + number;
        Log.i("PHPDB", "printstr:" + printstr);
        // A slip is printed only when the dish was removed (number 0) and its status is -1. The
        // line carries the old quantity, price 0 and the delete label as its chase text.
        if (number == 0 && status == -1) {
            //打印删菜的单子。
            Log.i("PHPDB", "print delete order 1.");
            JsonArray jarr = new JsonArray();
            JsonObject tmpobj = new JsonObject();
            tmpobj.addProperty("number", oldnumber);
            tmpobj.addProperty("title", dishname);
            tmpobj.addProperty("price", 0);

            String addtions = "";
            tmpobj.addProperty("addtions", addtions);
            tmpobj.addProperty("memo", "");
            String chasetip = "(" + getResources().getString(R.string.delete_order) + ")";
            tmpobj.addProperty("chase", chasetip);

            jarr.add(tmpobj);

            // Sent to the printer id from the message, with the table name from the message; the
            // other arguments are fixed values.
            theGlobalParam.sendPrintDeleteOrderMessage(printid, "order", theGlobalParam.getMycompany().getName(), false, table, "", 0, jarr);
        }
    }

    public void clientOrderChangeAddition(JsonObject message) {
        Log.i("PHPDB", "IM HERE 151");
        if (null == this._opentableHandle) return;
        Log.i("PHPDB", "IM HERE 161");
        Message msg = new Message();
        msg.what = 7;

        // do_not_print, the print name and the chase tip are optional; a device names no table, so
        // the table is then the order's. Every other field is read unchecked.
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
        bnd.putInt("tableid", message.has("tableid") ? message.get("tableid").getAsInt()
                : dbView.querySingleOrderPay(message.get("orderid").getAsString()).getTable_id());
        bnd.putString("print_name", theGlobalParam.getJsonString(message, "additionpprint"));
        bnd.putString("oldadditions", message.get("oldadditions").getAsString());
        bnd.putString("chasetip", theGlobalParam.getJsonString(message, "chasetip"));
        // do_not_print is passed on to the handler; this method does nothing else with it.
        bnd.putInt("do_not_print", do_not_print);

        msg.setData(bnd);

        this._opentableHandle.sendMessage(msg);
    }


    public void clientOrderChangeAdditionMobile(JsonObject message) {
        if (null == this._opentableHandle) return;

        // Mobile clients use different key names (addtionsIds, addtions). Every field is required
        // here, including tableid, additionpprint and chasetip. The result is message 10.
        Message msg = new Message();
        msg.what = 10;

        Bundle bnd = new Bundle();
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

    private List<Printer> printerList;

    public void printAdditionInfo(String addtions, String memo, String orderid, int dishid, int tableid, int seq, String subinfoids, String oldadditions, String chasetip) {
        Log.i("PHPDB", "printAdditionInfo3：" + addtions);
        // The detail is found by order, dish and seq. Printing happens only when additions is not
        // empty, the detail exists and its status is -1.
        int num = dbView.querySingleOrderDetailBySeq(orderid, dishid, seq);
        OrderDetail od = dbView.querySingleOrderDetailByNum(num);
        if (!addtions.isEmpty() && od != null && od.getStatus() == -1) {
            Log.i("PHPDB", "printer id:" + od.getDish_printid());
            String tmpAddtions = "";
            // addtions, oldadditions and subinfoids are parallel comma lists: the i-th name
            // belongs to the i-th sub-dish id, so the lists must have the same count and order.
            String[] tempArr = addtions.split(",");
            String[] oldAddArr = oldadditions.split(",");
            String[] subinfoidsArr = subinfoids.split(",");
            String tempPrint = "";
            ArrayList<Integer> getPrintArr = new ArrayList<>();
            for (int index = 0; index < subinfoidsArr.length; index++) {
                int sid = Integer.parseInt(subinfoidsArr[index].trim());
                SubDish sd = theGlobalParam.getSubDishBySubId(sid);
                if (index > 0) {
                    tempPrint += ",";
                }
                // Each sub-dish's label is its print name, or the given name when it has no print
                // name or is unknown. Its printer is its own when above 0, otherwise the dish's
                // printer.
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
            String[] tempPrintArr = tempPrint.split(",");
            ArrayList<String> newPrintContent = new ArrayList<>();
            ArrayList<Integer> newPrintArr = new ArrayList<>();
            int getI = 0;

            // Only names missing from oldadditions are printed, e.g. additions Less salt,Egg with
            // old additions Less salt sends just the label for Egg.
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
                        // A printer id below 1 is grouped as -1.
                        if (printIdNow < 1) {
                            printIdNow = -1;
                        }
                        int havePrinter = 0;
                        int newPrinterIndex = 0;
                        int newPrintId;
                        // newPrintArr and newPrintContent are parallel lists. A printer seen for
                        // the first time adds a new entry, and a repeat appends "label, " to that
                        // printer's entry, e.g. Egg and Ham on printer 2 give "Egg, Ham, ".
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

            // One slip is sent per printer entry, in the order the printers were first seen;
            // sendIndex pairs each text with its printer id.
            if (newPrintContent.size() > 0) {
                int sendPrinterId;

                String printContent;
                int sendIndex = 0;
                for (Object o : newPrintContent) {
                    JsonArray jarr = new JsonArray();
                    printContent = o.toString();
                    Dish dish = theGlobalParam.getDishByDishid(dishid);
                    JsonObject tmpobj = new JsonObject();
                    tmpobj.addProperty("number", od.getNumber());
                    tmpobj.addProperty("price", 0);
                    // 去掉末尾的 ", "
                    printContent = printContent.substring(0, printContent.length() - 2);
                    // print_no_dish 0 leaves the title empty so only the additions print; any
                    // other value uses the dish's print name as the title.
                    int print_no_dish = theGlobalParam.getUiSet().getPrintnodish();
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
                    // The staff id is read from the detail but only logged.
                    String staff_id = od.getStaffid();
                    Log.i("PHPDB", "Staff id is " + staff_id);
                    Table tbl = theGlobalParam.getTableByTableid(tableid);

                    sendPrinterId = newPrintArr.get(sendIndex).intValue();
                    Log.i("PHPDB", "sendPrinterId2:" + sendPrinterId);

                    String company_name = "";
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

    public void printAdditionInfoMobile(String addtions, String memo, String orderid, int dishid, int tableid, int seq, String subinfoids, int noPrint, String chasetip) {
        Log.i("PHPDB", "printAdditionInfo3." + addtions);
        JsonArray jarr = new JsonArray();

        // Prints the listed additions grouped by printer when noPrint is 0, the detail exists and
        // its status is -1. Unlike printAdditionInfo, it does not compare with older additions.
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

            // Unknown sub-dish ids add nothing to printArr. A printer id of 0 or less is stored as
            // -1 and replaced by the dish's printer below.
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
                if (printIdNow < 1) {
                    printIdNow = printerid;
                }
                int havePrinter = 0;
                int newPrinterIndex = 0;
                int newPrintId;
                // Same grouping as printAdditionInfo: one content entry per printer, filled in
                // first-seen order.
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

                // One item object is built. Its title and additions are overwritten before each
                // printer's send, while number, price, memo and chase stay the same.
                JsonObject tmpobj = new JsonObject();
                tmpobj.addProperty("number", od.getNumber());
                tmpobj.addProperty("price", 0);
                tmpobj.addProperty("memo", memo);
                tmpobj.addProperty("chase", chasetip);
                jarr.add(tmpobj);
                Table tbl = theGlobalParam.getTableByTableid(tableid);
                String table_name = tbl != null ? tbl.getM_tablename() : "";
                int print_no_dish = theGlobalParam.getUiSet().getPrintnodish();

                for (Object o : newPrintContent) {
                    sendPrinterId = newPrintArr.get(sendIndex).intValue();
                    Log.i("PHPDB", "sendPrinterId:" + sendPrinterId);
                    printContent = o.toString();
                    // Drops the trailing ", " left by the grouping, e.g. "Egg, Ham, " becomes
                    // "Egg, Ham".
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

    public void cancelTable(JsonObject message) {
        Log.i("Main CancelTable", theGlobalParam.getFrontway() + "::" + message.toString());
        if (theGlobalParam.getFrontway() != 1) { // 不是前台就不响应cancel socket 命令。
            return;
        }
        // orderid, remark and deviceid are required, with deviceid read as the table id.
        // staff_name defaults to empty. The event becomes message 3.
        Message msg = new Message();
        msg.what = 3;
        Bundle bnd = new Bundle();
        bnd.putString("oid", message.get("orderid").getAsString());
        bnd.putString("remark", message.get("remark").getAsString());
        bnd.putInt("tableId", message.get("deviceid").getAsInt());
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

        // Builds a cancel slip and sends it to every printer except the main one, but only when
        // print_cancelorder is 1. Data is reloaded afterwards whether or not anything printed.
        List<Printer> printerList = theGlobalParam.getLsPrinter();
        Printer MainPrinter = theGlobalParam.getMainPrinter();
        // Without a main printer configured, no printer is treated as the main one.
        int mainPrinterId = MainPrinter != null ? MainPrinter.getPrinter_id() : -1;

        // Calendar months count from 0, hence m++. Month and day are padded to two digits, e.g.
        // March 7 gives 03/07, while hour, minute and second are written as plain numbers.
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        m++;
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int mi = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);
        String strm = m <= 9 ? ("0" + m) : (m + "");
        String strd = d <= 9 ? ("0" + d) : (d + "");

        // The slip lists the table, then the staff and the reason when they are given, then time
        // and date, each on its own line.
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
        reloadData();// 重新加载数据
    }

    public void finishTable(JsonObject message) {
        Log.i("Main finishTable", theGlobalParam.getFrontway() + "::" + message.toString());
        if (theGlobalParam.getFrontway() != 1) { // 不是前台就不响应该 socket 命令。
            return;
        }
        // orderid, remark and tableid are required; the event becomes message 14.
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
        // The order id, table and remark are not used; finishing a table only triggers a full
        // reload of tables and views.
        Log.i("PHPDB", "IM HERE 134");
        Log.i("PHPDB", "reloadData");
        reloadData();// 重新加载数据
    }

    public void waiterCall(JsonObject message) {
        // Both waiter-call and water events post message 4 without data; the JSON is not read.
        Message logoutMsg = new Message();
        logoutMsg.what = 4;
        _opentableHandle.sendMessage(logoutMsg);
    }

    public void succSelfOrder(JsonObject message) {
        // Posts message 52 without data; the JSON is not read.
        Message msg = new Message();
        msg.what = 52;
        _opentableHandle.sendMessage(msg);
    }

    public void endCall(JsonObject message) {
        // Posts message 5 after logging the JSON.
        Log.i("Pos MainActivity", "endCall:" + message);
        Message logoutMsg = new Message();
        logoutMsg.what = 5;
        _opentableHandle.sendMessage(logoutMsg);
    }

    public void clientOrder(JsonObject message) {
        // Gated on frontway like the other table events. It posts message 2 without the order
        // data.
        if (theGlobalParam.getFrontway() != 1) { // 不是前台就不响应该 socket 命令。
            return;
        }
        Log.i("Pos MainActivity", "======MainActivity clientOrder=========" + message.toString());

        Message logoutMsg = new Message();
        logoutMsg.what = 2;
        _opentableHandle.sendMessage(logoutMsg);
    }

    public static MainActivity getObj() {
        // Returns the instance set in onCreate, or null before any instance has been created.
        return mainactivity;
    }

    private MainActivity myActivity;
    private GridView roomGridview;
    private GridView tableGridview;
    private GridView takeawayGridview;
    private GridView selforderGridview;
    private ListView choosedTabelListView;
    private LinearLayout roomRelativeLayout;
    private RelativeLayout roomBottomRelativeLayout;
    private RelativeLayout takeawayRelativeLayout;
    private RelativeLayout takeawayBottomRelativeLayout;
    private RelativeLayout selforderLayout;
    private RelativeLayout selforderBottonOpLayout;
    private ImageButton setBtn;
    private ImageButton makesureTableBtn;
    private ImageButton cancleBtn;
    ImageButton searchorderBtn;
    ImageButton clearBtn;
    private ImageButton lockBtn;
    private ImageButton clockBtn;
    private ImageButton addtablebtn;
    private ImageButton upload_data_btn;
    private ImageButton cashboxBtn;
    private ImageButton newTakeawayBtn;
    private ImageButton takeaway_search_btn;
    private ImageButton open_order_btn;
    EditText etSearcher;

    private List<Category> lsCategories;
    private List<Category> lsCategoriesByTime;
    private List<HappyHour> lsHappyHour;
    private List<MenuTime> lsMenuTime;
    private List<MenuTime> mlsMenuTime;
    private List<HappyHour> mlsHappyHour;


    public class mySelfOrderOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Fast double taps are dropped. The tapped position indexes listSelforder, which
            // renovateSelforderGridView fills in the adapter's order.
            if (UtilHelper.isFastDoubleClick()) {
                return;
            }
            HashMap<String, Object> op=(HashMap<String, Object>) listSelforder.get(arg2);
            if (ActivityStackControlUtil.getActivitySize()>1)
                return;
            gotoAutoOrder(op.get("orderid").toString());
        }

    }
    private void innit() {
        // myActivity is the context that loadTableByRoom later gives to TableGridViewAdapter.
        myActivity=this;
        ivWebView = (ImageView) findViewById(R.id.ivWeb);
        top_now_time = (TextView) findViewById(R.id.top_now_time);
        top_now_time.setText("--:--");
        ivWebView.setBackgroundResource(R.drawable.online);
        roomRelativeLayout = (LinearLayout) findViewById(R.id.mainLayout_room);
        roomBottomRelativeLayout = (RelativeLayout) findViewById(R.id.main_roomBottomRelativeLayout);
        takeawayRelativeLayout = (RelativeLayout) findViewById(R.id.mainLayout_takeaway);
        takeawayBottomRelativeLayout = (RelativeLayout) findViewById(R.id.main_takeawayBottomRelativeLayout);
        selforderLayout=(RelativeLayout)findViewById(R.id.mainLayout_selforder);
        selforderBottonOpLayout=(RelativeLayout)findViewById(R.id.main_selforderBottomRelativeLayout);
        layout = (AbsoluteLayout) findViewById(R.id.main_llayout);

        roomBtn = (ImageButton) findViewById(R.id.room);
        setBtn = (ImageButton) findViewById(R.id.set);
        takeOutBtn = (ImageButton) findViewById(R.id.takeoutbtn);
        quickBtn = (ImageButton) findViewById(R.id.quickbtn);
        ordbtn = (ImageButton) findViewById(R.id.ordbtn);
        memberbtn = (ImageButton) findViewById(R.id.memberbtn);
        searchorderBtn=(ImageButton) findViewById(R.id.searchorderbtn);
        clearBtn=(ImageButton) findViewById(R.id.clearbtn);

        etSearcher=(EditText)findViewById(R.id.etsearcher);
        etSearcher.setOnKeyListener(OnAutoKeyEnter);

        order_searchinput=(EditText)findViewById(R.id.order_searchinput);
        order_searchinput.setOnKeyListener(OnAutoKeyEnter2);

        order_searchinput_takeaway=(EditText)findViewById(R.id.order_searchinput_takeaway);
        order_searchinput_takeaway.setOnKeyListener(OnAutoKeyEnterTakeaway);

        lockBtn = (ImageButton) findViewById(R.id.lockbtn);
        clockBtn = (ImageButton) findViewById(R.id.clockbtn);

        addtablebtn = (ImageButton) findViewById(R.id.addtablebtn);
        open_order_btn = (ImageButton) findViewById(R.id.open_order_btn);
        // onCreate stores order-code mode before calling this; without it, the open-order button
        // is removed from the layout.
        if (!theGlobalParam.getOrder_code_mode()){
            open_order_btn.setVisibility(View.GONE);
        }
        upload_data_btn = (ImageButton) findViewById(R.id.upload_data_btn);
        cashboxBtn = (ImageButton) findViewById(R.id.cashboxbtn);

        makesureTableBtn = (ImageButton) findViewById(R.id.makesuretable);
        cancleBtn = (ImageButton) findViewById(R.id.cancle);
        newTakeawayBtn = (ImageButton) findViewById(R.id.newtakeawaybtn);
        takeaway_search_btn = (ImageButton) findViewById(R.id.takeaway_search_btn);

        choosedTabelListView = (ListView) findViewById(R.id.mainactivity_choosedtable_listView);

        roomGridview = (GridView) findViewById(R.id.main_roomgridview);
        tableGridview = (GridView) findViewById(R.id.tablegridview);
        takeawayGridview = (GridView) findViewById(R.id.takeawaygridview);
        takeawayGridview.setOnItemClickListener(new myTakeawayOnClickListener());

        selforderGridview=(GridView)findViewById(R.id.selfordergridview);
        selforderGridview.setOnItemClickListener(new mySelfOrderOnClickListener());

        // This activity's onClick handles every button, by switching on the view id.
        roomBtn.setOnClickListener(this);
        setBtn.setOnClickListener(this);
        makesureTableBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        takeOutBtn.setOnClickListener(this);
        quickBtn.setOnClickListener(this);
        ordbtn.setOnClickListener(this);
        lockBtn.setOnClickListener(this);
        clockBtn.setOnClickListener(this);
        addtablebtn.setOnClickListener(this);
        open_order_btn.setOnClickListener(this);
        upload_data_btn.setOnClickListener(this);
        cashboxBtn.setOnClickListener(this);
        newTakeawayBtn.setOnClickListener(this);
        takeaway_search_btn.setOnClickListener(this);
        searchorderBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        memberbtn.setOnClickListener(this);

        Integer is_expire=theGlobalParam.getIs_expire();
        // An expired account sees a notice at startup; nothing else is blocked here.
        if(is_expire==1){
            ExpirationNotice ExpirationNotice1 = new ExpirationNotice(this,R.style.MyDialog);
            ExpirationNotice1.show();
            Log.i("PHPDB", "顯示過期提示！");
        }


    }

    private void renovateAllView() {
        // Redraws every area from the lists that reloadData loaded: the opened-table list, rooms,
        // tables in grid or free layout, takeaways and self-orders.
        Log.i("Pos MainActivity", "=====renovateAllView=====");
        //refresh choosed table listivew
        renovateChoosedTableListview();


        //refresh rooms of table view
        loadRoom();

        if (modelclock == 0) {
            layout.setVisibility(View.GONE);
            tableGridview.setVisibility(View.VISIBLE);
            loadTableByRoom();
        } else {
            tableGridview.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            renovateInterfaceModel(lsTableInfoByRoom, mTableWidth, mTableHeight);
        }

        //refresh takeaway list view
        renovateTakeawayGridView();

        //refresh self order list view
        renovateSelforderGridView();

    }

    public void getHappyHourByDay() {
        Log.i("Pos MainActivity","getHappyHourByDay");
        // Moves zeroTime to the end of today so that timeSwitch waits for the next midnight, then
        // keeps the happy hours whose day range covers today. It reads lsHappyHour, which
        // reloadData loads.
        zeroTime = getZeroTime();
        mlsHappyHour = new ArrayList<HappyHour>();
        // get current date

        Calendar c = Calendar.getInstance();
        // Calendar counts Sunday as 1 and Saturday as 7. The chain maps these to Monday 1 through
        // Sunday 7, e.g. Sunday becomes 7 and Wednesday 3.
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        int week = 0;
        if ("1".equals(mWay)) {
            week = 7;
        } else if ("2".equals(mWay)) {
            week = 1;
        } else if ("3".equals(mWay)) {
            week = 2;
        } else if ("4".equals(mWay)) {
            week = 3;
        } else if ("5".equals(mWay)) {
            week = 4;
        } else if ("6".equals(mWay)) {
            week = 5;
        } else if ("7".equals(mWay)) {
            week = 6;
        }
        for (HappyHour hh : lsHappyHour) {
            String fromDayStr = hh.getFromDay();
            String toDayStr = hh.getToDay();
            Log.i("Pos MainActivity","Happy hour fromDayStr:" + fromDayStr + "--toDayStr:" + toDayStr);
            int fromDayInt = this.weekDayStrToInt(fromDayStr);
            int toDayInt = this.weekDayStrToInt(toDayStr);
            // When both ends are everyday (0), the happy hour applies every day. Otherwise today
            // must fall in the inclusive range, e.g. Friday to Sunday (5 to 7) covers Saturday 6.
            if ((fromDayInt == 0 && toDayInt == 0)
                    || (week >= fromDayInt && week <= toDayInt)) {
                mlsHappyHour.add(hh);
                Log.i("Pos MainActivity","Happy hour::" + hh.getFromDay() + ","
                        + hh.getFromTime());
            }
        }

    }



    public void getMenuTimeByDay() {
        // Same day filter as getHappyHourByDay, applied to lsMenuTime. The result is what
        // renvoatelsCategoryByTime reads.
        zeroTime = getZeroTime();
        mlsMenuTime = new ArrayList<MenuTime>();
        // get current date
        Calendar c = Calendar.getInstance();
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        int week = 0;
        if ("1".equals(mWay)) {
            week = 7;
        } else if ("2".equals(mWay)) {
            week = 1;
        } else if ("3".equals(mWay)) {
            week = 2;
        } else if ("4".equals(mWay)) {
            week = 3;
        } else if ("5".equals(mWay)) {
            week = 4;
        } else if ("6".equals(mWay)) {
            week = 5;
        } else if ("7".equals(mWay)) {
            week = 6;
        }
        for (MenuTime menuTime : lsMenuTime) {
            String fromDayStr = menuTime.getFromDay();
            String toDayStr = menuTime.getToDay();
            int fromDayInt = this.weekDayStrToInt(fromDayStr);
            int toDayInt = this.weekDayStrToInt(toDayStr);
            if ((fromDayInt == 0 && toDayInt == 0)
                    || (week >= fromDayInt && week <= toDayInt)) {
                mlsMenuTime.add(menuTime);
            }
        }
    }

    public int weekDayStrToInt(String weekstr) {
        // Day names match without case. null and unknown names give -1, and everyday gives 0.
        if (weekstr == null) {
            Log.i("weekstr","null");
            return -1;
        }

        if (weekstr.equalsIgnoreCase("everyday")) {
            return 0;
        } else if (weekstr.equalsIgnoreCase("Monday")) {
            return 1;
        } else if (weekstr.equalsIgnoreCase("Tuesday")) {
            return 2;
        } else if (weekstr.equalsIgnoreCase("Wednesday")) {
            return 3;
        } else if (weekstr.equalsIgnoreCase("Thursday")) {
            return 4;
        } else if (weekstr.equalsIgnoreCase("Friday")) {
            return 5;
        } else if (weekstr.equalsIgnoreCase("Saturday")) {
            return 6;
        } else if (weekstr.equalsIgnoreCase("Sunday")) {
            return 7;
        }
        return -1;
    }


    public Long timeStrToDate(String hhmm, String ss) {

        // Turns an HH:mm time plus a seconds string into today's date in epoch seconds, e.g. 18:30
        // and 00 give today at 18:30:00. A null time or a parse failure returns 0.
        Long l = (long) 0;
        // get current date
        Calendar c = Calendar.getInstance();
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // get current year
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// get current month
        // 取得月份要加1
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        if (hhmm == null) {
            return l;
        }
        try {
            String time = mYear + "-" + mMonth + "-" + mDay + "  " + hhmm
                    + ":" + ss;
            Log.i("Pos MainActivity","timeStrToDate:" + time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            synchronized (sdf) {
                Date date = sdf.parse(time);
                return date.getTime() / 1000;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }


    public void resetDishPriceByTime(long time) {
        Log.i("Pos MainActivity", "resetDishPriceByTime,mlsHappyHour size:"
                + (mlsHappyHour == null ? 0 : mlsHappyHour.size()));
        // The active list in GlobalParam is cleared first, so no happy hour counts as active until
        // the new list is set below.
        theGlobalParam.setLsHappyHour(new ArrayList<HappyHour>());
        if (mlsHappyHour ==null)return;
        List<HappyHour> lsHappyHourByTime = new ArrayList<HappyHour>();
        long fromTime;
        long toTime;
        long time0;
        long time1;
        for (HappyHour hh : mlsHappyHour) {
            fromTime = timeStrToDate(hh.getFromTime(), "00");
            toTime = timeStrToDate(hh.getToTime(), "00");
            Log.i("Pos MainActivity","fromTime:" + hh.getFromTime() + ";toTime:"
                    + hh.getToTime());
            Log.i("Pos MainActivity","mlsHappyHour name:" + hh.getName()
                    + ";fromTime:" + fromTime + ";toTime:" + toTime + ";Time:"
                    + time);
            // When from is not after to, the window matches from <= now < to, and equal ends match
            // all day. A window that crosses midnight, e.g. 22:00 to 02:00, matches from today's
            // 00:00 up to to, or from from up to 23:59:59.
            if (fromTime <= toTime) {
                if ((fromTime <= time && time < toTime) || (fromTime == toTime)) {
                    lsHappyHourByTime.add(hh);
                }
            } else {
                time0 = timeStrToDate("00:00", "00");
                time1 = getZeroTime();
                if ((time0 <= time && time < toTime)
                        || (fromTime <= time && time < time1)) {
                    lsHappyHourByTime.add(hh);
                }
            }
        }
        theGlobalParam.setLsHappyHour(lsHappyHourByTime);

        // The joined ids decide whether anything changed. If the new and previous strings are both
        // empty, or are equal, the method returns without touching dish prices.
        String tmpdishstring=this.GetCurHappyHourString(lsHappyHourByTime);
        if(tmpdishstring!="" || !oldhappyhourstring.isEmpty()){
            if(oldhappyhourstring==null||!oldhappyhourstring.equalsIgnoreCase(tmpdishstring)){
                oldhappyhourstring=tmpdishstring;
            }else{
                return;
            }
        }else{
            return;
        }

        int lang=theGlobalParam.getCurlanguage();
        // Prices are first reset to normal for this language, then each active happy hour writes
        // its price, and the dish cache is reloaded so screens read the new prices.
        dbManager.updateDishForReset(lang);
        for (HappyHour hh : lsHappyHourByTime) {
            dbManager.updateDishPrice(hh.getDishid(), hh.getPrice(),lang);
            Log.i("Pos MainActivity","resetDishPriceByTime::" + hh.getDishid() + ", price:"
                    + hh.getPrice());
        }
        theGlobalParam.setLsDishs(dbView.queryAllDish(lang));

        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.socket");
        // type 2: happy hour changed
        myIntent.putExtra("type", 2);
        // The change is announced as a broadcast of type 2, then pushed to devices with
        // broadHappyHour once a socket server is found in up to three tries.
        sendBroadcast(myIntent);

        for(int i=0;i<3;i++){
            Log.i("PHPDB", "code:016,try times:"+i);
            if(_soServer!=null){
                _soServer.broadHappyHour();
                break;
            }else{
                Log.i("PHPDB", "重新啟動socket server:016");
                _soServer=theGlobalParam.getServer();
            }
        }
    }

    public void renvoatelsCategoryByTime(long time) {
        long fromTime;
        long toTime;
        long time0;
        long time1;
        List<MenuTime> lsMenuTimeByTime = new ArrayList<MenuTime>();
        // With menutime 1 in the UI settings, each menu time's own window applies; otherwise the
        // whole day is used, so every menu time of the day is active.
        int uiset_menutime=uiSet.getMenutime();
        Log.i("Pos MainActivity","uiset_menutime:"+uiset_menutime);
        // Reads mlsMenuTime, so getMenuTimeByDay must have run first.
        for (MenuTime menuTime : mlsMenuTime) {
            fromTime = timeStrToDate("00:00", "00");
            toTime = timeStrToDate("24:00", "00");
            if(uiset_menutime==1){
                Log.i("Pos MainActivity","如果開啟了菜單時段，則根據設定讀取菜單時段");
                fromTime=timeStrToDate(menuTime.getFromTime(), "00");
                toTime=timeStrToDate(menuTime.getToTime(), "00");
            }
            // Same window rules as resetDishPriceByTime, including windows that cross midnight.
            if (fromTime <= toTime) {
                if ((fromTime <= time && time < toTime)
                        || (fromTime == toTime)) {
                    lsMenuTimeByTime.add(menuTime);
                }
            } else {
                time0 = timeStrToDate("00:00", "00");
                time1 = getZeroTime();
                if ((time0 <= time && time < toTime)
                        || (fromTime <= time && time < time1)) {
                    lsMenuTimeByTime.add(menuTime);
                }
            }
        }

        String tmpmenustring=this.GetCurMenuTimeString(lsMenuTimeByTime);
        Log.i("Pos MainActivity","renvoatelsCategoryByTime:::"+oldmenutimestring+",,"+tmpmenustring);
        // An unchanged set of active ids ends the method here, so the category list and the
        // broadcasts only happen on a change.
        if(oldmenutimestring.equalsIgnoreCase(tmpmenustring))return;
        oldmenutimestring=tmpmenustring;

        lsCategoriesByTime = new ArrayList<Category>();
        // A category is active when its linked menu time is among the active ones, e.g. active ids
        // 2-5- keep categories linked to 2 or 5.
        for (Category category : lsCategories) {
            for (MenuTime menuTime : lsMenuTimeByTime) {
                if (category.getLinked_menu_time() == menuTime.getId()) {
                    lsCategoriesByTime.add(category);
                    Log.i("PHPDB", "get category:"
                            + category.getCategory_name());
                }
            }
        }
        theGlobalParam.setLsCategoriesByTime(lsCategoriesByTime);
        List<Category> lsCategory = theGlobalParam.getLsCategoriesByTime();
        for (int j = 0; j < lsCategory.size(); j++) {
            Log.i("Pos MainActivity","Category::"
                    + lsCategory.get(j).getCategory_name());
        }
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.socket");
        // type 1: menu time changed
        myIntent.putExtra("type", 1);
        sendBroadcast(myIntent);

        // Besides the broadcast of type 1, devices get broadMenuTime once a socket server is found
        // in up to three tries.
        for(int i=0;i<3;i++){
            Log.i("PHPDB", "code:016,try times:"+i);
            if(_soServer!=null){
                _soServer.broadMenuTime();
                break;
            }else{
                Log.i("PHPDB", "重新啟動socket server:016");
                _soServer=theGlobalParam.getServer();
            }
        }
    }

    public void renvoatelsCategory() {
        // Publishes a category list built against a local menu-time list and broadcasts type 1.
        // Unlike renvoatelsCategoryByTime, it checks no signature and pushes nothing over the
        // socket server.
        List<MenuTime> lsMenuTimeByTime = new ArrayList<MenuTime>();
        Log.i("PHPDB","renvoatelsCategory");
        lsCategoriesByTime = new ArrayList<Category>();
        for (Category category : lsCategories) {
            for (MenuTime menuTime : lsMenuTimeByTime) {
                if (category.getLinked_menu_time() == menuTime.getId()) {
                    lsCategoriesByTime.add(category);
                    Log.i("PHPDB", "get category:"
                                + category.getCategory_name());
                }
            }
        }
        theGlobalParam.setLsCategoriesByTime(lsCategoriesByTime);
        List<Category> lsCategory = theGlobalParam.getLsCategoriesByTime();
        for (int j = 0; j < lsCategory.size(); j++) {
            Log.i("Pos MainActivity","Category::"
                    + lsCategory.get(j).getCategory_name());
        }
        Intent myIntent = new Intent();
        myIntent.setAction("com.pelmeria.socket");
        // type 1: menu time changed
        myIntent.putExtra("type", 1);
        sendBroadcast(myIntent);
    }

    public long getZeroTime() {
        // Returns 23:59:59 of today in epoch seconds; timeSwitch compares now against it.
        return timeStrToDate("23:59", "59");
    }


    public void getDollarSign() {
        // Loads the company row for the current language and publishes it together with its
        // currency sign and manager password. Later code, such as toQuickOrder, reads the company
        // back from GlobalParam.
        mCompany = dbView.queryCompany(theGlobalParam.getCurlanguage());
        theGlobalParam.setMycompany(mCompany);
        Log.i("Pos MainActivity","Currency sign:"
                + mCompany.getCurrency());
        String dollarSign = mCompany.getCurrency();
        theGlobalParam.setDollarSign(dollarSign);
        theGlobalParam.setManagerPass(mCompany.getManager_password());
    }

    public void clearAutoOrder(){
        //取消所有自助点餐
        Log.i("Pos MainActivity","clearAutoOrder");
        // Deletes every self-order payment row, then redraws the self-order grid so it shows none.
        dbManager.deleteSelfOrderPay();
        renovateSelforderGridView();
    }
    public void showClockInOut(Staff curStaff) {
        Log.i("Pos MainActivity","showClockInOut :: " + curStaff.getUsername());
        Dialog clockDialog = new ClockInOutDialog(this, R.style.MyDialog,
                curStaff);
        clockDialog.show();
    }
    private void gotoAutoOrder(String tmporderid){
        // An order id with no rows shows a toast and clears the box. Otherwise
        // OrderFragmentActivity opens with cost type auto and the box is cleared.
        if(dbView.GetOrderCount(tmporderid)==0){
            Log.i("Pos MainActivity","Order ID is not exist."+tmporderid);
            Toast.makeText(mainactivity,"Order ID is not exist."+tmporderid,
                    Toast.LENGTH_SHORT).show();
            etSearcher.setText("");
            return;
        }

        Intent intent = new Intent(this, OrderFragmentActivity.class);
        intent.putExtra("COSTTYPE", "auto");
        intent.putExtra("ORDERID", tmporderid);
        startActivity(intent);
        etSearcher.setText("");
    }

    /**
     * All tables from the database, reloaded by reloadData. Several methods return early while
     * this list is empty.
     */
    private List<Table> lsTableInfo;
    private static int IN_TAKEOUT = 1;
    private static int IN_QUICK = 2;
    private static int IN_ORDER = 3;
    private static int IN_MEMBER = 4;
    ManagerPass3Dialog manpassDialog;
    ManagerPass4Dialog manpass2Dialog;
    MemberOperatorDialog mopDialog;

    @Override
    public void onClick(View arg0) {
        // The idle counter is reset before the double-click check, so even a dropped tap counts as
        // activity.
        theGlobalParam.setLazycount(0);
        if (UtilHelper.isFastDoubleClick()) {
            return;
        }
        switch (arg0.getId()) {
            case R.id.set:
                Log.i("Pos MainActivity", "onClick:set");
                if (ActivityStackControlUtil.getActivitySize() > 1) {
                    return;
                }
                Intent intent = new Intent(this, SettingActivity.class);
                intent.putExtra("source", "");
                startActivity(intent);
                break;
            case R.id.upload_data_btn:
                Log.i("Pos MainActivity", "onClick:upload_data_btn");
                Log.i("Pos MainActivity", "upload_data_btn");
                Intent intentUpload = new Intent(this, UploadData2Activity.class);
                intentUpload.putExtra("uploadType", "simple");
                startActivity(intentUpload);
                break;
            case R.id.cashboxbtn:
                Log.i("Pos MainActivity", "onClick:cashboxbtn");
                // The cash drawer needs loaded printers and a main printer with both an address
                // and a type. Each failing case shows a centred toast instead of the PIN dialog.
                if (theGlobalParam.getLsPrinter() == null || theGlobalParam.getLsPrinter().size() == 0) {
                    Toast toast;
                    toast = Toast.makeText(MainActivity.this, getString(R.string.toast_printset_reloadData), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                } else {
                    if (theGlobalParam.getMainPrinter() == null) {
                        Toast toast;
                        toast = Toast.makeText(this, getString(R.string.toast_pleaseSetMainPrint), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    } else if (theGlobalParam.getMainPrinter().getPrinter_ip() == null || theGlobalParam.getMainPrinter().getPrinter_type() == null) {
                        Toast toast;
                        toast = Toast.makeText(this, getString(R.string.toast_pleaseSetMainPrint), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                    } else {
                        CashBoxPinDialog cashBoxPinDialog = new CashBoxPinDialog(MainActivity.this, R.style.MyDialog);
                        cashBoxPinDialog.show();
                    }
                }
                break;
            case R.id.cancle:
                Log.i("Pos MainActivity", "onClick:cancle");
                ReSetTableStatus();
                break;
            case R.id.makesuretable:
                Log.i("Pos MainActivity", "onClick:makesuretable");
                // Collects the tables marked 1 in this room. Each of them must still be in the
                // allowed list; the first that is not stops the loop and blocks the open.
                if (lsTableInfoByRoom == null || lsTableInfoByRoom.size() == 0) {
                    return;
                }
                boolean isallow = true;
                String deviceids = "";
                List<Integer> allowList = theGlobalParam.getLsAllowTables();
                List<Integer> readyAllow = new ArrayList<Integer>();
                for (int i = 0; i < lsTableInfoByRoom.size();
                     i++) {
                    if (lsTableInfoByRoom.get(i).getM_tablestatus() == 1) {
                        isallow = false;
                        for (Integer allowid :
                                allowList) {
                            if (lsTableInfoByRoom.get(i).getM_tableid() == allowid) {
                                isallow = true;
                                break;
                            }
                        }
                        if (!isallow) {
                            break;
                        }
                        deviceids += lsTableInfoByRoom
                                .get(i).getM_tableid() + ",";
                        readyAllow.add(lsTableInfoByRoom
                                .get(i).getM_tableid());
                    }
                }
                // The ids become a comma list without the final comma, e.g. "3,5," becomes "3,5".
                // They leave the allowed list while the people-count dialog is open, and
                // DismissToAllowTable puts them back.
                if (isallow && deviceids.length() > 0) {
                    Log.i("Pos MainActivity", "deviceids::" + deviceids);
                    for (Integer tmp : readyAllow) {
                        theGlobalParam.removeAllowTable(tmp);
                    }
                    inputPeopleNumDialog = new InputPeopleNumDialog(this,
                            deviceids.substring(0, deviceids.length() - 1),
                            R.style.MyDialog);
                    // The dialog cannot be closed by touching outside it or by back, so it ends
                    // only through its own buttons.
                    inputPeopleNumDialog.setCanceledOnTouchOutside(false);
                    inputPeopleNumDialog.setCancelable(false);
                    inputPeopleNumDialog.show();
                } else {
                    Toast.makeText(this, "Can't open", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.addtablebtn:
                Log.i("Pos MainActivity", "onClick:addtablebtn\uff0c\u52a0\u81fa\u7684\u64cd\u4f5c");
                AddNewTableDialog addNewTableDialog = new AddNewTableDialog(this, R.style.MyDialog);
                addNewTableDialog.show();
                break;
            case R.id.open_order_btn:
                Log.i("Pos MainActivity", "onClick:open_order_btn\uff0c\u958b\u55ae\u7684\u64cd\u4f5c");
                CreateOrderDialog createOrderDialog = new CreateOrderDialog(this, R.style.MyDialog);
                createOrderDialog.show();
                break;
            case R.id.clearbtn:
                Log.i("Pos MainActivity", "onClick:clearbtn");
                manpassDialog = new ManagerPass3Dialog(this, R.style.MyDialog);
                manpassDialog.show();
                break;
            case R.id.clockbtn:
                Log.i("Pos MainActivity", "onClick:clockbtn");
                manpass2Dialog = new ManagerPass4Dialog(this, R.style.MyDialog);
                manpass2Dialog.show();
                break;
            case R.id.lockbtn:
                Log.i("Pos MainActivity", "onClick:lockbtn");
                if (ActivityStackControlUtil.getActivitySize() > 1) {
                    return;
                }
                startActivity(new Intent(MainActivity.this,
                        ProtectionActivity.class));
                break;
            case R.id.room:
                Log.i("Pos MainActivity", "onClick:room");
                // Each tab sets WITCH_MENU, gives its own button the plain drawable and the other
                // buttons their _pressed drawables, and shows only its own layouts.
                WITCH_MENU = IN_ROOM;
                roomBtn.setBackgroundResource(R.drawable.roombtn);
                takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn_pressed);
                quickBtn.setBackgroundResource(R.drawable.quickbtn_pressed);
                ordbtn.setBackgroundResource(R.drawable.ordbtn_pressed);
                memberbtn.setBackgroundResource(R.drawable.membermenubtn_pressed);
                roomRelativeLayout.setVisibility(View.VISIBLE);
                roomBottomRelativeLayout.setVisibility(View.VISIBLE);
                takeawayRelativeLayout.setVisibility(View.GONE);
                takeawayBottomRelativeLayout.setVisibility(View.GONE);
                selforderBottonOpLayout.setVisibility(View.GONE);
                selforderLayout.setVisibility(View.GONE);
                break;
            case R.id.takeoutbtn:
                Log.i("Pos MainActivity", "onClick:takeoutbtn");
                WITCH_MENU = IN_TAKEOUT;
                takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn);
                roomBtn.setBackgroundResource(R.drawable.roombtn_pressed);
                quickBtn.setBackgroundResource(R.drawable.quickbtn_pressed);
                ordbtn.setBackgroundResource(R.drawable.ordbtn_pressed);
                memberbtn.setBackgroundResource(R.drawable.membermenubtn_pressed);
                takeawayRelativeLayout.setVisibility(View.VISIBLE);
                takeawayBottomRelativeLayout.setVisibility(View.VISIBLE);
                roomRelativeLayout.setVisibility(View.GONE);
                roomBottomRelativeLayout.setVisibility(View.GONE);
                selforderBottonOpLayout.setVisibility(View.GONE);
                selforderLayout.setVisibility(View.GONE);
                break;
            case R.id.quickbtn:
                Log.i("Pos MainActivity", "onClick:quickbtn");
                WITCH_MENU = IN_QUICK;
                quickBtn.setBackgroundResource(R.drawable.quickbtn);
                roomBtn.setBackgroundResource(R.drawable.roombtn_pressed);
                takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn_pressed);
                ordbtn.setBackgroundResource(R.drawable.ordbtn_pressed);
                memberbtn.setBackgroundResource(R.drawable.membermenubtn_pressed);
                // Builds the same quick order as toQuickOrder.
                Date curDate = new Date(System.currentTimeMillis());
                String orderId = theGlobalParam.getOrderNumber(-1, curDate);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String starttime = sdf.format(curDate);
                OrderPay oPay = new OrderPay();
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
                dbManager.addOrderPay(oPay);
                theGlobalParam.setQuickorderid(orderId);
                StartToSetMenu(9999);
                break;
            case R.id.ordbtn:
                WITCH_MENU = IN_ORDER;
                Log.i("Pos MainActivity", "onClick:ordbtn");
                ordbtn.setBackgroundResource(R.drawable.ordbtn);
                takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn_pressed);
                roomBtn.setBackgroundResource(R.drawable.roombtn_pressed);
                quickBtn.setBackgroundResource(R.drawable.quickbtn_pressed);
                memberbtn.setBackgroundResource(R.drawable.membermenubtn_pressed);
                selforderBottonOpLayout.setVisibility(View.VISIBLE);
                selforderLayout.setVisibility(View.VISIBLE);
                takeawayRelativeLayout.setVisibility(View.GONE);
                takeawayBottomRelativeLayout.setVisibility(View.GONE);
                roomRelativeLayout.setVisibility(View.GONE);
                roomBottomRelativeLayout.setVisibility(View.GONE);
                break;
            case R.id.searchorderbtn:
                Log.i("Pos MainActivity", "onClick:searchorderbtn");
                if (etSearcher.getText().toString().isEmpty()) {
                    return;
                }
                if (ActivityStackControlUtil.getActivitySize() > 1) {
                    return;
                }
                String tmporderid = etSearcher.getText().toString();
                gotoAutoOrder(tmporderid);
                break;
            case R.id.newtakeawaybtn:
                Log.i("Pos MainActivity", "onClick:newtakeawaybtn");
                //check if data loaded
                if (lsTableInfo.size() == 0 || dbView.queryCategory(0).size() == 0 || dbView.queryPrinter().size() == 0) {
                    Toast toast;
                    toast = Toast.makeText(MainActivity.this, getString(R.string.toast_printset_reloadData), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    return;
                }
                NewTakeawayDialog newTakeawayDialog = new NewTakeawayDialog(this, R.style.MyDialog);
                newTakeawayDialog.show();
                break;
            case R.id.takeaway_search_btn:
                Log.i("Pos MainActivity", "onClick:takeaway_search_btn");
                String search_keyword = order_searchinput_takeaway.getText().toString();
                Log.i("PHPDB", "search_keyword:" + search_keyword);
                // The button passes isEnter false, so it searches without going through the Enter
                // toggle.
                gotoAutoOrder3(search_keyword, false);
                break;
            case R.id.memberbtn:
                WITCH_MENU = IN_MEMBER;
                Log.i("Pos MainActivity", "onClick:memberbtn");
                roomBtn.setBackgroundResource(R.drawable.roombtn_pressed);
                takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn_pressed);
                quickBtn.setBackgroundResource(R.drawable.quickbtn_pressed);
                ordbtn.setBackgroundResource(R.drawable.ordbtn_pressed);
                memberbtn.setBackgroundResource(R.drawable.membermenubtn);
                // The member tab only opens the operator dialog; no layout is switched.
                mopDialog = new MemberOperatorDialog(this, R.style.MyDialog);
                mopDialog.show();
                break;
            default:
                break;
        }
    }

    public void DismissToAllowTable() {
        // Returns each id of the people-count dialog to the allowed tables and clears the dialog's
        // ids. It undoes the removal made in the makesuretable case.
        String[] idsArr = inputPeopleNumDialog.GetDeviceIds().split(",");
        for (String tmp : idsArr) {
            if(!tmp.isEmpty()){
                theGlobalParam.appendAllowTable(Integer.parseInt(tmp));
            }
        }
        inputPeopleNumDialog.EmptyIds();
    }


    /**
     * 设置台子状态
     * @param status
     * @param did
     */
    public void SetTableStatus(int status, int did) {
        // Updates the first table with id did in the room list and in the full list, so both lists
        // show the same status.
        theGlobalParam.setLazycount(0);
        Table ti;
        for (int i = 0; i < lsTableInfoByRoom.size(); i++) {
            ti = lsTableInfoByRoom.get(i);
            if (ti.getM_tableid() == did) {
                ti.setM_tablestatus(status);
                break;
            }
        }
        for (int i = 0; i < lsTableInfo.size(); i++) {
            ti = lsTableInfo.get(i);
            if (ti.getM_tableid() == did) {
                ti.setM_tablestatus(status);
                break;
            }
        }
    }

    /**
     * 跳轉選菜頁面
     *
     * @param groupNo
     */
    public void StartToSetMenu(int groupNo) {
        Log.i("Pos MainActivity", "StartToSetMenu:" + groupNo);
        // Does nothing while another activity is stacked above this one. Otherwise it opens the
        // menu screen with cost type room for the given table group; quick orders use 9999.
        if (ActivityStackControlUtil.getActivitySize() > 1) {
            return;
        }
        Intent intent = new Intent(this, OrderFragmentActivity.class);
        intent.putExtra("COSTTYPE", "room");
        intent.putExtra("GROUPID", groupNo);
        startActivity(intent);
    }

    private String getOrderId(int realtableid, Date curDate) {
        // Builds a timestamp to the second followed by three random digits from 100 to 999, e.g.
        // the 14 timestamp digits then 537. A negative table id adds a leading minus.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String orderIdstr = sdf.format(curDate);

// 要產生的亂數範圍
        int min = 100; // 最小的亂數
        int max = 999; // 最大的亂數

// 宣告一個 Random 物件
        Random ran = new Random();

// ran.nextInt(max) 會產生 0 到 max - 1 的亂數
// 因此 ran.nextInt(max) % (max - min + 1) 會取得 0 到 (max - min) 的亂數
// 再加上 min 就等於 min 到 max 之間的亂數
        int randstr = ran.nextInt(max) % (max - min + 1) + min;
        String orderId = orderIdstr + randstr;
        if (realtableid < 0) {
            orderId = "-" + orderId;
        }
        Log.i("PHPDB", "getorderId:" + orderId);
        return orderId;
    }

    private void gotoAutoOrder2(String tmporderid) {
        Log.i("Pos MainActivity", "gotoAutoOrder2:" + tmporderid);
        // checkOrder returns the stored order id matching the typed text, or null when nothing
        // matches.
        String getOrderId = dbView.checkOrder(tmporderid);
        if (getOrderId == null) {
            Log.i("Pos MainActivity", "Order ID is not exist." + tmporderid);
            Toast.makeText(mainactivity, "Order ID is not exist." + tmporderid, Toast.LENGTH_SHORT).show();
            order_searchinput.setText("");
            return;
        }
        Log.i("Pos MainActivity", "getOrderId:" + getOrderId);
        Intent intent = new Intent(this, OrderFragmentActivity.class);
        OrderPay mOrderPay = dbView.querySingleOrderPay(getOrderId);
        if (mOrderPay != null) {
            Integer tableId = mOrderPay.getTable_id();
            String strTableId = String.valueOf(tableId);
            Log.i("PHPDB", "TABLE ID IS " + strTableId);
            String tablename = theGlobalParam.getTableNameByTableId(tableId);
            Log.i("PHPDB", "TABLE name IS " + tablename);
            // No table name means the order belongs to no dine-in table. It opens as takeaway, or
            // as auto when the table id is -2, and is labelled TA plus the id without its minus,
            // e.g. -10003 gives TA10003.
            if (tablename == null) {
                intent.putExtra("TABLEID", tableId);
                intent.putExtra("ORDERID", getOrderId);
                intent.putExtra("COSTTYPE", "takeaway");
                if (tableId == -2) {
                    intent.putExtra("COSTTYPE", "auto");
                }
                if (tableId < 0) {
                    tableId = -tableId;
                    Log.i("PHPDB", "Display tableId:" + tableId);
                }
                strTableId = strTableId.replace("-", "");
                Log.i("PHPDB", "table name2:TA" + strTableId);
                intent.putExtra("NAME", "TA" + strTableId);
            } else {
                // A dine-in order opens in its table group with cost type room.
                Integer groupno = theGlobalParam.getTableGroupNoByTableid(tableId);
                Log.i("phpdb", "the group no is:" + groupno);
                intent.putExtra("GROUPID", groupno);
                intent.putExtra("COSTTYPE", "room");
            }
            startActivity(intent);
            order_searchinput.setText("");
            // The keyboard is hidden after the order screen starts.
            closeKeybord();
            return;
        } else {
            Log.i("Pos MainActivity", "Order ID is not exist." + tmporderid);
            Toast.makeText(mainactivity, "Order ID is not exist." + tmporderid, Toast.LENGTH_SHORT).show();
            order_searchinput.setText("");
            return;
        }
    }

    private void gotoAutoOrder3(String tmporderid, boolean isEnter) {
        Log.i("PHPDB", "search keyword:" + tmporderid);
        String orderId;
        // The keyword is first tried as a takeaway order id by adding a minus, e.g. 123 is looked
        // up as -123. When no such order exists, it is tried as a phone number.
        if (dbView.GetOrderCount("-" + tmporderid) == 0) {
            Takeaway takeaway = dbView.querySingleTakewayOrderByPhone(tmporderid);
            if (takeaway == null) {
                Log.i("Pos MainActivity", "Order ID is not exist." + tmporderid);
                Toast.makeText(mainactivity, "Order ID is not exist." + tmporderid, Toast.LENGTH_SHORT).show();
                return;
            }
            orderId = takeaway.getOrderId();
            Log.i("PHPDB", "get orderid by phone:" + orderId);
        } else {
            orderId = "-" + tmporderid;
        }
        Log.i("PHPDB", "takeawayEnterTime:" + takeawayEnterTime);
        //for enter only
        if (isEnter) {
            if (takeawayEnterTime > 0) {
                takeawayEnterTime = 0;
                return;
            }
            takeawayEnterTime++;
        }
        Intent intent = new Intent(this, OrderFragmentActivity.class);
        OrderPay mOrderPay = dbView.querySingleOrderPay(orderId);
        if (mOrderPay != null) {
            Integer tableId = mOrderPay.getTable_id();
            String strTableId = String.valueOf(tableId);
            Log.i("PHPDB", "TABLE ID IS " + strTableId);
            String tablename = theGlobalParam.getTableNameByTableId(tableId);
            Log.i("PHPDB", "TABLE name IS " + tablename);
            if (tablename == null) {
                intent.putExtra("TABLEID", tableId);
                intent.putExtra("ORDERID", orderId);
                Log.i("Pos MainActivity", "tableId:" + tableId);
                if (tableId == -2) {
                    intent.putExtra("COSTTYPE", "auto");
                    Log.i("Pos MainActivity", "menu takeaway");
                } else {
                    intent.putExtra("COSTTYPE", "takeaway");
                }
                if (tableId < 0) {
                    tableId = -tableId;
                    Log.i("PHPDB", "Display tableId:" + tableId);
                }
                strTableId = strTableId.replace("-", "");
                Log.i("PHPDB", "table name2:TA" + strTableId);
                intent.putExtra("NAME", "TA" + strTableId);
            } else {
                Integer groupno = theGlobalParam.getTableGroupNoByTableid(tableId);
                Log.i("phpdb", "the group no is:" + groupno);
                intent.putExtra("GROUPID", groupno);
                intent.putExtra("COSTTYPE", "room");
            }
            // The box is cleared only when an order opens; when the order is missing, the typed
            // text stays in place.
            order_searchinput_takeaway.setText("");
            startActivity(intent);
        } else {
            Log.i("Pos MainActivity", "Order ID is not exist." + orderId);
            Toast.makeText(mainactivity, "Order ID is not exist." + orderId, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    private List<Takeaway> lsTakeawayInfo ;  //用来保存所有的 外卖 信息

    /**
     * Table id for the next takeaway. renovateTakeawayGridView moves it below the lowest id in the
     * list, e.g. stored ids -10000 and -10003 give -10004.
     */
    private int newTakeawayId = -10000;


    /**
     * 为订单加入固定费用明细
     * @param orderId 订单号
     * @param person_num 接待人数
     */
    public void addFixCostOrderDetail(String orderId, int person_num) {
        Log.i("Pos MainActivity", "addFixCostOrderDetail,orderId:" + orderId + ";person_num:" + person_num);
        // Adds one detail row per fixed cost to the order. Each fixed cost's dish must exist in
        // the current language, since its price and name are read without a check.
        List<FixCost> fixCostList = dbView.getFixCostList();
        if(fixCostList != null) {
            for (FixCost fixCost : fixCostList) {
                // seq is a random int from 0 up to 8,999,999.
                int seq = (int) (Math.random() * 9E06);
                int dish_id = fixCost.getDish_id();
                int orderNumber = 1;
                Dish dish = dbView.getDishById(theGlobalParam.getCurlanguage(), dish_id);
                if(fixCost.getCost_type() == 1) { //按人数计费
                    orderNumber = person_num;
                }
                // The total is price times count, e.g. a per-person cost of 2.50 for 4 guests
                // gives number 4 and price 10.00. Other cost types count 1.
                BigDecimal totalprice = dish.getDish_price().multiply(new BigDecimal(orderNumber));
                Log.i("Pos MainActivity", "orderNumber:" + orderNumber + ";totalprice:" + totalprice);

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
                // The status set to 0 earlier ends up as -1, and is_fixcost 1 marks the row as a
                // fixed cost.
                od.setStatus(-1);
                od.setIs_fixcost(1);

                Date curDate = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String starttime = sdf2.format(curDate);
                od.setStart_time(starttime);

                int randStr = theGlobalParam.getRandNumber();
                // The MD5 sign is taken over the order id, dish id, start time and a random
                // number, joined without separators.
                String md5_sign_str = od.getOrder_id() + od.getDish_id() + starttime + randStr;
                String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
                od.setMd5_sign(md5_sign);
                dbManager.addOrderDetail(od);
            }
        }
    }

    /**
     *  发送 开台连接 给mobile端
     * @param peopleNum 接待人数
     * @param activecode 激活码
     * @param uid 当前用户id
     * @param fix_cost 是否加入固定费用
     */
    public void SendOpenTableMessage(int peopleNum,String activecode,String uid,boolean fix_cost) {

        theGlobalParam.setLazycount(0); //每次进行操作之前,请把 lazy count 清零
        Log.i("Pos MainActivity", "开台方法被调用::" + uid+",lsTableInfo.size()="+lsTableInfo.size());
        if (lsTableInfo.size() == 0) {
            return;
        }

        // The table ids come from the people-count dialog, so that dialog must exist when this is
        // called.
        String deviceids = inputPeopleNumDialog.GetDeviceIds();


        if(deviceids.isEmpty()){
            return;
        }

        // OpenTable, called with the POS source and these ids, does the database work. A null
        // result stops here, with nothing sent or printed.
        openTableResult otr = theDataDealHelper.OpenTable("POS",deviceids,activecode,peopleNum,uid,0,false);
        if(otr==null){
            return;
        }

        //获取订单号
        String orderId = otr.getOrderId();
        Log.i("Pos MainActivity", "orderId:"+orderId);

        if(fix_cost) {
            Log.i("Pos MainActivity", "加入固定費用");
            addFixCostOrderDetail(orderId, peopleNum);
        }

        // The opened table id is kept in the field for the code slip below.
        tableId = otr.getTableId();

        int groupId = otr.getGroupid();
        Log.i("Pos MainActivity", "groupId:"+groupId);

        String roomname = theGlobalParam.getRoomNameByTableid(otr.getTableId());
        theGlobalParam.sendOpen(roomname,""+otr.getTableId(),otr.getTables(),""+peopleNum,activecode,""+otr.getGroupid(),otr.getOrderId(),uid);//并发送 开台 的socket 通知,同时传入orderId

        //打印激活码
        Printer mPrint=theGlobalParam.getMainPrinter();
        if(mPrint!=null) {
            if (activecode != null) {
                // Only a four-character activation code is printed, and only when a socket server
                // is already held; there is no retry here.
                if (activecode.length() == 4) {
                    String tableName = theGlobalParam.getTableNameByTableId(tableId);
                    getResources().getString(R.string.printArea3inch);
                    String portnames = mPrint.getPrinter_ip();
                    getPortSettingsOption(portnames);
                    String type = mPrint.getPrinter_type();

                    if (type.equals("Raster")) {
                    }
                    if (type.equals("Line")) {
                    }
                    Log.i("Pos MainActivity", "=======printer code========" + roomname + "::" + tableName + "::" + activecode);
                    if(_soServer!=null) {
                        Log.i("Pos MainActivity", "ready to send msg to printer");
                        String printMsg = roomname + "|" + tableName + "|" + activecode;
                        theGlobalParam.sendPrintMessage("", theGlobalParam.getMainPrintid(), "code", printMsg);
                    }
                }
            }
        }


        // Tables of the opened table's room are reloaded and drawn in the current layout mode.
        lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomname);
        if(modelclock==0){
            loadTableByRoom();
        } else {
            renovateInterfaceModel(lsTableInfoByRoom, mTableWidth, mTableHeight);
        }

        Log.i("Pos MainActivity", "Auto_enter_table:"+uiSet.getAuto_enter_table());
        if(uiSet.getAuto_enter_table()==1)
        { //开台后直接进入点餐界面
            StartToSetMenu(groupId);
        } else {
            renovateChoosedTableListview();
        }
    }

    /**
     *  发送 开台连接 给mobile端
     * @param peopleNum 接待人数
     * @param activecode 激活码
     * @param uid 当前用户id
     * @param fix_cost 是否加入固定费用
     */
    public void SendOpenTableMessage2(int peopleNum,int tableId, String activecode,String uid,boolean fix_cost) {
        // Opens the one table given instead of the dialog's ids and passes true as OpenTable's
        // last flag. The other steps match SendOpenTableMessage, with up to three server fetches
        // before the code slip.
        Log.i("Pos MainActivity", "SendOpenTableMessage2::" + uid+",lsTableInfo.size()="+lsTableInfo.size());
        if (lsTableInfo.size() == 0) {
            return;
        }

        String deviceids = tableId + "";


        if(deviceids.isEmpty()){
            return;
        }

        openTableResult otr = theDataDealHelper.OpenTable("POS",deviceids,activecode,peopleNum,uid,0,true);
        if(otr==null){
            return;
        }

        //获取订单号
        String orderId = otr.getOrderId();
        Log.i("Pos MainActivity", "orderId:"+orderId);

        if(fix_cost) {
            Log.i("Pos MainActivity", "加入固定費用");
            addFixCostOrderDetail(orderId, peopleNum);
        }

        tableId = otr.getTableId();

        int groupId = otr.getGroupid();
        Log.i("Pos MainActivity", "groupId:"+groupId);

        String roomname = theGlobalParam.getRoomNameByTableid(otr.getTableId());
        theGlobalParam.sendOpen(roomname,""+otr.getTableId(),otr.getTables(),""+peopleNum,activecode,""+otr.getGroupid(),otr.getOrderId(),uid);//并发送 开台 的socket 通知,同时传入orderId

        Printer mPrint=theGlobalParam.getMainPrinter();
        if(mPrint!=null) {
            if (activecode != null) {
                if (activecode.length() == 4) {
                    String tableName = theGlobalParam.getTableNameByTableId(tableId);
                    getResources().getString(R.string.printArea3inch);
                    String portnames = mPrint.getPrinter_ip();
                    getPortSettingsOption(portnames);
                    String type = mPrint.getPrinter_type();

                    if (type.equals("Raster")) {
                    }
                    if (type.equals("Line")) {
                    }
                    Log.i("Pos MainActivity", "=======printer code========" + roomname + "::" + tableName + "::" + activecode);
                    //最多三次重新获取 socket server
                    for(int i=0;i<3;i++) {
                        Log.i("PHPDB", "code:017,try times:" + i);
                        if(_soServer!=null){
                            break;
                        }
                        Log.i("PHPDB", "重新啟動socket server:017");
                        _soServer = theGlobalParam.getServer();
                    }

                    if(_soServer!=null) {
                        Log.i("Pos MainActivity", "ready to send msg to printer");
                        String printMsg = roomname + "|" + tableName + "|" + activecode;
                        theGlobalParam.sendPrintMessage("", theGlobalParam.getMainPrintid(), "code", printMsg);
                    }
                }
            }
        }


        lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomname);
        if(modelclock==0){
            loadTableByRoom();
        } else {
            renovateInterfaceModel(lsTableInfoByRoom, mTableWidth, mTableHeight);
        }

        Log.i("Pos MainActivity", "Auto_enter_table:"+uiSet.getAuto_enter_table());
        if(uiSet.getAuto_enter_table()==1)
        { //开台后直接进入点餐界面
            StartToSetMenu(groupId);
        } else {
            renovateChoosedTableListview();
        }
    }

    /**
     *  发送 开台连接 给mobile端
     * @param peopleNum 接待人数
     * @param activecode 激活码
     * @param uid 当前用户id
     * @param fix_cost 是否加入固定费用
     */
    public void SendOpenTableMessage3(int peopleNum,int tableId, String activecode,String uid,boolean fix_cost) {
        // Like SendOpenTableMessage2, but devices are notified through the argument-free sendOpen.
        Log.i("Pos MainActivity", "SendOpenTableMessage3::" + uid+",lsTableInfo.size()="+lsTableInfo.size());
        if (lsTableInfo.size() == 0) {
            return;
        }

        String deviceids = tableId + "";


        if(deviceids.isEmpty()){
            return;
        }

        openTableResult otr = theDataDealHelper.OpenTable("POS",deviceids,activecode,peopleNum,uid,0,true);
        if(otr==null){
            return;
        }

        //获取订单号
        String orderId = otr.getOrderId();
        Log.i("Pos MainActivity", "orderId:"+orderId);

        if(fix_cost) {
            Log.i("Pos MainActivity", "加入固定費用");
            addFixCostOrderDetail(orderId, peopleNum);
        }

        tableId = otr.getTableId();

        int groupId = otr.getGroupid();
        Log.i("Pos MainActivity", "groupId:"+groupId);

        String roomname = theGlobalParam.getRoomNameByTableid(otr.getTableId());
        JsonObject json = new JsonObject();

        json.addProperty("deviceroom",roomname);
        json.addProperty("number",peopleNum);
        dbView.queryTableById(otr.getTableId());
        theGlobalParam.sendOpen();//并发送 开台 的socket 通知
        //打印激活码
        Printer mPrint=theGlobalParam.getMainPrinter();
        if(mPrint!=null) {
            if (activecode != null) {
                if (activecode.length() == 4) {
                    String tableName = theGlobalParam.getTableNameByTableId(tableId);
                    getResources().getString(R.string.printArea3inch);
                    String portnames = mPrint.getPrinter_ip();
                    getPortSettingsOption(portnames);
                    String type = mPrint.getPrinter_type();

                    if (type.equals("Raster")) {
                    }
                    if (type.equals("Line")) {
                    }
                    Log.i("Pos MainActivity", "=======printer code========" + roomname + "::" + tableName + "::" + activecode);
                    //最多三次重新获取 socket server
                    for(int i=0;i<3;i++) {
                        Log.i("PHPDB", "code:017,try times:" + i);
                        if(_soServer!=null){
                            break;
                        }
                        Log.i("PHPDB", "重新啟動socket server:017");
                        _soServer = theGlobalParam.getServer();
                    }

                    if(_soServer!=null) {
                        Log.i("Pos MainActivity", "ready to send msg to printer");
                        String printMsg = roomname + "|" + tableName + "|" + activecode;
                        theGlobalParam.sendPrintMessage("", theGlobalParam.getMainPrintid(), "code", printMsg);
                    }
                }
            }
        }


        lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomname);
        if(modelclock==0){
            loadTableByRoom();
        } else {
            renovateInterfaceModel(lsTableInfoByRoom, mTableWidth, mTableHeight);
        }

        Log.i("Pos MainActivity", "Auto_enter_table:"+uiSet.getAuto_enter_table());
        if(uiSet.getAuto_enter_table()==1)
        { //开台后直接进入点餐界面
            StartToSetMenu(groupId);
        } else {
            renovateChoosedTableListview();
        }
    }

    private String getTCPPortSettings() {
        return "";
    }

    private String getBluetoothCommunicationType() {
        return "";
    }

    private String getPortSettingsOption(String portName)
    {
        String result = "";
        // The port name is upper-cased with Locale.US, so lower-case tcp: and bt: prefixes also
        // match. Both helpers return an empty string.
        if (portName.toUpperCase(Locale.US).startsWith("TCP:")) {
            result += getTCPPortSettings();
        }
        else if (portName.toUpperCase(Locale.US).startsWith("BT:")) {
            result += getBluetoothCommunicationType();
        }
        return result;
    }

    public void openInputPeopleNumDialog(String did){
        Log.i("Pos MainActivity","openInputPeopleNumDialog,did:"+did);
        // did is the comma list of table ids the dialog will open. The dialog cannot be cancelled
        // by touching outside it or by back.
        inputPeopleNumDialog = new InputPeopleNumDialog(this, did, R.style.MyDialog);
        inputPeopleNumDialog.setCanceledOnTouchOutside(false);
        inputPeopleNumDialog.setCancelable(false);
        inputPeopleNumDialog.show();
    }

    /**
     * 将状态为1的table 的状态设为0,并刷新桌台
     */
    public void ReSetTableStatus(){
        // Used when switching rooms and by the cancel button. Every table marked 1 in both lists
        // goes back to 0, then the shown room is reloaded and redrawn.
        if(lsTableInfoByRoom ==null || lsTableInfoByRoom.size()==0){
            return;
        }
        for(int i=0;i< lsTableInfoByRoom.size();i++){
            Table ti = lsTableInfoByRoom.get(i);
            int tuse = ti.getM_tablestatus();
            if(tuse==1){
                ti.setM_tablestatus(0);
            }
        }

        for(int i=0;i< lsTableInfo.size();i++){
            Table ti = lsTableInfo.get(i);
            int tuse = ti.getM_tablestatus();
            if(tuse==1){
                ti.setM_tablestatus(0);
            }
        }

        lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomName);
        if(modelclock==0){
            loadTableByRoom();
        } else {
            renovateInterfaceModel(lsTableInfoByRoom, mTableWidth, mTableHeight);
        }

    }

    /**
     * 获取当前房间的桌子列表
     * @return
     */
    private List<HashMap<String, String>> listTable = new ArrayList<HashMap<String, String>>();
    public List<HashMap<String, String>> getTableList(){
        // The same list instance is cleared and refilled on every call. Each row holds id, name,
        // status and group as strings, plus the click_opentable setting.
        listTable.clear();

        int click_opentable = uiSet.getClick_opentable();
        Log.i("Pos MainActivity","click_opentable:"+click_opentable);

        if(lsTableInfoByRoom !=null) {
            for (Table table : lsTableInfoByRoom) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("itemDeviceId", "" + table.getM_tableid());
                map.put("itemName", table.getM_tablename());
                map.put("itemStatus", table.getM_tablestatus() + "");
                map.put("itemGroupNo", table.getM_tablegroup() + "");
                map.put("click_opentable", click_opentable+"");
                listTable.add(map);
            }
            Log.i("PHPDB","lsTableInfoByRoom is not null");
        } else {
            Log.i("PHPDB","lsTableInfoByRoom is null");
        }
        return listTable;
    }

    /**
     * 打开钱箱
     * @param portName
     * @param portSettings
     */
    public void OpenCashDrawer(String portName, String portSettings) {
        // The port arguments are not read; the drawer opens through the main printer, which must
        // be set.
        Printer mainPrinter = theGlobalParam.getMainPrinter();
        theGlobalParam.sendOpenCashDrawerMessage("",mainPrinter.getPrinter_id(),1);

    }

    public void genNewTakeaway(String phone,String name,String title,String address,int takeorder){
        // Creates a takeaway with the next takeaway table id and an order number for it, syncs the
        // contact tables when the phone is not empty, then stores the takeaway and its order and
        // redraws the grid. The redraw also lowers newTakeawayId for the next takeaway.
        Date curDate = new Date(System.currentTimeMillis());
        String orderId = theGlobalParam.getOrderNumber(newTakeawayId,curDate);

        Takeaway takeaway = new Takeaway();
        takeaway.setM_tableid(newTakeawayId);
        takeaway.setNumber(1);
        takeaway.setAddress(address);
        takeaway.setName(name);
        takeaway.setTitle(title);
        takeaway.setPhone(phone);
        takeaway.setTakeorder(takeorder);
        takeaway.setResult(0);

        takeaway.setOrderId(orderId);

        lsTakeawayInfo.add(takeaway ) ;

        // Two contact tables are kept: the local contact list and a list of new contacts for
        // upload. is_change records whether the local entry was added or differs in address, name
        // or title.
        if(!phone.isEmpty()) {
            Takeaway takeawayCheck = dbView.querySingleTakeawayContact(phone);
            int is_change = 0;
            if(takeawayCheck==null || takeawayCheck.getContactId()<=0){
                is_change = 1;
                //添加新的 takeaway contact
                Takeaway updateTakeaway = new Takeaway();
                updateTakeaway.setPhone(phone);
                updateTakeaway.setTitle(title);
                updateTakeaway.setName(name);
                updateTakeaway.setAddress(address);
                dbManager.addTakeawayContact2(updateTakeaway);
            } else {
                Log.i("PHPDB","ContactId:"+takeawayCheck.getContactId());
                if(!(takeawayCheck.getAddress().equals(address))){
                    is_change = 1;
                }
                if(!(takeawayCheck.getName().equals(name))){
                    is_change = 1;
                }
                if(!(takeawayCheck.getTitle().equals(title))){
                    is_change = 1;
                }
                if(is_change==1) {
                    Log.i("PHPDB","is_change=1, and Update Takeaway Contact.");
                    Takeaway updateTakeaway = new Takeaway();
                    updateTakeaway.setPhone(phone);
                    updateTakeaway.setTitle(title);
                    updateTakeaway.setName(name);
                    updateTakeaway.setAddress(address);
                    dbManager.updateTakeawayContact(takeawayCheck.getContactId(), updateTakeaway);
                }
            }

            Takeaway NewTakeawayCheck = dbView.querySingleNewTakeaway(phone);
            // A phone missing from the upload list is added there only when the local contact
            // changed, with id equal to the current count plus one. An existing entry is updated
            // and uploaded only if it differs.
            if(NewTakeawayCheck==null || NewTakeawayCheck.getContactId()<=0){
                if(is_change==1)
                {
                    //新建联系人并上传
                    Takeaway updateTakeaway = new Takeaway();
                    int contactId = dbView.GetCountOfNewTakeawayContact() + 1;
                    Log.i("PHPDB","Insert New Takeaway Contact, contactId is "+contactId);
                    updateTakeaway.setContactId(contactId);
                    updateTakeaway.setPhone(phone);
                    updateTakeaway.setTitle(title);
                    updateTakeaway.setName(name);
                    updateTakeaway.setAddress(address);
                    dbManager.addNewTakeawayContact(updateTakeaway);
                    theGlobalParam.uploadOrder2(MainActivity.this,"postNewTakeawayContact");
                }
            } else {
                Log.i("PHPDB","NewTakeaway ContactId:"+NewTakeawayCheck.getContactId());
                int is_change2 = 0;
                if(!(NewTakeawayCheck.getAddress().equals(address))){
                    is_change2 = 1;
                }
                if(!(NewTakeawayCheck.getName().equals(name))){
                    is_change2 = 1;
                }
                if(!(NewTakeawayCheck.getTitle().equals(title))){
                    is_change2 = 1;
                }
                if(is_change2==1)
                {
                    Log.i("PHPDB","is_change=1, and Update Takeaway Contact.");
                    Takeaway updateTakeaway = new Takeaway();
                    updateTakeaway.setPhone(phone);
                    updateTakeaway.setTitle(title);
                    updateTakeaway.setName(name);
                    updateTakeaway.setAddress(address);
                    dbManager.updateNewTakeawayContact(NewTakeawayCheck.getContactId(), updateTakeaway);
                    theGlobalParam.uploadOrder2(MainActivity.this,"postNewTakeawayContact");
                }
            }

        }


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        //调用添加到数据库中的方法
        OrderPay oPay = new OrderPay();
        oPay.setTable_id(newTakeawayId);
        oPay.setOrder_id(orderId);
        oPay.setPeople_num(1);
        oPay.setStatus(0);//刚开台的时候，出单结果为 0
        oPay.setTips(new BigDecimal(0));
        oPay.setDiscount(100);
        oPay.setStart_time(starttime);
        oPay.setOrder_datetime("");
        oPay.setServicediscount(theGlobalParam.getMycompany().getService_charge());

        // Both the takeaway row and its order row are stored before the redraw reads them back.
        dbManager.addTakeaway(takeaway);
        dbManager.addOrderPay(oPay);
        renovateTakeawayGridView();
    }

    /**
     * oldView and newView track the highlighted room item, so its background can be swapped on the
     * next tap.
     */
    private View oldView, newView;
    private List<Room> lsRoom;
    private List<OrderPay> lsSelforderInfo;
    private List<Table> lsChoosedTable;
    private List<HashMap<String, Object>> listchoosedtable = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> listTakeaway = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> listSelforder = new ArrayList<HashMap<String, Object>>();

    private int choosedRoom = 0;// 默认选中第一个房间
    Dialog statusDialog;

    public void newTakeaway(String phone,int takeorder) {
        // A positive takeorder opens the detail dialog with the phone. Otherwise a takeaway
        // holding only the phone is created at once, like genNewTakeaway without the contact sync.
        if (takeorder>0){
            TakeawayDetailDialog dialog = new TakeawayDetailDialog(MainActivity.this,R.style.MyDialog,phone);
            dialog.show();
        }else{
            Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
            String orderId = theGlobalParam.getOrderNumber(newTakeawayId,curDate);
            Log.i("---takeaway开单---", "orderId:" + orderId);

            Takeaway takeaway = new Takeaway();
            takeaway.setM_tableid(newTakeawayId);
            takeaway.setNumber(1);
            takeaway.setName("");
            takeaway.setPhone(phone);
            takeaway.setTakeorder(takeorder);
            takeaway.setAddress("");
            takeaway.setResult(0);
            takeaway.setOrderId(orderId);
            lsTakeawayInfo.add(takeaway);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String starttime = sdf.format(curDate);

            OrderPay oPay = new OrderPay();
            oPay.setTable_id(newTakeawayId);
            oPay.setOrder_id(orderId);
            oPay.setPeople_num(1);
            oPay.setStatus(0);
            oPay.setTips(new BigDecimal(0));
            oPay.setDiscount(100);
            oPay.setStart_time(starttime);
            oPay.setOrder_datetime("");
            oPay.setServicediscount(theGlobalParam.getMycompany().getService_charge());

            dbManager.addTakeaway(takeaway);
            dbManager.addOrderPay(oPay);
            renovateTakeawayGridView();
        }

    }

    /**
     * 刷新自助点餐列表
     */
    public void renovateSelforderGridView(){
        // Only self-orders with status below 2 are shown. The order id is both the label and the
        // key used on click.
        Log.i("Pos MainActivity","renovateSelforderGridView");
        lsSelforderInfo = dbView.querySelfOrderPay();
        listSelforder.clear();
        if (lsSelforderInfo.size() > 0) {
            for(OrderPay op : lsSelforderInfo) {
                if (op.getStatus()<2){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("selforderImg", R.drawable.selforderimg);
                    map.put("id", op.getOrder_id());
                    map.put("orderid", op.getOrder_id());
                    listSelforder.add(map);
                }
            }
        }

        //新建适配器
        SimpleAdapter selfAdapter = new SimpleAdapter(this, listSelforder,
                R.layout.gridview_item_takeaway,
                new String[] { "selforderImg", "id" }, new int[] {
                R.id.takeaway_ItemImage, R.id.takeaway_ItemTv_id });
        //配置适配器
        selforderGridview.setAdapter(selfAdapter);
    }
    /**
     * 刷新外卖列表
     */
    public void renovateTakeawayGridView() {
        // Takeaways with result below 2 are shown, with the delivery icon when takeorder is 1.
        // Every takeaway, shown or not, lowers newTakeawayId when its id is at or below it.
        lsTakeawayInfo = dbView.queryTakeawayList();
        listTakeaway.clear();
        if (lsTakeawayInfo.size() > 0) {
            for (Takeaway takeaway : lsTakeawayInfo) {
                if(takeaway.getResult()<2) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    Log.i("PHPDB", "get Takeorder:" + takeaway.getTakeorder());
                    if (takeaway.getTakeorder() == 1) {
                        map.put("takeawayImg", R.drawable.takeaway_delivery);
                    } else {
                        map.put("takeawayImg", R.drawable.takeawayimg);
                    }
                    // The label drops the minus, e.g. table id -10003 shows ID:10003.
                    String tableIdStr = (takeaway.getM_tableid() + "").replace("-", "");
                    map.put("id","ID:" + tableIdStr);
                    map.put("tableid", takeaway.getM_tableid());
                    map.put("orderid", takeaway.getOrderId());
                    map.put("takeorder", takeaway.getTakeorder());
                    map.put("phone", takeaway.getPhone());
                    listTakeaway.add(map);
                }
                if(takeaway.getM_tableid()<=newTakeawayId)newTakeawayId = takeaway.getM_tableid()-1;
            }
        }

        // 新建适配器
        SimpleAdapter takeawayAdapter = new SimpleAdapter(this, listTakeaway,
                R.layout.gridview_item_takeaway,
                new String[] { "takeawayImg", "id","phone" }, new int[] {
                R.id.takeaway_ItemImage, R.id.takeaway_ItemTv_id,R.id.takeaway_ItemTv_phone });
        // 配置适配器
        takeawayGridview.setAdapter(takeawayAdapter);

    }

    public void loadTableByRoom() {
        Log.i("Pos MainActivity","loadTableByRoom");
        // Needs at least one table. The adapter's fixed-cost flag is true only when some fixed
        // cost has is_force 1.
        if (lsTableInfo.size() > 0) {
            Log.i("Pos MainActivity","lsTableInfo size:"+lsTableInfo.size());
            boolean fix_cost = false;
            int is_fix_cost = theGlobalParam.getUiSet().getFix_cost();
            Log.i("Pos MainActivity","is_fix_cost:"+is_fix_cost);
            boolean is_force = false;
            List<FixCost> fixCostList = dbView.getFixCostList();
            if(fixCostList!=null){
                for(FixCost fixCost : fixCostList){
                    if(fixCost.getIs_force()==1){
                        is_force = true;
                        break;
                    }
                }
            }
            Log.i("Pos MainActivity","is_force:"+is_force);
            if (is_force){
                Log.i("Pos MainActivity","强制收取固定费用");
                fix_cost = true;
            }
            TableGridViewAdapter gadapter = new TableGridViewAdapter(
                    myActivity, getTableList(), fix_cost);
            tableGridview.setAdapter(gadapter);
        }
    }

    public void loadRoom() {

        // Fills the room grid with names and sets the tap handler; with no rooms it does nothing.
        List<HashMap<String, Object>> listroom = new ArrayList<HashMap<String, Object>>();

        if (lsRoom.size() > 0) {
            for (int i = 0; i < lsRoom.size(); i++) {

                Room room = new Room();
                room = lsRoom.get(i);

                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("name", room.getRoom_name());

                listroom.add(map);

            }

            // 新建适配器
            SimpleAdapter roomAdapter = new SimpleAdapter(this, listroom,
                    R.layout.gridview_room, new String[] { "name" }, new int[] {
                    R.id.interface_room_tv });

            // 配置适配器
            roomGridview.setAdapter(roomAdapter);
            // The highlight waits for post because the grid has no child views until it has been
            // laid out.
            roomGridview.post(new Runnable() {
                @Override
                public void run() {
                    if(roomGridview.getChildCount()>0) {
                        View vv = roomGridview.getChildAt(choosedRoom);
                        if (vv != null) {
                            oldView = (TextView) vv.findViewById(R.id.interface_room_tv);
                            oldView.setBackgroundResource(R.drawable.dishtype_pressed_bg);
                        }
                    }
                }
            });

            roomGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                        long arg3) {
                    if(UtilHelper.isFastDoubleClick())return;
                    // Tapping a different room first clears tables marked 1, so a selection does
                    // not carry over into another room.
                    if(arg2!=roomGridViewIndex){
                        ReSetTableStatus();
                    }

                    roomGridViewIndex = arg2;
                    newView = view;
                    if (oldView == null) {
                        TextView newTv = (TextView) newView
                                .findViewById(R.id.interface_room_tv);
                        newTv.setBackgroundResource(R.drawable.dishtype_pressed_bg);
                    } else {
                        TextView oldTv = (TextView) oldView
                                .findViewById(R.id.interface_room_tv);
                        TextView newTv = (TextView) newView
                                .findViewById(R.id.interface_room_tv);

                        oldTv.setBackgroundResource(R.drawable.dishtype_bg);
                        newTv.setBackgroundResource(R.drawable.dishtype_pressed_bg);
                    }

                    oldView = newView;

                    choosedRoom = arg2;
                    roomName = lsRoom.get(arg2).getRoom_name();
                    lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomName);

                    if (modelclock == 0) {// 初始化桌台界面
                        loadTableByRoom();
                    } else {// 刷新桌台界面
                        renovateInterfaceModel(lsTableInfoByRoom, mTableWidth,
                                mTableHeight);
                    }

                }
            });
        }
    }

    /**
     * 模拟房间点击事件
     */
    private void switchRoom(int idx){
        // Does what a tap on room idx does, except clearing selections. The grid child at idx must
        // exist.
        newView = roomGridview.getChildAt(idx);
        if (oldView == null) {
            TextView newTv = (TextView) newView.findViewById(R.id.interface_room_tv);
            newTv.setBackgroundResource(R.drawable.dishtype_pressed_bg);
        } else {
            TextView oldTv = (TextView) oldView.findViewById(R.id.interface_room_tv);
            TextView newTv = (TextView) newView.findViewById(R.id.interface_room_tv);

            oldTv.setBackgroundResource(R.drawable.dishtype_bg);
            newTv.setBackgroundResource(R.drawable.dishtype_pressed_bg);
        }

        oldView = newView;

        choosedRoom = idx;
        roomName = lsRoom.get(idx).getRoom_name();
        lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomName);

        if (modelclock == 0) {// 初始化桌台界面
            loadTableByRoom();
        } else {// 刷新桌台界面
            renovateInterfaceModel(lsTableInfoByRoom, mTableWidth,
                    mTableHeight);
        }
    }

    public void renovateChoosedTableListview() {
        Log.i("Pos MainActivity","renovateChoosedTableListview");
        // Lists opened table groups with a status text. A table whose order has status 0xff is
        // reset in the database and in GlobalParam, returned to the allowed list, and left out.
        lsChoosedTable = dbView.getChooseTableList();
        listchoosedtable.clear();

        if (lsChoosedTable != null) {
            for (int i = 0; i < lsChoosedTable.size(); i++) {
                Table table = lsChoosedTable.get(i);
                String tbl_orderId = table.getM_tableorderid();

                if (tbl_orderId != null && !tbl_orderId.isEmpty()) {
                    OrderPay orderPay = dbView.querySingleOrderPay(tbl_orderId);
                    if (orderPay != null && orderPay.getStatus() == 0xff) {
                        Log.i("Pos MainActivity","orderPay status:"+orderPay.getStatus()+";tbl_orderId:"+tbl_orderId+";table:"+table.getM_tablename());
                        Log.i("Pos MainActivity","检测到未关闭的台位，关闭掉");
                        dbManager.updateMyTable(table.getM_tableid(), 0, 0); // 更新本台位
                        dbManager.updateMyTableCode(table.getM_tableid(), "", "",""); // 清空条码
                        dbManager.updateMyTableOrderStatus(table.getM_tableid(), 0);
                        //清空全局参数
                        theGlobalParam.UpdateTableStatusZero(table.getM_tableid());
                        theGlobalParam.appendAllowTable(table.getM_tableid());

                        // The reset table is skipped, and the tables after it are still listed.
                        continue;
                    }
                }

                // Only tables with group table names get a row. A group whose order id cannot be
                // found is skipped.
                if (table.getM_grouptablenames() != null
                        && table.getM_grouptablenames().length() > 0) {
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put("group", table.getM_tablegroup());
                    map.put("tableid", table.getM_tableid());

                    map.put("tablenames", table.getM_tableroom() + ":"
                            + theGlobalParam.GetTableGroupShowName(table.getM_grouptablenames()));

                    String statusStr = "";
                    //service_id用于显示字体需要
                    int service_id = 0;
                    int mtableId = theGlobalParam.gettableIdByGroup(table.getM_tablegroup());
                    String morderid = theGlobalParam.GetOrderIdByTableId(mtableId);
                    if(morderid == null || mtableId==0 || morderid.equals("")) continue;
                    map.put("orderid",morderid);

                    OrderPay mOrderPay = dbView.querySingleOrderPay(morderid);
                    List<OrderDetail> mLsOrderDetail = dbView.queryOrderDetailById(morderid);
                    Log.i("Pos MainActivity","mOrderPay test null,orderid:"+morderid);
                    if(mOrderPay!=null){
                        //读取服务设置中的状态
                        ServiceSetting serviceSetting = dbView.getServiceSettingById(mOrderPay.getCallway());
                        if(serviceSetting!=null){
                            statusStr = serviceSetting.getDisplay_status();
                            service_id = mOrderPay.getCallway();
                        }else{
                            if(mOrderPay.getCallway()==2){
                                statusStr = getString(R.string.main_check);
                                service_id = 2;
                            }
                        }

                        if(statusStr==null||statusStr.isEmpty()){
                            if(mLsOrderDetail.size()==0&&mOrderPay.getStatus()==0) {
                                statusStr = getString(R.string.main_open);
                            }else if(mLsOrderDetail.size()>0 && mOrderPay.getStatus()==0){
                                statusStr = getString(R.string.main_order);
                            }else if(mLsOrderDetail.size()>0 && mOrderPay.getStatus()==1){
                                statusStr = getString(R.string.main_form);
                            }else{
                                statusStr = getString(R.string.main_unknow);
                            }
                        }
                    }else{
                        //没有订单记录时按台位的订单状态显示
                        int m_orderstatus = table.getM_orderstatus();
                        switch(m_orderstatus){
                            case 1:
                                statusStr = getString(R.string.main_open);
                                break;
                            case 2:
                                statusStr = getString(R.string.main_order);
                                break;
                            case 3:
                                statusStr = getString(R.string.main_form);
                                break;
                            case 4:
                                statusStr = getString(R.string.main_unknow);
                                break;
                        }
                    }
                    Log.i("Pos MainActivity","statusStr:"+statusStr);
                    map.put("status", statusStr);
                    map.put("service_id", service_id);


                    Log.i("lsChoosedTable  group",
                            table.getM_tablegroup() + "  "
                                    + table.getM_grouptablenames() + " len="
                                    + table.getM_grouptablenames().length());
                    listchoosedtable.add(map);
                }
            }

            // 新建适配器
            SimpleAdapter choosedTableAdapter = new SimpleAdapter(this,
                    listchoosedtable, R.layout.listview_item_choosedtable,
                    new String[] { "group", "tablenames", "status" },
                    new int[] { R.id.listviewitem_choosedtable_group,
                            R.id.listviewitem_choosedtable_no,
                            R.id.listviewitem_choosedtable_status });
            // 配置适配器
            choosedTabelListView.setAdapter(choosedTableAdapter);
            // Rows with a service id above 0 turn red 100 ms later, once the list has made its row
            // views. getChildAt only returns rows that are on screen.
            choosedTabelListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for(int i=0;i<listchoosedtable.size();i++){
                        int service_id = Integer.parseInt(listchoosedtable.get(i)
                                .get("service_id").toString());
                        Log.i("Pos MainActivity","service_id:"+service_id);
                        if(service_id>0){
                            View vv = choosedTabelListView.getChildAt(i);
                            if (vv != null) {
                                TextView tv_status = (TextView)vv.findViewById(R.id.listviewitem_choosedtable_status);
                                tv_status.setTextColor(Color.RED);
                            }
                        }
                    }
                }
            }, 100);
            // A long press shows the table's room, group names and service name, with the order id
            // taken from the table or else from the payment row. Returning false lets the normal
            // click follow.
            choosedTabelListView
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @Override
                        public boolean onItemLongClick(AdapterView<?> arg0,
                                                       View arg1, int arg2, long arg3) {
                            int tid = Integer.parseInt(listchoosedtable.get(arg2)
                                    .get("tableid").toString());

                            OrderPay orderPay = dbView
                                    .querySingleOrderPayByTable(tid);
                            Log.i("PHPDB", "THE TABLE ID IS " + tid);
                            Table table = dbView.queryTableById(tid);
                            String status_message = "";
                            String orderId = "";
                            if (table != null) {
                                status_message += table.getM_tableroom()
                                        + ":"
                                        + theGlobalParam
                                        .GetTableGroupShowName(table
                                                .getM_grouptablenames()) + "\n\n";
                                orderId =  table.getM_tableorderid();
                            }

                            if (orderPay != null) {
                                if(orderId==null||orderId.isEmpty()){
                                    orderId = orderPay.getOrder_id();
                                }
                                //读取服务设置中的状态
                                int serviceId = orderPay.getCallway();
                                ServiceSetting serviceSetting = dbView.getServiceSettingById(serviceId);
                                if(serviceSetting!=null){
                                    status_message += serviceSetting.getService_name();
                                }else{
                                    if(serviceId==2){
                                        status_message += getString(R.string.main_check);
                                    }else{
                                        status_message += getString(R.string.main_open);
                                    }
                                }
                            }else{
                                status_message += getString(R.string.main_open);
                            }
                            Log.i("Pos MainActivity","status_message");
                            showStatusDialog(status_message, orderId, tid);
                            return false;
                        }
                    });
        }
    }

    public void showStatusDialog(String msg,final String orderId,final int tableId) {
        // No order id means no dialog. Only one status dialog is kept at a time.
        if(orderId==null)return;
        Log.i("Pos MainActivity","showStatusDialog,msg:"+msg+";orderId:"+orderId);
        if (statusDialog != null) {
            statusDialog.dismiss();
        }

        statusDialog = new Dialog(this, R.style.MyDialog);
        statusDialog.setContentView(R.layout.dialog_status_detail);

        TextView d_title = (TextView) statusDialog
                .findViewById(R.id.title);
        if (!msg.isEmpty()) {
            d_title.setText(msg);
        }
        ImageButton btnOK = (ImageButton) statusDialog
                .findViewById(R.id.d_makesure);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("Pos MainActivity","onClick:statusDialog->btnOK");
                statusDialog.dismiss();
            }
        });
        ImageButton btnReset = (ImageButton) statusDialog
                .findViewById(R.id.d_reset);
        btnReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("Pos MainActivity","onClick:btnReset->btnOK");
                // Reset sets callway to 0 for the order, tells the waiters with a waiterCall
                // message for the table, stops the call sound and redraws the list.
                dbManager.updateOrderPayCallway2(0, orderId,
                        "2070-01-01 00:00:00");
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("deviceid", "");
                jsonObject.addProperty("table_id", tableId);
                jsonObject.addProperty("callway", 0);
                jsonObject.addProperty("directTo", "main");
                jsonObject.addProperty("method", "waiterCall");
                theGlobalParam.sendDataToWaiter("", jsonObject.toString());
                stopPlay();
                renovateChoosedTableListview();
                statusDialog.dismiss();
            }
        });
        statusDialog.show();
    }

	NonetworkDialog NonetworkDialog;
	MenuversionDialog menuversionDialog; 
	/**
	 * (退出系統)
	 */
	private static Boolean isExit = false;
	Intent httpdServiceintent;
	Intent serviceintent;
	Intent DeviceOrderServiceintent;
	/**
	 * Base table view size in pixels before tableSizePercent scales it. At 80 percent it becomes
	 * 120 by 85, because integer division drops the .6.
	 */
	private int tableWidth=150;
	private int tableHeight=107;
	private int tableSizePercent;
	private List<MytableView> lsTableViews = new ArrayList<MytableView>();
	/**
	 * 打印機操作
	 * */
	JHTTP jhttp=null;
	boolean isNanoBinded=false;
	private WifiManager.WifiLock wifiLock;

	Timer tExit = new Timer();

  @Override  
  protected void onResume() { 
	  super.onResume(); 
	  Log.i("Pos MainActivity","WITCH_MENU:"+WITCH_MENU);
	  // A new HttpdBroadcastRecive is made on each resume, and it is unregistered in onPause, as
	  // is the USB receiver registered by searchUsbPrinter.
	  hBroadcastRecive=new HttpdBroadcastRecive(this);
	  hBroadcastRecive.initBroadcastRecive(this);
	  // GlobalParam gets this activity again before any service calls back through it.
	  theGlobalParam.setMainActivity(this);
	  searchUsbPrinter();
	  Log.i("PHPDB","setIsNoNetwork2:"+theGlobalParam.getIsNoNetwork());
	  // The no-network and menu-version dialogs come before the first-resume check, so they also
	  // appear right after onCreate.
	  if(theGlobalParam.getIsNoNetwork()==1){
		  if(!nonetworkDialogIsDisplay){
			  Log.i("PHPDB", "無網絡登錄，彈出提示");
			  NonetworkDialog = new NonetworkDialog(MainActivity.this, R.style.MyDialog);
			  NonetworkDialog.show();
			  nonetworkDialogIsDisplay=true;
		  }
	  }
	  if(theGlobalParam.getMenuversionDialog()){
		  Log.i("PHPDB", "Update All data");
		  menuversionDialog = new MenuversionDialog(MainActivity.this, R.style.MyDialog);
		  menuversionDialog.show();
		  theGlobalParam.setMenuversionDialog(false); 
	   }
	  // The first resume after onCreate, or after a change to landscape, stops here because the
	  // data is already loaded.
	  if(firstCreate){
		  firstCreate=false;
		  return;
	  }
	  theGlobalParam.setFrontway(1); 	 
	  
	  // Listeners are bound on the server again; while the server is missing it is fetched from
	  // GlobalParam up to three times.
	  for(int i=0;i<3;i++){
		   Log.i("PHPDB", "code:018,try times:"+i);
		   if(_soServer!=null){
			   Log.i("PHPDB", "啟動偵聽器：11");
			   bindListeners();
			   break;  
		   }
		   Log.i("PHPDB", "重新啟動socket server:018");
		   _soServer = theGlobalParam.getServer();
	   }	 
	 Log.i("reloadData", "onResume");
	 // Every later resume does a full reload, including the cached data.
	 bDataEmpty = true;
	 reloadData();   
	 theGlobalParam.ResetTableOrderStatus();

	  // Quick has no layout of its own, so its button is reset and the button of whichever area is
	  // visible is marked.
	  quickBtn.setBackgroundResource(R.drawable.quickbtn_pressed);
	  if (roomRelativeLayout.getVisibility() == View.VISIBLE) {
		  roomBtn.setBackgroundResource(R.drawable.roombtn);
	  } else if(takeawayRelativeLayout.getVisibility() == View.VISIBLE) {
		  takeOutBtn.setBackgroundResource(R.drawable.takeoutbtn);
	  } else if(selforderBottonOpLayout.getVisibility() == View.VISIBLE) {
		  ordbtn.setBackgroundResource(R.drawable.ordbtn);
	  } 
  } 
  
  private void closeKeybord(){
	    Log.i("PHPDB","Dismiss and CLOSE THE KEYWBORD.");
		View view = getCurrentFocus();  
        if (view != null) {  
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }  
  }

	private void reloadData() {
		Log.i("PHPDB", "重新導入數據1。");
		// Reads the database into fields and GlobalParam, then redraws everything. Nothing happens
		// while the database is closed.
		theGlobalParam.setLazycount(0);
		if (!dbView.getOpenStatus()) {
			return;
		}
		Log.i("PHPDB", "重新導入數據2。");
		uiSet = dbView.queryUiset();
		int lang = theGlobalParam.getCurlanguage();
		// Cached menu, staff, printer and happy-hour data are read only when bDataEmpty is set.
		// Tables, rooms and settings are read on every call.
		if (bDataEmpty) {
			Log.i("PHPDB", "重新導入數據3。");
			theGlobalParam.setCashLevel(dbView.queryCashLevel());
			dbView.queryOrderPay(0);
			theGlobalParam.setLsStaff(dbView.queryStaff());
			theGlobalParam.setLsDishs(dbView.queryAllDish(lang));
			theGlobalParam.setLsSubDishs(dbView.queryAllSubDish(lang));
			theGlobalParam.setLsPayment(dbView.queryPayment());
			getDollarSign();
			// Combos are loaded only when set_combo is 1.
			if(uiSet.getSet_combo() == 1){
				theGlobalParam.setDishComboList(dbView.queryDishCombo());
			}
				printerList = dbView.queryPrinter();
				Log.i("====printerList=====",""+printerList.size());
				// With printers configured, the HTTP server is restarted, services are bound on a
				// new thread, and only then is the cache marked loaded. Without printers, every
				// reload repeats this block.
				if(printerList.size()>0){  
					 try {
					   if (jhttp != null) {
						   jhttp.stopHttp();
					   }
					   jhttp = new JHTTP();
					   jhttp.start();
		               Log.i("Pos MainActivity","jhttp start");
					 } catch (IOException e) {
						 e.printStackTrace();
					 }
				   Thread t2 = new Thread(){  
						  public void run(){ 
						    Log.i("PHPDB","新開線程啟動服務");
							runService(); 
						    }
						  };
						  t2.start(); 
					bDataEmpty = false;	  
				}
				theGlobalParam.setLsPrinter(printerList);
			lsMenuTime = dbView.queryMenuTime(lang);
			if(lsMenuTime != null){
				Log.i("PHPDB", "更新分類數據。");
				lsCategories = dbView.queryCategory(lang);
                // oldmenutimestring is emptied after getMenuTimeByDay, so the call below always
                // rebuilds the timed categories.
                getMenuTimeByDay();
                oldmenutimestring="";
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                long nowTime = curDate.getTime()/1000;
                renvoatelsCategoryByTime(nowTime);
			}
			
			lsHappyHour = dbView.queryHappyHour(lang);
			if(lsHappyHour != null){
				getHappyHourByDay();  //檢查當前時間是否有快樂時光
				// Dish prices go back to normal and the happy-hour signature is cleared, so the
				// next timer tick applies the current happy hours again.
				dbManager.updateDishForReset(lang);
				oldhappyhourstring="";
			}
		}
		
		lsTableInfo=dbView.queryTable();
		theGlobalParam.setLsTableInfo(lsTableInfo);
		
		int curGroupId=1; //默認從1開始
		// Free tables (status 0) join the allowed list. The next group id is one above the highest
		// group among tables with status 2, e.g. groups 3 and 7 give 8, or 1 when there are none.
		for(int i = 0; i < lsTableInfo.size(); i++){
			if(lsTableInfo.get(i).getM_tablestatus()==0){
				theGlobalParam.appendAllowTable(lsTableInfo.get(i).getM_tableid());
			}
			if(lsTableInfo.get(i).getM_tablestatus()==2 && lsTableInfo.get(i).getM_tablegroup()>=curGroupId){
				curGroupId=lsTableInfo.get(i).getM_tablegroup()+1;
			}
		}
		theGlobalParam.setCurGroupId(curGroupId);
		//根据包厢名查询包厢下的桌子
		lsRoom=dbView.queryRoom();
		theGlobalParam.setLsRoom(lsRoom);
		// choosedRoom indexes the room list and starts at the first room.
		if (lsRoom.size() > 0 && lsTableInfo.size() > 0) {
			roomName = lsRoom.get(choosedRoom).getRoom_name();
			lsTableInfoByRoom = theGlobalParam.getTablesByRoom(roomName);
		}
	
		
		modelclock = uiSet.getModelclock(); 
		if (uiSet.getStaffon() == 1) {
			theGlobalParam.setStaffon(true);
		} else {
			theGlobalParam.setStaffon(false);
		}
		Log.i("==刷新数据==","theGlobalParam setStaffon:"+uiSet.getStaffon());
		// uiset_clock 0 sets the flag that makes saftytask skip the automatic lock.
		if (uiSet.getUiset_clock() == 0) {
			theGlobalParam.setBshowSafty(true);
		} else {
			theGlobalParam.setBshowSafty(false);
		}
		if(uiSet.getMainprintid()!=-1){
			theGlobalParam.setMainPrinter(uiSet.getMainprintid());
		}
		tableSizePercent=uiSet.getUiset_tablesizepercent();
		// Integer scaling of the base size, e.g. 50 percent gives 75 by 53.
		mTableWidth = this.tableWidth * tableSizePercent / 100;
		mTableHeight = this.tableHeight * tableSizePercent / 100;
		// setUiSet comes before the redraw, so the views and the timer read the new settings.
		theGlobalParam.setUiSet(uiSet);

		renovateAllView();
	}

	public void renovateInterfaceModel(List<Table> lstablebyroom, int w, int h) {
		Log.i("====刷新界面模型数据====", "刷新界面数据模型");
		// Rebuilds every table view. Each view's id is its index in the list, which
		// myOnTouchListener uses to find the table, so the list must keep its order until the next
		// rebuild.
		layout.removeAllViews();
		for (int i = 0; i < lstablebyroom.size(); i++) {
			new Table();
			Table table = lstablebyroom.get(i);
			MytableView tmpview = new MytableView(this, table.getM_tablestatus());
			Log.i("**load veiw  id**", "table.getM_tableid():" + table.getM_tableid() + ",," + table.getM_tablestatus());
			tmpview.setId(i);
			tmpview.SetTableName(table.getM_tablename(), "" + table.getM_tablegroup());
			tmpview.SetWH(w, h);
			int x = (int) table.getM_x();
			int y = (int) table.getM_y();
			// 座標為(0,0)時使用默認佈局位置
			if (x != 0 || y != 0) {
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
				tmpview.setLayoutParams(params);
			}
			layout.addView(tmpview);
			tmpview.setOnTouchListener(new myOnTouchListener());
			lsTableViews.add(tmpview);
		}
	}
	
	public void choosedTable(int tableid){
		// Marks the table 1 (selected) in both lists and republishes the full list in GlobalParam;
		// cancleTable does the reverse with 0.
		for(Table item:lsTableInfo){
			if(item.getM_tableid()==tableid){
				item.setM_tablestatus(1);
			}
		}
		for(Table item:lsTableInfoByRoom){
			if(item.getM_tableid()==tableid){
				item.setM_tablestatus(1);
			}
		}
		theGlobalParam.setLsTableInfo(lsTableInfo);
	}
	
	public void cancleTable(int tableid){
		for(Table item:lsTableInfo){
			if(item.getM_tableid()==tableid){
				item.setM_tablestatus(0);
			}
		}
		for(Table item:lsTableInfoByRoom){
			if(item.getM_tableid()==tableid){
				item.setM_tablestatus(0);
			}
		}
		theGlobalParam.setLsTableInfo(lsTableInfo);
	}
	private void takeWifiLock() {
		// The lock is not reference-counted, so one release in releaseWifiLock frees it no matter
		// how many times acquire ran.
		if (wifiLock == null) {
			WifiManager manager = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MenuWifi");
			wifiLock.setReferenceCounted(false);
		}

		wifiLock.acquire();
	}

	private void releaseWifiLock() {
		if (this.wifiLock != null) {
			wifiLock.release();
			wifiLock = null;
		}
	} 

	public boolean isHeld() {
		// Assumes the lock exists; after releaseWifiLock the field is null.
		return wifiLock.isHeld();
	}
	
	private void exitAll(){
		if(myBroadcastReceive != null){                                     //停止網絡檢測廣播
			myBroadcastReceive.stop(this);
		}
		// The receiver may already be unregistered; the IllegalArgumentException this then throws
		// is ignored.
		try{
			 unregisterReceiver(myBroadcastReceive); 
		} catch(IllegalArgumentException e) {
		 }
		if(manpassDialog != null && manpassDialog.isShowing()){  
			manpassDialog.dismiss();
		}
		if(manpass2Dialog != null && manpass2Dialog.isShowing()){
			manpass2Dialog.dismiss();
		}
		if(mopDialog != null && mopDialog.isShowing()){
			mopDialog.dismiss();
		}
		dbManager.closedb();
		dbView.closedb();
		releaseWifiLock();
		if (jhttp != null) {
			jhttp.stopHttp();
		}
		theGlobalParam.setActivityOpen(0);
		// The advanced takeaway table id is saved so that onCreate can restore it.
		DataUtil.setSettingIntValueByKey(MainActivity.this, "takeawaytableid", theGlobalParam.getM_takeawaytableid());
		// Each service is unbound only while its binding flag is set, and the flag is then
		// cleared, so a second call does nothing.
		if(isBinded && printserviceconn  != null){
			  Log.i("Pos MainActivity","unBind printserviceconn");
			  unbindService(printserviceconn);
			  isBinded = false; 
		} 
		if(isNanoBinded && nanoserviceserviceconn  != null){
			  Log.i("Pos MainActivity","unBind nanoserviceserviceconn");
			  unbindService(nanoserviceserviceconn);
			  isNanoBinded = false; 
		} 
		if(isDeviceOrderBinded && deviceorderserviceconn != null){
			  Log.i("Pos MainActivity","unBind deviceorderserviceconn");
			  unbindService(deviceorderserviceconn);
			  isDeviceOrderBinded = false;
		}
		Log.i("Pos MainActivity","destory");
	}
  
	public void showMemberDialog(int way){
		// way 0 opens the add dialog and way 1 the query dialog; any other value does nothing.
		if(way == 0){
			memaddDialog = new MemberAddDialog(MainActivity.this, R.style.MyDialog);
			memaddDialog.show();
		}
		if(way == 1){
			memberQueryDialog = new MemberQueryDialog(MainActivity.this, R.style.MyDialog,1);
			memberQueryDialog.show();
		}
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("PHPDB", "摧毀偵聽器：1");
		Log.i("Pos MainActivity","MqttServiceintent2Bind:"+MqttServiceintent2Bind);
		// The MQTT client binding is released only if binding succeeded. The mqttService unbind is
		// attempted anyway, and the IllegalArgumentException for a missing binding is ignored. The
		// timer is cancelled before exitAll closes the databases.
		if(MqttServiceintent2Bind){
			unbindService(mqttServiceintentConn2);
			MqttServiceintent2Bind = false;
		}
		try{
			unbindService(mqttServiceConn);
		} catch(IllegalArgumentException e) {
		}
		if(saftytimer != null){
			saftytimer.cancel();
		}
		exitAll();
	}

	/**
	 * 綁定打印、httpd及設備點單服務
	 * */
	private void runService() {

		// Runs on the thread started by reloadData. If PrintService already runs, nothing is
		// bound, including the httpd and device-order services.
		Log.v("Pos MainActivity", "runService");
		ActivityManager manager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo service : services) {
			if (PrintService.class.getName().equals(service.service.getClassName())) {

				Log.e("MainActivity-serviceRun", "该service已启动");
				return;
			}
		}

		serviceintent = new Intent(MainActivity.this, PrintService.class);
		bindService(serviceintent, printserviceconn, Context.BIND_AUTO_CREATE);
		Log.i("PHPDB", "start httpd service.");

		 httpdServiceintent = new Intent(MainActivity.this,httpdService.class);
		 // Only the httpd binding records bindService's return value, in isNanoBinded. The print
		 // and device-order flags are set in their connection callbacks.
		 isNanoBinded=bindService(httpdServiceintent, nanoserviceserviceconn, Context.BIND_AUTO_CREATE);
		 

		 Log.i("Pos MainActivity","Start DeviceOrderService");
		 DeviceOrderServiceintent = new Intent(MainActivity.this, DeviceOrderService.class);
		 bindService(DeviceOrderServiceintent, deviceorderserviceconn, Context.BIND_AUTO_CREATE);
	 }
	
	private void getPrinterIPList(){ 
		  Log.i("Pos MainActivity","getPrinterIPList");
		  // Rebuilds the printer key list from GlobalParam's printers, or from the database when
		  // none are cached. Null entries and Epson printers are skipped. A usb printer's key is
		  // usb plus its id, e.g. usb4. TCP: prefixes are stripped, and main and backup addresses
		  // are both added without duplicates.
		  lsPrinterIP = new ArrayList<String>();
		  printerList = theGlobalParam.getLsPrinter();
		  if(printerList == null){
			  printerList = dbView.queryPrinter();
		  }
		  if(printerList.size() > 0){
			   for(Printer printer:printerList){
				   if(printer == null){
			      	        continue;
				   }
				   if(printer.getPrinter_band().equalsIgnoreCase("epson")){
					 continue;
				   }
				   String ip = printer.getPrinter_ip();
				   if(printer.getConnector().equalsIgnoreCase("usb")){
					  ip = "usb"+printer.getPrinter_id();
					  Log.i("Pos MainActivity","usb printer:"+ip);
				   }
				if(ip != null){
					ip = ip.replace("TCP:", "");
					if(!ip.isEmpty()){
						  if(!checkPrinterIP(ip)){
							lsPrinterIP.add(ip);// 主打印机的ip
						  }
					}
					
				}
				ip = printer.getBackup_ip();
				if(ip != null){
					
					ip = ip.replace("TCP:", "");
					if(!ip.isEmpty()){
						  if(!checkPrinterIP(ip)){
							lsPrinterIP.add(ip);// 备用打印机的ip
						  }
					}
				}
			        }		  
		  } 
		  theGlobalParam.setLsPrinterIP(lsPrinterIP);
	  }
	
	private boolean checkPrinterIP(String printerIp){
		  // Linear search by exact string in lsPrinterIP; true means the key is already listed.
		  Log.i("Pos MainActivity","checkPrinterIP:"+printerIp);
		  boolean isIP = false;// 不存在
		  if(lsPrinterIP != null && lsPrinterIP.size()>0){
			  for(String printer_ip:lsPrinterIP){	  
				  if(printer_ip.equals(printerIp)){					
					  isIP = true;
					  break;
				  }
			  }
		  }
		  Log.i("Pos MainActivity","isIP:"+isIP);
		  return isIP;
	 }
	  
	private void getLsPrinterHandler(){
		 // Starts a fresh map, so handlers from an earlier call are dropped. It then makes one
		 // handler for every printer key and publishes the map.
		 printerHandlerList = new HashMap<String, Handler>();
		 getPrinterIPList();
		 if(lsPrinterIP != null && lsPrinterIP.size() > 0){
			 for(String printer_ip:lsPrinterIP){			    
			     getPrinterHandlerByIP(printer_ip);	
			 }
		 }
		 theGlobalParam.setPrinterHandlerList(printerHandlerList);
	}
	
	  
    @Override
	protected void onStop() {
		super.onStop();		
	}
    
    public  boolean onKeyDown(int keyCode, KeyEvent event) {  
        // A first back press opens a two-second window. A second press inside that window clears
        // the saved re-login password, finishes all activities, and kills the process two seconds
        // later.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	theGlobalParam.setLazycount(0);

			if(!isExit){
				isExit = true;
				Toast.makeText(MainActivity.this, getString(R.string.toast_doubleback_close), Toast.LENGTH_SHORT).show();
				// A TimerTask can be scheduled only once, so each first press arms a new one.
				tExit.schedule(new TimerTask(){  
				    public void run() {  
				    	isExit = false;
				    }  
				}, 2000);
			}else{
				DataUtil.setSettingStringValueByKey(MainActivity.this, "reloginpwd", "");
				theGlobalParam.finishActivity();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.i("Pos MainActivity","run exit");
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				}, 2000);
			}
        }  
		// false is returned for every key, back included.
		return false;  
    } 
    
    
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
    	InputMethodManager manager = ((InputMethodManager) MainActivity.this  
				.getSystemService(Activity.INPUT_METHOD_SERVICE));  
		// A touch that reaches the activity itself hides the soft keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null  
					&& getCurrentFocus().getWindowToken() != null) {  
				manager.hideSoftInputFromWindow(MainActivity.this  
						.getCurrentFocus().getWindowToken(),  
						InputMethodManager.HIDE_NOT_ALWAYS);  
			}  
		}  
		return super.onTouchEvent(event);  
    }  
    public void palySound(final int playtime,final int duration) {  
        // Plays the notification ringtone playtime times, sleeping duration ms after each, e.g. 3
        // and 2000 give three chimes over about six seconds. stopPlay clears play, which ends the
        // loop at its next check.
        play = true;
        // While isPlaying is true, a call only sets play again and starts no new thread.
        if (!isPlaying) {  
            new Thread(new Runnable() {  
                @Override  
                public void run() {  
                    if (!play) {
                        return;  
                    }  
                    try {  
                        for (int i = 0; i < playtime; i++) {
                            if (!play) {
                                return;  
                            }  
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
                            Ringtone r = RingtoneManager.getRingtone(  
                            		MainActivity.this, notification);
                            r.play();
                            isPlaying = true;  
                            Thread.sleep(duration);
                        }  
                        isPlaying = false;  
                    } catch (InterruptedException e) {  
                        e.printStackTrace();  
                    }  
                }  
                  
            }).start();  
        }  
    }  
    /** 
     * 停止音频 
     */  
    public void stopPlay() {  
        play = false;
        isPlaying = false;  
    }  

    float x1,y1;
    private View curView;
    
    public void getPrinterHandlerByIP(String printer_ip){
	    Log.i("Pos MainActivity", "getPrinterHandlerByIP:"+printer_ip);
	    // A handler is made only when the key has none, so existing handlers are kept.
	    Handler reth=null;
	    if(printerHandlerList != null){
	    	if(printerHandlerList.size()>0){
	    		for (Map.Entry<String, Handler> entry : printerHandlerList.entrySet()) {  
	    			Handler h = entry.getValue();
	    			String ip = entry.getKey();
	    			if(ip.equals(printer_ip)){
	    				reth = h;
	    				break;
	    			}
	    		}
	    	}
	    }   
	    Log.i("Pos MainActivity", "handler is null:"+ (reth==null?"null":"not null"));
	    if(reth==null){
	    	makePrinterHandlerList(printer_ip);
	    }
    }
    public void makePrinterHandlerList(String printer_ip){
    	Log.i("Pos MainActivity", "makePrinterHandlerList:"+printer_ip);
		// Each handler belongs to one printer key. Message 103 clears that printer's isPrinting
		// flag; other messages are only logged.
		Handler printerHandler = new Handler(){
			@Override
			public void handleMessage(Message paramMessage) {
				Log.i("Pos MainActivity", printer_ip+"==>printer report:"+paramMessage.what);
				if(paramMessage.what==103){
					PrintObject po = theGlobalParam.getPrintObjectByIP(printer_ip);
					if(po!=null){
						Log.i("Pos MainActivity", "setIsPrinting");
						po.setIsPrinting(false);
					}
				}
			}};
	    // The map is created on demand, so this also works before getLsPrinterHandler has run.
	    if(printerHandlerList==null){
	    	printerHandlerList= new HashMap<String, Handler>();
	    }
		printerHandlerList.put(printer_ip, printerHandler);
    }

    @Override
    public void bddnetchang(boolean wifionline,boolean ethernetonline,boolean gsmonline,String wifiip,String earip){
    	Log.d("bddnetchang", "bddnetchang::"+wifiip);
    	// Wi-Fi takes priority over Ethernet for the local IP. With neither, the app goes offline
    	// with the IP NAN and shows a toast.
    	String lastIP = theGlobalParam.getLocalIP();
    	if(wifionline){
    		theGlobalParam.setOnline(true);
    		theGlobalParam.setLocalIP(wifiip);
    	}else	if(ethernetonline){
    		theGlobalParam.setOnline(true);
    		theGlobalParam.setLocalIP(earip);
    	}else{
    		theGlobalParam.setOnline(false);
    		theGlobalParam.setLocalIP("NAN");
    		Toast.makeText(getApplicationContext(), "Wifi closed", Toast.LENGTH_SHORT).show();
    	}
    	String newIP = theGlobalParam.getLocalIP();
    	Log.i("Pos MainActivity", "Old IP:"+lastIP+";newIP:"+newIP);
    	// The MQTT server service is started again only when the IP has changed to a real address,
    	// e.g. from one Wi-Fi address to another, and not when going offline.
    	if(lastIP!=null && newIP!=null && !newIP.isEmpty() && !newIP.equals("NAN") && !lastIP.equals(newIP)){
    		startMqttServerService("netchange");
    	}

		if(theGlobalParam.isOnline()){
			ivWebView.setBackgroundResource(R.drawable.online);
		}else{
			ivWebView.setBackgroundResource(R.drawable.offline);
		}
    }
    
    private class myOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
				// The press position is stored in x1 and y1, and later events of the same touch
				// are compared with it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = event.getRawX();
					y1 = event.getRawY();
				}


				Log.i("============", "OnTouch"+v.getId()+";;;"+Math.abs(v.getLeft()-x1)+";;;"+Math.abs(v.getTop()-y1));
				Log.i("Pos MainActivity", ""+(Math.abs(v.getLeft()-x1)<(tableSizePercent-30)*110/70+370));
				Log.i("Pos MainActivity", ""+(Math.abs(v.getTop()-y1)<(tableSizePercent-30)*50/70+200));
				// Only handle the touch when it is close enough to the table view, scaled by the table size
				if(Math.abs(v.getLeft()-x1)<(tableSizePercent-30)*110/70+370 && Math.abs(v.getTop()-y1)<(tableSizePercent-30)*50/70+200){
					curView = v;
					Table table = lsTableInfoByRoom.get(curView.getId());
					if(table.getM_tablestatus()==0){//空闲状态
						table.setM_tablestatus(1);//设置为等待点菜
						choosedTable(table.getM_tableid());
					}else if(table.getM_tablestatus()==1){//等待等菜状态,可以取消
						table.setM_tablestatus(0);
						cancleTable(table.getM_tableid());
					}else{
						// A table in any other status opens the menu for its group.
						StartToSetMenu(table.getM_tablegroup());
					}
					((MytableView)curView).SetStatus(table.getM_tablestatus());
				}
			// Returning false lets the layout still receive the touch.
			return false;
		}
    }
    public class myTakeawayOnClickListener implements  AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i("Pos MainActivity", "onClick:onItemClick,myTakeawayOnClickListener");
			if(UtilHelper.isFastDoubleClick()){
				Log.i("Pos MainActivity", "isFastDoubleClick");
				Toast.makeText(mContext, R.string.fast_double_click, Toast.LENGTH_SHORT).show();
				return;
			}
    		// The position indexes listTakeaway. The table id keeps its minus in TABLEID but loses
    		// it in the TA name, e.g. -10003 gives TA10003.
    		HashMap<String, Object> takeaway = listTakeaway.get(position);
    		String taketid = (String) takeaway.get("tableid").toString();
    		String orderid = (String) takeaway.get("orderid").toString();
    		String takeorder = (String) takeaway.get("takeorder").toString();
            Intent intent = new Intent(MainActivity.this, OrderFragmentActivity.class);
            intent.putExtra("TABLEID", Integer.parseInt(taketid));
            intent.putExtra("ORDERID", orderid);
            intent.putExtra("COSTTYPE", "takeaway");
            taketid = taketid.replace("-", "");
            Log.i("PHPDB", "table name2:"+"TA"+taketid);
            intent.putExtra("NAME", "TA"+taketid);
            intent.putExtra("TAKEORDER", takeorder);
            startActivity(intent);
		}
    }
}
