/*
 * Runs a text editor screen where the user types a line of text and styles it before handing it
 * back as an image. The font gallery, color galleries, style dialog, seek bars and check box each
 * change the shared TextView. The color, mode and size fields are kept in step, and most color or
 * size changes redraw through setTextGradient, which paints a vertical two-stop gradient. onCreate
 * must run first, since it fills the item lists, adapters and starting colors that every listener
 * reads. On OK or done the text layout is drawn into a PNG in the app files folder, and its path
 * goes back to the caller as the "text_path" extra.
 */
package com.pelvavex.photosuit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.utils.AppConstants;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.pelvavex.photosuit.adapter.ColorAdapter;
import com.pelvavex.photosuit.adapter.FontAdapter;
import com.pelvavex.photosuit.model.ColorItem;
import com.pelvavex.photosuit.model.FontItem;
import com.pelvavex.photosuit.analytics.ScreenTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the editing state in plain fields that the anonymous listeners below read and write
 * directly, so any listener may change what another one draws next.
 */
public class TextActivity extends LocalBaseActivity {

    private String tag = getClass().getSimpleName();
    ImageView cancelButton;
    ImageView doneButton;
    Button okButton;
    RelativeLayout textViewLayout;
    TextView textView;

    ImageView inputButton;
    ImageView fontButton;
    ImageView textColorButton;
    ImageView textStyleButton;

    LinearLayout fontLayout;
    LinearLayout colorLayout;
    LinearLayout textStyleLayout;
    ImageView normalBoldButton;

    ImageView singleColorButton;
    ImageView singleColorSelectedButton;

    ImageView multiColorButton;
    ImageView multiColorSelectedButton;

    SeekBar sizeSeekBar;
    SeekBar opacitySeekBar;
    SeekBar shadowXYSeekBar;
    SeekBar shadowRadiusSeekBar;
    CheckBox colorCheckBox;
    /**
     * Tint for the active tab or button, parsed once in onCreate and reused by the dialogs while
     * they are open.
     */
    int highlightColor;

    private Typeface typeface;
    FontAdapter fontAdapter;
    Gallery fontGallery;
    ColorAdapter colorAdapter;
    Gallery colorGallery;

    ColorAdapter shadowColorAdapter;
    Gallery shadowColorGallery;

    /**
     * Starting size of 30, in the unit setTextSize takes here; it also places the gradient band in
     * setTextGradient.
     */
    private int textSize = 30;
    private int shadowOffset = 0;
    private int shadowRadius = 0;

    private String primaryColor;
    private String secondaryColor;
    private String shadowColor;

    /**
     * Chooses which slot a color gallery pick writes: true fills primaryColor, false fills
     * secondaryColor.
     */
    private boolean primaryColorSelected = true;
    /**
     * True draws the text in primaryColor only; false draws a primaryColor to secondaryColor
     * gradient. The colorCheckBox listener sets it.
     */
    private boolean sameColorMode = true;
    ArrayList<FontItem> fontItems = new ArrayList<>();
    /**
     * Backs both the text color gallery and the shadow color gallery, so the selected flags on its
     * items are shared by the two.
     */
    ArrayList<ColorItem> colorItems = new ArrayList<>();

    /*Code for change color or gradient of text*/

    View.OnClickListener colorCheckBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A checked box turns on two-color mode. Unchecking keeps secondaryColor stored but
            // draws only primaryColor.
            boolean mode = ((CheckBox) v).isChecked();
            if (mode) {
                sameColorMode = false;
                setTextGradient(primaryColor, secondaryColor);
            } else {
                sameColorMode = true;
                setTextGradient(primaryColor, primaryColor);
            }
        }
    };

    /*Code for change font of text*/
    AdapterView.OnItemClickListener fontItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clears every flag first so only the tapped font is marked selected when the adapter
            // gets the list again.
            for (int j = 0; j < fontItems.size(); j++) {
                fontItems.get(j).selected = false;
            }
            fontItems.get(position).selected = true;
            fontAdapter.setItems(fontItems);

            // Swaps in a fresh typeface from the asset path of the tapped item. This replaces the
            // whole typeface, including any bold or italic set from the style dialog.
            typeface = Typeface.createFromAsset(getActivity().getAssets(), fontAdapter.getItemAt(position).path);
            textView.setTypeface(typeface);
        }
    };

    AdapterView.OnItemClickListener colorItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("check", "in textcolor text" + position);
            for (int j = 0; j < colorItems.size(); j++) {
                colorItems.get(j).selected = false;
            }
            colorItems.get(position).selected = true;
            colorAdapter.setItems(colorItems);

            if (primaryColorSelected) {
                // The slot filled here follows the last single or multi button tapped; with no tap
                // yet it is primary.
                primaryColor = colorAdapter.getItemAt(position).colorCode;
            } else {
                secondaryColor = colorAdapter.getItemAt(position).colorCode;
            }

            if (sameColorMode) {
                setTextGradient(primaryColor, primaryColor);
            } else {
                setTextGradient(primaryColor, secondaryColor);
            }

            // Tints the two buttons with the current colors so they act as swatches of both slots.
            try {
                singleColorButton.setColorFilter(Color.parseColor(primaryColor));
                multiColorButton.setColorFilter(Color.parseColor(secondaryColor));
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    };


    AdapterView.OnItemClickListener shadowColorItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses the same colorItems list as the text color gallery, so this also moves the
            // selected flag seen there.
            for (int j = 0; j < colorItems.size(); j++) {
                colorItems.get(j).selected = false;
            }
            colorItems.get(position).selected = true;
            shadowColorAdapter.setItems(colorItems);
            shadowColor = shadowColorAdapter.getItemAt(position).colorCode;
            // The gradient of the current mode is drawn again with the new shadow.
            setTextGradient(primaryColor, sameColorMode ? primaryColor : secondaryColor);
            // Applies the new shadow color with the radius and offset already set by the seek
            // bars.
            textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));

            textView.setTextColor(Color.parseColor(primaryColor));
            textView.invalidate();
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // One listener serves all four seek bars, so the case is chosen by the id of the bar
            // that moved.
            switch (seekBar.getId()) {
                // setTextSize takes sp here. A progress of 0 gives size 0, and the gradient band
                // moves with the new size.
                case R.id.seekBar:
                    textSize = progress;
                    textView.setTextSize(textSize);
                    setTextGradient(primaryColor, sameColorMode ? primaryColor : secondaryColor);
                    break;
                case R.id.shadwoXYSeekBar:
                    // maps the progress to an offset centred on zero
                    shadowOffset = progress / 5 - 10;
                    textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textView.invalidate();
                    break;
                case R.id.shadowRadiosSeekBar:
                    // Same step of 5 with no shift, so progress 12 gives radius 2. Radius 0 draws
                    // no blur.
                    shadowRadius = progress / 5;
                    textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textView.invalidate();
                    break;
                case R.id.textOpacitySeekBar:
                    try {
                        // Scales 0..100 progress to a 0..1 alpha, so progress 40 gives 0.4 on the
                        // whole view, shadow included.
                        textView.setAlpha(progress / 100f);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    break;
            }
        }
    };

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Resets a stored counter and runs the menu hook before any button is handled,
                // whatever button it is.
                AppUtils.putInt(getActivity(), "Common_Counter", 0);
                AppUtils.onMenuClick(getActivity());
            } catch (Exception e) {
                Logger.logException(e);
            }
            onUserClick();

            // the buttons only act when the base activity allows it
            boolean isBlocked = false;
            // When the base activity denies access, the message is shown and no button branch
            // below runs.
            if (!isAccessAllowed()) {
                showAccessMessage(AppConstants.ACCESS_MESSAGE);
                isBlocked = true;
            }
            if (!isBlocked) {
                if (v == okButton || v == doneButton) {
                    // saveTextImage writes to outputFile, so it must be set first. The fixed name
                    // means each save overwrites the last image.
                    outputFile = new File(getFilesDir(), "Nature_1.png");
                    Intent intent = new Intent();
                    // The extra is null when the write failed, and the result is still RESULT_OK.
                    intent.putExtra("text_path", saveTextImage());
                    TextActivity.this.setResult(Activity.RESULT_OK, intent);
                    TextActivity.this.finish();
                } else if (v == cancelButton) {
                    TextActivity.this.setResult(Activity.RESULT_CANCELED);
                    TextActivity.this.finish();
                } else if (v == inputButton) {
                    showTextDialog();
                } else if (v == fontButton) {
                    // Each tab hides all three panels and whitens the tabs, then shows its own
                    // panel and tints itself.
                    resetOptionButtons();
                    fontLayout.setVisibility(View.VISIBLE);
                    int color = Color.parseColor("#50B6FF");
                    fontButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    normalBoldButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                } else if (v == textColorButton) {
                    resetOptionButtons();
                    colorLayout.setVisibility(View.VISIBLE);
                    singleColorSelectedButton.setVisibility(View.VISIBLE);
                    int color = Color.parseColor("#50B6FF");
                    textColorButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    normalBoldButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                } else if (v == textStyleButton) {
                    resetOptionButtons();
                    textStyleLayout.setVisibility(View.VISIBLE);
                    int color = Color.parseColor("#50B6FF");
                    textStyleButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    normalBoldButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                } else if (v == normalBoldButton) {
                    showFontStyleDialog();
                } else if (v == singleColorButton) {
                    // Makes the next color gallery picks fill primaryColor and marks the first
                    // swatch as active.
                    singleColorSelectedButton.setVisibility(View.VISIBLE);
                    multiColorSelectedButton.setVisibility(View.GONE);
                    primaryColorSelected = true;
                    singleColorButton.setImageResource(R.drawable.btn_color1_hover);
                    multiColorButton.setImageResource(R.drawable.btn_color2);
                } else if (v == multiColorButton) {
                    Logger.log("22", "22222222--");
                    multiColorSelectedButton.setVisibility(View.VISIBLE);
                    singleColorSelectedButton.setVisibility(View.GONE);
                    // From now on, color gallery picks fill secondaryColor. This only shows in the
                    // text while the check box is checked.
                    primaryColorSelected = false;
                    singleColorButton.setImageResource(R.drawable.btn_color1);
                    multiColorButton.setImageResource(R.drawable.btn_color2_hover);
                }
            }
        }
    };

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        ScreenTracker.trackScreen(getActivity(), "TextView");
        if (AppUtils.shouldShowAds(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }

        // The cast types must match the layout's view types or the casts throw at start.
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        doneButton = (ImageView) findViewById(R.id.btn_done);
        okButton = (Button) findViewById(R.id.btn_ok);
        textViewLayout = (RelativeLayout) findViewById(R.id.textviewLayout);
        textView = (TextView) findViewById(R.id.textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTextDialog();
            }
        });


        inputButton = (ImageView) findViewById(R.id.inputKet);
        fontButton = (ImageView) findViewById(R.id.btn_font);
        textColorButton = (ImageView) findViewById(R.id.btn_textColor);
        textStyleButton = (ImageView) findViewById(R.id.btn_textStyle);
        // The font tab starts tinted as the active tab.
        highlightColor = Color.parseColor("#50B6FF");
        fontButton.setColorFilter(highlightColor, android.graphics.PorterDuff.Mode.MULTIPLY);

        fontLayout = (LinearLayout) findViewById(R.id.fontLayout);
        colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
        textStyleLayout = (LinearLayout) findViewById(R.id.textStyleLayout);
        normalBoldButton = (ImageView) findViewById(R.id.btn_normal_bold_font);


        singleColorButton = (ImageView) findViewById(R.id.btn_singleColor);
        singleColorSelectedButton = (ImageView) findViewById(R.id.btn_singleColor_seleted);

        multiColorButton = (ImageView) findViewById(R.id.btn_multiColor);
        multiColorSelectedButton = (ImageView) findViewById(R.id.btn_multiColor_seleted);


        /*set onclick listner*/
        cancelButton.setOnClickListener(buttonClickListener);
        doneButton.setOnClickListener(buttonClickListener);
        okButton.setOnClickListener(buttonClickListener);
        inputButton.setOnClickListener(buttonClickListener);
        fontButton.setOnClickListener(buttonClickListener);
        textColorButton.setOnClickListener(buttonClickListener);
        textStyleButton.setOnClickListener(buttonClickListener);
        normalBoldButton.setOnClickListener(buttonClickListener);
        singleColorButton.setOnClickListener(buttonClickListener);
        multiColorButton.setOnClickListener(buttonClickListener);

        /* for font in text*/
        fontItems.clear();
        // Each font array entry becomes the asset path of a FontItem, none selected yet.
        String[] fontArray = getResources().getStringArray(R.array.FontFamily);
        for (int i = 0; i < fontArray.length; i++) {
            fontItems.add(new FontItem(fontArray[i], false));
        }

        colorItems.clear();
        String[] colorArray = getResources().getStringArray(R.array.colorArray);
        for (int i = 0; i < colorArray.length; i++) {
            colorItems.add(new ColorItem(colorArray[i], false));
        }

        fontAdapter = new FontAdapter(getActivity());
        fontGallery = (Gallery) findViewById(R.id.fontGallery);
        fontGallery.setAdapter(fontAdapter);
        // Marks the first entry selected so the gallery opens with a choice, guarded for an empty
        // array.
        if (fontItems.size() > 0) {
            fontItems.get(0).selected = true;
        }
        fontAdapter.setItems(fontItems);
        fontGallery.setOnItemClickListener(fontItemClickListener);

        colorAdapter = new ColorAdapter(getActivity());
        colorGallery = (Gallery) findViewById(R.id.colorGallery);
        colorGallery.setAdapter(colorAdapter);
        if (colorItems.size() > 0) {
            colorItems.get(0).selected = true;
        }
        colorAdapter.setItems(colorItems);
        colorGallery.setOnItemClickListener(colorItemClickListener);
        // Needs at least two colors in the array: the first is the start primary and the second
        // the start secondary.
        primaryColor = colorAdapter.getItemAt(0).colorCode;
        secondaryColor = colorAdapter.getItemAt(1).colorCode;

        try {
            singleColorButton.setColorFilter(Color.parseColor(primaryColor));
            multiColorButton.setColorFilter(Color.parseColor(secondaryColor));
        } catch (Exception e) {
            Logger.logException(e);
        }

        shadowColorAdapter = new ColorAdapter(getActivity());
        shadowColorGallery = (Gallery) findViewById(R.id.shadowcolorGallery);
        shadowColorGallery.setAdapter(shadowColorAdapter);
        // Shares colorItems with the text color gallery, and no shadow item is marked selected at
        // start.
        shadowColorAdapter.setItems(colorItems);
        shadowColorGallery.setOnItemClickListener(shadowColorItemClickListener);
        // The starting shadow color is read from index 20, so the color array must have more than
        // 20 entries.
        shadowColor = shadowColorAdapter.getItemAt(20).colorCode;

        sizeSeekBar = (SeekBar) findViewById(R.id.seekBar);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        opacitySeekBar = (SeekBar) findViewById(R.id.textOpacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);

        shadowXYSeekBar = (SeekBar) findViewById(R.id.shadwoXYSeekBar);
        shadowXYSeekBar.setOnSeekBarChangeListener(seekBarListener);

        shadowRadiusSeekBar = (SeekBar) findViewById(R.id.shadowRadiosSeekBar);
        shadowRadiusSeekBar.setOnSeekBarChangeListener(seekBarListener);

        colorCheckBox = (CheckBox) findViewById(R.id.colorCheckBox);
        colorCheckBox.setOnClickListener(colorCheckBoxListener);

        // Applies the first font and the start colors. sameColorMode is still true here, so the
        // text starts in primaryColor alone, and any failure is only printed.
        try {
            typeface = Typeface.createFromAsset(getActivity().getAssets(), fontAdapter.getItemAt(0).path);
            textView.setTypeface(typeface);

            if (sameColorMode) {
                setTextGradient(primaryColor, primaryColor);
            } else {
                setTextGradient(primaryColor, secondaryColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (AppUtils.shouldShowAds(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Base class cleanup runs before super.onDestroy, and its failure is logged rather
            // than stopping the destroy.
            cleanUp(true);
        } catch (Exception e) {
            Logger.logException(e);
        }

        super.onDestroy();
    }

    /**
     * Sets a vertical LinearGradient on the text paint from y = textSize to y = 2 × textSize, with
     * CLAMP filling above and below with the end colors. At size 30 the band runs from y 30 to 60.
     * Passing the same color twice gives a flat color. Both strings must parse with
     * Color.parseColor, or it throws.
     */
    public void setTextGradient(String colorOne, String colorTwo) {
        textView.getPaint().setShader(new LinearGradient(0, textSize, 0, textSize * 2,
                new int[]{Color.parseColor(colorOne), Color.parseColor(colorTwo)},
                new float[]{0, 1}, Shader.TileMode.CLAMP));
        textView.getPaint().setStrokeWidth(5f);
        textView.invalidate();
    }

    /**
     * Closes and drops the current dialog so a new one can take the single dialog field. Errors
     * are logged and the field is then left as it was.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private AlertDialog dialog;

    /**
     * Opens a text entry dialog filled with the current text. Only its two buttons can close it,
     * and each puts the input button tint back to white.
     */
    private void showTextDialog() {
        try {
            dismissDialog();
            inputButton.setColorFilter(highlightColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            AlertDialog.Builder builder = new AlertDialog.Builder(TextActivity.this, R.style.MyAlertDialogStyle);
            builder.setTitle(R.string.enter_text);
            // With cancel turned off, back or an outside tap cannot close it, so the button
            // handlers always reset the input tint.
            builder.setCancelable(false);

            final EditText inputText = new EditText(getActivity());
            inputText.setHint(R.string.enter_your_text);
            inputText.setHintTextColor(Color.BLACK);
            inputText.setTextColor(Color.BLACK);
            // Starts from the current text so the user edits it rather than retyping it.
            inputText.setText(textView.getText().toString());
            inputText.setInputType(InputType.TYPE_CLASS_TEXT);

            builder.setView(inputText);

            // Set up the buttons
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        String text = inputText.getText().toString();
                        try {
                            // The typed text replaces the view text as is, so an empty entry
                            // leaves the text empty.
                            textView.setText(text);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    inputButton.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                    inputButton.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
                }
            });

            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    private int fontStyle = 0;

    /**
     * Lists the style names from the FontStyle array with the last choice preselected. A choice
     * applies at once and closes the dialog.
     */
    private void showFontStyleDialog() {
        normalBoldButton.setColorFilter(highlightColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        try {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(TextActivity.this, R.style.MyAlertDialogStyle);
            builder.setTitle(R.string.titlefontstyle);

            // fontStyle is both the preselected row and the record of the last choice. Indexes 1,
            // 2 and 3 map to bold, italic and bold italic.
            builder.setSingleChoiceItems(R.array.FontStyle, fontStyle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 3) {
                        fontStyle = 3;
                        // Applies the style to the current typeface, so it keeps the chosen font
                        // family.
                        textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                        textView.invalidate();
                    } else if (which == 2) {
                        fontStyle = 2;
                        textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                        textView.invalidate();
                    } else if (which == 1) {
                        fontStyle = 1;
                        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                        textView.invalidate();
                    } else {
                        fontStyle = 0;
                        // Index 0 or any other value rebuilds the current typeface in NORMAL style
                        // to drop bold or italic.
                        textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                        textView.invalidate();
                    }
                    normalBoldButton.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
                    // Closes this same dialog through the shared field, since a choice ends the
                    // dialog.
                    dismissDialog();
                }
            });

            dialog = builder.create();
            // An outside tap does not close it. Back still can, and then the button tint stays
            // highlighted.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    File outputFile;

    /**
     * Draws textViewLayout from its drawing cache into a PNG at outputFile and returns the
     * absolute path, or null when the compress step or the write fails. The media scan and log run
     * only after a successful write.
     */
    private String saveTextImage() {
        textViewLayout.setDrawingCacheEnabled(true);
        // Lays the layout out at its measured size so the cache bitmap covers the whole text area.
        textViewLayout.layout(0, 0, textViewLayout.getMeasuredWidth(), textViewLayout.getMeasuredHeight());
        Bitmap bitmap = textViewLayout.getDrawingCache(true);

        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            // A failed write returns null, so the editor adds no text layer.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }

        // Asks the media scanner to index the new file before its path is returned.
        AppUtils.scanFile(getActivity(), outputFile);
        Logger.log(tag, "text_path:" + outputFile.getAbsolutePath());
        return outputFile.getAbsolutePath();
    }

    /**
     * Shared by the three tab buttons: it hides every option panel and whitens every tab before
     * the caller shows one panel.
     */
    private void resetOptionButtons() {
        colorLayout.setVisibility(View.GONE);
        fontLayout.setVisibility(View.GONE);
        textStyleLayout.setVisibility(View.GONE);
        int color = Color.parseColor("#FFFFFF");
        fontButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        textStyleButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        textColorButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
}
