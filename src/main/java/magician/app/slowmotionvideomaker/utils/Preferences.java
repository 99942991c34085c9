/*
 * Wraps one private SharedPreferences file. Writes use apply, so they reach disk in the background
 * while reads see the new value at once.
 */
package magician.app.slowmotionvideomaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, kept under one file name.
 */
public class Preferences {
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("VideoMotion", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // Returns null for a key that was never stored.
        return preferences.getString(key, null);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
