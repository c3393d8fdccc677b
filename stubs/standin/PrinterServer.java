// Stand-in for the restaurant's network printers (raw TCP, port 9100): one listener per printer of demo-restaurant.json, keeps what each receives in <dir>/<ip>.bin and answers DLE EOT and GS ( H status queries.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrinterServer {

    /** Listens on ip:port for each printer in the data file's printer list (model 1 ips carry a 4-char prefix). */
    public static List<ServerSocket> start(String dataFile, String dir, int port) throws IOException {
        JsonObject replies = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject().getAsJsonObject("replies");
        Files.createDirectories(Path.of(dir));
        List<ServerSocket> servers = new ArrayList<>();
        for (JsonElement e : replies.getAsJsonObject("get_printer_update_ver_4.php").getAsJsonArray("printer")) {
            JsonObject p = e.getAsJsonObject();
            String ip = p.get("ip").getAsString().substring(p.get("model").getAsInt() == 1 ? 4 : 0);
            ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(ip));
            File file = new File(dir, ip + ".bin");
            servers.add(server);
            daemon(() -> {
                try {
                    while (true) {
                        Socket s = server.accept();
                        daemon(() -> serve(s, file));
                    }
                } catch (IOException closed) {
                    // server closed
                }
            });
        }
        return servers;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        for (ServerSocket s : start(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 9100))
            System.out.println("printer stand-in on " + s.getInetAddress().getHostAddress() + ":" + s.getLocalPort());
        Thread.currentThread().join();
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /** Appends the bytes to the file; replies 0x12 (online, cover shut, paper ok) to DLE EOT n and echoes GS ( H job ids. */
    private static void serve(Socket s, File file) {
        byte[] w = new byte[11];
        long skip = 0;
        try (s; InputStream in = new BufferedInputStream(s.getInputStream());
             OutputStream log = new BufferedOutputStream(new FileOutputStream(file, true));
             OutputStream out = s.getOutputStream()) {
            while (true) {
                if (in.available() == 0)
                    log.flush();
                int c = in.read();
                if (c < 0)
                    return;
                log.write(c);
                if (skip > 0) {
                    skip--;
                    continue;
                }
                System.arraycopy(w, 1, w, 0, 10);
                w[10] = (byte) c;
                if (w[8] == 0x10 && w[9] == 0x04 && c >= 1 && c <= 4) {
                    // A real ESC/POS printer answers each DLE EOT n query with a status byte that
                    // reflects its actual state (cover, paper, errors), while this stub always
                    // sends the fixed 0x12, so every status query reads as online with no fault,
                    // whichever of n = 1 to 4 was asked and whatever has been sent before.
                    out.write(0x12);
                } else if (w[0] == 0x1D && w[1] == '(' && w[2] == 'H' && w[3] == 6 && w[4] == 0 && w[5] == '0' && w[6] == '0') {
                    out.write(new byte[]{0x37, 0x22, w[7], w[8], w[9], w[10], 0});
                } else if (w[3] == 0x1D && w[4] == 'v' && w[5] == '0') {
                    skip = (long) ((w[7] & 255) | (w[8] & 255) << 8) * ((w[9] & 255) | (w[10] & 255) << 8);
                } else {
                    continue;
                }
                out.flush();
                Arrays.fill(w, (byte) 0);
            }
        } catch (IOException e) {
            // connection dropped
        }
    }
}
