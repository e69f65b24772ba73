/*
 * Runs Facebook sign-in. The constructor registers a login callback with the SDK's LoginManager,
 * and a login whose declined permissions exclude email leads to fetchFacebookProfile. That method
 * requests the user's id, names and email from the Graph API, then logs into the app's account
 * service with them. Results go to callback, cast to FacebookLoginHandler, either directly or
 * through a FacebookLoginCallback. The fields callback, activity and context must be set before a
 * login result arrives, since the retry, dialog, alert and toast use them. The SDK hands login
 * results to this callback only through callbackManager, so the host activity must pass its
 * activity results to it.
 */
package com.alnoro.jallator.workflow.pages.account;

import account.AccountManager;
import account.ApiUrls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.account.callbacks.FacebookSignoutListener;
import app.account.callbacks.SafeDismissListener;
import app.core.ApiClient;
import app.log.AnalyticsEvents;
import app.log.AppsFlyerHelper;
import app.log.FacebookEventTracker;
import app.log.Logger;
import app.product.LoginProvider;
import app.analytics.tracking.LocaleHelper;
import app.elrebex.CompatToast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.alnoro.jallator.DeepLinkManager;
import com.zalrolix.fpuk.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class FacebookLoginHelper {
    /**
     * Requested again when the user declined email on the first attempt.
     */
    public static final List<String> readPermissions = Arrays.asList("email", "user_photos");
    public static final List<String> emailPermissions = Arrays.asList("email");
    public CallbackManager callbackManager;
    public SignInCallback callback;
    public Activity activity;
    public Context context;

    public JSONObject userJson;
    /**
     * Counts email re-prompts; only one is made per helper.
     */
    public int retryCount = 0;


    public FacebookLoginHelper() {
        this.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Declining another permission, such as user_photos, still leads to the profile
                // fetch.
                Set<String> declinedPermissions = com.facebook.AccessToken.getCurrentAccessToken().getDeclinedPermissions();
                if (declinedPermissions.size() > 0 && declinedPermissions.contains("email")) {
                    // ask once more for the declined email permission
                    if (retryCount < 1) {
                        // After the single retry, a second decline of email ends here, with no
                        // profile fetch and no call to callback. Without activity the count still
                        // rises but no prompt appears.
                        retryCount += 1;
                        if (activity != null) {
                            LoginManager.getInstance().logInWithReadPermissions(
                                    activity,
                                    readPermissions);
                        }
                    }
                } else {
                    fetchFacebookProfile();
                }

            }

            // Cancellation is not reported to callback.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                // The error is only recorded as an analytics event; callback is not called.
                AnalyticsEvents.accountLogInLogInReceivedFailure();
            }
        });

        // Refreshes an already cached token in the background; nothing waits for the refresh.
        com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            com.facebook.AccessToken.refreshCurrentAccessTokenAsync();
        }
    }

    /**
     * Posts the email with the session key when one exists. The outcome is only logged, and the
     * method uses no helper instance state.
     */
    public static void uploadFacebookEmail(String email) {
        ApiClient apiClient = ApiClient.getsInstance();
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.d("upload_facebook_email", "SUCCESS");
            }

            @Override
            public void onError(JSONObject jsonObject) {
                Logger.d("upload_facebook_email", "FAILED");
            }
        };

        HashMap<String, String> params = ApiClient.getMethodNameQueryMap(ApiUrls.uploadFacebookEmailUrl());
        HashMap<String, String> postData = new HashMap<>();
        ApiClient.addSessionKeyIfHave(postData);
        postData.put("email", email);
        ApiClient.postRequest2(params, postData, callback);
    }

    /**
     * callback must be a FacebookLoginHandler, or the cast throws ClassCastException. The
     * activity's progress dialog is reused when present.
     */
    public final void fetchFacebookProfile() {
        final com.facebook.AccessToken finalAccessToken = com.facebook.AccessToken.getCurrentAccessToken();
        FacebookLoginHandler handler = (FacebookLoginHandler) callback;
        try {
            SigninActivity signinActivity = handler.activity;
            if (signinActivity.progressDialog == null) {
                signinActivity.progressDialog = new ProgressDialog(handler.activity);
            }
            handler.activity.progressDialog.setTitle(LocaleHelper.getString(R.string.TXT_LOADING) + "...");
            handler.activity.progressDialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG) + "...");
            handler.activity.progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            // the activity can no longer show dialogs; continue without progress
        }
        // jsonObject is null when the request failed; response then carries the error, if any.
        GraphRequest request = GraphRequest.newMeRequest(finalAccessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                if (jsonObject != null) {
                    userJson = jsonObject;
                    try {
                        String email = userJson.optString("email");
                        Logger.d("facebookid", userJson.optString("id"));
                        Logger.d("email", email);
                        Logger.d("firstName", userJson.optString("first_name"));
                        Logger.d("lastName", userJson.optString("last_name"));
                        // With no invite code both invite values become empty strings, so the
                        // login call never gets null for them. The invite URL is looked up only
                        // when a code exists.
                        String inviteCode = DeepLinkManager.sharedController().getInviteCode();
                        String inviteUrl;
                        if (TextUtils.isEmpty(inviteCode)) {
                            inviteCode = "";
                            inviteUrl = "";
                        } else {
                            inviteUrl = DeepLinkManager.sharedController().getInviteUrl();
                        }
                        final String facebookId = userJson.optString("id");
                        final String firstName = userJson.optString("first_name");
                        final String lastName = userJson.optString("last_name");
                        // The names and id are captured in the callback object so a failed login
                        // can report them back.
                        AccountManager.tryLoginUsingFacebookToken(facebookId, email, firstName, lastName, inviteCode, inviteUrl, new FacebookLoginCallback(FacebookLoginHelper.this, firstName, lastName, facebookId));

                        // Registration is tracked as soon as the login request is sent, before its
                        // result is known.
                        FacebookEventTracker.trackRegistration(LoginProvider.Facebook);
                        AppsFlyerHelper.trackRegistration(LoginProvider.Facebook);

                        // Upload facebook email to server
                        uploadFacebookEmail(email);
                    } catch (Exception e) {
                        // Any failure above shows an alert that signs out on dismiss. It reports
                        // onFBSignInComplete with true, the only path that passes true.
                        e.printStackTrace();
                        try {
                            // A failure to build or show the alert is only printed, so the
                            // completion call below still runs.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.DLG_TITLE_UNABLE_SIGN_IN);
                            builder.setMessage(R.string.DLG_TITLE_UNABLE_SIGN_IN_FACEBOOK)
                                    .setPositiveButton(R.string.TXT_OK, new SafeDismissListener()).setOnDismissListener(new FacebookSignoutListener());

                            builder.create().show();
                        } catch (Exception er) {
                            er.printStackTrace();
                        }
                        ((FacebookLoginHandler) callback).onFBSignInComplete(true, null, null, null, null);
                    }
                } else {
                    ((FacebookLoginHandler) callback).onFBSignInComplete(false, null, null, null, null);
                    // Sign-in is reported as not cancelled before any toast; no toast appears when
                    // the response has no error.
                    if (response.getError() != null) {
                        CompatToast.makeText(context, response.getError().getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,first_name,last_name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public interface SignInCallback {
        /**
         * FacebookLoginCallback passes the Facebook id in the token position.
         */
        void onFBSignInComplete(boolean cancelled, String firstName, String lastName, String token, JSONObject errorObject);
    }
}
