/*
 * Drives one Robolectric run of the ordering screen the way a waiter would: tables are opened from
 * MainActivity's table map, and dishes, lines and dialogs are worked by tapping their views. Each
 * step is checked against DBView queries, toasts and the per-address counters that
 * TableMapSteps.printed returns. One test method runs every step in order on the same two orders,
 * so later assertions depend on the line counts and statuses left by earlier ones. menu, longPress
 * and dialog idle the main looper after acting, so whatever a tap shows is in place before the
 * next lookup. The test also writes to a waiter socket on port 8900 and reads uploads from a URL
 * built from the zenneria.root property.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.TableMapSteps.printed;
import static com.pelmeria.zenneria.TableMapSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.CancelDishDialog;
import com.pelmeria.zenneria.Acitivity.CancleBillDialog;
import com.pelmeria.zenneria.Acitivity.ChangeTableDialog;
import com.pelmeria.zenneria.Acitivity.ChaseOrderDialog;
import com.pelmeria.zenneria.Acitivity.ChoosedDishInfoFragment;
import com.pelmeria.zenneria.Acitivity.CostListViewClickDialog;
import com.pelmeria.zenneria.Acitivity.HistoryDialog;
import com.pelmeria.zenneria.Acitivity.ItemCodeSearchDialog;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.ManagerPassDialog;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.Acitivity.OrderRecordDialog;
import com.pelmeria.zenneria.Acitivity.PrintInfomationDialog;
import com.pelmeria.zenneria.Acitivity.PrintOrderFormDialog;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.OrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Ordering (OrderFragmentActivity and its fragments) from the table map, as a waiter works an order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OrderingJobsTest {
    /**
     * gp and db are assigned at the start of orderingJobs; enter reads db, so both must be set
     * before the first table is opened.
     */
    private GlobalParam gp;
    private DBView db;

    @Test
    public void orderingJobs() throws Exception {
        MainActivity main = AppRun.toMain().get();
        gp = (GlobalParam) RuntimeEnvironment.getApplication();
        db = DBView.getInstance(main);
        // main printer as PrintSetFragment sets it
        gp.updateUiSetMainPrintid(1);
        gp.setMainPrinter(1);
        DBManager.getInstance(main).updateUisetMainPrintid(1);

        // Table T1 (id 1) is opened for three guests; its order id, read back from GlobalParam,
        // keys every querySelfOrderDetail check on this order.
        OrderFragmentActivity o = enter(main, "T1", 1);
        String oid = gp.getTableByTableid(1).getM_tableorderid();

        // categories of the active menu time, dishes of the chosen one
        assertEquals(4, ((GridView) o.findViewById(R.id.dishtype_ll_view)).getAdapter().getCount());
        GridView dishes = menu(o, "Mains");
        assertEquals(3, dishes.getAdapter().getCount());

        // a long press adds one line a dish; the same dish again is a new line while auto-increase is off
        longPress(dishes, "Chicken Noodle Soup");
        longPress(dishes, "Chicken Noodle Soup");
        List<OrderDetail> lines = db.querySelfOrderDetail(oid);
        assertEquals(2, lines.size());
        assertEquals("12.50", lines.get(1).getPrice().toString());
        assertEquals(0, lines.get(1).getStatus());
        assertEquals("POS", lines.get(1).getDevice());
        ListView cost = o.findViewById(R.id.f_order_activity_costListView);
        assertEquals(2, cost.getAdapter().getCount());

        // a tap opens the dish's details; two portions entered
        dishes.getOnItemClickListener().onItemClick(dishes, null, row(dishes, "dishItemTv", "Chicken Noodle Soup"), 0);
        idle();
        assertTrue(o.getSupportFragmentManager().findFragmentById(R.id.order_right_layout) instanceof ChoosedDishInfoFragment);
        tap(o.findViewById(R.id.addbtn));
        tap(o.findViewById(R.id.enterbtn));
        lines = db.querySelfOrderDetail(oid);
        assertEquals(3, lines.size());
        assertEquals("Chicken Noodle Soup", lines.get(2).getDish_name());
        assertEquals(2, lines.get(2).getNumber());
        assertEquals("25.00", lines.get(2).getPrice().toString());

        // a sold-out dish is refused; with auto-increase on, the same unsent dish adds to its line
        DBManager.getInstance(o).updateDishSoldout(gp.getCurlanguage(), 3, 1);
        dishes = menu(o, "Mains");
        longPress(dishes, "Pork Dumplings");
        assertEquals(o.getString(R.string.soldout_message), ShadowToast.getTextOfLatestToast());
        assertEquals(3, db.querySelfOrderDetail(oid).size());
        DBManager.getInstance(o).updateDishSoldout(gp.getCurlanguage(), 3, 0);
        // Auto-increase is switched off again right after the two presses so later steps run
        // without it; the second press raises the new line to 2 portions, 2 × 13.50 = 27.00.
        gp.getUiSet().setAutoincrease(1);
        dishes = menu(o, "Mains");
        longPress(dishes, "Pork Dumplings");
        longPress(dishes, "Pork Dumplings");
        gp.getUiSet().setAutoincrease(0);
        lines = db.querySelfOrderDetail(oid);
        assertEquals(4, lines.size());
        assertEquals(2, lines.get(3).getNumber());
        assertEquals("27.00", lines.get(3).getPrice().toString());

        // an unsent line's quantity changed (price follows), another deleted without a PIN
        Dialog d = longPressLine(o, 3);
        tap(d.findViewById(R.id.d_addbtn));
        tap(d.findViewById(R.id.d_cost_makebtn));
        assertEquals(3, db.querySelfOrderDetail(oid).get(3).getNumber());
        assertEquals("40.50", db.querySelfOrderDetail(oid).get(3).getPrice().toString());
        d = longPressLine(o, 3);
        tap(d.findViewById(R.id.d_cost_deletebtn));
        assertEquals(3, db.querySelfOrderDetail(oid).size());

        // submit: the kitchen printer gets its ticket, the lines turn sent
        long kitchen = printed("127.0.0.3");
        tap(o.findViewById(R.id.f_printorderbtn));
        d = dialog();
        assertTrue(d instanceof PrintOrderFormDialog);
        tap(d.findViewById(R.id.d_orderform_confirmbtn));
        assertTrue(AppRun.idleUntil(() -> printed("127.0.0.3") > kitchen, 15000));
        for (OrderDetail od : db.querySelfOrderDetail(oid)) {
            assertEquals(od.getDish_name(), -1, od.getStatus());
        }

        // a sent line marked served
        d = longPressLine(o, 0);
        assertTrue(d instanceof CostListViewClickDialog);
        tap(d.findViewById(R.id.d_costdish_finished));
        assertEquals(1, db.querySelfOrderDetail(oid).get(0).getStatus());

        // no whole-order cancel once a dish is served
        tap(o.findViewById(R.id.f_cancleorderbtn));
        assertEquals(o.getString(R.string.toast_canclebill_cantcancle), ShadowToast.getTextOfLatestToast());

        // a sent line cancelled behind a PIN with a reason; the cancel slip goes to its kitchen printer
        long kitchen2 = printed("127.0.0.3");
        // The num of row 1 is kept so the check afterwards can confirm that exact line is gone.
        // PIN 9999 is refused with a toast and leaves ManagerPassDialog open; 1111 leads on to
        // CancelDishDialog, whose memo carries the reason.
        int cancelled = db.querySelfOrderDetail(oid).get(1).getNum();
        d = longPressLine(o, 1);
        tap(d.findViewById(R.id.d_cost_deletebtn));
        Dialog pass = dialog();
        assertTrue(pass instanceof ManagerPassDialog);
        pin(pass, "9999");
        assertEquals(o.getString(R.string.toast_protectionactivity_pwderror), ShadowToast.getTextOfLatestToast());
        assertTrue(pass.isShowing());
        pin(pass, "1111");
        d = dialog();
        assertTrue(d instanceof CancelDishDialog);
        ((EditText) d.findViewById(R.id.et_memo)).setText("too slow");
        tap(d.findViewById(R.id.makesure_canclebill_btn));
        assertTrue(AppRun.idleUntil(() -> printed("127.0.0.3") > kitchen2, 15000));
        lines = db.querySelfOrderDetail(oid);
        assertEquals(2, lines.size());
        for (OrderDetail od : lines) {
            assertTrue(od.getNum() != cancelled);
        }

        // item code search adds the found dish
        ((EditText) o.findViewById(R.id.etsearch)).setText("D1");
        // Searching item code D1 finds one dish; its row is clicked with etNum focused and the
        // dialog confirmed, which appends Lemonade as the newest line.
        tap(o.findViewById(R.id.o_searchbtn));
        d = dialog();
        assertTrue(d instanceof ItemCodeSearchDialog);
        ListView found = d.findViewById(R.id.f_order_dishes);
        assertEquals(1, found.getAdapter().getCount());
        d.findViewById(R.id.etNum).requestFocus();
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        tap(d.findViewById(R.id.d_makesure_dish));
        lines = db.querySelfOrderDetail(oid);
        assertEquals("Lemonade", lines.get(lines.size() - 1).getDish_name());

        // a free-text item
        tap(o.findViewById(R.id.o_additembtn));
        d = dialog();
        ((EditText) d.findViewById(R.id.et_dishname)).setText("Birthday candle");
        ((EditText) d.findViewById(R.id.et_price)).setText("2.5");
        d.findViewById(R.id.et_price).requestFocus();
        tap(d.findViewById(R.id.d_makesure));
        lines = db.querySelfOrderDetail(oid);
        OrderDetail free = lines.get(lines.size() - 1);
        assertEquals("Birthday candle", free.getDish_name());
        assertEquals(0, free.getDish_id());
        assertEquals("2.50", free.getPrice().toString());

        // the order's history lists its lines
        tap(o.findViewById(R.id.o_historybtn));
        d = dialog();
        assertTrue(d instanceof HistoryDialog);
        d.dismiss();

        // a sent dish chased: a chase ticket to its kitchen printer
        long kitchen3 = printed("127.0.0.3");
        tap(o.findViewById(R.id.o_chase_order));
        d = dialog();
        assertTrue(d instanceof ChaseOrderDialog);
        ListView chase = d.findViewById(R.id.order_dish_listview);
        chase.performItemClick(chase.getAdapter().getView(1, null, chase), 1, 1);
        tap(d.findViewById(R.id.d_makesure_btn));
        assertTrue(AppRun.idleUntil(() -> printed("127.0.0.3") > kitchen3, 15000));

        // the order record printed on the main printer
        long cashier = printed("127.0.0.2");
        tap(o.findViewById(R.id.f_order_record_btn));
        d = dialog();
        assertTrue(d instanceof OrderRecordDialog);
        tap(d.findViewById(R.id.d_confirmbtn));
        assertTrue(AppRun.idleUntil(() -> printed("127.0.0.2") > cashier, 15000));

        // a free message to a printer
        long all = printed("127.0.0.2") + printed("127.0.0.3") + printed("127.0.0.4");
        tap(o.findViewById(R.id.o_printinfobtn));
        d = dialog();
        assertTrue(d instanceof PrintInfomationDialog);
        ((EditText) d.findViewById(R.id.et_message)).setText("Table 1: no nuts");
        tap(d.findViewById(R.id.d_makesure_people_numbtn));
        assertTrue(AppRun.idleUntil(() -> printed("127.0.0.2") + printed("127.0.0.3") + printed("127.0.0.4") > all, 15000));

        // the order moved to a free table; the old one is free again
        tap(o.findViewById(R.id.o_changetablebtn));
        d = dialog();
        assertTrue(d instanceof ChangeTableDialog);
        // The spinner entry ending in ":T5" is found and its selection listener called directly
        // before confirming; afterwards table 5 holds the order at status 2, table 1 is back to 0
        // and the pay record names table 5.
        android.widget.Spinner to = d.findViewById(R.id.table_spinner);
        int t5 = -1;
        for (int i = 0; i < to.getAdapter().getCount(); i++) {
            if (to.getAdapter().getItem(i).toString().endsWith(":T5")) {
                t5 = i;
            }
        }
        to.setSelection(t5);
        to.getOnItemSelectedListener().onItemSelected(to, null, t5, t5);
        tap(d.findViewById(R.id.makesurechangetablebtn));
        assertEquals(oid, db.queryTableById(5).getM_tableorderid());
        assertEquals(2, db.queryTableById(5).getM_tablestatus());
        assertEquals(0, db.queryTableById(1).getM_tablestatus());
        assertEquals(5, db.querySingleSelfOrderPay(oid).getTable_id());

        // guests changed from the checkout pane
        tap(o.findViewById(R.id.f_checkoutbtn));
        tap(o.findViewById(R.id.p_person_number));
        d = dialog();
        ((EditText) d.findViewById(R.id.et_peoplenum)).setText("5");
        d.findViewById(R.id.et_peoplenum).requestFocus();
        tap(d.findViewById(R.id.d_makesure_manager));
        assertEquals(5, db.querySingleSelfOrderPay(oid).getPeople_num());

        // back to the table map
        tap(o.findViewById(R.id.order_backbtn));
        assertTrue(o.isFinishing());
        assertTrue(!gp.getIsAccounting());

        // a whole order cancelled with a reason; cancel slips go out, the table is free again
        o = enter(main, "T2", 2);
        String oid2 = gp.getTableByTableid(2).getM_tableorderid();
        dishes = o.findViewById(R.id.dishgridview);
        dishes.getOnItemLongClickListener().onItemLongClick(dishes, null, 0, 0);
        idle();

        // a waiter's order over TCP shows in the open order screen
        ListView cost2 = o.findViewById(R.id.f_order_activity_costListView);
        assertEquals(1, cost2.getAdapter().getCount());
        // Login, then clientOrder for dish 6 on the T2 order, go as two newline-separated JSON
        // messages with single quotes swapped for double quotes; the socket stays open while
        // idleUntil waits for a second cost line, which must be Lemonade.
        try (java.net.Socket waiter = new java.net.Socket("127.0.0.1", 8900)) {
            java.io.Writer out = new java.io.OutputStreamWriter(waiter.getOutputStream(), "UTF-8");
            out.write(("{'method':'login','devicetype':2,'deviceid':'W1','deviceroom':'Main Hall','directTo':'main'}\n"
                    + "{'method':'clientOrder','deviceid':'2','dishid':'6','number':'1','totalprice':4.5,'orderid':'" + oid2
                    + "','printer':'3','subtotalprice':0,'extraPrice':0,'memo':'','additions':'','addtionids':'','discount':'100',"
                    + "'device':'W1'}\n").replace('\'', '"'));
            out.flush();
            OrderFragmentActivity t2 = o;
            assertTrue(AppRun.idleUntil(() -> ((ListView) t2.findViewById(R.id.f_order_activity_costListView)).getAdapter().getCount() == 2, 15000));
        }
        assertEquals("Lemonade", db.querySelfOrderDetail(oid2).get(1).getDish_name());

        // The whole-order cancel asks for a PIN first; after the reason is confirmed the test
        // waits up to 20000 ms for insert_order_ver_8.php to hold this order id, then expects
        // status 255 there, no lines left and table 2 at status 0.
        tap(o.findViewById(R.id.f_cancleorderbtn));
        d = dialog();
        assertTrue(d instanceof ManagerPassDialog);
        pin(d, "1111");
        d = dialog();
        assertTrue(d instanceof CancleBillDialog);
        ((EditText) d.findViewById(R.id.et_memo)).setText("left");
        tap(d.findViewById(R.id.makesure_canclebill_btn));
        assertTrue(AppRun.idleUntil(() -> uploads("insert_order_ver_8.php").contains("\"order_id\":\"" + oid2 + "\""), 20000));
        assertTrue(uploads("insert_order_ver_8.php").contains("\"status\":255"));
        assertTrue(db.querySelfOrderDetail(oid2).isEmpty());
        assertEquals(0, db.queryTableById(2).getM_tablestatus());
    }

    /** Opens the named table for the given guests from the table map and enters its order. */
    private OrderFragmentActivity enter(MainActivity main, String table, int id) throws Exception {
        GridView tables = main.findViewById(R.id.tablegridview);
        tap(tables.getAdapter().getView(row(tables, "itemName", table), null, tables).findViewById(R.id.ItemImage));
        tap(main.findViewById(R.id.makesuretable));
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.et_peoplenum)).setText("3");
        d.findViewById(R.id.et_peoplenum).requestFocus();
        tap(d.findViewById(R.id.d_makesure_people_numbtn));
        assertEquals(2, db.queryTableById(id).getM_tablestatus());
        tables = main.findViewById(R.id.tablegridview);
        tap(tables.getAdapter().getView(row(tables, "itemName", table), null, tables).findViewById(R.id.ItemImage));
        return AppRun.next(OrderFragmentActivity.class, 5000).get();
    }

    /** The dish grid after the named category is chosen. */
    private static GridView menu(OrderFragmentActivity o, String category) {
        GridView cats = o.findViewById(R.id.dishtype_ll_view);
        // The position found by row is passed to performItemClick as both position and id.
        int pos = row(cats, "Cateogry_name", category);
        cats.performItemClick(cats.getAdapter().getView(pos, null, cats), pos, pos);
        idle();
        return o.findViewById(R.id.dishgridview);
    }

    private static void longPress(GridView dishes, String name) {
        // row throws an AssertionError when the dish name is not in the grid, so a missing dish
        // fails here rather than pressing a wrong row.
        dishes.getOnItemLongClickListener().onItemLongClick(dishes, null, row(dishes, "dishItemTv", name), 0);
        idle();
    }

    /**
     * Sleeps 550 ms of real time before building the row view at pos and long-pressing it, then
     * returns the newest dialog.
     */
    private static Dialog longPressLine(OrderFragmentActivity o, int pos) throws Exception {
        ListView cost = o.findViewById(R.id.f_order_activity_costListView);
        Thread.sleep(550);
        cost.getAdapter().getView(pos, null, cost).performLongClick();
        return dialog();
    }

    /**
     * Enters the PIN into et_manager, focuses it and confirms; the caller checks whether the
     * dialog stayed open.
     */
    private static void pin(Dialog d, String pin) throws Exception {
        ((EditText) d.findViewById(R.id.et_manager)).setText(pin);
        d.findViewById(R.id.et_manager).requestFocus();
        tap(d.findViewById(R.id.d_makesure_manager));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling first lets a dialog shown by the previous tap appear; if none was shown, the dialog
     * that was already latest comes back.
     */
    private static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    private static int row(AdapterView<?> g, String key, String value) {
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            if (String.valueOf(((Map<String, Object>) g.getAdapter().getItem(i)).get(key)).startsWith(value)) {
                return i;
            }
        }
        throw new AssertionError(value + " not shown");
    }

    /** What the backend stand-in has received at the endpoint, unescaped. */
    private static String uploads(String name) {
        try (java.io.InputStream in = new java.net.URL(System.getProperty("zenneria.root") + "uploads.php?name=" + name).openStream()) {
            return new String(in.readAllBytes(), "UTF-8").replace("\\", "");
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
