package com.pelvavex.photosuit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import com.pelvavex.photosuit.model.ColorItem;
import java.util.ArrayList;

/** Gallery adapter of colour swatches; the selected one gets a black/white ring. */
public class ColorAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<ColorItem> items = new ArrayList<>();

    public ColorAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<ColorItem> items) {
        this.items = items == null ? new ArrayList<ColorItem>() : items;
        notifyDataSetChanged();
    }

    public ColorItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout v = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(context);
        ColorItem item = items.get(position);
        int size = (int) (48 * density), color;
        try {
            color = Color.parseColor(item.colorCode);
        } catch (Exception e) {
            color = Color.GRAY;
        }
        v.setLayoutParams(new Gallery.LayoutParams(size, size));
        v.setBackgroundColor(color);
        v.setForeground(item.selected
                ? new LayerDrawable(new Drawable[]{ring(Color.BLACK, 4 * density), ring(Color.WHITE, 2 * density)})
                : null);
        return v;
    }

    private static Drawable ring(int color, float width) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(Color.TRANSPARENT);
        g.setStroke((int) width, color);
        return g;
    }
}
