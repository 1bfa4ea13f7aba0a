/*
 * Robolectric tests that drive the photo editor screen end to end with native graphics. Each test
 * starts the screen on a generated four-colour photo, waits for it to show, then taps tool buttons
 * and list tiles. It checks the displayed bitmap, overlay and frame drawables, colour filter,
 * files saved, started intents and dialogs. Server notices arrive as local broadcasts carrying
 * JSON; several asserts depend on preference flags and on whether this is the first run.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.hlistview.widget.HListView;
import com.android.utils.AppConstants;
import com.android.utils.AppUtils;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private DashActivity start() throws Exception {
        // A 64x64 photo split into 32px quadrants: red top left, green top right, blue bottom
        // left, rgb(200,120,40) bottom right. For i=3, i/2=1 and i%2=1 put the quadrant at x and y
        // from 32 to 63.
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.rgb(200, 120, 40)};
        for (int i = 0; i < 4; i++) {
            for (int y = (i / 2) * 32; y < (i / 2) * 32 + 32; y++)
                for (int x = (i % 2) * 32; x < (i % 2) * 32 + 32; x++) photo.setPixel(x, y, colours[i]);
        }
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The photo reaches the screen as a file path in the "image_uri" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashActivity.class)
                .putExtra("image_uri", file.getAbsolutePath());
        final DashActivity dash = Robolectric.buildActivity(DashActivity.class, intent).setup().get();
        // Loading is asynchronous, so the test waits until the main image view holds a bitmap.
        TestSupport.waitFor(() -> shown(dash) != null);
        return dash;
    }

    private static Bitmap shown(DashActivity dash) {
        ImageView v = dash.findViewById(R.id.img_main_background);
        // Null until the view holds a bitmap drawable, which lets waits poll on it.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    private static ViewGroup items(DashActivity dash, int listId, int count) throws Exception {
        // The first child of the list is the row whose children are the tiles.
        final ViewGroup row = (ViewGroup) ((HListView) dash.findViewById(listId)).getChildAt(0);
        // Waits for the full tile count, then idles so delayed layout work finishes before tiles
        // are clicked.
        TestSupport.waitFor(() -> row.getChildCount() == count);
        TestSupport.idleFor(200);
        return row;
    }

    private static void tap(DashActivity dash, int id) {
        dash.findViewById(id).performClick();
        // Idling lets work the click posted run before the asserts.
        TestSupport.idleFor(200);
    }

    private static int createdFrom(ImageView view) {
        // The drawable's source resource id, as recorded by Robolectric, shows which overlay or
        // frame was chosen.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static File[] saved() {
        File[] files = new File(Environment.getExternalStorageDirectory(), AppUtils.APP_FOLDER).listFiles();
        // A missing folder counts as no saved files.
        return files == null ? new File[0] : files;
    }

    private static int background(View item) {
        // Tiles get their colour through setBackgroundColor, so the background is a ColorDrawable.
        return ((ColorDrawable) item.getBackground()).getColor();
    }

    @Test
    public void photoLoadsAndFiltersMapItThroughTheLookupTable() throws Exception {
        DashActivity dash = start();
        // First run shows the help overlay and clears the "firstTimeHelp2" flag.
        assertEquals(View.VISIBLE, dash.findViewById(R.id.img_help_screen).getVisibility());
        assertFalse(AppUtils.getBoolean(dash, "firstTimeHelp2", true));
        final Bitmap original = shown(dash);
        assertEquals(64, original.getWidth());
        assertEquals(Color.RED, original.getPixel(5, 5));
        assertEquals(Color.rgb(200, 120, 40), original.getPixel(40, 40));

        tap(dash, R.id.img_effect);
        ViewGroup row = items(dash, R.id.effects_layout, 21);
        assertEquals(View.VISIBLE, dash.findViewById(R.id.effects_hor).getVisibility());
        // The "Original" tile starts selected (blue).
        assertEquals(0xFF50B6FF, background(row.getChildAt(0)));

        row.getChildAt(3).performClick();
        // The filter runs in the background, so the test waits for a new bitmap object.
        TestSupport.waitFor(() -> shown(dash) != original);
        Bitmap lut = BitmapFactory.decodeResource(dash.getResources(), R.drawable.lookup2);
        int[] in = pixels(original), out = pixels(shown(dash));
        boolean changed = false;
        for (int i = 0; i < in.length; i++) {
            int c = in[i];
            // Looks each pixel up in a 512x512 table of 64x64 cells: blue at 0..63 picks the cell,
            // red the column, green the row.
            int b6 = Math.round((c & 0xff) * 63 / 255f), x = Math.round(((c >> 16) & 0xff) * 63 / 255f),
                    y = Math.round(((c >> 8) & 0xff) * 63 / 255f);
            // Worked pixel rgb(200,120,40): blue 10, red 49, green 30; cell (2,1) gives table
            // point (177,94); alpha comes from the input.
            int expected = (c & 0xff000000) | (lut.getPixel((b6 % 8) * 64 + x, (b6 / 8) * 64 + y) & 0xffffff);
            assertEquals("pixel " + i, expected, out[i]);
            changed |= expected != c;
        }
        // At least one pixel must differ, so an identity mapping would fail.
        assertTrue(changed);
        // The row is fetched again and must hold 21 tiles before the new selection is read.
        row = items(dash, R.id.effects_layout, 21);
        assertEquals(0xFF50B6FF, background(row.getChildAt(3)));
        assertNotEquals(0xFF50B6FF, background(row.getChildAt(0)));

        row.getChildAt(0).performClick();
        // Choosing "Original" restores the very same bitmap object, not a copy.
        TestSupport.waitFor(() -> shown(dash) == original);

        tap(dash, R.id.img_effect);
        // A second tap on the effect button hides the list.
        assertEquals(View.INVISIBLE, dash.findViewById(R.id.effects_hor).getVisibility());
    }

    @Test
    public void overlaysGoOnThePhotoViewAndBordersOnTheFrame() throws Exception {
        DashActivity dash = start();
        ImageView pixels = dash.findViewById(R.id.pixels), frame = dash.findViewById(R.id.frame);
        // the overlay list is open when the editor starts
        ViewGroup row = items(dash, R.id.pixel_layout, 31);
        assertEquals(View.VISIBLE, dash.findViewById(R.id.pixel_hor).getVisibility());
        assertEquals("None", ((TextView) row.getChildAt(0)).getText().toString());
        row.getChildAt(5).performClick();
        // Tile 5 loads the drawable named "rain_5", matching the adapter's prefix-plus-position
        // naming.
        assertEquals(R.drawable.rain_5, createdFrom(pixels));
        assertEquals(0xFF50B6FF, background(row.getChildAt(5)));
        row.getChildAt(0).performClick();
        // The "None" tile puts the transparent drawable back.
        assertEquals(R.drawable.trans, createdFrom(pixels));

        tap(dash, R.id.img_crop);
        // Opening the frame list closes the overlay list.
        assertEquals(View.INVISIBLE, dash.findViewById(R.id.pixel_hor).getVisibility());
        row = items(dash, R.id.frame_layout, 46);
        assertEquals(View.VISIBLE, dash.findViewById(R.id.frame_hor).getVisibility());
        assertEquals("None", ((TextView) row.getChildAt(0)).getText().toString());
        // The last of the 46 tiles is "border_45", since tile 0 is "None".
        row.getChildAt(45).performClick();
        assertEquals(R.drawable.border_45, createdFrom(frame));
        row.getChildAt(0).performClick();
        assertEquals(R.drawable.trans, createdFrom(frame));
        tap(dash, R.id.img_crop);
        assertEquals(View.INVISIBLE, dash.findViewById(R.id.frame_hor).getVisibility());
    }

    private ColorPickerView openColourDialog(DashActivity dash) {
        tap(dash, R.id.img_emoji);
        // Breadth-first search of the dialog's views; exactly one colour wheel must exist.
        View root = latestAlert().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (v instanceof ColorPickerView) found.add(v);
            if (v instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) queue.add(((ViewGroup) v).getChildAt(i));
        }
        assertEquals(1, found.size());
        return (ColorPickerView) found.get(0);
    }

    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point, 10ms apart, act as a tap on the wheel.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void colourDialogTintsTheOverlayOnOkOnly() throws Exception {
        DashActivity dash = start();
        ImageView pixels = dash.findViewById(R.id.pixels);
        ColorPickerView wheel = openColourDialog(dash);
        // far right of the centre: hue 0, full saturation
        touch(wheel, wheel.getWidth() / 2f + 2000, wheel.getHeight() / 2f);
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(100);
        // Cancel leaves the overlay untinted even though a colour was touched.
        assertNull(pixels.getColorFilter());

        wheel = openColourDialog(dash);
        // straight below the centre: hue 90, full saturation
        touch(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f + 2000);
        int picked = Color.HSVToColor(new float[]{90, 1, 1});
        assertEquals(picked, wheel.getSelectedColor());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        // OK tints the overlay with the picked colour in SRC_ATOP mode.
        assertEquals(new PorterDuffColorFilter(picked, PorterDuff.Mode.SRC_ATOP), pixels.getColorFilter());
        // the next dialog starts from the picked colour
        assertEquals(picked, openColourDialog(dash).getSelectedColor());
    }

    @Test
    public void resetRemovesStickersAndShowsTheOriginal() throws Exception {
        final DashActivity dash = start();
        final Bitmap original = shown(dash);
        final ViewGroup canvas = dash.findViewById(R.id.canvasView);
        File sticker = File.createTempFile("sticker", ".png", dash.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(sticker)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int i = 0; i < 2; i++) {
            // Each broadcast adds one sticker view to the canvas; the wait for count 1 then 2
            // makes each add finish before the next.
            dash.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", sticker.getAbsolutePath()));
            final int n = i + 1;
            TestSupport.waitFor(() -> canvas.getChildCount() == n);
        }
        tap(dash, R.id.img_effect);
        items(dash, R.id.effects_layout, 21).getChildAt(1).performClick();
        // A filter is applied too, so the reset must undo it as well as remove the stickers.
        TestSupport.waitFor(() -> shown(dash) != original);

        tap(dash, R.id.img_emojiremove);
        assertEquals(0, canvas.getChildCount());
        // Reset shows the same original bitmap instance again.
        assertSame(original, shown(dash));
    }

    private AlertDialog saveAndGetShareDialog(DashActivity dash) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        tap(dash, R.id.img_save);
        // Saving runs in the background; the share dialog is known by its share_other view.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.share_other) != null);
        return latestAlert();
    }

    @Test
    public void saveWritesTheFrameAndShareDialogSendsIt() throws Exception {
        TestSupport.resetFileProvider();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering this package makes its share button visible.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        DashActivity dash = start();
        View frame = dash.findViewById(R.id.layout_main_frame);
        assertTrue(frame.getWidth() > 0 && frame.getHeight() > 0);

        AlertDialog share = saveAndGetShareDialog(dash);
        File[] saved = saved();
        // The first save writes exactly one PNG, at the frame view's pixel size.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        assertEquals(frame.getWidth(), png.getWidth());
        assertEquals(frame.getHeight(), png.getHeight());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_whatup).getVisibility());
        for (int id : new int[]{R.id.share_facebook, R.id.share_instagram, R.id.share_gplus, R.id.share_twitter})
            assertEquals(View.GONE, share.findViewById(id).getVisibility());
        share.findViewById(R.id.iv_close_dialog_ss).performClick();
        assertFalse(share.isShowing());
        // Closing the share dialog starts no activity.
        assertNull(shadowOf(dash).getNextStartedActivity());

        saveAndGetShareDialog(dash).findViewById(R.id.share_whatup).performClick();
        Intent sent = TestSupport.returnFromStarted(dash);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI ends with the encoded name of the saved file.
        assertTrue(stream.toString().endsWith(Uri.encode(saved[0].getName())));

        saveAndGetShareDialog(dash).findViewById(R.id.share_other).performClick();
        Intent chooser = TestSupport.returnFromStarted(dash);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        // The chooser wraps an untargeted send with the same stream, so any app can receive it.
        assertNull(inner.getPackage());
        assertEquals(stream, inner.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backWithEditsAsksToSaveOrDiscard() throws Exception {
        DashActivity dash = start();
        dash.onBackPressed();
        AlertDialog ask = latestAlert();
        assertTrue(ask.isShowing());
        // The negative button discards: the screen finishes and nothing is saved.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleFor(100);
        assertTrue(dash.isFinishing());
        assertEquals(0, saved().length);

        final DashActivity second = start();
        // the help overlay shows on the first run only
        assertEquals(View.GONE, second.findViewById(R.id.img_help_screen).getVisibility());
        second.onBackPressed();
        // The positive button saves before finishing, shown by the toast and the single file.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(second::isFinishing);
        assertEquals(second.getString(R.string.saved_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().length);
    }

    private static void notice(DashActivity dash, String json) {
        String pkg = dash.getPackageName();
        // Sent synchronously, so receivers have run when the call returns; the extra key and
        // action are built from the package name.
        LocalBroadcastManager.getInstance(dash).sendBroadcastSync(
                new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", json));
        TestSupport.idleFor(100);
    }

    @Test
    public void serverNoticesHideAdsAndOfferUpdates() throws Exception {
        DashActivity dash = start();
        assertEquals(View.VISIBLE, dash.findViewById(R.id.adLayout).getVisibility());
        // disabled_ad 1 stores the ad-disabled flag and hides the banner; update_app 1 gives a
        // cancellable update dialog.
        notice(dash, "{\"statuscode\":1,\"disabled_ad\":1,\"meta_values\":{\"update_app\":1,\"current_version_code\":2,\"update_url\":\"\"}}");
        assertTrue(AppUtils.getBoolean(dash, AppConstants.KEY_AD_DISABLED, false));
        assertEquals(View.GONE, dash.findViewById(R.id.adLayout).getVisibility());
        AlertDialog update = latestAlert();
        assertEquals(dash.getString(R.string.update_message), message(update));
        assertTrue(shadowOf(update).isCancelable());

        // disabled_ad 0 clears the flag; update_app 2 opens a new update dialog that cannot be
        // dismissed.
        notice(dash, "{\"statuscode\":2,\"disabled_ad\":0,\"meta_values\":{\"update_app\":2,\"current_version_code\":2}}");
        assertFalse(AppUtils.getBoolean(dash, AppConstants.KEY_AD_DISABLED, true));
        assertNotSame(update, latestAlert());
        assertFalse(shadowOf(latestAlert()).isCancelable());

        Dialog last = latestAlert();
        // With current_version_code 1 no dialog appears, unlike the two notices with code 2 above.
        notice(dash, "{\"statuscode\":1,\"meta_values\":{\"update_app\":1,\"current_version_code\":1}}");
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void serviceDisabledNoticeBlocksEveryTool() throws Exception {
        DashActivity dash = start();
        // Status 3 stores the service-disabled flag and shows a non-cancellable notice.
        notice(dash, "{\"statuscode\":3}");
        assertTrue(AppUtils.getBoolean(dash, AppConstants.KEY_SERVICE_DISABLED, false));
        AlertDialog service = latestAlert();
        assertEquals(dash.getString(R.string.no_service_available), message(service));
        assertFalse(shadowOf(service).isCancelable());

        ImageView pixels = dash.findViewById(R.id.pixels);
        Object pixelDrawable = pixels.getDrawable();
        for (int id : new int[]{R.id.img_crop, R.id.img_add_photo, R.id.img_emoji, R.id.img_textplus,
                R.id.img_effect, R.id.img_emojiremove, R.id.img_save}) {
            Dialog before = ShadowDialog.getLatestDialog();
            tap(dash, id);
            // Each tool button only opens a new access dialog with the fixed access message.
            assertNotSame(before, ShadowDialog.getLatestDialog());
            assertEquals(AppConstants.ACCESS_MESSAGE, message(ShadowDialog.getLatestDialog()));
        }
        // After all taps, no activity was started, the lists stay hidden, the overlay is unchanged
        // and nothing was saved.
        assertNull(shadowOf(dash).getNextStartedActivity());
        assertEquals(View.INVISIBLE, dash.findViewById(R.id.frame_hor).getVisibility());
        assertEquals(View.INVISIBLE, dash.findViewById(R.id.effects_hor).getVisibility());
        assertSame(pixelDrawable, pixels.getDrawable());
        assertEquals(0, saved().length);

        // OK on the service notice finishes the screen.
        service.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(100);
        assertTrue(dash.isFinishing());
    }
}
