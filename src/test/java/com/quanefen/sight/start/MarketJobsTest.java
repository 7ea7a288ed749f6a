package com.quanefen.sight.start;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.TextInput;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.view.CurrencyShopActivity;
import com.quanefen.sight.view.HomeActivity;
import com.quanefen.sight.view.ItemMarketHistoryActivity;
import com.quanefen.sight.view.ItemMarketListingActivity;
import com.quanefen.sight.view.MarketListingRetainerItemsActivity;
import com.quanefen.sight.view.MarketListingRetainerSelectActivity;
import com.quanefen.sight.view.MarketListingSettingsActivity;
import com.quanefen.sight.view.MarketPurchaseCategorySelectActivity;
import com.quanefen.sight.view.MarketPurchaseConfirmActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Market selling, prices and history, and buying, from Home's Sell and Buy buttons, against the game server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // the phone the app is made for
public class MarketJobsTest {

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
        CharacterWorldMethods.updateLoginStatusCode(0);
    }

    /** Lets the app run for this long (where nothing on the screen or the server tells that it is done). */
    private void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        host.runUntil("a pause", () -> System.currentTimeMillis() > end);
    }

    private static String rackPrice() {
        return GameServer.items(MIMI, "marketRack").get(0).get("sellPrice").getAsString();
    }

    /** The character's NQ potions (catalog 4551) in the bag on the server. */
    private static int potionsInBag() {
        int n = 0;
        for (JsonObject i : GameServer.items(ME, "bag")) {
            if (i.get("catalogId").getAsInt() == 4551 && i.get("hq").getAsInt() == 0) {
                n += i.get("stack").getAsInt();
            }
        }
        return n;
    }

    @Test
    public void aListingIsRepricedWithinTheLimitsAndCancelledWhileTheRetainersSalesAreStoppedThenResumed() {
        HomeActivity home = HomeJobsTest.home(host);
        home.findViewById(R.id.btn_sell).performClick();
        ItemJobsTest.reach(host, MarketListingRetainerSelectActivity.class);
        host.tap("Mimi");
        host.waitFor(MarketListingRetainerItemsActivity.class);
        assertFalse(GameServer.retainerSelling(MIMI)); // her sales stop while they are edited

        host.tap("120 gil"); // the rack's 5 potions at 120
        host.tap(R.id.btn_change);
        MarketListingSettingsActivity settings = host.waitFor(MarketListingSettingsActivity.class);
        // the potion's sales history on the world
        host.tap(R.id.btn_transaction);
        host.waitFor(ItemMarketHistoryActivity.class);
        host.waitForText("Buyer: Dax Holt");
        host.current().onBackPressed();
        host.waitFor(MarketListingSettingsActivity.class);

        TextInput price = settings.findViewById(R.id.input_price);
        price.setText("0");
        host.tap(R.id.btn_confirm); // refused on the screen: no payment question, nothing sent
        assertTrue(host.current() == settings && host.dialogShowing() == null);
        // a price whose total passes the gil limit is cut down to the limit
        int maxGil = DataStorage.getInstance().getDownloadDefineInteger("ITEM_GIL_MAX");
        price.setText(String.valueOf(maxGil));
        assertEquals(String.valueOf(maxGil / 5), price.getText());
        assertEquals("120", rackPrice());

        price.setText("150");
        host.tap(R.id.btn_confirm);
        host.tap("OK"); // paid with a kupo nut
        host.runUntil("the new price on the server", () -> "150".equals(rackPrice()));
        host.waitFor(MarketListingRetainerItemsActivity.class);

        host.tap("150 gil");
        host.tap(R.id.btn_recover);
        host.tap("OK");
        host.runUntil("the potions back in Mimi's bag", () -> GameServer.items(MIMI, "marketRack").isEmpty());

        // back to the retainers (the screen's back arrow: it hands her selection back), her sales resume
        host.tap(R.id.btn_previous);
        host.waitFor(MarketListingRetainerSelectActivity.class);
        host.runUntil("Mimi's sales resumed", () -> GameServer.retainerSelling(MIMI));
        host.waitForText("0/20");
    }

    @Test
    public void anItemOfTheRetainersBagIsListedAndWithoutKupoNutsOrCoinsTheShopOpens() {
        HomeActivity home = HomeJobsTest.home(host);
        home.findViewById(R.id.btn_sell).performClick();
        ItemJobsTest.reach(host, MarketListingRetainerSelectActivity.class);
        host.tap("Mimi");
        host.waitFor(MarketListingRetainerItemsActivity.class);
        host.tap(home.getString(R.string.ICON_item_command_to_retainer)); // her bag
        host.tap("99"); // her 99 bronze ingots
        host.tap(R.id.btn_register);
        MarketListingSettingsActivity settings = host.waitFor(MarketListingSettingsActivity.class);
        View screen = settings.getWindow().getDecorView();
        assertEquals("Tax rate: 5%", HomeJobsTest.text(screen, R.id.txt_guide)); // her rate, taken from a sale
        ((TextInput) settings.findViewById(R.id.input_price)).setText("40");
        // the total beside its icon (the market's listings above hold rows with the same id)
        View icon = settings.findViewById(R.id.icon_total_price);
        ViewGroup content = (ViewGroup) icon.getParent();
        assertEquals("3,960", ((TextView) content.getChildAt(content.indexOfChild(icon) + 1)).getText().toString());
        host.tap(R.id.btn_confirm);
        host.tap("OK"); // paid with a kupo nut
        host.runUntil("the ingots on Mimi's rack", () -> GameServer.items(MIMI, "marketRack").size() == 2);
        JsonObject listed = GameServer.items(MIMI, "marketRack").get(0); // her bag's ingots, in their place
        assertEquals("i0201 99 40", listed.get("itemId").getAsString() + " " + listed.get("stack").getAsInt() + " "
                + listed.get("sellPrice").getAsString());
        assertEquals(3000, GameServer.gil(MIMI)); // listing costs no gil
        host.waitFor(MarketListingRetainerItemsActivity.class);
        host.waitForText("2/20");

        // no kupo nut or coin left: the fee cannot be paid, the mog-coin shop opens
        GameServer.emptyWallet();
        host.tap(home.getString(R.string.ICON_item_command_to_bag)); // the character's bag
        host.tap("12"); // the potions
        host.tap(R.id.btn_register);
        host.waitFor(MarketListingSettingsActivity.class);
        host.tap(R.id.btn_confirm);
        host.waitForText("You do not have enough kupo nuts or coins to list this item.");
        host.tap("OK");
        host.waitFor(CurrencyShopActivity.class);
        assertEquals(2, GameServer.items(MIMI, "marketRack").size());
    }

    @Test
    public void thePotionIsFoundItsListingsShowAndOneIsBoughtButNotTheOwnRetainers() {
        HomeActivity home = HomeJobsTest.home(host);
        int potions = potionsInBag();
        home.findViewById(R.id.btn_buy).performClick();
        ItemJobsTest.reach(host, MarketPurchaseCategorySelectActivity.class);
        host.tap(home.getString(R.string.ICON_item_storage_bag)); // the first bag-icon category: Medicine
        host.waitForText("Potion"); // the category's items listed on the world
        // the name search in the game data finds it too, and opens its listings
        host.tap(home.getString(R.string.ICON_app_navi_search));
        ((SearchView) host.waitForView(R.id.search_view)).setQuery("pot", false);
        host.runUntil("the search's list", () -> host.current().findViewById(R.id.recycler_search_item).isShown());
        host.tap(R.id.search_overlay); // the typing is done: the cover over the list goes
        host.tap("Potion");
        host.waitFor(ItemMarketListingActivity.class);
        host.waitForText("180 gil"); // the world's listings of the potion, Nono's HQ ones too
        host.tap(R.id.btn_market_list_history); // the action bar's history button beside the possession one
        host.waitFor(ItemMarketHistoryActivity.class);
        host.waitForText("Buyer: Dax Holt");
        host.current().onBackPressed();
        host.waitFor(ItemMarketListingActivity.class);

        host.tap("95 gil"); // Pipi's 10 potions
        host.waitFor(MarketPurchaseConfirmActivity.class);
        host.tap(R.id.btn_buy);
        host.tap("OK"); // paid with a kupo nut
        host.runUntil("the ten bought potions in the bag", () -> potionsInBag() == potions + 10);
        assertEquals(25000 - 997, GameServer.gil(ME)); // 950 and the 5% tax
        host.waitFor(ItemMarketListingActivity.class);

        // Mimi's own listing: the server refuses, nothing moves
        host.tap("120 gil");
        host.waitFor(MarketPurchaseConfirmActivity.class);
        host.tap(R.id.btn_buy);
        host.tap("OK");
        pause(3000); // the server's answer: the confirm screen stays with its announce
        assertTrue(host.current() instanceof MarketPurchaseConfirmActivity);
        assertEquals(1, GameServer.items(MIMI, "marketRack").size());
        assertEquals(25000 - 997, GameServer.gil(ME));
    }
}
