/*
 * Base FrameLayout that attaches a menu bar along the bottom of an activity and shows or hides it,
 * either at once or with a 300 ms slide. The weak menuView reference in the shared state holder
 * marks the bar as shown: attachAndShow sets it, an immediate hide clears it, and an animated hide
 * hands it to MenuHideAnimationListener. Both directions measure the bar with
 * getMenuTotalHeightInPixels, which returns 0 in this class. Callers may pass a callback that is
 * told once the show or hide has started.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.fpuk.R;

import java.lang.ref.WeakReference;

public class CALMenuViewBase extends FrameLayout {
    /**
     * Holds the weak reference to the bar while it is shown; isShowing reads it.
     */
    public MenuViewHolder       state = new MenuViewHolder();
    /**
     * Not set by this class's constructors; CALMenuView assigns it.
     */
    public Context              context = null;
    /**
     * Set by show and attachAndShow, and returned by getParentActivity.
     */
    public Activity             activity = null;

    public CALMenuViewBase(Context context) {
        super(context);
    }

    /**
     * Hide the menu bar.
     * @param animated  Apply animation if true, otherwise simply set it to hide.
     * @param callback Notified once hiding has been started; may be null.
     */
    public void hide(boolean animated, MenuViewHolder.MenuAnimationCallback callback)
    {
        // There is nothing to hide unless a bar is currently recorded as shown.
        MenuViewHolder instance = this.state;
        if(instance.menuView == null)
            return;

        CALMenuViewBase menuView = instance.menuView.get();
        int menuHeight = menuView.getMenuTotalHeightInPixels();
        // Off-screen placement: a bottom margin of minus the bar height, such as -300 for a 300 px
        // bar, moves the bar fully below the bottom edge under LEFT|BOTTOM gravity.
        Rect menuRect = new Rect(0, 0, 0, menuHeight * -1);

        if(instance.menuView == null)
            return;
        menuView = instance.menuView.get();
        menuHeight = menuView.getMenuTotalHeightInPixels();
        WindowManager windowManager = (WindowManager)menuView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidthInPixels = metrics.widthPixels;

        if(!animated)
        {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuView.getLayoutParams();
            layoutParams.leftMargin = menuRect.left;
            layoutParams.topMargin = menuRect.top;
            layoutParams.rightMargin = menuRect.right;
            layoutParams.bottomMargin = menuRect.bottom;
            layoutParams.width = screenWidthInPixels;
            layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            menuView.setLayoutParams(layoutParams);
            // The bar is also made GONE and forgotten at once, so isShowing turns false
            // immediately.
            menuView.setVisibility(View.GONE);
            instance.menuView = null;
        }
        else
        {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuView.getLayoutParams();
            float xEnd = menuRect.left - layoutParams.leftMargin;
            // The slide ends at the hidden position: from a bottom margin of 0 with a 300 px bar,
            // yEnd = 0 + 300 moves it down by its full height.
            float yEnd = layoutParams.bottomMargin - menuRect.bottom;
            TranslateAnimation translateAnimation = new TranslateAnimation(0, xEnd, 0, yEnd);
            translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnimation.setDuration(300);
            // Fill-after keeps the bar at the end position once the animation stops; the listener
            // receives what it needs to finish the hide.
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new MenuHideAnimationListener(instance, menuView, menuRect, menuHeight, callback, screenWidthInPixels));
            menuView.startAnimation(translateAnimation);
        }

        // Reached in both modes, so the callback hears of the start before any animation finishes.
        if (callback != null)
            callback.onAnimationStarted();
    }

    public final boolean isShowing()
    {
        return state.menuView != null;
    }

    /**
     * Shows the bar without a callback.
     */
    public final void show(Activity activity, boolean animated)
    {
        this.activity = activity;
        this.attachAndShow(activity, animated, (MenuViewHolder.MenuAnimationCallback)null);
    }

    public void attachAndShow(Activity activity, boolean animated, MenuViewHolder.MenuAnimationCallback callback) {
        this.activity = activity;
        MenuViewHolder instance = this.state;
        CALMenuViewBase menuView = this;
        int menuHeight = menuView.getMenuTotalHeightInPixels();
        // When animated, the bar starts below the bottom edge, with a bottom margin of minus its
        // height; otherwise it starts at its final position with all margins 0.
        Rect sourceMenuRect = new Rect(0, 0, 0, menuHeight * -1);
        Rect finalMenuRect = new Rect(0, 0, 0, 0);
        int targetMenuBarHeightInPixels = menuView.getMenuTotalHeightInPixels();
        // Full width, with the height from getMenuTotalHeightInPixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetMenuBarHeightInPixels);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidthInPixels = metrics.widthPixels;
        if(animated)
        {
            layoutParams.topMargin = sourceMenuRect.top;
            layoutParams.leftMargin = sourceMenuRect.left;
            layoutParams.rightMargin = sourceMenuRect.right;
            layoutParams.bottomMargin = sourceMenuRect.bottom;
        }
        else
        {
            layoutParams.topMargin = finalMenuRect.top;
            layoutParams.leftMargin = finalMenuRect.left;
            layoutParams.rightMargin = finalMenuRect.right;
            layoutParams.bottomMargin = finalMenuRect.bottom;
        }

        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // The parent is chosen in order: the edit-page menu container if it is visible, then the
        // container, both only in CALDesignIxriTraActivity. Otherwise the bar goes into the
        // activity's content view. A bar that is already attached only gets new params.
        if(menuView.getParent() == null) {

            if(activity instanceof CALDesignIxriTraActivity && activity.findViewById(R.id.container_edit_page_menu) != null &&
                    activity.findViewById(R.id.container_edit_page_menu).getVisibility() == View.VISIBLE)
                ((ViewGroup)activity.findViewById(R.id.container_edit_page_menu)).addView(menuView, layoutParams);
            else if(activity instanceof CALDesignIxriTraActivity && activity.findViewById(R.id.container) != null)
                ((ViewGroup)activity.findViewById(R.id.container)).addView(menuView, layoutParams);
            else
                activity.addContentView(menuView, layoutParams);
        }
        else
            menuView.setLayoutParams(layoutParams);
        // Needed because an immediate hide leaves the bar GONE.
        menuView.setVisibility(View.VISIBLE);
        if(!animated)
            instance.menuView = new WeakReference(menuView);
        else {
            float xEnd = finalMenuRect.left - sourceMenuRect.left;
            // yEnd = -h - 0 slides the bar up by its own height, from below the screen edge to its
            // final place.
            float yEnd = sourceMenuRect.bottom - finalMenuRect.bottom;
            TranslateAnimation translateAnimation = new TranslateAnimation(0, xEnd, 0, yEnd);
            translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnimation.setDuration(300);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new MenuSlideAnimationListener(instance, menuView, finalMenuRect, targetMenuBarHeightInPixels, callback, sourceMenuRect, screenWidthInPixels));
            menuView.startAnimation(translateAnimation);

            // Recorded as shown as soon as the slide starts, so isShowing is already true while it
            // animates.
            instance.menuView = new WeakReference(menuView);
        }

        if(callback != null)
            callback.onAnimationStarted();
    }

    /**
     * Height used by both show and hide; 0 in this class.
     */
    public int getMenuTotalHeightInPixels() {
        return 0;
    }

    public Activity getParentActivity() {
        return this.activity;
    }

    public CALMenuViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CALMenuViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
