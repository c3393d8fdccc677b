/*
 * Exercises the table map with backend data in order-code mode. It covers room switching,
 * selecting and freeing tables, refused opens, and opening two tables as one group with a printed
 * code slip. It then covers adding tables, creating an order by head count, entering an open
 * table's order, a service call over HTTP with its reset, and the free layout. Each step builds on
 * the state left by the one before: T3 stays open from the group open through the service call,
 * and new table ids are counted from the highest id read before adding.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.TableMapSteps.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.AddNewTableDialog;
import com.pelmeria.zenneria.Acitivity.CreateOrderDialog;
import com.pelmeria.zenneria.Acitivity.InputPeopleNumDialog;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.MytableView;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Rooms and tables, opening tables, entering an order, the chosen-table list and service calls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = TableMapSteps.OuterContext.class)
public class TableMapTest {
    @Test
    public void tablesOpenEnterAndServiceCalls() throws Exception {
        // the backend's data with order-code mode on (uiset order_code_mode 1)
        AppRun.demoCopy("order-code-mode.json", replies -> replies.getAsJsonObject("get_pos_setting_ver_3.php")
                .getAsJsonArray("setting").get(0).getAsJsonObject().addProperty("order_code_mode", 1));
        ActivityController<MainActivity> c = AppRun.toMain();
        // Needed before any broadcast from the HTTP servers is expected to reach the activity.
        outerContext(c);
        MainActivity main = c.get();
        GlobalParam gp = (GlobalParam) main.getApplication();
        DBView db = DBView.getInstance(main);
        GridView rooms = main.findViewById(R.id.main_roomgridview);
        GridView tables = main.findViewById(R.id.tablegridview);

        // the rooms, and a room's tables in the grid
        assertEquals(2, rooms.getAdapter().getCount());
        // Position 1 is the second room, and every table then shown must belong to Terrace.
        rooms.performItemClick(rooms.getAdapter().getView(1, null, rooms), 1, 1);
        assertTrue(tables.getAdapter().getCount() > 0);
        for (int i = 0; i < tables.getAdapter().getCount(); i++) {
            assertEquals("Terrace", table(db, name(tables, i)).getM_tableroom());
        }
        // performItemClick bypasses tap, so the 500 ms guard between taps is waited out here by
        // hand.
        Thread.sleep(550);
        rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
        assertTrue(row(tables, "itemName", "T3") >= 0);

        // a tap selects a free table, a second frees it; cancel clears the selection
        tapTable(tables, "T3");
        // itemStatus reads 0 for free, 1 for selected and 2 for open, as the checks below show.
        assertEquals("1", status(tables, "T3"));
        tapTable(tables, "T3");
        assertEquals("0", status(tables, "T3"));
        tapTable(tables, "T5");
        tap(main, R.id.cancle);
        assertEquals("0", status(tables, "T5"));

        // nothing selected, or a table a waiter's handheld has just taken, cannot be opened
        tap(main, R.id.makesuretable);
        assertEquals("Can't open", ShadowToast.getTextOfLatestToast());
        tapTable(tables, "T5");
        // With 5 out of the allowed set the open is refused; after cancel it is appended again so
        // the set is as before.
        gp.removeAllowTable(5);
        tap(main, R.id.makesuretable);
        assertEquals("Can't open", ShadowToast.getTextOfLatestToast());
        tap(main, R.id.cancle);
        gp.appendAllowTable(5);

        // T3 and T4 open together for 4 guests; the activation code slip goes to the main printer
        gp.updateUiSetMainPrintid(1);
        gp.setMainPrinter(1);
        DBManager.getInstance(main).updateUisetMainPrintid(1);
        long slip = printed("127.0.0.2");
        tapTable(tables, "T3");
        tapTable(tables, "T4");
        tap(main, R.id.makesuretable);
        Dialog d = dialog();
        assertTrue(d instanceof InputPeopleNumDialog);
        type(d, R.id.et_peoplenum, "4");
        ((CheckBox) d.findViewById(R.id.chksend)).setChecked(true);
        tap(d, R.id.d_makesure_people_numbtn);
        // Re-read from the database after the open, since the statuses and group are checked
        // there.
        Table t3 = table(db, "T3"), t4 = table(db, "T4");
        assertEquals(2, t3.getM_tablestatus());
        assertEquals(2, t4.getM_tablestatus());
        // Equal group ids show the two tables were opened together.
        assertEquals(t3.getM_tablegroup(), t4.getM_tablegroup());
        assertEquals(4, db.querySingleOrderPay(t3.getM_tableorderid()).getPeople_num());
        assertEquals(4, t3.getM_activationcode().length());
        assertEquals("2", status(tables, "T3"));
        assertTrue("code slip printed", AppRun.idleUntil(() -> printed("127.0.0.2") > slip, 30000));

        // a new table by a name already used is refused; a new name is added to the first room and opened
        int max = db.getMaxTableId();
        tap(main, R.id.addtablebtn);
        d = dialog();
        assertTrue(d instanceof AddNewTableDialog);
        type(d, R.id.et_table, "T1");
        tap(d, R.id.d_makesure);
        // The dialog stays open after the refusal, so the same dialog is filled in again below.
        assertEquals(main.getString(R.string.toast_inputtablename_dont_repeat), ShadowToast.getTextOfLatestToast());
        type(d, R.id.et_table, "Window");
        type(d, R.id.et_peoplenum, "2");
        tap(d, R.id.d_makesure);
        // in order-code mode the opened table's name carries its order code
        Table added = db.queryTableById(max + 1);
        // The name must be four digits, a dash and the typed name, as in 0123-Window, and the
        // message shows the actual name on failure.
        assertTrue(added.getM_tablename(), added.getM_tablename().matches("\\d{4}-Window"));
        assertEquals("Main Hall", added.getM_tableroom());
        assertEquals(2, added.getM_tablestatus());
        assertEquals(2, db.querySingleOrderPay(added.getM_tableorderid()).getPeople_num());

        // in order-code mode an order is created by head count on a new table
        assertEquals(View.VISIBLE, main.findViewById(R.id.open_order_btn).getVisibility());
        tap(main, R.id.open_order_btn);
        d = dialog();
        assertTrue(d instanceof CreateOrderDialog);
        type(d, R.id.et_peoplenum, "3");
        tap(d, R.id.d_makesure);
        Table byHead = db.queryTableById(max + 2);
        assertEquals(2, byHead.getM_tablestatus());
        assertEquals(3, db.querySingleOrderPay(byHead.getM_tableorderid()).getPeople_num());

        // tapping an open table enters its order
        started();
        // The bare started call before this drains earlier activity starts, so the next one
        // returns what this tap opened.
        tapTable(tables, "T3");
        Intent order = started();
        assertEquals("com.pelmeria.zenneria.Acitivity.OrderFragmentActivity", order.getComponent().getClassName());
        assertEquals("room", order.getStringExtra("COSTTYPE"));
        // The order screen gets the group id that T3 shares with T4.
        assertEquals(t3.getM_tablegroup(), order.getIntExtra("GROUPID", -1));

        // a menu tablet's service call (HTTP 8082) marks the table's row and rings; reset clears both
        ListView chosen = main.findViewById(R.id.mainactivity_choosedtable_listView);
        int r3 = row(chosen, "orderid", t3.getM_tableorderid());
        assertTrue(r3 >= 0);
        assertEquals(0, ((java.util.Map<?, ?>) chosen.getAdapter().getItem(r3)).get("service_id"));
        // Posts a form to the HTTP server on port 8082 with method ServiceCall and the call as
        // URL-encoded JSON naming T3's table id and service 1.
        String reply = post("http://127.0.0.1:8082/", "method=ServiceCall&content=" + URLEncoder.encode(
                "{\"service_id\":1,\"table_id\":" + t3.getM_tableid() + ",\"order_id\":\"x\",\"device_id\":\"menu1\"}", "UTF-8"));
        assertTrue(reply, reply.contains("Successes"));
        String order3 = t3.getM_tableorderid();
        // The row is searched again on each poll. Integer.valueOf(1).equals compares the boxed
        // value and stays false while the key is missing.
        assertTrue(AppRun.idleUntil(() -> Integer.valueOf(1).equals(
                ((java.util.Map<?, ?>) chosen.getAdapter().getItem(row(chosen, "orderid", order3))).get("service_id")), 10000));
        assertTrue(flag(main, "play"));
        assertEquals(1, db.querySingleOrderPay(t3.getM_tableorderid()).getCallway());
        r3 = row(chosen, "orderid", t3.getM_tableorderid());
        // The marked row shows the display status configured for service 1.
        assertEquals(db.getServiceSettingById(1).getDisplay_status(),
                ((java.util.Map<?, ?>) chosen.getAdapter().getItem(r3)).get("status"));
        // The long-click listener is called directly, with position and id both r3 and no view.
        chosen.getOnItemLongClickListener().onItemLongClick(chosen, null, r3, r3);
        d = dialog();
        tap(d, R.id.d_reset);
        assertEquals(0, db.querySingleOrderPay(t3.getM_tableorderid()).getCallway());
        assertFalse(flag(main, "play"));
        assertEquals(0, ((java.util.Map<?, ?>) chosen.getAdapter().getItem(row(chosen, "orderid", t3.getM_tableorderid())))
                .get("service_id"));

        // with the free layout (interface setting) the room's tables are placed views
        DBManager.getInstance(main).updateUisetModelclock(1);
        c.pause().resume();
        AbsoluteLayout free = main.findViewById(R.id.main_llayout);
        assertEquals(View.VISIBLE, free.getVisibility());
        assertEquals(View.GONE, tables.getVisibility());
        assertTrue(free.getChildAt(0) instanceof MytableView);
        // One placed view per table of Main Hall.
        assertEquals(gp.getTablesByRoom("Main Hall").size(), free.getChildCount());
    }

    private static String name(GridView g, int pos) {
        return String.valueOf(((java.util.Map<?, ?>) g.getAdapter().getItem(pos)).get("itemName"));
    }

    /**
     * Looks the row up by name, so it follows the table wherever the grid places it. The value
     * comes back as text, or "null" if the key is absent.
     */
    private static String status(GridView g, String name) {
        return String.valueOf(((java.util.Map<?, ?>) g.getAdapter().getItem(row(g, "itemName", name))).get("itemStatus"));
    }

    /**
     * Linear search over all tables for an exact name; null when none matches.
     */
    static Table table(DBView db, String name) {
        for (Table t : db.queryTable()) {
            if (name.equals(t.getM_tablename())) {
                return t;
            }
        }
        return null;
    }

    /** The table map's alert sound flags (play: the alert may ring). */
    private static boolean flag(MainActivity main, String name) {
        try {
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getBoolean(main);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends the form as UTF-8 bytes. getInputStream throws for an HTTP error status, so only a
     * success reply is returned as text.
     */
    static String post(String url, String form) throws Exception {
        HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
        h.setDoOutput(true);
        h.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = h.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(h.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
