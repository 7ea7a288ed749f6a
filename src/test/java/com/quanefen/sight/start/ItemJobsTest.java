package com.quanefen.sight.start;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.ui.app.TextInput;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.db.methods.ItemMethods;
import com.quanefen.sight.view.HomeActivity;
import com.quanefen.sight.view.ItemDetailsActivity;
import com.quanefen.sight.view.ItemListActivity;
import com.quanefen.sight.view.ItemPossessionActivity;
import com.quanefen.sight.view.RecycleBoxActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game-login gate and the item list, possession, item details and recycle box, from Home's Item button,
 * against the game server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // the phone the app is made for
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemJobsTest {

    private static final String ME = "10000001";
    private static final String MIMI = "r10000001a";

    private final SightHost host = new SightHost(null);

    @Before
    public void startServers() throws Exception {
        SightHost.startServers();
    }

    @After
    public void stopServers() {
        host.close();
        SightHost.stopServers();
        // the app's tables outlive the test in this JVM: the cached status goes back to logged out
        CharacterWorldMethods.updateLoginStatusCode(0);
    }

    /**
     * Lets the app run until this screen is resumed; Home's game-login dialog stays open in Home's window below it,
     * so it is put away from the host's view.
     */
    static <T extends Activity> T reach(SightHost host, Class<T> screen) {
        T activity = host.waitFor(screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        return activity;
    }

    @Test
    public void itemButtonPassesTheGateAndOpensTheItemListWithTheServersItems() {
        HomeActivity home = HomeJobsTest.home(host);
        home.findViewById(R.id.btn_item).performClick();
        reach(host, ItemListActivity.class);
        assertEquals(GameServer.items(ME, "bag").size(), ItemMethods.countItems(ME, "bag"));
        host.waitForView(R.id.img_item);
    }

    @Test
    public void loggedInMeanwhileCharacterGetsTheStatusChangedDialog() {
        HomeActivity home = HomeJobsTest.home(host);
        GameServer.setLoginStatus(ME, 319207);
        home.findViewById(R.id.btn_item).performClick();
        host.runUntil("the status-changed dialog", () -> HomeJobsTest.showing(
                home.getString(R.string.dialog_game_login_ng_status_change_main)) != null);
        assertTrue(host.current() instanceof HomeActivity);
    }

    private void openItemList() {
        HomeJobsTest.home(host).findViewById(R.id.btn_item).performClick();
        reach(host, ItemListActivity.class);
    }

    /** The item list's tab that reads this text (the same sign may stand in the filter column too). */
    private View tab(String text) {
        TabLayout tabs = host.current().findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            if (SightHost.texts(tab).contains(text)) {
                return tab;
            }
        }
        throw new AssertionError("no tab " + text);
    }

    private static String itemIdsOf(String owner, String storage) {
        StringBuilder ids = new StringBuilder();
        for (JsonObject item : GameServer.items(owner, storage)) {
            ids.append(item.get("itemId").getAsString()).append(' ');
        }
        return ids.toString();
    }

    @Test
    public void premiumMovesTheBagsPotionsToARetainersBag() {
        GameServer.setAccountRole(2); // premium: the service plan that moves items
        openItemList();
        host.tap("12"); // the bag's 12 potions (i0001)
        host.tap(R.id.view_destination);
        host.tap("Mimi");
        host.tap(R.id.btn_move_all);
        host.runUntil("the potions in Mimi's bag", () -> itemIdsOf(MIMI, "bag").contains("i0001"));
        assertFalse(itemIdsOf(ME, "bag").contains("i0001"));
        host.runUntil("the bag's count", () -> "4/140".equals(HomeJobsTest.text(host.current().getWindow().getDecorView(),
                R.id.txt_count)));
        assertEquals(4, ItemMethods.countItems(ME, "bag"));
    }

    @Test
    public void withoutPremiumTheMoveIsRefused() {
        openItemList();
        host.tap("12");
        host.tap(R.id.btn_move_all);
        host.runUntil("the service-plan dialog", () -> HomeJobsTest.showing(
                "Items cannot be moved with your current service plan.") != null);
        assertTrue(itemIdsOf(ME, "bag").contains("i0001"));
    }

    @Test
    public void premiumWithdrawsGilFromARetainer() {
        GameServer.setAccountRole(2);
        openItemList();
        host.tap(R.id.header); // the storages: Mimi's
        host.tap("Mimi");
        host.click(tab(SightApplication.getInstance().getString(R.string.ICON_item_storage_currency))); // the gil tab
        TextInput amount = (TextInput) host.waitForView(R.id.input_gil);
        host.runUntil("her gil in the field", () -> "3000".equals(amount.getText()));
        amount.setText("1000");
        host.tap(R.id.btn_transfer);
        host.runUntil("the gil moved on the server", () -> GameServer.gil(MIMI) == 2000);
        assertEquals(26000, GameServer.gil(ME));
        View screen = host.current().getWindow().getDecorView();
        host.runUntil("her purse on the screen", () -> "2,000 gil".equals(HomeJobsTest.text(screen,
                R.id.txt_base_character_gil)));
        assertEquals("26,000 gil", HomeJobsTest.text(screen, R.id.txt_target_character_gil));
    }

    @Test
    public void theIngotsAreLookedUpInTheBagAndWithTheRetainerAndTheirPageOpens() {
        openItemList();
        host.longPress("40"); // the bronze ingots' cell: its menu (ItemMenu, a popup beside the screen), "search"
        chooseFromPopupMenu(R.id.item_search);
        ItemPossessionActivity possession = host.waitFor(ItemPossessionActivity.class);
        View screen = possession.getWindow().getDecorView();
        host.runUntil("the bag's ingots", () -> "40".equals(HomeJobsTest.text(screen, R.id.total_nq)));

        // scrolled to Mimi's row (the first retainer's icon); her storages are searched from its button
        RecyclerView list = possession.findViewById(R.id.item_possession_list);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        View mimi = SocialJobsTest.rowOf(host.waitForText("Mimi"));
        assertEquals(possession.getString(R.string.ICON_storage_retainer1), HomeJobsTest.text(mimi, R.id.storage_icon));
        host.click(mimi.findViewById(R.id.storage_status_button));
        host.runUntil("her 99 ingots and the total", () -> "139".equals(HomeJobsTest.text(screen, R.id.total_nq))
                && "99".equals(HomeJobsTest.text(SocialJobsTest.rowOf(host.waitForText("Mimi")), R.id.nq_cnt)));
        assertEquals("0", HomeJobsTest.text(screen, R.id.total_hq));

        host.tap(R.id.btn_details);
        ItemDetailsActivity details = host.waitFor(ItemDetailsActivity.class);
        WebView page = details.findViewById(R.id.web_view);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/db/item/edb5111/"));
        // the page cannot load: its warning shows in its place
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onReceivedError(page, -2, "net::ERR_CONNECTION_REFUSED", shadowOf(page).getLastLoadedUrl());
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        host.runUntil("the page's warning", () -> details.findViewById(R.id.warning).isShown() && !page.isShown());
    }

    /** Picks the entry with this id in the popup menu last shown (its list is the popup's content). */
    private void chooseFromPopupMenu(int itemId) {
        PopupWindow popup = shadowOf(SightApplication.getInstance()).getLatestPopupWindow();
        assertTrue("a popup menu is shown", popup != null && popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no such entry in the popup menu");
    }

    @Test
    public void aSoldPotionGoesToTheRecycleBoxAndIsBoughtBack() {
        openItemList();
        host.tap("12");
        host.tap(R.id.btn_process); // a potion has a vendor price: it is sold (2 gil each)
        host.runUntil("the potions in the recycle box", () -> itemIdsOf(ME, "recycle").contains("i0001"));
        assertEquals(25024, GameServer.gil(ME));
        host.runUntil("the table to follow", () -> ItemMethods.countItems(ME, "recycle") == 1);

        host.tap(SightApplication.getInstance().getString(R.string.ICON_app_buyback));
        host.waitFor(RecycleBoxActivity.class);
        host.tap("12"); // the potions' row
        host.tap(R.id.btn_buyback);
        host.runUntil("the potions back in the bag", () -> itemIdsOf(ME, "bag").contains("i0001"));
        assertEquals(25000, GameServer.gil(ME));
        host.runUntil("the table to follow", () -> ItemMethods.countItems(ME, "recycle") == 0);
    }
}
