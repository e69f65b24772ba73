/*
 * Mutable data class that pairs an optional exception text with a message.
 */
package app.analytics.model

data class AnalyticsErrorLog(
    var exception: String? = null,
    var message: String? = null,
)
