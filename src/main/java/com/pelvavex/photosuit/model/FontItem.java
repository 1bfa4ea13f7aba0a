/*
 * A font entry: the asset path loaded by FontAdapter and whether it is selected.
 */
package com.pelvavex.photosuit.model;

public class FontItem {
    public String path;
    public boolean selected;

    public FontItem(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }
}
