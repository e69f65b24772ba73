package app.drawer;

import android.view.View;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

import app.analytics4.CaptionAlignConsumer;
import app.common.PreferenceStore;
import app.upsell2.GarleVelUpsellController;

/**
 * The action code picks the branch, and codes above 2 use the default branch.
 */
public final class StartActivityMenuClickListener implements View.OnClickListener {
    public final int action;
    public final StartActivity activity;

    public StartActivityMenuClickListener(StartActivity startActivity, int i) {
        this.action = i;
        this.activity = startActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        switch (this.action) {
            // Records the drawer-frame click first. The delayed action is posted only while
            // firstResume is set, and the flag is then cleared, so later clicks only record the
            // preference. Nothing happens when the drawer layout is null.
            case 0:

                if (this.activity.drawerLayout != null) {
                    GarleVelUpsellController.getInstance();
                    PreferenceStore.instance().putBoolean("is_drawer_frame_clicked", true);
                    StartActivity startActivity = this.activity;
                    if (startActivity.firstResume) {
                        startActivity.drawerLayout.postDelayed(new DrawerDelayedAction(startActivity, 3), 200L);
                    }
                    this.activity.firstResume = false;
                    return;
                }
                return;
            // Runs only after the network check passes, and posts 200 ms later.
            case 1:
                StartActivity startActivity2 = this.activity;
                boolean z = StartActivity.welcomeActive;
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(startActivity2)) {
                    if (startActivity2.drawerLayout != null) {
                        startActivity2.drawerLayout.postDelayed(new DrawerDelayedAction(startActivity2, 5), 200L);
                    }

                }
                break;
            // This branch skips the network check that the others make.
            case 2:
                if (this.activity.drawerLayout != null) {
                    this.activity.drawerLayout.postDelayed(new StartActivityDelayedRunnable(this.activity, 5), 200L);
                    return;
                }
                return;
            default:
                StartActivity startActivity3 = this.activity;
                boolean z2 = StartActivity.welcomeActive;
                if (CaptionAlignConsumer.checkNetworkAvailableAndAlert(startActivity3)) {
                    if (startActivity3.drawerLayout != null) {
                        startActivity3.drawerLayout.postDelayed(new DrawerDelayedActionTask(startActivity3, 1), 200L);
                    }

                }
                break;
        }
    }
}
