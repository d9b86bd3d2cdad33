/*
 * Stores a per-NewsType selected flag in user preferences, keyed by a fixed prefix plus the enum
 * name, such as sl_user_prefs_news_SPORT_NEWS.
 */
package com.intel.wearable.platform.timeiq.news;

import com.intel.wearable.platform.timeiq.common.preferences.IUserPrefs;

public class NewsPref {

    private static final String SL_USER_PREFS_NEWS_ = "sl_user_prefs_news_";

    public static boolean isNewsTypeSelected(IUserPrefs userPrefs, NewsType newsType) {
        boolean toReturn = false;
        String userPrefKey = SL_USER_PREFS_NEWS_ + newsType.name();
        // Reading an unset key has a side effect: it writes false and returns false.
        if (userPrefs.contains(userPrefKey)) {
            toReturn = userPrefs.getBoolean(userPrefKey);
        } else {
            userPrefs.setBoolean(userPrefKey, false);
        }
        return toReturn;
    }

    public static void setNewsTypeSelected(IUserPrefs userPrefs, NewsType newsType, boolean isSelected) {
        String userPrefKey = SL_USER_PREFS_NEWS_ + newsType.name();
        userPrefs.setBoolean(userPrefKey, isSelected);
    }
}
