/*
 * Shows one address-book category as an expandable list of sections whose members can be checked,
 * for picking chat room members. Rendering waits for three flags: the view is built in onStart,
 * the page is first shown through setUserVisibleHint, and the groups arrive through
 * setAddressBookGroups. Whichever of these comes last makes setup draw the list. A query passed to
 * filterAddressBookGroups is kept and reapplied to the unfiltered groups. The empty check reads
 * those unfiltered groups, so a filter with no matches still draws the list instead of the blank
 * warning.
 */
package com.quanefen.sight.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ImageScrollListener;
import com.quanefen.sight.common.ui.app.LoadingIcon;
import com.quanefen.sight.common.ui.app.Warning;
import com.quanefen.sight.dto.app.SightWarning;
import com.quanefen.sight.model.AddressBookModel;
import com.quanefen.sight.view.adapter.ChatRoomMemberSelectAdapter;
import com.quanefen.sight.view.util.AddressBookUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChatRoomMemberSelectFragment extends Fragment {

	private int categoryIdx;
	private ChatRoomMemberSelectAdapter addressBookGroupListAdapter;
	private Set<String> selectedCharacterIds;
	private AddressBookUtil.AddressBookEventListener sectionListener;
	private ExpandableListView addressBookGroupListView;
	private LoadingIcon progressBar;
	private Warning warning;
	private ChatRoomMemberSelectAdapter.OnCheckedChangeListener addressBookGroupListAdapterListener;
	/**
	 * Latest filter query, kept so that groups arriving later through setAddressBookGroups are
	 * filtered the same way.
	 */
	private String query = "";
	private List<String> requiredCids;
	private boolean isFragmentInitialized = false;
	private boolean isFragmentDisplayed = false;
	private boolean isDataInitialized = false;
	/**
	 * Unfiltered groups; shouldShowWarning and re-filtering both read this list, not the filtered
	 * one.
	 */
	private List<AddressBookModel.AddressBookGroupItem> baseAddressBookGroups = new ArrayList<>();
	private List<AddressBookModel.AddressBookGroupItem> filteredAddressBookGroups = new ArrayList<>();

	/**
	 * Arguments go straight into fields and are passed on to the adapter created in onStart; the
	 * listener also decides which sections start expanded.
	 */
	public static final ChatRoomMemberSelectFragment newInstance(int categoryIdx, List<String> requiredCids, Set<String> selectedCharacterIds, ChatRoomMemberSelectAdapter.OnCheckedChangeListener addressBookGroupListAdapterListener, AddressBookUtil.AddressBookEventListener sectionListener) {
		ChatRoomMemberSelectFragment fragment = new ChatRoomMemberSelectFragment();
		fragment.categoryIdx = categoryIdx;
		fragment.requiredCids = requiredCids;
		fragment.selectedCharacterIds = selectedCharacterIds;
		fragment.addressBookGroupListAdapterListener = addressBookGroupListAdapterListener;
		fragment.sectionListener = sectionListener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_address_book, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		progressBar = (LoadingIcon) getView().findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		warning = (Warning) getView().findViewById(R.id.warning);

		addressBookGroupListView = (ExpandableListView) getView().findViewById(R.id.expandable_address_book);
		// The adapter is rebuilt on every onStart, so it always gets the list view that was just
		// found.
		addressBookGroupListAdapter = new ChatRoomMemberSelectAdapter(getContext(), addressBookGroupListView, addressBookGroupListAdapterListener, categoryIdx, requiredCids, selectedCharacterIds, sectionListener);
		addressBookGroupListView.setAdapter(addressBookGroupListAdapter);
		addressBookGroupListView.setOnScrollListener(new ImageScrollListener(getContext(), ImageUtil.TAG_CHARACTER));

		isFragmentInitialized = true;
		setup();
	}

	private void setup() {
		// Any of the three triggers may come first, so each one calls setup and only the last one
		// gets past this gate.
		if (!isFragmentInitialized || !isFragmentDisplayed || !isDataInitialized) return;
		// Data setters can be called by the host while the fragment is leaving or detached;
		// touching views then would fail, so setup bails out.
		if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || !isAdded()) return;

		if (shouldShowWarning()) {
			setupEmptyView();
		} else {
			setupPopulatedView();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleUser) {
		super.setUserVisibleHint(isVisibleUser);
		if (isVisibleUser && !isFragmentDisplayed) {
			isFragmentDisplayed = true;
			setup();
		}
	}

	private void setupPopulatedView() {
		// The progress bar stays up until the list has laid out its new content; the listener then
		// removes itself so it only fires once for this refresh.
		addressBookGroupListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				progressBar.setVisibility(View.GONE);
				addressBookGroupListView.removeOnLayoutChangeListener(this);
			}
		});

		addressBookGroupListAdapter.setAddressBookGroupsAndRefresh(filteredAddressBookGroups);

		// Refreshing the adapter can collapse groups, so each section the listener reports as open
		// for this category and section key is expanded again.
		for (int i = 0; i < addressBookGroupListAdapter.getGroupCount(); i++) {
			AddressBookModel.AddressBookGroupItem group = (AddressBookModel.AddressBookGroupItem) addressBookGroupListAdapter.getGroup(i);
			if (sectionListener.isSectionStatus(categoryIdx, group.getSectionKey())) {
				addressBookGroupListView.expandGroup(i);
			}
		}
		addressBookGroupListView.setVisibility(View.VISIBLE);
		warning.setVisibility(View.GONE);
	}

	private void setupEmptyView() {
		String warningTag = null;
		// Only category indexes 0 to 4 have a blank-warning tag; any other index leaves the tag
		// null.
		switch (categoryIdx) {
			case 0:
				warningTag = "Address_All_Blank";
				break;
			case 1:
				warningTag = "Address_Friend_Blank";
				break;
			case 2:
				warningTag = "Address_FreeCompany_Blank";
				break;
			case 3:
				warningTag = "Address_LinkShell_Blank";
				break;
			case 4:
				warningTag = "Address_Other_Blank";
				break;
		}

		SightWarning warningObject = DataStorage.getInstance().getWarningByTag(warningTag);
		// If no warning is found for the tag, the warning view is left as it was, but the list is
		// still hidden and the spinner removed.
		if (warningObject != null) {
			warning.setWarning(warningObject);
			warning.setVisibility(View.VISIBLE);
		}
		addressBookGroupListView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	private boolean shouldShowWarning() {
		switch (categoryIdx) {
			case 0:
				// For category 0 the warning depends on the second group's users; for category 1,
				// on both the users and nonUsers of the first group.
				return baseAddressBookGroups.isEmpty() || baseAddressBookGroups.get(1).users.isEmpty();
			case 1:
				return baseAddressBookGroups.isEmpty() || (baseAddressBookGroups.get(0).users.isEmpty() && baseAddressBookGroups.get(0).nonUsers.isEmpty());
			default:
				return baseAddressBookGroups.isEmpty();
		}
	}

	public void setAddressBookGroups(List<AddressBookModel.AddressBookGroupItem> addressBookGroups) {
		this.baseAddressBookGroups = addressBookGroups;
		this.filteredAddressBookGroups = AddressBookModel.filterAddressBookGroups(addressBookGroups, query);
		isDataInitialized = true;
		setup();
	}

	/**
	 * This does not set isDataInitialized, so before data arrives only the query is stored and
	 * setup returns early.
	 */
	public void filterAddressBookGroups(String query) {
		this.query = query;
		this.filteredAddressBookGroups = AddressBookModel.filterAddressBookGroups(baseAddressBookGroups, query);
		setup();
	}

	public void updateView() {
		if (addressBookGroupListAdapter != null) {
			addressBookGroupListAdapter.updateView();
		}
	}

	public void scrollToTop() {
		if (addressBookGroupListView != null) {
			addressBookGroupListView.setSelection(0);
		}
	}
}
