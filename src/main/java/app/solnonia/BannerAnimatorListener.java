/*
 * When the banner animation ends, this raises the canvas and burst images above their siblings. It
 * then swaps the banner to a drawable chosen by screen type and a repository flag, and returns the
 * banner to full opacity. Only onAnimationEnd acts; the other callbacks are empty.
 */
package app.solnonia;

import android.animation.Animator;

import app.display.ScreenUtils;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;
import com.zalrolix.fpuk.R;

import solnovik.McActivityRepository;

/**
 * Restores the banner image once the animation ends.
 */
public final class BannerAnimatorListener implements Animator.AnimatorListener {

    public final HomeAnimatorFragment fragment;

    public BannerAnimatorListener(HomeAnimatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }
    /**
     * The burst image is brought forward after the canvas image, so it ends up drawn above it.
     */
    @Override
    public final void onAnimationEnd(Animator animation) {
        // bring the canvas image as top most in z order
        fragment.canvasImage.bringToFront();
        // then burst
        fragment.burstImage.bringToFront();

        // There are three screen cases: PHONE_1x2 uses the s8 drawables, PAD_3x4 uses the pad
        // drawables, and any other type uses the plain ones. checkDeviceType is called again for
        // the second test.
        if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PHONE_1x2) {
            // In each case, a true result from this repository check picks the first drawable of
            // the pair; otherwise the second is used.
            if (McActivityRepository.getInstance().isTMobile()) {
                fragment.bannerImage.setImageResource(R.drawable.mcrib_tmobile_banner_s8);
            } else {
                fragment.bannerImage.setImageResource(R.drawable.mcrib_deluxe_banner_s8_final);
            }
        } else if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PAD_3x4) {
            if (McActivityRepository.getInstance().isTMobile()) {
                fragment.bannerImage.setImageResource(R.drawable.mcrib_tmobile_banner_pad);
            } else {
                fragment.bannerImage.setImageResource(R.drawable.mcrib_deluxe_banner_pad_final);
            }
        } else {
            if (McActivityRepository.getInstance().isTMobile()) {
                fragment.bannerImage.setImageResource(R.drawable.mcrib_tmobile_banner);
            } else {
                fragment.bannerImage.setImageResource(R.drawable.mcrib_deluxe_banner_final);
            }
        }

        // restore full opacity
        fragment.bannerImage.setAlpha(1.0f);
    }
    @Override
    public final void onAnimationCancel(Animator animation) {

    }
    @Override
    public final void onAnimationRepeat(Animator animation) {

    }
}
