/*
 * Lets the tests act as an external device that talks to the app's servers on localhost. post
 * sends a form request on a worker thread while AppRun.idleUntil keeps the main looper running,
 * which lets the app answer on that looper. menu and data unwrap the JSON replies, where data is a
 * second JSON document nested as a string. Live opens a websocket on port 5001 with a hand-written
 * handshake; a daemon thread collects incoming text frames into a shared list, and await picks out
 * and consumes a matching message.
 */
package com.pelmeria.zenneria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmeria.zenneria.nano.HttpdBroadcastRecive;

import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A device on this machine talking to the app's HTTP servers (8082, 5001) and its websocket /live. */
final class HttpdClient {
    private HttpdClient() {
    }

    /** A receiver the activity registered belongs to that activity, as on Android (see HttpdReceiverContext). */
    static void receiversGet(Activity activity) {
        // Only receivers of type HttpdBroadcastRecive are changed. Call this after the main
        // activity has registered its receivers.
        for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof HttpdBroadcastRecive) {
                w.context = activity;
            }
        }
    }

    /** The order has the status, or has already gone to the backend and been removed here. */
    static boolean closed(com.pelmeria.sqlite.DBView db, String orderId, int status) {
        com.zenneria.model.OrderPay p = db.querySingleOrderPay(orderId);
        // A missing order counts as closed, because after upload the row no longer exists locally.
        return p == null || p.getStatus() == status;
    }

    /** Posts form fields method and content; the main looper runs while the server answers. */
    static String post(int port, String path, String method, String content) throws Exception {
        // result[0] holds either the reply String or the Exception, and any non-null value means
        // the worker has finished. An array is used because the lambda can only capture
        // effectively final variables.
        final Object[] result = new Object[1];
        Thread t = new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
                c.setDoOutput(true);
                // A 60 s read timeout on the request, with 90 s allowed below for the whole round
                // trip.
                c.setReadTimeout(60000);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Both fields are URL-encoded, so the JSON in content survives form encoding.
                c.getOutputStream().write(("method=" + URLEncoder.encode(method, "UTF-8") + "&content="
                        + URLEncoder.encode(content, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                try (InputStream in = c.getInputStream()) {
                    result[0] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                result[0] = e;
            }
        });
        t.start();
        // The call runs on its own thread so the test thread can keep idling the main looper,
        // where the server does its work, instead of blocking on the socket.
        if (!AppRun.idleUntil(() -> result[0] != null, 90000)) {
            throw new AssertionError(method + ": no reply");
        }
        if (result[0] instanceof Exception) {
            // A failure on the worker thread is thrown again here, on the test thread.
            throw (Exception) result[0];
        }
        return (String) result[0];
    }

    /** The reply of the menu servers as JSON ({method, error_code, data}). */
    static JsonObject menu(int port, String method, String content) throws Exception {
        return JsonParser.parseString(post(port, "/", method, content)).getAsJsonObject();
    }

    static JsonObject data(JsonObject reply) {
        // The data field is a JSON string, so it is parsed a second time to get an object.
        return JsonParser.parseString(reply.get("data").getAsString()).getAsJsonObject();
    }

    /** A websocket client on /live?deviceId=..., keeping every text frame the server pushes. */
    static final class Live {
        /**
         * got is shared between the reader thread and await, and every access synchronizes on it.
         */
        final List<String> got = new ArrayList<>();
        private final Socket socket;

        Live(String deviceId) throws Exception {
            socket = new Socket("127.0.0.1", 5001);
            socket.getOutputStream().write(("GET /live?deviceId=" + deviceId + " HTTP/1.1\r\nHost: 127.0.0.1:5001\r\n"
                    + "Upgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\n"
                    + "Sec-WebSocket-Version: 13\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // Reads the handshake response one byte at a time until the blank line, so no frame
            // bytes are taken from the stream.
            while (!head.toString("US-ASCII").endsWith("\r\n\r\n")) {
                head.write(in.read());
            }
            // Any status other than 101 means the upgrade was refused, and the whole header is
            // shown in the failure.
            if (!head.toString("US-ASCII").startsWith("HTTP/1.1 101")) {
                throw new AssertionError(head.toString("US-ASCII"));
            }
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        // The first byte holds FIN and the opcode. The second byte's mask bit is
                        // dropped by & 0x7f, leaving the seven-bit length.
                        int op = in.read(), len = in.read() & 0x7f;
                        if (op < 0) {
                            return;
                        }
                        // A length of 126 means a 16-bit big-endian length follows. For example,
                        // the bytes 0x01 0x2C give 300.
                        if (len == 126) {
                            len = (in.read() << 8) | in.read();
                        }
                        String text = new String(in.readNBytes(len), StandardCharsets.UTF_8);
                        synchronized (got) {
                            got.add(text);
                        }
                    }
                } catch (Exception e) {
                    // socket closed
                }
            });
            // A daemon thread does not keep the JVM alive once the tests finish.
            reader.setDaemon(true);
            reader.start();
        }

        /** Sends a masked text frame as a client must. */
        void send(String text) throws Exception {
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            // 0x81 is a final frame with the text opcode.
            out.write(0x81);
            // The mask bit and length share one byte, so a payload must fit the seven-bit length
            // field, which holds up to 125 bytes.
            out.write(0x80 | b.length);
            out.write(new byte[4]);
            out.write(b);
            out.flush();
        }

        /** Waits for a pushed message containing the given text and returns it. */
        JsonObject await(String text) throws Exception {
            final String[] found = new String[1];
            AppRun.idleUntil(() -> {
                synchronized (got) {
                    for (String s : got) {
                        if (s.contains(text)) {
                            found[0] = s;
                            // The match is removed so a later await does not find the same push
                            // again. Returning from inside the loop avoids concurrent
                            // modification.
                            got.remove(s);
                            return true;
                        }
                    }
                }
                return false;
            }, 30000);
            if (found[0] == null) {
                throw new AssertionError("no push with " + text + " in " + got);
            }
            // A push that is not a JSON object comes back as an empty JsonObject.
            return found[0].startsWith("{") ? JsonParser.parseString(found[0]).getAsJsonObject() : new JsonObject();
        }
    }
}
