/*
 * Runnable that, when run, tells the host activity to show its card fragment. It keeps a reference
 * to the activity until it is run or released.
 */
package app.sylenia.listeners;

import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity;

public final class ActivityRefreshRunnable implements Runnable {

    public final MDSyleNiaActivity activity;

    public ActivityRefreshRunnable(MDSyleNiaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showFragment(activity.cardFragment);
    }
}
