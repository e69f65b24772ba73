/*
 * Process-wide size catalog. sharedController loads sizes on access whenever the list is still
 * empty, so an empty result triggers another load on the next call.
 */
package app.upsell4;

import android.annotation.SuppressLint;

import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

@SuppressLint("DefaultLocale")
public final class UpsellController extends UpsellSizeCatalog {
    public static final UpsellController instance = new UpsellController();

    public static UpsellController sharedController() {
        if (instance != null && instance.sizes.isEmpty()) {
            instance.getSizes();
        }
        return instance;
    }
}
