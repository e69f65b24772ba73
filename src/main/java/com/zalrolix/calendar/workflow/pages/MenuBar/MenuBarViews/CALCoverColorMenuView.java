/*
 * Menu of colour, pattern and theme buttons for a cover or page background, tied to one CALPage.
 * createInstance builds the view with the page, asks the base class to build items for the product
 * type and refreshes it. loadMenuList supplies the styles from CalendarConfig, minus any that the
 * page template blacklists. On each show, attachAndShow marks as selected the button that matches
 * the page's current backgroundColorSetting, deciding by its styleType, and deselects every other
 * button.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuViewHolder;

import app.calendar.CalendarConfig;
import app.log.Logger;
import app.menu.model.BackgroundStyle;
import app.menu.model.PatternColor;

import java.util.ArrayList;
import java.util.List;

public class CALCoverColorMenuView extends CALBackgroundColorAndPatternMenuView
{
    // set in the create instance
    public CALPage page;

    public CALCoverColorMenuView(Context context, CALPage page) {
        super(context);
        this.page = page;
    }
    
    public static CALCoverColorMenuView createInstance(Context context, CALPage page, IxriTra.IxriTraType type) {
        CALCoverColorMenuView view = new CALCoverColorMenuView(context, page);
        // page is already assigned by the constructor at this point, so any item list built here
        // can be filtered by the page template.
        view.createMenuItems(context, type);
        view.refresh();
        return view;
    }
    
    @Override
    public void attachAndShow(Activity parent, boolean animated, MenuViewHolder.MenuAnimationCallback callback) {
        super.attachAndShow(parent, animated, callback);
        BackgroundStyle bg = page.backgroundColorSetting;
        Logger.i("ThemePatternColor", "WDCoverColorMenuView  show patternName: "+bg.getName());
        // Style type 1 matches colour buttons by colour value, and 2 matches pattern buttons by
        // name. Theme buttons match by name under type 3, and otherwise by the theme's pageLoop
        // holding the page's background. Any button type that does not match the current style
        // falls to the last branch.
        for (MenuBackgroundState obj : menuItems2) {
        	    View v = obj.view;
                if (v instanceof CALCircleColorButton && bg.styleType == 1) {
                    CALCircleColorButton csb = (CALCircleColorButton) v;
                    if (csb.getColor() == page.getBackgroundColorValue()) {
                        csb.setSelected(true);
                    } else {
                        csb.setSelected(false);
                    }
                }
                else if (v instanceof CALCirclePatternButton && bg.styleType == 2) {
                    CALCirclePatternButton csb = (CALCirclePatternButton) v;
                    if (csb.getPatternName() != null && csb.getPatternName().equalsIgnoreCase(page.getPatternName())) {
                        csb.setSelected(true);
                    } else {
                        csb.setSelected(false);
                    }
                }
                else if (v instanceof CALCircleThemeButton){
                	CALCircleThemeButton csb = (CALCircleThemeButton)v;
                	if (bg.styleType == 3){
                		if (csb.getWDBackground() != null
                				&& csb.getWDBackground() instanceof PatternColor
                				&&csb.getThemeName().equalsIgnoreCase(bg.getName())) {
                			csb.setSelected(true);
                    } else {
                    		csb.setSelected(false);
                    }
                	}else{
                		// A theme also counts as selected on an ordinary Page whose background
                		// style is one of the styles in that theme's pageLoop.
                		PatternColor pc = (PatternColor) csb.getWDBackground();
                		if (page.pageType == CALPage.PageType.Page && pc != null && pc.pageLoop != null
                				&& pc.pageLoop.contains(page.backgroundColorSetting)) {
                			csb.setSelected(true);
                		} else {
                			csb.setSelected(false);
                		}
                	}
                }
                else {
                    // setSelected is dispatched virtually, so a pattern button that reaches here
                    // still runs its own override and rebuilds.
                    v.setSelected(false);
                }
        }
    }

	@Override
	public BackgroundStyle[] loadMenuList(IxriTra.IxriTraType productType) {
		BackgroundStyle[] allThemePack = CalendarConfig.getMenuList(productType);
		ArrayList myList = new ArrayList<BackgroundStyle>();
		List excludedStyles = new ArrayList<BackgroundStyle>();
    	// Without a page, template or blacklist, the empty list excludes nothing.
    	if(page != null && page.getTemplate() != null && page.getTemplate().bgColorBlacklist != null) {
    		excludedStyles = page.getTemplate().bgColorBlacklist;
    	}
    	if (allThemePack != null) {
			for (BackgroundStyle obj : allThemePack) {
				// Removal relies on List.contains, so it uses the styles' equals method.
				if(excludedStyles.contains(obj))
					continue;
				myList.add(obj);
			}
		}

		// A null list from CalendarConfig gives an empty array, not null.
		BackgroundStyle[] objs = new BackgroundStyle[myList.size()];
		myList.toArray(objs);
		return objs;
	}

    public void setPage(CALPage page) {
        this.page = page;
    }
}
