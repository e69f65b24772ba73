/*
 * Sizes a menu tab's header and content according to screen orientation. onConfigurationChanged
 * records the newest configuration, and onSizeChanged reads it (or the application's configuration
 * if none has arrived yet) to set the headerHeight and contentHeight fields before laying out the
 * children again. getMenuTotalHeightInPixels adds the two height getters, which convert fixed 36
 * dp and 0 dp values.
 */
package com.zalrolix.screens.garlevel.upsell.menu.shapemenu;

import android.content.res.Configuration;

import com.zalrolix.screens.garlevel.upsell.menu.WDMenuTabView;
import app.core3.AppState;
import app.display.ScreenUtils;

public class MDShapeMenuTabView extends WDMenuTabView implements WDMenuTabView.OnTabChangeListener
{
    public interface ShapeChangeListener
    {
    }

    public interface MenuListener
    {
        void onMenuSelected();
    }

    protected MDShapeMenuTabView()
    {
        super(null);
    }

    public void setCurrentShapeStyle(String style)
    {
        throw null;
    }

    public void setOnMenuListener(MenuListener listener) {
    }

    public void setColorMenuColor(int color){
    	
    }


    public Configuration configuration;

    /**
     * Sums the getter values rather than the headerHeight and contentHeight fields, so the total
     * does not follow the orientation-based sizes set in onSizeChanged.
     */
    @Override
	public int getMenuTotalHeightInPixels() {
		int headerHeight = getMenuHeaderHeightInPixels();
		int contentHeight = getMenuContentHeightInPixels();
		return headerHeight + contentHeight;
	}

	public int getMenuHeaderHeightInPixels() {
		return ScreenUtils.dipToPixels(AppState.getApplication(), 36);
	}

	public int getMenuContentHeightInPixels() {
		return ScreenUtils.dipToPixels(AppState.getApplication(), 0);
	}

    @Override
    public final void onTabSelected(int index) {
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onSizeChanged reads this field to pick heights, falling back to the application
        // configuration until the first configuration change arrives.
        configuration = newConfig;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Header and content heights depend on the orientation
        if(configuration == null)
        	configuration = AppState.getApplication().getResources().getConfiguration();
        // Portrait takes a 36 dp header; every other orientation value, including landscape, takes
        // 28 dp.
        if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        	headerHeight = ScreenUtils.dipToPixels(AppState.getApplication(), 36);
        	
        	// Content is resized only when it is already non-zero, so a content area of zero
        	// height stays zero across size changes.
        	if(contentHeight != 0)
        		contentHeight = ScreenUtils.dipToPixels(170);
        }
        else
        {
        	headerHeight = ScreenUtils.dipToPixels(AppState.getApplication(), 28);
        	
        	if(contentHeight != 0)
        		contentHeight = ScreenUtils.dipToPixels(AppState.getApplication(), 145);
        }
        
        // Runs after both heights are set so the children are placed with the new sizes.
        layoutChildren();
    }
}
