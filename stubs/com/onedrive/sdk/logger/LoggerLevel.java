// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served).
package com.onedrive.sdk.logger;

public enum LoggerLevel {
    Error,
    Debug
}
