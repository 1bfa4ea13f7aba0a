/*
 * Builds 80x48dp Gallery tiles that show the sample text in each item's asset font, white on dark
 * grey, with a blue background for the selected font. Typefaces are loaded from assets once per
 * path and kept in a per-adapter cache, so scrolling does not reload them.
 */
package com.pelvavex.photosuit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;
import com.pelvavex.photosuit.adapters.ItemAdapter;
import com.pelvavex.photosuit.model.FontItem;
import java.util.HashMap;

/** Gallery adapter showing "Abc" in each asset font. */
public class FontAdapter extends ItemAdapter<FontItem> {
    /**
     * Keyed by asset path; holds the fallback typeface too, so a broken path is tried only once.
     */
    private final HashMap<String, Typeface> typefaces = new HashMap<>();

    public FontAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        // Reused only when the recycled view is a TextView.
        TextView t = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        FontItem item = getItemAt(position);
        t.setLayoutParams(new Gallery.LayoutParams((int) (80 * density), (int) (48 * density)));
        t.setGravity(Gravity.CENTER);
        t.setTextSize(20);
        t.setTextColor(Color.WHITE);
        t.setText("Abc");
        t.setTypeface(typeface(item.path));
        t.setBackgroundColor(item.selected ? 0xFF50B6FF : 0xFF333333);
        return t;
    }

    private Typeface typeface(String path) {
        Typeface tf = typefaces.get(path);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), path);
            } catch (Exception e) {
                // Any load failure falls back to the default typeface, so the tile still renders.
                tf = Typeface.DEFAULT;
            }
            typefaces.put(path, tf);
        }
        return tf;
    }
}
