// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
// Client settings made from the app's authenticator, with a logger that keeps its level.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.logger.ILogger;
import com.onedrive.sdk.logger.LoggerLevel;

/**
 * Pairs the given authenticator with a logger that only keeps a level, starting at Error, and logs
 * no messages.
 */
public class DefaultClientConfig implements IClientConfig {
    private final MSAAuthenticator authenticator;
    private final ILogger logger = new ILogger() {
        private LoggerLevel level = LoggerLevel.Error;

        @Override
        public void setLoggingLevel(LoggerLevel level) {
            this.level = level;
        }

        @Override
        public LoggerLevel getLoggingLevel() {
            return level;
        }
    };

    private DefaultClientConfig(MSAAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    public static IClientConfig createWithAuthenticator(MSAAuthenticator authenticator) {
        return new DefaultClientConfig(authenticator);
    }

    @Override
    public MSAAuthenticator getAuthenticator() {
        return authenticator;
    }

    @Override
    public ILogger getLogger() {
        return logger;
    }
}
