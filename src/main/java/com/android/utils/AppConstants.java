/*
 * Holds the shared preference keys, the user-facing messages and the request codes used to tell
 * results apart.
 */
package com.android.utils;

/**
 * Preference keys, messages and request codes shared by the screens.
 */
public class AppConstants {
    /**
     * Both keys are boolean preferences; AppUtils.shouldShowAds is true only while neither of them
     * is set.
     */
    public static final String KEY_SERVICE_DISABLED = "service_disabled";
    public static final String KEY_AD_DISABLED = "ad_disabled";
    public static final String ACCESS_MESSAGE = "This service is not available right now.";
    public static final String NO_INTERNET = "No internet connection.";
    /**
     * The four request codes are distinct, so onActivityResult can tell camera, gallery, dashboard
     * and my-works results apart.
     */
    public static final int REQUEST_CAMERA = 101;
    public static final int REQUEST_GALLERY = 102;
    public static final int REQUEST_DASHBOARD = 103;
    public static final int REQUEST_MY_WORKS = 104;
}
