/*
 * Confirms opening a URL with a dialog that previews the page from its Open Graph meta tags. The
 * constructor picks the dialog definition by whether the link is internal and inflates the preview
 * and annotation views into the builder's bottom container. It also sets the main button to open
 * the URL with an ACTION_VIEW intent. show displays the dialog and only then starts a background
 * fetch, whose result is parsed into an OgpTag and handed to updateDialog. updateDialog fills the
 * preview or falls back to the bare URL, then hides the loading icon.
 */
package com.quanefen.sight.common.ui.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.db.Task;
import com.quanefen.sight.dto.app.SightDialog;
import com.quanefen.sight.view.util.ImageUtil;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LinkPreviewDialog {

    private final String url;
    private final Context context;

    private SightDialogBuilder dialogBuilder;

    private LinearLayout linkPreviewView;
    private TextView titleView;
    private TextView urlView;
    private TextView domainView;
    private TextView descriptionView;
    private ImageView imageView;

    private LoadingIcon loadingIcon;

    /**
     * isInternalUrl chooses both the dialog definition and whether the external-link terms note is
     * added.
     */
    public LinkPreviewDialog(final Context context, final String url, boolean isInternalUrl) {
        this.context = context;
        this.url = url;


        String dialogTag =
                isInternalUrl ?
                "App_Common_Url_Confirm_Internal" :
                "App_Common_Url_Confirm_External";

        SightDialog sightDialog = DataStorage.getInstance().getDialogByTag(dialogTag);

        dialogBuilder = new SightDialogBuilder(context, sightDialog, null);

        LinearLayout bottomContainer = dialogBuilder.getBottomCustomContainer();

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the container as parent but attachToRoot false gives the layout its
        // parameters without adding it; the views are handed to addCustomViewsToBottom below.
        RelativeLayout linkPreviewLayout = (RelativeLayout) inflater.inflate(R.layout.dialog214, bottomContainer, false);

        linkPreviewView = linkPreviewLayout.findViewById(R.id.view_link_preview);
        titleView = linkPreviewLayout.findViewById(R.id.txt_link_preview_title);
        urlView = linkPreviewLayout.findViewById(R.id.txt_preview_url);
        domainView = linkPreviewLayout.findViewById(R.id.txt_link_preview_domain);
        descriptionView = linkPreviewLayout.findViewById(R.id.txt_link_preview_description);
        imageView = linkPreviewLayout.findViewById(R.id.img_link_preview);
        loadingIcon = linkPreviewLayout.findViewById(R.id.view_loading);

        // The setting guide note is built in both cases and is passed last to
        // addCustomViewsToBottom.
        LinearLayout settingGuideLayout = (LinearLayout) inflater.inflate(R.layout.dialog202, bottomContainer, false);
        TextView labelView = settingGuideLayout.findViewById(R.id.txt_annotation);
        labelView.setText(R.string.dialog_browse_open_confirm_setting_guide);

        if (isInternalUrl) {
            dialogBuilder.addCustomViewsToBottom(linkPreviewLayout, settingGuideLayout);

        } else {
            // A second instance of the same annotation layout carries the external-link terms and
            // is passed between the preview and the guide.
            LinearLayout descriptionLayout = (LinearLayout) inflater.inflate(R.layout.dialog202, bottomContainer, false);
            TextView descriptionLabel = descriptionLayout.findViewById(R.id.txt_annotation);
            descriptionLabel.setText(R.string.dialog_common_externallurl_term);

            dialogBuilder.addCustomViewsToBottom(linkPreviewLayout, descriptionLayout, settingGuideLayout);
        }

        dialogBuilder.setMainButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

                context.startActivity(intent);
            }
        });
    }

    private void loadOgpTag() {
        Task<Void, Void, Elements> ogpTask = new Task<Void, Void, Elements>(
                new Task.Steps<Void, Void, Elements>() {
                    @Override
                    public Elements doInBackground(Void... params) {
                        // Stays null when the page cannot be fetched or the URL is rejected, which
                        // onPostExecute treats as no preview.
                        Elements ogpTagElements = null;

                        try {
                            // The fetch gives up after 2000 milliseconds, so a slow site falls
                            // back to the plain URL instead of a long wait.
                            Document document = Jsoup.connect(url).timeout(2000).get();
                            // Selects every meta tag whose property attribute starts with og:,
                            // e.g. og:title or og:site_name; only title, image and description are
                            // used below.
                            ogpTagElements = document.select("meta[property^=og:]");

                        } catch (IOException | IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                        return ogpTagElements;
                    }

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(Elements elements) {
                        // An OgpTag is created only when at least one og: tag exists, so an empty
                        // result also leads to the URL fallback; if a property appears twice, the
                        // later tag wins.
                        OgpTag ogpTag = null;

                        if (elements != null && elements.size() > 0) {
                            ogpTag = new OgpTag();

                            for (int i = 0; i < elements.size(); i++) {
                                Element element = elements.get(i);
                                String nameAttr = element.attr("property");
                                String contentAttr = element.attr("content");

                                switch (nameAttr) {
                                    case "og:title":
                                        ogpTag.title = contentAttr;
                                        break;

                                    case "og:image":
                                        ogpTag.image = contentAttr;
                                        break;

                                    case "og:description":
                                        ogpTag.description = contentAttr;
                                        break;
                                }
                            }
                        }

                        updateDialog(ogpTag);
                    }
                }
        );

        ogpTask.execute();
    }

    private void updateDialog(OgpTag ogpTag) {
        // With no tags, the preview block is replaced by the raw URL text.
        if (ogpTag == null) {
            hideDialogLoading();

            linkPreviewView.setVisibility(View.GONE);
            urlView.setVisibility(View.VISIBLE);
            urlView.setText(url);

            return;
        }

        linkPreviewView.setVisibility(View.VISIBLE);
        urlView.setVisibility(View.GONE);

        // A missing og:title falls back to the URL, and the domain line always shows the full URL.
        String title = (ogpTag.title != null) ? ogpTag.title : url;
        titleView.setText(title);

        domainView.setText(url);

        if (ogpTag.description != null) {
            descriptionView.setText(ogpTag.description);
        }
        else {
            // Without a description, the title is given three lines and the description view is
            // removed.
            titleView.setLines(3);
            descriptionView.setVisibility(View.GONE);
        }

        if (ogpTag.image != null) {
            // The loading icon stays visible until the image load ends either way; a failed image
            // is hidden while title and description remain.
            ImageUtil.loadImage(context, imageView, ogpTag.image, null, new ImageUtil.OnImageLoadListener() {
                @Override
                public void onSuccess() {
                    hideDialogLoading();
                }

                @Override
                public void onError() {
                    hideDialogLoading();
                    imageView.setVisibility(View.GONE);
                }
            });
        }

        else {
            hideDialogLoading();
            imageView.setVisibility(View.GONE);
        }
    }

    private void hideDialogLoading() {
        // Guards against a layout without the loading view, since findViewById returns null when
        // the id is absent.
        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The fetch starts only after the dialog is visible, and each call to show starts a new fetch.
     */
    public void show() {
        if (dialogBuilder != null) {
            dialogBuilder.show();

            loadOgpTag();
        }
    }

    public void dismiss() {
        dialogBuilder.dismiss();
    }

    public boolean isShowing() {
        if (dialogBuilder != null) {
            return dialogBuilder.isShowing();
        }

        return false;
    }

    /**
     * Holds the three Open Graph values that are used; each stays null when its tag is absent.
     */
    class OgpTag {
        public String title;
        public String image;
        public String description;
    }
}
