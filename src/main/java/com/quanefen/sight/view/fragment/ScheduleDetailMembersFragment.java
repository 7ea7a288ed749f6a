/*
 * Shows a schedule's members in an ExpandableListView whose groups stay expanded. Three entry
 * points feed one gate: onStart builds the list and adapter, setUserVisibleHint marks the page as
 * shown, and setMembers supplies data. Each sets its flag and calls setup, which does nothing
 * until all three are set and the fragment is still attached, so they may arrive in any order.
 * setSchedule may come before or after setMembers; when members already exist, the model is
 * rebuilt around the new schedule.
 */
package com.quanefen.sight.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.LoadingIcon;
import com.quanefen.sight.common.ui.app.SightLinkMovementMethod;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ScheduleDto;
import com.quanefen.sight.model.ScheduleMemberListModel;
import com.quanefen.sight.view.adapter.ScheduleDetailMemberListAdapter;
import com.quanefen.sight.view.util.CharacterUtil;

import java.util.List;

public class ScheduleDetailMembersFragment extends Fragment {

	private ExpandableListView listView;
	private LoadingIcon progressBar;

	private ScheduleDetailMemberListAdapter listAdapter;

	private CharacterUtil characterUtil;
	private ScheduleMemberListModel members;
	private ScheduleDetailMemberListAdapter.OnMenuItemClickListener menuItemClickListener;
	private SightLinkMovementMethod.LinkMovementListener linkMovementListener;
	private ScheduleDto.Schedule schedule;

	private boolean isFragmentInitialized = false;
	private boolean isFragmentDisplayed = false;
	private boolean isDataInitialized = false;

	/**
	 * The collaborators are stored on the instance and only used in onStart, where they are passed
	 * to the new list adapter.
	 */
	public static ScheduleDetailMembersFragment newInstance(
			CharacterUtil characterUtil,
			ScheduleDetailMemberListAdapter.OnMenuItemClickListener menuItemClickListener,
			SightLinkMovementMethod.LinkMovementListener linkMovementListener) {
		ScheduleDetailMembersFragment fragment = new ScheduleDetailMembersFragment();
		fragment.characterUtil = characterUtil;
		fragment.menuItemClickListener = menuItemClickListener;
		fragment.linkMovementListener = linkMovementListener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_schedule_detail_members, container, false);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Views are looked up here rather than in onCreateView; the spinner stays visible until
		// setup has data to show.
		progressBar = (LoadingIcon) getView().findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		listView = (ExpandableListView) getView().findViewById(R.id.expandable_member_list);
		// Each onStart builds a fresh adapter, so setup must run again afterwards to fill it; the
		// call below does that once the other flags allow.
		listAdapter = new ScheduleDetailMemberListAdapter(getContext(), characterUtil, menuItemClickListener, linkMovementListener);

		listView.setAdapter(listAdapter);

		isFragmentInitialized = true;
		setup();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleUser) {
		super.setUserVisibleHint(isVisibleUser);

		// Only the first visible hint counts; later hints do not rerun setup.
		if (isVisibleUser && !isFragmentDisplayed) {
			isFragmentDisplayed = true;
			setup();
		}
	}

	private void setup() {

		if (!isFragmentInitialized || !isFragmentDisplayed || !isDataInitialized) {
			return;
		}

		// Guards against filling a list whose host is going away.
		if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || !isAdded()) {
			return;
		}

		// The spinner is hidden after the first layout that follows the refresh below, and the
		// listener removes itself, so it fires once per setup.
		listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				progressBar.setVisibility(View.GONE);
				listView.removeOnLayoutChangeListener(this);
			}
		});
		listAdapter.setSchedule(schedule);
		// members is non-null here because isDataInitialized is only set in setMembers, right
		// after members is assigned.
		listAdapter.setMemberGroupsAndRefresh(members.groups);

		for (int i = 0; i < listAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}

		// Consuming every group tap keeps the groups from collapsing.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	public void setSchedule(ScheduleDto.Schedule schedule) {
		this.schedule = schedule;

		// If members has not arrived yet, only the schedule is kept; setMembers builds the model
		// with it later.
		if (members != null) {
			this.members = new ScheduleMemberListModel(schedule, members.characters);
		}

		setup();
	}

	public void setMembers(List<AddressBookDto.Character> characters) {
		this.members = new ScheduleMemberListModel(schedule, characters);
		isDataInitialized = true;
		setup();
	}

}
