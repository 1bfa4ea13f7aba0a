/*
 * Turns an image Uri into a local file path in one of three ways: a file Uri gives its path
 * directly, a content Uri tries the provider's data column, and failing that the content is copied
 * into the cache folder. Any other scheme, or a failed copy, gives null.
 */
package com.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {
    /**
     * The file path behind a file or content Uri. A content Uri whose provider gives no path is
     * copied through the content resolver into the cache folder.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        // Many providers return a null data column or throw on this query; both cases fall through
        // to the copy below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The name includes the current time in milliseconds, so repeated picks do not overwrite
        // each other.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop. A null stream fails
            // inside the try and is caught, giving null.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
