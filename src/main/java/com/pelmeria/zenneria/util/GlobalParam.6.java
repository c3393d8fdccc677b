package com.pelmeria.zenneria.util;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.pelmeria.printsample.PrinterDuty;
import com.pelmeria.zenneria.nano.httpdService;
import com.zenneria.model.HappyHour;
import com.zenneria.model.Printer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

/**
 * As the Android Application object there is one instance per process, so every map and flag here
 * is shared by all callers and lives until the process ends. Entries in the request maps stay
 * until a matching clear call removes them.
 */
public class GlobalParam extends Application {

    private Map<String, Long> md5SignList = new HashMap<>();
    private Map<String, Long> orderRequestList = new HashMap<>();
    private Map<String, Long> cookDishRequestList = new HashMap<>();
    private Map<String, Long> cookDishPrintRequestList = new HashMap<>();
    private Map<String, Long> dishRequestList = new HashMap<>();
    private Map<String, String> DeviceOrderQueue = new HashMap<>();
    private boolean isDeviceOrderTask;
    private Map<Integer,Printer> printerDutylArr;
    private Map<Integer, PrinterDuty> printerArr;
    private boolean isDeviceOrderPrint;
    private boolean isPrintFailed;
    private Map<String, Long> OrderPaymd5SignList = new HashMap<>();

    private List<HappyHour> lsHappyHour;
    private int hasMenu;
    private boolean order_code_mode;
    private int OrderCoouponType;
    private String OrderCoouponTypeOrderId;

    private MqttAndroidClient mqttAndroidClient;
    private String subscriptionTopic;

    private MqttAndroidClient mqttClient;
    private String mqttClientTopic;
    private httpdService hService;
    private mqttService mService;



    /*
    返回一个三位随机整数(100-999)
     */

    public int getRandNumber(){
        int max=999;
        int min=100;
        Random random = new Random();
        // nextInt(999) yields 0..998. Taking that modulo 900 gives 0..899, and adding 100 gives
        // 100..999. For example, 950 % 900 + 100 = 150.
        int randNum=random.nextInt(max)%(max-min+1) + min;
        return randNum;
    }

    /*
   返回500-1500的随机数
    */

    public int getWaitTimeSecond(){
        // The result is in 500..1500, so the fallback to 1 below cannot be reached with these
        // bounds.
        int waitTimeSencond = getRandNumber2(500,1500);
        if(waitTimeSencond <= 0){
            waitTimeSencond = 1;
        }
        Log.i("GlobalParam","getWaitTimeSecond:"+waitTimeSencond);
        return waitTimeSencond;
    }
    public int getWaitTimeSecond2(){
        // The result is in 100..500, using the same getRandNumber2 bounds rule.
        int waitTimeSencond = getRandNumber2(100,500);
        if(waitTimeSencond <= 0){
            waitTimeSencond = 1;
        }
        Log.i("GlobalParam","getWaitTimeSecond:"+waitTimeSencond);
        return waitTimeSencond;
    }
    public int getRandNumber2(int min,int max){
        Random random = new Random();
        // nextInt(max) yields 0..max-1, which is then reduced into 0..max-min and shifted by min.
        // For (500,1500) that gives 500..1500, and for (100,500) it gives 100..500. max must be
        // positive, or nextInt throws IllegalArgumentException.
        int randNum=random.nextInt(max)%(max-min+1) + min;
        return randNum;
    }

    /*
    验证md5
     */
    public boolean checkMd5Sign(String md5_sign,Long timestamp){
        Log.i("GlobalParam","checkMd5Sign:"+md5_sign);
        boolean is_match=false;
        if(md5SignList.containsKey(md5_sign)){
            is_match=true;
        }else{
            is_match=false;
            Log.i("GlobalParam","add new md5_sign:"+md5_sign+";timestamp:"+timestamp);
            md5SignList.put(md5_sign,timestamp);
        }
        Log.i("GlobalParam","is_match:"+is_match);
        // After the lookup, entries at least 60 time units older than the incoming timestamp are
        // purged. For example, timestamp 1000 clears entries stamped 940 or earlier. A null
        // timestamp throws on unboxing here.
        clearMd5SginByTime(timestamp-60);
        return is_match;
    }
    public void clearMd5SginByTime(Long timestamp) {
        if(md5SignList == null){
            return;
        }
        if(md5SignList.size()>0){
            Iterator<Map.Entry<String, Long>> i = md5SignList.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry<String, Long> entry = i.next();
                Log.i("GlobalParam","ready clear md5SignList=>key:"+entry.getKey()+";value:"+String.valueOf(entry.getValue())+";timestamp:"+timestamp);
                // Entries with a value of 0 or less, or a null key, are never removed. An entry
                // whose time equals the cutoff is removed.
                if(entry.getKey()!=null && entry.getValue()> 0 && entry.getValue() <= timestamp){
                    // A key is removed from md5SignList only when it is also present in
                    // orderRequestList. Signs never passed to setOrderRequestList stay in
                    // md5SignList.
                    if(orderRequestList.containsKey(entry.getKey())) {
                        // Removing through the iterator avoids ConcurrentModificationException
                        // while walking the entry set.
                        i.remove();
                        Log.i("GlobalParam", "cleared md5SignList=>key:" + entry.getKey() + ";value:" + String.valueOf(entry.getValue()) + ";timestamp:" + timestamp);
                    }
                }
            }
        }

    }
    /*
     下单请求同步
     */

    public Map<String, Long> getOrderRequestList(){
        Log.i("GlobalParam","getOrderRequestList");
        return orderRequestList;
    }

    /**
     * A duplicate sign keeps its first timestamp. The time is not refreshed, so expiry counts from
     * the first registration.
     */
    public void setOrderRequestList(String md5_sign,Long timestamp){
        Log.i("GlobalParam","setOrderRequestList");
        if(!orderRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","md5:sign:"+md5_sign+";timestamp:"+timestamp);
            orderRequestList.put(md5_sign,timestamp);
        }else{
            Log.i("GlobalParam","请求已经存在，不需要再次添加");
        }
    }

    public boolean checkOrderRequest(String md5_sign){
        if(orderRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","checkOrderRequest:true");
            return true;
        }else{
            Log.i("GlobalParam","checkOrderRequest:false");
            return  false;
        }
    }
    public void clearOrderRequestByTime(Long timestamp){
        if(orderRequestList == null){
            return;
        }
        if(orderRequestList.size()>0){
            Iterator<Map.Entry<String, Long>> i = orderRequestList.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry<String, Long> entry = i.next();
                Log.i("GlobalParam","clear2=>key:"+entry.getKey()+";value:"+String.valueOf(entry.getValue())+";timestamp:"+timestamp);
                if(entry.getKey()!=null && entry.getValue()> 0 && entry.getValue() <= timestamp){
                    if(orderRequestList.containsKey(entry.getKey())) {
                        i.remove();
                        Log.i("GlobalParam", "clear=>key:" + entry.getKey() + ";value:" + String.valueOf(entry.getValue()) + ";timestamp:" + timestamp);
                    }
                }
            }
        }
    }
    /*
     桌台要餐同步
     */

    public Map<String, Long> getcookDishRequestList(){
        Log.i("GlobalParam","getcookDishRequestList");
        return cookDishRequestList;
    }

    public boolean checkCookDishRequest(String md5_sign){
        if(cookDishRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","cookDishRequestList:true");
            return true;
        }else{
            Log.i("GlobalParam","cookDishRequestList:false");
            return  false;
        }
    }

    public void setcookDishRequestList(String md5_sign,Long timestamp){
        Log.i("GlobalParam","setcookDishRequestList");
        if(!cookDishRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","md5:sign:"+md5_sign+";timestamp:"+timestamp);
            cookDishRequestList.put(md5_sign,timestamp);
        }else{
            Log.i("GlobalParam","请求已经存在，不需要再次添加");
        }
    }
    public void clearCookDishRequestByTime(Long timestamp){
        if(cookDishRequestList == null){
            return;
        }
        if(cookDishRequestList.size()>0){
            Iterator<Map.Entry<String, Long>> i = cookDishRequestList.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry<String, Long> entry = i.next();
                Log.i("GlobalParam","clear2=>key:"+entry.getKey()+";value:"+String.valueOf(entry.getValue())+";timestamp:"+timestamp);
                if(entry.getKey()!=null && entry.getValue()> 0 && entry.getValue() <= timestamp){
                    if(cookDishRequestList.containsKey(entry.getKey())) {
                        i.remove();
                        Log.i("GlobalParam", "clear=>key:" + entry.getKey() + ";value:" + String.valueOf(entry.getValue()) + ";timestamp:" + timestamp);
                    }
                }
            }
        }
    }
    /*
    print cookDishRequestList
     */

    public Map<String, Long> getcookDishPrintRequestList(){
        Log.i("GlobalParam","getcookDishPrintRequestList");
        return cookDishPrintRequestList;
    }

    public boolean checkCookDishPrintRequestList(String md5_sign){
        if(cookDishPrintRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","cookDishPrintRequestList:true");
            return true;
        }else{
            Log.i("GlobalParam","cookDishPrintRequestList:false");
            return  false;
        }
    }

    public void setCookDishPrintRequestList(String md5_sign,Long timestamp){
        Log.i("GlobalParam","setcookDishPrintRequestList");
        if(!cookDishPrintRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","md5:sign:"+md5_sign+";timestamp:"+timestamp);
            cookDishPrintRequestList.put(md5_sign,timestamp);
        }else{
            Log.i("GlobalParam","请求已经存在，不需要再次添加");
        }
    }
    public void clearCookDishPrintRequestList(Long timestamp){
        if(cookDishPrintRequestList == null){
            return;
        }
        if(cookDishPrintRequestList.size()>0){
            Iterator<Map.Entry<String, Long>> i = cookDishPrintRequestList.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry<String, Long> entry = i.next();
                Log.i("GlobalParam","clear2=>key:"+entry.getKey()+";value:"+String.valueOf(entry.getValue())+";timestamp:"+timestamp);
                if(entry.getKey()!=null && entry.getValue()> 0 && entry.getValue() <= timestamp){
                    if(cookDishPrintRequestList.containsKey(entry.getKey())) {
                        i.remove();
                        Log.i("GlobalParam", "clear=>key:" + entry.getKey() + ";value:" + String.valueOf(entry.getValue()) + ";timestamp:" + timestamp);
                    }
                }
            }
        }
    }
    /*
    验证dishRequestList
     */
    public boolean checkDishRequest(String md5_sign){
        if(dishRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","checkDishRequest:true");
            return true;
        }else{
            Log.i("GlobalParam","checkDishRequest:false");
            return  false;
        }
    }

    public void setDishRequestList(String md5_sign,Long timestamp){
        Log.i("GlobalParam","setcookDishRequestList");
        if(!dishRequestList.containsKey(md5_sign)){
            Log.i("GlobalParam","md5:sign:"+md5_sign+";timestamp:"+timestamp);
            dishRequestList.put(md5_sign,timestamp);
        }else{
            Log.i("GlobalParam","请求已经存在，不需要再次添加");
        }
    }
    public void clearDishRequestByTime(Long timestamp){
        if(dishRequestList == null){
            return;
        }
        if(dishRequestList.size()>0){
            Iterator<Map.Entry<String, Long>> i = dishRequestList.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry<String, Long> entry = i.next();
                Log.i("GlobalParam","clear2=>key:"+entry.getKey()+";value:"+String.valueOf(entry.getValue())+";timestamp:"+timestamp);
                if(entry.getKey()!=null && entry.getValue()> 0 && entry.getValue() <= timestamp){
                    if(dishRequestList.containsKey(entry.getKey())) {
                        i.remove();
                        Log.i("GlobalParam", "clear=>key:" + entry.getKey() + ";value:" + String.valueOf(entry.getValue()) + ";timestamp:" + timestamp);
                    }
                }
            }
        }
    }

    /*
    获取当前时间戳
     */
    public long getTimestamp(){
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // Converts milliseconds to whole seconds, truncating. For example, 123456789 ms becomes
        // 123456 s. The 60-unit purge windows assume callers pass stamps in the same unit.
        long nowTime1 =curDate.getTime()/1000;
        return nowTime1;
    }


    /*
   获取当前时间时间
    */
    public String getNowTime(){
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // Formats in the device default time zone.
        SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf2.format(curDate);
    }

    /*
    设备点单队列
     */

    public Map<String, String> getDeviceOrderQueue(){
        return DeviceOrderQueue;
    }

    public void addDeviceOrderQueue(String md5_sign){
        Log.i("GlobalParam","addDeviceOrderQueue:"+md5_sign);
        if(!DeviceOrderQueue.containsKey(md5_sign)){
            // Key and value are both the sign, so the map acts as a set. Adding the same sign
            // twice keeps one entry.
            DeviceOrderQueue.put(md5_sign,md5_sign);
        }

    }
    public void removeDeviceOrderQueue(String md5_sign){
        Log.i("GlobalParam","removeDeviceOrderQueue:"+md5_sign);
        if(DeviceOrderQueue.containsKey(md5_sign)){
            Log.i("GlobalParam","removeDeviceOrderQueue OK");
            DeviceOrderQueue.remove(md5_sign);
        }
    }
    public void setIsDeviceOrderTask(boolean isDeviceOrderTask){
        this.isDeviceOrderTask = isDeviceOrderTask;
    }
    public boolean getIsDeviceOrderTask(){
        return isDeviceOrderTask;
    }

    /*
    checkOrderPayMd5Sign
     */
    public boolean checkOrderPayMd5Sign(String md5_sign,Long timestamp){
        Log.i("GlobalParam","checkMd5Sign:"+md5_sign);

        boolean is_match=false;
        if(OrderPaymd5SignList.containsKey(md5_sign)){
            is_match=true;
        }else{
            is_match=false;
            Log.i("GlobalParam","add new md5_sign:"+md5_sign+";timestamp:"+timestamp);
            OrderPaymd5SignList.put(md5_sign,timestamp);
        }
        Log.i("GlobalParam","is_match:"+is_match);
        // Same 60-unit window as checkMd5Sign. Unlike that purge, this one removes old entries
        // with no dependence on another map.
        clearOrderPayMd5SignByTime(timestamp-60);
        return is_match;
    }
    public void clearOrderPayMd5SignByTime(Long timestamp) {
        if(OrderPaymd5SignList == null){
            return;
        }
        if(OrderPaymd5SignList.size()>0){
            Iterator<Map.Entry<String, Long>> i = OrderPaymd5SignList.entrySet().iterator();
            while(i.hasNext()) {
                Map.Entry<String, Long> entry = i.next();
                Log.i("GlobalParam","ready clear OrderPaymd5SignList=>key:"+entry.getKey()+";value:"+String.valueOf(entry.getValue())+";timestamp:"+timestamp);
                if(entry.getKey()!=null && entry.getValue()> 0 && entry.getValue() <= timestamp){
                    if(OrderPaymd5SignList.containsKey(entry.getKey())) {
                        i.remove();
                        Log.i("GlobalParam", "cleared OrderPaymd5SignList=>key:" + entry.getKey() + ";value:" + String.valueOf(entry.getValue()) + ";timestamp:" + timestamp);
                    }
                }
            }
        }
    }
    /*
    printerDutylArr
     */
    public void setPrinterDutylArr(Map<Integer,Printer> printerDutylArr){
        this.printerDutylArr = printerDutylArr;
    }
    public Map<Integer,Printer> getPrinterDutylArr(){
        return printerDutylArr;
    }
    /*
    printerArr
     */
    public void setPrinterArr(Map<Integer,PrinterDuty> printerArr){
        this.printerArr = printerArr;
    }
    public Map<Integer,PrinterDuty> getPrinterArr(){
        return printerArr;
    }

    /*
    isDeviceOrderPrint
     */
    public void setIsDeviceOrderPrint(boolean isDeviceOrderPrint){
        this.isDeviceOrderPrint = isDeviceOrderPrint;
    }
    public boolean getIsDeviceOrderPrint(){
        return isDeviceOrderPrint;
    }
    /*
    isPrintFailed
    */
    public void setIsPrintFailed(boolean isPrintFailed){
        this.isPrintFailed = isPrintFailed;
    }
    public boolean getIsPrintFailed(){
        return isPrintFailed;
    }
    /*
       在一图片上添加文字
        */
    public Bitmap drawTextAtBitmap(Bitmap bitmap,String text,int width,int height){
        Log.i("GlobalParam","drawTextAtBitmap,text:"+text);

        int x = bitmap.getWidth();
        int y = bitmap.getHeight();

        Bitmap newbit = Bitmap.createBitmap(x, y,  Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbit);
        Paint paint = new Paint();

        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setColor(Color.RED);
        // Text size 28 is in pixels of the new bitmap.
        paint.setTextSize(28);

        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.drawText(text, width, height, paint);
        canvas.save();
        canvas.restore();
        return newbit;
    }
    /*
      在一图片上合并图片
       */
    public Bitmap addMarkToImageMap(Bitmap b1,Bitmap b2,int x,int y){
        Log.i("GlobalParam","addMarkToImageMap,x:"+x+";y:"+y);
        // Only an immutable b1 gets b2 drawn on it, through a mutable ARGB_8888 copy. A null or
        // already mutable b1 is returned unchanged, without b2.
        if(b1 == null || b1.isMutable()){
            return b1;
        }
        Bitmap bitmap = b1.copy( Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        // b2 is drawn with its top-left corner at (x, y) in b1 pixel coordinates.
        canvas.drawBitmap(b2,x,y,paint);
        canvas.save();
        canvas.restore();
        return bitmap;
    }
    /*
   对传入的http请求计算md5签名
    */
    public String getHttpRequestMd5Sign(String method){
        Log.i("GlobalParam","getHttpRequestMd5Sign:"+method);
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String starttime = sdf.format(curDate);
        int randStr = getRandNumber();
        // The sign input is the method name, the time to the second, and a three-digit number. Two
        // calls for the same method in the same second give the same input only when the random
        // part also repeats.
        String md5_sign = method + starttime + randStr;
        Log.i("GlobalParam","getHttpRequestMd5Sign:"+md5_sign);

        md5_sign = mkMD5(md5_sign);

        Log.i("GlobalParam","getHttpRequestMd5Sign2:"+md5_sign);
        return md5_sign;
    }
    /*
        Happy Hour
     */
    public void setLsHappyHour(List<HappyHour> lsHappyHour){
        this.lsHappyHour = lsHappyHour;
    }

    public List<HappyHour> getLsHappyHour(){
        return this.lsHappyHour;
    }
    /*
       hasMenu
        */
    public void setHasMenu(int hasMenu){
        this.hasMenu = hasMenu;
    }

    public int getHasMenu(){
        return this.hasMenu;
    }
    /*
   order_code_mode
   */
    public void setOrder_code_mode(boolean order_code_mode) {
        this.order_code_mode = order_code_mode;
    }

    public boolean getOrder_code_mode() {
        return order_code_mode;
    }

    /*
   OrderCoouponType
    */
    public void setOrderCoouponType(int OrderCoouponType,String orderId){
        this.OrderCoouponType = OrderCoouponType;
        this.OrderCoouponTypeOrderId = orderId;
    }

    /**
     * Only one order's coupon type is held at a time. A call with any other order id, or with null
     * on either side, returns 0. Calling setOrderCoouponType for a new order replaces the previous
     * one.
     */
    public int getOrderCoouponType(String orderId){
        if(orderId == null || OrderCoouponTypeOrderId == null){
            return 0;
        }
        Log.i("GlobalParam","getOrderCoouponType:"+orderId + ";"+OrderCoouponType);
        if(OrderCoouponTypeOrderId.equals(orderId)){
            return this.OrderCoouponType;
        }
        return 0;
    }
    /*
  MQTT客户端
   */
    public void setMqttAndroidClient(MqttAndroidClient mqttAndroidClient){
        this.mqttAndroidClient = mqttAndroidClient;
    }
    public MqttAndroidClient getMqttAndroidClient(){
        return mqttAndroidClient;
    }
    public void setSubscriptionTopic(String subscriptionTopic){
        this.subscriptionTopic = subscriptionTopic;
    }
    public String getSubscriptionTopic(){
        return subscriptionTopic;
    }
    public void setMqttClient(MqttAndroidClient mqttClient){
        this.mqttClient = mqttClient;
    }
    public MqttAndroidClient getMqttClient(){
        return mqttClient;
    }

    public void publishToTopic(MqttAndroidClient mqttClient, String subscriptionTopic,MqttMessage message) {

        // The message is logged before any check, so a null message throws here even when the
        // client is null.
        Log.i("GlobalParam", "publishToTopic::" +subscriptionTopic+";"+message.toString() );

        // With no client, or a disconnected one, the message is dropped, not queued.
        if(mqttClient == null){
            Log.i("GlobalParam", "publishToTopic::mqttClient is null" );
            return;
        }
        if(!mqttClient.isConnected()){
            Log.i("GlobalParam", "publishToTopic::mqttClient is not connected." );
            return;
        }
        try {

            // Publish is asynchronous. The listener only logs, so the caller never learns whether
            // the message went out.
            mqttClient.publish(subscriptionTopic, message, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i("GlobalParam", "publishToTopic::publish success" );

                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.i("GlobalParam", "publishToTopic::failed");
                }
            });
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
    /*
   MQTT客户端主题
    */
    public void setMqttClientTopic(String subscriptionTopic){
        mqttClientTopic = subscriptionTopic;
    }
    public String getMqttClientTopic(){
        return mqttClientTopic;
    }
    /*
     httpdService
     */
    public void setHService(httpdService hService){
        this.hService = hService;
    }
    public httpdService getHService(){
        return hService;
    }
    /*
    mqttService
    */
    public void setMService(mqttService mService){
        this.mService = mService;
    }
    public mqttService getMService(){
        return mService;
    }
}
