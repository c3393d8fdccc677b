package com.pelmeria.zenneria.util;
import android.util.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttClientUtil {
    private MqttAndroidClient mqttAndroidClient;
    private String TAG = "MqttClientUtil";
    private GlobalParam theGlobalParam;

    /**
     * Each call re-reads the client and topic from theGlobalParam, so publishing follows whatever
     * connection it currently holds.
     */
    public void sendToMqtt(JsonObject json){
        Log.i(TAG, "method:" + json.get("method") + ";content:" + json.toString());
        mqttAndroidClient = theGlobalParam.getMqttAndroidClient();
        String postContentjson = json.toString();
        byte[] postContentjsonByteArray = postContentjson.getBytes();
        MqttMessage msg = new MqttMessage();
        msg.setPayload(postContentjsonByteArray);
        msg.setId(theGlobalParam.getRandNumber());
        // QoS 0 and not retained: delivered at most once, and the broker keeps no copy for later
        // subscribers.
        msg.setQos(0);
        msg.setRetained(false);
        final MqttMessage finalMqttMessage = msg;
        theGlobalParam.publishToTopic(mqttAndroidClient, theGlobalParam.getMqttClientTopic(), finalMqttMessage);
    }

    public String getJsonString(JsonObject jsonObject, String param) {
        String field = "";
        if (jsonObject != null && jsonObject.has(param)) {
            // JSON null must return early, since getAsString on it throws.
            if (jsonObject.get(param).isJsonNull()) {
                Log.i(TAG, param + " isJsonNull");
                return field;
            }
            field = jsonObject.get(param).getAsString();
        }
        return field;
    }
    /**
     * Missing key, null object or JSON null all give 0; a numeric 12.7 becomes 12.
     */
    public int getJsonInt(JsonObject jsonObject, String param) {
        int field = 0;
        if (jsonObject != null && jsonObject.has(param)) {
            if (jsonObject.get(param).isJsonNull()) {
                return field;
            }
            field = jsonObject.get(param).getAsInt();
        }
        return field;
    }

    public JsonObject parseJsonObject(String string) {
        JsonParser parser = new JsonParser();
        // Text that is not a JSON object, such as "[1]", throws here rather than returning null.
        JsonElement element = parser.parse(string).getAsJsonObject();
        JsonObject object = null;
        if (element != null) {
            object = element.getAsJsonObject();
        }
        return object;
    }

    public JsonArray parseJsonArray(String string) {
        Log.i(TAG, "parseJsonArray:"+string);
        JsonArray ja;
        JsonParser parser = new JsonParser();
        // Throws unless the text is a JSON array.
        ja = parser.parse(string).getAsJsonArray();
        return ja;
    }

    public BigDecimal getJsonBigDecimal(JsonObject jsonObject, String param) {
        BigDecimal field = new BigDecimal(0);
        if (jsonObject != null && jsonObject.has(param)) {
            if (jsonObject.get(param).isJsonNull()) {
                return field;
            }
            field = jsonObject.get(param).getAsBigDecimal();
        }
        return field;
    }
}
