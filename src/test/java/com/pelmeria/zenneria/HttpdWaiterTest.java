/*
 * Runs one long test in which handheld W1 serves tables through the "/waiter" methods on port
 * 5001, while a websocket client catches what the app pushes. Each step reads the ids it needs
 * from the step before: the order opened on T6, its lines' seq and num, and the table group, so
 * the steps cannot be reordered. Replies come back either as JSON, read through the waiter helper,
 * or as bare text such as "OK" or "", read with post. Database state is checked through DBView,
 * and steps that finish in the background are waited for with AppRun.idleUntil. Near the end the
 * POS itself opens T8 on the table map, so the pushes it sends can be checked too.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.HttpdClient.post;
import static com.pelmeria.zenneria.TableMapSteps.dialog;
import static com.pelmeria.zenneria.TableMapSteps.tap;
import static com.pelmeria.zenneria.TableMapSteps.tapTable;
import static com.pelmeria.zenneria.TableMapSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.OrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Waiter handhelds on 5001 "/waiter" (WaiterHttpUtil) and the websocket /live: check, log in, reserve and open
 * a table, order, change, print, delete, move, bill and cancel; pushes when the POS opens a table or a call ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = HttpdReceiverContext.class)
public class HttpdWaiterTest {
    /**
     * Only for methods that reply with JSON; methods that answer "OK" or "" are read with post
     * directly, since parsing those as an object would fail.
     */
    private static JsonObject waiter(String method, String content) throws Exception {
        return JsonParser.parseString(post(5001, "/waiter", method, content)).getAsJsonObject();
    }

    @Test
    public void waiterHandheldServesATable() throws Exception {
        MainActivity main = AppRun.toMain().get();
        HttpdClient.receiversGet(main);
        DBView db = DBView.getInstance(main);
        GlobalParam gp = (GlobalParam) main.getApplication();
        // the main printer, as set in the settings (a cancel prints its slip there)
        gp.updateUiSetMainPrintid(1);
        // The main printer is set in the in-memory settings, in GlobalParam and in the database,
        // so every path that reads it finds printer 1.
        gp.setMainPrinter(1);
        com.pelmeria.sqlite.DBManager.getInstance(main).updateUisetMainPrintid(1);
        HttpdClient.Live live = new HttpdClient.Live("W1");
        // This greeting and its reply come first, so later awaits start from a connected, answered
        // socket.
        live.send("Hello Server");
        live.await("Welcome Client!");

        // checkPOS and login (logon with the menu version; the handheld is registered)
        JsonObject r = waiter("checkPOS", "{\"device_id\":\"W1\"}");
        // online comes back as the string "1", and the device id is echoed.
        assertEquals("1", r.get("online").getAsString());
        assertEquals("W1", r.get("device_id").getAsString());
        r = waiter("login", "{\"device_id\":\"W1\",\"device_name\":\"Waiter 1\",\"device_type\":2}");
        assertEquals("logon", r.get("method").getAsString());
        // The reply carries the menu version, which the test expects to be 1 for the loaded data.
        assertEquals(1, r.get("version").getAsInt());
        assertEquals(2, db.queryDeviceListBy_deviceid("W1").getDevice_type());

        // readyOpenTable: W1 holds T6, so W2 may not; MobileCancelOpenTable ("/") hands it back
        r = waiter("readyOpenTable", "{\"device_id\":\"W1\",\"tableids\":\"6,\",\"way\":\"1\"}");
        // tableids is a comma-ended list; a way of 1 means W1 now holds T6, which then leaves the
        // allowed tables.
        assertEquals("onCanOpenTable", r.get("method").getAsString());
        assertEquals(1, r.get("way").getAsInt());
        assertFalse(gp.getLsAllowTables().contains(6));
        r = waiter("readyOpenTable", "{\"device_id\":\"W2\",\"tableids\":\"6,\",\"way\":\"1\"}");
        // While W1 holds T6, W2 asking for it gets way 0.
        assertEquals(0, r.get("way").getAsInt());
        // The cancel is a "/" method, sent with menu rather than to "/waiter", and it puts T6 back
        // among the allowed tables.
        assertEquals(0, HttpdClient.menu(5001, "MobileCancelOpenTable", "{\"device_id\":\"W1\",\"table_id\":6}").get("error_code").getAsInt());
        assertTrue(gp.getLsAllowTables().contains(6));

        // waiteraskTableInfo on a free table; openTable opens T6 for 3 and the handhelds are told to refresh
        assertEquals("onTableNotOpen", waiter("waiteraskTableInfo", "{\"devicecode\":\"W1\",\"tableid\":6}").get("method").getAsString());
        // Here deviceid and deviceids carry the table id and table list, and number is the people
        // count, sent as the string "3".
        r = waiter("openTable", "{\"device_id\":\"W1\",\"deviceid\":\"6\",\"deviceids\":\"6,\",\"deviceroom\":\"Main Hall\","
                + "\"code\":\"\",\"number\":\"3\",\"uid\":\"1\"}");
        assertEquals("onOpenTable", r.get("method").getAsString());
        String orderId = r.get("orderid").getAsString();
        assertEquals(orderId, db.queryTableById(6).getM_tableorderid());
        assertEquals(3, db.querySingleOrderPay(orderId).getPeople_num());
        live.await("refreshTableInfo");
        r = waiter("waiteraskTableInfo", "{\"devicecode\":\"W1\",\"tableid\":6}");
        assertEquals(orderId, r.get("orderid").getAsString());
        // Each open table is listed in info as table id, group and order id joined by "=".
        assertTrue(waiter("askAllOnlineTable", "{\"devicecode\":\"W1\"}").get("info").getAsString().contains("6=" + db.queryTableById(6).getM_tablegroup() + "=" + orderId));

        // clientOrder: two Beef Dumplings; ModifyOrder makes it three; PrintOrder marks the order sent
        String dish = "{\"deviceid\":\"6\",\"dishid\":\"4\",\"number\":\"2\",\"totalprice\":29.0,\"orderid\":\"" + orderId
                + "\",\"printer\":\"2\",\"subtotalprice\":0,\"extraPrice\":0,\"memo\":\"\",\"additions\":\"\",\"addtionids\":\"\","
                + "\"discount\":\"100\",\"md5_sign\":\"w-%d\"}";
        // Every clientOrder needs its own md5_sign (w-1, then w-2), since a sign seen before
        // counts as a repeat, as HttpdRulesTest checks.
        r = waiter("clientOrder", String.format(dish, 1));
        assertEquals(orderId, r.get("orderid").getAsString());
        List<OrderDetail> lines = db.queryOrderDetailById(orderId);
        assertEquals(1, lines.size());
        OrderDetail line = lines.get(0);
        assertEquals("Beef Dumplings", line.getDish_name());
        assertEquals(2, line.getNumber());
        // ModifyOrder finds the line by its seq and num; the price of 43.5 is 3 × 14.5, where 14.5
        // is the unit price from 29.0 for two.
        assertEquals("OK", post(5001, "/waiter", "ModifyOrder", "{\"devicecode\":\"6\",\"orderid\":\"" + orderId
                + "\",\"dishid\":4,\"dishNumber\":3,\"price\":43.5,\"seq\":" + line.getSeq() + ",\"num\":" + line.getNum() + "}"));
        assertEquals(3, db.queryOrderDetailById(orderId).get(0).getNumber());
        waiter("PrintOrder", "{\"orderid\":\"" + orderId + "\",\"deviceid\":\"6\",\"printway\":1,\"staff\":\"1\",\"device_id\":\"W1\"}");
        assertEquals(1, db.querySingleOrderPay(orderId).getStatus());
        // The printed line's status is no longer 0, and that is what keeps it from being deleted
        // outright.
        assertTrue(db.queryOrderDetailById(orderId).get(0).getStatus() != 0);
        // a second line, not yet printed, is deleted outright
        waiter("clientOrder", String.format(dish, 2));
        // The new line is expected second in the order's list, after the printed one.
        OrderDetail second = db.queryOrderDetailById(orderId).get(1);
        waiter("DeleteOrder", "{\"devicecode\":\"6\",\"orderid\":\"" + orderId + "\",\"dishid\":4,\"seq\":" + second.getSeq()
                + ",\"num\":" + second.getNum() + "}");
        assertEquals(1, db.queryOrderDetailById(orderId).size());

        // changeTable: the order moves from T6 to T7
        r = waiter("changeTable", "{\"olddeviceid\":\"6\",\"deviceid\":\"7\",\"orderid\":\"" + orderId + "\"}");
        assertEquals("OnChangeTable", r.get("method").getAsString());
        assertEquals(orderId, db.queryTableById(7).getM_tableorderid());
        // The old table is freed in the background, so the test idles for up to 10 s until T6 no
        // longer has status 2.
        assertTrue(AppRun.idleUntil(() -> db.queryTableById(6).getM_tablestatus() != 2, 10000));

        // readyBill, then OnLastBill pays and frees T7
        r = waiter("readyBill", "{\"deviceid\":\"W1\",\"tableId\":7,\"orderId\":\"" + orderId + "\",\"orderstatus\":1,\"splitdish\":0}");
        assertEquals("OnReadyBill", r.get("method").getAsString());
        // The group is read from T7 after the move, since OnLastBill must name the group the order
        // now sits in.
        int group = db.queryTableById(7).getM_tablegroup();
        // The payment adds up: 50 handed over less the 43.5 due leaves 6.5 change.
        r = waiter("OnLastBill", "{\"deviceid\":\"W1\",\"orderid\":\"" + orderId + "\",\"vat\":0,\"gathering\":50,\"oddChange\":6.5,"
                + "\"serviceCharge\":0,\"lastPrice\":43.5,\"paydatetime\":\"2026-01-01 12:00:00\",\"tips\":0,\"payway\":\"Cash\","
                + "\"tableid\":7,\"group\":" + group + ",\"discount\":100,\"remark\":\"\",\"servicediscount\":0,\"coupon\":0,"
                + "\"point\":0,\"memberid\":\"\"}");
        assertEquals("OnFinishTable", r.get("method").getAsString());
        assertTrue("paid, then uploaded", AppRun.idleUntil(() -> HttpdClient.closed(db, orderId, 2), 30000));
        assertTrue(AppRun.idleUntil(() -> db.queryTableById(7).getM_tablestatus() != 2, 10000));

        // the POS opens T8 on the table map: the handhelds get onOpenTable
        GridView tables = main.findViewById(R.id.tablegridview);
        // tapTable, tap, dialog and type come from TableMapSteps; the people dialog gets 2 and is
        // confirmed.
        tapTable(tables, "T8");
        tap(main, R.id.makesuretable);
        android.app.Dialog d = dialog();
        type(d, R.id.et_peoplenum, "2");
        tap(d, R.id.d_makesure_people_numbtn);
        JsonObject opened = live.await("onOpenTable");
        String t8order = db.queryTableById(8).getM_tableorderid();
        assertEquals(t8order, opened.get("orderid").getAsString());

        // a call on T8 is ended by the handheld (endCall): call way back to 0, pushed to all
        HttpdClient.menu(8082, "ServiceCall", "{\"device_id\":\"W1\",\"table_id\":8,\"order_id\":\"" + t8order + "\",\"service_id\":1}");
        // await is given text the push must carry, here the call way set by the ServiceCall above.
        live.await("\"callway\":1");
        // endCall names the table as deviceid 8 and answers with a bare "OK".
        assertEquals("OK", post(5001, "/waiter", "endCall", "{\"device_id\":\"W1\",\"deviceid\":8}"));
        assertEquals(0, db.querySingleOrderPay(t8order).getCallway());
        live.await("\"callway\":0");

        // ClearSplit and TableServiceLogin
        assertEquals("OK", post(5001, "/waiter", "ClearSplit", "{\"orderId\":\"" + t8order + "\"}"));
        r = waiter("TableServiceLogin", "{\"device_id\":\"W1\"}");
        assertEquals(0, r.get("error_code").getAsInt());
        // T8 is the only table still open, so the data string lists it.
        assertTrue(r.toString(), r.get("data").getAsString().contains("\"table_id\":8"));

        // cancelTable: T8's order is cancelled, the table freed and the handhelds told to refresh
        r = waiter("cancelTable", "{\"device_id\":\"W1\",\"orderid\":\"" + t8order + "\",\"deviceid\":\"8\",\"group\":\""
                + db.queryTableById(8).getM_tablegroup() + "\",\"remark\":\"test\"}");
        // HttpdClient.closed is given 255 here, where the paid order above was given 2.
        assertTrue("cancelled, then uploaded", AppRun.idleUntil(() -> HttpdClient.closed(db, t8order, 255), 30000));
        assertTrue(AppRun.idleUntil(() -> db.queryTableById(8).getM_tablestatus() != 2, 10000));
        live.await("refreshTableInfo");
        // A method "/waiter" does not know gets an empty reply.
        assertEquals("", post(5001, "/waiter", "nothing", "{}"));
    }
}
