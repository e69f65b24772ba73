/*
 * Scroll-end listener for the sizes bar. On touch-up it clears the bar's scrolling flag, and it
 * forwards each item change with its scroll value to the bar's listener when one is set.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

public final class ScrollCallback implements FixedHorizontalScrollView.ScrollEndListener {
    public final SizesViewBar bar;

    public ScrollCallback(SizesViewBar sizesViewBar) {
        this.bar = sizesViewBar;
    }

    @Override
    public final void onTouchUp() {
        this.bar.scrolling = false;
    }

    @Override
    public final void onItemChanged(int scrollX) {
        if (this.bar.listener != null) {
            this.bar.listener.onSizeScrolled(this.bar, scrollX);
        }
    }
}
