/*
 * Draws one bitmap on top of the photo and lets the user drag it. On its first draw or touch once
 * the view has a size, bounds centres the bitmap and scales it down to fit, and dragging then
 * shifts that position. In edit mode the view adds a white border and a red delete circle at the
 * top-left corner. Touches report either a delete tap or a request to edit through
 * OperationListener, and the view leaves edit mode only when setInEdit is called.
 */
package com.android.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/** A draggable bitmap drawn over the photo; in edit mode it shows a border and a delete handle. */
public class StickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private Bitmap bitmap;
    /**
     * placed stays false until the first fit is done, and setBitmap clears it. dragging is true
     * only while the gesture began on the bitmap.
     */
    private boolean inEdit, placed, dragging;
    /**
     * left and top give the bitmap's on-screen corner in view pixels; lastX and lastY hold the
     * previous touch point for the move deltas.
     */
    private float left, top, scale = 1f, lastX, lastY;
    private OperationListener listener;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    /** Centres the bitmap, scaled down to fit, once the view has a size; returns false if nothing to show. */
    private boolean bounds() {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        int w = getWidth(), h = getHeight();
        if (!placed && w > 0 && h > 0) {
            // The scale never goes above 1, so a small bitmap keeps its pixel size. For example, a
            // 1440x900 bitmap in a 720x1280 view gets a scale of min(1, 0.5, 1.42) = 0.5 and
            // becomes 720x450, with left 0 and top (1280 - 450) / 2 = 415.
            scale = Math.min(1f, Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
            left = (w - bitmap.getWidth() * scale) / 2f;
            top = (h - bitmap.getHeight() * scale) / 2f;
            placed = true;
        }
        // The rectangle is rebuilt from left and top on every call, so the drag offsets are always
        // picked up.
        rect.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        // Returns false while the view has no size yet, so nothing is drawn and no touches are
        // taken until layout.
        return placed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!bounds()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, null, rect, paint);
        if (inEdit) {
            // The sizes are in dp: the circle has a radius of 12 dp and the cross spans 5 dp each
            // way from the corner.
            float r = 12 * density, x = 5 * density;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.WHITE);
            canvas.drawRect(rect, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(rect.left, rect.top, r, paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2 * density);
            canvas.drawLine(rect.left - x, rect.top - x, rect.left + x, rect.top + x, paint);
            canvas.drawLine(rect.left - x, rect.top + x, rect.left + x, rect.top - x, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                if (!bounds()) {
                    return false;
                }
                // The hit area is 16 dp, larger than the 12 dp circle drawn, so a tap near the
                // handle still counts as delete.
                if (inEdit && Math.hypot(x - rect.left, y - rect.top) <= 16 * density) {
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                    return true;
                }
                // Returning false for a down outside the bitmap lets the gesture go to views
                // underneath, and this view gets no further events from that gesture.
                if (!rect.contains(x, y)) {
                    return false;
                }
                // A first tap while not in edit asks the listener to edit; the same tap also
                // starts a drag.
                if (!inEdit && listener != null) {
                    listener.onEdit(this);
                }
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Moves by the distance since the previous event; lastX and lastY are also
                    // stored on the down, so the first move measures from the touch-down point.
                    left += x - lastX;
                    top += y - lastY;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
