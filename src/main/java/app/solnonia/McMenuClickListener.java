/*
 * On a click, this records a home-menu click event with the current mc type and the fragment's
 * screen tag. It then asks the home fragment helper to start photo selection from the fragment's
 * activity.
 */
package app.solnonia;

import android.view.View;

import mctype.McTypeProvider;

import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;

import solnovik.McMenuTracker;

/**
 * Tracks the home click and opens photo selection.
 */
public final class McMenuClickListener implements View.OnClickListener {
    public final HomeAnimatorFragment fragment;

    public McMenuClickListener(HomeAnimatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        McMenuTracker.trackMcMenuHomeClick(McTypeProvider.getMcType(), fragment.getScreenTag());
        HomeBaseFragment.startSelectPhoto(fragment.getActivity());
    }
}
