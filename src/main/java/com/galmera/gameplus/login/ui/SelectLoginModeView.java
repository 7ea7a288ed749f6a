/*
 * Builds the first page of the login dialog, where the player picks a login method and must accept
 * the agreement first. init builds the clickable agreement text, the dialog shown when the box is
 * unchecked, and lookup tables keyed by config names. show then loads the layout, binds its views,
 * and uses Config.LOGIN_BUTTONS (up to two buttons) and Config.LOGIN_ICONS (a row of icons) to
 * decide what appears and what each tap starts. Every login entry point checks agreementCb first
 * and shows noCheckDialog instead when it is unchecked. The checkbox state is stored in shared
 * preferences under "agreement_checkbox_selected". init must run before show, because show reads
 * the tables, the dialog and the Config arrays that init replaces with empty arrays when they are
 * null.
 */
package com.galmera.gameplus.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmera.gameplus.adapter.LoginIconAdapter;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.AgreementDialog;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.listener.TextInItemClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.LoginDialog;
import com.galmera.gameplus.login.model.LoginIconModel;
import com.galmera.gameplus.login.model.SelectLoginModeConstant;
import com.galmera.gameplus.login.thirdLogin.DaoyuLogin;
import com.galmera.gameplus.login.thirdLogin.QQLogin;
import com.galmera.gameplus.login.thirdLogin.WeGameLogin;
import com.galmera.gameplus.login.thirdLogin.WeiXinLogin;
import com.galmera.gameplus.login.thirdLogin.WeiboLogin;
import com.galmera.gameplus.utils.ColorHelper;
import com.galmera.gameplus.utils.ImageLoader;
import com.galmera.gameplus.utils.MySpannableString;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录首页
 */
public class SelectLoginModeView extends LoginView {

    /**
     * Label of the first button; show sets its text, colour and left icon from the tables below,
     * keyed by Config.LOGIN_BUTTONS[0].
     */
    private TextView tvFirstLoginBt;
    private TextView tvSecondLoginBt;
    private TextView otherLoginTv;
    private ImageView otherLoginLeftIv;
    private ImageView otherLoginRightIv;
    /**
     * These four animations are reloaded on every show and played when the collapsed "other login"
     * entry is tapped.
     */
    private Animation otherLoginLeftAnim;
    private Animation otherLoginRightAnim;
    private Animation otherLoginTextAnim;
    private Animation showLoginModeAnim;
    private LinearLayout lLFirstLoginBt;
    private LinearLayout lLSecondLoginBt;
    /**
     * Looked up with the same id, "view_select_other_login", as the GridView gvOtherLogin in show,
     * so both names refer to the one icon grid.
     */
    private View selectOtherLoginView;
    private View otherLoginView;
    /**
     * Gate for every login action; noCheckDialog's confirm callback also sets it, so it must be
     * bound by show before that dialog can be confirmed.
     */
    private CheckBox agreementCb;

    /**
     * Text colour for each button key: white for "official", black for the other two.
     */
    private Map<String, Integer> originButtonTextColor;
    /**
     * Built once in init and reused twice: as the second line of noCheckDialog and as the
     * agreement text on the page.
     */
    private MySpannableString agreementSpan;
    /**
     * Replaced with a new dialog each time one of the two links is tapped.
     */
    private AgreementDialog agreementDialog;
    private CommonDialog noCheckDialog;
    /**
     * Button keys this page knows; in the two-button case an unknown second key hides that button,
     * and an unknown first key leaves the first button as the layout defines it.
     */
    private ArrayList<String> originBtConfigNames;
    /**
     * Icon keys this page knows; entries of Config.LOGIN_ICONS not in this list are dropped from
     * the grid.
     */
    private ArrayList<String> originIcConfigNames;
    /**
     * Drawable resource names for the button backgrounds, resolved at show time through
     * ResourceFinder.
     */
    private Map<String, String> originButtonBgResMap;
    /**
     * "official" maps to an empty name, which show treats as "no left icon" and clears the
     * compound drawables.
     */
    private Map<String, String> originButtonLeftResMap;
    private Map<String, String> originButtonName;
    /**
     * Drawable name for each icon key, passed as the second argument of LoginIconModel.
     */
    private Map<String, String> originIconNameMap;
    /**
     * Label for each icon key; the grid click handler in show compares the clicked text against
     * these same strings, so a label changed here must also change there.
     */
    private Map<String, String> originIconTextMap;

    @Override
    public void init(Activity ctx, LoginDialog loginDialog) {
        // The parent's init runs first; after it come the agreement setup and the lookup tables
        // that show depends on.
        super.init(ctx, loginDialog);
        //初始化服务协议
        agreementInit();
        //初始化各种登录方式
        loginBtIconInit();
    }

    /**
     * 初始化服务协议
     */
    private void agreementInit() {
        //初始化spannableString,用于未勾选协议框校验弹出提示框
        agreementSpan = new MySpannableString(ResourceFinder.getString(ctx, "gl_agreement"));
        // Each tap on this phrase creates a new light-themed AgreementDialog that loads the first
        // agreement's content.
        agreementSpan.setTextClick("服务协议", new MySpannableString.OnClickListener() {

            @Override
            public void onClick(View view) {
                agreementDialog = new AgreementDialog(ctx, ResourceFinder.getStyleId(ctx, "gl_app_theme_light"));
                agreementDialog.setContentUrl(Config.AGREEMENT_CONTENT_FIRST, "服务协议");
                agreementDialog.show();
            }
        });
        // Same as above for the second phrase, loading Config.AGREEMENT_CONTENT_SECOND.
        agreementSpan.setTextClick("隐私政策", new MySpannableString.OnClickListener() {

            @Override
            public void onClick(View view) {
                agreementDialog = new AgreementDialog(ctx, ResourceFinder.getStyleId(ctx, "gl_app_theme_light"));
                agreementDialog.setContentUrl(Config.AGREEMENT_CONTENT_SECOND, "隐私政策");
                agreementDialog.show();
            }
        });
        // Gives both link phrases the gl_span_blue_text colour so they stand out from the plain
        // text.
        agreementSpan.setTextStyle(ColorHelper.getColor(ctx, ResourceFinder.getColorId(ctx, "gl_span_blue_text")), new String[]{"服务协议", "隐私政策"});
        //初始化noCheckDialog
        noCheckDialog = new CommonDialog.Builder(ctx)
                .setDescribe1(ResourceFinder.getString(ctx, "gl_read_agreement"))
                .setDescribe2(agreementSpan)
                .setHighlightColor(Color.TRANSPARENT)
                .setConfirmStr(ResourceFinder.getString(ctx, "gl_check"))
                .setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View which) {
                        // Confirm stores true and ticks the box; because the checkbox listener
                        // also writes the preference, a change of state writes the value a second
                        // time. The login the user tried is not started; they must tap it again.
                        SharedPreferencesUtil.setSharedPreferences(ctx, "agreement_checkbox_selected", true);
                        agreementCb.setChecked(true);
                    }
                }).setCancelStr(ResourceFinder.getString(ctx, "gl_refuse"))
                .setCancelOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View which) {
                        // Refuse stores false and closes the dialog. The box is already unchecked,
                        // since the dialog only opens in that state.
                        SharedPreferencesUtil.setSharedPreferences(ctx, "agreement_checkbox_selected", false);
                        dialog.cancel();
                    }
                }).isCustomAlertDialog(true).create();
    }

    /**
     * Fills whitelists and name, drawable, label and colour tables keyed by config names. Nothing
     * here reads the views, so it can run before show.
     */
    private void loginBtIconInit() {
        originBtConfigNames = new ArrayList<>();
        originBtConfigNames.add("official");
        originBtConfigNames.add("daoyu");
        originBtConfigNames.add("wegame");
        originIcConfigNames = new ArrayList<>();
        originIcConfigNames.add("wegame");
        originIcConfigNames.add("qq");
        originIcConfigNames.add("weibo");
        originIcConfigNames.add("weixin");
        // Initial capacity is taken from SelectLoginModeConstant.MODE_ICON_MODE_NUM; the map holds
        // four icon keys.
        originIconNameMap = new HashMap<>(SelectLoginModeConstant.MODE_ICON_MODE_NUM);
        originIconNameMap.put("weixin", "gl_weixin");
        originIconNameMap.put("qq", "gl_qq");
        originIconNameMap.put("weibo", "gl_sina");
        originIconNameMap.put("wegame", "gl_wegame");
        originIconTextMap = new HashMap<>(SelectLoginModeConstant.MODE_ICON_MODE_NUM);
        originIconTextMap.put("weixin", "微信");
        originIconTextMap.put("qq", "QQ");
        originIconTextMap.put("weibo", "微博");
        originIconTextMap.put("wegame", "WeGame");
        // Capacity 3 matches the three button keys: "official", "daoyu" and "wegame".
        originButtonBgResMap = new HashMap<>(3);
        originButtonBgResMap.put("official", "gl_selector_bt_main");
        originButtonBgResMap.put("daoyu", "gl_selector_bt_dy");
        originButtonBgResMap.put("wegame", "gl_selector_bt_wg");
        originButtonLeftResMap = new HashMap<>(3);
        originButtonLeftResMap.put("official", "");
        originButtonLeftResMap.put("daoyu", "gl_daoyu_land");
        originButtonLeftResMap.put("wegame", "gl_wegame_land");
        originButtonName = new HashMap<>(3);
        originButtonName.put("official", "手机号登录");
        originButtonName.put("daoyu", "叨鱼登录");
        originButtonName.put("wegame", "WeGame登录");
        originButtonTextColor = new HashMap<>(3);
        originButtonTextColor.put("official", Color.WHITE);
        originButtonTextColor.put("daoyu", Color.BLACK);
        originButtonTextColor.put("wegame", Color.BLACK);
        // Writes empty arrays back into Config so that show and showOtherLogin can read .length
        // without null checks.
        if (Config.LOGIN_ICONS==null) {
            Config.LOGIN_ICONS = new String[0];
        }
        if (Config.LOGIN_BUTTONS == null) {
            Config.LOGIN_BUTTONS = new String[0];
        }
    }

    @Override
    public void show() {
        // Runs the parent's show first, then rebuilds the whole page; every view reference below
        // is looked up again on each call.
        super.show();
        // Loads the page layout into the dialog; all findViewById calls below depend on this step
        // coming first.
        loginDialog.showView(ResourceFinder.getLayoutId(ctx, "gl_view_select_login_mode"));
        ImageView logoIv = (ImageView) loginDialog.findViewById(ResourceFinder
                .getId(ctx, "iv_logo"));
        ImageLoader.showImage(ctx, logoIv, Config.BRAND_LOGO, true);
        final GridView gvOtherLogin = (GridView) loginDialog.findViewById(ResourceFinder
                .getId(ctx, "view_select_other_login"));
        // A transparent selector stops the grid from drawing the default highlight on the pressed
        // cell.
        gvOtherLogin.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Filled from Config.LOGIN_ICONS further down and handed to LoginIconAdapter.
        final ArrayList<LoginIconModel> modelList = new ArrayList<>();
        lLFirstLoginBt = (LinearLayout) loginDialog.findViewById(ResourceFinder
                .getId(ctx, "ll_login_mode_first"));
        tvFirstLoginBt = (TextView) loginDialog.findViewById(ResourceFinder
                .getId(ctx, "tv_login_first"));
        lLSecondLoginBt = (LinearLayout) loginDialog.findViewById(ResourceFinder
                .getId(ctx, "tv_login_mode_second"));
        tvSecondLoginBt = (TextView) loginDialog.findViewById(ResourceFinder
                .getId(ctx, "tv_login_second"));
        otherLoginTv = (TextView) loginDialog.findViewById(ResourceFinder
                .getId(ctx, "tv_login_mode_other"));
        agreementCb = (CheckBox) loginDialog.findViewById(ResourceFinder.getId(ctx, "cb_login_agreement"));
        otherLoginLeftAnim = AnimationUtils.loadAnimation(ctx,
                ResourceFinder.getAnimId(ctx, "gl_select_login_mode_left"));
        otherLoginRightAnim = AnimationUtils.loadAnimation(ctx,
                ResourceFinder.getAnimId(ctx, "gl_select_login_mode_right"));
        otherLoginTextAnim = AnimationUtils.loadAnimation(ctx,
                ResourceFinder.getAnimId(ctx, "gl_select_login_mode_text_scale"));
        showLoginModeAnim = AnimationUtils.loadAnimation(ctx,
                ResourceFinder.getAnimId(ctx, "gl_show_select_login_mode"));
        otherLoginLeftIv = (ImageView) loginDialog.findViewById(ResourceFinder
                .getId(ctx, "iv_other_login_left"));
        otherLoginRightIv = (ImageView) loginDialog.findViewById(ResourceFinder
                .getId(ctx, "iv_other_login_right"));
        selectOtherLoginView = loginDialog.findViewById(ResourceFinder
                .getId(ctx, "view_select_other_login"));
        otherLoginView = loginDialog.findViewById(ResourceFinder
                .getId(ctx, "view_other_login"));
        TextView tvVersion = (TextView) loginDialog.findViewById(ResourceFinder
                .getId(ctx, "gl_version"));
        tvVersion.setText("V7.0.2.0");
        // Always replaced by showOtherLogin at the end of show, which sets VISIBLE or INVISIBLE.
        selectOtherLoginView.setVisibility(View.GONE);

        /**
         * 关闭
         */
        loginDialog.findViewById(ResourceFinder
                .getId(ctx, "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Closing is handed to LoginController; this page does no cleanup of its own.
                LoginController.getInstance().doClose();
            }
        });
        // Dispatches on Config.LOGIN_BUTTONS[0]: "daoyu" starts DaoyuLogin, "wegame" opens the
        // WeGameLogin dialog, and anything else goes to SMS login with an empty argument. An empty
        // array also goes to SMS login, which matches the phone button shown by
        // showDefaultOfficial. Example: {"wegame","official"} makes this button open the
        // WeGameLogin dialog.
        lLFirstLoginBt.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                if (!agreementCb.isChecked()) {
                    noCheckDialog.show();
                    return;
                }
                if (Config.LOGIN_BUTTONS.length >= 1) {
                    if (Config.LOGIN_BUTTONS[0].equals("daoyu")) {
                        new DaoyuLogin(ctx).startLogin();
                    } else if (Config.LOGIN_BUTTONS[0].equals("wegame")) {
                        weGameLogin();
                    } else {
                        LoginController.getInstance().doClickSmsLogin("");
                    }
                } else {
                    LoginController.getInstance().doClickSmsLogin("");
                }
            }
        });
        // Acts only when at least two keys are configured; with fewer, this button has already
        // been hidden (GONE) by the layout code below. Keys other than "daoyu" and "wegame" fall
        // through to SMS login.
        lLSecondLoginBt.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                if (!agreementCb.isChecked()) {
                    noCheckDialog.show();
                    return;
                }
                if (Config.LOGIN_BUTTONS.length >= 2) {
                    if (Config.LOGIN_BUTTONS[1].equals(
                            "daoyu")) {
                        new DaoyuLogin(ctx).startLogin();
                    } else if (Config.LOGIN_BUTTONS[1].equals("wegame")) {
                        weGameLogin();
                    } else {
                        LoginController.getInstance().doClickSmsLogin("");
                    }
                }
            }
        });
        // Reveals the icon grid. The trigger is disabled so it cannot run twice, and the grid is
        // shown but kept disabled for the first 1000 ms while its entrance animation plays.
        otherLoginView.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                otherLoginView.setEnabled(false);
                otherLoginLeftIv.startAnimation(otherLoginLeftAnim);
                otherLoginRightIv.startAnimation(otherLoginRightAnim);
                otherLoginTv.startAnimation(otherLoginTextAnim);
                selectOtherLoginView.setVisibility(View.VISIBLE);
                selectOtherLoginView.setEnabled(false);
                // Posts to the main looper so that re-enabling the grid happens on the UI thread
                // after 1000 ms.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectOtherLoginView.setEnabled(true);
                    }
                }, 1000);
                selectOtherLoginView.startAnimation(showLoginModeAnim);
            }
        });
        // With exactly two keys, each slot whose key is known is made visible and given its
        // background, text, colour and left icon. Arrays longer than two match none of these
        // branches, and the buttons keep their layout state.
        if (Config.LOGIN_BUTTONS.length == 2) {
            if (originBtConfigNames.contains(Config.LOGIN_BUTTONS[0])) {
                lLFirstLoginBt.setVisibility(View.VISIBLE);
                if (originButtonBgResMap.get(Config.LOGIN_BUTTONS[0]) != null) {
                    Drawable drawable = ctx.getResources().getDrawable(ResourceFinder.getDrawableId(ctx,
                            originButtonBgResMap.get(Config.LOGIN_BUTTONS[0])));
                    lLFirstLoginBt.setBackground(drawable);
                }
                tvFirstLoginBt.setText(originButtonName.get(Config.LOGIN_BUTTONS[0]));
                if (originButtonTextColor.get(Config.LOGIN_BUTTONS[0]) != null) {
                    tvFirstLoginBt.setTextColor(originButtonTextColor.get(Config.LOGIN_BUTTONS[0]));
                }
                if (originButtonLeftResMap.get(Config.LOGIN_BUTTONS[0]) != null && !originButtonLeftResMap.get(Config.LOGIN_BUTTONS[0]).equals("")) {
                    Drawable drawable = ctx.getResources().getDrawable(ResourceFinder.getDrawableId(ctx, originButtonLeftResMap.get(Config.LOGIN_BUTTONS[0])));
                    // setCompoundDrawables draws the drawable at its own bounds, not its natural
                    // size, so the bounds of the layout's existing left drawable are copied to
                    // keep the new icon the same size.
                    Drawable[] compoundDrawables = tvFirstLoginBt.getCompoundDrawables();
                    if (compoundDrawables[0] != null) {
                        drawable.setBounds(compoundDrawables[0].getBounds());
                    }
                    tvFirstLoginBt.setCompoundDrawables(drawable, null, null, null);
                } else {
                    // Reached for "official", whose left resource is empty: the label is shown
                    // without an icon.
                    tvFirstLoginBt.setCompoundDrawables(null, null, null, null);
                }
            }
            // Same steps for the second slot, except that an unknown key hides the button (GONE).
            if (originBtConfigNames.contains(Config.LOGIN_BUTTONS[1])) {
                lLSecondLoginBt.setVisibility(View.VISIBLE);
                if (originButtonBgResMap.get(Config.LOGIN_BUTTONS[1]) != null) {
                    Drawable drawable = ctx.getResources().getDrawable(ResourceFinder.getDrawableId(ctx, originButtonBgResMap.get(Config.LOGIN_BUTTONS[1])));
                    lLSecondLoginBt.setBackground(drawable);
                }
                tvSecondLoginBt.setText(originButtonName.get(Config.LOGIN_BUTTONS[1]));
                if (originButtonTextColor.get(Config.LOGIN_BUTTONS[1]) != null) {
                    tvSecondLoginBt.setTextColor(originButtonTextColor.get(Config.LOGIN_BUTTONS[1]));
                }
                if (originButtonLeftResMap.get(Config.LOGIN_BUTTONS[1]) != null && !originButtonLeftResMap.get(Config.LOGIN_BUTTONS[1]).equals("")) {
                    Drawable drawable = ctx.getResources().getDrawable(ResourceFinder.getDrawableId(ctx, originButtonLeftResMap.get(Config.LOGIN_BUTTONS[1])));
                    Drawable[] compoundDrawables = tvSecondLoginBt.getCompoundDrawables();
                    if (compoundDrawables[0] != null) {
                        drawable.setBounds(compoundDrawables[0].getBounds());
                    }
                    tvSecondLoginBt.setCompoundDrawables(drawable, null, null, null);
                } else {
                    tvSecondLoginBt.setCompoundDrawables(null, null, null, null);
                }
            } else {
                lLSecondLoginBt.setVisibility(View.GONE);
            }
        } else if (Config.LOGIN_BUTTONS.length == 1) {
            // One key: the first button is configured as in the two-key case, and the second
            // button is always hidden.
            if (originBtConfigNames.contains(Config.LOGIN_BUTTONS[0])) {
                lLFirstLoginBt.setVisibility(View.VISIBLE);
                tvFirstLoginBt.setText(originButtonName.get(Config.LOGIN_BUTTONS[0]));
                if (originButtonTextColor.get(Config.LOGIN_BUTTONS[0]) != null) {
                    tvFirstLoginBt.setTextColor(originButtonTextColor.get(Config.LOGIN_BUTTONS[0]));
                }
                final Drawable drawable = ctx.getResources().getDrawable(ResourceFinder.getDrawableId(ctx, originButtonBgResMap.get(Config.LOGIN_BUTTONS[0])));
                lLFirstLoginBt.setBackground(drawable);
                // Same left-icon logic as above: copy the existing bounds when present, otherwise
                // clear the icon for an empty resource name.
                if (originButtonLeftResMap.get(Config.LOGIN_BUTTONS[0]) != null && !originButtonLeftResMap.get(Config.LOGIN_BUTTONS[0]).equals("")) {
                    final Drawable leftDrawable = ctx.getResources().getDrawable(ResourceFinder.getDrawableId(ctx, originButtonLeftResMap.get(Config.LOGIN_BUTTONS[0])));
                    Drawable[] compoundDrawables = tvFirstLoginBt.getCompoundDrawables();
                    if (compoundDrawables[0] != null) {
                        leftDrawable.setBounds(compoundDrawables[0].getBounds());
                    }
                    tvFirstLoginBt.setCompoundDrawables(leftDrawable, null, null, null);
                } else {
                    tvFirstLoginBt.setCompoundDrawables(null, null, null, null);
                }
            }
            lLSecondLoginBt.setVisibility(View.GONE);
        } else if (Config.LOGIN_BUTTONS.length == 0) {
            showDefaultOfficial();
        }

        // Builds one model per known icon key, in config order, and sets one grid column per kept
        // icon so they form a single row. Example: {"qq","foo","weixin"} gives two models and two
        // columns. With no icons, the column count stays as the layout sets it and the adapter
        // gets an empty list.
        if (Config.LOGIN_ICONS != null && Config.LOGIN_ICONS.length > 0) {
            for (String configIconName :
                    Config.LOGIN_ICONS) {
                if (originIcConfigNames.contains(configIconName)) {
                    modelList.add(new LoginIconModel(originIconTextMap.get(configIconName), originIconNameMap.get(configIconName)));
                }
            }
            gvOtherLogin.setNumColumns(modelList.size());
        }
        // The adapter reports the tapped label. Each known label checks the agreement first and
        // then starts its own flow; other text and null are ignored.
        gvOtherLogin.setAdapter(new LoginIconAdapter(ctx, modelList, new TextInItemClickListener() {
            @Override
            public void onTextClick(String text) {
                if (text != null) {
                    if (text.equals("微博")) {
                        if (!agreementCb.isChecked()) {
                            noCheckDialog.show();
                            return;
                        }
                        new WeiboLogin(ctx, LoginController.getInstance()).startLogin();
                    } else if (text.equals("微信")) {
                        if (!agreementCb.isChecked()) {
                            noCheckDialog.show();
                            return;
                        }
                        new WeiXinLogin(ctx, LoginController.getInstance()).login();
                    } else if (text.equals("QQ")) {
                        if (!agreementCb.isChecked()) {
                            noCheckDialog.show();
                            return;
                        }
                        // QQLogin is reached through its static getIntance rather than
                        // constructed, unlike the other flows here.
                        QQLogin.getIntance(ctx, LoginController.getInstance()).login();
                    } else if (text.equals("WeGame")) {
                        if (!agreementCb.isChecked()) {
                            noCheckDialog.show();
                            return;
                        }
                        weGameLogin();
                    }
                }
            }
        }));
        // The page's agreement line shows the same span as noCheckDialog. LinkMovementMethod is
        // needed for its click spans to respond, and a transparent highlight removes the coloured
        // box on tap.
        TextView agreementTv = (TextView) loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_agreement"));
        agreementTv.setText(agreementSpan);
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTv.setHighlightColor(Color.TRANSPARENT);
        // Restores the last choice, defaulting to checked. This runs before the listener is
        // attached, so restoring does not write the value back.
        agreementCb.setChecked(SharedPreferencesUtil.getSharedPreferencesValue(ctx, "agreement_checkbox_selected", true));
        agreementCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                //持久化勾选记录
                SharedPreferencesUtil.setSharedPreferences(ctx, "agreement_checkbox_selected", isCheck);
            }
        });
        // Must come after the views are bound, since it sets the final visibility of the grid and
        // of the trigger.
        showOtherLogin();
    }

    /**
     * Fallback when no buttons are configured: the first button uses the main background, no left
     * icon, the phone-login text and the "official" colour, and the second button is hidden.
     */
    private void showDefaultOfficial() {
        lLFirstLoginBt.setVisibility(View.VISIBLE);
        final Drawable drawable = ctx.getResources().getDrawable(ResourceFinder.getDrawableId(ctx, "gl_selector_bt_main"));
        lLFirstLoginBt.setBackground(drawable);
        tvFirstLoginBt.setCompoundDrawables(null, null, null, null);
        tvFirstLoginBt.setText("手机号登录");
        tvFirstLoginBt.setTextColor(originButtonTextColor.get("official"));

        lLSecondLoginBt.setVisibility(View.GONE);
    }

    /**
     * Creates a new full-screen WeGameLogin dialog on every call; it is used by both buttons and
     * by the icon grid.
     */
    private void weGameLogin() {
        WeGameLogin weGameLogin = new WeGameLogin(ctx, ResourceFinder.getStyleId(ctx, "CustomDialog.FullScreen"));
        weGameLogin.show();
    }

    /**
     * 判断第三方登录和其他登录的显示
     */
    private void showOtherLogin() {
        // If DISPLAY_THRIDACCOUNT is set and icons exist, the grid shows at once and the trigger
        // is hidden. If it is not set and icons exist, only the trigger shows and tapping it
        // reveals the grid. With no icons, both are hidden. INVISIBLE keeps their layout space,
        // unlike GONE.
        if (Config.DISPLAY_THRIDACCOUNT) {
            if (Config.LOGIN_ICONS.length > 0) {
                selectOtherLoginView.setVisibility(View.VISIBLE);
                otherLoginView.setVisibility(View.INVISIBLE);
            } else {
                selectOtherLoginView.setVisibility(View.INVISIBLE);
                otherLoginView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (Config.LOGIN_ICONS.length > 0) {
                selectOtherLoginView.setVisibility(View.INVISIBLE);
                otherLoginView.setVisibility(View.VISIBLE);
            } else {
                selectOtherLoginView.setVisibility(View.INVISIBLE);
                otherLoginView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The body is empty, so a back press does nothing on this page.
     */
    @Override
    public void onClickAndroidBack() {

    }

    /**
     * Fixed display name of this page: the same "登录首页" (login home page) used in the class
     * comment.
     */
    @Override
    public String getPageName() {
        return "登录首页";
    }
}
