/*
 * Shows the ordering screen's category strip and dish grid, and turns dish taps into order lines.
 * onCreateView reads the order id, sizes the layout from the screen width, then
 * loadDishTypeGridView2 builds the category grid and picks the current category before
 * loadDishGridView fills the dishes from the local database with happy-hour prices applied. A tap
 * or long press on a dish goes to detailshow, which hands the dish to GlobalParam and swaps in
 * ChoosedDishInfoFragment, or to quickorder, which writes or increments an order line, logs it,
 * publishes it over MQTT and may open a modifier dialog in the host activity. The current category
 * and selection are kept in GlobalParam, so they survive the fragment being rebuilt.
 */
package com.pelmeria.zenneria.Acitivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.ComboOrderUtil;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.IsChineseOrNot;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.zenneria.util.UtilHelper;
import com.pelmeria.zenneria.util.mqttService;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.Category;
import com.zenneria.model.Dish;
import com.zenneria.model.HappyHour;
import com.zenneria.model.OrderDetail;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.branedor.ZenneRiaServer;

/**
 * The host must be an OrderFragmentActivity and the application context a GlobalParam, because
 * onCreateView casts both and quickorder calls back into the activity.
 */
public class OrderFragment  extends Fragment {
    private final static String TAG = "OrderFragment";
    private DBManager dbManager;
    private DBView dbView;
    private GridView dishGridview;
    private LinearLayout dishtypeLayout;
    private List<Dish> dishList;
    private List<Category> categoryList;
    /**
     * firstDishTypeCid is the category id whose dishes are shown. tableId is the order's table, or
     * -1 when GlobalParam does not know the order; MQTT messages are only sent when it is above 0.
     */
    private int firstDishTypeCid, tableId;
    private String orderid;
    /**
     * The dish last picked by isSoldOut, quickorder or detailshow.
     */
    private Dish choosedDish;
    private OrderFragmentActivity theofactivity;
    Context context;
    private MqttClientUtil mqttClientUtil;
    private mqttService mService;
    ZenneRiaServer _soServer = null;

    private View gView ;// 记录第一次加载的视图

    private GlobalParam theGlobalParam;
    private int lang;
    /**
     * Thumbnail folders on external storage, used only in smart-menu mode and chosen by lang (0 or
     * 1).
     */
    private String imgDirEn = Environment.getExternalStorageDirectory().getPath()+"/posimage/en/";
    private String imgDirCn = Environment.getExternalStorageDirectory().getPath()+"/posimage/en/";
    /**
     * width is the usable pixel width of the dish area, computed once in onCreateView. addwidth is
     * the running row width used while wrapping buttons in loadDishTypeGridView.
     */
    private int width = 0,addwidth = 0;

    private IsChineseOrNot isChineseOrNot;
    private List<TextView> textViews;
    /**
     * Category item views recorded by adapter position, so a click can reset the colors of every
     * category.
     */
    private List<View> categoryView;
    private int curselidx = 0;
    private int displayfont = 20;
    /**
     * Row data for the two grids. Dish rows use the keys dishItemImage, dishItemTv, dishId and
     * soldout; category rows use Cateogry_name and Cateogry_id.
     */
    private ArrayList<HashMap<String, Object>> lstImageItem, lstCategoryItem;

    private GridView dishTypeLLView;

    /**
     * Category grid column width and row height in pixels. colMaxWidth grows to the widest
     * category name; colTextWidth is the per-character width used while measuring.
     */
    private int colMaxWidth = 90, colMaxHeight = 30;
    private float colTextWidth = 90;

    /**
     * Both lists are created here, so they are non-null before any load method replaces them.
     */
    public OrderFragment() {
        lstImageItem = new ArrayList<HashMap<String, Object>>();
        lstCategoryItem = new ArrayList<HashMap<String, Object>>();
    }

    /**
     * Call before the view is created. Otherwise onCreateView falls back to the ORDERID extra of
     * the activity intent, and tableId stays 0 unless set here.
     */
    public void SetOrderId(String oid, int tid) {
        this.orderid = oid;
        this.tableId = tid;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_order, null, false);
        gView = view;
        Log.i("TAG", "onCreateView");
        // When no order id was passed in, it is read from the hosting activity's intent, which
        // must then carry an ORDERID extra.
        if(orderid == null)
        {
            Bundle bundle = getActivity().getIntent().getExtras();
            orderid = bundle.getString("ORDERID");

        }
        theGlobalParam = (GlobalParam) getActivity().getApplicationContext();
        _soServer = theGlobalParam.getServer();
        // The preset tableId is kept only when GlobalParam knows the order. An unknown order gives
        // -1, which turns off the MQTT sends and table updates that check for a table above 0.
        tableId = theGlobalParam.getOrderIdValue(orderid) != -1 ? tableId : -1;
        lang = theGlobalParam.getCurlanguage();

        float scale = this.getResources().getDisplayMetrics().density;
        // Converts 72dp to pixels, rounding to nearest. At density 1.5 this is (int)(108.5) = 108.
        int leftWidthPading = (int) (72.0f * scale + 0.5f);
        double realW = getscreenX() * 1;
        realW = realW * 0.7;
        Log.i("PHPDB", "the screen width is " + getscreenX());
        Log.i("PHPDB", "the real width is " + realW);
        Log.i("PHPDB", "the left padding width is " + leftWidthPading);

        // Worked example: a 1280px-wide screen gives realW 896; minus 108 this makes width 788,
        // the space the dish and category grids are sized against.
        width = (int) realW - leftWidthPading;// 减掉左边的宽度

        Log.i("PHPDB", "the width is " + width);

        dbManager = DBManager.getInstance(getActivity());
        dbView = DBView.getInstance(getActivity());
        dishGridview = (GridView) view.findViewById(R.id.dishgridview);

        // Built here from the shared database helpers and GlobalParam; quickorder uses it to
        // publish new or changed order lines.
        mqttClientUtil = new MqttClientUtil(dbView, dbManager, theGlobalParam, theGlobalParam.getApplicationContext());
        mService = theGlobalParam.getMService();

        dishTypeLLView = (GridView) view.findViewById(R.id.dishtype_ll_view);

        // Must run before loadDishGridView, because it sets firstDishTypeCid to the saved category
        // or the first one.
        loadDishTypeGridView2();// 加载左边的菜式分类

        loadDishGridView(lang, firstDishTypeCid);// 加载当前分类的菜式

        // Kept for quickorder, which asks the activity to show the modifier dialog or refresh the
        // order detail.
        theofactivity = (OrderFragmentActivity) getActivity();

        return view;

    }

    /**
     * Reloads the dishes of the current category, for example after sold-out or price data has
     * changed.
     */
    public void loadDishGridView() {
        loadDishGridView(lang, firstDishTypeCid);// 加载当前分类的菜式
    }

    /**
     * Builds the category GridView. Its column width fits the widest name, and its container's
     * height is capped at three rows.
     */
    public void loadDishTypeGridView2() {
        colMaxWidth = 90;
        colMaxHeight = 30;
        colTextWidth = 14;
        // With no categories it returns early, leaving firstDishTypeCid as it was; onCreateView
        // still loads dishes for that id.
        categoryList = theGlobalParam.getLsCategoriesByTime();

        if(categoryList == null || categoryList.size() == 0)
        {
            return ;
        }
        // A saved value of 0 means no category has been chosen yet, so the first category in the
        // list becomes current and is saved back.
        firstDishTypeCid = theGlobalParam.getCurFirstDishtype();
        if (firstDishTypeCid == 0) {
            firstDishTypeCid = categoryList.get(0).getCategory_id();// 取第一个菜式分类
            theGlobalParam.setCurFirstDishtype(firstDishTypeCid);// 更新为第一个菜式分类
        }
        curselidx = theGlobalParam.getCurSelIdx();
        Log.i(TAG, "getid curselidx = " + curselidx);
        lstCategoryItem = new ArrayList<HashMap<String, Object>>();

        Log.i("PHPDB", "初始化數據");
        Log.i("---categoryList.size---", categoryList.size()+"");


        // The map keys are spelled Cateogry_name and Cateogry_id; the adapter and getView read
        // them under exactly these names.
        for (Category category : categoryList) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Cateogry_name", category.getCategory_name());
            map.put("Cateogry_id", category.getCategory_id());
            lstCategoryItem.add(map);
        }

        categoryView = new ArrayList<View>();
//按照该分类中最宽的column来设置GridView
        SimpleAdapter saImageItems = new SimpleAdapter(
                getActivity(),
                lstCategoryItem,
                R.layout.gridview_item_category,
                new String[] {"Cateogry_name"},
                new int[] {R.id.categoryNameTv})
        {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent){
                // Reuses the recycled view when the GridView offers one and inflates a new item
                // only when none is given.
                View v = convertView;
                if(v == null) {
                    LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.gridview_item_category, null);
                }

                TextView categoryNameTv = (TextView)v.findViewById(R.id.categoryNameTv);
                categoryNameTv.setText(lstCategoryItem.get(position).get("Cateogry_name").toString());
                Log.i("PHPDB", "categoryName:"+lstCategoryItem.get(position).get("Cateogry_name").toString());

                boolean addCategoryView = false;
                Log.i("PHPDB", "position:"+position);
                // The loop finds ci == position exactly when position is below the list size, so
                // only the first view seen for each position is recorded.
                if(categoryView.size() > 0)
                {
                    for(int ci=0;ci<categoryView.size();ci++)
                    {
                        if(ci == position)
                        {
                            Log.i("PHPDB", position+"已经存在");
                            addCategoryView = true;
                            break;
                        }
                    }
                }
                if(!addCategoryView)
                {
                    Log.i("PHPDB", position+" added.");
                    categoryView.add(position, v);
                }

                String Cateogry_id_str = lstCategoryItem.get(position).get("Cateogry_id").toString();
                int Category_id = Integer.parseInt(Cateogry_id_str);
                Log.i("PHPDB", "cur id:"+firstDishTypeCid+";category id:"+Category_id);
                // The current category (firstDishTypeCid) is drawn blue and all others grey. This
                // runs on every bind, so recycled views get the right color.
                if (firstDishTypeCid == Category_id) {
                    categoryNameTv.setTextColor(Color.WHITE);
                    categoryNameTv.setBackgroundColor(Color.parseColor("#6EB3F8"));
                } else {
                    categoryNameTv.setTextColor(Color.WHITE);
                    categoryNameTv.setBackgroundColor(Color.parseColor("#A7A6A6"));
                }
                return v;
            }
        };
        dishTypeLLView.setAdapter(saImageItems);
//动态设置列宽
        float scale = this.getResources().getDisplayMetrics().density;
        // dp-to-pixel conversions with rounding. At density 1.5, colMaxHeight becomes (int)(60.5)
        // = 60px per category row.
        colTextWidth = (int) (16.0f * scale + 0.5f);
        colMaxHeight = (int) (40.0f * scale + 0.5f);
        Log.i("PHPDB", "colTextWidth:"+colTextWidth+";colMaxHeight:"+colMaxHeight + ";scale:"+scale);
        for(Category category : categoryList)
        {
            int ii = 0;
            int colWidth = 0;
            // Each character of the name is measured on its own. Non-Chinese characters count
            // 10dp; Chinese ones count 20dp above density 1 and 16dp otherwise. At density 1.5,
            // "Soup" is 4 × 15 = 60px and a two-character Chinese name is 2 × 30 = 60px.
            String category_name_arr[] = category.getCategory_name().split("");
            for(ii=0;ii<category_name_arr.length;ii++)
            {
                if(category_name_arr[ii] == null)
                {
                    continue;
                }
                //判断是中文还是英文，来决定字符的宽度
                boolean isCh = isChineseOrNot.isChinese(category_name_arr[ii]);
                if(!isCh)
                {
                    colTextWidth = (int) (10 * scale + 0.5f);
                }else{
                    if(scale > 1)
                    {
                        colTextWidth = (int) (20 * scale + 0.5f);
                    }else{
                        colTextWidth = (int) (16 * scale + 0.5f);
                    }
                }
                colWidth = (int) (colWidth + colTextWidth);
                Log.i("PHPDB", "category_name text:"+category_name_arr[ii]+";colWidth:"+colWidth+";isCh:"+isCh+";");
            }
            Log.i(TAG, "category Text width:"+category.getCategory_name()+";length:"+category_name_arr.length+";width:"+ colWidth + ";colMaxWidth:" + colMaxWidth );
            // colMaxWidth was reset to 90 at the top, so names narrower than 90px keep the 90px
            // column.
            if(colWidth > colMaxWidth)
            {
                colMaxWidth = colWidth;
            }
        }
        Log.i("PHPDB", "根據計算的結果，重新改變導航列表的高度，colMaxWidth："+colMaxWidth);
        dishTypeLLView.setColumnWidth(colMaxWidth);
//设置导航的高度
        float colNums = width / colMaxWidth;
        BigDecimal rowNums = new BigDecimal(0);
        if(categoryList.size() > 0)
        {
            BigDecimal d1 = new BigDecimal(categoryList.size());
            BigDecimal d2 = new BigDecimal(colNums);
            // Rows needed, truncated to two decimals. 12 categories over 6 columns give 2.00; 8
            // give 1.33.
            rowNums = d1.divide(d2, 2, BigDecimal.ROUND_DOWN);
        }else{
            rowNums = new BigDecimal(1);
        }

        dishtypeLayout = (LinearLayout) gView
                .findViewById(R.id.dishtype_ll);
        ViewGroup.LayoutParams params = dishtypeLayout.getLayoutParams();
        int rowLimit = 3;//最多保持3行
        // compareTo returning 1 means more than three rows. In that case the strip is fixed at
        // three rows (3 × 60 = 180px at density 1.5) and the grid scrolls.
        if(rowNums.compareTo(new BigDecimal(rowLimit)) == 1)
        {
            params.height = colMaxHeight * rowLimit;
        }else{
            // Rounding mode 0 is BigDecimal.ROUND_UP, so a partial row counts as a whole one: 1.33
            // becomes 2 rows, or 120px at 60px per row.
            params.height = colMaxHeight * (rowNums.setScale(0, 0).intValue());
        }
        dishtypeLayout.setLayoutParams(params);


        dishTypeLLView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                Log.i(TAG, "点击选择分类的数据。");
                Log.i("PHPDB", "categoryView SIZE:" + categoryView.size());
                // All recorded category views are reset to grey first, so only the clicked one
                // ends up highlighted.
                for(int ci=0;ci<categoryView.size();ci++){
                    View cv = categoryView.get(ci);
                    TextView categoryNameTv = (TextView)cv.findViewById(R.id.categoryNameTv);
                    categoryNameTv.setBackgroundColor(Color.parseColor("#A7A6A6"));
                    categoryNameTv.setTextColor(Color.WHITE);
                }
                if(arg1 != null){
                    TextView categoryNameTv = (TextView)arg1.findViewById(R.id.categoryNameTv);
                    categoryNameTv.setTextColor(Color.WHITE);
                }
                int index = 0;

                // Walks the list to the clicked position arg2. It saves that category's id as the
                // selection, then reloads the dishes and saves the id as the current category.
                for (Category caterCategory : categoryList){
                    if (index == arg2){
                        if(arg1 != null){
                            Log.i("PHPDB", "设置选中的效果");
                            TextView categoryNameTv = (TextView)arg1.findViewById(R.id.categoryNameTv);
                            Log.i("PHPDB", "categoryNameTv:"+categoryNameTv.getText());
                            categoryNameTv.setTextColor(Color.WHITE);
                            categoryNameTv.setBackgroundColor(Color.parseColor("#6EB3F8"));
                        }
                        theGlobalParam.setCurSelIdx(caterCategory.getCategory_id());
                        Log.i(TAG, "getid = " + caterCategory.getCategory_id());
                        int cid = caterCategory.getCategory_id();// 获取菜式分类的标识号
                        firstDishTypeCid = cid;
                        loadDishGridView(lang, cid);// 更新菜式单元
                        theGlobalParam.setCurFirstDishtype(cid);// 更新为最新的菜式分类

                    }
                    index++;
                }


            }
        });
    }

    /**
     * Queries the dishes of category cid in language lang, applies happy-hour prices and binds
     * them to the dish grid. In smart-menu mode each item shows an image; otherwise it shows text
     * only.
     */
    public void loadDishGridView(int lang, int cid) {

        Log.i(TAG, "loadDishGridView" + lang + ",cid=" + cid);
        dishList = dbView.queryDish2(lang, cid);
        //取出每份钟价商品
        List<HappyHour> lsHappyHour = theGlobalParam.getLsHappyHour();
        int lsHappyHourSize = 0;
        // A null happy-hour list is treated as empty, so no prices are overridden.
        if(lsHappyHour != null)
        {
            lsHappyHourSize = lsHappyHour.size();
        }
        lstImageItem = new ArrayList<HashMap<String, Object>>();

        Log.i("PHPDB", "初始化數據");
        Log.i("---dishList.size---", dishList.size()+"");

        for(Dish dishes : dishList) {
            if(lsHappyHourSize > 0) {
                // Overwrites the price on the Dish object itself, so quickorder later charges the
                // happy-hour price. If several entries match one dish, the last one wins.
                for(HappyHour hh : lsHappyHour) {
                    if(dishes.getDish_id() == hh.getDishid())
                    {
                        Log.i(TAG, "dish id:"+dishes.getDish_id()+";"+hh.getDishid()+";price:"+dishes.getDish_price()+";"+hh.getPrice());
                        dishes.setDish_price(hh.getPrice());
                    }
                }
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The image path is only stored in smart-menu mode: lang 0 uses imgDirEn, lang 1 uses
            // imgDirCn, and any other value stores no image key.
            if (theGlobalParam.getUiSet().getSmartmenu() == 1){
                if (lang == 0) {
                    Log.i("PHPDB", "EN IMAGE PATH:"+imgDirEn + dishes.getThumbnail());
                    map.put("dishItemImage", imgDirEn + dishes.getThumbnail());
                } else if (lang == 1) {
                    Log.i("PHPDB", "CN IMAGE PATH:"+imgDirCn + dishes.getThumbnail());
                    map.put("dishItemImage", imgDirCn + dishes.getThumbnail());
                } else {
                    Log.i("----orderFragment----","long值不正确");
                }
            }
            String dish_name = dishes.getDish_name();
            //判断是否卖光
            if(dishes.getSoldout() == 1)
            {
                // A sold-out dish gets the localized sold-out title appended to its name. It stays
                // in the list but is refused by isSoldOut.
                dish_name = dish_name+"("+getString(R.string.soldout_title)+")";
            }
            Log.i(TAG, "dish_name:"+dish_name);
            // The label puts the price on a second line in brackets, for example "Tea\n(3.50)".
            map.put("dishItemTv", dish_name+"\n("+dishes.getDish_price()+")");
            map.put("dishId", dishes.getDish_id());
            map.put("soldout", dishes.getSoldout());
            lstImageItem.add(map);
        }

        Log.i("PHPDB", "SET FONT SIZE1");
        displayfont = theGlobalParam.getUiSet().getDisplayfont();
        // A display font of zero or below falls back to 20sp.
        if(displayfont <= 0)
        {
            displayfont = 20;
        }
        Log.i("PHPDB", "displayfont:"+displayfont);
        Log.i("PHPDB", "smart menu is :"+theGlobalParam.getUiSet().getSmartmenu());
        float scale = this.getResources().getDisplayMetrics().density;
        if (theGlobalParam.getUiSet().getSmartmenu() == 1) {
            SimpleAdapter saImageItems = new SimpleAdapter(  // lstImageItem是需要绑定到GridView的数据源
                    getActivity(),
                    lstImageItem,
                    R.layout.gridview_item_dish,
                    new String[] {"dishItemImage", "dishItemTv", "dishId"},
                    new int[] {R.id.dishItemImage, R.id.dishItemTv, R.id.DISHID})
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent){
                    View v = convertView;
                    // Items are a quarter of the usable width at a 4:3 ratio. Width 788 gives 197
                    // × 147px.
                    int imgItemWidth = width / 4;
                    int imgItemHeight = (int)(imgItemWidth * 0.75);
                    Log.i("PHPDB", "imgItemWidth:"+imgItemWidth+";imgItemHeight:"+imgItemHeight);
                    if(v == null) {
                        Log.i("PHPDB", "v is null");
                        LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(R.layout.gridview_item_dish, null);
                    }

                    ImageView imgItem = (ImageView)v.findViewById(R.id.dishItemImage);
                    imgItem.getLayoutParams().height = imgItemHeight;
                    imgItem.getLayoutParams().width = imgItemWidth;

                    Bitmap bitmap = ChoosedDishInfoFragment.getLoacalBitmap(lstImageItem.get(position).get("dishItemImage").toString());

                    TextView dishItemTv = (TextView)v.findViewById(R.id.dishItemTv);
                    String soldout = lstImageItem.get(position).get("soldout").toString();
                    int soldout_int = Integer.parseInt(soldout);
                    // The color is reset to black on every bind, because a recycled view may still
                    // carry the grey of a sold-out dish.
                    dishItemTv.setTextColor(Color.BLACK);
                    if(soldout_int == 1)
                    {
                        dishItemTv.setTextColor(Color.GRAY);
                        Bitmap markBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.soldout);
                        // For sold-out dishes the sold-out drawable is painted over the thumbnail
                        // at its top-left corner.
                        bitmap = theGlobalParam.addMarkToImageMap(bitmap, markBitmap, 0, 0);//在原图的坐标画图。
                    }
                    imgItem.setImageBitmap(bitmap);
                    // Image mode uses a fixed 18sp, while text mode uses the configured
                    // displayfont.
                    dishItemTv.setTextSize(18);
                    dishItemTv.setText(lstImageItem.get(position).get("dishItemTv").toString());

                    TextView DISHIDTv = ((TextView)v.findViewById(R.id.DISHID));
                    DISHIDTv.setText(lstImageItem.get(position).get("dishId").toString());
                    // The dish id is bound into a hidden TextView and never shown.
                    DISHIDTv.setVisibility(View.GONE);
                    return v;
                }
            };
            dishGridview.setAdapter(saImageItems);
        }else {
            SimpleAdapter saImageItems = new SimpleAdapter(  // lstImageItem是需要绑定到GridView的数据源
                    getActivity(),
                    lstImageItem,
                    R.layout.gridview_item_dish2,
                    new String[] {"dishItemTv", "dishId"},
                    new int[] {R.id.dishItemTv, R.id.DISHID})
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent){
                    View v = convertView;
                    if(v == null) {
                        LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(R.layout.gridview_item_dish2, null);
                    }
                    TextView dishItemTv = (TextView)v.findViewById(R.id.dishItemTv);
                    dishItemTv.setTextSize(displayfont);
                    dishItemTv.setText(lstImageItem.get(position).get("dishItemTv").toString());
                    // Fixed 120dp text-item height, for example (int)(180.5) = 180px at density
                    // 1.5.
                    int itemHeight = (int) (120.0f * scale + 0.5f);
                    dishItemTv.setHeight(itemHeight);

                    TextView DISHIDTv = ((TextView)v.findViewById(R.id.DISHID));
                    DISHIDTv.setText(lstImageItem.get(position).get("dishId").toString());
                    DISHIDTv.setVisibility(View.GONE);

                    String soldout = lstImageItem.get(position).get("soldout").toString();
                    int soldout_int = Integer.parseInt(soldout);
                    dishItemTv.setTextColor(Color.BLACK);
                    if(soldout_int == 1)
                    {
                        dishItemTv.setTextColor(Color.GRAY);
                    }
                    return v;
                }
            };
            dishGridview.setAdapter(saImageItems);
        }
        dishGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // Order mode 0 makes a tap open the detail page and a long press quick-order. Any
                // other mode swaps the two.
                if (theGlobalParam.getUiSet().getOrdermode() == 0) {
                    detailshow(arg2);
                } else {
                    quickorder(arg2);
                }


            }

        });


        dishGridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (theGlobalParam.getUiSet().getOrdermode() == 0) {
                    quickorder(arg2);
                } else {
                    detailshow(arg2);
                }
                // Returning true consumes the long press, so the tap handler does not also run.
                return true;
            }
        });

    }

    /**
     * 根据idx判断选中的菜式是否已经卖光了。
     * @param idx 指定菜式的idx
     * @return 卖光了true，没有卖光false
     */
    private boolean isSoldOut(int idx)
    {
        // Also sets choosedDish as a side effect. The index must be valid for the dishList last
        // loaded by loadDishGridView.
        choosedDish = dishList.get(idx);
        if(choosedDish.getSoldout() == 1) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.soldout_message), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * 快速点菜
     *
     * @param idx
     */
    private void quickorder(int idx) {
        // Sold-out dishes stop here after the toast; nothing is written.
        if(isSoldOut(idx))
        {
            return;
        }
        theGlobalParam.setLazycount(0);// 通知activity, 有过点菜操作了，重新计时
        choosedDish = dishList.get(idx);
        Log.i("---quickorder---",  choosedDish.getDish_name()+";idx:"+idx+";choosedDish:"+choosedDish.toString());
        // Existing lines of this order, scanned for the same dish so it can be counted up instead
        // of added again.
        List<OrderDetail> lsOrderDetails = dbView.querySelfOrderDetail(orderid);
        Log.i("PHPDB", "lsOrderDetails size:"+lsOrderDetails.size());
        boolean is_update = false;
        int num = 0, seq = 0, Number = 1;
        BigDecimal totalprice = choosedDish.getDish_price();
        Log.i("PHPDB", "開始計算程序運行時間。 ");
        long startTime = System.currentTimeMillis();    //获取开始时间
        for(OrderDetail orderDetail : lsOrderDetails) {
            // 已经点过同样菜,
            if (orderDetail.getDish_id() == choosedDish.getDish_id()) {

                Log.i("PHPDB", "status:"+orderDetail.getStatus()+";additons:" + orderDetail.getDish_additons());
                Log.i("PHPDB", "getAutoincrease:" + theGlobalParam.getUiSet().getAutoincrease());
                // The existing line is only counted up when it is still status 0, has no
                // additions, auto-increase is on and combo mode is off. Any line with modifiers,
                // or any combo order, gets a new line instead.
                if (orderDetail.getStatus() == 0 && orderDetail.getDish_additons().isEmpty() && theGlobalParam.getUiSet().getAutoincrease() == 1 && theGlobalParam.getUiSet().getSet_combo() == 0) {
                    Log.i("PHPDB", "UPDATE DISH NUMBERS");
                    is_update = true;
                    // Example: a line with number 2 and price 20 for a dish at 10 becomes number 3
                    // with a total price of 30.
                    Number = orderDetail.getNumber() + 1;
                    orderDetail.setNumber(orderDetail.getNumber() + 1);
                    num = orderDetail.getNum();
                    seq = orderDetail.getSeq();
                    String start_time = orderDetail.getStart_time();
                    totalprice = orderDetail.getPrice().add(choosedDish.getDish_price());
                    Log.i("PHPDB", "num:"+num+";totalprice:"+totalprice+";number:"+Number);
                    dbManager.updateOrderDetail_dishnum(num,totalprice, Number);

                    // The change is only published when a table is set and the sync setting (or
                    // status -1) holds.
                    if((theGlobalParam.isSyncway || orderDetail.getStatus() == -1) && tableId > 0){
                        if (mqttClientUtil != null)
                            mqttClientUtil.sendModifyOrder(tableId+"", num, orderid,
                                    orderDetail.getDish_id(), totalprice, Number, seq);
                    }
                }
                // Only the first line with this dish is examined. If it fails the conditions
                // above, is_update stays false and a new line is added below.
                break;
            }
        }
        long endTime = System.currentTimeMillis(); //获取结束时间
        Log.i("PHPDB", "Point 1 time:"+(endTime - startTime)+"ms");
        String starttime = "";
        if (!is_update) {
            // Random sequence number in the range 0 to 8,999,999; it is stored on the line and
            // sent with the MQTT message.
            seq = (int)(Math.random()*9000000);

            OrderDetail od = new OrderDetail();
            od.setSeq(seq);
            od.setDish_id(choosedDish.getDish_id());
            od.setOrder_id(orderid);
            od.setStatus(0);
            od.setDish_name(choosedDish.getDish_name());
            od.setDish_printid(choosedDish.getPrinter_id());
            // Number is still 1 here, because it is only raised in the update path.
            od.setNumber(Number);//number 为1
            od.setDish_price(choosedDish.getDish_price());
            od.setPrice(totalprice);
            od.setDish_memo("");
            od.setDish_additons("");
            od.setDish_addtionids("");
            // A discount of 100 is stored on every new line, together with empty additions and
            // zero extra prices.
            od.setDish_discount(100);
            od.setDish_addition_price(new BigDecimal(0));
            od.setExtra_price(new BigDecimal(0));
            od.setDiscountItem(choosedDish.getDiscountItem());
            od.setDevice("POS");
            // 时间戳，格式如：yyyy-MM-dd HH:mm:ss
            java.util.Date curDate = new java.util.Date(System.currentTimeMillis());
            // Start time as "yyyy-MM-dd HH:mm:ss", for example "2000-01-31 18:05:09"; it also
            // feeds the signature below.
            SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            starttime = sdf2.format(curDate);
            od.setStart_time(starttime);

            endTime = System.currentTimeMillis(); //获取结束时间
            Log.i("PHPDB", "Point 2 time:"+(endTime - startTime)+"ms");

            int rand_int = theGlobalParam.getRandNumber();
            // The signature is GlobalParam.mkMD5 over order id, dish id, start time and a random
            // number, in that order, so it differs between two orders of the same dish in the same
            // second.
            String md5_sign_str = od.getOrder_id() + od.getDish_id() + starttime + rand_int;
            String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
            od.setMd5_sign(md5_sign);
            Log.i(TAG, "md5_sign:"+md5_sign_str+";"+od.getMd5_sign()+";starttime:"+starttime);
            dbManager.addOrderDetail(od);

            endTime = System.currentTimeMillis();
            Log.i("PHPDB", "Point 3 time:"+(endTime - startTime)+"ms");

            // Marks the table with status 2 after the first line is added.
            dbManager.updateMyTableOrderStatus(tableId, 2);

            endTime = System.currentTimeMillis();
            Log.i("PHPDB", "Point 4 time:"+(endTime - startTime)+"ms");

            // num is read back as the highest line number of the order after the insert. It is
            // used for the MQTT message and for the modifier dialog.
            num = dbView.GetMaxOrderDetailNum(orderid);

            endTime = System.currentTimeMillis();
            Log.i("PHPDB", "Point 5 time:"+(endTime - startTime)+"ms");

            od.setNum(num);
            endTime = System.currentTimeMillis();
            Log.i("PHPDB", "Point 6 time:"+(endTime - startTime)+"ms");

            dbManager.addSystemLog(UtilHelper.GenSystemLogString("Order item", orderid+";"+choosedDish.getDish_id()+";"+
                    choosedDish.getDish_name()+";"+totalprice+";", "Pos", ""));// 保存logs
            endTime = System.currentTimeMillis();
            Log.i("PHPDB", "Point 7 time:"+(endTime - startTime)+"ms");
//套餐点餐
            Log.i(TAG, "set combo:"+theGlobalParam.getUiSet().getSet_combo());
            // In combo mode ComboOrderUtil re-checks the whole order after the new line is added.
            if(theGlobalParam.getUiSet().getSet_combo() == 1)
            {
                ComboOrderUtil comboOrderUtil = new ComboOrderUtil(dbView, dbManager, theGlobalParam, context);
                comboOrderUtil.checkAddComboOrderDetail(orderid, lang);
            }


            // A new line is only published when a table is known.
            if (mqttClientUtil != null && tableId > 0) {
                String dishNameExtString = "";
                //如果是商品ID为0的项目，发送商品名称到零，商品ID设置为0.
                if(choosedDish.getDish_id() == 0)
                {
                    dishNameExtString = choosedDish.getDish_name();
                }
                Log.i(TAG, "dishNameExtString:"+dishNameExtString);
                mqttClientUtil.sendClientOrder(orderid, tableId+"", choosedDish.getDish_id()+dishNameExtString,
                        num, "" + Number, "100", "", "", "", "0", "0",
                        "" + totalprice, "" + choosedDish.getPrinter_id(),
                        0, seq, starttime, md5_sign, choosedDish.getDish_price());
            }
        }

        // In quick mode the bill is set up right after each order.
        if(theGlobalParam.isIsquickway())
        {
            initBill inb = new initBill();
            inb.init(orderid,tableId,getActivity());
        }

        endTime = System.currentTimeMillis();
        Log.i("PHPDB", "Point 8 time:"+(endTime - startTime)+"ms");
//在这里触发选择附加资讯的窗口。
        int ModifierGroup = theGlobalParam.getUiSet().getModifierGroup();
        Log.i("PHPDB", "ModifierGroup:" + ModifierGroup);
        if (ModifierGroup == 0) {
            Log.i("PHPDB", "在这里触发选择附加资讯的窗口");
            Dish dish = dbView.getDishById(lang, choosedDish.getDish_id());
            // Strips the literal text null (in three casings) and "[]", so an empty or null-like
            // modifier string counts as no modifiers.
            String dish_modifier = dish.getModifier()
                    .replace("null", "")
                    .replace("Null", "")
                    .replace("NULL", "")
                    .replace("[]", "");
            Log.i(TAG, "dish modifier:"+dish_modifier);
            if(dish_modifier != null && !dish_modifier.isEmpty()) {
                Log.i(TAG, "open dialog");
                theofactivity.showQuickAppendix(num,choosedDish.getDish_id());
            } else {
                theofactivity.socketShowOrderDetail();
            }
        }
        endTime = System.currentTimeMillis();

        Log.i("PHPDB", "程序运行时间： " + (endTime - startTime) + "ms");//输出程序运行时间
    }

    /**
     * Hands the tapped dish to GlobalParam, where ChoosedDishInfoFragment reads it, then swaps the
     * right pane.
     */
    private void detailshow(int idx) {
        theGlobalParam.setLazycount(0);// 通知activity, 有过点菜操作了，重新计时
        choosedDish = dishList.get(idx);// 拿出菜式单元对应的菜式bean
        Log.i("---????????---", choosedDish.getDish_name()+"");
        // 更新详情页, 传递最新choosedDish
        theGlobalParam.setChoosedDish(choosedDish);

        changeViewToCh();
    }

    /**
     * 改变fragment
     */
    public void changeViewToCh() {
        Log.i(TAG, "changeViewToCh");

        // A new detail fragment is created on each call and given the same order and table.
        ChoosedDishInfoFragment flchoosedish = new ChoosedDishInfoFragment();

        flchoosedish.SetOrderId(orderid,tableId);
        Log.i(TAG, ">>>>>>>>>>>>>>>>>>>>changeViewToCh>"+orderid);
        FragmentTransaction fragtran = getActivity().getSupportFragmentManager()
                .beginTransaction();
        fragtran.replace(R.id.order_right_layout, flchoosedish);
        fragtran.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state; the change may then be lost on restore.
        fragtran.commitAllowingStateLoss();
    }

    /**
     * Older category strip built from TextView rows that wrap at width. dishtypeLayout must
     * already be set, which loadDishTypeGridView2 does once categories exist.
     */
    public void loadDishTypeGridView() {
        dishtypeLayout.removeAllViews();
        addwidth = 0;

        textViews = new ArrayList<TextView>();
        categoryList = theGlobalParam.getLsCategoriesByTime();

        if(categoryList == null || categoryList.size() == 0)
        {
            return ;
        }

        firstDishTypeCid = theGlobalParam.getCurFirstDishtype();// 取出现在的菜式分类
        if (firstDishTypeCid == 0) {
            firstDishTypeCid = categoryList.get(0).getCategory_id();// 取第一个菜式分类
            theGlobalParam.setCurFirstDishtype(firstDishTypeCid);// 更新为第一个菜式分类
        }
        curselidx = theGlobalParam.getCurSelIdx();
        Log.i(TAG, "getid curselidx = " + curselidx);

        int i1 = 0;

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(5,0,5,5);
        for (Category category : categoryList) {
            Log.i(TAG, "loadDishTypeGridView category::" + category.getCategory_name());
            TextView tv = new TextView(getActivity());
            tv.setText(category.getCategory_name());

            // Estimated text width is half the text size per character. With text size 24px,
            // "Noodles" (7 characters) gives 84, so the button is 144px wide and takes 149px with
            // spacing.
            int x = (int) ((tv.getText().toString().length())
                    * tv.getTextSize() / 2);

            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // The view id is the category's index, which the click handler uses to look the
            // category up in categoryList.
            tv.setId(i1);// 设置button不同的Id

            tv.setWidth(x+60);
            tv.setHeight(40);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "onClick:loadDishTypeGridView->click");
                    for (TextView textView : textViews) {
                        if (textView.getId() == v.getId()) {
                            // The clicked button turns orange-dark and the others light. Its index
                            // is saved as the selection and its dishes are loaded.
                            textView.setBackground(getResources().getDrawable(R.drawable.button_orange_bg22));
                            textView.setTextColor(Color.WHITE);

                            theGlobalParam.setCurSelIdx(v.getId());
                            Log.i(TAG, "getid = " + v.getId());
                            Category caterCategory = categoryList.get(v.getId());// 获取Button对应的category
                            int cid = caterCategory.getCategory_id();// 获取菜式分类的标识号
                            firstDishTypeCid = cid;
                            loadDishGridView(lang, cid);// 更新菜式单元
                            theGlobalParam.setCurFirstDishtype(cid);// 更新为最新的菜式分类
                        } else {
                            textView.setBackground(getResources().getDrawable(R.drawable.button_orange_bg11));
                            textView.setTextColor(Color.WHITE);
                        }

                    }
                }
            });
            addwidth += (x + 60+ 5);
            textViews.add(tv);
            Log.i(TAG, "the button width is :"
                    + (x + 60+ 5) + "; addwidth="
                    + addwidth + "--width=" + width + "::::" + tv.getText());
            // A button that pushes the row past width closes the current row and starts a new one,
            // which then counts only that button's width.
            if (addwidth > width) {
                // 换行
                dishtypeLayout.addView(layout);


                layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(5,0,5,5);
                layout.addView(tv);
                addwidth = (x + 60+ 5);
            } else {
                layout.addView(tv);
            }
            i1++;
            // The last row is added once the final category has been placed, because rows are
            // otherwise only added when they overflow.
            if (i1 == categoryList.size()) {

                dishtypeLayout.addView(layout);
            }
        }

        // Restores the highlight from the saved curselidx, matched against each button's index id.
        if (textViews != null && textViews.size() > 0) {
            for (TextView textView : textViews) {
                if (textView.getId() == curselidx) {
                    textView.setBackground(getResources().getDrawable(R.drawable.button_orange_bg22));
                    textView.setTextColor(Color.WHITE);

                } else {
                    textView.setBackground(getResources().getDrawable(R.drawable.button_orange_bg11));
                    textView.setTextColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Screen width in pixels from the resources' display metrics; onCreateView sizes the layout
     * from it.
     */
    public int getscreenX() {

        DisplayMetrics dm = getScreenWH();

        int dmwidth = dm.widthPixels;
        int dmheight = dm.heightPixels;

        return dmwidth;

    }

    /**
     * Screen height in pixels, logged together with the width.
     */
    public int getscreenY() {

        DisplayMetrics dm = getScreenWH();

        int dmwidth = dm.widthPixels;
        int dmheight = dm.heightPixels;
        Log.i("DisplayMetrics::--w---", "" + dmwidth);
        Log.i("DisplayMetrics::--h---", "" + dmheight);


        return dmheight;

    }

    /**
     * Width in dp minus (150 − xdpi). For example, 1280px at density 2 with xdpi 160 gives 640 −
     * (−10) = 650.
     */
    public int getscreenRealX() {

        DisplayMetrics dm = getScreenWH();

        int dmwidth = dm.widthPixels;
        int dmheight = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        int realW =  (int) (dmwidth / density - (150 - dm.xdpi));

        Log.i("DisplayMetrics::--w---", "" + dmwidth);
        Log.i("DisplayMetrics::--h---", "" + dmheight);
        Log.i("DisplayMetrics::--density---", "" + density);
        Log.i("DisplayMetrics::--densityDpi---", "" + densityDpi);
        Log.i("DisplayMetrics::--xdpi---", "" + dm.xdpi);
        Log.i("DisplayMetrics::--ydpi---", "" + dm.ydpi);

        return realW;

    }

    /** 获得屏幕宽度和高度 */
    protected DisplayMetrics getScreenWH() {
        // The new instance is replaced at once by the resources' metrics object, which is what
        // gets returned.
        DisplayMetrics dmWH = new DisplayMetrics();

        dmWH = getActivity().getResources().getDisplayMetrics();

        return dmWH;

    }

}
