/*
 * Acts as a waiter device on the local MQTT broker at port 1883. It walks table 3 through opening,
 * ordering, billing, a service call and closing, then closes table 4 while the backend address
 * points at an unreachable port. The device and the tablet share topic pos/1: the device publishes
 * requests there and collects every JSON message on it into replies. ask clears the queue,
 * publishes a request and polls for up to 8 seconds for the first message whose method equals the
 * expected reply. Messages with no reply are published directly, and their effect is checked in
 * the database through DBView.
 */
package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.MainActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** A waiter device drives the tablet's MQTT methods (tables, orders, payment, calls) through the running broker. */
@RunWith(RobolectricTestRunner.class)
public class MqttMethodsTest {
    /**
     * This queue is filled on the Paho callback thread and read on the test thread, so it is a
     * thread-safe queue.
     */
    private final BlockingQueue<JsonObject> replies = new LinkedBlockingQueue<>();
    private MqttClient device;

    private JsonObject ask(String request, String replyMethod) throws Exception {
        // Clearing first stops an older reply with the same method from being taken as the answer.
        // The device also receives its own requests on the shared topic, so only the reply method
        // counts.
        replies.clear();
        device.publish("pos/1", new MqttMessage(request.getBytes()));
        // A one-element array lets the lambda pass the match out.
        JsonObject[] found = new JsonObject[1];
        AppRun.idleUntil(() -> {
            for (JsonObject j : replies) {
                if (j.has("method") && replyMethod.equals(j.get("method").getAsString())) {
                    found[0] = j;
                    return true;
                }
            }
            return false;
        }, 8000);
        assertNotNull(replyMethod + " reply to " + request, found[0]);
        return found[0];
    }

    @Test
    public void waiterWalksTablesOrdersPaymentAndCalls() throws Exception {
        MainActivity main = AppRun.toMain().get();
        DBView db = DBView.getInstance(main);
        device = new MqttClient("tcp://127.0.0.1:1883", "W1", new MemoryPersistence());
        assertTrue("broker up", AppRun.idleUntil(() -> {
            try {
                device.connect();
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        device.subscribe("pos/1", (t, m) -> replies.add(JsonParser.parseString(new String(m.getPayload())).getAsJsonObject()));
        String login = "{\"method\":\"login\",\"device_id\":\"W1\",\"device_ip\":\"127.0.0.1\",\"device_name\":\"waiter\",\"device_type\":2}";
        JsonObject logon = null;
        // Up to ten login attempts, each waiting up to 8 seconds. An AssertionError from ask only
        // means no logon yet, so the loop tries again.
        for (int i = 0; i < 10 && logon == null; i++) {
            try {
                logon = ask(login, "logon");
            } catch (AssertionError e) {
                // the tablet's client subscribes a moment after the broker is up
            }
        }
        assertNotNull("logon", logon);

        // tables: lock T3 for opening, open it, then the device asks what is open
        JsonObject can = ask("{\"method\":\"readyOpenTable\",\"device_id\":\"W1\",\"tableids\":\"3\",\"way\":\"1\"}", "onCanOpenTable");
        assertEquals("3", can.get("tables").getAsString());
        // The first lock on table 3 gets way 1 back; a second device locking the same table later
        // gets 0.
        assertEquals(1, can.get("way").getAsInt());
        JsonObject open = ask("{\"method\":\"openTable\",\"deviceid\":\"3\",\"deviceids\":\"3\",\"deviceroom\":\"Main Hall\","
                + "\"code\":\"\",\"number\":2,\"uid\":\"1\"}", "onOpenTable");
        // This order id is used by every later step on table 3.
        String orderId = open.get("orderid").getAsString();
        assertTrue(orderId, !orderId.isEmpty());
        assertEquals(2, db.querySingleOrderPay(orderId).getPeople_num());
        // T3 is now taken: locking it again is refused
        can = ask("{\"method\":\"readyOpenTable\",\"device_id\":\"W2\",\"tableids\":\"3\",\"way\":\"1\"}", "onCanOpenTable");
        assertEquals(0, can.get("way").getAsInt());
        JsonObject all = ask("{\"method\":\"askAllOnlineTable\",\"devicecode\":\"W1\"}", "getTableInfo");
        // The online-table info is a single string that must list table 3 with its order id.
        assertTrue(all.get("info").getAsString(), all.get("info").getAsString().contains("3=") && all.get("info").getAsString().contains(orderId));
        ask("{\"method\":\"waiteraskTablesVerify\",\"devicecode\":\"W1\",\"verify\":\"stale\"}", "getTableInfo");
        JsonObject info = ask("{\"method\":\"waiteraskTableInfo\",\"devicecode\":\"W1\",\"tableid\":3}", "onTableInfo");
        assertTrue(info.toString(), info.toString().contains(orderId));
        // Table 11 is not open, so the answer is onTableNotOpen rather than table info.
        ask("{\"method\":\"waiteraskTableInfo\",\"devicecode\":\"W1\",\"tableid\":11}", "onTableNotOpen");

        // orders: the same line sent twice (same md5_sign) is added once
        String line = "{\"method\":\"clientOrder2\",\"deviceid\":\"3\",\"orderid\":\"" + orderId + "\",\"dishid\":\"4\",\"number\":\"2\","
                + "\"num\":0,\"totalprice\":29,\"printer\":\"2\",\"subtotalprice\":0,\"extraPrice\":0,\"memo\":\"\",\"additions\":\"\","
                + "\"addtionids\":\"\",\"discount\":\"100\",\"md5_sign\":\"abc123\"}";
        device.publish("pos/1", new MqttMessage(line.getBytes()));
        // clientOrder2 has no reply to wait for, so the detail count is polled instead.
        assertTrue("line added", AppRun.idleUntil(() -> db.queryOrderDetailById(orderId).size() == 1, 8000));
        device.publish("pos/1", new MqttMessage(line.getBytes()));
        // A fixed 2-second wait gives the duplicate time to be processed before the count is
        // checked.
        AppRun.idleUntil(() -> false, 2000);
        assertEquals(1, db.queryOrderDetailById(orderId).size());
        // The quantity also stays 2, so the duplicate was neither added as a new line nor merged
        // into the first one.
        assertEquals(2, db.queryOrderDetailById(orderId).get(0).getNumber());
        // Replacing the quoted "4", which only dishid holds, and the sign gives a distinct line
        // for dish 5.
        device.publish("pos/1", new MqttMessage(line.replace("\"4\"", "\"5\"").replace("abc123", "def456").getBytes()));
        assertTrue("second line", AppRun.idleUntil(() -> db.queryOrderDetailById(orderId).size() == 2, 8000));
        // The seq values name each line for the modify and delete messages that follow. The else
        // branch relies on the order holding only dishes 4 and 5.
        int seq4 = 0, seq5 = 0;
        for (com.zenneria.model.OrderDetail od : db.queryOrderDetailById(orderId)) {
            if (od.getDish_id() == 4) seq4 = od.getSeq(); else seq5 = od.getSeq();
        }
        device.publish("pos/1", new MqttMessage(("{\"method\":\"ModifyOrder\",\"devicecode\":\"3\",\"orderid\":\"" + orderId
                + "\",\"dishid\":4,\"dishNumber\":3,\"price\":43.5,\"seq\":" + seq4 + ",\"num\":0}").getBytes()));
        // The price follows the quantity at the same unit price: 29 for 2 earlier and 43.5 for 3
        // now, 14.5 each.
        assertTrue("quantity changed", AppRun.idleUntil(() -> db.queryOrderDetailById(orderId).stream()
                .anyMatch(od -> od.getDish_id() == 4 && od.getNumber() == 3), 8000));
        // a line not yet sent to the kitchen is deleted outright
        device.publish("pos/1", new MqttMessage(("{\"method\":\"DeleteOrder\",\"devicecode\":\"3\",\"orderid\":\"" + orderId
                + "\",\"dishid\":5,\"seq\":" + seq5 + ",\"num\":0}").getBytes()));
        assertTrue("line deleted", AppRun.idleUntil(() -> db.queryOrderDetailById(orderId).size() == 1, 8000));

        // payment: asking for the bill marks the table's order status and tells the devices
        JsonObject bill = ask("{\"method\":\"readyBill\",\"deviceid\":\"3\",\"tableId\":3,\"orderId\":\"" + orderId
                + "\",\"orderstatus\":3,\"splitdish\":0}", "OnReadyBill");
        assertEquals(orderId, bill.get("orderId").getAsString());

        // calls: a table's service call is ended from the device
        DBManager.getInstance(main).updateOrderPayCallway2(3, orderId, "2026-01-01 10:00:00");
        device.publish("pos/1", new MqttMessage("{\"method\":\"endCall\",\"deviceid\":\"3\"}".getBytes()));
        assertTrue("call ended", AppRun.idleUntil(() -> db.querySingleOrderPay(orderId).getCallway() == 0, 8000));

        // the last bill closes the table, keeps the payment and tells the devices
        JsonObject done = ask("{\"method\":\"OnLastBill\",\"deviceid\":\"3\",\"orderid\":\"" + orderId + "\",\"vat\":0,"
                + "\"gathering\":50,\"oddChange\":6.5,\"serviceCharge\":0,\"lastPrice\":43.5,\"paydatetime\":\"2026-01-01 12:00:00\","
                + "\"tips\":0,\"payway\":\"Cash\",\"tableid\":3,\"group\":" + open.get("group").getAsString() + ",\"discount\":100,\"remark\":\"\",\"servicediscount\":0,"
                + "\"coupon\":0,\"point\":0,\"memberid\":null}", "OnFinishTable");
        // The sent figures agree: gathering 50 minus lastPrice 43.5 is the oddChange 6.5. The
        // group is taken from the openTable reply.
        assertEquals(orderId, done.get("orderid").getAsString());
        // Table 3's status must be back to 0 after the last bill.
        assertEquals(0, db.queryTableById(3).getM_tablestatus());
        // I1: the closed order goes to the backend, with its lines, and leaves the tablet
        assertTrue("order uploaded", AppRun.idleUntil(() -> SyncTest.uploaded("insert_order_ver_8.php").contains(orderId)
                && SyncTest.uploaded("insert_detail_ver_10.php").contains(orderId) && db.querySingleOrderPay(orderId) == null, 15000));
        // The uploaded order row must carry the pay way.
        assertTrue(SyncTest.uploaded("insert_order_ver_8.php").contains("Cash"));

        // I1: with the backend unreachable the closed order stays on the tablet
        JsonObject open2 = ask("{\"method\":\"openTable\",\"deviceid\":\"4\",\"deviceids\":\"4\",\"deviceroom\":\"Main Hall\","
                + "\"code\":\"\",\"number\":1,\"uid\":\"1\"}", "onOpenTable");
        String orderId2 = open2.get("orderid").getAsString();
        // ROOT is a static field. It is pointed at an unreachable address on port 1 and restored
        // in finally, so later steps and tests reach the backend again.
        String root = com.pelmeria.util.UrlUtil.ROOT;
        com.pelmeria.util.UrlUtil.ROOT = "http://127.0.0.1:1/";
        try {
            ask("{\"method\":\"OnLastBill\",\"deviceid\":\"4\",\"orderid\":\"" + orderId2 + "\",\"vat\":0,\"gathering\":0,"
                    + "\"oddChange\":0,\"serviceCharge\":0,\"lastPrice\":0,\"paydatetime\":\"2026-01-01 12:05:00\",\"tips\":0,"
                    + "\"payway\":\"Cash\",\"tableid\":4,\"group\":" + open2.get("group").getAsString() + ",\"discount\":100,\"remark\":\"\",\"servicediscount\":0,"
                    + "\"coupon\":0,\"point\":0,\"memberid\":null}", "OnFinishTable");
            // A fixed 4-second wait gives the failing upload time to run before the order is
            // checked.
            AppRun.idleUntil(() -> false, 4000);
            assertNotNull("order kept", db.querySingleOrderPay(orderId2));
            assertTrue(!SyncTest.uploaded("insert_order_ver_8.php").contains(orderId2));
        } finally {
            com.pelmeria.util.UrlUtil.ROOT = root;
        }
        device.disconnect();
    }
}
