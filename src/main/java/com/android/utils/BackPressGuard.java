package com.android.utils;

import android.os.SystemClock;

/**
 * Remembers until when a second back press counts as "again".
 */
public class BackPressGuard {
    private static long armedUntil = 0;

    public static void arm(long windowMillis) {
        armedUntil = SystemClock.uptimeMillis() + windowMillis;
    }

    public static boolean isPressedAgain() {
        return SystemClock.uptimeMillis() < armedUntil;
    }
}
