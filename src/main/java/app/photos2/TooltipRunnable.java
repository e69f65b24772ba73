/*
 * Runnable that shows or updates SelectSizeActivity's size tooltip in a PopupWindow kept on the
 * activity. On the first run it builds the window, choosing a retro or standard layout and width
 * from the size code, and fills in the title text. Later runs reuse that window's views. Every run
 * then positions the tooltip through updateTooltipPosition and registers a ScrollTooltipListener
 * on the sizes bar, so the tooltip follows scrolling.
 */
package app.photos2;

import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.display.ScreenUtils;
import app.font2.FontConfig;

import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

public final class TooltipRunnable implements Runnable {

    public final SelectSizeActivity activity;

    public final String sizeCode;

    public final CharSequence message;

    public TooltipRunnable(SelectSizeActivity selectSizeActivity, String str, CharSequence charSequence) {
        this.activity = selectSizeActivity;
        this.sizeCode = str;
        this.message = charSequence;
    }

    @Override
    public final void run() {
        TextView textView;
        String str = this.sizeCode;
        ImageView tailView;
        boolean isRetro = UpsellSizeCatalog.isRetroType(str);
        SelectSizeActivity selectSizeActivity = this.activity;
        PopupWindow popupWindow = selectSizeActivity.tooltipWindow;
        // The window is created once and stored on the activity, so later runs skip inflation and
        // only reposition it.
        if (popupWindow == null) {
            selectSizeActivity.tooltipWindow = new PopupWindow(this.activity);
            View contentView;
            if (isRetro) {
                contentView = LayoutInflater.from(this.activity).inflate(R.layout.fp_layout_retro_tip, (ViewGroup) null);
                int dimensionPixelSize = this.activity.getResources().getDimensionPixelSize(R.dimen.retro_tool_tip_width);
                // Retro width is one and a half size tabs plus half the tooltip width plus 10dp.
                // Take itemWidth 101, a 200px tooltip and 30px for 10dp: 303/2 gives 151, plus 100
                // plus 30, which is 281.
                int offset = (this.activity.getSizesBar().itemWidth * 3) / 2;
                this.activity.tooltipWindow.setWidth(offset + (dimensionPixelSize / 2) + ScreenUtils.dp2px(10.0f));
                this.activity.tooltipWindow.setOutsideTouchable(true);
                // Only the retro tooltip is dismissed by outside touches, and only it gets a
                // dismiss listener.
                this.activity.tooltipWindow.setOnDismissListener(new PopupDismissListener(this));
            } else {
                contentView = LayoutInflater.from(this.activity).inflate(R.layout.content_sale8x10_tooltip, (ViewGroup) null);
                SelectSizeActivity sizeActivity = this.activity;
                // The standard width is the anchor's measured width minus 52dp, so it depends on
                // the anchor having been measured already.
                sizeActivity.tooltipWindow.setWidth(sizeActivity.tooltipAnchor.getMeasuredWidth() - ScreenUtils.dp2px(52.0f));
            }
            // -2 is WRAP_CONTENT, so the height follows the content. The transparent background
            // leaves only the inflated layout visible.
            this.activity.tooltipWindow.setHeight(-2);
            this.activity.tooltipWindow.setBackgroundDrawable(new ColorDrawable(this.activity.getResources().getColor(android.R.color.transparent)));
            ImageView imageView = contentView.findViewById(R.id.iv_tooltip_tail);
            TextView titleView = contentView.findViewById(R.id.tv_tooltip_title);
            if (isRetro) {
                // The first line of the retro tooltip is shown in bold
                SpannableString spannableString = new SpannableString(this.message);
                // A message made only of newlines splits to an empty array, hence the length
                // check. StyleSpan(1) applies Typeface.BOLD from index 0 to the end of the first
                // line.
                String[] lines = this.message.toString().split("\n");
                if (lines.length > 0) {
                    spannableString.setSpan(new StyleSpan(1), 0, lines[0].length(), 33);
                }
                titleView.setText(spannableString);
                // The font is applied only when loadFont returns non-null; otherwise the default
                // typeface stays.
                FontConfig font = this.activity.loadFont("fonts/KiwiMaru-Medium.ttf");
                if (font != null) {
                    titleView.setTypeface(font.getTypeface());
                }
            } else {
                titleView.setText(this.message);
            }
            titleView.setOnClickListener(new DispatchingClickListener(0, this, str));
            this.activity.tooltipWindow.setContentView(contentView);
            textView = titleView;
            tailView = imageView;
        } else {
            // On reuse, the same title and tail views are looked up by id in the existing content
            // view.
            tailView = popupWindow.getContentView().findViewById(R.id.iv_tooltip_tail);
            textView = this.activity.tooltipWindow.getContentView().findViewById(R.id.tv_tooltip_title);
        }
        SelectSizeActivity.updateTooltipPosition(this.activity, textView, tailView, str, isRetro);
        // The scroll listener is replaced on every run, so it stays bound to the current views and
        // size code.
        this.activity.getSizesBar().scrollView.setOnScrollChangeListener(new ScrollTooltipListener(this, textView, tailView, str, isRetro));
    }
}
