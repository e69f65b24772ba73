/*
 * A clickable text span that, when tapped, logs a learn-more analytics event and opens a promo
 * overlay dialog over the given activity. The dialog is made cancelable and shown, and on
 * dismissal its listener logs a continue event.
 */
package app.identify;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import app.log.AnalyticsEvents;
import com.zalrolix.fp.commonbusiness.pornidentify.PornIdentifyActivity;

public final class LearnMoreSpan extends ClickableSpan {

    public final PornIdentifyActivity activity;

    public LearnMoreSpan(PornIdentifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(@NonNull View view) {
        AnalyticsEvents.prisonRestrictionsRulesLearnMoreTapped();
        PornIdentifyActivity activity = this.activity;
        int i = PornIdentifyActivity.DEFAULT_MODE;
        activity.getClass();
        // Each click creates a new dialog and overwrites dataLoader, so the field only holds the
        // most recent one.
        activity.dataLoader = new PornIdentifyDialog(activity);
        activity.dataLoader.setCancelable(true);
        activity.dataLoader.show();
        activity.dataLoader.setOnDismissListener(new PornIdentifyDismissListener());
    }
}
