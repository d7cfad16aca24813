/*
 * Shows one post or page from the launching intent. A notification gives an id, a menu item of
 * type 1 gives an id in its value, and other launches carry the post's JSON. An id is looked up in
 * the local store; when it is absent, the post is fetched from the site, saved to the store and
 * then shown. showPost fills the title, content and lead image, and adds a comments button for
 * posts and a gallery link when the post has images.
 */
package com.mivanix.wp.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.JsonParser;
import com.mivanix.wp.api.UrlBuilder;
import com.mivanix.wp.api.request.HttpTask;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.data.MenuItem2;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.image.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One post or page. Extras: "ext_json_post" (a Post from the lists, parentList "mainPost", or a
 * MenuItem2 from the menus, "appPost") or, for "notification", only "id"; "commentCount". A menu
 * item of type 1 names its post by its value. A post read by id comes from the store or, when not
 * there, from the site.
 */
public class ActViewPost extends AppCompatActivity {
    private Context context;
    private AppSettings settings;
    /**
     * Shown on the comments button. It starts from the extra (0 when absent) and is replaced by
     * the count of a post read by id, which must happen before showPost reads it.
     */
    private int commentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_view_post);
        context = this;
        settings = new AppSettings(context);
        findViewById(R.id.view_post_layout).setBackgroundColor(Color.parseColor(settings.getBackgroundColor()));
        Intent intent = getIntent();
        commentCount = intent.getIntExtra("commentCount", 0);
        try {
            // A notification launch carries no JSON, only the id; a missing id gives 0.
            if ("notification".equals(intent.getStringExtra("parentList"))) {
                loadPost(intent.getIntExtra("id", 0));
            } else {
                // The same JSON is read first as a menu item, to learn its type, and otherwise
                // shown as a Post.
                JSONObject json = new JSONObject(intent.getStringExtra("ext_json_post"));
                MenuItem2 item = MenuItem2.fromJson(json);
                // Only a menu item of type 1 is fetched by id. Any other menu item's JSON is shown
                // as a page without comments, and a list post is shown as a post with comments.
                if ("appPost".equals(intent.getStringExtra("parentList")) && item.getType() == 1)
                    loadPost(Integer.parseInt(item.getValue().trim()));
                else
                    showPost(Post.fromJson(json), "mainPost".equals(intent.getStringExtra("parentList")));
            }
        } catch (JSONException ex) {
            // Malformed JSON leaves the screen with only its layout and background.
            ex.printStackTrace();
        }
    }

    private void loadPost(final int id) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.open();
        // When a row's post_id matches, the first stored row is shown without a network call.
        List<Post> stored = databaseHelper.getPosts("post_id=?", String.valueOf(id));
        databaseHelper.close();
        if (stored.size() > 0) {
            commentCount = stored.get(0).getCommentCount();
            showPost(stored.get(0), true);
            return;
        }
        HttpTask task = new HttpTask(context, UrlBuilder.getPostUrl(id));
        task.setCallback(new HttpTask.ResponseCallback() {
            @Override
            public void onSuccess(String data, int successCode) {
                try {
                    List<Post> posts = JsonParser.parsePosts(data);
                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                    databaseHelper.open();
                    databaseHelper.savePosts(posts);
                    databaseHelper.close();
                    // An empty result makes get(0) throw; the catch turns that, and any parse or
                    // store failure, into the offline message.
                    commentCount = posts.get(0).getCommentCount();
                    showPost(posts.get(0), true);
                } catch (Exception ex) {
                    onError(ex, -1);
                }
            }

            @Override
            public void onError(Exception ex, int errorCode) {
                Snackbar.make(findViewById(R.id.view_post_layout), R.string.offline_mode, Snackbar.LENGTH_LONG).show();
            }
        });
        task.execute();
    }

    /** Shows a post or page; only a post (isPost) offers its comments. */
    private void showPost(final Post post, boolean isPost) {
        TextView title = (TextView) findViewById(R.id.view_post_title);
        title.setText(post.getTitle());
        title.setTypeface(settings.getTypeface());
        title.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        title.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));
        TextView content = (TextView) findViewById(R.id.view_post_content);
        content.setText(Html.fromHtml(post.getContent()));
        content.setTypeface(settings.getTypeface());
        // An empty image address leaves the image view as the layout sets it.
        if (post.getImage().length() > 0) {
            ImageView image = (ImageView) findViewById(R.id.view_post_image);
            image.setVisibility(View.VISIBLE);
            new ImageLoader(context).display(post.getImage(), image);
        }
        if (isPost) {
            Button comments = (Button) findViewById(R.id.view_post_comments);
            // The comments string is formatted with commentCount as set before this call.
            comments.setText(getString(R.string.comments, commentCount));
            comments.setVisibility(View.VISIBLE);
            comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, ActComments.class).putExtra("id", post.getId())
                            .putExtra("commentStatus", post.getCommentStatus()));
                }
            });
        }
        if (post.getImages().size() > 0) {
            View gallery = findViewById(R.id.view_post_gallery);
            gallery.setVisibility(View.VISIBLE);
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copied into an ArrayList because this extra accepts only that type.
                    startActivity(new Intent(context, ActGallery.class)
                            .putStringArrayListExtra("images", new ArrayList<>(post.getImages()))
                            .putExtra("title", post.getTitle()));
                }
            });
        }
    }
}
