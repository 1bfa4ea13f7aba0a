package com.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad network: it loads and shows no ads, it only keeps the banner area and logs
 * what the ad network would be asked to do.
 */
public class AdHelper {
    private static final String TAG = "AdHelper";

    public static void loadBanner(Activity activity, int layoutId) {
        View layout = activity.findViewById(layoutId);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }
        Logger.log(TAG, "banner requested in " + activity.getClass().getSimpleName());
    }

    public static void hideBanner(Activity activity, int layoutId) {
        View layout = activity.findViewById(layoutId);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    public static void loadInterstitial(Activity activity) {
        Logger.log(TAG, "interstitial requested in " + activity.getClass().getSimpleName());
    }

    /** Counts a tap; every interstitial_position-th one is where an interstitial would show. */
    public static void countClick(Activity activity) {
        int count = AppUtils.getInt(activity, "Common_Counter", 0) + 1;
        if (count >= AppUtils.getInt(activity, "interstitial_position", 7)) {
            Logger.log(TAG, "interstitial would show in " + activity.getClass().getSimpleName());
            count = 0;
        }
        AppUtils.putInt(activity, "Common_Counter", count);
    }

    public static void setPaused(Activity activity, boolean paused) {
        Logger.log(TAG, "ads paused: " + paused);
    }

    public static void resetAdViews(Context context) {
        Logger.log(TAG, "ad views reset");
    }

    public static void destroyAds(Context context) {
        Logger.log(TAG, "ads destroyed");
    }
}
