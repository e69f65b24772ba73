/*
 * Scroll handler that keeps the size tooltip aligned with the sizes bar. On every scroll it
 * recomputes the tooltip position through SelectSizeActivity.updateTooltipPosition. It uses the
 * title view, tail view, size code and retro flag captured when TooltipRunnable installed it.
 */
package app.photos2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;

public final class ScrollTooltipListener implements View.OnScrollChangeListener {

    public final TooltipRunnable tooltipRunnable;

    public final TextView titleView;

    public final ImageView tailView;

    public final String sizeCode;

    public final boolean isRetro;

    public ScrollTooltipListener(TooltipRunnable tooltipRunnable, TextView textView, ImageView imageView, String str, boolean isRetro) {
        this.tooltipRunnable = tooltipRunnable;
        this.titleView = textView;
        this.tailView = imageView;
        this.sizeCode = str;
        this.isRetro = isRetro;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        TextView textView = this.titleView;
        // The scroll offsets are ignored; only the stored views and flags are passed, and the
        // activity comes from the runnable.
        SelectSizeActivity.updateTooltipPosition(this.tooltipRunnable.activity, textView, this.tailView, this.sizeCode, this.isRetro);
    }
}
