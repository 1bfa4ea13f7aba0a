/*
 * Base adapter holding a typed item list for the Gallery and list adapters; subclasses supply
 * getView.
 */
package com.pelvavex.photosuit.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/** The item list behind the editor's and the text screen's adapters. */
public abstract class ItemAdapter<T> extends BaseAdapter {
    protected final Context context;
    private ArrayList<T> items = new ArrayList<>();

    protected ItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<T> items) {
        // The given list is kept as is, not copied, and null becomes an empty list, so getCount is
        // then 0.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order is
        // unchanged.
        return position;
    }
}
