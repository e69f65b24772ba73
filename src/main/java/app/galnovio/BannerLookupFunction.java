/*
 * Function that treats its input as a String key and returns the result of AppSettings' find for
 * it; a non-String input throws ClassCastException.
 */
package app.galnovio;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicViewPagerFragment;

import app.designer.AppSettings;

import java.util.function.Function;

public final class BannerLookupFunction implements Function {
    @Override
    public final Object apply(Object obj) {
        String key = (String) obj;
        int i = DynamicViewPagerFragment.INITIAL_POSITION;
        return AppSettings.getInstance().find(key);
    }
}
