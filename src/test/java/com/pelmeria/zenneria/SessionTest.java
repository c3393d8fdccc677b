package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.DataUtil;
import com.pelmeria.util.UrlUtil;
import com.pelmeria.zenneria.Acitivity.ClockInOutDialog;
import com.pelmeria.zenneria.Acitivity.ExpirationNotice;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.MenuversionDialog;
import com.pelmeria.zenneria.Acitivity.ProtecUiPwdAdminSetDialog;
import com.pelmeria.zenneria.Acitivity.ProtectionActivity;
import com.pelmeria.zenneria.Acitivity.RestartAppDialog;
import com.pelmeria.zenneria.Acitivity.Synclocaldata;
import com.pelmeria.zenneria.Acitivity.UploadData2Activity;
import com.pelmeria.zenneria.util.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * One start of the table map: its own expiry notice, the lock screen by button and by idle
 * time with PIN and forgotten PIN, the menu-version prompt, the staff PIN gates of the
 * table map, the restart prompt of a failed upload, then Back twice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SessionTest {
    private MainActivity main;

    @Test
    public void tableMapSession() throws Exception {
        ActivityController<MainActivity> mc = AppRun.toMain();
        main = mc.get();
        GlobalParam gp = (GlobalParam) main.getApplication();
        DBView dbView = DBView.getInstance(main);

        // the login's expiry check answered expired, so the table map warns; OK only closes it.
        ExpirationNotice notice = shown(ExpirationNotice.class);
        assertEquals(main.getString(R.string.expire_message_2), text(notice, R.id.expire_msg));
        notice.findViewById(R.id.d_makesure_cashbox).performClick();
        assertFalse(notice.isShowing());
        assertFalse(main.isFinishing());

        // the lock button; a wrong PIN keeps the lock, "forgot PIN" needs the account password.
        boolean before = gp.isBshowSafty();
        click(main, R.id.lockbtn);
        ActivityController<ProtectionActivity> lock = AppRun.next(ProtectionActivity.class, 5000);
        ProtectionActivity p = lock.get();
        assertTrue(gp.isBshowSafty());
        click(p, R.id.onebtn, R.id.onebtn, R.id.protection_confirmbtn);
        assertEquals(p.getString(R.string.toast_protectionactivity_pwderror), ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        click(p, R.id.forgetPinBtn);
        ProtecUiPwdAdminSetDialog forgot = shown(ProtecUiPwdAdminSetDialog.class);
        set(forgot, R.id.d_login_id, AppRun.ID);
        set(forgot, R.id.d_login_password, "wrong");
        set(forgot, R.id.et_newuipwd, "4321");
        forgot.findViewById(R.id.d_makesure_uipwd).performClick();
        assertTrue(forgot.isShowing());
        assertEquals("1234", dbView.queryUiset().getUiset_pin());
        set(forgot, R.id.d_login_password, AppRun.PASSWORD);
        forgot.findViewById(R.id.d_makesure_uipwd).performClick();
        assertFalse(forgot.isShowing());
        assertEquals("4321", dbView.queryUiset().getUiset_pin());
        click(p, R.id.protection_emptybtn, R.id.fourbtn, R.id.threebtn, R.id.twobtn, R.id.onebtn,
                R.id.protection_confirmbtn);
        assertTrue(p.isFinishing());
        assertEquals(before, gp.isBshowSafty());
        lock.pause().stop().destroy();

        // idle timer: with the lock off (uiset_clock 0) an hour idle opens nothing; with it on it locks.
        gp.setLazycount(gp.getUiSet().getUiset_time() * 60);
        AppRun.idleUntil(() -> false, 2500);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Turned on as the UI settings save it; the Cashier printer made main for the cash drawer below.
        DBManager.getInstance(main).updateUisetClock(1);
        DBManager.getInstance(main).updateUisetMainPrintid(1);
        mc.pause().resume();
        assertFalse(gp.isBshowSafty());
        gp.setLazycount(gp.getUiSet().getUiset_time() * 60);
        lock = AppRun.next(ProtectionActivity.class, 5000);
        click(lock.get(), R.id.fourbtn, R.id.threebtn, R.id.twobtn, R.id.onebtn, R.id.protection_confirmbtn);
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();

        // a newer menu that the backend does not push; "later" keeps the data, "now" reloads it.
        gp.setMenuversionDialog(true);
        mc.pause().resume();
        MenuversionDialog prompt = shown(MenuversionDialog.class);
        prompt.findViewById(R.id.d_canclebtn).performClick();
        assertEquals(2, dbView.getMenuversionDeail().getIs_updated());
        assertFalse(prompt.isShowing());
        gp.setMenuversionDialog(true);
        mc.pause().resume();
        prompt = shown(MenuversionDialog.class);
        prompt.findViewById(R.id.d_confirmbtn).performClick();
        assertEquals(1, dbView.getMenuversionDeail().getIs_updated());
        Synclocaldata sync = AppRun.next(Synclocaldata.class, 5000).get();
        assertEquals(1, sync.getIntent().getIntExtra("renovateType", 0));
        assertTrue(AppRun.idleUntil(sync::isFinishing, 30000));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(dbView.queryStaff().size() > 0);

        // Staff PIN gates of the table map: clear self-orders needs level 2, clock in/out any staff.
        click(main, R.id.clearbtn);
        Dialog clear = ShadowDialog.getLatestDialog();
        set(clear, R.id.et_manager, "2222");
        clear.findViewById(R.id.d_makesure_manager).performClick();
        assertTrue(clear.isShowing());
        clear.findViewById(R.id.d_cancle_manager).performClick();
        click(main, R.id.clearbtn);
        clear = ShadowDialog.getLatestDialog();
        set(clear, R.id.et_manager, "1111");
        clear.findViewById(R.id.d_makesure_manager).performClick();
        assertFalse(clear.isShowing());
        click(main, R.id.clockbtn);
        Dialog clock = ShadowDialog.getLatestDialog();
        set(clock, R.id.et_manager, "9999");
        clock.findViewById(R.id.d_makesure_manager).performClick();
        assertEquals(main.getString(R.string.toast_protectionactivity_pwderror), ShadowToast.getTextOfLatestToast());
        assertTrue(clock.isShowing());
        set(clock, R.id.et_manager, "3333");
        clock.findViewById(R.id.d_makesure_manager).performClick();
        assertFalse(clock.isShowing());
        shown(ClockInOutDialog.class).dismiss();
        // The cash drawer needs level 2.
        click(main, R.id.cashboxbtn);
        Dialog cash = ShadowDialog.getLatestDialog();
        set(cash, R.id.et_cashbox, "2222");
        cash.findViewById(R.id.d_makesure_cashbox).performClick();
        assertEquals(main.getString(R.string.toast_staff_no_right), ShadowToast.getTextOfLatestToast());
        assertTrue(cash.isShowing());
        set(cash, R.id.et_cashbox, "1111");
        cash.findViewById(R.id.d_makesure_cashbox).performClick();
        assertFalse(cash.isShowing());

        // the backend goes away half-way through the upload: the restart prompt; OK closes the upload.
        String root = UrlUtil.ROOT;
        UrlUtil.ROOT = "http://127.0.0.1:1/";
        click(main, R.id.upload_data_btn);
        UploadData2Activity upload = AppRun.next(UploadData2Activity.class, 5000).get();
        assertTrue(AppRun.idleUntil(() -> showing(RestartAppDialog.class), 20000));
        shown(RestartAppDialog.class).findViewById(R.id.d_makesure_cashbox).performClick();
        assertTrue(upload.isFinishing());
        UrlUtil.ROOT = root;

        // the first Back only warns, the second forgets the relogin password and ends the app;
        // a first Back whose two seconds have passed is forgotten, each time.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                Thread.sleep(2500);
            }
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals(main.getString(R.string.toast_doubleback_close), ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
        }
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertEquals("", DataUtil.getSettingStringValueByKey(main, "reloginpwd"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** The newest shown dialog of the type, still showing. */
    static <T extends Dialog> T shown(Class<T> type) {
        java.util.List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) {
                return type.cast(all.get(i));
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not showing");
    }

    static boolean showing(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void set(Dialog d, int id, String value) {
        ((EditText) d.findViewById(id)).setText(value);
    }

    /** Clicks as a person would: the table map and the manager pane drop clicks closer than half a second. */
    static void click(Activity a, int... ids) throws InterruptedException {
        for (int id : ids) {
            if (!(a instanceof ProtectionActivity)) {
                Thread.sleep(550);
            }
            assertNotNull(a.findViewById(id));
            a.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
