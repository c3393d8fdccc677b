package com.pelmeria.zenneria.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import com.pelmeria.zenneria.R;
import com.zenneria.model.Attence;
import com.zenneria.model.Category;
import com.zenneria.model.Company;
import com.zenneria.model.Dish;
import com.zenneria.model.Printer;
import com.zenneria.model.Room;
import com.zenneria.model.Staff;
import com.zenneria.model.SubDish;
import com.zenneria.model.SubDishGroup;
import com.zenneria.model.Table;
import java.util.ArrayList;
import java.util.List;
import net.branedor.ZenneRiaServer;

/**
 * This is application-wide in-memory state shared across screens. Setters keep the given list
 * itself, so callers and this class see the same changes. Lookups are linear scans that return the
 * first match.
 */
public class GlobalParam extends Application {
    private static Context sContext;
    private int curGroupId;

    private List<Attence> lsAttence;
    private List<Staff> lsStaff;
    private List<Category> lsCategoriesByTime;
    private List<Dish> lsDishs;
    private List<SubDish> lsSubDishs;
    private List<Printer> lsPrinter;
    private Printer mainPrinter; // 主打印机
    private List<Room> lsRoom;
    private String user;
    private String pwd;
    private int loginUserId;
    private String expiration_date;
    private int email;
    private long expiration_time; //到期时间
    private boolean isAccounting=false; // 是否处于买单状态
    private boolean hasPrintBill=false;
    private int curlanguage;     //0:English; 1:中文
    private int frontway;
    private Company mycompany;
    private boolean dirty;
    private Printer choosePrinter;

    private List<Table> lsTableInfo;

    private ZenneRiaServer soserver;

    private String dollarSign;
    private int is_expire;

    private boolean isEmail=false;
    private boolean isPrint=false;
    private int maxRoomId;
    private int maxPrinterId;
    private int maxUserId;
    private int maxPaymentId;

    public void setMaxPaymentId(int id){ maxPaymentId=id; }
    public int getMaxPrinterId() {
        return maxPrinterId;
    }
    public void setMaxPrinterId(int maxPrinterId) {
        this.maxPrinterId = maxPrinterId;
    }

    public int getMaxRoomId() {
        return maxRoomId;
    }
    public void setMaxRoomId(int maxRoomId) {
        this.maxRoomId = maxRoomId;
    }

    public int getMaxUserId() {
        return maxUserId;
    }
    public void setMaxUserId(int maxUserId) {
        this.maxUserId = maxUserId;
    }

    public int getCurGroupId() {
        return curGroupId;
    }
    public void setCurGroupId(int curGroupId) {
        this.curGroupId = curGroupId;
    }

    public int getFrontway() {
        return frontway;
    }
    public void setFrontway(int frontway) {
        this.frontway = frontway;
    }

    public List<Dish> getLsDishs() {
        return lsDishs;
    }
    public void setLsDishs(List<Dish> lsDishs) {
        this.lsDishs = lsDishs;
    }

    /*
     *服务器对象
     */
    public ZenneRiaServer getServer(){
        return soserver;
    }
    public void setServer(ZenneRiaServer _soserver) {
        this.soserver=_soserver;
    }

    /*
     *isPrint:是否需要打印， true:需要；false:不需要
     */
    public boolean getIsPrint(){
        return this.isPrint;
    }
    public void setIsPrint(boolean _isPrint){
        this.isPrint=_isPrint;
    }


    /************************************************************
     *考勤相关：
     */
    public List<Attence> getLsAttence() {
        return lsAttence;
    }
    public void setLsAttence(List<Attence> lsAttence) {
        this.lsAttence = lsAttence;
    }
    /**
     * The last entry added is taken as the current one. This returns null when the list is missing
     * or empty.
     */
    public Attence getCurrentAttence(){
        if(lsAttence==null || lsAttence.size()==0){
            return null;
        }
        return lsAttence.get(lsAttence.size()-1);
    }
    /**
     * lsStaff must be set first, because a null list throws here.
     */
    public String getUserNameByUid(int uid){
        for(Staff s:lsStaff) {
            if (s.getId()==uid) {
                return s.getUsername();
            }
        }
        return null;
    }
    public void addAttence(Attence a){
        lsAttence.add(a);
    }

    /**
     * Only the first record matching both uid and date_in is updated.
     */
    public void updateAttenceDateOut(int uid, String date_in,String date_out){
        for(Attence a:lsAttence){
            if(a.getUid() == uid && TextUtils.equals(a.getDate_in(), date_in)){
                a.setDate_out(date_out);
                break;
            }
        }
    }

    /*
     *lsStaff list
     */
    public List<Staff> getLsStaff() {
        return lsStaff;
    }
    public void setLsStaff(List<Staff> lsStaff) {
        this.lsStaff = lsStaff;
    }
    /**
     * This returns -1 when no staff are loaded or nothing matches. Each staff username must be
     * non-null.
     */
    public int checkStaff(String _username, String pwd) {
        if(lsStaff==null){
            return -1;
        }
        for(Staff s:lsStaff) {
            if (s.getUsername().equals(_username) && s.getPwd().equals(pwd)) {
                return s.getId();
            }
        }
        return -1;
    }


    /*
     *是否发邮件
     */
    public boolean isEmailSending() {
        return isEmail;
    }
    public void setEmailSending(boolean email) {
        this.isEmail = email;
    }


    /******************************************************************************
     *菜品分类相关：
     */
    public List<Category> getLsCategoriesByTime() {
        return lsCategoriesByTime;
    }

    public void setLsCategoriesByTime(List<Category> lsCategoriesByTime) {
        Log.i("PHPDB","setLsCategoriesByTime");
        this.lsCategoriesByTime = lsCategoriesByTime;
    }


    /************************************************************
     *菜品相关
     */
    public Dish getDishByDishid(int dishid){
        for(Dish dish:lsDishs){
            if(dish.getDish_id()==dishid){
                return dish;
            }
        }
        return null;
    }

    /**
     * This returns "" when the dish is not found, whereas getDishByDishid returns null.
     */
    public String GetDishPrintNameByDishid(int dishid){
        for(Dish dish:lsDishs){
            if(dish.getDish_id()==dishid){
                return dish.getPrint_name();
            }
        }
        return "";
    }

    /************************************************************
     *打印机相关
     */

    public Printer getMainPrinter() {
        return mainPrinter;
    }

    /**
     * If no printer has this id, the previous main printer is kept.
     */
    public void setMainPrinter(int printid) {
        if (lsPrinter == null) {
            Log.i("全局", "lsPrinter==null");
            return;
        }

        for (Printer p : lsPrinter) {
            if (p.getPrinter_id() == printid) {
                this.mainPrinter = p;
                break;
            }
        }
    }
    /**
     * A null argument is ignored, so this can never clear the main printer.
     */
    public void setMainPrinter2(Printer mainPrinter) {
        Log.i("PHPDB","直接设置主打印机");
        if(mainPrinter != null){
            this.mainPrinter = mainPrinter;
        }
    }

    /*
     *房间
     */
    public List<Room> getLsRoom() {
        return lsRoom;
    }
    public void setLsRoom(List<Room> lsRoom) {
        this.lsRoom = lsRoom;
    }


    public boolean getHasPrintBill() {
        return hasPrintBill;
    }
    public void setHasPrintBill(boolean _hasPrintBill) {
        this.hasPrintBill = _hasPrintBill;
    }

    /*
     *是否处于买单状态
     */
    public boolean getIsAccounting() {
        return isAccounting;
    }
    public void setIsAccounting(boolean isAccounting) {
        this.isAccounting = isAccounting;
    }

    /*
     *$符号
     */
    public String getDollarSign() {
        return dollarSign;
    }
    public void setDollarSign(String dollarSign) {
        this.dollarSign = dollarSign;
    }


    public String getUser_2() {
        return this.user;
    }
    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }
    public void setPwd(String pwd_) {
        this.pwd = pwd_;
    }

    public int getLoginUserId() {
        return loginUserId;
    }
    public void setLoginUserId(int loginUserId) {
        this.loginUserId = loginUserId;
    }



    public int getIs_expire() {
        return is_expire;
    }
    public void setIs_expire(int is_expire) {
        this.is_expire = is_expire;
    }
    public int getIsNoNetwork() {
        return isNoNetwork;
    }
    public void setIsNoNetwork(int isNoNetwork) {
        Log.i("PHPDB","setIsNoNetwork:"+isNoNetwork);
        this.isNoNetwork = isNoNetwork;
    }
    private int isNoNetwork;

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public void setExpiration_time(long expiration_time) {
        this.expiration_time = expiration_time;
    }

    public long getExpiration_time() {
        return expiration_time;
    }
    //返回已过期的天数，未过期返回0
    public int checkExpiration_date(long timenow,long time){
        Log.i("GlobalParam",
            "checkExpiration_date:"+timenow+";"+time);

        int is_expire = 0;
        if(time<timenow){
            is_expire = (int)((timenow - time)/86400);
            Log.i("GlobalParam","expiration_date:"+is_expire);
        }else{
            Log.i("GlobalParam","没有过期");
        }
        return is_expire;
    }

    public int getEmail() {
        return this.email;
    }

    public void setEmail(int _email) {
        this.email = _email;
    }

    public Company getMycompany() {
        return mycompany;
    }

    public void setMycompany(Company mycompany) {
        this.mycompany = mycompany;
    }

    public boolean isDirty() {
        return dirty;
    }
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public Printer getChoosePrinter() {
        return choosePrinter;
    }

    public void setChoosePrinter(Printer choosePrinter) {
        this.choosePrinter = choosePrinter;
    }

    /************************************************************
     *子菜相关
     */

    public List<SubDish> getLsSubDishs() {
        return lsSubDishs;
    }

    public void setLsSubDishs(List<SubDish> lsSubDishs) {
        this.lsSubDishs = lsSubDishs;
    }

    //根据名称和价格，在子菜清单中查询子菜
    public SubDish getSubDishBySubinfo(String name) {
        if (lsSubDishs == null) {
            return null;
        }
        for (SubDish s : lsSubDishs) {
            String si = s.getDish_additional_info() + " " +this.dollarSign+s.getPrice();
            if (si.equals(name)) {
                return s;
            }
        }
        return null;
    }

    List<SubDishGroup> subDishGroups;
    public void setSubDishGroup(List<SubDishGroup> _subDishGroups){
        Log.i("GlobalParam","setSubDishGroup");
        subDishGroups=_subDishGroups;
    }
    public SubDishGroup getSubDishGroup(int id){
        Log.i("GlobalParam","getSubDishGroup:"+id);
        if(subDishGroups==null){
            return null;
        }
        for(SubDishGroup sdg:subDishGroups){
            if(sdg.getSubdish_group()==id){
                return sdg;
            }
        }
        return null;
    }

    public SubDish getSubDishBySubId(int subdishid){
        if (lsSubDishs == null) {
            return null;
        }
        for (SubDish sd:lsSubDishs) {
            if(sd.getSubdish_id()==subdishid){
                return sd;
            }
        }
        return null;
    }

    public SubDish getSubdishBysubdishid(int subdishid){
        if (lsSubDishs == null) {
            return null;
        }
        for(SubDish sd:lsSubDishs){
            if (sd.getSubdish_id()==subdishid) {
                return sd;
            }
        }
        return null;
    }
    /*
     *语言编号
     */
    public int getCurlanguage() {
        return curlanguage;
    }
    public void setCurlanguage(int curlanguage) {
        this.curlanguage = curlanguage;
    }



    /************************************************************
     * 餐桌信息相关:
     */

    //根据tableid获得该餐桌的orderid
    public String GetOrderIdByTableId(int tableId){
        for(int i=0;i<lsTableInfo.size();i++){
            Table t=lsTableInfo.get(i);
            if(t.getM_tableid()==tableId){
                return t.getM_tableorderid();
            }
        }
        return "";
    }

    /*
     *系统语言：TW/CN 返回1，其他返回0
     */
    public int getSystemLanguage() {
        Resources appRes = this.getResources();
        Configuration config = appRes.getConfiguration();

        String langStr = config.locale.getCountry();//获取当前语系
        Log.i("PHPDB", "langStr:" + langStr);
        int lan;
        if(langStr.equalsIgnoreCase("TW") || langStr.equalsIgnoreCase("CN")) {
            lan=1;
            setCurlanguage(1);
        }else{
            lan=0;
            setCurlanguage(0);
        }
        return lan;
    }

    //根据tableid获得桌名
    public String getTableNameByTableId(int tableId){
        for(Table t:lsTableInfo){
            Log.i("GlobalParam","getM_tableid:"+t.getM_tableid()+";tableid:"+tableId+";getM_tablename:"+t.getM_tablename());
            if(t.getM_tableid() == tableId){
                return t.getM_tablename();
            }
        }
        return null;
    }

    //根据tableid获得组号
    public int getTableGroupNoByTableid(int tableid){
        for(Table t:lsTableInfo){
            if(t.getM_tableid()==tableid){
                return t.getM_tablegroup();
            }
        }
        return -1;
    }

    //根据tableid获得Table
    public Table getTableByTableid(int tableid){
        if(lsTableInfo==null){
            return null;
        }
        for(Table t:lsTableInfo){
            if(t.getM_tableid()==tableid){
                return t;
            }
        }
        return null;
    }


    //取得多桌拼桌的显示名称
    public String GetTableGroupShowName(String grouptablenames){
        // Each comma-separated entry must be a decimal table id, or Integer.parseInt throws
        // NumberFormatException. For example, "3,5" becomes the names of tables 3 and 5 joined by
        // a comma. The trailing comma added in the loop is cut off by the substring.
        if(grouptablenames==null||grouptablenames.isEmpty()){
            return "";
        }
        Log.i("GlobalParam","GetTableGroupShowName:"+grouptablenames);

        String[] arr=grouptablenames.split(",");
        String retstr="";

        for(String str:arr){
            retstr+=getTableNameByTableId(Integer.parseInt(str))+",";
        }
        return retstr.substring(0,retstr.length() - 1);
    }

    //餐桌改动时更新内存数据中的orderid和订单状态
    public void UpdateTableChangeTo(int tableid,int orderstatus,String orderid){
        for(Table t:lsTableInfo){
            if(t.getM_tableid()==tableid){
                t.setM_tableorderid(orderid);
                t.setM_orderstatus(orderstatus);
                return;
            }
        }
    }

    /************************************************************************************
     *餐桌改动时更新内存数据：
     old table：组号和状态归零；
     new table：设为该组号，状态为2
     */
    public void UpdateTableChanged(int oldid,int newid,int groupid){

        int ftimes=0;
        for(Table t:lsTableInfo){
            //组号为groupid的old table，组号修改为0，状态改为0
            if( t.getM_tablegroup()==groupid && t.getM_tableid()==oldid){
                t.setM_tablegroup(0);
                t.setM_tablestatus(0);
                ftimes++;
            }
            //找到newTable的ID，修改为Groupid
            if(t.getM_tableid()==newid){
                t.setM_tablegroup(groupid);
                t.setM_tablestatus(2); //桌子已开，则状态变成2
                ftimes++;
            }
            if (ftimes==2){
                break;
            }
        }
    }

    //结账完毕后，将涉及的桌子组号归零
    public void UpdateTableStatusZeroByGroup(int groupno){
        for(Table t:lsTableInfo){
            if(t.getM_tablegroup()==groupno){
                t.setM_tablegroup(0);
                t.setM_tablestatus(0);
                t.setM_tableorderid("");
                t.setM_orderstatus(0);
                t.setM_activationcode("");
                t.setM_grouptablenames("");

                Log.i("GlobalParam","UpdateTableStatusZeroByGroup::"+t.getM_tableid());
            }
        }
    }

    //根据tableid将桌子组号归零
    public void UpdateTableStatusZero(int tableid){
        for(Table t:lsTableInfo){
            if(t.getM_tableid()==tableid){
                t.setM_tablegroup(0);
                t.setM_tablestatus(0);
                t.setM_tableorderid("");
                t.setM_orderstatus(0);
                t.setM_activationcode("");
                break;
            }
        }

    }

    //修改餐桌的订单状态
    public void UpdateTableOrderStatus(int tableid, String orderId, int orderstatus) {
        for(int i=0;i<lsTableInfo.size();i++){
            Table t = lsTableInfo.get(i);
            if (t.getM_tableid() == tableid && TextUtils.equals(t.getM_tableorderid(), orderId)){
                t.setM_orderstatus(orderstatus);
                break;
            }
        }
    }

    //将第一张订单状态为10的桌子改为3
    public void ResetTableOrderStatus(){
        for(int i=0;i<lsTableInfo.size();i++){
            Table t = lsTableInfo.get(i);
            if (t.getM_orderstatus() == 10){
                t.setM_orderstatus(3);
                break;
            }
        }
    }

    //取得餐桌的订单状态，未找到返回0
    public int GetTableOrderStatus(int tableid, String orderId) {
        Log.i("PHPDB","tableid:"+tableid+";orderId:"+orderId);
        for(int i=0;i<lsTableInfo.size();i++){
            Table t = lsTableInfo.get(i);
            if (t.getM_tableid() == tableid && TextUtils.equals(t.getM_tableorderid(), orderId)){
                return t.getM_orderstatus();
            }
        }
        return 0;
    }

    //从内存取已拼的桌子
    public List<Table> getLsTablesByGroup(int groupno){
        if(lsTableInfo == null || lsTableInfo.size()==0){
            return null;
        }
        Log.i("GlobalParam","getLsTablesByGroup lsTableInfo:"+lsTableInfo.size());
        List<Table> tlist= new ArrayList<Table>();

        for(Table t:lsTableInfo){
            if(t.getM_tablegroup()==groupno){
                tlist.add(t);
            }
        }
        return tlist;
    }

    //取得组内最小的tableid
    public int gettableIdByGroup(int groupno){
        List<Table> tlist=getLsTablesByGroup(groupno);
        if(tlist==null || tlist.size()==0){
            return 0;
        }
        int rtablrid=tlist.get(0).getM_tableid();
        for(Table t:tlist){
            if(rtablrid>t.getM_tableid()){
                rtablrid=t.getM_tableid();
            }
        }
        return rtablrid;
    }

    //虚拟桌的id为tableid+1000
    public void deleteVirtualTable(int tableid){
        boolean candel=false;
        for(Table t:lsTableInfo){
            if(t.getM_tableid()==tableid){
                candel=true;
                break;
            }
        }
        if(candel){
           int tmptid=tableid+1000;
            for(int i=lsTableInfo.size()-1;i>=0;i--){
                Table t =lsTableInfo.get(i);
                if(t.getM_tableid()==tmptid){
                    lsTableInfo.remove(i);
                    break;
                }
            }
        }

    }

    /**
     * A virtual entry gets the id tableid+1000 and keeps the source id as text in grouptablenames.
     * The special id -5 yields id 995 and a name from resources. Any other id must already be in
     * lsTableInfo, or nothing is added.
     */
    public void addVirtualTable(int tableid,String orderid){
        Log.i("GlobalParam","addVirtualTable:"+tableid+";"+orderid);
        Table virtbl=new Table();
        if(tableid==-5) {
            virtbl.setM_tableid(tableid+1000);
            virtbl.setM_tablename(sContext.getString(R.string.billtitle_addnewtable));
            virtbl.setM_tablegroup(9988);
            virtbl.setM_roomid(88);
            virtbl.setM_tableroom("");
            virtbl.setM_tableorderid(orderid);
            virtbl.setM_grouptablenames(""+tableid);
            virtbl.setM_orderstatus(0);
            virtbl.setM_tablestatus(3);
        }else {
            Table tbl = getTableByTableid(tableid);
            if(tbl==null){
                return ;
            }
            virtbl.setM_tableid(tableid+1000);
            virtbl.setM_tablename(tbl.getM_tablename());
            virtbl.setM_tablegroup(9988);
            virtbl.setM_roomid(88);
            virtbl.setM_tableroom("");
            virtbl.setM_tableorderid(orderid);
            virtbl.setM_grouptablenames(""+tableid);
            virtbl.setM_orderstatus(0);
            virtbl.setM_tablestatus(3);
        }

        lsTableInfo.add(virtbl);
    }


    //取出状态为2、订单状态<=1且有拼桌名称的桌子
    public List<Table> getLsTablesHasGroup(){
        if(lsTableInfo == null || lsTableInfo.size()==0){
            return null;
        }

        List<Table> canGroupTableList=new ArrayList<Table>();
        for(Table t:lsTableInfo){
            if(t.getM_tablestatus()==2 && t.getM_orderstatus()<=1
                    &&t.getM_grouptablenames()!=null
                    && t.getM_grouptablenames().length()>0){
                canGroupTableList.add(t);
                Log.i("GlobalParam","getLsTablesHasGroup::"+t.getM_orderstatus());
            }
        }

        return canGroupTableList;
    }

    //取出所有空桌
    public List<Table> getLsTablesCanChange(){
        Log.i("GlobalParam","getLsTablesCanChange");
        if(lsTableInfo == null || lsTableInfo.size()==0){
            return null;
        }

        List<Table> canChangeTableList=new ArrayList<Table>();
        //状态为0且有桌名
        for(Table t:lsTableInfo){
            if(t.getM_tablestatus()==0 && t.getM_tablename()!=null&&t.getM_tablename().length()>0){
                canChangeTableList.add(t);
            }
        }

        return canChangeTableList;
    }

    //取出状态为2且组号大于0的桌子
    public List<Table> getLsTablesCanCombine(){
        if(lsTableInfo == null || lsTableInfo.size()==0){
            return null;
        }

        List<Table> canGroupTableList=new ArrayList<Table>();
        for(Table t:lsTableInfo){
            if(t.getM_tablestatus()==2 && t.getM_tablegroup()>0){
                canGroupTableList.add(t);
                Log.i("GlobalParam","getLsTablesCanCombine::"+t.getM_tablegroup());

            }
        }

        return canGroupTableList;
    }

    //取出状态为0且有桌名的桌子
    public List<Table> getLsTablesCanSplit(){
        if(lsTableInfo == null || lsTableInfo.size()==0){
            return null;
        }

        List<Table> canSplitTableList=new ArrayList<Table>();
        for(Table t:lsTableInfo){
            if(t.getM_tablestatus()==0 && t.getM_tablename()!=null&&t.getM_tablename().length()>0){
                canSplitTableList.add(t);
            }
        }
        return canSplitTableList;
    }


    //根据tableid取得房间名
    public String getRoomNameByTableid(int tableid){
        if(lsTableInfo==null){
            return null;
        }
        for(Table t: lsTableInfo){
            if(t.getM_tableid()==tableid){
                return t.getM_tableroom();
            }
        }
        return null;
    }

    //根据房间名称，取得房间在列表中的位置
    public int getRoomGridViewIndexByRoomname(String roomname){
        for(int i=0;i<lsRoom.size();i++){
            Room room=lsRoom.get(i);
           if(room.getRoom_name().equals(roomname)){
               return i;
           }
        }

        return -1;
    }

    //取得某房间的所有餐桌
    public List<Table> getTablesByRoom(String roomid){
        List<Table> lsTableByRoom=new ArrayList<Table>();
        if(lsTableInfo==null||lsTableInfo.size()==0){
            return null;
        }
        for(Table t:lsTableInfo){
            if(t.getM_tableroom().equals(roomid)){
                lsTableByRoom.add(t);
            }
        }

        return lsTableByRoom;
    }
}
