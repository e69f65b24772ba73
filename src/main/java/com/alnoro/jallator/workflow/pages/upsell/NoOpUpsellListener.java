/*
 * Implements UpsellManager.UpsellCallback with empty bodies for callers that must pass a callback
 * but ignore both request start and result.
 */
package com.alnoro.jallator.workflow.pages.upsell;

import org.json.JSONObject;

public final class NoOpUpsellListener implements UpsellManager.UpsellCallback {
    @Override
    public final void onRequestStart() {
    }
    @Override
    public final void onResult(JSONObject response) {
    }
}
