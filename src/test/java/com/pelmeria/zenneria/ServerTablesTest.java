/*
 * Drives one Robolectric run in which a waiter handheld logged in as W1 and the device of table 3
 * talk to the server, and checks each reply against the local database through DBView. All steps
 * share one order and run as a single chain: table 3's order is opened, queried, called on, moved
 * to table 4, merged with table 6's order, split onto table 7, renamed and finally cancelled. Each
 * later assertion therefore depends on the state the earlier steps left behind. An appended table
 * is opened along the way, and both devices close through try-with-resources when the chain ends
 * or fails.
 */
package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.OrderPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A waiter handheld opens, asks about, moves, merges, splits, renames and cancels tables through 8900; calls. */
@RunWith(RobolectricTestRunner.class)
public class ServerTablesTest {
    /**
     * Request pattern filled by String.format with the device id, the device id list (the pattern
     * adds the trailing comma), the guest count and a suffix of extra fields, which is empty for a
     * plain table; for example, format(OPEN, "3", "3", 2, "") gives deviceid 3, deviceids "3," and
     * number 2.
     */
    private static final String OPEN = "{'method':'openTable','deviceid':'%s','deviceids':'%s,','code':'','number':%d,"
            + "'uid':'1','deviceroom':'Main Hall'%s}";

    @Test
    public void waiterWorksTablesThroughTheServer() throws Exception {
        // Brings the app up to the table map; the controller is not kept, because only the
        // application and database state it leaves behind are used.
        AppRun.toMain();
        GlobalParam gp = (GlobalParam) RuntimeEnvironment.getApplication();
        DBView db = DBView.getInstance(gp);
        // the main printer, as set in the settings (a cancel prints its slip there)
        gp.updateUiSetMainPrintid(1);
        // The same printer id goes to the application's UI setting, its main printer and the
        // stored UI settings row, so both in-memory and database readers see it before cancelTable
        // prints.
        gp.setMainPrinter(1);
        com.pelmeria.sqlite.DBManager.getInstance(gp).updateUisetMainPrintid(1);
        // W1 sends the requests, and "3" is the device of table 3, which receives the onActive
        // push when its table opens.
        try (ServerDevice w = ServerDevice.login(2, "W1"); ServerDevice t3 = ServerDevice.login(6, "3")) {
            // readyOpenTable holds a free table for the device; openTable opens it
            w.send("{'method':'readyOpenTable','devicecode':'W1','tableids':'3','way':'1'}");
            JsonObject can = w.await("canOpenTable");
            assertEquals("3", can.get("tables").getAsString());
            assertEquals(1, can.get("way").getAsInt());
            w.send(String.format(OPEN, "3", "3", 2, ""));
            String order3 = w.await("openTable").get("orderid").getAsString();
            // Table 3 now has status 2, the value this test expects of an open table, and the
            // order records the 2 guests given in OPEN.
            assertEquals(2, db.queryTableById(3).getM_tablestatus());
            assertEquals(2, db.querySingleOrderPay(order3).getPeople_num());
            assertEquals(order3, t3.await("onActive").get("orderid").getAsString());
            // an open table is refused to the next device asking for it
            w.send("{'method':'readyOpenTable','devicecode':'W1','tableids':'3','way':'1'}");
            can = w.await("canOpenTable");
            // The refusal comes back as a normal canOpenTable reply with way 0 and an empty table
            // list, not as an error.
            assertEquals(0, can.get("way").getAsInt());
            assertEquals("", can.get("tables").getAsString());

            // the open tables as a string; the verify call answers only when the waiter's copy differs
            w.send("{'method':'askAllOnlineTable','devicecode':'W1'}");
            String info = w.await("getTableInfo").get("info").getAsString();
            // The info string begins with the table id and carries the order id between '='
            // separators; the assertion message prints the whole string if the check fails.
            assertTrue(info, info.startsWith("3=") && info.contains("=" + order3 + "="));
            // When the application's current tables digest is sent, gets reports false because no
            // getTableInfo arrives within 1.5 seconds; any other value, such as 'old', makes the
            // server resend the info.
            w.send("{'method':'waiteraskTablesVerify','devicecode':'W1','verify':'" + gp.getTablesMd5() + "'}");
            assertFalse(w.gets("getTableInfo", 1500));
            w.send("{'method':'waiteraskTablesVerify','devicecode':'W1','verify':'old'}");
            w.await("getTableInfo");

            w.send("{'method':'waiteraskTableInfo','devicecode':'W1','tableid':'3'}");
            JsonObject ti = w.await("tableInfo");
            assertEquals(order3, ti.get("orderid").getAsString());
            assertEquals(2, ti.get("number").getAsInt());
            w.send("{'method':'waiteraskTableInfo','devicecode':'W1','tableid':'5'}");
            // Table 5 was never opened, so the query is answered with tableNotOpen instead of
            // tableInfo.
            w.await("tableNotOpen");
            // The second info call, the table device's own ask and the cart refresh all resolve to
            // the same order id.
            w.send("{'method':'waiteraskTableInfo2','devicecode':'W1','tableid':'3'}");
            assertEquals(order3, w.await("tableInfo2").get("orderid").getAsString());
            t3.send("{'method':'askTableInfo','deviceid':'3'}");
            assertEquals(order3, t3.await("tableInfo").get("orderid").getAsString());
            w.send("{'method':'mobileRefreshCartData','tableId':3,'devicecode':'W1'}");
            assertEquals(order3, w.await("cartData").get("orderid").getAsString());

            // calls: the order remembers the call way, endCall resets it
            w.send("{'method':'waiterCall','deviceid':'W1','orderid':'" + order3 + "','directTo':'main'}");
            w.await("onWaiterCall");
            assertEquals("W1", w.await("waiterCall").get("deviceid").getAsString());
            // Each call kind leaves its own callway on the order (waiterCall 1, waiterWater 7,
            // billCall 2), and each new call replaces the earlier value.
            assertEquals(1, db.querySingleOrderPay(order3).getCallway());
            w.send("{'method':'waiterWater','deviceid':'W1','orderid':'" + order3 + "','directTo':'main'}");
            w.await("onWaiterWater");
            assertEquals(7, db.querySingleOrderPay(order3).getCallway());
            w.send("{'method':'billCall','deviceid':'W1','orderid':'" + order3 + "','directTo':'main'}");
            w.await("onBillCall");
            assertEquals(2, db.querySingleOrderPay(order3).getCallway());
            w.send("{'method':'endCall','deviceid':3}");
            // No reply is awaited for endCall, which names table device 3 rather than the order,
            // so the test polls the database for up to 5 seconds until callway is back to 0.
            assertTrue(AppRun.idleUntil(() -> db.querySingleOrderPay(order3).getCallway() == 0, 5000));

            // changeTable moves the order from table 3 to table 4
            w.send("{'method':'changeTable','olddeviceid':'3','deviceid':'4','orderid':'" + order3 + "'}");
            assertEquals("4", w.await("changeTable").get("deviceid").getAsString());
            // After the move, table 4 holds the order and table 3 has status 0, so the later
            // requests address the order through device 4.
            assertEquals(order3, db.queryTableById(4).getM_tableorderid());
            assertEquals(0, db.queryTableById(3).getM_tablestatus());

            // combineTable: table 6's order and guests go into table 4's order, table 6 is freed
            w.send(String.format(OPEN, "6", "6", 3, ""));
            String order6 = w.await("openTable").get("orderid").getAsString();
            // Table 6's group is read from the database and passed as togroup.
            int group6 = db.queryTableById(6).getM_tablegroup();
            w.send("{'method':'combineTable','noworderid':'" + order3 + "','toorderid':'" + order6 + "','nowdeviceid':4,"
                    + "'todeviceid':6,'togroup':" + group6 + ",'personnum':3,'orderstatus':1}");
            w.await("combineTable");
            // The merge deletes order6 outright and frees table 6, and order3's guest count
            // becomes 2 + 3 = 5.
            assertNull(db.querySingleOrderPay(order6));
            assertEquals(0, db.queryTableById(6).getM_tablestatus());
            assertEquals(5, db.querySingleOrderPay(order3).getPeople_num());

            // splitTable opens table 7 for part of the guests
            w.send("{'method':'splitTable','personnum':2,'personnum_old':3,'tableId':7,'oldTableid':4,"
                    + "'orderId_old':'" + order3 + "','dish_num_selected':''}");
            // The reply names table 7, which is now open with status 2; moving 2 of the 5 guests
            // leaves order3 with 3, matching personnum_old.
            assertEquals(7, w.await("splitTable").get("splitTableid").getAsInt());
            assertEquals(2, db.queryTableById(7).getM_tablestatus());
            assertEquals(3, db.querySingleOrderPay(order3).getPeople_num());

            // an appended table is created and opened under its own name
            w.send(String.format(OPEN, "0", "0", 1, ",'is_append':1,'tableName':'Bar stool'"));
            JsonObject app = w.await("openTable");
            assertEquals("Bar stool", app.get("tableName").getAsString());
            assertEquals(1, db.queryTableById(app.get("tableId").getAsInt()).getIs_append());

            // UpdateAndRelateTable renames a table and its order
            w.send("{'method':'UpdateAndRelateTable','tableId':4,'selectedTableId':4,'newTableName':'T4 window',"
                    + "'orderId':'" + order3 + "'}");
            // The rename has no awaited reply, so it is polled for, and the order's table name
            // then matches the table's.
            assertTrue(AppRun.idleUntil(() -> "T4 window".equals(db.queryTableById(4).getM_tablename()), 5000));
            assertEquals("T4 window", db.querySingleOrderPay(order3).getTable_name());

            // cancelTable closes the order with status 255 and the reason
            w.send("{'method':'cancelTable','orderid':'" + order3 + "','deviceid':'4','group':'"
                    + db.queryTableById(4).getM_tablegroup() + "','remark':'guests left'}");
            assertEquals(order3, w.await("cancelTable").get("orderid").getAsString());
            OrderPay cancelled = db.querySingleOrderPay(order3);
            assertEquals(255, cancelled.getStatus());
            assertTrue(cancelled.getRemark_cancel(), cancelled.getRemark_cancel().contains("guests left"));
            assertEquals(0, db.queryTableById(4).getM_tablestatus());
        }
    }
}
