/*
 * Base for menus that slide up from the bottom of an activity's content area. show adds this view
 * to the activity with bottom-left gravity, or reuses its current parent, and records it in state.
 * The shared WeakMenuHolder is how isShowing and dismiss find the current menu view, through a
 * weak reference. A dismiss without animation moves the view below the screen, hides it and clears
 * state at once. The animated paths hand their final step to listener classes.
 * getMenuTotalHeightInPixels, which returns 0 here, drives all the offsets.
 */
package com.zalrolix.screens.garlevel.upsell.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import app.display.ScreenUtils;

import java.lang.ref.WeakReference;

public class WDMenuViewBase extends FrameLayout {
	
	//
	// instance vars
	//
	public WeakMenuHolder state = new WeakMenuHolder();
	
	//
	// protected vars
	//
	public Context context = null;
	
	public Activity parentActivity = null;
	
	//
	//
	// MENU SHOW/DISMISS
	//
	//
	
	public int getMenuTotalHeightInPixels() {
		// With this 0 height, show lays out a zero-height view and every offset is zero.
		return 0;
	}
	
	public void dismiss(boolean animated) {
		
		// check to make sure the menu is showing
		if (state.menuView == null)
			return;
		
		// get y offset
		Rect fromRect = new Rect(0, 0, 0, -1*state.menuView.get().getMenuTotalHeightInPixels());
		
		// get the currently showing menu
		final WDMenuViewBase menuView = state.menuView.get();
		
		// get the current settings
		final int menuHeight = menuView.getMenuTotalHeightInPixels();
		final int screenWidth = ScreenUtils.getScreenWidth(menuView.getContext());
		
		// don't animate
		if (animated == false) {
			
			// update the layout params for the view
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuView.getLayoutParams();
			layoutParams.leftMargin = fromRect.left;
			layoutParams.topMargin = fromRect.top;
			layoutParams.rightMargin = fromRect.right;
			// A negative bottom margin under bottom gravity places the view below the parent's
			// bottom edge, off screen, before it is also hidden.
			layoutParams.bottomMargin = fromRect.bottom;
			layoutParams.width = screenWidth;
			layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			menuView.setLayoutParams(layoutParams);
			menuView.setVisibility(View.GONE);
			state.menuView = null;
			
		}
		
		// animate
		else {
			
			// get the current layout params
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuView.getLayoutParams();
			
			// start value
			int startValue = 0;
			
			// animate the margins
			Animation animation = new TranslateAnimation(startValue, fromRect.left-layoutParams.leftMargin, startValue, layoutParams.bottomMargin-fromRect.bottom);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setAnimationListener(new HideAnimationListener(state, menuView, fromRect, menuHeight, screenWidth));
			menuView.startAnimation(animation);
			
		}
		
	}
	
	public WDMenuViewBase(Context context) {
		super(context);
	}
	
	public WDMenuViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WDMenuViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public boolean isShowing() {
		return state.menuView != null;
	}
	
	public void show(Activity activity, boolean animate) {
		
		parentActivity = activity;
		WeakMenuHolder holder = state;
		
		// get y_offset
		Rect fromRect = new Rect(0, 0, 0, -1*getMenuTotalHeightInPixels());
		Rect toRect = new Rect(0, 0, 0, 0);
		
		// menuTotalHeight
        int menuTotalHeight = getMenuTotalHeightInPixels();
		
		// build the layout params
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, menuTotalHeight);
		int screenWidth = ScreenUtils.getScreenWidth(activity);
		
		// position
		if (animate) {
			// An animated show first lays the view out at its hidden offset, below the bottom
			// edge; a show without animation uses zero margins.
			layoutParams.topMargin = fromRect.top;
			layoutParams.leftMargin = fromRect.left;
			layoutParams.rightMargin = fromRect.right;
			layoutParams.bottomMargin = fromRect.bottom;
		} else {
			layoutParams.topMargin = toRect.top;
			layoutParams.leftMargin = toRect.left;
			layoutParams.rightMargin = toRect.right;
			layoutParams.bottomMargin = toRect.bottom;
		}
		layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		
		// do not animate
		if (animate == false) {
			
			// add to detail and show
			if (getParent() == null) {
				// The view is attached to the activity's content area only the first time, since a
				// view can have only one parent; later shows only update its params.
				activity.addContentView(this, layoutParams);
			} else {
				setLayoutParams(layoutParams);
			}
			setVisibility(View.VISIBLE);
			holder.menuView = new WeakReference<WDMenuViewBase>(this);
			
		}
		
		// animate
		else {
		
			// add to detail and show
			if (getParent() == null) {
				activity.addContentView(this, layoutParams);
			} else {
				setLayoutParams(layoutParams);
			}

            setVisibility(View.VISIBLE);
		
			// start animation
			Animation animation = new TranslateAnimation(0, toRect.left-fromRect.left, 0, fromRect.bottom-toRect.bottom);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setAnimationListener(new MarginAnimationListener(holder, this, toRect, menuTotalHeight, fromRect, screenWidth));
			startAnimation(animation);
			// state is set as soon as the animation starts, so isShowing is already true while the
			// view slides in.
			holder.menuView = new WeakReference<WDMenuViewBase>(this);
		
		}
		
	}

	public Activity getParentActivity() {
		return parentActivity;
	}
	
}
