/*
 * Callback for the colour dialog's OK button, with the final ARGB colour.
 */
package com.pelvavex.photosuit.colorpicker;

import android.content.DialogInterface;

public interface ColorSelectListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
