/*
 * Inflates a shadow and a card that holds a query field, a voice button, a divider and a
 * suggestion list, then wires them together. Tapping the shadow closes the box, and the search
 * action or Enter submits the query. Each typed change goes first to the query listener and falls
 * through to the adapter's filter unless the listener handles it. open and close fade the whole
 * view with its shared animator, show or hide the keyboard and the list, and report to the
 * open/close listener.
 */
package com.mivanix.searchview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hamirat.wp2app6946919.R;

/**
 * A search box over the screen: a query field and a list of suggestions in a card, with a shadow
 * behind it. It stays hidden until open() is called.
 */
public class SearchView extends FrameLayout {

    public static final int VERSION_TOOLBAR = 1000;
    public static final int VERSION_MARGINS_TOOLBAR_SMALL = 2000;
    public static final int THEME_LIGHT = 3000;

    /**
     * onQueryTextChange returning true keeps the adapter from filtering; submit does not use the
     * result of onQueryTextSubmit.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    /**
     * Called on every open or close call, even when the view is already in that state.
     */
    public interface OnOpenCloseListener {
        void onClose();

        void onOpen();
    }

    private View shadow;
    private CardView card;
    private EditText editText;
    private ImageButton voiceButton;
    private View divider;
    private RecyclerView recyclerView;

    /**
     * May be null; filtering and suggestion colouring are then skipped.
     */
    private SuggestionAdapter adapter;
    private OnQueryTextListener queryTextListener;
    private OnOpenCloseListener openCloseListener;

    private int version = VERSION_TOOLBAR;
    private int versionMargins = VERSION_MARGINS_TOOLBAR_SMALL;
    private int theme = THEME_LIGHT;
    private boolean themeSuggestions;
    /**
     * In milliseconds; open and close both use it.
     */
    private int animationDuration = 300;
    // True while setText puts text in, so the change is not reported.
    private boolean settingText;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
        shadow = findViewById(R.id.search_shadow);
        card = (CardView) findViewById(R.id.search_card);
        editText = (EditText) findViewById(R.id.search_edit_text);
        voiceButton = (ImageButton) findViewById(R.id.search_voice);
        divider = findViewById(R.id.search_divider);
        recyclerView = (RecyclerView) findViewById(R.id.search_recycler_view);
        // The list shows no rows until it has a layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        shadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null when the keyboard's action key fires, so Enter is only
                // recognised from a key event.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    // A hardware Enter sends both a down and an up event; submitting only on the
                    // down event (or when there is no event) fires once per press, while returning
                    // true consumes both.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        submit();
                    }
                    return true;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text put in by setText is not passed on to the listener or the filter.
                if (settingText) {
                    return;
                }
                String text = s.toString();
                boolean handled = queryTextListener != null && queryTextListener.onQueryTextChange(text);
                if (!handled && adapter != null) {
                    adapter.filter(text);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Must run after the views are found, because these setters change the card, the field and
        // the divider.
        setVersion(version);
        setVersionMargins(versionMargins);
        setTheme(theme, false);
        // The view starts hidden; only open shows it.
        setVisibility(GONE);
    }

    /** VERSION_TOOLBAR gives the card rounded corners. */
    public void setVersion(int version) {
        this.version = version;
        card.setRadius(dp(4));
    }

    /** Margins of the card: 4dp (VERSION_MARGINS_TOOLBAR_SMALL). */
    public void setVersionMargins(int versionMargins) {
        this.versionMargins = versionMargins;
        int margin = dp(4);
        // The cast needs the card's parent in the layout to be a FrameLayout.
        LayoutParams params = (LayoutParams) card.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
        card.setLayoutParams(params);
    }

    /**
     * THEME_LIGHT gives light colours. With themeSuggestions the suggestion rows take the theme's
     * text colour too.
     */
    public void setTheme(int theme, boolean themeSuggestions) {
        this.theme = theme;
        this.themeSuggestions = themeSuggestions;
        Context context = getContext();
        card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.search_light_background));
        editText.setTextColor(ContextCompat.getColor(context, R.color.search_light_text));
        editText.setHintTextColor(ContextCompat.getColor(context, R.color.search_light_hint));
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.search_light_divider));
        // setAdapter also calls this, so the theme and the adapter can be set in either order.
        applySuggestionTheme();
    }

    public void setTypeFace(Typeface typeface) {
        editText.setTypeface(typeface);
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    /** Query text size in sp. */
    public void setTextSize(float size) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setDivider(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }

    public void setVoice(boolean show) {
        voiceButton.setVisibility(show ? VISIBLE : GONE);
    }

    /** The voice button's description; there is no recogniser here. */
    public void setVoiceText(String text) {
        voiceButton.setContentDescription(text);
    }

    /** Length of the open/close fade in ms. */
    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    /** Colour of the shadow behind the box. */
    public void setShadowColor(int color) {
        shadow.setBackgroundColor(color);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnOpenCloseListener(OnOpenCloseListener listener) {
        openCloseListener = listener;
    }

    public void setAdapter(SuggestionAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        applySuggestionTheme();
    }

    /** Shows the view and the suggestions for the current text, and focuses the query. */
    public void open(boolean animate) {
        // The listener is removed before cancelling; otherwise cancelling a running close fade
        // would run its end callback and set the view GONE again.
        animate().setListener(null);
        animate().cancel();
        if (adapter != null) {
            // Fills the list from whatever text the field already holds.
            adapter.filter(editText.getText().toString());
        }
        recyclerView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        if (animate) {
            // Starts fully transparent, then fades in over animationDuration.
            setAlpha(0f);
            animate().alpha(1f).setDuration(animationDuration);
        } else {
            setAlpha(1f);
        }
        editText.requestFocus();
        // Posted so the keyboard is requested on a later pass of the message loop, after the
        // visibility change and the focus request.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService can return null, so the keyboard calls are guarded.
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        if (openCloseListener != null) {
            openCloseListener.onOpen();
        }
    }

    /** Hides the keyboard, the suggestions and the view. */
    public void close(boolean animate) {
        animate().setListener(null);
        animate().cancel();
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        editText.clearFocus();
        recyclerView.setVisibility(GONE);
        // Fades only when the view is currently visible; in every other case it is hidden at once.
        if (animate && getVisibility() == VISIBLE) {
            animate().alpha(0f).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Drops this listener so later animations on the shared animator do not run
                    // it.
                    animate().setListener(null);
                    setVisibility(GONE);
                    // Alpha goes back to 1 so the hidden view is not left transparent for whatever
                    // shows it next.
                    setAlpha(1f);
                }
            });
        } else {
            setVisibility(GONE);
            setAlpha(1f);
        }
        // Reported right away, before an animated fade has finished.
        if (openCloseListener != null) {
            openCloseListener.onClose();
        }
    }

    /** Puts the text in the query and submits it. */
    public void setQuery(CharSequence query) {
        // Because setText suppresses the change report, only onQueryTextSubmit hears about this
        // text.
        setText(query);
        submit();
    }

    /** Puts the text in the query without reporting a change. */
    public void setText(CharSequence text) {
        settingText = true;
        editText.setText(text);
        // Moves the caret to the end of the new text.
        editText.setSelection(editText.length());
        // The text watcher runs inside editText.setText, so the flag covers it and can be cleared
        // here.
        settingText = false;
    }

    private void submit() {
        if (queryTextListener != null) {
            // Sends the text as it stands, untrimmed and possibly empty.
            queryTextListener.onQueryTextSubmit(editText.getText().toString());
        }
    }

    private void applySuggestionTheme() {
        // Applies the colour only when an adapter is set and themeSuggestions is on.
        if (adapter != null && themeSuggestions) {
            adapter.setTextColor(ContextCompat.getColor(getContext(), R.color.search_light_text));
        }
    }

    private int dp(int value) {
        // Rounded to whole pixels: 4dp at density 2.625 gives 10.5, which becomes 11.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
