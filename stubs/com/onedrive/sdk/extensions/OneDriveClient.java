// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// Builds a client by signing the user in. There is no Microsoft account service here: the account
// signed in before is kept, or else the user is signed in at once (MSAAuthenticator.login), and the
// client answers from the in-memory drive (DriveStore).
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

public final class OneDriveClient {
    private OneDriveClient() {
    }

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            if (config == null) {
                callback.failure(new ClientException("No client config", null));
                return;
            }
            MSAAuthenticator authenticator = config.getAuthenticator();
            authenticator.init(activity, config.getLogger());
            if (authenticator.getAccountInfo() == null) {
                authenticator.login();
            }
            callback.success(new DriveClient(authenticator));
        }
    }
}
