/*
 * Moves a menu view out of sight with an animation and tidies its layout afterwards. When the
 * animation starts, the margins are cleared and the view gets the fixed width with gravity 83.
 * When it ends, the endRect margins are applied, the width goes back to match parent (-1), the
 * view is set GONE and the shared WeakMenuHolder loses its menu reference.
 */
package com.zalrolix.screens.garlevel.upsell.menu;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public final class HideAnimationListener implements Animation.AnimationListener {
    public final WDMenuViewBase menuView;
    public final Rect endRect;
    public final int width;
    public final WeakMenuHolder togglePeer;

    public HideAnimationListener(final WeakMenuHolder holder, final WDMenuViewBase menuView, final Rect endRect, final int unused, final int width) {
        this.togglePeer = holder;
        this.menuView = menuView;
        this.endRect = endRect;
        this.width = width;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        // Clearing the animation first means the final layout is not drawn with the animation's
        // transform still applied.
        this.menuView.clearAnimation();
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.menuView.getLayoutParams();
        layoutParams.leftMargin = this.endRect.left;
        layoutParams.topMargin = this.endRect.top;
        layoutParams.rightMargin = this.endRect.right;
        layoutParams.bottomMargin = this.endRect.bottom;
        layoutParams.width = -1;
        layoutParams.gravity = 83;
        this.menuView.setLayoutParams(layoutParams);
        this.menuView.setVisibility(View.GONE);
        // Dropping the holder's reference records that no menu is held once this one is hidden.
        this.togglePeer.menuView = null;
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.menuView.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.width = this.width;
        layoutParams.gravity = 83;
        this.menuView.setLayoutParams(layoutParams);
    }
}
