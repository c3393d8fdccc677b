/*
 * Runs the manager's jobs from app start to the end of a session: it first uploads a paid order,
 * then opens settings behind the manager PIN and works through the printer pane and the manager
 * pane. Each cash step starts from the level the previous one left, so the expected figures (500,
 * 380, 200, 170, 175) only hold in this order. Dialogs are found through ShadowDialog as the
 * latest shown, and work done in the background is waited for with AppRun.idleUntil. Results are
 * checked in the local tables, in the backend's PHP replies, in the text of report dialogs, and in
 * the counts and slips of the printer at 127.0.0.2. The same helpers are static so other tests can
 * reuse them.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.TableMapSteps.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.CashLevelDialog;
import com.pelmeria.zenneria.Acitivity.CheckInDialog;
import com.pelmeria.zenneria.Acitivity.CheckOutDialog;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.ManagerFragment;
import com.pelmeria.zenneria.Acitivity.ManagerPayOrIncomeDialog;
import com.pelmeria.zenneria.Acitivity.ManagerUnpaidTotalDialog;
import com.pelmeria.zenneria.Acitivity.PrintCashDialog;
import com.pelmeria.zenneria.Acitivity.PrintSetFragment;
import com.pelmeria.zenneria.Acitivity.SelectReasonDialog;
import com.pelmeria.zenneria.Acitivity.SettingActivity;
import com.pelmeria.zenneria.Acitivity.OrderFragmentActivity;
import com.pelmeria.zenneria.Acitivity.displayCashDialog;
import com.pelmeria.zenneria.util.UploadData;
import com.zenneria.model.OrderDetail;
import com.zenneria.model.OrderPay;
import com.pelmeria.zenneria.util.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;

/** Settings behind the manager PIN, and the manager pane's jobs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ManagerSettingsFlowTest {

    /**
     * Clicks the settings button, waits up to 5 s for the SettingActivity, answers the PIN dialog
     * with the manager PIN 1111 and checks that it closed; a wrong PIN would fail the assertion.
     */
    static SettingActivity settings(MainActivity main) throws Exception {
        main.findViewById(R.id.set).performClick();
        SettingActivity s = AppRun.next(SettingActivity.class, 5000).get();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.et_manager)).setText("1111");
        pin.findViewById(R.id.d_makesure_manager).performClick();
        assertTrue(!pin.isShowing());
        return s;
    }

    /** A click as a person makes it: after the app's double-click guard has passed. */
    static void click(View v) throws Exception {
        // The condition never holds, so this always idles the full 1100 ms before the click.
        AppRun.idleUntil(() -> false, 1100);
        v.performClick();
    }

    static Dialog dialog() {
        // This is the latest dialog shown, which may be one already closed; the report steps
        // compare it with != to detect a new one.
        return ShadowDialog.getLatestDialog();
    }

    static String backend(String php, String query) throws Exception {
        // zenneria.root must hold a base URL to which the PHP name can be appended; an empty query
        // still leaves a trailing "?".
        try (InputStream in = new URL(System.getProperty("zenneria.root") + php + "?" + query).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void managerPane() throws Exception {
        MainActivity main = AppRun.toMain().get();
        GlobalParam gp = (GlobalParam) RuntimeEnvironment.getApplication();
        DBView db = DBView.getInstance(main);
        // The time in the id keeps each run from reusing an order id the backend already holds.
        String orderId = "A" + System.currentTimeMillis();
        // Done before settings open, so the order is already on the backend when the manager
        // searches for it.
        uploadPaidOrder(main, gp, orderId);
        SettingActivity s = settings(main);

        // choose the cashier printer, test print, make it the main printer
        click(s.findViewById(R.id.printsetbtn));
        // Idles 300 ms so the fragment the click put into rightLayout is attached before it is
        // looked up.
        AppRun.idleUntil(() -> false, 300);
        PrintSetFragment ps = (PrintSetFragment) s.getSupportFragmentManager().findFragmentById(R.id.rightLayout);
        ListView printers = ps.getView().findViewById(R.id.printnamelist);
        printers.performItemClick(printers.getAdapter().getView(0, null, printers), 0, 0);
        long before = printed("127.0.0.2");
        click(ps.getView().findViewById(R.id.set_testprintbtn));
        assertTrue(AppRun.idleUntil(() -> printed("127.0.0.2") > before, 10000));
        click(ps.getView().findViewById(R.id.set_printhostbtn));
        // Making the chosen printer the host sets printer 1 both in GlobalParam and in the stored
        // settings.
        assertEquals(1, gp.getMainPrinter().getPrinter_id());
        assertEquals(1, db.queryUiset().getMainprintid());

        click(s.findViewById(R.id.manager_btn));
        AppRun.idleUntil(() -> false, 300);
        ManagerFragment f = (ManagerFragment) s.getSupportFragmentManager().findFragmentById(R.id.rightLayout);
        View v = f.getView();

        // cash level, safe withdrawal, card and tips levels, daily float
        click(v.findViewById(R.id.cashsetbtn));
        level("1111", "500");
        assertEquals("500", text(v, R.id.cashlevelTv));
        click(v.findViewById(R.id.drawmoneybtn));
        // A withdrawal of 900 from the 500 level is refused with that toast and leaves the dialog
        // open, so 120 is typed into the same field: 500 − 120 = 380.
        level("1111", "900");
        assertEquals(s.getString(R.string.toast_managerFragment_updateinputmoney), ShadowToast.getTextOfLatestToast());
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.et_cashlevel)).setText("120");
        d.findViewById(R.id.d_makesure_cashlevelbtn).performClick();
        assertEquals("380", text(v, R.id.cashlevelTv));
        click(v.findViewById(R.id.creditcardsetbtn));
        level("1111", "70");
        assertEquals("70", text(v, R.id.creditcardlevelTv));
        click(v.findViewById(R.id.tipssetbtn));
        level("1111", "15");
        assertEquals("15", text(v, R.id.tipslevelTv));
        click(v.findViewById(R.id.daily_drawerbtn));
        level("1111", "200");
        // The daily float is saved in the background, so the test waits; it also resets the cash
        // level, from 380 to 200.
        assertTrue(AppRun.idleUntil(() -> "200".equals(text(v, R.id.daily_drawerTv)), 10000));
        assertEquals("200", text(v, R.id.cashlevelTv));
        // The space in the date-time is turned into "+" so it can stand in the query string.
        assertTrue(backend("get_daily_drawer.php", "date_time=" + gp.getCurDateTime().replace(' ', '+')).contains("200"));
        // compareTo ignores the scale, so 200 and 200.00 count as equal.
        assertEquals(0, new BigDecimal(200).compareTo(db.queryCashLevel().getCashlevel()));

        // pay-out with a reason from the list, pay-in typed
        click(v.findViewById(R.id.paybtn));
        d = dialog();
        assertTrue(d instanceof ManagerPayOrIncomeDialog);
        ((EditText) d.findViewById(R.id.et_manager)).setText("1111");
        ((EditText) d.findViewById(R.id.et_manager_cash)).setText("30");
        d.findViewById(R.id.btn_select_reason).performClick();
        d = dialog();
        assertTrue(d instanceof SelectReasonDialog);
        ListView reasons = d.findViewById(R.id.reason_select_listview);
        // Reason 1 in the list is "Supplies"; clicking its name fills the pay-out dialog's reason
        // field.
        reasons.getAdapter().getView(1, null, reasons).findViewById(R.id.item_name).performClick();
        d = dialog();
        assertEquals("Supplies", ((EditText) d.findViewById(R.id.et_manager_reason)).getText().toString());
        d.findViewById(R.id.d_makesure_manager).performClick();
        // A pay-out of 30 lowers 200 to 170, and the pay-in of 5 below raises it to 175.
        assertEquals("170", text(v, R.id.cashlevelTv));
        click(v.findViewById(R.id.incomebtn));
        d = dialog();
        ((EditText) d.findViewById(R.id.et_manager)).setText("1111");
        ((EditText) d.findViewById(R.id.et_manager_cash)).setText("5");
        ((EditText) d.findViewById(R.id.et_manager_reason)).setText("Float top-up");
        d.findViewById(R.id.d_makesure_manager).performClick();
        assertEquals("175", text(v, R.id.cashlevelTv));
        // The local special payments are emptied once uploaded, and only then does the backend
        // list both reasons.
        assertTrue(AppRun.idleUntil(() -> db.querySpecialPayment().isEmpty(), 10000));
        String income = backend("get_income_data_ver_1.php", "");
        assertTrue(income, income.contains("Supplies") && income.contains("Float top-up"));

        // check-in with a staff name and PIN, check-out uploads the attendance
        click(v.findViewById(R.id.checkinbtn));
        d = dialog();
        assertTrue(d instanceof CheckInDialog);
        ((EditText) d.findViewById(R.id.checkin_name_et)).setText("Anna");
        ((EditText) d.findViewById(R.id.checkin_pwd_et)).setText("2222");
        d.findViewById(R.id.checkin_yesbtn).performClick();
        assertEquals("Anna", text(v, R.id.manager_checksname));
        // The check-in stores one attendance row, and the check-out below empties the table once
        // it is uploaded.
        assertEquals(1, db.queryAttence().size());
        click(v.findViewById(R.id.checkoutbtn));
        d = dialog();
        assertTrue(d instanceof CheckOutDialog);
        d.findViewById(R.id.checkout_yesbtn).performClick();
        assertEquals(s.getString(R.string.manage_unchecked), text(v, R.id.manager_checkstatus));
        assertTrue(AppRun.idleUntil(() -> db.queryAttence().isEmpty(), 10000));

        // unpaid summary
        click(v.findViewById(R.id.unpaidtotal_btn));
        d = dialog();
        assertTrue(d instanceof ManagerUnpaidTotalDialog);
        // The only order added was paid and uploaded, so no unpaid orders are counted.
        assertEquals("0", text(d.getWindow().getDecorView(), R.id.unpaid_total_order_nums_val));
        d.findViewById(R.id.d_makesure_manager).performClick();

        // sales report shown and printed
        click(v.findViewById(R.id.printreportbtn));
        d = dialog();
        assertTrue(d instanceof PrintCashDialog);
        Dialog report = d;
        report.findViewById(R.id.d_printbill_displaybtn).performClick();
        // The display button opens a new dialog in the background, so the test waits until the
        // latest dialog is no longer the report dialog.
        assertTrue(AppRun.idleUntil(() -> dialog() != report, 15000));
        assertTrue(dialog() instanceof displayCashDialog);
        StringBuilder sb = new StringBuilder();
        texts(dialog().getWindow().getDecorView(), sb);
        System.out.println("== report " + sb);
        // net sales count what was charged (total due less change), the item discounts the discount money
        assertTrue(sb.toString(), sb.indexOf("Item discounts | 1.30 |") >= 0 && sb.indexOf("Net sales | 16.30 |") >= 0);
        dialog().findViewById(R.id.d_printbill_confirmbtn).performClick();
        click(v.findViewById(R.id.printreportbtn));
        long before2 = printed("127.0.0.2");
        dialog().findViewById(R.id.d_printbill_confirmbtn).performClick();
        assertTrue(AppRun.idleUntil(() -> printed("127.0.0.2") > before2, 15000));

        // category and income reports printed, daily drawer shown
        click(v.findViewById(R.id.print_category_reportbtn));
        long before4 = printed("127.0.0.2");
        dialog().findViewById(R.id.d_printbill_confirmbtn).performClick();
        assertTrue(AppRun.idleUntil(() -> printed("127.0.0.2") > before4, 15000));
        click(v.findViewById(R.id.printrecordbtn));
        long before5 = printed("127.0.0.2");
        android.widget.TimePicker from = dialog().findViewById(R.id.timePickerS);
        // The start time is set to 00:00, so the whole day's income, including the pay-out and
        // pay-in above, falls in range.
        from.setHour(0);
        from.setMinute(0);
        dialog().findViewById(R.id.d_printbill_confirmbtn).performClick();
        assertTrue(AppRun.idleUntil(() -> printed("127.0.0.2") > before5, 15000));
        click(v.findViewById(R.id.dailydrawerbtn));
        Dialog drawer = dialog();
        drawer.findViewById(R.id.d_confirmbtn).performClick();
        assertTrue(AppRun.idleUntil(() -> dialog() != drawer, 15000));
        sb.setLength(0);
        texts(dialog().getWindow().getDecorView(), sb);
        // The daily drawer lists who set it and the 200 float.
        assertTrue(sb.toString(), sb.indexOf("Manager") >= 0 && sb.indexOf("200") >= 0);
        dialog().findViewById(R.id.d_printbill_confirmbtn).performClick();

        // sold-out list, toggle one dish, reset all
        click(v.findViewById(R.id.soldoutbtn));
        ListView sold = v.findViewById(R.id.soldout_lv);
        assertTrue(sold.getAdapter().getCount() > 3);
        ((CheckBox) sold.getAdapter().getView(0, null, sold).findViewById(R.id.cb)).performClick();
        // Each sold-out row is a Map, and the dish id just checked is read from it.
        int dish = (Integer) ((java.util.Map<?, ?>) sold.getAdapter().getItem(0)).get("dish_id");
        assertEquals(1, db.querySoldoutDish(gp.getCurlanguage()).size());
        assertEquals(dish, db.querySoldoutDish(gp.getCurlanguage()).get(0).getDish_id());
        // A raw device login on 8900 is one JSON line ended by CRLF; the 10 s read timeout makes
        // readLine fail instead of hanging.
        try (java.net.Socket device = new java.net.Socket("127.0.0.1", 8900)) {
            device.setSoTimeout(10000);
            device.getOutputStream().write(("{\"method\":\"login\",\"devicetype\":2,\"deviceid\":\"W9\","
                    + "\"deviceroom\":\"Main Hall\",\"directTo\":\"main\"}\r\n").getBytes("UTF-8"));
            String reply = new java.io.BufferedReader(new java.io.InputStreamReader(device.getInputStream(), "UTF-8")).readLine();
            // Sold-out dish ids come as a comma-ended list, so the single dish appears as "id,".
            assertTrue(reply, reply.contains("\"soldoutDishIds\":\"" + dish + ",\""));
        }
        click(v.findViewById(R.id.soldout_resetall));
        assertEquals(0, db.querySoldoutDish(gp.getCurlanguage()).size());

        // staff display switch
        CheckBox staff = v.findViewById(R.id.chk_staff);
        boolean was = gp.isStaffon();
        staff.performClick();
        assertEquals(!was, gp.isStaffon());
        // The switch is stored as 1 when on and 0 when off.
        assertEquals(was ? 0 : 1, db.queryUiset().getStaffon());

        // search by order id, a row's details; reprint it
        ((EditText) v.findViewById(R.id.etsearcher)).setText(orderId);
        click(v.findViewById(R.id.searchorderbtn));
        ListView history = v.findViewById(R.id.odrerpay_lv);
        assertTrue(AppRun.idleUntil(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1, 10000));
        // A long click on the one matching row loads its two lines and totals into the pane.
        history.getOnItemLongClickListener().onItemLongClick(history, history.getAdapter().getView(0, null, history), 0, 0);
        ListView lines = v.findViewById(R.id.f_order_activity_costListView);
        assertTrue(AppRun.idleUntil(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 2, 10000));
        assertEquals("16.30", text(v, R.id.totalpriceTv));
        assertEquals("1.30", text(v, R.id.p_discountTv));
        long before3 = printed("127.0.0.2");
        // The reprint adds up: 13.00 + 3.00 = 16.00, plus 1.60 tax, less 1.30 off the first dish,
        // gives 16.30.
        click(v.findViewById(R.id.printbillbtn));
        // the reprint gives the bill's price, tax, discount and total
        assertTrue(AppRun.idleUntil(() -> OrderingMoreTest.since("127.0.0.2", before3)
                .matches("(?s).*Dish 1.*Price +\\$16\\.00.*Tax +\\$1\\.60.*Discount +\\$1\\.30.*Total +\\$16\\.30.*"), 15000));

        // modify: the order opens again in bill-modify mode
        click(v.findViewById(R.id.modifybtn));
        OrderFragmentActivity order = AppRun.next(OrderFragmentActivity.class, 10000).get();
        // Modify sets GlobalParam's bill-modify flag and opens the order with the extras COSTTYPE
        // "room" and GROUPID 9988.
        assertTrue(gp.isForBillModify());
        assertEquals("room", order.getIntent().getStringExtra("COSTTYPE"));
        assertEquals(9988, order.getIntent().getIntExtra("GROUPID", 0));
        // The order was removed locally when it was uploaded; it is back in the local tables, both
        // lines included, for modifying.
        assertNotNull(db.querySingleOrderPay(orderId));
        assertEquals(2, db.queryOrderDetailById(orderId).size());
        assertTrue(s.isFinishing());
    }

    /**
     * A paid order in the app's tables, uploaded as a cash checkout leaves it: 16.00 of dishes, 10% off the first (1.30),
     * tax 1.60, billed 16.30 (last_value), 20.00 handed over, change 3.70; total_price and discount_value left 0.
     */
    static void uploadPaidOrder(MainActivity main, GlobalParam gp, String orderId) throws Exception {
        OrderPay op = new OrderPay();
        op.setOrder_id(orderId);
        op.setTable_id(1);
        op.setTotal_price(BigDecimal.ZERO);
        op.setPeople_num(2);
        // A discount of 90 on the 13.00 dish is the 1.30 set as the real discount.
        op.setDiscount(90);
        op.setDiscountReal(new BigDecimal("1.30"));
        op.setPayway("Cash");
        op.setStatus(2);
        op.setTips(BigDecimal.ZERO);
        op.setService_charge(BigDecimal.ZERO);
        op.setDiscount_value(BigDecimal.ZERO);
        op.setLast_value(new BigDecimal("16.30"));
        op.setOrder_datetime(gp.getCurDateTime());
        op.setStart_time(gp.getCurDateTime());
        op.setUser("1");
        DBManager dbm = DBManager.getInstance(main);
        dbm.addOrderPay(op);
        dbm.updateOrderPay_account(orderId, new BigDecimal("1.60"), new BigDecimal("20.00"), new BigDecimal("3.70"), BigDecimal.ZERO,
                new BigDecimal("16.30"), gp.getCurDateTime(), BigDecimal.ZERO, "Cash", "", "", 0, BigDecimal.ZERO, 0);
        // Two dishes at 13.00 and 3.00 make the 16.00 of dishes.
        for (int i = 1; i <= 2; i++) {
            OrderDetail od = new OrderDetail();
            od.setOrder_id(orderId);
            od.setSeq(i);
            od.setDish_id(i);
            od.setDish_name("Dish " + i);
            od.setNumber(1);
            od.setPrice(new BigDecimal(i == 1 ? "13.00" : "3.00"));
            od.setDish_price(new BigDecimal(i == 1 ? "13.00" : "3.00"));
            od.setStatus(2);
            od.setStart_time(gp.getCurDateTime());
            // Each line gets a sign of its own, the order id followed by the seq.
            od.setMd5_sign(orderId + i);
            dbm.addOrderDetail(od);
        }
        UploadData up = new UploadData();
        up.init(main);
        up.upload(orderId);
        DBView db = DBView.getInstance(main);
        // The upload is done in the background, and the order leaving the local tables is what the
        // wait takes as its end.
        assertTrue(AppRun.idleUntil(() -> db.querySingleOrderPay(orderId) == null, 10000));
    }

    /**
     * Collects every TextView's text depth-first, each followed by " | ", which is why report
     * checks look for "label | value |".
     */
    static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Expects a CashLevelDialog on top, types the PIN and the amount, and confirms; the dialog
     * decides what to do with them.
     */
    private static void level(String pin, String money) {
        Dialog d = dialog();
        assertTrue(d instanceof CashLevelDialog);
        ((EditText) d.findViewById(R.id.et_manager_cashlevel)).setText(pin);
        ((EditText) d.findViewById(R.id.et_cashlevel)).setText(money);
        d.findViewById(R.id.d_makesure_cashlevelbtn).performClick();
    }
}
