/*
 * Shows an expandable address-book list for one category and lets the user pick schedule members,
 * or shows a warning when that category has no entries. Drawing waits on three conditions that may
 * be met in any order: views are built in onStart, the page becomes visible through
 * setUserVisibleHint, and data arrives through setAddressBookGroups. Each of these calls setup,
 * which draws only once all three are met. The full data and the current query are both kept, so
 * the filtered list can be rebuilt whenever either one changes.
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
import com.quanefen.sight.view.adapter.ScheduleMemberSelectAdapter;
import com.quanefen.sight.view.util.AddressBookUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * スケジュール画面︰スケジュール作成用アドレス帳フラグメント
 */
public class ScheduleMemberSelectFragment extends Fragment {
    /** レイアウト */
    private LoadingIcon progressBar;
    private Warning warning;
    private ExpandableListView listView;

    /** リストアダプタ */
    private ScheduleMemberSelectAdapter listAdapter;
    /**
     * Handed unchanged to the adapter created in onStart.
     */
    private ScheduleMemberSelectAdapter.OnCheckedChangeListener adapterListener;

    /** アドレス帳カテゴリ種別 */
    private int categoryIdx;
    /**
     * Tells setupPopulatedView which sections to expand, and is also passed to the adapter.
     */
    private AddressBookUtil.AddressBookEventListener sectionListener;

    /** 編集モードか否か */
    private boolean isEdit;

    /**
     * newInstance replaces both sets with the caller's own set objects; they are stored here, not
     * copied.
     */
    private Set<String> baseInvitedMemberIds = new HashSet<>();
    private Set<String> currentInvitedMemberIds = new HashSet<>();

    /** アドレス帳データ */
    private String query = "";
    /**
     * These three flags gate setup; each is set only once and never cleared.
     */
    private boolean isFragmentInitialized = false;
    private boolean isFragmentDisplayed = false;
    private boolean isDataInitialized = false;

    private List<AddressBookModel.AddressBookGroupItem> baseAddressBookGroups = new ArrayList<>();		//ベースとなるデータ
    private List<AddressBookModel.AddressBookGroupItem> filteredAddressBookGroups = new ArrayList<>();	//検索/絞り込み語句によってフィルタリングされたデータ

    /**
     * フラグメントを生成する。
     */
    public static final ScheduleMemberSelectFragment newInstance(
            int categoryIdx,
            boolean isEdit,
            Set<String> baseInvitedMemberIds,
            Set<String> currentInvitedMemberIds,
            ScheduleMemberSelectAdapter.OnCheckedChangeListener adapterListener,
            AddressBookUtil.AddressBookEventListener sectionListener)
    {
        // Fields are assigned directly on the new instance instead of through an arguments bundle.
        ScheduleMemberSelectFragment fragment = new ScheduleMemberSelectFragment();
        fragment.categoryIdx = categoryIdx;
        fragment.isEdit = isEdit;
        fragment.baseInvitedMemberIds = baseInvitedMemberIds;
        fragment.currentInvitedMemberIds = currentInvitedMemberIds;
        fragment.adapterListener = adapterListener;
        fragment.sectionListener = sectionListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_address_book, container, false);
    }

    @Override
    public void onStart() {
        // The progress bar is shown here and hidden again by the layout listener in
        // setupPopulatedView or by setupEmptyView.
        super.onStart();
        // メンバ保持変数を初期化
        progressBar = (LoadingIcon)getView().findViewById(R.id.progress_bar); progressBar.setVisibility(View.VISIBLE);
        warning = (Warning)getView().findViewById(R.id.warning);
        listView = (ExpandableListView)getView().findViewById(R.id.expandable_address_book);
        listAdapter = new ScheduleMemberSelectAdapter(getContext(), listView, adapterListener, categoryIdx, isEdit, baseInvitedMemberIds, currentInvitedMemberIds, sectionListener);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(new ImageScrollListener(getContext(), ImageUtil.TAG_CHARACTER));

        // Set only after the views and adapter exist, because setup uses them.
        isFragmentInitialized = true;
        setup();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleUser) {
        super.setUserVisibleHint(isVisibleUser);
        // Only the first switch to visible triggers setup. Later visibility changes only reach the
        // superclass.
        if (isVisibleUser && !isFragmentDisplayed) {
            isFragmentDisplayed = true;
            setup();
        }
    }

    /**
     * フラグメントを初期化する。
     */
    private void setup() {
        // If any condition fails, nothing happens; a later call from onStart, setUserVisibleHint,
        // setAddressBookGroups or filterAddressBookGroups tries again.
        if (isFragmentInitialized && isFragmentDisplayed && isDataInitialized && getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached() && isAdded()) {
            // The decision looks at the unfiltered data, so a query that matches nothing shows an
            // empty list rather than the warning.
            if (shouldShowWarning()) {
                // 注意書きを表示
                setupEmptyView();
            }
            else {
                // フレンド/フリーカンパニー/リンクシェル/その他リストを表示
                setupPopulatedView();
            }
        }
    }

    /**
     * レイアウトをリスト表示モードにする。
     */
    private void setupPopulatedView() {
        // アドレス帳を設定
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // アドレス帳の表示が整い次第、プログレスバーを非表示に戻す
                progressBar.setVisibility(View.GONE);
                // The listener removes itself so the progress bar is hidden once. Each call to
                // this method adds a new listener.
                listView.removeOnLayoutChangeListener(this);
            }
        });
        // Only the filtered groups are given to the adapter.
        listAdapter.setAddressBookGroupsAndRefresh(filteredAddressBookGroups);

        // アドレス帳セクションの表示状態を再現
        for (int i = 0 ; i < listAdapter.getGroupCount() ; i++) {
            // Expanded state is looked up by section key, so it carries across redraws and filter
            // changes.
            AddressBookModel.AddressBookGroupItem group = (AddressBookModel.AddressBookGroupItem) listAdapter.getGroup(i);
            if (sectionListener.isSectionStatus(categoryIdx, group.getSectionKey())) {
                listView.expandGroup(i);
            }
        }

        listView.setVisibility(View.VISIBLE);
        warning.setVisibility(View.GONE);
    }

    /**
     * レイアウトを警告モードにする。
     */
    private void setupEmptyView() {
        // エンプティ用の注意を表示
        String tag = null;
        // Only indices 0 to 4 map to a tag. Any other value passes a null tag to getWarningByTag.
        switch (categoryIdx) {
            case 0: tag = "Address_All_Blank"; break;
            case 1: tag = "Address_Friend_Blank"; break;
            case 2: tag = "Address_FreeCompany_Blank"; break;
            case 3: tag = "Address_LinkShell_Blank"; break;
            case 4: tag = "Address_Other_Blank"; break;
        }
        SightWarning sightWarning = DataStorage.getInstance().getWarningByTag(tag);
        // If no warning is found, the warning view keeps its current state, while the list is
        // still hidden.
        if (sightWarning != null) {
            warning.setWarning(sightWarning);
            warning.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE, so the list keeps its layout space.
        listView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 警告を表示すべきか否かを判定する。
     * @return 警告を表示すべきか否か
     */
    private boolean shouldShowWarning() {
        // For category 0, a non-empty list must have at least two groups, because the second
        // group's users are checked. For category 1, the first group counts as empty only when
        // both its users and its nonUsers are empty.
        switch (categoryIdx) {
            case 0:
                return baseAddressBookGroups.isEmpty() || baseAddressBookGroups.get(1).users.isEmpty();
            case 1:
                return baseAddressBookGroups.isEmpty() || (baseAddressBookGroups.get(0).users.isEmpty() && baseAddressBookGroups.get(0).nonUsers.isEmpty());
            default:
                return baseAddressBookGroups.isEmpty();
        }
    }

    /**
     * リストアダプタに渡すための、アドレス帳グループリストをセットする。
     * @param addressBookGroups アドレス帳グループリスト
     */
    public void setAddressBookGroups(List<AddressBookModel.AddressBookGroupItem> addressBookGroups) {
        // The list reference is stored as given. The filtered copy is built with the query already
        // set, so a query typed before the data arrived still applies.
        this.baseAddressBookGroups = addressBookGroups;
        this.filteredAddressBookGroups = AddressBookModel.filterAddressBookGroups(addressBookGroups, query);     //現在の絞り込み条件で適用済みアドレス帳リストを更新
        isDataInitialized = true;
        setup();
    }

    /**
     * 絞り込みキーを使用して、アドレス帳グループリストをフィルタリングする。
     * @param query 絞り込み/検索キー
     */
    public void filterAddressBookGroups(String query) {
        // The query is kept so that a later setAddressBookGroups call applies it again.
        this.query = query;
        this.filteredAddressBookGroups = AddressBookModel.filterAddressBookGroups(baseAddressBookGroups, query);
        setup();
    }

    /**
     * リストアダプタのビューを更新する。
     */
    public void updateView() {
        // listAdapter is null until onStart runs, so calls made earlier are ignored.
        if (listAdapter != null) {
            listAdapter.updateView();
        }
    }

    /**
     * リストの表示が一番上になるようにスクロールする。
     */
    public void scrollToTop() {
        if (listView != null) {
            // Selecting position 0 moves the list to its first row.
            listView.setSelection(0);
        }
    }
}
