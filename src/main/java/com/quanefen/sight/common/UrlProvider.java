/*
 * Hands out the app's internal and external URLs from one shared instance that is created when the
 * class loads. Each getter reads its template once from DataStorage's app-define strings by a
 * fixed key, keeps it in its own field and reuses it on later calls; a null read is tried again on
 * the next call. Templates that take values go through ResourceUtil.getString with those values,
 * and the rest are returned as read. getItemIconSnQu instead builds a hashed CDN path from an
 * item's icon ID. isWhiteList tests a URL against a group's DataStorage white list, treating {…}
 * segments as wildcards.
 */
package com.quanefen.sight.common;

import android.content.Context;
import android.util.Log;

import com.quanefen.sight.DataStorage;
import com.quanefen.sight.R;
import com.quanefen.sight.SightApplication;
import com.quanefen.sight.common.util.ResourceUtil;
import com.quanefen.sight.common.util.SecurityUtil;
import com.quanefen.sight.common.util.SettingUtil;
import com.quanefen.sight.dto.app.SightWhiteList;
import com.quanefen.sight.dto.external.LodestoneVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * App内部、外部のURL取得用クラス
 *
 */
public class UrlProvider {
    /**
     * Built when the class loads and never replaced, so every caller shares the same cached
     * templates.
     */
    private static final UrlProvider ourInstance = new UrlProvider();

    public static UrlProvider getInstance() {
        return ourInstance;
    }

    // アプリ側
    private String appGuideWebView; // アプリ利用ガイドWebビュー
    /**
     * Each template field starts null and holds the raw define string once its getter has read it;
     * nothing in this class clears them, so a define string changed later in DataStorage is not
     * picked up by this instance.
     */
    private String appGuideServicePlan; // サービス区分一覧
    private String appQaWebView; // Q&AWebビュー
    private String appAboutWebView; // アプリのバージョン等に関するWebビュー

    // ランセチ側
    private String lawSettlementWebView;
    private String lawTransactionWebView;
    private String quanefenTopLink;
    private String lodestoneTopLink;
    private String playGuideLink;
    private String eorzeadbLink;
    private String mogStationLink;
    private String supportLink;
    private String lodestoneNewsApi;
    private String lodestoneNewsWebView;
    private String lodestoneNewsLink;
    private String characterBodyImage;
    private String characterFaceImage;
    private String fcIcon;
    private String itemApi;
    private String itemNqWebView;
    private String itemHqWebView;
    private String itemNqLink;
    private String itemHqLink;
    private String itemIcon;
    private String lodestoneCharacterLink;

    /**
     * Private, so the instance above is the only one.
     */
    private UrlProvider() {
    }

    /**
     * アプリ利用ガイドWebVIew URL取得
     *
     * @param context アプリコンテキスト
     * @return アプリ利用ガイドのURL
     */
    public String getAppGuideWebView(Context context) {
        // The context is not read; the first non-null read of this key is cached, while a null is
        // returned as is and read again on the next call.
        if (appGuideWebView == null) {
            appGuideWebView = DataStorage.getInstance().getAppDefineString("WEBVIEW_APP_GUIDE_TOP");
        }
        return appGuideWebView;
    }

    /**
     * サービス区分一覧 URL取得
     *
     * @param context アプリコンテキスト
     * @return サービス区分一覧のURL
     */
    public String getAppGuideServicePlan(Context context) {
        if (appGuideServicePlan == null) {
            appGuideServicePlan = DataStorage.getInstance().getAppDefineString("GUIDE_APP_SERVICE_PLAN");
        }
        return appGuideServicePlan;
    }

    /**
     * Q&AWebVIew URL取得
     *
     * @param context アプリコンテキスト
     * @return Q&AのURL
     */
    public String getAppQaWebView(Context context) {
        if (appQaWebView == null) {
            appQaWebView = DataStorage.getInstance().getAppDefineString("WEBVIEW_APP_QA_TOP");
        }
        return appQaWebView;
    }

    /**
     * アプリのバージョン等に関するWebビュー
     *
     * @param context アプリコンテキスト
     * @return アプリのバージョン等に関するWebビューのURL
     */
    public String getAppAboutWebView(Context context) {
        if (appAboutWebView == null) {
            appAboutWebView = DataStorage.getInstance().getAppDefineString("WEBVIEW_APP_ABOUT_ANDROID_C");
        }
        return appAboutWebView;
    }

    /**
     * ランセチ用語：相殺の定義 Webビュー
     *
     * @param context アプリコンテキスト
     * @return 相殺の定義 Webビュー
     */
    public String getLawSettlementWebView(Context context) {
        // Same cache-on-first-read pattern as the getters above, but the raw template is kept and
        // filled anew on every call.
        if (lawSettlementWebView == null) {
            lawSettlementWebView = DataStorage.getInstance().getAppDefineString("WEBVIEW_LAW_SETTLEMENT");
        }
        // The only value passed is the LANG_lodestone string resource, so the result follows
        // whichever resource set Android picks for the current configuration.
        return ResourceUtil.getString(context, lawSettlementWebView,
                Collections.singletonList(context.getString(R.string.LANG_lodestone)));
    }

    /**
     * 電子商取引に関するFAQウェブビュー
     *
     * @param context アプリコンテキスト
     * @return ランセチ用語：電子商取引に関するFAQウェブのURL
     */
    public String getLawTransactionWebView(Context context) {
        if (lawTransactionWebView == null) {
            lawTransactionWebView = DataStorage.getInstance().getAppDefineString("WEBVIEW_LAW_TRANSACTION");
        }
        return lawTransactionWebView;
    }

    /**
     * QUANEFEN TOPウェブビューリンク
     *
     * @param context アプリコンテキスト
     * @return QUANEFEN TOPのリンク
     */
    public String getQUANEFENTopLink(Context context) {
        if (quanefenTopLink == null) {
            quanefenTopLink = DataStorage.getInstance().getAppDefineString("LINK_XIV_TOP");
        }
        return quanefenTopLink;
    }

    /**
     * ランセチTOP ウェブビューリンク
     *
     * @param context アプリコンテキスト
     * @return ランセチTOPのリンク
     */
    public String getLodestoneTopLink(Context context) {
        if (lodestoneTopLink == null) {
            lodestoneTopLink = DataStorage.getInstance().getAppDefineString("LINK_LDST_TOP");
        }
        // No values are passed, so ResourceUtil works on the template alone; the field keeps the
        // raw template, not this processed result.
        return ResourceUtil.getString(context, lodestoneTopLink,null);
    }

    /**
     * ランセチ：ゲームガイド ウェブビューリンク
     *
     * @param context アプリコンテキスト
     * @return ランセチ：ゲームガイドのリンク
     */
    public String getPlayGuideLink(Context context) {
        if (playGuideLink == null) {
            playGuideLink = DataStorage.getInstance().getAppDefineString("LINK_LDST_GUIDE_TOP");
        }
        return playGuideLink;
    }

    /**
     * ランセチ：Eorzeadb url取得
     *
     * @param context アプリコンテキスト
     * @return Eorzeadbのurl
     */
    public String getEorzeadbLink(Context context) {
        if (eorzeadbLink == null) {
            eorzeadbLink = DataStorage.getInstance().getAppDefineString("LINK_LDST_EDB_TOP");
        }
        return eorzeadbLink;
    }

    /**
     * MOGSTATION リンク
     *
     * @return MOGSTATIONのリンク
     */
    public String getMogStationLink() {
        // Takes no context, because the template is returned as read and never goes through
        // ResourceUtil.
        if (mogStationLink == null) {
            mogStationLink = DataStorage.getInstance().getAppDefineString("LINK_MOGSTATION");
        }

        return mogStationLink;
    }

    /**
     * ランセチ：商品のお問い合わせへのPathを取得
     *
     * @param context アプリコンテキスト
     * @return サポート問い合わせPath
     */
    public String getSupportLink(Context context) {
        if (supportLink == null) {
            supportLink = DataStorage.getInstance().getAppDefineString("LINK_XIV_SUPPORT");
        }
        return supportLink;
    }

    /**
     * ランセチ：ランセチ/ロドスト情報/ランセチニュース欄のAPIを取得
     *
     * @param context アプリコンテキスト
     * @return ランセチNEWS欄 api
     */
    public String getLodestoneNewsApi(Context context) {
        if (lodestoneNewsApi == null) {
            lodestoneNewsApi = DataStorage.getInstance().getAppDefineString("API_LDST_NEWS");
        }
        // 言語パックによるランセチのURL要素
        List<String> langKeyList = new ArrayList<>();
        langKeyList.add(context.getString(R.string.LANG_lodestone));
        langKeyList.add(context.getString(R.string.LANG_lodestone_news));

        return lodestoneNewsApi;
    }

    /**
     * ランセチ：ランセチ/ロドスト情報/ランセチニュース欄のWebViewを取得
     *
     * @param context アプリコンテキスト
     * @return ランセチ：ランセチ/ロドスト情報/ランセチニュース欄のWebView
     */
    public String getLodestoneNewsWebView(Context context) {
        if (lodestoneNewsWebView == null) {
            lodestoneNewsWebView = DataStorage.getInstance().getAppDefineString("WEBVIEW_LDST_NEWS");
        }
        return lodestoneNewsWebView;
    }

    /**
     * ランセチ：ランセチ/ロドスト情報/ランセチニュース欄のLinkパスを取得
     *
     * @param context アプリコンテキスト
     * @return ランセチ：ランセチ/ロドスト情報/ランセチニュース欄のLinkパス
     */
    public String getLodestoneNewsLink(Context context) {
        if (lodestoneNewsLink == null) {
            lodestoneNewsLink = DataStorage.getInstance().getAppDefineString("LINK_LDST_NEWS");
        }
        return lodestoneNewsLink;
    }

    /**
     * ランセチ：キャラクタ-の立ち絵を取得する
     *
     * @param context アプリコンテキスト
     * @param portrait アバター
     * @return キャラクタ-の立ち絵を表すURL
     */
    public String getCharacterBodyImage(Context context, String portrait) {
        if (characterBodyImage == null) {
            characterBodyImage = DataStorage.getInstance().getAppDefineString("IMG_CHARACTER_BODY");
        }

        // The character image update time is read from settings on every call rather than cached
        // with the template; it goes in as the second value, after the portrait.
        long updatedTime = SettingUtil.getCharacterImageUpdatedTime(context);
        return ResourceUtil.getString(context, characterBodyImage,
                Arrays.asList(portrait, String.valueOf(updatedTime)));
    }

    /**
     * ランセチ：キャラクタ-のアバターを取得する
     *
     * @param context アプリコンテキスト
     * @param portrait アバター
     * @return キャラクタ-のアバターを表すURL
     */
    public String getCharacterFaceImage(Context context, String portrait) {
        if (characterFaceImage == null) {
            characterFaceImage = DataStorage.getInstance().getAppDefineString("IMG_CHARACTER_FACE");
        }
        // Same values in the same order as getCharacterBodyImage: the portrait, then the stored
        // image update time as a decimal string.
        long updatedTime = SettingUtil.getCharacterImageUpdatedTime(context);
        return ResourceUtil.getString(context, characterFaceImage, Arrays.asList(portrait, String.valueOf(updatedTime)));
    }

    /**
     * Fills the IMG_FC_ICON template with the crest ID as its only value.
     */
    public String getFcIcon(Context context, String crestId) {
        if (fcIcon == null) {
            fcIcon = DataStorage.getInstance().getAppDefineString("IMG_FC_ICON");
        }
        return ResourceUtil.getString(context, fcIcon, Collections.singletonList(crestId));
    }

    /**
     * ランセチ：アイテム情報のAPIを取得
     *
     * @param context アプリコンテキスト
     * @param time    URLに埋め込む時刻
     * @return ランセチ：アイテム情報のAPI
     */
    public String getItemApi(Context context, long time) {
        if (itemApi == null) {
            itemApi = DataStorage.getInstance().getAppDefineString("API_ITEM_EDB");
        }
        // The time goes in as its decimal string; for example, 12345 becomes "12345".
        return ResourceUtil.getString(context, itemApi, Collections.singletonList(String.valueOf(time)));
    }

    /**
     * ランセチ：特定のアイテム情報を含む取引市場のWebView(NQ)を取得
     *
     * @param context アプリコンテキスト
     * @param itemId  アイテムID
     * @return ランセチ：特定のアイテム情報を含む取引市場のWebView(NQ)
     */
    public String getItemNqWebView(Context context, String itemId) {
        if (itemNqWebView == null) {
            itemNqWebView = DataStorage.getInstance().getAppDefineString("WEBVIEW_EDB_NQ");
        }
        // The version is read on every call; if SettingUtil has none, an empty string fills the
        // third slot, so the template still always gets three values: language, item ID, then
        // version.
        LodestoneVersion lodestoneVersion = SettingUtil.getLodestoneVersion();
        return ResourceUtil.getString(context, itemNqWebView,
                Arrays.asList(
                        context.getString(R.string.LANG_lodestone),
                        itemId,
                        lodestoneVersion != null ? String.valueOf(lodestoneVersion.data) : ""));
    }

    /**
     * ランセチ：特定のアイテム情報を含む取引市場のWebView(HQ)を取得
     *
     * @param context アプリコンテキスト
     * @param itemId  アイテムID
     * @return ランセチ：特定のアイテム情報を含む取引市場のWebView(HQ)
     */
    public String getItemHqWebView(Context context, String itemId) {
        if (itemHqWebView == null) {
            itemHqWebView = DataStorage.getInstance().getAppDefineString("WEBVIEW_EDB_HQ");
        }
        // Same three values in the same order as getItemNqWebView; only the define key differs.
        LodestoneVersion lodestoneVersion = SettingUtil.getLodestoneVersion();
        return ResourceUtil.getString(context, itemHqWebView,
                Arrays.asList(
                        context.getString(R.string.LANG_lodestone),
                        itemId,
                        lodestoneVersion != null ? String.valueOf(lodestoneVersion.data) : ""));
    }

    /**
     * ランセチ：ランセチ：特定のアイテム情報を含む取引市場のLink(NQ)を取得
     *
     * @param context アプリコンテキスト
     * @param itemId  アイテムID
     * @return ランセチ：特定のアイテム情報を含む取引市場のLink(NQ)
     */
    public String getItemNqLink(Context context, String itemId) {
        if (itemNqLink == null) {
            itemNqLink = DataStorage.getInstance().getAppDefineString("LINK_LDST_EDB_NQ");
        }
        // Only the item ID is passed, with no language or version value, unlike the web view
        // variants.
        return ResourceUtil.getString(context, itemNqLink, Collections.singletonList(itemId));
    }

    /**
     * ランセチ：ランセチ：特定のアイテム情報を含む取引市場のLink(HQ)を取得
     *
     * @param context アプリコンテキスト
     * @param itemId  アイテムID
     * @return ランセチ：特定のアイテム情報を含む取引市場のLink(HQ)
     */
    public String getItemHqLink(Context context, String itemId) {
        if (itemHqLink == null) {
            itemHqLink = DataStorage.getInstance().getAppDefineString("LINK_LDST_EDB_HQ");
        }
        return ResourceUtil.getString(context, itemHqLink, Collections.singletonList(itemId));
    }

    /**
     * ランセチ：アイテムアイコンのURLを取得
     *
     * @param id カタログID
     * @param isHq HQか否か
     * @return アイコンパス（アイコンIDが見つからない場合はnull）
     */
    public String getItemIconSnQu(Context context, int id, boolean isHq) {

        // The template keeps its {domains.cdn1} placeholder in the cache; the host is substituted
        // further down on each call.
        if (itemIcon == null) {
            itemIcon = DataStorage.getInstance().getAppDefineString("IMG_ITEM_ICON");
        }

        // Maps the catalog ID to an icon ID; when there is none, the method logs a warning and
        // returns null, so callers have to accept a null URL.
        Integer itemIconId = DataStorage.getInstance().getItemIconId(id);
        if(itemIconId == null) {
            // The log tag is the simple class name of the passed context, so it names the caller's
            // component rather than this class.
            Log.w(context.getClass().getSimpleName(), "Item icon not found, catalogId: " + id);
            return null;
        }

        // The current domain's cdn1 host is substituted on every call rather than cached, so the
        // result follows whatever domain SightApplication holds now.
        String iconBase = itemIcon.replace("{domains.cdn1}", SightApplication.getInstance().getDomain().cdn1);

        String filePathFormat = "{sub_path}";
        // Groups icons into folders of 1000 by truncating with integer division and zero-padding
        // to six digits: icon ID 20345 gives 20 * 1000 = 20000, formatted as "020000".
        String iconPath = String.format("%06d", (itemIconId / 1000) * 1000);

        // HQ icons sit in an extra hq folder: for icon ID 20345 the NQ name is "020000/020345"
        // plus the fixed suffix, and the HQ name is "020000/hq/020345" plus the same suffix.
        String fileName = isHq
                ? iconPath + "/hq/" + String.format("%06d", itemIconId) + ".pngffxivappshenqu"
                : iconPath + "/" + String.format("%06d", itemIconId) + ".pngffxivappshenqu";

        // ファイルパスはMD5ハッシュ化した名前で配信される
        filePathFormat = filePathFormat.replace("{sub_path}", SecurityUtil.getMD5(fileName).toLowerCase());
        // After the placeholder swap, the path is just SecurityUtil's MD5 of the file name in
        // lowercase; a slash is added only when the base lacks a trailing one, so the join never
        // doubles it.
        return iconBase + (iconBase.endsWith("/") ? "" : "/") + filePathFormat;
    }


    /**
     * ランセチ：キャラクターのランセチページリンクを取得
     *
     * @param context アプリコンテキスト
     * @param lodestoneCid キャラクタID
     * @return ランセチ：キャラクターのランセチページリンク
     */
    public String getLodeStoneCharacterLink(Context context, String lodestoneCid) {
        if (lodestoneCharacterLink == null) {
            lodestoneCharacterLink = DataStorage.getInstance().getAppDefineString("LINK_LDST_CHARACTER");
        }
        // Fills the template with the character ID as its only value.
        return ResourceUtil.getString(context, lodestoneCharacterLink, Collections.singletonList(lodestoneCid));
    }

    /**
     * リストの中に当てはまる設定値があるか判定
     *
     * @param value 判定するURL
     * @param groupKey ホワイトリストのグループキー
     * @return 一致するものがあればtrue
     */
    public boolean isWhiteList(String value, String groupKey) {
        // A group with no entries yields false; the first matching entry returns true and ends the
        // scan.
        List<SightWhiteList> whiteLists = DataStorage.getInstance().getWhiteList(groupKey);
        for (SightWhiteList whiteList : whiteLists) {

            String parameter = whiteList.value;
            // regex collects, in order, the quoted literal text before each {…} segment, each
            // followed by .* so that the segment matches any text.
            String regex = "";
            // {xxx}形式の変数部分を任意の文字列にマッチさせる
            while (parameter.contains("{")) {
                // Example entry "host/{id}/page": s=5 and e=8 give r1="host/" and r2="/page", so
                // regex becomes the quoted "host/" plus .*, and the loop then runs on "/page",
                // which has no brace, and stops.
                int s = parameter.indexOf("{");
                int e = parameter.indexOf("}");
                if (s != -1 && e != -1) {
                    String r1 = parameter.substring(0, s);
                    String r2 = e < parameter.length() - 1 ? parameter.substring(e + 1) : "";
                    // {}で囲まれた部分を正規表現の任意文字列パターンに置換
                    regex = regex + Pattern.quote(r1) + ".*";
                    parameter = r2;
                } else {
                    // A { with no } anywhere ends the loop, and the rest, brace included, is
                    // matched as literal text.
                    break;
                }
            }

            // matches() must cover the whole value, and the trailing .* lets any suffix follow:
            // the example entry accepts "host/42/page?x=1", and an entry with no braces acts as a
            // plain prefix.
            if (Pattern.compile(regex + Pattern.quote(parameter) + ".*").matcher(value).matches()) {
                return true;
            }
        }
        // Reached only when no entry matched, or when the group has no entries.
        return false;
    }
}
