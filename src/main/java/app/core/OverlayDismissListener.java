/*
 * Reacts to the promo overlay closing. It first clears the manager's showing flag and posts the
 * hidden state, then branches on customer status. New customers, on first launch or not, get the
 * action_show_mcrib local broadcast. Each of the three cases logs a different analytics event with
 * the overlay's description.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import app.analytics4.AmplitudeEvents;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.jallator.PurpleRainApp;

public final class OverlayDismissListener implements DialogInterface.OnDismissListener {
    public final PromoOverlayManager presenter;

    public OverlayDismissListener(PromoOverlayManager manager) {
        this.presenter = manager;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        presenter.isOverlayShowing = false;
        presenter.postOverlayState(false);

        // The first-launch check must come before the plain new-customer check; otherwise first
        // launches would log the new-user event instead.
        if (presenter.isFirstLaunch() && presenter.isNewCustomer()) {
            LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance())
                    .sendBroadcast(new Intent("action_show_mcrib"));
            AmplitudeEvents.firstLaunchOverlayHidden(presenter.getPoDescription());
        } else if (presenter.isNewCustomer()) {
            LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance())
                    .sendBroadcast(new Intent("action_show_mcrib"));
            AmplitudeEvents.newUserOverlayHidden(presenter.getPoDescription());
        } else {
            AmplitudeEvents.returningUserOverlayHidden(presenter.getPoDescription());
        }
    }
}
