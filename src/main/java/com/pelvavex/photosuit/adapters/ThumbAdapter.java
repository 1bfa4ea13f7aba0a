/*
 * Draws 64dp tiles with a 4dp padding and a half-padding margin. Each tile is a text label or an
 * image looked up by name at run time, and a subclass's isSelected decides the blue or dark grey
 * background. Image tiles remember their drawable name in the view tag, so a recycled view already
 * showing that name skips the lookup and decode.
 */
package com.pelvavex.photosuit.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shared square-thumbnail adapter: text tiles when prefix is null, else drawable "prefix+position" after a "None" tile. */
abstract class ThumbAdapter<T> extends ItemAdapter<T> {
    private final String prefix;

    ThumbAdapter(Context context, String prefix) {
        super(context);
        this.prefix = prefix;
    }

    abstract boolean isSelected(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (64 * density), pad = (int) (4 * density);
        View v;
        // With a null prefix every position is text, e.g. "Filter 3"; with a prefix only position
        // 0 is text.
        if (prefix == null || position == 0) {
            TextView t = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            t.setGravity(Gravity.CENTER);
            t.setTextColor(Color.WHITE);
            t.setTextSize(12);
            t.setText(position == 0 ? (prefix == null ? "Original" : "None") : "Filter " + position);
            v = t;
        } else {
            ImageView img = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
            String name = prefix + position;
            // The tag holds the drawable name last loaded, so scrolling back to the same tile
            // avoids decoding again.
            if (!name.equals(img.getTag())) {
                img.setTag(name);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                img.setContentDescription(name);
                // getIdentifier returns 0 when no drawable has this name, e.g. "border_99";
                // decoding is then skipped.
                int res = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                Bitmap thumb = res == 0 ? null : decode(res, size);
                if (thumb != null) {
                    img.setImageBitmap(thumb);
                } else {
                    // Used when decoding gives no bitmap, so drawables that are not bitmaps still
                    // render from the resource.
                    img.setImageResource(res);
                }
            }
            v = img;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
        v.setLayoutParams(lp);
        v.setPadding(pad, pad, pad, pad);
        // Set on every call because recycled views carry the previous item's background.
        v.setBackgroundColor(isSelected(getItem(position)) ? 0xFF50B6FF : 0xFF333333);
        return v;
    }

    /** Decodes a bitmap resource subsampled near the tile size, or null (e.g. an XML drawable). */
    private Bitmap decode(int res, int size) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), res, o);
            o.inSampleSize = 1;
            // Doubles the sample size while halving both sides still fits the tile. Example: a
            // 1000x800 image and a 128px tile gives sizes 2 and then 4; at 8 the width 125 is
            // below 128, so the bitmap decodes at 250x200.
            while (o.outWidth / (o.inSampleSize * 2) >= size && o.outHeight / (o.inSampleSize * 2) >= size) {
                o.inSampleSize *= 2;
            }
            o.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(context.getResources(), res, o);
        } catch (Throwable e) {
            return null;
        }
    }
}
