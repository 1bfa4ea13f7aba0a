/*
 * An overlay entry; RainAdapter reads only selected and draws by position.
 */
package com.pelvavex.photosuit.models;

public class RainItem {
    public String name;
    public boolean selected;

    public RainItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
