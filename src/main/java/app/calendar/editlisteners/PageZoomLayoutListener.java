/*
 * Zooms the page centre container onto a title field once the field has been laid out. On its
 * first layout pass it removes itself, measures the field and stores a scale, pivot and vertical
 * shift on the fragment, then applies them to the container. The scale makes the field's width
 * match the target width. The pivot sits at the container's horizontal middle and the field's
 * vertical middle. The shift lifts the page by a fixed dip offset that depends on orientation.
 */
package app.calendar.editlisteners;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.log.Logger;

import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditPageFragment;

/** Listener to watch for page zoom layout change. */
public final class PageZoomLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final CALEditPageFragment fragment;

    public final TextView titleView;

    public final float targetWidth;

    public PageZoomLayoutListener(CALEditPageFragment pageFragment,
                                  TextView editText, float textWidth) {
        fragment = pageFragment;
        titleView = editText;
        targetWidth = textWidth;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the zoom is worked out once, not on every later layout pass.
        titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        float editWidth = titleView.getWidth();
        float editHeight = titleView.getHeight();
        // A zero width would make the scale divide by zero, so the fragment's earlier zoom values
        // are kept and applied again below.
        if (editWidth == 0f) {
            Logger.e("CALEditPageFragment", "zoomPageView--->edit_width==0");
        } else {
            // Example: a target width of 900 over a field width of 300 gives a scale of 3.
            fragment.zoomScale = (targetWidth) / editWidth;
            // Integer division, so a container width of 1081 gives a pivot of 540.
            fragment.zoomPivotX = fragment.pageCenterContainer.getWidth() / 2;
            FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) titleView.getLayoutParams());
            float titleTop = lp.topMargin;
            // Top margin plus half the height puts the pivot at the field's vertical centre within
            // its frame.
            fragment.zoomPivotY = titleTop + editHeight / 2f;
            if (!fragment.isLandscape()) {
                int offset = 160;
                // Portrait: half the field height minus 160 dp in pixels; e.g. a height of 100 at
                // 3x density gives 50 - 480 = -430.
                fragment.zoomTranslationY = editHeight / 2f + ScreenUtils
                        .dipToPixels(AppState.getApplication(), offset) * -1;
            } else {
                int offset = 80;
                // Landscape uses only -80 dp, with no half-height term.
                fragment.zoomTranslationY = ScreenUtils
                        .dipToPixels(AppState.getApplication(), offset) * -1;
            }
        }

        fragment.pageCenterContainer.setPivotX(fragment.zoomPivotX);
        fragment.pageCenterContainer.setPivotY(fragment.zoomPivotY);
        fragment.pageCenterContainer.setScaleX(fragment.zoomScale);
        fragment.pageCenterContainer.setScaleY(fragment.zoomScale);
        fragment.pageCenterContainer.setTranslationY(fragment.zoomTranslationY);
    }
}
