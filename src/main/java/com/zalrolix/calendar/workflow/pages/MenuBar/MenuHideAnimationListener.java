/*
 * Animates a menu view closed through a framework Animation. At the start, the view is pinned to
 * the bottom-left corner with zero margins and a fixed pixel width. At the end, its margins take
 * the target rectangle, its width stretches to the parent, it is hidden with GONE, and the
 * holder's reference is cleared before the optional callback fires.
 */
package com.zalrolix.calendar.workflow.pages.MenuBar;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public final class MenuHideAnimationListener implements Animation.AnimationListener {
    public final MenuViewHolder owner;
    public final CALMenuViewBase view;
    public final Rect targetRect;
    public final MenuViewHolder.MenuAnimationCallback callback;
    public final int width;

    public MenuHideAnimationListener(MenuViewHolder menuViewHolder, CALMenuViewBase _view, Rect _targetRect, int unusedValue, MenuViewHolder.MenuAnimationCallback _callback, int _width) {
        owner = menuViewHolder;
        view = _view;
        targetRect = _targetRect;
        callback = _callback;
        width = _width;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Detaches the finished animation before the layout is rewritten, so the final placement
        // comes from the params alone.
        view.clearAnimation();
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The rectangle's four sides are copied as margins, not coordinates, so right and bottom
        // are distances from the parent's edges.
        lps.leftMargin = targetRect.left;
        lps.topMargin = targetRect.top;
        lps.rightMargin = targetRect.right;
        lps.bottomMargin = targetRect.bottom;
        lps.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lps.gravity = Gravity.BOTTOM | Gravity.LEFT;
        view.setLayoutParams(lps);
        view.setVisibility(View.GONE);
        // Cleared before the callback runs, so any code in the callback already sees no current
        // menu view.
        owner.menuView = null;
        MenuViewHolder.MenuAnimationCallback cb = callback;
        if (cb != null) {
            cb.onAnimationComplete();
        }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Zero margins with BOTTOM|LEFT gravity put the view flush against the parent's
        // bottom-left corner while it animates.
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) view.getLayoutParams();
        lps.topMargin = 0;
        lps.leftMargin = 0;
        lps.rightMargin = 0;
        lps.bottomMargin = 0;
        lps.width = width;
        lps.gravity = Gravity.BOTTOM | Gravity.LEFT;
        view.setLayoutParams(lps);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
