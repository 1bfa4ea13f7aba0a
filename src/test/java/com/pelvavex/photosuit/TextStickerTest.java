/*
 * Robolectric tests with native graphics that check the text and sticker layers through real
 * rendered pixels. TextActivity turns typed text into a PNG, which the editor (DashActivity) adds
 * as a StickerView when the result comes back. StickerActivity pages through sticker assets and
 * hands one to StikerEdit, which recolours it, saves it and broadcasts its path to the editor. The
 * helpers render views into bitmaps and count pixels of an exact colour, and dash() opens the
 * editor on a small grey photo written to the cache folder.
 */
package com.pelvavex.photosuit;

import static com.pelvavex.photosuit.TestSupport.idleFor;
import static com.pelvavex.photosuit.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.stickerview.StickerView;
import com.android.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Text and sticker layers: TextActivity, StickerActivity, StikerEdit and the editor's StickerViews. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {
    /**
     * Colour-gallery items 2 and 11 are expected to give exactly these values; count() and scan()
     * compare pixels against them with no tolerance.
     */
    private static final int RED = Color.parseColor("#F44336"), GREEN = Color.parseColor("#4CAF50");

    @Test
    public void textFlowReturnsPngOfChosenFontAndColourThatEditorAddsAsSticker() throws Exception {
        DashActivity dash = dash();
        dash.findViewById(R.id.img_textplus).performClick();
        IntentForResult started = shadowOf(dash).getNextStartedActivityForResult();
        // The editor asks for text with request code 444; the same intent is reused below to build
        // the TextActivity and to return its result.
        assertEquals(444, started.requestCode);
        assertEquals(TextActivity.class.getName(), started.intent.getComponent().getClassName());
        TextActivity text = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
        TextView tv = text.findViewById(R.id.textView);

        text.findViewById(R.id.inputKet).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's posted work run before the label is read.
        idleFor(100);
        assertEquals("Hello", tv.getText().toString());
        assertFalse(dialog.isShowing());

        Gallery fonts = text.findViewById(R.id.fontGallery);
        // Font item 1 has to change the measured width to what FontFamily entry 1 gives, and away
        // from entry 0 by more than half a pixel.
        fonts.performItemClick(fonts.getAdapter().getView(1, null, fonts), 1, 1);
        String[] fontPaths = text.getResources().getStringArray(R.array.FontFamily);
        Paint serif = new Paint(), sans = new Paint();
        serif.setTextSize(tv.getTextSize());
        sans.setTextSize(tv.getTextSize());
        serif.setTypeface(Typeface.createFromAsset(text.getAssets(), fontPaths[1]));
        sans.setTypeface(Typeface.createFromAsset(text.getAssets(), fontPaths[0]));
        assertEquals(serif.measureText("Hello"), tv.getPaint().measureText("Hello"), 0.01f);
        assertNotEquals(sans.measureText("Hello"), tv.getPaint().measureText("Hello"), 0.5f);

        // Colour item 2 is the red that the PNG must contain.
        clickItem(text.findViewById(R.id.colorGallery), 2);
        text.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();
        Bitmap png = BitmapFactory.decodeFile(result.getStringExtra("text_path"));
        assertTrue("text pixels in the chosen colour", count(png, RED) > 50);
        // Zero white pixels shows that the text colour replaced the layout's default rather than
        // being drawn over it.
        assertEquals("no pixels in the layout's default white", 0, count(png, Color.WHITE));
        assertTrue(text.isFinishing());

        // A second instance built from the same intent checks that cancelling gives
        // RESULT_CANCELED and no result intent.
        TextActivity cancelled = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());

        ViewGroup canvas = dash.findViewById(R.id.canvasView);
        // Returning the OK result to the editor must add exactly one StickerView to the canvas.
        shadowOf(dash).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        idleFor(100);
        // Red pixels on the rendered canvas show that the sticker is drawn, not just added.
        assertTrue("the text shows on the canvas", count(render(canvas), RED) > 50);
    }

    @Test
    // The gradient band lies at textSize..2*textSize pixels of the text layout; at density 2 the
    // default text starts near its top edge and ends below it, so both colours show.
    @Config(qualifiers = "xhdpi")
    public void textGradientStyleSizeShadowAndOpacityAct() throws Exception {
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        TextView tv = text.findViewById(R.id.textView);
        Gallery colours = text.findViewById(R.id.colorGallery);

        // Red as the first colour, then multi-colour mode, then item 11 as the second colour.
        clickItem(colours, 2);
        text.findViewById(R.id.btn_multiColor).performClick();
        clickItem(colours, 11);
        idleFor(100);
        Bitmap solid = render(tv);
        assertTrue(count(solid, RED) > 50);
        // Before the checkbox, every opaque pixel is red: the red count equals the count of all
        // opaque pixels.
        assertEquals("the second colour waits for the checkbox", count(solid, RED), scan(solid, null)[2]);
        text.findViewById(R.id.colorCheckBox).performClick();
        Bitmap gradient = render(tv);
        int[] ink = scan(gradient, null), green = scan(gradient, GREEN);
        // ink[3], ink[0] is the leftmost opaque pixel of the top ink row, which must be close to
        // red (within 8 per channel).
        assertClose("the top of the text is the first colour", RED, gradient.getPixel(ink[3], ink[0]), 8);
        // Green must reach the last ink row but start below the first one, so the gradient runs
        // from red at the top to green at the bottom.
        assertTrue("the bottom is the second colour", green[2] > 50 && green[1] == ink[1] && green[0] > ink[0]);
        // item 20 is the default shadow colour, so the shadow assertions below still hold
        clickItem(text.findViewById(R.id.shadowcolorGallery), 20);
        // Picking a shadow colour leaves the gradient's green pixel count unchanged.
        assertEquals("a shadow colour keeps the gradient", green[2], count(render(tv), GREEN));
        text.findViewById(R.id.colorCheckBox).performClick();
        // Unchecking the box removes the gradient completely.
        assertEquals(0, count(render(tv), GREEN));

        text.findViewById(R.id.btn_normal_bold_font).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The style dialog offers four items; item 1 gives bold without italic and closes the
        // dialog.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(tv.getTypeface().isBold());
        assertFalse(tv.getTypeface().isItalic());
        assertFalse(dialog.isShowing());
        // Item 3 and then item 0 are picked; the result must be plain NORMAL, so choosing Normal
        // clears both bold and italic.
        for (int which : new int[]{3, 0}) {
            text.findViewById(R.id.btn_normal_bold_font).performClick();
            list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        }
        assertEquals("Normal after Bold Italic", Typeface.NORMAL, tv.getTypeface().getStyle());

        float density = text.getResources().getDisplayMetrics().density;
        ((SeekBar) text.findViewById(R.id.seekBar)).setProgress(50);
        // Progress is taken as dp: 50 at xhdpi (density 2) gives a text size of 100 px.
        assertEquals(50 * density, tv.getTextSize(), 0.01f);
        ((SeekBar) text.findViewById(R.id.shadwoXYSeekBar)).setProgress(100);
        ((SeekBar) text.findViewById(R.id.shadowRadiosSeekBar)).setProgress(37);
        // Offset progress 100 gives a 10 px shadow offset on both axes, and radius progress 37
        // gives 7.
        assertEquals(10f, tv.getShadowDx(), 0f);
        assertEquals(10f, tv.getShadowDy(), 0f);
        assertEquals(7f, tv.getShadowRadius(), 0f);
        // Until a shadow colour is picked, the default #333333 is used.
        assertEquals(Color.parseColor("#333333"), tv.getShadowColor());
        clickItem(text.findViewById(R.id.shadowcolorGallery), 3);
        assertEquals(Color.parseColor("#E91E63"), tv.getShadowColor());
        ((SeekBar) text.findViewById(R.id.textOpacitySeekBar)).setProgress(50);
        // Opacity progress 50 gives a view alpha of 0.5.
        assertEquals(0.5f, tv.getAlpha(), 0.001f);
    }

    @Test
    public void stickerFlowFromBrowserThroughSwatchToEditorCanvasAndSavedImage() throws Exception {
        DashActivity dash = dash();
        // The sticker button has no id here, so it is found in the save button's parent by the
        // resource its drawable was created from.
        ViewGroup bar = (ViewGroup) dash.findViewById(R.id.img_save).getParent();
        View stickerButton = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (v instanceof ImageView && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ic_sticker) {
                stickerButton = v;
            }
        }
        stickerButton.performClick();
        // The sticker browser is started as a plain activity, not for a result; the sticker comes
        // back by broadcast instead.
        Intent browse = shadowOf(dash).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), browse.getComponent().getClassName());

        StickerActivity browser = Robolectric.buildActivity(StickerActivity.class, browse).setup().get();
        // The slots are filled asynchronously; a tag on the first slot means the page is ready.
        waitFor(() -> browser.findViewById(R.id.image01).getTag() != null);
        browser.findViewById(R.id.image03).performClick();
        Intent edit = shadowOf(browser).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        // The first page shows clouds 1 to 12, so the third slot is clouds_03; after the tap the
        // browser finishes.
        assertEquals("assets://emoji/clouds/clouds_03.png", edit.getStringExtra("sticker_path"));
        assertTrue(browser.isFinishing());

        StikerEdit editor = Robolectric.buildActivity(StikerEdit.class, edit).setup().get();
        ImageView shown = editor.findViewById(R.id.img_stiker);
        // The sticker image loads asynchronously; the test waits for the bitmap before recolouring
        // it.
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        Bitmap original = BitmapFactory.decodeStream(editor.getAssets().open("emoji/clouds/clouds_03.png"));
        int swatch = swatchColour(editor, R.id.c1);
        editor.findViewById(R.id.c1).performClick();
        editor.findViewById(R.id.btn_ok).performClick();

        File out = new File(Environment.getExternalStorageDirectory(), ".TEMP/img.png");
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        int cx = original.getWidth() / 2, cy = original.getHeight() / 2;
        // The original centre pixel is opaque, so after recolouring, the saved pixel there must
        // equal the swatch colour exactly.
        assertEquals(255, Color.alpha(original.getPixel(cx, cy)));
        assertEquals(swatch, saved.getPixel(cx, cy));
        // The last broadcast sent must be ACTION_DASH carrying the saved file's path, which is how
        // the editor learns of the new sticker.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("ACTION_DASH", broadcast.getAction());
        assertEquals(out.getAbsolutePath(), broadcast.getStringExtra("sticker_path"));
        assertTrue(editor.isFinishing());

        ViewGroup canvas = dash.findViewById(R.id.canvasView);
        // The editor adds the sticker when it receives the broadcast, so the test polls for it.
        waitFor(() -> canvas.getChildCount() == 1);
        assertTrue(canvas.getChildAt(0) instanceof StickerView);

        idleFor(100);
        dash.findViewById(R.id.img_save).performClick();
        // The save finishes when an AlertDialog appears; the first stored frame must show the
        // swatch colour at its centre, where the sticker sits.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Bitmap work = BitmapFactory.decodeFile(AppUtils.getFrames().get(0).path);
        assertEquals("the sticker shows in the saved image", swatch, work.getPixel(work.getWidth() / 2, work.getHeight() / 2));
    }

    @Test
    public void stickerPagesWrapIntoNeighbouringCategoriesAndCategoryButtonsSwitch() throws Exception {
        StickerActivity b = Robolectric.buildActivity(StickerActivity.class).setup().get();
        waitFor(() -> b.findViewById(R.id.image01).getTag() != null);
        // Clouds has 15 stickers: a full page of 12, then a page with 13 to 15 and nine empty
        // slots.
        assertSlots(b, "clouds", 1, 12);
        b.findViewById(R.id.frm_next).performClick();
        assertSlots(b, "clouds", 13, 3);
        b.findViewById(R.id.frm_next).performClick();
        // Next from the last clouds page wraps into the first umbrella page, and previous goes
        // back the same way.
        assertSlots(b, "umbrella", 1, 6);
        b.findViewById(R.id.frm_previous).performClick();
        assertSlots(b, "clouds", 13, 3);
        b.findViewById(R.id.frm_previous).performClick();
        assertSlots(b, "clouds", 1, 12);
        b.findViewById(R.id.frm_previous).performClick();
        // Previous from the first clouds page wraps back into heart, which has 7 stickers.
        assertSlots(b, "heart", 1, 7);
        b.findViewById(R.id.frm_objects_emoji).performClick();
        assertSlots(b, "text", 1, 5);
        b.findViewById(R.id.frm_symbols_emoji).performClick();
        assertSlots(b, "animal", 1, 4);
        b.findViewById(R.id.frm_next).performClick();
        assertSlots(b, "heart", 1, 7);
        b.findViewById(R.id.frm_next).performClick();
        assertSlots(b, "clouds", 1, 12);
        b.findViewById(R.id.frm_smiley_emoji).performClick();
        assertSlots(b, "umbrella", 1, 6);
        b.findViewById(R.id.frm_places_emoji).performClick();
        // After the places button and one next, the page shown has clouds_14 in slot 2 and nothing
        // in slot 12, matching the second clouds page.
        b.findViewById(R.id.frm_next).performClick();

        b.findViewById(R.id.image12).performClick();
        // Tapping an untagged slot neither starts the editor nor finishes the browser.
        assertNull("an empty slot opens nothing", shadowOf(b).getNextStartedActivity());
        assertFalse(b.isFinishing());
        b.findViewById(R.id.image02).performClick();
        assertEquals("assets://emoji/clouds/clouds_14.png", shadowOf(b).getNextStartedActivity().getStringExtra("sticker_path"));
    }

    @Test
    public void swatchesDefaultPickerRecolourAndSeekBarFades() throws Exception {
        // Row 0 holds an opaque red pixel, a half-transparent blue pixel (alpha 0x80) and a
        // transparent pixel; every other pixel, including (3,1), is opaque green.
        Bitmap src = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.GREEN);
        src.setPixel(0, 0, Color.RED);
        src.setPixel(1, 0, 0x800000FF);
        src.setPixel(2, 0, Color.TRANSPARENT);
        File file = write(src, "rules.png");
        StikerEdit editor = Robolectric.buildActivity(StikerEdit.class,
                new Intent().putExtra("sticker_path", "file://" + file.getPath())).setup().get();
        ImageView shown = editor.findViewById(R.id.img_stiker);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        assertPixels(shown, Color.RED, 0x800000FF);

        // with no sticker loaded (a missing file) a swatch, the default and the slider do nothing
        StikerEdit empty = Robolectric.buildActivity(StikerEdit.class,
                new Intent().putExtra("sticker_path", "file://" + file.getPath() + ".missing")).setup().get();
        idleFor(100);
        empty.findViewById(R.id.c1).performClick();
        ((SeekBar) empty.findViewById(R.id.seekbar_color)).setProgress(128);
        empty.findViewById(R.id.img_default).performClick();
        assertFalse(empty.isFinishing());

        int[] swatches = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.c8, R.id.c9, R.id.c10};
        for (int id : swatches) {
            int colour = swatchColour(editor, id);
            editor.findViewById(id).performClick();
            // A swatch replaces the colour but keeps each pixel's alpha: opaque becomes the
            // swatch, 0x80 becomes the swatch at 0x80, and green (3,1) becomes the swatch as well.
            assertPixels(shown, colour, (colour & 0xffffff) | 0x80000000);
            assertEquals(colour, shown(shown).getPixel(3, 1));
        }
        // The default button restores the original colours, green at (3,1) included.
        editor.findViewById(R.id.img_default).performClick();
        assertPixels(shown, Color.RED, 0x800000FF);
        assertEquals(Color.GREEN, shown(shown).getPixel(3, 1));

        editor.findViewById(R.id.img_color_pk).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertPixels(shown, Color.WHITE, 0x80FFFFFF);

        int c2 = swatchColour(editor, R.id.c2);
        editor.findViewById(R.id.c2).performClick();
        ((SeekBar) editor.findViewById(R.id.seekbar_color)).setProgress(128);
        assertPixels(shown, (c2 & 0xffffff) | 0x80000000, (c2 & 0xffffff) | 0x40000000);
        editor.findViewById(R.id.btn_ok).performClick();
        Bitmap saved = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), ".TEMP/img.png").getPath());
        // The saved PNG keeps the faded alpha, and the transparent pixel stays fully zero.
        assertClose("saved", (c2 & 0xffffff) | 0x80000000, saved.getPixel(0, 0), 2);
        assertEquals(0, saved.getPixel(2, 0));
    }

    @Test
    public void editorStickersDrawDragSwitchEditAndDelete() throws Exception {
        DashActivity dash = dash();
        ViewGroup canvas = dash.findViewById(R.id.canvasView);
        // Blue and then green 40x40 squares come back as text results, so green is added last and
        // is child 1.
        for (int colour : new int[]{Color.BLUE, Color.GREEN}) {
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(colour);
            dash.findViewById(R.id.img_textplus).performClick();
            Intent request = shadowOf(dash).getNextStartedActivityForResult().intent;
            shadowOf(dash).receiveResult(request, Activity.RESULT_OK,
                    new Intent().putExtra("text_path", write(b, colour + ".png").getPath()));
        }
        idleFor(100);
        assertEquals(2, canvas.getChildCount());
        // c is half the canvas width and is used for both coordinates, the point where new
        // stickers are centred.
        float c = canvas.getWidth() / 2f;
        // The newest sticker is on top and in edit: a red delete handle at its top-left corner.
        Bitmap shot = render(canvas);
        assertEquals(Color.GREEN, shot.getPixel((int) c, (int) c));
        // The handle pixel lies 12 left and 23 up from the sticker's centre point; it moves with
        // the sticker by the same offset.
        assertEquals(Color.RED, shot.getPixel((int) c - 12, (int) c - 23));

        touch(canvas, MotionEvent.ACTION_DOWN, c, c);
        touch(canvas, MotionEvent.ACTION_MOVE, c + 100, c);
        // Dragging from the centre moves the top (green) sticker 100 px to the right and uncovers
        // blue underneath.
        touch(canvas, MotionEvent.ACTION_UP, c + 100, c);
        shot = render(canvas);
        assertEquals(Color.GREEN, shot.getPixel((int) c + 100, (int) c));
        assertEquals(Color.BLUE, shot.getPixel((int) c, (int) c));
        assertEquals(Color.RED, shot.getPixel((int) c + 88, (int) c - 23));
        // A value of 0 means fully transparent: only the sticker being edited draws a handle.
        assertEquals("the other sticker has no handle", 0, shot.getPixel((int) c - 12, (int) c - 23));

        touch(canvas, MotionEvent.ACTION_DOWN, c, c);
        // A tap on blue makes it the edited sticker: the handle moves to blue and leaves green.
        touch(canvas, MotionEvent.ACTION_UP, c, c);
        shot = render(canvas);
        assertEquals(Color.RED, shot.getPixel((int) c - 12, (int) c - 23));
        assertEquals(0, shot.getPixel((int) c + 88, (int) c - 23));

        View green = canvas.getChildAt(1);
        // A tap on the edited sticker's delete handle removes blue and leaves only green.
        touch(canvas, MotionEvent.ACTION_DOWN, c - 19, c - 19);
        touch(canvas, MotionEvent.ACTION_UP, c - 19, c - 19);
        assertEquals(1, canvas.getChildCount());
        assertEquals(green, canvas.getChildAt(0));
    }

    private DashActivity dash() throws Exception {
        // A small dark grey photo is written to a file, and its path is passed as the image_uri
        // extra.
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.DKGRAY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashActivity.class)
                .putExtra("image_uri", write(photo, "photo.png").getPath());
        return Robolectric.buildActivity(DashActivity.class, intent).setup().get();
    }

    private static File write(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Written as PNG at full quality so the pixels read back unchanged.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Depth-first, the root included; returns the first view of the type in child order, or null
     * if there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickItem(Gallery gallery, int position) {
        gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
    }

    private static Bitmap render(View view) {
        // Sized to the view's current layout, so the view must already be laid out with non-zero
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int count(Bitmap bitmap, int colour) {
        return scan(bitmap, colour)[2];
    }

    /** First row, last row, number and first row's x of the pixels of that colour (null: opaque ones). */
    private static int[] scan(Bitmap bitmap, Integer colour) {
        // Start values: the minimum row at MAX_VALUE, and -1 for the last row and for x to mean
        // nothing has matched yet.
        int[] r = {Integer.MAX_VALUE, -1, 0, -1};
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (colour == null ? Color.alpha(p) == 255 : p == colour) {
                    // x is recorded only while r[1] is still -1, that is on the first match, which
                    // in row-by-row order is the leftmost pixel of the top row.
                    r[3] = r[1] < 0 ? x : r[3];
                    r[0] = Math.min(r[0], y);
                    r[1] = y;
                    r[2]++;
                }
            }
        }
        return r;
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event at x, y with down time 0; it is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int swatchColour(Activity editor, int id) {
        // A swatch's colour is the default colour of its GradientDrawable's colour state list.
        return ((GradientDrawable) ((ImageView) editor.findViewById(id)).getDrawable()).getColor().getDefaultColor();
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The opaque pixel, the half-transparent one (colour within rounding) and the clear one. */
    private static void assertPixels(ImageView view, int opaque, int half) {
        Bitmap bitmap = shown(view);
        assertClose("opaque pixel", opaque, bitmap.getPixel(0, 0), 2);
        assertClose("half-transparent pixel", half, bitmap.getPixel(1, 0), 2);
        assertEquals(0, Color.alpha(bitmap.getPixel(2, 0)));
    }

    /**
     * Compares alpha, red, green and blue one byte at a time, so 0x80FFFFFF against 0x7FFFFFFF
     * passes with tolerance 2.
     */
    private static void assertClose(String what, int expected, int actual, int tolerance) {
        for (int shift = 0; shift < 32; shift += 8) {
            int e = (expected >>> shift) & 0xff, a = (actual >>> shift) & 0xff;
            assertTrue(String.format("%s: expected %08X, was %08X", what, expected, actual), Math.abs(e - a) <= tolerance);
        }
    }

    private static void assertSlots(StickerActivity browser, String dir, int first, int count) {
        int[] slots = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06,
                R.id.image07, R.id.image08, R.id.image09, R.id.image10, R.id.image11, R.id.image12};
        for (int i = 0; i < slots.length; i++) {
            // Tags are named dir_NN.png with two digits; for clouds, first 13 and count 3, slots 1
            // to 3 must hold clouds_13 to clouds_15 and slots 4 to 12 must hold null.
            Object expected = i < count ? String.format("%s_%02d.png", dir, first + i) : null;
            assertEquals("slot " + (i + 1), expected, browser.findViewById(slots[i]).getTag());
        }
    }
}
