/*
 * Timer task that polls until the product factory has products, then hands control to the loading
 * workflow.
 */
package app.upsell;

import app.upsell4.MDProductFactory;

import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity;

import java.util.TimerTask;

public final class LoadingPollTask extends TimerTask {
    public final LoadingActivity activity;

    public LoadingPollTask(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (MDProductFactory.getInstance().hasProducts()) {
            // Cancelling before proceeding stops later ticks from calling proceedWorkflow again.
            cancel();
            activity.proceedWorkflow();
        }
    }
}
