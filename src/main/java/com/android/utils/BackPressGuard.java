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

    /** True once per armed window: the press that uses it also ends it. */
    public static boolean isPressedAgain() {
        boolean again = SystemClock.uptimeMillis() < armedUntil;
        armedUntil = 0;
        return again;
    }
}
