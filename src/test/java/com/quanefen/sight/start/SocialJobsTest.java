package com.quanefen.sight.start;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.TextInput;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.db.methods.ChatSendMethods;
import com.quanefen.sight.dto.app.SightMessengerIcon;
import com.quanefen.sight.model.AddressBookModel;
import com.quanefen.sight.view.AddressBookActivity;
import com.quanefen.sight.view.BlackListActivity;
import com.quanefen.sight.view.BlockListActivity;
import com.quanefen.sight.view.ChatGroupParticipantListActivity;
import com.quanefen.sight.view.ChatGroupSettingsActivity;
import com.quanefen.sight.view.ChatRoomIconSettingActivity;
import com.quanefen.sight.view.ChatRoomListActivity;
import com.quanefen.sight.view.ChatRoomMemberSelectActivity;
import com.quanefen.sight.view.FavoriteListActivity;
import com.quanefen.sight.view.GroupChatActivity;
import com.quanefen.sight.view.MessageInfoActivity;
import com.quanefen.sight.view.ReportConfirmActivity;
import com.quanefen.sight.view.ReportEditActivity;
import com.quanefen.sight.view.TalkRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubs.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From Home: the address book with its favourite, block and "tell"; the chat room list;
 * a conversation's messages; group chats; reports. Against the game server's stand-in; each with the error path its screen handles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // the phone the app is made for
public class SocialJobsTest {

    private static final String ME = "10000001";
    private static final String CYRA = "20000001";
    private static final String TELL = "room0001";

    private final SightHost host = new SightHost(null);

    @Before
    public void startAtHome() throws Exception {
        SightHost.startServers();
        HomeJobsTest.home(host);
        // from here frames come with the clock, as a display's vsync does: a message's sending dots animate without
        // end, and Robolectric otherwise draws their frames one after another without letting the app go on
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopServers() {
        host.close();
        SightHost.stopServers();
    }

    @Test
    public void addressBookShowsOnlineFriendsBlocksFavouritesBlackListAndTells() {
        host.tap(R.id.btn_address);
        host.waitFor(AddressBookActivity.class);
        host.waitForText("Cyra Vale");
        assertEquals(View.VISIBLE, row("Cyra Vale").findViewById(R.id.view_online_status).getVisibility());

        host.longPress("Cyra Vale");
        pickMenu(screen().getString(R.string.command_block));
        host.tap(R.id.btn_main);
        host.runUntil("the block on the server", () -> GameServer.relationList(ME, false).contains(CYRA));
        host.runUntil("the block count", () -> "1".contentEquals(text(R.id.txt_block_list_count).getText()));

        openDrawer(R.id.drawer_address_book);
        host.tap(R.id.menu_block_list);
        host.waitFor(BlockListActivity.class);
        host.longPress("Cyra Vale");
        host.tap(R.id.btn_main);
        host.runUntil("the unblock on the server", () -> GameServer.relationList(ME, false).isEmpty());
        back(AddressBookActivity.class);

        host.tap("Cyra Vale");
        popupView(R.id.btn_chat).performClick();
        TalkRoomActivity talk = host.waitFor(TalkRoomActivity.class);
        assertEquals(TELL, talk.getIntent().getStringExtra("RID"));
        back(AddressBookActivity.class);

        openDrawer(R.id.drawer_address_book);
        host.tap(R.id.menu_favorite_list);
        host.waitFor(FavoriteListActivity.class);
        host.longPress("Cyra Vale");
        host.tap(R.id.btn_main);
        host.runUntil("the favourite gone on the server", () -> GameServer.relationList(ME, true).isEmpty());
        back(AddressBookActivity.class);
        host.runUntil("the favourite count", () -> "0".contentEquals(text(R.id.txt_favorite_list_count).getText()));

        expand(screen().getString(R.string.address_list_section_user_head));
        host.longPress("Cyra Vale");
        pickMenu(screen().getString(R.string.command_address_favorite_add));
        host.tap(R.id.btn_main);
        host.runUntil("the favourite on the server", () -> GameServer.relationList(ME, true).contains(CYRA));

        openDrawer(R.id.drawer_address_book);
        host.tap(R.id.menu_black_list);
        host.waitFor(BlackListActivity.class);
        host.waitForText("Fenn Rook");
        back(AddressBookActivity.class);

        // without the server the block fails: the error dialog, and the block list stays as it was
        GameServer.stop();
        host.longPress("Cyra Vale");
        pickMenu(screen().getString(R.string.command_block));
        host.tap(R.id.btn_main);
        host.runUntil("the error dialog", () -> host.dialogShowing() != null
                && host.dialogShowing().contains("Error code"));
        assertEquals("0", text(R.id.txt_block_list_count).getText().toString());
    }

    @Test
    public void chatRoomListShowsRoomsAndBadgesLeavesOneAndStartsANewChat() {
        host.tap(R.id.btn_chat);
        host.waitFor(ChatRoomListActivity.class);
        assertEquals(View.VISIBLE, row("Cyra Vale").findViewById(R.id.icon_unread).getVisibility());
        assertEquals(View.GONE, row("Night Watch party").findViewById(R.id.icon_unread).getVisibility());

        host.longPress("Night Watch party");
        pickMenu("Leave");
        host.tap(R.id.btn_main);
        host.runUntil("the leave on the server", () -> GameServer.rooms(ME).size() == 1);
        host.runUntil("the room gone", () -> find(v -> v instanceof TextView
                && "Night Watch party".contentEquals(((TextView) v).getText())) == null);

        textView(screen().getString(R.string.ICON_app_chat_add)).performClick();
        host.waitFor(ChatRoomMemberSelectActivity.class);
        back(ChatRoomListActivity.class);

        // without the server, leaving fails with the error dialog and the room stays
        GameServer.stop();
        host.longPress("Cyra Vale");
        pickMenu("Delete");
        host.tap(R.id.btn_main);
        host.runUntil("the error dialog", () -> host.dialogShowing() != null
                && host.dialogShowing().contains("Error code"));
        textView("Cyra Vale");
    }

    @Test
    public void conversationSendsQueuesAndResendsDeletesAndHidesMessages() throws Exception {
        host.tap(R.id.btn_chat);
        host.waitFor(ChatRoomListActivity.class);
        host.tap("Cyra Vale");
        TalkRoomActivity talk = host.waitFor(TalkRoomActivity.class);
        assertEquals(TELL, talk.getIntent().getStringExtra("RID"));
        host.waitForText("Hi Aria! Ready for tonight?");
        host.waitForText("Great, I made a schedule for it.");
        host.runUntil("the read position on the server",
                () -> room(TELL).get("readSeqNum").getAsInt() == room(TELL).getAsJsonArray("messages").size());

        send("On my way");
        host.runUntil("the message on the server", () -> message(TELL, "On my way") != null);
        host.waitForText("On my way");
        host.tap(R.id.btn_chat_stamp);
        host.click(((ViewGroup) host.waitForView(R.id.view_stamp_selector)).getChildAt(0).findViewById(R.id.img_stamp));
        View preview = host.waitForView(R.id.img_stamp_preview);
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        host.runUntil("the stamp on the server", () -> messages(TELL).stream().anyMatch(m -> m.get("type").getAsInt() == 2));

        // the server out of reach: the message waits in its table and is sent again from its row
        GameServer.setReachable(false, 18081);
        send("Are you there?");
        host.runUntil("the message kept to resend", () -> ChatSendMethods.readChatSendInfo(TELL).stream()
                .anyMatch(info -> "Are you there?".equals(info.data.text) && info.status == 2));
        GameServer.setReachable(true, 18081);
        host.click(row("Are you there?").findViewById(R.id.icon_timeout));
        host.runUntil("the resent message on the server", () -> message(TELL, "Are you there?") != null);

        pressMessage("On my way");
        pickMenu("Delete");
        host.tap(R.id.btn_main);
        host.runUntil("the deletion on the server", () -> message(TELL, "On my way").get("deletedAt").getAsLong() != 0);

        pressMessage("Hi Aria! Ready for tonight?");
        pickMenu("Hide");
        host.tap(R.id.btn_main);
        host.runUntil("the hidden message gone", () -> find(v -> v instanceof TextView
                && "Hi Aria! Ready for tonight?".contentEquals(((TextView) v).getText())) == null);
    }

    private void send(String text) {
        ((TextView) screen().findViewById(R.id.txt_input_message)).setText(text);
        host.tap(R.id.btn_send_message);
    }

    /** A long press on the message's bubble in its row, the conversation scrolled back to it. */
    private void pressMessage(String text) {
        AdapterView<?> messages = screen().findViewById(R.id.expandable_message_list);
        Predicate<View> message = v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
        for (int position = messages.getCount() - 1; position >= 0 && find(message) == null; position--) {
            messages.setSelection(position);
            host.runUntil("the scroll", () -> true);
        }
        row(text).findViewById(R.id.layout_message).performLongClick();
    }

    /** The room's message on the server with this text, or null. */
    private static JsonObject message(String rid, String text) {
        return messages(rid).stream().filter(m -> m.toString().contains(text)).findFirst().orElse(null);
    }

    private static List<JsonObject> messages(String rid) {
        List<JsonObject> messages = new ArrayList<>();
        room(rid).getAsJsonArray("messages").forEach(m -> messages.add(m.getAsJsonObject()));
        return messages;
    }

    private static JsonObject room(String rid) {
        return GameServer.rooms(ME).stream().filter(r -> rid.equals(r.get("rid").getAsString())).findFirst()
                .orElseThrow(AssertionError::new);
    }

    @Test
    public void groupChatIsCreatedWithMembersNameAndIconThenShowsReadersAddsMembersAndIsRenamed() {
        host.tap(R.id.btn_chat);
        host.waitFor(ChatRoomListActivity.class);
        textView(screen().getString(R.string.ICON_app_chat_add)).performClick();
        host.waitFor(ChatRoomMemberSelectActivity.class);
        expand(screen().getString(R.string.address_list_section_favorite_head));
        expand(screen().getString(R.string.address_list_section_user_head));
        host.tap("Cyra Vale");
        host.tap("Elin Moor");
        host.tap(R.id.footer_btn);
        ChatGroupSettingsActivity settings = host.waitFor(ChatGroupSettingsActivity.class);

        // no name: refused
        ((TextInput) settings.findViewById(R.id.txt_input_name)).setText("");
        host.tap(R.id.footer_btn);
        host.runUntil("the empty-name dialog", () -> host.dialogShowing() != null);
        host.tap(R.id.btn_main);

        ((TextInput) settings.findViewById(R.id.txt_input_name)).setText("Raid night");
        host.tap(R.id.selector_icon);
        host.waitFor(ChatRoomIconSettingActivity.class);
        SightMessengerIcon icon = DataStorage.getInstance().getMessengerIcons().get(0);
        host.tap(ResourceUtil.getString(screen(), icon.tag, null));
        host.waitFor(ChatGroupSettingsActivity.class);
        host.tap(R.id.footer_btn);
        host.waitFor(GroupChatActivity.class);
        JsonObject room = GameServer.rooms(ME).stream().filter(r -> "Raid night".equals(r.get("name").getAsString()))
                .findFirst().orElseThrow(AssertionError::new);
        assertEquals((int) icon.key, room.getAsJsonObject("icon").get("no").getAsInt());
        assertEquals(3, room.getAsJsonArray("members").size());
        String rid = room.get("rid").getAsString();

        // a message in the group: its info lists the members who have not read it
        send("Hello all");
        host.runUntil("the message on the server", () -> message(rid, "Hello all") != null);
        host.runUntil("the sent message in the list", () -> { // no longer the sending row
            View v = find(t -> t instanceof TextView && "Hello all".contentEquals(((TextView) t).getText()));
            return v != null && rowOf(v).findViewById(R.id.icon_send) == null;
        });
        host.click(row("Hello all").findViewById(R.id.layout_message));
        host.waitFor(MessageInfoActivity.class);
        host.waitForText("Elin Moor");
        back(GroupChatActivity.class);

        openDrawer(R.id.drawer_group_chat);
        host.tap(R.id.menu_participant_list);
        host.waitFor(ChatGroupParticipantListActivity.class);
        textView(screen().getString(R.string.ICON_app_group_add)).performClick();
        host.waitFor(ChatRoomMemberSelectActivity.class);
        ((ViewPager) screen().findViewById(R.id.view_pager)).setCurrentItem(AddressBookModel.IDX_FREE_COMPANY);
        host.tap("Dax Holt");
        host.tap(R.id.footer_btn);
        host.runUntil("the new member on the server", () -> room(rid).getAsJsonArray("members").size() == 4);
        host.waitFor(GroupChatActivity.class); // the member select and the participant list close themselves

        openDrawer(R.id.drawer_group_chat);
        host.tap(R.id.menu_group_settings);
        host.waitFor(ChatGroupSettingsActivity.class);
        ((TextInput) screen().findViewById(R.id.txt_input_name)).setText("Raid night II");
        host.tap(R.id.footer_btn);
        host.runUntil("the new name on the server", () -> "Raid night II".equals(room(rid).get("name").getAsString()));
    }

    @Test
    public void reportsOfARoomAndAMessageNeedACategoryAndReachTheServer() {
        host.tap(R.id.btn_chat);
        host.waitFor(ChatRoomListActivity.class);
        host.longPress("Night Watch party");
        pickMenu("Other");
        host.tap(screen().getString(R.string.command_report_chat_room));
        host.waitFor(ReportEditActivity.class);

        ((TextInput) screen().findViewById(R.id.input_reason)).setText("Spam links");
        host.tap(R.id.btn_next);
        host.runUntil("the refusal", () -> host.dialogShowing() != null);
        host.tap(R.id.btn_main);
        assertTrue(host.current() instanceof ReportEditActivity);

        host.tap(R.id.view_category);
        pickMenuAt(0);
        host.tap(R.id.btn_next);
        host.waitFor(ReportConfirmActivity.class);
        host.tap(R.id.btn_send);
        host.runUntil("the report on the server", () -> !GameServer.reports().isEmpty());
        JsonObject report = GameServer.reports().get(0);
        assertEquals("chatrooms/room0002", report.get("path").getAsString());
        assertEquals("Spam links", report.get("reason").getAsString());
        assertNotEquals(0, report.get("category").getAsInt());

        // a message of the conversation
        host.tap(R.id.btn_main);
        host.waitFor(ChatRoomListActivity.class);
        host.tap("Cyra Vale");
        host.waitFor(TalkRoomActivity.class);
        pressMessage("Great, I made a schedule for it.");
        pickMenu("Other");
        host.tap(screen().getString(R.string.command_report_message));
        host.waitFor(ReportEditActivity.class);
        ((TextInput) screen().findViewById(R.id.input_reason)).setText("Rude");
        host.tap(R.id.view_category);
        pickMenuAt(0);
        host.tap(R.id.btn_next);
        host.waitFor(ReportConfirmActivity.class);
        host.tap(R.id.btn_send);
        host.runUntil("the message's report on the server", () -> GameServer.reports().size() == 2);
        assertEquals("chatrooms/room0001/message", GameServer.reports().get(1).get("path").getAsString());
        assertEquals(3, GameServer.reports().get(1).get("seqNum").getAsInt());
    }

    // ---- the person's gestures the host does not offer -------------------------------------------------------------

    private Activity screen() {
        return host.current();
    }

    /** The drawer slides in from the end, as its action-bar toggle opens it. */
    private void openDrawer(int id) {
        ((DrawerLayout) screen().findViewById(id)).openDrawer(Gravity.END, false);
        host.runUntil("the drawer", () -> ((DrawerLayout) screen().findViewById(id)).isDrawerOpen(Gravity.END));
    }

    /** Opens the list's section with this header when it is closed. */
    private void expand(String header) {
        View v = textView(header);
        while (!(v.getParent() instanceof ExpandableListView)) {
            v = (View) v.getParent();
        }
        ExpandableListView list = (ExpandableListView) v.getParent();
        long position = list.getExpandableListPosition(list.getPositionForView(v));
        if (!list.isGroupExpanded(ExpandableListView.getPackedPositionGroup(position))) {
            host.click(v);
        }
    }

    /** The shown TextView of the screen that reads the text, waited for. */
    private TextView textView(String text) {
        View[] found = new View[1];
        host.runUntil("\"" + text + "\"", () -> (found[0] = find(v -> v instanceof TextView
                && text.contentEquals(((TextView) v).getText()))) != null);
        return (TextView) found[0];
    }

    private TextView text(int id) {
        return (TextView) screen().findViewById(id);
    }

    /** The list row that shows the text. */
    private View row(String text) {
        return rowOf(textView(text));
    }

    static View rowOf(View v) {
        while (!(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Picks the item of the open popup menu by its title. */
    private void pickMenu(String title) {
        AdapterView<?> list = popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                host.runUntil("the menu choice", () -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Picks the n-th item of the open popup menu. */
    private void pickMenuAt(int n) {
        AdapterView<?> list = popupList();
        list.performItemClick(null, n, list.getAdapter().getItemId(n));
        host.runUntil("the menu choice", () -> true);
    }

    private AdapterView<?> popupList() {
        host.runUntil("the menu", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (AdapterView<?>) find(popup.getContentView(), v -> v instanceof AdapterView, false);
    }

    /** A view of the open popup window. */
    private View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The back key, then the screen below. */
    private <T extends Activity> T back(Class<T> below) {
        screen().onBackPressed();
        return host.waitFor(below);
    }

    private View find(Predicate<View> match) {
        return find(screen().getWindow().getDecorView(), match, true);
    }

    private static View find(View root, Predicate<View> match, boolean shownOnly) {
        if (shownOnly && !root.isShown()) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
