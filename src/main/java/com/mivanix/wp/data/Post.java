/*
 * Holds one site post read from a JSON object and writes it back out with the same keys, so the
 * output of toJson read by fromJson gives the same field values. Missing keys leave defaults:
 * optInt gives 0, optString gives an empty string, and a missing images or categories array leaves
 * an empty list.
 */
package com.mivanix.wp.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A post of the site, as its JSON API gives it (see JsonParser). */
public class Post {
    int id;
    String title = "";
    String content = "";
    String excerpt = "";
    String date = "";
    String image = "";
    List<String> images = new ArrayList<>();
    List<Integer> categories = new ArrayList<>();
    int commentCount;
    String commentStatus = "";

    /**
     * Every field is read with an opt method, so a missing or mistyped key never throws; for
     * example, an id of "x" reads as 0.
     */
    public static Post fromJson(JSONObject json) {
        Post post = new Post();
        post.id = json.optInt("id");
        post.title = json.optString("title");
        post.content = json.optString("content");
        post.excerpt = json.optString("excerpt");
        post.date = json.optString("date");
        post.image = json.optString("image");
        post.commentCount = json.optInt("comment_count");
        post.commentStatus = json.optString("comment_status");
        // The null test sits in the loop condition, so a missing images array ends the loop before
        // any element is read.
        JSONArray images = json.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++)
            post.images.add(images.optString(i));
        JSONArray categories = json.optJSONArray("categories");
        // Categories are read as ints, so an element that is not a number adds 0 to the list.
        for (int i = 0; categories != null && i < categories.length(); i++)
            post.categories.add(categories.optInt(i));
        return post;
    }

    /**
     * Writes exactly the keys that fromJson reads, with both lists wrapped as JSON arrays, so a
     * Post survives a trip through the two methods.
     */
    public static JSONObject toJson(Post post) {
        try {
            return new JSONObject().put("id", post.id).put("title", post.title)
                    .put("content", post.content).put("excerpt", post.excerpt).put("date", post.date)
                    .put("image", post.image).put("images", new JSONArray(post.images))
                    .put("categories", new JSONArray(post.categories)).put("comment_count", post.commentCount)
                    .put("comment_status", post.commentStatus);
        } catch (JSONException ex) {
            // The keys are fixed, non-null text and the numbers are ints, so put is not expected
            // to fail. Its checked exception is rethrown unchecked rather than declared.
            throw new IllegalStateException(ex);
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns the list field itself, so changes the caller makes to it show in this post.
     */
    public List<String> getImages() {
        return images;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCommentStatus() {
        return commentStatus;
    }
}
