/*
 * Shows the comments for one post, identified by the "id" extra, and lets the user send a new one.
 * onCreate must call initViews before applyCommentStatus and setupListeners, because both use the
 * views it finds. applyCommentStatus fills the shared comments list from the network, from the
 * local database, or not at all, and the adapter renders that same list. Comments fetched online
 * are written back to the database, so a later visit without a connection can show them. The
 * toolbar's add button opens a dialog that checks the name, email and text, sends the comment in
 * the background, and reports the result with a toast.
 */
package com.mivanix.wp.act;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hamirat.wp2app6946919.R;
import com.mivanix.fab_pro.FabIconDrawable;
import com.mivanix.wp.adapter.CommentAdapter;
import com.mivanix.wp.api.AppSettings;
import com.mivanix.wp.api.JsonParser;
import com.mivanix.wp.api.NetworkUtils;
import com.mivanix.wp.api.UrlBuilder;
import com.mivanix.wp.api.request.HttpTask;
import com.mivanix.wp.data.Comment;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.data.Post;
import com.mivanix.wp.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class ActComments extends AppCompatActivity {
    /**
     * Number of comments requested per call. The offset is taken from comments.size(), so one call
     * to loadOnlineComments fetches at most 100 comments, starting after those already held.
     */
    private static int pageSize = 100;
    /**
     * Created in applyCommentStatus and passed to the adapter, so anything added here and followed
     * by notifyDataSetChanged is what the list shows.
     */
    private List<Comment> comments;
    private Context context;
    private int postId;
    private CommentAdapter commentAdapter;
    private RecyclerView commentRecyclerView;
    private Typeface typeface;
    private ImageView addCommentButton;
    private AppSettings settings;
    /**
     * Sums dy while scrolling in one direction. It is read and reset only by the scroll listener,
     * which flips toolbarVisible when the sum passes 20 pixels.
     */
    private int scrollDistance = 0;
    private boolean toolbarVisible = true;
    private ProgressBar loadingBar;

    // Accepts any text of at least four characters that contains an '@'
    private boolean isValidEmail(String target) {
        int count = target.length();
        if (count < 4)
            return false;
        String temp;
        // Example: "a@bc" passes, with four characters and '@' at index 1, while "a@b" is rejected
        // by the length check before the loop runs.
        for (int i = 0; i < count; i++) {
            temp = String.valueOf(target.charAt(i));
            if (temp.equals("@"))
                return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_comment);
        context = this;
        settings = new AppSettings(context);
        typeface = settings.getTypeface();
        //get ID from previous Activity
        postId = getIntent().getExtras().getInt("id");

        // Read here but only used in applyCommentStatus when comment sending is enabled. It is
        // upper-cased there, so in that case the intent must carry this extra.
        String commentStatus = getIntent().getExtras().getString("commentStatus");

        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
        // status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(settings.getPrimaryColor()));
        }
        // This order matters: initViews assigns commentRecyclerView, addCommentButton and
        // loadingBar, and both calls below dereference them.
        initViews();

        applyCommentStatus(commentStatus);

        setupListeners();


    }


    private void setupListeners() {
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked on every tap rather than once at start, so the dialog
                // opens only while a connection is present.
                if (NetworkUtils.isOnline(context)) {
                    showCommentDialog();
                } else {
                    showOfflineSnackbar();
                }

            }
        });
        commentRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Track the scroll direction, resetting once it passes 20 pixels either way
                if (scrollDistance > 20 && toolbarVisible) {
                    toolbarVisible = false;
                    scrollDistance = 0;
                } else if (scrollDistance < -20 && !toolbarVisible) {
                    toolbarVisible = true;
                    scrollDistance = 0;
                }

                // Trace: while visible, dy values of 8, 8 and 8 bring the sum to 24. The next
                // callback sees 24 > 20, sets the hidden state and resets the sum, and further
                // downward dy is then ignored until scrolling goes up.
                if ((toolbarVisible && dy > 0) || (!toolbarVisible && dy < 0)) {
                    scrollDistance += dy;
                }
            }
        });
    }

    private void initViews() {
        commentRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_comment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        commentRecyclerView.setHasFixedSize(true);
        commentRecyclerView.setLayoutManager(linearLayoutManager);
        commentRecyclerView.addItemDecoration(new GridSpacingDecoration(20, 20, 20, 20));
        addCommentButton = (ImageView) findViewById(R.id.toolbar_add_comment_act_comment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_act_comment);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor(settings.getActionBarTextColor()));
        toolbar.setBackgroundColor(Color.parseColor(settings.getPrimaryColor()));

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title_act_comment);

        // The toolbar title comes from the locally stored post. This expects the database to
        // already hold a row with this postId and uses the first match.
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.open();
        Post post = databaseHelper.getPosts("post_id=" + postId).get(0);
        databaseHelper.close();

        toolbarTitle.setText(post.getTitle());
        toolbarTitle.setTextColor(Color.parseColor(settings.getActionBarTextColor()));
        toolbarTitle.setTypeface(typeface);

        View mainLayout = findViewById(R.id.act_comment_main_layout);
        mainLayout.setBackgroundColor(Color.parseColor(settings.getBackgroundColor()));

        loadingBar = (ProgressBar) findViewById(R.id.progressBar_load_comments);
    }


    private void applyCommentStatus(String commentStatus) {
        comments = new ArrayList<>();
        // The adapter keeps a reference to this new list, which is why later addAll calls on
        // comments reach the screen.
        commentAdapter = new CommentAdapter(context, comments, findViewById(R.id.act_comment_main_layout));
        commentRecyclerView.setAdapter(commentAdapter);

        // Cases: online with the list enabled fetches from the server; list disabled shows a toast
        // whatever the network state; list enabled but offline reads the database.
        if (NetworkUtils.isOnline(context) && settings.isCommentListEnabled()) {
            loadOnlineComments();
        } else if (!settings.isCommentListEnabled()) {
            Toast.makeText(this, getResources().getString(R.string.hiden_comment), Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtils.isOnline(context)) {
            loadOfflineComments();
        }

        if (!settings.isCommentSendEnabled()) {
            addCommentButton.setVisibility(View.INVISIBLE);
        } else {

            // The add button shows only when sending is enabled in settings and the post's status
            // is "open" in any letter case, e.g. "Open"; any other status hides it.
            if (commentStatus.toUpperCase().equals("OPEN"))
                addCommentButton.setVisibility(View.VISIBLE);
            else
                addCommentButton.setVisibility(View.INVISIBLE);

        }

    }

    private void loadOfflineComments() {
        // Appends the comments stored for this post, such as those saved by loadOnlineComments, to
        // the list that is already on screen.
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        databaseHelper.open();
        List<Comment> storedComments = databaseHelper.getComments("comment_post_id=" + postId);
        databaseHelper.close();
        comments.addAll(storedComments);
        commentAdapter.notifyDataSetChanged();
    }

    public void loadOnlineComments() {
        // The progress bar is shown before the request and hidden in both callbacks. With an empty
        // list the offset is 0, so the first call asks for comments 0 to 99.
        loadingBar.setVisibility(View.VISIBLE);
        int currentIndex = comments.size();
        String url = UrlBuilder.getCommentsUrl(pageSize, currentIndex, postId);
        HttpTask task = new HttpTask(context, url);
        task.setCallback(new HttpTask.ResponseCallback() {
            @Override
            public void onSuccess(String result, int code) {
                try {
                    // Parsing and saving share one try block. If parsing throws, nothing is added
                    // or saved, and the bar is still hidden by the line after the catch.
                    comments.addAll(JsonParser.parseComments(result, postId));
                    commentAdapter.notifyDataSetChanged();
                    DatabaseHelper databaseHelper = new DatabaseHelper(context);
                    databaseHelper.open();
                    // The whole accumulated list is saved, not just the page that arrived.
                    databaseHelper.saveComments(comments);
                    databaseHelper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingBar.setVisibility(View.INVISIBLE);
                }
                loadingBar.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onError(Exception exception, int code) {
                showOfflineSnackbar();
                loadingBar.setVisibility(View.INVISIBLE);

            }
        });
        task.execute();
    }

    private void showCommentDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_comment);
        // Not cancelable, so back presses and outside touches leave it open. It closes only
        // through Cancel, a send that passes every check, or a send error.
        dialog.setCancelable(false);

        Button sendButton = (Button) dialog.findViewById(R.id.button_comment_send);
        Button cancelButton = (Button) dialog.findViewById(R.id.button_comment_cancel);
        sendButton.setHighlightColor(Color.parseColor(settings.getPrimaryColor()));
        cancelButton.setHighlightColor(Color.parseColor(settings.getPrimaryColor()));

        final EditText nameEditText = (EditText) dialog.findViewById(R.id.editText_comment_dialog_name);
        final TextInputLayout nameEditTextLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_name);
        final EditText emailEditText = (EditText) dialog.findViewById(R.id.editText_comment_dialog_email);
        final TextInputLayout emailEditTextLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_email);
        final EditText commentEditText = (EditText) dialog.findViewById(R.id.editText_comment_dialog_commentContent);
        final TextInputLayout commentEditTextLayout = (TextInputLayout) dialog.findViewById(R.id.input_layout_textLongMessage);
        TextView title = (TextView) dialog.findViewById(R.id.textView_dlg_title);
        title.setText(getResources().getString(R.string.sendNewComment));
        title.setTypeface(typeface);
        sendButton.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
        nameEditText.setTypeface(typeface);
        emailEditText.setTypeface(typeface);
        commentEditText.setTypeface(typeface);
        nameEditTextLayout.setTypeface(typeface);
        emailEditTextLayout.setTypeface(typeface);
        commentEditTextLayout.setTypeface(typeface);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString();
                String email = emailEditText.getText().toString();
                String content = commentEditText.getText().toString();
                // Checks run in order and stop at the first failure: name of at least 3
                // characters, then isValidEmail, then content of at least 3 characters, then a
                // connection.
                if (name.length() < 3) {
                    Toast.makeText(context, getResources().getString(R.string.incorrectName), Toast.LENGTH_SHORT).show();

                } else if (!isValidEmail(email)) {
                    Toast.makeText(context, getResources().getString(R.string.incorrectEmail), Toast.LENGTH_SHORT).show();

                } else if (content.length() < 3) {
                    Toast.makeText(context, getResources().getString(R.string.incorrectText), Toast.LENGTH_SHORT).show();

                } else if (!NetworkUtils.isOnline(context)) {
                    showOfflineSnackbar();
                } else {
                    String url = UrlBuilder.getSendCommentUrl(postId, name, email, "url", content, 0, 0, "", "");
                    HttpTask postCommentTask = new HttpTask(context, url);
                    postCommentTask.setCallback(new HttpTask.ResponseCallback() {
                        @Override
                        public void onSuccess(String result, int code) {
                            // Starts at 0, so a parse exception counts as failure. Only a parsed
                            // value of 1 shows the success toast.
                            int success = 0;
                            try {
                                success = JsonParser.parseCommentResult(result);
                            } catch (Exception e) {
                            }
                            if (success == 1) {
                                Toast.makeText(context, getResources().getString(R.string.sendSuccessfully), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(context, getResources().getString(R.string.sendError), Toast.LENGTH_SHORT).show();

                            }

                        }

                        @Override
                        public void onError(Exception exception, int code) {
                            dialog.dismiss();
                            showOfflineSnackbar();
                        }
                    });
                    postCommentTask.execute();
                    // The dialog closes as soon as the request starts. The toast or snackbar
                    // appears later from the callback, which uses the activity context and not the
                    // dialog.
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    private void showOfflineSnackbar() {
        // Uses the same root layout the adapter was given, and sets the snackbar's text view to
        // the app typeface.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.act_comment_main_layout), getResources().getString(R.string.offline_mode), Snackbar.LENGTH_LONG);
        View group = snackbar.getView();
        TextView textView = (TextView) group.findViewById(R.id.snackbar_text);
        textView.setTypeface(typeface);
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);

        // The first menu item gets an icon drawn from a string in the icon font asset, colored to
        // match the action bar text.
        Typeface rightTypeface = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        FabIconDrawable rightMenu = new FabIconDrawable(context);
        rightMenu.setTypeface(rightTypeface);
        rightMenu.setColor(Color.parseColor(settings.getActionBarTextColor()));
        rightMenu.setTextSize(25.0f);
        rightMenu.setText(getResources().getString(R.string.material_right));
        menu.getItem(0).setIcon(rightMenu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The back item finishes through onBackPressed, and the event is still passed to super
        // afterwards.
        if (id == R.id.action_back) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


}
