/*
 * Focus listener for caption fields. When the field gains focus, it tints the field's parent with
 * invalid_caption_color if the field's CaptionTag has fitsLimit false, and with button_light_color
 * otherwise, then calls the activity's showAlroLio. When focus is lost, it makes the parent
 * transparent. The field's parent must be a View.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.view.View;

import com.zalrolix.fpuk.R;

public final class SpineFocusChangeListener implements View.OnFocusChangeListener {
    public final CALEditSpineTextActivity activity;

    public SpineFocusChangeListener(CALEditSpineTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // a caption that does not fit its limit is highlighted as invalid
            if (v.getTag() != null && v.getTag() instanceof CALEditSpineTextActivity.CaptionTag
                    && !((CALEditSpineTextActivity.CaptionTag) v.getTag()).fitsLimit) {
                ((View) v.getParent()).setBackgroundResource(R.color.invalid_caption_color);
            } else {
                ((View) v.getParent()).setBackgroundResource(R.color.button_light_color);
            }
            // Runs only when focus is gained, after the background is set.
            activity.showAlroLio();
        } else {
            ((View) v.getParent()).setBackgroundResource(android.R.color.transparent);
        }
    }
}
