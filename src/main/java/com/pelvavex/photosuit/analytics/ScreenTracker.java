/*
 * Writes screen views, events and stop calls to the log under one tag; the Context arguments are
 * not used.
 */
package com.pelvavex.photosuit.analytics;

import android.content.Context;

import com.android.utils.Logger;

/**
 * Stand-in for the analytics service: screens and events are only logged.
 */
public class ScreenTracker {
    private static final String TAG = "ScreenTracker";

    public static void trackScreen(Context context, String screen) {
        Logger.log(TAG, "screen " + screen);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        Logger.log(TAG, "event " + category + " / " + action + " / " + label);
    }

    public static void stopTracking(Context context) {
        Logger.log(TAG, "stopped");
    }
}
