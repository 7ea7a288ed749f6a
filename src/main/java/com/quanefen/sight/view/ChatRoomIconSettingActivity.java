/*
 * Lets the user pick a chat room icon from grouped choices and returns the pick to the caller.
 * onCreate reads the base icon, current icon and creator icon from the Intent extras, then
 * setupViews builds the adapter and setIconGroups fills it from a ChatRoomIconSettingModel made
 * from a creator and an optional editor character. A child click in the adapter arrives at
 * onIconClick, which stores the choice and finishes. Every exit goes through the overridden
 * finish, so the caller always gets a result Intent, even on back.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.contract.ChatRoomIconSettingContract;
import com.quanefen.sight.dto.ChatRoomDto;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.model.ChatRoomIconSettingModel;
import com.quanefen.sight.view.adapter.ChatRoomIconSettingAdapter;

public class ChatRoomIconSettingActivity extends BaseActivity implements ChatRoomIconSettingContract.View, ChatRoomIconSettingAdapter.OnChildClickListener {
    private ExpandableListView iconGroupListView;
    private ChatRoomIconSettingAdapter iconGroupListAdapter;

    /**
     * Used only by getEditorIcon to decide whether the logged-in character appears as a separate
     * editor.
     */
    private ChatRoomDto.ChatRoomIcon baseIconData; // 初期設定（変更不可）
    /**
     * Starts as the icon passed in and is replaced on a click; finish returns it, so backing out
     * returns the original icon.
     */
    private ChatRoomDto.ChatRoomIcon currentIconData; // 現在選択中のアイコン情報(base含む)
    /**
     * Stays null unless an icon is clicked, so a back exit puts a null ICON_SETTING extra in the
     * result.
     */
    private ChatRoomIconSettingModel.ChatRoomIcon iconSetting; // 現在選択中の設定内容(Base含む)
    private ChatRoomIconSettingModel.CharacterIcon creatorIcon; // 初期設定の creator

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stop here if the base class already began finishing, so no views or extras are set up
        // for a closing screen.
        if (isFinishing()) {
            return;
        }

        // Views
        setContentView(R.layout.activity_chat_room_icon_setting);
        setActionBarTitle(R.string.m023_title);

        // アイコン情報取得
        baseIconData = (ChatRoomDto.ChatRoomIcon) getIntent().getSerializableExtra("BASE_CHAT_ROOM_ICON");
        currentIconData = (ChatRoomDto.ChatRoomIcon) getIntent().getSerializableExtra("CURRENT_CHAT_ROOM_ICON");
        creatorIcon = (ChatRoomIconSettingModel.CharacterIcon) getIntent().getSerializableExtra("CREATOR_ICON");

        // View初期化
        setupViews();
    }

    private void setupViews() {
        iconGroupListView = (ExpandableListView) findViewById(R.id.expandable_icon_group_list);
        iconGroupListAdapter = new ChatRoomIconSettingAdapter(this, this);
        iconGroupListView.setAdapter(iconGroupListAdapter);

        // Group のセット
        setIconGroups();
    }

    /**
     * Returns the logged-in character as an editor only when the base icon has a non-empty cid
     * that differs from that character's id; an empty cid or a matching id gives null.
     */
    private ChatRoomIconSettingModel.CharacterIcon getEditorIcon() {
        ChatRoomIconSettingModel.CharacterIcon editorIcon = null;
        // baseEditor == myCharacter なら editor なし
        if (!baseIconData.cid.isEmpty() && !baseIconData.cid.equals(((SightApplication) getApplicationContext()).getMyCharacterId())) {
            LoginCharacterDto.Character myCharacter = ((SightApplication) getApplicationContext()).getMyCharacter();
            editorIcon = new ChatRoomIconSettingModel.CharacterIcon(myCharacter.cid, myCharacter.name, myCharacter.portrait);
        }
        return editorIcon;
    }

    private void setIconGroups() {
        // INITIAL_ICON の場合 creator = myCharacter
        if (currentIconData.cid.isEmpty() && creatorIcon == null) {
            LoginCharacterDto.Character myCharacter = ((SightApplication) getApplicationContext()).getMyCharacter();
            creatorIcon = new ChatRoomIconSettingModel.CharacterIcon(myCharacter.cid, myCharacter.name, myCharacter.portrait);
        }
        iconGroupListAdapter.setChatRoomIcon(currentIconData);
        ChatRoomIconSettingModel iconModel = new ChatRoomIconSettingModel(this, creatorIcon, getEditorIcon());
        iconGroupListAdapter.setGroupsAndRefresh(iconModel.groups);

        // 全グループをオープン
        for (int i=0; i < iconGroupListAdapter.getGroupCount(); i++) {
            iconGroupListView.expandGroup(i);
        }
        iconGroupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the click unconsumed, so the list's default expand and
                // collapse handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onIconClick(ChatRoomDto.ChatRoomIcon iconData, ChatRoomIconSettingModel.ChatRoomIcon iconSetting) {
        currentIconData = iconData;
        this.iconSetting = iconSetting;
        finish();
        // Runs after finish so the closing slide animation replaces the default one.
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("ACTIVITY_NAME", getClass().getSimpleName());
        intent.putExtra("ICON_DATA", currentIconData);
        intent.putExtra("ICON_SETTING", iconSetting);
        // The code is 0, which is Activity.RESULT_CANCELED, whether or not an icon was chosen; the
        // caller must read the extras to learn the choice.
        setResult(0, intent);
        super.finish();
    }
}
