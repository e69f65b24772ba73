/*
 * Shows one alert dialog built from the launching intent's extras, and finishes the activity
 * without animation when that dialog is confirmed or cancelled. onCreate stores the extras and
 * calls processNotification, which builds the dialog only when a "notification_info" message is
 * present. For the "ShipConfirmation" type it also records display and dismissal.
 */
package com.alnoro.jallator.workflow.pages.home;

import solnovik.McMenuTracker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.FBYActivity;
import com.zalrolix.fpuk.R;

import app.common.AppLog;
import app.common.PreferenceStore;

import app.log.Logger;

public class NotificationAlert extends FBYActivity {

    /**
     * Copied from the intent in onCreate; when null, no dialog is built.
     */
    public Bundle extras;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_alert);
        // Any exception during setup, including one from hiding the action bar, is reported
        // through AppLog instead of being thrown.
        try {
            this.extras = getIntent().getExtras();
            getSupportActionBar().hide();
            processNotification();
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    public final void processNotification() {
        try {
            if (this.extras != null) {
                // The type defaults to an empty string, so only an explicit "ShipConfirmation"
                // triggers the tracking calls.
                final String type = this.extras.getString("notification_type", "");
                if (this.extras.containsKey("notification_info")) {
                    String notification = this.extras.getString("notification_info");
                    String title = this.extras.getString("NOTIFICATION_ALERT_TITLE", "");
                    Logger.i("NotificationAlert", "processNotification: " + notification);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // An empty or missing title falls back to the remote notification title
                    // resource.
                    if (TextUtils.isEmpty(title)) {
                        builder.setTitle(R.string.DLG_TITLE_REMOTE_NOTIFICATION);
                    } else {
                        builder.setTitle(title);
                    }
                    builder.setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming and cancelling end the activity the same way, so leaving
                            // by the back button also closes it and counts as a dismissal.
                            NotificationAlert.this.finish();
                            NotificationAlert.this.overridePendingTransition(0, 0);
                            if ("ShipConfirmation".equals(type)) {
                                McMenuTracker.ampTrackShippingAlertDismissed();
                            }
                        }
                    });
                    builder.setMessage(notification);
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            NotificationAlert.this.finish();
                            NotificationAlert.this.overridePendingTransition(0, 0);
                            if ("ShipConfirmation".equals(type)) {
                                McMenuTracker.ampTrackShippingAlertDismissed();
                            }
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    if ("ShipConfirmation".equals(type)) {
                        McMenuTracker.ampTrackShippingAlertDisplayed();
                    }
                    // The shown flag is written on every display, not only the first.
                    PreferenceStore.instance().putBoolean("hasShownNotificationDialog", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean shouldBeLastPossibleActivity() {
        return false;
    }
}
