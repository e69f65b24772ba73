/*
 * Repositions a menu view between two margin sets around an animation and leaves it visible. At
 * the start the view takes the startRect margins, with left and bottom nudged one pixel toward
 * endRect, plus the fixed width and gravity 83. At the end it takes the endRect margins and a
 * match-parent width (-1). Unlike HideAnimationListener, it neither hides the view nor touches the
 * WeakMenuHolder.
 */
package com.zalrolix.screens.garlevel.upsell.menu;

import android.graphics.Rect;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public final class MarginAnimationListener implements Animation.AnimationListener {
    public final WDMenuViewBase menuView;
    public final Rect endRect;
    public final Rect startRect;
    public final int width;
    public final WeakMenuHolder togglePeer;

    public MarginAnimationListener(final WeakMenuHolder holder, final WDMenuViewBase menuView, final Rect endRect, final int unused, final Rect startRect, final int width) {
        this.togglePeer = holder;
        this.menuView = menuView;
        this.endRect = endRect;
        this.startRect = startRect;
        this.width = width;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        this.menuView.clearAnimation();
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.menuView.getLayoutParams();
        layoutParams.topMargin = this.endRect.top;
        layoutParams.leftMargin = this.endRect.left;
        layoutParams.rightMargin = this.endRect.right;
        layoutParams.bottomMargin = this.endRect.bottom;
        // The width returns to -1 (match parent), replacing the fixed width set when the animation
        // started.
        layoutParams.width = -1;
        layoutParams.gravity = 83;
        this.menuView.setLayoutParams(layoutParams);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.menuView.getLayoutParams();
        layoutParams.topMargin = this.startRect.top;
        layoutParams.leftMargin = this.startRect.left;
        layoutParams.rightMargin = this.startRect.right;
        layoutParams.bottomMargin = this.startRect.bottom;
        // move one pixel from the start margins toward the end margins
        if (this.endRect.left < layoutParams.leftMargin) {
            layoutParams.leftMargin--;
        }
        else if (this.endRect.left > layoutParams.leftMargin) {
            layoutParams.leftMargin++;
        }
        if (this.endRect.bottom < layoutParams.bottomMargin) {
            layoutParams.bottomMargin--;
        }
        else if (this.endRect.bottom > layoutParams.bottomMargin) {
            layoutParams.bottomMargin++;
        }
        layoutParams.gravity = 83;
        layoutParams.width = this.width;
        this.menuView.setLayoutParams(layoutParams);
    }
}
