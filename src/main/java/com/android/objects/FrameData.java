package com.android.objects;

/**
 * One saved work: the path of its image file.
 */
public class FrameData {
    public String path;

    public FrameData(String path) {
        this.path = path;
    }
}
