package com.android.utils;

import android.app.Activity;

/**
 * Default uncaught-exception handler: logs the crash, then hands it on to the handler that was
 * installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;
    private final String screen;

    public CrashHandler(Activity activity) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A handler installed by an earlier launch is skipped, so handlers never chain up.
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
        screen = activity.getClass().getSimpleName();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Logger.log("CrashHandler", "uncaught in " + screen + " on " + thread.getName());
        Logger.logException(e);
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
