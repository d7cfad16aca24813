package com.mivanix.wp.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the site's menu 1 or 2. Its type says what it does: 1 post, 2 page, 3 web link,
 * 4 phone, 5 SMS, 6 search, 7 share, 8 exit, 9 category; the value holds the post id, address,
 * number or category id.
 */
public class MenuItem2 {
    int id;
    int menu;
    int type;
    String title = "";
    String value = "";
    String icon = "";
    String content = "";
    String image = "";
    int commentCount;
    String commentStatus = "";

    public static MenuItem2 fromJson(JSONObject json) {
        MenuItem2 item = new MenuItem2();
        item.id = json.optInt("id");
        item.menu = json.optInt("menu");
        item.type = json.optInt("type");
        item.title = json.optString("title");
        item.value = json.optString("value");
        item.icon = json.optString("icon");
        item.content = json.optString("content");
        item.image = json.optString("image");
        item.commentCount = json.optInt("comment_count");
        item.commentStatus = json.optString("comment_status");
        return item;
    }

    /** The item as JSON; a post or page item reads as a Post (Post.fromJson) too. */
    public static JSONObject toJson(MenuItem2 item) {
        try {
            return new JSONObject().put("id", item.id).put("menu", item.menu).put("type", item.type)
                    .put("title", item.title).put("value", item.value).put("icon", item.icon)
                    .put("content", item.content).put("image", item.image)
                    .put("comment_count", item.commentCount).put("comment_status", item.commentStatus);
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getIconUrl() {
        return icon;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
