/*
 * A filter entry; FilterAdapter reads only selected and labels tiles by position.
 */
package com.pelvavex.photosuit.models;

public class FilterItem {
    public String name;
    public boolean selected;

    public FilterItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
