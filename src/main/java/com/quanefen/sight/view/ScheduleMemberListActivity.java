/*
 * Lists the members of one schedule in an expandable list, with a character popup and a long-press
 * menu for chat, block and favourite actions. onCreate builds the list, creates the presenter with
 * the application's services, and asks it to load the schedule named by the SID extra. The
 * presenter answers through showMembers for the first load and updateMembers for later changes.
 * Any update sets a flag that finish returns to the previous screen so it can refresh.
 */
package com.quanefen.sight.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.AddressBookService;
import com.quanefen.sight.api.ChatRoomService;
import com.quanefen.sight.api.ScheduleService;
import com.quanefen.sight.common.ui.app.CharacterMenu;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.ScheduleMemberListContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.app.ScheduleCategory;
import com.quanefen.sight.model.ScheduleMemberListModel;
import com.quanefen.sight.presenter.ScheduleMemberListPresenter;
import com.quanefen.sight.view.adapter.ScheduleMemberListAdapter;
import com.quanefen.sight.view.util.CharacterUtil;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Serves as the presenter's view and as the member adapter's click listener.
 */
public class ScheduleMemberListActivity extends BaseActivity
        implements ScheduleMemberListContract.View, ScheduleMemberListAdapter.OnClickListener {
    private ScheduleMemberListAdapter memberListAdapter;
    private ExpandableListView memberListView;
    /**
     * Becomes true on the first updateMembers call and stays true; finish reports it.
     */
    private boolean updatePrevActivity;

    private ScheduleMemberListContract.UserActions memberListPresenter;
    private CharacterUtil characterUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_schedule_member_list);

        // The views and adapter are built before the presenter starts loading, so its callbacks
        // find them in place.
        setupViews();

        // Get schedule information.
        Intent intent = getIntent();
        // A missing SID extra gives null, which is passed to loadSchedule unchanged.
        String scheduleId = intent.getStringExtra("SID");

        // Get API access object.
        AddressBookService addressBookService = ((SightApplication) getApplication()).getAddressBookService();
        ChatRoomService chatRoomService = ((SightApplication) getApplication()).getChatRoomService();
        ScheduleService scheduleService = ((SightApplication) getApplication()).getScheduleService();

        // The presenter gets the address book, chat room and schedule services from the
        // application, matching the popup actions below.
        memberListPresenter = new ScheduleMemberListPresenter(this, addressBookService, chatRoomService, scheduleService);
        memberListPresenter.loadSchedule(scheduleId);

        // Each popup button forwards to the presenter. The favourite button sends the opposite of
        // the current state, so a favourited character is unfavourited.
        characterUtil = new CharacterUtil(this, new CharacterUtil.EventListener() {
            @Override
            public void onChatButtonClick(AddressBookDto.Character character) {
                memberListPresenter.createTalkRoom(character);
            }

            @Override
            public void onDialogButtonClick(AddressBookDto.Character character) {
                memberListPresenter.toggleBlockStatus(character);
            }

            @Override
            public void onFavoritedDialogButtonClick(AddressBookDto.Character character) {
                memberListPresenter.setFavoriteStatus(Collections.singletonList(character), !character.isFavorited);
            }
        });
    }

    void setupViews() {
        // Setup member list view.
        memberListView = (ExpandableListView) findViewById(R.id.expandable_member_list);
        memberListAdapter = new ScheduleMemberListAdapter(this, this);

        memberListView.setAdapter(memberListAdapter);
        // Hides the progress indicator once, after the first layout pass, and then unregisters
        // itself.
        memberListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                hideProgressBar();
                memberListView.removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override
    public void showMembers(final ScheduleMemberListModel members, List<String> animationFavorite) {
        // Set icon on header bar.
        ScheduleCategory category = IterableUtils.find(DataStorage.getInstance().getScheduleCategories(),
                new Predicate<ScheduleCategory>() {
                    @Override
                    public boolean evaluate(ScheduleCategory object) {
                        return object.key == members.schedule.category;
                    }
                });
        // Matched by the loaded schedule's category key; if none matches, the header image is left
        // as it is.
        if (category != null) {
            setActionBarImage(ResourceUtil.getAttribute(this, category.image), false);
        }
        // The title is filled with the member count as text; for example, 5 characters fill
        // s015_title with "5".
        setActionBarTitle(ResourceUtil.getString(this, "s015_title",
                Collections.singletonList(String.valueOf(members.characters.size()))));
        // The favourite animation list is set before the call that refreshes, so that refresh
        // already uses it.
        memberListAdapter.setAnimationFavorite(animationFavorite);
        memberListAdapter.setMembersAndRefresh(members);

        // Expand all groups.
        int numGroups = memberListAdapter.getGroupCount();
        for (int i = 0; i < numGroups; i++) {
            memberListView.expandGroup(i);
        }
    }

    @Override
    public void updateMembers(ScheduleMemberListModel members, List<String> animationFavorite) {
        memberListAdapter.setAnimationFavorite(animationFavorite);
        memberListAdapter.setMembersAndRefresh(members);
        // Marks that the member data changed, so finish asks the previous screen to reload.
        updatePrevActivity = true;
    }

    @Override
    public void startTalkRoomActivity(String roomId) {
        // Start talk room activity.
        Intent intent = new Intent(ScheduleMemberListActivity.this, TalkRoomActivity.class);
        intent.putExtra("RID", roomId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    @Override
    public void onCharacterClick(AddressBookDto.Character character) {
        characterUtil.showCharacterPopup(character);
    }

    @Override
    public void onCharacterLongClick(final CharacterMenu menu, final AddressBookDto.Character target) {
        // A long press on the user's own character does nothing, and no menu is shown.
        if (target.cid.equals(((SightApplication) getApplication()).getMyCharacterId())) {
            return;
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each menu choice is handled by CharacterMenu for the pressed character, with
                // characterUtil passed for the popup actions.
                CharacterMenu.menu(item.getItemId(), target, ScheduleMemberListActivity.this, characterUtil);
                return true;
            }
        });
        menu.show();
    }

    @Override
    public void finish() {
        // The flag travels in the data Intent with RESULT_CANCELED, along with this class's simple
        // name.
        Intent intent = new Intent();
        intent.putExtra("ACTIVITY_NAME", this.getClass().getSimpleName());
        intent.putExtra("UPDATE_PREV_ACTIVITY", updatePrevActivity);
        setResult(Activity.RESULT_CANCELED, intent);
        super.finish();
    }
}
