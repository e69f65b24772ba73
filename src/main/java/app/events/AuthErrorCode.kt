/*
 * Enumerates auth failures per photo service, split into general auth errors and missing
 * permissions or scopes, carried to listeners by AuthErrorHub.notifyAuthError.
 */
package app.events

/**
 * Auth error codes.
 */
enum class AuthErrorCode {
    DROPBOX_INVALID_ACCESS_TOKEN,
    FACEBOOK_AUTH_ERROR,
    FACEBOOK_INSUFFICIENT_PERMISSIONS,
    GOOGLEDRIVE_AUTH_ERROR,
    GOOGLEPHOTO_AUTH_ERROR,
    GOOGLEPHOTO_INSUFFICIENT_SCOPES,
    INSTAGRAM_AUTH_ERROR,
    INSTAGRAM_INSUFFICIENT_PERMISSIONS,
}
