package com.mivanix.wp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The app's stored values. The site's settings are kept here too, each top-level setting under its
 * own name (see putJson).
 */
public class PrefHelper {
    public static final String KEY_POSTS_JSON = "posts_json";
    public static final String KEY_SAVED_POSTS = "saved_posts";
    public static final String DEFAULT_SAVED_POSTS = "[]";
    /** The site's home setting: its banners and its slides. */
    public static final String KEY_HOME = "home";
    /** The site's post slides. */
    public static final String KEY_SLIDER = "slider";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /** Stores each top-level value of a JSON object under its key: booleans as booleans, the rest as text. */
    public static void putJson(Context context, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        SharedPreferences.Editor editor = prefs(context).edit();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof Boolean)
                editor.putBoolean(key, (Boolean) value);
            else
                editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
