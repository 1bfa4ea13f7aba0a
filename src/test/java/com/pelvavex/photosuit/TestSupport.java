package com.pelvavex.photosuit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;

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
