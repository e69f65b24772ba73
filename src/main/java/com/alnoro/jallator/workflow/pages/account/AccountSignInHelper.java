/*
 * Wraps Google Sign-In for the sign-in screen. The constructor builds a client that asks for an ID
 * token, extra scopes, an offline server auth code and the email. startGoogleSignIn first reuses a
 * cached signed-in account that has an ID token, passing it with any pending invite to
 * AccountManager and reporting through RegistrationLoginCallback. Without such an account it
 * launches the interactive sign-in intent, whose result returns to the activity. logoutByUser is
 * static and independent: it builds its own client and signs out only when the cached account
 * carries an ID token.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.alnoro.jallator.DeepLinkManager;
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider;

import account.AccountManager;
import org.json.JSONObject;
import app.common.AppLog;

public final class AccountSignInHelper {
    public GoogleSignInClient signInClient;
    public Activity activity;
    public OnSignInListener listener;

    /**
     * Passing true to requestServerAuthCode forces a code that can be exchanged for a refresh
     * token as well as an access token.
     */
    public AccountSignInHelper(Context context) {
        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(GoogleAPIProvider.kGoogleClientId)
                        .requestScopes(new Scope("https://www.googleapis.com/auth/appstate"), GoogleAPIProvider.getGoogleScopes())
                        .requestServerAuthCode(GoogleAPIProvider.kGoogleClientId, true)
                        .requestEmail();
        GoogleSignInOptions gso = builder.build();

        signInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * Every exception is caught, including one from reading the cached account, so logout never
     * throws to the caller; only the outer catch logs.
     */
    public static void logoutByUser(Activity activity) {
        try {
            GoogleSignInAccount gAccount = GoogleSignIn.getLastSignedInAccount(activity);
            boolean hasLoggedIn = false;
            try {
                // An account without an ID token counts as not logged in, so no sign-out is sent
                // for it; a failure while reading the token also leaves hasLoggedIn false.
                hasLoggedIn = (gAccount != null) && !TextUtils.isEmpty(gAccount.getIdToken());
            } catch (Exception e) {
            }

            if (hasLoggedIn) {
                // Sign out only when a Google account with an ID token is signed in.
                GoogleSignInOptions.Builder builder =
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(GoogleAPIProvider.kGoogleClientId)
                                .requestEmail();
                GoogleSignInOptions gso = builder.build();
                // A local client is built because the method is static and has no instance client;
                // the Task returned by signOut is not awaited, so sign-out completes
                // asynchronously.
                GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, gso);
                if (signInClient != null)
                    signInClient.signOut();
            }
        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }

    public final void startGoogleSignIn(SigninActivity activity) {
        // signInClient is a public mutable field, so it is checked here and again before the
        // intent is launched.
        if (this.signInClient == null) {
            return;
        }
        boolean signed = GoogleSignIn.getLastSignedInAccount(activity) != null;
        if (signed) {
            GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(activity);
            if (acct != null) {
                String personName = acct.getDisplayName();
                String personGivenName = acct.getGivenName();
                String personFamilyName = acct.getFamilyName();
                String personEmail = acct.getEmail();
                String personId = acct.getId();
                String idToken = acct.getIdToken();
                Uri personPhoto = acct.getPhotoUrl();

                String _inviteCode = DeepLinkManager.sharedController().getInviteCode();
                // A null or empty invite code becomes "", and getInviteUrl is only called when a
                // code exists; for example, a null code gives inviteCode "" and inviteUrl ""
                // without fetching the URL.
                String inviteCode = TextUtils.isEmpty(_inviteCode) ? "" : _inviteCode;
                String inviteUrl = TextUtils.isEmpty(_inviteCode) ? "" : DeepLinkManager.sharedController().getInviteUrl();
                // Log in with the Google ID token of the already signed-in account.
                if (!TextUtils.isEmpty(idToken)) {
                    // The callback holds this helper, the name parts and the token, so the login
                    // result can be reported later; returning here skips the interactive sign-in.
                    AccountManager.tryLoginUsingGoogleSignToken(personEmail,
                            personGivenName, personFamilyName,
                            idToken, inviteCode, inviteUrl, new RegistrationLoginCallback(this, personGivenName, personFamilyName, idToken));
                    return;
                }

            }
        }

        if (signInClient == null) {
            return;
        }
        // Reached when there is no cached account or it has no ID token, so the user picks an
        // account in the Google sign-in UI.
        Intent signInIntent = signInClient.getSignInIntent();
        // The result comes back through the activity's onActivityResult with request code 291,
        // which its handler has to match.
        activity.startActivityForResult(signInIntent, 291);
    }

    public interface OnSignInListener {
        void onGoogleSignInComplete(boolean cancelled, String idToken, String firstName, String lastName, JSONObject errorObject);
    }
}
