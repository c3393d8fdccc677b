package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.TableMapSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.PrinterOfflineDialog;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.HappyHour;
import com.zenneria.model.Takeaway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/** Happy hour by the clock, web takeaway import, network change, printer offline notice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = TableMapSteps.OuterContext.class)
public class TableMapClockTest {
    @Test
    public void clockWebTakeawayNetworkPrinters() throws Exception {
        ActivityController<MainActivity> c = AppRun.toMain();
        // Without this the app's receivers would get the application as their context instead of
        // the activity.
        outerContext(c);
        MainActivity main = c.get();
        GlobalParam gp = (GlobalParam) main.getApplication();
        DBView db = DBView.getInstance(main);
        int lang = gp.getCurlanguage();

        // a happy hour running now sets its price on the next clock tick; the clock shows the time
        long now = System.currentTimeMillis();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        HappyHour hh = new HappyHour();
        hh.setId(1);
        hh.setDishid(1);
        hh.setPrice(new BigDecimal("5.00"));
        // The window spans an hour on each side of now: at 14:20 it runs from 13:20 to 15:20.
        hh.setFromTime(hm.format(new Date(now - 3600000)));
        hh.setToTime(hm.format(new Date(now + 3600000)));
        hh.setFromDay("everyday");
        hh.setToDay("everyday");
        DBManager.getInstance(main).addHappyHour(Collections.singletonList(hh), lang);
        c.pause().resume();
        // compareTo ignores scale, so 5.00 and 5.0 count as equal, which equals would not.
        assertTrue(AppRun.idleUntil(() -> db.getDishById(lang, 1).getDish_price().compareTo(new BigDecimal("5.00")) == 0, 5000));
        assertEquals(1, gp.getLsHappyHour().size());
        // Only the hour digits are compared, so a minute passing between the tick and this check
        // does not matter.
        assertEquals(hm.format(new Date()).substring(0, 2),
                ((TextView) main.findViewById(R.id.top_now_time)).getText().toString().substring(0, 2));
        // back at the front during the same happy hour, the normal price is put back and the next tick sets it again
        c.pause().resume();
        // Checked right after resume, before the looper has run a tick.
        assertEquals(0, db.getDishById(lang, 1).getDish_price().compareTo(new BigDecimal("8.5")));
        assertTrue(AppRun.idleUntil(() -> db.getDishById(lang, 1).getDish_price().compareTo(new BigDecimal("5.00")) == 0, 5000));

        // when the happy hour is over the dish is back at its normal price
        main.resetDishPriceByTime(now / 1000 + 7200);
        assertEquals(0, gp.getLsHappyHour().size());
        assertEquals(0, db.getDishById(lang, 1).getDish_price().compareTo(new BigDecimal("8.5")));

        // the restaurant's web orders come in from the takeaway backend and go to the kitchen
        long kitchen = printed("127.0.0.3");
        assertTrue("web order imported", AppRun.idleUntil(() -> web(db) != null, 45000));
        Takeaway w = web(db);
        assertEquals("0400000002", w.getPhone());
        // The total comes back as a decimal and is compared as a double within 0.001.
        assertEquals(27.0, db.querySingleOrderPay(w.getOrderId()).getTotal_price().doubleValue(), 0.001);
        assertEquals(2, db.queryOrderDetailById(w.getOrderId()).size());
        assertTrue("kitchen ticket", AppRun.idleUntil(() -> printed("127.0.0.3") > kitchen, 30000));

        // Wi-Fi lost, then back
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // A Wi-Fi network record in the disconnected state, installed on the shadow connectivity
        // manager before the broadcast.
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the receiver on the main looper so its effects are visible to the checks
        // below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Wifi closed", ShadowToast.getTextOfLatestToast());
        assertFalse(gp.isOnline());
        assertEquals("NAN", gp.getLocalIP());
        assertEquals(R.drawable.offline, shadowOf(main.findViewById(R.id.ivWeb).getBackground()).getCreatedFromResId());
        // Drains the service starts queued so far, so the next read returns only what the
        // reconnect started.
        while (shadowOf(main.getApplication()).getNextStartedService() != null) {
            // earlier starts
        }
        AppRun.wifi();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first service started after reconnecting is expected to be the MQTT server service.
        Intent broker = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals("com.pelmeria.zenneria.nano.MqttServerService", broker.getComponent().getClassName());
        assertTrue(gp.isOnline());
        assertEquals("127.0.0.1", gp.getLocalIP());
        assertEquals(R.drawable.online, shadowOf(main.findViewById(R.id.ivWeb).getBackground()).getCreatedFromResId());

        // a printer that stops answering is named in the offline notice, which closes when it is back
        main.sendBroadcast(new Intent("com.pelmeria.nanohttpd").putExtra("method", "PrinterLostConnect")
                .putExtra("content", "2").putExtra("printer_ip", "127.0.0.3").putExtra("data", "offline"));
        // dialog idles the main looper first, so the broadcast has been handled before the latest
        // dialog is read.
        android.app.Dialog d = dialog();
        assertTrue(d instanceof PrinterOfflineDialog);
        assertTrue(d.isShowing());
        main.sendBroadcast(new Intent("com.pelmeria.nanohttpd").putExtra("method", "closePrinterMessageDialog"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    /**
     * Returns the first takeaway whose name is exactly Web Guest, or null, which lets the import
     * wait poll for it.
     */
    private static Takeaway web(DBView db) {
        for (Takeaway t : db.queryTakeawayList()) {
            if ("Web Guest".equals(t.getName())) {
                return t;
            }
        }
        return null;
    }
}
