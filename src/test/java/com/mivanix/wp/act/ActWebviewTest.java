/*
 * Checks that Act_Webview loads the address passed under EXTRA_URL into its WebView, reading back
 * the last URL the WebView's shadow loaded.
 */
package com.mivanix.wp.act;

import android.content.Intent;
import android.webkit.WebView;

import com.hamirat.wp2app6946919.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActWebviewTest {
    @Test
    public void theGivenAddressLoads() {
        // The address is given in the launch intent, so it is in place before onCreate runs.
        Act_Webview activity = Robolectric.buildActivity(Act_Webview.class, new Intent(RuntimeEnvironment.getApplication(), Act_Webview.class)
                .putExtra(Act_Webview.EXTRA_URL, "http://127.0.0.1:8080/about")).setup().get();
        assertEquals("http://127.0.0.1:8080/about", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
