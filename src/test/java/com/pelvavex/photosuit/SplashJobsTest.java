/*
 * Robolectric tests that launch SplashActivity and check what it stores in preferences, shows in
 * its three "more apps" slots, starts as intents and shows as dialogs, toasts and caches. Each
 * launch() builds a fresh activity and destroys the previous one. launchAndSync() then runs the 2
 * s startup runnable on the fake clock and polls in real time until the server's answer has been
 * handled. serve() writes one JSON entry for this package into a temporary data file and starts
 * the stub server once, so later calls only change the answer. Preferences are read back with
 * sentinel defaults, so a key that was never written fails the comparison.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.utils.AppUtils;
import com.android.utils.BackPressGuard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {
    /**
     * Prefix of the store URIs that the tests expect from rate, update and slot taps; the package
     * name is appended to it.
     */
    private static final String STORE = "market://details?id=";
    /**
     * Index-parallel with TITLES: slot i is IMAGES[i] beside TITLES[i], for i from 0 to 2.
     */
    private static final int[] IMAGES = {R.id.img_moreapps_1, R.id.img_moreapps_2, R.id.img_moreapps_3};
    private static final int[] TITLES = {R.id.txt_moreapps_1, R.id.txt_moreapps_2, R.id.txt_moreapps_3};

    /**
     * A fresh folder per test holds appdata.json, so one test's answer never leaks into another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * Holds the server only while the test still needs it; tearDown stops it and ignores null, and
     * closedServer never stores its server because it is stopped at once.
     */
    private HttpServer server;
    /**
     * The last launched splash, kept so the next launch can take it down first.
     */
    private ActivityController<SplashActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    // ---- helpers ----

    /** Starts the splash as the launcher does; an earlier one is destroyed so its runnables stop. */
    private SplashActivity launch() {
        // Walks the old activity through pause, stop and destroy in lifecycle order; setup() then
        // runs the new one through create, start and resume.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(SplashActivity.class).setup();
        return controller.get();
    }

    /** Runs the 2 s startup runnable and waits until the server's answer was handled. */
    private SplashActivity launchAndSync(Callable<Boolean> done) throws Exception {
        SplashActivity a = launch();
        // The fake clock must move 2 s for the startup runnable to fire, but the HTTP answer comes
        // back on another thread, so waitFor polls in real time afterwards.
        TestSupport.idleFor(2000);
        TestSupport.waitFor(done);
        return a;
    }

    private SplashActivity launchAndSync() throws Exception {
        // Default readiness condition: a non-empty LAST_META_DATE, which the unknown-status test
        // shows is stamped even when the answer's data is rejected.
        return launchAndSync(() -> !AppUtils.getString(app, "LAST_META_DATE", "").isEmpty());
    }

    /** Serves one entry for this app's package from a temporary data file (rewritable between launches). */
    private void serve(String entry) throws Exception {
        // Single quotes keep the Java literals readable and are turned into double quotes here;
        // serve("{'statuscode':3}") writes {"<package>":{"statuscode":3}}.
        Files.write(new File(tmp.getRoot(), "appdata.json").toPath(),
                ("{\"" + app.getPackageName() + "\":" + entry.replace('\'', '"') + "}").getBytes(StandardCharsets.UTF_8));
        // Only the first call starts the server; later calls just rewrite the file that the
        // running server answers from, as the second half of the update-dialog test needs.
        if (server == null) server = TestSupport.startServer(app, tmp.getRoot());
    }

    /** Points the app at a port nothing listens on, so the sync request fails. */
    private void closedServer() throws Exception {
        // startServer has already written app_data_url with this port before stop(0) closes it, so
        // the app keeps a URL with no listener behind it.
        TestSupport.startServer(app, tmp.getRoot()).stop(0);
    }

    private void offline() {
        // With no active network info the app sees no connection; the tests use this for the
        // offline toast and for skipping the sync.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static String today() {
        // Same dd-MM-yyyy form the app writes into LAST_META_DATE and last_user_update, so the two
        // strings compare directly.
        return LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    private int pref(String key) {
        // The default of -99 is outside every value the tests expect, so a missing key fails the
        // assertion instead of matching a default.
        return AppUtils.getInt(app, key, -99);
    }

    private boolean flag(String key) {
        return AppUtils.getBoolean(app, key, false);
    }

    private static TextView title(SplashActivity a, int i) {
        return a.findViewById(TITLES[i]);
    }

    private static ImageView image(SplashActivity a, int i) {
        return a.findViewById(IMAGES[i]);
    }

    /**
     * A filled slot has its name as text, and both the title and the image carry the package as
     * tag, which the tap handlers read.
     */
    private void assertSlot(SplashActivity a, int i, String name, String pkg) {
        assertEquals(name, title(a, i).getText().toString());
        assertEquals(pkg, title(a, i).getTag());
        assertEquals(pkg, image(a, i).getTag());
    }

    /**
     * The three arrays are index-parallel with the slots; the icon is recognised by the resource
     * id its drawable was created from.
     */
    private void assertBundled(SplashActivity a, int i) {
        int[] names = {R.string.moreapps_1, R.string.moreapps_2, R.string.moreapps_3};
        int[] pkgs = {R.string.moreapps_package_1, R.string.moreapps_package_2, R.string.moreapps_package_3};
        int[] icons = {R.drawable.app_image_1, R.drawable.app_image_2, R.drawable.app_image_3};
        assertSlot(a, i, a.getString(names[i]), a.getString(pkgs[i]));
        assertEquals(icons[i], shadowOf(image(a, i).getDrawable()).getCreatedFromResId());
    }

    /**
     * The placeholder state: default name text and a null tag on both views, so a tap has no
     * package to open.
     */
    private void assertPlaceholder(SplashActivity a, int i) {
        assertSlot(a, i, a.getString(R.string.moreapps_default), null);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Each call consumes one queued intent and returns null when none is left, so a null means
     * nothing was started since the last call.
     */
    private static Intent nextStarted(SplashActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Runs the main looper for whatever the click posted, without moving the fake clock.
     */
    private static void click(View v) {
        v.performClick();
        TestSupport.idleFor(0);
    }

    // ---- 1. app-data sync ----

    @Test
    public void syncStoresServerSettingsAndFillsSlotsFromStubServer() throws Exception {
        // Serves the checked-in stub files directly rather than a temporary entry, so images and
        // settings come from real stub data.
        server = TestSupport.startServer(app, new File("stubs/appdata"));
        SplashActivity a = launchAndSync();

        assertEquals(today(), AppUtils.getString(app, "LAST_META_DATE", ""));
        assertTrue(AppUtils.getString(app, "updateappdata", "").contains("Sticker Studio"));
        assertEquals(80, pref("google_ad_ratio"));
        assertEquals(20, pref("facebook_ad_ratio"));
        assertEquals(4, pref("rate_us_count"));
        assertEquals(6, pref("interstitial_position"));
        assertEquals(4, pref("direct_position"));
        assertEquals(2, pref("rotate_position"));
        assertEquals(1, pref("show_ad_after_days"));
        assertTrue(flag("rotate_data"));
        assertTrue(flag("show_progress"));
        assertTrue(flag("reload_ad_view"));
        assertFalse(flag("ad_disabled"));
        assertFalse(flag("service_disabled"));

        String[][] apps = {{"Photo Collage Maker", "com.pelvavex.photosuit.collage", "app1.png"},
                {"Sticker Studio", "com.pelvavex.photosuit.stickers", "app2.png"},
                {"Frame Gallery", "com.pelvavex.photosuit.frames", "app3.png"}};
        // The first launch must show the served images, not the bundled ones.
        assertSlotImages(a, apps);
        // current_version_code 1 is not above the app's 1: no update dialog
        assertNull(ShadowDialog.getLatestDialog());

        // with the server stopped, the next launch draws the slots from the cached answer and images
        server.stop(0);
        // Clearing the field keeps tearDown from stopping the same server a second time.
        server = null;
        // No waitFor here: nothing answers, so the slots can only come from the answer and images
        // cached by the first launch.
        SplashActivity again = launch();
        TestSupport.idleFor(2000);
        assertSlotImages(again, apps);
    }

    /**
     * For each slot, waits until the image view holds a bitmap that did not come from the default
     * placeholder resource. It then compares one pixel of the served file with the centre pixel of
     * the shown bitmap.
     */
    private void assertSlotImages(SplashActivity a, String[][] apps) throws Exception {
        for (int i = 0; i < 3; i++) {
            assertSlot(a, i, apps[i][0], apps[i][1]);
            ImageView view = image(a, i);
            // Polls in real time because the image loader decodes off the main thread; the
            // placeholder is itself a resource bitmap, so its resource id has to be excluded.
            TestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                    && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.app_image_default);
            Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
            Bitmap served = BitmapFactory.decodeFile("stubs/appdata/" + apps[i][2]);
            assertEquals(served.getPixel(32, 32), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }

    @Test
    public void status2StoresAdFlagPositionDefaultsAndFillsMissingSlotsWithBundledApps() throws Exception {
        // A status-2 answer with only one app, flags of 1 or 0, empty position strings and no
        // direct_position at all.
        serve("{'statuscode':2,'disabled_ad':1,'meta_values':{'addDatas':[{'name':'Solo App',"
                + "'image':'{base}/files/none.png','package_name':'com.example.solo'}],"
                + "'ad_ratio':{'google_ad_ratio':10,'facebook_ad_ratio':90},'rate_us_count':50,"
                + "'rotate_data':1,'show_progress':0,'reload_ad_view':0,'interstitial_position':'',"
                + "'rotate_position':'','show_ad_after_days':'','update_app':1,'current_version_code':1}}");
        // Non-default stored positions prove that empty or missing values overwrite them with the
        // defaults rather than keeping them.
        AppUtils.putInt(app, "interstitial_position", 11);
        AppUtils.putInt(app, "direct_position", 12);
        AppUtils.putInt(app, "rotate_position", 13);
        SplashActivity a = launchAndSync();

        assertTrue(flag("ad_disabled"));
        assertFalse(flag("rotate_data"));
        assertFalse(flag("show_progress"));
        assertFalse(flag("reload_ad_view"));
        assertEquals(10, pref("google_ad_ratio"));
        assertEquals(90, pref("facebook_ad_ratio"));
        assertEquals(50, pref("rate_us_count"));
        // empty or missing positions fall back to the first-run defaults
        assertEquals(7, pref("interstitial_position"));
        assertEquals(5, pref("direct_position"));
        assertEquals(3, pref("rotate_position"));
        // An empty show_ad_after_days is stored as 0.
        assertEquals(0, pref("show_ad_after_days"));
        // One served app fills slot 0; the two slots it leaves empty take the bundled apps 2 and
        // 3.
        assertSlot(a, 0, "Solo App", "com.example.solo");
        assertBundled(a, 1);
        assertBundled(a, 2);
        // update_app is 1 here, but version 1 is not newer than the app, so no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionShowsUpdateDialogDismissableOnlyForUpdateApp1() throws Exception {
        // %d fills update_app and %s fills update_url; the version 2 in the answer is above the
        // app's 1, so both runs show the update dialog.
        String entry = "{'statuscode':1,'meta_values':{'ad_ratio':{},'rate_us_count':50,"
                + "'update_app':%d,'current_version_code':2,'update_url':'%s'}}";
        // update_app 1: the dialog can be cancelled and has a "later" button, and its positive
        // button opens update_url.
        serve(String.format(entry, 1, "https://example.com/new.apk"));
        SplashActivity a = launchAndSync();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf((Dialog) dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("https://example.com/new.apk", nextStarted(a).getDataString());

        // update_app 2 with an empty URL: the dialog cannot be dismissed, and its positive button
        // opens the store page of this app's own package.
        serve(String.format(entry, 2, ""));
        // Without this, launchAndSync's date condition would already hold from the first sync and
        // would not wait for the new answer.
        AppUtils.putString(app, "LAST_META_DATE", "");
        a = launchAndSync();
        dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(STORE + app.getPackageName(), nextStarted(a).getDataString());
    }

    @Test
    public void status3TurnsServiceOffAndShowsServiceDialogInsteadOfRatePrompt() throws Exception {
        serve("{'statuscode':3}");
        // A count of 10 would normally bring up the rate prompt after launch, so its absence below
        // shows that the service dialog takes its place.
        AppUtils.putInt(app, "app_open_count", 10);
        // Waits on the service flag itself, the state this answer is expected to set.
        SplashActivity a = launchAndSync(() -> flag("service_disabled"));

        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
        assertEquals("This service is not available right now.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A status-3 answer is not cached as app data.
        assertEquals("", AppUtils.getString(app, "updateappdata", ""));
        // After another 1.5 s the latest dialog is still the service dialog, so no rate prompt was
        // opened on top of it.
        TestSupport.idleFor(1500);
        assertSame(dialog, latestDialog());
        // The open count still goes up by one (10 to 11) even though no prompt is shown.
        assertEquals(11, pref("app_open_count"));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(a.isFinishing());

        // the stored flag shows the dialog on the next start, before any sync
        launch();
        assertTrue(latestDialog().isShowing());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    /**
     * Two answers that the app must not store: first an unknown status code, then one whose
     * settings stop partway.
     */
    @Test
    public void unknownStatusAndNonNumericPositionKeepStoredData() throws Exception {
        serve("{'statuscode':5,'meta_values':{'rate_us_count':9}}");
        SplashActivity a = launchAndSync();
        assertEquals(today(), AppUtils.getString(app, "LAST_META_DATE", ""));
        assertEquals("", AppUtils.getString(app, "updateappdata", ""));
        // rate_us_count keeps the app's own default of 5 and not the 9 from the rejected answer.
        assertEquals(5, pref("rate_us_count"));
        assertFalse(flag("service_disabled"));
        assertNull(ShadowDialog.getLatestDialog());
        // Slot 0 is left as the placeholder; a rejected answer does not trigger the bundled
        // fallback.
        assertPlaceholder(a, 0);

        // a non-numeric position stops the callback there: later settings and the slot refresh are skipped
        serve("{'statuscode':1,'meta_values':{'ad_ratio':{},'rate_us_count':9,'interstitial_position':'six',"
                + "'direct_position':'4','addDatas':[{'name':'X','image':'','package_name':'x.y'}]}}");
        // rate_us_count is applied before the bad position, so reading 9 signals that the callback
        // has run as far as it gets.
        a = launchAndSync(() -> pref("rate_us_count") == 9);
        // interstitial_position keeps its default of 7 because 'six' is not a number, and
        // direct_position keeps 5 because its '4' comes after the failure.
        assertEquals(7, pref("interstitial_position"));
        assertEquals(5, pref("direct_position"));
        for (int i = 0; i < 3; i++) assertPlaceholder(a, i);
    }

    @Test
    public void failedRequestOrOfflineLeavesBundledAppsInSlots() throws Exception {
        // Here the request fails, in the second half the device is offline; both paths must leave
        // the bundled apps in the slots.
        closedServer();
        SplashActivity a = launch();
        // Right after launch, before the startup runnable, the slots still show placeholders.
        assertPlaceholder(a, 0);
        TestSupport.idleFor(2000);
        // The failure handler runs after an HTTP error on another thread, so the test polls until
        // slot 0 gets a tag.
        TestSupport.waitFor(() -> title(a, 0).getTag() != null);
        for (int i = 0; i < 3; i++) assertBundled(a, i);
        // A failed request leaves the date unstamped.
        assertEquals("", AppUtils.getString(app, "LAST_META_DATE", ""));

        offline();
        // Offline, the bundled apps are already there straight after launch, with no clock
        // advance.
        SplashActivity b = launch();
        for (int i = 0; i < 3; i++) assertBundled(b, i);
    }

    @Test
    public void acceptedAnswerWithoutMetaValuesLeavesBundledAppsOnNextLaunch() throws Exception {
        serve("{'statuscode':1}");
        // Waits for the cached answer rather than the date, since it is the cached answer that the
        // next launch reads.
        launchAndSync(() -> !AppUtils.getString(app, "updateappdata", "").isEmpty());
        SplashActivity a = launch();
        // The cached answer has no meta_values, so none of its apps reach the slots and the
        // bundled apps take all three.
        for (int i = 0; i < 3; i++) assertBundled(a, i);
    }

    // ---- 2. more-apps slot tap ----

    @Test
    public void slotTapOpensStorePageOfItsPackageOnlyWhenTaggedAndOnline() throws Exception {
        server = TestSupport.startServer(app, new File("stubs/appdata"));
        SplashActivity a = launch();
        // Before any sync, slot 0 has no tag, so tapping it starts nothing.
        click(image(a, 0));
        assertNull(nextStarted(a));

        TestSupport.idleFor(2000);
        // Slot 1's title changing to the served name marks that the answer has filled the slots.
        TestSupport.waitFor(() -> "Sticker Studio".equals(title(a, 1).getText().toString()));
        click(image(a, 1));
        assertEquals(STORE + "com.pelvavex.photosuit.stickers", nextStarted(a).getDataString());
        // Tapping the title works like tapping the image, because both views carry the package
        // tag.
        click(title(a, 2));
        assertEquals(STORE + "com.pelvavex.photosuit.frames", nextStarted(a).getDataString());

        offline();
        // Offline, a tapped slot shows the no-connection toast instead of opening the store, even
        // though the slot has a tag.
        click(image(a, 0));
        assertNull(nextStarted(a));
        assertEquals(a.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
    }

    // ---- 3. rate us ----

    @Test
    public void rateUsMenuAndLaunchPrompt() throws Exception {
        closedServer();
        SplashActivity a = launch();
        click(a.findViewById(R.id.menu_rate));
        // returnFromStarted also checks that the busy spinner closes on return; the menu item
        // itself sets the count to -1.
        assertEquals(STORE + app.getPackageName(), TestSupport.returnFromStarted(a).getDataString());
        assertEquals(-1, pref("app_open_count"));

        // prompt once app_open_count reaches rate_us_count (5): "later" resets the count
        AppUtils.putInt(app, "app_open_count", 4);
        a = launch();
        TestSupport.idleFor(3000);
        AlertDialog prompt = latestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(a.getString(R.string.rate_us_title, a.getString(R.string.app_name)),
                ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
        click(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(prompt.isShowing());
        // "Later" resets the count to 0 and opens nothing.
        assertEquals(0, pref("app_open_count"));
        assertNull(nextStarted(a));

        // "rate" opens the store page and stops later prompts
        AppUtils.putInt(app, "app_open_count", 4);
        a = launch();
        TestSupport.idleFor(3000);
        prompt = latestDialog();
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(STORE + app.getPackageName(), nextStarted(a).getDataString());
        // Rating stores -1.
        assertEquals(-1, pref("app_open_count"));
        // A further launch shows no new dialog (the latest is still the old prompt) and does not
        // increase the count from -1.
        launch();
        TestSupport.idleFor(3000);
        assertSame(prompt, latestDialog());
        assertEquals(-1, pref("app_open_count"));
    }

    // ---- 4. share, more apps, feedback ----

    @Test
    public void shareMoreAppsAndFeedbackIntents() throws Exception {
        closedServer();
        SplashActivity a = launch();
        click(a.findViewById(R.id.menu_share));
        Intent chooser = TestSupport.returnFromStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with a store link to this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));

        click(a.findViewById(R.id.menu_moreApps));
        assertTrue(TestSupport.returnFromStarted(a).getDataString().startsWith("market://search?q=pub:"));

        ArrayList<View> found = new ArrayList<>();
        // The feedback control is found by its visible text rather than by an id.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.feedback), View.FIND_VIEWS_WITH_TEXT);
        View feedback = found.get(0);
        click(feedback);
        // Feedback is started for a result; with no mail app registered, the intent is left
        // without an explicit component.
        Intent mail = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(a.getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback for " + a.getString(R.string.app_name) + " downloaded from Google Play Store",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(mail.getComponent());

        // Registering a Gmail compose activity for text/plain ACTION_SEND makes the feedback
        // intent target that component directly.
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), gmail);
        click(feedback);
        mail = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());

        // Clears intents left by the feedback clicks, so the null check after going offline only
        // sees the share attempt.
        shadowOf(a).clearNextStartedActivities();
        offline();
        click(a.findViewById(R.id.menu_share));
        assertNull(nextStarted(a));
        assertEquals(a.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
    }

    // ---- 5. back ----

    @Test
    public void secondBackWithinThreeSecondsCloses() throws Exception {
        offline(); // no sync request: its retries would move the fake clock (SystemClock.sleep)
        SplashActivity a = launch();
        BackPressGuard.arm(0); // the guard is static: forget a press from an earlier test
        // The first press only shows the exit hint.
        a.onBackPressed();
        assertEquals(a.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // 3001 ms is past the 3 s window, so this press starts a new window and shows the hint a
        // second time (two toasts).
        TestSupport.idleFor(3001);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // 2900 ms after the second press is still inside its window, so this third press closes
        // the screen.
        TestSupport.idleFor(2900);
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // reopened at once: the used window is over, so one press only shows the hint again
        a = launch();
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    // ---- 6. stale caches ----

    @Test
    public void cachesClearedAndDateStampedOnlyAfterMoreThanSevenDays() throws Exception {
        closedServer();
        launch(); // the app initialises the loader
        ImageLoader loader = ImageLoader.getInstance();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        // Seven days must leave everything in place; eight days must clear both caches and stamp
        // today's date.
        for (int days : new int[]{7, 8}) {
            Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            // Puts one bitmap in the memory cache and one on disk before each launch, so both runs
            // start with something to clear.
            loader.getMemoryCache().put("stale_key", bmp);
            assertTrue(loader.getDiskCache().save("http://example.com/stale.png", bmp));
            String stamp = LocalDate.now().minusDays(days).format(f);
            AppUtils.putString(app, "last_user_update", stamp);
            launch();
            // For days=7 the stamp stays at seven days ago and both entries survive; for days=8
            // the stamp becomes today() and both entries are gone.
            boolean cleared = days > 7;
            assertEquals(cleared ? today() : stamp, AppUtils.getString(app, "last_user_update", ""));
            assertEquals(cleared, loader.getMemoryCache().get("stale_key") == null);
            File disk = loader.getDiskCache().get("http://example.com/stale.png");
            // A disk entry counts as cleared when the cache no longer returns a file or the
            // returned file no longer exists.
            assertEquals(cleared, disk == null || !disk.exists());
        }
    }
}
