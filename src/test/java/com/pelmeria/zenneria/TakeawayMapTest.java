/*
 * One Robolectric test drives MainActivity through a quick order, pickup and delivery takeaways,
 * opening a takeaway tile, the takeaway and order search boxes, and the self-order list with its
 * PIN-guarded clear. Every step shares one activity, the GlobalParam application and the local
 * database, so the order of steps matters: the pickup made early is reused by the delivery check,
 * the tile tap and the searches. Results are checked through started intents, toasts, dialogs,
 * grid adapter rows and database queries.
 */
package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.TableMapSteps.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListPopupWindow;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.ManagerPass3Dialog;
import com.pelmeria.zenneria.Acitivity.NewTakeawayDialog;
import com.pelmeria.zenneria.Acitivity.TakeawayDetailDialog;
import com.pelmeria.zenneria.util.GlobalParam;
import com.sx.ComboBox.ComboBox;
import com.zenneria.model.OrderPay;
import com.zenneria.model.Takeaway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Map;

/** Quick order, takeaways (list, new, search), order search and the self-order list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = TableMapSteps.OuterContext.class)
public class TakeawayMapTest {
    /**
     * Class name that every path into an order must start, compared with each started intent's
     * component.
     */
    private static final String ORDER = "com.pelmeria.zenneria.Acitivity.OrderFragmentActivity";

    @Test
    public void quickTakeawaySearchAndSelfOrders() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> c = AppRun.toMain();
        outerContext(c);
        MainActivity main = c.get();
        GlobalParam gp = (GlobalParam) main.getApplication();
        DBView db = DBView.getInstance(main);
        // The result is thrown away so that the started() after the next tap returns that tap's
        // intent.
        started();

        // a quick order is a counter sale on table -1, entered as group 9999
        tap(main, R.id.quickbtn);
        Intent quick = started();
        assertEquals(ORDER, quick.getComponent().getClassName());
        assertEquals(9999, quick.getIntExtra("GROUPID", 0));
        // The quick-order id kept in GlobalParam points at an order row whose table id is -1.
        assertEquals(-1, (int) db.querySingleOrderPay(gp.getQuickorderid()).getTable_id());

        // a new takeaway without delivery is made at once
        tap(main, R.id.takeoutbtn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainLayout_takeaway).getVisibility());
        // Tiles are read through the adapter's map items by the tiles() and row() helpers.
        GridView tiles = main.findViewById(R.id.takeawaygridview);
        tap(main, R.id.newtakeawaybtn);
        Dialog d = dialog();
        assertTrue(d instanceof NewTakeawayDialog);
        tap(d, R.id.d_takeaway_makesure_people_numbtn);
        // With no phone entered, confirming only shows the toast and makes no takeaway.
        assertEquals(main.getString(R.string.toast_newtakeaway_inputallinfo), ShadowToast.getTextOfLatestToast());
        type(d, R.id.et_takeaway_phone, "91234567");
        tap(d, R.id.d_takeaway_makesure_people_numbtn);
        assertEquals(1, tiles(tiles, "91234567"));
        Takeaway pickup = db.querySingleTakewayOrderByPhone("91234567");
        // Takeorder 0 marks the pickup; its table id sits at or below -10000, and its order row
        // carries the same id.
        assertEquals(0, pickup.getTakeorder());
        assertTrue(pickup.getM_tableid() <= -10000);
        assertEquals(pickup.getM_tableid(), (int) db.querySingleOrderPay(pickup.getOrderId()).getTable_id());

        // the same phone is refused for a second pickup, but may open a delivery (detail form)
        tap(main, R.id.newtakeawaybtn);
        d = dialog();
        type(d, R.id.et_takeaway_phone, "91234567");
        tap(d, R.id.d_takeaway_makesure_people_numbtn);
        // The pickup phone is refused while it already has a pickup; the dialog stays open for
        // another try.
        assertEquals(main.getString(R.string.toast_memberphone_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((CheckBox) d.findViewById(R.id.chksend)).setChecked(true);
        tap(d, R.id.d_takeaway_makesure_people_numbtn);
        Dialog form = dialog();
        assertTrue(form instanceof TakeawayDetailDialog);
        assertEquals("91234567", ((EditText) form.findViewById(R.id.et_phone)).getText().toString());
        ComboBox area = form.findViewById(R.id.et_area), street = form.findViewById(R.id.et_street),
                address = form.findViewById(R.id.et_address);
        pick(area, 1);
        assertEquals(gp.getLsArea().get(1).getTitle(), area.getText().toString());
        // The street list is expected to be filtered by the chosen area, so entry 0 of the
        // drop-down should be the first street whose taid matches area 1.
        int areaId = gp.getLsArea().get(1).getTaid();
        String firstStreet = null;
        for (int i = 0; i < gp.getLsStreet().size() && firstStreet == null; i++) {
            if (gp.getLsStreet().get(i).getTaid() == areaId) {
                firstStreet = gp.getLsStreet().get(i).getTitle();
            }
        }
        pick(street, 0);
        assertEquals(firstStreet, street.getText().toString());
        tap(form, R.id.d_makesure);
        // The form is refused without a name, even after the area and street are chosen.
        assertEquals(main.getString(R.string.toast_member_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "Kim");
        // The address field is a ComboBox, so it is set directly rather than through type().
        address.setText("7 Harbour Road");
        tap(form, R.id.d_makesure);
        // Two tiles now share the phone: the pickup and the delivery.
        assertEquals(2, tiles(tiles, "91234567"));
        Takeaway contact = db.querySingleTakeawayContact("91234567");
        assertEquals("7 Harbour Road", contact.getAddress());
        assertEquals("Kim", db.querySingleNewTakeaway("91234567").getName());

        // a takeaway tile enters its order as a takeaway
        int tile = row(tiles, "orderid", pickup.getOrderId());
        started();
        // A tap on a grid item is simulated with the view the adapter builds for that position.
        tiles.performItemClick(tiles.getAdapter().getView(tile, null, tiles), tile, tile);
        Intent ta = started();
        assertEquals(ORDER, ta.getComponent().getClassName());
        assertEquals("takeaway", ta.getStringExtra("COSTTYPE"));
        assertEquals(pickup.getM_tableid(), ta.getIntExtra("TABLEID", 0));
        assertEquals(pickup.getOrderId(), ta.getStringExtra("ORDERID"));
        // NAME is "TA" followed by the negated table id, so table -10001 gives "TA10001".
        assertEquals("TA" + (-pickup.getM_tableid()), ta.getStringExtra("NAME"));
        assertEquals("0", ta.getStringExtra("TAKEORDER"));

        // a takeaway is found by its order number or the phone; an unknown one is not
        EditText search = main.findViewById(R.id.order_searchinput_takeaway);
        // The order id without its first character still finds the takeaway.
        search.setText(pickup.getOrderId().substring(1));
        tap(main, R.id.takeaway_search_btn);
        assertEquals(pickup.getOrderId(), started().getStringExtra("ORDERID"));
        search.setText("91234567");
        tap(main, R.id.takeaway_search_btn);
        assertEquals("takeaway", started().getStringExtra("COSTTYPE"));
        search.setText("555");
        tap(main, R.id.takeaway_search_btn);
        assertNull(started());
        // A miss starts nothing and shows the fixed text followed by what was typed.
        assertEquals("Order ID is not exist.555", ShadowToast.getTextOfLatestToast());

        // any order is found by the order search box
        EditText orders = main.findViewById(R.id.order_searchinput);
        orders.setText(gp.getQuickorderid());
        // The order box searches on Enter, not on a button.
        enter(orders);
        Intent found = started();
        assertEquals("takeaway", found.getStringExtra("COSTTYPE"));
        // The quick order's table -1 gives "TA1" by the same rule as takeaway names.
        assertEquals("TA1", found.getStringExtra("NAME"));
        orders.setText("nothing");
        enter(orders);
        assertNull(started());
        assertEquals("Order ID is not exist.nothing", ShadowToast.getTextOfLatestToast());

        // a self-order from a menu tablet shows in the self-order list and opens as "auto"
        tap(main, R.id.ordbtn);
        GridView selfs = main.findViewById(R.id.selfordergridview);
        String self = selfOrder(gp, main);
        // This broadcast, as the HTTP side sends it for a tablet takeaway order, makes the
        // self-order grid reload; idleUntil then waits up to 5000 ms for the new row.
        main.sendBroadcast(new Intent("com.pelmeria.nanohttpd").putExtra("method", "MobileOrderMessageTakeaway"));
        assertTrue(AppRun.idleUntil(() -> row(selfs, "orderid", self) >= 0, 5000));
        int pos = row(selfs, "orderid", self);
        Thread.sleep(550);
        selfs.performItemClick(selfs.getAdapter().getView(pos, null, selfs), pos, pos);
        Intent auto = started();
        // Self-orders open with COSTTYPE "auto" rather than "takeaway".
        assertEquals("auto", auto.getStringExtra("COSTTYPE"));
        assertEquals(self, auto.getStringExtra("ORDERID"));
        ((EditText) main.findViewById(R.id.etsearcher)).setText("0000");
        tap(main, R.id.searchorderbtn);
        assertEquals("Order ID is not exist.0000", ShadowToast.getTextOfLatestToast());

        // clearing all self-orders needs a level-2 PIN
        tap(main, R.id.clearbtn);
        d = dialog();
        assertTrue(d instanceof ManagerPass3Dialog);
        type(d, R.id.et_manager, "2222");
        tap(d, R.id.d_makesure_manager);
        // The level-1 PIN leaves the one self-order in place and the PIN dialog open.
        assertEquals(1, db.querySelfOrderPay().size());
        assertTrue(d.isShowing());
        type(d, R.id.et_manager, "1111");
        tap(d, R.id.d_makesure_manager);
        // The level-2 PIN empties both the table and the grid's adapter.
        assertEquals(0, db.querySelfOrderPay().size());
        assertEquals(0, selfs.getAdapter().getCount());
    }

    private static int tiles(GridView g, String phone) {
        int n = 0;
        // Each adapter item is a map, and a tile counts when its "phone" entry equals the given
        // phone.
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            n += phone.equals(((Map<?, ?>) g.getAdapter().getItem(i)).get("phone")) ? 1 : 0;
        }
        return n;
    }

    /** Chooses a combo box entry as a tap in its drop-down does. */
    private static void pick(ComboBox box, int pos) throws Exception {
        // ComboBox keeps its drop-down in a private field, so reflection is used to reach it.
        java.lang.reflect.Field f = ComboBox.class.getDeclaredField("popup");
        f.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) f.get(box);
        // Child 1 is tapped first so the popup is shown before an item is chosen, as a user would
        // do.
        tap(box.getChildAt(1));
        popup.performItemClick(pos);
    }

    private static void enter(EditText e) {
        // Only the key-down event is sent; the order box acts on that alone.
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** A self-order as the menu tablet's takeaway order leaves it: table -2, open. */
    private static String selfOrder(GlobalParam gp, MainActivity main) {
        // The test writes the row itself instead of going through the HTTP server.
        OrderPay op = new OrderPay();
        op.setTable_id(-2);
        // The id comes from the app's own numbering for table -2, so searches and clicks use a
        // real-format id.
        op.setOrder_id(gp.getOrderNumber(-2, new java.util.Date()));
        op.setPeople_num(1);
        op.setUser("");
        op.setStatus(0);
        op.setTips(new BigDecimal(0));
        op.setDiscount(100);
        op.setStart_time("2026-01-01 12:00:00");
        op.setOrder_datetime("");
        op.setServicediscount(0);
        // Written through DBManager, so DBView queries and the reloaded grid see it.
        DBManager.getInstance(main).addOrderPay(op);
        return op.getOrder_id();
    }
}
