package com.pelvavex.photosuit.config;

import android.content.Context;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.objects.FrameData;
import com.android.utils.AppUtils;
import com.loopj.android.http.RequestParams;

/**
 * Where things are: the app-data server, sticker assets and saved works.
 */
public class EmojiPaths {
    /** The app-data server's URL: the "app_data_url" preference, else the string resource. */
    public static String getAppDataUrl(Context context) {
        return AppUtils.getString(context, "app_data_url", context.getString(R.string.app_data_url));
    }

    public static RequestParams getAppDataParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        params.put("version_code", AppUtils.getVersionCode(context));
        return params;
    }

    public static String getAssetUri(Context context, String dir, String name) {
        return "assets://" + (dir.endsWith("/") ? dir : dir + "/") + name;
    }

    public static String getUri(Context context, FrameData frame) {
        return "file://" + frame.path;
    }
}
