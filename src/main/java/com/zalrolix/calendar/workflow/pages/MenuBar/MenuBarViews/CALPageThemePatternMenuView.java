/*
 * Shows a page's background patterns as a single row of the inherited cover-color menu. The
 * factory stores the pattern group, builds items for the given style and refreshes. loadMenuList
 * supplies those items from the group's page loop, with its first entry rotated to the end. In
 * portrait only the pattern row is shown and in landscape only the color row, and resizeRows
 * stretches whichever row is visible to the menu bar rect. When the menu is shown, attachAndShow
 * marks the button whose pattern name matches the page's pattern.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBackgroundState;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuViewHolder;

import app.config.ViewUtils;
import app.log.Logger;
import app.menu.model.BackgroundStyle;
import app.menu.model.PatternColor;

import java.util.ArrayList;

public class CALPageThemePatternMenuView extends CALCoverColorMenuView {

	/**
	 * Source of the menu entries; it must be set before loadMenuList runs, because that method
	 * dereferences it.
	 */
	public PatternColor patternGroup;


	public static CALPageThemePatternMenuView createInstance(Context context, CALPage page, IxriTra.IxriTraType style, PatternColor t) {
		CALPageThemePatternMenuView theView = new CALPageThemePatternMenuView(context, page, t);
        // The constructor has already stored patternGroup, so item creation can use it here.
        theView.createMenuItems(context, style);
		theView.refresh();

	    return theView;
	}

	public CALPageThemePatternMenuView(Context context, CALPage page, PatternColor t) {
		super(context, page);
		this.patternGroup = t;
	}

	@Override
    public final void attachAndShow(Activity activity,boolean animated, MenuViewHolder.MenuAnimationCallback menuCallback) {
        super.attachAndShow(activity, animated, menuCallback);
        // we need to set the select state on the bg color button
				String patternname = page.getPatternName();
        BackgroundStyle bs = page.backgroundColorSetting;
        Logger.i("ThemePatternColor", "WDPageThemePatternMenuView  show patternName: " + patternname);

			 for (MenuBackgroundState item : menuItems2) {
				 if(item.view instanceof CALCirclePatternButton && bs.styleType == 2) {
					 CALCirclePatternButton v = (CALCirclePatternButton)item.view;
					 Logger.i("ThemePatternColor", "WDPageThemePatternMenuView button getPatternName: " + v.getPatternName());
					 if (v.getPatternName()!=null &&v.getPatternName().equalsIgnoreCase(patternname)) {
						 v.setSelected(true);
					 }else {
						 v.setSelected(false);
					 }
				 }else {
					 item.view.setSelected(false);
				 }
			 }
    }


    @Override
    public final void inflateLayout() {
        super.inflateLayout();

		boolean isScreenLandscape = ViewUtils.isScreenLandscape(getContext());
		if(!isScreenLandscape) {
			colorRow.setVisibility(View.GONE);
			patternRow.setVisibility(View.VISIBLE);
		} else {
			colorRow.setVisibility(View.VISIBLE);
			patternRow.setVisibility(View.GONE);
		}
        themeRow.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
    }

	@Override
  public final BackgroundStyle[] loadMenuList(IxriTra.IxriTraType style) {
		  // Example: a loop of [A, B, C] is copied and returned as [B, C, A], and an empty loop
		  // gives an empty array. The array is sized to the original loop, which the rotated copy
		  // fills exactly.
		  BackgroundStyle[] pArr = new BackgroundStyle[patternGroup.pageLoop.size()];
		  ArrayList<BackgroundStyle> pageLoop = new ArrayList<BackgroundStyle>(patternGroup.pageLoop);
		  // the first entry of the loop goes to the end
		  if (pageLoop.size()>0){
		  	pageLoop.remove(0);
			 pageLoop.add((BackgroundStyle) patternGroup.pageLoop.get(0));
		  }

		 pageLoop.toArray(pArr);
		return pArr;
  }

    @Override
    public final void resizeRows() {

    		// Only the row that inflateLayout made visible for the current orientation is resized
    		// to the full menu bar rect.
    		boolean isScreenLandscape = ViewUtils.isScreenLandscape(getContext());
        if(!isScreenLandscape) {
        	Rect mr = getMenuBarRect();
        	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)patternRow.getLayoutParams();
        	lp.height = mr.height();
        	lp.width = mr.width();
        	patternRow.setLayoutParams(lp);
        } else {
        	Rect mr = getMenuBarRect();
        	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)colorRow.getLayoutParams();
        	lp.height = mr.height();
        	lp.width = mr.width();
        	colorRow.setLayoutParams(lp);
        }
    }

		@Override
    public int getLines() {
        return 1;
    }
}
