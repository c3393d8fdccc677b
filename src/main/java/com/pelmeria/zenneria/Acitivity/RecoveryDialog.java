/*
 * Asks whether to restore orders from a JSON string and, on yes, rebuilds them locally.
 * synOrderData clears the local order data and then, for each order object, fills an OrderPay and
 * opens a table for it through DataDealHelper.OpenTableAuto. It then stores each line of its
 * order_detail array as an OrderDetail and sends an MQTT open notice for the table. Either button
 * ends by closing the Synclocaldata host's windows and, when firstInit is 1, starting
 * MainActivity. The host context must be a Synclocaldata for those casts to work. Money values
 * pass through ToBD, which rounds them to decimalpos places.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.pelmeria.zenneria.R;
import com.pelmeria.zenneria.util.DataDealHelper;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.MqttClientUtil;
import com.pelmeria.zenneria.util.openTableResult;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.ParserUtil;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryDialog extends Dialog implements View.OnClickListener {
	Context context;
	private GlobalParam theGlobalParam;
	private DBView mDBView;
	private ImageButton yesBtn;
	private ImageButton noBtn;
	private Synclocaldata synActivity;
	private MqttClientUtil mqttClientUtil;
	private DBManager mDBManager;
	private DataUtil mDataUtil;
	private int lang = 0;
	/**
	 * Number of decimal places that ToBD rounds every money value to. It is public and static, so
	 * any change applies to all instances.
	 */
	public static int decimalpos = 2; // 小數點位數

	private String TAG = "RecoveryDialog";
	String jsonStr;
	/**
	 * When it is 1, both buttons launch MainActivity after the host windows close; for any other
	 * value they only close.
	 */
	int firstInit;

	public RecoveryDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * jsonStr is the order array that yes restores, and firstInit chooses whether MainActivity is
	 * started afterwards.
	 */
	public RecoveryDialog(Context context, int theme,String jsonStr, int firstInit) {
		super(context, theme);
		this.context = context;
		this.jsonStr = jsonStr;
		this.firstInit = firstInit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_recovery);
		theGlobalParam = ((GlobalParam) context.getApplicationContext());
		mDBManager = DBManager.getInstance(context);
		mDBView = DBView.getInstance(context);
		mDataUtil = DataUtil.getInstance(context);

		yesBtn = (ImageButton) findViewById(R.id.yesbtn);
		noBtn = (ImageButton) findViewById(R.id.nobtn);

		yesBtn.setOnClickListener(this);
		noBtn.setOnClickListener(this);

		synActivity = new Synclocaldata();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nobtn:
			Log.i(TAG, "onClick:nobtn");
			((Synclocaldata)context).closeWindows();
			Log.i("PHPDB","取消恢復數據2。firstInit："+firstInit);
			if(firstInit==1) {
				Intent intent = new Intent(context, MainActivity.class);
				context.startActivity(intent);
			}
			dismiss();
			break;
		case R.id.yesbtn:
			Log.i(TAG, "onClick:yesbtn");
			Log.i("PHPDB", "恢復數據。JSON STR:");
			Log.i("PHPDB", ""+jsonStr);
		    synOrderData(jsonStr);
			break;
		default:
			Log.i(TAG, "onClick:default");
			break;
		}
	}
	   /**
     * 自动开台，同步订单数据到本地
     *
     * @param jsonstr
     */
    public void synOrderData(String jsonstr) {
          theGlobalParam.getServer();
          DBView dbView = DBView.getInstance(context.getApplicationContext());
          DBManager dbManager = DBManager.getInstance(context.getApplicationContext());
          // Builds a new MQTT helper on each call. It is used at the end of each order to send the
          // table-open notice.
          mqttClientUtil = new MqttClientUtil(dbView,dbManager,
          theGlobalParam,theGlobalParam.getApplicationContext());
         // The current language decides which translation of a dish mDBView.getDishById returns
         // when each detail line is stored.
         lang = theGlobalParam.getCurlanguage();
         Log.i("PHPDB", "lang:" + lang);

         //清除同步的数据主要是开台的数据
          mDBManager.clearOrderData();
          if(jsonstr==null||jsonstr.isEmpty()){
        	  return;
          }
   		try {
   	           JSONArray jarr = new JSONArray(jsonstr);
   	            List<OrderPay> list = new ArrayList<>();
   			    // Each object in the array is one order and is handled fully before the next:
   			    // header, open table, detail lines, then the notice.
   			    for(int i=0; i<jarr.length();i++){
   			    	 JSONObject jo =  jarr.getJSONObject(i);
   					// 解析订单数据
   					Log.i("PARSE Recovery detail", jo.toString());
   					OrderPay theop = new OrderPay();
   					theop.setOrder_id(jo.getString("order_id"));
   				    theop.setTable_id(jo.getInt("table_id"));              
   				    theop.setStart_time(jo.getString("start_time"));
   				    theop.setOrder_datetime(jo.getString("date_time"));
   				    // The normal_value field is stored as the total price, rounded by ToBD to
   				    // decimalpos places.
   				    theop.setTotal_price(ToBD(jo.getDouble("normal_value")));//应收总价
   				    
   				    // The stored discount value is the sum of two fields. For example,
   				    // discount_value 5.0 and discount 2.5 give 7.50.
   				    theop.setDiscount_value(ToBD(jo.getDouble("discount_value")+jo.getDouble("discount")));
   				    // optInt and optDouble fall back to 0 when a field is missing, while each getX
   				    // call throws JSONException. A missing required field stops the whole restore.
   				    theop.setPeople_num(jo.optInt("people_num"));
   				    theop.setPoint(jo.optInt("point"));
   				    theop.setServicediscount(jo.optInt("service_rate"));
   				    theop.setCoupon( ToBD(jo.optDouble("coupon", 0)));
   				    theop.setPayway(jo.getString("payway"));
   				    theop.setUser(jo.getString("user"));
   				    theop.setStatus(jo.getInt("status"));
   				    theop.setTips( ToBD(jo.optDouble("tips", 0)));
   				    theop.setTax( ToBD(jo.optDouble("tax", 0)));
   				    theop.setService_charge(ToBD(jo.optDouble("service_charge", 0)));
   				    theop.setTotal_due(ToBD(jo.optDouble("total_due", 0)));
   				    theop.setChange(ToBD(jo.optDouble("change", 0)));
   				    theop.setDeviceId(jo.getString("device_id"));
					//折扣
					String remark = jo.optString("remark_disount");//例如：90%朋友
					// The remark has the form "percent%text". "90%friend" gives discount 90 and
					// remark "friend", and "90%" gives 90 with an empty remark. A lone "%" splits
					// to an empty array, parseInt("") throws, and the discount becomes 100.
					if(remark != null && remark.contains("%")) {
						String arr[] = remark.split("%");
						try {
							theop.setDiscount(Integer.parseInt(arr.length > 0 ? arr[0] : ""));
						} catch (NumberFormatException e) {
							theop.setDiscount(100);//默認折扣為100%，即不打折
						}
						if(arr.length ==2){
							theop.setRemark(arr[1]);
						}
						else{
							theop.setRemark("");
						}
					}
					else{
						theop.setDiscount(100);//默認折扣為100%，即不打折
						theop.setRemark("");//默認無備註
					}
					// Only the discount field is used for the total discount money, unlike the
					// summed discount value above.
					theop.setTotaldiscountmoney(ToBD(jo.getDouble("discount")));

  				    
  				    list.add(theop);
  				    //自動開台
					Log.i("PHPDB","自動開台。");
				    DataDealHelper theDataDealHelper = new DataDealHelper(mDBView, mDBManager, theGlobalParam, mDataUtil);
					String opdeviceid = "" + theop.getTable_id();
					String deviceids = "" + theop.getTable_id();
					String activecode = "";
				    int peopleNum = theop.getPeople_num();
				    String staffid = "";

				    // Opens the table for this order by using the table id as both device ids,
				    // with an empty active code and staff id. The result provides the table, group
				    // and order ids for the notice below.
				    openTableResult otr = theDataDealHelper.OpenTableAuto(opdeviceid, deviceids, activecode, peopleNum, staffid, theop);
					    /**
					     * 解析点单详情数据
					     */
					Log.i("PHPDB", "解析订单详情的数据");
  				    // The detail is a JSON array held as a string inside the order object, so it
  				    // is parsed again here. A parse error there is caught inside the loop,
  				    // skipping only that order's lines and notice.
  				    String orderDetail = jo.getString("order_detail");
  				    if(orderDetail != null && !orderDetail.isEmpty()){
  				    	try {
							JSONArray jarrDetail = new JSONArray(orderDetail);
							// An order whose detail array is empty is skipped. It sends no open
							// notice.
							if(jarrDetail.length()<1) {
								continue;
							}
							for(int j=0; j<jarrDetail.length();j++){
								JSONObject job = jarrDetail.getJSONObject(j);
								Log.i("PHPDB", "job:" + job.toString());
								OrderDetail od = new OrderDetail();
								od.setOrder_id(theop.getOrder_id());
								od.setDish_id(job.getInt("dish_id"));
								od.setDish_name(job.getString("dish_name"));
								od.setDish_memo(job.getString("dish_memo"));
								od.setDish_price(ToBD(job.getDouble("dish_price")));
								od.setPrice(ToBD(job.getDouble("price")));

								// Must split into exactly four "key=value" parts: names, ids,
								// addition price and extra charge. For example,
								// "n=Egg;i=5;p=2.5;e=1" gives "Egg", "5", 2.5 and 1. Any other
								// part count sets all four to empty or zero.
								String additions = job.getString("dish_additions");
								String addarr[] = additions.split(";");
								if(addarr.length == 4) {
									od.setDish_additons(getContentValue(addarr[0]));//加菜名字
									od.setDish_addtionids(getContentValue(addarr[1]));//加菜ID
									od.setDish_addition_price(ToBD(ParserUtil.toPrice(getContentValue(addarr[2]))));//加菜价格
									od.setExtra_price(ToBD(ParserUtil.toPrice(getContentValue(addarr[3]))));//附加费
								}
								else {
									od.setDish_additons("");//加菜名字
									od.setDish_addtionids("");//加菜ID
									od.setDish_addition_price(ToBD(0));//加菜价格
									od.setExtra_price(ToBD(0));//附加费
								}

								od.setNumber(job.getInt("number"));//订餐数目

								od.setDish_discount(job.getInt("dish_discount"));//折扣

								od.setStatus(job.getInt("status"));

								od.setStart_time(job.optString("start_time"));
								od.setOrder_datetime(job.optString("date_time"));
								od.setReason(job.getString("retreat_reason"));//退单原因
								od.setStaffid(job.getString("user"));//点餐员
								od.setDiscountprice(ToBD(jo.getDouble("discount_value")));
								od.setDiscountItem(jo.getString("discount_item"));
								// Looks up the dish in the current language only to copy its
								// printer id. If the lookup returns null, no printer id is set.
								Dish dish = mDBView.getDishById(lang, od.getDish_id());
								if (dish != null) {
									od.setDish_printid(dish.getPrinter_id());
									Log.i("PHPDB", "printer id:" + dish.getPrinter_id());
								}

								// Math.random() times 9000000, cast to int, gives a sequence
								// number from 0 to 8999999.
								int seq = (int) (Math.random() * 9000000);
								od.setSeq(seq);
								Log.i("PHPDB", "od:" + od);
								mDBManager.addOrderDetail(od);
		  		    }

							//通知其他設備已經開台
							if(mqttClientUtil !=null)
							{
								// Sends the notice only after all detail lines of this order are
								// stored, using the ids returned by OpenTableAuto.
								String roomname = theGlobalParam.getRoomNameByTableid(otr.getTableId());
								mqttClientUtil.sendOpen(roomname, otr.getTableId()+"", otr.getTables(), ""+peopleNum, activecode, otr.getGroupid()+"", otr.getOrderId(),"");
								Log.i("通知其他設備已經開台", "sendOpen:"+otr.getOrderId());
							}

			        	} catch (JSONException e) {
					e.printStackTrace();
			    	}
  				    }
		       }
   			    ((Synclocaldata)context).closeWindows();
   			    if(firstInit==1) {
   			    	Intent intent = new Intent(context, MainActivity.class);
   			    	context.startActivity(intent);
   			    }
   			    dismiss();
   		} catch (JSONException e) {
   			e.printStackTrace();
   		}
         
    }

	/**
	 * Builds the BigDecimal from the double's exact binary value and relies on
	 * priceUtil.getFormatDouble to bring it to decimalpos places, which is 2 unless changed.
	 */
	private static BigDecimal ToBD(double value){
		BigDecimal bd = new BigDecimal(value);
		bd = priceUtil.getFormatDouble(bd,decimalpos);
		return bd;
	}

	/**
	 * Returns the part after "=". For example, "p=2.5" gives "2.5", while "p=" or "a=b=c" gives
	 * "". Callers read "" as a zero price.
	 */
	private static String getContentValue(String content) {
		if(content.contains("=")) {
			String arr[] = content.split("=");
			if(arr.length==2) {
				return arr[1];
			}
		}

		return "";
	}
}
