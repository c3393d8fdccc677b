/*
 * Walks the login screen through three outcomes on a landscape tablet configuration: a wrong
 * password, a login while the backend root points at an unreachable address, and a good login that
 * goes through data sync to the table map. The app is then started again from the splash activity
 * with the backend still unreachable. Only the stored id and password open the stored data, and
 * the no-network notice appears on top. UrlUtil.ROOT is a static field that the test swaps and
 * restores by hand.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.SessionTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelmeria.util.UrlUtil;
import com.pelmeria.zenneria.Acitivity.HomeAnimationActivity;
import com.pelmeria.zenneria.Acitivity.LoginActivity;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.NonetworkDialog;
import com.pelmeria.zenneria.Acitivity.Synclocaldata;
import com.pelmeria.zenneria.util.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * Login refused (wrong password, no network on a new tablet), then with the data loaded once, a
 * login without network opens the table map with the no-network notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SessionLoginTest {
    /**
     * Port 1 on the loopback address, which the test uses as an unreachable backend.
     */
    private static final String DEAD = "http://127.0.0.1:1/";

    @Test
    public void loginRefusedThenOfflineLogin() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        GlobalParam gp = (GlobalParam) RuntimeEnvironment.getApplication();
        Activity login = AppRun.toLogin("wrong").get();
        assertTrue(AppRun.idleUntil(() -> toast(R.string.toast_logindialog_idorpassword_error), 10000));
        // A refused password clears the password field, and no activity starts.
        assertEquals("", text(login, R.id.d_login_password));
        assertNull(app.peekNextStartedActivity());

        String root = UrlUtil.ROOT;
        UrlUtil.ROOT = DEAD;
        assertTrue(login(login, AppRun.PASSWORD, R.string.isNoNetworkMsg));
        assertNull(app.peekNextStartedActivity());

        UrlUtil.ROOT = root;
        login(login, AppRun.PASSWORD, 0);
        // A good online login passes through Synclocaldata before the table map opens; started
        // drains the activity queue until it finds MainActivity.
        AppRun.next(Synclocaldata.class, 20000);
        assertTrue(AppRun.idleUntil(() -> started(app, MainActivity.class), 30000));

        // The tablet starts again without network: the stored id and password open the stored data.
        UrlUtil.ROOT = DEAD;
        Robolectric.buildActivity(HomeAnimationActivity.class).setup();
        // Building the splash activity restarts the app flow, and the login screen comes back
        // prefilled with the stored id.
        login = AppRun.next(LoginActivity.class, 10000).get();
        assertEquals(AppRun.ID, text(login, R.id.d_login_id));
        // Offline, a wrong password gets the no-network toast, while the right one opens the table
        // map with getIsNoNetwork at 1.
        assertTrue(login(login, "wrong", R.string.isNoNetworkMsg));
        login(login, AppRun.PASSWORD, 0);
        MainActivity main = AppRun.next(MainActivity.class, 60000).get();
        assertEquals(1, gp.getIsNoNetwork());
        NonetworkDialog notice = shown(NonetworkDialog.class);
        notice.findViewById(R.id.d_makesure).performClick();
        assertFalse(notice.isShowing());
        assertFalse(main.isFinishing());
        UrlUtil.ROOT = root;
    }

    /** Types the password, presses login and, for a refusal, waits for its toast. */
    private static boolean login(Activity login, String password, int refusal) throws InterruptedException {
        // The toast record is cleared first, so an earlier toast with the same text cannot satisfy
        // the wait; a refusal of 0 means success is expected and nothing is waited for.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.d_login_password)).setText(password);
        login.findViewById(R.id.d_login_btn).performClick();
        return refusal == 0 || AppRun.idleUntil(() -> toast(refusal), 10000);
    }

    private static boolean toast(int id) {
        return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Consumes the started-activity queue while searching, so intents before the match are
     * discarded and a second call will not see them; it returns false once the queue is empty.
     */
    private static boolean started(ShadowApplication app, Class<?> type) {
        Intent i;
        while ((i = app.getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }
}
