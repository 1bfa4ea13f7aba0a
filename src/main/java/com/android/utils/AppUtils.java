/*
 * Gathers the static helpers that the screens share. Typed get and put calls read and write one
 * private preferences file, and the ad checks are built from those flags. Saved works live in the
 * APP_FOLDER folder on external storage: saveBitmap writes into it through createAppFolders and
 * then asks the media scanner to index the file, and getFrames lists it newest first. Fonts are
 * loaded from assets on first use and kept for the life of the process.
 */
package com.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.android.objects.FrameData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Preferences, dates, files and small system helpers shared by the screens.
 */
public class AppUtils {
    /**
     * Every preference helper here reads and writes this one file, so a key written through any of
     * them can be read back through the matching getter.
     */
    private static final String PREFS = "photosuit_prefs";
    /** Folder on external storage that holds the saved works. */
    public static final String APP_FOLDER = "PixelEffect";
    /**
     * Loaded on the first request and then kept in static fields, so later calls reuse the same
     * Typeface.
     */
    private static Typeface regularTypeface, titleTypeface;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network the result is false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Any found package counts, even with flags of 0; only NameNotFoundException maps to
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Typeface getRegularTypeface(Context context) {
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
        }
        return regularTypeface;
    }

    public static Typeface getTitleTypeface(Context context) {
        if (titleTypeface == null) {
            titleTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans-Bold.ttf");
        }
        return titleTypeface;
    }

    public static String formatDate(long time, String pattern) {
        // Locale.US keeps digits and month names the same whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /**
     * When the input does not match fromPattern, the exception is logged and the input string is
     * returned unchanged.
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            Logger.logException(e);
            return date;
        }
    }

    /** Whole days from the first to the second yyyy-MM-dd date; 0 when either can't be read. */
    public static int getDaysBetween(String fromDate, String toDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Reading both dates in UTC keeps every day exactly 24 hours, so a daylight-saving
            // change cannot shorten a span. toDays drops any remainder, and a toDate earlier than
            // fromDate gives a negative count.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long millis = format.parse(toDate).getTime() - format.parse(fromDate).getTime();
            return (int) TimeUnit.MILLISECONDS.toDays(millis);
        } catch (ParseException e) {
            Logger.logException(e);
            return 0;
        }
    }

    public static boolean isAdViewDisabled(Context context) {
        return getBoolean(context, AppConstants.KEY_AD_DISABLED, false);
    }

    public static boolean shouldShowAds(Context context) {
        // Ads are shown only when neither the ad flag nor the service flag is set; each defaults
        // to false.
        return !isAdViewDisabled(context) && !getBoolean(context, AppConstants.KEY_SERVICE_DISABLED, false);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static Context getDialogContext(Activity activity) {
        return activity;
    }

    public static void scanFile(Context context, File file) {
        // The broadcast asks the media scanner to index the file, so gallery apps can list it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static Bitmap getViewBitmap(View view) {
        // A view that has not been laid out has a zero size, which createBitmap rejects, so null
        // is returned first.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes the bitmap into the works folder and returns the file's path, or null. */
    public static String saveBitmap(Activity activity, Bitmap bitmap, String name, int quality, String format) {
        File folder = createAppFolders(activity, false);
        if (folder == null) {
            return null;
        }
        // Any format other than "png", in any letter case, gives JPEG. For example, name "work1"
        // with "PNG" gives work1.png, and with "webp" gives work1.jpg. A file with the same name
        // is overwritten.
        boolean png = "png".equalsIgnoreCase(format);
        File file = new File(folder, name + (png ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Logger.logError(activity, "saveBitmap", e);
            return null;
        }
        // The scan runs only after try-with-resources has closed the stream, so the scanner sees
        // the whole file.
        scanFile(activity, file);
        return file.getAbsolutePath();
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** A new empty file for the camera to write its photo into. */
    public static File createImageFile() throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        // createTempFile adds a generated part between prefix and suffix, so two photos taken in
        // the same second still get different names.
        return File.createTempFile("IMG_" + formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss"), ".jpg", folder);
    }

    /** Makes the works folder; returns it, or null (with a toast when asked) if it can't be made. */
    public static File createAppFolders(Activity activity, boolean showError) {
        File folder = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        if (folder.isDirectory() || folder.mkdirs()) {
            return folder;
        }
        if (showError) {
            showToast(activity, "Can't create " + folder.getAbsolutePath());
        }
        return null;
    }

    /** Counts taps on the menus. */
    public static void onMenuClick(Context context) {
        putInt(context, "menu_click_count", getInt(context, "menu_click_count", 0) + 1);
    }

    /** The saved works, newest first. */
    public static ArrayList<FrameData> getFrames() {
        ArrayList<FrameData> frames = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, which gives an
        // empty list.
        File[] files = new File(Environment.getExternalStorageDirectory(), APP_FOLDER).listFiles();
        if (files == null) {
            return frames;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b is compared before a, so the largest lastModified comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            // The extension check ignores case, so "A.JPG" is listed, while ".jpeg" files and
            // subfolders are not.
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg"))) {
                frames.add(new FrameData(file.getAbsolutePath()));
            }
        }
        return frames;
    }
}
