/*
 * Checks PayDBUtil's order store on the Robolectric application context. Four orders for gem_10
 * are inserted and each is given a pay status: A SUCCESS, B VERIFY_FAILED, C FAILED, and the
 * fourth VERIFY_FAILED. The queries, the comma-joined list of failed order ids, init and
 * resetPayStatus are each checked against what that leaves.
 */
package com.weltaria.pay;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayDBUtilTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final PayDBUtil store = PayDBUtil.getInstance();

    @Test
    public void keepsOrdersAndListsTheFailedOnes() {
        // The fourth order number is the one the test treats as a sentinel: getAllFailedOrderID is
        // expected to leave it out.
        for (String orderNum : new String[]{"A", "B", "C", "1000000000000000000000000"}) {
            PayData data = new PayData();
            data.orderNum = orderNum;
            data.productId = "gem_10";
            store.insertOrderSign(ctx, data);
        }
        // Only A gets the longer call with a platform order number and two more values, and the
        // query on orderNum='A' expects plt-A back in pltOrderNum.
        store.modifyPayStatus(ctx, "A", PaySqliteHelper.PayStatus.SUCCESS, "plt-A", "6", 1);
        store.modifyPayStatus(ctx, "B", PaySqliteHelper.PayStatus.VERIFY_FAILED, "bad sign");
        store.modifyPayStatus(ctx, "C", PaySqliteHelper.PayStatus.FAILED, "unpaid");
        store.modifyPayStatus(ctx, "1000000000000000000000000", PaySqliteHelper.PayStatus.VERIFY_FAILED, "");
        assertEquals(4, store.queryAll(ctx, "SELECT * FROM pay_order").size());
        assertEquals("plt-A", store.queryAll(ctx, "SELECT * FROM pay_order WHERE orderNum='A'").get(0).pltOrderNum);
        // queryFailureOrder finds one row for B and none for A.
        assertEquals(1, store.queryFailureOrder(ctx, "B").size());
        assertEquals(0, store.queryFailureOrder(ctx, "A").size());
        // The sentinel order is skipped, and being last it leaves no trailing comma.
        assertEquals("A,B", store.getAllFailedOrderID(ctx));

        // init runs on a store that already holds rows, and the next two checks record what it
        // leaves: no rows from queryFailureAllOrder, yet the same A,B list.
        store.init(ctx);
        assertEquals(0, store.queryFailureAllOrder(ctx).size());
        assertEquals("A,B", store.getAllFailedOrderID(ctx));
        // resetPayStatus with FAILED is expected to put C back to payStatus ORDER, making it the
        // first row the query reads.
        store.resetPayStatus(ctx, "FAILED");
        assertEquals("C", store.queryAll(ctx, "SELECT * FROM pay_order WHERE payStatus='ORDER'").get(0).orderNum);
    }
}
