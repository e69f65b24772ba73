/*
 * When the home animation ends, this makes the home screen usable. It attaches the click handler
 * to the home layout and enables the host activity's drawer and begin buttons and the fragment's
 * own views. It then posts a delayed task through the application. Only onAnimationEnd does any
 * work; the other callbacks are empty.
 */
package app.solnonia;

import android.animation.Animator;
import android.view.View;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;

/**
 * Re-enables the home controls once the animation ends.
 */
public final class AnimationEndListener implements Animator.AnimatorListener {

    public final HomeAnimatorFragment fragment;

    public AnimationEndListener(HomeAnimatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }
    @Override
    public final void onAnimationEnd(Animator animation) {
        // This is set even when the fragment is detached, so taps on the home layout open photo
        // selection from here on.
        fragment.mcRibHomeLayout.setOnClickListener(new McMenuClickListener(fragment));
        if (fragment.getActivity() != null) {
            // The host is cast to StartActivity, so any other host activity would throw
            // ClassCastException.
            View welcomeDrawerButton = ((StartActivity) fragment.getActivity()).welcomeDrawerButton;
            if (welcomeDrawerButton != null) {
                welcomeDrawerButton.setEnabled(true);
            }
            View beginButton = ((StartActivity) fragment.getActivity()).beginButton;
            if (beginButton != null) {
                beginButton.setEnabled(true);
            }
            fragment.earnBonusLayout.setEnabled(true);
            fragment.mcRibHomeLayout.setEnabled(true);
            fragment.animatorView.setEnabled(true);
        }

        // This runs 500 ms after the end, whether or not the fragment is attached.
        PurpleRainApp.getLastInstance().postMainDelayed(new androidx.activity.g_2(this, 13), 500L);
    }
    @Override
    public final void onAnimationCancel(Animator animation) {

    }
    @Override
    public final void onAnimationRepeat(Animator animation) {

    }
}
