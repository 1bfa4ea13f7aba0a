/*
 * Starts the app's manifest launcher activity inside Robolectric on the host, with the app-data
 * server serving files from stubs/appdata, then captures its window as a PNG. The one test starts
 * the server, resolves and builds the launcher activity, drives the main looper on a wall-clock
 * timer so delayed posts and background work can finish, and then draws the decor view into a
 * bitmap.
 */
package com.pelvavex.photosuit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;

import stub.appdata.AppDataServer;

/**
 * The host's part of a start: Robolectric runs the manifest's launcher activity with the stub
 * app-data server on port 8089, lets it run for a few seconds and writes the screen to
 * target/splash.png. Run it with: mvn -B test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        try {
            // A BindException means port 8089 is already held, for example by a server left from
            // an earlier run, so the test goes on without starting another.
            AppDataServer.start(8089, new File("stubs/appdata"));
        } catch (BindException e) {
            System.out.println("App-data server already running on port 8089");
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Each pass advances the main looper's clock by 100 ms and runs the tasks now due, then
        // sleeps 50 ms of real time so other threads can post back; 6000 ms of wall time allows at
        // most 120 passes, or about 12 s of app time.
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        // The qualifiers give a 360x640 dp display at density 2, which is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/splash.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
