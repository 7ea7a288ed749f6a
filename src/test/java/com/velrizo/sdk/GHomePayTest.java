package com.velrizo.sdk;

import android.content.Intent;

import com.galmera.gameplus.callback.HttpDefaultCallback;
import com.galmera.gameplus.impl.ServerApi;
import com.galmera.gameplus.impl.object.CheckPayResultResponse;
import com.galmera.gameplus.pay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GHome.pay opens the cashier; the order stays unpaid until it is paid, then the pay reports success. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GHomeApplication.class)
public class GHomePayTest extends SdkTestSupport {

    @Test
    public void payCreatesAnOrderThatIsUnpaidUntilPaid() throws Exception {
        initialize();
        assertEquals(Integer.valueOf(0), loginBySms(PHONE).code);

        Result pay = new Result();
        GHome.getInstance().pay(activity, "game-order-1", "1", "mogcoin_60", "trans-1", pay);
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor("the cashier", () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && PayActivity.class.getName().equals(next.getComponent().getClassName())) {
                started.set(next);
            } else if (next != null) {
                System.out.println("started meanwhile: " + next);
            }
            return started.get() != null;
        });
        PayActivity cashier = Robolectric.buildActivity(PayActivity.class, started.get()).setup().get();

        // the web view's part: open the cashier page, which makes the order, and report it loaded
        String page = get(shadowOf(findWebView(cashier.getWindow().getDecorView())).getLastLoadedUrl());
        Matcher m = Pattern.compile("closeWindow\\(0,'([^']+)'\\)").matcher(page);
        assertTrue(page, m.find());
        String orderId = m.group(1);
        cashier.webLoadSuccess();

        AtomicReference<CheckPayResultResponse> status = new AtomicReference<>();
        ServerApi.checkPayResult(this, activity, orderId, new HttpDefaultCallback<CheckPayResultResponse>() {
            @Override
            public void callback(int code, String message, CheckPayResultResponse data) {
                status.set(data);
            }
        });
        waitFor("the order status", () -> status.get() != null);
        assertEquals(0, status.get().getStatus());

        assertTrue(SdkServer.markPaid(orderId));
        cashier.closeWindow(0, orderId);
        assertEquals(pay.message, Integer.valueOf(0), waitFor(pay));
        assertEquals(orderId, pay.data.get("S_orderid"));
        assertEquals("game-order-1", pay.data.get("orderid"));
    }
}
