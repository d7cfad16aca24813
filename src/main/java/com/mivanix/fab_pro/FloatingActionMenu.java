package com.mivanix.fab_pro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A round menu button, with an icon view of its own, that opens a stack of FloatingActionButtons,
 * each with a label beside it showing the button's label text.
 *
 * <p>The menu button sits in the corner given by the open direction and the label side: opening
 * up (0) puts it at the bottom and stacks the buttons above it, opening down (1) puts it at the
 * top and stacks them below, the first added nearest. Labels on the left (0) put the buttons at the
 * right edge, labels on the right (1) at the left edge. The view's padding is the distance from its
 * edges.
 *
 * <p>Closed, only the menu button shows and touches elsewhere pass through the view. Open, all
 * buttons and non-empty labels show. A toggle plays the icon toggle animator set when one is given,
 * and the state read by {@link #isOpened()} changes when that set ends, so its listeners still see
 * the state from before the toggle.
 */
public class FloatingActionMenu extends ViewGroup {

    public static final int OPEN_UP = 0;
    public static final int OPEN_DOWN = 1;
    public static final int LABELS_ON_LEFT = 0;
    public static final int LABELS_ON_RIGHT = 1;

    private static final int ANIMATION_MS = 150;
    private static final int LABEL_GAP_DP = 8;

    private final float density;
    private final FloatingActionButton menuButton;
    private final ImageView iconView;
    private final TextView menuLabel;
    private final List<FloatingActionButton> buttons = new ArrayList<FloatingActionButton>();

    private int openDirection = OPEN_UP;
    private int labelPosition = LABELS_ON_LEFT;
    private int buttonSpacing;
    private int columnWidth;

    /** The state isOpened() answers; changes when a toggle's icon animation ends. */
    private boolean opened;
    /** Whether the buttons show; changes at once on a toggle. */
    private boolean shownOpen;
    private boolean toggling;
    private boolean menuButtonHidden;
    private boolean closedOnTouchOutside;
    private View.OnClickListener menuButtonClickListener;
    private AnimatorSet iconToggleSet;

    private int labelTextColor = Color.WHITE;
    private int labelBackgroundColor = 0xCC333333;
    private Typeface labelTypeface;

    private final Animator.AnimatorListener toggleEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            opened = shownOpen;
            toggling = false;
        }
    };

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        buttonSpacing = dp(8);

        menuButton = new FloatingActionButton(context);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuButtonClickListener != null) {
                    menuButtonClickListener.onClick(v);
                } else {
                    toggle(true);
                }
            }
        });

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setClickable(false);
        iconView.setFocusable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Same height as the button, and drawn after it, so the icon stays on top.
            iconView.setElevation(menuButton.getShadowElevation());
        }

        menuLabel = makeLabel(menuButton);

        addView(menuButton);
        addView(iconView);
        addView(menuLabel);
    }

    // ---- menu button ----

    /** The view showing the menu button's icon; set a drawable on it. */
    public ImageView getMenuIconView() {
        return iconView;
    }

    public void setMenuButtonColorNormal(int color) {
        menuButton.setColorNormal(color);
    }

    public int getMenuButtonColorNormal() {
        return menuButton.getColorNormal();
    }

    public void setMenuButtonColorPressed(int color) {
        menuButton.setColorPressed(color);
    }

    public int getMenuButtonColorPressed() {
        return menuButton.getColorPressed();
    }

    /** The label beside the menu button, shown while the menu is open; empty shows none. */
    public void setMenuButtonLabelText(String text) {
        menuButton.setLabelText(text);
        updateLabelVisibility(menuLabel);
        requestLayout();
    }

    /** When set, a click on the menu button goes to this listener instead of toggling the menu. */
    public void setOnMenuButtonClickListener(View.OnClickListener listener) {
        menuButtonClickListener = listener;
    }

    /** Hides the menu button (closing the menu first), scaling it away when animate is true. */
    public void hideMenuButton(boolean animate) {
        if (menuButtonHidden) {
            return;
        }
        menuButtonHidden = true;
        if (shownOpen) {
            close(animate);
        }
        hideView(menuButton, animate, true);
        hideView(iconView, animate, true);
    }

    /** Shows the menu button again, scaling it in when animate is true. */
    public void showMenuButton(boolean animate) {
        if (!menuButtonHidden) {
            return;
        }
        menuButtonHidden = false;
        showView(menuButton, animate, true);
        showView(iconView, animate, true);
    }

    // ---- layout of the stack ----

    /** OPEN_UP (0): menu button at the bottom, opening upwards; OPEN_DOWN (1): at the top, downwards. */
    public void setOpenDirection(int direction) {
        openDirection = direction;
        requestLayout();
    }

    /** LABELS_ON_LEFT (0): buttons at the right edge; LABELS_ON_RIGHT (1): buttons at the left edge. */
    public void setLabelPosition(int position) {
        labelPosition = position;
        requestLayout();
    }

    /** Space between two buttons of the stack, in dp. */
    public void setButtonSpacing(int spacingDp) {
        buttonSpacing = dp(spacingDp);
        requestLayout();
    }

    // ---- buttons ----

    /** Adds a button to the stack, after those added before, with a label showing its label text. */
    public void addMenuButton(FloatingActionButton button) {
        TextView label = makeLabel(button);
        button.setVisibility(shownOpen ? VISIBLE : INVISIBLE);
        buttons.add(button);
        addView(button);
        addView(label);
    }

    // ---- opening and closing ----

    public boolean isOpened() {
        return opened;
    }

    public void toggle(boolean animate) {
        if (opened) {
            close(animate);
        } else {
            open(animate);
        }
    }

    /** Shows all buttons and labels; ignored while open or while a toggle animation runs. */
    public void open(boolean animate) {
        if (opened || toggling) {
            return;
        }
        shownOpen = true;
        for (View row : rowsFromMenuButton()) {
            if (row != menuButton) {
                showView(row, animate, false);
            }
            TextView label = labelOf(row);
            if (hasText(label)) {
                showView(label, animate, false);
            }
        }
        playIconToggle();
    }

    /** Hides all but the menu button; ignored while closed or while a toggle animation runs. */
    public void close(boolean animate) {
        if (!opened || toggling) {
            return;
        }
        shownOpen = false;
        for (View row : rowsFromMenuButton()) {
            if (row != menuButton) {
                hideView(row, animate, false);
            }
            hideView(labelOf(row), animate, false);
        }
        playIconToggle();
    }

    /** Played on each open and close; the open state changes when it ends. */
    public void setIconToggleAnimatorSet(AnimatorSet set) {
        if (iconToggleSet != null) {
            iconToggleSet.removeListener(toggleEndListener);
            if (iconToggleSet.isStarted()) {
                iconToggleSet.end();
            }
        }
        opened = shownOpen;
        toggling = false;
        iconToggleSet = set;
        if (set != null) {
            set.addListener(toggleEndListener);
        }
    }

    /** When true, a touch outside the buttons closes an open menu. */
    public void setClosedOnTouchOutside(boolean close) {
        closedOnTouchOutside = close;
    }

    // ---- label style ----

    public void setMenuLabelTextColor(int color) {
        labelTextColor = color;
        for (TextView label : allLabels()) {
            label.setTextColor(color);
        }
    }

    public void setMenuLabelBackgroundColor(int color) {
        labelBackgroundColor = color;
        for (TextView label : allLabels()) {
            label.setBackgroundDrawable(labelBackground());
        }
    }

    public void setMenuLabelTypeface(Typeface typeface) {
        labelTypeface = typeface;
        for (TextView label : allLabels()) {
            label.setTypeface(typeface);
        }
        requestLayout();
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only when no button took the touch. Closed, it passes through.
        if (!closedOnTouchOutside || !shownOpen) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            close(true);
        }
        return true;
    }

    // ---- measure and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int gap = dp(LABEL_GAP_DP);
        columnWidth = 0;
        List<View> rows = rowsFromMenuButton();
        for (View row : rows) {
            row.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            columnWidth = Math.max(columnWidth, row.getMeasuredWidth());
        }
        int diameter = menuButton.getMeasuredWidth();
        iconView.measure(MeasureSpec.makeMeasureSpec(diameter, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(diameter, MeasureSpec.EXACTLY));

        int labelSpec = MeasureSpec.UNSPECIFIED;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int room = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()
                    - columnWidth - gap;
            labelSpec = MeasureSpec.makeMeasureSpec(Math.max(0, room), MeasureSpec.AT_MOST);
        }

        int labelWidth = 0;
        int height = 0;
        for (View row : rows) {
            TextView label = labelOf(row);
            label.measure(labelSpec, MeasureSpec.UNSPECIFIED);
            int rowHeight = row.getMeasuredHeight();
            if (hasText(label)) {
                labelWidth = Math.max(labelWidth, label.getMeasuredWidth());
                rowHeight = Math.max(rowHeight, label.getMeasuredHeight());
            }
            height += rowHeight;
        }
        height += buttonSpacing * (rows.size() - 1) + getPaddingTop() + getPaddingBottom();
        int width = columnWidth + (labelWidth > 0 ? gap + labelWidth : 0)
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int gap = dp(LABEL_GAP_DP);
        boolean labelsLeft = labelPosition != LABELS_ON_RIGHT;
        boolean up = openDirection != OPEN_DOWN;
        int centerX = labelsLeft
                ? r - l - getPaddingRight() - columnWidth / 2
                : getPaddingLeft() + columnWidth / 2;
        int y = up ? b - t - getPaddingBottom() : getPaddingTop();

        for (View row : rowsFromMenuButton()) {
            TextView label = labelOf(row);
            int size = row.getMeasuredWidth();
            int rowHeight = Math.max(row.getMeasuredHeight(), hasText(label) ? label.getMeasuredHeight() : 0);
            int top = up ? y - rowHeight : y;
            int centerY = top + rowHeight / 2;
            row.layout(centerX - size / 2, centerY - size / 2, centerX - size / 2 + size, centerY - size / 2 + size);
            if (row == menuButton) {
                iconView.layout(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
            }

            int labelWidth = label.getMeasuredWidth();
            int labelHeight = label.getMeasuredHeight();
            int labelLeft = labelsLeft
                    ? centerX - columnWidth / 2 - gap - labelWidth
                    : centerX + columnWidth / 2 + gap;
            int labelTop = centerY - labelHeight / 2;
            label.layout(labelLeft, labelTop, labelLeft + labelWidth, labelTop + labelHeight);

            y = up ? top - buttonSpacing : top + rowHeight + buttonSpacing;
        }
    }

    // ---- helpers ----

    /** The menu button, then the added buttons in order. */
    private List<View> rowsFromMenuButton() {
        List<View> rows = new ArrayList<View>(buttons.size() + 1);
        rows.add(menuButton);
        rows.addAll(buttons);
        return rows;
    }

    private List<TextView> allLabels() {
        List<TextView> labels = new ArrayList<TextView>(buttons.size() + 1);
        for (View row : rowsFromMenuButton()) {
            labels.add(labelOf(row));
        }
        return labels;
    }

    private static TextView labelOf(View row) {
        return ((FloatingActionButton) row).labelView;
    }

    private static boolean hasText(TextView label) {
        return !TextUtils.isEmpty(label.getText());
    }

    /** A label for the button: shows its label text. */
    private TextView makeLabel(final FloatingActionButton button) {
        TextView label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setTextColor(labelTextColor);
        label.setBackgroundDrawable(labelBackground());
        if (labelTypeface != null) {
            label.setTypeface(labelTypeface);
        }
        label.setPadding(dp(8), dp(4), dp(8), dp(4));
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setText(button.getLabelText());
        button.labelView = label;
        updateLabelVisibility(label);
        return label;
    }

    private void updateLabelVisibility(TextView label) {
        label.setVisibility(shownOpen && hasText(label) ? VISIBLE : INVISIBLE);
    }

    private GradientDrawable labelBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(4));
        background.setColor(labelBackgroundColor);
        return background;
    }

    private void playIconToggle() {
        if (iconToggleSet == null) {
            opened = shownOpen;
            return;
        }
        toggling = true;
        iconToggleSet.start();
    }

    /** Fades the view in (and scales it in when scale is true). */
    private void showView(View view, boolean animate, boolean scale) {
        view.animate().cancel();
        view.setVisibility(VISIBLE);
        if (!animate) {
            view.setAlpha(1f);
            view.setScaleX(1f);
            view.setScaleY(1f);
            return;
        }
        view.setAlpha(0f);
        if (scale) {
            view.setScaleX(0f);
            view.setScaleY(0f);
        }
        view.animate().alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(ANIMATION_MS).setListener(null);
    }

    /** Fades the view out (and scales it away when scale is true), then makes it invisible. */
    private void hideView(final View view, boolean animate, boolean scale) {
        view.animate().cancel();
        if (!animate || view.getVisibility() != VISIBLE) {
            view.setVisibility(INVISIBLE);
            return;
        }
        view.animate().alpha(0f).scaleX(scale ? 0f : 1f).scaleY(scale ? 0f : 1f)
                .setDuration(ANIMATION_MS).setListener(new AnimatorListenerAdapter() {
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled) {
                            view.setVisibility(INVISIBLE);
                        }
                    }
                });
    }

    private int dp(float value) {
        return Math.round(value * density);
    }
}
