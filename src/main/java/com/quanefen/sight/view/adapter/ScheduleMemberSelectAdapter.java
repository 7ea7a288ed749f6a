/*
 * Drives an expandable list for picking schedule invitees from address book groups. The caller's
 * currentInvitedMemberIds set holds the selection: group checkboxes and row taps add or remove
 * cids in it, notify OnCheckedChangeListener, then call updateView, which re-checks only the
 * checkboxes of views now on screen rather than rebuilding the list. In edit mode, members already
 * in baseInvitedMemberIds get an already-member icon instead of a checkbox, and a group checkbox
 * is enabled only if some member is not yet invited. A group with no users shows one warning child
 * taken from DataStorage, so the adapter uses two child view types.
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

public class ScheduleMemberSelectAdapter extends BaseExpandableListAdapter {

    /**
     * Child view types; getChildTypeCount returns CHILD_TYPE_WARNING + 1, so these values must
     * stay 0-based and contiguous, with WARNING the highest.
     */
    private static final int CHILD_TYPE_CHARACTER = 0;
    private static final int CHILD_TYPE_WARNING = 1;

    private final Context context;
    private ExpandableListView listView;
    private final OnCheckedChangeListener listener;
    private final int categoryIdx;
    private final boolean isEdit;
    /**
     * Cids already on the schedule when editing; this adapter only reads this set.
     */
    private final Set<String> baseInvitedMemberIds;

    //選択中ユーザーID一覧
    private final Set<String> currentInvitedMemberIds;

    /**
     * Kept from the first call that finds it empty; shouldCheckGroup and shouldEnableGroup read
     * groups from here by groupPosition.
     */
    private List<AddressBookModel.AddressBookGroupItem> addressBookGroups;
    /**
     * The list actually shown: it is this adapter's own ArrayList, cleared and refilled by copying
     * on each set, so later changes to the caller's list don't show until the next call.
     */
    private List<AddressBookModel.AddressBookGroupItem> filteredAddressBookGroups;

    private AddressBookUtil.AddressBookEventListener sectionListener;

    public ScheduleMemberSelectAdapter(
            Context context,
            ExpandableListView listView,
            OnCheckedChangeListener listener,
            int categoryIdx,
            boolean isEdit,
            Set<String> baseInvitedMemberIds,
            Set<String> currentInvitedMemberIds,
            AddressBookUtil.AddressBookEventListener sectionListener
    ) {
        this.context = context;
        this.listView = listView;
        this.listener = listener;
        this.categoryIdx = categoryIdx;
        this.isEdit = isEdit;
        this.baseInvitedMemberIds = baseInvitedMemberIds;
        this.currentInvitedMemberIds = currentInvitedMemberIds;

        this.addressBookGroups = new ArrayList<>();
        this.filteredAddressBookGroups = new ArrayList<>();
        this.sectionListener = sectionListener;
    }

    /**
     * For example, a first call with list A sets both lists; a later call with a filtered list B
     * shows B but keeps addressBookGroups as A. If the first call passes an empty list, the next
     * call replaces it again.
     */
    public void setAddressBookGroupsAndRefresh(List<AddressBookModel.AddressBookGroupItem> groups) {
        // 最初に渡されたリストのみ保持する
        if (this.addressBookGroups.isEmpty()) {
            this.addressBookGroups = groups;
        }
        this.filteredAddressBookGroups.clear();
        this.filteredAddressBookGroups.addAll(groups);
        this.notifyDataSetChanged();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.filteredAddressBookGroups.get(groupPosition);
    }
    @Override
    public int getGroupCount() {
        return this.filteredAddressBookGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        final AddressBookModel.AddressBookGroupItem group = (AddressBookModel.AddressBookGroupItem)this.getGroup(groupPosition);

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.header_group_section, parent, false);
        }

        RelativeLayout headerView = convertView.findViewById(R.id.view_header);
        TextView headerText = convertView.findViewById(R.id.txt_header);

        // Name resolution order: a non-null type wins ("party" gives the group icon plus the group
        // name, "tell" gives the talk icon plus a fixed label, any other type leaves the name
        // null), then the plain name, then the string resource id. A null result hides the header.
        String name = null;
        if (group.getType() != null) {
            String type = group.getType();
            switch (type) {
                case "party":
                    name = this.context.getString(R.string.ICON_app_group) + " " + group.getName();
                    break;
                case "tell":
                    name = this.context.getString(R.string.ICON_app_talk) + " " + this.context.getString(R.string.address_list_section_talk);
                    break;
            }
        } else if (group.getName() != null) {
            name = group.getName();
        } else if (null != group.getResourceId()) {
            name = this.context.getString(group.getResourceId());
        }

        if (null != name) {
            headerView.setVisibility(View.VISIBLE);

            // 2: FC, 3: LS
            switch (categoryIdx) {
                case 2: {
                    name = ResourceUtil.getString(this.context, "address_list_section_fc_head", Collections.singletonList(name));
                    break;
                }
                case 3: {
                    name = ResourceUtil.getString(this.context, "address_list_section_ls_head", Collections.singletonList(name));
                    break;
                }
            }
            headerText.setText(name);

            final CheckBox checkBox = convertView.findViewById(R.id.checkbox);

            checkBox.setVisibility(View.VISIBLE);
            // A click listener is used rather than a checked-change listener, so the setChecked
            // call made while binding below does not trigger toggleGroupSelection. By the time
            // onClick runs, the box has already toggled, so isChecked is the new state.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked = checkBox.isChecked();
                    toggleGroupSelection(groupPosition, checked);
                }
            });
            checkBox.setChecked(shouldCheckGroup(groupPosition));
            // In edit mode, a group whose members are all already invited gets a disabled box; see
            // shouldEnableGroup.
            checkBox.setEnabled(shouldEnableGroup(groupPosition));

            QUANEFENAppIcon indicator = convertView.findViewById(R.id.group_indicator);
            // The arrow is shown only when there is more than one group, so a single group cannot
            // be collapsed from its header.
            if (this.getGroupCount() > 1) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setText(isExpanded ? R.string.ICON_app_action_slideup : R.string.ICON_app_action_slidedown);
                indicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the state the group is about to enter, the opposite of
                        // isExpanded, under the group's section key before the list expands or
                        // collapses it. isExpanded is the value captured when the header was
                        // bound.
                        sectionListener.setAddressBookSection(categoryIdx, group.getSectionKey(), !isExpanded);
                        if (isExpanded) {
                            listView.collapseGroup(groupPosition);
                        } else {
                            listView.expandGroup(groupPosition);
                        }
                    }
                });
            } else {
                indicator.setVisibility(View.GONE);
            }

        } else {
            headerView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // Two view types, so recycled character rows and warning rows never swap layouts.
        return (CHILD_TYPE_WARNING + 1);
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        final AddressBookModel.AddressBookGroupItem group = this.filteredAddressBookGroups.get(groupPosition);
        int childType = CHILD_TYPE_CHARACTER;
        // In an empty group, every child is a warning; this agrees with getChildrenCount returning
        // 1 for that group.
        if (group.users.isEmpty()) {
            childType = CHILD_TYPE_WARNING;
        }
        return childType;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        final AddressBookModel.AddressBookGroupItem group = this.filteredAddressBookGroups.get(groupPosition);
        Object child;
        if (group.users.isEmpty()) {
            // 表示するユーザーが存在しない場合、warningを表示
            child = DataStorage.getInstance().getWarningByTag("Address_Filter_Blank");
        } else {
            child = group.users.get(childPosition);
        }
        return child;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        final AddressBookModel.AddressBookGroupItem group = this.filteredAddressBookGroups.get(groupPosition);
        // For example, a group with 0 users has 1 child (the warning) and a group with 3 users has
        // 3 children.
        return group.users.isEmpty() ? 1 : group.users.size();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        int type = getChildType(groupPosition, childPosition);
        switch (type) {
            case CHILD_TYPE_CHARACTER: {
                convertView = this.getCharacterView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            }
            case CHILD_TYPE_WARNING: {
                convertView = this.getWarningView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
        }
        return convertView;
    }

    private View getCharacterView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final AddressBookDto.Character member = (AddressBookDto.Character)getChild(groupPosition, childPosition);

        AddressBookViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.row_address_book, parent, false);
            viewHolder = new AddressBookViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder =  (AddressBookViewHolder)convertView.getTag();
        }

        AddressBookRowViewSetter rowViewSetter = new AddressBookRowViewSetter(this.context, member , viewHolder, childPosition, getChildrenCount(groupPosition));
        rowViewSetter.setLayout();

        // The selector area is shown on every bind; setSelectorView then chooses between the
        // checkbox and the already-member icon.
        viewHolder.selectorView.setVisibility(View.VISIBLE);
        setSelectorView(viewHolder, member, groupPosition);

        return convertView;
    }

    private View getWarningView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SightWarning warning = (SightWarning) getChild(groupPosition, childPosition);
        if (convertView == null) {
            // The warning layout's root is itself the Warning view, which is why convertView is
            // cast directly below.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.warning_cell, parent, false);
        }
        Warning warningView = (Warning) convertView;
        warningView.setWarning(warning);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Applies the header box's new state to every user in the shown group, including users in
     * baseInvitedMemberIds. It then notifies the listener once and refreshes the visible
     * checkboxes.
     */
    private void toggleGroupSelection(int groupPosition, boolean isChecked) {

        AddressBookModel.AddressBookGroupItem group = (AddressBookModel.AddressBookGroupItem)this.getGroup(groupPosition);

        for (int i = 0; i < group.users.size(); i++) {
            this.updateSelections(group.users.get(i), isChecked);
        }

        this.listener.onSelectedCharactersUpdate();
        this.updateView();
    }

    /**
     * An empty group gives false; otherwise the group is checked only if every member's cid is in
     * the current set. For example, users a and b with current {a} gives false when b is reached.
     */
    private boolean shouldCheckGroup(int groupPosition) {

        AddressBookModel.AddressBookGroupItem group = this.addressBookGroups.get(groupPosition);

        boolean shouldCheck;

        if (group.users.size() == 0) {
            // 所属メンバー無しのグループはfalseを返す
            shouldCheck = false;

        } else {
            shouldCheck = true;
            for (int i = 0; i < group.users.size(); i++) {
                if (!this.currentInvitedMemberIds.contains(group.users.get(i).cid)) {
                    shouldCheck = false;
                    break;
                }
            }
        }

        return shouldCheck;
    }

    /**
     * Outside edit mode, or with no base members, every group is enabled. In edit mode with base
     * {a}: group [a] is disabled, group [a, b] is enabled when b is found, and an empty group is
     * disabled.
     */
    private boolean shouldEnableGroup(int groupPosition) {

        boolean shouldEnable = false;

        if (this.isEdit && !this.baseInvitedMemberIds.isEmpty()) {

            AddressBookModel.AddressBookGroupItem group = this.addressBookGroups.get(groupPosition);
            for (int i = 0; i < group.users.size(); i++) {
                if (!this.baseInvitedMemberIds.contains(group.users.get(i).cid)) {
                    shouldEnable = true;
                    break;
                }
            }
        } else {
            shouldEnable = true;
        }
        return shouldEnable;
    }

    /**
     * Set semantics make a repeated add, or a remove of an absent cid, do nothing.
     */
    private void updateSelections(AddressBookDto.Character member, boolean checked) {
        if (checked) {
            this.currentInvitedMemberIds.add(member.cid);
        } else {
            this.currentInvitedMemberIds.remove(member.cid);
        }
    }

    private void setSelectorView(final AddressBookViewHolder viewHolder, final AddressBookDto.Character member, final int groupPosition) {
        // Already-invited rows show the icon, hide the checkbox and clear the click handler, so a
        // recycled row does not keep the handler from a selectable member.
        if (this.isEdit && !this.baseInvitedMemberIds.isEmpty() && this.baseInvitedMemberIds.contains(member.cid)) {
            //既に追加済のメンバーにはチェックボックスを描画しない
            viewHolder.setAlreadyMemberIconVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(null);
        } else {
            viewHolder.setAlreadyMemberIconVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //セルがタップされたらチェックボックスを発火させたうえCurrent配列に追加して中身を変化させる
                    viewHolder.checkBox.performClick();
                    toggleCharacterSelection(groupPosition, member, viewHolder.checkBox.isChecked());
                }
            });
            // The box is not clickable, so touches on it reach the row handler above and every
            // toggle goes through it.
            viewHolder.checkBox.setClickable(false);
            viewHolder.checkBox.setChecked(this.currentInvitedMemberIds.contains(member.cid));
            // Skips the check animation when a reused row is rebound to a different member.
            viewHolder.checkBox.jumpDrawablesToCurrentState();
        }
    }

    private void toggleCharacterSelection(int groupPosition, AddressBookDto.Character member, boolean checked) {
        this.updateSelections(member, checked);
        this.listener.onSelectedCharactersUpdate();
        this.updateView();
    }

    /**
     * Finds on-screen views by turning each packed group or child position into a flat list
     * position, then subtracting the first visible position to get an index among the list's
     * current children. For example, flat position 5 with first visible 3 gives child index 2.
     * Rows that are off screen or collapsed give an index with no view, and getChildAt returns
     * null, so they are skipped and rebind later through getGroupView or getChildView.
     */
    public void updateView() {

        for (int groupPosition = 0; groupPosition < getGroupCount(); groupPosition++) {

            // 親行
            long groupPackedPosition = ExpandableListView.getPackedPositionForGroup(groupPosition);
            int groupFlatPosition = this.listView.getFlatListPosition(groupPackedPosition) - this.listView.getFirstVisiblePosition();
            View groupView = this.listView.getChildAt(groupFlatPosition);

            if (groupView != null) {
                CheckBox groupCheckBox = groupView.findViewById(R.id.checkbox);
                if (groupCheckBox != null) {
                    groupCheckBox.setChecked(shouldCheckGroup(groupPosition));
                }
            }

            // 子行
            for (int childPosition = 0; childPosition < getChildrenCount(groupPosition); childPosition++) {
                // An exception on one child is caught so the loop still updates the remaining
                // rows.
                try {
                    long childPackedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
                    int childFlatPosition = this.listView.getFlatListPosition(childPackedPosition) - this.listView.getFirstVisiblePosition();
                    View childView = this.listView.getChildAt(childFlatPosition);

                    if (childView != null) {
                        int childType = getChildType(groupPosition, childPosition);
                        // Warning rows have no member checkbox, so only character rows are
                        // updated.
                        if (childType == CHILD_TYPE_CHARACTER) {
                            AddressBookDto.Character child = (AddressBookDto.Character) getChild(groupPosition, childPosition);
                            CheckBox checkBox = childView.findViewById(R.id.checkbox);
                            if (null != child && null != checkBox) {
                                checkBox.setChecked(currentInvitedMemberIds.contains(child.cid));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Called once after each group or row toggle, after the shared selection set has been updated.
     */
    public interface OnCheckedChangeListener {
        void onSelectedCharactersUpdate();
    }
}
