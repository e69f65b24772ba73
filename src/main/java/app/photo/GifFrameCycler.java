/*
 * Advances the animation by one page: it shows the frame container whose index matches the page
 * counter, hides all others, then posts a fresh instance after pageDuration and stores it in
 * hideRunnable.
 */
package app.photo;

import android.view.View;

import com.zalrolix.screens.garlevel.upsell.product.pca.MDAnimationGifPCAActivity;

/** Shows the next page of the animation and schedules itself again. */
public final class GifFrameCycler implements Runnable {
    public final MDAnimationGifPCAActivity activity;

    public GifFrameCycler(MDAnimationGifPCAActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Post-increment plus modulo cycles through the pages. Example: with 3 background photos
        // and currentPage 4, page 1 is shown and currentPage becomes 5.
        int pageId = activity.currentPage++ % activity.backgroundPhotos.length;

        for (int i = 0; i < activity.frameContainers.length; i++) {
            if (i == pageId) {
                activity.frameContainers[i].setVisibility(View.VISIBLE);
            } else {
                activity.frameContainers[i].setVisibility(View.GONE);
            }
        }
        activity.hideRunnable = new GifFrameCycler(activity);
        activity.gifContainer.postDelayed(activity.hideRunnable, activity.pageDuration);
    }
}
