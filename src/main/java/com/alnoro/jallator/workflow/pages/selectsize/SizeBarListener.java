/*
 * Passes size picks from a SizesViewBar to SelectSizeActivity.selectSize, and snaps the bar to an
 * item after a scroll. The snap scans the bar's gapViews for the first item whose left edge is
 * near the scroll position. It then posts the current-index update, the smooth scroll and the
 * arrow refresh to the UI thread.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

public final class SizeBarListener implements SizesViewBar.SizeSelectListener {
    public final SelectSizeActivity activity;

    public SizeBarListener(SelectSizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeSelected(String sizeString) {
        activity.selectSize(sizeString);
    }

    @Override
    public void onSizeScrolled(final SizesViewBar bar, int scrollX) {
        int index = 0;
        // While the bar's scrolling flag is set, this call only clears the flag and returns, so
        // the snap happens on a later call.
        if (bar.scrolling) {
            // Scrolling not ended yet.
            bar.scrolling = false;
            return;
        }

        for (int i = 0; i < bar.gapViews.length; i++) {
            final int itemWidth = bar.isEaselItem(i) ? bar.itemWidth * 2 : bar.itemWidth;
            // Snap to the item whose left edge lies within half an item width of the scroll position
            if ((Math.abs(bar.gapViews[i].getLeft() - scrollX) <= (itemWidth / 2) && Math.abs(bar.gapViews[i].getLeft() - scrollX) > 5) || scrollX == 0) {
                index = i;
                int tmp = index;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int endIndex = bar.getVisibleEndIndex(tmp);
                        if (endIndex >= 0) {
                            // Scroll to neareast item within boundry message
                            final int scrollXFinal = bar.gapViews[endIndex].getLeft();
                            // Left plus width is the item's right edge, so the bar scrolls to
                            // where that item ends.
                            final int finalScrollX = scrollXFinal + (bar.gapViews[endIndex].getRight() - bar.gapViews[endIndex].getLeft());

                            // Do scroll
                            bar.setcurItemIndex(endIndex);
                            bar.scrollView.smoothScrollTo(finalScrollX, 0);
                            bar.updateArrows(endIndex);
                        } else {
                            bar.setcurItemIndex(tmp);
                            // Scroll to normal point
                            bar.scrollView.smoothScrollTo(bar.gapViews[tmp].getLeft(), 0);
                            bar.updateArrows(tmp);
                        }
                    }
                });

                break;
            }
        }
    }

}
