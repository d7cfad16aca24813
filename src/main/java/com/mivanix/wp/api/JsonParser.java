/*
 * Turns JSON text from the site's API into model lists. Each list parser expects a top-level array
 * and builds one item per element, in array order. It hands element parsing to the models'
 * fromJson, except for categories, whose fields are read here. Malformed text or a non-object
 * element throws JSONException to the caller.
 */
package com.mivanix.wp.api;

import com.mivanix.wp.data.CategoryItem;
import com.mivanix.wp.data.Comment;
import com.mivanix.wp.data.MenuItem2;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.home.BannerItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the answers of the site's JSON API. */
public class JsonParser {

    public static List<Post> parsePosts(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Post> posts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            posts.add(Post.fromJson(array.getJSONObject(i)));
        return posts;
    }

    public static List<CategoryItem> parseCategories(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<CategoryItem> categories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // id is required, so an element without it throws. A missing name becomes the empty
            // string, and a missing parent becomes 0, which marks a top-level category.
            categories.add(new CategoryItem(item.getInt("id"), item.optString("name"), item.optInt("parent")));
        }
        return categories;
    }

    /** The items of menu 1 and menu 2. */
    public static List<MenuItem2> parsePages(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<MenuItem2> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            items.add(MenuItem2.fromJson(array.getJSONObject(i)));
        return items;
    }

    public static List<Comment> parseComments(String json, int postId) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Comment> comments = new ArrayList<>();
        // The post id comes from the caller, not from the JSON, so every comment in the answer is
        // tied to that post.
        for (int i = 0; i < array.length(); i++)
            comments.add(Comment.fromJson(array.getJSONObject(i), postId));
        return comments;
    }

    /** 1 when the site kept the comment. */
    public static int parseCommentResult(String json) throws JSONException {
        // The answer must be an object with an integer status; a missing key throws JSONException.
        return new JSONObject(json).getInt("status");
    }

    public static List<BannerItem> parseBannerItems(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<BannerItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            items.add(BannerItem.fromJson(array.getJSONObject(i)));
        return items;
    }
}
