/*
 * Dismiss listener for the identify dialog whose only action is logging the continue-button
 * analytics event, whichever way the dialog was dismissed, including cancel.
 */
package app.identify;

import android.content.DialogInterface;

import app.log.AnalyticsEvents;
import com.zalrolix.fp.commonbusiness.pornidentify.PornIdentifyActivity;

public final class PornIdentifyDismissListener
        implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface DialogInterface) {
        int i = PornIdentifyActivity.DEFAULT_MODE;
        AnalyticsEvents.prisonRestrictionsRulesContinueButtonTapped();
    }
}
