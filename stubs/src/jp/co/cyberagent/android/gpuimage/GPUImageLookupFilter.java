// Stand-in for the GPUImage library's lookup-table filter (512x512 image of 8x8 tiles of 64x64).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {
    private Bitmap lookup;

    public void setBitmap(Bitmap lookup) {
        this.lookup = lookup;
    }

    @Override
    public Bitmap apply(Bitmap src) {
        if (lookup == null) return super.apply(src);
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int lw = lookup.getWidth(), lh = lookup.getHeight();
        int[] lut = new int[lw * lh];
        lookup.getPixels(lut, 0, lw, 0, 0, lw, lh);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int b6 = Math.round((c & 0xff) * 63 / 255f);
            int x = Math.round(((c >> 16) & 0xff) * 63 / 255f);
            int y = Math.round(((c >> 8) & 0xff) * 63 / 255f);
            // Blue picks the nearest of 64 tiles with no blending, whereas the library's shader
            // mixes the two nearest tiles.
            int l = lut[((b6 / 8) * 64 + y) * lw + (b6 % 8) * 64 + x];
            px[i] = (c & 0xff000000) | (l & 0xffffff);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }
}
