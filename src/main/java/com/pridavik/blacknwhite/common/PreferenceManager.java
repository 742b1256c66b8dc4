/*
 * Wraps one private SharedPreferences file for string values. Every call looks the file up again
 * from the given context, and setString saves with apply, which commits in memory at once and
 * writes to disk in the background.
 */
package com.pridavik.blacknwhite.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's SharedPreferences.
 */
public class PreferenceManager
{
    static final String PREFERENCES_NAME = "blacknwhite";

    static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value)
    {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * "" when the key was never set.
     */
    public static String getString(Context context, String key)
    {
        return getPreferences(context).getString(key, "");
    }
}
