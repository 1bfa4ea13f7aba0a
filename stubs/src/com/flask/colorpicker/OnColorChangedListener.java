// Stand-in for the colour wheel library's colour-changed callback.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
