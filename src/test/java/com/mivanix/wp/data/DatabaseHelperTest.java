/*
 * Tests DatabaseHelper's category-tree queries, post saving with term relations, and comment
 * reads. The database is opened before each test and closed after it. Before each test the same
 * six-category tree is inserted, and the tree test reads it directly.
 */
package com.mivanix.wp.data;

import android.app.Application;

import com.mivanix.wp.api.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);

    @Before
    public void open() throws Exception {
        db.open();
        // 1 > 3 > 5, 1 > 4, 2 > 6
        db.insertCategories(JsonParser.parseCategories("[{\"id\":1,\"name\":\"a\",\"parent\":0},{\"id\":2,\"name\":\"b\",\"parent\":0},"
                + "{\"id\":3,\"name\":\"c\",\"parent\":1},{\"id\":4,\"name\":\"d\",\"parent\":1},"
                + "{\"id\":5,\"name\":\"e\",\"parent\":3},{\"id\":6,\"name\":\"f\",\"parent\":2}]"));
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Maps categories to their ids in the order returned, so the assertions also check order.
     */
    private static List<Integer> ids(List<CategoryItem> categories) {
        List<Integer> ids = new ArrayList<>();
        for (CategoryItem category : categories)
            ids.add(category.getId());
        return ids;
    }

    @Test
    public void childrenAreOneLevelAndSubCategoriesEveryLevel() {
        // getChildCategories returns only direct children (3 and 4 under 1), while
        // getSubCategories also follows 3 down to 5.
        assertEquals(Arrays.asList(3, 4), ids(db.getChildCategories(1)));
        assertEquals(Arrays.asList(3, 4, 5), ids(DatabaseHelper.getSubCategories(1, app)));
        // Category 3 has child 5 and 5 has none, and a leaf's subcategory list is empty.
        assertTrue(db.hasChildren(3));
        assertFalse(db.hasChildren(5));
        assertTrue(DatabaseHelper.getSubCategories(5, app).isEmpty());
    }

    @Test
    public void savedPostsAreFoundByTheirTermRelationsAndResavingReplacesThem() throws Exception {
        // Post 7 is linked to categories 3 and 5, and post 8 to 6, so the single relation for 6
        // leads to post 8, titled "y".
        db.savePosts(JsonParser.parsePosts("[{\"id\":7,\"title\":\"x\",\"categories\":[3,5]},{\"id\":8,\"title\":\"y\",\"categories\":[6]}]"));
        List<TermRelation> inSix = db.getTermRelations("term_taxonomy_id in (6)");
        assertEquals(1, inSix.size());
        assertEquals("y", db.getPosts("post_id = " + inSix.get(0).getPostId()).get(0).getTitle());

        // Saving post 7 again replaces its title and its relations, leaving two posts, no links to
        // 3 or 5, and one link to 4.
        db.savePosts(JsonParser.parsePosts("[{\"id\":7,\"title\":\"z\",\"categories\":[4]}]"));
        assertEquals(2, db.getPosts("").size());
        assertEquals("z", db.getPosts("post_id=7").get(0).getTitle());
        assertTrue(db.getTermRelations("term_taxonomy_id in (3,5)").isEmpty());
        assertEquals(7, db.getTermRelations("term_taxonomy_id in (4)").get(0).getPostId());
    }

    @Test
    public void commentsAreReadByTheirPost() throws Exception {
        // Two comments for post 40 and one for post 39; reading post 40's comments returns the
        // earlier date first, so "b" (01-01) comes before "a" (01-02).
        db.saveComments(JsonParser.parseComments("[{\"id\":1,\"author\":\"a\",\"date\":\"2026-01-02\"},{\"id\":2,\"author\":\"b\",\"date\":\"2026-01-01\"}]", 40));
        db.saveComments(JsonParser.parseComments("[{\"id\":3,\"author\":\"c\"}]", 39));
        List<Comment> comments = db.getComments("comment_post_id=40");
        assertEquals(2, comments.size());
        assertEquals("b", comments.get(0).getAuthor());
        assertEquals("a", comments.get(1).getAuthor());
        assertEquals(1, db.getComments("comment_post_id=39").size());
    }
}
