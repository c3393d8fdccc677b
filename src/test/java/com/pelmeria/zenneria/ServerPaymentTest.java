/*
 * Settles one table end to end. A waiter handheld (w) opens table 8 and orders two dishes, while a
 * second waiter (w2) and a cashier-window connection listen. Then readyBill, splitBill, the
 * transaction messages between waiter and window, and lastBill run in that order, each checked by
 * the pushed reply and the stored order, split and table rows. The window logs in with a raw login
 * message of device type 12 instead of ServerDevice.login. It ends with the per-day serial number
 * that waiters send.
 */
package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.util.GlobalParam;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/** Paying a table from a waiter handheld and the cashier window through 8900. */
@RunWith(RobolectricTestRunner.class)
public class ServerPaymentTest {
    @Test
    public void waiterAndCashierWindowSettleATable() throws Exception {
        AppRun.toMain();
        GlobalParam gp = (GlobalParam) RuntimeEnvironment.getApplication();
        DBView db = DBView.getInstance(gp);
        try (ServerDevice w = ServerDevice.login(2, "W1"); ServerDevice w2 = ServerDevice.login(2, "W2");
             ServerDevice window = new ServerDevice()) {
            window.send("{'method':'login','devicetype':12,'deviceid':'C1','deviceroom':'127.0.0.1','directTo':'main'}");
            window.await("onLogin");
            // Device id '8' names table 8, which later messages address as tableId 8.
            w.send("{'method':'openTable','deviceid':'8','deviceids':'8,','code':'','number':2,'uid':'1','deviceroom':'Main Hall'}");
            String order = w.await("openTable").get("orderid").getAsString();
            // Dish 1 costs 8.5 and dish 2 costs 9, so the table totals 17.5, the total that
            // OpWindowShow sends; distinct md5_sign values keep the second line from being dropped
            // as a repeat.
            for (int dish = 1; dish <= 2; dish++) {
                w.send("{'method':'clientOrder','deviceid':'8','orderid':'" + order + "','dishid':'" + dish + "','number':'1',"
                        + "'totalprice':" + (dish == 1 ? "8.5" : "9") + ",'printer':'2','subtotalprice':0,'extraPrice':0,"
                        + "'memo':'','additions':'','addtionids':'','discount':'100','md5_sign':'p" + dish + "'}");
                w.await("updateOrderInfo");
            }
            // Clearing w2's messages keeps its readyBill await from matching anything pushed
            // earlier.
            w2.got.clear();

            // readyBill: the other waiters and the cashier window learn of it, the asking waiter gets the splits so far
            w.send("{'method':'readyBill','deviceid':'W1','tableId':8,'orderId':'" + order + "','orderstatus':3,'splitdish':0}");
            assertEquals(order, w2.await("readyBill").get("orderId").getAsString());
            assertEquals(order, window.await("readyBill").get("orderId").getAsString());
            JsonObject info = w.await("splitBillInfo");
            // No split has been paid yet, so the split list is empty.
            assertEquals(0, info.getAsJsonArray("detail").size());
            assertEquals(3, gp.getTableByTableid(8).getM_orderstatus());

            // splitBill pays the spring rolls alone
            OrderDetail rolls = db.queryOrderDetailById(order).get(0);
            // dishidstrs pairs the line's num with a count of 1.
            w.send("{'method':'splitBill','deviceid':'W1','opdiscount':100,'orderid':'" + order + "','change':0,"
                    + "'dishidstrs':'" + rolls.getNum() + ":1','memberid':null,'ordertime':'2026-12-17 12:00:00','payway':'Cash',"
                    + "'dishprice':8.5,'personnum':1,'price':8.5,'serviceprice':0,'tips':0,'totaldue':8.5,'vatprice':0,"
                    + "'coupon':0,'point':0}");
            assertEquals(1, w.await("OnSplitBill").get("numst").getAsInt());
            assertEquals(1, db.queryOrderSplit(order).size());
            // With splitdish 1, the repeat readyBill returns the one paid split.
            w.send("{'method':'readyBill','deviceid':'W1','tableId':8,'orderId':'" + order + "','orderstatus':3,'splitdish':1}");
            assertEquals(1, w.await("splitBillInfo").getAsJsonArray("detail").size());

            // the cashier window shows the amount; the transaction ends or fails
            w.send("{'method':'readyTransaction','tableId':8,'orderId':'" + order + "','lastprice':9}");
            assertEquals(0, window.await("readyTransaction").get("lastprice").getAsBigDecimal().compareTo(new BigDecimal(9)));
            w.send("{'method':'OpWindowShow','info':'[]','tableid':8,'total':17.5,'orderid':'" + order + "','lastprice':9,"
                    + "'tip':0,'discount':100,'service':0,'vat':0,'coupon':0,'point':0}");
            assertEquals(order, window.await("WindowShow").get("orderid").getAsString());
            // The window's errTransaction reaches the waiter, and a finishTransaction sent after
            // it still goes through.
            window.send("{'method':'errTransaction'}");
            w.await("errTransaction");
            window.send("{'method':'finishTransaction','orderid':'" + order + "'}");
            assertEquals(order, w.await("finishTransaction").get("orderid").getAsString());

            // lastBill settles and closes the table
            w.send("{'method':'lastBill','deviceid':'W1','orderid':'" + order + "','vat':0,'gathering':10,'oddChange':1,"
                    + "'serviceCharge':0,'lastPrice':9,'paydatetime':'2026-12-17 12:05:00','tips':0,'payway':'Cash','tableid':8,"
                    + "'group':" + db.queryTableById(8).getM_tablegroup() + ",'discount':100,'remark':'paid','servicediscount':0,"
                    + "'coupon':0,'point':0,'memberid':null}");
            // The other waiter learns of the close through FinishTable; the stored order then
            // holds total due 10 (the amount gathered), and the table status returns to 0.
            assertEquals(order, w2.await("FinishTable").get("orderid").getAsString());
            OrderPay paid = db.querySingleOrderPay(order);
            assertEquals(2, paid.getStatus());
            assertEquals("Cash", paid.getPayway());
            assertEquals(0, new BigDecimal(10).compareTo(paid.getTotal_due()));
            assertEquals(0, db.queryTableById(8).getM_tablestatus());

            // a waiter's serial number is kept per day
            w.send("{'method':'updateSerialnumberFromWaiter','serial_number':7,'date_str':'20261217'}");
            assertTrue(AppRun.idleUntil(() -> db.getSerialNumber("20261217") != null, 5000));
            // A second serial for the same date replaces the first (8 is read back), and no reply
            // is awaited, so both steps poll.
            w.send("{'method':'updateSerialnumberFromWaiter','serial_number':8,'date_str':'20261217'}");
            assertTrue(AppRun.idleUntil(() -> db.getSerialNumber("20261217").getSerial_number() == 8, 5000));
        }
    }
}
