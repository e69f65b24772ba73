package helpers;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alnoro.jallator.workflow.pages.fpyw.FreePrintYourWorldActivity;

/**
 * Once the free-prints screen is laid out and its banner GIF is shown, gives the banner the
 * height that keeps the GIF's aspect ratio at the banner's width, then stops listening.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FreePrintYourWorldActivity activity;
    public final int kind;

    public LayoutListener(FreePrintYourWorldActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onGlobalLayout() {
        Drawable drawable = activity.bannerView.getDrawable();
        int width = activity.bannerView.getWidth();
        if (drawable == null || width == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        activity.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ViewGroup.LayoutParams params = activity.bannerView.getLayoutParams();
        params.height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        activity.bannerView.setLayoutParams(params);
    }
}
