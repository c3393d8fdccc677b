/*
 * Plays a waiter handheld and a customer display against the POS's TCP server with two
 * ServerDevice connections, and checks that each message is relayed to the other side, stored, or
 * uploaded. The waiter logs in normally, while the display only sends onDisplayLogin and receives
 * both onLogin and onDisplayLoginSuccess. Each await consumes the message it returns, so awaiting
 * the same method twice reads successive pushes. The last part drives the settings screen's sync
 * buttons through the UI and checks that each one sends its message to the devices.
 */
package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.SettingActivity;
import com.pelmeria.zenneria.util.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Customer displays and their member dialogs through 8900, and what the POS pushes to every device. */
@RunWith(RobolectricTestRunner.class)
public class ServerDisplayTest {
    /**
     * Member fields are written in single quotes, which ServerDevice.send turns into double
     * quotes. The string is spliced into both the waiter's and the display's commands.
     */
    private static final String MEMBER = "'phone':'0400000009','email':'sam@example.com','title':'Ms','name':'Sam',"
            + "'address':'2 Road'";

    /**
     * Runs the app's looper for the full 1100 ms first, because the condition never holds, so work
     * from the previous step has run before the click.
     */
    private static void click(View v) throws Exception {
        AppRun.idleUntil(() -> false, 1100);
        v.performClick();
    }

    @Test
    public void displaysAndPushesReachTheDevices() throws Exception {
        MainActivity main = AppRun.toMain().get();
        GlobalParam gp = (GlobalParam) main.getApplication();
        DBView db = DBView.getInstance(gp);
        // Both sockets close when the block ends, which also ends their reader threads.
        try (ServerDevice w = ServerDevice.login(2, "W1"); ServerDevice d = new ServerDevice()) {
            // a customer display signs in, is recorded, and is bound to the waiter's handheld
            d.send("{'method':'onDisplayLogin','devicetype':15,'deviceid':'D1','deviceroom':'','ip':'127.0.0.9','directTo':'main'}");
            d.await("onLogin");
            assertEquals("D1", d.await("onDisplayLoginSuccess").get("displayid").getAsString());
            w.send("{'method':'onSendToAllDisplay','displaytype':2,'devicecode':'W1','deviceip':'127.0.0.1'}");
            assertEquals("W1", d.await("onDisplayBind").get("devicecode").getAsString());
            d.send("{'method':'onBindDisplayDevice','displayid':'D1','displayip':'127.0.0.9','displaytype':2,"
                    + "'devicecode':'W1','deviceip':'127.0.0.1'}");
            assertEquals("W1", d.await("onDisplayBindSuccess").get("devicecode").getAsString());
            // The binding is stored under the display id with the waiter's code, and then uploaded
            // to bind_display.php, which is polled for up to 10 s.
            assertEquals("W1", db.queryDisplayByDisplayId("D1").getDevicecode());
            assertTrue(AppRun.idleUntil(() -> uploaded("bind_display.php").contains("\"D1\""), 10000));

            // the waiter's order and the change shown on its display
            w.send("{'method':'onSendOrderToDisplay','orderInfo':[{'title':'Spring Rolls','number':1}],'tableId':1,'service':0,"
                    + "'vat':0,'discount':100,'tip':0,'lastprice':8.5,'deviceId':'W1','dollarSign':'$','tableName':'T1','orderId':'o1'}");
            JsonObject show = d.await("onDisplayShow");
            assertEquals("T1", show.get("tableName").getAsString());
            assertEquals(1, show.getAsJsonArray("orderInfo").size());
            w.send("{'method':'OnSendOrderToDisplayEmpty','deviceId':'W1'}");
            // The empty-order push arrives as another onDisplayShow, this time with no items.
            assertEquals(0, d.await("onDisplayShow").getAsJsonArray("orderInfo").size());
            w.send("{'method':'OnChangeToDisplay','gathering':10,'change':1.5,'isClosed':0,'deviceId':'W1'}");
            assertEquals("1.5", d.await("onDisplayChangeDialog").get("change").getAsString());

            // the member dialog: asked for by the waiter, filled in on the display, sent back to the waiter
            w.send("{'method':'onSendDisplayMemberDialog','displayType':2,'actionType':1,'deviceId':'W1'}");
            assertEquals(1, d.await("onDisplayMemberDialog").get("actionType").getAsInt());
            w.send("{'method':'onSendDisplayMemberAdd'," + MEMBER + ",'deviceId':'W1','cancel':'0'}");
            assertEquals("Sam", d.await("onDisplayMemberAdd").get("name").getAsString());
            d.send("{'method':'onDisplayMemberAdd','displaytype':2,'displayid':'D1','displayip':'127.0.0.9'," + MEMBER + "}");
            assertEquals("sam@example.com", w.await("onDisplayMemberAdd").get("email").getAsString());
            d.send("{'method':'onDisplayMemberQuery','displayid':'D1','displayip':'127.0.0.9','membership_id':'M0001',"
                    + "'email':'','displayType':2,'actionType':1}");
            assertEquals("M0001", w.await("onDisplayMemberQuery").get("membership_id").getAsString());
            w.send("{'method':'onSendDisplayMemberQueryResult','displayType':2,'success':1,'displayId':'D1'}");
            assertEquals(1, d.await("onDisplayMemberQueryResult").get("success").getAsInt());
            // the POS's own display asks the backend: a known member, then an unknown one
            d.send("{'method':'onDisplayMemberQuery','displayid':'D1','displayip':'127.0.0.9','membership_id':'M0001',"
                    + "'email':'alex@example.com','displayType':1,'actionType':1}");
            assertEquals(1, d.await("onDisplayMemberQueryResult").get("success").getAsInt());
            d.send("{'method':'onDisplayMemberQuery','displayid':'D1','displayip':'127.0.0.9','membership_id':'M9999',"
                    + "'email':'nobody@example.com','displayType':1,'actionType':1}");
            assertEquals(0, d.await("onDisplayMemberQueryResult").get("success").getAsInt());

            // the settings' sync page pushes data, printers, table layout and code settings to the devices
            main.findViewById(R.id.set).performClick();
            SettingActivity s = AppRun.next(SettingActivity.class, 5000).get();
            // Opening settings shows a manager PIN dialog, which must be confirmed before the sync
            // page can be reached.
            Dialog pin = ShadowDialog.getLatestDialog();
            ((EditText) pin.findViewById(R.id.et_manager)).setText("1111");
            pin.findViewById(R.id.d_makesure_manager).performClick();
            click(s.findViewById(R.id.synchrosetbtn));
            // The sync page's buttons can only be found once it is shown, so this waits up to 5 s
            // for one of them.
            AppRun.idleUntil(() -> s.findViewById(R.id.set_synchrodatabtn) != null, 5000);
            click(s.findViewById(R.id.set_synchrodatabtn));
            assertEquals("1", w.await("OnSyncData").get("content").getAsString());
            click(s.findViewById(R.id.set_synchroprintbtn));
            String printers = w.await("OnSyncPrinter").get("content").getAsString();
            // Printer sync content starts with printer 1 at 127.0.0.2.
            assertTrue(printers, printers.startsWith("1,127.0.0.2,"));
            click(s.findViewById(R.id.set_syncmodelbtn));
            assertTrue(w.await("getTableModelInfo").get("info").getAsString().startsWith("1,"));
            click(s.findViewById(R.id.set_synccodebtn));
            // Code settings arrive as three comma-separated values.
            assertEquals(3, w.await("getActivecodeSetting").get("info").getAsString().split(",").length);
            click(s.findViewById(R.id.set_matchdisplaybtn));
            // Matching displays sends onDisplayBind with displaytype 1 to the display connection.
            assertEquals(1, d.await("onDisplayBind").get("displaytype").getAsInt());
        }
    }

    /** What the backend stand-in kept of the uploads to an endpoint. */
    private static String uploaded(String name) {
        try (InputStream in = new URL(System.getProperty("zenneria.root") + "uploads.php?name=" + name).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
