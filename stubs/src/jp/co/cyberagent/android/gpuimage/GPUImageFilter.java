// Stand-in for the GPUImage library's filter base class: filters run on the CPU here.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    /** Returns a new ARGB_8888 bitmap with the filter applied; the source is not changed. */
    public Bitmap apply(Bitmap src) {
        return src.copy(Bitmap.Config.ARGB_8888, true);
    }
}
