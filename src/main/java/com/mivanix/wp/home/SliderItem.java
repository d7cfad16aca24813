package com.mivanix.wp.home;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A slide: either a home slide with an action like a banner's (fromJson) or a post slide of the
 * site's slider setting (parseList). The flag both take is the stored "pref_screen_large" setting;
 * the slides are the same either way.
 */
public class SliderItem {
    int id;
    String title;
    String imageUrl;
    String content;
    String value;
    int action;

    private static List<SliderItem> parse(JSONArray array) throws JSONException {
        List<SliderItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            SliderItem item = new SliderItem();
            item.id = json.optInt("id");
            item.title = json.optString("title");
            item.imageUrl = json.optString("image");
            item.content = json.optString("content");
            item.value = json.optString("value");
            item.action = json.optInt("action");
            items.add(item);
        }
        return items;
    }

    /** The slides of the stored home setting. */
    public static List<SliderItem> fromJson(String homeJson, boolean largeScreen) throws JSONException {
        return parse(new JSONObject(homeJson).getJSONArray("slides"));
    }

    /** The post slides of the stored slider setting. */
    public static List<SliderItem> parseList(String sliderJson, boolean largeScreen) throws JSONException {
        return parse(new JSONArray(sliderJson));
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    public String getValue() {
        return value;
    }

    public int getAction() {
        return action;
    }
}
