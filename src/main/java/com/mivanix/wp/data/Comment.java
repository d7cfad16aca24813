/*
 * Carries one comment between the API, where fromJson reads it, and the comments table, where the
 * object from toJson is stored and later read back through fromJson.
 */
package com.mivanix.wp.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
    int id;
    int postId;
    String author = "";
    String date = "";
    String content = "";

    public static Comment fromJson(JSONObject json, int postId) {
        Comment comment = new Comment();
        // Missing fields become 0 or the empty string instead of failing.
        comment.id = json.optInt("id");
        comment.postId = postId;
        comment.author = json.optString("author");
        comment.date = json.optString("date");
        comment.content = json.optString("content");
        return comment;
    }

    public static JSONObject toJson(Comment comment) {
        try {
            // The post id is written under "post_id", the key DatabaseHelper.getComments reads to
            // restore it.
            return new JSONObject().put("id", comment.id).put("post_id", comment.postId)
                    .put("author", comment.author).put("date", comment.date).put("content", comment.content);
        } catch (JSONException ex) {
            // JSONObject.put fails only on a null key or a non-finite number, and neither can
            // occur here, so the checked exception is rethrown unchecked.
            throw new IllegalStateException(ex);
        }
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
