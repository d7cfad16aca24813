package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * A plain stand-in for the push-notification service, kept so the app's code runs. It makes no
 * network calls and receives no pushes: it only keeps the handler and flag given to it, and
 * deliverOpenedNotification lets a run or a test hand an opened notification to that handler.
 */
public final class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    private static NotificationOpenedHandler handler;
    private static boolean notificationsWhenActive;

    private OneSignal() {
    }

    /** Keeps the handler; the sender and app ids are not used. */
    public static void init(Context context, String senderId, String appId, NotificationOpenedHandler openedHandler) {
        handler = openedHandler;
    }

    /** Keeps the flag; it is passed as isActive to the handler. */
    public static void enableNotificationsWhenActive(boolean enable) {
        notificationsWhenActive = enable;
    }

    /** Hands an opened notification to the kept handler, if any. */
    public static void deliverOpenedNotification(String message, JSONObject data) {
        if (handler != null)
            handler.notificationOpened(message, data, notificationsWhenActive);
    }
}
