/*
 * Exercises the saved-works list. The tests write small single-colour PNGs, each newer than the
 * last, into the app folder on external storage. They open the list from the splash screen's album
 * and idea buttons, then check paging of nine slots per page with the newest first, the tap into
 * the viewer with its position extras, and the refresh after files are deleted. A second test
 * covers an empty folder and a device with no network. The helpers match each slot to a file
 * twice, through its FrameData tag and through the colour of its loaded pixels, and wait on
 * TestSupport until the images load.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.objects.FrameData;
import com.android.utils.AppConstants;
import com.android.utils.AppUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {
    /**
     * The nine image views of one page in reading order; assertPage pairs the i-th work with the
     * i-th id, so this order must follow the layout.
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04,
            R.id.image05, R.id.image06, R.id.image07, R.id.image08, R.id.image09};
    /**
     * Granting all three permissions lets the idea button's permission callback go on and start
     * the list.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void worksArePagedAndATapOpensTheViewer() throws Exception {
        // Eleven works give one full page of nine and a second page of two.
        File[] works = saveWorks(11);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The album button (android:onClick) opens the list at once.
        assertTrue(splash.findViewById(R.id.menu_album).performClick());
        ShadowActivity.IntentForResult album = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(MyWorksActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(AppConstants.REQUEST_MY_WORKS, album.requestCode);

        // The idea button first asks for the permissions, then opens the same list.
        splash.findViewById(R.id.menu_idea).performClick();
        // Robolectric records the permission request as a started activity with the permissions
        // action; taking it off the queue here makes the next read return the list.
        assertEquals(AppConstants.REQUEST_DASHBOARD, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(splash).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // Each grant result is 0, which is PackageManager.PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(AppConstants.REQUEST_DASHBOARD, PERMS, new int[]{0, 0, 0});
        ShadowActivity.IntentForResult idea = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(MyWorksActivity.class.getName(), idea.intent.getComponent().getClassName());
        assertEquals(AppConstants.REQUEST_DASHBOARD, idea.requestCode);

        MyWorksActivity list = Robolectric.buildActivity(MyWorksActivity.class, album.intent).setup().get();
        // Newest first: works[10] .. works[2] on the first page.
        assertPage(list, "1", works[10], works[9], works[8], works[7], works[6], works[5], works[4], works[3], works[2]);
        assertEquals(View.GONE, list.findViewById(R.id.imgNoMedia).getVisibility());

        list.findViewById(R.id.frm_next).performClick();
        assertPage(list, "2", works[1], works[0]);
        // The last page: Next stays.
        list.findViewById(R.id.frm_next).performClick();
        assertPage(list, "2", works[1], works[0]);

        // The second work of page 2 is work 10 of 11 in the list.
        list.findViewById(R.id.image02).performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(555, open.requestCode);
        assertEquals(ImageViewsActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("10", open.intent.getStringExtra("start"));
        assertEquals("11", open.intent.getStringExtra("total"));
        // The work reaches the viewer as FrameData serialised to JSON with Gson; decoding it back
        // checks that the viewer receives the oldest file, works[0].
        assertEquals(works[0].getAbsolutePath(),
                new Gson().fromJson(open.intent.getStringExtra("FrameCategory"), FrameData.class).path);

        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, open.intent).setup().get();
        assertEquals("11 / 11", viewer.getTitle().toString());
        // The viewer shows the colour of work 0, so it loads the same file that the extra names.
        assertEquals(colorOf(0), loadedPixel(viewer.imageView));

        // Two works went away meanwhile: back in the list, page 2 is gone and page 1 shows again.
        assertTrue(works[0].delete() && works[1].delete());
        // Delivering the viewer's result makes the list read the folder again; nine works remain,
        // which fill one page, so the page falls back to 1 and Next has nowhere to go.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertPage(list, "1", works[10], works[9], works[8], works[7], works[6], works[5], works[4], works[3], works[2]);
        list.findViewById(R.id.frm_next).performClick();
        assertPage(list, "1", works[10], works[9], works[8], works[7], works[6], works[5], works[4], works[3], works[2]);
    }

    @Test
    public void noWorksOrOfflineShowsNoDownload() throws Exception {
        MyWorksActivity empty = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        // Runs the main looper's queued tasks so the list has finished its load before anything is
        // checked.
        TestSupport.idleFor(0);
        assertNoDownload(empty);

        saveWorks(2);
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see no connection, so the list stays empty and a tap
        // starts nothing even though two works exist.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MyWorksActivity offline = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        TestSupport.idleFor(0);
        assertNoDownload(offline);
        offline.findViewById(R.id.image01).performClick();
        assertNull(shadowOf(offline).getNextStartedActivityForResult());

        // Offline the album button only says so.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.menu_album).performClick();
        assertEquals(splash.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
    }

    /**
     * A slot counts as empty when its tag is null, so this checks that no slot was bound to a file
     * and the no_download text is shown.
     */
    private static void assertNoDownload(MyWorksActivity list) {
        TextView empty = list.findViewById(R.id.imgNoMedia);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(list.getString(R.string.no_download), empty.getText().toString());
        for (int id : SLOTS) {
            assertNull(list.findViewById(id).getTag());
        }
    }

    /** Small works of distinct colours, each newer than the one before. */
    private static File[] saveWorks(int count) throws Exception {
        // The works go under AppUtils.APP_FOLDER, the folder the list reads; mkdirs may return
        // false when the folder already exists.
        File folder = new File(Environment.getExternalStorageDirectory(), AppUtils.APP_FOLDER);
        folder.mkdirs();
        File[] works = new File[count];
        for (int i = 0; i < count; i++) {
            // Each bitmap is filled with one colour, so any pixel, such as (4, 4) read in
            // loadedPixel, identifies the work.
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colorOf(i));
            works[i] = new File(folder, "work_" + i + ".png");
            try (OutputStream out = new FileOutputStream(works[i])) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The timestamps are one minute apart from the base; for example, i = 10 gives base +
            // 600,000 ms. setLastModified reports failure by returning false, so the result is
            // asserted.
            assertTrue(works[i].setLastModified(1_600_000_000_000L + i * 60_000L));
        }
        return works;
    }

    private static int colorOf(int i) {
        // For i from 0 to 10, red runs 0 to 200 and green 255 to 55, all in range and different
        // for each i; for example, i = 3 gives rgb(60, 195, 100).
        return Color.rgb(20 * i, 255 - 20 * i, 100);
    }

    /** The page text, and each slot's tag and loaded pixels in order; slots after them empty. */
    private static void assertPage(MyWorksActivity list, String page, File... works) throws Exception {
        TestSupport.idleFor(0);
        assertEquals(page, ((TextView) list.findViewById(R.id.txt_page)).getText().toString());
        for (int i = 0; i < SLOTS.length; i++) {
            ImageView slot = list.findViewById(SLOTS[i]);
            if (i < works.length) {
                assertEquals(works[i].getAbsolutePath(), ((FrameData) slot.getTag()).path);
                // Stripping the non-digits turns "work_10.png" into "10", so the shown pixels are
                // checked against that file's colour and not only against its tag.
                int index = Integer.parseInt(works[i].getName().replaceAll("\\D", ""));
                assertEquals(colorOf(index), loadedPixel(slot));
            } else {
                assertNull(slot.getTag());
            }
        }
    }

    private static int loadedPixel(final ImageView view) throws Exception {
        // Until loaded, a slot shows the transparent placeholder resource.
        TestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.transperent_full);
        // (4, 4) lies inside the 8x8 picture, and every pixel there has the same colour.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4);
    }
}
