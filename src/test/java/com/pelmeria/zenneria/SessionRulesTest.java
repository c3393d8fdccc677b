/*
 * Checks rules behind the session screens on a plain host activity, without login or the servers.
 * It covers how the expiry notice counts grace days, that login needs both an id and a password,
 * what the forgot-PIN dialog needs before it saves a new PIN, and that cancelling a logout keeps
 * the session. Each test sets the state it needs on the application object before it builds its
 * dialog.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.SessionTest.set;
import static com.pelmeria.zenneria.SessionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.zenneria.Acitivity.ExpirationNotice;
import com.pelmeria.zenneria.Acitivity.LoginActivity;
import com.pelmeria.zenneria.Acitivity.LogoutConfrimDialog;
import com.pelmeria.zenneria.Acitivity.ProtecUiPwdAdminSetDialog;
import com.pelmeria.zenneria.util.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rules under the session jobs, without the servers: expiry grace, login input, PIN reset, logout cancel. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    /**
     * Robolectric creates a fresh application for each test, so the state set by one test does not
     * carry into the next.
     */
    private final GlobalParam gp = (GlobalParam) RuntimeEnvironment.getApplication();

    @Test
    public void expiryNoticeCountsTenGraceDays() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        long now = System.currentTimeMillis() / 1000;
        // Expired 3 days and one minute ago leaves 7 of the ten grace days, so expire_date in the
        // message becomes 7; with this two-argument constructor, OK only closes the notice, starts
        // nothing and leaves the host running.
        gp.setExpiration_time(now - 3 * 86400 - 60);
        ExpirationNotice notice = new ExpirationNotice(a, R.style.MyDialog);
        notice.show();
        assertEquals(a.getString(R.string.expire_message_1).replaceAll("expire_date", "7"), text(notice, R.id.expire_msg));
        notice.findViewById(R.id.d_makesure_cashbox).performClick();
        assertFalse(notice.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // An expiry one day ahead still shows 10 days, and one 10 days past switches to the
        // expired message; both checks use the constructor variant with true.
        gp.setExpiration_time(now + 86400);
        notice = new ExpirationNotice(a, R.style.MyDialog, true);
        notice.show();
        assertEquals(a.getString(R.string.expire_message_1).replaceAll("expire_date", "10"), text(notice, R.id.expire_msg));
        gp.setExpiration_time(now - 10 * 86400);
        notice = new ExpirationNotice(a, R.style.MyDialog, true);
        notice.show();
        assertEquals(a.getString(R.string.expire_message_2), text(notice, R.id.expire_msg));
    }

    @Test
    public void loginNeedsIdAndPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.d_login_id)).setText(" ");
        ((EditText) login.findViewById(R.id.d_login_password)).setText(AppRun.PASSWORD);
        // A blank id with a good password is refused with the login prompt toast, and the button
        // stays enabled.
        login.findViewById(R.id.d_login_btn).performClick();
        assertEquals(login.getString(R.string.dialog_login_prompt), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.d_login_btn).isEnabled());
    }

    @Test
    public void forgotPinNeedsIdPasswordAndPin() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The UI settings, first staff id and password are loaded into the application before the
        // dialog is built.
        gp.setUiSet(DBView.getInstance(a).queryUiset());
        gp.setFirstStaff(AppRun.ID);
        gp.setPwd(AppRun.PASSWORD);
        ProtecUiPwdAdminSetDialog d = new ProtecUiPwdAdminSetDialog(a, R.style.MyDialog);
        d.show();
        set(d, R.id.d_login_id, AppRun.ID);
        set(d, R.id.et_newuipwd, "55");
        // Without a password the dialog answers with the login prompt toast.
        d.findViewById(R.id.d_makesure_uipwd).performClick();
        assertEquals(a.getString(R.string.dialog_login_prompt), ShadowToast.getTextOfLatestToast());
        set(d, R.id.d_login_password, AppRun.PASSWORD);
        set(d, R.id.et_newuipwd, " ");
        // A blank new PIN gets the input-PIN toast instead.
        d.findViewById(R.id.d_makesure_uipwd).performClick();
        assertEquals(a.getString(R.string.toast_protectuipwd_inputpwd), ShadowToast.getTextOfLatestToast());
        set(d, R.id.d_login_id, "DEMO ");
        set(d, R.id.et_newuipwd, "55");
        // The id is given with a trailing space and is still accepted; PIN 55 then closes the
        // dialog and is saved both in the application's UiSet and in the database.
        d.findViewById(R.id.d_makesure_uipwd).performClick();
        assertFalse(d.isShowing());
        assertEquals("55", gp.getUiSet().getUiset_pin());
        assertEquals("55", DBView.getInstance(a).queryUiset().getUiset_pin());
    }

    @Test
    public void logoutCancelKeepsTheSession() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The stored username marks the session, and after cancel it is unchanged and no activity
        // has started.
        DataUtil.setSettingStringValueByKey(a, "username", AppRun.ID);
        LogoutConfrimDialog d = new LogoutConfrimDialog(a, R.style.MyDialog);
        d.show();
        d.findViewById(R.id.d_canclebtn).performClick();
        assertFalse(d.isShowing());
        assertEquals(AppRun.ID, DataUtil.getSettingStringValueByKey(a, "username"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
