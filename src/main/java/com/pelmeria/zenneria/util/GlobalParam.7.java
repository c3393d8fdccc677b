package com.pelmeria.zenneria.util;

import android.app.Application;
import android.util.Log;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.http.WebSocket;
import com.zenneria.model.ComboCategoryItem;
import com.zenneria.model.DishCombo;
import com.zenneria.model.OrderDetail;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class GlobalParam extends Application {

    WebSocket webSocket;

    Map<String, WebSocket> webSockets;

    private List<DishCombo> dishComboList;

    private String selectReason;

    public List<ComboCategoryItem> getComboCategoryItem(String category_id_group) {
        Log.i("GlobalParam", "getComboCategoryItem:" + (category_id_group != null ?  "not null" : "null"));

        if (category_id_group == null)
            return null;
        List<ComboCategoryItem> comboCategoryList = new ArrayList<ComboCategoryItem>();

        Log.i("GlobalParam", "category_id_group:" + category_id_group);

        JsonParser jsonParser = new JsonParser();
        // Throws if the text is not valid JSON or its top level is not an array. An empty array
        // gives an empty list.
        JsonArray category_id_group_arr = (JsonArray)jsonParser.parse(category_id_group).getAsJsonArray();
        Log.i("GlobalParam", "category_id_group_arr:" + category_id_group_arr.toString());

        Iterator<JsonElement> iter = category_id_group_arr.iterator();

        while (iter.hasNext()) {
            // Every element must be a JSON object carrying combo_id, category_id, select_num and
            // item_id. A missing key makes get() return null and getAsInt() then throws, which
            // aborts the whole parse.
            JsonObject jsonObject = (JsonObject) iter.next();
            if(jsonObject != null) {
                ComboCategoryItem comboCategoryItem = new ComboCategoryItem();
                comboCategoryItem.setCombo_id(jsonObject.get("combo_id").getAsInt());
                comboCategoryItem.setCategory_id(jsonObject.get("category_id").getAsInt());
                comboCategoryItem.setSelect_num(jsonObject.get("select_num").getAsInt());
                comboCategoryItem.setItem_id(jsonObject.get("item_id").getAsInt());
                comboCategoryList.add(comboCategoryItem);
            }
        }
        Log.i("GlobalParam", "comboCategoryList size:" + comboCategoryList.size());
        return comboCategoryList;
    }

    /**
     * Parses each combo's category_id_group and attaches the items to the combo objects, which
     * changes the caller's list. A null list is stored as is, and checkAddComboOrderDetail then
     * does nothing.
     */
    public void setDishComboList(List<DishCombo> dishComboList) {
        Log.i("GlobalParam", "setDishComboList:" + (dishComboList == null ?  "null" : "not null"));
        if (dishComboList != null)
            for (DishCombo dishCombo : dishComboList) {
                List<ComboCategoryItem> comboCategoryItems =
                        getComboCategoryItem(dishCombo.getCategory_id_group());
                dishCombo.setComboCategoryItem(comboCategoryItems);
            }
        this.dishComboList = dishComboList;
    }

    public List<DishCombo> getDishComboList() {
        return dishComboList;
    }

    /**
     * For each combo definition, finds unassigned order details in its categories. If every
     * category is filled, adds one combo header row and reprices the matched details as combo
     * components.
     */
    public void checkAddComboOrderDetail(String orderid, int lang, DBView dbView, DBManager dbManager) {
        Log.i("GlobalParam", "orderId:" + orderid + ";lang:" + lang);

        List<DishCombo> dishComboList = getDishComboList();
        if (dishComboList == null)
            return ;

        for (DishCombo dishCombo : dishComboList) {

            List<ComboCategoryItem> comboCategoryItemList = dishCombo.getComboCategoryItem();

            if (comboCategoryItemList == null)
                continue;

            // Builds the IN list, so categories 3 and 5 give "3,5". If no category is positive, an
            // empty string is passed to the query.
            String categoryIds = "";
            for (ComboCategoryItem comboCategoryItem : comboCategoryItemList)
                if (comboCategoryItem.getCategory_id() > 0)
                    categoryIds += comboCategoryItem.getCategory_id() + ",";
            if (categoryIds.length() > 1)
                categoryIds = categoryIds.substring(0 , categoryIds.length() - 1);

            Log.i("GlobalParam", "categoryIds:" + categoryIds);

            List<OrderDetail> orderDetailList =
                    dbView.getOrderDetailByCategoryIds(orderid, categoryIds, lang);

            List<OrderDetail> comboOrderDetail = new ArrayList<>();

            // Greedy claim in query order. A detail already marked is_combo is skipped, and each
            // category takes at most select_num of them. For example, with select_num 2 and three
            // free details in that category, the first two are taken.
            for (ComboCategoryItem comboCategoryItem : comboCategoryItemList) {
                int category_id = comboCategoryItem.getCategory_id();

                if (category_id <= 0)
                    continue;

                int select_num = comboCategoryItem.getSelect_num();
                if (select_num == 0)
                    continue;

                int is_select_num = 0;
                List<OrderDetail> comboOrderDetails = new ArrayList<OrderDetail>();

                for (OrderDetail cOrderDetail : orderDetailList) {
                    if (category_id == cOrderDetail.getCategory_id() &&
                            cOrderDetail.getIs_combo() == 0 &&
                            is_select_num < select_num) {
                        Log.i("GlobalParam", "category_id:" + category_id + "=>" + cOrderDetail.getCategory_id());
                        Log.i("GlobalParam", cOrderDetail.getDish_name() + " is selected.");
                        comboOrderDetail.add(cOrderDetail);
                        // This marks the in-memory object before we know whether the whole combo
                        // is complete. The database is only changed in the isOK branch below.
                        cOrderDetail.setIs_combo(1);
                        is_select_num ++;

                        comboOrderDetails.add(cOrderDetail);
                    }
                }
                // The result is stored on the shared combo definition and overwritten on every
                // call. It is what the check and write loops below read.
                comboCategoryItem.setComboOrderDetails(comboOrderDetails);
            }

            // 已经选好套餐的所有菜品
            boolean isOK = true;

            // The combo counts as ordered only if every positive category got exactly select_num
            // details. For example, if select_num is 2 and only 1 detail matched, nothing is
            // written for this combo.
            for (ComboCategoryItem comboCategoryItem : comboCategoryItemList) {
                if (comboCategoryItem.getCategory_id() <= 0)
                    continue;
                List<OrderDetail> comboOrderDetails2 = comboCategoryItem.getComboOrderDetails();
                if (comboOrderDetails2 == null) {
                    isOK = false;
                    break;
                }
                Log.i("GlobalParam", "comboOrderDetails2 size:" + comboOrderDetails2.size());
                if (comboOrderDetails2 != null && comboOrderDetails2.size() == 0) {
                    isOK = false;
                    break;
                }
                if (comboCategoryItem.getSelect_num() != comboOrderDetails2.size()) {
                    isOK = false;
                    break;
                }
            }

            Log.i("GlobalParam", "isOK:" + isOK);

            if (isOK) {
                // 把套餐写入到orderdetail中
                Log.i("GlobalParam", "把套餐写入到orderdetail中");
                String dishName = dishCombo.getName();
                BigDecimal dishPrice = dishCombo.getPrice();
                BigDecimal bdzero = new BigDecimal(0);
                int choosedDishNum = 1;
                // Random value in 0..8999999, so it is not guaranteed unique.
                int seq1 = (int)(Math.random() * 9000000);
                OrderDetail od1 = new OrderDetail();
                od1.setSeq(seq1);
                od1.setDish_id(-1 );
                od1.setOrder_id(orderid);
                od1.setStatus(0);
                od1.setDish_name(dishName);
                od1.setDish_printid(-1);
                od1.setNumber(choosedDishNum);
                od1.setDish_price(dishPrice);
                // choosedDishNum is 1, so the line total equals the combo price.
                BigDecimal totalprice1 = dishPrice.multiply(new BigDecimal(choosedDishNum));
                od1.setPrice(totalprice1);
                od1.setDish_memo("");
                od1.setDish_additons("");
                od1.setDish_addtionids("");
                od1.setDish_discount(100);
                od1.setDish_addition_price(bdzero);
                od1.setExtra_price(bdzero);
                od1.setDiscountItem("No");

                Date curDate1 = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf21 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String starttime1 = sdf21.format(curDate1);
                od1.setStart_time(starttime1);

                int randStr = getRandNumber();
                // The String order id makes this concatenation, not addition. Order "A12", dish -1
                // and rand 4567 give "A12-14567". The hash is reused below to tie each component
                // row to this header row.
                String md5_sign_str = od1.getOrder_id() + od1.getDish_id() + randStr;
                String md5_sign = mkMD5(md5_sign_str);
                od1.setMd5_sign(md5_sign);

                Log.i("GlobalParam", "md5_sign:" + md5_sign_str + ";" + od1.getMd5_sign());

                // The header row must be inserted before the component rows are updated to
                // reference its md5_sign.
                int num1 = dbView.GetMaxOrderDetailNum(orderid);
                od1.setNum(num1);
                dbManager.addOrderDetail(od1);

                for (ComboCategoryItem comboCategoryItem : comboCategoryItemList) {
                    List<OrderDetail> comboOrderDetails2 = comboCategoryItem.getComboOrderDetails();
                    for (OrderDetail tmpOrder : comboOrderDetails2) {
                        Log.i("GlobalParam", "comboOrderDetails2:" + comboCategoryItem.getCategory_id() +
                                "=>" + tmpOrder.getDish_name() + ";" + tmpOrder.getCategory_id());

                        // Components are repriced to zero. Their total is (header extra price,
                        // which is 0, + their own addition price) times getNum(). An addition of
                        // 1.50 with num 3 gives 4.50.
                        BigDecimal dishPrice1 = new BigDecimal(0);
                        BigDecimal totalprice = dishPrice1.add(od1.getExtra_price().
                                add(tmpOrder.getDish_addition_price()));
                        totalprice = totalprice.multiply(new BigDecimal(tmpOrder.getNum()));
                        Log.i("GlobalParam", "totalprice:" + totalprice);

                        dbManager.updateOrderDetail_combo(orderid, tmpOrder.getNum(), 1, dishPrice1,
                                totalprice, md5_sign);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for "everyday", 1..7 for Monday..Sunday, and -1 for null or unknown text,
     * case-insensitive. This is the same numbering getCurWeek returns.
     */
    public int weekDayStrToInt(String weekstr) {
        if (weekstr == null) {
            Log.i("weekstr", "null");
            return -1;
        }
        if (weekstr.equalsIgnoreCase("everyday"))
            return 0;
        if (weekstr.equalsIgnoreCase("Monday"))
            return 1;
        if (weekstr.equalsIgnoreCase("Tuesday"))
            return 2;
        if (weekstr.equalsIgnoreCase("Wednesday"))
            return 3;
        if (weekstr.equalsIgnoreCase("Thursday"))
            return 4;
        if (weekstr.equalsIgnoreCase("Friday"))
            return 5;
        if (weekstr.equalsIgnoreCase("Saturday"))
            return 6;
        if (weekstr.equalsIgnoreCase("Sunday"))
            return 7;
        return -1;
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). It is remapped so Monday is 1 and
     * Sunday is 7.
     */
    public int getCurWeek() {
        Log.i("GlobalParam", "getCurWeek");
        Calendar mCalendar= Calendar.getInstance();
        String mWay = String.valueOf(mCalendar.get(Calendar.DAY_OF_WEEK));
        int week = 0;
        if ("1".equals(mWay)) {
            week = 7;
        }else if ("2".equals(mWay)) {
            week = 1;
        }else if ("3".equals(mWay)) {
            week = 2;
        }else if ("4".equals(mWay)) {
            week = 3;
        }else if ("5".equals(mWay)) {
            week = 4;
        }else if ("6".equals(mWay)) {
            week = 5;
        }else if ("7".equals(mWay)) {
            week = 6;
        }
        Log.i("GlobalParam", "Cur Week:" + week );
        return week;
    }

    /**
     * Combines today's local date with hhmm ("HH:mm") and ss (seconds) and returns epoch seconds.
     * It returns 0 when hhmm is null or the text fails to parse.
     */
    public Long timeStrToDate(String hhmm, String ss) {

        Calendar c = Calendar.getInstance();
        String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码

        Long l = 0l;

        if (hhmm == null)
            return l;

        try {
            String time = mYear + "-" + mMonth + "-" + mDay + "  " + hhmm + ":" + ss;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            synchronized (sdf) {
                Date date = null;
                date = sdf.parse(time);
                return date.getTime() / 1000;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * Epoch seconds, not milliseconds.
     */
    public long getCurTime() {
        Date date = new Date(System.currentTimeMillis());
        long curTime = date.getTime() / 1000;
        Log.i("GlobalParam", "getCurTime:" + curTime);
        return curTime;
    }

    public String getCurDateTime() {
        Log.i("GlobalParam", "getCurDateTime");
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datetime = sdf.format(curDate);
        return datetime;
    }

    /**
     * With modifier print format 0, "Salt, Ice" becomes "Salt\nIce\n", one entry per line. Any
     * other format gives "\n(Salt, Ice)". Null additions always take the second form.
     */
    public String getAddtionPrintContent(String additions) {
        Log.i("GlobalParam", "getAddtionPrintContent:" + additions);

        String addtion_return = additions;

        boolean is_print_oneline = false;

        Log.i("GlobalParam", "Modifier_printformat:" + getUiSet().getModifier_printformat());

        if (getUiSet().getModifier_printformat() == 0) {
            Log.i("GlobalParam", "一行一行打印附加资讯");
            if (additions != null) {
                // 打印DishAddtion 逐行打印
                String addtions_arr[] = additions.split(", ");
                // split() returns at least one element, so any non-null input takes the
                // one-per-line path.
                if (addtions_arr.length > 0) {
                    is_print_oneline = true;
                    addtion_return = "";
                    for (String addition : addtions_arr) {
                        if (addition != null && !addition.isEmpty())
                            addtion_return += (addition + "\n");

                    }
                }
            }
        }
        if (!is_print_oneline)
            addtion_return = "\n(" + additions + ")";
        Log.i("GlobalParam", "addtion_return:" + addtion_return);
        return addtion_return;
    }

    /**
     * "VIP" with id 12 gives "VIP coupon:12". With no name the result starts with a space, and
     * with id <= 0 only the name is returned.
     */
    public String getOrderPayRemark(String coupon_name, int coupon_id) {
        Log.i("GlobalParam", "getOrderPayRemark:" + coupon_name + ";" + coupon_id);
        String remark = "";
        if (coupon_name != null && !coupon_name.isEmpty())
            remark = coupon_name;

        if (coupon_id > 0)
            remark += " coupon:" + coupon_id;

        return remark;
    }

    /**
     * This and the following getters return a default (empty, false or 0) for a null object, a
     * missing key or a JSON null. A value of the wrong type still throws.
     */
    public String getJsonString(JsonObject jsonObject, String key) {
        String str = "";
        if (jsonObject != null && jsonObject.has(key)) {
            if (jsonObject.get(key).isJsonNull())
            {
                Log.i("GlobalParam", key + " isJsonNull");
                return str;
            }

            str = jsonObject.get(key).getAsString();
        }
        return str;
    }

    public JsonObject getJsonObject(JsonObject jsonObject, String key) {
        JsonObject json = new JsonObject();
        if (jsonObject != null && jsonObject.has(key)) {
            if (jsonObject.get(key).isJsonNull())
            {
                Log.i("GlobalParam", key + " isJsonNull");
                return json;
            }
            json = jsonObject.get(key).getAsJsonObject();
        }
        return json;
    }

    public boolean getJsonBoolean(JsonObject jsonObject, String key) {
        boolean isBool = false;
        if (jsonObject != null && jsonObject.has(key)) {
            if (jsonObject.get(key).isJsonNull())
            {
                Log.i("GlobalParam", key + " isJsonNull");
                return isBool;
            }
            isBool = jsonObject.get(key).getAsBoolean();
        }
        return isBool;
    }

    public JsonArray getJsonArray(JsonObject jsonObject, String key) {
        JsonArray jsonArray = new JsonArray();
        if (jsonObject != null && jsonObject.has(key)) {
            if (jsonObject.get(key).isJsonNull())
            {
                Log.i("GlobalParam", key + " isJsonNull");
                return jsonArray;
            }
            jsonArray = jsonObject.get(key).getAsJsonArray();
        }
        return jsonArray;
    }

    public int getJsonInt(JsonObject jsonObject, String key) {
        int result = 0;
        if (jsonObject != null && jsonObject.has(key)) {
            if (jsonObject.get(key).isJsonNull())
                return result;
            result = jsonObject.get(key).getAsInt();
        }
        return result;
    }

    /**
     * Returns null for null or empty input. Malformed JSON or a non-object top level throws.
     */
    public JsonObject parseJsonObject(String jsonStr) {
        Log.i("GlobalParam", "parseJsonObject:" + jsonStr);
        JsonObject jsonObject = null;
        if (jsonStr != null && !jsonStr.isEmpty()) {
            JsonParser jsonParser = new JsonParser();
            JsonElement element = (JsonObject)jsonParser.parse(jsonStr).getAsJsonObject();
            if (element != null) {
                JsonObject json = element.getAsJsonObject();
                jsonObject = json;
            }
        }
        return jsonObject;
    }


    /**
     * No null or empty guard. The text must be a JSON array or this throws.
     */
    public JsonArray parseJsonArray(String jsonStr) {
        Log.i("GlobalParam", "parseJsonArray:" + jsonStr);
        JsonParser jsonParser = new JsonParser();
        return jsonParser.parse(jsonStr).getAsJsonArray();
    }

    public BigDecimal getJsonBigDecimal(JsonObject jsonObject, String key) {
        BigDecimal result = new BigDecimal(0);
        if (jsonObject != null && jsonObject.has(key)) {
            if (jsonObject.get(key).isJsonNull())
                return result;
            result = jsonObject.get(key).getAsBigDecimal();
        }
        return result;
    }

    /**
     * Published with QoS 2 and not retained. If the client or topic is missing, the message is
     * only logged and dropped.
     */
    public void returnToMenuMobileByMqtt(String returnJson) {
        Log.i("GlobalParam", "returnToMenuMobileByMqtt:" + returnJson);
        byte[] postContentjsonByteArray = returnJson.getBytes();
        MqttMessage msg = new MqttMessage();
        msg.setPayload(postContentjsonByteArray);
        msg.setId(1001);
        msg.setQos(2);
        msg.setRetained(false);

        if (getMqttAndroidClient() != null && getSubscriptionTopic() != null) {
            Log.i("GlobalParam", "returnToMenuMobileByMqtt publishToTopic");
            publishToTopic(getMqttAndroidClient(), getSubscriptionTopic(), msg);
        } else {
            Log.i("GlobalParam", "getMqttAndroidClient & getSubscriptionTopic is null");
        }
    }

    public void setSelectReason(String selectReason) {
        this.selectReason = selectReason;
    }

    public String getSelectReason() {
        return selectReason;
    }

    /**
     * "Salt, Ice" with counts "2" gives "SaltX2, IceX1", where a missing count defaults to 1. With
     * kuohao it becomes "(SaltX2, IceX1)". Empty or null input on either side gives "".
     */
    public String getAdditionsPrintStr(String addtionsString, String addtionsNums, boolean kuohao) {
        String addtions = "";

        if (addtionsString == null || addtionsString.isEmpty() ||
                addtionsNums == null || addtionsNums.isEmpty()
        )
            return addtions;

        String[] addtionsNumsArr = addtionsNums.split(", ");
        String[] addtionsStringArr = addtionsString.split(", ");
        int addtionsNumsArrLength = addtionsNumsArr.length;
        if (addtionsStringArr.length > 0) {
            for (int ii = 0; ii < addtionsStringArr.length; ii ++) {
                addtions += addtionsStringArr[ii];
                String addtionsNum = "1";
                if (ii < addtionsNumsArrLength &&
                        addtionsNumsArr[ii] != null && !addtionsNumsArr[ii].isEmpty())
                    addtionsNum = addtionsNumsArr[ii];
                addtions += "X" + addtionsNum + ", ";
            }
            if (addtions.length() > 2)
                addtions = addtions.substring(0, addtions.length() - 2);
        }

        if (!addtions.isEmpty() && kuohao)
            addtions = "(" + addtions + ")";

        return addtions;
    }

    /**
     * Keeps one socket per client id, and a new socket replaces the old one in the map. The old
     * socket is not closed here.
     */
    public void setWebSockets(String clientId, WebSocket webSockets) {
        Log.i("GlobalParam", "setWebSockets:" + clientId + ";webSockets:" + webSockets);
        if (this.webSockets == null)
            this.webSockets = new HashMap<String, WebSocket>();

        for (Map.Entry<String, WebSocket> entry : this.webSockets.entrySet()) {
            WebSocket value = (WebSocket) entry.getValue();
            String k = (String) entry.getKey();
            if (k.equals(clientId)) {
                Log.i("GlobalParam", "remove:" + k);
                // The break right after remove() stops iteration, so the map is not iterated after
                // modification.
                this.webSockets.remove(k);
                break;
            }
        }
        this.webSockets.put(clientId, webSockets);
    }

    public Map<String, WebSocket> getWebSockets() {
        return webSockets;
    }

    /**
     * Drops every registered socket, whatever clientId is passed. The sockets themselves are not
     * closed.
     */
    public void clearAllWebSockets(String clientId) {
        webSockets = null;
    }

    public void setWebSocket(WebSocket webSocket) {
        Log.i("GlobalParam", "setWebSocket");
        this.webSocket = webSocket;
    }

    public WebSocket getWebSocket() {
        return webSocket;
    }

    /**
     * A null or empty device id broadcasts to every socket. Otherwise only the first socket whose
     * key matches gets the message, and nothing is sent if none match.
     */
    public void sendDataToWaiter(String toDeviceId, String message) {
        Log.i("GlobalParam", "sendDataToWaiter:" + toDeviceId + ";message:" + message);
        boolean sendAll = true;
        if ((toDeviceId != null && !toDeviceId.isEmpty()))
            sendAll = false;
        Log.i("GlobalParam", "sendAll:" + sendAll);
        Map<String, com.koushikdutta.async.http.WebSocket>  _sockets = getWebSockets();
        if (_sockets != null) {
            Log.i("GlobalParam", "Send message to client");
            for (Map.Entry<String, com.koushikdutta.async.http.WebSocket> entry : _sockets.entrySet()) {
                com.koushikdutta.async.http.WebSocket w = (com.koushikdutta.async.http.WebSocket)entry.getValue();
                String deviceId = (String)entry.getKey();
                Log.i("GlobalParam", "Send message to client:" + deviceId);
                if (!sendAll && deviceId.equals(toDeviceId)) {
                    Log.i("GlobalParam", "send to DeviceId:" + toDeviceId);
                    w.send(message);
                    return ;
                }
                if (sendAll)
                    w.send(message);
            }
        } else
            Log.i("GlobalParam", "_socket is null");
    }

    public void sendOpen(String deviceroom, String deviceid, String deviceids, String number, String activecode,
                         String groupid, String orderid, String staffid) {

        Log.i("GlobalParam", "sendOpen");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceroom", deviceroom);
        // The room is sent under both keys.
        jsonObject.addProperty("roomName", deviceroom);
        jsonObject.addProperty("deviceid", deviceid);
        jsonObject.addProperty("deviceids", deviceids);
        jsonObject.addProperty("group", groupid);
        jsonObject.addProperty("orderid", orderid);
        jsonObject.addProperty("code", (activecode == null ? "" : activecode));
        jsonObject.addProperty("uid", staffid);
        jsonObject.addProperty("number", number);
        jsonObject.addProperty("directTo", "main");
        jsonObject.addProperty("method", "onOpenTable");

        // An empty target id broadcasts the open event to all connected sockets.
        sendDataToWaiter("", jsonObject.toString());
    }

    public void refreshTableInfoWaiter() {

        String deviceId = getTheAndroidId();
        Log.i("GlobalParam", "refreshTableInfoAllWaiter:" + deviceId);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_id", deviceId);
        jsonObject.addProperty("method", "refreshTableInfo");
        String message = jsonObject.toString();

        // Broadcast to all connected sockets.
        sendDataToWaiter("", message);
    }

}
