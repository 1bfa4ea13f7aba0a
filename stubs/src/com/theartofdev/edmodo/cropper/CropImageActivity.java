// Stand-in for the image-cropper library's crop screen: centre-crops to the aspect ratio without UI.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try {
            Uri uri = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
            if (uri == null) throw new IllegalArgumentException("No source image");
            Bitmap src;
            InputStream is = getContentResolver().openInputStream(uri);
            try {
                src = BitmapFactory.decodeStream(is);
            } finally {
                if (is != null) is.close();
            }
            if (src == null) throw new IllegalArgumentException("Cannot decode " + uri);
            int w = src.getWidth(), h = src.getHeight();
            int rx = in.getIntExtra(CropImage.EXTRA_RATIO_X, 0), ry = in.getIntExtra(CropImage.EXTRA_RATIO_Y, 0);
            int cw = w, ch = h;
            if (rx > 0 && ry > 0) {
                if ((long) w * ry > (long) h * rx) {
                    cw = Math.max(1, (int) ((long) h * rx / ry));
                } else {
                    ch = Math.max(1, (int) ((long) w * ry / rx));
                }
            }
            Bitmap out = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
            // The output format follows the source's alpha channel, and the quality is fixed at
            // 95. The library writes JPEG at quality 90 unless its options ask otherwise.
            boolean png = src.hasAlpha();
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
            OutputStream os = new FileOutputStream(file);
            try {
                out.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, os);
            } finally {
                os.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
