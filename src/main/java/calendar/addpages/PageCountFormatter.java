/*
 * Turns a number picker value into plain decimal text; formatType is kept, but case 0 and the
 * default branch both return String.valueOf(value), e.g. 7 becomes "7".
 */
package calendar.addpages;

import android.widget.NumberPicker;

public final class PageCountFormatter implements NumberPicker.Formatter {
    public final int formatType;

    public PageCountFormatter(int formatType) {
        this.formatType = formatType;
    }

    @Override // android.widget.NumberPicker.Formatter
    public final String format(int value) {
        switch (this.formatType) {
            case 0:
                return String.valueOf(value);
            default:
                return String.valueOf(value);
        }
    }
}
