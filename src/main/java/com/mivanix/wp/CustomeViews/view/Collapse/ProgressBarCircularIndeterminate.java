package com.mivanix.wp.CustomeViews.view.Collapse;

import android.content.Context;
import android.view.View;

/**
 * A circular progress view. ActSplash constructs one and never shows it, so it draws nothing.
 */
public class ProgressBarCircularIndeterminate extends View {

    public ProgressBarCircularIndeterminate(Context context) {
        super(context);
    }
}
