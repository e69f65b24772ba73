/*
 * Handles Google sign-in for the photo-selection workflow and keeps the resulting tokens and
 * profile. getAccessTokenByCode(Fragment) builds and connects a GoogleApiClient. onConnected then
 * launches the sign-in activity, whose result the host forwards to handleGoogleSignInResult or
 * handleGoogleSignAccount. Those pass the server auth code to getAccessTokenByCode(String,
 * receiver), which exchanges it for tokens and then fetches the user profile. Tokens and profile
 * go to a private SharedPreferences file and the picture URL to SecurePrefs, while the static
 * userToken and userId mirror what getUserOAuthInfo last read. The nested Drive service downloads
 * files with a credential built from the last signed-in account.
 */
package com.zalrolix.fplib.workflow.selectphoto.common;

import text.MessageBuilder;

import app.util2.SecurePrefs;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.context.AppController;

import app.core3.AppState;

import app.product.ProductType;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import app.log.AnalyticsEvents;
import app.log.HashUtils;
import app.log.Logger;

import app.account2.AccountListeners;

import net.welroto.HttpJsonClient;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.Call;

/**
 * Registers itself as both the connection callback and the failure listener on each client it
 * builds, so onConnected and onConnectionFailed carry the interactive step of sign-in.
 */
public class GoogleAPIProvider implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = GoogleAPIProvider.class.getSimpleName();

    /**
     * Created lazily by getInstance; the constructor fills the client id and redirect URL from the
     * app config.
     */
    private static GoogleAPIProvider instance = null;
    /**
     * Used by requestServerAuthCode and requestIdToken; it is set by init, which the constructor
     * calls, so it is filled once getInstance has run.
     */
    public static String kGoogleClientId;
    // GoogleApiClient options
    public static String kGoogleRedirectURL = "http://localhost/google_redirect_url";
    public static final String kGoogleTokenURL = "https://accounts.google.com/o/oauth2/token";
    public static final String kGoogleUserInfoURL = "https://www.googleapis.com/oauth2/v1/userinfo";
    /**
     * Both starts the sign-in activity in onConnected and identifies its result in the two handle
     * methods, so the host must forward onActivityResult with this code.
     */
    public static final int RC_SIGN_IN = 291;
    /**
     * Rebuilt on every getAccessTokenByCode(Fragment) call, after the previous client is
     * disconnected.
     */
    private GoogleApiClient mGoogleApiClient;

    // Google account preference keys
    public static final String kUserName = "name";
    /**
     * These keys are also the JSON field names read from the user-info response, so renaming one
     * changes both the stored key and the parsed field.
     */
    public static final String kUserEmail = "email";
    public static final String kUserID = "id";
    public static final String kPicture = "picture";
    /**
     * kAccessToken through kCode are also the keys of the map built by createGoogleTokenInfo.
     */
    public static final String kAccessToken = "access_token";
    public static final String kTokenType = "token_type";
    public static final String kRefreshToken = "refresh_token";
    public static final String kExpiresIn = "expires_in";
    public static final String kCode = "code";
    /**
     * Stored as local time in yyyy-MM-dd HH:mm:ss; isTokenValid parses it with the same pattern,
     * so the two must stay in step.
     */
    public static final String kTokenDate = "token_date"; // token creation date
    /**
     * Private preference file holding tokens and profile fields; the picture URL is kept in
     * SecurePrefs instead.
     */
    public static final String kGooglePrefName = "google_account_pref";
    /**
     * Weak references keep the singleton from holding a fragment or activity alive;
     * getAccessTokenByCode(Fragment) sets them, and onConnected and onConnectionFailed read them.
     */
    private WeakReference<Fragment> kVariableFragment;
    private WeakReference<FragmentActivity> activity;

    /**
     * Created lazily by getGoogleDriveService; clearDriveServiceCredential nulls its fields on
     * sign-out and the next getGoogleDriveService call rebuilds them.
     */
    private GoogleDriveService googleDriveService;

    // current token information
    public static String userToken;
    /**
     * userToken and userId are static caches overwritten by each getUserOAuthInfo call and by the
     * token and profile callbacks, so between those calls they can differ from preferences.
     */
    public static String userId;

    /**
     * Runs once under getInstance's lock and overwrites any values an earlier explicit init call
     * stored.
     */
    private GoogleAPIProvider() {
        init(AppController.getInstance().config.googleClientId, AppController.getInstance().config.googleRedirectUrl);
    }

    /**
     * Used to store google client information.
     *
     * @param clientId    OAuth client id
     * @param redirectUrl OAuth redirect url
     */
    public static void init(String clientId, String redirectUrl) {
        // Static fields, so the values apply to the static sign-out helpers as well as to the
        // instance.
        kGoogleClientId = clientId;
        kGoogleRedirectURL = redirectUrl;
    }

    /**
     * The access token of the signed-in account, as last loaded; null when signed out.
     */
    public String getUserToken() {
        return userToken;
    }

    /**
     * The id of the signed-in account, as last loaded; null when signed out.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Synchronized so concurrent first callers end up sharing one instance.
     */
    public static synchronized GoogleAPIProvider getInstance() {
        if (instance == null) {
            instance = new GoogleAPIProvider();
        }
        return instance;
    }

    public static Scope[] getGoogleScopes() {
        // Stays empty when a non-empty source list matches neither source, and
        // getAccessTokenByCode then requests no extra scopes.
        Scope[] googleScope = new Scope[0];
        // The first source name maps to the photo-library read-only scope and the second to Drive
        // read-only; for example a list of ["googledrive"] matches case-insensitively and yields
        // only the Drive scope.
        boolean supportPicasa = AppController.getInstance().config.supportsAllPhotoSources() || supportPhotoSource("Picasa");
        boolean supportDrive = AppController.getInstance().config.supportsAllPhotoSources() || supportPhotoSource("GoogleDrive");
        if (supportPicasa && supportDrive) {
            googleScope = new Scope[2];
            googleScope[0] = new Scope("https://www.googleapis.com/auth/drive.readonly");
            googleScope[1] = new Scope("https://www.googleapis.com/auth/photoslibrary.readonly");
        } else if (supportPicasa) {
            googleScope = new Scope[1];
            googleScope[0] = new Scope("https://www.googleapis.com/auth/photoslibrary.readonly");
        } else if (supportDrive) {
            googleScope = new Scope[1];
            googleScope[0] = new Scope("https://www.googleapis.com/auth/drive.readonly");
        } else if (AppController.getInstance().jsonData == null || AppController.getInstance().jsonData.length() == 0) {
            googleScope = new Scope[1];
            googleScope[0] = new Scope("https://www.googleapis.com/auth/drive.readonly");
        }
        return googleScope;
    }

    private static boolean supportPhotoSource(String supportSource) {
        // A null list counts as unsupported; otherwise each entry is read as text and compared
        // without case.
        JSONArray array = AppController.getInstance().jsonData;
        if (array == null) return false;
        for (int i = 0; i < array.length(); i++) {
            String source = array.optString(i);
            if (supportSource.equalsIgnoreCase(source)) return true;
        }
        return false;
    }

    /**
     * Check if google play service available.
     *
     * @return yes if it is
     */
    public static boolean isGooglePlayServiceAvailable() {
        // Uses the application context so the check needs no live activity; any code other than
        // SUCCESS gives false, including ones the user could resolve.
        final int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppController
                .getInstance().appContext.getApplicationContext());
        return code == ConnectionResult.SUCCESS;
    }

    /** Sign out from Google. */
    public static void signout() {
        // getSignStatus reloads stored tokens, so nothing happens unless both an access token and
        // a user id are stored.
        if (getSignStatus()) {
            getInstance().clearDriveServiceCredential();
            // remove cookies.
            WebUtils.deleteAllCookies();
            // A null refresh token does not erase the stored one, since saveOAuthToken writes only
            // non-empty refresh tokens; listeners are notified with null values.
            saveOAuthToken(kGooglePrefName, null, null, null, null, 0, true);
            saveUserInfo(kGooglePrefName, null, null, null);
            saveUserIcon(null);
            // If the fragment from an earlier sign-in is still alive, a new client is built for
            // it; onConnected then starts sign-in again when it is a SelectPhotoFragment, or
            // revokes access otherwise.
            if (getInstance().kVariableFragment != null && getInstance().kVariableFragment.get() != null) {
                getInstance().getAccessTokenByCode(getInstance().kVariableFragment.get());
            }
        }
    }

    public static void resetLoginStatus() {
        if (getSignStatus()) {
            getInstance().clearDriveServiceCredential();
            // remove cookies.
            WebUtils.deleteAllCookies();
            // The refresh token is read before clearing and passed on, so listeners receive it and
            // it stays stored; unlike signout, no new client is started.
            HashMap userInfo = getUserOAuthInfo();
            String resetToken = userInfo != null ? (String) userInfo.get(kRefreshToken) : null;
            saveOAuthToken(kGooglePrefName, null, null, null, resetToken, 0, true);
            saveUserIcon(null);
            saveUserInfo(kGooglePrefName, null, null, null);
        }
    }

    public static void signout(Fragment fragment) {
        if (getSignStatus()) {
            getInstance().clearDriveServiceCredential();
            // remove cookies.
            WebUtils.deleteAllCookies();
            saveOAuthToken(kGooglePrefName, null, null, null, null, 0, true);
            saveUserIcon(null);
            saveUserInfo(kGooglePrefName, null, null, null);
            // Unlike the other sign-out paths, this one deletes the refresh token, which
            // saveOAuthToken would otherwise keep.
            SharedPreferences preferences = AppController.getInstance().appContext.getSharedPreferences(kGooglePrefName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(kRefreshToken);
            editor.commit();
            try {
                // Signs out of the Google Sign-In client as well; any exception is ignored because
                // local tokens are already cleared.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(kGoogleClientId).requestEmail().build();
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(fragment.getContext(), gso);
                if (null != mGoogleSignInClient) {
                    mGoogleSignInClient.signOut();
                }
            } catch (Exception e) {}
        }
    }

    public void clearDriveServiceCredential() {
        // Only nulls the fields; getGoogleDriveService rebuilds both from the last signed-in
        // account when next called.
        if (googleDriveService != null) {
            googleDriveService.mService = null;
            googleDriveService.mCredential = null;
        }
    }

    /** @return if the token is still valid */
    public boolean isTokenValid() {
        boolean valid = false;

        // Parsing uses the default locale and time zone, as saveOAuthToken does when writing the
        // date.
        DateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date now = new Date(System.currentTimeMillis());

        try {
            HashMap tokenMap = getUserOAuthInfo();
            // If no token is stored, tokenMap is null and the exception is caught below, so the
            // method returns false.
            String tokenDateStr = (String) tokenMap.get(kTokenDate);
            if (TextUtils.isEmpty(tokenDateStr)) return false;

            // expires_in is stored as a long number of seconds, hence the cast to Long and the
            // scaling to milliseconds.
            long expireMilli = (Long) tokenMap.get(kExpiresIn) * 1000;

            Date tokenDate = gmtFormat.parse(tokenDateStr);
            long diff = now.getTime() - tokenDate.getTime();
            // For example a token saved at 10:00:00 with expires_in 3600 gives 3,600,000 ms; at
            // 10:59:59 the diff is 3,599,000 and it is valid, and from 11:00:00 on it is not.
            valid = diff < expireMilli;
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
        return valid;
    }

    public static HashMap getUserOAuthInfo() {
        HashMap userInfo = null;
        Context context = AppController.getInstance().appContext;
        SharedPreferences pref = context.getSharedPreferences(kGooglePrefName, Context.MODE_PRIVATE);
        try {
            // Refreshes the static userToken and userId as a side effect, so every sign-status
            // check also updates them.
            userToken = pref.getString(kAccessToken, null);
            userId = pref.getString(kUserID, null);
            // A map is returned only when both access token and user id are stored; otherwise
            // null, which getSignStatus reads as signed out.
            if (userToken != null && userId != null) {
                userInfo = createGoogleTokenInfo(pref);
            } else {
                Logger.w("google_login", "No oauth token retrieved");
            }
        } catch (Exception e) {
            // A read failure, such as a key stored with another type, removes the token and user
            // keys so the next call starts clean; email and picture are not touched.
            try {
                SharedPreferences.Editor editor = pref.edit();
                editor.remove(kAccessToken);
                editor.remove(kTokenType);
                editor.remove(kRefreshToken);
                editor.remove(kExpiresIn);
                editor.remove(kTokenDate);
                editor.remove(kCode);
                editor.remove(kUserID);
                editor.remove(kUserName);
                editor.commit();
            } catch (Exception e1) {}
            userToken = null;
            userId = null;
        }
        return userInfo;
    }

    /**
     * Missing values default to empty strings and expires_in to 0, so isTokenValid treats such a
     * map as invalid.
     */
    private static HashMap createGoogleTokenInfo(SharedPreferences pref) {
        HashMap<String, Object> userInfo = new HashMap<>();
        userInfo.put(kAccessToken, pref.getString(kAccessToken, ""));
        userInfo.put(kTokenType, pref.getString(kTokenType, ""));
        userInfo.put(kRefreshToken, pref.getString(kRefreshToken, ""));
        userInfo.put(kExpiresIn, pref.getLong(kExpiresIn, 0));
        userInfo.put(kTokenDate, pref.getString(kTokenDate, ""));
        userInfo.put(kCode, pref.getString(kCode, ""));
        userInfo.put(kUserID, pref.getString(kUserID, ""));
        userInfo.put(kUserName, pref.getString(kUserName, ""));
        return userInfo;
    }

    /** Save oauth token to preferences. */
    public static void saveOAuthToken(String prefName, String code, String tokenType, String accessToken,
            String refreshToken, long expiresIn, boolean notify) {
        Context context = AppController.getInstance().appContext;
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(kAccessToken, accessToken);
        editor.putString(kTokenType, tokenType);
        // Only a non-empty refresh token is written, so a stored one survives sign-outs and
        // refreshes that pass none.
        if (!TextUtils.isEmpty(refreshToken)) {
            editor.putString(kRefreshToken, refreshToken);
        }
        editor.putLong(kExpiresIn, expiresIn);
        // save the creation date of this token
        String dateStr = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).format(
                new Date(System.currentTimeMillis()));
        editor.putString(kTokenDate, dateStr);
        editor.putString(kCode, code);
        // commit writes synchronously, so the values can be read as soon as this returns.
        editor.commit();

        // Only clears the cache; a non-empty token is not copied into userToken here, and the
        // callers that obtain one set it themselves.
        if (TextUtils.isEmpty(accessToken)) {
            // update latest oauth tokens
            userToken = null;
        }
        if (notify) {
            // Holds the shared listener list's lock while each listener is told the new token
            // values.
            synchronized (AccountListeners.listeners) {
                // notify google data returned
                for (AccountListeners.AccountChangeListener listener : AccountListeners.listeners) {
                    listener.googleAccountChanged(accessToken, refreshToken, expiresIn);
                }
            }
        }
    }

    public static void saveUserInfo(String prefName, String id, String name, String email) {
        Context context = AppController.getInstance().appContext;
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(kUserID, id);
        editor.putString(kUserName, name);
        editor.putString(kUserEmail, email);
        editor.commit();

        // userId is cleared on an empty id but not set on a non-empty one; the profile callback
        // sets it before calling.
        if (TextUtils.isEmpty(id)) {
            userId = null;
        }
    }

    /**
     * Kept in SecurePrefs rather than the Google preference file; sign-out writes null here.
     */
    public static void saveUserIcon(String url) {
        SecurePrefs securePrefs = SecurePrefs.instance();
        securePrefs.putString(kPicture, url);
    }

    public static String getUserIcon() {
        SecurePrefs securePrefs = SecurePrefs.instance();
        return securePrefs.getString(kPicture, null);
    }

    public static String getUserName() {
        SharedPreferences pref = AppController.getInstance().appContext.getSharedPreferences(kGooglePrefName,
                Context.MODE_PRIVATE);
        return pref.getString(kUserName, null);
    }

    public static String getUserEmail() {
        SharedPreferences pref = AppController.getInstance().appContext.getSharedPreferences(kGooglePrefName,
                Context.MODE_PRIVATE);
        return pref.getString(kUserEmail, null);
    }

    /**
     * Reads preferences on each call and, through getUserOAuthInfo, refreshes userToken and
     * userId.
     */
    public static boolean getSignStatus() {
        return getUserOAuthInfo() != null;
    }

    /** Build the Google API client for the given fragment and connect it. */
    public void getAccessTokenByCode(Fragment obj) {
        // The references are stored before connecting so onConnected can find the fragment and
        // activity; with a null fragment the previous activity reference stays.
        kVariableFragment = new WeakReference<>(obj);
        if (obj != null) {
            activity = new WeakReference<>(obj.getActivity());
        }
        // Disconnects the earlier client so only the new one delivers callbacks to this listener.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        try {
            // Asks for a server auth code with a forced refresh token, which
            // getAccessTokenByCode(String, receiver) then exchanges through the app's API service.
            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestServerAuthCode(
                    kGoogleClientId, true);
            Scope[] scopes = getGoogleScopes();
            if (scopes != null && scopes.length > 0) {
                // The builder takes one scope plus varargs, so the first scope is given as that
                // argument and again inside the array.
                builder.requestScopes(scopes[0], scopes);
            }
            GoogleSignInOptions options = builder.build();
            mGoogleApiClient = new GoogleApiClient.Builder(
                    AppController.getInstance().appContext).addApi(
                    Auth.GOOGLE_SIGN_IN_API, options).addConnectionCallbacks(
                    this).addOnConnectionFailedListener(this).build();
        } catch (Exception e) {
            // A build failure is logged and the method returns without connecting.
            e.printStackTrace();
            Logger.i(TAG, MessageBuilder.create(
                    "GoogleApiClient API client error.").append(e.getLocalizedMessage()).toString());
            return;
        }

        // Connection is asynchronous; the outcome arrives in onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    public void handleGoogleSignAccount(int requestCode, Intent data) {
        // Only a successful result with a non-empty server code leads to the token exchange, and
        // there is no receiver to tell of failure.
        if (requestCode == RC_SIGN_IN) {
            try {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result != null && result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    if (acct != null) {
                        String code = acct.getServerAuthCode();
                        if (!TextUtils.isEmpty(code)) {
                            getAccessTokenByCode(code, null);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.d(TAG, e.getLocalizedMessage());
            }
        }
    }

    /** Handle the sign in result. */
    public void handleGoogleSignInResult(int requestCode, final Intent data, final IGalleryReceiver receiver) {
        if (requestCode == RC_SIGN_IN) {
            try {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // Every failure path, whether an unsuccessful result, a missing account or an
                // exception, calls loginFailed when a receiver is given.
                if (result != null && result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    if (acct != null) {
                        String code = acct.getServerAuthCode();
                        // Unlike handleGoogleSignAccount, an empty code is not filtered out before
                        // the exchange.
                        getAccessTokenByCode(code, receiver);
                    } else {
                        if (receiver != null) {
                            receiver.loginFailed();
                        }
                    }
                } else {
                    if (receiver != null) {
                        receiver.loginFailed();
                    }
                }
            } catch (Exception e) {
                Logger.d(TAG, e.getLocalizedMessage());
                if (receiver != null) {
                    receiver.loginFailed();
                }
            }
        }
    }

    /**
     * Two chained requests: the code is exchanged for tokens, then the new access token fetches
     * the profile; loginSuccess is called only once both succeed.
     */
    public void getAccessTokenByCode(final String code, final IGalleryReceiver receiver) {
        FPApiStores apiStores = ApiClient.getService(FPApiStores.class);
        // The exchange goes through the app's own API service with the redirect URL and the
        // authorization_code grant type.
        Observable<JSONObject> call = apiStores.getGoogleAccessToken(kGoogleRedirectURL, "authorization_code", code);

        ApiClient.request(call, new ApiObserver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String token_type = "", access_token = "", refresh_token = "";
                    int expires = 0;
                    // The service wraps the token payload in a jsonObj field; a missing wrapper or
                    // one carrying an error counts as failed login.
                    JSONObject jsonObj = result.optJSONObject("jsonObj");

                    if (jsonObj == null || jsonObj.has("error")) {
                        if (receiver != null) {
                            receiver.loginFailed();
                        }
                        return;
                    }

                    // get the other useful infomation of the token
                    token_type = jsonObj.optString("token_type");
                    expires = jsonObj.optInt("expires_in");
                    access_token = jsonObj.optString("access_token");
                    // The static cache is set here because saveOAuthToken never assigns a
                    // non-empty token to userToken.
                    userToken = access_token;
                    refresh_token = jsonObj.optString("refresh_token");
                    // notify is true, so account listeners hear of the new token before the
                    // profile request completes.
                    saveOAuthToken(kGooglePrefName, code, token_type, access_token, refresh_token, expires, true);

                    // retrieve user information
                    ApiStores apiStores = ApiClient.getService(ApiStores.class);
                    // The access token is sent as a query parameter to the user-info endpoint.
                    Observable<JSONObject> call = apiStores.getJSONFromUrl(kGoogleUserInfoURL + "?alt=json&access_token=" + access_token);
                    ApiClient.request(call, new ApiObserver<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            // Any non-null response counts as success; absent fields just become
                            // empty strings through optString.
                            boolean succ = false;
                            if (response != null) {
                                AnalyticsEvents.accountLogInLogInReceivedSuccess("Google");

                                try {
                                    String id = response.optString(GoogleAPIProvider.kUserID);
                                    // Set here because saveUserInfo only ever clears userId.
                                    userId = id;
                                    String name = response.optString(GoogleAPIProvider.kUserName);
                                    String email = response.optString(GoogleAPIProvider.kUserEmail);
                                    saveUserInfo(GoogleAPIProvider.kGooglePrefName, id, name, email);
                                    String picture = response.optString(GoogleAPIProvider.kPicture);
                                    saveUserIcon(picture);
                                    succ = true;
                                } catch (Exception e) {}
                            }
                            if (receiver != null) {
                                if (succ) {
                                    receiver.loginSuccess();
                                } else {
                                    receiver.loginFailed();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (receiver != null) {
                                receiver.loginFailed();
                            }
                            // Unlike the token step, a failure here also records an analytics
                            // event.
                            AnalyticsEvents.accountLogInLogInReceivedFailure();
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Logger.d("restoreDeviceId", message);
                if (receiver != null) {
                    receiver.loginFailed();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public String getLoginURL() {
        return "";
    }

    /**
     * Synchronized on the instance so two callers never refresh at once; a still-valid token
     * returns true without any network access.
     */
    public synchronized boolean generateNewAccessToken() {
        if (isTokenValid()) {
            return true;
        }
        return refreshToken();
    }

    /** Refresh access token using refresh token. */
    public boolean refreshToken() {
        boolean succ = false;
        String refreshToken = "";
        // False when no session is stored, since getUserOAuthInfo needs both access token and user
        // id, or when no refresh token is stored.
        HashMap userInfo = GoogleAPIProvider.getUserOAuthInfo();
        if (userInfo != null) {
            refreshToken = (String) userInfo.get(GoogleAPIProvider.kRefreshToken);
            if (TextUtils.isEmpty(refreshToken)) {
                return false;
            }

            // Refreshing happens only for these product types or when isSAApp is true; in any
            // other app the method returns false even with a refresh token.
            if (ProductType.JallaTor == AppState.getAppName() || ProductType.PhotoBooks == AppState.getAppName() ||
                    ProductType.PhotoTitles == AppState.getAppName() || ProductType.EasyTitle == AppState.getAppName() ||
                    AppState.isSAApp()) {
                FPApiStores apiStores = ApiClient.getService(FPApiStores.class);
                Call<JSONObject> tokenCall = apiStores.refreshGoogleAccessToken(refreshToken, "refresh_token");
                JSONObject data = null;
                try {
                    if (tokenCall != null) {
                        // execute is Retrofit's synchronous call, so this must run off the main
                        // thread; an IOException leaves data null and the method returns false.
                        data = tokenCall.execute().body();
                    }
                } catch (IOException ignored) {}

                String id = HttpJsonClient.versionName;
                // Success needs a true result flag and a nested jsonObj; for example {result:true,
                // jsonObj:{access_token, expires_in, token_type}} saves the new token with the
                // same refresh token.
                boolean result = data != null && data.optBoolean("result", false);
                if (result) {
                    JSONObject json = null;
                    try {
                        if (!data.isNull("jsonObj")) {
                            json = data.getJSONObject("jsonObj");
                            String accessToken = json.getString("access_token");
                            userToken = accessToken;
                            // getString and getInt throw JSONException on a missing field, which
                            // is printed and leaves succ false.
                            int expiresIn = json.getInt("expires_in");
                            String tokenType = json.getString("token_type");
                            // The code argument is null, so a refresh also writes null over the
                            // stored authorization code.
                            saveOAuthToken(GoogleAPIProvider.kGooglePrefName, null, tokenType, accessToken, refreshToken,
                                    expiresIn, true);
                            succ = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return succ;
    }

    /** Google connection */
    @Override
    public void onConnected(Bundle bundle) {
        Logger.i(TAG, "API client connected.");

        // Posted through the app controller rather than run inside the connection callback, so the
        // fragment may detach before it runs.
        AppController.getInstance().postRunnable(() -> {
            // Only a live SelectPhotoFragment starts interactive sign-in; any other case,
            // including a collected fragment, revokes access on the connected client.
            if (activity != null && activity.get() != null && kVariableFragment != null && kVariableFragment.get() != null && (kVariableFragment.get() instanceof SelectPhotoFragment)) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // isAdded guards against starting an activity from a detached fragment, which
                // would throw.
                if (kVariableFragment.get().isAdded()) {
		            kVariableFragment.get().startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            } else {
                Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {

                    @Override
                    public void onResult(@NonNull Status status) {
                        if (status.isSuccess()) {
                            Logger.e(TAG, "GoogleApiClient sign out sucess");
                        } else {
                            Logger.e(TAG, "GoogleApiClient sign out failed");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.i(TAG, "GoogleApiClient connection suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Logger.i(TAG, MessageBuilder.create(
                "GoogleApiClient connection failed: ").append(connectionResult.toString()).toString());
        // With no resolution, the error dialog for the code is shown over the stored activity;
        // with one, the resolution activity starts with request code 3, distinct from RC_SIGN_IN.
        if (!connectionResult.hasResolution()) {
            try {
                if (activity != null && activity.get() != null) {
                    GoogleApiAvailability.getInstance().getErrorDialog(
                            activity.get(), connectionResult.getErrorCode(),
		                    0).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        try {
            if (activity != null && activity.get() != null) {
                connectionResult.startResolutionForResult(activity.get(), 3);
            }
        } catch (IntentSender.SendIntentException e) {
            Logger.e(TAG, "Exception while starting resolution activity", e);
        }
    }

    // Google Drive Services

    public synchronized GoogleDriveService getGoogleDriveService() {
        // The service object is kept across calls; createDriveServiceIfEmpty fills in only missing
        // fields, so this also restores them after a sign-out cleared them.
        if (googleDriveService == null) {
            googleDriveService = new GoogleDriveService();
        }
        createDriveServiceIfEmpty();
        return googleDriveService;
    }

    /**
     * Inner class, so each instance belongs to the provider and can reach its static sign-in state
     * and getMD5String.
     */
    public class GoogleDriveService {
        /**
         * Both fields are set by createDriveServiceIfEmpty and nulled by
         * clearDriveServiceCredential; mService stays null until a signed-in account exists.
         */
        public Drive mService;
        public GoogleAccountCredential mCredential;

        public boolean downloadFile(String fileId, String realMD5, String targetPath) {
            // False without a stored session, an id or a Drive client.
            if (!getSignStatus()) return false;
            if (fileId == null || fileId.length() <= 0) return false;
            if (mService == null) return false;

            Drive.Files.Get get;
            File tempImage = null;
            FileOutputStream target = null;
            try {
                // Downloads into a temp file in the cache directory first, so a failed or
                // mismatched download leaves targetPath untouched.
                tempImage = File.createTempFile("gdrive-", null, AppController.getInstance().appContext.getCacheDir());
                target = new FileOutputStream(tempImage);

                // a file id may come as "id/resourceKey"
                String driveFileId = fileId;
                String resourceId = null;
                // For example "abc/key1" requests file abc and sends abc/key1 in the resource-key
                // header; an id without a slash is used whole.
                if (fileId.contains("/")) {
                    String[] split = fileId.split("/");
                    if (split.length > 1) {
                        driveFileId = split[0];
                        resourceId = split[1];
                    }
                }
                get = mService.files().get(driveFileId);
                if (!TextUtils.isEmpty(resourceId)) {
                    String headerName = "X-Goog-Drive-Resource-Keys";
                    HttpHeaders headers = get.getRequestHeaders();
                    if (headers == null) {
                        headers = new HttpHeaders();
                    }
                    // the header takes the whole "id/resourceKey" value
                    headers.set(headerName, fileId);
                    get.setRequestHeaders(headers);
                }
                get.executeMediaAndDownloadTo(target);
                // With no expected MD5 the temp file is renamed into place at once; otherwise its
                // hash must equal realMD5 before the rename.
                if (TextUtils.isEmpty(realMD5) && tempImage.renameTo(new File(targetPath))) {
                    return true;
                }
                String md5 = getMD5String(tempImage.getAbsolutePath());
                if (!md5.equals(realMD5)) {
                    return false;
                }
                return tempImage.renameTo(new File(targetPath));
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                IOUtils.closeQuietly(target);
                // Always closes the stream and deletes the temp file if it is still there; after a
                // successful rename it is gone, so the target is kept.
                if (tempImage != null && tempImage.exists()) {
                    tempImage.delete();
                }
            }
        }

        public void signout() {
            // Delegates to the static sign-out, which also nulls this service's fields.
            GoogleAPIProvider.signout();
        }
    }

    private String getMD5String(String filePath) {
        FileInputStream fileInputStream = null;
        // Stays empty when the file cannot be read or hashed, which never matches a non-empty
        // expected MD5 in downloadFile.
        String md5 = "";
        try {
            fileInputStream = new FileInputStream(filePath);
            md5 = HashUtils.getStreamHash(fileInputStream);
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
        return md5;
    }

    /** Create the drive service client if needed. */
    private void createDriveServiceIfEmpty() {
        if (googleDriveService.mCredential == null) {
            // Builds the credential from the last Google Sign-In account on the device, limited to
            // Drive read-only; with no such account both fields stay null.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(AppController.getInstance().appContext);
            if (account != null) {
                googleDriveService.mCredential = GoogleAccountCredential.usingOAuth2(
                        AppController.getInstance().appContext,
                        Collections.singleton("https://www.googleapis.com/auth/drive.readonly"));
                googleDriveService.mCredential.setSelectedAccount(account.getAccount());
            }
        }

        // The Drive client is built only once a credential exists.
        if (googleDriveService.mService == null && googleDriveService.mCredential != null) {
            Drive.Builder builder = new Drive.Builder(AndroidHttp.newCompatibleTransport(),
                    new GsonFactory(), googleDriveService.mCredential);
            googleDriveService.mService = builder.build();
        }
    }

    /**
     * Callback shape for delivering a downloaded file's local path or an error.
     */
    public interface GoogleDriveFetcherCallBack {
        void downloadFileContentCallBack(String path, Error err);
    }
}
