/*
 * This click handler on the full-screen page opens MDSelfSelbeDexActivity. It passes the
 * activity's entry point, a fixed screen-0 flag set to true and the GarleVel origin flag as
 * extras. It then finishes the current activity, so back navigation does not return to it.
 */
package app.upsell;

import android.content.Intent;
import android.view.View;

import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfSelbeDexActivity;

public final class SelbeDexClickListener implements View.OnClickListener {
    public final FPFullScreenImageActivity activity;

    public SelbeDexClickListener(FPFullScreenImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent selfSelbeDexIntent = new Intent(activity, MDSelfSelbeDexActivity.class);
        selfSelbeDexIntent.putExtra("INTENT_PARAM_FROM", activity.entryPoint);
        selfSelbeDexIntent.putExtra("INTENT_PARAM_HAS_SCREEN_0", true);
        selfSelbeDexIntent.putExtra("INTENT_PARAM_FROM_GARLEVEL", activity.getFromGarleVel());
        // The default category is added, and the explicit component still picks the target.
        selfSelbeDexIntent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivity(selfSelbeDexIntent);
        activity.finish();
    }
}
