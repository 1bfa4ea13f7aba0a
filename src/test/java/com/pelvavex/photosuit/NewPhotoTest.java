/*
 * Follows a new photo from the splash screen's upload dialog to the editor. It covers a gallery
 * pick served as a content Uri by the app's FileProvider, a camera capture written through a
 * provider Uri, the crop screen fixed at 1:1, and the editor loading the crop. The source picture
 * is 300x200 with colour bands, so the square crop is checked by the colours at its centre. The
 * third test covers a device without a camera, the dialog's close button and a crop output deleted
 * before its result arrives. Each helper takes the next started activity from the splash shadow's
 * queue, so the starts must be consumed in the order they were made.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.utils.AppConstants;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NewPhotoTest {
    private static final String[] PERMS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void deviceStorage() throws Exception {
        // Runs before each test so that every test starts with TestSupport's FileProvider setup.
        TestSupport.resetFileProvider();
    }

    @Test
    public void galleryPickIsCroppedSquareAndOpensTheEditor() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        clickInUploadDialog(splash, R.id.ll_select_from_gallery);

        // Without the permissions the gallery asks for them first.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(AppConstants.REQUEST_GALLERY, request.requestCode);
        assertArrayEquals(PERMS, request.requestedPermissions);
        // Consumes the permission screen's start, so the next read returns the gallery pick.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(splash).getNextStartedActivityForResult().intent.getAction());
        grantAndAnswer(splash, AppConstants.REQUEST_GALLERY);

        ShadowActivity.IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The pick's result is later delivered against this same intent and request code.
        assertEquals(292, pick.requestCode);

        // A gallery answers with a content Uri: the app's own FileProvider serves the picture.
        File picked = writeBands(new File(Environment.getExternalStorageDirectory(), "picked.png"));
        Uri content = FileProvider.getUriForFile(splash, splash.getPackageName() + ".provider", picked);
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(content));
        // UriUtils.getPath copied the content into a file of its own.
        assertNotNull(splash.capturedImageFile);
        assertNotEquals(picked, splash.capturedImageFile);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(splash.capturedImageFile.toPath()));

        // A 1:1 crop of the 300x200 bands gives the 200x200 centre, red on the left and blue on
        // the right.
        String cropped = cropAndGetEditorPath(splash, content);
        Bitmap square = BitmapFactory.decodeFile(cropped);
        assertSquareCentre(square);

        // Robolectric does not run started activities by itself, so the editor is built by hand
        // with the path the app passed on.
        Intent editor = new Intent(splash, DashActivity.class).putExtra("image_uri", cropped);
        DashActivity dash = Robolectric.buildActivity(DashActivity.class, editor).setup().get();
        final ImageView background = dash.findViewById(R.id.img_main_background);
        // The background loads in the background, so the test polls until a bitmap is in place
        // before reading its pixels.
        TestSupport.waitFor(() -> background.getDrawable() instanceof BitmapDrawable);
        assertSquareCentre(((BitmapDrawable) background.getDrawable()).getBitmap());
    }

    @Test
    public void cameraPhotoGoesThroughTheSameCrop() throws Exception {
        // Reporting a camera makes the camera option request permissions instead of showing the
        // camera_not_found message.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        clickInUploadDialog(splash, R.id.ll_select_from_camera);
        assertEquals(AppConstants.REQUEST_CAMERA, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Discards the permission screen's start so that the next read is the capture intent.
        shadowOf(splash).getNextStartedActivityForResult();
        grantAndAnswer(splash, AppConstants.REQUEST_CAMERA);

        ShadowActivity.IntentForResult capture = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(191, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(splash.getPackageName() + ".provider", output.getAuthority());

        // The camera writes its photo through the Uri it was given; it lands in the app's file.
        File target = splash.capturedImageFile;
        // The app creates its target file before starting the camera, so the camera only writes
        // into a file that already exists.
        assertTrue(target.exists());
        try (OutputStream out = splash.getContentResolver().openOutputStream(output)) {
            bands().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty target shows that the provider Uri maps onto the app's own file.
        assertTrue(target.length() > 0);
        // The result carries no data, so the app must crop from its own file instead of the result
        // intent.
        shadowOf(splash).receiveResult(capture.intent, Activity.RESULT_OK, null);

        String cropped = cropAndGetEditorPath(splash, Uri.fromFile(target));
        assertSquareCentre(BitmapFactory.decodeFile(cropped));
    }

    @Test
    public void noCameraAndMissingPictureShowMessages() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The X closes the upload dialog.
        clickInUploadDialog(splash, R.id.iv_close_dialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        clickInUploadDialog(splash, R.id.ll_select_from_camera);
        assertEquals(splash.getString(R.string.camera_not_found), latestMessage());
        // peek leaves the queue untouched, so this only proves that nothing was started.
        assertNull(shadowOf(splash).peekNextStartedActivityForResult());

        // A picked file whose crop output has gone by the time the result comes back.
        clickInUploadDialog(splash, R.id.ll_select_from_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(splash).getNextStartedActivityForResult();
        File picked = writeBands(new File(Environment.getExternalStorageDirectory(), "file_picked.png"));
        // A file Uri is used as it is: the captured file is the picked file itself, with no copy,
        // unlike the content Uri case.
        shadowOf(splash).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getAbsolutePath(), splash.capturedImageFile.getAbsolutePath());
        ShadowActivity.IntentForResult crop = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picked), crop.intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Intent result = shadowOf(cropper).getResultIntent();
        // Deleting the crop output before the result is delivered makes the app take its
        // missing-picture path.
        assertTrue(new File(CropImage.getActivityResult(result).getUri().getPath()).delete());
        shadowOf(splash).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);
        assertEquals(splash.getString(R.string.Picture_not_exist_in_memory_card), latestMessage());
        assertNull(shadowOf(splash).peekNextStartedActivityForResult());
    }

    /**
     * Opens the dialog again through menu_start on every call, so the latest dialog is always a
     * fresh one; idling afterwards runs the tasks queued by the click.
     */
    private static void clickInUploadDialog(SplashActivity splash, int id) {
        splash.findViewById(R.id.menu_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(id).performClick());
        TestSupport.idleFor(0);
    }

    /**
     * Grants in the shadow first, so that a permission check inside the callback agrees with the 0
     * (granted) results passed to it.
     */
    private static void grantAndAnswer(SplashActivity splash, int requestCode) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        splash.onRequestPermissionsResult(requestCode, PERMS, new int[]{0, 0, 0});
    }

    /** Runs the crop screen on the started intent, returns its answer; the editor must follow. */
    private static String cropAndGetEditorPath(SplashActivity splash, Uri source) {
        ShadowActivity.IntentForResult crop = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        assertEquals(source, crop.intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE"));
        // Both ratio extras are 1, which locks the crop to a square.
        assertEquals(1, crop.intent.getIntExtra("CROP_IMAGE_EXTRA_RATIO_X", 0));
        assertEquals(1, crop.intent.getIntExtra("CROP_IMAGE_EXTRA_RATIO_Y", 0));
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop screen has already set its result during setup; that result is forwarded to the
        // splash unchanged.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(splash).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        ShadowActivity.IntentForResult editor = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(9824, editor.requestCode);
        assertEquals(DashActivity.class.getName(), editor.intent.getComponent().getClassName());
        String path = editor.intent.getStringExtra("image_uri");
        // The editor gets the crop output's own path, so the splash passes the file on without
        // copying it.
        assertEquals(CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri().getPath(), path);
        assertTrue(new File(path).isFile());
        return path;
    }

    /** 300x200: green 50 px bands at both ends, red then blue in the middle 200 px. */
    private static Bitmap bands() {
        // For example, x = 100 falls in 50 to 149 and is red, x = 200 falls in 150 to 249 and is
        // blue, and x = 260 is green.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            int color = x < 50 || x >= 250 ? Color.GREEN : x < 150 ? Color.RED : Color.BLUE;
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, color);
            }
        }
        return bitmap;
    }

    private static File writeBands(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            bands().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The centre 200x200 of the bands (an opaque crop may be saved as JPEG): red, then blue. */
    private static void assertSquareCentre(Bitmap bitmap) {
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        for (int x : new int[]{2, 90, 110, 197}) {
            int pixel = bitmap.getPixel(x, 100), expected = x < 100 ? Color.RED : Color.BLUE;
            assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) < 12
                    && Math.abs(Color.green(pixel) - Color.green(expected)) < 12
                    && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 12);
        }
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Messages appear in support-library alert dialogs, whose text sits in
        // android.R.id.message.
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
