/*
 * Builds the app's alert dialogs in one style. Every message is logged before its dialog is shown.
 * The update dialog either sends the user to a given link or to the store page, and the service
 * dialog can close the screen on OK.
 */
package com.pelvavex.photosuit.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.ImperialMinds.Pixel.Effect.on.my.Photo.Editor.Selfie.Explosion.Dispersion.R;
import com.android.utils.Logger;
import com.android.utils.StoreLinks;

/**
 * The app's message, update and service dialogs.
 */
public class DialogHelper {

    public AlertDialog showMessage(Activity activity, String message) {
        return builder(activity, message).setPositiveButton(R.string.btn_ok, null).show();
    }

    /**
     * updateApp 1 offers the update and may be dismissed; 2 insists on it. An empty url opens this
     * app's store page.
     */
    public AlertDialog showUpdateDialog(final Activity activity, int updateApp, final String url) {
        AlertDialog.Builder builder = builder(activity, activity.getString(R.string.update_message))
                .setTitle(R.string.update_title)
                .setCancelable(updateApp != 2)
                .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Null and empty links are treated the same way.
                        if (url == null || url.length() == 0) {
                            StoreLinks.rateApp(activity);
                        } else {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                });
        if (updateApp != 2) {
            builder.setNegativeButton(R.string.btn_later, null);
        }
        return builder.show();
    }

    public AlertDialog showServiceDialog(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        return builder(activity, message).setCancelable(cancelable)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When true, OK ends the activity that showed the dialog, e.g. after a
                        // service shutdown notice.
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                }).show();
    }

    private AlertDialog.Builder builder(Activity activity, String message) {
        // Each message is logged, so dialogs shown to users also appear in the log.
        Logger.log("DialogHelper", message);
        return new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle).setMessage(message);
    }
}
