// Stand-in for the OneDrive SDK (com.onedrive.sdk:onedrive-sdk-android, not served): the error
// handed to the project's OneDrive callbacks.
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
