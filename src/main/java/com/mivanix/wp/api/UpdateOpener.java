package com.mivanix.wp.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UpdateOpener {

    /** Opens the address of the new version with whatever the device uses for it. */
    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
