/*
 * A border entry; BorderAdapter reads only selected and draws by position.
 */
package com.pelvavex.photosuit.models;

public class BorderItem {
    public String name;
    public boolean selected;

    public BorderItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
