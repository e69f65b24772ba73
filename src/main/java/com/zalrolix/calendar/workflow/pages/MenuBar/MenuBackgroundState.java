/*
 * Mutable holder for a menu's view, background and preview bitmaps, title and visibility flag,
 * plus a callback for when a bitmap is ready.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar;

import android.graphics.Bitmap;
import android.view.View;

public final class MenuBackgroundState {
    public BitmapCallback listener = null;
    public View view = null;
    public Bitmap background = null;
    public Bitmap previewBitmap = null;
    public String title = "";
    public boolean visible = true;

    public interface BitmapCallback {
        void onBitmapReady();
    }
}
