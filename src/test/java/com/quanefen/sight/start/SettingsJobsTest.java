package com.quanefen.sight.start;

import android.widget.NumberPicker;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.DataStorage;
import com.quanefen.sight.db.methods.NewsNotificationSettingMethod;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.NewsNotificationSettingDto;
import com.quanefen.sight.view.HomeActivity;
import com.quanefen.sight.view.NewsNotificationSettingActivity;
import com.quanefen.sight.view.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubs.server.GameServer;

import static com.quanefen.sight.start.HomeJobsTest.home;
import static com.quanefen.sight.start.HomeJobsTest.setting;
import static com.quanefen.sight.start.HomeJobsTest.showing;
import static com.quanefen.sight.start.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From the app's start: Home's drawer opens the settings, whose choices are saved and read back,
 * sent to the server or restart the app; and the news push settings, saved on the server and in their table.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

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

    private SettingsActivity settings(HomeActivity home) {
        home.findViewById(R.id.menu_settings).performClick();
        return host.waitFor(SettingsActivity.class);
    }

    @Test
    public void settingsAreSavedAndReadBackSentToTheServerAndMasterDataUpdateRestarts() {
        HomeActivity home = home(host);
        SettingsActivity settings = settings(home);
        host.tap(R.id.switch_sound_config);
        host.tap(R.id.switch_vibrator_config);
        host.tap(R.id.switch_internal_link);
        host.tap(R.id.btn_main);
        host.tap(R.id.layout_owner_schedule_alarm);
        int last = DataStorage.getInstance().getScheduleAlarms().size() - 1;
        ((NumberPicker) host.waitForView(R.id.picker_schedule_alarm)).setValue(last);
        host.tap(R.id.button_picker_ok);
        assertEquals(0, SettingUtil.getSoundConfig());
        assertEquals(0, SettingUtil.getVibratorConfig(true));
        assertFalse(SettingUtil.isInternalLinkDialogEnabled());
        int ownerAlarm = DataStorage.getInstance().getScheduleAlarms().get(last).key;
        assertEquals(ownerAlarm, SettingUtil.getScheduleAlarmSetting("alarm_setting_owner_schedule"));

        host.tap(R.id.selector_online_status);
        host.tap(R.id.btn_sub);
        host.runUntil("the hidden online status", () -> setting("visibleOnlineStatus") == 0
                && "Hidden".equals(text(settings.getWindow().getDecorView(), R.id.txt_online_status)));
        assertEquals(0, SettingUtil.loadInt("visible_online_status", -1));

        // read back by the screen opened again
        settings.finish();
        host.waitFor(HomeActivity.class);
        // the master data were downloaded more than the refresh limit (30 minutes) ago
        UpdateMethods.saveUpdatedAt("resource-etag", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(31));
        SettingsActivity again = settings(home);
        assertFalse(((Switch) again.findViewById(R.id.switch_sound_config)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_vibrator_config)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_internal_link)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch_external_link)).isChecked());

        // the character data were just fetched: a refresh is refused for now
        host.tap(R.id.layout_refresh_character_data);
        host.runUntil("the refresh limit dialog", () -> host.dialogShowing() != null);
        assertFalse(SettingUtil.getAppToken().isEmpty());
        host.tap(R.id.btn_main);

        // master data: the ETag is dropped, the app restarts and downloads them again
        host.screens.clear();
        host.tap(R.id.layout_refresh_app_data);
        host.tap(R.id.btn_main);
        host.waitFor(HomeActivity.class);
        assertEquals(Arrays.asList("SplashActivity", "HomeActivity"), host.screens);
        assertEquals(GameServer.resourceETag(), SettingUtil.getResourceETag());
    }

    @Test
    public void languageChoiceIsSavedAndRestartsTheApp() {
        SettingsActivity settings = settings(home(host));
        host.screens.clear();
        host.tap(R.id.selector_language);
        host.tap("Deutsch");
        host.tap(R.id.btn_main);
        host.waitFor(HomeActivity.class);
        assertEquals("de", SettingUtil.loadString("app_language"));
        assertEquals(Arrays.asList("SplashActivity", "HomeActivity"), host.screens);
        assertTrue(settings.isFinishing() || settings.isDestroyed());
    }

    @Test
    public void newsPushSettingsAreSavedOnTheServerAndInTheirTable() {
        HomeActivity home = home(host);
        settings(home);
        host.tap(R.id.layout_news_notification);
        NewsNotificationSettingActivity news = host.waitFor(NewsNotificationSettingActivity.class);
        host.runUntil("the server's setting", () -> !text(news.getWindow().getDecorView(), R.id.txt_language).isEmpty());
        boolean topics = ((Switch) news.findViewById(R.id.switch_topics)).isChecked();
        host.tap(R.id.switch_topics);
        host.tap(R.id.selector_language);
        host.tap("Deutsch");
        host.tap(R.id.btn_confirm);
        host.waitFor(SettingsActivity.class);

        String cid = SightApplication.getInstance().getMyCharacterId();
        assertEquals("de", GameServer.characterSettings(cid).get("language").getAsString());
        JsonArray categories = GameServer.characterSettings(cid).getAsJsonArray("categories");
        assertEquals(!topics, categories.contains(new JsonPrimitive(1)));
        NewsNotificationSettingDto stored = NewsNotificationSettingMethod.readNewsNotificationSetting();
        assertEquals("de", stored.language);
        assertEquals(!topics, stored.categories.contains(1));

        // without the server: the stored setting is shown with the error dialog
        GameServer.stop();
        host.tap(R.id.layout_news_notification);
        NewsNotificationSettingActivity offline = host.waitFor(NewsNotificationSettingActivity.class);
        host.runUntil("the error dialog", () -> host.dialogShowing() != null);
        assertEquals("Deutsch", text(offline.getWindow().getDecorView(), R.id.txt_language));
        assertEquals(!topics, ((Switch) offline.findViewById(R.id.switch_topics)).isChecked());
    }
}
