/*
 * Shows sticker images packed in five asset folders as a paged grid of twelve tappable slots, and
 * opens the sticker editor for the one the user taps. One of five boolean flags marks the current
 * category. Selecting a category resets the page state through resetAndLoad. showPage then copies
 * that category's cached file names into emojiNames, listing all five folders on a background task
 * the first time. displayPage binds the names from pageIndex * pageSize onward to the image slots
 * and loads each one through the shared ImageLoader, with a progress bar per slot. The next and
 * previous arrows page within a category and wrap round to the neighbouring one, and releaseImages
 * empties every slot before any page is drawn.
 */
package com.pelvavex.photosuit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.progressview.ProgressView;
import com.android.utils.AppUtils;
import com.android.utils.Logger;
import com.pelvavex.photosuit.analytics.ScreenTracker;
import com.pelvavex.photosuit.config.EmojiPaths;
import com.pelvavex.photosuit.helper.DialogHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Extends LocalBaseActivity, whose onUserClick, onPageChanged, cleanUp, getActivity and ad loaders
 * are called here. pageIndex, totalItems, emojiNames, emojiDir and the five category flags are
 * shared state that every listener and loading method reads and changes on the main thread, apart
 * from the name caches, which the background listing task writes.
 */
public class StickerActivity extends LocalBaseActivity {
    /**
     * Handles taps on the twelve grid slots. displayPage stores each shown file name as its view's
     * tag and releaseImages clears it, so the tag is null on any slot that a short last page
     * leaves empty, and a tap there only logs.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String emoji_name = (String) v.getTag();
            if (emoji_name != null) {
                // The tag holds only the bare file name; openStickerEditor joins it with the
                // current emojiDir, so the folder must still match the page being shown when the
                // tap arrives.
                StickerActivity.this.openStickerEditor(emoji_name);
            } else {
                Logger.log(StickerActivity.this.logTag, "No photo");
            }
        }
    };
    /**
     * Handles taps on the five category frames. Each one selects its category with action -2,
     * which reloads from page 0 even when the tapped category is already current. onUserClick runs
     * first, for every tap.
     */
    View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StickerActivity.this.onUserClick();
            if (v == StickerActivity.this.smileyFrame) {
                StickerActivity.this.selectSmiley(-2);
            } else if (v == StickerActivity.this.natureFrame) {
                StickerActivity.this.selectNature(-2);
            } else if (v == StickerActivity.this.objectsFrame) {
                StickerActivity.this.selectObjects(-2);
            } else if (v == StickerActivity.this.placesFrame) {
                StickerActivity.this.selectPlaces(-2);
            } else if (v == StickerActivity.this.symbolsFrame) {
                StickerActivity.this.selectSymbols(-2);
            }
        }
    };
    /**
     * Pages within the current category and wraps into the neighbouring category at either end.
     * The last page index is (totalItems - 1) / pageSize.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // totalItems stays 0 until the current category's names are in emojiNames, for example
            // while the background listing is still running. In that state the arrows do not page;
            // the tap falls to showPage(0) below.
            if (StickerActivity.this.totalItems != 0) {
                Logger.log(StickerActivity.this.logTag, "page number:" + (StickerActivity.this.totalItems / StickerActivity.this.pageSize));
                if (v == StickerActivity.this.nextFrame) {
                    // For example, 30 names give 29 / 12 = 2, so the pages are 0 to 2, and next on
                    // page 2 switches to the next category.
                    if (StickerActivity.this.pageIndex == (StickerActivity.this.totalItems - 1) / StickerActivity.this.pageSize) {
                        // On the last page, next moves to the following category at its page 0.
                        // The select call inside reselectCategory runs resetAndLoad, which clears
                        // the list, resets both arrows again and reloads, and onUserClick and
                        // onPageChanged follow the switch.
                        StickerActivity.this.resetNextArrow();
                        StickerActivity.this.reselectCategory();
                        StickerActivity.this.onUserClick();
                        StickerActivity.this.onPageChanged();
                    } else {
                        // Both arrows go back to white first. showPage(1) then increments
                        // pageIndex and redraws from the names already in emojiNames, loading them
                        // again only if the list is too short.
                        StickerActivity.this.resetPreviousArrow();
                        StickerActivity.this.resetNextArrow();
                        StickerActivity.this.showPage(1);
                        StickerActivity.this.onUserClick();
                        StickerActivity.this.onPageChanged();
                    }
                } else if (v == StickerActivity.this.previousFrame) {
                    if (StickerActivity.this.pageIndex == 0) {
                        // At page 0, previous moves to the preceding category with action -3, so
                        // displayPage opens that category on its last page rather than its first.
                        StickerActivity.this.reselectCategoryLastPage();
                        StickerActivity.this.onUserClick();
                        StickerActivity.this.onPageChanged();
                    } else {
                        // This branch runs only when pageIndex is above 0, so the decrement in
                        // showPage(-1) cannot take the index below zero here.
                        StickerActivity.this.resetNextArrow();
                        StickerActivity.this.resetPreviousArrow();
                        StickerActivity.this.showPage(-1);
                        StickerActivity.this.onUserClick();
                        StickerActivity.this.onPageChanged();
                    }
                }
            } else {
                Logger.log(StickerActivity.this.logTag, "total page is " + StickerActivity.this.totalItems);
                // Action 0 sets pageIndex back to 0 and retries the current category, so an arrow
                // tap made before the names arrive restarts from the first page.
                StickerActivity.this.showPage(0);
            }
        }
    };
    /**
     * The twelve grid slots. displayPage fills them in order at offsets 0 to 11 from the page
     * start, image1 taking offset 0 and image12 offset 11, whatever order the fields are declared
     * in.
     */
    private ImageView image1;
    private ImageView image10;
    private ImageView image11;
    private ImageView image12;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;
    private ImageView image5;
    private ImageView image6;
    private ImageView image7;
    private ImageView image8;
    private ImageView image9;
    /**
     * Shared loader set by initImageLoader. displayPage and releaseImages call it for every slot,
     * so it must be assigned before the first showPage.
     */
    ImageLoader imageLoader;
    /**
     * The frames receive the clicks. The matching icons only carry the colour filters that mark
     * the selected category or a highlighted arrow.
     */
    private FrameLayout nextFrame;
    private ImageView nextIcon;
    private FrameLayout natureFrame;
    private ImageView natureIcon;
    private FrameLayout objectsFrame;
    private ImageView objectsIcon;
    private FrameLayout placesFrame;
    private ImageView placesIcon;
    private FrameLayout previousFrame;
    private ImageView previousIcon;
    /**
     * One spinner per slot. The slot's load listener shows it while that image loads and hides it
     * when the load ends, and releaseImages hides all of them when a page is released.
     */
    private ProgressBar progressBar1;
    private ProgressBar progressBar10;
    private ProgressBar progressBar11;
    private ProgressBar progressBar12;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private ProgressBar progressBar5;
    private ProgressBar progressBar6;
    private ProgressBar progressBar7;
    private ProgressBar progressBar8;
    private ProgressBar progressBar9;
    private FrameLayout smileyFrame;
    private ImageView smileyIcon;
    private FrameLayout symbolsFrame;
    private ImageView symbolsIcon;
    /**
     * Full-screen loading indicator. setLoading creates it on first use and reuses it for later
     * loads.
     */
    ProgressView progressView;
    private String logTag = getClass().getSimpleName();
    private DialogHelper helper = new DialogHelper();
    /**
     * displayPage fills exactly twelve slots, so this must stay equal to the slot count. Page p
     * covers emojiNames indexes p * 12 to p * 12 + 11.
     */
    private int pageSize = 12;
    /**
     * Zero-based page within the current category. resetAndLoad sets it to 0. showPage moves it by
     * one for actions 1 and -1 and sets 0 for action 0, and displayPage sets it to the last page
     * for action -3.
     */
    private int pageIndex = 0;
    /**
     * Number of names in the current category, set by showPage once emojiNames is filled. Zero
     * means not loaded yet, which the arrow listener handles separately.
     */
    private int totalItems = 0;
    /**
     * Names of the current category only. The list is cleared on every category switch and
     * refilled from that category's cached array.
     */
    private ArrayList<String> emojiNames = new ArrayList<>();
    /**
     * Folder passed to EmojiPaths.getAssetUri with each name. showPage overwrites it with the
     * current category's folder before any page is displayed, so this starting value is never used
     * to draw a slot.
     */
    private String emojiDir = "emoji/umbrella";
    /**
     * Exactly one of these flags is true after any select method runs. findViews starts the screen
     * with places.
     */
    private boolean smileySelected = false;
    private boolean placesSelected = false;
    private boolean objectsSelected = false;
    private boolean symbolsSelected = false;
    private boolean natureSelected = false;
    /**
     * Per-category caches of file names. An empty array means the folder has not been listed yet,
     * and loadEmojiNames fills all five together.
     */
    private String[] smileyNames = new String[0];
    private String[] symbolsNames = new String[0];
    private String[] placesNames = new String[0];
    private String[] objectsNames = new String[0];
    private String[] natureNames = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        ScreenTracker.trackScreen(getActivity(), "Sticker");
        // Must run before findViews: findViews ends with resetAndLoad, whose showPage calls
        // releaseImages and displayPage on imageLoader.
        initImageLoader();
        findViews();
        // The banner and the interstitial load only when AppUtils.shouldShowAds allows them. The
        // banner goes into the adLayout container.
        if (AppUtils.shouldShowAds(getActivity())) {
            loadBannerAd(R.id.adLayout);
            loadInterstitialAd();
        }
    }

    /**
     * Keeps the ImageLoader singleton. An exception is only logged and leaves imageLoader null.
     */
    private void initImageLoader() {
        try {
            this.imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Binds every view and listener and then opens the first page, so the five category frames,
     * both arrows and all twelve slots can be used as soon as it returns. The views must be bound
     * before resetAndLoad runs, because it tints icons and clears slots through them.
     */
    private void findViews() {
        this.smileyIcon = (ImageView) findViewById(R.id.img_smiley_emoji);
        this.smileyFrame = (FrameLayout) findViewById(R.id.frm_smiley_emoji);
        this.smileyFrame.setOnClickListener(this.categoryClickListener);
        this.natureIcon = (ImageView) findViewById(R.id.img_nature_emoji);
        this.natureFrame = (FrameLayout) findViewById(R.id.frm_nature_emoji);
        this.natureFrame.setOnClickListener(this.categoryClickListener);
        this.objectsIcon = (ImageView) findViewById(R.id.img_objects_emoji);
        this.objectsFrame = (FrameLayout) findViewById(R.id.frm_objects_emoji);
        this.objectsFrame.setOnClickListener(this.categoryClickListener);
        this.placesIcon = (ImageView) findViewById(R.id.img_places_emoji);
        this.placesFrame = (FrameLayout) findViewById(R.id.frm_places_emoji);
        this.placesFrame.setOnClickListener(this.categoryClickListener);
        this.symbolsIcon = (ImageView) findViewById(R.id.img_symbols_emoji);
        this.symbolsFrame = (FrameLayout) findViewById(R.id.frm_symbols_emoji);
        this.symbolsFrame.setOnClickListener(this.categoryClickListener);
        this.nextIcon = (ImageView) findViewById(R.id.img_next);
        this.nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        this.nextFrame.setOnClickListener(this.navClickListener);
        this.previousIcon = (ImageView) findViewById(R.id.img_previous);
        this.previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        this.previousFrame.setOnClickListener(this.navClickListener);
        this.image1 = (ImageView) findViewById(R.id.image01);
        this.image1.setOnClickListener(this.imageClickListener);
        this.image2 = (ImageView) findViewById(R.id.image02);
        this.image2.setOnClickListener(this.imageClickListener);
        this.image3 = (ImageView) findViewById(R.id.image03);
        this.image3.setOnClickListener(this.imageClickListener);
        this.image4 = (ImageView) findViewById(R.id.image04);
        this.image4.setOnClickListener(this.imageClickListener);
        this.image5 = (ImageView) findViewById(R.id.image05);
        this.image5.setOnClickListener(this.imageClickListener);
        this.image6 = (ImageView) findViewById(R.id.image06);
        this.image6.setOnClickListener(this.imageClickListener);
        this.image7 = (ImageView) findViewById(R.id.image07);
        this.image7.setOnClickListener(this.imageClickListener);
        this.image8 = (ImageView) findViewById(R.id.image08);
        this.image8.setOnClickListener(this.imageClickListener);
        this.image9 = (ImageView) findViewById(R.id.image09);
        this.image9.setOnClickListener(this.imageClickListener);
        this.image10 = (ImageView) findViewById(R.id.image10);
        this.image10.setOnClickListener(this.imageClickListener);
        this.image11 = (ImageView) findViewById(R.id.image11);
        this.image11.setOnClickListener(this.imageClickListener);
        this.image12 = (ImageView) findViewById(R.id.image12);
        this.image12.setOnClickListener(this.imageClickListener);
        this.progressBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        // Each bar stays hidden until a load for its slot starts.
        this.progressBar1.setVisibility(View.GONE);
        this.progressBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        this.progressBar2.setVisibility(View.GONE);
        this.progressBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        this.progressBar3.setVisibility(View.GONE);
        this.progressBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        this.progressBar4.setVisibility(View.GONE);
        this.progressBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        this.progressBar5.setVisibility(View.GONE);
        this.progressBar6 = (ProgressBar) findViewById(R.id.progressBar06);
        this.progressBar6.setVisibility(View.GONE);
        this.progressBar7 = (ProgressBar) findViewById(R.id.progressBar07);
        this.progressBar7.setVisibility(View.GONE);
        this.progressBar8 = (ProgressBar) findViewById(R.id.progressBar08);
        this.progressBar8.setVisibility(View.GONE);
        this.progressBar9 = (ProgressBar) findViewById(R.id.progressBar09);
        this.progressBar9.setVisibility(View.GONE);
        this.progressBar10 = (ProgressBar) findViewById(R.id.progressBar10);
        this.progressBar10.setVisibility(View.GONE);
        this.progressBar11 = (ProgressBar) findViewById(R.id.progressBar11);
        this.progressBar11.setVisibility(View.GONE);
        this.progressBar12 = (ProgressBar) findViewById(R.id.progressBar12);
        this.progressBar12.setVisibility(View.GONE);
        // Tints the spinners and arrows once. Later, resetCategoryIcons retints only the category
        // icons and the arrow methods retint only the arrows.
        applyProgressTint();
        this.smileySelected = false;
        // Places is the starting category. The flags are set directly here because resetAndLoad is
        // called next without going through a select method.
        this.placesSelected = true;
        this.objectsSelected = false;
        this.symbolsSelected = false;
        this.natureSelected = false;
        // Action -2 leaves pageIndex at the 0 that resetAndLoad set, so the first page of places
        // is shown once its names are listed.
        resetAndLoad(-2);
    }

    /**
     * MULTIPLY with white leaves each pixel's colour unchanged, so the arrows keep their own
     * colours. The spinners take the theme colour stored under APP_COLOR_THEME, which defaults to
     * #50B6FF.
     */
    public void applyProgressTint() {
        try {
            int white = Color.parseColor("#FFFFFF");
            this.nextIcon.setColorFilter(white, Mode.MULTIPLY);
            this.previousIcon.setColorFilter(white, Mode.MULTIPLY);
            // The arrow filters are set before the theme string is parsed. If parseColor rejects
            // the stored string, the arrows are still set, no bar is tinted, and the catch only
            // logs the exception.
            int theme = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
            this.progressBar1.getIndeterminateDrawable().setColorFilter(theme, Mode.MULTIPLY);
            this.progressBar2.getIndeterminateDrawable().setColorFilter(theme, Mode.MULTIPLY);
            this.progressBar3.getIndeterminateDrawable().setColorFilter(theme, Mode.MULTIPLY);
            this.progressBar4.getIndeterminateDrawable().setColorFilter(theme, Mode.MULTIPLY);
            this.progressBar5.getIndeterminateDrawable().setColorFilter(theme, Mode.MULTIPLY);
            this.progressBar6.getIndeterminateDrawable().setColorFilter(theme, Mode.MULTIPLY);
            this.progressBar7.getIndeterminateDrawable().setColorFilter(theme, Mode.MULTIPLY);
            this.progressBar8.getIndeterminateDrawable().setColorFilter(theme, Mode.MULTIPLY);
            this.progressBar9.getIndeterminateDrawable().setColorFilter(theme, Mode.MULTIPLY);
            this.progressBar10.getIndeterminateDrawable().setColorFilter(theme, Mode.MULTIPLY);
            this.progressBar11.getIndeterminateDrawable().setColorFilter(theme, Mode.MULTIPLY);
            this.progressBar12.getIndeterminateDrawable().setColorFilter(theme, Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * First clears every category icon to white, which MULTIPLY leaves unchanged, then tints the
     * selected one with the theme colour. The theme string is read again on each call, so a
     * changed setting shows at the next category switch.
     */
    public void resetCategoryIcons() {
        int white = Color.parseColor("#FFFFFF");
        this.smileyIcon.setColorFilter(white, Mode.MULTIPLY);
        this.symbolsIcon.setColorFilter(white, Mode.MULTIPLY);
        this.objectsIcon.setColorFilter(white, Mode.MULTIPLY);
        this.placesIcon.setColorFilter(white, Mode.MULTIPLY);
        this.natureIcon.setColorFilter(white, Mode.MULTIPLY);
        int theme = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
        // The else-if chain tints only the first true flag. Because the select methods keep just
        // one flag true, exactly the chosen category is coloured; with no flag true, all icons
        // stay white.
        if (this.smileySelected) {
            this.smileyIcon.setColorFilter(theme, Mode.MULTIPLY);
        } else if (this.placesSelected) {
            this.placesIcon.setColorFilter(theme, Mode.MULTIPLY);
        } else if (this.objectsSelected) {
            this.objectsIcon.setColorFilter(theme, Mode.MULTIPLY);
        } else if (this.symbolsSelected) {
            this.symbolsIcon.setColorFilter(theme, Mode.MULTIPLY);
        } else if (this.natureSelected) {
            this.natureIcon.setColorFilter(theme, Mode.MULTIPLY);
        }
    }

    /**
     * Hands the editor the asset URI of the tapped name in the current emojiDir under the extra
     * sticker_path. It then finishes this activity, so the grid leaves the back stack. If building
     * or starting the intent throws, finish is skipped, the grid stays open and the exception is
     * logged.
     */
    private void openStickerEditor(String emoji_name) {
        try {
            Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
            intent.putExtra("sticker_path", EmojiPaths.getAssetUri(getActivity(), this.emojiDir, emoji_name));
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Only turns arrows back to white, never highlights them: next on the last page and previous
     * on page 0. For 24 names at pageIndex 1, (24 - 1) / 12 = 1, so the next arrow is reset.
     */
    private void updateNavArrows() {
        if (this.pageIndex == (this.totalItems - 1) / this.pageSize) {
            resetNextArrow();
        }
        if (this.pageIndex == 0) {
            resetPreviousArrow();
        }
    }

    /**
     * The highlight uses the fixed #50B6FF, not the stored theme colour. reselectCategory and
     * reselectCategoryLastPage call these only when no category flag is set.
     */
    private void highlightNextArrow() {
        this.nextIcon.setColorFilter(Color.parseColor("#50B6FF"), Mode.MULTIPLY);
    }

    private void resetNextArrow() {
        this.nextIcon.setColorFilter(Color.parseColor("#FFFFFF"), Mode.MULTIPLY);
    }

    private void highlightPreviousArrow() {
        this.previousIcon.setColorFilter(Color.parseColor("#50B6FF"), Mode.MULTIPLY);
    }

    private void resetPreviousArrow() {
        this.previousIcon.setColorFilter(Color.parseColor("#FFFFFF"), Mode.MULTIPLY);
    }

    /**
     * Each select method clears the other four flags and sets its own before calling resetAndLoad,
     * so resetCategoryIcons and showPage see exactly one category. pageAction is passed on
     * unchanged: -2 for the first page, -3 for the last.
     */
    private void selectSmiley(int pageAction) {
        this.smileySelected = true;
        this.placesSelected = false;
        this.objectsSelected = false;
        this.symbolsSelected = false;
        this.natureSelected = false;
        resetAndLoad(pageAction);
    }

    private void selectNature(int pageAction) {
        this.smileySelected = false;
        this.placesSelected = false;
        this.objectsSelected = false;
        this.symbolsSelected = false;
        this.natureSelected = true;
        resetAndLoad(pageAction);
    }

    private void selectObjects(int pageAction) {
        this.smileySelected = false;
        this.placesSelected = false;
        this.objectsSelected = true;
        this.symbolsSelected = false;
        this.natureSelected = false;
        resetAndLoad(pageAction);
    }

    private void selectPlaces(int pageAction) {
        this.smileySelected = false;
        this.placesSelected = true;
        this.objectsSelected = false;
        this.symbolsSelected = false;
        this.natureSelected = false;
        resetAndLoad(pageAction);
    }

    private void selectSymbols(int pageAction) {
        this.smileySelected = false;
        this.placesSelected = false;
        this.objectsSelected = false;
        this.symbolsSelected = true;
        this.natureSelected = false;
        resetAndLoad(pageAction);
    }

    /**
     * Drops the previous category's page state before showPage: pageIndex and totalItems go back
     * to 0 and emojiNames is emptied, which forces showPage into its fill branch. Without the
     * clear, the old category's names would stay in the list, and the size check would display
     * them under the new folder.
     */
    private void resetAndLoad(int pageAction) {
        this.pageIndex = 0;
        this.totalItems = 0;
        this.emojiNames.clear();
        // Both arrows return to white and the category icons are recoloured before the page draws,
        // so the colours already match the new category while its names are still loading.
        resetPreviousArrow();
        resetNextArrow();
        resetCategoryIcons();
        showPage(pageAction);
    }

    // Past the last page: switch to the next category.
    public void reselectCategory() {
        // The forward order is places, smiley, objects, symbols, nature, then back to places. Each
        // step opens page 0 with action -2. Each log names the category being left, not the one
        // selected.
        if (this.placesSelected) {
            Logger.log(this.logTag, "places_emojis_loaded:");
            selectSmiley(-2);
        } else if (this.smileySelected) {
            Logger.log(this.logTag, "smiley_emojis_loaded:");
            selectObjects(-2);
        } else if (this.objectsSelected) {
            Logger.log(this.logTag, "objects_emojis_loaded:");
            selectSymbols(-2);
        } else if (this.symbolsSelected) {
            Logger.log(this.logTag, "symbols_emojis_loaded:");
            selectNature(-2);
        } else if (this.natureSelected) {
            Logger.log(this.logTag, "nature_emojis_loaded:");
            selectPlaces(-2);
        } else {
            // Reached only when no flag is true. The arrow is then highlighted instead of
            // switching category.
            highlightNextArrow();
        }
    }

    // Before the first page: switch to the previous category and show its last page.
    public void reselectCategoryLastPage() {
        // Runs reselectCategory's order backwards, so places goes back to nature. Action -3 makes
        // displayPage open the last page of the category reached.
        if (this.placesSelected) {
            Logger.log(this.logTag, "places_emojis_loaded:");
            selectNature(-3);
        } else if (this.smileySelected) {
            Logger.log(this.logTag, "smiley_emojis_loaded:");
            selectPlaces(-3);
        } else if (this.objectsSelected) {
            Logger.log(this.logTag, "objects_emojis_loaded:");
            selectSmiley(-3);
        } else if (this.symbolsSelected) {
            Logger.log(this.logTag, "symbols_emojis_loaded:");
            selectObjects(-3);
        } else if (this.natureSelected) {
            Logger.log(this.logTag, "nature_emojis_loaded:");
            selectSymbols(-3);
        } else {
            highlightPreviousArrow();
        }
    }

    /**
     * Moves pageIndex according to action: 1 is next, -1 is previous and 0 goes back to the first
     * page, while -2 and -3 leave it unchanged. It then shows that page, first loading the
     * category's names when emojiNames does not yet reach it. Any exception is logged, not
     * rethrown.
     */
    public void showPage(int action) {
        try {
            // Every slot is emptied, its tag removed and its pending load cancelled before the
            // index changes, so a shorter page never keeps images or tags from the page before.
            releaseImages();
            if (action == 1) {
                this.pageIndex++;
            } else if (action == -1) {
                this.pageIndex--;
            } else if (action == 0) {
                this.pageIndex = 0;
            }
            // Index one past the end of the requested page. For pageIndex 1 it is 24, so a list of
            // 24 or more names already covers that page.
            int limitPerPage = (this.pageIndex * this.pageSize) + this.pageSize;
            // The list already reaches the end of the page. For 30 names, pages 0 and 1 (limits 12
            // and 24) display straight away.
            if (this.emojiNames.size() >= limitPerPage) {
                displayPage(action);
            } else if (this.totalItems == 0 || this.totalItems != this.emojiNames.size()) {
                if (this.placesSelected) {
                    // Each branch sets emojiDir to the current category's folder before any slot
                    // URI is built from it.
                    this.emojiDir = "emoji/clouds/";
                    // An empty cache means the folders have not been listed yet. loadEmojiNames
                    // runs in the background and calls showPage again with the same action when it
                    // finishes; this call still sees emojiNames empty and displays nothing.
                    if (this.placesNames != null && this.placesNames.length == 0) {
                        loadEmojiNames(action);
                    } else {
                        // Cached names are appended in listing order. resetAndLoad emptied
                        // emojiNames, so only this category's names are in the list.
                        Collections.addAll(this.emojiNames, this.placesNames);
                    }
                } else if (this.smileySelected) {
                    this.emojiDir = "emoji/umbrella/";
                    if (this.smileyNames != null && this.smileyNames.length == 0) {
                        loadEmojiNames(action);
                    } else {
                        Collections.addAll(this.emojiNames, this.smileyNames);
                    }
                } else if (this.objectsSelected) {
                    this.emojiDir = "emoji/text/";
                    if (this.objectsNames != null && this.objectsNames.length == 0) {
                        loadEmojiNames(action);
                    } else {
                        Collections.addAll(this.emojiNames, this.objectsNames);
                    }
                } else if (this.symbolsSelected) {
                    this.emojiDir = "emoji/animal/";
                    if (this.symbolsNames != null && this.symbolsNames.length == 0) {
                        loadEmojiNames(action);
                    } else {
                        Collections.addAll(this.emojiNames, this.symbolsNames);
                    }
                } else if (this.natureSelected) {
                    this.emojiDir = "emoji/heart/";
                    if (this.natureNames != null && this.natureNames.length == 0) {
                        loadEmojiNames(action);
                    } else {
                        Collections.addAll(this.emojiNames, this.natureNames);
                    }
                }
                // While a background load is pending this is 0, so the display below is skipped
                // until onPostExecute repeats the call.
                this.totalItems = this.emojiNames.size();
                if (this.totalItems != 0 && this.totalItems == this.emojiNames.size()) {
                    displayPage(action);
                }
            } else {
                // The short last page. For 30 names at pageIndex 2, the limit of 36 exceeds 30
                // while totalItems still equals the list size, so the slots for indexes 24 to 29
                // are filled and six stay empty.
                displayPage(action);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Lists all five category folders in one background pass, so later category switches use the
     * cached arrays and never list the assets again. onPreExecute and onPostExecute run on the
     * main thread: the first shows the loading view, and the second hides it and calls showPage
     * with the original action. An IOException is logged; arrays assigned before it keep their new
     * lists and the rest keep their earlier values.
     */
    private void loadEmojiNames(final int action) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    StickerActivity.this.placesNames = StickerActivity.this.getAssets().list("emoji/clouds");
                    StickerActivity.this.smileyNames = StickerActivity.this.getAssets().list("emoji/umbrella");
                    StickerActivity.this.objectsNames = StickerActivity.this.getAssets().list("emoji/text");
                    StickerActivity.this.symbolsNames = StickerActivity.this.getAssets().list("emoji/animal");
                    StickerActivity.this.natureNames = StickerActivity.this.getAssets().list("emoji/heart");
                    return null;
                } catch (IOException e) {
                    Logger.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                StickerActivity.this.setLoading(false);
                // Re-entering showPage with the same action now finds the current category's cache
                // filled and copies it into emojiNames before displaying.
                StickerActivity.this.showPage(action);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                StickerActivity.this.setLoading(true);
            }
        }.execute();
    }

    /**
     * true shows the shared loading view, creating it on first use and tinting it with the theme
     * colour each time. false dismisses it if it has ever been created. Failures on either path
     * are logged, not thrown.
     */
    private void setLoading(boolean show) {
        if (show) {
            try {
                if (this.progressView == null) {
                    this.progressView = new ProgressView(getActivity());
                }
                this.progressView.setColor(Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF")));
                this.progressView.run();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            try {
                if (this.progressView != null) {
                    this.progressView.dismiss();
                }
            } catch (Exception e2) {
                Logger.logException(e2);
            }
        }
    }

    /**
     * Binds each slot in turn to the name at start plus its offset, skips slots past the end of
     * the list, and starts each image load. Nothing happens for an empty list.
     */
    private void displayPage(int action) {
        if (this.emojiNames.size() > 0) {
            // For a category of 13 names, (13 - 1) / 12 = 1, so the page holding its single last
            // name opens.
            if (action == -3) {
                // The last page index is (totalItems - 1) / pageSize. For example, 29 / 12 = 2.
                this.pageIndex = (this.totalItems - 1) / this.pageSize;
                Logger.log(this.logTag, "page number:" + this.pageIndex);
            }
            // start is effectively final, which lets the listeners below use it in their retry
            // calls. For page 2 it is 24.
            int start = this.pageIndex * this.pageSize;
            // The arrows are checked after the -3 adjustment, so they reflect the page actually
            // shown.
            updateNavArrows();
            if (this.emojiNames.size() > start) {
                // The tag is set before the load starts, so the slot can be tapped while its image
                // is still loading.
                this.image1.setTag(this.emojiNames.get(start));
                // The listener shows slot 1's spinner when its load starts and hides it on
                // completion, failure or cancellation. The eleven blocks below repeat this with
                // offsets 1 to 11, each with its own slot and bar.
                this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), this.emojiDir, this.emojiNames.get(start)), this.image1, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setProgressBar1Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setProgressBar1Visible(false);
                        // A failed load is retried once for the same name, reading emojiDir and
                        // emojiNames when the callback runs. The retry has no listener, so its
                        // spinner stays hidden and a second failure is not retried.
                        StickerActivity.this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), StickerActivity.this.emojiDir, StickerActivity.this.emojiNames.get(start)), StickerActivity.this.image1);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setProgressBar1Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setProgressBar1Visible(false);
                    }
                });
            }
            // Slot 2 at offset 1. A page with a single name, such as index 12 of a 13-name
            // category, stops before this block.
            if (this.emojiNames.size() > start + 1) {
                this.image2.setTag(this.emojiNames.get(start + 1));
                this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), this.emojiDir, this.emojiNames.get(start + 1)), this.image2, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setProgressBar2Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setProgressBar2Visible(false);
                        StickerActivity.this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), StickerActivity.this.emojiDir, StickerActivity.this.emojiNames.get(start + 1)), StickerActivity.this.image2);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setProgressBar2Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setProgressBar2Visible(false);
                    }
                });
            }
            if (this.emojiNames.size() > start + 2) {
                this.image3.setTag(this.emojiNames.get(start + 2));
                this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), this.emojiDir, this.emojiNames.get(start + 2)), this.image3, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setProgressBar3Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setProgressBar3Visible(false);
                        StickerActivity.this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), StickerActivity.this.emojiDir, StickerActivity.this.emojiNames.get(start + 2)), StickerActivity.this.image3);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setProgressBar3Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setProgressBar3Visible(false);
                    }
                });
            }
            if (this.emojiNames.size() > start + 3) {
                this.image4.setTag(this.emojiNames.get(start + 3));
                this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), this.emojiDir, this.emojiNames.get(start + 3)), this.image4, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setProgressBar4Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setProgressBar4Visible(false);
                        StickerActivity.this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), StickerActivity.this.emojiDir, StickerActivity.this.emojiNames.get(start + 3)), StickerActivity.this.image4);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setProgressBar4Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setProgressBar4Visible(false);
                    }
                });
            }
            if (this.emojiNames.size() > start + 4) {
                this.image5.setTag(this.emojiNames.get(start + 4));
                this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), this.emojiDir, this.emojiNames.get(start + 4)), this.image5, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setProgressBar5Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setProgressBar5Visible(false);
                        StickerActivity.this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), StickerActivity.this.emojiDir, StickerActivity.this.emojiNames.get(start + 4)), StickerActivity.this.image5);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setProgressBar5Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setProgressBar5Visible(false);
                    }
                });
            }
            if (this.emojiNames.size() > start + 5) {
                this.image6.setTag(this.emojiNames.get(start + 5));
                this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), this.emojiDir, this.emojiNames.get(start + 5)), this.image6, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setProgressBar6Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setProgressBar6Visible(false);
                        StickerActivity.this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), StickerActivity.this.emojiDir, StickerActivity.this.emojiNames.get(start + 5)), StickerActivity.this.image6);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setProgressBar6Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setProgressBar6Visible(false);
                    }
                });
            }
            if (this.emojiNames.size() > start + 6) {
                this.image7.setTag(this.emojiNames.get(start + 6));
                this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), this.emojiDir, this.emojiNames.get(start + 6)), this.image7, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setProgressBar7Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setProgressBar7Visible(false);
                        StickerActivity.this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), StickerActivity.this.emojiDir, StickerActivity.this.emojiNames.get(start + 6)), StickerActivity.this.image7);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setProgressBar7Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setProgressBar7Visible(false);
                    }
                });
            }
            if (this.emojiNames.size() > start + 7) {
                this.image8.setTag(this.emojiNames.get(start + 7));
                this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), this.emojiDir, this.emojiNames.get(start + 7)), this.image8, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setProgressBar8Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setProgressBar8Visible(false);
                        StickerActivity.this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), StickerActivity.this.emojiDir, StickerActivity.this.emojiNames.get(start + 7)), StickerActivity.this.image8);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setProgressBar8Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setProgressBar8Visible(false);
                    }
                });
            }
            if (this.emojiNames.size() > start + 8) {
                this.image9.setTag(this.emojiNames.get(start + 8));
                this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), this.emojiDir, this.emojiNames.get(start + 8)), this.image9, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setProgressBar9Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setProgressBar9Visible(false);
                        StickerActivity.this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), StickerActivity.this.emojiDir, StickerActivity.this.emojiNames.get(start + 8)), StickerActivity.this.image9);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setProgressBar9Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setProgressBar9Visible(false);
                    }
                });
            }
            if (this.emojiNames.size() > start + 9) {
                this.image10.setTag(this.emojiNames.get(start + 9));
                this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), this.emojiDir, this.emojiNames.get(start + 9)), this.image10, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setProgressBar10Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setProgressBar10Visible(false);
                        StickerActivity.this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), StickerActivity.this.emojiDir, StickerActivity.this.emojiNames.get(start + 9)), StickerActivity.this.image10);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setProgressBar10Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setProgressBar10Visible(false);
                    }
                });
            }
            if (this.emojiNames.size() > start + 10) {
                this.image11.setTag(this.emojiNames.get(start + 10));
                this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), this.emojiDir, this.emojiNames.get(start + 10)), this.image11, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setProgressBar11Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setProgressBar11Visible(false);
                        StickerActivity.this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), StickerActivity.this.emojiDir, StickerActivity.this.emojiNames.get(start + 10)), StickerActivity.this.image11);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setProgressBar11Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setProgressBar11Visible(false);
                    }
                });
            }
            // Slot 12 takes the last offset, 11, so a full page ends at start + 11: index 11 on
            // page 0 and index 23 on page 1.
            if (this.emojiNames.size() > start + 11) {
                this.image12.setTag(this.emojiNames.get(start + 11));
                this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), this.emojiDir, this.emojiNames.get(start + 11)), this.image12, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        StickerActivity.this.setProgressBar12Visible(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        StickerActivity.this.setProgressBar12Visible(false);
                        StickerActivity.this.imageLoader.displayImage(EmojiPaths.getAssetUri(getActivity(), StickerActivity.this.emojiDir, StickerActivity.this.emojiNames.get(start + 11)), StickerActivity.this.image12);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        StickerActivity.this.setProgressBar12Visible(false);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        StickerActivity.this.setProgressBar12Visible(false);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // releaseImages cancels pending slot loads before clearImages drops every image, including
        // the transparent placeholder that releaseImages sets.
        cleanUp(true);
        releaseImages();
        clearImages();
        super.onDestroy();
    }

    /**
     * Clears each slot's image in three passes. Each pass has its own try, so an exception in one
     * pass still lets the next run.
     */
    public void clearImages() {
        try {
            this.image1.setImageBitmap(null);
            this.image2.setImageBitmap(null);
            this.image3.setImageBitmap(null);
            this.image4.setImageBitmap(null);
            this.image5.setImageBitmap(null);
            this.image6.setImageBitmap(null);
            this.image7.setImageBitmap(null);
            this.image8.setImageBitmap(null);
            this.image9.setImageBitmap(null);
            this.image10.setImageBitmap(null);
            this.image11.setImageBitmap(null);
            this.image12.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            this.image1.setImageResource(0);
            this.image2.setImageResource(0);
            this.image3.setImageResource(0);
            this.image4.setImageResource(0);
            this.image5.setImageResource(0);
            this.image6.setImageResource(0);
            this.image7.setImageResource(0);
            this.image8.setImageResource(0);
            this.image9.setImageResource(0);
            this.image10.setImageResource(0);
            this.image11.setImageResource(0);
            this.image12.setImageResource(0);
        } catch (Exception e2) {
            Logger.logException(e2);
        }
        try {
            this.image1.setImageDrawable(null);
            this.image2.setImageDrawable(null);
            this.image3.setImageDrawable(null);
            this.image4.setImageDrawable(null);
            this.image5.setImageDrawable(null);
            this.image6.setImageDrawable(null);
            this.image7.setImageDrawable(null);
            this.image8.setImageDrawable(null);
            this.image9.setImageDrawable(null);
            this.image10.setImageDrawable(null);
            this.image11.setImageDrawable(null);
            this.image12.setImageDrawable(null);
        } catch (Exception e3) {
            Logger.logException(e3);
        }
    }

    /**
     * Returns every slot to an empty state: a transparent placeholder image, no tag, and no
     * pending ImageLoader task, so a load started for the previous page is cancelled instead of
     * finishing in a reused slot. The null checks let it run before findViews has bound the views.
     */
    private void releaseImages() {
        try {
            int icon = R.drawable.transperent_full;
            if (this.image1 != null) {
                this.image1.invalidate();
                this.image1.setImageBitmap(null);
                this.image1.setImageResource(icon);
                // With the tag cleared, a tap on a slot that the next page leaves empty reaches
                // the null branch of imageClickListener.
                this.image1.setTag(null);
                this.imageLoader.cancelDisplayTask(this.image1);
            }
            if (this.image2 != null) {
                this.image2.invalidate();
                this.image2.setImageBitmap(null);
                this.image2.setImageResource(icon);
                this.image2.setTag(null);
                this.imageLoader.cancelDisplayTask(this.image2);
            }
            if (this.image3 != null) {
                this.image3.invalidate();
                this.image3.setImageBitmap(null);
                this.image3.setImageResource(icon);
                this.image3.setTag(null);
                this.imageLoader.cancelDisplayTask(this.image3);
            }
            if (this.image4 != null) {
                this.image4.invalidate();
                this.image4.setImageBitmap(null);
                this.image4.setImageResource(icon);
                this.image4.setTag(null);
                this.imageLoader.cancelDisplayTask(this.image4);
            }
            if (this.image5 != null) {
                this.image5.invalidate();
                this.image5.setImageBitmap(null);
                this.image5.setImageResource(icon);
                this.image5.setTag(null);
                this.imageLoader.cancelDisplayTask(this.image5);
            }
            if (this.image6 != null) {
                this.image6.invalidate();
                this.image6.setImageBitmap(null);
                this.image6.setImageResource(icon);
                this.image6.setTag(null);
                this.imageLoader.cancelDisplayTask(this.image6);
            }
            if (this.image7 != null) {
                this.image7.invalidate();
                this.image7.setImageBitmap(null);
                this.image7.setImageResource(icon);
                this.image7.setTag(null);
                this.imageLoader.cancelDisplayTask(this.image7);
            }
            if (this.image8 != null) {
                this.image8.invalidate();
                this.image8.setImageBitmap(null);
                this.image8.setImageResource(icon);
                this.image8.setTag(null);
                this.imageLoader.cancelDisplayTask(this.image8);
            }
            if (this.image9 != null) {
                this.image9.invalidate();
                this.image9.setImageBitmap(null);
                this.image9.setImageResource(icon);
                this.image9.setTag(null);
                this.imageLoader.cancelDisplayTask(this.image9);
            }
            if (this.image10 != null) {
                this.image10.invalidate();
                this.image10.setImageBitmap(null);
                this.image10.setImageResource(icon);
                this.image10.setTag(null);
                this.imageLoader.cancelDisplayTask(this.image10);
            }
            if (this.image11 != null) {
                this.image11.invalidate();
                this.image11.setImageBitmap(null);
                this.image11.setImageResource(icon);
                this.image11.setTag(null);
                this.imageLoader.cancelDisplayTask(this.image11);
            }
            if (this.image12 != null) {
                this.image12.invalidate();
                this.image12.setImageBitmap(null);
                this.image12.setImageResource(icon);
                this.image12.setTag(null);
                this.imageLoader.cancelDisplayTask(this.image12);
            }
            // The spinners are hidden here too, so a new page starts with none showing, whatever
            // the cancelled loads report.
            if (this.progressBar1 != null) {
                setProgressBar1Visible(false);
            }
            if (this.progressBar2 != null) {
                setProgressBar2Visible(false);
            }
            if (this.progressBar3 != null) {
                setProgressBar3Visible(false);
            }
            if (this.progressBar4 != null) {
                setProgressBar4Visible(false);
            }
            if (this.progressBar5 != null) {
                setProgressBar5Visible(false);
            }
            if (this.progressBar6 != null) {
                setProgressBar6Visible(false);
            }
            if (this.progressBar7 != null) {
                setProgressBar7Visible(false);
            }
            if (this.progressBar8 != null) {
                setProgressBar8Visible(false);
            }
            if (this.progressBar9 != null) {
                setProgressBar9Visible(false);
            }
            if (this.progressBar10 != null) {
                setProgressBar10Visible(false);
            }
            if (this.progressBar11 != null) {
                setProgressBar11Visible(false);
            }
            if (this.progressBar12 != null) {
                setProgressBar12Visible(false);
            }
        } catch (Exception e) {
            // One exception skips the remaining slots and bars for this call and is only logged.
            Logger.logException(e);
        }
    }

    /**
     * Shows or hides slot 1's progress bar; the other eleven setters do the same for theirs.
     */
    public void setProgressBar1Visible(boolean visibility) {
        if (visibility) {
            this.progressBar1.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, frees the spinner's layout space while it is hidden.
            this.progressBar1.setVisibility(View.GONE);
        }
    }

    public void setProgressBar2Visible(boolean visibility) {
        if (visibility) {
            this.progressBar2.setVisibility(View.VISIBLE);
        } else {
            this.progressBar2.setVisibility(View.GONE);
        }
    }

    public void setProgressBar3Visible(boolean visibility) {
        if (visibility) {
            this.progressBar3.setVisibility(View.VISIBLE);
        } else {
            this.progressBar3.setVisibility(View.GONE);
        }
    }

    public void setProgressBar4Visible(boolean visibility) {
        if (visibility) {
            this.progressBar4.setVisibility(View.VISIBLE);
        } else {
            this.progressBar4.setVisibility(View.GONE);
        }
    }

    public void setProgressBar5Visible(boolean visibility) {
        if (visibility) {
            this.progressBar5.setVisibility(View.VISIBLE);
        } else {
            this.progressBar5.setVisibility(View.GONE);
        }
    }

    public void setProgressBar6Visible(boolean visibility) {
        if (visibility) {
            this.progressBar6.setVisibility(View.VISIBLE);
        } else {
            this.progressBar6.setVisibility(View.GONE);
        }
    }

    public void setProgressBar7Visible(boolean visibility) {
        if (visibility) {
            this.progressBar7.setVisibility(View.VISIBLE);
        } else {
            this.progressBar7.setVisibility(View.GONE);
        }
    }

    public void setProgressBar8Visible(boolean visibility) {
        if (visibility) {
            this.progressBar8.setVisibility(View.VISIBLE);
        } else {
            this.progressBar8.setVisibility(View.GONE);
        }
    }

    public void setProgressBar9Visible(boolean visibility) {
        if (visibility) {
            this.progressBar9.setVisibility(View.VISIBLE);
        } else {
            this.progressBar9.setVisibility(View.GONE);
        }
    }

    public void setProgressBar10Visible(boolean visibility) {
        if (visibility) {
            this.progressBar10.setVisibility(View.VISIBLE);
        } else {
            this.progressBar10.setVisibility(View.GONE);
        }
    }

    public void setProgressBar11Visible(boolean visibility) {
        if (visibility) {
            this.progressBar11.setVisibility(View.VISIBLE);
        } else {
            this.progressBar11.setVisibility(View.GONE);
        }
    }

    /**
     * Each setter is called only from its slot's load listeners and from releaseImages, and it
     * relies on findViews having bound its bar.
     */
    public void setProgressBar12Visible(boolean visibility) {
        if (visibility) {
            this.progressBar12.setVisibility(View.VISIBLE);
        } else {
            this.progressBar12.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dismisses the loading view whenever any result comes back, whatever the request or
        // result code.
        setLoading(false);
    }
}
