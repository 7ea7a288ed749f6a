/*
 * Shows schedules in an expandable list grouped by date label, with one child row per schedule.
 * Each refresh copies in the groups, stores the alarm map and display time, and rebuilds a cache
 * of each schedule's leader. The leader is found by matching the schedule's cid against the
 * address book list set beforehand. Row content is filled by a ScheduleListRowViewSetter built on
 * each bind with that row's leader, alarm, display time and the action listener. When
 * displayGroups is false the date headers are hidden.
 */
package com.quanefen.sight.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.dto.app.ScheduleAlarm;
import com.quanefen.sight.model.ScheduleListModel;
import com.quanefen.sight.view.adapter.viewholder.ScheduleListViewHolder;
import com.quanefen.sight.view.adapter.viewsetter.ScheduleListRowViewSetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class ScheduleListAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final OnChildClickListener listener;
	/**
	 * Fixed at construction; false hides every group's header content so the list reads as one
	 * flat run of rows.
	 */
	private final boolean displayGroups;

	private String myCharacterId;

	/**
	 * Must be set before a refresh for leaders to be found; otherwise every leader lookup yields
	 * null.
	 */
	private List<AddressBookDto.Character> addressBookCharacters;
	/**
	 * Maps sid to leader character, rebuilt on each refresh. A schedule whose leader is not in the
	 * address book maps to null.
	 */
	private Map<String, AddressBookDto.Character> scheduleLeaders = new HashMap<>();
	private List<ScheduleListModel.ScheduleListGroupItem> scheduleListGroups = new ArrayList<>();
	/**
	 * Replaced on each refresh with the caller's map; a schedule with no entry gets a null alarm
	 * in its row.
	 */
	private Map<String, ScheduleAlarm> scheduleAlarmMap = new HashMap<>();
	private long displayTime;

	public ScheduleListAdapter(final Context context, OnChildClickListener listener, boolean displayGroups) {
		this.context = context;
		this.listener = listener;
		this.displayGroups = displayGroups;
		this.myCharacterId = SightApplication.getInstance().getMyCharacterId();
	}

	public void setAddressBookCharacters(List<AddressBookDto.Character> addressBookCharacters) {
		this.addressBookCharacters = addressBookCharacters;
	}

	/**
	 * The groups are copied into the adapter's own list, while the alarm map is kept as given. The
	 * leader search costs groups times schedules times characters; for example, 2 groups of 5
	 * schedules against 100 characters is up to 1000 comparisons.
	 */
	public void setScheduleListGroupsAndRefresh(List<ScheduleListModel.ScheduleListGroupItem> scheduleListGroups, Map<String, ScheduleAlarm> scheduleAlarmMap, long displayTime) {
		this.scheduleAlarmMap = scheduleAlarmMap;
		this.displayTime = displayTime;

		this.scheduleListGroups.clear();
		this.scheduleListGroups.addAll(scheduleListGroups);
		// Clearing first drops leaders of schedules that are no longer listed.
		this.scheduleLeaders.clear();

		for (ScheduleListModel.ScheduleListGroupItem group : scheduleListGroups) {
			for (final ScheduleListDto.Schedule schedule : group.schedules) {
				// Takes the first address-book character whose cid equals the schedule's cid, or
				// null when none matches.
				AddressBookDto.Character character = IterableUtils.find(this.addressBookCharacters, new Predicate<AddressBookDto.Character>() {
					@Override
					public boolean evaluate(AddressBookDto.Character character) {
						return character.cid.equals(schedule.cid);
					}
				});

				this.scheduleLeaders.put(schedule.sid, character);
			}
		}

		// Invalidated, rather than changed, tells the list to treat all earlier rows as gone.
		notifyDataSetInvalidated();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return scheduleListGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return scheduleListGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final ScheduleListModel.ScheduleListGroupItem group = (ScheduleListModel.ScheduleListGroupItem) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater inflate = LayoutInflater.from(context);
			convertView = inflate.inflate(R.layout.header_group_section, parent, false);
		}

		RelativeLayout headerView = (RelativeLayout) convertView.findViewById(R.id.view_header);
		// Only the header content is hidden; each group still occupies a row position.
		headerView.setVisibility(! displayGroups ? View.GONE : View.VISIBLE);

		if (displayGroups) {
			TextView headerText = (TextView) convertView.findViewById(R.id.txt_header);
			headerText.setText(group.dateLabel);
		}

		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return scheduleListGroups.get(groupPosition).schedules.get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return scheduleListGroups.get(groupPosition).schedules.size();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final ScheduleListDto.Schedule schedule = (ScheduleListDto.Schedule) getChild(groupPosition, childPosition);

		final ScheduleListViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_schedule_list, parent, false);
			viewHolder = new ScheduleListViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ScheduleListViewHolder) convertView.getTag();
		}

		// A fresh setter fills the recycled holder on every bind, and the alarm and leader are
		// looked up by sid from the maps built at refresh.
		new ScheduleListRowViewSetter(
				context,
				viewHolder,
				listener,
				schedule,
				scheduleLeaders.get(schedule.sid),
				myCharacterId,
				false,
				scheduleAlarmMap.get(schedule.sid),
				displayTime
		).setLayout();

		// 最後の行だけ下に余白を付ける.
		int bottom = isLastChild ? context.getResources().getDimensionPixelOffset(R.dimen.ScheduleListDivider) : 0;
		// Other rows get bottom padding 0, so a recycled view that was last no longer keeps the
		// extra gap; the last row gets the ScheduleListDivider offset.
		viewHolder.itemView.setPadding(viewHolder.itemView.getPaddingLeft(), viewHolder.itemView.getPaddingTop(), viewHolder.itemView.getPaddingRight(), bottom);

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
	 * Actions a schedule row reports back to the hosting screen, mostly keyed by schedule id.
	 */
	public interface OnChildClickListener {
		void onNavigateToScheduleDetail(String sid);
		void onEditSchedule(ScheduleListDto.Schedule schedule);
		void onCancelSchedule(String sid);
		void onDeleteSchedule(String sid);
		void onToggleBlockStatus(AddressBookDto.Character member, ScheduleListDto.Schedule schedule);
		void onReport(ScheduleListDto.Schedule schedule);
	}

}
