/*
 * Click handler that ignores the clicked view and always calls the activity's onNoThanksClicked.
 */
package app.seltazo;

import android.view.View;

import com.zalrolix.screens.garlevel.list.GarleVelListActivity;

public final class GarleVelClickListener implements View.OnClickListener {
    public final GarleVelListActivity activity;

    public GarleVelClickListener(GarleVelListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        boolean firstLaunch = GarleVelListActivity.firstLaunch;
        activity.onNoThanksClicked();
    }
}
