// Stand-in for xcc.Http.JHTTP: a small HTTP/1.0 server on port 8080 answering GET /<name> with the file StringOutFile wrote.
package xcc.Http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class JHTTP extends Thread {

    private static final String TAG = "JHTTP";
    private static final int PORT = 8080;
    private final ServerSocket server;

    public JHTTP() throws IOException {
        server = new ServerSocket(PORT);
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }).start();
            } catch (IOException e) {
                Log.i(TAG, "accept ended: " + e);
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String path = request.length > 1 ? request[1] : "";
            File file = new File(StringOutFile.dir, path.substring(path.lastIndexOf('/') + 1));
            OutputStream out = socket.getOutputStream();
            if (request[0].equals("GET") && file.isFile()) {
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
                        + file.length() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                InputStream body = new FileInputStream(file);
                byte[] buf = new byte[8192];
                for (int n; (n = body.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                body.close();
            } else {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "request failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    public void stopHttp() {
        try {
            server.close();
        } catch (IOException e) {
            Log.w(TAG, "close failed: " + e);
        }
    }
}
