/*
 * Builds and shows a themed dialog from a SightDialog description, or from plain calls when that
 * description is null. The constructor picks a layout from the pattern string, looks up the shared
 * child views by id, and wires both buttons so that a click runs the caller's listener and
 * dismisses the dialog. setup() then fills the title, image, messages and buttons from the data
 * and resolves colors by building attribute names from the pattern and style. Callers can adjust
 * the result through the public setters, then call show(). Calling persist() replaces the button
 * handlers so that clicks no longer dismiss the dialog.
 */
package com.quanefen.sight.common.ui.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanefen.sight.R;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.view.util.ImageUtil;

import java.util.List;
import java.util.Map;

public class SightDialogBuilder {
    private final Context context;
    private final Dialog dialog;
    private final LinearLayout dialogLayout;
    private final TextView titleText;
    private final ImageView contentImage;
    private final TextView mainMessageText;
    private final TextView subMessageText;
    private final Button subButton;
    private final Button mainButton;
    private final LinearLayout topCustomContainer;

    private final LinearLayout bottomCustomContainer;

    /**
     * Description the dialog was built from; it may be null, in which case setup() never runs and
     * only the public setters configure the views.
     */
    private final SightDialog data;
    /**
     * Substitution values keyed by section name ("Title", "MessageMain", "MessageSub"); it may be
     * null, and setup() then passes null to ResourceUtil.getString.
     */
    private final Map<String, List<String>> variables;
    /**
     * Caller hooks read at click time by the wrappers installed in the constructor or persist(),
     * so setting them after construction still takes effect.
     */
    private View.OnClickListener subButtonClickListener;

    private View.OnClickListener mainButtonClickListener;


    /**
     * Each layout is expected to hold views with the same ids, because the lookups below run the
     * same way whatever layout was chosen.
     */
    public SightDialogBuilder(Context context, SightDialog dialog,
                              Map<String, List<String>> variables) {
        this.context = context;
        this.data = dialog;
        this.variables = variables;
        this.dialog = new Dialog(context, R.style.App_Dialog_Custom);
        // The pattern picks one of six layouts; an unknown pattern or a null description both fall
        // back to dialog101.
        if (dialog != null) {
            switch (dialog.pattern) {
                case "Dialog101":
                    this.dialog.setContentView(R.layout.dialog101);
                    break;
                case "Dialog102":
                    this.dialog.setContentView(R.layout.dialog102);
                    break;
                case "Dialog103":
                    this.dialog.setContentView(R.layout.dialog103);
                    break;
                case "Dialog104":
                    this.dialog.setContentView(R.layout.dialog104);
                    break;
                case "Dialog105":
                    this.dialog.setContentView(R.layout.dialog105);
                    break;
                case "Dialog106":
                    this.dialog.setContentView(R.layout.dialog106);
                    break;
                default:
                    this.dialog.setContentView(R.layout.dialog101);
                    break;
            }
        }
        else {
            this.dialog.setContentView(R.layout.dialog101);
        }

        dialogLayout = this.dialog.findViewById(R.id.dialog);
        titleText = this.dialog.findViewById(R.id.txt_title);
        contentImage = this.dialog.findViewById(R.id.img_content);
        mainMessageText = this.dialog.findViewById(R.id.txt_main_message);
        subMessageText = this.dialog.findViewById(R.id.txt_sub_message);
        subButton = this.dialog.findViewById(R.id.btn_sub);
        mainButton = this.dialog.findViewById(R.id.btn_main);
        // The top container is looked up inside the dialog root view, not the whole window; it
        // still needs the container_custom_top id in every layout.
        topCustomContainer = dialogLayout.findViewById(R.id.container_custom_top);
        bottomCustomContainer = this.dialog.findViewById(R.id.container_custom_bottom);

        // The sub button runs the caller's listener first and only then dismisses, so the listener
        // sees the dialog still showing.
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subButtonClickListener != null) {
                    subButtonClickListener.onClick(v);
                }
                SightDialogBuilder.this.dialog.dismiss();
            }
        });
        // The main button dismisses first and then runs the listener, so a listener that opens
        // another dialog does so after this one has closed.
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SightDialogBuilder.this.dialog.dismiss();
                if (mainButtonClickListener != null) {
                    mainButtonClickListener.onClick(v);
                }
            }
        });
        if (dialog != null) {
            setup();
        }
    }

    /**
     * Each section is applied only when its key in the data is non-empty and it resolves to a
     * value; otherwise the layout's own default stays in place.
     */
    private void setup() {
        if (data.title != null && !data.title.isEmpty()) {
            // ResourceUtil.getString resolves the key with the "Title" substitution list, and a
            // null result leaves the title unchanged.
            String title = ResourceUtil.getString(context, data.title, variables != null ? variables.get("Title") : null);
            if (title != null) {
                setTitle(title);
            }
        }
        if (data.image != null && !data.image.isEmpty()) {
            // ResourceUtil.getAttribute returns -1 when the name does not resolve, so an unknown
            // image name leaves the image view as the layout set it.
            int imageId = ResourceUtil.getAttribute(context, data.image);
            if (imageId != -1) {
                setContentImage(imageId);
            }
        }
        if (data.messageMain != null && !data.messageMain.isEmpty()) {
            String mainMessage = ResourceUtil.getString(context, data.messageMain, variables != null ? variables.get("MessageMain") : null);
            if (mainMessage != null) {
                setMainMessage(mainMessage);
                if (data.messageMainStyle != null && !data.messageMainStyle.isEmpty()) {
                    // The color attribute name is built from pattern plus style; for example
                    // pattern "Dialog102" with style "Warning" looks up
                    // "Dialog102MessageTxtWarningColor".
                    String colorAttr = this.data.pattern + "MessageTxt" + data.messageMainStyle + "Color";
                    int colorId = ResourceUtil.getAttribute(context, colorAttr);
                    if (colorId != -1) {
                        mainMessageText.setTextColor(ContextCompat.getColor(context, colorId));
                    }
                }
                // Only "Left", "Center" and "Right" change the alignment; any other value keeps
                // the layout's alignment.
                if (data.messageMainAlign != null && !data.messageMainAlign.isEmpty()) {
                    switch (data.messageMainAlign) {
                        case "Left":
                            mainMessageText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            break;
                        case "Center":
                            mainMessageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            break;
                        case "Right":
                            mainMessageText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                            break;
                    }
                }

            }
        }
        if (data.messageSub != null && !data.messageSub.isEmpty()) {
            String subMessage = ResourceUtil.getString(context, data.messageSub, variables != null ? variables.get("MessageSub") : null);
            if (subMessage != null) {
                setSubMessage(subMessage);
                if (data.messageSubStyle != null && !data.messageSubStyle.isEmpty()) {
                    String colorAttr = this.data.pattern + "MessageTxt" + data.messageSubStyle + "Color";
                    int colorId = ResourceUtil.getAttribute(context, colorAttr);
                    if (colorId != -1) {
                        subMessageText.setTextColor(ContextCompat.getColor(context, colorId));
                    }
                }
                if (data.messageSubAlign != null && !data.messageSubAlign.isEmpty()) {
                    switch (data.messageSubAlign) {
                        case "Left":
                            subMessageText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            break;
                        case "Center":
                            subMessageText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            break;
                        case "Right":
                            subMessageText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                            break;
                    }
                }

            }
        }
        // Button labels take no substitution variables, and a label that resolves to null keeps
        // the button visible with its layout text.
        if (data.buttonMain != null && !data.buttonMain.isEmpty()) {
            String mainButtonLabel = ResourceUtil.getString(context, data.buttonMain, null);
            if (mainButtonLabel != null) {
                mainButton.setText(mainButtonLabel);
                if (data.buttonMainStyle != null && !data.buttonMainStyle.isEmpty()) {
                    // A button style needs two attributes, for example
                    // "Dialog101ButtonTxtCancelColor" and "Dialog101ButtonBgCancelColor"; both
                    // must resolve, or neither the text color nor the tint is applied.
                    String textColorAttr = this.data.pattern + "ButtonTxt" + data.buttonMainStyle + "Color";
                    String bgColorAttr = this.data.pattern + "ButtonBg" + data.buttonMainStyle + "Color";
                    int textColorId = ResourceUtil.getAttribute(context, textColorAttr);
                    int bgColorId = ResourceUtil.getAttribute(context, bgColorAttr);
                    if (textColorId != -1 && bgColorId != -1) {
                        mainButton.setTextColor(ContextCompat.getColor(context, textColorId));
                        ImageUtil.setBackgroundTint(context, mainButton, bgColorId);
                    }
                }
            }
        } else {
            // An empty or missing main button key removes the button from the layout with GONE, so
            // it takes no space.
            hideMainButton();
    }
        if (data.buttonSub != null && !data.buttonSub.isEmpty()) {
            String subButtonLabel = ResourceUtil.getString(context, data.buttonSub, null);
            if (subButtonLabel != null) {
                subButton.setText(subButtonLabel);
                if (data.buttonSubStyle != null && !data.buttonSubStyle.isEmpty()) {
                    String textColorAttr = this.data.pattern + "ButtonTxt" + data.buttonSubStyle + "Color";
                    String bgColorAttr = this.data.pattern + "ButtonBg" + data.buttonSubStyle + "Color";
                    int textColorId = ResourceUtil.getAttribute(context, textColorAttr);
                    int bgColorId = ResourceUtil.getAttribute(context, bgColorAttr);
                    if (textColorId != -1 && bgColorId != -1) {
                        subButton.setTextColor(ContextCompat.getColor(context, textColorId));
                        ImageUtil.setBackgroundTint(context, subButton, bgColorId);
                    }
                }
            }
        } else {
            hideSubButton();
        }



        // The dialog can be closed with back or an outside tap only when at least one button has
        // the "Cancel" style; with no such style it can be closed only through a button.
        this.setCancelable(
                (data.buttonMainStyle != null && data.buttonMainStyle.equals("Cancel")) ||
                        (data.buttonSubStyle != null && data.buttonSubStyle.equals("Cancel"))
        );
    }

    /**
     * Replaces the dismissing wrappers with ones that only forward the click, so the dialog stays
     * open until dismiss() is called; it also turns off cancelling, overriding what setup()
     * decided.
     */
    public void persist() {
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subButtonClickListener != null) {
                    subButtonClickListener.onClick(v);
                }
            }
        });

        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainButtonClickListener != null) {
                    mainButtonClickListener.onClick(v);
                }
            }
        });

        this.setCancelable(false);
    }

    public void setCancelable(boolean cancelable){
        this.dialog.setCancelable(cancelable);
    }

    /**
     * Takes a color resource id, not a color value; ContextCompat resolves it against the
     * context's theme.
     */
    public void setBackgroundColor(int colorResId) {
        dialogLayout.setBackgroundColor(ContextCompat.getColor(context, colorResId));
    }

    public void setTitle(@StringRes int stringResId) {
        titleText.setText(stringResId);
        titleText.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    public void setContentImage(@DrawableRes int imageResId) {
        contentImage.setImageDrawable(ContextCompat.getDrawable(context, imageResId));
        contentImage.setVisibility(View.VISIBLE);
    }

    /**
     * Converts dp to pixels and rounds to nearest; for example 100 dp at density 2.75 gives
     * (int)(275.5) = 275 px.
     */
    public void setContentImageSize(int widthDp, int heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        int widthPx = (int) (widthDp * density + 0.5f);
        int heightPx = (int) (heightDp * density + 0.5f);

        // This edits the existing layout params in place, so the image view must already have
        // params from its layout.
        contentImage.getLayoutParams().width = widthPx;
        contentImage.getLayoutParams().height = heightPx;
        contentImage.requestLayout();
    }
    public void setMainMessage(@StringRes int stringResId) {
        mainMessageText.setText(stringResId);
        mainMessageText.setVisibility(View.VISIBLE);
    }

    public void setMainMessage(String message) {
        mainMessageText.setText(message);
        mainMessageText.setVisibility(View.VISIBLE);
    }

    /**
     * Passing a null typeface with a style such as Typeface.BOLD applies that style to the default
     * font family.
     */
    public void styleMainMessage(int style)
    {
        mainMessageText.setTypeface(null, style);
    }

    public void setSubMessage(@StringRes int stringResId) {
        subMessageText.setText(stringResId);
        subMessageText.setVisibility(View.VISIBLE);
    }

    public void styleSubMessage(int style)
    {
        subMessageText.setTypeface(null, style);
    }

    public void setSubMessage(String message) {
        subMessageText.setText(message);
        subMessageText.setVisibility(View.VISIBLE);
    }

    /**
     * Sets only the label and the listener; visibility is not changed, so a button hidden earlier
     * stays hidden.
     */
    public void setSubButton(@StringRes int label, View.OnClickListener listener) {
        subButton.setText(label);
        subButtonClickListener = listener;
    }

    /**
     * The background tint takes a color resource id and is applied after the label and listener
     * are set.
     */
    public void setSubButton(@StringRes  int label, @ColorRes int bgResId, View.OnClickListener listener) {
        setSubButton(label, listener);
        ImageUtil.setBackgroundTint(context, subButton,bgResId);
    }

    public void setSubButtonClickListener(View.OnClickListener listener) {
        subButtonClickListener = listener;
    }

    public void hideSubButton() {
        subButton.setVisibility(View.GONE);
    }

    public void setMainButton(@StringRes int label, View.OnClickListener listener) {
        mainButton.setText(label);
        mainButtonClickListener = listener;
    }
    public void setMainButton(@StringRes  int label, @ColorRes int bgResId, View.OnClickListener listener) {
        setMainButton(label, listener);
        ImageUtil.setBackgroundTint(context, mainButton,bgResId);
    }
    public void setMainButtonClickListener(View.OnClickListener listener) {
        mainButtonClickListener = listener;
    }

    public void hideMainButton() {
        mainButton.setVisibility(View.GONE);
    }

    /**
     * Every view except the last gets an 8 dp bottom margin, for example (int)(8 * 2.0 + 0.5) = 16
     * px at density 2.0, so the views are spaced without a gap after the final one.
     */
    public void addCustomViewsToTop(View... views) {
        int marginDp = 8;
        float density = context.getResources().getDisplayMetrics().density;
        int marginPx = (int) (marginDp * density + 0.5f);
        for (int i = 0; i < views.length; i++)
        {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) views[i].getLayoutParams();
            // Views that have no layout params yet are added without a margin.
            if (params != null && i != views.length -1)
            {
                params.bottomMargin = marginPx;
            }
            topCustomContainer.addView(views[i]);
        }
        topCustomContainer.setVisibility(View.VISIBLE);
    }


    public LinearLayout getTopCustomContainer()
    {
        return topCustomContainer;
    }



    /**
     * Same spacing as the top container, but null entries are skipped; the last-position check
     * still goes by array index.
     */
    public void addCustomViewsToBottom(View... views) {
        int marginDp = 8;
        float density = context.getResources().getDisplayMetrics().density;
        int marginPx = (int) (marginDp * density + 0.5f);
        for (int i = 0; i < views.length; i++)
        {
            if (views[i] != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) views[i].getLayoutParams();
                if (params != null && i != views.length - 1) {
                    params.bottomMargin = marginPx;
                }
                bottomCustomContainer.addView(views[i]);
            }

        }
        bottomCustomContainer.setVisibility(View.VISIBLE);
    }
    public LinearLayout getBottomCustomContainer(){
        return bottomCustomContainer;
    }

    /**
     * Shows only when the context is an Activity that is not finishing; any other context makes
     * this a no-op.
     */
    public void show() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
            // The window size is set after show(), stretching the dialog to the full display width
            // and to match the parent in height.
            if (dialog.getWindow() != null) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
    public void dismiss()
    {
        dialog.dismiss();
    }

    public  boolean isShowing()
    {
        return dialog.isShowing();
    }
}
