package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** H4: the table map starts the MQTT broker and its clients; a device on this machine talks to them. */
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

        // a message on uploadLog/<user id> makes the tablet upload its log to the backend
        File log = new File(Environment.getExternalStorageDirectory(), "posimage/log/log.zip");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), new byte[]{'P', 'K', 5, 6});
        device.publish("uploadLog/1", new MqttMessage("{}".getBytes()));
        URL uploads = new URL(System.getProperty("zenneria.root") + "uploads.php?name=upload_log.php");
        assertTrue("log uploaded", AppRun.idleUntil(() -> {
            try (InputStream in = uploads.openStream()) {
                return new String(in.readAllBytes()).contains("work_pos");
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        device.disconnect();
    }
}
