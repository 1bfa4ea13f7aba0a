/*
 * Fluent builder for a colour-picker AlertDialog. The setters only record options; build creates
 * the wheel, then the optional alpha and lightness sliders, hex field and preview swatch, and
 * wires them so a change in one updates the others. The updating flag keeps those updates from
 * echoing back and forth. On OK the wheel's RGB is joined with the alpha slider's value and passed
 * to a ColorSelectListener. The usual order is with, the setters, then build once.
 */
package com.pelvavex.photosuit.colorpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

/** Builds an AlertDialog around a ColorPickerView with optional sliders, hex field and preview. */
public class ColorDialogBuilder {
    private final Context context;
    private final AlertDialog.Builder builder;
    /**
     * Defaults: white start colour, wheel density 10 and black hex text; the alpha and lightness
     * sliders are on unless turned off.
     */
    private int initialColor = Color.WHITE, density = 10, editTextColor = Color.BLACK;
    private ColorPickerView.WHEEL_TYPE wheelType = ColorPickerView.WHEEL_TYPE.FLOWER;
    private OnColorChangedListener changedListener;
    private OnColorSelectedListener selectedListener;
    private CharSequence positiveText, negativeText;
    private ColorSelectListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private boolean alphaSlider = true, lightnessSlider = true, colorEdit, colorPreview;
    /**
     * True while code is changing the widgets itself. The slider, text and wheel listeners check
     * it so a programmatic change is not taken as user input and sent back, which would otherwise
     * loop text to wheel to text.
     */
    private boolean updating;

    private ColorDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorDialogBuilder with(Context context) {
        return new ColorDialogBuilder(context);
    }

    public ColorDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    public ColorDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        wheelType = type;
        return this;
    }

    public ColorDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        changedListener = listener;
        return this;
    }

    public ColorDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
        return this;
    }

    public ColorDialogBuilder setPositiveButton(CharSequence text, ColorSelectListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public ColorDialogBuilder showAlphaSlider(boolean show) {
        alphaSlider = show;
        return this;
    }

    public ColorDialogBuilder showLightnessSlider(boolean show) {
        lightnessSlider = show;
        return this;
    }

    public ColorDialogBuilder showColorEdit(boolean show) {
        colorEdit = show;
        return this;
    }

    public ColorDialogBuilder showColorPreview(boolean show) {
        colorPreview = show;
        return this;
    }

    public ColorDialogBuilder setColorEditTextColor(int color) {
        editTextColor = color;
        return this;
    }

    public AlertDialog build() {
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(16 * dp), size = Math.round(250 * dp);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);

        final ColorPickerView wheel = new ColorPickerView(context);
        wheel.setId(View.generateViewId());
        wheel.setInitialColor(initialColor);
        wheel.setDensity(density);
        wheel.setWheelType(wheelType);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(wheel, lp);

        // The alpha slider runs 0..255 and starts at the initial colour's alpha; it has no
        // listener, so its value is only read when OK is pressed.
        final SeekBar alphaBar = alphaSlider ? addSlider(root, 255, Color.alpha(initialColor)) : null;
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        // Lightness is the HSV value scaled to 0..100; white starts at 100.
        final SeekBar lightBar = lightnessSlider ? addSlider(root, 100, Math.round(hsv[2] * 100)) : null;
        if (lightBar != null) {
            lightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Only user or slider-driven changes reach the wheel; progress set from the
                    // hex field is skipped here.
                    if (!updating) wheel.setLightness(progress / 100f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
        }

        final View preview = colorPreview ? new View(context) : null;
        final EditText edit = colorEdit ? new EditText(context) : null;
        if (edit != null) {
            edit.setId(View.generateViewId());
            edit.setSingleLine(true);
            edit.setTextColor(editTextColor);
            edit.setText(hex(initialColor));
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Ignores the text the wheel listener just wrote, so the field does not push
                    // the colour back to the wheel.
                    if (updating) return;
                    int c;
                    try {
                        c = Color.parseColor(s.toString().trim());
                    } catch (IllegalArgumentException e) {
                        // Partial or invalid text, such as "#12" while typing, leaves every widget
                        // as it is.
                        return;
                    }
                    // The flag stays set while the wheel and sliders are moved, so their own
                    // listeners do not rewrite the text being typed.
                    updating = true;
                    wheel.setInitialColor(c);
                    if (preview != null) preview.setBackgroundColor(c);
                    float[] v = new float[3];
                    Color.colorToHSV(c, v);
                    if (lightBar != null) lightBar.setProgress(Math.round(v[2] * 100));
                    if (alphaBar != null) alphaBar.setProgress(Color.alpha(c));
                    updating = false;
                }
            });
            root.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        if (preview != null) {
            preview.setId(View.generateViewId());
            preview.setBackgroundColor(initialColor);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(Math.round(48 * dp), Math.round(24 * dp));
            p.gravity = Gravity.CENTER_HORIZONTAL;
            p.topMargin = Math.round(8 * dp);
            root.addView(preview, p);
        }

        // Keeps the preview and the hex field in step with the wheel. The flag guard prevents the
        // text change from re-entering afterTextChanged and resetting the wheel.
        OnColorChangedListener sync = c -> {
            if (preview != null) preview.setBackgroundColor(c);
            if (edit != null && !updating) {
                updating = true;
                edit.setText(hex(c));
                updating = false;
            }
        };
        wheel.addOnColorChangedListener(sync);
        // The same sync runs when a colour is selected, not just while it changes.
        wheel.addOnColorSelectedListener(sync::onColorChanged);
        if (changedListener != null) wheel.addOnColorChangedListener(changedListener);
        if (selectedListener != null) wheel.addOnColorSelectedListener(selectedListener);

        builder.setView(root);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                // Keeps the wheel's RGB and takes the alpha from the slider, or opaque without
                // one. Example: wheel 0x80FF0000 and slider 200 give 0xC8FF0000. The listener gets
                // this colour twice, alone and as a one-element array.
                int c = wheel.getSelectedColor() & 0xffffff;
                c |= (alphaBar != null ? alphaBar.getProgress() : 0xff) << 24;
                if (positiveListener != null) positiveListener.onClick(dialog, c, new Integer[]{c});
            });
        }
        // A null listener still gets a button, which just closes the dialog.
        if (negativeText != null) builder.setNegativeButton(negativeText, negativeListener);
        return builder.create();
    }

    private SeekBar addSlider(LinearLayout root, int max, int progress) {
        SeekBar bar = new SeekBar(context);
        // Each added view gets a generated id, so the framework can save and restore its state.
        bar.setId(View.generateViewId());
        bar.setMax(max);
        bar.setProgress(progress);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private String hex(int c) {
        // With the alpha slider the text has 8 digits, else only the RGB: 0xFF336699 gives
        // "#FF336699" or "#336699".
        return alphaSlider ? String.format("#%08X", c) : String.format("#%06X", c & 0xffffff);
    }
}
