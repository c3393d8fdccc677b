/*
 * Checks how checkout turns an order's stored pay row into the bill shown on screen. Table T3 is
 * opened from the table map with only a free item of 33.33, and checkout is entered. Each case
 * then writes the discount, tips or points for that order straight through DBManager, calls
 * AccountFragment.initBill(0) to redraw the bill, and reads the labels. A later case keeps
 * whatever earlier ones stored unless it overwrites it; the last case relies on the tips and
 * points set before it.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.TableMapSteps.tap;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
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

import java.math.BigDecimal;
import java.util.Map;

/** The bill arithmetic of checkout (AccountFragment.initBill) on an order opened from the table map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CheckoutBillTest {
    private GlobalParam gp;
    private MainActivity main;

    @Test
    public void billArithmetic() throws Exception {
        // AppRun.toMain starts the app at the table map activity, and every later step works
        // inside it.
        main = AppRun.toMain().get();
        gp = (GlobalParam) RuntimeEnvironment.getApplication();
        // Main printer id 1 is set in the application object, in its printer setting and in the
        // database before anything is ordered.
        gp.updateUiSetMainPrintid(1);
        gp.setMainPrinter(1);
        DBManager.getInstance(main).updateUisetMainPrintid(1);
        // No dish codes are given, so the order holds only the free item added next.
        OrderFragmentActivity o = openTable("T3");
        tap(o.findViewById(R.id.o_additembtn));
        Dialog free = ShadowDialog.getLatestDialog();
        ((EditText) free.findViewById(R.id.et_dishname)).setText("Special");
        ((EditText) free.findViewById(R.id.et_price)).setText("33.33");
        tap(free.findViewById(R.id.d_makesure));
        AccountFragment acc = checkout(o);
        // The order id from table 3, the T3 opened above, keys the pay row that the cases below
        // rewrite.
        String id = gp.getTableByTableid(3).getM_tableorderid();
        DBManager db = DBManager.getInstance(o);
        BigDecimal zero = BigDecimal.ZERO;
        // VAT 10% is taken from the undiscounted dishes: 33.33 + 3.33
        assertEquals("$ 36.66", text(o, R.id.totalpriceTv));

        // percent: kept part and cut are each rounded down (28.33 + 4.99 < 33.33)
        db.updateOrederPay_discount(id, "percent", 85, zero, zero, "", "");
        // Worked: 33.33 × 0.85 = 28.3305 is kept as 28.33 and 33.33 × 0.15 = 4.9995 is cut as
        // 4.99. VAT stays 3.33, so the total is 28.33 + 3.33 = 31.66.
        acc.initBill(0);
        assertEquals("4.99", text(o, R.id.p_couponTv));
        assertEquals("$ 31.66", text(o, R.id.totalpriceTv));

        // a cash coupon above the bill is cut back to it and saved; the total stops at 0
        db.updateOrederPay_discount(id, "cash", 100, new BigDecimal(50), new BigDecimal(50), "", "");
        // The coupon of 50 is above the 36.66 bill, so initBill stores 36.66 as the coupon, and
        // the query below reads it back.
        acc.initBill(0);
        assertEquals("$ 0", text(o, R.id.totalpriceTv));
        assertEquals(0, new BigDecimal("36.66").compareTo(DBView.getInstance(o).querySingleOrderPay(id).getCoupon()));

        // tips add, points subtract
        db.updateOrederPay_discount(id, "percent", 100, zero, zero, "", "");
        // Percent 100 keeps the full price, so only the tips of 2 and the 5 points change the
        // total: 33.33 + 3.33 + 2 - 5 = 33.66.
        db.updateOrderPay_simpletips(id, new BigDecimal(2));
        db.updateOrderPay_point(id, 5);
        acc.initBill(0);
        assertEquals("5", text(o, R.id.p_pointTv));
        assertEquals("$ 33.66", text(o, R.id.totalpriceTv));

        // VAT and total are rounded to the restaurant's decimal places: 33.33 + 3 + 2 - 5
        com.pelmeria.zenneria.util.priceUtil.decimalpos = 0;
        // decimalpos is a static field, so initBill sees the new setting with no other call. VAT
        // 3.33 becomes 3, and 33.33 + 3 + 2 - 5 = 33.33 is shown as 33.
        acc.initBill(0);
        assertEquals("$ 33", text(o, R.id.totalpriceTv));
        // Set back to 2 so code that runs later still sees two decimal places.
        com.pelmeria.zenneria.util.priceUtil.decimalpos = 2;
    }

    /**
     * Opens a table from the map and returns its order activity. The cell whose itemName equals
     * name is tapped, the confirm button is pressed and a party of 2 is entered. The cell is then
     * looked up again and tapped a second time, and the activity that follows is taken from
     * AppRun.next with a 10000 timeout. Each code is searched and its dish confirmed, one at a
     * time.
     */
    private OrderFragmentActivity openTable(String name, String... codes) throws Exception {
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
        OrderFragmentActivity order = AppRun.next(OrderFragmentActivity.class, 10000).get();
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

    /**
     * The cast throws if id names a view that is not a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
