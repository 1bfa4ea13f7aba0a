package com.pelvavex.photosuit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.appdata.AppDataServer;

/**
 * Shared by the tests: background work (image loading, HTTP, AsyncTask) answers on the main
 * looper, so the tests run that looper until what they wait for has happened.
 */
public class TestSupport {

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Comes back from the activity the screen last started, as a store or share sheet answers
     * (RESULT_CANCELED): the busy spinner shown on leaving must be gone. Returns the started intent.
     */
    public static Intent returnFromStarted(Activity activity) {
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // Android returns a result only to an activity started for one (request code >= 0)
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(started.requestCode >= 0);
        assertSame(started.intent, shadowOf(activity).getNextStartedActivity()); // listed there too
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idleFor(0);
        assertFalse(spinner.isShowing());
        return started.intent;
    }

    /** The FileProvider caches its roots statically; each test has storage folders of its own. */
    public static void resetFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Starts the stubs/ app-data server on a free port and points the app's URL setting at it. */
    public static HttpServer startServer(Context context, File dataDir) throws Exception {
        HttpServer server = AppDataServer.start(0, dataDir);
        AppUtils.putString(context, "app_data_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/appdata");
        return server;
    }
}
