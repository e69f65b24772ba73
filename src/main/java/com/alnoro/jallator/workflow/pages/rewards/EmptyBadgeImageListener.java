/*
 * Image-load callback whose result handler is empty, so the path, view and bitmap it receives are
 * ignored.
 */
package com.alnoro.jallator.workflow.pages.rewards;

import android.graphics.Bitmap;
import android.view.View;

import com.zalrolix.common.MDResourceHelper;

public final class EmptyBadgeImageListener implements MDResourceHelper.ImageLoadCallback {
    @Override
    public void onImageResult(String s,View refView, Bitmap bmp) {
    }
}
