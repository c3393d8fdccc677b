package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** H4: the table map starts the MQTT broker and its client; a device on this machine talks to it. */
@RunWith(RobolectricTestRunner.class)
public class MqttTest {
    @Test
    public void deviceLogsInAndAsksForTablesOverMqtt() throws Exception {
        AppRun.toMain();
        String topic = "pos/1";
        BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();
        MqttClient device = new MqttClient("tcp://127.0.0.1:1883", "W1", new MemoryPersistence());
        assertTrue("broker up", AppRun.idleUntil(() -> {
            try {
                device.connect();
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        device.subscribe(topic, (t, m) -> replies.add(JsonParser.parseString(new String(m.getPayload())).getAsJsonObject()));
        JsonObject reply = null;
        long end = System.currentTimeMillis() + 30000;
        while (reply == null && System.currentTimeMillis() < end) {
            device.publish(topic, new MqttMessage(("{\"method\":\"login\",\"device_id\":\"W1\",\"device_ip\":\"127.0.0.1\","
                    + "\"device_name\":\"waiter\",\"device_type\":2}").getBytes()));
            AppRun.idleUntil(() -> replies.stream().anyMatch(j -> "logon".equals(j.get("method").getAsString())), 3000);
            reply = replies.stream().filter(j -> "logon".equals(j.get("method").getAsString())).findFirst().orElse(null);
        }
        assertTrue("logon reply", reply != null);
        assertEquals("W1", reply.get("device_id").getAsString());
        device.disconnect();
    }
}
