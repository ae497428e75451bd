package app.util;

import android.content.SharedPreferences;

/**
 * Shared state that AppController fills when the application starts: the "APP_SHARED"
 * preferences, their editor and the one AppUtils.
 */
public class AppConstants {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static AppUtils appUtils;
}
