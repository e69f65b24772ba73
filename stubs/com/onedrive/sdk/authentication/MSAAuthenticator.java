// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// The app's OneDrive sign-in settings: subclasses name the app's client id and scopes. The
// stand-in has no Microsoft account service, so no account is ever signed in.
package com.onedrive.sdk.authentication;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.logger.ILogger;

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

    /**
     * Signs in again with the stored account, without asking the user. With no account signed in
     * (always, in this stand-in) the callback gets a failure.
     */
    public void loginSilent(ICallback<IAccountInfo> callback) {
        IAccountInfo account = getAccountInfo();
        if (account == null) {
            callback.failure(new ClientException("No OneDrive account is signed in", null));
            return;
        }
        callback.success(account);
    }

    /** The signed-in account, or null while none is signed in (always, in this stand-in). */
    public IAccountInfo getAccountInfo() {
        return null;
    }

    /** Signs the account out; with no account signed in there is nothing to undo. */
    public void logout(ICallback<Void> callback) {
        callback.success(null);
    }
}
