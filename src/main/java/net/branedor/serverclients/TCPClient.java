/*
 * Wraps one accepted socket with a UTF-8 writer and an id that starts as the remote socket address
 * text; setUniqueId replaces the id only when no other live client holds it, and clearUniqueId
 * restores the address.
 */
package net.branedor.serverclients;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.branedor.protocols.json.RemoteCall;

/**
 * One connected socket. Its unique id is the remote address until the device sets its code.
 */
public class TCPClient {

    private static final String TAG = "TCPClient";
    private final Socket socket;
    private final List<TCPClient> liveClients;
    private final Writer out;
    private String uniqueId;

    public TCPClient(Socket socket, List<TCPClient> liveClients) throws IOException {
        this.socket = socket;
        this.liveClients = liveClients;
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        clearUniqueId();
    }

    public Object getUniqueId() {
        return uniqueId;
    }

    /**
     * Throws IllegalStateException when another live client already holds the id.
     */
    public void setUniqueId(String id) {
        // Locking the shared list makes the check and the assignment one step, so two clients
        // claiming the same id at once cannot both succeed; if A holds T1, B's setUniqueId("T1")
        // throws and B keeps its old id.
        synchronized (liveClients) {
            for (TCPClient c : liveClients) {
                if (c != this && c.uniqueId.equals(id)) {
                    throw new IllegalStateException("Unique identifier " + id + " already in use");
                }
            }
            uniqueId = id;
        }
    }

    public void clearUniqueId() {
        uniqueId = socket.getRemoteSocketAddress().toString();
    }

    public String getIpAddress() {
        return socket.getInetAddress().getHostAddress();
    }

    /**
     * synchronized so that messages sent from several threads never interleave within a line; a
     * write failure is only logged, so callers are not told the message was lost.
     */
    public synchronized void send(RemoteCall call) {
        try {
            out.write(call + "\r\n");
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "send to " + uniqueId + " failed: " + e);
        }
    }
}
