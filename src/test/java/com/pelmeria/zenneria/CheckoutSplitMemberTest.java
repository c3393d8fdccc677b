/*
 * Runs three checkouts from the table map, each on its own table. T3 is paid in two shares through
 * the split-by-person dialogs, and T4 uses a member's points and a card payment. T5 is paid,
 * reopened from the manager pane in settings, given tips and paid again. Each flow checks the
 * amounts on screen, the table status and, where the backend takes part, the JSON it returns for
 * the member or invoice. splitByPerson asserts a bill of 19.25 over 2 people, so it fits only the
 * T3 order.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.TableMapSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.zenneria.Acitivity.AccountFragment;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.util.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Map;

/** Checkout jobs from the table map: member points, split bill, modifying a past bill. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CheckoutSplitMemberTest {
    private GlobalParam gp;
    private MainActivity main;
    /**
     * Controller of the most recent order activity; openTable destroys that activity once it has
     * finished.
     */
    private org.robolectric.android.controller.ActivityController<OrderFragmentActivity> last;

    @Test
    public void splitPointsAndModify() throws Exception {
        main = AppRun.toMain().get();
        gp = (GlobalParam) RuntimeEnvironment.getApplication();
        gp.updateUiSetMainPrintid(1);
        gp.setMainPrinter(1);
        DBManager.getInstance(main).updateUisetMainPrintid(1);

        // split by person, two paid shares; the table closes when they reach the total
        OrderFragmentActivity o = openTable("T3", "S1", "S2");
        checkout(o);
        step("split by person", () -> {
            Dialog p = splitByPerson(o);
            // 19.25 / 2 = 9.625, shown rounded up as 9.63.
            assertEquals("9.63", text(p, R.id.split_avg_priceTv));
            assertEquals("19.25", text(p, R.id.split_unpaid_priceTv));
            payShare(p, "10");
            assertTrue(!o.isFinishing());
            // After one share of 10 the table stays open with status 2, and 19.25 - 10 = 9.25 is
            // left to pay.
            assertEquals(2, gp.getTableByTableid(3).getM_tablestatus());
            assertEquals("10.00", text(o, R.id.split_paid_priceTv));
            assertEquals("9.25", text(o, R.id.split_unpaid_priceTv));
            // The pay record button lists the shares paid so far; the dialog is closed again
            // before the next share.
            tap(o.findViewById(R.id.split_pay_record_btn));
            assertTrue(ShadowDialog.getLatestDialog() instanceof com.pelmeria.zenneria.Acitivity.SplitRecordDialog);
            ShadowDialog.getLatestDialog().dismiss();
            p = splitByPerson(o);
            assertEquals("9.25", text(p, R.id.split_unpaid_priceTv));
            // 20 exceeds the 9.25 left, which closes the order and frees the table (status 0).
            payShare(p, "20");
            assertTrue(o.isFinishing());
            assertEquals(0, gp.getTableByTableid(3).getM_tablestatus());
        });

        // a member's points (250, 100 a unit of money) pay 2 of the bill and are spent at the backend
        OrderFragmentActivity o4 = openTable("T4", "S1", "S2");
        checkout(o4);
        step("member points", () -> {
            tap(o4.findViewById(R.id.memberbtn));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.d_usepoint));
            Dialog q = ShadowDialog.getLatestDialog();
            ((EditText) q.findViewById(R.id.et_membernumber)).setText("M0001");
            tap(q.findViewById(R.id.d_makesure));
            // The points dialog only appears after the member lookup, so this polls until the
            // latest dialog is no longer q.
            assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != q, 5000));
            Dialog sm = ShadowDialog.getLatestDialog();
            // The maximum is filled in after the dialog appears, so the test waits for it before
            // reading.
            assertTrue(AppRun.idleUntil(() -> text(sm, R.id.d_maxmoney).length() > 0, 5000));
            assertEquals("250", text(sm, R.id.d_mypoint));
            // 250 / 100 = 2.5, of which 2 whole units are offered.
            assertEquals("2", text(sm, R.id.d_maxmoney));
            ((EditText) sm.findViewById(R.id.etconvert)).setText("2");
            sm.findViewById(R.id.etconvert).requestFocus();
            tap(sm.findViewById(R.id.d_opencash_confirmbtn));
            // 19.25 - 2 = 17.25.
            assertEquals("$ 17.25", text(o4, R.id.totalpriceTv));
            tap(o4.findViewById(R.id.credit_card_rb));
            tap(o4.findViewById(R.id.checklastbtn));
            Dialog b = ShadowDialog.getLatestDialog();
            // No bill is printed or sent, yet confirming still closes the order.
            tap(b.findViewById(R.id.nobillRbtn));
            tap(b.findViewById(R.id.d_printbill_confirmbtn));
            assertTrue(o4.isFinishing());
            // The 2 units spend 200 of the 250 points, leaving 50 at the backend.
            assertTrue(AppRun.idleUntil(() -> backend("get_point.php?membership_id=M0001").contains("\"point\":50"), 5000));
        });

        // a paid bill opened again from the manager pane, changed and paid; the backend gets it again
        OrderFragmentActivity o5 = openTable("T5", "S1");
        // The id is taken while the table is still open, to search for the bill later.
        String id = gp.getTableByTableid(5).getM_tableorderid();
        checkout(o5);
        tap(o5.findViewById(R.id.checklastbtn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.d_opencash_confirmbtn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.d_printbill_confirmbtn));
        // The invoice must show 9.35 before the change, so the later 12.35 check proves the
        // backend was updated.
        assertTrue(AppRun.idleUntil(() -> backend("get_invoice_ver2.php?order_id=" + id).contains("\"total_due\":9.35"), 10000));
        step("modify a paid bill", () -> {
            // The settings screen asks for the manager PIN first; after it, the manager pane fills
            // rightLayout.
            main.findViewById(R.id.set).performClick();
            com.pelmeria.zenneria.Acitivity.SettingActivity st = AppRun.next(com.pelmeria.zenneria.Acitivity.SettingActivity.class, 5000).get();
            pin("1111");
            tap(st.findViewById(R.id.manager_btn));
            View v = st.getSupportFragmentManager().findFragmentById(R.id.rightLayout).getView();
            ((EditText) v.findViewById(R.id.etsearcher)).setText(id);
            tap(v.findViewById(R.id.searchorderbtn));
            android.widget.ListView history = v.findViewById(R.id.odrerpay_lv);
            assertTrue(AppRun.idleUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1, 10000));
            // The long-click listener is called directly for row 0, the only bill found, and it
            // loads that bill's lines.
            history.getOnItemLongClickListener().onItemLongClick(history, history.getAdapter().getView(0, null, history), 0, 0);
            android.widget.ListView lines = v.findViewById(R.id.f_order_activity_costListView);
            // One line, the S1 dish, must be loaded before modify is tapped.
            assertTrue(AppRun.idleUntil(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1, 10000));
            tap(v.findViewById(R.id.modifybtn));
            OrderFragmentActivity m = AppRun.next(OrderFragmentActivity.class, 10000).get();
            shadowOf(Looper.getMainLooper()).idle();
            // The reopened order starts straight in checkout, showing the old 9.35 due.
            assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.order_right_layout) instanceof AccountFragment);
            assertEquals("$ 9.35", text(m, R.id.totalpriceTv));
            tap(m.findViewById(R.id.f_feebtn));
            Dialog t = ShadowDialog.getLatestDialog();
            ((EditText) t.findViewById(R.id.et_tips)).setText("3");
            tap(t.findViewById(R.id.d_makesure_tips));
            // 9.35 + 3 tips = 12.35.
            assertEquals("$ 12.35", text(m, R.id.totalpriceTv));
            tap(m.findViewById(R.id.checklastbtn));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.d_opencash_confirmbtn));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.d_printbill_confirmbtn));
            assertTrue(AppRun.idleUntil(() -> m.isFinishing(), 10000));
            // Once the bill is paid, the bill-modify flag is cleared again.
            assertTrue(!gp.isForBillModify());
            assertTrue(AppRun.idleUntil(() -> backend("get_invoice_ver2.php?order_id=" + id).contains("\"total_due\":12.35"), 10000));
        });
    }

    /**
     * Opens the split dialog and checks it shows the bill as 19.25 over 2 people. It then confirms
     * the split and returns the dialog that follows, where one share is paid.
     */
    private Dialog splitByPerson(OrderFragmentActivity o) throws Exception {
        tap(o.findViewById(R.id.splitbtn));
        Dialog sd = ShadowDialog.getLatestDialog();
        assertEquals("19.25/2", text(sd, R.id.totalpriceTv));
        tap(sd.findViewById(R.id.d_confirm_split));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Pays one share: types the amount and confirms, then confirms the cash drawer dialog and the
     * bill dialog in the order they appear.
     */
    private void payShare(Dialog p, String amount) throws Exception {
        ((EditText) p.findViewById(R.id.split_pay_priceTv)).setText(amount);
        tap(p.findViewById(R.id.d_confirm_splitpay));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.d_opencash_confirmbtn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.d_printbill_confirmbtn));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    interface Step {
        void run() throws Exception;
    }

    /**
     * Rethrows any failure as an AssertionError carrying the step name and the original cause.
     */
    private static void step(String name, Step s) {
        try {
            s.run();
        } catch (Throwable e) {
            throw new AssertionError(name, e);
        }
    }

    /**
     * The latest dialog must be the manager PIN dialog that the previous tap opened.
     */
    private void pin(String pin) throws Exception {
        Dialog p = ShadowDialog.getLatestDialog();
        ((EditText) p.findViewById(R.id.et_manager)).setText(pin);
        tap(p.findViewById(R.id.d_makesure_manager));
    }

    /**
     * Opens a table and returns its order activity, dishes added. A finished earlier order
     * activity is first taken through pause, stop and destroy, and the new controller is kept in
     * last.
     */
    private OrderFragmentActivity openTable(String name, String... codes) throws Exception {
        if (last != null && last.get().isFinishing()) {
            last.pause().stop().destroy();
        }
        GridView tables = main.findViewById(R.id.tablegridview);
        int pos = row(tables, "itemName", name);
        tap(tables.getAdapter().getView(pos, null, tables).findViewById(R.id.ItemImage));
        tap(main.findViewById(R.id.makesuretable));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_peoplenum)).setText("2");
        d.findViewById(R.id.et_peoplenum).requestFocus();
        tap(d.findViewById(R.id.d_makesure_people_numbtn));
        tables = main.findViewById(R.id.tablegridview);
        tap(tables.getAdapter().getView(pos, null, tables).findViewById(R.id.ItemImage));
        last = AppRun.next(OrderFragmentActivity.class, 10000);
        OrderFragmentActivity order = last.get();
        for (String code : codes) {
            ((EditText) order.findViewById(R.id.etsearch)).setText(code);
            tap(order.findViewById(R.id.o_searchbtn));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.d_makesure_dish));
        }
        return order;
    }

    /**
     * Taps checkout and returns the fragment in order_right_layout; the cast throws if another
     * fragment is there.
     */
    private AccountFragment checkout(OrderFragmentActivity order) throws Exception {
        tap(order.findViewById(R.id.f_checkoutbtn));
        return (AccountFragment) order.getSupportFragmentManager().findFragmentById(R.id.order_right_layout);
    }

    @SuppressWarnings("unchecked")
    private static int row(GridView grid, String key, String value) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (value.equals(String.valueOf(((Map<String, Object>) grid.getAdapter().getItem(i)).get(key)))) {
                return i;
            }
        }
        throw new AssertionError("no " + value);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the backend reply for query as UTF-8, or an empty string on any IOException, so
     * polling conditions built on contains stay false.
     */
    private static String backend(String query) {
        try (java.io.InputStream in = new URL(System.getProperty("zenneria.root") + query).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

}
