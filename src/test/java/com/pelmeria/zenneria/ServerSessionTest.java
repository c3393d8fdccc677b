/*
 * Logs waiter, menu-tablet and print-helper connections into the POS server and checks the session
 * messages. These cover login replies and refusals, the waiter list, messages to waiters and to
 * one device, logout, the menu login record and the print helper's online flag. w1 and again log
 * in with raw login messages so their replies can be checked, while w2 logs in through
 * ServerDevice.login and receives the pushes. Order matters: again is refused only while w1 holds
 * W1, and its later login succeeds only after w1's logout.
 */
package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.pelmeria.util.DataUtil;
import com.pelmeria.zenneria.util.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Devices on this machine log in to the POS's TCP server (8900) and talk through it (issue 7, session jobs). */
@RunWith(RobolectricTestRunner.class)
public class ServerSessionTest {
    @Test
    public void devicesLogInAndTalkThroughTheServer() throws Exception {
        AppRun.toMain();
        GlobalParam gp = (GlobalParam) RuntimeEnvironment.getApplication();
        try (ServerDevice w1 = new ServerDevice(); ServerDevice again = new ServerDevice();
             ServerDevice w2 = ServerDevice.login(2, "W2")) {
            w1.send("{'method':'login','devicetype':2,'deviceid':'W1','deviceroom':'Main Hall','directTo':'main'}");
            JsonObject ok = w1.await("onLogin");
            assertEquals("Succ to Login", ok.get("serverResponse").getAsString());
            assertEquals("main", ok.get("directTo").getAsString());
            assertTrue(ok.has("version"));
            assertTrue(ok.has("soldoutDishIds"));
            // the same device id from another connection is refused while the first is connected
            again.send("{'method':'login','devicetype':2,'deviceid':'W1','deviceroom':'Main Hall','directTo':'main'}");
            assertEquals("Devicecode taken.", again.await("onLoginError").get("error").getAsString());

            w1.send("{'method':'getWaiterList'}");
            JsonObject list = w1.await("onWaiterList").getAsJsonObject("waiterList");
            assertEquals("W2", list.getAsJsonObject("W2").get("devicecode").getAsString());

            w1.send("{'method':'sendWaiterMessage','message':'table 3 wants you'}");
            JsonObject m = w2.await("onMessageWaiter");
            assertEquals("table 3 wants you", m.get("message").getAsString());
            assertEquals("W1", m.getAsJsonObject("sender").get("devicecode").getAsString());
            // The sender also receives its own waiter message.
            w1.await("onMessageWaiter");

            w2.send("{'method':'sendDeviceMessage','target':'W1','message':'hi'}");
            assertEquals("W2", w1.await("onMessageDevice").get("sender").getAsString());
            // The target gets the sender's code, and the sender gets a reply carrying the message.
            assertEquals("hi", w2.await("onMessageDevice").get("message").getAsString());

            // logout frees the device id for a new connection
            w1.send("{'method':'logout'}");
            // With a condition that is never true, this just runs the loop for 300 ms so the
            // logout is processed; the result is ignored.
            AppRun.idleUntil(() -> false, 300);
            again.send("{'method':'login','devicetype':2,'deviceid':'W1','deviceroom':'Main Hall','directTo':'main'}");
            again.await("onLogin");

            // a menu tablet's login is recorded; menuLogin registers a device as login does
            try (ServerDevice menu = ServerDevice.login(3, "M1"); ServerDevice menu2 = new ServerDevice()) {
                // The record holds "M1," after M1's login, and M2's menuLogin leaves it unchanged.
                assertEquals("M1,", DataUtil.getSettingStringValueByKey(gp, "menuDeviceLoginRecord"));
                menu2.send("{'method':'menuLogin','devicetype':3,'deviceid':'M2','deviceroom':'Main Hall','directTo':'main'}");
                menu2.await("onLogin");
                assertEquals("M1,", DataUtil.getSettingStringValueByKey(gp, "menuDeviceLoginRecord"));
            }

            // a print helper going online and offline is told to the waiters
            ServerDevice helper = ServerDevice.login(5, "P1");
            assertEquals(1, w2.await("PrinterHelperOnline").get("way").getAsInt());
            assertTrue(gp.isbPrnOnline());
            helper.close();
            assertEquals(0, w2.await("PrinterHelperOnline").get("way").getAsInt());
            assertFalse(gp.isbPrnOnline());
        }
    }
}
