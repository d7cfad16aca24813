/*
 * Builds API addresses from the base address in the "site.url" system property, or
 * DEFAULT_SITE_URL when the property is unset, followed by "/api/" and an endpoint path. Query
 * values go through Uri.Builder, which encodes them, so callers pass raw text.
 */
package com.mivanix.wp.api;

import android.content.Context;
import android.net.Uri;

/**
 * Addresses of the site's JSON API. The site's address is the system property "site.url"; a run or
 * a test points it at the site it uses.
 */
public class UrlBuilder {
    public static final String DEFAULT_SITE_URL = "http://127.0.0.1:8080";
    private static final int SYNC_POST_COUNT = 30;

    private static Uri.Builder api(String path) {
        // The property is read on every call, so changing it affects the next address built.
        return Uri.parse(System.getProperty("site.url", DEFAULT_SITE_URL) + "/api/" + path).buildUpon();
    }

    public static String getConfigUrl(Context context) {
        // The context plays no part in the address.
        return api("config").build().toString();
    }

    public static String getPagesUrl() {
        return api("pages").build().toString();
    }

    public static String getCategoriesUrl() {
        return api("categories").build().toString();
    }

    public static String getPostsUrl() {
        // This is the sync's request: the first 30 posts from offset 0 in any category, e.g.
        // .../api/posts?count=30&offset=0&cats=.
        return buildPostsUrl(SYNC_POST_COUNT, 0);
    }

    public static String buildPostsUrl(int count, int offset) {
        return getPostsUrl(count, offset, "");
    }

    /** Posts of any of the comma-separated categories; an empty list means all posts. */
    public static String getPostsUrl(int count, int offset, String catIds) {
        // cats is always sent, even when empty. For example, count 10, offset 20 and catIds "3,7"
        // give posts?count=10&offset=20&cats=3%2C7, because the comma is encoded.
        return api("posts").appendQueryParameter("count", String.valueOf(count))
                .appendQueryParameter("offset", String.valueOf(offset))
                .appendQueryParameter("cats", catIds).build().toString();
    }

    /** The one post with this id, as a list. */
    public static String getPostUrl(int id) {
        return api("posts").appendQueryParameter("id", String.valueOf(id)).build().toString();
    }

    public static String getSearchUrl(String text) {
        return api("search").appendQueryParameter("q", text).build().toString();
    }

    public static String getCommentsUrl(int count, int offset, int postId) {
        return api("comments").appendQueryParameter("post", String.valueOf(postId))
                .appendQueryParameter("count", String.valueOf(count))
                .appendQueryParameter("offset", String.valueOf(offset)).build().toString();
    }

    public static String getSendCommentUrl(int postId, String name, String email, String url, String content,
                                           int parent, int userId, String agent, String ip) {
        // Every field goes into the query string of one address, each one encoded. parent and
        // userId are sent as decimal text.
        return api("comment/send").appendQueryParameter("post", String.valueOf(postId))
                .appendQueryParameter("name", name).appendQueryParameter("email", email)
                .appendQueryParameter("url", url).appendQueryParameter("content", content)
                .appendQueryParameter("parent", String.valueOf(parent))
                .appendQueryParameter("user", String.valueOf(userId))
                .appendQueryParameter("agent", agent).appendQueryParameter("ip", ip).build().toString();
    }
}
