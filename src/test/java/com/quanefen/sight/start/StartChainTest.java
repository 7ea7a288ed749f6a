package com.quanefen.sight.start;

import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.view.CharacterDataAcquisitionActivity;
import com.quanefen.sight.view.HomeActivity;
import com.quanefen.sight.view.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * From the launcher on: Splash, Start (region, GHome SMS login), Login, character selection
 * and confirmation, resource download, Home; then the start with the saved character, and the error dialogs of a
 * refused login/auth and of a resources.zip whose signature does not verify.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private final SightHost host = new SightHost(null);

    @Before
    public void startServers() throws Exception {
        SightHost.startServers();
    }

    @After
    public void stopServers() {
        host.close();
        SightHost.stopServers();
    }

    @Test
    public void firstStartReachesHomeWithTheChosenCharacterAndTheNextStartGoesStraightThere() {
        host.startAndLogIn("陆行鸟", SightHost.PHONE);
        host.chooseCharacter("Aria Frost");
        HomeActivity home = host.waitFor(HomeActivity.class);
        assertEquals("Aria Frost", ((TextView) home.findViewById(R.id.txt_character)).getText().toString());
        assertEquals(Arrays.asList("SplashActivity", "StartActivity", "LoginActivity", "CharacterSelectionActivity",
                "CharacterConfirmationActivity", "CharacterDataAcquisitionActivity", "HomeActivity"), host.screens);

        host.close();
        host.screens.clear();
        host.launch();
        host.waitFor(HomeActivity.class);
        assertEquals(Arrays.asList("SplashActivity", "HomeActivity"), host.screens);
    }

    @Test
    public void refusedAuthShowsTheErrorDialogAndStaysOnLogin() {
        GameServer.refuseAuth = true;
        host.startAndLogIn("陆行鸟", SightHost.PHONE);
        host.waitFor(LoginActivity.class);
        host.runUntil("the error dialog",
                () -> String.valueOf(host.dialogShowing()).contains("This account does not exist."));
        assertTrue(host.dialogShowing().contains("Error code: 1004"));
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void brokenResourceSignatureShowsTheFileErrorDialogAndRetryGoesOn() {
        GameServer.brokenSignature = true;
        host.startAndLogIn("陆行鸟", SightHost.PHONE);
        host.chooseCharacter("Aria Frost");
        host.waitFor(CharacterDataAcquisitionActivity.class);
        host.runUntil("the error dialog",
                () -> String.valueOf(host.dialogShowing()).contains("The downloaded data is damaged."));

        GameServer.brokenSignature = false;
        host.tap("Retry");
        host.waitFor(HomeActivity.class);
    }
}
