/*
 * Sends debug and error lines to the Android log; exceptions without a context go under the shared
 * PhotoSuit tag.
 */
package com.android.utils;

import android.content.Context;
import android.util.Log;

public class Logger {
    private static final String TAG = "PhotoSuit";

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(message));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "exception", e);
    }

    public static void logError(Context context, String tag, Throwable e) {
        // A null context is logged as "?" in place of the class name.
        Log.e(tag, "error in " + (context == null ? "?" : context.getClass().getSimpleName()), e);
    }
}
