/*
 * Lets the user pick schedule invitees from an address book split across five tabbed pages, checks
 * the picks against any share option passed in, and hands the result back to the caller. onCreate
 * reads the intent extras, builds the pages and footer, and only then creates and prepares the
 * presenter, so showAddressBook can rely on the footer and fragment map existing. The
 * currentInvitedMemberIds set is one instance shared with every page: pages change it, and the
 * footer, the share validation and finish read it. Choosing, confirming the conflict dialog, or
 * leaving all end in finish, which packs the selection into the result intent.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.ui.app.Footer;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.ViewPagerAdapter;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.contract.ScheduleMemberSelectContract;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.model.AddressBookModel;
import com.quanefen.sight.model.ScheduleShareOptionSelectModel;
import com.quanefen.sight.presenter.ScheduleMemberSelectPresenter;
import com.quanefen.sight.view.adapter.ScheduleMemberSelectAdapter;
import com.quanefen.sight.view.fragment.ScheduleMemberSelectFragment;
import com.quanefen.sight.view.util.AddressBookUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.ObjectUtils;

public class ScheduleMemberSelectActivity extends AddressBookBaseActivity implements ScheduleMemberSelectContract.View, ScheduleMemberSelectAdapter.OnCheckedChangeListener {
    /**
     * Created only after setupViews, but the section listener reads it only when a page calls
     * back, so the field is set by then.
     */
    private ScheduleMemberSelectContract.UserActions scheduleMemberSelectPresenter;
    private Footer footer;

    /**
     * Invitee ids supplied by the caller; never null after onCreate and not changed afterwards, so
     * group-share checks can compare the live selection against it.
     */
    private List<String> selectInvitedMemberIds;
    /**
     * Live selection, passed by reference to all five pages so a check in any page shows up here
     * and in the returned result.
     */
    private Set<String> currentInvitedMemberIds = new HashSet<>();

    private boolean isEdit;
    private boolean isCopy;

    /**
     * Stays false unless the choose button passes validation or the conflict dialog's main button
     * is pressed, so a plain back exit reports that nothing should be applied.
     */
    private boolean applyChanges = false;
    private ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base setup left the activity finishing, no extras are read and no views or
        // presenter are built.
        if (isFinishing()) {
            return;
        }

        // Defaults to an empty list when the extra is absent, so the loops in showAddressBook and
        // getCompatibilityMessage need no null check.
        selectInvitedMemberIds = ObjectUtils.defaultIfNull(getIntent().getStringArrayListExtra("INVITED_MEMBER_IDS"), new ArrayList<String>());
        isEdit = getIntent().getBooleanExtra("EDIT", false);
        isCopy = getIntent().getBooleanExtra("COPY", false);
        // May be null; getCompatibilityMessage then skips every check.
        shareOptionParams = (ScheduleShareOptionSelectModel.ShareOptionParams) getIntent().getSerializableExtra("SHARE_OPTION_PARAMS");

        setContentView(R.layout.activity_schedule_member_select);

        // Must run before the presenter is prepared, because showAddressBook uses the footer and
        // addressBookFragmentMap.
        setupViews();

        setActionBar();

        taskManager = new TaskManager();

        scheduleMemberSelectPresenter = new ScheduleMemberSelectPresenter(this, taskManager);
        scheduleMemberSelectPresenter.prepare();
    }

    private void setupViews() {
        ViewPager viewPager = findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // With five pages, a limit of four keeps every page alive, so updateView and filter calls
        // reach all of them.
        viewPager.setOffscreenPageLimit(4);

        // Cids of the characters already on the schedule passed in the intent; empty when there is
        // no SCHEDULE extra.
        final Set<String> selectedCids = new HashSet<>();
        ScheduleDto.Schedule schedule = (ScheduleDto.Schedule) getIntent().getSerializableExtra("SCHEDULE");
        if (schedule != null) {
            for (ScheduleDto.ScheduleMember character : schedule.characters) {
                selectedCids.add(character.cid);
            }
        }

        // Routes each page's section checked state through the presenter, keyed by category and
        // gid.
        AddressBookUtil.AddressBookEventListener listener = new AddressBookUtil.AddressBookEventListener() {
            @Override
            public void setAddressBookSection(int category, String gid, boolean status) {
                scheduleMemberSelectPresenter.saveSelection(category, gid, status);
            }

            @Override
            public boolean isSectionStatus(int category, String gid) {
                return scheduleMemberSelectPresenter.getSelection(category, gid);
            }
        };

        addressBookFragmentMap = new LinkedHashMap<>();
        // Each page gets its category index 0 to 4 plus the same shared sets, this activity as
        // check listener and the same section listener.
        addressBookFragmentMap.put(0, ScheduleMemberSelectFragment.newInstance(0, isEdit, selectedCids, currentInvitedMemberIds, this, listener));
        addressBookFragmentMap.put(1, ScheduleMemberSelectFragment.newInstance(1, isEdit, selectedCids, currentInvitedMemberIds, this, listener));
        addressBookFragmentMap.put(2, ScheduleMemberSelectFragment.newInstance(2, isEdit, selectedCids, currentInvitedMemberIds, this, listener));
        addressBookFragmentMap.put(3, ScheduleMemberSelectFragment.newInstance(3, isEdit, selectedCids, currentInvitedMemberIds, this, listener));
        addressBookFragmentMap.put(4, ScheduleMemberSelectFragment.newInstance(4, isEdit, selectedCids, currentInvitedMemberIds, this, listener));

        // Tapping the title scrolls whichever page is on the current tab back to its top.
        getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScheduleMemberSelectFragment) addressBookFragmentMap.get(currentTab)).scrollToTop();
            }
        });

        // LinkedHashMap keeps insertion order, so pages appear as categories 0 to 4 with their
        // keys as titles.
        for (Map.Entry<Integer, Fragment> entry : addressBookFragmentMap.entrySet()) {
            adapter.addFragment(entry.getValue(), String.valueOf(entry.getKey()));
        }
        viewPager.setAdapter(adapter);

        setupTabs(viewPager);

        footer = findViewById(R.id.footer);
        footer.setInfoVisibility(View.VISIBLE);
        footer.setButtonLabel(R.string.s026_button_choose);
        footer.setButtonTint(ResourceUtil.getAttribute(this, R.attr.ButtonBgEnableColor, R.color.Param00ButtonBgEnableColor));
        footer.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means the selection fits the share option, or that there is no share option
                // at all.
                String compatibleErrorTag = getCompatibilityMessage();
                if (compatibleErrorTag == null) {
                    applyChanges = true;
                    finish();

                    // The exit animation is set right after finish so it applies to this activity
                    // closing.
                    overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
                } else {
                    showCompatibilityDialog(compatibleErrorTag);
                }
            }
        });
    }

    private void setActionBar() {
        setActionBarTitle(R.string.s026_title);
        setSearch(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and every keystroke both filter all pages; returning false keeps the
                // search view's default handling.
                filterAddressBook(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterAddressBook(newText);
                return false;
            }
        }, getString(R.string.m046_search_form_guide));
    }

    @Override
    public void showAddressBook(AddressBookModel addressBook) {
        this.addressBook = addressBook;

        // A null address book leaves the selection empty and gives every page an empty group list.
        if (addressBook != null) {
            for (final String cid : selectInvitedMemberIds) {
                // When copying, only ids found in the address book and neither blocked nor
                // blacklisted are kept, e.g. ids [a, b] with b blocked give {a}; otherwise every
                // id is kept even if it is not in the book.
                if (isCopy) {
                    AddressBookDto.Character character = IterableUtils.find(addressBook.characters, new Predicate<AddressBookDto.Character>() {
                        @Override
                        public boolean evaluate(AddressBookDto.Character object) {
                            return object.cid.equals(cid);
                        }
                    });
                    if (character != null && !character.isBlocked && !character.isBlackList) {
                        currentInvitedMemberIds.add(cid);
                    }
                } else {
                    currentInvitedMemberIds.add(cid);
                }
            }
        }

        setFooterView();

        // Each page receives the groups stored under its own category key.
        for (Map.Entry<Integer, Fragment> entry : addressBookFragmentMap.entrySet()) {
            ((ScheduleMemberSelectFragment) entry.getValue()).setAddressBookGroups(
                addressBook == null ? new ArrayList<AddressBookModel.AddressBookGroupItem>() : addressBook.categoryGroupsMap.get(entry.getKey()));
        }
    }

    private void filterAddressBook(String query) {
        // Kept in the inherited field before the pages filter.
        this.query = query;
        for (Map.Entry<Integer, Fragment> entry : addressBookFragmentMap.entrySet()) {
            ((ScheduleMemberSelectFragment) entry.getValue()).filterAddressBookGroups(query);
        }
    }

    /**
     * Called after a check change; every page except the one on the current tab refreshes from the
     * shared set, then the footer count is updated.
     */
    @Override
    public void onSelectedCharactersUpdate() {
        for (Map.Entry<Integer, Fragment> entry : addressBookFragmentMap.entrySet()) {
            if (entry.getKey() != currentTab) {
                ((ScheduleMemberSelectFragment) entry.getValue()).updateView();
            }
        }
        setFooterView();
    }

    private void setFooterView() {
        // An empty selection hides the group icon and the count.
        int visibility = currentInvitedMemberIds.isEmpty() ? View.GONE : View.VISIBLE;
        footer.setIconVisibility(visibility);
        footer.setTextVisibility(visibility);
        // The button stays enabled up to 71 selected members; at 72 it is disabled and the count
        // is drawn in the accent color.
        footer.setButtonEnabled(currentInvitedMemberIds.size() <= 71);

        if (currentInvitedMemberIds.isEmpty()) {
            return;
        }
        footer.setIconAsText(R.string.ICON_app_group, ResourceUtil.getAttribute(this, "ChatSymbolIconGroupColor"));
        footer.setText(String.format(Locale.getDefault(), "%d", currentInvitedMemberIds.size()));
        footer.setTextColor(currentInvitedMemberIds.size() > 71 ? R.color.colorAccent : android.R.color.white);
    }

    /**
     * Returns the dialog tag describing why the selection conflicts with the share option, or null
     * when there is no conflict.
     */
    private String getCompatibilityMessage() {
        if (shareOptionParams == null) {
            return null;
        }

        switch (shareOptionParams.type) {
            // Needs exactly one member and, when the new room settings carry an icon, that
            // member's cid must equal the icon cid; two members give the Over tag and zero give
            // the Null tag.
            case 4:
                // sharing to a new chat room
                if (currentInvitedMemberIds.size() > 1) {
                    return "Schedule_Share_Ng_Talk_Over";
                } else if (currentInvitedMemberIds.size() == 1) {
                    for (final String cid : currentInvitedMemberIds) {
                        if (shareOptionParams.newChatRoomSettings != null
                                && shareOptionParams.newChatRoomSettings.icon != null
                                && ! cid.equals(shareOptionParams.newChatRoomSettings.icon.cid)) {
                            return "Schedule_Share_Ng_Talk_Missmatch";
                        }
                    }
                } else {
                    return "Schedule_Share_Ng_Member_Null";
                }
                break;
            case 6:
                // sharing to an existing chat room
                if (shareOptionParams.currentChatRoom == null || shareOptionParams.currentChatRoom.data == null) {
                    // no chat room data available, so nothing is validated
                    break;
                }

                // A tell room needs exactly one member who is among the room's participants; a
                // party room needs at least one selected member from the original invite list; any
                // other room type passes.
                switch (shareOptionParams.currentChatRoom.data.type) {
                    case "tell":
                        if (currentInvitedMemberIds.size() > 1) {
                            return "Schedule_Share_Ng_Talk_Over";
                        } else if (currentInvitedMemberIds.size() == 1) {
                            for (final String cid : currentInvitedMemberIds) {
                                boolean isMatch = IterableUtils.matchesAny(shareOptionParams.currentChatRoom.data.character, new Predicate<ChatRoomDto.ChatRoomParticipant>() {
                                    @Override
                                    public boolean evaluate(ChatRoomDto.ChatRoomParticipant object) {
                                        return cid.equals(object.cid);
                                    }
                                });
                                if (!isMatch) {
                                    return "Schedule_Share_Ng_Talk_Missmatch";
                                }
                            }
                        } else {
                            return "Schedule_Share_Ng_Member_Null";
                        }
                        break;
                    case "party":
                        if (currentInvitedMemberIds.size() == 0) {
                            return "Schedule_Share_Ng_Member_Null";
                        }
                        // Any single overlap with the original invitees is enough, so HashSet
                        // iteration order does not change the result.
                        for (String cid : currentInvitedMemberIds) {
                            if (selectInvitedMemberIds.contains(cid)) {
                                return null;
                            }
                        }
                        return "Schedule_Share_Ng_Group_Missmatch";
                }
                break;
            case 5:
                // Same rule as the party case: at least one member, and at least one of them from
                // the original invite list.
                if (currentInvitedMemberIds.size() == 0) {
                    return "Schedule_Share_Ng_Member_Null";
                }
                for (String cid : currentInvitedMemberIds) {
                    if (selectInvitedMemberIds.contains(cid)) {
                        return null;
                    }
                }
                return "Schedule_Share_Ng_Group_Missmatch";
        }
        return null;
    }

    private void showCompatibilityDialog(String message) {
        // The tag selects a stored dialog definition from DataStorage.
        SightDialog sightDialog = DataStorage.getInstance().getDialogByTag(message);
        SightDialogBuilder sightDialogBuilder = new SightDialogBuilder(this, sightDialog, null);
        sightDialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming resets the share options and still leaves with applyChanges true, so
                // the caller takes the selection without the conflicting share setting.
                shareOptionParams.reset();

                applyChanges = true;
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
            }
        });
        sightDialogBuilder.show();
    }

    @Override
    public void finish() {
        // Every exit, including back, comes through here, so the result always carries the current
        // selection and share options.
        Intent intent = new Intent();
        intent.putExtra("APPLY_CHANGES", applyChanges);
        intent.putExtra("ACTIVITY_NAME", this.getClass().getSimpleName());
        // Copied into an ArrayList for the extra; the order follows the HashSet, not the order of
        // selection.
        intent.putExtra("INVITED_MEMBER_IDS", new ArrayList<>(currentInvitedMemberIds));
        intent.putExtra("SHARE_OPTION_PARAMS", shareOptionParams);
        // The result code is always RESULT_CANCELED; the caller must read APPLY_CHANGES to know
        // whether to use the selection.
        setResult(RESULT_CANCELED, intent);
        super.finish();
    }
}
