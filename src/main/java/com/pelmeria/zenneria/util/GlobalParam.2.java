package com.pelmeria.zenneria.util;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.pelmeria.printsample.PrinterDuty;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Application-wide state shared by every screen: the list of open activities, a FIFO of print
 * duties, and helpers that build JSON print calls and pass them to PrinterMessageArrival.
 */
public class GlobalParam extends Application {
    /**
     * Holds whatever activities called addActivity, in call order, so finishActivity can close
     * them together.
     */
    ArrayList<Activity> UIlist=new ArrayList<Activity>();
    private int m_takeawaytableid;
    /**
     * Extracts every entry under _targetLocation. Every exception is caught and logged below, so
     * callers never see the declared IOException, and a failure partway leaves the files written
     * so far in place.
     */
    public static void unzip(String _zipFile, String _targetLocation) throws IOException {
        try  {
            //create target location folder if not exist
            File f = new File(_targetLocation);
            if(!f.isDirectory()) {
                f.mkdirs();
            }

            // The canonical form resolves ".." and links, so the containment test below compares
            // real locations.
            String basePath = f.getCanonicalPath();
            // A trailing separator keeps a sibling such as "/data/outside" from matching a base of
            // "/data/out" by plain prefix.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

            ZipInputStream zin = new ZipInputStream(new FileInputStream(_zipFile));
            try {
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    // Plain concatenation, so _targetLocation must end with a separator. Otherwise
                    // "dir" plus "a.txt" becomes "dira.txt", which falls outside the base and is
                    // skipped.
                    String path = _targetLocation + ze.getName();
                    String destPath = new File(path).getCanonicalPath();
                    // Entries whose resolved path is outside the target folder are skipped, not
                    // written.
                    if (!destPath.equals(basePath) && !destPath.startsWith(basePrefix)) {
                        Log.w("GlobalParam", "Skipping zip entry outside target location: " + ze.getName());
                        // Closing the skipped entry moves the stream on to the next entry header.
                        zin.closeEntry();
                        continue;
                    }
                    if (ze.isDirectory()) {
                        File unzipFile = new File(path);
                        if(!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    } else {
                        // false truncates an existing file, so an entry replaces whatever was at
                        // that path.
                        FileOutputStream fout = new FileOutputStream(path, false);
                        try {
                            // Copies one byte per read call until the entry ends (-1).
                            for (int c = zin.read(); c != -1; c = zin.read()) {
                                fout.write(c);
                            }

                            zin.closeEntry();
                        }
                        finally {
                            fout.close();
                        }

                    }
                }
            }
            finally {
                zin.close();
            }
        }
        catch (Exception e) {
            Log.e("GlobalParam", "Unzip exception", e);
        }
    }
    /**
     * separate == 1 gives "yyyy-MM-dd HH:mm:ss". Any other value gives the same fields run
     * together as 14 digits, "yyyyMMddHHmmss". Every field below 10 is zero-padded.
     */
    public String getFormatTime(int separate) {
        Calendar calendar = Calendar.getInstance();
        int m_year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based
        String m_month = (calendar.get(Calendar.MONTH) + 1 < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1) : "" + (calendar.get(Calendar.MONTH) + 1));
        String m_day = (calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : ""+calendar.get(Calendar.DAY_OF_MONTH));
        String m_h = (calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + calendar.get(Calendar.HOUR_OF_DAY) : ""+calendar.get(Calendar.HOUR_OF_DAY));
        String m_m = (calendar.get(Calendar.MINUTE) < 10 ? "0" + calendar.get(Calendar.MINUTE) : ""+calendar.get(Calendar.MINUTE));
        String m_s = (calendar.get(Calendar.SECOND) < 10 ? "0" + calendar.get(Calendar.SECOND) : ""+calendar.get(Calendar.SECOND));
        String formatTime;
        if(separate==1){
            formatTime=m_year+"-"+m_month+"-"+m_day + " "+ m_h+":"+ m_m+":"+ m_s;
        }else{
            formatTime=m_year+""+m_month+""+m_day + ""+ m_h+""+ m_m+""+ m_s;
        }
        return formatTime;
    }
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount still counts as readable.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
    public void removeActivity(Activity a) {
        UIlist.remove(a);
    }
    public void addActivity(Activity a) {
        UIlist.add(a);
    }
    /**
     * Finishes every registered activity, skipping null entries, then kills the process. Nothing
     * runs after the kill call.
     */
    public void finishActivity() {
        for (Activity activity : UIlist) {
            if (null != activity) {
                activity.finish();
            }
        }
        //杀死该应用进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    public int getM_takeawaytableid() {
        return m_takeawaytableid;
    }

    public void setM_takeawaytableid(int m_takeawaytableid) {
        this.m_takeawaytableid = m_takeawaytableid;
    }
    private boolean isForBillModify;
    public boolean isForBillModify() {
        return isForBillModify;
    }

    public void setForBillModify(boolean forBillModify) {
        isForBillModify = forBillModify;
    }
    /**
     * A plain LinkedList with no locking, so every thread that touches it through the methods
     * below shares one unsynchronized queue.
     */
    private Queue<PrinterDuty> theQueue=new LinkedList<PrinterDuty>();
    public Queue<PrinterDuty> getTheQueue() {
        return theQueue;
    }
    public void AppendQueue(PrinterDuty pd) {
        Log.i("GlobalParam", "AppendQueue");
        this.theQueue.add(pd);
    }
    public void RemoveTheQueue() {
        Log.i("GlobalParam", "theQueue.remove; size:"+theQueue.size());
        // Queue.remove throws NoSuchElementException when the queue is empty. Check ElemTheQueue
        // first.
        this.theQueue.remove();
    }
    /**
     * Returns the head without removing it, or null when the queue is empty.
     */
    public PrinterDuty ElemTheQueue() {
        Log.i("GlobalParam", "ElemTheQueue");
        Queue<PrinterDuty> theQueueTmp=theQueue;
        if (theQueueTmp == null || theQueueTmp.isEmpty()) {
            Log.i("GlobalParam", "ElemTheQueue is Empty");
            return null;
        }else {
            Log.i("GlobalParam", "ElemTheQueue is not Empty");
            return theQueueTmp.element();
        }
    }
    /**
     * With multi-language printing on (1) and printtype 0, each dish goes out as its own call with
     * a one-item menu, synchronously on the caller's thread. Otherwise the whole menu goes out in
     * a single call from a new thread. Every element of ja must be a JSON object, or the cast
     * throws ClassCastException. staffname must not be null.
     */
    public void sendPrintKitchenMessage(final String deviceId, final int pid, final String way,final String companyname, final boolean isquickway, final String tablename, final String staffname, final int personnum, final JsonArray ja, final int takeorder, String order_code){
        if(getUiSet().getPrint_multiple_lang()==1&&getUiSet().getPrinttype()==0){
            Log.i("GlobalParam","print method1");
        Iterator it = ja.iterator();
        while (it.hasNext()){
            JsonObject jsonObject= (JsonObject) it.next();
            JsonArray jarr=new JsonArray();
            jarr.add(jsonObject);
            Log.i("GlobalParam", "print cookdish in new Thread.");
            Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
            Log.i("GlobalParam", "staffname1:" + staffname);
            String staffnameTmp = staffname;
            // An empty staff name falls back to the current staff name.
            if (staffname.isEmpty()) {
                staffnameTmp = getCurStaffName();
                Log.i("GlobalParam", "staffname2:" + staffnameTmp);
            }
            // With staff display off (staffon 0) and not the quick way, the staff field is
            // blanked. The shared current staff name is also cleared, and later calls then see it
            // empty.
            if(getUiSet().getStaffon()==0&&!isquickway){
                setCurStaffName("");
                staffnameTmp="";
            }
            JsonObject call = new JsonObject();
            call.addProperty("deviceId", deviceId);
            call.addProperty("printid", pid);
            call.addProperty("printway",way);
            call.addProperty("company",companyname);
            call.addProperty("isquickway",isquickway);
            call.addProperty("table", tablename);
            call.addProperty("staff",staffnameTmp );
            call.addProperty("personnum", personnum);
            call.addProperty("takeorder", takeorder);
            call.addProperty("order_code", order_code);
            call.add("menu",jarr);
            Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
            PrinterMessageArrival(call);}
        }else{
            Log.i("GlobalParam", "print method2");
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Log.i("GlobalParam", "print cookdish in new Thread.");
                    Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
                    Log.i("GlobalParam", "staffname1:" + staffname);
                    String staffnameTmp = staffname;
                    if (staffname.isEmpty()) {
                        staffnameTmp = getCurStaffName();
                        Log.i("GlobalParam", "staffname2:" + staffnameTmp);
                    }
                    if(getUiSet().getStaffon()==0&&!isquickway){
                        setCurStaffName("");
                        staffnameTmp="";
                    }
                    JsonObject call = new JsonObject();
                    call.addProperty("deviceId", deviceId);
                    call.addProperty("printid", pid);
                    call.addProperty("printway",way);
                    call.addProperty("company",companyname);
                    call.addProperty("isquickway",isquickway);
                    call.addProperty("table", tablename);
                    call.addProperty("staff",staffnameTmp );
                    call.addProperty("personnum", personnum);
                    call.addProperty("takeorder", takeorder);
                    call.addProperty("order_code", order_code);
                    call.add("menu",ja);
                    Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
                    PrinterMessageArrival(call);
                }
            };
            new Thread(r).start();
        }

    }
    /**
     * Same as the overload above, but it also sends printtype. The per-dish branch has no "print
     * method1" log line.
     */
    public void sendPrintKitchenMessage(final String deviceId, final int pid, final String way,final String companyname, final boolean isquickway, final String tablename, final String staffname, final int personnum, final JsonArray ja, final int takeorder, String order_code, int printtype){
        Log.i("GlobalParam", "sendPrintKitchenMessage");
        if(getUiSet().getPrint_multiple_lang()==1&&getUiSet().getPrinttype()==0){

            Iterator it = ja.iterator();
            while (it.hasNext()){
                JsonObject jsonObject= (JsonObject) it.next();
                JsonArray jarr=new JsonArray();
                jarr.add(jsonObject);
            Log.i("GlobalParam", "print cookdish in new Thread.");
            Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
            Log.i("GlobalParam", "staffname1:" + staffname);
            String staffnameTmp = staffname;
            if (staffname.isEmpty()) {
                staffnameTmp = getCurStaffName();
                Log.i("GlobalParam", "staffname2:" + staffnameTmp);
            }
            if(getUiSet().getStaffon()==0&&!isquickway){
                setCurStaffName("");
                staffnameTmp="";
            }
            JsonObject call = new JsonObject();
            call.addProperty("deviceId", deviceId);
            call.addProperty("printid", pid);
            call.addProperty("printway",way);
            call.addProperty("company",companyname);
            call.addProperty("isquickway",isquickway);
            call.addProperty("table", tablename);
            call.addProperty("staff",staffnameTmp );
            call.addProperty("personnum", personnum);
            call.addProperty("takeorder", takeorder);
            call.addProperty("order_code", order_code);
            call.addProperty("printtype",printtype);
            call.add("menu",jarr);
            Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
            PrinterMessageArrival(call);}
        }else{
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Log.i("GlobalParam", "print cookdish in new Thread.");
                    Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
                    Log.i("GlobalParam", "staffname1:" + staffname);
                    String staffnameTmp = staffname;
                    if (staffname.isEmpty()) {
                        staffnameTmp = getCurStaffName();
                        Log.i("GlobalParam", "staffname2:" + staffnameTmp);
                    }
                    if(getUiSet().getStaffon()==0&&!isquickway){
                        setCurStaffName("");
                        staffnameTmp="";
                    }
                    JsonObject call = new JsonObject();
                    call.addProperty("deviceId", deviceId);
                    call.addProperty("printid", pid);
                    call.addProperty("printway",way);
                    call.addProperty("company",companyname);
                    call.addProperty("isquickway",isquickway);
                    call.addProperty("table", tablename);
                    call.addProperty("staff",staffnameTmp );
                    call.addProperty("personnum", personnum);
                    call.addProperty("takeorder", takeorder);
                    call.addProperty("order_code", order_code);
                    call.addProperty("printtype",printtype);
                    call.add("menu",ja);
                    Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
                    PrinterMessageArrival(call);
                }
            };
            new Thread(r).start();
        }
    }
    /**
     * Same splitting rule as sendPrintKitchenMessage, plus a "tel" field. Here the whole-menu
     * branch also runs on the caller's thread, even though it logs "in new Thread".
     */
    public void sendPrintKitchenMessageTakeaway(final String deviceId, final int pid, final String way,final String companyname, final boolean isquickway, final String tablename, final String staffname, final int personnum, final JsonArray ja, final int takeorder, String order_code, String tel){
        Log.i("GlobalParam", "sendPrintKitchenMessageTakeaway");
        if(getUiSet().getPrint_multiple_lang()==1&&getUiSet().getPrinttype()==0){
            Log.i("GlobalParam","print method1");
        Iterator it = ja.iterator();
        while (it.hasNext()){
            JsonObject jsonObject= (JsonObject) it.next();
            JsonArray jarr=new JsonArray();
            jarr.add(jsonObject);
            Log.i("GlobalParam", "print cookdish in new Thread.");
            Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
            Log.i("GlobalParam", "staffname1:" + staffname);
            String staffnameTmp = staffname;
            if (staffname.isEmpty()) {
                staffnameTmp = getCurStaffName();
                Log.i("GlobalParam", "staffname2:" + staffnameTmp);
            }
            if(getUiSet().getStaffon()==0&&!isquickway){
                setCurStaffName("");
                staffnameTmp="";
            }
            JsonObject call = new JsonObject();
            call.addProperty("deviceId", deviceId);
            call.addProperty("printid", pid);
            call.addProperty("printway",way);
            call.addProperty("company",companyname);
            call.addProperty("isquickway",isquickway);
            call.addProperty("table", tablename);
            call.addProperty("staff",staffnameTmp );
            call.addProperty("personnum", personnum);
            call.addProperty("takeorder", takeorder);
            call.addProperty("order_code", order_code);
            call.addProperty("tel",tel);
            call.add("menu",jarr);
            Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
            PrinterMessageArrival(call);}
        }else{
            Log.i("GlobalParam","print method2");
            Log.i("GlobalParam", "print cookdish in new Thread.");
            Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
            Log.i("GlobalParam", "staffname1:" + staffname);
            String staffnameTmp = staffname;
            if (staffname.isEmpty()) {
                staffnameTmp = getCurStaffName();
                Log.i("GlobalParam", "staffname2:" + staffnameTmp);
            }
            if(getUiSet().getStaffon()==0&&!isquickway){
                setCurStaffName("");
                staffnameTmp="";
            }
            JsonObject call = new JsonObject();
            call.addProperty("deviceId", deviceId);
            call.addProperty("printid", pid);
            call.addProperty("printway",way);
            call.addProperty("company",companyname);
            call.addProperty("isquickway",isquickway);
            call.addProperty("table", tablename);
            call.addProperty("staff",staffnameTmp );
            call.addProperty("personnum", personnum);
            call.addProperty("takeorder", takeorder);
            call.addProperty("order_code", order_code);
            call.addProperty("tel",tel);
            call.add("menu",ja);
            Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
            PrinterMessageArrival(call);
        }
    }
    /**
     * Always one call with the whole menu on the caller's thread, with no order_code. The staff
     * field is blanked whenever staffon is 0, even for the quick way.
     */
    public void sendPrintKitchenMessage2(final String deviceId, final int pid, final String way, final String companyname, final boolean
            isquickway, final String tablename, final String staffname, final int personnum, final JsonArray ja, final
                                        int takeorder) {
            Log.i("GlobalParam", "print cookdish in new Thread.");
            Log.i("GlobalParam", "sendPrintJsonMessage" + pid);
            Log.i("GlobalParam", "staffname1:" + staffname);
            String staffnameTmp = staffname;
            if (staffname.isEmpty()) {
                staffnameTmp = getCurStaffName();
                Log.i("GlobalParam", "staffname2:" + staffnameTmp);
            }
            if(getUiSet().getStaffon()==0){
                setCurStaffName("");
                staffnameTmp="";
            }
            JsonObject call = new JsonObject();
            call.addProperty("deviceId", deviceId);
            call.addProperty("printid", pid);
            call.addProperty("printway",way);
            call.addProperty("company",companyname);
            call.addProperty("isquickway",isquickway);
            call.addProperty("table", tablename);
            call.addProperty("staff",staffnameTmp );
            call.addProperty("personnum", personnum);
            call.addProperty("takeorder", takeorder);
            call.add("menu",ja);
            Log.i("GlobalParam", "sendPrintKitchenMessage::" + call.toString());
            PrinterMessageArrival(call);

    }
    /**
     * Sends with an empty deviceId. staffname is used as given, with no fallback to the current
     * staff name.
     */
    public void sendPrintDeleteOrderMessage(final int pid, final String way,final String companyname, final boolean
            isquickway, String tablename, final String staffname, final int personnum, final JsonArray ja ) {
        Log.i("GlobalParam","sendPrintJsonMessage" + pid);
        String order_code="";
        // table name may come as "<order_code>-<table>"
        String[] orderCodeArr=tablename.split("-");
        // "A12-T5" gives order_code "A12" and table "T5". "A-B-C" gives table "B", and the third
        // part is dropped. A name with no dash keeps the whole name as the table and an empty
        // order_code.
        if(orderCodeArr!=null){
            if(orderCodeArr.length>1){
                order_code=orderCodeArr[0];
                tablename=orderCodeArr[1];
            }
        }
        Log.i("GlobalParam","sendPrintDeleteOrderMessage order_code:" + order_code);
        JsonObject call = new JsonObject();
        call.addProperty("deviceId", "");
        call.addProperty("printid", pid);
        call.addProperty("printway",way);
        call.addProperty("company",companyname);
        call.addProperty("isquickway",isquickway);
        call.addProperty("table", tablename);
        call.addProperty("order_code", order_code);
        call.addProperty("staff",staffname );
        call.addProperty("personnum", personnum);
        call.add("menu",ja);
        Log.i("GlobalParam","sendPrintDeleteOrderMessage::" + call.toString());
        PrinterMessageArrival(call);
    }
        /**
         * Mutates the caller's jo: it always gets takeorder and, if missing, lang. The same object
         * is then embedded as "info".
         */
        public void sendPrintBillMessage( final String deviceId, final int pid,final String way, final JsonObject jo, final
    JsonArray ja,final int printnumber, final int takeorder) {

        Log.i("GlobalParam","sendPrintBillMessage:deviceId->" + deviceId);
        Log.i("GlobalParam","print Bill in new Thread.");
        JsonObject call = new JsonObject();
        call.addProperty("deviceId", deviceId);
        call.addProperty("printid", pid);
        call.addProperty("printway",way);
        jo.addProperty("takeorder",takeorder);
        // A caller-supplied lang wins. Only an absent lang is filled from the current language.
        if(!jo.has("lang")){
            jo.addProperty("lang", getCurlanguage());
        }
        // getAsString throws if the caller put a non-string or JSON null under "lang".
        Log.i("GlobalParam","curLang:"+jo.get("lang").getAsString());
        call.add("info",jo );
        call.add("menu",ja);
        call.addProperty("printnumber", printnumber);
        PrinterMessageArrival(call);

    }
    /**
     * Like sendPrintBillMessage, but no lang is added, so "info" carries only what the caller set
     * plus takeorder.
     */
    public void sendPrintBillMessage2( final String deviceId, final int pid,final String way, final JsonObject jo, final
    JsonArray ja,final int printnumber, final int takeorder) {

        Log.i("GlobalParam","sendPrintBillMessage:deviceId->" + deviceId);
        Log.i("GlobalParam","print Bill in new Thread.");
        JsonObject call = new JsonObject();
        call.addProperty("deviceId", deviceId);
        call.addProperty("printid", pid);
        call.addProperty("printway",way);
        jo.addProperty("takeorder",takeorder);
        call.add("info",jo );
        call.add("menu",ja);
        call.addProperty("printnumber", printnumber);
        PrinterMessageArrival(call);

    }
    /**
     * The print way is fixed to "opencash". whichfoot is passed through unchanged as "foot".
     */
    public void sendOpenCashDrawerMessage(String deviceId, int pid, int whichfoot){
        Log.i("GlobalParam","sendOpenCashDrawerMessage:"+deviceId+";"+pid+";"+whichfoot);
        JsonObject call = new JsonObject();
        call.addProperty("deviceId", deviceId);
        call.addProperty("printid", pid);
        call.addProperty("printway","opencash");
        call.addProperty("foot", whichfoot);
        PrinterMessageArrival(call);
    }
}
