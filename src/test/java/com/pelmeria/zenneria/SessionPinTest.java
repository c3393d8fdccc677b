/*
 * Opens table T1 on the table map, seats two guests and adds dish S1, then checks two staff PIN
 * gates on the order screen. The cancel-order gate refuses an unknown PIN and clears its field,
 * then accepts 2222 and opens the cancel dialog. The discount gate keeps its dialog open after a
 * wrong PIN and applies a 5.00 coupon once the right PIN is given. openTable finds the table by
 * its name in the grid's adapter, so the grid must contain a table named T1.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.TableMapSteps.tap;
import static com.pelmeria.zenneria.SessionTest.set;
import static com.pelmeria.zenneria.SessionTest.shown;
import static com.pelmeria.zenneria.SessionTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.zenneria.Acitivity.CancleBillDialog;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.ManagerPass5Dialog;
import com.pelmeria.zenneria.Acitivity.ManagerPassDialog;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.util.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Staff PIN gates of an order: a wrong PIN is refused and the same dialog takes the right one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SessionPinTest {
    @Test
    public void orderGatesRefuseWrongPin() throws Exception {
        MainActivity main = AppRun.toMain().get();
        // The Cashier printer made main, as the print settings save it; checkout needs one.
        GlobalParam gp = (GlobalParam) main.getApplication();
        DBManager.getInstance(main).updateUisetMainPrintid(1);
        gp.updateUiSetMainPrintid(1);
        gp.setMainPrinter(1);
        OrderFragmentActivity o = openTable(main, "T1", "S1");
        String wrong = o.getString(R.string.toast_protectionactivity_pwderror);

        // Cancel order (way 1) asks for level 1 or above.
        tap(o.findViewById(R.id.f_cancleorderbtn));
        ManagerPassDialog cancel = shown(ManagerPassDialog.class);
        set(cancel, R.id.et_manager, "9999");
        tap(cancel.findViewById(R.id.d_makesure_manager));
        // A refused PIN shows the password error, clears the field and does not open
        // CancleBillDialog.
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) cancel.findViewById(R.id.et_manager)).getText().toString());
        assertFalse(showing(CancleBillDialog.class));
        set(cancel, R.id.et_manager, "2222");
        tap(cancel.findViewById(R.id.d_makesure_manager));
        // 2222 is enough for this gate, so the PIN dialog closes and the cancel dialog opens; the
        // test then closes it without cancelling the order.
        assertFalse(cancel.isShowing());
        shown(CancleBillDialog.class).dismiss();

        // A discount asks for level 2; after a wrong PIN the same dialog still applies it.
        tap(o.findViewById(R.id.f_checkoutbtn));
        // On the checkout screen, quanbtn opens the discount dialog, where the money option, the
        // second spinner entry and an amount of 5 are chosen.
        tap(o.findViewById(R.id.quanbtn));
        Dialog c = ShadowDialog.getLatestDialog();
        ((android.widget.RadioGroup) c.findViewById(R.id.radioGroup)).check(R.id.rbtnmoney);
        ((android.widget.Spinner) c.findViewById(R.id.spinner)).setSelection(1);
        // Idling the main looper lets the spinner's posted selection callback run before the
        // amount is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) c.findViewById(R.id.et_discountmoney)).setText("5");
        tap(c.findViewById(R.id.d_makesure));
        // Confirming the discount asks for a PIN through ManagerPass5Dialog.
        ManagerPass5Dialog discount = shown(ManagerPass5Dialog.class);
        set(discount, R.id.et_manager, "1234");
        tap(discount.findViewById(R.id.d_makesure_manager));
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        // Unlike the cancel gate, this dialog stays open after a refusal; 1111 then closes it, and
        // the coupon field shows 5.00.
        assertTrue(discount.isShowing());
        set(discount, R.id.et_manager, "1111");
        tap(discount.findViewById(R.id.d_makesure_manager));
        assertFalse(discount.isShowing());
        assertEquals("5.00", ((TextView) o.findViewById(R.id.p_couponTv)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static OrderFragmentActivity openTable(MainActivity main, String name, String code) throws Exception {
        GridView tables = main.findViewById(R.id.tablegridview);
        int pos = 0;
        // Scans the adapter items until one has an itemName equal to name, so pos ends at that
        // table's position.
        while (!name.equals(String.valueOf(((Map<String, Object>) tables.getAdapter().getItem(pos)).get("itemName")))) {
            pos++;
        }
        // The first tap selects the table, makesuretable asks for the guest count, and 2 is typed
        // into the people dialog before it is confirmed.
        tap(tables.getAdapter().getView(pos, null, tables).findViewById(R.id.ItemImage));
        tap(main.findViewById(R.id.makesuretable));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_peoplenum)).setText("2");
        d.findViewById(R.id.et_peoplenum).requestFocus();
        tap(d.findViewById(R.id.d_makesure_people_numbtn));
        // The grid is fetched again and the same position is tapped, which now opens the order
        // screen of the open table.
        tables = main.findViewById(R.id.tablegridview);
        tap(tables.getAdapter().getView(pos, null, tables).findViewById(R.id.ItemImage));
        OrderFragmentActivity order = AppRun.next(OrderFragmentActivity.class, 10000).get();
        ((EditText) order.findViewById(R.id.etsearch)).setText(code);
        tap(order.findViewById(R.id.o_searchbtn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.d_makesure_dish));
        return order;
    }
}
