package app.galnovio;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ImageItemUnit;
import com.zalrolix.views.quadavik.PCUPhotoBindListener;
import com.zalrolix.views.quadavik.PCUPhotoClickBinder;

/**
 * Work posted to run after the current layout pass; kind picks the branch, target is the owner.
 */
public final class DelayedRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DelayedRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // A photo was set in a slot: captions without their own color take it again from the
            // image behind them.
            case 11:
                ((PCUPhotoClickBinder) target).view.refreshCaptionColors();
                break;
            case 12:
                ((PCUPhotoBindListener) target).view.refreshCaptionColors();
                break;
            // An image item unit was bound: once laid out, its icon is made square, its height
            // taking its width.
            case 13: {
                AppCompatImageView icon = ((ImageItemUnit) target).getBinding().icon;
                icon.getLayoutParams().height = icon.getWidth();
                icon.requestLayout();
                break;
            }
            default:
                break;
        }
    }
}
