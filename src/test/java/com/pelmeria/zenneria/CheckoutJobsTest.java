package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.TableMapSteps.printed;
import static com.pelmeria.zenneria.TableMapSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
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
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Map;

/** Checkout jobs from the table map: open table, order, pay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CheckoutJobsTest {
    private GlobalParam gp;
    private MainActivity main;
    /**
     * Controller of the most recent order activity; openTable destroys that activity once it has
     * finished.
     */
    private org.robolectric.android.controller.ActivityController<OrderFragmentActivity> last;

    @Test
    public void checkoutJobs() throws Exception {
        main = AppRun.toMain().get();
        gp = (GlobalParam) RuntimeEnvironment.getApplication();
        // main printer as PrintSetFragment sets it
        gp.updateUiSetMainPrintid(1);
        gp.setMainPrinter(1);
        DBManager.getInstance(main).updateUisetMainPrintid(1);

        // cash with change closes the bill
        OrderFragmentActivity order = openTable("T1", "S1", "S2");
        checkout(order);
        assertEquals("$ 19.25", text(order, R.id.totalpriceTv));
        String orderId = gp.getTableByTableid(1).getM_tableorderid();
        // The cash level and printer count are read before paying, so the checks below compare
        // gains rather than absolute values.
        BigDecimal cash0 = gp.getCashLevel().getCashlevel();
        long printed0 = printed("127.0.0.2");
        ((EditText) order.findViewById(R.id.gatheringEt)).setText("10");
        // 10 is below the 19.25 due, so payment is refused with a toast and the order stays open.
        tap(order.findViewById(R.id.checklastbtn));
        assertEquals(order.getString(R.string.toast_accountFragment_changeGathering), ShadowToast.getTextOfLatestToast());
        ((EditText) order.findViewById(R.id.gatheringEt)).setText("50");
        tap(order.findViewById(R.id.checklastbtn));
        Dialog cash = ShadowDialog.getLatestDialog();
        // The change shown is 50 - 19.25 = 30.75.
        assertTrue(((TextView) cash.findViewById(R.id.d_cash_valuetext)).getText().toString().endsWith("30.75"));
        tap(cash.findViewById(R.id.d_opencash_confirmbtn));
        Dialog bill = ShadowDialog.getLatestDialog();
        tap(bill.findViewById(R.id.d_printbill_confirmbtn));
        assertTrue(order.isFinishing());
        // The cash level grows by the bill, not by the 50 handed over.
        assertEquals(cash0.add(new BigDecimal("19.25")), gp.getCashLevel().getCashlevel());
        assertTrue(AppRun.idleUntil(() -> OrderingMoreTest.since("127.0.0.2", printed0).contains("Spring Rolls"), 10000));
        assertEquals(0, gp.getTableByTableid(1).getM_tablestatus());
        // backend returns an empty string on any read error, so this keeps polling until the
        // invoice for the order id appears.
        assertTrue(AppRun.idleUntil(() -> backend("get_invoice_ver2.php?order_id=" + orderId).contains(orderId), 10000));

        // T2: two menu dishes (discount, but no service in the demo menu) and a free item (both)
        OrderFragmentActivity o = openTable("T2", "S1", "S2");
        tap(o.findViewById(R.id.o_additembtn));
        Dialog free = ShadowDialog.getLatestDialog();
        ((EditText) free.findViewById(R.id.et_dishname)).setText("Special");
        ((EditText) free.findViewById(R.id.et_price)).setText("20");
        tap(free.findViewById(R.id.d_makesure));
        checkout(o);
        // 41.25 is the T1 total plus the free item of 20 and its 10% VAT: 19.25 + 20 + 2.
        assertEquals("$ 41.25", text(o, R.id.totalpriceTv));
        step("print bill", () -> {
            long p0 = printed("127.0.0.2");
            tap(o.findViewById(R.id.printbillbtn));
            assertTrue(AppRun.idleUntil(() -> OrderingMoreTest.since("127.0.0.2", p0).contains("Garden Salad"), 10000));
            // Printing the bill on its own leaves the checkout open.
            assertTrue(!o.isFinishing());
        });
        step("print bill in another language", () -> {
            // With the multi-language flag on, a long click is expected to open
            // SelectLanguageDialog. The flag is cleared at the end of the step so later prints are
            // plain.
            gp.getUiSet().setPrint_multilang_bill(1);
            long p0 = printed("127.0.0.2");
            o.findViewById(R.id.printbillbtn).performLongClick();
            Dialog l = ShadowDialog.getLatestDialog();
            assertTrue(l instanceof com.pelmeria.zenneria.Acitivity.SelectLanguageDialog);
            ((android.widget.Spinner) l.findViewById(R.id.language_spinner)).setSelection(1);
            tap(l.findViewById(R.id.d_printbill_confirmbtn));
            assertTrue(AppRun.idleUntil(() -> printed("127.0.0.2") > p0, 10000));
            gp.getUiSet().setPrint_multilang_bill(0);
        });
        step("tips", () -> {
            tap(o.findViewById(R.id.f_feebtn));
            Dialog t = ShadowDialog.getLatestDialog();
            ((EditText) t.findViewById(R.id.et_tips)).setText("2");
            tap(t.findViewById(R.id.d_makesure_tips));
            assertEquals("$ 43.25", text(o, R.id.totalpriceTv));
        });
        step("service charge", () -> {
            // The service charge first asks for a manager PIN, and 2222 is accepted here. Only the
            // free item takes service, so 10% of 20 gives 2.00 and 43.25 + 2 = 45.25.
            tap(o.findViewById(R.id.serverbtn));
            Dialog t = ShadowDialog.getLatestDialog();
            ((EditText) t.findViewById(R.id.et_manager)).setText("2222");
            tap(t.findViewById(R.id.d_makesure_manager));
            Dialog sd = ShadowDialog.getLatestDialog();
            ((EditText) sd.findViewById(R.id.et_servicediscount)).setText("10");
            tap(sd.findViewById(R.id.d_makesure));
            assertEquals("2.00", text(o, R.id.p_serviecechargeTv));
            assertEquals("$ 45.25", text(o, R.id.totalpriceTv));
        });
        step("coupon percent", () -> {
            Dialog c = coupon(o, R.id.rbtnmoney);
            ((android.widget.Spinner) c.findViewById(R.id.spinner)).setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) c.findViewById(R.id.et_discountmoney)).setText("10");
            tap(c.findViewById(R.id.d_makesure));
            pin("1111");
            // 10% of every line (the menu dishes take part in discounts)
            assertEquals("3.75", text(o, R.id.p_couponTv));
            // The lines before VAT come to 37.50 (41.25 / 1.1), so 10% is 3.75 and 45.25 - 3.75 =
            // 41.50. VAT is not recalculated on the discount.
            assertEquals("$ 41.50", text(o, R.id.totalpriceTv));
        });
        step("coupon clear", () -> {
            Dialog c = coupon(o, R.id.rbtnmoney);
            // Clearing the discount also needs a PIN, and it brings the total back to 45.25.
            tap(c.findViewById(R.id.clear_discout_btn));
            pin("1111");
            assertEquals("$ 45.25", text(o, R.id.totalpriceTv));
        });
        step("coupon money", () -> {
            Dialog c = coupon(o, R.id.rbtnmoney);
            ((android.widget.Spinner) c.findViewById(R.id.spinner)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) c.findViewById(R.id.et_discountmoney)).setText("5");
            tap(c.findViewById(R.id.d_makesure));
            pin("2222");
            // PIN 2222 passed the service-charge check above but has no right to a money coupon,
            // so a toast shows and the total is unchanged. The dialog is then opened again and
            // 1111 is used.
            assertEquals(o.getString(R.string.toast_staff_no_right), ShadowToast.getTextOfLatestToast());
            assertEquals("$ 45.25", text(o, R.id.totalpriceTv));
            c = coupon(o, R.id.rbtnmoney);
            ((android.widget.Spinner) c.findViewById(R.id.spinner)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) c.findViewById(R.id.et_discountmoney)).setText("5");
            tap(c.findViewById(R.id.d_makesure));
            pin("1111");
            assertEquals("5.00", text(o, R.id.p_couponTv));
            assertEquals("$ 40.25", text(o, R.id.totalpriceTv));
        });
        step("coupon from list", () -> {
            Dialog c = coupon(o, R.id.rbtncoupon);
            // Waits up to 5000 ms for the coupon list to load. Confirming then gives the same 3.75
            // as the 10% coupon above.
            AppRun.idleUntil(() -> ((android.widget.ListView) c.findViewById(R.id.f_coupon)).getAdapter() != null, 5000);
            tap(c.findViewById(R.id.d_makesure));
            assertEquals("3.75", text(o, R.id.p_couponTv));
            assertEquals("$ 41.50", text(o, R.id.totalpriceTv));
            String t2 = gp.getTableByTableid(2).getM_tableorderid();
            // The applied discount is also stored in the order's pay row. compareTo ignores scale,
            // so 3.75 and 3.750 match.
            assertEquals(0, new BigDecimal("3.75").compareTo(DBView.getInstance(o).querySingleOrderPay(t2).getDiscountReal()));
        });
        step("coupon barcode", () -> {
            Dialog c = coupon(o, R.id.rbtnbarcode);
            ((EditText) c.findViewById(R.id.et_barcode)).setText("VOUCHER5");
            tap(c.findViewById(R.id.d_makesure));
            // The condition never holds, so this call only gives the app 2000 ms of running time
            // before the checks.
            AppRun.idleUntil(() -> false, 2000);
            assertEquals("5.00", text(o, R.id.p_couponTv));
            assertEquals("$ 40.25", text(o, R.id.totalpriceTv));
        });
        step("cancel checkout", () -> {
            tap(o.findViewById(R.id.account_cancle));
            shadowOf(Looper.getMainLooper()).idle();
            // Cancelling puts OrderFragment back in the right pane and clears the accounting flag.
            assertTrue(o.getSupportFragmentManager().findFragmentById(R.id.order_right_layout) instanceof com.pelmeria.zenneria.Acitivity.OrderFragment);
            assertTrue(!gp.getIsAccounting());
        });
        step("card payment, emailed bill", () -> {
            // Checkout is opened again on the same T2 order after the cancel.
            checkout(o);
            tap(o.findViewById(R.id.credit_card_rb));
            tap(o.findViewById(R.id.checklastbtn));
            Dialog b = ShadowDialog.getLatestDialog();
            tap(b.findViewById(R.id.emailandprintbillRbtn));
            // Email together with print is refused with a toast; email only is then chosen and an
            // address is entered.
            assertEquals(o.getString(R.string.toast_email_no_allow), ShadowToast.getTextOfLatestToast());
            tap(b.findViewById(R.id.emailbillRbtn));
            ((EditText) b.findViewById(R.id.emailEt)).setText("guest@example.com");
            BigDecimal card0 = gp.getCashLevel().getCreditcardlevel();
            tap(b.findViewById(R.id.d_printbill_confirmbtn));
            assertTrue(AppRun.idleUntil(() -> o.isFinishing(), 10000));
            assertEquals(card0.add(new BigDecimal("38.25")), gp.getCashLevel().getCreditcardlevel());
        });

        // simplified billing: cash taken, drawer, bill printed and closed at once
        OrderFragmentActivity o6 = openTable("T6", "S1");
        checkout(o6);
        step("simplified billing", () -> {
            // With simplified billing on, the single tap below takes the cash, opens
            // SimplyBillDialog and closes the order, with no dialogs to confirm.
            gp.getUiSet().setSimplify_billing(1);
            BigDecimal c0 = gp.getCashLevel().getCashlevel();
            long p0 = printed("127.0.0.2");
            ((EditText) o6.findViewById(R.id.gatheringEt)).setText("20");
            // The change is worked out as the amount is typed: 20 - 9.35 = 10.65, so the bill for
            // S1 is 9.35.
            assertEquals("10.65", text(o6, R.id.oddchangeTv));
            tap(o6.findViewById(R.id.checklastbtn));
            assertTrue(ShadowDialog.getLatestDialog() instanceof com.pelmeria.zenneria.Acitivity.SimplyBillDialog);
            assertTrue(o6.isFinishing());
            assertEquals(c0.add(new BigDecimal("9.35")), gp.getCashLevel().getCashlevel());
            assertTrue(AppRun.idleUntil(() -> printed("127.0.0.2") > p0, 10000));
            gp.getUiSet().setSimplify_billing(0);
        });
    }

    /**
     * A step body may throw checked exceptions, so UI calls can run inside a lambda.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Runs a step and rethrows any failure, assertion errors included, as an AssertionError whose
     * message is the step name and whose cause is the original, so the report names the step that
     * broke.
     */
    private static void step(String name, Step s) {
        try {
            s.run();
        } catch (Throwable e) {
            throw new AssertionError(name, e);
        }
    }

    /**
     * Opens the coupon dialog and checks the radio button given by way (money, list or barcode)
     * before the caller fills it in.
     */
    private Dialog coupon(OrderFragmentActivity o, int way) throws Exception {
        tap(o.findViewById(R.id.quanbtn));
        Dialog c = ShadowDialog.getLatestDialog();
        ((android.widget.RadioGroup) c.findViewById(R.id.radioGroup)).check(way);
        return c;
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
     * Opens a table from the map and returns its order activity, dishes added. An earlier order
     * activity that has finished goes through pause, stop and destroy first; one still running is
     * left alone. The cell is tapped, confirmed with a party of 2, looked up again and tapped a
     * second time. The resulting controller is kept in last, and each code is searched and its
     * dish confirmed.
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
     * Taps checkout and returns the fragment that then fills order_right_layout; the cast throws
     * if another fragment is there.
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
     * Fetches the zenneria.root system property plus query over HTTP and returns the body as
     * UTF-8. Any IOException, including a malformed URL when the property is unset, gives an empty
     * string, so polling conditions built on contains simply stay false.
     */
    private static String backend(String query) {
        try (java.io.InputStream in = new URL(System.getProperty("zenneria.root") + query).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
