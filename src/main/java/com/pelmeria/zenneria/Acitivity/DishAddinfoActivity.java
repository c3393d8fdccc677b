/*
 * Lets the user change the add-ons, memo and extra price of one dish line already on an order,
 * which the intent extra "num" identifies. onCreate loads that line and fills the fields. It then
 * calls initdata, initMyAdapter and initDishAddInfoTypeGridview, in that order, because the
 * adapters are built from the group list and row maps that initdata fills at matching indices. A
 * grid of groups switches which group's checkbox adapter the list shows. On OK, onClick turns the
 * choices into a new price, saves it through DBManager and publishes it over MQTT. When the add-on
 * text changed on a submitted order, it also prints a change slip. The result is -1 (RESULT_OK)
 * after a save and 0 otherwise.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.zenneria.util.priceUtil;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.branedor.ZenneRiaServer;

import org.json.JSONArray;
import org.json.JSONException;

public class DishAddinfoActivity extends Activity implements View.OnClickListener{
	protected static final String TAG = "DishAddinfoActivity";
	private Context context;
	EditText extraMemoEV;
	EditText extraEV;
	ListView dishInfoListView;
	ImageButton ok,cancel;
	/**
	 * The next four values come from the intent extras; num is the key used both to read the order
	 * line and to write it back.
	 */
	private int dishid;
	private int addType;
	private int num;
	private String orderid;
	private DBView dbView;
	private  DBManager dbManager;
	GlobalParam theGlobalParam;
	/**
	 * Stays null when no row matches num; OK then shows a toast and saves nothing.
	 */
	private OrderDetail curOrderDetail=null;
	int disaddinfotype_index=0;
	int disaddinfo_index=0;
	/**
	 * One adapter per entry of lsSubDishGroup, in the same order, so a grid position, a group
	 * index and an adapter index all mean the same group.
	 */
	List<MyCheckboxAdapter> mAdapterList;
	MyCheckboxAdapter mAdapter;
	TextView oldTextView;
	int whichAdapter=0;
	List<String> ischeckedlist;
	/**
	 * Row maps for each group, index-aligned with lsSubDishGroup, with keys subid,
	 * additional_info, subdish_price, print_name, subprinterid and ischecked.
	 */
	List<List<HashMap<String,Object>>> lsGroupSubDishInfo;
	/**
	 * Saved add-on values of the order line, passed to every adapter so it can show the choices
	 * already made.
	 */
	private String additionsStr="",additionsIds="",additionsNum="";
	/**
	 * Snapshots taken at load time; onClick compares them with the new choice to decide whether to
	 * print, and to write the "From ... To ..." slip.
	 */
	private String oldadditionsStr="",oldadditionsIds="";
	private String oldExtra="";
	/**
	 * Table of the order, read from the order pay record; stays 0 when there is none and is sent
	 * as text in the MQTT message.
	 */
	private int tableid;
	/**
	 * Printer of the dish line; used for the socket change message and as the fallback for any
	 * add-on whose own printer id is below 1.
	 */
	private int printerid=0;
	private Resources res = null;
	private String strPrintArea = "";
	/**
	 * "room / table" header for the socket-server change message; empty when the table is not
	 * found.
	 */
	private String tableInfo="";
	/**
	 * Order line status; only -1 (submitted) leads to printing on OK.
	 */
	private int status=0;
	ZenneRiaServer _soServer=null;
	private boolean do_not_print;
	private MqttClientUtil mqttClientUtil;

	private List<SubDishGroup> lsSubDishGroup;
	List<SubDish> lsSubDish;
	/**
	 * True when the UI setting modifier is 1; sub dishes and groups are then read from the global
	 * lists instead of the dish's own lists.
	 */
	private boolean isglobalSubdish = false;
	/**
	 * Base price of the dish, set by initdata; null if the dish is not found.
	 */
	BigDecimal dishPrice_normal;

	List<SimpleAdapter> dishAddInfoAdapterList;
	GridView dishAddInfoTypeGridView;
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Undoes the addActivity registration made in onCreate.
    	theGlobalParam.removeActivity(this);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dish_addinfo2);
		getWindow().setSoftInputMode(39);
		
		theGlobalParam = (GlobalParam) getApplication();
		theGlobalParam.addActivity(this);

		isglobalSubdish = theGlobalParam.getUiSet().getModifier() == 1;

		dbView=DBView.getInstance(this);
		dbManager=DBManager.getInstance(this);
		_soServer=theGlobalParam.getServer();
		mqttClientUtil=new MqttClientUtil(dbView,dbManager,theGlobalParam,theGlobalParam.getApplicationContext());
		res = getResources();

		strPrintArea = res.getString(R.string.printArea3inch);
		
		context=this;
		
		Intent i=getIntent();
		// Missing int extras read as 0 and the boolean as false, but getExtras itself must not be
		// null.
		dishid=i.getExtras().getInt("dishid");
		addType=i.getExtras().getInt("addType");
		num=i.getExtras().getInt("num");
		orderid=i.getExtras().getString("orderid");
		do_not_print =i.getExtras().getBoolean("do_not_print");

		Log.i("PHPDB", "location3:num:"+num+";dishid:"+dishid +";addtype:"+addType+";do_not_print:"+do_not_print);
		Log.i(TAG, "dishid="+dishid+",num="+num+",orderid="+orderid);

		dishInfoListView = (ListView) findViewById(R.id.dish_addinfo_listview);
		extraMemoEV=(EditText)findViewById(R.id.dise_addinfo_et);
		extraEV=(EditText)findViewById(R.id.dise_addmoney_et);
		
		// 已點菜品的附加資料
		curOrderDetail=dbView.querySingleOrderDetailByNum(num);
		// Without a matching line every field stays blank and the additions strings stay empty, so
		// no add-on is preselected.
		if(curOrderDetail!=null){
			additionsStr=curOrderDetail.getDish_additons();
			additionsIds=curOrderDetail.getDish_addtionids();
			additionsNum=curOrderDetail.getDish_additonsNum();
			Log.i("DishAddinfoActivity", "addtionStr:"+additionsStr+";addtionIds:"+additionsIds+";additionsNum:"+additionsNum);
			// The table is reached through the order pay record, because the order line only holds
			// the order id.
			OrderPay op=dbView.querySingleOrderPay(curOrderDetail.getOrder_id());
			if(op!=null)
			{
				tableid=op.getTable_id();
				com.zenneria.model.Table tbl=theGlobalParam.getTableByTableid(tableid);
				if(tbl!=null)
				{
					tableInfo=tbl.getM_tableroom()+" / "+tbl.getM_tablename();
				}
			}
			status=curOrderDetail.getStatus();
			
			oldadditionsStr=additionsStr;
			oldadditionsIds=additionsIds;
			oldExtra=curOrderDetail.getDish_memo();
			
			printerid=curOrderDetail.getDish_printid();
			
			extraMemoEV.setText(curOrderDetail.getDish_memo());
			// decimalpos is a static field shared through priceUtil, so this setting also changes
			// formatting elsewhere; it falls back to 2 places when there are no UI settings.
			priceUtil.decimalpos=2;
			if(theGlobalParam.getUiSet() != null){
                priceUtil.decimalpos = theGlobalParam.getUiSet().getDecimalpos();
            }

			Log.i("DishAddinfoActivity", "extra price:"+curOrderDetail.getExtra_price().intValue());
			// Any positive extra price is shown, including one below a whole unit such as 0.50.
			// A zero extra price leaves the field blank.
			if(curOrderDetail.getExtra_price().compareTo(BigDecimal.ZERO)>0){
				extraEV.setText(""+ priceUtil.getFormatDouble(curOrderDetail.getExtra_price()));
            }
			Log.i(TAG, "顯示附加資訊資料："+curOrderDetail.getDish_additons()+"::"+curOrderDetail.getDish_memo()+","+
					priceUtil.getFormatDouble(curOrderDetail.getExtra_price())+";decimalpos:"+priceUtil.decimalpos);
		}else{
			Log.i(TAG, "curOrderDetail is null");
		}
		
		// Sets a cancelled result up front so that leaving with the back key reports 0.
		setResult(0);
		ok = (ImageButton)findViewById(R.id.btnok);
		cancel=(ImageButton)findViewById(R.id.btncancel);
		
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		// initdata must run first; setWhichType(0) then shows the first group, or does nothing
		// when there are no groups.
		initdata();

		initMyAdapter();
		initDishAddInfoTypeGridview();
		setWhichType(0);
	}

	/**
	 * Builds one checkbox adapter for each sub dish group.
	 */
	public void initMyAdapter(){
		mAdapterList=new ArrayList<>();
		if(lsSubDishGroup==null) lsSubDishGroup=new ArrayList<SubDishGroup>();

			for(int i=0;i<lsSubDishGroup.size();i++)
			{
				ArrayList<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
				for (int j=0;j<lsGroupSubDishInfo.get(i).size();j++){
					tempList.add(lsGroupSubDishInfo.get(i).get(j));
				}
				mAdapterList.add(
						new MyCheckboxAdapter(tempList,lsSubDishGroup.get(i),additionsStr,additionsIds,additionsNum,
								getApplicationContext()));
			}

	}

	/**
	 * The grid has one cell per group, and the cell position is passed straight to setWhichType as
	 * the adapter index.
	 */
	public void initDishAddInfoTypeGridview(){
		dishAddInfoTypeGridView = (GridView) findViewById(R.id.dish_addinfo_type_gridview);

		AddTypeGridviewAdpater addTypeGridviewAdpater= new AddTypeGridviewAdpater(lsSubDishGroup,getApplicationContext());
		dishAddInfoTypeGridView.setAdapter(addTypeGridviewAdpater);
		//由get dis 知道該類別是哪個，並呼叫該類別附加選項
		addTypeGridviewAdpater.setOnAddTypeChangedListener(new AddTypeGridviewAdpater.OnBDDAddTypeclick() {
			@Override
			public void onAddTypechange(int position) {
				setWhichType(position);
			}
		});
	}
	/**
	 * get the selected add type category , which is the title
	 */
	public void setWhichType(int whichtype){
		// Guards calls made before the adapters exist and positions with no adapter.
		if (mAdapterList==null||whichtype>=mAdapterList.size()) return;
		Log.i(TAG, "setWhichType"+whichtype);
		// Each adapter keeps its own selection map, so switching groups and back keeps earlier
		// ticks.
		dishInfoListView.setAdapter(mAdapterList.get(whichtype));
		
		// The listener is replaced on every switch so that it captures the current whichtype.
		dishInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override//點選listview的項目，並判斷是否.isChecked剪頭狀態或(以此種判斷)，決定是否可否可在toggle成勾勾
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				MyCheckboxAdapter.ChkViewHolder holder = (MyCheckboxAdapter.ChkViewHolder) view.getTag();

				int select_count = 0;
				// Checking a box is allowed only while the count of ticked rows stays within the
				// group's getSelected_num. For example, with a limit of 2 and two rows ticked, 3 >
				// 2 refuses the tick and the toast shows 2. A limit of 0 refuses every tick, while
				// unchecking is always allowed.
				if(!holder.cb.isChecked()){
					// Reads keys 0 to size-1, so the selection map must be keyed by row position.
					for (int i = 0; i < mAdapterList.get(whichtype).getIsSelectedHashMap().size(); i++) {
                        if ((Boolean) mAdapterList.get(whichtype).getIsSelectedHashMap().get(i)) {
							select_count++;
                        }
                    }
					if((select_count + 1) > lsSubDishGroup.get(whichtype).getSelected_num()){
						String message = context.getString(R.string.addition_limit_count).replace("{limit_count}", "" + select_count);
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}else{
						holder.cb.toggle();
						mAdapterList.get(whichtype).getIsSelectedHashMap().put(position, holder.cb.isChecked());
					}
				}else {
					holder.cb.toggle();
					mAdapterList.get(whichtype).getIsSelectedHashMap().put(position, holder.cb.isChecked());
				}

				//結果存入getIsSelectedHashMap
				mAdapterList.get(whichtype).notifyDataSetChanged();
			}
		});
	}

		@Override
		public void onClick(View v) {
			Log.i(TAG,"DishAddinfoActivity click::"+v.getId()+"::"+R.id.btnok+";:"+R.id.btncancel);
			switch(v.getId()){
			case R.id.btnok: 
				Log.i(TAG,"onClick:btnok");
				Log.i(TAG,"DishAddinfoActivity click 2");
				// These build comma lists of display names, ids, print names and portion counts,
				// each item followed by ", ", in the same order of selection.
				String tempstr=new String(""),tempids="",tempPrint="",tempNum="";
				int lang = theGlobalParam.getCurlanguage();
				// Printer id of each selected add-on, in the same order as the items of tempstr
				// and tempPrint.
				ArrayList<Integer> printArr=new ArrayList();
				int pindex=0;
				BigDecimal addprice = new BigDecimal(0);
				//菜品价格可能会因为附加选项而变化
				BigDecimal dishPrice = dishPrice_normal;
				HashMap<Integer, Integer> groupSelectNumArr = new HashMap<Integer, Integer>();

				// The saved unit price replaces the base price here, but the check after the loop
				// resets it to dishPrice_normal unless an add-on set the price.
				if(curOrderDetail!=null && curOrderDetail.getDish_price()!=null){
					dishPrice = curOrderDetail.getDish_price();
				}
				Log.i(TAG, "dishPrice:"+dishPrice);
				boolean changeDishPrice = false;
				// Index i aligns the adapter, the group and the sub dish query, because initdata
				// built all three in the same loop.
				for(int i=0;i<mAdapterList.size();i++)
				{
					int groupId = lsSubDishGroup.get(i).getSubdish_group();

					for(int j=0;j<mAdapterList.get(i).getIsSelectedHashMap().size();j++)
					{
						// This is the same query initdata used for the group, so result j is the
						// sub dish shown at row j.
						if (isglobalSubdish) {
							lsSubDish = dbView.queryGlobalSubDishForGroup(lang, lsSubDishGroup.get(i).getSubdish_group());
						}else{
							lsSubDish = dbView.querySubDishForGroup(lang,dishid, lsSubDishGroup.get(i).getSubdish_group());
						}
						if((Boolean) mAdapterList.get(i).getIsSelectedHashMap().get(j)){
							SubDish subDish = lsSubDish.get(j);
							if(subDish!=null)
							{
								//計算此組附加物件的總份數
								int select_num = 1;
								if(mAdapterList.get(i).getSelectNum().get(j)!= null){
									select_num = (Integer) mAdapterList.get(i).getSelectNum().get(j);
								}
								Log.i(TAG, "select_num:"+select_num+";i:"+i+";j:"+j);
								tempNum += select_num+", ";
								//紀錄每個組別的份數
								int curGroupSelectNum = 0;
								if(groupSelectNumArr.containsKey(groupId)){
									curGroupSelectNum = groupSelectNumArr.get(groupId).intValue();
								}
								curGroupSelectNum += select_num;
								groupSelectNumArr.put(groupId, curGroupSelectNum);
								Log.i(TAG, "curGroupSelectNum:"+curGroupSelectNum+";select_num:"+select_num);
								Log.i(TAG, "subdish order type:"+subDish.getOrder_type());
								// An add-on of order type 1 replaces the unit price, and if
								// several are chosen the last one wins. Any other add-on adds
								// price times portions, so 10 with 3 portions adds 30.
								if(subDish.getOrder_type()==1){//附加選項作為菜品主項
									dishPrice = subDish.getPrice();
									Log.i(TAG, "reset dishPrice:"+dishPrice);
									changeDishPrice = true;
								}else {
									addprice = addprice.add(lsSubDish.get(j).getPrice().multiply(new BigDecimal(select_num)));
								}
								tempstr+= ((HashMap) mAdapterList.get(i).getlist().get(j)).get("additional_info").toString()+", ";
								tempids+= ((HashMap) mAdapterList.get(i).getlist().get(j)).get("subid").toString()+", ";
								tempPrint+= ((HashMap) mAdapterList.get(i).getlist().get(j)).get("print_name").toString()+", ";
								printArr.add(pindex ,lsSubDish.get(j).getPrintid());
								
							}
							pindex++;
						}
					}
				}
				Log.i(TAG, "changeDishPrice:"+changeDishPrice);
				// Without a price-setting add-on, the base dish price is used whenever it is
				// known.
				if(!changeDishPrice){
					if(dishPrice_normal!=null){
						dishPrice = dishPrice_normal;
						Log.i(TAG, "reset dishPrice:"+dishPrice);
					}
				}
				
				//判斷附加選擇是否要加價
				BigDecimal groupAddPrice = new BigDecimal(0);
				Iterator iter = null;
				// A group adds its add_price once, not per extra portion, when its add_price is
				// above 0 and its portions exceed the free count. For example, with 2 free and
				// add_price 5, three portions add 5 and five portions still add 5.
				if(groupSelectNumArr.size()>0){
					iter = groupSelectNumArr.entrySet().iterator();
					while (iter.hasNext()) {  
						Map.Entry entry = (Map.Entry) iter.next();  
						int groupId = (int)entry.getKey();
						int select_num = (int)entry.getValue();
						
						SubDishGroup subDishGroup = dbView.querySubDishGroupById(lang, groupId);
						if(subDishGroup!=null){
							Log.i(TAG, "addPrice:"+subDishGroup.getAdd_price()+";numLimit:"+subDishGroup.getSelected_num()+";select_num:"+select_num+";");
							if(subDishGroup.getAdd_price().compareTo(BigDecimal.ZERO)>0
									&& select_num>subDishGroup.getSelected_num()){
								//達到免費份數才須額外計價
								groupAddPrice = groupAddPrice.add(subDishGroup.getAdd_price());
							}
						}
					}  
				}
				addprice = addprice.add(groupAddPrice);
				Log.i(TAG,"需要追加收取："+groupAddPrice);
				Log.i(TAG, "selected addition:"+tempstr+";tempids:"+tempids+";printname:"+tempPrint+";tempNum:"+tempNum);
				Log.i(TAG, "printArr is "+printArr.toString()+";printArr size:"+printArr.size()+";");
				if(printArr.isEmpty())
				{
					Log.i("PHPDB","printArr is empty.");
				}
				
				// Each chosen item added at least ", ", so anything longer than 2 characters has
				// one trailing separator to cut; with no choice all four lists stay empty.
				if(tempstr!=null && tempstr.length()>2)
				{
					//去掉多餘的兩個字元(", ") 
					tempstr=tempstr.substring(0, tempstr.length()-2);
					tempids=tempids.substring(0, tempids.length()-2);
					tempPrint=tempPrint.substring(0, tempPrint.length()-2);
					tempNum=tempNum.substring(0, tempNum.length()-2);
				}
				
				//獲得新添加的額外價格
				BigDecimal extraprice=new BigDecimal(0);
				// Empty or unparsable text leaves the extra price at 0 and is only logged.
				try{
					String extra= extraEV.getText().toString();
					if(extra!="" && extra.length()>0)
						extraprice=new BigDecimal(extra);
				}catch(Exception ex){
					Log.i("DishAddinfoActivity", "extra invalid:"+ex);
				}
				String memo=extraMemoEV.getText().toString();
				
				// This check comes before any write, so a missing line saves nothing; the result
				// stays 0 and the screen stays open.
				if(curOrderDetail==null){
					Log.i("DishAddinfoActivity", "curOrderDetail is null");
					Toast.makeText(getApplicationContext(), "訂單數據為空。", Toast.LENGTH_SHORT).show();
					return;
				}
				Log.i("DishAddinfoActivity", (curOrderDetail==null)+"::"+num);
				//把price計算成含份數的計價 (單份價+選項加價)x份數
				BigDecimal price=new BigDecimal(0);
				if(dishPrice!=null){
					Log.i("DishAddinfoActivity", "dishPrice is:"+dishPrice);
					price=dishPrice.add(addprice).add(extraprice).multiply(new BigDecimal(curOrderDetail.getNumber()));
                }else{
					Log.i("DishAddinfoActivity", "dishPrice is null");
					price=curOrderDetail.getDish_price().add(addprice).add(extraprice).multiply(new BigDecimal(curOrderDetail.getNumber()));
                }
				Log.i("DishAddinfoActivity", "price:"+price);
				// Stores the total, the four lists, both surcharges, the memo and the unit price
				// against line num.
				dbManager.updateOrderDetail_appendix3(num,price,tempstr,tempids,tempNum, addprice,extraprice,memo,dishPrice);
				Log.i("PHPDB","IM HERE 321");
				
				if (mqttClientUtil!=null) {
					String chasetip = "";
					// The same values go out through MqttClientUtil, keyed by table, order, dish
					// and line sequence.
					mqttClientUtil.sendModifyAdditionOrder(""+tableid, orderid, dishid, price, tempstr, tempids, tempNum, addprice, extraprice, memo,curOrderDetail.getSeq(), chasetip);
				}
				Log.i("PHPDB","IM HERE 326");
				// Only a change in the add-on text (ignoring case) flags new dishes and can print;
				// a change to only the memo or the extra price does neither.
				if((oldadditionsStr !=null && !oldadditionsStr .equalsIgnoreCase(tempstr)))
				{
					theGlobalParam.setHasNewAddDish(true);
					Log.i("PHPDB","IM HERE 329");
					Log.i("PHPDB","status:"+status);
					if(status==-1)//已提交订单的 
					{
						String prnmsg="Addition: From "+oldadditionsStr +" To "+tempstr+"\r\n";
						prnmsg +="Extra: From "+oldExtra +" To "+memo; 
						Log.i("PHPDB","prnmsg:"+prnmsg);
						// Asks the global parameters for the socket server up to three times,
						// stopping at the first non-null one.
						for(int i2=0;i2<3;i2++){// 最多重試三次取得 socket server
							Log.i("PHPDB","code:039,try times:"+i2);
							if(_soServer!=null){
								break;
							}else{
								Log.i("PHPDB","重新啟動socket server:039");
								_soServer=theGlobalParam.getServer();
							}
						}
						// With the printer online and a server available, one text slip with the
						// old and new values goes to the dish's printer.
						if(theGlobalParam.isbPrnOnline() && _soServer!=null){//有socketserver
							Log.i(TAG,"ready to send msg to printer");
							String prnmsgstr=tableInfo+"\r\n------------------\r\n"+prnmsg+"\r\n";
							_soServer.sendPrintMessage(printerid, "changeMenu", prnmsgstr);
						}else if (!printArr.isEmpty() && printArr.size()>0) {//没 socketserver
							Printer p=theGlobalParam.GetPirnterById(printerid);
							if(p!=null)
							{
								p.getPrinter_ip();
								String ptype=p.getPrinter_type();
								if(ptype.equals("Raster"))
									ptype="Raster";
								if(ptype.equals("Line"))
								{
								}
								String addtions="";
								Log.i("PHPDB","print delete order 4.");



								Log.i("PHPDB","oldadditionsStr:"+oldadditionsStr+";new:"+tempstr+";tempids:"+tempids+";tempPrint:"+tempPrint);
								// Index i4 lines up ss2, ss3 and printArr because each selected
								// add-on appended one item to each, which holds only while no name
								// contains a comma.
								String[] ss2= tempstr.split(",");//新增加的项目
								String[] ss3=tempPrint.split(",");//新添詳細的項目
								String[] ss=oldadditionsStr.split(",");//舊的附加選項
								ArrayList<String> newPrintContent = new ArrayList<String>();
								ArrayList<Integer> newPrintArr=new ArrayList<Integer>();
								int getI=0;
								if(ss.length!=0 && ss2.length!=0 && printArr.size()>0){
										for(int i4=0;i4<ss2.length;i4++)
										{
											Log.i("PHPDB","add item is"+ss2[i4]);
											// An item counts as new when checkInArray does not
											// find it among the old add-on items.
											boolean f= theGlobalParam.checkInArray(ss, ss2[i4]);
											if(!f){
												if(getI>0)
													addtions+=",";
												addtions+=ss3[i4];
												getI++;
												// An add-on without its own printer (id below 1)
												// prints on the dish's printer.
												int printIdNow=Integer.parseInt(printArr.get(i4).toString());
												if(printIdNow <1){
													printIdNow=printerid;
												}
												// newPrintArr holds the distinct printer ids, and
												// newPrintContent holds the text for each at the
												// same index. For example, A on 3, B on 5 and C on 3
												// give [3,5] and ["A, C, ", "B, "].
												int newPrinterIndex=0;
												boolean havePrinter=false;
												for(Integer newPrintId:newPrintArr){
													if(newPrintId==printIdNow){
														havePrinter=true;
														break;
													}
													newPrinterIndex++;
												}
												Log.i("PHPDB","newPrinterIndex:"+newPrinterIndex);
												if(!havePrinter){
													newPrintArr.add(printIdNow);
													newPrintContent.add(newPrinterIndex,ss3[i4]+", ");
													newPrinterIndex++;
													Log.i("PHPDB","add content:"+newPrinterIndex+":"+ss3[i4]+", ");
												}
												else{
													newPrintContent.set(newPrinterIndex,newPrintContent.get(newPrinterIndex).toString()+ss3[i4]+", ");
													Log.i("PHPDB","newPrinterIndex:"+newPrinterIndex);
													Log.i("PHPDB","update content:"+newPrinterIndex+":"+ss3[i4]+", ");
												}
											}
										}
								}
								// Sends one JSON job per printer, carrying the order quantity and
								// a price of 0.
								if(newPrintContent.size()>0){
										int newPrinterIndex=0;
										for(String printContent:newPrintContent)
										{
							                  JsonArray jarr=new JsonArray();
												int dishId =dishid;
												Dish dish=theGlobalParam.getDishByDishid(dishId);
												JsonObject tmpobj=new JsonObject();
												tmpobj.addProperty("number", curOrderDetail.getNumber());
												tmpobj.addProperty("price", 0);
												// Removes the trailing ", " left by the grouping
												// loop.
												printContent = printContent.substring(0, printContent.length()-2);
												int print_no_dish=theGlobalParam.getUiSet().getPrintnodish();
												// A print_no_dish setting of 0 sends an empty title,
												// so only the add-ons are printed.
												if(print_no_dish ==0){ //without dish title
													tmpobj.addProperty("title", "");
													tmpobj.addProperty("addtions", printContent);
												}else{
													tmpobj.addProperty("title", dish.getPrint_name());
													tmpobj.addProperty("addtions", printContent);
												}

												tmpobj.addProperty("memo", memo);
												String chasetip = "";
												// addType 1 tags the slip as a modification; any
												// other value tags it as additional information.
												if(addType==1){
													chasetip="("+getResources().getString(R.string.add_additional_modify)+")";
												}else{
													chasetip="("+getResources().getString(R.string.add_additional_information)+")";
												}
												tmpobj.addProperty("chase", chasetip);
												jarr.add(tmpobj);
												
												String staff_id=curOrderDetail.getStaffid();
												Log.i("PHPDB","Staff id is "+staff_id);
												com.zenneria.model.Table tbl=theGlobalParam.getTableByTableid(tableid);
												// Printer id at the same index as the content being
												// sent.
												int sendPrinterId = newPrintArr.get(newPrinterIndex);
												Log.i("PHPDB","sendPrinterId2:"+sendPrinterId);

												String company_name="";
												if (theGlobalParam.getMycompany().getName() != null){
													company_name=theGlobalParam.getMycompany().getName();
												}
												String tablename ="";
												if (tbl != null){
													tablename=tbl.getM_tablename();
												}
												Log.i("PHPDB", "getMycompany:"+company_name);
												Log.i("PHPDB", "getM_tablename:"+tablename);
												Log.i("PHPDB", "jarr:"+jarr.toString());
												// The do_not_print intent flag stops these
												// per-printer jobs; the database and MQTT updates
												// above have already been made.
												if(!do_not_print){
													Log.i(TAG, "Do not print message.");
													theGlobalParam.sendPrintDeleteOrderMessage(sendPrinterId,"order",company_name,false,tablename,"",0,jarr);
												}
												newPrinterIndex++;
											
										}
										}
										else
												Log.i("PHPDB","THE addtions IS empty. ");
							}
						}

					}
				}
				
				// -1 is RESULT_OK and tells the caller the line was saved.
				setResult(-1);
				finish();
				break;
			case R.id.btncancel:
				Log.i(TAG,"onClick:btncancel");
				setResult(0);
                finish();
                break;
			}
		}
		
	/**
	 * initialize all data for listview of add sub dish//初始化 列表的数据的方法
	 */
	public void initdata()
	{
		int lang = theGlobalParam.getCurlanguage();
		List<SubDishGroup> lsSubDishGroup1;

		// Replaced on every call, so it is empty rather than null if the dish is not found.
		lsGroupSubDishInfo=new ArrayList<List<HashMap<String, Object>>>();

		Dish mydish=theGlobalParam.getDishByDishid(dishid);//找到要做附加选择的菜品，此变量的信息中包含有他的subdishgroup
		// An unknown dish leaves lsSubDishGroup and dishPrice_normal null; initMyAdapter then
		// treats the group list as empty.
		if(mydish==null){
			return;
		}
		dishPrice_normal = mydish.getDish_price();
		Log.i(TAG, "dishPrice_normal:"+dishPrice_normal);
        int Category_id=mydish.getCategory_id();
        Log.i("PHPDB","the dishId is "+dishid+"; categoryid is "+Category_id);

        int curmodifiergroup = theGlobalParam.getUiSet().getModifierGroup();
        // With modifier group 0, the groups come from the dish's own modifier text, read as a JSON
        // array of ids. Any "null" or "[]" text is removed first, so those values mean no groups.
        // For example, "[3,7]" becomes ids "3,7," and is trimmed to "3,7". A parse failure leaves
        // total at 0, and optInt gives 0 for an element that is not a number.
        if (curmodifiergroup == 0){
            String DishModifier = mydish.getModifier();
            DishModifier = DishModifier.replace("null","").replace("Null","").replace("NULL","").replace("[]","");
            Log.i(TAG, "DishModifier.trim:"+DishModifier.trim());
            Log.i("PHPDB", "DishModifier.trim:"+DishModifier.trim());
            int total = 0;
            String ids = "";
            if(!DishModifier.trim().isEmpty() && !DishModifier.trim().equals("null")){
                try {
                    JSONArray JA = new JSONArray(DishModifier.trim());
                    total = JA.length();
                    for(int i=0;i<JA.length();i++){
                        ids = ids + (JA.optInt(i)) + ",";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("PHPDB", "ids:"+ids);
            }
            if(total > 0){
                 ids = ids.substring(0,ids.length()-1);
                lsSubDishGroup1 = dbView.queryGlobalSubDishGroupByIds(lang, ids);
            } else {
                lsSubDishGroup1 = new ArrayList<SubDishGroup>();
            }
        }else {
            // Otherwise either every global group or the dish's own groups are used, depending on
            // isglobalSubdish.
            if(isglobalSubdish){
                lsSubDishGroup1 = dbView.queryGlobalSubDishGroup(lang);
            }else{
                lsSubDishGroup1 = dbView.querySubDishGroup(lang, dishid);
            }
        }
		Log.i("PHPDB","lsSubDishGroup1:"+lsSubDishGroup1.toString());

		lsSubDishGroup = new ArrayList<SubDishGroup>();
		List<Integer> activeGroupIndex =new ArrayList<Integer>();
		int ii = 0;

		for(int i=0;i<lsSubDishGroup1.size();i++){

            String linked_cateogry_str = lsSubDishGroup1.get(i).getLinked_category();
            Log.i("PHPDB","THE linked_cateogry_str IS: "+linked_cateogry_str);
            // Turns a null linked category into an empty string before it is split into an array.
            if(linked_cateogry_str == null){
                linked_cateogry_str = "";
            }
            int[] cateArr = lsSubDishGroup1.get(i).getLinked_category_arr(linked_cateogry_str);
            Log.i("PHPDB","the cateArr length is"+cateArr.length);
            // A group is skipped only when it lists at least one category and
            // checkInLinked_category rejects the dish's category, so a group with no linked
            // categories is offered for every dish.
            if(!lsSubDishGroup1.get(i).checkInLinked_category(cateArr,Category_id) && cateArr.length > 0){
                 Log.i("PHPDB","分组："+lsSubDishGroup1.get(i).getSubdish_groupname()+"已经被跳过。");
            }else{

                ii = ii + 1;
                activeGroupIndex.add(ii-1);
                List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
                theGlobalParam = (GlobalParam) getApplicationContext();

                // onClick repeats this same query, which keeps row j here and sub dish j there the
                // same item.
                if (isglobalSubdish) {
                    lsSubDish = dbView.queryGlobalSubDishForGroup(lang, lsSubDishGroup1.get(i).getSubdish_group());
                } else {
                    lsSubDish = dbView.querySubDishForGroup(lang, dishid, lsSubDishGroup1.get(i).getSubdish_group());
                }

                for (int j = 0; j < lsSubDish.size(); j++) {
                    HashMap<String, Object> temHashMap = new HashMap<String, Object>();
                    temHashMap.put("subid", lsSubDish.get(j).getSubdish_id());
                    temHashMap.put("additional_info", lsSubDish.get(j).getDish_additional_info());
                    // A price is shown only when its whole part is above 0, so a price such as
                    // 0.50 is shown blank.
                    if (lsSubDish.get(j).getPrice().intValue() > 0) {
                        temHashMap.put("subdish_price", lsSubDish.get(j).getPrice());
                    } else {
                        temHashMap.put("subdish_price", "");
                    }
                    temHashMap.put("print_name", lsSubDish.get(j).getPrint_name());
                    temHashMap.put("subprinterid", lsSubDish.get(j).getPrintid());

                    // Every row starts unticked here; the saved choices reach the adapter through
                    // the additions strings instead.
                    temHashMap.put("ischecked", false);
                    tempList.add(temHashMap);
                }
                // Rows and group are added together, keeping both lists at the same index.
                lsGroupSubDishInfo.add(tempList);
                lsSubDishGroup.add(lsSubDishGroup1.get(i));
            }
		}
	}

}
