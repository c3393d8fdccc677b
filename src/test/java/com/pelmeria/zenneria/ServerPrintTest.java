/*
 * Sends each kind of print job from a waiter handheld while a print helper is connected. It checks
 * whether the POS prints the job itself, read back with prints, or forwards it to the helper.
 * Printer 1 is first made the main printer in the application state and in the database. Later
 * steps open table T1 for bill and group prints and send a takeaway order with its bill. Finally
 * the test opens T1's order screen from the main grid, found through row and status, and checks
 * the toast raised by a helper's printFeedBack.
 */
package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.util.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Print jobs the devices send through 8900: printed by the POS on its printers, or handed to the print helpers. */
@RunWith(RobolectricTestRunner.class)
public class ServerPrintTest {
    /**
     * Reads all output since the start (0), so text from any earlier job on that printer also
     * matches; waits up to 60000 ms.
     */
    private static boolean prints(String ip, String text) throws Exception {
        return AppRun.idleUntil(() -> OrderingMoreTest.since(ip, 0).contains(text), 60000);
    }

    @Test
    public void printJobsFromTheDevices() throws Exception {
        MainActivity main = AppRun.toMain().get();
        GlobalParam gp = (GlobalParam) main.getApplication();
        DBView db = DBView.getInstance(gp);
        // The main printer id is set in the application's fields and in the database.
        gp.updateUiSetMainPrintid(1);
        gp.setMainPrinter(1);
        DBManager.getInstance(gp).updateUisetMainPrintid(1);
        try (ServerDevice w = ServerDevice.login(2, "W1"); ServerDevice helper = ServerDevice.login(5, "P1")) {
            // a printer of the POS prints the job itself; any other printer id goes to the print helpers
            w.send("{'method':'PrintMessage','deviceId':'W1','printid':1,'printway':'other','printmsg':'HELLO FROM W1'}");
            assertTrue(prints("127.0.0.2", "HELLO FROM W1"));
            w.send("{'method':'PrintMessage','deviceId':'W1','printid':9,'printway':'other','printmsg':'TO HELPER'}");
            assertEquals("TO HELPER", helper.await("onPrintMessage").get("printmsg").getAsString());

            // printid 2 prints on the other printer, checked by the dish title.
            w.send("{'method':'PrintKitchenMessage','deviceId':'W1','printid':2,'printway':'order','company':'Demo',"
                    + "'table':'T9','staff':'Anna','personnum':2,'menu':[{'title':'Pork Dumplings','number':2,'addtions':'',"
                    + "'memo':'','chase':'','price':'27'}]}");
            assertTrue(prints("127.0.0.3", "Pork Dumplings"));
            w.send("{'method':'PrintKitchenMessage','deviceId':'W1','printid':9,'printway':'order','company':'Demo',"
                    + "'table':'T9','staff':'Anna','personnum':2,'menu':[]}");
            assertEquals("T9", helper.await("onPrintKitchenMessage").get("table").getAsString());

            w.send("{'method':'OrderCodePrintMessage','tablename':'T1','order_code':'4321'}");
            assertTrue(prints("127.0.0.2", "4321"));

            // the cash drawer kick for a helper's printer goes to the helpers
            w.send("{'method':'onOpenCashMessage','deviceId':'W1','printid':9,'foot':1}");
            assertEquals(1, helper.await("onOpenCashMessage").get("foot").getAsInt());

            // a table with an order: its bill's discounts are written before the helper prints it; order groups print
            w.send("{'method':'openTable','deviceid':'1','deviceids':'1,','code':'','number':2,'uid':'1','deviceroom':'Main Hall'}");
            String order = w.await("openTable").get("orderid").getAsString();
            w.send("{'method':'clientOrder','deviceid':'1','orderid':'" + order + "','dishid':'3','number':'1','totalprice':13.5,"
                    + "'printer':'2','subtotalprice':0,'extraPrice':0,'memo':'','additions':'','addtionids':'','discount':'100',"
                    + "'md5_sign':'g1'}");
            w.await("updateOrderInfo");
            // The line's num is read back so PrintBillMessage's menu can address it.
            int num = db.queryOrderDetailById(order).get(0).getNum();
            w.send("{'method':'PrintBillMessage','deviceId':'W1','printid':9,'printway':'bill','printnumber':1,"
                    + "'info':{'orderid':'" + order + "','intdiscount':10,'isquick':false},"
                    + "'menu':[{'menuNum':" + num + ",'discount_real':90}]}");
            // The bill's discounts (90 for the order and for the line through discount_real) are
            // checked only after the helper's await has returned.
            assertEquals(order, helper.await("onPrintBillMessage").getAsJsonObject("info").get("orderid").getAsString());
            assertEquals(90, db.querySingleOrderPay(order).getDiscount());
            assertEquals(90, db.queryOrderDetailById(order).get(0).getDish_discount());
            w.send("{'method':'printOrderGroup','orderId':'" + order + "','tableName':'T1','groupid':0,'groupOrder':1}");
            assertTrue(prints("127.0.0.2", "T1"));

            // a device's order with its bill: an order without a table prints under the takeaway title
            w.send("{'method':'clientOrder','deviceid':'0','orderid':'-P1','dishid':'1','number':'1','totalprice':8.5,"
                    + "'printer':'2','subtotalprice':0,'extraPrice':0,'memo':'','additions':'','addtionids':'','discount':'100',"
                    + "'md5_sign':'g2'}");
            w.await("clientOrder");
            // print_invoice 1 with print_id 1 has the POS print the bill itself; the order has
            // tableId -1 and an empty detail, and its title reads "Takeaway -1".
            w.send("{'method':'OrderMessageFromMobile','deviceid':'W1','print_invoice':1,'print_id':1,'md5_sign':'pb1',"
                    + "'tableId':-1,'orderId':'-P1','discount':100,'tips':0,'detail':[]}");
            w.await("OnOrderMessage");
            assertTrue(prints("127.0.0.2", "Takeaway -1"));

            // a print helper's feedback reaches the open order screen: a failed printer is named
            GridView tables = main.findViewById(R.id.tablegridview);
            // T1's tile must show status "2" before it is clicked.
            assertTrue(AppRun.idleUntil(() -> "2".equals(status(tables, "T1")), 10000));
            Thread.sleep(550);
            int pos = row(tables, "T1");
            // The tile view is built from the adapter and its image is clicked to open
            // OrderFragmentActivity, which next awaits for up to 20000 ms.
            View item = tables.getAdapter().getView(pos, null, tables);
            item.findViewById(R.id.ItemImage).performClick();
            AppRun.next(OrderFragmentActivity.class, 20000);
            // A failed result 0 for pid 2 is expected to raise a toast ending in that printer's
            // name, "Kitchen"; String.valueOf avoids a null when no toast exists yet.
            helper.send("{'method':'printFeedBack','result':0,'pid':2}");
            assertTrue(AppRun.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(": Kitchen"), 10000));
        }
    }

    /**
     * Linear scan over the adapter's item maps by itemName; returns -1 when no tile has the name.
     */
    private static int row(GridView g, String name) {
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            if (name.equals(((Map<?, ?>) g.getAdapter().getItem(i)).get("itemName"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null for an absent tile; String.valueOf turns a missing itemStatus into the text
     * "null".
     */
    private static String status(GridView g, String name) {
        int i = row(g, name);
        return i < 0 ? null : String.valueOf(((Map<?, ?>) g.getAdapter().getItem(i)).get("itemStatus"));
    }
}
