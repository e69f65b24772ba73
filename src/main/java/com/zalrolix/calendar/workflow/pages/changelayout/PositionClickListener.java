/*
 * A click handler that dispatches on a type code. Type 0 returns a chosen theme position from the
 * theme screen; any other type opens the photo picker for a slot in a magnet fragment. The target
 * object must match the type, or the cast fails.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.content.Intent;
import android.view.View;

import app.garlevel.clicks.AddPhotoLogCallback;
import app.dispatch2.TaggedCallback;
import app.log.AnalyticsEvents;
import app.toggle.EventTracker;

import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment;

public final class PositionClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final int position;

    public PositionClickListener(int position, int type, Object target) {
        this.type = type;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // Every type other than 0 falls to the default branch.
        switch (type) {
            case 0: {
                CALSelectThemeActivity.ThemeAdapter host = (CALSelectThemeActivity.ThemeAdapter) target;
                CALSelectThemeActivity.ThemeSelectListener listener = host.listener;
                // With no listener set, a theme tap does nothing.
                if (listener != null) {
                    CALSelectThemeActivity activity = (CALSelectThemeActivity) ((TaggedCallback) listener).target;

                    AnalyticsEvents.sendAmplitudeEvent("Calendars.SelectTheme.Click");
                    Intent intent = new Intent();
                    intent.putExtra("themeClickPosition", position);
                    // -1 is Activity.RESULT_OK. The result is set before onBackPressed so it is
                    // delivered when the activity finishes.
                    activity.setResult(-1, intent);
                    activity.onBackPressed();
                }
                break;
            }
            // The position is used in the tracking message, the log callback and the picker call,
            // so the picker fills that slot.
            default: {
                MagnetFragment magnetFragment = (MagnetFragment) target;
                String message = "PCU Magnet - add photo " + position + " - OnClickListener";
                AddPhotoLogCallback callback = new AddPhotoLogCallback(position);
                EventTracker.trackEvent(message, "", callback);
                magnetFragment.openPhotoPicker(magnetFragment.getActivity(), position);
                break;
            }
        }
    }
}
