// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// The parts a OneDrive client is built from.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.logger.ILogger;

public interface IClientConfig {
    MSAAuthenticator getAuthenticator();

    ILogger getLogger();
}
