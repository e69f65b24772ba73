/*
 * Animation listener that, when an animation ends, resets an ImageTouchView's image matrix to the
 * one its photo edit helper builds from the helper's image metadata; start and repeat events are
 * ignored.
 */
package com.zalrolix.views;

import android.view.animation.Animation;

import com.zalrolix.screens.garlevel.MDPhotoEditHelper;

public final class MatrixResetAnimationListener implements Animation.AnimationListener {

    public final ImageTouchView view;

    public MatrixResetAnimationListener(ImageTouchView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        ImageTouchView view = this.view;
        MDPhotoEditHelper helper = view.photoEditHelper;
        // The matrix is rebuilt at end time, so it reflects imageMeta as it is then rather than
        // when the animation started.
        view.setImageMatrix(helper.buildMatrix(helper.imageMeta));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
