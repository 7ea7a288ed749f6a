package com.quanefen.sight.start;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.galmera.gameplus.pay.PayActivity;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.TextInput;
import com.quanefen.sight.db.methods.PaymentMethods;
import com.quanefen.sight.model.PurchaseInfo;
import com.quanefen.sight.view.AgeVerificationActivity;
import com.quanefen.sight.view.CurrencyHistoryActivity;
import com.quanefen.sight.view.CurrencyShopActivity;
import com.quanefen.sight.view.HomeActivity;
import com.quanefen.sight.view.PointExpirationDateActivity;
import com.quanefen.sight.view.ServiceUsageActivity;
import com.velrizo.sdk.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.GameServer;
import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the app's start: Home's drawer → service usage (status, history, kupo-nut expiry),
 * its shop button → age verification (no birth month on the server yet) → coin shop; the coin shop from the
 * drawer's coin "+" → purchase/transaction → GHome.pay → the SDK's cashier and order polling, unpaid and paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

    private final SightHost host = new SightHost(null);

    @Before
    public void startServers() throws Exception {
        SightHost.startServers();
    }

    @After
    public void stopServers() {
        host.close();
        GameServer.refusePointHistory = false;
        SightHost.stopServers();
    }

    private static String text(android.app.Activity screen, int id) {
        return HomeJobsTest.text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void serviceUsageShowsTheServersStatusHistoryAndNutExpiry() {
        HomeJobsTest.home(host).findViewById(R.id.menu_status).performClick();
        ServiceUsageActivity usage = host.waitFor(ServiceUsageActivity.class);
        host.runUntil("the status", () -> text(usage, R.id.txt_moogle_coins_count).equals("10"));
        assertEquals("2", text(usage, R.id.txt_kupo_nuts_count)); // the account's nut and the day's grant
        // the plan's guide (over https, as the app's page view asks) loads in the page view
        openPage(R.id.icon_plan_info, "https://127.0.0.1:18443/app-web/guide/service-plan/");

        // the history that cannot be loaded shows the warning; its retry loads it
        GameServer.refusePointHistory = true;
        host.tap(R.id.btn_currency_history);
        CurrencyHistoryActivity history = host.waitFor(CurrencyHistoryActivity.class);
        host.waitForText("The history could not be loaded.");
        GameServer.refusePointHistory = false;
        host.tap(R.id.btn_action);
        host.waitForText("There is no history."); // no nut spent yet (type 1)
        host.tap("Received");
        host.waitForText("Bonus"); // the account's coin bonus (type 2)
        String shown = SightHost.texts(history.getWindow().getDecorView());
        assertTrue(shown, shown.matches(".*\\| Bonus \\| 20\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d \\| \\+10 \\|.*"));
        history.onBackPressed();

        host.waitFor(ServiceUsageActivity.class);
        host.tap(R.id.icon_kupo_nuts_info);
        assertTrue(host.dialogShowing().contains("2 | Free Plan | 30 | Expiration Dates"));
        host.tap(R.id.txt_btn);
        PointExpirationDateActivity expiry = host.waitFor(PointExpirationDateActivity.class);
        host.runUntil("the nuts", () -> text(expiry, R.id.txt_current_count).equals("2"));
    }

    @Test
    public void ageVerificationSendsTheBirthMonthShowsTheLimitsAndOpensTheShop() {
        HomeJobsTest.home(host).findViewById(R.id.menu_status).performClick();
        host.waitFor(ServiceUsageActivity.class);
        host.tap(R.id.btn_currency_shop);
        AgeVerificationActivity age = host.waitFor(AgeVerificationActivity.class);
        RecyclerView limits = age.findViewById(R.id.recycler_billing_limits);
        host.runUntil("the limits", () -> limits.getAdapter() != null && limits.getAdapter().getItemCount() == 3);

        // a person of 16: no month chosen, the button stays disabled
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 16);
        ((TextInput) age.findViewById(R.id.txt_input_year)).setText(year);
        assertFalse(age.findViewById(R.id.btn_register).isEnabled());
        // a month that is none: refused with the dialog
        ((TextInput) age.findViewById(R.id.txt_input_month)).setText("13");
        host.tap(R.id.btn_register);
        assertTrue(host.dialogShowing().contains("Please enter a valid date of birth."));
        host.tap(R.id.btn_main);
        assertNull(GameServer.birth());

        ((TextInput) age.findViewById(R.id.txt_input_month)).setText("4");
        host.tap(R.id.btn_register);
        assertTrue(host.dialogShowing().contains(year + "/4 | 15 and under | Up to 5,000 per month | 16 to 19 | "
                + "Up to 20,000 per month | 20 and over | No limit"));
        host.tap(R.id.btn_main);
        host.waitFor(CurrencyShopActivity.class);
        assertEquals(year, GameServer.birth().get("year").getAsString());
        assertEquals("4", GameServer.birth().get("month").getAsString());

        // under 20: the shop shows the monthly limit; its dialog shows what was charged this month (purchase/charge)
        host.tap(R.id.view_billing_restrictions);
        host.runUntil("the limit dialog", () -> host.dialogShowing() != null);
        assertTrue(host.dialogShowing().contains(year + "/4 | 0 | 15 and under"));
    }

    @Test
    public void coinShopOrderStaysUnpaidAndTheShopSaysSo() throws Exception {
        HomeJobsTest.home(host).findViewById(R.id.icon_moogle_coin_add).performClick();
        CurrencyShopActivity shop = openShop();

        String order = buyFirstProduct(false);
        host.runUntil("the failure", () -> host.dialogShowing() != null);
        assertTrue(host.dialogShowing().contains("The app will restart. | OK | Error code: 9001"));
        assertEquals(0, SdkServer.orderStatus(order));
        assertEquals(1, GameServer.purchases().size());
        PurchaseInfo stored = PaymentMethods.readPurchase("mogcoin_60");
        assertEquals(GameServer.purchases().get(0), stored.transactionId);
        assertFalse(stored.finished);
        assertEquals("10", text(shop, R.id.txt_count));
        host.tap(R.id.btn_main);
        host.runUntil("the restart", () -> host.screens.lastIndexOf("SplashActivity") > host.screens.indexOf("PayActivity"));
        host.waitFor(HomeActivity.class);
    }

    @Test
    public void paidOrderAddsTheCoinsAndTheStatusShowsTheNewBalance() throws Exception {
        HomeJobsTest.home(host).findViewById(R.id.icon_moogle_coin_add).performClick();
        CurrencyShopActivity shop = openShop();

        String order = buyFirstProduct(true);
        host.runUntil("the new balance", () -> text(shop, R.id.txt_count).equals("70"));
        assertTrue(SightHost.texts(shop.getWindow().getDecorView()).contains("The purchase is complete."));
        assertEquals(1, SdkServer.orderStatus(order));
        PurchaseInfo stored = PaymentMethods.readPurchase("mogcoin_60");
        assertEquals(GameServer.purchases().get(0), stored.transactionId);
        assertTrue(stored.finished);
    }

    /** Taps the view that opens the page view: it loads the page, the stand-in's answer to its check; then closes it. */
    private void openPage(int id, String url) {
        host.tap(id);
        host.runUntil("the page " + url, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.web_view) != null
                && url.equals(shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_view)).getLastLoadedUrl()));
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.warning).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
    }

    /** The shop with the products both the server (5) and GHome.getProductConfig (4 of them) offer, and the balance. */
    private CurrencyShopActivity openShop() {
        CurrencyShopActivity shop = host.waitFor(CurrencyShopActivity.class);
        RecyclerView products = shop.findViewById(R.id.recycler_products);
        host.runUntil("the products", () -> products.getAdapter().getItemCount() == 4);
        assertEquals("10", text(shop, R.id.txt_count));
        return shop;
    }

    /**
     * Buys the first product, confirms, and in the SDK's cashier: its page makes the order (the person's browser
     * loads it: Robolectric's WebView loads nothing); the order is paid first when asked; the page's done button
     * closes the cashier. Returns the order id.
     */
    private String buyFirstProduct(boolean pay) throws Exception {
        host.tap(R.id.btn_buy);
        host.tap(R.id.btn_main);
        PayActivity cashier = host.waitFor(PayActivity.class);
        WebView page = SdkTestSupport.findWebView(cashier.getWindow().getDecorView());
        String html = SdkTestSupport.get(shadowOf(page).getLastLoadedUrl());
        Matcher m = Pattern.compile("closeWindow\\(0,'([^']+)'\\)").matcher(html);
        assertTrue(html, m.find());
        if (pay) {
            assertTrue(SdkServer.markPaid(m.group(1)));
        }
        cashier.closeWindow(0, m.group(1));
        return m.group(1);
    }
}
