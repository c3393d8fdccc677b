/*
 * Drives one long Robolectric session through the settings screen on top of a running main screen.
 * It visits each right-hand pane in turn and checks what each pane changes in the database, in
 * files, in toasts and on TCP peers. The static helpers act as peer devices: device opens a socket
 * to port 8900, sends a login line and waits for its reply, and receive reads newline-terminated
 * lines until one names the wanted method. READERS keeps one BufferedReader per socket so that
 * lines one receive has already buffered are still there for the next. Each pane is reached by
 * clicking its button and idling briefly before rightLayout is looked up again, because the pane's
 * fragment replaces the one there.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.ManagerSettingsFlowTest.click;
import static com.pelmeria.zenneria.ManagerSettingsFlowTest.dialog;
import static com.pelmeria.zenneria.ManagerSettingsFlowTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.ExpirationNotice;
import com.pelmeria.zenneria.Acitivity.InterfaceModelSetActivity;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.ManagerFragment;
import com.pelmeria.zenneria.Acitivity.RenovateDialog;
import com.pelmeria.zenneria.Acitivity.SettingActivity;
import com.pelmeria.zenneria.Acitivity.Synclocaldata;
import com.pelmeria.zenneria.Acitivity.UiSetFragment;
import com.pelmeria.zenneria.Acitivity.UploadData2Activity;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

/** The settings panes (about, sync to devices, UI, table layout, menu refresh) and the order history button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ManagerSettingsPanesTest {

    /**
     * The steps share one activity, one database and one set of sockets, so their order matters:
     * the devices are logged in before the sync pane's buttons are pressed, and the table editor
     * is opened from the UI pane after its save.
     */
    @Test
    public void settingsPanes() throws Exception {
        MainActivity main = AppRun.toMain().get();
        GlobalParam gp = (GlobalParam) RuntimeEnvironment.getApplication();
        DBView db = DBView.getInstance(main);
        SettingActivity s = ManagerSettingsFlowTest.settings(main);

        // about shows the tablet's address
        String ip = text(s.findViewById(R.id.rightLayout), R.id.localip);
        // Under Robolectric the about pane's local address text is expected to contain the
        // loopback address.
        assertTrue(ip, ip.contains("127.0.0.1"));

        // a waiter handheld and a customer display on TCP 8900 get what the sync buttons send
        Socket waiter = device(2, "W7"), display = device(15, "D7");
        click(s.findViewById(R.id.synchrosetbtn));
        // The condition never holds, so this waits the full 300 ms and gives the sync pane time to
        // take its place in rightLayout.
        AppRun.idleUntil(() -> false, 300);
        View pane = s.findViewById(R.id.rightLayout);
        click(pane.findViewById(R.id.set_synchrodatabtn));
        // receive waits up to ten seconds and throws an AssertionError if no matching line
        // arrives, so each click is paired with the message it must cause on the device.
        assertTrue(receive(waiter, "OnSyncData").length() > 0);
        click(pane.findViewById(R.id.set_synchroprintbtn));
        String printers = receive(waiter, "OnSyncPrinter");
        // The printer list is matched as one exact quoted string: entries separated by semicolons,
        // ending in -1.
        assertTrue(printers, printers.contains("\"1,127.0.0.2,ESC;2,127.0.0.3,ESC;3,127.0.0.4,ESC;-1\""));
        click(pane.findViewById(R.id.set_syncmodelbtn));
        assertTrue(receive(waiter, "getTableModelInfo").length() > 0);
        click(pane.findViewById(R.id.set_matchdisplaybtn));
        assertTrue(receive(display, "onDisplayBind").length() > 0);
        CheckBox auto = pane.findViewById(R.id.chk_AutomaticallyUpload);
        int was = db.queryUiset().getAutomaticallyUploadClock();
        auto.performClick();
        // The checkbox flips a 0/1 flag, so 1 - was is the expected value: 0 becomes 1 and 1
        // becomes 0.
        assertEquals(1 - was, db.queryUiset().getAutomaticallyUploadClock());
        waiter.close();
        display.close();

        // lock time under 5 minutes refused, 8 kept; lock on; UI PIN
        click(s.findViewById(R.id.uisetbtn));
        AppRun.idleUntil(() -> false, 300);
        View ui = s.findViewById(R.id.rightLayout);
        // The stored time is read first so that the refused value can be compared against it.
        int time = db.queryUiset().getUiset_time();
        ((EditText) ui.findViewById(R.id.protecttimeEt)).setText("3");
        click(ui.findViewById(R.id.conservebtn));
        // 3 is under the five-minute minimum, so saving must leave the stored time as it was.
        assertEquals(time, db.queryUiset().getUiset_time());
        CheckBox lock = ui.findViewById(R.id.chk_protectui);
        lock.setChecked(!lock.isChecked());
        // The toggled state is captured so the assertions hold whichever way the box started.
        boolean locked = lock.isChecked();
        CheckBox free = ui.findViewById(R.id.chk_uiomodel);
        free.setChecked(!free.isChecked());
        ((EditText) ui.findViewById(R.id.protecttimeEt)).setText("8");
        click(ui.findViewById(R.id.conservebtn));
        assertEquals(8, db.queryUiset().getUiset_time());
        assertEquals(locked ? 1 : 0, db.queryUiset().getUiset_clock());
        // After a valid 8 the save stores the time and both toggled boxes, each as 1 or 0.
        assertEquals(free.isChecked() ? 1 : 0, db.queryUiset().getModelclock());
        click(ui.findViewById(R.id.set_uipwd));
        Dialog pin = dialog();
        ((EditText) pin.findViewById(R.id.et_newuipwd)).setText("4321");
        pin.findViewById(R.id.d_makesure_uipwd).performClick();
        assertEquals("4321", db.queryUiset().getUiset_pin());
        // a picture picked for the tables' first slot is the one that saving keeps
        Bitmap picked = Bitmap.createBitmap(150, 107, Bitmap.Config.ARGB_8888);
        // A plain red 150 by 107 bitmap gives a known image whose PNG bytes can be worked out
        // here.
        picked.eraseColor(Color.RED);
        ((UiSetFragment) s.getSupportFragmentManager().findFragmentById(R.id.rightLayout))
                .setPicToView(new Intent().putExtra("data", picked), 1000);
        click(ui.findViewById(R.id.conservebtn));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The expected bytes come from compressing the same bitmap as PNG. PNG is lossless, so the
        // quality of 70 does not change the pixels, and the saved table.png must match byte for
        // byte.
        picked.compress(Bitmap.CompressFormat.PNG, 70, png);
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "posimage/table.png").toPath()));

        // drag the first room's tables apart (all start at 0,0: saving overlapping tables is refused)
        click(ui.findViewById(R.id.set_uimodel));
        // next waits up to 5 seconds for the editor activity that the button starts.
        Activity editor = AppRun.next(InterfaceModelSetActivity.class, 5000).get();
        ViewGroup tables = editor.findViewById(R.id.llayout);
        // Saving before any drag must fail with the overlap toast, because every table still sits
        // at 0,0.
        editor.findViewById(R.id.interface_makesure).performClick();
        assertEquals(editor.getString(R.string.toast_uisetFragment_tableisoverlapping), ShadowToast.getTextOfLatestToast());
        // Tables are moved from last to first onto a grid four wide: column i % 4 and row i / 4,
        // 220 px apart across and 170 px down. For i = 5 that is column 1, row 1, dropped at 640,
        // 430.
        for (int i = tables.getChildCount() - 1; i >= 0; i--) {
            int[] at = new int[2];
            tables.getChildAt(i).getLocationInWindow(at);
            int c = i % 4, r = i / 4;
            // The press lands 5 px inside the table's top-left corner so that it hits that table
            // and not the gap around it.
            touch(editor, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
            touch(editor, MotionEvent.ACTION_MOVE, 420 + 220 * c, 260 + 170 * r);
            AppRun.idleUntil(() -> false, 200);
            touch(editor, MotionEvent.ACTION_UP, 420 + 220 * c, 260 + 170 * r);
        }
        ((SeekBar) editor.findViewById(R.id.seekBar_tablesize)).setProgress(40);
        editor.findViewById(R.id.interface_makesure).performClick();
        assertEquals(70, db.queryUiset().getUiset_tablesizepercent());
        java.util.List<Table> room = gp.getTablesByRoom(gp.getLsRoom().get(0).getRoom_name());
        // Only tables in the first room are checked, and child i of the editor layout is assumed
        // to be table i of that room's list.
        for (Table t : db.queryTable()) {
            for (int i = 0; i < room.size(); i++) {
                if (room.get(i).getM_tableid() == t.getM_tableid()) {
                    // The stored coordinates are the drop points shifted by 385 in x and 195 in y:
                    // table 0, dropped at 420, 260, is saved at 35, 65.
                    assertEquals(35 + 220 * (i % 4), (int) t.getM_x());
                    assertEquals(65 + 170 * (i / 4), (int) t.getM_y());
                }
            }
        }
        // Closing the editor returns to the settings screen for the next pane.
        editor.findViewById(R.id.interface_back).performClick();

        // the history button checks the expiry first; the stand-in answers expired
        click(s.findViewById(R.id.manager_btn));
        AppRun.idleUntil(() -> false, 300);
        ManagerFragment f = (ManagerFragment) s.getSupportFragmentManager().findFragmentById(R.id.rightLayout);
        click(f.getView().findViewById(R.id.billbtn));
        // idleUntil returns whether its condition came true in time, and assertTrue checks that
        // result.
        assertTrue(AppRun.idleUntil(() -> dialog() instanceof ExpirationNotice && dialog().isShowing(), 10000));

        // refresh the menu; a wrong account password is refused
        click(s.findViewById(R.id.renovat_emenu_btn));
        AppRun.idleUntil(() -> false, 300);
        View menu = s.findViewById(R.id.rightLayout);
        ((EditText) menu.findViewById(R.id.password_et)).setText("wrong");
        click(menu.findViewById(R.id.okbtn));
        String refused = s.getString(R.string.toast_logindialog_idorpassword_error);
        // The refusal may arrive asynchronously, so the toast is polled for up to 10 seconds.
        assertTrue(AppRun.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
        ((EditText) menu.findViewById(R.id.password_et)).setText(AppRun.PASSWORD);
        click(menu.findViewById(R.id.okbtn));
        assertTrue(AppRun.idleUntil(() -> dialog() instanceof RenovateDialog, 10000));
        dialog().findViewById(R.id.yesbtn).performClick();
        Activity upload = AppRun.next(UploadData2Activity.class, 5000).get();
        // Confirming the refresh dialog starts the upload activity, which must finish by itself
        // within 30 seconds.
        assertTrue(AppRun.idleUntil(upload::isFinishing, 30000));
        // The finished upload's result is handed to the settings activity through its shadow, and
        // that result starts the local sync.
        shadowOf(s).receiveResult(new Intent(s, UploadData2Activity.class), Activity.RESULT_OK, null);
        Activity sync = AppRun.next(Synclocaldata.class, 5000).get();
        // The sync activity must be started with renovateType 1.
        assertEquals(1, sync.getIntent().getIntExtra("renovateType", 0));
        assertTrue(AppRun.idleUntil(sync::isFinishing, 60000));
        // After the refresh the table store must hold 12 tables.
        assertEquals(12, db.queryTable().size());
    }

    /**
     * Keeps one reader per socket. A fresh reader on each call could buffer lines past the matched
     * one and lose them for the next receive.
     */
    private static final java.util.Map<Socket, BufferedReader> READERS = new java.util.HashMap<>();

    /**
     * Builds a single-pointer event whose down time and event time are both now, at window
     * coordinates, and dispatches it straight to the activity.
     */
    private static void touch(Activity a, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Connects to the tablet's TCP server on port 8900 and logs in with the given type and id as
     * one CRLF-terminated JSON line. It returns only after onLogin arrives, so later sends reach a
     * registered device.
     */
    private static Socket device(int type, String id) throws Exception {
        Socket so = new Socket("127.0.0.1", 8900);
        so.getOutputStream().write(("{\"method\":\"login\",\"devicetype\":" + type + ",\"deviceid\":\"" + id
                + "\",\"deviceroom\":\"Main Hall\",\"directTo\":\"main\"}\r\n").getBytes("UTF-8"));
        receive(so, "onLogin");
        return so;
    }

    /** The next line the device gets that names the method. */
    private static String receive(Socket so, String method) throws Exception {
        // The 200 ms read timeout keeps readLine from blocking for long. After each timeout the
        // loop idles 100 ms so the app can produce the message, and it gives up after 10 seconds.
        so.setSoTimeout(200);
        BufferedReader in = READERS.computeIfAbsent(so, k -> {
            try {
                return new BufferedReader(new InputStreamReader(k.getInputStream(), "UTF-8"));
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try {
                String line = in.readLine();
                // The method name is matched with its quotes so that longer names containing it do
                // not count. Lines that do not match are dropped, and a null line just leads to
                // the next try until the deadline.
                if (line != null && line.contains("\"" + method + "\"")) {
                    return line;
                }
            } catch (SocketTimeoutException e) {
                AppRun.idleUntil(() -> false, 100);
            }
        }
        throw new AssertionError(method + " not received");
    }
}
