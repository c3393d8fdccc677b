/*
 * Detects meal combos inside an order and records them. checkAddComboOrderDetail walks the combo
 * list held by GlobalParam and skips any combo that checkComboOrderTime rejects for the current
 * weekday and time. For each remaining combo it queries the order's details for the combo's
 * categories through DBView and fills each category with up to its select_num uncombined dishes.
 * Only when every category is filled exactly does it insert one combo line through DBManager and
 * update each chosen line with combo flag 1 and a price recomputed from its extras and additions.
 * The picks are stored on the shared ComboCategoryItem objects between the selection and the
 * write.
 */
package com.pelmeria.zenneria.util;

import android.content.Context;
import android.util.Log;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.Gson;
import com.zenneria.model.ComboCategoryItem;
import com.zenneria.model.DishCombo;
import com.zenneria.model.OrderDetail;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComboOrderUtil {
    private DBView dbView;
    private DBManager dbManager;
    private Gson gson = new Gson();
    private String TAG = "ComboOrderUtil";
    private GlobalParam theGlobalParam;
    private Context context;

    /**
     * The constructor only stores its collaborators. dbView, dbManager and theGlobalParam are
     * later dereferenced without null checks, so they must be non-null before either check method
     * runs.
     */
    public ComboOrderUtil(DBView dbView,
                          DBManager dbManager,
                          GlobalParam theGlobalParam,
                          Context context){
        this.dbView = dbView;
        this.dbManager = dbManager;
        this.theGlobalParam = theGlobalParam;
        this.context = context;
    }

    public void deleteComboOrder(){
    }

    /**
     * Returns true only when the current weekday passes the combo's day range and the current time
     * falls inside its time window; a null combo returns false.
     */
    public boolean checkComboOrderTime(DishCombo dishCombo){
        Log.i(TAG,"checkComboOrderTime");
        if(dishCombo == null) return false;
        int curWeek = theGlobalParam.getCurWeek();
        int start_day = theGlobalParam.weekDayStrToInt(dishCombo.getStart_day());
        int end_day = theGlobalParam.weekDayStrToInt(dishCombo.getEnd_day());

        Log.i(TAG,"start_day:" + start_day + ";end_day:" + end_day + ";curWeek:" + curWeek);

        // When both converted days are 0, the weekday test is skipped. Otherwise the range is
        // inclusive and does not wrap. For example, start 1 and end 5 accept curWeek 5 but reject
        // 6, and a start_day greater than end_day rejects every day.
        if((start_day != 0 || end_day != 0) && (curWeek < start_day || curWeek > end_day)){  //判断星期几段是否匹配
            return false;
        }
        // Both window bounds go through timeStrToDate with seconds "00" and are compared as longs
        // with getCurTime, so all three values must come from the same conversion basis.
        long start_time = theGlobalParam.timeStrToDate(dishCombo.getStart_time(),"00");
        long end_time = theGlobalParam.timeStrToDate(dishCombo.getEnd_time(),"00");
        long nowTime = theGlobalParam.getCurTime();

        // A same-day window includes its start but excludes its end: 11:00 to 14:00 matches at
        // 13:59 but not at 14:00. Equal start and end times match at any time of day.
        if(start_time <= end_time){ //判断时间段是否匹配
            if((start_time <= nowTime && nowTime < end_time) || start_time == end_time){
                Log.i(TAG,"时间段在同一天:在时间段内");
                return true;
            }
        }else{
            // A start later than the end means the window crosses midnight. For example, 22:00 to
            // 02:00 matches from 00:00 up to 02:00, or from 22:00 up to 23:59:59, and both upper
            // bounds are exclusive.
            long time0 = theGlobalParam.timeStrToDate("00:00", "00");
            long time1 = theGlobalParam.timeStrToDate("23:59", "59");
            if((time0 <= nowTime && nowTime < end_time) || (start_time <= nowTime && nowTime < time1 )){
                Log.i(TAG,"时间段跨越午夜十二点:在时间段内");
                return true;
            }

        }

        // This is reached when neither the same-day test nor the overnight test matched.
        return false;
    }

    /**
     * For each combo that is valid now, tries to fill every positive category with exactly
     * select_num dishes from this order. It writes to the database only for combos whose
     * categories are all filled. Several combos can be written in one call, each taking dishes
     * that the query still returns as uncombined.
     */
    public void checkAddComboOrderDetail(String orderId,int lang){
        Log.i(TAG,"orderId:" + orderId + ";lang:" + lang);

        List<DishCombo> dishComboList = theGlobalParam.getDishComboList();
        List<ComboCategoryItem> comboCategoryItemList;
        // A null combo list means nothing is checked or written.
        if(dishComboList != null){
            for(DishCombo dishCombo : dishComboList){
                if(!checkComboOrderTime(dishCombo)){
                    Log.i(TAG,"不在撞餐时间段内。");
                    continue; //判断套餐是否在有效时间内
                }
                comboCategoryItemList = dishCombo.getComboCategoryItem();

                if(comboCategoryItemList != null){
                    //获取订单中是否存在完整的套餐
                    //获取category_id
                    String categoryIds = "";
                    // Builds a comma-joined id list. For example, categories 3, 0 and 7 give
                    // "3,7," because non-positive ids are skipped, and the trailing comma is
                    // trimmed below.
                    for(ComboCategoryItem comboCategoryItem:comboCategoryItemList){
                        if(comboCategoryItem.getCategory_id() > 0){
                            categoryIds += comboCategoryItem.getCategory_id() + ",";
                        }
                    }
                    // Any added id leaves at least two characters, such as "3,", so this trims
                    // only when something was added. Otherwise the string stays empty and is
                    // passed to the query as is.
                    if(categoryIds.length() > 1){
                        categoryIds = categoryIds.substring(0,categoryIds.length()-1);
                    }
                    Log.i(TAG,"categoryIds:" + categoryIds);

                    //根据符合条件的分类category_id号找到所有符合条件的订单

                    List<OrderDetail> orderDetailList = dbView.getOrderDetailByCategoryIds(orderId,categoryIds,lang);
                    //每个分类最多选取select_num个未入套餐的菜

                    List<OrderDetail> comboOrderDetail = new ArrayList<>();
                    // Walks categories in list order and takes, in the query's order, up to
                    // select_num details of that category whose is_combo is 0. Each taken detail
                    // is marked is_combo 1 at once, so a repeated category in the same combo
                    // cannot take it again.
                    for(ComboCategoryItem comboCategoryItem:comboCategoryItemList){
                        int category_id = comboCategoryItem.getCategory_id();
                        if(category_id <= 0){
                            continue;
                        }
                        int select_num = comboCategoryItem.getSelect_num();
                        // With select_num 0 the item's combo list is not replaced, and the
                        // validity check below reads whatever the item already held.
                        if(select_num == 0){
                            continue;
                        }
                        int is_select_num = 0;

                        List<OrderDetail> comboOrderDetails = new ArrayList<>();
                        for(OrderDetail cOrderDetail:orderDetailList){
                            if(category_id == cOrderDetail.getCategory_id() && cOrderDetail.getIs_combo() == 0){
                                if(is_select_num < select_num){
                                    Log.i(TAG,"category_id:" + category_id + "=>" + cOrderDetail.getCategory_id());
                                    Log.i(TAG,cOrderDetail.getDish_name() + " is selected.");

                                    comboOrderDetail.add(cOrderDetail);
                                    cOrderDetail.setIs_combo(1);
                                    is_select_num++;
                                    comboOrderDetails.add(cOrderDetail);
                                }
                            }
                        }
                        // This overwrites the list on the shared item on each pass, so the check
                        // and the write below see only this pass's picks for the combo.
                        comboCategoryItem.setComboOrderDetails(comboOrderDetails);
                    }

                    //判断套餐是否有效
                    boolean isOK = true;
                    // A category passes only with exactly select_num picks. For example,
                    // select_num 2 with a single matching dish rejects the whole combo. Rejected
                    // picks stay marked only on the in-memory objects, and nothing is written.
                    for(ComboCategoryItem comboCategoryItem:comboCategoryItemList){
                        if(comboCategoryItem.getCategory_id() <= 0){
                            continue;
                        }

                        List<OrderDetail> comboOrderDetails2 = comboCategoryItem.getComboOrderDetails();

                        if(comboOrderDetails2 == null){
                            isOK = false;
                            break;
                        }
                        Log.i(TAG,"comboOrderDetails2 size:" + comboOrderDetails2.size());
                        int orderDetailSize = comboOrderDetails2.size();
                        if(orderDetailSize == 0){
                            isOK = false;
                            break;
                        }

                        if(comboCategoryItem.getSelect_num() != comboOrderDetails2.size()){
                            isOK = false;
                            break;
                        }
                    }
                    Log.i(TAG,"isOK:" + isOK);
                    if(isOK){
                        Log.i(TAG,"把套餐写入到orderdetail中");
                        String dishName = dishCombo.getName();
                        BigDecimal dishPrice = dishCombo.getPrice();

                        BigDecimal bdzero = new BigDecimal(0);
                        int choosedDishNum = 1;
                        //添加订单记录
                        int seq1 = (int)(Math.random() * 9000000) ; //random seq below 9000000
                        // The combo row gets dish_id and dish_printid of -1, status 0, a random
                        // seq from 0 to 8999999, quantity 1, discount 100, empty memo and addition
                        // text, and zero addition and extra prices.
                        OrderDetail od1 = new OrderDetail();
                        od1.setSeq(seq1);
                        od1.setDish_id(-1);
                        od1.setOrder_id(orderId);
                        od1.setStatus(0);
                        od1.setDish_name(dishName);
                        od1.setDish_printid(-1);
                        od1.setNumber(choosedDishNum);
                        od1.setDish_price(dishPrice);
                        // The total is the combo price times the quantity of 1; for example, a
                        // price of 12.50 gives 12.50.
                        BigDecimal totalprice1 = dishPrice.multiply(new BigDecimal(choosedDishNum));
                        od1.setPrice(totalprice1);
                        od1.setDish_memo("");
                        od1.setDish_additons("");
                        od1.setDish_addtionids("");
                        od1.setDish_discount(100);     //默认折扣为100
                        od1.setDish_addition_price(bdzero);
                        od1.setExtra_price(bdzero);
                        od1.setDiscountItem("No");

                        //获取下单时间
                        Date curDate1 =  new Date(System.currentTimeMillis()); //获取当前时间
                        // The start time is formatted in the device's default time zone, for
                        // example "2000-01-01 12:30:00".
                        SimpleDateFormat sdf21 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String starttime1 = sdf21.format(curDate1);//设置下单时间
                        od1.setStart_time(starttime1);

                        //为订单生成md5校验码
                        int randStr = theGlobalParam.getRandNumber();
                        // The sign input is order id + dish id + random number as text. For
                        // example, order "A100" and random 42 give "A100-142", which is passed to
                        // mkMD5. The same sign is reused below for every updated component line.
                        String md5_sign_str = od1.getOrder_id() + od1.getDish_id() + randStr;
                        String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
                        od1.setMd5_sign(md5_sign);
                        Log.i(TAG,"md5_sign:" +md5_sign_str + ";" + od1.getMd5_sign());

                        // The row's num comes from GetMaxOrderDetailNum for this order, read just
                        // before the insert.
                        int num1 = dbView.GetMaxOrderDetailNum(orderId);
                        od1.setNum(num1);
                        dbManager.addOrderDetail(od1);

                        // Only after the combo row is added are the chosen component lines
                        // updated, one per picked detail, across all positive categories.
                        for(ComboCategoryItem comboCategoryItem:comboCategoryItemList){
                            if(comboCategoryItem.getCategory_id() <= 0){
                                continue;
                            }
                            List<OrderDetail> comboOrderDetails2 = comboCategoryItem.getComboOrderDetails();
                            for(OrderDetail tmpOrder:comboOrderDetails2){
                                Log.i(TAG,"comboOrderDetails2:" + comboCategoryItem.getCategory_id() + "=>" + tmpOrder.getDish_name() + ";" + tmpOrder.getCategory_id());
                                //修改tmpOrder订购状态。
                                    // 得到最新的子项菜序列改变订单项的时候，同时计算最新的总价
                                    BigDecimal extra_price = new BigDecimal(0);
                                    //重新计算子项目总价
                                    BigDecimal totalprice = extra_price.add(tmpOrder.getExtra_price());
                                    totalprice = totalprice.add(tmpOrder.getDish_addition_price());
                                    // The new line total is (extra price + addition price) times
                                    // the quantity, with the dish price left out because the combo
                                    // row carries it. For example, extra 1.00, addition 0.50 and
                                    // quantity 2 give 3.00.
                                    totalprice = totalprice.multiply(new BigDecimal(tmpOrder.getNumber()));
                                    Log.i(TAG,"totalprice:" + totalprice);

                                    // Each update targets the line by this order id and the
                                    // detail's num, sets the combo flag to 1, writes a zero extra
                                    // price and the recomputed total, and attaches the combo row's
                                    // sign.
                                    dbManager.updateOrderDetail_combo(orderId, tmpOrder.getNum(), 1, extra_price, totalprice, md5_sign);
                            }
                        }
                    }
                }
            }
        }
    }
}
