/*
 * Runnable that routes the user to the start page for a deep link. When the stored activity is a
 * StartActivity, it asks that screen to show contact-us once ready. Otherwise it launches
 * StartActivity with a JUMP_TO_PAGE extra and a fade transition.
 */
package app.analytics.tracking;

import android.content.Intent;

import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;

public final class StartPageRedirect implements Runnable {
	public final DeepLinkManager controller;
	public final StartActivity activity;

	public StartPageRedirect(DeepLinkManager controller, StartActivity activity) {
		this.controller = controller;
		this.activity = activity;
	}

	@Override
	public final void run() {
		StartActivity activity = this.activity;

		boolean isStartPage = (activity instanceof StartActivity);

		if (isStartPage) {
			// Already on the start page
			StartActivity startPage = activity;
			startPage.showContactUsIfReady();
		} else {
			// Open the start page first
			Intent activityIntent = new Intent(activity, StartActivity.class);
			activityIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing StartActivity in the task forward and
			// finishes the activities above it.
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activityIntent.putExtra("JUMP_TO_PAGE", 2);
			activity.startActivity(activityIntent);
			activity.overridePendingTransition(
					R.anim.fade_in,
					R.anim.fade_out
			);
		}
	}
}
