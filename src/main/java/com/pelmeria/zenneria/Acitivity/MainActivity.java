package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.nano.httpdService;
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

public class MainActivity  extends  Activity implements View.OnClickListener, MyBroadcastRecive.OnBDDNetChangeListener {
    private static final String TAG = "Pos MainActivity";
    private GlobalParam theGlobalParam;
    private DataUtil mDataUtil;
    private Company mCompany;
    private TextView top_now_time;
    private DBManager dbManager;
    private Map<String, Handler> printerHandlerList;
    PrintService ServiceBinder = null;
    httpdService httpdServiceBinder = null;
    DeviceOrderService DeviceOrderServiceBinder = null;
    boolean isBinded=false;
    boolean isDeviceOrderBinded;
    private boolean isHttpdBinded;
    ZenneRiaServer _soServer=null;
    String takeawaykey="";
    EditText order_searchinput;
    EditText order_searchinput_takeaway;
    private int takeawayEnterTime=0;
    boolean play=true;
    boolean isPlaying=false;

    //訂單搜索框按回車時跳到對應訂單
    View.OnKeyListener OnAutoKeyEnter2 = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning true consumes Enter so the field does not also handle it.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (order_searchinput.getText().toString().isEmpty())
                    return false;
                // No jump is made while another activity is stacked above this one.
                if (ActivityStackControlUtil.getActivitySize() > 1)
                    return false;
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
                // Always returns false, so Enter still reaches the field after the search starts.
                return false;
            }
            return false;
        }
    };

    private ServiceConnection nanoserviceserviceconn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is handed to GlobalParam and given a back-reference to this activity so
            // that it can reach the UI.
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

    private ServiceConnection printserviceconn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder = ((PrintService.MyBinder) service).getMyService();
            // The handler map must be filled before the service receives it and builds its printer
            // list.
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
        // Null and empty names return false before the system service is queried.
        if (("").equals(ServiceName) || ServiceName == null)
            return false;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services are checked, matched by full class name.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            Log.i(TAG,"service name:"+runningService.get(i).service.getClassName().toString());
            if (runningService.get(i).service.getClassName().toString().equals(ServiceName)) {
                return true;
            }
        }
        return false;
    }

    public void displayCurTime(){
        // The clock uses 24-hour time, e.g. 14:05.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");

        String date=sDateFormat.format(new Date());

        top_now_time.setText(""+date);
    }

    /**
     * Orders are fetched off the UI thread, while database writes and printing run in
     * onPostExecute on the UI thread.
     */
    public void syncWebTakeaway() {
        new AsyncTask<Void, Void, ArrayList<TakeawayOrder>>() {
            @Override
            protected ArrayList<TakeawayOrder> doInBackground(Void... params) {

                int tableid =theGlobalParam.getM_takeawaytableid();

                return mDataUtil.getTakeawayOrders(takeawaykey,theGlobalParam.getUiSet().getServicecharge(),tableid);
            }

            @Override
            protected void onPostExecute(ArrayList<TakeawayOrder> result) {
                if (result != null && !result.isEmpty()) {
                    String ecryorderids="";

                    for (TakeawayOrder todr : result) {
                        Takeaway ta = todr.getM_ta();

                        dbManager.addTakeaway(ta);

                        OrderPay op = todr.getM_op();
                        String orderid= op.getOrder_id();
                        String ecryorderid=null;
                        try {
                            MCrypt crypt = new MCrypt();
                            ecryorderid = MCrypt.bytesToHex(crypt.encrypt(orderid));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If encryption throws, the order is still stored but its id is left out
                        // of the read-mark list.
                        if (ecryorderid!=null)
                            ecryorderids+=",%22"+ecryorderid +"%22";

                        // Details are stored and sent to the kitchen only when addOrderPay returns
                        // 1; any other result skips them, though the takeaway row and the
                        // read-mark id are still recorded.
                        if (dbManager.addOrderPay(op)==1) {
                            ArrayList<OrderDetail> lsod = todr.getM_lsOrderdetail();
                            dbManager.addMutilOrderDetail(lsod);

                            int delivery=ta.getDelivery_type();
                            // delivery_type packs two values: the tens digit is the money status
                            // and the units digit is the delivery kind, so 21 gives moneystatus 2
                            // and delivery 1.
                            int moneystatus= delivery/10;
                            delivery=delivery-(moneystatus*10);
                            // The address argument joins address, name and phone with "+".
                            odGroupByPrintid(lsod, "",""+ta.getM_tableid(), delivery, moneystatus,ta.getAddress() + "+" + ta.getName()+"+"+ta.getPhone());
                        }
                    }
                    // The list is longer than 2 only when at least one id was encrypted;
                    // substring(1) drops the leading comma to form a JSON array.
                    if (ecryorderids.length() > 2) {

                        // The takeaway table id advances once per synced batch, not once per
                        // order.
                        theGlobalParam.setM_takeawaytableid(theGlobalParam.getM_takeawaytableid()+1);

                        mDataUtil.UpdateWebTakeawayStatusRead("["+ecryorderids.substring(1)+"]");

                        renovateTakeawayGridView();
                    }
                }
            }
        }.execute();

    };

    /**
     * Builds one kitchen ticket per printer id. When delivery is 1, dishes go to their own printer
     * and dishes with printid -1 are skipped. Otherwise every dish goes to the main printer with
     * its stored addition text.
     */
    public void odGroupByPrintid(ArrayList<OrderDetail> ls,String odstaffid,String tableName,int delivery,int moneystatus,String address) {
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
                String dishtitle= theGlobalParam.GetDishPrintNameByDishid(od.getDish_id());
                if(dishtitle.isEmpty())
                    dishtitle=od.getDish_name();

                cd.setTitle(dishtitle);
                cd.setMemo("");
                cd.setStatus(od.getStatus());
                cd.setPrice(od.getPrice() + "");

                //Add Subdish 添加子菜
                String strsubdishid = od.getDish_addtionids();
                if (null != strsubdishid && "" != strsubdishid) {
                    if (strsubdishid.length() > 0) {
                        String[] subidarr = strsubdishid.split(",");
                        for (String tmp : subidarr) {
                            Log.i(TAG, "odGroupByPrintid-subdish::" + tmp);

                            // Every comma-separated sub-dish token must parse as an integer, or
                            // NumberFormatException ends the whole call.
                            int sid = Integer.parseInt(tmp.trim());
                            SubDish subdish = theGlobalParam.getSubDishBySubId(sid);

                            if (subdish != null) {
                                if (subdish.getPrintid() != -1) {
                                    //如若有款物跟主菜不一樣時
                                    if (subdish.getPrintid() != npid) {

                                        List<CookDish> lssubcd = hmCookList.get(subdish.getPrintid());
                                        if (lssubcd == null)
                                            lssubcd = new ArrayList<CookDish>();
                                        boolean isappend = false;

                                        if (lssubcd.size() > 0) {
                                            for (CookDish _cd : lssubcd) {
                                                // Matching is by num only, so a later sub-dish for
                                                // the same num on that printer is appended to the
                                                // entry found first.
                                                if (_cd.getNum() == cd.getNum()) {
                                                    _cd.appendAddition(subdish.getPrint_name());
                                                    isappend = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!isappend) {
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
                                            hmCookList.put(subdish.getPrintid(), lssubcd);
                                        }

                                    } else {
                                        // A sub-dish on the main dish's printer, or one with no
                                        // printer, is printed as an addition under the main dish.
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


                // The main dish is added after its sub-dishes, so same-printer additions are
                // already appended to cd.
                List<CookDish> lsCD = hmCookList.get(npid);
                if (lsCD == null)
                    lsCD = new ArrayList<CookDish>();
                lsCD.add(cd);
                hmCookList.put(npid, lsCD);

            }
        } else {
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
        // Number-to-title padding shrinks from 5 to 2 spaces when the print font is larger than
        // 18.
        if(theGlobalParam.getUiSet().getPrintfontsize()>18)
            spansize=2;


        Iterator iter = hmCookList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();

            String prnmsgstr = "";

            List<CookDish> mlsorderdetail = (List<CookDish>) entry.getValue();
            // Printers with no dishes, no printer record or an empty IP get no ticket.
            if (mlsorderdetail.size() == 0)
                continue;

            List<String> ls2 = new ArrayList<String>();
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
                    // Raster titles pad the staff label to a fixed width: 24 characters for
                    // language 0 and 22 for other languages.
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

            String moneystatusword;
            // Only moneystatus 0 maps to moneystatus1; every other value, including 2 or more,
            // prints moneystatus2.
            if(moneystatus==0)
                moneystatusword=getResources().getString(R.string.moneystatus1);
            else
                moneystatusword=getResources().getString(R.string.moneystatus2);

            // Dine-in (delivery 1) tickets show the delivery type, and other tickets show the
            // customer address line and money status.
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

            // Each dish becomes a JSON object with chase, addtions, memo, number, title and price.
            // This array is what is sent to the printer.
            JsonArray jarr=new JsonArray();
            for (CookDish orderdetail : mlsorderdetail) {
                JsonObject tmpobj=new JsonObject();

                String mtextToDetail = "",chasetip="";
                // Any non-zero status marks the dish as a chase order on the ticket.
                if (orderdetail.getStatus()!=0) {
                    chasetip = "\n(" + getString(R.string.chase_order) + ")\n";
                }

                // Concatenating with "" turns a null addition into the text "null", which the next
                // check treats as empty.
                String addtions=orderdetail.getAddition()+"";
                String memo="";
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

                int trytime=0;
                // At most three lookups are made, and the loop stops as soon as _soServer is set.
                // The kitchen message below is sent either way.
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

                theGlobalParam.sendPrintKitchenMessage("",mPrinter.getPrinter_id(),ptytpe,mCompany.getName(),false,moneystatusword,address,-1,jarr,0, "");
        }
    }

    /**
     * Joins menu-time ids, each followed by "-", so ids 3 and 5 give "3-5-", and an empty list
     * gives "".
     */
    private String GetCurMenuTimeString(List<MenuTime> lsMenuTimeByTime) {
        String tmpstr="";

        for(MenuTime mt : lsMenuTimeByTime){
            tmpstr+=mt.getId()+"-";
        }

        return tmpstr;
    }
}
