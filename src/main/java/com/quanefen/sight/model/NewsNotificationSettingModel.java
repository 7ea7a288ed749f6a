/*
 * Turns a DTO's language and list of enabled category ids into a map from each of the five
 * category constants to an enabled flag, and back into a list. The constructor first seeds all
 * five keys with false and then sets each listed id to true. Because every key is seeded,
 * categoryMapToList can unbox each get without meeting a missing key, and it returns ids in the
 * fixed order of the constants.
 */
package com.quanefen.sight.model;

import com.quanefen.sight.dto.NewsNotificationSettingDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsNotificationSettingModel {

    public final static int CATEGORY_TOPICS = 1;            // トピックス
    public final static int CATEGORY_NOTICES = 2;           // お知らせ
    public final static int CATEGORY_MAINTENANCE = 3;       // 保守・復旧情報
    public final static int CATEGORY_UPDATES = 4;           // アップデート
    public final static int CATEGORY_STATUS = 5;            // ファイナルファンタジーXIVの稼働状況

    public String language;
    /**
     * Keys are category ids; ids from the DTO outside the five constants are also stored as true,
     * but categoryMapToList never returns them.
     */
    public Map<Integer, Boolean> categoryMap = new HashMap<Integer, Boolean>();

    public NewsNotificationSettingModel (NewsNotificationSettingDto newsNotificationSettingDto) {
        initCategoryMap();

        this.language = newsNotificationSettingDto.language;
        setCategoryMap(newsNotificationSettingDto.categories);
    }

    private void initCategoryMap() {
        categoryMap.put(CATEGORY_TOPICS, false);
        categoryMap.put(CATEGORY_NOTICES, false);
        categoryMap.put(CATEGORY_MAINTENANCE, false);
        categoryMap.put(CATEGORY_UPDATES, false);
        categoryMap.put(CATEGORY_STATUS, false);
    }

    private void setCategoryMap(List<Integer> categories) {
        // A null list leaves every category disabled; a duplicate id just sets the same key to
        // true again.
        if (categories != null) {
            for (int category : categories) {
                categoryMap.put(category, true);
            }
        }
    }

    public List<Integer> categoryMapToList() {
        List<Integer> categories = new ArrayList<Integer>();

        if (categoryMap.get(CATEGORY_TOPICS)) {
            categories.add(CATEGORY_TOPICS);
        }
        if (categoryMap.get(CATEGORY_NOTICES)) {
            categories.add(CATEGORY_NOTICES);
        }
        if (categoryMap.get(CATEGORY_MAINTENANCE)) {
            categories.add(CATEGORY_MAINTENANCE);
        }
        if (categoryMap.get(CATEGORY_UPDATES)) {
            categories.add(CATEGORY_UPDATES);
        }
        if (categoryMap.get(CATEGORY_STATUS)) {
            categories.add(CATEGORY_STATUS);
        }

        return categories;
    }
}
