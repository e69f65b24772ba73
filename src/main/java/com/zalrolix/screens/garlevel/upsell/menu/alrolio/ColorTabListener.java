package com.zalrolix.screens.garlevel.upsell.menu.alrolio;

import app.colors.ColorUtils;

import com.zalrolix.views.ColorPaletteView;

public final class ColorTabListener implements ColorPaletteView.OnColorSelectedListener {
    public final WDAlroLioTabView tabView;

    public ColorTabListener(WDAlroLioTabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public final void onColorSelected(int i) {
        // With no listener the selection is dropped. Any listener other than WDAlroLioManager
        // fails the cast below.
        WDAlroLioTabView.CaptionChangeListener listener = tabView.captionChangeListener;
        if (listener!=null) {
            String colorString = ColorUtils.hexStringForColor(i);
            ((WDAlroLioManager)listener).setCaptionColor(colorString);
        }
    }
}
