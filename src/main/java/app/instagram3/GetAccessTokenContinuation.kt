package app.instagram3

/**
 * Continuation for [InstagramManager.getAccessToken].
 *
 * Reads the locally cached account and returns the access token if it hasn't expired.
 * If the token's effective expiry has been reached (within 10 % of the server-stated
 * `expires_in` window), a proactive refresh is attempted via [InstagramManager.refreshToken].
 *
 * @return A valid access_token string, or null if no account is stored or refresh fails.
 */
internal fun InstagramManager.getAccessToken(): String? {
    try {
        val account = loadAccount() ?: return null
        if (account.access_token.isNullOrEmpty()) return null
        // Treat the token as expired once less than 10 % of expires_in remains.
        val effectiveExpirationMillis =
            account.expiration_time - (account.expires_in * 1000 * 0.1).toLong()
        // For example, expires_in of 3600 s gives a 360 000 ms margin, so the token counts as
        // stale 6 minutes before expiration_time.
        if (System.currentTimeMillis() > effectiveExpirationMillis) {
            // Token is stale — try a proactive refresh
            val refreshed = refreshToken(account.access_token)
            if (refreshed != null) {
                // expiration_time is recomputed from now before saving, so the next check uses the
                // refreshed token's lifetime.
                refreshed.expiration_time =
                    System.currentTimeMillis() + refreshed.expires_in * 1000
                saveAccount(refreshed)
                return refreshed.access_token
            }
            // A failed refresh returns null rather than the old token, even if the old token has
            // not fully expired.
            return null
        }
        return account.access_token
    } catch (e: Exception) {
        // Any failure yields no token
        return null
    }
}
