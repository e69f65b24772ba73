/*
 * This sets the home background image once the home image view has a real size, then unregisters
 * itself so later layout passes don't repeat the work.
 */
package app.solnonia;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.display.ScreenUtils;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;

public final class HomeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final HomeAnimatorFragment fragment;

    public HomeLayoutListener(HomeAnimatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        // wait until the home image has been laid out
        if (fragment.mcRibHomeImage.getWidth() > 1 && fragment.mcRibHomeImage.getHeight() > 1) {
            ImageView homeImage = fragment.mcRibHomeImage;
            ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance());
            homeImage.setImageResource(HomeBaseFragment.getHomeBgResId(true));
            // Removing the listener after the first sized pass means later layouts can't reset the
            // image.
            fragment.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
