/*
 * Shows schedules grouped by date in an ExpandableListView, with a header row that, when pulled,
 * animates in and asks the host for older history through OnScrollListener. As in the members
 * fragment, setup runs only after onStart has prepared the views, the page has been shown, and
 * setScheduleListGroups has delivered data. Each new delivery first goes through updatePosition,
 * which finds where the currently visible row lands in the new list. setup then keeps the user's
 * place, or on first load jumps to today's first group. The animation flags and
 * isLoadingScheduleHistory keep a second history request from starting while one is pending.
 */
package com.quanefen.sight.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.LoadingIcon;
import com.quanefen.sight.common.ui.app.ScrollableListView;
import com.quanefen.sight.common.ui.app.Warning;
import com.quanefen.sight.common.util.DateUtil;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.ScheduleListDto;
import com.quanefen.sight.dto.app.ScheduleAlarm;
import com.quanefen.sight.dto.app.SightWarning;
import com.quanefen.sight.model.ScheduleListModel;
import com.quanefen.sight.view.adapter.ScheduleListAdapter;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ScheduleListFragment extends Fragment {

	private ScrollableListView listView;
	private LoadingIcon progressBar;

	private View headerView;
	private LinearLayout loadScheduleHistoryView;
	private QUANEFENAppIcon loadScheduleHistoryIcon;
	private Animation showAnimation;
	private Animation hideAnimation;
	private Animation loadingAnimation;
	private Warning warning;

	private ScheduleListAdapter listAdapter;

	private List<AddressBookDto.Character> addressBookCharacters;
	private List<ScheduleListModel.ScheduleListGroupItem> scheduleListGroups;
	private Map<String, ScheduleAlarm> scheduleAlarmMap;
	private ScheduleListAdapter.OnChildClickListener clickListener;
	private OnScrollListener scrollListener;
	private long displayTime;
	private String rid;
	/**
	 * Mirrors whether headerView is attached; it starts true because onCreateView adds the header.
	 */
	private boolean shouldLoadScheduleHistory = true;

	/**
	 * Flat list position chosen by updatePosition or the first-load search; setup consumes it and
	 * resets it to null.
	 */
	private Integer updatedPosition = null;
	private boolean isShowAnimationRunning = false;
	private boolean isHideAnimationRunning = false;
	/**
	 * True from the end of the show animation, when history is requested, until setup handles the
	 * next data.
	 */
	private boolean isLoadingScheduleHistory = false;

	private boolean isFragmentInitialized = false;
	private boolean isFragmentDisplayed = false;
	private boolean isDataInitialized = false;


	public interface OnScrollListener {

		void onLoadScheduleHistory();
	}

	public static final ScheduleListFragment newInstance(String rid,
														 ScheduleListAdapter.OnChildClickListener clickListener,
														 OnScrollListener scrollListener) {
		ScheduleListFragment fragment = new ScheduleListFragment();
		fragment.rid = rid;
		fragment.clickListener = clickListener;
		fragment.scrollListener = scrollListener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);

		listView = (ScrollableListView) view.findViewById(R.id.expandable_schedule_list);
		headerView = inflater.inflate(R.layout.header_schedule_list, listView, false);
		loadScheduleHistoryView = (LinearLayout) headerView.findViewById(R.id.view_loading);
		loadScheduleHistoryView.setVisibility(View.GONE);
		loadScheduleHistoryIcon = (QUANEFENAppIcon) headerView.findViewById(R.id.icon_loading);
		listView.addHeaderView(headerView);

		// Consuming group taps keeps every group expanded.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		listAdapter = new ScheduleListAdapter(getContext(), clickListener, true);
		listView.setAdapter(listAdapter);
		listView.setScrollListener(new ScrollableListView.ScrollListener() {
			@Override
			public void onScrolling(float dy) {
				// Both scroll paths skip while a load or either header animation is in progress,
				// so one gesture starts at most one request.
				if (isLoadingScheduleHistory || dy <= 0 || headerView == null
						|| isShowAnimationRunning
						|| isHideAnimationRunning) {
					return;
				}
				// Covers a list too short to scroll, which cannot scroll in either direction; data
				// must already be present.
				if (scheduleListGroups != null
						&& !listView.canScrollVertically(-1)
						&& !listView.canScrollVertically(1)) {
					loadScheduleHistoryView.setVisibility(View.VISIBLE);
					loadScheduleHistoryView.startAnimation(showAnimation);
					loadScheduleHistoryIcon.startAnimation(loadingAnimation);
				}
			}

			@Override
			public void onScrolledToTop() {
				if (isLoadingScheduleHistory || headerView == null
						|| isShowAnimationRunning
						|| isHideAnimationRunning) {
					return;
				}
				loadScheduleHistoryView.setVisibility(View.VISIBLE);
				loadScheduleHistoryView.startAnimation(showAnimation);
				loadScheduleHistoryIcon.startAnimation(loadingAnimation);
			}

			@Override
			public void onScrolledToBottom() {

			}

			@Override
			public void onScrollEnd() {

			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// View が再生成された際に改めて初期化する
		isFragmentInitialized = false;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Returning to the foreground with the same view does not rebuild the animations or show
		// the spinner again.
		if (isFragmentInitialized) {
			return;
		}

		progressBar = (LoadingIcon) getView().findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		warning = (Warning) getView().findViewById(R.id.warning);
		// Shown by setup only when there are no groups.
		SightWarning sightWarning = DataStorage.getInstance().getWarningByTag("Schedule_List_Blank");
		warning.setWarning(sightWarning);

		showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_top);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isShowAnimationRunning = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The request is made only after the header has fully slid in; setup clears
				// isLoadingScheduleHistory when the resulting data arrives.
				scrollListener.onLoadScheduleHistory();
				isLoadingScheduleHistory = true;
				isShowAnimationRunning = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_top);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isHideAnimationRunning = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding the header at the end lets the slide-out play before the row disappears.
				loadScheduleHistoryView.setVisibility(View.GONE);
				isHideAnimationRunning = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_clockwise);

		isFragmentInitialized = true;
		setup();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleUser) {
		super.setUserVisibleHint(isVisibleUser);

		if (isVisibleUser && !isFragmentDisplayed) {
			isFragmentDisplayed = true;
			setup();
		}
	}

	private void setup() {
		if (!isFragmentInitialized || !isFragmentDisplayed || !isDataInitialized) {
			return;
		}

		if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || !isAdded()) {
			return;
		}

		listAdapter.setAddressBookCharacters(addressBookCharacters);

		// The scroll state is captured before the refresh. childCount excludes header rows, so it
		// is 0 on first load. top is the first child's pixel offset, reused so the restored row
		// keeps its place on screen.
		int firstPosition = listView.getFirstVisiblePosition();
		int childCount = listView.getCount() - listView.getHeaderViewsCount();
		View view = listView.getChildAt(0);
		int top = view == null ? 0 : view.getTop() - listView.getPaddingTop();

		listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				progressBar.setVisibility(View.GONE);
				listView.removeOnLayoutChangeListener(this);
			}
		});
		// The list is then placed explicitly by setSelectionFromTop below.
		listAdapter.setScheduleListGroupsAndRefresh(scheduleListGroups, scheduleAlarmMap, displayTime);
		listView.setAdapter(listAdapter);


		// Counts flat rows: each group adds its schedules plus one group row, so groups of 2 and 3
		// give 3 + 4 = 7.
		int allChildCount = 0;
		for (ScheduleListModel.ScheduleListGroupItem scheduleListGroup : scheduleListGroups) {
			allChildCount += scheduleListGroup.schedules.size() + 1;
		}
		warning.setVisibility(scheduleListGroups.isEmpty() ? View.VISIBLE : View.GONE);

		for (int i = 0; i < listAdapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}

		// On first load, scroll to the first group starting today or later
		if (childCount == 0 && !isLoadingScheduleHistory) {
			// Example: with one header, yesterday holding 2 schedules and today 3, yesterday adds
			// 3 rows, and the loop stops at today with position 4, today's group row. Groups
			// without schedules add nothing.
			updatedPosition = listView.getHeaderViewsCount();
			long today = DateUtil.getStartOfDayTime(Calendar.getInstance().getTimeInMillis());
			for (int i = 0; i < scheduleListGroups.size(); i++) {
				ScheduleListModel.ScheduleListGroupItem scheduleListGroup = scheduleListGroups.get(i);
				if (scheduleListGroup.schedules == null || scheduleListGroup.schedules.isEmpty()) {
					continue;
				}
				if (scheduleListGroup.schedules.get(0).startTime >= today) {
					break;
				}

				updatedPosition += scheduleListGroup.schedules.size() + 1;
			}
		}

		if (updatedPosition != null) {
			listView.setSelectionFromTop(updatedPosition, top);
			updatedPosition = null;
		} else {
			// Without a saved position, the first visible row is shifted by the number of added
			// rows. With 7 old rows, first position 1 and 12 new rows, it moves to 12 - 7 + 1 = 6,
			// so the same item stays on top after history is prepended.
			listView.setSelectionFromTop(allChildCount - childCount + firstPosition, top);
		}

		// Once new data has arrived after a history request, the header and spinner are hidden, so
		// another pull can start a new request.
		if (headerView != null && isLoadingScheduleHistory) {
			loadScheduleHistoryView.setVisibility(View.GONE);
			loadScheduleHistoryIcon.clearAnimation();
			isLoadingScheduleHistory = false;
		}
	}

	public void setCharacters(List<AddressBookDto.Character> characters) {
		this.addressBookCharacters = characters;

		setup();
	}

	public void setScheduleListGroups(List<ScheduleListModel.ScheduleListGroupItem> scheduleListGroups,
									  Map<String, ScheduleAlarm> scheduleAlarmMap,
									  long displayTime) {
		// Must run before scheduleListGroups is replaced: it reads the old adapter contents, and a
		// null scheduleListGroups marks the first load.
		updatePosition(scheduleListGroups);
		this.scheduleListGroups = scheduleListGroups;
		this.scheduleAlarmMap = scheduleAlarmMap;
		this.displayTime = displayTime;
		isDataInitialized = true;
		setup();
	}

	/**
	 * Finds the new flat position of the first visible row by walking updatedGroups. For a group
	 * row it matches dateLabel; for a child row it matches sid. For any other type, such as the
	 * header row, updatedPosition stays null and setup uses the row-count offset. Exceptions in
	 * either walk are swallowed.
	 */
	public void updatePosition(List<ScheduleListModel.ScheduleListGroupItem> updatedGroups) {
		updatedPosition = null;
		if (scheduleListGroups == null) {
			return;
		}

		int position = listView.getFirstVisiblePosition();
		long packedPosition = listView.getExpandableListPosition(position);
		int group = ExpandableListView.getPackedPositionGroup(packedPosition);
		int child = ExpandableListView.getPackedPositionChild(packedPosition);
		int type = ExpandableListView.getPackedPositionType(packedPosition);

		switch (type) {
			case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
				try {
					ScheduleListModel.ScheduleListGroupItem currentGroup =
							(ScheduleListModel.ScheduleListGroupItem) listAdapter.getGroup(group);
					updatedPosition = listView.getHeaderViewsCount();
					for (ScheduleListModel.ScheduleListGroupItem updatedGroup : updatedGroups) {
						if (updatedGroup.dateLabel.equals(currentGroup.dateLabel)) {
							return;
						}
						// Example: with one header and a matching second group after a first group
						// of 2 schedules, the position is 1 + 3 = 4.
						updatedPosition += updatedGroup.schedules.size() + 1;
					}
				} catch (Exception e) {

				}
				break;
			case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
				try {
					ScheduleListDto.Schedule currentSchedule =
							(ScheduleListDto.Schedule) listAdapter.getChild(group, child);
					updatedPosition = listView.getHeaderViewsCount();
					for (ScheduleListModel.ScheduleListGroupItem updatedGroup : updatedGroups) {
						for (ScheduleListDto.Schedule updatedSchedule : updatedGroup.schedules) {
							// Example: with one header and groups A (2 schedules) and B (3), B's
							// second schedule is found at 1 + 2 + 1 + 2 = 6. That is its flat row:
							// A's group row is 1, B's group row is 4.
							updatedPosition += 1;
							if (updatedSchedule.sid.equals(currentSchedule.sid)) {
								return;
							}
						}
						// Counts the group row before moving on to the next group's schedules.
						updatedPosition += 1;
					}
				} catch (Exception e) {

				}
				break;
		}
	}

	public void enableLoadScheduleHistory(boolean enable) {
		// The header is added or removed only when the setting actually changes, so it is never
		// attached twice.
		if (enable && !shouldLoadScheduleHistory) {
			listView.addHeaderView(headerView);
		} else if (!enable && shouldLoadScheduleHistory) {
			listView.removeHeaderView(headerView);
		}

		shouldLoadScheduleHistory = enable;
	}

}
