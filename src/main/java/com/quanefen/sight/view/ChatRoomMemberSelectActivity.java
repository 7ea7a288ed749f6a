/*
 * Lets the user pick characters from an address book split into five category tabs, to start a
 * one-to-one talk, to set up a new group chat, or, when a room id arrives as "RID", to add members
 * to that room. All five fragments are built with the same selectedCharacterIds set and
 * requiredCids list. Checks made in any tab come back through onSelectedCharactersUpdate, which
 * redraws the other tabs and the footer. The footer button then routes to the single or multiple
 * handler depending on how many ids are selected.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.AddressBookService;
import com.quanefen.sight.api.ChatRoomService;
import com.quanefen.sight.common.ui.app.Footer;
import com.quanefen.sight.common.ui.app.ViewPagerAdapter;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.ChatRoomMemberSelectContract;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.model.AddressBookModel;
import com.quanefen.sight.presenter.ChatRoomMemberSelectPresenter;
import com.quanefen.sight.view.adapter.ChatRoomMemberSelectAdapter;
import com.quanefen.sight.view.fragment.ChatRoomMemberSelectFragment;
import com.quanefen.sight.view.util.AddressBookUtil;
import com.quanefen.sight.view.util.ChatRoomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;

public class ChatRoomMemberSelectActivity extends AddressBookBaseActivity implements
        ChatRoomMemberSelectContract.View, ChatRoomMemberSelectAdapter.OnCheckedChangeListener {

    private Footer footer;

    private ChatRoomMemberSelectContract.UserActions chatRoomMemberSelectPresenter;

    /**
     * The same instance is handed to every fragment at creation. The footer handlers read it when
     * the button is pressed; required ids are counted on top of it, not inside it.
     */
    private Set<String> selectedCharacterIds = new HashSet<>();

    /**
     * A non-null value switches the screen into "add to existing room" mode, which changes labels,
     * icons and what the footer button does.
     */
    private String rid;
    private ChatRoomDto.ChatRoomIcon chatRoomIcon;
    /**
     * Never null after onCreate, because a missing extra is replaced by an empty list.
     */
    private List<String> requiredCids;
    /**
     * Settings returned by the group settings screen, sent back to it on the next launch so
     * earlier edits are not lost.
     */
    private ChatRoomDto.ChatRoomSettings chatRoomSettings;

    /**
     * Blocks a second createTalkRoom call from repeated taps; only onCreateTalkRoomError clears
     * it.
     */
    private boolean isCreatingTalkRoom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base class may already have decided to close this screen; returning here avoids
        // inflating views and creating a presenter for it.
        if(isFinishing()){
            return;
        }

        rid = getIntent().getStringExtra("RID");
        chatRoomIcon = (ChatRoomDto.ChatRoomIcon) getIntent().getSerializableExtra("CHAT_ROOM_ICON");
        requiredCids = ObjectUtils.defaultIfNull(getIntent().getStringArrayListExtra("REQUIRED_CIDS"), new ArrayList<String>());

        setContentView(R.layout.activity_chat_room_member_select);

        // Views must exist before the presenter is built, since the footer is used by
        // onSelectedCharactersUpdate inside setupViews. The section listener only reaches the
        // presenter field when it is called, so assigning it afterwards is enough.
        setupViews();
        setActionBar();

        AddressBookService addressBookService = ((SightApplication) getApplication()).getAddressBookService();
        ChatRoomService chatRoomService = ((SightApplication) getApplication()).getChatRoomService();
        chatRoomMemberSelectPresenter = new ChatRoomMemberSelectPresenter(this, chatRoomService, addressBookService);
        chatRoomMemberSelectPresenter.prepare();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 0 is handled. The settings screen either asks this screen to close as
        // well, or hands back its edited settings for reuse.
        if (resultCode == 0) {
            if (data.getBooleanExtra("FINISH_PREV_ACTIVITY", false)) {
                finish();
            } else {
                chatRoomSettings = (ChatRoomDto.ChatRoomSettings) data.getSerializableExtra("CHAT_ROOM_SETTINGS");
            }
        }
    }

    private void setupViews() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // With five pages, a limit of four on each side keeps every fragment alive, so updateView
        // and filtering can reach tabs that are not on screen.
        viewPager.setOffscreenPageLimit(4);

        // Section-level (group header) selection is stored in the presenter, keyed by category and
        // section id, rather than in the shared id set.
        AddressBookUtil.AddressBookEventListener eventListener = new AddressBookUtil.AddressBookEventListener() {
            @Override
            public void setAddressBookSection(int category, String sectionId, boolean isSelected) {
                chatRoomMemberSelectPresenter.saveSelection(category, sectionId, isSelected);
            }

            @Override
            public boolean isSectionStatus(int category, String sectionId) {
                return chatRoomMemberSelectPresenter.getSelection(category, sectionId);
            }
        };

        // Insertion order 0 to 4 becomes the page order. Each key therefore matches both the tab
        // index in currentTab and the category key used in categoryGroupsMap.
        addressBookFragmentMap = new LinkedHashMap<>();
        addressBookFragmentMap.put(
                0,
                ChatRoomMemberSelectFragment.newInstance(0, requiredCids, selectedCharacterIds, this, eventListener)
        );
        addressBookFragmentMap.put(
                1,
                ChatRoomMemberSelectFragment.newInstance(1, requiredCids, selectedCharacterIds, this, eventListener)
        );
        addressBookFragmentMap.put(
                2,
                ChatRoomMemberSelectFragment.newInstance(2, requiredCids, selectedCharacterIds, this, eventListener)
        );
        addressBookFragmentMap.put(
                3,
                ChatRoomMemberSelectFragment.newInstance(3, requiredCids, selectedCharacterIds, this, eventListener)
        );
        addressBookFragmentMap.put(
                4,
                ChatRoomMemberSelectFragment.newInstance(4, requiredCids, selectedCharacterIds, this, eventListener)
        );
        // Tapping the title scrolls only the list of the tab that is currently visible.
        getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChatRoomMemberSelectFragment) addressBookFragmentMap.get(currentTab)).scrollToTop();
            }
        });

        for (Map.Entry<Integer, Fragment> entry : addressBookFragmentMap.entrySet()) {
            adapter.addFragment(entry.getValue(), String.valueOf(entry.getKey()));
        }

        viewPager.setAdapter(adapter);

        setupTabs(viewPager);

        footer = (Footer) findViewById(R.id.footer);
        footer.setInfoVisibility(View.VISIBLE);
        footer.setButtonLabel(rid != null ? R.string.m046_button_choose : R.string.m021_button_choose);
        // The set is still empty here, so the button starts disabled.
        footer.setButtonEnabled(!selectedCharacterIds.isEmpty());
        footer.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One selection takes the single path and two or more take the group path; the
                // button is disabled when nothing is selected.
                if (selectedCharacterIds.size() == 1) {
                    handleSingleSelectedCharacter();
                } else {
                    handleMultipleSelectedCharacters();
                }
            }
        });

        // In new-chat mode with exactly one required id, that id is preselected. For example,
        // required ["A"] gives selected {"A"}, so the button is enabled and shows a count of 1.
        if (rid == null && requiredCids.size() == 1) {
            selectedCharacterIds.addAll(requiredCids);
            onSelectedCharactersUpdate();
        }
    }

    private void setActionBar() {
        setActionBarTitle(rid != null ? R.string.m046_title : R.string.m021_title);
        // Both submitting and each keystroke re-filter all tabs. Returning false leaves the
        // default handling to the SearchView.
        setSearch(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterAddressBook(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterAddressBook(newText);
                return false;
            }
        }, getString(rid != null ? R.string.m046_search_form_guide : R.string.m021_search_form_guide));
    }

    @Override
    public void showAddressBook(AddressBookModel addressBook) {
        this.addressBook = addressBook;

        // The room icon is drawn only when adding to an existing room that came with an icon. A
        // null address book draws it from an empty character list.
        if (rid != null && chatRoomIcon != null) {
            ImageView imageView = getActionBarImage(true);
            new ChatRoomUtil(this, addressBook == null ? new ArrayList<>() : addressBook.characters)
                    .setChatGroupIcon(imageView, chatRoomIcon);
            imageView.setVisibility(View.VISIBLE);
        }

        // Each fragment gets the groups for its own category key; a null address book clears every
        // tab with an empty list.
        for (Map.Entry<Integer, Fragment> entry : addressBookFragmentMap.entrySet()) {
            ((ChatRoomMemberSelectFragment) entry.getValue())
                    .setAddressBookGroups(addressBook == null ? new ArrayList<>() : addressBook.categoryGroupsMap.get(entry.getKey()));
        }
    }

    private void filterAddressBook(String query) {
        this.query = query;

        for (Map.Entry<Integer, Fragment> entry : addressBookFragmentMap.entrySet()) {
            ((ChatRoomMemberSelectFragment) entry.getValue()).filterAddressBookGroups(query);
        }
    }

    @Override
    public void startTalkRoomActivity(String rid) {
        Intent intent = new Intent(this, TalkRoomActivity.class);
        intent.putExtra("RID", rid);

        // Finishing right after starting removes this selector from the back stack. The transition
        // override follows both so the talk room slides in.
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    @Override
    public void returnToGroupChatActivity() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    private void handleSingleSelectedCharacter() {
        // With a set size of one, the first element from the iterator is the only one.
        final String selectedCharacterId = selectedCharacterIds.iterator().next();
        // Existing room: the single pick is sent as a one-element member list.
        if (rid != null && requiredCids.size() > 0) {
            chatRoomMemberSelectPresenter.addMembersToChatGroup(rid, new ArrayList<>(Collections.singleton(selectedCharacterId)));
        } else if (requiredCids.size() == 1 && requiredCids.contains(selectedCharacterId)) {
            finish();
            overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
        } else if (!isCreatingTalkRoom) {
            isCreatingTalkRoom = true;
            chatRoomMemberSelectPresenter.createTalkRoom(selectedCharacterId);
        }
    }

    private void handleMultipleSelectedCharacters() {
        // Existing room: required ids are filtered out, so only the others are sent. For example,
        // required [A, B] and selected {B, C} sends [C].
        if (rid != null && requiredCids.size() > 0) {
            // 既存のグループチャット
            List<String> participantIds = new ArrayList<>();
            for (String cid: selectedCharacterIds) {
                if (!requiredCids.contains(cid)) {
                    participantIds.add(cid);
                }
            }
            chatRoomMemberSelectPresenter.addMembersToChatGroup(rid, participantIds);
        } else {
            // 新しいグループチャット
            final ArrayList<String> participantIds = new ArrayList<>();
            for(String cid: selectedCharacterIds) {
                participantIds.add(cid);
            }
            // The user's own character is appended so the new group includes its creator. For
            // example, {A, B} becomes [A, B, me], with A and B in hash-set order.
            participantIds.add(((SightApplication)getApplicationContext()).getMyCharacterId());

            Intent intent = new Intent(this, ChatGroupSettingsActivity.class);
            intent.putExtra("CHAT_ROOM_SETTINGS", chatRoomSettings);
            intent.putStringArrayListExtra("PARTICIPANT_IDS", participantIds);

            // The request code is not checked in onActivityResult; any result code of 0 is treated
            // as coming from this screen.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
        }
    }

    @Override
    public void onSelectedCharactersUpdate() {
        // Only tabs other than the visible one are redrawn here.
        for (Map.Entry<Integer, Fragment> entry : addressBookFragmentMap.entrySet()) {
            if (entry.getKey() != currentTab) {
                ((ChatRoomMemberSelectFragment) entry.getValue()).updateView();
            }
        }

        // The limit counts required ids too. For example, 3 required plus 69 selected gives 72,
        // which exceeds 71, so the button is disabled and the count turns to the max color. The
        // footer text still shows only the 69.
        int numberOfSelectedCharacters = selectedCharacterIds.size() + requiredCids.size();

        footer.setIconVisibility(selectedCharacterIds.isEmpty() ? View.GONE : View.VISIBLE);
        footer.setTextVisibility(selectedCharacterIds.isEmpty() ? View.GONE : View.VISIBLE);

        footer.setButtonEnabled(!selectedCharacterIds.isEmpty() && numberOfSelectedCharacters <= 71);

        if (!selectedCharacterIds.isEmpty()) {
            // The talk icon appears only for a single pick in new-chat mode, the one-to-one case;
            // every other selection shows the group icon.
            int iconId = (selectedCharacterIds.size() == 1 && rid ==null) ? R.string.ICON_app_talk : R.string.ICON_app_group;
            int attrIdIcon = ResourceUtil.getAttribute(this, (selectedCharacterIds.size() == 1 && rid ==null)
                    ? "ChatSymbolIconTalkColor" : "ChatSymbolIconGroupColor");
            footer.setIconAsText(iconId, attrIdIcon);
            footer.setText(String.valueOf(selectedCharacterIds.size()));

            footer.setTextColor(ResourceUtil.getAttribute(this, numberOfSelectedCharacters > 71
                    ? "CheckCountTxtMaxColor" : "CheckCountTxtBaseColor"));
        }
    }

    @Override
    public void onCreateTalkRoomError() {
        // Clears the guard so the user can press the button again after a failed creation.
        isCreatingTalkRoom = false;
    }
}
