/*
 * Keeps a SQLite cache of the site's data in site.db: posts, post-category relations, categories,
 * menu items and comments. Posts, menu items and comments are stored whole as JSON text beside a
 * few columns used for filtering and sorting, and are read back through the models' fromJson. open
 * must be called before any instance method, since db stays null until then. Each batch write runs
 * in a transaction, so the batch is stored completely or not at all.
 */
package com.mivanix.wp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's store of what the site sent: posts (with their term relations), categories, menu items
 * and comments. The where clauses the callers give are plain SQL on the columns named here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "site.db";
    private static final int VERSION = 1;
    /**
     * Set by open and shared by every query and write below.
     */
    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only post_id and date are used for filtering and sorting; everything else lives in the
        // json column.
        db.execSQL("CREATE TABLE posts (post_id INTEGER PRIMARY KEY, date TEXT, json TEXT)");
        db.execSQL("CREATE TABLE term_relations (post_id INTEGER, term_taxonomy_id INTEGER, PRIMARY KEY (post_id, term_taxonomy_id))");
        db.execSQL("CREATE TABLE categories (term_id INTEGER PRIMARY KEY, name TEXT, parent INTEGER)");
        // menu_items has no primary key. insertPages clears the table first, and duplicate ids
        // within one list are kept as separate rows.
        db.execSQL("CREATE TABLE menu_items (id INTEGER, menu INTEGER, position INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE comments (comment_id INTEGER PRIMARY KEY, comment_post_id INTEGER, date TEXT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        // On first use getWritableDatabase creates the tables through onCreate.
        db = getWritableDatabase();
    }

    private static String nullIfEmpty(String where) {
        // An empty or null clause becomes null, so SQLiteDatabase.query returns every row.
        return where == null || where.length() == 0 ? null : where;
    }

    private List<JSONObject> readJson(String table, String where, String orderBy, String... args) {
        List<JSONObject> items = new ArrayList<>();
        // Only the json column is read. A row whose text is not valid JSON throws
        // IllegalStateException, and the cursor is closed either way.
        Cursor cursor = db.query(table, new String[]{"json"}, nullIfEmpty(where), args, null, null, orderBy);
        try {
            while (cursor.moveToNext())
                items.add(new JSONObject(cursor.getString(0)));
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        } finally {
            cursor.close();
        }
        return items;
    }

    /** Posts matching the clause ("" for all) with its bound values, newest first. */
    public List<Post> getPosts(String where, String... args) {
        List<Post> posts = new ArrayList<>();
        // date is compared as text, so its stored format decides the order. Ties are broken by the
        // higher post_id first.
        for (JSONObject json : readJson("posts", where, "date DESC, post_id DESC", args))
            posts.add(Post.fromJson(json));
        return posts;
    }

    /** Keeps the posts, replacing stored copies, with the term relations of their categories. */
    public void savePosts(List<Post> posts) {
        db.beginTransaction();
        try {
            for (Post post : posts) {
                ContentValues values = new ContentValues();
                values.put("post_id", post.id);
                values.put("date", post.date);
                values.put("json", Post.toJson(post).toString());
                // CONFLICT_REPLACE on the post_id key overwrites an earlier copy of the same post.
                db.insertWithOnConflict("posts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Old relations are removed before the current categories are inserted, so a
                // category dropped from a post no longer matches it.
                db.delete("term_relations", "post_id=?", new String[]{String.valueOf(post.id)});
                for (int category : post.categories) {
                    ContentValues relation = new ContentValues();
                    relation.put("post_id", post.id);
                    relation.put("term_taxonomy_id", category);
                    // If a category is listed twice for one post, the second row breaks the
                    // composite key. insert then returns -1 instead of throwing, so the duplicate
                    // is skipped.
                    db.insert("term_relations", null, relation);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<TermRelation> getTermRelations(String where) {
        List<TermRelation> relations = new ArrayList<>();
        // Only post_id is read, so each TermRelation carries a post id. where is raw SQL with no
        // bound arguments, e.g. "term_taxonomy_id=5".
        Cursor cursor = db.query("term_relations", new String[]{"post_id"}, nullIfEmpty(where), null, null, null, null);
        while (cursor.moveToNext())
            relations.add(new TermRelation(cursor.getInt(0)));
        cursor.close();
        return relations;
    }

    public List<CategoryItem> getCategories(String where) {
        // Results are sorted by term_id.
        return getCategories(nullIfEmpty(where), null);
    }

    private List<CategoryItem> getCategories(String where, String[] args) {
        List<CategoryItem> categories = new ArrayList<>();
        Cursor cursor = db.query("categories", new String[]{"term_id", "name", "parent"}, where, args, null, null, "term_id");
        while (cursor.moveToNext())
            categories.add(new CategoryItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
        cursor.close();
        return categories;
    }

    /** Replaces the stored categories with the site's whole list. */
    public void insertCategories(List<CategoryItem> categories) {
        db.beginTransaction();
        try {
            // Deleting first means categories absent from the new list disappear, and an empty
            // list leaves the table empty.
            db.delete("categories", null, null);
            for (CategoryItem category : categories) {
                ContentValues values = new ContentValues();
                values.put("term_id", category.id);
                values.put("name", category.name);
                values.put("parent", category.parentId);
                db.insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean hasChildren(int id) {
        // Counts the rows whose parent equals id; for example, id 0 counts the top-level
        // categories.
        return DatabaseUtils.queryNumEntries(db, "categories", "parent=?", new String[]{String.valueOf(id)}) > 0;
    }

    /** The direct children of a category. */
    public List<CategoryItem> getChildCategories(int id) {
        return getCategories("parent=?", new String[]{String.valueOf(id)});
    }

    /** Every category under a category, at any depth, each after its parent. */
    public static List<CategoryItem> getSubCategories(int id, Context context) {
        // Uses its own helper, which it opens here and closes at the end, so callers need no open
        // instance.
        DatabaseHelper helper = new DatabaseHelper(context);
        helper.open();
        List<CategoryItem> result = new ArrayList<>();
        // Walks the tree level by level. For example, if 1 has children 2 and 3 and 2 has child 4,
        // getSubCategories(1) returns 2, 3, 4.
        List<CategoryItem> level = helper.getChildCategories(id);
        while (!level.isEmpty()) {
            result.addAll(level);
            List<CategoryItem> next = new ArrayList<>();
            for (CategoryItem category : level)
                next.addAll(helper.getChildCategories(category.id));
            level = next;
        }
        helper.close();
        return result;
    }

    /** Replaces the stored menu items with the site's whole list, keeping its order. */
    public void insertPages(List<MenuItem2> items) {
        db.beginTransaction();
        try {
            db.delete("menu_items", null, null);
            for (int i = 0; i < items.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("id", items.get(i).id);
                values.put("menu", items.get(i).menu);
                // position records the list order, which getMenuItems sorts by.
                values.put("position", i);
                values.put("json", MenuItem2.toJson(items.get(i)).toString());
                db.insert("menu_items", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Menu items matching the clause, in the site's order; the flag is the stored "pref_screen_large" setting and changes nothing here. */
    public List<MenuItem2> getMenuItems(String where, boolean largeScreen) {
        List<MenuItem2> items = new ArrayList<>();
        // largeScreen is not used here; rows come back ordered by the stored position.
        for (JSONObject json : readJson("menu_items", where, "position"))
            items.add(MenuItem2.fromJson(json));
        return items;
    }

    /** Comments matching the clause, oldest first. */
    public List<Comment> getComments(String where) {
        List<Comment> comments = new ArrayList<>();
        for (JSONObject json : readJson("comments", where, "date, comment_id"))
            comments.add(Comment.fromJson(json, json.optInt("post_id")));
        return comments;
    }

    public void saveComments(List<Comment> comments) {
        db.beginTransaction();
        try {
            for (Comment comment : comments) {
                ContentValues values = new ContentValues();
                values.put("comment_id", comment.id);
                values.put("comment_post_id", comment.postId);
                values.put("date", comment.date);
                values.put("json", Comment.toJson(comment).toString());
                // Rows are replaced by comment_id, so refreshing a post's comments updates earlier
                // copies, while stored comments missing from the new list stay.
                db.insertWithOnConflict("comments", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
