/*
 * Shows an address book split across five pager pages, each an AddressBookFragment, and forwards
 * user actions to a presenter that loads the data and calls back into this view. onCreate builds
 * the pager, action bar and drawer first, then creates the TaskManager and presenter; the
 * listeners made earlier read addressBookPresenter only when they fire. Online characters are
 * reloaded only when their stored update time is missing or older than a configured number of
 * minutes. Search text, the online-sort switch and the drawer entries each trigger a filter, a
 * redisplay or another screen. showAddressBook pushes the loaded model into every fragment and
 * into the drawer's block and favorite counters.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.ui.app.ViewPagerAdapter;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.AddressBookContract;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.AddressBookDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.model.AddressBookModel;
import com.quanefen.sight.presenter.AddressBookPresenter;
import com.quanefen.sight.view.fragment.AddressBookFragment;
import com.quanefen.sight.view.util.AddressBookUtil;
import com.quanefen.sight.view.util.CharacterUtil;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

/**
 * アドレス一覧画面.
 */
public class AddressBookActivity extends AddressBookBaseActivity implements AddressBookContract.View {

    /** アドレス一覧プレゼンター. */
    private AddressBookContract.UserActions addressBookPresenter;

    /** オンラインキャラクター更新間隔. */
    private int onlineCharacterInterval = 0;

    /** オンラインソートスイッチ. */
    private Switch switchSortOnline;

    /** 並べ替えスイッチフラグ. */
    private boolean switchSort = false;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the superclass's onCreate has already ended the activity, none of the layout,
        // listeners or loading below is set up.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_address_book, R.layout.drawer_address_book);

        // Minutes, read before the first isLoadOnlineCaracter call below, which converts it with
        // TimeUnit.MINUTES.
        onlineCharacterInterval = DataStorage.getInstance().getAppDefineInteger("ONLINE_STATUS_REFRESH_LIMIT");

        setupViews();
        setActionBar();
        setDrawerSettings();

        taskManager = new TaskManager();
        addressBookPresenter = new AddressBookPresenter(this, taskManager);

        if (isLoadOnlineCaracter()) {
            addressBookPresenter.loadOnlineCaracter();
        }

        // The address book is loaded on every creation, while online characters are loaded only
        // when the interval check allows it.
        addressBookPresenter.loadAddressBook(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        setDrawerVisibility(false, false);

        // Unlike onCreate, resuming reloads the address book only when the online interval has
        // also elapsed, so both loads share one gate here.
        if (isLoadOnlineCaracter()) {
            addressBookPresenter.loadOnlineCaracter();
            addressBookPresenter.loadAddressBook(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result reloads; any other result code returns at once. requestCode is
        // not inspected, so the block list and favorite list screens, both started with code 0,
        // are handled alike.
        if (resultCode != RESULT_CANCELED) {
            return;
        }

        if (isLoadOnlineCaracter()) {
            addressBookPresenter.loadOnlineCaracter();
        }

        addressBookPresenter.loadAddressBook(true);
    }

    /**
     * Viewの設定をします.
     */
    private void setupViews() {

        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // With five pages, a limit of four keeps every page's fragment retained by the pager
        // whichever tab is shown.
        viewPager.setOffscreenPageLimit(4);

        CharacterUtil.EventListener characterEventListener = new CharacterUtil.EventListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onChatButtonClick(AddressBookDto.Character character) {
                addressBookPresenter.createTalkRoom(character);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onDialogButtonClick(AddressBookDto.Character character) {
                addressBookPresenter.blockCharacter(character);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onFavoritedDialogButtonClick(AddressBookDto.Character character) {
                // Passes the negation of the current flag, so the same button favorites an
                // unfavorited character and unfavorites a favorited one.
                addressBookPresenter.setFavoriteStatus(Collections.singletonList(character), !character.isFavorited);
            }
        };

        AddressBookUtil.AddressBookEventListener addressBookEventListener = new AddressBookUtil.AddressBookEventListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void setAddressBookSection(int tabPosition, String categoryCode, boolean isExpand) {
                // Section expand state is saved and read through the presenter, keyed by tab
                // position and category code.
                addressBookPresenter.saveSelection(tabPosition, categoryCode, isExpand);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean isSectionStatus(int tabPosition, String categoryCode) {
                return addressBookPresenter.getSelection(tabPosition, categoryCode);
            }
        };

        // LinkedHashMap keeps keys 0 to 4 in insertion order, so pages are added in tab order.
        // This matches the tab icons set by position in setupTabs and the keys used to look up
        // categoryGroupsMap in showAddressBook.
        addressBookFragmentMap = new LinkedHashMap<>();
        addressBookFragmentMap.put(0, AddressBookFragment.newInstance(0, characterEventListener, addressBookEventListener));
        addressBookFragmentMap.put(1, AddressBookFragment.newInstance(1, characterEventListener, addressBookEventListener));
        addressBookFragmentMap.put(2, AddressBookFragment.newInstance(2, characterEventListener, addressBookEventListener));
        addressBookFragmentMap.put(3, AddressBookFragment.newInstance(3, characterEventListener, addressBookEventListener));
        addressBookFragmentMap.put(4, AddressBookFragment.newInstance(4, characterEventListener, addressBookEventListener));

        for (Map.Entry<Integer, Fragment> entry : addressBookFragmentMap.entrySet()) {
            // Each page title is just its key as a string; the tabs get custom icon views later.
            adapter.addFragment(entry.getValue(), String.valueOf(entry.getKey()));
        }

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onPageSelected(int position) {
                // Every fragment's long-press menu is closed, not only the one on the page being
                // left.
                AddressBookFragment fragment;
                for (Map.Entry<Integer, Fragment> entry : addressBookFragmentMap.entrySet()) {
                    fragment = (AddressBookFragment) entry.getValue();
                    fragment.closeLongClickMenu();
                }
            }
        });

        // Must follow setAdapter: setupWithViewPager creates the tabs from the adapter's pages,
        // and setTabIcon then looks them up by position.
        setupTabs(viewPager);
    }

    /**
     * ActionBarの設定をします.
     */
    private void setActionBar() {
        setActionBarTitle(R.string.a001_title);

        // The guide URL is computed once here and reused on every long press.
        final String guideLink = UrlProvider.getInstance().getAppGuideWebView(this);

        setActionBarTitleLongClick(new View.OnLongClickListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean onLongClick(View v) {
                getCommonWebView().show(guideLink, "guide");
                return true;
            }
        });

        setActionBarTitleClick(new View.OnClickListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(View v) {
                // currentTab is updated by the base class whenever a tab is selected and starts at
                // 0.
                AddressBookFragment fragment = (AddressBookFragment) addressBookFragmentMap.get(currentTab);
                fragment.scrollToTop();
            }
        });

        setSearch(new SearchView.OnQueryTextListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and every text change filter alike; returning false leaves
                // SearchView's default handling in place.
                filterAddressBook(query);
                return false;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean onQueryTextChange(String newText) {
                filterAddressBook(newText);
                return false;
            }
        }, getString(R.string.address_list_search_form_guide));

        setDrawer(this, R.id.drawer_address_book);
    }

    /**
     * サイドメニューの設定をします.
     */
    private void setDrawerSettings() {

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_address_book);

        TextView txtHeaderSight = (TextView) drawer.findViewById(R.id.header_sight);
        txtHeaderSight.setText(ResourceUtil.getString(this, "a002_header_management", null));

        // キャラクターアイコン.
        ImageUtil.loadImage(this, (ImageView) drawer.findViewById(R.id.menu_header_icon),
                UrlProvider.getInstance().getCharacterFaceImage(this, ((SightApplication) getApplicationContext()).getMyCharacter().portrait),
                R.drawable.ic_face_none, null);

        ((RelativeLayout) findViewById(R.id.menu_block_list)).setOnClickListener(new View.OnClickListener() {

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AddressBookActivity.this, BlockListActivity.class);
                        // Started for a result so that returning with RESULT_CANCELED reloads the
                        // list in onActivityResult.
                        startActivityForResult(intent, 0);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                    }
                });

        ((RelativeLayout) findViewById(R.id.menu_favorite_list)).setOnClickListener(new View.OnClickListener() {

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AddressBookActivity.this, FavoriteListActivity.class);
                        startActivityForResult(intent, 0);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
                    }
                });

        // アドレス帳データ更新.
        ((RelativeLayout) findViewById(R.id.menu_data_update)).setOnClickListener(new View.OnClickListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(View v) {
                showDataUpdateDialog();
            }
        });
        ((RelativeLayout) findViewById(R.id.menu_black_list)).setOnClickListener(new View.OnClickListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressBookActivity.this, BlackListActivity.class);
                // Started without a result, so coming back from this screen does not trigger
                // onActivityResult's reload.
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
            }
        });

        // オンラインキャラクターソートの設定.
        boolean defaultOnlineSort = SettingUtil.loadBoolean("is_sort_online", true);
        switchSortOnline = (Switch) findViewById(R.id.switch_sort_online);
        switchSortOnline.setChecked(defaultOnlineSort);

        // ドラッグ操作は受け付けない.
        switchSortOnline.setOnTouchListener(new View.OnTouchListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE is consumed; down and up still reach the switch, so a tap
                // toggles it but dragging the thumb does nothing.
                return event.getActionMasked() == MotionEvent.ACTION_MOVE;
            }
        });

        // サイドメニュークリック処理.
        switchSortOnline.setOnClickListener(new View.OnClickListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(View v) {
                // The overlay stays up until showAddressBook sees switchSort set, hides it and
                // clears the flag.
                showOverlay(true);
                switchSort = true;

                // The new checked state is saved before the redisplay is requested.
                SettingUtil.saveBoolean("is_sort_online", switchSortOnline.isChecked());
                addressBookPresenter.redisplayAddressBook();
            }
        });
    }

    /**
     * 会話ルーム画面へ遷移します.
     *
     * @param rid ルームID
     */
    @Override
    public void startTalkRoomActivity(String rid) {
        Intent intent = new Intent(this, TalkRoomActivity.class);
        intent.putExtra("RID", rid);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * オンラインキャラクターを更新します.
     */
    @Override
    public void updateOnlineCharacter() {
        addressBookPresenter.loadOnlineCaracter();
    }

    /**
     * アドレス一覧を表示します.
     *
     * @param addressBook アドレス一覧
     */
    @Override
    public void showAddressBook(AddressBookModel addressBook) {
        // An empty list means no favorite animations are played.
        showAddressBook(addressBook, new ArrayList<String>());
    }

    /**
     * アドレス一覧を表示します.
     *
     * @param addressBook アドレス一覧
     * @param animationFavorite お気に入りアニメーション対象で存在するList
     */
    @Override
    public void showAddressBook(AddressBookModel addressBook, List<String> animationFavorite) {
        // Stored in the base-class field even when null.
        this.addressBook = addressBook;

        // With a null model the favorite counter shows 0, while the block counter is not updated
        // and keeps its previous value.
        long favoritedCount = 0;
        if (addressBook != null) {
            showBlockListCount(IterableUtils.countMatches(addressBook.characters, new Predicate<AddressBookDto.Character>() {
                @Override
                public boolean evaluate(AddressBookDto.Character object) {
                    return object.isBlocked;
                }
            }));
            favoritedCount = IterableUtils.countMatches(addressBook.characters, new Predicate<AddressBookDto.Character>() {
                @Override
                public boolean evaluate(AddressBookDto.Character object) {
                    return object.isFavorited;
                }
            });
        }
        showFavoriteListCount(favoritedCount);

        for (Map.Entry<Integer, Fragment> entry : addressBookFragmentMap.entrySet()) {
            AddressBookFragment fragment = (AddressBookFragment) entry.getValue();
            fragment.setAnimationFavorite(animationFavorite);
            // A null model gives each fragment an empty list; otherwise each fragment receives the
            // groups stored under its own tab key.
            fragment.setAddressBookGroups(addressBook == null ? new ArrayList<>() : addressBook.categoryGroupsMap.get(entry.getKey()));
        }

        // Only a display triggered by the sort switch hides the overlay; clearing the flag keeps
        // later loads from calling hideOverlay again.
        if (switchSort) {
            hideOverlay();
            switchSort = false;
        }
    }

    /**
     * アドレス一覧をフィルタリングします.
     *
     * @param query クエリ
     */
    private void filterAddressBook(String query) {
        // The query is kept in a field, and each of the five fragments filters its own groups with
        // it.
        this.query = query;

        AddressBookFragment fragment;
        for (Map.Entry<Integer, Fragment> entry : addressBookFragmentMap.entrySet()) {
            fragment = (AddressBookFragment) entry.getValue();
            fragment.filterAddressBookGroups(query);
        }
    }

    /**
     * ブロックリストキャラクター数を表示します.
     *
     * @param blockListCount ブロックリストキャラクター数
     */
    @Override
    public void showBlockListCount(long blockListCount) {
        TextView txtBlockListCount = (TextView) findViewById(R.id.txt_block_list_count);
        txtBlockListCount.setText(String.valueOf(blockListCount));
    }

    /**
     * お気に入りキャラクター数を表示します.
     *
     * @param favoriteListCount お気に入りキャラクター数
     */
    @Override
    public void showFavoriteListCount(long favoriteListCount) {
        TextView txtFavoriteListCount = (TextView) findViewById(R.id.txt_favorite_list_count);
        txtFavoriteListCount.setText(String.valueOf(favoriteListCount));
    }

    /**
     * データ更新ダイアログを表示します.
     */
    private void showDataUpdateDialog() {
        // The dialog's content is looked up by tag; its main button reloads the address book and
        // updates the drawer's visibility.
        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Address_Update_Confirm");

        SightDialogBuilder builder = new SightDialogBuilder(this, dialog, null);
        builder.setMainButtonClickListener(new View.OnClickListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(View v) {
                addressBookPresenter.loadAddressBook(false);
                setDrawerVisibility(false, true);
            }
        });
        builder.show();
    }

    /**
     * オンラインキャラクターを読み込むべきかを取得します.
     *
     * @return true: 更新可能
     */
    private boolean isLoadOnlineCaracter() {
        // For example, with an interval of 5 and an update time T in milliseconds, the method
        // returns true once T + 300000 is below the current time. At exactly that moment it
        // returns false. A value of 0 or less counts as never updated and always returns true.
        long updateDate = UpdateMethods.readUpdatedAt("online_character");

        return updateDate <= 0 || (updateDate + TimeUnit.MINUTES.toMillis(onlineCharacterInterval))
                < Calendar.getInstance().getTimeInMillis();
    }

}
