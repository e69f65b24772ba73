/*
 * Receives the outcome of the Facebook-token login and reports it with cancelled false in both
 * cases. Success passes null names and id, with the user JSON as the last argument. Failure passes
 * the captured first name and last name, with the Facebook id in the token position and the error
 * JSON, then logs a failed-login analytics event.
 */
package com.alnoro.jallator.workflow.pages.account;

import account.AccountManager;

import app.log.AnalyticsEvents;

import org.json.JSONObject;

/**
 * Forwards the account login result to owner.callback, which must be a FacebookLoginHandler.
 */
public final class FacebookLoginCallback implements AccountManager.AccountCallback {
    public final FacebookLoginHelper owner;

    public final String firstName;
    public final String lastName;
    public final String facebookId;

    public FacebookLoginCallback(FacebookLoginHelper owner, String firstName, String lastName, String facebookId) {
        this.owner = owner;
        this.firstName = firstName;
        this.lastName = lastName;
        this.facebookId = facebookId;
    }

    @Override
    public void onSuccess(final JSONObject userJson) {
        ((FacebookLoginHandler) owner.callback).onFBSignInComplete(
                false,
                null,
                null,
                null,
                userJson);
    }

    @Override
    public void onFailure(final JSONObject errorJson) {
        ((FacebookLoginHandler) owner.callback).onFBSignInComplete(false, firstName, lastName, facebookId, errorJson);
        AnalyticsEvents.accountLogInLogInReceivedFailure();
    }
}
