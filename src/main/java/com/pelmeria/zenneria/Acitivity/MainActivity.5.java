package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.ActivityStackControlUtil;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MyBroadcastRecive;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Category;
import com.zenneria.model.Company;
import com.zenneria.model.HappyHour;
import com.zenneria.model.MenuTime;
import com.zenneria.model.Staff;
import com.zenneria.model.Table;
import com.zenneria.model.Uiset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import net.branedor.ZenneRiaServer;

/**
 * Main screen listing rooms, tables, takeaway and self-orders. It also applies the day and time
 * rules that pick active happy hours and menu categories, and broadcasts changes to them.
 */
public class MainActivity extends Activity implements View.OnClickListener,
        MyBroadcastRecive.OnBDDNetChangeListener {
    private static MainActivity mainactivity;
    private MainActivity myActivity;

    private GlobalParam theGlobalParam;
    private ImageView ivWebView;
    private TextView top_now_time;
    private GridView roomGridview;
    private GridView tableGridview;
    private GridView takeawayGridview;
    private GridView selforderGridview;
    private ListView choosedTabelListView;
    private AbsoluteLayout layout;
    private LinearLayout roomRelativeLayout;
    private RelativeLayout roomBottomRelativeLayout;
    private RelativeLayout takeawayRelativeLayout;
    private RelativeLayout takeawayBottomRelativeLayout;
    private RelativeLayout selforderLayout;
    private RelativeLayout selforderBottonOpLayout;
    private int mTableWidth;
    private int mTableHeight;
    private ImageButton roomBtn;
    private ImageButton setBtn;
    private ImageButton makesureTableBtn;
    private ImageButton cancleBtn;
    private ImageButton takeOutBtn;
    private ImageButton quickBtn;
    private ImageButton ordbtn;
    private ImageButton memberbtn;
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
    private long zeroTime;
    EditText etSearcher;
    EditText order_searchinput;
    EditText order_searchinput_takeaway;

    ZenneRiaServer _soServer = null;

    private List<Category> lsCategories;
    private List<Category> lsCategoriesByTime;
    private List<HappyHour> lsHappyHour;
    private List<MenuTime> lsMenuTime;
    private List<Table> lsTableInfoByRoom;
    private Company mCompany;
    private Uiset uiSet;
    private DBManager dbManager;
    private DBView dbView;
    private List<MenuTime> mlsMenuTime;
    private List<HappyHour> mlsHappyHour;

    /**
     * 0 selects the grid view of tables, as read by renovateAllView.
     */
    private int modelclock = 0;
    /**
     * Null until the first active happy-hour set is recorded. resetDishPriceByTime compares
     * against it to skip an unchanged set.
     */
    private String oldhappyhourstring;
    private String oldmenutimestring;


    /**
     * Opens the self-order at the tapped grid position. The row map must hold an "orderid" entry.
     */
    public class mySelfOrderOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (UtilHelper.isFastDoubleClick()) {
                return;
            }
            HashMap<String, Object> op=(HashMap<String, Object>) listSelforder.get(arg2);
            // Ignored while another activity is on the stack, so a second tap cannot open a second
            // order screen over the first.
            if (ActivityStackControlUtil.getActivitySize()>1)
                return;
            gotoAutoOrder(op.get("orderid").toString());
        }

    }
    /**
     * Must run after the content view is set and theGlobalParam is assigned, since it reads
     * order-code mode and expiry from it. is_expire is unboxed, so a null value throws.
     */
    private void innit() {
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
        // The open-order button is shown only in order-code mode.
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
        if(is_expire==1){
            ExpirationNotice ExpirationNotice1 = new ExpirationNotice(this,R.style.MyDialog);
            ExpirationNotice1.show();
            Log.i("PHPDB", "顯示過期提示！");
        }


    }

    private void renovateAllView() {
        Log.i("Pos MainActivity", "=====renovateAllView=====");
        //refresh choosed table listivew
        renovateChoosedTableListview();


        //refresh rooms of table view
        loadRoom();

        // modelclock 0 shows tables in the grid. Any other value places them in the absolute
        // layout, sized by mTableWidth and mTableHeight.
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

    /**
     * Fills mlsHappyHour with today's happy hours. resetDishPriceByTime then narrows these by time
     * of day.
     */
    public void getHappyHourByDay() {
        Log.i("Pos MainActivity","getHappyHourByDay");
        zeroTime = getZeroTime();
        mlsHappyHour = new ArrayList<HappyHour>();
        // get current date

        Calendar c = Calendar.getInstance();
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        int week = 0;
        // Calendar counts Sunday as 1 through Saturday as 7. This maps it to Monday = 1 through
        // Sunday = 7 so it lines up with weekDayStrToInt.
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
            // A rule whose both ends are "everyday" (0) matches every day. Otherwise the day range
            // is inclusive, so Monday to Friday (1..5) matches Wednesday (3). A null or unknown
            // day name gives -1.
            if ((fromDayInt == 0 && toDayInt == 0)
                    || (week >= fromDayInt && week <= toDayInt)) {
                mlsHappyHour.add(hh);
                Log.i("Pos MainActivity","Happy hour::" + hh.getFromDay() + ","
                        + hh.getFromTime());
            }
        }

    }



    /**
     * Same day filter as getHappyHourByDay, applied to menu times. This must run before
     * renvoatelsCategoryByTime, which iterates mlsMenuTime.
     */
    public void getMenuTimeByDay() {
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

    /**
     * Maps a day name, ignoring case, to Monday = 1 through Sunday = 7, and "everyday" to 0. Null
     * or any other string gives -1.
     */
    public int weekDayStrToInt(String weekstr) {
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


    /**
     * Returns today's date at hhmm:ss as epoch seconds. It returns 0 when hhmm is null or parsing
     * fails. Example: "09:30", "00" gives today at 09:30:00 local time, in seconds.
     */
    public Long timeStrToDate(String hhmm, String ss) {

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
            // The format is lenient by default, so "24:00" rolls over to midnight at the start of
            // tomorrow. renvoatelsCategoryByTime relies on that to get a window covering the whole
            // day.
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


    /**
     * time is in epoch seconds, the same unit timeStrToDate returns.
     */
    public void resetDishPriceByTime(long time) {
        Log.i("Pos MainActivity", "resetDishPriceByTime,mlsHappyHour size:"
                + (mlsHappyHour == null ? 0 : mlsHappyHour.size()));
        // Cleared first so that when mlsHappyHour is null the global list is left empty rather
        // than holding a stale set.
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
            // Times are epoch seconds for today. When from <= to the window is half-open, [from,
            // to), and from == to means the happy hour runs all day. Example: 14:00 to 17:00
            // matches at 16:59 but not at 17:00.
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

        // Dish prices are rewritten only when the active set, turned into a string, differs from
        // the last one seen.
        String tmpdishstring=this.GetCurHappyHourString(lsHappyHourByTime);
        if(tmpdishstring!=""){
            if(oldhappyhourstring==null||!oldhappyhourstring.equalsIgnoreCase(tmpdishstring)){
                oldhappyhourstring=tmpdishstring;
            }else{
                return;
            }
        }else{
            return;
        }

        int lang=theGlobalParam.getCurlanguage();
        // All prices are reset before the per-dish overrides, so dishes whose happy hour has ended
        // go back to their normal price. The cached dish list is reloaded only after the database
        // writes.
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
        sendBroadcast(myIntent);

        // Up to three tries. A null server is fetched from GlobalParam and the next pass
        // broadcasts. If GlobalParam keeps returning null, nothing is sent and no error is raised.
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
        int uiset_menutime=uiSet.getMenutime();
        Log.i("Pos MainActivity","uiset_menutime:"+uiset_menutime);
        for (MenuTime menuTime : mlsMenuTime) {
            fromTime = timeStrToDate("00:00", "00");
            toTime = timeStrToDate("24:00", "00");
            // Unless menu times are switched on (menutime == 1), every menu time spans 00:00 to
            // 24:00 and so is active all day.
            if(uiset_menutime==1){
                Log.i("Pos MainActivity","如果開啟了菜單時段，則根據設定讀取菜單時段");
                fromTime=timeStrToDate(menuTime.getFromTime(), "00");
                toTime=timeStrToDate(menuTime.getToTime(), "00");
            }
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
        // oldmenutimestring must be non-null by the first call, since equalsIgnoreCase is called
        // on it. An unchanged set of active menu times returns without rebuilding categories or
        // broadcasting.
        if(oldmenutimestring.equalsIgnoreCase(tmpmenustring))return;
        oldmenutimestring=tmpmenustring;

        lsCategoriesByTime = new ArrayList<Category>();
        // Categories keep their lsCategories order. A category is added once per active menu time
        // whose id equals its linked_menu_time.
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

        // Same three-try server lookup as in resetDishPriceByTime.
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

    /**
     * End-of-day marker: today at 23:59:59 in epoch seconds. It is the exclusive upper bound for
     * windows that wrap past midnight.
     */
    public long getZeroTime() {
        return timeStrToDate("23:59", "59");
    }


    /**
     * Loads the company for the current language and caches its currency sign and manager password
     * in GlobalParam. The getters assume queryCompany found a row.
     */
    public void getDollarSign() {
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
        // The grid is refreshed after the delete so it no longer lists the removed self-orders.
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
        // An order id with no stored order shows a toast and clears the search box instead of
        // opening the order screen.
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

}
