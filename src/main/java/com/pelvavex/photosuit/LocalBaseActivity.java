/*
 * Base activity for the app's screens, collecting chores they share. On creation it sets up the
 * process-wide image loader once. It checks and requests the camera and storage permissions as one
 * set and reads the stored service-disabled flag. Ad work is handed to AdHelper: editor close,
 * page change and launching for a result each count a click, and cleanUp drops pending main-thread
 * work and destroys ads.
 */
package com.pelvavex.photosuit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.utils.AdHelper;
import com.android.utils.AppConstants;
import com.android.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvavex.photosuit.helper.DialogHelper;

/**
 * Base of every screen: permissions, the service check, dialogs and the ad hooks.
 */
public class LocalBaseActivity extends AppCompatActivity {
    /**
     * The three are checked and requested together, so a screen counts as permitted only when
     * every one is granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Bound to the main looper, so posted work runs on the UI thread; cleanUp(true) clears
     * everything queued here.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected DialogHelper dialogHelper = new DialogHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is a process-wide singleton, so only the first activity created initialises
        // it, with memory and disk caching as the default display options.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
                    .build());
        }
    }

    public Activity getActivity() {
        return this;
    }

    public boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            // Returns at the first permission not granted, so one missing entry makes the whole
            // check false.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestAppPermissions(int requestCode) {
        ActivityCompat.requestPermissions(this, PERMISSIONS, requestCode);
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // With nothing focused there is no window token, so hiding is skipped.
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** False once the app-data server has switched the service off. */
    public boolean isAccessAllowed() {
        // The flag defaults to false, so access stays allowed until the preference is written as
        // true.
        return !AppUtils.getBoolean(this, AppConstants.KEY_SERVICE_DISABLED, false);
    }

    public void showAccessMessage(String message) {
        dialogHelper.showMessage(this, message);
    }

    public void onNetworkReady() {
        // The interstitial is preloaded only when AppUtils allows ads.
        if (AppUtils.shouldShowAds(this)) {
            loadInterstitialAd();
        }
    }

    public void onEditorClosed() {
        onUserClick();
    }

    public void cleanUp(boolean removeCallbacks) {
        if (removeCallbacks) {
            // A null token removes every callback and message on this handler, not one kind only.
            handler.removeCallbacksAndMessages(null);
        }
        // Ads are destroyed whichever way removeCallbacks is set.
        AdHelper.destroyAds(this);
    }

    public void loadBannerAd(int layoutId) {
        AdHelper.loadBanner(this, layoutId);
    }

    public void loadInterstitialAd() {
        AdHelper.loadInterstitial(this);
    }

    public void setAdState(boolean active) {
        // Inverted on purpose: active true unpauses the ads, false pauses them.
        AdHelper.setPaused(this, !active);
    }

    public void hideAds() {
        AdHelper.hideBanner(this, R.id.adLayout);
    }

    public void startActivityForResultWithAd(Activity activity, Intent intent, int requestCode) {
        // The click is counted first; the result returns to the given activity, which need not be
        // this one.
        AdHelper.countClick(this);
        activity.startActivityForResult(intent, requestCode);
    }

    public void onUserClick() {
        AdHelper.countClick(this);
    }

    public void onPageChanged() {
        AdHelper.countClick(this);
    }
}
