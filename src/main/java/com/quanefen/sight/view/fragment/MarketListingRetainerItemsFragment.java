/*
 * Shows a retainer's market listings as a list, together with the tax rate, a warning when the
 * list is empty, a button for adding more listings and short slide-up announcements. newInstance
 * stores the selection, the listeners and the limits read from DataStorage, and onStart binds the
 * views once for each view lifetime. setup fills the screen only when three flags are all true:
 * views bound in onStart, the first visible hint, and data delivered by setListings. Each of those
 * three paths calls setup, so they may arrive in any order and the last one draws the screen. The
 * host then calls the public methods after cancels, price changes or failures to update the list,
 * the button and the announcements.
 */
package com.quanefen.sight.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.common.ui.app.Announce;
import com.quanefen.sight.common.ui.app.Announce201;
import com.quanefen.sight.common.ui.app.Announce204;
import com.quanefen.sight.common.ui.app.LoadingIcon;
import com.quanefen.sight.common.ui.app.Warning;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.ItemListDto;
import com.quanefen.sight.dto.app.SightAnnounce;
import com.quanefen.sight.dto.app.SightWarning;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.model.MarketListingRetainerSelection;
import com.quanefen.sight.view.adapter.MarketListingRetainerItemsAdapter;
import com.quanefen.sight.view.util.AnimationUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相場売り出し品一覧画面フラグメント.
 * e010 相場売り出し一覧
 */
public class MarketListingRetainerItemsFragment extends Fragment {

    /**
     * These view fields are set only in onStart, so public methods that use them must not be
     * called before the first onStart.
     */
    private LoadingIcon progressBar;
    private Warning warning;
    private Announce announce;
    private Announce201 announce201;
    private Announce204 announce204;
    private Button registerMoreButton;

    // データ
    private int maxMarketTax;
    /**
     * The selection supplies the registered town and the tax rate, and is set only in newInstance.
     */
    private MarketListingRetainerSelection selection;
    /**
     * This list object is cleared and refilled but never replaced, and this same object is handed
     * to the adapter.
     */
    private List<ItemListDto.FullItem> listings = new ArrayList();
    private int maxMarketListings;
    private SightAnnounce maxMarketListingsAnnounce;
    /**
     * The three flags below must all be true before setup draws anything.
     */
    private boolean isFragmentInitialized = false;
    private boolean isFragmentDisplayed = false;
    private boolean isDataInitialized = false;

    // 一覧
    private RecyclerView listView;
    private MarketListingRetainerItemsAdapter listAdapter;
    private MarketListingRetainerItemsAdapter.OnClickListener itemClickListener;
    private FragmentEventListener fragmentEventListener;

    /**
     * 追加出品の操作を通知するためのリスナー.
     */
    public interface FragmentEventListener {
        void onRegisterMore();
    }

    /**
     * フラグメントのインスタンスを作成し、パラメータを設定する.
     *
     * @return A new instance of fragment MarketListingRetainerItemsFragment.
     */
    public static MarketListingRetainerItemsFragment newInstance(MarketListingRetainerSelection selection, MarketListingRetainerItemsAdapter.OnClickListener itemClickListener,
                                                                 FragmentEventListener fragmentEventListener) {
        MarketListingRetainerItemsFragment fragment = new MarketListingRetainerItemsFragment();
        fragment.selection = selection;
        fragment.itemClickListener = itemClickListener;
        fragment.fragmentEventListener = fragmentEventListener;
        // The limits are read once when the fragment is created; the tax limit picks the rate's
        // text color, and the listing limit drives the warning text and the add button.
        fragment.maxMarketTax = DataStorage.getInstance().getDownloadDefineInteger("MARKET_TAX_MAX");
        fragment.maxMarketListings = DataStorage.getInstance().getDownloadDefineInteger("MARKET_EXHIBIT_MAX");
        fragment.maxMarketListingsAnnounce = DataStorage.getInstance().getAnnounceByTag("Market_Add_Ng_Over");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_market_listing_retainer_items, container, false);
    }

    @Override
    public void onDestroyView() {
        // isFragmentDisplayed and isDataInitialized stay true, so after the view is recreated the
        // setup call in onStart alone redraws it with the kept listings.
        super.onDestroyView();
        // View が再生成された際に改めて初期化する
        isFragmentInitialized = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs on every start, and this guard keeps view binding, setup and the 201
        // announcement to once per view.
        if (isFragmentInitialized) {
            return;
        } else {
            progressBar = (LoadingIcon) getView().findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);

            // 警告
            warning = (Warning) getView().findViewById(R.id.warning);
            SightWarning mesage = DataStorage.getInstance().getWarningByTag("Market_SellList_Blank");
            Map<String, List<String>> tokens = new HashMap<>();
            // The listing limit fills the MessageSub token; for example, with MARKET_EXHIBIT_MAX
            // at 20 the warning receives "20".
            tokens.put("MessageSub", Collections.singletonList(String.valueOf(maxMarketListings)));

            warning.setWarning(mesage, tokens, null);

            // 通知
            announce = (Announce) getView().findViewById(R.id.announce);
            announce201 = (Announce201) getView().findViewById(R.id.announce201);
            announce204 = (Announce204) getView().findViewById(R.id.announce204);

            listView = (RecyclerView) getView().findViewById(R.id.recycler_market_listing);
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            listAdapter = new MarketListingRetainerItemsAdapter(getContext(), itemClickListener);
            listView.setAdapter(listAdapter);

            registerMoreButton = (Button) getView().findViewById(R.id.btn_register_more);

            // The flag is set before setup because setup checks it.
            isFragmentInitialized = true;
            setup();
            // The 201 announcement slides up and fades out over 3000 ms each time the view is
            // created.
            showPauseMarketSellAnnounce();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && !isFragmentDisplayed) {
            // View に初めてユーザーがアクセスされた際、ただ1回のみ一旦設定し直す
            isFragmentDisplayed = true;
            // If the data has not arrived yet, setup does nothing here and setListings draws the
            // list later.
            setup();
        }
    }

    private void setup() {
        // The lifecycle checks keep getView and getContext from being used once the activity is
        // finishing or the fragment is leaving.
        boolean isReady = isFragmentInitialized && isFragmentDisplayed && isDataInitialized;
        if (isReady &&
                getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached() && isAdded()) {
            LinearLayout listingTax = (LinearLayout) getView().findViewById(R.id.view_tax);
            // アイコン
            if (selection.registeredTown != null) {
                ImageView imgMapIcon = (ImageView) listingTax.findViewById(R.id.img_town);
                int image = ResourceUtil.getAttribute(getContext(), selection.registeredTown.image);
                imgMapIcon.setImageResource(image);
            }
            // テキスト
            TextView txtTax = (TextView) listingTax.findViewById(R.id.txt_rate);
            String tax = ResourceUtil.getString(getContext(), "e010_format_tax", Collections.singletonList(String.valueOf(selection.taxRate)));
            txtTax.setText(tax);

            // 税率が上限かどうかで色を設定
            String color = selection.taxRate.intValue() == maxMarketTax ? "MarketTaxTxtNormalColor" : "MarketTaxTxtSaleColor";
            txtTax.setTextColor(ResourceUtil.getColor(getContext(), color));

            // レイアウト完了時にローディングを非表示にする
            listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // ローディング完了
                    progressBar.setVisibility(View.GONE);
                    listView.removeOnLayoutChangeListener(this);
                }
            });

            listAdapter.setItemsAndRefresh(listings);

            // Items dropped for null details count as absent, so a list holding only such items
            // shows the warning.
            if (listings.isEmpty()) {
                warning.setVisibility(View.VISIBLE);
            } else {
                warning.setVisibility(View.GONE);
            }

            setRegisterMoreButton();
        }
    }

    public void showPauseMarketSellAnnounce() {
        announce201.setup(selection);
        AnimationUtil.slideFromBottomAndFadeOut(getContext(), announce201, 3000);
    }

    /**
     * This may be called before the views exist; setup then returns and waits for the other flags.
     */
    public void setListings(List<ItemListDto.FullItem> listings) {
        this.listings.clear();
        // アイテム詳細がnullは除去
        for (ItemListDto.FullItem item : listings) {
            if (item.itemDetails != null) {
                this.listings.add(item);
            }
        }

        isDataInitialized = true;
        setup();
    }

    /**
     * listings is not changed here; the button tint is recalculated from the current size.
     */
    public void onCancelListing(ItemListDto.FullItem item) {
        setRegisterMoreButton();
        hideAnnounces();
        announce204.setup(selection, item);
        AnimationUtil.slideFromBottomAndFadeOut(getContext(), announce204, 3000);
    }

    public void onCancelListingFailed(ApiException e) {
        hideAnnounces();
        // Only these two error names show an announcement, with its text looked up by the error
        // value and the retainer bag name as a token; any other error just hides the
        // announcements.
        switch (e.error.name) {
            case "SERVER_ERROR_ITEM_STORAGE_MAX":
            case "SERVER_ERROR_MARKET_CANCEL_CRYSTAL_MAX":
                SightAnnounce announce = DataStorage.getInstance().getAnnounceByErrorCode(e.error.value);
                this.announce.setAnnounce(announce, Collections.singletonList(getString(R.string.storage_name_retainer_bag)));
                this.announce.show();
                break;
        }
    }

    /**
     * This applies the same null-details filter as setListings but refreshes the adapter directly
     * instead of calling setup, so the warning and the add button are not updated here.
     */
    public void onChangePrice(final List<ItemListDto.FullItem> items) {
        this.listings.clear();
        // アイテム詳細がnullは除去
        for (ItemListDto.FullItem item : items) {
            if (item.itemDetails != null) {
                this.listings.add(item);
            }
        }
        listAdapter.setItemsAndRefresh(this.listings);
        hideAnnounces();
        SightAnnounce message = DataStorage.getInstance().getAnnounceByTag("Market_Change_Ok");
        this.announce.setAnnounce(message);
        this.announce.show();
    }

    public void showNotForSaleAnnounce() {
        hideAnnounces();
        SightAnnounce message = DataStorage.getInstance().getAnnounceByTag("Market_Change_Ng_NotforSale");
        this.announce.setAnnounce(message);
        this.announce.show();
    }

    /**
     * Uses an equality check on the count; with a limit of 20, 20 listings give the disabled tint
     * and a tap shows the over-limit announcement, while 19 listings pass the tap to
     * fragmentEventListener. The click listener is replaced on every call.
     */
    public void setRegisterMoreButton() {
        ImageUtil.setBackgroundTint(getContext(), registerMoreButton, ResourceUtil.getAttribute(getContext(),
                listings.size() == maxMarketListings ? "ItemCommandButtonBgDisableColor" : "MarketCommandAddBgBaseColor"));
        registerMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listings.size() == maxMarketListings) {
                    hideAnnounces();
                    announce.setAnnounce(maxMarketListingsAnnounce);
                    AnimationUtil.slideFromBottomAndFadeOut(getContext(), announce, 3000);
                } else if (fragmentEventListener != null) {
                    fragmentEventListener.onRegisterMore();
                }
            }
        });
    }

    /**
     * Cancels any running animation on each announcement view before hiding it, so only the
     * announcement shown next stays visible.
     */
    private void hideAnnounces() {
        AnimationUtil.cancelAnimation(announce);
        announce.setVisibility(View.GONE);
        AnimationUtil.cancelAnimation(announce201);
        announce201.setVisibility(View.GONE);
        AnimationUtil.cancelAnimation(announce204);
        announce204.setVisibility(View.GONE);
    }

    public void upadtePosition(int listingId, boolean isOpened) {
        // listingId and isOpened are passed to the adapter unchanged.
        listAdapter.setPosition(listingId, isOpened);
    }

    public void enableRegisterMoreButton(boolean isSelectedIcon) {
        // This only toggles enabled state, separate from the tint set by setRegisterMoreButton,
        // and a disabled button receives no clicks.
        registerMoreButton.setEnabled(isSelectedIcon);
    }
}
