package com.pelmeria.zenneria.Acitivity;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonObject;
import com.zenneria.model.CookDish;
import com.zenneria.model.Dish;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.branedor.OrderFragmentHandle;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups order details into kitchen print jobs per printer and relays print requests to a socket
 * handler.
 */
public class OrderFragmentActivity extends FragmentActivity implements
        View.OnClickListener,ChoosedDishInfoFragment.OnItemButtonClickListener {
    private GlobalParam theGlobalParam;

    OrderFragmentHandle _orderFragmentHandle = null;

    // 打印分单；若打印时是手机登录状态，需传入服务员编号
    public void odGroupByPrintid(List<OrderDetail> ls, String odstaffid) {
        // 按菜色打印机id将菜色分单以供打印
        hmCookList.clear();

        int print_no_dish = theGlobalParam.getUiSet().getPrintnodish(); // 1：表示打印菜色名称,0:表示不打印
        // hmCookList: printerid->List<CookDish>
        Log.i("PHPDB", "ls.size()->" + ls.size());
        // Stays 0 when no UI settings exist. Only 1 adds the " X<count>" suffix to addition texts.
        int modifier_quantity = 0;
        if (theGlobalParam.getUiSet() != null)
            modifier_quantity = theGlobalParam.getUiSet().getModifier_quantity();
        Log.i("OrderFragmentActivity", "modifier_quantity:" + modifier_quantity);


        // get subdish group.
        theGlobalParam.setSubDishGroup(dbView.queryGlobalSubDishGroup(lang));

        for (int j = 0; j < ls.size(); j++) {
            OrderDetail od = ls.get(j);
            int npid = od.getDish_printid();// 菜色对应打印机id
            Log.i("PHPDB", "npid:" + npid);
            // A printer id of -1 skips the detail entirely: no entry, no staff update and no
            // multi-print copies.
            if (npid != -1) {
                CookDish cd = new CookDish();
                cd.setNum(od.getNum());
                cd.setDishid(od.getDish_id());
                cd.setNumber(od.getNumber());//菜色组合序号
                String dishtitle = theGlobalParam.GetDishPrintNameByDishid(od.getDish_id()); // 根据菜色id取打印名称
                // Falls back to the order's dish name when no print name is set for the dish.
                if(dishtitle.isEmpty())    dishtitle = od.getDish_name();
                cd.setTitle(dishtitle);
                cd.setMemo(od.getDish_memo());
                cd.setStatus(od.getStatus());
                cd.setPrice(od.getPrice() + "");
                cd.setIs_soloprint(false);

                //若打印的时候是手机登录状态，这里插入该菜色对应的服务员id
                if(theGlobalParam.isStaffon() && odstaffid != "" && od.getStatus() == 0) {
                    Log.i("OrderFragmentActivity","choosePrintcontent done: " + od.getNum() + ",," + odstaffid);
                    dbManager.updateOrderDetail_staff(od.getNum(), odstaffid);
                }

                // 獨立打印
                String additionids = od.getDish_addtionids();
                String additionsNums = od.getDish_additonsNum();
                if(additionids != null && additionids != "" ) {
                    if (additionids.length() > 0) {
                        // Ids and counts are parallel comma lists matched by position. A missing
                        // or empty count falls back to "1": ids "12,15" with counts "2" give 12 a
                        // count of "2" and 15 a count of "1".
                        String[] addarr = additionids.split(",");
                        String[] addarr_num = additionsNums.split(",");
                        int addarrlen = addarr_num.length;
                        String addarr_soloprint="";
                        String addarr_old="";

                        String addarr_soloprint_nums="";
                        String addarr_old_nums="";
                        // solo print and normal print;
                        // 分拣打印出单子
                        for (int index =0; index < addarr.length; index ++) {
                            String subdishid = addarr[index];
                            // Empty entries and the literal "null" are skipped. Any other
                            // non-numeric entry makes parseInt throw and ends the whole grouping
                            // call.
                            if (subdishid == null || subdishid.equals("null") || subdishid.isEmpty()) continue;
                            int subdidint = Integer.parseInt(subdishid.trim());
                            SubDish sd = theGlobalParam.getSubDishBySubId(subdidint);
                            // The in-memory subdish cache is tried first. The database is asked
                            // only for positive ids the cache lacks.
                            if (sd == null && subdidint > 0) {
                                sd = dbView.querySubDishById(lang,subdidint);
                                Log.i("OrderFragmentActivity", "get subdish again 1.");
                            }
                            if(sd == null) {
                                Log.i("OrderFragmentActivity", "sd is null continue 1;");
                                continue;
                            }
                            int subgroupid = sd.getSubdish_group();
                            // A subdish whose group id is 0 or less goes into neither list, so it
                            // is never printed anywhere.
                            if (subgroupid > 0) {
                                SubDishGroup subDishGroup = theGlobalParam.getSubDishGroup(subgroupid);
                                Log.i("OrderFragmentActivity","addarrId:" + subdidint +";solo print:" + subDishGroup.getSolo_print() +";group:" + subDishGroup.getGroup());
                                // Solo print additions are split from the rest into two id and
                                // count strings, each entry ending in a comma, with counts kept at
                                // the same position as their ids, e.g. "12,15," and "2,1,".
                                if (subDishGroup.getSolo_print() == 1) {
                                    addarr_soloprint += subdidint + ","; // solo print additions
                                    String tmpnum = "1";
                                    if (index < addarrlen && addarr_num[index] != null && !addarr_num[index].isEmpty())
                                        tmpnum = addarr_num[index];
                                    addarr_soloprint_nums += tmpnum + ",";
                                } else {
                                    addarr_old += subdidint + ","; // old vision  additions
                                    String tmpnum = "1";
                                    if (index < addarrlen && addarr_num[index] != null && !addarr_num[index].isEmpty())
                                        tmpnum = addarr_num[index];
                                    addarr_old_nums += tmpnum + ",";
                                }
                            }

                        }
                        Log.i("OrderFragmentActivity", "add_soloprint:" + addarr_soloprint +";;add_old:" + addarr_old);
                        Log.i("OrderFragmentActivity", "add_soloprint_nums:" + addarr_soloprint_nums +";;add_old_nums:" + addarr_old_nums);

                        // An empty list splits to a single empty string, which the empty check in
                        // the loop skips. A trailing comma adds no extra element.
                        String[] addarr_soloprint_split = addarr_soloprint.split(",");
                        String[] addarr_soloprint_num = addarr_soloprint_nums.split(",");

                        Log.i("OrderFragmentActivity", "print addarr_soloprint");
                        for (int index =0; index < addarr_soloprint_split.length; index ++) {
                            String a_soloprint = addarr_soloprint_split[index];
                            Log.i("OrderFragmentActivity", "addarr_soloprint-subdish::" + a_soloprint);
                            if (a_soloprint == null || a_soloprint.equals("null") || a_soloprint.isEmpty()) continue;
                            int subdishid = Integer.parseInt(a_soloprint.trim());

                            SubDish sd = theGlobalParam.getSubDishBySubId(subdishid);
                            if (sd == null && subdishid > 0) {
                                Log.i("OrderFragmentActivity", "get subdish again.");
                                sd = dbView.querySubDishById(lang,subdishid);
                            }
                            if(sd == null) {
                                Log.i("OrderFragmentActivity", "sd is null continue 2;");
                                continue;
                            }

                            // A solo addition with no printer of its own prints on the dish's
                            // printer.
                            int print_id = sd.getPrintid();
                            if(print_id <= 0) {
                                print_id = npid;
                            }
                            Log.i("OrderFragmentActivity", "printer_id:" + print_id);
                            // Count for this solo addition, taken from the same position as its
                            // id.
                            String selectNum = addarr_soloprint_num[index].trim();
                            Log.i("OrderFragmentActivity", "selectNum:" + selectNum);
                            int subGroupid = sd.getSubdish_group();
                            SubDishGroup subDishGroup = theGlobalParam.getSubDishGroup(subGroupid);
                            // From here subGroupid holds the group's getGroup() value, not the
                            // subdish group id. It is 0 when the group is not found, which blocks
                            // merging at the test below.
                            subGroupid = 0;
                            if (subDishGroup != null)
                                subGroupid = subDishGroup.getGroup();
                            Log.i("OrderFragmentActivity", "subGroupid:" + subGroupid);

                            List<CookDish> lsCD12 = hmCookList.get(print_id);
                            if (lsCD12 == null) {
                                lsCD12 = new ArrayList<CookDish>();
                            }

                            boolean isappend = false;
                            Log.i("OrderFragmentActivity", "lsCD12 size:" + lsCD12.size());
                            if( lsCD12.size()> 0) {
                                // Every entry already on this printer is flagged as having solo
                                // print before the match test, including entries from other order
                                // details that are not merged into.
                                for(CookDish cd3 : lsCD12){
                                    Log.i("OrderFragmentActivity", "num:" + cd3.getNum() + "," + cd.getNum() +";subGroupId:" + subGroupid +","+cd3.getSubGroupid());
                                    cd3.setIs_soloprint(true);//有独立打印
                                    // Merging needs the same order detail num and the same
                                    // positive group value. So solo additions of one group on one
                                    // printer share a single entry, while group value 0 always
                                    // creates a new entry.
                                    if (cd3.getNum() == cd.getNum() && cd3.getSubGroupid() == subGroupid && subGroupid >0) {
                                        // The print name wins over the additional info. With
                                        // modifier_quantity 1 the count is added, e.g. "Extra
                                        // cheese X2".
                                        if(sd.getPrint_name() != null && !sd.getPrint_name() .isEmpty()) {
                                            if(modifier_quantity == 1)
                                                cd3.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                            else
                                                cd3.appendAddition(sd.getPrint_name());
                                        }
                                        else {
                                            if(modifier_quantity == 1)
                                                cd3.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                            else
                                                cd3.appendAddition(sd.getDish_additional_info());
                                        }
                                        isappend = true;
                                        break;
                                    }
                                }
                            }
                            if (!isappend) {
                                CookDish cd2 = new CookDish();
                                cd2.setNum(cd.getNum());
                                cd2.setDishid(sd.getDish_id());
                                cd2.setNumber(od.getNumber());//菜色组合序号
                                cd2.setSubGroupid(subGroupid);
                                cd2.setIs_soloprint(true);//有独立打印
                                // When dish names are not printed, the title is blank and the
                                // addition text stands in its place.
                                if (print_no_dish == 0) {
                                    Log.i("PHPDB", "不打印菜色名稱：附加資訊代替菜色的位置，附加資訊清空");
                                    String tmptitle = "";
                                    cd2.setTitle(tmptitle);
                                    if (sd.getPrint_name() != null && !sd.getPrint_name().isEmpty()) {
                                        if (modifier_quantity == 1)
                                            cd2.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                        else
                                            cd2.appendAddition(sd.getPrint_name());
                                    }
                                    else {
                                        if(modifier_quantity == 1)
                                            cd2.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                        else
                                            cd2.appendAddition(sd.getDish_additional_info());
                                    }
                                } else {
                                    Log.i("PHPDB", "打印菜色名稱,保留原狀");
                                    // 这里打印组合菜单主菜名
                                    String dishtitle2 = theGlobalParam.GetDishPrintNameByDishid(od.getDish_id()); // 根据菜色id取打印名称
                                    if(dishtitle2.isEmpty())    dishtitle2 = od.getDish_name();
                                    cd2.setTitle(dishtitle2);
                                    if (sd.getPrint_name() != null && !sd.getPrint_name().isEmpty())
                                        if(modifier_quantity == 1)
                                            cd2.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                        else
                                            cd2.appendAddition(sd.getPrint_name());
                                    else {
                                        if(modifier_quantity == 1)
                                            cd2.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                        else
                                            cd2.appendAddition(sd.getDish_additional_info());
                                    }
                                }

                                // Kitchen entries split off for additions never carry the dish
                                // memo.
                                cd2.setMemo("");// 组合：厨房单独立打印备注不需要打印
                                cd2.setStatus(od.getStatus());
                                cd2.setPrice(od.getPrice() + "");

                                lsCD12.add(cd2);
                                Log.i("OrderFragmentActivity", "add print addition:" + cd2.getAddition());
                                // The put is needed because the list may be newly created and not
                                // yet in the map.
                                hmCookList.put(print_id, lsCD12);
                            }
                        }
                        String[] addarr_old_split = addarr_old.split(",");
                        String[] addarr_old_num = addarr_old_nums.split(",");
                        for (int index =0; index < addarr_old_split.length; index ++) {
                            String a_old = addarr_old_split[index];
                            Log.i("OrderFragmentActivity", "odGroupByPrintid-subdish::" + a_old);
                            if (a_old == null || a_old.equals("null") || a_old.isEmpty()) continue;
                            int subdishid = Integer.parseInt(a_old.trim());

                            SubDish sd = theGlobalParam.getSubDishBySubId(subdishid);
                            if (sd == null && subdishid > 0) {
                                sd = dbView.querySubDishById(lang,subdishid);
                                Log.i("OrderFragmentActivity", "get subdish again 3.");
                            }
                            if(sd == null) {
                                Log.i("OrderFragmentActivity", "sd is null continue 3;");
                                continue;
                            }
                            String selectNum = addarr_old_num[index];
                            // if has separate print,adds in separate print content
                            // else, appends to the dish's addition;
                            if (sd != null) {
                                // if has separate print，adds in separate print content
                                Log.i("PHPDB","sd.getPrintid():" + sd.getPrintid() +";npid:"+ npid);
                                // Non-solo additions with their own printer, different from the
                                // dish's, go to that printer. All other non-solo additions are
                                // appended to the dish's own entry.
                                if (sd.getPrintid() > 0 && sd.getPrintid() != npid) {
                                    List<CookDish> lsCD2 = hmCookList.get(sd.getPrintid());
                                    if (lsCD2 == null)
                                        lsCD2 = new ArrayList<CookDish>();
                                    boolean isappend = false;
                                    if( lsCD2.size()> 0) {
                                        for(CookDish cd2 : lsCD2){
                                            // Here the match is by order detail num alone, with no
                                            // group check, and the matched entry loses its solo
                                            // print flag.
                                            if (cd2.getNum() == cd.getNum() ) {
                                                cd2.setIs_soloprint(false);
                                                if(sd.getPrint_name() != null && !sd.getPrint_name().isEmpty()) {
                                                    if(modifier_quantity == 1)
                                                        cd2.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                                    else
                                                        cd2.appendAddition(sd.getPrint_name());
                                                }

                                                else {
                                                    if(modifier_quantity == 1)
                                                        cd2.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                                    else
                                                        cd2.appendAddition(sd.getDish_additional_info());
                                                }
                                                isappend = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!isappend) {
                                        CookDish cd2 = new CookDish();
                                        cd2.setNum(cd.getNum());
                                        cd2.setDishid(sd.getDish_id());
                                        cd2.setNumber(od.getNumber());//菜色组合序号
                                        cd2.setIs_soloprint(false);
                                        if (print_no_dish == 0) {
                                            Log.i("PHPDB", "不打印菜色名稱：附加資訊代替菜色的位置，附加資訊清空");
                                            String tmptitle = "";
                                            cd2.setTitle(tmptitle);
                                            if (sd.getPrint_name() != null && !sd.getPrint_name().isEmpty()) {
                                                if (modifier_quantity == 1)
                                                    cd2.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                                else
                                                    cd2.appendAddition(sd.getPrint_name());
                                            }
                                            else {
                                                if (modifier_quantity == 1)
                                                    cd2.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                                else
                                                    cd2.appendAddition(sd.getDish_additional_info());
                                            }
                                        } else {
                                            Log.i("PHPDB", "打印菜色名稱,保留原狀");
                                            // 这里打印组合菜单主菜名
                                            String dishtitle2 = theGlobalParam.GetDishPrintNameByDishid(od.getDish_id()); // 根据菜色id取打印名称
                                            if(dishtitle2.isEmpty())    dishtitle2 = od.getDish_name();
                                            cd2.setTitle(dishtitle2);
                                            if (sd.getPrint_name() != null && !sd.getPrint_name().isEmpty()) {
                                                if(modifier_quantity == 1)
                                                    cd2.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                                else
                                                    cd2.appendAddition(sd.getPrint_name());
                                            }
                                            else {
                                                if(modifier_quantity == 1)
                                                    cd2.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                                else
                                                    cd2.appendAddition(sd.getDish_additional_info());
                                            }
                                        }

                                        cd2.setMemo("");// 组合：厨房单独立打印备注不需要打印
                                        cd2.setStatus(od.getStatus());
                                        cd2.setPrice(od.getPrice() + "");

                                        lsCD2.add(cd2);
                                        hmCookList.put(sd.getPrintid(), lsCD2);
                                    }
                                } else {
                                    // else, adds to the dish's addition
                                    if (sd.getPrint_name() != null && !sd.getPrint_name().isEmpty()) {
                                        if(modifier_quantity == 1)
                                            cd.appendAddition(sd.getPrint_name() + " X" + selectNum);
                                        else
                                            cd.appendAddition(sd.getPrint_name());
                                    }
                                    else {
                                        if(modifier_quantity == 1)
                                            cd.appendAddition(sd.getDish_additional_info() + " X" + selectNum);
                                        else
                                            cd.appendAddition(sd.getDish_additional_info());
                                    }
                                }
                            }
                        }
                    }
                }

                // 加入一份該菜色至其所屬的打印機中
                List<CookDish> lsCD = hmCookList.get(npid);
                if (lsCD == null)
                    lsCD = new ArrayList<CookDish>();
                lsCD.add(cd);
                hmCookList.put(npid, lsCD);

                // 多份打印處理
                Log.i("PHPDB", "DISH ID2:" + od.getDish_id());
                // Multi-print adds extra copies of the dish to other printers. multiPrint is a
                // JSON array of objects with print_id and print_name.
                if (od.getDish_id() > 0) {
                    Dish dishDetail = theGlobalParam.getDishByDishid(od.getDish_id());
                    String multiPrint = dishDetail.getMultiPrint();
                    Log.i("PHPDB", "multiPrint2:" + multiPrint);
                    // An empty or "null" setting skips to the next order detail. The main entry
                    // has already been added.
                    if (multiPrint.toLowerCase().trim().equals("null") || multiPrint.trim().isEmpty())
                        continue;
                    try {
                        JSONArray jsonArray = new JSONArray(multiPrint.trim());
                        for (int t = 0; t < jsonArray.length(); t++) {
                            JSONObject itemObj = jsonArray.optJSONObject(t);
                            Log.i("PHPDB", "itemObj:" + itemObj.toString());
                            int printId = itemObj.getInt("print_id");
                            String print_name = itemObj.getString("print_name");
                            // Only entries with a positive printer id and a non-empty name produce
                            // a copy. The copy is titled with that name and keeps the memo and all
                            // additions.
                            if (printId > 0 && print_name != null && !print_name.isEmpty()) {
                                CookDish cd2 = new CookDish();
                                cd2.setNum(od.getNum());
                                cd2.setDishid(od.getDish_id());
                                cd2.setNumber(od.getNumber());//菜色组合序号
                                cd2.setIs_soloprint(false);
                                cd2.setTitle(print_name);
                                cd2.setMemo(od.getDish_memo());
                                cd2.setStatus(od.getStatus());
                                cd2.setPrice(od.getPrice() + "");
                                Log.i("PHPDB", "cd12:" + cd2.toString());
                                if (!od.getDish_addtions().isEmpty()) {
                                    cd2.appendAddition(theGlobalParam.getAdditionsPrintStr(od.getDish_addtions(), od.getDish_additonsNum(),false));
                                    Log.i("PHPDB", "EX Addtions:" + od.getDish_addtions());
                                }
                                lsCD = hmCookList.get(printId);
                                if (lsCD == null)
                                    lsCD = new ArrayList<CookDish>();
                                lsCD.add(cd2);
                                hmCookList.put(printId, lsCD);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Printer id to the kitchen entries queued for it. Rebuilt by odGroupByPrintid.
     */
    HashMap<Integer, List<CookDish>> hmCookList;
    private int lang;
    private DBManager dbManager;
    private DBView dbView;

    // print order
    public void PrintOrder(JsonObject message)
    {
        if (_orderFragmentHandle == null)
            return;

        _orderFragmentHandle.sendEmptyMessage(0);
    }
}
