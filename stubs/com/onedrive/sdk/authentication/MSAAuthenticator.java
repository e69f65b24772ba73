// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// The app's OneDrive sign-in settings: subclasses name the app's client id and scopes. The
// stand-in has no Microsoft account service, so no account is ever signed in.
package com.onedrive.sdk.authentication;

import com.onedrive.sdk.concurrency.ICallback;

public abstract class MSAAuthenticator {
    public abstract String getClientId();

    public abstract String[] getScopes();

    /** The signed-in account, or null while none is signed in (always, in this stand-in). */
    public IAccountInfo getAccountInfo() {
        return null;
    }

    /** Signs the account out; with no account signed in there is nothing to undo. */
    public void logout(ICallback<Void> callback) {
        callback.success(null);
    }
}
