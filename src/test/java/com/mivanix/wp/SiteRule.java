package com.mivanix.wp;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import site.SiteServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the site stand-in for a test and points the app's site setting at it. */
public class SiteRule extends ExternalResource {
    public SiteServer site;

    @Override
    protected void before() {
        site = SiteServer.start();
        System.setProperty("site.url", site.url());
    }

    @Override
    protected void after() {
        site.stop();
        System.clearProperty("site.url");
    }

    /** Runs the main looper until the condition holds (the app's requests run on their own threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
