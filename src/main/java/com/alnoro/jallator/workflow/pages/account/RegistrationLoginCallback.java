/*
 * Receives the outcome of an account login and reports it to the owner's listener with false as
 * the first argument in both cases. Success passes three nulls and the user JSON. Failure passes
 * facebookId, firstName and lastName in that order, unlike the constructor's order, followed by
 * the error JSON.
 */
package com.alnoro.jallator.workflow.pages.account;

import account.AccountManager;

import org.json.JSONObject;

/**
 * Forwards the account login result to owner.listener, which must be a GoogleLoginHandler, or the
 * cast throws.
 */
public final class RegistrationLoginCallback implements AccountManager.AccountCallback {
    public final AccountSignInHelper owner;

    public final String firstName;
    public final String lastName;
    public final String facebookId;


    public RegistrationLoginCallback(final AccountSignInHelper owner, final String firstName, final String lastName, final String facebookId) {

        this.owner = owner;
        this.firstName = firstName;
        this.lastName = lastName;
        this.facebookId = facebookId;
    }

    @Override
    public void onSuccess(final JSONObject userJson) {

        ((GoogleLoginHandler) owner.listener).onGoogleSignInComplete(
                false,
                null,
                null,
                null,
                userJson);
    }

    @Override
    public void onFailure(final JSONObject errorJson) {
        ((GoogleLoginHandler) owner.listener).onGoogleSignInComplete(false, facebookId, firstName, lastName, errorJson);
    }

}
