/*
 * Completion callback for an API request: on success it passes the stored deep-link manager and
 * activity to DeepLinkManager.openStartPage, and a failed request leaves the screen as it is.
 */
package app.analytics.tracking;

import android.app.Activity;

import com.alnoro.jallator.DeepLinkManager;

import app.core.ApiClient;
import org.json.JSONObject;

public final class ActivityControllerCallback extends ApiClient.ApiCallback {
	public final DeepLinkManager controller;
	public final Activity activity;

	public ActivityControllerCallback(DeepLinkManager controller, Activity activity) {
		this.controller = controller;
		this.activity = activity;
	}

	@Override
	public final void onSuccess(JSONObject result) {
		DeepLinkManager.openStartPage(this.controller, this.activity);
	}

	@Override
	public final void onError(JSONObject result) {
	}
}
