package io.lanrilix.instant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings.
 */
public class AppPrefs {

    private static final String PREFS_NAME = "instant_prefs";
    private static final String KEY_POST_VIEW_TYPE = "PostViewType";
    private static final String KEY_PREMIUM = "Premium";

    private static SharedPreferences prefs() {
        return IAMan.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True shows the posts as a grid, false as a list.
     */
    public static boolean isPostGridView() {
        return prefs().getBoolean(KEY_POST_VIEW_TYPE, false);
    }

    public static void setPostGridView(boolean grid) {
        prefs().edit().putBoolean(KEY_POST_VIEW_TYPE, grid).apply();
    }

    /**
     * The stored purchase flag. Billing is not part of this app, so nothing here sets it.
     */
    public static boolean isPremium() {
        return prefs().getBoolean(KEY_PREMIUM, false);
    }
}
