/*
 * Handles taps on drawer controls of the start screen, with the int given at construction choosing
 * the action. Type 0 dismisses the activity's mcPoDialog at once and makes two tracking calls. The
 * other types post a task onto activity.drawerLayout to run 200 ms later, but only when that
 * layout is non-null and, for type 3 and any higher value, only when the network check passes.
 */
package app.drawer;

import android.view.View;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager;

import app.analytics4.CaptionAlignConsumer;
import app.common.PreferenceStore;
import solnovik.McMenuTracker;

public final class DrawerClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1, 2 and 3 have their own cases and any other value takes
     * the default branch.
     */
    public final int type;
    public final StartActivity activity;

    public DrawerClickListener(StartActivity startActivity, int i) {
        this.type = i;
        this.activity = startActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                this.activity.mcPoDialog.dismiss();
                McMenuTracker.trackMCPoClose();
                McMenuTracker.ampTrackMcMenuPODismissed();
                return;
            case 1:
                if (activity.drawerLayout != null) {
                    RewardsManager.getInstance().getClass();
                    // The flag is stored when the tap happens, not when the posted task runs 200
                    // ms later.
                    PreferenceStore.instance().putBoolean("is_drawer_reward_clicked", true);
                    activity.drawerLayout.postDelayed(new DrawerActionTask2(activity, 6), 200L);
                    return;
                }
                return;
            case 2:
                if (activity.drawerLayout != null) {
                    activity.drawerLayout.postDelayed(new DrawerActionTask(activity, 2), 200L);
                    return;
                }
                return;
            case 3:
                // getClass() throws a NullPointerException here if activity is null, before the
                // network check runs.
                activity.getClass();
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(activity) && activity.drawerLayout != null) {
                    activity.drawerLayout.postDelayed(new StartActivityDelayedRunnable(activity, 4), 200L);
                    return;
                }
                return;
            default:
                activity.getClass();
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(activity) && activity.drawerLayout != null) {
                    activity.drawerLayout.postDelayed(new DrawerActionTask(activity, 1), 200L);
                    return;
                }
                return;
        }
    }
}
