/*
 * Reads the site's settings from PrefHelper preferences, where each getter names its key and a
 * default that is used when nothing is stored. Numbers are kept as text and parsed on read, while
 * flags are read as booleans. applyMenuStyle combines the colour and font getters to style a
 * FloatingActionMenu.
 */
package com.mivanix.wp.api;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.mivanix.fab_pro.FloatingActionMenu;
import com.mivanix.wp.util.PrefHelper;

/**
 * The site's settings as the last sync stored them (DataSync), with working defaults before the
 * first sync.
 */
public class AppSettings {
    private Context context;

    public AppSettings(Context context) {
        this.context = context;
    }

    private String get(String key, String defaultValue) {
        return PrefHelper.getString(context, key, defaultValue);
    }

    private int getInt(String key, int defaultValue) {
        // Values are stored as text, so " 5 " is trimmed and read as 5. A missing key parses the
        // default's text, and a non-numeric stored value throws NumberFormatException.
        return Integer.parseInt(get(key, String.valueOf(defaultValue)).trim());
    }

    private boolean is(String key, boolean defaultValue) {
        return PrefHelper.getBoolean(context, key, defaultValue);
    }

    /** Colour of the bars, as "#RRGGBB". */
    public String getPrimaryColor() {
        return get("primary_color", "#3F51B5");
    }

    public String getActionBarTextColor() {
        return get("action_bar_text_color", "#FFFFFF");
    }

    public String getBackgroundColor() {
        return get("background_color", "#EEEEEE");
    }

    /** The text font: a file under assets/font/ named by the site, or the system font. */
    public Typeface getTypeface() {
        // An empty name falls back to the system font. A name such as "x.ttf" loads
        // assets/font/x.ttf again on every call, since nothing is cached.
        String font = get("font", "");
        if (font.length() > 0) {
            return Typeface.createFromAsset(context.getAssets(), "font/" + font);
        }
        return Typeface.DEFAULT;
    }

    /** The list style, "1" to "8". */
    public String getListStyle() {
        return get("list_style", "1");
    }

    public boolean isSplashImageEnabled() {
        return is("splash_image_enabled", false);
    }

    public String getSplashImageUrl() {
        return get("splash_image_url", "");
    }

    /** Seconds, as text. */
    public String getSplashDelay() {
        return get("splash_delay", "3");
    }

    public boolean isCommentListEnabled() {
        return is("comment_list_enabled", true);
    }

    public boolean isCommentSendEnabled() {
        return is("comment_send_enabled", true);
    }

    public int getLeftMenuType() {
        return getInt("left_menu_type", 0);
    }

    public int getRightMenuType() {
        return getInt("right_menu_type", 0);
    }

    public String getLeftMenuTitle() {
        return get("left_menu_title", "");
    }

    public String getRightMenuTitle() {
        return get("right_menu_title", "");
    }

    public String getLeftMenuIcon() {
        return get("left_menu_icon", "");
    }

    public String getRightMenuIcon() {
        return get("right_menu_icon", "");
    }

    public int getFabActionType() {
        return getInt("fab_type", 0);
    }

    public String getFabMenuLabel() {
        return get("fab_label", "");
    }

    public String getFabColor() {
        return get("fab_color", "#FF4081");
    }

    public String getFabIcon() {
        return get("fab_icon", "");
    }

    public int getFabPosition() {
        // Without a stored value the position is 5.
        return getInt("fab_position", 5);
    }

    public String getAppTitle() {
        return get("app_title", "");
    }

    public boolean isBannerAdEnabled() {
        return is("banner_ad_enabled", false);
    }

    public String getLatestVersionCode() {
        // The version code is kept as text and is "0" until a sync stores one.
        return get("latest_version_code", "0");
    }

    public String getUpdateUrl() {
        return get("update_url", "");
    }

    /** The floating menu's labels in the bar's colours and the site's font. */
    public void applyMenuStyle(FloatingActionMenu menu) {
        // Color.parseColor throws IllegalArgumentException when a stored colour is not in a form
        // it accepts, such as "#3F51B5".
        menu.setMenuLabelBackgroundColor(Color.parseColor(getPrimaryColor()));
        menu.setMenuLabelTextColor(Color.parseColor(getActionBarTextColor()));
        menu.setMenuLabelTypeface(getTypeface());
    }
}
