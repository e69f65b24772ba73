package com.alnoro.jallator.workflow.pages.selectsize;

import android.graphics.Typeface;
import android.view.View;

import com.alnoro.jallator.Cart;
import com.zalrolix.fpuk.R;

import app.common.PreferenceStore;
import app.log.FontCache;

/**
 * mode and the two typefaces are static, so every instance shares them.
 */
public final class SizeBarsController {
    /**
     * Indicates how we view the size bars.
     */
    public static int mode;

    /**
     * The bar shown for square sizes.
     */
    public SizesViewBar primaryBar;

    /**
     * The bar shown for non-square sizes.
     */
    public SizesViewBar secondaryBar;

    /**
     * Bold font
     */
    public static Typeface boldTypeface;

    /**
     * regular font
     */
    public static Typeface regularTypeface;

    public SizeBarsController() {
        // Every new controller reloads both static typefaces, replacing the ones from any earlier
        // instance.
        boldTypeface = FontCache.getInstance().loadTypeface(R.raw.roboto_medium);
        regularTypeface = FontCache.getInstance().loadTypeface(R.raw.roboto_regular);
    }

    /**
     * In modes 0 and 2 the primary bar wins whenever it is visible; otherwise the secondary bar is
     * returned even if it is hidden.
     */
    public SizesViewBar getActiveBar() {
        if (mode == 0) {
            if (primaryBar.getVisibility() == View.VISIBLE) {
                return primaryBar;
            }
            return secondaryBar;
        } else if (mode == 2) {
            if (primaryBar.getVisibility() == View.VISIBLE) {
                return primaryBar;
            }
            return secondaryBar;
        } else if (mode == 3) {
            // Mode 3 has no bars set up here.
            throw new NullPointerException();
        }
        // Any mode other than 0, 2 or 3 gives null, so callers must handle a missing bar.
        return null;
    }

    /**
     * This method updates the currently visible bar object(s) to reflect product type and selected size.
     */
    public void updateBars(SelectSizeActivity activity, int im_id) {
        // Modes 0 and 2 act the same. Afterwards exactly one bar is visible: the primary bar for a
        // near-square item, and the secondary bar for any other item or a null one.
        if (mode == 0) {
            Cart.CartItem item = activity.getCartItem(im_id);
            // The preference defaults to false when absent, which gives initialFocus 0.
            if (item != null && item.isSizeNearSquare()) { // Square size, show only one bar
                // Square need to upgrade, so orientation needs to change,
                // need to specify which size is the focus
                if (PreferenceStore.instance().getBoolean("squre_need_upgrade", false)) {
                    // Orientation needs change, show the proper orientation
                    primaryBar.initialFocus = 1;
                } else {
                    // Persist the current orientation
                    primaryBar.initialFocus = 0;

                }
                // Show primary bar, hide secondary bar
                primaryBar.setVisibility(View.VISIBLE);
                secondaryBar.setVisibility(View.GONE);
            } else {
                // Hide primary bar, show secondary bar
                primaryBar.setVisibility(View.GONE);
                secondaryBar.setVisibility(View.VISIBLE);
            }
        } else if (mode == 2) {
            Cart.CartItem item = activity.getCartItem(im_id);
            if (item != null && item.isSizeNearSquare()) { // Square size, show only one bar
                // Square need to upgrade, so orientation need to change,
                // need to specify the which size is the focus
                if (PreferenceStore.instance().getBoolean("squre_need_upgrade", false)) {
                    // Orientation need change, show the proper orientation
                    primaryBar.initialFocus = 1;
                } else {
                    // Persist the current orientation
                    primaryBar.initialFocus = 0;
                }
                // Show primary bar, hide secondary bar
                primaryBar.setVisibility(View.VISIBLE);
                secondaryBar.setVisibility(View.GONE);
            } else {
                // Hide primary bar, show secondary bar
                primaryBar.setVisibility(View.GONE);
                secondaryBar.setVisibility(View.VISIBLE);
            }
        } else if (mode == 3) {
            Cart.CartItem item = activity.getCartItem(im_id);
            if (item == null || !item.isSizeNearSquare()) {
                throw new NullPointerException();
            }
            PreferenceStore.instance().getBoolean("squre_need_upgrade", false);
            throw new NullPointerException();
        }
    }


}
