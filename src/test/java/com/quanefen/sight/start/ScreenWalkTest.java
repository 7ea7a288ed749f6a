package com.quanefen.sight.start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.quanefen.sight.R;
import com.quanefen.sight.db.methods.CharacterWorldMethods;
import com.quanefen.sight.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;

/**
 * On a phone of 360 by 740 dp, drawn for real: the person goes from the launcher to Home and into each of Home's
 * screens by touch alone. Each control touched must show with a size, on the screen, and take the touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    private final SightHost host = new SightHost(null);

    @Before
    public void startServers() throws Exception {
        SightHost.startServers();
        host.touches = true;
    }

    @After
    public void stopServers() {
        host.close();
        SightHost.stopServers();
        CharacterWorldMethods.updateLoginStatusCode(0);
    }

    @Test
    public void signInAndEachOfHomesScreensAreReachedByTouch() {
        HomeActivity home = HomeJobsTest.home(host);
        for (int way : new int[]{R.id.btn_chat, R.id.btn_schedule, R.id.btn_address, R.id.img_character_detail,
                R.id.btn_item, R.id.btn_sell, R.id.btn_buy}) {
            visit(home, way);
        }
        for (int way : new int[]{R.id.menu_status, R.id.menu_settings, R.id.menu_news}) {
            DrawerLayout drawer = home.findViewById(R.id.drawer_home);
            drawFrames(home, "the drawer to close", () -> !drawer.isDrawerVisible(GravityCompat.END));
            host.tap(R.id.drawer);
            drawFrames(home, "the drawer to open", () -> drawer.isDrawerOpen(GravityCompat.END));
            visit(home, way);
        }
        assertEquals(Arrays.asList("SplashActivity", "StartActivity", "LoginActivity", "CharacterSelectionActivity",
                "CharacterConfirmationActivity", "CharacterDataAcquisitionActivity", "HomeActivity",
                "ChatRoomListActivity", "ScheduleListActivity", "AddressBookActivity", "CharacterActivity",
                "ItemListActivity", "MarketListingRetainerSelectActivity", "MarketPurchaseCategorySelectActivity",
                "ServiceUsageActivity", "SettingsActivity", "NewsActivity"), host.screens);
    }

    /** The screen is drawn frame by frame (its window draws nothing here), so that a slide goes on, until the condition holds. */
    private void drawFrames(HomeActivity home, String what, BooleanSupplier condition) {
        View window = home.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        host.runUntil(what, () -> {
            window.draw(new Canvas(frame));
            return condition.getAsBoolean();
        });
    }

    /** Touches the way in, waits for the screen it opens (the game-login dialog put away), and goes back. */
    private void visit(HomeActivity home, int way) {
        host.tap(way);
        host.runUntil("the screen behind " + home.getResources().getResourceEntryName(way), () -> host.current() != home);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        Activity screen = host.current();
        screen.onBackPressed();
        host.runUntil("Home again", () -> host.current() == home);
    }
}
