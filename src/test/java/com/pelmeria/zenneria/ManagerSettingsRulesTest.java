/*
 * Checks the manager PIN gate that guards the settings screen and the way the sync source skips
 * it, plus one case of parsing an order-history line. open stores two staff, a level-2 manager
 * with PIN 1111 and a level-1 waiter with PIN 2222, then builds the activity with the given source
 * extra. pin types into the gate dialog and presses its confirm button.
 */
package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.util.ParserUtil;
import com.pelmeria.zenneria.Acitivity.RenovateMenuFragment;
import com.pelmeria.zenneria.Acitivity.SettingActivity;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.Staff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The manager PIN in front of the settings screen, and the screen's opening sources. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ManagerSettingsRulesTest {

    private static SettingActivity open(String source) {
        Staff manager = new Staff(), waiter = new Staff();
        manager.setId(1);
        manager.setUsername("Manager");
        manager.setPwd("1111");
        manager.setLevel(2);
        waiter.setId(2);
        waiter.setUsername("Anna");
        waiter.setPwd("2222");
        waiter.setLevel(1);
        // Staff are stored before the activity is built, because the gate checks the PIN against
        // the stored staff.
        DBManager.getInstance(RuntimeEnvironment.getApplication()).addStaff(Arrays.asList(manager, waiter));
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("source", source);
        // setup runs the activity through create, start and resume, so the gate dialog is already
        // showing when open returns.
        return Robolectric.buildActivity(SettingActivity.class, it).setup().get();
    }

    private static void pin(Dialog d, String pin) {
        ((EditText) d.findViewById(R.id.et_manager)).setText(pin);
        d.findViewById(R.id.d_makesure_manager).performClick();
    }

    @Test
    public void wrongPinKeepsTheGateAndLevelOneLeavesSettings() {
        SettingActivity s = open("");
        Dialog gate = ShadowDialog.getLatestDialog();
        // 9999 matches no staff, so the gate stays open and an error toast shows.
        pin(gate, "9999");
        assertTrue(gate.isShowing());
        assertEquals(s.getString(R.string.toast_protectionactivity_pwderror), ShadowToast.getTextOfLatestToast());
        // 2222 is the level-1 waiter's PIN. The PIN is accepted but the level is too low, so the
        // gate closes, a no-right toast shows and the activity finishes.
        pin(gate, "2222");
        assertFalse(gate.isShowing());
        assertEquals(s.getString(R.string.toast_staff_no_right), ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
    }

    @Test
    public void cancellingTheGateLeavesSettings() {
        SettingActivity s = open("");
        ShadowDialog.getLatestDialog().findViewById(R.id.d_cancle_manager).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void syncSourceOpensTheMenuRefreshWithoutThePin() {
        SettingActivity s = open("syn");
        // Idling the main looper lets the pending fragment transaction commit before the right
        // pane is inspected.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(s.getSupportFragmentManager().findFragmentById(R.id.rightLayout) instanceof RenovateMenuFragment);
        // For this source no dialog has been shown at all.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
    /** An order-history line whose addition price and extra are empty has none. */
    @Test
    public void historyLineWithEmptyAdditionPricesHasNone() {
        // Parses one JSON detail row for order o1. Its additions string has empty price= and
        // extra= fields, and these must come out as zero.
        OrderDetail line = ParserUtil.parseInvoiceDetail("[{\"dish_id\":1,\"dish_name\":\"Borscht\",\"dish_memo\":\"\","
                + "\"dish_price\":6.5,\"price\":6.5,\"dish_additions\":\"additions=Sour cream;ids=3;price=;extra=\",\"number\":1,"
                + "\"dish_discount\":100,\"dish_discount_real\":0,\"status\":2,\"retreat_reason\":\"\",\"user\":\"1\","
                + "\"discount_value\":0,\"discount_item\":\"No\",\"is_combo\":0,\"parent_md5\":\"\"}]", "o1").get(0);
        // signum is compared instead of equals, so zero passes whatever its scale, for example 0
        // or 0.00.
        assertEquals(0, line.getDish_addition_price().signum());
        assertEquals(0, line.getExtra_price().signum());
    }
}
