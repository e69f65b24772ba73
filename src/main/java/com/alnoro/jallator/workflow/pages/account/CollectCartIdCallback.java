/*
 * Receives the result of the cart-id report that SigninActivity.finishAfterLogin posts, and only
 * logs whether it failed or succeeded, ignoring the returned JSON.
 */
package com.alnoro.jallator.workflow.pages.account;

import app.log.Logger;

import app.core.ApiClient;

import org.json.JSONObject;

public final class CollectCartIdCallback extends ApiClient.ApiCallback {
    @Override
    public void onError(JSONObject jsonObj) {
        Logger.d("collectCartId", "onFailed");
    }

    @Override
    public void onSuccess(JSONObject jsonObj) {
        Logger.d("collectCartId", "onSuccess");
    }
}
