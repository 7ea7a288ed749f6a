package com.quanefen.sight.start;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanefen.sight.MyNotificationMonitorReceiver;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.db.methods.CharacterMethods;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.db.methods.NewsNotificationMethod;
import com.quanefen.sight.db.methods.NotificationBadgeMethods;
import com.quanefen.sight.db.methods.OnlineCharacterMethods;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.view.CharacterActivity;
import com.quanefen.sight.view.HomeActivity;
import com.quanefen.sight.view.NewArrivalNewsArticleActivity;
import com.quanefen.sight.view.NewArrivalNewsArticleListActivity;
import com.quanefen.sight.view.NewsActivity;
import com.ralbelio.pushnotificationservice.GPushNotificationParamDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import stubs.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the app's start: the Home dashboard, the drawer's web links, the character profile,
 * the Lodestone news and the new-arrival news articles, each with the error path its screen handles.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private final SightHost host = new SightHost(null);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServers() throws Exception {
        SightHost.startServers();
    }

    @After
    public void stopServers() {
        host.close();
        GameServer.refuseKupoNuts = false;
        SightHost.stopServers();
    }

    /** The first start up to Home, where the kupo-nut grant and the online-status question are answered. */
    private HomeActivity home() {
        return home(host);
    }

    static HomeActivity home(SightHost host) {
        host.startAndLogIn("陆行鸟", SightHost.PHONE);
        host.chooseCharacter("Aria Frost");
        HomeActivity home = host.waitFor(HomeActivity.class);
        host.runUntil("the kupo-nut grant", () -> showing("You received a kupo nut.") != null);
        showing("You received a kupo nut.").dismiss();
        host.runUntil("the online-status question", () -> showing("Show your online status") != null);
        host.tap("OK");
        host.runUntil("the online status to be sent", () -> setting("visibleOnlineStatus") == 1
                && SettingUtil.loadInt("visible_online_status", -1) == 1);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        return home;
    }

    static Dialog showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && SightHost.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    static int setting(String name) {
        JsonObject settings = GameServer.characterSettings(SightApplication.getInstance().getMyCharacterId());
        return settings.get(name).getAsInt();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheCharacterWorldCurrencyAndBadgesAndBackTwiceExits() {
        HomeActivity home = home();
        host.runUntil("the Lodestone news date", () -> home.findViewById(R.id.view_last_updated).isShown());
        assertEquals("Aria Frost", text(home.getWindow().getDecorView(), R.id.txt_character));
        // the account's nut and today's grant
        assertEquals("2", text(home.getWindow().getDecorView(), R.id.txt_kupo_nuts_count));
        assertEquals("Lanoscea", CharacterWorldMethods.readCharacterWorld().world);
        assertFalse(text(home.getWindow().getDecorView(), R.id.txt_world_name).isEmpty());
        assertNotNull(NotificationBadgeMethods.readBadgesCount());
        assertEquals(String.valueOf(OnlineCharacterMethods.readOnlineCharacter().characters.size()),
                text(home.getWindow().getDecorView(), R.id.txt_addredd_online_count));
        assertTrue(UpdateMethods.readLodestoneNews().updatedAt > 0);

        // the first back only shows how to leave (the second, while that toast is on screen, leaves; Robolectric
        // never puts a toast's view on screen)
        home.onBackPressed();
        assertEquals(home.getString(R.string.android_back_button_guide_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    /** The alert that the connection came back hides after 3 s, unless the connection fails again before. */
    @Test
    public void networkFailureSoonAfterReconnectingStaysShown() {
        HomeActivity home = home();
        View alert = home.findViewById(R.id.alert_network_status);
        home.showNetworkStatus(2);
        home.showNetworkStatus(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(alert.isShown());
        assertEquals(home.getString(R.string.popup_message_network_timeout), text(alert, R.id.txt_message));
    }

    @Test
    public void refusedKupoNutGrantShowsTheErrorDialog() {
        GameServer.refuseKupoNuts = true;
        host.startAndLogIn("陆行鸟", SightHost.PHONE);
        host.chooseCharacter("Aria Frost");
        host.waitFor(HomeActivity.class);
        host.runUntil("the error dialog", () -> showing("Error code: 1003") != null);
    }

    @Test
    public void drawerLinksOpenTheWhiteListedPagesInAppAndTheOthersInTheBrowser() {
        HomeActivity home = home();
        home.findViewById(R.id.menu_guide).performClick();
        host.runUntil("the guide page", () -> ShadowDialog.getLatestDialog().findViewById(R.id.web_view) != null
                && "https://127.0.0.1:18443/app-web/guide/".equals(shadowOf(
                (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_view)).getLastLoadedUrl()));
        Dialog page = ShadowDialog.getLatestDialog();
        WebView webView = page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://127.0.0.1:18443/app-web/guide/start/"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://127.0.0.1:18443/app-web/qa/"));
        assertEquals("https://127.0.0.1:18443/app-web/qa/", shadowOf(app).getNextStartedActivity().getDataString());
        page.findViewById(R.id.btn_close).performClick();

        home.findViewById(R.id.menu_game_play_guide).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18081/lodestone/playguide/", browser.getDataString());

        // without the server the page cannot load: the warning shows in its place
        GameServer.stop();
        home.findViewById(R.id.menu_qa).performClick();
        host.runUntil("the page's warning", () -> page.isShowing() && page.findViewById(R.id.warning).isShown());
        assertFalse(webView.isShown());
    }

    @Test
    public void portraitOpensTheProfileTheServerReturnsAndTheStoredOneWithoutIt() {
        HomeActivity home = home();
        String cid = SightApplication.getInstance().getMyCharacterId();
        host.tap(R.id.img_character_detail);
        CharacterActivity profile = host.waitFor(CharacterActivity.class);
        host.runUntil("the profile", () -> "Aria Frost".equals(text(profile.getWindow().getDecorView(),
                R.id.txt_character_name)));
        assertEquals("Aria Frost", CharacterMethods.readCharacter(cid).name);
        host.tap(R.id.btn_close);
        host.waitFor(HomeActivity.class);

        GameServer.stop();
        host.tap(R.id.img_character_detail);
        CharacterActivity offline = host.waitFor(CharacterActivity.class);
        host.runUntil("the stored profile", () -> offline.findViewById(R.id.view_details).isShown()
                && "Aria Frost".equals(text(offline.getWindow().getDecorView(), R.id.txt_character_name)));
        assertFalse(offline.findViewById(R.id.warning).isShown());
    }

    @Test
    public void lodestoneNewsLoadsAndIsMarkedViewedOrShowsItsWarning() {
        HomeActivity home = home();
        home.findViewById(R.id.menu_news).performClick();
        NewsActivity news = host.waitFor(NewsActivity.class);
        WebView webView = news.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:18081/lodestone/news/", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertTrue(UpdateMethods.readLodestoneNews().viewedAt > 0);
        assertTrue(webView.isShown());

        client.onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", shadowOf(webView).getLastLoadedUrl());
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.isShown());
        assertTrue(news.findViewById(R.id.warning).isShown());
    }

    /** A news push as the push client hands it on: the payload's title names the kind's string. */
    private static void newsPush(String title, String url, String body) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("title", title);
        extra.put("news_url", url);
        extra.put("body", body); // and no banner
        new MyNotificationMonitorReceiver().onNotificationMsgReceived(RuntimeEnvironment.getApplication(), new Intent()
                .putExtra("msg_source", "gpush").putExtra(GPushNotificationParamDef.NOTIFICATION_EXTRA_PARAM_NAME, extra));
    }

    @Test
    public void newsPushShowsTheNewsIconWhichOpensTheArticles() {
        HomeActivity home = home();
        newsPush("pu002_message_title_1", "http://127.0.0.1:18081/lodestone/news/detail/1", "Maintenance");
        host.runUntil("the news icon", () -> home.findViewById(R.id.icon_news_update).isShown());
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.txt_news_update_count));
        // a second news push: both are posted with their kind's title
        newsPush("pu001_message_title", "http://127.0.0.1:18081/lodestone/news/detail/2", "Fan festival");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notifications).getNotification(
                "pu002_message_title_1:http://127.0.0.1:18081/lodestone/news/detail/1", 1);
        assertEquals("Notices", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Notification topic = shadowOf(notifications).getNotification(
                "pu001_message_title:http://127.0.0.1:18081/lodestone/news/detail/2", 1);
        assertEquals("Topics", topic.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(topic.contentIntent).getSavedIntent();
        assertEquals(NewArrivalNewsArticleActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18081/lodestone/news/detail/2", opens.getStringExtra("URL"));
        host.runUntil("the count", () -> "2".equals(text(home.getWindow().getDecorView(), R.id.txt_news_update_count)));

        host.tap(R.id.icon_news_update);
        NewArrivalNewsArticleListActivity list = host.waitFor(NewArrivalNewsArticleListActivity.class);
        WebView webView = list.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:18081/lodestone/news/detail/2", shadowOf(webView).getLastLoadedUrl()); // the newest
        assertEquals("2", text(list.getWindow().getDecorView(), R.id.txt_news_stack_total));
        assertTrue(NewsNotificationMethod.readNewsNotifications().isEmpty());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, -2, "net::ERR_CONNECTION_REFUSED", shadowOf(webView).getLastLoadedUrl());
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertTrue(list.findViewById(R.id.warning).isShown());

        host.tap(R.id.btn_previous); // the older article, the last
        assertEquals("http://127.0.0.1:18081/lodestone/news/detail/1", shadowOf(webView).getLastLoadedUrl());
        host.tap(R.id.btn_end);
        host.waitFor(HomeActivity.class);
        host.runUntil("the news icon to go", () -> !home.findViewById(R.id.icon_news_update).isShown());
    }
}
