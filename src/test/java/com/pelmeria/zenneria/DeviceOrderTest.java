/*
 * Runs the app end to end under Robolectric. A mobile device logs in over HTTP, opens two tables
 * and sends one order to each. The test then polls the database until each queued order has become
 * an order line and a bill, and polls the Cashier printer file until the requested bill appears.
 * Next it opens table T4 through the table map screens and checks that socket broadcasts reload
 * the order screen's dishes and categories from GlobalParam. Last, it builds a DeviceOrderService
 * directly and runs its lifecycle calls in an uneven order.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.HttpdClient.data;
import static com.pelmeria.zenneria.HttpdClient.menu;
import static com.pelmeria.zenneria.TableMapSteps.dialog;
import static com.pelmeria.zenneria.TableMapSteps.printed;
import static com.pelmeria.zenneria.TableMapSteps.row;
import static com.pelmeria.zenneria.TableMapSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.DeviceOrderService;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.Category;
import com.zenneria.model.HappyHour;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Device orders queued over HTTP get their discount and bill from DeviceOrderService, and a bill asked for
 * is printed on the main printer; the menu refresh broadcast reaches an open order screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = HttpdReceiverContext.class)
public class DeviceOrderTest {
    /**
     * Arguments fill the positional slots in order: table, orderId, sign, discount, discount_real,
     * discount_type_int, print_invoice, dish, total, price. Indexed slots such as %1$d and %2$s
     * reuse earlier arguments without moving that count forward, so dish, total and price still
     * land in the detail line. The detail and cookdish values are JSON text embedded as strings,
     * which is why their quotes are escaped twice. The line's md5_sign takes the order sign plus
     * "-d".
     */
    private static final String ORDER = "{\"device_id\":\"M1\",\"table_id\":%d,\"orderId\":\"%s\",\"orderPay_md5sign\":\"%s\","
            + "\"menu_version\":1,\"staffname\":\"\",\"tips\":0,\"discount\":%d,\"discount_real\":%s,\"discount_type_int\":%d,"
            + "\"print_invoice\":%d,\"print_id\":0,\"tablename\":\"T%1$d\",\"companyname\":\"Demo\","
            + "\"detail\":\"[{\\\"orderid\\\":\\\"%2$s\\\",\\\"dishid\\\":\\\"%s\\\",\\\"number\\\":2,\\\"discount\\\":100,"
            + "\\\"totalprice\\\":%s,\\\"subtotalprice\\\":0,\\\"extraPrice\\\":0,\\\"dish_price\\\":%s,\\\"printer\\\":0,"
            + "\\\"status\\\":1,\\\"staff\\\":\\\"\\\",\\\"memo\\\":\\\"\\\",\\\"additions\\\":\\\"\\\",\\\"addtionids\\\":\\\"\\\",\\\"md5_sign\\\":\\\"%3$s-d\\\"}]\","
            + "\"cookdish\":\"[]\"}";

    private static int code(JsonObject r) {
        // Every server reply carries error_code. 0 means the request was accepted.
        return r.get("error_code").getAsInt();
    }

    private static String open(int table) throws Exception {
        // The sign "open-<table>" differs for each table. It has to, because a repeated sign is
        // refused with 103.
        JsonObject r = menu(5001, "MobileOpenTable", "{\"device_id\":\"M1\",\"device_name\":\"Mobile 1\",\"table_id\":"
                + table + ",\"table_name\":\"T" + table + "\",\"personnum\":2,\"activecode\":\"\",\"staff\":\"\",\"md5_sign\":\"open-" + table + "\"}");
        assertEquals(0, code(r));
        // The reply's data field is itself a JSON string, and data() parses it a second time to
        // reach orderid.
        return data(r).get("orderid").getAsString();
    }

    private static void send(int table, String orderId, String sign, int discount, String real, int type, int invoice,
            String dish, String total, String price) throws Exception {
        JsonObject r = menu(8082, "MobileOrderMessage",
                String.format(ORDER, table, orderId, sign, discount, real, type, invoice, dish, total, price));
        assertEquals(0, code(r));
    }

    private static boolean money(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "6.00" matches 6.0. A null value gives false, so a polling
        // loop keeps waiting while the bill does not exist yet.
        return actual != null && new BigDecimal(expected).compareTo(actual) == 0;
    }

    @Test
    public void deviceOrdersGetDiscountBillAndOrderScreenRefreshes() throws Exception {
        MainActivity main = AppRun.toMain().get();
        HttpdClient.receiversGet(main);
        DBView db = DBView.getInstance(main);
        GlobalParam gp = (GlobalParam) main.getApplication();
        // The main printer id is set in both the application state and the database before any
        // order arrives, so the requested bill has a printer to go to.
        gp.updateUiSetMainPrintid(1);
        gp.setMainPrinter(1);
        DBManager.getInstance(main).updateUisetMainPrintid(1);

        // The device must be registered before it can open tables or order. An unknown device gets
        // 1032.
        assertEquals(0, code(menu(8082, "login",
                "{\"device_id\":\"M1\",\"device_name\":\"Mobile 1\",\"device_ip\":\"127.0.0.1\",\"device_type\":6}")));
        String percent = open(2);
        String cash = open(3);
        // Records how many bytes the Cashier printer file already holds, so slip() reads only what
        // this test prints.
        long cashier = printed("127.0.0.2");

        // a 90% order that asks for its bill (an open item "0Water" 2 x 3.00, which the order discount covers)
        send(2, percent, "p-1", 90, "0", 2, 1, "0Water", "6.0", "3.0");
        // a cash discount of 5.00 on Spring Rolls 2 x 8.50, no bill
        send(3, cash, "c-1", 100, "5", 1, 0, "1", "17.0", "8.5");

        // The queue is empty only after DeviceOrderService has consumed both orders. Each order
        // must also have exactly one detail line.
        assertTrue("queue emptied", AppRun.idleUntil(() -> (db.queryDeviceOrderList() == null || db.queryDeviceOrderList().isEmpty())
                && db.queryOrderDetailById(percent).size() == 1 && db.queryOrderDetailById(cash).size() == 1, 60000));
        // For the percent order, 6.00 minus the 0.60 discount gives 5.40, and adding 0.60 tax
        // gives 6.00. For the cash order, 17.00 minus 5 gives 12.00, and adding 1.70 tax gives
        // 13.70.
        assertTrue("bills made " + db.querySingleOrderPay(percent).getLast_value() + " " + db.querySingleOrderPay(cash).getLast_value(), AppRun.idleUntil(() -> money("6.00", db.querySingleOrderPay(percent).getLast_value())
                && money("13.70", db.querySingleOrderPay(cash).getLast_value()), 30000));
        // discount_type_int 2 is expected to be stored as "percent" with discount 90. The 0.60 is
        // 10% of 6.00.
        OrderPay p = db.querySingleOrderPay(percent);
        assertEquals("percent", p.getDiscount_type());
        assertEquals(90, p.getDiscount());
        assertTrue(p.getDiscountReal().toString(), money("0.60", p.getDiscountReal()));
        assertTrue(p.getTotal_price().toString(), money("5.40", p.getTotal_price()));
        assertTrue(p.getTax().toString(), money("0.60", p.getTax()));
        assertEquals(1, p.getStatus());
        // discount_type_int 1 is stored as "cash". The 5 goes into discount_value, and discount
        // stays at 100.
        OrderPay c = db.querySingleOrderPay(cash);
        assertEquals("cash", c.getDiscount_type());
        assertEquals(100, c.getDiscount());
        assertTrue(c.getDiscount_value().toString(), money("5", c.getDiscount_value()));
        assertTrue(c.getTotal_price().toString(), money("17", c.getTotal_price()));
        assertTrue(c.getTax().toString(), money("1.70", c.getTax()));
        // the bill asked for goes to the main printer (Cashier)
        assertTrue("bill printed", AppRun.idleUntil(() -> slip(cashier).contains("Table: T2")
                && slip(cashier).matches("(?s).*Water +2 +6\\.00.*Discount +\\$0\\.60.*Total +\\$6\\.00.*"), 60000));

        // with an order screen open, the menu refresh broadcast reloads its categories (1) and dishes (2)
        OrderFragmentActivity o = enter(main, "T4");
        // The dish grid's adapter items are maps. "dishId" identifies the first dish, and the
        // happy hour price is attached to it.
        GridView dishes = o.findViewById(R.id.dishgridview);
        @SuppressWarnings("unchecked")
        Map<String, Object> first = (Map<String, Object>) dishes.getAdapter().getItem(0);
        int dishId = (Integer) first.get("dishId");
        HappyHour hh = new HappyHour();
        hh.setDishid(dishId);
        hh.setPrice(new BigDecimal("1.25"));
        List<HappyHour> hours = new ArrayList<>();
        hours.add(hh);
        // GlobalParam holds the happy hour list that the order screen reads when it reloads.
        gp.setLsHappyHour(hours);
        // Broadcast type 2 asks the order screen to rebuild its dishes. The main looper is idled
        // so the receiver runs before the assertion.
        o.sendBroadcast(new Intent("com.pelmeria.socket").putExtra("type", 2));
        shadowOf(Looper.getMainLooper()).idle();
        // The grid is looked up again after the reload so the assertion reads the current adapter.
        dishes = o.findViewById(R.id.dishgridview);
        assertTrue(String.valueOf(dishes.getAdapter().getItem(0)),
                String.valueOf(((Map<?, ?>) dishes.getAdapter().getItem(0)).get("dishItemTv")).endsWith("(1.25)"));

        // Keeps only the first two categories. The copy matters because a subList stays a view of
        // the original list.
        List<Category> cats = new ArrayList<>(gp.getLsCategoriesByTime().subList(0, 2));
        gp.setLsCategoriesByTime(cats);
        // Broadcast type 1 asks the screen to rebuild its category strip from the trimmed list.
        o.sendBroadcast(new Intent("com.pelmeria.socket").putExtra("type", 1));
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout strip = o.findViewById(R.id.dishtype_ll);
        String shown = texts(strip);
        // With categories "A" and "B", texts() yields "A|B|", so this checks both the order and
        // the count.
        assertEquals(cats.get(0).getCategory_name() + "|" + cats.get(1).getCategory_name() + "|", shown);

        // the service may be created before the printers are loaded, started as well as bound, and bound again
        List<Printer> printers = gp.getLsPrinter();
        // Printers are cleared only while the service is created, then restored before
        // startCommand. This covers creation before the printer list is loaded.
        gp.setLsPrinter(null);
        Intent bind = new Intent(main, DeviceOrderService.class);
        ServiceController<DeviceOrderService> again = Robolectric.buildService(DeviceOrderService.class, bind).create();
        gp.setLsPrinter(printers);
        // Start, bind, unbind, bind again, then destroy. The test passes as long as none of these
        // calls throws.
        again.startCommand(0, 1);
        again.get().onBind(bind);
        again.get().onUnbind(bind);
        again.get().onBind(bind);
        again.destroy();
    }

    /** What the Cashier printer got after the given size. */
    private static String slip(long from) {
        try {
            // The printer output directory can be overridden with the zenneria.printdir system
            // property. 127.0.0.2.bin is the Cashier printer's file.
            byte[] b = Files.readAllBytes(Path.of(System.getProperty("zenneria.printdir", "target/printers"), "127.0.0.2.bin"));
            // ISO_8859_1 maps each byte to one char, so the byte offset from printed() is also a
            // char offset.
            return new String(b, (int) from, b.length - (int) from, StandardCharsets.ISO_8859_1);
        } catch (java.io.IOException e) {
            // A printer file that does not exist yet reads as empty, so the polling loop simply
            // keeps waiting.
            return "";
        }
    }

    private static String texts(android.view.ViewGroup g) {
        // Walks the views depth first. Each TextView adds its text followed by '|', and nested
        // groups are searched recursively.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            android.view.View v = g.getChildAt(i);
            if (v instanceof TextView) {
                b.append(((TextView) v).getText()).append('|');
            } else if (v instanceof android.view.ViewGroup) {
                b.append(texts((android.view.ViewGroup) v));
            }
        }
        return b.toString();
    }

    /** Opens the table for 3 from the table map and enters its order screen, as a waiter does. */
    private static OrderFragmentActivity enter(MainActivity main, String table) throws Exception {
        // The first tap on a free table's image selects it, and the confirm button then asks for
        // the number of people.
        GridView tables = main.findViewById(R.id.tablegridview);
        tap(tables.getAdapter().getView(row(tables, "itemName", table), null, tables).findViewById(R.id.ItemImage));
        tap(main.findViewById(R.id.makesuretable));
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.et_peoplenum)).setText("3");
        // Focus is set on the people field before the dialog's confirm button is tapped.
        d.findViewById(R.id.et_peoplenum).requestFocus();
        tap(d.findViewById(R.id.d_makesure_people_numbtn));
        // The table grid is looked up again because opening the table refreshes its adapter. The
        // second tap on the now open table enters its order screen.
        tables = main.findViewById(R.id.tablegridview);
        tap(tables.getAdapter().getView(row(tables, "itemName", table), null, tables).findViewById(R.id.ItemImage));
        // Waits up to 5000 ms for the order screen activity to start.
        return AppRun.next(OrderFragmentActivity.class, 5000).get();
    }
}
