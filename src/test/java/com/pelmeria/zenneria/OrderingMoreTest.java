/*
 * Runs a second Robolectric pass over ordering and checkout on a copy of the demo data whose
 * recorded replies are edited first, so combos are on and one combo is valid now. One test method
 * works three tables in order: T1 for the table code and the Lunch Set, T2 for a dish discount and
 * a split by dishes that closes it, and T3 for modifiers, additions on a sent line and a bill
 * reset sent over the waiter socket. Each group runs inside step, which tags any failure with the
 * group's name. The last field tracks the newest order activity so steps can pause and resume it
 * around modifier screens.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.TableMapSteps.printed;
import static com.pelmeria.zenneria.TableMapSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.AccountFragment;
import com.pelmeria.zenneria.Acitivity.CostListViewAddtionDialog;
import com.pelmeria.zenneria.Acitivity.DishAddinfoActivity;
import com.pelmeria.zenneria.Acitivity.DishDiscountDialog;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.Acitivity.PrintOrderCodeDialog;
import com.pelmeria.zenneria.Acitivity.ResetBillDialog;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.OrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalTime;
import java.util.List;
import java.util.Map;

/** Ordering (combo, additions, table code) and checkout (dish discount, split by dishes) and the bill reset, on the demo data with a live combo and modifiers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OrderingMoreTest {
    /**
     * gp, db and main are assigned at the start of the test and read by enter and the steps.
     */
    private GlobalParam gp;
    private DBView db;
    private MainActivity main;
    /**
     * Controller of the most recent OrderFragmentActivity; steps pause it while a modifier
     * activity is in front and resume it after, and enter destroys it once it has finished.
     */
    private org.robolectric.android.controller.ActivityController<OrderFragmentActivity> last;

    /**
     * Stand-ins on a copy of the demo data: combos on, the Lunch Set (one main, one drink) valid every day around
     * now (the app reads the JVM clock, System.currentTimeMillis, which Robolectric's clock does not drive).
     */
    private static void standIns() throws Exception {
        // set_combo 1 turns combos on, and combo 1 takes one item from category 2 and one from
        // category 3. The window is the JVM's local time minus and plus one hour, formatted by %tR
        // as hours and minutes: at 12:30 the set runs 11:30 to 13:30.
        AppRun.demoCopy("ordering-more.json", replies -> {
            replies.getAsJsonObject("get_pos_setting_ver_3.php").getAsJsonArray("setting").get(0).getAsJsonObject()
                    .addProperty("set_combo", 1);
            JsonObject combo = replies.getAsJsonObject("get_dishes_combo.php").getAsJsonArray("data").get(0).getAsJsonObject();
            combo.addProperty("category_id_group", "[{'combo_id':1,'category_id':2,'select_num':1,'item_id':0},"
                    + "{'combo_id':1,'category_id':3,'select_num':1,'item_id':0}]");
            combo.addProperty("start_day", "everyday");
            combo.addProperty("end_day", "everyday");
            LocalTime now = LocalTime.now();
            combo.addProperty("start_time", String.format("%tR", now.minusHours(1)));
            combo.addProperty("end_time", String.format("%tR", now.plusHours(1)));
        });
    }

    @Test
    public void moreOrderingJobs() throws Exception {
        // standIns runs before toMain so the app starts on the edited replies.
        standIns();
        main = AppRun.toMain().get();
        gp = (GlobalParam) RuntimeEnvironment.getApplication();
        db = DBView.getInstance(main);
        gp.updateUiSetMainPrintid(1);
        gp.setMainPrinter(1);
        DBManager.getInstance(main).updateUisetMainPrintid(1);

        // a table opened with a code; the order screen offers the code, which prints on the main printer
        OrderFragmentActivity o = enter("T1", 1, true);
        String oid = gp.getTableByTableid(1).getM_tableorderid();
        step("table code", () -> {
            String code = db.queryTableById(1).getM_activationcode();
            assertTrue(code, code.matches("\\d{4}"));
            assertEquals(View.VISIBLE, o.findViewById(R.id.ordercode_btn).getVisibility());
            long cashier = printed("127.0.0.2");
            tap(o.findViewById(R.id.ordercode_btn));
            Dialog d = dialog();
            assertTrue(d instanceof PrintOrderCodeDialog);
            assertTrue(text(d, R.id.order_code).endsWith(code));
            tap(d.findViewById(R.id.makesure_btn));
            assertTrue(AppRun.idleUntil(() -> printed("127.0.0.2") > cashier, 15000));
            // cancelling from the code text clears the table's code
            tap(o.findViewById(R.id.o_tableOrdercode));
            tap(dialog().findViewById(R.id.cancle_btn));
            assertEquals("", db.queryTableById(1).getM_activationcode());
        });

        // a main and a drink make the Lunch Set: one combo line at the set price, the two dishes priced in it
        step("combo", () -> {
            // Pork Dumplings alone is one line; Lemonade completes the set, so index 2 is Lunch
            // Set at 19.00 while the dish lines at 0 and 1 carry is_combo 1 and a price whose
            // signum is 0.
            longPress(menu(o, "Mains"), "Pork Dumplings");
            assertEquals(1, db.querySelfOrderDetail(oid).size());
            longPress(menu(o, "Drinks"), "Lemonade");
            List<OrderDetail> lines = db.querySelfOrderDetail(oid);
            assertEquals(3, lines.size());
            OrderDetail set = lines.get(2);
            assertEquals("Lunch Set", set.getDish_name());
            assertEquals("19.00", set.getPrice().toString());
            for (int i = 0; i < 2; i++) {
                assertEquals(1, lines.get(i).getIs_combo());
                assertEquals(0, lines.get(i).getPrice().signum());
            }
        });

        // a table opened without a code shows no code button
        tap(o.findViewById(R.id.order_backbtn));
        OrderFragmentActivity o2 = enter("T2", 2, false);
        String oid2 = gp.getTableByTableid(2).getM_tableorderid();
        assertEquals(View.GONE, o2.findViewById(R.id.ordercode_btn).getVisibility());
        // Item codes S1 and C1 are added by confirming the search dialog without picking a row;
        // checkout then puts AccountFragment in the right pane.
        search(o2, "S1");
        search(o2, "C1");
        tap(o2.findViewById(R.id.f_checkoutbtn));
        assertTrue(o2.getSupportFragmentManager().findFragmentById(R.id.order_right_layout) instanceof AccountFragment);

        // 80% on one dish, behind a level-2 PIN; a level-1 PIN changes nothing
        step("dish discount", () -> {
            // With the total at $ 17.05, PIN 2222 is refused with the no-right toast and the first
            // line stays at discount 100, while PIN 1111 sets it to 80 and leaves the second at
            // 100; 20% of 8.50 is 1.70, and 17.05 − 1.70 = 15.35.
            String before = text(o2, R.id.totalpriceTv);
            assertEquals("$ 17.05", before);
            dishDiscount(o2, "2222");
            assertEquals(o2.getString(R.string.toast_staff_no_right), ShadowToast.getTextOfLatestToast());
            assertEquals(100, db.querySelfOrderDetail(oid2).get(0).getDish_discount());
            dishDiscount(o2, "1111");
            assertEquals(80, db.querySelfOrderDetail(oid2).get(0).getDish_discount());
            assertEquals(100, db.querySelfOrderDetail(oid2).get(1).getDish_discount());
            // 20% of 8.50 off; tax stays on the undiscounted subtotal, as for the bill's other discounts
            assertEquals("$ 15.35", text(o2, R.id.totalpriceTv));
        });

        // split by dishes: the first dish paid leaves the table open, the second closes it
        step("split by dishes", () -> {
            // Paying row 0 shows 7.65 due and leaves the activity open with table 2 at status 2;
            // paying row 1 shows 7.65 paid and 7.70 due, together the 15.35 total, after which the
            // activity finishes and the table returns to 0.
            Dialog p = splitByDish(o2, 0);
            assertEquals("7.65", text(p, R.id.split_pay_priceTv));
            payShare(p);
            assertTrue(!o2.isFinishing());
            assertEquals(2, gp.getTableByTableid(2).getM_tablestatus());
            p = splitByDish(o2, 1);
            assertEquals("7.65", text(p, R.id.split_paid_priceTv));
            assertEquals("7.70", text(p, R.id.split_pay_priceTv));
            payShare(p);
            assertTrue(AppRun.idleUntil(o2::isFinishing, 5000));
            assertEquals(0, gp.getTableByTableid(2).getM_tablestatus());
        });

        // additions added to a sent line go to its kitchen printer
        OrderFragmentActivity o3 = enter("T3", 3, false);
        String oid3 = gp.getTableByTableid(3).getM_tableorderid();
        step("additions to a sent line", () -> {
            // a dish with modifiers opens its quick modifier screen; taken back with none chosen
            longPress(menu(o3, "Mains"), "Beef Dumplings");
            last.pause();
            android.app.Activity quick = AppRun.next(com.pelmeria.zenneria.Acitivity.DishQuickAddinfo2Activity.class, 5000).get();
            tap(quick.findViewById(R.id.btnok));
            assertTrue(quick.isFinishing());
            last.resume();
            // Submitting turns the line to status -1; its long press then opens the line dialog,
            // d_appendix the additions dialog, and its add button DishAddinfoActivity.
            long kitchen = printed("127.0.0.3");
            tap(o3.findViewById(R.id.f_printorderbtn));
            tap(dialog().findViewById(R.id.d_orderform_confirmbtn));
            assertTrue(AppRun.idleUntil(() -> printed("127.0.0.3") > kitchen, 15000));
            assertEquals(-1, db.querySelfOrderDetail(oid3).get(0).getStatus());
            ListView cost = o3.findViewById(R.id.f_order_activity_costListView);
            Thread.sleep(550);
            cost.getAdapter().getView(0, null, cost).performLongClick();
            tap(dialog().findViewById(R.id.d_appendix));
            Dialog a = dialog();
            assertTrue(a instanceof CostListViewAddtionDialog);
            tap(a.findViewById(R.id.d_cost_addtion_add));
            last.pause();
            DishAddinfoActivity add = AppRun.next(DishAddinfoActivity.class, 5000).get();
            ListView subs = add.findViewById(R.id.dish_addinfo_listview);
            subs.performItemClick(subs.getAdapter().getView(0, null, subs), 0, 0);
            // The kitchen counter is read before btnok so since returns only what printed after
            // it; the wait ends once "Sour cream", from the first modifier row, shows there, and
            // the line's additions must hold it too.
            long kitchen2 = printed("127.0.0.3");
            tap(add.findViewById(R.id.btnok));
            assertTrue(add.isFinishing());
            last.resume();
            assertTrue(AppRun.idleUntil(() -> since("127.0.0.3", kitchen2).contains("Sour cream"), 15000));
            assertTrue(db.querySelfOrderDetail(oid3).get(0).getDish_additons(), db.querySelfOrderDetail(oid3).get(0).getDish_additons().contains("Sour cream"));
        });

        // ResetBillDialog: a bill a waiter has taken to checkout (status 10) is reset before the POS checks it out
        step("reset", () -> {
            // Login then readyBill with orderstatus 10 for table 3 go as JSON lines with single
            // quotes swapped for double quotes; the test waits until GlobalParam reports 10 for
            // this order. Checkout then shows ResetBillDialog instead of AccountFragment;
            // confirming sets the status to 3, and a second checkout tap opens AccountFragment.
            try (java.net.Socket waiter = new java.net.Socket("127.0.0.1", 8900)) {
                java.io.Writer out = new java.io.OutputStreamWriter(waiter.getOutputStream(), "UTF-8");
                out.write(("{'method':'login','devicetype':2,'deviceid':'W1','deviceroom':'Main Hall','directTo':'main'}\n"
                        + "{'method':'readyBill','deviceid':'W1','tableId':3,'orderId':'" + oid3 + "','orderstatus':10,'splitdish':0}\n")
                        .replace('\'', '"'));
                out.flush();
                assertTrue(AppRun.idleUntil(() -> gp.GetTableOrderStatus(3, oid3) == 10, 15000));
            }
            tap(o3.findViewById(R.id.f_checkoutbtn));
            Dialog r = dialog();
            assertTrue(r instanceof ResetBillDialog);
            assertTrue(!(o3.getSupportFragmentManager().findFragmentById(R.id.order_right_layout) instanceof AccountFragment));
            tap(r.findViewById(R.id.makesure_canclebill_btn));
            assertEquals(3, gp.GetTableOrderStatus(3, oid3));
            tap(o3.findViewById(R.id.f_checkoutbtn));
            assertTrue(o3.getSupportFragmentManager().findFragmentById(R.id.order_right_layout) instanceof AccountFragment);
        });
    }

    /**
     * Always picks row 0 and enters 80; the PIN decides whether it applies, and the caller checks
     * the toast or the stored discount.
     */
    private void dishDiscount(OrderFragmentActivity o, String pin) throws Exception {
        tap(o.findViewById(R.id.quanbtn));
        Dialog c = dialog();
        ((RadioGroup) c.findViewById(R.id.radioGroup)).check(R.id.rbtndishdiscout);
        ListView lines = c.findViewById(R.id.orderdetail_list);
        lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
        tap(c.findViewById(R.id.d_makesure));
        Dialog d = dialog();
        assertTrue(d instanceof DishDiscountDialog);
        ((EditText) d.findViewById(R.id.et_discount)).setText("80");
        tap(d.findViewById(R.id.d_makesure));
        Dialog m = dialog();
        ((EditText) m.findViewById(R.id.et_manager)).setText(pin);
        m.findViewById(R.id.et_manager).requestFocus();
        tap(m.findViewById(R.id.d_makesure_manager));
    }

    /**
     * Chooses split by dishes, selects the given row, confirms the bill and returns the pay dialog
     * for that share.
     */
    private Dialog splitByDish(OrderFragmentActivity o, int row) throws Exception {
        tap(o.findViewById(R.id.splitbtn));
        Dialog s = dialog();
        ((RadioGroup) s.findViewById(R.id.radioGroup)).check(R.id.rbtnDishesPay);
        tap(s.findViewById(R.id.d_confirm_split));
        ListView dishes = s.findViewById(R.id.f_order_dishes);
        dishes.performItemClick(dishes.getAdapter().getView(row, null, dishes), row, row);
        tap(s.findViewById(R.id.d_makesure_bill));
        return dialog();
    }

    /**
     * Each dialog() call idles first so the next dialog in the chain, cash drawer then bill print,
     * is the latest before its confirm is tapped.
     */
    private static void payShare(Dialog p) throws Exception {
        tap(p.findViewById(R.id.d_confirm_splitpay));
        tap(dialog().findViewById(R.id.d_opencash_confirmbtn));
        tap(dialog().findViewById(R.id.d_printbill_confirmbtn));
    }

    /** Opens the named table for 3 guests (with a table code if asked) from the table map and enters its order. */
    private OrderFragmentActivity enter(String table, int id, boolean code) throws Exception {
        // A finished activity from the previous table is paused, stopped and destroyed through its
        // controller before the next one is opened.
        if (last != null && last.get().isFinishing()) {
            last.pause().stop().destroy();
        }
        GridView tables = main.findViewById(R.id.tablegridview);
        tap(tables.getAdapter().getView(row(tables, "itemName", table), null, tables).findViewById(R.id.ItemImage));
        tap(main.findViewById(R.id.makesuretable));
        Dialog d = dialog();
        ((android.widget.CheckBox) d.findViewById(R.id.chksend)).setChecked(code);
        ((EditText) d.findViewById(R.id.et_peoplenum)).setText("3");
        d.findViewById(R.id.et_peoplenum).requestFocus();
        tap(d.findViewById(R.id.d_makesure_people_numbtn));
        assertEquals(2, db.queryTableById(id).getM_tablestatus());
        tables = main.findViewById(R.id.tablegridview);
        tap(tables.getAdapter().getView(row(tables, "itemName", table), null, tables).findViewById(R.id.ItemImage));
        last = AppRun.next(OrderFragmentActivity.class, 5000);
        return last.get();
    }

    private static void search(OrderFragmentActivity o, String code) throws Exception {
        ((EditText) o.findViewById(R.id.etsearch)).setText(code);
        tap(o.findViewById(R.id.o_searchbtn));
        tap(dialog().findViewById(R.id.d_makesure_dish));
    }

    /** The dish grid after the named category is chosen. */
    private static GridView menu(OrderFragmentActivity o, String category) {
        GridView cats = o.findViewById(R.id.dishtype_ll_view);
        int pos = row(cats, "Cateogry_name", category);
        cats.performItemClick(cats.getAdapter().getView(pos, null, cats), pos, pos);
        idle();
        return o.findViewById(R.id.dishgridview);
    }

    private static void longPress(GridView dishes, String name) {
        dishes.getOnItemLongClickListener().onItemLongClick(dishes, null, row(dishes, "dishItemTv", name), 0);
        idle();
    }

    /**
     * Lets a step body throw checked exceptions from a lambda.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Any Throwable, assertion failures included, is rethrown as an AssertionError named after the
     * step, with the original as its cause.
     */
    private static void step(String name, Step s) {
        try {
            s.run();
        } catch (Throwable e) {
            throw new AssertionError(name, e);
        }
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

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

    /** What the printer received after the first skip bytes. */
    static String since(String ip, long skip) {
        // Reads ip.bin from the zenneria.printdir directory, target/printers by default, and
        // decodes from offset skip; ISO-8859-1 maps each byte to one char so the offset lines up.
        // A missing file yields "".
        try {
            byte[] all = java.nio.file.Files.readAllBytes(new File(System.getProperty("zenneria.printdir", "target/printers"), ip + ".bin").toPath());
            return new String(all, (int) skip, all.length - (int) skip, java.nio.charset.StandardCharsets.ISO_8859_1);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
