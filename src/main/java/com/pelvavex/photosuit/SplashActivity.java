/*
 * Runs the launch screen of a photo editor: it seeds stored settings, lays out its menu images as
 * percentages of the screen, fills three promoted-app slots and posts a data request, then leads
 * the user from a camera or gallery pick through a square crop into DashActivity. onCreate
 * schedules startupRunnable, which calls fetchAppData, and its AppDataCallback saves the reply
 * under "updateappdata" for setMoreAppsViews to read. capturedImageFile is shared by the camera,
 * crop and gallery results and survives a restart through the saved state. The "app_open_count"
 * setting counts launches toward the rating dialog, and -1 in it stops both the count and the
 * dialog.
 */
package com.pelvavex.photosuit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.objects.ResponceData;
import com.android.progressview.ProgressView;
import com.android.utils.AdHelper;
import com.android.utils.AppConstants;
import com.android.utils.AppUtils;
import com.android.utils.BackPressGuard;
import com.android.utils.CrashHandler;
import com.android.utils.Logger;
import com.android.utils.StoreLinks;
import com.android.utils.UriUtils;
import com.google.gson.Gson;
import com.pelvavex.photosuit.analytics.ScreenTracker;
import com.pelvavex.photosuit.config.EmojiPaths;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;

/**
 * handler, dialogHelper, getActivity, hasPermissions and requestAppPermissions are not declared in
 * this class, so they come from LocalBaseActivity or its ancestors; every scheduled runnable and
 * dialog below goes through them.
 */
public class SplashActivity extends LocalBaseActivity {
    /**
     * Tag passed to Logger.log by refreshDataIfStale, the data callback and the photo result
     * handling.
     */
    private String logTag = "SplashActivity";


    /**
     * Set to this in onCreate and used where a plain Context is wanted, such as
     * ViewConfiguration.get.
     */
    Context context;

    /**
     * Set to this in the constructor, so it is already filled before onCreate runs.
     */
    Activity activity;

    /**
     * Three promoted-app slots. Each image and its title carry the same package name as their view
     * tag, and moreAppsClickListener reads that tag to know which store page to open.
     */
    private ImageView moreAppsImage1, moreAppsImage2, moreAppsImage3;
    /**
     * Titles share the regular typeface and the same listener as the images beside them, so a tap
     * on text or picture acts the same.
     */
    private TextView moreAppsTitle1, moreAppsTitle2, moreAppsTitle3;


    /**
     * Menu images placed by pixel offsets in onCreate. In this class only startButton and
     * ideaButton are given menuClickListener.
     */
    ImageView logoView, moreAppsButton, shareButton, rateButton, startButton, rainTextImage, albumButton, ideaButton;
    /**
     * Filled by initImageLoader and used by setMoreAppsViews to load remote slot images, so
     * initImageLoader has to run before the first setMoreAppsViews call with a cached reply.
     */
    ImageLoader imageLoader;

    /**
     * Created on first use by setProgressVisible and reused afterwards, so show and dismiss always
     * act on the same instance.
     */
    ProgressView progressView;

    /**
     * Holds, in turn, the file the camera writes to, the path resolved from a gallery pick and
     * finally the crop output; handleCapturedImage reads whatever value it holds last.
     */
    File capturedImageFile;
    /**
     * The rating dialog while it exists, otherwise null; dismissRateUsDialog closes it and clears
     * the reference.
     */
    private AlertDialog rateDialog;

    public SplashActivity() {
        activity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        if (savedInstanceState != null) {
            // Uses the same "capturedImageFile" key that onSaveInstanceState writes, so a camera
            // result that reaches a recreated activity still finds its file.
            capturedImageFile = (File) savedInstanceState.getSerializable("capturedImageFile");
        }

        try {
            // For each signing certificate the "SHA" digest is Base64-encoded and logged under the
            // tag "KeyHash:". Any failure is only printed, and startup continues.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // LAST_META_DATE is written only in AppDataCallback.onSuccess, so while it is empty this
        // block resets the ad, service and display defaults on every launch, not only on the first
        // one.
        if (AppUtils.getString(getActivity(), "LAST_META_DATE", "").equals("")) {
            AppUtils.putString(getActivity(), "APP_COLOR_THEME", "#50B6FF");
            AppUtils.putBoolean(getActivity(), AppConstants.KEY_SERVICE_DISABLED, false);
            AppUtils.putBoolean(getActivity(), AppConstants.KEY_AD_DISABLED, false);
            AppUtils.putInt(getActivity(), "notification_open", 0);
            AppUtils.putInt(getActivity(), "show_ad_after_days", 0);
            AppUtils.putBoolean(getActivity(), "rotate_data", true);
            AppUtils.putBoolean(getActivity(), "reload_ad_view", false);
            AppUtils.putInt(getActivity(), "google_ad_ratio", 100);
            AppUtils.putInt(getActivity(), "facebook_ad_ratio", 0);
            AppUtils.putBoolean(getActivity(), "show_progress", false);
            // These four counters are written only when their stored value is 0, so a nonzero
            // value from an earlier run survives. For example, a stored rate_us_count of 8 stays
            // 8, while 0 becomes 5.
            if (AppUtils.getInt(getActivity(), "rate_us_count", 0) == 0) {
                AppUtils.putInt(getActivity(), "rate_us_count", 5);
            }
            if (AppUtils.getInt(getActivity(), "interstitial_position", 0) == 0) {
                AppUtils.putInt(getActivity(), "interstitial_position", 7);
            }
            if (AppUtils.getInt(getActivity(), "direct_position", 0) == 0) {
                AppUtils.putInt(getActivity(), "direct_position", 5);
            }
            if (AppUtils.getInt(getActivity(), "rotate_position", 0) == 0) {
                AppUtils.putInt(getActivity(), "rotate_position", 3);
            }
            // Removing the pending startupRunnable before posting keeps a second call from queuing
            // it twice; it runs 2000 ms later.
            handler.removeCallbacks(startupRunnable);
            handler.postDelayed(startupRunnable, 2000);
        } else {
            // LAST_META_DATE is compared with today's date formatted as dd-MM-yyyy, and both
            // outcomes reschedule startupRunnable at 2000 ms.
            if (AppUtils.getString(getActivity(), "LAST_META_DATE", "").equals(AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"))) {
                handler.removeCallbacks(startupRunnable);
                handler.postDelayed(startupRunnable, 2000);
            } else {
                handler.removeCallbacks(startupRunnable);
                handler.postDelayed(startupRunnable, 2000);
            }
        }
        recordNotificationOpen();
        try {
            // Stores a size string built from the display metrics; a 1080 by 1920 screen at 480
            // dpi gives " (1080 X 1920 Dpi-480)".
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            String screenInformation = " (" + dm.widthPixels + " X " + dm.heightPixels + " Dpi-" + dm.densityDpi + ")";
            AppUtils.putString(getActivity(), "screen_information", screenInformation);

            // The first-use date is written only while the key is empty, so later launches keep
            // the original value.
            if (AppUtils.getString(getActivity(), "last_user_ad_update_date", "").length() == 0) {
                AppUtils.putString(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Threads that have no handler of their own now report uncaught exceptions to CrashHandler
        // for the rest of the process lifetime.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getActivity()));


        initImageLoader();
        // These pixel sizes are the base for every percentage size and position that follows.
        Display display = getWindowManager().getDefaultDisplay();


        int width = display.getWidth();
        int height = display.getHeight();
        Log.e("height", "width" + height + width);

        // menu_moreApps is looked up twice; both lookups return the same view.
        logoView = (ImageView) findViewById(R.id.menu_logo);
        moreAppsButton = (ImageView) findViewById(R.id.menu_moreApps);
        albumButton = (ImageView) findViewById(R.id.menu_album);
        moreAppsButton = (ImageView) findViewById(R.id.menu_moreApps);

        ideaButton = (ImageView) findViewById(R.id.menu_idea);
        ideaButton.setOnClickListener(menuClickListener);

        rateButton = (ImageView) findViewById(R.id.menu_rate);
        shareButton = (ImageView) findViewById(R.id.menu_share);
        startButton = (ImageView) findViewById(R.id.menu_start);
        startButton.setOnClickListener(menuClickListener);


        rainTextImage = (ImageView) findViewById(R.id.rain_text);
        // A device with neither a permanent menu key nor a hardware back key takes the first
        // branch below; any device with one of them takes the second.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);


        // Devices with on-screen navigation keys get a slightly different layout
        if (!hasMenuKey && !hasBackKey) {
            // Integer arithmetic truncates. On a 1080 by 1920 screen the logo is 864 by 960
            // pixels. These params replace the sizes from the layout file.
            RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(width * 80 / 100, height * 50 / 100);
            logoView.setLayoutParams(logoParams);

            RelativeLayout.LayoutParams rainTextParams = new RelativeLayout.LayoutParams(width * 80 / 100, height * 10 / 100);
            rainTextImage.setLayoutParams(rainTextParams);


            // Buttons get a width only and keep WRAP_CONTENT height, so their height follows their
            // images.
            RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(width * 30 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            startButton.setLayoutParams(startParams);

            RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(width * 15 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            shareButton.setLayoutParams(shareParams);
            // shareButton and rateButton hold the same params object, so a change made later
            // through one of them also resizes the other.
            rateButton.setLayoutParams(shareParams);

            RelativeLayout.LayoutParams moreAppsParams = new RelativeLayout.LayoutParams(width * 8 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            moreAppsButton.setLayoutParams(moreAppsParams);

            RelativeLayout.LayoutParams albumParams = new RelativeLayout.LayoutParams(width * 9 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            albumButton.setLayoutParams(albumParams);

            // ideaButton shares albumParams with albumButton in the same way.
            ideaButton.setLayoutParams(albumParams);


            // Positions are pixel offsets from each view's parent. On a 1080-wide screen
            // startButton's x is 1080 * 33 / 100 = 356, after truncating 356.4.
            rainTextImage.setX(width * 8 / 100);
            rainTextImage.setY(height * 3 / 100);

            logoView.setX(width * 8 / 100);
            logoView.setY(height * 17 / 100);

            // startButton sits at 32 percent of the height here and at 33 percent in the other
            // branch.
            startButton.setX(width * 33 / 100);
            startButton.setY(height * 32 / 100);


            ideaButton.setX(width * 52 / 100);
            ideaButton.setY(height * 21 / 100);

            albumButton.setX(width * 13 / 100);
            albumButton.setY(height * 44 / 100);

            moreAppsButton.setX(width * 66 / 100);
            moreAppsButton.setY(height * 52 / 100);

            shareButton.setX(width * 8 / 100);
            shareButton.setY(height * 58 / 100);

            rateButton.setX(width * 75 / 100);
            rateButton.setY(height * 18 / 100);


        } else {
            // Sizes and offsets match the first branch except for moreAppsButton (9%), albumButton
            // and ideaButton (10%), and small changes to the start, idea, album and more-apps
            // positions.
            RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(width * 80 / 100, height * 50 / 100);
            logoView.setLayoutParams(logoParams);

            RelativeLayout.LayoutParams rainTextParams = new RelativeLayout.LayoutParams(width * 80 / 100, height * 10 / 100);
            rainTextImage.setLayoutParams(rainTextParams);


            RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(width * 30 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            startButton.setLayoutParams(startParams);

            RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(width * 15 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            shareButton.setLayoutParams(shareParams);
            rateButton.setLayoutParams(shareParams);

            RelativeLayout.LayoutParams moreAppsParams = new RelativeLayout.LayoutParams(width * 9 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            moreAppsButton.setLayoutParams(moreAppsParams);

            RelativeLayout.LayoutParams albumParams = new RelativeLayout.LayoutParams(width * 10 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            albumButton.setLayoutParams(albumParams);

            ideaButton.setLayoutParams(albumParams);


            rainTextImage.setX(width * 8 / 100);
            rainTextImage.setY(height * 3 / 100);

            logoView.setX(width * 8 / 100);
            logoView.setY(height * 17 / 100);

            startButton.setX(width * 33 / 100);
            startButton.setY(height * 33 / 100);


            ideaButton.setX(width * 51 / 100);
            // This value is computed in floating point, so 1920 * 20.5 / 100 keeps 393.6 instead
            // of being truncated.
            ideaButton.setY((float) (height * 20.5 / 100));

            albumButton.setX(width * 13 / 100);
            albumButton.setY(height * 43 / 100);

            moreAppsButton.setX(width * 66 / 100);
            moreAppsButton.setY(height * 53 / 100);

            shareButton.setX(width * 8 / 100);
            shareButton.setY(height * 58 / 100);

            rateButton.setX(width * 75 / 100);
            rateButton.setY(height * 18 / 100);

        }


        // Each slot's content and tag are set by setMoreAppsViews just below, not here.
        moreAppsImage1 = (ImageView) findViewById(R.id.img_moreapps_1);
        moreAppsImage2 = (ImageView) findViewById(R.id.img_moreapps_2);
        moreAppsImage3 = (ImageView) findViewById(R.id.img_moreapps_3);

        moreAppsTitle1 = (TextView) findViewById(R.id.txt_moreapps_1);
        moreAppsTitle1.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        moreAppsTitle2 = (TextView) findViewById(R.id.txt_moreapps_2);
        moreAppsTitle2.setTypeface(AppUtils.getRegularTypeface(getActivity()));
        moreAppsTitle3 = (TextView) findViewById(R.id.txt_moreapps_3);
        moreAppsTitle3.setTypeface(AppUtils.getRegularTypeface(getActivity()));

        // One listener serves all six views and tells the slots apart by view identity.
        moreAppsImage1.setOnClickListener(moreAppsClickListener);
        moreAppsImage2.setOnClickListener(moreAppsClickListener);
        moreAppsImage3.setOnClickListener(moreAppsClickListener);
        moreAppsTitle1.setOnClickListener(moreAppsClickListener);
        moreAppsTitle2.setOnClickListener(moreAppsClickListener);
        moreAppsTitle3.setOnClickListener(moreAppsClickListener);

        // With a network and no cached reply, this shows placeholder art and leaves the tags
        // unset, so taps do nothing until a reply refreshes the slots. Without a network the
        // bundled apps appear at once.
        setMoreAppsViews(true);

        try {
            // The parsed color is thrown away; the only effect is logging a stored theme color
            // that cannot be parsed.
            Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
        } catch (Exception e) {
            Logger.logException(e);
        }

        // App folders are created only once permissions are already held; otherwise nothing is
        // created here.
        if (hasPermissions()) {
            AppUtils.createAppFolders(getActivity(), false);
        }
        // May clear the image caches before any slot image is loaded.
        refreshDataIfStale();

        // Each onCreate adds one launch, so a stored 4 becomes 5. The value -1 is left alone
        // because it marks a user who chose to rate.
        if (AppUtils.getInt(getActivity(), "app_open_count", 0) != -1) {
            AppUtils.putInt(getActivity(), "app_open_count", AppUtils.getInt(getActivity(), "app_open_count", 0) + 1);
        }

        // rateUsRunnable checks the launch count after 3000 ms, unless a menu or slot tap cancels
        // it first.
        handler.removeCallbacks(rateUsRunnable);
        handler.postDelayed(rateUsRunnable, 3000);

        // A statuscode 3 reply from an earlier run leaves this flag true, so the service dialog
        // appears right away; a later accepted reply or the first-run defaults set it back to
        // false.
        if (AppUtils.getBoolean(getActivity(), AppConstants.KEY_SERVICE_DISABLED, false)) {
            dialogHelper.showServiceDialog(getActivity(), getString(R.string.no_service_available), false, true);
        }
    }

    /**
     * Writes 1 when the intent has a "notify_open" extra and 0 otherwise, but only when the intent
     * has extras at all. With no extras the stored value is left as it was.
     */
    private void recordNotificationOpen() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.putInt(getActivity(), "notification_open", 1);
            } else {
                AppUtils.putInt(getActivity(), "notification_open", 0);
            }
        }
    }


    /**
     * If getInstance throws, imageLoader stays null and the error is only logged.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Builds a full-screen dialog with a transparent background. All setup happens inside the
     * window check, so without a window no dialog is shown. Each choice closes the dialog before
     * it acts.
     */
    public void showUploadPhotoDialog() {
        final Dialog dailog = new Dialog(AppUtils.getDialogContext(getActivity()));
        dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dailog.getWindow() != null) {
            dailog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dailog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_upload_photo, null);
            TextView tvTitleText = (TextView) view
                    .findViewById(R.id.tvTitleText);
            tvTitleText.setTypeface(AppUtils.getTitleTypeface(getActivity()));
            ImageView iv_close_dialog = (ImageView) view
                    .findViewById(R.id.iv_close_dialog);
            LinearLayout ll_select_from_camera = (LinearLayout) view
                    .findViewById(R.id.ll_select_from_camera);
            LinearLayout ll_select_from_gallery = (LinearLayout) view
                    .findViewById(R.id.ll_select_from_gallery);
            TextView tvcamera = (TextView) view
                    .findViewById(R.id.tvcamera);
            TextView tvgallery = (TextView) view
                    .findViewById(R.id.tvgallery);
            tvcamera.setTypeface(AppUtils.getRegularTypeface(getActivity()));
            tvgallery.setTypeface(AppUtils.getRegularTypeface(getActivity()));

            // The content is set and the dialog shown before the listeners are attached; all of
            // this runs on the same thread, so no tap can arrive in between.
            dailog.setContentView(view);
            dailog.show();
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dailog.dismiss();
                }
            });
            ll_select_from_gallery.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dailog.dismiss();
                    openGallery();
                }
            });
            ll_select_from_camera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dailog.dismiss();
                    // A device without a camera gets a message, and no permission request is made.
                    if (!AppUtils.hasCamera(getActivity())) {
                        dialogHelper.showMessage(getActivity(), getString(R.string.camera_not_found));
                    } else {
                        openCamera();
                    }
                }
            });

        }
    }

    /**
     * Without permissions this asks for them with REQUEST_CAMERA, and onRequestPermissionsResult
     * calls openCamera again once they are held, which then goes on to captureImage.
     */
    public void openCamera() {
        if (!hasPermissions()) {
            requestAppPermissions(AppConstants.REQUEST_CAMERA);
        } else {
            try {
                ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.camera));
                captureImage();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Follows the same permission-then-retry path as openCamera, using REQUEST_GALLERY and ending
     * in pickImageFromGallery.
     */
    public void openGallery() {
        if (!hasPermissions()) {
            requestAppPermissions(AppConstants.REQUEST_GALLERY);
        } else {
            try {
                ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.gallery));
                pickImageFromGallery();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }


    public void onStorageGranted() {
    }


    /**
     * REQUEST_DASHBOARD is used both as the permission request code and as the request code for
     * MyWorksActivity. Unlike onClickMyWorks, no network is needed.
     */
    public void openMyWorks() {
        if (!hasPermissions()) {
            requestAppPermissions(AppConstants.REQUEST_DASHBOARD);
        } else {
            try {
                ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.mywork));
                Intent intent = new Intent(getActivity(), MyWorksActivity.class);
                startActivityForResult(intent, AppConstants.REQUEST_DASHBOARD);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * grantResults is ignored and hasPermissions is checked again, so a denial just ends the
     * action with no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == AppConstants.REQUEST_MY_WORKS) {
            if (hasPermissions())
                onStorageGranted();
        } else if (requestCode == AppConstants.REQUEST_GALLERY) {
            if (hasPermissions())
                openGallery();
        } else if (requestCode == AppConstants.REQUEST_CAMERA) {
            if (hasPermissions())
                openCamera();
        } else if (requestCode == AppConstants.REQUEST_DASHBOARD) {
            if (hasPermissions())
                openMyWorks();
        }
    }

    /**
     * The progress view is hidden on every back press. The first press arms BackPressGuard for
     * 3000 ms and shows a toast, and a second press while it is armed finishes the activity.
     */
    @Override
    public void onBackPressed() {
        setProgressVisible(false);
        if (BackPressGuard.isPressedAgain()) {
            finish();
        } else {
            BackPressGuard.arm(3000L);
            Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
        }
    }


    public void refreshDataIfStale() {
        // With nothing stored, the fixed default string in the call is used as the last clear
        // date.
        String last_update_date = AppUtils.getString(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update_date = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");

        // Both dates are converted from dd-MM-yyyy to yyyy-MM-dd before AppUtils counts the days
        // between them.
        int day_different = AppUtils.getDaysBetween(AppUtils.convertDateFormat(last_update_date, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(current_update_date, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.log(logTag, "last_update:" + last_update_date);
        Logger.log(logTag, "current_update:" + current_update_date);
        Logger.log(logTag, "day_different:" + day_different);

        // Only a gap of more than 7 days clears the caches: 8 days clears, 7 does not.
        if (day_different > 7) {
            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearMemoryCache();
                    imageLoader.clearDiskCache();
                    imageLoader.stop();
                    // Today is recorded only after the caches are cleared without an exception, so
                    // a failure retries on the next launch.
                    AppUtils.putString(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }


    @Override
    public void onDestroy() {
        try {
            AdHelper.destroyAds(getActivity());
            // Both runnables are removed so they cannot run against a destroyed activity. An
            // exception is logged and super.onDestroy still runs.
            handler.removeCallbacks(rateUsRunnable);
            handler.removeCallbacks(startupRunnable);
            dismissRateUsDialog();
            ScreenTracker.stopTracking(getActivity());

        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    // The camera may outlive this activity, so the path of its photo is kept across a restart.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the field even when it is null; the restore in onCreate then reads null back.
        outState.putSerializable("capturedImageFile", capturedImageFile);
    }

    Runnable rateUsRunnable = new Runnable() {
        @Override
        public void run() {
            // -1 means the user chose to rate, and the dialog never shows again.
            if (AppUtils.getInt(getActivity(), "app_open_count", 0) == -1) {
                return;
            }
            // The dialog needs a network and a launch count at least equal to rate_us_count. With
            // a count of 5 it appears on the fifth launch, and showRateUsDialog then resets the
            // count to 0.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                if (AppUtils.getInt(getActivity(), "app_open_count", 0) >= AppUtils.getInt(getActivity(), "rate_us_count", 0))
                    showRateUsDialog();
            }
        }
    };
    /**
     * Set to true only in openDashActivity and not reset in this class. While true, the data
     * callback sends a local broadcast instead of showing its own dialogs.
     */
    boolean isLaunchingActivity = false;
    Runnable startupRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a network nothing happens, and nothing retries except a result for request
            // code 111, which posts this runnable again.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                fetchAppData();
                onNetworkReady();
            }
        }
    };


    View.OnClickListener moreAppsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // A tap on a slot cancels the pending rating dialog, so it cannot pop up over the
                // store page.
                handler.removeCallbacks(rateUsRunnable);
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Slots still showing placeholders have no tag, so their taps end here.
            String tag = (String) v.getTag();
            if (tag == null || tag.length() == 0) {
                return;
            }

            // All three branches track the event and open the store page for the tapped view's
            // tag; they differ only in which slot matched.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                if (v == moreAppsImage1 || v == moreAppsTitle1) {
                    try {
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", tag);
                        StoreLinks.openPlayStore(getActivity(), tag);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                } else if (v == moreAppsImage2 || v == moreAppsTitle2) {
                    try {
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", tag);
                        StoreLinks.openPlayStore(getActivity(), tag);

                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                } else if (v == moreAppsImage3 || v == moreAppsTitle3) {
                    try {
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", tag);
                        StoreLinks.openPlayStore(getActivity(), tag);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            } else {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            }
        }
    };
    View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                // Cancels the rating dialog and resets "Common_Counter" to 0. Any failure here is
                // logged and does not stop the navigation below.
                handler.removeCallbacks(rateUsRunnable);
                AppUtils.putInt(getActivity(), "Common_Counter", 0);
                AppUtils.onMenuClick(getActivity());

            } catch (Exception ex) {
                Logger.logException(ex);
            }
            // startButton opens the photo source dialog and ideaButton opens MyWorksActivity; any
            // other view only gets the counter reset above.
            if (view == startButton) {
                showUploadPhotoDialog();
            } else if (view == ideaButton) {
                openMyWorks();
            }
        }
    };

    /**
     * Shows the progress view before leaving; onBackPressed or the next onActivityResult hides it
     * again.
     */
    public void onClickMoreApps(View view) {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.moreapps));
                setProgressVisible(true);
                StoreLinks.openMoreApps(getActivity());
            } else {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void onClickRateUs(View view) {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.btn_rate_us));
                // Storing -1 before the store opens stops the launch count and the rating dialog
                // for good, even if opening the store then fails.
                AppUtils.putInt(getActivity(), "app_open_count", -1);
                setProgressVisible(true);
                StoreLinks.rateApp(getActivity());

            } else {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Unlike openMyWorks, this path needs a network and no permission check, and it uses
     * REQUEST_MY_WORKS as the request code.
     */
    public void onClickMyWorks(View view) {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.mywork));
                setProgressVisible(true);
                Intent intent = new Intent(getActivity(), MyWorksActivity.class);
                startActivityForResult(intent, AppConstants.REQUEST_MY_WORKS);
            } else {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void onClickShareApp(View view) {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.shareapp));
                setProgressVisible(true);
                StoreLinks.shareApp(getActivity());
            } else {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void onClickFeedback(View view) {
        try {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.feedback));
                setProgressVisible(true);

                // The subject is the app name followed by the fixed store name.
                String subjectText = "Feedback for " + getString(R.string.app_name) + " downloaded from ";
                subjectText = subjectText + "Google Play Store";

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);


                // Prefer the Gmail client when it is installed
                ResolveInfo best = null;
                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(sendIntent, 0);
                // Every match is checked and each later match replaces the earlier one, so the
                // last app whose package ends in ".gm" or whose activity name contains "gmail"
                // wins. With none, the intent stays implicit.
                for (ResolveInfo info : matches)
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                        best = info;
                if (best != null)
                    sendIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

                // Request code 108 has no branch in onActivityResult, so its return only hides the
                // progress view.
                startActivityForResult(sendIntent, 108);
            } else {
                AppUtils.showToast(getActivity(), getString(R.string.connection_not_available));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void showRateUsDialog() {
        try {

            // Closes any earlier rating dialog first, so only one is ever referenced. Resetting
            // the count to 0 before showing means a later launch needs another full cycle before
            // the dialog returns.
            dismissRateUsDialog();
            AppUtils.putInt(getActivity(), "app_open_count", 0);
            // The rate_us_title resource takes the app name, and rate_us_desc takes the app name
            // and the store name, in that order.
            String rateDialogTitle = String.format(getString(R.string.rate_us_title), "" + getString(R.string.app_name));
            String rateDialogMessage = String.format(getString(R.string.rate_us_desc), getString(R.string.app_name), "Google Play Store");

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle(rateDialogTitle);
            builder.setMessage(rateDialogMessage);
            builder.setCancelable(true);

            // Choosing to rate stores -1. The dismiss and cancel listeners below keep a -1 as it
            // is, so this choice is never undone.
            builder.setPositiveButton(Html.fromHtml("<b>" + getString(R.string.btn_rate_us) + "</b>"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null)
                            dialog.dismiss();

                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.btn_rate_us) + " Dialog");
                        AppUtils.putInt(getActivity(), "app_open_count", -1);
                        StoreLinks.rateApp(getActivity());

                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });

            // Remind later sets the count to 0, which restarts the launch cycle.
            builder.setNegativeButton(R.string.btn_remind_later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (dialog != null)
                            dialog.dismiss();
                        ScreenTracker.trackEvent(getActivity(), "Google Play Store", "Splash", getString(R.string.btn_remind_later) + " Dialog");
                        AppUtils.putInt(getActivity(), "app_open_count", 0);
                    } catch (Exception ex) {
                        Logger.logException(ex);
                    }
                }
            });


            // Any dismissal after the count was left at something other than -1 sets it to 0.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (AppUtils.getInt(getActivity(), "app_open_count", 0) != -1)
                        AppUtils.putInt(getActivity(), "app_open_count", 0);
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (AppUtils.getInt(getActivity(), "app_open_count", 0) != -1)
                        AppUtils.putInt(getActivity(), "app_open_count", 0);
                }
            });


            // The dialog is kept in rateDialog so that onDestroy and the next showRateUsDialog can
            // close it.
            rateDialog = builder.create();
            rateDialog.show();

            // The buttons are colored after show(), because AlertDialog creates them then. A
            // stored theme color that cannot be parsed throws, and the error is only logged.
            int themeColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
            rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
            rateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void fetchAppData() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // EmojiPaths builds both the request parameters and the URL.
                RequestParams params = EmojiPaths.getAppDataParams(getActivity());
                AsyncHttpClient client = new AsyncHttpClient();
                // Waits up to 60 * 1000 = 60000 ms and follows redirects.
                client.setTimeout(60 * 1000);
                client.setEnableRedirects(true);
                // Sends the stored "User_Agent" value, or an empty string when none is stored.
                client.setUserAgent(AppUtils.getString(getActivity(), "User_Agent", ""));
                // The reply goes to AppDataCallback, which stores it and refreshes the slots.
                client.post(getActivity(), EmojiPaths.getAppDataUrl(getActivity()), params, new AppDataCallback());
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    public void setMoreAppsViews(boolean isDefaultView) {
        // With no network, the bundled apps and their package tags fill all three slots at once.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            moreAppsImage1.setImageResource(R.drawable.app_image_1);
            moreAppsImage1.setTag(getString(R.string.moreapps_package_1));
            moreAppsTitle1.setText(R.string.moreapps_1);
            moreAppsTitle1.setTag(getString(R.string.moreapps_package_1));

            moreAppsImage2.setImageResource(R.drawable.app_image_2);
            moreAppsImage2.setTag(getString(R.string.moreapps_package_2));
            moreAppsTitle2.setText(R.string.moreapps_2);
            moreAppsTitle2.setTag(getString(R.string.moreapps_package_2));

            moreAppsImage3.setImageResource(R.drawable.app_image_3);
            moreAppsImage3.setTag(getString(R.string.moreapps_package_3));
            moreAppsTitle3.setText(R.string.moreapps_3);
            moreAppsTitle3.setTag(getString(R.string.moreapps_package_3));
            return;
        }

        // A stored reply takes priority over isDefaultView.
        if (AppUtils.getString(getActivity(), "updateappdata", "").length() != 0) {
            String listData = AppUtils.getString(getActivity(), "updateappdata", "");
            Type json_type = new TypeToken<ResponceData>() {
            }.getType();
            Gson gson = new Gson();
            // Gson turns the stored JSON into ResponceData; only statuscode 1 or 2 with
            // meta_values present is used.
            ResponceData responceData = gson.fromJson(listData, json_type);

            // A cached response with a null parse result, a status code other than 1 or 2, or no
            // meta_values falls back to the bundled apps.
            if (responceData == null || (responceData.statuscode != 1 && responceData.statuscode != 2) || responceData.meta_values == null) {
                moreAppsImage1.setImageResource(R.drawable.app_image_1);
                moreAppsImage1.setTag(getString(R.string.moreapps_package_1));
                moreAppsTitle1.setText(R.string.moreapps_1);
                moreAppsTitle1.setTag(getString(R.string.moreapps_package_1));

                moreAppsImage2.setImageResource(R.drawable.app_image_2);
                moreAppsImage2.setTag(getString(R.string.moreapps_package_2));
                moreAppsTitle2.setText(R.string.moreapps_2);
                moreAppsTitle2.setTag(getString(R.string.moreapps_package_2));

                moreAppsImage3.setImageResource(R.drawable.app_image_3);
                moreAppsImage3.setTag(getString(R.string.moreapps_package_3));
                moreAppsTitle3.setText(R.string.moreapps_3);
                moreAppsTitle3.setTag(getString(R.string.moreapps_package_3));
                return;
            }

            // Slot N shows entry N-1 of addDatas when the list is long enough and the bundled app
            // N otherwise. With two entries, slots 1 and 2 show remote names, images and packages,
            // and slot 3 shows the bundled one.
            if (responceData.meta_values.addDatas != null && !responceData.meta_values.addDatas.isEmpty()) {
                if (responceData.meta_values.addDatas.size() >= 1) {
                    moreAppsTitle1.setText(responceData.meta_values.addDatas.get(0).name);
                    imageLoader.displayImage(responceData.meta_values.addDatas.get(0).image, moreAppsImage1);
                    moreAppsImage1.setTag(responceData.meta_values.addDatas.get(0).package_name);
                    moreAppsTitle1.setTag(responceData.meta_values.addDatas.get(0).package_name);
                } else {
                    moreAppsImage1.setImageResource(R.drawable.app_image_1);
                    moreAppsImage1.setTag(getString(R.string.moreapps_package_1));
                    moreAppsTitle1.setText(R.string.moreapps_1);
                    moreAppsTitle1.setTag(getString(R.string.moreapps_package_1));
                }

                // The second slot needs at least two entries.
                if (responceData.meta_values.addDatas.size() >= 2) {
                    moreAppsTitle2.setText(responceData.meta_values.addDatas.get(1).name);
                    imageLoader.displayImage(responceData.meta_values.addDatas.get(1).image, moreAppsImage2);
                    moreAppsImage2.setTag(responceData.meta_values.addDatas.get(1).package_name);
                    moreAppsTitle2.setTag(responceData.meta_values.addDatas.get(1).package_name);
                } else {
                    moreAppsImage2.setImageResource(R.drawable.app_image_2);
                    moreAppsImage2.setTag(getString(R.string.moreapps_package_2));
                    moreAppsTitle2.setText(R.string.moreapps_2);
                    moreAppsTitle2.setTag(getString(R.string.moreapps_package_2));
                }

                // The third slot needs at least three entries.
                if (responceData.meta_values.addDatas.size() >= 3) {
                    moreAppsTitle3.setText(responceData.meta_values.addDatas.get(2).name);
                    imageLoader.displayImage(responceData.meta_values.addDatas.get(2).image, moreAppsImage3);
                    moreAppsImage3.setTag(responceData.meta_values.addDatas.get(2).package_name);
                    moreAppsTitle3.setTag(responceData.meta_values.addDatas.get(2).package_name);
                } else {
                    moreAppsImage3.setImageResource(R.drawable.app_image_3);
                    moreAppsImage3.setTag(getString(R.string.moreapps_package_3));
                    moreAppsTitle3.setText(R.string.moreapps_3);
                    moreAppsTitle3.setTag(getString(R.string.moreapps_package_3));
                }
            } else {
                moreAppsImage1.setImageResource(R.drawable.app_image_1);
                moreAppsImage1.setTag(getString(R.string.moreapps_package_1));
                moreAppsTitle1.setText(R.string.moreapps_1);
                moreAppsTitle1.setTag(getString(R.string.moreapps_package_1));

                moreAppsImage2.setImageResource(R.drawable.app_image_2);
                moreAppsImage2.setTag(getString(R.string.moreapps_package_2));
                moreAppsTitle2.setText(R.string.moreapps_2);
                moreAppsTitle2.setTag(getString(R.string.moreapps_package_2));

                moreAppsImage3.setImageResource(R.drawable.app_image_3);
                moreAppsImage3.setTag(getString(R.string.moreapps_package_3));
                moreAppsTitle3.setText(R.string.moreapps_3);
                moreAppsTitle3.setTag(getString(R.string.moreapps_package_3));
            }
        } else if (isDefaultView) {
            // Tags are not changed in this case, so a tag set earlier stays on the view.
            moreAppsImage1.setImageResource(R.drawable.app_image_default);
            moreAppsTitle1.setText(R.string.moreapps_default);
            moreAppsImage2.setImageResource(R.drawable.app_image_default);
            moreAppsTitle2.setText(R.string.moreapps_default);
            moreAppsImage3.setImageResource(R.drawable.app_image_default);
            moreAppsTitle3.setText(R.string.moreapps_default);
        } else {
            // The fallback used by the callbacks when no reply is stored.
            moreAppsImage1.setImageResource(R.drawable.app_image_1);
            moreAppsImage1.setTag(getString(R.string.moreapps_package_1));
            moreAppsTitle1.setText(R.string.moreapps_1);
            moreAppsTitle1.setTag(getString(R.string.moreapps_package_1));

            moreAppsImage2.setImageResource(R.drawable.app_image_2);
            moreAppsImage2.setTag(getString(R.string.moreapps_package_2));
            moreAppsTitle2.setText(R.string.moreapps_2);
            moreAppsTitle2.setTag(getString(R.string.moreapps_package_2));

            moreAppsImage3.setImageResource(R.drawable.app_image_3);
            moreAppsImage3.setTag(getString(R.string.moreapps_package_3));
            moreAppsTitle3.setText(R.string.moreapps_3);
            moreAppsTitle3.setTag(getString(R.string.moreapps_package_3));
        }


    }


    /**
     * Handles the reply to fetchAppData: it stores the settings from the reply and either shows
     * service or update dialogs or sends a local broadcast about them.
     */
    private class AppDataCallback extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The date is written before the body is checked, so even an empty or rejected
                // reply ends the first-run defaults on the next launch.
                AppUtils.putString(getApplicationContext(), "LAST_META_DATE", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                String response = new String(responseBody, "UTF-8");
                // An empty body changes nothing else.
                if (response.length() > 0) {
                    Logger.log(logTag, "UpdateAppData response:" + response);

                    AppUtils.putInt(getActivity(), "notification_generate_count", 0);

                    Type json_type = new TypeToken<ResponceData>() {
                    }.getType();
                    Gson gson = new Gson();
                    final ResponceData responceData = gson.fromJson(response, json_type);
                    // Only statuscode 1 or 2 is accepted. A statuscode of 3 switches the service
                    // off; a null result or any other code only returns.
                    if (responceData == null || (responceData.statuscode != 1 && responceData.statuscode != 2)) {
                        // For code 3 the flag is stored and both runnables are cancelled before
                        // any dialog or broadcast.
                        if (responceData != null && responceData.statuscode == 3) {
                            AppUtils.putBoolean(getActivity(), AppConstants.KEY_SERVICE_DISABLED, true);
                            handler.removeCallbacks(rateUsRunnable);
                            handler.removeCallbacks(startupRunnable);
                            // While a DashActivity launch has happened, the raw reply is broadcast
                            // after 4000 ms instead of opening a dialog here.
                            if (isLaunchingActivity) {
                                try {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Logger.log(logTag, "UpdateAppData Call:" + response);
                                                Bundle bundle = new Bundle();
                                                // The extra key is the package name plus
                                                // ".SPLASH_DATA", and its value is the unparsed
                                                // reply JSON.
                                                bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", response);
                                                Intent intent = new Intent();
                                                intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                                intent.putExtras(bundle);
                                                // LocalBroadcastManager delivers only to receivers
                                                // registered with it in this app's process.
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }
                                        }
                                    }, 4000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                dialogHelper.showServiceDialog(getActivity(), getString(R.string.no_service_available), false, true);
                            }
                        }
                        // Nothing is stored under "updateappdata" for a rejected reply, so the
                        // slots keep their last state.
                        return;
                    }

                    // The raw reply is stored for setMoreAppsViews, and the service flag is
                    // cleared.
                    AppUtils.putString(getActivity(), "updateappdata", response);
                    AppUtils.putBoolean(getActivity(), AppConstants.KEY_SERVICE_DISABLED, false);
                    // Only disabled_ad equal to 1 turns ads off; any other value turns them back
                    // on.
                    if (responceData.disabled_ad == 1) {
                        AppUtils.putBoolean(getActivity(), AppConstants.KEY_AD_DISABLED, true);
                    } else {
                        AppUtils.putBoolean(getActivity(), AppConstants.KEY_AD_DISABLED, false);
                    }
                    Logger.log(logTag, "IsAdViewDisabled Call:" + AppUtils.isAdViewDisabled(getActivity()));
                    // Returning here skips setMoreAppsViews, so the slots keep their current
                    // content.
                    if (responceData.meta_values == null) {
                        return;
                    }

                    // ad_ratio is used without a null check. A reply without it throws, and the
                    // catch below skips every later step, including the slot refresh.
                    AppUtils.putInt(getActivity(), "google_ad_ratio", responceData.meta_values.ad_ratio.google_ad_ratio);
                    AppUtils.putInt(getActivity(), "facebook_ad_ratio", responceData.meta_values.ad_ratio.facebook_ad_ratio);

                    // Overwrites the launch threshold that rateUsRunnable compares against.
                    AppUtils.putInt(getActivity(), "rate_us_count", responceData.meta_values.rate_us_count);

                    // The flag is inverted: 1 stores false, and any other value stores true.
                    if (responceData.meta_values.rotate_data == 1)
                        AppUtils.putBoolean(getActivity(), "rotate_data", false);
                    else
                        AppUtils.putBoolean(getActivity(), "rotate_data", true);

                    // show_progress equal to 1 stores true; any other value stores false.
                    if (responceData.meta_values.show_progress == 1)
                        AppUtils.putBoolean(getActivity(), "show_progress", true);
                    else
                        AppUtils.putBoolean(getActivity(), "show_progress", false);

                    // Any value other than 1 stores false and also resets the ad views.
                    if (responceData.meta_values.reload_ad_view == 1)
                        AppUtils.putBoolean(getActivity(), "reload_ad_view", true);
                    else {
                        AppUtils.putBoolean(getActivity(), "reload_ad_view", false);
                        AdHelper.resetAdViews(getActivity());
                    }


                    // A numeric string is parsed, so "9" stores 9. A null or empty string restores
                    // the first-run default of 7. A non-numeric string throws, and the catch skips
                    // the rest, including the update check and slot refresh.
                    if (responceData.meta_values.interstitial_position != null && responceData.meta_values.interstitial_position.length() > 0)
                        AppUtils.putInt(getActivity(), "interstitial_position", Integer.parseInt(responceData.meta_values.interstitial_position));
                    else
                        AppUtils.putInt(getActivity(), "interstitial_position", 7);

                    // Same handling, with a default of 5.
                    if (responceData.meta_values.direct_position != null && responceData.meta_values.direct_position.length() > 0)
                        AppUtils.putInt(getActivity(), "direct_position", Integer.parseInt(responceData.meta_values.direct_position));
                    else
                        AppUtils.putInt(getActivity(), "direct_position", 5);

                    if (responceData.meta_values.rotate_position != null && responceData.meta_values.rotate_position.length() > 0)
                        AppUtils.putInt(getActivity(), "rotate_position", Integer.parseInt(responceData.meta_values.rotate_position));
                    else
                        AppUtils.putInt(getActivity(), "rotate_position", 3);

                    // Same handling, with a default of 0.
                    if (responceData.meta_values.show_ad_after_days != null && responceData.meta_values.show_ad_after_days.length() > 0)
                        AppUtils.putInt(getActivity(), "show_ad_after_days", Integer.parseInt(responceData.meta_values.show_ad_after_days));
                    else
                        AppUtils.putInt(getActivity(), "show_ad_after_days", 0);

                    // An update is offered only when update_app is 1 or 2 and the server's version
                    // code is greater than the installed one. With 12 against 11 it prompts; with
                    // equal codes it does nothing.
                    if (responceData.meta_values.update_app == 1 || responceData.meta_values.update_app == 2) {
                        if (responceData.meta_values.current_version_code > AppUtils.getVersionCode(getActivity())) {
                            // Uses the same deferred broadcast as the statuscode 3 case above.
                            if (isLaunchingActivity) {
                                try {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Logger.log(logTag, "UpdateAppData Call:" + response);
                                                Bundle bundle = new Bundle();
                                                bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", response);
                                                Intent intent = new Intent();
                                                intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                                intent.putExtras(bundle);
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }
                                        }
                                    }, 4000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Passes the update_app value and update URL on to the dialog
                                // helper.
                                dialogHelper.showUpdateDialog(getActivity(), responceData.meta_values.update_app, responceData.meta_values.update_url);
                            }
                        }
                    }
                    // Runs only after every setting was stored without an exception.
                    setMoreAppsViews(false);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            // Shows the stored reply when there is one and the bundled apps otherwise.
            Logger.log(logTag, "error:" + error.getMessage());
            setMoreAppsViews(false);
        }
    }

    /**
     * Clears rateDialog so that a later call or onDestroy finds nothing to close.
     */
    private void dismissRateUsDialog() {
        try {
            if (rateDialog != null) {
                if (rateDialog.isShowing()) {
                    rateDialog.dismiss();
                }
                // cancel runs even after dismiss, which fires the cancel listener's count reset.
                rateDialog.cancel();
                rateDialog = null;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void captureImage() {
        try {
            // The progress view stays up while the camera runs, and onActivityResult hides it.
            setProgressVisible(true);
            final Intent intent;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Keeps the camera task out of the recent apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Passes the string extra "android.intent.extra.finishOnCompletion" as true.
            intent.putExtra("android.intent.extra.finishOnCompletion", true);

            // The file is kept in a field, and in the saved state, because the result for request
            // code 191 only signals success. This path is the only place the photo can be found.
            capturedImageFile = AppUtils.createImageFile();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log(logTag, "SDK >= N " + Build.VERSION_CODES.N);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getApplicationContext(),
                                getApplicationContext().getPackageName() + ".provider", capturedImageFile));
            } else {
                Logger.log(logTag, "SDK: " + Build.VERSION.SDK_INT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(capturedImageFile));
            }
            // The result arrives as request code 191 in onActivityResult.
            startActivityForResult(intent, 191);

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void pickImageFromGallery() {
        try {
            setProgressVisible(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void handleCapturedImage() {
        // A null or missing file shows the not-found message and ends the flow.
        if (capturedImageFile == null || !capturedImageFile.exists()) {
            dialogHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }

        // The absolute path, not a URI, is what reaches DashActivity.
        String filePath = capturedImageFile.getAbsolutePath();
        Logger.log(logTag, "file_path::" + filePath);
        openDashActivity(filePath);

    }

    private void openDashActivity(String imagePath) {
        // Rejects a null or empty path with the same not-found message.
        if (imagePath == null || imagePath.length() == 0) {
            dialogHelper.showMessage(getActivity(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        Logger.log(logTag, "cropp_path::" + imagePath);


        // From now on the data callback uses local broadcasts instead of its own dialogs.
        isLaunchingActivity = true;
        Intent intent = new Intent(getActivity(), DashActivity.class);
        // The "image_uri" extra holds a plain file path.
        intent.putExtra("image_uri", imagePath);
        // A result of RESULT_OK for 9824 finishes this activity; any other result calls
        // onEditorClosed.
        startActivityForResult(intent, 9824);

    }

    private void setProgressVisible(boolean isVisible) {
        try {
            if (isVisible) {
                // Created only once, and each later show reuses it.
                if (progressView == null) {
                    progressView = new ProgressView(getActivity());
                }
                // The color is applied on every show, so a theme change stored since the last show
                // takes effect. A color that cannot be parsed throws, and the progress view is not
                // shown.
                int appThemeColor = Color.parseColor(AppUtils.getString(getActivity(), "APP_COLOR_THEME", "#50B6FF"));
                progressView.setColor(appThemeColor);
                progressView.run();
            } else {
                if (progressView != null) {
                    progressView.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("OK", "OKKKKKKKKK");
        // The progress view is hidden for every result, including request codes that have no
        // branch below.
        setProgressVisible(false);
        try {
            if (requestCode == 9824) {
                if (resultCode == RESULT_OK) {
                    getActivity().finish();
                } else {
                    onEditorClosed();
                }
            } else if (requestCode == 111) {
                // Request code 111 retries the data fetch after 2000 ms.
                handler.removeCallbacks(startupRunnable);
                handler.postDelayed(startupRunnable, 2000);
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The crop library's result object is read from data before resultCode is checked.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    String path = resultUri.getPath();
                    // The crop output replaces the camera or gallery file, so DashActivity
                    // receives the cropped image.
                    capturedImageFile = new File(path);
                    if (resultUri != null) {
                        Log.e("data", "checklkjxdvlkx");
                        handleCapturedImage();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    AppUtils.showToast(getActivity(), result.getError().getMessage());
                }
            } else if (requestCode == 191) {
                // A cancelled camera leaves capturedImageFile pointing at the file created for the
                // camera.
                if (resultCode == RESULT_OK) {
                    Log.e("data", "check" + capturedImageFile);
                    // A file URI for the captured photo is passed to the crop screen with a fixed
                    // 1:1 aspect ratio.
                    Uri cameraimageUri = Uri.fromFile(capturedImageFile);

                    Log.e("data", "check" + cameraimageUri);
                    CropImage.activity(cameraimageUri)
                            .setAspectRatio(1, 1)
                            .start(this);
                }
            } else if (requestCode == 292) {

                // Needs RESULT_OK and a returned URI; without them the pick is dropped with no
                // message.
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();

                    CropImage.activity(tmp_fileUri).setAspectRatio(1, 1).start(this);// Gallery
                    Logger.log(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());

                    // The resolved path sets capturedImageFile while the crop runs; a crop result
                    // with RESULT_OK replaces it with the crop output.
                    String selectedImagePath = UriUtils.getPath(getActivity(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.log(logTag, "selectedImagePath : " + selectedImagePath);
                        capturedImageFile = new File(selectedImagePath);
                        Logger.log(logTag, "fileUri : " + capturedImageFile.getAbsolutePath());

                    }
                }
            }

        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }


}
