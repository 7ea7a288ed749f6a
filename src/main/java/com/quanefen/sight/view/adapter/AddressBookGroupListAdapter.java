/*
 * Shows address-book groups in an expandable list: each group gets a header row, and its children
 * are its users, then a subheader string, then its non-users. When a group has neither users nor
 * non-users, it shows one warning child. getChildrenCount, getChildType and getChild all work from
 * the same position layout, so any change to that layout has to be made in all three. getChildView
 * passes each row type to its own view builder, and isChildSelectable allows clicks only on
 * character rows.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * アドレスブックグループリストをリストビューで表示するアダプタクラス.
 */
public class AddressBookGroupListAdapter extends BaseExpandableListAdapter {
    /** コンテキストオブジェクト. */
    private final Context context;

    /**
     * When this is 2 or 3, getGroupView wraps the group title in a category-specific format
     * string; any other value leaves the title as resolved.
     */
    private final int categoryIdx;

    /** アドレスブック詳細リスト.
     * @see #setAddressBookGroupsAndRefresh(List) */
    private List<AddressBookModel.AddressBookGroupItem> addressBookGroups;

    /**
     * Character ids whose rows are marked as animation favorites when bound; may be null, which
     * isAnimationFavorite treats as empty.
     */
    private List<String> animationFavorite;

    /** 子セルがサブヘッダーの場合はこの値になります。. */
    private static final int CHILD_TYPE_SUBHEADER = 0;

    /** 子セルがキャラクターの場合はこの値になります。. */
    private static final int CHILD_TYPE_CHARACTER = 1;

    /** 子セルが警告の場合はこの値になります。. */
    private static final int CHILD_TYPE_WARNING = 2;


    /**
     * コンストラクタ.
     */
    public AddressBookGroupListAdapter(Context context, int categoryIdx) {
        this.context = context;
        this.categoryIdx = categoryIdx;
        // Both lists start empty so the count methods return 0 before any data is set, instead of
        // failing on null.
        this.addressBookGroups = new ArrayList<>();
        this.animationFavorite = new ArrayList<>();
    }

    public void setAnimationFavorite(List<String> animationFavorite) {
        // Keeps the caller's list itself rather than a copy and does not refresh the view, so the
        // new flags show only on the next bind or refresh.
        this.animationFavorite = animationFavorite;
    }

    /**
     * アドレス帳グループリストを設定しリストビューを更新します.
     *
     * @param addressBookGroups アドレス帳グループリスト
     */
    public void setAddressBookGroupsAndRefresh(List<AddressBookModel.AddressBookGroupItem> addressBookGroups) {
        // The groups are copied into the adapter's own list, so later changes to the caller's list
        // have no effect until this method is called again.
        this.addressBookGroups.clear();
        this.addressBookGroups.addAll(addressBookGroups);
        notifyDataSetChanged();
    }

    @Override
    public Object getGroup(int position) {
        return addressBookGroups.get(position);
    }


    @Override
    public int getGroupCount() {
        return addressBookGroups.size();
    }


    @Override
    public long getGroupId(int position) {
        // The position is used as the id, which matches hasStableIds returning false.
        return position;
    }


    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
        AddressBookModel.AddressBookGroupItem item = (AddressBookModel.AddressBookGroupItem) getGroup(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.header_group_section, parent, false);
        }

        RelativeLayout viewHeader = convertView.findViewById(R.id.view_header);
        TextView txtHeader = convertView.findViewById(R.id.txt_header);
        // Header text is chosen in this order: type, then name, then string resource. A type other
        // than "party" or "tell" leaves the text null, so the header is hidden even if a name is
        // set.
        String headerValue = null;
        if (item.getType() != null) {
            switch (item.getType()) {
                case "party":
                    headerValue = context.getString(R.string.ICON_app_group) + " " + item.getName();
                    break;
                case "tell":
                    headerValue = context.getString(R.string.ICON_app_talk) + " " + context.getString(R.string.address_list_section_talk);
                    break;
            }
        } else if (item.getName() != null) {
            headerValue = item.getName();
        } else if (item.getResourceId() != null) {
            headerValue = context.getString(item.getResourceId());
        }

        if (headerValue != null) {
            viewHeader.setVisibility(View.VISIBLE);
            // For example, with categoryIdx 3, the resolved title is passed as the single argument
            // to the "address_list_section_ls_head" format.
            switch (categoryIdx) {
                case 2:
                    headerValue = ResourceUtil.getString(context, "address_list_section_fc_head", Collections.singletonList(headerValue));
                    break;
                case 3:
                    headerValue = ResourceUtil.getString(context, "address_list_section_ls_head", Collections.singletonList(headerValue));
                    break;
            }
            txtHeader.setText(headerValue);

            QUANEFENAppIcon groupIndicator = convertView.findViewById(R.id.group_indicator);
            // The expand/collapse arrow is shown only when more than one group exists, and it
            // points up while the group is expanded.
            if (getGroupCount() > 1) {
                groupIndicator.setVisibility(View.VISIBLE);
                groupIndicator.setText(isExpanded ? R.string.ICON_app_action_slideup : R.string.ICON_app_action_slidedown);
            } else {
                groupIndicator.setVisibility(View.GONE);
            }
        } else {
            // A group whose header text could not be resolved keeps its row, but the header view
            // inside it is hidden.
            viewHeader.setVisibility(View.GONE);
        }

        return convertView;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        AddressBookModel.AddressBookGroupItem item = this.addressBookGroups.get(groupPosition);
        // Child layout, for example with 2 users and 3 non-users: positions 0–1 are users,
        // position 2 is the subheader, and positions 3–5 are non-users 0–2.
        if (item.users.isEmpty() && item.nonUsers.isEmpty()) {
            return DataStorage.getInstance().getWarningByTag("Address_Filter_Blank");
        } else if (childPosition < item.users.size()) {
            return item.users.get(childPosition);
        } else if (childPosition == item.users.size()) {
            return ResourceUtil.getString(context, "address_list_section_app_unused", null);
        } else {
            // The extra minus one skips the subheader slot, so position 3 with 2 users maps to
            // nonUsers index 0.
            return item.nonUsers.get(childPosition - item.users.size() - 1);
        }
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        AddressBookModel.AddressBookGroupItem item = this.addressBookGroups.get(groupPosition);
        int childCount = 0;

        if (item.users.isEmpty() && item.nonUsers.isEmpty()) {
            // An empty group still reports one child, so the warning row appears beneath its
            // header.
            childCount = 1;
        } else {
            childCount += item.users.size();

            if (!item.nonUsers.isEmpty()) {
                // The subheader is counted only when there are non-users; with users alone, the
                // count is just the number of users.
                childCount += (1 + item.nonUsers.size());
            }
        }

        return childCount;
    }


    @Override
    public int getChildTypeCount() {
        // Three types match the constants 0–2, so the list recycles a convertView only into a row
        // of the same type.
        return 3;
    }


    @Override
    public int getChildType(int groupPosition, int childPosition) {
        AddressBookModel.AddressBookGroupItem item = this.addressBookGroups.get(groupPosition);
        if (item.users.isEmpty() && item.nonUsers.isEmpty()) {
            // The warning check must come first: in an empty group users.size() is 0, so position
            // 0 would otherwise be treated as the subheader.
            return CHILD_TYPE_WARNING;
        } else if (childPosition == item.users.size()) {
            return CHILD_TYPE_SUBHEADER;
        } else {
            return CHILD_TYPE_CHARACTER;
        }
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each builder receives a convertView of its own row type, because getChildType and
        // getChildTypeCount keep the recycling pools apart.
        int rowType = getChildType(groupPosition, childPosition);
        switch (rowType) {
            case CHILD_TYPE_CHARACTER:
                convertView = getCharacterView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case CHILD_TYPE_SUBHEADER:
                convertView = getSubheaderView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
            case CHILD_TYPE_WARNING:
                convertView = getWarningView(groupPosition, childPosition, isLastChild, convertView, parent);
                break;
        }
        return convertView;
    }

    /**
     * キャラクター用のセルビューを生成します.
     *
     * @param groupPosition グループの位置
     * @param childPosition 子項目の位置
     * @param isLastChild   この項目がこのグループの最後の子の場合は true
     * @param convertView   非表示のセルビュー (再利用のために使用されます)
     * @param parent        ビューの親
     * @return セルビュー
     */
    private View getCharacterView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        AddressBookDto.Character character = (AddressBookDto.Character) getChild(groupPosition, childPosition);
        AddressBookViewHolder vh;
        // A new row stores its view holder in the tag, so a recycled row can get it back without
        // looking up its views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_address_book, parent, false);
            vh = new AddressBookViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (AddressBookViewHolder) convertView.getTag();
        }
        // The setter gets the row position and the group's total child count, which includes the
        // subheader, along with the favorite flag for this character.
        AddressBookRowViewSetter setter = new AddressBookRowViewSetter(context, character, vh, childPosition, getChildrenCount(groupPosition), isAnimationFavorite(character.cid));

        setter.setLayout();

        return convertView;
    }

    /**
     * A linear scan that compares each stored id with cid using equals.
     */
    private boolean isAnimationFavorite(String cid) {
        if (animationFavorite != null && !animationFavorite.isEmpty()) {
            for (String animationCid : animationFavorite) {
                if (animationCid.equals(cid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * サブヘッダー用のセルビューを生成します.
     *
     * @param groupPosition グループの位置
     * @param childPosition 子項目の位置
     * @param isLastChild   この項目がこのグループの最後の子の場合は true
     * @param convertView   ビュー
     * @param parent        ビューの親
     * @return セルビュー
     */
    private View getSubheaderView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        String subheader = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.header_group_subsection, parent, false);
        }
        TextView txtSubheader = convertView.findViewById(R.id.txt_subheader);
        txtSubheader.setText(subheader);

        return convertView;
    }

    /**
     * 警告用のセルビューを生成します.
     *
     * @param groupPosition グループの位置
     * @param childPosition 子項目の位置
     * @param isLastChild   この項目がこのグループの最後の子の場合は true
     * @param convertView   ビュー
     * @param parent        ビューの親
     * @return セルビュー
     */
    private View getWarningView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SightWarning warning = (SightWarning) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.warning_cell, parent, false);
        }

        // The root view of warning_cell is cast straight to Warning, so that layout's root must be
        // that class.
        Warning warningElement = (Warning) convertView;
        warningElement.setWarning(warning);

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Subheader strings and warning rows return false here, so only character rows react to
        // clicks.
        return getChild(groupPosition, childPosition) instanceof AddressBookDto.Character;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
