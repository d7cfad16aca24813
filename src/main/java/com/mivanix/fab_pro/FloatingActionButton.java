package com.mivanix.fab_pro;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * A round button: an oval in the normal colour, in the pressed colour while pressed, with its
 * image centred (scaled down only if larger than the button). Size 0 is 56dp, size 1 (mini) 40dp.
 * The label text is shown by a FloatingActionMenu beside the button.
 */
public class FloatingActionButton extends ImageButton {

    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    private static final int NORMAL_DP = 56;
    private static final int MINI_DP = 40;
    private static final int SHADOW_DP = 4;

    private int buttonSize = SIZE_NORMAL;
    private int colorNormal = 0xFF3F51B5;
    private int colorPressed = 0xFF303F9F;
    private boolean showShadow = true;
    private String labelText = "";
    /** The label a FloatingActionMenu made for this button, or null. */
    TextView labelView;

    public FloatingActionButton(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
        setPadding(0, 0, 0, 0);
        setClickable(true);
        updateBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            OvalOutline.apply(this);
        }
        updateShadow();
    }

    /** SIZE_NORMAL (0, 56dp) or SIZE_MINI (1, 40dp). */
    public void setButtonSize(int size) {
        if (buttonSize != size) {
            buttonSize = size;
            requestLayout();
        }
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    /** A shadow under the oval (an elevation, Android 5 and later; nothing before). */
    public void setShowShadow(boolean show) {
        showShadow = show;
        updateShadow();
    }

    public void setLabelText(String text) {
        labelText = text;
        if (labelView != null) {
            labelView.setText(labelText);
        }
    }

    public String getLabelText() {
        return labelText;
    }

    int getColorNormal() {
        return colorNormal;
    }

    int getColorPressed() {
        return colorPressed;
    }

    /** The button's diameter in pixels. */
    int getDiameter() {
        int dp = buttonSize == SIZE_MINI ? MINI_DP : NORMAL_DP;
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    float getShadowElevation() {
        return showShadow ? SHADOW_DP * getResources().getDisplayMetrics().density : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int diameter = getDiameter();
        setMeasuredDimension(diameter, diameter);
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, oval(colorPressed));
        background.addState(new int[0], oval(colorNormal));
        setBackgroundDrawable(background);
    }

    private static Drawable oval(int color) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(color);
        return oval;
    }

    private void updateShadow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(getShadowElevation());
        }
    }

    /** The shadow follows the oval, whatever the background's colour. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static class OvalOutline extends ViewOutlineProvider {
        static void apply(View view) {
            view.setOutlineProvider(new OvalOutline());
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        }
    }
}
