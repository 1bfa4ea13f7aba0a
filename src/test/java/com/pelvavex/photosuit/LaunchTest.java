/*
 * Checks the app's first start under Robolectric. It resolves the launcher intent to the splash
 * screen and runs that screen through its lifecycle. It then reads back the stored preference
 * defaults, the placeholder image and title in each of three slots, and the crash handler
 * installed for the whole process. A second launch of the same intent checks that the open counter
 * grows instead of being reset.
 */
package com.pelvavex.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.utils.AppUtils;
import com.android.utils.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchStoresDefaultsAndShowsPlaceholders() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must resolve to the splash screen; otherwise every later assert would
        // exercise the wrong activity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume, so whatever the splash stores at startup is in
        // place before the reads below.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // The getters' fallback values ("" and 0) differ from every expected value, so a key that
        // was never written fails instead of matching by chance.
        assertEquals("#50B6FF", AppUtils.getString(splash, "APP_COLOR_THEME", ""));
        assertEquals(5, AppUtils.getInt(splash, "rate_us_count", 0));
        assertEquals(7, AppUtils.getInt(splash, "interstitial_position", 0));
        assertEquals(5, AppUtils.getInt(splash, "direct_position", 0));
        assertEquals(3, AppUtils.getInt(splash, "rotate_position", 0));
        assertEquals(1, AppUtils.getInt(splash, "app_open_count", 0));
        // Index i picks matching ids from two parallel arrays, so image slot i+1 is checked
        // together with title slot i+1.
        for (int i = 0; i < 3; i++) {
            ImageView image = splash.findViewById(new int[]{R.id.img_moreapps_1, R.id.img_moreapps_2, R.id.img_moreapps_3}[i]);
            TextView title = splash.findViewById(new int[]{R.id.txt_moreapps_1, R.id.txt_moreapps_2, R.id.txt_moreapps_3}[i]);
            // The shadow records which resource id the drawable was built from, which is how the
            // placeholder is recognised.
            assertEquals(R.drawable.app_image_default, shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(splash.getString(R.string.moreapps_default), title.getText().toString());
        }
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        // The second launch builds a new activity instance, yet reading through the first instance
        // sees the raised count, so the counter lives in storage shared across instances.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        assertEquals(2, AppUtils.getInt(splash, "app_open_count", 0));
    }
}
