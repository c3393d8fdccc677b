/*
 * Walks a device through the menu server protocol over HTTP on ports 8082 and 5001. Each method
 * gets one accepted call and the refusals it is expected to give, and the test checks the database
 * after each one. A login registers device M1, and tables are then opened, including one created
 * on the fly. An order is queued and consumed by DeviceOrderService into an order line and a
 * kitchen ticket, then read back, modified and cancelled. Steps depend on earlier ones: the order
 * id, seq and table group from one reply feed the next request.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.HttpdClient.data;
import static com.pelmeria.zenneria.HttpdClient.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * Menu tablets and mobiles on 8082 and 5001 "/": log in, ask and open tables, send orders that
 * DeviceOrderService turns into order lines and kitchen tickets, change an item, cancel the table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = HttpdReceiverContext.class)
public class HttpdMenuOrderTest {
    /**
     * Arguments fill the slots device, table, orderId, sign, version. %3$s and %4$s reuse orderId
     * and sign. The order is one line of dish 1, 2 x 8.50 = 17.0, for printer 2. cookdish is its
     * matching kitchen item, whose sign takes the suffix "-c" where the line's takes "-d".
     */
    private static final String ORDER = "{\"device_id\":\"%s\",\"table_id\":%d,\"orderId\":\"%s\",\"orderPay_md5sign\":\"%s\","
            + "\"menu_version\":%d,\"staffname\":\"\",\"tips\":0,\"discount\":100,\"tablename\":\"T1\",\"companyname\":\"Demo\","
            + "\"detail\":\"[{\\\"orderid\\\":\\\"%3$s\\\",\\\"dishid\\\":\\\"1\\\",\\\"number\\\":2,\\\"discount\\\":100,"
            + "\\\"totalprice\\\":17.0,\\\"subtotalprice\\\":0,\\\"extraPrice\\\":0,\\\"dish_price\\\":8.5,\\\"printer\\\":2,"
            + "\\\"status\\\":1,\\\"staff\\\":\\\"\\\",\\\"memo\\\":\\\"\\\",\\\"additions\\\":\\\"\\\",\\\"addtionids\\\":\\\"\\\",\\\"md5_sign\\\":\\\"%4$s-d\\\"}]\","
            + "\"cookdish\":\"[{\\\"dish_id\\\":1,\\\"number\\\":2,\\\"printer_id\\\":2,\\\"title\\\":\\\"Spring Rolls\\\","
            + "\\\"price\\\":8.5,\\\"memo\\\":\\\"\\\",\\\"addtions\\\":\\\"\\\",\\\"chase\\\":\\\"\\\",\\\"md5_sign\\\":\\\"%4$s-c\\\"}]\"}";

    private static String order(String device, int table, String orderId, String sign, int version) {
        return String.format(ORDER, device, table, orderId, sign, version);
    }

    private static int code(JsonObject reply) {
        return reply.get("error_code").getAsInt();
    }

    @Test
    public void menuDevicesLogInOpenOrderAndCancel() throws Exception {
        MainActivity main = AppRun.toMain().get();
        HttpdClient.receiversGet(main);
        DBView db = DBView.getInstance(main);
        // the main printer, as set in the settings (a cancel prints its slip there)
        com.pelmeria.zenneria.util.GlobalParam gp = (com.pelmeria.zenneria.util.GlobalParam) main.getApplication();
        // The main printer is set both in the application state and in the database.
        gp.updateUiSetMainPrintid(1);
        gp.setMainPrinter(1);
        com.pelmeria.sqlite.DBManager.getInstance(main).updateUisetMainPrintid(1);

        // login (8082): the device is registered; the reply carries the menu version
        JsonObject r = menu(8082, "login", "{\"device_id\":\"M1\",\"device_name\":\"Mobile 1\",\"device_ip\":\"127.0.0.1\",\"device_type\":6}");
        assertEquals("onLogin", r.get("method").getAsString());
        assertEquals(0, code(r));
        // The menu version 1 reported here is the one orders must carry. Version 7 is refused
        // later with 110.
        assertEquals(1, data(r).get("version").getAsInt());
        // Device type 6 from the login payload is stored against the device id.
        assertEquals(6, db.queryDeviceListBy_deviceid("M1").getDevice_type());

        // MobileAskTableInfo: an unregistered device is refused; a free table may be opened
        assertEquals(1032, code(menu(8082, "MobileAskTableInfo", "{\"device_id\":\"X9\",\"table_id\":1}")));
        r = menu(5001, "MobileAskTableInfo", "{\"device_id\":\"M1\",\"table_id\":1}");
        assertEquals(0, code(r));
        // Table 1 is closed and may be opened by this device.
        assertEquals(0, data(r).get("is_table_open").getAsInt());
        assertEquals(1, data(r).get("can_open").getAsInt());

        // MobileOpenTable (5001 "/"): opens T1 for 2; then a repeated sign, no table, an open table are refused
        String open = "{\"device_id\":\"M1\",\"device_name\":\"Mobile 1\",\"table_id\":%d,\"table_name\":\"%s\","
                + "\"personnum\":2,\"activecode\":\"\",\"staff\":\"\",\"md5_sign\":\"%s\"}";
        r = menu(5001, "MobileOpenTable", String.format(open, 1, "T1", "open-1"));
        assertEquals(0, code(r));
        String orderId = data(r).get("orderid").getAsString();
        Table t1 = db.queryTableById(1);
        // Status 2 marks the table as open, and it now holds the new order id.
        assertEquals(2, t1.getM_tablestatus());
        assertEquals(orderId, t1.getM_tableorderid());
        assertEquals(2, db.querySingleOrderPay(orderId).getPeople_num());
        // The same sign again gives 103. Table id 0 gives 101. An already open table gives 102. An
        // empty sign gives 1031.
        assertEquals(103, code(menu(5001, "MobileOpenTable", String.format(open, 1, "T1", "open-1"))));
        assertEquals(101, code(menu(5001, "MobileOpenTable", String.format(open, 0, "", "open-2"))));
        assertEquals(102, code(menu(5001, "MobileOpenTable", String.format(open, 1, "T1", "open-3"))));
        assertEquals(1031, code(menu(5001, "MobileOpenTable", String.format(open, 1, "T1", ""))));
        // table_id -5 makes a new table in the first room and opens it
        int max = db.getMaxTableId();
        r = menu(8082, "MobileOpenTable", String.format(open, -5, "Bar 1", "open-4"));
        assertEquals(0, code(r));
        assertEquals(max + 1, data(r).get("table_id").getAsInt());
        Table added = db.queryTableById(max + 1);
        assertEquals("Bar 1", added.getM_tablename());
        assertEquals("Main Hall", added.getM_tableroom());
        assertEquals(data(r).get("orderid").getAsString(), added.getM_tableorderid());

        // getTableInfo: the open tables as id=group=order=...;
        String info = data(menu(8082, "getTableInfo", "{}")).get("info").getAsString();
        // Each entry in info has the form id=group=orderid=, so a contains check is enough for
        // each open table.
        assertTrue(info, info.contains("1=" + t1.getM_tablegroup() + "=" + orderId + "="));
        assertTrue(info, info.contains((max + 1) + "=" + added.getM_tablegroup() + "=" + added.getM_tableorderid() + "="));

        // order messages: each check refuses before anything is queued
        assertEquals(1032, code(menu(8082, "MobileOrderMessage", order("X9", 1, orderId, "o-1", 1))));
        assertEquals(1031, code(menu(8082, "MobileOrderMessage", order("M1", 1, orderId, "", 1))));
        assertEquals(122, code(menu(8082, "MobileOrderMessage2", order("M1", 1, "NOPE", "o-2", 1))));
        assertEquals(101, code(menu(8082, "MobileOrderMessage2", order("M1", 99, "", "o-3", 1))));
        assertEquals(109, code(menu(5001, "MenuOrderMessage", order("M1", 99, orderId, "o-4", 1))));
        r = menu(5001, "MobileOrderMessage2", order("M1", 1, orderId, "o-5", 7));
        assertEquals(110, code(r));
        assertEquals(1, data(r).get("pos_menu_version").getAsInt());
        // The version refusal leaves nothing queued under that sign.
        assertNull(db.queryDeviceOrder("o-5"));
        // accepted: queued, then DeviceOrderService makes the order line and the kitchen ticket
        long kitchen = TableMapSteps.printed("127.0.0.3");
        r = menu(8082, "MenuOrderMessage", order("M1", 1, orderId, "o-6", 1));
        assertEquals(0, code(r));
        assertEquals(1, data(r).get("table_is_open").getAsInt());
        // The same sign sent again on the other port and under another method name gives 1033, so
        // signs are checked across both ports.
        assertEquals(1033, code(menu(5001, "MobileOrderMessage", order("M1", 1, orderId, "o-6", 1))));
        assertTrue("order line made", AppRun.idleUntil(() -> db.queryOrderDetailById(orderId).size() == 1, 60000));
        OrderDetail line = db.queryOrderDetailById(orderId).get(0);
        assertEquals(1, line.getDish_id());
        assertEquals(2, line.getNumber());
        // The line's price holds the total, 2 x 8.50 = 17.
        assertEquals(0, line.getPrice().compareTo(new java.math.BigDecimal("17")));
        assertTrue("kitchen ticket", AppRun.idleUntil(() -> OrderingMoreTest.since("127.0.0.3", kitchen)
                .matches("(?s).*Spring Rolls +X2.*Table: T1.*"), 60000));
        // The device order queue empties once the service has processed the accepted order.
        assertTrue(AppRun.idleUntil(() -> db.queryDeviceOrderList() == null || db.queryDeviceOrderList().isEmpty(), 30000));

        // AskTableInfo: the open table's order with its line
        assertEquals(1032, code(menu(8082, "AskTableInfo", "{\"device_id\":\"X9\",\"tableId\":\"1\"}")));
        r = menu(8082, "AskTableInfo", "{\"device_id\":\"M1\",\"tableId\":\"1\"}");
        assertEquals(0, code(r));
        assertEquals(1, data(r).get("table_is_open").getAsInt());
        JsonObject orderInfo = JsonParser.parseString(data(r).get("order").getAsString()).getAsJsonObject();
        assertEquals(orderId, orderInfo.get("orderid").getAsString());
        JsonArray detail = JsonParser.parseString(orderInfo.get("detail").getAsString()).getAsJsonArray();
        assertEquals(1, detail.size());
        // seq identifies the order line and is what MobileModifyAdditionOrder uses to pick it.
        int seq = detail.get(0).getAsJsonObject().get("seq").getAsInt();
        assertEquals(line.getSeq(), seq);

        // MobileModifyAdditionOrder: the line gets the new additions and memo; an unknown line is refused
        String modify = "{\"device_id\":\"M1\",\"table_id\":1,\"orderid\":\"" + orderId + "\",\"dishid\":1,\"seq\":%d,"
                + "\"subinfo\":\"Chili oil\",\"subinfoids\":\"1\",\"totalprice\":17.0,\"addition_price\":0,\"extra_price\":0,"
                + "\"dish_price\":8.5,\"memo\":\"less salt\",\"chasetip\":\"now\",\"md5_sign\":\"%s\"}";
        // An unknown seq gives 108. A valid seq with new sign m-2 is accepted, and the same sign
        // m-2 again gives 103.
        assertEquals(108, code(menu(8082, "MobileModifyAdditionOrder", String.format(modify, seq + 1, "m-1"))));
        assertEquals(0, code(menu(8082, "MobileModifyAdditionOrder", String.format(modify, seq, "m-2"))));
        assertEquals(103, code(menu(8082, "MobileModifyAdditionOrder", String.format(modify, seq, "m-2"))));
        line = db.queryOrderDetailById(orderId).get(0);
        assertEquals("Chili oil", line.getDish_additons());
        assertEquals("less salt", line.getDish_memo());

        // MobileCancelTable: missing sign and an unknown order are refused; then T1 is closed
        String cancel = "{\"device_id\":\"M1\",\"table_id\":1,\"groupNo\":" + t1.getM_tablegroup()
                + ",\"orderId\":\"%s\",\"remark\":\"left\",\"staff_name\":\"Ann\",\"md5_sign\":\"%s\"}";
        // The table group from earlier is sent along with the order id. An empty sign gives 1031,
        // and an unknown order gives 108.
        assertEquals(1031, code(menu(5001, "MobileCancelTable", String.format(cancel, orderId, ""))));
        assertEquals(108, code(menu(5001, "MobileCancelTable", String.format(cancel, "NOPE", "c-1"))));
        assertEquals(0, code(menu(5001, "MobileCancelTable", String.format(cancel, orderId, "c-2"))));
        // The table leaves status 2 once the cancel has been handled on the main looper.
        assertTrue(AppRun.idleUntil(() -> db.queryTableById(1).getM_tablestatus() != 2, 10000));
        // Status 255 marks the order as cancelled. The order may also already be gone after
        // upload, which closed() accepts.
        assertTrue("cancelled, then uploaded", AppRun.idleUntil(() -> HttpdClient.closed(db, orderId, 255), 30000));
        // a device that sends no staff name closes its table too
        String bar = "{\"device_id\":\"M1\",\"table_id\":" + (max + 1) + ",\"groupNo\":" + added.getM_tablegroup()
                + ",\"orderId\":\"" + added.getM_tableorderid() + "\",\"remark\":\"left\",\"staff_name\":\"\",\"md5_sign\":\"c-3\"}";
        assertEquals(0, code(menu(5001, "MobileCancelTable", bar)));
        // The condition is never true, so this call only idles the main looper for one second and
        // its result is ignored.
        AppRun.idleUntil(() -> false, 1000); // the table map takes the cancel broadcast
        // The added table may be removed entirely or simply no longer open, and both count as
        // closed.
        assertTrue(AppRun.idleUntil(() -> db.queryTableById(max + 1) == null
                || db.queryTableById(max + 1).getM_tablestatus() != 2, 10000));
    }
}
