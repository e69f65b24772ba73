// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// Builds a client by signing the user in. There is no Microsoft account service here, so the
// sign-in always reports failure to the callback and no client is built.
package com.onedrive.sdk.extensions;

import android.app.Activity;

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
            callback.failure(new ClientException("OneDrive sign-in is not available", null));
        }
    }
}
