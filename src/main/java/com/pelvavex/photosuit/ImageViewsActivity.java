/*
 * Shows one saved work full screen: it reads the work's path from JSON in the intent, sets a
 * one-based "n / total" title, logs the screen view and loads the image into a plain ImageView.
 */
package com.pelvavex.photosuit;

import android.os.Bundle;
import android.widget.ImageView;

import com.android.objects.FrameData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.analytics.ScreenTracker;
import com.pelvavex.photosuit.config.EmojiPaths;

/**
 * Shows one saved work, given as the "FrameCategory" JSON with its "start" position of "total".
 */
public class ImageViewsActivity extends LocalBaseActivity {
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        setContentView(imageView);
        // The JSON needs a "path" key to fill FrameData.
        FrameData frame = new Gson().fromJson(getIntent().getStringExtra("FrameCategory"), FrameData.class);
        // start is zero-based and shown one-based: start "0" with total "5" gives the title "1 /
        // 5".
        setTitle((Integer.parseInt(getIntent().getStringExtra("start")) + 1) + " / " + getIntent().getStringExtra("total"));
        ScreenTracker.trackScreen(getActivity(), "Image View");
        ImageLoader.getInstance().displayImage(EmojiPaths.getUri(getActivity(), frame), imageView);
    }
}
