/*
 * Feeds an ExpandableListView with address-book groups whose children are characters with
 * checkboxes, so the user can pick members for a chat room. Picks are written straight into the
 * caller's selectedCharacterIds set. Toggling a row or a group header updates that set, notifies
 * the OnCheckedChangeListener, then calls updateView to repaint the on-screen checkboxes without
 * rebuilding the list. Characters whose cid is in requiredCids are shown as already members and
 * are never added or removed. A group with no users shows a single warning child. The expand arrow
 * reports the coming state to the section listener before it expands or collapses the group.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.Warning;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.app.SightWarning;
import com.quanefen.sight.model.AddressBookModel;
import com.quanefen.sight.view.adapter.viewholder.AddressBookViewHolder;
import com.quanefen.sight.view.adapter.viewsetter.AddressBookRowViewSetter;
import com.quanefen.sight.view.util.AddressBookUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ChatRoomMemberSelectAdapter extends BaseExpandableListAdapter {

    /**
     * View types returned by getChildType. getChildTypeCount returns 2, so the list keeps a
     * separate recycling pool for each type and a warning cell is not handed back as convertView
     * for a character row.
     */
    private final static int CHILD_TYPE_CHARACTER = 0;
    private final static int CHILD_TYPE_WARNING = 1;

    private final Context context;
    private final ExpandableListView listView;
    /**
     * Replaced by setAddressBookGroupsAndRefresh only while it is empty. shouldCheckGroup reads it
     * with the same group position that the other methods use on the filtered list.
     */
    private List<AddressBookModel.AddressBookGroupItem> addressBookGroups;
    /**
     * The groups actually shown. Every position-based lookup except shouldCheckGroup indexes into
     * this list.
     */
    private List<AddressBookModel.AddressBookGroupItem> filteredAddressBookGroups;
    /**
     * Owned by the caller and changed in place by updateSelections, so the caller sees each pick
     * as it happens.
     */
    private final Set<String> selectedCharacterIds;
    private final OnCheckedChangeListener listener;
    private AddressBookUtil.AddressBookEventListener sectionListener;
    /**
     * Cids of existing members. May be null, and every check here treats null as no one being
     * required.
     */
    private final List<String> requiredCids;
    /**
     * Passed to the section listener. When it is 2 or 3, it also selects a format string that
     * wraps each header title.
     */
    private final int categoryIdx;

    public ChatRoomMemberSelectAdapter(Context context, ExpandableListView listView, OnCheckedChangeListener listener, int categoryIdx, List<String> requiredCids, Set<String> selectedCharacterIds,
                               AddressBookUtil.AddressBookEventListener sectionListener) {
        this.context = context;
        this.listView = listView;
        this.listener = listener;
        this.categoryIdx = categoryIdx;
        this.requiredCids = requiredCids;
        this.selectedCharacterIds = selectedCharacterIds;
        this.addressBookGroups = new ArrayList<>();
        this.filteredAddressBookGroups = new ArrayList<>();
        this.sectionListener = sectionListener;
    }

    /**
     * addressBookGroups is replaced only while it is empty, but the shown list is always refilled
     * by copying. Example: a first call with 5 groups keeps all 5. A later call with a 2-group
     * search result shows those 2, while shouldCheckGroup still reads the 5.
     */
    public void setAddressBookGroupsAndRefresh(List<AddressBookModel.AddressBookGroupItem> addressBookGroups) {
        if (this.addressBookGroups.isEmpty()) {
            this.addressBookGroups = addressBookGroups;
        }
        this.filteredAddressBookGroups.clear();
        this.filteredAddressBookGroups.addAll(addressBookGroups);
        this.notifyDataSetChanged();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return filteredAddressBookGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return filteredAddressBookGroups.size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Warning cells for empty groups report as not selectable, so only character rows count as
        // selectable children.
        return getChildType(groupPosition, childPosition) == CHILD_TYPE_CHARACTER;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions (see getGroupId and getChildId), and these shift whenever the
        // filtered list is replaced, so they are reported as unstable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup viewGroup) {
        final AddressBookModel.AddressBookGroupItem addressBookGroup = (AddressBookModel.AddressBookGroupItem) this.getGroup(groupPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.header_group_section, viewGroup, false);
        }

        RelativeLayout headerView = convertView.findViewById(R.id.view_header);
        TextView headerText = convertView.findViewById(R.id.txt_header);
        // The title comes from the type when one is set: "tell" gives the talk icon plus a fixed
        // label, "party" the group icon plus the group name, and any other type gives null.
        // Without a type it comes from the name, then from the resource id. A null title hides the
        // whole header.
        String headerTitle = null;

        if (addressBookGroup.getType() != null) {
            String type = addressBookGroup.getType();
            switch (type) {
                case "tell":
                    headerTitle = context.getString(R.string.ICON_app_talk) + " " + context.getString(R.string.address_list_section_talk);
                    break;
                case "party":
                    headerTitle = context.getString(R.string.ICON_app_group) + " " + addressBookGroup.getName();
                    break;
                default:
                    break;
            }
        } else if (addressBookGroup.getName() != null) { headerTitle = addressBookGroup.getName(); }
        else if (addressBookGroup.getResourceId() != null) { headerTitle = context.getString(addressBookGroup.getResourceId()); }

        if (headerTitle != null) {
            headerView.setVisibility(View.VISIBLE);
            // For category index 2 or 3, the title becomes the single argument of a section format
            // string. Any other index shows it unchanged.
            switch (categoryIdx) {
                case 2:
                    headerTitle = ResourceUtil.getString(context, "address_list_section_fc_head", Collections.singletonList(headerTitle));
                    break;
                case 3:
                    headerTitle = ResourceUtil.getString(context, "address_list_section_ls_head", Collections.singletonList(headerTitle));
                    break;
                default:
                    break;
            }
            headerText.setText(headerTitle);

            final CheckBox selectGroupCheckBox = convertView.findViewById(R.id.checkbox);
            selectGroupCheckBox.setVisibility(View.VISIBLE);
            // A click listener is used rather than a checked-change listener, so the setChecked
            // calls below and in updateView never toggle the group's members.
            selectGroupCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleGroupSelection(groupPosition, selectGroupCheckBox.isChecked());
                }
            });
            // Recomputed on each bind because a recycled header still carries the previous group's
            // checked and enabled state.
            selectGroupCheckBox.setChecked(shouldCheckGroup(groupPosition));
            shouldEnableGroup(selectGroupCheckBox, groupPosition);

            QUANEFENAppIcon icon = convertView.findViewById(R.id.group_indicator);
            // With only one group the arrow is hidden, so that group can't be collapsed from here.
            if (this.getGroupCount() > 1) {
                icon.setVisibility(View.VISIBLE);
                icon.setText(isExpanded ? R.string.ICON_app_action_slideup : R.string.ICON_app_action_slidedown);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The section listener receives the state the group is about to have, the
                        // negation of the isExpanded captured at bind time, and only then is the
                        // list toggled.
                        sectionListener.setAddressBookSection(categoryIdx, addressBookGroup.getSectionKey(), !isExpanded);
                        if (isExpanded) {
                            listView.collapseGroup(groupPosition);
                        } else {
                            listView.expandGroup(groupPosition);
                        }
                    }
                });
            } else {
                icon.setVisibility(View.GONE);
            }

        } else {
            headerView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Enables the checkbox when requiredCids is null or at least one user is not required.
     * Otherwise it disables it, including for a group with no users. Example: users A and B with
     * requiredCids [A] enables it, while [A, B] disables it.
     */
    private void shouldEnableGroup(CheckBox checkBox, int groupPosition) {
        if (requiredCids == null) {
            checkBox.setEnabled(true);
            return;
        }

        for (AddressBookDto.Character character : ((AddressBookModel.AddressBookGroupItem) getGroup(groupPosition)).users) {
            if (!requiredCids.contains(character.cid)) {
                checkBox.setEnabled(true);
                return;
            }
        }
        checkBox.setEnabled(false);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        AddressBookModel.AddressBookGroupItem addressBookGroup = filteredAddressBookGroups.get(groupPosition);
        if (addressBookGroup.users.isEmpty()) {
            return DataStorage.getInstance().getWarningByTag("Address_Filter_Blank");
        }
        return addressBookGroup.users.get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        AddressBookModel.AddressBookGroupItem addressBookGroup = filteredAddressBookGroups.get(groupPosition);
        if (addressBookGroup.users.isEmpty()) {
            return 1;
        } else {
            return addressBookGroup.users.size();
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        AddressBookModel.AddressBookGroupItem addressBookGroup = filteredAddressBookGroups.get(groupPosition);
        if (addressBookGroup.users.isEmpty()) {
            return CHILD_TYPE_WARNING;
        } else {
            return CHILD_TYPE_CHARACTER;
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        // The type comes from the same empty-users test used by getChildrenCount and getChild, so
        // the casts in both helpers match what getChild returns.
        int type = getChildType(groupPosition, childPosition);
        switch (type) {
            case CHILD_TYPE_WARNING:
                convertView = getWarningView(groupPosition, childPosition, isLastChild, convertView, viewGroup);
                break;
            case CHILD_TYPE_CHARACTER:
                convertView = getCharacterView(groupPosition, childPosition, isLastChild, convertView, viewGroup);
                break;

        }
        return convertView;
    }

    private View getCharacterView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        final AddressBookDto.Character character = (AddressBookDto.Character) getChild(groupPosition, childPosition);
        final AddressBookViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_address_book, viewGroup, false);
            viewHolder = new AddressBookViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddressBookViewHolder) convertView.getTag();
        }

        // The layout is redone on every bind, because the holder may come from a recycled row of
        // another character.
        AddressBookRowViewSetter viewSetter = new AddressBookRowViewSetter(context, character, viewHolder, childPosition, getChildrenCount(groupPosition));
        viewSetter.setLayout();
        viewHolder.selectorView.setVisibility(View.VISIBLE);
        setSelectorView(viewHolder, character);

        return convertView;
    }

    private View getWarningView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        SightWarning warning = (SightWarning) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.warning_cell, viewGroup, false);
        }
        // The cast requires warning_cell's root view to be a Warning. A recycled convertView here
        // always comes from the warning pool because of the type split.
        Warning view = (Warning) convertView;
        view.setWarning(warning);

        return convertView;
    }

    /**
     * Required members get the already-member icon and no checkbox. Their row click listener is
     * cleared so a recycled row can't keep the previous character's toggle. All other rows get a
     * fresh listener bound to the current character.
     */
    private void setSelectorView(final AddressBookViewHolder viewHolder, final AddressBookDto.Character character) {
        // 既にメンバーのcidは選択状態にしない
        if (requiredCids != null && requiredCids.contains(character.cid)) {
            viewHolder.setAlreadyMemberIconVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(null); // コールバックを削除
        } else {
            viewHolder.setAlreadyMemberIconVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checkbox is made non-clickable below, so the whole row takes the tap.
                    // performClick flips the checkbox, and its new state is then written to the
                    // selection set.
                    viewHolder.checkBox.performClick();
                    toggleCharacterSelection(character, viewHolder.checkBox.isChecked());
                }
            });
            viewHolder.checkBox.setClickable(false);
            viewHolder.checkBox.setChecked(selectedCharacterIds.contains(character.cid));
            // Skips the check animation so a recycled row shows its new character's state at once.
            viewHolder.checkBox.jumpDrawablesToCurrentState();
        }
    }

    /**
     * Applies the header checkbox's new state to every user in the group, skipping required ones
     * inside updateSelections. It then notifies the listener once and repaints.
     */
    private void toggleGroupSelection(int groupPosition, boolean isChecked) {
        final AddressBookModel.AddressBookGroupItem group = (AddressBookModel.AddressBookGroupItem) getGroup(groupPosition);
        for (int i = 0; i < group.users.size(); i++) {
            AddressBookDto.Character character = group.users.get(i);
            updateSelections(character, isChecked);
        }
        listener.onSelectedCharactersUpdate();
        updateView();
    }

    private void toggleCharacterSelection(AddressBookDto.Character character, boolean isChecked) {
        updateSelections(character, isChecked);
        listener.onSelectedCharactersUpdate();
        updateView();
    }

    /**
     * Because selectedCharacterIds is a Set, adding a cid that is already present or removing one
     * that is absent changes nothing.
     */
    private void updateSelections(AddressBookDto.Character character, boolean isChecked) {
        // 既にメンバーのcidは選択状態にしない
        if (requiredCids != null && requiredCids.contains(character.cid)) { return; }
        if (isChecked) {
            selectedCharacterIds.add(character.cid);
        } else {
            selectedCharacterIds.remove(character.cid);
        }
    }

    /**
     * Converts each group and child position into an index among the list's current child views by
     * subtracting the first visible position. Example: a child at flat position 12 with the first
     * visible position at 10 is listView child 2. getChildAt returns null for indexes out of
     * range, so off-screen rows are skipped and get their state on the next bind.
     */
    public void updateView() {
        for (int i = 0; i < this.getGroupCount(); i++) {
            long groupPackedPosition = ExpandableListView.getPackedPositionForGroup(i);
            int groupFlatPosition = listView.getFlatListPosition(groupPackedPosition);
            int groupViewPosition = groupFlatPosition - listView.getFirstVisiblePosition();
            View groupView = listView.getChildAt(groupViewPosition);

            if (groupView != null) {
                // グループを更新
                CheckBox groupCheckBox = groupView.findViewById(R.id.checkbox);
                if (groupCheckBox != null) {
                    groupCheckBox.setChecked(shouldCheckGroup(i));
                }
            }

            for (int j = 0; j < this.getChildrenCount(i); j++) {
                try {
                    long childPackedPosition = ExpandableListView.getPackedPositionForChild(i, j);
                    int childFlatPosition = listView.getFlatListPosition(childPackedPosition);
                    int childViewPosition = childFlatPosition - listView.getFirstVisiblePosition();
                    View childView = listView.getChildAt(childViewPosition);
                    if (childView != null && this.getChildType(i, j) == CHILD_TYPE_CHARACTER) {
                        // 子要素を更新
                        AddressBookDto.Character character = (AddressBookDto.Character) this.getChild(i, j);
                        CheckBox childCheckBox = childView.findViewById(R.id.checkbox);
                        if (character != null && childCheckBox != null) {
                            boolean shouldCheck = selectedCharacterIds.contains(character.cid);
                            childCheckBox.setChecked(shouldCheck);
                        }
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }

    /**
     * A group counts as checked when it has users and each user is either selected or required. An
     * empty group is never checked. Example: users A, B, C with required [A] and selected {B, C}
     * gives true; selected {B} alone gives false.
     */
    private boolean shouldCheckGroup(int groupPosition) {
        AddressBookModel.AddressBookGroupItem group = addressBookGroups.get(groupPosition);
        if (group.users.size() == 0) { return false; }
        for (int i = 0; i < group.users.size(); i++) {
            if (!selectedCharacterIds.contains(group.users.get(i).cid)) {
                if (requiredCids == null || !requiredCids.contains(group.users.get(i).cid)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Called after each row or group toggle has changed the selection set, before the visible
     * checkboxes are repainted.
     */
    public interface OnCheckedChangeListener {
        void onSelectedCharactersUpdate();
    }
}
