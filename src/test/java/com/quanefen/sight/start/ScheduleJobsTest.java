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
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.TextInput;
import com.quanefen.sight.db.methods.ScheduleAlarmSettingMethods;
import com.quanefen.sight.db.methods.ScheduleMethods;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.model.ScheduleAlarmSetting;
import com.quanefen.sight.service.alarm.AlarmReceiver;
import com.quanefen.sight.view.BaseActivity;
import com.quanefen.sight.view.ChatRoomListActivity;
import com.quanefen.sight.view.HomeActivity;
import com.quanefen.sight.view.ReportConfirmActivity;
import com.quanefen.sight.view.ReportEditActivity;
import com.quanefen.sight.view.ScheduleDetailActivity;
import com.quanefen.sight.view.ScheduleGroupResponseActivity;
import com.quanefen.sight.view.ScheduleListActivity;
import com.quanefen.sight.view.ScheduleMemberListActivity;
import com.quanefen.sight.view.ScheduleMemberSelectActivity;
import com.quanefen.sight.view.ScheduleRepeatSettingsActivity;
import com.quanefen.sight.view.ScheduleResponseActivity;
import com.quanefen.sight.view.ScheduleSettingsActivity;
import com.quanefen.sight.view.ScheduleShareOptionSelectActivity;
import com.quanefen.sight.view.TalkRoomActivity;
import com.quanefen.sight.view.fragment.ScheduleListFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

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

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import stubs.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From Home's schedule button or a chat room: the schedule list (calendar, history, delete), create/edit/copy
 * (repeat rule, members, share, group response), the detail (group response, members, push, close, cancel, delete),
 * the response, and the local alarm with its notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // the phone the app is made for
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
        return GameServer.schedules(ME).stream().filter(s -> s.get("sid").getAsString().equals(sid)).findFirst().orElse(null);
    }

    /** The list of the first tab ("all"). */
    private ExpandableListView list() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ScheduleListFragment).findFirst().get().getView().findViewById(R.id.expandable_schedule_list);
    }

    /** How many schedules of the first tab ("all") have this title. */
    private int rows(String title) {
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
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
    public void scheduleListShowsTheServersSchedulesInListCalendarAndHistoryAndDeletes() {
        openList();
        // the month calendar: the days with schedules get a dot; a day's schedules show under it, a past one too
        host.tap(R.id.btn_grid_view);
        pickDay(onServer("sch0001").get("startTime").getAsLong());
        host.waitForText("Dungeon night");
        pickDay(onServer("sch0004").get("startTime").getAsLong());
        host.waitForText("Crafting session");
        host.tap(R.id.btn_list_view);

        // the history: a pull at the top of the list brings the past schedules
        assertEquals(0, rows("Crafting session"));
        pullDown(list());
        host.runUntil("the history", () -> rows("Crafting session") == 1);

        // my own schedule's row menu (its leader found in the address book): edit and cancel, then delete once canceled
        rowMenu("Weekly raid", R.id.cancel);
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.edit).isVisible());
        host.tap(R.id.btn_main);
        host.runUntil("the date canceled", () -> onServer("sch0002").get("canceled").getAsBoolean());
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
    public void scheduleIsCreatedEditedAndCopiedAsARepeatingSharedGroupAndAnEmptyTitleIsRefused() {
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

        // the copy: three days in a row, with Cyra, shared to the party room; the group response answers every date
        openDrawer();
        host.tap(R.id.menu_schedule_copy);
        host.waitFor(ScheduleSettingsActivity.class);
        host.tap(R.id.selector_repeat_setting);
        ScheduleRepeatSettingsActivity repeat = host.waitFor(ScheduleRepeatSettingsActivity.class);
        ((Spinner) repeat.findViewById(R.id.spinner_repeat_count)).setSelection(2);
        host.tap(R.id.footer_btn);
        host.waitFor(ScheduleSettingsActivity.class);
        host.tap(R.id.selector_member);
        host.waitFor(ScheduleMemberSelectActivity.class);
        host.tap("Cyra Vale");
        host.tap(R.id.footer_btn);
        host.waitFor(ScheduleSettingsActivity.class);
        host.tap(R.id.selector_share_option);
        host.waitFor(ScheduleShareOptionSelectActivity.class);
        host.tap("Night Watch party");
        host.waitFor(ScheduleSettingsActivity.class);
        host.waitForText("Night Watch party");
        host.tap(R.id.footer_btn);
        ScheduleGroupResponseActivity group = host.waitFor(ScheduleGroupResponseActivity.class);
        RecyclerView dates = group.findViewById(R.id.schedule_attendance_list);
        host.runUntil("the three dates and Cyra", () -> dates.getAdapter().getItemCount() == 3 && dates.getChildCount() > 0
                && SightHost.texts(group.findViewById(R.id.recycler_invited_members)).contains("Cyra Vale"));
        host.tap(R.id.view_setting_all);
        host.waitFor(ScheduleResponseActivity.class);
        host.tap(R.id.view_accept);
        host.tap(R.id.selector_job);
        host.tap("WHM");
        host.tap(R.id.footer_btn);
        host.waitFor(ScheduleGroupResponseActivity.class);
        host.tap(R.id.footer_btn);
        host.runUntil("the copy on the server", () -> GameServer.schedules(ME).size() == before + 4);
        JsonObject copy = GameServer.schedules(ME).get(before + 1);
        assertEquals(copy.get("sid").getAsString(), host.waitFor(ScheduleDetailActivity.class).sid);
        assertEquals("Treasure hunt II", copy.get("title").getAsString());
        assertEquals(3, copy.get("category").getAsInt());
        assertEquals("room0002", copy.get("rid").getAsString());
        JsonObject rule = copy.getAsJsonObject("repeatInfo").getAsJsonObject("rule");
        assertEquals(3, rule.get("loop").getAsInt());
        assertEquals(1, rule.get("cycle").getAsInt());
        assertEquals(TimeZone.getDefault().getID(), rule.get("timezone").getAsString());
        JsonArray sent = copy.getAsJsonObject("repeatInfo").getAsJsonArray("schedules");
        assertEquals(3, sent.size());
        for (int i = 0; i < 3; i++) {
            JsonObject date = sent.get(i).getAsJsonObject();
            assertEquals(copy.get("startTime").getAsLong() + i * 86_400_000L, date.get("startTime").getAsLong());
            assertEquals("WHM", date.getAsJsonObject("joinInfo").get("role").getAsString());
        }
        assertEquals(2, copy.getAsJsonArray("characters").size());
        assertNotNull(member(copy, "20000001"));
    }

    @Test
    public void scheduleDetailAnswersTheSeriesListsMembersTogglesPushClosesCancelsAndDeletes() {
        openList();
        host.tap("Weekly raid");
        ScheduleDetailActivity detail = host.waitFor(ScheduleDetailActivity.class);
        assertEquals("sch0002", detail.sid);
        CompoundButton push = detail.findViewById(R.id.switch_schedule_notify);
        host.runUntil("the detail", () -> push.isChecked());
        openDrawer();
        host.tap(R.id.switch_schedule_notify);
        // (the switch follows the server's answer)
        host.runUntil("push off", () -> !onServer("sch0002").get("pushStatus").getAsBoolean() && !push.isChecked());

        // the owner answers each date of the series at once: the second date declined
        ((BaseActivity) host.current()).setDrawerVisibility(false, false);
        host.tap(R.id.btn_answer_all);
        RecyclerView dates = host.waitFor(ScheduleGroupResponseActivity.class).findViewById(R.id.schedule_attendance_list);
        String second = new SimpleDateFormat("M/d (EEE)").format(new Date(onServer("sch0003").get("startTime").getAsLong()));
        host.runUntil("the two dates", () -> dates.getChildCount() == 2 && SightHost.texts(dates.getChildAt(1)).contains(second));
        host.click(dates.getChildAt(1).findViewById(R.id.btn_radio_status_no));
        host.tap(R.id.footer_btn);
        host.waitFor(ScheduleDetailActivity.class);
        assertEquals(2, member(onServer("sch0003"), ME).get("join").getAsInt());
        assertEquals(1, member(onServer("sch0002"), ME).get("join").getAsInt());
        // the members tab and the drawer's member list: the three members
        host.tap(detail.getString(R.string.ICON_app_schedule_member));
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.view_pager)).getCurrentItem());
        host.runUntil("the members tab", () -> SightHost.texts(((ViewPager) detail.findViewById(R.id.view_pager))
                .getChildAt(1)).contains("Elin Moor"));
        // Cyra's comment shows once; its long press opens the comment's menu, and its report reaches the server
        View members = ((ViewPager) detail.findViewById(R.id.view_pager)).getChildAt(1);
        assertEquals(1, Collections.frequency(Arrays.asList(SightHost.texts(members).split(" \\| ")), "ok"));
        View comment = (View) host.waitForText("ok").getParent();
        assertEquals(R.id.view_comment, comment.getId());
        comment.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.others));
        host.tap(detail.getString(R.string.command_report_message));
        host.waitFor(ReportEditActivity.class);
        ((TextInput) host.current().findViewById(R.id.input_reason)).setText("Insult");
        host.tap(R.id.view_category);
        host.runUntil("the categories", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        AdapterView<?> categories = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        categories.performItemClick(null, 0, categories.getAdapter().getItemId(0)); // the first category
        host.tap(R.id.btn_next);
        host.waitFor(ReportConfirmActivity.class);
        host.tap(R.id.btn_send);
        host.runUntil("the comment's report on the server", () -> GameServer.reports().size() == 1);
        assertEquals("schedules/sch0002/comment", GameServer.reports().get(0).get("path").getAsString());
        assertEquals("20000001", GameServer.reports().get(0).get("cid").getAsString());
        host.tap(R.id.btn_main);
        host.waitFor(ScheduleDetailActivity.class);

        openDrawer();
        host.tap(R.id.menu_member_list);
        host.waitFor(ScheduleMemberListActivity.class);
        host.waitForText("Elin Moor");
        host.waitForText("Cyra Vale");
        host.current().onBackPressed();
        host.waitFor(ScheduleDetailActivity.class);

        openDrawer();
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
    public void scheduleResponseFromTheRoomsListAttendsWithJobAndCommentAndTheDetailShowsIt() {
        // the tell room's schedule list: that room's schedules only
        HomeJobsTest.home(host);
        host.tap(R.id.btn_chat);
        host.waitFor(ChatRoomListActivity.class);
        host.tap("Cyra Vale");
        host.waitFor(TalkRoomActivity.class);
        ((BaseActivity) host.current()).setDrawerVisibility(true, false);
        host.tap(R.id.menu_schedule_list);
        assertEquals("room0001", host.waitFor(ScheduleListActivity.class).getIntent().getStringExtra("RID"));
        host.runUntil("the room's schedules", () -> rows("Dungeon night") == 1);
        assertEquals(0, rows("Weekly raid"));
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
    public void scheduleAlarmPostsTheNotificationThatOpensTheDetail() throws Exception {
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
        // a schedule saved without a category (valid in the editor) is posted without the category's image
        ScheduleListDto.Schedule cached = ScheduleMethods.readListSchedule("sch0002");
        cached.category = 0;
        ScheduleMethods.saveSchedules(Collections.singletonList(cached));
        notifications.cancel("sch0002", 1);
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        posted = shadowOf(notifications).getNotification("sch0002", 1);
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

    /** The person swipes the calendar to the time's month and taps its day once the month's dots show. */
    private void pickDay(long time) {
        MaterialCalendarView calendar = host.current().findViewById(R.id.view_calendar);
        CalendarDay day = CalendarDay.from(new Date(time));
        if (!calendar.getCurrentDate().equals(CalendarDay.from(day.getYear(), day.getMonth(), 1))) {
            calendar.setCurrentDate(day);
        }
        View[] found = new View[1];
        host.runUntil("the dot on " + day, () -> (found[0] = dayView(calendar, day)) != null
                && ((Spanned) ((TextView) found[0]).getText()).getSpans(0, 1, DotSpan.class).length > 0);
        host.click(found[0]);
    }

    /** The calendar's shown cell of the day (the library's DayView, package-private: its getDate by reflection). */
    private static View dayView(View view, CalendarDay day) {
        if (view.isShown() && view.getClass().getSimpleName().equals("DayView")) {
            try {
                Method date = view.getClass().getMethod("getDate");
                date.setAccessible(true);
                return day.equals(date.invoke(view)) ? view : null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        View found = null;
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && found == null; i++) {
            found = dayView(((ViewGroup) view).getChildAt(i), day);
        }
        return found;
    }

    /** A finger drawn down the list from its top. */
    private void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, e[0], 200, e[1], 0));
        }
        host.runUntil("the pull", () -> true);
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
