package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.UploadData2Activity;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.SpecialPayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;

/** I2: the bulk upload (UploadData2Activity) sends what waits locally to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    static String uploaded(String endpoint) {
        try (InputStream in = new URL(System.getProperty("zenneria.root") + "uploads.php?name=" + endpoint).openStream()) {
            return new String(in.readAllBytes());
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void fullUploadSendsClockSpecialPaymentAndLogThenClearsThem() throws Exception {
        Activity main = AppRun.toMain().get();
        DBManager db = DBManager.getInstance(main);
        db.addStaffClock(1, "Anna", 2, "in", "2026-12-17 09:00:00");
        SpecialPayment payout = new SpecialPayment();
        payout.setType("out");
        payout.setCash(new BigDecimal("12.50"));
        payout.setReason("milk");
        payout.setPdate("2026-12-17 10:00:00");
        db.addSpecialPayment(payout);
        db.addSystemLog("sync test");

        // setup takes the activity through create, start and resume, and from then on the test
        // only waits.
        Activity upload = Robolectric.buildActivity(UploadData2Activity.class,
                new Intent(main, UploadData2Activity.class).putExtra("uploadType", "full")).setup().get();
        // The screen finishing marks the end of the chain, and the wait allows up to 60 seconds.
        assertTrue("chain ran to its end", AppRun.idleUntil(upload::isFinishing, 60000));
        assertTrue(uploaded("insert_clock_in_out2.php").contains("Anna"));
        assertTrue(uploaded("insert_drawer_record_ver_3.php").contains("milk"));
        assertTrue(uploaded("insert_system_log2.php").contains("sync test"));
        DBView view = DBView.getInstance(main);
        // Zero rows left in each queue shows that the upload cleared every record it sent.
        assertEquals(0, view.queryStaffClockUpload(50).size());
        assertEquals(0, view.querySpecialPayment().size());
        assertEquals(0, view.querySystemLogUpload(50).size());
    }

    @Test
    public void uploadWithoutNetworkIsRefused() throws Exception {
        AppRun.standIns();
        GlobalParam app = (GlobalParam) RuntimeEnvironment.getApplication();
        // Port 1 on the loopback address normally refuses connections, so every request fails at
        // once.
        app.setServerurl("http://127.0.0.1:1/");
        Activity upload = Robolectric.buildActivity(UploadData2Activity.class,
                new Intent(app, UploadData2Activity.class).putExtra("uploadType", "simple")).setup().get();
        assertTrue(AppRun.idleUntil(upload::isFinishing, 20000));
        // The toast may come after the finish, so this waits up to two seconds for it. The wait's
        // result is not asserted; the next line checks the text.
        AppRun.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
        assertEquals(app.getString(R.string.isNoNetworkMsg), ShadowToast.getTextOfLatestToast());
    }
}
