/*
 * Runs one test that drives a table device and a waiter handheld against the app's own servers
 * once the main screen is up. Each step posts a JSON method with HttpdClient.menu to port 8082 or
 * 5001, then checks the reply's error_code and the rows DBView reads back. The steps share state
 * and must run in order: ST1 is registered before it sets a printer, and the table opened by
 * TableOrder is the one later calls name. Pushes are read from a websocket client opened as
 * handheld W1, and the last step reads port 8080 with plain HTTP.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.HttpdClient.data;
import static com.pelmeria.zenneria.HttpdClient.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Table devices on 8082/5001 "/" (TableLogin, TablePrinterSet, TableStaffLogin, TableOrder), service and bill
 * calls pushed to the handhelds' websocket, the call list, and JHTTP serving the saved cloud replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = HttpdReceiverContext.class)
public class HttpdTableDeviceTest {
    /**
     * Gson's get gives null for a missing key, so a reply without error_code fails here with a
     * NullPointerException rather than a wrong value.
     */
    private static int code(JsonObject reply) {
        return reply.get("error_code").getAsInt();
    }

    @Test
    public void tableDevicesOrderAndCallService() throws Exception {
        MainActivity main = AppRun.toMain().get();
        // Without this, receivers would get the sender's context under Robolectric rather than the
        // activity they were registered with.
        HttpdClient.receiversGet(main);
        DBView db = DBView.getInstance(main);
        GlobalParam gp = (GlobalParam) main.getApplication();
        // Opened before any call is made, so the handheld is connected when the waiterCall pushes
        // go out.
        HttpdClient.Live handheld = new HttpdClient.Live("W1");

        // TableLogin: a SmartTable (type 9) is registered and gets the printer list
        JsonObject r = menu(8082, "TableLogin", "{\"device_id\":\"ST1\",\"device_ip\":\"127.0.0.1\"}");
        assertEquals(0, code(r));
        assertEquals(0, data(r).get("is_table_printer").getAsInt());
        // printer_list comes back as a JSON string inside data, so it is parsed a second time to
        // get the array.
        JsonArray printers = JsonParser.parseString(data(r).get("printer_list").getAsString()).getAsJsonArray();
        assertEquals(3, printers.size());
        assertEquals("Kitchen", printers.get(1).getAsJsonObject().get("printer_name").getAsString());
        assertEquals(9, db.queryDeviceListBy_deviceid("ST1").getDevice_type());

        // TablePrinterSet: no printer is refused; printer 3 becomes the table printer
        assertEquals(101, code(menu(8082, "TablePrinterSet", "{\"device_id\":\"ST1\",\"printer_id\":0}")));
        // The same method on 5001 is accepted too; both ports serve the "/" methods.
        assertEquals(0, code(menu(5001, "TablePrinterSet", "{\"device_id\":\"ST1\",\"printer_id\":3}")));
        // The table printer is checked both in the stored settings and in the copy GlobalParam
        // holds in memory.
        assertEquals(3, db.queryUiset().getTable_printer());
        assertEquals(3, gp.getUiSet().getTable_printer());
        assertEquals(1, data(menu(8082, "TableLogin", "{\"device_id\":\"ST1\"}")).get("is_table_printer").getAsInt());

        // TableStaffLogin: a staff PIN
        assertEquals(0, code(menu(8082, "TableStaffLogin", "{\"device_id\":\"ST1\",\"password\":\"2222\"}")));
        // 2222 was accepted just above; a PIN no staff has gets code 101 and the method name
        // "Failed".
        r = menu(8082, "TableStaffLogin", "{\"device_id\":\"ST1\",\"password\":\"9999\"}");
        assertEquals(101, code(r));
        assertEquals("Failed", r.get("method").getAsString());

        // TableOrder: a new appended table in the first room, opened for 3 (none given counts 1)
        int max = db.getMaxTableId();
        // The new table is expected to take the next id after the current maximum, so max + 1
        // names it below.
        assertEquals(0, code(menu(5001, "TableOrder", "{\"device_id\":\"ST1\",\"peoplenum\":3}")));
        Table t = db.queryTableById(max + 1);
        assertEquals(1, t.getIs_append());
        assertEquals("Main Hall", t.getM_tableroom());
        assertEquals(2, t.getM_tablestatus());
        String orderId = t.getM_tableorderid();
        assertEquals(3, db.querySingleOrderPay(orderId).getPeople_num());
        // Without peoplenum the order is still opened, on table max + 2, and counts one person.
        assertEquals(0, code(menu(8082, "TableOrder", "{\"device_id\":\"ST1\"}")));
        assertEquals(1, db.querySingleOrderPay(db.queryTableById(max + 2).getM_tableorderid()).getPeople_num());

        // ServiceCall: the order's call way is set and the handhelds get waiterCall
        int table = max + 1;
        // The same JSON is filled per case: the order id as %s and the service id as %d.
        String call = "{\"device_id\":\"ST1\",\"table_id\":" + table + ",\"order_id\":\"%s\",\"service_id\":%d}";
        // An empty order id gets 101, service id 0 gets 102, and only the full call gets 0 and a
        // push.
        assertEquals(101, code(menu(8082, "ServiceCall", String.format(call, "", 1))));
        assertEquals(102, code(menu(8082, "ServiceCall", String.format(call, orderId, 0))));
        assertEquals(0, code(menu(8082, "ServiceCall", String.format(call, orderId, 1))));
        JsonObject push = handheld.await("waiterCall");
        assertEquals(table, push.get("table_id").getAsInt());
        assertEquals(1, push.get("callway").getAsInt());
        assertEquals(1, db.querySingleOrderPay(orderId).getCallway());
        // Table 5 with an order id no table holds is answered with 103.
        assertEquals(103, code(menu(8082, "ServiceCall", "{\"device_id\":\"ST1\",\"table_id\":5,\"order_id\":\"x\",\"service_id\":1}")));

        // billCall: only a registered device; call way 2 is pushed and listed by MobileCallService
        String bill = "{\"deviceid\":\"%s\",\"table_id\":" + table + ",\"orderid\":\"" + orderId + "\"}";
        // The bill call uses the keys deviceid and orderid, not ServiceCall's device_id and
        // order_id; X9 was never registered, so it fails.
        r = menu(5001, "billCall", String.format(bill, "X9"));
        assertEquals("onBillCallFailed", r.get("method").getAsString());
        r = menu(5001, "billCall", String.format(bill, "ST1"));
        assertEquals("onBillCallSuccess", r.get("method").getAsString());
        assertEquals(2, handheld.await("waiterCall").get("callway").getAsInt());
        r = menu(8082, "MobileCallService", "{}");
        // Two calls were made on one order, yet one entry is listed, with call way 2 from the bill
        // call.
        assertEquals(1, data(r).get("service_size").getAsInt());
        JsonObject listed = JsonParser.parseString(data(r).get("service_list").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(main.getString(R.string.main_check), listed.get("service_name").getAsString());
        assertEquals(2, listed.get("callway").getAsInt());

        // JHTTP (8080): the cloud replies saved at the data load are served by name
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/Printer.html").openConnection();
        // Printer.html holds the printers as loaded, so the body names the Kitchen printer.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Kitchen"));
        }
        c = (HttpURLConnection) new URL("http://127.0.0.1:8080/nothing.html").openConnection();
        // A name with no saved reply gets 404.
        assertEquals(404, c.getResponseCode());
    }
}
