/*
 * Thumbnail adapter for overlays: position n shows drawable "rain_n", after a "None" tile.
 */
package com.pelvavex.photosuit.adapters;

import android.content.Context;
import com.pelvavex.photosuit.models.RainItem;

public class RainAdapter extends ThumbAdapter<RainItem> {
    public RainAdapter(Context context) {
        super(context, "rain_");
    }

    @Override
    boolean isSelected(RainItem item) {
        return item.selected;
    }
}
