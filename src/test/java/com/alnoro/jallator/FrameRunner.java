package com.alnoro.jallator;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Test helper: lets time pass frame by frame, drawing the window, as animated views (the drawer's slide) need. */
public final class FrameRunner {

    private FrameRunner() {
    }

    public static void runFrames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }
}
