/*
 * Shows and hides a spinner dialog that is built on the first run and reused after that. A color
 * given through setColor is kept and applied to the spinner whenever the spinner exists, so it can
 * be set before or after run. Both show and dismiss swallow exceptions, so a call made while the
 * window is being torn down does nothing.
 */
package com.android.progressview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ProgressBar;

/** Busy indicator: a small undecorated, non-cancelable dialog holding a spinner. */
public class ProgressView {
    private final Context context;
    private Dialog dialog;
    private ProgressBar bar;
    /**
     * Null means that no tint was asked for, so tint leaves the spinner's default look.
     */
    private Integer color;

    public ProgressView(Context activityContext) {
        context = activityContext;
    }

    /**
     * When called before run, the bar does not exist yet, so tint does nothing and run applies the
     * color later.
     */
    public void setColor(int color) {
        this.color = color;
        tint();
    }

    public void run() {
        try {
            if (dialog == null) {
                bar = new ProgressBar(context);
                dialog = new Dialog(context);
                // Android requires window features to be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(bar);
                Window window = dialog.getWindow();
                if (window != null) {
                    // A transparent background leaves only the spinner visible, with no dialog box
                    // around it.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
            tint();
            // The dialog is not shown for an activity that is finishing, and it is not shown twice
            // when it is already visible.
            boolean finishing = context instanceof Activity && ((Activity) context).isFinishing();
            if (!dialog.isShowing() && !finishing) {
                dialog.show();
            }
        } catch (Exception e) {
            // the window may already be gone
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // the activity may be finishing
        }
    }

    private void tint() {
        Drawable d = bar == null || color == null ? null : bar.getIndeterminateDrawable();
        if (d != null) {
            // mutate gives this bar its own copy of the drawable, so the filter does not recolor
            // other spinners that share it; SRC_IN paints the color onto the drawable's own pixels
            // only.
            d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            bar.invalidate();
        }
    }
}
