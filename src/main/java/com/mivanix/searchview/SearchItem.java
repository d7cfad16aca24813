package com.mivanix.searchview;

/** One suggestion: the text of a past query. */
public class SearchItem {
    private final String text;

    public SearchItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
