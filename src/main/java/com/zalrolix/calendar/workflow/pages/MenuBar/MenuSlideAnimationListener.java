/*
 * Slides a menu view between two placements through a framework Animation, using FrameLayout
 * margins anchored at the bottom-left corner. At the start, the view takes the start rectangle's
 * margins and a fixed width. At the end, it takes the target rectangle's margins and the parent's
 * full width, and then the optional callback fires. Unlike the hide listener, it leaves the view
 * visible and the holder's reference untouched.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public final class MenuSlideAnimationListener implements Animation.AnimationListener {
    public final MenuViewHolder owner;
    public final CALMenuViewBase view;
    public final Rect targetRect;
    public final MenuViewHolder.MenuAnimationCallback callback;
    public final Rect startRect;
    public final int width;

    public MenuSlideAnimationListener(MenuViewHolder owner, CALMenuViewBase _view, Rect _targetRect, int unusedValue, MenuViewHolder.MenuAnimationCallback _callback, Rect _startRect, int _width) {
        this.owner = owner;
        view = _view;
        targetRect = _targetRect;
        callback = _callback;
        startRect = _startRect;
        width = _width;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        view.clearAnimation();
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) view.getLayoutParams();
        lps.topMargin = targetRect.top;
        lps.leftMargin = targetRect.left;
        lps.rightMargin = targetRect.right;
        lps.bottomMargin = targetRect.bottom;
        // Once the animation ends, MATCH_PARENT replaces the fixed width, so the left and right
        // margins now set the view's width.
        lps.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lps.gravity = Gravity.BOTTOM | Gravity.LEFT;
        view.setLayoutParams(lps);
        MenuViewHolder.MenuAnimationCallback cb = callback;
        if (cb != null) {
            owner.getClass();
            cb.onAnimationComplete();
        }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) view.getLayoutParams();
        lps.topMargin = startRect.top;
        lps.leftMargin = startRect.left;
        lps.rightMargin = startRect.right;
        lps.bottomMargin = startRect.bottom;
        // Nudge the start margins one pixel toward the target
        if (targetRect.left < startRect.left) {
            lps.leftMargin -= 1;
        } else if (targetRect.left > startRect.left) {
            lps.leftMargin += 1;
        }
        if (targetRect.bottom < startRect.bottom) {
            lps.bottomMargin -= 1;
        } else if (targetRect.bottom > startRect.bottom) {
            lps.bottomMargin += 1;
        }
        lps.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lps.width = width;
        view.setLayoutParams(lps);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
