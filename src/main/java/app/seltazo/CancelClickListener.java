package app.seltazo;

import android.view.View;

import com.zalrolix.screens.garlevel.list.GarleVelListActivity;

/**
 * Cancels the activity's splash dialog, which must be non-null at click time.
 */
public final class CancelClickListener implements View.OnClickListener {
    public final GarleVelListActivity activity;

    public CancelClickListener(GarleVelListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.getSplashDialog().cancel();
    }
}
