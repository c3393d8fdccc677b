/*
 * Converts JSON text from a server into the app's model objects: orders and their dish lines, menu
 * data, settings, staff, printers, reports and takeaway orders. Each parse method takes a JSON
 * string and returns null for null or empty input. It then reads a fixed set of keys into a new
 * model object or list. Most of them return null when org.json throws JSONException. Keys read
 * with get* are required, so one missing key fails the whole call, while opt* keys fall back to 0,
 * "" or NaN. Money values go through ToBD, which reads the shared static decimalpos, so set that
 * field before parsing prices.
 */
package com.pelmeria.util;

import android.util.Log;

import com.pelmeria.zenneria.util.priceUtil;
import com.zenneria.model.Category;
import com.zenneria.model.CategoryPrintData;
import com.zenneria.model.Company;
import com.zenneria.model.Coupon;
import com.zenneria.model.CreditData;
import com.zenneria.model.Crm;
import com.zenneria.model.DBarcode;
import com.zenneria.model.Dish;
import com.zenneria.model.DishCombo;
import com.zenneria.model.FixCost;
import com.zenneria.model.HappyHour;
import com.zenneria.model.IncomeData;
import com.zenneria.model.MenuTime;
import com.zenneria.model.Menuversion;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Payment;
import com.zenneria.model.Printer;
import com.zenneria.model.Room;
import com.zenneria.model.SaleData;
import com.zenneria.model.ServiceSetting;
import com.zenneria.model.Staff;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Table;
import com.zenneria.model.Takeaway;
import com.zenneria.model.TakeawayOrder;
import com.zenneria.model.Uiset;
import com.zenneria.model.displayDevice;
import com.zenneria.model.serviceChargeTime;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtil {
	/**
	 * Log tag used by some of the log calls below; others pass literal tags.
	 */
	private static final String TAG = "ParserUtil";

	/**
	 * Scale passed to priceUtil.getFormatDouble by every ToBD call. It is public and static, so a
	 * change affects every later parse in the process, not just one call. The default is 2.
	 */
	public static int decimalpos = 2;

	/**
	 * Turns a parsed double into the BigDecimal the models store. optDouble returns NaN for a
	 * missing or non-numeric key, and new BigDecimal(double) throws NumberFormatException on NaN,
	 * so NaN is first mapped to 0. That makes an absent optional amount read as zero instead of
	 * aborting the parse.
	 */
	private static BigDecimal ToBD(double d) {

		if (Double.isNaN(d))
			d = 0;
		// new BigDecimal(d) keeps the exact binary value of d, for example 0.1 becomes
		// 0.1000000000000000055..., and that value is handed to priceUtil.getFormatDouble together
		// with decimalpos.
		BigDecimal bd = priceUtil.getFormatDouble(new BigDecimal(d), decimalpos);
		return bd;

	}

	/**
	 * 返回客戶積分
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static int[] parsePoint(String jsonStr) {
		// Null or empty input gives null, the same result as malformed JSON, so callers must test
		// for null before indexing.
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Element 0 is point and element 1 is point_to_cash. optInt yields 0 for a missing or
			// non-numeric key, so an object with neither key gives {0, 0} rather than null.
			int[] arr = {jsonObject.optInt("point"),jsonObject.optInt("point_to_cash")};
			return arr;
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 返回客戶信息
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static Crm parseCrm(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			// getJSONArray throws when "crm" is absent or is not an array, and the catch turns
			// that into null.
			JSONArray jarr = new JSONObject(jsonStr).getJSONArray("crm");
			// Only a result with exactly one record is accepted. Zero matches or several matches
			// both give null, so the caller never has to choose between customers.
			if (jarr.length() == 1) {
				JSONObject jo = jarr.getJSONObject(0);
				Crm thecrm = new Crm();
				// Every field is read with get*, so one missing key throws and the whole customer
				// is dropped as null. point is kept as a string, not a number.
				thecrm.setId(jo.getInt("id"));
				thecrm.setUser_id(jo.getInt("user_id"));
				thecrm.setPhone_number(jo.getString("phone_number"));
				thecrm.setEmail(jo.getString("email"));
				thecrm.setTitle(jo.getString("title"));
				thecrm.setName(jo.getString("name"));
				thecrm.setAddress_area(jo.getString("address_area"));
				thecrm.setAddress_street(jo.getString("address_street"));
				thecrm.setAddress_name(jo.getString("address_name"));
				thecrm.setPoint(jo.getString("point"));
				thecrm.setMembership_id(jo.getString("membership_id"));

				return thecrm;
			}
			return null;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析Barcode,返回满减多少
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static DBarcode parseBarcode(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// success is required. A missing key throws and gives null, and a value of 0 gives
			// null before the barcode array is read.
			int succ = jsonObject.getInt("success");
			if (succ == 0)
				return null;

			JSONArray jarr = jsonObject.getJSONArray("barcode");
			// As with parseCrm, exactly one barcode record is needed. An empty or longer array
			// returns null.
			if (jarr.length() == 1) {
				JSONObject jo = jarr.getJSONObject(0);
				DBarcode thebar = new DBarcode();
				thebar.setId(jo.getInt("id"));
				thebar.setCoupon_id(jo.getInt("coupon_id"));
				thebar.setStatus(jo.getInt("status"));
				// getInt on a fractional JSON number returns its int value, so an allowance of 5.5
				// would be stored as 5.
				thebar.setAllowance(jo.getInt("allowance"));
				return thebar;
			}
			return null;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析使用積分的结果,返回success
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static int parseUsePoint(String jsonStr) {
		// Null or empty input, a JSON error and a server success of 0 all return 0, so a caller
		// sees one failure value for all of them.
		if (jsonStr == null || jsonStr.isEmpty())
			return 0;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The success key is required. When it is absent, the JSONException below also yields
			// 0.
			return jsonObject.getInt("success");

		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 解析Coupon列表
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<Coupon> parseCoupon(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			// Expects a top-level object whose "coupon" member is an array. Any other shape throws
			// and gives null.
			JSONArray jarr = new JSONObject(jsonStr).getJSONArray("coupon");
			ArrayList<Coupon> cpList = new ArrayList<Coupon>();
			// All seven fields of each coupon are required. One incomplete coupon makes the whole
			// call return null rather than skipping only that entry.
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Coupon thecoupon = new Coupon();
				thecoupon.setId(jo.getInt("id"));
				thecoupon.setName(jo.getString("name"));
				thecoupon.setValue(jo.getInt("value"));
				thecoupon.setPercentage(jo.getInt("percentage"));
				thecoupon.setCoupon_type(jo.getString("coupon_type"));
				thecoupon.setUsage_type(jo.getString("usage_type"));
				thecoupon.setValid_date(jo.getString("valid_date"));
				cpList.add(thecoupon);
			}

			// An empty coupon array gives an empty list, not null, so an empty list means "no
			// coupons" and null means bad or missing input.
			return cpList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Parses a top-level JSON array of paid orders into OrderPay objects, one per element. It
	 * decodes the remark_disount text into a percent discount, a remark and a discount type.
	 */
	public static ArrayList<OrderPay> parseInvoice(String jsonStr) {

		if (jsonStr == null || jsonStr.isEmpty()) {
			Log.i("ParserUtil", "jsonStr is null or empty");
			return null;
		}
		try {
			// The input must be an array at the top level. An object here throws and the method
			// returns null.
			JSONArray jarr = new JSONArray(jsonStr);
			ArrayList<OrderPay> orderList = new ArrayList<OrderPay>();
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				OrderPay theop = new OrderPay();
				theop.setOrder_id(jo.getString("order_id"));
				theop.setTable_id(jo.getInt("table_id"));
				theop.setTable_name(jo.getString("table_name"));
				theop.setStart_time(jo.getString("start_time"));

				theop.setOrder_datetime(jo.getString("date_time"));
				theop.setTotal_price(ToBD(jo.getDouble("normal_value")));
				// The stored discount value is the sum of the two server fields. For example,
				// discount_value 5.0 and discount 2.5 give 7.5 before ToBD. The discount part
				// alone is stored again as totaldiscountmoney further down.
				theop.setDiscount_value(ToBD((jo.getDouble("discount_value") + jo
						.getDouble("discount"))));

				// These three are optional and default to 0 through optInt.
				theop.setPeople_num(jo.optInt("people_num"));
				theop.setPoint(jo.optInt("point"));
				theop.setServicediscount(jo.optInt("service_rate"));

				// Missing optional amounts come back as NaN from optDouble and become 0 in ToBD,
				// so coupon, tips, tax, service charge, total due and change are never null here.
				theop.setCoupon(ToBD(jo.optDouble("coupon")));
				theop.setPayway(jo.getString("payway"));
				theop.setUser(jo.getString("user"));
				theop.setStatus(jo.getInt("status"));

				theop.setTips(ToBD(jo.optDouble("tips")));
				theop.setTax(ToBD(jo.optDouble("tax")));
				theop.setService_charge(ToBD(jo.optDouble("service_charge")));
				theop.setTotal_due(ToBD(jo.optDouble("total_due")));
				theop.setChange(ToBD(jo.optDouble("change")));

				// 处理 remark_disount
				String remark = jo.optString("remark_disount");
				// Stays "" unless the remark carries a percent part with a remark, which sets
				// "percent", or the coupon is positive, which sets "cash".
				String discount_type=""; 
				
				// remark_disount holds "<percent>%<remark>". For example, "90%VIP" gives discount
				// 90, remark "VIP" and type "percent". "90%" splits to a single part, so the
				// remark is "" and the type stays "". Text before the first "%" that is not an
				// integer gives discount 100. Without a "%", discount is 100 and the remark is empty.
				if (remark != null && remark.contains("%")) {
					// String.split drops trailing empty parts but keeps a leading one. So "%VIP"
					// gives ["", "VIP"]; parseInt("") throws, the discount falls back to 100, the
					// remark is "VIP" and the type is "percent".
					String[] arr = remark.split("%");
					try {
						theop.setDiscount(Integer.parseInt(arr.length > 0 ? arr[0] : ""));
					} catch (NumberFormatException e) {
						theop.setDiscount(100);
					}
					// Only the second part is kept, so "90%VIP%x" gives discount 90 and remark
					// "VIP". parseRecoveryDetail treats that same text differently.
					if (arr.length >= 2) {
						theop.setRemark(arr[1]);
						discount_type="percent";
					} else
						theop.setRemark("");
				} else {
					theop.setDiscount(100);
					theop.setRemark("");
				}
				// A positive coupon decides the type regardless of the remark. "90%VIP" with a
				// coupon of 3 ends with type "cash", while the discount stays 90 and the remark
				// stays "VIP".
				if (theop.getCoupon() != null && theop.getCoupon().compareTo(BigDecimal.ZERO)>0){
					discount_type="cash";
				}
				Log.i("ParserUtil", "discount_type:"+discount_type+";coupon:"+theop.getCoupon());
				theop.setDiscount_type(discount_type);
				
				// Only the server's discount field is kept here, without discount_value. Compare
				// it with the summed discount value set above.
				theop.setTotaldiscountmoney(ToBD(jo.getDouble("discount")));
				orderList.add(theop);
			}

			return orderList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/** An empty value is no price: 0. */
	public static double toPrice(String value) {
		// Non-numeric text makes Double.parseDouble throw NumberFormatException. That is not a
		// JSONException, so inside parseInvoiceDetail it is not caught there and reaches the
		// caller.
		return value.isEmpty() ? 0 : Double.parseDouble(value);
	}

	/**
	 * Returns the text after the "=" of a key=value segment. "price=3.5" gives "3.5". "price="
	 * splits to just ["price"] because the trailing empty part is dropped, so it gives "". "a=b=c"
	 * has three parts and also gives "". Text without "=" gives "".
	 */
	private static String getContentValue(String content) {
		if (content.contains("=")) {
			String[] arr = content.split("=");
			if (arr.length == 2)
				return arr[1];
		}
		return "";
	}

	/**
	 * Parses a top-level array of dish lines for one order. The order id stamped on each line
	 * comes from the orderid argument, not from the JSON.
	 */
	public static ArrayList<OrderDetail> parseInvoiceDetail(String jsonStr,
			String orderid) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONArray jarr = new JSONArray(jsonStr);
			ArrayList<OrderDetail> orderList = new ArrayList<OrderDetail>();
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE OrderDetail", jo.toString());
				OrderDetail theop = new OrderDetail();
				theop.setOrder_id(orderid);
				theop.setDish_id(jo.getInt("dish_id"));
				theop.setDish_name(jo.getString("dish_name"));
				theop.setDish_memo(jo.getString("dish_memo"));
				theop.setDish_price(ToBD(jo.getDouble("dish_price")));
				theop.setPrice(ToBD(jo.getDouble("price")));

				// 解析dish_additions: 以";"分隔的 key=value,
				// 依次为加料名称、加料id、加料价格、额外费用
				String[] addarr = jo.getString("dish_additions").split(";");
				// With fewer than four ";" segments the addition name, ids, addition price and
				// extra price are not set and keep the OrderDetail defaults. For example,
				// "n=Cheese;i=7;p=1.5;e=0" sets "Cheese", "7", 1.5 and 0 (the last two through
				// ToBD).
				if (addarr.length >= 4) {
					theop.setDish_additons(getContentValue(addarr[0]));
					theop.setDish_addtionids(getContentValue(addarr[1]));
					// An empty value, such as "p=", goes through toPrice as 0 instead of failing.
					// A non-numeric value throws out of this method.
					theop.setDish_addition_price(ToBD(toPrice(getContentValue(addarr[2]))));
					theop.setExtra_price(ToBD(toPrice(getContentValue(addarr[3]))));
				}
				theop.setNumber(jo.getInt("number"));
				theop.setDish_discount(jo.getInt("dish_discount"));
				// dish_discount is an int while dish_discount_real is a money value formatted
				// through ToBD. Both are required.
				theop.setDish_discount_real(ToBD(jo.getDouble("dish_discount_real")));
				Log.i(TAG, "discount real:"+ToBD(jo.getDouble("dish_discount_real"))+"=>"+theop.getDish_discount_real());
				theop.setStatus(jo.getInt("status"));
				theop.setStart_time(jo.optString("start_time"));
				// md5_sign is optional. When it is absent the setter is not called and the detail
				// keeps its default value.
				if (jo.has("md5_sign")){
					theop.setMd5_sign(jo.optString("md5_sign"));
					Log.i("ParserUtil","md5_sign:"+theop.getMd5_sign());
				}
				
				theop.setOrder_datetime(jo.optString("date_time"));
				// retreat_reason, user, discount_value, discount_item, is_combo and parent_md5 are
				// all required. A line missing any of them voids the whole list.
				theop.setReason(jo.getString("retreat_reason"));
				theop.setStaffid(jo.getString("user"));
				
				theop.setDiscountprice(ToBD(jo.getDouble("discount_value")));
				theop.setDiscountItem(jo.getString("discount_item"));
				theop.setIs_combo(jo.getInt("is_combo"));
				theop.setParent_md5(jo.getString("parent_md5"));
				orderList.add(theop);

			}
			return orderList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Maps the same order fields as parseInvoice, except that table_name and the discount type are
	 * not read. An empty array here returns null, where parseInvoice returns an empty list.
	 */
	public static ArrayList<OrderPay> parseRecoveryDetail(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONArray jarr = new JSONArray(jsonStr);
			// This is the only list parser in the class that treats an empty array as "nothing to
			// recover" and returns null.
			if (jarr.length() == 0)
				return null;
			ArrayList<OrderPay> orderList = new ArrayList<OrderPay>();

			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE Recovery detail", jo.toString());
				OrderPay theop = new OrderPay();
				theop.setOrder_id(jo.getString("order_id"));
				theop.setTable_id(jo.getInt("table_id"));
				theop.setStart_time(jo.getString("start_time"));

				theop.setOrder_datetime(jo.getString("date_time"));
				theop.setTotal_price(ToBD(jo.getDouble("normal_value")));
				theop.setDiscount_value(ToBD((jo.getDouble("discount_value") + jo
						.getDouble("discount"))));

				theop.setPeople_num(jo.optInt("people_num"));
				theop.setPoint(jo.optInt("point"));
				theop.setServicediscount(jo.optInt("service_rate"));

				theop.setCoupon(ToBD(jo.optDouble("coupon")));
				theop.setPayway(jo.getString("payway"));
				theop.setUser(jo.getString("user"));
				theop.setStatus(jo.getInt("status"));

				theop.setTips(ToBD(jo.optDouble("tips")));
				theop.setTax(ToBD(jo.optDouble("tax")));
				theop.setService_charge(ToBD(jo.optDouble("service_charge")));
				theop.setTotal_due(ToBD(jo.optDouble("total_due")));
				theop.setChange(ToBD(jo.optDouble("change")));

				// 处理 remark_disount
				String remark = jo.optString("remark_disount");
				if (remark != null && remark.contains("%")) {
					String[] arr = remark.split("%");
					try {
						theop.setDiscount(Integer.parseInt(arr.length > 0 ? arr[0] : ""));
					} catch (NumberFormatException e) {
						theop.setDiscount(100);
					}
					// Here the remark is kept only when the split gives exactly two parts.
					// "90%VIP%x" therefore gives discount 90 with an empty remark, unlike
					// parseInvoice.
					if (arr.length == 2)
						theop.setRemark(arr[1]);
					else
						theop.setRemark("");
				} else {
					theop.setDiscount(100);
					theop.setRemark("");
				}

				theop.setTotaldiscountmoney(ToBD(jo.getDouble("discount")));
				orderList.add(theop);
			}
			return orderList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Reads UI and printing settings from the first element of the "setting" array into one Uiset.
	 * Any further elements are ignored. An empty array throws at getJSONObject(0) and gives null.
	 */
	public static Uiset parseUiset(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			Log.i(TAG, "parseUiset:" + jsonStr.toString());
			JSONArray jarr = new JSONObject(jsonStr).getJSONArray("setting");
			Uiset us = new Uiset();

			JSONObject jo = jarr.getJSONObject(0);

			us.setPrintbackup(jo.optInt("print_backup"));
			us.setPrint_Barcode(jo.optInt("print_barcode"));
			us.setPrint_modifier(jo.optString("print_modifier"));
			us.setPrint_final_modifier(jo.optString("print_final_modifier"));
			// The get* keys from record_print through print_font_size are required, and a missing
			// one makes the method return null. The opt* keys default to 0 or "".
			us.setStaffon(jo.getInt("record_print"));
			us.setAutocode(jo.getInt("auto_active"));
			us.setRndcode(jo.getInt("open_active"));
			us.setPrintcode(jo.getInt("print_active"));
			us.setPrinttax(jo.getInt("print_tax"));
			us.setPrinttype(jo.getInt("print_type"));
			us.setOrdermode(jo.getInt("select_mode"));
			us.setServicecharge(jo.getInt("service_charge"));
			// The decimal setting is only stored on the Uiset. It does not change
			// ParserUtil.decimalpos, which ToBD keeps using until something else assigns it.
			us.setDecimalpos(jo.getInt("decimal"));
			Log.i("PHPDB", "decimal IS " + us.getDecimalpos()+"; API is "+jo.optInt("decimal"));
			us.setPrintfontsize(jo.getInt("print_font_size"));
			us.setTotalFont(jo.optInt("total_font"));
			us.setQueue(jo.optInt("queue"));
			us.setPrintorderDetail(jo.optInt("order_detail"));
			us.setPrintnodish(jo.optInt("print_no_dish"));
			Log.i("PHPDB", "print_no_dish IS " + us.getPrintnodish()+"; API is "+jo.optInt("print_no_dish"));
			us.setPosPlusbill(jo.optInt("pos_plus_bill"));
			Log.i("PHPDB", "pos_plus_bill IS " + us.getPosPlusbill()+"; API is "+jo.optInt("pos_plus_bill"));
			us.setQuickserveprint(jo.optInt("quick_serve_print"));
			Log.i("PHPDB", "quick_serve_print IS " + us.getQuickserveprint()+"; API is "+jo.optInt("quick_serve_print"));
			us.setSmartmenu(jo.optInt("smart_menu"));
			Log.i("PHPDB", "smartmenu IS " + us.getSmartmenu()+"; API is "+jo.optInt("smart_menu"));
			us.setDisplayfont(jo.optInt("display_font"));
			Log.i("PHPDB", "displayfont IS " + us.getDisplayfont()+"; API is "+jo.optInt("display_font"));
			us.setModifierGroup(jo.optInt("modifier_group"));
			Log.i("PHPDB", "modifier_group IS " + us.getModifierGroup()+"; API is "+jo.optInt("modifier_group"));
			us.setInvoice_num(jo.optInt("invoice_num"));
			us.setPromot_text(jo.optString("promot_text"));
			us.setPromot_text_size(jo.optInt("promot_text_size"));
			us.setPowerby_text(jo.optString("powerby_text"));
			us.setModifier(jo.optInt("modifier"));
			us.setTable_print_size(jo.optInt("table_print_size"));
			us.setPrintInvoice(jo.optInt("print_invoice"));
			Log.i("PHPDB", "insert db:"+us.getPrintInvoice()+";api value:"+jo.optInt("print_invoice"));
			us.setAutoincrease(jo.optInt("auto_increase"));
			Log.i("PHPDB", "insert auto_increase:"+us.getAutoincrease()+";api value:"+jo.optInt("auto_increase"));

			us.setTakeaway_service(jo.optString("takeaway_service"));
			us.setAuto_print_receipt(jo.optString("auto_print_receipt"));
			Log.i("PHPDB", "takeaway_service:"+us.getTakeaway_service()+";auto_print_receipt:"+us.getAuto_print_receipt()+";table_print_size:"+us.getTable_print_size());
			us.setPrint_tips(jo.optInt("print_tips"));
			us.setQuick_server(jo.optInt("quick_server"));
            us.setMenutime(jo.optInt("menutime"));
            us.setPrint_dishname(jo.optInt("print_dishname"));
            us.setPrint_multiple_lang(jo.optInt("print_multiple_lang"));
            us.setPrint_restaurant_name(jo.optInt("print_restaurant_name"));			
            
            us.setAuto_enter_table(jo.optInt("auto_enter_table"));
            us.setPos_download_pic(jo.optInt("pos_download_pic"));
            
            us.setPrint_multilang_bill(jo.optInt("print_multilang_bill"));
            
            Log.i(TAG, "print_multilang_bill2:"+jo.optInt("print_multilang_bill")+";"+us.getPrint_multilang_bill());
            
            us.setSimplify_billing(jo.optInt("simplify_billing"));
            
            Log.i(TAG, "simplify_billing:"+jo.optInt("simplify_billing")+";"+us.getSimplify_billing());
            
            us.setFix_cost(jo.optInt("fix_cost"));
            us.setPrintneworders(jo.optInt("printneworders"));
            us.setClick_opentable(jo.optInt("click_opentable"));
            
            us.setBill_option(jo.optInt("bill_option"));
            us.setPrint_cancelorder(jo.optInt("print_cancelorder"));
            us.setOrder_code_mode(jo.optInt("order_code_mode"));
            us.setKitchen_print_format(jo.optInt("kitchen_print_format"));
            us.setSet_combo(jo.optInt("set_combo"));
            us.setPrint_type_quick(jo.optInt("print_type_quick"));
            us.setPrint_type_takeaway(jo.optInt("print_type_takeaway"));
            us.setModifier_printformat(jo.optInt("modifier_printformat"));
            
            Log.i(TAG, "modifier_printformat:"+jo.optInt("modifier_printformat"));
            Log.i(TAG, "modifier_printformat2:"+us.getModifier_printformat());
            
            us.setPrint_quantily(jo.optInt("print_quantily"));
            us.setModifier_quantity(jo.optInt("modifier_quantity"));
            us.setService_in_discout(jo.optInt("service_in_discout"));
            
            Log.i(TAG, "service_in_discout:"+jo.optInt("service_in_discout")+";"+us.getService_in_discout());
			return us;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	public static Menuversion parseMenuversion(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;
		try {
			Log.i(TAG, "JsonStr:" + jsonStr);

			JSONObject jsonObject = new JSONObject(jsonStr);

			// When "setting" is absent this call already throws, and the catch returns null, so
			// the has check below is only reached when the key exists.
			JSONArray jarr = jsonObject.getJSONArray("setting");

			Menuversion mv = new Menuversion();

			if (jsonObject.has("setting")) {
				// Only the first version record is read. An empty array throws and gives null. All
				// five fields are optional with 0 or "" defaults.
				JSONObject jo = jarr.getJSONObject(0);
				mv.setId(jo.optInt("id"));
				mv.setVersion_num(jo.optInt("version"));
				mv.setAuto_update(jo.optInt("auto_update"));
				mv.setAuto_upgrade_app(jo.optInt("auto_upgrade_app"));
				mv.setLast_update(jo.optString("last_update"));
				Log.i(TAG, "MenuVersion:id=>" + mv.getId() + ";version=>"
						+ mv.getVersion_num() + ";auto_update=>"
						+ mv.getAuto_update() + ";last_update=>"
						+ mv.getLast_update()+ ";auto_upgrade_app=>"
						+ mv.getAuto_upgrade_app());
				return mv;
			}
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a list of payment name and amount pairs. A response without "setting", or with
	 * success other than 1, gives an empty list. null means null or empty input or a JSON error.
	 */
	public static ArrayList<CreditData> parseCreditData(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;
		try {
			Log.i(TAG, "parseCreditData:" + jsonStr.toString());

			JSONObject jsonObject = new JSONObject(jsonStr);
			ArrayList<CreditData> ls = new ArrayList<>();

			// The && stops early, so success is read only when "setting" exists. If "setting" is
			// present but success is missing, getInt throws and the result is null.
			if (jsonObject.has("setting")
					&& jsonObject.getInt("success") == 1) {

				JSONArray jarr = jsonObject.getJSONArray("setting");

				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);

					CreditData cd = new CreditData();
					cd.setPayment_name(jo.getString("payment_name"));
					// The value is wrapped directly, not through ToBD, so it is not formatted with
					// decimalpos and keeps the double's exact binary expansion; for example 0.1
					// becomes 0.1000000000000000055....
					BigDecimal value_big = new BigDecimal(jo.getDouble("value"));
					cd.setPayment_value(value_big);
					ls.add(cd);
				}
			}

			return ls;

		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("PHPDB", "顯示JSON解析錯誤。");
			return null;
		}

	}

	/**
	 * Same success and "setting" rules as parseCreditData. Each entry keeps date_time, type,
	 * amount and reason as strings, so the amount is not parsed as a number here.
	 */
	public static ArrayList<IncomeData> parseIncomeData(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;
		try {
			Log.i(TAG, "parseIncomeData:" + jsonStr.toString());

			JSONObject jsonObject = new JSONObject(jsonStr);
			ArrayList<IncomeData> ls = new ArrayList<>();

			if (jsonObject.has("setting")
					&& jsonObject.getInt("success") == 1) {

				JSONArray jarr = jsonObject.getJSONArray("setting");

				for (int idx = 0; idx < jarr.length(); idx++) {
					JSONObject jo = jarr.getJSONObject(idx);

					IncomeData cd = new IncomeData();
					cd.setDate_time(jo.getString("date_time"));
					cd.setType(jo.getString("type"));
					cd.setAmount(jo.getString("amount"));
					cd.setReason(jo.getString("reason"));
					ls.add(cd);
				}
			}

			return ls;

		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("PHPDB", "顯示JSON解析錯誤。");
			return null;
		}

	}

	/**
	 * Reads a sales summary from the first element of "setting". getString also accepts numbers
	 * and stores their text, so 12.5 becomes "12.5". Every key is required except that
	 * has_department must be an int.
	 */
	public static SaleData parseSaleData(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;
		try {

			JSONArray jarr = new JSONObject(jsonStr).getJSONArray("setting");

			SaleData sd = new SaleData();
			JSONObject jo = jarr.getJSONObject(0);
			sd.setGuest_count(jo.getString("guest_count"));
			sd.setPer_person_avg(jo.getString("per_person_avg"));
			sd.setVoid_count(jo.getString("void_count"));
			sd.setVoid_total(jo.getString("void_total"));
			sd.setTotal_sales(jo.getString("total_sales"));
			sd.setItel_discount(jo.getString("total_discount"));
			sd.setTax(jo.getString("sales_tax"));
			sd.setService(jo.getString("service_charges"));
			sd.setTax_andservice(jo.getString("totaltaxandservicecharges"));
			sd.setNetAccount(jo.getString("net_account"));
			sd.setCash_sales(jo.getString("cash_sales"));
			sd.setCredit_sales(jo.getString("card_sales"));
			sd.setTip_total(jo.getString("tips_total"));
			sd.setTips_card(jo.getString("tips_card"));
			sd.setTips_cash(jo.getString("tips_cash"));
			sd.setTotal_expenses(jo.getString("total_expenses"));
			sd.setTotal_revenue(jo.getString("total_revenue"));
			sd.setHas_department(jo.getInt("has_department"));
			sd.setDepartment(jo.getString("department"));
			Log.i("ParserUtil", "has_department："+sd.getHas_department() + ";department:"+sd.getDepartment());
			Log.i("ParserUtil", "總支出："+jo.getString("total_expenses")+";"+sd.getTotal_expenses());
			Log.i("ParserUtil", "總收入："+jo.getString("total_revenue")+";"+sd.getTotal_revenue());
			
			
			return sd;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Reads the "data" array into category name and dish count pairs, both kept as strings. An
	 * empty array gives an empty list.
	 */
	public static ArrayList<CategoryPrintData> parseCategoryPrintData(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;
		ArrayList<CategoryPrintData> lsCategoryPrintData = new ArrayList<>();

		try {

			JSONArray jarr = new JSONObject(jsonStr).getJSONArray("data");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);

				CategoryPrintData categoryPrintData = new CategoryPrintData();
				categoryPrintData.setCategory_name(jo.getString("category_name"));
				categoryPrintData.setDish_num(jo.getString("dish_num"));
				lsCategoryPrintData.add(categoryPrintData);
			}

			return lsCategoryPrintData;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析ServiceSetting
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<ServiceSetting> parseServiceSetting(String jsonStr) {
		// The log call runs before the null check, so it fires even for null input.
		Log.i(TAG, "parseServiceSetting");
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<ServiceSetting> serviceSettingsList = new ArrayList<ServiceSetting>();
			JSONArray jarr = jsonObject.getJSONArray("setting");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE", jo.toString());
				ServiceSetting serviceSetting = new ServiceSetting();
				// id and ordering are required ints. service_name and display_status are optional
				// and default to "".
				serviceSetting.setId(jo.getInt("id"));
				serviceSetting.setService_name(jo.optString("service_name"));
				serviceSetting.setDisplay_status(jo.optString("display_status"));
				serviceSetting.setOrdering(jo.getInt("ordering"));
				serviceSettingsList.add(serviceSetting);
			}
			return serviceSettingsList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析Tables
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<Table> parseTables(String jsonStr) {
		// Reads the "table" array. Each table's name is stored twice, through setM_tablename and
		// setTable_name2.
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<Table> tableList = new ArrayList<Table>();
			JSONArray jarr = jsonObject.getJSONArray("table");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE", jo.toString());
				Table thetable = new Table();
				thetable.setM_tableid(jo.getInt("id"));
				thetable.setM_tablename(jo.optString("table_name"));
				thetable.setTable_name2(jo.optString("table_name"));
				thetable.setM_tableroom(jo.optString("room"));
				thetable.setM_roomid(jo.getInt("room_id"));
				thetable.setOrdering(jo.getInt("ordering"));
				// The append flag and the related table id are not in the JSON. They are reset to
				// 0 on every parsed table.
				thetable.setIs_append(0);
				thetable.setRelate_tableid(0);
				tableList.add(thetable);
			}
			return tableList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析Category
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<Category> parseCategory(String jsonStr) {
		// Reads the "category" array. id, category_order, linked_menu_time, ordering and
		// service_charge are required ints. The name and info default to "".
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<Category> cateList = new ArrayList<Category>();
			JSONArray jarr = jsonObject.getJSONArray("category");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i(TAG, "parseCategory:" + jo.toString());
				Category thecate = new Category();
				thecate.setCategory_id(jo.getInt("id"));
				thecate.setCategory_name(jo.optString("category_name"));
				thecate.setCategory_info(jo.optString("category_info"));
				thecate.setCategory_order(jo.getInt("category_order"));
				thecate.setLinked_menu_time(jo.getInt("linked_menu_time"));
				thecate.setOrdering(jo.getInt("ordering"));
				thecate.setService_charge(jo.getInt("service_charge"));
				Log.i(TAG,"service_charge:"+thecate.getService_charge()+";"+jo.getInt("service_charge"));
				cateList.add(thecate);
			}
			return cateList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析Dish
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<Dish> parseDish(String jsonStr) {
		// Reads the "dish" array. The dish's category comes from linked_category, and the price
		// goes through ToBD.
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<Dish> dishList = new ArrayList<Dish>();
			JSONArray jarr = jsonObject.getJSONArray("dish");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE DISH", jo.toString());
				Dish thedish = new Dish();
				thedish.setCategory_id(jo.getInt("linked_category"));
				thedish.setDish_id(jo.getInt("id"));
				thedish.setDish_name(jo.optString("dish_name"));
				thedish.setDish_info(jo.optString("dish_info"));
				thedish.setDish_order(jo.getInt("dish_order"));
				thedish.setDish_price(ToBD(jo.getDouble("dish_price")));
				thedish.setPhoto(jo.getString("photo"));
				thedish.setItemCode(jo.optString("item_code"));

				thedish.setMultiPrint(jo.optString("multi_print"));
				thedish.setDiscountItem(jo.optString("discount_item"));

				thedish.setModifier(jo.optString("modifier"));
				// A printer id is read only when printable equals "Y", ignoring case;
				// dish_printer_id is then required. Any other value, including a missing
				// printable, stores -1.
				if (jo.optString("printable").equalsIgnoreCase("Y")) {
					thedish.setPrinter_id(jo.getInt("dish_printer_id"));
				} else {
					thedish.setPrinter_id(-1);
				}
				thedish.setThumbnail(jo.optString("thumbnail"));
				// ordering, print_name, is_multprint, multprint_type, multprint_item and
				// flex_price are required. A dish missing one of them voids the whole list.
				thedish.setOrdering(jo.getInt("ordering"));
				thedish.setPrint_name(jo.getString("print_name"));
				thedish.setIs_multprint(jo.getInt("is_multprint"));
				thedish.setMultprint_type(jo.getInt("multprint_type"));
				thedish.setMultprint_item(jo.getString("multprint_item"));
				thedish.setFlex_price(jo.getInt("flex_price"));
				Log.i(TAG, "flex_price:"+thedish.getFlex_price());
				dishList.add(thedish);
			}
			return dishList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析TakeawayContact
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<Takeaway> parseTakeawayContact(String jsonStr) {
		// Parses saved takeaway contacts from the "data" member. id is required; phone, name,
		// title and address default to "".
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			Log.i("PHPDB", "TakeawayContact jsonStr:" + jsonStr);
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<Takeaway> takeawayList = new ArrayList<Takeaway>();
			// data is read as text and parsed again. getString returns the JSON text of a nested
			// array, so both an embedded array and a string holding array JSON are accepted.
			String dataStr = jsonObject.getString("data");
			Log.i("PHPDB", "dataStr:" + dataStr);
			JSONArray jarr = new JSONArray(dataStr);
			Log.i("PHPDB", "data jarr:" + jarr.toString());
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE TakeawayContact", jo.toString());
				Takeaway takeaway = new Takeaway();
				takeaway.setContactId(jo.getInt("id"));
				takeaway.setPhone(jo.optString("phone"));
				takeaway.setName(jo.optString("name"));
				takeaway.setTitle(jo.optString("title"));
				takeaway.setAddress(jo.optString("address"));
				takeawayList.add(takeaway);
			}
			return takeawayList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析SubDish
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<SubDish> parseSubDish(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<SubDish> subdishList = new ArrayList<SubDish>();
			// Reads the "dish_addit" array of add-ons. Each entry is linked to a dish, a group and
			// an optional printer.
			JSONArray jarr = jsonObject.getJSONArray("dish_addit");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE SubDish", jo.toString());
				SubDish thesubdish = new SubDish();
				thesubdish.setDish_additional_info(jo
						.optString("dish_additional_info"));
				// get throws when dish_linked is absent, so the key must be present. An explicit
				// JSON null maps to dish id 0.
				if (jo.get("dish_linked") == JSONObject.NULL)
					thesubdish.setDish_id(0);
				else
					thesubdish.setDish_id(jo.getInt("dish_linked"));
				thesubdish.setSubdish_id(jo.getInt("id"));
				thesubdish.setSubdish_group(jo.getInt("subdish_group"));
				thesubdish.setPrice(ToBD(jo.getDouble("price")));
				// 检查是否独立打印
				String soloPrint = jo.getString("solo_printer");
				int printid = -1;
				// The printer id stays -1 unless solo_printer equals "Y", ignoring case, and
				// linked_printer is not JSON null. A missing linked_printer key throws here.
				if (soloPrint.equalsIgnoreCase("Y")) {
					if (jo.get("linked_printer") != JSONObject.NULL)
						printid = jo.getInt("linked_printer");
				}
				thesubdish.setPrintid(printid); // 独立打印則为打印机id,反之設为-1
				thesubdish.setPrint_name(jo.getString("print_name"));
				thesubdish.setItemCode(jo.optString("item_code"));
				if (jo.has("order_type")) // order_type 可能未发送
					thesubdish.setOrder_type(jo.optInt("order_type"));
				else
					thesubdish.setOrder_type(0);
				Log.i(TAG, "order_type:"+thesubdish.getOrder_type());
				// ordering is optional and defaults to 0 through optInt.
				thesubdish.setOrdering(jo.optInt("ordering"));
				Log.i(TAG, "ordering:"+thesubdish.getOrdering());
				
				Log.i("PARSE SubDish", "NUM:" + idx + "::" + thesubdish.getDish_id());
				subdishList.add(thesubdish);
			}
			return subdishList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析DishCombo
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<DishCombo> parseDishCombo(String jsonStr) {
		// This log runs before the null check, so null input is logged as "null".
		Log.i(TAG, "parseDishCombo:" + jsonStr);
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<DishCombo> DishComboList = new ArrayList<DishCombo>();
			JSONArray jarr = jsonObject.getJSONArray("data");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE DishCombo", jo.toString());
				DishCombo theDishCombo = new DishCombo();
				// id, price and category_id_num are required. The name, category group and the day
				// and time bounds default to "".
				theDishCombo.setId(jo.getInt("id"));
				theDishCombo.setName(jo.optString("name"));
				theDishCombo.setPrice(ToBD(jo.getDouble("price")));
				theDishCombo.setCategory_id_num(jo.getInt("category_id_num"));
				theDishCombo.setCategory_id_group(jo
						.optString("category_id_group"));
				theDishCombo.setStart_day(jo.optString("start_day"));
				theDishCombo.setEnd_day(jo.optString("end_day"));
				theDishCombo.setStart_time(jo.optString("start_time"));
				theDishCombo.setEnd_time(jo.optString("end_time"));
				DishComboList.add(theDishCombo);
			}
			return DishComboList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析SubDishGroup
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<SubDishGroup> parseSubDishGroup(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<SubDishGroup> subdishList = new ArrayList<SubDishGroup>();
			// Reads the "group" array of add-on groups. The selectable count is stored through
			// setSelected_num.
			JSONArray jarr = jsonObject.getJSONArray("group");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE SubDish", jo.toString());
				SubDishGroup thesubdish = new SubDishGroup();
				thesubdish.setSubdish_group(jo.getInt("id"));
				thesubdish.setSubdish_groupname(jo.getString("group_name"));
				thesubdish.setSelected_num(jo.getInt("selectable"));
				thesubdish.setOrdering(jo.getInt("ordering"));
				thesubdish.setLinked_category(jo.getString("linked_category"));
				
				// add_price is optional. When absent it stays as new BigDecimal(0), which is not
				// passed through ToBD. When present it goes through ToBD like other prices.
				BigDecimal add_price=new BigDecimal(0);
				if (jo.has("add_price")){
					add_price=ToBD(jo.getDouble("add_price"));
				}
				Log.i(TAG, "add_price:"+add_price);
				
				thesubdish.setAdd_price(add_price);
				
				// solo_print and group are required. A group missing either one voids the whole
				// list.
				thesubdish.setSolo_print(jo.getInt("solo_print"));
				thesubdish.setGroup(jo.getInt("group"));
				subdishList.add(thesubdish);
			}
			return subdishList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析DishPrinters
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<Printer> parsePrinter(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<Printer> printerList = new ArrayList<Printer>();
			// Reads the "printer" array. For each printer it decides the address and whether it is
			// a label printer.
			JSONArray jarr = jsonObject.getJSONArray("printer");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE DISH PRINTER", jo.toString());
				Printer theprinter = new Printer();
				theprinter.setPrinter_id(jo.getInt("id"));
				theprinter.setPrinter_name(jo.optString("printer_name"));
				theprinter.setPrinter_type(jo.optString("printer_type"));
				int mode = jo.optInt("model");
				theprinter.setMode(mode);
				String ip = jo.optString("ip");
				// substring(4) throws StringIndexOutOfBoundsException for an ip shorter than four
				// characters. That is not a JSONException and leaves this method uncaught. A
				// 14-character ip keeps its last 10 characters.
				if (mode == 1) // 去掉前4个字符
					ip = ip.substring(4);
				theprinter.setPrinter_ip(ip);
				// The backup flag is true only for "Y", ignoring case. A missing backup key gives
				// false.
				if (jo.optString("backup").equalsIgnoreCase("Y")) {
					theprinter.setHasbackup(true);
				} else {
					theprinter.setHasbackup(false);
				}
				theprinter.setBackup_ip(jo.optString("backup_ip"));
				theprinter.setPrinter_band(jo.optString("printer_band"));
				theprinter.setConnector(jo.optString("connector"));
				
				// 小票标签机: printer_size 为 "宽,高"
				int is_label=0;
				if (jo.has("printer_size")){
					String printer_size=jo.optString("printer_size");
					Log.i(TAG, "printer_size:"+printer_size);
					if (printer_size != null && !printer_size.isEmpty()){
						String[] print_size_arr=printer_size.split(",");
						// Only two non-empty parts make a label printer. "40,30" gives width 40
						// and height 30. ",30" splits to two parts with an empty first part and
						// changes nothing. Non-numeric parts throw NumberFormatException out of
						// this method.
						if (print_size_arr.length==2){
							if (print_size_arr[0] != null && !print_size_arr[0].isEmpty() && print_size_arr[1] != null && !print_size_arr[1].isEmpty()){
								int label_width=Integer.parseInt(print_size_arr[0]);
								int label_height=Integer.parseInt(print_size_arr[1]);
								is_label=1;
								theprinter.setIs_label(is_label);
								theprinter.setLabel_width(label_width);
								theprinter.setLabel_height(label_height);
								Log.i(TAG, "is_label:"+is_label+";width:"+label_width+";height:"+label_height);
							}
						}else{
							// 单独发送了打印种类
							Log.i(TAG, "printer_type:"+print_size_arr[0]);
							if (print_size_arr[0].equals("1"))
								theprinter.setPrinter_type("Matrix");
						}
						
					}
				}
				
				// Every printer that was not marked as a label printer gets the flag, width and
				// height set to 0 explicitly.
				if (is_label==0){
					theprinter.setIs_label(is_label);
					theprinter.setLabel_width(0);
					theprinter.setLabel_height(0);
				}
				
				printerList.add(theprinter);
			}
			return printerList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * @param jsonStr
	 * @return
	 */
	public static Company parseCompany(String jsonStr,int lang) {
		// Reads company details from the "contact" array into one Company. The lang argument picks
		// whether the printer language text is taken from the JSON.
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			Log.i(TAG, "jsonStr length:"+jsonStr.length());
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jarr = jsonObject.getJSONArray("contact");
			Company company = new Company();
			// Each element overwrites the same Company, so the last element's values win. An empty
			// array returns a Company with default fields, not null.
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				company.setAddress(jo.optString("address"));
				
				company.setAddress2(jo.optString("address2"));
				company.setAddress3(jo.optString("address3"));
				company.setAddress_position(jo.optInt("address_position"));
				Log.i(TAG, "address2:"+company.getAddress2()+";address3:"+company.getAddress3()+";position:"+company.getAddress_position());
				
				company.setCity(jo.optString("city"));
				company.setCountry(jo.optString("country"));
				company.setCurrency(jo.optString("currency"));
				company.setEmail(jo.optString("email"));
				company.setMobile(jo.optString("mobile"));
				company.setName(jo.optString("company_name"));
				company.setPostcode(jo.optString("postcode"));
				company.setTelephone(jo.optString("telephone"));
				// tax and service_charge are required ints. The other contact fields default to ""
				// or 0.
				company.setTax(jo.getInt("tax"));
				company.setService_charge(jo.getInt("service_charge"));
				company.setAbn(jo.optString("ABN"));
				company.setService_charge_time_period(jo.optInt("service_charge_time_period"));
				// get throws when invoice_logo is absent, so the key must exist even though a JSON
				// null is accepted and stored as "". manager_password and setting_password below
				// follow the same rule.
				if (jo.get("invoice_logo") == JSONObject.NULL || jo.isNull("invoice_logo")){
					company.setInvoice_logo("");
				}else{
					company.setInvoice_logo(jo.optString("invoice_logo"));
				}
				
				company.setActive_code(jo.optString("active_code"));
				
				Log.i(TAG, "getInvoice_logo::"+company.getInvoice_logo()+","+company.getActive_code());
		
				if (jo.get("manager_password") == JSONObject.NULL || jo.isNull("manager_password")){
					company.setManager_password("");
				}else{
					company.setManager_password(jo.optString("manager_password"));
				}
				
				if (jo.get("setting_password") == JSONObject.NULL || jo.isNull("setting_password")){
					company.setSetting_password("");
				}else{
					company.setSetting_password(jo.optString("setting_password"));
				}
				// Only lang 1 reads printer_lan. Any other value stores the fixed text "no value
				// for en".
				if (lang==1)
					company.setPrinter_lan(jo.optString("printer_lan"));
				else
					company.setPrinter_lan("no value for en");
				
				// The language flag is true only for "Y", ignoring case. A missing key gives
				// false.
				if (jo.optString("language").equalsIgnoreCase("Y")) {
					company.setIsopenlang(true);
				} else {
					company.setIsopenlang(false);
				}
			}
			return company;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	public static String parseHashkey(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// code is required. When code is 0 the msg is returned, and "" if msg is absent. Any
			// other code gives "". null is kept for null or empty input and JSON errors.
			int code = jsonObject.getInt("code");
			String msg = "";
			if (code == 0) {
				msg = jsonObject.optString("msg");
			}
			return msg;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	public static String parseTakeawayKey(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A missing error_code reads as 0 and takes the success path. Only 1 returns "" here.
			int error_code = jsonObject.optInt("error_code");
			if (error_code == 1)
				return "";

			return jsonObject.optString("takeaway_id");

		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON error returns "", the same value as error_code 1. Null is returned only for
			// null or empty input.
			return "";
		}

	}

	/**
	 * Turns online takeaway orders into TakeawayOrder bundles. Each bundle holds the item list, a
	 * Takeaway contact and an OrderPay. All of them are tied to the caller's tableid and service
	 * charge, not to values from the JSON.
	 */
	public static ArrayList<TakeawayOrder> parseTakeawayOrderForNew(
			String jsonStr, int Service_charge,int tableid) {
		if (jsonStr == null || jsonStr.isEmpty()) {
			return null;
		}
		try {
			JSONObject jObject = new JSONObject(jsonStr);
			int error_code = jObject.optInt("error_code");
			// Only error_code 0, or no error_code at all, is parsed. Any other code falls through
			// to the final return null.
			if (error_code == 0) {
				JSONArray jmarr = jObject.getJSONArray("data");
				ArrayList<TakeawayOrder> lsTaOrder = new ArrayList<TakeawayOrder>();
				for (int midx = 0; midx < jmarr.length(); midx++) {
					TakeawayOrder tod = new TakeawayOrder();
					// The start time is the device's current time when parsing, formatted as
					// yyyy-MM-dd HH:mm:ss. The same value goes on the order and on all of its
					// items.
					Date curDate = new Date(System.currentTimeMillis());
					OrderPay oPay = new OrderPay();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String starttime = sdf.format(curDate);
					JSONObject jsonObject = jmarr.getJSONObject(midx);
					String orderid = jsonObject.optString("order_id"); // 订单号
					BigDecimal total_price = ToBD(jsonObject.optDouble("dish_price")); // 正常价格
					// The key is read as spelled, "discount_vale". If it is absent, optDouble
					// gives NaN and ToBD turns it into 0.
					BigDecimal discount_value = ToBD(jsonObject.optDouble("discount_vale")); // 折扣价格
					BigDecimal coupon = ToBD(jsonObject.optDouble("discount")); // 已折扣优惠
					int status = jsonObject.optInt("status");
					// The status and the delivery method are packed into one number. For example,
					// status 2 with delivery_type 1 gives 21. This only stays unambiguous while
					// delivery_type is between 0 and 9.
					int delivery_type = status * 10 + jsonObject.optInt("delivery_type"); //配送方式
					// item is required. Each item needs order_id, dish_id, dish_name, buy_num, the
					// prices, the addition fields and dish_printer_id, or the whole result is
					// null.
					JSONArray jarr = jsonObject.getJSONArray("item");
					ArrayList<OrderDetail> lsOrderdetail = new ArrayList<OrderDetail>();
					for (int idx = 0; idx < jarr.length(); idx++) {
						JSONObject jo = jarr.getJSONObject(idx);
						OrderDetail od = new OrderDetail();
						od.setOrder_id(jo.getString("order_id"));
						od.setDish_id(jo.getInt("dish_id"));
						od.setDish_name(jo.getString("dish_name"));
						od.setNumber(jo.getInt("buy_num"));
						od.setDish_price(ToBD(jo.getDouble("dish_price")));
						od.setPrice(ToBD(jo.getDouble("final_price")));

						od.setDish_additons(jo.getString("dish_additon"));
						od.setDish_addtionids(jo.getString("dish_additionsIds"));
						od.setDish_addition_price(ToBD(jo
								.getDouble("dish_addition_price")));
						// Items start with no dish discount (100) and an extra price of 0, because
						// the JSON carries neither value.
						od.setDish_discount(100);
						od.setDish_printid(jo.getInt("dish_printer_id"));
						od.setStart_time(starttime);
						
						od.setExtra_price(new BigDecimal(0));

						lsOrderdetail.add(od);

					}
					tod.setM_lsOrderdetail(lsOrderdetail);

					String name = jsonObject.optString("name");
					String address = jsonObject.optString("address");
					String phone = jsonObject.optString("phone");
					String title = "";
					Takeaway ta = new Takeaway();
					ta.setAddress(address);
					ta.setDelivery_type(delivery_type);
					ta.setEmail("");
					ta.setTitle(title);
					ta.setPhone(phone);
					ta.setM_tableid(tableid);
					// The contact's email and title are fixed to "", and takeorder, number and
					// result get fixed values, because the JSON does not supply them.
					ta.setTakeorder(0);
					ta.setNumber(1);
					ta.setOrderId(orderid);
					ta.setName(name);
					ta.setResult(0);

					oPay.setTable_id(tableid);
					oPay.setOrder_id(orderid);
					oPay.setPeople_num(1);
					// This status of 0 is replaced at the end by the order's own status from the
					// JSON.
					oPay.setStatus(0);
					oPay.setTips(new BigDecimal(0));
					oPay.setDiscount(100);
					oPay.setStart_time(starttime);
					oPay.setOrder_datetime("");
					oPay.setServicediscount(Service_charge);
					oPay.setDiscount(100);
					// The coupon amount is the JSON discount field, and the payment way is always
					// "online" for these orders.
					oPay.setCoupon(coupon);
					oPay.setPayway("online");

					oPay.setTotal_price(total_price);
					oPay.setDiscount_value(discount_value);
					oPay.setStatus(status);
					tod.setM_ta(ta);
					tod.setM_op(oPay);

					lsTaOrder.add(tod);
				}
				return lsTaOrder;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		// Reached when error_code is non-zero, so a refused response and bad input both give null.
		return null;
	}

	public static String parseTime(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Returns the nowHour text as-is, or "" when the key is absent.
			String time = jsonObject.optString("nowHour");
			return time;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 返回支付方式
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<Payment> parsePayment(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			Log.i("\ufffd\ufffd\ufffd\ufffdpayment\ufffd\ufffd\ufffd\ufffd", "jsonStr:" + jsonStr);
			// Reads the "payment" array. id and user_id are required ints. payment_type defaults
			// to "".
			JSONArray jarr = new JSONObject(jsonStr).getJSONArray("payment");
			ArrayList<Payment> lsPayment = new ArrayList<Payment>();
			Log.i("\ufffd\ufffd\ufffd\ufffdpayment\ufffd\ufffd\ufffd\ufffd", "jarr.length():" + jarr.length());

			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);

				Payment payment = new Payment();
				payment.setPayment_id(jo.getInt("id"));
				payment.setPayment_userid(jo.getInt("user_id"));
				payment.setPayment_type(jo.optString("payment_type"));

				lsPayment.add(payment);

			}
			Log.i("\ufffd\ufffd\ufffd\ufffdpayment\ufffd\ufffd\ufffd\ufffd", "lsPayment.size:" + lsPayment.size());
			return lsPayment;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析Staff
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<Staff> parseStaff(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<Staff> staffList = new ArrayList<Staff>();
			// Reads the "user" array. The pin field is stored through setPwd, and id, user_id and
			// level are required.
			JSONArray jarr = jsonObject.getJSONArray("user");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Staff thestaff = new Staff();
				thestaff.setId(jo.getInt("id"));
				thestaff.setUserid(jo.getInt("user_id"));
				thestaff.setUsername(jo.optString("user"));
				thestaff.setPwd(jo.optString("pin"));
				thestaff.setLevel(jo.getInt("level"));
				staffList.add(thestaff);
			}
			return staffList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析Rooms
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<Room> parseRoom(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<Room> roomList = new ArrayList<Room>();
			// Reads the "room" array as id and name pairs. Only the id is required.
			JSONArray jarr = jsonObject.getJSONArray("room");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE Room PRINTER", jo.toString());
				Room theroom = new Room();
				theroom.setRoom_id(jo.getInt("id"));
				theroom.setRoom_name(jo.optString("room"));
				roomList.add(theroom);
			}
			return roomList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析display
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<displayDevice> parseDisplay(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<displayDevice> displayList = new ArrayList<displayDevice>();
			JSONArray jarr = jsonObject.getJSONArray("data");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE Display:", jo.toString());
				// Entries with an empty displayid are skipped, not added. A missing displayid key
				// throws and the whole list becomes null.
				if (jo != null
						&& !jo.getString("displayid")
								.isEmpty()) {
					displayDevice display = new displayDevice();
					// displayip, displaytype, devicecode and deviceip are all required for a kept
					// entry.
					display.setDisplayid(jo
							.getString("displayid"));
					display.setDisplayip(jo
							.getString("displayip"));
					display.setDisplaytype(jo
							.getInt("displaytype"));
					display.setDevicecode(jo
							.getString("devicecode"));
					display.setDeviceip(jo
							.getString("deviceip"));
					displayList.add(display);
				}

			}
			return displayList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}


	/**
	 * 解析ServiceChargeTime
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<serviceChargeTime> parseServiceChargeTime(String jsonStr) {
		Log.i(TAG, "parseServiceChargeTime");
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<serviceChargeTime> serviceChargeTimeList = new ArrayList<serviceChargeTime>();
			// Reads the "service_charge_time" array. Only id is required, and the name, times,
			// days and charge default to "" or 0.
			JSONArray jarr = jsonObject.getJSONArray("service_charge_time");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i(TAG, "PARSE parseServiceChargeTime："+jo.toString());
				serviceChargeTime serviceChargeTime1 = new serviceChargeTime();
				serviceChargeTime1.setId(jo.getInt("id"));
				serviceChargeTime1.setName(jo.optString("name"));
				serviceChargeTime1.setFromTime(jo.optString("from_time"));

				serviceChargeTime1.setToTime(jo.optString("to_time"));
				serviceChargeTime1.setService_charge(jo.optInt("service_charge"));
				serviceChargeTime1.setTo_day(jo.optString("to_day"));
				serviceChargeTime1.setFrom_day(jo.optString("from_day"));
				serviceChargeTimeList.add(serviceChargeTime1);
			}
			return serviceChargeTimeList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * 解析MenuTime
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<MenuTime> parseMenuTime(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<MenuTime> menuTimeList = new ArrayList<MenuTime>();
			// Reads the "menu_time" array. Only id is required, and the time and day bounds
			// default to "".
			JSONArray jarr = jsonObject.getJSONArray("menu_time");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE MenuTime", jo.toString());
				MenuTime themenutime = new MenuTime();
				themenutime.setId(jo.getInt("id"));
				themenutime.setName(jo.optString("name"));
				themenutime.setFromTime(jo.optString("from_time"));

				themenutime.setToTime(jo.optString("to_time"));
				themenutime.setFromDay(jo.optString("from_day"));
				themenutime.setToDay(jo.optString("to_day"));
				menuTimeList.add(themenutime);
			}
			return menuTimeList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析HappyHour
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<HappyHour> parseHappyHour(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<HappyHour> HappyHourList = new ArrayList<HappyHour>();
			// Reads the "happy_hour" array. start_date and end_date become the from and to days.
			// id, user_id, dish_id and price are required.
			JSONArray jarr = jsonObject.getJSONArray("happy_hour");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE HappyHour", jo.toString());
				HappyHour thehappyhour = new HappyHour();
				thehappyhour.setId(jo.getInt("id"));
				thehappyhour.setUserid(jo.getInt("user_id"));
				thehappyhour.setDishid(jo.getInt("dish_id"));
				thehappyhour.setFromTime(jo.optString("start_time"));
				thehappyhour.setToTime(jo.optString("end_time"));
				thehappyhour.setFromDay(jo.optString("start_date"));
				thehappyhour.setToDay(jo.optString("end_date"));
				thehappyhour.setPrice(ToBD(jo.getDouble("price")));
				HappyHourList.add(thehappyhour);
			}
			return HappyHourList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析FixCost
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<FixCost> parseFixCost(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<FixCost> FixCostList = new ArrayList<FixCost>();
			// Reads the "data" array of fixed-cost rules. The server's type key is stored as the
			// cost type, and all four fields are required.
			JSONArray jarr = jsonObject.getJSONArray("data");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE FixCost", jo.toString());
				FixCost theFixCost = new FixCost();
				theFixCost.setId(jo.getInt("id"));
				theFixCost.setDish_id(jo.getInt("dish_id"));
				theFixCost.setCost_type(jo.getInt("type"));
				theFixCost.setIs_force(jo.getInt("is_force"));
				FixCostList.add(theFixCost);
			}
			Log.i(TAG, "FixCostList size:"+FixCostList.size());
			return FixCostList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * 解析takeawayOrder
	 * @param jsonStr
	 * @return
	 */
	public static Takeaway parseTakeawayOrder(String jsonStr) {
		// Reads only order_id, name and address from a single object. All three are optional, so
		// any valid JSON object yields a Takeaway.
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			Takeaway ta = new Takeaway();
			ta.setOrderId(jsonObject.optString("order_id"));
			ta.setName(jsonObject.optString("name"));
			ta.setAddress(jsonObject.optString("address"));

			return ta;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 解析takeawayOrder Item
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<OrderDetail> parseTakeawayOrderItem(String jsonStr) {
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			ArrayList<OrderDetail> OrderDetailList = new ArrayList<OrderDetail>();

			// order_item is required, but every field of an item is optional and defaults to 0, ""
			// or, for money, 0 through ToBD.
			JSONArray jarr = jsonObject.getJSONArray("order_item");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i("PARSE OrderDetail", jo.toString());
				OrderDetail theod = new OrderDetail();

				theod.setOrder_id(jo.optString("order_id"));
				theod.setDish_id(jo.optInt("dish_id"));

				theod.setDish_name(jo.optString("dish_name"));

				theod.setNumber(jo.optInt("buy_num"));
				// discount_value is read twice: as an int discount, where optInt drops the
				// fraction so 12.5 becomes 12, and as a money amount through ToBD.
				theod.setDish_discount(jo.optInt("discount_value"));
				theod.setDiscountprice(ToBD(jo.optDouble("discount_value")));
				theod.setDish_additons(jo.optString("dish_ext"));

				OrderDetailList.add(theod);
			}

			return OrderDetailList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * 解析IncomeReasons
	 * @param jsonStr
	 * @return
	 */
	public static ArrayList<String> parseIncomeReason(String jsonStr) {
		// Logs the raw input before the null check, then collects just the reason text of each
		// "data" element in order. A missing reason voids the whole list.
		Log.i(TAG, "parseIncomeReason:"+jsonStr);
		if (jsonStr == null || jsonStr.isEmpty())
			return null;

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ArrayList<String> IncomeReasonList = new ArrayList<String>();
			JSONArray jarr = jsonObject.getJSONArray("data");
			for (int idx = 0; idx < jarr.length(); idx++) {
				JSONObject jo = jarr.getJSONObject(idx);
				Log.i(TAG, "JSONObject:"+jo.toString());
				String reason=jo.getString("reason");
				Log.i(TAG, "reason:"+reason);
				IncomeReasonList.add(reason);
			}
			return IncomeReasonList;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}
}
