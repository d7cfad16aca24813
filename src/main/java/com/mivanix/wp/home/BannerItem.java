package com.mivanix.wp.home;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the banner home. Types "1" image banner, "2" post row, "3" post grid (value: a
 * category id), "4" four-banner block (value: the JSON text of its banners). A tap's action:
 * 1 post, 2 category, 3 web page, with the id or address in the value.
 */
public class BannerItem {
    String type;
    String title;
    String imageUrl;
    String value;
    int action;

    public static BannerItem fromJson(JSONObject json) {
        BannerItem item = new BannerItem();
        item.type = json.optString("type");
        item.title = json.optString("title");
        item.imageUrl = json.optString("image");
        item.value = json.optString("value");
        item.action = json.optInt("action");
        return item;
    }

    /**
     * The banners of the stored home setting, in its order; none when it is empty or unreadable.
     * The flag is the stored "pref_screen_large" setting; the banners are the same either way.
     */
    public static List<BannerItem> fromJson(String homeJson, boolean largeScreen) {
        List<BannerItem> items = new ArrayList<>();
        try {
            JSONArray banners = new JSONObject(homeJson).getJSONArray("banners");
            for (int i = 0; i < banners.length(); i++)
                items.add(fromJson(banners.getJSONObject(i)));
        } catch (JSONException ex) {
            items.clear();
        }
        return items;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getValue() {
        return value;
    }

    public int getAction() {
        return action;
    }
}
