package com.pelmeria.zenneria;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A restaurant device on this machine talking to the POS's TCP server (8900): one JSON line a command. */
final class ServerDevice implements AutoCloseable {
    final List<JsonObject> got = new CopyOnWriteArrayList<>();
    private final Socket socket;
    private final Writer out;

    ServerDevice() throws Exception {
        socket = new Socket("127.0.0.1", 8900);
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    got.add(JsonParser.parseString(line).getAsJsonObject());
                }
            } catch (Exception e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Connects and logs in with the given device type and id. */
    static ServerDevice login(int type, String id) throws Exception {
        ServerDevice d = new ServerDevice();
        d.send("{'method':'login','devicetype':" + type + ",'deviceid':'" + id + "','deviceroom':'Main Hall','directTo':'main'}");
        d.await("onLogin");
        return d;
    }

    /** Sends one command; single quotes stand for double quotes. */
    void send(String json) throws Exception {
        out.write(json.replace('\'', '"') + "\n");
        out.flush();
    }

    /** The first line with this method received (and not yet taken), running the app's looper while waiting. */
    JsonObject await(String method) throws Exception {
        JsonObject[] hit = new JsonObject[1];
        AppRun.idleUntil(() -> (hit[0] = find(method)) != null, 10000);
        if (hit[0] == null) {
            throw new AssertionError("no " + method + " in " + got);
        }
        got.remove(hit[0]);
        return hit[0];
    }

    /** True when a line with this method arrives within the given time. */
    boolean gets(String method, long millis) throws Exception {
        return AppRun.idleUntil(() -> find(method) != null, millis);
    }

    private JsonObject find(String method) {
        for (JsonObject o : got) {
            if (o.get("method").getAsString().equals(method)) {
                return o;
            }
        }
        return null;
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
