// Stand-in for the colour wheel library's ColorPickerView: a small HSV wheel that picks by touch.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final List<OnColorChangedListener> changedListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> selectedListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue, sat, lightness = 1;
    private int color = Color.WHITE, density = 10;
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        sat = hsv[1];
        lightness = hsv[2];
        this.color = color;
        invalidate();
    }

    /**
     * Density only sizes the selection ring drawn in onDraw here. In the library it sets how many
     * rings of small colour circles make up the wheel.
     */
    public void setDensity(int density) {
        this.density = density;
    }

    /**
     * The wheel type is stored, but onDraw never reads it, so FLOWER and CIRCLE both draw the same
     * continuous gradient disc. The library draws a different layout of colour circles for each
     * type.
     */
    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
    }

    public void setLightness(float lightness) {
        this.lightness = Math.max(0, Math.min(1, lightness));
        update();
        for (OnColorChangedListener l : changedListeners) l.onColorChanged(color);
    }

    public int getSelectedColor() {
        return color;
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListeners.add(listener);
    }

    private float radius() {
        return Math.max(1, Math.min(getWidth(), getHeight()) / 2f - 8 * getResources().getDisplayMetrics().density);
    }

    private void update() {
        color = Color.HSVToColor(Color.alpha(color), new float[]{hue, sat, lightness});
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        Shader sweep = new SweepGradient(cx, cy, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null);
        Shader radial = new RadialGradient(cx, cy, r, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
        canvas.drawCircle(cx, cy, r, paint);
        paint.setShader(null);
        paint.setColor(Color.argb(Math.round((1 - lightness) * 255), 0, 0, 0));
        canvas.drawCircle(cx, cy, r, paint);
        double a = Math.toRadians(hue);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(lightness > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) Math.cos(a) * sat * r, cy + (float) Math.sin(a) * sat * r, r / density / 2 + 4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float h = (float) Math.toDegrees(Math.atan2(dy, dx));
        hue = h < 0 ? h + 360 : h;
        sat = (float) Math.min(1, Math.hypot(dx, dy) / radius());
        update();
        if (action == MotionEvent.ACTION_UP) {
            for (OnColorSelectedListener l : selectedListeners) l.onColorSelected(color);
        } else {
            for (OnColorChangedListener l : changedListeners) l.onColorChanged(color);
        }
        return true;
    }
}
