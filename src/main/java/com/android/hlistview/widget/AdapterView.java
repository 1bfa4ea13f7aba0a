/*
 * Gives horizontal scroll views a typed adapter slot and one item-click listener; subclasses
 * supply the adapter handling and read the listener back when a child is tapped.
 */
package com.android.hlistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/** Minimal adapter-backed horizontal scroller base. */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {
    /**
     * Null until it is set, so callers check for null before using it.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Each subclass chooses how its adapter is stored and how the views are built from it.
     */
    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);
}
