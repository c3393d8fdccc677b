/*
 * onCreate reads the extras plus the stored encrypted user and hashed password. A worker thread
 * then checks the server, runs download, fetches the recovery list and posts one of three
 * messages. The handler acts on the UI thread: the failure messages only toast and finish, so the
 * caller gets RESULT_CANCELED. MSG_DONE either shows RecoveryDialog, which is left to end the
 * screen through closeWindows, or closes at once and, for a first init, opens MainActivity.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.zenneria.model.Admin;
import com.zenneria.model.Category;
import com.zenneria.model.Company;
import com.zenneria.model.Dish;
import com.zenneria.model.DishCombo;
import com.zenneria.model.FixCost;
import com.zenneria.model.HappyHour;
import com.zenneria.model.MenuTime;
import com.zenneria.model.Menuversion;
import com.zenneria.model.Payment;
import com.zenneria.model.Printer;
import com.zenneria.model.Room;
import com.zenneria.model.ServiceSetting;
import com.zenneria.model.Staff;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Table;
import com.zenneria.model.Takeaway;
import com.zenneria.model.Uiset;
import com.zenneria.model.displayDevice;
import com.zenneria.model.serviceChargeTime;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Downloads the restaurant's master data from the backend into the local database. Everything is
 * fetched first and the local tables are replaced only when the main parts arrived. Then the open
 * orders kept on the backend are offered through RecoveryDialog. Extras: renovateType (passed to
 * DataUtil) and firstInit (1 = go on to MainActivity, 0 = return to the caller).
 */
public class Synclocaldata extends Activity {
    private static final String TAG = "Synclocaldata";
    /**
     * The worker thread's outcomes, sent as msg.what to the handler below.
     */
    private static final int MSG_NONETWORK = 0, MSG_DATAISNULL = 1, MSG_DONE = 2;
    private TextView loading_text;
    private GlobalParam theGlobalParam;
    private DataUtil mDataUtil;
    private DBManager dbManager;
    private DBView dbView;
    private int firstInit;
    private String user, pwd, recoveryStr;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views and start dialogs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NONETWORK:
                    ShowToast(R.string.isNoNetworkMsg);
                    finish();
                    break;
                case MSG_DATAISNULL:
                    ShowToast(R.string.toast_synclocaldata_dataisnull);
                    finish();
                    break;
                case MSG_DONE:
                    // recoveryStr is written on the worker before MSG_DONE is sent, so it is in
                    // place when it is read here.
                    if (hasRecovery()) {
                        RecoveryDialog recoveryDialog = new RecoveryDialog(Synclocaldata.this, R.style.MyDialog, recoveryStr, firstInit);
                        // Not cancelable, so the recovery choice must be answered through the
                        // dialog.
                        recoveryDialog.setCancelable(false);
                        recoveryDialog.show();
                    } else {
                        // Finishes with RESULT_OK first; with firstInit 0 the caller is simply
                        // returned to.
                        closeWindows();
                        if (firstInit == 1) {
                            startActivity(new Intent(Synclocaldata.this, MainActivity.class));
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synclocaldata);
        theGlobalParam = (GlobalParam) getApplicationContext();
        theGlobalParam.addActivity(this);
        dbManager = DBManager.getInstance(this);
        dbView = DBView.getInstance(this);
        mDataUtil = DataUtil.getInstance(this);
        // Missing extras read as 0, and a firstInit of 0 returns to the caller when the sync is
        // done.
        mDataUtil.SetRenovateType(getIntent().getIntExtra("renovateType", 0));
        firstInit = getIntent().getIntExtra("firstInit", 0);
        Log.i(TAG, "firstInit:" + firstInit);
        // The encrypted user and MD5 password that LoginActivity saved, used for the calls that
        // need credentials.
        user = DataUtil.getSettingStringValueByKey(this, "mcryptuname");
        pwd = DataUtil.getSettingStringValueByKey(this, "md5pwd");

        loading_text = (TextView) findViewById(R.id.loading_text);
        loading_text.setText(getString(R.string.synclocaldata_downloading));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks that the server url held in GlobalParam is reachable; LoginActivity sets
                // this url before the sync.
                if (!UtilHelper.isOpenNetwork(theGlobalParam.getServerUrl())) {
                    handler.sendEmptyMessage(MSG_NONETWORK);
                } else if (download()) {
                    // Fetched only after a successful download, so the recovery offer never comes
                    // before the new data.
                    recoveryStr = mDataUtil.getRecoveryDetail(user, pwd);
                    handler.sendEmptyMessage(MSG_DONE);
                } else {
                    handler.sendEmptyMessage(MSG_DATAISNULL);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        theGlobalParam.removeActivity(this);
    }

    /** Called by RecoveryDialog too; RESULT_OK tells LoginActivity the sync went through. */
    public void closeWindows() {
        setResult(RESULT_OK);
        finish();
    }

    private void ShowToast(int id) {
        Toast myToast = Toast.makeText(this, getString(id), Toast.LENGTH_SHORT);
        myToast.setGravity(Gravity.CENTER, myToast.getXOffset() / 2, myToast.getYOffset() / 2);
        myToast.show();
    }

    private boolean hasRecovery() {
        try {
            // An empty array, null, or text that is not a JSON array all count as nothing to
            // recover; for example, [] gives false.
            return new JSONArray(recoveryStr).length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true as soon as one argument is null; an empty list is not null and passes.
     */
    private static boolean hasNull(Object... objs) {
        for (Object o : objs) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }

    /** Runs on a worker thread. Returns false, leaving the database as it was, when a main part is missing. */
    private boolean download() {
        // Main parts come first. Most are fetched twice, as variants 0 and 1, and are stored under
        // the same numbers below.
        Uiset uiset = mDataUtil.getUiset();
        Company company = mDataUtil.getCompany(0);
        Company companyCn = mDataUtil.getCompany(1);
        ArrayList<Table> tables = mDataUtil.getTables();
        ArrayList<Room> rooms = mDataUtil.getRoom();
        ArrayList<Category> categorys = mDataUtil.getCategorys(0);
        ArrayList<Category> categorysCn = mDataUtil.getCategorys(1);
        ArrayList<Dish> dishs = mDataUtil.getDishs(0);
        ArrayList<Dish> dishsCn = mDataUtil.getDishs(1);
        ArrayList<SubDish> subDishs = mDataUtil.getSubDishs(0);
        ArrayList<SubDish> subDishsCn = mDataUtil.getSubDishs(1);
        ArrayList<SubDishGroup> groups = mDataUtil.getSubDishGroup(0);
        ArrayList<SubDishGroup> groupsCn = mDataUtil.getSubDishGroup(1);
        ArrayList<Printer> printers = mDataUtil.getPrinter();
        ArrayList<Payment> payments = mDataUtil.getPayment();
        ArrayList<Staff> staffs = mDataUtil.getStaff();
        // If any of these 16 results is null, the sync ends before anything local is cleared.
        if (hasNull(uiset, company, companyCn, tables, rooms, categorys, categorysCn, dishs, dishsCn,
                subDishs, subDishsCn, groups, groupsCn, printers, payments, staffs)) {
            Log.i(TAG, "download: main data is missing");
            return false;
        }
        // These parts are optional: a null result below only skips its insert and does not fail
        // the sync.
        ArrayList<DishCombo> combos = mDataUtil.getDishCombo();
        ArrayList<MenuTime> menuTimes = mDataUtil.getMenuTime(0);
        ArrayList<MenuTime> menuTimesCn = mDataUtil.getMenuTime(1);
        ArrayList<HappyHour> happyHours = mDataUtil.getHappyHour(0);
        ArrayList<HappyHour> happyHoursCn = mDataUtil.getHappyHour(1);
        ArrayList<serviceChargeTime> chargeTimes = mDataUtil.getServiceChargeTime();
        ArrayList<ServiceSetting> serviceSettings = mDataUtil.getServiceSetting();
        ArrayList<FixCost> fixCosts = mDataUtil.getFixCost();
        ArrayList<displayDevice> displays = mDataUtil.getDisplay(user, pwd);
        ArrayList<Takeaway> contacts = mDataUtil.getTakeawayContact(user, pwd);
        ArrayList<String> reasons = mDataUtil.getIncomeReason();
        // Asked for with the local version number as it stands before the writes below.
        Menuversion menuversion = mDataUtil.getMenuversion(dbView.getMenuversionNum());

        // Local rows are cleared only after every fetch has returned, so the network wait happens
        // while the old data is still intact.
        dbManager.clearLocalData();
        // The admin row keeps the logged-in user id, which LoginActivity's hasAdmin check compares
        // with at the next login.
        Admin admin = new Admin();
        admin.setUserid(theGlobalParam.getLoginUserId());
        dbManager.addAdmin(admin);
        dbManager.refreshUiset(uiset);
        dbManager.addMyCompany(company, 0);
        dbManager.addMyCompany(companyCn, 1);
        dbManager.addMyTable(tables);
        dbManager.addRoom(rooms);
        dbManager.addCategory(categorys, 0);
        dbManager.addCategory(categorysCn, 1);
        // Both dish variants take the same two uiset flags, read from the uiset just stored.
        dbManager.addDish(dishs, 0, uiset.getSmartmenu(), uiset.getPos_download_pic());
        dbManager.addDish(dishsCn, 1, uiset.getSmartmenu(), uiset.getPos_download_pic());
        dbManager.addSubDish(subDishs, 0);
        dbManager.addSubDish(subDishsCn, 1);
        dbManager.addSubDishGroup(groups, 0);
        dbManager.addSubDishGroup(groupsCn, 1);
        dbManager.addPrinter(printers);
        dbManager.addPayment(payments);
        dbManager.addStaff(staffs);
        if (combos != null) dbManager.addDishCombo(combos);
        if (menuTimes != null) dbManager.addMenuTime(menuTimes, 0);
        if (menuTimesCn != null) dbManager.addMenuTime(menuTimesCn, 1);
        if (happyHours != null) dbManager.addHappyHour(happyHours, 0);
        if (happyHoursCn != null) dbManager.addHappyHour(happyHoursCn, 1);
        if (chargeTimes != null) dbManager.addServiceChargeTime(chargeTimes);
        if (serviceSettings != null) dbManager.addServiceSetting(serviceSettings);
        // After the dishes, whose is_fixcost flag it sets.
        if (fixCosts != null) dbManager.addFixCost(fixCosts);
        if (displays != null) {
            for (displayDevice d : displays) {
                dbManager.addDisplay(d.getDisplayid(), d.getDisplayip(), d.getDisplaytype(), d.getDevicecode(), d.getDeviceip());
            }
        }
        if (contacts != null) {
            // Contacts are deleted here only when a new list has arrived.
            dbManager.deletetakeawayContact();
            for (Takeaway t : contacts) {
                dbManager.addTakeawayContact(t);
            }
        }
        dbManager.addIncomeReason(reasons);
        if (menuversion != null) {
            // Updates the existing menu version record when there is one; otherwise inserts it.
            if (dbView.checkMenuversionRecord()) {
                dbManager.updateMenuversion(menuversion);
            } else {
                dbManager.insertMenuversion(menuversion);
            }
        }
        // True means the new data is in place, and onCreate then goes on to fetch the recovery
        // list.
        return true;
    }
}
