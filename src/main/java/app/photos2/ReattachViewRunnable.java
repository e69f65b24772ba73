/*
 * Runnable that moves a SizesViewBar's sale badge into the bar's container layout using the given
 * layout parameters.
 */
package app.photos2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alnoro.jallator.workflow.pages.selectsize.SizesViewBar;

public final class ReattachViewRunnable implements Runnable {

    public final SizesViewBar sizesViewBar;

    public final FrameLayout.LayoutParams layoutParams;

    public ReattachViewRunnable(SizesViewBar sizesViewBar, FrameLayout.LayoutParams layoutParams) {
        this.sizesViewBar = sizesViewBar;
        this.layoutParams = layoutParams;
    }

    @Override
    public final void run() {
        View view = this.sizesViewBar.saleBadge;
        // A view can have only one parent, and addView throws IllegalStateException otherwise. The
        // badge is therefore detached from any current parent first.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) this.sizesViewBar.saleBadge.getParent()).removeView(this.sizesViewBar.saleBadge);
        }
        SizesViewBar sizesViewBar = this.sizesViewBar;
        sizesViewBar.containerLayout.addView(sizesViewBar.saleBadge, this.layoutParams);
    }
}
