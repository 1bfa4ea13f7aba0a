/*
 * Filter list adapter: the null prefix makes every tile a text label, "Original" first.
 */
package com.pelvavex.photosuit.adapters;

import android.content.Context;
import com.pelvavex.photosuit.models.FilterItem;

public class FilterAdapter extends ThumbAdapter<FilterItem> {
    public FilterAdapter(Context context) {
        super(context, null);
    }

    @Override
    boolean isSelected(FilterItem item) {
        return item.selected;
    }
}
