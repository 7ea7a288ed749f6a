/*
 * Drives the home screen: it builds the menu buttons, the drawer and the character/world status
 * panel, and acts as the view half of a presenter pair. It forwards user actions to homePresenter
 * and gets results back through the HomeContract.View callbacks it overrides. Opening the item,
 * sell or buy screen runs a chain: performGameLogin, a version check, a presenter login check, an
 * optional logout confirmation, an item load, and finally handleItemsResult, which starts the
 * stored gameLoginClass. Boolean fields shared across these callbacks (inTransition, isLoggedIn,
 * isProcessingInBackground, isItemsReady, isPaused) decide whether a tap starts a new attempt,
 * re-shows the waiting dialog or is ignored. Badges, currency and online counts are refreshed on
 * resume and on push.
 */
package com.quanefen.sight.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.api.ItemService;
import com.quanefen.sight.api.PaymentService;
import com.quanefen.sight.common.UrlProvider;
import com.quanefen.sight.common.ui.app.AspectRatioImageView;
import com.quanefen.sight.common.ui.app.DrawerMenuItem;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.MenuButton;
import com.quanefen.sight.common.ui.app.NetworkStatusAlert;
import com.quanefen.sight.common.ui.app.SightDialogBuilder;
import com.quanefen.sight.common.util.NumberUtil;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.contract.HomeContract;
import com.quanefen.sight.db.DatabaseHelper;
import com.quanefen.sight.db.methods.UpdateMethods;
import com.quanefen.sight.dto.BirthDateDto;
import com.quanefen.sight.dto.CharacterWorldDto;
import com.quanefen.sight.dto.CurrencyStatusDto;
import com.quanefen.sight.dto.LoginCharacterDto;
import com.quanefen.sight.dto.NewsNotificationDto;
import com.quanefen.sight.dto.NotificationBadgeDto;
import com.quanefen.sight.dto.OnlineCharactersDto;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.dto.common.ApiException;
import com.quanefen.sight.dto.external.LodestoneNews;
import com.quanefen.sight.presenter.HomePresenter;
import com.quanefen.sight.view.adapter.NewsNotificationListAdapter;
import com.quanefen.sight.view.util.ErrorUtil;
import com.quanefen.sight.view.util.ImageUtil;
import com.quanefen.sight.view.util.LoginStatusUtil;
import com.quanefen.sight.view.util.MessageUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends BaseActivity implements HomeContract.View {

    /**
     * Created at the end of onCreate, after the views exist; onResume and the click listeners call
     * through it, so it has to be set before any of them run.
     */
    private HomeContract.UserActions homePresenter;

    private DrawerLayout drawerLayout;
    private LinearLayout characterWorldStatusView; // キャラクター/ワールドステータス：常時表示
    private LinearLayout worldStatusWidget; // キャラクター/ワールドステータス：展開時
    private QUANEFENAppIcon loginStatusIcon; // ログインステータスアイコン
    private QUANEFENAppIcon worldStatusIcon; // ワールドステータスアイコン

    private TextView currentWorldNameView; // 現在のワールド名
    private QUANEFENAppIcon worldStatusRefreshBtn; // ワールドステータス更新ボタン
    private TextView worldStatusUpdateTextView;
    private QUANEFENAppIcon newsUpdateIcon; // お知らせ更新
    private TextView newsUpdateCountView; // お知らせ更新通知数
    private TextView chatNotificationBadgeView; // チャット通知数
    private TextView scheduleNotificationBadgeView; // スケジュール通知数
    private TextView addressOnlineBadgeView; // アドレス：オンライン情報
    private MenuButton itemBtn; // アイテムボタン
    private MenuButton sellBtn; // 出品ボタン
    private MenuButton buyBtn; // 購入ボタン
    private QUANEFENAppIcon itemBtnStatusIcon; // アイテムボタンアイコン
    private QUANEFENAppIcon sellBtnStatusIcon; // 出品ボタンアイコン
    private QUANEFENAppIcon buyBtnStatusIcon; // 購入ボタンアイコン

    private Toast toast; // 最戻るボタン

    private LoginCharacterDto.Character myCharacter; // ログインキャラクター

    /**
     * Target screen of the current game-login attempt. performGameLogin sets it, and
     * handleItemsResult, the logout dialogs and the retry in showVersionCheckFailedDialog read it
     * later. Those callbacks therefore assume a login attempt has already stored it.
     */
    private Class<?> gameLoginClass; // アイテム・出品・購入初期呼び出しActivity制御
    private LoginStatusUtil loginStatusUtil; // ログイン状態制御
    private CharacterWorldDto characterWorld; // ワールド情報保持
    /**
     * Time of the last world status load in milliseconds. The initial 0 makes
     * isWorldStatusUpdatable return true until a load is recorded.
     */
    private long worldUpdatedAt = 0; // 最終ワールド更新日時
    /**
     * isItemsReady, isProcessingInBackground and isLoggedIn are cleared together by resetFlags.
     * performGameLogin reads all three to choose between re-showing the waiting dialog and
     * starting over.
     */
    private boolean isItemsReady = false; // Getアイテムの取得結果
    private boolean isProcessingInBackground = false; // バックグラウンド処理状態
    private boolean isLoggedIn = false; // Login状態
    /**
     * Tri-state: null means this check has not reported yet, and handleVersionCheckResult acts
     * only once both this field and requiresZipUpdate are non-null.
     */
    private Boolean requiresAppUpdate; // 最新のアップデート種別チェック済みフラグ
    private Boolean requiresZipUpdate; // 最新のアップデート種別チェック済みフラグ
    /**
     * Compared in onResume with the stored setting. It starts at 0, so any non-zero stored time
     * causes one reload of the character images on the first resume.
     */
    private long imageUpdatedTime = 0; // キャラクター編集時の画像更新日時

    /**
     * Holds the dialog most recently shown by the login flow and is replaced each time a new
     * login-related dialog is built. onResume, hideGameLoginDialog and handleItemsError dismiss
     * whatever it currently holds.
     */
    private SightDialogBuilder dialogBuilder; // ログイン待ちYesNoダイアログ制御

    /**
     * Set in onPause and cleared in onResume. While it is true, handleItemsResult records
     * readiness but does not start the target screen.
     */
    private boolean isPaused = false; // Pause状態
    private boolean isAlreadyLoaded = false; // 既に画面表示済み
    /**
     * Guard against starting two screens or two login attempts from quick repeated taps. It is set
     * before each start and cleared on resume, on a login status change, and when the login dialog
     * is hidden or the item load fails.
     */
    private boolean inTransition = false; // 画面 遷移中

    /**
     * These limits come from DataStorage app definitions read in onCreate. worldUpdateInterval is
     * converted from minutes with TimeUnit when checked.
     */
    private int maxPointsNormal; // 保有月光代受け取り可能上限数 一般
    private int maxPointsPremium; // 保有月光代受け取り可能上限数 プレミアム
    private int noSubscriptionRole; // 課金停止ユーザー権限
    private int maxDisplayBadgeCount; // バッジ表示上限数
    private int worldUpdateInterval; // ワールド更新間隔

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // アクションバーをオーバーレイ表示
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // The overlay window feature is requested before super.onCreate, because window features
        // must be requested before any content is set.
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity during super.onCreate; in that
        // case the rest of the setup is skipped.
        if (isFinishing()) {
            return;
        }
        ((SightApplication) getApplicationContext()).initialize();

        // アプリ固有
        myCharacter = ((SightApplication) getApplicationContext()).getMyCharacter();
        // The role limit is read before setupViews, which compares the current role with
        // noSubscriptionRole to enable the item, sell and buy buttons.
        maxPointsNormal = DataStorage.getInstance().getAppDefineInteger("PAYMENT_POINT_MAX_ROLE_NORMAL");
        maxPointsPremium = DataStorage.getInstance().getAppDefineInteger("PAYMENT_POINT_MAX_ROLE_PREMIUM");
        noSubscriptionRole = DataStorage.getInstance().getAppDefineInteger("LOGIN_ROLE_OK_LIMIT");
        maxDisplayBadgeCount = DataStorage.getInstance().getAppDefineInteger("HOME_UPDATE_BADGE_MAX");
        // Used as a number of minutes in isWorldStatusUpdatable.
        worldUpdateInterval = DataStorage.getInstance().getAppDefineInteger("HOME_CHECK_LOGIN_STATUS_MANUAL");

        // The layout and drawer are set first because setActionBar and setupViews look up their
        // views by id.
        setContentView(R.layout.activity_home, R.layout.drawer_home);
        setActionBar();
        setupViews();

        // PaymentService
        PaymentService paymentService = ((SightApplication) getApplicationContext()).getPaymentService();
        // ItemService
        ItemService itemService = ((SightApplication) getApplicationContext()).getItemService();

        // viewとpresenterの結びつけ
        homePresenter = new HomePresenter(this, this, paymentService, itemService);
        // prepare also runs again when a started screen returns cancelled, and when the network
        // alert asks to retry.
        homePresenter.prepare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // 遷移ダイアログを解除
        if (dialogBuilder != null) {
            // Closes a loading or confirmation dialog that was left open when another screen was
            // started from it.
            dialogBuilder.dismiss();
        }
        // ワールドステータス展開状態  & 表示状態
        if (worldStatusWidget != null && worldStatusWidget.getVisibility() == View.VISIBLE) {
            // performClick toggles the panel, so an expanded status panel is collapsed on each
            // resume.
            characterWorldStatusView.performClick();
        }
        // 画面表示済み
        if (isAlreadyLoaded) {
            // Later resumes come back from another screen. The transition guard is released so
            // buttons respond again, and news and badges are refreshed through the push paths.
            inTransition = false;
            setDrawerVisibility(false, false); // ドロワーを閉じる
            updateNewsNotificationOnPush(); // お知らせ更新
            updateNotificationBadgesOnPush(); // バッジ更新
        } else {
            isAlreadyLoaded = true;
            // The first resume fetches badge counts directly instead of through the push path.
            homePresenter.getNotificationBadgeCount(); // バッジ取得
        }
        // キャラクター設定更新
        long time = SettingUtil.getCharacterImageUpdatedTime(this);
        // A changed image time triggers a reload of the character views. The loading view shown
        // here is hidden again by the image load callbacks in setCharacterViews.
        if (time != imageUpdatedTime) {
            imageUpdatedTime = time;
            showLoadingView();
            setCharacterViews();
        }
        // キャラクターワールド情報更新
        homePresenter.loadCharacterWorlds();
        // オンライン状態取得
        updateOnlineCharacter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every screen is started with request code 0, so only the result code is checked; a
        // cancelled return reruns presenter preparation.
        if (resultCode == RESULT_CANCELED) {
            homePresenter.prepare();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen as paused so that a late item result does not open the target screen
        // while this one is not in front.
        isPaused = true;
        updateNewsNotificationOnPush(); // お知らせ更新
    }

    // ======================================================================
    //  画面設定/イベントリスナ実装
    //
    private void setupViews() {
        // 画面上部
        // --- 更新
        newsUpdateIcon = (QUANEFENAppIcon) findViewById(R.id.icon_news_update);
        // Sets the guard itself instead of calling navigateToActivity, which would add the
        // slide-from-right animation.
        newsUpdateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!inTransition) {
                    inTransition = true;
                    Intent intent = new Intent(HomeActivity.this, NewArrivalNewsArticleListActivity.class);
                    startActivityForResult(intent, 0);
                }
            }
        });
        newsUpdateCountView = (TextView) findViewById(R.id.txt_news_update_count);
        // --- チャット
        MenuButton chatBtn = (MenuButton) findViewById(R.id.btn_chat);
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToActivity(ChatRoomListActivity.class);
            }
        });
        chatNotificationBadgeView = (TextView) findViewById(R.id.txt_chat_notification_count);
        // --- スケジュール
        MenuButton scheduleBtn = (MenuButton) findViewById(R.id.btn_schedule);
        scheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToActivity(ScheduleListActivity.class);
            }
        });
        scheduleNotificationBadgeView = (TextView) findViewById(R.id.txt_schedule_notification_count);
        // --- アドレス
        MenuButton addressBtn = (MenuButton) findViewById(R.id.btn_address);
        addressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToActivity(AddressBookActivity.class);
            }
        });
        addressOnlineBadgeView = (TextView) findViewById(R.id.txt_addredd_online_count);

        // 課金
        int role = ((SightApplication) getApplicationContext()).getRole();
        // --- アイテム
        itemBtn = (MenuButton) findViewById(R.id.btn_item);
        itemBtn.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Item, sell and buy all go through performGameLogin, which stores the class and
                // opens it only after the login checks finish.
                performGameLogin(ItemListActivity.class);
            }
        });
        // Paid features start disabled for the no-subscription role. showCurrencyStatus applies
        // the same rule again with the role carried in the currency status.
        itemBtn.enable(role != noSubscriptionRole);
        itemBtnStatusIcon = (QUANEFENAppIcon) findViewById(R.id.icon_inventory_status);
        // --- 出品
        sellBtn = (MenuButton) findViewById(R.id.btn_sell);
        sellBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performGameLogin(MarketListingRetainerSelectActivity.class);
            }
        });
        sellBtn.enable(role != noSubscriptionRole);
        sellBtnStatusIcon = (QUANEFENAppIcon) findViewById(R.id.icon_market_sell_status);
        // --- 購入
        buyBtn = (MenuButton) findViewById(R.id.btn_buy);
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performGameLogin(MarketPurchaseCategorySelectActivity.class);
            }
        });
        buyBtn.enable(role != noSubscriptionRole);
        buyBtnStatusIcon = (QUANEFENAppIcon) findViewById(R.id.icon_market_purchase_status);

        // ドロワー
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_home);
        // --- 月光代 表示/購入
        QUANEFENAppIcon moogleCoinBtn = (QUANEFENAppIcon) drawerLayout.findViewById(R.id.icon_moogle_coin_add);
        moogleCoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToActivity(CurrencyShopActivity.class);
            }
        });
        // --- ステータス
        DrawerMenuItem statusMenu = (DrawerMenuItem) drawerLayout.findViewById(R.id.menu_status);
        statusMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToActivity(ServiceUsageActivity.class);
            }
        });
        // --- 設定
        DrawerMenuItem settingsMenu = (DrawerMenuItem) drawerLayout.findViewById(R.id.menu_settings);
        settingsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToActivity(SettingsActivity.class);
            }
        });
        // --- お知らせ
        DrawerMenuItem notificationsMenu = (DrawerMenuItem) drawerLayout.findViewById(R.id.menu_news);
        notificationsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!inTransition) {
                    inTransition = true;
                    Intent intent = new Intent(HomeActivity.this, NewsActivity.class);
                    startActivityForResult(intent, 0);
                    // Slides in from the bottom, unlike navigateToActivity, which slides in from
                    // the right.
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
                }
            }
        });

        // DEBUG
        LinearLayout debugView = (LinearLayout) findViewById(R.id.view_develop);
        debugView.setVisibility(View.GONE);

        setupWebViews(); // Webリンクメニュー

        setCharacterViews(); // キャラクター表示

        setLoginStatusView(); // ログインステータス表示

        // 通信状態画面制御
        NetworkStatusAlert alert = (NetworkStatusAlert) findViewById(R.id.alert_network_status);
        // With auto retry off, preparation reruns only when the alert's retry is used.
        alert.setAutoRetry(false);
        alert.attachListener(new NetworkStatusAlert.OnNetworkChangeListener() {
            @Override
            public void onRetry() {
                homePresenter.prepare();
            }

            @Override
            public void onDismiss() {
            }
        });

    }

    /**
     * Each URL is resolved once and captured in a final local for its listener. Guide, Q&A and
     * about open in the common in-app web view under a tag; the other three links are handed to an
     * external ACTION_VIEW intent.
     */
    private void setupWebViews() {
        // ガイド
        final String guideLink = UrlProvider.getInstance().getAppGuideWebView(this);
        DrawerMenuItem guideMenu = (DrawerMenuItem) findViewById(R.id.menu_guide);
        guideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommonWebView().show(guideLink, "guide");
            }
        });
        // Q&A
        final String qaLink = UrlProvider.getInstance().getAppQaWebView(this);
        DrawerMenuItem QaMenu = (DrawerMenuItem) findViewById(R.id.menu_qa);
        QaMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommonWebView().show(qaLink, "qa");
            }
        });
        // ゲームプレイガイド
        final String gameGuideLink = UrlProvider.getInstance().getPlayGuideLink(this);
        DrawerMenuItem gameGuideMenu = (DrawerMenuItem) findViewById(R.id.menu_game_play_guide);
        gameGuideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameGuideLink));
                HomeActivity.this.startActivity(intent);
            }
        });
        // EORZEADB
        final String eorzeadbLink = UrlProvider.getInstance().getEorzeadbLink(this);
        DrawerMenuItem eorzeadbMenu = (DrawerMenuItem) findViewById(R.id.menu_eorzeadb);
        eorzeadbMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eorzeadbLink));
                HomeActivity.this.startActivity(intent);
            }
        });
        // サポート
        final String supportLink = UrlProvider.getInstance().getSupportLink(this);
        DrawerMenuItem supportMenu = (DrawerMenuItem) findViewById(R.id.menu_support);
        supportMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(supportLink));
                HomeActivity.this.startActivity(intent);
            }
        });
        // アプリについて
        final String aboutLink = UrlProvider.getInstance().getAppAboutWebView(this);
        DrawerMenuItem aboutMenu = (DrawerMenuItem) findViewById(R.id.menu_about);
        aboutMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommonWebView().show(aboutLink, "about");
            }
        });
    }

    /**
     * Called from setupViews and again from onResume when the image time changes. It reads
     * myCharacter, which onCreate takes from the application.
     */
    private void setCharacterViews() {
        // 名前
        TextView characterView = (TextView) findViewById(R.id.txt_character);
        characterView.setText(myCharacter.name);
        // 画像
        final AspectRatioImageView characterImageView = (AspectRatioImageView) findViewById(R.id.img_character);
        final ImageView backgroundImageView = (ImageView) findViewById(R.id.img_background);
        String characterImageUrl = UrlProvider.getInstance().getCharacterBodyImage(HomeActivity.this, myCharacter.portrait);
        ImageUtil.loadImage(HomeActivity.this, characterImageView, characterImageUrl, R.drawable.pic_portrait_none, new ImageUtil.OnImageLoadListener() {
            @Override
            public void onSuccess() {
                hideLoadingView();
                // The placeholder background is removed only when the portrait loads; on error it
                // stays visible, and in both cases the loading view is hidden.
                backgroundImageView.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                hideLoadingView();
            }
        });
        // 画像(ドロワー)
        ImageView vwDialogImage = (ImageView) drawerLayout.findViewById(R.id.img_header);
        String characterImageUrlMini = UrlProvider.getInstance().getCharacterFaceImage(HomeActivity.this, myCharacter.portrait);
        ImageUtil.loadImage(HomeActivity.this, vwDialogImage, characterImageUrlMini, R.drawable.ic_face_none, null);
        // 名前(ドロワー)
        TextView vwDialogName = (TextView) drawerLayout.findViewById(R.id.txt_header);
        vwDialogName.setText(myCharacter.name);
        // 詳細
        QUANEFENAppIcon characterDetail = (QUANEFENAppIcon) findViewById(R.id.img_character_detail);
        characterDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, CharacterActivity.class);
                // The detail screen receives the character id under the CID key.
                intent.putExtra("CID", myCharacter.cid);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
            }
        });
        // ドロワー：ナッツ背景色
        RelativeLayout kupoNutsView = (RelativeLayout) drawerLayout.findViewById(R.id.view_kupo_nuts);
        ImageUtil.setBackgroundTint(this, kupoNutsView, ResourceUtil.getAttribute(this, "SectionBgBaseColor"));
        // ドロワー：コイン背景色
        RelativeLayout moogleCoinsView = (RelativeLayout) drawerLayout.findViewById(R.id.view_moogle_coins);
        ImageUtil.setBackgroundTint(this, moogleCoinsView, ResourceUtil.getAttribute(this, "SectionBgBaseColor"));
    }

    /**
     * Until the first status arrives through showLoginWorldStatus or handleLoadLoginStatusError,
     * the panel shows a connecting state with the home world name, and the refresh button uses its
     * disabled colours.
     */
    private void setLoginStatusView() {
        // キャラクター/ワールドステータス：常時表示
        characterWorldStatusView = (LinearLayout) findViewById(R.id.view_character_world_status);
        ImageUtil.setBackgroundTint(this, characterWorldStatusView, ResourceUtil.getAttribute(this, "HomeLoginStatusBgCloseColor"));
        // ログインステータスアイコン
        loginStatusIcon = (QUANEFENAppIcon) findViewById(R.id.icon_login_status);
        // ワールドステータスアイコン
        worldStatusIcon = (QUANEFENAppIcon) findViewById(R.id.icon_world_status);
        worldStatusIcon.setText(R.string.ICON_app_world_home);
        // 現在のワールド名
        currentWorldNameView = (TextView) findViewById(R.id.txt_world_name);
        currentWorldNameView.setText(MessageUtil.getServerDisplayName(myCharacter.world));
        // WORLDアイコン: 開く
        final QUANEFENAppIcon widgetOpenBtn = (QUANEFENAppIcon) findViewById(R.id.btn_world_status_widget_open);
        widgetOpenBtn.setText(R.string.ICON_app_action_block_open);
        // キャラクター/ワールドステータス：展開時
        worldStatusWidget = (LinearLayout) findViewById(R.id.view_world_status_widget);
        // ワールドステータス更新ボタン
        worldStatusRefreshBtn = (QUANEFENAppIcon) findViewById(R.id.btn_refresh_world_status);
        enableWorldStatusRefreshBtn(false);
        // Status & Update wording
        worldStatusUpdateTextView = (TextView) findViewById(R.id.txt_world_status_update);
        worldStatusUpdateTextView.setText(R.string.h006_status_connect);

        // 常時表示: クリックで展開
        characterWorldStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click toggles the widget between VISIBLE and GONE; the icon, tint and
                // refresh colour are then derived from the new state.
                worldStatusWidget.setVisibility(worldStatusWidget.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                boolean isOpen = worldStatusWidget.getVisibility() == View.VISIBLE;
                widgetOpenBtn.setText(isOpen ? R.string.ICON_app_action_block_close : R.string.ICON_app_action_block_open);
                ImageUtil.setBackgroundTint(HomeActivity.this, characterWorldStatusView, ResourceUtil.getAttribute(HomeActivity.this, isOpen ? "HomeLoginStatusBgOpenColor" : "HomeLoginStatusBgCloseColor"));
                // The refresh colour is recomputed on each toggle, because the allowed time may
                // have passed while the panel was closed.
                enableWorldStatusRefreshBtn(isWorldStatusUpdatable());
            }
        });

        worldStatusRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's colour only signals availability and clicks always arrive here, so
                // this time check decides between reloading and the limit dialog.
                if (isWorldStatusUpdatable()) {
                    // The icon switches to loading and the text back to connecting until the
                    // presenter reports the new status.
                    loginStatusIcon.setText(R.string.ICON_app_status_loading);
                    loginStatusIcon.setTextColor(ResourceUtil.getColor(HomeActivity.this, "HomeLoginStatusIconLoadingColor"));
                    worldStatusUpdateTextView.setText(R.string.h006_status_connect);
                    // loginStatus更新
                    homePresenter.loadCharacterWorlds();
                } else {
                    // 更新制限時
                    showWorldDataRefreshLimitedDialog();
                }
            }
        });
    }

    private void setActionBar() {
        // 背景透過
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Both the support action bar and the base class actionBar view get a transparent
        // background, so the layout shows through beneath the overlay.
        actionBar.setBackground(new ColorDrawable(Color.TRANSPARENT));
        // 戻るボタン
        QUANEFENAppIcon backBtn = (QUANEFENAppIcon) findViewById(R.id.btn_previous);
        // The back icon is hidden and the drawer is attached to drawer_home instead.
        backBtn.setVisibility(View.GONE);
        setDrawer(this, R.id.drawer_home);
    }

    @Override
    public void updateNewsNotificationOnPush() {
        // runOnUiThread lets callers on other threads use this method, while the presenter call
        // still runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                homePresenter.updateNewsNotificationOnPush();
            }
        });
    }

    @Override
    public void setNewsUpdateIcon(int newsUpdateCount) {
        // Counts above maxDisplayBadgeCount show the over-limit format filled with the cap instead
        // of the number. With a cap of 99, a count of 120 shows the format with 99, and 42 shows
        // 42.
        newsUpdateCountView.setText(newsUpdateCount > maxDisplayBadgeCount
                ? ResourceUtil.getString(this, "format_badge_over_num", Collections.singletonList(String.valueOf(maxDisplayBadgeCount)))
                : String.valueOf(newsUpdateCount));
        // A count of zero or below hides both the icon and the number.
        if (newsUpdateCount > 0) {
            newsUpdateIcon.setVisibility(View.VISIBLE);
            newsUpdateCountView.setVisibility(View.VISIBLE);
        } else {
            newsUpdateIcon.setVisibility(View.GONE);
            newsUpdateCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNewsNotificationsDialog(List<NewsNotificationDto> newsNotifications) {
        // 対象ダイアログ取得
        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Home_Notification_Update_List");
        // 通知分岐メッセージ制御
        Map<String, List<String>> args = new HashMap<>();
        // MessageMain receives the number of notifications as its only argument.
        args.put("MessageMain", Collections.singletonList(String.valueOf(newsNotifications.size())));
        // 各種ボタンイベントのセット
        SightDialogBuilder builder = new SightDialogBuilder(HomeActivity.this, dialog, args);
        // listの挿入
        LinearLayout container = builder.getBottomCustomContainer();
        LinearLayout customView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog213, container, false);
        RecyclerView listView = (RecyclerView) customView.findViewById(R.id.news_notification_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        NewsNotificationListAdapter adapter = new NewsNotificationListAdapter(this);
        listView.setAdapter(adapter);
        // The adapter receives the full list; no trimming is done here.
        adapter.setItemsAndRefresh(newsNotifications); // リストView描画
        // アクションボタンリスナ
        builder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ボタンアクション
                Intent intent = new Intent(HomeActivity.this, NewArrivalNewsArticleListActivity.class);
                // The dialog's main button opens the new-arrival list with the same request code 0
                // as the other screens.
                startActivityForResult(intent, 0);
            }
        });
        builder.addCustomViewsToBottom(customView);
        // 対象ダイアログ表示
        builder.show();
    }

    @Override
    public void showCurrencyStatus(CurrencyStatusDto currencyStatusDto) {
        // 月光代
        TextView kupoNutsCountView = (TextView) drawerLayout.findViewById(R.id.txt_kupo_nuts_count);
        // The nut figure shown is the size of the kupoNuts list.
        kupoNutsCountView.setText(String.valueOf(currencyStatusDto.kupoNuts.size()));
        // 保有上限数制御
        SightApplication app = (SightApplication) getApplicationContext();
        // The cap depends on premium status and is shown as a "/N" suffix; for example, a premium
        // cap of 300 renders "/300".
        int maxPoints = app.isPremium() ? maxPointsPremium : maxPointsNormal;
        TextView kupoNutsLimitView = (TextView) findViewById(R.id.txt_kupo_nuts_limit);
        kupoNutsLimitView.setText("/" + maxPoints);
        kupoNutsLimitView.setVisibility(View.VISIBLE);
        // アクションボタン
        itemBtn.enable(currencyStatusDto.role != noSubscriptionRole);
        sellBtn.enable(currencyStatusDto.role != noSubscriptionRole);
        buyBtn.enable(currencyStatusDto.role != noSubscriptionRole);
        // Mogコイン
        TextView moogleCoinsCountView = (TextView) drawerLayout.findViewById(R.id.txt_moogle_coins_count);
        // Paid and free coins are added together before formatting.
        moogleCoinsCountView.setText(NumberUtil.format(currencyStatusDto.mogCoins.paid + currencyStatusDto.mogCoins.free));
    }

    @Override
    public void showLoginWorldStatus(CharacterWorldDto characterWorld, long loginTime) {
        // The world data and time are kept so that refresh timing, later error fallbacks and the
        // WKT extra can use them.
        this.characterWorld = characterWorld;
        this.worldUpdatedAt = loginTime;
        int loginStatusCode = characterWorld.loginStatusCode;
        loginStatusUtil = new LoginStatusUtil(HomeActivity.this, loginStatusCode,
                MessageUtil.getServerDisplayName(characterWorld.world),
                MessageUtil.getServerDisplayName(characterWorld.currentWorld));
        updateLoginStatusViews();
    }

    @Override
    public void handleLoadLoginStatusError(int loginStatusCode, long loadTime) {
        this.worldUpdatedAt = loadTime;
        // On error the last world data is kept. Before any successful load, both the home and the
        // current world names fall back to myCharacter.world.
        loginStatusUtil = new LoginStatusUtil(HomeActivity.this, loginStatusCode,
                MessageUtil.getServerDisplayName(characterWorld != null ? characterWorld.world : myCharacter.world),
                MessageUtil.getServerDisplayName(characterWorld != null ? characterWorld.currentWorld : myCharacter.world));
        updateLoginStatusViews();
    }

    private void updateLoginStatusViews() {
        // Nothing is drawn until a status or an error has created loginStatusUtil.
        if (loginStatusUtil == null) {
            return;
        }
        loginStatusUtil.setLoginStatusIcon(loginStatusIcon);
        loginStatusUtil.setWorldStatusIcon(worldStatusIcon);
        loginStatusUtil.setCurrentWorld(currentWorldNameView);
        // The status text includes the load time, and the refresh colour is recomputed from that
        // same time.
        loginStatusUtil.setStatusText(worldStatusUpdateTextView, worldUpdatedAt);
        enableWorldStatusRefreshBtn(isWorldStatusUpdatable());
        loginStatusUtil.setItemBtnStatusIcon(itemBtnStatusIcon, false);
        loginStatusUtil.setSellBtnStatusIcon(sellBtnStatusIcon, false);
        loginStatusUtil.setBuyBtnStatusIcon(buyBtnStatusIcon, false);
    }

    private void enableWorldStatusRefreshBtn(boolean enable) {
        // Only colours change; the button stays clickable, which is why its click handler checks
        // isWorldStatusUpdatable again.
        worldStatusRefreshBtn.setTextColor(ResourceUtil.getColor(this, enable ? "HomeWorldStatusIconRefreshColor" : "HomeWorldStatusIconDisableColor"));
        worldStatusRefreshBtn.setBackground(
                ImageUtil.getTintedDrawable(
                        this, R.drawable.bg_oval, ResourceUtil.getAttribute(this, enable ? "HomeWorldStatusBgRefreshColor" : "HomeWorldStatusBgDisableColor")));
    }

    private boolean isWorldStatusUpdatable() {
        long now = Calendar.getInstance().getTimeInMillis();
        // Refresh is allowed when more than worldUpdateInterval minutes have passed since
        // worldUpdatedAt, or when the clock reads more than that interval before it. With an
        // interval of 5 and a load at 10:00, a click at 10:06 or at 9:54 is allowed and one at
        // 10:03 is not. A worldUpdatedAt of 0 passes the first test on any current clock.
        return (worldUpdatedAt + TimeUnit.MINUTES.toMillis(worldUpdateInterval) < now)
                || (worldUpdatedAt - TimeUnit.MINUTES.toMillis(worldUpdateInterval) > now);
    }

    /**
     * Returns true while the stored online list is still fresh, meaning its read time plus
     * ONLINE_STATUS_LOCAL_LIMIT minutes has not yet passed. With a 10-minute limit and data stored
     * at 12:00, it is true until 12:10 and false after that, and a false result makes
     * showOnlineCharacter hide the badge.
     */
    private boolean isOnlineCharacterExpiration() {
        // ローカルからの結果返却(設定時間経過後はfalseを返す)
        long updatedAt = UpdateMethods.readUpdatedAt("online_character");
        long limit = DataStorage.getInstance().getAppDefineInteger("ONLINE_STATUS_LOCAL_LIMIT");
        return (updatedAt + TimeUnit.MINUTES.toMillis(limit) >= Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Returns true when the online list has never been stored (read time of 0 or less) or when
     * ONLINE_STATUS_REFRESH_LIMIT minutes have passed since it was. With a 3-minute limit and a
     * 12:00 read time, 12:02 gives false and 12:04 gives true.
     */
    private boolean isOnlineCharacterReacquire() {
        long updatedAt = UpdateMethods.readUpdatedAt("online_character");
        // 初回アクセス時
        if (updatedAt <= 0) {
            return true;
        }
        long limit = DataStorage.getInstance().getAppDefineInteger("ONLINE_STATUS_REFRESH_LIMIT");
        return !(updatedAt + TimeUnit.MINUTES.toMillis(limit) >= Calendar.getInstance().getTimeInMillis());
    }

    /**
     * リフレッシュ制限ダイアログ表示
     */
    private void showWorldDataRefreshLimitedDialog() {
        // 対象ダイアログ取得
        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Config_DataRefresh_Ng_Limit");
        // ダイアログビルダーインスタンス生成
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialog, null);
        // ダイアログ表示
        dialogBuilder.show();
    }

    @Override
    public void showAcquireKupoNutsDialog(int displayAllocation) {
        // 対象ダイアログ取得
        String id = (displayAllocation > 1) ? "Home_Payment_Bonus_2" : "Home_Payment_Bonus_1";
        SightDialog dialog = DataStorage.getInstance().getDialogByTag(id);
        // ダイアログビルダーインスタンス生成
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialog, null);
        // ダイアログ表示
        dialogBuilder.show();
    }

    @Override
    public void setNotificationBadges(NotificationBadgeDto.BadgeCount totalCount) {
        // A null count leaves both badges unchanged.
        if (totalCount != null) {
            // チャット
            if (totalCount.chat > 0) {
                chatNotificationBadgeView.setText(totalCount.chat > maxDisplayBadgeCount
                        ? ResourceUtil.getString(this, "format_badge_over_num", Collections.singletonList(String.valueOf(maxDisplayBadgeCount)))
                        : String.valueOf(totalCount.chat));
                chatNotificationBadgeView.setVisibility(View.VISIBLE);
            } else {
                chatNotificationBadgeView.setVisibility(View.GONE);
            }
            // スケジュール
            if (totalCount.schedule > 0) {
                scheduleNotificationBadgeView.setText(totalCount.schedule > maxDisplayBadgeCount
                        ? ResourceUtil.getString(this, "format_badge_over_num", Collections.singletonList(String.valueOf(maxDisplayBadgeCount)))
                        : String.valueOf(totalCount.schedule));
                scheduleNotificationBadgeView.setVisibility(View.VISIBLE);
            } else {
                scheduleNotificationBadgeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateNotificationBadgesOnPush() {
        // Push受信時のアクション
        homePresenter.updateNotificationBadgesOnPush();
    }

    @Override
    public void updateLodestoneNews(LodestoneNews.Info info) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.view_last_updated);
        // The row is hidden when there is no info or its updatedAt is 0. Otherwise it shows the
        // date, tinted as an alert when updatedAt is newer than viewedAt and as disabled when it
        // is not.
        if (info == null || info.updatedAt == 0) {
            layout.setVisibility(View.GONE);
        } else {
            TextView txtLastUpdated = (TextView) findViewById(R.id.txt_last_updated);
            txtLastUpdated.setText(
                    ResourceUtil.getString(this, "format_news_latest_date", null, Collections.singletonList(info.updatedAt)));
            ImageUtil.setBackgroundTint(this, layout,
                    ResourceUtil.getAttribute(this,
                            (info.updatedAt > info.viewedAt) ? "BadgeAlertBgColor" : "BadgeAlertBgDisableColor"));
            txtLastUpdated.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The role check comes first, so a no-subscription user gets the suspend dialog even during a
     * transition. If an earlier attempt was sent to the background while logged in and items are
     * still loading, only the waiting dialog is re-shown, in its backend variant, and cls is
     * ignored. In every other case the attempt starts over: cls is stored, the flags are cleared,
     * and the plain loading dialog is shown because isLoggedIn is now false.
     */
    private void performGameLogin(Class<?> cls) {
        // 課金ユーザーチェック
        int role = ((SightApplication) getApplicationContext()).getRole();
        if (role == noSubscriptionRole) {
            SightDialog dialog = DataStorage.getInstance().getDialogByTag("Home_Menu_Ng_Game_Suspend");
            new SightDialogBuilder(HomeActivity.this, dialog, null).show();
        } else if (!inTransition) {
            if (isLoggedIn && isProcessingInBackground && !isItemsReady) {
                // バックグラウンド処理中
                inTransition = true;
                showGameLoginDialog(isLoggedIn);
            } else {
                gameLoginClass = cls;
                resetFlags();
                inTransition = true;
                // checkVersion can finish synchronously and call into the presenter before the
                // dialog below is shown.
                checkVersion();
                showGameLoginDialog(isLoggedIn);
            }
        }
    }

    private void checkVersion() {
        // The app version is reported as current here, so on this path only the zip version can
        // block login.
        handleVersionCheckResult("is_latest_app_version", false);
        // When the zip is already current, both results are known at once and
        // handleVersionCheckResult goes straight on to checkLoginStatus. Otherwise
        // requiresZipUpdate stays null until a zip result is passed to handleVersionCheckResult.
        if (SettingUtil.isLatestZipVersion()) {
            handleVersionCheckResult("is_latest_zip_version", false);
        } else {
            homePresenter.checkZipVersion();
        }
    }

    @Override
    public void handleVersionCheckResult(String type, boolean requiresUpdate) {
        // 最新のアプリ種別チェックフラグ
        if (type.equals("is_latest_app_version")) {
            requiresAppUpdate = requiresUpdate;
        } else {
            requiresZipUpdate = requiresUpdate;
        }
        // 両方がチェック済み(!= null)
        if (requiresAppUpdate != null && requiresZipUpdate != null) {
            // バージョンチェック後アプリアップデートが必要
            if (requiresAppUpdate) {
                showRequiresVersionUpdate("Game_Login_Ng_Update_App");
            } else if (requiresZipUpdate) {
                // バージョンチェック後Zipアップデートが必要
                showRequiresVersionUpdate("Game_Login_Ng_Update_Zip");
            } else {
                // Cleared so that the next attempt waits for fresh answers.
                requiresAppUpdate = null;
                requiresZipUpdate = null;
                // ログイン状態チェック
                homePresenter.checkLoginStatus();
            }
        }
    }

    private void showRequiresVersionUpdate(String dialogId) {
        // 対象ダイアログ取得
        SightDialog dialog = DataStorage.getInstance().getDialogByTag(dialogId);
        // ダイアログビルダーインスタンス生成
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(HomeActivity.this, dialog, null);
        // メインアクションボタンリスナー
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DBインスタンスを閉じる
                DatabaseHelper.closeInstances();
                // スプラッシュ画面へ
                Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                // NEW_TASK together with CLEAR_TASK replaces the whole task, so this screen is
                // finished along with any others.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // ダイアログ表示
        dialogBuilder.show();
    }

    @Override
    public void showVersionCheckFailedDialog() {
        // The waiting dialog is closed and the flags are reset before the error appears.
        hideGameLoginDialog(); // ダイアログを解除
        showErrorDialog("APP_ERROR_OFFLINE", new ErrorUtil.OnErrorListener() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onRecycle() {
                // Only onRecycle acts: it reruns the login chain with the stored target class.
                performGameLogin(gameLoginClass); // リエントリー
            }

            @Override
            public void onInternal() {
            }
        });
    }

    @Override
    public void showOnlineCharacter(OnlineCharactersDto response) {
        // The badge shows only when local data is still fresh and the response lists at least one
        // character; a null response or an empty list hides it.
        if (isOnlineCharacterExpiration() && response != null && response.characters.size() > 0) {
            // 期限内 & データあり
            displayOnlineCharacterCount(true, response.characters.size());
        } else {
            // 期限切れ またはデータなし
            displayOnlineCharacterCount(false, 0);
        }
    }

    // オンラインステータスバッジ更新
    private void displayOnlineCharacterCount(boolean isVisible, int count) {
        if (isVisible) {
            // 件数表示
            addressOnlineBadgeView.setText(count > maxDisplayBadgeCount
                    ? ResourceUtil.getString(this, "format_badge_over_num", Collections.singletonList(String.valueOf(maxDisplayBadgeCount)))
                    : String.valueOf(count));
            addressOnlineBadgeView.setVisibility(View.VISIBLE);
        } else {
            // 非表示
            addressOnlineBadgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAnnounceOnlineStatus() {
        // 対象ダイアログ取得
        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Update_OnlineStatus_Setting_Confirm");
        // ダイアログビルダーインスタンス生成
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialog, null);
        // 各種ボタンイベントのセット
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes sends 1 and no sends 0, which are the two values showVisibleOnlineStatus
                // turns into dialogs.
                homePresenter.setVisibleOnlineStatus(1); // 「はい」
            }
        });
        dialogBuilder.setSubButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homePresenter.setVisibleOnlineStatus(0); // 「いいえ」
            }
        });
        LinearLayout container = dialogBuilder.getBottomCustomContainer();
        RelativeLayout customView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog217, container, false);
        ImageUtil.loadImage(HomeActivity.this, (ImageView) customView.findViewById(R.id.img_face_icon),
                UrlProvider.getInstance().getCharacterFaceImage(HomeActivity.this,
                        ((SightApplication) getApplicationContext()).getMyCharacter().portrait),
                R.drawable.ic_face_none, null);
        dialogBuilder.addCustomViewsToBottom(customView);
        // ダイアログ表示
        dialogBuilder.show();
    }

    @Override
    public void showVisibleOnlineStatus(int status) {
        // スイッチ設定モーダルの表示
        if (status == 1 || status == 0) {
            String id = (status == 1) ? "Update_OnlineStatus_Setting_On" : "Update_OnlineStatus_Setting_Off";
            // 対象ダイアログ取得
            SightDialog dialog = DataStorage.getInstance().getDialogByTag(id);
            // ダイアログビルダーインスタンス生成
            SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialog, null);
            // ダイアログ表示
            dialogBuilder.show();
        }
    }

    @Override
    public void showPaymentProcessFailedDialog() {
        // 対象ダイアログ取得
        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Home_Payment_Process_Failed");
        // ダイアログビルダーインスタンス生成
        SightDialogBuilder dialogBuilder = new SightDialogBuilder(this, dialog, null);
        // 各種ボタンイベントのセット
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ボタンアクション
                navigateToActivity(CurrencyShopActivity.class);
            }
        });
        // ダイアログ表示
        dialogBuilder.show();
    }

    @Override
    public void handlePaymentProcessFailed(BirthDateDto response) {
        // Without a birth date the user is sent to age verification; with one, the currency shop
        // receives it under BIRTH_DATE.
        if (response == null || response.birth == null) {
            // 生年月日情報なし
            navigateToActivity(AgeVerificationActivity.class);
        } else {
            // 生年月日情報あり
            Intent intent = new Intent(HomeActivity.this, CurrencyShopActivity.class);
            intent.putExtra("BIRTH_DATE", response.birth);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
        }
    }

    @Override
    public void showConfirmGameLogoutDialog() {
        // isAssignableFrom is true when gameLoginClass is the purchase screen class or one of its
        // supertypes. That target gets a browse-mode choice with a logout option, while the other
        // targets get the plain logout confirmation.
        if (gameLoginClass.isAssignableFrom(MarketPurchaseCategorySelectActivity.class)) {
            this.showConfirmBrowseModeDialog("MarketBuy_LoginKick_Confirm", true);
        } else {
            // 対象ダイアログ取得
            SightDialog dialog = DataStorage.getInstance().getDialogByTag("Game_LoginKick_Confirm");
            // ダイアログビルダーインスタンス生成
            dialogBuilder = new SightDialogBuilder(this, dialog, null);
            // Custom View for Dialog
            LinearLayout container = dialogBuilder.getTopCustomContainer();
            RelativeLayout customView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog212, container, false);
            String characterImageUrl = UrlProvider.getInstance().getCharacterFaceImage(this, SightApplication.getInstance().getMyCharacter().portrait);
            ImageUtil.loadImage(this, (ImageView) customView.findViewById(R.id.img_character), characterImageUrl, R.drawable.ic_face_none, null);
            // 各種ボタンイベントのセット
            dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming switches to the logged-in waiting dialog and starts the item
                    // load, which ends in handleItemsResult or handleItemsError.
                    showGameLoginDialog(true);
                    homePresenter.loadItems();
                }
            });
            dialogBuilder.addCustomViewsToTop(customView);
            // ダイアログ表示
            dialogBuilder.show();
        }
    }

    /**
     * The main button opens the purchase screen with BROWSE_MODE set. When isLogOutEnabled is
     * true, an extra bottom row dismisses this dialog and continues with the normal logged-in item
     * load.
     */
    private void showConfirmBrowseModeDialog(String tag, boolean isLogOutEnabled) {
        // 対象ダイアログ取得
        SightDialog dialog = DataStorage.getInstance().getDialogByTag(tag);
        // ダイアログビルダーインスタンス生成
        dialogBuilder = new SightDialogBuilder(this, dialog, null);
        // 各種ボタンイベントのセット
        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToActivityInBrowseMode(MarketPurchaseCategorySelectActivity.class);
            }
        });
        // カスタムビュー
        LinearLayout container = dialogBuilder.getTopCustomContainer();
        RelativeLayout customView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog212, container, false);
        // アイコン
        String characterImageUrl = UrlProvider.getInstance().getCharacterFaceImage(this, SightApplication.getInstance().getMyCharacter().portrait);
        ImageUtil.loadImage(this, (ImageView) customView.findViewById(R.id.img_character), characterImageUrl, R.drawable.ic_face_none, null);
        dialogBuilder.addCustomViewsToTop(customView);

        if (isLogOutEnabled) {
            // 解除ボタン
            LinearLayout bottomContainer = dialogBuilder.getBottomCustomContainer();
            RelativeLayout messageView = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog201, bottomContainer, false);
            TextView btn = (TextView) messageView.findViewById(R.id.txt_btn);
            btn.setText(R.string.dialog_market_viewer_button_logout);
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogBuilder != null) {
                        dialogBuilder.dismiss();
                    }
                    showGameLoginDialog(true);
                    homePresenter.loadItems();
                }
            });
            dialogBuilder.addCustomViewsToBottom(messageView);
        }
        // ダイアログ表示
        dialogBuilder.show();
    }

    @Override
    public void showDisallowGameLogoutDialog(ApiException e, ErrorUtil.OnErrorListener listener) {
        if (gameLoginClass.isAssignableFrom(MarketPurchaseCategorySelectActivity.class)) {
            // For the purchase target, the two named content errors become browse-mode dialogs
            // without the logout row; other targets get the standard error dialog with the given
            // listener.
            switch (e.error.name) {
                case "SERVER_ERROR_LOGIN_PLAYING_CONTENT":
                    this.showConfirmBrowseModeDialog("MarketBuy_Login_Ng_InContents", false);
                    break;
                case "SERVER_ERROR_LOGIN_LOGOUT_CONTENT":
                    this.showConfirmBrowseModeDialog("MarketBuy_Login_Ng_OutContents", false);
                    break;
            }
        } else {
            showErrorDialog(e, listener);
        }
    }

    @Override
    public void showGameLoginDialog(Boolean isLoggedIn) {
        // Stores the login state shared with performGameLogin and clears the background flag,
        // because showing this dialog means the user is waiting again.
        this.isLoggedIn = isLoggedIn;
        isProcessingInBackground = false;
        // 対象ダイアログ取得
        SightDialog dialog = DataStorage.getInstance().getDialogByTag(isLoggedIn && !isItemsReady ? "Game_LoginKick_Loading_Backend" : "Game_LoginKick_Loading");
        // ダイアログビルダーインスタンス生成
        dialogBuilder = new SightDialogBuilder(this, dialog, null);
        // Custom View for Dialog
        LinearLayout container = dialogBuilder.getTopCustomContainer();
        LinearLayout customView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog211, container, false);
        String characterImageUrl = UrlProvider.getInstance().getCharacterFaceImage(HomeActivity.this, ((SightApplication) getApplicationContext()).getMyCharacter().portrait);
        ImageUtil.loadImage(HomeActivity.this, (ImageView) customView.findViewById(R.id.img_character), characterImageUrl, R.drawable.ic_face_none, null);
        // Only dialogs shown while logged in get a main button action. It releases the transition
        // guard and marks the attempt as running in the background, so the home screen can be used
        // while items load; handleItemsResult then records readiness without navigating.
        if (isLoggedIn) {
            // Login時のみSet
            // 各種ボタンイベントのセット
            dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ボタンアクション
                    inTransition = false;
                    isProcessingInBackground = true;
                }
            });
        }
        dialogBuilder.addCustomViewsToTop(customView);
        // ダイアログ表示
        dialogBuilder.show();
    }

    @Override
    public void onLoginStatusChanged(CharacterWorldDto characterWorld, long loginTime) {
        // A status change ends the current attempt: the flags and guard are cleared, the panel is
        // redrawn, and a summary dialog replaces the waiting dialog.
        resetFlags(); // Flags
        inTransition = false;
        showLoginWorldStatus(characterWorld, loginTime); // WorldStatusの更新
        showLoginStatusChangedDialog(); // ログイン状態変更Dialog表示
    }

    private void showLoginStatusChangedDialog() {
        // Both the world data and the status helper are needed; without either, no dialog is
        // shown.
        if (characterWorld == null || loginStatusUtil == null) {
            return;
        }
        // 情報更新後に「既に開いている」Dialogを閉じてから表示
        if (dialogBuilder.isShowing()) {
            dialogBuilder.dismiss();
        }
        SightDialog dialog = DataStorage.getInstance().getDialogByTag("Game_Login_Ng_Status_Change");
        dialogBuilder = new SightDialogBuilder(HomeActivity.this, dialog, null);
        LinearLayout container = dialogBuilder.getBottomCustomContainer();
        // タイトルとIcon
        {
            LinearLayout customView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog215, container, false);
            QUANEFENAppIcon loginStatusIcon = (QUANEFENAppIcon) customView.findViewById(R.id.icon_login_status);
            loginStatusUtil.setLoginStatusIcon(loginStatusIcon);
            TextView loginTxt = (TextView) customView.findViewById(R.id.txt_login_status);
            loginTxt.setText(loginStatusUtil.getLoginStatusTextResId());
            QUANEFENAppIcon worldStatusIcon = (QUANEFENAppIcon) customView.findViewById(R.id.icon_world_status);
            loginStatusUtil.setWorldStatusIcon(worldStatusIcon);
            TextView worldNameTxt = (TextView) customView.findViewById(R.id.txt_world_name);
            // Shows the raw currentWorld value, whereas the panel passes world names through
            // MessageUtil.getServerDisplayName.
            worldNameTxt.setText(characterWorld.currentWorld);

            dialogBuilder.addCustomViewsToBottom(customView);
        }
        // アイテム
        {
            // Each status row reuses the dialog216 layout: the status icon and text come from
            // loginStatusUtil, and the glyph and label come from fixed strings.
            LinearLayout customView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog216, container, false);
            QUANEFENAppIcon icon = (QUANEFENAppIcon) customView.findViewById(R.id.icon_btn_status);
            loginStatusUtil.setItemBtnStatusIcon(icon, true);
            TextView iconNameTxt = (TextView) customView.findViewById(R.id.icon_btn_name);
            iconNameTxt.setText(R.string.ICON_app_home_menu_inventory);
            TextView nameTxt = (TextView) customView.findViewById(R.id.txt_btn_name);
            nameTxt.setText(R.string.home_button_item);
            TextView statusTxt = (TextView) customView.findViewById(R.id.txt_btn_status);
            statusTxt.setText(loginStatusUtil.getItemBtnStatusTextResId());

            dialogBuilder.addCustomViewsToBottom(customView);
        }
        // 出品購入
        {
            LinearLayout customView1 = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog216, container, false);
            QUANEFENAppIcon icon = (QUANEFENAppIcon) customView1.findViewById(R.id.icon_btn_status);
            loginStatusUtil.setSellBtnStatusIcon(icon, true);
            TextView iconNameTxt = (TextView) customView1.findViewById(R.id.icon_btn_name);
            iconNameTxt.setText(R.string.ICON_app_home_menu_market_exhibit);
            TextView nameTxt = (TextView) customView1.findViewById(R.id.txt_btn_name);
            nameTxt.setText(R.string.home_button_market_sell);
            TextView statusTxt = (TextView) customView1.findViewById(R.id.txt_btn_status);
            statusTxt.setText(loginStatusUtil.getSellBtnStatusTextResId());

            LinearLayout customView2 = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog216, container, false);
            QUANEFENAppIcon icon2 = (QUANEFENAppIcon) customView2.findViewById(R.id.icon_btn_status);
            loginStatusUtil.setBuyBtnStatusIcon(icon2, true);
            TextView iconNameTxt2 = (TextView) customView2.findViewById(R.id.icon_btn_name);
            iconNameTxt2.setText(R.string.ICON_app_home_menu_market_purchase);
            TextView nameTxt2 = (TextView) customView2.findViewById(R.id.txt_btn_name);
            nameTxt2.setText(R.string.home_button_market_buy);
            TextView statusTxt2 = (TextView) customView2.findViewById(R.id.txt_btn_status);
            statusTxt2.setText(loginStatusUtil.getBuyBtnStatusTextResId());

            // The sell and buy rows are added in one call, after the item row.
            dialogBuilder.addCustomViewsToBottom(customView1, customView2);
        }
        dialogBuilder.show();
    }

    @Override
    public void hideGameLoginDialog() {
        // Ends the current attempt and also clears the transition guard, so the buttons respond
        // again.
        resetFlags(); // Flags
        inTransition = false;
        // 遷移窓を解除
        if (dialogBuilder != null) {
            dialogBuilder.dismiss();
        }
    }

    @Override
    public void handleItemsResult(boolean displayBuddy) {
        // Readiness is recorded first. If the screen is paused or the attempt was sent to the
        // background, the next performGameLogin sees isItemsReady and starts a fresh attempt
        // instead of re-showing the waiting dialog.
        isItemsReady = true;
        if (!isPaused && !isProcessingInBackground) {
            // Pause中でない & バックグラウンド処理中でない
            resetFlags();
            // アイテムリスト画面へ
            Intent intent = new Intent(HomeActivity.this, gameLoginClass);
            intent.putExtra("DISPLAY_BUDDY", displayBuddy);
            // WKT is true when the character's current world differs from its home world, which
            // requires characterWorld to have been loaded.
            intent.putExtra("WKT", !characterWorld.currentWorld.equals(characterWorld.world));
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
        }
    }

    @Override
    public void handleItemsError(Throwable e, ErrorUtil.OnErrorListener listener) {
        // No error dialog is shown while the attempt runs in the background; in either case the
        // flags and the transition guard are cleared.
        if (!isProcessingInBackground) {
            // ダイアログを解除
            if (dialogBuilder != null) {
                dialogBuilder.dismiss();
            }
            showErrorDialog(e, listener);
        }
        resetFlags();
        inTransition = false;
    }

    private void navigateToActivity(Class<?> cls) {
        // Ignored while another transition is pending; the guard is released in onResume or by the
        // login-flow handlers.
        if (!inTransition) {
            inTransition = true;
            startActivityForResult(new Intent(this, cls), 0);
            overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
        }
    }

    /**
     * Works like navigateToActivity but adds the BROWSE_MODE and WKT extras, and WKT needs
     * characterWorld to be loaded.
     */
    private void navigateToActivityInBrowseMode(Class<?> cls) {
        if (!inTransition) {
            inTransition = true;
            Intent intent = new Intent(this, cls);
            intent.putExtra("BROWSE_MODE", true);
            intent.putExtra("WKT", !characterWorld.currentWorld.equals(characterWorld.world));
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
        }
    }

    /**
     * Leaves inTransition alone; each caller clears it separately where an attempt is over.
     */
    private void resetFlags() {
        isItemsReady = false;
        isProcessingInBackground = false;
        isLoggedIn = false;
    }

    @Override
    public void showNetworkStatus(final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view lookup and the status update run on the UI thread, so this method can
                // be called from any thread.
                NetworkStatusAlert alert = (NetworkStatusAlert) findViewById(R.id.alert_network_status);
                alert.setNetworkStatus(status);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Exits only while the back-guide toast is still on screen; otherwise the press just shows
        // the toast, so leaving takes two presses within the toast's short duration.
        if (toast != null && toast.getView().isShown()) {
            super.onBackPressed();
        } else {
            toast = Toast.makeText(this, ResourceUtil.getString(this, "android_back_button_guide_exit", null), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void updateOnlineCharacter() {
        // API叩きに行くかどうか
        if (isOnlineCharacterReacquire()) {
            // APIにアクセスし、オンラインキャラクターを取得する
            homePresenter.loadOnlineCharacter(true);
        } else {
            // ローカルにアクセスし、オンラインキャラクターを表示する
            homePresenter.loadOnlineCharacter(false);
        }
    }
}
