package com.quanefen.sight.start;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.TextInput;
import com.quanefen.sight.db.methods.ScheduleAlarmSettingMethods;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.model.ScheduleAlarmSetting;
import com.quanefen.sight.service.alarm.AlarmReceiver;
import com.quanefen.sight.view.BaseActivity;
import com.quanefen.sight.view.HomeActivity;
import com.quanefen.sight.view.ScheduleDetailActivity;
import com.quanefen.sight.view.ScheduleListActivity;
import com.quanefen.sight.view.ScheduleResponseActivity;
import com.quanefen.sight.view.ScheduleSettingsActivity;
import com.quanefen.sight.view.fragment.ScheduleListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;

import stubs.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 19-23 from Home's schedule button: the schedule list (cancel, delete), create/edit/copy, the detail (push,
 * close, cancel, delete), the response, and the local alarm with its notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ScheduleJobsTest {

    private static final String ME = "10000001";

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

    /** From the start to Home and its schedule button: the list shows the server's schedules. */
    private void openList() {
        HomeJobsTest.home(host);
        host.tap(R.id.btn_schedule);
        host.waitFor(ScheduleListActivity.class);
        host.runUntil("the server's schedules", () -> rows("Weekly raid") == 2 && rows("Dungeon night") == 1);
    }

    private static JsonObject onServer(String sid) {
        for (JsonObject s : GameServer.schedules(ME)) {
            if (s.get("sid").getAsString().equals(sid)) {
                return s;
            }
        }
        return null;
    }

    /** How many schedules of the first tab ("all") have this title. */
    private int rows(String title) {
        ExpandableListView list = null;
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ScheduleListFragment && list == null) {
                list = f.getView().findViewById(R.id.expandable_schedule_list);
            }
        }
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int n = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                n += title.equals(((ScheduleListDto.Schedule) adapter.getChild(g, c)).title) ? 1 : 0;
            }
        }
        return n;
    }

    /** Long-presses the (first shown) schedule's row and picks the menu item. */
    private void rowMenu(String title, int item) {
        host.longPress(title);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(item).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void job19ScheduleListShowsTheServersSchedulesAndDeletes() {
        openList();
        // the owner's row menu offers delete (edit and cancel need the leader in the address book, see the report)
        rowMenu("Weekly raid", R.id.delete);
        host.tap(R.id.btn_main);
        host.runUntil("the row to go", () -> rows("Weekly raid") == 1);
        assertTrue(onServer("sch0002").get("deletedAt").getAsLong() > 0);
        assertEquals(0, onServer("sch0003").get("deletedAt").getAsLong());

        // without the server the list opens again from its table
        GameServer.stop();
        host.current().onBackPressed();
        host.waitFor(HomeActivity.class);
        host.tap(R.id.btn_schedule);
        host.waitFor(ScheduleListActivity.class);
        // (the deleted date stays in the table until a poll brings its deletedAt, see the report)
        host.runUntil("the stored schedules", () -> rows("Weekly raid") >= 1 && rows("Dungeon night") == 1);
    }

    @Test
    public void job20ScheduleIsCreatedEditedAndCopiedAndAnEmptyTitleIsRefused() {
        openList();
        host.tap(R.id.btn_create);
        ScheduleSettingsActivity settings = host.waitFor(ScheduleSettingsActivity.class);
        int before = GameServer.schedules(ME).size();
        ((TextInput) settings.findViewById(R.id.txt_input_name)).setText("");
        host.tap(R.id.footer_btn);
        host.runUntil("the empty-title dialog", () -> host.dialogShowing() != null);
        host.tap(R.id.btn_main);
        assertEquals(before, GameServer.schedules(ME).size());

        ((TextInput) settings.findViewById(R.id.txt_input_name)).setText("Treasure hunt");
        ((TextInput) settings.findViewById(R.id.txt_input_detail)).setText("Maps at the aetheryte.");
        pickLaterDay();
        host.tap(R.id.selector_category);
        GridView categories = settings.findViewById(R.id.grid_category);
        host.runUntil("the categories", () -> categories.getChildCount() > 2);
        host.click(categories.getChildAt(2));
        host.tap(R.id.footer_btn);
        ScheduleDetailActivity detail = host.waitFor(ScheduleDetailActivity.class);
        JsonObject created = GameServer.schedules(ME).get(before);
        assertEquals("Treasure hunt", created.get("title").getAsString());
        assertEquals(3, created.get("category").getAsInt());
        assertEquals("Maps at the aetheryte.", created.get("comment").getAsString());
        String sid = created.get("sid").getAsString();
        assertEquals(sid, detail.sid);
        host.waitForText("Treasure hunt");
        // the owner's alarm (30 minutes before, the default): its table row and AlarmManager's alarm
        ScheduleAlarmSetting alarm = ScheduleAlarmSettingMethods.readScheduleAlarmSetting(sid);
        assertEquals(created.get("startTime").getAsLong() - 30 * 60_000L, alarm.fireDateTime);
        assertEquals(alarm.fireDateTime, alarmFor(sid).triggerAtTime);

        openDrawer();
        host.tap(R.id.menu_schedule_edit);
        ScheduleSettingsActivity edit = host.waitFor(ScheduleSettingsActivity.class);
        ((TextInput) edit.findViewById(R.id.txt_input_name)).setText("Treasure hunt II");
        host.tap(R.id.footer_btn);
        host.waitFor(ScheduleDetailActivity.class);
        host.runUntil("the edit on the server", () -> "Treasure hunt II".equals(onServer(sid).get("title").getAsString()));
        host.waitForText("Treasure hunt II");

        openDrawer();
        host.tap(R.id.menu_schedule_copy);
        host.waitFor(ScheduleSettingsActivity.class);
        host.tap(R.id.footer_btn);
        host.runUntil("the copy on the server", () -> GameServer.schedules(ME).size() == before + 2);
        JsonObject copy = GameServer.schedules(ME).get(before + 1);
        assertEquals("Treasure hunt II", copy.get("title").getAsString());
        assertEquals(3, copy.get("category").getAsInt());
        assertEquals(copy.get("sid").getAsString(), host.waitFor(ScheduleDetailActivity.class).sid);
    }

    @Test
    public void job21ScheduleDetailTogglesPushClosesCancelsAndDeletesTheSeries() {
        openList();
        host.tap("Weekly raid");
        ScheduleDetailActivity detail = host.waitFor(ScheduleDetailActivity.class);
        assertEquals("sch0002", detail.sid);
        CompoundButton push = detail.findViewById(R.id.switch_schedule_notify);
        host.runUntil("the detail", () -> push.isChecked());
        openDrawer();

        host.tap(R.id.switch_schedule_notify);
        host.runUntil("push off on the server", () -> !onServer("sch0002").get("pushStatus").getAsBoolean());
        assertFalse(push.isChecked());

        host.tap(R.id.switch_schedule_close);
        host.tap(R.id.btn_main);
        host.runUntil("the series closed", () -> onServer("sch0002").get("closed").getAsBoolean()
                && onServer("sch0003").get("closed").getAsBoolean());

        host.tap(R.id.menu_schedule_cancel);
        host.tap(R.id.btn_main);
        host.runUntil("the series canceled", () -> onServer("sch0002").get("canceled").getAsBoolean()
                && onServer("sch0003").get("canceled").getAsBoolean());

        // the cancel goes back to the list; the canceled date's detail offers delete in its footer
        host.waitFor(ScheduleListActivity.class);
        host.tap("Weekly raid");
        assertEquals("sch0002", host.waitFor(ScheduleDetailActivity.class).sid);
        host.waitForText(host.current().getString(R.string.guide_cancel));
        host.tap(R.id.footer_btn);
        host.tap(R.id.btn_main);
        host.waitFor(ScheduleListActivity.class);
        assertTrue(onServer("sch0002").get("deletedAt").getAsLong() > 0);
        host.runUntil("the row to go", () -> rows("Weekly raid") == 1);

        // without the server a date not yet opened shows the detail's warning
        GameServer.stop();
        host.tap("Weekly raid");
        ScheduleDetailActivity offline = host.waitFor(ScheduleDetailActivity.class);
        assertEquals("sch0003", offline.sid);
        host.runUntil("the warning", () -> offline.findViewById(R.id.warning).isShown());
        assertFalse(offline.findViewById(R.id.view_content).isShown());
    }

    @Test
    public void job22ScheduleResponseAttendsWithJobAndCommentAndTheDetailShowsIt() {
        openList();
        host.tap("Dungeon night");
        ScheduleDetailActivity detail = host.waitFor(ScheduleDetailActivity.class);
        host.tap(R.id.footer_btn);
        ScheduleResponseActivity response = host.waitFor(ScheduleResponseActivity.class);
        host.tap(R.id.view_accept);
        host.tap(R.id.selector_job);
        host.tap("WHM");
        ((TextInput) response.findViewById(R.id.txt_input_comment)).setText("On my way");

        host.tap(R.id.footer_btn);
        host.waitFor(ScheduleDetailActivity.class);
        JsonObject mine = member(onServer("sch0001"), ME);
        assertEquals(1, mine.get("join").getAsInt());
        assertEquals("WHM", mine.get("role").getAsString());
        assertEquals("On my way", mine.get("comment").getAsString());
        host.waitForText(detail.getString(R.string.guide_present));
        assertNotNull(ScheduleAlarmSettingMethods.readScheduleAlarmSetting("sch0001"));
        assertNotNull(alarmFor("sch0001"));

        // without the server a changed answer is not taken: the error is shown and the screen stays
        GameServer.stop();
        host.tap(R.id.footer_btn);
        host.waitFor(ScheduleResponseActivity.class);
        host.tap(R.id.view_decline);
        host.tap(R.id.footer_btn);
        host.runUntil("the error dialog", () -> host.dialogShowing() != null);
        assertTrue(host.current() instanceof ScheduleResponseActivity);
        assertEquals(1, member(onServer("sch0001"), ME).get("join").getAsInt());
    }

    @Test
    public void job23ScheduleAlarmPostsTheNotificationThatOpensTheDetail() throws Exception {
        openList();
        Application app = RuntimeEnvironment.getApplication();
        host.runUntil("the owner's alarm", () -> alarmFor("sch0002") != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor("sch0002");
        assertEquals(ScheduleAlarmSettingMethods.readScheduleAlarmSetting("sch0002").fireDateTime, alarm.triggerAtTime);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // an intent without its type is not the app's alarm: nothing is posted
        new AlarmReceiver().onReceive(app, new Intent().setAction("sch0002"));
        assertEquals(0, shadowOf(notifications).size());

        // the alarm goes off: Android hands its intent to the manifest's receiver
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Notification posted = shadowOf(notifications).getNotification("sch0002", 1);
        assertEquals("com.cyriria.quanefen", posted.getChannelId());
        assertEquals("Weekly raid", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ScheduleDetailActivity.class.getName(), open.getComponent().getClassName());
        posted.contentIntent.send();
        assertEquals("sch0002", host.waitFor(ScheduleDetailActivity.class).sid);
    }

    /** The date and time pickers: two days on, at the hour they offer. */
    private void pickLaterDay() {
        host.tap(R.id.selector_datetime);
        host.runUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        host.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        host.runUntil("the time picker", () -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        host.click(((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The detail's drawer icon in the action bar. */
    private void openDrawer() {
        String icon = host.current().getString(R.string.ICON_app_navi_drawer);
        host.tap(icon);
        // Robolectric does not draw, so the drawer's slide never ends: it is put open as the app does without the slide
        ((BaseActivity) host.current()).setDrawerVisibility(true, false);
        host.runUntil("the drawer", () -> host.current().findViewById(R.id.menu_schedule_copy).isShown());
    }

    private static JsonObject member(JsonObject schedule, String cid) {
        for (JsonElement c : schedule.getAsJsonArray("characters")) {
            if (c.getAsJsonObject().get("cid").getAsString().equals(cid)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** The alarm AlarmUtil set for the schedule, or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarmFor(String sid) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (a.operation != null && sid.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }
}
