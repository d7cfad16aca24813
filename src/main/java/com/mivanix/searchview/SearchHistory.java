package com.mivanix.searchview;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries kept on the device: a JSON array of texts in SharedPreferences, newest first, with
 * no duplicates.
 */
public class SearchHistory {
    private static final String PREFS = "search_history";
    private static final String KEY = "items";

    private final SharedPreferences prefs;

    public SearchHistory(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Puts the item's text first, removing an older copy. */
    public void addItem(SearchItem item) {
        String text = item.getText().trim();
        List<String> texts = readTexts();
        texts.remove(text);
        texts.add(0, text);
        JSONArray array = new JSONArray();
        for (int i = 0; i < texts.size(); i++) {
            array.put(texts.get(i));
        }
        prefs.edit().putString(KEY, array.toString()).apply();
    }

    /** The kept queries, newest first. */
    public List<SearchItem> getItems() {
        List<SearchItem> items = new ArrayList<>();
        for (String text : readTexts()) {
            items.add(new SearchItem(text));
        }
        return items;
    }

    private List<String> readTexts() {
        List<String> texts = new ArrayList<>();
        String json = prefs.getString(KEY, null);
        if (json == null) {
            return texts;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                texts.add(array.getString(i));
            }
        } catch (JSONException ex) {
            // A damaged value reads as an empty history.
        }
        return texts;
    }
}
