package com.pelmeria.sqlite;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.zenneria.model.OrderSplit;
import com.zenneria.model.Staff;
import com.zenneria.model.Takeaway;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DBView {
	private SQLiteDatabase db;
	/**
	 * Scale used to round repriced fine-split totals, so 2 gives cents.
	 */
	private int decimalpos = 2;
	public List<OrderPay> queryOrderPayToUpload(int limit){
		Log.i("DBView", "queryOrderPayToUpload，limit:"+limit);
		List<OrderPay> orderPays = new ArrayList<OrderPay>();
		Cursor c = queryTheCursor_OrderPay_toUpload(limit);
		while(c.moveToNext()){
			OrderPay orderPay = getOrderPayByCursor(c);
			
			String staffid = c.getString(c.getColumnIndex("user"));
			orderPay.setUser(staffid);
			Staff stf = querySingleStaff(""+staffid);
			if(stf!=null){
				// Without a matching staff row the raw staff id read from the user column stays in
				// place.
				orderPay.setUser(stf.getUsername());//get the staff name
			}
			
			orderPays.add(orderPay);
			/*split order*/
			if(orderPay.getPayway().toLowerCase().equals("separate")){
				// Split rows are appended right after their parent payment, so the list can hold
				// more entries than limit, which only caps the orderpay rows.
				List<OrderPay> splitOrderList = getSplitOrderPayList(orderPay.getOrder_id());
				if(splitOrderList!=null&&splitOrderList.size()>0){
					Log.i("DBView", "splitOrderList size:"+splitOrderList.size());
					for(OrderPay splitOrder:splitOrderList){
						if(splitOrder!=null)
							orderPays.add(splitOrder);
					}
				}
			}
			
		}
		c.close();
		return orderPays;
	}

    /**
     * @Purpose 上传数据时候使用limit 限定条数
     */
    public Cursor queryTheCursor_OrderPay_toUpload(int limit){
        Log.i("DBView", "queryTheCursor_OrderPay_toUpload");
        // Only rows with status 2 or 255 are picked for upload. Without an ORDER BY, which rows
        // fall inside the limit is up to SQLite.
        Cursor c = db.rawQuery("SELECT * FROM orderpay where status=2 or status = 255 limit "+limit, null);
        return c;
    }

	public List<Takeaway> queryNewTakeawayContact(){
		List<Takeaway> takeawayList = new ArrayList<Takeaway>();
		Cursor c = queryTheCursor_NewTakeawayContact();
		while(c.moveToNext()){
			Takeaway takeaway = getTakeawayByCursor(c);
			takeawayList.add(takeaway);
		}
		c.close();
		return takeawayList;
	}
    public Cursor queryTheCursor_NewTakeawayContact(){
        Cursor c = db.rawQuery("SELECT * FROM new_takeaway_contact ", null);
        return c;
    }

    /**
     * @Purpose 查询要上传的新的外卖联系方式
     */
	public List<Takeaway> queryNewTakeawayContactUpload(int dataLimit){
		Log.i("DBView", "queryNewTakeawayContactUpload:"+dataLimit);
		List<Takeaway> takeawayList = new ArrayList<Takeaway>();
		Cursor c = queryTheCursor_NewTakeawayContactUpload(dataLimit);
		while(c.moveToNext()){
			Takeaway takeaway = getTakeawayByCursor(c);
			takeawayList.add(takeaway);
		}
		c.close();
		return takeawayList;
	}
    public Cursor queryTheCursor_NewTakeawayContactUpload(int dataLimit){
        Log.i("DBView", "queryTheCursor_NewTakeawayContactUpload");
        // Every contact row is a candidate, and only the count is capped.
        Cursor c = db.rawQuery("SELECT * FROM new_takeaway_contact limit "+dataLimit, null);
        return c;
    }

	private OrderSplit getOrderSplitByCursor(Cursor c){
		OrderSplit tmporderSplit = new OrderSplit();
		tmporderSplit.setM_numst(c.getInt(c.getColumnIndex("numst")));
		tmporderSplit.setM_order_id(c.getString(c.getColumnIndex("order_id")));
		tmporderSplit.setM_personnum(c.getInt(c.getColumnIndex("personnum")));
		tmporderSplit.setM_dish_idstrs(c.getString(c.getColumnIndex("dish_idstrs")));
		// Money columns are read as double and passed through ToBD before being stored.
		tmporderSplit.setM_price(ToBD(c.getDouble(c.getColumnIndex("price"))));
		tmporderSplit.setM_dishprice(ToBD(c.getDouble(c.getColumnIndex("dishprice"))));
		tmporderSplit.setM_payway(c.getString(c.getColumnIndex("payway")));
		tmporderSplit.setM_ordertime(c.getString(c.getColumnIndex("order_datetime")));
		tmporderSplit.setM_serviceprice(ToBD(c.getDouble(c.getColumnIndex("serviceprice"))));
		tmporderSplit.setM_vatprice(ToBD(c.getDouble(c.getColumnIndex("vatprice"))));
		tmporderSplit.setM_tips(ToBD(c.getDouble(c.getColumnIndex("tips"))));
		tmporderSplit.setM_totaldue(ToBD(c.getDouble(c.getColumnIndex("total_due"))));
		tmporderSplit.setM_change(ToBD(c.getDouble(c.getColumnIndex("change"))));
		tmporderSplit.setCoupon(ToBD(c.getDouble(c.getColumnIndex("coupon"))));
		tmporderSplit.setPoint(c.getInt(c.getColumnIndex("point")));
		return tmporderSplit;
	}

    public Cursor queryTheCursor_OrderSplit(String orderid){
        Cursor c = db.rawQuery("SELECT * FROM ordersplit where order_id = ?",new String[]{orderid});
        return c;
    }

	public List<OrderSplit> queryOrderSplit(String orderid){
		List<OrderSplit> orderSplits = new ArrayList<OrderSplit>();
		Cursor c = queryTheCursor_OrderSplit(orderid);
		while(c.moveToNext()){
			OrderSplit tmporderSplit = getOrderSplitByCursor(c);
			orderSplits.add(tmporderSplit);
		}
		c.close();
		return orderSplits;
	}

    /**
     * @Purpose 订单的item，不包含status为355的
     */
	public Cursor queryTheCursor_SelfOrderDetail(String orderid){
        Log.i("DBView", "queryTheCursor_SelfOrderDetail:"+orderid);
        // rawQuery does not accept null bind arguments, so a null id becomes "" and matches only
        // rows with an empty order_id.
        if(orderid==null)
            orderid ="";
        String sql = "SELECT * FROM orderdetail where status!=355 and order_id=?  ";
        Cursor c = db.rawQuery(sql, new String[]{orderid});
        return c;
    }

	/**
	 * Maps one orderdetail row to an object by column name, so any query feeding it must select
	 * every column read here, or getColumnIndex returns -1.
	 */
	private OrderDetail getOrderDetailByCursor(Cursor c){
		OrderDetail orderDetail = new OrderDetail();
		orderDetail.setNum(c.getInt(c.getColumnIndex("num")));
		orderDetail.setSeq(c.getInt(c.getColumnIndex("seq")));
		orderDetail.setOrder_id(c.getString(c.getColumnIndex("order_id")));
		orderDetail.setDish_id(c.getInt(c.getColumnIndex("dish_id")));
		orderDetail.setDish_name(c.getString(c.getColumnIndex("dish_name")));
		orderDetail.setDish_printid(c.getInt(c.getColumnIndex("dish_printer_id")));
		orderDetail.setDish_memo(c.getString(c.getColumnIndex("dish_memo")));
		orderDetail.setDish_price(ToBD(c.getDouble(c.getColumnIndex("dish_price"))));
		orderDetail.setPrice(ToBD(c.getDouble(c.getColumnIndex("price"))));
		orderDetail.setDish_additons(c.getString(c.getColumnIndex("dish_additons")));
		orderDetail.setDish_addtionids(c.getString(c.getColumnIndex("dish_additionsIds")));
		orderDetail.setNumber(c.getInt(c.getColumnIndex("number")));
		orderDetail.setDish_discount(c.getInt(c.getColumnIndex("dish_discount")));

		orderDetail.setDish_discount_real(ToBD(c.getDouble(c.getColumnIndex("dish_discount_real"))));
		orderDetail.setStatus(c.getInt(c.getColumnIndex("status")));
		orderDetail.setReason(c.getString(c.getColumnIndex("reason")));
		orderDetail.setExtra_price(ToBD(c.getDouble(c.getColumnIndex("extra_price"))));
		orderDetail.setSplitnumber(c.getInt(c.getColumnIndex("splitnumber")));
		orderDetail.setDish_addition_price(ToBD(c.getDouble(c.getColumnIndex("dish_addition_price"))));
		orderDetail.setStart_time(c.getString(c.getColumnIndex("start_time")));//开始下单的时间
		orderDetail.setMd5_sign(c.getString(c.getColumnIndex("md5_sign")));
		orderDetail.setOrder_datetime(c.getString(c.getColumnIndex("order_datetime")));
		orderDetail.setStaffid(c.getString(c.getColumnIndex("staffid")));
		orderDetail.setDiscountItem(c.getString(c.getColumnIndex("discount_item")));
		orderDetail.setIs_fixcost(c.getInt(c.getColumnIndex("is_fixcost")));
		orderDetail.setOrdergroup(c.getInt(c.getColumnIndex("ordergroup")));
		orderDetail.setDevice(c.getString(c.getColumnIndex("device")));
		/* __ combo相关字段 */
		orderDetail.setIs_combo(c.getInt(c.getColumnIndex("is_combo")));
		orderDetail.setParent_md5(c.getString(c.getColumnIndex("parent_md5")));
		orderDetail.setDish_additonsNum(c.getString(c.getColumnIndex("dish_additonsNum")));
		orderDetail.setIs_split(c.getInt(c.getColumnIndex("is_split")));
        orderDetail.setSplit_orderid(c.getString(c.getColumnIndex("split_orderid")));
		/* __ end */
		return orderDetail;
	}

    public BigDecimal getOrderDetailTotalPrice(String orderid){
        Log.i("DBView", "getOrderDetailTotalPrice:"+orderid);
        BigDecimal totalPrice = new BigDecimal(0);
        Cursor c = queryTheCursor_SelfOrderDetail(orderid);
        OrderDetail orderDetail;
        BigDecimal tmpTotalPrice;
        while(c.moveToNext()){
            orderDetail = getOrderDetailByCursor(c);

            // The line total is rebuilt from unit parts times number instead of read from the
            // stored price column, and both are logged for comparison. For example, (5.00 + 1.50 +
            // 0.50) × 3 gives 21.00. The sum is not rounded, and an order with no rows gives 0.
            tmpTotalPrice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
            Log.i("DBView", "tmpTotalPrice:"+tmpTotalPrice+"=>"+orderDetail.getPrice());
            totalPrice = totalPrice.add(tmpTotalPrice);
            Log.i("DBView", "querySelfOrderDetail::totalPrice:"+totalPrice+";dishname:"+orderDetail.getDish_name()+";dishprice:"+orderDetail.getPrice()+";dish number:"+orderDetail.getNumber());
        }

        Log.i("DBView", "getOrderDetailTotalPrice:"+orderid+";total:"+totalPrice);
        c.close();
        return totalPrice;

	}

    /**
     * @Purpose 总价格，只算品类收服务费的菜品（dish_id为0的也算）
     */
    public BigDecimal getOrderDetailTotalPrice_Service(String orderid,int lang){
        Log.i("DBView", "getOrderDetailTotalPrice_Service:"+orderid);
        BigDecimal totalPrice = new BigDecimal(0);
        Cursor c = queryTheCursor_SelfOrderDetail_Category(orderid, lang);
        OrderDetail orderDetail;
        BigDecimal tmpTotalPrice;
        while(c.moveToNext()){
            // These two columns come from the joined tables, so they are read before the shared
            // detail mapper, which reads only orderdetail columns.
            int category_service_charge = c.getInt(c.getColumnIndex("service_charge"));
            int category_id = c.getInt(c.getColumnIndex("category_id"));
            orderDetail = getOrderDetailByCursor(c);
            if(orderDetail==null)
                continue;

            Log.i("DBView", "Dish ID:"+orderDetail.getDish_id());
            // Items with dish_id 0 have no dish or category row, so they are always charged
            // service.
            if(orderDetail.getDish_id()==0)
                category_service_charge=1;

            Log.i("DBView", "getOrderDetailTotalPrice_Service category_id:"+category_id+";category_service_charge:"+category_service_charge);
            // Only rows whose category has service_charge equal to 1 count toward the total; any
            // other value is left out.
            if(category_service_charge==1){
                tmpTotalPrice = orderDetail.getDish_price().add(orderDetail.getDish_addition_price()).add(orderDetail.getExtra_price()).multiply(new BigDecimal(orderDetail.getNumber()));
                Log.i("DBView", "tmpTotalPrice:"+tmpTotalPrice+"=>"+orderDetail.getPrice());
                totalPrice = totalPrice.add(tmpTotalPrice);
                Log.i("DBView", "querySelfOrderDetail::totalPrice:"+totalPrice+";dishname:"+orderDetail.getDish_name()+";dishprice:"+orderDetail.getPrice()+";dish number:"+orderDetail.getNumber());
            }
        }

        Log.i("DBView", "getOrderDetailTotalPrice:"+orderid+";total:"+totalPrice);
        c.close();
        return totalPrice;
    }

    public Cursor queryTheCursor_SelfOrderDetail_Category(String orderid,int lang){
        Log.i("DBView", "queryTheCursor_SelfOrderDetail_Category:"+orderid);
        if(orderid==null)
            orderid ="";
        String tablename = "dish_cn";
        // lang 0 selects the English dish and category tables, and every other value selects the
        // Chinese ones.
        if(lang==0)
            tablename = "dish_en";

        String categoryTablename="category_cn";
        if(lang==0)
            categoryTablename="category_en";
        Log.i("DBView","tablename:"+tablename+";"+categoryTablename);
        //取category的服务费
        String sql = "SELECT t1.*,t2.category_id,t3.service_charge FROM orderdetail as t1 " +
                "left join "+tablename+" as t2 on t1.dish_id = t2.dish_id " +
                "left join "+categoryTablename+" as t3 on t2.category_id = t3.category_id " +
                "where t1.status!=355 and t1.order_id=?  ";
        Cursor c = db.rawQuery(sql, new String[]{orderid});
        return c;
    }

    /**
     * @Purpose 点餐
     */
	public List<OrderDetail> querySelfOrderDetail(String orderid){
		long startTime = System.currentTimeMillis();
		List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
		Cursor c = queryTheCursor_SelfOrderDetail(orderid);
		while(c.moveToNext()){
			OrderDetail orderDetail = getOrderDetailByCursor(c);
			Log.i("querySelfOrderDetail::",orderDetail.getOrder_id()+":"+orderDetail.getDish_name());
			orderDetails.add(orderDetail);
		}
		c.close();
		long endTime = System.currentTimeMillis();
		Log.i("PHPDB", "querySelfOrderDetail Time:" + (endTime - startTime) + "ms");

		return orderDetails;
	}

    /**
     * @Purpose 点餐（不包含fixcost，即为1的）
     */
    public List<OrderDetail> querySelfOrderDetail2(String orderid){
        long startTime = System.currentTimeMillis();
        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        Cursor c = queryTheCursor_SelfOrderDetail(orderid);
        while(c.moveToNext()){
            OrderDetail orderDetail = getOrderDetailByCursor(c);
            Log.i("querySelfOrderDetail::",orderDetail.getOrder_id()+":"+orderDetail.getDish_name()+";"+orderDetail.getIs_fixcost());
            // Rows with is_fixcost 1 are dropped after being read, so they still show in the log.
            if(orderDetail.getIs_fixcost()==1)
                continue;
            orderDetails.add(orderDetail);
        }
        c.close();
        long endTime = System.currentTimeMillis();
        Log.i("PHPDB", "querySelfOrderDetail Time:" + (endTime - startTime) + "ms");

        return orderDetails;
    }

    public List<OrderDetail> querySelfOrderDetailCombo(String orderid){
        Log.i("DBView", "querySelfOrderDetailCombo:"+orderid);
        long startTime = System.currentTimeMillis();
        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        // A null id returns an empty list without querying.
        if(orderid==null)
            return orderDetails;
        Cursor c = queryTheCursor_SelfOrderDetailCombo(orderid);
        while(c.moveToNext()){
            OrderDetail orderDetail = getOrderDetailByCursor(c);
            orderDetails.add(orderDetail);
            Log.i("DBView", "dishId:"+orderDetail.getDish_id());
            // dish_id -1 marks a combo parent. Its children (is_combo 1, parent_md5 equal to this
            // row's md5_sign) are inserted right after it, so each parent is followed by its own
            // items.
            if(orderDetail.getDish_id()==-1){
                String parent_md5 = orderDetail.getMd5_sign();
                Log.i("DBView", "parent_md5:"+parent_md5);
                Cursor c2 = queryComboSubOrderDetail(orderid,parent_md5);
                // A null cursor means the parent's md5_sign was null or empty, so no children are
                // added.
                if(c2!=null){
                    while(c2.moveToNext()){
                        OrderDetail orderDetail2 = getOrderDetailByCursor(c2);
                        if(orderDetail2!=null)
                            orderDetails.add(orderDetail2);
                    }
                    c2.close();
                }
            }

        }
        c.close();
        long endTime = System.currentTimeMillis();
        Log.i("PHPDB", "querySelfOrderDetail Time:" + (endTime - startTime) + "ms");

        return orderDetails;
    }

    public List<OrderDetail> queryComboOrderDetailByMd5(String orderId,String parent_md5){
        Log.i("DBView","queryComboSubOrderDetailByMd5:"+orderId+";"+parent_md5);
        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        Cursor c = queryTheCursor_ComboOrderDetailByMd5(orderId, parent_md5);
        // A null cursor from invalid arguments yields an empty list.
        if(c==null)
            return orderDetails;
        while(c.moveToNext()){
            OrderDetail orderDetail = getOrderDetailByCursor(c);
            orderDetails.add(orderDetail);
        }
        c.close();

        return orderDetails;

    }
	public Cursor queryTheCursor_ComboOrderDetailByMd5(String orderId,String parent_md5){
        Log.i("DBView","queryTheCursor_ComboOrderDetailByMd5:"+orderId+";"+parent_md5);
        // Null or empty arguments give a null cursor instead of running a query, and callers must
        // check for it.
        if(orderId==null||parent_md5==null||orderId.isEmpty()||parent_md5.isEmpty())
            return null;
        // One query returns both the parent (md5_sign match) and its children (parent_md5 match).
        String sql = "SELECT * FROM orderdetail where status!=355 and order_id=?  and (parent_md5 = ? OR md5_sign = ?) ";
        Cursor c = db.rawQuery(sql, new String[]{orderId,parent_md5,parent_md5});
        return c;
    }
    public Cursor queryComboSubOrderDetail(String orderId,String parent_md5){
        Log.i("DBView", "queryComboSubOrderDetail:"+orderId+";"+parent_md5);
        if(orderId==null||parent_md5==null||orderId.isEmpty()||parent_md5.isEmpty())
            return null;
        String sql = "SELECT * FROM orderdetail where status!=355 and order_id=? and is_combo = 1 and parent_md5 = ? ";
        Cursor c = db.rawQuery(sql, new String[]{orderId,parent_md5});
        return c;
    }
    public Cursor queryTheCursor_SelfOrderDetailCombo(String orderid){
        Log.i("DBView", "queryTheCursor_SelfOrderDetail:"+orderid);
        if(orderid==null)
            orderid ="";
        // Only top-level rows (is_combo 0) are read here, and combo children are fetched per
        // parent.
        String sql = "SELECT * FROM orderdetail where status!=355 and order_id=? and is_combo = 0 ";
        Cursor c = db.rawQuery(sql, new String[]{orderid});
        return c;
    }

	public Cursor queryTheCursor_FineSplitOrderDetails(String orderid){
        // Unlike queryTheCursor_SelfOrderDetail, a null id is passed straight to rawQuery.
        Cursor c = db.rawQuery("SELECT * FROM orderdetail where status!=355 and order_id=?", new String[]{orderid});
        return c;
    }
    public Cursor queryTheCursor_checkOrderDetailByMd5_sign(String orderid,String md5_sign){
        Cursor c = db.rawQuery("SELECT * FROM orderdetail where md5_sign = ? and order_id=?", new String[]{md5_sign,orderid});
        return c;
    }

    public OrderDetail checkOrderDetailByMd5_sign(String orderid,String md5_sign){
        OrderDetail od = null;
        Cursor c = queryTheCursor_checkOrderDetailByMd5_sign(orderid,md5_sign);
        // Unlike the other detail queries, this one does not exclude status 355. If several rows
        // match, the last one read wins, and null means no match.
        while(c.moveToNext()) {
            od = getOrderDetailByCursor(c);
        }
        c.close();
        Log.i("DBView", "checkOrderDetailByMd5_sign:");
        return od;
    }

    /**
     * @Purpose for fineSplit, 减去已拆分的数量后重新计算价格
     */
	public List<OrderDetail> queryFineSplitOrderDetail(String orderid){
		Log.i("DBView","queryFineSplitOrderDetail");
        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
		Cursor c = queryTheCursor_FineSplitOrderDetails(orderid);
		while(c.moveToNext()) {
			OrderDetail orderDetail = getOrderDetailByCursor(c);
			if(orderDetail.getSplitnumber()>0){
				// Only the quantity not yet split off is repriced. For example, number 5 with
				// splitnumber 2 leaves 3, and (dish 5.00 + extra 0.50 + additions 1.50) × 3 gives
				// 21.00, rounded half-up to decimalpos places.
				int leftnum = orderDetail.getNumber()-orderDetail.getSplitnumber();
				BigDecimal totalprice = (orderDetail.getDish_price().add(orderDetail.getExtra_price()).add(orderDetail.getDish_addition_price())).multiply(new BigDecimal(leftnum));
				orderDetail.setNumber(leftnum);
				orderDetail.setPrice(totalprice.setScale(decimalpos, BigDecimal.ROUND_HALF_UP));
			}
            orderDetails.add(orderDetail);
		}
		c.close();
		return orderDetails;
	}

    /**
     * @Purpose 查询所有订单item；
     */
    public Cursor queryTheCursor_AllOrderDetail(){
        Cursor c = db.rawQuery("SELECT * FROM orderdetail", null);
        return c;
    }

    /**
     * @Purpose status不为355的订单item，不包含orderpay中table_id为0的订单
     */
    public Cursor queryTheCursor_OrderDetail(){
        // Orders whose payment row has table_id 0 are left out entirely.
        Cursor c = db.rawQuery("SELECT * FROM orderdetail where status!=355 and order_id not in (select order_id from orderpay where table_id=0)", null);
        return c;
    }

    /**
     * @Purpose status为2或355的订单item，不包含orderpay中table_id为0的订单
     */
    public Cursor queryTheCursor_AccountOrderDetail(){
        Cursor c = db.rawQuery("SELECT * FROM orderdetail where (status=2 or status=355) and order_id not in (select order_id from orderpay where table_id=0)", null);
        return c;
    }

    /**
     * @Purpose 0->queryTheCursor_OrderDetail，10->所有订单item;其它->queryTheCursor_AccountOrderDetail
     */
    public List<OrderDetail> queryOrderDetail(int way){
        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        Cursor c;
        if(way == 0)
            c = queryTheCursor_OrderDetail();
        else if(way==10)
            c = queryTheCursor_AllOrderDetail();
        else
            c =queryTheCursor_AccountOrderDetail();
        while(c.moveToNext()) {
            OrderDetail orderDetail = getOrderDetailByCursor(c);
            orderDetails.add(orderDetail);
        }
        c.close();

        return orderDetails;
    }

    public List<OrderDetail> getOrderDetailByCategoryIds(String orderId,String category_ids, int lang){
        Log.i("DBView", "getOrderDetailByCategoryIds:"+category_ids+";lang:"+lang+";"+orderId);
        // Null or empty ids return null rather than an empty list, so callers must check for null.
        if(category_ids==null||category_ids.isEmpty())
            return null;
        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        Cursor c = queryTheCursor_OrderDetailByCategoryIds(orderId,category_ids,lang);
        while(c.moveToNext()){
            OrderDetail orderDetail = getOrderDetailByCursor(c);
            // category_id comes from the joined dish table and is not set by the shared mapper.
            orderDetail.setCategory_id(c.getInt(c.getColumnIndex("category_id")));
            orderDetails.add(orderDetail);
        }
        c.close();

        return orderDetails;
    }

    public Cursor queryTheCursor_OrderDetailByCategoryIds(String orderId,String category_ids,int lang){
        Log.i("DBView","queryTheCursor_OrderDetailByCategoryIds:"+category_ids);
        String tablename;
        if(lang==0)
            tablename="dish_en";
        else
            tablename="dish_cn";
        List<String> args = new ArrayList<String>();
        StringBuilder placeholders = new StringBuilder();
        // Each comma-separated id is trimmed and bound as its own parameter, and blank pieces are
        // skipped, so "3, 7,,9" gives IN (?,?,?) with 3, 7 and 9.
        for(String categoryId : category_ids.split(",")){
            String trimmed = categoryId.trim();
            if(trimmed.isEmpty())
                continue;
            if(placeholders.length()>0)
                placeholders.append(",");
            placeholders.append("?");
            args.add(trimmed);
        }
        // The order id is bound last because its ? follows the IN list, and the argument order
        // must match the placeholders.
        args.add(String.valueOf(orderId));
        // t2.dish_id>0 drops rows with no matching dish as well as dish_id 0, so the left join
        // acts as an inner join here.
        String sql = "SELECT t1.*,t2.category_id FROM orderdetail as t1 left join "+tablename+" as t2 on t1.dish_id = t2.dish_id  where t2.dish_id>0 AND t1.is_combo = 0 AND t1.status!=355  AND t2.category_id IN ("+placeholders+") AND t1.order_id = ? ";
        Log.i("DBView","sql:"+sql);
        Cursor c = db.rawQuery(sql,args.toArray(new String[args.size()]));
        return c;
    }
}
