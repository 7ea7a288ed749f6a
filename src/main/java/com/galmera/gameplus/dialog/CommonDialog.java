/*
 * Builds and shows modal prompt dialogs with an optional title, remind and advice lines, up to
 * three description blocks, confirm and cancel buttons and a close icon. Builder collects settings
 * through chained setters, and create() turns them into a dialog: it loads one of two layouts,
 * fills in text and visibility, and wires buttons that run the caller's callback and then cancel
 * the dialog. The static createDlg helpers wrap Builder with the common arguments and make the
 * dialog non-cancelable. create() also picks a page label from the content shown, and
 * getPageName() returns it.
 */
package com.galmera.gameplus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmera.gameplus.listener.NoFastClickListener;
import com.galmera.gameplus.utils.ResourceFinder;

public class CommonDialog extends BaseDialog {

    /**
     * Label reported by getPageName(). It starts as the runtime class's simple name, so a plain
     * CommonDialog reports "CommonDialog", and Builder.create() may overwrite it based on content.
     */
    protected String pageName = this.getClass().getSimpleName();

    /**
     * The theme id is passed straight to BaseDialog. Builder.create() resolves it by name through
     * ResourceFinder.
     */
    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Runs when the dialog is first created, normally on the first show(). After this, taps
     * outside the window no longer cancel the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 创建对话框
     */
    public static CommonDialog createDlg(Context context,
                                         String describe,
                                         CommonDialog.OnClickListener confirmListener,
                                         String confirmStr,
                                         CommonDialog.OnClickListener cancelListener,
                                         String cancelStr,
                                         OnClickListener dialogCloseListener) {
        // Uses the default layout, so title, remind, advice and ad stay unset and are hidden by
        // create(). The close icon stays hidden because showClose defaults to false.
        Builder builder = new Builder(context)
                .setDescribe1(describe)
                .setConfirmOnClickListener(confirmListener)
                .setConfirmStr(confirmStr)
                .setCloseKeyListener(dialogCloseListener);
        // The cancel listener is passed on only when there is cancel text. With null or empty
        // cancelStr the listener is dropped, and create() hides both the cancel button and its
        // placeholder.
        if(cancelStr!=null&&cancelStr.length()>0){
            builder.setCancelOnClickListener(cancelListener).setCancelStr(cancelStr);
        }
        CommonDialog alertDlg = builder.create();
        // Combined with the back-key handler in create(), this means the dialog can only be left
        // through its buttons or the close icon.
        alertDlg.setCancelable(false);
        return alertDlg;
    }

    public static CommonDialog createDlg(Context context,
                                         String describe,
                                         CommonDialog.OnClickListener confirmListener,
                                         String confirmStr,
                                         CommonDialog.OnClickListener cancelListener,
                                         String cancelStr,
                                         OnClickListener dialogCloseListener,
                                         boolean customAlertDialog
    ) {
        // Same as the overload above, but the caller picks between the default and custom layout.
        Builder builder = new Builder(context)
                .setDescribe1(describe)
                .setConfirmOnClickListener(confirmListener)
                .setConfirmStr(confirmStr)
                .setCloseKeyListener(dialogCloseListener)
                .isCustomAlertDialog(customAlertDialog);

        if(cancelStr!=null&&cancelStr.length()>0){
            builder.setCancelOnClickListener(cancelListener).setCancelStr(cancelStr);
        }
        CommonDialog alertDlg = builder.create();
        alertDlg.setCancelable(false);
        return alertDlg;
    }

    /**
     * Adds control over the close icon. Its click runs dialogCloseListener with a null view and
     * then cancels the dialog.
     */
    public static CommonDialog createDlg(Context context,
                                         String describe,
                                         CommonDialog.OnClickListener confirmListener,
                                         String confirmStr,
                                         CommonDialog.OnClickListener cancelListener,
                                         String cancelStr,
                                         OnClickListener dialogCloseListener,
                                         boolean customAlertDialog,
                                         boolean showClose
    ) {
        Builder builder = new Builder(context)
                .setDescribe1(describe)
                .setConfirmOnClickListener(confirmListener)
                .setConfirmStr(confirmStr)
                .setCloseKeyListener(dialogCloseListener)
                .isCustomAlertDialog(customAlertDialog)
                .showCloseBtn(showClose);

        if(cancelStr!=null&&cancelStr.length()>0){
            builder.setCancelOnClickListener(cancelListener).setCancelStr(cancelStr);
        }
        CommonDialog alertDlg = builder.create();
        alertDlg.setCancelable(false);
        return alertDlg;
    }

    public static void showDlg(Context context,
                               String describe, CommonDialog.OnClickListener confirmListener,
                               String confirmStr, CommonDialog.OnClickListener cancelListener,
                               String cancelStr, OnClickListener dialogCloseListener) {
        // Always uses the custom layout, so only the confirm, cancel, close and description views
        // are bound.
        CommonDialog dlg = createDlg(context, describe, confirmListener,
                confirmStr, cancelListener, cancelStr, dialogCloseListener, true);
        if (dlg != null) {
            dlg.show();

        }
    }


    /**
     * Setters only store values and may be called in any order before create(), which reads them
     * all at that point. For each text slot, the plain String wins over the SpannableString when
     * both are set. For example, setRemind("A") plus setRemind(span) shows "A".
     */
    public static class Builder {
        private Context context;
        //标题
        private String title;
        //提示信息
        private String describe1;
        private String describe0;
        private String describe2;
        /**
         * -1 means no highlight colour was set, and create() then leaves the TextView's own
         * highlight colour as it is.
         */
        private int highLightColor = -1;
        private SpannableString describeSpan1;
        private SpannableString describeSpan2;
        private String remind;
        private SpannableString remindSpan;
        //按钮
        private String confirmStr;
        private String cancelStr;
        /**
         * Invoked from the close icon with a null view argument.
         */
        private CommonDialog.OnClickListener closelOnClickListener = null;
        private CommonDialog.OnClickListener confirmOnClickListener = null;
        private CommonDialog.OnClickListener cancelOnClickListener = null;
        private String advice;

        private boolean showDaoyuAd = false;
        /**
         * When null, create() installs a handler that swallows the back key.
         */
        private DialogInterface.OnKeyListener backKeyOnClickListener = null;
        /**
         * True selects the "gl_dialog_common2" layout and skips every title, remind, advice and ad
         * binding.
         */
        private boolean customAlertDialog = false;
        private boolean showClose = false;

        public Builder(Context context) {
            this.context = context;
        }


        public CommonDialog create() {
            // Each call to create() builds a new dialog. Click handlers read the listener fields
            // of this Builder at click time, so the Builder stays reachable while the dialog
            // lives.
            final CommonDialog alertDialog = new CommonDialog(context, ResourceFinder.getStyleId(context, "gl_app_theme_light"));
            // In the custom branch, only the views looked up after this if/else are touched.
            if (customAlertDialog) {
                alertDialog.setContentView(ResourceFinder.getLayoutId(context, "gl_dialog_common2"));
            } else {
                //加载布局
                alertDialog.setContentView(ResourceFinder.getLayoutId(context, "gl_dialog_common"));
                //设置标题
                TextView tv_dialog_title = alertDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_title"));
                //设置提示
                TextView tv_dialog_advice = alertDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_advice"));
                TextView tv_dialog_remind = alertDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_remind"));
                if (TextUtils.isEmpty(title)) {
                    tv_dialog_title.setVisibility(View.GONE);

                } else {

                    tv_dialog_title.setText(title);
                    // When the title equals the "gl_bind_succ" string resource, it sets a fixed
                    // page label. Later ad or description checks in this method can still
                    // overwrite it.
                    if (title.equals(ResourceFinder.getString(context, "gl_bind_succ"))) {
                        alertDialog.pageName = "帐号绑定成功结果页";
                    }
                    tv_dialog_title.setVisibility(View.VISIBLE);
                }


                //设置提示内容
                if (TextUtils.isEmpty(remind) && TextUtils.isEmpty(remindSpan)) {
                    tv_dialog_remind.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(remind)){
                        tv_dialog_remind.setText(remindSpan);
                    } else {
                        tv_dialog_remind.setText(remind);
                    }
                }

                if (TextUtils.isEmpty(advice)) {
                    tv_dialog_advice.setVisibility(View.GONE);
                } else {
                    tv_dialog_advice.setText(advice);
                    tv_dialog_advice.setVisibility(View.VISIBLE);
                }


                // The ad image appears only after showDaoyuAd() was called. That also overrides
                // any label set from the title.
                ImageView iv_dialog_ad = alertDialog.findViewById(ResourceFinder.getId(context, "iv_dialog_ad"));
                if (showDaoyuAd) {
                    alertDialog.pageName = "叨鱼下载页面";
                    iv_dialog_ad.setVisibility(View.VISIBLE);
                } else {
                    iv_dialog_ad.setVisibility(View.GONE);
                }
            }
            // These ids are looked up in both layouts. If one is missing, findViewById returns
            // null and the setVisibility or setText calls below throw NullPointerException.
            TextView tv_dialog_confirm = alertDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_confirm"));
            TextView tv_dialog_cancel = alertDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_cancel"));
            View cancelPlaceholderView = alertDialog.findViewById(ResourceFinder.getId(context, "view_dialog_cancel_placeholder"));
            ImageView iv_close = alertDialog.findViewById(ResourceFinder.getId(context, "iv_close"));
            if (showClose) {
                iv_close.setVisibility(View.VISIBLE);
            } else {
                iv_close.setVisibility(View.GONE);
            }
            // The listener is attached even when the icon is hidden. It calls the close callback
            // first and then cancel(), so any OnCancelListener on the dialog runs after the
            // callback.
            iv_close.setOnClickListener(new NoFastClickListener() {
                @Override
                public void onNoFastClick(final View v) {
                    if (closelOnClickListener != null) {
                        closelOnClickListener.onClick(alertDialog, null);
                    }
                    alertDialog.cancel();
                }
            });

            // Empty or null confirm text hides the button, and its listener is never attached.
            if (TextUtils.isEmpty(confirmStr)) {
                tv_dialog_confirm.setVisibility(View.GONE);
            } else {
                tv_dialog_confirm.setText(confirmStr);
                // With a callback, the click goes through NoFastClickListener.onNoFastClick.
                // Without one, a plain listener just cancels the dialog.
                if (confirmOnClickListener != null) {
                    tv_dialog_confirm.setOnClickListener(new NoFastClickListener() {
                        @Override
                        public void onNoFastClick(final View v) {
                            confirmOnClickListener.onClick(alertDialog, v);
                            alertDialog.cancel();
                        }
                    });
                } else {
                    tv_dialog_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                        }
                    });
                }
                tv_dialog_confirm.setVisibility(View.VISIBLE);
            }

            // Hiding the placeholder together with the cancel button leaves the confirm button as
            // the only action.
            if (TextUtils.isEmpty(cancelStr)) {
                // 取消按钮不显示
                tv_dialog_cancel.setVisibility(View.GONE);
                cancelPlaceholderView.setVisibility(View.GONE);
            } else {
                tv_dialog_cancel.setText(cancelStr);
                // The cancel button uses the same pattern as confirm: callback (with the tapped
                // view), then cancel().
                if (cancelOnClickListener != null) {
                    tv_dialog_cancel.setOnClickListener(new NoFastClickListener() {
                        @Override
                        public void onNoFastClick(View v) {
                            cancelOnClickListener.onClick(alertDialog, v);
                            alertDialog.cancel();
                        }
                    });
                } else {
                    tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.cancel();
                        }
                    });
                }
                tv_dialog_cancel.setVisibility(View.VISIBLE);
                cancelPlaceholderView.setVisibility(View.VISIBLE);
            }


            //设置描述文字
            ScrollView sv_des_0 = alertDialog.findViewById(ResourceFinder.getId(context, "sv_des_0"));
            TextView tes_dialog_des_0 = alertDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_des_0"));
            TextView tv_dialog_des_1 = alertDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_des_1"));
            TextView tv_dialog_des_2 = alertDialog.findViewById(ResourceFinder.getId(context, "tv_dialog_des_2"));
            // LinkMovementMethod lets ClickableSpans inside describeSpan2 receive taps. The
            // optional highlight colour tints the link while it is pressed.
            tv_dialog_des_2.setMovementMethod(LinkMovementMethod.getInstance());
            if (highLightColor!=-1){
                tv_dialog_des_2.setHighlightColor(highLightColor);
            }
            // describe0 is shown inside its own ScrollView, and only as a plain String.
            if (TextUtils.isEmpty(describe0)) {
                sv_des_0.setVisibility(View.GONE);
            } else {
                sv_des_0.setVisibility(View.VISIBLE);
                tes_dialog_des_0.setText(describe0);
            }


            //设置描述1
            if (TextUtils.isEmpty(describe1) && TextUtils.isEmpty(describeSpan1)) {
                //没有任何描述
                tv_dialog_des_1.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(describe1)){
                    tv_dialog_des_1.setText(describeSpan1);
                } else {
                    tv_dialog_des_1.setText(describe1);
                }
                tv_dialog_des_1.setVisibility(View.VISIBLE);
                // If the text shown equals the "gl_read_agreement" string resource, it sets a
                // fixed label. Because this runs last, it overrides labels set from the title or
                // the ad flag.
                if (tv_dialog_des_1.getText().equals(ResourceFinder.getString(context, "gl_read_agreement"))) {
                    alertDialog.pageName = "用户服务协议确认页";
                }
            }

            //设置描述2
            if (TextUtils.isEmpty(describe2) && TextUtils.isEmpty(describeSpan2)) {
                //没有任何描述
                tv_dialog_des_2.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(describe2)) {
                    tv_dialog_des_2.setText(describeSpan2);
                } else {
                    tv_dialog_des_2.setText(describe2);
                }
                tv_dialog_des_2.setVisibility(View.VISIBLE);
            }
            // The default handler returns true for every back-key event, both down and up, so the
            // back key never dismisses the dialog. Other keys return false and get normal
            // handling.
            if(backKeyOnClickListener ==null){
                //禁止返回按钮
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
                    }
                });
            }else{
                alertDialog.setOnKeyListener(backKeyOnClickListener);
            }

            return alertDialog;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The close callback receives the dialog and a null view.
         */
        public Builder setCloseKeyListener(CommonDialog.OnClickListener closelOnClickListener) {
            this.closelOnClickListener = closelOnClickListener;
            return this;
        }

        /**
         * Replaces the default back-key blocking entirely. The given listener then decides what
         * each key does.
         */
        public Builder setBackKeyListener(DialogInterface.OnKeyListener closelOnClickListener) {
            this.backKeyOnClickListener =closelOnClickListener;
            return this;
        }

        /**
         * No Spannable overload exists for describe0, and its view does not get
         * LinkMovementMethod.
         */
        public Builder setDescribe0(String describe0) {
            this.describe0 = describe0;
            return this;
        }

        public Builder setDescribe1(String describe1) {
            this.describe1 = describe1;
            return this;
        }

        public Builder setDescribe2(String describe2) {
            this.describe2 = describe2;
            return this;
        }

        public Builder setHighlightColor(int highlightColor) {
            this.highLightColor = highlightColor;
            return this;
        }

        /**
         * Stored apart from the String version. create() uses it only when describe1 is null or
         * empty.
         */
        public Builder setDescribe1(SpannableString describe1) {
            this.describeSpan1 = describe1;
            return this;
        }

        /**
         * Only the description 2 view gets LinkMovementMethod, so spans with ClickableSpan work
         * here and not in description 1.
         */
        public Builder setDescribe2(SpannableString describe2) {
            this.describeSpan2 = describe2;
            return this;
        }

        public Builder setRemind(String remind) {
            this.remind = remind;
            return this;
        }

        public Builder setRemind(SpannableString remind) {
            this.remindSpan = remind;
            return this;
        }

        public Builder setConfirmStr(String confirmStr) {
            this.confirmStr = confirmStr;
            return this;
        }

        public Builder setCancelStr(String cancelStr) {
            this.cancelStr = cancelStr;
            return this;
        }

        public Builder setConfirmOnClickListener(CommonDialog.OnClickListener confirmOnClickListener) {
            this.confirmOnClickListener = confirmOnClickListener;
            return this;
        }

        public Builder setCancelOnClickListener(CommonDialog.OnClickListener cancelOnClickListener) {
            this.cancelOnClickListener = cancelOnClickListener;
            return this;
        }

        public Builder setAdvice(String advice) {
            this.advice = advice;
            return this;
        }

        /**
         * One-way switch with no way to turn it off. It has no effect when the custom layout is
         * chosen.
         */
        public Builder showDaoyuAd() {
            this.showDaoyuAd = true;
            return this;
        }

        /**
         * Despite the "is" prefix, this is a setter that returns the Builder for chaining.
         */
        public Builder isCustomAlertDialog(boolean customAlertDialog) {
            this.customAlertDialog = customAlertDialog;
            return this;
        }

        public Builder showCloseBtn(boolean showBtn) {
            this.showClose = showBtn;
            return this;
        }

    }


    /**
     * view is the tapped confirm or cancel TextView, or null when the close icon fired the
     * callback.
     */
    public interface OnClickListener {
        void onClick(Dialog dialog, View view);
    }

    /**
     * Returns the label as last set by create(). The order there is title check, then ad flag,
     * then description 1 check. For example, a dialog with the "gl_bind_succ" title and
     * showDaoyuAd() set reports the ad label, unless description 1 also matches
     * "gl_read_agreement".
     */
    @Override
    public String getPageName() {
        return pageName;
    }
}
