package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.ParserUtil;
import com.pelmeria.util.PrinterSDK;
import com.pelmeria.util.PrintUtilsNew;
import com.pelmeria.zenneria.util.GlobalParam;
import com.printer.sdk.BasePrinterPort;
import com.zenneria.model.Dish;
import com.zenneria.model.PrintDutyData;
import com.zenneria.model.Printer;
import com.zenneria.model.Uiset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** The rules the print jobs rest on, straight on the app's classes. */
@RunWith(RobolectricTestRunner.class)
public class PrintRulesTest {
    @Test
    public void aDishPrintsOnItsPrinterOnlyWhenPrintable() {
        // Printable "Y" and lowercase "y" both keep dish_printer_id 3, while "N" gives -1, so the
        // check ignores case.
        List<Dish> dishes = ParserUtil.parseDish("{\"dish\":[" + dish(1, "Y") + "," + dish(2, "y") + "," + dish(3, "N") + "]}");
        assertEquals(3, dishes.get(0).getPrinter_id());
        assertEquals(3, dishes.get(1).getPrinter_id());
        assertEquals(-1, dishes.get(2).getPrinter_id());
    }

    /**
     * Builds minimal dish JSON for parseDish; only id, name and printable vary.
     */
    private static String dish(int id, String printable) {
        return "{\"id\":" + id + ",\"linked_category\":1,\"dish_name\":\"D" + id + "\",\"dish_info\":\"\",\"dish_order\":1,"
                + "\"dish_price\":1.5,\"photo\":\"\",\"printable\":\"" + printable + "\",\"dish_printer_id\":3,\"ordering\":1,"
                + "\"print_name\":\"D" + id + "\",\"is_multprint\":0,\"multprint_type\":0,\"multprint_item\":\"\",\"flex_price\":0}";
    }

    /** 0 waits for the main printer, 2 for the backup, 5 for the printer to come back; 1 is done. */
    @Test
    public void dutyStatusSteersTheMainAndBackupQueues() {
        GlobalParam g = (GlobalParam) RuntimeEnvironment.getApplication();
        DBView view = DBView.getInstance(g);
        DBManager db = DBManager.getInstance(g);
        g.sendPrintMessage("", 7, "test", "A");
        g.sendPrintMessage("", 7, "test", "B");
        g.sendPrintMessage("", 8, "test", "C");
        // New duties wait in the main queue oldest first, as A's content in the first row shows.
        List<PrintDutyData> main = view.getPrintDutyDataListByPrinter(7, 10);
        assertEquals(2, main.size());
        assertTrue(main.get(0).getPrint_duty().contains("\"m_content\":\"A\""));
        assertEquals(0, view.getBackupPrintDutyDataListByPrinter(7, 10).size());

        // Status 2 moves A to the backup queue, and status 5 takes B out of both queues.
        db.updatePrintStatus(main.get(0).getId() + "", 2, false);
        db.updatePrintStatus(main.get(1).getId() + "", 5, false);
        assertEquals(0, view.getPrintDutyDataListByPrinter(7, 10).size());
        List<PrintDutyData> backup = view.getBackupPrintDutyDataListByPrinter(7, 10);
        assertEquals(1, backup.size());
        assertEquals(main.get(0).getId(), backup.get(0).getId());

        // Resetting failed duties puts B (status 5) back in the main queue, but leaves A in the
        // backup queue and printer 8's duty untouched.
        db.resetFailedPrintDubyList();
        assertEquals(main.get(1).getId(), view.getPrintDutyDataListByPrinter(7, 10).get(0).getId());
        assertEquals(1, view.getBackupPrintDutyDataListByPrinter(7, 10).size());
        assertEquals(1, view.getPrintDutyDataListByPrinter(8, 10).size());
    }

    /** A wide character takes two cells of the ticket's columns, so the quantity column stays in place. */
    @Test
    public void wideCharactersTakeTwoCellsOnTheKitchenTicket() {
        // Collects every write so the ticket can be read back as text; open always succeeds and
        // read returns nothing.
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        BasePrinterPort port = new BasePrinterPort(null) {
            public boolean open() {
                return true;
            }

            public void close() {
            }

            public int write(byte[] data) {
                got.write(data, 0, data.length);
                return data.length;
            }

            public int read(byte[] buffer) {
                return 0;
            }
        };
        ((GlobalParam) RuntimeEnvironment.getApplication()).setLsDishs(new java.util.ArrayList<>());
        JsonArray menu = new JsonArray();
        menu.add(PrintJobsTest.dish(2, "Pelmeni", "", "", ""));
        menu.add(PrintJobsTest.dish(3, "餃子", "", "", ""));
        menu.add(PrintJobsTest.dish(1, "Борщ", "", "", ""));
        new PrintUtilsNew(RuntimeEnvironment.getApplication(), new Printer()).printKitchenMessage1(
                RuntimeEnvironment.getApplication().getResources(), "Pelmeria", false, "T1", "", 0, menu, port, false, 0, 0,
                0, 0, "", "", false, new Uiset());
        String text = new String(got.toByteArray(), PrintJobsTest.GBK);
        // Each name plus its padding fills 13 cells before X. Pelmeni takes 7 plus 6 spaces, the
        // two Chinese characters take 2 × 2 plus 9, and the four Cyrillic letters, two cells each
        // in GBK, take 8 plus 5.
        assertTrue(text, text.contains("Pelmeni      X2"));
        assertTrue(text, text.contains("餃子         X3"));
        assertTrue(text, text.contains("Борщ     X1"));
    }
    /** A job is done only when the printer echoes it: a failed read, or no echo with the paper near its end, is not. */
    @Test
    public void aJobIsDoneOnlyWhenThePrinterEchoesIt() {
        // With paper byte 0x12 the echo read returns -1, which is a failed read. With 0x1E the
        // echo read returns 0, which is no echo. Both cases give -2.
        assertEquals(-2, new PrinterSDK(printer(0x12, -1)).getPrintingStatus(1000));
        assertEquals(-2, new PrinterSDK(printer(0x1E, 0)).getPrintingStatus(1000));
    }

    /** Answers DLE EOT 2 with the cover closed and DLE EOT 4 with the given paper byte, and the job echo with echo. */
    private static BasePrinterPort printer(int paper, int echo) {
        return new BasePrinterPort(null) {
            // The last write decides the next read: a 3-byte DLE query gets one status byte, and a
            // longer job gets echo.
            byte[] last = new byte[0];

            public boolean open() {
                return true;
            }

            public void close() {
            }

            public int write(byte[] data) {
                last = data;
                return data.length;
            }

            public int read(byte[] buffer) {
                if (last.length == 3 && last[0] == 0x10) {
                    // Only DLE EOT 4 gets the paper byte, and any other query, such as DLE EOT 2,
                    // gets 0x12. Clearing last makes the following read return 0.
                    buffer[0] = (byte) (last[2] == 4 ? paper : 0x12);
                    last = new byte[0];
                    return 1;
                }
                return last.length > 3 ? echo : 0;
            }
        };
    }
}
