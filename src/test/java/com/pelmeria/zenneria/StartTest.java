/*
 * Drives the app from the launcher to the table map on a simulated landscape screen of 1280 by 800
 * dp at mdpi, where one dp is one pixel, so the saved PNG is 1280 by 800 pixels. The visible texts
 * of the window are gathered into one line and a hall name is asserted among them. A table-list
 * refresh broadcast is then handed to the registered table map, and the test can idle for the
 * keep-up time.
 */
package com.pelmeria.zenneria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmeria.zenneria.Acitivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

/**
 * The README's start: launcher, login with the demo account, data load, table map. Prints what the screen
 * shows, saves it as target/screen-main.png and, with -Dzenneria.keepup=SECONDS, keeps the app and its
 * servers up that long.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = HttpdReceiverContext.class)
public class StartTest {
    @Test
    public void launcherLogsInAndShowsTheTableMap() throws Exception {
        MainActivity main = AppRun.toMain().get();
        HttpdClient.receiversGet(main);
        View root = main.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder();
        texts(root, screen);
        System.out.println("== table map (backend " + System.getProperty("zenneria.root") + ")\n" + screen);
        // The decor view must already be laid out, since a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file name climbs one level out of the printer directory, so with the default it
        // lands at target/screen-main.png.
        File png = new File(System.getProperty("zenneria.printdir", "target/printers"), "../screen-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getCanonicalPath());
        // The whole screen text is the failure message, so a failed check shows what was on
        // screen.
        assertTrue(screen.toString(), screen.indexOf("Hall") >= 0);
        // Fails with a connection error unless something accepts connections on local port 8900.
        new Socket("127.0.0.1", 8900).close();
        // the HTTP servers' news (here a table opened by a device) reaches the table map that registered for it
        main.getApplication().sendBroadcast(new Intent("com.pelmeria.nanohttpd").putExtra("method", "refresh_tablelist"));
        shadowOf(Looper.getMainLooper()).idle();
        // The condition never holds, so this idles for the full keep-up time in milliseconds,
        // which is zero when the property is unset.
        AppRun.idleUntil(() -> false, Long.getLong("zenneria.keepup", 0) * 1000);
    }

    /**
     * Depth-first walk that skips a view that is not VISIBLE together with its whole subtree. It
     * appends each non-empty text, buttons and edit fields included, followed by a bar separator.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
