/*
 * Completion callback for a rewards detail page request: on success it hands the stored manager
 * and activity to DeepLinkManager.openStartPage, and on failure it does nothing.
 */
package app.analytics.tracking;

import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.workflow.pages.rewards.RewardsDetailPageActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

import app.core.ApiClient;
import org.json.JSONObject;

public final class RewardsDetailCallback extends ApiClient.ApiCallback {
	public final DeepLinkManager controller;
	public final BaseActivity activity;

	/**
	 * Accepts only a RewardsDetailPageActivity but stores it as a BaseActivity, the type
	 * openStartPage receives.
	 */
	public RewardsDetailCallback(DeepLinkManager controller, RewardsDetailPageActivity activity) {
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
