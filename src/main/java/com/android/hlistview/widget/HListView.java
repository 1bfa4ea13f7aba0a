/*
 * Lays out one child view per adapter item in a single horizontal LinearLayout inside the scroll
 * view. Setting an adapter registers an observer, so every later data change runs rebuild, which
 * reuses existing children as convert views, inserts or replaces only what differs and trims extra
 * children. Each child gets a click listener that reports its position and item id to the parent's
 * item-click listener.
 */
package com.android.hlistview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** Horizontal list: one LinearLayout row rebuilt from the adapter whenever its data changes. */
public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout row;
    private ListAdapter adapter;
    /**
     * Both a change and an invalidation rebuild from whatever adapter is held at that moment, so
     * an emptied adapter clears the row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.horizontalScrollViewStyle);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The row's width follows its content, so the scroll view can scroll once the items are
        // wider than the screen.
        addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild a row that
        // now belongs to the new adapter.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // The row is cleared before the rebuild, so views made by the old adapter are never passed
        // to the new one as convert views.
        row.removeAllViews();
        rebuild();
    }

    private void rebuild() {
        int n = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < n; i++) {
            // The child at the same index is offered for reuse. If the adapter returns a different
            // view, that view takes the old one's index, so the child order always matches the
            // positions.
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            View v = adapter.getView(i, old, row);
            if (v != old) {
                if (old != null) {
                    row.removeViewAt(i);
                }
                row.addView(v, i);
            }
            // The position is copied into a final local for the lambda. The listener and the
            // adapter are looked up at click time, so a listener set after the rebuild still gets
            // the clicks.
            final int position = i;
            v.setOnClickListener(view -> {
                OnItemClickListener l = getOnItemClickListener();
                if (l != null && adapter != null) {
                    l.onItemClick(HListView.this, view, position, adapter.getItemId(position));
                }
            });
        }
        // Removes surplus children from the end. For example, when the count falls from 5 to 3,
        // index 3 is removed twice, which drops the old fourth and fifth views.
        while (row.getChildCount() > n) {
            row.removeViewAt(n);
        }
    }
}
