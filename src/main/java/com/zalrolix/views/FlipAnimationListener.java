package com.zalrolix.views;

import android.view.animation.Animation;

import com.zalrolix.screens.garlevel.MDPhotoEditHelper;

/**
 * Ends a flip animation of an ImageTouchView by setting the image matrix of the flipped photo.
 */
public final class FlipAnimationListener implements Animation.AnimationListener {
    public final ImageTouchView imageView;

    public FlipAnimationListener(ImageTouchView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        MDPhotoEditHelper helper = imageView.photoEditHelper;
        imageView.setImageMatrix(helper.buildMatrix(helper.imageMeta));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
