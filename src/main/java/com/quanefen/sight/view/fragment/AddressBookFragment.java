/*
 * Shows one category of address book groups in an expandable list, and fills it only after three
 * things have happened: onStart has wired the views, setUserVisibleHint has reported the page
 * visible, and setAddressBookGroups has delivered data. onStart, setAddressBookGroups and
 * filterAddressBookGroups all call setup, and so does the first visible hint. setup returns early
 * until every flag is set and the fragment is attached, then uses shouldShowWarning to choose
 * between an empty-state warning and the populated list. The full group list is kept as received,
 * while a filtered copy is rebuilt from the stored query on every data or query change, and that
 * copy is what the adapter displays. A tap on a child opens a character popup, a long press opens
 * a menu, and a tap on a group reports its new expansion state to the section listener so
 * setupPopulatedView can restore it later.
 */
package com.quanefen.sight.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ImageScrollListener;
import com.quanefen.sight.common.ui.app.CharacterMenu;
import com.quanefen.sight.common.ui.app.LoadingIcon;
import com.quanefen.sight.common.ui.app.Warning;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.app.SightWarning;
import com.quanefen.sight.model.AddressBookModel;
import com.quanefen.sight.view.adapter.AddressBookGroupListAdapter;
import com.quanefen.sight.view.util.AddressBookUtil;
import com.quanefen.sight.view.util.CharacterUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Displays address book entries
public class AddressBookFragment extends Fragment {
    // View components
    private LoadingIcon progressBar;
    /**
     * Filled by the adapter; setupPopulatedView expands each group whose section status the
     * section listener reports as open.
     */
    private ExpandableListView addressBookGroupListView;
    private AddressBookGroupListAdapter addressBookGroupListAdapter;
    private Warning warning;
    /**
     * Created in onStart from the event listener and read by the tap and menu handlers when a row
     * is clicked.
     */
    private CharacterUtil characterUtil;
    /**
     * Holds the most recent long-press menu so closeLongClickMenu can dismiss it; each long press
     * replaces it, and it stays null until the first one.
     */
    private CharacterMenu characterMenu;
    // Configuration parameters
    private int categoryIdx;
    private CharacterUtil.EventListener listener;
    private AddressBookUtil.AddressBookEventListener sectionListener;
    /**
     * Last query given to filterAddressBookGroups, reapplied when setAddressBookGroups receives
     * new data so a search survives a reload; starts empty, so the first data is filtered with an
     * empty query.
     */
    private String query = "";
    // State tracker
    private boolean isFragmentInitialized = false;
    /**
     * Set on the first visible hint and never reset, so later visibility changes do not call setup
     * again.
     */
    private boolean isFragmentDisplayed = false;
    /**
     * Set only by setAddressBookGroups; until then setup returns without rendering.
     */
    private boolean isDataInitialized = false;
    // Address book entries
    private List<AddressBookModel.AddressBookGroupItem> baseAddressBookGroups = new ArrayList<>();
    /**
     * What the adapter shows. shouldShowWarning reads baseAddressBookGroups instead, so a search
     * with no matches still shows the list view rather than the empty-state warning.
     */
    private List<AddressBookModel.AddressBookGroupItem> filteredAddressBookGroups = new ArrayList<>();
    /**
     * Character IDs handed to the adapter on the next populated render, then replaced with an
     * empty list so the animation applies to one render per setAnimationFavorite call.
     */
    private List<String> animationFavorite = new ArrayList<>();

    /**
     * Assigns the arguments straight to fields rather than to a Bundle; categoryIdx selects both
     * the warning text and the empty-state rule.
     */
    public static final AddressBookFragment newInstance(
        int categoryIdx,
        CharacterUtil.EventListener listener,
        AddressBookUtil.AddressBookEventListener sectionListener
    ) {
        AddressBookFragment fragment = new AddressBookFragment();

        fragment.categoryIdx = categoryIdx;
        fragment.listener = listener;
        fragment.sectionListener = sectionListener;

        return fragment;
    }

    /**
     * Sets CIDs to have displayed animation on
     */
    public void setAnimationFavorite(List<String> cidlist) { animationFavorite = cidlist; }

    /**
     * Closes long click character menu if displayed
     */
    public void closeLongClickMenu() {
        // Does nothing before the first long press has built a menu.
        if (characterMenu != null) {
            characterMenu.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_address_book, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart with no guard, so each call looks the views up again, builds a
        // fresh adapter and listeners, shows the spinner and calls setup again.
        this.progressBar = (LoadingIcon) getView().findViewById(R.id.progress_bar);
        this.progressBar.setVisibility(View.VISIBLE);
        this.warning = (Warning) getView().findViewById(R.id.warning);

        this.addressBookGroupListView = (ExpandableListView) getView().findViewById(R.id.expandable_address_book);
        // categoryIdx is passed to the adapter along with the context.
        this.addressBookGroupListAdapter = new AddressBookGroupListAdapter(
            this.getContext(), this.categoryIdx
        );
        this.addressBookGroupListView.setAdapter(this.addressBookGroupListAdapter);
        this.addressBookGroupListView.setOnScrollListener(
            new ImageScrollListener(this.getContext(), ImageUtil.TAG_CHARACTER)
        );
        this.addressBookGroupListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(
                ExpandableListView parent, View v, int groupPosition, int childPosition, long id
            ) {
                // The adapter may hold children that are not characters; those clicks are consumed
                // with no popup, and returning true marks the click as handled.
                Object addressBookItem = addressBookGroupListAdapter.getChild(groupPosition, childPosition);
                if (!(addressBookItem instanceof AddressBookDto.Character)) {
                    return true;
                }
                AddressBookDto.Character character = (AddressBookDto.Character) addressBookItem;
                
                // Add selected style
                v.setSelected(true);

                // Launch pop up
                characterUtil.showCharacterPopup(character);

                return true;
            }
        });
        this.addressBookGroupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long-click listener receives a flat list position, so it is converted to a
                // packed group/child position before the adapter lookup.
                long packedPosition = addressBookGroupListView.getExpandableListPosition(position);
                
                int itemType = ExpandableListView.getPackedPositionType(packedPosition);
                
                // Only child items have a menu
                if (itemType != ExpandableListView.PACKED_POSITION_TYPE_CHILD) { return true; }
                
                int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);

                Object addressBookItem = addressBookGroupListAdapter.getChild(groupPosition, childPosition);
                final AddressBookDto.Character character;
                if (!(addressBookItem instanceof AddressBookDto.Character)) {
                    // A non-character child returns false, so the long press is left unhandled,
                    // unlike group rows above, which return true.
                    return false;
                } else {
                    character = (AddressBookDto.Character) addressBookItem;
                }

                // Build new popup menu
                characterMenu = new CharacterMenu(getContext(), view);

                // Called before the click listener is set and before show, so the menu is built
                // for this character first.
                characterMenu.setup(character);

                characterMenu.setOnMenuItemClickListener(
                    new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The chosen item id is dispatched with the captured character and
                            // characterUtil; the character is final so this inner listener can
                            // capture it.
                            CharacterMenu.menu(item.getItemId(), character, getContext(), characterUtil);
                            return true;
                        }
                    }
                );
                characterMenu.show();
                // Marks the pressed row selected while its menu is open.
                view.setSelected(true);

                return true;
            }
        });
        this.addressBookGroupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Skip setting status if no groups are displayed
                if (addressBookGroupListAdapter.getGroupCount() <= 1) {
                    // With at most one group there is no section to toggle, so returning true
                    // consumes the click and the default expand or collapse does not happen.
                    return true;
                }

                // Set group focus
                AddressBookModel.AddressBookGroupItem addressBookGroup = (AddressBookModel.AddressBookGroupItem) addressBookGroupListAdapter.getGroup(groupPosition);
                // Runs before the list applies the toggle, so the new state is the opposite of
                // isGroupExpanded; for example, a collapsed group reports true. Returning false
                // afterwards lets the default expand or collapse go ahead.
                sectionListener.setAddressBookSection(
                    categoryIdx, addressBookGroup.getSectionKey(), !parent.isGroupExpanded(groupPosition)
                );
                return false;
            }
        });

        // The listeners above read characterUtil only when a row is clicked, so creating it last
        // still comes before any use.
        this.characterUtil = new CharacterUtil(this.getContext(), this.listener);

        isFragmentInitialized = true;
        // Views are ready now, but setup still waits for visibility and data.
        this.setup();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleUser) {
        super.setUserVisibleHint(isVisibleUser);

        // Only the first visible hint triggers setup; hiding the page and showing it again does
        // nothing here.
        if (isVisibleUser && !isFragmentDisplayed) {
            isFragmentDisplayed = true;

            this.setup();
        }
    }

    // Initializes the view
    private void setup() {
        // Short circuit if data, view, or context are unavailable
        if (
            !isFragmentInitialized || !isFragmentDisplayed ||
            !isDataInitialized || getActivity() == null ||
            getActivity().isFinishing() || this.isRemoving() ||
            this.isDetached() || !this.isAdded()
        ) {
            // Leaves the spinner showing; the next entry point that sets its flag calls setup
            // again.
            return;
        }

        // Check for empty state
        if (this.shouldShowWarning()) {
            // The empty check uses the unfiltered groups, so a filter that matches nothing never
            // reaches this branch.
            this.setupEmptyView();
        } else {
            // Also reached when base data is non-empty but the filter matched nothing; in that
            // case the adapter receives an empty filtered list.
            this.setupPopulatedView();
        }
    }

    // Builds a view with address book entries
    private void setupPopulatedView() {
        // Hide the progress bar only after the view's layout is updated
        this.addressBookGroupListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The spinner is hidden on the list's next layout pass, after the refreshed rows
                // have been laid out, and the listener removes itself so it fires only once.
                progressBar.setVisibility(View.GONE);

                addressBookGroupListView.removeOnLayoutChangeListener(this);
            }
        });

        // Set before the refresh so the refreshed rows see the favorite IDs.
        this.addressBookGroupListAdapter.setAnimationFavorite(animationFavorite);
        this.addressBookGroupListAdapter.setAddressBookGroupsAndRefresh(this.filteredAddressBookGroups);

        // Loop through all group items to restore state
        for (int i = 0; i < this.addressBookGroupListAdapter.getGroupCount(); i++) {
            // Groups are read back from the adapter after the refresh, so indices match the
            // filtered list now on screen.
            AddressBookModel.AddressBookGroupItem addressBookGroup = (AddressBookModel.AddressBookGroupItem) this.addressBookGroupListAdapter.getGroup(i);

            // Set group focus
            if(this.sectionListener.isSectionStatus(this.categoryIdx, addressBookGroup.getSectionKey())) {
                // Only expands; groups already expanded from an earlier render are not collapsed
                // here.
                this.addressBookGroupListView.expandGroup(i);
            }
        }

        this.addressBookGroupListView.setVisibility(View.VISIBLE);
        this.warning.setVisibility(View.GONE);

        // Cleared only after the adapter has been given the list.
        animationFavorite = new ArrayList<>();
    }

    // Builds a view to display empty state
    private void setupEmptyView() {
        // Query warning description
        SightWarning sightWarning;
        String warningTag = null;
        // Stays null except in the All category, which fills a ButtonAction placeholder with a
        // localized label.
        Map<String, List<String>> warningInputs = null;
        switch (this.categoryIdx) {
            // All
            case 0:
                warningTag = "Address_All_Blank";
                warningInputs = new HashMap<>();
                warningInputs.put("ButtonAction", Collections.singletonList(getString(R.string.LANG_lodestone)));
                break;
            // Friends
            case 1:
                warningTag = "Address_Friend_Blank";
                break;
            // Free Company
            case 2:
                warningTag = "Address_FreeCompany_Blank";
                break;
            // Linkshell
            case 3:
                warningTag = "Address_LinkShell_Blank";
                break;
            // Other
            case 4:
                warningTag = "Address_Other_Blank";
                break;
            // An unknown category leaves warningTag null, and the lookup result decides whether
            // any warning shows.
            default:
                break;
        }
        sightWarning = DataStorage.getInstance().getWarningByTag(warningTag);

        // If no warning is found, the list is still hidden and the spinner removed, leaving the
        // page blank.
        if (sightWarning != null) {
            this.warning.setWarning(
                sightWarning, warningInputs, null
            );
            this.warning.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE, so the list keeps its layout space behind the warning.
        this.addressBookGroupListView.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Determines whether the empty state warning should be shown instead of the address book
     */
    private boolean shouldShowWarning() {
        // The result is based on the unfiltered groups and depends on the category.
        switch (this.categoryIdx) {
            // All
            case 0:
                // For All, index 1 is read, so a non-empty list here must hold at least two
                // groups; an empty list short-circuits before that read.
                return this.baseAddressBookGroups.isEmpty() ||
                       this.baseAddressBookGroups.get(1).users.isEmpty();
            // Friends
            case 1:
                // Friends shows the warning only when the first group has neither users nor
                // nonUsers.
                return this.baseAddressBookGroups.isEmpty() ||
                       (this.baseAddressBookGroups.get(0).users.isEmpty() &&
                        this.baseAddressBookGroups.get(0).nonUsers.isEmpty());
            // All other address books
            default:
                // Every other category warns only when there are no groups at all.
                return this.baseAddressBookGroups.isEmpty();
        }
    }

    /**
     * Receive a full list of address book groups
     */
    public void setAddressBookGroups(List<AddressBookModel.AddressBookGroupItem> addressBookGroups) {
        // The caller's list is stored as given, not copied.
        this.baseAddressBookGroups = addressBookGroups;
        this.filteredAddressBookGroups = AddressBookModel.filterAddressBookGroups(
            this.baseAddressBookGroups,
            this.query
        );

        // Set before setup so this call can render if the view is ready and visible.
        this.isDataInitialized = true;

        this.setup();
    }

    /**
     * Filter address book by a query, given full list of address book groups
     */
    public void filterAddressBookGroups(String query) {
        // Filtering always starts from the full list, so both narrowing and widening a query work;
        // before data arrives it filters an empty list and setup returns early.
        this.query = query;
        this.filteredAddressBookGroups = AddressBookModel.filterAddressBookGroups(
            this.baseAddressBookGroups,
            query
        );

        this.setup();
    }

    /**
     * Takes user to the top of address book list
     */
    public void scrollToTop() {
        // Null until onStart has run.
        if (this.addressBookGroupListView != null) {
            this.addressBookGroupListView.setSelection(0);
        }
    }
}
