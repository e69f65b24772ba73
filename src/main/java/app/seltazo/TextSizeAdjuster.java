/*
 * Runnable that shrinks a TextView's text when the given string wraps into many lines under the
 * view's current layout settings. Eight or more lines set the size to 80 percent of the base, and
 * seven lines set it to 90 percent. Six or fewer lines leave the size unchanged. For example, a
 * base of 20 px with nine lines gives 16 px.
 */
package app.seltazo;

import android.util.TypedValue;
import android.widget.TextView;

import java.util.List;

import app.ui3.TextLayoutUtils;

public final class TextSizeAdjuster implements Runnable {
    public final TextView textView;
    public final String s;
    public final float baseTextSize;

    public TextSizeAdjuster(TextView tv, String s, float baseTextSize) {
        this.textView = tv;
        this.s = s;
        this.baseTextSize = baseTextSize;
    }

    @Override
    public final void run() {
        TextView tv = textView;
        String s = this.s;
        float baseTextSize = this.baseTextSize;
        // Without a layout the line count cannot be measured, so the run does nothing.
        if (tv.getLayout() != null) {
            TextLayoutUtils.TextLayoutParams.Builder b = TextLayoutUtils.TextLayoutParams.Builder.from(tv);
            List<CharSequence> txts = TextLayoutUtils.getTextLines(s, new TextLayoutUtils.TextLayoutParams(b));
            if (txts.size() >= 8) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * 0.8f);
            } else if (txts.size() > 6) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * 0.9f);
            }
        }
    }
}
