/*
 * Runs the main editing screen: an image is loaded from a path passed in the intent and shown as
 * the base layer, and users then add a colour lookup filter, a rain overlay, a border, text
 * stickers and a tint on top of it. The tab buttons toggle one of three horizontal pickers at a
 * time, each filled in the background on first use. Picker taps change the layers: filters run on
 * a background task, while overlays and borders are resolved by drawable name. Stickers arrive
 * from the text screen's result or from an app-wide broadcast, and are kept both in canvasView and
 * in stickerViews. Saving captures mainFrame on a background task and then shows a share dialog or
 * closes the screen, and a local broadcast carries remote settings that can switch ads, updates
 * and service state.
 */
package com.pelvavex.photosuit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.collageviews.CollageListener;
import com.android.hlistview.widget.AdapterView;
import com.android.hlistview.widget.HListView;
import com.android.objects.ResponceData;
import com.android.progressview.ProgressView;
import com.android.stickerview.StickerView;
import com.android.utils.AppConstants;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.android.utils.StoreLinks;
import com.android.utils.UriUtils;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.pelvavex.photosuit.adapters.BorderAdapter;
import com.pelvavex.photosuit.adapters.FilterAdapter;
import com.pelvavex.photosuit.adapters.RainAdapter;
import com.pelvavex.photosuit.analytics.ScreenTracker;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.pelvavex.photosuit.colorpicker.ColorDialogBuilder;
import com.pelvavex.photosuit.colorpicker.ColorSelectListener;
import com.pelvavex.photosuit.helper.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.models.BorderItem;
import com.pelvavex.photosuit.models.FilterItem;
import com.pelvavex.photosuit.models.RainItem;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * The layers stack as backgroundView (base or filtered image), photoView (rain overlay, optionally
 * tinted), borderView (border) and canvasView (stickers), with mainFrame holding them for the save
 * capture.
 */
public class DashActivity extends LocalBaseActivity {
    Context context;
    private String imagePath;
    /**
     * mainFrame is the view handed to SaveTask, so whatever it contains is what gets written to
     * disk; backFrame only serves to end sticker editing when tapped.
     */
    FrameLayout mainFrame, backFrame;
    ImageView backgroundView, frameButton, pixelButton, colorButton, textButton, resetButton,
            effectButton, saveButton;
    /**
     * Holds the rain overlay chosen in the pixel picker and takes the colour picker's tint; it
     * shows a drawable resource rather than a loaded bitmap.
     */
    PhotoView photoView;
    /**
     * Shows the border drawable picked in the frame picker, or the transparent drawable for item
     * 0.
     */
    ImageView borderView;

    FilterAdapter filterAdapter;
    RainAdapter pixelAdapter;
    BorderAdapter frameAdapter;

    HListView effectsList, pixelList, frameList;
    LinearLayout effectsHor, pixelHor, frameHor;
    ImageLoader imageLoader;
    private AlertDialog dialog;
    private String tag = getClass().getSimpleName();
    private DialogHelper dialogHelper = new DialogHelper();
    /**
     * originalBitmap is the last image loaded by showBitmap and is the input of every filter run;
     * filteredBitmap holds the latest filter output and is written from the background thread in
     * FilterTask.
     */
    Bitmap originalBitmap, filteredBitmap;
    /**
     * Backing lists for the three pickers, filled by the populate methods on a background thread
     * and passed to the adapters on the main thread; a tap's position indexes straight into the
     * matching list.
     */
    private ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();
    private ArrayList<RainItem> pixelItems = new ArrayList<RainItem>();
    private ArrayList<BorderItem> borderItems = new ArrayList<BorderItem>();
    private LinearLayout helpScreen;
    RelativeLayout canvasView;
    /**
     * The sticker currently in edit mode, or null before the first sticker is added;
     * setActiveSticker keeps at most one sticker in edit mode at a time.
     */
    private StickerView activeSticker;
    private ArrayList<View> stickerViews;
    /**
     * Set by any load, sticker or picker change, and cleared only after a successful save; while
     * true, back shows the save or discard dialog instead of leaving.
     */
    boolean hasEdits = false;
    private int jpegQuality = 100;
    private String imageFormat = "png";
    /**
     * Computed once when the activity is created from seconds since the epoch (for example 1234567
     * ms gives "_1234"), so every save from the same activity instance passes the same name to
     * saveBitmap.
     */
    private String outputFileName = "Pixel Effect on my Photo - Pixel Explosion Effect" + "_" + System.currentTimeMillis() / 1000;
    UpdateReceiver updateReceiver;
    /**
     * Kept as a field, so if a later pick result resolves no path, the existence check in
     * onActivityResult still sees the file from an earlier pick.
     */
    File tmpFile;
    /**
     * Each flag is set right after its loader starts, not when it finishes, so a second tap during
     * loading does not start a second fill of the same list.
     */
    private boolean filtersLoaded = false, pixelsLoaded = false, bordersLoaded = false;
    /**
     * Last colour confirmed in the colour dialog; it seeds the dialog's initial colour the next
     * time it opens.
     */
    private int selectedColor = Color.WHITE;
    ProgressView progressView;
    /**
     * One lookup filter and one GPUImage are created in onCreate and reused by every FilterTask,
     * each run swapping in a new lookup bitmap and input image.
     */
    private GPUImageLookupFilter gpuFilter;
    private GPUImage gpuImage;
    CollageListener collageListener = new CollageListener() {
    };
    /**
     * Shared handler for all toolbar buttons, backFrame and photoView; it does nothing beyond
     * showing the access message when isAccessAllowed returns false.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean isAppFull = !isAccessAllowed();
            if (isAppFull) {
                showAccessMessage(AppConstants.ACCESS_MESSAGE);
            }

            boolean isShow = !isAppFull;
            if (isShow) {
                // Tapping the empty back frame or the overlay while a sticker is active ends its
                // edit mode; the unconditional call below does the same for every other tap.
                if (activeSticker != null) {
                    if (view == backFrame) {
                        clearStickerEdit();
                    }
                    if (view == photoView) {
                        clearStickerEdit();
                    }
                }
                // Every allowed tap leaves no sticker in edit mode before the tapped button is
                // handled.
                clearStickerEdit();
                // Frame tab: the other two pickers are closed first so at most one horizontal
                // picker is open, then the frame picker toggles.
                if (view == frameButton) {
                    resetEffectTab();
                    resetPixelTab();
                    Log.e("b","clicked1");
                    try {
                        hideKeyboard();
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Filter Effect");
                        Log.e("b","clicked11");
                        try {
                            // Borders are filled once per activity; loadBordersAsync shows the
                            // progress view until the list reaches the adapter.
                            if (!bordersLoaded) {
                                loadBordersAsync();
                                bordersLoaded = true;
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        // Toggle: a visible picker fades out and its button returns to the idle
                        // look, otherwise the picker fades in and the button takes the selected
                        // look.
                        if (frameHor.getVisibility() == View.VISIBLE) {
                            hideView(frameHor);

                            try {
                                // Idle look is the plain circle background with the icon
                                // multiplied by the theme colour read from preferences, falling
                                // back to the hex default; a bad stored colour makes parseColor
                                // throw, which is caught and logged.
                                frameButton.setBackgroundResource(R.drawable.circle_lyalbum_);
                                int themeColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
                                frameButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);


                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        } else {
                            showView(frameHor);

                            try {
                                Log.e("b","clicked3");
                                // Selected look multiplies by white, which leaves every icon pixel
                                // unchanged (channel x 255 / 255 = channel), so the icon shows its
                                // own colours on the selected background.
                                frameButton.setBackgroundResource(R.drawable.circle_lyalbum_select);
                                int white = Color.parseColor("#FFFFFF");
                                frameButton.setColorFilter(white, PorterDuff.Mode.MULTIPLY);


                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }

                    } catch (Exception ey) {
                        Logger.logException(ey);
                    }

                } else if (view == pixelButton) {
                    resetEffectTab();
                    resetFrameTab();
                    try {
                        hideKeyboard();
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Filter Effect");
                        try {
                            if (!pixelsLoaded) {
                                loadPixelsAsync();
                                pixelsLoaded = true;
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        if (pixelHor.getVisibility() == View.VISIBLE) {
                            hideView(pixelHor);

                            try {
                                pixelButton.setBackgroundResource(R.drawable.circle_lyalbum_);
                                int themeColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
                                pixelButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);


                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        } else {
                            showView(pixelHor);

                            try {
                                pixelButton.setBackgroundResource(R.drawable.circle_lyalbum_select);
                                int white = Color.parseColor("#FFFFFF");
                                pixelButton.setColorFilter(white, PorterDuff.Mode.MULTIPLY);


                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    } catch (Exception ey) {
                        Logger.logException(ey);
                    }

                } else if (view == colorButton) {
                    resetEffectTab();
                    resetPixelTab();
                    resetFrameTab();
                    try {
                        ColorDialogBuilder
                                .with(DashActivity.this)
                                .setTitle("Choose color")
                                .initialColor(selectedColor)
                                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                                .density(10)
                                .setOnColorChangedListener(new OnColorChangedListener() {
                                    @Override
                                    public void onColorChanged(int color) {
                                        Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(color));
                                    }
                                })
                                .setOnColorSelectedListener(new OnColorSelectedListener() {
                                    @Override
                                    public void onColorSelected(int color) {
                                    }
                                })
                                .setPositiveButton("ok", new ColorSelectListener() {
                                    // On OK the chosen colour is stored for the next dialog; the
                                    // overlay is tinted only when the dialog also passes a
                                    // non-null colour array.
                                    @Override
                                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                        DashActivity.this.setSelectedColor(selectedColor);
                                        if (allColors != null) {
                                            StringBuilder color = null;
                                            // Builds a text list of the non-null colours as
                                            // upper-case hex, one per line, starting the builder
                                            // only when the first non-null entry is met.
                                            for (Integer integerColor : allColors) {
                                                if (integerColor != null) {
                                                    if (color == null) {
                                                        color = new StringBuilder("Color List:");
                                                    }
                                                    String hexColor = "#" + Integer.toHexString(integerColor).toUpperCase();
                                                    color.append("\r\n" + hexColor);
                                                }
                                            }
                                            // ImageView.setColorFilter(int) uses SRC_ATOP, so the
                                            // colour replaces the overlay's visible pixels while
                                            // transparent areas stay transparent.
                                            photoView.setColorFilter(selectedColor);
                                        }
                                    }
                                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).showAlphaSlider(false)
                                .showLightnessSlider(true)
                                .showColorEdit(true)
                                .setColorEditTextColor(ContextCompat.getColor(DashActivity.this, android.R.color.holo_blue_bright))
                                .build()
                                .show();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                } else if (view == textButton) {
                    resetEffectTab();
                    resetPixelTab();
                    resetFrameTab();
                    try {
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Text");
                        setAdState(false);
                        Intent textIntent = new Intent(getActivity(), TextActivity.class);
                        // The same intent is started through the ad-wrapped launcher only when
                        // AppUtils says ads should show, so both paths deliver the result under
                        // code 444.
                        if (AppUtils.shouldShowAds(getActivity())) {
                            startActivityForResultWithAd(getActivity(), textIntent, 444);
                        } else {
                            startActivityForResult(textIntent, 444);
                        }

                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                } else if (view == effectButton) {
                    resetPixelTab();
                    resetFrameTab();

                    try {
                        hideKeyboard();
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Filter Effect");
                        try {
                            if (!filtersLoaded) {
                                loadFiltersAsync();
                                filtersLoaded = true;
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);

                            try {
                                effectButton.setBackgroundResource(R.drawable.circle_lyalbum_);
                                int themeColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
                                effectButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);


                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        } else {
                            showView(effectsHor);

                            try {
                                effectButton.setBackgroundResource(R.drawable.circle_lyalbum_select);
                                int white = Color.parseColor("#FFFFFF");
                                effectButton.setColorFilter(white, PorterDuff.Mode.MULTIPLY);


                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    } catch (Exception ey) {
                        Logger.logException(ey);
                    }

                } else if (view == resetButton) {
                    resetEffectTab();
                    resetPixelTab();
                    resetFrameTab();
                    try {
                        hideKeyboard();
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Reset");
                        canvasView.removeAllViews();
                        // stickerViews is cleared together with canvasView so the list never
                        // points at views that are no longer on screen.
                        stickerViews.clear();

                        // When no bitmap has loaded yet, the image is reloaded from imagePath
                        // instead.
                        if (originalBitmap != null) {
                            showBitmap(originalBitmap);
                        } else {
                            loadImage(imagePath);
                        }
                    } catch (Exception ey) {
                        Logger.logException(ey);
                    }

                } else if (view == saveButton) {
                    resetEffectTab();
                    resetPixelTab();
                    resetFrameTab();
                    try {
                        hideKeyboard();
                        if (effectsHor.getVisibility() == View.VISIBLE) {
                            hideView(effectsHor);
                        }
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Save");
                        new SaveTask(true, false).execute(mainFrame);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    };

    /**
     * The receivers are registered before initViews so broadcasts arriving during setup reach this
     * activity; without an "image_uri" extra the activity is asked to finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_dash);
        stickerViews = new ArrayList<View>();
        registerDashReceiver();
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }
        ScreenTracker.trackScreen(getActivity(), "Dashboard");
        // ImageLoader.getInstance returns the shared loader; loadImage, loadSticker and the share
        // dialog all use it, so it must be set before initViews calls loadImage.
        initImageLoader();
        registerUpdateReceiver();
        // The lookup filter and GPUImage are created once here and reused by every FilterTask.
        gpuFilter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getActivity());
        initViews();
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Binds views and listeners, tints every toolbar icon with the theme colour, wires the three
     * pickers, opens the pixel picker, starts the image load and chooses between the first-run
     * help overlay and loading ads.
     */
    private void initViews() {
        mainFrame = (FrameLayout) findViewById(R.id.layout_main_frame);
        backgroundView = (ImageView) findViewById(R.id.img_main_background);
        backFrame = (FrameLayout) findViewById(R.id.back_frame);
        backFrame.setOnClickListener(clickListener);
        canvasView = (RelativeLayout) findViewById(R.id.canvasView);
        frameButton = (ImageView) findViewById(R.id.img_crop);
        frameButton.setOnClickListener(clickListener);
        pixelButton = (ImageView) findViewById(R.id.img_add_photo);
        pixelButton.setOnClickListener(clickListener);
        colorButton = (ImageView) findViewById(R.id.img_emoji);
        colorButton.setOnClickListener(clickListener);
        textButton = (ImageView) findViewById(R.id.img_textplus);
        textButton.setOnClickListener(clickListener);
        effectButton = (ImageView) findViewById(R.id.img_effect);
        effectButton.setOnClickListener(clickListener);
        resetButton = (ImageView) findViewById(R.id.img_emojiremove);
        resetButton.setOnClickListener(clickListener);
        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.setOnClickListener(clickListener);

        photoView = (PhotoView) findViewById(R.id.pixels);
        photoView.setOnClickListener(clickListener);
        borderView = (ImageView) findViewById(R.id.frame);

        try {
            int themeColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
            frameButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            pixelButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            colorButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            textButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            effectButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            resetButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            saveButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            // Clears any touch listener on the base image so it stays static under the layers.
            backgroundView.setOnTouchListener(null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        effectsHor = (LinearLayout) findViewById(R.id.effects_hor);
        effectsList = (HListView) findViewById(R.id.effects_layout);
        filterAdapter = new FilterAdapter(getActivity());
        // The filter adapter starts empty; loadFiltersAsync fills it on the first tap of the
        // effect button.
        effectsList.setAdapter(filterAdapter);
        effectsList.setOnItemClickListener(itemClickListener);

        //pixel layout
        pixelHor = (LinearLayout) findViewById(R.id.pixel_hor);
        // This block repeats the pixel button's click logic, so the rain list is filled at startup
        // and pixelHor is flipped from its layout visibility, normally opening the rain picker
        // with its button in the selected look.
        pixelList = (HListView) findViewById(R.id.pixel_layout);
        pixelAdapter = new RainAdapter(getActivity());
        pixelList.setAdapter(pixelAdapter);
        pixelList.setOnItemClickListener(itemClickListener);
        try {
            hideKeyboard();
            ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Dashboard", "Filter Effect");
            try {
                if (!pixelsLoaded) {
                    loadPixelsAsync();
                    pixelsLoaded = true;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            if (pixelHor.getVisibility() == View.VISIBLE) {
                hideView(pixelHor);

                try {
                    pixelButton.setBackgroundResource(R.drawable.circle_lyalbum_);
                    int themeColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
                    pixelButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);


                } catch (Exception e) {
                    Logger.logException(e);
                }

            } else {
                showView(pixelHor);

                try {
                    pixelButton.setBackgroundResource(R.drawable.circle_lyalbum_select);
                    int white = Color.parseColor("#FFFFFF");
                    pixelButton.setColorFilter(white, PorterDuff.Mode.MULTIPLY);


                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } catch (Exception ey) {
            Logger.logException(ey);
        }

        //frame layout
        frameHor = (LinearLayout) findViewById(R.id.frame_hor);
        // The frame picker starts empty; its 46 items load on the first tap of the frame button.
        frameList = (HListView) findViewById(R.id.frame_layout);
        frameAdapter = new BorderAdapter(getActivity());
        frameList.setAdapter(frameAdapter);
        frameList.setOnItemClickListener(itemClickListener);
        helpScreen = (LinearLayout) findViewById(R.id.img_help_screen);
        // Closing the help overlay is the point where ads load on first run, so they never start
        // underneath the help image.
        helpScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                helpScreen.setVisibility(View.GONE);
                if (AppUtils.shouldShowAds(getActivity())) {
                    loadBannerAd(R.id.adLayout);
                    loadInterstitialAd();
                }
            }
        });
        // The first image load starts here, after all views exist, because showBitmap writes into
        // backgroundView.
        loadImage(imagePath);

        // The preference flag is cleared before the overlay shows, so the help appears once per
        // install even if this screen is left at once.
        if (AppUtils.getBoolean(getActivity(), "firstTimeHelp2", true)) {
            AppUtils.putBoolean(getActivity(), "firstTimeHelp2", false);
            helpScreen.setVisibility(View.VISIBLE);
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Devices without hardware keys get the help image laid out for on-screen navigation
            if (!hasMenuKey && !hasBackKey) {
                helpScreen.setBackground(getResources().getDrawable(R.drawable.help_screen));
                Log.e("help", "screen0");
            } else {
                helpScreen.setBackground(getResources().getDrawable(R.drawable.help_screen_1));
                Log.e("help", "screen1");
            }
        } else {
            // On later runs no help overlay is shown, so ads load straight away when AppUtils
            // allows them.
            if (AppUtils.shouldShowAds(getActivity())) {
                loadBannerAd(R.id.adLayout);
                loadInterstitialAd();
            }
        }
    }


    private void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * Opens StickerActivity without a request code; a sticker chosen there reaches this screen
     * through the "ACTION_DASH" broadcast handled by dashReceiver.
     */
    public void openStickers(View view) {
        startActivity(new Intent(getActivity(), StickerActivity.class));
    }

    /**
     * Closes the effect picker at once, without the fade, and puts its button back in the idle
     * theme tint; used when another tab takes over.
     */
    private void resetEffectTab() {
        try {
            effectsHor.setVisibility(View.INVISIBLE);

            try {
                effectButton.setBackgroundResource(R.drawable.circle_lyalbum_);
                int themeColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
                effectButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);


            } catch (Exception e) {
                Logger.logException(e);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same as resetEffectTab for the rain picker and pixelButton.
     */
    private void resetPixelTab() {
        try {
            pixelHor.setVisibility(View.INVISIBLE);

            try {
                pixelButton.setBackgroundResource(R.drawable.circle_lyalbum_);
                int themeColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
                pixelButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);


            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same as resetEffectTab for the border picker and frameButton.
     */
    private void resetFrameTab() {
        try {
            frameHor.setVisibility(View.INVISIBLE);

            try {
                frameButton.setBackgroundResource(R.drawable.circle_lyalbum_);
                int themeColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
                frameButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);


            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Wraps a bitmap in a StickerView laid over the whole canvas, registers it in both canvasView
     * and stickerViews, and makes it the active sticker; a null bitmap is ignored.
     */
    public void addSticker(final Bitmap pngBitmap) {
        if (pngBitmap != null) {
            try {
                // Any added sticker counts as an edit, so leaving now goes through the save or
                // discard dialog.
                hasEdits = true;
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(pngBitmap);

                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        // Deleting removes the sticker from the list and from the canvas, keeping
                        // both collections in step.
                        stickerViews.remove(sticker);
                        canvasView.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView stickerView) {
                        // Tapping another sticker moves edit mode to it, so only the newest
                        // touched sticker shows as active.
                        activeSticker.setInEdit(false);
                        activeSticker = stickerView;
                        hasEdits = true;
                        activeSticker.setInEdit(true);
                    }
                });
                // MATCH_PARENT in both directions gives every sticker the full canvas area,
                // centred.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasView.addView(sticker, layoutParams);
                stickerViews.add(sticker);
                setActiveSticker(sticker);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Hands edit mode to the given sticker, first switching it off on the previous active sticker.
     */
    private void setActiveSticker(StickerView stickerView) {
        try {
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            activeSticker = stickerView;
            stickerView.setInEdit(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Takes the active sticker out of edit mode but keeps the reference, so a later
     * setActiveSticker still turns it off first.
     */
    public void clearStickerEdit() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * Shows or hides a single progress view that is created on first use and reused; show
     * re-applies the theme colour every time, and hide with no view created does nothing.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressView == null) {
                    progressView = new ProgressView(getActivity());
                }
                int themeColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
                progressView.setColor(themeColor);
                progressView.run();
            } else {
                if (progressView != null) {
                    progressView.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Listens on the local broadcast manager for "<package>.UPDATE_ACTION", so only broadcasts
     * sent inside this app reach UpdateReceiver.
     */
    private void registerUpdateReceiver() {
        try {
            updateReceiver = new UpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unregisters only when the receiver was created, and logs any failure instead of throwing
     * during teardown.
     */
    private void unregisterUpdateReceiver() {
        try {
            if (updateReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
            }
        } catch (Exception e) {

            Logger.logException(e);
        }

    }

    /**
     * Both receivers are unregistered here, matching their registration in onCreate, and
     * setAdState(true) undoes the setAdState(false) made before opening the text screen.
     */
    @Override
    public void onDestroy() {
        try {
            unregisterDashReceiver();
            setAdState(true);
            unregisterUpdateReceiver();
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Builds the save or discard dialog into the shared dialog field after dismissing whatever
     * dialog was there before.
     */
    public void showDiscardDialog() {
        try {
            dismissDialog();
            android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            alertDialog.setTitle(R.string.save_changes);
            alertDialog.setMessage(R.string.save_changes_msg);
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Dashboard", getString(R.string.save));
                        // Saving from this dialog passes close on, so SaveTask shows the success
                        // toast and finishes instead of opening the share dialog.
                        new SaveTask(true, true).execute(mainFrame);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            alertDialog.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.discard));
                        // Discard finishes the activity without saving anything.
                        getActivity().finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            dialog = alertDialog.create();
            dialog.show();

            // Buttons can only be recoloured after show(); the negative button takes a light grey
            // and the positive button the theme colour.
            int themeColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
            dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * An open effect picker is closed first; otherwise unsaved edits lead to the dialog and a
     * clean state leaves normally. Because showBitmap sets hasEdits, a loaded image alone is
     * enough to trigger the dialog.
     */
    @Override
    public void onBackPressed() {
        if (effectsHor.getVisibility() == View.VISIBLE) {
            hideView(effectsHor);
        } else {
            if (hasEdits) {
                clearStickerEdit();
                showDiscardDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Handles three request codes: 444 returns a text image to add as a sticker, 292 returns a
     * picked image to replace the base, and 393 returns a cropped image to load.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any progress view left showing from before the other screen opened is hidden first.
        showProgress(false);
        Logger.log(tag, "requestCode: " + requestCode);
        Logger.log(tag, "resultCode : " + resultCode);
        if (requestCode == 444) {
            if (AppUtils.shouldShowAds(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
            // A text result needs RESULT_OK, extras and a non-empty "text_path"; the file is
            // decoded at full size and becomes a sticker only if decoding returns a bitmap.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("text_path")) {
                String textPath = data.getStringExtra("text_path");
                if (textPath != null && textPath.length() != 0) {
                    try {
                        Bitmap decodeFileBitmap = BitmapFactory.decodeFile(textPath);
                        if (decodeFileBitmap != null) {
                            Logger.log(tag, "decodeFile getHeight is " + decodeFileBitmap.getHeight());
                            Logger.log(tag, "decodeFile getHeight is " + decodeFileBitmap.getWidth());
                            addSticker(decodeFileBitmap);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }else if(requestCode==292){
            if (AppUtils.shouldShowAds(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
            // The returned content URI is resolved to a file path through UriUtils; only an
            // existing file replaces imagePath and is loaded, otherwise a message says the picture
            // is not in storage.
            if(resultCode==RESULT_OK){
                hideKeyboard();
                if (data != null && data.getData() != null) {
                    String selectedImagePath;
                    Uri uri = data.getData();
                    Logger.log(tag,"tmp_fileUri : "+uri.getPath());
                    selectedImagePath = UriUtils.getPath(getActivity(), uri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.log(tag,"selectedImagePath : "+selectedImagePath);
                        tmpFile = new File(selectedImagePath);
                        Logger.log(tag,"fileUri : "+tmpFile.getAbsolutePath());
                    }
                }
                if (tmpFile != null && tmpFile.exists()) {
                    imagePath = tmpFile.getAbsolutePath();
                    Logger.log(tag, "file_path::" + imagePath);
                    loadImage(imagePath);
                } else {
                    dialogHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
                }
            }
        }else if(requestCode==393){
            if (AppUtils.shouldShowAds(getActivity())) {
                loadBannerAd(R.id.adLayout);
            }
            // The cropped image is loaded straight from "cropp_path" without updating imagePath,
            // so a later Reset with no original bitmap reloads the older path.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("cropp_path")) {
                String croppedPath = data.getStringExtra("cropp_path");
                if (croppedPath != null && croppedPath.length() != 0) {
                    loadImage(croppedPath);
                }
            }
        }
    }

    /**
     * Evicts the file URI from both caches before loading, so a file rewritten at the same path is
     * decoded again; the result goes to showBitmap and the progress view covers the load.
     */
    private void loadImage(String imagePath) {
        Logger.log(tag, "file_path:" + imagePath);
        MemoryCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getDiskCache());
        // loadImage with no target view decodes a bitmap and delivers it to the listener, which
        // keeps the progress view in step through start, failure, completion and cancel.
        imageLoader.loadImage("file://" + imagePath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.log(tag, "onLoadingStarted");
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.log(tag, "onLoadingFailed");
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The new bitmap becomes both the original and the filtered image, which drops any
                // earlier filter result.
                Logger.log(tag, "Image Loaded");
                showProgress(false);
                showBitmap(loadedImage);
            }


            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.log(tag, "onLoadingCancelled");
                showProgress(false);
            }
        });


    }

    /**
     * Loads a sticker image from a file path with the same cache eviction as loadImage, then adds
     * it as a new sticker when a bitmap arrives.
     */
    public void loadSticker(final String imagePath) {
        Logger.log(tag, "sticker_path OLD:" + imagePath);
        MemoryCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache("file://" + imagePath, imageLoader.getDiskCache());
        imageLoader.loadImage("file://" + imagePath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgress(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgress(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showProgress(false);
                if (loadedImage != null) {
                    Logger.log(tag, " photoImg.getHeight():" + loadedImage.getHeight());
                    Logger.log(tag, "photoImg.getWidth():" + loadedImage.getWidth());
                    addSticker(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgress(false);
            }
        });

    }

    /**
     * Sets the base layer and resets filter state; both bitmap fields end up pointing at the same
     * object, so filters start again from the newly loaded image.
     */
    private void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            hasEdits = true;
            originalBitmap = bitmap;
            filteredBitmap = originalBitmap;
            backgroundView.setImageBitmap(originalBitmap);
        }
    }

    

    /**
     * Only one dialog is tracked, so the discard and share dialogs each close the other before
     * showing; dismiss and cancel both run before the field is cleared.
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

    /**
     * Shows a preview of the saved file with one share button per target app package, hiding each
     * button whose package is not installed; the other button uses the system share chooser.
     */
    public void showShareDialog(final Activity activity, final String savedFilePath) {
        try {
            dismissDialog();
            // The builder takes its theme from AppUtils.getDialogContext, and the layout is
            // inflated with no parent because the dialog supplies it.
            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(AppUtils.getDialogContext(getActivity()));
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View shareView = inflater.inflate(R.layout.dialog_share_photo_layout, null);
            dialogBuilder.setView(shareView);
            ImageView imgPhoto = (ImageView) shareView.findViewById(R.id.crop_photo);

            // The cached entry for the saved path is evicted so the preview shows the file just
            // written, not an older image saved under the same name.
            MemoryCacheUtils.removeFromCache("file://" + savedFilePath, imageLoader.getMemoryCache());
            DiskCacheUtils.removeFromCache("file://" + savedFilePath, imageLoader.getDiskCache());
            imageLoader.displayImage("file://" + savedFilePath, imgPhoto);

            ImageView facebookButton = (ImageView) shareView.findViewById(R.id.share_facebook);
            // Every share button follows the same order: close the dialog, log the event, show
            // progress, then hand the file and app name to StoreLinks with a fixed package name.
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dismissDialog();
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Share", "Facebook");
                        showProgress(true);
                        StoreLinks.shareToPackage(getActivity(), savedFilePath, getString(R.string.app_name), "com.facebook.katana");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            ImageView whatsappButton = (ImageView) shareView.findViewById(R.id.share_whatup);
            whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dismissDialog();
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Share", "Whatsup");
                        showProgress(true);
                        StoreLinks.shareToPackage(getActivity(), savedFilePath, getString(R.string.app_name), "com.whatsapp");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            ImageView instagramButton = (ImageView) shareView.findViewById(R.id.share_instagram);
            instagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dismissDialog();
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Share", "Instagram");
                        showProgress(true);
                        StoreLinks.shareToPackage(getActivity(), savedFilePath, getString(R.string.app_name), "com.instagram.android");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });


            ImageView gplusButton = (ImageView) shareView.findViewById(R.id.share_gplus);
            gplusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dismissDialog();
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Share", "G plus");
                        showProgress(true);
                        StoreLinks.shareToPackage(getActivity(), savedFilePath, getString(R.string.app_name), "com.google.android.apps.plus");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });


            ImageView twitterButton = (ImageView) shareView.findViewById(R.id.share_twitter);
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dismissDialog();
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Share", "Twitter");
                        showProgress(true);
                        StoreLinks.shareToPackage(getActivity(), savedFilePath, getString(R.string.app_name), "com.twitter.android");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            ImageView otherButton = (ImageView) shareView.findViewById(R.id.share_other);
            otherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dismissDialog();
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Share", "All Share apps");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    // Unlike the other buttons, the share-to-all call runs outside the try block,
                    // so its exceptions are not caught here.
                    showProgress(true);
                    StoreLinks.shareToAll(getActivity(), savedFilePath, getString(R.string.app_name));
                }
            });

            ImageView dialogClose = (ImageView) shareView.findViewById(R.id.iv_close_dialog_ss);
            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                }
            });

            // Visibility is set per package, so the dialog shows only buttons whose target app is
            // present, while the other button and close button stay.
            if (AppUtils.isPackageInstalled(getActivity(), "com.facebook.katana")) {
                facebookButton.setVisibility(View.VISIBLE);
            } else {
                facebookButton.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getActivity(), "com.whatsapp")) {
                whatsappButton.setVisibility(View.VISIBLE);
            } else {
                whatsappButton.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getActivity(), "com.instagram.android")) {
                instagramButton.setVisibility(View.VISIBLE);
            } else {
                instagramButton.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getActivity(), "com.google.android.apps.plus")) {
                gplusButton.setVisibility(View.VISIBLE);
            } else {
                gplusButton.setVisibility(View.GONE);
            }

            if (AppUtils.isPackageInstalled(getActivity(), "com.twitter.android")) {
                twitterButton.setVisibility(View.VISIBLE);
            } else {
                twitterButton.setVisibility(View.GONE);
            }
            dialog = dialogBuilder.create();
            // A transparent window background lets the inflated layout's own shape show as the
            // dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            int themeColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
            dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColor);
            dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * On API 16 and up the view fades to alpha 0 over 100 ms and becomes INVISIBLE when the fade
     * ends; older versions hide it at once with alpha unchanged.
     */
    public void hideView(final View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On API 16 and up alpha animates to 1 over 100 ms and the view is set VISIBLE only when that
     * animation ends; older versions show it at once.
     */
    public void showView(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.animate().alpha(1f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener serves all three pickers and picks the branch by which list fired; in each,
     * only the tapped item is marked selected, the adapter is refreshed and hasEdits is set.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == effectsList) {
                for (int i = 0; i < filterItems.size(); i++) {
                    filterItems.get(i).selected = false;
                }
                // The tapped position indexes the backing list directly, so the list must be
                // filled before taps arrive, which the lazy loaders do on first open.
                filterItems.get(position).selected = true;
                filterAdapter.setItems(filterItems);
                hasEdits = true;
                Log.e("data", "checkfilter clicxked");
                // A new FilterTask runs per tap, each reading originalBitmap, so picking another
                // filter replaces the previous one rather than stacking on it.
                new FilterTask(position).execute();
            }else
         if (parent == pixelList) {
            // Rain picker: item names are "rain_" + position, so the drawable name built from the
            // position always matches the item; position 7 resolves drawable "rain_7" for the
            // overlay.
            for (int i = 0; i < pixelItems.size(); i++) {
                pixelItems.get(i).selected = false;
            }
            pixelItems.get(position).selected = true;
            pixelAdapter.setItems(pixelItems);
            hasEdits = true;
            String drawableName="rain_"+position;
             String itemName=pixelItems.get(position).name;
             Log.e("string11","check"+itemName);
             // String.matches needs a full match of the pattern, so only item "rain_0" takes this
             // branch and clears the overlay with the transparent drawable.
             if (!itemName.matches("rain_0")) {
                 int drawableid=getResources().getIdentifier(drawableName,"drawable", getPackageName());
                 photoView.setImageResource(drawableid);
            }
            else {
                 photoView.setImageResource(R.drawable.trans);
                 Log.e("data", "checkpixl clicxked");
             }

        }else
         if (parent == frameList) {
             // Border picker works like the rain picker: position 12 loads drawable "border_12"
             // into borderView, and "border_0" puts the transparent drawable there instead.
             for (int i = 0; i < borderItems.size(); i++) {
                 borderItems.get(i).selected = false;
             }
             borderItems.get(position).selected = true;
             frameAdapter.setItems(borderItems);
             hasEdits = true;
             String drawableName="border_"+position;
             String itemName=borderItems.get(position).name;
             Log.e("string11","check"+itemName);
             if (!itemName.matches("border_0")) {
                 int drawableid=getResources().getIdentifier(drawableName,"drawable", getPackageName());
                 borderView.setImageResource(drawableid);
             }
             else {
                 borderView.setImageResource(R.drawable.trans);
                 Log.e("data", "checkpixl clicxked");
             }

         }


        }
    };

    /**
     * Fills 21 filter items, filter_0 to filter_20; in FilterTask item 0 means the original and
     * items 1 to 20 use lookup0 to lookup19.
     */
    private void populateFilters() {
        filterItems.clear();
        for (int x = 0; x < 21; x++) {
            filterItems.add(new FilterItem("filter_" + x, false));
        }
    }
    private void populatePixels() {
        pixelItems.clear();
        // The loop bound is inclusive, giving 31 items, rain_0 to rain_30.
        for (int x = 0; x <= 30; x++) {
            pixelItems.add(new RainItem("rain_" + x, false));
        }
    }
    private void populateBorders() {
        borderItems.clear();
        // Fills 46 border items, border_0 to border_45, logging the list on every pass.
        for (int x = 0; x < 46; x++) {
            borderItems.add(new BorderItem("border_" + x, false));
            Log.e("b","clicked"+borderItems);
        }
    }

    /**
     * Fills the border list on a background thread and hands it to the adapter on the main thread
     * with item 0 marked selected; the progress view covers the whole run.
     */
    private void loadBordersAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }

            @Override
            protected void onPostExecute(Void result) {
                Log.e("b", "clickedpost");
                super.onPostExecute(result);
                // Item 0 starts selected so the list opens with its first entry highlighted; the
                // size check guards a fill that threw and left the list empty.
                if (borderItems.size() > 0) {
                    borderItems.get(0).selected = true;
                }
                frameAdapter.setItems(borderItems);
                showProgress(false);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    populateBorders();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }
        }.execute();
    }
    /**
     * Same flow as loadBordersAsync for the 31 rain items and pixelAdapter.
     */
    private void loadPixelsAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (pixelItems.size() > 0) {
                    pixelItems.get(0).selected = true;
                }
                pixelAdapter.setItems(pixelItems);
                showProgress(false);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    populatePixels();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Same flow as loadBordersAsync for the 21 filter items and filterAdapter.
     */
    private void loadFiltersAsync() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(true);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (filterItems.size() > 0) {
                    filterItems.get(0).selected = true;
                }
                filterAdapter.setItems(filterItems);
                showProgress(false);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    populateFilters();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Registered with the activity context rather than the local manager, so any "ACTION_DASH"
     * broadcast on the device reaches dashReceiver while this screen exists.
     */
    private void registerDashReceiver() {
        try {
            registerReceiver(dashReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void unregisterDashReceiver() {
        try {
            unregisterReceiver(dashReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns an "ACTION_DASH" broadcast with a "sticker_path" extra into a new sticker; the loader
     * is fetched again first, so loadSticker always has it.
     */
    BroadcastReceiver dashReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context2, Intent intent) {
            if (intent.getAction().equals("ACTION_DASH")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("sticker_path")) {
                    initImageLoader();
                    String filePath = bundle.getString("sticker_path");
                    Logger.log(tag, "sticker_path:--NEW " + filePath);
                    loadSticker(filePath);
                }
            }
        }
    };


    /**
     * Parses the JSON in "<package>.SPLASH_DATA" into ResponceData and applies it: status 1 or 2
     * enables service and sets the ad flag, status 3 disables service and shows the no-service
     * dialog, and any other status changes nothing.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(tag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            if (intent.getAction().equals(getActivity().getPackageName() + ".UPDATE_ACTION")) {
                Logger.log(tag, "UpdateAppData UPDATE_ACTION Call:");
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey(getActivity().getPackageName() + ".SPLASH_DATA")) {
                        String response = bundle.getString(getActivity().getPackageName() + ".SPLASH_DATA");
                        if (response != null && response.length() > 0) {
                            Logger.log(tag, "UpdateAppData response:" + response);
                            // The TypeToken gives Gson the target type; a response that is empty
                            // after the length check never reaches parsing.
                            Type resp = new TypeToken<ResponceData>() {
                            }.getType();
                            ResponceData responce = new Gson().fromJson(response, resp);
                            if (responce != null && (responce.statuscode == 1 || responce.statuscode == 2)) {

                                AppUtils.putBoolean(getActivity(), AppConstants.KEY_SERVICE_DISABLED, false);

                                // disabled_ad equal to 1 stores the ad-disabled flag and hides ads
                                // at once; any other value stores false but does not load ads
                                // here.
                                if (responce.disabled_ad == 1) {
                                    AppUtils.putBoolean(getActivity(), AppConstants.KEY_AD_DISABLED, true);
                                    hideAds();
                                } else {
                                    AppUtils.putBoolean(getActivity(), AppConstants.KEY_AD_DISABLED, false);
                                }

                                // An update dialog appears only when update_app is 1 or 2 and the
                                // server's version code is above the installed one: server 12
                                // against installed 10 shows it, 10 against 10 does not.
                                if (responce.meta_values != null && (responce.meta_values.update_app == 1 || responce.meta_values.update_app == 2)) {
                                    int vcode = AppUtils.getVersionCode(getActivity());
                                    if (responce.meta_values.current_version_code > vcode) {
                                        dialogHelper.showUpdateDialog(getActivity(), responce.meta_values.update_app, responce.meta_values.update_url);
                                    }
                                }


                            } else if (responce != null && responce.statuscode == 3) {
                                // Status 3 stores the disabled flag before showing the dialog, so
                                // the stored state changes even if the dialog fails to show.
                                AppUtils.putBoolean(getActivity(), AppConstants.KEY_SERVICE_DISABLED, true);
                                dialogHelper.showServiceDialog(getActivity(), getString(R.string.no_service_available), false, true);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Captures the given FrameLayout as a bitmap on a background thread, saves it with the
     * activity's format, quality and file name, and decides on the main thread what follows.
     */
    private class SaveTask extends AsyncTask<FrameLayout, Void, String> {
        /**
         * shareAfter opens the share dialog after saving; closeAfter takes priority and finishes
         * with a toast, so (true, true) from the discard dialog never shows the share dialog.
         */
        final boolean shareAfter;
        final boolean closeAfter;

        public SaveTask(boolean shareAfter, boolean closeAfter) {
            this.shareAfter = shareAfter;
            this.closeAfter = closeAfter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected void onPostExecute(String savedPathFile) {
            super.onPostExecute(savedPathFile);
            try {
                showProgress(false);
                // A null or empty path counts as failure and leaves hasEdits unchanged, so back
                // still offers the dialog.
                if (savedPathFile != null && savedPathFile.length() != 0) {
                    hasEdits = false;
                    if (closeAfter) {
                        Toast.makeText(getActivity(), R.string.saved_success, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } else {
                        if (shareAfter) {
                            showShareDialog(getActivity(), savedPathFile);
                        } else {
                            Toast.makeText(getActivity(), R.string.saved_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }

        }

        @Override
        protected String doInBackground(FrameLayout... view) {
            // Only the first view passed to execute is captured; a null capture skips the save and
            // returns null, which onPostExecute reports as a failure.
            String savedFile = null;
            try {
                Bitmap saveBitmap = AppUtils.getViewBitmap(view[0]);
                if (saveBitmap != null) {
                    // Passes the fixed name, quality 100 and format "png" to AppUtils.saveBitmap,
                    // whose returned path is used by the share dialog.
                    savedFile = AppUtils.saveBitmap(getActivity(), saveBitmap, outputFileName, jpegQuality, imageFormat);
                }
            } catch (Exception e) {
                Logger.logError(getActivity(), "SaveFilesTask", e);
            }
            return savedFile;
        }
    }

    /**
     * Applies one lookup-table filter to originalBitmap off the main thread and shows the result
     * in backgroundView.
     */
    private class FilterTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The starting value of 1 is always replaced by the constructor argument, which is the
         * tapped picker position.
         */
        int filterIndex = 1;

        public FilterTask(int filterIndex) {
            this.filterIndex = filterIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected void onPostExecute(Bitmap filterBitmap) {
            // A null result leaves the base layer showing its previous image.
            super.onPostExecute(filterBitmap);
            showProgress(false);
            if (filterBitmap != null) {
                backgroundView.setImageBitmap(filterBitmap);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // Index 0 restores the original; other indexes use lookup table "lookup" + (index - 1)
                if (filterIndex == 0) {
                    // Index 0 needs no GPU work; the original bitmap is returned and shown as is.
                    filteredBitmap = originalBitmap;

                } else {
                    // Position 5 resolves drawable "lookup4", decoded in full and set as the
                    // lookup table before the image is filtered.
                    gpuFilter.setBitmap(BitmapFactory.decodeResource(getResources(),
                            getResources().getIdentifier("lookup" + (filterIndex - 1), "drawable", getPackageName())));
                    // The input is always originalBitmap, never the last filtered output, so
                    // filters do not stack.
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(gpuFilter);
                    filteredBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            // If the filter run threw, this returns whatever filteredBitmap held before, so the
            // last good image is shown again.
            return filteredBitmap;
        }
    }
}
