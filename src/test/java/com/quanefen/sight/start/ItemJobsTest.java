package com.quanefen.sight.start;

import android.app.Activity;
import android.app.Dialog;

import com.quanefen.sight.R;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.db.methods.ItemMethods;
import com.quanefen.sight.view.HomeActivity;
import com.quanefen.sight.view.ItemListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8 (the game-login gate) from Home's Item button, against the game server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemJobsTest {

    private static final String ME = "10000001";

    private final SightHost host = new SightHost(null);

    @Before
    public void startServers() throws Exception {
        SightHost.startServers();
    }

    @After
    public void stopServers() {
        SightHost.stopServers();
    }

    /**
     * Lets the app run until this screen is resumed; Home's game-login dialog stays open in Home's window below it,
     * so it is put away from the host's view.
     */
    private <T extends Activity> T reach(Class<T> screen) {
        T activity = host.waitFor(screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        return activity;
    }

    @Test
    public void job8ItemButtonPassesTheGateAndOpensTheItemListWithTheServersItems() {
        HomeActivity home = HomeJobsTest.home(host);
        home.findViewById(R.id.btn_item).performClick();
        reach(ItemListActivity.class);
        assertEquals(GameServer.items(ME, "bag").size(), ItemMethods.countItems(ME, "bag"));
        host.waitForView(R.id.img_item);
    }

    @Test
    public void job8LoggedInMeanwhileCharacterGetsTheStatusChangedDialog() {
        HomeActivity home = HomeJobsTest.home(host);
        GameServer.setLoginStatus(ME, 319207);
        home.findViewById(R.id.btn_item).performClick();
        host.runUntil("the status-changed dialog", () -> HomeJobsTest.showing(
                home.getString(R.string.dialog_game_login_ng_status_change_main)) != null);
        assertTrue(host.current() instanceof HomeActivity);
        // the app's tables outlive the test in this JVM: the cached status goes back to logged out
        CharacterWorldMethods.updateLoginStatusCode(0);
    }
}
