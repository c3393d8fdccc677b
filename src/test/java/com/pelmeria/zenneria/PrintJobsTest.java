package com.pelmeria.zenneria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmeria.zenneria.util.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Consumer;

/** Each print job, from the GlobalParam print helper the app calls to the bytes the printer stand-in keeps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PrintJobsTest {
    /**
     * Every text search and label decode uses this charset, so expected strings are encoded the
     * same way as the ticket bytes they are matched against.
     */
    static final Charset GBK = Charset.forName("GBK");
    static final byte[] RASTER = {0x1d, 0x76, 0x30};

    /**
     * The demo restaurant with more printers: Label (4, 127.0.0.5, 40x30 mm), Epson (5, 127.0.0.6), a print-helper
     * printer not in mode 1 (6), Offline (7, 127.0.0.9, backed up by Spare 8 at 127.0.0.8) and Dead (9, 127.0.0.10);
     * nothing listens on 127.0.0.9 and 127.0.0.10.
     */
    static void standIns(Consumer<JsonObject> setting) throws Exception {
        // Output files go in zenneria.printdir (default target/printers), and the two JSON files
        // below go in its parent directory.
        String dir = System.getProperty("zenneria.printdir", "target/printers");
        // The demo data holds canned replies keyed by backend endpoint name. The caller's hook
        // edits the first POS setting object in place before anything is written; for example,
        // PrintOfflineTest turns on print_multiple_lang this way.
        JsonObject data = JsonParser.parseString(Files.readString(Path.of(System.getProperty("zenneria.data",
                "stubs/standin/demo-restaurant.json")))).getAsJsonObject();
        JsonObject replies = data.getAsJsonObject("replies");
        setting.accept(replies.getAsJsonObject("get_pos_setting_ver_3.php").getAsJsonArray("setting").get(0).getAsJsonObject());
        JsonArray printers = replies.getAsJsonObject("get_printer_update_ver_4.php").getAsJsonArray("printer");
        printers.add(printer(4, "Label", 1, "tcp:127.0.0.5", "", "sprt", "40,30"));
        printers.add(printer(5, "Epson", 1, "tcp:127.0.0.6", "", "epson", ""));
        printers.add(printer(6, "Helper", 0, "127.0.0.7", "", "sprt", ""));
        printers.add(printer(8, "Spare", 1, "tcp:127.0.0.8", "", "sprt", ""));
        Files.createDirectories(Path.of(dir));
        File listening = new File(dir, "../printers-listening.json");
        Files.writeString(listening.toPath(), data.toString());
        printers.add(printer(7, "Offline", 1, "tcp:127.0.0.9", "127.0.0.8", "sprt", ""));
        printers.add(printer(9, "Dead", 1, "tcp:127.0.0.10", "", "sprt", ""));
        File all = new File(dir, "../printers-all.json");
        Files.writeString(all.toPath(), data.toString());
        int port = standin.BackendServer.start(0, all.getPath()).getAddress().getPort();
        standin.PrinterServer.start(listening.getPath(), dir, 9100);
        String root = "http://127.0.0.1:" + port + "/";
        System.setProperty("zenneria.takeawayroot", root + "takeaway/");
        System.setProperty("zenneria.logroot", root + "log/");
        System.setProperty("zenneria.recordroot", root + "api/");
        System.setProperty("zenneria.root", root);
    }

    /**
     * Builds one printer row in the shape of the printer update reply. backup is "Y" exactly when
     * a backup address is given; otherwise it is "N" with an empty backup_ip.
     */
    private static JsonObject printer(int id, String name, int model, String ip, String backup, String band, String size) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("printer_name", name);
        p.addProperty("printer_type", "ESC");
        p.addProperty("model", model);
        p.addProperty("ip", ip);
        p.addProperty("backup", backup.isEmpty() ? "N" : "Y");
        p.addProperty("backup_ip", backup);
        p.addProperty("printer_band", band);
        p.addProperty("connector", "wifi");
        p.addProperty("printer_size", size);
        return p;
    }

    static GlobalParam app() {
        return (GlobalParam) RuntimeEnvironment.getApplication();
    }

    static File bin(String ip) {
        return new File(System.getProperty("zenneria.printdir", "target/printers"), ip + ".bin");
    }

    /** print_status of the print_duty rows of a printer, oldest first. */
    static String statuses(int printer) {
        // Opens the app's own database read-only on every call and closes it afterwards, so
        // repeated polling holds no handle between checks.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("zenneria.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder s = new StringBuilder();
        // Appends one digit per row: two printed rows give "11", and no rows give "".
        try (Cursor c = db.rawQuery("select print_status from print_duty where printer = ? order by id", new String[]{"" + printer})) {
            while (c.moveToNext()) {
                s.append(c.getInt(0));
            }
        }
        db.close();
        return s.toString();
    }

    /**
     * True only when every address is known to the app and marked online; with no addresses it
     * returns true.
     */
    static boolean online(String... ips) {
        for (String ip : ips) {
            if (app().getPrintObjectByIP(ip) == null || !app().getPrintObjectByIP(ip).getIsOnline()) {
                return false;
            }
        }
        return true;
    }

    /** Runs the request and returns what the printer got for it, once its print_duty rows are all printed (1). */
    static byte[] ticket(int printer, String ip, Runnable request) throws Exception {
        File f = bin(ip);
        // Bytes left in the file by earlier jobs are skipped by offsetting from this length.
        long before = f.length();
        request.run();
        // String.matches needs the whole string to be one or more 1s. Any row still at 0, 2 or 5,
        // or no row at all, keeps it waiting, for at most 20 s.
        assertTrue("printed on " + ip + ": " + statuses(printer), AppRun.idleUntil(() -> f.length() > before
                && statuses(printer).matches("1+"), 20000));
        long size;
        do { // the printer stand-in may still be reading on a slow machine
            size = f.length();
            Thread.sleep(300);
        } while (f.length() != size);
        byte[] all = Files.readAllBytes(f.toPath());
        // Only the bytes appended since before are returned: a file that grew from 500 to 740
        // bytes yields 240.
        return Arrays.copyOfRange(all, (int) before, all.length);
    }

    static boolean has(byte[] bytes, byte[] part) {
        // Tries every start offset where part fits. An empty part matches at offset 0, and a part
        // longer than bytes never matches.
        for (int i = 0; i + part.length <= bytes.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(bytes, i, i + part.length), part)) {
                return true;
            }
        }
        return false;
    }

    static boolean has(byte[] bytes, String text) {
        return has(bytes, text.getBytes(GBK));
    }

    /**
     * Builds a kitchen menu line with fixed dish_id 1 and price 8.50; number is the quantity
     * printed after X.
     */
    static JsonObject dish(int number, String title, String addtions, String memo, String chase) {
        JsonObject o = new JsonObject();
        o.addProperty("number", number);
        o.addProperty("title", title);
        o.addProperty("dish_name", "");
        o.addProperty("dish_id", 1);
        o.addProperty("price", "8.50");
        o.addProperty("addtions", addtions);
        o.addProperty("memo", memo);
        o.addProperty("chase", chase);
        return o;
    }

    static JsonArray menu(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    /**
     * Kitchen tickets (per printer, label, quick order, Epson), addition change, cancel slip, test print,
     * bill, activation and order codes, reports, cash drawer (SPRT and Epson).
     */
    @Test
    public void eachJobReachesItsPrinter() throws Exception {
        standIns(s -> { });
        AppRun.toMain();
        GlobalParam g = app();
        assertTrue(AppRun.idleUntil(() -> online("127.0.0.2", "127.0.0.3", "127.0.0.4", "127.0.0.5"), 60000));
        byte[] t;

        t = ticket(2, "127.0.0.3", () -> g.sendPrintKitchenMessage("", 2, "order", "Pelmeria", false, "T1", "Anna", 2,
                menu(dish(2, "Pelmeni", "", "no onion", "")), 0, ""));
        // The dish name is padded to 16 columns before the quantity: Pelmeni's 7 letters plus 9
        // spaces here, and Blini's 5 plus 11 further down.
        assertTrue(has(t, "Pelmeni         X2"));
        assertTrue(has(t, "no onion"));
        assertTrue(has(t, "Table: T1"));
        // This is the ESC/POS cut command GS V 66 with a feed of 5; the test print below ends with
        // feed 0x56 and the Epson ticket with 0.
        assertTrue(has(t, new byte[]{0x1d, 0x56, 0x42, 5}));

        t = ticket(4, "127.0.0.5", () -> g.sendPrintKitchenMessage("", 4, "order", "Pelmeria", false, "T2", "", 1,
                menu(dish(1, "Borscht", "", "", "")), 0, ""));
        String label = new String(t, GBK);
        // The label size comes from the printer's 40,30 entry: 40 mm and 30 mm at 8 dots per mm
        // give 320 by 240 dots.
        assertTrue(label, label.contains("SIZE 320 dot,240 dot\r\nCLS\r\n"));
        // On the label the name is padded to 10 columns: Borscht's 7 letters plus 3 spaces.
        assertTrue(label, label.contains("\"Borscht   X1\"\r\n"));
        assertTrue(label, label.contains("\"Table: T2\"\r\nPRINT 1,1\r\n"));

        // With the quick-order flag set, the table argument prints as the pick-up code.
        t = ticket(2, "127.0.0.3", () -> g.sendPrintKitchenMessage("", 2, "order", "Pelmeria", true, "007", "", 0,
                menu(dish(1, "Blini", "", "", "")), 0, "A007"));
        assertTrue(has(t, "Blini           X1"));
        assertTrue(has(t, "Pick-up code: 007"));

        // Epson printers print from DeviceOrderService; the text arrives as a raster image
        t = ticket(5, "127.0.0.6", () -> g.sendPrintKitchenMessage("", 5, "order", "Pelmeria", false, "T3", "", 1,
                menu(dish(1, "Kvass", "", "", "")), 0, ""));
        // GS v 0 raster header with xL 70 and xH 0: each row is 70 bytes (560 dots) wide, so more
        // than 8*70 bytes means the image has more than eight rows.
        assertTrue(has(t, new byte[]{0x1d, 0x76, 0x30, 0, 70, 0}));
        assertTrue(t.length > 8 * 70);
        assertTrue(has(t, new byte[]{0x1d, 0x56, 0x42, 0}));

        // On the change ticket, the additions and the "(Modify)" chase text print with the dish.
        JsonObject change = dish(1, "Pelmeni", "Sour cream, Dill", "", "(Modify)");
        t = ticket(2, "127.0.0.3", () -> g.sendPrintDeleteOrderMessage(2, "order", "Pelmeria", false, "T1", "", 0, menu(change)));
        assertTrue(has(t, "Pelmeni         X1"));
        assertTrue(has(t, "Sour cream, Dill"));
        assertTrue(has(t, "(Modify)"));

        // A cancel slip prints a fixed heading line followed by the given text, each ending in CR
        // LF.
        t = ticket(3, "127.0.0.4", () -> g.sendPrintMessage("", 3, "cancelBill", "T4 Kvass x1"));
        assertTrue(has(t, "Bill cancelled\r\n"));
        assertTrue(has(t, "T4 Kvass x1\r\n"));

        // On the Epson printer only the drawer pulse ESC p 0 25 250 is required, while the SPRT
        // drawer job at the end is checked byte for byte.
        t = ticket(5, "127.0.0.6", () -> g.sendOpenCashDrawerMessage("", 5, 1));
        assertTrue(has(t, new byte[]{0x1b, 0x70, 0, 0x19, (byte) 0xfa}));

        String ip = "127.0.0.2";

        t = ticket(1, ip, () -> g.sendPrintMessage("", 1, "test", "HELLO SPRT12"));
        assertTrue(has(t, "HELLO SPRT12\r\n"));
        assertTrue(has(t, new byte[]{0x1d, 0x56, 0x42, 0x56}));

        t = ticket(1, ip, () -> g.sendPrintBillMessage("", 1, "bill", bill(),
                menu(billLine("Pelmeni", "2", "17.00")), 1, 0));
        assertTrue(has(t, "Staff:Anna"));
        // Columns are 20, 10 and 10 characters wide: "Pelmeni" plus 13 spaces, "2" plus 9, and
        // "17.00" plus 5.
        assertTrue(has(t, "Item                Pcs       Total     \n"));
        assertTrue(has(t, "Pelmeni             2         17.00     \n"));
        // Tax and total are copied from bill(): 17.00 plus 1.70 tax gives 18.70.
        assertTrue(has(t, "Tax                           $1.70"));
        assertTrue(has(t, "Total                         $18.70"));
        assertTrue(has(t, "Thank you!"));

        // The code message is split on | into room, table and message, and only the table and
        // message lines are asserted.
        t = ticket(1, ip, () -> g.sendPrintMessage("POS", 1, "code", "Main Hall|T1|AB12"));
        assertTrue(has(t, "Table: T1\nMessage: AB12\n"));
        assertTrue(has(t, "Printed: "));
        t = ticket(1, ip, () -> g.sendOrderCodePrintMessage(1, "T1", "A012"));
        assertTrue(has(t, "A012\n"));
        // GS k 73 6 prints a CODE128 barcode of 6 bytes, where {B selects code set B and A012 is
        // the data.
        assertTrue(has(t, new byte[]{0x1d, 0x6b, 73, 6, '{', 'B', 'A', '0', '1', '2'}));

        // Report text is made of rows separated by = and fields separated by |. The first row is
        // the heading, and later rows print the name on the left and the value right-aligned.
        t = ticket(1, ip, () -> g.sendPrintMessage("", 1, "saleData", "Sales|2026-12-17=Cash|120.00=Card|30.50"));
        assertTrue(has(t, "Cash                                  120.00\nCard                                   30.50\n"));
        t = ticket(1, ip, () -> g.sendPrintMessage("", 1, "categoryData", "Category|Qty%=Soups|3=Dumplings|5"));
        assertTrue(has(t, "Soups                                      3\nDumplings                                  5\n"));
        // Income rows print all four fields in fixed columns, ending with the staff name and the
        // time.
        t = ticket(1, ip, () -> g.sendPrintMessage("", 1, "incomeData", "Reason|Amount|Staff|Time=Tips|5.00|Anna|12:00"));
        assertTrue(has(t, "Tips                                      5.00      Anna     12:00"));

        // the app's drawer job opens the printer, asks its status and pulses drawer pin 2 (foot 1)
        t = ticket(1, ip, () -> g.sendOpenCashDrawerMessage("", 1, 1));
        // assertArrayEquals checks the whole job: the two DLE EOT status queries (2 and 4) come
        // before the ESC p pulse, and no other bytes are sent.
        assertArrayEquals(new byte[]{0x10, 4, 2, 0x10, 4, 4, 0x1b, 0x70, 0, 0x19, (byte) 0xfa}, t);
    }

    static JsonObject billLine(String title, String pcs, String total) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("Pcs", pcs);
        o.addProperty("total", total);
        o.addProperty("addtions", "");
        o.addProperty("memos", "");
        return o;
    }

    /** The receipt fields the app's bill builders send (ZenneRiaServer, AccountFragment). */
    static JsonObject bill() {
        JsonObject jo = new JsonObject();
        // The amounts agree with each other: 17.00 plus 1.70 tax is 18.70, and 20.00 paid minus
        // 18.70 leaves 1.30 change.
        String[][] s = {{"company", "Pelmeria"}, {"tablename", "T1"}, {"staff", "Anna"}, {"orderid", "20261217001"},
                {"personnumber", "2"}, {"totalprice", "$17.00"}, {"tax", "$1.70"}, {"servicecharge", "$0.00"},
                {"discount", "$0.00"}, {"intdiscount", "0"}, {"tips", "$0.00"}, {"total", "$18.70"}, {"splittotal", ""},
                {"abn", "ABN 12 345"}, {"payway", "Cash"}, {"gathing", "$20.00"}, {"change", "$1.30"}, {"city", "Riga"},
                {"address", "Main St 1"}, {"phone", "555-0100"}, {"promot", "Thank you!"}, {"takeaddress", ""},
                {"takephone", ""}, {"print_modifier", ""}, {"print_final_modifier", ""}};
        for (String[] kv : s) {
            jo.addProperty(kv[0], kv[1]);
        }
        // The switches are sent as numbers and isquick as a boolean, unlike the string fields
        // above.
        jo.addProperty("showservice", 0);
        jo.addProperty("promot_size", 0);
        jo.addProperty("splitway", 0);
        jo.addProperty("takeaway", 0);
        jo.addProperty("printway", 0);
        jo.addProperty("print_barcode", 0);
        jo.addProperty("isquick", false);
        return jo;
    }
}
