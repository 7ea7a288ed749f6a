/*
 * Shows the saved accounts for one-tap login inside the shared login dialog, and logs in with
 * whichever row is selected. The constructor preselects the first saved entry. `init` builds a
 * consent dialog whose buttons write the `agreement_checkbox_selected` preference. `show` inflates
 * the layout and wires the close, back, row-select, row-delete, enter-game and other-account
 * actions; it relies on the consent dialog that `init` created. The handlers share `userId`,
 * `selectPosition`, `isGuest` and the model's quick array, and both the delete path and the login
 * callback remove entries from that array while keeping the selection inside its bounds.
 */
package com.galmera.gameplus.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmera.gameplus.adapter.QuickLoginAdapter;
import com.galmera.gameplus.callback.DeleteQuickLoginCallback;
import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.dialog.AgreementDialog;
import com.galmera.gameplus.dialog.CommonDialog;
import com.galmera.gameplus.impl.object.QuickLoginModel;
import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.login.LoginController;
import com.galmera.gameplus.login.LoginDialog;
import com.galmera.gameplus.utils.ColorHelper;
import com.galmera.gameplus.utils.MySpannableString;
import com.galmera.gameplus.utils.ResourceFinder;
import com.galmera.gameplus.utils.SharedPreferencesUtil;
import com.galmera.gameplus.utils.ToastUtil;
import com.galmera.gameplus.utils.log.Log;

public class QuickLoginView extends LoginView {
    private QuickLoginAdapter adapter;
    private QuickLoginModel quickLoginModel;
    private String userId;
    private AgreementDialog agreementDialog;
    private CommonDialog noCheckDialog;
    private final String TAG = "QuickLoginView";
    /**
     * Index into the quick array of the highlighted row, kept equal to the adapter's select
     * position; removals shift it or reset it to 0.
     */
    private int selectPosition = 0; // 选中的位置
    /**
     * Derived from whether the entry has a guest id, not from which id ended up in `userId`.
     */
    private boolean isGuest = false; // 是否是游客

    public interface QuickLoginCallback {
        void callBack(String userId);
    }

    /**
     * With a null model or an empty array, `userId` stays null and `isGuest` false, so tapping
     * enter game shows the "no account selected" toast until a row is tapped. Example: a first
     * entry with an empty user id and guest id g1 gives `userId` g1 and `isGuest` true.
     */
    public QuickLoginView(QuickLoginModel quickLoginModel) {
        this.quickLoginModel = quickLoginModel;
        if (quickLoginModel != null && quickLoginModel.getQuickArray() != null
                && quickLoginModel.getQuickArray().size() > 0) { // 默认选中第一个账号
            userId = TextUtils.isEmpty(quickLoginModel.getQuickArray().get(0).getUserId()) ? quickLoginModel.getQuickArray().get(0).getGuestId()
                    : quickLoginModel.getQuickArray().get(0).getUserId();
            if (TextUtils.isEmpty(quickLoginModel.getQuickArray().get(0).getGuestId())) {
                isGuest = false;
            } else {
                isGuest = true;
            }
        }
    }

    /**
     * The hardware back key does nothing on this page; leaving it goes through the back or close
     * icons.
     */
    @Override
    public void onClickAndroidBack() {

    }

    @Override
    public void init(final Activity ctx, final LoginDialog dialog) {
        super.init(ctx, dialog);

        // The two phrases in the agreement text become tappable, and each opens its own
        // `AgreementDialog` with its own content URL; a new dialog is created on every tap.
        MySpannableString span = new MySpannableString(ResourceFinder.getString(ctx, "gl_agreement"));
        span.setTextClick("服务协议", new MySpannableString.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreementDialog = new AgreementDialog(ctx, ResourceFinder.getStyleId(ctx, "gl_app_theme_light"));
                agreementDialog.setContentUrl(Config.AGREEMENT_CONTENT_FIRST, "服务协议");
                agreementDialog.show();
            }
        });
        span.setTextClick("隐私政策", new MySpannableString.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreementDialog = new AgreementDialog(ctx, ResourceFinder.getStyleId(ctx, "gl_app_theme_light"));
                agreementDialog.setContentUrl(Config.AGREEMENT_CONTENT_SECOND, "隐私政策");
                agreementDialog.show();
            }
        });

        span.setTextStyle(ColorHelper.getColor(ctx, ResourceFinder.getColorId(ctx, "gl_span_blue_text")),
                new String[]{"服务协议", "隐私政策"});

        // Shown when enter game is tapped before consent is stored. Confirm only saves true and
        // does not log in, so the user must tap enter again; refuse saves false and cancels the
        // dialog.
        noCheckDialog = new CommonDialog.Builder(ctx)
                .setDescribe1(ResourceFinder.getString(ctx, "gl_read_agreement"))
                .setDescribe2(span)
                .setHighlightColor(0)
                .setConfirmStr(ResourceFinder.getString(ctx, "gl_check"))
                .setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        SharedPreferencesUtil.setSharedPreferences(ctx, "agreement_checkbox_selected", true);
                    }
                })
                .setCancelStr(ResourceFinder.getString(ctx, "gl_refuse"))
                .setCancelOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        SharedPreferencesUtil.setSharedPreferences(ctx, "agreement_checkbox_selected", false);
                        dialog.cancel();
                    }
                }).isCustomAlertDialog(true).create();
    }

    public void show() {
        super.show();

        //显示
        loginDialog.showView(ResourceFinder.getLayoutId(ctx, "gl_view_quick_login"));
        // `getWindow` is null-checked before the IME flag is cleared.
        if (loginDialog.getWindow() != null) {
            loginDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        //关闭
        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_close")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doClose();
            }
        });
        //返回
        loginDialog.findViewById(ResourceFinder.getId(ctx, "iv_back")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doBack();
            }
        });

        ListView listView = (ListView) loginDialog.findViewById(ResourceFinder.getId(ctx, "lv_quick_login_account"));
        // The removal key is the user id, or the guest id when the user id is empty. The first
        // array entry with an equal key is removed. Example: rows [A,B,C] with row 2 selected and
        // row 0 deleted: A is removed, 0 < 2 so the selection becomes 1 and still points at C.
        adapter = new QuickLoginAdapter(ctx, quickLoginModel, new DeleteQuickLoginCallback() {
            @Override
            public void onClick(int position) {
                // 点击的时候判断是userID删除还是guestID删除
                String accountType = TextUtils.isEmpty(quickLoginModel.getQuickArray().get(position).getUserId()) ?
                        quickLoginModel.getQuickArray().get(position).getGuestId()
                        : quickLoginModel.getQuickArray().get(position).getUserId();

                LoginController.getInstance().doQuickLoginRemove(accountType);

                for (int i = 0; i < quickLoginModel.getQuickArray().size(); i++) {
                    if ((TextUtils.isEmpty(quickLoginModel.getQuickArray().get(i).getUserId()) ?
                            quickLoginModel.getQuickArray().get(i).getGuestId()
                            : quickLoginModel.getQuickArray().get(i).getUserId()).equals(accountType)) {
                        quickLoginModel.getQuickArray().remove(i);
                        // If the selected row itself was removed, the same index now holds the
                        // next row. When it was the last row (e.g. deleting row 2 of 3), the
                        // selection wraps to 0, or stays unchanged if the list is now empty.
                        if (selectPosition == position) {
                            if (position < quickLoginModel.getQuickArray().size()) {
                                adapter.setSelectPosition(position);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (quickLoginModel.getQuickArray().size() >= 1) {
                                    adapter.setSelectPosition(0);
                                    selectPosition = 0;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // A removal above the selection moves every later row up by one, so the
                        // index follows its row.
                        if (i < selectPosition) {
                            selectPosition--;
                            adapter.setSelectPosition(selectPosition);
                        }
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
        // A tap updates the id to log in with, the highlight and `selectPosition` together, so the
        // enter handler sees a consistent choice.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                userId = TextUtils.isEmpty(quickLoginModel.getQuickArray().get(position).getUserId()) ? quickLoginModel.getQuickArray().get(position).getGuestId()
                        : quickLoginModel.getQuickArray().get(position).getUserId();
                adapter.setSelectPosition(position);
                adapter.notifyDataSetChanged();
                selectPosition = position;
            }
        });


        //登录
        loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_quick_login_enter_game")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // The preference defaults to false, so until consent is confirmed every tap opens
                // the consent dialog instead of logging in.
                if (SharedPreferencesUtil.getSharedPreferencesValue(ctx, "agreement_checkbox_selected", false)) {

                    // Also bounds-checks `selectPosition`, which can be stale after removals from
                    // the array.
                    if (!TextUtils.isEmpty(userId) && quickLoginModel != null && quickLoginModel.getQuickArray() != null &&
                            quickLoginModel.getQuickArray().size() > 0 && selectPosition >= 0 && selectPosition < quickLoginModel.getQuickArray().size()) {

                        // 区别是user还是guest
                        if (TextUtils.isEmpty(quickLoginModel.getQuickArray().get(selectPosition).getGuestId())) {
                            isGuest = false;
                        } else {
                            isGuest = true;
                        }

                        if (isGuest) {
                            Log.info(TAG, "guest quick login");
                            // The guest path passes no id; only the view and context go to the
                            // controller.
                            LoginController.getInstance().doQuickGuestLogin(QuickLoginView.this, ctx);
                        } else {
                            Log.info(TAG, "user quick login");

                            // Re-read from the selected entry, so the id sent matches the
                            // highlighted row even if `userId` was set earlier.
                            userId = TextUtils.isEmpty(quickLoginModel.getQuickArray().get(selectPosition).getUserId()) ? quickLoginModel.getQuickArray().get(selectPosition).getGuestId()
                                    : quickLoginModel.getQuickArray().get(selectPosition).getUserId();

                            // A non-empty id in the callback marks the entry to drop. It is
                            // removed through the controller and removed from the array at
                            // `selectPosition`, by index rather than by matching the id. The
                            // selection then stays at that index if still valid, otherwise goes to
                            // 0.
                            LoginController.getInstance().doQuickLogin(QuickLoginView.this, ctx, userId, isGuest, new QuickLoginCallback() {
                                @Override
                                public void callBack(String id) {
                                    if (!TextUtils.isEmpty(id)) {
                                                LoginController.getInstance().doQuickLoginRemove(id);
                                                quickLoginModel.getQuickArray().remove(selectPosition);
                                                if (selectPosition < quickLoginModel.getQuickArray().size()) {
                                                    adapter.setSelectPosition(selectPosition);
                                                } else {
                                                    if (quickLoginModel.getQuickArray().size() >= 1) {
                                                        adapter.setSelectPosition(0);
                                                        selectPosition = 0;
                                                    }
                                                }
                                                adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    } else {
                        // Reached when no id is set, the array is empty, or the selection is out
                        // of range.
                        ToastUtil.showMessage(ctx, "没有选择账号");
                    }

                } else {
                    noCheckDialog.show();
                }
            }
        });
        //其他
        loginDialog.findViewById(ResourceFinder.getId(ctx, "tv_other_account_login")).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                LoginController.getInstance().doQuickLoginOther();
            }
        });

    }

    @Override
    public String getPageName() {
        return "快速登录首页";
    }
}
