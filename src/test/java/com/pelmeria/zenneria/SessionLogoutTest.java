/*
 * Runs one session from the table map into the settings screen. It covers the level-2 PIN gate in
 * front of settings, the manager pane's order history, which finds the licence expired and forces
 * a logout, and the About us logout, which clears stored credentials, the MQTT client and the
 * local tables. The steps share MainActivity and the settings activity and must run in this order.
 * The settings activity that the right PIN opened is used again for the last step, after the
 * forced login screen has appeared.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.SessionTest.click;
import static com.pelmeria.zenneria.SessionTest.set;
import static com.pelmeria.zenneria.SessionTest.showing;
import static com.pelmeria.zenneria.SessionTest.shown;
import static com.pelmeria.zenneria.SessionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.zenneria.Acitivity.ExpirationNotice;
import com.pelmeria.zenneria.Acitivity.LoginActivity;
import com.pelmeria.zenneria.Acitivity.LogoutConfrimDialog;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.ManagerPass2Dialog;
import com.pelmeria.zenneria.Acitivity.SettingActivity;
import com.pelmeria.zenneria.util.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings' level-2 gate, the manager pane's order history under an expired licence (forced
 * logout) and the logout from About us.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SessionLogoutTest {
    @Test
    public void expiredHistoryForcesLoginAndLogoutWipes() throws Exception {
        MainActivity main = AppRun.toMain().get();
        GlobalParam gp = (GlobalParam) main.getApplication();
        // The table map starts with an expiry notice, which is dismissed before the settings
        // steps.
        shown(ExpirationNotice.class).dismiss();

        // Settings asks for a level-2 PIN: a wrong PIN is refused, a level-1 PIN closes settings.
        click(main, R.id.set);
        ActivityController<SettingActivity> sc = AppRun.next(SettingActivity.class, 5000);
        ManagerPass2Dialog gate = shown(ManagerPass2Dialog.class);
        set(gate, R.id.et_manager, "9999");
        gate.findViewById(R.id.d_makesure_manager).performClick();
        // 9999 matches no staff PIN, so the password-error toast appears and the gate stays open.
        assertEquals(main.getString(R.string.toast_protectionactivity_pwderror), ShadowToast.getTextOfLatestToast());
        assertTrue(gate.isShowing());
        set(gate, R.id.et_manager, "2222");
        gate.findViewById(R.id.d_makesure_manager).performClick();
        // The level-1 PIN 2222 gets the no-right toast and finishes the settings activity, so its
        // controller is taken through pause, stop and destroy before settings is opened again.
        assertEquals(main.getString(R.string.toast_staff_no_right), ShadowToast.getTextOfLatestToast());
        assertTrue(sc.get().isFinishing());
        sc.pause().stop().destroy();
        click(main, R.id.set);
        sc = AppRun.next(SettingActivity.class, 5000);
        SettingActivity settings = sc.get();
        gate = shown(ManagerPass2Dialog.class);
        set(gate, R.id.et_manager, "1111");
        gate.findViewById(R.id.d_makesure_manager).performClick();
        // 1111 passes the level-2 gate; the dialog closes and settings stays open.
        assertFalse(gate.isShowing());
        assertFalse(settings.isFinishing());

        // order history checks the licence; the backend says expired, so OK logs out.
        click(settings, R.id.manager_btn, R.id.billbtn);
        // Order history asks the backend, which answers expired, so the test polls for up to 10
        // seconds until getIs_expire is 1 and the notice is showing.
        assertTrue(AppRun.idleUntil(() -> gp.getIs_expire() == 1 && showing(ExpirationNotice.class), 10000));
        ExpirationNotice notice = shown(ExpirationNotice.class);
        assertEquals(main.getString(R.string.expire_message_2), text(notice, R.id.expire_msg));
        notice.findViewById(R.id.d_makesure_cashbox).performClick();
        // OK on the notice opens the login screen and finishes the settings activity under it; the
        // id is kept, the password is cleared and the login button is enabled.
        LoginActivity login = AppRun.next(LoginActivity.class, 5000).get();
        assertTrue("the settings screen under the notice closes", settings.isFinishing());
        assertEquals(AppRun.ID, ((EditText) login.findViewById(R.id.d_login_id)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.d_login_password)).getText().toString());
        assertTrue(login.findViewById(R.id.d_login_btn).isEnabled());

        // About us -> logout -> confirm wipes the session and the data, then the login screen.
        click(settings, R.id.aboutusbtn, R.id.logoutbtn);
        LogoutConfrimDialog confirm = shown(LogoutConfrimDialog.class);
        confirm.findViewById(R.id.d_confirmbtn).performClick();
        login = AppRun.next(LoginActivity.class, 10000).get();
        assertFalse(confirm.isShowing());
        // Each of these stored setting keys must read back empty; the key is the assertion
        // message, so a failure names it.
        for (String key : new String[]{"pwd", "username", "reloginpwd", "md5pwd", "mcryptuname", "takeawaykey"}) {
            assertEquals(key, "", DataUtil.getSettingStringValueByKey(main, key));
        }
        // Logout also drops the MQTT client and topic, empties the staff and table lists, resets
        // getDataint to 0 and leaves the login id field empty.
        assertNull(gp.getMqttClient());
        assertNull(gp.getMqttClientTopic());
        DBView dbView = DBView.getInstance(main);
        assertEquals(0, dbView.queryStaff().size());
        assertEquals(0, dbView.queryTable().size());
        assertEquals(0, dbView.getDataint());
        assertEquals("", ((EditText) login.findViewById(R.id.d_login_id)).getText().toString());
    }
}
