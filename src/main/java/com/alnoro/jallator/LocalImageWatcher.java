/*
 * Watches the device's image media store once a local photo is used, and restarts the watch on
 * each change. watchPhoto starts an ObserverTask on a new thread, which registers one
 * HandlerContentObserver on the external images URI using this object's handler. For a message
 * with what 1 while observing, the handler clears the flag and starts another ObserverTask, unless
 * the activity last registered through registerLocalImageUpdateReceiver is a cart or payment
 * screen. The static instance and activityHolder are shared by all callers.
 */
package com.alnoro.jallator;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;

import app.common.AppLog;
import app.analytics.tracking.HandlerContentObserver;

public final class LocalImageWatcher {

    public static ActivityHolder activityHolder = null;
    public static LocalImageWatcher instance = null;
    public Context context = null;
    public HandlerContentObserver observer = null;
    public boolean observing = false;
    public ObserverTask observerTask = null;
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            if (message.what == 1) {
                try {
                    if (observing) {
                        AppLog.log("b", "LOCAL_IMAGE_UPDATED:startUpdateScan");
                        // A null holder throws here, and the catch below drops the message.
                        final Activity activity = activityHolder.activity;

                        if (!(activity instanceof ShoppingCartActivity) && !(activity instanceof PaymentActivity)) {
                            LocalImageWatcher instance = LocalImageWatcher.getInstance();
                            instance.observing = false;
                            // The new task sets observing back to true; the observer is already
                            // registered, so it is not registered again.
                            instance.observerTask = instance.new ObserverTask();
                            new Thread(instance.observerTask).start();
                        }

                        if (activityHolder.activity instanceof SelectPhotoActivity) {
                            // no extra handling for the photo picker
                        }
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            }

            super.handleMessage(message);
        }
    };

    public LocalImageWatcher() {
        context = PurpleRainApp.getLastInstance().getApplicationContext();
    }

    public static LocalImageWatcher getInstance() {
        if (instance == null) {
            instance = new LocalImageWatcher();
        }

        return instance;
    }

    /**
     * A device photo entered the cart: the device's images are observed from now on, so changes to
     * them reach the cart.
     */
    public final void watchPhoto(Photo photo) {
        // Starts at most one task: once observerTask is set, this class never clears it, so later
        // calls do nothing.
        if (photo != null && photo.from == Source.Local && observer == null && observerTask == null) {
            observerTask = new ObserverTask();
            new Thread(observerTask).start();
        }
    }

    public static void registerLocalImageUpdateReceiver(Context context, ActivityHolder activity) {
        activityHolder = activity;
    }

    public final class ObserverTask implements Runnable {

        @Override
        public final void run() {
            try {
                // Registration goes through the static instance, which stays null until
                // getInstance has run; in that case only the enclosing watcher's observing flag
                // changes.
                LocalImageWatcher instance = LocalImageWatcher.instance;

                observing = true;
                if (instance != null) {
                    AppLog.log("b", "startLocalImageObserver");
                    if (instance.observer == null) {
                        instance.observer = new HandlerContentObserver(instance.handler);
                        instance.context.getContentResolver()
                                .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, instance.observer);
                    }
                }
            } catch (Exception e) {
                AppLog.error(e.toString());
            }
        }
    }

    public static final class ActivityHolder {
        public Activity activity;
        public ActivityHolder(Activity activity) {
            this.activity = activity;
        }
    }
}
