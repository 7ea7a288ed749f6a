/*
 * Provides the shared base for screens. On creation it sends the user back through SplashActivity
 * when the application is not marked active, applies a skin theme, installs a custom action bar,
 * and briefly shows a transparent blocking dialog. Subclasses call setContentView to bind optional
 * progress, announce, warning, content and loading views by fixed ids. Before the options menu is
 * built, they register an action view, a search listener or a drawer; onPrepareOptionsMenu then
 * wires the menu items from those flags. The search bar and custom views slide in and out of the
 * toolbar's container. Overlay, progress and error helpers post to the UI thread, and onDestroy
 * cancels the web view and task manager and dismisses any dialogs still shown.
 */
package com.quanefen.sight.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.TaskManager;
import com.quanefen.sight.common.ui.app.Announce;
import com.quanefen.sight.common.ui.app.QUANEFENAppIcon;
import com.quanefen.sight.common.ui.app.Warning;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.common.util.ToastUtil;
import com.quanefen.sight.db.DatabaseHelper;
import com.quanefen.sight.dto.app.SightAnnounce;
import com.quanefen.sight.dto.app.SightWarning;
import com.quanefen.sight.view.util.ErrorUtil;

import java.util.List;
import java.util.Map;

/**
 * Actionbar Pattern
 * <p>
 * Basic
 * +-------------------------------+
 * | [<]       title        [ext]  |
 * +-------------------------------+
 * <p>
 * Display Notice
 * +-------------------------------+
 * | [<]       title        [ext]  |
 * +-------------------------------+
 * | xxxxxxxxxxxxxxxxxxxxxxxxxxxxx |
 * +-------------------------------+
 * <p>
 * Display Search
 * +-------------------------------+
 * | [^][_______________________x] |
 * +-------------------------------+
 * <p>
 * Display Multiple Menu (NO SUPPORT)
 * +-------------------------------+
 * | [<]             [item1][item2]|
 * +-------------------------------+
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Passed to ErrorUtil by the Throwable overloads of showErrorDialog; the error-tag overloads
     * do not pass it.
     */
    protected boolean isCancelable = true;
    public boolean handleNotifications = true;
    /**
     * Cancelled in onDestroy if it has been assigned; this class itself never assigns it.
     */
    protected TaskManager taskManager;

    /**
     * The custom view placed in the support action bar by setActionBar; its parent Toolbar gets
     * zero content insets.
     */
    protected RelativeLayout actionBar;
    private LinearLayout mTitleView;
    private ImageView mTitleNormalImageView;
    private ImageView mTitleCircleImageView;
    private TextView mTitleTextView;
    private QUANEFENAppIcon mBtnPrevious;
    private QUANEFENAppIcon mBtnClose;
    private LinearLayout searchBarLayout;
    /**
     * Resolved by resource name in setActionBar; the search bar and any custom views are added to
     * and removed from it.
     */
    private FrameLayout actionBarContainer;

    /**
     * Copied into lastQuery when the search bar finishes hiding; this class only reads it, never
     * writes it.
     */
    protected String query;
	/**
	 * Bound in setContentView and null when the layout has no R.id.announce, in which case the
	 * setAnnounce methods do nothing.
	 */
	protected Announce announce;
    private Warning warning;
    private View progressBar;
    /**
     * Transparent, non-cancelable dialog shown at creation and dismissed after 500 ms or in
     * onDestroy, whichever comes first.
     */
    private Dialog tmpOverlay;
    /**
     * At most one overlay exists at a time; showOverlay returns early while this is non-null, and
     * hideOverlay clears it.
     */
    private Dialog overlay;
    private View contentView;
    private View loadingView;

    /**
     * Created lazily by getCommonWebView and cancelled in onDestroy.
     */
    private CommonWebView commonWebView;

    private SearchView.OnQueryTextListener onQueryTextListener;
    private View actionView;

    /**
     * Both menu items are cached during onPrepareOptionsMenu so setActionVisible and
     * setSearchVisible can update them later; they are null until the menu has been prepared.
     */
    private MenuItem actionMenuItem;
    private MenuItem searchMenuItem;
    private String queryHint;
    /**
     * Restored and resubmitted by showSearchBar when the bar reopens.
     */
    private String lastQuery;

    private DrawerLayout mDrawerLayout;

    /**
     * isSearchDisplayed stops showSearchBar from re-entering; the Active flags are set by
     * setAction, setSearch and setDrawer, and the Visible and Enabled flags can change at runtime.
     */
    private boolean isSearchDisplayed = false;
    private boolean isDrawerActive = false;
    private boolean isDrawerEnabled = true;
    private boolean isSearchActive = false;
    private boolean isSearchVisible = true;
    private boolean isSearchEnabled = true;
    private boolean isActionActive = false;
    private boolean isActionVisible = true;

    /**
     * Read once in onCreate, so defaultTheme must be called before this class's onCreate runs.
     */
    private boolean isDefaultTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bootstrap
        Activity currentActivity = ((SightApplication) getApplicationContext()).getCurrentActivity();
        // When the application reports no current activity, the restart check is skipped entirely.
        if (currentActivity != null) {
            // Arriving from the splash screen marks the application as active. Any later screen
            // created while it is not active closes the database instances and restarts from the
            // splash.
            if (currentActivity instanceof SplashActivity) {
                // Skip Bootstrap
                ((SightApplication) getApplicationContext()).isActive = true;
            } else if (!((SightApplication) getApplicationContext()).isActive) {
                // Erroneous Access
                // Reboot
                DatabaseHelper.closeInstances();

                Intent intent = new Intent(currentActivity, SplashActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                // NEW_TASK together with CLEAR_TASK wipes the existing task so the splash becomes
                // its root.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                // finish() does not return from onCreate, so the theme, action bar and overlay
                // setup below still run for this instance.
                finish();
            }
        }

        // Set Skin
        if (isDefaultTheme) {
            // Applied after super.onCreate but before any content view is set, which is when a
            // theme change still affects inflated views.
            setTheme(ResourceUtil.getResource("style", "Param00_App"));
        } else {
            // getSkin supplies a style name; a result of -1 is treated as no such style, and the
            // manifest theme is then kept.
            int rstyle = ResourceUtil.getResource("style", SettingUtil.getSkin());
            if (rstyle != -1) {
                setTheme(rstyle);
            }
        }

        // Set Action Bar
        setActionBar();

        // Dummy View
        tmpOverlay = new Dialog(this);
        // requestFeature has to come before the dialog is shown. Zero dim and a transparent
        // background make the dialog invisible, yet as a modal window that cannot be cancelled it
        // keeps input from reaching the activity.
        tmpOverlay.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        tmpOverlay.getWindow().setDimAmount(0);
        tmpOverlay.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tmpOverlay.setCancelable(false);
        tmpOverlay.show();

        // The Handler binds to the main looper. The null check in the runnable and in onDestroy
        // lets either side dismiss first without a second dismiss.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tmpOverlay != null) {
                    tmpOverlay.dismiss();
                    tmpOverlay = null;
                }
            }
        }, 500);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the chosen locale before any resources are resolved through
        // it.
        super.attachBaseContext(SettingUtil.setLocale(newBase));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each lookup leaves its field null when the layout lacks that id, and every helper that
        // uses these fields checks for null first.
        super.setContentView(layoutResID);
        this.progressBar = findViewById(R.id.progress_bar);
        this.announce = (Announce) findViewById(R.id.announce);
        this.warning = (Warning) findViewById(R.id.warning);
        this.contentView = findViewById(R.id.view_content);
        this.loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Binds the same optional views, then wraps the whole window content in a drawer. It does not
     * wire a toggle or menu button; setDrawer must still be called for that.
     */
    public void setContentView(int layoutResID, int drawerResID) {
        super.setContentView(layoutResID);
        this.progressBar = findViewById(R.id.progress_bar);
        this.announce = (Announce) findViewById(R.id.announce);
        this.warning = (Warning) findViewById(R.id.warning);
        this.contentView = findViewById(R.id.view_content);
        this.loadingView = findViewById(R.id.view_loading);

        DrawerLayout drawer = (DrawerLayout) getLayoutInflater().inflate(drawerResID, null);

        // The decor's first child holds the content and action bar. It is detached before being
        // added to the drawer's R.id.container because a view can have only one parent.
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);

        FrameLayout container = (FrameLayout) drawer.findViewById(R.id.container);
        container.addView(content);
        View drawerView = (View) drawer.findViewById(R.id.drawer);
        // Pads the drawer panel down by the status bar height so its contents start below the
        // status bar; the padding is zero when the system dimension is missing.
        drawerView.setPadding(0, getStatusBarHeight(), 0, 0);

        decor.addView(drawer);
    }

    /**
     * Hides the support action bar and sets the fullscreen window flag, which also hides the
     * status bar.
     */
    protected void setFullScreen() {
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Enables a custom action bar view in place of the title and routes the previous and close
     * buttons to the overridable onPrevBtnClick and onCloseBtnClick hooks.
     */
    private void setActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        actionBar = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        mBtnPrevious = (QUANEFENAppIcon) actionBar.findViewById(R.id.btn_previous);
        mBtnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrevBtnClick();
            }
        });
        mBtnClose= (QUANEFENAppIcon) actionBar.findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseBtnClick();
            }
        });
        mTitleView = (LinearLayout) actionBar.findViewById(R.id.view_title);
        mTitleNormalImageView = (ImageView) actionBar.findViewById(R.id.img_title_normal);
        mTitleCircleImageView = (ImageView) actionBar.findViewById(R.id.img_title_circle);
        mTitleTextView = (TextView) actionBar.findViewById(R.id.txt_title);
        // The container id is looked up by name in this package because the code has no compiled
        // reference to it; a name that does not resolve yields id 0 and a null container.
        actionBarContainer = (FrameLayout) findViewById(getResources().getIdentifier("action_bar_container",
                "id", getPackageName()));
        // Inflated once without a parent and reused each time the search bar is shown.
        searchBarLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.searchbar, null);

        getSupportActionBar().setCustomView(actionBar);
        // The custom view only has a Toolbar parent after setCustomView, so this has to follow it.
        // Zero insets let the bar span the full width.
        Toolbar parent =(Toolbar) actionBar.getParent();
        parent.setContentInsetsAbsolute(0,0);
    }

    protected void setActionBarTitle(int id) {
        mTitleTextView.setText(id);
    }

    protected void setActionBarTitle(String title) {
        mTitleTextView.setText(title);
    }

    protected void setActionBarTitleLongClick(View.OnLongClickListener listener) {
        mTitleTextView.setOnLongClickListener(listener);
    }

    protected void setActionBarTitleClick(View.OnClickListener listener) {
        mTitleTextView.setOnClickListener(listener);
    }

    /**
     * Sets the drawable on either the circular or the normal title image and makes that one
     * visible; the other image is left as it was.
     */
    protected void setActionBarImage(int drawable, boolean isCircle) {
        ImageView view;
        if(isCircle) {
            view = mTitleCircleImageView;
        } else {
            view = mTitleNormalImageView;
        }
        view.setImageDrawable(ContextCompat.getDrawable(this, drawable));
        view.setVisibility(View.VISIBLE);
    }

    protected ImageView getActionBarImage(boolean isCircle) {
        if(isCircle) {
            return mTitleCircleImageView;
        } else {
            return mTitleNormalImageView;
        }
    }

    protected LinearLayout getTitleView() {
        return mTitleView;
    }

    protected QUANEFENAppIcon getPrevBtn() {
        return mBtnPrevious;
    }

    protected FrameLayout getActionBarContainer() {
        return actionBarContainer;
    }

    protected LinearLayout getSearchBarLayout() {
        return searchBarLayout;
    }

    /**
     * Creates the web view on first use only. Later calls return the same instance whatever prefix
     * they pass, so a prefix given after creation is not applied.
     */
    public CommonWebView getCommonWebView() {
        if (commonWebView == null) {
            this.commonWebView = new CommonWebView(this, null);
        }
        return commonWebView;
    }

    public CommonWebView getCommonWebView(String prefix) {
        if (commonWebView == null) {
            this.commonWebView = new CommonWebView(this, prefix);
        }
        return commonWebView;
    }

    /**
     * Only records the view and flag; they take effect the next time the options menu is prepared.
     */
    protected void setAction(View view) {
        this.actionView = view;
        this.isActionActive = true;
    }

    protected void setAction(View view, boolean isVisible) {
        this.actionView = view;
        this.isActionActive = true;
        this.isActionVisible = isVisible;
    }

    /**
     * Like setAction, this only stores the listener and hint, which are applied when the options
     * menu is next prepared.
     */
    protected void setSearch(SearchView.OnQueryTextListener listener, String hint) {
        this.onQueryTextListener = listener;
        this.queryHint = hint;
        this.isSearchActive = true;
    }

    protected void setSearch(SearchView.OnQueryTextListener listener, String hint, boolean isVisible) {
        this.onQueryTextListener = listener;
        this.queryHint = hint;
        this.isSearchActive = true;
        this.isSearchVisible = isVisible;
    }

    /**
     * Set Drawer
     *
     * @param activity activity owning the drawer toggle
     * @param resId    id of the DrawerLayout
     */
    protected void setDrawer(final Activity activity, int resId) {
        // Requires a DrawerLayout with that id in the current content, containing an
        // R.id.container frame.
        mDrawerLayout = (DrawerLayout) findViewById(resId);

        final FrameLayout container = (FrameLayout) mDrawerLayout.findViewById(R.id.container);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                activity,
                mDrawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Slides the content frame toward the start by the open fraction of the drawer
                // width. For example, a 300 px drawer at offset 0.5 moves the content by -150 px,
                // and fully open by -300 px.
                container.setTranslationX(-slideOffset * drawerView.getWidth());
                // Keeps the drawer drawn above the shifted content. requestLayout follows because
                // bringChildToFront reorders the children.
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }
        };
        // The toggle is only attached as a drawer listener; the drawer is opened from the drawer
        // menu item wired in prepareDrawer.
        toggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(toggle);

        // Applies the current isDrawerEnabled value, so a setDrawerEnable call made before
        // setDrawer still takes effect.
        setDrawerLockMode();
        isDrawerActive = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is always inflated, but returning false when no feature is active keeps it from
        // being displayed.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return isActionActive || isSearchActive || isDrawerActive;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // prepareDrawer runs prepareSearch a second time, so the search listeners are set twice on
        // each pass and the second set replaces the first.
        super.onPrepareOptionsMenu(menu);
        prepareAction(menu);
        prepareSearch(menu);
        prepareDrawer(menu);
        return isActionActive || isSearchActive || isDrawerActive;
    }

    /**
     * Action
     *
     */
    private void prepareAction(Menu menu) {
        // Assumes options_menu defines R.id.action. The item is shown only when an action is
        // registered and marked visible.
        actionMenuItem = menu.findItem(R.id.action);
        actionMenuItem.setVisible(isActionActive && isActionVisible);
        if (isActionActive) {
            actionMenuItem.setActionView(actionView);
        }
    }

    /**
     * Saves the flag for the next menu preparation and, once the item is cached, updates it
     * immediately.
     */
    protected void setActionVisible(boolean isVisible) {
        isActionVisible = isVisible;
        if (actionMenuItem != null) {
            actionMenuItem.setVisible(isVisible);
        }
    }

    /**
     * Search
     *
     */
    private void prepareSearch(Menu menu) {
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setVisible(isSearchActive && isSearchVisible);
        if (isSearchActive) {
            // The search menu item's action view is an icon button. The actual SearchView lives in
            // the separately inflated search bar.
            final QUANEFENAppIcon appIcon = (QUANEFENAppIcon) searchMenuItem.getActionView();
            appIcon.setText(R.string.ICON_app_navi_search);

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) searchBarLayout.findViewById(R.id.search_view);
            if (queryHint != null) {
                searchView.setQueryHint(queryHint);
            }
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(onQueryTextListener);

            appIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The enabled flag is read at click time, so setSearchEnable takes effect
                    // without preparing the menu again.
                    if (isSearchEnabled) {
                        showSearchBar(searchView);
                    }
                }
            });

            // Close Button
            QUANEFENAppIcon icon = (QUANEFENAppIcon) searchBarLayout.findViewById(R.id.icon_search_cancel);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSearchBar(searchView);
                }
            });

            setSearchOverlay(searchView);
        }
    }

    /**
     * Also hides or shows the search bar layout itself, not only its menu item.
     */
    protected void setSearchVisible(boolean isVisible) {
        isSearchVisible = isVisible;
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(isVisible);
        }
        if (searchBarLayout != null) {
            searchBarLayout.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
        }
    }

    protected void setSearchEnable(boolean isEnabled) {
        isSearchEnabled = isEnabled;
    }

    protected void showSearchBar(final SearchView searchView) {
        // The flag stays true until the hide animation ends, so a show requested during that
        // animation is ignored.
        if (!isSearchDisplayed) {
            isSearchDisplayed = true;

            searchView.setIconifiedByDefault(false);
            // Removing first avoids adding a view that is already a child; removeView does nothing
            // when it is not.
            actionBarContainer.removeView(searchBarLayout);
            actionBarContainer.addView(searchBarLayout);

            Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_from_top);
            anim.setStartOffset(0);
            searchBarLayout.startAnimation(anim);

            // Set Query
            if (lastQuery != null && !lastQuery.isEmpty()) {
                searchView.setQuery(lastQuery, true);
            }
        }
    }

    /**
     * The bar stays attached until the slide-out animation ends. Setting the listener just after
     * startAnimation still catches the end, because the animation only advances on later frames.
     */
    protected void hideSearchBar(final SearchView searchView) {
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_to_top);
        anim.setStartOffset(0);
        searchBarLayout.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                actionBarContainer.removeView(searchBarLayout);
                // The query is saved before the text is cleared, since the clear would otherwise
                // lose it; clearing with submit=false does not trigger a search.
                lastQuery = query;
                searchView.setQuery("", false);
                searchView.clearFocus();
                isSearchDisplayed = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Works only when the layout has an R.id.search_overlay view. The overlay is shown while the
     * search text has focus, and tapping it clears the focus, which hides it again through the
     * focus listener.
     */
    protected void setSearchOverlay(final SearchView searchView) {
        final View searchOverlay = (View) findViewById(R.id.search_overlay);

        if (searchOverlay != null) {
            searchOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.clearFocus();
                }
            });

            // R.id.search_src_text is the text field inside the support SearchView.
            TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
            searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        searchOverlay.setVisibility(View.VISIBLE);
                    } else {
                        searchOverlay.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Drawer
     *
     * @param menu
     */
    private void prepareDrawer(Menu menu) {
        prepareSearch(menu);
        MenuItem item = menu.findItem(R.id.drawer);
        item.setVisible(isDrawerActive);

        if (isDrawerActive) {
            final QUANEFENAppIcon appIcon = (QUANEFENAppIcon) item.getActionView();
            appIcon.setText(R.string.ICON_app_navi_drawer);
            appIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hide Keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the keyboard and drops focus before the drawer moves; the null check
                    // skips this when nothing holds focus.
                    if (imm != null && getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        getCurrentFocus().clearFocus();
                    }

                    // The drawer sits at the END edge; a disabled drawer ignores the button, and
                    // its lock mode also blocks swipes.
                    if (isDrawerEnabled) {
                        // Drawer
                        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                            mDrawerLayout.closeDrawer(Gravity.END);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.END);
                        }
                    }
                }
            });
        }
    }

    /**
     * Open and Close Drawer
     *
     * @param isOpen Boolean
     * @param anim   Boolean
     */
    public void setDrawerVisibility(boolean isOpen, boolean anim) {
        // Does nothing before setDrawer has run, and it does not consult isDrawerEnabled.
        if (mDrawerLayout != null) {
            if (isOpen) {
                mDrawerLayout.openDrawer(Gravity.END, anim);
            } else {
                mDrawerLayout.closeDrawer(Gravity.END, anim);
            }
        }
    }

    protected void setDrawerEnable(boolean isEnabled) {
        isDrawerEnabled = isEnabled;
        setDrawerLockMode();
    }

    /**
     * LOCKED_CLOSED keeps a disabled drawer shut against swipes; enabling it again unlocks it.
     */
    private void setDrawerLockMode() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode((!isDrawerEnabled) ?
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Replaces the listener installed in setActionBar, so onCloseBtnClick is no longer called
     * afterward.
     */
    public void setCloseButton(View.OnClickListener listener) {
        mBtnClose.setOnClickListener(listener);
    }

    /**
     * The close and previous buttons are mutually exclusive: showing one hides the other.
     */
    public void displayCloseButton(boolean isDisplay) {
        mBtnClose.setVisibility((isDisplay) ? View.VISIBLE : View.GONE);
        mBtnPrevious.setVisibility((isDisplay) ? View.GONE : View.VISIBLE);
    }

    /**
     * Has no displayed-flag guard like the search bar; removing first lets a view that is already
     * shown be re-added and re-animated without an exception.
     */
    public void showCustomView(View view) {
        actionBarContainer.removeView(view);
        actionBarContainer.addView(view);
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_from_top);
        anim.setStartOffset(0);
        view.startAnimation(anim);
    }

    /**
     * The view stays in the container until the slide-out animation ends.
     */
    public void hideCustomView(final View view) {
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_to_top);
        anim.setStartOffset(0);
        view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                actionBarContainer.removeView(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * ProgressBar Control
     */
    public void showProgressBar() {
        // Swaps the progress bar and content; either view may be absent, and each is skipped when
        // null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        });
	}

    /**
     * Warning
     */
    public void showWarning(String tag, View.OnClickListener listener) {
        showWarning(tag, null, listener);
    }

    /**
     * An unknown tag leaves the warning view unchanged. The var map is passed through and is null
     * from the shorter overload.
     */
    public void showWarning(String tag, Map<String, List<String>> var, View.OnClickListener listener) {
        if (warning != null) {
            SightWarning data = DataStorage.getInstance().getWarningByTag(tag);
            if (data != null) {
                warning.setWarning(data, var, listener);
                warning.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideWarning() {
        if (warning != null) {
            warning.setVisibility(View.GONE);
        }
    }

    /**
     * Announce
     */
    public void setAnnounceByTag(String tag) {
        setAnnounceByTag(tag, null);
    }

	public void setAnnounceByTag(String tag, List<String> var) {
        if (announce != null) {
            // The looked-up data goes to the announce view as returned, without the null check
            // that showWarning makes.
            SightAnnounce data = DataStorage.getInstance().getAnnounceByTag(tag);
            announce.setAnnounce(data, var);
        }
	}

    public void setAnnounceByError(int errorCode) {
        setAnnounceByError(errorCode, null);
    }

    public void setAnnounceByError(int errorCode, List<String> var) {
        if (announce != null) {
            // Same as the tag variant, but the announcement is looked up by error code.
            SightAnnounce data = DataStorage.getInstance().getAnnounceByErrorCode(errorCode);
            announce.setAnnounce(data, var);
        }
    }

    /**
     * Overlay
     */
    public void showOverlay(final boolean isCenter) {
        // The null check runs inside the UI-thread runnable, so repeated calls from any thread
        // still produce at most one overlay. isCenter selects between the two overlay styles.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlay != null) {
                    return;
                }
                overlay = new Dialog(BaseActivity.this,
                        (isCenter) ? R.style.App_Overlay_Base : R.style.App_Overlay_Transparent);
                overlay.setContentView(R.layout.activity_overlay);
                overlay.setCancelable(false);
                overlay.show();
            }
        });
    }

    public void hideOverlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlay != null) {
                    overlay.dismiss();
                    overlay = null;
                }
            }
        });
    }

    /**
     * LoadingView
     */
    public void showLoadingView() {
        // Shown at once, whereas hideLoadingView fades the view out and only sets it GONE when the
        // fade ends.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            // Animation
            Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_out);
            loadingView.startAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public void showErrorDialog(final Throwable t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Throwable variants pass isCancelable; the error-tag variants below do not.
                ErrorUtil.showErrorDialog(BaseActivity.this, t, isCancelable);
            }
        });
    }

    public void showErrorDialog(final Throwable t, final ErrorUtil.OnErrorListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ErrorUtil.showErrorDialog(BaseActivity.this, t, listener, isCancelable);
            }
        });
    }

    public void showErrorDialog(final String errorTag, final ErrorUtil.OnErrorListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ErrorUtil.showErrorDialog(BaseActivity.this, errorTag, null, listener);
            }
        });
    }

    public void showErrorDialog(final String errorTag, final Map<String, List<String>> vars, final ErrorUtil.OnErrorListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ErrorUtil.showErrorDialog(BaseActivity.this, errorTag, vars, listener);
            }
        });
    }

    /**
     * Reads the platform status_bar_height dimension in pixels, or 0 when it is absent. For
     * example, a 24dp value on a screen with density 3.0 gives 72.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    protected void onPrevBtnClick() {
        finish();
        // Must follow finish() directly to replace the default exit transition with a slide to the
        // right.
        overridePendingTransition(R.anim.hold, R.anim.slide_to_right);
    }

    /**
     * Empty by default; subclasses override it unless setCloseButton has replaced the listener.
     */
    protected void onCloseBtnClick() {
    }

    @Override
    protected void onDestroy() {
        // Cancels pending web and task work and dismisses both dialogs so no window outlives the
        // activity.
        super.onDestroy();
        if (commonWebView != null) {
            commonWebView.cancel();
        }
        if (taskManager != null) {
            taskManager.cancel();
        }
        if (tmpOverlay != null) {
            tmpOverlay.dismiss();
            tmpOverlay = null;
        }
        if (overlay != null) {
            overlay.dismiss();
            overlay = null;
        }
    }

	protected void defaultTheme() {
        // Must be called before this class's onCreate reads the flag; after that it has no effect.
        this.isDefaultTheme = true;
    }

    public void showToast(String text, int time) {
        // Uses the application context, so the toast does not hold onto this activity.
        SightApplication application = (SightApplication)getApplicationContext();
        ToastUtil.defaultToast(application, text, time);
    }
}
