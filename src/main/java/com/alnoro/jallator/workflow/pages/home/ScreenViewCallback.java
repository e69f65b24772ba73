package com.alnoro.jallator.workflow.pages.home;

import apiclient.ApiObserver;

import org.json.JSONObject;

/**
 * The enter_screen tracking result is ignored.
 */
public final class ScreenViewCallback extends ApiObserver {
    @Override
    public final void onSuccess(Object result) {
        // A non-JSONObject result throws ClassCastException.
        JSONObject jsonObject = (JSONObject) result;
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onFailure(String message) {
    }
}
