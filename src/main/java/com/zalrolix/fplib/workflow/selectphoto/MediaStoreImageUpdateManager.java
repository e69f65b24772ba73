package com.zalrolix.fplib.workflow.selectphoto;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.WeakHashMap;

/**
 * Notes when the device's photos change while a screen of the library is open, so the device
 * gallery reloads when it shows again (bLocalImageUpdated).
 */
public final class MediaStoreImageUpdateManager {

    private static MediaStoreImageUpdateManager instance;

    public boolean bLocalImageUpdated = false;

    /**
     * One receiver per screen; registering a new one for a screen replaces its old one.
     */
    private final WeakHashMap<Context, LocalImageUpdateReceiver> registered = new WeakHashMap<>();

    public static synchronized MediaStoreImageUpdateManager getInstance() {
        if (instance == null) {
            instance = new MediaStoreImageUpdateManager();
        }
        return instance;
    }

    /**
     * Watches the device's images for the screen it was made for.
     */
    public static class LocalImageUpdateReceiver extends ContentObserver {
        public LocalImageUpdateReceiver(Context context) {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public void onChange(boolean selfChange) {
            getInstance().bLocalImageUpdated = true;
        }
    }

    public static void registerLocalImageUpdateReceiver(Context context, LocalImageUpdateReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        unregisterLocalImageUpdateReceiver(context, getInstance().registered.get(context));
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, receiver);
        getInstance().registered.put(context, receiver);
    }

    public static void unregisterLocalImageUpdateReceiver(Context context, LocalImageUpdateReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        context.getContentResolver().unregisterContentObserver(receiver);
        getInstance().registered.remove(context);
    }
}
