/*
 * Lets the user choose how a schedule is shared, using an expandable list whose groups are always
 * expanded. onCreate reads the schedule name, invited member ids and share option params from the
 * launching intent, builds the adapter from them, then hands the member ids to the presenter. The
 * presenter fills the adapter through setAddressBook and showShareOptionGroups. A chosen option,
 * or settings returned from the chat group settings screen, replaces or updates the shared params
 * and closes the screen. finish packs those params into the result that the caller receives.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.quanefen.sight.R;
import com.quanefen.sight.contract.ScheduleShareOptionSelectContract;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.model.AddressBookModel;
import com.quanefen.sight.model.ScheduleShareOptionSelectModel;
import com.quanefen.sight.presenter.ScheduleShareOptionSelectPresenter;
import com.quanefen.sight.view.adapter.ScheduleShareOptionSelectAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class ScheduleShareOptionSelectActivity extends BaseActivity
        implements ScheduleShareOptionSelectContract.View, ScheduleShareOptionSelectAdapter.OnCheckChangedListener {

    private ScheduleShareOptionSelectContract.UserActions presenter;

    private String scheduleName;
    private List<String> invitedMemberIds;
    private ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams;

    private ExpandableListView listView;
    private ScheduleShareOptionSelectAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already called finish during its onCreate, stop here so no views
        // or presenter are built.
        if (isFinishing()) {
            return;
        }

        Intent intent = getIntent();
        // Missing extras fall back to empty values, so the adapter's member count and the params
        // written in finish are never null.
        this.scheduleName = ObjectUtils.defaultIfNull(intent.getStringExtra("SCHEDULE_NAME"), "");
        this.invitedMemberIds = ObjectUtils.defaultIfNull(intent.getStringArrayListExtra("INVITED_MEMBER_IDS"), new ArrayList<>());
        this.shareOptionParams = ObjectUtils.defaultIfNull((ScheduleShareOptionSelectModel.ShareOptionParams)intent.getSerializableExtra("SHARE_OPTION_PARAMS"), new ScheduleShareOptionSelectModel.ShareOptionParams());

        // setupViews needs the inflated layout for findViewById, and the extras read above for the
        // adapter's member count and params.
        setContentView(R.layout.activity_schedule_share_option_select);
        setupViews();

        setActionBarTitle(R.string.s027_title);

        // The presenter is created after setupViews because the view callbacks it drives write
        // straight into listAdapter.
        this.presenter = new ScheduleShareOptionSelectPresenter(this);
        presenter.prepare(this, this.invitedMemberIds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chat group settings screen reports back under RESULT_CANCELED. Only when it asks for
        // FINISH_PREV_ACTIVITY are its settings stored and this screen closed, so finish passes
        // them on to the caller.
        if (resultCode == RESULT_CANCELED && data != null) {
            if (data.getBooleanExtra("FINISH_PREV_ACTIVITY", false)) {
                ChatRoomDto.ChatRoomSettings chatRoomSettings = (ChatRoomDto.ChatRoomSettings)data.getSerializableExtra("CHAT_ROOM_SETTINGS");
                shareOptionParams.setNewChatGroupSettings(chatRoomSettings);
                finish();
                overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
            }
        }
    }

    void setupViews() {
        this.listView = findViewById(R.id.expandable_share_option_list);
        this.listAdapter = new ScheduleShareOptionSelectAdapter(this, this, invitedMemberIds.size(), shareOptionParams);
        this.listView.setAdapter(this.listAdapter);
    }

    @Override
    public void setAddressBook(AddressBookModel addressBook) {
        this.listAdapter.setAddressBook(addressBook);
    }

    @Override
    public void showShareOptionGroups(List<ScheduleShareOptionSelectModel.ShareOptionGroupItem> shareOptionGroups) {
        this.listAdapter.setGroupsAndRefresh(shareOptionGroups);

        for (int i = 0; i < this.listAdapter.getGroupCount(); i++) {
            this.listView.expandGroup(i);
        }

        // Returning true consumes every group click, so the groups expanded above can never be
        // collapsed.
        this.listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
    }

    @Override
    public void onSelectShareOption(ScheduleShareOptionSelectModel.ShareOptionParams shareOptionParams) {
        // The selection must be stored before finish, because finish reads this field into the
        // result.
        this.shareOptionParams = shareOptionParams;
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    @Override
    public void onUpdateNewChatRoomSettings() {
        Intent editActivityIntent = new Intent(this, ChatGroupSettingsActivity.class);
        editActivityIntent.putExtra("CHAT_ROOM_SETTINGS", (shareOptionParams != null) ? shareOptionParams.newChatRoomSettings : null);
        editActivityIntent.putExtra("SCHEDULE_NAME", scheduleName);
        // Request code 0 is not checked in onActivityResult; only the result code and extras
        // decide what happens.
        startActivityForResult(editActivityIntent, 0);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    @Override
    public void finish() {
        // Any path that calls finish returns the screen name and the current params. The result
        // code is always RESULT_CANCELED, so callers must look at the extras rather than at
        // RESULT_OK.
        Intent data = new Intent();
        data.putExtra("ACTIVITY_NAME", getClass().getSimpleName());
        data.putExtra("SHARE_OPTION_PARAMS", shareOptionParams);
        setResult(RESULT_CANCELED, data);
        super.finish();
    }
}
