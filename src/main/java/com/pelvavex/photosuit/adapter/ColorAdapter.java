/*
 * Builds one 48dp square swatch per ColorItem for a Gallery, filled with the item's parsed colour.
 * Selection is marked only by the foreground rings, so the same view can be reused for any item.
 */
package com.pelvavex.photosuit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import com.pelvavex.photosuit.adapters.ItemAdapter;
import com.pelvavex.photosuit.model.ColorItem;

/** Gallery adapter of colour swatches; the selected one gets a black/white ring. */
public class ColorAdapter extends ItemAdapter<ColorItem> {
    public ColorAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        // A recycled view is reused only when it is a FrameLayout; otherwise a new one is made.
        FrameLayout v = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(context);
        ColorItem item = getItemAt(position);
        int size = (int) (48 * density), color;
        try {
            color = Color.parseColor(item.colorCode);
        } catch (Exception e) {
            // Any parse failure, including a null or badly formatted code, falls back to grey
            // rather than breaking the list.
            color = Color.GRAY;
        }
        v.setLayoutParams(new Gallery.LayoutParams(size, size));
        v.setBackgroundColor(color);
        // The foreground is cleared for unselected items so a recycled view does not keep an
        // earlier ring.
        v.setForeground(item.selected
                ? new LayerDrawable(new Drawable[]{ring(Color.BLACK, 4 * density), ring(Color.WHITE, 2 * density)})
                : null);
        return v;
    }

    private static Drawable ring(int color, float width) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(Color.TRANSPARENT);
        // The width is truncated to whole pixels: at density 1.5 the rings are 6 and 3 px.
        g.setStroke((int) width, color);
        return g;
    }
}
