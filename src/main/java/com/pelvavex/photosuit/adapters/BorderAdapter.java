/*
 * Thumbnail adapter for borders: position n shows drawable "border_n", after a "None" tile at 0.
 */
package com.pelvavex.photosuit.adapters;

import android.content.Context;
import com.pelvavex.photosuit.models.BorderItem;

public class BorderAdapter extends ThumbAdapter<BorderItem> {
    public BorderAdapter(Context context) {
        super(context, "border_");
    }

    @Override
    boolean isSelected(BorderItem item) {
        return item.selected;
    }
}
