/*
 * Checks that opening the main screen starts the local MQTT broker and that a device can log in
 * through it, then that uploadLog messages make the tablet upload its log file. The device resends
 * its login every 3 seconds for up to 30 seconds, because the tablet's own client may subscribe
 * after the broker already accepts connections. For the log, each round writes log.txt, publishes
 * to uploadLog/1 and waits for a new entry among the recorded upload_log.php requests. 200 lines
 * are appended after each round, so the second upload must be larger.
 */
package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The table map starts the MQTT broker and its clients; a device on this machine talks to them. */
@RunWith(RobolectricTestRunner.class)
public class MqttTest {
    @Test
    public void deviceLogsInAndAsksForTablesOverMqtt() throws Exception {
        AppRun.toMain();
        String topic = "pos/1";
        BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();
        MqttClient device = new MqttClient("tcp://127.0.0.1:1883", "W1", new MemoryPersistence());
        // connect throws until the broker listens, so it is retried for up to 20 seconds.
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
            // Each round waits up to 3 seconds for a logon reply before the login is published
            // again.
            AppRun.idleUntil(() -> replies.stream().anyMatch(j -> "logon".equals(j.get("method").getAsString())), 3000);
            reply = replies.stream().filter(j -> "logon".equals(j.get("method").getAsString())).findFirst().orElse(null);
        }
        assertTrue("logon reply", reply != null);
        assertEquals("W1", reply.get("device_id").getAsString());

        // a message on uploadLog/<user id> makes the tablet upload its log as it is then, each time it comes
        File log = new File(Environment.getExternalStorageDirectory(), "posimage/log/log.txt");
        log.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder("12-17 10:00:00.000 I/PHPDB: first\n");
        // sizes holds the body_bytes of the first and the second upload.
        int[] sizes = new int[2];
        for (int i = 0; i < 2; i++) {
            // The file is rewritten in full each round with the growing text.
            Files.writeString(log.toPath(), text);
            // Counting the uploads before publishing means the new entry is found at index n.
            int n = logUploads().size();
            device.publish("uploadLog/1", new MqttMessage("{}".getBytes()));
            assertTrue("log uploaded", AppRun.idleUntil(() -> logUploads().size() > n, 20000));
            JsonObject upload = logUploads().get(n).getAsJsonObject();
            assertEquals("work_pos", upload.get("app").getAsString());
            sizes[i] = upload.get("body_bytes").getAsInt();
            // The appended lines make the second body larger, which shows that the file is read
            // again when each message arrives.
            for (int line = 0; line < 200; line++) {
                text.append("12-17 10:01:").append(line).append(" I/PHPDB: order ").append(line * 7919).append('\n');
            }
        }
        assertTrue(sizes[0] + " then " + sizes[1], sizes[1] > sizes[0]);
        device.disconnect();
    }

    /**
     * Returns the recorded upload_log.php requests as a JSON array; an empty record gives an empty
     * array.
     */
    private static JsonArray logUploads() {
        String kept = SyncTest.uploaded("upload_log.php");
        return kept.isEmpty() ? new JsonArray() : JsonParser.parseString(kept).getAsJsonArray();
    }
}
