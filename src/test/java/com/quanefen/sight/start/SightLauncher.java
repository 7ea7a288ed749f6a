package com.quanefen.sight.start;

import com.quanefen.sight.view.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app on this machine and prints each screen as it opens (its Activity and shown texts, and its
 * dialogs), giving the input a person would. Not a test (surefire's default patterns leave it out); run with
 *   mvn -B test -Dtest=SightLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dregion=1 -Dcharacter="Aria Frost"
 * region: its name or its place in the region list; character: the name to tap; phone (-Dphone): the account
 * logged in by SMS code. The stand-in servers start, the manifest's launcher Activity starts in SightApplication;
 * the first start (no saved character) goes to Home, then the app is closed and started again with the saved
 * character.
 */
@RunWith(RobolectricTestRunner.class)
public class SightLauncher {

    @Test
    public void run() throws Exception {
        SightHost host = new SightHost(System.out);
        SightHost.startServers();
        try {
            System.out.println("\n#### first start");
            host.startAndLogIn(System.getProperty("region", "1"), System.getProperty("phone", SightHost.PHONE));
            host.chooseCharacter(System.getProperty("character", "Aria Frost"));
            host.waitFor(HomeActivity.class);
            host.close();

            System.out.println("\n#### second start");
            host.launch();
            host.waitFor(HomeActivity.class);
            host.close();
        } finally {
            SightHost.stopServers();
        }
    }
}
