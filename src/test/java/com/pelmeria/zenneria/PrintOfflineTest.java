package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.PrintJobsTest.app;
import static com.pelmeria.zenneria.PrintJobsTest.bin;
import static com.pelmeria.zenneria.PrintJobsTest.dish;
import static com.pelmeria.zenneria.PrintJobsTest.menu;
import static com.pelmeria.zenneria.PrintJobsTest.statuses;
import static com.pelmeria.zenneria.PrintJobsTest.ticket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmeria.zenneria.util.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Printers that are offline and back online, and jobs for a printer not in mode 1; multi-language tickets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PrintOfflineTest {
    @Test
    public void offlinePrintersBackupHelperAndMultiLanguage() throws Exception {
        PrintJobsTest.standIns(s -> s.addProperty("print_multiple_lang", 1));
        AppRun.toMain();
        GlobalParam g = app();
        assertTrue(AppRun.idleUntil(() -> PrintJobsTest.online("127.0.0.4", "127.0.0.8", "127.0.0.9", "127.0.0.10"), 60000));

        // multi-language: one call and one ticket per dish, drawn as a raster image; on the Bar printer, where the
        // demo web order that the table map imports after 30 s does not print
        byte[] t = ticket(3, "127.0.0.4", () -> g.sendPrintKitchenMessage("", 3, "order", "Pelmeria", false, "T5", "", 2,
                menu(dish(1, "Pelmeni", "", "", ""), dish(2, "Blini", "", "", "")), 0, ""));
        assertEquals("11", statuses(3));
        assertEquals(2, new String(t, StandardCharsets.ISO_8859_1).split("\u001dv0\u0000F\u0000", -1).length - 1);

        // main printer 127.0.0.9 does not answer: its duty waits for the backup (2) and prints there (1)
        g.sendPrintMessage("", 7, "cancelBill", "T6 Borscht x1");
        assertTrue(statuses(7), AppRun.idleUntil(() -> statuses(7).equals("1"), 20000));
        // the printer stand-in writes its file as it reads, which a slow machine may do after the app marks the duty
        assertTrue(AppRun.idleUntil(() -> OrderingMoreTest.since("127.0.0.8", 0).contains("T6 Borscht x1\r\n"), 10000));
        assertFalse(bin("127.0.0.9").exists());

        // no backup: the duty fails (5)
        g.sendPrintMessage("", 9, "test", "AGAIN");
        assertTrue(statuses(9), AppRun.idleUntil(() -> statuses(9).equals("5"), 20000));

        // back online, after PrintService has reported the printer lost (it cannot here: every 127.0.0.x answers
        // ping): failed duties go back to the queue and the ticket prints
        File data = new File(bin("x").getParentFile(), "../printer-back.json");
        Files.writeString(data.toPath(), "{\"replies\":{\"get_printer_update_ver_4.php\":{\"printer\":[{\"model\":0,\"ip\":\"127.0.0.10\"}]}}}");
        standin.PrinterServer.start(data.getPath(), bin("x").getParent(), 9100);
        g.getPrintObjectByIP("127.0.0.10").setIsShowOfflineMessage(true);
        assertTrue(statuses(9), AppRun.idleUntil(() -> statuses(9).equals("1"), 30000));
        assertTrue(AppRun.idleUntil(() -> OrderingMoreTest.since("127.0.0.10", 0).contains("AGAIN\r\n"), 10000));

        // printer 6 is not in mode 1: a device's print request goes over TCP to the print helper
        try (Socket helper = new Socket("127.0.0.1", 8900)) {
            Writer out = new OutputStreamWriter(helper.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(helper.getInputStream(), StandardCharsets.UTF_8));
            out.write("{\"method\":\"login\",\"devicetype\":5,\"deviceid\":\"PH1\",\"deviceroom\":\"\",\"directTo\":\"main\"}\r\n");
            out.write("{\"method\":\"PrintMessage\",\"deviceId\":\"W1\",\"printid\":6,\"printway\":\"code\",\"printmsg\":\"Main Hall|T7|ZX90\"}\r\n");
            out.flush();
            helper.setSoTimeout(10000);
            JsonObject call;
            do {
                call = JsonParser.parseString(in.readLine()).getAsJsonObject();
            } while (!call.get("method").getAsString().equals("onPrintMessage"));
            assertEquals(6, call.get("printid").getAsInt());
            assertEquals("Main Hall|T7|ZX90", call.get("printmsg").getAsString());
        }
        assertEquals("", statuses(6));
    }
}
