/*
 * Shows one dish chosen elsewhere in the app (read from GlobalParam) and builds an order line for
 * it from a quantity, modifier options, a discount and an extra charge. onCreateView binds the
 * views and listeners and reads settings, then innit loads the dish and its modifier groups. innit
 * posts a handler message that runs GetSubDishChecks, which lays out one checkbox per option and,
 * when counts are enabled, a count control from addSelectNum. Checkboxes, count controls and the
 * confirm button share chlsSub (checked option ids) and selectNumArr (option id to count), and
 * calcuSelectNumPrice checks group limits against them. The enter button prices the line, stores
 * it through DBManager, may publish it over MQTT, and swaps back to OrderFragment; the host
 * activity must implement OnItemButtonClickListener before onAttach runs.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.IsChineseOrNot;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.imgBitmap;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment for a single dish: it holds the editing state for one order line until the enter button
 * turns that state into an OrderDetail.
 */
public class ChoosedDishInfoFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ChoosedDishInfoFragment";
    /**
     * Set in onAttach by casting the host activity, and called after a line is saved so the host
     * can refresh its cart.
     */
    private OnItemButtonClickListener onItemButtonClickListener;

    private ImageButton discountInformationBtn;
    private ImageButton extraBtn;
    private ImageButton addBtn;
    private ImageButton minuBtn;
    private ImageButton enterBtn;
    private ImageButton backBtn;
    private ImageView dishImg;
    private TextView dishNameTv;
    private TextView dishPriceTv;
    private TextView dishInformationTv1;
    private TextView extraTv;
    /**
     * Rebuilt from scratch by GetSubDishChecks: one header view per group, followed by horizontal
     * rows of option checkboxes.
     */
    private LinearLayout flavorLinearLayout = null;  // 口味，加菜的选项
    private RadioGroup addiRadiogroup;
    private TextView dishNumTv;
    private TextView addInfoEt;
    private EditText dishNumEt;

    private DBManager dbManager;
    private DBView dbView;

    private MqttClientUtil mqttClientUtil;
    GlobalParam theGlobalParam;

    private Dish mydish;
    /**
     * Table and order ids come from SetOrderId; confirm writes orderId into the OrderDetail, and a
     * tableId above 0 is required before the line is sent over MQTT.
     */
    private int tableId; // 选中的桌位ID
    private String orderId; // 选中的订单ID

    private int dishId; // 选中的菜品id
    private int Category_id; // 菜品分类id

    private String dishInformation;  // 菜品简介
    private String dishName;  // 菜品名称
    private BigDecimal dishPrice; // 菜品单价
    private String choosedDishImgPath; // 菜品图片
    /**
     * Passed to every dbView query, so group and option names come back in the current language.
     */
    private int lang; // 是中文还是英文 1中文，0英文
    private String imgDirEn = "/mnt/sdcard/posimage/en/";
    private String imgDirCn = "/mnt/sdcard/posimage/en/";
    /**
     * Filled from the memo field when enter is pressed and stored on the OrderDetail.
     */
    private String dishMemo; // 备注
    /**
     * Overwritten from the dish in innit and copied to the OrderDetail unchanged.
     */
    private String discount_item = "No"; // 此菜是否参与折扣
    /**
     * Kept in step with dishNumEt by its text watcher; the minus button never takes it below 1,
     * but typed text is parsed as is.
     */
    private int choosedDishNum = 1;  // 默认数量1
    /**
     * Percentage of the price that is paid, not the percentage taken off: with type 2, 80 means
     * the total is multiplied by 80/100. On confirm with type 1 it is recomputed from the amount
     * off.
     */
    private int dishDisscount = 100; // 默认折扣为100, 不打折
    /**
     * Amount taken off per unit. With type 1 it is the input, set by SetDishDisscountPrice. With
     * type 2 it is derived at confirm from the percentage.
     */
    private BigDecimal dishDisccountPrice = new BigDecimal(0); // 折后价
    /**
     * Reset to 0 in onCreateView. On confirm it gains price times count for each checked option
     * that does not replace the dish price, plus any group surcharges.
     */
    private BigDecimal subdishTotalPrice; // 此菜所有加菜的总价格
    /**
     * Added once per unit before the sum is multiplied by the quantity, so it scales with
     * choosedDishNum.
     */
    private BigDecimal extraPrice; // 加收费用

    /**
     * Built at confirm as ", "-joined lists in chlsSub order, with the trailing separator cut off,
     * so the three strings line up position by position.
     */
    private String subInfo = ""; // 所选择的附加选项的加菜信息
    private String subIdsInfo = "";// 所选择的附加选项的id

    private String subInfoNums = ""; // 选项数量
    /**
     * Count per option id: checking an option sets it to 1, a rejected check sets it to 0, and the
     * +/- buttons and typed text change it. Unchecking resets it to 1 when a count control exists.
     */
    public HashMap<Integer, Integer> selectNumArr;
    /**
     * Count control view per option id, kept so that unchecking can reset the shown count to 1.
     */
    public HashMap<Integer, View> listViewSelectNum;

    /**
     * True when UiSet.getModifier() is 1; it then switches the group and option queries from
     * per-dish to global.
     */
    private boolean isglobalSubdish; // 是否使用全局加菜
    private String dollarSign = "";
    /**
     * When 1, each option gets a count control and takes more row width (label plus 15 instead of
     * plus 4).
     */
    private int modifier_quantity;
    private SubDishGroup curSubDishGroup; // 当前选择的菜品加菜口味种类

    /**
     * lsSubDishGroup is filled once in innit; lsSubDish is replaced for each group while
     * GetSubDishChecks runs.
     */
    private List<SubDishGroup> lsSubDishGroup;
    List<SubDish> lsSubDish;

    /**
     * Ids of checked options in the order they were checked; the count loops and the confirm step
     * walk this list.
     */
    private List<Integer> chlsSub = new ArrayList<Integer>();
    /**
     * Ids whose typed count was just rolled back; the watcher drops the next text change for such
     * an id, which is the rollback's own setText, instead of checking it again.
     */
    private List<Integer> lsSubNotChecked = new ArrayList<Integer>();

    IsChineseOrNot isChineseOrNot;

    /**
     * lyoutlong is the weighted width of the row being filled; xdp is the width budget that
     * decides when a new row starts.
     */
    float lyoutlong = 0;
    int xdp = 0;

    private int curselectable = 0;
    private int curgroup = 0;

    /**
     * Copied from the dish; a value of 1 makes the enter button show a toast and save nothing.
     */
    private int soldout = 0; // 是否已售盘

    //0不打折，1，折金额，2，折折扣
    int discountType = 0;

    /**
     * 设置菜折扣
     */
    public void SetDishDisscount(int dishdisscount) {
        // Stored as a percentage paid; the confirm step applies it only when it lies strictly
        // between 0 and 100.
        dishDisscount = dishdisscount;
        discountType = 2;
        // 100 means full price, so the mode falls back to no discount rather than percentage.
        if (dishdisscount == 100) {
            discountType = 0;
        }
        Log.i(TAG, "----choosedDishInfo折扣------" + dishDisscount);
    }

    /**
     * 设置时价菜折扣价
     */
    public void SetDishDisscountPrice(BigDecimal dishDisccountPrice) {
        // Per-unit amount off; at confirm it is multiplied by the quantity and subtracted from the
        // total.
        this.dishDisccountPrice = dishDisccountPrice;
        discountType = 1;
        Log.i(TAG, "SetDishDisscountPrice:" + dishDisccountPrice);
    }

    /**
     * 设置加收费用
     */
    public void SetDishExtra(BigDecimal extraprice) {
        // Stored for the confirm step and shown at once; extraTv only exists after onCreateView,
        // so this must not be called before the view is created.
        extraPrice = extraprice;
        Log.i(TAG, "----extraPrice is------" + extraprice);
        extraTv.setText(dollarSign + extraprice);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must be called before confirm, since both ids are written into the line and passed on to the
     * OrderFragment that replaces this one.
     */
    public void SetOrderId(String oid, int tid) {
        orderId = oid;
        tableId = tid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_choosed_dish_info, null, false);

        // The application object is GlobalParam, the shared holder for the chosen dish, UI
        // settings, language, currency sign and sync flags.
        theGlobalParam =  (GlobalParam) getActivity().getApplicationContext();
        isglobalSubdish = (theGlobalParam.getUiSet().getModifier() == 1);

        curSubDishGroup = null;

        // Defaults to 0, meaning no count controls, when no UiSet is available.
        modifier_quantity = 0;
        if (theGlobalParam.getUiSet() != null) {
            modifier_quantity = theGlobalParam.getUiSet().getModifier_quantity();
        }
        Log.i(TAG, "modifier_quantity:" + modifier_quantity);
        Log.i(TAG, "isglobalSubdish::" + isglobalSubdish);
        lang = theGlobalParam.getCurlanguage();
        dollarSign = theGlobalParam.getDollarSign();
        // Both sums start from zero each time the view is created, so the confirm step totals only
        // this visit's choices.
        extraPrice = new BigDecimal(0);
        subdishTotalPrice = new BigDecimal(0);

        dbView = DBView.getInstance(getActivity());
        dbManager = DBManager.getInstance(getActivity());

        // Used only at confirm, and only in sync mode, to publish the new line.
        mqttClientUtil = new MqttClientUtil(dbView, dbManager, theGlobalParam, theGlobalParam.getApplicationContext());

        discountInformationBtn = (ImageButton) view.findViewById(R.id.discountinformationBtn);
        extraBtn = (ImageButton) view.findViewById(R.id.extraBtn);
        addBtn = (ImageButton) view.findViewById(R.id.addbtn);
        minuBtn = (ImageButton) view.findViewById(R.id.minubtn);
        enterBtn = (ImageButton) view.findViewById(R.id.enterbtn);
        backBtn = (ImageButton) view.findViewById(R.id.backbtn);
        dishImg = (ImageView) view.findViewById(R.id.dishImg);
        dishNameTv = (TextView) view.findViewById(R.id.dishNameTv);
        dishPriceTv = (TextView) view.findViewById(R.id.dishPriceTv);
        dishInformationTv1 = (TextView) view.findViewById(R.id.dishinformationTv1);
        extraTv = (TextView) view.findViewById(R.id.choosed_dish_Extra);
        flavorLinearLayout = (LinearLayout) view.findViewById(R.id.layAddition);

        addiRadiogroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
        dishNumTv = (TextView) view.findViewById(R.id.choosed_dish_NumTv);
        addInfoEt = (EditText) view.findViewById(R.id.addinfoEt);
        dishNumEt = (EditText) view.findViewById(R.id.choosed_dish_NumEt);

        // Returning false lets the EditText handle the touch as usual; the listener only turns on
        // select-all-on-focus when the finger lifts.
        dishNumEt.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // ACTION_UP就是按住起来的动作

                    Log.i(TAG, "click it");
                    dishNumEt.setSelectAllOnFocus(true);
                }
                return false;
            }
        });


        // Copies the typed quantity into choosedDishNum; an empty field keeps the previous value,
        // so clearing the box does not reset the count.
        dishNumEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                Log.i(TAG, "afterTextChanged");
                String chooosedNumStr = dishNumEt.getText().toString().trim();
                if (chooosedNumStr != null && !chooosedNumStr.isEmpty()) {
                    choosedDishNum = Integer.parseInt(chooosedNumStr);
                    Log.i(TAG, "choosedDishNum:" + choosedDishNum);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i(TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.i(TAG, "onTextChanged");
            }
        });


        // Every button goes through onClick(View), which switches on the view id.
        discountInformationBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        minuBtn.setOnClickListener(this);
        enterBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        extraBtn.setOnClickListener(this);

        // Keeps the soft keyboard hidden when the screen opens and lets the window resize when it
        // does appear.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        DisplayMetrics dm = getScreenWH();
        int dmwidth = dm.widthPixels;
        float density = dm.density;//得到當前密度
        int densityDPI = dm.densityDpi;
        Log.i(TAG, "獲取屏幕的密度：density:"+density+";"+densityDPI);

        // The budget is chosen by pixel width: 1280 gives 72, while 1024 and any other width give
        // 61.
        switch (dmwidth){
            case 1024:
                xdp = 61;
                break;
            case 1280:
                xdp = 72;
                break;
            default:
                xdp = 61;
                break;
        }

        // Scaling by density gives the row budget in the same weighted-character units as
        // lengthStr; for example a 1280-wide screen at density 1.5 gives 72/1.5 = 48, and a
        // 1024-wide screen at density 2.0 gives 30.
        xdp = (int)(xdp / density);  //设置加菜模块居右面停靠的距离


        Log.i(TAG, "DisplayMetrics::" + dm.widthPixels + ";density:" + density + ";xdp:" + xdp);
        // innit needs theGlobalParam, lang and dbView, which are set above, so it must come after
        // them.
        innit();
        showChoosedDish(lang);

        return view;

    }

    /**
     * Returns the metrics of the activity's resources, which hold the pixel width and density used
     * for the row budget.
     */
    protected DisplayMetrics getScreenWH() {
        DisplayMetrics metric = new DisplayMetrics();
        return getActivity().getResources().getDisplayMetrics();
    }

    /**
     * Integer division by 0x80 gives 0 only for chars below 128, so this is true for ASCII: 'A'
     * (65) gives true, and any CJK char gives false.
     */
    public boolean isLetter(char c){
        int k=0x80;
        return c/k==0 ? true : false;
    }

    // 计算字符串长度
    public float length(String s){
        if(s==null)
            return 0;
        char[] c = s.toCharArray();
        float len = 0;
        for (int i = 0; i < c.length; i++) {
            len++;
            if(!isLetter(c[i])){
                len+=1.2;
            }
        }
        return len;
    }

    /**
     * Loads the chosen dish into fields, picks its modifier groups by the UiSet grouping mode, and
     * queues the option layout.
     */
    private void innit(){

        // New maps each time the view is created, so counts from an earlier visit do not carry
        // over.
        selectNumArr = new HashMap<Integer, Integer>();
        listViewSelectNum = new HashMap<Integer, View>();
        // innit relies on GlobalParam already holding the chosen dish; every other field below is
        // read from it.
        mydish = theGlobalParam.getChoosedDish();
        dishId = mydish.getDish_id();
        Category_id = mydish.getCategory_id();
        Log.i(TAG, "the dishId is " + dishId + "; categoryid is " + Category_id);

        soldout = mydish.getSoldout();
        Log.i(TAG, "soldout:" + soldout);

        int modifier_group = theGlobalParam.getUiSet().getModifierGroup();

        // Mode 0 takes the dish's own modifier list, a JSON array of group ids; any other mode
        // queries all groups, globally or per dish.
        if (modifier_group == 0) { // 0 为根据菜品设置加菜类别
            // Literal null words and "[]" are stripped, so a missing list becomes an empty string
            // and skips parsing; "[3,5]" passes through unchanged.
            String DishModifier = mydish.getModifier();
            DishModifier = DishModifier.replace("null", "");
            DishModifier = DishModifier.replace("Null", "");
            DishModifier = DishModifier.replace("NULL", "");
            DishModifier = DishModifier.replace("[]", "");
            Log.i(TAG, "DishModifier.trim:" + DishModifier.trim());

            int idCount = 0;
            String ids = "";
            if (!DishModifier.trim().isEmpty() && !DishModifier.trim().equals("null")) {

                try {
                    // A parse error is printed and leaves idCount at 0, so the dish gets no
                    // groups; optInt yields 0 for an element that is not a number.
                    JSONArray jsonArray = new JSONArray(DishModifier.trim());
                    idCount = jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ids = ids + jsonArray.optInt(i) + ",";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "ids:" + ids);
            }

            if (idCount > 0) {
                // Drops the trailing comma, e.g. "3,5," becomes "3,5", before the ids go to the
                // group query.
                ids = ids.substring(0, ids.length() - 1);
                lsSubDishGroup = dbView.queryGlobalSubDishGroupByIds(lang, ids);
            }
            else {
                lsSubDishGroup = new ArrayList<SubDishGroup>();
            }
        }
        else {
            lsSubDishGroup = isglobalSubdish ? dbView.queryGlobalSubDishGroup(lang) : dbView.querySubDishGroup(lang, dishId);
        }

        Log.i(TAG, "lsSubDishGroup:" + lsSubDishGroup.toString());
        List<List<SubDish>> lsallSubDish = new ArrayList<List<SubDish>>();
        dishName = mydish.getDish_name();
        dishPrice = mydish.getDish_price();
        discount_item = mydish.getDiscountItem();
        // Builds the image path from the directory for the current language plus the dish's photo
        // name.
        choosedDishImgPath = lang == 0 ? (imgDirEn + mydish.getPhoto()) : (imgDirCn + mydish.getPhoto());
        // When the dish has no info, dishInformation keeps its previous value.
        if (mydish.getDish_info() != null) {
            dishInformation = mydish.getDish_info();
        }


        showChoosedDish(lang);

        // The handler runs GetSubDishChecks(0) on the main thread after the current callback
        // returns, so the option rows are built after onCreateView has finished.
        myHandler.sendEmptyMessage(0);
    }

    /**
     * Row currently being filled; it is added to flavorLinearLayout when it overflows or when a
     * group's last option is placed.
     */
    private LinearLayout tempoldLinearLayout; // 临时的先把老的LinearLayout缓存一下，下一次点击时，如果第一个已有一条，那么把老的老缓存中的给添加到flavorLinearLayout中去，而新的放到缓存中去

    /**
     * 获取选中的菜品加菜选项
     */
    private void GetSubDishChecks(int selradioidx)
    {
        // Rebuilds every group header and option row, restoring checked states from chlsSub, so it
        // can be called again without losing selections.
        Log.i(TAG, "GetSubDishChecks::" + xdp);
        // Clearing first means each call draws the full layout again rather than appending to it.
        flavorLinearLayout.removeAllViews();

        if (lsSubDishGroup == null || lsSubDishGroup.size() == 0) {
            return;
        }

        tempoldLinearLayout = new LinearLayout(getActivity());
        tempoldLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // For each group: add a header, start a new row, then flow that group's options into rows
        // by weighted width.
        for (SubDishGroup sdg : lsSubDishGroup)
        {
            int tmpgroup = sdg.getSubdish_group();
            curgroup = tmpgroup;
            curselectable = sdg.getSelected_num();

            curSubDishGroup = sdg;

            LayoutInflater myLayoutInflater = LayoutInflater.from(getActivity());

            if (myLayoutInflater != null) {
                View convertView = myLayoutInflater.inflate(R.layout.addition_item_cagtegory, null);
                if (convertView != null) {
                    TextView category_name = (TextView) convertView.findViewById(R.id.category_name);
                    category_name.setText(sdg.getSubdish_groupname());
                    flavorLinearLayout.addView(convertView);

                    LinearLayout tempnewLinearLayout = new LinearLayout(getActivity());
                    tempnewLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    tempoldLinearLayout = tempnewLinearLayout;
                }
            }

            // Fetches options for this group from the global or per-dish tables, matching how the
            // groups were loaded.
            lsSubDish = isglobalSubdish ? (dbView.queryGlobalSubDishForGroup(lang, tmpgroup)) : (dbView.querySubDishForGroup(lang, dishId, tmpgroup));

            if (lsSubDish != null) {

                for (int i1 = 0; i1 < lsSubDish.size(); i1++) {

                    SubDish sDish = lsSubDish.get(i1);
                    Log.i(TAG, "===subdish信息===" + sDish.getDish_additional_info() + "::" + "dishid:" + sDish.getDish_id()
                            + "::" + "subdishid" + sDish.getSubdish_id());

                    String tmpsubinfo = sDish.getDish_additional_info();

                    // The price is shown only when its integer part is positive: 1.50 is shown,
                    // 0.50 is not.
                    if (sDish.getPrice().intValue() > 0) {
                        tmpsubinfo = tmpsubinfo + " " + dollarSign + sDish.getPrice();
                    }
                    float tmpsubinfoLength = lengthStr(tmpsubinfo); // 计算长度时，算中文算2个，字符算一个

                    // Each option adds its label weight plus room for padding, and 10 more for the
                    // count control; e.g. "Spicy" without counts adds 5 + 4 = 9.
                    if (modifier_quantity == 1) {
                        lyoutlong = tmpsubinfoLength + lyoutlong + 5 + 10;
                    }
                    else {
                        lyoutlong = tmpsubinfoLength + lyoutlong + 4;
                    }

                    Log.i(TAG, "lyoutlong:" + lyoutlong + ";subinfo length:" + length(tmpsubinfo) + ";xdp:" + xdp);
                    // If the running width is still under the budget the option joins the current
                    // row; otherwise the row is closed and the option starts a new one.
                    if (lyoutlong < xdp) { // 判断是否已经超过当前菜品选择显示的范围，是就另起一行

                        CheckBox cbtn = new CheckBox(getActivity());
                        LinearLayout tempchkLinearLayout = new LinearLayout(getActivity());

                        // The tag carries the option id, which mycheckboxlistener reads back with
                        // parseInt.
                        cbtn.setTag(sDish.getSubdish_id());
                        cbtn.setTextColor(getResources().getColor(android.R.color.black)); // 设置数据的颜色
                        cbtn.setText(tmpsubinfo);
                        // Restores the checked state of options already in chlsSub.
                        for (Integer sdi:chlsSub) {
                            if (sdi == sDish.getSubdish_id()) {
                                cbtn.setChecked(true);
                                break;
                            }
                        }

                        // Here the listener is attached after the checked state is restored, so
                        // restoring does not run the add-and-validate path.
                        cbtn.setOnCheckedChangeListener(mycheckboxlistener);

                        tempchkLinearLayout.setPadding(8, 8, 8, 8);
                        tempchkLinearLayout.addView(cbtn);

                        if (modifier_quantity == 1) {
                            tempchkLinearLayout = addSelectNum(tempchkLinearLayout, sDish.getSubdish_id(), cbtn);
                        }

                        tempoldLinearLayout.addView(tempchkLinearLayout);

                        // The group's last option closes the row so the partly filled row is not
                        // lost.
                        if (lsSubDish.size() == (i1 + 1)) {
                            flavorLinearLayout.addView(tempoldLinearLayout);
                        }
                    } else {
                        // The new row starts with this option's width, weighed with length()
                        // (non-ASCII 2.2) plus 15.
                        lyoutlong = length(tmpsubinfo) + 5 + 10;
                        // The full row is added before a fresh one replaces it.
                        flavorLinearLayout.addView(tempoldLinearLayout);
                        LinearLayout tempnewLinearLayout = new LinearLayout(getActivity());
                        tempnewLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        tempoldLinearLayout = tempnewLinearLayout;

                        CheckBox cbtn = new CheckBox(getActivity());
                        LinearLayout tempchkLinearLayout = new LinearLayout(getActivity());

                        cbtn.setTag(sDish.getSubdish_id());
                        cbtn.setTextColor(getResources().getColor(android.R.color.black)); // 设置数据的颜色
                        cbtn.setText(tmpsubinfo);
                        cbtn.setOnCheckedChangeListener(mycheckboxlistener);

                        for (Integer sdi:chlsSub) {
                            if (sdi == sDish.getSubdish_id()) {
                                cbtn.setChecked(true);
                                break;
                            }
                        }

                        tempchkLinearLayout.setPadding(8, 8, 8, 8);

                        tempchkLinearLayout.addView(cbtn);

                        if (modifier_quantity == 1) {
                            tempchkLinearLayout = addSelectNum(tempchkLinearLayout, sDish.getSubdish_id(), cbtn);
                        }

                        tempoldLinearLayout.addView(tempchkLinearLayout);

                        if (lsSubDish.size() == (i1 + 1)) {
                            flavorLinearLayout.addView(tempoldLinearLayout);
                        }
                    }
                }


                // Reset after each group so the next group's options start on an empty row.
                lyoutlong = 0;
            }
        }

        // Scrolls the container back to its left edge after the rebuild.
        int left = flavorLinearLayout.getLeft();             //获取左边的x坐标
        flavorLinearLayout.scrollTo(left, 0);                //将滚动位置移动到左边的x坐标

    }

    /**
     * Splits the string into single characters, skipping empty pieces, and counts each Chinese
     * char as 2 and any other as 1; e.g. one CJK char followed by " $2" weighs 2 + 1 + 1 + 1 = 5.
     */
    public float lengthStr(String str) {
        Log.i(TAG, "lengthStr:" + str);
        float len = 0;
        String[] tmpsubinfo_arr = str.split("");
        for (int ii = 0; ii < tmpsubinfo_arr.length; ii++) {
            if (tmpsubinfo_arr[ii] == null || tmpsubinfo_arr[ii].isEmpty()) {
                continue;
            }
            boolean isCh = IsChineseOrNot.isChinese(tmpsubinfo_arr[ii]);
            if (!isCh) {
                len +=  1;
            }
            else {
                len += 2;
            }
        }

        return len;
    }

    /**
     * Created on first use in addSelectNum and reused after that.
     */
    LayoutInflater myLayoutInflater = null;

    /**
     * Appends a +/- count control to an option's row cell and wires it to selectNumArr, chlsSub
     * and the option's checkbox, then records the control in listViewSelectNum.
     */
    private LinearLayout addSelectNum(LinearLayout tempchkLinearLayout, int subId, final CheckBox cbtn) {

        Log.i(TAG, "addSelectNum,subId:" + subId);

        if (getActivity() != null) {
            Log.i(TAG, "add select num view");

            if (myLayoutInflater == null) {
                myLayoutInflater = LayoutInflater.from(getActivity());
            }
            if (myLayoutInflater != null) {
                Log.i(TAG, "myLayoutInflater is not null");
                View convertView = myLayoutInflater.inflate(R.layout.addition_item, null);
                if (convertView != null) {

                    final ImageButton add_bt = (ImageButton) convertView.findViewById(R.id.add_bt);  //加号
                    final ImageButton minus_bt = (ImageButton) convertView.findViewById(R.id.minus_bt);  //减号
                    final TextView select_num = (TextView) convertView.findViewById(R.id.select_num);  //选择项数内容
                    final TextView select_numEt = (TextView) convertView.findViewById(R.id.select_numEt);  //选择项数内容

                    int selectNum = 1;
                    if (selectNumArr != null) {
                        if (selectNumArr.containsKey(subId)) {
                            selectNum = selectNumArr.get(subId);
                            if (selectNum <= 0) {
                                selectNum = 1;
                            }
                        }
                    }
                    Log.i(TAG, "selectNum:" + selectNum);

                    // Same select-all-on-release handling as the dish quantity field.
                    select_numEt.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                // ACTION_UP就是按住起来的动作

                                Log.i(TAG, "click it");
                                select_numEt.setSelectAllOnFocus(true);
                            }
                            return false;
                        }
                    });

                    // Applies a typed count: it checks the option, stores the count and validates
                    // the group limit, rolling back to 1 and unchecking the option if the limit is
                    // exceeded.
                    select_numEt.addTextChangedListener(new TextWatcher() { // 输入数量后，更新该选项的数量

                        @Override
                        public void afterTextChanged(Editable s) {
                            Log.i(TAG, "afterTextChanged");
                            String selectNumStr = select_numEt.getText().toString().trim();

                            Log.i(TAG, "selectNumStr:" + selectNumStr);
                            int selectNum = 1;
                            int selectNumOld = selectNum;

                            // If this id is flagged, the change came from the rollback setText
                            // below; the flag is cleared and the change is ignored.
                            if (lsSubNotChecked != null) {

                                boolean inlsSubNotChecked = false;
                                for (int i = 0; i < lsSubNotChecked.size(); i++) {
                                    if (lsSubNotChecked.get(i) == subId) {
                                        lsSubNotChecked.remove(i);
                                        inlsSubNotChecked = true;
                                        break;
                                    }
                                }
                                Log.i(TAG, "inlsSubNotChecked:" + inlsSubNotChecked);

                                if (inlsSubNotChecked) {
                                    return;
                                }
                            }

                            // An empty field changes nothing.
                            if (selectNumStr != null && !selectNumStr.isEmpty()) {
                                selectNum = Integer.parseInt(selectNumStr);

                                // Toggling fires mycheckboxlistener, which adds the id to chlsSub
                                // with count 1 and validates that first.
                                if (cbtn != null && !cbtn.isChecked()) {
                                    cbtn.toggle(); // 如果未选中，选中该checkbox
                                }


                                Log.i(TAG, "selectNum1:" + selectNum + ";subId:" + subId);

                                select_num.setText("" + selectNum);

                                // Overwrites the checkbox's count of 1 with the typed value before
                                // the group check runs.
                                selectNumArr.put(subId, selectNum);

                                boolean hasAddSubId = false;
                                if (chlsSub != null) {
                                    for (int tmpsub : chlsSub) {
                                        Log.i(TAG, "tmpsub:" + tmpsub + ";" + subId);
                                        if (tmpsub == subId) {
                                            hasAddSubId = true;
                                            break;
                                        }
                                    }
                                }

                                Log.i(TAG, "hasAddSubId:" + hasAddSubId);
                                if (!hasAddSubId) {
                                    Log.i(TAG, "add subId:" + subId);
                                    chlsSub.add(subId);
                                }

                                // Worked case: a group limit of 3 with a typed 5 gives a sum of 5,
                                // so the check fails and shows a toast, and the option ends
                                // unchecked with count 1.
                                if (!calcuSelectNumPrice(subId)) {
                                    Log.i(TAG, "不符合条件");

                                    // Flagged before the setText below, so the watcher run it
                                    // triggers is skipped.
                                    lsSubNotChecked.add(subId);

                                    // Unchecking runs the checkbox listener, which removes the id
                                    // from chlsSub and resets the shown count to 1.
                                    if (cbtn != null && cbtn.isChecked()) {
                                        cbtn.setChecked(false); // 如果是选中的，撤销cbtn
                                    }

                                    if (chlsSub != null) {
                                        int index = 0;
                                        for (int tmpsub : chlsSub) {
                                            Log.i(TAG, "tmpsub:" + tmpsub + ";" + subId);
                                            if (tmpsub == subId) {
                                                chlsSub.remove(index);
                                                break;
                                            }
                                            index++;
                                        }
                                    }

                                    // selectNumOld starts at 1, so a rejected typed count always
                                    // rolls back to 1.
                                    if (selectNumOld <= 0) {
                                        selectNumOld = 1;
                                    }

                                    Log.i(TAG, "selectNum11:" + selectNumOld);
                                    selectNumArr.put(subId, selectNumOld);

                                    select_num.setText("" + selectNumOld);
                                    select_numEt.setText("" + selectNumOld);
                                }
                            } else {
                                Log.i(TAG, "selectNumStr is empty");
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            Log.i(TAG, "beforeTextChanged");
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                            Log.i(TAG, "onTextChanged");
                        }
                    });

                    // Increments the option's count, checking the option first if needed, and
                    // steps back by one if the group limit would be exceeded.
                    add_bt.setOnClickListener(new View.OnClickListener() { // 实现加菜
                        @Override
                        public void onClick(View view) {
                            Log.i(TAG, "onClick:add_bt");

                            // Toggling runs mycheckboxlistener, which adds the id with count 1 and
                            // validates it before the increment below.
                            if (cbtn != null && !cbtn.isChecked()) {
                                cbtn.toggle(); // 如果未选中，选中该checkbox
                            }

                            int selectNum = 1;
                            if (selectNumArr != null) {
                                if (selectNumArr.containsKey(subId)) {
                                    selectNum = selectNumArr.get(subId);
                                    if (selectNum <= 0) {
                                        selectNum = 1;
                                    }
                                }
                            }

                            selectNum = selectNum + 1;
                            Log.i(TAG, "selectNum1:" + selectNum + ";subId:" + subId);
                            select_num.setText("" + selectNum);
                            // Setting select_numEt's text fires the watcher above, which runs the
                            // same limit check on the new value.
                            select_numEt.setText("" + selectNum);

                            selectNumArr.put(subId, selectNum);

                            boolean hasAddSubId = false;
                            if (chlsSub != null) {
                                for (int tmpsub : chlsSub) {
                                    Log.i(TAG, "tmpsub:" + tmpsub + ";" + subId);
                                    if (tmpsub == subId) {
                                        hasAddSubId = true;
                                        break;
                                    }
                                }
                            }

                            Log.i(TAG, "hasAddSubId:" + hasAddSubId);
                            if (!hasAddSubId) {
                                Log.i(TAG, "add subId:" + subId);
                                chlsSub.add(subId);
                            }

                            // On failure the count goes back by one. The option is unchecked and
                            // dropped only if the count falls to 0 or the checkbox was already
                            // unchecked, so a checked option at its limit stays checked; e.g.
                            // limit 2 at count 2 returns to 2.
                            if (!calcuSelectNumPrice(subId)) {
                                Log.i(TAG, "不符合条件");

                                selectNum = selectNum - 1;
                                if (selectNum <= 0 || (cbtn != null && !cbtn.isChecked())) {
                                    if (cbtn != null && cbtn.isChecked()) {
                                        cbtn.setChecked(false); // 如果是选中的，撤销cbtn
                                    }

                                    chlsSub.remove(Integer.valueOf(subId));
                                }

                                if (selectNum <= 0) {
                                    selectNum = 1;
                                }

                                Log.i(TAG, "selectNum11:" + selectNum);

                                select_num.setText("" + selectNum);
                                select_numEt.setText("" + selectNum);

                                selectNumArr.put(subId, selectNum);
                            }


                        }
                    });

                    // Decrements with a floor of 1 without checking the limit; because setting
                    // select_numEt fires its watcher, pressing this on an unchecked option also
                    // checks it.
                    minus_bt.setOnClickListener(new View.OnClickListener() { // 实现减菜按钮
                        @Override
                        public void onClick(View view) {
                            Log.i(TAG, "onClick:minus_bt");

                            int selectNum = 1;
                            if (selectNumArr != null) {
                                if (selectNumArr.containsKey(subId)) {
                                    selectNum = selectNumArr.get(subId);
                                }
                            }

                            selectNum = selectNum - 1;
                            if (selectNum <= 0) {
                                selectNum = 1;
                            }


                            Log.i(TAG, "selectNum2:" + selectNum);

                            select_num.setText("" + selectNum);
                            select_numEt.setText("" + selectNum);

                            selectNumArr.put(subId, selectNum);
                        }
                    });

                }

                // The count control sits to the right of the checkbox in the same cell, and is
                // recorded by id for the reset on uncheck.
                tempchkLinearLayout.addView(convertView);
                listViewSelectNum.put(subId, convertView);
            }

        }

        return tempchkLinearLayout;
    }

    /**
     * When a button becomes checked, the options are rebuilt with its id minus 20 as the index;
     * uncheck events are ignored.
     */
    CompoundButton.OnCheckedChangeListener myraidoOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                Log.i(TAG, "onCheckedChanged" + buttonView.getId());
                GetSubDishChecks(buttonView.getId() - 20);
            }
        }
    };

    /**
     * Keeps chlsSub and selectNumArr in step with the checkbox: checking adds the id with count 1
     * and validates it, while unchecking removes the id and resets its shown count to 1.
     */
    CompoundButton.OnCheckedChangeListener mycheckboxlistener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {

                //选中
                int subId = Integer.parseInt(buttonView.getTag().toString());
                chlsSub.add(subId);
                selectNumArr.put(subId, 1);

                // On failure the id is removed and its count set to 0. The setChecked(false) then
                // runs this listener again with false, which resets the count to 1 if the option
                // has a count control.
                if (!calcuSelectNumPrice(subId)) {
                    chlsSub.remove(Integer.valueOf(Integer.parseInt(buttonView.getTag().toString())));
                    selectNumArr.put(subId, 0);
                    buttonView.setChecked(false);
                }

            } else {
                //移除
                chlsSub.remove(Integer.valueOf(Integer.parseInt(buttonView.getTag().toString())));

                int subId = Integer.parseInt(buttonView.getTag().toString());
                Log.i(TAG, "reset subId:" + subId);

                if (listViewSelectNum.containsKey(subId)) {
                    View view = listViewSelectNum.get(subId);
                    if (view != null) {
                        TextView select_num = (TextView) view.findViewById(R.id.select_num);
                        select_num.setText("" + 1);
                        selectNumArr.put(subId, 1);
                    }
                }
            }
        }
    };

    /**
     * Created on the main thread, so messages run there; only message 0 acts, rebuilding the
     * option layout.
     */
    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    GetSubDishChecks(0);
                    break;
                default:
                    break;
            }
        };
    };


    // 计算选中加菜的数量，是否已超过当前选项的最大数
    public boolean calcuSelectNumPrice(int subId) {
        // Finds the group of the given option, sums the counts of checked options in that group,
        // and returns false with a toast when a free group's limit is exceeded.
        Log.i(TAG, "calcuSelectNumPrice:" + subId);
        int selected_number = 0;
        boolean isCanChecked = true;

        SubDishGroup clickSubDishGroup = null;
        int clickGroupId = 0;
        // A subId of 0 or less, or a failed lookup, leaves the group null, so no limit applies and
        // the result is true.
        if (subId > 0) {
            SubDish clickSubdish = theGlobalParam.getSubDishBySubId(subId);
            if (clickSubdish != null) {
                clickSubDishGroup = dbView.querySubDishGroupBySubId(lang, clickSubdish.getSubdish_group());
                if (clickSubDishGroup != null) {
                    clickGroupId = clickSubDishGroup.getSubdish_group();
                }

            }
            else {
                Log.i(TAG, "clickSubdish is null");
            }
        }


        Log.i(TAG, "clickGroupId:" + clickGroupId);
        if (chlsSub != null && chlsSub.size() > 0) {
            for (Integer subdishId : chlsSub) {

                // A count of 0 or less still counts as 1; ids with no count entry add 1 whatever
                // their group.
                if (selectNumArr.containsKey(subdishId)) {

                    SubDish subdish = theGlobalParam.getSubDishBySubId(subdishId);
                    if (subdish.getSubdish_group() == clickGroupId) { // 取同一组的
                        if (selectNumArr.get(subdishId) > 0) {
                            selected_number += selectNumArr.get(subdishId);
                            Log.i(TAG, "selected_number1:" + selected_number + ";subdishId:" + subdishId);
                        } else {
                            selected_number += 1;
                            Log.i(TAG, "selected_number2:" + selected_number + ";subdishId:" + subdishId);
                        }
                    }
                } else {
                    selected_number += 1;
                    Log.i(TAG, "selected_number3:" + selected_number + ";subdishId:" + subdishId);
                }
            }
        }

        Log.i(TAG, "selected_number:" + selected_number);

        // Limits apply only to groups whose surcharge has an integer part of 0 or less (0.50
        // counts as free) and whose selected_num is above 0. Groups with a surcharge are not
        // limited here and are charged at confirm.
        if (clickSubDishGroup != null && clickSubDishGroup.getAdd_price() != null && clickSubDishGroup.getAdd_price().intValue() <= 0
                && clickSubDishGroup.getSelected_num() > 0) {
            int groupLimit = clickSubDishGroup.getSelected_num();
            Log.i(TAG, "selected_number:" + selected_number + ";groupLimit:" + groupLimit);

            // Example: a limit of 2 with option A at 1 and option B at 2 gives 3 > 2, so the check
            // fails and the toast names the limit.
            if (selected_number > groupLimit) {
                String message = theGlobalParam.getApplicationContext().getString(R.string.addition_limit_count).replace("{limit_count}",
                        "" + groupLimit);
                Toast.makeText(theGlobalParam.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                isCanChecked = false;
            }
        }
        else {
            Log.i(TAG, "clickSubDishGroup is null");
        }


        return isCanChecked;
    }

    /**
     * 弹出折扣对话框
     */
    public void ShowDishDisscount() {
        // The dialog is given the unit dish price before options, the current percentage and the
        // current mode.
        DisscountDialog disscountDialog = new DisscountDialog(getActivity(),R.style.MyDialog,"ChoosedDishInfoFragment");
        //设置总价格
        disscountDialog.setTotalPrice(dishPrice);
        disscountDialog.setDiscout(dishDisscount);
        disscountDialog.setDiscoutType(discountType);

        disscountDialog.show();
    }

    @Override
    public void onClick(View v) {

        // While GlobalParam reports printing, every button is ignored.
        if (theGlobalParam.getIsPrint()) {return;}

        switch (v.getId()) {
            // 点击量的加
            case R.id.addbtn:
                Log.i(TAG, "onClick:addbtn");
                theGlobalParam.setLazycount(0);
                // Writing dishNumEt also fires its watcher, which parses the same number back into
                // choosedDishNum.
                choosedDishNum = choosedDishNum + 1;
                dishNumTv.setText("" + choosedDishNum);
                dishNumEt.setText("" + choosedDishNum);
                break;

            // 返回
            case R.id.backbtn:
                Log.i(TAG, "onClick:backbtn");
                theGlobalParam.setLazycount(0);
                changeViewToOr();
                break;

            // 点量的减
            case R.id.minubtn:
                Log.i(TAG, "onClick:minubtn");
                theGlobalParam.setLazycount(0);
                // The button never lowers the quantity below 1.
                if (choosedDishNum > 1)
                {
                    choosedDishNum = choosedDishNum - 1;
                    dishNumTv.setText("" + choosedDishNum);
                    dishNumEt.setText("" + choosedDishNum);
                }
                break;

            // 折扣
            case R.id.discountinformationBtn:
                Log.i(TAG, "onClick:discountinformationBtn");
                theGlobalParam.setLazycount(0);

                Log.i(TAG, "discoutItem:" + mydish.getDiscountItem().toUpperCase());
                // The manager-password dialog opens only when the dish's discount flag reads "NO"
                // in any case; otherwise a toast explains the dish takes no discount.
                if (!mydish.getDiscountItem().toUpperCase().equals("NO")) {
                    Toast.makeText(getActivity(), R.string.order_detail_discount_item_not_join_discout, Toast.LENGTH_SHORT).show();
                    return;
                }

                ManagerPassDialog mpDlg = new ManagerPassDialog(getActivity(),R.style.MyDialog,5);
                mpDlg.show();
                break;

            // 添加收费
            case R.id.extraBtn:
                // Unlike the other buttons, this one does not reset the lazy count.
                Log.i(TAG, "onClick:extraBtn");
                ExtraDialog extraDialog = new ExtraDialog(getActivity(),R.style.MyDialog);
                extraDialog.show();
                break;

            // 确定按钮
            case R.id.enterbtn:
                Log.i(TAG, "onClick:enterbtn");
                // Builds and prices the order line from the shared selection state, stores it, and
                // returns to the order view.
                theGlobalParam.setLazycount(0);
                //把备注信息抓取出来
                // 分别获取各组选中的菜品口味等

                dishMemo = addInfoEt.getText().toString();

                // Checked after the memo is read; a sold-out dish shows a toast and nothing is
                // saved.
                if (soldout == 1) {
                    Log.i(TAG, "已售盘");
                    Toast.makeText(getActivity(), getActivity().getString(R.string.soldout_message), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 对每组加菜进行超过同一组加菜的收费判断
                HashMap<Integer, Integer> groupSelectNumArr = new HashMap<Integer, Integer>();
                if (chlsSub.size() > 0) {

                    for (int i = 0; i < chlsSub.size(); i++) {
                        int subId = chlsSub.get(i);
                        SubDish subdish = theGlobalParam.getSubDishBySubId(chlsSub.get(i));
                        int groupId = subdish.getSubdish_group();
                        Log.i(TAG, "groupId:" + groupId);
                        if (subInfo == null) {
                            subInfo = subdish.getDish_additional_info() + ", ";
                            subIdsInfo = subdish.getSubdish_id() + ", ";
                        } else {
                            subInfo = subInfo + subdish.getDish_additional_info() + ", ";
                            subIdsInfo = subIdsInfo + subdish.getSubdish_id() + ", ";
                        }

                        if (selectNumArr.containsKey(subId)) {
                            subInfoNums = subInfoNums + String.valueOf(selectNumArr.get(subId)) + ", ";
                        } else {
                            subInfoNums = subInfoNums + String.valueOf(1) + ", ";
                        }


                        int curGroupSelectNum = 0;
                        if (groupSelectNumArr.containsKey(groupId)) {
                            curGroupSelectNum = groupSelectNumArr.get(groupId);
                        }

                        int cur_select_num = 1;
                        if (selectNumArr.containsKey(subId)) {
                            cur_select_num = selectNumArr.get(subId);
                        }
                        curGroupSelectNum = curGroupSelectNum + selectNumArr.get(subId);

                        groupSelectNumArr.put(groupId, curGroupSelectNum);
                        Log.i(TAG, "curGroupSelectNum:" + curGroupSelectNum + ";select_num:" + selectNumArr.get(subId));

                        Log.i(TAG, "subdish order type:" + subdish.getOrder_type());

                        // An option with order_type 1 replaces the dish's unit price, and if
                        // several are checked the last one wins; other options add price times
                        // count, e.g. 1.50 times 2 adds 3.00.
                        if (subdish.getOrder_type() == 1) {
                            dishPrice = subdish.getPrice();

                            Log.i(TAG, "reset dishPrice:" + dishPrice);
                        } else {
                            subdishTotalPrice = subdishTotalPrice.add(subdish.getPrice().multiply(new BigDecimal(cur_select_num)));
                        }

                        Log.i(TAG, "subInfo:" + subInfo + "subdish_price" + subdish.getPrice());
                    }

                    // Cuts the trailing ", " from all three lists together so they stay aligned.
                    if (subInfo != null && subInfo.length() > 2) {
                        subInfo = subInfo.substring(0, subInfo.length() - 2);
                        subIdsInfo = subIdsInfo.substring(0, subIdsInfo.length() - 2);
                        subInfoNums = subInfoNums.substring(0, subInfoNums.length() - 2);
                    }
                }

                BigDecimal groupAddPrice = new BigDecimal(0);

                // A group whose surcharge is positive adds that surcharge once, as a flat amount,
                // when its total count passes selected_num: with 2 free and a surcharge of 1.00,
                // choosing 3 or 5 both add 1.00.
                if (groupSelectNumArr.size() > 0) {
                    // 判断各组是否超过可免费提供收费的加菜数，超过了，就添加在菜品价格中
                    for (Map.Entry<Integer, Integer> entry : groupSelectNumArr.entrySet()) {
                        int groupId = entry.getKey();
                        int select_num = entry.getValue();

                        SubDishGroup subDishGroup = dbView.querySubDishGroupById(lang, groupId);
                        if (subDishGroup != null) {
                            Log.i(TAG, "addPrice:" + subDishGroup.getAdd_price() + ";numLimit:" + subDishGroup.getSelected_num() + ";select_num:" + select_num + ";");

                            if (subDishGroup.getAdd_price().compareTo(BigDecimal.ZERO) > 0 && select_num > subDishGroup.getSelected_num()) {
                                groupAddPrice = groupAddPrice.add(subDishGroup.getAdd_price());
                            }
                            else {
                                continue;
                            }
                        } else {
                            continue;
                        }

                    }

                }

                subdishTotalPrice = subdishTotalPrice.add(groupAddPrice);
                Log.i(TAG, "需要追加收取：" + groupAddPrice);

                //如果选择折扣则单价要重算
                BigDecimal totalprice = (dishPrice.add(subdishTotalPrice).add(extraPrice)).multiply(new BigDecimal(choosedDishNum));
                //0不打折，1，折金额，2，折折扣
                if (discountType == 1) {

                    // With type 1 the paid percentage is derived and the total reduced: 28 with 2
                    // off per unit gives 24, and 24/28 truncated to 0.85 gives 85.
                    if (dishDisccountPrice.compareTo(BigDecimal.ZERO) > 0 && totalprice.compareTo(BigDecimal.ZERO) > 0) {

                        dishDisscount = (totalprice.subtract(dishDisccountPrice.multiply(new BigDecimal(choosedDishNum)))
                                .divide(totalprice, 2, BigDecimal.ROUND_DOWN)//相除
                                .multiply(new BigDecimal(100))).intValue();
                        Log.i(TAG, "recal dishDisscount:" + dishDisscount);

                        totalprice = totalprice.subtract((dishDisccountPrice).multiply(new BigDecimal(choosedDishNum)));
                    }
                }
                else if(discountType == 2) {
                    // With type 2 the amount off per unit is derived and the total scaled: 28 at
                    // 80 with quantity 2 gives 28*20/2/100 = 2.80 off per unit and a total of
                    // 22.40; each division truncates to 2 decimals.
                    if (dishDisscount > 0 && dishDisscount < 100 && choosedDishNum > 0) {
                        //1.先除菜的数量，得单价
                        //2.4折，60%(100-40):100,
                        dishDisccountPrice = totalprice.multiply(new BigDecimal(100).subtract(new BigDecimal(dishDisscount)))
                                .divide(new BigDecimal(choosedDishNum), 2, BigDecimal.ROUND_DOWN)
                                .divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN);

                        Log.i(TAG, "recal dishDisccountPrice:" + dishDisccountPrice);


                        totalprice = totalprice.multiply(new BigDecimal(dishDisscount))
                                .divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN);

                        Log.i(TAG, "totalprice:" + totalprice + ";dishDisscount:" + dishDisscount);


                    }
                }

                Log.i(TAG, "discount Type:" + discountType + ";dishDisccountPrice:" + dishDisccountPrice + ";dishDisscount:" + dishDisscount);

                // The remark from GlobalParam is passed with the order-pay update.
                String remark = theGlobalParam.getOrderPayRemark("",0);
                // 点好后，该单不能打折优惠，无论折扣还是改价
                dbManager.updateOrederPay_discount2(orderId, "dish", "", remark);
                int printerid = mydish.getPrinter_id();

                Log.i(TAG, "subdishTotalPrice:" + subdishTotalPrice + ";subInfo:" + subInfo + "subIdsInfo:" + subIdsInfo + ";subInfoNums:" + subInfoNums);

                // Random sequence from 0 to 8999999, stored on the line and sent with the MQTT
                // message.
                int seq = (int) (Math.random() * 9000000);
                OrderDetail od = new OrderDetail();
                od.setSeq(seq);
                od.setDish_id(dishId);
                od.setOrder_id(this.orderId);
                od.setStatus(0);
                od.setDish_name(dishName);
                od.setDish_printid(printerid);
                od.setNumber(choosedDishNum);
                // dish_price is the unit price, possibly replaced by an order_type 1 option, while
                // price is the discounted line total.
                od.setDish_price(dishPrice);
                od.setPrice(totalprice);
                od.setDish_memo(dishMemo);
                od.setDish_additons(subInfo);
                od.setDish_addtionids(subIdsInfo);
                od.setDish_additonsNum(subInfoNums);
                od.setDish_discount(dishDisscount);
                od.setDish_discount_real(dishDisccountPrice);
                od.setDish_addition_price(subdishTotalPrice);
                od.setExtra_price(extraPrice);
                od.setDiscountItem(discount_item);

                Date curDate = new Date(System.currentTimeMillis());
                // The start time is local time as text, and it is part of the signed string below.
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String starttime = sdf2.format(curDate);

                od.setStart_time(starttime);
                int randStr = theGlobalParam.getRandNumber();
                // The sign is the MD5, via mkMD5, of order id, dish id, start time and
                // GlobalParam's random number concatenated; the same sign goes out over MQTT.
                String md5_sign_str = od.getOrder_id() + od.getDish_id() + starttime + randStr;
                String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
                od.setMd5_sign(md5_sign);

                Log.i(TAG, "md5_sign:" + md5_sign_str + ";" + od.getMd5_sign() + ";starttime:" + starttime);

                // 把菜加入数据库
                dbManager.addOrderDetail(od);

                // After the line is stored the table's status is set to 2.
                dbManager.updateMyTableOrderStatus(tableId,2);

                // Read after the insert and set on the object afterwards, so this value goes into
                // the MQTT message rather than into the stored row.
                int num = dbView.GetMaxOrderDetailNum(this.orderId);
                od.setNum(num);
                // 写入到log表
                dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item", this.orderId + ";" + dishId + ";" + dishName + ";" +totalprice+";"+subInfo,"Pos", ""));
                // The fragment is replaced first, then the host activity is told to refresh.
                changeViewToOr();
                // 更新购物车
                onItemButtonClickListener.onItemViewClick(v);

                // 同步模式下把点菜信息发送出去
                if (theGlobalParam.isSyncway && mqttClientUtil != null && tableId > 0) {
                    String dishNameExtString = "";
                    if (dishId == 0) {
                        dishNameExtString = dishName;
                    }
                    Log.i(TAG, "dishNameExtString2:" + dishNameExtString);

                    mqttClientUtil.sendClientOrder(orderId, "" + tableId, "" + dishId, num, "" + choosedDishNum,
                            "" + dishDisscount, subInfo == null ? "" : subInfo, subIdsInfo == null ? "" : subIdsInfo, dishMemo,
                            ""+extraPrice, ""+subdishTotalPrice, ""+totalprice, "" + printerid, 0, seq, starttime, md5_sign, dishPrice);
                }

                // In quick mode the bill for this order and table is started straight away.
                if (theGlobalParam.isIsquickway())
                {
                    initBill initBill=new initBill();
                    initBill.init(orderId, tableId,getActivity());
                }
                break;

            default:
                Log.i(TAG, "onClick:default");
                break;
        }
    }

    // 使用这方法，要在要给Activity程序中配置.onattach()方法
    public interface OnItemButtonClickListener {
        void onItemViewClick(View v);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement
        // OnItemButtonClickListener.
        onItemButtonClickListener = (OnItemButtonClickListener) activity;
    }

    public void showChoosedDish(int lang){
        // Fills the info, name and price labels, with the price prefixed by the currency sign and
        // two spaces.
        dishInformationTv1.setText(dishInformation);
        dishNameTv.setText(dishName);
        dishPriceTv.setText(dollarSign + "  " + dishPrice);
    }

    public static Bitmap getLoacalBitmap(String url) {
        Log.i(TAG, "url:" + url);
        // Decodes the file at the given path through imgBitmap; a missing file prints the error
        // and returns null.
        try {
            FileInputStream fis = new FileInputStream(url);
            return imgBitmap.decodeStream(fis);  ///把流转化为Bitmap图片

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void changeViewToOr()
    {
        // A new OrderFragment for the same order and table, with the activity's intent extras as
        // arguments, replaces the right-hand pane with a fade; the commit is carried out later by
        // the fragment manager.
        OrderFragment flFragrigft = new OrderFragment();
        flFragrigft.SetOrderId(orderId,tableId);
        flFragrigft.setArguments(getActivity().getIntent().getExtras());
        FragmentTransaction fragtran = getActivity().getSupportFragmentManager().beginTransaction();
        fragtran.replace(R.id.order_right_layout, flFragrigft);
        fragtran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragtran.commit();
    }

    /**
     * 关闭键盘
     * @param context
     */
    public void closeKeybord(Context context){
        Log.i(TAG, "closeKeybord");
        // Asks the input method manager to hide the keyboard using the window token of a newly
        // created View.
        InputMethodManager mInputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(new View(context).getWindowToken(), 0);
        }
    }

    /**
     * 关闭键盘
     * @param view
     */
    public void closeKeybord2(View view){
        Log.i(TAG, "closeKeybord2");
        // Hides the keyboard using the given view's window token; a null view does nothing.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) theGlobalParam.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
