/*
 * Lets the user recolour a sticker image and fade it, then hands back the path of the edited
 * image. The image path comes in as the "sticker_path" intent extra. The loaded bitmap is kept
 * untouched in originalBitmap. Picking the default, one of ten preset swatches or a colour from
 * the picker dialog rebuilds tintedBitmap from that original and resets the seek bar to full
 * opacity, while seek-bar moves derive alphaBitmap from tintedBitmap. The ok button writes one of
 * those two bitmaps as PNG to a single temp file, broadcasts that file's path under action
 * "ACTION_DASH" and closes the screen.
 */
package com.pelvavex.photosuit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.pelvavex.photosuit.analytics.ScreenTracker;
import com.pelvavex.photosuit.colorpicker.ColorDialogBuilder;
import com.pelvavex.photosuit.colorpicker.ColorSelectListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity is its own click and seek-bar listener, so every colour button and the ok button
 * are handled in onClick and every slider change in onProgressChanged.
 */
public class StikerEdit extends LocalBaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    Button okButton;
    ImageView stickerView, defaultView, colorPkView;
    File storageDir;
    ImageLoader imageLoader;
    /**
     * The ten swatch strings are the colours the preset buttons both show and apply. loadState and
     * sliderApplied are "0"/"1" flags compared with equals: loadState records whether the first
     * load has been saved, and sliderApplied decides whether ok saves tintedBitmap ("0") or
     * alphaBitmap ("1").
     */
    String transparentColor, swatch1Color, swatch2Color, swatch3Color, swatch4Color, swatch5Color,
            swatch6Color, swatch7Color, swatch8Color, swatch9Color, swatch10Color, stickerPath, loadState, sliderApplied;
    /**
     * originalBitmap is the loaded sticker and is only read after load. tintedBitmap is always
     * rebuilt from it, and alphaBitmap is always rebuilt from tintedBitmap, so changes never build
     * on one another.
     */
    Bitmap originalBitmap, tintedBitmap, alphaBitmap;
    /**
     * Holds the temp PNG written by saveBitmap, or null after a failed write. The ok handler
     * broadcasts its path.
     */
    File savedFile;
    ImageView swatch1View, swatch2View, swatch3View, swatch4View, swatch5View, swatch6View, swatch7View, swatch8View, swatch9View, swatch10View;
    ImageView defaultRView, swatch1RView, swatch2RView, swatch3RView, swatch4RView, swatch5RView,
            swatch6RView, swatch7RView, swatch8RView, swatch9RView, swatch10RView, colorPkRView;
    /**
     * Its progress is passed unchanged to applyAlpha as the paint alpha, where 255 means fully
     * opaque.
     */
    SeekBar colorSeekBar;
    /**
     * The picker's starting colour until the user confirms a colour with "ok".
     */
    private int selectedColor = Color.WHITE;

    /**
     * Views are looked up before hideColorOverlays runs, because that method touches every marker
     * view. The image load comes last, because its callback uses stickerView and the colour
     * strings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stiker_edit);
        ScreenTracker.trackScreen(getActivity(), "Sticker Edit");
        if (AppUtils.shouldShowAds(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }
        // Starting at "0" means the first completed load also saves the untouched sticker, so
        // savedFile has a value before ok can be pressed.
        loadState = "0";
        sliderApplied = "0";
        storageDir = Environment.getExternalStorageDirectory();
        // A fully transparent colour makes applyColorFilter return an unchanged copy of the
        // sticker, which is why it serves as the default "no tint" choice.
        transparentColor = "#00000000";
        swatch1Color = "#2C4A49";
        swatch2Color = "#4B2A2E";
        swatch3Color = "#4B2A41";
        swatch4Color = "#402B4A";
        swatch5Color = "#2B2B4B";
        swatch6Color = "#000000";
        swatch7Color = "#2B3B4A";
        swatch8Color = "#2C444A";
        swatch9Color = "#2B4A42";
        swatch10Color = "#493C2A";

        okButton = (Button) findViewById(R.id.btn_ok);
        stickerView = (ImageView) findViewById(R.id.img_stiker);
        defaultView = (ImageView) findViewById(R.id.img_default);

        colorSeekBar = (SeekBar) findViewById(R.id.seekbar_color);
        colorSeekBar.setOnSeekBarChangeListener(this);

        swatch1View = (ImageView) findViewById(R.id.c1);
        swatch2View = (ImageView) findViewById(R.id.c2);
        swatch3View = (ImageView) findViewById(R.id.c3);
        swatch4View = (ImageView) findViewById(R.id.c4);
        swatch5View = (ImageView) findViewById(R.id.c5);
        swatch6View = (ImageView) findViewById(R.id.c6);
        swatch7View = (ImageView) findViewById(R.id.c7);
        swatch8View = (ImageView) findViewById(R.id.c8);
        swatch9View = (ImageView) findViewById(R.id.c9);
        swatch10View = (ImageView) findViewById(R.id.c10);
        colorPkView = (ImageView) findViewById(R.id.img_color_pk);

        defaultRView = (ImageView) findViewById(R.id.img_default_r);
        swatch1RView = (ImageView) findViewById(R.id.c1_r);
        swatch2RView = (ImageView) findViewById(R.id.c2_r);
        swatch3RView = (ImageView) findViewById(R.id.c3_r);
        swatch4RView = (ImageView) findViewById(R.id.c4_r);
        swatch5RView = (ImageView) findViewById(R.id.c5_r);
        swatch6RView = (ImageView) findViewById(R.id.c6_r);
        swatch7RView = (ImageView) findViewById(R.id.c7_r);
        swatch8RView = (ImageView) findViewById(R.id.c8_r);
        swatch9RView = (ImageView) findViewById(R.id.c9_r);
        swatch10RView = (ImageView) findViewById(R.id.c10_r);
        colorPkRView = (ImageView) findViewById(R.id.img_color_pk_r);

        // Only the default marker is shown at start, which matches the untinted image the load
        // callback first displays.
        hideColorOverlays();
        defaultRView.setVisibility(View.VISIBLE);

        // The theme colour is read from stored settings, with "#50B6FF" as the fallback, and
        // multiplied onto the picker icon. A value Color.parseColor can't read throws, is logged,
        // and leaves the icon unfiltered.
        try {
            String colorcode = AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF");
            int color1 = Color.parseColor(colorcode);
            colorPkView.setColorFilter(color1, PorterDuff.Mode.MULTIPLY);
        } catch (Exception ex) {
            Logger.logException(ex);
        }

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#50B6FF")); // Changes this drawbale to use a single color instead of a gradient
        gd.setCornerRadius(5);

        // Each swatch button shows a rounded, solid rectangle in the same colour that its click
        // later passes to applyColorFilter.
        GradientDrawable gd1 = new GradientDrawable();
        gd1.setColor(Color.parseColor(swatch1Color)); // Changes this drawbale to use a single color instead of a gradient
        gd1.setCornerRadius(5);
        swatch1View.setImageDrawable(gd1);

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setColor(Color.parseColor(swatch2Color)); // Changes this drawbale to use a single color instead of a gradient
        gd2.setCornerRadius(5);
        swatch2View.setImageDrawable(gd2);

        GradientDrawable gd3 = new GradientDrawable();
        gd3.setColor(Color.parseColor(swatch3Color)); // Changes this drawbale to use a single color instead of a gradient
        gd3.setCornerRadius(5);
        swatch3View.setImageDrawable(gd3);

        GradientDrawable gd4 = new GradientDrawable();
        gd4.setColor(Color.parseColor(swatch4Color)); // Changes this drawbale to use a single color instead of a gradient
        gd4.setCornerRadius(5);
        swatch4View.setImageDrawable(gd4);

        GradientDrawable gd5 = new GradientDrawable();
        gd5.setColor(Color.parseColor(swatch5Color)); // Changes this drawbale to use a single color instead of a gradient
        gd5.setCornerRadius(5);
        swatch5View.setImageDrawable(gd5);

        GradientDrawable gd6 = new GradientDrawable();
        gd6.setColor(Color.parseColor(swatch6Color)); // Changes this drawbale to use a single color instead of a gradient
        gd6.setCornerRadius(5);
        swatch6View.setImageDrawable(gd6);

        GradientDrawable gd7 = new GradientDrawable();
        gd7.setColor(Color.parseColor(swatch7Color)); // Changes this drawbale to use a single color instead of a gradient
        gd7.setCornerRadius(5);
        swatch7View.setImageDrawable(gd7);

        GradientDrawable gd8 = new GradientDrawable();
        gd8.setColor(Color.parseColor(swatch8Color)); // Changes this drawbale to use a single color instead of a gradient
        gd8.setCornerRadius(5);
        swatch8View.setImageDrawable(gd8);

        GradientDrawable gd9 = new GradientDrawable();
        gd9.setColor(Color.parseColor(swatch9Color)); // Changes this drawbale to use a single color instead of a gradient
        gd9.setCornerRadius(5);
        swatch9View.setImageDrawable(gd9);

        GradientDrawable gd10 = new GradientDrawable();
        gd10.setColor(Color.parseColor(swatch10Color)); // Changes this drawbale to use a single color instead of a gradient
        gd10.setCornerRadius(5);
        swatch10View.setImageDrawable(gd10);

        defaultView.setOnClickListener(this);
        swatch1View.setOnClickListener(this);
        swatch2View.setOnClickListener(this);
        swatch3View.setOnClickListener(this);
        swatch4View.setOnClickListener(this);
        swatch5View.setOnClickListener(this);
        swatch6View.setOnClickListener(this);
        swatch7View.setOnClickListener(this);
        swatch8View.setOnClickListener(this);
        swatch9View.setOnClickListener(this);
        swatch10View.setOnClickListener(this);
        colorPkView.setOnClickListener(this);
        okButton.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();
        stickerPath = getIntent().getStringExtra("sticker_path");

        // Loading is asynchronous. Until onLoadingComplete runs, originalBitmap is null, so any
        // colour click produces a null bitmap and clears the view, and ok finds savedFile null.
        imageLoader.loadImage(stickerPath, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                originalBitmap = loadedImage;
                // The first image shown is an unchanged copy, because the transparent colour
                // leaves every pixel as it was.
                tintedBitmap = applyColorFilter(originalBitmap, Color.parseColor(transparentColor));
                stickerView.setImageBitmap(tintedBitmap);
                // the untouched sticker is written out once, on the first load
                if (loadState.equals("0")) {
                    loadState = "1";
                    saveBitmap(originalBitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * Writes the bitmap as PNG to the single temp file and records it in savedFile. If the
     * directory can't be made or the write fails, savedFile becomes null.
     */
    private void saveBitmap(Bitmap bmp) {
        savedFile = getTempImageFile();
        if (savedFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: "
            );
            return;
        }
        try {
            // Opening the stream replaces any earlier content, so the first-load save and the ok
            // save overwrite the same file.
            FileOutputStream fos = new FileOutputStream(savedFile);
            // A compress that reports failure nulls savedFile, but the stream is still closed on
            // the next line.
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                savedFile = null;
            }
            fos.close();
        } catch (FileNotFoundException e) {
            savedFile = null;
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            savedFile = null;
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
    }

    /**
     * Always returns the same path, "img.png" inside a ".TEMP" folder on external storage,
     * creating the folder if needed. It returns null only when the folder is missing and can't be
     * made. The file itself is created later, when saveBitmap opens a stream to it.
     */
    private File getTempImageFile() {

        File dir = new File(Environment.getExternalStorageDirectory() + "/.TEMP");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        return new File(dir.getPath() + File.separator + "img.png");

    }

    // Tints the non-transparent pixels of the bitmap with the given color.
    public static Bitmap applyColorFilter(Bitmap originalBitmap, int color) {
        // Nothing is tinted until the sticker has loaded.
        if (originalBitmap == null) {
            return null;
        }
        Paint paint = new Paint();
        // A new ARGB_8888 bitmap of the same size receives each draw, so the source bitmap is only
        // read and never changed.
        Bitmap finalBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);

        paint.setColorFilter(new PorterDuffColorFilter(color,
                PorterDuff.Mode.OVERLAY));
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        Bitmap toRetBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasT = new Canvas(toRetBitmap);
        // With SRC_ATOP, the filter colour replaces each pixel's colour but keeps the pixel's own
        // alpha. For example, swatch1Color on a pixel at alpha 128 gives #2C4A49 at alpha 128, and
        // a fully transparent pixel stays transparent. A filter colour with alpha 0, as in
        // transparentColor, leaves every pixel unchanged.
        paint.setColorFilter(new PorterDuffColorFilter(color,
                PorterDuff.Mode.SRC_ATOP));
        canvasT.drawBitmap(originalBitmap, 0, 0, paint);
        return toRetBitmap;
    }

    /**
     * Draws the source onto a new transparent bitmap with the paint alpha, which scales each
     * pixel's alpha by alpha/255. For example, alpha 128 turns an opaque pixel about half
     * transparent and a pixel at alpha 200 to about 100. A null source gives null.
     */
    public Bitmap applyAlpha(Bitmap originalBitmap, int alpha) {
        if (originalBitmap == null) {
            return null;
        }
        Bitmap obmp = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(obmp);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        return obmp;
    }


    @Override
    public void onClick(View v) {
        try {
            // Stores 0 under "Common_Counter" on every click. Any exception from these two calls
            // is logged, so the colour handling below still runs.
            AppUtils.putInt(getActivity(), "Common_Counter", 0);
            AppUtils.onMenuClick(getActivity());
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        onUserClick();
        switch (v.getId()) {
            case R.id.btn_ok:
                try {
                    // If the first-load save never set savedFile or failed, this throws. The catch
                    // below logs it and the screen stays open without broadcasting.
                    Logger.log(TAG, savedFile.getAbsolutePath() + "");
                    // Overwrites the temp file with the current edit, so the path broadcast below
                    // points to the final image, not the original. A failed write leaves savedFile
                    // null, so nothing is broadcast.
                    if (sliderApplied.equals("0")) {
                        saveBitmap(tintedBitmap);
                    } else {
                        saveBitmap(alphaBitmap);
                    }
                    // The path travels only in this broadcast's extras, under the same
                    // "sticker_path" key the screen was started with. finish runs only if every
                    // step above succeeded.
                    Intent i = new Intent();
                    i.setAction("ACTION_DASH");
                    Bundle extras = new Bundle();
                    extras.putString("sticker_path", savedFile.getAbsolutePath());
                    i.putExtras(extras);

                    sendBroadcast(i);
                    finish();
                }catch (Exception ex) {
                    Logger.logException(ex);
                }
                break;
            // Sets sliderApplied to "0" before setProgress. If the bar was not already at 255,
            // setProgress fires onProgressChanged, which sets the flag back to "1" with a
            // full-opacity alphaBitmap. Either way, ok saves an image that looks the same as the
            // new tint.
            case R.id.img_default:
                sliderApplied = "0";
                tintedBitmap = applyColorFilter(originalBitmap, Color.parseColor(transparentColor));
                stickerView.setImageBitmap(tintedBitmap);

                hideColorOverlays();
                defaultRView.setVisibility(View.VISIBLE);
                // Resets the fade, so each new colour starts fully opaque instead of keeping the
                // previous slider level.
                colorSeekBar.setProgress(255);
                break;
            // The ten swatch cases differ only in colour string and marker. Each tints the
            // original with one swatch, marks that swatch, and resets the slider the same way as
            // the default case.
            case R.id.c1:
                sliderApplied = "0";
                tintedBitmap = applyColorFilter(originalBitmap, Color.parseColor(swatch1Color));
                stickerView.setImageBitmap(tintedBitmap);

                hideColorOverlays();
                swatch1RView.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c2:
                sliderApplied = "0";
                tintedBitmap = applyColorFilter(originalBitmap, Color.parseColor(swatch2Color));
                stickerView.setImageBitmap(tintedBitmap);

                hideColorOverlays();
                swatch2RView.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c3:
                sliderApplied = "0";
                tintedBitmap = applyColorFilter(originalBitmap, Color.parseColor(swatch3Color));
                stickerView.setImageBitmap(tintedBitmap);

                hideColorOverlays();
                swatch3RView.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c4:
                sliderApplied = "0";
                tintedBitmap = applyColorFilter(originalBitmap, Color.parseColor(swatch4Color));
                stickerView.setImageBitmap(tintedBitmap);

                hideColorOverlays();
                swatch4RView.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c5:
                sliderApplied = "0";
                tintedBitmap = applyColorFilter(originalBitmap, Color.parseColor(swatch5Color));
                stickerView.setImageBitmap(tintedBitmap);

                hideColorOverlays();
                swatch5RView.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c6:
                sliderApplied = "0";
                tintedBitmap = applyColorFilter(originalBitmap, Color.parseColor(swatch6Color));
                stickerView.setImageBitmap(tintedBitmap);

                hideColorOverlays();
                swatch6RView.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c7:
                sliderApplied = "0";
                tintedBitmap = applyColorFilter(originalBitmap, Color.parseColor(swatch7Color));
                stickerView.setImageBitmap(tintedBitmap);

                hideColorOverlays();
                swatch7RView.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c8:
                sliderApplied = "0";
                tintedBitmap = applyColorFilter(originalBitmap, Color.parseColor(swatch8Color));
                stickerView.setImageBitmap(tintedBitmap);

                hideColorOverlays();
                swatch8RView.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c9:
                sliderApplied = "0";
                tintedBitmap = applyColorFilter(originalBitmap, Color.parseColor(swatch9Color));
                stickerView.setImageBitmap(tintedBitmap);

                hideColorOverlays();
                swatch9RView.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.c10:
                sliderApplied = "0";
                tintedBitmap = applyColorFilter(originalBitmap, Color.parseColor(swatch10Color));
                stickerView.setImageBitmap(tintedBitmap);

                hideColorOverlays();
                swatch10RView.setVisibility(View.VISIBLE);
                colorSeekBar.setProgress(255);

                break;
            case R.id.img_color_pk:
                int editTextColor = ContextCompat.getColor(this, android.R.color.holo_blue_bright);
                ColorDialogBuilder
                        .with(this)
                        .setTitle("Choose color")
                        .initialColor(this.selectedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorChangedListener(new OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int selectedColor) {
                                Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(selectedColor));
                            }
                        })
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorSelectListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // The colour is stored before the null check, so the next opening
                                // of the dialog starts from it even when no tint is applied.
                                setSelectedColor(selectedColor);
                                // Tint, marker and slider reset are applied only when the dialog
                                // passes a non-null colour list. With null, only the stored
                                // starting colour changes.
                                if (allColors != null) {
                                    StringBuilder sb = null;
                                    for (Integer color : allColors) {
                                        if (color == null)
                                            continue;
                                        if (sb == null)
                                            sb = new StringBuilder("Color List:");
                                        sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                    }
                                    tintedBitmap = applyColorFilter(originalBitmap, selectedColor);
                                    stickerView.setImageBitmap(tintedBitmap);

                                    hideColorOverlays();
                                    colorPkRView.setVisibility(View.VISIBLE);
                                    // Set before setProgress, for the same reason as in the
                                    // default case.
                                    sliderApplied = "0";
                                    colorSeekBar.setProgress(255);
                                }
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .showAlphaSlider(false)
                        .showLightnessSlider(true)
                        .showColorEdit(false)
                        .showColorPreview(false)
                        .setColorEditTextColor(editTextColor)
                        .build()
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Only the positive button of the picker dialog calls this, so the stored colour is always the
     * last one confirmed with ok.
     */
    private void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * Runs for user drags and for setProgress calls from the colour handlers whenever the value
     * changes. Each run starts again from tintedBitmap, so moving the bar back up restores
     * opacity.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // From here on, ok saves the faded alphaBitmap instead of tintedBitmap, until a colour
        // choice sets the flag back to "0".
        sliderApplied = "1";
        alphaBitmap = applyAlpha(tintedBitmap, progress);
        stickerView.setImageBitmap(applyAlpha(tintedBitmap, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Hides the selection markers of the default, swatch and picker buttons.
    public void hideColorOverlays() {
        defaultRView.setVisibility(View.GONE);
        swatch1RView.setVisibility(View.GONE);
        swatch2RView.setVisibility(View.GONE);
        swatch3RView.setVisibility(View.GONE);
        swatch4RView.setVisibility(View.GONE);
        swatch5RView.setVisibility(View.GONE);
        swatch6RView.setVisibility(View.GONE);
        swatch7RView.setVisibility(View.GONE);
        swatch8RView.setVisibility(View.GONE);
        swatch9RView.setVisibility(View.GONE);
        swatch10RView.setVisibility(View.GONE);
        colorPkRView.setVisibility(View.GONE);
    }
}
