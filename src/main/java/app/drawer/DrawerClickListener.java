package app.drawer;

import android.view.View;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager;

import app.analytics4.CaptionAlignConsumer;
import app.common.PreferenceStore;
import solnovik.McMenuTracker;

/**
 * One listener per drawer entry, chosen by type. Except for case 0, each action is posted on
 * drawerLayout after 200 ms and dropped when drawerLayout is null.
 */
public final class DrawerClickListener implements View.OnClickListener {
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
                // This runs immediately, not delayed. The dialog is dismissed before both close
                // events are tracked.
                this.activity.mcPoDialog.dismiss();
                McMenuTracker.trackMCPoClose();
                McMenuTracker.ampTrackMcMenuPODismissed();
                return;
            case 1:
                StartActivity startActivity = this.activity;
                if (startActivity.drawerLayout != null) {
                    RewardsManager.getInstance().getClass();
                    // The flag is written before the delayed task runs, so it stays set even if
                    // that task never executes.
                    PreferenceStore.instance().putBoolean("is_drawer_reward_clicked", true);
                    startActivity.drawerLayout.postDelayed(new DrawerActionTask2(startActivity, 6), 200L);
                    return;
                }
                return;
            case 2:
                StartActivity startActivity2 = this.activity;
                if (startActivity2.drawerLayout != null) {
                    startActivity2.drawerLayout.postDelayed(new DrawerActionTask(startActivity2, 2), 200L);
                    return;
                }
                return;
            case 3:
                StartActivity startActivity3 = this.activity;
                boolean z = StartActivity.welcomeActive;
                startActivity3.getClass();
                // The network check comes first, so its alert can appear even when drawerLayout is
                // null and nothing is posted.
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(startActivity3) && startActivity3.drawerLayout != null) {
                    startActivity3.drawerLayout.postDelayed(new StartActivityDelayedRunnable(startActivity3, 4), 200L);
                    return;
                }
                return;
            // Covers type 4 and any other value.
            default:
                StartActivity startActivity4 = this.activity;
                boolean z2 = StartActivity.welcomeActive;
                startActivity4.getClass();
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(startActivity4) && startActivity4.drawerLayout != null) {
                    startActivity4.drawerLayout.postDelayed(new DrawerActionTask(startActivity4, 1), 200L);
                    return;
                }
                return;
        }
    }
}
