/*
 * When an animation ends, sets the image view's matrix to the one its helper builds from the
 * current image meta, so the view settles on the stored flip, zoom, rotation and offset.
 */
package com.alnoro.jallator.workflow.pages.edit;

import android.view.animation.Animation;

public final class MatrixAnimationListener implements Animation.AnimationListener {
    public final ImageTouchView imageView;

    public MatrixAnimationListener(ImageTouchView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        PhotoEditHelper helper = this.imageView.maskHelper;
        this.imageView.setImageMatrix(helper.buildMatrix(helper.imageMeta));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
