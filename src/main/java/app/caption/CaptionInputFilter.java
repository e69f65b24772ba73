/*
 * Screens text typed or pasted into a caption field in three stages before Android inserts it. The
 * inserted slice first goes to an emoji check that receives the field, caption, page, sibling
 * captions, listener and layout map; any change from that check rejects the insertion outright. A
 * font code-point filter and an RTL filter follow, and their output may replace the input.
 * Returning null leaves the insertion as typed.
 */
package app.caption;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CaptionTextFitter;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.EditCaptionHelper;

import java.util.HashMap;
import java.util.List;

import app.config.ViewUtils;
import app.ui.callbacks.CalendarEditListener;

public final class CaptionInputFilter implements InputFilter
{
    /**
     * All fields are set once by the constructor and only read, either as arguments to the emoji
     * check or for the caption's font ranges.
     */
    public CALCaption caption;
    public int captionIndex;
    public int column;
    public EditText editText;
    public CalendarEditListener listener;
    public CALPage page;
    public int row;
    public HashMap<String, CaptionTextFitter.TextLayoutConfig> validationMap;
    public List<CALCaption> captions;
    
    public CaptionInputFilter(final EditText editText, final CALCaption caption, final CALPage page, final List<CALCaption> captions, final int captionIndex, final CalendarEditListener listener, final HashMap<String, CaptionTextFitter.TextLayoutConfig> validationMap, final int row, final int column) {
        super();
        this.editText = editText;
        this.caption = caption;
        this.page = page;
        this.captions = captions;
        this.captionIndex = captionIndex;
        this.listener = listener;
        this.validationMap = validationMap;
        this.row = row;
        this.column = column;
    }
    
    @Override
    public final CharSequence filter(final CharSequence s, int start, int end, final Spanned dest, final int dstart, final int dend) {
        final String filterRemoveEmoji = s.subSequence(start, end).toString();
        // The check is compared against the exact slice, so an emoji check that trims even one
        // char blocks the whole insertion by returning an empty string.
        if (!filterRemoveEmoji.equals(EditCaptionHelper.emojExcludeFilter(this.page, this.captions, this.captionIndex, filterRemoveEmoji, this.editText, this.caption, this.listener, this.validationMap, this.row, this.column))) {
            return "";
        }
        // Filters by code point against the caption font's character ranges. A changed result is
        // handled just below.
        final String rtlExclueFilter = ViewUtils.filterBaseOnCodePoint("", "", filterRemoveEmoji, this.caption.getFont().spanRanges);
        if (!TextUtils.equals(rtlExclueFilter, filterRemoveEmoji)) {
            // Filtered text is only kept when it replaces the whole, empty field
            if (s.length() == end - start && start == 0 && end == s.length() && dstart == 0 && dend == 0) {
                return rtlExclueFilter;
            }
            return "";
        }
        // Reached only when the code-point filter changed nothing, so the RTL filter sees the
        // original slice.
        final String rtlFiltered = EditCaptionHelper.RTLExcludeFilter(rtlExclueFilter);
        if (!rtlExclueFilter.equals(rtlFiltered)) {
            return rtlFiltered;
        }
        return null;
    }
}
