/*
 * Font loading callback for DynamicTextEditFragment that keeps the list reference given at
 * construction. Start and failure are ignored. On completion it hands that list to the menu's
 * primaryMenuView, so the menu sees whatever the list holds at that moment.
 */
package app.galnovio;

import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDAlroLioManager;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicTextEditFragment;

import app.upsell3.FontLoader;

import java.util.ArrayList;
import java.util.List;

public final class FontListCallback implements FontLoader.FontLoadCallback {
    public final DynamicTextEditFragment fragment;
    public final List fonts;

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onFailed() {
    }

    @Override
    public final void onCompleted() {
        WDAlroLioManager alroLioManager = fragment.alroLioManager;
        // The font menu is updated only when alroLioManager exists and is showing; otherwise the
        // completed load has no effect.
        if (alroLioManager != null && alroLioManager.isShowing()) {
            WDAlroLioManager menuManager = fragment.alroLioManager;
            List list = fonts;
            menuManager.primaryMenuView.setFontMenuFontList(list);
        }
    }

    public FontListCallback(DynamicTextEditFragment dynamicTextEditFragment, ArrayList arrayList) {
        fragment = dynamicTextEditFragment;
        fonts = arrayList;
    }
}
