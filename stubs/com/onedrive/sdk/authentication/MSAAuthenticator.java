// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// The app's OneDrive sign-in settings: subclasses name the app's client id and scopes. There is no
// Microsoft account service here: login signs the user in at once, and the account is kept, as the
// SDK keeps it, as a refresh token in the "com.microsoft.live" preferences (which the app also
// reads and clears) until logout.
package com.onedrive.sdk.authentication;

import android.app.Activity;
import android.content.SharedPreferences;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.logger.ILogger;

import java.util.UUID;

public abstract class MSAAuthenticator {
    public abstract String getClientId();

    public abstract String[] getScopes();

    private Activity activity;
    private ILogger logger;

    /** Binds the authenticator to the activity that would show the sign-in and to a logger. */
    public synchronized void init(Activity activity, ILogger logger) {
        this.activity = activity;
        this.logger = logger;
    }

    private SharedPreferences accounts() {
        return activity == null ? null : activity.getSharedPreferences("com.microsoft.live", 0);
    }

    /** Signs the user in (the stand-in's sign-in page signs in at once) and keeps the account. */
    public IAccountInfo login() {
        SharedPreferences accounts = accounts();
        if (accounts == null) {
            throw new ClientException("Sign-in needs an activity", null);
        }
        accounts.edit().putString("refresh_token", UUID.randomUUID().toString()).commit();
        return getAccountInfo();
    }

    /**
     * Signs in again with the stored account, without asking the user. With no account signed in
     * the callback gets a failure.
     */
    public void loginSilent(ICallback<IAccountInfo> callback) {
        IAccountInfo account = getAccountInfo();
        if (account == null) {
            callback.failure(new ClientException("No OneDrive account is signed in", null));
            return;
        }
        callback.success(account);
    }

    /** The signed-in account, or null while none is signed in. */
    public IAccountInfo getAccountInfo() {
        SharedPreferences accounts = accounts();
        final String token = accounts == null ? null : accounts.getString("refresh_token", null);
        if (token == null || token.isEmpty()) {
            return null;
        }
        return () -> token;
    }

    /** Signs the account out: the kept account is removed. */
    public void logout(ICallback<Void> callback) {
        SharedPreferences accounts = accounts();
        if (accounts != null) {
            accounts.edit().remove("refresh_token").commit();
        }
        callback.success(null);
    }
}
