/*
 * Shows the welcome screen's first image. It clears the controller's bitmap list, loads a scaled
 * bitmap for the first drawable of the controller's style and keeps it in that list. Then, on the
 * UI thread, it replaces root_layout with a WelcomeFragment built from that drawable and bitmap.
 * With no drawables, or with a null bitmap, the list stays empty and no fragment is shown.
 */
package app.drawer;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentManager;

import com.alnoro.jallator.workflow.pages.home.WelcomeFragment;
import com.alnoro.jallator.workflow.pages.home.WelcomeViewController;
import com.zalrolix.fpuk.R;

import app.welcome.WelcomeResource;
import app.welcome.WelcomeResourceFactory;

public final class WelcomeFragmentLoader implements Runnable {
    public final WelcomeViewController controller;

    public WelcomeFragmentLoader(WelcomeViewController welcomeViewController) {
        this.controller = welcomeViewController;
    }

    @Override
    public final void run() {
        this.controller.bitmaps.clear();
        try {
            // welcomeStyle must be a WelcomeStyleAResource; any other type throws
            // ClassCastException, which the catch below does not handle.
            final WelcomeResource.DrawableRef[] drawableRefArr = ((WelcomeResourceFactory.WelcomeStyleAResource) this.controller.welcomeStyle).drawables;
            if (drawableRefArr.length > 0) {
                final Bitmap loadScaledBitmap = this.controller.loadScaledBitmap(this.controller.activity, drawableRefArr[0].drawableId);
                if (loadScaledBitmap != null) {
                    this.controller.bitmaps.add(loadScaledBitmap);
                    this.controller.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            WelcomeFragment newInstacne = WelcomeFragment.newInstacne(WelcomeFragmentLoader.this.controller.activity, drawableRefArr[0], loadScaledBitmap);
                            FragmentManager supportFragmentManager = WelcomeFragmentLoader.this.controller.getSupportFragmentManager();
                            // commitAllowingStateLoss lets the replace go through even after the
                            // activity state has been saved, though the change may then be lost on
                            // restore.
                            supportFragmentManager.beginTransaction().replace(R.id.root_layout, newInstacne, null).commitAllowingStateLoss();
                        }
                    });
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
