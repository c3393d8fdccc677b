package com.pelmeria.zenneria;

import static com.pelmeria.zenneria.TableMapSteps.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.Acitivity.CashBoxPinDialog;
import com.pelmeria.zenneria.Acitivity.ClockInOutDialog;
import com.pelmeria.zenneria.Acitivity.MainActivity;
import com.pelmeria.zenneria.Acitivity.ManagerPass4Dialog;
import com.pelmeria.zenneria.Acitivity.MemberAddDialog;
import com.pelmeria.zenneria.Acitivity.MemberDetailDialog;
import com.pelmeria.zenneria.Acitivity.MemberOperatorDialog;
import com.pelmeria.zenneria.Acitivity.MemberQueryDialog;
import com.pelmeria.zenneria.util.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cash drawer, clock in/out, simple upload, settings gate, members, customer-display member input. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = TableMapSteps.OuterContext.class)
public class TableMapToolsTest {
    @Test
    public void drawerClockUploadSettingsMembers() throws Exception {
        ActivityController<MainActivity> c = AppRun.toMain();
        outerContext(c);
        MainActivity main = c.get();
        GlobalParam gp = (GlobalParam) main.getApplication();
        DBView db = DBView.getInstance(main);

        // no main printer chosen yet, then a level-1 PIN, are refused; the manager's opens the drawer
        tap(main, R.id.cashboxbtn);
        assertEquals(main.getString(R.string.toast_pleaseSetMainPrint), ShadowToast.getTextOfLatestToast());
        gp.updateUiSetMainPrintid(1);
        gp.setMainPrinter(1);
        DBManager.getInstance(main).updateUisetMainPrintid(1);
        tap(main, R.id.cashboxbtn);
        Dialog d = dialog();
        assertTrue(d instanceof CashBoxPinDialog);
        type(d, R.id.et_cashbox, "2222");
        tap(d, R.id.d_makesure_cashbox);
        assertEquals(main.getString(R.string.toast_staff_no_right), ShadowToast.getTextOfLatestToast());
        long drawer = printed("127.0.0.2");
        type(d, R.id.et_cashbox, "1111");
        tap(d, R.id.d_makesure_cashbox);
        assertFalse(d.isShowing());
        assertTrue("drawer kick sent", AppRun.idleUntil(() -> OrderingMoreTest.since("127.0.0.2", drawer).contains("\u001bp\u0000\u0019\u00fa"), 30000));

        // an unknown PIN is refused; a staff PIN clocks in, and the record leaves once the backend has it
        tap(main, R.id.clockbtn);
        d = dialog();
        assertTrue(d instanceof ManagerPass4Dialog);
        type(d, R.id.et_manager, "9999");
        tap(d, R.id.d_makesure_manager);
        assertEquals(main.getString(R.string.toast_protectionactivity_pwderror), ShadowToast.getTextOfLatestToast());
        type(d, R.id.et_manager, "2222");
        tap(d, R.id.d_makesure_manager);
        d = dialog();
        assertTrue(d instanceof ClockInOutDialog);
        d.findViewById(R.id.btnClockIn).performClick();
        assertEquals("Anna", db.queryStaffClock().get(0).getStaffname());
        assertEquals("in", db.queryStaffClock().get(0).getStatus());
        assertTrue("uploaded", AppRun.idleUntil(() -> db.queryStaffClock().isEmpty(), 20000));

        // the simple upload screen
        started();
        tap(main, R.id.upload_data_btn);
        Intent up = started();
        assertEquals("com.pelmeria.zenneria.Acitivity.UploadData2Activity", up.getComponent().getClassName());
        assertEquals("simple", up.getStringExtra("uploadType"));

        // settings open behind the level-2 PIN; a level-1 PIN closes them
        tap(main, R.id.set);
        Intent set = started();
        assertEquals("", set.getStringExtra("source"));
        ActivityController<com.pelmeria.zenneria.Acitivity.SettingActivity> s = org.robolectric.Robolectric
                .buildActivity(com.pelmeria.zenneria.Acitivity.SettingActivity.class, set).setup();
        d = dialog();
        type(d, R.id.et_manager, "2222");
        tap(d, R.id.d_makesure_manager);
        assertTrue(s.get().isFinishing());
        s = org.robolectric.Robolectric.buildActivity(com.pelmeria.zenneria.Acitivity.SettingActivity.class, set).setup();
        d = dialog();
        type(d, R.id.et_manager, "1111");
        tap(d, R.id.d_makesure_manager);
        assertFalse(d.isShowing());
        assertFalse(s.get().isFinishing());
        s.pause().stop().destroy();

        // a new member is created at the backend and kept locally; an existing number is refused
        tap(main, R.id.memberbtn);
        d = dialog();
        assertTrue(d instanceof MemberOperatorDialog);
        tap(d, R.id.d_member_add);
        Dialog add = dialog();
        assertTrue(add instanceof MemberAddDialog);
        type(add, R.id.et_membernumber, "M0100");
        type(add, R.id.et_phone, "0400000100");
        type(add, R.id.et_email, "kim@example.com");
        type(add, R.id.et_name, "Kim Member");
        type(add, R.id.et_address, "7 Harbour Road");
        tap(add, R.id.d_makesure);
        assertTrue("created", AppRun.idleUntil(() -> !db.GetMemberExist("M0100", "0400000100").isEmpty(), 20000));
        tap(main, R.id.memberbtn);
        tap(dialog(), R.id.d_member_add);
        add = dialog();
        type(add, R.id.et_membernumber, "M0001");
        type(add, R.id.et_phone, "0400000111");
        type(add, R.id.et_email, "other@example.com");
        type(add, R.id.et_name, "Other");
        tap(add, R.id.d_makesure);
        String exists = main.getString(R.string.toast_memberid_exist);
        assertTrue(AppRun.idleUntil(() -> exists.equals(title(dialog())), 20000));
        assertTrue(add.isShowing());
        add.dismiss();

        // a member is looked up at the backend and shown
        tap(main, R.id.memberbtn);
        tap(dialog(), R.id.d_member_query);
        Dialog query = dialog();
        assertTrue(query instanceof MemberQueryDialog);
        type(query, R.id.et_membernumber, "M0001");
        tap(query, R.id.d_makesure);
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(x -> x instanceof MemberDetailDialog), 20000));

        // the customer display's member form (TCP onDisplayMemberAdd) opens the add form filled in
        JsonObject m = new JsonObject();
        m.addProperty("phone", "0400000200");
        m.addProperty("email", "lee@example.com");
        m.addProperty("name", "Lee");
        m.addProperty("title", "Mr.");
        m.addProperty("address", "9 Hill Road");
        main.displayMemberAdd(m);
        String notice = "Lee" + main.getString(R.string.memberinput_success);
        assertTrue(AppRun.idleUntil(() -> notice.equals(title(dialog())), 5000));
        Dialog filled = null;
        for (Dialog x : ShadowDialog.getShownDialogs()) {
            if (x instanceof MemberAddDialog && x.isShowing()) {
                filled = x;
            }
        }
        assertEquals("0400000200", ((EditText) filled.findViewById(R.id.et_phone)).getText().toString());
        assertEquals(R.id.rbtnMale, ((RadioGroup) filled.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
    }

    private static String title(Dialog d) {
        android.widget.TextView t = d == null ? null : d.findViewById(R.id.title);
        return t == null ? null : t.getText().toString();
    }
}
