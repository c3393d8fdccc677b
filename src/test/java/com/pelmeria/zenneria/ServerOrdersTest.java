/*
 * Drives one waiter handheld (w) and one kitchen-screen connection (kds) through the POS server to
 * build and change a table's order. Each step is checked by the reply a device awaits and by rows
 * read back through DBView. It is one ordered scenario: the order id from openTable is stored in
 * the shared order field, and line and keys splice it into later messages, so openTable must run
 * first and later steps rely on lines that earlier steps created. The detail and lines helpers
 * re-read the order's rows on every call, so polling them in AppRun.idleUntil sees fresh data. A
 * quick sale and a self order at the end use their own order ids.
 */
package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.OrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/** Orders from the devices through 8900: lines, changes, submit, bulk orders, quick and self orders. */
@RunWith(RobolectricTestRunner.class)
public class ServerOrdersTest {
    /**
     * Set at the start of the test; detail and lines use it, so they cannot run before that.
     */
    private DBView db;
    /**
     * Holds the order id from openTable; line and keys put it into every message, so they give a
     * useless id if called before it is set.
     */
    private String order;

    /** One order line's keys as the devices send them. */
    private String line(int dish, int number, String total, String md5) {
        // Returns keys without braces, so a caller can wrap them as a message or as a detail array
        // element and append more keys. For example, line(1, 2, "17", "c1") yields
        // 'dishid':'1','number':'2','totalprice':17,…,'md5_sign':'c1'. The dish id and quantity
        // are quoted while the total is raw, and md5_sign is the value the repeat checks compare.
        return "'orderid':'" + order + "','dishid':'" + dish + "','number':'" + number + "','totalprice':" + total
                + ",'printer':'2','subtotalprice':0,'extraPrice':0,'memo':'','additions':'','addtionids':'',"
                + "'discount':'100','md5_sign':'" + md5 + "'";
    }

    /**
     * Returns the first row for the dish, or null when there is none; the tests use null to prove
     * a line was deleted or never stored.
     */
    private OrderDetail detail(String orderId, int dish) {
        for (OrderDetail od : db.queryOrderDetailById(orderId)) {
            if (od.getDish_id() == dish) {
                return od;
            }
        }
        return null;
    }

    /**
     * Counts rows rather than finding one, so a dropped repeat shows as 1 and a stored repeat as
     * 2.
     */
    private int lines(String orderId, int dish) {
        int n = 0;
        for (OrderDetail od : db.queryOrderDetailById(orderId)) {
            n += od.getDish_id() == dish ? 1 : 0;
        }
        return n;
    }

    /**
     * Builds the keys that address one existing line (device code, order id, dish id, seq and num)
     * from a freshly read row; callers pass detail(...), which must not be null.
     */
    private String keys(OrderDetail od) {
        return "'devicecode':'2','orderid':'" + order + "','dishid':" + od.getDish_id() + ",'seq':" + od.getSeq()
                + ",'num':" + od.getNum();
    }

    @Test
    public void devicesOrderThroughTheServer() throws Exception {
        // Runs before the database is fetched and before any device logs in.
        AppRun.toMain();
        GlobalParam gp = (GlobalParam) RuntimeEnvironment.getApplication();
        db = DBView.getInstance(gp);
        // try-with-resources closes both connections even when an assertion fails; w sends every
        // request, and kds only awaits what the server pushes to kitchen screens.
        try (ServerDevice w = ServerDevice.login(2, "W1"); ServerDevice kds = ServerDevice.login(4, "K1")) {
            w.send("{'method':'openTable','deviceid':'2','deviceids':'2,','code':'','number':2,'uid':'1','deviceroom':'Main Hall'}");
            order = w.await("openTable").get("orderid").getAsString();

            // clientOrder adds a line; clientOrder2 adds one and drops a repeat of the same md5_sign
            w.send("{'method':'clientOrder','deviceid':'2'," + line(1, 2, "17", "c1") + "}");
            assertEquals(order, w.await("updateOrderInfo").get("orderId").getAsString());
            assertEquals(2, detail(order, 1).getNumber());
            // The first stored line leaves table 2 with order status 2; after PrintOrder the test
            // expects 3.
            assertEquals(2, db.queryTableById(2).getM_orderstatus());
            w.send("{'method':'clientOrder2','deviceid':'2','num':0," + line(4, 1, "14.5", "c2") + "}");
            w.await("updateOrderInfo");
            // Clearing the received messages means the repeat's check cannot be satisfied by the
            // first updateOrderInfo.
            w.got.clear();
            w.send("{'method':'clientOrder2','deviceid':'2','num':0," + line(4, 1, "14.5", "c2") + "}");
            // gets waits up to 1500 ms and returns false when no such reply arrives; together with
            // a single row for dish 4, this proves the repeat was dropped.
            assertFalse(w.gets("updateOrderInfo", 1500));
            assertEquals(1, lines(order, 4));

            // quantity, additions, label, discount
            w.send("{'method':'ModifyOrder'," + keys(detail(order, 1)) + ",'dishNumber':3,'price':25.5}");
            assertEquals(3, w.await("ModifyOrder").get("dishNumber").getAsInt());
            assertEquals(3, detail(order, 1).getNumber());
            // compareTo is used because BigDecimal.equals also compares scale, so 25.5 and 25.50
            // would not be equal.
            assertEquals(0, new BigDecimal("25.5").compareTo(detail(order, 1).getPrice()));
            w.send("{'method':'AppendAdditionOrder'," + keys(detail(order, 4)) + ",'price':14.5,'subinfo':'Chili oil',"
                    + "'subinfoids':'1','memo':'','additionprice':0,'extraprice':0}");
            // The server answers AppendAdditionOrder with a ModifyAdditionOrder reply, so the test
            // awaits that name.
            assertEquals("Chili oil", w.await("ModifyAdditionOrder").get("subinfo").getAsString());
            assertEquals("Chili oil", detail(order, 4).getDish_additons());
            w.send("{'method':'ModifyAdditionOrder'," + keys(detail(order, 4)) + ",'price':14.5,'subinfo':'Black vinegar',"
                    + "'subinfoids':'2','memo':'less','additionprice':0,'extraprice':0}");
            w.await("ModifyAdditionOrder");
            assertEquals("Black vinegar", detail(order, 4).getDish_additons());
            w.send("{'method':'ModifyAdditionOrderMobile'," + keys(detail(order, 4)) + ",'price':14.5,'subinfo':'Black vinegar,Chili oil',"
                    + "'subinfoids':'2,1','memo':'','additionprice':0,'extraprice':0,'chasetip':''}");
            // The mobile variant is answered the same way; two additions are stored as one
            // comma-joined string in the order sent.
            w.await("ModifyAdditionOrder");
            assertEquals("Black vinegar,Chili oil", detail(order, 4).getDish_additons());
            w.send("{'method':'LabelOrder'," + keys(detail(order, 1)) + ",'status':1}");
            assertEquals(1, w.await("LabelOrder").get("status").getAsInt());
            assertEquals(1, detail(order, 1).getStatus());
            w.send("{'method':'OrderPayDiscount','tableId':2,'discount':90,'orderid':'" + order + "'}");
            // No reply is awaited here, so the test polls the stored discount for up to 5000 ms.
            assertTrue(AppRun.idleUntil(() -> db.querySingleOrderPay(order).getDiscount() == 90, 5000));

            // a line not yet sent to the kitchen is deleted, a sent one is only marked
            w.send("{'method':'DeleteOrder'," + keys(detail(order, 4)) + "}");
            // Dish 4 has had no label or submit at this point, so its row disappears and detail
            // returns null.
            assertTrue(AppRun.idleUntil(() -> detail(order, 4) == null, 5000));
            w.send("{'method':'DeleteOrder'," + keys(detail(order, 1)) + ",'reason':'mistake'}");
            // Dish 1 carries status 1 from the LabelOrder step; its row stays, so detail is not
            // null, and its status becomes 355.
            assertTrue(AppRun.idleUntil(() -> detail(order, 1).getStatus() == 355, 5000));

            // PrintOrder submits the order: status 1, kitchen screens told
            w.send("{'method':'clientOrder','deviceid':'2'," + line(2, 1, "9", "c3") + "}");
            // Waits until the new line is stored before submitting, so PrintOrder covers it.
            assertTrue(AppRun.idleUntil(() -> detail(order, 2) != null, 5000));
            w.send("{'method':'PrintOrder','orderid':'" + order + "','deviceid':'2','printway':0,'staff':'Anna'}");
            assertEquals(order, kds.await("PrintOrder").get("orderid").getAsString());
            assertEquals(1, db.querySingleOrderPay(order).getStatus());
            assertEquals(3, db.queryTableById(2).getM_orderstatus());

            // an addition changed on a submitted line: its ticket, with the order's table, goes to the dish's printer
            long kitchen = TableMapSteps.printed("127.0.0.3");
            w.send("{'method':'ModifyAdditionOrder'," + keys(detail(order, 2)) + ",'price':9,'subinfo':'No ice',"
                    + "'subinfoids':'6','memo':'','additionprice':0,'extraprice':0}");
            // (?s) lets . match newlines, so the addition and the table line may sit on different
            // lines, but "No ice" must come before "Table: T2"; the wait is up to 15000 ms.
            assertTrue(AppRun.idleUntil(() -> OrderingMoreTest.since("127.0.0.3", kitchen).matches("(?s).*No ice.*Table: T2.*"), 15000));

            // RetreatOrder takes back a submitted line with its reason
            w.send("{'method':'RetreatOrder'," + keys(detail(order, 2)) + ",'reason':'too cold'}");
            assertEquals("too cold", kds.await("RetreatOrder").get("reason").getAsString());
            // The retreated line keeps its row with the same status 355 that DeleteOrder set.
            assertEquals(355, detail(order, 2).getStatus());
            assertEquals("too cold", detail(order, 2).getReason());

            // a bulk order from a device; refused while the POS is accounting
            String bulk = "{'method':'OrderMessage','deviceid':'W1','tableId':2,'orderId':'" + order + "','discount':100,"
                    + "'tips':0,'detail':[{" + line(3, 1, "12", "m1") + ",'staff':'Anna','status':0}]}";
            // The accounting flag is set on the application directly; both OrderMessage and
            // MenuOrderMessage are then refused, and no dish 3 row is stored.
            gp.setIsAccounting(true);
            w.send(bulk);
            w.await("OnOrderMessageFail");
            // The payload is identical except for the method name.
            w.send(bulk.replace("'OrderMessage'", "'MenuOrderMessage'"));
            w.await("OnOrderMessageFail");
            assertNull(detail(order, 3));
            // The flag must be cleared before the resend, or the order is refused again.
            gp.setIsAccounting(false);
            w.send(bulk);
            w.await("OnOrderMessage");
            // An accepted bulk order is also pushed to the kitchen screen as PrintOrder.
            assertEquals(order, kds.await("PrintOrder").get("orderid").getAsString());
            assertEquals(1, lines(order, 3));

            // the mobile variant drops an order it already has (same md5_sign)
            String mobile = "{'method':'OrderMessageFromMobile','deviceid':'W1','print_invoice':0,'md5_sign':'o1',"
                    + "'tableId':2,'orderId':'" + order + "','discount':100,'tips':0,'detail':[{"
                    + line(5, 1, "10", "m2") + ",'staff':'Anna','status':0}]}";
            // The repeat check here uses the top-level md5_sign 'o1', not the one inside the
            // detail.
            w.send(mobile);
            w.await("OnOrderMessage");
            w.send(mobile);
            assertFalse(w.gets("OnOrderMessage", 1500));
            assertEquals(1, lines(order, 5));

            // the menu tablet's order also prints kitchen tickets: the kitchen ticket goes to the print helpers
            try (ServerDevice helper = ServerDevice.login(5, "P1")) {
                w.send("{'method':'MenuOrderMessage','deviceid':'W1','tableId':2,'orderId':'" + order + "','discount':100,"
                        + "'tips':0,'detail':[{" + line(6, 1, "11", "m3") + ",'staff':'Anna','status':0}],"
                        + "'companyname':'Demo','staffname':'Anna','tablename':'T2','cookdish':[{'printer_id':9,"
                        + "'is_single_addition':0,'title':'Noodles','number':1}]}");
                w.await("OnOrderMessage");
                JsonObject ticket = helper.await("onPrintKitchenMessage");
                // The helper's printid is the cookdish printer_id 9, and its table is the
                // message's tablename.
                assertEquals(9, ticket.get("printid").getAsInt());
                assertEquals("T2", ticket.get("table").getAsString());
                assertEquals(1, lines(order, 6));
            }

            // a quick sale: its lines come as clientOrder, then the finished sale
            w.send("{'method':'clientOrder','deviceid':'0'," + line(1, 1, "8.5", "q1").replace(order, "-Q1") + "}");
            assertEquals("-Q1", w.await("clientOrder").get("orderid").getAsString());
            // The detail's num is read from the row that clientOrder just stored, so this must
            // follow the await above; a single dish 1 row afterwards shows the sale reused that
            // line rather than adding one.
            w.send("{'method':'QuickOrderMessage','order':{'deviceid':'W1','ordertime':'2026-12-17 10:00:00','payway':'Cash',"
                    + "'starttime':'2026-12-17 09:59:00','change':0,'discount':100,'discount_value':0,'last_value':8.5,"
                    + "'orderid':'-Q1','personnum':1,'servicecharge':0,'tax':0,'tips':0,'totaldue':8.5,'totalprice':8.5,"
                    + "'coupon':0,'point':0},'detail':[{" + line(1, 1, "8.5", "q1").replace(order, "-Q1")
                    + ",'num':" + detail("-Q1", 1).getNum() + ",'staff':'Anna','status':2}]}");
            assertTrue(AppRun.idleUntil(() -> db.querySingleOrderPay("-Q1").getStatus() == 2, 5000));
            // The stored total equals the sent totalprice of 8.5.
            assertEquals(0, new BigDecimal("8.5").compareTo(db.querySingleOrderPay("-Q1").getTotal_price()));
            assertEquals(1, lines("-Q1", 1));

            // a self order: table 0, total from its lines
            w.send("{'method':'SelfOrderMessage','orderId':'S1','discount':100,'tips':0,'detail':[{"
                    + line(1, 2, "17", "s1").replace(order, "S1") + ",'staff':'','status':0}]}");
            // Both the line and a positive total are awaited, since they may be stored at
            // different moments.
            assertTrue(AppRun.idleUntil(() -> detail("S1", 1) != null
                    && db.querySingleOrderPay("S1").getTotal_price().signum() > 0, 5000));
            assertEquals(0, db.querySingleOrderPay("S1").getTable_id());
            // The total equals the line's totalprice of 17, not a per-unit price multiplied by the
            // quantity of 2.
            assertEquals(0, new BigDecimal(17).compareTo(db.querySingleOrderPay("S1").getTotal_price()));
            // The table order still exists after the quick sale and the self order.
            assertNotNull(db.querySingleOrderPay(order));
        }
    }
}
