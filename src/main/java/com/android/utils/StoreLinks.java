/*
 * Builds the intents that open the app store and share the app or a saved image, and starts every
 * one of them for a result with the same request code. Store links try the market scheme first and
 * fall back to the web page when no app handles it. Image shares wrap the file path in a
 * FileProvider content Uri with read permission granted.
 */
package com.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Intents to the app store and to share targets.
 */
public class StoreLinks {
    /**
     * The package name is appended to form the web page address of that app.
     */
    public static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String DEVELOPER = "Pelvavex";
    /** Started for a result, so the caller's onActivityResult hides its spinner on the way back. */
    private static final int REQUEST_CODE = 108;

    public static void openPlayStore(Activity activity, String packageName) {
        open(activity, "market://details?id=" + packageName, STORE_URL + packageName);
    }

    public static void openMoreApps(Activity activity) {
        open(activity, "market://search?q=pub:" + DEVELOPER, "https://play.google.com/store/search?q=pub:" + DEVELOPER);
    }

    public static void rateApp(Activity activity) {
        openPlayStore(activity, activity.getPackageName());
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_URL + activity.getPackageName());
        // A null chooser title lets the system show its default heading.
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
    }

    public static void shareToPackage(Activity activity, String path, String title, String packageName) {
        Intent intent = imageIntent(activity, path, title);
        // The send is limited to the one named app instead of showing a chooser.
        intent.setPackage(packageName);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void shareToAll(Activity activity, String path, String title) {
        activity.startActivityForResult(Intent.createChooser(imageIntent(activity, path, title), title), REQUEST_CODE);
    }

    private static Intent imageIntent(Activity activity, String path, String title) {
        // The authority must match a FileProvider declared in the manifest as the package name
        // plus ".provider", otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, title);
        // Lets the receiving app read the content Uri without holding storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static void open(Activity activity, String marketUrl, String webUrl) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)), REQUEST_CODE);
        }
    }
}
