/*
 * Builds JSON payloads from locally stored order payment and dish-detail records and posts them to
 * a server, along with the user and password values taken from the application object. Creating
 * the object does all the work: it loads the payment row for the given order id, then starts the
 * single-order upload and the upload of unbilled orders. The single-order upload runs in an
 * AsyncTask, and once its reply is parsed it starts the detail upload for the same order. A reply
 * whose error_msg is "Successes." makes that upload delete its local rows. All methods share the
 * credentials, order id, cost type and cached payment set in the constructor.
 */
package com.pelmeria.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.priceUtil;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.OrderSplit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadUtil {
	DataUtil mDataUtil;
	GlobalParam theGlobalParam;
	DBView dbView;
	DBManager dbManager;
	/**
	 * The constructor sets neworderid to the same value as orderId; split records later build
	 * their own ids from it by adding a suffix.
	 */
	String dollarSign, user, pwd, neworderid;
	String costType, orderId, orderStarttime, orderOrdertime;
	OrderPay orderPay;

	private static final String TAG = "UploadUtil";

	/**
	 * JSONObject.quote escapes quotes, backslashes and control characters, then wraps the result
	 * in double quotes. The substring drops those outer quotes so the text can sit inside a value
	 * that is already quoted by concatenation. For example, He said "hi" becomes He said \"hi\". A
	 * null input returns null, and the concatenation then writes it as the text null.
	 */
	public static String jsonText(String s) {
		if (s == null)
			return null;
		String q = JSONObject.quote(s);
		return q.substring(1, q.length() - 1);
	}

	/**
	 * The application context must be a GlobalParam, or the cast throws. The payment row for odrid
	 * is read at once for the log line and the two times, so it is expected to exist.
	 */
	public UploadUtil(Context mContext, String odrid, String odrcoste) {
		theGlobalParam = (GlobalParam) mContext.getApplicationContext();
		dbView = DBView.getInstance(mContext);
		dbManager = DBManager.getInstance(mContext);
		mDataUtil = DataUtil.getInstance(mContext);
		dollarSign = theGlobalParam.getDollarSign();
		user = theGlobalParam.getUser_2();
		pwd = theGlobalParam.getMd5pass();
		// decimalpos is a static field on priceUtil shared by all callers. It is reset from the UI
		// settings here and again in each post method, so every upload uses the current setting.
		priceUtil.decimalpos = theGlobalParam.getUiSet().getDecimalpos();

		// 根据orderid获取orderpay和orderdetail，自动上传
		orderId = odrid;
		orderPay = dbView.querySingleOrderPay(orderId);
		costType = odrcoste;
		Log.i("PHPDB", "orderId:" + odrid + ";membership_id:"
				+ orderPay.getMembership_id());
		orderStarttime = orderPay.getStart_time();
		orderOrdertime = orderPay.getOrder_datetime();
		neworderid = odrid;
		// Each post method returns as soon as its background task has started, so the constructor
		// finishes before any server reply arrives.
		postOrderPay();
		postUnbillOrderPay();

	}

	/**
	 * When the cost type is "room" and the order has split payments, each split becomes its own
	 * record. Otherwise the cached payment is sent unchanged as a single record.
	 */
	public void postOrderPay() {
		List<OrderPay> lsop = new ArrayList<OrderPay>();
		OrderPay op;
		priceUtil.decimalpos = theGlobalParam.getUiSet().getDecimalpos();

		op = orderPay;
		Log.i("UploadUtil",
				"postOrderPay::" + neworderid + "," + (op == null));

		if (op != null) {
			Log.i(TAG, "postOrderPay::" + op.getStatus());

			// Table, discount, user and start time are captured once so that they can be copied
			// into every split record.
			int tmptableid = op.getTable_id(), tmpdiscount = op.getDiscount();
			String tmpuser = op.getUser(), tmpstarttime = op.getStart_time();
			op.setDeviceId(theGlobalParam.getTheAndroidId());

			if (costType.equals("room")) {
				List<OrderSplit> lsos = dbView.queryOrderSplit(orderId);
				if (lsos == null || lsos.size() == 0) {
					op.setOrder_id(neworderid);
					lsop.add(op);
				} else {
					// one upload record per split payment
					OrderPay tmpos;
					int tmpord = 1;
					for (OrderSplit os : lsos) {
						tmpos = new OrderPay();
						// The post-increment numbers splits from 1, so with two splits the ids
						// become neworderid_1 and neworderid_2.
						tmpos.setOrder_id(neworderid + "_" + tmpord++);
						tmpos.setTable_id(tmptableid);
						tmpos.setLast_value(os.getM_price());
						// total_price is the split's dish price times the order discount divided
						// by 100. For example, 200 with discount 90 gives 180. Dividing by 100
						// always has a finite decimal result, so BigDecimal.divide needs no
						// rounding mode.
						tmpos.setTotal_price(os.getM_dishprice().multiply(
								new BigDecimal(tmpdiscount)).divide(new BigDecimal(100)));
						tmpos.setDiscount_value(os.getM_dishprice());
						tmpos.setPayway(os.getM_payway());
						tmpos.setStart_time(tmpstarttime);
						// Every split record is sent with status 2, whatever status the cached
						// payment has.
						tmpos.setStatus(2);
						tmpos.setUser(tmpuser);
						tmpos.setOrder_datetime(os.getM_ordertime());
						tmpos.setPeople_num(os.getM_personnum());

						tmpos.setService_charge(os.getM_serviceprice());
						tmpos.setTax(os.getM_vatprice());
						tmpos.setTotal_due(os.getM_totaldue());
						tmpos.setTips(os.getM_tips());
						tmpos.setChange(os.getM_change());

						tmpos.setDeviceId(op.getDeviceId());
						tmpos.setMembership_id(op.getMembership_id());
						tmpos.setServicediscount(op.getServicediscount());
						lsop.add(tmpos);
					}
				}
			}else{
				lsop.add(op);
			}

		}

		String orderPayToStr = "";

		// If the cached payment is null, lsop stays empty and this loop body, which reads op,
		// never runs.
		for (OrderPay oPay : lsop) {
			// The discount sent is discount_value × (100 − the cached payment's discount) / 100.
			// For example, 200 with discount 90 gives 20. Split records also use the cached
			// payment's discount here.
			BigDecimal tmpdiscnt = oPay.getDiscount_value().multiply(
					new BigDecimal(100 - op.getDiscount())).divide(new BigDecimal(100));
			Log.i(TAG, "tmpdiscnt::" + op.getDiscount() + ",,,"
					+ oPay.getDiscount_value());
			// Each object is built with a leading comma, and the trimming step below removes the
			// first one. Only the two remark fields pass through jsonText; all other strings are
			// inserted as they are.
			orderPayToStr += ",{\"order_id\":\"" + oPay.getOrder_id()
					+ "\",\"table_id\":\"" + oPay.getTable_id()
					+ "\",\"user\":\"" + oPay.getUser()
					+ "\",\"total_price\":\"" + oPay.getTotal_price()
					+ "\",\"discount_value\":\"" + oPay.getDiscount_value()
					+ "\",\"last_value\":\"" + oPay.getLast_value()
					+ "\",\"people_num\":\"" + oPay.getPeople_num()
					+ "\",\"discount\":\"" + tmpdiscnt + "\""
					+ ",\"payway\":\"" + oPay.getPayway() + "\",\"status\":\""
					+ oPay.getStatus() + "\",\"tips\":\"" + oPay.getTips()
					+ "\",\"start_time\":\"" + oPay.getStart_time()
					+ "\",\"order_datetime\":\"" + oPay.getOrder_datetime()
					+ "\",\"tax\":\"" + oPay.getTax() + "\""
					+ ",\"service_charge\":\"" + oPay.getService_charge()
					+ "\",\"total_due\":\"" + oPay.getTotal_due() + "\""
					+ ",\"remark_disount\":\"" + jsonText(oPay.getRemark()) + "\""
					+ ",\"remark_cancel\":\"" + jsonText(oPay.getRemark_cancel()) + "\""
					+ ",\"device_id\":\"" + oPay.getDeviceId() + "\""
					+ ",\"membership_id\":\"" + oPay.getMembership_id() + "\""
					+ ",\"service_rate\":\"" + oPay.getServicediscount() + "\""
					+ ",\"change\":\"" + oPay.getChange()+"\"}";
		}

		// The first comma is dropped and the list is wrapped in brackets. With no records the data
		// stays an empty string, not [].
		if (orderPayToStr.length() > 1)
			orderPayToStr = "[" + orderPayToStr.substring(1) + "]";

		Log.i(TAG, "postOrderPay:::" + orderPayToStr);
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("user", user));
		postparams.add(new BasicNameValuePair("pwd", pwd));
		postparams.add(new BasicNameValuePair("data", orderPayToStr));

		// doInBackground runs the blocking post off the UI thread. onPostExecute then handles the
		// reply on the UI thread, so the database and the follow-up upload run there.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String rsp = mDataUtil.PostOrderPay(postparams);
				return rsp;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("====返回数据====", String.valueOf(result));
				if (null == result || result.isEmpty()) {
					Log.i("---------上传OrderPay数据----------",
							"null == result || result.isEmpty()");
					return;
				}

				JSONObject jo;
				try {
					jo = new JSONObject(result);
					Log.i(TAG, "自动上传orderPay::" + jo.toString());

					// getString throws JSONException when error_msg is missing, which sends
					// control to the catch block and skips the detail upload.
					if (jo.getString("error_msg").equals("Successes.")) {
						Log.i("---------上传OrderPay数据----------", "上传OrderPay数据成功");
						dbManager.deleteOrderPayByOrderId(orderId);
					} else {
						Log.i("AccountFragment", "自动上传orderPay失败");
					}
					// Details are posted after a parsed reply whether it reports success or
					// failure. They are not posted after an empty reply or a reply that fails to
					// parse.
					postOrderDetail();

				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("AccountFragment", "自动上传orderPay失败");
				}
			}
		}.execute();
	}

	/**
	 * Reads every detail row for orderId and sends them all under neworderid in one request. The
	 * local rows are deleted only when the server reports success.
	 */
	public void postOrderDetail() {
		String lsOrderDetailToStr = "";
		List<OrderDetail> lsOrderDetail = dbView.queryOrderDetailById(orderId);
		String additionStr = "";

		Log.i(TAG, "postOrderDetail:: len= " + lsOrderDetail.size()
				+ ",orderId=" + orderId);

		String detailDateTime = "";
		for (OrderDetail orderDetail : lsOrderDetail) {
			detailDateTime = orderDetail.getOrder_datetime();
			// A detail row with no time of its own takes the order time of the cached payment.
			if (detailDateTime == null)
				detailDateTime = orderOrdertime;
			// For example: additions=Cheese;ids=;price=2;extra=0. Null ids become empty, but other
			// null parts are written as null.
			additionStr = "additions=" + orderDetail.getDish_additons()
					+ ";ids="
					+ (orderDetail.getDish_addtionids() == null ? "" :orderDetail
							.getDish_addtionids()) + ";price="
					+ orderDetail.getDish_addition_price() + ";extra="
					+ orderDetail.getExtra_price();
			lsOrderDetailToStr += ",{\"order_id\":\"" + neworderid
					+ "\",\"dish_id\":\"" + orderDetail.getDish_id()
					+ "\",\"dish_name\":\"" + orderDetail.getDish_name()
					+ "\",\"start_time\":\"" + orderDetail.getStart_time()
					+ "\",\"date_time\":\"" + detailDateTime
					+ "\",\"dish_memo\":\""
					+ jsonText(orderDetail.getDish_memo()) + "\",\"dish_price\":\""
					+ orderDetail.getDish_price() + "\",\"price\":\""
					+ orderDetail.getPrice() + "\",\"discount_value\":\""
					+ orderDetail.getPrice().multiply(
							new BigDecimal(orderDetail.getDish_discount())).divide(new BigDecimal(100))
					+ "\",\"dish_additions\":\"" + additionStr
					+ "\",\"number\":\"" + orderDetail.getNumber()
					+ "\",\"dish_discount\":\""
					+ orderDetail.getDish_discount() + "\""
					+ ",\"status\":\"" + orderDetail.getStatus()
					+ "\",\"retreat_reason\":\""
					+ (orderDetail.getReason() == null ? "" :jsonText(orderDetail.getReason()))
					+ "\",\"user\":\""
                    + (orderDetail.getStaffid() == null?"":orderDetail.getStaffid()) + "\"}";
		}

		// As with payments, the result is bracketed only when at least one row was added.
		if (lsOrderDetailToStr.length() > 1)
			lsOrderDetailToStr = "["
					+ lsOrderDetailToStr.substring(1) + "]";

		Log.i("====上传orderDetail====", "开始上传");
		Log.i("--AccountFragment--", "lsOrderDetailToStr:"
				+ lsOrderDetailToStr);
		// ----Start-----上传OrderDetail
		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();

		postparams.add(new BasicNameValuePair("user", user));
		postparams.add(new BasicNameValuePair("pwd", pwd));
		postparams.add(new BasicNameValuePair("data", lsOrderDetailToStr));

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String rsp = mDataUtil.PostOrderDetail(postparams);
				return rsp;
			}

			@Override
			protected void onPostExecute(String result) {
				if (null == result || result.isEmpty()) {
					Log.i("上传OrderDetail数据", "null == result || result.isEmpty()");
					return;
				}
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					String errormsg = jo.getString("error_msg");
					if (errormsg.equals("Successes."))
					{
						Log.i("上传OrderDetail数据", "上传OrderDetail数据成功");
						// The local detail rows are removed only after the server confirms
						// receipt.
						dbManager.deleteOrderDetailByOrderId(orderId);
					} else {
						Log.i("AccountFragment", "自动上传orderDetail失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("AccountFragment", "自动上传orderDetail失败");
				}
			}
		}.execute();
		// ----End-----上传OrderDetail

	}
	
	/**
	 * Sends, in one request, every non-null payment returned by queryOrderPay(3) whose status is
	 * at most 1, together with the detail rows of each. Payments go in the data parameter and
	 * details in the detail parameter.
	 */
	public void postUnbillOrderPay() {
		List<OrderPay> lsop = new ArrayList<OrderPay>();
		priceUtil.decimalpos = theGlobalParam.getUiSet().getDecimalpos();
		List<OrderPay> orderPayUnbill = dbView.queryOrderPay(3);
		Log.i("PHPDB", "orderPayUnbill size:"+orderPayUnbill.size());
		// The for statement has no braces, so its body is the if statement that follows.
		for(OrderPay op:orderPayUnbill)
		if (op != null) {
			// only orders with status up to 1 are uploaded here
			if(op.getStatus() <= 1){
			op.setDeviceId(theGlobalParam.getTheAndroidId());
			lsop.add(op);
			}
		}

		String orderPayToStr = "";
		String lsOrderDetailToStr = "";
		String additionStr = "";
		Log.i("PHPDB", "lsop size:"+lsop.size());
		for (OrderPay oPay : lsop) {
			BigDecimal tmpdiscnt = oPay.getDiscount_value().multiply(
					new BigDecimal(100 - oPay.getDiscount())).divide(new BigDecimal(100));
			Log.i(TAG, "tmpdiscnt::" + oPay.getDiscount() + ",,,"
					+ oPay.getDiscount_value());
			orderPayToStr += ",{\"order_id\":\"" + oPay.getOrder_id()
					+ "\",\"table_id\":\"" + oPay.getTable_id()
					+ "\",\"user\":\"" + oPay.getUser()
					+ "\",\"total_price\":\"" + oPay.getTotal_price()
					+ "\",\"discount_value\":\"" + oPay.getDiscount_value()
					+ "\",\"last_value\":\"" + oPay.getLast_value()
					+ "\",\"people_num\":\"" + oPay.getPeople_num()
					+ "\",\"discount\":\"" + tmpdiscnt + "\""
					+ ",\"payway\":\"" + oPay.getPayway() + "\",\"status\":\""
					+ oPay.getStatus() + "\",\"tips\":\"" + oPay.getTips()
					+ "\",\"start_time\":\"" + oPay.getStart_time()
					+ "\",\"order_datetime\":\"" + oPay.getOrder_datetime()
					+ "\",\"tax\":\"" + oPay.getTax() + "\""
					+ ",\"service_charge\":\"" + oPay.getService_charge()
					+ "\",\"total_due\":\"" + oPay.getTotal_due() + "\""
					+ ",\"remark_disount\":\"" + jsonText(oPay.getRemark()) + "\""
					+ ",\"remark_cancel\":\"" + jsonText(oPay.getRemark_cancel()) + "\""
					+ ",\"device_id\":\"" + oPay.getDeviceId() + "\""
					+ ",\"membership_id\":\"" + oPay.getMembership_id() + "\""
					+ ",\"service_rate\":\"" + oPay.getServicediscount() + "\""
					+ ",\"change\":\"" + oPay.getChange()+"\"}";
			
			
			String detailDateTime = "";
			// Details are looked up by each payment's own order id. Unlike the single-order
			// upload, each detail row also carries md5_sign.
			List<OrderDetail> lsOrderDetail = dbView.queryOrderDetailById(oPay.getOrder_id());
			Log.i(TAG, "postOrderDetail:: len= " + lsOrderDetail.size()
					+ ",orderId=" + orderId);

			for (OrderDetail orderDetail : lsOrderDetail) {
				detailDateTime = orderDetail.getOrder_datetime();
				if (detailDateTime == null)
					detailDateTime = orderOrdertime;
				additionStr = "additions=" + orderDetail.getDish_additons()
						+ ";ids="
						+ (orderDetail.getDish_addtionids() == null ? "" :orderDetail
								.getDish_addtionids()) + ";price="
						+ orderDetail.getDish_addition_price() + ";extra="
						+ orderDetail.getExtra_price();
				lsOrderDetailToStr += ",{\"order_id\":\"" + oPay.getOrder_id()
						+ "\",\"dish_id\":\"" + orderDetail.getDish_id()
						+ "\",\"dish_name\":\"" + orderDetail.getDish_name()
						+ "\",\"start_time\":\"" + orderDetail.getStart_time()
						+ "\",\"md5_sign\":\"" + orderDetail.getMd5_sign()
						+ "\",\"date_time\":\"" + detailDateTime
						+ "\",\"dish_memo\":\""
						+ jsonText(orderDetail.getDish_memo()) + "\",\"dish_price\":\""
						+ orderDetail.getDish_price() + "\",\"price\":\""
						+ orderDetail.getPrice() + "\",\"discount_value\":\""
						+ orderDetail.getPrice().multiply(
								new BigDecimal(orderDetail.getDish_discount())).divide(new BigDecimal(100))
						+ "\",\"dish_additions\":\"" + additionStr
						+ "\",\"number\":\"" + orderDetail.getNumber()
						+ "\",\"dish_discount\":\""
						+ orderDetail.getDish_discount() + "\""
						+ ",\"status\":\"" + orderDetail.getStatus()
						+ "\",\"retreat_reason\":\""
						+ (orderDetail.getReason() == null ? "" :jsonText(orderDetail.getReason()))
						+ "\",\"user\":\""
	                    + (orderDetail.getStaffid() == null?"":orderDetail.getStaffid()) + "\"}";
			}
		}

		// Both lists stay empty strings when no matching payments or details were found.
		if (orderPayToStr.length() > 1)
			orderPayToStr = "[" + orderPayToStr.substring(1) + "]";
		
		if (lsOrderDetailToStr.length() > 1)
			lsOrderDetailToStr = "[" + lsOrderDetailToStr.substring(1) + "]";
		
		
		
		Log.i(TAG, "unbillPostOrderPay:::" + orderPayToStr);
		Log.i(TAG, "orderPayDetailToStr:::" + lsOrderDetailToStr);

		final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("user", user));
		postparams.add(new BasicNameValuePair("pwd", pwd));
		postparams.add(new BasicNameValuePair("data", orderPayToStr));
		// Payments and their details travel in the same request, under the data and detail
		// parameters.
		postparams.add(new BasicNameValuePair("detail", lsOrderDetailToStr));
		
		Log.i("PHPDB", "user:"+user);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String rsp = mDataUtil.PostUnbillOrderPay(postparams);
				return rsp;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("====返回数据====", String.valueOf(result));
				if (null == result || result.isEmpty()) {
					Log.i("PHPDB", "上传未結賬的数据:null == result || result.isEmpty()");
					return;
				}

				JSONObject jo;
				try {
					jo = new JSONObject(result);
					Log.i(TAG, "自动上传orderPay::" + jo.toString());

					// A successful reply is only logged and no local rows are deleted, so records
					// that still match the query are sent again by the next UploadUtil.
					if (jo.getString("error_msg").equals("Successes.")) {
						Log.i("PHPDB", "上传未結賬数据成功");
					} else {
						Log.i("PHPDB", "自动上传未結賬数据失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("PHPDB", "自动上传未結賬数据失败2");
				}
			}
		}.execute();

	
	}
}
