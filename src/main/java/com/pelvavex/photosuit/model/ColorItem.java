/*
 * A swatch entry: colorCode is parsed by ColorAdapter and falls back to grey; selected draws the
 * ring.
 */
package com.pelvavex.photosuit.model;

public class ColorItem {
    public String colorCode;
    public boolean selected;

    public ColorItem(String colorCode, boolean selected) {
        this.colorCode = colorCode;
        this.selected = selected;
    }
}
