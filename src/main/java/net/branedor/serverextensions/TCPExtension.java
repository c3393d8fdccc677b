/*
 * Runs a TCP server on its own daemon thread: each accepted socket becomes a TCPClient in a shared
 * list, gets onConnect, then gets a reader thread that parses each non-blank line as JSON and
 * dispatches it. When the reader ends, onDisconnect runs and the client leaves the list.
 */
package net.branedor.serverextensions;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.branedor.protocols.json.RemoteCall;
import net.branedor.serverclients.TCPClient;

/**
 * TCP server thread: one reader thread per socket, one JSON object per line. A line's "method"
 * names a public method(TCPClient, JsonObject) of the extension, called unless onDataSpecial
 * returns true.
 */
public abstract class TCPExtension extends Thread {

    private static final String TAG = "TCPExtension";
    private final int port;
    /**
     * Copy-on-write so that broadcastMessage can iterate while reader threads add and remove
     * clients; the same list is the lock TCPClient holds when checking ids.
     */
    private final List<TCPClient> clients = new CopyOnWriteArrayList<TCPClient>();

    public TCPExtension(int port) {
        this.port = port;
        setDaemon(true);
    }

    public abstract void onConnect(TCPClient client);

    public abstract void onDisconnect(TCPClient client);

    public abstract boolean onDataSpecial(TCPClient client, String methodName, JsonObject params);

    public abstract void onExtensionReady();

    @Override
    public void run() {
        ServerSocket server;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            Log.e(TAG, "cannot listen on " + port + ": " + e);
            // On a bind failure the thread ends here, and onExtensionReady is never called.
            return;
        }
        Log.i(TAG, "listening on " + port);
        onExtensionReady();
        while (true) {
            try {
                final Socket socket = server.accept();
                final TCPClient client = new TCPClient(socket, clients);
                clients.add(client);
                // onConnect runs on the accept thread before the reader starts, so it always
                // precedes the first line handled for that client.
                onConnect(client);
                Thread reader = new Thread(new Runnable() {
                    public void run() {
                        serve(socket, client);
                    }
                });
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                Log.e(TAG, "accept failed: " + e);
            }
        }
    }

    private void serve(Socket socket, TCPClient client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    onLine(client, line);
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "client " + client.getUniqueId() + " closed: " + e);
        } finally {
            // This also runs when onDataSpecial throws a runtime exception, which ends the read
            // loop; the nested finally still removes the client and closes the socket if
            // onDisconnect itself throws.
            try {
                onDisconnect(client);
            } finally {
                clients.remove(client);
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void onLine(TCPClient client, String line) {
        JsonObject json;
        String method;
        try {
            json = JsonParser.parseString(line).getAsJsonObject();
            // A line that is not a JSON object, or that has no usable "method" member, throws here
            // and is logged and skipped.
            method = json.get("method").getAsString();
        } catch (RuntimeException e) {
            Log.w(TAG, "bad JSON skipped: " + line);
            return;
        }
        if (onDataSpecial(client, method, json)) {
            return;
        }
        try {
            // getMethod finds only public methods, inherited ones included, with exactly these
            // parameter types; {"method":"login"} calls login(TCPClient, JsonObject) on that
            // client's reader thread, and any handler exception is caught below and logged.
            getClass().getMethod(method, TCPClient.class, JsonObject.class).invoke(this, client, json);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "unknown method skipped: " + method);
        } catch (Exception e) {
            Log.e(TAG, "method " + method + " failed", e);
        }
    }

    public void broadcastMessage(RemoteCall call) {
        // Iterates a snapshot of the list, so clients joining or leaving meanwhile cause no error;
        // a failed send is logged inside send and the loop goes on.
        for (TCPClient client : clients) {
            client.send(call);
        }
    }
}
