/*
 * Lets the user pick modifier items for one order line, one modifier group per screen, then saves
 * the chosen items and the recomputed price. onCreate loads the line named by the "num" extra,
 * initdata builds one row list per group that applies to the dish, initMyAdapter wraps each list
 * in a checkbox adapter, and setWhichType shows the group at the "groupIndex" extra. The OK button
 * reads the selections of every adapter, writes prices and addition strings to the local database,
 * publishes them over MQTT and may print the newly added items. OK and continue then open a new
 * instance of this screen for the next group and finish this one, until the last group returns
 * RESULT_OK.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Table;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.branedor.ZenneRiaServer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the adapters, group list and row lists as parallel lists indexed by group position, so
 * mAdapterList.get(i), lsSubDishGroup.get(i) and lsGroupSubDishInfo.get(i) describe the same
 * group.
 */
public class DishQuickAddinfoActivity extends Activity implements
        View.OnClickListener {

    private DBView dbView;

    int disaddinfotype_index = 0;
    int disaddinfo_index = 0;
    int whichAdapter = 0;
    /**
     * Order line being edited, looked up by num; when no line matches it stays null and the fields
     * read from it keep their defaults.
     */
    private OrderDetail curOrderDetail;
    /**
     * Key of the order line from the "num" extra; used for the database lookup and update and
     * passed on to the next group's screen.
     */
    private int num;
    private int dishid;
    private int tableid;
    private String orderid;
    private int seq;
    private Context context;
    /**
     * One list of row maps per shown group, at the same position as that group in lsSubDishGroup;
     * each map carries subid, additional_info, subdish_price, print_name, subprinterid and
     * ischecked.
     */
    List<List<HashMap<String, Object>>> lsGroupSubDishInfo;
    /**
     * Scratch list overwritten by every item query in initdata and onClick; its contents belong to
     * the group most recently queried.
     */
    List<SubDish> lsSubDish;
    private DBManager dbManager;
    /**
     * True when the UI setting's modifier value is 1; then items, and groups unless the
     * modifier-group setting is 0, come from the global queries instead of the per-dish ones.
     */
    private boolean isglobalSubdish = false;
    /**
     * Groups that passed the category filter in initdata, in query order; its size is the number
     * of screens in the chain, and an empty list closes the screen at once.
     */
    private List<SubDishGroup> lsSubDishGroup;
    List<String> ischeckedlist;
    List<MyCheckboxAdapter> mAdapterList;
    List<SimpleAdapter> dishAddInfoAdapterList;
    ImageButton ok;
    ImageButton cancel;
    ImageButton btncontinue;
    TextView oldTextView;
    private MqttClientUtil mqttClientUtil;
    ListView dishInfoListView;
    GlobalParam theGlobalParam;
    MyCheckboxAdapter mAdapter;
    /**
     * Addition names, ids and counts saved on the line when the screen opened; handed to every
     * checkbox adapter.
     */
    private String additionsStr = "";
    private String additionsIds = "";
    private String additionsNum = "";
    /**
     * Snapshot of the saved additions taken at start; onClick compares the new additions string
     * with it to decide whether to print and which items are new.
     */
    private String oldadditionsStr = "";
    private String oldadditionsIds = "";
    /**
     * The line's memo at start; used only in the change message sent to the print server.
     */
    private String oldExtra = "";
    /**
     * Printer of the order line; target of the change message and fallback for items whose own
     * printer id is below 1.
     */
    private int printerid = 0;
    private Resources res = null;
    private String strPrintArea = "";
    /**
     * "room / table name" of the order's table, placed at the head of the change message; stays
     * empty when the order payment or table is not found.
     */
    private String tableInfo = "";
    /**
     * Status of the order line; printing of changes happens only when it is -1.
     */
    private int status=0;
    /**
     * Position of the group shown on this screen; onClick adds one to it to choose the next
     * screen's group.
     */
    private int DishGroupIndex = 0;
    /**
     * Socket print server taken from the global state; fetched again up to three times in onClick
     * while still null.
     */
    ZenneRiaServer _soServer = null;
    protected static final String TAG = "DishQuickAddinfo";
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addActivity call made in onCreate.
        theGlobalParam.removeActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_addinfo3);
        context = this;

        getWindow().setSoftInputMode(39);
        // The application object is cast to GlobalParam, which serves the settings, dish, table
        // and printer lookups and the print server used throughout.
        theGlobalParam = (GlobalParam)getApplication();
        theGlobalParam.addActivity(this);

         isglobalSubdish = (theGlobalParam.getUiSet().getModifier() == 1) ? true
                : false;

        dbView = DBView.getInstance(this);
        dbManager = DBManager.getInstance(this);
        _soServer = theGlobalParam.getServer();

        // MQTT helper that onClick uses to publish the changed additions of the line.
        mqttClientUtil = new MqttClientUtil(dbView, dbManager, theGlobalParam,
                theGlobalParam.getApplicationContext());

        res = getResources();
        strPrintArea = res.getString(R.string.printArea3inch);
        /**
         *获取之前页面传来的值
         */
        Intent intent = getIntent();
        // The extras must carry dishid, num, orderid and groupIndex; Bundle.getInt returns 0 for a
        // missing key, so a caller that sends no groupIndex starts at group 0.
        dishid = intent.getExtras().getInt("dishid");
        num = intent.getExtras().getInt("num");
        orderid = intent.getExtras().getString("orderid");
        DishGroupIndex = intent.getExtras().getInt("groupIndex");
        Log.i("PHPDB","location3:num:"+num+";dishid:"+dishid);
        Log.i(TAG, "dishid=" + dishid + ",num=" + num + ",orderid=" + orderid);

        dishInfoListView = (ListView) findViewById(R.id.dish_addinfo_listview);

        // Everything below that reads the line is skipped when this lookup returns null, leaving
        // tableid, status, seq and printerid at 0.
        curOrderDetail = dbView.querySingleOrderDetailByNum(num);
        seq = 0;

        if (curOrderDetail != null) {

            additionsStr = curOrderDetail.getDish_additons();
            additionsIds = curOrderDetail.getDish_addtionids();
            additionsNum = curOrderDetail.getDish_additonsNum();

            Log.i(TAG, "addtionStr:" + additionsStr + ";addtionIds:"+additionsIds+";additionsNum:"+additionsNum);

            OrderPay op = dbView.querySingleOrderPay(curOrderDetail
                    .getOrder_id());

            // tableid is set only when the order payment record exists, and the table label needs
            // both that record and a table in the cache.
            if (op != null) {
                tableid = op.getTable_id();
            }

            if (op != null) {
                Table tbl = theGlobalParam.getTableByTableid(tableid);
                if (tbl != null) {
                    tableInfo = tbl.getM_tableroom() + " / "
                            + tbl.getM_tablename();
                }
            }

            status = curOrderDetail.getStatus();
            seq = curOrderDetail.getSeq();
            // These snapshots are taken before any change so onClick can compare old and new
            // additions.
            oldadditionsStr = additionsStr;
            oldadditionsIds = additionsIds;
            oldExtra = curOrderDetail.getDish_memo();
            printerid = curOrderDetail.getDish_printid();
            Log.i(TAG, curOrderDetail.getDish_additons() + "::"
                    + curOrderDetail.getDish_memo()+","+curOrderDetail.getExtra_price());
        }

        setResult(Activity.RESULT_CANCELED); // 未选择任何附加项时，直接点击返回，不执行任何操作

        ok = (ImageButton) findViewById(R.id.btnok);
        ok.setOnClickListener(this);

        cancel = (ImageButton) findViewById(R.id.btncancel);
        cancel.setOnClickListener(this);

        btncontinue = (ImageButton) findViewById(R.id.btncontinue);
        btncontinue.setOnClickListener(this);

        // Order matters: initdata fills lsSubDishGroup and lsGroupSubDishInfo, initMyAdapter
        // builds adapters from them, and setWhichType needs the adapters; when initdata has
        // already finished the screen because no group applies, setWhichType returns at once since
        // index 0 is not below an adapter count of 0.
        this.initdata();
        initMyAdapter();
        this.setWhichType(this.DishGroupIndex);
    }

    /**
     * Builds one MyCheckboxAdapter per group from a copy of that group's row list, passing the
     * group and the line's saved additions, so adapter i belongs to lsSubDishGroup.get(i).
     */
    public void initMyAdapter() {
        mAdapterList = new ArrayList<MyCheckboxAdapter>();

        for (int i = 0; i < lsSubDishGroup.size(); i++) {

            ArrayList<HashMap<String, Object>> moretemList = new ArrayList<HashMap<String, Object>>();
            for (int j = 0; j < lsGroupSubDishInfo.get(i).size(); j++) {
                moretemList.add(lsGroupSubDishInfo.get(i).get(j));
            }

            mAdapterList.add(new MyCheckboxAdapter(moretemList, lsSubDishGroup
                    .get(i), additionsStr, additionsIds,additionsNum,this.getApplicationContext()));
        }
    }

    /**
     * Ignores an index that has no adapter; otherwise records it as the current group, sets the
     * title to the group name, swaps in that group's adapter and installs a click handler bound to
     * this group index.
     */
    public void setWhichType(int whichtype) {

        if (mAdapterList == null || whichtype >= mAdapterList.size()) {
            return;
        }

        DishGroupIndex =  whichtype;
        Log.i(TAG,"setWhichType"+whichtype);

        TextView dish_addinfo3_title = (TextView) findViewById(R.id.dish_addinfo3_title);
        dish_addinfo3_title.setText(lsSubDishGroup.get(whichtype)
                .getSubdish_groupname());
        dishInfoListView.setAdapter(mAdapterList.get(whichtype));

        dishInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, // The AdapterView
                    // where the click
                    // happened
                    View arg1, // The view within the AdapterView that was
                    // clicked
                    int arg2, // The position of the view in the adapter
                    long arg3 // The row id of the item that was clicked
            ) {
                // The row's view holder gives the checkbox and label; the checked state also lives
                // in the adapter's isSelected map keyed by row position, which onClick reads
                // later.
                MyCheckboxAdapter.ChkViewHolder holder = (MyCheckboxAdapter.ChkViewHolder) arg1.getTag();

                Log.i(TAG,"onItemClick:"+holder.tv.getText());

                if(!holder.cb.isChecked()){

                    // Checking is allowed only while the number of checked rows stays within the
                    // group's selected_num. Example: limit 2 with two rows already checked gives
                    // count 2, and 2 + 1 > 2, so the toast is shown and nothing changes.
                    int count = 0;
                    for(int j=0;j<mAdapterList.get(whichtype)
                            .getIsSelectedHashMap().size();j++){

                        if ((Boolean) mAdapterList.get(whichtype)
                                .getIsSelectedHashMap().get(j)) {
                            count++;
                        }
                    }
                    if((count+1) <= lsSubDishGroup.get(whichtype).getSelected_num()){

                        holder.cb.toggle();
                       mAdapterList.get(whichtype)
                                .getIsSelectedHashMap().put(arg2,holder.cb.isChecked());

                    }else{
                        //提示超过限选数
                     String errMsg =  context.getString(R.string.addition_limit_count)
                                .replace("{limit_count}",""+count);

                        // The message shows count, the number of rows already checked, in place of
                        // {limit_count}.
                        Toast.makeText(getApplicationContext(),errMsg,Toast.LENGTH_SHORT).show();

                    }

                }else{

                    // Unchecking is never limited; the map entry follows the checkbox's new state.
                    holder.cb.toggle();
                    mAdapterList.get(whichtype)
                            .getIsSelectedHashMap().put(arg2, holder.cb.isChecked());
                }

                // Redraws the list so the rows reflect the updated map.
                mAdapterList.get(whichtype).notifyDataSetChanged();


            }

        });

    }

    /**
     * Chooses where groups come from by the modifier-group and modifier settings, drops groups
     * whose linked categories exclude the dish's category, and queries the item rows of each kept
     * group.
     */
    public void initdata() {

        int lang = theGlobalParam.getCurlanguage();

        List<SubDishGroup> lsSubDishGroup1;
        lsGroupSubDishInfo = new ArrayList<List<HashMap<String, Object>>>();
        Dish mydish = theGlobalParam.getDishByDishid(dishid);

        /*获取category id */
        int Category_id = mydish.getCategory_id();
        Log.i("PHPDB",
                "the dishId is " + dishid + "; categoryid is " + Category_id);

        int modifier_group = theGlobalParam.getUiSet().getModifierGroup();

        // Modifier-group setting 0: groups come from the dish's own modifier field, a JSON array
        // of group ids; the text forms of null and of an empty array are stripped first, so such a
        // field yields no groups.
        if(modifier_group==0){
            //过滤该菜
            String ids = "";
            int idCount = 0;

            String DishModifier = mydish.getModifier().replace("null","")
                    .replace("Null","")
                    .replace("NULL","")
                    .replace("[]","");



            Log.i(TAG,"DishModifier.trim:"+DishModifier.trim());
            Log.i("PHPDB","DishModifier.trim:"+DishModifier.trim());
            if(!DishModifier.trim().isEmpty() && !DishModifier.trim().equals("null")){

                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(DishModifier.trim());

                    idCount = jsonArray.length();

                    // Example: a modifier field of [3,7] builds ids "3,7,", and the trailing comma
                    // is cut below to give "3,7".
                    for (int idx=0;idx<jsonArray.length();idx++){

                        ids += jsonArray.optInt(idx)+",";
                    }

                } catch (JSONException e) {
                    // A field that is not valid JSON leaves idCount at 0, so the dish gets no
                    // groups.
                    e.printStackTrace();
                }

                Log.i("PHPDB","ids:"+ids);

            }

            // idCount above 0 means ids ends with a comma that can be cut.
            if(idCount>0){

                ids = ids.substring(0,ids.length()-1);

                lsSubDishGroup1 = dbView.queryGlobalSubDishGroupByIds(lang, ids);
            }else{
                lsSubDishGroup1 = new ArrayList<SubDishGroup>();
            }


        }else if (isglobalSubdish == true){

            // Global setting: every global group is loaded, then filtered by category like the
            // others.
            lsSubDishGroup1 = dbView.queryGlobalSubDishGroup(lang);

        }else{
            // Otherwise only the groups linked to this dish are loaded.
            lsSubDishGroup1 = dbView
                    .querySubDishGroup(lang, dishid);
        }
        Log.i("PHPDB", "lsSubDishGroup1:"+lsSubDishGroup1.toString());
        lsSubDishGroup = new ArrayList<SubDishGroup>();
        List<Integer> activeGroupIndex = new ArrayList<Integer>();
        int activeCount = 0;
        for (int k = 0; k < lsSubDishGroup1.size(); k++) {
            //获取所有的菜分组，过滤不适用的菜分组。
            //k为所有的分组的索引。

            String linked_cateogry_str = lsSubDishGroup1.get(k).getLinked_category();
            Log.i("PHPDB","THE linked_cateogry_str IS: "+linked_cateogry_str);

            // A null link list is treated as empty, and a group with no linked categories applies
            // to every dish.
            if(linked_cateogry_str==null){
                linked_cateogry_str = "";
            }
            int[] cateArr = lsSubDishGroup1.get(k).getLinked_category_arr(linked_cateogry_str);

            // A group is skipped only when cateArr is non-empty and checkInLinked_category returns
            // false for the dish's category.
            Log.i("PHPDB","the cateArr length is"+cateArr.length);

            //如果实在分组的可用范围内，则增加到lsSubDishGroup里面；若不是，则跳过，进入下一个循环。
            if (lsSubDishGroup1.get(k).checkInLinked_category(cateArr,Category_id) == false && cateArr.length > 0) {

                Log.i("PHPDB", "分组：" + lsSubDishGroup1.get(k).getSubdish_groupname() + "已经被跳过。" );

                continue;
            }

            activeCount++;
            activeGroupIndex.add(activeCount - 1);
            HashMap<String, Object> temHashMap;

            List<HashMap<String, Object>> lsSub = new ArrayList<HashMap<String, Object>>();

            theGlobalParam = ((GlobalParam) getApplicationContext());
            // Items come from the global tables when isglobalSubdish is set, otherwise from this
            // dish's items; rows keep the query order, which onClick relies on.
            if (isglobalSubdish == true) {

                lsSubDish = dbView.queryGlobalSubDishForGroup(lang,
                        lsSubDishGroup1.get(k).getSubdish_group());
            } else {
                lsSubDish = dbView.querySubDishForGroup(lang,dishid,
                        lsSubDishGroup1.get(k).getSubdish_group());
            }

            for (int i = 0; i < lsSubDish.size(); i++) {
                temHashMap = new HashMap<String, Object>();
                temHashMap.put("subid", lsSubDish.get(i).getSubdish_id());
                temHashMap.put("additional_info", lsSubDish.get(i)
                        .getDish_additional_info());
                // Only a price whose integer part is positive is shown; other prices are stored as
                // an empty string, so the row shows no price.
                if (lsSubDish.get(i).getPrice().intValue() > 0){
                    temHashMap.put("subdish_price", lsSubDish.get(i).getPrice());
                }
                else{
                    temHashMap.put("subdish_price", "");
                }

                temHashMap.put("print_name",lsSubDish.get(i).getPrint_name());
                temHashMap.put("subprinterid",lsSubDish.get(i).getPrintid());
                // Rows start unchecked in the map; the adapter receives the saved additions
                // separately.
                temHashMap.put("ischecked", false);
                lsSub.add(temHashMap);
            }
            // The row list and its group are added together, keeping both lists aligned by
            // position.
            lsGroupSubDishInfo.add(lsSub);

            lsSubDishGroup.add(lsSubDishGroup1.get(k));

        }
        // With no applicable group the screen closes without showing anything, and the
        // RESULT_CANCELED set in onCreate reaches the caller.
        if(lsSubDishGroup.size()==0){
            Log.i("PHPDB", "如果沒有附加資訊組合，則自動關閉");
            finish();
        }
        //若不存在任何关联 将直接关闭，并不进入选项界面
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "DishAddinfoActivity click::" + v.getId()
                + "::"+R.id.btnok+";:"+R.id.btncancel);

        switch (v.getId()) {
            // Cancel returns RESULT_CANCELED with actionType deleteCostDish and the line's num,
            // orderid, dishid and seq, so the caller can act on the line; nothing is saved here.
            case R.id.btncancel:

                Log.i(TAG, "onClick:btncancel");

                //删除当前菜品
                Log.i(TAG, "取消订单,num:" + num + ";orderid:" + orderid + ";dishid:"
                        + dishid + ";seq:" + seq);

                Intent backIntent1 = new Intent();
                backIntent1.putExtra("actionType", "deleteCostDish");
                backIntent1.putExtra("num", num);
                backIntent1.putExtra("orderid", orderid);
                backIntent1.putExtra("dishid", dishid);
                backIntent1.putExtra("seq", seq);

                setResult(Activity.RESULT_CANCELED, backIntent1);
                finish();

                break;

            // Continue moves to the next group without saving anything from this screen; the steps
            // after the increment match the end of the OK branch.
            case R.id.btncontinue:

                Log.i(TAG, "onClick:btncontinue");
                Log.i("PHPDB", "btncontinue");
                DishGroupIndex += 1;
                Log.i("PHPDB","DishGroupIndex:"+DishGroupIndex+";lsSubDishGroup:"+lsSubDishGroup.size());
                // In quick-order mode initBill.init runs with the order id and table id before
                // moving on.
                if (theGlobalParam.isIsquickway()) {
                    initBill bill = new initBill();
                    bill.init(orderid, tableid, context);

                }

                // While groups remain, a new instance of this screen opens for the next group and
                // this one finishes, so each screen shows one group.
                if(DishGroupIndex<lsSubDishGroup.size()) {
                    Log.i("PHPDB", "跳到下一個dialog");
                    showQuickAppendix(num,dishid,DishGroupIndex);


                    finish();
                }else{

                    Log.i("PHPDB", "最後一個，結束選擇");
                    // RESULT_OK after the last group; it reaches the original caller through the
                    // forwarded-result chain.
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                break;
            // OK rebuilds the full additions of the line from every group adapter on this screen,
            // not only the shown group, then saves, publishes, may print and moves on.
            case R.id.btnok:

                Log.i(TAG, "onClick:btnok");
                Log.i(TAG,"當前的索引是："+DishGroupIndex);
                String tempstr = new String("");
                String tempids = "";
                String tempPrint = "";
                String tempNum = "";

                int lang = theGlobalParam.getCurlanguage();
                int pindex = 0;
                List<Integer> printArr = new ArrayList<Integer>();
                BigDecimal addprice =  new BigDecimal(0);
                // dishPrice starts at the line's stored dish price; an item with order type 1
                // replaces it instead of adding to it.
                BigDecimal dishPrice = curOrderDetail.getDish_price();
                // select_num is reset per chosen item from its adapter count; groupSelectNumArr
                // sums these counts per group id.
                int select_num = 1;
                int groupId = 0;
                BigDecimal groupAddPrice = new BigDecimal(0);
                int curGroupSelectNum = 0;
                HashMap<Integer,Integer> groupSelectNumArr = new HashMap<Integer, Integer>();

                //循环多个组合，里面循环某一个组合里的多个分项
                for (int i = 0; i < mAdapterList.size(); i++) {

                    //获取分组的id
                    groupId = lsSubDishGroup.get(i).getSubdish_group();

                    for (int j = 0; j < mAdapterList.get(i).getIsSelectedHashMap()
                            .size(); j++) {


                        // The group's items are queried again for every row, and row j of the
                        // adapter is matched with element j of this list, so the query must return
                        // the same order as in initdata.
                        if (isglobalSubdish == true) {
                            lsSubDish = dbView
                                    .queryGlobalSubDishForGroup(
                                            lang,
                                            lsSubDishGroup.get(i)
                                                    .getSubdish_group());
                        } else {
                            lsSubDish = dbView.querySubDishForGroup(
                                    lang,dishid,
                                    lsSubDishGroup.get(i)
                                            .getSubdish_group());
                        }

                        //判断之前是否已经被选中
                        if ((Boolean) mAdapterList.get(i).getIsSelectedHashMap().get(j)) {

                            SubDish subDish = lsSubDish.get(j);
                            if(subDish != null){

                                // A missing count counts as one portion.
                                if(mAdapterList.get(i).getSelectNum().get(j) == null){
                                    select_num = 1;
                                }else{
                                    select_num = (Integer) mAdapterList.get(i).getSelectNum().get(j);
                                }

                                Log.i(TAG,"select_num:"+select_num+";i:"+i+";j:"+j);

                                tempNum += select_num+", ";

                                //累计每个组合的选择数量
                                curGroupSelectNum = 0;

                                // Example: a group with items chosen at counts 2 and 1 ends with a
                                // total of 3 in groupSelectNumArr.
                                if(groupSelectNumArr.containsKey(groupId))
                                {
                                    curGroupSelectNum = groupSelectNumArr.get(groupId);
                                }

                                curGroupSelectNum += select_num;

                                groupSelectNumArr.put(groupId,curGroupSelectNum);

                                Log.i(TAG,"curGroupSelectNum:"+curGroupSelectNum+";select_num:"+select_num);

                                // An item with order_type 1 sets the base dish price to its own
                                // price, the last such item winning; any other item adds its price
                                // times its count, so 2.00 at count 2 adds 4.00.
                                Log.i(TAG,"subdish order type:"+subDish.getOrder_type());

                                //如果是作为orderType收费
                                if(subDish.getOrder_type()==1){

                                    //将菜品价格override掉
                                    dishPrice = subDish.getPrice();
                                    Log.i(TAG,"reset dishPrice:"+dishPrice);
                                }else{
                                    //乘以选项份数
                                    addprice = addprice.add(lsSubDish.get(j).getPrice().multiply(new BigDecimal(select_num)));
                                }

                                // Names, ids, print names and counts are each joined with ", " in
                                // the same order, so position k in every string refers to the same
                                // item.
                                tempstr += ((HashMap<String, Object>) mAdapterList
                                        .get(i).getlist().get(j))
                                        .get("additional_info").toString()
                                        + ", ";

                                tempids += ((HashMap<String, Object>) mAdapterList
                                        .get(i).getlist().get(j)).get("subid")
                                        .toString()
                                        + ", ";

                                String print_name = ((HashMap<String, Object>) mAdapterList
                                        .get(i).getlist().get(j))
                                        .get("print_name").toString();

                                // When the item has no print name, its display name is printed
                                // instead.
                                if (print_name == null || print_name.isEmpty()) {
                                    print_name = ((HashMap<String, Object>) mAdapterList
                                            .get(i).getlist().get(j))
                                            .get("additional_info").toString();
                                }

                                tempPrint += print_name + ", ";

                                // printArr holds each chosen item's printer id at that item's
                                // position in the joined strings.
                                printArr.add(pindex, lsSubDish.get(j).getPrintid());

                                pindex += 1;
                            }

                        }

                    }

                }

                /**
                 * 组合的选择数量超过限选数时，追加该组合设定的加价。
                 */

                if(groupSelectNumArr.size()>0){

                    // For each group with chosen items, the group's add_price is added once when
                    // it is positive and the summed count exceeds selected_num. Example: limit 2
                    // with counts 2 and 1 totals 3, so an add_price of 1.00 adds 1.00; a total of
                    // 2 adds nothing.
                    Iterator<Map.Entry<Integer, Integer>> entries = groupSelectNumArr.entrySet().iterator();

                    while (entries.hasNext()) {

                        Map.Entry<Integer, Integer> entry = entries.next();
                        groupId = entry.getKey();
                        select_num = entry.getValue();
                        //根据组合的id查找组合信息
                        SubDishGroup subDishGroup = dbView.querySubDishGroupById(lang,groupId);

                        // A group id with no database record adds no surcharge.
                        if(subDishGroup == null){
                            continue;
                        }else{

                            Log.i(TAG,"addPrice:"+subDishGroup.getAdd_price()+";numLimit:"+subDishGroup.getSelected_num()+";select_num:"+select_num+";");

                            //额外追加的价格必须大于0，并且所选择的件数大于限选数
                            if( (subDishGroup.getAdd_price().compareTo(new BigDecimal(0)) >0) && select_num>subDishGroup.getSelected_num()){

                                groupAddPrice = groupAddPrice.add(subDishGroup.getAdd_price());
                            }
                        }
                    }

                }

                // The group surcharges become part of addprice, which is stored and sent as the
                // line's addition price.
                addprice =  addprice.add(groupAddPrice);

                Log.i(TAG,"需要追加收取："+groupAddPrice);

                Log.i(TAG, "selected addition:" + tempstr + ";tempids:"
                        + tempids + ";printname:" + tempPrint + ";tempNum:"+tempNum);
                Log.i("PHPDB", "printArr is " + printArr.toString()+ ";printArr size:"+printArr.size()+";");
                if(printArr.isEmpty()){
                    Log.i("PHPDB", "printArr is empty.");
                }

                // Cuts the trailing ", " from all four strings, so "Rice, Egg, " becomes "Rice,
                // Egg"; with nothing chosen tempstr is empty and all four stay empty.
                if (tempstr != null && tempstr.length() > 2) {
                    tempstr = tempstr.substring(0, tempstr.length() - 2);
                    tempids = tempids.substring(0, tempids.length() - 2);
                    tempPrint = tempPrint.substring(0, tempPrint.length() - 2);
                    tempNum = tempNum.substring(0, tempNum.length() - 2);
                }

                // extraprice and memo stay zero and empty in this branch and are passed as such to
                // the save, publish and print calls.
                BigDecimal extraprice = new BigDecimal(0);
                String memo = "";

                Log.i(TAG,(curOrderDetail == null)+"::"+num);

                //此处收取的加价乘以菜品的份数。

                BigDecimal price = (dishPrice.add(addprice).add(extraprice)).multiply(new BigDecimal(curOrderDetail.getNumber()));

                // Example for the total: dish price 10.00 plus addprice 5.00 at quantity 3 gives
                // 45.00; the save also stores addprice and the dish price, which an order-type
                // item may have replaced.
                dbManager.updateOrderDetail_appendix3(
                        num, price, tempstr, tempids,tempNum, addprice,
                        extraprice, memo,dishPrice);
                Log.i("PHPDB","IM HERE 321");
                // The same values are published through the MQTT helper with the table id, order
                // id, dish id and the line's seq; chasetip is sent empty.
                if (mqttClientUtil != null) {

                    String chasetip = "";

                    mqttClientUtil.sendModifyAdditionOrder("" + tableid, orderid,
                            dishid, price, tempstr, tempids,tempNum,
                            addprice, extraprice, memo,  curOrderDetail
                                    .getSeq(), chasetip);
                }
                Log.i("PHPDB","IM HERE 326");

                // 送出印单
                if (oldadditionsStr != null
                        && !oldadditionsStr.equalsIgnoreCase(tempstr)) {
                    // 下单之前，告诉后台，有菜品更改！！
                    theGlobalParam.setHasNewAddDish(true);
                    Log.i("PHPDB","IM HERE 329");
                    Log.i("PHPDB","status:"+status);

                    // Printing happens only when the additions text differs from the saved one,
                    // ignoring case, and the line's status is -1; setHasNewAddDish above marks the
                    // change whatever the status.
                    if (status == -1) {

                        String prnmsg = "Addition: From " + oldadditionsStr
                                + " To " + tempstr
                                + "\r\nExtra: From " + oldExtra +  " To " + memo;
                        Log.i("PHPDB", "prnmsg:" + prnmsg);


                        // Fetches the print server from the global state up to three times while
                        // it is null, with no wait between tries.
                        int trytimes = 0;
                        while (trytimes < 3) {
                            Log.i("PHPDB", "code:" + "038" + ",try times:"
                                    + trytimes);
                            if (_soServer == null) {
                                trytimes++;
                                Log.i("PHPDB", "重新啟動socket server:" + "038");
                                _soServer = theGlobalParam.getServer();
                            } else {
                                break;
                            }
                        }

                        // With printing online and a server, one change message with old and new
                        // additions and old and new memo goes to the line's printer as
                        // "changeMenu", headed by the table label.
                        if (theGlobalParam.isbPrnOnline() == true
                                && _soServer != null) {
                            // 印单消息中加桌号
                            Log.i(TAG, "ready to send msg to printer");
                            String prnmsgstr =tableInfo + "\r\n"
                                    + "------------------" + "\r\n"
                                    + prnmsg + "\r\n";

                            _soServer.sendPrintMessage(printerid, "changeMenu", prnmsgstr);

                        } else{
                            // Otherwise printing goes ahead only when items were chosen and the
                            // line's printer is found in the cache.
                            if((printArr.isEmpty() || printArr.size() == 0) ){
                                //直接跳过到下一个流程
                            }else{
                                Printer p = theGlobalParam.GetPirnterById(printerid);
                                if(p != null){
                                    String printer_ip = p.getPrinter_ip();
                                    String ptype = p.getPrinter_type();
                                    if(ptype.equals("Raster")){
                                        ptype = "Raster";
                                    }
                                    if(ptype.equals("Line")){

                                    }

                                    Log.i("PHPDB", "print delete order 4.");


                                    Log.i("PHPDB","oldadditionsStr:"+oldadditionsStr+";new:"+tempstr+";tempids:"+tempids+";tempPrint:"+tempPrint);



                                    String addtions = "";

                                    // The new names, new print names and old names are split on
                                    // the bare comma, so items after the first keep their leading
                                    // space and are passed to checkInArray in that form; index i
                                    // lines up with printArr only while no item name contains a
                                    // comma.
                                    String[] tempArr = tempstr.split(",");
                                    String[] tempPrintArr = tempPrint.split(",");

                                    String[] oldAddArr = oldadditionsStr.split(",");

                                    //按组合存储对应新加的EXTRA
                                    List<String> newPrintContent = new ArrayList<String>();

                                    //按组合存储对应的printerid
                                    List<Integer> newPrintArr = new ArrayList<Integer>();

                                    // getI counts new items so commas go only between entries of
                                    // addtions.
                                    int getI = 0;
                                    if(oldAddArr.length == 0){

                                    }else  if(tempArr.length == 0){

                                    }else{
                                        if(printArr.size() > 0){
                                            int newPrinterIndex = 0;
                                            // Only items not found in the old additions are
                                            // printed; newPrintArr and newPrintContent are
                                            // parallel, entry k listing the print names of the new
                                            // items bound for printer newPrintArr.get(k).
                                            for (int i = 0; i < tempArr.length; i++) {
                                                Log.i("PHPDB","add item is"+tempArr[i]);
                                                if(theGlobalParam.checkInArray(oldAddArr,tempArr[i]) == false){
                                                    if(getI>0){
                                                        addtions += ",";
                                                    }
                                                    addtions+= tempPrintArr[i];
                                                    getI+=1;
                                                    // An item printer id below 1 falls back to the
                                                    // line's printer.
                                                    int printIdNow = Integer.parseInt(printArr.get(i).toString());
                                                    if(printIdNow < 1){
                                                        printIdNow = printerid;
                                                    }
                                                    int havePrinter = 0;
                                                    newPrinterIndex = 0;

                                                    // The scan ends with newPrinterIndex at the matching
                                                    // printer, or at the list size when none matches,
                                                    // which is where a new printer and its first item
                                                    // are added.
                                                    for (int printId:newPrintArr) {

                                                        if(printId == printIdNow){
                                                            havePrinter = 1;
                                                            break;
                                                        }
                                                        newPrinterIndex+= 1;
                                                    }

                                                    Log.i("PHPDB","newPrinterIndex:"+newPrinterIndex);
                                                    // Example: new items A on printer 2, B with printer
                                                    // 0 on a line whose printer is 5, and C on printer 2
                                                    // give printers 2 and 5, with A and C grouped under
                                                    // 2 and B under 5.
                                                    if(havePrinter == 0) {
                                                        newPrintArr.add(printIdNow);
                                                        newPrintContent.add(newPrinterIndex,tempPrintArr[i]+", ");
                                                        newPrinterIndex += 1;
                                                        Log.i("PHPDB","add content:"+newPrinterIndex+":"+tempPrintArr[i]+", ");
                                                    }else{
                                                        newPrintContent.set(newPrinterIndex, newPrintContent.get(newPrinterIndex).toString() + tempPrintArr[i]+", ");
                                                        Log.i("PHPDB","newPrinterIndex:"+newPrinterIndex);
                                                        Log.i("PHPDB","update content:"+newPrinterIndex+":"+tempPrintArr[i]+", ");
                                                    }

                                                }
                                            }
                                        }
                                    }

                                    //开始根据新加的分项情况，按照PrinterId 分组分项。
                                    // 开始对新增的分项进行打印。

                                    if(newPrintContent.size()>0){
                                        int sendIndex = 0;
                                        // One print job goes out per printer that received new
                                        // items, in order of first appearance; sendIndex pairs
                                        // each content string with its printer id.
                                        for (String printContent : newPrintContent){

                                            final JsonArray jarr = new JsonArray();
                                            Dish dish = theGlobalParam.getDishByDishid(dishid);
                                            JsonObject tmpobj = new JsonObject();

                                            tmpobj.addProperty("number", curOrderDetail.getNumber());
                                            // The job line carries the line's quantity and a price
                                            // of 0, with only the new items as additions.
                                            tmpobj.addProperty("price", 0);


                                            // Drops the trailing ", " left by the grouping loop.
                                            printContent = printContent.substring(0,printContent.length()-2);

                                            final int print_no_dish = theGlobalParam.getUiSet().getPrintnodish();
                                            // With the print-no-dish setting 0 the title is left
                                            // blank; otherwise the dish's print name heads the
                                            // items.
                                            if (print_no_dish == 0) {
                                                tmpobj.addProperty("title", "");
                                                tmpobj.addProperty("addtions", printContent);
                                            } else {
                                                tmpobj.addProperty("title", dish.getPrint_name());
                                                tmpobj.addProperty("addtions", printContent);
                                            }
                                            tmpobj.addProperty("memo", memo);
                                            jarr.add(tmpobj);

                                            String staff_id = curOrderDetail.getStaffid();
                                            Log.i("PHPDB", "Staff id is " + staff_id);
                                            Table tbl = theGlobalParam.getTableByTableid(tableid);
                                            int sendPrinterId = newPrintArr.get(sendIndex);
                                            Log.i("PHPDB","sendPrinterId:"+sendPrinterId);

                                            // The job is sent to that group's printer with the
                                            // company name and the table name looked up by
                                            // tableid.
                                            theGlobalParam.sendPrintDeleteOrderMessage(sendPrinterId,
                                                    "order",
                                                    theGlobalParam.getMycompany().getName(),
                                                    false,
                                                    tbl.getM_tablename(),
                                                    "",
                                                    0,
                                                    jarr);
                                            sendIndex++;
                                        }
                                    }else{
                                        Log.i("PHPDB", "THE addtions IS empty. ");
                                    }
                                }
                            }
                        }
                    }

                }


                // Like continue, OK then advances to the next group or ends the chain with
                // RESULT_OK.
                DishGroupIndex += 1;
                Log.i("PHPDB","DishGroupIndex:"+DishGroupIndex+";lsSubDishGroup:"+lsSubDishGroup.size());
                if (theGlobalParam.isIsquickway()) {
                    initBill bill = new initBill();
                    bill.init(orderid, tableid, context);

                }
                if(DishGroupIndex<lsSubDishGroup.size()) {
                    Log.i("PHPDB", "跳到下一個dialog");
                    showQuickAppendix(num,dishid,DishGroupIndex);
                    finish();
                }else{
                    Log.i("PHPDB", "最後一個，結束選擇");
                    setResult(Activity.RESULT_OK);
                    finish();
                }
        }

    }

    /**
     * Starts a new instance of this screen for the given line and group index, reusing this
     * screen's order id.
     */
    public void showQuickAppendix(int num, int dishid, int groupIndex) {

        Log.i("PHPDB", "num:"+num+";dishid:"+dishid+";groupIndex:"+groupIndex);

                Intent in = new Intent(getApplicationContext(),
                        DishQuickAddinfoActivity.class);
                Log.i("PHPDB","location2:num:"+num+";dishid:"+dishid+";orderId:"+orderid);
                in.putExtra("num", num);
                in.putExtra("orderid", orderid);
                in.putExtra("groupIndex",groupIndex);
                in.putExtra("dishid", dishid);
                // this screen finishes at once, so the last screen's result goes to the one that opened the first
                in.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(in);
            }

}
