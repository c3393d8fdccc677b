package com.pelmeria.zenneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.zenneria.nano.menuOrder;
import com.pelmeria.zenneria.util.GlobalParam;
import com.pelmeria.zenneria.util.WaiterHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checks the HTTP methods rest on, without the servers. */
@RunWith(RobolectricTestRunner.class)
public class HttpdRulesTest {
    /**
     * A sign seen before is a repeat (the 103 / 1033 replies). Only signs also in the order request list are
     * forgotten, once 60 s older than a later check.
     */
    @Test
    public void signsAreRepeats() {
        GlobalParam gp = (GlobalParam) RuntimeEnvironment.getApplication();
        long now = gp.getTimestamp();
        assertFalse(gp.checkMd5Sign("s1", now));
        assertTrue(gp.checkMd5Sign("s1", now));
        gp.setOrderRequestList("s2", now);
        assertFalse(gp.checkMd5Sign("s2", now));
        assertTrue(gp.checkMd5Sign("s2", now + 59));
        assertFalse(gp.checkMd5Sign("s3", now + 60));
        assertFalse(gp.checkMd5Sign("s2", now + 60));
        assertTrue(gp.checkMd5Sign("s1", now + 60));
    }

    /** Order messages for another method, and waiter requests without content or with an unknown method, get "". */
    @Test
    public void otherRequestsGetNoReply() {
        GlobalParam gp = (GlobalParam) RuntimeEnvironment.getApplication();
        DBView dv = DBView.getInstance(gp);
        DBManager dm = DBManager.getInstance(gp);
        assertEquals("", new menuOrder(dv, dm, gp, gp).MobileOrderMessage2("{\"method\":\"OrderMessage\",\"orderPay_md5sign\":\"x\"}"));
        WaiterHttpUtil waiter = new WaiterHttpUtil(dv, dm, gp, gp);
        assertEquals("", waiter.init("checkPOS", ""));
        assertEquals("", waiter.init("noSuchMethod", "{\"device_id\":\"W1\"}"));
    }
}
