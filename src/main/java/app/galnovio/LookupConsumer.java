/*
 * Consumer that takes a String key and looks up its PageLayout in AppSettings. It hands each of
 * that layout's sub-layouts to a new DefaultSubLayoutConsumer; a key with no page layout is
 * ignored.
 */
package app.galnovio;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicViewPagerFragment;

import app.designer.AppSettings;
import app.layout3.PageLayout;

import java.util.function.Consumer;

public final class LookupConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        final String spaceKey = (String) obj;
        int i = DynamicViewPagerFragment.INITIAL_POSITION;
        PageLayout pageLayout = AppSettings.getInstance().findPageLayout(spaceKey);
        if (pageLayout != null) {
            pageLayout.layouts.forEach(new DefaultSubLayoutConsumer());
        }
    }
}
